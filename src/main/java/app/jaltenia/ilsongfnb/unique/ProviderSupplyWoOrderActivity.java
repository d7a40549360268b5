/*
 * Lets a supplier pick items and supply quantities and send a supply record to the server without
 * a prior order. onCreate reads the user's company and location codes and the list of ordering
 * parties from the local database, then calls sendItemClassifyToServer; that reply's handler calls
 * reqPDListToServer, whose reply fills m_itemData and m_itemClassifyIdx. Tapping an item opens a
 * quantity dialog, and the supply button builds a confirmation list in m_orderItems; on confirm,
 * sendSupplyToServer posts it and the entered quantities are cleared. All three requests share
 * mResHandler, which chooses the parser and UI handler from m_cmd, so m_cmd must name the request
 * whose reply is being handled.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.ProviderOrderItemListAdapter;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// 주문할 목록을 서버에서 다운받아 선택함
public class ProviderSupplyWoOrderActivity extends MyBaseActivity
    implements View.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemSelectedListener,
    AdapterView.OnItemClickListener, View.OnLongClickListener {
	/**
	 * Dialog codes for showAlertDialog: 1 asks for an item's supply quantity, 2 searches by item
	 * name, 3 confirms the supply list, and 4 warns that no quantity was entered.
	 */
	final static int DIALOG_1 = 1;
	final static int DIALOG_2 = 2;
	final static int DIALOG_3 = 3;
	final static int DIALOG_4 = 4;
	
	/**
	 * Request codes kept in m_cmd so the shared mResHandler knows which parser and which Handler
	 * to use for the reply.
	 */
	final static int CMD_GET_ITEMS_CLASSIFY = 1;
	final static int CMD_GET_ITEMS = 2;
	final static int CMD_SEND_SUPPLY = 3;
	
	private DBAdapter m_dbAdapter;
	/**
	 * Group key from the launching intent (1 if absent), used for every database lookup and passed
	 * back when returning to ProviderActivity.
	 */
	private int m_group;
	private TextView m_orderDate;
	private TextView m_supplyDate;
	/**
	 * Start and end dates copied from the calendar dialog in onDismiss; only the start date is
	 * shown on screen.
	 */
	private String m_startDate = "";
	private String m_endDate = "";
	/**
	 * Set just after show(), but read only in onDismiss, which runs later when the user closes the
	 * calendar, so the right TextView is updated.
	 */
	private int m_whichDate = 1; //1:발주일, 2:배송일
	private int m_cmd;
	/**
	 * Set by makeSupplyConfirmDialogContent when no item has a supply quantity; the confirm button
	 * then shows DIALOG_4 instead of sending.
	 */
	private boolean m_emptyItem = false;
	private String m_searchItem;
	/**
	 * Full item list shown in m_listView through m_itemAdapter; refilled in mItemHandler, and
	 * quantities typed in DIALOG_1 are stored on its entries.
	 */
	private ArrayList<ItemListData> m_itemData;
	/**
	 * Rebuilt each time the confirmation dialog opens: the chosen items followed by three summary
	 * rows, which sendSupplyToServer leaves out by dropping the last three entries.
	 */
	private ArrayList<ItemListData> m_orderItems = new ArrayList<ItemListData>(); // 납품할 품목
	private ProviderOrderItemListAdapter m_itemAdapter;
	private ListView m_listView;
	private CalendarDialog m_calendar;
	private LayoutInflater m_inflater; //다이얼로그 띄울때 필요한 것

	/**
	 * Parallel lists for the orderer spinner: display names and codes at the same index, with a
	 * placeholder at index 0 whose code is empty.
	 */
	private List<String> m_chains;
	private List<String> m_chainsCode;
	/**
	 * Spinner position from onItemSelected, used as the index into m_chainsCode when sending.
	 */
	private int m_curChainSpinnerElmt;
	
	private String m_cpCode;
	private String m_myCode;
	private String m_myClass;
	private String m_myName;
	private int m_curDivClassify;
	/**
	 * Parallel arrays: classification names from the server and, for each, the list position of
	 * its first item, or INVALID_VALUE when no item has it. Both stay null until the
	 * classification reply arrives.
	 */
	private String[] m_itemClassifyStr = null;
	private Integer[] m_itemClassifyIdx;
	/**
	 * Marks a classification with no item in the list; SelPopUp shows a toast instead of scrolling
	 * when it finds this value.
	 */
	static final int INVALID_VALUE = 9999;
	/**
	 * Item last tapped in the list; DIALOG_1 reads its name and price and writes the entered
	 * quantity into it.
	 */
	private ItemListData m_selItem;
	
	private boolean m_helpLayout = false;
	
	/**
	 * Request parameters, shared by all three requests and cleared at the start of each so keys
	 * from an earlier request are not sent again.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * Request in flight; each reply handler calls interrupt() on it as soon as the reply is
	 * handled.
	 */
	private ServerRequest serverRequest_insert = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.provider_supply_wo_order); //디자인 연결		
		
		// The database is opened for each lookup and closed right after, so it is not held open
		// while the screen is shown.
		m_dbAdapter = new DBAdapter(this);
	   	m_dbAdapter.open();
	   	Intent i = getIntent();
	   	m_group = i.getIntExtra("group", 1);
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
		// With no stored user the fixed default codes are used and m_myName stays null, so the
		// provider label reads "null".
		if (cursor.getCount() != 0) { //회사코드, 위치코드 받아오기
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
			m_myClass = cursor.getString(cursor.getColumnIndex("classify"));
			m_myName = cursor.getString(cursor.getColumnIndex("my_name"));
			cursor.close();
		} else { //기본 회사코드와 위치코드
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			cursor.close();
		}
		m_dbAdapter.close();
		
		TextView t = (TextView) findViewById(R.id.wo_order_provider);
		t.setText("공급자 : " + m_myName);	
		
		m_dbAdapter.open();
		Cursor c = m_dbAdapter.retrieveAllBzEntity(m_group);
		
		m_chains = new ArrayList<String>();
		m_chainsCode = new ArrayList<String>();
		// The placeholder takes index 0 in both lists, so a spinner position maps directly to the
		// code at the same index.
		m_chains.add("발주자 선택");
		m_chainsCode.add("");
		// Copies one row per cursor row, advancing after each read, so names and codes stay paired
		// by index.
		for(int i1=0;i1<c.getCount();i1++) {
			m_chains.add(c.getString(c.getColumnIndex("name")));
			m_chainsCode.add(c.getString(c.getColumnIndex("code")));
			c.moveToNext();
		}
		c.close();
		m_dbAdapter.close();
	
		getSpinners();
		
		Button button1 = (Button)findViewById(R.id.wo_order_prov_date_btn);
		Button button2 = (Button)findViewById(R.id.wo_order_supply_date_btn);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);

		// Builds today's date as YYYY.MM.DD; Calendar.MONTH is zero-based, so index 2 becomes "3",
		// and single digits get a leading zero, giving "03".
		Calendar cal = Calendar.getInstance();
		String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		
		if (month.length() == 1)
			month = "0" + month;
		if (day.length() == 1)
			day = "0" + day;
		
		m_orderDate = (TextView) findViewById(R.id.wo_order_prov_date);
		m_supplyDate = (TextView) findViewById(R.id.wo_order_supply_date);
		String str = Integer.toString(cal.get(Calendar.YEAR)) + "." + month + "." + day;
		m_orderDate.setText(str);
		m_supplyDate.setText(str);
		
		// The classification picker preselects the first entry until the user chooses another one.
		m_curDivClassify = 0;
		TextView tv = (TextView)findViewById(R.id.divItemClassify);
		tv.setOnClickListener(this);
		tv.setOnLongClickListener(this);
		
		m_itemData = new ArrayList<ItemListData>();
		m_itemAdapter = new ProviderOrderItemListAdapter(this, m_itemData);
		m_listView = (ListView) findViewById(R.id.order_item_list);
		m_listView.setAdapter(m_itemAdapter);
        m_listView.setOnItemClickListener(this);
        // Removes the list divider so rows are drawn without a separator line.
        m_listView.setDivider(null);
        
        m_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        
        button1 = (Button)findViewById(R.id.wo_order_supplyBtn);
	    button1.setOnClickListener(this);
	    
	    // Starts the two-step load: classifications first, then, from mItemClassifyHandler, the
	    // item list.
	    sendItemClassifyToServer(); 
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Settings toggles the help panel between visible and invisible; Home starts ProviderActivity
	 * with the current group. Any other item returns false so the system can handle it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle b;
		int group = m_group;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_settings: {
			LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help_layout);
			if (m_helpLayout == false) {
				m_helpLayout = true;
				helpLayout.setVisibility(View.VISIBLE);
			} else {
				m_helpLayout = false;
				helpLayout.setVisibility(View.INVISIBLE);
			}
		}
			break;

		case android.R.id.home:
			intent = new Intent(this, ProviderActivity.class);
			b = new Bundle();
			b.putInt("group", group);
			intent.putExtras(b);
			startActivity(intent);
			break;
			
		default:
			return false;
		}

		return true;
	}
	
	/**
	 * Opens the quantity dialog for the tapped row; nothing happens when the adapter returns no
	 * item.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		m_selItem = (ItemListData)parent.getItemAtPosition(position);
		if (m_selItem != null)
			showAlertDialog(DIALOG_1);
	}
	
	/**
	 * Both date buttons open the same calendar and only differ in m_whichDate; the supply button
	 * opens the confirmation dialog, and the classification label opens the classification picker.
	 */
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.wo_order_prov_date_btn:
			m_startDate = "";
			m_endDate = "";
			m_calendar = new CalendarDialog(this, "시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_whichDate = 1; //발주일			
			break;
			
		case R.id.wo_order_supply_date_btn:
			m_startDate = "";
			m_endDate = "";
			m_calendar = new CalendarDialog(this, "시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_whichDate = 2; //배송일			
			break;
			
		case R.id.wo_order_supplyBtn:
			showAlertDialog(DIALOG_3);
			break;
			
		case R.id.divItemClassify:
			SelPopUp("품목 분류", m_itemClassifyStr, m_curDivClassify);
			break;					
		}
	}
	
	/**
	 * Reads the chosen dates back from the closing calendar and shows the start date in the date
	 * field picked by m_whichDate.
	 */
	public void onDismiss(DialogInterface dialog) {
		m_calendar = (CalendarDialog)dialog;
		m_startDate = m_calendar.getStartDate();	
		m_endDate = m_calendar.getEndDate();
		if (m_whichDate == 1)
			m_orderDate.setText(m_startDate);
		else
			m_supplyDate.setText(m_startDate);
	}	
	
	/**
	 * A long press on the classification label opens the name search instead of the classification
	 * picker; returning true consumes the press so no click follows.
	 */
	public boolean onLongClick(View view) {
		switch(view.getId()) {
		case R.id.divItemClassify:
			showAlertDialog(DIALOG_2);
			break;					
		}
		return true;
	}
	
	/**
	 * Only the orderer spinner is tracked; the chosen position is used later by
	 * sendSupplyToServer.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		switch (parent.getId()) {
		case R.id.wo_order_chain:
			m_curChainSpinnerElmt = pos;
			break;
			
		default:
			break;
		}
	}
	
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * Single-choice list of classifications; picking one marks every item of that classification
	 * as searched, unmarks the rest and scrolls to its first item. For example, with first indexes
	 * {0, INVALID_VALUE, 5}, choice 2 scrolls to row 5 and choice 1 only shows a toast.
	 */
	public void SelPopUp(String label, String[] optionnames, int preselelmt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(label);
		builder.setSingleChoiceItems(optionnames, preselelmt,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbox) {
					// whichbox indexes m_itemClassifyIdx and m_itemClassifyStr directly, which
					// matches because the only caller passes m_itemClassifyStr as the options.
					if (m_itemClassifyIdx[whichbox] != INVALID_VALUE) {
						for (int i = 0; i < m_itemData.size(); i++) {
							if (m_itemClassifyStr[whichbox].equals(m_itemData.get(i).getClassify())) {
								m_itemData.get(i).setSearched(true);
							} else {
								m_itemData.get(i).setSearched(false);
							}
						}
						m_itemAdapter.notifyDataSetChanged();
						// The choice is remembered only when it leads somewhere, so the next popup
						// preselects the last classification that was shown.
						m_curDivClassify = whichbox;
						m_listView.setSelectionFromTop(m_itemClassifyIdx[whichbox], 0);
					} else {
						Toast.makeText(ProviderSupplyWoOrderActivity.this, "해당 분류의 물품이 없습니다", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			});
		builder.show();
	}	
	
	/*
	 * Method to Parsing Item Data Classify
	 * parameter : content( XML data from server)
	 */
	public Bundle ItemsClassifyXmlParsing (HttpEntity content ) {
		// Collects the text of every pd_divname element in document order. tagflag is cleared at
		// each end tag, so whitespace between elements is not recorded under the last tag name. On
		// a parse error the trace is printed and whatever was collected so far is still returned;
		// the "classify" key is left out when nothing was found.
		Bundle bundle = new Bundle();
		String tagName = "" ;
		boolean tagflag = false;
		int eventType  ;
		ArrayList<String> clsfy = new ArrayList<String> (); 
		
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			xmlPullParserFactory.setNamespaceAware(true);
			XmlPullParser xpp = xmlPullParserFactory.newPullParser();
			// The server reply is decoded as EUC-KR.
			xpp.setInput( content.getContent(), "euc-kr" );	
			eventType = xpp.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();	
					tagflag = true ;
				} else if (eventType == XmlPullParser.TEXT) {
					if ( tagflag ) {
						if ( "pd_divname".equals(tagName)) {
							clsfy.add(xpp.getText());
						}
					} 
				} else if ( eventType == XmlPullParser.END_TAG ) {
					tagflag = false ;
				}
				eventType = xpp.next(); 
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} 

        if ( clsfy.size() != 0 ) {
			bundle.putStringArrayList("classify", clsfy);
        }	
		return bundle;		
	}
	
	
	/*
	 * Method to Parsing Item Data
	 * parameter : content( XML data from server)
	 */
	public Bundle ItemsXmlParsing (HttpEntity content ) {
		// Fills one list per field, in document order, so entry i of every list describes the same
		// item as long as each item carries every field once. The element names capacity and
		// delivery_unit are stored under the keys "cap" and "supply_unit". Unlike the other two
		// parsers, this one returns null on a parse error.
		Bundle bundle = new Bundle();
		String tagName = "" ;
		boolean tagflag = false;
		int eventType  ;
		ArrayList<String> clsfy = new ArrayList<String> (); 
		ArrayList<String> code = new ArrayList<String> ();
		ArrayList<String> name = new ArrayList<String> ();
		ArrayList<String> unitprice = new ArrayList<String> ();
		ArrayList<String> cap = new ArrayList<String> ();
		ArrayList<String> cap_post = new ArrayList<String> ();		
		ArrayList<String> unit = new ArrayList<String> ();	
		ArrayList<String> spl_unit = new ArrayList<String> ();				
		ArrayList<String> unitax = new ArrayList<String> ();		
		
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			xmlPullParserFactory.setNamespaceAware(true);
			XmlPullParser xpp = xmlPullParserFactory.newPullParser();
			xpp.setInput( content.getContent(), "euc-kr" );	
			eventType = xpp.getEventType();
	
			// Reset at each start tag and set once text is recorded, so an element that closes
			// without text still adds one entry; for example an empty cap_post adds "" and the
			// lists stay the same length.
			boolean gotText = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();	
					tagflag = true ;
					gotText = false;
				} else if (eventType == XmlPullParser.TEXT
						|| (eventType == XmlPullParser.END_TAG && tagflag && !gotText)) {
					// An element with empty text produces no TEXT event, so its end tag adds an
					// empty entry instead. This keeps the lists aligned when a field is empty.
					if ( tagflag ) {
						// An end tag reached here stands for an element without text, so an empty
						// string is recorded.
						String text = (eventType == XmlPullParser.TEXT) ? xpp.getText() : "";
						gotText = true;
						if ( "pd_divname".equals(tagName)) {
							clsfy.add(text);
						} else if ( "pd_code".equals(tagName)) {
							code.add(text);
						} else if ( "pd_name".equals(tagName)) {
							name.add(text);
						} else if ( "unitprice".equals(tagName)) {
							unitprice.add(text);
						} else if ( "capacity".equals(tagName)) {
							cap.add(text);
						} else if ( "cap_post".equals(tagName)) {
							cap_post.add(text);
						} else if ( "unit".equals(tagName)) {
							unit.add(text);
						} else if ("delivery_unit".equals(tagName)) {
							spl_unit.add(text);
						} else if ("unittax".equals(tagName)) {
							unitax.add(text);
						}
					} 
					// The element is closed only after its empty entry has been added; a TEXT
					// event keeps tagflag set until the real end tag arrives.
					if (eventType == XmlPullParser.END_TAG) {
						tagflag = false ;
					}
				} else if ( eventType == XmlPullParser.END_TAG ) {
					tagflag = false ;
				}
				eventType = xpp.next(); 
			} 
		} catch (Exception e) {
			e.printStackTrace();
			// mItemHandler treats a null result as no items at all.
			return null;
		} 

        // Keys are added only for fields that were seen; mItemHandler reports a missing field as
        // abnormal data.
        if ( clsfy.size() != 0 ) {
			bundle.putStringArrayList("classify", clsfy);
        }	
        if ( code.size() != 0) {
        	bundle.putStringArrayList("code", code);
        }
        if ( name.size() != 0 ) {
        	bundle.putStringArrayList("name", name);
        }
        if ( unitprice.size() != 0 ) {
        	bundle.putStringArrayList("unitprice", unitprice);
        }
        if ( cap.size() != 0 ) {
        	bundle.putStringArrayList("cap", cap);
        }
        if ( cap_post.size() != 0 ) {
        	bundle.putStringArrayList("cap_post", cap_post);
        }	
        if( unit.size() != 0 ) {
        	bundle.putStringArrayList("unit", unit);
        }
        if( spl_unit.size() != 0 ) {
        	bundle.putStringArrayList("supply_unit", spl_unit);
        }
        if ( unitax.size() != 0) {
        	bundle.putStringArrayList("unittax", unitax );
        }
		return bundle;		
	}	
	
	/*
	 * Method to Parsing Default Data
	 * parameter : content( XML data from server)
	 */
	public Bundle DefaultXmlParsing (HttpEntity content ) {
		// Stores the text of the result element under the key "result". The loop stops at the
		// first end tag, so result must be the first element that closes, as in
		// <result>true</result>; a reply that closes another element first yields an empty bundle.
		Bundle bundle = new Bundle();
		String tagName = "" ;
		boolean tagflag = false;
		int eventType  ;
		
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			xmlPullParserFactory.setNamespaceAware(true);
			XmlPullParser xpp = xmlPullParserFactory.newPullParser();
			xpp.setInput( content.getContent(), "euc-kr" );	
			eventType = xpp.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();	
					tagflag = true ;
				} else if (eventType == XmlPullParser.TEXT) {
					if ( tagflag ) {
						if ("result".equals(tagName)) {
							bundle.putString(tagName, xpp.getText());
						}
					} 
				} else if ( eventType == XmlPullParser.END_TAG ) {
					tagflag = false ;
					break;
				}
				eventType = xpp.next(); 
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} 
       
		return bundle;		
	}
	 
	/**
	 * Called with the server's HTTP response; parses it with the parser chosen by m_cmd and posts
	 * the parsed bundle under "resp" to the matching Handler, which does all UI work. Returns null
	 * because the reply reaches the screen only through the Handler message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response)	throws ClientProtocolException, IOException {
			HttpEntity content = response.getEntity();	 // parsing
			Bundle bundle = new Bundle();
			if( m_cmd == CMD_GET_ITEMS_CLASSIFY ) {
				Message m = mItemClassifyHandler.obtainMessage();	
				bundle.putBundle( "resp", ItemsClassifyXmlParsing(content) );
				m.setData( bundle );
				mItemClassifyHandler.sendMessage(m);
			} else if (m_cmd == CMD_GET_ITEMS) {
				Message m = mItemHandler.obtainMessage();	
				bundle.putBundle( "resp", ItemsXmlParsing(content) );
				m.setData( bundle );
				mItemHandler.sendMessage(m);
			} else {
				Message m = mDefaultHandler.obtainMessage();	
				bundle.putBundle( "resp", DefaultXmlParsing(content) );
				m.setData( bundle );
				mDefaultHandler.sendMessage(m);
			}
			return null;
		}
	};
	
	/**
	 * Created as a field with no Looper argument, so it runs its messages on the thread that built
	 * the activity, where the toasts and lists may be touched.
	 */
	private Handler mItemClassifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");
			if (bundle == null) {
				Toast.makeText(ProviderSupplyWoOrderActivity.this, "공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
			} else {
				// When no classification arrived, a toast is shown and the item list is not
				// requested.
				if ( bundle.getStringArrayList("classify") == null	) {
					Toast.makeText(ProviderSupplyWoOrderActivity.this, "현재 공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
				} else {
					if ( bundle.getStringArrayList("classify") == null) {
						Toast.makeText(ProviderSupplyWoOrderActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					} else {
						// Both arrays take the size of the received list; every first index starts
						// as INVALID_VALUE until mItemHandler finds items of that classification.
						m_itemClassifyStr = new String[bundle.getStringArrayList("classify").size()];
						m_itemClassifyIdx = new Integer[bundle.getStringArrayList("classify").size()];
						for (int i = 0; i < bundle.getStringArrayList("classify").size(); i++) {
							m_itemClassifyStr[i] = bundle.getStringArrayList("classify").get(i);
							m_itemClassifyIdx[i] = INVALID_VALUE;
						}
						// Chains the second request only after the classification arrays exist,
						// because mItemHandler fills m_itemClassifyIdx by matching against them.
						reqPDListToServer();
					}
				}
			} // if (bundle == null)		
		} // handleMessage
	}; // mItemClassifyHandler = new Handler()
	
	/**
	 * Closes the progress dialog opened by sendItemClassifyToServer, then rebuilds m_itemData from
	 * the reply. All nine fields must be present; otherwise the list stays empty.
	 */
	private Handler mItemHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");
			
			//다이얼로그 닫는다
			m_pDialog.dismiss();			
			m_itemData.clear();
			
	        if ( bundle == null ) {
	        	Toast.makeText(ProviderSupplyWoOrderActivity.this, "공급항목이 없습니다", Toast.LENGTH_SHORT).show();	        		
	        } else {
	 	        if ( bundle.getStringArrayList("code") == null ) {
	 	        	Toast.makeText(ProviderSupplyWoOrderActivity.this, "현재 공급항목이 없습니다", Toast.LENGTH_SHORT).show();
	 	        } else {
	 		        if (bundle.getStringArrayList("classify") == null || 
	 		        	bundle.getStringArrayList("code") == null ||
	 		        	bundle.getStringArrayList("name") == null ||
	 		        	bundle.getStringArrayList("unitprice") == null ||
	 		        	bundle.getStringArrayList("cap") == null ||
	 		        	bundle.getStringArrayList("cap_post") == null ||
	 		        	bundle.getStringArrayList("supply_unit") == null ||
	 		        	bundle.getStringArrayList("unittax") == null ||
	 		        	bundle.getStringArrayList("unit") == null ) {
	 		        	Toast.makeText(ProviderSupplyWoOrderActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
	 		        } else {
		 		        // Records the position where the classification differs from the previous
		 		        // item's. For example A, A, B, B, B gives starts 0 and 2; if A comes back
		 		        // later at row 5, that later start is what ends up stored for A.
		 		        ArrayList<Integer> clsfyStart = new ArrayList<Integer>();
		 		        String preItemClassify = "";
		 		        for (int i = 0; i < bundle.getStringArrayList("code").size(); i ++) {
		 		        	String itemClassify = bundle.getStringArrayList("classify").get(i);
		 		        	if (preItemClassify.equals(itemClassify) == false) {
		 		        		preItemClassify = itemClassify;
		 		        		clsfyStart.add(i);
		 		        	}
		 		        	// unitprice and unittax are parsed as int and capacity as float; each
		 		        	// new item then gets a quantity of 1.
		 		        	m_itemData.add(new ItemListData(itemClassify, bundle.getStringArrayList("code").get(i), 
			 		        		bundle.getStringArrayList("name").get(i), Integer.parseInt(bundle.getStringArrayList("unitprice").get(i)), 
			 		        		Float.parseFloat(bundle.getStringArrayList("cap").get(i)), 
			 		        		bundle.getStringArrayList("cap_post").get(i), bundle.getStringArrayList("unit").get(i),
			 		        		bundle.getStringArrayList("supply_unit").get(i), false, false, false, 
			 		        		Integer.parseInt(bundle.getStringArrayList("unittax").get(i)), 0f, 0f, 0f));
		 		        	m_itemData.get(i).setQuantity(1f);
		   	   	        }
		 		        for (int i = 0; i < clsfyStart.size(); i ++) {
		 		        	// Each run start is matched by name against the server's
		 		        	// classification list; a classification missing from that list gets no
		 		        	// first index.
		 		        	for (int j = 0; j < m_itemClassifyStr.length; j++) {
		 		        		if (m_itemData.get(clsfyStart.get(i)).getClassify().equals(m_itemClassifyStr[j])) {
		 		        			m_itemClassifyIdx[j] = clsfyStart.get(i); //각 분류의 첫 인덱스
		 		        			break;
		 		        		}
		 		        	}
		 		        }
	 		        }
	 	        } // if (bundle.getStringArrayList("code") == null 	) {
	        } // if (bundle == null) {
			// Called on every path, so the cleared list is redrawn even when the reply held no
			// items.
			m_itemAdapter.notifyDataSetChanged();				
		}		
	};
	
	/**
	 * Handles the reply to the supply request: "true" in the result element means success and
	 * anything else an error. The progress dialog is closed and the activity finishes in every
	 * case.
	 */
	private Handler mDefaultHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			String result;
			Bundle bundle = msg.getData().getBundle("resp");
	        if ( bundle != null ) {
	        	result = bundle.getString("result");
	        	if("true".equals(result)){
	        		Toast.makeText(ProviderSupplyWoOrderActivity.this, "전송되었습니다.", Toast.LENGTH_SHORT).show();
	        	}
	        	else {
	        		Toast.makeText(ProviderSupplyWoOrderActivity.this, "전송 오류입니다.", Toast.LENGTH_SHORT).show();
	        	}
	        }
	        else {
	        	Toast.makeText(ProviderSupplyWoOrderActivity.this, "전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
	        }
			m_pDialog.dismiss();
			finish();
		}		
	};	
	
	/**
	 * m_cmd must be set before the request starts so mResHandler uses the classification parser.
	 * The progress dialog opened here stays up through the item request and is closed by
	 * mItemHandler.
	 */
	public void sendItemClassifyToServer() {
		m_cmd = CMD_GET_ITEMS_CLASSIFY;  
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("tp_code", m_myCode);

        serverRequest_insert = new ServerRequest(this.getResources().getString(R.string.SERVER_BASE_URL)
				+ "Get_Default_My_PDDiv.php", m_param, mResHandler, mItemClassifyHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "품목리스트를 가져오는 중...");
		// Starts the base activity's wait handler with its counter reset to zero.
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	/**
	 * Opens no progress dialog of its own because the one from sendItemClassifyToServer is still
	 * showing.
	 */
	public void reqPDListToServer() {
		m_cmd = CMD_GET_ITEMS;  
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("tp_code", m_myCode);

        serverRequest_insert = new ServerRequest(this.getResources().getString(R.string.SERVER_BASE_URL)
				+ "Get_Default_My_PDList.php", m_param, mResHandler, mItemHandler);
		serverRequest_insert.start();		
	}
	
	
	/**
	 * Binds m_chains to the orderer spinner and routes selections to onItemSelected.
	 */
	private void getSpinners(){
		Spinner chainSpin = (Spinner)findViewById(R.id.wo_order_chain);
		
		ArrayAdapter<String> chainAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, m_chains);
		chainAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		chainSpin.setAdapter(chainAdapter);

		chainSpin.setOnItemSelectedListener(this);		
	}	
	

	/**
	 * 납품확인 다이얼로그의 내용을 구성함
	 */
	public void makeSupplyConfirmDialogContent(LinearLayout view) {
		// Copies each item with a nonzero supply quantity into m_orderItems, using the entered
		// amount as both quantity and supply quantity, and computes its totals. Three summary rows
		// are then appended; for example supply totals 10000 and 5000 with taxes 1000 and 500 give
		// rows of 15000, 1500 and 16500.
		int size = m_itemData.size();
		TextView tView = (TextView)view.findViewById(R.id.supplyConfirmTitle);
		tView.setText("납품내역");
		
		m_orderItems.clear();
		m_emptyItem = false;
		int count = 0;
		for ( int i = 0; i < size; i ++ ) {
			if (m_itemData.get(i).getSupplyQnty() != 0f) {
				m_orderItems.add(new ItemListData(m_itemData.get(i).getClassify(), m_itemData.get(i).getItemCode(), 
						m_itemData.get(i).getItemName(), m_itemData.get(i).getUnitPrice(), m_itemData.get(i).getUnitVolume(), 
						m_itemData.get(i).getUnitVolumePostfix(), m_itemData.get(i).getUnitPostfix(), 
						m_itemData.get(i).getSupplyUnit(), false, false, false, m_itemData.get(i).getUnitTax(), 0f, 0f, 0f));			
				float qnty = m_itemData.get(i).getSupplyQnty();
				if (qnty == 0f)
					m_emptyItem = true;
				m_orderItems.get(count).setQuantity(qnty);
				m_orderItems.get(count).setTotalPrice();
				m_orderItems.get(count).setTotalTax();
				m_orderItems.get(count).setSupplyQnty(qnty);
				m_orderItems.get(count).setSupplyTotalPrice();
				m_orderItems.get(count).setSupplyTotalTax();
				m_orderItems.get(count).setPermit(4);
				count ++;
			}
		}
		// With no item chosen, m_emptyItem makes the confirm button show the warning dialog
		// instead of sending.
		if (count == 0)
			m_emptyItem = true;
		
   		// Number of chosen items, which is also the index of the first summary row appended below.
   		int totalOrderMnyCount = m_orderItems.size();	
		int totalOrderUnitPrice = 0;
		int totalOrderUnitTax = 0;
		for ( int i = 0; i < totalOrderMnyCount; i ++ ) {
			totalOrderUnitPrice += m_orderItems.get(i).getSupplyTotalPrice();			
			totalOrderUnitTax += m_orderItems.get(i).getSupplyTotalTax(); 
		}
		// The summary rows carry only their amount in the supply total; sendSupplyToServer relies
		// on them being the last three entries.
		m_orderItems.add(new ItemListData("", "총계", "합 계\n(배송중)", 0, 0f, "", "", "", false, false, false, 0, 0f, 0f, 0f));
		m_orderItems.get(m_orderItems.size() - 1).setSupplyTotalPrice(totalOrderUnitPrice);
		m_orderItems.add(new ItemListData("", "총부가세", "부 가 세\n(배송중)", 0, 0f, "", "", "", false, false, false, 0, 0f, 0f, 0f));		
		m_orderItems.get(m_orderItems.size() - 1).setSupplyTotalPrice(totalOrderUnitTax);
		m_orderItems.add(new ItemListData("", "총합계", "총 합 계\n(배송중)", 0, 0f, "", "", "", false, false, false, 0, 0f, 0f, 0f));		
		m_orderItems.get(m_orderItems.size() - 1).setSupplyTotalPrice(totalOrderUnitPrice + totalOrderUnitTax);
		
		// 관리권한 표시
		m_orderItems.get(totalOrderMnyCount).setPermit(4);
		
		ChainOrderItemListAdpater adagter = new ChainOrderItemListAdpater(this, m_orderItems);
		ListView listview = (ListView) view.findViewById(R.id.itemlist_c);
		listview.setAdapter(adagter);
	}
	

	/**
	 * Posts the orderer code from the spinner, both date fields as shown, and each chosen item's
	 * code and supply quantity from m_orderItems. The confirmation dialog must have been built
	 * first, since it fills m_orderItems.
	 */
	public void sendSupplyToServer() {
		m_cmd = CMD_SEND_SUPPLY; 
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_chainsCode.get(m_curChainSpinnerElmt));
		m_param.put("tp_code", m_myCode);
		m_param.put("order_datetime", m_orderDate.getText().toString());
		m_param.put("delivery_cplt_datetime", m_supplyDate.getText().toString()); // 배송완료날짜
		
		int quantityCount = m_orderItems.size() - 3; // 3해준 것은 화면에 나타내기 위해 추가한 합계, 부가세, 총합계를 빼기 위해 3을 빼줌
		m_param.put("count", Integer.toString(quantityCount));
		// Items are numbered from 1; two items give count "2", pd_code_1, unitcount_1, pd_code_2
		// and unitcount_2, with quantities written by Float.toString, so 3 becomes "3.0".
		for (int i=0; i<quantityCount; i++) {
			m_param.put("pd_code_" + Integer.toString(i + 1), m_orderItems.get(i).getItemCode());
			m_param.put("unitcount_" + Integer.toString(i + 1), Float.toString(m_orderItems.get(i).getSupplyQnty()));
		}
		
        serverRequest_insert = new ServerRequest(this.getResources().getString(R.string.SERVER_BASE_URL)
				+ "Put_TP_Freeorder_PDList.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();

		// This dialog stays open until mDefaultHandler closes it, just before finishing the
		// activity.
		m_pDialog = ProgressDialog.show(this, "", "배송 상태를 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	/**
	 * Zeroes every entered quantity and its total so the list starts empty again. It runs right
	 * after sendSupplyToServer, whose parameters are already stored as strings in m_param, so
	 * clearing does not change what is sent.
	 */
	public void clearOrderCompleteData() {
		int size = m_itemData.size();
		for ( int i = 0; i < size; i++ ) {
			m_itemData.get(i).setQuantity(0f);
			m_itemData.get(i).setTotalPrice();
			m_itemData.get(i).setSupplyQnty(0f);
			m_itemData.get(i).setSupplyTotalPrice();
		}
		
		m_itemAdapter.notifyDataSetChanged();
	}
	
	private void showAlertDialog(int type) {
		// Groups thousands with commas, so 12500 is shown as "12,500".
		DecimalFormat dFormat = new DecimalFormat("###,###,###,###");	
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		final LinearLayout linear;
		final EditText edit;
		
		switch(type) {
		case DIALOG_1:
			linear = (LinearLayout)m_inflater.inflate(R.layout.provider_supply_wo_order_quantity_dialog, null);
			TextView tv1 = (TextView)linear.findViewById(R.id.orderItem);
			TextView tv2 = (TextView)linear.findViewById(R.id.orderUnitPrice);
			EditText et = (EditText)linear.findViewById(R.id.inputQuantity);
			
			TextView tv3 = (TextView)linear.findViewById(R.id.order_unit_price);
			TextView tv4 = (TextView)linear.findViewById(R.id.order_unit_qnty);
			tv1.setText(m_selItem.getItemName());
			// Items of type 1 are labelled with their volume unit; all others use their counting
			// unit.
			if (m_selItem.getType() == 1) {
				tv3.setText("납품 단가(" + m_selItem.getUnitVolumePostfix() + ") : ");
				tv4.setText("납품 수량(" + m_selItem.getUnitVolumePostfix() + ") : ");				
			} else {
				tv3.setText("납품 단가(" + m_selItem.getUnitPostfix() + ") : ");
				tv4.setText("납품 수량(" + m_selItem.getUnitPostfix() + ") : ");				
			}
			tv2.setText(dFormat.format(m_selItem.getUnitPrice()) + "원");
			et.setText("");
			InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is forced open for the quantity field; both buttons hide it again on
			// close.
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); // 소프트 키패드 보이기
			
			ad.setTitle("납품수량 입력");
			ad.setIcon(R.drawable.dlg_icon);
			ad.setView(linear);
			ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EditText etEdit = (EditText)linear.findViewById(R.id.inputQuantity);
					// Empty input counts as 0, which leaves the item out of the confirmation list.
					// Text that is not a number shows a message and keeps the previous quantity.
					float qnty;
					try {
						qnty = ("".equals(etEdit.getText().toString())) ? 0 : Float.parseFloat(etEdit.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(ProviderSupplyWoOrderActivity.this, "납품수량을 숫자로 입력하세요", Toast.LENGTH_SHORT).show();
						return;
					}
					// Stores the quantity on the tapped item and recomputes its supply total
					// before the list is redrawn.
					m_selItem.setSupplyQnty(qnty);
					m_selItem.setSupplyTotalPrice();
					m_itemAdapter.notifyDataSetChanged();
					
					InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(etEdit.getWindowToken(), 0);
				}
			});
			ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EditText etEdit = (EditText)linear.findViewById(R.id.inputQuantity);
				
					InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(etEdit.getWindowToken(), 0);				
				}
			});
			ad.show();			
			
			break;
		
		case DIALOG_2:
			// Finds the first item whose name begins with the typed text by cutting each name to
			// the length of the search text; "ab" matches "abc", a name shorter than the search
			// text matches only if equal, and an empty search matches the first item.
			linear = (LinearLayout)m_inflater.inflate(R.layout.search_item_dialog, null);
			edit = (EditText)linear.findViewById(R.id.searchItem);
			edit.setText("");
			InputMethodManager mgr2 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			mgr2.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); // 소프트 키패드 보이기
			
			ad.setTitle("검색 물품명 입력");
			ad.setIcon(R.drawable.dlg_icon);
			ad.setView(linear);
			ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					EditText editText = (EditText)linear.findViewById(R.id.searchItem);
					m_searchItem = editText.getText().toString();
					
					InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					
					int size = m_itemData.size();
					int index = 0;
					for ( ; index < size; index ++ ) {
						String searchName = m_itemData.get(index).getItemName();
						if (m_searchItem.length() < searchName.length())
							searchName = searchName.substring(0, m_searchItem.length());
						if ( m_searchItem.equals(searchName) == true)
							break;
					}
					// Marks only the found item as searched and scrolls it to the top of the list.
					if (index < size) {
						for ( int i = 0; i < size; i++ ) {
							if (i == index)
								m_itemData.get(i).setSearched(true);
							else
								m_itemData.get(i).setSearched(false);
						}
						m_itemAdapter.notifyDataSetChanged();
						m_listView.setSelectionFromTop(index, 0);
					} else {
						Toast.makeText(ProviderSupplyWoOrderActivity.this, "해당 물품이 리스트에 없습니다", Toast.LENGTH_SHORT).show();
					}
				}
			});
			ad.show();	
			
			break;
			
		case DIALOG_3:
			// The content is built before showing, so m_orderItems and m_emptyItem reflect the
			// quantities entered so far. Confirm either warns or sends and then clears; the second
			// button only closes the dialog.
			linear = (LinearLayout)m_inflater.inflate(R.layout.provider_supply_wo_order_confirm_dialog, null);
			makeSupplyConfirmDialogContent(linear);
			
			ad.setTitle("물류입고 확인");
			ad.setIcon(R.drawable.dlg_icon);
			ad.setView(linear);
			ad.setMessage("물류입고를 선택하면, 매장에 물류입고를 알립니다");
			ad.setPositiveButton("확  인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (m_emptyItem == true) {
						showAlertDialog(DIALOG_4);
					} else {
						sendSupplyToServer();
						clearOrderCompleteData();
					}
				}
			});
			ad.setNegativeButton("수정/취소", null);
			ad.show();
			
			break;
			
		// Shows only a message; closing it returns to the list so quantities can be entered.
		case DIALOG_4:
			ad.setTitle("입력 오류");
			ad.setIcon(R.drawable.dlg_icon);
			ad.setMessage("납품양을 입력하지 않은 항목이 있습니다");
			ad.setPositiveButton("확   인", null);
			ad.show();
			
			break;
		}

	}
	

}
