/*
 * Checks that the Application named in the manifest seeds twenty themes at start and that the
 * current theme is Classic2 with id 6; the printed list is only there for inspection.
 */
package com.brinedor.solitaire.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinedor.solitaire.android.SolitaireApplication;

import java.util.List;

import org.junit.Test;

public class SolitaireApplicationTest extends ThemeTestSupport {

    // the start: the manifest's Application seeds the themes; prints them and the current theme
    @Test
    public void applicationSeedsThemesAndStartsOnClassic2() {
        // The test context must be SolitaireApplication, so that its onCreate has already
        // initialised the theme manager.
        assertTrue(context instanceof SolitaireApplication);
        List<GameTheme> themes = manager.getGameThemes();
        for (GameTheme theme : themes) {
            System.out.println(theme.getThemeId() + " " + theme.getThemeName() + " " + theme.getStoreType());
        }
        GameTheme current = manager.getCurrentGameTheme();
        System.out.println("current theme: " + current.getThemeId() + " " + current.getThemeName());

        assertEquals(20, themes.size());
        assertEquals(6, current.getThemeId());
        assertEquals("Classic2", current.getThemeName());
    }
}
