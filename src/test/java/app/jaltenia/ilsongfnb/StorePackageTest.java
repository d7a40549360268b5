/*
 * Drives the store's item-package screens under Robolectric and checks both the widgets and the
 * rows the actions leave on the server. Each test goes through open, which logs in as the store
 * and then starts the screen directly. Registering a package takes a name and a set of chosen
 * items and sends them. Ordering fills quantities into a package's items, then sends the order.
 */
package app.jaltenia.ilsongfnb;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.ChainOrderWithPackageActivity;
import app.jaltenia.ilsongfnb.unique.ChainRegItemPackageActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Item packages: registering one, and ordering with one. The host starts both screens. */
public class StorePackageTest extends StoreTest {

    /**
     * Logs in through storeHome before starting the screen, passing group 2, the same group
     * storeHome logs in with.
     */
    private <T extends android.app.Activity> T open(Class<T> screen) {
        storeHome();
        return start(screen, new Intent(app, screen).putExtra("group", 2));
    }

    @Test
    public void aPackageIsRegistered() {
        ChainRegItemPackageActivity reg = open(ChainRegItemPackageActivity.class);
        ((Spinner) reg.findViewById(R.id.chain_reg_pkg_provider)).setSelection(1);
        // Spinners report their selection only after layout here, so settle lets the provider
        // choice reach the screen before the next tap.
        settle();
        tap(reg.findViewById(R.id.chain_reg_pkg_name));
        answer(R.id.qna_new, "채소 세트", BUTTON_POSITIVE);
        assertEquals("채소 세트", ((TextView) reg.findViewById(R.id.chain_pkg_name)).getText().toString());

        tap(reg.findViewById(R.id.chain_reg_pkg_list));
        ExpandableListView choices = lastDialog().findViewById(R.id.return_item_list);
        // With group 0 collapsed and group 1 expanded, the flat positions are 0 for group 0, 1 for
        // group 1, and 2 and 3 for group 1's first two children; those two children are stored as
        // PD003 and PD004.
        choices.expandGroup(1);
        tapRow(choices, 2);
        tapRow(choices, 3);
        ok();
        ListView chosen = reg.findViewById(R.id.chain_package_item_list);
        assertEquals(2, chosen.getAdapter().getCount());

        tap(reg.findViewById(R.id.chain_reg_package_btn));
        ok();
        assertEquals("명령이 전송되었습니다.", lastToast());
        // The query orders by pd_code, so the two codes compare in a fixed order whatever order
        // they were inserted in.
        assertEquals(Arrays.asList("PD003", "PD004"), codes(rows("SELECT i.pd_code FROM store_package_item i"
                + " JOIN store_package p ON p.pkg_no = i.pkg_no WHERE p.package_name = '채소 세트' ORDER BY i.pd_code")));
    }

    @Test
    public void aPackageWithoutItemsIsNotRegistered() {
        ChainRegItemPackageActivity reg = open(ChainRegItemPackageActivity.class);
        tap(reg.findViewById(R.id.chain_reg_package_btn));
        ok();
        assertEquals("먼저 패키지 물품내역을 입력하세요.", lastToast());
        // Still one package row, the same as before the tap, so nothing was inserted.
        assertEquals(1, rows("SELECT 1 FROM store_package").size());
    }

    @Test
    public void anOrderIsSentWithAPackage() {
        ChainOrderWithPackageActivity order = open(ChainOrderWithPackageActivity.class);
        ListView items = order.findViewById(R.id.itemlist1);
        assertEquals(4, items.getAdapter().getCount());

        tapRow(items, 0);
        AlertDialog pack = lastDialog();
        ListView packed = pack.findViewById(R.id.package_item_dialog_list);
        assertEquals(2, packed.getAdapter().getCount());
        assertTrue(row(packed, 1).startsWith("대파"));
        // Quantity 4 goes to the package's first item and 2 to its second. After confirming, row 0
        // of the order list shows 4.0kg, and the saved order holds PD001 at 4.00 and PD004.
        tapRow(packed, 0);
        answer(R.id.inputQuantity, "4", BUTTON_POSITIVE);
        tapRow(packed, 1);
        answer(R.id.inputQuantity, "2", BUTTON_POSITIVE);
        pack.getButton(BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(row(items, 0), row(items, 0).contains("|4.0kg|"));

        tap(order.findViewById(R.id.div1Save));
        ok();
        assertEquals("주문이 전송되었습니다.", lastToast());
        List<Map<String, String>> lines = rows("SELECT i.pd_code, i.qnty FROM order_items i JOIN orders o ON o.order_no = i.order_no"
                + " WHERE o.sp_code = 'SP001' AND o.order_date = CURRENT_DATE ORDER BY i.pd_code");
        assertEquals(Arrays.asList("PD001", "PD004"), codes(lines));
        assertEquals("4.00", lines.get(0).get("qnty"));
    }

    /**
     * Returns the pd_code value of each row, in row order.
     */
    private static List<String> codes(List<Map<String, String>> rows) {
        return rows.stream().map(r -> r.get("pd_code")).collect(java.util.stream.Collectors.toList());
    }
}
