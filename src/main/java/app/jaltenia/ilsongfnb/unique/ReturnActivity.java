/*
 * Drives the screen for filing a product return: it reads the user's codes from the local
 * database, fills the form from intent extras, and collects a supply date, a quantity capped by
 * the supplied quantity, a photo and a memo. The memo dialog's confirm button gathers the form
 * into a map and hands it, with the photo path, to AsyncUpload for Put_Return_Write.php;
 * doFileUpload builds the same multipart request by hand. Choosing a provider starts a two-step
 * exchange, classifications first and then return-able products. The shared m_cmd field tells
 * mResHandler which parser to run and which Handler receives the result. SelPopUp groups the
 * loaded products by classification in an expandable list so the user can pick one.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.CameraActivity;
import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.MainActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnItemExpandableListAdapter;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.util.AsyncUpload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity registers itself as the listener for the spinners, buttons, calendar dismissal and
 * the expandable item list, so those callbacks below all branch on view ids or dialog type.
 */
public class ReturnActivity extends MyBaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, DialogInterface.OnDismissListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    /**
     * Equals 9999; m_itemClassifyIdx holds it for a classification until mItemHandler finds that
     * classification's first item in m_itemData.
     */
    static final int INVALID_VALUE = (10000 - 1);

    static final int WAIT_CAM_RESPOND = 10;
    static final int NOT_WAIT_CAM_RESPOND = 20;
    /**
     * Selectors passed to showAlertDialog: DIALOG_1 opens the quantity dialog and DIALOG_2 opens
     * the memo dialog that starts the upload.
     */
    static final int DIALOG_1 = 1;
    static final int DIALOG_2 = 2;

    /**
     * m_cpCode and m_myCode are sent as cp_code and sp_code in every request; they fall back to a
     * placeholder when the user table has no row for the group.
     */
    private String m_cpCode;
    private String m_myCode;
    private String m_myName;
    /**
     * Group number from the intent, defaulting to 1; it selects the user row and the activity the
     * home button returns to.
     */
    private int m_group;
    /**
     * Spinner position of the provider whose classifications were last requested;
     * reqReturnPDListToServer reads the provider code at this same position, so the two requests
     * refer to one provider.
     */
    private int m_curProvSpinnerElmt;

    /**
     * Values stored in m_cmd before a request starts; mResHandler reads them when the response
     * arrives, and any value other than the first two sends the response to DefaultXmlParsing and
     * mDefaultHandler.
     */
    static final int CMD_GET_RETURN_ITEMS_CLASSIFY = 1;
    static final int CMD_GET_RETURN_ITEMS = 2;
    static final int CMD_SEND_RETURN = 3;


    /**
     * Name lists feed the spinners and the code lists hold the matching codes at the same
     * positions, so a spinner position indexes m_providersCode directly.
     */
    private List<String> m_chains;
    private List<String> m_providers;
    private List<String> m_chainsCode;
    private List<String> m_providersCode;
    /**
     * Written just before each ServerRequest starts and read inside mResHandler; a second request
     * started before the first response arrives would change which parser handles that response.
     */
    private int m_cmd;
    /**
     * Provider code sent as tp_code on upload; it comes from the launching intent or from the item
     * picked in ChainOrderHistoryForReturnActivity.
     */
    private String m_return_providerCode;

    // Activity 전환시 구분자
    static final int REQ_CAMERA_ACTIVITY = 333;
    /**
     * Request codes that onActivityResult compares to tell a camera result from a picked return
     * item.
     */
    static final int REQ_RETURN_ITEM_ACTIVITY = 335;
    // database helper class
    private DBAdapter m_dbAdapter;

    /**
     * The request in flight; each of the three response handlers calls interrupt on it once its
     * message arrives.
     */
    private ServerRequest serverRequest_insert = null;

    private ImageView m_camera;

    /**
     * Shared request parameters, cleared and refilled by each sender, so only the most recent
     * request's values remain.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
    private TextView m_return_provider;
    private TextView m_return_chain;
    private TextView m_returnDate;
    private TextView m_provDate;
    private TextView m_returnItemName;
    private TextView m_returnItemQnty;
    private TextView m_returnItemPrice;

    private String m_startDate = "";
    private String m_endDate = "";
    /**
     * Decides which field onDismiss writes the picked date into: 1 is the supply date field, 2 the
     * return date field.
     */
    private int whichDate = 1; // 1-공급일, 2-반품일

    private CalendarDialog m_calendar;
    /**
     * Path of the photo returned by CameraActivity; null blocks the send button, and doFileUpload
     * resets it to null after a server reply so a new photo is needed.
     */
    private String m_fileFullPath;

    /**
     * Flat list of return-able products filled by mItemHandler; SelPopUp regroups it by
     * classification.
     */
    private ArrayList<ItemListData> m_itemData;
    private ChainOrderItemListAdpater m_itemAdapter;
    private LayoutInflater m_inflater;
    /**
     * The item picker dialog from SelPopUp, kept so onChildClick can close it once a product is
     * chosen.
     */
    private DialogInterface m_itemDialog = null;
    /**
     * The product being returned; its code, unit and price are sent, and the quantity dialog
     * stores the entered amount in it.
     */
    private ItemListData m_selItem = null;
    /**
     * Supplied quantity from the launching intent; the quantity dialog rejects any return amount
     * larger than this.
     */
    private double m_supply_qnty;
    /**
     * Group titles and their child lists for the expandable picker, rebuilt in parallel by
     * SelPopUp so index i of each refers to the same classification.
     */
    private ArrayList<String> m_groupList = new ArrayList<String>();
    private ArrayList<ArrayList<ItemListData>> m_childList = new ArrayList<ArrayList<ItemListData>>();

    // for upload a photo
    private HashMap<Object, Object> m_upload_param = new HashMap<Object, Object>();
    private HashMap<Object, Object> m_upload_file = new HashMap<Object, Object>();
    private AsyncTask<Object, Integer, String> m_uploadTask;

    // multipart form delimiters
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    /**
     * The same boundary appears in the Content-Type header and before every part, so changing it
     * in one place alone breaks the request body.
     */
    String boundary = "*****";

    /**
     * Parallel arrays sized from the classification response: the name at index i and the position
     * in m_itemData of that classification's first product, or INVALID_VALUE.
     */
    private String[] m_itemClassifyStr = null;
    private Integer[] m_itemClassifyIdx;
    /**
     * Tracks whether the help layout is shown, so the settings menu item can toggle it.
     */
    private boolean m_helpLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the user codes first, then wires the views, then copies the return item passed by
        // the caller into the form and m_selItem.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_item_view_2);

        // open database
        m_dbAdapter = new DBAdapter(this);
        // The database stays open only long enough to read the user row and is closed again below.
        m_dbAdapter.open();

        Intent intent = getIntent();
        m_group = intent.getIntExtra("group", 1);
        // The user row for this group provides the company code, the user's own code and the
        // display name.
        Cursor userTypeCursor = m_dbAdapter.retrieveUser(m_group);

        // An empty cursor means no stored user, so the placeholder codes below are used instead.
        if (userTypeCursor.getCount() != 0) {
            m_cpCode = userTypeCursor.getString(userTypeCursor
                    .getColumnIndex("cp_code"));
            m_myCode = userTypeCursor.getString(userTypeCursor
                    .getColumnIndex("my_code"));
            m_myName = userTypeCursor.getString(userTypeCursor
                    .getColumnIndex("my_name"));
            userTypeCursor.close();
        } else {
            userTypeCursor.close();
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1"; // dummy
            m_myName = "FFFFFF1";
        }
        m_dbAdapter.close();

        Button provDateBtn = (Button) findViewById(R.id.return_prov_date_btn);
        Button returnDateBtn = (Button) findViewById(R.id.return_return_date_btn);
        provDateBtn.setOnClickListener(this);
        returnDateBtn.setOnClickListener(this);

        // 반품 업체 정보
        m_return_provider = (TextView) findViewById(R.id.return_provider);
        m_return_chain = (TextView) findViewById(R.id.return_chain);

        // The chain field shows the user's own name, since the return is filed by this user.
        m_return_chain.setText(m_myName);

        m_provDate = (TextView) findViewById(R.id.return_prov_date);
        m_returnDate = (TextView) findViewById(R.id.return_return_date);

        // Builds today's date as year.MM.dd with zero padding; Calendar.MONTH is zero-based, so
        // month index 2 becomes 3 and is written as .03, and day 5 becomes .05.
        Calendar cal = Calendar.getInstance();
        String date_text = Integer.toString(cal.get(Calendar.YEAR));
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            date_text += ".0" + Integer.toString(cal.get(Calendar.MONTH) + 1);
        } else
            date_text += "." + Integer.toString(cal.get(Calendar.MONTH) + 1);
        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
            date_text += ".0" + Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        } else
            date_text += "." + Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        m_returnDate.setText(date_text);

        // 품목정보
        m_returnItemName = (TextView) findViewById(R.id.return_item);
        m_returnItemPrice = (TextView) findViewById(R.id.return_price);
        m_returnItemQnty = (TextView) findViewById(R.id.return_qnty);
        // Tapping the quantity field opens the quantity dialog rather than editing the text
        // directly.
        m_returnItemQnty.setOnClickListener(this);

        m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_camera = (ImageView) findViewById(R.id.returnImg);
        m_camera.setOnClickListener(this);

        Button sendBtn = (Button) findViewById(R.id.returnConfirmBtn);
        sendBtn.setOnClickListener(this);

        // 호출한 화면에서 넘어온 반품 품목 정보
        String orderDate;
        String providerCode;
        String providerName;
        String itemCode;
        String itemName;
        String itemUnit;
        int itemUnitPrice;

        // The caller passes the delivery date, provider, product, unit, unit price and supplied
        // quantity as extras; order_code is read but not stored.
        orderDate = getIntent().getStringExtra("deli_date");
        getIntent().getStringExtra("order_code");
        providerCode = getIntent().getStringExtra("tp_code");
        providerName = getIntent().getStringExtra("tp_name");

        itemCode = getIntent().getStringExtra("pd_code");
        itemName = getIntent().getStringExtra("pd_name");
        itemUnit = getIntent().getStringExtra("unit");
        // supply_qnty must be a numeric string; Double.parseDouble throws on null or on text that
        // is not a number, which would stop onCreate here.
        m_supply_qnty = Double.parseDouble(getIntent().getStringExtra("supply_qnty"));
        // An absent unitprice extra gives 0.
        itemUnitPrice = getIntent().getIntExtra("unitprice", 0);

        m_return_provider.setText(providerName);
        m_return_providerCode = providerCode;

        m_provDate.setText(orderDate);
        m_returnItemName.setText(itemName);
        // The pattern adds thousands separators, so a unit price of 1234567 shows as 1,234,567.
        DecimalFormat df = new DecimalFormat("###,###,###,###");
        String st = df.format(itemUnitPrice);
        m_returnItemPrice.setText(st);
        // The return quantity starts at 0 until the user enters one in the quantity dialog.
        m_returnItemQnty.setText("0");

        // 선택 품목
        m_selItem = new ItemListData("", itemCode, itemName,
                itemUnitPrice, 0, "", itemUnit, "", false, false, false,
                0, 0, 0, 0);
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the name and quantity from m_selItem; Float.toString shows a quantity of 0 as
        // 0.0.
        if (m_selItem != null) {
            m_returnItemName.setText(m_selItem.getItemName());
            m_returnItemQnty.setText(Float.toString(m_selItem.getQuantity()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the menu is shown; no items are added in this method.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Bundle bd = new Bundle();
        Intent intent = null;

        // Home builds an intent for the activity that matches the user group (1, 2 or 3, anything
        // else goes to MainActivity) and passes the group on; settings shows or hides the help
        // layout.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (m_group == 1)
                    intent = new Intent(this, HeadqActivity.class);
                else if (m_group == 2)
                    intent = new Intent(this, ChainActivity.class);
                else if (m_group == 3)
                    intent = new Intent(this, ProviderActivity.class);
                else
                    intent = new Intent(this, MainActivity.class);
                bd.putInt("group", m_group);
                intent.putExtras(bd);
                startActivity(intent);
                return true;
            case R.id.menu_settings:
                LinearLayout line2 = (LinearLayout) findViewById(R.id.help_layout);
                if (!m_helpLayout) {
                    m_helpLayout = true;
                    line2.setVisibility(View.VISIBLE);
                } else {
                    m_helpLayout = false;
                    // INVISIBLE hides the help layout but keeps its space in the layout.
                    line2.setVisibility(View.INVISIBLE);
                }

                return true;
        }

        return false;
    }

    /**
     * Binds the provider and chain name lists to their spinners with this activity as the
     * selection listener, then creates the empty m_itemData and its adapter.
     */
    private void getSpinners() {
        // 공급업체 스피너
        Spinner spinner1 = (Spinner) findViewById(R.id.return_provider);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                this, R.layout.spinner_layout, m_providers);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        spinner1.setOnItemSelectedListener(this);
        // 프랜차이즈(체인) 스피너
        Spinner spinner2 = (Spinner) findViewById(R.id.return_chain);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                this, R.layout.spinner_layout, m_chains);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(this);

        // mItemHandler clears and refills m_itemData and notifies m_itemAdapter, so both must
        // exist before a product list response arrives.
        m_itemData = new ArrayList<ItemListData>();
        m_itemAdapter = new ChainOrderItemListAdpater(this, m_itemData);
    }

    /**
     * First step of loading return-able products: asks Get_Default_My_PDDiv.php for the
     * classifications of the provider at spinner position id.
     */
    public void sendReturnItemClassifyToServer(int id) {

        // m_cmd is set before the request starts so mResHandler parses the reply as
        // classifications and posts it to mItemClassifyHandler.
        m_cmd = CMD_GET_RETURN_ITEMS_CLASSIFY;

        m_param.clear();

        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_myCode);
        m_param.put("tp_code", m_providersCode.get(id));

        // Remembers the provider position so the follow-up product request and onItemSelected's
        // repeat check use it.
        m_curProvSpinnerElmt = id;
        String sendURL;
        sendURL = getResources().getString(R.string.SERVER_BASE_URL)
                + "Get_Default_My_PDDiv.php";
        serverRequest_insert =
                new ServerRequest(sendURL, m_param, mResHandler,
                        mItemClassifyHandler);
        serverRequest_insert.start();
    }

    /**
     * Second step, called from mItemClassifyHandler once classifications are stored, so
     * m_itemClassifyStr is ready when mItemHandler maps products to classifications.
     */
    public void reqReturnPDListToServer() {
        m_cmd = CMD_GET_RETURN_ITEMS;

        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_myCode);
        // Uses the provider saved by sendReturnItemClassifyToServer, keeping both requests on the
        // same provider.
        m_param.put("tp_code", m_providersCode.get(m_curProvSpinnerElmt));

        String sendURL;
        sendURL = getResources().getString(R.string.SERVER_BASE_URL)
                + "Get_Return_PDList.php";
        serverRequest_insert =
                new ServerRequest(sendURL, m_param, mResHandler,
                        mItemHandler);
        serverRequest_insert.start();

    }

    /**
     * Picks the parser from m_cmd, wraps the parsed Bundle under the key resp and posts it as a
     * Message to the matching Handler, where the UI is updated.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {

            // HTTP연결이 성공하면 수행
            HttpEntity resEntity = response.getEntity();
            Message msg;
            Bundle param = new Bundle();

            if (m_cmd == CMD_GET_RETURN_ITEMS_CLASSIFY) {
                msg = mItemClassifyHandler.obtainMessage();
                param.putBundle("resp", ItemsClassifyXmlParsing(resEntity));
                msg.setData(param);
                mItemClassifyHandler.sendMessage(msg);
            } else if (m_cmd == CMD_GET_RETURN_ITEMS) {
                msg = mItemHandler.obtainMessage();
                param.putBundle("resp", ItemsXmlParsing(resEntity));
                msg.setData(param);
                mItemHandler.sendMessage(msg);
            } else {
                msg = mDefaultHandler.obtainMessage();
                param.putBundle("resp", DefaultXmlParsing(resEntity));
                msg.setData(param);
                mDefaultHandler.sendMessage(msg);
            }

            // The return value is not used for data; results travel only through the posted
            // messages.
            return null;
        }
    };

    /**
     * Receives the classification list; a null Bundle or a missing classify key means the provider
     * has no classifications and only a toast is shown.
     */
    private Handler mItemClassifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt(); // wait thread kill
            Bundle param = msg.getData();

            // ItemsClassifyXmlParsing leaves out the classify key when no names were found, which
            // is what the checks below test.
            param = param.getBundle("resp");

            if (param == null)
                Toast.makeText(ReturnActivity.this, "공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
            else if (param.getStringArrayList("classify") == null)
                Toast.makeText(ReturnActivity.this, "현재 공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
            else if (param.getStringArrayList("classify") == null)
                Toast.makeText(ReturnActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
            else {
                int i;

                // With classify A and B both arrays get length 2, names A and B, and first-item
                // positions 9999 and 9999 until products arrive.
                m_itemClassifyStr = new String[param.getStringArrayList("classify").size()];
                m_itemClassifyIdx = new Integer[param.getStringArrayList("classify").size()];

                for (i = 0; i < param.getStringArrayList("classify").size(); i++) {
                    m_itemClassifyStr[i] = param.getStringArrayList("classify").get(i);
                    m_itemClassifyIdx[i] = INVALID_VALUE;
                }

                // Products are requested only after classifications are stored, since mItemHandler
                // needs them to fill m_itemClassifyIdx.
                reqReturnPDListToServer();
            }
        }
    };
    /**
     * Receives the product list, rebuilds m_itemData and records where each classification's
     * products begin.
     */
    private Handler mItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt(); // wait thread kill

            Bundle param = msg.getData();
            param = param.getBundle("resp");
            // The list is cleared before the checks, so an empty or bad reply leaves the list
            // empty rather than showing the previous provider's products.
            m_itemData.clear();

            // ItemsXmlParsing returns null on a parse error and omits any key whose list is empty,
            // so a missing key means that field was absent from every record.
            if (param == null)
                Toast.makeText(ReturnActivity.this, "반품가능항목이 없습니다", Toast.LENGTH_SHORT).show();
            else if (param.getStringArrayList("code") == null) {
                Toast.makeText(ReturnActivity.this, "현재 반품가능항목이 없습니다", Toast.LENGTH_SHORT).show();
            } else if ((param.getStringArrayList("classify") == null) || (param.getStringArrayList("code") == null)
                    || (param.getStringArrayList("name") == null) || (param.getStringArrayList("unitprice") == null)
                    || (param.getStringArrayList("unittax") == null) || (param.getStringArrayList("unit") == null)) {
                Toast.makeText(ReturnActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
            } else {
                int i, o;
                String curtClassify;
                ItemListData item;
                ArrayList<Integer> idxArr = new ArrayList<Integer>();

                curtClassify = "";
                // Iterates over the code list and reads the other lists at the same index, so each
                // list must have at least as many entries as codes; unitprice and unittax must
                // parse as integers.
                for (i = 0; i < param.getStringArrayList("code").size(); i++) {
                    String data3 = param.getStringArrayList("classify").get(i);

                    // 분류가 바뀌는 첫 항목의 위치를 기억
                    if (!curtClassify.equals(data3)) {
                        idxArr.add(i);
                        curtClassify = data3;
                    }

                    item = new ItemListData(data3,
                            param.getStringArrayList("code").get(i),
                            param.getStringArrayList("name").get(i),
                            Integer.parseInt(param.getStringArrayList("unitprice").get(i)),
                            1,
                            "",
                            param.getStringArrayList("unit").get(i),
                            "",
                            false, false, false,
                            Integer.parseInt(param.getStringArrayList("unittax").get(i)),
                            0, 0, 0
                    );
                    m_itemData.add(item);
                }

                // Maps each start position to its classification's slot; for A, A, B, A the slot
                // for B gets 2 and the slot for A gets 0 and then 3, so a later run of the same
                // classification replaces the earlier one.
                for (i = 0; i < idxArr.size(); i++) {
                    for (o = 0; o < m_itemClassifyStr.length; o++) {
                        // Classifications absent from m_itemClassifyStr match no slot and are
                        // skipped, and classifications with no products keep INVALID_VALUE.
                        if (m_itemData.get(idxArr.get(i)).getClassify().equals(m_itemClassifyStr[o])) {
                            m_itemClassifyIdx[o] = idxArr.get(i);
                            break;
                        }
                    } // for(o)
                } // for(i)
            }
            // Runs on every path, including the error toasts, so the adapter reflects the cleared
            // or rebuilt list.
            m_itemAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles the reply to any other m_cmd value: result true shows the sent message, any other
     * result shows the rejection message, a null Bundle shows the error message, and m_pDialog is
     * then dismissed.
     */
    private Handler mDefaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt(); // wait thread kill

            Bundle param = msg.getData();
            param = param.getBundle("resp");
            if (param != null) {
                if ("true".equals(param.getString("result")))
                    Toast.makeText(ReturnActivity.this, "반품내역을 전송되었습니다.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ReturnActivity.this, "반품이 거절되었습니다.", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(ReturnActivity.this, "반품전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();

            m_pDialog.dismiss();
        }
    };


    /**
     * Sends the return as a hand-built multipart POST and reads the reply on the calling thread;
     * res becomes the return_memo part.
     */
    public void doFileUpload(String res) {
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;

        FileInputStream mFileInputStream = null;
        HttpURLConnection conn = null;
        try {
            mFileInputStream = new FileInputStream(m_fileFullPath);
            URL connectUrl = new URL(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Return_Write.php");
            Log.d("Test", "mFileInputStream  is " + mFileInputStream);

            // open connection
            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");

            // Every part below starts with two hyphens and the boundary, then a
            // Content-Disposition header, a blank line, the value and a line end.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // write data
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"cp_code\"" + lineEnd + lineEnd + m_cpCode);
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"sp_code\"" + lineEnd + lineEnd + m_myCode);
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"tp_code\"" + lineEnd + lineEnd + m_return_providerCode);
            dos.writeBytes(lineEnd);
            // Each check here stops after some parts are already written: a toast is shown, the
            // stream is closed and the method returns, and finally disconnects the connection.
            if ("".equals(m_provDate.getText().toString())) {
                Toast.makeText(this, "반품물품의 공급일을 선택하세요", Toast.LENGTH_LONG).show();
                dos.close();
                return;
            }
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"delivery_cplt_datetime\"" + lineEnd
                    + lineEnd + m_provDate.getText().toString());
            dos.writeBytes(lineEnd);
            if (m_selItem == null) {
                Toast.makeText(this, "반품물품을 선택하세요", Toast.LENGTH_LONG).show();
                dos.close();
                return;
            }
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"pd_code\"" + lineEnd + lineEnd + m_selItem.getItemCode());
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"unit\"" + lineEnd + lineEnd + m_selItem.getUnitPostfix());
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"unit_price\"" + lineEnd + lineEnd + m_selItem.getUnitPrice());
            dos.writeBytes(lineEnd);
            if ("".equals(m_returnItemQnty.getText().toString())) {
                Toast.makeText(this, "반품물품의 수량을 입력하세요", Toast.LENGTH_LONG).show();
                dos.close();
                return;
            }
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"unitcount\"" + lineEnd + lineEnd + m_returnItemQnty.getText().toString());
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"return_memo\"" + lineEnd + lineEnd);
            // The memo is written through String.getBytes, so it uses the platform default
            // charset, unlike the other fields written with writeBytes.
            dos.write(res.getBytes());
            dos.writeBytes(lineEnd);
            // Upload POST Data
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            // The file part's filename is the full local path of the photo.
            dos.writeBytes("Content-Disposition: form-data; name=\"imgfile\";filename=\"" + m_fileFullPath + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            // available() is used as the file size; anything over 3,000,000 bytes is refused with
            // a toast asking for a lower-resolution photo.
            bytesAvailable = mFileInputStream.available();
            if (bytesAvailable > 3000 * 1000) {
                Toast.makeText(this, "사진이 너무 큽니다. 해상도를 낮추고 새로 촬영하세요", Toast.LENGTH_LONG).show();
                mFileInputStream.close();
                dos.flush();
                dos.close();
                return;
            }

            // Copies the photo in chunks of at most 1024 bytes; a 2500-byte file is read as 1024,
            // 1024 and 452 bytes, and the loop ends when read returns 0 or -1.
            bufferSize = Math.min(bytesAvailable, 1024);
            buffer = new byte[bufferSize];

            // read and write image byte
            bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
            Log.d("Test", "image byte is " + bytesRead);

            // read image
            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = mFileInputStream.available();
                bufferSize = Math.min(bytesAvailable, 1024);
                bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
            }

            dos.writeBytes(lineEnd);
            // The closing delimiter ends with two extra hyphens after the boundary to mark the end
            // of the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            Log.e("Test", "File is written");
            mFileInputStream.close();
            dos.flush(); // finish upload...

            // The progress dialog appears only after the body is written; m_msgWaitHandler is
            // started with an empty message and m_msgCnt is reset to 0.
            m_pDialog = ProgressDialog.show(this, "", "데이터를 전송하는 중...");
            m_msgWaitHandler.sendEmptyMessage(0);
            m_msgCnt = 0;

            // The reply is decoded as EUC-KR and collected line by line, each line followed by a
            // newline.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "EUC-KR"));
            StringBuffer sb = new StringBuffer();
            String line;

            while ((line = in.readLine()) != null) {
                sb.append(line).append("\n");
            }
            in.close();

            String strParse = sb.toString();
            int start, start2, end;
            // The search for the result tag begins at character 50, and exactly four characters
            // after it are compared with true, so a reply containing <result>true</result> counts
            // as success.
            start = strParse.indexOf("<result>", 50);
            start2 = start + "<result>".length();
            String data2 = strParse.substring(start2, start2 + 4);

            if ("true".equals(data2))
                Toast.makeText(this, "서버에 성공적으로 전송하였습니다", Toast.LENGTH_LONG).show();
            else {
                // On any other result, the text between the reason tags is shown in the failure
                // toast.
                start = strParse.indexOf("<reason>", 50);
                start2 = start + "<reason>".length();
                end = strParse.indexOf("</reason>", 50);
                data2 = strParse.substring(start2, end);
                Toast.makeText(this, "서버에 전송을 실패하였습니다(" + data2 + ")", Toast.LENGTH_LONG).show();
            }
            m_pDialog.dismiss();
            // The photo path is cleared after any server reply, so the send button asks for a new
            // photo before another send.
            m_fileFullPath = null;

            dos.close();
        } catch (Exception e) {
            // Every I/O or parsing error ends up here; it is logged and reported with a toast.
            Log.d("Test", "exception " + e.getMessage());
            if (m_pDialog != null && m_pDialog.isShowing())
                m_pDialog.dismiss();
            Toast.makeText(this, "서버에 전송을 실패하였습니다", Toast.LENGTH_LONG).show();
        } finally {
            // The file stream and connection are released here whether the method returned early,
            // finished or failed.
            if (mFileInputStream != null) {
                try {
                    mFileInputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Only the provider spinner starts requests; selections on the chain spinner are ignored.
        int viewId = ((Spinner) parent).getId();

        if (viewId == R.id.return_provider) {
            // Position 0 starts nothing, and reselecting the current provider is skipped so the
            // same lists are not requested twice.
            if (position == 0)
                return;
            if (m_curProvSpinnerElmt == position)
                return;

            sendReturnItemClassifyToServer(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View view) {


        // Tapping the item field opens ChainOrderHistoryForReturnActivity, whose result replaces
        // the return item in onActivityResult.
        if (view.getId() == R.id.return_item) {
            Bundle bd = new Bundle();
            Intent intent = new Intent(ReturnActivity.this, ChainOrderHistoryForReturnActivity.class);

            bd.putInt("group", m_group);
            intent.putExtras(bd);
            startActivityForResult(intent, REQ_RETURN_ITEM_ACTIVITY);
        } else if (view.getId() == R.id.return_qnty) {
            showAlertDialog(DIALOG_1);
        } else if (view.getId() == R.id.return_prov_date_btn) {
            // Both date buttons clear the saved dates and open the same calendar dialog;
            // whichDate, set after show, tells onDismiss which field receives the date.
            m_startDate = "";
            m_endDate = "";

            m_calendar = new CalendarDialog(ReturnActivity.this, "시작일을 선택하세요", true);

            m_calendar.setOnDismissListener(this);
            m_calendar.show();

            whichDate = 1;
        } else if (view.getId() == R.id.return_return_date_btn) {
            m_startDate = "";
            m_endDate = "";

            m_calendar = new CalendarDialog(ReturnActivity.this, "시작일을 선택하세요", true);

            m_calendar.setOnDismissListener(this);
            m_calendar.show();

            whichDate = 2;
        } else if (view.getId() == R.id.returnConfirmBtn) {
            // Sending needs a photo path from the camera first; with one present the memo dialog
            // opens and its confirm button starts the upload.
            if (m_fileFullPath == null) {
                Toast.makeText(this, "첨부 이미지가 없습니다. 사진 촬영을 먼저 하세요",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            showAlertDialog(DIALOG_2);
        } else if (view.getId() == R.id.returnImg) {
            Intent intent = new Intent(ReturnActivity.this, CameraActivity.class);
            startActivityForResult(intent, REQ_CAMERA_ACTIVITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so a cancelled camera or item screen leaves
        // the form unchanged.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQ_CAMERA_ACTIVITY) {
            if (m_selItem != null) {
                m_returnItemName.setText(m_selItem.getItemName());
                m_returnItemQnty.setText(Float.toString(m_selItem.getQuantity()));
            }

            // The camera returns the saved photo's path in the path extra; it is kept for the
            // upload.
            m_fileFullPath = data.getStringExtra("path");

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 8 decodes at one eighth of the width and height, so a 4000 by 3000
            // photo becomes a 500 by 375 preview using 1/64 of the pixels.
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(m_fileFullPath, options);
            m_camera.setImageBitmap(bitmap);
        } else if (requestCode == REQ_RETURN_ITEM_ACTIVITY) {
            String orderDate;
            String providerCode;
            String providerName;
            String itemCode;
            String itemName;
            String itemUnit;
            int itemUnitPrice;

            // Reads the same extras onCreate reads from its intent, minus supply_qnty, and resets
            // the quantity to 0 for the new item.
            orderDate = data.getStringExtra("deli_date");
            data.getStringExtra("order_code");
            providerCode = data.getStringExtra("tp_code");
            providerName = data.getStringExtra("tp_name");

            itemCode = data.getStringExtra("pd_code");
            itemName = data.getStringExtra("pd_name");
            itemUnit = data.getStringExtra("unit");
            itemUnitPrice = data.getIntExtra("unitprice", 0);

            m_return_provider.setText(providerName);
            m_return_providerCode = providerCode;

            m_provDate.setText(orderDate);
            m_returnItemName.setText(itemName);
            DecimalFormat df = new DecimalFormat("###,###,###,###");
            m_returnItemQnty.setText("0");

            // 선택 품목
            m_selItem = new ItemListData("", itemCode, itemName,
                    itemUnitPrice, 0, "", itemUnit, "", false, false, false,
                    0, 0, 0, 0);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only calendar dialogs register this listener, so the cast holds.
        CalendarDialog handler = (CalendarDialog) dialog;

        // A null start date means no date was chosen, and the fields are left unchanged.
        if (handler.getStartDate() == null)
            return;

        if (handler.getStartDate() != "") {
            // The chosen start date goes to the supply date field when whichDate is 1 and to the
            // return date field otherwise.
            m_startDate = handler.getStartDate();
            if (whichDate == 1)
                m_provDate.setText(m_startDate);
            else
                m_returnDate.setText(m_startDate);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent,
                                View v, int groupPosition, long id) {

        // Returning false lets the list expand or collapse the group as usual.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {

        // Copies the tapped product's fields into a new m_selItem, resets the quantity to 0 and
        // closes the picker dialog saved by SelPopUp.
        m_returnItemName.setText(m_childList.get(groupPosition).get(childPosition).getItemName());
        DecimalFormat df = new DecimalFormat("###,###,###,###");
        m_returnItemQnty.setText("0");

        // 선택 품목
        m_selItem = new ItemListData(m_childList.get(groupPosition).get(childPosition).getClassify(),
                m_childList.get(groupPosition).get(childPosition).getItemCode(),
                m_childList.get(groupPosition).get(childPosition).getItemName(),
                m_childList.get(groupPosition).get(childPosition).getUnitPrice(),
                m_childList.get(groupPosition).get(childPosition).getUnitVolume(),
                m_childList.get(groupPosition).get(childPosition).getUnitVolumePostfix(),
                m_childList.get(groupPosition).get(childPosition).getUnitPostfix(), "", false, false, false,
                m_childList.get(groupPosition).get(childPosition).getUnitTax(),
                0, 0, 0);

        m_itemDialog.dismiss();
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    /**
     * Builds and shows the product picker; it returns without doing anything until classifications
     * have been loaded and at least one exists.
     */
    public void SelPopUp() {
        if (m_itemClassifyStr == null)
            return;

        if (m_itemClassifyStr.length == 0)
            return;

        m_groupList.clear();
        m_childList.clear();

        ArrayList<ItemListData> children;
        // For each classification, collects the products with the same classification in list
        // order; a product whose classification is not in the list appears in no group.
        for (int i = 0; i < m_itemClassifyStr.length; i++) {
            m_groupList.add(m_itemClassifyStr[i]);

            children = new ArrayList<ItemListData>();
            for (int j = 0; j < m_itemData.size(); j++) {
                if (m_itemClassifyStr[i].equals(m_itemData.get(j).getClassify())) {
                    children.add(m_itemData.get(j));
                }
            }
            m_childList.add(children);
        }

        ExpandableListView listView;
        ExpandableListAdapter mAdapter;

        // The adapter reads m_groupList and m_childList, and onChildClick indexes the same lists
        // with the tapped positions.
        mAdapter = new ReturnItemExpandableListAdapter(this, m_groupList, m_childList);

        LinearLayout linear = (LinearLayout) m_inflater.inflate(
                R.layout.return_items_list_dialog, null);
        listView = (ExpandableListView) linear.findViewById(R.id.return_item_list);
        listView.setAdapter(mAdapter);

        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnGroupCollapseListener(this);
        listView.setOnGroupExpandListener(this);

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("반품물품 선택");
        ad.setIcon(R.drawable.dlg_icon);
        ad.setView(linear);

        ad.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The shown dialog is stored so onChildClick can dismiss it after a pick.
        m_itemDialog = ad.show();
    }

    /**
     * DIALOG_1 asks for the return quantity; DIALOG_2 asks for a memo and starts the upload.
     */
    private void showAlertDialog(int whichDlg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        switch (whichDlg) {
            case DIALOG_1:
                final LinearLayout linear = (LinearLayout) m_inflater.inflate(
                        R.layout.return_quantity_dialog, null);
                ((EditText) linear.findViewById(R.id.inputQuantity)).setText("");

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard up so the user can type at once; both buttons hide it
                // again.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                ad.setTitle("반품수량 입력");
                ad.setIcon(R.drawable.dlg_icon);
                ad.setView(linear);

                ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText et = (EditText) linear.findViewById(R.id.inputQuantity);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                        // Empty input or "0" gives 0. Anything else goes through parseFloat;
                        // non-numeric text shows a message and keeps the previous quantity.
                        double dVal = 0;
                        if (("".equals(et.getText().toString())) || ("0".equals(et.getText().toString())))
                            dVal = 0.;
                        else {
                            try {
                                dVal = (Float.parseFloat(et.getText().toString()));
                            } catch (NumberFormatException e) {
                                Toast.makeText(ReturnActivity.this, "반품수량을 숫자로 입력하세요", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // The supplied quantity caps the entry: with 10 supplied, entering 12
                        // opens the error dialog and keeps the old quantity, while 2.5 is stored
                        // and shown as 2.5.
                        if (m_supply_qnty < dVal) {
                            showErrorDialog(m_supply_qnty, dVal);
                            return;
                        }

                        // The range check runs before the item check, so an oversized entry shows
                        // the error dialog even when no item is selected.
                        if (m_selItem == null) {
                            Toast.makeText(ReturnActivity.this, "반품 물품을 먼저 선택하여 주세요", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The quantity is stored as a float and setTotalPrice is then called on
                        // the item before the field is updated.
                        m_selItem.setQuantity((float) dVal);
                        m_selItem.setTotalPrice();
                        m_returnItemQnty.setText(Float.toString(m_selItem.getQuantity()));
                        DecimalFormat df = new DecimalFormat("###,###,###,###");
                    }
                });

                ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText et = (EditText) linear.findViewById(R.id.inputQuantity);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                });

                ad.show();
                break;
            case DIALOG_2:
                final LinearLayout linear1 = (LinearLayout) m_inflater.inflate(
                        R.layout.qna_new_question, null);
                ((EditText) linear1.findViewById(R.id.qna_new)).setText("");

                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                ad.setTitle("메모하기");
                ad.setIcon(R.drawable.dlg_icon);
                ad.setView(linear1);

                ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText et = (EditText) linear1.findViewById(R.id.qna_new);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        // An empty memo is replaced by a fixed placeholder text before it is
                        // trimmed and sent.
                        if ("".equals(et.getText().toString()))
                            et.setText("메모 없음");

                        m_upload_param.clear();
                        m_upload_param.put("cp_code", m_cpCode);
                        m_upload_param.put("sp_code", m_myCode);
                        m_upload_param.put("tp_code", m_return_providerCode);

                        // The same checks doFileUpload makes run before the upload starts: a
                        // supply date, a selected item and a quantity are required.
                        if ("".equals(m_provDate.getText().toString())) {
                            Toast.makeText(ReturnActivity.this, "반품물품의 공급일을 선택하세요", Toast.LENGTH_LONG).show();
                            return;
                        }
                        m_upload_param.put("delivery_cplt_datetime", m_provDate.getText().toString());
                        if (m_selItem == null) {
                            Toast.makeText(ReturnActivity.this, "반품물품을 선택하세요", Toast.LENGTH_LONG).show();
                            return;
                        }
                        m_upload_param.put("pd_code", m_selItem.getItemCode());
                        m_upload_param.put("unit", m_selItem.getUnitPostfix());
                        // unit_price is put into the map as the number itself, while unitcount is
                        // the text shown in the quantity field.
                        m_upload_param.put("unit_price", m_selItem.getUnitPrice());

                        if ("".equals(m_returnItemQnty.getText().toString())) {
                            Toast.makeText(ReturnActivity.this, "반품물품의 수량을 입력하세요", Toast.LENGTH_LONG).show();
                            return;
                        }
                        m_upload_param.put("unitcount", m_returnItemQnty.getText().toString());
                        m_upload_param.put("return_memo", et.getText().toString().trim());

                        m_upload_file.clear();
                        // The photo path is sent under the form field imgfile; onClick allows this
                        // dialog only when a path is set.
                        m_upload_file.put("imgfile", m_fileFullPath);

                        String sendURL = getResources().getString(R.string.SERVER_BASE_URL)
                                + "Put_Return_Write.php";
                        // The upload runs as an AsyncTask built from the parameter map, the file
                        // map and the URL, with null as the last argument.
                        m_uploadTask = new AsyncUpload(ReturnActivity.this, m_upload_param,
                                m_upload_file, sendURL, null);
                        m_uploadTask.execute();
                    }
                });

                ad.show();
                break;
        }
    }

    /**
     * Shows both numbers through Double.toString, so 12 against 10 reads 12.0 and 10.0; the OK
     * button only closes the dialog.
     */
    private void showErrorDialog(double supply_qnty, double return_qnty) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("반품수량 입력오류");
        ad.setIcon(R.drawable.dlg_icon);
        String st = "반품수량(" + Double.toString(return_qnty) + ")은 납품수량("
                + Double.toString(supply_qnty) + ")을 초과할 수 없습니다!";
        ad.setMessage(st);

        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        ad.show();
    }

    /**
     * Collects the text of every pd_divname element into the classify list; an empty result leaves
     * the key out of the Bundle.
     */
    public Bundle ItemsClassifyXmlParsing(HttpEntity entity) {
        Bundle retBundle = new Bundle();
        ArrayList<String> arrValue = new ArrayList<String>();

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xpp = parserFactory.newPullParser();
            xpp.setInput(entity.getContent(), "euc-kr");

            int eventType = xpp.getEventType();

            String curtTag = "";
            // fState is true after a start tag and false after an end tag, so whitespace between
            // elements is not taken as the previous tag's text.
            boolean fState = true;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        fState = true;
                        break;
                    case XmlPullParser.START_TAG:
                        fState = true;
                        curtTag = name;
                        break;
                    case XmlPullParser.TEXT:
                        if (fState) {
                            // For <pd_divname>A</pd_divname> and <pd_divname>B</pd_divname> the
                            // list becomes A, B.
                            if ("pd_divname".equals(curtTag)) {
                                String data3 = xpp.getText();
                                arrValue.add(data3);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        fState = false;
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (arrValue.size() != 0)
            retBundle.putStringArrayList("classify", arrValue);

        return retBundle;
    }

    /**
     * Reads six tags into six lists in document order and returns them under classify, code, name,
     * unitprice, unit and unittax.
     */
    public Bundle ItemsXmlParsing(HttpEntity entity) {
        Bundle retBundle = new Bundle();
        ArrayList<String> arrValue1 = new ArrayList<String>();
        ArrayList<String> arrValue2 = new ArrayList<String>();
        ArrayList<String> arrValue3 = new ArrayList<String>();
        ArrayList<String> arrValue4 = new ArrayList<String>();
        ArrayList<String> arrValue5 = new ArrayList<String>();
        ArrayList<String> arrValue6 = new ArrayList<String>();

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xpp = parserFactory.newPullParser();
            xpp.setInput(entity.getContent(), "euc-kr");

            int eventType = xpp.getEventType();

            String curtTag = "";
            boolean fState = true;
            String data3;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        fState = true;
                        break;
                    case XmlPullParser.START_TAG:
                        fState = true;
                        curtTag = name;
                        break;
                    case XmlPullParser.TEXT:
                        if (fState) {
                            // Lists line up only by order, so a record missing one of these tags
                            // shifts that list against the others for every later record.
                            if ("pd_divname".equals(curtTag)) {
                                data3 = xpp.getText();
                                arrValue1.add(data3);
                            } else if ("pd_code".equals(curtTag)) {
                                data3 = xpp.getText();
                                arrValue2.add(data3);
                            } else if ("pd_name".equals(curtTag)) {
                                data3 = xpp.getText();
                                arrValue3.add(data3);
                            } else if ("return_unit_price".equals(curtTag)) {
                                data3 = xpp.getText();
                                arrValue4.add(data3);
                            } else if ("return_unit".equals(curtTag)) {
                                data3 = xpp.getText();
                                arrValue5.add(data3);
                            } else if ("unittax".equals(curtTag)) {
                                data3 = xpp.getText();
                                arrValue6.add(data3);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        fState = false;
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Keys whose lists are empty are left out, and mItemHandler treats a missing key as absent
        // data.
        if (arrValue1.size() != 0)
            retBundle.putStringArrayList("classify", arrValue1);
        if (arrValue2.size() != 0)
            retBundle.putStringArrayList("code", arrValue2);
        if (arrValue3.size() != 0)
            retBundle.putStringArrayList("name", arrValue3);
        if (arrValue4.size() != 0)
            retBundle.putStringArrayList("unitprice", arrValue4);
        if (arrValue5.size() != 0)
            retBundle.putStringArrayList("unit", arrValue5);
        if (arrValue6.size() != 0)
            retBundle.putStringArrayList("unittax", arrValue6);

        return retBundle;
    }

    /**
     * Reads the result element's text into the Bundle and stops at the first closing tag.
     */
    public Bundle DefaultXmlParsing(HttpEntity entity) {

        Bundle retBundle = new Bundle();

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xpp = parserFactory.newPullParser();
            xpp.setInput(entity.getContent(), "euc-kr");

            int eventType = xpp.getEventType();

            String curtTag = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        curtTag = name;
                        break;
                    case XmlPullParser.TEXT:
                        if ("result".equals(curtTag)) {
                            String data3 = xpp.getText();
                            retBundle.putString("result", data3);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Returning at the first end tag means result is captured only if it is
                        // the first element to close, as in <root><result>true</result>.
                        return retBundle;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retBundle;
    }
}
