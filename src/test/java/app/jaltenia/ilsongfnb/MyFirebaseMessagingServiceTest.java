/*
 * Plays the push service against the app. A data message becomes a notification whose intent opens
 * the notice dialog. Refreshed tokens and tokens present at startup are stored on the server for
 * the logged-in user, unless notices are switched off in settings. refreshToken sets the token the
 * instance-id returns, then calls the refresh callback on a freshly built service. dropToken
 * clears the token after each test so it cannot leak into the next one.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** Push notices: the test plays the push service, which hands the app messages and tokens. */
public class MyFirebaseMessagingServiceTest extends AppTest {

    @After
    public void dropToken() {
        FirebaseInstanceId.getInstance().setToken(null);
    }

    private String storedToken() throws Exception {
        return rows("SELECT token FROM users WHERE grp = 1 AND id = 'headq'").get(0).get("token");
    }

    private void refreshToken(String token) {
        FirebaseInstanceId.getInstance().setToken(token);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        settle();
    }

    @Test
    public void aPushMessageIsNotifiedAndOpensTheNotice() throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", "text");
        // The content is URL-encoded in EUC-KR and split at @#. The part before it ends up in the
        // notification title after a fixed prefix, and the part after it in the notice dialog.
        data.put("content", URLEncoder.encode("발주 승인 요청@#강남점 발주가 들어왔습니다", "EUC-KR"));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("일송F&B 유통 발주 승인 요청", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's pending intent is read back and started by hand, to check where a tap
        // on it leads.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotiActivity.class.getName(), open.getComponent().getClassName());
        start(NotiActivity.class, open);
        assertEquals("강남점 발주가 들어왔습니다", ((TextView) lastDialog().findViewById(R.id.noti_text)).getText().toString());
    }

    @Test
    public void theTokenIsStoredForTheLoggedInUser() throws Exception {
        login(1, "headq", HeadqActivity.class);
        refreshToken("token-refreshed");
        // storedToken reads the token column of the group 1 headq user, so the refresh must have
        // reached the server under that id.
        assertEquals("token-refreshed", storedToken());

        // the next start of the app sends the token it has
        FirebaseInstanceId.getInstance().setToken("token-at-start");
        start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals("token-at-start", storedToken());
    }

    private RadioGroup openPushSetting() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        // The options menu is built into a RoboMenu first, so clickMenuItem has a settings item to
        // click.
        home.onCreateOptionsMenu(new RoboMenu(home));
        shadowOf(home).clickMenuItem(R.id.settings);
        return next(home, SettingActivity.class).findViewById(R.id.set_pushRadio);
    }

    @Test
    public void noTokenIsSentWhileNoticesAreOff() throws Exception {
        // With notices switched off before the refresh, the token column stays null.
        openPushSetting().check(R.id.set_pushOff);
        refreshToken("token-refreshed");
        assertNull(storedToken());
    }

    @Test
    public void turningNoticesOffAndOnReachesTheServer() throws Exception {
        RadioGroup push = openPushSetting();
        refreshToken("token-1");
        // Switching notices off clears the stored token, and switching them on sends the held
        // token again; each switch is followed by settle so the request can finish.
        push.check(R.id.set_pushOff);
        settle();
        assertNull(storedToken());
        push.check(R.id.set_pushOn);
        settle();
        assertEquals("token-1", storedToken());
    }
}
