/*
 * Shows one production item's target and actual quantities, memo and writer, and a list of source
 * items with their base and invested quantities, all loaded from the server; the user can also
 * send new quantities. onCreate reads the intent extras and the stored user, sets the date and
 * calls sendReqMgmtDetailToServer. Both send methods set m_cmd and refill the shared m_param
 * before starting a ServerRequest. mResHandler reads m_cmd to pick a parser and posts the
 * resulting Bundle to mMgmtDetailHandler or mDefaultHandler, which update the screen. An accepted
 * submit, a date change and onRestart each trigger a fresh detail request.
 */
package app.jaltenia.ilsongfnb.form.prod;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MainActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProdMgmtDetailActivity extends MyBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
	/**
	 * Selects which stored user row is loaded (1 when the extra is absent). In
	 * onOptionsItemSelected, a value of 2 sends home to ChainActivity and any other value to
	 * MainActivity.
	 */
	private int m_group;
	/**
	 * Set before each request starts and read by mResHandler when the response arrives to choose
	 * the parser and handler, so it must still hold the matching value at that point.
	 */
	private int m_cmd;

	private DBAdapter m_dbAdapter;
	private ServerRequest serverRequest_insert = null;
	/**
	 * Reused for every request and cleared first each time, so keys from the other request type
	 * are not carried over.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	private String m_cpCode;
	private String m_myCode;
	private String m_myName;
	private String m_myClass;
	private String m_mySerial;

	private String m_div;
	private String m_item;
	private String m_itemCode;
	/**
	 * A non-empty value means past data for that date is being viewed: the input button is hidden
	 * and this date is sent instead of the date button's text.
	 */
	private String m_rcvDate;
	
	private TextView m_tv_targetQnty;
	private TextView m_tv_realQnty;
	private TextView m_tv_ratio;
	private TextView m_tv_writer;
	private TextView m_tv_memo;
	private Button m_btn_date;

	private CalendarDialog m_calendar;
	private ArrayList<ProdMgmtDetailData> m_mgmtDetailData;
	private ListView m_listView;
	private ProdMgmtDetailAdapter m_mgmtDetailAdapter;
	private LayoutInflater m_inflater;

	/**
	 * Values for m_cmd, one per server script this screen calls.
	 */
	static final int CMD_GET_MGMT_DETAIL = 1;
	static final int CMD_SET_MGMT_QNTY = 2;

	private boolean m_helpLayout = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_prod_mgmt_detail);

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		m_group = getIntent().getIntExtra("group", 1);
		m_div = getIntent().getStringExtra("div");
		m_item = getIntent().getStringExtra("item");
		m_itemCode = getIntent().getStringExtra("itemCode");
		m_rcvDate = getIntent().getStringExtra("date");

		Cursor user = m_dbAdapter.retrieveUser(m_group);
		if (user.getCount() != 0) {
			m_cpCode = user.getString(user.getColumnIndex("cp_code"));
			m_myCode = user.getString(user.getColumnIndex("my_code"));
			m_myName = user.getString(user.getColumnIndex("my_name"));
			m_myClass = user.getString(user.getColumnIndex("classify"));

			m_mySerial = user.getString(user.getColumnIndex("my_serial"));
			user.close();
		} else {
			// With no stored user, only the three codes below get defaults, and m_myName and
			// m_myClass stay null.
			user.close();
			// CP user default
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
		}

		// The database is needed only for this lookup; later code uses the values copied into
		// fields.
		m_dbAdapter.close();

		TextView tvName = (TextView) findViewById(R.id.prod_name);
		tvName.setText(m_item);

		m_tv_targetQnty = (TextView) findViewById(R.id.prod_target_qnty);
		m_tv_realQnty = (TextView) findViewById(R.id.prod_real_qnty);
		m_tv_ratio = (TextView) findViewById(R.id.prod_diff_ratio);
		m_tv_writer = (TextView) findViewById(R.id.prod_writer);
		m_tv_memo = (TextView) findViewById(R.id.prod_memo);

		// 과거데이터보기인 경우
		if (m_rcvDate != null && !m_rcvDate.isEmpty()) {
			// In this mode m_btn_date stays null and neither button gets a click listener, so any
			// code reading m_btn_date must sit behind the m_rcvDate check, as in
			// sendReqMgmtDetailToServer.
			Button btn = (Button) findViewById(R.id.prod_qnty_input);
			btn.setVisibility(View.INVISIBLE);
			Button btnDate = (Button) findViewById(R.id.prod_date);
			btnDate.setText(m_rcvDate);
		} else {
			Button btn = (Button) findViewById(R.id.prod_qnty_input);
			btn.setOnClickListener(this);

			m_btn_date = (Button) findViewById(R.id.prod_date);
			m_btn_date.setOnClickListener(this);

			String M_S, D_S;

			Calendar m_cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1; single-digit months and days are
			// zero-padded, so month index 8 and day 7 become "09" and "07", joined with the year
			// by dots.
			if (m_cal.get(Calendar.MONTH) + 1 < 10)
				M_S = "0" + Integer.toString(m_cal.get(Calendar.MONTH) + 1);
			else
				M_S = Integer.toString(m_cal.get(Calendar.MONTH) + 1);
			if (m_cal.get(Calendar.DAY_OF_MONTH) < 10)
				D_S = "0" + Integer.toString(m_cal.get(Calendar.DAY_OF_MONTH));
			else
				D_S = Integer.toString(m_cal.get(Calendar.DAY_OF_MONTH));
			String date = Integer.toString(m_cal.get(Calendar.YEAR)) + "."
					+ M_S + "." + D_S;

			m_btn_date.setText(date);
		}

		// The adapter keeps this same list object, so the handler's clear and add calls followed
		// by notifyDataSetChanged refresh the ListView.
		m_mgmtDetailData = new ArrayList<ProdMgmtDetailData>();
		m_mgmtDetailAdapter = new ProdMgmtDetailAdapter(this, m_mgmtDetailData);

		m_listView = (ListView) findViewById(R.id.prod_source_list);
		m_listView.setAdapter(m_mgmtDetailAdapter);
		m_listView.setDivider(null);

		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		sendReqMgmtDetailToServer();
	}

	public void sendReqMgmtDetailToServer() {
		// Must be set before start so that mResHandler routes the response to the detail parser
		// and mMgmtDetailHandler.
		m_cmd = CMD_GET_MGMT_DETAIL;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("div", m_div);
		m_param.put("item_code", m_itemCode);
		m_param.put("item_name", m_item);
		
		//과거데이터보기인 경우와 아닌 경우가 구분되어야함. 만약 null이거나 공백이면 오늘날짜로
		if (m_rcvDate != null && !m_rcvDate.isEmpty()) {
			m_param.put("date", m_rcvDate);
		} else {
			// The date button shows today's date or the date picked in the calendar dialog, in the
			// same dotted form.
			String mDate = m_btn_date.getText().toString();
			m_param.put("date", mDate);
		}

		// The URL is the SERVER_BASE_URL string resource followed by the script name.
		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL)
				+ "Get_Prod_Mgmt_Detail.php", m_param, mResHandler,
				mMgmtDetailHandler);

		serverRequest_insert.start();

		// Dismissed in mMgmtDetailHandler once the response has been handled.
		m_pDialog = ProgressDialog.show(ProdMgmtDetailActivity.this, "",
				"생산공정 상세내역 가져오는 중...");

		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	public void sendPutMgmtDetailToServer(String tQnty, String rQnty,
			String memo) {
		m_cmd = CMD_SET_MGMT_QNTY;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("recipe_code", m_itemCode);
		m_param.put("recipe_name", m_item);
		m_param.put("target_qnty", tQnty);
		m_param.put("produce_qnty", rQnty);
		m_param.put("cpusercode", m_mySerial);
		// Reads m_btn_date, which exists only outside past-data mode; the input button that leads
		// here is hidden in that mode.
		String mDate = m_btn_date.getText().toString();
		m_param.put("date", mDate);
		m_param.put("memo", memo);
		m_param.put("recipe_type", m_div);

		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL)
				+ "Put_Prod_Mgmt_Detail.php", m_param, mResHandler,
				mDefaultHandler);

		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(ProdMgmtDetailActivity.this, "",
				"생산정보 설정 중...");

		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	/**
	 * Parses the XML body with the parser that matches m_cmd and sends the Bundle under key "resp"
	 * to the matching Handler, so views are changed only inside handleMessage on the handler's
	 * thread. It returns null because the result travels by message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			HttpEntity entity = response.getEntity();
			Bundle data = new Bundle();
			Message msg;
			
			if (m_cmd == CMD_GET_MGMT_DETAIL) {
				msg = mMgmtDetailHandler.obtainMessage();
				data.putBundle("resp", MgmtDetailXmlParsing(entity));
				msg.setData(data);
				mMgmtDetailHandler.sendMessage(msg);
			} else {
				msg = mDefaultHandler.obtainMessage();
				data.putBundle("resp", DefaultXmlParsing(entity));
				msg.setData(data);
				mDefaultHandler.sendMessage(msg);
			}
			return null;
		}
	};

	// Get_Prod_Mgmt_Detail 요청에 대한 응답
	private Handler mMgmtDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();

			m_pDialog.dismiss();

			Bundle prodData = msg.getData().getBundle("resp");

			if (prodData == null) {
				Toast.makeText(ProdMgmtDetailActivity.this,
						"생산품 상세내역이 없습니다", Toast.LENGTH_SHORT).show();
			} else if (prodData != null
					&& (prodData.getStringArrayList("target_qnty") != null
							&& prodData.getStringArrayList("real_qnty") != null
							&& prodData.getStringArrayList("writer") != null)) {

				// Reached only when the target_qnty, real_qnty and writer lists are all present;
				// each view shows the first element, and memo falls back to empty text when
				// absent.
				m_mgmtDetailData.clear();

				m_tv_targetQnty.setText(prodData
						.getStringArrayList("target_qnty").get(0));
				m_tv_realQnty
						.setText(prodData.getStringArrayList("real_qnty").get(
								0));
				m_tv_memo.setText(prodData.getStringArrayList("memo") != null
						? prodData.getStringArrayList("memo").get(0) : "");
				m_tv_writer.setText(prodData.getStringArrayList("writer").get(0));
				
				// Both first values must parse as floats. Example: target "200" and real "150"
				// give diffQnty 50.0 and diffRatio 75.0, shown as "50.0" with "(75.0%)" on the
				// next line.
				float targetQnty = Float.parseFloat(prodData.getStringArrayList("target_qnty").get(0));
				float realQnty = Float.parseFloat(prodData.getStringArrayList("real_qnty").get(0));
				
				float diffQnty = (targetQnty - realQnty);
				float diffRatio = 0;
				// A target of 0 skips the division and leaves the ratio at 0.
				if (targetQnty != 0){
					diffRatio = (realQnty / targetQnty) * 100;
				}
				
				m_tv_ratio.setText(Float.toString(diffQnty) + "\n(" + Float.toString(diffRatio) + "%)");

				// The three source lists are checked on every pass, and the loop runs over the
				// length of src_item_name, so src_unit and src_base_qnty need at least as many
				// entries; entries at the same index form one row.
				for (int i = 0; prodData.getStringArrayList("src_item_name") != null
						&& prodData.getStringArrayList("src_unit") != null
						&& prodData.getStringArrayList("src_base_qnty") != null
						&& i < prodData.getStringArrayList("src_item_name")
						.size(); i++) {
					float baseQnty = Float.parseFloat(prodData.getStringArrayList("src_base_qnty").get(i));
					// Scales the per-unit base by the target, e.g. base "0.5" with target 200
					// gives "100.0".
					float investQnty = baseQnty * targetQnty;
					m_mgmtDetailData
							.add(new ProdMgmtDetailData(prodData
									.getStringArrayList("src_item_name").get(i),
									prodData.getStringArrayList("src_unit").get(
											i), prodData.getStringArrayList(
											"src_base_qnty").get(i), Float.toString(investQnty)));
				}

			} else {
				// Also taken when the parsed Bundle is empty, since MgmtDetailXmlParsing leaves
				// out every list that found no values.
				Toast.makeText(ProdMgmtDetailActivity.this,
						"현재 생산품 상세내역이 없습니다", Toast.LENGTH_SHORT).show();
				m_mgmtDetailData.clear();
				m_tv_targetQnty.setText("");
				m_tv_realQnty.setText("");
				m_tv_ratio.setText("");
				m_tv_writer.setText("");
				m_tv_memo.setText("");
			}
			// Runs in every branch. On the null-response branch the list is not cleared, so earlier
			// rows remain.
			m_mgmtDetailAdapter.notifyDataSetChanged();
		}
	};

	// 공통 요청에 대한 응답
	private Handler mDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();

			m_pDialog.dismiss();

			Bundle prodData = msg.getData().getBundle("resp");

			// Null means DefaultXmlParsing hit an exception; otherwise only a result text of
			// exactly "true" counts as accepted, and a missing result counts as rejected.
			if (prodData != null) {
				if ("true".equals(prodData.getString("result"))) {
					Toast.makeText(ProdMgmtDetailActivity.this,
							"명령이 전송되었습니다.", Toast.LENGTH_SHORT).show();
					// On acceptance the detail is reloaded so the screen shows the saved values.
					sendReqMgmtDetailToServer();
				} else {
					Toast.makeText(ProdMgmtDetailActivity.this,
							"명령이 거절되었습니다.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ProdMgmtDetailActivity.this,
						"명령전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	public void onRestart() {
		super.onRestart();
		// Reloads the detail whenever the activity returns after being stopped.
		sendReqMgmtDetailToServer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle;
		Intent intent = null;

		switch (item.getItemId()) {
		case android.R.id.home:
			if (m_group == 2) {
				intent = new Intent(ProdMgmtDetailActivity.this,
						ChainActivity.class);
			} else {
				intent = new Intent(ProdMgmtDetailActivity.this,
						MainActivity.class);
			}
			bundle = new Bundle();
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		// Consumes the settings item without doing anything.
		case R.id.menu_settings:
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// In this file only the date button and the quantity input button get this listener, so
		// the default case handles the input button.
		switch (v.getId()) {
		case R.id.prod_date:
			m_calendar = new CalendarDialog(this, "점검일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();

			break;

		default:
			showAlertDialog();

			break;
		}

	}

	@Override
	public void onDismiss(DialogInterface dlg) {
		// The date picked in the calendar becomes the button text, and the detail is fetched again
		// for that date.
		String date = ((CalendarDialog) dlg).getStartDate();

		if (date != "") {
			m_btn_date.setText(date);
			sendReqMgmtDetailToServer();
		}
	}
	
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Inflated without a parent because the builder's setView attaches it to the dialog.
		final LinearLayout dialogLayout = (LinearLayout) m_inflater.inflate(
				R.layout.form_prod_mgmt_detail_dialog, null);

		EditText target = (EditText) dialogLayout.findViewById(R.id.prod_mgmt_input_target_qnty);
		// Each field is prefilled with the value on screen and fully selected, so typing replaces
		// it.
		target.setText(m_tv_targetQnty.getText().toString());
		target.selectAll();

		EditText real = (EditText) dialogLayout.findViewById(R.id.prod_mgmt_input_real_qnty);
		real.setText(m_tv_realQnty.getText().toString());
		real.selectAll();

		EditText memo = (EditText) dialogLayout.findViewById(R.id.prod_mgmt_input_memo);
		memo.setText(m_tv_memo.getText().toString());
		memo.selectAll();

		// The keyboard is forced open here, which is why both dialog buttons hide it again.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0 );
		
		builder.setTitle("생산정보 입력");
		builder.setIcon(R.drawable.dlg_icon);
		builder.setView(dialogLayout);
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// These are the same inflated views, looked up again to read what the user typed.
				EditText target = (EditText) dialogLayout.findViewById(R.id.prod_mgmt_input_target_qnty);
				EditText real = (EditText) dialogLayout.findViewById(R.id.prod_mgmt_input_real_qnty);
				EditText memo = (EditText) dialogLayout.findViewById(R.id.prod_mgmt_input_memo);
				
				// The texts are sent as typed; nothing here checks that they are numeric.
				sendPutMgmtDetailToServer(target.getText().toString(), real.getText().toString(),
						memo.getText().toString());

			    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(target.getWindowToken() ,  0);
			}
		});

		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// cancel info dialog
				EditText target = (EditText) dialogLayout.findViewById(R.id.prod_mgmt_input_target_qnty);
			    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(target.getWindowToken() ,  0);
			}
		});
		
		builder.show();
	}
	
	/**
	 * Collects the text of each known tag into a list in document order; the handler pairs entries
	 * that share an index. isIn is set at each start tag and cleared at each end tag, so text
	 * after a closing tag is not recorded under the previous tag name. Parse errors are printed,
	 * and whatever was collected so far is still returned, so the method always returns a Bundle.
	 */
	public Bundle MgmtDetailXmlParsing(HttpEntity entity) {
		Bundle data = new Bundle();
		String prev = "";
		boolean isIn = true;
		ArrayList<String> target_qnty = new ArrayList<String>();
		ArrayList<String> real_qnty = new ArrayList<String>();
		ArrayList<String> memo = new ArrayList<String>();
		ArrayList<String> writer = new ArrayList<String>();
		ArrayList<String> src_item_name = new ArrayList<String>();
		ArrayList<String> src_unit = new ArrayList<String>();
		ArrayList<String> src_base_qnty = new ArrayList<String>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// The response body is decoded as EUC-KR.
			xpp.setInput(entity.getContent(), "euc-kr");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					prev = xpp.getName();
					isIn = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (isIn) {
						if ("target_qnty".equals(prev)) {
							target_qnty.add(xpp.getText());
						} else if ("real_qnty".equals(prev)) {
							real_qnty.add(xpp.getText());
						} else if ("memo".equals(prev)) {
							memo.add(xpp.getText());
						} else if ("writer".equals(prev)) {
							writer.add(xpp.getText());
						} else if ("src_item_name".equals(prev)) {
							src_item_name.add(xpp.getText());
						} else if ("src_unit".equals(prev)) {
							src_unit.add(xpp.getText());
						} else if ("src_base_qnty".equals(prev)) {
							src_base_qnty.add(xpp.getText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					isIn = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty lists are left out of the Bundle, and the handler treats a missing quantity or
		// writer list as "no detail".
		if (target_qnty.size() != 0) {
			data.putStringArrayList("target_qnty", target_qnty);
		}
		if (real_qnty.size() != 0) {
			data.putStringArrayList("real_qnty", real_qnty);
		}
		if (memo.size() != 0) {
			data.putStringArrayList("memo", memo);
		}
		if (writer.size() != 0) {
			data.putStringArrayList("writer", writer);
		}
		if (src_item_name.size() != 0) {
			data.putStringArrayList("src_item_name", src_item_name);
		}
		if (src_unit.size() != 0) {
			data.putStringArrayList("src_unit", src_unit);
		}
		if (src_base_qnty.size() != 0) {
			data.putStringArrayList("src_base_qnty", src_base_qnty);
		}

		return data;
	}

	// default XMl parsing
	public Bundle DefaultXmlParsing(HttpEntity entity) {
		Bundle data = new Bundle();
		String nodeName = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(entity.getContent(), "euc-kr");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					nodeName = xpp.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					if ("result".equals(nodeName)) {
						data.putString(nodeName, xpp.getText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}
}
