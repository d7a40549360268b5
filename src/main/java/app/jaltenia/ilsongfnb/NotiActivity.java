/*
 * Shows a tapped push message as a dialog over a blurred background. The extras set by the
 * messaging service choose the form: type 1 loads the data as a URL in a WebView, any other type
 * shows it as text, and text beginning with the field "schedule" is read as a comma-separated
 * schedule command whose confirm button opens AlarmSetActivity. Every other message gets a dialog
 * offering to open MainActivity. sendSetMyScheduleToServer posts a schedule command on a
 * ServerRequest thread; mResHandler parses the XML reply there and passes a Bundle to
 * mDefaultHandler, which shows a toast and finishes the activity.
 */
package app.jaltenia.ilsongfnb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.form.alarm.AlarmListDataSerialize;
import app.jaltenia.ilsongfnb.form.alarm.AlarmSetActivity;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotiActivity extends Activity {
    /**
     * Must equal the values the messaging service puts in the "gcmType" extra.
     */
    private static final int MSG_WEB = 1;
    private static final int MSG_TEXT =2;
    private Context m_context;
    private String m_msgData;
    private LayoutInflater m_inflater;
    private int m_msgType;
    private int m_notiId;
    private ServerRequest serverRequest_insert = null;
    /**
     * Set once the schedule dialog has been shown, so the generic dialog below is skipped.
     */
    private boolean m_schedule_alarm = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // If the extras are absent the defaults 88 and 77 apply; 88 is not MSG_WEB, so such a
        // message is shown as text.
        m_msgType = getIntent().getIntExtra("gcmType", 88);
        m_msgData = getIntent().getStringExtra("gcmData");
        m_notiId = getIntent().getIntExtra("notiId", 77);
        m_inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showAlertDialog();
    }
    private void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The layout holds both a WebView and a TextView; the branch below removes whichever one
        // the message type does not use.
        LinearLayout notiLayout = (LinearLayout)m_inflater.inflate(R.layout.noti_dialog, null);
        LinearLayout linear_noti = (LinearLayout) notiLayout.findViewById(R.id.linear_noti);
        final WebView web = (WebView) notiLayout.findViewById(R.id.noti_web);
        TextView txt = (TextView) notiLayout.findViewById(R.id.noti_text);
        if(m_msgType == MSG_WEB){
            WebSettings setting = web.getSettings();
            setting.setLoadWithOverviewMode(true);
            setting.setUseWideViewPort(true);
            setting.setDefaultTextEncodingName("UTF-8");
            int grpId = ((HnDistApplication) this.getApplication()).getGlobalInt();
            // The group is appended with "&", so the data URL needs its own query string:
            // "p.jsp?id=3" with group 2 loads "p.jsp?id=3&group=2".
            web.loadUrl(m_msgData+"&group="+grpId);
            web.setWebViewClient(new MyWebViewClient());
            web.setWebChromeClient(new MyWebChromeClient());
            setting.setJavaScriptEnabled(false);
            setting.setSupportZoom(true);
            setting.setBuiltInZoomControls(true);
            setting.setDisplayZoomControls(false);
            web.setInitialScale(100);
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            linear_noti.removeView(txt);
        }else{
            txt.setText(m_msgData);
            linear_noti.removeView(web);
            // Schedule text carries eight fields in order: "schedule", command, cp code, user
            // code, alarm list code, datetime, content and a numeric request code, e.g.
            // "schedule,cmd,cp,user,list,time,text,42".
            String[] strings = m_msgData.split(",");
            if(strings.length != 0 && "schedule".equals(strings[0])){              //일정 알람인 경우에만 등록/삭제 처리

                m_schedule_alarm = true;
                final String cmd = strings[1];
                final String cpcode = strings[2];
                final String usercode = strings[3];
                final String alarm_list_code = strings[4];
                final String datetime = strings[5];
                final String content = strings[6];
                final String reqeust_code_s = strings[7];
                // Overwrites the raw comma-separated text set above so that only the time and
                // content are shown.
                txt.setText(datetime+"\n"+content);     //시간, 내용으로 문구를 보여준다.
                builder.setTitle("일정 등록/삭제");
                builder.setIcon(R.drawable.dlg_icon);
                builder.setView(notiLayout);

                // Confirming cancels the notification this activity was opened from, then hands
                // the fields to proc_schedule_alarm.
                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        NotificationManager mngr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        mngr.cancel(m_notiId);
                        proc_schedule_alarm(cpcode,usercode,cmd,alarm_list_code,datetime,content,reqeust_code_s);
                    }
                };
                // Declining closes only the dialog activity; the notification stays in the shade.
                DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                };
                builder.setPositiveButton("등록/삭제", positive);
                builder.setNegativeButton("나중에 확인하기", negative);
                builder.show();
            }
        }
        // Reached for web messages and for text that is not a schedule command.
        if(m_schedule_alarm == false){
            builder.setTitle("알림 메시지");
            builder.setIcon(R.drawable.dlg_icon);
            builder.setView(notiLayout);

            //Dialog에 들어갈 버튼을 초기화하는 부분
            DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Cancels the tapped notification by the id from the intent, opens the main
                    // screen and closes this dialog activity.
                    NotificationManager mngr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    mngr.cancel(m_notiId);
                    goApp();
                    finish();
                }
            };
            DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            };
            builder.setPositiveButton("지금 앱열기", positive);
            builder.setNegativeButton("나중에 확인하기", negative);
            builder.show();
        }
    }
    /**
     * Loads every followed link inside the same WebView and returns true, so links do not leave
     * the dialog.
     */
    private class MyWebViewClient extends WebViewClient{
    	@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
    }
    /**
     * Shows page alert and confirm calls as native dialogs; each button resolves the JsResult so
     * the page's waiting call returns.
     */
    private class MyWebChromeClient extends WebChromeClient{
    	@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
                boolean isUserGesture, Message resultMsg) {
			// Defers to the default behaviour, which opens no new window.
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
    	@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

    		// Not cancelable, so the OK button is the only way the alert's JsResult is resolved.
    		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(message)
    			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    			        public void onClick(DialogInterface dialog, int which) {
    			            result.confirm();
    			        }
    			    }).setCancelable(false);

			b.create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {

			// "네" confirms (the page gets true) and "아니오" cancels (the page gets false); cancel is
			// disabled so one of them must be pressed.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(message)
				    .setPositiveButton("네", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            result.confirm();
				        }
				    }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            result.cancel();
				        }
				    })
				   .setCancelable(false);
				b.create().show();
				return true;
		}

    }
    /**
     * Starts MainActivity without extra flags; callers finish this activity afterwards.
     */
    public void goApp(){
		Intent i = new Intent(this, MainActivity.class);		//MainActivity
		startActivity(i);
		return;
	}

    /*
	 * 일정 등록/삭제 화면(AlarmSetActivity)으로 이동한다.
	 */

	public void proc_schedule_alarm(String cp_code, String user_code, String cmd, String alarm_list_code,String datetime, String content, String request_code){
		// The request code must be a decimal long, since Long.parseLong throws
		// NumberFormatException otherwise.
		AlarmListDataSerialize alarm_data = new AlarmListDataSerialize(alarm_list_code, datetime, content, Long.parseLong(request_code));
		String remote_cmd = cmd;
		
		Bundle bun = new Bundle();
		Intent i = new Intent(this, AlarmSetActivity.class);
		bun.putSerializable("schedule", alarm_data);
		bun.putString("remote_cmd", remote_cmd);
		// AlarmSetActivity always receives group 1 from this path.
		bun.putInt("group",1);
		i.putExtras(bun);
		startActivity(i);
		// Finishing here keeps the dialog activity from remaining under AlarmSetActivity.
		this.finish();
		
	}
	/**
	 * Sends one schedule command to the server; the request code goes into the map as a Long, and
	 * the reply flows through mResHandler to mDefaultHandler.
	 */
	public void sendSetMyScheduleToServer(String cp_code, String my_serial, String cmd, String alarm_list_code,String datetime, String content, long request_code) {

    	HashMap<Object,Object> nameValuePairs = new HashMap<Object,Object>();
    	nameValuePairs.clear();
		nameValuePairs.put("cp_code",  cp_code);
		nameValuePairs.put("my_serial",  my_serial);
		nameValuePairs.put("cmd",  cmd);
		nameValuePairs.put("datetime", datetime);
		nameValuePairs.put("content", content);
		nameValuePairs.put("alarm_list_code", alarm_list_code);
		nameValuePairs.put("request_code", request_code);

		this.serverRequest_insert = new ServerRequest(this.getResources().getString(R.string.SERVER_BASE_URL)+"Put_My_Schedule.php", nameValuePairs, mResHandler, mDefaultHandler);
		this.serverRequest_insert.start();
    }

	/**
	 * Runs on the request thread, where parsing the reply body can block without stalling the UI.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			Bundle bun = new Bundle();
			Message msg = mDefaultHandler.obtainMessage();
			bun.putBundle("resp", DefaultXmlParsing(entity));
			msg.setData(bun);
			mDefaultHandler.sendMessage(msg);

			return null;
		}
		
	};
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the activity.
	 */
	private Handler mDefaultHandler = new Handler(){		//서버로의 일정등록/삭제 결과를 알린다.

		@Override
		public void handleMessage(Message msg) {
			// Stops the request thread first, so this handler relies on serverRequest_insert
			// having been set by sendSetMyScheduleToServer.
			serverRequest_insert.interrupt();
			Bundle bun = msg.getData();
			Bundle resultData = bun.getBundle("resp");
			if(resultData!= null){
				String result = resultData.getString("result");
				// Only the exact text "true" counts as accepted; a missing result or any other
				// text shows the rejection toast.
				if("true".equals(result)){
					Toast.makeText(NotiActivity.this, "명령이 전송되었습니다.", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(NotiActivity.this, "명령이 거절되었습니다.", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(NotiActivity.this, "명령전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
			// The activity closes whichever toast was shown.
			finish();
		}
	};
	/*
	 * 백버튼 누를시 Task 강제로 종료 onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(keyCode){
			// Sends the task to the background and kills this app's own process, so every screen
			// of the app ends, not just this dialog.
			case KeyEvent.KEYCODE_BACK:
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Pulls the first "result" text out of an EUC-KR XML reply: each start tag records its name,
	 * text is stored only under "result", and parsing stops at the first end tag. For
	 * "<r><result>true</result></r>", the whitespace or text under r is ignored, "true" is stored,
	 * and the loop ends at "</result>". Any parse or IO exception is printed and whatever was
	 * collected is returned, which may be an empty Bundle but is never null.
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity){
		Bundle bun = new Bundle();
		boolean done =false;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// The reply bytes are decoded as EUC-KR whatever encoding the XML declaration names.
			parser.setInput(entity.getContent(),"euc-kr");
			String tagNameTemp ="";
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagNameTemp = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if("result".equals(tagNameTemp)){
						bun.putString(tagNameTemp, parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					done = true;
					break;
				}
				if(done){									//첫 종료 태그에서 파싱을 마친다.
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bun;
	}
}
