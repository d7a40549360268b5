/*
 * Walks a store from its return history, through its delivered orders and an order's items, to the
 * return screen. It then sets a quantity through a dialog and attaches a photo by answering the
 * recorded camera request with a JPEG written to external storage. Finally it sends with a memo
 * and waits through awaitUpload for the progress dialog to close. returnScreen sets home and
 * history() reads it, so history only works after returnScreen. The other tests check the refusals
 * for a lone decimal point, a quantity above the supplied 5, and a missing photo.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderDetailForReturnActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderHistoryForReturnActivity;
import app.jaltenia.ilsongfnb.unique.ReturnActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A store files a return for an item of a delivered order (core.sql: 강남점's order O20261201001
 * from 일송식품, 삼겹살 5 supplied), with a photo that the camera of the host takes.
 */
public class ReturnRequestTest extends AppTest {

    /**
     * Set by each returnScreen call and read by history(); it is null before that.
     */
    private ChainActivity home;

    private ReturnHistoryActivity history() {
        home.findViewById(R.id.chain_return_btn).performClick();
        settle();
        return next(home, ReturnHistoryActivity.class);
    }

    /** The return screen for 삼겹살 of the delivered order, reached from the store's return history. */
    private ReturnActivity returnScreen() {
        home = login(2, "store1", ChainActivity.class);
        ReturnHistoryActivity his = history();
        his.findViewById(R.id.returnhis_addbtn).performClick();
        ChainOrderHistoryForReturnActivity orders = next(his, ChainOrderHistoryForReturnActivity.class);
        ListView list = orders.findViewById(R.id.order_historylist);
        // Only one order is listed, so row 0 below is that order.
        assertEquals("only the delivered order", 1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ChainOrderDetailForReturnActivity items = next(orders, ChainOrderDetailForReturnActivity.class);
        ((ListView) items.findViewById(R.id.itemlist_p)).performItemClick(null, 0, 0);
        ReturnActivity ret = next(items, ReturnActivity.class);
        assertEquals("삼겹살", text(ret, R.id.return_item));
        return ret;
    }

    private void quantity(ReturnActivity ret, String qnty) {
        ret.findViewById(R.id.return_qnty).performClick();
        // The quantity dialog's field is inputQuantity, and its positive button applies the value.
        AlertDialog dialog = lastDialog();
        ((EditText) dialog.findViewById(R.id.inputQuantity)).setText(qnty);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The host's camera: CameraActivity saves a JPEG under quaraFen/picture on the card and returns its path. */
    private File takePhoto(ReturnActivity ret) throws Exception {
        ret.findViewById(R.id.returnImg).performClick();
        // Robolectric records the camera intent instead of starting it. The test answers it below
        // with receiveResult.
        Intent camera = shadowOf(ret).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The file name is the current time in the camera's pattern. H, m and s are not
        // zero-padded, so 09:05:07 gives 9.5.7.
        File photo = new File(Environment.getExternalStorageDirectory(),
                "quaraFen/picture/" + new SimpleDateFormat("yyyy.MM.dd.H.m.s").format(new Date()) + ".jpg");
        // The write below needs quaraFen/picture to exist; mkdirs creates it when absent.
        photo.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        // A single coloured pixel keeps the 16x12 image from being uniform, so its bytes are
        // distinctive for the comparison after upload.
        img.setRGB(3, 4, 0xc03020);
        ImageIO.write(img, "jpg", photo);
        // The result carries the saved file under the key path, as the camera activity would
        // return it.
        shadowOf(ret).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        // A drawable on the image view shows the screen loaded the file for its preview.
        assertNotNull("the preview of the photo", ((ImageView) ret.findViewById(R.id.returnImg)).getDrawable());
        return photo;
    }

    /**
     * Waits until AsyncUpload's progress dialog closes: settle() alone may return while the upload
     * task is still being handed to its pool thread.
     */
    private void awaitUpload() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Up to 500 rounds of 10 ms, about five seconds. The loop ends without failing, so a stuck
        // upload shows up as a failed toast check instead.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            settle();
        }
    }

    @Test
    public void aStoreFilesAReturnWithAPhotoAndFindsItInItsHistory() throws Exception {
        ReturnActivity ret = returnScreen();
        quantity(ret, "3");
        File photo = takePhoto(ret);
        ret.findViewById(R.id.returnConfirmBtn).performClick();
        AlertDialog memo = lastDialog();
        ((EditText) memo.findViewById(R.id.qna_new)).setText("고기 색이 변했습니다");
        memo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitUpload();
        assertEquals("업로드 성공", lastToast());
        assertTrue(ret.isFinishing());

        ReturnHistoryActivity his = history();
        ListView list = his.findViewById(R.id.returnhis_list);
        // The store's two seeded returns plus the new one.
        assertEquals(3, list.getAdapter().getCount());
        int row = 0;
        // Finds the new code RT0004 instead of assuming its position. If the code is missing,
        // getItem runs past the end and the test fails.
        while (!"RT0004".equals(((ReturnListData) list.getAdapter().getItem(row)).getReturnNo()))
            row++;
        // The date column must begin with today's date.
        assertTrue(ReturnHistoryTest.row(list, row).startsWith("강남점 일송식품 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(ReturnHistoryTest.row(list, row).endsWith(" 반품요청"));

        list.performItemClick(null, row, row);
        ReturnHistoryDetailActivity d = next(his, ReturnHistoryDetailActivity.class);
        // the order was delivered 15 days ago (the seed dates it from today)
        assertEquals("삼겹살 3.0 " + LocalDate.now().minusDays(15), text(d, R.id.returnHis_item) + " " + text(d, R.id.returnHis_qnty)
                + " " + text(d, R.id.returnHis_prov_date));
        // The image served at the stored URL must match the written JPEG byte for byte.
        d.findViewById(R.id.returnHisDetail_imgExpand).performClick();
        String url = next(d, ReturnImgWebExpandActivity.class).getIntent().getStringExtra("imgUrl");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        assertEquals("고기 색이 변했습니다", rows("SELECT return_memo FROM returns WHERE return_code = 'RT0004'").get(0).get("return_memo"));
    }

    @Test
    public void aLoneDecimalPointLeavesTheQuantityAsItWas() throws Exception {
        ReturnActivity ret = returnScreen();
        // A lone dot is refused, and the quantity keeps its initial 0.0.
        quantity(ret, ".");
        assertEquals("반품수량을 숫자로 입력하세요", lastToast());
        assertEquals("0.0", text(ret, R.id.return_qnty));
    }

    @Test
    public void noMoreThanWasSuppliedAndNotWithoutAPhoto() throws Exception {
        ReturnActivity ret = returnScreen();
        // 6 is more than the 5 supplied, so the dialog shows both numbers as decimals and the
        // quantity stays 0.0.
        quantity(ret, "6");
        assertEquals("반품수량(6.0)은 납품수량(5.0)을 초과할 수 없습니다!",
                shadowOf(lastDialog()).getMessage().toString());
        assertEquals("0.0", text(ret, R.id.return_qnty));

        ret.findViewById(R.id.returnConfirmBtn).performClick();
        // Sending without a photo is refused before any row is stored.
        assertEquals("첨부 이미지가 없습니다. 사진 촬영을 먼저 하세요", lastToast());
        assertTrue(rows("SELECT return_code FROM returns WHERE return_code = 'RT0004'").isEmpty());
    }
}
