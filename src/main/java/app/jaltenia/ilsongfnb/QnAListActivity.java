/*
 * Shows a paged, expandable list of questions and answers loaded from a web server, and lets the
 * user post new questions, replies and edits. onCreate reads the user's codes from the local
 * database and asks for the first page. Each request method fills the shared param map, sets m_cmd
 * and starts a ServerRequest with mResHandler. mResHandler picks a parser and a UI Handler from
 * whatever m_cmd holds when the response arrives. List rows become groups with empty child slots;
 * expanding a group fills its slot with answers; a successful write reloads either the list or the
 * current question's answers.
 */
package app.jaltenia.ilsongfnb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QnAListActivity extends MyBaseActivity implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
        AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Defaults to 1 when the intent has no "group" extra. It selects the local user row, decides
     * whether the new-question button shows, and picks the screen the home button returns to.
     */
    private int m_group; // 1: 본사, 2: 가맹점, 그 외: 대리점/지사
    /**
     * Comes from the local user row and is sent as cp_code with every server request.
     */
    private String m_cpCode;
    private String m_myCode;
    private String m_myName;
    private String m_myClass;
    /**
     * Sent as send_id on writes so the server can tell who wrote the text.
     */
    private String m_loginId;

    private HnDistApplication m_thisApp;
    private DBAdapter m_dbAdapter;

    private LayoutInflater m_inflater;

    /**
     * Set when a group expands or a child is clicked, then passed as q_idx to the content or write
     * request.
     */
    private String m_curQuestionId;
    private String m_curAnswerId;

    /**
     * mQnAWriteHandler reads this to choose what to reload: 1 reloads the list from the start, and
     * any other value reloads the answers of m_questionIdForReply.
     */
    private int m_writingType; //1: 질의하기, 2: 댓글쓰기, 3: 수정하기
    /**
     * Remembered when the dialog opens so that, after a successful reply or edit, the same
     * question's answers can be fetched again.
     */
    private String m_questionIdForReply;

    /* 서버 communication을 위해 필요한 변수들 */
    private ArrayList<QnAListData> m_groupList = null;
    /**
     * Kept parallel to m_groupList: slot i holds the answers of group i. The list handler adds
     * exactly one empty slot per group row so the two sizes stay equal.
     */
    private ArrayList<ArrayList<QnAContentListData>> m_childList = null;
    private ExpandableListView m_qnaExpandListView;
    private QnAExpandableListAdapter m_qnaExpandListAdapter;
    /**
     * Slot that mQnAContentHandler replaces. It is set by onGroupExpand and showAlertDialog, so it
     * must still point at the requested question when the answers arrive.
     */
    private int m_groupPosition = 0;

    /**
     * Read by mResHandler when a response comes in, so it must be set before the request starts. A
     * later request overwrites it.
     */
    private int m_cmd;

    /**
     * The three request kinds compared with m_cmd; any value other than the first two is treated
     * as a write.
     */
    private static int REQ_QNA_LIST = 1;
    private static int REQ_QNA_CONTENT = 2;
    private static int REQ_QNA_WRITE = 3;

    /**
     * One map is shared by all three request methods, each of which clears it before filling in
     * its own keys.
     */
    private HashMap<Object, Object> param = new HashMap<>();
    /**
     * Holds the most recent request; each response handler interrupts it before dismissing the
     * progress dialog.
     */
    private ServerRequest serverRequest_insert = null;

    /**
     * Start index of the next page, advanced by the number of rows received. For example, with 20
     * rows per page, a first reply of 20 rows sets it to 20, and the next scroll asks for rows
     * from 20.
     */
    private int m_startIdxForQnAList = 0; // Server DB상의 시작 인덱스
    private int m_amountAtOnce; // DB로부터 한번에 가져오는 리스트 수
    /**
     * Total taken from the first all_count value in the list reply; onScroll stops paging once
     * m_groupList holds this many rows.
     */
    private int m_maxNoOfQnAList = 0; // DB로부터 가져올 수 있는 최대 질의응답 리스트 수
    /**
     * True while a list request is pending, so repeated scroll events do not start duplicate page
     * requests.
     */
    private boolean m_lockListView;

    private RelativeLayout m_replyLayout;

    /**
     * Loads the user's identity, wires the expandable list to this activity's listeners and
     * requests the first page.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qna);

        m_thisApp = (HnDistApplication) getApplication();
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

        m_dbAdapter = new DBAdapter(this);
        // The database stays open only for the user lookup and is closed before any network work
        // starts.
        m_dbAdapter.open();

        // Intent로 전달 받은 group정보
        Intent intent = getIntent();
        m_group = intent.getIntExtra("group", 1);

        // DB에서 group에 해당하는 사용자 정보 얻어오기
        Cursor cursor = m_dbAdapter.retrieveUser(m_group);
        // With no user row for the group, fixed codes are used and m_myName and m_myClass stay
        // null.
        if (cursor.getCount() != 0) {
            m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
            m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
            m_myName = cursor.getString(cursor.getColumnIndex("my_name"));
            m_myClass = cursor.getString(cursor.getColumnIndex("classify"));
            cursor.close();
        }
        else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            cursor.close();
        }

        m_dbAdapter.close();

        // global로 선언된 사용자 login ID 가져오기
        HnDistApplication hnDistApplication = (HnDistApplication) getApplication();
        m_loginId = hnDistApplication.getLoginId();

        // For group 1 the new-question button is hidden and gets no click listener.
        ImageView imageView = (ImageView) this.findViewById(R.id.qna_new);
        if (m_group == 1)
            imageView.setVisibility(View.INVISIBLE); // 본사는 질의하기 버튼 감추기

        else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
        }

        // The adapter keeps these same list objects, so the handlers change them in place and then
        // call notifyDataSetChanged.
        m_groupList = new ArrayList<QnAListData>();
        m_childList = new ArrayList<ArrayList<QnAContentListData>>();

        m_qnaExpandListAdapter = new QnAExpandableListAdapter(this, m_groupList, m_childList);

        m_qnaExpandListView = (ExpandableListView) this.findViewById(R.id.qna_list);
        /* ExpandableList에 adapter 및 listener 지정 */
        m_qnaExpandListView.setAdapter(m_qnaExpandListAdapter);
        m_qnaExpandListView.setOnGroupClickListener(this);
        m_qnaExpandListView.setOnChildClickListener(this);
        m_qnaExpandListView.setOnGroupCollapseListener(this);
        m_qnaExpandListView.setOnGroupExpandListener(this);
        m_qnaExpandListView.setOnScrollListener(this);

        m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Index 0 marks a first page, which the list handler treats as a full replacement.
        reqQnAListFromServer(0, m_amountAtOnce);
    }

    /**
     * Asks for nCount rows starting at nStartIdx. Passing 0 makes the reply replace the list; any
     * other start appends to it.
     */
    private void reqQnAListFromServer(int nStartIdx, int nCount) {
        // Stored before the request goes out because the list handler tests it for 0 to decide
        // whether to clear the list.
        m_startIdxForQnAList = nStartIdx;

        // Must be set before start() so that mResHandler routes the reply to mQnAListHandler.
        m_cmd = REQ_QNA_LIST;

        param.clear(); // 지우고 다시 셋팅
        param.put("cp_code", m_cpCode);
        param.put("my_group", Integer.toString(m_group));
        param.put("my_group_code", m_myCode);
        param.put("start_count", Integer.toString(nStartIdx));
        param.put("count", Integer.toString(nCount));

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_QNAList.php", param,
                mResHandler, mQnAListHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(this, "", "질의응답 리스트 가져오는 중...");

        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;

        // Released by mQnAListHandler once a reply is handled.
        m_lockListView = true;
    }

    /**
     * updateType is sent as updategbn. Callers in this class pass 1 for a new question, with empty
     * q_idx and a_idx, and 2 for an edit.
     */
    private void reqQnAWriteToServer(int updateType, String writeText, String questionId, String answerId) {
        m_cmd = REQ_QNA_WRITE;

        param.clear(); // 지우고 다시 셋팅
        param.put("cp_code", m_cpCode);
        param.put("send_group", Integer.toString(m_group));
        param.put("send_group_code", m_myCode);
        param.put("send_id", m_loginId);
        param.put("qna_text", writeText);
        param.put("updategbn", Integer.toString(updateType));
        param.put("q_idx", questionId); // 질의의 고유 index
        param.put("a_idx", answerId); // 답글의 고유 index

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_QNA_Write.php", param,
                mResHandler, mQnAWriteHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(this, "", "질의응답하는 중...");

        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Always asks for the first 100 entries of one question's thread; nothing here pages beyond
     * that.
     */
    private void reqQnAContentFromServer(String questionId) {
        m_cmd = REQ_QNA_CONTENT;

        param.clear(); // 지우고 다시 셋팅
        param.put("cp_code", m_cpCode);
        param.put("my_group", Integer.toString(m_group));
        param.put("my_group_code", m_myCode);
        param.put("q_idx", questionId);
        param.put("start_count", Integer.toString(0));
        param.put("count", Integer.toString(100));

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_QNAList_Detail.php", param,
                mResHandler, mQnAContentHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(this, "", "질의응답 상세내용 가져오는 중...");

        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Checks the ids required for the writing type, records state for the write handler and shows
     * an edit dialog prefilled with writeText. On OK, non-empty text is sent with qnaType. A null
     * answerId is rejected for every type, while the empty strings used for a new question pass.
     */
    public void showAlertDialog(int writingType, final int qnaType, int groupPosition, final String questionId,
                                final String answerId, String writeText) {
        if (answerId == null) {
            Toast.makeText(this, "응답 ID 부재", Toast.LENGTH_SHORT).show();
            return;
        }

        // 윗 group에서 인자로 넘어온 값을 전역변수로 갖고있기 위해 상태저장
        this.m_writingType = writingType;
        this.m_groupPosition = groupPosition;
        m_questionIdForReply = questionId;

        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        final LinearLayout linear = (LinearLayout) m_inflater.inflate(R.layout.qna_new_question, null);

        // AlertDialog의 EditText에 기존값 뿌려주기
        EditText writeText_EditText = (EditText) linear.findViewById(R.id.qna_new);
        writeText_EditText.setText(writeText);

        InputMethodManager keyboardManager; // keyboard관리 매니저
        keyboardManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is forced open before the dialog appears; both buttons hide it again
        // through the EditText's window token.
        keyboardManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Dialog 제목 설정하고 댓글쓰기, 수정하기일때는 넘어온 ID 확인하기
        switch (this.m_writingType) {
            case 1: // 1: 질의하기
                alertDlg.setTitle("질의하기");
                break;
            case 2: // 2: 댓글쓰기
                alertDlg.setTitle("댓글쓰기");
                // A reply needs a non-empty question id. If it is missing, a toast is shown and
                // the method returns before any dialog is built.
                if (questionId != null && !"".equals(questionId))
                    break;
                else {
                    Toast.makeText(this, "질의 ID 부재", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Covers 3 and every other value. For example, the sentinel child row added by
            // mQnAContentHandler has empty ids, so clicking it lands here and only shows a toast.
            default: // 3: 수정하기
                alertDlg.setTitle("수정하기");
                if (questionId != null && !"".equals(questionId) &&
                        answerId != null && !"".equals(answerId))
                    break;
                else {
                    Toast.makeText(this, "질의ID 혹은 응답 ID 부재", Toast.LENGTH_SHORT).show();
                    return;
                }
        }

        alertDlg.setIcon(R.drawable.dlg_icon);
        alertDlg.setView(linear);
        alertDlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EditText changed_en = (EditText) linear.findViewById(R.id.qna_new);
                InputMethodManager keyboardManager; // keyboard관리 매니저
                keyboardManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                keyboardManager.hideSoftInputFromWindow(changed_en.getWindowToken(), 0);

                // Empty text sends nothing, and the dialog simply closes.
                if (!"".equals(changed_en.getText().toString()))
                    reqQnAWriteToServer(qnaType, changed_en.getText().toString(), questionId, answerId);
            }
        }); // end of Positive Button

        alertDlg.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EditText changed_en = (EditText) linear.findViewById(R.id.qna_new);
                InputMethodManager keyboardManager; // keyboard관리 매니저
                keyboardManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                keyboardManager.hideSoftInputFromWindow(changed_en.getWindowToken(), 0);
            }
        }); // end of Negative Button

        alertDlg.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * The home button opens the main screen for the current group and passes the group along.
     * Items not handled here return false so default handling applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: // 액션바에 나오는 홈버튼 눌렀을 때
                Intent intent;
                if (m_group == 1) // 본사
                    intent = new Intent(this, HeadqActivity.class);
                else if (m_group == 2) // 가맹점
                    intent = new Intent(this, ChainActivity.class);
                else // 대리점,지사
                    intent = new Intent(this, ProviderActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);

                return true;

            case R.id.menu_settings: // 셋팅
                Toast.makeText(this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();
                return true;

            default:
                return false;
        }
    }

    public void onScrollStateChanged(AbsListView view,
                                     int scrollState) {
        // Nothing to do here!
    }

    /**
     * Loads the next page when the server has more rows than are loaded, the last item is visible,
     * the list is not empty and no list request is pending. For example, with 45 on the server, 20
     * loaded, 20 items and 8 visible, a first visible index of 12 meets 12 >= 20 - 8 and asks for
     * rows from 20.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (m_maxNoOfQnAList > m_groupList.size() && (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0) &&
                m_lockListView == false) {
            Log.d("testTag", "Loading next items");
            reqQnAListFromServer(m_startIdxForQnAList, m_amountAtOnce);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, final View v, int groupPosition, long id) {
        // false를 반환해 기본 확장 동작 유지
        return false;
    }

    /**
     * Marks the question as read, lowers the app-wide unread count when the row was unread, and
     * asks for the question's answers.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        QnAListData qnaListData = m_groupList.get(groupPosition);
        m_curQuestionId = qnaListData.getQuestionId();
        m_groupPosition = groupPosition;

        // Global에서 설정된 확인안한 communication 수 얻기
        // 확인하지 않은 질의응답이었으면 확인하지 않은 communication 수 하나 빼주고 설정해주기
        if ("0".equals(qnaListData.getQnACheck())) {
            HnDistApplication hnDistApplication = (HnDistApplication) getApplication();
            int nUnCheckQnACnt = hnDistApplication.getGlobalUnCheckQnACnt();

            if (nUnCheckQnACnt > 0) {
                nUnCheckQnACnt--;
                hnDistApplication.setGlobalUnCheckQnACnt(nUnCheckQnACnt);
            }
        }

        // 확인한 질의응답 item으로 설정 후 listView 다시 그리기
        qnaListData.setQnACheck("1");
        // The row is redrawn as read before the answers request starts.
        m_qnaExpandListAdapter.notifyDataSetChanged();

        // 상세내용 요청
        reqQnAContentFromServer(m_curQuestionId);

    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Nothing to do here!
    }

    /**
     * Clicking an answer opens the edit dialog: writing type 3 and update type 2, with the
     * answer's ids and its current text. Returns false, so the click is not marked as consumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        m_curQuestionId = m_childList.get(groupPosition).get(childPosition).getQuestionId();
        m_curAnswerId = m_childList.get(groupPosition).get(childPosition).getAnswerId();

        // Child item을 click 시 AlertDialog를 통한 수정하기 준비

        // 해당 질의의 고유키, 응답키와 기존 내용을 전달인자로 넘김
        showAlertDialog(3, 2, groupPosition, m_curQuestionId, m_curAnswerId,
                m_childList.get(groupPosition).get(childPosition).getQnaContent());

        return false;
    }

    /**
     * The new-question button opens the dialog with writing type 1 and empty ids, which case 1
     * accepts without checks.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qna_new:
                // 새로운 질의하기창을 띄우는 Dialog 설정
                showAlertDialog(1, 1, 0, "", "", "");
                break;
        }
    }

    /**
     * Handles a list reply on the thread that created this Handler: reports failures, replaces or
     * extends the groups, and unlocks paging.
     */
    private Handler mQnAListHandler = new Handler() {
        /* 응답 처리 */
        public void handleMessage(Message msg) {
            // The request is interrupted and the progress dialog closed first, whichever branch
            // follows.
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle resultBundle;

            resultBundle = msg.getData().getBundle("resp");

            // A null bundle means the parser threw or produced nothing.
            if (resultBundle == null) {
                Toast.makeText(QnAListActivity.this, "질의응답 리스트를 가져올 수 없습니다", Toast.LENGTH_SHORT).show();
                // Only a failed first page clears the list. After a failed later page the rows
                // stay, and the list is unlocked either way so scrolling can retry that page.
                if (m_startIdxForQnAList == 0) {
                    m_groupList.clear();
                    m_childList.clear();

                    m_qnaExpandListAdapter.notifyDataSetChanged();
                    m_lockListView = false; // 추가적으로 질의응답 데이터를 가져올 수 있어야 함
                }
                m_lockListView = false;
            } else if (resultBundle.getStringArrayList("q_idx") == null) {
                Toast.makeText(QnAListActivity.this, "질의응답 사항이 없습니다", Toast.LENGTH_SHORT).show();
                if (m_startIdxForQnAList == 0) {
                    m_groupList.clear();
                    m_childList.clear();

                    m_qnaExpandListAdapter.notifyDataSetChanged();
                    m_lockListView = false; // 추가적으로 질의응답 데이터를 가져올 수 있어야 함
                }
            } else {
                // Assumes the reply carries all_count whenever it carries q_idx.
                m_maxNoOfQnAList = Integer.parseInt(resultBundle.getStringArrayList("count").get(0));

                // A first page replaces both lists so that group and child slots stay aligned.
                if (m_startIdxForQnAList == 0) {
                    m_groupList.clear();
                    m_childList.clear();
                }

                // Advanced by the rows actually received, not by the requested count, so a short
                // page still gives the right next start.
                int nNoOfqna = resultBundle.getStringArrayList("q_idx").size();
                m_startIdxForQnAList += nNoOfqna;

                for (int i = 0; i < nNoOfqna; i++) {
                    // title, time and writer are indexed in step with q_idx, so each must have at
                    // least as many entries. The second field is empty and the read flag starts at
                    // "0".
                    m_groupList.add(new QnAListData(resultBundle.getStringArrayList("q_idx").get(i), "",
                            resultBundle.getStringArrayList("title").get(i), resultBundle.getStringArrayList("time").get(i),
                            "0", resultBundle.getStringArrayList("writer").get(i)));
                    // 상세내용은 group 확장 시 받아오므로 빈 childList 등록
                    ArrayList<QnAContentListData> arrayList_AC = new ArrayList<QnAContentListData>();
                    m_childList.add(arrayList_AC);
                }

                m_qnaExpandListAdapter.notifyDataSetChanged();
                m_lockListView = false; // 추가적으로 질의응답 데이터를 가져올 수 있도록!
            }
        }
    };

    /**
     * Handles an answers reply by building a new child list and putting it in the slot of
     * m_groupPosition.
     */
    private Handler mQnAContentHandler = new Handler() {
        /* 응답 처리 */
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle resultBundle;

            resultBundle = msg.getData().getBundle("resp");

            if (resultBundle == null) {
                Toast.makeText(QnAListActivity.this, "질의응답 내용을 가져올 수 없습니다", Toast.LENGTH_SHORT).show();
            } else if (resultBundle.getStringArrayList("q_idx") == null) {
                Toast.makeText(QnAListActivity.this, "질의응답 내용이 없습니다", Toast.LENGTH_SHORT).show();
            } else {
                // The loop runs to the number of q_idx entries received, not to the server's
                // all_count. a_idx, text, date and writer must each hold at least that many
                // entries or get(i) throws. For example, three q_idx entries need three of each.
                int nNoOfContent = resultBundle.getStringArrayList("q_idx").size();

                ArrayList<QnAContentListData> contentList = new ArrayList<QnAContentListData>();
                for (int i = 0; i < nNoOfContent; i++) {
                    contentList.add(new QnAContentListData(resultBundle.getStringArrayList("q_idx").get(i),
                            resultBundle.getStringArrayList("a_idx").get(i), resultBundle.getStringArrayList("text").get(i),
                            resultBundle.getStringArrayList("date").get(i), resultBundle.getStringArrayList("writer").get(i),
                            false));
                }

                // An extra entry with empty fields and a true flag ends each loaded thread, so the
                // child count is the answer count plus one.
                contentList.add(new QnAContentListData("", "", "", "", "", true));

                // Remove then insert at the same index swaps the slot without shifting any other
                // group's answers.
                m_childList.remove(m_groupPosition);
                m_childList.add(m_groupPosition, contentList);

                m_qnaExpandListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Handles a write reply. Only a result of "false" counts as failure; any other value reloads
     * data according to m_writingType.
     */
    private Handler mQnAWriteHandler = new Handler() {
        /* 응답 처리 */
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle resultBundle;

            resultBundle = msg.getData().getBundle("resp");

            if (resultBundle == null)
                Toast.makeText(QnAListActivity.this, "질의를 할 수 없습니다", Toast.LENGTH_SHORT).show();
            else {
                if (resultBundle.getStringArrayList("result") == null)
                    Toast.makeText(QnAListActivity.this, "질의 오류입니다", Toast.LENGTH_SHORT).show();
                else {
                    String strResult = resultBundle.getStringArrayList("result").get(0);
                    if ("false".equals(strResult)) {
                        // On failure the reply must also carry reason, since its first entry is
                        // read without a check.
                        String strReason = resultBundle.getStringArrayList("reason").get(0);
                        Toast.makeText(QnAListActivity.this, "질의 응답에 실패하였습니다(" + strReason + ")",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        //질문이 업데이트된 경우 리스트를 다시 받아온다
                        if (m_writingType == 1)
                            reqQnAListFromServer(0, m_amountAtOnce);
                        //답글달기, 수정으로 업데이트 한경우 해당 질문의 내용을 다시 받아온다
                        else
                            reqQnAContentFromServer(m_questionIdForReply);
                    }
                }
            }
        }
    };

    /**
     * Pull-parses the list reply as euc-kr. The last start tag's name decides which list each text
     * node joins, and the lists are stored under renamed keys: send_id as writer, qna_title as
     * title, qna_datetime as time, all_count as count. Any exception returns null, which the
     * handler reports as a failure. Empty lists are left out of the bundle, so callers test for a
     * missing key.
     */
    public Bundle QnAListXmlParsing(HttpEntity httpEntity) {

        Bundle qnaBundle = new Bundle();

        String tagName = ""; // Parementer name 저장

        ArrayList<String> writerArrayList = new ArrayList<String>();
        ArrayList<String> titleArrayList = new ArrayList<String>();
        ArrayList<String> textArrayList = new ArrayList<String>();
        ArrayList<String> timeArrayList = new ArrayList<String>();
        ArrayList<String> indexArrayList = new ArrayList<String>();
        ArrayList<String> countArrayList = new ArrayList<String>();

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xpp = parserFactory.newPullParser();
            xpp.setInput(httpEntity.getContent(), "euc-kr");

            int eventType = xpp.getEventType();
            // Reset to true by each start tag and set to false by each end tag. Text between
            // elements, such as line breaks after a closing tag, is therefore not added under the
            // previous tag's name.
            boolean isText = true;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xpp.getName();
                    // 어떤 tag가 있든 TEXT값이 있다고 가정
                    isText = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    // An empty element gives no TEXT event, so its list gets no entry and later
                    // indexes no longer line up with the other lists.
                    if (isText) {
                        // parameter값은 tag name으로 구분.
                        if ("send_id".equals(tagName)) {
                            writerArrayList.add(xpp.getText());
                        } else if ("qna_title".equals(tagName)) {
                            titleArrayList.add(xpp.getText());
                        } else if ("qna_text".equals(tagName)) {
                            textArrayList.add(xpp.getText());
                        } else if ("qna_datetime".equals(tagName)) {
                            timeArrayList.add(xpp.getText());
                        } else if ("q_idx".equals(tagName)) {
                            indexArrayList.add(xpp.getText());
                        } else if ("all_count".equals(tagName)) {
                            countArrayList.add(xpp.getText());
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    isText = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (writerArrayList.size() != 0) {
            qnaBundle.putStringArrayList("writer", writerArrayList);
        }
        if (titleArrayList.size() != 0) {
            qnaBundle.putStringArrayList("title", titleArrayList);
        }
        if (textArrayList.size() != 0) {
            qnaBundle.putStringArrayList("text", textArrayList);
        }
        if (timeArrayList.size() != 0) {
            qnaBundle.putStringArrayList("time", timeArrayList);
        }
        if (indexArrayList.size() != 0) {
            qnaBundle.putStringArrayList("q_idx", indexArrayList);
        }
        if (countArrayList.size() != 0) {
            qnaBundle.putStringArrayList("count", countArrayList);
        }

        return qnaBundle;
    }

    /**
     * Same parsing scheme as QnAListXmlParsing, adding a_idx and storing qna_datetime under the
     * key date instead of time.
     */
    public Bundle QnAContentXmlParsing(HttpEntity httpEntity) {

        Bundle qnaBundle = new Bundle();

        String tagName = ""; // Parementer name 저장

        ArrayList<String> writerArrayList = new ArrayList<String>();
        ArrayList<String> titleArrayList = new ArrayList<String>();
        ArrayList<String> textArrayList = new ArrayList<String>();
        ArrayList<String> dateArrayList = new ArrayList<String>();
        ArrayList<String> questionIndexArrayList = new ArrayList<String>();
        ArrayList<String> answerIndexArrayList = new ArrayList<String>();
        ArrayList<String> countArrayList = new ArrayList<String>();

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xpp = parserFactory.newPullParser();
            xpp.setInput(httpEntity.getContent(), "euc-kr");

            int eventType = xpp.getEventType();
            boolean isText = true;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xpp.getName();
                    // 어떤 tag가 있든 TEXT값이 있다고 가정
                    isText = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (isText) {
                        // parameter값은 tag name으로 구분.
                        if ("send_id".equals(tagName)) {
                            writerArrayList.add(xpp.getText());
                        } else if ("qna_title".equals(tagName)) {
                            titleArrayList.add(xpp.getText());
                        } else if ("qna_text".equals(tagName)) {
                            textArrayList.add(xpp.getText());
                        } else if ("qna_datetime".equals(tagName)) {
                            dateArrayList.add(xpp.getText());
                        } else if ("q_idx".equals(tagName)) {
                            questionIndexArrayList.add(xpp.getText());
                        } else if ("a_idx".equals(tagName)) {
                            answerIndexArrayList.add(xpp.getText());
                        } else if ("all_count".equals(tagName)) {
                            countArrayList.add(xpp.getText());
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    isText = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (writerArrayList.size() != 0) {
            qnaBundle.putStringArrayList("writer", writerArrayList);
        }
        if (titleArrayList.size() != 0) {
            qnaBundle.putStringArrayList("title", titleArrayList);
        }
        if (textArrayList.size() != 0) {
            qnaBundle.putStringArrayList("text", textArrayList);
        }
        if (dateArrayList.size() != 0) {
            qnaBundle.putStringArrayList("date", dateArrayList);
        }
        if (questionIndexArrayList.size() != 0) {
            qnaBundle.putStringArrayList("q_idx", questionIndexArrayList);
        }
        if (answerIndexArrayList.size() != 0) {
            qnaBundle.putStringArrayList("a_idx", answerIndexArrayList);
        }
        if (countArrayList.size() != 0) {
            qnaBundle.putStringArrayList("count", countArrayList);
        }

        return qnaBundle;
    }

    /**
     * Same scheme, keeping only the result and reason elements that mQnAWriteHandler checks.
     */
    public Bundle QnAWriteXmlParsing(HttpEntity httpEntity) {

        Bundle qnaBundle = new Bundle();

        String tagName = ""; // Parementer name 저장

        ArrayList<String> resultArrayList = new ArrayList<String>();
        ArrayList<String> reasonArrayList = new ArrayList<String>();

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xpp = parserFactory.newPullParser();
            xpp.setInput(httpEntity.getContent(), "euc-kr");

            int eventType = xpp.getEventType();
            boolean isText = true;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xpp.getName();
                    // 어떤 tag가 있든 TEXT값이 있다고 가정
                    isText = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (isText) {
                        // parameter값은 tag name으로 구분.
                        if ("result".equals(tagName)) {
                            resultArrayList.add(xpp.getText());
                        } else if ("reason".equals(tagName)) {
                            reasonArrayList.add(xpp.getText());
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    isText = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (resultArrayList.size() != 0) {
            qnaBundle.putStringArrayList("result", resultArrayList);
        }
        if (reasonArrayList.size() != 0) {
            qnaBundle.putStringArrayList("reason", reasonArrayList);
        }

        return qnaBundle;
    }

    /**
     * Called with the HTTP response; parses it with the parser matching m_cmd and passes the
     * bundle to a Handler under "resp", so list and dialog changes run on that Handler's thread. A
     * null parse result is stored as is, and the handlers read it as a failure. The returned
     * string is null and is not used here.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity resEntity = response.getEntity();
            Bundle qnaBundle = new Bundle();
            Message msg;

            if (m_cmd == REQ_QNA_LIST) {
                msg = mQnAListHandler.obtainMessage();
                qnaBundle.putBundle("resp", QnAListXmlParsing(resEntity));

                msg.setData(qnaBundle);
                mQnAListHandler.sendMessage(msg);
            } else if (m_cmd == REQ_QNA_CONTENT) {
                msg = mQnAContentHandler.obtainMessage();
                qnaBundle.putBundle("resp", QnAContentXmlParsing(resEntity));

                msg.setData(qnaBundle);
                mQnAContentHandler.sendMessage(msg);
            } else {
                msg = mQnAWriteHandler.obtainMessage();
                qnaBundle.putBundle("resp", QnAWriteXmlParsing(resEntity));

                msg.setData(qnaBundle);
                mQnAWriteHandler.sendMessage(msg);
            }

            return null;
        }
    };
}
