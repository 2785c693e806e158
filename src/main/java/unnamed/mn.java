/*
 * Reads the game records: the best score for one game variant and the count of eclipse games. One
 * lazily created instance per process runs every query under the shared lock ml.p. Each cursor is
 * closed before the method returns.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The game records (tbl_game_record).
 */
public class mn {

    private static mn a = null;

    private final ml dbHelper;

    public static mn a(Context context) {
        synchronized (ml.p) {
            if (a == null) {
                a = new mn(ml.a(context));
            }
            return a;
        }
    }

    private mn(ml dbHelper) {
        this.dbHelper = dbHelper;
    }

    // the best record of Klondike or of FreeCell, or null
    public mm a(boolean isFreecell) {
        synchronized (ml.p) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The flag is bound as "1" or "0" and compared with the INTEGER column; score desc
            // with limit 1 puts the best row first.
            Cursor cursor = db.query("tbl_game_record", new String[]{"score"}, "isFreecell=?",
                    new String[]{isFreecell ? "1" : "0"}, null, null, "score desc", "1");
            try {
                // Null when no game of that variant has been recorded.
                return cursor.moveToNext() ? new mm(cursor.getInt(0)) : null;
            } finally {
                cursor.close();
            }
        }
    }

    // the count of eclipse games
    public int aJ() {
        synchronized (ml.p) {
            return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(),
                    "tbl_game_record", "isEclipse=?", new String[]{"1"});
        }
    }
}
