/*
 * Tests of the store's order history, run against the data the base class prepares. Each test
 * first calls openDetail, which moves order O20261210001's delivery date to five days after today
 * and walks from the store home through the history list to that order's detail. From the detail
 * the tests cancel the order, change its quantities and delivery day, try a change that leaves no
 * item, and check which dialog the save button opens first. Results are checked both on screen
 * (toast, finishing activity) and in the orders and order_items rows.
 */
package app.jaltenia.ilsongfnb;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderDetailActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderHistoryActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderModifyActivity;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The store's order history: an order's details, cancelling it and changing its quantities. */
public class StoreOrderHistoryTest extends StoreTest {

    /** Opens the detail of the store's order that is not accepted yet (목살 3kg), due in five days. */
    private ChainOrderDetailActivity openDetail() {
        // The delivery date is set relative to today so the test does not depend on the day it
        // runs; the order date checked below is expected seven days before today, and this update
        // leaves it unchanged.
        change("UPDATE orders SET delivery_date = '" + LocalDate.now().plusDays(5) + "' WHERE order_no = 'O20261210001'");
        ChainActivity home = storeHome();
        tap(home.findViewById(R.id.chain_history));
        ChainOrderHistoryActivity history = next(home, ChainOrderHistoryActivity.class);
        ListView orders = history.findViewById(R.id.order_historylist);
        // The history must hold exactly one order, so tapping row 0 opens the order whose date was
        // just moved.
        assertEquals(1, orders.getAdapter().getCount());
        tapRow(orders, 0);
        ChainOrderDetailActivity detail = next(history, ChainOrderDetailActivity.class);
        assertEquals("발 주 일 : " + LocalDate.now().minusDays(7) + "\n납 기 일 : " + LocalDate.now().plusDays(5),
                ((TextView) detail.findViewById(R.id.orderDetailContent2)).getText().toString());
        return detail;
    }

    @Test
    public void anOrderIsCancelledFromItsDetail() {
        ChainOrderDetailActivity detail = openDetail();
        ListView items = detail.findViewById(R.id.itemlist_p);
        // Each row's text is pipe-separated, and the first field is the label: the single ordered
        // item, then three rows of totals.
        assertEquals(Arrays.asList("목살", "합 계", "부 가 세", "총 합 계"),
                Arrays.asList(row(items, 0).split("\\|")[0], row(items, 1).split("\\|")[0],
                        row(items, 2).split("\\|")[0], row(items, 3).split("\\|")[0]));
        // 3 kg at the unit price of 14,000 shown on the modify screen gives 42,000.
        assertTrue(row(items, 0), row(items, 0).contains("3.0kg|42,000"));

        tap(detail.findViewById(R.id.cancelBtn));
        // The cancel button asks for confirmation first; the order is only cancelled once that
        // dialog is accepted.
        ok();
        assertEquals("주문이 전송되었습니다.", lastToast());
        assertTrue(detail.isFinishing());
        // After the cancel, the order's state column is stored as "9".
        assertEquals("9", rows("SELECT state FROM orders WHERE order_no = 'O20261210001'").get(0).get("state"));
    }

    @Test
    public void anOrderIsChangedFromItsDetail() {
        ChainOrderDetailActivity detail = openDetail();
        tap(detail.findViewById(R.id.modifyBtn));
        ChainOrderModifyActivity modify = next(detail, ChainOrderModifyActivity.class);
        ListView items = modify.findViewById(R.id.itemlist1);
        // The modify list shows more items than the order holds, so 목살 is at row 1, carrying the
        // 3.0kg already ordered.
        assertTrue(row(items, 1), row(items, 1).startsWith("목살|14,000\n(0)|1.0 kg|kg|3.0kg"));
        tapRow(items, 1);
        answer(R.id.inputQuantity, "5", BUTTON_POSITIVE);
        // Row 3 held no quantity before, so giving it 2 adds a new line to the order.
        tapRow(items, 3);
        answer(R.id.inputQuantity, "2", BUTTON_POSITIVE);

        LocalDate delivery = LocalDate.now().plusDays(4);
        // Saving first opens the calendar for the delivery day; only after a day is picked does
        // the confirmation appear.
        tap(modify.findViewById(R.id.div1Save));
        pickDay(delivery);
        ok();
        assertEquals("주문이 전송되었습니다.", lastToast());
        assertTrue(modify.isFinishing());
        List<Map<String, String>> lines = rows("SELECT i.pd_code, i.qnty, o.delivery_date FROM order_items i"
                + " JOIN orders o ON o.order_no = i.order_no WHERE o.order_no = 'O20261210001' ORDER BY i.pd_code");
        // ORDER BY pd_code makes the two lines come back in a fixed order: 목살 changed to 5 is
        // PD002, and the added item is PD004.
        assertEquals(2, lines.size());
        assertEquals("PD002 5.00 PD004 2.00", lines.get(0).get("pd_code") + " " + lines.get(0).get("qnty")
                + " " + lines.get(1).get("pd_code") + " " + lines.get(1).get("qnty"));
        // The delivery date lives on the orders row, so both joined lines carry it and checking
        // the first is enough.
        assertEquals(delivery.toString(), lines.get(0).get("delivery_date"));
    }

    @Test
    public void aChangeThatLeavesNoItemIsNotSent() {
        ChainOrderDetailActivity detail = openDetail();
        tap(detail.findViewById(R.id.modifyBtn));
        ChainOrderModifyActivity modify = next(detail, ChainOrderModifyActivity.class);
        tapRow((ListView) modify.findViewById(R.id.itemlist1), 1);
        // A quantity of 0 on the order's only item leaves nothing to send.
        answer(R.id.inputQuantity, "0", BUTTON_POSITIVE);
        tap(modify.findViewById(R.id.div1Save));
        pickDay(LocalDate.now().plusDays(4));
        ok();
        assertEquals("먼저 발주 물품내역을 입력하세요.", lastToast());
        // The stored line still reads 3.00, so the refused change wrote nothing.
        assertEquals("3.00", rows("SELECT qnty FROM order_items WHERE order_no = 'O20261210001'").get(0).get("qnty"));
    }

    @Test
    public void aChangeAsksForTheDeliveryDayBeforeItsConfirmation() {
        ChainOrderDetailActivity detail = openDetail();
        tap(detail.findViewById(R.id.modifyBtn));
        ChainOrderModifyActivity modify = next(detail, ChainOrderModifyActivity.class);
        tap(modify.findViewById(R.id.div1Save));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CalendarDialog);
        // No AlertDialog, such as the confirmation, may be showing while the calendar waits for a
        // day.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog && d.isShowing()));
    }
}
