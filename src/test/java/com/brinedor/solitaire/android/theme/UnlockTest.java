/*
 * Checks which themes GameThemeManager.checkToUnlock opens. The inputs are rows in tbl_game_record
 * and tbl_challenge_record, the settings preference isPraiseUs, and the remove_ads purchase. After
 * each call it counts the rows of tbl_game_theme that are still locked. Each test starts from the
 * store the Application set up, which holds five locked themes. checkToUnlock returns null when
 * nothing opens.
 */
package com.brinedor.solitaire.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import org.junit.Test;

import unnamed.lx;
import unnamed.ml;

public class UnlockTest extends ThemeTestSupport {

    /**
     * Reads tbl_game_theme directly rather than through the manager, so it shows what
     * checkToUnlock actually wrote.
     */
    private long lockedCount() {
        return DatabaseUtils.queryNumEntries(ml.a(context).getReadableDatabase(), "tbl_game_theme",
                "isLocked=1");
    }

    @Test
    public void lockedThemesStayLockedOnAnEmptyStore() {
        assertNull(manager.checkToUnlock());
        assertEquals(5, lockedCount());
    }

    @Test
    public void bestScoreOfAnyGameOpensCollage() {
        // 4999 is one below the threshold; 5000 on a FreeCell game then reaches it, so any game
        // type counts toward the 5000 best score.
        insertRecord("tbl_game_record", "score", 4999, "isFreecell", 0, "isEclipse", 0);
        assertNull(manager.checkToUnlock());
        insertRecord("tbl_game_record", "score", 5000, "isFreecell", 1, "isEclipse", 0);
        // Theme 2 is returned and the locked count drops from 5 to 4.
        assertEquals(2, manager.checkToUnlock().getThemeId());
        assertEquals(4, lockedCount());
    }

    @Test
    public void challengeScoreCountsAsBestScore() {
        insertRecord("tbl_challenge_record", "score", 5000, "medal", 0, "diamond", 0, "crown", 0, "cup", 0,
                "isNp", 0);
        assertEquals(2, manager.checkToUnlock().getThemeId());
    }

    @Test
    public void eclipseAndNpGamesTogetherOpenMystery() {
        // With ten eclipse games in place, nine np challenges open nothing and the tenth opens
        // theme 101.
        for (int i = 0; i < 10; i++) {
            insertRecord("tbl_game_record", "score", 0, "isFreecell", 0, "isEclipse", 1);
        }
        for (int i = 0; i < 9; i++) {
            insertRecord("tbl_challenge_record", "score", 0, "medal", 0, "diamond", 0, "crown", 0,
                    "cup", 0, "isNp", 1);
        }
        assertNull(manager.checkToUnlock());
        insertRecord("tbl_challenge_record", "score", 0, "medal", 0, "diamond", 0, "crown", 0, "cup", 0,
                "isNp", 1);
        assertEquals(101, manager.checkToUnlock().getThemeId());
    }

    @Test
    public void awardTotalsOpenCastleAndCandyAndReturnTheFirst() {
        // A medal total of 4 opens nothing; adding one medal and one diamond (totals 5 and 1)
        // opens two themes, dropping the locked count from 5 to 3, and only 104 is returned.
        insertRecord("tbl_challenge_record", "score", 0, "medal", 4, "diamond", 0, "crown", 0, "cup", 0,
                "isNp", 0);
        assertNull(manager.checkToUnlock());
        insertRecord("tbl_challenge_record", "score", 0, "medal", 1, "diamond", 1, "crown", 0, "cup", 0,
                "isNp", 0);
        assertEquals(104, manager.checkToUnlock().getThemeId());
        assertEquals(3, lockedCount());
    }

    @Test
    public void praiseOpensRomance() {
        // commit writes synchronously, so the check right after sees the flag.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("isPraiseUs", true).commit();
        assertEquals(4, manager.checkToUnlock().getThemeId());
    }

    @Test
    public void crownsAndCupsMustBothBeReached() {
        GameTheme.UnlockCondition condition = new GameTheme.UnlockCondition();
        condition.crownCount = 1;
        condition.cupCount = 2;
        // Built outside the store, so isUnlockable is tried on its own: raising the sixth count
        // from 1 to 2 turns false into true, which shows the crown and cup minimums are each
        // checked rather than summed.
        GameTheme theme = GameTheme.makeInnerGameTheme(40, 7, "Trophy", 0, 0, 0, null, null, true,
                condition);
        assertFalse(theme.isUnlockable(0, 0, 0, 0, 1, 1, false));
        assertTrue(theme.isUnlockable(0, 0, 0, 0, 1, 2, false));
    }

    @Test
    public void removeAdsPurchaseOpensAll() {
        lx.markPaidForTest("remove_ads", true);
        // With remove_ads paid every theme opens (locked count 0), and theme 4 is the one
        // returned.
        assertEquals(4, manager.checkToUnlock().getThemeId());
        assertEquals(0, lockedCount());
    }

    @Test
    public void unlockAllThemesOpensAll() {
        // Needs no records, unlike checkToUnlock.
        manager.unlockAllThemes();
        assertEquals(0, lockedCount());
    }
}
