/*
 * Covers the list of stores to open, reached from the sales menu, and the info screen where a
 * store is added, changed through a long press, and deleted; each change is confirmed in a dialog.
 * openList logs in and starts the menu once per test, keeping it in menu, then clicks the open
 * button each time so the list reloads from the server. newStore opens a blank info screen and
 * fills the name, address and manager. pickDay15 taps day 15 on the calendar and returns the date
 * text the screen should then show. The last test opens a seeded store's stage screen and reads
 * its dates.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.calendar.Oneday;
import app.jaltenia.ilsongfnb.form.sales.HeadqSalesActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOpenScheduledListActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOpenScheduledSpInfoActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOpenScheduledSpProcessActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Stores to open: their list, the basic info (add, change, delete) and the stages. */
public class SalesOpenScheduledTest extends SalesTestBase {

    private HeadqSalesActivity menu;

    /** The sales team's menu, which the host starts, opens the list of stores to open. */
    private SalesOpenScheduledListActivity openList() {
        // The menu is started directly with a group extra of 1 rather than through the home
        // screen, and later calls reuse it.
        if (menu == null) {
            login(1, "headq", HeadqActivity.class);
            menu = start(HeadqSalesActivity.class, new Intent(app, HeadqSalesActivity.class).putExtra("group", 1));
        }
        click(menu, R.id.hq_sales_open_btn);
        return next(menu, SalesOpenScheduledListActivity.class);
    }

    private static ListView list(SalesOpenScheduledListActivity a) {
        return a.findViewById(R.id.sales_store_list);
    }

    private SalesOpenScheduledSpInfoActivity newStore(SalesOpenScheduledListActivity list, String name) {
        click(list, R.id.sales_add_store_btn);
        SalesOpenScheduledSpInfoActivity info = next(list, SalesOpenScheduledSpInfoActivity.class);
        ((EditText) info.findViewById(R.id.sales_sp_name)).setText(name);
        ((EditText) info.findViewById(R.id.sales_sp_address)).setText("서울 송파구 올림픽로 30");
        ((EditText) info.findViewById(R.id.sales_sp_manager)).setText("한잠실");
        return info;
    }

    @Test
    public void addsChangesAndDeletesAStoreToOpen() throws Exception {
        SalesOpenScheduledListActivity list = openList();
        assertEquals(2, list(list).getAdapter().getCount());
        // The seeded stores fill rows 0 and 1, so a new store lands at row 2.
        assertEquals("판교점", rowText(list(list), 0, R.id.form_sales_store_name));
        assertEquals("점포선정", rowText(list(list), 0, R.id.form_sales_stage));

        // add: the stage names come from the server; the first stage's date is picked on the calendar
        SalesOpenScheduledSpInfoActivity info = newStore(list, "잠실점");
        assertEquals("가맹상담", text(info, R.id.sales_stage1_title));
        assertEquals("오픈후관리", text(info, R.id.sales_stage8_title));
        click(info, R.id.sales_stage1_date);
        // The calendar opened by the stage-1 date click is the latest dialog.
        String day = pickDay15();
        assertEquals(day, text(info, R.id.sales_stage1_date));
        ((Spinner) info.findViewById(R.id.sales_cur_stage)).setSelection(1);
        click(info, R.id.sale_modify_sp_Btn);
        confirm();
        assertToast("명령이 전송되었습니다.");
        assertTrue(info.isFinishing());

        list = openList();
        assertEquals(3, list(list).getAdapter().getCount());
        assertEquals("잠실점", rowText(list(list), 2, R.id.form_sales_store_name));
        // Spinner position 1 shows here as the second stage's name.
        assertEquals("가맹계약", rowText(list(list), 2, R.id.form_sales_stage));

        // change: the long press opens the stored info
        press(list(list), 2);
        info = next(list, SalesOpenScheduledSpInfoActivity.class);
        assertEquals("잠실점", text(info, R.id.sales_sp_name));
        assertEquals("한잠실", text(info, R.id.sales_sp_manager));
        assertEquals(day, text(info, R.id.sales_stage1_date));
        // The long press reloads the stored stage as spinner position 1.
        assertEquals(1, ((Spinner) info.findViewById(R.id.sales_cur_stage)).getSelectedItemPosition());
        ((Spinner) info.findViewById(R.id.sales_cur_stage)).setSelection(3);
        click(info, R.id.sale_modify_sp_Btn);
        confirm();
        List<Map<String, String>> stored = rows("SELECT sp_code, cur_stage, stage1_date, stage2_date FROM sales_open_sp WHERE sp_name = '잠실점'");
        // Spinner position 3 is stored as cur_stage 4, one above the position.
        assertEquals("4", stored.get(0).get("cur_stage"));
        assertEquals(day, stored.get(0).get("stage1_date"));
        // A stage with no picked date stays null in the table.
        assertEquals(null, stored.get(0).get("stage2_date"));

        // delete
        list = openList();
        // The stored stage 4 shows here by its name.
        assertEquals("인테리어", rowText(list(list), 2, R.id.form_sales_stage));
        press(list(list), 2);
        info = next(list, SalesOpenScheduledSpInfoActivity.class);
        click(info, R.id.sale_del_sp_Btn);
        confirm();
        assertToast("명령이 전송되었습니다.");
        // Deleting brings the list back to the two seeded stores.
        assertEquals(2, list(openList()).getAdapter().getCount());
        assertTrue(rows("SELECT * FROM sales_open_sp WHERE sp_name = '잠실점'").isEmpty());
    }

    /** Taps day 15 of the month the calendar shows (this month); returns the date it gives. */
    private String pickDay15() {
        CalendarDialog calendar = (CalendarDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, hence the month + 1 in the returned text.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Cells are looked up by view ids 0 to 41, six weeks of seven days. A neighbouring month's
        // cell can also read 15, so its month must match too.
        for (int i = 0; i < 42; i++) {
            Oneday cell = calendar.findViewById(i);
            if (cell != null && "15".equals(cell.getTextDay()) && cell.getMonth() == month) {
                // Only ACTION_UP is sent; the cell reacts to the release.
                cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
                settle();
                // For month index 11 this gives the year followed by .12.15.
                return String.format("%d.%02d.15", Calendar.getInstance().get(Calendar.YEAR), month + 1);
            }
        }
        throw new AssertionError("no day 15 on the calendar");
    }

    @Test
    public void aStoreWithoutANameIsRefused() throws Exception {
        SalesOpenScheduledListActivity list = openList();
        // The name is a single space. The server refuses it, and the count stays at the two seeded
        // stores.
        SalesOpenScheduledSpInfoActivity info = newStore(list, " ");
        click(info, R.id.sale_modify_sp_Btn);
        confirm();
        assertToast("명령이 거절되었습니다.");
        assertEquals("2", rows("SELECT COUNT(*) AS c FROM sales_open_sp").get(0).get("c"));
    }

    @Test
    public void aStoresStagesShowTheirStartDates() {
        SalesOpenScheduledListActivity list = openList();
        tap(list(list), 0);
        SalesOpenScheduledSpProcessActivity process = next(list, SalesOpenScheduledSpProcessActivity.class);
        assertTrue(text(process, R.id.sales_open_sp_title).endsWith("(판교점)"));
        assertEquals("2026.11.02", text(process, R.id.sales_stage1_date));
        assertEquals("2026.12.01", text(process, R.id.sales_stage3_date));
        // A stage without a date shows a single space.
        assertEquals(" ", text(process, R.id.sales_stage4_date));
    }
}
