/*
 * Shows the details of one store visit: the memo text and a photo. onCreate reads the visit from
 * the intent and looks up cp_code in the local database for the group. It then posts cp_code and
 * idx to the server. mResHandler turns the XML reply into a Bundle and sends it to
 * mVisitListDetailHandler. That handler, on the main thread, keeps the first memo and image path
 * and loads the image into the WebView. The buttons open the enlarged image, open the checklist
 * for the visit's day, or show the memo in a dialog.
 */
package app.jaltenia.ilsongfnb.svreport;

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
import android.view.View;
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

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnImgWebExpandActivity;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class S2_OperatingSpVisitDetailActivity extends MyBaseActivity implements
		View.OnClickListener {
	/**
	 * Used only inside onCreate: opened for the cp_code lookup and closed right after it.
	 */
	private DBAdapter m_dbAdapter;
	private String m_cpCode;

	private int m_group;
	private String m_sp_code;
	private String m_sp_name;
	private String m_idx;
	private String m_date;
	private String m_memo;
	/**
	 * Filled from the first imgpath of the reply, so it stays null until the reply arrives;
	 * pressing expand before then passes a null imgUrl extra.
	 */
	private String m_loadUrl;
	
	
	private WebView m_visitImg;
	
	private LayoutInflater m_inflater;
	
	/**
	 * Null until sendVistListDetailToServer creates it; mVisitListDetailHandler calls interrupt on
	 * it when the reply arrives.
	 */
	private ServerRequest serverRequest_insert = null;
	
	/**
	 * Set before each request so mResHandler knows how to treat the reply; only
	 * CMD_RETURN_LIST_DETAIL leads to a message being sent.
	 */
	private int m_cmd;
	static final int CMD_RETURN_LIST_DETAIL = 1;
	static final int	CMD_RETURN_RESULT = 2;
	
	/**
	 * Shared request parameters, cleared and refilled before each request.
	 */
	private HashMap<Object, Object> m_param =  new HashMap<Object, Object>();
	
	/**
	 * Of these ids, only DIALOG_3 makes showAlertDialog build a dialog.
	 */
	static final int DIALOG_1 = 1;
	static final int DIALOG_2 = 2;
	static final int DIALOG_3 = 3;
	static final int DIALOG_4 = 4;
	
	
	
	//###### 서버 응답을 받는 핸들러
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		// Parses the body, wraps the result under the key "resp" and sends it to
		// mVisitListDetailHandler; the return value is always null.
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();
			Bundle data =  new Bundle();
			Message msg = null;
			if(m_cmd == CMD_RETURN_LIST_DETAIL){
				msg = mVisitListDetailHandler.obtainMessage();	// 방문상세내역
			    data.putBundle("resp", VisitListDetailXmlParsing(resEntity));
			    msg.setData(data);
				mVisitListDetailHandler.sendMessage(msg);
			}
			return null;
		}

	};
	//======================================================================================
	//###### 방문상세내역 xml 파싱
	public Bundle VisitListDetailXmlParsing(HttpEntity entity) {
		// Collects the text of every imgpath and visit_memo element in document order. For
		// example, <r><imgpath>a</imgpath><visit_memo>m</visit_memo></r> gives imgpath [a] and
		// visit_memo [m].
		Bundle data = new Bundle();
		
		String currentTag = "";
		int currentType;
		// 시작 태그 안의 텍스트만 수집
		boolean inTag = true;
		ArrayList<String> imgpathList = new ArrayList<String>();
		ArrayList<String> visit_memoList = new ArrayList<String>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// The fixed euc-kr charset is passed so the parser decodes the body as EUC-KR.
			xpp.setInput(entity.getContent(), "euc-kr");

			currentType = xpp.getEventType();
			while (currentType != XmlPullParser.END_DOCUMENT) {
				if (currentType == XmlPullParser.START_TAG) {
					currentTag = xpp.getName();
					inTag = true;
				} else if (currentType == XmlPullParser.TEXT) {
					if(inTag) {
						if("imgpath".equals(currentTag))
							imgpathList.add(xpp.getText());
						else if ("visit_memo".equals(currentTag))
							visit_memoList.add(xpp.getText());
					}
				}
				else if (currentType == XmlPullParser.END_TAG) {
					// Without this reset, whitespace after a closing tag would be added to that
					// tag's list, since currentTag still holds its name.
					inTag = false;
				}
				currentType = xpp.next();
			}
		} catch (Exception e) {
			// On a parse or stream error, the values gathered so far are still returned.
			e.printStackTrace();
		}
		// A key is added only for a non-empty list, so the handler gets null for a missing tag;
		// with no matches an empty Bundle, not null, is returned.
		if (imgpathList.size() != 0)
            data.putStringArrayList("imgpath", imgpathList);
        if (visit_memoList.size() != 0)
            data.putStringArrayList("visit_memo", visit_memoList);
        
		return data;
	}
	//======================================================================================
	
	private Handler mVisitListDetailHandler = new Handler() {
		// The Handler was created while the activity was being built, so this runs on the main
		// thread and may touch views and dialogs.
		public void handleMessage(android.os.Message msg) {
			
			serverRequest_insert.interrupt();
			
			m_pDialog.dismiss();
			Bundle res = msg.getData().getBundle("resp");
			if (res == null) {
				Toast.makeText(S2_OperatingSpVisitDetailActivity.this, "방문이력이 없습니다", Toast.LENGTH_SHORT).show();
			} else if ((res.getStringArrayList("imgpath") != null) 
					&& (res.getStringArrayList("visit_memo") != null)) { 
				
				// The reply is used only if both lists exist, and only their first entries count.
				m_memo = res.getStringArrayList("visit_memo").get(0);
				// 이미지 uri load
				m_loadUrl = res.getStringArrayList("imgpath").get(0);
				
				loadImageWebView(m_loadUrl);
				
			} else {
				Toast.makeText(S2_OperatingSpVisitDetailActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	
	//=====================================================================
	// onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_visit_detail);

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		// get intent
		m_group = getIntent().getIntExtra("group", 1);
		m_sp_code = getIntent().getStringExtra("sp_code");
		m_sp_name = getIntent().getStringExtra("sp_name");
		m_idx = getIntent().getStringExtra("idx");
		m_date = getIntent().getStringExtra("date");
		
		((TextView)findViewById(R.id.visitTitle)).setText("방문상세 내역" + 
				"(" + m_sp_name + ","+m_date+")");
	
		
		// get cp_code
		Cursor c = m_dbAdapter.retrieveUser(m_group);

		// When no user row exists for the group, a fixed fallback code is used as cp_code.
		if (c.getCount() != 0) {
			m_cpCode = c.getString(c.getColumnIndex("cp_code"));
			c.close();
		} else {
			m_cpCode = "FFFFFF1";
			c.close();
		}

		m_dbAdapter.close();
		
		
		// button listener
		Button noticeDetail_btn  = (Button)findViewById(R.id.visitHis_check);
		noticeDetail_btn.setOnClickListener(this);
		
		Button listButton  = (Button)findViewById(R.id.visitHis_memo);
		listButton.setOnClickListener(this);
		

		Button visitHisDetail_imgExpand_btn  = (Button)findViewById(R.id.visitHisDetail_imgExpand);
		visitHisDetail_imgExpand_btn.setOnClickListener(this);
		
		// 레이아웃인플레이터생성
		m_inflater = 
				(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Must be looked up before the request starts, because the reply handler loads the image
		// into this view.
		m_visitImg = (WebView)findViewById(R.id.visitHisDetail_Img);
		
		// 방문상세정보 조회
		sendVistListDetailToServer();
	}

	// ******************************************************
	// onRestart()
	@Override
	public void onRestart() {
		super.onRestart();
	}

	// ******************************************************
	// onResume()
	@Override
	public void onResume() {
		super.onResume();
	}

	// ******************************************************
	// onDestroy()
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// *****************************************************************
	// button onClick Event
	// *****************************************************************
	public void onClick(View v) {
		Bundle extras;
		
		// 버튼 아이디별 작업내용 구분
		if(v.getId() == R.id.visitHisDetail_imgExpand){
			// Passes the current image URL so the next screen can show it larger.
			Intent visitExpandWeb= new Intent(this, ReturnImgWebExpandActivity.class);
			extras = new Bundle();
			extras.putString("imgUrl", m_loadUrl);
			visitExpandWeb.putExtras(extras);
			startActivity(visitExpandWeb);
		}
		else if (v.getId() == R.id.visitHis_check) {
			Intent operatingChkListActivity = new Intent(this, 
					S2_OperatingChkListActivity.class);
			extras = new Bundle();
			extras.putInt("group", m_group);
			extras.putString("sp_code", m_sp_code);
			extras.putString("sp_name", m_sp_name);
			// Keeps the first ten characters of the visit date; for a yyyy-MM-dd HH:mm:ss value
			// that is the yyyy-MM-dd part. A shorter string throws
			// StringIndexOutOfBoundsException, and a null date throws NullPointerException.
			extras.putString("from_date", m_date.substring(0, 10));
			operatingChkListActivity.putExtras(extras);
			startActivity(operatingChkListActivity);
		}
		else{
			// The only other view given this listener is visitHis_memo, so it opens the memo
			// dialog.
			showAlertDialog(DIALOG_3);
		}
	}


	//===========================================================
	// 방문내역 상세
	//===========================================================
	
	//###### 서버에 방문상세내역 요청
	public void sendVistListDetailToServer() {
		// Set before the request starts, so any reply is handled as a detail reply.
		m_cmd = CMD_RETURN_LIST_DETAIL;
		m_param.clear();
		
		m_param.put("cp_code", m_cpCode);
		m_param.put("idx", m_idx);
		
		serverRequest_insert  =  new ServerRequest(getResources().
				getString(R.string.SERVER_BASE_URL)+"SV_Get_Visit_List_Detail.php", 
				m_param, mResHandler, mVisitListDetailHandler);
		serverRequest_insert.start();
		
		// Shown after the request starts; mVisitListDetailHandler dismisses it when the reply
		// arrives.
		m_pDialog = ProgressDialog.show(this, "", "방문 상세내역 요청 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	//#########################
	//##### 이미지 load
	public void loadImageWebView(String loadUrl)
	{
		WebSettings ws = m_visitImg.getSettings(); 
		// Scale 1 together with a wide viewport and overview mode makes the page start zoomed out
		// to fit the view's width.
		m_visitImg.setInitialScale(1);

	    ws.setUseWideViewPort(true);  
	    ws.setLoadWithOverviewMode(true);

	    ws.setDefaultTextEncodingName("UTF-8");
	    m_visitImg.loadUrl(loadUrl);
		
		m_visitImg.setWebViewClient(new MyWebViewClient());
		m_visitImg.setWebChromeClient(new MyWebChromeClient());
		
		// Zoom stays available through pinch gestures, because built-in zoom is on but the
		// on-screen controls are hidden.
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setDisplayZoomControls(false);
	}
	
	// ******************************************************
	// 다이얼로그 호출 함수 = showAlertDialog(int dialogNumber)
	// ******************************************************
	private void showAlertDialog(int dialogNumber) {

		final int dialogNum = dialogNumber;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if (dialogNum == DIALOG_3) {

			LinearLayout linear = (LinearLayout) 
					m_inflater.inflate(R.layout.qna_new_question, null);
			((EditText)linear.findViewById(R.id.qna_new)).setText(m_memo);
					
			dialog.setTitle("방문 메모");

			dialog.setIcon(R.drawable.dlg_icon);
			dialog.setView(linear);

			dialog.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
									
					});

			dialog.show();
		}		

	}//dialog
	
	
	
	
	/**
	 * Returning true after loading the URL here keeps followed links inside this WebView.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {
	    @Override
	    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
	        // Only delegates to the default behaviour.
	        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	    }

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message,
	            final JsResult result) {
	        // Page alerts are shown as native dialogs. The dialog cannot be cancelled, so the user
	        // must press OK, which calls result.confirm and lets the page continue.
	        new AlertDialog.Builder(view.getContext())
	                .setTitle("알림")
	                .setMessage(message)
	                .setPositiveButton(android.R.string.ok,
	                        new AlertDialog.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                    int which) {
	                                result.confirm();
	                            }
	                        }).setCancelable(false).create().show();

	        // Returning true tells the WebView that this code handles the alert and will complete
	        // result.
	        return true;

	    }

	    @Override
	    public boolean onJsConfirm(WebView view, String url, String message,
	            final JsResult result) {
	        // Maps the yes button to result.confirm and the no button to result.cancel. Because
	        // the dialog cannot be cancelled, one of them is always called before the page's
	        // confirm returns.
	        new AlertDialog.Builder(view.getContext()).setTitle("알림")
	                .setMessage(message)
	                .setPositiveButton("네", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        result.confirm();
	                    }
	                }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        result.cancel();
	                    }
	                }).setCancelable(false).create().show();

	        return true;
	    }

	}
	
}
