/*
 * Tests the theme list request. The list is written as JSON into cdnFolder and requested through
 * the manager, and the test waits until the listener gets a result or an error. One test checks
 * how server entries merge with the stored themes by version and store type. The other checks that
 * a missing or truncated list reports an error and no result.
 */
package com.brinedor.solitaire.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ThemeServerTest extends ThemeTestSupport {

    private List<GameTheme> result;
    private String error;

    private final GameThemeManager.RequestGameThemesListener listener =
            new GameThemeManager.RequestGameThemesListener() {
                @Override
                public void onRequestResult(List<GameTheme> gameThemes) {
                    result = gameThemes;
                }

                @Override
                public void onRequestFailed(String errorMsg) {
                    error = errorMsg;
                }
            };

    @Before
    public void setUpServer() throws Exception {
        startCdn();
    }

    // a theme as the server lists it: the columns of tbl_game_theme
    private static JSONObject serverTheme(int themeId, String themeName, int versionCode) throws Exception {
        ContentValues values = GameTheme.makeInnerOnlineGameTheme(40, themeId, themeName, themeId, themeId,
                themeId, "bg.png", "bg_land.png", themeId + ".zip", false, null).toContentValues();
        // The online factory leaves versionCode at 0, so the server's version is set here.
        values.put("versionCode", versionCode);
        JSONObject object = new JSONObject();
        for (String column : values.keySet()) {
            // Nulls go in as JSONObject.NULL, because putting a Java null would remove the key,
            // and GameTheme.from needs every column present.
            object.put(column, values.get(column) == null ? JSONObject.NULL : values.get(column));
        }
        return object;
    }

    private void requestAndWait() throws Exception {
        manager.requestGameThemes(listener);
        idleUntil(() -> result != null || error != null);
    }

    @Test
    public void serverListIsMergedByVersionAndStoreType() throws Exception {
        GameTheme bright = manager.findGameTheme(106);
        bright.setStoreType(GameTheme.Type.local);
        manager.saveGameThemeRecord(bright);
        // 200 is new, 105 is stored online, 106 was made local above, and 107 is sent with version
        // 0 under the name Garden.
        JSONArray list = new JSONArray().put(serverTheme(200, "Ocean", 1)).put(serverTheme(105, "Sunset", 1))
                .put(serverTheme(106, "Bright", 1)).put(serverTheme(107, "Garden", 0));
        Files.write(new File(cdnFolder, "theme_list.json").toPath(), list.toString().getBytes("UTF-8"));

        requestAndWait();

        assertNull(error);
        // Twenty seeded themes plus the new theme 200.
        assertEquals(21, result.size());
        assertEquals(GameTheme.Type.online, manager.findGameTheme(200).getStoreType());
        assertEquals(1, manager.findGameTheme(105).getVersionCode());
        // A local theme with a newer server version becomes update.
        assertEquals(GameTheme.Type.update, manager.findGameTheme(106).getStoreType());
        // 107, sent with version 0, keeps its stored name Flowers.
        assertEquals("Flowers", manager.findGameTheme(107).getThemeName());
    }

    @Test
    public void missingOrMalformedListFails() throws Exception {
        requestAndWait();
        assertNotNull(error);

        error = null;
        Files.write(new File(cdnFolder, "theme_list.json").toPath(), "[{\"themeId\": ".getBytes("UTF-8"));
        requestAndWait();
        assertNotNull(error);
        // The truncated list fails while parsing, so no result reaches the listener.
        assertNull(result);
    }
}
