/*
 * Shows one return/AS record and lets the user act on it. onCreate reads the user's codes from the
 * local database, sets up the action button from the intent's state and the user's group, and
 * requests the record from the server. Each request fills the shared param map, sets m_cmd and
 * starts a ServerRequest. The response handler reads m_cmd on the receiving thread to choose a
 * parser, then posts the parsed Bundle to the matching main-thread Handler. The detail handler
 * fills the views and loads the return image; the state-change handler reports the server's
 * verdict and closes the activity.
 */
package app.jaltenia.ilsongfnb;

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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReturnHistoryDetailActivity extends MyBaseActivity implements View.OnClickListener {

	private DBAdapter m_dbAdapter;
	/**
	 * Request parameters shared by both send methods; each clears it first, so keys from a state
	 * change such as return_memo never ride along on a later detail request.
	 */
	private HashMap<Object, Object> param = new HashMap<Object, Object>();

	/**
	 * Selectors for showAlertDialog: DIALOG_1 asks for a memo and approve or refuse, DIALOG_2
	 * confirms a cancel, DIALOG_3 shows the stored memo.
	 */
	static final int DIALOG_1 = 1;
	static final int DIALOG_2 = 2;
	static final int DIALOG_3 = 3;
	static final int DIALOG_4 = 4;

	private int m_group;
	/**
	 * 1 when the intent state was "1", 2 when it was "4", 3 otherwise; onClick and DIALOG_1 branch
	 * on it.
	 */
	private int m_returnState;
	/**
	 * Must be set before the request starts, since mResHandler reads it when the reply arrives to
	 * pick the parser.
	 */
	private int m_cmd;	// 1:getReturnListDetail, 2:setReturnResult
	/**
	 * Written by DefaultXmlParsing only when a reason element appears, so a reply without one
	 * leaves the previous value in place.
	 */
	private String m_resultReason;

	static final int CMD_RETURN_LIST_DETAIL = 1;
	static final int CMD_RETURN_RESULT = 2;

	private TextView m_provider;
	private TextView m_chain;
	private TextView m_provDate;
	private TextView m_returnDate;
	private TextView m_returnItem;
	private TextView m_returnItemQnty;

	/**
	 * Holds the server's memo after the detail reply, which DIALOG_3 shows; the dialogs overwrite
	 * it just before sendReturnResultToServer reads it.
	 */
	private String m_memo;

	/**
	 * Filled from the local user row in onCreate, or from fixed fallback values when no row
	 * exists; m_cpCode is sent with every request.
	 */
	private String m_cpCode;
	private String m_myName;
	private String m_myCode;
	private String m_returnNo;

	/**
	 * The request in flight; both reply handlers call interrupt on it, so it must be assigned
	 * before any reply can arrive.
	 */
	private ServerRequest serverRequest_insert = null;

	private LayoutInflater m_inflater;

	private WebView m_returnImg;
	/**
	 * Image address from the detail reply; it stays null until that reply is shown, and the expand
	 * button passes it on as it stands.
	 */
	private String m_loadUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_history_detail);

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		// The group defaults to 1 when the intent carries none; it selects the stored user row
		// and, below, which action button is offered.
		m_group = getIntent().getIntExtra("group", 1);
		Cursor dbCursor = m_dbAdapter.retrieveUser(m_group);
		// Both branches close the cursor, and the database is closed right after because nothing
		// else here uses it.
		if(dbCursor.getCount() != 0) {
			m_cpCode = dbCursor.getString(dbCursor.getColumnIndex("cp_code"));
			m_myCode = dbCursor.getString(dbCursor.getColumnIndex("my_code"));
			m_myName = dbCursor.getString(dbCursor.getColumnIndex("my_name"));
			dbCursor.close();
		}
		else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_myName = "";
			dbCursor.close();
		}
		m_dbAdapter.close();

		m_provider = (TextView)findViewById(R.id.returnHis_prov);
		m_chain = (TextView)findViewById(R.id.returnHis_chain);
		m_provDate = (TextView)findViewById(R.id.returnHis_prov_date);
		m_returnDate = (TextView)findViewById(R.id.returnHis_return_date);
		m_returnItem = (TextView)findViewById(R.id.returnHis_item);
		m_returnItemQnty = (TextView)findViewById(R.id.returnHis_qnty);

		Button btnReturnMemo = (Button)findViewById(R.id.returnHis_memo);
		btnReturnMemo.setOnClickListener(this);
		Button btnReturnImgExpand = (Button)findViewById(R.id.returnHisDetail_imgExpand);
		btnReturnImgExpand.setOnClickListener(this);

		m_returnNo = getIntent().getStringExtra("returnNo");

		m_inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );

		// The button's label and listener depend on both the record state and the group. Example:
		// state "4" with group 3 sets m_returnState to 2 and shows the decide button, whose click
		// opens DIALOG_1 with codes 6 and 5. State "1" with group 1 or 5 removes the button
		// entirely.
		LinearLayout linear = (LinearLayout)findViewById(R.id.returnHisDetail_linear);
		Button btnState = (Button)findViewById(R.id.returnHisDetail_resultbtn);
		if("1".equals(getIntent().getStringExtra("state"))) {
			m_returnState = 1;
			if(m_group == 1 || m_group == 5) {
				linear.removeView(btnState);
			}
			else if(m_group == 2) {
				btnState.setText("반품/AS 취소");
				btnState.setOnClickListener(this);
			}
			else {
				btnState.setText("반품/AS 승인");
				btnState.setOnClickListener(this);
			}
		}
		else if("4".equals(getIntent().getStringExtra("state"))) {
			m_returnState = 2;
			if(m_group == 1) {
				linear.removeView(btnState);
			}
			else if(m_group == 2) {
				btnState.setText("반품/AS 취소");
				btnState.setOnClickListener(this);
			}
			else {
				btnState.setOnClickListener(this);
				btnState.setText("반품/AS 처리결정");
			}
		}
		else {
			// Any state other than "1" or "4" gets no button, so onClick never sees a result click
			// in state 3.
			m_returnState = 3;
			linear.removeView(btnState);
		}

		m_returnImg = (WebView)findViewById(R.id.returnHisDetail_Img);

		// Sent last, after every view field is assigned, because the detail handler writes into
		// those views.
		sendReturnListDetailToServer();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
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
		Bundle extras = new Bundle();
		switch (item.getItemId()) {
			case R.id.menu_settings:
				Toast.makeText(ReturnHistoryDetailActivity.this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();
				break;

			case android.R.id.home:
				// Home goes to the screen for the group: groups 1, 2 and 3 have their own screens,
				// and any other group returns to MainActivity. The group travels along as an
				// extra.
				if(m_group == 1) {
					intent = new Intent(ReturnHistoryDetailActivity.this, HeadqActivity.class);
				}
				else if(m_group == 2) {
					intent = new Intent(ReturnHistoryDetailActivity.this, ChainActivity.class);
				}
				else if(m_group == 3) {
					intent = new Intent(ReturnHistoryDetailActivity.this, ProviderActivity.class);
				}
				else {
					intent = new Intent(ReturnHistoryDetailActivity.this, MainActivity.class);
				}
				extras.putInt("group", m_group);
				intent.putExtras(extras);
				startActivity(intent);
				break;

			default:
				// Unhandled items return false so the system can process them.
				return false;
		}
		return true;
	}

	public void onClick(View v) {
		// In state 1 only group 3 gets the approve dialog; in state 2 groups 3 and 5 get the
		// decide dialog; every other group gets the cancel confirmation. Any click that is neither
		// the result button nor the expand button, which here means the memo button, opens
		// DIALOG_3.
		if(v.getId() == R.id.returnHisDetail_resultbtn) {
			if(m_returnState == 1) {
				if(m_group == 3) {
					showAlertDialog(DIALOG_1);
				}
				else
					showAlertDialog(DIALOG_2);
			}
			else if(m_returnState == 2) {
				if(m_group == 3 || m_group == 5) {
					showAlertDialog(DIALOG_1);
				}
				else
					showAlertDialog(DIALOG_2);
			}
		}
		else if(v.getId() == R.id.returnHisDetail_imgExpand) {
			Bundle extras = new Bundle();
			Intent intent = new Intent(this, ReturnImgWebExpandActivity.class);
			extras.putString("imgUrl", m_loadUrl);
			intent.putExtras(extras);
			startActivity(intent);
		}
		else
			showAlertDialog(DIALOG_3);
	}

	public void sendReturnListDetailToServer() {
		// m_cmd is set before start so the reply is parsed by the detail parser.
		m_cmd = CMD_RETURN_LIST_DETAIL;

		param.clear();
		param.put("cp_code", m_cpCode);
		param.put("group", m_group);
		param.put("return_code", m_returnNo);

		// The reply goes through mResHandler, which posts the parsed result to
		// mReturnListDetailHandler.
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Return_List_detail.php",
							param, mResHandler, mReturnListDetailHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(this, "", "반품/AS 상세내역 요청 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	/**
	 * result is the state code a dialog chose: 4 or 3, or 6 or 5, from DIALOG_1, and 2 from
	 * DIALOG_2. The caller must set m_memo first.
	 */
	public void sendReturnResultToServer(String result) {
		m_cmd = CMD_RETURN_RESULT;

		param.clear();
		param.put("cp_code", m_cpCode);
		param.put("return_code", m_returnNo);
		param.put("return_state", result);
		param.put("return_memo", m_memo);

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Return_State_Change.php",
							param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(this, "", "반품/AS 처리결과를 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	public void loadImageWebView(String imgUrl) {
		WebSettings settings = m_returnImg.getSettings();

		// A 1% initial scale, combined with wide viewport and overview mode, opens the image
		// zoomed out to fit the view width.
		m_returnImg.setInitialScale(1);

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("UTF-8");
		m_returnImg.loadUrl(imgUrl);
		m_returnImg.setWebViewClient(new MyWebViewClient());
		m_returnImg.setWebChromeClient(new MyWebChromeClient());
		settings.setJavaScriptEnabled(true);

		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
	}

	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl( url );
			return true;
		}
	}

	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        /**
         * Replaces the page's alert with a native dialog that cannot be dismissed without OK, so
         * the script's JsResult is always confirmed. Returning true tells the WebView the alert
         * was handled.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            new AlertDialog.Builder(view.getContext())
            .setTitle("알림")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    })
            .setCancelable(false)
            .create()
            .show();

            return true;
        }

        /**
         * Yes confirms and No cancels the JsResult; the dialog is not cancelable, so the waiting
         * script always gets one of the two answers.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            new AlertDialog.Builder(view.getContext())
            .setTitle("알림")
            .setMessage(message)
            .setPositiveButton("네", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            })
            .setNegativeButton("아니오", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            })
            .setCancelable(false)
            .create()
            .show();

            return true;
            }
        }

	private void showAlertDialog(int n) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ReturnHistoryDetailActivity.this);
		switch(n) {
		case DIALOG_1:
			String dialogTitle;
			String returnState;
			String returnOk;
			String returnNok;

			// State 1 offers approve (code 4) or refuse (code 3); any other state offers complete
			// (code 6) or refuse (code 5). The positive button is labelled with returnState.
			if(m_returnState == 1) {
				dialogTitle = "반품승인";
				returnOk = "4";
				returnNok = "3";
				returnState = "반품승인";
			}
			else {
				dialogTitle = "반품처리 결과";
				returnOk = "6";
				returnNok = "5";
				returnState = "반품완료";
			}

			final LinearLayout linear_2 = (LinearLayout) m_inflater.inflate(R.layout.qna_new_question, null);
			final EditText memo_2 = (EditText)linear_2.findViewById(R.id.qna_new);
			memo_2.setText("");

			// The keyboard is forced open while the dialog is built, and every button closes it
			// again through the memo field's window token.
			InputMethodManager imm_2 = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
			imm_2.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			alert.setIcon(R.drawable.dlg_icon);
			alert.setTitle(dialogTitle);
			alert.setView(linear_2);
			alert.setPositiveButton(returnState, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						EditText memo_2 = (EditText)linear_2.findViewById(R.id.qna_new);
						// An empty memo is replaced by the no-memo text, so the server never
						// receives an empty return_memo.
						if("".equals(memo_2.getText().toString()))
							memo_2.setText("메모 없음");
						m_memo =  memo_2.getText().toString();
						sendReturnResultToServer(returnOk);
						InputMethodManager imm_2 = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
						imm_2.hideSoftInputFromWindow(memo_2.getWindowToken(), 0);
					}
			});
			// Refuse sends the second code of the pair, with the same memo handling as the
			// positive button.
			alert.setNeutralButton("반품거절", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						EditText memo_2 = (EditText)linear_2.findViewById(R.id.qna_new);
						if("".equals(memo_2.getText().toString()))
							memo_2.setText("메모 없음");
						m_memo =  memo_2.getText().toString();
						sendReturnResultToServer(returnNok);
						InputMethodManager imm_2 = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
						imm_2.hideSoftInputFromWindow(memo_2.getWindowToken(), 0);
					}
			});
			// Cancel sends nothing; it only hides the keyboard.
			alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						EditText memo_2 = (EditText)linear_2.findViewById(R.id.qna_new);
						InputMethodManager imm_2 = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
						imm_2.hideSoftInputFromWindow(memo_2.getWindowToken(), 0);
					}
			});
			alert.show();
			break;

		case DIALOG_2:
			alert.setTitle("반품취소");
			alert.setIcon(R.drawable.dlg_icon);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						// The cancel confirmation sends state code 2 with a fixed memo and no user
						// input.
						m_memo = "반품취소";
						sendReturnResultToServer("2");
					}
			});
			alert.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
					}
			});
			alert.show();
			break;

		case DIALOG_3:
			final LinearLayout linear_3 = (LinearLayout) m_inflater.inflate(R.layout.qna_new_question, null);
			final EditText memo_3 = (EditText)linear_3.findViewById(R.id.qna_new);
			// The field starts with the current m_memo. OK closes without reading it back, so
			// edits made here are discarded.
			memo_3.setText(m_memo);
			alert.setTitle("반품 메모");
			alert.setIcon(R.drawable.dlg_icon);
			alert.setView(linear_3);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
					}
			});
			alert.show();
			break;
		}
	}

	/**
	 * Collects the text of twelve known element names into one list per name, reading the stream
	 * as EUC-KR. checkString goes up at every start tag and down at every end tag, so only text
	 * directly inside a just-opened element counts. Whitespace after a closing tag, and text of
	 * parents not listed, falls through. An empty element yields no text event and adds nothing. A
	 * parse exception keeps whatever was collected up to that point.
	 */
	public Bundle ReturnListDetailXmlParsing(HttpEntity entity){
			Bundle parsedData = new Bundle();
			ArrayList<String> chainInfoList  = new ArrayList<String>();
			ArrayList<String> itemProvList  = new ArrayList<String>();
			ArrayList<String> itemList  = new ArrayList<String>();
			ArrayList<String> itemQntyList  = new ArrayList<String>();
			ArrayList<String> unitInfoList  = new ArrayList<String>();
			ArrayList<String> priceList  = new ArrayList<String>();
			ArrayList<String> priceSumList  = new ArrayList<String>();
			ArrayList<String> provDateList  = new ArrayList<String>();
			ArrayList<String> imgPathList  = new ArrayList<String>();
			ArrayList<String> returnMemoList  = new ArrayList<String>();
			ArrayList<String> returnDateList  = new ArrayList<String>();
			ArrayList<String> returnStateList  = new ArrayList<String>();
			boolean checkString = false;
			String tempString = "";
			try{
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					InputStream content = entity.getContent();
					xpp.setInput(content,"euc-kr");
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
							if(eventType == XmlPullParser.START_TAG) {
									tempString = xpp.getName();
									checkString = true;
							}else if(eventType == XmlPullParser.TEXT) {
									if(checkString ) {
										if("sp_code".equals(tempString)) {
											chainInfoList.add(xpp.getText());
										}else if("tp_code".equals(tempString)) {
											itemProvList.add(xpp.getText());
										}else if("pd_code".equals(tempString)) {
											itemList.add(xpp.getText());
									    }else if("unitcount".equals(tempString)) {
											itemQntyList.add(xpp.getText());
										}else if("unit".equals(tempString)) {
											unitInfoList.add(xpp.getText());
										}else if("unit_price".equals(tempString)) {
											priceList.add(xpp.getText());
										}else if("return_price".equals(tempString)) {
											priceSumList.add(xpp.getText());
										}else if("delivery_cplt_datetime".equals(tempString)) {
											provDateList.add(xpp.getText());
										}else if("return_imgpath".equals(tempString)) {
											imgPathList.add(xpp.getText());
										}else if("return_memo".equals(tempString)) {
											returnMemoList.add(xpp.getText());
										}else if("sp_req_datetime".equals(tempString)) {
											returnDateList.add(xpp.getText());
										}else if("return_state".equals(tempString)) {
											returnStateList.add(xpp.getText());
										}
									}
							} else if(eventType == XmlPullParser.END_TAG) {
								checkString = false;
							}
							eventType = xpp.next();
					}
			}catch(Exception e){ e.printStackTrace(); }

			// Only non-empty lists are stored, so a missing key tells the handler that element
			// never arrived with text.
			if(chainInfoList.size() != 0) {
				parsedData.putStringArrayList("chain", chainInfoList);
			}
			
			if(itemProvList.size() != 0) {
				parsedData.putStringArrayList("provider", itemProvList);
			}
			
			if(itemList.size() != 0) {
				parsedData.putStringArrayList("item", itemList);
			}
			
			if(itemQntyList.size() != 0) {
				parsedData.putStringArrayList("returnQnty", itemQntyList);
			}
			
			if(unitInfoList.size() != 0) {
				parsedData.putStringArrayList("unit", unitInfoList);
			}
			
			if(priceList.size() != 0) {
				parsedData.putStringArrayList("unit_price", priceList);
			}
			
			if(priceSumList.size() != 0) {
				parsedData.putStringArrayList("return_price", priceSumList);
			}
			
			if(provDateList.size() != 0) {
				parsedData.putStringArrayList("deliveryDate", provDateList);
			}
			
			if(imgPathList.size() != 0) {
				parsedData.putStringArrayList("imgPath", imgPathList);
			}
			
			if(returnMemoList.size() != 0) {
				parsedData.putStringArrayList("memo", returnMemoList);
			}
			
			if(returnDateList.size() != 0) {
				parsedData.putStringArrayList("returnDate", returnDateList);
			}
			
			if(returnStateList.size() != 0) {
				parsedData.putStringArrayList("state", returnStateList);
			}

			return parsedData;
	}

	/**
	 * Reads the result text into the Bundle and the reason text into m_resultReason. Any
	 * exception, including an unreadable stream, returns null instead of a partial Bundle, and the
	 * handler reports null as a request error.
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity){
		Bundle parsedData = new Bundle();
		boolean checkString = false;
		String tempString = "";

		try{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				InputStream content = entity.getContent();
				xpp.setInput(content,"euc-kr");

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
						if(eventType == XmlPullParser.START_TAG) {
								tempString = xpp.getName();
								checkString = true;
						}else if(eventType == XmlPullParser.TEXT) {//내부 텍스트.getText()사용
								if(checkString ) {
										if("result".equals(tempString)){
												parsedData.putString(tempString,xpp.getText());
										}
										else if("reason".equals(tempString)){
												m_resultReason = xpp.getText();
										}
								}
						} else if(eventType == XmlPullParser.END_TAG) {
								checkString = false;
								// Stops when the root element closes, so every element inside it,
								// including a reason after the result, is read.
								if(xpp.getDepth() <= 1)
									break;
						}
						eventType = xpp.next();
				}
			}catch(Exception e){ e.printStackTrace(); return null; }
			return parsedData;
	}

	/**
	 * Parses on the thread that receives the HTTP response, then hands the Bundle to a main-thread
	 * handler. The state-change Bundle under "resp" is null when its reply could not be read.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){
		public String handleResponse(HttpResponse res) throws ClientProtocolException, IOException {
				HttpEntity entity = res.getEntity();
				Bundle data = new Bundle();
				Message msg;
				// m_cmd is read at reply time, so it reflects the most recent send call.
				if(m_cmd == CMD_RETURN_LIST_DETAIL){
						msg = mReturnListDetailHandler.obtainMessage();
						data.putBundle("resp", ReturnListDetailXmlParsing(entity));
						msg.setData(data);
						mReturnListDetailHandler.sendMessage(msg);
				}
				else{
						msg = mDefaultHandler.obtainMessage();
						data.putBundle("resp", DefaultXmlParsing(entity));
						msg.setData(data);
						mDefaultHandler.sendMessage(msg);
				}

				return null;
		}
	};

	/**
	 * Created while the activity is constructed, so it runs on the main thread and may update
	 * views.
	 */
	private Handler mReturnListDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
				serverRequest_insert.interrupt();
				m_pDialog.dismiss();
				Bundle resData = msg.getData().getBundle("resp");

			if(resData == null) {
				Toast.makeText( ReturnHistoryDetailActivity.this, "반품이력이 없습니다", Toast.LENGTH_SHORT).show();
			}
			else {
				// A missing state list is treated as no history. After that, all twelve lists must
				// be present, or the reply is reported as abnormal. Only the first entry of each
				// list is shown, so extra rows are ignored. The state list is checked but never
				// read, and the button keeps the setup the intent gave it.
				if(resData.getStringArrayList("state") == null) {
					Toast.makeText( ReturnHistoryDetailActivity.this, "현재 반품이력이 없습니다", Toast.LENGTH_SHORT).show();
				}
				else {
					if((resData.getStringArrayList("chain") != null) &&
						(resData.getStringArrayList("provider") != null) &&
						(resData.getStringArrayList("item") != null) &&
						(resData.getStringArrayList("returnQnty") != null) &&
						(resData.getStringArrayList("unit") != null) &&
						(resData.getStringArrayList("unit_price") != null) &&
						(resData.getStringArrayList("return_price") != null) &&
						(resData.getStringArrayList("deliveryDate") != null) &&
						(resData.getStringArrayList("imgPath") != null) &&
						(resData.getStringArrayList("memo") != null) &&
						(resData.getStringArrayList("returnDate") != null) &&
						(resData.getStringArrayList("state") != null)) {
							
						m_provider.setText(resData.getStringArrayList("provider").get(0));
						m_chain.setText(resData.getStringArrayList("chain").get(0));
						m_provDate.setText(resData.getStringArrayList("deliveryDate").get(0));
						m_returnDate.setText(resData.getStringArrayList("returnDate").get(0));
						m_returnItem.setText(resData.getStringArrayList("item").get(0));
						m_returnItemQnty.setText(resData.getStringArrayList("returnQnty").get(0));
						DecimalFormat numFormat = new DecimalFormat("###,###,###,###");
						// m_memo and m_loadUrl are kept for the memo dialog and the expand button.
						m_memo = resData.getStringArrayList("memo").get(0);
						m_loadUrl = resData.getStringArrayList("imgPath").get(0);
						loadImageWebView(m_loadUrl);
					}
					else {
						Toast.makeText( ReturnHistoryDetailActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	private Handler mDefaultHandler = new Handler() {
		public void handleMessage(Message msg) {
				serverRequest_insert.interrupt();
				m_pDialog.dismiss();
				Bundle resData = msg.getData().getBundle("resp");

				// An unreadable reply returns early, so the activity stays open.
				if(resData == null){
						Toast.makeText( ReturnHistoryDetailActivity.this, "요청 오류가 발생하였습니다.",Toast.LENGTH_SHORT).show();
						return;
				}
				else {
					// Only the exact text true counts as accepted; a missing or different result
					// shows the refusal with the last stored reason.
					if("true".equals(resData.getString("result"))){
						Toast.makeText( ReturnHistoryDetailActivity.this, "요청이 전송되었습니다.",Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText( ReturnHistoryDetailActivity.this, "요청이 거절되었습니다.\n("+m_resultReason+")",Toast.LENGTH_SHORT).show();
					}
				}
				// The activity closes after every readable state-change reply, whether it was
				// accepted or refused.
				finish();
		}
	};
}
