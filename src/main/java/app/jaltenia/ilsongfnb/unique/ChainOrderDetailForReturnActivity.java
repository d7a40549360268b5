/*
 * Shows one order's delivered items so that a single item can be picked for return. onCreate reads
 * the user's codes from the local database and the order header from the intent, then starts a
 * ServerRequest for the delivery detail. mResHandler parses the XML reply with
 * SupplyDetailXmlParsing into parallel string lists and posts them to mSupplyDetailHandler. That
 * handler rebuilds the shared item list, adds three summary rows and refreshes the list view.
 * Tapping a row opens ReturnActivity, and an OK result from it is passed back to this activity's
 * caller before the activity finishes.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * Acts as its own list click listener, so each tapped row leads to the return screen.
 */
public class ChainOrderDetailForReturnActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Selects the branch that mResHandler takes; onCreate sets m_cmd to this value before the
	 * request starts.
	 */
	static final int CMD_GET_ORDERDETAIL = 1;
	static final int CMD_SEND_SUPPLY_COMLETE = 3;
	static final int CMD_SEND_ORDER_CANCEL = 2;
	/**
	 * Request code matched in onActivityResult; only results for this code close the screen.
	 */
	static final int REQ_RETURN_ITEM_ACTIVITY = 335;
	static final int REQ_ORDER_MODIFY = 370;
	static final String SUPLLY_COMPLETE = "5";
	static final String ORDER_STATE_ORDER_CANCEL = "9";
	private ListView m_listView;
	/**
	 * Backing list shared by reference with m_orderAdapter, so the handler edits it in place and
	 * then notifies the adapter.
	 */
	private ArrayList<SupplyItemListData> m_orderArrData;
	private int m_group;
	/**
	 * Read by mResHandler when the reply arrives to decide how to treat it, so it must be set
	 * before the request starts.
	 */
	private int m_cmd;
	private String m_orderState;
	private String m_orderNo;
	private String m_sp_code;

	private String m_cpCode;
	private String m_myCode;
	/**
	 * Request parameters, cleared and refilled before a request so that stale keys are not sent.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	private DBAdapter m_dbAdapter;
	private String m_tp_code;
	private String m_tp_name;
	/**
	 * Kept so the detail handler can interrupt the request once its reply is handled.
	 */
	private ServerRequest serverRequest_insert = null;
	private String m_sel_deliveryDate = "";

	private SupplyOrderItemListAdapter m_orderAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_order_history_confirm);

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		Intent i = getIntent();
		m_group = i.getIntExtra("group", 1);

		// Looks up the user row for the group; when no row exists, both codes fall back to the
		// same fixed value so the request still has parameters.
		Cursor c = m_dbAdapter.retrieveUser(m_group);
		if (c.getCount() != 0) {
			m_cpCode = c.getString(c.getColumnIndex("cp_code"));
			m_myCode = c.getString(c.getColumnIndex("my_code"));
			c.close();
		} else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			c.close();
		}
		// The database is needed only for these two codes, so it is closed right away.
		m_dbAdapter.close();

		TextView dataSet1 = (TextView) findViewById(R.id.orderDetailContent1);
		TextView dataSet2 = (TextView) findViewById(R.id.orderDetailContent2);
		m_sel_deliveryDate = getIntent().getStringExtra("deli_date");
		m_orderNo = getIntent().getStringExtra("no");
		m_orderState = getIntent().getStringExtra("state");
		m_sp_code = getIntent().getStringExtra("chainCode");
		m_tp_code = getIntent().getStringExtra("provCode");
		m_tp_name = getIntent().getStringExtra("prov");

		// The date extra must hold at least two parts separated by a slash: the first is shown as
		// the order date and the second as the confirmation date. With no slash, split[1] throws.
		String temp = getIntent().getStringExtra("date");
		String[] split = temp.split("/");
		String date1 = split[0];
		String date2 = split[1];

		dataSet1.setText("발 주 자 : " + getIntent().getStringExtra("chain") + "\n공 급 자 : " + getIntent().getStringExtra("prov"));
		dataSet2.setText("발 주 일 : " + date1 + "\n확 인 일 : " + date2);
		
		m_orderArrData = new ArrayList<SupplyItemListData>();
		m_orderAdapter = new SupplyOrderItemListAdapter(ChainOrderDetailForReturnActivity.this, m_orderArrData);

		// m_cmd is set before start, so mResHandler takes the detail branch when the reply comes.
		m_cmd = CMD_GET_ORDERDETAIL;
		m_param.clear();
		// The sp_code parameter comes from the user's own code, not from the chainCode extra.
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("order_code", m_orderNo);

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_SP_Delivery_List_Detail.php", m_param, mResHandler,
				mSupplyDetailHandler);

		serverRequest_insert.start();

		// mSupplyDetailHandler dismisses this dialog in each of its branches.
		m_pDialog = ProgressDialog.show(this, "", "데이터를 가져오는 중...");

		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;

		m_listView = (ListView) findViewById(R.id.itemlist_p);
		// The list stays empty until the detail handler fills the shared list.
		m_listView.setAdapter(m_orderAdapter);
		m_listView.setDivider(null);
		m_listView.setOnItemClickListener(this);

		((LinearLayout) findViewById(R.id.linearLayout_Btn)).setVisibility(View.GONE);

		
	}

	/**
	 * Runs when the HTTP reply arrives. It parses the body at once and hands the result to
	 * mSupplyDetailHandler as a nested bundle under "resp", returning null because the result
	 * travels by message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			Bundle resp;
			Message msg;
			Bundle params = new Bundle();

			if (m_cmd == CMD_GET_ORDERDETAIL) {

				msg = mSupplyDetailHandler.obtainMessage();
				resp = SupplyDetailXmlParsing(entity);
				params.putBundle("resp", resp);
				msg.setData(params);
				mSupplyDetailHandler.sendMessage(msg);
			}
			return null;
		}
	};
	
	/**
	 * Checks run in order: no bundle; no name list; any other required list missing; otherwise
	 * rows are built. An empty bundle from a parse failure, or a reply with no items, lands in the
	 * name check, because the parser stores only non-empty lists.
	 */
	private Handler mSupplyDetailHandler = new Handler() {
		public void handleMessage(Message msg) {

			// The reply has been handled, so the request thread is interrupted.
			serverRequest_insert.interrupt();

			Bundle bundle = msg.getData().getBundle("resp");

			int i;
			
			String b_code;
			String b_name;
			int b_unitprice;
			float b_cap;
			String b_caupost;
			String b_unit;
			String b_addition = "";
			boolean b_stock = false;
			boolean b_essent = false;
			boolean b_use = false;
			boolean b_orderstate = false;
			int b_untax = 0;
			float b_dlvunitcnt = 0f;

			// Cleared first, so a failed reply leaves an empty list rather than the previous rows.
			m_orderArrData.clear();

			if(bundle == null){
				Toast.makeText(ChainOrderDetailForReturnActivity.this, "납품상세내역이 없습니다", Toast.LENGTH_SHORT).show();

			}
			else if(bundle.getStringArrayList("name") == null){
				Toast.makeText(ChainOrderDetailForReturnActivity.this, "납품상세내역 조회 오류입니다", Toast.LENGTH_SHORT).show();

			}
			else if(bundle.getStringArrayList("code") == null 
			|| bundle.getStringArrayList("name") == null 
			|| bundle.getStringArrayList("unitprice") == null
			|| bundle.getStringArrayList("cap") == null 
			|| bundle.getStringArrayList("cap_post") == null
			|| bundle.getStringArrayList("unit") == null 
			|| bundle.getStringArrayList("supply_unit") == null 
			|| bundle.getStringArrayList("unittax") == null 
			|| bundle.getStringArrayList("dlvr_show_unitcount") == null 
			|| bundle.getStringArrayList("subtotalprice") == null 
			|| bundle.getStringArrayList("subtotaltax") == null 
			|| bundle.getStringArrayList("qnty") == null
			|| bundle.getStringArrayList("order_state") == null
			){
				Toast.makeText(ChainOrderDetailForReturnActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			}
			else{
			
			int tot_supply_subtotal_price = 0;
			int tot_subtotal_tax = 0;
			
			// Rows are counted by the name list and every other list is read at the same index, so
			// each must be at least as long as name. A number that does not parse makes the parse
			// call throw.
			for (i = 0; i < bundle.getStringArrayList("name").size(); i++) {
				b_code = bundle.getStringArrayList("code").get(i);
				b_name = bundle.getStringArrayList("name").get(i);
				b_unitprice = Integer.parseInt(bundle.getStringArrayList("unitprice").get(i));
				b_cap = Float.parseFloat(bundle.getStringArrayList("cap").get(i));
				b_caupost = bundle.getStringArrayList("cap_post").get(i);
				b_unit = bundle.getStringArrayList("unit").get(i);
				b_untax = Integer.parseInt(bundle.getStringArrayList("unittax").get(i));
				b_dlvunitcnt = Float.parseFloat(bundle.getStringArrayList("dlvr_show_unitcount").get(i));

				// The row's order state flag is true only for the state string "6".
				b_orderstate = "6".equals(	bundle.getStringArrayList("order_state").get(i));


				m_orderArrData.add(new SupplyItemListData(b_addition, b_code, b_name, b_unitprice, b_cap, b_caupost, b_unit, b_addition, b_stock, b_essent, b_use, b_orderstate, b_untax, b_dlvunitcnt));

				// The ordered quantity and its total are set first; when delivery counts were
				// sent, the supply quantity and its computed totals are set as well.
				m_orderArrData.get(i).setQuantity(Float.parseFloat(bundle.getStringArrayList("qnty").get(i)));
				m_orderArrData.get(i).setTotalPrice();
				//기존 supply_qnty 변경
				if(bundle.getStringArrayList("delivery_unitcount")!=null){
					m_orderArrData.get(i).setSupplyQnty(Float.parseFloat(bundle.getStringArrayList("delivery_unitcount").get(i)));
					m_orderArrData.get(i).setSupplyTotalPrice();
					m_orderArrData.get(i).setSupplyTotalTax();
				}
							
				// The server's delivery subtotal and tax then replace any computed supply totals
				// and are added into the running sums for the summary rows.
				m_orderArrData.get(i).setSupplyTotalPrice(Float.parseFloat(bundle.getStringArrayList("subtotalprice").get(i)));
				tot_supply_subtotal_price += m_orderArrData.get(i).getSupplyTotalPrice();
				m_orderArrData.get(i).setSupplyTotalTax(Float.parseFloat(bundle.getStringArrayList("subtotaltax").get(i)));
				tot_subtotal_tax += m_orderArrData.get(i).getSupplyTotalTax();

			}

			// Three summary rows follow the items: price total, tax total and their sum. For
			// subtotals 1000 and 2000 with taxes 100 and 200, they show 3000, 300 and 3300.
			m_orderArrData.add(new SupplyItemListData(b_addition, "총계", "합 계", 0, 0, b_addition, b_addition, b_addition, b_stock, b_essent, b_use, true, 0, 0));
			m_orderArrData.get(m_orderArrData.size() - 1).setSupplyTotalPrice(tot_supply_subtotal_price);
			m_orderArrData.get(m_orderArrData.size() - 1).setPermit(4);
			
			m_orderArrData.add(new SupplyItemListData(b_addition, "총부가세", "부 가 세", 0, 0, b_addition, b_addition, b_addition, b_stock, b_essent, b_use, true, 0, 0));
			m_orderArrData.get(m_orderArrData.size() - 1).setSupplyTotalPrice(tot_subtotal_tax);
			m_orderArrData.get(m_orderArrData.size() - 1).setPermit(4);

			m_orderArrData.add(new SupplyItemListData(b_addition, "총합계", "총 합 계", 0, 0, b_addition, b_addition, b_addition, b_stock, b_essent, b_use, true, 0, 0));
			m_orderArrData.get(m_orderArrData.size() - 1).setSupplyTotalPrice(tot_supply_subtotal_price + tot_subtotal_tax);
			m_orderArrData.get(m_orderArrData.size() - 1).setPermit(4);
			}

			// Reached after every branch, so the list view refreshes and the dialog closes even
			// when an error toast was shown.
			m_orderAdapter.notifyDataSetChanged();

			m_pDialog.dismiss();
		}
	};

	/**
	 * Passes the order header and the tapped row's code, name, unit postfix, unit price and supply
	 * quantity to ReturnActivity, then waits for its result.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

		Bundle bun = new Bundle();

		SupplyItemListData supplyItem = (SupplyItemListData) parent.getItemAtPosition(position);	
		Intent i = new Intent(this, ReturnActivity.class);

		bun.putString("deli_date", m_sel_deliveryDate);
		bun.putString("order_code", m_orderNo);
		bun.putString("tp_code", m_tp_code);
		bun.putString("tp_name", m_tp_name);
		bun.putString("pd_code", supplyItem.getItemCode());
		bun.putString("pd_name", supplyItem.getItemName());
		bun.putString("unit", supplyItem.getUnitPostfix());
		bun.putInt("unitprice", supplyItem.getUnitPrice());
		// The supply quantity travels as a string, for example "3.0" for a float value of 3.
		bun.putString("supply_qnty", Float.toString(supplyItem.getSupplyQnty()));

		bun.putInt("group", m_group);
		i.putExtras(bun);

		startActivityForResult(i, REQ_RETURN_ITEM_ACTIVITY);
		
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

		// Any result other than OK leaves this screen open.
		if (arg1 != RESULT_OK)
			return;

		// A completed return closes this screen and reports OK with an empty intent to its own
		// caller.
		if (arg0 == REQ_RETURN_ITEM_ACTIVITY) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items added, so the menu has no entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		Bundle bun = new Bundle();

		switch (item.getItemId()) {
		// The home button opens ChainActivity with the same group; this activity is not finished.
		case android.R.id.home:
			i = new Intent(this, ChainActivity.class);
			bun.putInt("group", m_group);
			i.putExtras(bun);
			startActivity(i);
			return true;

		}

		return false;
	}

	/**
	 * Reads the body as euc-kr and collects each known element's text into its own list in
	 * document order, so entries at the same index belong to the same item. Some keys differ from
	 * their tag names: unitcount is stored under qnty, capacity under cap, delivery_unit under
	 * supply_unit, and delivery_subtotalprice and delivery_subtotaltax under subtotalprice and
	 * subtotaltax.
	 */
	public Bundle SupplyDetailXmlParsing(HttpEntity entity) {
		Bundle orderlist = new Bundle();

		ArrayList<String> codeDataList = new ArrayList<String>();
		ArrayList<String> nameDataList = new ArrayList<String>();
		ArrayList<String> priceDataList = new ArrayList<String>();
		ArrayList<String> unitDataList = new ArrayList<String>();
		ArrayList<String> capDataList = new ArrayList<String>();
		ArrayList<String> postfixList = new ArrayList<String>();
		ArrayList<String> qntyDataList = new ArrayList<String>();
		ArrayList<String> supplyQntyDataList = new ArrayList<String>();
		ArrayList<String> supplyUnitDataList = new ArrayList<String>();
		ArrayList<String> orderStateDataList = new ArrayList<String>();
		ArrayList<String> untaxList = new ArrayList<String>();
		ArrayList<String> dlvrshowunitcountList = new ArrayList<String>();
		ArrayList<String> supplytotalpriceList = new ArrayList<String>();
		ArrayList<String> supplytotaltaxList = new ArrayList<String>();
		

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser parser = factory.newPullParser();
			parser.setInput(entity.getContent(), "euc-kr");

			int eventType = parser.getEventType();

			// set_pd_code stays true from a start tag until the next end tag, so whitespace after
			// an element and a parent's end tag are not recorded. got_text notes whether the
			// current element has already given text.
			boolean set_pd_code = true;
			boolean got_text = false;
			
			String n = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					n = parser.getName();
					set_pd_code = true;
					got_text = false;
					break;

				case XmlPullParser.TEXT:
				case XmlPullParser.END_TAG:
					// An empty element has no text event, so its end tag records an empty value.
					String text = eventType == XmlPullParser.TEXT ? parser.getText() : "";
					// Trace for <unit>kg</unit>: the text event records kg and sets got_text, so
					// the end tag records nothing. For <unit/>, only the end tag arrives, and it
					// records an empty string so the lists stay aligned.
					if (set_pd_code && (eventType == XmlPullParser.TEXT || !got_text)) {
						if ("pd_code".equals(n)) {
							codeDataList.add(text);
						}
						if ("pd_name".equals(n)) {
							nameDataList.add(text);
						}
						else if ("unitprice".equals(n)) {
							priceDataList.add(text);
						}
						else if ("capacity".equals(n)) {
							capDataList.add(text);
						}
						else if ("cap_post".equals(n)) {
							postfixList.add(text);
						}
						else if ("unit".equals(n)) {
							unitDataList.add(text);
						}
						else if ("unitcount".equals(n)) {
							qntyDataList.add(text);
						}
						else if ("delivery_unitcount".equals(n)) {
							supplyQntyDataList.add(text);
						}
						else if ("delivery_unit".equals(n)) {
							supplyUnitDataList.add(text);
						}
						else if ("order_state".equals(n)) {
							orderStateDataList.add(text);
						}
						else if ("unittax".equals(n)) {
							untaxList.add(text);
						}
						else if ("dlvr_show_unitcount".equals(n)) {
							dlvrshowunitcountList.add(text);
						}
						else if ("delivery_subtotalprice".equals(n)) {
							supplytotalpriceList.add(text);
						}
						else if ("delivery_subtotaltax".equals(n)) {
							supplytotaltaxList.add(text);
						}
					}
					if (eventType == XmlPullParser.END_TAG)
						set_pd_code = false;
					else
						got_text = true;
					break;
				}

				eventType = parser.next();

			}

		}

		catch (Exception e) {
			e.printStackTrace();
			return new Bundle();
		}

		// A key is stored only when its list is non-empty, so an absent key means the reply had no
		// such element, and the detail handler treats that as missing data.
		if(codeDataList.size()!=0)
			orderlist.putStringArrayList("code", codeDataList);
		if(nameDataList.size()!=0)
			orderlist.putStringArrayList("name", nameDataList);
		if(priceDataList.size()!=0)
			orderlist.putStringArrayList("unitprice", priceDataList);
		if(capDataList.size()!=0)
			orderlist.putStringArrayList("cap", capDataList);
		if(postfixList.size()!=0)
			orderlist.putStringArrayList("cap_post", postfixList);
		if(unitDataList.size()!=0)
			orderlist.putStringArrayList("unit", unitDataList);
		if(qntyDataList.size()!=0)
			orderlist.putStringArrayList("qnty", qntyDataList);
		if(supplyQntyDataList.size()!=0)
			orderlist.putStringArrayList("delivery_unitcount", supplyQntyDataList);
		if(supplyUnitDataList.size()!=0)
			orderlist.putStringArrayList("supply_unit", supplyUnitDataList);	
		if(orderStateDataList.size()!=0)
			orderlist.putStringArrayList("order_state", orderStateDataList);
		if(untaxList.size()!=0)
			orderlist.putStringArrayList("unittax", untaxList);
		if(dlvrshowunitcountList.size()!=0)
			orderlist.putStringArrayList("dlvr_show_unitcount", dlvrshowunitcountList);	
		if(supplytotalpriceList.size()!=0)
			orderlist.putStringArrayList("subtotalprice", supplytotalpriceList);
		if(supplytotaltaxList.size()!=0)
			orderlist.putStringArrayList("subtotaltax", supplytotaltaxList);

		return orderlist;
	}

}
