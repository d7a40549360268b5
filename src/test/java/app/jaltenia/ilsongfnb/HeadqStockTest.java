/*
 * Checks the headquarters stock screen. enter opens the dialog of one cell on the first row, types
 * values into its fields by id and confirms. The tests then check the quantity left, the limits,
 * the log screen and a refused entry against what the server holds.
 */
package app.jaltenia.ilsongfnb;

import static app.jaltenia.ilsongfnb.HeadqOrdersTest.row;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.unique.HeadqActivity;


import org.junit.Test;

public class HeadqStockTest extends AppTest {

    private HeadqStockActivity openStock() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        home.findViewById(R.id.hq_stock_btn).performClick();
        return next(home, HeadqStockActivity.class);
    }

    /** Opens the dialog of a cell of the first row, types into its fields and confirms. */
    private void enter(HeadqStockActivity stock, int cell, int[] fields, String... values) {
        // fields and values are paired by index, so values needs at least as many entries as
        // fields.
        ListView list = stock.findViewById(R.id.hq_stockList);
        row(list, 0).findViewById(cell).performClick();
        AlertDialog dialog = lastDialog();
        for (int i = 0; i < fields.length; i++)
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void aStockEntryChangesTheQuantityAndAddsALogRow() {
        HeadqStockActivity stock = openStock();
        ListView list = stock.findViewById(R.id.hq_stockList);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("삼겹살", text(row(list, 0), R.id.headq_stock_item));
        assertEquals("30", text(row(list, 0), R.id.headq_stock_left));

        // 15 in and 5 out take the quantity left from 30 to 40 (30 + 15 - 5), and the in column
        // shows 15.
        enter(stock, R.id.headq_stock_in, new int[] {R.id.stock_input, R.id.stock_output, R.id.stock_memo},
                "15", "5", "입고 확인");
        assertEquals("변경되었습니다.", lastToast());
        assertEquals("40", text(row(list, 0), R.id.headq_stock_left));
        assertEquals("15", text(row(list, 0), R.id.headq_stock_in));

        // headq_stock_min opens the limits dialog, and the new min 20 and max 80 show in the row
        // at once.
        enter(stock, R.id.headq_stock_min, new int[] {R.id.stock_min, R.id.stock_max}, "20", "80");
        assertEquals("20", text(row(list, 0), R.id.headq_stock_min));
        assertEquals("80", text(row(list, 0), R.id.headq_stock_max));

        row(list, 0).findViewById(R.id.headq_stock_item).performClick();
        HeadqStockLogActivity log = next(stock, HeadqStockLogActivity.class);
        ListView rows = log.findViewById(R.id.hq_stockLog);
        assertEquals(1, rows.getAdapter().getCount()); // this month's entries only
        // The log row holds the quantity left after the entry, 40, and tapping it shows the memo
        // prefixed with the writer's name and a colon.
        assertEquals("40", text(row(rows, 0), R.id.headq_stock_log_left));
        rows.performItemClick(row(rows, 0), 0, 0);
        assertEquals("홍길동:입고 확인", text(lastDialog().findViewById(R.id.stock_log_memo), R.id.stock_log_memo));
    }

    @Test
    public void anEntryWithoutQuantitiesIsRefused() throws Exception {
        HeadqStockActivity stock = openStock();
        enter(stock, R.id.headq_stock_out, new int[] {R.id.stock_input, R.id.stock_output}, "", "");
        assertEquals("입고 혹은 출고 수량을 입력해야 합니다.", lastToast());
        // With both quantities empty nothing is logged, and the log table keeps its three fixture
        // rows.
        assertEquals(3, rows("SELECT * FROM headq_stock_log").size());
    }

    @Test
    public void anItemWithoutANameIsListedWithTheOthers() throws Exception {
        // PD003's name is set to NULL on the server before the screen loads; the item must still
        // be listed at position 2 with an empty name, and the row after it is unchanged.
        server.exec("UPDATE pd SET pd_name = NULL WHERE pd_code = 'PD003'", java.util.Collections.<String, String>emptyMap());
        ListView list = openStock().findViewById(R.id.hq_stockList);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("", text(row(list, 2), R.id.headq_stock_item));
        assertEquals("대파", text(row(list, 3), R.id.headq_stock_item));
    }
}
