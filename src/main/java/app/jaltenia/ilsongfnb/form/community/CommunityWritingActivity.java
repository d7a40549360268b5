/*
 * Screen for writing a community post, carrying parent question and answer ids from the intent,
 * addressed to members picked from the sender's company. On start it loads the sender's codes from
 * the local database and chains two server requests through the shared m_cmd and mResHandler:
 * group classifications first, then group members, whose results feed the expandable recipient
 * dialog built in SelPopUp. onChildClick keeps the chosen recipients as semicolon-joined code and
 * name strings. On send, doFileUpload runs on a worker thread and either posts a multipart request
 * with the camera photo itself or, with no photo, goes back to the main thread to send the text
 * through ServerRequest, whose reply mDefaultHandler shows before finishing the screen.
 */
package app.jaltenia.ilsongfnb.form.community;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.CameraActivity;
import app.jaltenia.ilsongfnb.MainActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.form.sales.GroupMemberExpandableListAdapter;
import app.jaltenia.ilsongfnb.form.sales.GroupMemberListData;
import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommunityWritingActivity extends MyBaseActivity implements View.OnClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    /**
     * The CMD values are stored in m_cmd before each request, and mResHandler reads m_cmd when the
     * reply arrives to pick the parser and Handler, so only one request may be outstanding at a
     * time. Any value other than the two group commands, CMD_SEND_REPORT included, takes the
     * default path.
     */
    static final int CMD_SEND_REPORT =1;
    static final int CMD_GET_GROUP_CLASSIFY =2;
    static final int CMD_GET_GROUP_ELMT_CLASSIFY =3;
    /**
     * Request code passed to startActivityForResult for the camera screen and matched again in
     * onActivityResult.
     */
    static final int REQ_CAMERA_ACTIVITY=333;
    static final int INVALID_VALUE=9999;

    static final int DIALOG_1=1;
    static final int DIALOG_2=2;

    static final int WAIT_CAM_RESPOND=10;
    static final int NOT_WAIT_CAM_RESPOND=20;

    private ServerRequest serverRequest_insert = null;
    /**
     * One map shared by every request built here; each send method clears it and puts only its own
     * keys before constructing the ServerRequest.
     */
    private HashMap<Object,Object> m_param = new HashMap<Object,Object>();
    private DBAdapter m_dbAdapter;
    private int m_cmd;
    private int m_group;
    private LayoutInflater m_inflater;
    /**
     * Shows the semicolon-joined names of the chosen recipients; onChildClick rewrites it after
     * each tap.
     */
    private TextView m_report_receiver;
    /**
     * Holds the recipient dialog returned by show() so onChildClick can close it after a single
     * pick.
     */
    private DialogInterface m_itemDialog = null;

    private EditText m_report_title;
    private EditText m_report_content;
    private ImageView m_camera;
    private String m_qid; // 부모질문번호
    private String m_aid; // 부모답변번호
    private String m_updategbn;

    /**
     * Parallel with m_memberList: index g names the group whose members sit at m_memberList index
     * g. SelPopUp rebuilds both, and the adapter and onChildClick index into them by group and
     * child position.
     */
    private ArrayList<String> m_groupList = new ArrayList<String>();
    private ArrayList<ArrayList<GroupMemberListData>> m_memberList = new ArrayList<ArrayList<GroupMemberListData>>();

    /**
     * Parallel lists filled by mGroupClassifyHandler with one entry per distinct code, where a
     * code is "cp" followed by the div2 and div3 codes.
     */
    private ArrayList<String> m_groupClassifyName = new ArrayList<String>(); // 소속그룹분류이름
    private ArrayList<String> m_groupClassifyCode = new ArrayList<String>(); // 소속그룹분류코드

    /**
     * Every member from the member request, in server order; SelPopUp puts these same objects into
     * m_memberList, so selection flags set in the dialog stay on them.
     */
    private ArrayList<GroupMemberListData> m_groupMemberData = new ArrayList<GroupMemberListData>(); // 그룹원정보

    private String m_cpCode;
    private String m_myCode;
    private String m_myName;
    private String m_myUserName;
    private String m_mySerial;
    private String m_docu_stage;
    private String m_sp_code;
    private String m_docu_type;

    /**
     * Semicolon-separated lists kept in the same order by onChildClick; the code string is sent as
     * receive_id and stays empty until someone is picked.
     */
    private String m_receiver_user_code = "";
    private String m_receiver_user_name = "";

    /**
     * Path of the photo returned by the camera screen; null means the post is sent without an
     * image.
     */
    private String m_fileFullPath = null;

    private boolean m_helpLayout = false;

    /**
     * Pieces of the multipart body written by doFileUpload: each part starts with twoHyphens plus
     * boundary, and the body ends with the boundary followed by twoHyphens again. The boundary
     * text must not occur inside any part's data.
     */
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary =  "*****";

    /**
     * Reads the group and parent ids from the intent, loads the sender's codes, wires the three
     * clickable views and starts the recipient load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.form_report_basic_form);

        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        Intent intent = getIntent();
        // A missing group extra defaults to 1, the group that onOptionsItemSelected maps to
        // HeadqActivity.
        m_group = intent.getIntExtra("group", 1);
        m_updategbn = intent.getStringExtra("updategbn");

        m_qid = intent.getStringExtra("qid"); // 부모질문번호
        // Missing parent ids become empty strings, so they are sent as empty form values rather
        // than as null.
        if (m_qid == null) {
            m_qid  ="";
        }
        m_aid = intent.getStringExtra("aid"); // 부모답변번호
        if (m_aid == null) {
            m_aid  ="";
        }

        // The sender codes come from the stored user row for this group; m_cpCode must be set here
        // before sendGroupClassifyToServer reads it below.
        Cursor item = m_dbAdapter.retrieveUser(m_group);
        if (item.getCount() != 0) {
            m_cpCode = item.getString(item.getColumnIndex("cp_code"));
            m_myCode = item.getString(item.getColumnIndex("my_code"));
            m_myName = item.getString(item.getColumnIndex("my_name"));
            m_mySerial = item.getString(item.getColumnIndex("my_serial"));
            m_myUserName = item.getString(item.getColumnIndex("my_username"));
            item.close();
        } else {
            // With no stored user row the ids are set to the fixed code below, and m_myName stays
            // null.
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            m_mySerial = "FFFFFF1";
            m_myUserName = "FFFFFF1";
        }

        m_dbAdapter.close();

        item.close();
        m_dbAdapter.close();

        m_report_receiver = (TextView) findViewById(R.id.report_receiver);

        TextView receiverTV = (TextView) findViewById(R.id.report_receiver_btn);
        receiverTV.setOnClickListener(this);

        m_report_title = (EditText) findViewById(R.id.report_title); // 제목입력
        m_report_content = (EditText) findViewById(R.id.report_content); // 내용입력

        Button btn = (Button) findViewById(R.id.report_send); // 보고서 송부
        btn.setOnClickListener(this);

        m_inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_camera = (ImageView) findViewById(R.id.report_attachedImg); // 첨부할 사진
        m_camera.setOnClickListener(this);

        // Starts the two-step load of groups and members; until the classification reply is
        // handled, SelPopUp returns without showing a dialog.
        sendGroupClassifyToServer();

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        Bundle extra = new Bundle();

        switch (item.getItemId()){
            // 로고 클릭하였을 경우 메인으로 전환
            case android.R.id.home:
                Intent intent = null;
                // Groups 1, 2 and 3 each have their own home screen and any other value goes to
                // MainActivity; the group number is passed on as the "group" extra.
                if (m_group == 1) { // 본사
                    intent = new Intent(this, HeadqActivity.class);
                } else if (m_group == 2) { // 가맹
                    intent = new Intent(this, ChainActivity.class);
                } else if (m_group == 3) {
                    intent = new Intent(this, ProviderActivity.class);
                } else {
                    intent = new Intent(this, MainActivity.class);
                }

                extra.putInt("group", m_group);
                intent.putExtras(extra);
                startActivity(intent);

                return true;
            case R.id.menu_settings:
                LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help_layout);
                // m_helpLayout mirrors the help panel's visibility; INVISIBLE hides the panel but
                // keeps its space in the layout.
                if (m_helpLayout == false) {
                    m_helpLayout = true;
                    helpLayout.setVisibility(View.VISIBLE);
                } else if (m_helpLayout == true) {
                    m_helpLayout = false;
                    helpLayout.setVisibility(View.INVISIBLE);
                }

                return true;
       }

        return false;
    }

    /**
     * Shared by every ServerRequest built here. Parsing happens on the thread that calls
     * handleResponse, and the result is posted to a Handler; the Handlers are fields created while
     * the activity is constructed on the main thread, so their handleMessage runs there and may
     * touch views.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();
            Bundle bundle = new Bundle();

            // Only the two group commands have their own parser and Handler; the report send falls
            // through to DefaultXmlParsing and mDefaultHandler. The parsed Bundle travels under
            // the key "resp".
            if (m_cmd== CMD_GET_GROUP_CLASSIFY) {
                Message msg = mGroupClassifyHandler.obtainMessage();
                bundle.putBundle("resp", groupClassifyXmlParsing(entity));
                msg.setData(bundle);
                mGroupClassifyHandler.sendMessage(msg);
            }else if (m_cmd== CMD_GET_GROUP_ELMT_CLASSIFY) {
                Message msg = mGroupElmtHandler.obtainMessage();
                bundle.putBundle("resp", GroupElmtsXmlParsing(entity));
                msg.setData(bundle);
                mGroupElmtHandler.sendMessage(msg);
            } else {
                Message msg = mDefaultHandler.obtainMessage();
                bundle.putBundle("resp", DefaultXmlParsing(entity));
                msg.setData(bundle);
                mDefaultHandler.sendMessage(msg);
            }

            // The reply reaches the activity only through the posted message, so the returned
            // string is null.
            return null;
        }
    };


    /**
     * Sends a post without a photo; it is called on the main thread by doFileUpload when
     * m_fileFullPath is null. The reply goes through mResHandler to mDefaultHandler, which shows
     * the outcome, closes the progress dialog and finishes the activity.
     */
    public void sendReportToServer() {
        // 서버로 전송

        m_cmd= CMD_SEND_REPORT;

        m_param.clear();

        m_param.put("cp_code", m_cpCode);
        m_param.put("send_id", m_mySerial);
        m_param.put("send_group", Integer.toString(m_group));
        m_param.put("send_group_code", m_cpCode);
        // receive_id is the list built by onChildClick, such as "u1;u3", and is empty when no
        // recipient was chosen; the receiver group fields reuse the sender's group number and
        // company code.
        m_param.put("receive_id", m_receiver_user_code);
        m_param.put("receive_group", Integer.toString(m_group));
        m_param.put("recieve_group_code", m_cpCode);
        // 메시지 푸쉬 관련
        m_param.put("alarm_type", "text");
        // The push text begins with the sender's user name from the local database.
        m_param.put("alarm_url", m_myUserName + "으로부터 커뮤니티 메시지가 왔습니다");
        m_param.put("updategbn", m_updategbn);

        m_param.put("title", m_report_title.getText().toString());
        m_param.put("content_text", m_report_content.getText().toString());

        m_param.put("q_idx", m_qid); // 부모질문번호
        m_param.put("a_idx", m_aid); // 부모답변번호

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Community_Write.php", m_param, mResHandler, mDefaultHandler);
        serverRequest_insert.start();

        // m_pDialog, m_msgWaitHandler and m_msgCnt are not declared here and come from
        // MyBaseActivity; the dialog shown here is dismissed in mDefaultHandler.
        m_pDialog = ProgressDialog.show(CommunityWritingActivity.this, "", "리포트를 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Handles the send result: "true" in the result field gives the success toast, any other value
     * or a missing field gives the rejection toast, and a message without a "resp" bundle gives
     * the error toast. In each case the progress dialog is dismissed and the activity finishes.
     */
    private Handler mDefaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            serverRequest_insert.interrupt();

            Bundle bundle = msg.getData().getBundle("resp");
            if (bundle != null) {
                if("true".equals(bundle.getString("result"))) {
                    Toast.makeText(CommunityWritingActivity.this, "보고서 작성이 전송되었습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CommunityWritingActivity.this, "보고서 작성이 거절되었습니다.", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(CommunityWritingActivity.this, "보고서 작성 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
            }

            // dismiss is called without a null check, so sendReportToServer must have shown the
            // dialog before this message arrives.
            m_pDialog.dismiss();

            finish();
        }
    };

    /**
     * Reads the reply as EUC-KR and keeps only the text of a "result" element. Parsing stops at
     * the first end tag, so the value is found only in the first element to close:
     * "<r><result>true</result></r>" gives result=true, but "<r><a>x</a><result>true</result></r>"
     * returns an empty bundle at "</a>". On any exception the bundle built so far is returned, so
     * the result is never null.
     */
    public Bundle DefaultXmlParsing(HttpEntity entity) {
        XmlPullParserFactory parserCreator;

        boolean bInTag = false;
        Bundle bundle = new Bundle();
        String strTag= "";

        try {
            // XML Parser 생성하기
            parserCreator = XmlPullParserFactory.newInstance();
            parserCreator.setNamespaceAware(true);
            XmlPullParser parser = parserCreator.newPullParser();

            // Parser와 연결된 Stream을 생성함.
            InputStream input = entity.getContent();
            parser.setInput(input, "euc-kr");

            // Parser의 상태가 END_DOCUMENT 될 때까지 반복함.
            int parserEvent = parser.getEventType();

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        // bInTag is cleared on end tags, so text after a closing tag, such as
                        // whitespace between elements, is never stored under the previous tag
                        // name.
                        bInTag = true;
                        strTag = parser.getName();
                        break;

                    case XmlPullParser.TEXT:
                        if(bInTag) {
                            if("result".equals(strTag)) {
                                bundle.putString(strTag, parser.getText());
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        bInTag = false;
                        // 첫 종료 태그에서 파싱을 끝냄
                        return bundle;
                }
                parserEvent = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * First step of the recipient load: asks for the group classifications of company m_cpCode
     * with part_div1_code "cp", and routes the reply to mGroupClassifyHandler, which starts the
     * member request.
     */
    public void sendGroupClassifyToServer() {
        // 서버로 전송

        m_cmd= CMD_GET_GROUP_CLASSIFY;

        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("part_div1_code", "cp");

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Party_Group_Classify.php", m_param, mResHandler, mGroupClassifyHandler);
        serverRequest_insert.start();

    }

    /**
     * Rebuilds the deduplicated classification lists and then requests members. A null or
     * incomplete bundle shows a toast and stops the chain, leaving the lists as they were, so on
     * the first load the dialog stays unavailable.
     */
    private Handler mGroupClassifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str1;
            String str2;

            // The interrupt comes before sendGroupMemberClassifyToServer replaces
            // serverRequest_insert, so it reaches the request that produced this reply and not the
            // new one.
            serverRequest_insert.interrupt();
            Bundle bundle = msg.getData().getBundle("resp");
            if (bundle == null) {
                Toast.makeText(CommunityWritingActivity.this, "공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
            } else{ // 데이터 무결성 체크
                // groupClassifyXmlParsing leaves out any list that came back empty, so a reply
                // with no records ends here.
                if (bundle.getStringArrayList("div2") == null
                        || bundle.getStringArrayList("div3") == null
                        || bundle.getStringArrayList("div3Name") == null) {

                    Toast.makeText(CommunityWritingActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                } else{
                    m_groupClassifyName.clear();
                    m_groupClassifyCode.clear();

                    // The three lists are read by position and must be the same length; the loop
                    // runs over div3's size. With div2 ["01","01","02"] and div3 ["A","A","B"] the
                    // codes are "cp01A", "cp01A" and "cp02B"; only "cp01A" and "cp02B" are kept,
                    // each with the name from its first occurrence.
                    for (int i = 0; i< bundle.getStringArrayList("div3").size(); i++) {
                        str1 = "cp" + bundle.getStringArrayList("div2").get(i) + bundle.getStringArrayList("div3").get(i);

                        // The first record needs no search because both lists were just cleared.
                        if (i == 0) {
                            m_groupClassifyName.add(bundle.getStringArrayList("div3Name").get(i));
                            m_groupClassifyCode.add(str1);
                        } else {
                            int j;
                            for (j = 0; j< m_groupClassifyCode.size(); j++) {
                                str2 = m_groupClassifyCode.get(j);
                                if (str2.equals(str1)) {
                                    break;
                                }
                            }
                            // The search leaves j equal to the list size only when no stored code
                            // matched.
                            if (j == m_groupClassifyCode.size()) {// 같은 값이 없으면
                                m_groupClassifyName.add(bundle.getStringArrayList("div3Name").get(i));
                                m_groupClassifyCode.add(str1);
                            }
                        }
                    }
                    // The member request starts only after the classification lists are complete,
                    // since SelPopUp groups members by these codes.
                    sendGroupMemberClassifyToServer();
                }
            }
        }
    };

    /**
     * Collects the text of every part_div2_code, part_div3_code and part_div3_name element into
     * three lists in document order, reading to the end of the document unlike DefaultXmlParsing.
     * Lists are paired by position, so each record is expected to carry all three tags. An
     * exception stops reading, but records read before it are still returned.
     */
    public Bundle groupClassifyXmlParsing(HttpEntity entity) {
        XmlPullParserFactory parserCreator;

        boolean bInTag = false;
        Bundle bundle = new Bundle();
        String strTag= "";

        ArrayList<String> div2 = new ArrayList<String>();
        ArrayList<String> div3 = new ArrayList<String>();
        ArrayList<String> div3Name = new ArrayList<String>();

        try {
            // XML Parser 생성하기
            parserCreator = XmlPullParserFactory.newInstance();
            parserCreator.setNamespaceAware(true);
            XmlPullParser parser = parserCreator.newPullParser();

            // Parser와 연결된 Stream을 생성함.
            InputStream input = entity.getContent();
            parser.setInput(input, "euc-kr");

            // Parser의 상태가 END_DOCUMENT 될 때까지 반복함.
            int parserEvent = parser.getEventType();

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        bInTag = true;
                        strTag = parser.getName();
                        break;

                    case XmlPullParser.TEXT:
                        if(bInTag) {
                            if ("part_div2_code".equals(strTag)) {
                                div2.add(parser.getText());
                            } else if ("part_div3_code".equals(strTag)) {
                                div3.add(parser.getText());
                            } else if ("part_div3_name".equals(strTag)) {
                                div3Name.add(parser.getText());
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        bInTag = false;
                        break;
                }
                parserEvent = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only non-empty lists go into the bundle, so the handler's null checks catch a reply
        // without records.
        if (div2.size() != 0) {
            bundle.putStringArrayList("div2", div2);
        }
        if (div3.size() != 0) {
            bundle.putStringArrayList("div3", div3);
        }
        if (div3Name.size() != 0) {
            bundle.putStringArrayList("div3Name", div3Name);
        }
        return bundle;

    }

    /**
     * Second step of the recipient load, started from mGroupClassifyHandler once the
     * classifications are stored; requests all group members of m_cpCode and routes the reply to
     * mGroupElmtHandler.
     */
    public void sendGroupMemberClassifyToServer() { // 그룹원정보 요청

        m_cmd= CMD_GET_GROUP_ELMT_CLASSIFY;

        m_param.clear();
        m_param.put("cp_code", m_cpCode);

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Party_Group_Member_Classify.php", m_param, mResHandler, mGroupElmtHandler);
        serverRequest_insert.start();
    }

    /**
     * Replaces m_groupMemberData with one unselected GroupMemberListData per record. The list is
     * cleared before the checks, so a failed reply leaves no members, and SelPopUp then shows
     * groups with empty member lists.
     */
    private Handler mGroupElmtHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            serverRequest_insert.interrupt();
            Bundle bundle = msg.getData().getBundle("resp");
            ArrayList<String> div3_Tmp = new ArrayList<String>();
            String compareDiv3 = "";

            m_groupMemberData.clear();
            if (bundle == null) {
                Toast.makeText(CommunityWritingActivity.this, " 구성원 항목이 없습니다", Toast.LENGTH_SHORT).show();
            } else{ // 데이터 무결성 체크
                if (bundle.getStringArrayList("cp_part") == null
                        || bundle.getStringArrayList("cp_usercode") == null
                        || bundle.getStringArrayList("cp_name") == null) {

                    Toast.makeText(CommunityWritingActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                } else {
                    // The three lists are read by position and must be at least as long as
                    // cp_part. A member appears in the dialog only when its cp_part equals a
                    // classification code such as "cp01A".
                    for (int i = 0; i< bundle.getStringArrayList("cp_part").size(); i++) {

                        if(!compareDiv3.equals(bundle.getStringArrayList("cp_part").get(i))) {
                            div3_Tmp.add(bundle.getStringArrayList("cp_part").get(i));
                            compareDiv3 = bundle.getStringArrayList("cp_part").get(i);
                        }
                        m_groupMemberData.add(new GroupMemberListData(bundle.getStringArrayList("cp_part").get(i)
                                , bundle.getStringArrayList("cp_name").get(i)
                                , bundle.getStringArrayList("cp_usercode").get(i), false));

                    }
                }
            }
        }
    };

    /**
     * Collects the text of every cp_part, cp_name and cp_usercode element into three lists in
     * document order, paired by position, reading to the end of the document. An exception stops
     * reading but keeps the records read so far.
     */
    public Bundle GroupElmtsXmlParsing(HttpEntity entity) {
        XmlPullParserFactory parserCreator;

        boolean bInTag = false;
        Bundle bundle = new Bundle();
        String strTag= "";
        ArrayList<String> cpPart = new ArrayList<String>();
        ArrayList<String> cpName = new ArrayList<String>();
        ArrayList<String> cpUserCode = new ArrayList<String>();

        try {
            // XML Parser 생성하기
            parserCreator = XmlPullParserFactory.newInstance();
            parserCreator.setNamespaceAware(true);
            XmlPullParser parser = parserCreator.newPullParser();

            // Parser와 연결된 Stream을 생성함.
            InputStream input = entity.getContent();
            parser.setInput(input, "euc-kr");

            // Parser의 상태가 END_DOCUMENT 될 때까지 반복함.
            int parserEvent = parser.getEventType();

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        bInTag = true;
                        strTag = parser.getName();
                        break;

                    case XmlPullParser.TEXT:
                        if(bInTag) {
                            if ("cp_part".equals(strTag)) {
                                cpPart.add(parser.getText());
                            }
                            if("cp_name".equals(strTag)) {
                                cpName.add(parser.getText());
                            }
                            if("cp_usercode".equals(strTag)) {
                                cpUserCode.add(parser.getText());
                            }

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        bInTag = false;
                        break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only non-empty lists go into the bundle, so mGroupElmtHandler's null checks catch a
        // reply without members.
        if (cpPart.size() != 0) {
            bundle.putStringArrayList("cp_part", cpPart);
        }
        if (cpName.size() != 0) {
            bundle.putStringArrayList("cp_name", cpName);
        }
        if (cpUserCode.size() != 0) {
            bundle.putStringArrayList("cp_usercode", cpUserCode);
        }

        return bundle;
    }

    /**
     * Sends the post with a photo as a multipart POST, written directly in this call. It runs on
     * a worker thread (see onClick), so its dialogs, toasts and finish() go to the main thread. On
     * any exception the error is logged and shown, and the screen stays open.
     */
    public void doFileUpload() {
        // Without a photo it hands over to sendReportToServer on the main thread. Otherwise it
        // writes the text fields and the image into one request body, shows a progress dialog
        // while waiting for the reply and reads the result. The finish() at the end is reached
        // only when the try block completes, not on the no-photo handover, the oversized photo or
        // any exception.
        try
        {
            if (m_fileFullPath == null) { // 첨부파일이 없을 경우
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendReportToServer();
                    }
                });
                return;
            }

            // Opening the file first means a missing file throws into the catch before any
            // connection is made.
            FileInputStream mFileInputStream = new FileInputStream(m_fileFullPath);
            URL connectUrl = new URL(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Community_Write_withImage.php");
            Log.d("Test", "mFileInputStream  is " + mFileInputStream);

            // HttpURLConnection 생성 및 값 셋팅
            HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
            // Allow Inputs & Outputs
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Enable POST method
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary in this header must match the one written between the parts below.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

            // Each part is the boundary line, the Content-Disposition line, an empty line, the
            // value and a CRLF; the next part's boundary line follows directly.
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"send_id\"" + lineEnd + lineEnd + m_mySerial);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"send_group\"" + lineEnd + lineEnd + Integer.toString(m_group));
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"send_group_code\"" + lineEnd + lineEnd + m_cpCode);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"receive_id\"" + lineEnd + lineEnd + m_receiver_user_code);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"receive_group\"" + lineEnd + lineEnd + Integer.toString(m_group));
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"recieve_group_code\"" + lineEnd + lineEnd + m_cpCode);
            outputStream.writeBytes(lineEnd);

            // 메시지 푸쉬 관련

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"alarm_type\"" + lineEnd + lineEnd + "text");
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            // writeBytes keeps only the low byte of each char, so fields that may hold Korean text
            // (this push text, the title and the content) are written as UTF-8 bytes instead.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"alarm_url\"" + lineEnd + lineEnd);
            outputStream.write((m_myUserName + "으로부터 커뮤니티 메시지가 왔습니다").getBytes("UTF-8"));  // write utf-8 encode
            outputStream.writeBytes(lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            // A null value is written as the text "null", as string concatenation renders it;
            // m_updategbn is null when the intent had no updategbn extra.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"updategbn\"" + lineEnd + lineEnd + m_updategbn);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"cp_code\"" + lineEnd + lineEnd + m_cpCode);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"sp_code\"" + lineEnd + lineEnd + m_sp_code);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"title\"" + lineEnd + lineEnd);
            outputStream.write(m_report_title.getText().toString().getBytes("UTF-8"));  // write utf-8 encode
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"content_text\"" + lineEnd + lineEnd);
            outputStream.write(m_report_content.getText().toString().getBytes("UTF-8")); // write utf-8 encode
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"docu_stage\"" + lineEnd + lineEnd + m_docu_stage);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"docu_type\"" + lineEnd + lineEnd + m_docu_type);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            outputStream.writeBytes("Content-Disposition: form-data; name=\"q_idx\"" + lineEnd + lineEnd + m_qid);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"a_idx\"" + lineEnd + lineEnd + m_aid);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            // The filename attribute carries the full local path of the photo.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"imgfile\";filename=\""
                    + m_fileFullPath + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);

            //보낼 파일 사이즈 구하기
            int bytesAvailable = 0;

            if (m_fileFullPath != null) {
                bytesAvailable = mFileInputStream.available();

                // available() is the whole file size here because nothing has been read yet. Above
                // 3,000,000 bytes the upload stops with a toast, the streams are closed and the
                // method returns with the screen still open.
                if(bytesAvailable > 3000000) { // 3MB 이상이면
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CommunityWritingActivity.this, "사진이 너무 큽니다. 해상도를 낮추고 새로 촬영하세요", Toast.LENGTH_LONG).show();
                        }
                    });
                    mFileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    return;
                }

                // For a 2,500-byte file the loop writes 1,024, 1,024 and then 452 bytes;
                // available() then gives 0, the buffer size becomes 0, a zero-length read returns
                // 0 and the loop ends. An empty file writes no bytes.
                int maxBufferSize = 1024; // 한 번에 읽고 쓰는 크기
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                Log.d("Test", "image byte is " + bytesRead);

                // read image data
                while (bytesRead > 0)
                {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = mFileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                }

                outputStream.writeBytes(lineEnd);
                // The closing delimiter adds twoHyphens after the boundary, which marks the end of
                // the multipart body.
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                Log.e("Test", "File is written");
                mFileInputStream.close();
                outputStream.flush();
            }

            // The dialog appears only after the body is written; getInputStream below blocks until
            // the server answers.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_pDialog = ProgressDialog.show(CommunityWritingActivity.this, "", "데이터를 전송하는 중...");
                    m_msgWaitHandler.sendEmptyMessage(0);
                    m_msgCnt = 0;
                }
            });

            InputStream is = conn.getInputStream();

            StringBuffer b = new StringBuffer();
            // The reply is read as UTF-8 and joined with "\n", unlike the EUC-KR parsing used for
            // ServerRequest replies.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while (true ) {
                String line = reader.readLine();
                if (line == null)
                    break;
                b.append(line).append("\n");
            }
            reader.close();
            String test= b.toString();
            // Scanning starts at character 50, so a "<result>" tag earlier in the reply is
            // ignored. If the tag is found at index 60, start_index is 68 and end_index is 72, and
            // only those four characters are compared with "true". If the reply is too short for
            // those indexes, substring throws and the catch below logs and shows it.
            int start_index = test.indexOf("<result>", 50) + "<result>".length();
            int end_index = start_index + 4;

            if ("true".equals(b.toString().substring(start_index, end_index))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CommunityWritingActivity.this,"서버에 성공적으로 전송하였습니다", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // On failure the toast shows the text between "<reason>" and "</reason>", both
                // searched from index 50 like the result tag.
                start_index = b.toString().indexOf("<reason>", 50);
                end_index = b.toString().indexOf("</reason>", 50);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CommunityWritingActivity.this,"서버에 전송을 실패하였습니다(" + b.toString().substring(b.toString().indexOf("<reason>", 50) + "<reason>".length(), b.toString().indexOf("</reason>", 50))  + ")", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The dialog was created on the main thread, so it is dismissed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_pDialog.dismiss();
                }
            });

            // Clearing the path means a later send without a new photo takes the text-only path.
            m_fileFullPath = null;
            outputStream.close();

        }
        catch (Exception e)
        {
            // Covers failures in opening the file, connecting, writing, reading and slicing the
            // reply. The dialog may not have been shown yet when the failure happens, hence the
            // check before dismissing it.
            Log.d("Test", "exception " + e.getMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_pDialog != null && m_pDialog.isShowing()) {
                        m_pDialog.dismiss();
                    }
                    Toast.makeText(CommunityWritingActivity.this, "서버에 전송을 실패하였습니다", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

    }

    @Override
	public void onClick(View v) {
        // The receiver label opens the recipient dialog, the send button starts the upload thread
        // and the image opens the camera screen.
        if (v.getId() == R.id.report_receiver_btn) {
            SelPopUp();
        } else if (v.getId() == R.id.report_send) { // 보고서 송부
            // The upload waits on the network, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doFileUpload();
                }
            }).start();

        } else if (v.getId() == R.id.report_attachedImg) {
            // The photo path comes back in onActivityResult under REQ_CAMERA_ACTIVITY.
            Intent camIntent = new Intent (this, CameraActivity.class);
            startActivityForResult(camIntent, REQ_CAMERA_ACTIVITY);
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bmp;
        switch (requestCode) {
            // 사진 촬영해서 받아올 경우
            case REQ_CAMERA_ACTIVITY:

                // A cancelled camera screen keeps any earlier photo path and preview.
                if (resultCode != RESULT_OK) return;
                m_fileFullPath = data.getStringExtra("path");

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // inSampleSize 8 decodes the preview at one eighth of the width and height, so
                // 4000x3000 becomes 500x375; the upload reads the file at m_fileFullPath, not this
                // bitmap.
                opt.inSampleSize = 8;
                // 이미지를 Bitmap으로 불러오기
                bmp = BitmapFactory.decodeFile(m_fileFullPath, opt);
                m_camera.setImageBitmap(bmp);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the expandable group and member lists and shows them in a dialog, returning without a
     * dialog when no classifications are loaded.
     */
    public void SelPopUp() {

        if (m_groupClassifyName == null) return;
        if (m_groupClassifyName.size() == 0) return;

        m_groupList.clear();
        m_memberList.clear();

        //(1) DATA Setting
        for (int jj = 0; jj < m_groupClassifyName.size(); jj++) {
            m_groupList.add(m_groupClassifyName.get(jj));

            ArrayList<GroupMemberListData> group_data = new ArrayList<GroupMemberListData>();

            for (int i = 0; i < m_groupMemberData.size(); i++) {
                if (m_groupClassifyCode.get(jj).equals(m_groupMemberData.get(i).getCpPart())) {
                    // These are the same objects as in m_groupMemberData, so selections made in an
                    // earlier dialog show again until the member list is reloaded.
                    group_data.add(m_groupMemberData.get(i));
                }
            }
            m_memberList.add(group_data);
        }

        //(2) 어댑터 생성
        GroupMemberExpandableListAdapter groupAdapter = new GroupMemberExpandableListAdapter(this, m_groupList, m_memberList);

        LinearLayout reportDialogView = (LinearLayout)m_inflater.inflate(R.layout.form_report_group_member_list_dialog, null);

        //(3) 뷰 생성
        ExpandableListView popupMenu = (ExpandableListView)reportDialogView.findViewById(R.id.form_group_elmt_list);
        popupMenu.setAdapter(groupAdapter);

        popupMenu.setOnGroupClickListener(this);
        popupMenu.setOnChildClickListener(this);
        popupMenu.setOnGroupCollapseListener(this);
        popupMenu.setOnGroupExpandListener(this);

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("보고 대상 선택");
        dlg.setIcon(R.drawable.dlg_icon);
        dlg.setView(reportDialogView);
        dlg.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // Kept so onChildClick can close the dialog after a pick.
        m_itemDialog = dlg.show();
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        // Returning false lets the list view expand or collapse the group itself.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
        // i is the group and i1 the child position in m_memberList. Selecting appends with ";":
        // the codes go from "" to "u1" to "u1;u2", and the names follow the same order.
        if(m_memberList.get(i).get(i1).getSelected() == false) {
            m_memberList.get(i).get(i1).setSelected(true);

            if("".equals(m_receiver_user_code)) {
                m_receiver_user_code = m_memberList.get(i).get(i1).getCpUserCode();
                m_receiver_user_name = m_memberList.get(i).get(i1).getCpName();
            } else {
                m_receiver_user_code = m_receiver_user_code + ";" + m_memberList.get(i).get(i1).getCpUserCode();
                m_receiver_user_name = m_receiver_user_name + ";" + m_memberList.get(i).get(i1).getCpName();
            }

        } else {
            m_memberList.get(i).get(i1).setSelected(false);

            // Deselecting rebuilds the string without every entry equal to the member's code, so
            // "u1;u2;u3" minus u2 becomes "u1;u3". Names are removed the same way by name, so
            // another selected member with the same name also leaves the displayed names while its
            // code stays.
            String[] userArray = m_receiver_user_code.split(";");

            String tmp = "";
            for (int j=0; j < userArray.length; j++) {
                if (!userArray[j].equals(m_memberList.get(i).get(i1).getCpUserCode())) {
                    if("".equals(tmp)) {
                        tmp = userArray[j];
                    } else {
                        tmp = tmp + ";" + userArray[j];
                    }
                }
            }
            m_receiver_user_code = tmp;

            String[] nameArray = m_receiver_user_name.split(";");

            tmp = "";
            for (int j=0; j < nameArray.length; j++) {
                if (!nameArray[j].equals(m_memberList.get(i).get(i1).getCpName())) {
                    if("".equals(tmp)) {
                        tmp = nameArray[j];
                    } else {
                        tmp = tmp + ";" + nameArray[j];
                    }
                }
            }
            m_receiver_user_name = tmp;
        }

        // After each tap the label shows the new names and the dialog closes, so each opening of
        // the dialog changes one recipient.
        m_report_receiver.setText(m_receiver_user_name);
        m_itemDialog.dismiss();

        return false;
    }

    @Override
    public void onGroupCollapse(int i) {

    }

    @Override
    public void onGroupExpand(int i) {

    }

}
