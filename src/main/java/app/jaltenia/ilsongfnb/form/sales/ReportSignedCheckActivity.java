/*
 * Shows one sales report from the server and lets the user either sign it or view the existing
 * signature. On create and restart, reqReportSignCheckFromServer posts cp_code and sp_code to
 * Get_Sales_Report_Sign_Check.php through a ServerRequest; mResHandler parses the EUC-KR XML reply
 * into a Bundle and sends it to mReportSignCheckHandler, which loads the report URL into the
 * WebView and labels the button from the sign URL. That stored sign URL then decides what onClick
 * opens: the literal "xx" leads to DrawSignPadActivity with both codes, any other value to
 * ReturnImgWebExpandActivity with that URL.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnImgWebExpandActivity;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReportSignedCheckActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * The only request code; m_cmd is set to it before each request so mResHandler knows which
     * reply to parse.
     */
    private static int REQ_REPORT_SIGN_CHECK = 1;

    private String m_cpCode;
    private String m_spCode;
    private Button m_report_signed_btn;
    private WebView m_reportView;
    private int m_cmd;
    /**
     * Request parameters, cleared and refilled before each request so no key from an earlier
     * request remains.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
    private ServerRequest serverRequest_insert = null;
    /**
     * Filled from the first report_url and sign_url of the last reply that had both; they keep
     * their previous values when a reply lacks either.
     */
    private String m_report_url = "";
    private String m_sign_url = "";
    private DBAdapter m_dbAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_report_signed_detail);

        // The database adapter is opened here and closed in onDestroy before super, so it stays
        // open for the activity's whole lifetime.
        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        Intent intent = getIntent();
        // Both codes come from the starting intent; they are sent with every request and passed on
        // to the signing pad.
        m_cpCode = intent.getStringExtra("cp_code");
        m_spCode = intent.getStringExtra("sp_code");


        m_report_signed_btn = (Button) findViewById(R.id.report_signed_btn);
        m_report_signed_btn.setOnClickListener(this);

        m_reportView = (WebView) findViewById(R.id.report_detail_img);

        reqReportSignCheckFromServer();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        reqReportSignCheckFromServer();
    }

    @Override
    protected void onDestroy() {
        m_dbAdapter.close();
        super.onDestroy();
    }

    private void reqReportSignCheckFromServer() {
        m_cmd = REQ_REPORT_SIGN_CHECK;

        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_spCode);

        String WEB_SERVER_URL = getResources().getString(R.string.SERVER_BASE_URL) + "Get_Sales_Report_Sign_Check.php";

        // The same handler is given to ServerRequest and used by mResHandler; the progress dialog
        // opened next is dismissed by that handler when the reply arrives.
        serverRequest_insert = new ServerRequest(WEB_SERVER_URL, m_param, mResHandler, mReportSignCheckHandler);
        serverRequest_insert.start();

        m_pDialog = ProgressDialog.show(ReportSignedCheckActivity.this, "", "보고서 확인 서명 가져오는중...");

        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Runs when the HTTP reply arrives: the body is parsed and the resulting Bundle is sent under
     * "resp" to mReportSignCheckHandler, which handles it on the main thread that created it, so
     * all UI changes happen there. The return value carries nothing; the result travels in the
     * message.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){
        @Override
        public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {

            HttpEntity entity = response.getEntity();
            Bundle bundle = new Bundle();

            if(m_cmd == REQ_REPORT_SIGN_CHECK) {
                Message msg = mReportSignCheckHandler.obtainMessage();
                bundle.putBundle("resp", ReportSignCheckXmlParsing(entity));
                msg.setData(bundle);
                mReportSignCheckHandler.sendMessage(msg);
            }

            return null;
        }
    };

    /**
     * Walks the XML events and collects the text of every report_url and sign_url element in
     * document order. The set flag is true only between a start tag and the next end tag, so text
     * after an end tag is skipped: for <report_url>A</report_url>, a newline, then
     * <sign_url>B</sign_url>, the lists get "A" and "B" and the newline is ignored.
     */
    public Bundle ReportSignCheckXmlParsing(HttpEntity httpEntity) {
        Bundle bundle = new Bundle();
        XmlPullParserFactory parserCreator;
        String tagName = "";
        ArrayList<String> report_url_data = new ArrayList<String>();
        ArrayList<String> sign_url_data = new ArrayList<String>();
        boolean set = true;

        try {
            parserCreator = XmlPullParserFactory.newInstance();

            parserCreator.setNamespaceAware(true);
            XmlPullParser parser = parserCreator.newPullParser();

            // The body is read as EUC-KR.
            parser.setInput(httpEntity.getContent(), "euc-kr");
            int parserEvent = parser.getEventType();

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {

                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        set = true;
                        break;
                    case XmlPullParser.END_TAG:
                        set = false;
                        break;
                    case XmlPullParser.TEXT:
                        if (set) {
                            if("report_url".equals(tagName)) {
                                report_url_data.add(parser.getText());
                            }
                            else if("sign_url".equals(tagName)) {
                                sign_url_data.add(parser.getText());
                            }
                        }
                        break;
                }
                parserEvent = parser.next();
            }

        } catch (Exception e) {
            // Any parse or I/O error ends the walk; values collected before it are still returned.
            e.printStackTrace();
        }

        // An empty list is left out of the Bundle, so the handler finds null for that key and
        // shows the error toast.
        if (report_url_data.size() != 0) {
            bundle.putStringArrayList("report_url", report_url_data);
        }
        if (sign_url_data.size() != 0) {
            bundle.putStringArrayList("sign_url", sign_url_data);
        }

        return bundle;
    }

    private Handler mReportSignCheckHandler =  new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The request thread is interrupted and the progress dialog closed before the reply is
            // examined, so both happen on failure too.
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle bundle = msg.getData().getBundle("resp");

            // Both keys must be present; only the first value of each is used, so extra elements
            // in the reply have no effect.
            if (bundle == null || bundle.getStringArrayList("report_url") == null
                    || bundle.getStringArrayList("sign_url") == null) {
                Toast.makeText(ReportSignedCheckActivity.this, "보고서를 가져올 수 없습니다!", Toast.LENGTH_SHORT).show();
            }
            else {
                m_report_url = bundle.getStringArrayList("report_url").get(0);
                m_sign_url = bundle.getStringArrayList("sign_url").get(0);

                // The literal "xx" in sign_url selects the sign label; any other value is treated
                // as a signature image URL to view.
                if("xx".equals(m_sign_url)) {
                    m_report_signed_btn.setText("확인 서명하기");
                }
                else {
                    m_report_signed_btn.setText("서명 확인하기");
                }

                loadImageWebView(m_report_url, m_reportView);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.report_signed_btn) {
            Bundle b = new Bundle();
            Intent i = null;

            // Same "xx" test on the same field as the handler, so the action matches the label set
            // from the last reply.
            if("xx".equals(m_sign_url)) {
                i = new Intent(ReportSignedCheckActivity.this, DrawSignPadActivity.class);
                b.putString("cp_code",  m_cpCode);
                b.putString("sp_code", m_spCode);
            }
            else {
                i = new Intent(ReportSignedCheckActivity.this, ReturnImgWebExpandActivity.class);
                b.putString("imgUrl", m_sign_url);
            }

            i.putExtras(b);
            startActivity(i);
        }
    }

    // web image 로딩
    public void loadImageWebView(String img_path, WebView wv) {
        // Sets up the WebView like the report list adapter does: transparent background, hidden
        // scroll bars, no cache so the report is fetched again each time, zoom, and a wide
        // viewport in overview mode so the page starts zoomed out to fit its width, then loads the
        // URL.
        WebSettings settings = wv.getSettings();
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setHorizontalScrollBarEnabled(false);// 가로 스크롤 숨김
        wv.setVerticalScrollBarEnabled(false);// 세로 스크롤 숨김

        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setScrollbarFadingEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        wv.loadUrl(img_path);
    }

    private class MyWebChromeClient extends WebChromeClient {
        // 새창이 오픈되려고할 때 실행된다.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture,
                    resultMsg);
        }

        // alert() 나오기
        @Override
        public boolean onJsAlert(WebView view, String url, String msg,
                                 final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("알림")
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();
            return true;
        }

        // confirm() 나오기
        @Override
        public boolean onJsConfirm(WebView view, String url, String msg,
                                   final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("알림")
                    .setMessage(msg)
                    .setPositiveButton("네",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton("아니오",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.cancel();
                                }
                            }).setCancelable(false).create().show();
            return true;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
