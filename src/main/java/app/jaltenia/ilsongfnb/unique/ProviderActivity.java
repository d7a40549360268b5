/*
 * Provider home screen: it loads the signed-in user's record for a group from the local database,
 * wires five navigation buttons and an unread-alarm badge, then fetches the supplier list from the
 * server. process_nextStep starts a ServerRequest. Its response handler parses the XML through
 * ChainsXmlParsing, writes each sp_code to the database and posts "ok", "nok" or "err" to
 * mChainsHandler. That handler stops the request, shows a toast on failure and closes the progress
 * dialog. The codes and m_group set in onCreate must exist before process_nextStep runs, because
 * they form both the request parameters and the database keys.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MainActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.NoticeListActivity;
import app.jaltenia.ilsongfnb.ProviderOrderLimitListActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnHistoryActivity;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.SettingActivity;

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

public class ProviderActivity extends MyBaseActivity implements View.OnClickListener {
	static final int CMD_GET_CHAIN = 1;
	private String m_cpCode;			//회사코드
	private String m_myCode;		//내가 접속한 가맹점의 코드
	private String m_alarm;			//m_myCode가 가지고 있는 가맹-공급업체들의 Push Alarm On or Off
	/**
	 * Opened and closed around each use, in onCreate and in ChainsXmlParsing, rather than held
	 * open for the activity's lifetime.
	 */
	private DBAdapter m_dbAdapter;
	private HnDistApplication m_thisApp;
	/**
	 * Replaced by every process_nextStep call; mChainsHandler interrupts whichever instance is
	 * current when a result arrives.
	 */
	public ServerRequest serverRequest_insert = null;

	/**
	 * Reused for every request and cleared first, so it only ever holds cp_code and tp_code.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	/**
	 * Parsing and the database inserts finish inside this callback before the message is posted,
	 * so mChainsHandler only reports the outcome. It returns null because the result travels in
	 * the message bundle under "resp".
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();
			Bundle bundle = new Bundle();
			Message msg = mChainsHandler.obtainMessage();

			///< Getting the XML String after parsing
			String strParsing = ChainsXmlParsing(resEntity);
			bundle.putString("resp", strParsing);
			msg.setData(bundle);
			mChainsHandler.sendMessage(msg);
			return null;
		}
	};

	/**
	 * Created without a Looper while the activity is being constructed, so it runs on that thread.
	 * It expects "resp" to be "ok", "nok" or "err" and dismisses the progress dialog in all cases.
	 */
	private Handler mChainsHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// The response has already been handled by this point, so the request is interrupted
			// before the outcome is shown.
			serverRequest_insert.interrupt();
			
			// "ok" shows no toast; only an empty list or a read failure is reported to the user.
			if("nok".equals(data.getString("resp")))
				Toast.makeText(ProviderActivity.this, "공급매장이 없습니다", Toast.LENGTH_SHORT).show();
			else if("err".equals(data.getString("resp")))
				Toast.makeText(ProviderActivity.this, "데이터를 읽어오지 못했습니다", Toast.LENGTH_SHORT).show();

			m_pDialog.dismiss();
		}
	};
	
	/**
	 * Group number from the "group" extra, defaulting to 1; it selects the user row and is
	 * forwarded to every screen opened from here.
	 */
	private int m_group;
	/**
	 * Selects which unread-alarm count the badge shows, and is forwarded to NoticeListActivity.
	 */
	private int m_buttonId;
	private static int REQ_CODE_LOGIN_ACTIVITY = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provider_open_view);
		m_thisApp = (HnDistApplication) getApplication();
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		m_group = getIntent().getIntExtra("group", 1);
		m_buttonId = getIntent().getIntExtra("buttonId", 1);
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
		String strMyName = "";
		// With no stored user for the group, fixed codes are used so the supplier request is still
		// sent, and the title is left empty.
		if (cursor.getCount() == 0) {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_alarm = "1";
			strMyName = "";
			cursor.close();
		} else {
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
			m_alarm = cursor.getString(cursor.getColumnIndex("alarm"));
			strMyName = cursor.getString(cursor.getColumnIndex("my_name"));
			cursor.close();
		}
		// Closed immediately after the read; ChainsXmlParsing reopens the adapter when it stores
		// results.
		m_dbAdapter.close();

		TextView versionName = (TextView)findViewById(R.id.version_name);
		versionName.setText("ver." + m_thisApp.getVersionName());
		
		setTitle(strMyName);
		ImageView openBtn = (ImageView) findViewById(R.id.prov_orderbtn);
		ImageView priceChangeBtn = (ImageView) findViewById(R.id.prov_pricebtn);
		ImageView orderlimitBtn = (ImageView) findViewById(R.id.prov_orderlimitbtn);
		ImageView alarm_history = (ImageView) findViewById(R.id.prov_alarm_history);
		ImageView returnBtn = (ImageView) findViewById(R.id.prov_return_btn);

		openBtn.setOnClickListener(this);
		priceChangeBtn.setOnClickListener(this);
		orderlimitBtn.setOnClickListener(this);
		alarm_history.setOnClickListener(this);
		returnBtn.setOnClickListener(this);

		int n_groupCheckedTpFlg = 0;
        HnDistApplication hnDistApplication = (HnDistApplication) getApplication();
        n_groupCheckedTpFlg = hnDistApplication.getGlobalUnCheckAlarmCnt(m_buttonId);
        
       	TextView alarm_count = (TextView) findViewById(R.id.prov_alarm_count);
		// A count of 0 hides the badge; any other count is shown as its number, for example 3
		// shows "3".
		if(n_groupCheckedTpFlg == 0) {
			alarm_count.setVisibility(View.GONE);
		} else	{
			alarm_count.setVisibility(View.VISIBLE);
			alarm_count.setText(Integer.toString(n_groupCheckedTpFlg));
		}
		
		// Called last, after the layout and listeners are ready, because the request shows a
		// dialog on this activity.
		process_nextStep();
	}
	
	@Override
	public void onRestart() {
	    super.onRestart();
	    // Repeats the badge logic from onCreate so the count is read again whenever the screen
	    // returns to the front.
	    int n_groupCheckedTpFlg = 0;
        HnDistApplication hnDistApplication = (HnDistApplication) getApplication();
        n_groupCheckedTpFlg = hnDistApplication.getGlobalUnCheckAlarmCnt(m_buttonId);
        TextView alarm_count = (TextView) findViewById(R.id.prov_alarm_count);
		if(n_groupCheckedTpFlg == 0) {
			alarm_count.setVisibility(View.GONE);
		} else	{
			alarm_count.setVisibility(View.VISIBLE);
			alarm_count.setText(Integer.toString(n_groupCheckedTpFlg));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_more_tp, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle = new Bundle();

		switch (item.getItemId()) {
		case R.id.settings:
			Intent settingIntent = new Intent(this, SettingActivity.class);
			bundle.putInt("group", m_group);
	        settingIntent.putExtras(bundle);
			startActivity(settingIntent);
			return true;
		case R.id.menu_settings:
			// Consumed without any action.
			return true;
		case android.R.id.home:
			// The home button starts MainActivity with "new" set to "reg".
			Intent logout = new Intent(this, MainActivity.class);
			bundle.putString("new", "reg");
			logout.putExtras(bundle);
			startActivity(logout);
			return true;
		}
		return false;
	}
	
	public void process_nextStep() {
		// A finishing activity gets no request and no progress dialog.
		if (!isFinishing()) {
			m_param.clear();
			m_param.put("cp_code", m_cpCode);
			m_param.put("tp_code", m_myCode);
			// The address is the SERVER_BASE_URL resource plus the script name; mResHandler
			// receives the HTTP response and mChainsHandler gets the parsed result.
			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_TP_Default_SPInfo.php", m_param, mResHandler,
					mChainsHandler);
			serverRequest_insert.start();
			// Shown after the request starts; mChainsHandler dismisses it for every result.
			m_pDialog = ProgressDialog.show(this, "", "데이터 읽어오는 중...");
			m_msgWaitHandler.sendEmptyMessage(0);
			m_msgCnt = 0;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.prov_orderbtn:
			i = new Intent(this, ChainOrderHistoryActivity.class);
			bundle.putInt("group", m_group);
	        i.putExtras(bundle);
			startActivity(i);
			break;
		case R.id.prov_pricebtn:
			i = new Intent(this, ProviderChangePriceActivity.class);
	        bundle.putInt("group", m_group);
	        i.putExtras(bundle);
			startActivity(i);
			break;
		case R.id.prov_orderlimitbtn:
			i = new Intent(this, ProviderOrderLimitListActivity.class);
	        bundle.putInt("group", m_group);
	        i.putExtras(bundle);
			startActivity(i);
			break;
		case R.id.prov_alarm_history:
			i = new Intent(this, NoticeListActivity.class);
			bundle.putInt("group", m_group);
			// Only the alarm history screen also receives buttonId, matching the badge this screen
			// shows.
			bundle.putInt("buttonId", m_buttonId);
	        i.putExtras(bundle);
			startActivity(i);
			break;
		case R.id.prov_return_btn:
			i = new Intent(this, ReturnHistoryActivity.class);
			bundle.putInt("group", m_group);
	        i.putExtras(bundle);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads sp_code and sp_name elements and stores them through m_dbAdapter before returning. It
	 * returns "ok" if at least one sp_code was found, "err" if reading failed, otherwise "nok".
	 */
	public String ChainsXmlParsing(HttpEntity entity) {
		List<String> dataList_sp_code = new ArrayList<String>();
		List<String> dataList_sp_name = new ArrayList<String>();
		// True from a start tag until its text or end tag is consumed. That lets END_TAG tell an
		// empty sp_name apart from one that had text.
		boolean first = false;
		// Name of the most recent start tag; TEXT events are credited to this tag.
		String strInitName = "";
		
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser xmlParser = parserCreator.newPullParser();

			// xml 값을 입력한다
			xmlParser.setInput(entity.getContent(), "euc-kr");
			int parserEvent = xmlParser.getEventType();

			// 파싱작업을 시작한다
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					// parser가 시작 태그를 만나면 실행
					strInitName = xmlParser.getName();
					first = true;
					break;

				case XmlPullParser.TEXT:
					// parser가 내용에 접근하면
					if (first == true) {
					    if ("sp_code".equals(strInitName)) {
							// first stays true after an sp_code value; the following END_TAG
							// clears it.
							dataList_sp_code.add(xmlParser.getText());
						}
                        else if ("sp_name".equals(strInitName)) {
                        	dataList_sp_name.add(xmlParser.getText());
                        	first = false;
                        }
					}
					break;

				case XmlPullParser.END_TAG:

					// parser가 종료 태그를 만나면 실행
					if (first && "sp_name".equals(xmlParser.getName()))
						dataList_sp_name.add("");
					// Clearing here means whitespace between elements is never recorded as a value
					// for the tag that just closed.
					first = false;
					break;
				}
				parserEvent = xmlParser.next();	///< 다음것이 없으면 END_DOCUMENT 값으로 설정 되면서 while문이 빠져나간다
			}		
		} catch (Exception e) {
			e.printStackTrace();
			return "err";
		}
		
		m_dbAdapter.open();
		for(int i = 0; i<dataList_sp_code.size(); i++) {
			// Pairs the i-th code with the i-th name by position and stores each one under the
			// current group.
			m_dbAdapter.insertBzEntity(m_group, dataList_sp_code.get(i), dataList_sp_name.get(i), "5");	//기본값 5로 한다
		}
		m_dbAdapter.close();
		if(dataList_sp_code.size() != 0)
			return "ok";
		else
			return "nok";
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back go to the default handling here.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			super.onKeyDown(keyCode, event);
		}
		// Back on key-down asks for confirmation. Returning true consumes the key, so the activity
		// stays open unless the user confirms.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("처음으로");
			builder.setMessage("공급자계정에서 나가시겠습니까?");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ProviderActivity.this, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
					// removes the activities above it, instead of stacking a new instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
			// Cancel only closes the dialog, leaving the screen as it was.
			builder.setNegativeButton("취소", null);
			builder.show();
			return true;
		}
		// Reached by non-back keys and by back events that are not key-down.
		return super.onKeyDown(keyCode, event);
	}
}
