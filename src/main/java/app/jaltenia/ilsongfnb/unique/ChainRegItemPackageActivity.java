/*
 * Builds a package of items for one provider and registers it with the server. onCreate loads the
 * user's codes and the provider list from the local database. Picking a provider requests item
 * categories; their handler then requests the item list, so categories always arrive first.
 * SelPopUp groups the items under those categories, and onChildClick toggles each tapped item in
 * m_packageItemList. Confirming sends the package, and mDefaultHandler then finishes the activity.
 * Every request reuses m_param and stores its thread in serverRequest_insert, which each reply
 * handler interrupts.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnItemExpandableListAdapter;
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
 * Serves as the listener for its own buttons, the provider spinner and the expandable list inside
 * the item selection dialog.
 */
public class ChainRegItemPackageActivity extends MyBaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener {
	/**
	 * The identity fields come from the local user row for m_group. When no row exists, they fall
	 * back to a fixed string, and m_myName stays null.
	 */
	private String m_cpCode;
	private String m_myCode;
	private String m_mySerial;
	private String m_myUserName;
	private String m_myName;
	/**
	 * Comes from the "group" intent extra (default 1) and is passed back to ChainActivity when
	 * navigating home.
	 */
	private int m_group;

	private DBAdapter m_dbAdapter;
	private LayoutInflater m_inflater;
	/**
	 * m_providers and m_providersCode are parallel lists. Index 0 holds the prompt entry with an
	 * empty code, so a spinner position indexes m_providersCode directly.
	 */
	private List<String> m_providers;
	private List<String> m_providersCode;
	/**
	 * Holds the last provider position acted on. Its default of 0 means no provider has been
	 * chosen, which onClick uses to block the item popup.
	 */
	private int m_curProvSpinnerElmt;

	private ChainOrderItemListAdpater m_packageItemListAdapter;
	private ChainOrderItemListAdpater m_itemAdapter;
	/**
	 * m_itemData holds every item of the current provider, as filled by mItemHandler.
	 * m_packageItemList holds the chosen items shown in the main list.
	 */
	private ArrayList<ItemListData> m_itemData;
	private ArrayList<ItemListData> m_packageItemList;

	/**
	 * Marks a category for which no starting item index has been found.
	 */
	static final int INVALID_VALUE = 9999;
	/**
	 * Parallel to m_itemClassifyStr: for each category, the index in m_itemData where a run of
	 * that category begins, or INVALID_VALUE.
	 */
	private Integer[] m_itemClassifyIdx;
	/**
	 * Stays null until the first category reply arrives, and SelPopUp returns early while it is
	 * null.
	 */
	private String[] m_itemClassifyStr = null;
	private ArrayList<String> m_groupList = new ArrayList<String>();
	/**
	 * Parallel to m_groupList. The children are the same ItemListData objects held in m_itemData,
	 * so a select flag set in the popup survives when the popup is reopened.
	 */
	private ArrayList<ArrayList<ItemListData>> m_childList = new ArrayList<ArrayList<ItemListData>>();
	private ListView m_listView;
	ReturnItemExpandableListAdapter m_itemExpandAdapter;
	private TextView m_packageName;
	// For Return Items List
	static final int CMD_GET_ITEMS_CLASSIFY = 1;
	static final int CMD_GET_ITEMS = 2;
	static final int CMD_SEND_PACKAGE_ITEM = 3;

	/**
	 * Set by each request method. Replies are routed by the command captured in resHandlerFor
	 * instead.
	 */
	private int m_cmd;
	/**
	 * A single parameter map shared by all three requests and cleared at the start of each one.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * Holds the most recent request thread. Each reply handler interrupts it once the reply has
	 * been handled.
	 */
	private ServerRequest serverRequest_insert = null;
	/**
	 * Runs on the request thread. A handler from resHandlerFor routes the reply by the command it
	 * was made for. Parsing happens here, and only the resulting Bundle is posted to a Handler,
	 * which touches the UI on the main thread.
	 */
	private ResponseHandler<String> resHandlerFor(final int cmd) {
		return new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();

			// XML parsing
			Bundle bResponse = new Bundle();
			// Routed by the command this handler was made for, so a later request cannot
			// redirect the reply.
			if (cmd == CMD_GET_ITEMS_CLASSIFY) {
				Message msg = mItemClassifyHandler.obtainMessage();
				bResponse.putBundle("resp", ItemsClassifyXmlParsing(resEntity));
				msg.setData(bResponse);
				mItemClassifyHandler.sendMessage(msg);
			} else if (cmd == CMD_GET_ITEMS) {
				Message msg = mItemHandler.obtainMessage();
				bResponse.putBundle("resp", ItemsXmlParsing(resEntity));
				msg.setData(bResponse);
				mItemHandler.sendMessage(msg);
			} else {
				Message msg = mDefaultHandler.obtainMessage();
				bResponse.putBundle("resp", DefaultXmlParsing(resEntity));
				msg.setData(bResponse);
				mDefaultHandler.sendMessage(msg);
			}
			// The reply reaches the activity only through the posted Message; the returned value
			// is null.
			return null;
		}
	};
	}

	/**
	 * Created on the main thread with the no-argument constructor, so it is bound to the main
	 * looper and may touch views.
	 */
	private Handler mItemClassifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 서버연동 스레드 인터럽트로 종료
			serverRequest_insert.interrupt();
			// 결과메시지 처리
			Bundle bResponse = msg.getData().getBundle("resp");
			if (bResponse == null)
				Toast.makeText(ChainRegItemPackageActivity.this,
						"공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
			else {
				// The parser leaves out the "classify" key when it found no pd_divname text. An
				// empty reply therefore shows a toast, and no item request follows.
				if (bResponse.getStringArrayList("classify") == null) {
					Toast.makeText(ChainRegItemPackageActivity.this,
							"현재 공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
				} else
					if (bResponse.getStringArrayList("classify") == null) {
						Toast.makeText(ChainRegItemPackageActivity.this,
								"비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					} else {
						// 데이터 처리
						m_itemClassifyStr = new String[bResponse
								.getStringArrayList("classify").size()];
						// Each category starts as INVALID_VALUE until mItemHandler finds where its
						// items begin.
						m_itemClassifyIdx = new Integer[bResponse
								.getStringArrayList("classify").size()];
						for (int i = 0; i < bResponse.getStringArrayList(
								"classify").size(); i++) {
							m_itemClassifyStr[i] = bResponse
									.getStringArrayList("classify").get(i);
							m_itemClassifyIdx[i] = INVALID_VALUE;
						}
						// 서버에 리스트 요청한다.
						reqReturnPDListToServer();
					}
			}
		}
	};
	private Handler mItemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 서버연동 스레드 인터럽트로 종료
			serverRequest_insert.interrupt();
			// 결과메시지 처리
			Bundle bResponse = msg.getData().getBundle("resp");
			// The list is cleared before the checks, so a failed or empty reply leaves no items
			// from the previously chosen provider.
			m_itemData.clear();
			if (bResponse == null)
				Toast.makeText(ChainRegItemPackageActivity.this,
						"물품항목이 없습니다", Toast.LENGTH_SHORT).show();
			else {
				if (bResponse.getStringArrayList("code") == null) {
					Toast.makeText(ChainRegItemPackageActivity.this,
							"현재 등록된 물품이 없습니다", Toast.LENGTH_SHORT).show();
				} else {
					// All six lists must be present. The parser drops the key of any list that
					// stayed empty.
					if (bResponse.getStringArrayList("classify") == null
							|| bResponse.getStringArrayList("code") == null
							|| bResponse.getStringArrayList("name") == null
							|| bResponse.getStringArrayList("unitprice") == null
							|| bResponse.getStringArrayList("unittax") == null
							|| bResponse.getStringArrayList("unit") == null) {
						Toast.makeText(ChainRegItemPackageActivity.this,
								"비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					} else {
						// 정상데이터 수신, 데이터 처리

						ArrayList<Integer> currentClassify = new ArrayList<Integer>();

						// Records each index where the category value changes. For categories A,
						// A, B, A this gives [0, 2, 3].
						String nextClassify = "";
						for (int i = 0; i < bResponse.getStringArrayList("code")
								.size(); i++) {
							String curClassify = bResponse
									.getStringArrayList("classify").get(i);
							if (!nextClassify.equals(curClassify)) {
								currentClassify.add(i);
								nextClassify = curClassify;
							}
							ItemListData item;
							// Every parallel list must be at least as long as the code list. A
							// non-numeric unitprice or unittax throws NumberFormatException here.
							item = new ItemListData(bResponse
									.getStringArrayList("classify").get(i),
									bResponse.getStringArrayList("code").get(i),
									bResponse.getStringArrayList("name").get(i),
									Integer.parseInt(bResponse.getStringArrayList(
											"unitprice").get(i)), 1, "",
									bResponse.getStringArrayList("unit").get(i),
									"", false, false, false, Integer.parseInt(bResponse.getStringArrayList(
											"unittax").get(i)),0,0,0);
							m_itemData.add(item);
						}
						// Maps each run start onto its category. Because later runs overwrite
						// earlier ones, A, A, B, A yields A→3 and B→2.
						for (int i = 0; i < currentClassify.size(); i++) {
							for (int j = 0; j < m_itemClassifyStr.length; j++) {
								if (m_itemData.get(currentClassify.get(i))
										.getClassify()
										.equals(m_itemClassifyStr[j])) {
									m_itemClassifyIdx[j] = currentClassify
											.get(i);
									break;
								}
							}
						}
					}
				}
			}

			m_itemAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * The server's "result" must equal "true" for the success toast; any other value, or a missing
	 * one, shows the rejection toast. The activity finishes either way.
	 */
	private Handler mDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 서버연동 스레드 인터럽트로 종료
			serverRequest_insert.interrupt();
			// 결과메시지 처리
			Bundle bResponse = msg.getData().getBundle("resp");
			if (bResponse != null) {
				if ("true".equals(bResponse.getString("result"))) {
					Toast.makeText(ChainRegItemPackageActivity.this,
							"명령이 전송되었습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChainRegItemPackageActivity.this,
							"명령이 거절되었습니다.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ChainRegItemPackageActivity.this,
						"명령전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT)
						.show();
			}
			// This progress dialog is opened by sendRegistPackageItemToServer and must be
			// dismissed before finish().
			m_pDialog.dismiss();
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_package_item_regist);

		// Retrieve my code and cp code from sqlite
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		Intent intent = getIntent();
		m_group = intent.getIntExtra("group", 1);
		// The user row for m_group supplies the codes sent with every server request.
		Cursor retrieveData = m_dbAdapter.retrieveUser(m_group);

		if (retrieveData.getCount() != 0) {
			m_cpCode = retrieveData.getString(retrieveData
					.getColumnIndex("cp_code"));
			m_myCode = retrieveData.getString(retrieveData
					.getColumnIndex("my_code"));
			m_myName = retrieveData.getString(retrieveData
					.getColumnIndex("my_name"));
			m_mySerial = retrieveData.getString(retrieveData
					.getColumnIndex("my_serial"));
			m_myUserName = retrieveData.getString(retrieveData
					.getColumnIndex("my_username"));
		} else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			m_myUserName = "FFFFFF1";
		}

		retrieveData.close();
		m_dbAdapter.close();
		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 공급자 리스트 스피너 구성(첫 번째 항목은 공급자 선택 안내) 사업자등록번호 함께 스트링 리스트로 구성
		m_providers = new ArrayList<String>();
		m_providersCode = new ArrayList<String>();
		// The prompt entry with an empty code keeps spinner positions aligned with
		// m_providersCode.
		m_providers.add("공급자 선택");
		m_providersCode.add("");
		m_dbAdapter.open();
		Cursor cursor = m_dbAdapter.retrieveAllBzEntity(m_group);
		// Reads the current row and then advances, once for each of getCount() rows.
		for (int i = 0; i < cursor.getCount(); i++) {
			m_providers.add(cursor.getString(cursor
					.getColumnIndex("name")));// "이름";
			m_providersCode.add(cursor.getString(cursor
					.getColumnIndex("code")));// 사업자등록번호
			cursor.moveToNext();
		}
		cursor.close();
		m_dbAdapter.close();
		// Besides the spinner, getSpinners creates m_itemData and m_itemAdapter, which
		// mItemHandler needs before any item reply arrives.
		getSpinners();
		m_packageName = (TextView) findViewById(R.id.chain_pkg_name);
		Button btn = (Button) findViewById(R.id.chain_reg_pkg_name);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.chain_reg_pkg_list);
		btn.setOnClickListener(this);
		// The adapter holds this same list, so changes made in onChildClick show up when the
		// popup's close button calls notifyDataSetChanged.
		m_packageItemList = new ArrayList<ItemListData>();
		m_packageItemListAdapter = new ChainOrderItemListAdpater(this,
				m_packageItemList);
		m_listView = (ListView) findViewById(R.id.chain_package_item_list);
		m_listView.setAdapter(m_packageItemListAdapter);
		m_listView.setDivider(null);
		btn = (Button) findViewById(R.id.chain_reg_package_btn);
		btn.setOnClickListener(this);
	}

	// 공급업체 리스트박스 생성
	private void getSpinners() {
		// Spinner에 공급자 리스트 등록

		final Spinner returnBzSpinner = (Spinner) findViewById(R.id.chain_reg_pkg_provider);
		ArrayAdapter<String> returnBzAdapter = new ArrayAdapter<String>(
				ChainRegItemPackageActivity.this, R.layout.spinner_layout,
				m_providers);
		returnBzAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		returnBzSpinner.setAdapter(returnBzAdapter);
		returnBzSpinner.setOnItemSelectedListener(this);
		m_itemData = new ArrayList<ItemListData>();
		m_itemAdapter = new ChainOrderItemListAdpater(this, m_itemData);
	}

	/**
	 * Requests the category names for the provider at itemIndex from Get_Default_My_PDDiv.php. The
	 * reply goes to mItemClassifyHandler.
	 */
	public void sendReturnItemClassifyToServer(int itemIndex) {
		m_cmd = CMD_GET_ITEMS_CLASSIFY;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		// 반품업체 코드로 현재 리스트박스에서 선택된 값 가져오기
		m_param.put("tp_code", m_providersCode.get(itemIndex));

		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL)
				+ "Get_Default_My_PDDiv.php", m_param, resHandlerFor(CMD_GET_ITEMS_CLASSIFY),
				mItemClassifyHandler);
		serverRequest_insert.start();
	}

	/**
	 * Reads the provider from m_curProvSpinnerElmt, which onItemSelected sets before the category
	 * request starts.
	 */
	public void reqReturnPDListToServer() {
		m_cmd = CMD_GET_ITEMS;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("tp_code", m_providersCode.get(m_curProvSpinnerElmt));

		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL)
				+ "Get_Default_My_PDList.php", m_param, resHandlerFor(CMD_GET_ITEMS),
				mItemHandler);
		serverRequest_insert.start();
	}

	/**
	 * Refuses an empty package; otherwise it posts the provider, the package name and numbered
	 * item fields. With two items, the keys are pd_code_1, pd_name_1, pd_code_2 and pd_name_2.
	 */
	public void sendRegistPackageItemToServer() {
		int nListItems = m_packageItemList.size();
		if (nListItems == 0) {
			Toast.makeText(ChainRegItemPackageActivity.this,
					"먼저 패키지 물품내역을 입력하세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		m_cmd = CMD_SEND_PACKAGE_ITEM;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("tp_code", m_providersCode.get(m_curProvSpinnerElmt));
		// Sends whatever text the name field currently holds; the name dialog only blocks setting
		// it to "".
		m_param.put("package_name", m_packageName.getText().toString());
		for (int i = 0; i < nListItems; i++) {
			m_param.put("pd_code_" + Integer.toString(i + 1),
					m_packageItemList.get(i).getItemCode());
			m_param.put("pd_name_" + Integer.toString(i + 1),
					m_packageItemList.get(i).getItemName());
		}

		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL)
				+ "Put_Package_Item.php", m_param, resHandlerFor(CMD_SEND_PACKAGE_ITEM), mDefaultHandler);
		serverRequest_insert.start();

		// 전송중 프로그레스바 보여줌
		m_pDialog = ProgressDialog.show(this, "", "패키지 내역을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	@Override
	public void onItemSelected(AdapterView<?> v, View view, int pos, long id) {
		switch (v.getId()) {
		// Position 0 is the prompt. Selecting the provider already in use does not fetch the lists
		// again.
		case R.id.chain_reg_pkg_provider:
			// 첫번째 공급업체는 안내 메시지
			if (pos == 0)
				break;
			// 현재 위치와 다르면 리스트를 다시 구성한다.
			if (m_curProvSpinnerElmt == pos)
				break;
			// Stored before the request so the follow-up item request uses the same provider.
			m_curProvSpinnerElmt = pos;
			// 서버에 물품항목 내역을 요청한다.
			sendReturnItemClassifyToServer(pos);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onClick(View v) {
		// One builder serves both the confirm dialog and the name dialog, depending on the clicked
		// view.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		switch (v.getId()) {
		case R.id.chain_reg_pkg_list:
			// 공급자
			if (m_curProvSpinnerElmt == 0) {
				Toast.makeText(ChainRegItemPackageActivity.this,
						"공급자를 먼저 선택하세요", Toast.LENGTH_SHORT).show();
				break;
			}
			// SelPopUp does nothing until categories have been loaded for the provider.
			SelPopUp();
			break;
		case R.id.chain_reg_package_btn:
			ab.setTitle("패키지 물품리스트 등록 확인");
			ab.setIcon(R.drawable.dlg_icon);
			ab.setMessage("등록확인 선택하면, 등록됩니다.");
			ab.setPositiveButton("등록확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 서버에 전송
					sendRegistPackageItemToServer();
					// The activity finishes once mDefaultHandler has handled the reply.
				}
			});
			ab.setNegativeButton("취소", null);
			ab.show();
			break;
		// Shows a text-input dialog and forces the soft keyboard open. The positive button hides
		// the keyboard again.
		case R.id.chain_reg_pkg_name:
			final LinearLayout linear = (LinearLayout) m_inflater.inflate(
					R.layout.qna_new_question, null);
			((EditText) linear.findViewById(R.id.qna_new)).setText("");
			InputMethodManager immPassword = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			immPassword.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					0);
			ab.setTitle("패키지 이름 설정");
			ab.setIcon(R.drawable.dlg_icon);
			ab.setView(linear);

			ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					EditText editText = (EditText) linear
							.findViewById(R.id.qna_new);
					InputMethodManager immPassword = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					immPassword.hideSoftInputFromWindow(
							editText.getWindowToken(), 0);
					// Only an exactly empty input is rejected, and the previous name is then kept.
					if ("".equals(editText.getText().toString())) {
						Toast.makeText(ChainRegItemPackageActivity.this,
								"패키지 이름을 등록해야 합니다", Toast.LENGTH_SHORT).show();
						return;
					}
					m_packageName.setText(editText.getText().toString());
				}
			});
			ab.show();
			break;
		}
	}

	/**
	 * arg2 is the group position and arg3 the child position. A tap toggles the item: a selected
	 * item is removed from the package, and an unselected one is added.
	 */
	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1,
			int arg2, int arg3, long arg4) {
		if (m_childList.get(arg2).get(arg3).getSelect()) {
			// Iterates backwards so that removing an entry does not shift entries still to be
			// checked. Every entry with the same item code is removed.
			for (int i = m_packageItemList.size() - 1; i >= 0; i--) {
				if (m_packageItemList.get(i).getItemCode().equals(m_childList.get(arg2).get(arg3).getItemCode())) {
					m_packageItemList.remove(i);
				}
			}
			m_childList.get(arg2).get(arg3)
					.setSelect(false);
		} else {
			// Adds a new ItemListData built from the child's values, so the package entry is a
			// separate object from the shared child.
			m_packageItemList.add(new ItemListData(m_childList.get(arg2).get(arg3)
					.getClassify(),m_childList.get(arg2).get(arg3)
					.getItemCode(),m_childList.get(arg2).get(arg3)
					.getItemName(),m_childList.get(arg2).get(arg3)
					.getUnitPrice(),m_childList.get(arg2).get(arg3)
					.getUnitVolume(),m_childList.get(arg2).get(arg3)
					.getUnitVolumePostfix(),m_childList.get(arg2).get(arg3)
					.getUnitPostfix(),"",true,false,false,m_childList.get(arg2).get(arg3)
					.getUnitTax(),0,0,0));
			m_childList.get(arg2).get(arg3)
					.setSelect(true);
		}
		
		m_itemExpandAdapter.notifyDataSetChanged();
		// Returning false leaves the default child-click handling to the list view.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	@Override
	public void onGroupCollapse(int arg0) {

	}

	@Override
	public void onGroupExpand(int arg0) {

	}

	/**
	 * Rebuilds the groups from the stored categories on every call. A category with no matching
	 * items becomes an empty group, and an item whose category is not listed is not shown.
	 */
	public void SelPopUp() {
		if (m_itemClassifyStr == null)
			return;
		if (m_itemClassifyStr.length == 0)
			return;
		m_groupList.clear();
		m_childList.clear();

		for (int j = 0; j < m_itemClassifyStr.length; j++) {
			m_groupList.add(m_itemClassifyStr[j]);
			ArrayList<ItemListData> childArrayList = new ArrayList<ItemListData>();
			for (int i = 0; i < m_itemData.size(); i++) {
				// Groups items by exact string equality and keeps their order from m_itemData.
				if (m_itemClassifyStr[j].equals(m_itemData.get(i).getClassify())) {
					childArrayList.add(m_itemData.get(i));
				}
			}

			m_childList.add(childArrayList);
		}

		// 상품 리스트 보여줌
		m_itemExpandAdapter = new ReturnItemExpandableListAdapter(this,
				m_groupList, m_childList);

		LinearLayout linear = (LinearLayout) m_inflater.inflate(
				R.layout.return_items_list_dialog, null);
		ExpandableListView itemList = (ExpandableListView) linear
				.findViewById(R.id.return_item_list);
		itemList.setAdapter(m_itemExpandAdapter);
		itemList.setOnGroupClickListener(this);
		itemList.setOnChildClickListener(this);
		itemList.setOnGroupCollapseListener(this);
		itemList.setOnGroupExpandListener(this);

		// popUp 띄우고 본 리스트 내용에서 체크해서 저장하고 목록 보여줌.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("반품물품 선택");
		ab.setIcon(R.drawable.dlg_icon);
		ab.setView(linear);

		ab.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 선택된 패키지 물품 목록 갱신
				m_packageItemListAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		ab.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle group = new Bundle();
		switch (item.getItemId()) {
		case android.R.id.home:
			// Starts ChainActivity with the current group, without finishing this activity.
			Intent intent = new Intent(this, ChainActivity.class);
			group.putInt("group", m_group);
			intent.putExtras(group);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Collects the text of every pd_divname element from the EUC-KR reply. On a parse error, it
	 * keeps whatever was collected before the error.
	 */
	public Bundle ItemsClassifyXmlParsing(HttpEntity resEntity) {
		Bundle item = new Bundle();
		ArrayList<String> classify = new ArrayList<String>();

		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory
					.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();

			parser.setInput(resEntity.getContent(), "euc-kr");

			String tag_name = "";
			// True after an opening tag and false after a closing one. This keeps text between a
			// closing tag and the next opening tag from being counted under the old tag_name.
			boolean in_classify = true;
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag_name = parser.getName();
					in_classify = true;
					break;
				case XmlPullParser.TEXT:
					if (!in_classify)
						break;
					if ("pd_divname".equals(tag_name))
						classify.add(parser.getText());
					break;

				case XmlPullParser.END_TAG:
					in_classify = false;
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (classify.size() != 0)
			item.putStringArrayList("classify", classify);

		return item;
	}

	/**
	 * Fills six parallel lists from the item elements. Unlike the other parsers, it returns null
	 * on a parse error, which mItemHandler reports with a toast.
	 */
	public Bundle ItemsXmlParsing(HttpEntity resEntity) {
		Bundle item = new Bundle();
		ArrayList<String> classify = new ArrayList<String>();
		ArrayList<String> code = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> price = new ArrayList<String>();
		ArrayList<String> unit = new ArrayList<String>();
		ArrayList<String> unitTax = new ArrayList<String>();
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory
					.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();

			parser.setInput(resEntity.getContent(), "euc-kr");

			String tag_name = "";
			boolean in_classify = true;
			boolean has_text = false;
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag_name = parser.getName();
					in_classify = true;
					has_text = false;
					break;
				// For <pd_name></pd_name>, has_text is still false at the closing tag, so control
				// falls through and name gets "". For <pd_name>X</pd_name>, the TEXT event already
				// added X and set has_text, so the closing tag only breaks.
				case XmlPullParser.END_TAG:
					// An empty element sends no TEXT event, so it goes on to the TEXT case below
					// with "", which keeps the lists aligned.
					if (!in_classify || has_text) {
						in_classify = false;
						break;
					}
				case XmlPullParser.TEXT:
					if (!in_classify)
						break;
					String text = (parserEvent == XmlPullParser.TEXT) ? parser.getText() : "";
					has_text = true;
					if (parserEvent == XmlPullParser.END_TAG)
						in_classify = false;
					if ("pd_divname".equals(tag_name))
						classify.add(text);
					else if ("pd_code".equals(tag_name)) {
						code.add(text);
					} else if ("pd_name".equals(tag_name)) {
						name.add(text);
					} else if ("return_unit_price".equals(tag_name)) {
						price.add(text);
					} else if ("return_unit".equals(tag_name)) {
						unit.add(text);
					} else if ("unittax".equals(tag_name)) {
						unitTax.add(text);
					}
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// A key is stored only for a non-empty list, which mItemHandler's null checks rely on.
		if (classify.size() != 0)
			item.putStringArrayList("classify", classify);
		if (code.size() != 0)
			item.putStringArrayList("code", code);
		if (name.size() != 0)
			item.putStringArrayList("name", name);
		if (price.size() != 0)
			item.putStringArrayList("unitprice", price);
		if (unit.size() != 0)
			item.putStringArrayList("unit", unit);
		if (unitTax.size() != 0)
			item.putStringArrayList("unittax", unitTax);

		return item;
	}

	/**
	 * Reads only the text of a "result" element and returns at the first closing tag. In
	 * <r><x>1</x><result>true</result></r>, it returns at </x> without a result.
	 */
	public Bundle DefaultXmlParsing(HttpEntity resEntity) {
		Bundle item = new Bundle();
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory
					.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();

			parser.setInput(resEntity.getContent(), "euc-kr");

			String tag_name = "";

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag_name = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if ("result".equals(tag_name))
						item.putString(tag_name, parser.getText());
					break;

				case XmlPullParser.END_TAG:
					return item;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}
}
