package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.ChainOrderHistoryActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;
import app.jaltenia.ilsongfnb.unique.ProviderOrderDetailActivity;
import app.jaltenia.ilsongfnb.unique.ProviderSupplyDetailActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A supplier's orders received: accepting, delivering, and the deliveries made. */
public class SupplierOrderTest extends AppTest {

    private ChainOrderHistoryActivity orders() {
        ProviderActivity home = login(3, "supplier1", ProviderActivity.class);
        home.findViewById(R.id.prov_orderbtn).performClick();
        return next(home, ChainOrderHistoryActivity.class);
    }

    /** Shows the orders in that state (index of the state button's choices: 0 요청, 1 확인, 2 입고, 3 전체). */
    private ListView filter(ChainOrderHistoryActivity list, int choice) {
        list.findViewById(R.id.order_state_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        settle();
        return list.findViewById(R.id.order_historylist);
    }

    /** The row of that order as it shows: its counterpart and state. */
    private static String row(ListView lv, String orderNo) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (orderNo.equals(((OrderListData) lv.getAdapter().getItem(i)).getOrderNo())) {
                android.view.View v = lv.getAdapter().getView(i, null, lv);
                return ((TextView) v.findViewById(R.id.orderState)).getText().toString();
            }
        return null;
    }

    private void open(ListView lv, String orderNo) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (orderNo.equals(((OrderListData) lv.getAdapter().getItem(i)).getOrderNo()))
                lv.performItemClick(null, i, i);
    }

    private String state(String orderNo) throws Exception {
        return server.rows("SELECT state FROM orders WHERE order_no = '" + orderNo + "'", Collections.emptyMap())
                .get(0).get("state");
    }

    private void confirm() {
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void acceptingThenDeliveringAnOrderMovesItOn() throws Exception {
        ChainOrderHistoryActivity list = orders();
        ListView lv = list.findViewById(R.id.order_historylist);
        assertEquals("발주요청", row(lv, "O20261210001"));

        open(lv, "O20261210001");
        ProviderOrderDetailActivity detail = next(list, ProviderOrderDetailActivity.class);
        assertEquals("목살", name(detail, 0));
        detail.findViewById(R.id.confirmBtn).performClick();
        confirm();
        assertEquals("전송되었습니다.", lastToast());
        assertEquals("2", state("O20261210001"));

        lv = filter(list, 1);
        assertEquals("발주확인", row(lv, "O20261210001"));
        open(lv, "O20261210001");
        detail = next(list, ProviderOrderDetailActivity.class);
        detail.findViewById(R.id.supplyBtn).performClick();
        confirm();
        assertEquals("전송되었습니다.", lastToast());
        assertEquals("3", state("O20261210001"));
        assertEquals("3.00", server.rows("SELECT supply_qnty FROM order_items WHERE order_no = 'O20261210001'",
                Collections.emptyMap()).get(0).get("supply_qnty"));
        assertEquals("배송중", row(filter(list, 2), "O20261210001"));
    }

    private static String name(ProviderOrderDetailActivity detail, int i) {
        ListView lv = detail.findViewById(R.id.itemlist_p);
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.prov_item_name)).getText().toString();
    }

    @Test
    public void aDeliveryWithAnItemLeftAtZeroIsRefused() throws Exception {
        ChainOrderHistoryActivity list = orders();
        open(filter(list, 1), "O20261211901");
        ProviderOrderDetailActivity detail = next(list, ProviderOrderDetailActivity.class);
        ListView items = detail.findViewById(R.id.itemlist_p);
        items.performItemClick(null, 1, 1);
        ((TextView) lastDialog().findViewById(R.id.supplyQnty)).setText("");
        confirm();
        detail.findViewById(R.id.supplyBtn).performClick();
        confirm();
        assertEquals("납품양을 입력하지 않은 항목이 있습니다", shadowOf(lastDialog()).getMessage().toString());
        assertEquals("2", state("O20261211901"));
    }

    @Test
    public void aDeliveredOrderOpensWhatWasSupplied() {
        ChainOrderHistoryActivity list = orders();
        ListView lv = filter(list, 3);
        assertEquals("납품완료", row(lv, "O20261201001"));
        open(lv, "O20261201001");
        ProviderSupplyDetailActivity supply = next(list, ProviderSupplyDetailActivity.class);
        ListView items = supply.findViewById(R.id.itemlist_p);
        assertEquals("삼겹살", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.prov_item_name))
                .getText().toString());
    }

    @Test
    public void theTradeLimitButtonOpensTheLimits() {
        ProviderActivity home = login(3, "supplier1", ProviderActivity.class);
        home.findViewById(R.id.prov_orderlimitbtn).performClick();
        next(home, ProviderOrderLimitListActivity.class);
    }
}
