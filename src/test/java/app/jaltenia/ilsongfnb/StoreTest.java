package app.jaltenia.ilsongfnb;

import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.calendar.Oneday;
import app.jaltenia.ilsongfnb.unique.ChainActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** What the store tests share: the store's login and the taps on screens, lists, dialogs and the calendar. */
abstract class StoreTest extends AppTest {

    /**
     * A spinner tells its selection once it is laid out, as on a device: Robolectric otherwise
     * also tells it at once from setSelection, so the screens that select their supplier in
     * onCreate load their list twice.
     */
    @Before
    public void spinnersAsOnADevice() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnersBack() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    protected ChainActivity storeHome() {
        return login(2, "store1", ChainActivity.class);
    }

    /** Taps a view after the screens' guard against double taps (600 ms) has passed. */
    protected void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        settle();
    }

    protected void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** The texts a row of the list shows, joined by "|". */
    protected static String row(ListView list, int position) {
        List<String> texts = new ArrayList<String>();
        collect(list.getAdapter().getView(position, null, list), texts);
        return String.join("|", texts);
    }

    protected static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(row(list, i));
        return out;
    }

    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** Types into the latest dialog's field and presses its button. */
    protected void answer(int fieldId, String text, int button) {
        ((EditText) lastDialog().findViewById(fieldId)).setText(text);
        press(button);
    }

    protected void press(int button) {
        lastDialog().getButton(button).performClick();
        settle();
    }

    protected void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an entry of the latest dialog's list. */
    protected void choose(int position) {
        tapRow(lastDialog().getListView(), position);
    }

    /** Picks a day in the delivery calendar that is showing. */
    protected void pickDay(LocalDate date) {
        CalendarDialog calendar = (CalendarDialog) ShadowDialog.getLatestDialog();
        for (int month = 0; month < 3; month++) {
            ViewGroup table = calendar.findViewById(R.id.tl_calendar_monthly);
            for (int r = 1; r < table.getChildCount(); r++) {
                ViewGroup week = (ViewGroup) table.getChildAt(r);
                for (int c = 0; c < week.getChildCount(); c++) {
                    Oneday day = (Oneday) week.getChildAt(c);
                    if (day.getYear() == date.getYear() && day.getMonth() == date.getMonthValue() - 1
                            && day.getDay() == date.getDayOfMonth()) {
                        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                        settle();
                        return;
                    }
                }
            }
            calendar.findViewById(R.id.btn_calendar_nextmonth).performClick();
        }
        fail("no " + date + " in the calendar");
    }

    protected void change(String sql) {
        try {
            server.exec(sql, Collections.<String, String>emptyMap());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
