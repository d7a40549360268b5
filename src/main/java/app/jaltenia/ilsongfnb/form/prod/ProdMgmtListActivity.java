/*
 * Shows the product list for the current user group, loading it page by page from the server and
 * opening detail or history screens for a row. onCreate reads the user's codes from the local
 * database, and sendReqMgmtListToServer then sends a request. mResHandler parses the XML reply
 * with MgmtListXmlParsing and hands a Bundle to mMgmtListHandler, which adds rows to
 * m_mgmtListData and refreshes the adapter. onScroll asks for the next page when the end is
 * reached and the server total exceeds the rows loaded. m_startIdxForLimitList and m_lockListView
 * are shared by the send, scroll and reply paths; the lock stops a second scroll request while one
 * is pending.
 */
package app.jaltenia.ilsongfnb.form.prod;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MainActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.ChainActivity;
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

public class ProdMgmtListActivity extends MyBaseActivity implements
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener{

    static final int CMD_GET_ORDERHIS = 1;

    private int m_group;

    private HnDistApplication m_thisApp;

    /**
     * Page size taken from the application, sent as the count of each request.
     */
    private int m_amountAtOnce;

    private ArrayList<ProdMgmtListData>  m_mgmtListData;
    private ProdMgmtListAdapter m_mgmtListAdapter;

    private ServerRequest serverRequest_insert = null;

    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();        // To send parameters to server

    private String m_cpCode;
    private String m_myCode;
    private String m_mySerial;
    private String m_myClass;
    private String m_myName;

    private ListView m_listView;

    /**
     * Total row count reported by the server in all_count; paging goes on only while it exceeds
     * the rows loaded so far.
     */
    private int m_maxNoOfLimitList = 0;
    /**
     * Offset of the next page: set to the requested start when a request goes out, then advanced
     * by the number of rows received.
     */
    private int m_startIdxForLimitList = 0;

    /**
     * True from sending a request until its reply is handled, so scrolling does not request the
     * same page twice.
     */
    private boolean m_lockListView;

    private boolean m_helpLayout = false;

    private DBAdapter m_dbAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.form_prod_mgmt);

        m_thisApp = (HnDistApplication)getApplication();

        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

        /// Retrieve user information of current group index.
        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        Intent intent = getIntent();
        // Group defaults to 1 when the caller passes none; it selects which stored user row is
        // read and which home screen is opened.
        m_group = intent.getIntExtra("group", 1);
        Cursor curs = m_dbAdapter.retrieveUser(m_group);
        int row_count = curs.getCount();
        // With at least one row, the codes are read from the cursor's current row; cp_code and
        // my_serial are later sent with every list request.
        if (row_count != 0) {   // If user information is connect
            int index = curs.getColumnIndex("cp_code");
            m_cpCode = curs.getString(index);
            index = curs.getColumnIndex("my_code");
            m_myCode = curs.getString(index);
            index = curs.getColumnIndex("my_name");
            m_myName = curs.getString(index);
            index = curs.getColumnIndex("classify");
            m_myClass = curs.getString(index);
            index = curs.getColumnIndex("my_serial");
            m_mySerial = curs.getString(index);

            curs.close();
        }else{                 // If user is NOT connected, set all values to "FFFFFF1"
            curs.close();
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            m_mySerial = "FFFFFF1";
        }

        m_dbAdapter.close();

        m_mgmtListData = new ArrayList<ProdMgmtListData>();
        // The adapter shares this list, so rows added by the reply handler appear after
        // notifyDataSetChanged.
        m_mgmtListAdapter = new ProdMgmtListAdapter(this, m_mgmtListData);

        m_listView = (ListView) findViewById(R.id.prod_mgmt_list);
        m_listView.setAdapter(m_mgmtListAdapter);
        m_listView.setOnScrollListener(this);
        m_listView.setOnItemClickListener(this);

        m_listView.setDivider( null );    // make ListView to hide the seperator

        // The first page starts at offset 0, which makes the reply handler clear the list before
        // filling it.
        sendReqMgmtListToServer(0, m_amountAtOnce);
    }

    public void sendReqMgmtListToServer(int startIndex, int amount){

        // Stored before the reply arrives so the handler can tell a first page (offset 0), which
        // replaces the list, from a later one, which appends.
        m_startIdxForLimitList = startIndex;

        // The map is reused between requests, so it is cleared first to drop earlier values.
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("user", m_mySerial);
        m_param.put("start_count", Integer.toString(startIndex));
        m_param.put("count", Integer.toString(amount));

        //5. 통신을 위한 메소드를 호출한다.
        serverRequest_insert = new ServerRequest(
                getResources().getString(R.string.SERVER_BASE_URL) + "Get_Prod_Mgmt_List.php",
                m_param,
                mResHandler,
                mMgmtListHandler);

        // Start to request product request list to server
        serverRequest_insert.start();

        // Dialog is showed for waiting
        m_pDialog = ProgressDialog.show(this, "", "생산품 리스트 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;


        // Stays locked until mMgmtListHandler handles the reply; onScroll skips loading while this
        // is set.
        m_lockListView = true;
    }

    @Override
    public void onRestart(){
        super.onRestart();

        // Load all data again
        sendReqMgmtListToServer(0, m_amountAtOnce);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Bundle extras = new Bundle();

        // The home button returns to ChainActivity for group 2 and to MainActivity otherwise,
        // passing the group on.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent;
                if(m_group == 2) {
                    intent = new Intent(this, ChainActivity.class);
                }else{
                    intent = new Intent(this, MainActivity.class);
                }
                extras.putInt("group", m_group);
                intent.putExtras(extras);
                startActivity(intent);
                return true;
            case R.id.menu_settings:

                return true;
            default:
                return false;
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position,long id){
        final Bundle extras = new Bundle();
        ProdMgmtListData data = (ProdMgmtListData)parent.getItemAtPosition(position);
        Toast.makeText(this, "생산품 상세내역을 선택했습니다", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, ProdMgmtDetailActivity.class);

        // The detail screen gets the division, item name, item code and group of the tapped row.
        extras.putString("div", data.getDiv());
        extras.putString("item", data.getItemName());
        extras.putString("itemCode", data.getItemCode());
        extras.putInt("group", m_group);
        intent.putExtras(extras);

        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastItem counts rows up to the last visible one, so it reaches totalItemCount once the
        // final row is on screen.
        int lastItem = firstVisibleItem + visibleItemCount;

        // Example with a page size of 20 and a server total of 45: offsets 0, 20 and 40 load as
        // the end is reached each time, giving 45 rows; then 45 is not above 45, so no further
        // request is made.
        if(m_maxNoOfLimitList > m_mgmtListData.size()){ // In case of limit offset, there is data
            // A totalItemCount of 0 is excluded so that an empty list does not trigger a load.
            if(lastItem >= totalItemCount && totalItemCount != 0){
                if(!m_lockListView){
                    Log.d("testTag", "Loading next items");
                    sendReqMgmtListToServer(m_startIdxForLimitList, m_amountAtOnce);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    ///////////////////////////////////////////////////
    /// Handling response Message from Server
    ///////////////////////////////////////////////////
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException,
                IOException{

            // The reply body is parsed here and only the resulting Bundle is passed on to
            // mMgmtListHandler in a message.
            HttpEntity entity = response.getEntity();
            Bundle resp = new Bundle();

            //8. mHandler에 전달하기 위해 메시지객체를 구한다.
            Message msg = mMgmtListHandler.obtainMessage();

            // A parse failure makes MgmtListXmlParsing return null, so the nested "resp" bundle is
            // null and the handler takes its no-list branch.
            resp.putBundle("resp", MgmtListXmlParsing(entity));

            msg.setData(resp);

            //12. 핸들러에게 메시지를 전달한다.
            mMgmtListHandler.sendMessage(msg);
            return null;
        }
    };

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * activity, where the views and adapter may be changed.
     */
    private Handler mMgmtListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();

            Bundle resp = msg.getData().getBundle("resp");

            // Decoding the entity data
            //Bundle -> ArrayList

            if(resp != null){
                ArrayList<String> product_name = resp.getStringArrayList("div");
                ArrayList<String> specification = resp.getStringArrayList("item");
                ArrayList<String> product_code = resp.getStringArrayList("item_code");
                ArrayList<String> count = resp.getStringArrayList("count");

                // All four lists must be present; a key is missing when its list came out empty in
                // MgmtListXmlParsing.
                if(product_name != null && specification != null && product_code != null && count != null){
                    // The first all_count value is the server's total; a non-numeric value would
                    // throw NumberFormatException here.
                    m_maxNoOfLimitList = Integer.parseInt(count.get(0));

                    // Offset 0 means a first page or a reload, so the old rows are dropped before
                    // new ones are added.
                    if(m_startIdxForLimitList == 0) {
                        m_mgmtListData.clear();
                    }

                    int length = product_name.size();
                    // Example: a reply of 20 rows at offset 20 moves the offset to 40 for the next
                    // scroll request.
                    m_startIdxForLimitList += length;

                    // The loop runs over div's size and reads item and item_code at the same
                    // index, so each of them must have at least that many entries.
                    for(int idx = 0; idx<resp.getStringArrayList("div").size(); idx++){
                        m_mgmtListData.add(new ProdMgmtListData(product_name.get(idx), specification.get(idx), product_code.get(idx)));
                    }

                    // Unlocking only after a page arrives allows the next scroll-triggered
                    // request.
                    m_lockListView = false;
                }else{
                    Toast.makeText(ProdMgmtListActivity.this, "현재 생산품 리스트가 없습니다", Toast.LENGTH_SHORT).show();
                    // Only a failed first page clears the list and unlocks it; after a failed
                    // later page the lock stays set, so scrolling makes no further requests.
                    if(m_startIdxForLimitList == 0) {
                        m_mgmtListData.clear();
                        m_lockListView = false;
                    }
                }
            }else{
                Toast.makeText(ProdMgmtListActivity.this, "생산품 리스트가 없습니다", Toast.LENGTH_SHORT).show();
                if(m_startIdxForLimitList == 0) {
                    m_mgmtListData.clear();
                    m_lockListView = false;
                }
            }

            // Refreshes the list view in every case, including after a clear.
            m_mgmtListAdapter.notifyDataSetChanged();

            // Dismiss the processing Dialog
            m_pDialog.dismiss();
        }
    };

    ////////////////////////////////////////////////////////////
    /// To decode XML file from parsing string
    ///
    ///////////////////////////////////////////////////////////
    public Bundle MgmtListXmlParsing(HttpEntity entity){
        // Reads the reply into four string lists keyed div, item, item_code and count, decoding
        // the stream as euc-kr.
        Bundle result = new Bundle();
        String tagName = "";
        ArrayList<String> arrDiv = new ArrayList<String>();
        ArrayList<String> arrItem = new ArrayList<String>();
        ArrayList<String> arrItemCode = new ArrayList<String>();
        ArrayList<String> arrCount = new ArrayList<String>();

        // imParse is true only between a start tag and its end tag, so text such as whitespace
        // after an end tag is not stored under the last tag name.
        boolean imParse = false;
        try{
            // 파서 생성 및 세팅
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(entity.getContent(), "euc-kr");

            // 파싱 시작 - 결과는 키(String), 값(ArrayList<String>)으로 Bundle을 통해 리턴됨
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    tagName = xpp.getName();
                    // item and item_code get an empty placeholder at their start tag, so an
                    // element with no text still adds an entry, and the following TEXT event
                    // overwrites it.
                    if("item".equals(tagName)){
                        arrItem.add("");
                    }else if("item_code".equals(tagName)){
                        arrItemCode.add("");
                    }
                    imParse = true;
                } else if(eventType == XmlPullParser.TEXT) {
                    if(imParse){
                        if("div".equals(tagName)){
                            arrDiv.add(xpp.getText());
                        }else if("item".equals(tagName)){
                            arrItem.set(arrItem.size() - 1, xpp.getText());
                        }else if("item_code".equals(tagName)){
                            arrItemCode.set(arrItemCode.size() - 1, xpp.getText());
                        }else if("all_count".equals(tagName)){
                            // Each all_count element adds one value; the handler reads only the
                            // first.
                            arrCount.add(xpp.getText());
                        }
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    imParse = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // On a parse error nothing is returned, so the handler treats the page as missing.
            e.printStackTrace();
            return null;
        }

        // Empty lists are left out of the Bundle, so the handler sees a null list for that key.
        if(arrDiv.size() != 0){
            result.putStringArrayList("div", arrDiv);
        }

        if(arrItem.size() != 0){
            result.putStringArrayList("item", arrItem);
        }

        if(arrItemCode.size() != 0){
            result.putStringArrayList("item_code", arrItemCode);
        }

        if(arrCount.size() != 0){
            result.putStringArrayList("count", arrCount);
        }

        return result;
    }
}
