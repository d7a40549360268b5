/*
 * Drives the launcher from its empty start through registered login buttons and into login.
 * Registering through the dialog restarts the launcher with one button. With a single button, the
 * start moves straight to the login screen and on to the group's home. Other tests register an
 * entity directly through DBAdapter (open, insert, close) before the launcher starts. These cover
 * the first login's agreement dialog, a wrong password, a password corrected on the login screen,
 * and a phone number typed when the phone-state permission is denied.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.LoginActivity;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    /** The launcher screen; also what the README's start command prints. */
    @Test
    public void startsWithTheRegisterButton() {
        // With nothing registered, the container for login buttons has no children and only the
        // register button is offered.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        Button reg = main.findViewById(R.id.reg_entity);
        assertEquals(View.VISIBLE, reg.getVisibility());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.linear_start)).getChildCount());
        StringBuilder sb = new StringBuilder("MainActivity shows:");
        // The printout is for reading only; it asserts nothing.
        dump(main.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    /**
     * Walks the view tree depth first and appends the class and text of each visible TextView;
     * buttons are included because Button extends TextView. Visibility is checked per view, not
     * per parent, so a visible text inside a hidden group is still listed.
     */
    private static void dump(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            sb.append("\n  ").append(v.getClass().getSimpleName()).append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), sb);
    }

    /**
     * Opens the register dialog, selects the group by spinner position and fills name, id and
     * password. Confirming is left to the caller, so a test can check a refusal. The settle after
     * the selection lets its effects run before the fields are typed into.
     */
    private AlertDialog openRegisterDialog(MainActivity main, int group, String name, String id, String pw) {
        main.findViewById(R.id.reg_entity).performClick();
        AlertDialog dialog = lastDialog();
        ((Spinner) dialog.findViewById(R.id.login_classify)).setSelection(group);
        settle();
        ((EditText) dialog.findViewById(R.id.entity_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.entity_userid)).setText(id);
        ((EditText) dialog.findViewById(R.id.entity_password)).setText(pw);
        return dialog;
    }

    @Test
    public void registeringALoginButtonLogsInToTheGroupsHome() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // An empty password must be refused with a toast, and no activity may be started.
        AlertDialog dialog = openRegisterDialog(main, 1, "본사", "headq", "");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("등록할 사용자 비밀번호를 입력하세요", lastToast());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);

        dialog = openRegisterDialog(main, 1, "본사", "headq", "1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // A valid registration restarts the launcher, which now holds one button labelled with the
        // entered name.
        MainActivity again = next(main, MainActivity.class);
        LinearLayout buttons = again.findViewById(R.id.linear_start);
        assertEquals(1, buttons.getChildCount());
        assertEquals("본사", ((Button) buttons.getChildAt(0)).getText().toString());

        // one registered button: the start goes straight to its login, which opens the home screen
        LoginActivity login = next(again, LoginActivity.class);
        next(login, HeadqActivity.class);
    }

    @Test
    public void theFirstLoginAsksForTheAgreement() throws Exception {
        app.jaltenia.ilsongfnb.unique.DBAdapter db = new app.jaltenia.ilsongfnb.unique.DBAdapter(app);
        db.open();
        // This group 2 entity is the only one registered, so the start goes to its login at once.
        db.insertNewEntity("store2", "1234", "2", "홍대점");
        db.close();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        LoginActivity login = next(main, LoginActivity.class);
        AlertDialog agreement = lastDialog();
        assertTrue(agreement.isShowing());
        // While the agreement dialog is showing, nothing is started. Only checking the box and
        // confirming moves on to the store home, after which the agree column reads 1.
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
        ((android.widget.CheckBox) agreement.findViewById(R.id.agree_check)).setChecked(true);
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        next(login, app.jaltenia.ilsongfnb.unique.ChainActivity.class);
        assertEquals("1", rows("SELECT agree FROM users WHERE id = 'store2'").get(0).get("agree"));
    }

    @Test
    public void aWrongPasswordShowsTheFailure() {
        app.jaltenia.ilsongfnb.unique.DBAdapter db = new app.jaltenia.ilsongfnb.unique.DBAdapter(app);
        db.open();
        // The stored password 0000 is not the one that succeeds in the next test (1234), so the
        // automatic login fails with the password toast and stays on the login screen.
        db.insertNewEntity("store1", "0000", "2", "강남점");
        db.close();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals("로그인에 실패하였습니다.\n(비밀번호가 틀립니다)", lastToast());
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void aPasswordCorrectedOnTheLoginScreenIsKeptForTheButton() {
        app.jaltenia.ilsongfnb.unique.DBAdapter db = new app.jaltenia.ilsongfnb.unique.DBAdapter(app);
        db.open();
        db.insertNewEntity("store1", "0000", "2", "강남점");
        db.close();
        LoginActivity login = next(start(MainActivity.class, new Intent(app, MainActivity.class)), LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_password)).setText("1234");
        login.findViewById(R.id.login_loginBtn).performClick();
        settle();
        next(login, app.jaltenia.ilsongfnb.unique.ChainActivity.class);

        // the next start logs in under the same button with the corrected password
        login = next(start(MainActivity.class, new Intent(app, MainActivity.class)), LoginActivity.class);
        next(login, app.jaltenia.ilsongfnb.unique.ChainActivity.class);
    }

    @Test
    public void aPhoneNumberTypedWhenTheDeviceGivesNoneLogsIn() {
        // Denying the phone-state permission leaves the device number unavailable, so the login
        // screen asks for one with a toast.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        app.jaltenia.ilsongfnb.unique.DBAdapter db = new app.jaltenia.ilsongfnb.unique.DBAdapter(app);
        db.open();
        db.insertNewEntity("store1", "1234", "2", "강남점");
        db.close();
        LoginActivity login = next(start(MainActivity.class, new Intent(app, MainActivity.class)), LoginActivity.class);
        assertEquals("등록전화번호를 입력하세요", lastToast());
        ((EditText) login.findViewById(R.id.login_phone)).setText("01011110001");
        login.findViewById(R.id.login_loginBtn).performClick();
        settle();
        next(login, app.jaltenia.ilsongfnb.unique.ChainActivity.class);
    }
}
