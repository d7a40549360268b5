/*
 * Runs a store account's home screen: it reads the store's codes and name from the local database
 * for the intent's group, wires image buttons to other screens (several open only at auth level
 * 1), shows the unread alarm count and lists providers with their unpaid amounts fetched from the
 * server. The provider request and the version request share serverRequest_insert, m_param and
 * m_cmd, and mResHandler reads m_cmd to choose a parser and the Handler that receives the parsed
 * Bundle under "resp". On restart the app version is checked first, and only when it is current is
 * the provider list fetched again through process_nextStep. Each provider row is stored with
 * insertBzEntity and added to the debt list.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainSalesStatActivity;
import app.jaltenia.ilsongfnb.ChainSalesStatCardActivity;
import app.jaltenia.ilsongfnb.HeadqStockActivity;
import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MainActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.NoticeListActivity;
import app.jaltenia.ilsongfnb.ProviderOrderLimitListActivity;
import app.jaltenia.ilsongfnb.QnAListActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnHistoryActivity;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.SettingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChainActivity extends MyBaseActivity implements
        View.OnClickListener {
    /**
     * Opened and closed around each use; onCreate closes it after reading the user row, and
     * mProviderHandler opens it again before inserting providers.
     */
    private DBAdapter m_dbAdapter;
    private HnDistApplication m_thisApp;

    private String m_cpCode;
    private String m_myCode;
    private String m_alarm;
    /**
     * Parsed from the application's auth string; only the value 1 lets onClick open the
     * order-limit, sales, card-sales, stock and QnA screens.
     */
    private int m_auth_level;
    private int m_group;
    private int m_buttonId;
    private ListView m_debtListView;
    /**
     * The same list object is held by m_orderLimitListAdapter, so mProviderHandler clears and
     * refills it in place and then only needs notifyDataSetChanged.
     */
    private ArrayList<DebtListData> m_orderLimitListData;
    private DebtDataListAdpater m_orderLimitListAdapter;

    private static int REQ_CODE_LOGIN_ACTIVITY = 1;
    /**
     * GET_PROVIDERS_INFO and GET_SW_VERSION are the values of m_cmd; any value other than
     * GET_SW_VERSION is routed to the provider parser and handler.
     */
    static final int GET_PROVIDERS_INFO = 1;
    static final int GET_SW_VERSION = 6;

    /**
     * Holds whichever request was started last; both result handlers call interrupt on it once
     * their message arrives.
     */
    public ServerRequest serverRequest_insert = null;

    /**
     * Set just before each request starts and read again when its response comes in, so it always
     * names the most recently started request.
     */
    private int m_cmd;
    private int m_version;

    /**
     * Reused by both requests and cleared each time: the provider request sends cp_code and
     * sp_code, and the version request sends no fields.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_thisApp = (HnDistApplication) getApplication();

        // 화면 타이틀 부분 데이터 설정
        setContentView(R.layout.chain_open_view);

        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        Intent intent = getIntent();
        m_group = intent.getIntExtra("group", 1);
        m_buttonId = intent.getIntExtra("buttonId", 1);

        // 로컬DB의 데이터를 읽어온다.
        HnDistApplication app = (HnDistApplication) getApplication();
        // Integer.parseInt throws NumberFormatException if the stored auth string is not a whole
        // number, so onCreate depends on it being numeric.
        m_auth_level = Integer.parseInt(app.getAuth());

        String title = "";
        Cursor cu = m_dbAdapter.retrieveUser(m_group);
        // With no stored user row for this group, fixed codes and alarm "1" are used and the title
        // stays empty.
        if (cu.getCount() != 0) {
            m_cpCode = cu.getString(cu.getColumnIndex("cp_code"));
            m_myCode = cu.getString(cu.getColumnIndex("my_code"));
            m_alarm = cu.getString(cu.getColumnIndex("alarm"));
            title = cu.getString(cu.getColumnIndex("my_name"));
            cu.close();
        } else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            m_alarm = "1";
            cu.close();
        }
        // The user row is all that onCreate needs from the database; the provider handler reopens
        // it later.
        m_dbAdapter.close();
        TextView version_name = (TextView) findViewById(R.id.version_name);
        version_name.setText("ver." + m_thisApp.getVersionName());

        setTitle(title);

        ImageView order = (ImageView) findViewById(R.id.chain_order);
        ImageView history = (ImageView) findViewById(R.id.chain_history);
        ImageView orderLimitBtn = (ImageView) findViewById(R.id.chain_orderlimitbtn);
        ImageView alarm_history = (ImageView) findViewById(R.id.chain_alarm_history);
        ImageView sales_stat = (ImageView) findViewById(R.id.chain_sales_stat);
        ImageView ibtnCardSales = (ImageView) findViewById(R.id.chain_card_btn);

        ImageView ibtnStockStat = (ImageView) findViewById(R.id.chain_stock_btn);
        ImageView ibtnQnA = (ImageView) findViewById(R.id.chain_qna_btn);
        ImageView ibtnRetHist = (ImageView) findViewById(R.id.chain_return_btn);

        order.setOnClickListener(this);
        history.setOnClickListener(this);
        orderLimitBtn.setOnClickListener(this);
        alarm_history.setOnClickListener(this);
        sales_stat.setOnClickListener(this);
        ibtnCardSales.setOnClickListener(this);
        ibtnStockStat.setOnClickListener(this);
        ibtnQnA.setOnClickListener(this);
        ibtnRetHist.setOnClickListener(this);

        //-- 알람 이력보기 아이콘 상단에 새로 온 알람 갯수 표시하기
        int cnt = app.getGlobalUnCheckAlarmCnt(m_buttonId);
        TextView alarm_count = (TextView) findViewById(R.id.chain_alarm_count);
        // A count of zero hides the badge entirely instead of showing "0".
        if (cnt == 0) {
            alarm_count.setVisibility(View.GONE);
        } else {
            alarm_count.setVisibility(View.VISIBLE);
            alarm_count.setText(Integer.toString(cnt));
        }
        //--

        //-- 가맹점 미수금 리스트 노출
        m_orderLimitListData = new ArrayList<DebtListData>();
        // The adapter is built over the still-empty list, and rows appear only after the provider
        // response fills it.
        m_orderLimitListAdapter = new DebtDataListAdpater(this, m_orderLimitListData);
        m_debtListView = (ListView) findViewById(R.id.debt_list);
        m_debtListView.setAdapter(m_orderLimitListAdapter);
        // Passing null removes the divider lines between debt rows.
        m_debtListView.setDivider(null);

        //id로해서 공급업체리스트 정보를 갖고 오는 것이 필요
        process_nextStep();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        //-- 알람 이력보기 아이콘 상단에 새로 온 알람 갯수 표시하기
        HnDistApplication app = (HnDistApplication) getApplication();
        // Recomputed whenever the activity comes back to the foreground, so the badge follows the
        // current unread count for m_buttonId.
        int cnt = app.getGlobalUnCheckAlarmCnt(m_buttonId);
        TextView alarm_count = (TextView) findViewById(R.id.chain_alarm_count);
        if (cnt == 0) {
            alarm_count.setVisibility(View.GONE);
        } else {
            alarm_count.setVisibility(View.VISIBLE);
            alarm_count.setText(Integer.toString(cnt));
        }
        //--

        appVersionCheck_and_provRecollect();    //-- 버젼업 체크 및 공급업체 아이템 재수집
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_more_sp, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Intent intent = null;
        Bundle bundle = new Bundle();

        // The home arrow opens MainActivity with "new" set to "reg", menu_settings is consumed
        // without action, and any other unknown id returns false so the system keeps handling the
        // selection.
        switch (itemId) {
            case android.R.id.home:
                intent = new Intent(this, MainActivity.class);
                bundle.putString("new", "reg");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.menu_settings:
                break;
            case R.id.settings:
                intent = new Intent(this, SettingActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.workschedule:
                intent = new Intent(this, WorkerScheduleDayMgmtActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                return false;
        }
        return true;
    }

    public void process_nextStep() {
        // Skipping the request on a finishing activity also avoids showing a progress dialog on a
        // window that is going away.
        if (isFinishing())
            return;
        // Must be set before start so that mResHandler parses the reply as provider XML and routes
        // it to mProviderHandler.
        m_cmd = GET_PROVIDERS_INFO;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_myCode);
        // The URL is the SERVER_BASE_URL resource plus the script name; the store's m_cpCode goes
        // out as cp_code and m_myCode as sp_code.
        serverRequest_insert = new ServerRequest(
                getResources().getString(R.string.SERVER_BASE_URL)
                        + "Get_Default_All_TPInfo.php", m_param, mResHandler,
                mProviderHandler);
        serverRequest_insert.start();
        // This dialog stays up until mProviderHandler dismisses it, and while it shows,
        // appVersionCheck_and_provRecollect does nothing.
        m_pDialog = ProgressDialog.show(ChainActivity.this, "",
                "데이터 읽어오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        Bundle bundle = null;

        // Order, order history, alarm history and return history open for any auth level; the
        // other screens show a "no permission" toast unless m_auth_level is 1; unmatched ids do
        // nothing.
        switch (v.getId()) {
            case R.id.chain_order:
                intent = new Intent(ChainActivity.this,
                        ChainOrderActivity.class);
                bundle = new Bundle();
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                ChainActivity.this.startActivity(intent);
                break;

            case R.id.chain_history:
                intent = new Intent(ChainActivity.this,
                        ChainOrderHistoryActivity.class);
                bundle = new Bundle();
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                ChainActivity.this.startActivity(intent);
                break;

            case R.id.chain_orderlimitbtn:
                if (m_auth_level != 1) {
                    Toast.makeText(ChainActivity.this,
                            "조회 권한이 없습니다", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(ChainActivity.this,
                            ProviderOrderLimitListActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("group", m_group);
                    intent.putExtras(bundle);
                    ChainActivity.this.startActivity(intent);
                }
                break;

            case R.id.chain_alarm_history:
                intent = new Intent(ChainActivity.this,
                        NoticeListActivity.class);
                bundle = new Bundle();
                bundle.putInt("group", m_group);
                // Only the alarm history screen also gets buttonId, the key used for the unread
                // count shown on this screen's badge.
                bundle.putInt("buttonId", m_buttonId);
                intent.putExtras(bundle);
                ChainActivity.this.startActivity(intent);
                break;

            case R.id.chain_sales_stat:
                if (m_auth_level != 1) {
                    Toast.makeText(ChainActivity.this,
                            "조회 권한이 없습니다", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(ChainActivity.this,
                            ChainSalesStatActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("group", m_group);
                    intent.putExtras(bundle);
                    ChainActivity.this.startActivity(intent);
                }
                break;

            case R.id.chain_card_btn:
                if (m_auth_level != 1) {
                    Toast.makeText(ChainActivity.this,
                            "조회 권한이 없습니다", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(ChainActivity.this,
                            ChainSalesStatCardActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("group", m_group);
                    intent.putExtras(bundle);
                    ChainActivity.this.startActivity(intent);
                }
                break;

            case R.id.chain_stock_btn:
                if (m_auth_level != 1) {
                    Toast.makeText(ChainActivity.this,
                            "조회 권한이 없습니다", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(ChainActivity.this,
                            HeadqStockActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("group", m_group);
                    intent.putExtras(bundle);
                    ChainActivity.this.startActivity(intent);
                }
                break;

            case R.id.chain_qna_btn:
                if (m_auth_level != 1) {
                    Toast.makeText(ChainActivity.this,
                            "조회 권한이 없습니다", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(ChainActivity.this,
                            QnAListActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("group", m_group);
                    intent.putExtras(bundle);
                    ChainActivity.this.startActivity(intent);
                }
                break;

            case R.id.chain_return_btn:
                intent = new Intent(ChainActivity.this,
                        ReturnHistoryActivity.class);
                bundle = new Bundle();
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                ChainActivity.this.startActivity(intent);
                break;
        }
    }

    public void appVersionCheck_and_provRecollect() {
        // While the provider request started by process_nextStep is still pending, its reply is
        // handled first and no version request is started over it.
        if (m_pDialog != null && m_pDialog.isShowing())
            return;
        //-- 버젼 정보 갖고 오기
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(
                    getResources().getString(R.string.PACKAGE_NAME),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionCode is the installed build number that mGetVersionHandler compares with the
        // server's value.
        m_version = pInfo.versionCode;

        //-- 버젼 데이터 서버와 통신
        m_cmd = GET_SW_VERSION;
        m_param.clear();
        serverRequest_insert = new ServerRequest(
                getResources().getString(R.string.SERVER_BASE_URL)
                        + "Get_App_Version2.php", m_param, mResHandler,
                mGetVersionHandler);
        serverRequest_insert.start();
    }

    public void provItemRecollect() {
        process_nextStep();
    }

    private Handler mGetVersionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Interrupted once the reply has been delivered, because the request object has no
            // further use after that.
            serverRequest_insert.interrupt();
            Bundle result = msg.getData().getBundle("resp");
            // No Bundle means no version data arrived, so an error toast is shown and the provider
            // list is not fetched again.
            if (result == null) {
                Toast.makeText(ChainActivity.this, "버젼정보 조회 오류입니다", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // A missing "version" list means the parser found no text inside any version
                // element, since the parser omits empty lists.
                if (result.getStringArrayList("version") == null) {
                    Toast.makeText(ChainActivity.this, "버젼정보가 없습니다",
                            Toast.LENGTH_SHORT).show();
                } else {
                    String new_version = result
                            .getStringArrayList("version").get(0);
                    // Only the first version value is compared. For example, with installed 12 and
                    // server "13", 12 < 13 opens the store page. With server "12" or lower, the
                    // providers are fetched again. A non-numeric value makes parseInt throw.
                    if (m_version < Integer.parseInt(new_version)) {
                        Toast.makeText(
                                ChainActivity.this,
                                "버젼이 업데이트되어 최신버젼 다운로드로 이동합니다.",
                                Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id="
                                        + getResources().getString(
                                        R.string.PACKAGE_NAME)));
                        startActivity(intent);
                    } else {
                        provItemRecollect();
                    }
                }
            }
        }
    };

    /**
     * Called with the HTTP response from ServerRequest; it parses the body, wraps the Bundle under
     * "resp" and sends it as a message to the Handler chosen by m_cmd, so the UI work runs in that
     * Handler.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();
            Bundle result;
            Message msg;
            Bundle sResultData = new Bundle();

            // The message is taken from the same Handler it is later sent to, so the target is
            // tied to the message.
            if (m_cmd == GET_SW_VERSION) {
                msg = mGetVersionHandler.obtainMessage();
                result = GetVersionXmlParsing(entity);
            } else {
                msg = mProviderHandler.obtainMessage();
                result = ProvidersXmlParsing(entity);
            }

            sResultData.putBundle("resp", result);
            msg.setData(sResultData);

            if (m_cmd == GET_SW_VERSION) {
                mGetVersionHandler.sendMessage(msg);
            } else {
                mProviderHandler.sendMessage(msg);
            }

            // The parsed result reaches the screen only through the Handler message, so the return
            // value carries nothing.
            return null;
        }
    };

    private Handler mProviderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            // Dismisses the dialog from process_nextStep; only that method's request is routed
            // here, so m_pDialog has been set.
            m_pDialog.dismiss();
            Bundle resData = msg.getData().getBundle("resp");
            // Clearing first means every failure branch leaves the debt list empty when
            // notifyDataSetChanged runs.
            m_orderLimitListData.clear();
            if (resData == null) {
                Toast.makeText(ChainActivity.this, "공급업체가 없습니다",
                        Toast.LENGTH_SHORT).show();

            } else if (resData.getStringArrayList("code") == null
                    || resData.getStringArrayList("name") == null
                    || resData.getStringArrayList("classify") == null
                    || resData.getStringArrayList("debt") == null
                    || resData.getStringArrayList("limit") == null
                    || resData
                    .getStringArrayList("state") == null
                    || resData.getStringArrayList("tmp") == null
                    || resData.getStringArrayList("count") == null
                    || resData.getStringArrayList("bank") == null
                    || resData.getStringArrayList("account") == null) {
                Toast.makeText(ChainActivity.this, "비정상 데이터 수신",
                        Toast.LENGTH_SHORT).show();

            } else {
                // The row count comes from the code list. Any shorter list makes get(i) throw, and
                // the parser's empty-entry padding keeps those lists the same length.
                int lineNo = resData.getStringArrayList("code").size();

                m_dbAdapter.open();

                for (int i = 0; i < lineNo; i++) {
                    // Each provider is written under m_group with its code, name and business
                    // classification; the debt and limit values are not stored in the database.
                    m_dbAdapter.insertBzEntity(
                            m_group,
                            resData.getStringArrayList("code").get(i),
                            resData.getStringArrayList("name").get(i),
                            resData.getStringArrayList("classify").get(i)
                    );

                    m_orderLimitListData
                            .add(new DebtListData(
                                    resData.getStringArrayList("code")
                                            .get(i),
                                    resData.getStringArrayList("name")
                                            .get(i),
                                    resData.getStringArrayList("debt")
                                            .get(i)
                            ));
                }
                m_dbAdapter.close();
            }

            // Runs in every branch, so the list view always matches the cleared or refilled data.
            m_orderLimitListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Pull-parses the euc-kr XML reply into ten parallel string lists keyed by element name.
     * START_TAG records the element name, TEXT appends to the list for that name, and END_TAG
     * closes the element. For example, <tp_code>A1</tp_code><unpaid/> adds "A1" to code and "" to
     * debt.
     */
    public Bundle ProvidersXmlParsing(HttpEntity entity) {
        Bundle msg = new Bundle();

        ArrayList<String> code = new ArrayList<String>();
        ArrayList<String> name = new ArrayList<String>();
        ArrayList<String> classify = new ArrayList<String>();

        ArrayList<String> debt = new ArrayList<String>();
        ArrayList<String> limit = new ArrayList<String>();

        ArrayList<String> state = new ArrayList<String>();
        ArrayList<String> tmp = new ArrayList<String>();
        ArrayList<String> count = new ArrayList<String>();
        ArrayList<String> bank = new ArrayList<String>();
        ArrayList<String> account = new ArrayList<String>();

        try {
            XmlPullParserFactory parserInst = XmlPullParserFactory.newInstance();
            parserInst.setNamespaceAware(true);
            XmlPullParser myParser = parserInst.newPullParser();

            myParser.setInput(entity.getContent(), "euc-kr");
            int parserEvent = myParser.getEventType();
            // Starts true, but info is empty until the first START_TAG, so text before any element
            // matches no list.
            boolean inText = true;
            String info = "";
            boolean gotText = false;
            // Used only by the END_TAG padding; the TEXT branch matches the same names through its
            // if-chain, so a new element name must be added in both places.
            HashMap<String, ArrayList<String>> lists = new HashMap<String, ArrayList<String>>();
            lists.put("tp_code", code);
            lists.put("tp_name", name);
            lists.put("tp_business_div_code", classify);
            lists.put("unpaid", debt);
            lists.put("trade_limit", limit);
            lists.put("trade_buse", state);
            lists.put("trade_able", tmp);
            lists.put("all_count", count);
            lists.put("v_banknm", bank);
            lists.put("v_account", account);

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.TEXT:
                        if (inText) {
                            gotText = true;
                            // Each known element feeds one parallel list: tp_code to code, tp_name
                            // to name, tp_business_div_code to classify, unpaid to debt,
                            // trade_limit to limit, trade_buse to state, trade_able to tmp,
                            // all_count to count, v_banknm to bank, v_account to account. An empty
                            // element raises no TEXT event, so its END_TAG adds an empty entry to
                            // its list and later rows keep their index.
                            if (("tp_code".equals(info))) {
                                code.add(myParser.getText());
                            } else if (("tp_name".equals(info))) {
                                name.add(myParser.getText());
                            } else if (("tp_business_div_code".equals(info))) {
                                classify.add(myParser.getText());
                            } else if (("unpaid".equals(info))) {
                                debt.add(myParser.getText());
                            } else if (("trade_limit".equals(info))) {
                                limit.add(myParser.getText());
                            } else if (("trade_buse".equals(info))) {
                                state.add(myParser.getText());
                            } else if (("trade_able".equals(info))) {
                                tmp.add(myParser.getText());
                            } else if (("all_count".equals(info))) {
                                count.add(myParser.getText());
                            } else if (("v_banknm".equals(info))) {
                                bank.add(myParser.getText());
                            } else if (("v_account".equals(info))) {
                                account.add(myParser.getText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Text after an END_TAG, such as whitespace between sibling elements,
                        // arrives with inText false and is ignored. Elements outside the map, such
                        // as a row wrapper, collect nothing.
                        if (inText && !gotText && lists.containsKey(info)) {
                            lists.get(info).add("");
                        }
                        inText = false;
                        break;
                    case XmlPullParser.START_TAG:
                        info = myParser.getName();
                        inText = true;
                        gotText = false;
                        break;
                }
                parserEvent = myParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only non-empty lists are added, so a missing key in the Bundle always means zero entries
        // were parsed for it.
        if (code.size() != 0) {
            msg.putStringArrayList("code", code);
        }
        if (name.size() != 0) {
            msg.putStringArrayList("name", name);
        }
        if (classify.size() != 0) {
            msg.putStringArrayList("classify", classify);
        }
        if (debt.size() != 0) {
            msg.putStringArrayList("debt", debt);
        }
        if (limit.size() != 0) {
            msg.putStringArrayList("limit", limit);
        }
        if (state.size() != 0) {
            msg.putStringArrayList("state", state);
        }
        if (tmp.size() != 0) {
            msg.putStringArrayList("tmp", tmp);
        }
        if (count.size() != 0) {
            msg.putStringArrayList("count", count);
        }
        if (bank.size() != 0) {
            msg.putStringArrayList("bank", bank);
        }
        if (account.size() != 0) {
            msg.putStringArrayList("account", account);
        }

        return msg;
    }

    /**
     * Collects the text of every version element in the euc-kr XML reply. Empty version elements
     * add nothing, and mGetVersionHandler uses only the first value.
     */
    public Bundle GetVersionXmlParsing(HttpEntity entity) {
        Bundle msg = new Bundle();

        ArrayList<String> version = new ArrayList<String>();

        try {
            XmlPullParserFactory parserInst = XmlPullParserFactory.newInstance();
            parserInst.setNamespaceAware(true);
            XmlPullParser myParser = parserInst.newPullParser();

            myParser.setInput(entity.getContent(), "euc-kr");
            int parserEvent = myParser.getEventType();
            boolean inText = true;
            String info = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.TEXT:
                        if (inText) {
                            if ("version".equals(info)) {
                                version.add(myParser.getText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        inText = false;
                        break;
                    case XmlPullParser.START_TAG:
                        info = myParser.getName();
                        inText = true;
                        break;
                }
                parserEvent = myParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (version.size() != 0) {
            msg.putStringArrayList("version", version);
        }
        return msg;
    }

    // 뒤로가기 키: 매장계정 종료 확인 후 메인 화면으로 이동
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN shows the dialog once per press of the back key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setTitle("처음으로");
                    ad.setMessage("매장계정에서 나가시겠습니까?");
                    ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ChainActivity.this, MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                            // MainActivity in the task, this one included, and brings that
                            // MainActivity forward instead of starting a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    });
                    // A null listener lets the cancel button just close the dialog and keep this
                    // screen.
                    ad.setNegativeButton("취소", null);
                    ad.show();
                    // Consuming the back key stops the default handling, which would otherwise
                    // finish this activity before the user confirms.
                    return true;
            }//end switch
        }
        // Every other key, and the back key's up event, goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }//end onKeyDown

}
