/*
 * Tests how the theme manager loads card art: bundled themes take it from the app assets, and
 * downloaded themes from files under the files folder. Before each test the game engine gets
 * native libraries, a file layer rooted at the assets and the files folder, mock graphics and a GL
 * whose calls draw nothing. This lets textures be built without a device. The picker test checks
 * which art ids are listed while themes are locked, and again after all of them are unlocked.
 */
package com.brinedor.solitaire.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CardArtTest extends ThemeTestSupport {

    // the engine's host part: natives, files, graphics, and a GL that answers 1 / false / null
    @Before
    public void setUpEngine() {
        GdxNativesLoader.load();
        Gdx.files = new AndroidFiles(context.getAssets(), context.getFilesDir().getAbsolutePath());
        Gdx.graphics = new MockGraphics();
        // Every GL method answers by its return type: 1 for int, false for boolean and null
        // otherwise. Texture creation therefore gets a handle without drawing anything.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[]{GL20.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null);
    }

    // art of a downloaded theme, as a pack leaves it under <filesDir>/data/texture
    private void download(String assetPath, String path) throws Exception {
        // Copies a file to a new name under data/texture, where it would sit after a theme pack is
        // unpacked; Files.copy fails if the target already exists.
        File file = new File(context.getFilesDir(), "data/texture/" + path);
        file.getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/data/texture/" + assetPath).toPath(), file.toPath());
    }

    private static String ids(List<GameThemeManager.TextureInfo> infos) {
        List<String> ids = new ArrayList<String>();
        for (GameThemeManager.TextureInfo info : infos) {
            // A "d" suffix marks art found outside the assets; the ids are then sorted as strings,
            // so "105d" falls between "0" and "2".
            ids.add(info.ID + (info.isInAsset ? "" : "d"));
        }
        Collections.sort(ids);
        return ids.toString();
    }

    @Test
    public void innerArtLoadsFromTheAssets() {
        Texture back = manager.getCardBackTexture(5);
        assertEquals(12, back.getWidth());
        assertEquals(16, back.getHeight());
        Texture table = manager.getCardTableTexture(5, true);
        assertEquals(12, table.getWidth());
        assertEquals(20, table.getHeight());
        assertEquals(12, ((BitmapDrawable) manager.getCardTableImage(5, true)).getBitmap().getWidth());
        assertEquals(16, manager.getCardFaceTextureAtlas(5).findRegion("card").getRegionWidth());
        // The preview of back 5 is half the back texture's size each way: 6 by 8 against 12 by 16.
        BitmapDrawable preview = (BitmapDrawable) manager.getCardBackPreviewImage(
                new GameThemeManager.TextureInfo(5, true));
        assertEquals(6, preview.getBitmap().getWidth());
        assertEquals(8, preview.getBitmap().getHeight());
    }

    @Test
    public void downloadedArtLoadsFromTheFilesDir() throws Exception {
        // The atlas is renamed to id 105, but its page image keeps its name, because the atlas
        // file names its page image inside.
        download("card_face/000.atlas", "card_face/105.atlas");
        download("card_face/000.png", "card_face/000.png");
        download("card_table/land/000.png", "card_table/land/105.png");
        assertEquals(16, manager.getCardFaceTextureAtlas(105).findRegion("card").getRegionHeight());
        assertEquals(20, manager.getCardTableTexture(105, true).getWidth());
        BitmapDrawable table = (BitmapDrawable) manager.getCardTableImage(105, true);
        assertEquals(20, table.getBitmap().getWidth());
    }

    @Test
    public void missingArtGivesNull() {
        assertNull(manager.getCardBackTexture(3));
        // No back art for 105 was copied, so the downloaded theme has none.
        assertNull(manager.getCardBackTexture(105));
        assertNull(manager.getCardTableImage(105, true));
    }

    @Test
    public void pickersListArtWithoutLockedThemesUntilUnlocked() throws Exception {
        download("card_face/000preview.png", "card_face/105preview.png");
        // Before unlocking, the face and back lists leave out ids 1, 2 and 4, which appear after
        // unlockAllThemes; 105 is listed through its copied preview file.
        assertEquals("[0, 105d, 5]", ids(manager.getAllCardFaces()));
        assertEquals("[0, 5, 6]", ids(manager.getAllCardBacks()));
        assertEquals("[0, 5]", ids(manager.getAllCardTables()));

        manager.unlockAllThemes();
        assertEquals("[0, 1, 105d, 2, 4, 5]", ids(manager.getAllCardFaces()));
        assertEquals("[0, 1, 2, 4, 5, 6]", ids(manager.getAllCardBacks()));
    }
}
