/*
 * Tests the theme records kept by the manager. It covers the order of the seeded themes, the
 * custom theme kept outside the list, and a saved theme updated in place. It also checks that the
 * Christmas theme is chosen by the clock.
 */
package com.brinedor.solitaire.android.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class GameThemeRecordsTest extends ThemeTestSupport {

    @Test
    public void seedingOrdersThemesInThreeRoundsAndKeepsCustomApart() {
        List<GameTheme> themes = manager.getGameThemes();
        int[] ids = new int[themes.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = themes.get(i).getThemeId();
        }
        assertArrayEquals(new int[]{150, 152, 6, 4, 105, 106, 0, 5, 2, 104, 1, 101, 107, 108, 110, 111,
                112, 113, 115, 116}, ids);
        // The custom theme keeps id -1 and is not in the list above.
        assertEquals(-1, manager.getCustomGameTheme().getThemeId());
        assertEquals(GameTheme.Type.custom, manager.getCustomGameTheme().getStoreType());
    }

    @Test
    public void savingTwiceUpdatesTheOneRow() {
        GameTheme theme = GameTheme.makeInnerGameTheme(50, 60, "Garden", 0, 0, 0, "bg_theme_garden",
                "bg_theme_land_garden", false, null);
        assertTrue(manager.saveGameThemeRecord(theme));
        theme.setStoreType(GameTheme.Type.local);
        assertTrue(manager.saveGameThemeRecord(theme));

        // Twenty seeded themes plus one: the second save changed the row for id 60 instead of
        // adding another.
        assertEquals(21, manager.getGameThemes().size());
        assertEquals(GameTheme.Type.local, manager.findGameTheme(60).getStoreType());
    }

    @Test
    public void christmasThemeIsChosenOnceInDecemberWhenDownloaded() {
        GameTheme christmas = manager.findGameTheme(115);
        christmas.setStoreType(GameTheme.Type.local);
        manager.saveGameThemeRecord(christmas);
        manager.saveCurrentGameThemeId(5);

        // Outside December the saved choice, theme 5, stays current even though the Christmas
        // theme is downloaded.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, 6, 15).getTimeInMillis());
        assertEquals(5, manager.getCurrentGameTheme().getThemeId());

        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, 11, 15).getTimeInMillis());
        assertEquals(115, manager.getCurrentGameTheme().getThemeId());
        assertEquals(115, manager.getNowGameTheme().getThemeId());

        // Choosing theme 5 after the switch holds even while the clock still reads December.
        manager.saveCurrentGameThemeId(5);
        assertEquals(5, manager.getCurrentGameTheme().getThemeId());
    }
}
