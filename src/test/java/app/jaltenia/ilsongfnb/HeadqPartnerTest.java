/*
 * Checks the headquarters partner list and phone calls. Tapping a partner's number opens
 * PhoneCallActivity, which asks before starting a dial intent, and a blank number is refused.
 */
package app.jaltenia.ilsongfnb;

import static app.jaltenia.ilsongfnb.HeadqOrdersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import org.junit.Test;

public class HeadqPartnerTest extends AppTest {

    @Test
    public void tappingAPartnersNumberOffersToCallIt() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        home.findViewById(R.id.hq_partner_btn).performClick();
        HeadqPartnerActivity partners = next(home, HeadqPartnerActivity.class);
        ListView list = partners.findViewById(R.id.hq_partnerList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("대한인테리어", text(row(list, 0), R.id.headq_partner_name));
        assertEquals("(오시공)", text(row(list, 0), R.id.headq_partner_contact_name));

        // The phone view sits inside the row, so clicking it rather than the row starts the call
        // screen with that partner's number.
        row(list, 0).findViewById(R.id.headq_partner_phone).performClick();
        PhoneCallActivity call = next(partners, PhoneCallActivity.class);
        assertEquals("0215550001 로 전화를 거시겠습니까?", shadowOf(lastDialog()).getMessage().toString());
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming starts ACTION_DIAL with a tel: URI, which opens the dialer with the number
        // filled in instead of placing the call.
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0215550001", dial.getDataString());
    }

    @Test
    public void anEmptyNumberIsRefused() {
        // A single space counts as no number: the screen shows a toast and finishes.
        PhoneCallActivity call = start(PhoneCallActivity.class, new Intent(app, PhoneCallActivity.class).putExtra("phone", " "));
        assertEquals("전화번호가 없습니다.", lastToast());
        assertTrue(call.isFinishing());
    }
}
