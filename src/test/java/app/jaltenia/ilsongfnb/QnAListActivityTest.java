/*
 * Exercises the question-and-answer board from both sides. A store writes a question that appears
 * in its list and expands into the question and a comment-button row. Headquarters sees the
 * stores' questions, reads an earlier answer and adds one of its own. Rows are read by flat
 * position: the group sits at 0 and, once expanded, its children follow from 1. An empty question
 * must send nothing.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QnAListActivityTest extends BoardsTest {

    /**
     * Logs in as group 2, store1, and opens the board from the store home.
     */
    private QnAListActivity storeQnA() {
        ChainActivity home = login(2, "store1", ChainActivity.class);
        home.findViewById(R.id.chain_qna_btn).performClick();
        return next(home, QnAListActivity.class);
    }

    @Test
    public void aStoreAsksAndItsQuestionOpens() throws Exception {
        QnAListActivity qna = storeQnA();
        // store2's question is not one of store1's
        assertEquals("질의응답 사항이 없습니다", lastToast());

        qna.findViewById(R.id.qna_new).performClick();
        // The question is typed into the dialog and confirmed.
        confirm(lastDialog(), R.id.qna_new, "유니폼 추가 주문은 어떻게 하나요?");

        List<Map<String, String>> stored = rows("SELECT send_group_code, send_id, qna_text FROM boards_qna"
                + " WHERE send_id = 'store1'");
        assertEquals(1, stored.size());
        // The question is stored under the store's group code as well as its sender id.
        assertEquals("SP001", stored.get(0).get("send_group_code"));
        ExpandableListView list = qna.findViewById(R.id.qna_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("유니폼 추가 주문은 어떻게 하나요?", text(row(list, 0), R.id.qna_title));
        assertEquals("store1", text(row(list, 0), R.id.qna_writer));

        tap(list, 0);
        // the question itself, then the row with the comment button
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // Flat position 1 is the first child, the question text; position 2 is the row with the
        // comment button.
        assertEquals("유니폼 추가 주문은 어떻게 하나요?", text(row(list, 1), R.id.qna_detail_content));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.qna_detail_reply).getVisibility());
    }

    @Test
    public void headquartersSeesTheStoresQuestionsAndAnswers() throws Exception {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        home.findViewById(R.id.hq_qna_btn).performClick();
        QnAListActivity qna = next(home, QnAListActivity.class);
        // Headquarters cannot write questions, so the new-question button is hidden.
        assertEquals(View.INVISIBLE, qna.findViewById(R.id.qna_new).getVisibility());

        ExpandableListView list = qna.findViewById(R.id.qna_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("store2", text(row(list, 0), R.id.qna_writer));
        tap(list, 0);
        // question, the earlier answer, the comment button
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("네, 담당자가 방문하겠습니다", text(row(list, 2), R.id.qna_detail_content));

        // Flat position 3 is the third child: the comment-button row, after the question and the
        // earlier answer.
        row(list, 3).findViewById(R.id.qna_detail_reply_btn).performClick();
        confirm(lastDialog(), R.id.qna_new, "다음 주 화요일에 방문합니다");

        // The new answer takes position 3 and pushes the button row down, so the group now has
        // four children. The server holds one answer from headq on question 1.
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("다음 주 화요일에 방문합니다", text(row(list, 3), R.id.qna_detail_content));
        assertEquals("headq", text(row(list, 3), R.id.qna_detail_writer));
        assertEquals(1, rows("SELECT * FROM boards_qna_answer WHERE q_idx = 1 AND send_id = 'headq'"
                + " AND qna_text = '다음 주 화요일에 방문합니다'").size());
    }

    @Test
    public void anEmptyQuestionIsNotSent() throws Exception {
        QnAListActivity qna = storeQnA();
        qna.findViewById(R.id.qna_new).performClick();
        // The empty question is confirmed. Nothing is written, and no new toast replaces the empty
        // list's.
        confirm(lastDialog(), R.id.qna_new, "");

        // no write was sent: the last toast is still the empty list's
        assertEquals("질의응답 사항이 없습니다", lastToast());
        assertEquals(0, rows("SELECT * FROM boards_qna WHERE send_id = 'store1'").size());
    }
}
