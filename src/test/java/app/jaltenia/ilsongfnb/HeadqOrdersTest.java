/*
 * Checks order supply history and order approval for headquarters and a supplier.
 * ordersOfTheLastDays writes orders straight into the server's table at days relative to today.
 * history then opens the supply history for a group and maps each order number to its shown day
 * string, so the tests can check the thirty day window and the state filter. Two parsers are fed a
 * hand-made EUC-KR reply to check an empty check date. The approval test follows an order from the
 * pending list through its detail to the server's state column.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;
import app.jaltenia.ilsongfnb.unique.HeadqPermitOrderActivity;
import app.jaltenia.ilsongfnb.unique.ProviderSupplyDetailActivity;
import app.jaltenia.ilsongfnb.unique.ProviderSupplyHistoryActivity;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.junit.Test;

public class HeadqOrdersTest extends AppTest {

    /**
     * Builds a fresh view for a position through the adapter rather than reading laid out
     * children, so rows past the visible area can be read too.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void supplyHistoryListsTheOrdersAndOpensOneWithItsSupplyTotals() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        home.findViewById(R.id.hq_orderbtn).performClick();
        ProviderSupplyHistoryActivity history = next(home, ProviderSupplyHistoryActivity.class);
        ListView list = history.findViewById(R.id.order_historylist);
        assertEquals(4, list.getAdapter().getCount());
        // Row 0 is the newest order.
        View newest = row(list, 0);
        assertEquals("홍대점", text(newest, R.id.prov_orderChain));
        assertEquals("배송중", text(newest, R.id.prov_orderState));
        View delivered = row(list, 3);
        // The delivered row's order day and accept day are both 16 days before today, shown on two
        // lines.
        String day = LocalDate.now().minusDays(16).toString();
        assertEquals(day + "\n" + day, text(delivered, R.id.prov_orderDay)); // ordered, accepted
        assertEquals("납품완료", text(delivered, R.id.prov_orderState));

        list.performItemClick(delivered, 3, 3);
        ProviderSupplyDetailActivity detail = next(history, ProviderSupplyDetailActivity.class);
        assertEquals("발 주 자 : 강남점\n공 급 자 : 일송식품", text(detail, R.id.supplyContent1));
        ListView items = detail.findViewById(R.id.itemlist_p);
        assertEquals(5, items.getAdapter().getCount()); // two items, total, tax, grand total
        assertEquals("삼겹살", text(row(items, 0), R.id.prov_item_name));
        // The first item's cell shows its supply total and, on a second line, a bracketed figure
        // that is 0 here.
        assertEquals("75,000\n(0)", text(row(items, 0), R.id.prov_supplyTotalPrice));
        assertEquals("99,000", text(row(items, 4), R.id.prov_supplyTotalPrice));
    }

    /** Each listed order's number with its order and check day, as the history shows them. */
    private Map<String, String> history(int group) {
        // The group extra picks whose history is shown; the screen is started directly rather than
        // through a home button.
        Intent intent = new Intent(app, ProviderSupplyHistoryActivity.class).putExtra("group", group);
        ListView list = start(ProviderSupplyHistoryActivity.class, intent).findViewById(R.id.order_historylist);
        Map<String, String> days = new HashMap<String, String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OrderListData o = (OrderListData) list.getAdapter().getItem(i);
            // getOrderDay holds the order day and the check day joined by a slash, with - when not
            // yet checked, as the tests compare it.
            days.put(o.getOrderNo(), o.getOrderDay());
        }
        return days;
    }

    /**
     * 29 days back, inside the thirty day window the tests check; it is computed once, when the
     * class loads.
     */
    private static final String RECENT = LocalDate.now().minusDays(29).toString();

    /** Orders of 31 and 29 days ago, delivered, and one of today not yet accepted. */
    private void ordersOfTheLastDays() throws Exception {
        // Each entry is order number, days ago and state; state 6 rows get a check day equal to
        // the order day, and the others get NULL in the last column.
        String[][] orders = {{"OLD", "31", "6"}, {"RECENT", "29", "6"}, {"NEW", "0", "0"}}; // days ago, state
        for (String[] o : orders) {
            String day = LocalDate.now().minusDays(Integer.parseInt(o[1])).toString();
            // All three orders use the same codes for the other parties, so both the headquarters
            // and the supplier history can see them; only the day and state vary.
            server.exec("INSERT INTO orders VALUES ('" + o[0] + "', 'CP001', 'SP001', 'TP001', '" + day + "', '"
                    + day + "', '" + o[2] + "', '', " + ("6".equals(o[2]) ? "'" + day + "'" : "NULL") + ")",
                    Collections.<String, String>emptyMap());
        }
    }

    @Test
    public void headqSupplyHistoryHoldsTheLastThirtyDaysWithTheDayAnOrderWasAccepted() throws Exception {
        ordersOfTheLastDays();
        login(1, "headq", HeadqActivity.class);
        // The order from 31 days ago falls outside the window and is dropped, the one from 29 days
        // ago keeps both days, and today's order shows - for its missing check day.
        Map<String, String> days = history(1);
        assertFalse(days.containsKey("OLD"));
        assertEquals(RECENT + "/" + RECENT, days.get("RECENT"));
        assertEquals(LocalDate.now() + "/-", days.get("NEW")); // not yet accepted
    }

    @Test
    public void anOrderWithAnEmptyCheckDateKeepsTheOtherOrdersDates() throws Exception {
        // Order A's check date is an empty element and B's is set; each parser must keep one entry
        // per row so that B's date stays in second place.
        String reply = "<?xml version=\"1.0\" encoding=\"euc-kr\"?><root>"
                + "<row><order_code>A</order_code><delivery_check_datetime></delivery_check_datetime></row>"
                + "<row><order_code>B</order_code><delivery_check_datetime>2026-12-10</delivery_check_datetime></row></root>";
        login(1, "headq", HeadqActivity.class);
        HeadqPermitOrderListActivity permits = start(HeadqPermitOrderListActivity.class,
                new Intent(app, HeadqPermitOrderListActivity.class).putExtra("group", 1));
        // The parser is called directly with the entity instead of through the network, and one
        // list from the bundle it returns is compared.
        assertEquals(Arrays.asList("", "2026-12-10"), permits.OrderPermitListXmlParsing(new StringEntity(reply, "EUC-KR"))
                .getStringArrayList("orderChkDate"));
        ProviderSupplyHistoryActivity history = start(ProviderSupplyHistoryActivity.class,
                new Intent(app, ProviderSupplyHistoryActivity.class).putExtra("group", 1));
        assertEquals(Arrays.asList("", "2026-12-10"), history.SupplyHisXmlParsing(new StringEntity(reply, "EUC-KR"))
                .getStringArrayList("supplyDate"));
    }

    @Test
    public void supplierSupplyHistoryHoldsTheLastThirtyDays() throws Exception {
        ordersOfTheLastDays();
        login(3, "supplier1", ProviderActivity.class);
        Map<String, String> days = history(3);
        // The supplier sees neither the old order nor today's unaccepted one in state 0, only the
        // delivered order inside the window.
        assertFalse(days.containsKey("OLD") || days.containsKey("NEW"));
        assertEquals(RECENT + "/" + RECENT, days.get("RECENT"));
    }

    @Test
    public void approvingAnOrderTakesItOffTheApprovalList() throws Exception {
        login(1, "headq", HeadqActivity.class);
        Intent intent = new Intent(app, HeadqPermitOrderListActivity.class).putExtra("group", 1);
        HeadqPermitOrderListActivity list = start(HeadqPermitOrderListActivity.class, intent);
        ListView orders = list.findViewById(R.id.hq_orderPermitList);
        // Two orders wait for approval, and row 0 is the one from 홍대점 in state 발주요청.
        assertEquals(2, orders.getAdapter().getCount());
        View first = row(orders, 0);
        assertEquals("홍대점", text(first, R.id.prov_orderChain));
        assertEquals("발주요청", text(first, R.id.prov_orderState));

        orders.performItemClick(first, 0, 0);
        HeadqPermitOrderActivity order = next(list, HeadqPermitOrderActivity.class);
        ListView items = order.findViewById(R.id.itemlist_p);
        assertEquals(4, items.getAdapter().getCount());
        assertEquals("참이슬", text(row(items, 0), R.id.item_name));
        assertEquals("55,000", text(row(items, 3), R.id.total_price)); // 50,000 and tax 5,000

        LinearLayout buttons = order.findViewById(R.id.linearLayout_Btn);
        // The approve button is the last child of the button row; it raises a confirm dialog whose
        // positive button sends the approval.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("승인이 전송되었습니다.", lastToast());
        assertTrue(order.isFinishing());
        // The screen finishes and the server's state for this order becomes 3.
        assertEquals("3", rows("SELECT state FROM orders WHERE order_no = 'O20261210002'").get(0).get("state"));

        // Starting the list again reloads it, and only the 강남점 order is left.
        list = start(HeadqPermitOrderListActivity.class, intent);
        orders = list.findViewById(R.id.hq_orderPermitList);
        assertEquals(1, orders.getAdapter().getCount());
        assertEquals("강남점", text(row(orders, 0), R.id.prov_orderChain));
    }
}
