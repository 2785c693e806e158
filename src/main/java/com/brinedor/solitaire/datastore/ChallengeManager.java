/*
 * Reads the challenge records as the best score, the summed awards and the count of np games. Each
 * query holds the shared database lock ml.p. One instance per process is created lazily on the
 * singleton ml helper. Every method opens its own cursor and closes it before returning.
 */
package com.brinedor.solitaire.datastore;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import unnamed.mk;
import unnamed.ml;

/**
 * The challenge records (tbl_challenge_record).
 */
public class ChallengeManager {

    // the awards over all challenge records
    public static class a {
        public int medal = 0;
        public int diamond = 0;
        public int crown = 0;
        public int cup = 0;
    }

    /**
     * Created on first use by the factory and kept for the life of the process.
     */
    private static ChallengeManager a = null;

    private final ml dbHelper;

    public static ChallengeManager a(Context context) {
        // Locking on ml.p, the same object that ml's own factory locks on, keeps two threads from
        // building two instances.
        synchronized (ml.p) {
            if (a == null) {
                a = new ChallengeManager(ml.a(context));
            }
            return a;
        }
    }

    private ChallengeManager(ml dbHelper) {
        this.dbHelper = dbHelper;
    }

    // the best challenge record, or null
    public mk a() {
        synchronized (ml.p) {
            Cursor cursor = dbHelper.getReadableDatabase().query("tbl_challenge_record",
                    new String[]{"score"}, null, null, null, null, "score desc", "1");
            try {
                // Ordered by score descending and limited to one row, so the cursor holds the
                // highest score, or nothing when the table is empty.
                return cursor.moveToNext() ? new mk(cursor.getInt(0)) : null;
            } finally {
                cursor.close();
            }
        }
    }

    public a a_9() {
        a status = new a();
        synchronized (ml.p) {
            // SQLite's total() returns 0.0 rather than NULL when there are no rows, so an empty
            // table gives all zeros; getInt truncates the floating result.
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT total(medal), "
                    + "total(diamond), total(crown), total(cup) FROM tbl_challenge_record", null);
            try {
                if (cursor.moveToNext()) {
                    status.medal = cursor.getInt(0);
                    status.diamond = cursor.getInt(1);
                    status.crown = cursor.getInt(2);
                    status.cup = cursor.getInt(3);
                }
            } finally {
                cursor.close();
            }
        }
        return status;
    }

    // the count of np games
    public int aF() {
        synchronized (ml.p) {
            // queryNumEntries returns a long, which is narrowed here to int.
            return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(),
                    "tbl_challenge_record", "isNp=?", new String[]{"1"});
        }
    }
}
