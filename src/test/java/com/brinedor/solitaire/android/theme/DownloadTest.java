/*
 * Tests the download of a theme pack. The listener's calls are logged in order, the pack is
 * unzipped under the files folder, and the theme's store type turns from online to local. A
 * missing or broken pack must report failure and leave the theme online. Each run waits for
 * completion or failure and checks that the listener is registered for theme 105 only while the
 * download runs.
 */
package com.brinedor.solitaire.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

public class DownloadTest extends ThemeTestSupport {

    private final List<String> heard = new ArrayList<String>();

    private final GameThemeManager.DownloadGameThemeListener listener =
            new GameThemeManager.DownloadGameThemeListener() {
                @Override
                public void onStart() {
                    heard.add("start");
                }

                @Override
                public void onProgress(int progress, int max, float speed) {
                    // An infinite or NaN speed is logged, so a zero elapsed time in the speed
                    // figure would break the exact sequence expected below.
                    if (Float.isInfinite(speed) || Float.isNaN(speed)) {
                        heard.add("speed " + speed);
                    }
                    // Progress is logged only once however many updates arrive, which keeps the
                    // expected sequence fixed.
                    if (!heard.contains("progress")) {
                        heard.add("progress");
                    }
                }

                @Override
                public void onComplete() {
                    heard.add("complete");
                }

                @Override
                public void onFailed(String errorMsg) {
                    heard.add("failed");
                }
            };

    @Before
    public void setUpServer() throws Exception {
        startCdn();
    }

    private void downloadSunsetAndWait() throws Exception {
        manager.downloadGameTheme(manager.findGameTheme(105), listener);
        assertSame(listener, manager.getDownloadGameThemeListener(105));
        idleUntil(() -> heard.contains("complete") || heard.contains("failed"));
        assertNull(manager.getDownloadGameThemeListener(105));
    }

    @Test
    public void downloadedPackIsUnzippedAndThemeBecomesLocal() throws Exception {
        // The pack file is named with the theme id followed by its name, and its entries hold
        // paths relative to data/texture.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cdnFolder, "105Sunset.zip")));
        zip.putNextEntry(new ZipEntry("card_back/105.png"));
        zip.write(Files.readAllBytes(new File("src/main/assets/data/texture/card_back/000.png").toPath()));
        zip.closeEntry();
        zip.close();

        downloadSunsetAndWait();

        assertEquals(Arrays.asList("start", "progress", "complete"), heard);
        File textures = new File(context.getFilesDir(), "data/texture");
        assertTrue(new File(textures, "card_back/105.png").isFile());
        // The temporary download copy must be gone once unpacking succeeds.
        assertFalse(new File(textures, "temp/Sunset105.zip").exists());
        assertEquals(GameTheme.Type.local, manager.findGameTheme(105).getStoreType());
    }

    @Test
    public void missingOrBrokenPackFailsAndThemeStaysOnline() throws Exception {
        // cdnFolder holds no pack yet, so this first attempt fails.
        downloadSunsetAndWait();
        assertTrue(heard.contains("failed"));
        assertEquals(GameTheme.Type.online, manager.findGameTheme(105).getStoreType());

        // Cleared so that the second attempt is judged only by its own events.
        heard.clear();
        Files.write(new File(cdnFolder, "105Sunset.zip").toPath(), "not a zip".getBytes("UTF-8"));
        downloadSunsetAndWait();
        assertTrue(heard.contains("failed"));
        assertEquals(GameTheme.Type.online, manager.findGameTheme(105).getStoreType());
    }
}
