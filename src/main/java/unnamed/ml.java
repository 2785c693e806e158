/*
 * Opens solitaire.db at schema version 1 and creates its three tables when the file does not exist
 * yet. One helper is shared by the whole process. The object p that guards its creation is also
 * the lock each store takes around its queries.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: themes, game records and challenge records.
 */
public class ml extends SQLiteOpenHelper {

    // the lock every store takes around the database
    public static final Object p = new Object();

    private static ml a = null;

    public static ml a(Context context) {
        synchronized (p) {
            if (a == null) {
                // The application context keeps the long-lived helper from holding on to an
                // Activity.
                a = new ml(context.getApplicationContext());
            }
            return a;
        }
    }

    private ml(Context context) {
        super(context, "solitaire.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names match the keys that GameTheme.toContentValues writes and GameTheme.from
        // reads; themeId is UNIQUE, so SQLite refuses a second row with the same id.
        db.execSQL("CREATE TABLE tbl_game_theme (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "themeId INTEGER UNIQUE, themeOrder INTEGER, themeName TEXT, cardFaceID INTEGER, "
                + "cardBackID INTEGER, cardTableID INTEGER, bgImage TEXT, bgLandImage TEXT, "
                + "downloadUrl TEXT, storeType INTEGER, isLocked INTEGER, versionCode INTEGER, "
                + "mustPraiseUs INTEGER, medalCount INTEGER, diamondCount INTEGER, crownCount INTEGER, "
                + "cupCount INTEGER, extend TEXT)");
        // Flags are stored as INTEGER 0 or 1 and queried with the strings "1" and "0".
        db.execSQL("CREATE TABLE tbl_game_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "score INTEGER, isFreecell INTEGER, isEclipse INTEGER)");
        db.execSQL("CREATE TABLE tbl_challenge_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "score INTEGER, medal INTEGER, diamond INTEGER, crown INTEGER, cup INTEGER, "
                + "isNp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the first schema: nothing to migrate
    }
}
