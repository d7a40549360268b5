/*
 * Lets the user pick one of their stores and then open operating-support screens for it. On
 * creation it reads a company code and user serial from the local database for the intent's group
 * and posts them to a server script. The XML reply is parsed into parallel store-name and
 * store-code lists that back a spinner. The reply goes from mResHandler through
 * mMyOperatingListHandler, which appends to those lists and dismisses the progress dialog. A
 * spinner pick, or a pick from the sound-matching search dialog, sets the current store index, and
 * the five menu panels pass that store on to other activities.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HeadqOrderLimitListActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.QnAListActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.form.sales.SalesOperatingListActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.SoundSearcher;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class S1_OperatingMgmtActivity extends MyBaseActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private DBAdapter m_dbAdapter;
    /**
     * Sent to the server as "cp_code" and "user"; both fall back to a fixed value when the
     * database has no user row for the group.
     */
    private String m_cpCode, m_mySerial;
    private int m_group;
    /**
     * Parallel lists: the name at index i belongs to the code at the same index, and index 0 holds
     * the "매장 선택" placeholder with an empty code.
     */
    private List<String> m_splist, m_splistCode;
    private Spinner m_spSpinner;

    private ServerRequest serverRequest_insert = null;

    /**
     * Reused for every request, so it is cleared before the parameters are put.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
    private LayoutInflater m_inflater;
    private DialogInterface m_dlgInterface;
    /**
     * Index into both store lists; it stays 0 (the placeholder) until a real store is chosen, and
     * the menu panels pass it on.
     */
    private int m_curSpSpinnerElmt = 0;

    private String m_searchedName;
    private EditText m_ed_keyword;
    S1_OperatingMgmtActivity.MenuAdapter mAdapter;
    /**
     * m_searchList holds every store name without the placeholder; m_newSearchList is refilled
     * with the matches on each keystroke.
     */
    ArrayList<String> m_searchList = new ArrayList<String>();
    ArrayList<String> m_newSearchList = new ArrayList<String>();

    ListView m_lv_searchlist;

    /**
     * Each change builds a new MenuAdapter for the dialog list: empty text shows the full store
     * list, otherwise only names accepted by SoundSearcher.matchString(name, typed text). Example:
     * with stores A, B and C, if only B matches, the list shows just B.
     */
    TextWatcher textWatcherInput = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence aPName, int start, int before, int count) {
            ArrayList<String> tempSearchList;
            String searchedItem;
            if (aPName.length() == 0) {
                tempSearchList = m_searchList;
                mAdapter = new S1_OperatingMgmtActivity.MenuAdapter(S1_OperatingMgmtActivity.this,
                        R.layout.search_list, tempSearchList);
                m_lv_searchlist.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                tempSearchList = m_searchList;
                // The adapter built on the previous keystroke may already wrap this list, so it is
                // cleared and refilled in place rather than replaced.
                m_newSearchList.clear();
                for (int i = 0; i < tempSearchList.size(); i++) {
                    searchedItem = tempSearchList.get(i).toString();
                    if (SoundSearcher.matchString(searchedItem, aPName.toString())) {
                        m_newSearchList.add(searchedItem);
                    }
                }
                tempSearchList = m_newSearchList;
                mAdapter = new S1_OperatingMgmtActivity.MenuAdapter(S1_OperatingMgmtActivity.this,
                        R.layout.search_list, tempSearchList);
                m_lv_searchlist.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Starts a ServerRequest that uses mResHandler for the reply; the parsed result reaches
     * mMyOperatingListHandler, which dismisses the progress dialog shown here.
     */
    public void sendReqMySalesOperatingListToServer() {
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("user", m_mySerial);
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) +
                "SV_Get_My_Sales_Operating_SP_List.php",
                m_param, mResHandler, mMyOperatingListHandler);
        serverRequest_insert.start();

        // The dialog is assigned after start() but is still set in time, because the handler that
        // dismisses it runs on the main thread, which is busy in this method.
        m_pDialog = ProgressDialog.show(this, "", "운영지원 가맹점 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_operating_main);

        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();
        // A missing "group" extra defaults to group 1, and that same value is forwarded to every
        // activity opened from this screen.
        m_group = getIntent().getIntExtra("group", 1);
        Cursor userCursor = m_dbAdapter.retrieveUser(m_group);
        if (userCursor.getCount() != 0) {
            m_cpCode = userCursor.getString(userCursor.getColumnIndex("cp_code"));
            m_mySerial = userCursor.getString(userCursor.getColumnIndex("my_serial"));
            userCursor.close();
        } else {
            m_cpCode = "FFFFFF1";
            m_mySerial = "FFFFFF1";
            userCursor.close();
        }
        // The database is only opened to read these two values and is closed straight away.
        m_dbAdapter.close();

        m_splist = new ArrayList<>();
        m_splistCode = new ArrayList<>();
        // The placeholder takes index 0 in both lists so that server entries start at 1 and
        // spinner positions map straight onto list indexes.
        m_splist.add("매장 선택");
        m_splistCode.add("");

        m_spSpinner = (Spinner) findViewById(R.id.operating_spinner_sp);
        // The adapter wraps m_splist itself, so appending to m_splist and calling
        // notifyDataSetChanged is enough to refresh the spinner.
        ArrayAdapter<String> adapter_sp = new ArrayAdapter<String>(this, R.layout.spinner_layout, m_splist);
        adapter_sp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spSpinner.setAdapter(adapter_sp);
        m_spSpinner.setOnItemSelectedListener(this);

        LinearLayout s2_operating_chklist = (LinearLayout)findViewById(R.id.s2_operating_chklist);
        LinearLayout s2_operating_complain = (LinearLayout)findViewById(R.id.s2_operating_complain);
        LinearLayout s2_operating_report = (LinearLayout)findViewById(R.id.s2_operating_report);
        LinearLayout s2_operating_limit = (LinearLayout)findViewById(R.id.s2_operating_limit);
        LinearLayout s2_operating_sales = (LinearLayout)findViewById(R.id.s2_operating_sales);
        ImageView   searchBtn = (ImageView)findViewById(R.id.search_btn);

        searchBtn.setOnClickListener(this);
        s2_operating_chklist.setOnClickListener(this);
        s2_operating_complain.setOnClickListener(this);
        s2_operating_report.setOnClickListener(this);
        s2_operating_limit.setOnClickListener(this);
        s2_operating_sales.setOnClickListener(this);

        m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The store list is requested once per creation; onRestart does not ask for it again.
        sendReqMySalesOperatingListToServer();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Builds a new search dialog on every call: it copies the store names (skipping the
     * placeholder) into the search lists, attaches the filtering watcher to a fresh keyword field
     * and forces the soft keyboard open.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(S1_OperatingMgmtActivity.this);

        LinearLayout itemLayout = (LinearLayout) m_inflater.inflate(R.layout.search_item_dialog, null);
        m_ed_keyword = (EditText) itemLayout.findViewById(R.id.search_keyword);
        m_ed_keyword.setText("");
        m_ed_keyword.addTextChangedListener(textWatcherInput);

        int spNum = m_splist.size();

        m_searchList.clear();
        m_newSearchList.clear();
        m_searchedName = "";

        // Starting at 1 keeps the placeholder out of the search results.
        for (int i = 1; i < spNum; i++) {
            m_searchList.add(m_splist.get(i));
            m_newSearchList.add(m_splist.get(i));
        }

        m_lv_searchlist = (ListView) itemLayout.findViewById(R.id.search_list);
        mAdapter = new S1_OperatingMgmtActivity.MenuAdapter(this, R.layout.search_list, m_searchList);
        m_lv_searchlist.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Row clicks go to this activity's onItemClick, which maps the chosen name back to a
        // spinner position.
        m_lv_searchlist.setOnItemClickListener(this);
        m_lv_searchlist.setDivider(null);

        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        builder.setTitle("검색 물품명 입력");
        builder.setIcon(R.drawable.dlg_icon);
        builder.setView(itemLayout);
        // Kept so that onItemClick can dismiss the dialog after a pick.
        m_dlgInterface = builder.show();
    }

    @Override
    public void onClick(View view) {
        // The search button only opens the dialog. Each panel starts its own activity with the
        // group, and all except the inquiry panel also send the current store.
        Bundle bundle = new Bundle();
        Intent intent = null;

        if (view.getId() == R.id.search_btn) {
            showAlertDialog();
            return;
        }
        switch (view.getId()) {
            case R.id.s2_operating_chklist:
                intent = new Intent(this, S2_OperatingChkListActivity.class);   //운영 체크리스트
                bundle.putInt("group", m_group);
                // The checklist screen gets both whole lists plus the index; the report, limit and
                // sales screens get only the current name and code, which are the placeholder and
                // an empty code while index 0 is selected.
                bundle.putSerializable("splist", (Serializable) m_splist);
                bundle.putSerializable("splistCode", (Serializable) m_splistCode);
                bundle.putInt("curSp", m_curSpSpinnerElmt);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.s2_operating_complain:
                intent = new Intent(this, QnAListActivity.class);             //1대1문의
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.s2_operating_report:
                intent = new Intent(this, SalesOperatingListActivity.class);             //운영지원 리포트
                bundle.putInt("group", m_group);
                bundle.putString("sp_name", m_splist.get(m_curSpSpinnerElmt));
                bundle.putString("sp_code", m_splistCode.get(m_curSpSpinnerElmt));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.s2_operating_limit:
                intent = new Intent(this, HeadqOrderLimitListActivity.class);  //본사 발주제한
                bundle.putInt("group", m_group);
                bundle.putString("sp_name", m_splist.get(m_curSpSpinnerElmt));
                bundle.putString("sp_code", m_splistCode.get(m_curSpSpinnerElmt));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.s2_operating_sales:
                intent = new Intent(this, S2_OperatingSalesActivity.class);     //매출관리
                bundle.putInt("group", m_group);
                bundle.putString("sp_name", m_splist.get(m_curSpSpinnerElmt));
                bundle.putString("sp_code", m_splistCode.get(m_curSpSpinnerElmt));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Finds the clicked name in m_splist by the first equal entry from index 1. With duplicate
        // names the first one wins. Example: [placeholder, A, B] and a pick of B stops the loop at
        // i = 2, which becomes the spinner position.
        if (view.getId() == R.id.search_list_view) {
            m_searchedName = adapterView.getItemAtPosition(position).toString();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_ed_keyword.getWindowToken(), 0);

            int spNum = m_splist.size();
            int i = 1;
            for (i = 1; i < spNum; i++) {
                String str = m_splist.get(i);
                if (m_searchedName.equals(str)) {
                    break;
                }
            }
            // i equals spNum only when the loop ran out without a match.
            if (i < spNum) {
                //이거는 화면에 해당 아이템이 보여야한다.
                m_curSpSpinnerElmt = i;     //리스트에서 선택하면 상단도 변경
                // setSelection then calls onItemSelected with the same position, which returns
                // early because m_curSpSpinnerElmt already holds it.
                m_spSpinner.setSelection(i);
            } else {
                //이거는 리스트에서 선택한게 가게 리스트에 없는 것이다.
                Toast.makeText(this, "해당 매장이 리스트에 없습니다", Toast.LENGTH_SHORT).show();
            }
            // The dialog closes whether or not the name was found, but only for clicks whose view
            // id matches the list row.
            m_dlgInterface.dismiss();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        switch (spinner.getId()) {
            case R.id.operating_spinner_sp: {
                if (position == 0) {
                    return; //그냥 넘어가자...
                } else {
                    if (m_curSpSpinnerElmt == position) return;
                    m_curSpSpinnerElmt = position;
                }
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Another interface callback
    }


    /**
     * Parses the XML inside the response callback and posts only the finished bundle, under
     * "resp", to mMyOperatingListHandler; the return value is not used.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();
            Message msg;
            Bundle data;

            data = new Bundle();
            msg = mMyOperatingListHandler.obtainMessage();
            data.putBundle("resp", MyOperatingListXmlParsing(entity));
            msg.setData(data);
            mMyOperatingListHandler.sendMessage(msg);

            return null;
        }
    };

    private Handler mMyOperatingListHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The request thread is interrupted once its reply has been handled.
            serverRequest_insert.interrupt();
            Bundle data = msg.getData();
            Bundle bd;

            bd = data.getBundle("resp");
            // Three outcomes: no bundle or neither key shows the no-stores toast, only one key
            // shows the abnormal-data toast, and both keys append the pairs after the existing
            // entries.
            if (bd == null || (bd.getStringArrayList("sp_name") == null && bd.getStringArrayList("sp_code") == null)) {
                Toast.makeText(S1_OperatingMgmtActivity.this, "오픈 예정 가맹점이 없습니다", Toast.LENGTH_SHORT).show();
            } else {
                if (bd.getStringArrayList("sp_name") == null || bd.getStringArrayList("sp_code") == null) {
                    Toast.makeText(S1_OperatingMgmtActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                } else {
                    // The pair count is taken from the code list, and each name is paired with the
                    // code at the same position.
                    int len = bd.getStringArrayList("sp_code").size();
                    for(int i=0; i<len; i++) {
                        m_splist.add(bd.getStringArrayList("sp_name").get(i));
                        m_splistCode.add(bd.getStringArrayList("sp_code").get(i));
                    }
                    ((ArrayAdapter<?>) m_spSpinner.getAdapter()).notifyDataSetChanged();
                }
            }
            // The progress dialog is dismissed on every branch.
            m_pDialog.dismiss();
        }
    };

    /**
     * Collects the text of every sp_name and sp_code element in document order and pairs them only
     * by position. A key is put into the bundle only when its list is non-empty, so a reply with
     * no stores has neither key and shows the no-stores toast.
     */
    public Bundle MyOperatingListXmlParsing(HttpEntity entity) {
        Bundle bd = new Bundle();

        ArrayList<String> sp_nameList = new ArrayList<String>();
        ArrayList<String> sp_codeList = new ArrayList<String>();

        try {
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();

            parserCreator.setNamespaceAware(true);
            XmlPullParser parser = parserCreator.newPullParser();

            // The stream is decoded as EUC-KR.
            parser.setInput(entity.getContent(), "euc-kr");
            int parserEvent = parser.getEventType();

            String targetTag = "";
            // inTargetTag is cleared at every end tag, so whitespace between elements is never
            // recorded. hasText lets an empty element still add "" and keep names and codes
            // aligned: <sp_name></sp_name><sp_code>01</sp_code> gives names [""] and codes ["01"].
            boolean inTargetTag = true;
            boolean hasText = false;

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        targetTag = parser.getName();
                        inTargetTag = true;
                        hasText = false;
                        break;
                    case XmlPullParser.TEXT:
                        if (inTargetTag) {
                            hasText = true;
                            if ("sp_name".equals(targetTag)) {
                                sp_nameList.add(parser.getText());
                            } else if ("sp_code".equals(targetTag)) {
                                sp_codeList.add(parser.getText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (inTargetTag && !hasText) {
                            if ("sp_name".equals(targetTag)) {
                                sp_nameList.add("");
                            } else if ("sp_code".equals(targetTag)) {
                                sp_codeList.add("");
                            }
                        }
                        inTargetTag = false;
                        break;
                }
                parserEvent = parser.next();
            }
        } catch(Exception e) {
            // Any parse failure empties both lists, so the bundle holds no keys and the handler
            // shows the no-stores toast.
            e.printStackTrace();
            sp_nameList.clear();
            sp_codeList.clear();
        }
        if(sp_nameList.size() != 0) {
            bd.putStringArrayList("sp_name", sp_nameList);

        }
        if(sp_codeList.size() != 0) {
            bd.putStringArrayList("sp_code", sp_codeList);
        }
        return bd;
    }

    /**
     * Renders each search-dialog row by putting the string at that position into search_name,
     * reusing a recycled row view when one is given.
     */
    public class MenuAdapter extends ArrayAdapter<String> {

        String fInfo;
        private ArrayList<String> items;

        public MenuAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            // Holds the same list the caller passed in, so refilling that list changes what the
            // rows show.
            this.items = items;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.search_list, null);
            }

            // fInfo is one shared field that is overwritten on every getView call; it only carries
            // the current row's text.
            fInfo = items.get(position);

            TextView name = (TextView) v.findViewById(R.id.search_name);
            name.setText(fInfo.toString());
            return v;
        }
    }
}
