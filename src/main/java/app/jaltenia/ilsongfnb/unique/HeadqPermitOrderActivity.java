/*
 * Shows one chain order's detail lines, fetched from the server, and lets a headquarters user
 * approve or reject that order. onCreate reads the company code for the intent's group from the
 * local database, fills the header from intent extras, and starts the detail request. Every
 * request shares m_param and mResHandler. mResHandler chooses a parser by m_cmd, which must be set
 * before each request starts, and posts the parsed Bundle to one of two handlers.
 * mOrderDetailHandler rebuilds the list and adds three summary rows; mDefaultHandler reports the
 * state change and closes the activity.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;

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
 * Is the click listener only for the permit button created in onCreate; the layout's cancel button
 * is removed there.
 */
public class HeadqPermitOrderActivity extends MyBaseActivity implements View.OnClickListener {

	final static int DIALOG_1 = 1;
	/**
	 * Values of m_cmd: only CMD_GET_PERMIT_DETAIL selects the detail parser, and both send
	 * commands use the default parser and handler.
	 */
	final static int CMD_GET_PERMIT_DETAIL = 1;
	final static int CMD_SEND_PERMIT = 2;
	final static int CMD_SEND_DENY = 3;

	/**
	 * Sent as order_state to Put_CP_Order_State_Change.php; deny and permit use the same endpoint
	 * and differ only in this value.
	 */
	final static String ORDER_DENY = "1"; // 주문거절 코드
	final static String ORDER_PERMIT = "2"; // 주문승인 코드   

	/**
	 * Written before each request and read in mResHandler when the response arrives, so it decides
	 * which parser and handler get that response.
	 */
	private int m_cmd;
	LayoutInflater m_inflater;

	private String m_cpCode;
	private DBAdapter m_dbAdapter;
	private String m_orderNo;
	private int m_group;

	private ListView m_listView;
	private ChainOrderItemListAdpater m_orderAdapter; // 발주 데이터 정보 어뎁터
	private ArrayList<ItemListData> m_orderArrData;

	/**
	 * Reused by every request; each sender clears it first, so a later request carries no keys
	 * left over from an earlier one.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * Holds the latest request; each handler interrupts it once its result has been delivered.
	 */
	private ServerRequest serverRequest_insert = null;
	/**
	 * Parses the entity inside handleResponse and passes on only the resulting Bundle, under the
	 * key resp, so the list and dialogs are updated on the Handler's looper thread.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			HttpEntity resEntity = response.getEntity();
			Message msg;
			Bundle bundle = new Bundle();

			if (m_cmd == CMD_GET_PERMIT_DETAIL) {
				msg = mOrderDetailHandler.obtainMessage();
				bundle.putBundle("resp", OrderDetailXmlParsing(resEntity));
				msg.setData(bundle);
				mOrderDetailHandler.sendMessage(msg);
			} else {
				msg = mDefaultHandler.obtainMessage();
				bundle.putBundle("resp", DefaultXmlParsing(resEntity));
				msg.setData(bundle);
				mDefaultHandler.sendMessage(msg);
			}
			return null;
		}
	};

	/**
	 * Rebuilds m_orderArrData from the parallel lists in the detail bundle, then appends the
	 * summary rows.
	 */
	private Handler mOrderDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 스레드 종료
			serverRequest_insert.interrupt();
			// 메시지 확인
			Bundle b = msg.getData();
			Bundle bundle = b.getBundle("resp");
			// 주문내역 배열에 추가하기 위해서 데이터 클리어
			m_orderArrData.clear();
			// An empty bundle, from a parse exception or a reply without pd_code elements, takes
			// the second branch; a bundle that has codes but lacks any other list falls through to
			// the last branch.
			if (bundle == null)
				Toast.makeText(HeadqPermitOrderActivity.this, "주문상세내역이 없습니다",
						Toast.LENGTH_SHORT).show();
			else if (bundle.getStringArrayList("code") == null)
				Toast.makeText(HeadqPermitOrderActivity.this, "주문상세내역조회 오류입니다",
						Toast.LENGTH_SHORT).show();
			else if (bundle.getStringArrayList("code") != null
					&& bundle.getStringArrayList("name") != null
					&& bundle.getStringArrayList("unitprice") != null
					&& bundle.getStringArrayList("cap") != null
					&& bundle.getStringArrayList("cap_post") != null
					&& bundle.getStringArrayList("unit") != null
					&& bundle.getStringArrayList("unittax") != null
					&& bundle.getStringArrayList("qnty") != null) {
				int totalPrice = 0;
				int totalTax = 0;
				// The loop runs over the length of the code list, so every other list needs at
				// least that many entries. Each numeric entry must parse as an integer, and an
				// element stored as an empty string makes parseInt throw.
				for (int i = 0; i < bundle.getStringArrayList("code").size(); i++) {

					m_orderArrData.add(new ItemListData("", bundle
							.getStringArrayList("code").get(i), bundle
							.getStringArrayList("name").get(i), Integer
							.parseInt(bundle.getStringArrayList("unitprice")
									.get(i)), Integer.parseInt(bundle
							.getStringArrayList("cap").get(i)), bundle
							.getStringArrayList("cap_post").get(i), bundle
							.getStringArrayList("unit").get(i), "", false,
							false, false, Integer.parseInt(bundle
									.getStringArrayList("unittax").get(i)),
							0.0f, 0.0f, 0.0f));
					// Index i is the row just added, because the list was cleared above and
					// summary rows are appended only after the loop.
					m_orderArrData.get(i).setQuantity(
							Integer.parseInt(bundle.getStringArrayList("qnty")
									.get(i)));
					m_orderArrData.get(i).setTotalPrice();
					m_orderArrData.get(i).setTotalTax();
					// Example: two items with totals 3000 and 2000 and taxes 300 and 200 give
					// totalPrice 5000 and totalTax 500, shown below as rows of 5000, 500 and 5500.
					totalPrice += m_orderArrData.get(i).getTotalPrice();
					totalTax += m_orderArrData.get(i).getTotalTax();
				}
				// 합계금액 추가
				m_orderArrData.add(new ItemListData("", "총계", "합 계", 0, 0.0f,
						"", "", "", false, false, false, 0, 0.0f, 0.0f, 0.0f));
				// Each summary row is a placeholder item whose only meaningful value is the total
				// set right after it is added, reached through the last index.
				m_orderArrData.get(m_orderArrData.size() - 1).setTotalPrice(totalPrice);
				// 총부가세 추가
				m_orderArrData.add(new ItemListData("", "총부가세", "부 가 세", 0,
						0.0f, "", "", "", false, false, false, 0, 0.0f, 0.0f,
						0.0f));
				m_orderArrData.get(m_orderArrData.size() - 1).setTotalPrice(totalTax);
				// 총합계액 추가
				m_orderArrData.add(new ItemListData("", "총합계", "총 합 계", 0, 0.0f,
						"", "", "", false, false, false, 0, 0.0f, 0.0f, 0.0f));
				m_orderArrData.get(m_orderArrData.size() - 1).setTotalPrice(totalPrice + totalTax);
			} else
				Toast.makeText(HeadqPermitOrderActivity.this, "비정상 데이터 수신",
						Toast.LENGTH_SHORT).show();
			// Runs on every branch, so an error also shows the cleared list; it dismisses the
			// progress dialog opened when the request started.
			m_orderAdapter.notifyDataSetChanged();
			m_pDialog.dismiss();
		}
	};

	//Default결과처리 Handler
	private Handler mDefaultHandler = new Handler() {
		// Handles both permit and deny replies: success needs the result element's text to be
		// exactly "true", and either outcome closes the activity after the toast.
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt(); // 스레드 종료
			Bundle b = msg.getData(); // 메시지 확인
			Bundle bundle = b.getBundle("resp");
			if (bundle != null) {
				if ("true".equals(bundle.getString("result")))
					Toast.makeText(HeadqPermitOrderActivity.this,
							"승인이 전송되었습니다.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(HeadqPermitOrderActivity.this,
							"승인전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(HeadqPermitOrderActivity.this,
						"승인전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			m_pDialog.dismiss();
			finish(); // 해당 액티비티 닫기
		}
	};

	/**
	 * Order matters here: the company code must be read before the detail request builds m_param,
	 * and the adapter must be attached before the response handler fills m_orderArrData.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_order_history_confirm);

		//데이터베이스 조회 
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		// Defaults to group 1 when no group extra is sent; the home menu item passes the same
		// value back to HeadqActivity.
		m_group = getIntent().getIntExtra("group", 1); // 어떤 그룹으로 접속했는가 확인
		Cursor user = m_dbAdapter.retrieveUser(m_group);
		// When no user row exists for the group, a fixed company code is sent instead.
		if (user.getCount() != 0) { // 유저 데이터가 있다면
			int temp = user.getColumnIndex("cp_code");
			m_cpCode = user.getString(temp);
		} else
			m_cpCode = "FFFFFF1";
		user.close();

		// The database is needed only for this lookup and is closed before any request starts.
		m_dbAdapter.close();

		TextView chainText = (TextView) findViewById(R.id.orderDetailContent1);
		TextView orderDateText = (TextView) findViewById(R.id.orderDetailContent2);

		String date = getIntent().getStringExtra("date");
		// The date extra must be present and contain a slash: the part before it is shown as the
		// order date and the part after it as the delivery date, so a/b gives a and b. Without a
		// slash, dateSplit[1] throws.
		String[] dateSplit = date.split("/");

		chainText.setText("발 주 자 : " + getIntent().getStringExtra("chain")
		        + "\n공 급 자 : " + getIntent().getStringExtra("prov"));
		orderDateText.setText("발 주 일 : " + dateSplit[0] + "\n납 품 일 : "+ dateSplit[1]);
				
		m_orderNo = getIntent().getStringExtra("no");
		// 발주내역을 위한 데이터 리스트 생성
		m_orderArrData = new ArrayList<ItemListData>();
		m_orderAdapter = new ChainOrderItemListAdpater(this, m_orderArrData);
		m_listView = (ListView) findViewById(R.id.itemlist_p);
		m_listView.setAdapter(m_orderAdapter);
		m_listView.setDivider(null); // 디바이더 제거

		// 승인, 승인거절 선택을 위한 버튼생성
		m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layoutOrderBtn = (LinearLayout) findViewById(R.id.linearLayout_Btn);
		// The permit button takes the cancel button's place and fills the button row.
		layoutOrderBtn.removeView((Button) findViewById(R.id.cancelBtn));
		Button btnOrderPermit = new Button(this);
		btnOrderPermit.setText("승인");
		btnOrderPermit.setBackgroundColor(Color.parseColor("#ABFF0000"));
		btnOrderPermit.setTextColor(Color.parseColor("#FFFFFFFF"));
		btnOrderPermit.setOnClickListener(this);
		layoutOrderBtn.addView(btnOrderPermit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// 서버에 전송할 HashMap 데이터
		m_cmd = CMD_GET_PERMIT_DETAIL;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("order_code", m_orderNo);
		// 서버에 전송
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Order_List_Detail.php", m_param, mResHandler, mOrderDetailHandler);
		serverRequest_insert.start();

		// The progress dialog stays up until one of the handlers dismisses it.
		m_pDialog = ProgressDialog.show(this, "", "상세 데이터를 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // 메뉴 선택 처리
		Bundle bun = new Bundle();
		
		switch (item.getItemId()) {
		// Starts HeadqActivity with this screen's group but does not finish this activity.
		case android.R.id.home:
			Intent intentHome = new Intent(this, HeadqActivity.class);
			bun.putInt("group", m_group);
			intentHome.putExtras(bun);
			startActivity(intentHome);
			return true;
		case R.id.menu_settings:
			Toast.makeText(this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();
			return true;

		default:
			return false;
		}
	}

	/**
	 * The permit button is the only view registered with this listener, so every click opens the
	 * confirmation dialog.
	 */
	public void onClick(View view) { // 이벤트 처리
		AlertDialog.Builder menu_dlg = new AlertDialog.Builder(this);
		menu_dlg.setTitle("주문승인 확인");
		menu_dlg.setIcon(R.drawable.dlg_icon);
		menu_dlg.setMessage("주문 승인을 선택하면, 공급자에게 주문이 전송됩니다.");
		
		menu_dlg.setPositiveButton("주문 승인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendPermitToServer();
			}
		});

		menu_dlg.setNeutralButton("승인 거절", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendDenyToServer();
			}

		});
		// A null listener only dismisses the dialog and sends nothing.
		menu_dlg.setNegativeButton("돌아가기", null);
		menu_dlg.show();
	}

	// 서버에 승인 전송
	public void sendPermitToServer() {
		// m_cmd is set before the request starts, so the reply goes through DefaultXmlParsing to
		// mDefaultHandler.
		m_cmd = CMD_SEND_PERMIT;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("order_code", m_orderNo);
		m_param.put("order_state", ORDER_PERMIT);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_CP_Order_State_Change.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "주문승인을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	// 서버에 거부 전송
	public void sendDenyToServer() {
		// Same as sendPermitToServer except for order_state ORDER_DENY and the progress text; the
		// reply goes to the same handler.
		m_cmd = CMD_SEND_DENY;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("order_code", m_orderNo);
		m_param.put("order_state", ORDER_DENY);

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_CP_Order_State_Change.php", m_param,mResHandler, mDefaultHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "주문거절을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	/**
	 * Collects one list per tag, in document order. A list goes into the bundle only if it is
	 * non-empty, so a missing key means that tag never appeared. After an exception, an empty
	 * bundle is returned.
	 */
	public Bundle OrderDetailXmlParsing(HttpEntity resEntity) {
		// 주문데이터를 정리한 리스트
		Bundle bundle = new Bundle();
		ArrayList<String> strCode = new ArrayList<String>();
		ArrayList<String> strName = new ArrayList<String>();
		ArrayList<String> strUnitPrice = new ArrayList<String>();
		ArrayList<String> strCap = new ArrayList<String>();
		ArrayList<String> strCapPost = new ArrayList<String>();
		ArrayList<String> strUnit = new ArrayList<String>();
		ArrayList<String> strQnty = new ArrayList<String>();
		ArrayList<String> strUnittax = new ArrayList<String>();

		try {
			String tagname = "";
			boolean flag = false;
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();
			// The response body is decoded as EUC-KR.
			parser.setInput(resEntity.getContent(), "euc-kr");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// The flag is set at a start tag and cleared once the element's text is stored or
				// at an end tag. An element without text is stored as an empty string. Only text
				// inside an open element is stored, and whitespace between a closing tag and the
				// next opening tag is skipped.
				if (eventType == XmlPullParser.START_TAG) {
					tagname = parser.getName(); // tagname에 태그명을 가져온다.
					flag = true;
				} else if (eventType == XmlPullParser.TEXT
						|| (eventType == XmlPullParser.END_TAG && flag == true)) {
					if (flag == true) { //태그명에 따른 데이터 저장
						// Adding an empty string keeps that list at one entry per element, so
						// index i lines up across lists when each product carries every tag.
						String text = (eventType == XmlPullParser.TEXT) ? parser.getText() : "";
						// Tags not listed here are ignored; capacity is returned under the key cap
						// and unitcount under qnty.
						if ("pd_code".equals(tagname))
							strCode.add(text);
						else if ("pd_name".equals(tagname))
							strName.add(text);
						else if ("unitprice".equals(tagname))
							strUnitPrice.add(text);
						else if ("capacity".equals(tagname))
							strCap.add(text);
						else if ("cap_post".equals(tagname))
							strCapPost.add(text);
						else if ("unit".equals(tagname))
							strUnit.add(text);
						else if ("unitcount".equals(tagname))
							strQnty.add(text);
						else if ("unittax".equals(tagname))
							strUnittax.add(text);
					}
					flag = false;
				} else if (eventType == XmlPullParser.END_TAG)
					flag = false;
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Anything collected before the exception is discarded.
			return new Bundle();
		}
		// 리스트 안에 데이터가 있다면 bundle에 저장
		if (strCode.size() != 0)
			bundle.putStringArrayList("code", strCode);
		if (strName.size() != 0)
			bundle.putStringArrayList("name", strName);
		if (strUnitPrice.size() != 0)
			bundle.putStringArrayList("unitprice", strUnitPrice);
		if (strCap.size() != 0)
			bundle.putStringArrayList("cap", strCap);
		if (strCapPost.size() != 0)
			bundle.putStringArrayList("cap_post", strCapPost);
		if (strUnit.size() != 0)
			bundle.putStringArrayList("unit", strUnit);
		if (strQnty.size() != 0)
			bundle.putStringArrayList("qnty", strQnty);
		if (strUnittax.size() != 0)
			bundle.putStringArrayList("unittax", strUnittax);

		return bundle;
	}

	/**
	 * Stores the text of a result element under the key result and stops at the first end tag, so
	 * only a result seen before any element closes is kept. After an exception, whatever was
	 * stored so far is returned.
	 */
	public Bundle DefaultXmlParsing(HttpEntity resEntity) {
		Bundle bundle = new Bundle();
		try {
			String tagname = "";
			boolean flag = false;
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(resEntity.getContent(), "euc-kr");

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (parserEvent == XmlPullParser.START_TAG) {
					tagname = parser.getName(); // tagname에 태그명을 가져온다.
					flag = true;
				} else if (parserEvent == XmlPullParser.TEXT) {
					if (flag == true) {
						if ("result".equals(tagname))
							bundle.putString(tagname, parser.getText());
					}
				} else if (parserEvent == XmlPullParser.END_TAG)
					break;
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}
}
