/*
 * Checks a store's periodic orders end to end. It opens the list through the order screen's menu,
 * adds an order by name, gives items quantities and sends them, and deletes an order along with
 * its items. openList is the shared entry path. Each test then works on the list's rows and on the
 * set screen a row opens. It reads the stored rows back with SQL to confirm what reached the
 * server.
 */
package app.jaltenia.ilsongfnb;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderActivity;
import app.jaltenia.ilsongfnb.unique.ChainPeriodicOrderListActivity;
import app.jaltenia.ilsongfnb.unique.ChainPeriodicOrderSetActivity;
import app.jaltenia.ilsongfnb.unique.ItemListData;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** Periodic orders, reached from the order screen's menu: adding, filling and deleting them. */
public class StorePeriodicOrderTest extends StoreTest {

    private ChainPeriodicOrderListActivity openList() {
        ChainActivity home = storeHome();
        tap(home.findViewById(R.id.chain_order));
        ChainOrderActivity order = next(home, ChainOrderActivity.class);
        // Creates the options menu the way the framework would before an item is chosen, then
        // chooses sub_menu1, which opens the periodic order list.
        order.onCreateOptionsMenu(new RoboMenu(order));
        shadowOf(order).clickMenuItem(R.id.sub_menu1);
        return next(order, ChainPeriodicOrderListActivity.class);
    }

    @Test
    public void aPeriodicOrderIsAddedFilledAndDeleted() {
        ChainPeriodicOrderListActivity periodic = openList();
        ListView list = periodic.findViewById(R.id.peri_order_list);
        // The test data starts with exactly one periodic order.
        assertEquals(Arrays.asList("일송식품|주말 고기"), rows(list));

        tap(periodic.findViewById(R.id.add_peri_order));
        answer(R.id.order_name, "평일 채소", BUTTON_POSITIVE);
        assertEquals(Arrays.asList("일송식품|주말 고기", "일송식품|평일 채소"), rows(list));

        tapRow(list, 1);
        ChainPeriodicOrderSetActivity set = next(periodic, ChainPeriodicOrderSetActivity.class);
        ListView items = set.findViewById(R.id.itemlist1);
        // The set screen lists four items. Entry 1 of the classify dialog is a category, and
        // choosing it marks item 2 as searched. Item 2 is then given quantity 2 and stored as
        // PD003 at 2.00.
        assertEquals(4, items.getAdapter().getCount());
        tap(set.findViewById(R.id.div1ItemClassify));
        assertEquals("채소", lastDialog().getListView().getAdapter().getItem(1));
        choose(1);
        assertTrue(((ItemListData) items.getAdapter().getItem(2)).getSearched());
        tapRow(items, 2);
        answer(R.id.inputQuantity, "2", BUTTON_POSITIVE);
        tap(set.findViewById(R.id.div1Save));
        ok();
        assertEquals("요청이 전송되었습니다.", lastToast());
        // Sending finishes the set screen, so the list is in front again for the long press.
        assertTrue(set.isFinishing());
        assertEquals("PD003 2.00", rows("SELECT i.pd_code || ' ' || i.qnty AS l FROM store_periodic_item i"
                + " JOIN store_periodic p ON p.idx = i.idx WHERE p.order_name = '평일 채소'").get(0).get("l"));

        // The listener is called directly with a null view, so only position 0 matters: the first
        // order.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(BUTTON_NEUTRAL);
        ok();
        assertEquals(Arrays.asList("일송식품|평일 채소"), rows(list));
        // The deleted order had idx 1, and its items go with it.
        assertEquals(0, rows("SELECT 1 FROM store_periodic_item WHERE idx = 1").size());
    }

    @Test
    public void aPeriodicOrderWithoutQuantitiesIsNotSent() {
        ChainPeriodicOrderListActivity periodic = openList();
        tapRow((ListView) periodic.findViewById(R.id.peri_order_list), 0);
        ChainPeriodicOrderSetActivity set = next(periodic, ChainPeriodicOrderSetActivity.class);
        ListView items = set.findViewById(R.id.itemlist1);
        // Order idx 1 has two items with quantities, rows 0 and 3. Setting both to 0 leaves
        // nothing to send, so the toast appears and both stored rows stay.
        assertTrue(row(items, 0), row(items, 0).contains("|10.0kg|"));
        tapRow(items, 0);
        answer(R.id.inputQuantity, "0", BUTTON_POSITIVE);
        tapRow(items, 3);
        answer(R.id.inputQuantity, "0", BUTTON_POSITIVE);
        tap(set.findViewById(R.id.div1Save));
        ok();
        assertEquals("먼저 발주 물품내역을 입력하세요.", lastToast());
        assertEquals(2, rows("SELECT 1 FROM store_periodic_item WHERE idx = 1").size());
    }

    @Test
    public void aSearchPickAfterTheKeywordIsClearedMarksThatItem() {
        ChainPeriodicOrderListActivity periodic = openList();
        tapRow((ListView) periodic.findViewById(R.id.peri_order_list), 0);
        ChainPeriodicOrderSetActivity set = next(periodic, ChainPeriodicOrderSetActivity.class);
        tap(set.findViewById(R.id.search_btn));
        AlertDialog search = lastDialog();
        EditText keyword = search.findViewById(R.id.search_keyword);
        // Typing a keyword and then clearing it leaves the search list unfiltered. Its row 3 then
        // stands for item 3 of the set screen's list.
        keyword.setText("파");
        keyword.setText("");
        tapRow((ListView) search.findViewById(R.id.search_list), 3);
        assertTrue(((ItemListData) ((ListView) set.findViewById(R.id.itemlist1)).getAdapter().getItem(3)).getSearched());
    }
}
