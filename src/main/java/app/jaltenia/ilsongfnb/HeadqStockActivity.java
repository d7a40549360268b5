/*
 * Shows a stock list for one user group, loaded from a server, and sends stock changes and stock
 * limit changes back to it. onCreate reads the company code, own code and user name for the group
 * from the local database, then requests the list. Each send method sets m_cmd, refills the shared
 * m_param map, starts a ServerRequest and shows a progress dialog. When a reply arrives,
 * mResHandler reads m_cmd to choose an XML parser and posts the parsed Bundle under "resp" to one
 * of two Handlers, which fill the list or report the outcome and dismiss the dialog. Group 1 uses
 * the CP endpoints with cp_code only; any other group also sends sp_code and uses the SP
 * endpoints.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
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

public class HeadqStockActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    private ListView m_listView;

    /**
     * Rows shown by the list. The adapter holds this same list object, so it is cleared and
     * refilled in place and never replaced.
     */
    private ArrayList<StockListData> m_stockListData;
    private HeadqStockAdapter m_stockAdapter;

    /**
     * Request kinds stored in m_cmd. mResHandler tests only the first two, so CMD_SET_STOCK_LIMIT
     * takes the same path as any value other than CMD_GET_STOCK_LIST.
     */
    static final int CMD_GET_STOCK_LIST = 1;
    static final int CMD_SET_STOCK_LIST = 2;
    static final int CMD_SET_STOCK_LIMIT = 3;

    /**
     * Filled once in onCreate from the database row for m_group and sent with every request.
     */
    private String m_cpCode;
    private String m_myCode;
    private String m_myUserName;

    private DBAdapter m_dbAdapter;

    /**
     * Group from the launching intent. 1 selects the CP endpoints and HeadqActivity as the home
     * target; any other value selects the SP endpoints and ChainActivity.
     */
    private int m_group;
    /**
     * The request last started. Each send method replaces it, and whichever Handler receives the
     * reply interrupts it.
     */
    private ServerRequest serverRequest_insert = null;

    /**
     * One map reused by every request. Each send method clears it first, so keys from an earlier
     * request, such as memo or min, don't carry into the next one.
     */
    private HashMap <Object, Object> m_param = new HashMap <Object, Object>();
    /**
     * Kind of the latest request, read by mResHandler when a reply arrives. It must be set before
     * the request starts, and a second request started before the first replies changes which
     * parser handles the first reply.
     */
    private int m_cmd;
    /**
     * Starts false, so the first settings tap shows the help layout.
     */
    private boolean m_helpLayout = false;
    private HnDistApplication m_thisApp;

    LayoutInflater m_inflater;

    /**
     * Parses the HTTP reply and hands the Bundle to a Handler, so the list and Toast work runs on
     * the thread that created the Handlers.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();
            Bundle b;

            b = new Bundle();
            // A list request goes through the list parser to mStockListHandler; both change
            // requests go through DefaultXmlParsing to mDefaultHandler.
            if (m_cmd == CMD_GET_STOCK_LIST) {
                Message m = mStockListHandler.obtainMessage();
                b.putBundle("resp", StockListXmlParsing(entity));
                m.setData(b);
                mStockListHandler.sendMessage(m);
            } else if (m_cmd == CMD_SET_STOCK_LIST) {
                Message m = mDefaultHandler.obtainMessage();
                b.putBundle("resp", DefaultXmlParsing(entity));
                m.setData(b);
                mDefaultHandler.sendMessage(m);
            } else {
                Message m = mDefaultHandler.obtainMessage();
                b.putBundle("resp", DefaultXmlParsing(entity));
                m.setData(b);
                mDefaultHandler.sendMessage(m);
            }

            // The result travels in the message, so nothing is returned here.
            return null;
        }
    };

    /**
     * Checks the parsed lists and turns them into rows, or shows an error Toast.
     */
    private Handler mStockListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            Bundle b = msg.getData().getBundle("resp");

            // Cleared before the checks, so every error branch leaves the list empty once the
            // adapter is notified below.
            m_stockListData.clear();
            // The list parser returns null when the reply cannot be read to its end.
            if (b == null) {
                Toast.makeText(HeadqStockActivity.this, "재고 리스트조회 오류입니다", Toast.LENGTH_SHORT).show();
            } else if ((b.getStringArrayList("pd_code") == null) && (b.getStringArrayList("pd_name") == null)
                && (b.getStringArrayList("date") == null) && (b.getStringArrayList("input") == null)
                && (b.getStringArrayList("output") == null) && (b.getStringArrayList("left") == null)
                && (b.getStringArrayList("min") == null) && (b.getStringArrayList("max") == null)) {
                // A reply with zero rows carries none of the row lists, so the list stays empty.
            } else if ((b.getStringArrayList("pd_code") == null) || (b.getStringArrayList("pd_name") == null)
                || (b.getStringArrayList("date") == null) || (b.getStringArrayList("input") == null)
                || (b.getStringArrayList("output") == null) || (b.getStringArrayList("left") == null)
                || (b.getStringArrayList("min") == null) || (b.getStringArrayList("max") == null)) {
                // The parser leaves out any key whose list is empty. A reply that has only some of
                // the row lists lands here. The "count" key is not required.
                Toast.makeText(HeadqStockActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
            } else if ((b.getStringArrayList("pd_name").size() != b.getStringArrayList("pd_code").size())
                || (b.getStringArrayList("date").size() != b.getStringArrayList("pd_code").size())
                || (b.getStringArrayList("input").size() != b.getStringArrayList("pd_code").size())
                || (b.getStringArrayList("output").size() != b.getStringArrayList("pd_code").size())
                || (b.getStringArrayList("left").size() != b.getStringArrayList("pd_code").size())
                || (b.getStringArrayList("min").size() != b.getStringArrayList("pd_code").size())
                || (b.getStringArrayList("max").size() != b.getStringArrayList("pd_code").size())) {
                Toast.makeText(HeadqStockActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
            } else {
                // The row count comes from pd_code alone, and every other list is read at the same
                // index. Lists of other lengths are rejected above; an empty element is stored as
                // "", so it keeps the lists in step.
                int size = b.getStringArrayList("pd_code").size();
                for (int i = 0; i < size; i++) {
                    // For example, if pd_code holds two codes, two rows are built, and the second
                    // takes index 1 of every list. The fifth argument is always an empty string.
                    m_stockListData.add(new StockListData(
                        m_group,
                        b.getStringArrayList("pd_code").get(i),
                        b.getStringArrayList("pd_name").get(i),
                        b.getStringArrayList("date").get(i),
                        "",
                        b.getStringArrayList("input").get(i),
                        b.getStringArrayList("output").get(i),
                        b.getStringArrayList("left").get(i),
                        b.getStringArrayList("min").get(i),
                        b.getStringArrayList("max").get(i)
                    ));
                }
            }
            // Runs after every branch, so each list reply redraws the list and closes the dialog.
            m_stockAdapter.notifyDataSetChanged();
            m_pDialog.dismiss();
        }
    };

    /**
     * Handles the reply to a stock change or a limit change.
     */
    private Handler mDefaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            // Dismissed before the checks, so the dialog closes whatever the outcome.
            m_pDialog.dismiss();
            Bundle b = msg.getData().getBundle("resp");

            if (b == null) {
                Toast.makeText(HeadqStockActivity.this, "변경할 수 없습니다", Toast.LENGTH_LONG).show();
            } else if (b.getStringArrayList("result") == null) {
                Toast.makeText(HeadqStockActivity.this, "변경 오류입니다", Toast.LENGTH_LONG).show();
            } else if ("true".equals(b.getStringArrayList("result").get(0)) == true) {
                Toast.makeText(HeadqStockActivity.this, "변경되었습니다.", Toast.LENGTH_SHORT).show();
                sendReqStockListToServer();
            } else if (b.getStringArrayList("reason") != null) {
                Toast.makeText(HeadqStockActivity.this, "변경이 거절되었습니다(" + b.getStringArrayList("reason").get(0) + ")",
                    Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.headq_stock_list_view);

        m_thisApp = (HnDistApplication) getApplication();

        // DB 처리
        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        // Intent에서 그룹 얻어오기
        Intent intent = getIntent();
        // Defaults to 1 when the intent has no group extra.
        m_group = intent.getIntExtra("group", 1);

        Cursor c = m_dbAdapter.retrieveUser(m_group);
        // With no user row, fixed codes and an empty user name are used instead.
        if (c.getCount() != 0) {
            m_cpCode = c.getString(c.getColumnIndex("cp_code"));
            m_myCode = c.getString(c.getColumnIndex("my_code"));
            m_myUserName = c.getString(c.getColumnIndex("my_username"));
        } else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            m_myUserName = "";
        }
        c.close();
        // Closed right after reading, since only the three values above are needed later.
        m_dbAdapter.close();

        m_stockListData = new ArrayList<StockListData>();
        // The adapter keeps m_stockListData, which the Handler refills later.
        m_stockAdapter = new HeadqStockAdapter(this, m_stockListData);

        m_listView = (ListView) findViewById(R.id.hq_stockList);
        m_listView.setAdapter(m_stockAdapter);
        m_listView.setOnItemClickListener(this);
        // 구분선 없음
        m_listView.setDivider(null);

        m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The first list request, made as soon as the view is built.
        sendReqStockListToServer();
    }

    // 1.재고 리스트 요청함수
    public void sendReqStockListToServer() {
        // Set before the request starts, since mResHandler reads it to pick the parser.
        m_cmd = CMD_GET_STOCK_LIST;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        if (m_group != 1) {
            m_param.put("sp_code", m_myCode);
            serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_SP_Stock_List.php",
                m_param, mResHandler, mStockListHandler);
        } else {
            serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Stock_List.php",
                m_param, mResHandler, mStockListHandler);
        }
        serverRequest_insert.start();
        // Shown after start(). Reply messages run on this thread only after this method returns,
        // so m_pDialog is assigned before either Handler dismisses it.
        m_pDialog = ProgressDialog.show(HeadqStockActivity.this, "", "재고 현황 리스트요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    // 2.재고 변경정보 전송함수
    public void sendReqStockChangeToServer(int position, String input_count, String output_count, String memo) {
        m_cmd = CMD_SET_STOCK_LIST;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        // position must be a valid index into m_stockListData, otherwise get throws
        // IndexOutOfBoundsException.
        m_param.put("pd_code", m_stockListData.get(position).getItemCode());
        m_param.put("input_count", input_count);
        m_param.put("output_count", output_count);
        // The user name is prefixed. For example, name "userA" and memo "box" give "userA:box";
        // with the empty fallback name it is ":box".
        m_param.put("memo", m_myUserName + ":" + memo);
        m_param.put("cmd", "add");

        if (m_group != 1) {
            m_param.put("sp_code", m_myCode);
            serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_SP_Stock.php",
                m_param, mResHandler, mDefaultHandler);
        } else {
            serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_CP_Stock.php",
                m_param, mResHandler, mDefaultHandler);
        }
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(HeadqStockActivity.this, "", "재고 변경요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    // 3.한계 변경정보 전송함수
    public void sendReqStockLimitChangeToServer(int position, String min, String max) {
        // This kind reaches the else branch of mResHandler, so its reply is read by
        // DefaultXmlParsing and handled by mDefaultHandler.
        m_cmd = CMD_SET_STOCK_LIMIT;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("pd_code", m_stockListData.get(position).getItemCode());
        m_param.put("min", min);
        m_param.put("max", max);

        if (m_group != 1) {
            m_param.put("sp_code", m_myCode);
            serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_SP_Stock_Limit.php",
                m_param, mResHandler, mDefaultHandler);
        } else {
            serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_CP_Stock_Limit.php",
                m_param, mResHandler, mDefaultHandler);
        }
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(HeadqStockActivity.this, "", "재고 한계변경을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        Bundle b = new Bundle();

        switch (item.getItemId()) {
        case android.R.id.home:
            // Returns to the home screen for the current group and passes the group on, so it
            // keeps the same user.
            if (m_group == 1) {
                i = new Intent(this, HeadqActivity.class);
            } else {
                i = new Intent(this, ChainActivity.class);
            }
            b.putInt("group", m_group);
            i.putExtras(b);
            startActivity(i);
            return true;
        case R.id.menu_settings:
            LinearLayout l = (LinearLayout) findViewById(R.id.help_layout);
            // Toggles the help layout. INVISIBLE keeps its space in the layout, unlike GONE.
            if (m_helpLayout == false) {
                m_helpLayout = true;
                l.setVisibility(View.VISIBLE);
            } else {
                m_helpLayout = false;
                l.setVisibility(View.INVISIBLE);
            }
            return true;
        default:
            return false;
        }
    }


    /**
     * Collects the text of each known tag into its own list in document order. The handler pairs
     * entries by index; an element without text is stored as "", so rows line up when every row
     * carries every tag. A parse error returns null.
     */
    public Bundle StockListXmlParsing(HttpEntity entity) {
        // One list per known tag. Entries are appended in document order, so index i of each list
        // is row i.
        ArrayList<String> StrCode = new ArrayList<String>();
        ArrayList<String> StrName = new ArrayList<String>();
        ArrayList<String> StrDate = new ArrayList<String>();
        ArrayList<String> StrInput = new ArrayList<String>();
        ArrayList<String> StrOutput = new ArrayList<String>();
        ArrayList<String> StrLeft = new ArrayList<String>();
        ArrayList<String> StrMin = new ArrayList<String>();
        ArrayList<String> StrMax = new ArrayList<String>();
        ArrayList<String> StrCount = new ArrayList<String>();

        Bundle result;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // 네임스페이스 처리 활성화
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            //euc-kr로 인코딩
            //getContent()는 바이트스트림을 반환
            xpp.setInput(entity.getContent(), "euc-kr");
            // 현재 이벤트 유형
            int eventType = xpp.getEventType();
            // currentTag names the latest start tag. isSetTag is true from a start tag until its
            // first text or its end tag, so only the first text of an element is stored, and
            // whitespace after an end tag is skipped.
            String currentTag = "";
            boolean isSetTag = true;
            //종료 유형이 아닐때까지 루프
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //시작 태그면은 실행
                if (eventType == XmlPullParser.START_TAG) {
                    currentTag = xpp.getName();
                    isSetTag = true;
                }
                //텍스트면 실행 (텍스트 없이 닫힌 태그는 "")
                else if (eventType == XmlPullParser.TEXT || (eventType == XmlPullParser.END_TAG && isSetTag)) {
                    // 종료 태그 뒤의 텍스트가 아니면 실행
                    if (isSetTag) {
                        String text = (eventType == XmlPullParser.TEXT) ? xpp.getText() : "";
                        // 태그 이름에 맞는 리스트에 추가
                        if ("pd_code".equals(currentTag)) {
                            StrCode.add(text);
                        } else if ("pd_name".equals(currentTag)) {
                            StrName.add(text);
                        } else if ("write_date".equals(currentTag)) {
                            StrDate.add(text);
                        } else if ("input_count".equals(currentTag)) {
                            StrInput.add(text);
                        } else if ("output_count".equals(currentTag)) {
                            StrOutput.add(text);
                        } else if ("after_count".equals(currentTag)) {
                            StrLeft.add(text);
                        } else if ("min".equals(currentTag)) {
                            StrMin.add(text);
                        } else if ("max".equals(currentTag)) {
                            StrMax.add(text);
                        } else if ("all_count".equals(currentTag)) {
                            StrCount.add(text);
                        }
                        // Cleared so later text, or the end tag of the same element, adds nothing
                        // more.
                        isSetTag = false;
                    }
                }
                //종료 태그일때 실행
                else if (eventType == XmlPullParser.END_TAG) {
                    isSetTag = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Values read before the error are dropped, and the list Handler treats null as a read
            // error.
            return null;
        }

        result = new Bundle();
        // Empty lists are left out, so the Handler sees a missing key. Tags are renamed:
        // write_date becomes "date", after_count "left" and all_count "count".
        if (StrCode.size() != 0) {
            result.putStringArrayList("pd_code", StrCode);
        }
        if (StrName.size() != 0) {
            result.putStringArrayList("pd_name", StrName);
        }
        if (StrDate.size() != 0) {
            result.putStringArrayList("date", StrDate);
        }
        if (StrInput.size() != 0) {
            result.putStringArrayList("input", StrInput);
        }
        if (StrOutput.size() != 0) {
            result.putStringArrayList("output", StrOutput);
        }
        if (StrLeft.size() != 0) {
            result.putStringArrayList("left", StrLeft);
        }
        if (StrMin.size() != 0) {
            result.putStringArrayList("min", StrMin);
        }
        if (StrMax.size() != 0) {
            result.putStringArrayList("max", StrMax);
        }
        if (StrCount.size() != 0) {
            result.putStringArrayList("count", StrCount);
        }

        return result;
    }

    /**
     * Collects the text of result and reason elements into lists for mDefaultHandler. Unlike the
     * list parser, it stores only TEXT events, so an empty element adds nothing.
     */
    public Bundle DefaultXmlParsing(HttpEntity entity) {
        ArrayList<String> StrResult = new ArrayList<String>();
        ArrayList<String> StrReason = new ArrayList<String>();

        Bundle result;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // 네임스페이스 처리 활성화
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            //euc-kr로 인코딩
            //getContent()는 바이트스트림을 반환
            xpp.setInput(entity.getContent(), "euc-kr");
            // 현재 이벤트 유형
            int eventType = xpp.getEventType();
            String currentTag = "";
            // Same rule as the list parser: text counts only between a start tag and the next end
            // tag.
            boolean isSetTag = true;
            //종료 유형이 아닐때까지 루프
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //시작 태그면은 실행
                if (eventType == XmlPullParser.START_TAG) {
                    currentTag = xpp.getName();
                    isSetTag = true;
                }
                //텍스트면 실행
                else if (eventType == XmlPullParser.TEXT) {
                    // 종료 태그 뒤의 텍스트가 아니면 실행
                    if (isSetTag) {
                        // 태그 이름에 맞는 리스트에 추가
                        if ("result".equals(currentTag)) {
                            StrResult.add(xpp.getText());
                        } else if ("reason".equals(currentTag)) {
                            StrReason.add(xpp.getText());
                        }
                    }
                }
                //종료 태그일때 실행
                else if (eventType == XmlPullParser.END_TAG) {
                    isSetTag = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 파싱 오류가 나도 그때까지 읽은 값은 돌려준다
        result = new Bundle();
        // With no result text the key is absent, and mDefaultHandler shows the change error
        // message.
        if (StrResult.size() != 0) {
            result.putStringArrayList("result", StrResult);
        }
        if (StrReason.size() != 0) {
            result.putStringArrayList("reason", StrReason);
        }

        return result;
    }
}
