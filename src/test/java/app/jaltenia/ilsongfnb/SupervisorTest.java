/*
 * Runs the supervisor's report screens under Robolectric as the account sv. They are reached by
 * logging in with group 1 and opening the supervisor main screen from the menu, or by starting an
 * svreport screen directly. Helpers reach the main screen, the check lists and the managed-store
 * list, and tap rows by building fresh row views. Tests follow stores through check-list, per-day
 * and ranking screens, record a visit with a photo written to disk and removed afterwards, and
 * check that each statistics button starts its screen with group 1.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.svreport.ReportMainActivity;
import app.jaltenia.ilsongfnb.svreport.S1_MyInfoActivity;
import app.jaltenia.ilsongfnb.svreport.S1_OperatingMgmtActivity;
import app.jaltenia.ilsongfnb.svreport.S2_MyInfoManageSpListActivity;
import app.jaltenia.ilsongfnb.svreport.S2_OperatingChkListActivity;
import app.jaltenia.ilsongfnb.svreport.S2_OperatingSalesActivity;
import app.jaltenia.ilsongfnb.svreport.S2_OperatingSpVisitDetailActivity;
import app.jaltenia.ilsongfnb.svreport.S2_OperatingSpVisitHistoryActivity;
import app.jaltenia.ilsongfnb.svreport.S3_OperatingChkListDetailActivity;
import app.jaltenia.ilsongfnb.svreport.S3_OperatingSpChkDayListActivity;
import app.jaltenia.ilsongfnb.svreport.S3_OperatingSpVisitRecordActivity;
import app.jaltenia.ilsongfnb.svreport.S3_SpRankingStatActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.ProviderSupplyHistoryActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** The supervisor's screens (svreport), logged in as the supervisor `sv` (U005). */
public class SupervisorTest extends AppTest {

    /** Spinners tell their listener after layout, as on a phone (Robolectric would call it at once). */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        // Cleared after each test so other test classes keep Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private ReportMainActivity reportMain() {
        HeadqActivity headq = login(1, "sv", HeadqActivity.class);
        headq.onCreateOptionsMenu(new RoboMenu(headq));
        shadowOf(headq).clickMenuItem(R.id.superviser_main);
        return next(headq, ReportMainActivity.class);
    }

    /** The check list screen from the main screen's 점검보고서 (no store chosen there yet). */
    private S2_OperatingChkListActivity checkLists() {
        ReportMainActivity report = reportMain();
        click(report.findViewById(R.id.work_list), 0);
        return next(report, S2_OperatingChkListActivity.class);
    }

    /**
     * getView with a null convertView inflates a new row on each call, so two calls for the same
     * position give two separate views.
     */
    private static View row(AdapterView<?> list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private void click(AdapterView<?> list, int pos) {
        // The position is passed as the row id as well.
        list.performItemClick(row(list, pos), pos, pos);
        settle();
    }

    /** The supervisor's managed-store list, opened from the report menu. */
    private S2_MyInfoManageSpListActivity managedStores() {
        ReportMainActivity report = reportMain();
        // Tapping work_linear3 first changes what position 0 of the work list opens: the
        // managed-store list rather than the check lists that checkLists reaches.
        report.findViewById(R.id.work_linear3).performClick();
        click(report.findViewById(R.id.work_list), 0);
        return next(report, S2_MyInfoManageSpListActivity.class);
    }

    @Test
    public void managedStoresListWithAPhoneButton() {
        S2_MyInfoManageSpListActivity stores = managedStores();

        ListView list = stores.findViewById(R.id.myinfo_mgmt_splist);
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("강남점", text(first, R.id.mgmt_sp_name));
        assertEquals("서울 강남구 테헤란로 1", text(first, R.id.mgmt_sp_addr));
        assertEquals("부산점", text(row(list, 2), R.id.mgmt_sp_name));

        // The phone button starts PhoneCallActivity, with the number as digits only in the phone
        // extra.
        first.findViewById(R.id.mgmt_sp_phone).performClick();
        Intent call = shadowOf(stores).getNextStartedActivity();
        assertEquals(PhoneCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("0212340001", call.getStringExtra("phone"));
    }

    @Test
    public void aManagedStoreWithoutAPhoneKeepsTheOthersInTheirRows() throws Exception {
        // With SP002's phone cleared, its row shows an empty phone while row 2 still shows its own
        // name and number, so a missing value does not shift data between rows.
        server.exec("UPDATE sp SET phone = NULL WHERE sp_code = 'SP002'", java.util.Collections.<String, String>emptyMap());
        S2_MyInfoManageSpListActivity stores = managedStores();

        ListView list = stores.findViewById(R.id.myinfo_mgmt_splist);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("", text(row(list, 1), R.id.mgmt_sp_phone));
        assertEquals("부산점 0512340003", text(row(list, 2), R.id.mgmt_sp_name) + " " + text(row(list, 2), R.id.mgmt_sp_phone));
    }

    @Test
    public void checkListAnswersAreStoredAndShownAgain() throws Exception {
        login(1, "sv", HeadqActivity.class);
        S1_OperatingMgmtActivity menu = start(S1_OperatingMgmtActivity.class, new Intent(app, S1_OperatingMgmtActivity.class));
        menu.findViewById(R.id.search_btn).performClick();
        AlertDialog search = lastDialog();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("ㅂㅅ");
        // A keyword of initial consonants matches exactly one store, and choosing that store
        // selects it in the menu's spinner.
        ListView found = search.findViewById(R.id.search_list);
        assertEquals(1, found.getAdapter().getCount());
        click(found, 0);
        assertEquals("부산점", ((Spinner) menu.findViewById(R.id.operating_spinner_sp)).getSelectedItem());

        menu.findViewById(R.id.s2_operating_chklist).performClick();
        S2_OperatingChkListActivity lists = next(menu, S2_OperatingChkListActivity.class);
        ListView list = lists.findViewById(R.id.check_list);
        assertEquals("위생 점검", text(row(list, 0), R.id.chk_title));
        // No answers yet: 0 of a possible 15, shown as 0%.
        assertEquals("0/15\n(환산점수 : 0%)", text(row(list, 0), R.id.chk_score));
        click(list, 0);
        S3_OperatingChkListDetailActivity detail = next(lists, S3_OperatingChkListDetailActivity.class);
        assertEquals("미점검", text(detail.getWindow().getDecorView(), R.id.user));

        ListView items = detail.findViewById(R.id.checklist);
        // The three question rows are real children of the list, so their spinners can be set in
        // place. setSelection(5 - i) picks 5, 4 and 3, since each spinner's item at an index
        // equals that index.
        assertEquals(3, items.getChildCount());
        for (int i = 0; i < 3; i++)
            ((Spinner) items.getChildAt(i).findViewById(R.id.check_score)).setSelection(5 - i);
        // settle lets the spinners report their selections before the answers are sent.
        settle();
        ((EditText) detail.findViewById(R.id.description)).setText("주방 청결 양호");
        detail.findViewById(R.id.check_btn).performClick();
        settle();
        assertEquals("요청이 전송되었습니다.", lastToast());

        // the list is read again from the server
        assertEquals("12/15(환산점수 : 80%)", text(detail.getWindow().getDecorView(), R.id.score_sum));
        // After sending, the screen shows 5 + 4 + 3 = 12 of 15, which is 80%. It also shows the
        // checker's name in place of the unchecked label, the memo, and 4 still selected in the
        // second row.
        assertEquals("장슈퍼", text(detail.getWindow().getDecorView(), R.id.user));
        assertEquals("주방 청결 양호", text(detail.getWindow().getDecorView(), R.id.description));
        assertEquals(4, ((Spinner) items.getChildAt(1).findViewById(R.id.check_score)).getSelectedItem());
        // The stored scores for SP003, today and check list 1 add up to the same 12.
        assertEquals("12", rows("SELECT SUM(score) AS s FROM sv_check_score WHERE sp_code = 'SP003'"
                + " AND chk_date = CURRENT_DATE AND chklist_idx = 1").get(0).get("s"));
    }

    @Test
    public void checkListsNeedAStore() {
        S2_OperatingChkListActivity lists = checkLists();
        assertEquals("매장을 먼저 선택해야 합니다", lastToast());
        assertEquals(0, ((ListView) lists.findViewById(R.id.check_list)).getAdapter().getCount());
        lists.findViewById(R.id.s3_chk_day_list).performClick();
        // With no store chosen, the day-list button starts no screen.
        assertNull(shadowOf(lists).getNextStartedActivity());
    }

    @Test
    public void theMainScreenFindsAStoreByItsInitials() {
        ReportMainActivity report = reportMain();
        report.findViewById(R.id.search_btn).performClick();
        AlertDialog search = lastDialog();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("ㄱㄴ");
        ListView found = search.findViewById(R.id.search_list);
        assertEquals(1, found.getAdapter().getCount());
        click(found, 0);
        // The chosen store carries over, so position 0 of the work list then opens check lists
        // that have rows.
        assertEquals("강남점", ((Spinner) report.findViewById(R.id.operating_spinner_sp)).getSelectedItem());
        click(report.findViewById(R.id.work_list), 0);
        S2_OperatingChkListActivity lists = next(report, S2_OperatingChkListActivity.class);
        assertEquals("위생 점검", text(row(lists.findViewById(R.id.check_list), 0), R.id.chk_title));
    }

    @Test
    public void checkedDaysOfAStoreOpenThatDaysLists() {
        S2_OperatingChkListActivity lists = checkLists();
        ((Spinner) lists.findViewById(R.id.check_spinner_sp)).setSelection(1);
        // Spinner entry 1 is the store whose checked days are listed next. settle lets the
        // selection reach the screen.
        settle();
        lists.findViewById(R.id.s3_chk_day_list).performClick();
        S3_OperatingSpChkDayListActivity days = next(lists, S3_OperatingSpChkDayListActivity.class);
        assertEquals("강남점 일자별 점검보고서", text(days.getWindow().getDecorView(), R.id.check_day_sp_name));

        ListView list = days.findViewById(R.id.check_day_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026.12.01", text(row(list, 0), R.id.chk_date__));
        // Scores out of 25 are shown as percentages: 20/25 is 80% and 9/25 is 36%.
        assertEquals("20/25\n(환산점수 : 80%)", text(row(list, 0), R.id.chk_score));
        assertEquals("9/25\n(환산점수 : 36%)", text(row(list, 1), R.id.chk_score));

        // Opening a day shows that date's check lists, each scored on its own; for example, 9/10
        // is 90% in row 1.
        click(list, 0);
        S2_OperatingChkListActivity thatDay = next(days, S2_OperatingChkListActivity.class);
        assertEquals("2026.12.01", ((TextView) thatDay.findViewById(R.id.check_date)).getText().toString());
        ListView dayLists = thatDay.findViewById(R.id.check_list);
        assertEquals("9/10\n(환산점수 : 90%)", text(row(dayLists, 1), R.id.chk_score));
        assertEquals("종합 평균점수 : 81.67", text(thatDay.getWindow().getDecorView(), R.id.total_estimate));
    }

    @Test
    public void storesAreRankedByTheirLastCheck() {
        ReportMainActivity report = reportMain();
        ExpandableListView work = report.findViewById(R.id.work_list);
        click(work, 4); // 매장별 평가정보 opens its children
        click(work, 5); // 평가순위
        S3_SpRankingStatActivity ranking = next(report, S3_SpRankingStatActivity.class);

        ListView list = ranking.findViewById(R.id.estimate_list);
        // Rows go from the highest score of each store's last check down. Each row's four texts
        // run rank, store, date, score.
        assertEquals(3, list.getAdapter().getCount());
        String[][] expected = {{"1.", "홍대점", "2026.12.03", "96%"}, {"2.", "강남점", "2026.12.01", "80%"},
                {"3.", "부산점", "2026.12.02", "28%"}};
        for (int i = 0; i < 3; i++) {
            View r = row(list, i);
            assertEquals(expected[i][0] + expected[i][1] + expected[i][2] + expected[i][3], text(r, R.id.estimate_order)
                    + text(r, R.id.estimate_sp_name) + text(r, R.id.estimate_date) + text(r, R.id.estimate_score));
        }

        click(list, 0);
        S2_OperatingChkListActivity lists = next(ranking, S2_OperatingChkListActivity.class);
        assertEquals("홍대점", text(lists.getWindow().getDecorView(), R.id.check_fixed_sp));
        // The top store's check lists open fixed to that store, and its first list scores 14/15 =
        // 93.33%.
        assertEquals("14/15\n(환산점수 : 93.33%)", text(row(lists.findViewById(R.id.check_list), 0), R.id.chk_score));
    }

    @Test
    public void aVisitWithItsPhotoIsRecordedAndShownInTheHistory() throws Exception {
        S2_OperatingChkListActivity lists = checkLists();
        ((Spinner) lists.findViewById(R.id.check_spinner_sp)).setSelection(2);
        // Spinner entry 2 is the store that the visit row stores as SP002.
        settle();
        lists.findViewById(R.id.check_visit_record).performClick();
        S3_OperatingSpVisitRecordActivity record = next(lists, S3_OperatingSpVisitRecordActivity.class);

        // the camera is the host's: it saves the picture under CameraActivity's folder and returns its path
        record.findViewById(R.id.take_picture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The file name is the current time in yyyy.MM.dd.H.m.s form, where hour, minute and
        // second have no zero padding.
        File photo = new File("/mnt/sdcard/quaraFen/picture/"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd.H.m.s")) + ".jpg");
        File made = photo.getParentFile();
        // Walks up from the photo's folder to the first folder whose parent already exists. The
        // finally block then removes folders from the photo's own up to that one.
        while (!made.getParentFile().exists())
            made = made.getParentFile();
        try {
            photo.getParentFile().mkdirs();
            // A blank 40 by 60 picture is enough for the screen to load and show an image.
            ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
            settle();

            ImageView image = record.findViewById(R.id.visit_img);
            assertNotNull(image.getDrawable());
            // The pinch spreads the fingers from 200 to 360 apart, 1.8 times, and the image's x
            // scale must grow by more than 1.2 times.
            float before = scale(image);
            pinch(image);
            assertTrue("the photo zooms", scale(image) > before * 1.2f);

            record.findViewById(R.id.visit_record).performClick();
            AlertDialog memo = lastDialog();
            ((EditText) memo.findViewById(R.id.qna_new)).setText("주방 위생 양호, 재고 정리 필요");
            memo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals("서버에 성공적으로 전송하였습니다", lastToast());
            assertTrue(record.isFinishing());

            // The visit row holds the store, the supervisor's serial and an image URL. The bytes
            // behind that URL must equal the file the camera result pointed to.
            Map<String, String> visit = rows("SELECT * FROM sv_visit").get(0);
            assertEquals("SP002", visit.get("sp_code"));
            assertEquals("U005", visit.get("user_serial"));
            try (InputStream in = new URL(visit.get("imgpath")).openStream()) {
                // Comparing the arrays as strings makes a mismatch print both contents.
                assertEquals(java.util.Arrays.toString(Files.readAllBytes(photo.toPath())),
                        java.util.Arrays.toString(in.readAllBytes()));
            }

            S1_MyInfoActivity myInfo = start(S1_MyInfoActivity.class, new Intent(app, S1_MyInfoActivity.class));
            myInfo.findViewById(R.id.s2_myinfo_sp_visit_history).performClick();
            S2_OperatingSpVisitHistoryActivity history = next(myInfo, S2_OperatingSpVisitHistoryActivity.class);
            ListView list = history.findViewById(R.id.visit_list);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("홍대점", text(row(list, 0), R.id.visit_sp_name));
            // The visit date begins with today in yyyy.MM.dd form, so only its first ten
            // characters are compared.
            assertEquals(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd")),
                    text(row(list, 0), R.id.visit_date).substring(0, 10));

            click(list, 0);
            S2_OperatingSpVisitDetailActivity detail = next(history, S2_OperatingSpVisitDetailActivity.class);
            // The detail screen loads the stored image URL into its WebView, and the expand button
            // passes the same URL to the full-size viewer.
            assertEquals(visit.get("imgpath"), shadowOf((WebView) detail.findViewById(R.id.visitHisDetail_Img)).getLastLoadedUrl());
            detail.findViewById(R.id.visitHis_memo).performClick();
            assertEquals("주방 위생 양호, 재고 정리 필요", text(lastDialog().getWindow().getDecorView(), R.id.qna_new));
            detail.findViewById(R.id.visitHisDetail_imgExpand).performClick();
            ReturnImgWebExpandActivity full = next(detail, ReturnImgWebExpandActivity.class);
            assertEquals(visit.get("imgpath"), full.getIntent().getStringExtra("imgUrl"));
        } finally {
            // Runs even when an assertion fails. It deletes the photo, then each folder from its
            // parent up to and including made; File.delete leaves a folder alone if it is not
            // empty.
            photo.delete();
            for (File dir = photo.getParentFile(); dir != null && !dir.equals(made.getParentFile()); dir = dir.getParentFile())
                dir.delete();
        }
    }

    @Test
    public void aVisitNeedsAPhoto() throws Exception {
        S2_OperatingChkListActivity lists = checkLists();
        // No store and no photo are chosen. Recording is refused with a toast, the screen stays
        // open and no visit is stored.
        lists.findViewById(R.id.check_visit_record).performClick();
        S3_OperatingSpVisitRecordActivity record = next(lists, S3_OperatingSpVisitRecordActivity.class);
        record.findViewById(R.id.visit_record).performClick();
        assertEquals("첨부 이미지가 없습니다. 사진 촬영을 먼저 하세요", lastToast());
        assertTrue(!record.isFinishing());
        assertTrue(rows("SELECT * FROM sv_visit").isEmpty());
    }

    @Test
    public void salesMenuOpensTheStatistics() {
        login(1, "sv", HeadqActivity.class);
        S1_OperatingMgmtActivity menu = start(S1_OperatingMgmtActivity.class, new Intent(app, S1_OperatingMgmtActivity.class));
        menu.findViewById(R.id.s2_operating_sales).performClick();
        S2_OperatingSalesActivity sales = next(menu, S2_OperatingSalesActivity.class);
        int[] buttons = {R.id.s3_rank_state, R.id.s3_sales_state, R.id.s3_card_sales_state, R.id.s3_profit_state, R.id.s3_orderlist};
        Class<?>[] screens = {S3_SpRankingStatActivity.class, HeadqSalesStatActivity.class, HeadqSalesStatCardActivity.class,
                HeadqProfitStatActivity.class, ProviderSupplyHistoryActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass sees the screen
        // started by that pass's button.
        for (int i = 0; i < buttons.length; i++) {
            sales.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(sales).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Each statistics screen is started with group 1; getIntExtra would give the default 0
            // if the extra were absent.
            assertEquals(1, opened.getIntExtra("group", 0));
        }
    }

    /**
     * Copies the image's matrix and reads its x scale factor.
     */
    private static float scale(ImageView image) {
        float[] v = new float[9];
        new Matrix(image.getImageMatrix()).getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Two fingers spread apart over the image. */
    private static void pinch(View v) {
        // All events share the down time t. Their offsets of 0, 10, 30 to 90, 200 and 220 ms keep
        // them in order.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // Each step gives the two fingers' x positions. They start 200 apart and end 360 apart,
        // both times centred on 200, at mid-height.
        float[][] steps = {{100, 300}, {80, 320}, {60, 340}, {40, 360}, {20, 380}};
        touch(v, t, 0, MotionEvent.ACTION_DOWN, 1, steps[0], y);
        // The pointer index shifted into the action marks the second finger, index 1, as the one
        // going down.
        touch(v, t, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, steps[0], y);
        for (int i = 1; i < steps.length; i++)
            touch(v, t, 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, steps[i], y);
        touch(v, t, 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, steps[4], y);
        touch(v, t, 220, MotionEvent.ACTION_UP, 1, steps[4], y);
    }

    /**
     * Builds one event from the first pointers entries of xs, all at height y, as fingers at full
     * pressure; it dispatches the event to the view and then recycles it.
     */
    private static void touch(View v, long down, long after, int action, int pointers, float[] xs, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after the coordinates are meta state, button state, x and y precision of
        // 1, device id, edge flags, source and flags, all 0 except the two precisions.
        MotionEvent e = MotionEvent.obtain(down, down + after, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
