/*
 * Walks from the headquarters login through the operating-store list to the signature screen of
 * store SP001's sixth stage. It then checks three things: signing on the pad, opening the stored
 * signature image, and the report page the screen loads. openCheck does the login walk once per
 * test and keeps the stage screen in stages, so later calls only click the stage button again.
 * openPad builds on openCheck and checks the button caption before opening the pad. Results are
 * read both on screen (toasts, finishing activities, intent extras) and from the server's
 * sales_report_sign rows.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.form.sales.DrawSignPadActivity;
import app.jaltenia.ilsongfnb.form.sales.ReportSignedCheckActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOperatingListActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOperatingSpProcessActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;

/** The owner's signature on the operating report: the last stage of an operating store. */
public class ReportSignedCheckTest extends SalesTestBase {

    /**
     * Set by the first openCheck of a test. JUnit makes a new instance for each test, so each test
     * logs in once.
     */
    private SalesOperatingSpProcessActivity stages;

    /** The signature stage of the operating store 강남점. */
    private ReportSignedCheckActivity openCheck() {
        if (stages == null) {
            HeadqActivity home = login(1, "headq", HeadqActivity.class);
            click(home, R.id.headq_sales_operating_sp);
            SalesOperatingListActivity list = next(home, SalesOperatingListActivity.class);
            tap((ListView) list.findViewById(R.id.sales_store_list), 0);
            stages = next(list, SalesOperatingSpProcessActivity.class);
        }
        // The stage screen is reused, but each click opens a new signature screen. Its button
        // caption therefore reflects what the server has stored at that moment.
        click(stages, R.id.sales_stage6_btn);
        return next(stages, ReportSignedCheckActivity.class);
    }

    private DrawSignPadActivity openPad() {
        ReportSignedCheckActivity check = openCheck();
        // This caption shows before any signature is stored. After signing it changes, as the
        // first test checks.
        assertEquals("확인 서명하기", text(check, R.id.report_signed_btn));
        click(check, R.id.report_signed_btn);
        return next(check, DrawSignPadActivity.class);
    }

    @Test
    public void theOwnerSignsTheReport() throws Exception {
        DrawSignPadActivity pad = openPad();
        View signPad = pad.findViewById(R.id.sign_pad_view);
        // Down, move and up make one stroke from (20,30) through (80,60) to (140,40), so the pad
        // has a drawing to send. The empty-pad test sends with no stroke at all.
        touch(signPad, MotionEvent.ACTION_DOWN, 20, 30);
        touch(signPad, MotionEvent.ACTION_MOVE, 80, 60);
        touch(signPad, MotionEvent.ACTION_UP, 140, 40);
        click(pad, R.id.sign_pad_send);
        assertToast("업로드 성공");
        assertTrue(pad.isFinishing());

        // Opened again rather than reused, so the screen reloads and sees the signature just
        // stored.
        ReportSignedCheckActivity check = openCheck();
        assertEquals("서명 확인하기", text(check, R.id.report_signed_btn));
        click(check, R.id.report_signed_btn);
        Activity image = next(check, ReturnImgWebExpandActivity.class);
        String url = image.getIntent().getStringExtra("imgUrl");
        // The image screen must get exactly the URL the server stored for store SP001.
        assertEquals(url, rows("SELECT sign_url FROM sales_report_sign WHERE sp_code = 'SP001'").get(0).get("sign_url"));
        try (InputStream in = new URL(url).openStream()) {
            byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
            // Arrays.copyOf pads with zeros when fewer than four bytes arrive. A short or empty
            // download therefore fails this comparison instead of throwing.
            assertArrayEquals(png, Arrays.copyOf(in.readAllBytes(), 4));
        }
    }

    @Test
    public void theReportPageShowsTheStoredReport() throws Exception {
        WebView page = openCheck().findViewById(R.id.report_detail_img);
        // Reads back the URL the WebView was last asked to load, so the test covers both the
        // address the screen chose and the text the server serves there.
        try (InputStream in = new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The header fields are joined by newlines in the served text. Passing the text as the
            // failure message shows the whole page on a mismatch.
            assertTrue(text, text.contains("제목: 강남점 12월 운영점검\n작성자: 장슈퍼\n작성일: 2026-12-03 11:00"));
            assertTrue(text, text.contains("주방 동선 개선이 필요합니다."));
        }
    }

    @Test
    public void anEmptyPadIsRefused() throws Exception {
        DrawSignPadActivity pad = openPad();
        click(pad, R.id.sign_pad_send);
        assertToast("서명을 먼저 해주세요");
        assertFalse(pad.isFinishing());
        // An empty sign table shows the refusal came before any upload.
        assertTrue(rows("SELECT * FROM sales_report_sign").isEmpty());
    }

    private void touch(View v, int action, float x, float y) {
        // Builds an event with zero down and event times and no meta state, and dispatches it
        // straight to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
