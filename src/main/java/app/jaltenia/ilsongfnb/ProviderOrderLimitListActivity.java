/*
 * Shows a paged list of trade partners with their unpaid balances and order limits. Pages are
 * fetched from the server in the application's batch size, and more rows load as the user scrolls
 * to the end. Requests go out through ServerRequest using one shared parameter map. mResHandler
 * parses each XML reply according to m_cmd and posts a bundle to one of two Handlers, which either
 * extend the list or report the result of an unpaid-balance change. Group 2 only views a partner's
 * virtual account, while other groups can edit a row's unpaid amount, after which the first page
 * is reloaded; m_cmd must be set before each request starts.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as both the item-click listener and the scroll listener of its own list view, so one
 * instance holds the paging state and builds the click dialogs.
 */
public class ProviderOrderLimitListActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Values for m_cmd; mResHandler reads it to decide whether a reply is a list page or the
     * result of an unpaid-balance change.
     */
    static final int CMD_GET_ORDERLIMIT_LIST = 1;
    static final int CMD_SET_ORDERLIMIT = 2;
    private DBAdapter m_dbAdapter;
    /**
     * Codes read from the local user record for the current group; both fall back to one fixed
     * placeholder code when no record exists.
     */
    private String m_cpCode, m_myCode;
    private int m_group;
    private String m_myGroup;
    /**
     * True while a list request is pending, so onScroll does not send a second page request before
     * the first one is answered.
     */
    private boolean m_lockListView;

    private ArrayList<OrderLimitListData> m_orderLimitListData;
    /**
     * The most recent request; whichever Handler receives its reply interrupts it.
     */
    private ServerRequest serverRequest_insert = null;
    /**
     * Total row count reported by the server in all_count; paging continues while fewer rows than
     * this are loaded.
     */
    private int m_maxNoOfLimitList = 0;
    private int m_amountAtOnce;
    /**
     * Offset of the next page to request; each list request sets it, and each delivered page
     * advances it by the number of rows received.
     */
    private int m_startIdxForLimitList = 0;
    /**
     * Kind of request in flight; written just before a request starts and read by mResHandler when
     * the reply arrives.
     */
    private int m_cmd;
    LayoutInflater m_inflater;
    /**
     * Request parameters shared by both request kinds; cleared before each request so keys from
     * the previous one do not carry over.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
    private OrderLimitListAdapter m_orderLimitListAdapter;
    private ListView m_listView;
    private HnDistApplication m_thisApp;
    /**
     * Tracks whether the help panel is shown; toggled from the settings menu item.
     */
    private boolean m_helpLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_orderlimit_list_view);
        m_thisApp = (HnDistApplication)getApplication();
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

        m_dbAdapter = new DBAdapter(this);
        // Opened before retrieveUser, which reads through it.
        m_dbAdapter.open();

        // A missing extra means group 1. Group 2 shows partner account details on click; any other
        // value allows editing the unpaid amount.
        m_group = getIntent().getIntExtra("group", 1);
        m_myGroup = Integer.toString(m_group);

        // The cursor is closed on both paths once the codes have been taken.
        Cursor user = m_dbAdapter.retrieveUser(m_group);
        if (user.getCount() != 0) {
            m_cpCode = user.getString(user.getColumnIndex("cp_code"));
            m_myCode = user.getString(user.getColumnIndex("my_code"));
            user.close();
        } else {
            // Without a stored user the request still goes out, with the placeholder as both
            // cp_code and my_code.
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            user.close();
        }

        // Group 2 relabels the name and amount column headers and removes the price column from
        // the header row.
        if ( m_group == 2 ) {
            TextView name_title = (TextView) findViewById(R.id.prov_field1);
            name_title.setText("공급자명");
            TextView limit_title = (TextView) findViewById(R.id.prov_limit_cur_amount);
            limit_title.setText("미입금(미결재)");

            LinearLayout ll = (LinearLayout) findViewById(R.id.prov_limit_linear);
            View v = findViewById(R.id.prov_limit_price);
            ll.removeView(v);
        }
        // 공급자 수금액 체크 리스트
        m_orderLimitListData = new ArrayList<OrderLimitListData>();
        m_orderLimitListAdapter = new OrderLimitListAdapter(this, m_orderLimitListData);

        m_listView = (ListView) findViewById(R.id.prov_orderLimitList);
        m_listView.setAdapter(m_orderLimitListAdapter);
        m_listView.setOnItemClickListener(this);
        m_listView.setOnScrollListener(this);
        // Hide the list dividers
        m_listView.setDivider(null);

        m_inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        // The first page is requested from offset 0, so its reply handler clears the list before
        // filling it.
        sendReqOrderLimitListToServer(0, m_amountAtOnce);
    }

    /**
     * Requests am rows starting at start_idx. Group 2 sends its own code as sp_code to the
     * all-partner endpoint; other groups send it as tp_code to the per-provider endpoint. The
     * progress dialog shown here and the list lock are both released by mOrderLimitListHandler.
     */
    public void sendReqOrderLimitListToServer (int start_idx, int am) {
        m_startIdxForLimitList = start_idx;
        // Must be set before start(), because the reply is routed by this value.
        m_cmd = CMD_GET_ORDERLIMIT_LIST;

        m_param.clear();

        m_param.put("cp_code", m_cpCode);
        m_param.put("start_count", Integer.toString(m_startIdxForLimitList));
        m_param.put("count", Integer.toString(am));
        if ( m_group == 2 ) {          // Chain
            m_param.put("sp_code", m_myCode);
            serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Default_All_TPInfo.php",
                    m_param, mResHandler, mOrderLimitListHandler);
        } else {        //Provider
            m_param.put("tp_code", m_myCode);
            serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_TP_Default_SPInfo.php",
                    m_param, mResHandler, mOrderLimitListHandler);
        }
        serverRequest_insert.start();

        m_pDialog = ProgressDialog.show(this,"","주문제한 리스트요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;

        // Setting the lock after start() is still in time: the reply's Handler runs on this same
        // main thread, so it cannot unlock before this line runs.
        m_lockListView = true;
    }

    /**
     * Sends a new unpaid amount for the row at chain_pos as a one-entry batch (count 1, sp_code_1,
     * unpaid_1). Only the editing dialog of non-group-2 users calls it, which is why my_code goes
     * out as tp_code. The list is not locked here; a successful reply triggers a reload of the
     * first page.
     */
    public void sendReqOrderDebtChangeToServer (int chain_pos, String new_limit_amount)
    {
        m_cmd = CMD_SET_ORDERLIMIT;
        m_param.clear();

        m_param.put("cp_code", m_cpCode);
        m_param.put("tp_code", m_myCode);
        m_param.put("count", "1");
        // chain_pos indexes the same list that backs the adapter, so it must still point at the
        // clicked row when the dialog is confirmed.
        m_param.put("sp_code_1", m_orderLimitListData.get(chain_pos).getChainCode());
        m_param.put("unpaid_1", new_limit_amount);

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Put_TP_Unpaid.php",
                m_param, mResHandler, mOrderLimitChangeHandler);
        serverRequest_insert.start();

        m_pDialog = ProgressDialog.show(this,"","미수금 변경요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        Intent intent;

        switch (item.getItemId()) {
            // Home returns to the main screen of the user's group and passes the group on, so that
            // screen keeps the same role.
            case android.R.id.home:
                if (m_group == 1)
                    intent = new Intent(this, HeadqActivity.class);
                else if (m_group == 2)
                    intent = new Intent(this, ChainActivity.class);
                else
                    intent = new Intent(this, ProviderActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            case R.id.menu_settings:
                LinearLayout ll = (LinearLayout) findViewById(R.id.help_layout);
                // When hidden with INVISIBLE, the help panel still keeps its space in the layout.
                if ( !m_helpLayout ) {
                    m_helpLayout = true;
                    ll.setVisibility(View.VISIBLE);
                } else {
                    m_helpLayout = false;
                    ll.setVisibility(View.INVISIBLE);
                }
                return true;
        }
        // Any other item is left to default handling.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int chain_pos, long id) {
        final OrderLimitListData orderLimitItemData = (OrderLimitListData) adapterView
                .getItemAtPosition(chain_pos);

        AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
        if ( m_group == 2) {
            // 공급자 가상계좌 정보
            final LinearLayout virtual_linear = (LinearLayout)m_inflater.inflate(R.layout.virtual_account_dialog, null);
            TextView txt_virtual_bank = (TextView) virtual_linear.findViewById(R.id.virtual_bank);
            TextView txt_virtual_account = (TextView) virtual_linear.findViewById(R.id.virtual_account);

            String bank = orderLimitItemData.getVirtualBank();
            // A bank or account value of "%?" is shown as a no-registration label instead of the
            // raw string.
            if ( "%?".equals(bank))
                bank = "등록정보 없음";
            txt_virtual_bank.setText(bank);
            String account = orderLimitItemData.getVirtualAccount();
            if ( "%?".equals(account))
                account = "등록정보 없음";
            txt_virtual_account.setText(account);

            abuilder.setTitle("공급자 가상계좌 정보");
            abuilder.setIcon(R.drawable.dlg_icon);
            abuilder.setView(virtual_linear);
            // The confirm button only closes the dialog.
            abuilder.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                        }
                    });
            abuilder.show();
        } else {
            // 공급자 수금액 변경
            DecimalFormat formatter = new DecimalFormat("###,###,###,###");
            final LinearLayout debt_linear = (LinearLayout)m_inflater.inflate(R.layout.orderlimit_change_dialog, null);
            TextView txt_edit        = (TextView) debt_linear.findViewById(R.id.orderlimit_before);
            EditText edit_debt_after  = (EditText) debt_linear.findViewById(R.id.orderlimit_after);
            txt_edit.setText(formatter.format(Integer.parseInt(orderLimitItemData.getDebt())));
            edit_debt_after.setText("");

            // Show the soft keyboard
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard for the amount field; both dialog buttons hide it
            // again.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            abuilder.setTitle("미수금 변경");
            abuilder.setIcon(R.drawable.dlg_icon);
            abuilder.setView(debt_linear);
            abuilder.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            EditText edit = (EditText) debt_linear.findViewById(R.id.orderlimit_after);
                            // An empty entry only shows a toast; any other text is sent unchanged
                            // as the new unpaid amount.
                            if ("".equals(edit.getText().toString())) {
                                Toast.makeText(ProviderOrderLimitListActivity.this, "변경된 미수금을 입력해야 합니다.", Toast.LENGTH_SHORT).show();
                            } else {
                                // chain_pos is the position of the click that opened this dialog.
                                sendReqOrderDebtChangeToServer(chain_pos, edit.getText().toString());
                            }
                            // Hide the soft keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                        }
                    });
            abuilder.setNegativeButton("취소",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            EditText edit = (EditText) debt_linear
                                    .findViewById(R.id.orderlimit_after);
                            // Hide the soft keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                        }
                    });

            abuilder.show();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Fetches the next page once the last row is visible. With 20 rows loaded, 8 visible and the
     * first visible at 12, the check 12 >= 20 - 8 holds. It also needs a server total above the
     * loaded count, a non-empty list and no pending request.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Is the bottom item visible & not loading more already ? Load more !
        if ( (m_maxNoOfLimitList > m_orderLimitListData.size()) && (firstVisibleItem >= totalItemCount - visibleItemCount) && (totalItemCount != 0) && !m_lockListView) {
            Log.d("testTag", "Loading next items");
            // m_startIdxForLimitList already points past the rows received, so this asks for the
            // following page.
            sendReqOrderLimitListToServer(m_startIdxForLimitList, m_amountAtOnce);
        }
    }

    /**
     * Parses the reply body and hands the resulting bundle to the Handler that matches m_cmd, so
     * list changes and toasts happen on the main thread. The Handler is chosen from m_cmd, not
     * from the request object, and null is returned because the result travels by message.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

            HttpEntity entity = response.getEntity();
            Bundle resp_bundle = new Bundle();

            if ( m_cmd == CMD_GET_ORDERLIMIT_LIST ) {
                Message msg_retr = mOrderLimitListHandler.obtainMessage();
                resp_bundle.putBundle("resp", OrderLimitListXmlParsing(entity));
                msg_retr.setData(resp_bundle);
                mOrderLimitListHandler.sendMessage(msg_retr);
            } else {
                Message msg_retr = mOrderLimitChangeHandler.obtainMessage();
                resp_bundle.putBundle("resp", OrderLimitChangeXmlParsing(entity));
                msg_retr.setData(resp_bundle);
                mOrderLimitChangeHandler.sendMessage(msg_retr);
            }

            return null;
        }
    };

    /**
     * Applies a list page on the main thread. A failed first page empties the list and unlocks it.
     * A failed later page leaves both the list and the lock as they are, so scrolling sends no
     * further request. The adapter is refreshed and the progress dialog dismissed on every path.
     */
    private Handler mOrderLimitListHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            serverRequest_insert.interrupt();
            Bundle resp_bundle = msg.getData().getBundle("resp");

            if ( resp_bundle == null ) {
                Toast.makeText(ProviderOrderLimitListActivity.this,  "거래제한 리스트가 없습니다", Toast.LENGTH_SHORT).show();
                if ( m_startIdxForLimitList == 0 ) {
                    m_orderLimitListData.clear();
                    m_lockListView = false;
                }
            }
            else if ((resp_bundle.getStringArrayList("code") == null) ||
                    (resp_bundle.getStringArrayList("name") == null) ||
                    (resp_bundle.getStringArrayList("debt") == null) ||
                    (resp_bundle.getStringArrayList("limit") == null) ||
                    (resp_bundle.getStringArrayList("state") == null) ||
                    (resp_bundle.getStringArrayList("tmp") == null) ||
                    (resp_bundle.getStringArrayList("count") == null) ||
                    (resp_bundle.getStringArrayList("bank") == null) ||
                    (resp_bundle.getStringArrayList("account") == null)) {
                Toast.makeText(ProviderOrderLimitListActivity.this,  "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                if ( m_startIdxForLimitList == 0 ) {
                    m_orderLimitListData.clear();
                    m_lockListView = false;
                }
            }
            else {
                // The total comes from the first all_count value.
                m_maxNoOfLimitList =  Integer.parseInt(resp_bundle.getStringArrayList("count").get(0));
                if ( m_startIdxForLimitList == 0 )
                    m_orderLimitListData.clear();
                // Rows are paired by index across the lists, so each list needs at least as many
                // entries as code. Example: offset 0, 20 codes and all_count 45 give 20 rows, a
                // new offset of 20 and a total of 45, so scrolling to the end asks for rows from
                // 20.
                int max_ptr = resp_bundle.getStringArrayList("code").size();
                m_startIdxForLimitList += max_ptr;
                for ( int i = 0; i < max_ptr; i++) {
                    m_orderLimitListData.add(new OrderLimitListData(m_myGroup, "",
                            resp_bundle.getStringArrayList("name").get(i),
                            resp_bundle.getStringArrayList("code").get(i),
                            resp_bundle.getStringArrayList("limit").get(i),
                            resp_bundle.getStringArrayList("debt").get(i),
                            resp_bundle.getStringArrayList("state").get(i),
                            resp_bundle.getStringArrayList("tmp").get(i),
                            resp_bundle.getStringArrayList("bank").get(i),
                            resp_bundle.getStringArrayList("account").get(i)));

                }
                m_lockListView = false;
            }
            m_orderLimitListAdapter.notifyDataSetChanged();

            m_pDialog.dismiss();
        }

    };

    /**
     * Reports the result of an unpaid-balance change. Only a first result of "true" counts as
     * success, and it reloads from offset 0 so the edited row shows its new amount. A refusal
     * shows the first reason; a refusal without a reason shows nothing.
     */
    private Handler mOrderLimitChangeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            serverRequest_insert.interrupt();
            // The progress dialog is dismissed before any branch, whereas the list handler
            // dismisses it at the end.
            m_pDialog.dismiss();

            Bundle resp_bundle = msg.getData().getBundle("resp");

            if ( resp_bundle == null ) {
                Toast.makeText(ProviderOrderLimitListActivity.this,  "미수금을 변경할 수 없습니다", Toast.LENGTH_SHORT).show();
            } else if ( resp_bundle.getStringArrayList("result") == null ) {
                Toast.makeText(ProviderOrderLimitListActivity.this,  "미수금 변경 오류입니다", Toast.LENGTH_SHORT).show();
            } else {
                if ( "true".equals(resp_bundle.getStringArrayList("result").get(0))) {
                    Toast.makeText(ProviderOrderLimitListActivity.this,  "미수금이 변경되었습니다.", Toast.LENGTH_SHORT).show();
                    m_startIdxForLimitList = 0;
                    sendReqOrderLimitListToServer(0, m_amountAtOnce);
                } else {
                    if ( resp_bundle.getStringArrayList("reason") != null )
                        Toast.makeText(ProviderOrderLimitListActivity.this,  "미수금 변경이 거절되었습니다("+resp_bundle.getStringArrayList("reason").get(0)+")", Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    /**
     * Turns a list reply into a bundle of parallel string lists keyed code, name, debt, limit,
     * state, tmp, count, bank and account. Text is routed by the name of the start tag it follows.
     * Code and name come from tp_code and tp_name for group 2, and from sp_code and sp_name
     * otherwise.
     */
    public Bundle OrderLimitListXmlParsing(HttpEntity response)
    {
        Bundle bundle = new Bundle();
        ArrayList<String> codeList = new ArrayList<String>();
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> debtList = new ArrayList<String>();
        ArrayList<String> limitList = new ArrayList<String>();
        ArrayList<String> stateList = new ArrayList<String>();
        ArrayList<String> tmpList = new ArrayList<String>();
        ArrayList<String> countList = new ArrayList<String>();
        ArrayList<String> bankList = new ArrayList<String>();
        ArrayList<String> accountList = new ArrayList<String>();

        try {

            int eventType;

            // idx_on is cleared at each end tag, so whitespace between closing and opening tags is
            // not collected. Text after a container's start tag carries the container's name and
            // matches no branch.
            boolean idx_on = true;
            String id = "";
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser    xmlpullparser = xmlFactoryObject.newPullParser();
            // The body is decoded as EUC-KR.
            xmlpullparser.setInput(response.getContent(), "euc-kr");
            eventType = xmlpullparser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    idx_on = true;
                    id = xmlpullparser.getName();
                } else if(eventType == XmlPullParser.END_TAG) {
                    idx_on = false;
                } else if(eventType == XmlPullParser.TEXT) {
                    if ( idx_on ) {
                        // An element with no text produces no TEXT event and adds nothing, so the
                        // lists stay aligned only when every row's elements have content.
                        if ("unpaid".equals(id) ) {
                            debtList.add(xmlpullparser.getText());
                        } else if ("trade_limit".equals(id) ) {
                            limitList.add(xmlpullparser.getText());
                        } else if ("trade_buse".equals(id) ) {
                            stateList.add(xmlpullparser.getText());
                        } else if ("trade_able".equals(id) ) {
                            tmpList.add(xmlpullparser.getText());
                        } else if ("all_count".equals(id) ) {
                            countList.add(xmlpullparser.getText());
                        } else if ("v_banknm".equals(id) ) {
                            bankList.add(xmlpullparser.getText());
                        } else if ("v_account".equals(id) ) {
                            accountList.add(xmlpullparser.getText());
                        } else if ( m_group == 2 ) {
                            if ("tp_code".equals(id) ) {
                                codeList.add(xmlpullparser.getText());
                            } else if ("tp_name".equals(id) ) {
                                nameList.add(xmlpullparser.getText());
                            }
                        } else {
                            if ("sp_code".equals(id) ) {
                                codeList.add(xmlpullparser.getText());
                            } else if ("sp_name".equals(id) ) {
                                nameList.add(xmlpullparser.getText());
                            }
                        }
                    }
                }
                eventType = xmlpullparser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bundle;
        }
        // Lists with no entries are left out, so a missing key means that tag never had text.
        if(codeList.size() != 0)
            bundle.putStringArrayList("code", codeList);
        if(nameList.size() != 0)
            bundle.putStringArrayList("name", nameList);
        if(debtList.size() != 0)
            bundle.putStringArrayList("debt", debtList);
        if(limitList.size() != 0)
            bundle.putStringArrayList("limit", limitList);
        if(stateList.size() != 0)
            bundle.putStringArrayList("state", stateList);
        if(tmpList.size() != 0)
            bundle.putStringArrayList("tmp", tmpList);
        if(countList.size() != 0)
            bundle.putStringArrayList("count", countList);
        if(bankList.size() != 0)
            bundle.putStringArrayList("bank", bankList);
        if(accountList.size() != 0)
            bundle.putStringArrayList("account", accountList);

        return bundle;
    }

    /**
     * Collects the text of result and reason elements. Unlike the list parser, an error here does
     * not discard what was read before it, so a partial result still reaches the change handler.
     */
    public Bundle OrderLimitChangeXmlParsing(HttpEntity response)
    {
        Bundle bundle = new Bundle();
        ArrayList<String> resultList = new ArrayList<String>();
        ArrayList<String> reasonList = new ArrayList<String>();

        try {

            int eventType;

            boolean idx_on = true;
            String id = "";
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser    xmlpullparser = xmlFactoryObject.newPullParser();
            xmlpullparser.setInput(response.getContent(), "euc-kr");
            eventType = xmlpullparser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    idx_on = true;
                    id = xmlpullparser.getName();
                } else if(eventType == XmlPullParser.END_TAG) {
                    idx_on = false;
                } else if(eventType == XmlPullParser.TEXT) {
                    if ( idx_on ) {
                        if ("result".equals(id) ) {
                            resultList.add(xmlpullparser.getText());
                        } else if ("reason".equals(id) ) {
                            reasonList.add(xmlpullparser.getText());
                        }
                    }
                }
                eventType = xmlpullparser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(resultList.size() != 0)
            bundle.putStringArrayList("result", resultList);
        if(reasonList.size() != 0)
            bundle.putStringArrayList("reason", reasonList);
        return bundle;
    }

}
