package app.jaltenia.ilsongfnb.form.sales;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.util.AsyncUpload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Sign pad for a sales report, opened from ReportSignedCheckActivity with the extras cp_code and
 * sp_code. The user signs with a finger; the send button saves the drawing as a PNG in the cache
 * folder and uploads it to Put_Sales_Report_Sign.php with cp_code, sp_code and the file part
 * "imgfile". AsyncUpload finishes this activity after a successful upload (it is started with no
 * callback), and ReportSignedCheckActivity reloads the sign state on restart.
 */
public class DrawSignPadActivity extends MyBaseActivity implements View.OnClickListener {

    private String m_cpCode;
    private String m_spCode;
    private SignPadView m_signPad;
    private String m_fileFullPath;

    // for upload the sign image
    private HashMap<Object, Object> m_upload_param = new HashMap<Object, Object>();
    private HashMap<Object, Object> m_upload_file = new HashMap<Object, Object>();
    private AsyncTask<Object, Integer, String> m_uploadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_sales_sign_pad);

        Intent intent = getIntent();
        m_cpCode = intent.getStringExtra("cp_code");
        m_spCode = intent.getStringExtra("sp_code");

        m_signPad = (SignPadView) findViewById(R.id.sign_pad_view);

        Button clearBtn = (Button) findViewById(R.id.sign_pad_clear);
        Button sendBtn = (Button) findViewById(R.id.sign_pad_send);
        clearBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The saved sign file is only needed for the upload.
        if (m_fileFullPath != null) {
            new File(m_fileFullPath).delete();
            m_fileFullPath = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_pad_clear) {
            m_signPad.clear();
        }
        else if (v.getId() == R.id.sign_pad_send) {
            sendSign();
        }
    }

    /**
     * Refuses an empty pad. Otherwise saves the sign and starts the upload; a second press while
     * an upload is running is ignored.
     */
    private void sendSign() {
        if (m_signPad.isEmpty()) {
            Toast.makeText(this, "서명을 먼저 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_uploadTask != null && m_uploadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        if (!saveSignFile()) {
            Toast.makeText(this, "서명 이미지를 저장할 수 없습니다", Toast.LENGTH_SHORT).show();
            return;
        }

        m_upload_param.clear();
        m_upload_param.put("cp_code", m_cpCode == null ? "" : m_cpCode);
        m_upload_param.put("sp_code", m_spCode == null ? "" : m_spCode);

        m_upload_file.clear();
        m_upload_file.put("imgfile", m_fileFullPath);

        String sendURL = getResources().getString(R.string.SERVER_BASE_URL) + "Put_Sales_Report_Sign.php";
        // With no callback, AsyncUpload finishes this activity after a "true:..." reply.
        m_uploadTask = new AsyncUpload(DrawSignPadActivity.this, m_upload_param, m_upload_file, sendURL, null);
        m_uploadTask.execute();
    }

    /**
     * Writes the pad as sign_<time>.png in the cache folder and keeps its path in
     * m_fileFullPath. A previous sign file of this screen is removed first.
     */
    private boolean saveSignFile() {
        Bitmap bitmap = m_signPad.getSignBitmap();
        if (bitmap == null) {
            return false;
        }

        if (m_fileFullPath != null) {
            new File(m_fileFullPath).delete();
            m_fileFullPath = null;
        }

        File file = new File(getCacheDir(), "sign_" + System.currentTimeMillis() + ".png");
        FileOutputStream fOutputStream = null;
        boolean saved = false;

        try {
            fOutputStream = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        } finally {
            try {
                if (fOutputStream != null)
                    fOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap.recycle();
        }

        if (saved) {
            m_fileFullPath = file.getAbsolutePath();
        } else {
            file.delete();
        }
        return saved;
    }
}
