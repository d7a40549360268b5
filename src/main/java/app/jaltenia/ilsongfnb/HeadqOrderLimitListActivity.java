/*
 * Loads the order-limit list from the server one page at a time and shows it through
 * HeadqOrderLimitListAdapter. onCreate reads the member's cp_code from the local database and
 * requests the first page. sendReqOrderLimitListToServer then starts a ServerRequest whose
 * response handler parses the XML reply and posts the resulting Bundle to mOrderLimitListHandler,
 * which appends records and refreshes the adapter. m_startIdxForLimitList and m_lockListView are
 * shared by these steps: the index marks where the next page starts, and the lock stops onScroll
 * from requesting again until a reply clears it. Tapping a column header flips that column's sort
 * direction and reloads from index 0.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class HeadqOrderLimitListActivity extends MyBaseActivity
										 implements AbsListView.OnScrollListener, View.OnClickListener
{
	private HnDistApplication m_thisApp;
	/**
	 * Command codes declared for this screen; the shown code never reads them.
	 */
	static final int CMD_GET_ORDERLIMIT_LIST  = 1;
	static final int CMD_SET_ORDERLIMIT  	  = 2;
	private int m_filter = 0; // 0: by provider, 1: by chain
	private int m_maxNoOfLimitList;    // total number of orderLimit list returned from server
	private int m_startIdxForLimitList;// starting index for next request loading orderLimit list
	/**
	 * Group number from the launching intent, defaulting to 1. It selects the database user and is
	 * passed back when going home.
	 */
	private int m_group;
	private TextView m_prov_V;
	private TextView m_chain_V;
	/**
	 * Each header remembers its own direction, but both write the single m_sort, so the header
	 * tapped last decides the order sent.
	 */
	private boolean m_sortUp_prov;
	private boolean m_sortUp_chain;
	/**
	 * Set while a list request is outstanding and cleared by mOrderLimitListHandler when a reply
	 * is accepted.
	 */
	private boolean m_lockListView;
	/**
	 * Page size taken from the application, used for the first request and for every later one.
	 */
	private int m_amountAtOnce;
	private ServerRequest serverRequest_insert = null;
	private String m_sort = "asc";
	/**
	 * Reused by every request and cleared at the start of each.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	private DBAdapter m_dbAdapter;
	private String m_myCode;
	private String m_cpCode;

	LayoutInflater m_inflater;

	private HeadqOrderLimitListAdapter m_orderLimitListAdapter; // adapter for orderLimit list
	private ArrayList<OrderLimitListData> m_orderLimitListData;
	private ListView m_listView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headq_orderlimit_list_view);
		m_thisApp = (HnDistApplication)getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

		m_maxNoOfLimitList = 0;

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		m_group = getIntent().getIntExtra("group", 1);

		// Looks up the stored user for this group; only cp_code is later sent to the server.
		Cursor m_cursor_member = m_dbAdapter.retrieveUser(m_group);
		// When no user row exists for the group, fixed fallback codes are used instead.
		if(m_cursor_member.getCount() != 0)
		{
			m_cpCode = m_cursor_member.getString(m_cursor_member.getColumnIndex("cp_code"));
			m_myCode = m_cursor_member.getString(m_cursor_member.getColumnIndex("my_code"));
			m_cursor_member.close();
		}
		else
		{
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_cursor_member.close();
		}

		// The database is needed only for this lookup, so it is closed straight after.
		m_dbAdapter.close();

		m_prov_V = (TextView) findViewById(R.id.hq_orderLimitList_prov);
		m_chain_V = (TextView) findViewById(R.id.hq_orderLimitList_chain);
		m_prov_V.setText("공급자 ▼");
		m_chain_V.setText("매장 ▼");
		m_prov_V.setOnClickListener(this);
		m_chain_V.setOnClickListener(this);
		// Both directions start false, so the first tap on a header sends "desc" and shows ▲.
		m_sortUp_prov = false;
		m_sortUp_chain = false;

		// list of orderLimitList data from server
		m_orderLimitListData = new ArrayList<OrderLimitListData>();
		// List of data provider for listView
		m_orderLimitListAdapter = new HeadqOrderLimitListAdapter(this, m_orderLimitListData);
		// set view with object assigned as in ListView
		m_listView = (ListView) findViewById(R.id.hq_orderLimitList);
		m_listView.setAdapter(m_orderLimitListAdapter);
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null); // remove line between each orderLimitList object

		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// request the first page of the orderLimit list
		sendReqOrderLimitListToServer(0, m_amountAtOnce);
	}

	/**
	 * Records startIdx as the page start, builds the request, starts it, shows a progress dialog
	 * and locks the list. order_case is "2" for the provider filter (0) and "1" for chain, and
	 * order_type is the current sort. Both numbers are sent as decimal strings, e.g. startIdx 40
	 * and amount 20 give start_count "40" and count "20".
	 */
	public void sendReqOrderLimitListToServer(int startIdx, int amount)
	{
		m_startIdxForLimitList = startIdx;
		// member information
		m_param.clear();
		m_param.put("cp_code" 	 , m_cpCode);

		if(m_filter == 0)
			m_param.put("order_case", "2");
		else
			m_param.put("order_case", "1");

		m_param.put("order_type" , m_sort);
		m_param.put("start_count", Integer.toString(m_startIdxForLimitList));
		m_param.put("count"	     , Integer.toString(amount));

		// The URL is the base-URL string resource plus the script name, and both handlers go with
		// the request.
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) +
												 "Get_CP_TradeLimit_List.php",
												 m_param,
												 mResHandler, mOrderLimitListHandler);
		serverRequest_insert.start();
		// This dialog is dismissed by mOrderLimitListHandler on every reply path.
		m_pDialog = ProgressDialog.show(this, "", "미수 현황 리스트요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		// Locking here stops onScroll from sending a second request for the same page.
		m_lockListView = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns false for unhandled items so the framework can still process them.
		boolean retVal = false;
		Intent intent = null;
		Bundle bundle = new Bundle();

		int id = item.getItemId();
		switch(id)
		{
		case android.R.id.home:
			// Going home restarts HeadqActivity with the same group so it shows the same member.
			intent = new Intent(this, HeadqActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			retVal = true;
			break;

		case R.id.menu_settings:
			Toast.makeText(this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();
			retVal = true;
			break;

		default:
			break;
		}

		return retVal;
	}

	@Override
	public void onClick(View v)
	{
		// Either header switches the server-side ordering column and toggles that header's own
		// direction; the other header's arrow is left unchanged.
		switch(v.getId())
		{
		case R.id.hq_orderLimitList_prov:
			m_filter = 0;
			if(!m_sortUp_prov)
			{
				m_prov_V.setText("공급자 ▲");
				m_sort = "desc";
				m_sortUp_prov = true;
			}
			else
			{
				m_prov_V.setText("공급자 ▼");
				m_sort = "asc";
				m_sortUp_prov = false;
			}
			break;

		case R.id.hq_orderLimitList_chain:
			m_filter = 1;
			if(!m_sortUp_chain)
			{
				m_chain_V.setText("매장 ▲");
				m_sort = "desc";
				m_sortUp_chain = true;
			}
			else
			{
				m_chain_V.setText("매장 ▼");
				m_sort = "asc";
				m_sortUp_chain = false;
			}
			break;

		default:
			break;
		}

		// Every tap reloads from index 0, which makes the reply handler clear the old rows before
		// adding the new order.
		sendReqOrderLimitListToServer(0, m_amountAtOnce);
	}

	// method called when scroll of list view happen
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// check if last order is reached
		if(m_maxNoOfLimitList > m_orderLimitListData.size())
		{
			// Fires once the last row is in view: with 20 rows and 8 visible, any first visible
			// index of 12 or more triggers it. The outer check stops loading once all
			// m_maxNoOfLimitList rows are held. totalItemCount != 0 skips an empty list, and the
			// lock skips while a request is outstanding.
			if((firstVisibleItem >= (totalItemCount - visibleItemCount))
				&& totalItemCount != 0
				&& m_lockListView == false)
			{
				// if there is more order data in server-side, loading them again
				Log.d("testTag", "Loading next items");
				// Uses the start index that the reply handler advanced past the rows already
				// received.
				sendReqOrderLimitListToServer(m_startIdxForLimitList, m_amountAtOnce);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}


	/**
	 * Parses the reply entity and posts the result under "resp" to mOrderLimitListHandler. A parse
	 * failure posts null, which the handler treats as an error. The value returned here is unused,
	 * since the data travels by message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>()
	{
		@Override
		public String handleResponse(HttpResponse resp) throws ClientProtocolException, IOException
		{
			HttpEntity entity = resp.getEntity();
			Bundle bundle = new Bundle();

			Message msg = mOrderLimitListHandler.obtainMessage();
			bundle.putBundle("resp", OrderLimitListXmlParsing(entity));
			msg.setData(bundle);
			mOrderLimitListHandler.sendMessage(msg);
			return null;
		}
	};

	private Handler mOrderLimitListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle;

			// Stops the request thread once its reply has arrived.
			serverRequest_insert.interrupt();
			bundle = msg.getData().getBundle("resp");

			if(bundle == null)
			{
				Toast.makeText(HeadqOrderLimitListActivity.this, "미수현황 리스트조회 오류입니다", Toast.LENGTH_SHORT).show();
				// On a first-page failure the list is emptied and unlocked; on a later page the
				// list and lock are left as they are.
				if(m_startIdxForLimitList == 0)
				{
					m_orderLimitListData.clear();
					m_lockListView = false;
				}
			}
			else
			{
				// check null of parsed arguments variables
				if(bundle.getStringArrayList("tp_code") != null &&
				   bundle.getStringArrayList("tp_name") != null &&
				   bundle.getStringArrayList("count") != null &&
				   bundle.getStringArrayList("sp_code") != null &&
				   bundle.getStringArrayList("sp_name") != null &&
				   bundle.getStringArrayList("debt")	!= null &&
				   bundle.getStringArrayList("limit") 	!= null &&
				   bundle.getStringArrayList("state") 	!= null &&
				   bundle.getStringArrayList("tmp") 	!= null)
				{
					// The first all_count value is the server's total row count, which onScroll
					// compares against the rows held.
					m_maxNoOfLimitList = Integer.parseInt(bundle.getStringArrayList("count").get(0));
					if(m_startIdxForLimitList == 0) // initial request
					{
						m_orderLimitListData.clear();
					}

					// For example, a reply of 20 records to a request starting at 20 moves the
					// next start to 40.
					int newLimitListSize = bundle.getStringArrayList("tp_code").size();
					m_startIdxForLimitList += newLimitListSize; // increase startIdx for next list request

					// Every field list is indexed by the tp_code count. An element with no text
					// adds an empty entry, so the field lists stay aligned by record.
					for(int i = 0; i < newLimitListSize; i++)
					{
						// Arguments follow the constructor's order, not the bundle keys' order:
						// limit comes before debt.
						m_orderLimitListData.add(new OrderLimitListData(bundle.getStringArrayList("tp_name").get(i),   // trader name
																bundle.getStringArrayList("tp_code").get(i),   // trader code
																bundle.getStringArrayList("sp_name").get(i),   // provider name
																bundle.getStringArrayList("sp_code").get(i),   // provider code
																bundle.getStringArrayList("limit").get(i), 	   // debt limit
																bundle.getStringArrayList("debt").get(i),      // current debt
																bundle.getStringArrayList("state").get(i),     // trade state
																bundle.getStringArrayList("tmp").get(i),       // trade tmp state
																"",
																""));
					}
					m_lockListView = false;
				}
				else
				{
					Toast.makeText(HeadqOrderLimitListActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					if(m_startIdxForLimitList == 0)
					{
						m_orderLimitListData.clear();
						m_lockListView = false;
					}
				}
			}
			// Runs on every path, so the list view and the progress dialog always reflect the
			// outcome.
			m_orderLimitListAdapter.notifyDataSetChanged();
			m_pDialog.dismiss();
		}
	};

	/**
	 * Collects the text of the known tags into parallel lists. Lists that stay empty are left out
	 * of the bundle, so the handler's null checks reject an empty reply. A parse error is printed,
	 * and null is returned.
	 */
	public Bundle OrderLimitListXmlParsing(HttpEntity entity)
	{
		Bundle bundle = new Bundle();

		// True from a start tag until that element's first text or end tag, so only the first text
		// of an element is stored and whitespace between elements is ignored.
		boolean bset_tag = false;
		ArrayList<String> arrCount     = new ArrayList<String>();
		ArrayList<String> arrTradeName = new ArrayList<String>();
		ArrayList<String> arrTradeCode = new ArrayList<String>();
		ArrayList<String> arrProvName  = new ArrayList<String>();
		ArrayList<String> arrProvCode  = new ArrayList<String>();
		ArrayList<String> arrDebt      = new ArrayList<String>();
		ArrayList<String> arrLimit     = new ArrayList<String>();
		ArrayList<String> arrState     = new ArrayList<String>();
		ArrayList<String> arrTmp  	   = new ArrayList<String>();
		String tag = "";
		XmlPullParserFactory parserFactory;
		XmlPullParser parser;

		try
		{
			parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parser = parserFactory.newPullParser();
			// The reply is decoded as EUC-KR whatever the response headers say.
			parser.setInput(entity.getContent(), "euc-kr");

			// xml parsing start
			for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					bset_tag = true;
					tag = parser.getName();
				}
				else if(eventType == XmlPullParser.TEXT || (eventType == XmlPullParser.END_TAG && bset_tag))
				{
					if(bset_tag)
					{
						// An element that ends without text stores an empty value.
						String text = (eventType == XmlPullParser.TEXT) ? parser.getText() : "";
						if("all_count".equals(tag))
						{
							// all_count is stored only from real text, so an empty all_count
							// leaves "count" out of the bundle and the reply is rejected.
							if(eventType == XmlPullParser.TEXT) arrCount.add(text);
						}
						else if("tp_name".equals(tag))
						{
							arrTradeName.add(text);
						}
						else if("tp_code".equals(tag))
						{
							arrTradeCode.add(text);
						}
						else if("sp_name".equals(tag))
						{
							arrProvName.add(text);
						}
						else if("sp_code".equals(tag))
						{
							arrProvCode.add(text);
						}
						else if("unpaid".equals(tag))
						{
							arrDebt.add(text);
						}
						else if("trade_limit".equals(tag))
						{
							arrLimit.add(text);
						}
						else if("trade_buse".equals(tag))
						{
							arrState.add(text);
						}
						else if("trade_able".equals(tag))
						{
							arrTmp.add(text);
						}
						// Cleared after one value is stored, so later text inside the same element
						// adds nothing.
						bset_tag = false;
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					// Closing a tag after its text resets the flag, so text between elements is
					// not filed under the previous tag.
					bset_tag = false;
				}
			}
		} catch (Exception e)
		{
			// Any failure, including a read error on the stream, discards everything parsed so
			// far.
			e.printStackTrace();
			return null;
		}

		// Empty lists are left out so that the handler's null checks can detect them.
		if(arrCount.size() 	   != 0) bundle.putStringArrayList("count", arrCount);
		if(arrTradeName.size() != 0) bundle.putStringArrayList("tp_name", arrTradeName);
		if(arrTradeCode.size() != 0) bundle.putStringArrayList("tp_code", arrTradeCode);
		if(arrProvName.size()  != 0) bundle.putStringArrayList("sp_name", arrProvName);
		if(arrProvCode.size()  != 0) bundle.putStringArrayList("sp_code", arrProvCode);
		if(arrDebt.size() != 0)  	 bundle.putStringArrayList("debt"   , arrDebt);
		if(arrLimit.size() != 0) 	 bundle.putStringArrayList("limit"  , arrLimit);
		if(arrState.size() != 0) 	 bundle.putStringArrayList("state"  , arrState);
		if(arrTmp.size() != 0) 		 bundle.putStringArrayList("tmp"    , arrTmp);

		return bundle;
	}
}
