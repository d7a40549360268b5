/*
 * Shows the user's approval requests as a paged list that is fetched from the server and can be
 * sorted. onCreate reads the company code and serial for the requested group from the local
 * database, then calls sendReqApprovalListToServer to start a ServerRequest. mResHandler parses
 * the XML reply into a Bundle of parallel string lists and posts it to mApprovalListHandler, which
 * appends rows to m_approvalListData on the UI thread. m_startIdxForLimitList counts the rows
 * loaded so far, m_maxNoOfLimitList holds the server's total, and m_lockListView stops onScroll
 * from asking for another page while one is pending.
 */
package app.jaltenia.ilsongfnb.form.report;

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

public class ApprovalListActivity extends MyBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * The request currently in flight; a new one replaces it on every page request, and the
	 * handler interrupts it once the reply arrives.
	 */
	private ServerRequest serverRequest_insert = null;
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	private int m_begin = 0;

	static final int CMD_GET_APPROVAL_LIST = 1;
	/**
	 * m_cmd picks how a reply is handled; m_maxNoOfLimitList is the server's total row count (its
	 * all_count tag); m_startIdxForLimitList is the offset the next page starts from.
	 */
	private int m_cmd, m_maxNoOfLimitList = 0, m_startIdxForLimitList = 0;
	private boolean m_helpLayout = false, m_lockListView;
	private ListView m_listView;
	private ApprovalListAdapter m_approvalListAdapter;
	private ArrayList<ApprovalListDataSerialize> m_approvalListData;
	private DBAdapter m_dbAdapter;
	private String m_cpCode, m_myCode, m_myName, m_myClass, m_mySerial;
	private int m_group;
	private TextView m_date_V, m_state_V, m_prov_V;
	private HnDistApplication m_thisApp;
	/**
	 * Page size, taken from the application object and used for every request.
	 */
	private int m_amountAtOnce;
	/**
	 * Only the date and state headers use these flags, and m_sortUp_chain holds the state column's
	 * direction.
	 */
	private boolean m_sortUp_orderNo, m_sortUp_date, m_sortUp_prov, m_sortUp_chain;
	
	// 서버로부터 자료를 받은 후 수행되는  루틴
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();

			Bundle event = new Bundle();

			// Replies are handled only for CMD_GET_APPROVAL_LIST; for any other m_cmd the reply is
			// dropped. A parse failure puts a null bundle under "resp".
			if (m_cmd == CMD_GET_APPROVAL_LIST) {
				Message hdlMsg = mApprovalListHandler.obtainMessage();
				event.putBundle("resp", ApprovalListXmlParsing(entity));
				hdlMsg.setData(event);
				mApprovalListHandler.sendMessage(hdlMsg);
			}

			return null;
		}
	};

	/**
	 * Created on the activity's thread, so every change to the list and the adapter happens on the
	 * UI thread.
	 */
	private Handler mApprovalListHandler = new Handler() {
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");

			m_pDialog.dismiss();
			// A null bundle means ApprovalListXmlParsing threw. The list is cleared and the lock
			// released only when this was a first-page request; after a failed later page, the
			// loaded rows and the lock both stay.
			if (bundle == null) {
				Toast.makeText(ApprovalListActivity.this, "결재리스트가 요청 응답이 없습니다", Toast.LENGTH_SHORT).show();
				if (m_startIdxForLimitList == 0) {
					m_approvalListData.clear();
					m_lockListView = false;
				}
			} else if ((bundle.getStringArrayList("idx") != null) && (bundle.getStringArrayList("table_page") != null) && (bundle.getStringArrayList("table_name") != null) && (bundle.getStringArrayList("table_idx") != null) && (bundle.getStringArrayList("table_idx_fieldname") != null)
					&& (bundle.getStringArrayList("sign_req_datetime") != null) && (bundle.getStringArrayList("pp_name") != null) && (bundle.getStringArrayList("sign_state") != null) && (bundle.getStringArrayList("sign_userid") != null) && (bundle.getStringArrayList("step1_username") != null)
					&& (bundle.getStringArrayList("latest_state") != null) && (bundle.getStringArrayList("count") != null)) {
				// The reply is accepted only when all twelve lists are present. The first entry of
				// "count" is the server's total, which onScroll compares with the loaded size.
				m_maxNoOfLimitList = Integer.parseInt((bundle.getStringArrayList("count").get(0)));
				// Offset 0 means a fresh load from onCreate or onRestart, so earlier rows are
				// replaced and not appended.
				if (m_startIdxForLimitList == 0)
					m_approvalListData.clear();
				int latestLoadedCount = bundle.getStringArrayList("table_page").size();
				// Advances the offset by the rows received. For example, with a start of 0 and 20
				// rows, the next page is requested from 20.
				m_startIdxForLimitList += latestLoadedCount;
				// Each row takes the i-th entry of every list, so the lists must be parallel and
				// at least as long as table_page.
				for (int i = 0; i < bundle.getStringArrayList("table_page").size(); i++) {
					// The user's serial goes into each row so that getStateName can tell whether
					// the row is waiting on this user.
					m_approvalListData.add(new ApprovalListDataSerialize(m_mySerial, 
							bundle.getStringArrayList("idx").get(i),
							bundle.getStringArrayList("table_page").get(i),
							bundle.getStringArrayList("table_name").get(i), 
							bundle.getStringArrayList("table_idx").get(i),
							bundle.getStringArrayList("table_idx_fieldname").get(i), 
							bundle.getStringArrayList("sign_req_datetime").get(i),
							bundle.getStringArrayList("pp_name").get(i), 
							bundle.getStringArrayList("sign_state").get(i),
							bundle.getStringArrayList("sign_userid").get(i),
							bundle.getStringArrayList("step1_username").get(i),
							bundle.getStringArrayList("latest_state").get(i)));
				}
				m_lockListView = false;
			} else {
				Toast.makeText(ApprovalListActivity.this, "결재리스트가 없습니다", Toast.LENGTH_SHORT).show();
				if (m_startIdxForLimitList == 0) {
					m_approvalListData.clear();
					m_lockListView = false;
				}
			}
			// Runs on every branch, because the adapter reads m_approvalListData directly.
			m_approvalListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_approval_list_view);
		m_thisApp = (HnDistApplication) getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		// Group 1 is used when the Intent carries no group.
		m_group = getIntent().getIntExtra("group", 1);
		Cursor c = m_dbAdapter.retrieveUser(m_group);
		if (c.getCount() != 0) {
			m_cpCode = c.getString(c.getColumnIndex("cp_code"));
			m_myCode = c.getString(c.getColumnIndex("my_code"));
			m_myName = c.getString(c.getColumnIndex("my_name"));
			m_myClass = c.getString(c.getColumnIndex("classify"));
			m_mySerial = c.getString(c.getColumnIndex("my_serial"));
			c.close();
		} else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			c.close();
		}
		m_dbAdapter.close();

		m_approvalListData = new ArrayList<ApprovalListDataSerialize>();
		// The adapter holds this same list instance, so the handler's clear and add calls show up
		// after notifyDataSetChanged.
		m_approvalListAdapter = new ApprovalListAdapter(this, m_approvalListData);

		m_listView = (ListView) findViewById(R.id.approval_list);
		m_listView.setAdapter(m_approvalListAdapter);
		m_listView.setOnScrollListener(this);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);
		
		m_date_V = (TextView) findViewById(R.id.approval_list_date);
		m_date_V.setOnClickListener(this);
		m_state_V = (TextView) findViewById(R.id.approval_list_state);
		m_state_V.setOnClickListener(this);
		
		m_date_V.setText("작성일\n▼");
		m_state_V.setText("상태\n▼");

		m_sortUp_orderNo=m_sortUp_date=m_sortUp_prov=m_sortUp_chain=false;
		
		// Loads the first page; later pages come from onScroll.
		sendReqApprovalListToServer(0, m_amountAtOnce);
		m_begin = 1;
	}

	// 서버로부터 자료를 요청하는 루틴..
	public void sendReqApprovalListToServer(int startIdx, int amountAtOnce) {
		// The offset is stored before the request starts, so the handler knows whether to replace
		// or append the rows.
		m_startIdxForLimitList = startIdx;
		m_cmd = CMD_GET_APPROVAL_LIST;
		// m_param is reused, so it is cleared to drop the previous request's values.
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("user", m_mySerial);
		m_param.put("my_serial", m_mySerial);
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Approval_List.php", m_param, mResHandler, mApprovalListHandler);
		// The paging values go into the same map after ServerRequest is built, but before start()
		// runs.
		m_param.put("start_count", Integer.toString(startIdx));
		m_param.put("count", Integer.toString(amountAtOnce));

		serverRequest_insert.start();

		// The handler dismisses this dialog on every outcome.
		m_pDialog = ProgressDialog.show(this, "", "결재리스트 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		// Holds off further onScroll requests until the handler releases the lock.
		m_lockListView = true;
	}

	@Override
	public void onRestart() {
		super.onRestart();

		// Reloads from offset 0 so the rows show changes made while the activity was stopped, for
		// example in ApprovalActivity.
		sendReqApprovalListToServer(0, m_amountAtOnce);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parentListView, View v, int position, long id) {
		Bundle bundle = new Bundle();
		// The whole row object is passed to ApprovalActivity as a Serializable, together with the
		// group.
		ApprovalListDataSerialize tmpDs = (ApprovalListDataSerialize) parentListView.getItemAtPosition(position);
		Toast.makeText(this, "결재요청 상세내역을 선택했습니다", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, ApprovalActivity.class);
		bundle.putSerializable("approvalData", tmpDs);
		bundle.putInt("group", m_group);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 목록 끝에 도달하면 다음 항목을 요청
		if (m_maxNoOfLimitList > m_approvalListData.size()) {
			// Fires when the last visible row reaches the end. For example, with 20 items and 8
			// visible, this happens from firstVisibleItem 12 on.
			if ((firstVisibleItem >= (totalItemCount - visibleItemCount))) {
				// totalItemCount 0 is skipped so that an empty list does not fire a request before
				// the first reply; the lock blocks repeat requests.
				if ((totalItemCount != 0) && !m_lockListView) {
					Log.d("testTag", "Loading next items");
					sendReqApprovalListToServer(m_startIdxForLimitList, m_amountAtOnce);
				}
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		// Each tap on a header flips its direction, and the first tap sorts ascending. Only rows
		// already loaded are reordered, and later pages are appended after them without sorting.
		switch(v.getId()) {
		case R.id.approval_list_date:
			if (m_sortUp_date==false) {
				m_date_V.setText("작성일\n▲");
				// The dates are compared as strings, so this order is chronological only while
				// every datetime has the same fixed-width format.
				Collections.sort(m_approvalListData, m_comparator_up_date);
				m_sortUp_date = true;
			} else {
				m_date_V.setText("작성일\n▼");
				Collections.sort(m_approvalListData, m_comparator_down_date);
				m_sortUp_date = false;
			}
			break;
		case R.id.approval_list_state:
			if (m_sortUp_chain==false) {
				m_state_V.setText("상태\n▲");
				// The state column is sorted by the label text from getStateName, not by the
				// numeric sign_state.
				Collections.sort(m_approvalListData, m_comparator_up_state);
				m_sortUp_chain = true;
			} else {
				m_state_V.setText("상태\n▼");
				Collections.sort(m_approvalListData, m_comparator_down_state);
				m_sortUp_chain = false;
			}
			break;
		}
		m_approvalListAdapter.notifyDataSetChanged();
	}

	Comparator<ApprovalListDataSerialize> m_comparator_up_date = new Comparator<ApprovalListDataSerialize>() {    // 작성날짜 상승차순
		public int compare(ApprovalListDataSerialize obj1, ApprovalListDataSerialize obj2) {  
		    return obj1.getSignReqDatetime().compareTo(obj2.getSignReqDatetime());
		}
	};  
	
	Comparator<ApprovalListDataSerialize> m_comparator_down_date = new Comparator<ApprovalListDataSerialize>() {      // 작성날짜 하강차순
		public int compare(ApprovalListDataSerialize obj1, ApprovalListDataSerialize obj2) {  
		    return obj2.getSignReqDatetime().compareTo(obj1.getSignReqDatetime());
		}
	}; 

	Comparator<ApprovalListDataSerialize> m_comparator_up_state = new Comparator<ApprovalListDataSerialize>() {    // 결재상태 상승차순
		public int compare(ApprovalListDataSerialize obj1, ApprovalListDataSerialize obj2) {  
		    return obj1.getStateName().compareTo(obj2.getStateName());
		}
	};  

	Comparator<ApprovalListDataSerialize> m_comparator_down_state = new Comparator<ApprovalListDataSerialize>() {    // 결재상태 하강차순
		public int compare(ApprovalListDataSerialize obj1, ApprovalListDataSerialize obj2) {  
		    return obj2.getStateName().compareTo(obj1.getStateName());
		}
	};  
	
	/**
	 * Walks the pull-parser events and adds each text node to the list for the most recent start
	 * tag, one list per field. On any exception it returns null; otherwise it returns a Bundle
	 * holding only the non-empty lists.
	 */
	public Bundle ApprovalListXmlParsing(HttpEntity entity) {
		Bundle bundleTmp = new Bundle();
		ArrayList<String> idx_str = new ArrayList<String>();
		ArrayList<String> table_page_str = new ArrayList<String>();
		ArrayList<String> table_name_str = new ArrayList<String>();
		ArrayList<String> table_idx_str = new ArrayList<String>();
		ArrayList<String> table_idx_fn_str = new ArrayList<String>();
		ArrayList<String> sign_req_datetime_str = new ArrayList<String>();
		ArrayList<String> pp_name_str = new ArrayList<String>();
		ArrayList<String> sign_state_str = new ArrayList<String>();
		ArrayList<String> sign_userid_str = new ArrayList<String>();
		ArrayList<String> step1_username_str = new ArrayList<String>();
		ArrayList<String> latest_state_str = new ArrayList<String>();
		ArrayList<String> count_str = new ArrayList<String>();

		String tagName = "";
		// The flag is cleared at each end tag, so whitespace text between elements is not added to
		// the list of the tag before it.
		boolean inside_tag = true;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// The response body is decoded as EUC-KR.
			xpp.setInput(entity.getContent(), "euc-kr");
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
					inside_tag = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (inside_tag) {
						if ("idx".equals(tagName)) {
							idx_str.add(xpp.getText());
						} else if ("table_page".equals(tagName)) {
							table_page_str.add(xpp.getText());
						} else if ("table_name".equals(tagName)) {
							table_name_str.add(xpp.getText());
						} else if ("table_idx".equals(tagName)) {
							table_idx_str.add(xpp.getText());
						} else if ("table_idx_fieldname".equals(tagName)) {
							table_idx_fn_str.add(xpp.getText());
						} else if ("sign_req_datetime".equals(tagName)) {
							sign_req_datetime_str.add(xpp.getText());
						} else if ("pp_name".equals(tagName)) {
							pp_name_str.add(xpp.getText());
						} else if ("sign_state".equals(tagName)) {
							sign_state_str.add(xpp.getText());
						} else if ("sign_userid".equals(tagName)) {
							sign_userid_str.add(xpp.getText());
						} else if ("step1_username".equals(tagName)) {
							step1_username_str.add(xpp.getText());
						} else if ("latest_state".equals(tagName)) {
							latest_state_str.add(xpp.getText());
						} else if ("all_count".equals(tagName)) {
							count_str.add(xpp.getText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					inside_tag = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Empty lists are left out, so the handler's presence check treats a reply without rows as
		// having no list.
		if (idx_str.size() != 0)
			bundleTmp.putStringArrayList("idx", idx_str);

		if (table_page_str.size() != 0)
			bundleTmp.putStringArrayList("table_page", table_page_str);

		if (table_name_str.size() != 0)
			bundleTmp.putStringArrayList("table_name", table_name_str);

		if (table_idx_str.size() != 0)
			bundleTmp.putStringArrayList("table_idx", table_idx_str);

		if (table_idx_fn_str.size() != 0)
			bundleTmp.putStringArrayList("table_idx_fieldname", table_idx_fn_str);

		if (sign_req_datetime_str.size() != 0)
			bundleTmp.putStringArrayList("sign_req_datetime", sign_req_datetime_str);

		if (pp_name_str.size() != 0)
			bundleTmp.putStringArrayList("pp_name", pp_name_str);

		if (sign_state_str.size() != 0)
			bundleTmp.putStringArrayList("sign_state", sign_state_str);

		if (sign_userid_str.size() != 0)
			bundleTmp.putStringArrayList("sign_userid", sign_userid_str);

		if (step1_username_str.size() != 0)
			bundleTmp.putStringArrayList("step1_username", step1_username_str);

		if (latest_state_str.size() != 0)
			bundleTmp.putStringArrayList("latest_state", latest_state_str);
		
		if (count_str.size() != 0)
			bundleTmp.putStringArrayList("count", count_str);

		return bundleTmp;
	}
}
