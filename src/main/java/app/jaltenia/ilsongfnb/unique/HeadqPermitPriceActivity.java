/*
 * Shows the detail of one pending price-change request and lets the user approve or reject it.
 * onCreate looks up the user's cp_code and userId in the local database for the "group" extra,
 * then posts cp_code and the provCode extra to Get_CP_Confirm_List_Detail.php. Every request goes
 * through the single mResHandler, which reads m_cmd to choose the parser and the Handler to post
 * to, so m_cmd must be set before each request starts. The detail reply fills m_itemArrData for
 * the list adapter. The button opens a dialog whose approve and reject choices post to
 * Put_CP_Confirm_State_Change.php, and that reply closes the screen.
 */
package app.jaltenia.ilsongfnb.unique;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.ProviderChangePriceAdapter;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own click listener; the permit button is the only view registered with it.
 */
public class HeadqPermitPriceActivity extends MyBaseActivity implements View.OnClickListener{
	LayoutInflater m_inflater;
	private ServerRequest serverRequest_insert = null;
	
	/**
	 * Tells which request is in flight and is read by mResHandler and mDefaultHandler to pick the
	 * parser, the target Handler and the toast text. It holds only the latest command, so it is
	 * assigned before each request is started.
	 */
	private int m_cmd;
	private String m_userId;
	static final int CMD_GET_PERMIT_DETAIL = 1;
	static final int CMD_SEND_PERMIT = 2;
	static final int CMD_SEND_DENY = 3;

	/**
	 * req_state values; the permit and deny requests differ only in which of these they send.
	 */
	static final String ORDER_DENY = "1";
	static final String ORDER_PERMIT = "2";
	
	static final int DIALOG_1 = 1;
	
	/**
	 * Parameters shared by all three requests; cleared before each one is built so that only that
	 * request's keys are put.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();	
	private String m_cpCode;
	private String m_provCode;

	private int m_group;
	private ListView m_listView;
	private ProviderChangePriceAdapter m_changPriceAdapter;
	private ArrayList<ItemListData> m_itemArrData;
	private DBAdapter m_dbAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provider_change_price_view);
		
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		// Defaults to group 1 when the extra is absent; the same group is handed back when
		// navigating home.
		m_group = getIntent().getIntExtra("group", 1);
		Cursor c = m_dbAdapter.retrieveUser(m_group);
		// With no stored user, a fixed fallback cp_code is used and m_userId is left unset.
		if(c.getCount() != 0){
			m_cpCode = c.getString(c.getColumnIndex("cp_code"));
			m_userId = c.getString(c.getColumnIndex("userId"));
			c.close();
		}
		else{
			m_cpCode = "FFFFFF1";
			c.close();
		}
		// The database is needed only for this lookup, so it is closed before the network request
		// starts.
		m_dbAdapter.close();

		m_provCode = getIntent().getStringExtra("provCode");
		
		m_itemArrData = new ArrayList<ItemListData>();
		m_changPriceAdapter = new ProviderChangePriceAdapter(this,m_itemArrData);
		
		m_listView = (ListView)findViewById(R.id.itemlist_change_price);
		m_listView.setAdapter(m_changPriceAdapter);
		m_listView.setDivider(null);
		
		// 상단
		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Button permit = (Button) findViewById(R.id.permitBtn);
		permit.setOnClickListener(this);
		permit.setText("승 인");
		
		// m_cmd is set before start() so that the response handler routes the reply to
		// mOrderDetailHandler.
		m_cmd = CMD_GET_PERMIT_DETAIL;
		m_param.clear();
		m_param.put("cp_code",m_cpCode);
		m_param.put("tp_code",m_provCode);
		serverRequest_insert = new ServerRequest(
				this.getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Confirm_List_Detail.php", m_param, mResHandler,mOrderDetailHandler);
		serverRequest_insert.start();		
		
		// Whichever Handler receives the reply dismisses this dialog.
		m_pDialog = ProgressDialog.show(HeadqPermitPriceActivity.this, "", "데이터를 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Home returns to HeadqActivity with the current group; returning false for other ids leaves
	 * them to the framework.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		Bundle b = new Bundle();
		switch (item.getItemId()) {
		case android.R.id.home:
			i = new Intent(HeadqPermitPriceActivity.this,HeadqActivity.class);
			b.putInt("group", m_group);
			i.putExtras(b);
			startActivity(i);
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
    	// Builds a three-way confirmation: approve sends the permit state, reject sends the deny
    	// state, and the negative button only closes the dialog.
    	AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("가격변경승인 확인");
		dlg.setIcon(R.drawable.dlg_icon);
		dlg.setMessage("변경승인을 선택하면, 매장과 공급자에 승인 메시지가 전송됩니다.");
		dlg.setPositiveButton("승   인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int b) {
				sendPermitToServer();
			}
		});
		
		dlg.setNeutralButton("거   절", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int b) {
				sendDenyToServer();
			}
		});			
		dlg.setNegativeButton("돌아가기", null);
		dlg.show();
	}	

	/**
	 * Same steps as the detail request in onCreate, adding admin_id and req_state; the reply goes
	 * to mDefaultHandler, which finishes the activity.
	 */
	public void sendPermitToServer()
	{
		m_cmd = CMD_SEND_PERMIT;
		m_param.clear();
		m_param.put("cp_code",m_cpCode);
		m_param.put("tp_code",m_provCode);
		m_param.put("admin_id",m_userId);
		m_param.put("req_state",ORDER_PERMIT);
		serverRequest_insert = new ServerRequest(
				this.getResources().getString(R.string.SERVER_BASE_URL)+"Put_CP_Confirm_State_Change.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(HeadqPermitPriceActivity.this, "", "주문을 전송하는 중...");	
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	/**
	 * Mirrors sendPermitToServer, differing only in m_cmd and req_state; m_cmd also selects the
	 * deny toast in mDefaultHandler.
	 */
	public void sendDenyToServer()
	{
		m_cmd = CMD_SEND_DENY;
		m_param.clear();
		m_param.put("cp_code",m_cpCode);
		m_param.put("tp_code",m_provCode);
		m_param.put("admin_id",m_userId);
		m_param.put("req_state",ORDER_DENY);
		serverRequest_insert = new ServerRequest(
				this.getResources().getString(R.string.SERVER_BASE_URL)+"Put_CP_Confirm_State_Change.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(HeadqPermitPriceActivity.this, "", "주문을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	/**
	 * Parses the whole HTTP body before posting and always returns null; the parsed Bundle reaches
	 * the Handler under the key "resp". Any m_cmd other than CMD_GET_PERMIT_DETAIL is treated as a
	 * state-change reply.
	 */
	private ResponseHandler<String> mResHandler = 
			new ResponseHandler<String>(){

		@Override
		public String handleResponse(HttpResponse response)	throws ClientProtocolException, IOException 
		{
			HttpEntity resEntity = response.getEntity();
			Message msg;
			Bundle b = new Bundle();
			if(m_cmd == CMD_GET_PERMIT_DETAIL)
			{
				msg = mOrderDetailHandler.obtainMessage();
				b.putBundle("resp", OrderDetailXmlParsing(resEntity));
				msg.setData(b);
				mOrderDetailHandler.sendMessage(msg);		
			}
			else
			{
				msg = mDefaultHandler.obtainMessage();	
				b.putBundle("resp", DefaultXmlParsing(resEntity));
				msg.setData(b);
				mDefaultHandler.sendMessage(msg);		
			}
			return null;
		}
	};
	
	/**
	 * Both Handlers are created while the activity is constructed, so their messages run on the
	 * main thread, where the adapter and dialogs may be touched.
	 */
	private Handler mOrderDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			
			Bundle b = msg.getData().getBundle("resp");		
			// Clearing first keeps index i in the loop equal to the index of the item just added,
			// which the setPermit and setUnitChangePrice calls through get(i) rely on.
			m_itemArrData.clear();
			if(b == null)
			{
				Toast.makeText(HeadqPermitPriceActivity.this,"가격변경상세내역이 없습니다", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				// A missing "code" list means no pd_code element was read; a missing list for any
				// other field is reported separately as malformed data.
				if(b.getStringArrayList("code") == null)
					Toast.makeText(HeadqPermitPriceActivity.this,"가격변경상세내역조회 오류입니다", Toast.LENGTH_SHORT).show();
				else if(b.getStringArrayList("code") == null|| b.getStringArrayList("name") == null
						|| b.getStringArrayList("unitprice") == null|| b.getStringArrayList("cap") == null
						|| b.getStringArrayList("cap_post") == null|| b.getStringArrayList("unit") == null
						|| b.getStringArrayList("unittax") == null|| b.getStringArrayList("permit") == null
						|| b.getStringArrayList("afterunittax") == null|| b.getStringArrayList("afterprice") == null)
					Toast.makeText(HeadqPermitPriceActivity.this,"비정상 데이터 수신", Toast.LENGTH_SHORT).show();
				else
				{
					// Index i joins the i-th entry of every list into one item; numeric lists must
					// hold integer text (float text for cap). For example unitprice "1200" and
					// afterprice "1300" give getUnitPrice 1200 and getUnitChangePrice 1300.
					for(int i=0;i<b.getStringArrayList("code").size();i++)
					{
						String itemCode = b.getStringArrayList("code").get(i);
						String itemName = b.getStringArrayList("name").get(i);
						int unitPrice = Integer.parseInt(b.getStringArrayList("unitprice").get(i));
						float unitVolume = Float.parseFloat(b.getStringArrayList("cap").get(i));
						String unitVolumePostfix = b.getStringArrayList("cap_post").get(i);
						String unitPostfix = b.getStringArrayList("unit").get(i);
						int unittax = Integer.parseInt(b.getStringArrayList("unittax").get(i));
						// Fields this screen does not use get neutral values: empty class and
						// supply unit, no selection flags, and zero counts.
						boolean select = false;
						boolean searched = false;
						boolean package_item = false;
						String class_code = "";
						float dlvr_show_unitcount = 0;
						float quantity = 0;
						float cur_stock = 0;
						m_itemArrData.add(new ItemListData(class_code,itemCode,itemName,unitPrice,unitVolume,unitVolumePostfix,
								unitPostfix,"",select,searched,package_item,unittax,dlvr_show_unitcount,quantity,cur_stock));
						m_itemArrData.get(i).setPermit(Integer.parseInt(b.getStringArrayList("permit").get(i)));
						m_itemArrData.get(i).setUnitChangePrice(Integer.parseInt(b.getStringArrayList("afterprice").get(i)));
						m_itemArrData.get(i).setUnitChangePriceTax(Integer.parseInt(b.getStringArrayList("afterunittax").get(i)));
					}
				}
			}
			
			// m_itemArrData, the list given to the adapter in onCreate, was changed in place, so
			// the adapter is notified to redraw.
			m_changPriceAdapter.notifyDataSetChanged();

			m_pDialog.dismiss();		
		}
	};
	
	/**
	 * Handles replies to permit and deny requests. Only the exact text "true" in the result
	 * element counts as success; a missing result or any other text shows the error toast. The
	 * activity finishes whatever the outcome.
	 */
	private Handler mDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			
			Bundle b = msg.getData().getBundle("resp");			
			if(b != null)
			{
				String result = b.getString("result");
				if ("true".equals(result)) {
					Toast.makeText(HeadqPermitPriceActivity.this,m_cmd == CMD_SEND_DENY ? "거절이 전송되었습니다." : "승인이 전송되었습니다.", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(HeadqPermitPriceActivity.this,"승인전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(HeadqPermitPriceActivity.this,"전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			
			m_pDialog.dismiss();
			finish();
		}
	};
	
	/**
	 * Collects the text of each known tag into its own list, in document order. The lists line up
	 * by index only if every item carries all ten tags; an element without text adds "". If
	 * parsing throws, whatever was collected so far is still returned.
	 */
	public Bundle OrderDetailXmlParsing(HttpEntity resEntity) {
		Bundle b = new Bundle();

		ArrayList<String> code = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> unitprice = new ArrayList<String>();
		ArrayList<String> cap = new ArrayList<String>();
		ArrayList<String> cap_post = new ArrayList<String>();
		ArrayList<String> unit = new ArrayList<String>();
		ArrayList<String> permit = new ArrayList<String>();
		ArrayList<String> afterprice = new ArrayList<String>();
		ArrayList<String> unittax = new ArrayList<String>();
		ArrayList<String> afterunittax = new ArrayList<String>();
						
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			InputStream is = resEntity.getContent();
			// The body is read as EUC-KR.
			xpp.setInput(is, "euc-kr");
			int eventType = xpp.getEventType();
			String tag ="";
			// Set by a start tag of one of the ten fields and cleared once a value is stored or at
			// any closing tag, so whitespace between elements, such as after </pd_code>, is not
			// credited to the last tag.
			boolean isItemTag = false;
			do {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				} else if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
					if(tag.equals("pd_code") || tag.equals("pd_name") || tag.equals("unitprice") || tag.equals("capacity") || tag.equals("cap_post")
							|| tag.equals("unit") || tag.equals("permit") || tag.equals("after_unitprice") || tag.equals("unittax") || tag.equals("after_unittax"))
						isItemTag = true;
				} else if(eventType == XmlPullParser.TEXT || (eventType == XmlPullParser.END_TAG && isItemTag)){
					// An item tag closed without text is stored as "".
					if(isItemTag){
						// <unitprice></unitprice> gives START_TAG then END_TAG with the flag still
						// set, so "" is added; <unitprice>1200</unitprice> adds "1200" at TEXT,
						// and its END_TAG then falls to the branch below.
						String text = (eventType == XmlPullParser.TEXT) ? xpp.getText() : "";
						if (tag.equals("pd_code")) {
							code.add(text);
						} else if (tag.equals("pd_name")) {
							name.add(text);
						} else if (tag.equals("unitprice")) {
							unitprice.add(text);
						} else if (tag.equals("capacity")) {
							cap.add(text);
						} else if (tag.equals("cap_post")) {
							cap_post.add(text);
						} else if (tag.equals("unit")) {
							unit.add(text);
						} else if (tag.equals("permit")) {
							permit.add(text);
						} else if (tag.equals("after_unitprice")) {
							afterprice.add(text);
						} else if (tag.equals("unittax")) {
							unittax.add(text);
						} else if (tag.equals("after_unittax")) {
							afterunittax.add(text);
						}
						isItemTag = false;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					isItemTag = false;
				}
				eventType = xpp.next();
			} while (eventType != XmlPullParser.END_DOCUMENT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty lists are left out of the Bundle, so a reply with no items leaves "code" absent
		// and the handler shows the lookup-error toast.
		if (code.size() != 0) {
			b.putStringArrayList("code", code);
		}

		if (name.size() != 0) {
			b.putStringArrayList("name", name);
		}

		if (unitprice.size() != 0) {
			b.putStringArrayList("unitprice", unitprice);
		}

		if (cap.size() != 0) {
			b.putStringArrayList("cap", cap);
		}

		if (cap_post.size() != 0) {
			b.putStringArrayList("cap_post", cap_post);
		}

		if (unit.size() != 0) {
			b.putStringArrayList("unit", unit);
		}

		if (permit.size() != 0) {
			b.putStringArrayList("permit", permit);
		}

		if (afterprice.size() != 0) {
			b.putStringArrayList("afterprice", afterprice);
		}

		if (unittax.size() != 0) {
			b.putStringArrayList("unittax", unittax);
		}

		if (afterunittax.size() != 0) {
			b.putStringArrayList("afterunittax", afterunittax);
		}
		return b;
	}	

	/**
	 * Reads only the text of a result element. For <resp><result>true</result></resp>, the TEXT
	 * event stores result=true and the first END_TAG, </result>, returns at once; on a parse
	 * exception the Bundle comes back without result.
	 */
	public Bundle DefaultXmlParsing(HttpEntity resEntity) {
		Bundle b = new Bundle();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			InputStream is = resEntity.getContent();
			xpp.setInput(is, "euc-kr");
			int eventType = xpp.getEventType();
			String tag ="";
			do {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				} else if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					if (tag.equals("result")) {
						b.putString(tag, xpp.getText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// stop at the first closing tag
					return b;
				}
				eventType = xpp.next();
			} while (eventType != XmlPullParser.END_DOCUMENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

}
