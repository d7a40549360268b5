/*
 * Shows a paged list of expense-approval slips that are fetched from the server as XML, and opens
 * a detail screen for a tapped slip or for a new one. sendReqCostApprovalHisToServer starts a
 * request and locks the list. mResHandler receives the HTTP reply, parses it with
 * CostReqHisXmlParsing and posts a Bundle to mCostApprovalHisHandler. That handler appends or
 * replaces rows, records the server's total count and unlocks the list. onScroll asks for the next
 * page once the last rows are visible, and the header taps re-sort the rows held in memory.
 */
package app.jaltenia.ilsongfnb.form.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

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

public class CostApprovalHistoryActivity extends MyBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private DBAdapter m_dbAdapter;
	private HnDistApplication m_thisApp;
	private int m_group;
	private String m_part;
	private String m_cpCode;
	private String m_myCode;
	private String m_myName;
	private String m_mySerial;
	private String m_myClass;

	private ServerRequest serverRequest_insert = null;
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	static final int CMD_GET_ORDERHIS = 1;

	/**
	 * Set to 1 after the first request in onCreate.
	 */
	private int m_begin = 0;

	private CostApprovalListAdapter m_costApprovalListAdapter;
	private ArrayList<CostApprovalListData> m_costApprovalListData;
	private ListView m_listView;

	private TextView m_date_V;
	private TextView m_prov_V;
	private TextView m_state_V;

	/**
	 * Total number of slips reported by the server in all_count; paging stops once the loaded list
	 * reaches this size.
	 */
	private int m_maxNoOfLimitList = 0;
	/**
	 * Offset to request next. It is set to the requested start when a request begins and advanced
	 * by the number of rows received.
	 */
	private int m_startIdxForLimitList = 0;
	/**
	 * Page size, read from the application object.
	 */
	private int m_amountAtOnce;

	private boolean m_sortUp_orderNo;
	private boolean m_sortUp_date;
	private boolean m_sortUp_prov;
	private boolean m_sortUp_chain;

	/**
	 * True from the moment a request is sent until a usable reply arrives, so that onScroll does
	 * not start a second request while one is pending.
	 */
	private boolean m_lockListView;

	private boolean m_helpLayout = false;

	// /////////////////////////////////////////////////////////////////////////////////////////
	// *********** 지출결의 이력 요청 ///////////
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			HttpEntity entity = response.getEntity();
			Bundle bundle = new Bundle();
			Message msg = mCostApprovalHisHandler.obtainMessage();
			bundle.putBundle("resp", CostReqHisXmlParsing(entity));
			msg.setData(bundle);
			mCostApprovalHisHandler.sendMessage(msg);
			return null;
		}
	};

	/**
	 * Created with the default constructor, so it runs on the thread that built the activity,
	 * where it can touch views and the adapter.
	 */
	private Handler mCostApprovalHisHandler = new Handler() {
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			Bundle data = msg.getData().getBundle("resp");
			// Null means the XML parse threw an exception. The list is cleared and unlocked only
			// when this was the first page; after a failure on a later page, the rows already
			// loaded stay and the lock stays set.
			if (data == null) {
				Toast.makeText(CostApprovalHistoryActivity.this, "지출결의 이력을 가져오지 못했습니다",
						Toast.LENGTH_SHORT).show();
				if (m_startIdxForLimitList == 0) {
					m_costApprovalListData.clear();
					m_lockListView = false;
				}

			} else if (data.getStringArrayList("slip_no") == null) {
				Toast.makeText(CostApprovalHistoryActivity.this, "현재 지출결의가 없습니다",
						Toast.LENGTH_SHORT).show();
				if (m_startIdxForLimitList == 0) {
					m_costApprovalListData.clear();
					m_lockListView = false;
				}

			} else if ((data.getStringArrayList("slip_no") != null)
					&& (data.getStringArrayList("date") != null)
					&& (data.getStringArrayList("state") != null)
					&& (data.getStringArrayList("sign_step1_userid") != null)
					&& (data.getStringArrayList("count") != null)
					&& (data.getStringArrayList("date").size() == data.getStringArrayList("slip_no").size())
					&& (data.getStringArrayList("state").size() == data.getStringArrayList("slip_no").size())
					&& (data.getStringArrayList("sign_step1_userid").size() == data.getStringArrayList("slip_no").size())) {

				m_maxNoOfLimitList = Integer.parseInt(data
						.getStringArrayList("count").get(0));

				// A start index of 0 means a fresh load, such as the first page or a reload after
				// onRestart, so old rows are dropped before the new ones are appended.
				if (m_startIdxForLimitList == 0) {
					m_costApprovalListData.clear();
				}

				int cnt = data.getStringArrayList("slip_no").size();
				// Paging example with a page size of 20 and an all_count of 45: the offset moves 0
				// → 20 → 40 → 45. After that, onScroll stops because 45 is not greater than 45.
				m_startIdxForLimitList = m_startIdxForLimitList + cnt;

				for (int i = 0; i < data.getStringArrayList("slip_no").size(); i++) {
					m_costApprovalListData.add(new CostApprovalListData(data
							.getStringArrayList("slip_no").get(i), data
							.getStringArrayList("date").get(i),
							data.getStringArrayList("state").get(i),
							data.getStringArrayList("sign_step1_userid").get(i)));
				}
				m_lockListView = false;

			} else {
				Toast.makeText(CostApprovalHistoryActivity.this, "비정상 데이터 수신",
						Toast.LENGTH_SHORT).show();
				if (m_startIdxForLimitList == 0) {
					m_costApprovalListData.clear();
					m_lockListView = false;
				}
			}

			// Runs on every branch, so the list view and the progress dialog are always updated,
			// whatever the reply was.
			m_costApprovalListAdapter.notifyDataSetChanged();
			m_pDialog.dismiss();
		}
	};

	/**
	 * Compares as strings, so dates sort by their text. That gives chronological order only if the
	 * server sends them in a fixed-width format.
	 */
	Comparator<CostApprovalListData> m_comparator_up_date = new Comparator<CostApprovalListData>() {
		@Override
		public int compare(CostApprovalListData c1, CostApprovalListData c2) {
			return c1.getCostReqDay().compareTo(c2.getCostReqDay());
		}
	};
	Comparator<CostApprovalListData> m_comparator_down_date = new Comparator<CostApprovalListData>() {
		@Override
		public int compare(CostApprovalListData c1, CostApprovalListData c2) {
			return c2.getCostReqDay().compareTo(c1.getCostReqDay());
		}
	};

	Comparator<CostApprovalListData> m_comparator_up_state = new Comparator<CostApprovalListData>() {
		@Override
		public int compare(CostApprovalListData c1, CostApprovalListData c2) {
			return c1.getState().compareTo(c2.getState());
		}
	};
	Comparator<CostApprovalListData> m_comparator_down_state = new Comparator<CostApprovalListData>() {
		@Override
		public int compare(CostApprovalListData c1, CostApprovalListData c2) {
			return c2.getState().compareTo(c1.getState());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_cost_approval_history_view);

		m_thisApp = (HnDistApplication) getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		// group defaults to 1. part is only tested for null when the request parameters are built.
		m_group = getIntent().getIntExtra("group", 1);
		m_part = getIntent().getStringExtra("part");
		Cursor c = m_dbAdapter.retrieveUser(m_group);
		// Reads the user fields from the current cursor row. If there are no rows, fixed
		// placeholder codes are used and m_myName and m_myClass stay null.
		if (c.getCount() != 0) {
			m_cpCode = c.getString(c.getColumnIndex("cp_code"));
			m_myCode = c.getString(c.getColumnIndex("my_code"));
			m_myName = c.getString(c.getColumnIndex("my_name"));
			m_myClass = c.getString(c.getColumnIndex("classify"));
			m_mySerial = c .getString(c.getColumnIndex("my_serial"));
			c.close();

		} else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			c.close();
		}

		m_dbAdapter.close();


		m_costApprovalListData = new ArrayList<CostApprovalListData>();
		m_costApprovalListAdapter = new CostApprovalListAdapter(this,
				m_costApprovalListData);

		m_listView = (ListView) findViewById(R.id.cost_req_historylist);
		m_listView.setAdapter(m_costApprovalListAdapter);
		m_listView.setOnScrollListener(this);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);


		m_date_V = (TextView) findViewById(R.id.cost_req_date);
		m_date_V.setOnClickListener(this);
		m_state_V = (TextView) findViewById(R.id.cost_req_state);
		m_state_V.setOnClickListener(this);

		Button new_req_btn = (Button) findViewById(R.id.cost_new_req_btn);
		new_req_btn.setOnClickListener(this);


		// The headers start showing ▼ with the sort flags false, so the first tap on a header
		// sorts ascending and switches it to ▲.
		m_date_V.setText("전표일자\n▼");
		m_state_V.setText("상태\n▼");

		m_sortUp_orderNo = false;
		m_sortUp_date = false;
		m_sortUp_prov = false;
		m_sortUp_chain = false;

		// Loads the first page. Later pages are requested from onScroll.
		sendReqCostApprovalHisToServer(0, m_amountAtOnce);

		m_begin = 1;
	}

	public void sendReqCostApprovalHisToServer(int startIdx, int count) {

		// Recorded before the reply arrives, because the handler uses it to decide between
		// clearing the list and appending to it.
		m_startIdxForLimitList = startIdx;

		// 서버로 데이터 전송부분
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		// With no part extra, the user's serial is sent as both user and my_serial; otherwise only
		// cp_code and the paging values are sent.
		if (m_part == null) {
			m_param.put("user", m_mySerial);
			m_param.put("my_serial", m_mySerial);
		}
		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL) + "Get_Cost_Approval_List.php", m_param,
				mResHandler, mCostApprovalHisHandler);

		m_param.put("start_count", Integer.toString(startIdx));
		m_param.put("count", Integer.toString(count));
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "지출결의 이력 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;

		// Cleared again by mCostApprovalHisHandler once a reply is accepted.
		m_lockListView = true;

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Refetches from offset 0 each time the activity returns to the front, so the reply
		// replaces the whole list.
		sendReqCostApprovalHisToServer(0, m_amountAtOnce);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Bundle extras = new Bundle();
		// Takes the row from the adapter and copies its four fields and the group into the extras
		// for CostApprovalDetailActivity.
		CostApprovalListData list_item = (CostApprovalListData) adapter.getItemAtPosition(position);
		Toast.makeText(this, "지출결의 상세내역을 선택했습니다",
				Toast.LENGTH_SHORT).show();

		Intent intent;
		intent = new Intent(this, CostApprovalDetailActivity.class);
		extras.putString("slip_no", list_item.getSlipNo());
		extras.putString("date", list_item.getCostReqDay());
		extras.putString("state", list_item.getState());
		extras.putString("sign_step1_userid", list_item.getSignStep1UserId());
		extras.putInt("group", m_group);

		intent.putExtras(extras);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 20 rows loaded, 8 visible and the first visible at position 12, 12 >= 20 -
		// 8 holds, so the next page is requested. The totalItemCount check skips the call made
		// while the list is still empty.
		if (m_maxNoOfLimitList > m_costApprovalListData.size()) {
			if (firstVisibleItem >= totalItemCount - visibleItemCount
					&& totalItemCount != 0) {
				// it is time to upload more data from internet
				if (m_lockListView == false) {
					Log.d("testTag", "Loading next items");
					sendReqCostApprovalHisToServer(
							m_startIdxForLimitList, m_amountAtOnce);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cost_req_date:
			// Sorting reorders m_costApprovalListData in place. Pages appended afterwards are
			// added at the end in server order and are not re-sorted.
			if (m_sortUp_date == false) {
				m_date_V.setText("전표일자\n▲");

				Collections.sort(m_costApprovalListData, m_comparator_up_date);
				m_sortUp_date = true;
			} else {
				m_date_V.setText("전표일자\n▼");
				Collections.sort(m_costApprovalListData,
						m_comparator_down_date);
				m_sortUp_date = false;
			}
			m_costApprovalListAdapter.notifyDataSetChanged();
			break;

		case R.id.cost_req_state:
			// The state column's direction is tracked in m_sortUp_chain.
			if (m_sortUp_chain == false) {
				m_state_V.setText("상태\n▲");
				Collections.sort(m_costApprovalListData, m_comparator_up_state);
				m_sortUp_chain = true;
			} else {
				m_state_V.setText("상태\n▼");
				Collections.sort(m_costApprovalListData,
						m_comparator_down_state);
				m_sortUp_chain = false;
			}
			m_costApprovalListAdapter.notifyDataSetChanged();
			break;

		case R.id.cost_new_req_btn:

			// Opens the same detail activity as a row tap, but passes only the group and no slip
			// fields.
			Bundle extras = new Bundle();
			Toast.makeText(this, "지출결의서 작성을 선택했습니다",
					Toast.LENGTH_SHORT).show();
			Intent intent;
			intent = new Intent(this, CostApprovalDetailActivity.class);
			extras.putInt("group", m_group);

			intent.putExtras(extras);
			startActivity(intent);
			break;

		default:
			m_costApprovalListAdapter.notifyDataSetChanged();
			break;
		}
	}

	// XmlPullParsing
	public Bundle CostReqHisXmlParsing(HttpEntity entity) {
		Bundle bundle = new Bundle();

		boolean bSlipNo = false;
		boolean bDate = false;
		boolean bState = false;
		boolean bSignUserId = false;
		boolean bCnt = false;

		String tag = "";

		ArrayList<String> slip_no_array = new ArrayList<String>();
		ArrayList<String> date_array = new ArrayList<String>();
		ArrayList<String> state_array = new ArrayList<String>();
		ArrayList<String> sign_userid_array = new ArrayList<String>();
		ArrayList<String> count_array = new ArrayList<String>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(entity.getContent(), "euc-kr");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// The flags open on every start tag and close on every end tag. Text is therefore
				// captured only between a start tag and the next end tag; whitespace after a
				// closing tag is skipped because the flags are already off.
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
					bSlipNo = true;
					bDate = true;
					bState = true;
					bSignUserId = true;
					bCnt = true;

				} else if (eventType == XmlPullParser.TEXT) {
					if (bSlipNo) {
						// slip_no
						if ("slip_no".equals(tag)) {
							slip_no_array.add(xpp.getText());
						}
					}
					if (bDate) {
						// date
						if ("date".equals(tag)) {
							date_array.add(xpp.getText());
						}
					}
					if (bState) {
						// state
						if ("state".equals(tag)) {
							state_array.add(xpp.getText());
						}
					}
					if (bSignUserId) {
						// sign_step1_userid
						if ("sign_step1_userid".equals(tag)) {
							sign_userid_array.add(xpp.getText());
						}
					}
					if (bCnt) {
						// all_count
						if ("all_count".equals(tag)) {
							count_array.add(xpp.getText());
						}
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					bSlipNo = false;
					bDate = false;
					bState = false;
					bSignUserId = false;
					bCnt = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Empty lists are left out, which is why the handler treats a missing slip_no key as "no
		// slips".
		if (slip_no_array.size() != 0) {
			bundle.putStringArrayList("slip_no", slip_no_array);
		}
		if (date_array.size() != 0) {
			bundle.putStringArrayList("date", date_array);
		}
		if (state_array.size() != 0) {
			bundle.putStringArrayList("state", state_array);
		}
		if (sign_userid_array.size() != 0) {
			bundle.putStringArrayList("sign_step1_userid", sign_userid_array);
		}
		if (count_array.size() != 0) {
			bundle.putStringArrayList("count", count_array);
		}
		return bundle;
	}

}
