package app.jaltenia.ilsongfnb.form.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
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

/**
 * This screen shows one expense slip, or a new one when no slip number is passed, and lets a
 * draft's rows be added, edited and sent. It loads three lists from the server in sequence and
 * keeps a total row at the end of the item list.
 */
public class CostApprovalDetailActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, DialogInterface.OnDismissListener {
	static final int CMD_GET_COST_APPROVAL_DETAIL = 1;
	static final int CMD_GET_COST_TYPE_CLASSIFY = 2;
	static final int CMD_GET_PAY_TYPE_CLASSIFY = 3;
	static final int CMD_SEND_COST_APPROVAL = 4;
	static final int CMD_REQ_COST_APPROVAL_STATE = 5;
	/**
	 * This selects which parser and handler mResHandler uses when the response arrives, so it must
	 * be set before each ServerRequest starts. It, m_param and serverRequest_insert are shared, so
	 * only one request may be in flight at a time.
	 */
	private int m_cmd;
	
	static final int DIALOG_1 = 11;
	static final int DIALOG_2 = 12;
	static final int DIALOG_3 = 13;
	
	// 전표번호를 구분하는 값(CMD명령에 의해 전표번호가 있으면 상세내역, 전표번호가 없으면 신청으로 구분된다)
	private String m_slip_no;
	
	// 지출(수정)결의 및 결재요청에 대한 결재상태값
	private int m_state_int;
	private String m_state;
	static final int APPROVAL_OK = 1;			//결재완료(결재자가 모두 승인한 경우)
	static final int APPROVAL_ING = 2;			//결재중(요청자가 요청하고 결재자 결재중)
	static final int APPROVAL_NOK = 3;		//결재거절(결재자 중 누구라도 반려한 경우)
	static final int APPROVAL_PRE = 4;			//작성중(요청자가 미 결재요청 상태인 경우)

	// 사업자코드
	private String m_cpCode;
	
	// 지출(수정)결의시, 결재라인의 처음 사용자의 시리얼번호
	private String m_sign_step1_userid;
	
	// int 변수형태의 요청그룹 값
	private int m_group;				
	
	// 본인의 코드, 본인의 시리얼번호
	private String m_myCode, m_mySerial;
	
	// 현재 년, 월, 일을 저장하는 멤버변수
	private int m_curYear, m_curMonth, m_curDay;
	private String m_today = "";
	
	// 데이터베이스에서 데이터를 쉽게 가져오기 위한 클래스 객체
	private DBAdapter m_dbAdapter;
	
	// 서버에 데이터를 송수신하기 위한 클래스 객체 선언
	private ServerRequest serverRequest_insert = null;
	/**
	 * This map is cleared and refilled before every request.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	private LayoutInflater m_inflater;			//어댑터와 연결한 데이터를 해당 매개변수(Context)로 부터 전달받은 객체화시켜 구조화하기 위한 객체
	private ListView m_listView;						// 데이터(ArrayList)의 개체를 한줄한줄 정보를 뿌려줘 리스트뷰가 가지고있는 컨택스트(화면)위에 그려주는 객체
	private ArrayList<CostApprovalItemListData> m_reqApprovalItems = new ArrayList<CostApprovalItemListData>();
	private ArrayList<CostApprovalItemListData> m_costApprovalArrData;
	private CostApprovalItemListAdpater m_costApprovalAdapter;
	
	static final int SEL_COST_TYPE = 1;
	static final int SEL_PAY_TYPE = 2;
	private String[] m_costTypeStr, m_payTypeStr;
	private TextView m_useDate;										// 날짜를 출력할 텍스트뷰 객체	
	private Spinner m_cost_spinner, m_pay_spinner;	// 스피너 객체
	private String m_sel_cost_type, m_sel_pay_type;	// 사용할 스피너의 선택한 내용을 저장하는 멤버변수
	
	private CostApprovalItemListData m_selItem;		//선택한 리스트 아이템
	private int m_selPosition;							//선택한 리스트 아이템의 리스트상에서의 위치
	
	/**
	 * The body is parsed on the thread that ran the request, and the result is handed to a
	 * Handler. The handlers are built with the no-argument constructor when the activity is
	 * created, so UI work happens only in their handleMessage. The return value is not used.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			Bundle xmlParsedData;
			// m_cmd is read when the response comes back, not when the request was sent.
			// CMD_SEND_COST_APPROVAL and CMD_REQ_COST_APPROVAL_STATE both fall through to the
			// default parser and handler.
			if (m_cmd == CMD_GET_COST_APPROVAL_DETAIL) {
				Message msg = mCostApprovalDetailHandler.obtainMessage();	 						// 핸들러로 전송할 메시지를 생성한다.
				xmlParsedData = CostApprovalDetailXmlParsing(entity);									// XML데이터를 파싱한 결과를 반환하는 메소드 호출
				Bundle data = new Bundle(); 																// 자료를 저장할 객체를 생성한다.
				data.putBundle("resp", xmlParsedData);												// 자료객체에 파싱한 일부 자료를 저장한다.
				msg.setData(data);																			// 메시지객체에 담을 경우 자료객체는 putExtra(Xxxx, Yyyy)메소드 대신에 setData로 넣어 전달한다.
				mCostApprovalDetailHandler.sendMessage(msg);													// 메시지를 핸들러로 전송한다.
			} else if (m_cmd == CMD_GET_COST_TYPE_CLASSIFY) {
				Message msg = mCostTypeHandler.obtainMessage();	 						// 핸들러로 전송할 메시지를 생성한다.
				xmlParsedData = CostTypeXmlParsing(entity);									// XML데이터를 파싱한 결과를 반환하는 메소드 호출
				Bundle data = new Bundle(); 																// 자료를 저장할 객체를 생성한다.
				data.putBundle("resp", xmlParsedData);												// 자료객체에 파싱한 일부 자료를 저장한다.
				msg.setData(data);																			// 메시지객체에 담을 경우 자료객체는 putExtra(Xxxx, Yyyy)메소드 대신에 setData로 넣어 전달한다.
				mCostTypeHandler.sendMessage(msg);													// 메시지를 핸들러로 전송한다.
			} else if (m_cmd == CMD_GET_PAY_TYPE_CLASSIFY) {
				Message msg = mPayTypeHandler.obtainMessage();	 						// 핸들러로 전송할 메시지를 생성한다.
				xmlParsedData = PayTypeXmlParsing(entity);									// XML데이터를 파싱한 결과를 반환하는 메소드 호출
				Bundle data = new Bundle(); 																// 자료를 저장할 객체를 생성한다.
				data.putBundle("resp", xmlParsedData);												// 자료객체에 파싱한 일부 자료를 저장한다.
				msg.setData(data);																			// 메시지객체에 담을 경우 자료객체는 putExtra(Xxxx, Yyyy)메소드 대신에 setData로 넣어 전달한다.
				mPayTypeHandler.sendMessage(msg);													// 메시지를 핸들러로 전송한다.
			} else {
				/********************************************************************************************************************/
				Message msg = mDefaultHandler.obtainMessage();	 						// 핸들러로 전송할 메시지를 생성한다.
				xmlParsedData = DefaultXmlParsing(entity);										// XML데이터를 파싱한 결과를 반환하는 메소드 호출
				Bundle data = new Bundle(); 															// 자료를 저장할 객체를 생성한다.
				data.putBundle("resp", xmlParsedData);											// 자료객체에 파싱한 일부 자료를 저장한다.
				msg.setData(data);																		// 메시지객체에 담을 경우 자료객체는 putExtra(Xxxx, Yyyy)메소드 대신에 setData로 넣어 전달한다.
				mDefaultHandler.sendMessage(msg);												// 메시지를 핸들러로 전송한다.
			}
			return null;
		}
	};
	
	
	// 실질적으로 화면(스레드)을 제어하는 핸들러(UI를 업데이트하기 위한 디자인된 스레드)
	private Handler mCostTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 파싱한 데이터를 UI스레드로 제어하는 메소드
			// 서버 요청 스레드를 종료한다
			serverRequest_insert.interrupt();
			Bundle xmlParsedData = msg.getData().getBundle("resp"); // 핸들러로 부터 전송된 자료중 "resp"키에 접근하여 자료를 추출한다.
			
			// If either check fails, a toast is shown and the pay type and detail loads never
			// start.
			if (xmlParsedData == null) { // 받은 데이터가 없으면
				Toast.makeText(CostApprovalDetailActivity.this, "비용종류 분류가 없습니다", Toast.LENGTH_SHORT).show();
			} else if (xmlParsedData.getStringArrayList("classify") == null) { // 받은 데이터중 분류가 없으면
				Toast.makeText(CostApprovalDetailActivity.this, "현재 비용종류 분류가 없습니다", Toast.LENGTH_SHORT).show();
			} else if (xmlParsedData.getStringArrayList("classify") == null) {
				Toast.makeText(CostApprovalDetailActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			} else {
				m_costTypeStr = new String[xmlParsedData.getStringArrayList("classify").size()];
				for (int v=0; v<xmlParsedData.getStringArrayList("classify").size(); v++)
					m_costTypeStr[v] = xmlParsedData.getStringArrayList("classify").get(v);
				// The next load starts only after the cost types are stored, so the three requests
				// run strictly one after another.
				reqPayTypeToServer();
			}
		}
	};
	private Handler mPayTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 파싱한 데이터를 UI스레드로 제어하는 메소드
			// 서버 요청 스레드를 종료한다
			serverRequest_insert.interrupt();
			Bundle xmlParsedData = msg.getData().getBundle("resp"); // 핸들러로 부터 전송된 자료중 "resp"키에 접근하여 자료를 추출한다.
			
			if (xmlParsedData == null) { // 받은 데이터가 없으면
				Toast.makeText(CostApprovalDetailActivity.this, "결제방법 분류가 없습니다", Toast.LENGTH_SHORT).show();
			} else if (xmlParsedData.getStringArrayList("classify") == null) { // 받은 데이터중 분류가 없으면
				Toast.makeText(CostApprovalDetailActivity.this, "현재 결제방법 분류가 없습니다", Toast.LENGTH_SHORT).show();
			} else if (xmlParsedData.getStringArrayList("classify") == null) {
				Toast.makeText(CostApprovalDetailActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			} else {
				m_payTypeStr = new String[xmlParsedData.getStringArrayList("classify").size()];
				for (int v=0; v<xmlParsedData.getStringArrayList("classify").size(); v++)
					m_payTypeStr[v] = xmlParsedData.getStringArrayList("classify").get(v);
				// This is the last step of the load chain started in onCreate.
				reqCostApprovalItemsToServer();
			}
		}
	};
	private Handler mCostApprovalDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 파싱한 데이터를 UI스레드로 제어하는 메소드
			// 서버 요청 스레드를 종료한다
			serverRequest_insert.interrupt();
			Bundle xmlParsedData = msg.getData().getBundle("resp"); // 핸들러로 부터 전송된 자료중 "resp"키에 접근하여 자료를 추출한다.
			
			// 기존의 전표상세내역 리스트 내용 전체 삭제
			m_costApprovalArrData.clear();
			
			// On any failure below, the list is left empty with no total row.
			if (xmlParsedData == null) { // 받은 데이터가 없으면
				Toast.makeText(CostApprovalDetailActivity.this, "지출결의 상세내역이 없습니다", Toast.LENGTH_SHORT).show();
			} else if (xmlParsedData.getStringArrayList("slip_no") == null) { // 받은 데이터중 전표번호가 없으면
				Toast.makeText(CostApprovalDetailActivity.this, "지출결의 상세내역 오류입니다", Toast.LENGTH_SHORT).show();
			} else if (xmlParsedData.getStringArrayList("slip_no") == null || xmlParsedData.getStringArrayList("date") == null ||
					xmlParsedData.getStringArrayList("incurred_date") == null || xmlParsedData.getStringArrayList("cost_type") == null ||
					xmlParsedData.getStringArrayList("amount") == null || xmlParsedData.getStringArrayList("description") == null ||
					xmlParsedData.getStringArrayList("vender") == null || xmlParsedData.getStringArrayList("pay_type") == null ||
					xmlParsedData.getStringArrayList("state") == null) { // 항목 중 하나라도 넘어오지 않았다면
				Toast.makeText(CostApprovalDetailActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			} else {
				long totAmount = 0;
				// Rows are aligned by index across all nine lists, and slip_no drives the count,
				// so every other list must hold at least as many entries.
				for (int p=0; p<xmlParsedData.getStringArrayList("slip_no").size(); p++) {
					m_costApprovalArrData.add(new CostApprovalItemListData(xmlParsedData.getStringArrayList("slip_no").get(p),
							xmlParsedData.getStringArrayList("date").get(p), xmlParsedData.getStringArrayList("incurred_date").get(p),
							xmlParsedData.getStringArrayList("cost_type").get(p), xmlParsedData.getStringArrayList("amount").get(p),
							xmlParsedData.getStringArrayList("description").get(p), xmlParsedData.getStringArrayList("vender").get(p),
							xmlParsedData.getStringArrayList("pay_type").get(p), xmlParsedData.getStringArrayList("state").get(p)));
					// An empty amount or one with separators is read by parseAmount. The sum is
					// kept in a long.
					totAmount += parseAmount(xmlParsedData.getStringArrayList("amount").get(p));
				}
				String szTotAmount = Long.toString(totAmount);
				// The total row always goes last, with description "총계" and empty pay type and
				// slip fields. sendCostReqToServer, the edit dialog and the add dialog all treat
				// the final element as this row and skip or rebuild it, so nothing may be appended
				// after it. For example, amounts "1000" and "2500" give a total row of "3500".
				m_costApprovalArrData.add(new CostApprovalItemListData("", "", "", "", szTotAmount, "총계", "", "", ""));
			}
			// 어탭터가 가진 데이타가 바꼇다는 사실을 어댑터에 알려준다.
			// 그러면 이 method가 불려진 이 후 어댑터는 그가 가진 데이타를 토대로 화면에 list item을 빌드하기 시작한다.
			m_costApprovalAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * This handler is shared by both submit requests. Only a result of "true" closes the screen; a
	 * missing or different result leaves it open with a toast.
	 */
	private Handler mDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 파싱한 데이터를 UI스레드로 제어하는 메소드
			// 서버 요청 스레드를 종료한다
			serverRequest_insert.interrupt();
			// This closes the progress dialog opened in sendCostReqToServer or
			// reqCostApprovalToServer.
			m_pDialog.dismiss();
			Bundle xmlParsedData = msg.getData().getBundle("resp"); // 핸들러로 부터 전송된 자료중 "resp"키에 접근하여 자료를 추출한다.
			if (xmlParsedData != null)
			{
				if ("true".equals(xmlParsedData.getString("result")))
				{
					Toast.makeText(CostApprovalDetailActivity.this, "요청이 전송되었습니다.", Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				{
					Toast.makeText(CostApprovalDetailActivity.this, "요청이 거절되었습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(CostApprovalDetailActivity.this, "요청전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_cost_approval_view);
		
		// 데이터베이스에서 데이터를 쉽게 가져오기 위한 클래스 객체
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		// The group defaults to 1 when the intent does not carry one.
		m_group = getIntent().getIntExtra("group", 1);
		m_slip_no = getIntent().getStringExtra("slip_no");
		m_state = getIntent().getStringExtra("state");
		m_sign_step1_userid = getIntent().getStringExtra("sign_step1_userid");
		
		// No state means a new slip; m_state_int then stays 0 and matches none of the APPROVAL_
		// constants.
		if (m_state != null) {
			if ("작성중".equals(m_state)) {
				m_state_int = APPROVAL_PRE;
			} else if ("결재완료".equals(m_state)) {
				m_state_int = APPROVAL_OK;
			} else if ("반려".equals(m_state)) {
				// Any text other than the three known values counts as in progress.
				m_state_int = APPROVAL_NOK;
			} else {
				m_state_int = APPROVAL_ING;
			}
		}
		
		Cursor curUser = m_dbAdapter.retrieveUser(m_group);
		if (curUser.getCount() != 0) {
			m_cpCode = curUser.getString(curUser.getColumnIndex("cp_code"));
			m_myCode = curUser.getString(curUser.getColumnIndex("my_code"));
			m_mySerial = curUser.getString(curUser.getColumnIndex("my_serial"));
			curUser.close();
		} else {
			// All three values get the same fixed code when no user row exists for m_group.
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			curUser.close();
		}
		m_dbAdapter.close();
		
		//날짜 데이터 가져오기
	    final Calendar c = Calendar.getInstance();
	    m_curYear = c.get(Calendar.YEAR);
	    // Calendar.MONTH is zero-based, so January comes back as 0.
	    m_curMonth = c.get(Calendar.MONTH) + 1;
	    m_curDay = c.get(Calendar.DATE);
	    String szYear, szMonth, szDay;
	    szYear = Integer.toString(m_curYear);
	    szMonth = Integer.toString(m_curMonth);
	    szDay = Integer.toString(m_curDay);
	    // Month and day are zero-padded to two digits, so month 3 and day 7 become "03" and "07"
	    // in year.MM.DD form.
	    if (szMonth.length() == 1)
	    	szMonth = "0" + szMonth;
	    if (szDay.length() == 1)
	    	szDay = "0" + szDay;
	    m_today = szYear + "." + szMonth + "." + szDay;
		
		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_costApprovalArrData = new ArrayList<CostApprovalItemListData>();
		m_costApprovalAdapter = new CostApprovalItemListAdpater(this, m_costApprovalArrData);
		m_listView = (ListView) findViewById(R.id.cost_approval_list);
		m_listView.setAdapter(m_costApprovalAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);
		
		ImageView btn_plus = (ImageView) findViewById(R.id.cost_add);
		// A finished or pending slip cannot get new rows.
		if (m_state_int == APPROVAL_OK || m_state_int == APPROVAL_ING) {
			btn_plus.setVisibility(View.INVISIBLE);
		} else {
			btn_plus.setOnClickListener(this);
		}
		
		// This starts the load chain: cost types, then pay types, then the slip's rows.
		m_cmd = CMD_GET_COST_TYPE_CLASSIFY;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Cost_Type.php", m_param, mResHandler, mCostTypeHandler);
		serverRequest_insert.start();
		
		// 작성중이거나 신규 신청일 때만 지출결의 요청 버튼을 사용한다
		LinearLayout linear = (LinearLayout) findViewById(R.id.cost_approval_req_linear);
		// The request button works only for drafts and new slips; otherwise its container is
		// emptied.
		if ((m_state_int == APPROVAL_PRE) || m_slip_no == null) {
			Button btn = (Button) findViewById(R.id.cost_approval_req_btn);
			btn.setOnClickListener(this);
		} else {
			linear.removeAllViews();
		}
		
		Button btn_end = (Button) findViewById(R.id.account_cost_approval_btn);
		if (m_slip_no == null) {
			btn_end.setVisibility(View.INVISIBLE);
		} else {
			// Only the first signer on a draft may send the approval request. Everyone else sees
			// the state as text, green for finished, red for returned and blue otherwise.
			if (m_mySerial.equals(m_sign_step1_userid) && "작성중".equals(m_state)) {
				btn_end.setOnClickListener(this);
			} else {
				btn_end.setText(m_state);
				if ("결재완료".equals(m_state))
					btn_end.setTextColor(Color.GREEN);
				else if ("반려".equals(m_state))
					btn_end.setTextColor(Color.RED);
				else
					btn_end.setTextColor(Color.BLUE);
			}
		}
	}
	
	public void onClick(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		switch (v.getId()) {
			case R.id.cost_approval_req_btn:
			{
				alert.setTitle("지출결의 요청 확인");
				alert.setIcon(R.drawable.dlg_icon);
				alert.setMessage("지출(수정)결의를 선택하면, 서버로 전송 저장됩니다.");
				alert.setPositiveButton("지출(수정)결의 저장",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						sendCostReqToServer();
					}
				});
				alert.setNegativeButton("돌아가기",null);
				alert.show();
			}
			break;
			case R.id.cost_add:
			showAlertDialog(DIALOG_2);
			break;
			case R.id.date:
			{
				CalendarDialog calendarDlg = new CalendarDialog(CostApprovalDetailActivity.this, "사용일을 선택하세요", true);
				calendarDlg.setOnDismissListener(this);
				calendarDlg.show();
			}
			break;
			case R.id.account_cost_approval_btn: {
				reqCostApprovalToServer();
			}
			break;
			default:
			break;
		}
	}

	/**
	 * Spinners also report their initial selection after layout, so m_sel_cost_type and
	 * m_sel_pay_type hold a value even if the user never touches them.
	 */
	public void onItemSelected(AdapterView<?> adapterView, View v, int pos, long id) {
		switch (adapterView.getId()) {
			case R.id.cost_type:
				m_sel_cost_type = (String) m_cost_spinner.getSelectedItem();
				break;
			case R.id.pay_type:
				m_sel_pay_type = (String) m_pay_spinner.getSelectedItem();
				break;
		}
	}
	/**
	 * The last element is the total row, so it is left out of the count: three items plus the
	 * total give size 4 and count 3.
	 */
	public void sendCostReqToServer() {
		int nCount = m_costApprovalArrData.size() - 1;	//m_costApprovalArrData의 마지막 항목은 총계이므로 제외한다
		if (nCount <= 0) {
			Toast.makeText(this, "먼저 지출결의 사항을 입력하세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		m_cmd = CMD_SEND_COST_APPROVAL;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("user", m_mySerial);
		m_param.put("my_serial", m_mySerial);
		if (m_slip_no == null)
			m_param.put("slip_no", "");
		else
			m_param.put("slip_no", m_slip_no);
		// Per-item keys are numbered from 1 to count, e.g. amount1 to amount3 for three items.
		m_param.put("count", Integer.toString(nCount));
		for (int s=0; s<nCount; s++) {
			m_param.put("incurred_date" + Integer.toString(s+1), m_costApprovalArrData.get(s).getIncurredDate());
			m_param.put("cost_type" + Integer.toString(s+1), m_costApprovalArrData.get(s).getCostType());
			m_param.put("amount" + Integer.toString(s+1), m_costApprovalArrData.get(s).getAmount());
			m_param.put("description" + Integer.toString(s+1), m_costApprovalArrData.get(s).getDescription());
			m_param.put("vender" + Integer.toString(s+1), m_costApprovalArrData.get(s).getVender());
			m_param.put("pay_type" + Integer.toString(s+1), m_costApprovalArrData.get(s).getPayType());
		}
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Cost_Approval_List.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "지출결의를 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;		
	}
	
	public void reqPayTypeToServer() {
		m_cmd = CMD_GET_PAY_TYPE_CLASSIFY;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Pay_Type.php", m_param, mResHandler, mPayTypeHandler);
		serverRequest_insert.start();
	}
	
	/**
	 * An empty slip number ends the load chain without a request, leaving the list empty.
	 */
	public void reqCostApprovalItemsToServer() {
		if (m_slip_no == null || "".equals(m_slip_no))
			return;
		
		m_cmd = CMD_GET_COST_APPROVAL_DETAIL;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("user", m_mySerial);
		m_param.put("my_serial", m_mySerial);
		m_param.put("slip_no", m_slip_no);
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Cost_Approval_List_Detail.php", m_param, mResHandler, mCostApprovalDetailHandler);
		serverRequest_insert.start();
	}
	
	/**
	 * This asks for approval of the current slip, and the server's answer goes to mDefaultHandler.
	 */
	public void reqCostApprovalToServer() {
		if ("".equals(m_slip_no))
			return;
		
		m_cmd = CMD_REQ_COST_APPROVAL_STATE;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("user", m_mySerial);
		m_param.put("my_serial", m_mySerial);
		m_param.put("slip_no", m_slip_no);
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Cost_Approval_Request.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "결재요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;	
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Rows can be edited by tapping only on a draft slip.
		if (m_state_int != APPROVAL_PRE)
			return;
		
		m_selItem = (CostApprovalItemListData)parent.getItemAtPosition(position);
		m_selPosition = position;
		// The total row has an empty pay type, so tapping it opens nothing.
		if ("".equals(m_selItem.getPayType()))
			return;
		if (m_selItem != null) {
			showAlertDialog(DIALOG_1);
		}
	}
	
	/**
	 * This needs m_costTypeStr and m_payTypeStr, which are filled only by the classification
	 * handlers. They stay null until both loads succeed.
	 */
	private void showAlertDialog(int caseDlg) {
		if (m_costTypeStr == null || m_payTypeStr == null) {
			Toast.makeText(this, "비용종류 또는 결제방법 분류가 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> strSpinnerArray1;
		List<String> strSpinnerArray2;

		AlertDialog.Builder d = new AlertDialog.Builder(this);
		
		// A fresh layout and fresh spinners are built for every dialog, and m_cost_spinner,
		// m_pay_spinner and m_useDate are rebound to them, so the selection listener and the
		// calendar always write into the open dialog.
		LinearLayout linear = (LinearLayout) m_inflater.inflate(R.layout.form_cost_approval_item_dialog, null);		// 레이아웃의 자바객체화
		
		//스피너 생성(비용종류 분류, 결제방법 분류)
		strSpinnerArray1 = new ArrayList<String>();
		m_cost_spinner = (Spinner) linear.findViewById(R.id.cost_type);
		for (int i=0; i<m_costTypeStr.length; i++) {
			strSpinnerArray1.add(m_costTypeStr[i]);
		}
		ArrayAdapter<String> tmp1Adapter = new ArrayAdapter<String>(CostApprovalDetailActivity.this, R.layout.spinner_layout, strSpinnerArray1);
		tmp1Adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		m_cost_spinner.setAdapter(tmp1Adapter);
		m_cost_spinner.setOnItemSelectedListener(this);
		
		strSpinnerArray2 = new ArrayList<String>();
		m_pay_spinner = (Spinner) linear.findViewById(R.id.pay_type);
		for (int i=0; i<m_payTypeStr.length; i++) {
			strSpinnerArray2.add(m_payTypeStr[i]);
		}
		ArrayAdapter<String> tmp2Adapter = new ArrayAdapter<String>(CostApprovalDetailActivity.this, R.layout.spinner_layout, strSpinnerArray2);
		tmp2Adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		m_pay_spinner.setAdapter(tmp2Adapter);
		m_pay_spinner.setOnItemSelectedListener(this);
		
		m_useDate = (TextView)linear.findViewById(R.id.date);
		m_useDate.setOnClickListener(this);
		
	    //금액
	    EditText tmpEdit;
	    tmpEdit = (EditText) linear.findViewById(R.id.amount);

	    //설명
		tmpEdit = (EditText) linear.findViewById(R.id.description);

	    //거래처
		tmpEdit = (EditText) linear.findViewById(R.id.vender);
		
		// If the stored cost or pay type is not in the current list, the spinner falls back to the
		// first entry; with duplicates the last match wins.
		if (caseDlg == DIALOG_1) {		//상세내역 변경 다이얼로그
			int i;
	    	int costidx = 0;
			for (i=0; i<m_costTypeStr.length; i++) {
				if (m_costTypeStr[i].equals(m_selItem.getCostType())) {
					costidx = i;
				}
			}
			m_cost_spinner.setSelection(costidx);
			
			int payidx = 0;
			for (i=0; i<m_payTypeStr.length; i++) {
				if (m_payTypeStr[i].equals(m_selItem.getPayType())) {
					payidx = i;
				}
			}
			m_pay_spinner.setSelection(payidx);
			m_useDate.setText(m_selItem.getIncurredDate());
			
			EditText editAmount, editDescription, editVender;
		    editAmount = (EditText) linear.findViewById(R.id.amount);
		    editDescription = (EditText) linear.findViewById(R.id.description);
		    editVender = (EditText) linear.findViewById(R.id.vender);
		    editAmount.setText(m_selItem.getAmount());
		    editDescription.setText(m_selItem.getDescription());
		    editVender.setText(m_selItem.getVender());
			
			d.setTitle("사용내역 입력");
			d.setIcon(R.drawable.dlg_icon);
			d.setView(linear);
			d.setPositiveButton("수 정", new DialogInterface.OnClickListener() {
				//수정버튼 클릭시 이벤트 처리
				public void onClick(DialogInterface dialog, int whichButton) {
					TextView editDate;
					EditText editAmount, editDescription, editVender;
					editDate = (TextView) linear.findViewById(R.id.date);
				    editAmount = (EditText) linear.findViewById(R.id.amount);
				    editDescription = (EditText) linear.findViewById(R.id.description);
				    editVender = (EditText) linear.findViewById(R.id.vender);
				    m_selItem.setIncurredDate(editDate.getText().toString());
				    m_selItem.setCostType(m_sel_cost_type);
				    m_selItem.setAmount(editAmount.getText().toString());
				    m_selItem.setDescription(editDescription.getText().toString());
				    m_selItem.setVender(editVender.getText().toString());
				    m_selItem.setPayType(m_sel_pay_type);
					
				    m_costApprovalArrData.get(m_selPosition).setIncurredDate(m_selItem.getIncurredDate());
				    m_costApprovalArrData.get(m_selPosition).setCostType(m_sel_cost_type);
				    m_costApprovalArrData.get(m_selPosition).setAmount(m_selItem.getAmount());
				    m_costApprovalArrData.get(m_selPosition).setDescription(m_selItem.getDescription());
				    m_costApprovalArrData.get(m_selPosition).setVender(m_selItem.getVender());
				    m_costApprovalArrData.get(m_selPosition).setPayType(m_sel_pay_type);
					
					//총액 재계산
				    long totAmount = 0;
				    // This sums every row except the last, which is the total row, and then writes
				    // the new sum into it.
				    for (int i=0; i<m_costApprovalArrData.size() - 1; i++) {
				    	totAmount += parseAmount(m_costApprovalArrData.get(i).getAmount());
				    }
				    m_costApprovalArrData.get(m_costApprovalArrData.size() - 1).setAmount(Long.toString(totAmount));
				    m_costApprovalAdapter.notifyDataSetChanged();
				}
			});
			d.setNeutralButton("삭 제", new DialogInterface.OnClickListener() {
				//삭제버튼 클릭시 이벤트 처리
				public void onClick(DialogInterface dialog, int whichButton) {
					m_costApprovalArrData.remove(m_selPosition);
			    	TextView editDate = (TextView) linear.findViewById(R.id.date);
				    long totAmount = 0;
				    for (int i=0; i<m_costApprovalArrData.size() - 1; i++) {
				    	totAmount += parseAmount(m_costApprovalArrData.get(i).getAmount());
				    }
				    m_costApprovalArrData.get(m_costApprovalArrData.size() - 1).setAmount(Long.toString(totAmount));
				    m_costApprovalAdapter.notifyDataSetChanged();
				}
			});
			d.setNegativeButton("취  소", new DialogInterface.OnClickListener() {
				//취소버튼 클릭시 이벤트 처리
				public void onClick(DialogInterface dialog, int whichButton) {
			    	TextView editDate = (TextView) linear.findViewById(R.id.date);
				}
			});
			d.show();
		} else if (caseDlg == DIALOG_2) {		//신규등록	다이얼로그
			TextView editDate;
		    editDate = (TextView) linear.findViewById(R.id.date);
		    editDate.setText(m_today);
		    
			EditText editAmount, editDescription, editVender;
		    editAmount = (EditText) linear.findViewById(R.id.amount);
		    editDescription = (EditText) linear.findViewById(R.id.description);
		    editVender = (EditText) linear.findViewById(R.id.vender);
		    editAmount.setText("");
		    editDescription.setText("");
		    editVender.setText("");
			
			d.setTitle("사용내역 입력");
			d.setIcon(R.drawable.dlg_icon);
			d.setView(linear);
			d.setPositiveButton("추 가", new DialogInterface.OnClickListener() {
				//추가버튼 클릭시 이벤트 처리
				public void onClick(DialogInterface dialog, int whichButton) {
					TextView editDate;
					EditText editAmount, editDescription, editVender;
					editDate = (TextView) linear.findViewById(R.id.date);
				    editAmount = (EditText) linear.findViewById(R.id.amount);
				    editDescription = (EditText) linear.findViewById(R.id.description);
				    editVender = (EditText) linear.findViewById(R.id.vender);
				    //총액은 제외하고 추가한 후 아래에서 재계산하여 총액을 맨 마지막으로 추가한다.
				    if (m_costApprovalArrData.size() != 0) {
				    	m_costApprovalArrData.remove(m_costApprovalArrData.size() - 1);
				    }
					m_costApprovalArrData.add(new CostApprovalItemListData("", "", editDate.getText().toString(),
								m_sel_cost_type, editAmount.getText().toString(), editDescription.getText().toString(),
								editVender.getText().toString(), m_sel_pay_type, ""));
					
					//총액 재계산
				    long totAmount = 0;
				    // The total row is gone at this point, so every row is summed. For example,
				    // 1000 and 2500 plus a new 500 give 4000.
				    for (int i=0; i<m_costApprovalArrData.size(); i++) {
				    	totAmount += parseAmount(m_costApprovalArrData.get(i).getAmount());
				    }
				    String szTot = Long.toString(totAmount);
				    m_costApprovalArrData.add(new CostApprovalItemListData("", "", "", "", szTot, "총계", "", "", ""));
					m_costApprovalAdapter.notifyDataSetChanged();
				}
			});
			d.setNegativeButton("취  소", new DialogInterface.OnClickListener() {
				//취소버튼 클릭시 이벤트 처리
				public void onClick(DialogInterface dialog, int whichButton) {
			    	TextView editDate = (TextView) linear.findViewById(R.id.date);
				}
			});
			d.show();
		}
	}
	
	public void onDismiss(DialogInterface dlgInterface) {
		//캘린더 다이얼로그가 닫히면 선택된 날짜를 사용일 텍스트뷰에 표시한다.
		CalendarDialog calendar = (CalendarDialog)dlgInterface;
		if (calendar.getStartDate() != "") {
			m_useDate.setText(calendar.getStartDate());
		}
	}
	
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	private long parseAmount(String amount) {
		if (amount == null)
			return 0;
		String digits = amount.replace(",", "").trim();
		if (digits.length() == 0)
			return 0;
		try {
			return Long.parseLong(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * This collects the text of every cost_type_div element. "classify" is set only when at least
	 * one was found, which is what mCostTypeHandler checks.
	 */
	public Bundle CostTypeXmlParsing(HttpEntity entity) {
		Bundle dateArr = new Bundle();

		boolean bSetArr = false;
		String currentTag = "";
		// 자료를 저장할 배열 생성
		ArrayList<String> strArr = new ArrayList<String>();
		/********************************/
		try {
			// 파싱실행
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			// XML데이터를 가져와 입력한다.
			parser.setInput(entity.getContent(), "euc-kr");

			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					bSetArr = true;
					break;
				case XmlPullParser.TEXT:
					if (bSetArr == true) {
						// startTag와 endTag사이의 데이터가 담겨있는 배열 생성
						if ("cost_type_div".equals(currentTag)) { // 비용종류 분류인 경우
							strArr.add(parser.getText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					bSetArr = false;
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (strArr.size() != 0)
			dateArr.putStringArrayList("classify", strArr);
		return dateArr;
	}
	
	/**
	 * This works like CostTypeXmlParsing, but for pay_type_div elements.
	 */
	public Bundle PayTypeXmlParsing(HttpEntity entity) {
		Bundle dateArr = new Bundle();

		boolean bSetArr = false;
		String currentTag = "";
		// 자료를 저장할 배열 생성
		ArrayList<String> strArr = new ArrayList<String>();
		/********************************/
		try {
			// 파싱실행
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			// XML데이터를 가져와 입력한다.
			parser.setInput(entity.getContent(), "euc-kr");

			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					bSetArr = true;
					break;
				case XmlPullParser.TEXT:
					if (bSetArr == true) {
						// startTag와 endTag사이의 데이터가 담겨있는 배열 생성
						if ("pay_type_div".equals(currentTag)) { // 결제방법 분류인 경우
							strArr.add(parser.getText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					bSetArr = false;
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (strArr.size() != 0)
			dateArr.putStringArrayList("classify", strArr);
		return dateArr;
	}
	
	/**
	 * This builds one list per field, and row p is the p-th value of each list. An element with
	 * empty text produces no TEXT event, so it is recorded as an empty value at its end tag and the
	 * rows stay aligned. Parse errors are caught and printed, leaving whatever was collected so far.
	 */
	public Bundle CostApprovalDetailXmlParsing(HttpEntity entity) {
		Bundle dateArr = new Bundle();

		boolean bSetArr = false;
		String currentTag = "";
		// 자료를 저장할 배열 생성
		ArrayList<String> strSlip = new ArrayList<String>();
		ArrayList<String> strDate = new ArrayList<String>();
		ArrayList<String> strIncurredDate = new ArrayList<String>();
		ArrayList<String> strType = new ArrayList<String>();
		ArrayList<String> strAmount = new ArrayList<String>();
		ArrayList<String> strDescription = new ArrayList<String>();
		ArrayList<String> strVender = new ArrayList<String>();
		ArrayList<String> strPay_type = new ArrayList<String>();
		ArrayList<String> strState = new ArrayList<String>();
		/********************************/
		try {
			// 파싱실행
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			// XML데이터를 가져와 입력한다.
			parser.setInput(entity.getContent(), "euc-kr");

			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					bSetArr = true;
					break;
				case XmlPullParser.TEXT:
				case XmlPullParser.END_TAG:
					// bSetArr is true only between a start tag and its first text or end tag, so
					// whitespace text between elements is not credited to the previous tag, and an
					// element with no text is recorded as an empty value at its end tag.
					if (bSetArr == true) {
						String value = (parserEvent == XmlPullParser.TEXT) ? parser.getText() : "";
						// startTag와 endTag사이의 데이터가 담겨있는 배열 생성
						if ("slip_no".equals(currentTag)) { // 전표 번호
							strSlip.add(value);
						} else if ("date".equals(currentTag)) { // 신청날짜인 경우
							strDate.add(value);
						} else if ("incurred_date".equals(currentTag)) { // 사용날짜인 경우
							strIncurredDate.add(value);
						} else if ("cost_type".equals(currentTag)) { // 비용종류인 경우
							strType.add(value);
						} else if ("amount".equals(currentTag)) { // 금액인 경우
							strAmount.add(value);
						} else if ("description".equals(currentTag)) { // 설명인 경우
							strDescription.add(value);
						} else if ("vender".equals(currentTag)) { // 거래처인 경우
							strVender.add(value);
						} else if ("pay_type".equals(currentTag)) { // 결제방법인 경우
							strPay_type.add(value);
						} else if ("state".equals(currentTag)) { // 결재상태인 경우
							strState.add(value);
						}
					}
					bSetArr = false;
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A field is put only when at least one value was read, so the handler's null checks mean
		// the element was absent altogether.
		if (strSlip.size() != 0)
			dateArr.putStringArrayList("slip_no", strSlip);
		if (strDate.size() != 0)
			dateArr.putStringArrayList("date", strDate);
		if (strIncurredDate.size() != 0)
			dateArr.putStringArrayList("incurred_date", strIncurredDate);
		if (strType.size() != 0)
			dateArr.putStringArrayList("cost_type", strType);
		if (strAmount.size() != 0)
			dateArr.putStringArrayList("amount", strAmount);
		if (strDescription.size() != 0)
			dateArr.putStringArrayList("description", strDescription);
		if (strVender.size() != 0)
			dateArr.putStringArrayList("vender", strVender);
		if (strPay_type.size() != 0)
			dateArr.putStringArrayList("pay_type", strPay_type);
		if (strState.size() != 0)
			dateArr.putStringArrayList("state", strState);
		
		return dateArr;
	}
	
	/**
	 * Parsing stops at the first closing tag, so "result" must be the first element the server
	 * closes. Its text is stored under "result" and compared to "true" in mDefaultHandler.
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity) {
		Bundle dateArr = new Bundle();
		/********************************/
		try {
			// 파싱실행
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			// XML데이터를 가져와 입력한다.
			parser.setInput(entity.getContent(), "euc-kr");
			
			int parserEvent = parser.getEventType();
			String currentTag = "";
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if ("result".equals(currentTag)) { // header부분의 결과에 'true'이면 true / 'false'이면 false
						// startTag와 endTag사이의 데이터가 담겨있고 파라미터 이름이 "result"와 같으면
						dateArr.putString(currentTag, parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					// 첫 종료 태그에서 파싱을 마친다
					return dateArr;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dateArr;
	}
	
}
