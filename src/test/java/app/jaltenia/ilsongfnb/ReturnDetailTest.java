/*
 * Checks the return detail screen for three users (a supplier, a deliverer and a store), each
 * reaching a seeded return. Each test reads the caption of the state button, answers its dialog,
 * and reads return_state and result_memo back through stored. history clicks a home button and
 * follows to the return list; open clicks a row of that list and follows to the detail screen. The
 * supplier test also follows the photo button and compares the image screen's URL, and what its
 * WebView loaded, with the stored path.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;

import java.util.Map;

import org.junit.Test;

/** A return's detail and its state changes, by the rules of each group. */
public class ReturnDetailTest extends AppTest {

    private ReturnHistoryDetailActivity open(ReturnHistoryActivity his, int row) {
        ListView list = his.findViewById(R.id.returnhis_list);
        // A null row view is passed, so only the position and id reach the list's click listener.
        list.performItemClick(null, row, row);
        return next(his, ReturnHistoryDetailActivity.class);
    }

    private ReturnHistoryActivity history(Activity home, int button) {
        home.findViewById(button).performClick();
        // settle runs before next so the click's work has finished when next collects the started
        // activity.
        settle();
        return next(home, ReturnHistoryActivity.class);
    }

    private Map<String, String> stored(String code) throws Exception {
        // Takes the first row of the result. An unknown code makes get(0) throw, which fails the
        // test.
        return server.rows("SELECT return_state, result_memo FROM returns WHERE return_code = :c", Map.of("c", code)).get(0);
    }

    @Test
    public void aSupplierApprovesARequestAndOpensItsPhoto() throws Exception {
        ProviderActivity home = login(3, "supplier1", ProviderActivity.class);
        ReturnHistoryDetailActivity d = open(history(home, R.id.prov_return_btn), 1);
        // All six fields are joined into one string, so a mismatch shows them together. Note that
        // the quantity shows as 2.0.
        assertEquals("강남점 일송식품 삼겹살 2.0 2026-12-02 2026-12-03 10:20", text(d, R.id.returnHis_chain) + " "
                + text(d, R.id.returnHis_prov) + " " + text(d, R.id.returnHis_item) + " " + text(d, R.id.returnHis_qnty) + " "
                + text(d, R.id.returnHis_prov_date) + " " + text(d, R.id.returnHis_return_date));

        d.findViewById(R.id.returnHisDetail_imgExpand).performClick();
        ReturnImgWebExpandActivity photo = next(d, ReturnImgWebExpandActivity.class);
        String url = rows("SELECT return_imgpath FROM returns WHERE return_code = 'RT0001'").get(0).get("return_imgpath");
        assertEquals(url, photo.getIntent().getStringExtra("imgUrl"));
        // The WebView of the image screen must have loaded that same stored path.
        assertEquals(url, shadowOf((android.webkit.WebView) photo.findViewById(R.id.returnImgExpand_web)).getLastLoadedUrl());

        Button state = d.findViewById(R.id.returnHisDetail_resultbtn);
        assertEquals("반품/AS 승인", state.getText().toString());
        state.performClick();
        // The dialog's positive button sends the memo typed into qna_new.
        AlertDialog dialog = lastDialog();
        ((EditText) dialog.findViewById(R.id.qna_new)).setText("회수하겠습니다");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("요청이 전송되었습니다.", lastToast());
        assertTrue(d.isFinishing());
        // Approval stores state 4 along with the typed memo.
        assertEquals("4", stored("RT0001").get("return_state"));
        assertEquals("회수하겠습니다", stored("RT0001").get("result_memo"));
    }

    @Test
    public void aDelivererFinallyRefusesAnApprovedReturn() throws Exception {
        ReturnHistoryActivity his = login(5, "driver1", ReturnHistoryActivity.class);
        ReturnHistoryDetailActivity d = open(his, 0);
        Button state = d.findViewById(R.id.returnHisDetail_resultbtn);
        assertEquals("반품/AS 처리결정", state.getText().toString());
        state.performClick();
        // The neutral button answers the dialog here. With no memo typed, result_memo reads 메모 없음.
        lastDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals("요청이 전송되었습니다.", lastToast());
        assertEquals("5", stored("RT0002").get("return_state"));
        assertEquals("메모 없음", stored("RT0002").get("result_memo"));

        // a request still waiting for the supplier has no button for the deliverer
        assertNull(open(his, 1).findViewById(R.id.returnHisDetail_resultbtn));
    }

    @Test
    public void aStoreCancelsItsRequest() throws Exception {
        ChainActivity home = login(2, "store1", ChainActivity.class);
        ReturnHistoryDetailActivity d = open(history(home, R.id.chain_return_btn), 1);
        Button state = d.findViewById(R.id.returnHisDetail_resultbtn);
        // For the store the button cancels the request. Confirming stores state 2.
        assertEquals("반품/AS 취소", state.getText().toString());
        state.performClick();
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("요청이 전송되었습니다.", lastToast());
        assertEquals("2", stored("RT0001").get("return_state"));
    }
}
