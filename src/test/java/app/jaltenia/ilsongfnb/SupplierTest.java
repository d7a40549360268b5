package app.jaltenia.ilsongfnb;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.LoginActivity;


/** What the supplier area's tests share. */
public abstract class SupplierTest extends AppTest {

    /** Logs in a second user from the start screen, whose buttons now list both. */
    protected <T extends Activity> T loginAlso(int group, String id, Class<T> home) {
        DBAdapter db = new DBAdapter(app);
        db.open();
        db.insertNewEntity(id, "1234", Integer.toString(group), id + " 버튼");
        db.close();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        LinearLayout buttons = main.findViewById(R.id.linear_start);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        return next(next(main, LoginActivity.class), home);
    }

    /** Presses the positive button of the dialog shown last and waits for what it sends. */
    protected void press() {
        lastDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The text a list row shows in that view. */
    protected static String text(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

}
