package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The app's handler of HTTP responses.
 */
public abstract class mq extends AsyncHttpResponseHandler {
}
