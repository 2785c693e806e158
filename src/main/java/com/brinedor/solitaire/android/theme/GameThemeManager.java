/*
 * Keeps the game's visual themes in the tbl_game_theme table and loads their card table, card face
 * and card back images. The singleton's init must run first, because it sets the context, database
 * helper, asset manager and preferences that every other method uses. On first run it seeds
 * built-in theme records in batches, each guarded by its own preference flag. It then merges
 * server theme lists into the table and unlocks locked rows once player progress meets their
 * conditions. A download goes from downloadGameTheme through AsyncHttpDownloadHandle into
 * DealZipTask, which unzips into app storage and marks the theme local. Texture ids below 100 load
 * from APK assets and ids of 100 or more from the files directory; table access locks on ml.p,
 * theme-id access on preferences.
 */
package com.brinedor.solitaire.android.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.brinedor.solitaire.datastore.ChallengeManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

import unnamed.kf;
import unnamed.lx;
import unnamed.mg;
import unnamed.mk;
import unnamed.ml;
import unnamed.mm;
import unnamed.mn;
import unnamed.mo;
import unnamed.nl;

public class GameThemeManager {

    private static final String TAG = "GameThemeManager";

    /**
     * One selectable texture: ID is parsed from the first three characters of a preview file name,
     * and isInAsset records whether it was found under the APK assets (true) or the app files
     * directory (false), which getDrawable uses to pick its reader.
     */
    static public class TextureInfo {
        public int ID = 0;
        public boolean isInAsset = true;

        public TextureInfo(int ID, boolean isInAsset) {
            this.ID = ID;
            this.isInAsset = isInAsset;
        }
    }

    /**
     * Extensions passed to getFilePath: an atlas description for card faces, a plain image for
     * tables and backs.
     */
    static final public String FILE_TEXTURE_ATLAS = "atlas";
    static final public String FILE_TEXTURE = "png";

    /**
     * Relative paths used both inside the asset root and under the files directory, so one string
     * serves both internal and local FileHandles; downloaded zips land in the temp subfolder and
     * are unpacked into the texture root.
     */
    public static final String TEX_PATH = "data" + "/" + "texture";
    public static final String TEX_DOWNLOAD_PATH = "data" + "/" + "texture" + "/" + "temp";
    public static final String TEXT_CARD_TABLE_PATH = "data" + "/" + "texture" + "/" + "card_table";
    public static final String TEXT_CARD_TABLE_PORTRAIT_PATH = "data" + "/" + "texture" +
            "/" +
            "card_table" + "/" + "portrait";
    public static final String TEXT_CARD_TABLE_LAND_PATH = "data" + "/" + "texture" + "/" +
            "card_table" +
            "/" + "land";
    public static final String TEXT_CARD_FACE_PATH = "data" + "/" + "texture" + "/" + "card_face";
    public static final String TEXT_CARD_BACK_PATH = "data" + "/" + "texture" + "/" + "card_back";


    /**
     * Shared instance, created on the first getInstance call and kept for the process.
     */
    static GameThemeManager instance = null;

    /**
     * Zero-pads the id to at least three digits, e.g. id 5 with TEXT_CARD_BACK_PATH and "png"
     * gives "data/texture/card_back/005.png"; ids above 999 print in full, since %03d only pads.
     */
    private static String getFilePath(int themeId, String path, String ext) {
        return String
                .format(Locale.ENGLISH, "%s/%03d.%s", path, themeId, ext);
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first; adding the separator
     * stops "/x/temp2/a" from matching dir "/x/temp", and the dir itself or an IOException yields
     * false.
     */
    private static boolean isInsideDir(File file, String dirPath) {
        try {
            String dir = new File(dirPath).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Preview path for an id, e.g. 12 under TEXT_CARD_FACE_PATH gives
     * "data/texture/card_face/012preview.png", the same suffix getTextureInfos lists by.
     */
    private static String getPrevFilePath(int themeId, String path) {
        return String
                .format(Locale.ENGLISH, "%s/%03dpreview.png", path, themeId);
    }

    /**
     * Set by init; the remaining fields also stay unset until init runs.
     */
    private Context context = null;
    private ml dbHelper = null;
    private AssetManager assetManager = null;
    private SharedPreferences preferences = null;
    /**
     * Absolute files directory; getDrawable prefixes it to relative paths for non-asset images.
     */
    private String rootPath = "";
    /**
     * Null after initDirs means the folder could not be created, and DealZipTask then refuses to
     * write anything.
     */
    private String tempFilePath = "";
    private String textureFilePath = "";

    /**
     * Built in init, and rebuilt lazily by getFiles if that attempt threw.
     */
    private AndroidFiles files = null;

    /**
     * One listener per theme id, so a second download of the same theme replaces the stored
     * listener; entries are removed when a download fails or its zip task finishes.
     */
    private Map<Integer, DownloadGameThemeListener> downloadGameThemeListenerMap = new
            HashMap
            <Integer, DownloadGameThemeListener>();

    static public GameThemeManager getInstance() {
        if (instance == null) {
            instance = new GameThemeManager();
        }
        return instance;
    }

    /**
     * Prepends the fixed theme-server base address to a file name.
     */
    private static String makeUrl(String filename) {
        return "http://cdn.cardgame.example/game/" + filename;
    }

    /**
     * Setup order matters: initDirs and ml.a need the context, and the seeding below needs
     * dbHelper and preferences. Each flag is committed only after its batch, so a batch
     * interrupted midway reruns on the next init; saveGameThemeRecord then updates existing rows
     * instead of inserting duplicates. Later batches still run on installs that already hold the
     * earlier flags.
     */
    public void init(Context context) {
        this.context = context;
        try {
            files = new AndroidFiles(context.getAssets(), context.getFilesDir().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        initDirs();
        dbHelper = ml.a(context);
        assetManager = context.getAssets();
        preferences = context.getSharedPreferences("game_theme_manager", Context.MODE_PRIVATE);

        synchronized (preferences) {
            boolean isDefaultDataAdded = preferences.getBoolean("isDefaultDataAdded",
                    false);
            if (!isDefaultDataAdded) {
                // The custom theme goes in first; getCustomGameTheme later finds it by its custom
                // store type.
                saveGameThemeRecord(GameTheme.makeCustomGameTheme(0, 0, 0));
                saveGameThemeRecord(GameTheme.makeInnerGameTheme(11, 6, "Classic2", 0, 6, 0,
                        "bg_theme_classic2", "bg_theme_land_classic2", false, null));
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(12, 105, "Sunset", 105,
                        105, 105, makeUrl("105Sunset_bg.jpg"), makeUrl("105Sunset_bg_land.jpg"), makeUrl("105Sunset.zip"), false, null));
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(12, 106, "Bright", 106,
                        106, 106, makeUrl("106Bright_bg.jpg"), makeUrl("106Bright_bg_land.jpg"), makeUrl("106Bright.zip"), false, null));
                {
                    GameTheme.UnlockCondition unlockCondition = new GameTheme.UnlockCondition();
                    unlockCondition.mustPraiseUs = true;
                    saveGameThemeRecord(GameTheme.makeInnerGameTheme(15, 4, "Romance", 4, 4, 4,
                            "bg_theme_romance", "bg_theme_land_romance", true, unlockCondition));
                }
                saveGameThemeRecord(GameTheme.makeInnerGameTheme(17, 0, "Classic", 0, 0, 0,
                        "bg_theme_classic", "bg_theme_land_classic", false, null));
                saveGameThemeRecord(GameTheme.makeInnerGameTheme(17, 5, "Royal", 5, 5, 5,
                        "bg_theme_royal", "bg_theme_land_royal", false, null));
                {
                    GameTheme.UnlockCondition unlockCondition = new GameTheme.UnlockCondition();
                    unlockCondition.extend = "5000,0";
                    saveGameThemeRecord(GameTheme.makeInnerGameTheme(20, 2, "Collage", 2, 2, 2,
                            "bg_theme_collage", "bg_theme_land_collage", true, unlockCondition));
                }
                {
                    GameTheme.UnlockCondition unlockCondition = new GameTheme.UnlockCondition();
                    unlockCondition.medalCount = 5;
                    saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(25, 104, "Castle", 104,
                            104, 104, makeUrl("104Castle_bg.jpg"), makeUrl("104Castle_bg_land.jpg"), makeUrl("104Castle.zip"), true,
                            unlockCondition));
                }
                {
                    GameTheme.UnlockCondition unlockCondition = new GameTheme.UnlockCondition();
                    unlockCondition.diamondCount = 1;
                    saveGameThemeRecord(GameTheme.makeInnerGameTheme(30, 1, "Candy", 1, 1, 1,
                            "bg_theme_candy", "bg_theme_land_candy", true, unlockCondition));
                }
                {
                    GameTheme.UnlockCondition unlockCondition = new GameTheme.UnlockCondition();
                    unlockCondition.extend = "0,20";
                    saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(35, 101, "Mystery", 101,
                            101, 101, "http://cdn.cardgame.example/game/101mystery_bg.png", "http://cdn.cardgame" +
                                    ".example/game/101mystery_bg_land.png", "http://cdn.cardgame.example/game/101mystery.zip", true,
                            unlockCondition));
                }
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(36, 107, "Flowers", 107,
                        6, 107, makeUrl("107Flowers_bg.jpg"), makeUrl("107Flowers_bg_land.jpg"), makeUrl("107Flowers.zip"), false, null));
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(36, 113, "Halloween", 113,
                        6, 113, makeUrl("113Halloween_bg.png"), makeUrl("113Halloween_bg_land.png"), makeUrl("113Halloween.zip"), false, null));
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(36, 112, "Halloween", 112,
                        112, 112, makeUrl("112Halloween_bg.png"), makeUrl("112Halloween_bg_land.png"), makeUrl("112Halloween.zip"), false, null));
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(36, 108, "Mountain", 108,
                        108, 108, makeUrl("108Mountain_bg.png"), makeUrl("108Mountain_bg_land.png"), makeUrl("108Mountain.zip"), false, null));
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(36, 110, "TajMahal", 110,
                        109, 110, makeUrl("110TajMahal_bg.png"), makeUrl("110TajMahal_bg_land.png"), makeUrl("110TajMahal.zip"), false, null));
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(36, 111, "Pavilion", 111,
                        111, 111, makeUrl("111Pavilion_bg.png"), makeUrl("111Pavilion_bg_land.png"), makeUrl("111Pavilion.zip"), false,
                        null));


                // commit writes synchronously, so the flag is on disk before the unlock pass runs.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isDefaultDataAdded", true);
                editor.commit();

                // Runs right after seeding so themes whose conditions the player already meets, or
                // every theme when remove_ads is set, are unlocked at once.
                checkToUnlock();
            }

            boolean isDefaultDataAdded1 = preferences.getBoolean("isDefaultDataAdded1",
                    false);
            if (!isDefaultDataAdded1) {
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(115, 115, "Christmas", 115,
                        115, 115, makeUrl("115Christmas_bg.png"), makeUrl
                        ("115Christmas_bg_land" +
                                ".png"), makeUrl("115Christmas.zip"), false, null));
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(116, 116, "Christmas", 116
                        , 116, 116, makeUrl("116Christmas_bg.png"), makeUrl
                        ("116Christmas_bg_land" +
                                ".png"), makeUrl("116Christmas.zip"), false, null));

                //set order
                updateGameThemeOrder(105, 16);
                // updateGameThemeOrder does nothing for ids with no row; getGameThemes sorts on
                // this order ascending.
                updateGameThemeOrder(106, 16);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isDefaultDataAdded1", true);
                editor.commit();
            }


            boolean isDefaultDataAdded2 = preferences.getBoolean("isDefaultDataAdded2",
                    false);
            if (!isDefaultDataAdded2) {
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(9, 152, "Rose", 152,
                        152, 152, makeUrl("152Rose_bg.png"), makeUrl
                        ("152Rose_bg_land.png"), makeUrl("152Rose.zip"), false, null));
                saveGameThemeRecord(GameTheme.makeInnerOnlineGameTheme(9, 150, "Rose", 150, 150,
                        150, makeUrl("150Rose_bg.png"), makeUrl("150Rose_bg_land.png"), makeUrl
                        ("150Rose.zip"), false, null));

                //set order
                updateGameThemeOrder(115, 115);
                // Gives 115 and 116 orders equal to their ids, which sort them after themes with
                // smaller order values.
                updateGameThemeOrder(116, 116);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isDefaultDataAdded2", true);
                editor.commit();
            }
        }
    }

    /**
     * Creates the download and texture folders under the files directory if missing; an existing
     * folder is left as is, and a failed mkdirs leaves the matching path null.
     */
    private void initDirs() {
        rootPath = context.getFilesDir().getAbsolutePath();
        tempFilePath = rootPath + "/" + TEX_DOWNLOAD_PATH;
        File file = new File(tempFilePath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                tempFilePath = null;
            }
        }

        textureFilePath = rootPath + "/" + TEX_PATH;
        file = new File(textureFilePath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                textureFilePath = null;
            }
        }
    }

    /**
     * Falls back to building AndroidFiles here when init's attempt failed, so texture loaders
     * never see a null files object.
     */
    private AndroidFiles getFiles() {
        if (files == null) {
            files = new AndroidFiles(context.getAssets(), context.getFilesDir().getAbsolutePath());
        }
        return files;
    }

    /**
     * When mg.x is false and mg.bt is true, calls mg.w and, unless the saved id is already 115 or
     * 116, switches to theme 115 if its store type is local, committing the new id before
     * returning it. Otherwise, or if 115 is not local, returns whatever getNowGameTheme finds.
     */
    public GameTheme getCurrentGameTheme() {

        if (!mg.x(context) && mg.bt()) {
            mg.w(context);
            synchronized (preferences) {
                int nowThemeId = preferences.getInt("theme_id", 6);
                if (nowThemeId != 115 && nowThemeId != 116) {
                    GameTheme theme = findGameTheme(115);
                    if (theme.getStoreType() == GameTheme.Type.local) {
                        preferences.edit().putInt("theme_id", 115).commit();
                        return theme;
                    }
                }
            }
        }

        return getNowGameTheme();
    }


    /**
     * Reads the saved id, defaulting to 6 when none is stored, and returns null if the table has
     * no row for that id.
     */
    public GameTheme getNowGameTheme() {
        GameTheme theme = null;
        synchronized (preferences) {
            int nowThemeId = preferences.getInt("theme_id", 6);
            theme = findGameTheme(nowThemeId);
        }
        return theme;
    }

    /**
     * apply writes to disk asynchronously, but SharedPreferences updates its in-memory map at
     * once, so an immediate getNowGameTheme sees the new id.
     */
    public void saveCurrentGameThemeId(int themeId) {
        synchronized (preferences) {
            preferences.edit().putInt("theme_id", themeId).apply();
        }
    }

    /**
     * Hands a callback to nl.a().a and merges the theme list it delivers into the table, then
     * reports the full table to the listener; on failure only the error text is passed on and the
     * table is untouched.
     */
    public void requestGameThemes(final RequestGameThemesListener listener) {
        nl.a().a(new nl.c() {
            @Override
            public void onSuccess(List<GameTheme> gameThemes) {
                // Local themes are matched with indexOf, which relies on GameTheme.equals; each
                // matched entry is removed, so it can match only one server entry.
                List<GameTheme> currentGameThemes = getGameThemes();
                for (GameTheme theme : gameThemes) {
                    int index = currentGameThemes.indexOf(theme);
                    if (index >= 0) {
                        GameTheme currentGameTheme = currentGameThemes.get(index);
                        // Only a higher server versionCode counts. A local copy becomes update so
                        // the files stay usable while newer ones exist, and an online row just
                        // takes the new data. Rows of any other store type keep their old record.
                        if (currentGameTheme.getVersionCode() < theme.getVersionCode()) {
                            if (currentGameTheme.getStoreType() == GameTheme.Type.local) {
                                theme.setStoreType(GameTheme.Type.update);
                                updateGameTheme(theme);
                            } else if (currentGameTheme.getStoreType() == GameTheme.Type.online) {
                                updateGameTheme(theme);
                            }
                        }
                        currentGameThemes.remove(index);
                    } else {
                        // A theme the table lacks is inserted without an existence check;
                        // insertGameTheme reports the outcome but it is ignored here.
                        insertGameTheme(theme);
                    }
                }

                // Evaluates unlock conditions before the listener sees the list, so newly inserted
                // locked themes can already appear unlocked.
                checkToUnlock();

                if (listener != null) {
                    listener.onRequestResult(getGameThemes());
                }
            }

            @Override
            public void onFailure(int errorStatusCode, String errorResponse) {
                if (listener != null) {
                    listener.onRequestFailed(errorResponse);
                }
            }
        });
    }

    /**
     * Returns every row with themeId above -1, sorted by themeOrder ascending; an empty list,
     * never null, when the cursor is null or has no rows.
     */
    public List<GameTheme> getGameThemes() {
        List<GameTheme> themes = null;
        synchronized (ml.p) {
            themes = new ArrayList<GameTheme>();
            Cursor cursor = dbHelper.getReadableDatabase().query("tbl_game_theme", null,
                    "themeId>-1", null,
                    null, null, "themeOrder asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    themes.add(GameTheme.from(cursor));
                }
                cursor.close();
            }
        }
        return themes;
    }

    /**
     * Unlocked themes whose files are usable: store type asset, local, update or external, which
     * leaves out online and custom rows.
     */
    private List<GameTheme> getValidGameThemes() {
        List<GameTheme> themes = null;
        synchronized (ml.p) {
            themes = new ArrayList<GameTheme>();
            String where = "isLocked=0 and (storeType=" + GameTheme.Type.asset.toIntValue() +
                    " or storeType=" + GameTheme.Type.local.toIntValue()
                    + " or storeType=" + GameTheme.Type.update.toIntValue
                    () + " or storeType=" + GameTheme.Type.external.toIntValue() + ")";
            Cursor cursor = dbHelper.getReadableDatabase().query("tbl_game_theme", null,
                    where, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    themes.add(GameTheme.from(cursor));
                }
                cursor.close();
            }
        }
        return themes;
    }

    /**
     * Locked rows in whatever order the query yields, since no ordering is given; checkToUnlock
     * and the getAll... texture listings depend on it.
     */
    private List<GameTheme> getLockedGameThemes() {
        List<GameTheme> themes = null;
        synchronized (ml.p) {
            themes = new ArrayList<GameTheme>();
            String where = "isLocked=1";
            Cursor cursor = dbHelper.getReadableDatabase().query("tbl_game_theme", null,
                    where, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    themes.add(GameTheme.from(cursor));
                }
                cursor.close();
            }
        }
        return themes;
    }

    /**
     * First row with the custom store type, or null if there is none.
     */
    public GameTheme getCustomGameTheme() {
        GameTheme gameTheme = null;
        synchronized (ml.p) {
            String where = "storeType=" + GameTheme.Type.custom.toIntValue();
            Cursor cursor = dbHelper.getReadableDatabase().query("tbl_game_theme", null,
                    where, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    gameTheme = GameTheme.from(cursor);
                }
                cursor.close();
            }
        }
        return gameTheme;
    }

    /**
     * Takes the best score across the two mn records and the challenge record, e.g. 1200, 3400 and
     * 900 give maxScore 3400, or 0 when all are null. extendScore is the sum of the two counters,
     * e.g. 3 plus 17 gives 20. Each locked theme is tested with these, the ChallengeManager medal,
     * diamond, crown and cup counts and the mg.p flag. The remove_ads flag unlocks every locked
     * theme regardless. It returns the first theme unlocked in this pass, or null if none changed.
     */
    public GameTheme checkToUnlock() {
        boolean isRemoveAds = lx.d(context, "remove_ads");
        ChallengeManager.a achieveStatus = ChallengeManager
                .a(context).a_9();
        boolean isPraiseUs = mg.p(context);

        int maxScore = 0;

        //score
        mm scoreRecord = mn.a(context).a
                (false);
        mm freecellRecord = mn.a(context).a
                (true);
        if (scoreRecord != null) {
            maxScore = scoreRecord.getScore();
        }
        if (freecellRecord != null && freecellRecord.getScore() > maxScore) {
            maxScore = freecellRecord.getScore();
        }

        //challenge
        mk challengeRecord = ChallengeManager
                .a(context).a();
        if (challengeRecord != null && challengeRecord.getScore() > maxScore) {
            maxScore = challengeRecord.getScore();
        }

        //extend score
        int eclipseCount = mn.a(context).aJ();
        int npGameCount = ChallengeManager
                .a(context).aF();
        int extendScore = eclipseCount + npGameCount;

        // returns the first theme unlocked by this call
        GameTheme targetTheme = null;
        List<GameTheme> themes = getLockedGameThemes();
        for (GameTheme theme : themes) {
            boolean isUnlocked = isRemoveAds || theme.isUnlockable(maxScore, extendScore,
                    achieveStatus.medal,
                    achieveStatus.diamond, achieveStatus.crown, achieveStatus.cup, isPraiseUs);
            if (isUnlocked) {
                // Each unlocked theme is written back at once, so a later getLockedGameThemes no
                // longer returns it.
                theme.unlocked();
                updateGameTheme(theme);
                if (targetTheme == null) {
                    targetTheme = theme;
                }
            }
        }

        return targetTheme;
    }

    /**
     * Clears the lock on every locked row without testing any condition.
     */
    public void unlockAllThemes() {
        List<GameTheme> themes = getLockedGameThemes();
        for (GameTheme theme : themes) {
            theme.unlocked();
            updateGameTheme(theme);
        }
    }

    /**
     * Lets a screen reattach to a running download; null when no listener was registered for that
     * theme or its download already ended.
     */
    public DownloadGameThemeListener getDownloadGameThemeListener(int themeId) {
        synchronized (downloadGameThemeListenerMap) {
            return downloadGameThemeListenerMap.get(themeId);
        }
    }

    /**
     * A null theme is ignored. The listener is stored before the request starts, so
     * getDownloadGameThemeListener finds it from onStart on. A null listener still downloads and
     * unpacks, but nothing is registered or notified.
     */
    public void downloadGameTheme(GameTheme gameTheme, final DownloadGameThemeListener
            listener) {
        if (gameTheme != null) {
            if (listener != null) {
                synchronized (downloadGameThemeListenerMap) {
                    downloadGameThemeListenerMap.put(gameTheme
                            .getThemeId(), listener);
                }
            }
            mo httpClient = new mo();
            AsyncHttpDownloadHandle downloadHandle = new AsyncHttpDownloadHandle
                    (gameTheme, listener);
            httpClient.a(gameTheme.getDownloadUrl(), downloadHandle);
        }
    }

    /**
     * Reports download events to one theme's listener and passes the finished zip bytes to
     * DealZipTask.
     */
    class AsyncHttpDownloadHandle extends AsyncHttpResponseHandler {

        private GameTheme gameTheme;
        private DownloadGameThemeListener listener;

        /**
         * Timestamps and the last progress value used to work out speed between consecutive
         * progress callbacks.
         */
        private long downloadStartTime = 0l;
        private long lastDownloadProgressChangedTime = 0l;
        private int lastDownloadProgress = 0;

        public AsyncHttpDownloadHandle(GameTheme gameTheme, DownloadGameThemeListener
                pListener) {
            super();
            this.gameTheme = gameTheme;
            this.listener = pListener;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Progress timing starts here, so the first speed covers the interval from request
            // start.
            downloadStartTime = System.currentTimeMillis();
            lastDownloadProgressChangedTime = downloadStartTime;
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onProgress(int progress, int max) {
            super.onProgress(progress, max);
            if (listener != null) {
                long curTime = System.currentTimeMillis();
                // The interval is clamped to at least 1 ms to avoid dividing by zero. Treating
                // progress as bytes, speed is in KiB per second: 51200 more bytes after 500 ms
                // gives 50 / 0.5 = 100.
                float time = Math.max(1l, curTime - lastDownloadProgressChangedTime) / 1000.0f;
                float speed = (progress - lastDownloadProgress) / 1024.0f / time;

                lastDownloadProgressChangedTime = curTime;
                lastDownloadProgress = progress;
                listener.onProgress(progress, max, speed);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] zipData) {
            new DealZipTask(gameTheme, listener).executeOnExecutor(AsyncTask
                    .THREAD_POOL_EXECUTOR, zipData);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable
                e) {
            if (listener != null) {
                // Concatenation turns a null throwable into the text "null" instead of throwing.
                listener.onFailed(e + "");
                // The map entry is removed only with a listener present, which matches
                // downloadGameTheme, since it registers only non-null listeners.
                synchronized (downloadGameThemeListenerMap) {
                    downloadGameThemeListenerMap.remove(gameTheme.getThemeId());
                }
            }
        }
    }

    /**
     * Writes the downloaded zip into the temp folder, unpacks it into the texture folder, and on
     * the main thread records the outcome and notifies the listener.
     */
    class DealZipTask extends AsyncTask<byte[], Integer, Boolean> {

        private GameTheme gameTheme;
        private DownloadGameThemeListener listener;

        public DealZipTask(GameTheme gameTheme, DownloadGameThemeListener listener) {
            this.gameTheme = gameTheme;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(byte[]... params) {
            byte[] zipData = params[0];
            boolean result = false;
            if (textureFilePath != null && tempFilePath != null) {
                //Write file
                String zipFilePath = tempFilePath + "/" + gameTheme.getThemeName() + gameTheme
                        .getThemeId() + ".zip";
                Log.v(TAG, "download game theme zipFilePath:" + zipFilePath);
                File zipFile = new File(zipFilePath);
                // The name comes from theme data, so a path whose canonical form falls outside the
                // temp folder is refused before any file is created.
                if (!isInsideDir(zipFile, tempFilePath)) {
                    return false;
                }
                // An existing file of that name is reused rather than recreated.
                if (!zipFile.exists()) {
                    try {
                        if (!zipFile.createNewFile()) {
                            return false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                // Only kf.a's boolean decides whether unzipping goes ahead.
                result = kf.a(zipData, zipFilePath);

                Log.v(TAG, "download game theme store zip data to file success:" + result);

                //unzip
                if (result) {
                    try {
                        kf.b(zipFile, textureFilePath);
                    } catch (Exception e) {
                        Log.v(TAG, "download game theme upZipFile fail! message:" + e
                                .getMessage());
                        result = false;
                    }
                    //DELETE
                    if (result && zipFile.exists()) {
                        zipFile.delete();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                //OK
                gameTheme.setStoreType(GameTheme.Type.local);
                saveGameThemeRecord(gameTheme);

                if (listener != null) {
                    //COMPLETE
                    listener.onComplete();
                    //MAPS
                    synchronized (downloadGameThemeListenerMap) {
                        downloadGameThemeListenerMap.remove(gameTheme.getThemeId());
                    }
                }
            } else {
                //FAILED
                if (listener != null) {
                    //FAILED
                    listener.onFailed("unzip file failed");
                    //MAPS
                    synchronized (downloadGameThemeListenerMap) {
                        downloadGameThemeListenerMap.remove(gameTheme.getThemeId());
                    }
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Ids below 100 load from APK assets and others from the files directory. The requested
     * orientation is tried first, then the other, e.g. id 3 for portrait tries
     * "card_table/portrait/003.png" and then "card_table/land/003.png"; null when neither exists.
     * libGDX textures need a GL context and must be disposed by the caller.
     */
    public Texture getCardTableTexture(int cardTableId, boolean isForPortrait) {
        //texture
        String filename = getFilePath(cardTableId, !isForPortrait ? TEXT_CARD_TABLE_LAND_PATH
                        : TEXT_CARD_TABLE_PORTRAIT_PATH,
                FILE_TEXTURE);
        if (cardTableId < 100) {
            //inner
            FileHandle file = getFiles().internal(filename);
            if (file.exists()) {
                return new Texture(file);
            }
            filename = getFilePath(cardTableId, isForPortrait ? TEXT_CARD_TABLE_LAND_PATH
                            : TEXT_CARD_TABLE_PORTRAIT_PATH,
                    FILE_TEXTURE);
            file = getFiles().internal(filename);
            if (file.exists()) {
                return new Texture(file);
            }
        } else {
            //outer
            FileHandle file = getFiles().local(filename);
            if (file.exists()) {
                return new Texture(file);
            }
            filename = getFilePath(cardTableId, isForPortrait ? TEXT_CARD_TABLE_LAND_PATH
                            : TEXT_CARD_TABLE_PORTRAIT_PATH,
                    FILE_TEXTURE);
            file = getFiles().local(filename);
            if (file.exists()) {
                return new Texture(file);
            }
        }
        return null;
    }

    /**
     * Loads "card_face/NNN.atlas" from assets for ids below 100, else from the files directory,
     * with no fallback; libGDX resolves the atlas's image pages relative to the atlas file. Null
     * when the file is absent.
     */
    public TextureAtlas getCardFaceTextureAtlas(int cardFaceId) {
        String filename = getFilePath(cardFaceId, TEXT_CARD_FACE_PATH, FILE_TEXTURE_ATLAS);
        //texture
        if (cardFaceId < 100) {
            //inner
            FileHandle file = getFiles().internal(filename);
            if (file.exists()) {
                return new TextureAtlas(file);
            }
        } else {
            //outer
            FileHandle file = getFiles().local(filename);
            if (file.exists()) {
                return new TextureAtlas(file);
            }
        }
        return null;
    }

    /**
     * Same asset-or-local split as the card face atlas, reading "card_back/NNN.png"; null when
     * absent.
     */
    public Texture getCardBackTexture(int cardBackId) {
        String filename = getFilePath(cardBackId, TEXT_CARD_BACK_PATH, FILE_TEXTURE);
        //texture
        if (cardBackId < 100) {
            //inner
            FileHandle file = getFiles().internal(filename);
            if (file.exists()) {
                return new Texture(file);
            }
        } else {
            //outer
            FileHandle file = getFiles().local(filename);
            if (file.exists()) {
                return new Texture(file);
            }
        }
        return null;
    }

    /**
     * Lists files ending in "preview.png" in the asset folder and the local folder of the same
     * relative path. The first three characters give the id, e.g. "007preview.png" gives 7. Asset
     * entries come first, then local ones, with no deduplication between them. Ids found in
     * extraIds are dropped from both sources.
     */
    private List<TextureInfo> getTextureInfos(String filename, List<Integer> extraIds) {
        List<TextureInfo> infos = null;

        FileHandle assetDir = getFiles().internal(filename);
        FileHandle[] assetfiles = assetDir.list("preview.png");

        FileHandle storeDir = getFiles().local(filename);
        FileHandle[] storefiles = storeDir.list("preview.png");

        infos = new ArrayList<TextureInfo>();

        for (FileHandle f : assetfiles) {
            Integer id = Integer.valueOf(f.name().substring(0, 3));
            if (!extraIds.contains(id)) {
                infos.add(new TextureInfo(id, true));
            }
        }

        for (FileHandle f : storefiles) {
            Integer id = Integer.valueOf(f.name().substring(0, 3));
            if (!extraIds.contains(id)) {
                infos.add(new TextureInfo(id, false));
            }
        }
        return infos;
    }

    /**
     * Collects the card face ids of locked themes so getTextureInfos hides them; a face shared
     * with an unlocked theme is hidden as well.
     */
    public List<TextureInfo> getAllCardFaces() {
        List<Integer> extra = new ArrayList<Integer>();

        for (GameTheme theme : this.getLockedGameThemes()) {
            extra.add(theme.getCardFaceID());
        }

        return getTextureInfos(TEXT_CARD_FACE_PATH, extra);
    }

    /**
     * Same filtering as getAllCardFaces, using the card back ids of locked themes.
     */
    public List<TextureInfo> getAllCardBacks() {
        List<Integer> extra = new ArrayList<Integer>();

        for (GameTheme theme : this.getLockedGameThemes()) {
            extra.add(theme.getCardBackID());
        }

        return getTextureInfos(TEXT_CARD_BACK_PATH, extra);
    }

    /**
     * Lists previews in the card_table folder itself, not its portrait or land subfolders, hiding
     * the table ids of locked themes.
     */
    public List<TextureInfo> getAllCardTables() {
        List<Integer> extra = new ArrayList<Integer>();

        for (GameTheme theme : this.getLockedGameThemes()) {
            extra.add(theme.getCardTableID());
        }

        return getTextureInfos(TEXT_CARD_TABLE_PATH, extra);
    }

    /**
     * Uses the TextureInfo's isInAsset flag to read the preview from assets or the files
     * directory; null if it cannot be decoded.
     */
    public Drawable getCardFacePreviewImage(TextureInfo info) {
        String filename = getPrevFilePath(info.ID, TEXT_CARD_FACE_PATH);
        return getDrawable(filename, info.isInAsset);
    }

    public Drawable getCardBackPreviewImage(TextureInfo info) {
        String filename = getPrevFilePath(info.ID, TEXT_CARD_BACK_PATH);
        return getDrawable(filename, info.isInAsset);
    }

    public Drawable getCardTablePreviewImage(TextureInfo info) {
        String filename = getPrevFilePath(info.ID, TEXT_CARD_TABLE_PATH);
        return getDrawable(filename, info.isInAsset);
    }

    /**
     * Android Drawable twin of getCardTableTexture with the same lookup: requested orientation
     * first, then the other, from assets below id 100 and the files directory otherwise; null when
     * neither file exists.
     */
    public Drawable getCardTableImage(int cardTableId, boolean isForPortrait) {
        String filename = getFilePath(cardTableId, !isForPortrait ? TEXT_CARD_TABLE_LAND_PATH :
                TEXT_CARD_TABLE_PORTRAIT_PATH, FILE_TEXTURE);
        if (cardTableId < 100) {
            FileHandle file = getFiles().internal(filename);
            if (file.exists()) {
                return getDrawable(filename, true);
            } else {
                //check the other
                filename = getFilePath(cardTableId, isForPortrait ? TEXT_CARD_TABLE_LAND_PATH :
                        TEXT_CARD_TABLE_PORTRAIT_PATH, FILE_TEXTURE);
                file = getFiles().internal(filename);
                if (file.exists()) {
                    return getDrawable(filename, true);
                }
            }
        } else {
            FileHandle file = getFiles().local(filename);
            if (file.exists()) {
                return getDrawable(filename, false);
            } else {
                //check the other
                filename = getFilePath(cardTableId, isForPortrait ? TEXT_CARD_TABLE_LAND_PATH :
                        TEXT_CARD_TABLE_PORTRAIT_PATH, FILE_TEXTURE);
                file = getFiles().local(filename);
                if (file.exists()) {
                    return getDrawable(filename, false);
                }
            }
        }
        return null;
    }

    /**
     * Asset paths are opened relative to the asset root, other paths are prefixed with rootPath. A
     * missing or undecodable file makes BitmapFactory return null, and an IOException from opening
     * the asset also gives null.
     */
    private Drawable getDrawable(String filename, boolean isInAsset) {
        Bitmap bm = null;
        try {
            if (isInAsset) {
                InputStream in = assetManager.open(filename);
                bm = BitmapFactory.decodeStream(in);
                in.close();
            } else {
                bm = BitmapFactory.decodeFile(rootPath + "/" + filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
            bm = null;
        }

        if (bm != null) {
            return new BitmapDrawable(context.getResources(), bm);
        }
        return null;
    }


    /**
     * Upsert keyed on themeId: the lookup and the write each take the ml.p lock separately.
     * Returns true when an insert returned a positive row id or an update changed at least one
     * row; false for a null theme.
     */
    public boolean saveGameThemeRecord(GameTheme gameTheme) {
        boolean isUpdated = false;

        if (gameTheme != null) {
            GameTheme theme = findGameTheme(gameTheme.getThemeId());
            if (theme == null) {
                //insert
                synchronized (ml.p) {
                    long rowId = dbHelper.getWritableDatabase().insert("tbl_game_theme", null,
                            gameTheme.toContentValues());
                    if (rowId > 0) {
                        isUpdated = true;
                    }
                }
            } else {
                //update
                synchronized (ml.p) {
                    int count = dbHelper.getWritableDatabase().update("tbl_game_theme", gameTheme
                            .toContentValues(), "themeId=" + gameTheme
                            .getThemeId(),
                            null);
                    if (count > 0) {
                        isUpdated = true;
                    }
                }
            }
        }

        return isUpdated;
    }

    /**
     * Inserts without checking for an existing row; false for a null theme or a failed insert (row
     * id -1).
     */
    private boolean insertGameTheme(GameTheme gameTheme) {
        boolean isInserted = false;
        if (gameTheme != null) {
            synchronized (ml.p) {
                long rowId = dbHelper.getWritableDatabase().insert("tbl_game_theme", null,
                        gameTheme.toContentValues());
                if (rowId > 0) {
                    isInserted = true;
                }
            }
        }
        return isInserted;
    }

    /**
     * Rewrites the row with the theme's id; false when no row has that id or the theme is null.
     */
    private boolean updateGameTheme(GameTheme gameTheme) {
        boolean isUpdated = false;
        if (gameTheme != null) {
            synchronized (ml.p) {
                int count = dbHelper.getWritableDatabase().update("tbl_game_theme",
                        gameTheme.toContentValues(), "themeId=" + gameTheme.getThemeId(),
                        null);
                if (count > 0) {
                    isUpdated = true;
                }
            }
        }
        return isUpdated;
    }

    /**
     * Changes only the order field of an existing row, and does nothing for an unknown id.
     */
    private void updateGameThemeOrder(int gameThemeId, int newOrder) {
        GameTheme theme = findGameTheme(gameThemeId);
        if (theme != null) {
            theme.setThemeOrder(newOrder);
            updateGameTheme(theme);
        }
    }

    /**
     * Binds the id as a query argument and returns the first matching row, or null when there is
     * none or the cursor is null.
     */
    public GameTheme findGameTheme(int themeId) {
        GameTheme gameTheme = null;
        synchronized (ml.p) {
            Cursor cursor = dbHelper.getReadableDatabase().query("tbl_game_theme", null,
                    "themeId=?", new String[]{themeId + ""}, null,
                    null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                gameTheme = GameTheme.from(cursor);
            }
            cursor.close();
        }
        return gameTheme;
    }

    /**
     * Callbacks for one theme download: onStart, then any number of onProgress calls, then either
     * onComplete after unpacking succeeds or onFailed with a message.
     */
    public interface DownloadGameThemeListener {
        void onStart();

        void onProgress(int progress, int max, float speed);

        void onComplete();

        void onFailed(String errorMsg);
    }

    /**
     * Receives the merged list from requestGameThemes, or the server's error text when the request
     * fails.
     */
    public interface RequestGameThemesListener {
        void onRequestResult(List<GameTheme> gameThemes);

        void onRequestFailed(String errorMsg);
    }
}
