/*
 * Fetches the theme list and turns each JSON object into a GameTheme. Its keys and values are
 * copied into a one-row MatrixCursor, which GameTheme.from then reads. The callback gets onSuccess
 * with the complete list, or onFailure with the status and the body or error text. A partial list
 * is never delivered.
 */
package unnamed;

import android.database.MatrixCursor;

import com.brinedor.solitaire.android.theme.GameTheme;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme server's client.
 */
public class nl {

    private static final String THEME_LIST_URL = "http://cdn.cardgame.example/game/theme_list.json";

    private static nl a = null;

    public static abstract class c {
        public abstract void onSuccess(List<GameTheme> gameThemes);

        public abstract void onFailure(int statusCode, String response);
    }

    public static synchronized nl a() {
        if (a == null) {
            a = new nl();
        }
        return a;
    }

    // the server's list: a JSON array of themes keyed by the columns of tbl_game_theme
    public void a(final c callback) {
        // A new client is made for each request, so the proxy properties are read again each time.
        new mo().a(THEME_LIST_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body becomes an empty string, which JSONArray rejects, so the call ends
                // in onFailure.
                String response = responseBody == null ? "" : new String(responseBody);
                List<GameTheme> gameThemes = new ArrayList<GameTheme>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Every listed theme is marked online, overriding any storeType the server
                        // sent.
                        object.put("storeType", GameTheme.Type.online.toIntValue());
                        JSONArray names = object.names();
                        // Columns come from the object's own keys, so extra keys are ignored by
                        // from, while a missing column makes from throw.
                        String[] columns = new String[names.length()];
                        Object[] row = new Object[columns.length];
                        for (int j = 0; j < columns.length; j++) {
                            columns[j] = names.getString(j);
                            row[j] = object.isNull(columns[j]) ? null : object.get(columns[j]);
                        }
                        MatrixCursor cursor = new MatrixCursor(columns, 1);
                        cursor.addRow(row);
                        // A MatrixCursor starts before its first row, so it has to be moved onto
                        // that row before from reads it.
                        cursor.moveToFirst();
                        gameThemes.add(GameTheme.from(cursor));
                        cursor.close();
                    }
                } catch (Exception e) {
                    // Any exception, from malformed JSON or a missing column, reports failure with
                    // the raw response and drops the themes already parsed.
                    callback.onFailure(statusCode, response);
                    return;
                }
                callback.onSuccess(gameThemes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Without a body the error's text is sent, and a null error yields the string
                // null.
                callback.onFailure(statusCode, responseBody == null ? error + ""
                        : new String(responseBody));
            }
        });
    }
}
