/*
 * Shows a paged, expandable list of sales reports for one sp_code and docu_stage: each group is a
 * report header, and its children are the comments fetched when that group expands. Each req
 * method clears and refills the shared m_param, sets m_cmd, starts a ServerRequest and shows a
 * progress dialog. mResHandler then parses the body according to m_cmd and posts the Bundle to one
 * of three Handlers, which update the lists and refresh the adapter. m_groupList and m_childList
 * back the adapter directly and stay index-aligned. Header pages are appended on scrolling;
 * replies and edits are posted from a dialog and followed by a reload.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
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

/**
 * Acts as its own listener for the expandable list, its scrolling and the new-report button, so
 * all user events arrive in the methods of this class.
 */
public class ReportListActivity extends MyBaseActivity implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener,
        AbsListView.OnScrollListener, View.OnClickListener {
    private static int CMD_GET_SALES_OPEN_STAGE = 100;
    private static int REQ_REPORT_LIST = 1;
    private static int REQ_REPORT_CONTENT = 2;
    private static int REQ_REPORT_WRITE = 3;
    /**
     * Command of the most recently started request. mResHandler reads it when a response arrives
     * to choose the parser and Handler, and any value other than REQ_REPORT_LIST or
     * REQ_REPORT_CONTENT falls through to the write path.
     */
    private int m_cmd;
    /**
     * Writing type of the last dialog opened by showAlertDialog: 1 is a new report, 2 a reply,
     * anything else an edit. After a successful post, mReportWriteHandler uses it to reload either
     * the whole list (1) or one report's comments.
     */
    private int m_writingType;
    private String m_curQuestionId;
    /**
     * Report id whose comments are reloaded after a successful reply or edit.
     */
    private String m_questionIdForReply;
    private String m_curAnswerId;

    /**
     * Group rows and their child rows, indexed in parallel: m_childList.get(i) holds the comments
     * of m_groupList.get(i). Both objects are handed to the adapter in onCreate, so they are
     * cleared and appended to rather than replaced.
     */
    private ArrayList<ReportListData>    m_groupList       = null;
    private ArrayList<ArrayList<ReportContentListData>> m_childList = null;

    /**
     * Index of the group whose children the next detail response replaces; set when a group
     * expands and when the edit dialog opens.
     */
    private int m_groupPosition = 0;
    private ExpandableListView m_reportExpandListView;
    private ReportExpandableListAdapter m_reportExpandListAdapter;
    private RelativeLayout m_replyLayout;

    private LayoutInflater m_inflater;

    /**
     * One map reused by every request: each req method clears it and fills it with that request's
     * fields before handing it to ServerRequest.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

    private HnDistApplication m_thisApp;

    private DBAdapter m_dbAdapter;

    private String m_cpCode;
    private String m_myCode;
    private String m_myName;
    private String m_myClass;
    private String m_mySerial;
    private String m_myUserName;
    private int    m_group;

    private String m_sp_code;
    private String m_docu_stage;

    /**
     * Worker for the most recent request; each Handler interrupts it once the response has been
     * delivered.
     */
    private ServerRequest serverRequest_insert;

    /**
     * Paging state: m_amountAtOnce is the page size taken from the application,
     * m_startIdxForReportList is the offset of the next page, m_maxNoOfReportList is the server's
     * total report count, and m_lockListView blocks further page requests while one is pending.
     */
    private int    m_amountAtOnce;
    private int    m_startIdxForReportList;
    private int    m_maxNoOfReportList;
    private boolean m_lockListView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_report_activity);

        serverRequest_insert = null;
        m_startIdxForReportList = 0;
        m_maxNoOfReportList     = 0;

        m_thisApp = (HnDistApplication) getApplication();
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();
        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        // Group defaults to 1 when the intent carries none. It selects the user row in the local
        // database and is sent with the list and write requests.
        m_group = getIntent().getIntExtra ("group", 1);
        m_sp_code = getIntent().getStringExtra ("sp_code");
        m_docu_stage = getIntent().getStringExtra ("docu_stage");


        // The user row supplies the company code, member code and serial sent in the requests.
        // With no row, the fixed placeholder is stored in five of the fields instead.
        Cursor c = m_dbAdapter.retrieveUser(m_group);
        if (c.getCount() != 0) {
            this.m_cpCode = c.getString(c.getColumnIndex("cp_code"));
            this.m_myCode = c.getString(c.getColumnIndex("my_code"));
            this.m_myName = c.getString(c.getColumnIndex("my_name"));
            this.m_myClass = c.getString(c.getColumnIndex("classify"));
            this.m_mySerial = c.getString(c.getColumnIndex("my_serial"));
            this.m_myUserName = c.getString(c.getColumnIndex("my_username"));
            c.close();
        }
        else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            m_myName = "FFFFFF1";
            m_mySerial = "FFFFFF1";
            m_myUserName = "FFFFFF1";
            c.close();
        }

        // The database is used only for this lookup, so it is closed before the UI is built.
        m_dbAdapter.close();

        ImageView button = (ImageView) findViewById(R.id.report_new);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);

        m_groupList      = new ArrayList<ReportListData>();
        m_childList      = new ArrayList<ArrayList<ReportContentListData>>();
        // The adapter keeps these two list objects, which the Handlers below mutate before calling
        // notifyDataSetChanged.
        m_reportExpandListAdapter = new ReportExpandableListAdapter(ReportListActivity.this, m_groupList, m_childList);

        m_reportExpandListView = (ExpandableListView) findViewById(R.id.report_list);

        m_reportExpandListView.setAdapter(m_reportExpandListAdapter);
        m_reportExpandListView.setOnGroupClickListener(this);
        m_reportExpandListView.setOnChildClickListener(this);
        m_reportExpandListView.setOnGroupCollapseListener(this);
        m_reportExpandListView.setOnGroupExpandListener(this);
        m_reportExpandListView.setOnScrollListener(this);

        m_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // First page, starting at offset 0.
        reqReportListFromServer(0, m_amountAtOnce);
    }

    public void onRestart() {
        super.onRestart();

        // Coming back from another activity, such as ReportWritingActivity after a new report,
        // reloads the first page, which clears and rebuilds both lists.
        reqReportListFromServer(0, m_amountAtOnce);
    }


    private void reqReportListFromServer(int startIdx, int amount) {
        // Stored before the request so the list Handler knows whether this is the first page
        // (offset 0, lists replaced) or a later one (rows appended).
        m_startIdxForReportList = startIdx;

        m_cmd = REQ_REPORT_LIST;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_sp_code);
        m_param.put("docu_type", "1");
        m_param.put("docu_stage", m_docu_stage);
        m_param.put("a_idx", "0");
        m_param.put("bshow", "1");
        m_param.put("my_group", Integer.toString(m_group));
        m_param.put("my_group_code", m_myCode);
        m_param.put("start_count", Integer.toString(startIdx));
        m_param.put("count", Integer.toString(amount));

        // mResHandler routes the response to mOpenScheduledReportListHandler because m_cmd was set
        // above.
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Sales_Open_Scheduled_Report_List.php",
                m_param, mResHandler, mOpenScheduledReportListHandler);
        serverRequest_insert.start();

        // The progress dialog stays up until the matching Handler dismisses it.
        m_pDialog = ProgressDialog.show(this, "", "보고서 리스트 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;

        // The lock stays set until the list Handler clears it, so onScroll cannot start a second
        // page request while this one is outstanding.
        m_lockListView = true;
    }

    /**
     * Posts a report, reply or edit. updateGbn becomes the server's updategbn field, and qIdx and
     * aIdx identify the report and answer concerned; the reply is routed to mReportWriteHandler.
     */
    private void reqReportWriteToServer(int updateGbn, String contentText, String qIdx, String aIdx) {
        m_cmd = REQ_REPORT_WRITE;
        m_param.clear();

        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_sp_code);
        m_param.put("send_group", Integer.toString(m_group));
        m_param.put("send_group_code", m_myCode);
        m_param.put("send_id", m_mySerial);
        m_param.put("content_text", contentText);
        m_param.put("updategbn", Integer.toString(updateGbn));
        m_param.put("q_idx", qIdx);
        m_param.put("a_idx", aIdx);

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Document_SP_Mgmt_Write.php",
                m_param, mResHandler, mReportWriteHandler);
        serverRequest_insert.start();

        m_pDialog = ProgressDialog.show(this, "", "의견 게시하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }


    /**
     * Fetches up to 100 comments of one report, starting at 0. href is sent as the report's q_idx.
     */
    private void reqReportContentFromServer(String href) {
        m_cmd = REQ_REPORT_CONTENT;
        m_param.clear();

        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_sp_code);
        m_param.put("q_idx", href);
        m_param.put("start_count", Integer.toString(0));
        m_param.put("count", Integer.toString(100));

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Sailes_ReportList_Detail.php",
                m_param, mResHandler, mReportContentHandler);
        serverRequest_insert.start();

        m_pDialog = ProgressDialog.show(this, "", "보고서 상세내용 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Opens the text dialog used to write, reply or edit. writingType picks the title and the
     * checks, reportType is forwarded as updategbn, and prevText pre-fills the box. A null
     * answerId rejects every type, a reply also needs a non-empty questionId, and an edit needs
     * both ids non-empty. On rejection a toast is shown and no dialog opens.
     */
    public void showAlertDialog(final int writingType, final int reportType, int groupPosition, final String questionId, final String answerId, String prevText) {
        final LinearLayout layout;

        if (answerId == null) {
            Toast.makeText(ReportListActivity.this,
                    "응답 ID 부재",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // These fields are stored before the type checks below, so they change even when a check
        // below returns early.
        m_writingType = writingType;
        m_groupPosition  = groupPosition;

        m_questionIdForReply = questionId;


        AlertDialog.Builder newQuestionDialog = new AlertDialog.Builder(ReportListActivity.this);

        layout = (LinearLayout) m_inflater.inflate(R.layout.form_report_new_question,
                null);
        EditText editBox = (EditText)layout.findViewById(R.id.report_new);
        editBox.setText(prevText);

        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the edit box; both buttons hide it again.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        if (m_writingType == 1) {
            newQuestionDialog.setTitle("리포트 하기");
        }
        else if (m_writingType == 2) {
            newQuestionDialog.setTitle("의견 달기");

            if ((questionId == null) || ("".equals(questionId))) {
                Toast.makeText(ReportListActivity.this,
                        "리포트 ID 부재",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else {
            newQuestionDialog.setTitle("수정하기");

            if ((questionId == null) || ("".equals(questionId)) || (answerId == null) || ("".equals(answerId))) {
                Toast.makeText(ReportListActivity.this,
                        "리포트ID 혹은 의견 ID 부재",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        newQuestionDialog.setIcon(R.drawable.dlg_icon);
        newQuestionDialog.setView(layout);

        newQuestionDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int whichButton){
                EditText editBox = (EditText)layout.findViewById(R.id.report_new);
                InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editBox.getWindowToken(), 0);

                // Empty text sends nothing, and the dialog closes either way.
                if (!"".equals(editBox.getText().toString())) {
                    reqReportWriteToServer(reportType, editBox.getText().toString(), questionId, answerId);
                }
            }
        });

        newQuestionDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int whichButton){
                EditText editBox = (EditText)layout.findViewById(R.id.report_new);
                InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
            }
        });

        newQuestionDialog.show();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the server reports more rows than are loaded, the last row is
        // visible, and no request is pending. For example, with page size 10, a total of 25 and
        // ten groups loaded (ten rows, five visible), firstVisibleItem reaching 5 meets 5 >= 10 -
        // 5, so rows from offset 10 are requested. totalItemCount counts flattened rows, so
        // expanded children add to it.
        if (((m_maxNoOfReportList) > m_groupList.size()) && ((firstVisibleItem >= (totalItemCount-visibleItemCount)) &&
                (totalItemCount != 0)) && (m_lockListView == false)) {
            Log.d("testTag", "Loading next items");

            // The offset is the one the list Handler advanced after the previous page.
            reqReportListFromServer(m_startIdxForReportList, m_amountAtOnce);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int state) {

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Expanding a group records it as current, marks it read and requests its comments, so
        // every expansion fetches them again.
        ReportListData group = m_groupList.get(groupPosition);
        m_curQuestionId = group.getQuestionId();
        m_groupPosition = groupPosition;

        // The global unread counter is decremented once per unread group and never goes below
        // zero. The group is then marked read, so later expansions leave the counter alone.
        if ("0".equals(group.getReportCheck())) {
            HnDistApplication thisApp = (HnDistApplication) this.getApplication();
            int unCheckCnt = thisApp.getGlobalUnCheckReportCnt();
            if (unCheckCnt > 0) {
                unCheckCnt--;
                thisApp.setGlobalUnCheckReportCnt(unCheckCnt);
            }
        }

        group.setReportCheck("1");
        m_reportExpandListAdapter.notifyDataSetChanged();

        reqReportContentFromServer(m_curQuestionId);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                long id) {
        // Only a child whose writer serial equals this user's serial opens the dialog, as an edit
        // (writing type 3) with updategbn 2, pre-filled with the child's getReportContent value.
        if (m_mySerial.equals(m_childList.get(groupPosition).get(childPosition).getReportWriterSerial())) {
            m_curQuestionId = m_childList.get(groupPosition).get(childPosition).getQuestionId();
            m_curAnswerId = m_childList.get(groupPosition).get(childPosition).getAnswerId();

            showAlertDialog(3, 2, groupPosition, m_curQuestionId, m_curAnswerId, m_childList.get(groupPosition).get(childPosition).getReportContent());
        }

        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Returning false lets the list expand or collapse the group itself, which in turn calls
        // onGroupExpand.
        return false;
    }

    public void onClick (View v){
        if (v.getId() == R.id.report_new) {
            Bundle bundle = new Bundle();

            Toast.makeText(ReportListActivity.this,
                    "새로운 보고서 작성을 선택했습니다",
                    Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ReportListActivity.this, ReportWritingActivity.class);

            bundle.putString("sp_code", m_sp_code);
            bundle.putString("docu_stage", m_docu_stage);
            // The writing screen receives updategbn 1 and the same sp_code, docu_stage and group
            // as this list.
            bundle.putString("updategbn", "1");
            bundle.putInt("group", m_group);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    private Handler mOpenScheduledReportListHandler = new Handler() {
        public void handleMessage(Message msg) {
            // For every outcome, the worker is stopped and the progress dialog is closed first.
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle bundle = msg.getData().getBundle("resp");

            // A null bundle means the parser failed. Only a first-page failure empties the list
            // and releases the scroll lock; for a later page, both are left as they were.
            if (bundle == null) {
                Toast.makeText(ReportListActivity.this,
                        "보고서 리스트를 가져올 수 없습니다!",
                        Toast.LENGTH_SHORT).show();

                if (m_startIdxForReportList == 0) {
                    m_groupList.clear();
                    m_childList.clear();
                    m_reportExpandListAdapter.notifyDataSetChanged();
                    m_lockListView = false;
                }
            }
            else {
                ArrayList<String> result = bundle.getStringArrayList("q_idx");

                // No q_idx entries means no reports, which is handled like a failure but with a
                // different message.
                if(result == null){
                    Toast.makeText(ReportListActivity.this, "보고서 사항이 없습니다", Toast.LENGTH_SHORT).show();

                    if (m_startIdxForReportList == 0) {
                        m_groupList.clear();
                        m_childList.clear();
                        m_reportExpandListAdapter.notifyDataSetChanged();
                        m_lockListView = false;
                    }
                }
                else {
                    // The total comes from the first all_count entry and bounds paging in
                    // onScroll.
                    m_maxNoOfReportList = Integer.parseInt(bundle.getStringArrayList("count").get(0));

                    if (m_startIdxForReportList == 0) {
                        m_groupList.clear();
                        m_childList.clear();
                    }
                    int itemCnt = result.size();
                    // Advances the offset by the rows received, for example from 10 to 20 after a
                    // ten-row page, so the next scroll request continues from there.
                    m_startIdxForReportList = (m_startIdxForReportList+itemCnt);

                    for (int i = 0 ; i < itemCnt ; i++) {
                        // Reads q_idx, title, write_datetime and send_id at the same index i. Each
                        // group starts with an empty child list, which the detail Handler fills on
                        // expansion.
                        m_groupList.add(new ReportListData(bundle.getStringArrayList("q_idx").get(i), "", bundle.getStringArrayList("title").get(i), bundle.getStringArrayList("write_datetime").get(i),
                                "0", bundle.getStringArrayList("send_id").get(i)));
                        ArrayList<ReportContentListData> child = new ArrayList<ReportContentListData>();

                        // keep the child list aligned with the group appended above
                        m_childList.add(child);
                    }

                    m_reportExpandListAdapter.notifyDataSetChanged();
                    m_lockListView = false;
                }
            }
        }
    };

    /**
     * Returns the entry at i, or an empty string when the list is null or has no entry i; for
     * example, a two-entry list at i = 3 gives "". i is taken as non-negative.
     */
    private static String itemAt(ArrayList<String> list, int i) {
        return (list != null && i < list.size()) ? list.get(i) : "";
    }

    private Handler mReportContentHandler = new Handler() {
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle bundle = msg.getData().getBundle("resp");

            if (bundle == null) {
                Toast.makeText(ReportListActivity.this,
                        "보고서 상세내용을 가져올 수 없습니다",
                        Toast.LENGTH_SHORT).show();
            }
            else {
                ArrayList<String> result = bundle.getStringArrayList("q_idx");

                if(result == null){
                    Toast.makeText(ReportListActivity.this, "보고서 상세 내용이 없습니다", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The loop runs to the number of parsed q_idx entries. A per-field list that
                    // is missing or shorter yields an empty string for the absent entries.
                    int itemCnt = result.size();
                    ArrayList<ReportContentListData> newChildList = new ArrayList<ReportContentListData>();

                    for (int i = 0 ; i < itemCnt ; i++) {
                        newChildList.add(new ReportContentListData(result.get(i), itemAt(bundle.getStringArrayList("a_idx"), i),
                                itemAt(bundle.getStringArrayList("content_text"), i),
                                itemAt(bundle.getStringArrayList("write_datetime"), i),
                                itemAt(bundle.getStringArrayList("send_id"), i),
                                itemAt(bundle.getStringArrayList("send_user_serial"), i),
                                itemAt(bundle.getStringArrayList("content_imgpath"), i),
                                false));
                    }
                    // After the real comments, a blank entry with the last flag set to true is
                    // always added at the end. A group whose detail loaded therefore has one child
                    // more than the q_idx entries received.
                    newChildList.add(new ReportContentListData("", "", "", "", "", "", "", true));

                    // Replacing at the same index keeps m_childList aligned with m_groupList.
                    // m_groupPosition is the group that was expanded, or replied to, before this
                    // request.
                    m_childList.remove(m_groupPosition);
                    m_childList.add(m_groupPosition, newChildList);
                    m_reportExpandListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private Handler mReportWriteHandler = new Handler() {
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle bundle = msg.getData().getBundle("resp");

            if(bundle == null) {
                Toast.makeText(ReportListActivity.this, "의견을 게시할 수 없습니다", Toast.LENGTH_SHORT).show();
            }
            else {
                // The post counts as successful unless result is missing or its first entry is the
                // string false.
                ArrayList<String> result = bundle.getStringArrayList("result");

                if(result == null){
                    Toast.makeText(ReportListActivity.this, "의견 게시 오류입니다", Toast.LENGTH_SHORT).show();
                }
                else if ("false".equals(bundle.getStringArrayList("result").get(0))) {
                    String reason = bundle.getStringArrayList("reason").get(0);
                    Toast.makeText(ReportListActivity.this, "의견 게시에 실패하였습니다(" + reason + ")", Toast.LENGTH_SHORT).show();
                }
                else {
                    // A new report reloads the whole list from offset 0. A reply or edit reloads
                    // only that report's comments, which the detail Handler puts back at
                    // m_groupPosition.
                    if (m_writingType == 1) {
                        reqReportListFromServer(0, m_amountAtOnce);
                    }
                    else {
                        reqReportContentFromServer(m_questionIdForReply);
                    }
                }
            }
        }
    };

    /**
     * Parses a page of report headers from an EUC-KR XML body. A parse error is logged, and
     * null is returned.
     */
    public Bundle OpenScheduledReportListXmlParsing(HttpEntity resEntity) {
        // inTag is true between a start tag and the next end tag, so text after an end tag, such
        // as whitespace between elements, is skipped.
        boolean inTag = false;
        Bundle bundleResult = new Bundle();
        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> send_id = new ArrayList<String>();
        ArrayList<String> write_datetime = new ArrayList<String>();
        ArrayList<String> q_idx = new ArrayList<String>();
        ArrayList<String> count = new ArrayList<String>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // Parsing할 소스 설정 후 parsing 시작
            xpp.setInput(resEntity.getContent(), "euc-kr");
            int eventType = xpp.getEventType();
            String new_curTagName = "";

            // Each text event is appended to the list named by the most recent start tag. An empty
            // element produces no text event, so it adds no entry and leaves that list shorter
            // than the others.
            while (eventType != xpp.END_DOCUMENT) {
                if (eventType == xpp.START_TAG) {
                    new_curTagName = xpp.getName();
                    inTag = true;
                } else if (eventType == xpp.TEXT) {
                    if (inTag) {
                        if ("title".equals(new_curTagName)) {
                            title.add(xpp.getText());
                        } else if ("send_id".equals(new_curTagName)) {
                            send_id.add(xpp.getText());
                        } else if ("write_datetime".equals(new_curTagName)) {
                            write_datetime.add(xpp.getText());
                        } else if ("q_idx".equals(new_curTagName)) {
                            q_idx.add(xpp.getText());
                        }
                        else if ("all_count".equals(new_curTagName)) {
                            count.add(xpp.getText());
                        }
                    }
                } else if (eventType == xpp.END_TAG) {
                    inTag = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Only non-empty lists are stored, so a tag that never appeared reads back as null. The
        // Handlers test q_idx for null to detect an empty result.
        if(title.size() != 0) bundleResult.putStringArrayList("title", title);
        if(send_id.size() != 0) bundleResult.putStringArrayList("send_id", send_id);
        if(write_datetime.size() != 0) bundleResult.putStringArrayList("write_datetime", write_datetime);
        if(q_idx.size() != 0) bundleResult.putStringArrayList("q_idx", q_idx);
        if(count.size() != 0) bundleResult.putStringArrayList("count", count);

        return bundleResult;
    }

    /**
     * Uses the same scheme as the header parser, adding the comment fields a_idx, content_text,
     * content_imgpath and send_user_serial, which the detail Handler reads through itemAt.
     */
    public Bundle ReportContentXmlParsing(HttpEntity resEntity) {
        boolean inTag = false;
        Bundle bundleResult        = new Bundle();
        ArrayList<String> title          = new ArrayList<String>();
        ArrayList<String> send_id        = new ArrayList<String>();
        ArrayList<String> write_datetime = new ArrayList<String>();
        ArrayList<String> q_idx          = new ArrayList<String>();
        ArrayList<String> a_idx          = new ArrayList<String>();
        ArrayList<String> content_text   = new ArrayList<String>();
        ArrayList<String> content_imgpath = new ArrayList<String>();
        ArrayList<String> count           = new ArrayList<String>();
        ArrayList<String> send_user_serial = new ArrayList<String>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // Parsing할 소스 설정 후 parsing 시작
            xpp.setInput(resEntity.getContent(), "euc-kr");
            int eventType = xpp.getEventType();
            String new_curTagName = "";

            while (eventType != xpp.END_DOCUMENT) {
                if (eventType == xpp.START_TAG) {
                    new_curTagName = xpp.getName();
                    inTag = true;
                } else if (eventType == xpp.TEXT) {
                    if (inTag) {
                        if ("title".equals(new_curTagName)) {
                            title.add(xpp.getText());
                        } else if ("send_id".equals(new_curTagName)) {
                            send_id.add(xpp.getText());
                        } else if ("write_datetime".equals(new_curTagName)) {
                            write_datetime.add(xpp.getText());
                        } else if ("q_idx".equals(new_curTagName)) {
                            q_idx.add(xpp.getText());
                        }
                        else if ("a_idx".equals(new_curTagName)) {
                            a_idx.add(xpp.getText());
                        }
                        else if ("content_text".equals(new_curTagName)) {
                            content_text.add(xpp.getText());
                        }
                        else if ("content_imgpath".equals(new_curTagName)) {
                            content_imgpath.add(xpp.getText());
                        }
                        else if ("all_count".equals(new_curTagName)) {
                            count.add(xpp.getText());
                        }
                        else if ("send_user_serial".equals(new_curTagName)) {
                            send_user_serial.add(xpp.getText());
                        }
                    }
                } else if (eventType == xpp.END_TAG) {
                    inTag = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if(title.size() != 0) bundleResult.putStringArrayList("title", title);
        if(send_id.size() != 0) bundleResult.putStringArrayList("send_id", send_id);
        if(write_datetime.size() != 0) bundleResult.putStringArrayList("write_datetime", write_datetime);
        if(q_idx.size() != 0) bundleResult.putStringArrayList("q_idx", q_idx);
        if(a_idx.size() != 0) bundleResult.putStringArrayList("a_idx", a_idx);
        if(content_text.size() != 0) bundleResult.putStringArrayList("content_text", content_text);
        if(content_imgpath.size() != 0) bundleResult.putStringArrayList("content_imgpath", content_imgpath);
        if(count.size() != 0) bundleResult.putStringArrayList("count", count);
        if (send_user_serial.size() != 0) bundleResult.putStringArrayList("send_user_serial", send_user_serial);

        return bundleResult;
    }

    /**
     * Uses the same scheme, collecting only result and reason from the write response.
     */
    public Bundle ReportWriteXmlParsing(HttpEntity resEntity) {
        boolean inTag = false;

        Bundle bundleResult = new Bundle();
        ArrayList<String> result   = new ArrayList<String>();
        ArrayList<String> reason   = new ArrayList<String>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // Parsing할 소스 설정 후 parsing 시작
            xpp.setInput(resEntity.getContent(), "euc-kr");
            int eventType = xpp.getEventType();
            String new_curTagName = "";

            while (eventType != xpp.END_DOCUMENT) {
                if (eventType == xpp.START_TAG) {
                    new_curTagName = xpp.getName();
                    inTag = true;
                } else if (eventType == xpp.TEXT) {
                    if (inTag) {
                        if ("result".equals(new_curTagName)) {
                            result.add(xpp.getText());
                        } else if ("reason".equals(new_curTagName)) {
                            reason.add(xpp.getText());
                        }
                    }
                } else if (eventType == xpp.END_TAG) {
                    inTag = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if(result.size() != 0) bundleResult.putStringArrayList("result", result);
        if(reason.size() != 0) bundleResult.putStringArrayList("reason", reason);

        return bundleResult;
    }

    /**
     * Receives the HTTP response on the worker's thread, parses the body there, and passes the
     * Bundle under key resp to the Handler matching m_cmd. A failed parse stores null, which each
     * Handler reports with a toast. Routing relies on m_cmd still naming the request that produced
     * this response, so the order is one request, its response, then the next request.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity resEntity = response.getEntity();
            Bundle bundle = new Bundle();

            if (m_cmd == REQ_REPORT_LIST) {
                Message msg = mOpenScheduledReportListHandler.obtainMessage();
                bundle.putBundle("resp", OpenScheduledReportListXmlParsing(resEntity));
                msg.setData(bundle);
                mOpenScheduledReportListHandler.sendMessage(msg);
            }
            else if (m_cmd == REQ_REPORT_CONTENT) {
                Message msg = mReportContentHandler.obtainMessage();
                bundle.putBundle("resp", ReportContentXmlParsing(resEntity));
                msg.setData(bundle);
                mReportContentHandler.sendMessage(msg);
            }
            else {
                Message msg = mReportWriteHandler.obtainMessage();
                bundle.putBundle("resp", ReportWriteXmlParsing(resEntity));
                msg.setData(bundle);
                mReportWriteHandler.sendMessage(msg);
            }
            // The returned String is always null; results travel only through the Messages above.
            return null;
        }
    };
}
