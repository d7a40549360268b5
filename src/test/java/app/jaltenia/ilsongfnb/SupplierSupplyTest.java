/*
 * Robolectric tests of deliveries a supplier makes without a store's order. startAs() logs the
 * supplier in and then starts the screen directly. select() picks the store in the screen's
 * spinner, enter() fills an item's quantity in the dialog that tapping its row opens, and the send
 * button then sends the delivery. delivered() reads back, by memo, the order rows and item rows
 * the server created. Each test checks both the toast and those rows.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.ItemListData;
import app.jaltenia.ilsongfnb.unique.LiquorSupplyActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;
import app.jaltenia.ilsongfnb.unique.ProviderSupplyWoOrderActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Deliveries made without an order: a supplier's free supply and a liquor supplier's delivery.
 * The host starts both screens once the supplier has logged in (its home has loaded its stores).
 */
public class SupplierSupplyTest extends SupplierTest {

    /**
     * Logs in first and only then starts the screen. start() is given an intent whose only extra
     * is group 3.
     */
    private <T extends android.app.Activity> T startAs(String supplier, Class<T> screen) {
        login(3, supplier, ProviderActivity.class);
        return start(screen, new Intent(app, screen).putExtra("group", 3));
    }

    /** Taps that item and enters the quantity in the dialog that opens. */
    private void enter(ListView lv, String code, int field, String quantity) {
        // Every row with that item code is clicked, since the loop does not stop at the first
        // match. The quantity then goes into the dialog shown last, and press() accepts it.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (code.equals(((ItemListData) lv.getAdapter().getItem(i)).getItemCode()))
                lv.performItemClick(null, i, i);
        ((TextView) lastDialog().findViewById(field)).setText(quantity);
        press();
    }

    private void select(Spinner spinner, String store) {
        // Compares each spinner item with the store name using equals. A name that is not found
        // leaves the selection unchanged, and settle() still runs.
        for (int i = 0; i < spinner.getCount(); i++)
            if (store.equals(spinner.getItemAtPosition(i)))
                spinner.setSelection(i);
        settle();
    }

    /** The items of the orders made without an order, as the store's orders hold them. */
    private List<Map<String, String>> delivered(String memo) throws Exception {
        // Returns one row per item, joining each order to its items by order number. The memo is
        // the text the server gives these deliveries.
        return rows("SELECT o.sp_code, o.state, i.pd_code, i.qnty, i.supply_qnty FROM orders o"
                + " JOIN order_items i ON i.order_no = o.order_no WHERE o.memo = '" + memo + "'");
    }

    @Test
    public void aSupplyWithoutAnOrderGoesToTheStoreOnItsWay() throws Exception {
        ProviderSupplyWoOrderActivity supply = startAs("supplier1", ProviderSupplyWoOrderActivity.class);
        select(supply.findViewById(R.id.wo_order_chain), "강남점");
        enter(supply.findViewById(R.id.order_item_list), "PD001", R.id.inputQuantity, "4");
        supply.findViewById(R.id.wo_order_supplyBtn).performClick();
        press();
        assertEquals("전송되었습니다.", lastToast());
        assertTrue(supply.isFinishing());
        // One item at quantity 4 for 강남점 gives one row. It is stored under SP001 (supplier1) with
        // state 5, the same state an ordered delivery has after supplying, and supply_qnty 4.00.
        List<Map<String, String>> rows = delivered("무발주 납품");
        assertEquals(1, rows.size());
        assertEquals("SP001", rows.get(0).get("sp_code"));
        assertEquals("5", rows.get(0).get("state"));
        assertEquals("4.00", rows.get(0).get("supply_qnty"));
    }

    @Test
    public void aSupplyWithNoStoreChosenIsRefused() throws Exception {
        ProviderSupplyWoOrderActivity supply = startAs("supplier1", ProviderSupplyWoOrderActivity.class);
        enter(supply.findViewById(R.id.order_item_list), "PD001", R.id.inputQuantity, "4");
        supply.findViewById(R.id.wo_order_supplyBtn).performClick();
        press();
        // With no store chosen in the spinner, sending fails with a toast and no order is created.
        assertEquals("전송 오류입니다.", lastToast());
        assertEquals(0, delivered("무발주 납품").size());
    }

    @Test
    public void aLiquorDeliveryGoesToTheChosenStore() throws Exception {
        LiquorSupplyActivity liquor = startAs("liquor1", LiquorSupplyActivity.class);
        select(liquor.findViewById(R.id.liq_chainName), "홍대점");
        enter(liquor.findViewById(R.id.liq_itemlist), "PD006", R.id.liq_supplyQnty, "3");
        liquor.findViewById(R.id.liq_send).performClick();
        // The confirm dialog's title names the chosen store in parentheses. press() is called only
        // after the title is checked.
        assertEquals("납품내역(홍대점)", ((TextView) lastDialog().findViewById(R.id.liq_supplyConfirmTitle)).getText().toString());
        press();
        assertEquals("주문이 전송되었습니다.", lastToast());
        List<Map<String, String>> rows = delivered("주류 납품");
        assertEquals(1, rows.size());
        assertEquals("SP002", rows.get(0).get("sp_code"));
        assertEquals("PD006", rows.get(0).get("pd_code"));
        // Unlike the free supply, this test checks qnty, the ordered quantity, rather than
        // supply_qnty.
        assertEquals("3.00", rows.get(0).get("qnty"));
    }

    @Test
    public void aLiquorDeliveryOfNothingIsRefused() throws Exception {
        LiquorSupplyActivity liquor = startAs("liquor1", LiquorSupplyActivity.class);
        // Nothing is entered before sending. press() accepts the dialog that follows, and the
        // toast reports the error.
        liquor.findViewById(R.id.liq_send).performClick();
        press();
        assertEquals("주문전송 오류입니다.", lastToast());
        assertEquals(0, delivered("주류 납품").size());
    }

    @Test
    public void aLiquorDeliveryWithNoStoreToDeliverToIsRefused() throws Exception {
        login(3, "liquor1", ProviderActivity.class);
        // Cleared after login, once the home has loaded its stores, so the screen starts with
        // none.
        new DBAdapter(app).open().clearBzEntityTable(3).close();
        LiquorSupplyActivity liquor = start(LiquorSupplyActivity.class, new Intent(app, LiquorSupplyActivity.class).putExtra("group", 3));
        // With no store, sending is refused by a toast at once, so no dialog is pressed.
        liquor.findViewById(R.id.liq_send).performClick();
        assertEquals("납품할 매장이 없습니다", lastToast());
        assertEquals(0, delivered("주류 납품").size());
    }
}
