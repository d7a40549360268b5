package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;


/** The sales team's screens: steps their tests share. */
public abstract class SalesTestBase extends AppTest {

    /** Clicks a view of the screen and waits for what it sends. */
    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Taps a row of a list. */
    protected void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Long-presses a row of a list (the list's long-press listener, as the view would call it). */
    protected void press(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        settle();
    }

    /** The text a row of a list shows in the view with that id. */
    protected static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Confirms the dialog shown last. */
    protected void confirm() {
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected static void assertToast(String expected) {
        assertEquals(expected, lastToast());
    }
}
