/*
 * Holds one theme's settings and converts them to and from database rows. toContentValues writes
 * every column of tbl_game_theme, and from reads them back from a cursor that already sits on a
 * row. The factory methods build custom, bundled and downloadable themes. isUnlockable checks the
 * player's progress against the stored condition, and unlocked then clears the lock. Identity is
 * the themeId alone, so equals and hashCode treat two objects with the same id as one theme.
 */
package com.brinedor.solitaire.android.theme;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of tbl_game_theme; the theme server's list uses the same column names.
 */
public class GameTheme {

    /**
     * Saved in the storeType column as its ordinal, so reordering the constants would change what
     * rows already saved mean.
     */
    public enum Type {
        asset, local, online, update, external, custom;

        public int toIntValue() {
            return ordinal();
        }

        static public Type fromIntValue(int value) {
            // An int outside 0..5 throws ArrayIndexOutOfBoundsException; there is no fallback
            // type.
            return values()[value];
        }
    }

    /**
     * Zero or false in a field means no requirement; isUnlockable compares each count with a >=
     * check.
     */
    static public class UnlockCondition {
        public boolean mustPraiseUs = false;
        public int medalCount = 0;
        public int diamondCount = 0;
        public int crownCount = 0;
        public int cupCount = 0;
        // "minScore,minExtendScore"
        public String extend = null;
    }

    private int themeOrder = 0;
    /**
     * -1 marks a theme without an id, as the custom theme keeps it; since equals compares only
     * ids, all such themes are equal.
     */
    private int themeId = -1;
    private String themeName = "";
    private int cardFaceID = 0;
    private int cardBackID = 0;
    private int cardTableID = 0;
    private String bgImage = null;
    private String bgLandImage = null;
    private String downloadUrl = null;
    private Type storeType = Type.asset;
    private boolean isLocked = false;
    private int versionCode = 0;
    private UnlockCondition unlockCondition = null;

    /**
     * Only the name, the three art ids and the custom type are set; id stays -1, with no
     * backgrounds, no lock and no condition.
     */
    static public GameTheme makeCustomGameTheme(int cardFaceID, int cardBackID, int cardTableID) {
        GameTheme theme = new GameTheme();
        theme.themeName = "Custom";
        theme.cardFaceID = cardFaceID;
        theme.cardBackID = cardBackID;
        theme.cardTableID = cardTableID;
        theme.storeType = Type.custom;
        return theme;
    }

    /**
     * Store type stays asset, and downloadUrl and versionCode keep their defaults of null and 0.
     */
    static public GameTheme makeInnerGameTheme(int themeOrder, int themeId, String themeName,
                                               int cardFaceID, int cardBackID, int cardTableID,
                                               String bgImage, String bgLandImage, boolean isLocked,
                                               UnlockCondition unlockCondition) {
        GameTheme theme = new GameTheme();
        theme.themeOrder = themeOrder;
        theme.themeId = themeId;
        theme.themeName = themeName;
        theme.cardFaceID = cardFaceID;
        theme.cardBackID = cardBackID;
        theme.cardTableID = cardTableID;
        theme.bgImage = bgImage;
        theme.bgLandImage = bgLandImage;
        theme.isLocked = isLocked;
        theme.unlockCondition = unlockCondition;
        return theme;
    }

    static public GameTheme makeInnerOnlineGameTheme(int themeOrder, int themeId, String themeName,
                                                     int cardFaceID, int cardBackID, int cardTableID,
                                                     String bgUrl, String bgLandUrl, String downloadUrl,
                                                     boolean isLocked, UnlockCondition unlockCondition) {
        // The background arguments go into bgImage and bgLandImage as URLs; the theme is then
        // marked online with its download URL.
        GameTheme theme = makeInnerGameTheme(themeOrder, themeId, themeName, cardFaceID, cardBackID,
                cardTableID, bgUrl, bgLandUrl, isLocked, unlockCondition);
        theme.downloadUrl = downloadUrl;
        theme.storeType = Type.online;
        return theme;
    }

    /**
     * Returns false for a theme that is not locked or has no condition, and also when the
     * condition sets no requirement, so an empty condition never unlocks anything. Otherwise every
     * set requirement must hold: extend "300,50" with medalCount 2 needs maxScore >= 300,
     * extendScore >= 50 and medal >= 2.
     */
    public boolean isUnlockable(int maxScore, int extendScore, int medal, int diamond, int crown,
                                int cup, boolean isPraiseUs) {
        UnlockCondition condition = unlockCondition;
        if (!isLocked || condition == null) {
            return false;
        }
        int minScore = 0;
        int minExtendScore = 0;
        // "300" gives minScore 300 and leaves minExtendScore 0; a part that is not an integer
        // makes parseInt throw NumberFormatException out of this method.
        if (condition.extend != null && condition.extend.length() > 0) {
            String[] parts = condition.extend.split(",");
            minScore = Integer.parseInt(parts[0].trim());
            if (parts.length > 1) {
                minExtendScore = Integer.parseInt(parts[1].trim());
            }
        }
        // Only counts above zero, a required praise and positive score limits count as
        // requirements.
        boolean hasCondition = condition.mustPraiseUs || condition.medalCount > 0
                || condition.diamondCount > 0 || condition.crownCount > 0 || condition.cupCount > 0
                || minScore > 0 || minExtendScore > 0;
        return hasCondition && (!condition.mustPraiseUs || isPraiseUs)
                && medal >= condition.medalCount && diamond >= condition.diamondCount
                && crown >= condition.crownCount && cup >= condition.cupCount
                && maxScore >= minScore && extendScore >= minExtendScore;
    }

    public void unlocked() {
        isLocked = false;
    }

    public ContentValues toContentValues() {
        // A null condition is written as zeros and false, so a theme read back by from always has
        // a non-null condition, which still sets no requirement.
        UnlockCondition condition = unlockCondition != null ? unlockCondition : new UnlockCondition();
        ContentValues values = new ContentValues();
        values.put("themeId", themeId);
        values.put("themeOrder", themeOrder);
        values.put("themeName", themeName);
        values.put("cardFaceID", cardFaceID);
        values.put("cardBackID", cardBackID);
        values.put("cardTableID", cardTableID);
        values.put("bgImage", bgImage);
        values.put("bgLandImage", bgLandImage);
        values.put("downloadUrl", downloadUrl);
        values.put("storeType", storeType.toIntValue());
        values.put("isLocked", isLocked ? 1 : 0);
        values.put("versionCode", versionCode);
        values.put("mustPraiseUs", condition.mustPraiseUs ? 1 : 0);
        values.put("medalCount", condition.medalCount);
        values.put("diamondCount", condition.diamondCount);
        values.put("crownCount", condition.crownCount);
        values.put("cupCount", condition.cupCount);
        values.put("extend", condition.extend);
        return values;
    }

    /**
     * The cursor must already sit on a row. Every column is required: getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing one, and the theme list parser turns that into a
     * failure. The _id column is never read.
     */
    static public GameTheme from(Cursor cursor) {
        GameTheme theme = new GameTheme();
        theme.themeId = getInt(cursor, "themeId");
        theme.themeOrder = getInt(cursor, "themeOrder");
        theme.themeName = getString(cursor, "themeName");
        theme.cardFaceID = getInt(cursor, "cardFaceID");
        theme.cardBackID = getInt(cursor, "cardBackID");
        theme.cardTableID = getInt(cursor, "cardTableID");
        theme.bgImage = getString(cursor, "bgImage");
        theme.bgLandImage = getString(cursor, "bgLandImage");
        theme.downloadUrl = getString(cursor, "downloadUrl");
        theme.storeType = Type.fromIntValue(getInt(cursor, "storeType"));
        // Any non-zero value means locked, matching the 1 or 0 that toContentValues writes.
        theme.isLocked = getInt(cursor, "isLocked") != 0;
        theme.versionCode = getInt(cursor, "versionCode");
        UnlockCondition condition = new UnlockCondition();
        condition.mustPraiseUs = getInt(cursor, "mustPraiseUs") != 0;
        condition.medalCount = getInt(cursor, "medalCount");
        condition.diamondCount = getInt(cursor, "diamondCount");
        condition.crownCount = getInt(cursor, "crownCount");
        condition.cupCount = getInt(cursor, "cupCount");
        condition.extend = getString(cursor, "extend");
        theme.unlockCondition = condition;
        return theme;
    }

    static private int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    static private String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public int getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getCardFaceID() {
        return cardFaceID;
    }

    public int getCardBackID() {
        return cardBackID;
    }

    public int getCardTableID() {
        return cardTableID;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public Type getStoreType() {
        return storeType;
    }

    public void setStoreType(Type storeType) {
        this.storeType = storeType;
    }

    public void setThemeOrder(int themeOrder) {
        this.themeOrder = themeOrder;
    }

    @Override
    public boolean equals(Object o) {
        // Only themeId is compared, so a theme read back from the database equals the saved object
        // even if other fields differ.
        return o instanceof GameTheme && ((GameTheme) o).themeId == themeId;
    }

    @Override
    public int hashCode() {
        return themeId;
    }
}
