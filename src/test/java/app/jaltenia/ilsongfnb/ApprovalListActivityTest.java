/*
 * Robolectric tests of the approval list, which the host opens directly after logging in as headq.
 * openList fills the shared list controller, and open and the lifecycle cycle depend on it, so
 * openList must run first. cell and open find a row by its content text rather than its position.
 * The first test approves the slip document through the second sign spinner and expects the row to
 * read complete after the list reloads, with appr_doc moving from 2/1 to 5/1. The second test
 * sends with no sign chosen and expects a refusal, with the state left at 2/1.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.form.report.ApprovalActivity;
import app.jaltenia.ilsongfnb.form.report.ApprovalListActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Approvals: the host opens the list of documents in headq's approval line after the login. */
public class ApprovalListActivityTest extends AppTest {
    private static final String SLIP_DOC = "지출결의 CS20261205-001";
    private ActivityController<ApprovalListActivity> list;

    private ListView openList() {
        login(1, "headq", HeadqActivity.class);
        list = Robolectric.buildActivity(ApprovalListActivity.class, new Intent(app, ApprovalListActivity.class)).setup();
        settle();
        return list.get().findViewById(R.id.approval_list);
    }

    /**
     * Inflates each row through the adapter with no recycled view and returns the text of view id
     * from the first row whose content equals doc. It returns null when no row matches, so the
     * caller's assertEquals then fails.
     */
    private static String cell(ListView lv, String doc, int id) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (doc.equals(((TextView) row.findViewById(R.id.approval_list_item_content)).getText().toString()))
                return ((TextView) row.findViewById(id)).getText().toString();
        }
        return null;
    }

    /**
     * Clicks the row whose content equals doc, then starts the ApprovalActivity that the list
     * launched from that click.
     */
    private ApprovalActivity open(ListView lv, String doc) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (doc.equals(((TextView) row.findViewById(R.id.approval_list_item_content)).getText().toString()))
                lv.performItemClick(row, i, i);
        }
        return next(list.get(), ApprovalActivity.class);
    }

    private String docState() throws Exception {
        // Joins the two state columns with '/', so a single string such as "2/1" checks both
        // columns at once.
        return rows("SELECT sign_state || '/' || latest_state AS s FROM appr_doc WHERE table_idx = 'CS20261205-001'").get(0).get("s");
    }

    @Test
    public void approvingADocumentCompletesItInTheList() throws Exception {
        ListView lv = openList();
        // headq's approval line holds three documents in the seed data.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("결재요청", cell(lv, SLIP_DOC, R.id.approval_list_item_state));
        assertEquals("장슈퍼", cell(lv, SLIP_DOC, R.id.approval_list_item_writer));
        assertEquals("결재중", cell(lv, "12월 운영매장 점검 보고", R.id.approval_list_item_state));

        ApprovalActivity doc = open(lv, SLIP_DOC);
        assertEquals("장슈퍼", ((TextView) doc.findViewById(R.id.approval_name1)).getText().toString());
        assertEquals("2026-12-05 10:00", ((TextView) doc.findViewById(R.id.approval_sign1_text)).getText().toString());
        assertEquals("홍길동", ((TextView) doc.findViewById(R.id.approval_name2_text)).getText().toString());
        ((Spinner) doc.findViewById(R.id.approval_sign2)).setSelection(1); // 결재
        settle();
        doc.findViewById(R.id.approval_Btn).performClick();
        settle();
        assertEquals("명령이 전송되었습니다.", lastToast());
        assertTrue(doc.isFinishing());

        // Stepping the same controller from pause to resume makes the list reload, as it would on
        // returning from the document; lv still belongs to that same activity instance.
        list.pause().stop().restart().start().resume();
        settle();
        assertEquals("결재완료", cell(lv, SLIP_DOC, R.id.approval_list_item_state));
        // sign_state goes from 2 to 5, while latest_state stays at 1.
        assertEquals("5/1", docState());
    }

    @Test
    public void sendingWithoutASignIsRefused() throws Exception {
        // No sign is chosen on the spinner before the send.
        ApprovalActivity doc = open(openList(), SLIP_DOC);
        doc.findViewById(R.id.approval_Btn).performClick();
        settle();
        assertEquals("명령이 거절되었습니다.", lastToast());
        assertEquals("2/1", docState());
    }
}
