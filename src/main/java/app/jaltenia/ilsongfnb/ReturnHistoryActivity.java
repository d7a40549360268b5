/*
 * Shows a paged list of return/AS records fetched from a server, lets the user sort it by column
 * and open a record's detail, and lets group 2 start a new return. onCreate reads the user's codes
 * from the local database for the group given in the intent, then sendReqReturnHisToServer starts
 * a ServerRequest whose response handler mResHandler parses the XML with ReturnHisXmlParsing and
 * posts the resulting Bundle to mReturnHisHandler. That handler replaces or extends
 * m_returnListData and refreshes the adapter. m_lockListView and m_startIdxForLimitList are shared
 * by the request, the handler and onScroll, so only one page is requested at a time and each page
 * starts where the previous one ended.
 */
package app.jaltenia.ilsongfnb;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.ChainOrderHistoryForReturnActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReturnHistoryActivity extends MyBaseActivity
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Group from the intent, default 1; it picks which code key is sent to the server and which
     * screen Home opens.
     */
    private int m_group;
    /**
     * These codes come from the local user row for m_group and are sent with every list request.
     */
    private String m_cpCode;
    private String m_myCode;
    private String m_myName;
    private int m_cmd;
    private int m_begin;
    /**
     * Total number of records reported by the server in all_count; onScroll stops asking for pages
     * once the list holds this many.
     */
    private int m_maxNoOfLimitList;
    /**
     * Offset sent as start_count; the handler advances it by the rows received, and a value of 0
     * marks a first-page request whose reply replaces the list.
     */
    private int m_startIdxForLimitList;
    private TextView m_state_V;
    private TextView m_prov_V;
    private TextView m_chain_V;
    private TextView m_date_V;
    /**
     * Each flag is the current sort direction for its column header; false means the next click
     * sorts ascending.
     */
    private boolean m_sortUp_date;
    private boolean m_sortUp_prov;
    private boolean m_sortUp_chain;
    private boolean m_sortUp_state;
    /**
     * True while a list request is outstanding, which keeps onScroll from starting another.
     */
    private boolean m_lockListView;

    private ServerRequest serverRequest_insert = null;
    /**
     * Parameter map reused for every request and cleared before each one.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
    private DBAdapter m_dbAdapter;
    private HnDistApplication m_thisApp;
    private ListView m_listView;
    private ReturnListAdapter m_returnListAdapter;
    /**
     * Same list object the adapter displays, so the handler and the sort clicks change it directly
     * and then call notifyDataSetChanged.
     */
    private ArrayList<ReturnListData> m_returnListData;
    /**
     * Page size, read from the application object.
     */
    private int m_amountAtOnce;

    /**
     * Request code passed when opening the screen that starts a new return.
     */
    static final int REQ_RETURN_ITEM_ACTIVITY = 335;
    static final int CMD_GET_RETURN_HIS = 1;
    static final int CMD_ADD_RETURN = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_history_view);

        m_thisApp = (HnDistApplication)getApplication();
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

        // The database is opened only to read the user row and is closed again right after.
        m_dbAdapter = new DBAdapter(this);

        m_dbAdapter.open();

        Intent myIntent = getIntent();
        m_group = myIntent.getIntExtra("group", 1);

        // When no row exists for the group, fixed fallback codes are used for both the company
        // code and the user's own code.
        Cursor c = m_dbAdapter.retrieveUser(m_group);
        if (c.getCount() != 0) {
            m_cpCode = c.getString(c.getColumnIndex("cp_code"));
            m_myCode = c.getString(c.getColumnIndex("my_code"));
            m_myName = c.getString(c.getColumnIndex("my_name"));

            c.close();
        } else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";

            c.close();
        }

        m_dbAdapter.close();

        m_returnListData = new ArrayList<ReturnListData>();
        // The adapter keeps a reference to this list rather than a copy of it.
        m_returnListAdapter = new ReturnListAdapter(this, m_returnListData);

        m_listView = (ListView) findViewById(R.id.returnhis_list);
        m_listView.setAdapter(m_returnListAdapter);
        m_listView.setOnScrollListener(this);
        m_listView.setOnItemClickListener(this);
        m_listView.setDivider(null);

        m_prov_V = (TextView) findViewById(R.id.returnhis_prov);
        m_prov_V.setOnClickListener(this);
        m_chain_V = (TextView) findViewById(R.id.returnhis_chain);
        m_chain_V.setOnClickListener(this);
        m_date_V = (TextView) findViewById(R.id.returnhis_date);
        m_date_V.setOnClickListener(this);
        m_state_V = (TextView) findViewById(R.id.returnhis_state);
        m_state_V.setOnClickListener(this);

        // All directions start false, so the first click on any header sorts ascending and shows
        // ▲.
        m_sortUp_date = false;
        m_sortUp_prov = false;
        m_sortUp_chain = false;
        m_sortUp_state = false;

        // Only group 2 may add a new return
        LinearLayout layout = (LinearLayout) findViewById(R.id.returnhis_linear);
        Button btn = (Button) findViewById(R.id.returnhis_addbtn);
        if (m_group != 2) {
            layout.removeView(btn);
        } else {
            btn.setOnClickListener(this);
        }

        // First page, offset 0, of m_amountAtOnce records.
        sendReqReturnHisToServer(0, m_amountAtOnce);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Records the offset, builds the parameters, starts the request, shows a progress dialog and
     * locks the list until mReturnHisHandler runs. For example, with a page size of 20 the first
     * call sends start_count 0 and count 20, and once 20 rows arrive the next call sends
     * start_count 20.
     */
    public void sendReqReturnHisToServer(int startIdx, int amtAtOnce) {
        m_startIdxForLimitList = startIdx;
        m_cmd = CMD_GET_RETURN_HIS;

        m_param.clear();

        m_param.put("cp_code", m_cpCode);

        // Group 2 sends sp_code, group 3 tp_code and group 5 bp_code; any other group, such as 1,
        // sends only cp_code.
        if(m_group == 2) {
            m_param.put("sp_code", m_myCode);
        } else if(m_group == 3) {
            m_param.put("tp_code", m_myCode);
        } else if(m_group == 5) {
            m_param.put("bp_code", m_myCode);
        }

        m_param.put("start_count", Integer.toString(startIdx));
        m_param.put("count", Integer.toString(amtAtOnce));
        // The request gets both the response handler, which parses the reply, and the UI handler
        // that receives the parsed Bundle.
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Return_List.php", m_param, mResHandler, mReturnHisHandler);
        serverRequest_insert.start();

        // mReturnHisHandler dismisses this dialog when the reply arrives.
        m_pDialog = ProgressDialog.show(this, "", "반품/AS 이력 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
        // Set last, and cleared again by the handler once rows are stored.
        m_lockListView = true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from a detail or the add-return screen, reloads
        // from offset 0, so the first reply replaces the whole list.
        sendReqReturnHisToServer(0, m_amountAtOnce);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle bumdle = new Bundle();

        switch (item.getItemId()) {
            // Home opens the group's main screen: 1 headquarters, 2 chain, 3 provider, any other
            // group MainActivity; the group is passed on.
            case android.R.id.home:
                if(m_group == 1) {
                    intent = new Intent(this, HeadqActivity.class);
                } else if(m_group == 2) {
                    intent = new Intent(this, ChainActivity.class);
                } else if(m_group == 3){
                    intent = new Intent(this, ProviderActivity.class);
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
                bumdle.putInt("group", m_group);
                intent.putExtras(bumdle);
                startActivity(intent);
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        Intent intent;
        Bundle bundle = new Bundle();
        // The item is the ReturnListData at that position in the adapter's list; its return
        // number, state and the group go to the detail screen.
        ReturnListData data = (ReturnListData) adapterView.getItemAtPosition(index);

        intent = new Intent(this, ReturnHistoryDetailActivity.class);
        bundle.putString("returnNo", data.getReturnNo());
        bundle.putString("state", data.getState());
        bundle.putInt("group", m_group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A next page is requested only if the server holds more records than are loaded, the last
        // rows are on screen, the list is non-empty and no request is running. Example: total 45,
        // 20 loaded, totalItemCount 20 and 8 visible; once firstVisibleItem reaches 12, a request
        // from offset 20 starts.
        if((m_maxNoOfLimitList > m_returnListData.size()) && (firstVisibleItem >= totalItemCount - visibleItemCount) && totalItemCount != 0 && !m_lockListView) {
            Log.d("testTag", "Loading next items");
            sendReqReturnHisToServer(m_startIdxForLimitList, m_amountAtOnce);
        }
    }

    /**
     * Called with the HTTP response; it parses the body and sends the Bundle, which is null on a
     * parse error, to mReturnHisHandler in a Message, so all list changes happen in that handler.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response)throws ClientProtocolException, IOException {
            Bundle result_bun_parse;
            HttpEntity resEntity = response.getEntity();

            Bundle resultBundle = new Bundle();
            Message msg = mReturnHisHandler.obtainMessage();
            result_bun_parse = ReturnHisXmlParsing(resEntity);
            resultBundle.putBundle("resp", result_bun_parse);
            msg.setData(resultBundle);
            mReturnHisHandler.sendMessage(msg);


            // The result goes only by the message, so the return value is null.
            return null;
        }
    };

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper
     * and handleMessage can touch the views and the list.
     */
    private Handler mReturnHisHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The request is stopped and the dialog dismissed before the reply is examined, on
            // every path below.
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle bundle = msg.getData().getBundle("resp");
            // A null bundle means ReturnHisXmlParsing hit an exception.
            if(bundle == null) {
                Toast.makeText(ReturnHistoryActivity.this, "반품이력이 없습니다", Toast.LENGTH_SHORT).show();
                // For a first-page request the old rows are cleared and the lock released; a
                // failed later page leaves the rows and the lock as they are.
                if(m_startIdxForLimitList == 0) {
                    m_returnListData.clear();
                    m_lockListView = false;
                }
            } else {
                // No return_code element came back, so there are no records.
                if(bundle.getStringArrayList("returnNo") == null) {
                    Toast.makeText(ReturnHistoryActivity.this, "현재 반품이력이 없습니다", Toast.LENGTH_SHORT).show();
                    if(m_startIdxForLimitList == 0) {
                        m_returnListData.clear();
                        m_lockListView = false;
                    }
                } else if(bundle.getStringArrayList("returnNo") != null && bundle.getStringArrayList("chain") != null &&
                        bundle.getStringArrayList("provider") != null && bundle.getStringArrayList("date") != null &&
                        bundle.getStringArrayList("state") != null && bundle.getStringArrayList("count") != null &&
                        bundle.getStringArrayList("chain").size() >= bundle.getStringArrayList("returnNo").size() &&
                        bundle.getStringArrayList("provider").size() >= bundle.getStringArrayList("returnNo").size() &&
                        bundle.getStringArrayList("date").size() >= bundle.getStringArrayList("returnNo").size() &&
                        bundle.getStringArrayList("state").size() >= bundle.getStringArrayList("returnNo").size()) {
                    // Only the first all_count value is used as the server's total.
                    m_maxNoOfLimitList = Integer.parseInt(bundle.getStringArrayList("count").get(0));
                    if(m_startIdxForLimitList == 0) {
                        m_returnListData.clear();
                    }

                    int lastIdx = bundle.getStringArrayList("returnNo").size();
                    // Example: offset 20 and 20 rows received give 40, the start_count of the next
                    // page.
                    m_startIdxForLimitList += lastIdx;

                    for(int i=0; i<bundle.getStringArrayList("returnNo").size(); i++) {
                        // Chain code, provider code, url and memo get fixed literal strings,
                        // because the reply carries no such fields.
                        m_returnListData.add(new ReturnListData(
                                bundle.getStringArrayList("returnNo").get(i),
                                bundle.getStringArrayList("date").get(i),
                                bundle.getStringArrayList("chain").get(i),
                                "chainCode",
                                bundle.getStringArrayList("provider").get(i),
                                "providerCode",
                                bundle.getStringArrayList("state").get(i),
                                "url",
                                "memo"));
                    }
                    m_dbAdapter.close();
                    m_lockListView = false;
                } else {
                    Toast.makeText(ReturnHistoryActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                    if(m_startIdxForLimitList == 0){
                        m_returnListData.clear();
                        m_lockListView = false;
                    }
                }
            }
            // Runs on every path, so cleared or appended rows appear.
            m_returnListAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Reads the body as euc-kr with a pull parser and collects the text of each known element into
     * its own list, keeping document order. The tags map as follows: return_code to returnNo,
     * sp_code to chain, tp_code to provider, datetime to date, return_state to state and all_count
     * to count. An empty element yields no TEXT event, so its list gets no entry and comes out
     * shorter than returnNo, which the handler's size checks then reject.
     */
    public Bundle ReturnHisXmlParsing(HttpEntity response_entity){

        Bundle bundle = new Bundle();

        int parserEvent;
        String parserString;
        boolean setFlag = false;

        ArrayList<String> rtnNoList = new ArrayList<String>();
        ArrayList<String> chainList = new ArrayList<String>();
        ArrayList<String> prvList = new ArrayList<String>();
        ArrayList<String> dateList = new ArrayList<String>();
        ArrayList<String> stateList = new ArrayList<String>();
        ArrayList<String> countList = new ArrayList<String>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(response_entity.getContent(), "euc-kr");

            parserEvent = xpp.getEventType();
            parserString = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        parserString = xpp.getName();
                        // The flag marks that a start tag was just seen, so the next text belongs
                        // to that element.
                        setFlag = true;
                        break;
                    case XmlPullParser.TEXT:
                        if (setFlag == true) {
                            if ("return_code".equals(parserString)) {
                                rtnNoList.add(xpp.getText());
                            } else if ("sp_code".equals(parserString)) {
                                chainList.add(xpp.getText());
                            } else if ("tp_code".equals(parserString)) {
                                prvList.add(xpp.getText());
                            } else if ("datetime".equals(parserString)) {
                                dateList.add(xpp.getText());
                            } else if ("return_state".equals(parserString)) {
                                stateList.add(xpp.getText());
                            } else if ("all_count".equals(parserString)) {
                                countList.add(xpp.getText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing the flag at each end tag keeps whitespace between elements from
                        // being added under the last tag name.
                        setFlag = false;
                        break;
                }
                parserEvent = xpp.next();
            }
        } catch (Exception e) {
            // Any parse or I/O error is logged and gives null, not the lists collected before it.
            e.printStackTrace();
            return null;
        }

        // Only non-empty lists are stored.
        if(rtnNoList.size() != 0) { bundle.putStringArrayList("returnNo", rtnNoList); }
        if(chainList.size() != 0) { bundle.putStringArrayList("chain", chainList); }
        if(prvList.size() != 0) { bundle.putStringArrayList("provider", prvList); }
        if(dateList.size() != 0) { bundle.putStringArrayList("date", dateList); }
        if(stateList.size() != 0) { bundle.putStringArrayList("state", stateList); }
        if(countList.size() != 0) { bundle.putStringArrayList("count", countList); }
        return bundle;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.returnhis_prov:
                if(!m_sortUp_prov) {
                    m_prov_V.setText("공급자\n▲");
                    Collections.sort(m_returnListData, m_comparator_up_prov);
                    m_sortUp_prov = true;
                } else {
                    m_prov_V.setText("공급자\n▼");
                    Collections.sort(m_returnListData, m_comparator_down_prov);
                    m_sortUp_prov = false;
                }
                m_returnListAdapter.notifyDataSetChanged();
                break;

            case R.id.returnhis_chain:
                if(!m_sortUp_chain) {
                    m_chain_V.setText("발주자\n▲");
                    Collections.sort(m_returnListData, m_comparator_up_chain);
                    m_sortUp_chain = true;
                } else {
                    m_chain_V.setText("발주자\n▼");
                    Collections.sort(m_returnListData, m_comparator_down_chain);
                    m_sortUp_chain = false;
                }
                m_returnListAdapter.notifyDataSetChanged();
                break;

            case R.id.returnhis_date:
                if(!m_sortUp_date) {
                    m_date_V.setText("반품/AS일\n▲");
                    Collections.sort(m_returnListData, m_comparator_up_date);
                    m_sortUp_date = true;
                } else {
                    m_date_V.setText("반품/AS일\n▼");
                    Collections.sort(m_returnListData, m_comparator_down_date);
                    m_sortUp_date = false;
                }
                m_returnListAdapter.notifyDataSetChanged();
                break;

            case R.id.returnhis_state:
                if(!m_sortUp_state) {
                    m_state_V.setText("상태\n▲");
                    Collections.sort(m_returnListData, m_comparator_up_state);
                    m_sortUp_state = true;
                } else {
                    m_state_V.setText("상태\n▼");
                    Collections.sort(m_returnListData, m_comparator_down_state);
                    m_sortUp_state = false;
                }
                m_returnListAdapter.notifyDataSetChanged();
                break;

            // This button exists only for group 2; other groups have it removed in onCreate.
            case R.id.returnhis_addbtn:
                Bundle bundle = new Bundle();
                Intent intent;

                intent = new Intent(this, ChainOrderHistoryForReturnActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQ_RETURN_ITEM_ACTIVITY);
                break;
        }
    }

    /**
     * Dates compare as text, so the order is chronological only while every date has the same
     * zero-padded format.
     */
    Comparator<ReturnListData> m_comparator_up_date = new Comparator<ReturnListData>() {
        @Override
        public int compare(ReturnListData lhs, ReturnListData rhs) {
            return lhs.getDate().compareTo(rhs.getDate());
        }
    };

    /**
     * Descending variants swap the arguments of the ascending comparison.
     */
    Comparator<ReturnListData> m_comparator_down_date = new Comparator<ReturnListData>() {
        @Override
        public int compare(ReturnListData lhs, ReturnListData rhs) {
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };

    Comparator<ReturnListData> m_comparator_up_prov = new Comparator<ReturnListData>() {
        @Override
        public int compare(ReturnListData lhs, ReturnListData rhs) {
            return lhs.getProvider().compareTo(rhs.getProvider());
        }
    };

    Comparator<ReturnListData> m_comparator_down_prov = new Comparator<ReturnListData>() {
        @Override
        public int compare(ReturnListData lhs, ReturnListData rhs) {
            return rhs.getProvider().compareTo(lhs.getProvider());
        }
    };

    Comparator<ReturnListData> m_comparator_up_chain = new Comparator<ReturnListData>() {
        @Override
        public int compare(ReturnListData lhs, ReturnListData rhs) {
            return lhs.getChain().compareTo(rhs.getChain());
        }
    };

    Comparator<ReturnListData> m_comparator_down_chain = new Comparator<ReturnListData>() {
        @Override
        public int compare(ReturnListData lhs, ReturnListData rhs) {
            return rhs.getChain().compareTo(lhs.getChain());
        }
    };

    /**
     * States compare as their raw code strings, for example "1" before "4", not by the labels the
     * adapter shows.
     */
    Comparator<ReturnListData> m_comparator_up_state = new Comparator<ReturnListData>() {
        @Override
        public int compare(ReturnListData lhs, ReturnListData rhs) {
            return lhs.getState().compareTo(rhs.getState());
        }
    };

    Comparator<ReturnListData> m_comparator_down_state = new Comparator<ReturnListData>() {
        @Override
        public int compare(ReturnListData lhs, ReturnListData rhs) {
            return rhs.getState().compareTo(lhs.getState());
        }
    };
}
