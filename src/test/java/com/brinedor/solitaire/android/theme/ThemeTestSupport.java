package com.brinedor.solitaire.android.theme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.brinedor.solitaire.datastore.ChallengeManager;

import cdn.CdnStandIn;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.lx;
import unnamed.ml;
import unnamed.mn;
import unnamed.nl;

/**
 * Robolectric starts the manifest's Application, which inits GameThemeManager, before each test; the
 * app's singletons keep the Application they were made with, so they are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ThemeTestSupport {

    protected Context context;
    protected GameThemeManager manager;
    protected File cdnFolder;
    /**
     * Stays null unless startCdn ran, which is how clearSingletons decides whether to stop it and
     * clear the proxy properties.
     */
    private CdnStandIn cdn;

    @Before
    public void setUpManager() {
        context = RuntimeEnvironment.getApplication();
        manager = GameThemeManager.getInstance();
    }

    @After
    public void clearSingletons() throws Exception {
        GameThemeManager.instance = null;
        // Called while the field a still holds the object, so the close reaches the one this test
        // used; the loop below then nulls it.
        ml.a(context).close();
        for (Class<?> type : new Class<?>[]{ml.class, mn.class, ChallengeManager.class, nl.class}) {
            // getDeclaredField looks only at the class itself, so each listed class must declare
            // its own static field named a; a missing one throws NoSuchFieldException and fails
            // the teardown.
            Field field = type.getDeclaredField("a");
            field.setAccessible(true);
            // A null target works here only because each field a is static.
            field.set(null, null);
        }
        // The billing stub keeps its paid skus in a static set, so a purchase marked in one test
        // would carry into the next without this.
        lx.markPaidForTest("remove_ads", false);
        if (cdn != null) {
            cdn.stop();
            // Left set, these would still route the next test's HTTP to the stopped server's port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // the CDN stand-in, serving cdnFolder; the app's HTTP client reaches it as its proxy
    protected void startCdn() throws IOException {
        cdnFolder = Files.createTempDirectory("cdn").toFile();
        // Port 0 lets the system pick a free port, which getPort then reads back.
        cdn = new CdnStandIn(cdnFolder, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cdn.getPort()));
    }

    /**
     * Arguments alternate column name and Integer value, so ("score", 5000, "isFreecell", 1) fills
     * two columns; a non-Integer value throws ClassCastException and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void insertRecord(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], (Integer) columnsAndValues[i + 1]);
        }
        ml.a(context).getWritableDatabase().insert(table, null, values);
    }

    // runs the main looper until done, for answers that come from other threads
    protected void idleUntil(Callable<Boolean> done) throws Exception {
        // Gives up after 10 seconds; the final assert then fails with "timed out" if done still
        // returns false.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Runs the tasks already posted to the main looper; the sleep gives other threads time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }
}
