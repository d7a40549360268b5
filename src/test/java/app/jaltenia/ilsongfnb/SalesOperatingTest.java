/*
 * Checks the operating-store list reached from the headquarters home screen. One test moves a
 * store to another stage through its info screen; the other opens a store's stage screen and reads
 * the stage dates. openList logs in once per test, keeping home, and clicks the list button again
 * for each fresh list.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Spinner;

import app.jaltenia.ilsongfnb.form.sales.SalesOperatingListActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOperatingSpInfoActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOperatingSpProcessActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import org.junit.Test;

/** Operating stores: their support stages, set on the basic info and shown on the stage screen. */
public class SalesOperatingTest extends SalesTestBase {

    private HeadqActivity home;

    private SalesOperatingListActivity openList() {
        if (home == null)
            home = login(1, "headq", HeadqActivity.class);
        click(home, R.id.headq_sales_operating_sp);
        return next(home, SalesOperatingListActivity.class);
    }

    private static ListView list(SalesOperatingListActivity a) {
        return a.findViewById(R.id.sales_store_list);
    }

    @Test
    public void movesAStoreToAnotherStage() throws Exception {
        SalesOperatingListActivity list = openList();
        // Three operating stores are seeded; row 1 is 홍대점, store SP002.
        assertEquals(3, list(list).getAdapter().getCount());
        assertEquals("위생점검", rowText(list(list), 0, R.id.form_sales_stage));
        assertEquals("홍대점", rowText(list(list), 1, R.id.form_sales_store_name));
        assertEquals("운영점검", rowText(list(list), 1, R.id.form_sales_stage));

        press(list(list), 1);
        // The long press opens the store's info screen, which holds the stage titles and the
        // current-stage spinner.
        SalesOperatingSpInfoActivity info = next(list, SalesOperatingSpInfoActivity.class);
        assertEquals("홍대점", text(info, R.id.sales_sp_name));
        assertEquals("점주확인", text(info, R.id.sales_stage6_title));
        ((Spinner) info.findViewById(R.id.sales_cur_stage)).setSelection(2);
        click(info, R.id.sale_modify_sp_Btn);
        confirm();
        assertToast("명령이 전송되었습니다.");
        // Spinner position 2 is stored as cur_stage 3 for store SP002.
        assertEquals("3", rows("SELECT cur_stage FROM sales_operating_sp WHERE sp_code = 'SP002'").get(0).get("cur_stage"));

        // Reopening the list reloads it from the server, so row 1 now shows the new stage's name.
        assertEquals("매출분석", rowText(list(openList()), 1, R.id.form_sales_stage));
    }

    @Test
    public void aStoresStagesShowTheirStartDates() {
        SalesOperatingListActivity list = openList();
        tap(list(list), 0);
        SalesOperatingSpProcessActivity process = next(list, SalesOperatingSpProcessActivity.class);
        assertEquals("강남점", text(process, R.id.sales_open_sp_title));
        assertEquals("2026.10.05", text(process, R.id.sales_stage1_date));
        assertEquals("2026.11.10", text(process, R.id.sales_stage2_date));
        // Stage 3 has no date and shows a single space.
        assertEquals(" ", text(process, R.id.sales_stage3_date));
    }
}
