/*
 * Runs an ordering screen: the user picks a provider, the screen fetches that provider's item
 * classifications and then its items from the server as XML, and the user enters quantities and
 * sends an order. Providers and the user's codes are read from a local database in onCreate. Every
 * server call goes through ServerRequest with the shared mResHandler, which reads m_cmd to choose
 * an XML parser and a Handler, so m_cmd and m_param must be set before each request starts. A
 * classification response chains into the item request. Rows flagged as package items open a popup
 * of their contents, whose quantities are copied back to the main list when it closes, and the
 * confirm dialog builds m_orderItems, which sendOrderToServer turns into numbered request
 * parameters.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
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
 * Acts as its own listener for tab changes, the provider spinner, list row clicks, and clicks and
 * long presses on the classification label and the save button.
 */
public class ChainOrderWithPackageActivity extends MyBaseActivity implements
		TabHost.OnTabChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnLongClickListener {
	TabHost				m_tabHost;
	/**
	 * Marks a classification that no row in m_itemData starts; SelPopUp checks for it before
	 * scrolling.
	 */
	static final int	INVALID_VALUE		= 9999;
	/**
	 * Request kinds stored in m_cmd; mResHandler maps CMD_GET_ITEMS_CLASSIFY, CMD_GET_ITEMS and
	 * CMD_GET_ITEMS_OF_PACKAGE to their own parser and handler, and any other value, such as
	 * CMD_SEND_ORDER, to DefaultXmlParsing and mDefaultHandler.
	 */
	static final int	CMD_GET_ITEMS_CLASSIFY	= 1;
	static final int	CMD_GET_ITEMS			= 2;
	static final int	CMD_SEND_ORDER			= 3;
	static final int	CMD_GET_ITEMS_OF_PACKAGE		= 4;
	/**
	 * Dialog kinds for showAlertDialog: 1 edits a main-list quantity, 2 confirms the order, 3
	 * searches by name, 4 edits a package-list quantity.
	 */
	static final int DIALOG_1= 1;
	static final int DIALOG_2= 2;
	static final int DIALOG_3= 3;
	static final int DIALOG_4= 4;
	/**
	 * Read from the "group" intent extra with 1 as default; used for both database lookups and
	 * passed back when the home button is pressed.
	 */
	private int				m_group;
	/**
	 * Filled from the user row in onCreate and sent as "cp_code" with every request.
	 */
	private String			m_cpCode;
	/**
	 * Sent as "sp_code" with item, package and order requests.
	 */
	private String			m_myCode;
	private String			m_searchItem;
	/**
	 * Parallel to m_itemClassifyStr: entry k holds the m_itemData index of the first row of
	 * classification k, or INVALID_VALUE.
	 */
	private Integer[]		m_itemClassifyIdx;
	private String[]		m_itemClassifyStr;
	/**
	 * Parallel lists of provider names and codes; a spinner position indexes both.
	 */
	private List<String>	m_div1Providers;
	private List<String>	m_div1ProvidersCode;
	private ListView		m_div1ListView;
	/**
	 * Index last chosen in the classification popup, passed back to it as the preselected choice.
	 */
	private int				m_curDiv1Classify;
	/**
	 * View id of the spinner that made the last selection; only R.id.div1Providers adds a tp_code
	 * or scrolls the list.
	 */
	private int				m_curSpinner;
	/**
	 * Spinner position of the current provider, reused for later requests and for the confirm
	 * dialog title.
	 */
	private int				m_curDiv1SpinnerElmt;
	private int				m_curDiv2SpinnerElmt;
	/**
	 * Rows of the main item list; positions match the values stored in m_itemHashMap.
	 */
	private ArrayList<ItemListData>		m_itemData;
	/**
	 * Row being edited by the quantity dialog; it may belong to the main list or to the package
	 * list.
	 */
	private ItemListData	m_selItem;
	private ArrayList<ItemListData>		m_packageItemList;
	private ChainOrderItemListAdpater	m_itemAdapter;
	private ChainOrderItemListAdpater	m_packageItemListAdapter;
	
	private DBAdapter m_dbAdapter;
	
	private LayoutInflater	m_inflater;
	/**
	 * Read by mResHandler when a response arrives; each new request overwrites it, so it reflects
	 * the latest request started.
	 */
	private int m_cmd;
	/**
	 * Records whether the quantity dialog was opened as DIALOG_1 or DIALOG_4, so its OK button
	 * refreshes the matching list.
	 */
	private int				m_curDialog;
	/**
	 * Latest request started; each response handler interrupts it when its message arrives.
	 */
	private ServerRequest	serverRequest_insert;
	/**
	 * Shared parameter map, cleared and refilled before each request.
	 */
	private HashMap<Object, Object>	m_param;
	/**
	 * Ordered rows followed by three summary rows; sendOrderToServer relies on the summary rows
	 * being last.
	 */
	private ArrayList<ItemListData>	m_orderItems;

	/**
	 * Provider code captured while the confirm dialog is built, then sent as "tp_code" with the
	 * order.
	 */
	private String m_selProvCode;

	/**
	 * Text of the last "reason" element parsed by DefaultXmlParsing, shown in the rejection toast.
	 */
	private String m_loginReason;
	/**
	 * Element 0 becomes 1 after the first provider selection, and onTabChanged only sends a
	 * request once it is set; no other element is read or written here.
	 */
	private int[] m_firstTab = {0, 0, 0};
	
	/**
	 * Maps an item code to its row index in m_itemData, rebuilt with every item list; package rows
	 * find their main-list row through it.
	 */
	private HashMap<String, Integer>	m_itemHashMap;
	
	/**
	 * Tracks whether the help layout is visible, so the settings menu item toggles it.
	 */
	private boolean m_helpLayout = false;

	/**
	 * Single response handler shared by all requests; it routes by m_cmd rather than by request.
	 */
	private ResponseHandler<String>		mResHandler;
	private Handler						mItemClassifyHandler;
	private Handler						mItemHandler;
	private Handler						mDefaultHandler;
	private Handler						mPackageItemHandler;

	/**
	 * The handlers are built here as anonymous inner objects so they can reach the activity's
	 * fields; a no-argument Handler binds to the Looper of the constructing thread.
	 */
	public ChainOrderWithPackageActivity() {
		serverRequest_insert = null;
		m_param = new HashMap<Object, Object>();
		m_orderItems = new ArrayList<ItemListData>();
		m_itemHashMap = new HashMap<String, Integer>();
		// Parses the entity and posts the resulting Bundle under "resp" to the chosen Handler, so
		// list and UI updates run in handleMessage; the null return value is not used for the
		// data.
		mResHandler = new ResponseHandler<String>() {
			@Override
			public String handleResponse(HttpResponse response)
					throws ClientProtocolException, IOException {
				HttpEntity entity = response.getEntity();
				Bundle bundleId = new Bundle();
				// Parse the response according to the pending command and pass it to its handler
				if (m_cmd == CMD_GET_ITEMS_CLASSIFY) {
					Message msgItemId = mItemClassifyHandler.obtainMessage();
					bundleId.putBundle("resp", ItemsClassifyXmlParsing(entity));
					msgItemId.setData(bundleId);
					mItemClassifyHandler.sendMessage(msgItemId);
				} else if (m_cmd == CMD_GET_ITEMS) {
					Message msgItemId = mItemHandler.obtainMessage();
					bundleId.putBundle("resp", ItemsXmlParsing(entity));
					msgItemId.setData(bundleId);
					mItemHandler.sendMessage(msgItemId);
				} else if (m_cmd == CMD_GET_ITEMS_OF_PACKAGE) {
					Message msgItemId = mPackageItemHandler.obtainMessage();
					bundleId.putBundle("resp", ItemsXmlParsing(entity));
					msgItemId.setData(bundleId);
					mPackageItemHandler.sendMessage(msgItemId);
				} else {
					Message msgId = mDefaultHandler.obtainMessage();
					bundleId.putBundle("resp", DefaultXmlParsing(entity));
					msgId.setData(bundleId);
					mDefaultHandler.sendMessage(msgId);
				}
				return null;
			}
		};
		// Handles the classification response: it stores the names, resets every first-row index,
		// then calls reqPDListToServer, so the item list is only requested after a usable
		// classification list has arrived.
		mItemClassifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				serverRequest_insert.interrupt();
				Bundle bundle = msg.getData().getBundle("resp");
				if (bundle == null) {
					Toast.makeText(ChainOrderWithPackageActivity.this,
							"\uacf5\uae09\ud56d\ubaa9 \ubd84\ub958\uac00 \uc5c6\uc2b5\ub2c8\ub2e4",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// ItemsClassifyXmlParsing leaves out "classify" when no pd_divname text was found,
				// so an empty answer shows a toast here and no item request follows.
				if (bundle.getStringArrayList("classify") == null) {
					Toast.makeText(ChainOrderWithPackageActivity.this,
							"\ud604\uc7ac \uacf5\uae09\ud56d\ubaa9 \ubd84\ub958\uac00 \uc5c6\uc2b5\ub2c8\ub2e4",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (bundle.getStringArrayList("classify") == null) {
					Toast.makeText(ChainOrderWithPackageActivity.this,
							"\ube44\uc815\uc0c1 \ub370\uc774\ud130 \uc218\uc2e0", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Both arrays are sized to the number of names received and replace any arrays
					// from an earlier provider.
					m_itemClassifyStr = new String[
																			bundle.getStringArrayList(
																					"classify").size()];
					m_itemClassifyIdx = new Integer[
					                                	bundle.getStringArrayList(
					                                			"classify").size()];

					for (int i = 0; i < bundle.getStringArrayList("classify")
							.size(); i++) {
						m_itemClassifyStr[i] = bundle
								.getStringArrayList("classify").get(i);
						// Each index waits for mItemHandler to find the first row of that
						// classification.
						m_itemClassifyIdx[i] = INVALID_VALUE;
					}
					
					reqPDListToServer();
				}
			}
		};
		// Handles the item list response. It dismisses the progress dialog shown by
		// reqPDListToServer and clears the rows and the code map before checking the response, so
		// a failed or empty response leaves an empty list.
		mItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				serverRequest_insert.interrupt();
				Bundle bundle = msg.getData().getBundle("resp");
				m_pDialog.dismiss();
				m_itemData.clear();
				m_itemHashMap.clear();
				if (bundle == null) {
					Toast.makeText(ChainOrderWithPackageActivity.this,
							"\uacf5\uae09\ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", Toast.LENGTH_SHORT).show();
				} else if (bundle.getStringArrayList("code") == null) {
					Toast.makeText(ChainOrderWithPackageActivity.this,
							"\ud604\uc7ac \uacf5\uae09\ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", Toast.LENGTH_SHORT).show();
				} else {
					// All ten lists must be present; ItemsXmlParsing leaves out a key whose list
					// is empty.
					if (bundle.getStringArrayList("classify") == null
							|| bundle.getStringArrayList("code") == null
							|| bundle.getStringArrayList("name") == null
							|| bundle.getStringArrayList("unitprice") == null
							|| bundle.getStringArrayList("cap") == null
							|| bundle.getStringArrayList("cap_post") == null
							|| bundle.getStringArrayList("supply_unit") == null
							|| bundle.getStringArrayList("packageItem") == null
							|| bundle.getStringArrayList("unittax") == null
							|| bundle.getStringArrayList("unit") == null) {
						Toast.makeText(ChainOrderWithPackageActivity.this,
								"\ube44\uc815\uc0c1 \ub370\uc774\ud130 \uc218\uc2e0", Toast.LENGTH_SHORT).show();
					} else {
						ArrayList<Integer> classifyList = new ArrayList<Integer>();
						boolean isPackageItem;
						String old = "";
						// Remember the first index of each classification
						int i;
						// Each list is indexed by the same i up to the size of "code", so the
						// lists must line up row for row; unitprice and unittax must parse as
						// integers and cap as a float.
						for (i = 0; i < bundle.getStringArrayList("code").size(); i++) {
							String r = bundle.getStringArrayList("classify").get(i);
							// A new classification starts where the name differs from the previous
							// row, so rows are expected to arrive grouped. For example, A,A,B,A
							// gives starts [0,2,3], and the loop below then writes 0 and later 3
							// for A, keeping 3.
							if (old.equals(r) == false) {
								classifyList.add(i);
								old = r;
							}
							
							// Only the exact string "1" flags a package row; onItemClick uses the
							// flag to fetch its contents instead of opening the quantity dialog.
							if("1".equals(bundle.getStringArrayList("packageItem").get(i))) {
								isPackageItem = true;
							} else {
								isPackageItem = false;
							}
							
							m_itemData.add(new ItemListData(r, bundle
									.getStringArrayList("code").get(i),
									bundle.getStringArrayList("name").get(i),
									Integer.parseInt(bundle.getStringArrayList("unitprice").get(i)),
									Float.parseFloat(bundle.getStringArrayList("cap").get(i)),
									bundle.getStringArrayList("cap_post").get(i),
									bundle.getStringArrayList("unit").get(i),
									bundle.getStringArrayList("supply_unit").get(i),
									false,
									false,
									isPackageItem,
									Integer.parseInt(bundle.getStringArrayList("unittax").get(i)),
									0.0f,0.0f,0.0f));
							// If a code is repeated, the later row index replaces the earlier one.
							m_itemHashMap.put(bundle.getStringArrayList("code").get(i), i);
						}
						// Maps each group start back to the position of its name in
						// m_itemClassifyStr; a name missing from that array is ignored, and an
						// unmatched classification keeps INVALID_VALUE.
						for (int classify = 0; classify < classifyList.size(); classify++) {
							for (int idx = 0; idx < m_itemClassifyStr.length; idx++) {
								if (m_itemData.get(classifyList.get(classify)).getClassify().equals(m_itemClassifyStr[idx])) {
									m_itemClassifyIdx[idx] = classifyList.get(classify);
									break;
								}
							}
						}
					}
					// Reattaches the adapter only while the provider spinner is the active one.
					if(m_curSpinner == R.id.div1Providers) {
						m_div1ListView.setAdapter(m_itemAdapter);
					}
				}
				// Runs on every path, so a cleared list is also redrawn empty.
				m_itemAdapter.notifyDataSetChanged();
			}
		};
		// Handles the package content response. It rebuilds m_packageItemList, carries over
		// quantities already entered in the main list by item code, and then calls PackagePopUp on
		// every path, so an empty or invalid response still opens the popup with an empty list.
		mPackageItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				serverRequest_insert.interrupt();
				Bundle bundle = msg.getData().getBundle("resp");
				m_pDialog.dismiss();
				m_packageItemList.clear();
				if (bundle == null) {
					Toast.makeText(ChainOrderWithPackageActivity.this,
							"\uacf5\uae09\ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", Toast.LENGTH_SHORT).show();
				} else if (bundle.getStringArrayList("code") == null) {
					Toast.makeText(ChainOrderWithPackageActivity.this,
							"\ud604\uc7ac \uacf5\uae09\ud56d\ubaa9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", Toast.LENGTH_SHORT).show();
				} else if (bundle.getStringArrayList("classify") == null
						|| bundle.getStringArrayList("code") == null
						|| bundle.getStringArrayList("name") == null
						|| bundle.getStringArrayList("unitprice") == null
						|| bundle.getStringArrayList("cap") == null
						|| bundle.getStringArrayList("cap_post") == null
						|| bundle.getStringArrayList("supply_unit") == null
						|| bundle.getStringArrayList("packageItem") == null
						|| bundle.getStringArrayList("unittax") == null
						|| bundle.getStringArrayList("unit") == null) {
					Toast.makeText(ChainOrderWithPackageActivity.this,
							"\ube44\uc815\uc0c1 \ub370\uc774\ud130 \uc218\uc2e0", Toast.LENGTH_SHORT).show();
				} else {
					// Fill the package list, taking quantities already entered in the main list
					int i;
					for (i = 0; i < bundle.getStringArrayList("code").size(); i++) {
						m_packageItemList.add(new ItemListData("", bundle
								.getStringArrayList("code").get(i),
								bundle.getStringArrayList("name").get(i),
								Integer.parseInt(bundle.getStringArrayList("unitprice").get(i)),
								Float.parseFloat(bundle.getStringArrayList("cap").get(i)),
								bundle.getStringArrayList("cap_post").get(i),
								bundle.getStringArrayList("unit").get(i),
								bundle.getStringArrayList("supply_unit").get(i),
								false,
								false,
								false,
								Integer.parseInt(bundle.getStringArrayList("unittax").get(i)),
								0.0f,0.0f,0.0f));
						// The list was cleared above, so index i is the row just added. For
						// example, code P2 at main row 5 with quantity 3 makes this package row
						// show 3.
						if (m_itemHashMap.containsKey(bundle.getStringArrayList("code").get(i))) {
							ItemListData item = m_itemData.get(m_itemHashMap.get(bundle.getStringArrayList("code").get(i)));
							m_packageItemList.get(i).setQuantity(item.getQuantity());
						}
					}
				}
				m_packageItemListAdapter.notifyDataSetChanged();
				PackagePopUp();
			}
		};
		// Handles the order response. A "result" of exactly "true" gives the success toast; any
		// other value, including a missing one, gives the rejection toast with m_loginReason; a
		// null bundle, which DefaultXmlParsing returns on a parse exception, gives the error
		// toast.
		mDefaultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				serverRequest_insert.interrupt();
				Bundle b = msg.getData().getBundle("resp");
				if (b != null) {
					String s = b.getString("result");
					if ("true".equals(s)) {
						Toast.makeText(ChainOrderWithPackageActivity.this,
								"\uc8fc\ubb38\uc774 \uc804\uc1a1\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								ChainOrderWithPackageActivity.this,
								"\uc8fc\ubb38\uc774 \uac70\uc808\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n(" + m_loginReason + ")",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChainOrderWithPackageActivity.this,
							"\uc8fc\ubb38\uc804\uc1a1 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
				}
				m_pDialog.dismiss();
			}
		};
	}
	

	@Override
	public void onCreate(Bundle saveInstanceState) {
		// Builds the screen in order: user codes from the database, the single tab, the provider
		// lists, then the spinner and item list that depend on them.
		super.onCreate(saveInstanceState);
		setContentView(R.layout.chain_order_view);
		
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		m_group = getIntent().getIntExtra("group", 1);
		Cursor curCpMy = m_dbAdapter.retrieveUser(m_group);
		// Without a user row, fixed placeholder codes are used for both the cp and my codes.
		if(curCpMy.getCount() != 0) {
			m_cpCode = curCpMy.getString(curCpMy
					.getColumnIndex("cp_code"));
			m_myCode = curCpMy.getString(curCpMy
					.getColumnIndex("my_code"));
			curCpMy.close();
		} else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			curCpMy.close();
		}
		m_dbAdapter.close();
		
		m_tabHost = (TabHost)findViewById(R.id.tabhost);
		m_tabHost.setup();
		TabHost.TabSpec ts;
		// The tag "Tab 01" is the value onTabChanged compares against.
		ts = m_tabHost.newTabSpec("Tab 01");
		ts.setIndicator("", getResources().getDrawable(R.drawable.ic_headq));
		ts.setContent(R.id.div1);
		m_tabHost.addTab(ts);
		m_tabHost.setCurrentTab(0);
		m_tabHost.setOnTabChangedListener(this);
		m_curSpinner = R.id.div1Providers;
		// Starts as CMD_GET_ITEMS; the first spinner selection changes it to
		// CMD_GET_ITEMS_CLASSIFY before any request is sent.
		m_cmd = CMD_GET_ITEMS;

		// Load the providers of the first tab from the local DB
		m_div1Providers = new ArrayList<String>();
		m_div1ProvidersCode = new ArrayList<String>();
		m_dbAdapter.open();
		Cursor curBzEntity = m_dbAdapter.retrieveAllBzEntity(m_group);
		// Reads the current row and then advances with moveToNext, once per row counted; only rows
		// whose class_e is "1" become providers.
		for(int i = 0; i < curBzEntity.getCount(); i++) {
			if("1".equals(curBzEntity.getString(curBzEntity
					.getColumnIndex("class_e")))) {
				m_div1Providers.add(curBzEntity.getString(curBzEntity
						.getColumnIndex("name")));
				m_div1ProvidersCode.add(curBzEntity.getString(curBzEntity
						.getColumnIndex("code")));
			}
			curBzEntity.moveToNext();
		}
		curBzEntity.close();
		m_dbAdapter.close();
		
		// Must run after the provider lists are filled, since the spinner adapter wraps
		// m_div1Providers; once the spinner is laid out with a non-empty list, it reports its
		// first position through onItemSelected, which starts the first request.
		getProvidersAndItems();
		
		m_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Created before any package request can start, since mPackageItemHandler and PackagePopUp
		// use this list and adapter.
		m_packageItemList = new ArrayList<ItemListData>();
		m_packageItemListAdapter = new ChainOrderItemListAdpater(this, m_packageItemList);
		
		// A tap opens the classification picker and a long press opens the name search dialog.
		TextView tv = (TextView)findViewById(R.id.div1ItemClassify);
		tv.setOnClickListener(this);
		tv.setOnLongClickListener(this);
		// The save button falls into onClick's else branch, which opens the order confirm dialog.
		Button b = (Button)findViewById(R.id.div1Save);
		b.setOnClickListener(this);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		Bundle bundle;
		LinearLayout lLayout;
		bundle = new Bundle();
		switch (item.getItemId()) {
		case R.id.menu_settings:
			// The settings item toggles the help layout; INVISIBLE keeps its space in the layout.
			lLayout = (LinearLayout)findViewById(R.id.help_layout);
			if(!m_helpLayout) {
				m_helpLayout = true;
				lLayout.setVisibility(View.VISIBLE);
			} else {
				m_helpLayout = false;
				lLayout.setVisibility(View.INVISIBLE);
			}
			return true;
		case android.R.id.home:
			// The home item opens ChainActivity with the same group.
			intent = new Intent(ChainOrderWithPackageActivity.this, ChainActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		default:
			return false;
		}
	}

	// Sets up the provider spinner and the item list view
	private void getProvidersAndItems() {
		ArrayAdapter<String> aa;
		
		Spinner sp = (Spinner) findViewById(R.id.div1Providers);
		aa = new ArrayAdapter<String>(this, R.layout.spinner_layout,
				m_div1Providers);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(aa); // Set the data source
		sp.setOnItemSelectedListener(this);
		// The main rows and their adapter are created here, so no item response may be handled
		// before onCreate reaches this call.
		m_itemData = new ArrayList<ItemListData>();
		m_itemAdapter = new ChainOrderItemListAdpater(this, m_itemData);
		m_curDiv1Classify = 0;
		m_div1ListView = (ListView) findViewById(R.id.itemlist1);
		m_div1ListView.setAdapter(m_itemAdapter);
		m_div1ListView.setOnItemClickListener(this);
		m_div1ListView.setDivider(null);

	}

	@Override
	public void onTabChanged(String tabId) {
		// Sets the command before the request, so mResHandler sends the answer to
		// mItemClassifyHandler, which then chains into the item request.
		m_cmd = CMD_GET_ITEMS_CLASSIFY;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		
		if ("Tab 01".equals(tabId)) {
			m_curSpinner = R.id.div1Providers;
			m_param.put("tp_code", m_div1ProvidersCode.get(m_curDiv1SpinnerElmt));
		}
		
		// Skips the request until a provider has been selected at least once.
		if(m_firstTab[0] == 1) {
			serverRequest_insert = new ServerRequest(getResources().getString(
					R.string.SERVER_BASE_URL)
					+ "Get_Default_My_PDDiv.php", m_param, mResHandler,
					mItemClassifyHandler);
			serverRequest_insert.start();
		}
	}

	// Requests the item list of the selected provider
	public void reqPDListToServer() {
		// Called from mItemClassifyHandler; its progress dialog is dismissed by mItemHandler when
		// the answer arrives.
		m_cmd = CMD_GET_ITEMS;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		
		// Only the provider spinner adds a tp_code; the provider is taken from the stored spinner
		// position.
		if (m_curSpinner == R.id.div1Providers) {
			m_param.put("tp_code", m_div1ProvidersCode.get(m_curDiv1SpinnerElmt));
		}
		
		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL)
				+ "Get_Default_My_PDList.php", m_param, mResHandler,
				mItemHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(ChainOrderWithPackageActivity.this, "",
				"\ud488\ubaa9\ub9ac\uc2a4\ud2b8\ub97c \uac00\uc838\uc624\ub294 \uc911...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	// Requests the items contained in a package
	public void reqPDListOfPackageToServer() {
		// The answer goes to mPackageItemHandler, which fills m_packageItemList and opens
		// PackagePopUp.
		m_cmd = CMD_GET_ITEMS_OF_PACKAGE;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		
		if (m_curSpinner == R.id.div1Providers) {
			m_param.put("tp_code", m_div1ProvidersCode.get(m_curDiv1SpinnerElmt));
		}
		
		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL)
				+ "Get_Default_My_PackagePDList.php", m_param, mResHandler,
				mPackageItemHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(ChainOrderWithPackageActivity.this, "",
				"\ud488\ubaa9\ub9ac\uc2a4\ud2b8\ub97c \uac00\uc838\uc624\ub294 \uc911...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent,
			View view, int position,
			long id) {
		// After selecting the provider, acquire its item classifications, which then load the item list
		m_curSpinner = parent.getId();
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		
		if (m_curSpinner == R.id.div1Providers) {
			m_param.put("tp_code", m_div1ProvidersCode.get(position));
			// Stored so that later item, package and order requests, and the confirm title, use
			// this provider.
			m_curDiv1SpinnerElmt = position;
			// Allows onTabChanged to send requests from now on.
			m_firstTab[0] = 1;
		}
		// Set before the request starts so the shared response handler routes the answer to the
		// classification handler.
		m_cmd = CMD_GET_ITEMS_CLASSIFY;
		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL)
				+ "Get_Default_My_PDDiv.php", m_param, mResHandler,
				mItemClassifyHandler);
		serverRequest_insert.start();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		return;
	}

	@Override
	public void onItemClick(AdapterView<?> a
			/* Object of ListView for which an item is clicked */,
			View v/* Actual item for which user has clicked */,
			int position/* position of actual view */,
			long id) {
		// A click in the package list edits a package row through DIALOG_4. Any other click
		// edits a main-list row, except a package item, whose contents are fetched first.
		if (a.getId() == R.id.package_item_dialog_list) {
			// Rows picked here are package rows, so their quantity edits reach the main list only
			// when PackagePopUp's close button is pressed.
			m_selItem = (ItemListData) a.getItemAtPosition(position);
			showAlertDialog(DIALOG_4);
		} else {
			m_selItem = (ItemListData) a.getItemAtPosition(position);
			if (m_selItem != null) {
				// A package row asks the server for its contents instead of opening a quantity
				// dialog.
				if(m_selItem.getPackageItem()==true) {
					reqPDListOfPackageToServer();
				} else {
					showAlertDialog(DIALOG_1);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.div1ItemClassify) {
			SelPopUp("\ud488\ubaa9 \ubd84\ub958", m_itemClassifyStr, m_curDiv1Classify);
		} else {
			// Any other registered view, here the save button, opens the order confirm dialog.
			showAlertDialog(DIALOG_2);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {   
		// Returning true marks the long press as consumed, so the label's click does not also
		// fire.
		showAlertDialog(DIALOG_3);
		return true;
	}

	// Lets the user pick a classification and scrolls the list to it
	public void SelPopUp(String title, String[] list, int idx) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(title);
		ad.setSingleChoiceItems(list, idx,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// INVALID_VALUE means no row starts this classification, so a toast is
						// shown instead of scrolling.
						if (m_itemClassifyIdx[which] != INVALID_VALUE) {
							// Marks every row of the chosen classification as searched and clears
							// the mark on all other rows.
							for (int i=0; i< m_itemData.size(); i++){
								if(m_itemClassifyStr[which].equals(m_itemData.get(i).getClassify())) {
									m_itemData.get(i).setSearched(true);
								} else {
									m_itemData.get(i).setSearched(false);
								}
							}
							m_itemAdapter.notifyDataSetChanged();
							if (m_curSpinner == R.id.div1Providers) {
								m_curDiv1Classify = which;
								// Scrolls the first row of the classification to the top; for
								// example, choice 2 with first row 7 puts row 7 at the top.
								m_div1ListView.setSelectionFromTop(
										m_itemClassifyIdx[which], 0);
							}

						} else {
							Toast.makeText(ChainOrderWithPackageActivity.this,
									"\ud574\ub2f9 \ubd84\ub958\uc758 \ubb3c\ud488\uc774 \uc5c6\uc2b5\ub2c8\ub2e4",
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});
		ad.show();
	}
	
	// Shows the items of a package; on close their quantities are copied to the main list
	public void PackagePopUp() {
		// The view is inflated anew for each popup, but its list shares m_packageItemListAdapter,
		// so quantity edits from DIALOG_4 show up in it.
		LinearLayout packageDialog = (LinearLayout)m_inflater.inflate(
				R.layout.chain_package_item_dialog, null);
		TextView tv = (TextView)packageDialog.findViewById(R.id.package_item_dialog_name);
		tv.setText("\ud328\ud0a4\uc9c0 \uc774\ub984");
		ListView lv = (ListView)packageDialog.findViewById(R.id.package_item_dialog_list);
		lv.setAdapter(m_packageItemListAdapter);
		// The activity handles the click and tells this list apart from the main list by its view
		// id.
		lv.setOnItemClickListener(this);
		lv.setDivider(null);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("\ud328\ud0a4\uc9c0 \ubb3c\ud488 \ub0b4\uc5ed");
		ad.setIcon(R.drawable.dlg_icon);
		ad.setView(packageDialog);
		// Only the close button copies quantities back; dismissing the popup in any other way
		// leaves the main list unchanged.
		ad.setPositiveButton("\ub2eb\uae30",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int i;
						// Package item codes that are not keys of m_itemHashMap have no row in the
						// main list, so they are skipped.
						for (i = 0; i < m_packageItemList.size(); i++) {
							//Input data to m_itemData
							if (m_itemHashMap.containsKey(m_packageItemList.get(i).getItemCode())) {
								// The package quantity is copied as it is, so 0 in the popup also
								// clears the main-list quantity.
								m_itemData.get(m_itemHashMap.get(m_packageItemList.get(i).getItemCode())).setQuantity(
										m_packageItemList.get(i).getQuantity());
							}
						}
						m_itemAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
		});
		ad.show();
	}
	
	/**
	 * Rebuilds m_orderItems from every main row with a nonzero quantity, sums their price and tax
	 * totals, adds three summary rows, and shows the result in the dialog's list.
	 */
	public void makeOrderConfirmDialogContent(LinearLayout dialogView) {
		int len = m_itemData.size();
		String title;
		int i, totalPrice = 0, totalTax = 0;
		
		title = m_div1Providers.get(m_curDiv1SpinnerElmt);
		if (m_curSpinner == R.id.div1Providers) {
			title = m_div1Providers.get(m_curDiv1SpinnerElmt);
			// Captures the provider code that sendOrderToServer will send.
			m_selProvCode = m_div1ProvidersCode.get(m_curDiv1SpinnerElmt);
		}
		TextView tv = (TextView) dialogView.findViewById(R.id.orderConfirmTitle);
		tv.setText("\uc8fc\ubb38\ub0b4\uc5ed(" + title + ")");
		m_orderItems.clear();
		
		// j indexes the row just added to m_orderItems, because i also steps over rows with zero
		// quantity. For quantities [0,2,0,1], i=1 becomes row 0 and i=3 becomes row 1.
		int j = 0;
		for (i = 0; i < len; i++) {
			if (m_itemData.get(i).getQuantity() != 0) {
				m_orderItems.add(new ItemListData(m_itemData.get(i).getClassify(),
						m_itemData.get(i).getItemCode(),
						m_itemData.get(i).getItemName(),
						m_itemData.get(i).getUnitPrice(),
						m_itemData.get(i).getUnitVolume(),
						m_itemData.get(i).getUnitVolumePostfix(),
						m_itemData.get(i).getUnitPostfix(),
						m_itemData.get(i).getSupplyUnit(),
						false,
						false,
						false,
						m_itemData.get(i).getUnitTax(),
						0.0f,0.0f,0.0f));
				m_orderItems.get(j).setQuantity(
						m_itemData.get(i).getQuantity());
				m_orderItems.get(j).setTotalPrice();
				m_orderItems.get(j).setTotalTax();
				// Totals are summed as ints from each row's computed price and tax.
				totalPrice += m_orderItems.get(j).getTotalPrice();
				totalTax += m_orderItems.get(j).getTotalTax();
				j++;
			}
		}
		
		// Summary rows: subtotal, tax and grand total
		m_orderItems.add(new ItemListData("",
				"\ucd1d\uacc4",
				"\ud569 \uacc4",
				0,
				0.0f,
				"",
				"",
				"",
				false,
				false,
				false,
				0,
				0.0f,0.0f,0.0f));
		// Summary rows carry their amount in the total price field and a label in the code and
		// name fields.
		m_orderItems.get(m_orderItems.size()-1).setTotalPrice(totalPrice);
		
		m_orderItems.add(new ItemListData("",
				"\ucd1d\ubd80\uac00\uc138",
				"\ubd80 \uac00 \uc138",
				0,
				0.0f,
				"",
				"",
				"",
				false,
				false,
				false,
				0,
				0.0f,0.0f,0.0f));
		m_orderItems.get(m_orderItems.size()-1).setTotalPrice(totalTax);
		
		m_orderItems.add(new ItemListData("",
				"\ucd1d\ud569\uacc4",
				"\ucd1d \ud569 \uacc4",
				0,
				0.0f,
				"",
				"",
				"",
				false,
				false,
				false,
				0,
				0.0f,0.0f,0.0f));
		// Grand total is price plus tax; for example, 10000 and 1000 give 11000.
		m_orderItems.get(m_orderItems.size()-1).setTotalPrice(totalPrice + totalTax);
		
		ChainOrderItemListAdpater itemList = new ChainOrderItemListAdpater(ChainOrderWithPackageActivity.this, m_orderItems);
		ListView listView = (ListView)dialogView.findViewById(R.id.itemlist_c);
		listView.setAdapter(itemList);
		
		return;
	}
	
	public void sendOrderToServer() {
		int size = m_orderItems.size();
		// The last three rows are the summary rows
		int i, itemSize = size - 3;
		if(itemSize == 0) {
			Toast.makeText(ChainOrderWithPackageActivity.this,
					"\uba3c\uc800 \ubc1c\uc8fc \ubb3c\ud488\ub0b4\uc5ed\uc744 \uc785\ub825\ud558\uc138\uc694.",
					Toast.LENGTH_SHORT).show();
		} else {
			m_cmd = CMD_SEND_ORDER;
			m_param.clear();
			m_param.put("cp_code", m_cpCode);
			m_param.put("sp_code", m_myCode);
			m_param.put("tp_code", m_selProvCode);
			// Items are numbered from 1; two items give count "2", then pd_code_1, pd_name_1,
			// unitcount_1, pd_code_2 and so on.
			m_param.put("count", Integer.toString(itemSize));
			for (i = 0; i < itemSize; i++) {
				m_param.put("pd_code_" + Integer.toString(i+1), m_orderItems.get(i).getItemCode());
				m_param.put("pd_name_" + Integer.toString(i+1), m_orderItems.get(i).getItemName());
				// The quantity is sent as a float string, so 2 becomes "2.0".
				m_param.put("unitcount_"+ Integer.toString(i+1), Float.toString(m_orderItems.get(i).getQuantity()));
			}
	
			serverRequest_insert = new ServerRequest(getResources().getString(
					R.string.SERVER_BASE_URL)
					+ "Put_SP_Order_List.php", m_param, mResHandler,
					mDefaultHandler);
			serverRequest_insert.start();
			m_pDialog = ProgressDialog.show(ChainOrderWithPackageActivity.this, "",
					"\uc8fc\ubb38\uc744 \uc804\uc1a1\ud558\ub294 \uc911...");
			m_msgWaitHandler.sendEmptyMessage(0);
			m_msgCnt = 0;
		}
	}

	/**
	 * Sets every main-row quantity to 0 and recomputes its total; the confirm button calls it
	 * right after sendOrderToServer starts, before the server answers.
	 */
	public void clearOrderCompleteData() {
		int len = m_itemData.size();
		int i;
		for (i = 0; i < len; i++) {
			m_itemData.get(i).setQuantity(0.0f);
			m_itemData.get(i).setTotalPrice();
		}
		m_itemAdapter.notifyDataSetChanged();
	}
	
	private void showAlertDialog(int type) {
		LinearLayout searchItemDialog;
		
		// Groups digits by thousands, for example 1234567 becomes "1,234,567".
		DecimalFormat df = new DecimalFormat("###,###,###,###");
		AlertDialog.Builder ad_input = new AlertDialog.Builder(this);
		final LinearLayout dialogView;
		switch (type) {
		case DIALOG_1:
		case DIALOG_4: // input quntity to order
			dialogView = (LinearLayout)m_inflater.inflate(
					R.layout.chain_order_quantity_dialog, null);
			m_curDialog = type;
			TextView orderItem = (TextView) dialogView.findViewById(R.id.orderItem);
			TextView orderUnitPrice = (TextView) dialogView.findViewById(R.id.orderUnitPrice);
			final EditText edit = (EditText) dialogView.findViewById(R.id.inputQuantity);
			TextView uPriceTV = (TextView)dialogView.findViewById(R.id.order_unit_price);
			TextView uQuntyTV = (TextView)dialogView.findViewById(R.id.order_unit_qnty);
			uPriceTV.setText("\uc8fc\ubb38 \ub2e8\uac00("+m_selItem.getUnitPostfix()+") : ");
			uQuntyTV.setText("\uc8fc\ubb38 \uc218\ub7c9("+m_selItem.getUnitPostfix()+") : ");
			orderItem.setText(m_selItem.getItemName());
			// For type 1 the shown price is unit price times unit volume, for example 500 times
			// 2.0 shows 1,000; otherwise the unit price alone is shown.
			orderUnitPrice.setText(((m_selItem.getType() == 1)?df
					.format(m_selItem.getUnitPrice() * m_selItem.getUnitVolume())
					: df.format(m_selItem.getUnitPrice()))
					+ "\uc6d0");
			
			edit.setText("");
			InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the soft keyboard open; both buttons hide it again.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			
			ad_input.setTitle("\uc8fc\ubb38\uc218\ub7c9 \uc785\ub825");
			ad_input.setIcon(R.drawable.dlg_icon);
			ad_input.setView(dialogView);
			ad_input.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText edit = (EditText) dialogView.findViewById(R.id.inputQuantity);
					// Empty input leaves the quantity unchanged; the exact text "0" clears the
					// quantity and the selection; any other text must parse as a float, for
					// example "2.5" sets 2.5 and selects the row.
					if (!"".equals(edit.getText().toString())) {
						if ("0".equals(edit.getText().toString())) {
							m_selItem.setQuantity(0.0f);
							m_selItem.setTotalPrice();
							m_selItem.setSelect(false);
						} else {
							float value = Float.parseFloat(edit.getText().toString());
							m_selItem.setQuantity(value);
							m_selItem.setTotalPrice();
							m_selItem.setSelect(true);
						}
					}
					// Refreshes the list that m_selItem came from, as recorded in m_curDialog.
					if (m_curDialog == DIALOG_1) {
						m_itemAdapter.notifyDataSetChanged();
					} else {
						m_packageItemListAdapter.notifyDataSetChanged();
					}
					
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				}
			});
			ad_input.setNegativeButton("\ucde8\uc18c",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText edit = (EditText) dialogView.findViewById(R.id.inputQuantity);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				}
			});
			ad_input.show();
			break;
		case DIALOG_2:
			dialogView = (LinearLayout) m_inflater.inflate(
					R.layout.chain_order_confirm_dialog, null);
			
			// The order list is built before the dialog is shown, so it reflects the quantities at
			// this moment.
			makeOrderConfirmDialogContent(dialogView);
			
			ad_input.setTitle("\uc8fc\ubb38\ub0b4\uc5ed \ud655\uc778");
			ad_input.setIcon(R.drawable.dlg_icon);
			ad_input.setView(dialogView);
			ad_input.setPositiveButton("\uc8fc\ubb38 \uc804\uc1a1",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					sendOrderToServer();
					clearOrderCompleteData();
					
				}
			});
			// Passing null for the second button just closes the dialog, so quantities can be
			// edited further.
			ad_input.setNegativeButton("\uc218  \uc815", null);
			ad_input.show();
			break;
		case DIALOG_3:
			searchItemDialog = (LinearLayout)m_inflater.inflate(
					R.layout.search_item_dialog, null);
			
			EditText edit1 = (EditText)searchItemDialog.findViewById(R.id.searchItem);
			edit1.setText("");
			InputMethodManager imm1 = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			
			ad_input.setTitle("\uac80\uc0c9 \ubb3c\ud488\uba85 \uc785\ub825");
			ad_input.setIcon(R.drawable.dlg_icon);
			ad_input.setView(searchItemDialog);
			ad_input.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int i;
					//Search item
					EditText edit = (EditText)searchItemDialog.findViewById(R.id.searchItem);
					m_searchItem = edit.getText().toString();

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					
					// Find the first item whose name starts with the search text
					int len = m_itemData.size();
					// Compares the search text with the same-length prefix of each name and stops
					// at the first match; for example, "Milk" matches "Milk tea", while a name
					// shorter than the search text matches only if the two are equal.
					for (i=0 ; i < len; i++) {
						String str = m_itemData.get(i).getItemName();
						if (m_searchItem.length() < str.length()) {
							str = str.substring(0, m_searchItem.length());
						}
						if (m_searchItem.equals(str)) {
							break;
						}
					}
					// i below len means a match was found; only that row is marked as searched and
					// scrolled to the top.
					if (i < len) {
						for(int j = 0; j < len; j++) {
							if(j == i) {
								m_itemData.get(j).setSearched(true);
							} else {
								m_itemData.get(j).setSearched(false);
							}
						}
						m_itemAdapter.notifyDataSetChanged();
						if (m_curSpinner == R.id.div1Providers) {
							m_div1ListView.setSelectionFromTop(i,0);
						}
					} else {
						Toast.makeText(ChainOrderWithPackageActivity.this,
								"\ud574\ub2f9 \ubb3c\ud488\uc774 \ub9ac\uc2a4\ud2b8\uc5d0 \uc5c6\uc2b5\ub2c8\ub2e4", Toast.LENGTH_SHORT).show();
					}
				}
			});

			ad_input.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Collects the text of each pd_divname element in document order. readtext is true only
	 * between a start tag and its end tag, so whitespace between elements is ignored. On a parse
	 * error the stack trace is printed and the names read so far are returned, and the "classify"
	 * key is left out when there are none.
	 */
	public Bundle ItemsClassifyXmlParsing(HttpEntity en) {
		boolean readtext = false;
		String curTag = "";
		ArrayList<String> classify = new ArrayList<String>();
		Bundle b = new Bundle();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			InputStream is = en.getContent();
			// Decodes the response stream as EUC-KR.
			xpp.setInput(is, "euc-kr"); // set xml pull paser input
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) { // end of document
				if (eventType == XmlPullParser.START_TAG) { // start tag
					curTag = xpp.getName();
					readtext = true;
				} else if (eventType == XmlPullParser.TEXT) {
					// text of the xml
					if (readtext) {
						if ("pd_divname".equals(curTag)) {
							classify.add(xpp.getText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					readtext = false;
				}
				eventType = xpp.next(); // read next line
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(classify.size() != 0) {
			b.putStringArrayList("classify", classify);
		}
		return b;
	}
	
	/**
	 * Collects ten parallel lists, one entry per element of each known tag, and puts each
	 * non-empty list in the Bundle under its key; capacity is stored as "cap" and delivery_unit as
	 * "supply_unit". hasText makes each element add exactly one entry, so the lists stay aligned
	 * row for row.
	 */
	public Bundle ItemsXmlParsing(HttpEntity en) {
		boolean readtext = false;
		boolean hasText = false;
		String curTag = "";
		ArrayList<String> classify = new ArrayList<String>();
		ArrayList<String> code = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> unit_price = new ArrayList<String>();
		ArrayList<String> capacity = new ArrayList<String>();
		ArrayList<String> cap_postfix = new ArrayList<String>();
		ArrayList<String> unit = new ArrayList<String>();
		ArrayList<String> supply_unit = new ArrayList<String>();
		ArrayList<String> packageItem = new ArrayList<String>();
		ArrayList<String> unittax = new ArrayList<String>();
		Bundle b = new Bundle();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			InputStream is = en.getContent();
			xpp.setInput(is, "euc-kr"); // set xml pull paser input
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) { // end of document
				if (eventType == XmlPullParser.START_TAG) { // start tag
					curTag = xpp.getName();
					readtext = true;
					hasText = false;
				} else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.END_TAG && readtext && !hasText) {
					// text of the xml; an empty element sends no TEXT event, so its end tag adds ""
					// to keep the lists aligned
					String text = (eventType == XmlPullParser.TEXT) ? xpp.getText() : "";
					// An element with text adds it on its TEXT event, and its end tag then finds
					// hasText true and goes to the last branch; an empty element such as an empty
					// unit adds "" at its end tag.
					if (readtext) {
						hasText = true;
						if ("pd_divname".equals(curTag)) {
							classify.add(text);
						} else if ("pd_code".equals(curTag)) {
							code.add(text);
						} else if ("pd_name".equals(curTag)) {
							name.add(text);
						} else if ("unitprice".equals(curTag)) {
							unit_price.add(text);
						} else if ("capacity".equals(curTag)) {
							capacity.add(text);
						} else if ("cap_post".equals(curTag)) {
							cap_postfix.add(text);
						} else if ("unit".equals(curTag)) {
							unit.add(text);
						} else if ("delivery_unit".equals(curTag)) {
							supply_unit.add(text);
						} else if ("packageItem".equals(curTag)) {
							packageItem.add(text);
						} else if ("unittax".equals(curTag)) {
							unittax.add(text);
						}
					}
					// Closing here keeps whitespace after the end tag from being recorded under
					// the same tag.
					if (eventType == XmlPullParser.END_TAG) readtext = false;
				} else if (eventType == XmlPullParser.END_TAG) {
					readtext = false;
				}
				eventType = xpp.next(); // read next line
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(classify.size() != 0) {
			b.putStringArrayList("classify", classify);
		}
		if(code.size() != 0) {
			b.putStringArrayList("code", code);
		}
		if(name.size() != 0) {
			b.putStringArrayList("name", name);
		}
		if(unit_price.size() != 0) {
			b.putStringArrayList("unitprice", unit_price);
		}
		if(capacity.size() != 0) {
			b.putStringArrayList("cap", capacity);
		}
		if(cap_postfix.size() != 0) {
			b.putStringArrayList("cap_post", cap_postfix);
		}
		if(unit.size() != 0) {
			b.putStringArrayList("unit", unit);
		}
		if(supply_unit.size() != 0) {
			b.putStringArrayList("supply_unit", supply_unit);
		}
		if(packageItem.size() != 0) {
			b.putStringArrayList("packageItem", packageItem);
		}
		if(unittax.size() != 0) {
			b.putStringArrayList("unittax", unittax);
		}
		return b;
	}

	/**
	 * Reads the order reply: "result" text goes into the Bundle, and "reason" text is stored in
	 * m_loginReason for the rejection toast. Any exception returns null, which mDefaultHandler
	 * reports with the error toast.
	 */
	public Bundle DefaultXmlParsing(HttpEntity en) {
		boolean readtext = false;
		String curTag = "";
		Bundle b = new Bundle();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			InputStream is = en.getContent();
			xpp.setInput(is, "euc-kr"); // set xml pull paser input
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// end of document
				if (eventType == XmlPullParser.START_TAG) {
					// start tag
					curTag = xpp.getName();
					readtext = true;
				} else if (eventType == XmlPullParser.TEXT) {
					// text of the xml
					if (readtext) {
						if ("result".equals(curTag)) {
							b.putString(curTag, xpp.getText());
						} else if ("reason".equals(curTag)) {
							m_loginReason = xpp.getText();
						}
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					// ignore text until the next start tag
					readtext = false;
				}
				eventType = xpp.next(); // read next line
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return b;
	}
}
