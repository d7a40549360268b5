/*
 * Robolectric tests of the community board, run with store1 of group 2 logged in. board() builds
 * the list directly with the group extra, writing() opens the writing screen from the list's new
 * button, send() fills in the post and taps send, and takePicture() answers the camera request
 * with a real JPEG file on disk. The tests cover a post to a picked member and its reply, a photo
 * post whose image is served back, the alarm parameter and the off-main-thread send, a failed
 * upload, and an oversized photo. Tests that swap a server handler put back the BoardsEndpoints
 * handlers in finally, so the tests after them see the normal endpoints.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.form.community.CommunityListActivity;
import app.jaltenia.ilsongfnb.form.community.CommunityWritingActivity;
import app.jaltenia.ilsongfnb.unique.ChainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.BoardsEndpoints;
import stub.StubServer;

public class CommunityTest extends BoardsTest {
    /**
     * Kept so a test can cycle the board through its lifecycle and make it read the list again
     * after a post.
     */
    private ActivityController<CommunityListActivity> host;

    /** A store logs in; the host then opens the community board, which nothing in the app starts. */
    private CommunityListActivity board() {
        login(2, "store1", ChainActivity.class);
        host = Robolectric.buildActivity(CommunityListActivity.class,
                new Intent(app, CommunityListActivity.class).putExtra("group", 2)).setup();
        settle();
        return host.get();
    }

    private CommunityWritingActivity writing(CommunityListActivity board) {
        board.findViewById(R.id.report_new).performClick();
        return next(board, CommunityWritingActivity.class);
    }

    private void send(CommunityWritingActivity w, String title, String content) {
        ((EditText) w.findViewById(R.id.report_title)).setText(title);
        ((EditText) w.findViewById(R.id.report_content)).setText(content);
        w.findViewById(R.id.report_send).performClick();
        settle();
    }

    /** Takes a picture as the host's camera would: CameraActivity's file, returned under "path". */
    private File takePicture(CommunityWritingActivity w, int padding) throws Exception {
        w.findViewById(R.id.report_attachedImg).performClick();
        ShadowActivity.IntentForResult cam = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), cam.intent.getComponent().getClassName());
        File dir = new File("/mnt/sdcard/quaraFen/picture");
        if (!dir.isDirectory() && !dir.mkdirs())
            dir = Files.createTempDirectory("picture").toFile();
        // The fixed file name is overwritten on each call and deleted when the JVM exits.
        File photo = new File(dir, "2026.12.15.10.30.5.jpg");
        photo.deleteOnExit();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        jpeg.write(new byte[padding]);
        Files.write(photo.toPath(), jpeg.toByteArray());
        shadowOf(w).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        settle();
        return photo;
    }

    @Test
    public void aPostToAMemberIsListedAndGetsAReply() throws Exception {
        CommunityListActivity board = board();
        CommunityWritingActivity w = writing(board);
        w.findViewById(R.id.report_receiver_btn).performClick();
        AlertDialog picker = lastDialog();
        ExpandableListView members = picker.findViewById(R.id.form_group_elmt_list);
        assertEquals("영업팀", members.getExpandableListAdapter().getGroup(0));
        // Tapping group 0 expands it, so its first member moves to flat position 1; tapping that
        // position picks the member.
        tap(members, 0);
        tap(members, 1);
        assertEquals("홍길동", ((TextView) w.findViewById(R.id.report_receiver)).getText().toString());
        send(w, "주말 행사 후기", "고객 반응이 좋았습니다");
        assertEquals("보고서 작성이 전송되었습니다.", lastToast());
        assertTrue(w.isFinishing());
        List<Map<String, String>> post = rows("SELECT send_id, receive_id FROM boards_post WHERE title = '주말 행사 후기'");
        // The sender's and the picked member's user codes are stored, not their names.
        assertEquals("U002", post.get(0).get("send_id"));
        assertEquals("U001", post.get(0).get("receive_id"));

        // back on the board, the list is read again
        host.pause().stop().restart().start().resume();
        settle();
        ExpandableListView list = board.findViewById(R.id.report_list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("주말 행사 후기", text(row(list, 0), R.id.report_title));
        assertEquals("김강남", text(row(list, 0), R.id.report_writer));
        // Expanding group 0 puts its children at flat positions 1 and up: position 1 is the post's
        // content, and position 2 holds the reply button.
        tap(list, 0);
        assertEquals("고객 반응이 좋았습니다", text(row(list, 1), R.id.report_detail_content));
        // A post with no photo hides the image section.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.report_detail_img_linear).getVisibility());

        row(list, 2).findViewById(R.id.report_detail_reply_btn).performClick();
        confirm(lastDialog(), R.id.report_new, "다음 행사도 기대합니다");
        // After the reply, group 0 has three children, and the reply's text shows at flat position
        // 2.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("다음 행사도 기대합니다", text(row(list, 2), R.id.report_detail_content));
        // The post and its reply give two rows in boards_post_content.
        assertEquals(2, rows("SELECT * FROM boards_post_content c JOIN boards_post p ON p.q_idx = c.q_idx"
                + " WHERE p.title = '주말 행사 후기'").size());
    }

    @Test
    public void aPostWithAPhotoShowsTheUploadedPhoto() throws Exception {
        CommunityListActivity board = board();
        CommunityWritingActivity w = writing(board);
        File photo = takePicture(w, 0);
        send(w, "매장 새 간판", "설치 완료했습니다");
        // A photo post goes through the upload path, which shows its own toast in place of the
        // plain post's.
        assertEquals("서버에 성공적으로 전송하였습니다", lastToast());
        assertTrue(w.isFinishing());

        host.pause().stop().restart().start().resume();
        settle();
        ExpandableListView list = board.findViewById(R.id.report_list);
        assertEquals("매장 새 간판", text(row(list, 0), R.id.report_title));
        tap(list, 0);
        assertEquals("설치 완료했습니다", text(row(list, 1), R.id.report_detail_content));
        row(list, 1).findViewById(R.id.report_detail_imgExpand).performClick();
        Intent big = shadowOf(board).getNextStartedActivity();
        assertEquals(ReturnImgWebExpandActivity.class.getName(), big.getComponent().getClassName());
        // the photo is served back at the URL the detail gives
        try (InputStream in = new URL(big.getStringExtra("imgUrl")).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void aPostWithAPhotoIsSentOffTheMainThreadWithItsAlarmReadable() throws Exception {
        CommunityWritingActivity w = writing(board());
        takePicture(w, 0);
        String[] alarm = new String[1];
        // A temporary handler records the request's alarm_url and answers with a q_idx and result
        // true.
        server.add("Put_Community_Write_withImage.php", r -> {
            alarm[0] = r.param("alarm_url");
            return StubServer.xml(StubServer.el("q_idx", "1") + StubServer.el("result", true));
        });
        try {
            ((EditText) w.findViewById(R.id.report_title)).setText("매장 새 간판");
            w.findViewById(R.id.report_send).performClick();
            // Still open right after the tap, because the upload runs on another thread; settle
            // then waits for it.
            assertFalse(w.isFinishing()); // the tap returns while the upload runs
            settle();
        } finally {
            BoardsEndpoints.register(server);
        }
        assertEquals("서버에 성공적으로 전송하였습니다", lastToast());
        assertTrue(w.isFinishing());
        assertEquals("김강남으로부터 커뮤니티 메시지가 왔습니다", alarm[0]);
    }

    @Test
    public void aFailedPhotoUploadIsShownAndKeepsThePost() throws Exception {
        CommunityWritingActivity w = writing(board());
        takePicture(w, 0);
        server.add("Put_Community_Write_withImage.php", r -> {
            // Throwing from the handler makes the upload request fail.
            throw new IllegalStateException("server down");
        });
        try {
            send(w, "매장 새 간판", "설치 완료했습니다");
        } finally {
            BoardsEndpoints.register(server);
        }
        assertEquals("서버에 전송을 실패하였습니다", lastToast());
        // After the failure the progress dialog is dismissed and the writing screen stays open, so
        // the post can be sent again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(w.isFinishing());
    }

    @Test
    public void aPhotoOver3MBIsRefused() throws Exception {
        CommunityWritingActivity w = writing(board());
        // Three million zero bytes of padding push the photo past the size limit.
        takePicture(w, 3_000_000);
        send(w, "큰 사진", "내용");
        assertEquals("사진이 너무 큽니다. 해상도를 낮추고 새로 촬영하세요", lastToast());
        assertFalse(w.isFinishing());
        // No row is stored for the refused post.
        assertEquals(0, rows("SELECT * FROM boards_post WHERE title = '큰 사진'").size());
    }
}
