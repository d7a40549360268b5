/*
 * Covers headquarters production management, from the home button through the item list to the
 * first item's detail for today. From the detail, a dialog takes a target quantity, an actual
 * quantity and a memo, and the item's history screen shows what was stored. openDetail keeps the
 * list activity in a field because the history is opened from a list row after the detail has been
 * used. Further tests check that a non-numeric quantity is refused with nothing stored, and that
 * an item with no source rows still shows its zero target.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.form.prod.ProdMgmtDetailActivity;
import app.jaltenia.ilsongfnb.form.prod.ProdMgmtHisActivity;
import app.jaltenia.ilsongfnb.form.prod.ProdMgmtListActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Production management: today's plan and result of an item, and its history. */
public class ProdMgmtTest extends SalesTestBase {

    /**
     * Set by openDetail; read later to reach the first row's history button.
     */
    private ProdMgmtListActivity list;

    /** The detail of today of the first item (양념갈비 소스), from the home screen's button. */
    private ProdMgmtDetailActivity openDetail() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        click(home, R.id.hq_manufacture_btn);
        list = next(home, ProdMgmtListActivity.class);
        ListView items = list.findViewById(R.id.prod_mgmt_list);
        // The seeded data has two items, and the first one is the item every test opens.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("양념갈비 소스", rowText(items, 0, R.id.prod_list_item));
        tap(items, 0);
        return next(list, ProdMgmtDetailActivity.class);
    }

    /**
     * Opens the input dialog, fills its three fields and confirms. The values go in exactly as
     * typed, so checking and parsing them is left to the activity.
     */
    private void enter(ProdMgmtDetailActivity detail, String target, String real, String memo) {
        click(detail, R.id.prod_qnty_input);
        ((EditText) lastDialog().findViewById(R.id.prod_mgmt_input_target_qnty)).setText(target);
        ((EditText) lastDialog().findViewById(R.id.prod_mgmt_input_real_qnty)).setText(real);
        ((EditText) lastDialog().findViewById(R.id.prod_mgmt_input_memo)).setText(memo);
        confirm();
    }

    @Test
    public void recordsTodaysProductionAndShowsItInTheHistory() throws Exception {
        ProdMgmtDetailActivity detail = openDetail();
        assertEquals("0", text(detail, R.id.prod_target_qnty));
        ListView sources = detail.findViewById(R.id.prod_source_list);
        assertEquals("간장", rowText(sources, 0, R.id.prod_source_name));

        // With target 300 and actual 240, the difference is 60. The detail shows it with 80.0
        // percent, actual over target. The history later shows the same 60 with 20 percent,
        // difference over target.
        enter(detail, "300", "240", "설탕 부족");
        assertToast("명령이 전송되었습니다.");
        assertEquals("300", text(detail, R.id.prod_target_qnty));
        assertEquals("60.0\n(80.0%)", text(detail, R.id.prod_diff_ratio));
        assertEquals("홍길동", text(detail, R.id.prod_writer));
        assertEquals("150.0", rowText(sources, 0, R.id.prod_source_invest_qnty));
        // The date field gives today's key, which finds the stored record without hard-coding a
        // date.
        String today = text(detail, R.id.prod_date);
        List<Map<String, String>> stored = rows("SELECT * FROM sales_prod_record WHERE item_code = 'PR001' AND prod_date = '" + today + "'");
        assertEquals("240", stored.get(0).get("real_qnty"));

        // the row's history button shows today's record
        ListView items = list.findViewById(R.id.prod_mgmt_list);
        // A fresh row view from the adapter carries the history button, so the button can be
        // clicked without laying out the list.
        items.getAdapter().getView(0, null, items).findViewById(R.id.prod_his).performClick();
        ProdMgmtHisActivity history = next(list, ProdMgmtHisActivity.class);
        assertEquals("300", text(history, R.id.prod_his_target_qnty));
        assertEquals("60(20%)", text(history, R.id.prod_his_diff_ratio));
        ListView days = history.findViewById(R.id.prod_his_day_list);
        assertEquals(1, days.getAdapter().getCount());
        assertEquals(today, rowText(days, 0, R.id.prod_his_detail_date));
        assertEquals("설탕 부족", rowText(days, 0, R.id.prod_his_detail_memo));
    }

    @Test
    public void aQuantityThatIsNotANumberIsRefused() throws Exception {
        ProdMgmtDetailActivity detail = openDetail();
        // A quantity written in words is refused. The target stays 0 and no record for today is
        // stored.
        enter(detail, "삼백", "240", "");
        assertToast("명령이 거절되었습니다.");
        assertEquals("0", text(detail, R.id.prod_target_qnty));
        assertTrue(rows("SELECT * FROM sales_prod_record WHERE prod_date = '" + text(detail, R.id.prod_date) + "'").isEmpty());
    }

    @Test
    public void anItemWithoutSourceItemsShowsItsQuantities() throws Exception {
        // Removing the item's source rows on the server before opening the detail leaves its
        // source list empty.
        server.exec("DELETE FROM sales_prod_src WHERE item_code = 'PR001'", java.util.Collections.<String, String>emptyMap());
        ProdMgmtDetailActivity detail = openDetail();
        assertEquals("0", text(detail, R.id.prod_target_qnty));
        assertEquals(0, detail.<ListView>findViewById(R.id.prod_source_list).getAdapter().getCount());
    }
}
