/*
 * Drives the cost approval screens end to end under Robolectric. A test logs in as sv and reaches
 * the slip history through the supervisor report screen. It then opens a new or listed slip in the
 * detail screen, edits rows through the add dialog, and saves or sends the slip. Finally it checks
 * the list, the toasts and the server's tables through rows. openMyInfo and back are static and
 * package-visible so other tests can reach the same section and return to a screen. slip,
 * openSlip, newSlip, cell and save wrap the repeated list and dialog steps.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.form.account.CostApprovalDetailActivity;
import app.jaltenia.ilsongfnb.form.account.CostApprovalHistoryActivity;
import app.jaltenia.ilsongfnb.form.account.CostApprovalListData;
import app.jaltenia.ilsongfnb.svreport.ReportMainActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Cost approvals: sv's expense slips, from the supervisor screen's "내관리 정보" section. */
public class CostApprovalHistoryActivityTest extends AppTest {

    /** Logs in as sv and opens a group of the supervisor screen's "내관리 정보" (2 나의 일정, 3 지출결의). */
    static <T extends Activity> ActivityController<T> openMyInfo(AppTest t, Class<T> screen, int groupPosition) {
        HeadqActivity home = t.login(1, "sv", HeadqActivity.class);
        // The options menu has items only once onCreateOptionsMenu has filled a RoboMenu, so this
        // must run before clickMenuItem can find superviser_main.
        home.onCreateOptionsMenu(new RoboMenu(home));
        shadowOf(home).clickMenuItem(R.id.superviser_main);
        ReportMainActivity report = t.next(home, ReportMainActivity.class);
        // work_linear3 switches the report screen to the section whose groups the expandable list
        // shows, and settle lets that list fill before a group view is taken from it.
        report.findViewById(R.id.work_linear3).performClick();
        t.settle();
        ExpandableListView groups = report.findViewById(R.id.work_list);
        // getChildAt counts only the rows currently laid out, so the group must be among them; the
        // position and id passed are both the group index.
        groups.performItemClick(groups.getChildAt(groupPosition), groupPosition, groupPosition);
        // Robolectric only records a started intent, so the intent the report started is read back
        // from its shadow and used to build the target screen through its full setup lifecycle.
        ActivityController<T> c = Robolectric.buildActivity(screen, shadowOf(report).getNextStartedActivity()).setup();
        t.settle();
        return c;
    }

    /** Back to a screen from the one it opened, as the system does. */
    static void back(AppTest t, ActivityController<?> c) {
        // Runs the lifecycle steps a screen goes through when the one above it closes, so any
        // reload it does in those callbacks happens before its adapter is read again.
        c.pause().stop().restart().start().resume();
        t.settle();
    }

    /**
     * Linear search of the adapter for the row whose slip number equals slipNo; it returns null
     * when none matches, so a caller that calls getState on the result then throws a
     * NullPointerException.
     */
    private static CostApprovalListData slip(ListView lv, String slipNo) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((CostApprovalListData) lv.getAdapter().getItem(i)).getSlipNo().equals(slipNo))
                return (CostApprovalListData) lv.getAdapter().getItem(i);
        return null;
    }

    /**
     * Clicks the adapter row that is the very object slip returns, so the identity check matches
     * only that row, then returns the detail screen that next picks up from what the history
     * started.
     */
    private CostApprovalDetailActivity openSlip(ActivityController<CostApprovalHistoryActivity> history, String slipNo) {
        ListView lv = history.get().findViewById(R.id.cost_req_historylist);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i) == slip(lv, slipNo))
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        return next(history.get(), CostApprovalDetailActivity.class);
    }

    /**
     * cost_new_req_btn opens an empty detail screen; unlike openSlip, nothing is chosen from the
     * list.
     */
    private CostApprovalDetailActivity newSlip(ActivityController<CostApprovalHistoryActivity> history) {
        history.get().findViewById(R.id.cost_new_req_btn).performClick();
        return next(history.get(), CostApprovalDetailActivity.class);
    }

    /**
     * Reads one text field from a row view newly built for position i rather than from the laid
     * out list, so it works whether or not the list has been drawn.
     */
    private static String cell(ListView lv, int i, int id) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * Saving takes two steps: the request button raises a confirm dialog and only its positive
     * button goes on, and settle lets the resulting work and toast land before anything is
     * asserted.
     */
    private void save(CostApprovalDetailActivity detail) {
        detail.findViewById(R.id.cost_approval_req_btn).performClick();
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void aWrittenSlipIsStoredListedAndSentForApproval() throws Exception {
        // Group 3 is the expense slip section; the fixture lists three slips, one of them already
        // in approval.
        ActivityController<CostApprovalHistoryActivity> history = openMyInfo(this, CostApprovalHistoryActivity.class, 3);
        ListView lv = history.get().findViewById(R.id.cost_req_historylist);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("결재중", slip(lv, "CS20261205-001").getState());

        CostApprovalDetailActivity detail = newSlip(history);
        detail.findViewById(R.id.cost_add).performClick();
        // The add dialog is taken before settle so its fields can be filled; selection 1 of
        // cost_type is stored as 교통비, as the query below checks.
        AlertDialog add = lastDialog();
        settle();
        ((Spinner) add.findViewById(R.id.cost_type)).setSelection(1);
        ((TextView) add.findViewById(R.id.amount)).setText("18000");
        ((TextView) add.findViewById(R.id.description)).setText("홍대점 방문 택시");
        ((TextView) add.findViewById(R.id.vender)).setText("카카오T");
        settle();
        // The positive button adds the row only after settle has let the typed values reach the
        // dialog.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ListView items = detail.findViewById(R.id.cost_approval_list);
        // With one item row at position 0, the total row sits at position 1, and 18000 is shown
        // with a thousands comma.
        assertEquals("18,000", cell(items, 1, R.id.cost_amount)); // the total row
        save(detail);
        // The first save only stores the slip: the history below lists it as 작성중, so it is not yet
        // in approval.
        assertEquals("요청이 전송되었습니다.", lastToast());

        // The new slip's number is not known in advance, so it is found by joining its item to the
        // slip on the description typed above; exactly one such row must exist, and its pay_type
        // comes out as 법인카드 though the dialog never set it.
        List<Map<String, String>> stored = rows("SELECT c.slip_no, i.cost_type, i.amount, i.pay_type FROM cost_slip c"
                + " JOIN cost_item i ON i.slip_no = c.slip_no WHERE i.description = '홍대점 방문 택시'");
        assertEquals(1, stored.size());
        assertEquals("교통비", stored.get(0).get("cost_type"));
        assertEquals("법인카드", stored.get(0).get("pay_type"));
        String slipNo = stored.get(0).get("slip_no");
        // Returning to the history reloads it: the count goes from 3 to 4 and the new slip is
        // listed as a draft.
        back(this, history);
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("작성중", slip(lv, slipNo).getState());

        // the draft, opened again, shows its row and goes into approval
        detail = openSlip(history, slipNo);
        items = detail.findViewById(R.id.cost_approval_list);
        assertEquals("홍대점 방문 택시", cell(items, 0, R.id.cost_desc));
        // account_cost_approval_btn sends the draft at once, with no confirm dialog, unlike save.
        detail.findViewById(R.id.account_cost_approval_btn).performClick();
        settle();
        assertEquals("요청이 전송되었습니다.", lastToast());
        back(this, history);
        assertEquals("결재중", slip(lv, slipNo).getState());
        // The approver now due is the step whose number equals the document's sign_state; for this
        // slip that step belongs to U001.
        assertEquals("U001", rows("SELECT s.userid FROM appr_doc d JOIN appr_step s ON s.doc_idx = d.idx AND s.step = d.sign_state"
                + " WHERE d.table_idx = '" + slipNo + "'").get(0).get("userid"));
    }

    @Test
    public void aDraftWithNoRowsLeftIsNotSent() throws Exception {
        ActivityController<CostApprovalHistoryActivity> history = openMyInfo(this, CostApprovalHistoryActivity.class, 3);
        // CS20261210-001 is a draft with one item row, as the count of 1 checked at the end shows.
        CostApprovalDetailActivity detail = openSlip(history, "CS20261210-001");
        ListView items = detail.findViewById(R.id.cost_approval_list);
        // Clicking item row 0 opens its edit dialog, whose neutral button removes the row.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        lastDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 삭 제
        settle();
        save(detail);
        // Saving with no rows left is refused with a toast and nothing is written: the server
        // still holds the draft's one item, so the deletion lived only on screen.
        assertEquals("먼저 지출결의 사항을 입력하세요.", lastToast());
        assertEquals("1", rows("SELECT COUNT(*) AS n FROM cost_item WHERE slip_no = 'CS20261210-001'").get(0).get("n"));
    }

    @Test
    public void aNewSlipWithNoRowsIsNotSent() throws Exception {
        ActivityController<CostApprovalHistoryActivity> history = openMyInfo(this, CostApprovalHistoryActivity.class, 3);
        CostApprovalDetailActivity detail = newSlip(history);
        // A new slip saved with no rows is refused before anything is stored, so cost_slip still
        // counts only the three fixture slips.
        save(detail);
        assertEquals("먼저 지출결의 사항을 입력하세요.", lastToast());
        assertEquals("3", rows("SELECT COUNT(*) AS n FROM cost_slip").get(0).get("n"));
    }

    @Test
    public void aRowWithNoAmountCountsAsZero() throws Exception {
        ActivityController<CostApprovalHistoryActivity> history = openMyInfo(this, CostApprovalHistoryActivity.class, 3);
        CostApprovalDetailActivity detail = newSlip(history);
        detail.findViewById(R.id.cost_add).performClick();
        AlertDialog add = lastDialog();
        settle();
        ((TextView) add.findViewById(R.id.amount)).setText("");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ListView items = detail.findViewById(R.id.cost_approval_list);
        // One item row plus the total row.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("0", cell(items, 1, R.id.cost_amount)); // the total row
    }

    @Test
    public void deletingARowUpdatesTheTotal() throws Exception {
        ActivityController<CostApprovalHistoryActivity> history = openMyInfo(this, CostApprovalHistoryActivity.class, 3);
        CostApprovalDetailActivity detail = openSlip(history, "CS20261210-001");
        detail.findViewById(R.id.cost_add).performClick();
        AlertDialog add = lastDialog();
        settle();
        ((TextView) add.findViewById(R.id.amount)).setText("500");
        // The draft already holds one item; this adds a 500 row, then deletes row 0, and a total
        // of 500 shows the added row is what remains.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ListView items = detail.findViewById(R.id.cost_approval_list);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        lastDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 삭 제
        settle();
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("500", cell(items, 1, R.id.cost_amount)); // the total row
    }
}
