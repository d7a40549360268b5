/*
 * Tests of the store's order screen, opened from the store home through openOrder. They send an
 * order and find it in the history, fill quantities from the previous-order and periodic-order
 * tabs, check that a changed item list is loaded again and recorded, search items by name and by
 * initial consonants, refuse an order with no quantities after warning about one already sent
 * today, and follow the supplier spinner's days off. Rows are compared as the pipe-separated text
 * of each list row.
 */
package app.jaltenia.ilsongfnb;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderHistoryActivity;
import app.jaltenia.ilsongfnb.unique.ItemListData;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Ordering from the store's home: the order screen's tabs, divisions, search, and sending an order. */
public class StoreOrderTest extends StoreTest {

    /**
     * Set by openOrder, so tests can still use the home screen's debt list and history button
     * after moving to the order screen.
     */
    private ChainActivity home;

    private ChainOrderActivity openOrder() {
        home = storeHome();
        tap(home.findViewById(R.id.chain_order));
        return next(home, ChainOrderActivity.class);
    }

    private static ListView items(ChainOrderActivity order) {
        return order.findViewById(R.id.itemlist1);
    }

    @Test
    public void anOrderIsSentAndShowsInTheHistory() {
        ChainOrderActivity order = openOrder();
        assertEquals(Arrays.asList("일송식품|250,000", "한강주류|0"), rows((ListView) home.findViewById(R.id.debt_list)));
        ListView items = items(order);
        // The first division of the first supplier lists four items.
        assertEquals(4, items.getAdapter().getCount());
        tapRow(items, 0);
        answer(R.id.inputQuantity, "3", BUTTON_POSITIVE);
        // 3 kg at 15,000 gives the line total of 45,000.
        assertTrue(row(items, 0), row(items, 0).startsWith("삼겹살|15,000\n(0)|1.0 kg|kg|3.0kg|45,000"));

        LocalDate delivery = LocalDate.now().plusDays(3);
        tap(order.findViewById(R.id.div1Save));
        pickDay(delivery);
        // The confirmation dialog appears only after the delivery day is picked, and its title
        // carries the supplier's name.
        assertEquals("주문내역(일송식품)", ((TextView) lastDialog().findViewById(R.id.orderConfirmTitle)).getText().toString());
        ok();

        // Filtering on SP001 and today's order date picks out only the order sent by this test.
        List<Map<String, String>> sent = rows("SELECT o.order_no, o.delivery_date, o.state, i.pd_code, i.qnty FROM orders o"
                + " JOIN order_items i ON i.order_no = o.order_no WHERE o.sp_code = 'SP001' AND o.order_date = CURRENT_DATE");
        assertEquals(1, sent.size());
        assertEquals(delivery.toString(), sent.get(0).get("delivery_date"));
        assertEquals("PD001", sent.get(0).get("pd_code"));
        assertEquals("3.00", sent.get(0).get("qnty"));
        // Field 4 of the row is the quantity; once the order is sent, the screen resets it to
        // 0.0kg.
        assertEquals("0.0kg", row(items, 0).split("\\|")[4]);

        tap(home.findViewById(R.id.chain_history));
        ListView history = next(home, ChainOrderHistoryActivity.class).findViewById(R.id.order_historylist);
        // The history row shows the order and delivery dates, the supplier and the order's status
        // text.
        assertEquals(LocalDate.now() + "\n" + delivery + "|일송식품\n(본사)|발주요청", row(history, 0));
    }

    @Test
    public void theTabsShowTheLastOrderAndAPeriodicOrder() {
        ChainOrderActivity order = openOrder();
        // The previous-order tab fills quantities from the last order, here 3.0kg on row 1.
        tap(order.findViewById(R.id.order_prev));
        assertTrue(row(items(order), 1).startsWith("목살|14,000\n(0)|1.0 kg|kg|3.0kg"));

        tap(order.findViewById(R.id.order_periodic));
        // Periodic orders are listed as supplier name and order name; choosing the first one fills
        // its quantities.
        assertEquals("일송식품:주말 고기", lastDialog().getListView().getAdapter().getItem(0));
        choose(0);
        List<String> rows = rows(items(order));
        assertTrue(rows.get(0).startsWith("삼겹살|15,000\n(0)|1.0 kg|kg|10.0kg"));
        assertTrue(rows.get(3).startsWith("대파|3,000\n(0)|1.0 단|단|4.0단"));
    }

    @Test
    public void aChangedItemListIsLoadedAgainAndAcknowledged() {
        ChainOrderActivity order = openOrder();
        // The price changes while the screen is open; switching to another tab and back to the
        // basic tab must reload the list.
        change("UPDATE pd SET price = 16000 WHERE pd_code = 'PD001'");
        tap(order.findViewById(R.id.order_prev));
        tap(order.findViewById(R.id.order_basic));
        assertTrue(row(items(order), 0).startsWith("삼겹살|16,000"));
        // The seen column records each item as code:name:price, so the new price of 16000 must
        // appear in it.
        assertTrue(rows("SELECT seen FROM store_pd_bcheck WHERE sp_code = 'SP001' AND tp_code = 'TP001'")
                .get(0).get("seen").contains("PD001:삼겹살:16000"));
    }

    @Test
    public void theSearchFindsItemsByNameAndByInitialConsonants() {
        ChainOrderActivity order = openOrder();
        tap(order.findViewById(R.id.search_btn));
        AlertDialog search = lastDialog();
        EditText keyword = search.findViewById(R.id.search_keyword);
        ListView found = search.findViewById(R.id.search_list);
        keyword.setText("파");
        // A plain syllable matches anywhere in the name: both items containing 파 are found.
        assertEquals(Arrays.asList("양파", "대파"), rows(found));
        keyword.setText("ㅅㄱ");
        // ㅅ and ㄱ are the initial consonants of 삼겹살's first two syllables, so the consonant search
        // finds it.
        assertEquals(Arrays.asList("삼겹살"), rows(found));
        tapRow(found, 0);
        // Tapping a search result marks that item in the order list and leaves the others
        // unmarked.
        assertTrue(((ItemListData) items(order).getAdapter().getItem(0)).getSearched());
        assertTrue(!((ItemListData) items(order).getAdapter().getItem(1)).getSearched());

        tap(order.findViewById(R.id.div1ItemClassify));
        // Choosing the second entry of the division dialog reloads the list, after which the mark
        // is expected on row 2 and not on row 0.
        choose(1);
        assertTrue(((ItemListData) items(order).getAdapter().getItem(2)).getSearched());
        assertTrue(!((ItemListData) items(order).getAdapter().getItem(0)).getSearched());
    }

    @Test
    public void todaysOrderIsToldAndAnOrderWithoutQuantitiesIsNotSent() {
        // An order dated today for the same store and supplier makes the order screen warn, as
        // soon as it opens, that one order was already sent today.
        change("INSERT INTO orders (order_no, cp_code, sp_code, tp_code, order_date, delivery_date, state, memo)"
                + " VALUES ('O-TODAY', 'CP001', 'SP001', 'TP001', CURRENT_DATE, CURRENT_DATE + 2, '0', '')");
        ChainOrderActivity order = openOrder();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "오늘 이 공급사에 보낸 발주가 1건 있습니다".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));

        tap(order.findViewById(R.id.div1Save));
        pickDay(LocalDate.now().plusDays(3));
        ok();
        assertEquals("먼저 발주 물품내역을 입력하세요.", lastToast());
        // Only the order inserted above is dated today, so the empty order was not saved.
        assertEquals(1, rows("SELECT 1 FROM orders WHERE order_date = CURRENT_DATE").size());
    }

    @Test
    public void theDaysOffShownAreThoseOfTheSupplierShown() {
        ChainOrderActivity order = openOrder();
        Spinner suppliers = order.findViewById(R.id.div1Providers);
        TextView sunday = order.findViewById(R.id.sunday);
        // Only the second supplier has Sunday as a day off, so only it gives the Sunday cell a
        // background.
        assertNull(sunday.getBackground());
        suppliers.setSelection(1);
        // settle lets the spinner's selection callback run before the background is checked.
        settle();
        assertNotNull(sunday.getBackground());
        // Switching back must clear the highlight, not only add it, and switching again must
        // restore it.
        suppliers.setSelection(0);
        settle();
        assertNull(sunday.getBackground());
        suppliers.setSelection(1);
        settle();
        assertNotNull(sunday.getBackground());
    }
}
