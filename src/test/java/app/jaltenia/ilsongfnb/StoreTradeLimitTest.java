/*
 * Checks unpaid amounts from both sides. A store sees one row per supplier with the amount and a
 * status, and a detail dialog with that supplier's virtual account. A supplier logs in with group
 * 3 and changes one store's unpaid amount through a dialog. Each change is checked both in the
 * list row and in the trade table.
 */
package app.jaltenia.ilsongfnb;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;

import java.util.Arrays;

import org.junit.Test;

/** Trade terms: a store sees what it owes each supplier, a supplier changes what a store owes it. */
public class StoreTradeLimitTest extends StoreTest {

    @Test
    public void aStoreSeesItsUnpaidAmountsAndVirtualAccounts() {
        ChainActivity home = storeHome();
        tap(home.findViewById(R.id.chain_orderlimitbtn));
        ProviderOrderLimitListActivity limits = next(home, ProviderOrderLimitListActivity.class);
        ListView list = limits.findViewById(R.id.prov_orderLimitList);
        assertEquals(Arrays.asList("일송식품|250,000|거래가능", "한강주류|0|거래가능"), rows(list));

        tapRow(list, 0);
        assertEquals("국민은행", ((TextView) lastDialog().findViewById(R.id.virtual_bank)).getText().toString());
        assertEquals("123-456-789012", ((TextView) lastDialog().findViewById(R.id.virtual_account)).getText().toString());
        ok();
        tapRow(list, 1);
        // A supplier with no account registered shows a placeholder text in the bank field.
        assertEquals("등록정보 없음", ((TextView) lastDialog().findViewById(R.id.virtual_bank)).getText().toString());
    }

    private ListView supplierLimits() {
        ProviderActivity home = login(3, "supplier1", ProviderActivity.class);
        tap(home.findViewById(R.id.prov_orderlimitbtn));
        return next(home, ProviderOrderLimitListActivity.class).findViewById(R.id.prov_orderLimitList);
    }

    @Test
    public void aSupplierChangesWhatAStoreOwes() {
        ListView list = supplierLimits();
        assertEquals(Arrays.asList("1,000,000|강남점|250,000|거래가능", "800,000|홍대점|120,000|거래가능",
                "600,000|부산점|0|거래정지"), rows(list));

        tapRow(list, 1);
        assertEquals("120,000", ((TextView) lastDialog().findViewById(R.id.orderlimit_before)).getText().toString());
        // The dialog shows row 1's current amount for SP002, and the new value is typed without
        // grouping commas.
        answer(R.id.orderlimit_after, "70000", BUTTON_POSITIVE);
        assertEquals("미수금이 변경되었습니다.", lastToast());
        // The row shows the amount with commas, 70,000, while the trade table keeps the plain
        // number 70000.
        assertEquals("800,000|홍대점|70,000|거래가능", row(list, 1));
        assertEquals("70000", rows("SELECT unpaid_amt FROM trade WHERE sp_code = 'SP002' AND tp_code = 'TP001'").get(0).get("unpaid_amt"));
    }

    @Test
    public void anEmptyAmountIsNotSent() {
        ListView list = supplierLimits();
        tapRow(list, 0);
        answer(R.id.orderlimit_after, "", BUTTON_POSITIVE);
        assertEquals("변경된 미수금을 입력해야 합니다.", lastToast());
        // A blank entry is refused before anything is sent, so SP001 still owes 250000.
        assertEquals("250000", rows("SELECT unpaid_amt FROM trade WHERE sp_code = 'SP001' AND tp_code = 'TP001'").get(0).get("unpaid_amt"));
    }
}
