/*
 * Shows a push on/off radio pair and keeps it in step with the stored user row and with the
 * server. onCreate loads the user for the intent's group from DBAdapter and checks the button that
 * matches the saved alarm value. Each change writes alarm as 1 or 0 back to that row. It then
 * sends the group, the login id, and either the current Firebase token or an empty id to the
 * server. The server's reply is posted as a Message, and its arrival interrupts the request.
 */
package app.jaltenia.ilsongfnb;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.jaltenia.ilsongfnb.unique.DBAdapter;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public class SettingActivity extends Activity  implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup m_pushRadio;  // 푸쉬여부 버튼 그룹
	private RadioButton m_pushOnBtn;
	private RadioButton m_pushOffBtn;
	
	private DBAdapter m_dbAdapter;
	
	private String m_myId;
	private String m_myPwd;
	private String m_myClass;
	private String m_hisDur;
	private String m_cpCode;
	private String m_myCode;
	private String m_myName;
	private String m_alarm;
	
	private int m_group;
	
	/**
	 * Holds the latest request so mHandler can interrupt it; each toggle replaces it with a new
	 * one.
	 */
	private ServerRequest serverRequest_insert = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
	
		m_pushRadio = (RadioGroup)findViewById(R.id.set_pushRadio);
		// The listener is attached before the buttons are set from the saved value below, so those
		// setChecked calls also reach onCheckedChanged.
		m_pushRadio.setOnCheckedChangeListener(this);
		m_pushOnBtn = (RadioButton)findViewById(R.id.set_pushOn);
		m_pushOffBtn = (RadioButton)findViewById(R.id.set_pushOff);
		
		m_dbAdapter = new DBAdapter(this);
		// The database is open only for the read below; onCheckedChanged opens and closes it again
		// around each write.
		m_dbAdapter.open();
		
		// Group 1 is used when the intent carries no group extra.
		m_group = getIntent().getIntExtra("group", 1);
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
		if(cursor.getCount() != 0)	
		{			
			m_myId = cursor.getString(cursor.getColumnIndex("userId"));
			m_myPwd = cursor.getString(cursor.getColumnIndex("pwd"));
			m_myClass = cursor.getString(cursor.getColumnIndex("classify"));
			m_hisDur = cursor.getString(cursor.getColumnIndex("his_dur"));
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
			m_myName = cursor.getString(cursor.getColumnIndex("my_name"));
			m_alarm = cursor.getString(cursor.getColumnIndex("alarm"));
			cursor.close();			
		}else{
			cursor.close();
			// finish() does not end onCreate, so with no user row the code below still runs with
			// every field null, which leaves the off button checked.
			this.finish();
		}
		m_dbAdapter.close();
		
		
		// Only the exact string 1 counts as on; null or any other value shows off.
		if("1".equals(m_alarm)){
			m_pushOnBtn.setChecked(true);
			m_pushOffBtn.setChecked(false);
		}else{
			m_pushOnBtn.setChecked(false);
			m_pushOffBtn.setChecked(true);
		}
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}
	
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// 푸쉬 알람 설정값 저장
		if(radioGroup.getId() == R.id.set_pushRadio){
			if(checkedId == R.id.set_pushOn){
				m_dbAdapter.open();
				m_dbAdapter.changeUserFieldValue(m_group, "alarm", "1");
				m_dbAdapter.close();
				
				refreshGCM();
				
			}else{
				m_dbAdapter.open();
				m_dbAdapter.changeUserFieldValue(m_group, "alarm", "0");
				m_dbAdapter.close();
				
				unRegisterGCM();
			}	
		}		
	}

	private void refreshGCM() {
		// getToken may return null when no token exists yet, and in that case nothing is sent.
		String token = FirebaseInstanceId.getInstance().getToken();
		if(token != null)
			sendAlarmId(token);
	}

	private void unRegisterGCM() {
		// 빈 alarmid는 서버에서 토큰을 지운다
		sendAlarmId("");
	}
	
	// MyFirebaseInstanceIDService와 같은 파라미터로 토큰을 서버에 보낸다
	private void sendAlarmId(String alarmId) {
		HashMap<Object, Object> nameValuePairs = new HashMap<Object, Object>();
		nameValuePairs.put("user_group", String.valueOf(m_group));
		nameValuePairs.put("loginid", m_myId);
		nameValuePairs.put("alarmid", alarmId);
		// The URL is the GCM_URL string resource with the page name appended, and the new request
		// is started straight away.
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.GCM_URL)+"put_gcm_alarmid_insert.jsp", nameValuePairs, mResHandler, mHandler);
		serverRequest_insert.start();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message interrupts the current request; the result bundle is never read here.
			serverRequest_insert.interrupt();
		}
	};
	
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			// The response body is trimmed and stored under the key result, then posted to
			// mHandler; handleResponse itself returns null.
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("result", EntityUtils.toString(response.getEntity()).trim());
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			return null;
		}
	};
}
