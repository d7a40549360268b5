/*
 * Shows a four-step approval panel for one document and exchanges its data with the server.
 * onCreate loads the current user from the local database, seeds the approver list with three
 * fixed choices plus that user, and requests the approver list. When the list arrives and the
 * document has an idx, that handler chains a request for the current approval status, which
 * fillTheSignPanel uses to swap spinners for read-only text. Spinner selections write codes into
 * the four-slot arrays, and the approval button sends them in one request whose reply can close
 * the screen. All requests share m_param, serverRequest_insert and m_cmd, and mResHandler picks
 * both parser and result Handler from m_cmd, so m_cmd must be set before a request starts.
 */
package app.jaltenia.ilsongfnb.form.report;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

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

public class ApprovalActivity extends MyBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Request parameters shared by every request; each req/send method clears it first so keys
	 * from an earlier command are not resent.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * The request in flight; each request method replaces it, and each result handler interrupts
	 * it once the reply has been handed over.
	 */
	private ServerRequest serverRequest_insert = null;

	private DBAdapter m_dbAdapter;
	private String m_cpCode;
	private String m_mySerial;
	private String m_myName;
	private String m_myCode;
	private String m_myUserName;
	private LayoutInflater m_inflater;
	
	private Spinner m_approval_name2;
	private Spinner m_approval_name3;
	private Spinner m_approval_name4;
	private Spinner m_approval_sign1;
	private Spinner m_approval_sign2;
	private Spinner m_approval_sign3;
	private Spinner m_approval_sign4;
	private TextView m_approval_title1;
	private TextView m_approval_title2;
	private TextView m_approval_title3;
	private TextView m_approval_title4;
	private TextView m_approval_name1;

	/**
	 * Labels for the four sign spinners: position 0 means nothing chosen, positions 1 and 2 are
	 * stored as "1" and "2".
	 */
	private List<String> m_approvalTypeList = new ArrayList<String>();
	/**
	 * Kept index-aligned with m_approvalManNameList: the same position in both lists gives an
	 * approver's code and label. Positions 0 to 3 are seeded in onCreate and server entries are
	 * appended from position 4.
	 */
	private List<String> m_approvalManCodeList = new ArrayList<String>();
	private List<String> m_approvalManNameList = new ArrayList<String>();
	
	private ApprovalListDataSerialize m_approvalListData;
	
	/**
	 * Four approval steps, index 0 being the current user's step; an empty string marks a step
	 * with no value. Spinner selections and the status reply write into these arrays, and the
	 * approval request and fillTheSignPanel read them.
	 */
	private String[] m_approval_codeStr = new String  [] {"" , "", "", ""};
	private String[] m_approval_signStr = new String  [] {"" , "", "", ""};
	private String[] m_approval_datetimeStr = new String  [] {"" , "", "", ""};
	private String[] m_approval_nameStr = new String  [] {"" , "", "", ""};
	
	private int m_group;
	
	/**
	 * Selects which parser and Handler mResHandler uses; it must hold the command of the request
	 * that is currently running.
	 */
	private int m_cmd;
    static final int CMD_GET_APPROVAL_MAN_LIST = 1;
    static final int CMD_SET_APPROVAL = 2;
    static final int CMD_GET_ENTIRE_APPROVAL_STATUS = 3;
    static final int CMD_SET_APPROVAL_DETAIL = 4;
	
	/**
	 * Parses the HTTP reply and forwards the resulting Bundle under key "resp" to a Handler.
	 * Because sendMessage only queues, handleMessage runs later on the thread the Handler was
	 * created on, here the thread that built the activity. Any command other than the two list
	 * commands goes to DefaultXmlParsing and mDefaultHandler.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse res) throws ClientProtocolException, IOException {
			HttpEntity entity = res.getEntity();

			Bundle bundle = new Bundle();


			if(m_cmd == CMD_GET_APPROVAL_MAN_LIST) {
				Message msg = mApprovalManListHandler.obtainMessage();
				bundle.putBundle("resp", ApprovalManListXmlParsing(entity));
				msg.setData(bundle);
				mApprovalManListHandler.sendMessage(msg);
			} else  if(m_cmd == CMD_GET_ENTIRE_APPROVAL_STATUS) {
				Message msg = mApprovalEntireStatusHandler.obtainMessage();
				bundle.putBundle("resp", ApprovalEntireStatusXmlParsing(entity));
				msg.setData(bundle);
				mApprovalEntireStatusHandler.sendMessage(msg);
			} else {
				Message msg = mDefaultHandler.obtainMessage();
				bundle.putBundle("resp", DefaultXmlParsing(entity));
				msg.setData(bundle);
				mDefaultHandler.sendMessage(msg);
			}

			// The reply is delivered only through the Handler message, so the returned value
			// carries nothing.
			return null;
		}
	};

	// 전자결재자 목록 받은 후 처리
	@SuppressLint("HandlerLeak")
	private Handler mApprovalManListHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the activity's thread, after the request method has returned and m_pDialog
			// has been assigned, so dismissing it below is reached only after show().
			serverRequest_insert.interrupt();

			Bundle bundle = msg.getData().getBundle("resp");
			m_pDialog.dismiss();
			if(bundle == null){
				Toast.makeText(ApprovalActivity.this, "결재자 리스트가 없습니다", Toast.LENGTH_SHORT).show();
				//검색결과없음
			}else{
				if(bundle.getStringArrayList("cp_usercode") == null || bundle.getStringArrayList("name") == null){
					Toast.makeText(ApprovalActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();  
				} else{
					// Appends after the four seeded entries, pairing the i-th name with the i-th
					// code; the loop is bounded by the code list, so each code needs a name at the
					// same index.
					for(int i = 0 ; i<bundle.getStringArrayList("cp_usercode").size() ; i++) {
						m_approvalManNameList.add(bundle.getStringArrayList("name").get(i));
						m_approvalManCodeList.add(bundle.getStringArrayList("cp_usercode").get(i));
					}
					
					// The status request is started from here rather than from onCreate, so it
					// begins only after this reply and never overlaps the approver request on the
					// shared m_param, m_cmd and serverRequest_insert.
					if(!"".equalsIgnoreCase(m_approvalListData.getIdx())) {
						sendReqEntireApprovalStatus();
					}
				}
			}
		}
	};

	// 현재 결재 상태 받은 후 처리
	@SuppressLint("HandlerLeak")
	private Handler mApprovalEntireStatusHandler = new Handler() {
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();

			Bundle bundle = msg.getData().getBundle("resp");
			m_pDialog.dismiss();
			if(bundle == null){
				Toast.makeText(ApprovalActivity.this, "결재현황이 없습니다", Toast.LENGTH_SHORT).show();
				//검색결과없음
			}else{
				if(bundle.getStringArrayList("sign_step") == null || bundle.getStringArrayList("sign_step_userid") == null || bundle.getStringArrayList("sign_step_username") == null || bundle.getStringArrayList("sign_step_datetime") == null){
					Toast.makeText(ApprovalActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();  
				} else{
					// Entry i of the reply fills slot i of the four step arrays; for example, a
					// reply with two sign_step entries rewrites only slots 0 and 1.
					for(int i = 0 ; i<bundle.getStringArrayList("sign_step").size() ; i++) {
						m_approval_signStr[i] = bundle.getStringArrayList("sign_step").get(i);
						// A value of a single space from the server is stored as "", the empty
						// marker that fillTheSignPanel and reqSetApprovalToServer test for.
						if(" ".equals(m_approval_signStr[i])) m_approval_signStr[i] = "";
						
						m_approval_codeStr[i] = bundle.getStringArrayList("sign_step_userid").get(i);
						if(" ".equals(m_approval_codeStr[i])) m_approval_codeStr[i] = "";
						
						m_approval_nameStr[i] = bundle.getStringArrayList("sign_step_username").get(i);
						if(" ".equals(m_approval_nameStr[i])) m_approval_nameStr[i] = "";
						
						m_approval_datetimeStr[i] = bundle.getStringArrayList("sign_step_datetime").get(i);
						if(" ".equals(m_approval_datetimeStr[i])) m_approval_datetimeStr[i] = "";
					}
					
					// Runs only when all four lists were present, so the panel is rebuilt from a
					// complete reply.
					fillTheSignPanel();
				}
			}
		}
	};


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// Result of an approval command sent to the server
	@SuppressLint("HandlerLeak")
	private Handler mDefaultHandler = new Handler() {
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();

			Bundle bundle = msg.getData().getBundle("resp");


			if(bundle != null) {
				// Only the exact text "true" counts as accepted; any other value, including a
				// missing result key, shows the refusal message.
				if("true".equals(bundle.getString("result"))) {
					Toast.makeText(ApprovalActivity.this, "명령이 전송되었습니다.", Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(ApprovalActivity.this, "명령이 거절되었습니다.", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ApprovalActivity.this, "명령전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
			m_pDialog.dismiss();
			
			// Only a submitted approval closes the screen, once the server has answered, whether
			// it accepted or refused it. A failed send leaves it open.
			if(m_cmd == CMD_SET_APPROVAL && bundle != null) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_approval_dialog);

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		// Group defaults to 1 when the caller gave none; it selects the user row and is sent as
		// send_group and receive_group.
		m_group = getIntent().getIntExtra("group", 1);
		m_approvalListData = (ApprovalListDataSerialize) getIntent().getSerializableExtra("approvalData"); 
		
		// The user row supplies the company code, serial and display name used by every request;
		// if no row exists, each of those fields is set to the fixed string "FFFFFF1".
		Cursor cur_extra = m_dbAdapter.retrieveUser(m_group);

		if (cur_extra.getCount() != 0) {
			m_cpCode = cur_extra.getString(cur_extra
					.getColumnIndex("cp_code"));
			m_myCode = cur_extra.getString(cur_extra
					.getColumnIndex("my_code"));
			m_myName = cur_extra.getString(cur_extra
					.getColumnIndex("my_name"));
			m_mySerial = cur_extra.getString(cur_extra
					.getColumnIndex("my_serial"));
			m_myUserName = cur_extra.getString(cur_extra
					.getColumnIndex("my_username"));

			cur_extra.close();
		} else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_myName = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			m_myUserName = "FFFFFF1";

			cur_extra.close();
		}

		m_dbAdapter.close();
		
		// Step 1 belongs to the current user, so its code starts as the user's serial; the status
		// reply may overwrite it.
		m_approval_codeStr[0] = m_mySerial; 

		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		m_approval_title1 = (TextView) findViewById(R.id.approval_title1);
		m_approval_title2 = (TextView) findViewById(R.id.approval_title2);
		m_approval_title3 = (TextView) findViewById(R.id.approval_title3);
		m_approval_title4 = (TextView) findViewById(R.id.approval_title4);
		
		m_approval_name1 = (TextView) findViewById(R.id.approval_name1);
		m_approval_name1.setText(m_myUserName);
		m_approval_name2 = (Spinner) findViewById(R.id.approval_name2);
		m_approval_name3 = (Spinner) findViewById(R.id.approval_name3);
		m_approval_name4 = (Spinner) findViewById(R.id.approval_name4);
		
		m_approval_sign1 = (Spinner) findViewById(R.id.approval_sign1);
		m_approval_sign2 = (Spinner) findViewById(R.id.approval_sign2);
		m_approval_sign3 = (Spinner) findViewById(R.id.approval_sign3);
		m_approval_sign4 = (Spinner) findViewById(R.id.approval_sign4);
		
		m_approval_name2.setOnItemSelectedListener(this);
		m_approval_name3.setOnItemSelectedListener(this);
		m_approval_name4.setOnItemSelectedListener(this);

		// Position in this list is the sign value sent to the server: choosing position 2 stores
		// "2" in m_approval_signStr.
		String[] _approvalTypeList = new String [] { "결재선택","결재","반려"};
		for(int i=0; i< _approvalTypeList.length; i++) m_approvalTypeList.add(_approvalTypeList[i]);

		ArrayAdapter<String> _adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, m_approvalTypeList);
		_adapter1
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		
		
		// One adapter is shared by all four sign spinners since they offer the same choices.
		m_approval_sign1.setAdapter(_adapter1);
		m_approval_sign2.setAdapter(_adapter1);
		m_approval_sign3.setAdapter(_adapter1);
		m_approval_sign4.setAdapter(_adapter1);

		m_approval_sign1.setOnItemSelectedListener(this);
		m_approval_sign2.setOnItemSelectedListener(this);
		m_approval_sign3.setOnItemSelectedListener(this);
		m_approval_sign4.setOnItemSelectedListener(this);
		
		
		
		((Button) findViewById(R.id.approval_Btn)).setOnClickListener(this);

		

		// Seeds positions 0 to 3 of the approver lists; onItemSelected maps position 0 to "",
		// positions 1 and 2 to "1" and "2", and position 3 and above to the code at that index, so
		// position 3 selects the current user.
		String[] _string2 = new String[] {"지정", "전결", "대결", m_myUserName };
		String[] _string2_serial = new String[] {"0", "1", "2", m_mySerial};


		for(int i=0; i<_string2.length; i++) {
			m_approvalManNameList.add(_string2[i]);
			m_approvalManCodeList.add(_string2_serial[i]);

		}

		// The approver request is the first network step; the status request follows from its
		// handler.
		reqApprovalManList();
	}

	// Request the list of approvers

	public void reqApprovalManList(){

		// Set before the request starts so mResHandler routes the reply to the approver-list
		// parser.
		m_cmd = CMD_GET_APPROVAL_MAN_LIST;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("my_serial", m_mySerial);

		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL) + "Get_Approval_UserList.php", m_param, mResHandler,
				mApprovalManListHandler);
		// The request starts before the progress dialog is assigned; this still works because the
		// result handler runs only from the message queue, after this method has returned.
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "","결재자 리스트요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	
	public void reqSetApprovalToServer(){

		m_cmd = CMD_SET_APPROVAL;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("page", m_approvalListData.getTablePage());
		m_param.put("table", m_approvalListData.getTableName());
		m_param.put("idx", m_approvalListData.getTableIdx());
		m_param.put("idx_fnm", m_approvalListData.getTableIdxFieldname());
		m_param.put("smart", "13579");
		
		String _alm_userid ="";
		
		// Step numbers 1 to 4 map to array slots 0 to 3, and empty slots are left out of the
		// request. _alm_userid ends as the last non-empty code: with codes {serial, "", "U7", ""}
		// the request carries userid_1 and userid_3 and receive_id "U7". If every code is empty,
		// receive_id is "".
		for(int i = 1; i<=4 ; i++){
			if((m_approval_codeStr[i-1]).equals("") == false) {
				m_param.put("userid_"+i, m_approval_codeStr[i-1]);
				_alm_userid = m_approval_codeStr[i-1];
			}
			if(m_approval_signStr[i-1].equals("") == false) m_param.put("sign_"+i, m_approval_signStr[i-1]);
		}
		
		m_param.put("send_id", m_mySerial);
		m_param.put("send_group", Integer.toString(m_group));
		m_param.put("send_group_code", m_cpCode);
		
		// The notification goes to the last approver on the line, with the current user named as
		// sender in alarm_url.
		m_param.put("receive_id", _alm_userid);
		m_param.put("receive_group", Integer.toString(m_group));
		m_param.put("recieve_group_code", m_cpCode);
		
		m_param.put("alarm_type", "text");
		m_param.put("alarm_url", m_myUserName+"으로부터 결재요청 메시지가 왔습니다");

		
		
		

		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_PAGE_URL) + "pages/pp_sign_proc.php", m_param, mResHandler,
				mDefaultHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "","결재요청 정보를 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	public void sendReqEntireApprovalStatus(){

		m_cmd = CMD_GET_ENTIRE_APPROVAL_STATUS;

		// Only the company code and the document idx are sent; the reply fills the four step
		// arrays through mApprovalEntireStatusHandler.
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("idx", m_approvalListData.getIdx()); 
		
		

		serverRequest_insert = new ServerRequest(getResources().getString(
				R.string.SERVER_BASE_URL) + "Get_Approval_Entire_Status.php", m_param, mResHandler,
				mApprovalEntireStatusHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "","결재진행 상태 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	/**
	 * Step 1 keeps its name TextView and changes it to the server name only when both its datetime
	 * and its code are set. For steps 2 to 4, a datetime replaces the sign spinner with a text
	 * view showing that datetime, and a code replaces the name spinner with the approver's name,
	 * so a step with a code but no datetime keeps an editable sign spinner.
	 */
	public void fillTheSignPanel(){
		m_approval_name2 = (Spinner) findViewById(R.id.approval_name2);
		m_approval_name3 = (Spinner) findViewById(R.id.approval_name3);
		m_approval_name4 = (Spinner) findViewById(R.id.approval_name4);
		
		m_approval_sign1 = (Spinner) findViewById(R.id.approval_sign1);
		m_approval_sign2 = (Spinner) findViewById(R.id.approval_sign2);
		m_approval_sign3 = (Spinner) findViewById(R.id.approval_sign3);
		m_approval_sign4 = (Spinner) findViewById(R.id.approval_sign4);
		
		// A datetime for step 1 means it has already been signed, so its sign spinner is hidden.
		if ("".equals(m_approval_datetimeStr[0]) == false) {
			m_approval_sign1.setVisibility(View.GONE);
			
			TextView _approval_sign1_text = (TextView) findViewById(R.id.approval_sign1_text);
			_approval_sign1_text.setVisibility(View.VISIBLE);
			_approval_sign1_text.setText(m_approval_datetimeStr[0]);
			
			if("".equals(m_approval_codeStr[0]) == false) {
				m_approval_name1.setText(m_approval_nameStr[0]);
			}
			
			
		}
		if ("".equals(m_approval_datetimeStr[1]) == false) {
			m_approval_sign2.setVisibility(View.GONE);
			TextView _approval_sign2_text = (TextView) findViewById(R.id.approval_sign2_text);
			_approval_sign2_text.setVisibility(View.VISIBLE);
			_approval_sign2_text.setText(m_approval_datetimeStr[1]);
		}
		
		// A code for this step comes from the status reply or from an earlier selection; either
		// one fixes the name as text.
		if ("".equals(m_approval_codeStr[1]) == false) {
			m_approval_name2.setVisibility(View.GONE);
			TextView _approval_name2_text = (TextView) findViewById(R.id.approval_name2_text);
			_approval_name2_text.setVisibility(View.VISIBLE);
			_approval_name2_text.setText(m_approval_nameStr[1]);
		}

		if ("".equals(m_approval_datetimeStr[2]) == false) {
			m_approval_sign3.setVisibility(View.GONE);
			TextView _approval_sign3_text = (TextView) findViewById(R.id.approval_sign3_text);
			_approval_sign3_text.setVisibility(View.VISIBLE);
			_approval_sign3_text.setText(m_approval_datetimeStr[2]);
		}
		
		if ("".equals(m_approval_codeStr[2]) == false) {
			m_approval_name3.setVisibility(View.GONE);
			TextView _approval_name3_text = (TextView) findViewById(R.id.approval_name3_text);
			_approval_name3_text.setVisibility(View.VISIBLE);
			_approval_name3_text.setText(m_approval_nameStr[2]);
		}
		
		if ("".equals(m_approval_datetimeStr[3]) == false) {
			m_approval_sign4.setVisibility(View.GONE);
			TextView _approval_sign4_text = (TextView) findViewById(R.id.approval_sign4_text);
			_approval_sign4_text.setVisibility(View.VISIBLE);
			_approval_sign4_text.setText(m_approval_datetimeStr[3]);
		}
		
		if ("".equals(m_approval_codeStr[3]) == false) {
			m_approval_name4.setVisibility(View.GONE);
			TextView _approval_name4_text = (TextView) findViewById(R.id.approval_name4_text);
			_approval_name4_text.setVisibility(View.VISIBLE);
			_approval_name4_text.setText(m_approval_nameStr[3]);
		}

		
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.approval_Btn :
			reqSetApprovalToServer();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		// getSelectedItemId returns the position for an ArrayAdapter, so _select indexes the label
		// and code lists directly.
		int _select = 0;
		switch (parent.getId()) {
		case R.id.approval_name2 :
			_select = (int)m_approval_name2.getSelectedItemId();
			if (_select==0) {  // none
				m_approval_codeStr[1] = "";	
			} else if (_select==1 || _select==2 ){ // 전결 대결
				m_approval_codeStr[1] = Integer.toString(_select);
			} else { // specific approver
				// Positions 3 and up read the code list at the same index, for example position 4
				// gives the first code sent by the server.
				m_approval_codeStr[1] = m_approvalManCodeList.get(_select);
			} 
			break;
		case R.id.approval_name3 :
			_select = (int)m_approval_name3.getSelectedItemId();
			if (_select==0) {  // none
				m_approval_codeStr[2] = "";	
			} else if (_select==1 || _select==2 ){ // 전결 대결
				m_approval_codeStr[2] = Integer.toString(_select);
			} else { // specific approver
				m_approval_codeStr[2] = m_approvalManCodeList.get(_select);
			} 
			break;
		case R.id.approval_name4 :
			_select = (int)m_approval_name4.getSelectedItemId();
			if (_select==0) {  // none
				m_approval_codeStr[3] = "";	
			} else if (_select==1 || _select==2 ){ // 전결 대결
				m_approval_codeStr[3] = Integer.toString(_select);
			} else { // specific approver
				m_approval_codeStr[3] = m_approvalManCodeList.get(_select);
			} 
			break;
		// The three name spinners get their adapter only here, so they stay empty until sign1
		// reports a selection; each call builds a new adapter over the shared name list and
		// replaces the one set earlier.
		case R.id.approval_sign1 :
			ArrayAdapter<String> _adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_layout, m_approvalManNameList);
			_adapter
					.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
			m_approval_name2.setAdapter(_adapter);
			m_approval_name3.setAdapter(_adapter);
			m_approval_name4.setAdapter(_adapter);
			
			// Position 0 clears the step's sign; any other position is sent as its number.
			_select = (int)m_approval_sign1.getSelectedItemId();
			if (_select==0) {  // none
				m_approval_signStr[0] = "";	
			} else {
				m_approval_signStr[0] = Integer.toString(_select);
			}
			break;
		case R.id.approval_sign2 :
			_select = (int)m_approval_sign2.getSelectedItemId();
			if (_select==0) {  // none
				m_approval_signStr[1] = "";	
			} else {
				m_approval_signStr[1] = Integer.toString(_select);
			}
			break;
		case R.id.approval_sign3 :
			_select = (int)m_approval_sign3.getSelectedItemId();
			if (_select==0) {  // none
				m_approval_signStr[2] = "";	
			} else {
				m_approval_signStr[2] = Integer.toString(_select);
			}
			break;
		case R.id.approval_sign4 :
			_select = (int)m_approval_sign4.getSelectedItemId();
			if (_select==0) {  // none
				m_approval_signStr[3] = "";	
			} else {
				m_approval_signStr[3] = Integer.toString(_select);
			}
			break;
		}	
	}

	/**
	 * Collects the text of each cp_usercode and name element in document order; other elements are
	 * skipped.
	 */
	public Bundle ApprovalManListXmlParsing(HttpEntity entity){

		Bundle bundle = new Bundle();
		ArrayList<String> cp_usercodeArray = new ArrayList<String>();
		ArrayList<String> namecodeArray = new ArrayList<String>();

		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(entity.getContent(), "euc-kr");

			// bSet keeps only text that follows a start tag before its end tag, so whitespace
			// between closed elements is not recorded under the previous tag name.
			boolean bSet = false;
			String strTag ="";
			int eventType = xpp.getEventType();
			String strData;

			while (eventType != XmlPullParser.END_DOCUMENT) {                 

				if(eventType == XmlPullParser.START_TAG) {               
					strTag = xpp.getName();
					bSet = true;
				} else if(eventType == XmlPullParser.TEXT){
					if(bSet) {
						strData = xpp.getText();
						if("cp_usercode".equals(strTag)) {
							cp_usercodeArray.add(strData);
						} else if("name".equals(strTag)) {
							namecodeArray.add(strData);
						}
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					bSet = false;
				}
				eventType = xpp.next(); 
			}               

		} catch(Exception e) {
			e.printStackTrace();
		}

		// An empty list is left out of the Bundle; the handler then sees null for that key and
		// shows the bad-data message. After a parse exception, entries read so far are still
		// returned.
		if (cp_usercodeArray.size() != 0) bundle.putStringArrayList("cp_usercode", cp_usercodeArray);
		if (namecodeArray.size() != 0) bundle.putStringArrayList("name", namecodeArray);

		return bundle;
	}

	/**
	 * Same scan as ApprovalManListXmlParsing over four step fields; each list is index-aligned
	 * only as long as every element carries text.
	 */
	public Bundle ApprovalEntireStatusXmlParsing(HttpEntity entity){

		Bundle bundle = new Bundle();
		ArrayList<String> sign_stepArray = new ArrayList<String>();
		ArrayList<String> sign_step_useridArray = new ArrayList<String>();
		ArrayList<String> sign_step_datetimeArray = new ArrayList<String>();
		ArrayList<String> sign_step_usernameArray = new ArrayList<String>();

		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(entity.getContent(), "euc-kr");

			boolean bSet = false;
			String strTag ="";
			int eventType = xpp.getEventType();
			String strData;

			while (eventType != XmlPullParser.END_DOCUMENT) {                 

				if(eventType == XmlPullParser.START_TAG) {               
					strTag = xpp.getName();
					bSet = true;
				} else if(eventType == XmlPullParser.TEXT){
					if(bSet) {
						strData = xpp.getText();
						if("sign_step".equals(strTag)) {
							sign_stepArray.add(strData);
						} else if("sign_step_userid".equals(strTag)) {
							sign_step_useridArray.add(strData);
						} else if("sign_step_datetime".equals(strTag)) {
							sign_step_datetimeArray.add(strData);
						} else if("sign_step_username".equals(strTag)) {
							sign_step_usernameArray.add(strData);
						}
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					bSet = false;
				}
				eventType = xpp.next(); 
			}               

		} catch(Exception e) {
			e.printStackTrace();
		}

		// A missing key makes mApprovalEntireStatusHandler reject the whole reply without filling
		// the panel.
		if (sign_stepArray.size() != 0) bundle.putStringArrayList("sign_step", sign_stepArray);
		if (sign_step_useridArray.size() != 0) bundle.putStringArrayList("sign_step_userid", sign_step_useridArray);
		if (sign_step_datetimeArray.size() != 0) bundle.putStringArrayList("sign_step_datetime", sign_step_datetimeArray);
		if (sign_step_usernameArray.size() != 0) bundle.putStringArrayList("sign_step_username", sign_step_usernameArray);

		return bundle;
	}
	
	/**
	 * Returns a Bundle holding at most the "result" text, or null when parsing throws;
	 * mDefaultHandler treats null as a send error and keeps the screen open.
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity){

		Bundle bundle = new Bundle();

		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(entity.getContent(), "euc-kr");

			String strTag ="";
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {                 

				if(eventType == XmlPullParser.START_TAG) {               
					strTag = xpp.getName();

				} else if(eventType == XmlPullParser.TEXT){
					// Text is stored only while the last start tag was result; for
					// "<result>true</result>" the Bundle gets result "true" and then returns at
					// the end tag.
					if("result".equals(strTag)) {
						bundle.putString(strTag, xpp.getText());
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					// only the first element is read
					return bundle;
				}
				eventType = xpp.next(); 
			}               

		} catch(Exception e) {
			e.printStackTrace();
			// Null, not an empty Bundle, tells mDefaultHandler that parsing failed, which is
			// different from a reply without "true".
			return null;
		}

		return bundle;
	}


}
