/*
 * Shows a paged list of provider-and-chain trade limits fetched from a server, and lets the list
 * be re-sorted by tapping either column header. Each request goes out through
 * sendReqOrderLimitListToServer or sendReqOrderLimitChangeToServer. These record the command in
 * m_cmd, fill the shared m_param map and start a ServerRequest. mResHandler then reads m_cmd to
 * pick the matching XML parser and posts the resulting Bundle to one of two Handlers. The list
 * handler fills m_orderLimitListData and advances the paging index, while the change handler
 * reloads the first page after a successful update.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HeadqOrderLimitChangeActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    LayoutInflater m_inflater;
    private ListView m_listView;
    private DBAdapter m_dbAdapter;

    private HeadqOrderLimitChangeAdapter m_orderLimitChangeAdapter;
    /**
     * Passed to the adapter at creation and changed in place by the list handler, which then calls
     * notifyDataSetChanged.
     */
    private ArrayList<OrderLimitListData> m_orderLimitListData;

    static final int CMD_GET_ORDERLIMIT_LIST = 1;
    static final int CMD_SET_ORDERLIMIT = 2;
    /**
     * Set by each send method and read by mResHandler when a reply arrives, so it decides which
     * parser and Handler get the response; a new request started before the previous reply is read
     * changes where that reply goes.
     */
    private int m_cmd; // 명령

    private int m_group;			// user group
    private String m_cpCode;		// center company code
    private String m_myCode;		// 나 자신의 code

    private HnDistApplication m_thisApp;
    private ServerRequest serverRequest_insert = null;

    /**
     * m_filter selects the server's order_case (0 sends "2", 1 sends "1") and m_sort its
     * order_type; both persist across page loads, so later pages use the same ordering.
     */
    private int m_filter = 0; // provider:0, chain:1
    private String m_sort = "asc";

    /**
     * Each header keeps its own direction flag while m_sort is shared, so switching headers takes
     * the direction from the newly tapped header's flag.
     */
    private boolean m_sortUp_prov;
    private boolean m_sortUp_chain;

    private TextView m_prov_V;
    private TextView m_chain_V;

    /**
     * True from the moment a list request is sent until the list handler accepts a reply; onScroll
     * starts no further page while it is set.
     */
    private boolean m_lockListView;
    private int m_amountAtOnce;
    /**
     * Total row count reported by the server in all_count; paging stops once the list holds this
     * many rows, and the initial zero blocks scroll loading until the first valid reply.
     */
    private int m_maxNoOfLimitList = 0;
    /**
     * Offset of the page being requested: set when a request is sent and advanced by the number of
     * rows received, so it becomes the start_count of the next page.
     */
    private int m_startIdxForLimitList = 0;

    /**
     * Reused by every request; each send method clears it before putting its own keys.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

    private boolean m_helpLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.headq_orderlimitchange_list_view);
        m_thisApp = (HnDistApplication) getApplication();
        // Page size used for every list request.
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        // The group defaults to 1 when the launching intent carries none; it selects the stored
        // user row and is passed back when returning to HeadqActivity.
        m_group = getIntent().getIntExtra("group",1);
        Cursor cursor = m_dbAdapter.retrieveUser(m_group);
        // With no stored user row, both codes fall back to the same fixed code, so requests still
        // carry a cp_code.
        if(cursor.getCount()!= 0){
            m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
            m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
            cursor.close();
        } else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            cursor.close();
        }
        m_dbAdapter.close();

        m_prov_V = (TextView)findViewById(R.id.hq_orderLimitChange_prov);
        m_chain_V = (TextView)findViewById(R.id.hq_orderLimitChange_chain);

        m_prov_V.setText("공급자 ▼");
        m_chain_V.setText("매장 ▼");

        m_prov_V.setOnClickListener(this);
        m_chain_V.setOnClickListener(this);

        // Both flags start false, so the first tap on either header switches it to descending.
        m_sortUp_prov = false;
        m_sortUp_chain = false;

        m_orderLimitListData = new ArrayList <OrderLimitListData>();
        m_orderLimitChangeAdapter = new HeadqOrderLimitChangeAdapter(this, m_orderLimitListData);

        m_listView = (ListView) findViewById(R.id.hq_orderLimitList);
        m_listView.setAdapter(m_orderLimitChangeAdapter);
        m_listView.setOnItemClickListener(this);
        m_listView.setOnScrollListener(this);
        m_listView.setDivider(null); // remove divider

        m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loads the first page at offset 0.
        sendReqOrderLimitListToServer(0, m_amountAtOnce);

    }

    /**
     * Requests amount rows starting at startCount, using the current header filter and sort
     * direction. The progress dialog shown here is dismissed by mOrderLimitListHandler, and scroll
     * loading stays locked until that handler accepts a valid reply.
     */
    public void sendReqOrderLimitListToServer(int startCount, int amount){
        m_cmd = CMD_GET_ORDERLIMIT_LIST;
        m_startIdxForLimitList = startCount;

        m_param.clear();
        m_param.put("cp_code", m_cpCode);

        if(m_filter == 0)
            m_param.put("order_case", "2");
        else
            m_param.put("order_case", "1");

        m_param.put("order_type", m_sort);
        m_param.put("start_count", Integer.toString(startCount));
        m_param.put("count", Integer.toString(amount));

        String URL = getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_TradeLimit_List.php";

        serverRequest_insert = new ServerRequest(URL,m_param,mResHandler,mOrderLimitListHandler);
        serverRequest_insert.start();

        m_pDialog = ProgressDialog.show(this, "", "미수 현황 리스트요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;

        m_lockListView = true;
    }

    /**
     * Sends one limit update for the row at position in m_orderLimitListData, using that row's
     * provider and chain codes; the _1 suffix and a count of 1 describe a single-entry batch.
     * position must be a valid index into the current list, and the reply goes to
     * mOrderLimitChangeHandler.
     */
    public void sendReqOrderLimitChangeToServer(int position, String tradeLimit, String tradeable){
        m_cmd = CMD_SET_ORDERLIMIT;

        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("count", "1");
        m_param.put("tp_code_1", m_orderLimitListData.get(position).getProviderCode());
        m_param.put("sp_code_1", m_orderLimitListData.get(position).getChainCode());
        m_param.put("tradelimit_1", tradeLimit);
        m_param.put("tradeable_1", tradeable);

        String URL = getResources().getString(R.string.SERVER_BASE_URL) + "Put_CP_TradeLimit.php";

        serverRequest_insert = new ServerRequest(URL,m_param,mResHandler,mOrderLimitChangeHandler);
        serverRequest_insert.start();

        m_pDialog = ProgressDialog.show(this, "", "미수금한도 변경요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    /**
     * The settings item toggles the help panel between VISIBLE and INVISIBLE, tracked by
     * m_helpLayout; the home item opens HeadqActivity, passing along m_group.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        LinearLayout t_layout;
        Intent intent;
        Bundle bundle = new Bundle();

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings:
                t_layout = (LinearLayout)findViewById(R.id.help_layout);
                if(!m_helpLayout){
                    m_helpLayout = true;
                    t_layout.setVisibility(View.VISIBLE);
                }
                else{
                    m_helpLayout = false;
                    t_layout.setVisibility(View.INVISIBLE);
                }
                return true;
            case android.R.id.home:
                intent = new Intent(HeadqOrderLimitChangeActivity.this, HeadqActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            default:
                return false;
        }
    }

    /**
     * A header tap selects that header as the sort key and flips its own direction flag: from
     * false it becomes desc with ▲, from true it goes back to asc with ▼. Any click, even an
     * unmatched id, then reloads from offset 0, which makes the list handler replace the list when
     * the reply arrives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.hq_orderLimitChange_prov : // 공급자클릭
                m_filter = 0;

                if(!m_sortUp_prov){
                    m_prov_V.setText("공급자 ▲");
                    m_sort = "desc";
                    m_sortUp_prov = true;
                }
                else{
                    m_prov_V.setText("공급자 ▼");
                    m_sort = "asc";
                    m_sortUp_prov = false;
                }

                break;
            case  R.id.hq_orderLimitChange_chain : // 매장클릭
                m_filter = 1;

                if(!m_sortUp_chain){
                    m_chain_V.setText("매장 ▲");
                    m_sort = "desc";
                    m_sortUp_chain = true;
                }
                else{
                    m_chain_V.setText("매장 ▼");
                    m_sort = "asc";
                    m_sortUp_chain = false;
                }

                break;
            default :
                break;
        }

        sendReqOrderLimitListToServer(0, m_amountAtOnce);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long id) {

    }
    /**
     * Loads the next page only when the server has more rows, the last row is visible, the list is
     * non-empty and no page request is pending. Example: with 50 total rows, 20 loaded, 8 visible
     * and firstVisibleItem 12, the test 12 >= 20 - 8 holds and the request starts at offset 20.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        if (m_maxNoOfLimitList > m_orderLimitListData.size()
                && firstVisibleItem >= totalItemCount - visibleItemCount // Check if last visible item is at the end of list
                && totalItemCount != 0 // list is not empty
                && m_lockListView == false) // check if another request is not in progress
        {
            Log.d("testTag","Loading next items");
            sendReqOrderLimitListToServer(m_startIdxForLimitList, m_amountAtOnce);
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Parses the HTTP entity with the parser that matches m_cmd and posts the Bundle under "resp"
     * to the matching Handler, so the list and dialogs are updated there and not here. A null
     * Bundle from a failed list parse is forwarded as is. The return value is null because the
     * result travels by message.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response)	throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();

            Bundle resultData = new Bundle();

            if(m_cmd == CMD_GET_ORDERLIMIT_LIST){
                Message msg = mOrderLimitListHandler.obtainMessage();
                resultData.putBundle("resp", OrderLimitListXmlParsing(entity));
                msg.setData(resultData);
                mOrderLimitListHandler.sendMessage(msg);
            }
            else{
                Message msg = mOrderLimitChangeHandler.obtainMessage();
                resultData.putBundle("resp", OrderLimitChangeXmlParsing(entity));
                msg.setData(resultData);
                mOrderLimitChangeHandler.sendMessage(msg);
            }
            return null;
        }
    };

    /**
     * Handles a page reply. A null Bundle, or one missing any of the nine lists, is reported with
     * a toast; for a first page this also empties the list and unlocks scrolling. A complete
     * Bundle sets the total, replaces or extends the list, and unlocks scrolling.
     */
    private Handler mOrderLimitListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {

            serverRequest_insert.interrupt();
            int count;

            Bundle data = msg.getData();
            Bundle bundle = data.getBundle("resp");
            if(bundle == null){
                Toast.makeText(HeadqOrderLimitChangeActivity.this,"미수한도 리스트조회 오류입니다", Toast.LENGTH_SHORT).show();

                if(m_startIdxForLimitList == 0){
                    m_orderLimitListData.clear();
                    m_lockListView = false;
                }
            }
            else if(bundle.getStringArrayList("tp_code")!=null &&
                    bundle.getStringArrayList("tp_name")!=null &&
                    bundle.getStringArrayList("sp_code")!=null &&
                    bundle.getStringArrayList("sp_name")!=null &&
                    bundle.getStringArrayList("debt")!=null &&
                    bundle.getStringArrayList("limit")!=null &&
                    bundle.getStringArrayList("state")!=null &&
                    bundle.getStringArrayList("tmp")!=null &&
                    bundle.getStringArrayList("count")!=null){

                // Only the first all_count value is used, and it must parse as a decimal integer.
                m_maxNoOfLimitList = Integer.parseInt(bundle.getStringArrayList("count").get(0));

                // Offset 0 means a fresh load (first page, re-sort or reload after a change), so
                // earlier rows are dropped.
                if(m_startIdxForLimitList == 0){
                    m_orderLimitListData.clear();
                }

                // The row count comes from tp_code; every other list must hold at least as many
                // entries, since each one is read by the same index i.
                count = bundle.getStringArrayList("tp_code").size();

                // For example, a request at offset 20 that returns 20 rows leaves the index at 40,
                // which becomes the start_count of the next page.
                m_startIdxForLimitList = m_startIdxForLimitList + count; // advance the start index for the next page

                for(int i=0; i < count; i++){
                    OrderLimitListData orderLimitListData;

                    // The argument order differs from the Bundle key order: names come before
                    // codes and limit before debt, and the last two values are empty strings.
                    orderLimitListData = new OrderLimitListData(
                            bundle.getStringArrayList("tp_name").get(i),
                            bundle.getStringArrayList("tp_code").get(i),
                            bundle.getStringArrayList("sp_name").get(i),
                            bundle.getStringArrayList("sp_code").get(i),
                            bundle.getStringArrayList("limit").get(i),
                            bundle.getStringArrayList("debt").get(i),
                            bundle.getStringArrayList("state").get(i),
                            bundle.getStringArrayList("tmp").get(i),"","");
                    m_orderLimitListData.add(orderLimitListData);
                }

                m_lockListView = false;
            }
            else{
                Toast.makeText(HeadqOrderLimitChangeActivity.this,"비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                if(m_startIdxForLimitList == 0){
                    m_orderLimitListData.clear();
                    m_lockListView = false;
                }
            }

            // The refresh runs even after an error, so a cleared first page shows as empty.
            m_orderLimitChangeAdapter.notifyDataSetChanged();
            m_pDialog.dismiss();
        }
    };

    /**
     * Handles the reply to a limit change. The dialog is dismissed first because a successful
     * change at once starts a list request with its own dialog. Only a result of exactly "true"
     * counts as success; any other result shows the server's reason when one is present and
     * otherwise shows nothing.
     */
    private Handler mOrderLimitChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle data = msg.getData();
            Bundle bundle = data.getBundle("resp");

            if(bundle == null){
                Toast.makeText(HeadqOrderLimitChangeActivity.this,"한도를 변경할 수 없습니다", Toast.LENGTH_SHORT).show();
            }
            else if(bundle.getStringArrayList("result")!=null){
                final String result = bundle.getStringArrayList("result").get(0);

                if("true".equals(result)) {
                    Toast.makeText(HeadqOrderLimitChangeActivity.this,"미수금한도가 변경되었습니다.", Toast.LENGTH_SHORT).show();
                    m_startIdxForLimitList = 0;
                    sendReqOrderLimitListToServer(0, m_amountAtOnce);
                }
                else{
                    if(bundle.getStringArrayList("reason")!=null){
                        Toast.makeText(HeadqOrderLimitChangeActivity.this,"미수금한도 변경이 거절되었습니다("+bundle.getStringArrayList("reason").get(0)+")", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else{
                Toast.makeText(HeadqOrderLimitChangeActivity.this,"한도변경 오류입니다", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Collects the text of each known leaf tag into its own list in document order, then stores
     * each non-empty list under a Bundle key. unpaid becomes debt, trade_limit becomes limit,
     * trade_buse becomes state, trade_able becomes tmp and all_count becomes count; the code and
     * name tags keep their names. Any parsing or stream exception returns null. The lists line up
     * only by index, so each row must supply every tag once.
     */
    public Bundle OrderLimitListXmlParsing (HttpEntity entity) {
        Bundle bundle = new Bundle();

        ArrayList<String> providerCodeList = new ArrayList<String>();
        ArrayList<String> providerNameList = new ArrayList<String>();

        ArrayList<String> chainCodeList = new ArrayList<String>();
        ArrayList<String> chainNameList = new ArrayList<String>();

        ArrayList<String> unpaidList = new ArrayList<String>();
        ArrayList<String> tradeLimitList = new ArrayList<String>();
        ArrayList<String> tradeBuseList = new ArrayList<String>();
        ArrayList<String> tradeAbleList = new ArrayList<String>();
        ArrayList<String> allCountList = new ArrayList<String>();

        boolean t_inTagFlag = false;
        String t_currentTag="";
        String t_nodeVal = "";
        int t_eventType;

        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // The stream is decoded as EUC-KR.
            xpp.setInput(entity.getContent(),"euc-kr");

            t_eventType = xpp.getEventType();

            while (t_eventType != XmlPullParser.END_DOCUMENT) {

                // t_inTagFlag marks that the latest start tag has not had its value taken yet, so
                // only the first text after a start tag is recorded. Whitespace between a parent's
                // start tag and its first child is taken under the parent's name, matches no known
                // tag and is discarded.
                if(t_eventType == XmlPullParser.START_TAG) {
                    t_currentTag = xpp.getName();
                    t_inTagFlag = true;
                }
                else if (t_eventType == XmlPullParser.TEXT
                        || (t_eventType == XmlPullParser.END_TAG && t_inTagFlag)){
                    if(t_inTagFlag) {
                        // An empty element has no text event and is stored as "".
                        t_nodeVal = (t_eventType == XmlPullParser.TEXT) ? xpp.getText() : "";
                        if("tp_code".equals(t_currentTag)){
                            providerCodeList.add(t_nodeVal);
                        }
                        else if("tp_name".equals(t_currentTag)){
                            providerNameList.add(t_nodeVal);
                        }
                        else if("sp_code".equals(t_currentTag)){
                            chainCodeList.add(t_nodeVal);
                        }
                        else if("sp_name".equals(t_currentTag)){
                            chainNameList.add(t_nodeVal);
                        }
                        else if("unpaid".equals(t_currentTag)){
                            unpaidList.add(t_nodeVal);
                        }
                        else if("trade_limit".equals(t_currentTag)){
                            tradeLimitList.add(t_nodeVal);
                        }
                        else if("trade_buse".equals(t_currentTag)){
                            tradeBuseList.add(t_nodeVal);
                        }
                        else if("trade_able".equals(t_currentTag)){
                            tradeAbleList.add(t_nodeVal);
                        }
                        else if("all_count".equals(t_currentTag)){
                            allCountList.add(t_nodeVal);
                        }
                        // Clearing the flag stops later text, such as whitespace after the closing
                        // tag, from being stored under this tag name.
                        t_inTagFlag = false;


                    }
                }
                else if(t_eventType == XmlPullParser.END_TAG) {
                    t_inTagFlag = false;
                }
                t_eventType = xpp.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Empty lists are left out instead of stored, so the list handler finds a missing key and
        // reports abnormal data.
        if(providerCodeList.size() != 0)
            bundle.putStringArrayList("tp_code", providerCodeList);

        if(providerNameList.size() != 0)
            bundle.putStringArrayList("tp_name", providerNameList);

        if(chainCodeList.size() != 0)
            bundle.putStringArrayList("sp_code", chainCodeList);

        if(chainNameList.size() != 0)
            bundle.putStringArrayList("sp_name", chainNameList);

        if(unpaidList.size() != 0)
            bundle.putStringArrayList("debt", unpaidList);

        if(tradeLimitList.size() != 0)
            bundle.putStringArrayList("limit", tradeLimitList);

        if(tradeBuseList.size() != 0)
            bundle.putStringArrayList("state", tradeBuseList);

        if(tradeAbleList.size() != 0)
            bundle.putStringArrayList("tmp", tradeAbleList);

        if(allCountList.size() != 0)
            bundle.putStringArrayList("count", allCountList);

        return bundle;
    }

    /**
     * Collects result and reason values the same way, but only from text events, so an empty
     * element adds nothing. On an exception it only logs the stack trace and returns whatever was
     * read before the failure, possibly with neither key. The change handler reports that case as
     * a change error.
     */
    public Bundle OrderLimitChangeXmlParsing (HttpEntity entity) {
        Bundle bundle = new Bundle();
        ArrayList<String> resultList = new ArrayList<String>();
        ArrayList<String> reasonList = new ArrayList<String>();
        boolean t_inTagFlag = false;
        String t_currentTag="";
        String t_nodeVal = "";
        int t_eventType;

        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(entity.getContent(),"euc-kr");

            t_eventType = xpp.getEventType();

            while (t_eventType != XmlPullParser.END_DOCUMENT) {

                if(t_eventType == XmlPullParser.START_TAG) {
                    t_currentTag = xpp.getName();
                    t_inTagFlag = true;
                }
                else if (t_eventType == XmlPullParser.TEXT){
                    if(t_inTagFlag) {
                        t_nodeVal = xpp.getText();
                        if("result".equals(t_currentTag)){
                            resultList.add(t_nodeVal);
                        }
                        else if("reason".equals(t_currentTag)){
                            reasonList.add(t_nodeVal);
                        }
                    }
                }
                else if(t_eventType == XmlPullParser.END_TAG) {
                    t_inTagFlag = false;
                }
                t_eventType = xpp.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if(resultList.size() != 0)
            bundle.putStringArrayList("result", resultList);

        if(reasonList.size() != 0)
            bundle.putStringArrayList("reason", reasonList);

        return bundle;
    }
}
