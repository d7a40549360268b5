/*
 * Robolectric tests of price change requests. A supplier (group 3) enters new prices on its change
 * price screen and sends them; headquarters (group 1) sees the requests in a list, opens one and
 * approves it. prices() and approvals() walk the buttons from each home screen. The results are
 * checked in the price_confirm and pd tables through rows().
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.HeadqPermitPriceActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;
import app.jaltenia.ilsongfnb.unique.ProviderChangePriceActivity;


import java.util.Collections;

import org.junit.Test;

/** A supplier's price change requests and their approval by headquarters. */
public class SupplierPriceTest extends SupplierTest {

    /**
     * Logs in as the given supplier id; the tests use supplier1 and liquor1.
     */
    private ProviderChangePriceActivity prices(String supplier) {
        ProviderActivity home = login(3, supplier, ProviderActivity.class);
        home.findViewById(R.id.prov_pricebtn).performClick();
        return next(home, ProviderChangePriceActivity.class);
    }

    /**
     * Takes an already open headquarters home, so one test can open the approval list twice from
     * the same home.
     */
    private HeadqPermitPriceListActivity approvals(HeadqActivity home) {
        home.findViewById(R.id.hq_price_permitbtn).performClick();
        return next(home, HeadqPermitPriceListActivity.class);
    }

    @Test
    public void aPriceRequestShowsInHeadquartersApprovals() throws Exception {
        ProviderChangePriceActivity prices = prices("liquor1");
        ListView lv = prices.findViewById(R.id.itemlist_change_price);
        assertEquals("참이슬", text(lv, 0, R.id.change_item_name));
        // Before any entry, row 0's permit column shows 승인; entering a new price turns it to 요청.
        assertEquals("승인", text(lv, 0, R.id.change_permit));

        lv.performItemClick(null, 0, 0);
        ((TextView) lastDialog().findViewById(R.id.newPrice)).setText("27000");
        press();
        assertEquals("요청", text(lv, 0, R.id.change_permit));
        prices.findViewById(R.id.permitBtn).performClick();
        press();
        assertEquals("주문이 전송되었습니다.", lastToast());
        // The sent price is stored as plain digits with state '0' for PD005, the code that 참이슬
        // maps to here.
        assertEquals("27000", rows("SELECT new_price FROM price_confirm WHERE pd_code = 'PD005' AND state = '0'")
                .get(0).get("new_price"));

        ListView requests = approvals(loginAlso(1, "headq", HeadqActivity.class)).findViewById(R.id.hq_pricePermitList);
        // Two requests are listed: the one just sent and the single request that
        // approvingARequestChangesThePriceAndEmptiesTheList finds alone.
        assertEquals(2, requests.getAdapter().getCount());
        assertEquals("한강주류", text(requests, 0, R.id.prov_orderChain));
    }

    @Test
    public void aRequestWithNoNewPriceIsRefused() throws Exception {
        ProviderChangePriceActivity prices = prices("supplier1");
        prices.findViewById(R.id.permitBtn).performClick();
        press();
        assertEquals("먼저 가격변경요청 내역을 입력하세요.", lastToast());
        // Sending with no new price entered leaves price_confirm at the one row it already held.
        assertEquals(1, rows("SELECT * FROM price_confirm").size());
    }

    @Test
    public void approvingARequestChangesThePriceAndEmptiesTheList() throws Exception {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        HeadqPermitPriceListActivity list = approvals(home);
        ListView lv = list.findViewById(R.id.hq_pricePermitList);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("2026-12-12", text(lv, 0, R.id.prov_orderDay));
        assertEquals("일송식품", text(lv, 0, R.id.prov_orderChain));

        lv.performItemClick(null, 0, 0);
        HeadqPermitPriceActivity request = next(list, HeadqPermitPriceActivity.class);
        ListView items = request.findViewById(R.id.itemlist_change_price);
        assertEquals("양파", text(items, 0, R.id.change_item_name));
        // The list shows the new price with a thousands separator and (0) on a second line. After
        // approval, pd stores the same price as 13000 with no separator.
        assertEquals("13,000\n(0)", text(items, 0, R.id.change_new_price));
        request.findViewById(R.id.permitBtn).performClick();
        press();
        assertEquals("승인이 전송되었습니다.", lastToast());
        // Approving closes the request screen.
        assertTrue(request.isFinishing());
        assertEquals("13000", rows("SELECT price FROM pd WHERE pd_code = 'PD003'").get(0).get("price"));

        assertEquals(0, approvals(home).<ListView>findViewById(R.id.hq_pricePermitList).getAdapter().getCount());
        // Reopening the list shows no rows, and the empty list is announced by a toast.
        assertEquals("현재 가격승인요청이 없습니다", lastToast());
    }

    @Test
    public void aRequestedItemWithoutAUnitIsListed() throws Exception {
        // Empties PD003's unit on the server, so the request is opened with an item that has no
        // unit.
        server.exec("UPDATE pd SET pd_unit = '' WHERE pd_code = 'PD003'", Collections.<String, String>emptyMap());
        HeadqPermitPriceListActivity list = approvals(login(1, "headq", HeadqActivity.class));
        ((ListView) list.findViewById(R.id.hq_pricePermitList)).performItemClick(null, 0, 0);
        ListView items = next(list, HeadqPermitPriceActivity.class).findViewById(R.id.itemlist_change_price);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("양파", text(items, 0, R.id.change_item_name));
    }
}
