/*
 * Checks the headquarters home screen after logging in as headq. It covers the stores and
 * suppliers the login leaves in the local database, the screen each button and menu item starts,
 * and the push off setting. It also checks that back asks before leaving and that confirming logs
 * out. Local state is read through a DBAdapter opened and closed around each query.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;

import app.jaltenia.ilsongfnb.form.prod.ProdMgmtListActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOpenScheduledListActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOperatingListActivity;
import app.jaltenia.ilsongfnb.svreport.ReportMainActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.ProviderSupplyHistoryActivity;
import app.jaltenia.ilsongfnb.unique.WorkerScheduleDayMgmtActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class HeadqHomeTest extends AppTest {

    @Test
    public void homeStoresTheStoresAndSuppliersOfItsHeadquarters() {
        login(1, "headq", HeadqActivity.class);
        DBAdapter db = new DBAdapter(app);
        db.open();
        // After login the local table holds the business entities of group 1; each row is joined
        // from its first three columns, and the store codes come before the supplier codes in the
        // cursor's order.
        Cursor c = db.retrieveAllBzEntity(1);
        List<String> rows = new ArrayList<String>();
        // The loop starts at the first row and stops once moveToNext returns false; an empty
        // cursor gives an empty list.
        for (boolean more = c.moveToFirst(); more; more = c.moveToNext())
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        c.close();
        db.close();
        assertEquals("[SP001 강남점 5, SP002 홍대점 5, SP003 부산점 5, TP001 일송식품 2, TP002 한강주류 2]", rows.toString());
    }

    @Test
    public void everyButtonAndMenuOpensItsScreen() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i, so both must keep the same order and length.
        int[] buttons = {R.id.headq_sales_open_schedule_sp, R.id.headq_sales_operating_sp, R.id.hq_orderbtn,
                R.id.hq_price_permitbtn, R.id.hq_orderlimitbtn, R.id.hq_orderlimit_changebtn, R.id.hq_alarm_history,
                R.id.hq_sales_stat, R.id.hq_card_btn, R.id.hq_stock_btn, R.id.hq_partner_btn, R.id.hq_return_btn,
                R.id.hq_qna_btn, R.id.hq_manufacture_btn, R.id.hq_profit_btn};
        Class<?>[] screens = {SalesOpenScheduledListActivity.class, SalesOperatingListActivity.class,
                ProviderSupplyHistoryActivity.class, HeadqPermitPriceListActivity.class, HeadqOrderLimitListActivity.class,
                HeadqOrderLimitChangeActivity.class, NoticeListActivity.class, HeadqSalesStatActivity.class,
                HeadqSalesStatCardActivity.class, HeadqStockActivity.class, HeadqPartnerActivity.class,
                ReturnHistoryActivity.class, QnAListActivity.class, ProdMgmtListActivity.class, HeadqProfitStatActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each intent off the shadow's queue, so every click is
            // checked against its own intent.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each started intent must carry group 1; getIntExtra returns the default 0 when the
            // extra is missing, so a missing extra fails here.
            assertEquals(1, started.getIntExtra("group", 0));
        }

        // Menu items exist only after onCreateOptionsMenu fills the RoboMenu.
        home.onCreateOptionsMenu(new RoboMenu(home));
        int[] items = {R.id.settings, R.id.superviser_main, R.id.workschedule};
        Class<?>[] menuScreens = {SettingActivity.class, ReportMainActivity.class, WorkerScheduleDayMgmtActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(menuScreens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsTurnPushOffAndBackLogsOut() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        home.onCreateOptionsMenu(new RoboMenu(home));
        shadowOf(home).clickMenuItem(R.id.settings);
        SettingActivity settings = next(home, SettingActivity.class);
        // Push off is written to the local user row straight away: alarm becomes 0 for user 1.
        settings.findViewById(R.id.set_pushOff).performClick();
        DBAdapter db = new DBAdapter(app);
        db.open();
        Cursor user = db.retrieveUser(1);
        assertEquals("0", user.getString(user.getColumnIndex("alarm")));
        user.close();
        db.close();

        // Back on home raises a confirm dialog, and confirming starts MainActivity with reg_entity
        // shown.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        MainActivity main = next(home, MainActivity.class);
        assertTrue(main.findViewById(R.id.reg_entity).isShown());
    }

    @Test
    public void backAsksBeforeLeavingAndKeepsTheScreenOpen() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        // Both key events are dispatched so the screen sees a full press; afterwards the dialog is
        // showing and the activity is not finishing.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(lastDialog().isShowing());
        assertFalse(home.isFinishing());
    }
}
