/*
 * Checks the headquarters screen for changing a receivable limit. A new limit entered through the
 * first row's dialog shows at once in that list and again in the separate limit listing. An empty
 * entry is refused and leaves the stored amount unchanged. Both tests log in as group 1 and open
 * the change screen from the home button, then drive the dialog through changeFirstLimit.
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

public class HeadqTradeLimitTest extends AppTest {

    /**
     * Taps the first row's limit, types the given text into the dialog that opens and confirms it.
     * settle() then runs the pending work, so the toast and the refreshed row can be asserted
     * right after the call. Returns the dialog in case a caller needs it.
     */
    private AlertDialog changeFirstLimit(HeadqOrderLimitChangeActivity change, String limit) {
        ListView list = change.findViewById(R.id.hq_orderLimitList);
        row(list, 0).findViewById(R.id.orderlimitchange_debtlimit).performClick();
        AlertDialog dialog = lastDialog();
        ((EditText) dialog.findViewById(R.id.orderlimit_after)).setText(limit);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return dialog;
    }

    @Test
    public void aChangedLimitIsWhatTheListShowsNext() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        home.findViewById(R.id.hq_orderlimit_changebtn).performClick();
        HeadqOrderLimitChangeActivity change = next(home, HeadqOrderLimitChangeActivity.class);
        ListView list = change.findViewById(R.id.hq_orderLimitList);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("일송식품", text(row(list, 0), R.id.orderlimitchange_prov));
        assertEquals("강남점", text(row(list, 0), R.id.orderlimitchange_chain));
        assertEquals("1,000,000", text(row(list, 0), R.id.orderlimitchange_debtlimit));

        // The amount is typed without separators, and the row shows it grouped: 1500000 becomes
        // 1,500,000.
        changeFirstLimit(change, "1500000");
        assertEquals("미수금한도가 변경되었습니다.", lastToast());
        assertEquals("1,500,000", text(row(list, 0), R.id.orderlimitchange_debtlimit));

        // The listing screen is opened from the same home activity, so the changed value must come
        // back from storage rather than from the change screen's row.
        home.findViewById(R.id.hq_orderlimitbtn).performClick();
        HeadqOrderLimitListActivity limits = next(home, HeadqOrderLimitListActivity.class);
        ListView shown = limits.findViewById(R.id.hq_orderLimitList);
        assertEquals("1,500,000", text(row(shown, 0), R.id.orderlimit_debtlimit));
        assertEquals("250,000", text(row(shown, 0), R.id.orderlimit_debt));
        // The third row's state is a fixed part of the seeded data, checked alongside the changed
        // limit.
        assertEquals("거래정지", text(row(shown, 2), R.id.orderlimit_state)); // 부산점 - 일송식품
    }

    @Test
    public void anEmptyLimitIsRefused() throws Exception {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        home.findViewById(R.id.hq_orderlimit_changebtn).performClick();
        HeadqOrderLimitChangeActivity change = next(home, HeadqOrderLimitChangeActivity.class);
        changeFirstLimit(change, "");
        assertEquals("미수금한도 금액을 입력해야 합니다.", lastToast());
        // The column keeps the amount ungrouped, so an unchanged limit reads 1000000, not the
        // 1,000,000 the list shows.
        assertEquals("1000000", rows("SELECT limit_amt FROM trade WHERE sp_code = 'SP001' AND tp_code = 'TP001'").get(0).get("limit_amt"));
    }
}
