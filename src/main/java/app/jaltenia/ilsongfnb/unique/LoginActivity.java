/*
 * Signs a user of one login group in against the server and opens that group's main screen.
 * onCreate reads the group, button id and an optional saved id and password from the Intent, fills
 * the form and tries loginToServer at once; the login button calls it again later. loginToServer
 * posts the form to Get_User_Login.php, mResHandler runs loginXmlParsing on the XML reply, which
 * also saves the user row in the local DBAdapter on success, and hands "ok" or "nok" to
 * mLoginHandler. mLoginHandler then shows the failure, asks for privacy-policy agreement and logs
 * in again, or updates the app badge and starts the group's next activity.
 */
package app.jaltenia.ilsongfnb.unique;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnHistoryActivity;
import app.jaltenia.ilsongfnb.ServerRequest;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    private EditText m_useridV, m_passwordV, m_phoneV;

    /**
     * Credentials last read from the form; loginXmlParsing writes them into the local user row
     * when the reply says "true".
     */
    private String m_myId;
    private String m_myPwd;

    private String m_myPhoneNum;
    /**
     * Profile values filled by loginXmlParsing from the matching reply tags and stored with the
     * user row; a tag missing from a reply leaves the previous value.
     */
    private String m_myName;
    private String m_myCode;
    private String m_myClass;
    /**
     * Always "30" by the time it is stored, because onCreate sets it in every path.
     */
    private String m_hisDur;
    private String m_cpCode;
    private String m_myGroup;
    private String m_mySerial;
    /**
     * Login group from the Intent, defaulting to 1; groups 1, 2, 3 and 5 each lead to their own
     * screen in mLoginHandler.
     */
    private int m_group;
    /**
     * Index under which this login's unread alarm count is kept in HnDistApplication for the
     * badge.
     */
    private int m_buttonId;
    private String m_buttonName;

    private String my_username;
    private String my_part_code;
    private String my_part_name;
    private String my_position_code;
    private String my_position_name;

    /**
     * Set by a "nok" reply; the next loginToServer re-saves the entered credentials for
     * m_buttonName and clears it.
     */
    private boolean m_loginFail = false;
    private String m_loginReason;
    private Context m_context;
    private DBAdapter m_dbAdapter;

    /**
     * Unread count from the reply's noncheck_count tag; starts at 0 and keeps its last value when
     * a reply lacks the tag.
     */
    private int m_alarmCnt;

    public static String PROJECT_ID = "YOUR_PROJECT_ID";

    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
    private ServerRequest serverRequest_insert = null;

    /**
     * Alarm setting copied from the stored user row in onCreate and written back unchanged on
     * every successful login.
     */
    private String m_alarm = "1";

    // For Agreement Popup
    private String m_agreeCheck = "0";
    private LayoutInflater m_inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_main);

        // Opened only for the setup reads below and closed there; every later use reopens and
        // closes it.
        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        m_context = this;

        m_group = getIntent().getIntExtra("group", 1);
		
		/*
		 * 그룹탭을 바꾸기 위하여 버튼의 id 가 필요함
		 */
        m_buttonId = getIntent().getIntExtra("buttonId", 1);
        m_buttonName = getIntent().getStringExtra("buttonName");
        m_dbAdapter.clearBzEntityTable(m_group);

        ((HnDistApplication) getApplication()).setGlobalInt(m_group);

        m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Server group code sent as login_group: values other than 1, 2 and 3 are sent as "5", so
        // group 4 would log in as "5".
        switch (m_group) {
            case 1:
                m_myGroup = "1";
                break;
            case 2:
                m_myGroup = "2";
                break;

            case 3:
                m_myGroup = "3";
                break;
            default:
                m_myGroup = "5";
                break;
        }

        // Only the stored alarm setting is taken from this group's row; without a row the defaults
        // below apply.
        Cursor cursor_user = m_dbAdapter.retrieveUser(m_group);
        if (cursor_user.getCount() != 0) {
            m_alarm = cursor_user.getString(cursor_user.getColumnIndex("alarm"));
            cursor_user.close();
            m_dbAdapter.close();
        } else {
            m_hisDur = "30";
            m_alarm = "1";
            cursor_user.close();
            m_dbAdapter.close();
        }

        m_hisDur = "30";

        // When the caller passes id and pwd the fields are prefilled, so the loginToServer call at
        // the end of onCreate logs in without a tap; without them that call only shows the
        // empty-id toast.
        String autoLoginId = getIntent().getStringExtra("id");

        if (autoLoginId != null) {
            m_myId = autoLoginId;
            m_myPwd = getIntent().getStringExtra("pwd");
        }

        m_myPhoneNum = getMyPhoneNumber();

        m_useridV = (EditText) findViewById(R.id.login_userid);
        m_passwordV = (EditText) findViewById(R.id.login_password);
        m_phoneV = (EditText) findViewById(R.id.login_phone);

        Button loginbtn = (Button) findViewById(R.id.login_loginBtn);
        loginbtn.setOnClickListener(this);

        m_useridV.setText(m_myId);
        m_passwordV.setText(m_myPwd);
        m_phoneV.setText(m_myPhoneNum);

        loginToServer();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back from ReturnHistoryActivity in group 5 closes this screen too, so the login
        // form is not shown again.
        if (m_group == 5)
            finish();
    }

    /**
     * Get user id and password from EditText and send it to do login process on
     * server
     *
     * @return false if a required field is empty, otherwise true
     */
    public Boolean loginToServer() {
        // All three fields are read fresh each call, so values prefilled in onCreate are used
        // unless the user edited them.
        m_myId = m_useridV.getText().toString();
        m_myPwd = m_passwordV.getText().toString();
        String m_phoneNum = m_phoneV.getText().toString();

        // Check validation
        if ("".equals(m_myId)) {
            Toast.makeText(LoginActivity.this, "회원 아이디를 입력하세요", Toast.LENGTH_SHORT).show();
            return false;
        } else if ("".equals(m_myPwd)) {
            Toast.makeText(LoginActivity.this, "비밀번호를 입력하세요", Toast.LENGTH_SHORT).show();
            return false;
        } else if ("".equals(m_phoneNum) && "".equals(m_myPhoneNum)) {
            // Refused only when no number was entered and none could be read from the phone.
            Toast.makeText(LoginActivity.this, "등록전화번호를 입력하세요", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // After a failed reply the retried credentials replace the stored entity for this
            // button: delete then insert keeps a single row per m_buttonName.
            if (m_loginFail) {
                m_dbAdapter.open();
                m_dbAdapter.deleteEntity(m_buttonName);
                m_dbAdapter.insertNewEntity(m_myId, m_myPwd, Integer.toString(m_group), m_buttonName);
                m_dbAdapter.close();
                m_loginFail = false;
            }

            // login_telnum is the typed number and read_telnum the one read in onCreate; both are
            // sent as they are, empty or not.
            m_param.clear();
            m_param.put("login_group", m_myGroup);
            m_param.put("login_id", m_myId);
            m_param.put("login_pw", m_myPwd);
            m_param.put("login_telnum", m_phoneNum);
            m_param.put("read_telnum", m_myPhoneNum);
            // agree is sent only after the box in AgreementPopUp was ticked or a reply's agree tag
            // was "1".
            if ("1".equals(m_agreeCheck))
                m_param.put("agree", m_agreeCheck);

            // mResHandler receives the HTTP reply and forwards the outcome to mLoginHandler, which
            // dismisses the progress dialog shown below.
            serverRequest_insert = new ServerRequest(
                    getResources().getString(R.string.SERVER_BASE_URL) + "Get_User_Login.php", m_param, mResHandler,
                    mLoginHandler);
            serverRequest_insert.start();
            m_pDialog = ProgressDialog.show(this, "", "로그인하는 중...");
            m_msgWaitHandler.sendEmptyMessage(0);
            m_msgCnt = 0;
        }// end of else

        return true;
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted on API 23 and above, null when no line
     * number is available, a number shorter than 8 characters unchanged, and otherwise "010" plus
     * its last 8 characters; e.g. "+821012345678" gives "01012345678".
     */
    public String getMyPhoneNumber() {
        String phone = null;

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The permission is requested only when no rationale is due; either way this call
                // returns "" and the number is not read until getMyPhoneNumber runs again.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                }

                return "";
            }

            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phone = mTelephonyMgr.getLine1Number(); // phone

            if (phone == null)
                return null;

            if (phone.length() < 8) {
                return phone;
            } else {
                phone = "010" + phone.substring(phone.length() - 8);
            }
        } else {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phone = mTelephonyMgr.getLine1Number(); // phone

            if (phone == null)
                return null;

            if (phone.length() < 8) {
                return phone;
            } else {
                phone = "010" + phone.substring(phone.length() - 8);
            }
        }
        return phone;
    }

    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 103;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Neither outcome changes any state, so a grant made now takes effect the next time
        // getMyPhoneNumber runs, which in this class happens only in onCreate.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
            }
        }
    }

    /**
     * Closes the activity with the given result code.
     *
     * @param resultCode
     */
    public void activityFinishResult(int resultCode) {
        Intent intent = new Intent();

        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        loginToServer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sets result code 0 for the caller before this screen finishes.
            this.activityFinishResult(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    // Handles the login result posted by the server response handler
    private Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs after mResHandler posts the parsed outcome under "resp"; the request and
            // progress dialog from loginToServer are ended first.
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();
            Bundle bundle = msg.getData();
            String login_result = bundle.getString("resp");

            // m_loginReason comes from the reply's reason tag; if no reason has ever been received
            // the toast shows "null".
            if ("nok".equals(login_result)) {
                Toast.makeText(LoginActivity.this, "로그인에 실패하였습니다.\n(" + m_loginReason + ")",
                        Toast.LENGTH_LONG).show();
                m_loginFail = true;
            } else {

                // Until m_agreeCheck is "1", from the reply's agree tag or the ticked box, each
                // successful reply stops here and shows the popup, whose confirm button logs in
                // again; the user row has already been saved by loginXmlParsing.
                if (!"1".equals(m_agreeCheck)) {
                    // 개인정보보호방침 동의 팝업
                    AgreementPopUp();
                    return;
                }

                int alarmCnt = m_alarmCnt;
                HnDistApplication hn_app = ((HnDistApplication) getApplication());
                // This button's count is stored first so the new value takes part in the maximum
                // below.
                hn_app.setGlobalUnCheckAlarmCnt(m_buttonId, alarmCnt);

                int maxGroup = hn_app.getMaxNumOfLoginBtn();

                // The badge is the largest unread count over all login buttons, not their sum:
                // counts 3, 0 and 7 give 7.
                int bage = 0;

                for (int i = 0; i < maxGroup; i++) {
                    if (bage < hn_app.getGlobalUnCheckAlarmCnt(i))
                        bage = hn_app.getGlobalUnCheckAlarmCnt(i);
                }

                // Set Application Badge
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", bage);
                intent.putExtra("badge_count_package_name", getResources().getString(R.string.PACKAGE_NAME));
                intent.putExtra("badge_count_class_name", getResources().getString(R.string.CLASS_FOR_BADGE));
                sendBroadcast(intent);

                hn_app.setLoginId(m_myId);

                Intent intent_login;

                Bundle m_bundle = new Bundle();
                // Each group opens its own screen with the same group and buttonId extras; a group
                // outside 1, 2, 3 and 5 matches no case and nothing is started.
                switch (m_group) {
                    case 1: // 본부 로그인일 경우
                        intent_login = new Intent(LoginActivity.this, HeadqActivity.class);

                        m_bundle.putInt("group", m_group);
                        m_bundle.putInt("buttonId", m_buttonId);
                        intent_login.putExtras(m_bundle);

                        startActivity(intent_login);

                        break;
                    case 2: // 체인점 로그인일경우
                        hn_app.setAuth("1");

                        intent_login = new Intent(LoginActivity.this, ChainActivity.class);

                        m_bundle.putInt("group", m_group);
                        m_bundle.putInt("buttonId", m_buttonId);
                        intent_login.putExtras(m_bundle);

                        startActivity(intent_login);

                        break;

                    case 3:
                        intent_login = new Intent(LoginActivity.this, ProviderActivity.class);

                        m_bundle.putInt("group", m_group);
                        m_bundle.putInt("buttonId", m_buttonId);
                        intent_login.putExtras(m_bundle);

                        startActivity(intent_login);

                        break;
                    case 5:
                        intent_login = new Intent(LoginActivity.this, ReturnHistoryActivity.class);

                        m_bundle.putInt("group", m_group);
                        m_bundle.putInt("buttonId", m_buttonId);
                        intent_login.putExtras(m_bundle);

                        startActivity(intent_login);

                        break;
                }

            }// end of if nok
        }// end of method
    };// end of handler

    /**
     * Parses the reply and sends only "ok" or "nok" to mLoginHandler in a message bundle under
     * "resp", so the screen work happens in handleMessage.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {

            HttpEntity entity = response.getEntity();
            Bundle bundle = new Bundle();
            Message msg = mLoginHandler.obtainMessage();

            String login_result = loginXmlParsing(entity);

            bundle.putString("resp", login_result);
            msg.setData(bundle);
            mLoginHandler.sendMessage(msg);

            return null;
        }
    };

    /**
     * Walks the reply as EUC-KR, storing the text right after each known start tag in its field;
     * text following an end tag, such as whitespace between elements, is skipped through
     * isBeginText. Returns "ok" only when the result tag reads "true", after saving the user row,
     * and "nok" otherwise, including when parsing throws before result is read.
     */
    public String loginXmlParsing(HttpEntity entity) {
        String res = "";
        String login_result = "";
        boolean isBeginText = true;

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xpp = parserFactory.newPullParser();
            xpp.setInput(entity.getContent(), "euc-kr");

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // res keeps this tag name until the next start tag, so it decides which field
                    // the following text goes to.
                    res = xpp.getName();
                    isBeginText = true;
                } else if (eventType == XmlPullParser.END_TAG) {
                    isBeginText = false;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (!isBeginText) {
                        // do nothing
                    } else {
                        if ("result".equals(res)) {
                            login_result = xpp.getText();
                        } else if ("cp_code".equals(res)) {
                            m_cpCode = xpp.getText();
                        } else if ("my_code".equals(res)) {
                            m_myCode = xpp.getText();
                        } else if ("my_name".equals(res)) {
                            m_myName = xpp.getText();
                        } else if ("my_serial".equals(res)) {
                            m_mySerial = xpp.getText();
                        } else if ("my_username".equals(res)) {
                            my_username = xpp.getText();
                        } else if ("my_partcode".equals(res)) {
                            my_part_code = xpp.getText();
                        } else if ("my_partname".equals(res)) {
                            my_part_name = xpp.getText();
                        } else if ("my_positioncode".equals(res)) {
                            my_position_code = xpp.getText();
                        } else if ("my_positionname".equals(res)) {
                            my_position_name = xpp.getText();
                        } else if ("tp_business_div_code".equals(res)) {
                            m_myClass = xpp.getText();
                        } else if ("noncheck_count".equals(res)) {
                            // A non-numeric count throws into the catch below, so tags after it in
                            // the reply are not read.
                            m_alarmCnt = Integer.parseInt(xpp.getText());
                        } else if ("reason".equals(res)) {
                            m_loginReason = xpp.getText();
                        } else if ("agree".equals(res)) {
                            m_agreeCheck = xpp.getText();
                        }
                    }// end of large else
                }// end of else-if(text)

                eventType = xpp.next();
            }// end of while
        }// end of try
        catch (Exception e) {
            e.printStackTrace();
        }// end of catch

        if ("true".equals(login_result)) {
            m_dbAdapter.open();

            // The stored class code depends on the group: 1 gives "1", 2 gives "9", 5 gives "25",
            // others "0"; for group 3 the reply's tp_business_div_code maps 1 to "5" and 5 to "8",
            // keeps 2, 3, 4, 6 and 7, and leaves any other value as it is.
            switch (m_group) {
                case 1:
                    m_myClass = "1";
                    break;
                case 2:
                    m_myClass = "9";
                    break;
                case 3:
                    if ("1".equals(m_myClass)) {
                        m_myClass = "5";
                    } else if ("2".equals(m_myClass)) {
                        m_myClass = "2";
                    } else if ("3".equals(m_myClass)) {
                        m_myClass = "3";
                    } else if ("4".equals(m_myClass)) {
                        m_myClass = "4";
                    } else if ("5".equals(m_myClass)) {
                        m_myClass = "8";
                    } else if ("6".equals(m_myClass)) {
                        m_myClass = "6";
                    } else if ("7".equals(m_myClass)) {
                        m_myClass = "7";
                    }
                    break;
                case 5:
                    m_myClass = "25";
                    break;
                default:
                    m_myClass = "0";
            }

            // Updates this group's row when one exists and inserts it otherwise, so a repeated
            // login does not add a second row.
            Cursor cursor_user = m_dbAdapter.retrieveUser(m_group);
            if (cursor_user.getCount() != 0) {
                m_dbAdapter.changeUserProperty(m_group, m_myId, m_myPwd, m_myClass, m_hisDur, m_cpCode, m_myCode,
                        m_myName, m_mySerial, my_username, my_part_code, my_part_name, my_position_code,
                        my_position_name, m_alarm);
                cursor_user.close();
            } else {
                m_dbAdapter.insertUser(m_group, m_myId, m_myPwd, m_myClass, m_hisDur, m_cpCode, m_myCode, m_myName,
                        m_mySerial, my_username, my_part_code, my_part_name, my_position_code, my_position_name,
                        m_alarm);
                cursor_user.close();
            }

            m_dbAdapter.close();
            return "ok";
        } else {
            return "nok";
        }
    }

    /////////////////////// Start of for Agreement ///////////////////////
    public void AgreementPopUp() {
        // The dialog cannot be dismissed by touching outside; Cancel only closes it, leaving the
        // user on this screen without a further login.
        AlertDialog.Builder ad = new AlertDialog.Builder(this).setCancelable(false);
        LinearLayout layout = (LinearLayout) m_inflater.inflate(R.layout.agreement, null);

        WebView wv = (WebView) layout.findViewById(R.id.agree_content);

        final CheckBox ck_agreement = (CheckBox) layout.findViewById(R.id.agree_check);

        final WebSettings webSettings = wv.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        wv.loadUrl(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Agreement.php");
        wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new MyWebChromeClient());

        // JavaScript is on so the page's alert and confirm calls reach MyWebChromeClient.
        webSettings.setJavaScriptEnabled(true);

        // Set Zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        ad.setTitle("개인정보취급방침 및 이용약관");
        ad.setIcon(R.drawable.dlg_icon);
        ad.setView(layout);
        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming without the tick still logs in again, with "0", which brings the
                // popup back on success unless the reply reports agreement.
                if (ck_agreement.isChecked()) {
                    m_agreeCheck = "1";
                } else {
                    m_agreeCheck = "0";
                }
                loginToServer();
            }
        });
        ad.setNegativeButton("취소", null);
        ad.show();
    }

    /**
     * Keeps links followed from the agreement page inside the same WebView.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Shows the page's JavaScript alert and confirm as native dialogs that cannot be cancelled, so
     * a button always calls confirm or cancel on the JsResult and the page can continue.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(message)
                    .setPositiveButton("네", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setCancelable(false).create().show();

            return true;
        }
    }
}
