/*
 * Extends the HTTP client library with a plain asynchronous GET, whose result reaches the given
 * handler.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The app's HTTP client; it sends through the system's proxy (http.proxyHost, http.proxyPort) where one is set.
 */
public class mo extends AsyncHttpClient {

    public mo() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyHost != null && proxyPort != null) {
            // Both properties must be set; a port that is not an integer makes the constructor
            // throw NumberFormatException.
            setProxy(proxyHost, Integer.parseInt(proxyPort));
        }
    }

    public void a(String url, AsyncHttpResponseHandler handler) {
        get(url, handler);
    }
}
