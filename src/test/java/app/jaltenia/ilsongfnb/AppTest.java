package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;


import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.LoginActivity;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Base of the app's tests: the stub server with its seed data, the phone's permissions and number
 * as the host gives them, and the waits for the request threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        server = StubServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01011110001");
    }

    /** Waits until no request thread, upload task or upload thread runs and the main looper is idle. */
    protected void settle() {
        // quiet three times in a row: a task handed to a pool thread may not run yet at the first look
        for (int i = 0, quiet = 0; i < 500 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t.isAlive() && (t instanceof ServerRequest || t.getName().startsWith("AsyncTask")
                    && t.getState() == Thread.State.RUNNABLE || uploading(e.getValue())))
                return true;
        }
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** A writing screen's own upload thread (its doFileUpload) runs this stack. */
    private static boolean uploading(StackTraceElement[] stack) {
        for (StackTraceElement f : stack)
            if (f.getClassName().contains("WritingActivity"))
                return true;
        return false;
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    /** Starts an activity with an intent, as the host does. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    /**
     * Logs in from the program's start: a login button of that group is registered, MainActivity
     * opens LoginActivity for it, and LoginActivity opens the group's home screen.
     */
    protected <T extends Activity> T login(int group, String id, Class<T> home) {
        DBAdapter db = new DBAdapter(app);
        db.open();
        db.insertNewEntity(id, "1234", Integer.toString(group), id + " 버튼");
        db.close();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        LoginActivity login = next(main, LoginActivity.class);
        return next(login, home);
    }

    /** Rows of a query on the stub server's data. */
    protected List<Map<String, String>> rows(String sql) {
        try {
            return server.rows(sql, Collections.<String, String>emptyMap());
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog lastDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
