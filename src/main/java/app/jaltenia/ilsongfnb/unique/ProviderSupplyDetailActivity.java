/*
 * Loads one order's item lines from the server, shows them with three totals rows, and lets a
 * group 2 user tick delivered items and send a delivery confirmation. onCreate reads this user's
 * codes from the local database, chooses one of three detail requests by group, and starts it;
 * mResHandler parses the reply according to m_cmd and posts the resulting Bundle to
 * mSupplyDetailHandler or mDefaultHandler. Those Handlers run on the thread that created the
 * activity, rebuild m_orderArrData or report the result, and dismiss the progress dialog. Item
 * clicks and the all-check area flip each item's supplied flag, and the confirm button sends those
 * flags through sendSupplyConfirmToServer.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.SupplyOrderItemListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProviderSupplyDetailActivity extends MyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private SupplyOrderItemListAdapter m_orderAdapter;
	/**
	 * Item rows followed, once a detail reply is parsed, by exactly three summary rows; every loop
	 * and click check that uses size() - 3 relies on this, and on an empty list those bounds are
	 * negative so the loops do not run.
	 */
	private ArrayList<SupplyItemListData> m_orderArrData;
	private ListView m_listView;
	/**
	 * Tells mResHandler which parser and Handler get the next reply, so it must be set before the
	 * matching ServerRequest is started.
	 */
	private int m_cmd;
	/**
	 * Comes from the "state" extra; "6" hides the confirm buttons and blocks item toggling.
	 */
	private String m_ordereState;

	private String m_myCode;
	private DBAdapter m_dbAdapter;
	private int m_group;
	private String m_cpCode;

	private String m_orderNo;

	/**
	 * Set by DefaultXmlParsing from a "reason" element and shown in the rejection toast; it keeps
	 * its last value across replies.
	 */
	private String m_loginReason;

	/**
	 * Shared by both requests; it is cleared and refilled each time, so keys from the detail
	 * request do not reach the confirm request.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * The request in flight; both Handlers interrupt it once its reply has arrived.
	 */
	private ServerRequest serverRequest_insert = null;

    static final int DIALOG_1 = 1;

    static final int CMD_SEND_PROV_HIS_LIST = 1;
    static final int CMD_SEND_DELIVERY_CONF = 2;

    static final int ORDER_STATE_DELIVERY_ING = 5;
    static final int ORDER_STATE_DELIVERY_CORNFIRM = 6;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_supply_history_confirm);

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		// A missing "group" extra gives 1, which selects the CP detail request and hides the
		// buttons.
		m_group = getIntent().getIntExtra("group", 1);
		m_ordereState = getIntent().getStringExtra("state");

		// When no stored user row exists for this group, both codes fall back to one fixed string
		// so the request is still sent.
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
        
        if(cursor.getCount() != 0 )
        {
    		m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
    		m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));

			cursor.close();
		}
		else
		{
			//현재 로그인중인 체인의 코드를 찾을 수 없읍니다.
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";

			cursor.close();
		}

		// The database is needed only for these two codes and is closed at once.
		m_dbAdapter.close();

		TextView textV1 = (TextView)findViewById(R.id.supplyContent1);
		TextView textV2 = (TextView)findViewById(R.id.supplyContent2);

		m_orderNo = getIntent().getStringExtra("no");
		// The "date" extra must hold two parts split by "/", the order date then the confirm date;
		// a value with no "/" makes dates[1] throw ArrayIndexOutOfBoundsException.
		String[] dates = getIntent().getStringExtra("date").split("/");

		textV1.setText("발 주 자 : " + getIntent().getStringExtra("chain") 
				+ "\n공 급 자 : " + getIntent().getStringExtra("prov"));
		textV2.setText("발 주 일 : " + dates[0] + "\n확 인 일 : " + dates[1]);

        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("order_code", m_orderNo);
        
        LinearLayout linearLayoutBtn = (LinearLayout) findViewById(R.id.linearLayout_Btn);
        
        Button buttonSupplyBtn = (Button) findViewById(R.id.supplyConfirmBtn);
    	// Set before the request starts so its reply is parsed as a detail list.
    	m_cmd = CMD_SEND_PROV_HIS_LIST;

	    // Only group 2 can confirm: its buttons stay active unless the state is "6", and its own
	    // code goes out as sp_code. Group 1 sends only cp_code and order_code, and any other group
	    // sends tp_code; both hide the buttons.
	    if(m_group == 2)
	    {
            if("6".equals(m_ordereState))
            {
                // 8 is View.GONE, so the button bar takes no space in the layout.
                linearLayoutBtn.setVisibility(8);
            }
            else
            {
        	    buttonSupplyBtn.setOnClickListener(this);
        	    LinearLayout linearLayoutAllChkBtn = (LinearLayout) findViewById(R.id.supply_all_chk);
        	    linearLayoutAllChkBtn.setOnClickListener(this);
            }
            
            m_param.put("sp_code", m_myCode);

            serverRequest_insert = new ServerRequest(
            		getResources().getString(R.string.SERVER_BASE_URL) + "Get_SP_Delivery_List_Detail.php" ,
            		m_param, mResHandler, mSupplyDetailHandler);
	    }
	    else if(m_group == 1)
	    {
	    	linearLayoutBtn.setVisibility(8);

            serverRequest_insert = new ServerRequest(
            		getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Order_List_Detail.php" ,
            		m_param, mResHandler, mSupplyDetailHandler);
	    }
	    else
        {
            linearLayoutBtn.setVisibility(8);

            m_param.put("tp_code", m_myCode);

            serverRequest_insert = new ServerRequest(
                    getResources().getString(R.string.SERVER_BASE_URL) + "Get_TP_Delivery_List_Detail.php" ,
                    m_param, mResHandler, mSupplyDetailHandler);
	    }

        // The list and adapter are created below this call, but the reply reaches them only
        // through a Handler bound to this thread, whose messages cannot run until onCreate has
        // returned.
        serverRequest_insert.start();

	    // Dismissed by whichever Handler receives the reply.
	    m_pDialog = ProgressDialog.show(this, "", "데이터를 가져오는 중...");
	    m_msgWaitHandler.sendEmptyMessage(0);
	    m_msgCnt = 0;

		m_orderArrData = new ArrayList<SupplyItemListData>();
		m_orderAdapter = new SupplyOrderItemListAdapter(this, m_orderArrData);

		m_listView = (ListView )findViewById(R.id.itemlist_p);
		m_listView.setAdapter(m_orderAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);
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
	public boolean onCreateOptionsMenu(Menu menu)
    {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent mIntent = null;
		Bundle dataBundle = new Bundle();

	    switch (item.getItemId())
	    {
	    case android.R.id.home:
	        // 이전 액티비티로 넘어가기
	    	if(m_group == 1)
	    	{
	    		mIntent = new Intent(this, HeadqActivity.class);
	    	}
	    	else if(m_group == 2)
	    	{
	    		mIntent = new Intent(this, ChainActivity.class);
	    	}
	    	else
	    	{
		    	mIntent = new Intent(this, ProviderActivity.class);
	    	}

			dataBundle.putInt("group", m_group);
	
			mIntent.putExtras(dataBundle);
			startActivity(mIntent);
	        
	        break;

	    case R.id.menu_settings:

			Toast.makeText(ProviderSupplyDetailActivity.this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();
	        
	        break;

	    default:
	    	// Returning false leaves other menu items to the system.
	    	return false;
	    }

	    return true;
	}

    @Override
    public void onClick(View v)
    {
    	switch (v.getId())
        {
		case R.id.supplyConfirmBtn:
			// 확인 버튼.
			showAlertDialog(DIALOG_1);
			break;

		case R.id.supply_all_chk:
			// Nothing to toggle before a successful load.
			if(m_orderArrData.isEmpty())	break;

			// The new value is the opposite of the first item's, so one tap sets every item alike:
			// if the first item is ticked, all become unticked, whatever the others were.
			boolean vChk = !m_orderArrData.get(0).getSupplied();

			// Stops before the three summary rows.
			for(int i=0; i<m_orderArrData.size()-3; i++)
			{
				m_orderArrData.get(i).setSupplied(vChk);
			}
			
			m_orderAdapter.notifyDataSetChanged();

			break;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		// No change happens for a tap on one of the three summary rows, for an order already in
		// state "6", or for any group other than 2.
		if(position >= m_orderArrData.size() - 3)	return;

		if("6".equals(m_ordereState))	return;

		if(m_group != 2)	return;

		// Flips only the tapped item; the adapter refresh redraws its mark.
		if(m_orderArrData.get(position).getSupplied())
		{
			m_orderArrData.get(position).setSupplied(false);
		}
		else
		{
			m_orderArrData.get(position).setSupplied(true);
		}
		
		m_orderAdapter.notifyDataSetChanged();
	}
	
    /**
     * Sends one pd_code_N/pd_state_N pair per item, numbered from 1 in list order, plus a count
     * and an overall order_state. For two items where only the first is ticked, this gives
     * pd_state_1 = "6", pd_state_2 = "5", count = 2 and order_state = 5.
     */
    private void sendSupplyConfirmToServer()
    {
    	m_cmd = CMD_SEND_DELIVERY_CONF;

    	m_param.clear();

    	m_param.put("cp_code", m_cpCode);
    	m_param.put("sp_code", m_myCode);
    	m_param.put("order_code", m_orderNo);

		// Starts at 6 and drops to 5 as soon as any item is unticked, so 6 is sent only when every
		// item is ticked.
		int orderState = ORDER_STATE_DELIVERY_CORNFIRM;
		
		for (int i=0;i<m_orderArrData.size()-3;i++)
        {
			m_param.put("pd_code_" + Integer.toString(i+1), m_orderArrData.get(i).getItemCode());
			
			if(!m_orderArrData.get(i).getSupplied())
			{
				m_param.put("pd_state_" + Integer.toString(i+1), "5");
				orderState = ORDER_STATE_DELIVERY_ING;
			}
			else
			{
				m_param.put("pd_state_" + Integer.toString(i+1), "6");
			}
        }

		// The number of numbered pairs above, without the summary rows.
		m_param.put("count", m_orderArrData.size() - 3);
		m_param.put("order_state", orderState);

	    // The reply goes through mDefaultHandler because m_cmd was switched at the top of this
	    // method.
	    serverRequest_insert = new ServerRequest(
		    		getResources().getString(R.string.SERVER_BASE_URL) + "Put_SP_Order_State_Change.php" ,
		    		m_param, mResHandler, mDefaultHandler);

		serverRequest_insert.start();

	    m_pDialog = ProgressDialog.show(this, "", "납품 확인을 전송하는 중...");
	    m_msgWaitHandler.sendEmptyMessage(0);
	    m_msgCnt = 0;
    }

	private void showAlertDialog(int dialogID)
	{
		// Only DIALOG_1 is handled; any other id builds nothing and shows no dialog.
		AlertDialog.Builder msgBuild = new AlertDialog.Builder(this);

		if(dialogID == DIALOG_1)
		{
			// 미확인 품목이 없으면 기본 확인 문구를 사용
			String msg = "주문한 물품에 대한 납품완료를 확인하시겠습니까?";

			// Also checks the summary rows, which are created with the same flag set to true, so
			// they never trigger the warning; only the first unticked item is named.
			for(int i=0; i<m_orderArrData.size(); i++)
			{
				if(!m_orderArrData.get(i).getSupplied())
				{
					msg = "납품확인되지 않은 품목(" + m_orderArrData.get(i).getItemName() + ")이 있습니다!\n\n현재 납품내역을 전송하시겠습니까?";
					break;
				}
			}

			msgBuild.setTitle("납품상태 확인");
			msgBuild.setIcon(R.drawable.dlg_icon);
			msgBuild.setMessage(msg);

			msgBuild.setPositiveButton("확  인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The confirmation is sent only when the user accepts; cancel just closes the
					// dialog.
					sendSupplyConfirmToServer();
				}
			});

			msgBuild.setNegativeButton("취  소", null);

			msgBuild.show();
		}
	}

	/**
	 * Parses the body before posting, so each Handler receives a ready Bundle under "resp"; the
	 * return value is null because the result travels in the message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			HttpEntity resEntity = response.getEntity();
			Bundle accountBundle= new Bundle();
			if(m_cmd == CMD_SEND_PROV_HIS_LIST)
			{
				Message msgSupplyDetail = mSupplyDetailHandler.obtainMessage();
				accountBundle.putBundle("resp", SupplyDetailXmlParsing(resEntity));
				msgSupplyDetail.setData(accountBundle);
				mSupplyDetailHandler.sendMessage(msgSupplyDetail);
			}
			// m_cmd == CMD_SEND_DELIVERY_CONF
			else
			{
				Message msgDefault = mDefaultHandler.obtainMessage();
				accountBundle.putBundle("resp", DefaultXmlParsing(resEntity));
				msgDefault.setData(accountBundle);
				mDefaultHandler.sendMessage(msgDefault);
			}

			return null;
		}
	};
    
    /**
     * Rebuilds the whole list from a detail reply, or leaves it empty with a toast when the reply
     * is unusable.
     */
    private Handler mSupplyDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        	serverRequest_insert.interrupt();

			Bundle accountBundle = msg.getData();

			accountBundle = accountBundle.getBundle("resp");
			
			int supTotalPrice = 0;
			int supTotalTax = 0;
		    
			// Cleared first, so every failure branch leaves an empty list with no summary rows.
			m_orderArrData.clear();

			if(accountBundle == null)
			{
				Toast.makeText(ProviderSupplyDetailActivity.this, "납품상세내역이 없습니다", Toast.LENGTH_SHORT).show();
			}
			else if(accountBundle.getStringArrayList("name") == null )
			{
				// SupplyDetailXmlParsing returns an empty Bundle when parsing throws, and it
				// stores only lists that received values, so a missing "name" covers both a parse
				// failure and a reply with no items.
				Toast.makeText(ProviderSupplyDetailActivity.this, "납품상세내역 조회 오류입니다", Toast.LENGTH_SHORT).show();
			}
			else if (accountBundle.getStringArrayList("code") == null
					|| accountBundle.getStringArrayList("name") == null
					|| accountBundle.getStringArrayList("unitprice") == null
					|| accountBundle.getStringArrayList("cap") == null
					|| accountBundle.getStringArrayList("cap_post") == null
					|| accountBundle.getStringArrayList("unit") == null
					|| accountBundle.getStringArrayList("supply_unit") == null
					|| accountBundle.getStringArrayList("unittax") == null
					|| accountBundle.getStringArrayList("dlvr_show_unitcount") == null
					|| accountBundle.getStringArrayList("subtotalprice") == null
					|| accountBundle.getStringArrayList("subtotaltax") == null
					|| accountBundle.getStringArrayList("qnty") == null
					|| accountBundle.getStringArrayList("order_state") == null)
			{
				// Reached when any other required list is absent; "delivery_unitcount" is optional
				// and is not checked here.
				Toast.makeText(ProviderSupplyDetailActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// All lists are read at the same index, so each item must carry one of every
				// required element; a shorter list throws IndexOutOfBoundsException, and a
				// non-numeric value throws NumberFormatException.
				for(int i=0; i<accountBundle.getStringArrayList("name").size(); i++)
				{
					boolean bSupply = false;
					
					// A line already in state "6" starts ticked.
					if("6".equals(accountBundle.getStringArrayList("order_state").get(i)))
					{
						bSupply = true;
					}
					
					m_orderArrData.add(new SupplyItemListData("", accountBundle.getStringArrayList("code").get(i), accountBundle.getStringArrayList("name").get(i), Integer.parseInt(accountBundle.getStringArrayList("unitprice").get(i)), Float.parseFloat(accountBundle.getStringArrayList("cap").get(i)), accountBundle.getStringArrayList("cap_post").get(i), accountBundle.getStringArrayList("unit").get(i), "", false, false, false, bSupply, Integer.parseInt(accountBundle.getStringArrayList("unittax").get(i)), Float.parseFloat(accountBundle.getStringArrayList("dlvr_show_unitcount").get(i))));
					m_orderArrData.get(i).setQuantity(Float.parseFloat(accountBundle.getStringArrayList("qnty").get(i)));
					m_orderArrData.get(i).setTotalPrice();
					
					// The delivered quantity is applied only when the reply contains that element.
					if(accountBundle.getStringArrayList("delivery_unitcount") != null)
					{
						m_orderArrData.get(i).setSupplyQnty(Float.parseFloat(accountBundle.getStringArrayList("delivery_unitcount").get(i)));
						m_orderArrData.get(i).setSupplyTotalPrice();
						m_orderArrData.get(i).setSupplyTotalTax();
					}
					
					// The server's subtotal and tax replace whatever the calls above computed, so
					// the totals rows add up the server's figures.
					m_orderArrData.get(i).setSupplyTotalPrice(Float.parseFloat(accountBundle.getStringArrayList("subtotalprice").get(i)));
    				supTotalPrice += m_orderArrData.get(i).getSupplyTotalPrice();
					m_orderArrData.get(i).setSupplyTotalTax(Float.parseFloat(accountBundle.getStringArrayList("subtotaltax").get(i)));
    				supTotalTax += m_orderArrData.get(i).getSupplyTotalTax();
				}

				// 합계, 부가세, 총합계 요약 행
				m_orderArrData.add(new SupplyItemListData("", "총계", "합 계", 0, 0, "", "", "", false, false, false, true, 0, 0));
				// For two items with subtotals 1000 and 2000 and taxes 100 and 200, the three rows
				// show 3000, 300 and 3300.
				m_orderArrData.get(m_orderArrData.size()-1).setSupplyTotalPrice(supTotalPrice);
				m_orderArrData.get(m_orderArrData.size()-1).setPermit(4);
				
				m_orderArrData.add(new SupplyItemListData("", "총부가세", "부 가 세", 0, 0, "", "", "", false, false, false, true, 0, 0));
				m_orderArrData.get(m_orderArrData.size()-1).setSupplyTotalPrice(supTotalTax);
				m_orderArrData.get(m_orderArrData.size()-1).setPermit(4);
				
				m_orderArrData.add(new SupplyItemListData("", "총합계", "총 합 계", 0, 0, "", "", "", false, false, false, true, 0, 0));
				m_orderArrData.get(m_orderArrData.size()-1).setSupplyTotalPrice(supTotalPrice + supTotalTax);
				m_orderArrData.get(m_orderArrData.size()-1).setPermit(4);
			}

			m_orderAdapter.notifyDataSetChanged();

    		// Every branch above reaches this line, so the dialog closes on failure too.
    		m_pDialog.dismiss();
        }
    };

    private Handler mDefaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        	serverRequest_insert.interrupt();

    		// The dialog closes before the result is checked, so it closes on every outcome.
    		m_pDialog.dismiss();

    		Bundle accountBundle = msg.getData();

			accountBundle = accountBundle.getBundle("resp");

			if(accountBundle != null)
			{
				String result = accountBundle.getString("result");
				
				// Only the exact text "true" counts as success; finish() then closes this screen.
				if("true".equals(result))
				{
					Toast.makeText(ProviderSupplyDetailActivity.this, "전송되었습니다.", Toast.LENGTH_SHORT).show();

					finish();
				}
				else
				{
					Toast.makeText(ProviderSupplyDetailActivity.this, "거절되었습니다.\n(" + m_loginReason + ")", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// A null "resp" Bundle means no parsed result reached this Handler.
				Toast.makeText(ProviderSupplyDetailActivity.this, "전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}
    };

    /**
     * Walks the reply with a pull parser and collects the text of each known leaf element into its
     * own list, in document order. A tag only counts once: the first text or end tag after a start
     * tag consumes it. Lists that stay empty are left out of the returned Bundle.
     */
    public Bundle SupplyDetailXmlParsing(HttpEntity en)
	{
		Bundle supplyDetailBundle = new Bundle();
		
		boolean isItem = false;
		String tag = "";

		ArrayList<String>  pd_code			= new ArrayList<String>();
		ArrayList<String>  pd_name			= new ArrayList<String>();
		ArrayList<String>  unitprice		= new ArrayList<String>();
		ArrayList<String>  cap				= new ArrayList<String>();
		ArrayList<String>  cap_post			= new ArrayList<String>();
		ArrayList<String>  unit				= new ArrayList<String>();
		ArrayList<String>  qnty				= new ArrayList<String>();
		ArrayList<String>  delivery_unitcount				= new ArrayList<String>();
		ArrayList<String>  supply_unit		= new ArrayList<String>();
		ArrayList<String>  order_state		= new ArrayList<String>();
		ArrayList<String>  unittax			= new ArrayList<String>();
		ArrayList<String>  dlvr_show_unitcount	= new ArrayList<String>();
		ArrayList<String>  delivery_subtotalprice	= new ArrayList<String>();
		ArrayList<String>  delivery_subtotaltax		= new ArrayList<String>();

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			// The body is always decoded as EUC-KR, whatever the response headers declare.
			parser.setInput(en.getContent(), "euc-kr");

			int eventType = parser.getEventType();

		    while (eventType != XmlPullParser.END_DOCUMENT)
		    {
		        switch (eventType)
		        {
		        case XmlPullParser.START_DOCUMENT:
		            break;
		        case XmlPullParser.START_TAG:
		        	// Every start tag sets tag, including wrapper elements, but only the leaf
		        	// names listed below are collected.
		        	tag = parser.getName();
		        	isItem = true;
		            break;
		        case XmlPullParser.TEXT:
		        case XmlPullParser.END_TAG:
		        	// isItem is cleared after the first text or end tag, so whitespace text between
		        	// a closing tag and the next opening tag is never added to a list. An empty
		        	// element has no text event, so its end tag adds an empty value.
		        	if(!isItem)	break;
		        	String text = eventType == XmlPullParser.TEXT ? parser.getText() : "";
		        	isItem = false;
		        	
			    	if("pd_code".equals(tag)) 	pd_code.add(text);
			    	if("pd_name".equals(tag))		pd_name.add(text);
			    	if("unitprice".equals(tag))		unitprice.add(text);
			    	if("capacity".equals(tag))		cap.add(text);
			    	if("cap_post".equals(tag))		cap_post.add(text);
			    	if("unit".equals(tag))		unit.add(text);
			    	if("unitcount".equals(tag))		qnty.add(text);
			    	if("delivery_unitcount".equals(tag))		delivery_unitcount.add(text);
			    	if("delivery_unit".equals(tag)) supply_unit.add(text);
			    	if("order_state".equals(tag))		order_state.add(text);
			    	if("unittax".equals(tag))		unittax.add(text);
			    	if("dlvr_show_unitcount".equals(tag))		dlvr_show_unitcount.add(text);
			    	if("delivery_subtotalprice".equals(tag))		delivery_subtotalprice.add(text);
			    	if("delivery_subtotaltax".equals(tag))		delivery_subtotaltax.add(text);

		            break;
		        case XmlPullParser.END_DOCUMENT:
		        	break;
		        }
		        
				eventType = parser.next();
		    }

			
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any parse error drops all partial lists, and the caller then sees a Bundle with no
			// "name".
			return new Bundle();
		}
		// An absent key therefore means the element never appeared in the reply.
		if(pd_code.size() != 0)					supplyDetailBundle.putStringArrayList("code", pd_code);
		if(pd_name.size() != 0)					supplyDetailBundle.putStringArrayList("name", pd_name);
		if(unitprice.size() != 0)		supplyDetailBundle.putStringArrayList("unitprice", unitprice);
		if(cap.size() != 0)					supplyDetailBundle.putStringArrayList("cap", cap);
		if(cap_post.size() != 0)		supplyDetailBundle.putStringArrayList("cap_post", cap_post);
		if(unit.size() != 0)		 	supplyDetailBundle.putStringArrayList("unit", unit);
		if(qnty.size() != 0)		 	supplyDetailBundle.putStringArrayList("qnty", qnty);
		if(delivery_unitcount.size() != 0)		 	supplyDetailBundle.putStringArrayList("delivery_unitcount", delivery_unitcount);
		if(supply_unit.size() != 0) 	supplyDetailBundle.putStringArrayList("supply_unit", supply_unit);
		if(order_state.size() != 0) 	supplyDetailBundle.putStringArrayList("order_state", order_state);
		if(unittax.size() != 0) 			supplyDetailBundle.putStringArrayList("unittax", unittax);
		if(dlvr_show_unitcount.size() != 0) 			supplyDetailBundle.putStringArrayList("dlvr_show_unitcount", dlvr_show_unitcount);
		if(delivery_subtotalprice.size() != 0) 			supplyDetailBundle.putStringArrayList("subtotalprice", delivery_subtotalprice);
		if(delivery_subtotaltax.size() != 0) 	supplyDetailBundle.putStringArrayList("subtotaltax", delivery_subtotaltax);

		return supplyDetailBundle;
	}

    /**
     * Reads a confirm reply: the text of "result" goes into the returned Bundle, and the text of
     * "reason" goes into m_loginReason for the rejection toast.
     */
    public Bundle DefaultXmlParsing(HttpEntity en)
	{
    	Bundle supplyHistoryBundle = new Bundle();

		String tag = "";

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(en.getContent(), "euc-kr");

			int eventType = parser.getEventType();

		    while (eventType != XmlPullParser.END_DOCUMENT)
		    {
		        switch (eventType)
		        {
		        case XmlPullParser.START_DOCUMENT:
		            break;
		        case XmlPullParser.START_TAG:
		        	tag = parser.getName();
		            break;
		        case XmlPullParser.TEXT:
			    	// The Bundle key is the tag name itself, so the Handler reads it back with
			    	// "result".
			    	if("result".equals(tag)) 	supplyHistoryBundle.putString(tag, parser.getText());
			    	else if("reason".equals(tag))		m_loginReason = parser.getText();
		            break;
		        case XmlPullParser.END_DOCUMENT:
		        	break;
		        case XmlPullParser.END_TAG:
		        	// A closing tag clears the current tag, so text after it is not taken as
		        	// "result" or "reason".
		        	tag = "";
		        	break;
		        }
		        
				eventType = parser.next();
		    }

			
		} catch (Exception e)
		{
			// On an error, whatever was read so far is returned; with no "result" key,
			// mDefaultHandler shows the rejection toast.
			e.printStackTrace();
		}

		return supplyHistoryBundle;
	}
}
