/*
 * Edits one periodic order list for a single supplier. The screen loads that supplier's item
 * classifications, then its items, lets the user enter quantities, search by name or jump by
 * classification, and posts every line with a non-zero quantity to the server. Control runs as a
 * chain: the spinner selection sends the classification request, its handler sends the item
 * request, and the save button builds a confirmation list whose positive button posts the order.
 * Every response passes through one ResponseHandler, which reads the shared m_cmd field to choose
 * a parser and the Handler that receives the parsed Bundle. The item list, the classification
 * arrays and the confirmation rows are activity fields that these steps read and write in turn.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is its own listener for the spinner, the buttons, the long press on the
 * classification button, and row clicks on both the main item list and the search dialog's list,
 * so onItemClick has to tell those two lists apart.
 */
public class ChainPeriodicOrderSetActivity extends MyBaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener {
    /**
     * Group key read from the intent (default 1); it picks the stored user row that supplies
     * m_cpCode and m_myCode.
     */
    private int m_group;
    private String m_cpCode;
    private String m_myCode;
    /**
     * Code and display name of the one supplier this screen edits, both taken from the intent;
     * they seed the spinner's only entry.
     */
    private String m_tpCode;
    private String m_tpName;
    /**
     * Supplier code captured while the confirmation list is built and sent as tp_code with the
     * order, so makeOrderConfirmDialogContent has to run before sendPeriodicOrderListToServer.
     */
    private String m_selProvCode;
    /**
     * List id from the intent, sent as list_idx both when fetching the items and when posting the
     * order.
     */
    private String m_orderId;

    /**
     * Adapter currently attached to the search dialog's list; the text watcher replaces it on
     * every keystroke.
     */
    MenuAdapter mAdapter;
    private ChainOrderItemListAdpater m_itemAdapter;
    /**
     * Most recent request thread; each response handler interrupts it once its message arrives.
     */
    private ServerRequest serverRequest_insert = null;
    /**
     * One parameter map shared by all requests: it is cleared and refilled before each one, and
     * ServerRequest is handed this same map object.
     */
    private HashMap<Object, Object> m_param = new HashMap<>();
    private LayoutInflater m_inflater;

    /**
     * Parallel lists: the spinner shows the names, and the entry at the same index in
     * m_div1ProvidersCode gives the supplier code to send.
     */
    private List<String> m_div1Providers;
    private List<String> m_div1ProvidersCode;

    /**
     * Classification names from the server, in server order; SelPopUp shows them as its choices.
     */
    private String[] m_itemClassifyStr;
    /**
     * For each entry of m_itemClassifyStr, the m_itemData position where that classification's
     * items start, or INVALID_VALUE while no item of it has been loaded.
     */
    private Integer[] m_itemClassifyIdx;
    /**
     * Index of the classification last picked in SelPopUp; the popup opens with it checked.
     */
    private int m_curDiv1Classify;
    /**
     * Spinner position of the selected supplier, used to look up its name and code.
     */
    private int m_curDiv1SpinnerElmt;
    private int m_curDiv2SpinnerElmt;

    /**
     * Main item list; SelPopUp and search picks scroll it to a position in m_itemData.
     */
    private ListView m_div1ListView;

    /**
     * Id of the spinner that fired last; set in onCreate and by onItemSelected, and the paths that
     * scroll the list or read the supplier code run only when it equals R.id.div1Providers.
     */
    private int m_curSpinner;
    /**
     * Items shown in the main list; the adapter wraps this same list object, so it is cleared and
     * refilled in place, never reassigned after setup.
     */
    private ArrayList<ItemListData> m_itemData;

    /**
     * Confirmation rows: one copy per item with a non-zero quantity, then three summary rows
     * (total, tax, grand total).
     */
    private ArrayList<ItemListData> m_orderItems = new ArrayList<>();
    /**
     * Only the first slot is ever written, set to 1 when the supplier spinner fires.
     */
    private int[] m_firstTab = {0, 0, 0};
    // 수량 입력을 위해 선택된 품목
    private ItemListData m_selItem;

    /**
     * Keeps the save button from opening a second confirmation dialog; the dialog's buttons clear
     * it again.
     */
    private boolean m_orderDialog_popup = false;

    /**
     * Value stored in m_cmd before each request so mResHandler knows which parser and Handler fit
     * the reply.
     */
    static final int CMD_GET_ITEMS_CLASSIFY = 1;
    static final int CMD_GET_ITEMS = 2;
    static final int CMD_SEND_ORDER = 3;
    /**
     * Dialog kinds for showAlertDialog: quantity entry, order confirmation, name search, and
     * confirmation of a possible duplicate order.
     */
    static final int DIALOG_1 = 1;
    static final int DIALOG_2 = 2;
    static final int DIALOG_3 = 3;
    static final int DIALOG_4 = 4;
    private int m_cmd;

    /**
     * Used only in onCreate to read the user row, then closed.
     */
    private DBAdapter m_dbAdapter;
    private ArrayList<String> m_action_menulist = new ArrayList<String>();

    private boolean m_helpLayout = false;

    /**
     * List inside the search dialog; rebound to a new MenuAdapter whenever the keyword changes.
     */
    ListView m_lv_searchlist;
    ScrollView m_main_scroll;
    /**
     * Every item name captured when the search dialog opens.
     */
    ArrayList<String> m_searchList = new ArrayList<String>();
    /**
     * Names the search list shows now; onItemClick indexes it by the clicked row's position.
     */
    ArrayList<String> m_newSearchList = new ArrayList<String>();

    /**
     * Keyword field of the open search dialog; its window token is used to hide the keyboard after
     * a pick.
     */
    private EditText m_ed_keyword;
    /**
     * Open search dialog, kept so a pick in its list can close it.
     */
    private DialogInterface m_dlgInterface;
    /**
     * Name picked in the search list, matched against item names by equality.
     */
    private String m_searchedName;

    /**
     * Sentinel in m_itemClassifyIdx meaning the classification has no start position in
     * m_itemData.
     */
    final static int INVALID_VALUE = 9999;

    // 로그인 정보
    private String m_loginReason;

    /**
     * Sets up the user codes, the single-entry supplier spinner, the item list and the button
     * listeners; the data itself comes later through the spinner callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chain_periodic_item_view);

        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        // 그룹을 읽는다
        m_group = getIntent().getIntExtra("group", 1);
        // Missing extras give null here; m_tpCode is compared with equals in getProvidersAndItems,
        // so it must be present.
        m_tpCode = getIntent().getStringExtra("tp_code");
        m_tpName = getIntent().getStringExtra("tp_name");
        m_orderId = getIntent().getStringExtra("order_id");

        // An empty result makes both codes fall back to the fixed value below; the cursor is
        // closed on both branches.
        Cursor user_cursor = m_dbAdapter.retrieveUser(m_group);
        if (user_cursor.getCount() != 0) {
            m_cpCode = user_cursor.getString(user_cursor.getColumnIndex("cp_code"));
            m_myCode = user_cursor.getString(user_cursor.getColumnIndex("my_code"));

            user_cursor.close();
        } else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";

            user_cursor.close();
        }

        // The database is needed only for this one lookup, so it is closed before the screen goes
        // on.
        m_dbAdapter.close();

        // Starts on the supplier spinner so the div1 branches apply even before any callback
        // fires.
        m_curSpinner = R.id.div1Providers;
        // Overwritten by onItemSelected before the first request is sent.
        m_cmd = CMD_GET_ITEMS;

        // 스피너에 메뉴항목을 채운다.
        m_div1Providers = new ArrayList<>();
        // Both lists get exactly one entry, the supplier from the intent, so position 0 is the
        // only valid selection.
        m_div1ProvidersCode = new ArrayList<>();

        m_div1Providers.add(m_tpName);
        m_div1ProvidersCode.add(m_tpCode);
        // Binds the spinner and the item list; loading starts from the spinner's selection
        // callback, not from here.
        getProvidersAndItems();

        // Used to inflate the layouts of every dialog in showAlertDialog.
        m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // 분류버튼
        TextView div1NewClasify = findViewById(R.id.div1ItemClassify);
        // A tap opens the classification popup and a long press opens the name search, the same
        // dialog as the search button.
        div1NewClasify.setOnClickListener(this);
        div1NewClasify.setOnLongClickListener(this);

        ImageView btn_search = findViewById(R.id.search_btn);
        btn_search.setOnClickListener(this);

        Button btn_div1OrderFin = findViewById(R.id.div1Save);
        // The save button matches neither id checked in onClick, so it reaches the confirmation
        // branch.
        btn_div1OrderFin.setOnClickListener(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fires when a supplier is selected (including the first selection after the adapter is set)
     * and starts the chain: this sends the classification request, and its handler then asks for
     * the item list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        m_curSpinner = parent.getId();
        m_param.clear();
        m_param.put("cp_code", m_cpCode);

        // Records the chosen supplier's code and position; later lookups of the supplier code read
        // m_curDiv1SpinnerElmt.
        if (m_curSpinner == R.id.div1Providers) {
            m_param.put("tp_code", m_div1ProvidersCode.get(pos));
            m_curDiv1SpinnerElmt = pos;
            m_firstTab[0] = 1;
        }

        // Set just before the request so the shared response handler hands the reply to
        // mItemClassifyHandler.
        m_cmd = CMD_GET_ITEMS_CLASSIFY;
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Default_My_PDDiv.php", m_param, mResHandler, mItemClassifyHandler);
        serverRequest_insert.start();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Handles taps on two lists: rows of the search dialog move the main list to the picked item,
     * other rows open the quantity dialog for that item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        if (v.getId() == R.id.search_list_view) {
            // The position refers to m_newSearchList, which the text watcher keeps in step with
            // what the search list shows.
            m_searchedName = m_newSearchList.get(pos).toString();

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_ed_keyword.getWindowToken(), 0);

            int size = m_itemData.size();
            int index;
            String itemName;

            // Linear search for the first item whose name equals the picked name; index ends equal
            // to size when nothing matches. Example: names [A, B, C] with B picked stops at index
            // 1.
            for (index = 0; index < size; index++) {
                itemName = m_itemData.get(index).getItemName();
                if (m_searchedName.equals(itemName))
                    break;
            }

            if (index < size) {
                // Only the match is flagged as searched and every other item is unflagged, so the
                // adapter highlights a single row.
                for (int index_lp = 0; index_lp < size; index_lp++) {
                    if (index_lp == index) {
                        m_itemData.get(index_lp).setSearched(true);
                    } else {
                        m_itemData.get(index_lp).setSearched(false);
                    }
                }
                m_itemAdapter.notifyDataSetChanged();

                if (m_curSpinner == R.id.div1Providers) {
                    // Scrolls so the found item sits at the top of the list.
                    m_div1ListView.setSelectionFromTop(index, 0);
                }
            } else {
                Toast.makeText(this, "해당 물품이 리스트에 없습니다", Toast.LENGTH_SHORT).show();
            }

            // The search dialog closes whether or not the name was found.
            m_dlgInterface.dismiss();
        } else {
            // Any other row is an entry of m_itemData; it becomes the target of the quantity
            // dialog.
            m_selItem = (ItemListData) parent.getItemAtPosition(pos);

            // 수량 입력용 다이얼로그
            if (m_selItem != null)
                showAlertDialog(DIALOG_1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.div1ItemClassify) {
            SelPopUp("품목 분류", m_itemClassifyStr, m_curDiv1Classify);
        } else if (v.getId() == R.id.search_btn) {
            showAlertDialog(DIALOG_3);
        } else if (!m_orderDialog_popup) {
            m_orderDialog_popup = true;
            // The chosen kind is kept in m_dialogType before the dialog is shown.
            m_dialogType = DIALOG_2;
            showAlertDialog(m_dialogType);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Consumes the long press so it does not also count as a click.
        showAlertDialog(DIALOG_3);
        return true;
    }

    /**
     * Attaches the supplier spinner and the main item list to their adapters; it must run before
     * any request because the handlers fill m_itemData through m_itemAdapter.
     */
    private void getProvidersAndItems() {
        // 스피너객체를 가져온다.
        Spinner div1Spinner = (Spinner) findViewById(R.id.div1Providers);

        // ArrayAdapter 객체를 생성한다.
        ArrayAdapter<String> proAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, m_div1Providers);

        // 드랍다운 목록에 나타낼 View를 설정한다.
        proAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        div1Spinner.setAdapter(proAdapter);
        // From here on, selection changes reach onItemSelected.
        div1Spinner.setOnItemSelectedListener(this);
        // Selects the spinner position whose code equals m_tpCode; with the single seeded entry
        // this is position 0.
        for (int ii = 0; ii < m_div1ProvidersCode.size(); ii++) {
            if (m_tpCode.equals(m_div1ProvidersCode.get(ii))) {
                div1Spinner.setSelection(ii);
                m_curDiv1SpinnerElmt = ii;
                break;
            }
        }

        // Creates the list and adapter once; later loads refill this same list so the adapter
        // keeps seeing it.
        m_itemData = new ArrayList<>();
        m_itemAdapter = new ChainOrderItemListAdpater(this, m_itemData);

        // No classification has been picked yet, so the popup opens on the first one.
        m_curDiv1Classify = 0;

        m_div1ListView = (ListView) findViewById(R.id.itemlist1);
        m_div1ListView.setAdapter(m_itemAdapter);
        m_div1ListView.setOnItemClickListener(this);
        m_div1ListView.setDivider(null);
    }

    // 분류 선택 다이얼로그를 만든다
    public void SelPopUp(String title, final String[] str_array, int selection) {
        // Builds the single-choice classification list; a pick flags that classification's items
        // and scrolls to where they start. Needs both classification arrays, so it works only
        // after the classification reply has arrived.
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setTitle(title);
        ad.setSingleChoiceItems(str_array, selection, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // INVALID_VALUE means the item list brought no item of this classification, so
                // there is no position to move to.
                if (m_itemClassifyIdx[which] != INVALID_VALUE) {
                    int itemCount = m_itemData.size();
                    // Flags every item whose classification equals the picked name and clears the
                    // rest. Example: classifications [Veg, Veg, Meat] with Meat picked flag only
                    // the third item.
                    for (int ii = 0; ii < itemCount; ii++) {
                        if (m_itemClassifyStr[which].equals(m_itemData.get(ii).getClassify()))
                            m_itemData.get(ii).setSearched(true);
                        else
                            m_itemData.get(ii).setSearched(false);
                    }

                    m_itemAdapter.notifyDataSetChanged();

                    if (m_curSpinner == R.id.div1Providers) {
                        m_curDiv1Classify = which;
                        // Scrolls to the stored start of that classification and remembers the
                        // pick for the next popup.
                        m_div1ListView.setSelectionFromTop(m_itemClassifyIdx[which], 0);
                    }
                } else {
                    Toast.makeText(ChainPeriodicOrderSetActivity.this,
                            "해당 분류의 물품이 없습니다", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            } /* end of onClick */
        }); /* end of setSingleChoiceItems */
        ad.show();
    }

    // 주문내역 확인 화면 생성함수
    public void makeOrderConfirmDialogContent(LinearLayout layout) {
        // Fills the confirmation layout with copies of the items that have a quantity, then three
        // summary rows, and records the supplier code the order will be sent under.
        int itemCount = m_itemData.size();

        // Title text is the selected supplier's display name.
        String proTitle = m_div1Providers.get(m_curDiv1SpinnerElmt);

        if (m_curSpinner == R.id.div1Providers) {
            proTitle = m_div1Providers.get(m_curDiv1SpinnerElmt);
            m_selProvCode = m_div1ProvidersCode.get(m_curDiv1SpinnerElmt);
        }

        TextView titleTxtView = (TextView) layout.findViewById(R.id.orderConfirmTitle);
        titleTxtView.setText("주문내역(" + proTitle + ")");

        m_orderItems.clear();

        int totalPrice = 0;
        int totalTax = 0;
        int cnt = 0;

        // Items with quantity 0 are left out; each kept item is copied into a new ItemListData, so
        // confirmation rows do not share objects with m_itemData.
        for (int ii = 0; ii < itemCount; ii++) {
            if (m_itemData.get(ii).getQuantity() != 0) {
                m_orderItems.add(new ItemListData(m_itemData.get(ii).getClassify(),
                        m_itemData.get(ii).getItemCode(), m_itemData.get(ii).getItemName(),
                        m_itemData.get(ii).getUnitPrice(), m_itemData.get(ii).getUnitVolume(), m_itemData.get(ii).getUnitVolumePostfix(),
                        m_itemData.get(ii).getUnitPostfix(), m_itemData.get(ii).getSupplyUnit(), false, false, false,
                        m_itemData.get(ii).getUnitTax(),
                        0.f, 0.f, 0.f));

                // cnt is the index of the row just appended, since only summary-free copies have
                // been added so far.
                m_orderItems.get(cnt).setQuantity(m_itemData.get(ii).getQuantity());
                m_orderItems.get(cnt).setTotalPrice();
                m_orderItems.get(cnt).setTotalTax();

                // Running totals over the copied rows, used by the summary rows below.
                totalPrice += m_orderItems.get(cnt).getTotalPrice();
                totalTax += m_orderItems.get(cnt).getTotalTax();
                cnt++;
            }
        }

        // The three summary rows always close the list; sendPeriodicOrderListToServer drops
        // exactly these three. Example: line totals 3000 and 5000 with tax 800 give rows of 8000,
        // 800 and 8800.
        m_orderItems.add(new ItemListData("", "총계",
                "합 계", 0, 0.f, "", "", "", false, false, false, 0, 0.f, 0.f, 0.f));
        m_orderItems.get(m_orderItems.size() - 1).setTotalPrice(totalPrice);
        m_orderItems.add(new ItemListData("", "총부가세",
                "부 가 세", 0, 0.f, "", "", "", false, false, false, 0, 0.f, 0.f, 0.f));
        m_orderItems.get(m_orderItems.size() - 1).setTotalPrice(totalTax);
        m_orderItems.add(new ItemListData("", "총합계",
                "총 합 계", 0, 0.f, "", "", "", false, false, false, 0, 0.f, 0.f, 0.f));
        m_orderItems.get(m_orderItems.size() - 1).setTotalPrice(totalPrice + totalTax);

        ChainOrderItemListAdpater itemAdapterC;
        // A separate adapter over m_orderItems, so the main list is not affected.
        itemAdapterC = new ChainOrderItemListAdpater(this, m_orderItems);

        ListView itemListViewC = (ListView) layout.findViewById(R.id.itemlist_c);

        itemListViewC.setAdapter(itemAdapterC);
    }

    /**
     * After a successful post, empties the order items kept in the application-wide map under the
     * current supplier code.
     */
    public void clearOrderCompleteData() {
        HnDistApplication myApp = (HnDistApplication) this.getApplication();

        // 전역변수에 저장된 주문아이템을 제거한다
        HashMap<String, ArrayList<ItemListData>> hashmap = myApp.getTpItemPeriMap();
        // The key is the code of the supplier at the selected spinner position.
        String tp_code = m_div1ProvidersCode.get(m_curDiv1SpinnerElmt);
        ArrayList<ItemListData> order = hashmap.get(tp_code);
        if (order != null) {
            order.clear();
        }
        // The entry stays in the map with a null value rather than being removed.
        hashmap.put(tp_code, null);
    }

    // 다이얼로그
    private int m_dialogType;

    /**
     * Builds and shows the dialog of the given kind; the quantity and both confirmation dialogs
     * use a builder that cannot be cancelled, so only their buttons close them.
     */
    private void showAlertDialog(int type) {
        // Groups digits in threes with no decimals, e.g. 1234567 becomes 1,234,567.
        DecimalFormat df = new DecimalFormat("###,###,###,###");

        AlertDialog.Builder ad = new AlertDialog.Builder(this).setCancelable(false);

        switch (type) {
            case DIALOG_1:
                final LinearLayout layout = (LinearLayout) m_inflater.inflate(R.layout.chain_order_quantity_dialog, null);

                TextView itemNameTxt = (TextView) layout.findViewById(R.id.orderItem);
                TextView itemPriceTxt = (TextView) layout.findViewById(R.id.orderUnitPrice);
                EditText itemQuantityEText = (EditText) layout.findViewById(R.id.inputQuantity);

                TextView textViewUnitPrice = (TextView) layout.findViewById(R.id.order_unit_price);
                TextView textViewUnitQnty = (TextView) layout.findViewById(R.id.order_unit_qnty);
                textViewUnitPrice.setText("주문 단가(" + m_selItem.getUnitPostfix() + ") : ");
                textViewUnitQnty.setText("주문 수량(" + m_selItem.getUnitPostfix() + ") : ");

                itemNameTxt.setText(m_selItem.getItemName());
                String utxt;

                // For type 1 the shown price is unit price times unit volume, e.g. 1000 and 2.5
                // show 2,500원; otherwise the plain unit price is shown.
                if (m_selItem.getType() == 1) {
                    utxt = df.format(m_selItem.getUnitPrice() * m_selItem.getUnitVolume()) + "원";
                } else
                    utxt = df.format(m_selItem.getUnitPrice()) + "원";

                itemPriceTxt.setText(utxt);
                // The field opens empty; leaving it empty keeps the item's current quantity.
                itemQuantityEText.setText("");

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Forces the keyboard open for typing; both buttons hide it again.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); // 키보드 보이기

                ad.setTitle("주문수량 입력");
                ad.setIcon(R.drawable.dlg_icon);
                ad.setView(layout);
                ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input changes nothing; exactly "0" clears the quantity and
                        // deselects the item; any other text is parsed as a whole number, set as
                        // the quantity and marks the item selected.
                        EditText et_quantity = (EditText) layout.findViewById(R.id.inputQuantity);
                        int quantity;

                        // 주문항목의 주문 수량을 채운다
                        if (!"".equals(et_quantity.getText().toString())) {
                            if ("0".equals(et_quantity.getText().toString())) {
                                m_selItem.setQuantity(0);
                                m_selItem.setTotalPrice();
                                m_selItem.setSelect(false);
                            } else {
                                quantity = Integer.parseInt(et_quantity.getText().toString());
                                m_selItem.setQuantity(quantity);
                                m_selItem.setTotalPrice();
                                m_selItem.setSelect(true);
                            }
                        }

                        // Redraws the main list so the new quantity and selection show.
                        m_itemAdapter.notifyDataSetChanged();

                        // set edittext close
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_quantity.getWindowToken(), 0);
                    }
                });
                ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText et_quantity = (EditText) layout.findViewById(R.id.inputQuantity);
                        // set edittext close
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_quantity.getWindowToken(), 0);
                    }
                });
                ad.show();
                break;

            case DIALOG_2:
                final LinearLayout layouto = (LinearLayout) m_inflater.inflate(R.layout.chain_order_confirm_dialog, null);
                // Building the content also sets m_selProvCode, which the send below uses.
                makeOrderConfirmDialogContent(layouto);

                ad.setTitle("등록 내역 확인");
                ad.setIcon(R.drawable.dlg_icon);
                ad.setView(layouto);
                ad.setPositiveButton("등록 전송", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends without the confirm flag and lets the save button open the dialog
                        // again.
                        sendPeriodicOrderListToServer(m_orderId, false);
                        m_orderDialog_popup = false;
                    }
                });
                ad.setNegativeButton("수정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_orderDialog_popup = false;
                    }
                });
                ad.show();
                break;

            case DIALOG_3:
                // The search dialog uses its own builder without setCancelable(false), so it can
                // be dismissed normally.
                AlertDialog.Builder new_ad = new AlertDialog.Builder(this);

                final LinearLayout new_layout = (LinearLayout) m_inflater.inflate(R.layout.search_item_dialog, null);
                m_ed_keyword = (EditText) new_layout.findViewById(R.id.search_keyword);
                m_ed_keyword.setText("");
                // Each edit of the keyword rebuilds the visible name list through
                // textWatcherInput.
                m_ed_keyword.addTextChangedListener(textWatcherInput);

                int itemCount = m_itemData.size();
                String itemName;

                // Both name lists restart from the current items, so the search reflects any
                // reload.
                m_searchList.clear();
                m_newSearchList.clear();
                m_searchedName = "";

                for (int ii = 0; ii < itemCount; ii++) {
                    itemName = m_itemData.get(ii).getItemName();
                    m_searchList.add(itemName);
                    m_newSearchList.add(itemName);
                }

                m_lv_searchlist = (ListView) new_layout.findViewById(R.id.search_list);
                // The dialog opens showing every name, matching the full copy in m_newSearchList.
                mAdapter = new MenuAdapter(this, R.layout.search_list, m_searchList);
                m_lv_searchlist.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Row taps here reach onItemClick, which checks the row id to tell them from the
                // main list.
                m_lv_searchlist.setOnItemClickListener(this);
                m_lv_searchlist.setDivider(null);

                InputMethodManager new_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                new_imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); // 키보드 보이기

                new_ad.setTitle("검색 물품명 입력");
                new_ad.setIcon(R.drawable.dlg_icon);
                new_ad.setView(new_layout);
                // The shown dialog is kept so onItemClick can dismiss it after a pick.
                m_dlgInterface = new_ad.show();
                break;

            case DIALOG_4:
                final LinearLayout layoutp = (LinearLayout) m_inflater.inflate(R.layout.chain_order_confirm_dialog, null);
                makeOrderConfirmDialogContent(layoutp);

                ad.setTitle("주문내역 확인");
                ad.setIcon(R.drawable.dlg_icon);
                ad.setView(layoutp);
                // Same confirmation list as DIALOG_2 with a warning about a possible duplicate of
                // the previous order.
                ad.setMessage("직전발주와 중복이 의심됩니다. 확인하시기 바합니다");
                ad.setPositiveButton("발주확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends with the confirm flag set, so the request carries confirm=true.
                        sendPeriodicOrderListToServer(m_orderId, true);
                        m_orderDialog_popup = false;
                    }
                });
                ad.setNegativeButton("수정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_orderDialog_popup = false;
                    }
                });
                ad.show();
                break;
        }
    }

    /**
     * Requests the item list for the current supplier and list id, and shows a progress dialog
     * that mItemHandler dismisses.
     */
    public void reqPDListToServer() {
        m_cmd = CMD_GET_ITEMS;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_myCode);
        m_param.put("list_idx", m_orderId);

        // The supplier code comes from the selected spinner position.
        if (m_curSpinner == R.id.div1Providers) {
            m_param.put("tp_code", m_div1ProvidersCode.get(m_curDiv1SpinnerElmt));
        }

        // m_cmd was set to CMD_GET_ITEMS above, so the reply is parsed by ItemsXmlParsing and
        // delivered to mItemHandler.
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Default_My_PDList_Periodic.php", m_param, mResHandler, mItemHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(ChainPeriodicOrderSetActivity.this, "", "품목리스트를 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Posts every ordered line of m_orderItems under listIdx; it relies on
     * makeOrderConfirmDialogContent having filled m_orderItems and m_selProvCode.
     */
    public void sendPeriodicOrderListToServer(String listIdx, boolean chk) {
        // 합계, 부가세, 총합계 3개 행을 뺀다
        int size = m_orderItems.size() - 3;

        // Zero ordered lines means the list holds only the three summary rows, so nothing is sent.
        if (size == 0) {
            Toast.makeText(ChainPeriodicOrderSetActivity.this,
                    "먼저 발주 물품내역을 입력하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        m_cmd = CMD_SEND_ORDER;
        int ii;
        m_param.clear();

        // The confirm key is added only when chk is true and is otherwise absent.
        if (chk == true) m_param.put("confirm", "true");
        m_param.put("list_idx", listIdx);
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_myCode);
        // Supplier code recorded when the confirmation list was built.
        m_param.put("tp_code", m_selProvCode);
        m_param.put("count", Integer.toString(size));

        // Lines are numbered from 1: two lines produce pd_code_1, pd_name_1, unitcount_1, then
        // pd_code_2 and so on, with count set to 2.
        for (ii = 0; ii < size; ii++) {
            m_param.put("pd_code_" + Integer.toString(ii + 1), m_orderItems.get(ii).getItemCode());
            m_param.put("pd_name_" + Integer.toString(ii + 1), m_orderItems.get(ii).getItemName());
            // Quantities are sent as float text, so a quantity of 3 is sent as "3.0".
            m_param.put("unitcount_" + Integer.toString(ii + 1), Float.toString(m_orderItems.get(ii).getQuantity()));
        }

        // m_cmd is CMD_SEND_ORDER here, so the reply goes through DefaultXmlParsing to
        // mDefaultHandler.
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_SP_Order_Periodic_List.php", m_param, mResHandler, mDefaultHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(ChainPeriodicOrderSetActivity.this, "", "정기발주 등록을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    // 서버 응답을 현재 명령에 맞게 파싱하여 해당 핸들러로 전달한다
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        // Parsing happens on the thread that calls handleResponse; only the finished Bundle is
        // passed on, and the Handlers, created with the activity, do the UI work.
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity resEntity = response.getEntity();

            // The parsed Bundle is wrapped under the key "resp", which each Handler reads back.
            Bundle data = new Bundle();

            if (m_cmd == CMD_GET_ITEMS_CLASSIFY) { // cmd는 Thread safe 하지 않다.
                Message msg_rx_1 = mItemClassifyHandler.obtainMessage();
                data.putBundle("resp", ItemsClassifyXmlParsing(resEntity));
                msg_rx_1.setData(data);
                mItemClassifyHandler.sendMessage(msg_rx_1);
            } else if (m_cmd == CMD_GET_ITEMS) {
                Message msg_rx_21 = mItemHandler.obtainMessage();
                data.putBundle("resp", ItemsXmlParsing(resEntity));
                msg_rx_21.setData(data);
                mItemHandler.sendMessage(msg_rx_21);
            } else {
                Message msg_rx_3 = mDefaultHandler.obtainMessage();
                data.putBundle("resp", DefaultXmlParsing(resEntity));
                msg_rx_3.setData(data);
                mDefaultHandler.sendMessage(msg_rx_3);
            }

            // The caller gets nothing back, since the results travel by message.
            return null;
        }
    };

    /**
     * Receives the classification reply, rebuilds both classification arrays and then asks for the
     * item list.
     */
    private Handler mItemClassifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the finished request thread.
            serverRequest_insert.interrupt();
            Bundle resp = msg.getData();
            Bundle b = resp.getBundle("resp");

            // A missing classify key means no pd_divname text was parsed.
            if (b == null) {
                Toast.makeText(ChainPeriodicOrderSetActivity.this,
                        "공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
            } else if (b.getStringArrayList("classify") == null) {
                Toast.makeText(ChainPeriodicOrderSetActivity.this,
                        "현재 공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
            } else {
                if (b.getStringArrayList("classify") == null) {
                    Toast.makeText(ChainPeriodicOrderSetActivity.this,
                            "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                } else {
                    // Both arrays are sized to the reply; every start position begins as
                    // INVALID_VALUE until mItemHandler fills it from the item list.
                    m_itemClassifyStr = new String[b.getStringArrayList("classify").size()];
                    m_itemClassifyIdx = new Integer[b.getStringArrayList("classify").size()];

                    for (int ii = 0; ii < b.getStringArrayList("classify").size(); ii++) {
                        m_itemClassifyStr[ii] = b.getStringArrayList("classify").get(ii);
                        m_itemClassifyIdx[ii] = INVALID_VALUE;
                    }

                    // 상품리스트 가져오기
                    reqPDListToServer();
                }
            }
        }
    };

    /**
     * Receives the item list, rebuilds m_itemData and fills in the start position of each
     * classification.
     */
    private Handler mItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            String tmpClassify;
            ArrayList<Integer> clssifyStartIdx;
            Bundle resp = msg.getData();
            Bundle b = resp.getBundle("resp");

            // Closes the progress dialog opened by reqPDListToServer.
            m_pDialog.dismiss();

            // Cleared before any check, so a failed or empty reply leaves an empty list on screen.
            m_itemData.clear();

            if (b == null) {
                Toast.makeText(ChainPeriodicOrderSetActivity.this,
                        "정기발주 항목이 없습니다", Toast.LENGTH_SHORT).show();
            } else if (b.getStringArrayList("code") == null) {
                Toast.makeText(ChainPeriodicOrderSetActivity.this,
                        "현재 정기발주 항목이 없습니다", Toast.LENGTH_SHORT).show();
            } else {
                // Every one of the ten lists must be present; if any tag never appeared the whole
                // reply is rejected.
                if (b.getStringArrayList("classify") == null ||
                        b.getStringArrayList("code") == null ||
                        b.getStringArrayList("name") == null ||
                        b.getStringArrayList("unitprice") == null ||
                        b.getStringArrayList("cap") == null ||
                        b.getStringArrayList("cap_post") == null ||
                        b.getStringArrayList("supply_unit") == null ||
                        b.getStringArrayList("unittax") == null ||
                        b.getStringArrayList("unitcount") == null ||
                        b.getStringArrayList("unit") == null)
                    Toast.makeText(ChainPeriodicOrderSetActivity.this,
                            "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                else {
                    // Records each index where the classification differs from the previous item.
                    // Example: [Veg, Veg, Meat, Veg] yields starts 0, 2 and 3.
                    clssifyStartIdx = new ArrayList<>();
                    tmpClassify = "";

                    for (int ii = 0; ii < b.getStringArrayList("code").size(); ii++) {
                        String classi = b.getStringArrayList("classify").get(ii);

                        if (!tmpClassify.equals(classi)) {
                            clssifyStartIdx.add(ii);
                            tmpClassify = classi;
                        }
                        // Each item takes the same index from every list, so all lists are
                        // expected to be as long as the code list.
                        m_itemData.add(new ItemListData(classi, b.getStringArrayList("code").get(ii), b.getStringArrayList("name").get(ii),
                                Integer.parseInt(b.getStringArrayList("unitprice").get(ii)), Float.parseFloat(b.getStringArrayList("cap").get(ii)),
                                b.getStringArrayList("cap_post").get(ii), b.getStringArrayList("unit").get(ii),
                                b.getStringArrayList("supply_unit").get(ii), false, false, false,
                                Integer.parseInt(b.getStringArrayList("unittax").get(ii)),
                                0.f, Float.parseFloat(b.getStringArrayList("unitcount").get(ii)), 0.f));
                        m_itemData.get(ii).setTotalPrice();
                        m_itemData.get(ii).setTotalTax();
                    }

                    // Maps each start to its name; a classification met again later takes the
                    // later start, so the example above leaves Veg at 3 and Meat at 2.
                    for (int ii = 0; ii < clssifyStartIdx.size(); ii++) {
                        for (int jj = 0; jj < m_itemClassifyStr.length; jj++) {
                            if (m_itemData.get(clssifyStartIdx.get(ii)).getClassify().equals(m_itemClassifyStr[jj])) {
                                m_itemClassifyIdx[jj] = clssifyStartIdx.get(ii);
                                break;
                            }
                        }
                    }
                }

                if (m_curSpinner == R.id.div1Providers) {
                    // Reattaches the adapter so the list redraws from the refilled data.
                    m_div1ListView.setAdapter(m_itemAdapter);
                }
            }

            m_itemAdapter.notifyDataSetChanged();
        }
    };

    // 주문응답을 처리하는 핸들러
    private Handler mDefaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the order reply: stops the thread and removes the sending progress dialog.
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();
            Bundle resp = msg.getData();
            Bundle b = resp.getBundle("resp");

            String result_b = null;
            String result_m = null;

            if (b != null) {
                result_b = b.getString("result");
                result_m = b.getString("reason");

                // Only the exact text "true" counts as accepted; then the stored order for this
                // supplier is emptied and the screen closes, while any other result shows the
                // server's reason.
                if ("true".equals(result_b)) {
                    Toast.makeText(ChainPeriodicOrderSetActivity.this,
                            "요청이 전송되었습니다.", Toast.LENGTH_SHORT).show();

                    // 주문전송이 완료되었으므로 현재 주문한 정보를 삭제한다
                    clearOrderCompleteData();

                    // 현재화면을 종료한다
                    finish();
                } else {
                    Toast.makeText(ChainPeriodicOrderSetActivity.this,
                            "요청이 거절되었습니다(" + result_m + ").",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ChainPeriodicOrderSetActivity.this,
                        "요청전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    // xml 파싱 // 품목 분류 받아옴
    public Bundle ItemsClassifyXmlParsing(HttpEntity resEntity) {
        // Collects the text of every pd_divname element from the classification reply, read as
        // EUC-KR; a parse failure stops reading but keeps what was collected, and the method never
        // returns null.
        String kind = "";
        Bundle resultBundle = new Bundle();
        ArrayList<String> classify = new ArrayList<String>();
        // Text is taken only between a start tag and its end tag; after an end tag the flag is
        // off, so whitespace between elements is ignored.
        boolean set_text = true;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            // Read as EUC-KR, as every other reader of Get_Default_My_PDDiv does.
            parser.setInput(resEntity.getContent(), "euc-kr");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        kind = parser.getName();
                        set_text = true;
                        break;

                    case XmlPullParser.TEXT:
                        if (set_text == true) {
                            if ("pd_divname".equals(kind)) classify.add(parser.getText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        set_text = false;
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key is left out when nothing was found, which the handler reads as having no
        // classifications.
        if (classify.size() != 0) resultBundle.putStringArrayList("classify", classify);

        return resultBundle;
    }

    // xml 파싱 // 정기발주 품목 리스트 받아옴
    public Bundle ItemsXmlParsing(HttpEntity resEntity) {
        // Builds ten parallel lists, one per tag, from the item reply; each value is recorded at
        // its end tag.
        String kind = "";
        Bundle resultBundle = new Bundle();
        String text = "";

        boolean set_text = true;

        ArrayList<String> classify = new ArrayList<String>();
        ArrayList<String> code = new ArrayList<String>();
        ArrayList<String> name = new ArrayList<String>();
        ArrayList<String> unitprice = new ArrayList<String>();
        ArrayList<String> cap = new ArrayList<String>();
        ArrayList<String> cap_post = new ArrayList<String>();
        ArrayList<String> unit = new ArrayList<String>();
        ArrayList<String> supply_unit = new ArrayList<String>();
        ArrayList<String> unittax = new ArrayList<String>();
        ArrayList<String> unitcount = new ArrayList<String>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            factory.setNamespaceAware(true);

            XmlPullParser parser = factory.newPullParser();

            parser.setInput(resEntity.getContent(), "euc-kr");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        kind = parser.getName();
                        set_text = true;
                        // Resetting the text at each start tag makes an empty element record "",
                        // so every list still gains one entry per item.
                        text = "";
                        break;
                    case XmlPullParser.TEXT:
                        // Holds the last text seen inside the current element until its end tag.
                        if (set_text == true) text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Only an element's own end tag records its value; an enclosing element's
                        // end tag comes after the flag is cleared and records nothing.
                        if (set_text == true) {
                            if ("pd_divname".equals(kind)) {
                                classify.add(text);

                            } else if ("pd_code".equals(kind))
                                code.add(text);
                            else if ("pd_name".equals(kind))
                                name.add(text);
                            else if ("unitprice".equals(kind))
                                unitprice.add(text);

                            else if ("capacity".equals(kind))
                                cap.add(text);
                            else if ("cap_post".equals(kind))
                                cap_post.add(text);
                            else if ("unit".equals(kind))
                                unit.add(text);
                            else if ("delivery_unit".equals(kind))
                                supply_unit.add(text);
                            else if ("unittax".equals(kind))
                                unittax.add(text);
                            else if ("unitcount".equals(kind))
                                unitcount.add(text);

                        }
                        set_text = false;
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Lists that stayed empty are left out of the Bundle, which mItemHandler treats as a bad
        // or empty reply.
        if (classify.size() != 0) resultBundle.putStringArrayList("classify", classify);
        if (code.size() != 0) resultBundle.putStringArrayList("code", code);
        if (name.size() != 0) resultBundle.putStringArrayList("name", name);
        if (unitprice.size() != 0) resultBundle.putStringArrayList("unitprice", unitprice);
        if (cap.size() != 0) resultBundle.putStringArrayList("cap", cap);
        if (cap_post.size() != 0) resultBundle.putStringArrayList("cap_post", cap_post);
        if (unit.size() != 0) resultBundle.putStringArrayList("unit", unit);
        if (supply_unit.size() != 0) resultBundle.putStringArrayList("supply_unit", supply_unit);
        if (unittax.size() != 0) resultBundle.putStringArrayList("unittax", unittax);
        if (unitcount.size() != 0) resultBundle.putStringArrayList("unitcount", unitcount);

        return resultBundle;
    }

    //------------------------------------------------------------------------
    // 요청 결과(result, reason)를 파싱한다
    public Bundle DefaultXmlParsing(HttpEntity resEntity) {
        // Reads the result and reason elements of a post reply into a Bundle under those two keys.
        String kind = "";
        Bundle resultBundle = new Bundle();
        boolean set_text = true;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // Read as UTF-8, unlike the two item parsers, which read EUC-KR.
            parser.setInput(resEntity.getContent(), "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        kind = parser.getName();
                        set_text = true;
                        break;
                    case XmlPullParser.TEXT:
                        // Only text inside a result or reason element is kept; a repeated element
                        // overwrites the earlier value.
                        if (set_text == true) {
                            if ("result".equals(kind)) {
                                String temp = parser.getText();
                                resultBundle.putString(kind, temp);
                            } else if ("reason".equals(kind)) {
                                String temp = parser.getText();
                                resultBundle.putString(kind, temp);
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        set_text = false;
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error returns null only when no result was read yet; otherwise the partial
            // Bundle is returned.
            if (!resultBundle.containsKey("result")) return null;
        }

        return resultBundle;
    }

    /**
     * Shows plain item names in the search dialog, one search_name text per row.
     */
    public class MenuAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;
        String fInfo;

        public MenuAdapter(Context context, int textViewResourceId,
                           ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = convertView;
            // Reuses a recycled row view and inflates a new one only when none is given.
            if (listItem == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listItem = inflater.inflate(R.layout.search_list, null);
            }
            fInfo = items.get(position);

            TextView tv = (TextView) listItem.findViewById(R.id.search_name);
            tv.setText(fInfo.toString());

            return (listItem);
        }
    }

    /**
     * Refilters the search list on each keystroke and keeps m_newSearchList equal to the names
     * shown, since onItemClick looks up picks by position in it.
     */
    TextWatcher textWatcherInput = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty keyword restores the full list, and m_newSearchList becomes a full copy so
            // positions still line up.
            if (s.length() == 0) {
                m_newSearchList.clear();
                m_newSearchList.addAll(m_searchList);
                mAdapter = new MenuAdapter(ChainPeriodicOrderSetActivity.this, R.layout.search_list, m_searchList);
                m_lv_searchlist.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                m_newSearchList.clear();

                // Keeps each name SoundSearcher.matchString accepts for the typed text, in
                // original order.
                for (int ii = 0; ii < m_searchList.size(); ii++) {
                    String itemName = m_searchList.get(ii).toString();
                    if (SoundSearcher.matchString(itemName, s.toString()))
                        m_newSearchList.add(itemName);
                }

                // A fresh adapter over the filtered list replaces the previous one.
                mAdapter = new MenuAdapter(ChainPeriodicOrderSetActivity.this, R.layout.search_list, m_newSearchList);
                m_lv_searchlist.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
}
