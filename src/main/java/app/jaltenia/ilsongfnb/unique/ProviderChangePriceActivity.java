/*
 * Lets a provider review item prices, enter new unit prices, and send price-change approval
 * requests or cancellations to the server. On creation it looks up the provider codes for the
 * group in the local database and fetches the price detail list over HTTP. Each response is parsed
 * by mResHandler, which posts the result Bundle to one of two Handlers chosen by the shared m_cmd
 * field. Tapping an item opens a price entry dialog that marks the item with permit state 11. The
 * permit button opens a confirmation dialog that gathers every item in that state into
 * m_permitItems, which sendPermitRequestToServer then posts. Every request reuses m_param and
 * serverRequest_insert and shows a progress dialog that the receiving Handler dismisses.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.ProviderChangePriceAdapter;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProviderChangePriceActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    // CMD
    static final int CMD_CHANGE_PRICE = 1;
    /**
     * Both send commands make mResHandler parse with DefaultXmlParsing and deliver to
     * mDefaultHandler; only CMD_CHANGE_PRICE selects the price detail path.
     */
    static final int CMD_SEND_PERMIT_REQ = 2;
    static final int CMD_SEND_PERMIT_CANCEL = 3;

    // 대화상자의 ID 정의
    static final int DIALOG_1 = 1;              // 가격변경 아이템 입력 대화상자
    static final int DIALOG_2 = 2;              // 승인요청 서버전송시 Confirm
    /**
     * Sent as the single "req" parameter to the same endpoint, telling an approval request apart
     * from a cancellation.
     */
    static final String PERMIT_REQ = "1";
    static final String PERMIT_CANCEL = "0";

    LayoutInflater m_inflater; // 레이아웃 인플레이터

    private DBAdapter m_dbAdapter;
    /**
     * Provider codes read in onCreate and sent as cp_code and tp_code on every request.
     */
    private String m_cpCode, m_myCode;

    private ProviderChangePriceAdapter m_changPriceAdapter;
    private ListView m_listView; // 변경가격 아이템 리스트
    /**
     * Backs the main list; mPriceDetailHandler clears and refills it on each detail response, and
     * the adapter is built over this same list instance, so notifyDataSetChanged shows the new
     * rows.
     */
    private ArrayList<ItemListData> m_itemArrData; // 변경가격 아이템리스트를 위한 데이터 리스트

    /**
     * Set by onItemClick before DIALOG_1 opens; the dialog's buttons and sendPermitCancelToServer
     * all act on this item.
     */
    private ItemListData m_selItem; // 사용자가 선택한 아이템

    private int m_group;
    /**
     * Must be set before the matching request is started, because mResHandler reads it when the
     * response arrives to pick the parser and the Handler.
     */
    private int m_cmd;
    /**
     * One parameter map reused for every request; each sender clears it first so keys from an
     * earlier request do not carry into the next.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
    private ServerRequest serverRequest_insert = null;

    /**
     * Snapshot of the items marked for approval, rebuilt each time the confirmation dialog is
     * shown and read by sendPermitRequestToServer.
     */
    private ArrayList<ItemListData> m_permitItems = new ArrayList<ItemListData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_change_price_view);

        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        // The group defaults to 1 when the starting intent has none; it selects the user row and
        // is passed back when navigating home.
        m_group = getIntent().getIntExtra("group", 1);
        Cursor cursor = m_dbAdapter.retrieveUser(m_group);
        // With no stored user row, fixed fallback codes are used so the request still carries both
        // parameters.
        if(cursor.getCount() != 0) {
            m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
            m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
            cursor.close();
        }
        else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            cursor.close();
        }
        m_dbAdapter.close();

        // m_cmd is set before the thread starts so the response is routed to the price detail
        // parser and handler.
        m_cmd = CMD_CHANGE_PRICE;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("tp_code", m_myCode);
        // The request gets both the response handler that parses the reply and the Handler that
        // will receive the parsed Bundle.
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "get_tp_confirm_list_detail.php", m_param, mResHandler, mPriceDetailHandler);
        serverRequest_insert.start();

        // 처리중 대화상자를 띄운다.
        m_pDialog = ProgressDialog.show(this, "", "데이터를 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;

        // The list is created after the request starts, which works because mPriceDetailHandler
        // was created on the main thread and handles its messages there only after onCreate has
        // returned.
        m_itemArrData = new ArrayList<ItemListData>();

        // 리스트 Adapter 생성 및 설정
        m_changPriceAdapter = new ProviderChangePriceAdapter(this, m_itemArrData);
        m_listView = (ListView) findViewById(R.id.itemlist_change_price);
        m_listView.setAdapter(m_changPriceAdapter);
        m_listView.setDivider(null);
        m_listView.setOnItemClickListener(this);

        m_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        Button m_permitBtn = (Button)findViewById(R.id.permitBtn);
        m_permitBtn.setOnClickListener(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A null item leaves nothing to edit, so no dialog is shown.
        m_selItem = (ItemListData)parent.getItemAtPosition(position);
        if(m_selItem == null)
            return;

        // 변경가격을 입력하는 대화상자
        showAlertDialog(DIALOG_1);
    }

    ////////////////////////////// MENU location //////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent Intent_activity;
        Bundle extras = new Bundle();

        // Home reopens ProviderActivity carrying the current group; unknown items return false so
        // the framework can handle them.
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent_activity = new Intent(this, ProviderActivity.class);
                extras.putInt("group", m_group);
                Intent_activity.putExtras(extras);
                startActivity(Intent_activity);
                break;
            case R.id.menu_settings:
                Toast.makeText(this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();
                break;
            default:
                return false;

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // 승인요청내역 확인 대화상자
        showAlertDialog(DIALOG_2);
    }

    public void makePermitConfirmDialogContent(LinearLayout linearView) { // 레이아웃 구성
        // Copies every item in permit state 11 into m_permitItems; k indexes the copy just added,
        // e.g. states [0, 11, 11] produce copies at k = 0 and 1 taken from source indexes 1 and 2.
        int count = m_itemArrData.size();
        m_permitItems.clear();

        // 데이터 필터링 (승인요청 상태 11인 아이템만)
        int k = 0;
        for(int i = 0; i < count; i++) {
            if(m_itemArrData.get(i).getPermit() == 11) {
                m_permitItems.add(new ItemListData("",
                        m_itemArrData.get(i).getItemCode(),
                        m_itemArrData.get(i).getItemName(),
                        m_itemArrData.get(i).getUnitPrice(),
                        m_itemArrData.get(i).getUnitVolume(),
                        m_itemArrData.get(i).getUnitVolumePostfix(),
                        m_itemArrData.get(i).getUnitPostfix(),
                        "",
                        false,
                        false,
                        false,
                        m_itemArrData.get(i).getUnitTax(),
                        0.0F,
                        0.0F,
                        0.0F));
                // The constructor takes no change price, so the entered price and state 11 are
                // copied onto the new entry afterwards.
                m_permitItems.get(k).setUnitChangePrice(m_itemArrData.get(i).getUnitChangePrice());
                m_permitItems.get(k).setPermit(11);
                m_permitItems.get(k).getTotalPrice();
                m_permitItems.get(k).getTotalTax();
                k++;
            }
        }

        // A separate adapter over m_permitItems fills the dialog's own list view, leaving the main
        // list and its adapter untouched.
        ProviderChangePriceAdapter mDialogListAdapter = new ProviderChangePriceAdapter(this, m_permitItems);
        ListView listView = (ListView) linearView.findViewById(R.id.itemlist_change_price_dialog);
        listView.setAdapter(mDialogListAdapter);
    }

    public void sendPermitRequestToServer() {
        // Reads the snapshot built when the confirmation dialog was shown; an empty snapshot sends
        // nothing and only shows a toast.
        int count = m_permitItems.size();
        if(count == 0) {
            Toast.makeText(this, "먼저 가격변경요청 내역을 입력하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        m_cmd = CMD_SEND_PERMIT_REQ;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("tp_code", m_myCode);
        m_param.put("count", Integer.toString(count));
        // Item parameters are numbered from 1, e.g. two items give pd_code_1, pd_code_2 and count
        // "2"; the req key is written on each pass but always holds PERMIT_REQ.
        for(int i = 0; i < count; i++) {
            m_param.put("pd_code_"+Integer.toString(i+1), m_permitItems.get(i).getItemCode());
            m_param.put("pd_name_"+Integer.toString(i+1), m_permitItems.get(i).getItemName());
            m_param.put("before_unitprice_"+Integer.toString(i+1), m_permitItems.get(i).getUnitPrice());
            m_param.put("after_unitprice_"+Integer.toString(i+1), m_permitItems.get(i).getUnitChangePrice());
            m_param.put("req", PERMIT_REQ);
        }
        // The thread field is replaced by the new request; mDefaultHandler interrupts whichever
        // request it holds when the reply arrives.
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_TP_Confirm_List.php", m_param, mResHandler, mDefaultHandler);
        serverRequest_insert.start();

        // 처리중 대화상자를 띄운다.
        m_pDialog = ProgressDialog.show(this, "", "승인요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    public void sendPermitCancelToServer() {
        // Cancels only the item selected in DIALOG_1, sent as a one-item batch to the same
        // endpoint with req set to PERMIT_CANCEL; the item's local permit state and the list are
        // not changed here.
        m_cmd = CMD_SEND_PERMIT_CANCEL;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("tp_code", m_myCode);
        m_param.put("count", Integer.toString(1));
        m_param.put("pd_code_1", m_selItem.getItemCode());
        m_param.put("pd_name_1", m_selItem.getItemName());
        m_param.put("before_unitprice_1", m_selItem.getUnitPrice());
        m_param.put("after_unitprice_1", m_selItem.getUnitChangePrice());
        m_param.put("req", PERMIT_CANCEL);

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_TP_Confirm_List.php", m_param, mResHandler, mDefaultHandler);
        serverRequest_insert.start();

        // 처리중 대화상자를 띄운다.
        m_pDialog = ProgressDialog.show(this, "", "승인취소를 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }
    ////////////////////////////// MENU ////////////////////////////////////////

    ////////////////////////////// Dialog locatoin /////////////////////////////
    // showAlertDialog() : AlertDialog 보여줌
    private void showAlertDialog(int id) {
        // Groups digits by thousands, e.g. 1234567 is shown as 1,234,567.
        DecimalFormat mFormat = new DecimalFormat("###,###,###,###");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch(id) {
            case DIALOG_1:
                // R.layout.provider_change_price_dialog로 AlertDialog의 뷰 설정
                final LinearLayout linear = (LinearLayout)m_inflater.inflate(R.layout.provider_change_price_dialog, null);

                TextView tv_itemname = (TextView)linear.findViewById(R.id.itemName);
                TextView tv_curprice = (TextView)linear.findViewById(R.id.curPrice);
                final TextView tv_newprice = (TextView)linear.findViewById(R.id.newPrice);

                tv_itemname.setText(m_selItem.getItemName());
                tv_curprice.setText(mFormat.format(m_selItem.getUnitPrice()));
                // The stored change price is prefilled only for items in state 0; any other state
                // starts with an empty field.
                if(m_selItem.getPermit() == 0)
                    tv_newprice.setText(Integer.toString(m_selItem.getUnitChangePrice()));
                else
                    tv_newprice.setText("");

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is forced open for price entry, so each button below hides it again
                // using the field's window token.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                builder.setTitle("변경가격 입력");
                builder.setIcon(R.drawable.dlg_icon);
                builder.setView(linear);

                builder.setPositiveButton("가격변경", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 변경가격 텍스트박스로 부터 값을 가져옴
                        TextView tv_newPrice = (TextView)linear.findViewById(R.id.newPrice);

                        // 값을 셋팅
                        int newPrice = "".equals(tv_newPrice.getText().toString()) ? 0 : Integer.parseInt(tv_newPrice.getText().toString());
                        m_selItem.setUnitChangePrice(newPrice);
                        // State 11 marks the item locally as pending approval; nothing is sent
                        // until the confirmation dialog's request button, which collects the items
                        // in this state.
                        m_selItem.setPermit(11);
                        m_changPriceAdapter.notifyDataSetChanged();

                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tv_newPrice.getWindowToken(), 0);
                    }
                });

                builder.setNeutralButton("승인취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView tv_newPrice = (TextView)linear.findViewById(R.id.newPrice);
                        // Sends the cancellation at once, with no separate confirmation step.
                        sendPermitCancelToServer();

                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tv_newPrice.getWindowToken(), 0);
                    }
                });

                builder.setNegativeButton("돌아가기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView tv_newPrice = (TextView)linear.findViewById(R.id.newPrice);

                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tv_newPrice.getWindowToken(), 0);
                    }
                });

                builder.show();
                break;
            case DIALOG_2:
                LinearLayout linearView = (LinearLayout)m_inflater.inflate(R.layout.provider_change_price_confirm_dialog, null);
                // The content is built before the dialog is shown, so m_permitItems matches the
                // rows the dialog lists when its request button is pressed.
                makePermitConfirmDialogContent(linearView);
                builder.setTitle("승인요청내역 확인");
                builder.setIcon(R.drawable.dlg_icon);
                builder.setView(linearView);
                builder.setPositiveButton("승인 요청", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendPermitRequestToServer();
                    }
                });
                // A null listener just closes the dialog, letting the user go back and edit prices
                // before requesting again.
                builder.setNegativeButton("수정", null);
                builder.show();
                break;
        }
    }
    ////////////////////////////// Dialog ////////////////////////////////////

    ////////////////////////////// Data loading /////////////////////////////

    // 응답을 파싱할 새 핸들러 정의
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        // Parses the entity on the thread that calls it and posts the result Bundle under the key
        // "resp", leaving the UI work to the Handler on the main thread; the null return is unused
        // because the result travels by message.
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

            // 응답으로부터 엔터티 객체를 가져온다.
            HttpEntity resEntity = response.getEntity();
            Bundle resData = new Bundle();

            // The choice rests on m_cmd as it stands when the response arrives, not as it was when
            // the request was sent.
            if(m_cmd == CMD_CHANGE_PRICE) {
                Message msg = mPriceDetailHandler.obtainMessage();
                resData.putBundle("resp", PriceDetailXmlParsing(resEntity));
                msg.setData(resData);
                mPriceDetailHandler.sendMessage(msg);
            }
            else {
                Message msg = mDefaultHandler.obtainMessage();
                resData.putBundle("resp", DefaultXmlParsing(resEntity));
                msg.setData(resData);
                mDefaultHandler.sendMessage(msg);
            }
            return(null);
        }
    };
    // Handler 클래스 구현
    private Handler mPriceDetailHandler = new Handler() {
        public void handleMessage(Message msg) {

            serverRequest_insert.interrupt();   // Thread 종료

            Bundle resData = msg.getData().getBundle("resp");

            // Cleared before the response is checked, so a failed or empty reply leaves the list
            // empty rather than showing earlier rows.
            m_itemArrData.clear();

            if(resData == null) {
                Toast.makeText(ProviderChangePriceActivity.this, "가격변경 상세내역이 없습니다", Toast.LENGTH_SHORT).show();
            }
            else {
                // PriceDetailXmlParsing returns an empty Bundle on a parse error and leaves out
                // empty lists, so a missing "code" list covers both a failed parse and a reply
                // with no items.
                if(resData.getStringArrayList("code") == null) {
                    Toast.makeText(ProviderChangePriceActivity.this, "가격변경 상세내역조회 오류입니다", Toast.LENGTH_SHORT).show();
                }
                else if(resData.getStringArrayList("code") != null && resData.getStringArrayList("name") != null && resData.getStringArrayList("unitprice") != null
                        && resData.getStringArrayList("after_unitprice") != null && resData.getStringArrayList("cap") != null && resData.getStringArrayList("cap_post") != null
                        && resData.getStringArrayList("unit") != null && resData.getStringArrayList("unittax") != null && resData.getStringArrayList("after_unittax") != null
                        && resData.getStringArrayList("permit") != null){
                    // Prices and taxes are parsed as integers and capacity as a float; item i
                    // takes the i-th value of every list, e.g. the second pd_code pairs with the
                    // second unitprice and the second permit.
                    for(int i = 0; i < resData.getStringArrayList("code").size(); i++) {
                        m_itemArrData.add(new ItemListData("",
                                resData.getStringArrayList("code").get(i),
                                resData.getStringArrayList("name").get(i),
                                Integer.parseInt(resData.getStringArrayList("unitprice").get(i)),
                                Float.parseFloat(resData.getStringArrayList("cap").get(i)),
                                resData.getStringArrayList("cap_post").get(i),
                                resData.getStringArrayList("unit").get(i),
                                "",
                                false,
                                false,
                                false,
                                Integer.parseInt(resData.getStringArrayList("unittax").get(i)),
                                0.0F,
                                0.0F,
                                0.0F));
                        // Set firstChangePrice
                        m_itemArrData.get(i).setUnitChangePrice(Integer.parseInt(resData.getStringArrayList("after_unitprice").get(i)));
                        // Set firstChangePriceTax
                        m_itemArrData.get(i).setUnitChangePriceTax(Integer.parseInt(resData.getStringArrayList("after_unittax").get(i)));
                        // Set already requested current state in server
                        m_itemArrData.get(i).setPermit(Integer.parseInt(resData.getStringArrayList("permit").get(i)));
                    }
                }
                else {
                    Toast.makeText(ProviderChangePriceActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                }
            }
            m_changPriceAdapter.notifyDataSetChanged();

            // The progress dialog is dismissed on every path, including the error toasts.
            m_pDialog.dismiss(); // 처리중 대화상자를 제거한다.
        }
    };

    private Handler mDefaultHandler = new Handler() {
        public void handleMessage(Message msg) {

            serverRequest_insert.interrupt();   // Thread 종료

            Bundle resData = msg.getData().getBundle("resp");

            if(resData == null) {
                Toast.makeText(ProviderChangePriceActivity.this, "전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
            }
            else {
                // Only the exact text "true" in the result element counts as success; this Handler
                // serves both requests and cancellations, so both show the same messages.
                if("true".equals(resData.getString("result")))
                    Toast.makeText(ProviderChangePriceActivity.this, "주문이 전송되었습니다.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ProviderChangePriceActivity.this, "주문전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
            }
            m_pDialog.dismiss(); // 처리중 대화상자를 제거한다.
        }
    };

    /**
     * Collects the text of each recognized element into its own list in document order, so the
     * lists line up by item position.
     */
    public Bundle PriceDetailXmlParsing(HttpEntity resEntity) {
        Bundle item = new Bundle();
        ArrayList<String> code = new ArrayList<String>();
        ArrayList<String> name = new ArrayList<String>();
        ArrayList<String> unitPrice = new ArrayList<String>();
        ArrayList<String> afterUnitPrice = new ArrayList<String>();
        ArrayList<String> cap = new ArrayList<String>();
        ArrayList<String> cap_post = new ArrayList<String>();
        ArrayList<String> unit = new ArrayList<String>();
        ArrayList<String> permit = new ArrayList<String>();
        ArrayList<String> unittax = new ArrayList<String>();
        ArrayList<String> afterUnitTax = new ArrayList<String>();
        String tag = "";
        // bset is true from an opening tag until the next closing tag, so whitespace between
        // elements, which follows a closing tag, is not captured.
        boolean bset = false;

        try {
            // XML Pull Parser 생성
            // String으로 나온 응답을 파싱한다.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            InputStream instream = resEntity.getContent();

            // The stream is decoded as EUC-KR, as given here to the parser.
            xpp.setInput(instream, "euc-kr");
            int eventType = xpp.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_DOCUMENT) {}
                else if(eventType == XmlPullParser.START_TAG) {
                    tag = xpp.getName();
                    bset = true;
                }
                else if(eventType == XmlPullParser.TEXT) {
                    if(bset) {
                        // An element with no content produces no TEXT event, so it adds nothing
                        // and its list ends up shorter than the others.
                        if("pd_code".equals(tag))                  code.add(xpp.getText());
                        else if("pd_name".equals(tag))             name.add(xpp.getText());
                        else if("unitprice".equals(tag))           unitPrice.add(xpp.getText());
                        else if("after_unitprice".equals(tag))     afterUnitPrice.add(xpp.getText());
                        else if("capacity".equals(tag))            cap.add(xpp.getText());
                        else if("cap_post".equals(tag))            cap_post.add(xpp.getText());
                        else if("unit".equals(tag))                unit.add(xpp.getText());
                        else if("permit".equals(tag))                permit.add(xpp.getText());
                        else if("unittax".equals(tag))              unittax.add(xpp.getText());
                        else if("after_unittax".equals(tag))        afterUnitTax.add(xpp.getText());
                    }
                }
                else if(eventType == XmlPullParser.END_TAG) {
                    bset = false;
                }
                eventType = xpp.next();
            } // end while
        } catch(Exception e) {
            e.printStackTrace();
            return item;
        }

        // Empty lists are left out on purpose so the handler can tell a missing field by a null
        // lookup. On a parse error an empty bundle is returned.
        if(code.size() != 0)                item.putStringArrayList("code", code);
        if(name.size() != 0)                item.putStringArrayList("name", name);
        if(unitPrice.size() != 0)           item.putStringArrayList("unitprice", unitPrice);
        if(afterUnitPrice.size() != 0)      item.putStringArrayList("after_unitprice", afterUnitPrice);
        if(cap.size() != 0)                 item.putStringArrayList("cap", cap);
        if(cap_post.size() != 0)            item.putStringArrayList("cap_post", cap_post);
        if(unit.size() != 0)                item.putStringArrayList("unit", unit);
        if(permit.size() != 0)                item.putStringArrayList("permit", permit);
        if(unittax.size() != 0)             item.putStringArrayList("unittax", unittax);
        if(afterUnitTax.size() != 0)        item.putStringArrayList("after_unittax", afterUnitTax);
        return item;
    }

    /**
     * Reads only the text of a result element and stops at the first closing tag, e.g. a root
     * wrapping a result element holding true returns result "true" as soon as that result element
     * closes.
     */
    public Bundle DefaultXmlParsing(HttpEntity resEntity) {
        Bundle item = new Bundle();
        String tag = "";

        try {
            // XML Pull Parser 생성
            // String으로 나온 응답을 파싱한다.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            InputStream instream = resEntity.getContent();

            xpp.setInput(instream, "euc-kr");
            int eventType = xpp.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_DOCUMENT) {}
                else if(eventType == XmlPullParser.START_TAG) {
                    tag = xpp.getName();
                }
                else if(eventType == XmlPullParser.TEXT) {
                    // tag keeps the name of the last opening tag, so only text directly inside
                    // result is kept.
                    if("result".equals(tag)) item.putString(tag, xpp.getText());
                }
                else if(eventType == XmlPullParser.END_TAG) return item;
                eventType = xpp.next();
            } // end while
        } catch(Exception e) {
            // On a parse error whatever was stored so far is returned, possibly an empty Bundle,
            // which mDefaultHandler treats as a failed send.
            e.printStackTrace();
        }
        return item;
    }

}
