/*
 * Robolectric tests of a supplier's received orders, driven through the screens the way a user
 * would. orders() logs in and opens the order history, filter() picks a state in the state
 * button's dialog, position() finds an order's row, and open() chains these to reach the order's
 * detail screen. A test then presses a button, accepts the dialog with press() and checks both the
 * toast and the state that stored() reads back from the orders table. The tests expect order
 * O20261210001 to be listed as 발주요청 for supplier1 at the start.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderHistoryActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;
import app.jaltenia.ilsongfnb.unique.ProviderOrderDetailActivity;
import app.jaltenia.ilsongfnb.unique.ProviderSupplyDetailActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A supplier's orders received: accepting, delivering, and the deliveries made. */
public class SupplierOrderTest extends SupplierTest {

    /**
     * Clicks a home screen's order button and returns the history screen it starts. Both the
     * supplier's home and the store's home (chain_history) lead to this same history screen.
     */
    private ChainOrderHistoryActivity orders(Activity home, int button) {
        home.findViewById(button).performClick();
        return next(home, ChainOrderHistoryActivity.class);
    }

    private ChainOrderHistoryActivity orders() {
        // The supplier logs in with group 3 and id supplier1.
        return orders(login(3, "supplier1", ProviderActivity.class), R.id.prov_orderbtn);
    }

    /** Shows the orders in that state (the state button's choices: 0 요청, 1 확인, 2 입고, 3 전체). */
    private ListView filter(ChainOrderHistoryActivity list, int choice) {
        // The choice is an index into the dialog's items. settle() runs after the click so that
        // the list read next shows only the chosen state.
        list.findViewById(R.id.order_state_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        settle();
        return list.findViewById(R.id.order_historylist);
    }

    /**
     * Scans the adapter in order and returns the first row whose order number matches. An order
     * that is not listed throws an AssertionError with its number, so the test fails at the lookup
     * rather than at a later click.
     */
    private static int position(ListView lv, String orderNo) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (orderNo.equals(((OrderListData) lv.getAdapter().getItem(i)).getOrderNo()))
                return i;
        throw new AssertionError(orderNo + " is not listed");
    }

    /** The state that order's row shows. */
    private static String state(ListView lv, String orderNo) {
        // The row's view is built through the adapter's getView, so this is the text the row would
        // show.
        return text(lv, position(lv, orderNo), R.id.orderState);
    }

    /** Opens that order from the list of orders in that state. */
    private ProviderOrderDetailActivity open(ChainOrderHistoryActivity list, int choice, String orderNo) {
        // Filters first because the row index is only valid within the filtered list. The same
        // index is passed as both position and id.
        ListView lv = filter(list, choice);
        int i = position(lv, orderNo);
        lv.performItemClick(null, i, i);
        return next(list, ProviderOrderDetailActivity.class);
    }

    /**
     * Reads the state column of the first matching row. An order with no row makes get(0) throw.
     */
    private String stored(String orderNo) throws Exception {
        return rows("SELECT state FROM orders WHERE order_no = '" + orderNo + "'").get(0).get("state");
    }

    /**
     * Traces the state codes: confirming stores 3, and supplying stores 5. A stored 5 is shown as
     * 배송중 under choice 2, and the store sees the same label.
     */
    @Test
    public void acceptingThenDeliveringAnOrderMovesItOnForTheStoreToo() throws Exception {
        ChainOrderHistoryActivity list = orders();
        assertEquals("발주요청", state(list.findViewById(R.id.order_historylist), "O20261210001"));

        // Choice 0 (요청) is used because the order is still 발주요청.
        ProviderOrderDetailActivity detail = open(list, 0, "O20261210001");
        assertEquals("목살", text(detail.findViewById(R.id.itemlist_p), 0, R.id.prov_item_name));
        detail.findViewById(R.id.confirmBtn).performClick();
        press();
        assertEquals("전송되었습니다.", lastToast());
        assertEquals("3", stored("O20261210001"));

        // After confirming, the order is found under choice 1 (확인).
        detail = open(list, 1, "O20261210001");
        detail.findViewById(R.id.supplyBtn).performClick();
        press();
        assertEquals("전송되었습니다.", lastToast());
        assertEquals("5", stored("O20261210001"));
        // No quantity was entered for the supply, yet supply_qnty is stored as 3.00.
        assertEquals("3.00", rows("SELECT supply_qnty FROM order_items WHERE order_no = 'O20261210001'")
                .get(0).get("supply_qnty"));
        assertEquals("배송중", state(filter(list, 2), "O20261210001"));

        // A second user (store1, group 2) is added through loginAlso, while the supplier's screens
        // stay open.
        ChainOrderHistoryActivity store = orders(loginAlso(2, "store1", ChainActivity.class), R.id.chain_history);
        assertEquals("배송중", state(filter(store, 2), "O20261210001"));
    }

    @Test
    public void aDeliveryWithAnItemLeftAtZeroIsRefused() throws Exception {
        ChainOrderHistoryActivity list = orders();
        open(list, 0, "O20261210001").findViewById(R.id.confirmBtn).performClick();
        press();
        ProviderOrderDetailActivity detail = open(list, 1, "O20261210001");
        // Tapping item row 0 opens the quantity dialog. Clearing its field and accepting leaves
        // that item at no quantity.
        detail.<ListView>findViewById(R.id.itemlist_p).performItemClick(null, 0, 0);
        ((TextView) lastDialog().findViewById(R.id.supplyQnty)).setText("");
        press();
        detail.findViewById(R.id.supplyBtn).performClick();
        press();
        // The refusal comes as a dialog message, not a toast. The stored state stays at 3, the
        // value after confirming.
        assertEquals("납품양을 입력하지 않은 항목이 있습니다", shadowOf(lastDialog()).getMessage().toString());
        assertEquals("3", stored("O20261210001"));
    }

    @Test
    public void aDeliverysGrandTotalIsItsItemsSum() {
        ChainOrderHistoryActivity list = orders();
        open(list, 0, "O20261210001").findViewById(R.id.confirmBtn).performClick();
        press();
        ListView lv = open(list, 1, "O20261210001").findViewById(R.id.itemlist_p);
        lv.performItemClick(null, 0, 0);
        ((TextView) lastDialog().findViewById(R.id.supplyQnty)).setText("2");
        press();
        // Entering 2 for row 0 gives it 28,000 with (0) on a second line. The last row, 28,000, is
        // row 1 (28,000) plus row 2 (0).
        assertEquals("28,000\n(0)", text(lv, 0, R.id.prov_supplyTotalPrice));
        assertEquals("28,000", text(lv, 1, R.id.prov_supplyTotalPrice));
        assertEquals("0", text(lv, 2, R.id.prov_supplyTotalPrice));
        assertEquals("28,000", text(lv, 3, R.id.prov_supplyTotalPrice));
    }

    @Test
    public void aStoreConfirmsADeliveryInFullAfterTappingTheTotalRow() throws Exception {
        // Sets the order straight to state 5 in the server's table, so the store finds it under 입고
        // without the supplier's steps.
        server.exec("UPDATE orders SET state = '5' WHERE order_no = 'O20261210001'", Collections.<String, String>emptyMap());
        ChainOrderHistoryActivity list = orders(login(2, "store1", ChainActivity.class), R.id.chain_history);
        ListView lv = filter(list, 2);
        int i = position(lv, "O20261210001");
        lv.performItemClick(null, i, i);
        ProviderSupplyDetailActivity supply = next(list, ProviderSupplyDetailActivity.class);
        ListView items = supply.findViewById(R.id.itemlist_p);
        // The rows are tapped in this order before confirming, and the confirmation then stores
        // state 6.
        items.performItemClick(null, 0, 0); // 목살 received
        items.performItemClick(null, 1, 1); // 합 계
        supply.findViewById(R.id.supplyConfirmBtn).performClick();
        press();
        assertEquals("전송되었습니다.", lastToast());
        assertEquals("6", stored("O20261210001"));
    }

    @Test
    public void aDeliveredOrderOpensWhatWasSupplied() {
        ChainOrderHistoryActivity list = orders();
        // Choice 3 (전체) lists every state, including orders already 납품완료.
        ListView lv = filter(list, 3);
        assertEquals("납품완료", state(lv, "O20261201001"));
        int i = position(lv, "O20261201001");
        lv.performItemClick(null, i, i);
        // A delivered order opens the supply detail screen, not the order detail screen that the
        // other states open.
        ProviderSupplyDetailActivity supply = next(list, ProviderSupplyDetailActivity.class);
        assertEquals("삼겹살", text(supply.findViewById(R.id.itemlist_p), 0, R.id.prov_item_name));
    }

    @Test
    public void theTradeLimitButtonOpensTheLimits() {
        ProviderActivity home = login(3, "supplier1", ProviderActivity.class);
        home.findViewById(R.id.prov_orderlimitbtn).performClick();
        // Passes once the limits list screen is the next one started; nothing on it is checked.
        next(home, ProviderOrderLimitListActivity.class);
    }
}
