/*
 * Records delivered quantities of items for a store picked from a spinner, then uploads them.
 * onCreate reads the user's codes and the store list for the group from the local database, then
 * asks the server for the item list. The shared response handler parses each reply with the parser
 * that m_cmd selects and hands the resulting Bundle to a Handler, which either fills the list or
 * reports the upload result. Tapping an item opens a quantity dialog, and the send button opens a
 * confirm dialog built from items with a nonzero quantity. Confirming uploads those items and
 * resets every quantity. Both requests reuse m_param, m_cmd and serverRequest_insert, so each
 * request sets them before it starts.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;

import java.io.IOException;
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
 * Acts as its own listener for spinner selection, the send button and list item taps, so each
 * callback below reads and writes the shared fields directly.
 */
public class LiquorSupplyActivity extends Activity 
  implements
	AdapterView.OnItemSelectedListener,
	View.OnClickListener,
	AdapterView.OnItemClickListener
{
	/* Server commands */
	static final int CMD_GET_ITEMS = 1;
	/**
	 * Values of m_cmd: mResHandler reads m_cmd when the reply arrives to pick the parser, so it
	 * must be set before the request starts.
	 */
	static final int CMD_SEND_SUPPLY = 2;
	
	/* AlertDialog */
	static final int DIALOG_1 = 1;
	/**
	 * Ids passed to showAlertDialog: DIALOG_1 asks for the quantity of the tapped item, and
	 * DIALOG_2 shows the confirm list before upload.
	 */
	static final int DIALOG_2 = 2;
	
	/* Lookup Tables */
	private List<String> m_chains;
	/**
	 * Filled in the same loop as m_chains, so index i of m_chains is the spinner label whose store
	 * code is at index i here; the spinner position therefore picks the code sent as sp_code.
	 */
	private List<String> m_chainCodes;
	
	/* Transaction */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * Post parameters, cleared and refilled by each request, so the map holds only the last
	 * request's keys.
	 */
	private ServerRequest serverRequest_insert = null;
	private int m_cmd;
	
	/* Order List */
	private ArrayList<ItemListData> m_arrData;
	/**
	 * Adapter over m_arrData; a quantity change shows in the list only after notifyDataSetChanged
	 * is called on it.
	 */
	private ChainOrderItemListAdpater m_adapter;
	/* Items with a quantity set, shown in the confirm dialog and sent to the server */
	private ArrayList<ItemListData> m_orderItems = new ArrayList<ItemListData>();
	
	/* Layout */
	private LayoutInflater m_inflater;
	/**
	 * Item tapped in the list; the quantity dialog's confirm button writes the entered value into
	 * this same object, which is an element of m_arrData.
	 */
	private ItemListData m_selItem;
	
	/* From the previous view */
	private int m_group;
	private DBAdapter m_dbAdapter;
	
	/* From the local db */
	private String m_cpCode;
	private String m_myCode;
	
	/* Widget */
	private ListView m_listView;
	/**
	 * Replaced by each request and dismissed by the handler that receives that request's reply.
	 */
	private ProgressDialog m_pDialog;
	
	/* State */
	private int m_curSpinnerElmt;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liquor_supply_view);
		
		/**
		 * Retreive information from the local db
		 */
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		/* Process group from the previous view */
    	m_group = getIntent().getIntExtra("group", 1);
    	Cursor c = null;
    	
		/* From the local db */
    	c  = m_dbAdapter.retrieveUser(m_group);
    	if (c.getCount() != 0) {
			m_cpCode = c.getString(c.getColumnIndex("cp_code"));
			m_myCode = c.getString(c.getColumnIndex("my_code"));
       		c.close();
    	}
    	else {
    		// When the group has no stored user, both codes fall back to the same fixed code and
    		// the item request still goes out with it.
    		m_cpCode = "FFFFFF1";
    		m_myCode = "FFFFFF1";
    		c.close();
    	}
    		
        /* Load the business entity names and codes as lookup table
         * Set the names on the spinner
         */
   		m_chains = new ArrayList<String>();
    	m_chainCodes = new ArrayList<String>();
      	c = m_dbAdapter.retrieveAllBzEntity(m_group);				// get cursor
    	// Each row adds its name and code together, keeping the two lookup lists the same length.
    	for (int i = 0; i < c.getCount(); i++) {
    		m_chains.add(c.getString(c.getColumnIndex("name")));
    		m_chainCodes.add(c.getString(c.getColumnIndex("code")));
    		c.moveToNext();
    	}
    	c.close();
    	// Closed once both lookups are done; later steps use only the copied codes and lists.
    	m_dbAdapter.close();
    	
    	Spinner spinner = (Spinner) this.findViewById(R.id.liq_chainName);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, m_chains);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(adapter);
    	spinner.setOnItemSelectedListener(this);
    	// Position 0 counts as selected until the spinner reports a selection. The send button
    	// opens the confirm dialog, which indexes m_chains, only when it holds an entity.
    	m_curSpinnerElmt = 0;
    
    	/**
    	 * Server Communication
    	 * - Retrieve order item lists
    	 */
    	// set communication parameters
    	m_cmd = CMD_GET_ITEMS;
    	m_param.clear();
    	m_param.put("cp_code", m_cpCode);
    	m_param.put("tp_code", m_myCode);
    	// set up the communication
    	serverRequest_insert = new ServerRequest(this.getResources().getString(R.string.SERVER_BASE_URL) + "Get_TP_Default_My_PDList.php", m_param, 
    	        mResHandler, mLiqSupplyDetailHandler); 
    	// start communication
    	serverRequest_insert.start();
    	// Both Handlers are created on the main thread, so replies are handled only after onCreate
    	// returns; by then m_arrData, m_adapter and this dialog exist, even though they are
    	// assigned after the request starts.
    	m_pDialog = ProgressDialog.show(this, "", "데이터를 가져오는 중...");

		/**
		 * UI Configuration
		 */
    	m_arrData = new ArrayList<ItemListData>();
    	// The adapter wraps m_arrData itself, so the handlers change that list in place and only
    	// notify the adapter.
    	m_adapter = new ChainOrderItemListAdpater(this, m_arrData);
    	
		m_listView = (ListView) findViewById(R.id.liq_itemlist);
    	m_listView.setAdapter(m_adapter);
    	m_listView.setDivider(null);
		m_listView.setOnItemClickListener(this);
    	
		/* layout manager */
    	m_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        Button orderOk = (Button) this.findViewById(R.id.liq_send);
        orderOk.setOnClickListener(this);
    }

	/* When other view(s) finish and come back to this view */
    @Override
    public void onRestart() {
    	super.onRestart();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is stored rather than the label because the same index is used in both
		// m_chains and m_chainCodes.
		this.m_curSpinnerElmt = position;
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

	@Override
	public void onClick(View v) {
		// Opens the confirm dialog even when no quantity is set; the confirm list is then empty
		// and count is sent as "0". Without any store there is no one to deliver to.
		if (m_chains.size() == 0) {
			Toast.makeText(this, "납품할 매장이 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}
		showAlertDialog(DIALOG_2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		m_selItem = (ItemListData) parent.getItemAtPosition(position);
		// show() does not wait for input, so the refresh below runs before any quantity is
		// entered; the dialog's confirm button refreshes again after writing the value.
		if (m_selItem != null){
			showAlertDialog(DIALOG_1);
		}
		/* 주문목록 업데이트 */
		m_adapter.notifyDataSetChanged();
	}
	
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			/* Parse the response and pass it as 'resp' bundle to the handler */
			final HttpEntity entity = response.getEntity();
			Handler innerHandler;

			Bundle b = new Bundle();
			Message m;
			
			// CMD_GET_ITEMS sends the reply to the item-list parser and handler, and any other
			// value sends it to the result parser and mDefaultHandler; both put the parsed Bundle
			// under "resp".
			if (m_cmd == CMD_GET_ITEMS) {
				innerHandler = mLiqSupplyDetailHandler;
				m = innerHandler.obtainMessage();
				b.putBundle("resp", LiqSupplyDetailXmlParsing(entity));
				m.setData(b);
				innerHandler.sendMessage(m);
			} else {
				innerHandler = mDefaultHandler;
				m = innerHandler.obtainMessage();
				b.putBundle("resp", DefaultXmlParsing(entity));
				m.setData(b);
				innerHandler.sendMessage(m);
			}
			// The parsed data travels by Message, so the return value carries nothing.
			return null;
		}
	};
	
	// Handles the item list response
	private Handler mLiqSupplyDetailHandler = new Handler() {
		// message handler
		@Override
		public void handleMessage(Message msg) {
			// Interrupts the request object that delivered this reply before the list is rebuilt.
			serverRequest_insert.interrupt();

			Bundle b = msg.getData().getBundle("resp");

			int i;
			// Cleared before any check, so a failed or empty reply leaves an empty list rather
			// than the previous items.
			m_arrData.clear();
			if ( b == null) {
				Toast.makeText(LiquorSupplyActivity.this, "주문상세내역이 없습니다", Toast.LENGTH_SHORT).show();
			} else {
				// data validation check
				if ( b.getStringArrayList("code") == null) {
					// Code == null, Error
					Toast.makeText(LiquorSupplyActivity.this, "주문상세내역조회 오류입니다", Toast.LENGTH_SHORT).show();
				} else if ( b.getStringArrayList("code")!= null
						&& b.getStringArrayList("name") != null
						&& b.getStringArrayList("unitprice") != null
						&& b.getStringArrayList("cap") != null
						&& b.getStringArrayList("cap_post") != null
						&& b.getStringArrayList("unittax") != null
						&& b.getStringArrayList("unit") != null
						) {
					// Bounded by the code list. Example: codes [A1, B2] build two items from index
					// 0 and index 1 of every list, with parseInt turning the unitprice, cap and
					// unittax text into ints.
					for (i = 0; i < b.getStringArrayList("code").size(); i++) {
						m_arrData.add(new ItemListData(
								"", 
								b.getStringArrayList("code").get(i),
								b.getStringArrayList("name").get(i),
								Integer.parseInt(b.getStringArrayList("unitprice").get(i)),
								Integer.parseInt(b.getStringArrayList("cap").get(i)),
								b.getStringArrayList("cap_post").get(i),
								b.getStringArrayList("unit").get(i),
								"", false, false, false, 
								Integer.parseInt(b.getStringArrayList("unittax").get(i)),
								0.0f, 0.0f, 0.0f
								)
								);
					}
				} else {
					Toast.makeText(LiquorSupplyActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
				}
			}
			m_adapter.notifyDataSetChanged();
			m_pDialog.dismiss();

		}
	};
	
	/**
	 * Alert Dialog
	 */
	public void makeSupplyConfirmDialogContent(LinearLayout linear) {
		final int itemCnt = m_arrData.size();
		int i, k;
		
		TextView dlgTitle = (TextView) linear.findViewById(R.id.liq_supplyConfirmTitle);
		dlgTitle.setText("납품내역("+m_chains.get(m_curSpinnerElmt)+")");
		
		// Rebuilt each time the dialog opens, so quantities set or cleared since the last opening
		// are reflected; these copies are what sendOrderToServer uploads.
		m_orderItems.clear();
		// k counts the copies kept and indexes the newest one. Example: quantities [0, 3, 0, 2]
		// keep items 1 and 3 as m_orderItems[0] and m_orderItems[1].
		for (i = 0, k = 0; i < itemCnt; i++) {
			if (m_arrData.get(i).getQuantity() != 0.0f) {
				m_orderItems.add(new ItemListData(
						"", 
						m_arrData.get(i).getItemCode(),
						m_arrData.get(i).getItemName(),
						m_arrData.get(i).getUnitPrice(),
						m_arrData.get(i).getUnitVolume(),
						m_arrData.get(i).getUnitVolumePostfix(),
						m_arrData.get(i).getUnitPostfix(),
						"", false, false, false,
						m_arrData.get(i).getUnitTax(),
						0.0f, 0.0f, 0.0f
				));
				// The quantity is set on the copy first so the totals computed next use it.
				m_orderItems.get(k).setQuantity(m_arrData.get(i).getQuantity());
				m_orderItems.get(k).setTotalPrice();
				m_orderItems.get(k).setTotalTax();
				k++;
			}
		}
		// The dialog list gets its own adapter over m_orderItems, leaving the main list's adapter
		// untouched.
		ChainOrderItemListAdpater adapter 
		= new ChainOrderItemListAdpater(this, m_orderItems);
		
		ListView listView = (ListView) linear.findViewById(R.id.itemlist_liq);
		listView.setAdapter(adapter);
	}

	public void sendOrderToServer() {
		// Set before the request starts so mResHandler routes the reply to DefaultXmlParsing and
		// mDefaultHandler.
		m_cmd = CMD_SEND_SUPPLY;
		
		int i;
	   	
		// set communication parameters
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		// Store code at the spinner position, the same index the confirm dialog title used.
		m_param.put("sp_code", m_chainCodes.get(m_curSpinnerElmt));
		m_param.put("tp_code", m_myCode);

		int count = m_orderItems.size();
		// Keys are numbered from 1. Example: two items give count "2", then pd_code_1, pd_name_1
		// and unitcount_1, then the _2 keys; a quantity of 3 is sent as "3.0" by Float.toString.
		m_param.put("count", Integer.toString(count));
		for (i = 0; i < count; i++) {
			m_param.put("pd_code_"+Integer.toString(i+1), m_orderItems.get(i).getItemCode());
			m_param.put("pd_name_"+Integer.toString(i+1), m_orderItems.get(i).getItemName());
			m_param.put("unitcount_"+Integer.toString(i+1), Float.toString(m_orderItems.get(i).getQuantity()));
		}

		// set up the communication
    	serverRequest_insert = new ServerRequest(this.getResources().getString(R.string.SERVER_BASE_URL) + "Put_TP_Alcohol_Delivery.php", m_param, 
    	        mResHandler, mDefaultHandler); 
    	// start communication
    	serverRequest_insert.start();
    	m_pDialog = ProgressDialog.show(this, "", "납품 상태를 전송하는 중...");
	}
	
	/**
	 * Sets every quantity to 0, recomputes each total price, then refreshes the adapter.
	 * m_orderItems holds separate copies and the upload parameters are already strings, so the
	 * pending upload is unaffected.
	 */
	public void clearArrayList(ArrayList<ItemListData> list, ChainOrderItemListAdpater listAdapter) {
		final int itemCnt = list.size();
		int  i;		
				
		// 주문리스트 초기화
		for (i = 0; i < itemCnt; i++) {
			list.get(i).setQuantity(0.0f);
			list.get(i).setTotalPrice();
			}
		listAdapter.notifyDataSetChanged();		
	}
	
	private void showAlertDialog(int id) {
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
    	
    	switch(id) {
    	case DIALOG_1:
    		LinearLayout linear = (LinearLayout) m_inflater.inflate(R.layout.liquor_supply_quantity_dialog, null);

    		TextView dlgItem = (TextView) linear.findViewById(R.id.liq_supplyItem);
    		TextView dlgQnty = (TextView) linear.findViewById(R.id.liq_supplyQnty);

    		dlgItem.setText(m_selItem.getItemName());
    		// Starts empty every time instead of showing the item's current quantity.
    		dlgQnty.setText("");
        	
        	ad.setTitle("납품수량 입력");
        	ad.setIcon(R.drawable.dlg_icon);
        	ad.setView(linear);
        	ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 수량 업데이트
					TextView dlgQnty = (TextView) linear.findViewById(R.id.liq_supplyQnty);
					// An empty field counts as 0, which leaves the item out of the next confirm
					// list.
					int qnty = ("".equals(dlgQnty.getText().toString())) ? 0 : Integer.parseInt(dlgQnty.getText().toString());
					m_selItem.setQuantity(qnty);
					m_selItem.setTotalPrice();
					m_adapter.notifyDataSetChanged();
				}
			});
        	ad.setNegativeButton("취소", null);
        	ad.show();
    		break;
    		
    	case DIALOG_2:
    		LinearLayout linear_ = (LinearLayout) m_inflater.inflate(R.layout.liquor_supply_confirm_dialog, null);
        	// Filled before show so the title and list reflect the current quantities and spinner
        	// position.
        	makeSupplyConfirmDialogContent(linear_);
        	
        	ad.setTitle("납품내역 확인");
        	ad.setIcon(R.drawable.dlg_icon);
        	ad.setView(linear_);
        	// The upload runs first because it reads m_orderItems and builds m_param; clearing
        	// m_arrData afterwards only resets the on-screen quantities.
        	ad.setPositiveButton("납품", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					/* upload on server */
					sendOrderToServer();
					/* reset the quantities */
					clearArrayList(m_arrData, m_adapter);
				}
			});
        	// Closes without sending and keeps all quantities for further editing.
        	ad.setNegativeButton("수정", null);
        	ad.show();
    		break;

    	}
	}
	
	// Handles the response to the supply upload
	private Handler mDefaultHandler = new Handler() {
		// message handler
		@Override
		public void handleMessage(Message msg) {
			// Interrupts the upload request that delivered this reply before its result is shown.
			serverRequest_insert.interrupt();

			Bundle b = msg.getData().getBundle("resp");

			if (b != null) {
				// Only the exact text "true" counts as success; any other value, or a missing
				// result key, shows the error toast.
				if ("true".equals(b.getString("result"))) {
					Toast.makeText(LiquorSupplyActivity.this, "주문이 전송되었습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LiquorSupplyActivity.this, "주문전송 오류입니다.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LiquorSupplyActivity.this, "주문전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
			m_pDialog.dismiss();
		}
	};
	
	/**
	 * Collects each item field into its own list in document order. The lists are matched by
	 * position, so every item must carry all seven tags, or later values shift onto the wrong
	 * item. Parsing stops at the first error, and the code list is then emptied so the handler
	 * reports an error.
	 */
	public Bundle LiqSupplyDetailXmlParsing(HttpEntity entity) {
		/* Declaration */
		Bundle b = new Bundle();				// return variable
		ArrayList<String> code = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> unitprice = new ArrayList<String>();
		ArrayList<String> cap = new ArrayList<String>();
		ArrayList<String> cap_post = new ArrayList<String>();
		ArrayList<String> unit = new ArrayList<String>();
		ArrayList<String> unittax = new ArrayList<String>();

		/* parsing; an error empties the code list */
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// The reply body is decoded as EUC-KR.
			xpp.setInput(entity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			String key = ""; // read key
			boolean fKeyRead = true; // text belongs to the last start tag
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					key = xpp.getName();
					fKeyRead = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (fKeyRead) {
						if ("pd_code".equals(key)) {
							code.add(xpp.getText());
						} else if ("pd_name".equals(key)) {
							name.add(xpp.getText());
						} else if ("unitprice".equals(key)) {
							unitprice.add(xpp.getText());
						} else if ("capacity".equals(key)) {
							cap.add(xpp.getText());
						} else if ("cap_post".equals(key)) {
							cap_post.add(xpp.getText());
						} else if ("unit".equals(key)) {
							unit.add(xpp.getText());
						} else if ("unittax".equals(key)) {
							unittax.add(xpp.getText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Text after an end tag is ignored. Example: in
					// "<pd_code>A1</pd_code>\n<pd_name>", key is still "pd_code" when the newline
					// arrives, but fKeyRead is false, so no second code is added.
					fKeyRead = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			code.clear();
		}
		// Empty lists are left out of the Bundle, so a reply with no items lacks "code" and the
		// handler shows the query error rather than an empty list.
		if (code.size() != 0) {
			b.putStringArrayList("code", code);
		}
		if (name.size() != 0)
			b.putStringArrayList("name", name);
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
		if (unittax.size() != 0) {
			b.putStringArrayList("unittax", unittax);
		}
		/* return */
		return b;
	}
	
	/**
	 * Returns a Bundle holding "result" when that element's text is read; otherwise, including on
	 * a parse failure, it returns an empty Bundle.
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity) {
		Bundle b = new Bundle(); // return bundle
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(entity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			String key = ""; // read key

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					key = xpp.getName();	
				} else if (eventType == XmlPullParser.TEXT) {
					// Text is taken only while the last start tag is result; whitespace after an
					// enclosing tag is skipped because key is that tag's name.
					if ("result".equals(key)) {
						b.putString(key, xpp.getText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Parsing ends at the first end tag. Example: "<resp><result>true</result>"
					// yields "true", while a reply whose first closed element is not result yields
					// an empty Bundle, and mDefaultHandler then reports an error.
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

}
