/*
 * Tests the report screens of a store's opening stage as headquarters. Expanding a report fetches
 * its text and comments; comments can be added and then edited in place. New reports can be sent
 * to a colleague or with a photo. openReports logs in only on its first call and keeps the stage
 * screen in a field, so a test can reopen the list to see what it stored. takePhoto answers the
 * camera request with a file written where PHOTO points, and removePhoto deletes that file after
 * each test.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.form.sales.ReportListActivity;
import app.jaltenia.ilsongfnb.form.sales.ReportWritingActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOpenScheduledListActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOpenScheduledSpProcessActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Reports on a store's stage: the list, comments, and a new report with a photo. */
public class ReportListTest extends SalesTestBase {

    /** Where CameraActivity saves its picture and what it returns under "path". */
    private static final File PHOTO = new File("/mnt/sdcard/quaraFen/picture/2026.12.17.10.5.30.jpg");

    /**
     * Filled on the first openReports call in a test and reused by later calls.
     */
    private SalesOpenScheduledSpProcessActivity stages;

    /**
     * Deletes the file, then each parent folder up to /mnt. File.delete fails on a folder that
     * still has entries, so only folders left empty are removed.
     */
    @After
    public void removePhoto() {
        // the picture, then the folders made for it if they are empty
        for (File f = PHOTO; f != null && !f.getPath().equals("/mnt"); f = f.getParentFile())
            f.delete();
    }

    /** The reports of the first stage of the store to open 판교점. */
    private ReportListActivity openReports() {
        // Logs in only once per test; a later call reuses the stage screen and just taps the stage
        // button again.
        if (stages == null) {
            HeadqActivity home = login(1, "headq", HeadqActivity.class);
            click(home, R.id.headq_sales_open_schedule_sp);
            SalesOpenScheduledListActivity list = next(home, SalesOpenScheduledListActivity.class);
            tap((ListView) list.findViewById(R.id.sales_store_list), 0);
            stages = next(list, SalesOpenScheduledSpProcessActivity.class);
        }
        click(stages, R.id.sales_stage1_btn);
        return next(stages, ReportListActivity.class);
    }

    /** Opens a report (its text and comments are fetched) and returns the list's adapter. */
    private ExpandableListAdapter expand(ReportListActivity reports, int group) {
        // Expanding the group starts the fetch, and settle lets it finish before the adapter is
        // read.
        ExpandableListView view = reports.findViewById(R.id.report_list);
        view.expandGroup(group);
        settle();
        return view.getExpandableListAdapter();
    }

    /**
     * Builds a fresh child view from the adapter, so its text can be read without the list laying
     * it out.
     */
    private static View child(ReportListActivity reports, int group, int child) {
        ExpandableListView view = reports.findViewById(R.id.report_list);
        return view.getExpandableListAdapter().getChildView(group, child, false, null, view);
    }

    @Test
    public void aTapOnAReportRowOpensIt() {
        ReportListActivity reports = openReports();
        ExpandableListView view = reports.findViewById(R.id.report_list);
        // The list's first child view is the report's group row.
        View row = view.getChildAt(0);
        // a finger's tap in the middle of the row, as the list gets it
        long t = SystemClock.uptimeMillis();
        // The centre of the row in list coordinates: half its width across, and its top plus half
        // its height down.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point make a tap. Idling the main looper for a
        // second then runs the click the list posts for it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertTrue(view.isGroupExpanded(0));
        assertEquals("점주 희망 오픈일은 2월 초입니다.", text(child(reports, 0, 0), R.id.report_detail_content));
    }

    @Test
    public void commentsOnAReport() throws Exception {
        ReportListActivity reports = openReports();
        ExpandableListAdapter adapter = expand(reports, 0);
        assertEquals(1, adapter.getGroupCount());
        // One report with two children: its text and the comment-button row.
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("점주 희망 오픈일은 2월 초입니다.", text(child(reports, 0, 0), R.id.report_detail_content));
        assertEquals("홍길동", text(child(reports, 0, 0), R.id.report_detail_writer));

        child(reports, 0, 1).findViewById(R.id.report_detail_reply_btn).performClick();
        ((EditText) lastDialog().findViewById(R.id.report_new)).setText("계약서 초안을 보냈습니다");
        confirm();
        // The new comment goes in at child 1, between the report text and the button row, so the
        // group now has three children. The server keeps it under the logged-in user's id U001.
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals("계약서 초안을 보냈습니다", text(child(reports, 0, 1), R.id.report_detail_content));
        assertEquals("U001", rows("SELECT send_id FROM sales_report_entry WHERE content_text = '계약서 초안을 보냈습니다'").get(0).get("send_id"));

        // a tap on one's own comment changes it
        ((ExpandableListView) reports.findViewById(R.id.report_list)).performItemClick(null, 2, 0);
        EditText edit = lastDialog().findViewById(R.id.report_new);
        assertEquals("계약서 초안을 보냈습니다", edit.getText().toString());
        edit.setText("계약서 최종본을 보냈습니다");
        confirm();
        assertEquals("계약서 최종본을 보냈습니다", text(child(reports, 0, 1), R.id.report_detail_content));
        // Editing changes the comment in place, so the count stays three.
        assertEquals(3, adapter.getChildrenCount(0));
    }

    @Test
    public void writesAReportToAColleague() throws Exception {
        ReportWritingActivity writing = newReport(openReports());
        // the colleagues come by team; 장슈퍼 is the one of the second team (슈퍼바이저팀)
        click(writing, R.id.report_receiver_btn);
        ExpandableListView teams = lastDialog().findViewById(R.id.form_group_elmt_list);
        // With group 0 collapsed, flat position 2 after expanding group 1 is that team's first
        // member.
        teams.expandGroup(1);
        teams.performItemClick(null, 2, 0);
        assertEquals("장슈퍼", text(writing, R.id.report_receiver));
        click(writing, R.id.report_send);
        assertToast("보고서 작성이 전송되었습니다.");
        // A sent report closes the writing screen and is stored with the chosen receiver's id.
        assertTrue(writing.isFinishing());
        assertEquals("U005", rows("SELECT receive_id FROM sales_report WHERE title = '오픈일 확정'").get(0).get("receive_id"));

        ExpandableListView view = openReports().findViewById(R.id.report_list);
        // Reopened, the list holds two reports with the new one first.
        assertEquals(2, view.getExpandableListAdapter().getGroupCount());
        assertEquals("오픈일 확정", text(view.getExpandableListAdapter().getGroupView(0, false, null, view), R.id.report_title));
    }

    @Test
    public void writesAReportWithAPhoto() throws Exception {
        ReportWritingActivity writing = newReport(openReports());
        byte[] jpeg = jpeg();
        takePhoto(writing, jpeg);
        click(writing, R.id.report_send);
        assertToast("서버에 성공적으로 전송하였습니다");
        assertTrue(writing.isFinishing());

        ReportListActivity reports = openReports();
        expand(reports, 0);
        ExpandableListView view = reports.findViewById(R.id.report_list);
        assertEquals("오픈일 확정", text(view.getExpandableListAdapter().getGroupView(0, true, null, view), R.id.report_title));
        View body = child(reports, 0, 0);
        assertEquals("2월 3일로 확정했습니다", text(body, R.id.report_detail_content));
        assertEquals(View.VISIBLE, body.findViewById(R.id.report_detail_img_linear).getVisibility());

        // the photo opens large, from where the server keeps it
        body.findViewById(R.id.report_detail_imgExpand).performClick();
        Activity image = next(reports, ReturnImgWebExpandActivity.class);
        // The large-image screen gets the photo's server URL, and the bytes read from that URL
        // must equal those uploaded.
        try (InputStream in = new URL(image.getIntent().getStringExtra("imgUrl")).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
    }

    @Test
    public void aReportWithAPhotoIsSentOffTheMainThread() throws Exception {
        ReportWritingActivity writing = newReport(openReports());
        takePhoto(writing, jpeg());
        writing.findViewById(R.id.report_send).performClick();
        // The click is made without settle, and the activity is still open because the upload has
        // not finished. Only after settle do the success toast and finishing follow.
        assertFalse(writing.isFinishing()); // the tap returns while the upload runs
        settle();
        assertEquals("서버에 성공적으로 전송하였습니다", lastToast());
        assertTrue(writing.isFinishing());
    }

    @Test
    public void aPhotoTooLargeIsRefused() throws Exception {
        ReportWritingActivity writing = newReport(openReports());
        // 3,000,001 bytes, one past three million, is refused. The screen stays open and the stage
        // still has only its one seeded report.
        takePhoto(writing, new byte[3000001]);
        click(writing, R.id.report_send);
        assertToast("사진이 너무 큽니다. 해상도를 낮추고 새로 촬영하세요");
        assertFalse(writing.isFinishing());
        assertEquals("1", rows("SELECT COUNT(*) AS c FROM sales_report WHERE sp_code = 'SO001'").get(0).get("c"));
    }

    /**
     * Opens the writing screen from the list and fills in the title and body the send tests
     * expect.
     */
    private ReportWritingActivity newReport(ReportListActivity reports) {
        click(reports, R.id.report_new);
        ReportWritingActivity writing = next(reports, ReportWritingActivity.class);
        ((EditText) writing.findViewById(R.id.report_title)).setText("오픈일 확정");
        ((EditText) writing.findViewById(R.id.report_content)).setText("2월 3일로 확정했습니다");
        return writing;
    }

    /** The attach button opens the camera; the host's camera saves a picture and returns its path. */
    private void takePhoto(ReportWritingActivity writing, byte[] picture) throws Exception {
        // The attach button must start the camera activity for a result. Instead of running the
        // camera, the test writes the picture where PHOTO points and delivers RESULT_OK with that
        // path, as the camera would.
        click(writing, R.id.report_attachedImg);
        ShadowActivity.IntentForResult camera = shadowOf(writing).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        PHOTO.getParentFile().mkdirs();
        Files.write(PHOTO.toPath(), picture);
        shadowOf(writing).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("path", PHOTO.getPath()));
        settle();
    }

    /**
     * Encodes a 16 by 16 RGB image, all black since a new BufferedImage is zero-filled, as JPEG
     * with ImageIO; it is small enough to be accepted.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

}
