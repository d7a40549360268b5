/*
 * Checks the return list as two users see it. A deliverer lands on it straight after login, while
 * headquarters reaches it from its home screen. row joins a row's four columns so each row
 * compares as one string. Neither user sees the add button.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import org.junit.Test;

/**
 * The return history as each group sees it (returns.sql: 강남점 RT0001 requested and RT0002
 * approved with 일송식품, 홍대점 RT0003 confirmed with 한강주류).
 */
public class ReturnHistoryTest extends AppTest {

    /**
     * Builds the row view fresh from the adapter with no recycled view, so it reflects the
     * adapter's data even before layout. ReturnRequestTest reuses it.
     */
    static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.returnlist_chain)).getText() + " " + ((TextView) v.findViewById(R.id.returnlist_prov)).getText()
                + " " + ((TextView) v.findViewById(R.id.returnlist_date)).getText() + " " + ((TextView) v.findViewById(R.id.returnlist_state)).getText();
    }

    @Test
    public void aDelivererLandsOnTheReturnsOfItsSupplier() {
        ReturnHistoryActivity his = login(5, "driver1", ReturnHistoryActivity.class);
        ListView list = his.findViewById(R.id.returnhis_list);
        // The deliverer sees only two of the three seeded returns, with the later one first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("강남점 일송식품 2026-12-04 09:05 반품승인", row(list, 0));
        assertEquals("강남점 일송식품 2026-12-03 10:20 반품요청", row(list, 1));
        assertNull("only a store adds returns", his.findViewById(R.id.returnhis_addbtn));
    }

    @Test
    public void headquartersSeesTheReturnsOfAllItsStores() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        home.findViewById(R.id.hq_return_btn).performClick();
        settle();
        ReturnHistoryActivity his = next(home, ReturnHistoryActivity.class);
        ListView list = his.findViewById(R.id.returnhis_list);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the third return, the other store's, listed after the two of 강남점.
        assertEquals("홍대점 한강주류 2026-11-21 15:40 반품최종확인", row(list, 2));
        assertNull(his.findViewById(R.id.returnhis_addbtn));
    }
}
