/*
 * Shows one scheduled-open store as an editable form and syncs it with the server over HTTP, with
 * three XML replies parsed into Bundles. On create it looks up the company code in the local DB
 * and asks the server for the stage labels. That reply fills the stage titles and the spinner,
 * then fetches the store's saved details when a store code is given. The save and delete buttons
 * each post one request and close the screen once the server answers. All requests share m_cmd,
 * m_param and serverRequest_insert, and the single mResHandler uses m_cmd to choose which parser
 * and which Handler get each reply.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own listener for clicks on the date fields and buttons, for calendar dismissal, and
 * for spinner selection.
 */
public class SalesOpenScheduledSpInfoActivity extends MyBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemSelectedListener {

	/**
	 * Used only in onCreate, where it is opened for one user lookup and then closed.
	 */
	private DBAdapter m_dbAdapter;
	
	// param
	private int m_group;
	/**
	 * Set once in onCreate, from the local user row or the fixed fallback, and sent as cp_code
	 * with every request.
	 */
	private String m_cpCode;
	/**
	 * Taken from the intent; an empty string skips the detail fetch, so the form starts blank.
	 */
	private String m_sp_code;
	/**
	 * One map reused by every request: each request method clears it and refills it before
	 * building its ServerRequest.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>(); 
	
	// server
	private ServerRequest serverRequest_insert = null;
	
	/**
	 * Values for m_cmd; 1 and 2 get their own parser and Handler, while 3 and 4 both fall to the
	 * default result parser.
	 */
	static final int CMD_GET_SALES_OPEN_STAGE_TYPE = 1;
	static final int CMD_GET_SALES_OPEN_STAGE_INFO = 2;
	static final int CMD_SET_SALES_OPEN_STAGE_INFO = 3;
	static final int CMD_DEL_SALES_OPEN_STAGE_INFO = 4;
	// command
	private int m_cmd;
	
	// 달력(날짜선택)
	private CalendarDialog m_calendar;
	/**
	 * The date field whose calendar is open; onDismiss writes the picked date into it.
	 */
	private TextView m_selDateView;
	private TextView m_sales_reg_date;				// 등록일
	private EditText m_sales_sp_name;					// 상호
	private EditText m_sales_sp_address;				// 주소		
	private EditText m_sales_sp_manager;				// 대표자명
	private EditText m_sales_manager_id;				// 대표자 아이디
	private TextView m_sales_stage1_date;			// 1단계 시작일
	private TextView m_sales_stage2_date;			// 2단계 시작일
	private TextView m_sales_stage3_date;			// 3단계 시작일
	private TextView m_sales_stage4_date;			// 4단계 시작일
	private TextView m_sales_stage5_date;			// 5단계 시작일
	private TextView m_sales_stage6_date;			// 6단계 시작일
	private TextView m_sales_stage7_date;			// 7단계 시작일
	private TextView m_sales_stage8_date;			// 8단계 시작일
	/**
	 * Its zero-based positions match one-based stage numbers, so position 0 is stage 1 on load and
	 * on save.
	 */
	private Spinner m_cur_stage;							// 현재단계
	
	/**
	 * Filled from the stage-type reply and bound to the m_cur_stage spinner as its item list.
	 */
	private List<String> m_stageTypeList = new ArrayList<String>();
	
	/**
	 * Receives every HTTP reply and routes it by the current m_cmd, so m_cmd must be set before a
	 * request starts and must not change until its reply is handled. The parsed Bundle is wrapped
	 * under "resp" and posted to the matching Handler, so the UI is touched only inside the
	 * Handlers.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			Message msg;
			Bundle bundle = new Bundle();

			if (m_cmd == CMD_GET_SALES_OPEN_STAGE_TYPE) {
				msg = mSalesOpenStageTypeHandler.obtainMessage();
				bundle.putBundle("resp", SalesOpenStageTypeXmlParsing(entity));
				msg.setData(bundle);
				mSalesOpenStageTypeHandler.sendMessage(msg);
			} else if (m_cmd == CMD_GET_SALES_OPEN_STAGE_INFO) {
				msg = mSalesOpenStageInfoHandler.obtainMessage();
				bundle.putBundle("resp", SalesOpenStageInfoXmlParsing(entity));
				msg.setData(bundle);
				mSalesOpenStageInfoHandler.sendMessage(msg);
			} else {
				msg = mDefaultHandler.obtainMessage();
				bundle.putBundle("resp", DefaultXmlParsing(entity));
				msg.setData(bundle);
				mDefaultHandler.sendMessage(msg);
			}
			// The parsed data travels in the posted Message, so nothing is returned here.
			return null;
		}
	};
	
	/**
	 * Handles the stage-type reply: it closes the progress dialog, fills the stage list and eight
	 * title labels, and then starts the detail request, so the two requests always run in that
	 * order.
	 */
	private Handler mSalesOpenStageTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			serverRequest_insert.interrupt();
			Bundle resp = msg.getData().getBundle("resp");
			m_pDialog.dismiss();

			// Only a null Bundle gets this message; the parser never adds an empty list, so a
			// reply with no stage_type_div text takes the next branch.
			if (resp == null) {
				Toast.makeText(SalesOpenScheduledSpInfoActivity.this,
						"오픈진행단계 분류가 없습니다", Toast.LENGTH_SHORT).show();
			} else if (resp.getStringArrayList("stage_type_div") == null) {
				Toast.makeText(SalesOpenScheduledSpInfoActivity.this,
						"현재 오픈진행단계 분류가 없습니다", Toast.LENGTH_SHORT).show();
			} else if (resp.getStringArrayList("stage_type_div") == null) {
				Toast.makeText(SalesOpenScheduledSpInfoActivity.this,
						"비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			} else {
				// Appends to m_stageTypeList without clearing it, so each stage-type reply adds to
				// what is already there.
				for(int i=0; i<resp.getStringArrayList("stage_type_div").size(); i++) {
					m_stageTypeList.add(resp.getStringArrayList("stage_type_div").get(i).toString());
				}
				// 오픈 진행 단계 등록
				TextView sales_stage1_title = (TextView) findViewById(R.id.sales_stage1_title);
				TextView sales_stage2_title = (TextView) findViewById(R.id.sales_stage2_title);
				TextView sales_stage3_title = (TextView) findViewById(R.id.sales_stage3_title);
				TextView sales_stage4_title = (TextView) findViewById(R.id.sales_stage4_title);
				TextView sales_stage5_title = (TextView) findViewById(R.id.sales_stage5_title);
				TextView sales_stage6_title = (TextView) findViewById(R.id.sales_stage6_title);
				TextView sales_stage7_title = (TextView) findViewById(R.id.sales_stage7_title);
				TextView sales_stage8_title = (TextView) findViewById(R.id.sales_stage8_title);
				// Reads indices 0 to 7, so the reply must hold at least eight stage_type_div
				// entries in stage order.
				sales_stage1_title.setText(resp.getStringArrayList("stage_type_div").get(0).toString());
				sales_stage2_title.setText(resp.getStringArrayList("stage_type_div").get(1).toString());
				sales_stage3_title.setText(resp.getStringArrayList("stage_type_div").get(2).toString());
				sales_stage4_title.setText(resp.getStringArrayList("stage_type_div").get(3).toString());
				sales_stage5_title.setText(resp.getStringArrayList("stage_type_div").get(4).toString());
				sales_stage6_title.setText(resp.getStringArrayList("stage_type_div").get(5).toString());
				sales_stage7_title.setText(resp.getStringArrayList("stage_type_div").get(6).toString());
				sales_stage8_title.setText(resp.getStringArrayList("stage_type_div").get(7).toString());

				// 서버로 부터 단계정보 가져오기				
				reqGetStageInfoToServer();
			}
		}
	};

	/**
	 * Handles the detail reply; it fills the form only when all fourteen keys are present, and
	 * otherwise shows the bad-data toast.
	 */
	private Handler mSalesOpenStageInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			serverRequest_insert.interrupt();
			Bundle resp = msg.getData().getBundle("resp");
			m_pDialog.dismiss();

			// A parse that found no tags gives an empty Bundle, not null, so that case shows the
			// bad-data toast below.
			if (resp == null) {
				Toast.makeText(SalesOpenScheduledSpInfoActivity.this,
						"기본정보가 없습니다", Toast.LENGTH_SHORT).show();
			} else if (resp.getStringArrayList("reg_date") != null && resp.getStringArrayList("sp_name") != null
					&& resp.getStringArrayList("manager_id") != null && resp.getStringArrayList("sp_manager") != null && resp.getStringArrayList("sp_address") != null
					&& resp.getStringArrayList("stage1_date") != null && resp.getStringArrayList("stage2_date") != null && resp.getStringArrayList("stage3_date") != null && resp.getStringArrayList("stage4_date") != null
					&& resp.getStringArrayList("stage5_date") != null && resp.getStringArrayList("stage6_date") != null && resp.getStringArrayList("stage7_date") != null && resp.getStringArrayList("stage8_date") != null
					&& resp.getStringArrayList("cur_stage") != null) {
				// 기본 정보 등록
				m_sales_reg_date.setText(resp.getStringArrayList("reg_date").get(0).toString());
				// Only the first value of each list is used; any repeats of a tag are ignored.
				m_sales_sp_name.setText(resp.getStringArrayList("sp_name").get(0).toString());
				m_sales_sp_address.setText(resp.getStringArrayList("sp_address").get(0).toString());
				m_sales_sp_manager.setText(resp.getStringArrayList("sp_manager").get(0).toString());
				m_sales_manager_id.setText(resp.getStringArrayList("manager_id").get(0).toString());
				// 점포 진행단계정보
				m_sales_stage1_date.setText(resp.getStringArrayList("stage1_date").get(0).toString());
				m_sales_stage2_date.setText(resp.getStringArrayList("stage2_date").get(0).toString());
				m_sales_stage3_date.setText(resp.getStringArrayList("stage3_date").get(0).toString());
				m_sales_stage4_date.setText(resp.getStringArrayList("stage4_date").get(0).toString());
				m_sales_stage5_date.setText(resp.getStringArrayList("stage5_date").get(0).toString());
				m_sales_stage6_date.setText(resp.getStringArrayList("stage6_date").get(0).toString());
				m_sales_stage7_date.setText(resp.getStringArrayList("stage7_date").get(0).toString());
				m_sales_stage8_date.setText(resp.getStringArrayList("stage8_date").get(0).toString());
				// A single space means no stage is set and maps to stage 1. Any other text is
				// parsed as a stage number, so "3" gives idx 3 and spinner position 2.
				String cur_stage = resp.getStringArrayList("cur_stage").get(0).toString();
				int idx;
				if(" ".equals(cur_stage)) idx = 1;
				else idx = Integer.parseInt(cur_stage);
				m_cur_stage.setSelection(idx-1);
			} else {
				Toast.makeText(SalesOpenScheduledSpInfoActivity.this,
						"비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Handles the save and delete replies; whatever the result, it shows a toast, closes the
	 * progress dialog and finishes the activity.
	 */
	private Handler mDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			serverRequest_insert.interrupt();
			Bundle resp = msg.getData().getBundle("resp");

			if (resp != null) {
				// Only the exact text "true" counts as accepted; a missing result element or any
				// other text shows the rejected message.
				if ("true".equals(resp.getString("result"))) {
					Toast.makeText(SalesOpenScheduledSpInfoActivity.this,
							"명령이 전송되었습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SalesOpenScheduledSpInfoActivity.this,
							"명령이 거절되었습니다.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SalesOpenScheduledSpInfoActivity.this,
						"명령전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
			// The dialog is closed before finish() so it does not outlive the activity window.
			m_pDialog.dismiss();
			SalesOpenScheduledSpInfoActivity.this.finish();
		}
	};

	/**
	 * Reads the company code, binds every form view and click listener, and then starts the
	 * stage-type request that drives the rest of the loading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_sales_store_basic_info);

		String cp_code;
		Cursor c;

		// 액티비티가 활성화 될때, 기본 데이터를 읽어들인다.
		m_dbAdapter = new DBAdapter(this);	//DB를 초기화
		m_dbAdapter.open();

		// Defaults to group 1 when the intent has no group extra.
		m_group = getIntent().getIntExtra("group", 1);
		m_sp_code = getIntent().getStringExtra("sp_code");

		// Takes cp_code from the user row for this group; the cursor is closed in both branches.
		c = m_dbAdapter.retrieveUser(m_group);
		if (c.getCount() != 0) {
			cp_code = c.getString(c.getColumnIndex("cp_code"));
			m_cpCode = cp_code;
			c.close();
		} else {
			// Without a stored user row, this fixed code is used as the company code.
			cp_code = "FFFFFF1";
			m_cpCode = cp_code;
			c.close();
		}

		// DB close
		m_dbAdapter.close();
		
		// Views are bound before the first request starts, because the reply Handlers write into
		// these fields.
		m_sales_reg_date = (TextView) findViewById(R.id.sales_reg_date);
		m_sales_reg_date.setOnClickListener(this);
		m_sales_sp_name = (EditText) findViewById(R.id.sales_sp_name);
		m_sales_sp_address = (EditText) findViewById(R.id.sales_sp_address);
		m_sales_sp_manager = (EditText) findViewById(R.id.sales_sp_manager);
		m_sales_manager_id = (EditText) findViewById(R.id.sales_manager_id);
		m_sales_stage1_date = (TextView) findViewById(R.id.sales_stage1_date);
		m_sales_stage2_date = (TextView) findViewById(R.id.sales_stage2_date);
		m_sales_stage3_date = (TextView) findViewById(R.id.sales_stage3_date);
		m_sales_stage4_date = (TextView) findViewById(R.id.sales_stage4_date);
		m_sales_stage5_date = (TextView) findViewById(R.id.sales_stage5_date);
		m_sales_stage6_date = (TextView) findViewById(R.id.sales_stage6_date);
		m_sales_stage7_date = (TextView) findViewById(R.id.sales_stage7_date);
		m_sales_stage8_date = (TextView) findViewById(R.id.sales_stage8_date);
		m_sales_stage1_date.setOnClickListener(this);
		m_sales_stage2_date.setOnClickListener(this);
		m_sales_stage3_date.setOnClickListener(this);
		m_sales_stage4_date.setOnClickListener(this);
		m_sales_stage5_date.setOnClickListener(this);
		m_sales_stage6_date.setOnClickListener(this);
		m_sales_stage7_date.setOnClickListener(this);
		m_sales_stage8_date.setOnClickListener(this);
		// The spinner gets its adapter only later, in reqGetStageInfoToServer, once the stage
		// labels have arrived.
		m_cur_stage = (Spinner) findViewById(R.id.sales_cur_stage);
		Button sp_del = (Button) findViewById(R.id.sale_del_sp_Btn);
		sp_del.setOnClickListener(this);		
		Button sp_modify = (Button) findViewById(R.id.sale_modify_sp_Btn);
		sp_modify.setOnClickListener(this);
		
		// 서버로 부터 오픈진행단계 분류요청		
		reqGetSalseOpenStageType();
	}
	
	// 서버로 부터 오픈진행단계 분류요청
	public void reqGetSalseOpenStageType() {

		// m_cmd is set before start() so mResHandler routes this reply to the stage-type parser.
		m_cmd = CMD_GET_SALES_OPEN_STAGE_TYPE;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);		

		// The URL is the SERVER_BASE_URL string resource plus the script name; each request uses
		// its own script.
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)
						+ "Get_Sales_Open_Stage_Type.php", m_param, mResHandler, mSalesOpenStageTypeHandler);

		serverRequest_insert.start();
		
		// This method runs on the UI thread, so the reply Handler, posted to that thread, cannot
		// dismiss m_pDialog before this line assigns it.
		m_pDialog = ProgressDialog.show(this, "", "오픈진행 단계요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}	
	
	// 서버로 부터 오픈예정 정보내용 가져오기
	public void reqGetStageInfoToServer() {
		// spinner에 Data Binding
		ArrayAdapter<String> cur_stage_spin = new ArrayAdapter<String>(
				this, R.layout.spinner_layout, m_stageTypeList);
		cur_stage_spin
			.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// The adapter is bound before the early return below, so the spinner shows the stage
		// labels even for a new store with no code.
		m_cur_stage.setAdapter(cur_stage_spin);
		m_cur_stage.setOnItemSelectedListener(this);
		
		m_cmd = CMD_GET_SALES_OPEN_STAGE_INFO;
		// With an empty store code there is nothing to fetch, and no progress dialog is opened. A
		// null code is not equal to "", so it goes on and is sent as-is.
		if("".equals(m_sp_code)) return;
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)
						+ "Get_Sales_Open_Scheduled_SP_Info.php", m_param, mResHandler, mSalesOpenStageInfoHandler);

		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "오픈진행 정보요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	// 서버로 진행단계 내용 저장
	public void reqSetStageInfoToServer() {

		// Sends every form field as it stands, including empty text, so blank dates are posted as
		// empty strings.
		m_cmd = CMD_SET_SALES_OPEN_STAGE_INFO;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);
		m_param.put("reg_date", m_sales_reg_date.getText().toString());
		m_param.put("sp_name", m_sales_sp_name.getText().toString());
		m_param.put("manager_id", m_sales_manager_id.getText().toString());
		m_param.put("sp_manager", m_sales_sp_manager.getText().toString());
		m_param.put("sp_address", m_sales_sp_address.getText().toString());
		m_param.put("stage1_date", m_sales_stage1_date.getText().toString());
		m_param.put("stage2_date", m_sales_stage2_date.getText().toString());
		m_param.put("stage3_date", m_sales_stage3_date.getText().toString());
		m_param.put("stage4_date", m_sales_stage4_date.getText().toString());
		m_param.put("stage5_date", m_sales_stage5_date.getText().toString());
		m_param.put("stage6_date", m_sales_stage6_date.getText().toString());
		m_param.put("stage7_date", m_sales_stage7_date.getText().toString());
		m_param.put("stage8_date", m_sales_stage8_date.getText().toString());
		m_param.put("formal_sp", "0");
		// Turns the zero-based spinner position back into a stage number: position 2 is sent as
		// "3", which matches how the detail reply is loaded.
		m_param.put("cur_stage", Integer.toString(m_cur_stage.getSelectedItemPosition()+1));
		
		serverRequest_insert = new ServerRequest(
				getResources().getString(R.string.SERVER_BASE_URL) + "Put_Sales_Add_Open_Scheduled_SP.php",
				m_param, mResHandler, mDefaultHandler);
		
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "오픈진행 단계 설정을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	// 서버로 진행단계 삭제 요청
	public void reqDelStageInfoToServer() {

		// Sends only the company and store codes; mDefaultHandler reports the result and closes
		// the screen.
		m_cmd = CMD_DEL_SALES_OPEN_STAGE_INFO;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);
		
		serverRequest_insert = new ServerRequest(
				getResources().getString(R.string.SERVER_BASE_URL) + "Put_Sales_Del_Open_Scheduled_SP.php",
				m_param, mResHandler, mDefaultHandler);
		
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "오픈진행 삭제를 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	@Override
	public void onClick(View v) {
		
		// A new builder is made on every click, but it is shown only by the two button cases.
		final AlertDialog.Builder alert_confirm = new AlertDialog.Builder(
				SalesOpenScheduledSpInfoActivity.this);

		switch (v.getId()) {
		case R.id.sales_reg_date:
			// Each date field opens its own calendar and records itself as the target, so
			// onDismiss knows which field gets the date.
			m_calendar = new CalendarDialog(this, "등록일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_selDateView = m_sales_reg_date;
			break;
			
		case R.id.sales_stage1_date:
			m_calendar = new CalendarDialog(this, "진행단계 시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_selDateView = m_sales_stage1_date;
			break;
			
		case R.id.sales_stage2_date:
			m_calendar = new CalendarDialog(this, "진행단계 시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_selDateView = m_sales_stage2_date;
			break;
			
		case R.id.sales_stage3_date:
			m_calendar = new CalendarDialog(this, "진행단계 시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_selDateView = m_sales_stage3_date;
			break;
			
		case R.id.sales_stage4_date:
			m_calendar = new CalendarDialog(this, "진행단계 시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_selDateView = m_sales_stage4_date;
			break;
			
		case R.id.sales_stage5_date:
			m_calendar = new CalendarDialog(this, "진행단계 시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_selDateView = m_sales_stage5_date;
			break;
			
		case R.id.sales_stage6_date:
			m_calendar = new CalendarDialog(this, "진행단계 시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_selDateView = m_sales_stage6_date;
			break;
			
		case R.id.sales_stage7_date:
			m_calendar = new CalendarDialog(this, "진행단계 시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_selDateView = m_sales_stage7_date;
			break;
			
		case R.id.sales_stage8_date:
			m_calendar = new CalendarDialog(this, "진행단계 시작일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			m_selDateView = m_sales_stage8_date;
			break;
			
		// Deletion runs only after the user confirms; the cancel button just closes the dialog.
		case R.id.sale_del_sp_Btn:
			alert_confirm.setTitle("오픈가맹점 삭제 요청 확인");
			alert_confirm.setIcon(R.drawable.dlg_icon);
			alert_confirm.setMessage("오픈가맹점 삭제를 선택하면, 기존 정보가 모두 삭제됩니다.");
			alert_confirm.setPositiveButton("삭제",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 기존 개점가맹점 삭제 요청
							reqDelStageInfoToServer();
						}
					});
			alert_confirm.setNegativeButton("취소", null);
			alert_confirm.show();
			break;

		// Saving sends the whole form, after confirmation, as a single add request.
		case R.id.sale_modify_sp_Btn:
			alert_confirm.setTitle("오픈가맹점 등록(수정) 요청 확인");
			alert_confirm.setIcon(R.drawable.dlg_icon);
			alert_confirm.setMessage("오픈가맹점(수정)을 선택하면, 서버로 전송됩니다.");
			alert_confirm.setPositiveButton("등록(수정)",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							reqSetStageInfoToServer();
						}
					});
			alert_confirm.setNegativeButton("취소", null);
			alert_confirm.show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fires on any dismissal of a calendar and copies its start date into the field that opened
	 * it, so the last opened field is always the one updated.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		CalendarDialog calendar = (CalendarDialog) dialog;
		String strStartDate = calendar.getStartDate();

		m_selDateView.setText(strStartDate);
	}
	
	/**
	 * Does nothing here: the selection is read only at save time, through getSelectedItemPosition.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	// 서버로 부터 받은 오픈진행단계 분류 XML
	public Bundle SalesOpenStageTypeXmlParsing(HttpEntity resEntity) {
		// Collects the text of every stage_type_div element in document order. For example, two
		// such elements holding A and B give the list [A, B].
		String qname = "";
		boolean bItemTag = false;
		Bundle bundle = new Bundle();
		ArrayList<String> stageTypeData = new ArrayList<String>();
		
		try { 
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
	        factory.setNamespaceAware(true); 
	        XmlPullParser xpp = factory.newPullParser(); 
	        // The reply stream is decoded as EUC-KR.
	        xpp.setInput(resEntity.getContent(), "euc-kr"); 
	        int eventType = xpp.getEventType(); 
	        bItemTag = true; 
	       
	        while (eventType != XmlPullParser.END_DOCUMENT) { 
	        	 // bItemTag is true between a start tag and the next end tag, so text inside an
	        	 // element is kept while whitespace after a closing tag is skipped.
	        	 if(eventType == XmlPullParser.START_TAG){ 
					qname = xpp.getName();
					bItemTag = true;
	        	 }
	        	 else if(eventType == XmlPullParser.TEXT){ 
					if(bItemTag) {
						if ("stage_type_div".equals(qname)) {
							stageTypeData.add(xpp.getText());
						}
					}
        		 }
	        	 else if(eventType == XmlPullParser.END_TAG){
				 bItemTag = false;
	        	 }
				eventType = xpp.next();
	        }
	    } catch (Exception e) { 
	          e.printStackTrace(); 
	    }

		// The list is stored only when it is non-empty, so callers treat a missing key as no data;
		// on a parse exception any values read so far are still returned.
		if (stageTypeData.size() != 0) {
			bundle.putStringArrayList("stage_type_div", stageTypeData);	
		}

		return bundle;
	}
	
	// 서버로 부터 받은 오픈예정 정보내용 XML
		public Bundle SalesOpenStageInfoXmlParsing(HttpEntity resEntity) {
			// Uses the same tag tracking as the stage-type parser, but collects fourteen detail
			// tags, each into its own list.
			String qname = "";
			boolean bItemTag = false;
			Bundle bundle = new Bundle();
			ArrayList<String> reg_dateData = new ArrayList<String>();
			ArrayList<String> sp_nameData = new ArrayList<String>();
			ArrayList<String> manager_idData = new ArrayList<String>();
			ArrayList<String> sp_managerData = new ArrayList<String>();
			ArrayList<String> sp_addressData = new ArrayList<String>();
			ArrayList<String> cur_stageData = new ArrayList<String>();
			ArrayList<String> stage1_dateData = new ArrayList<String>();
			ArrayList<String> stage2_dateData = new ArrayList<String>();
			ArrayList<String> stage3_dateData = new ArrayList<String>();
			ArrayList<String> stage4_dateData = new ArrayList<String>();
			ArrayList<String> stage5_dateData = new ArrayList<String>();
			ArrayList<String> stage6_dateData = new ArrayList<String>();
			ArrayList<String> stage7_dateData = new ArrayList<String>();
			ArrayList<String> stage8_dateData = new ArrayList<String>();
			
			try { 
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
		        factory.setNamespaceAware(true); 
		        XmlPullParser xpp = factory.newPullParser(); 
		        xpp.setInput(resEntity.getContent(), "euc-kr"); 
		        int eventType = xpp.getEventType(); 
		        bItemTag = true; 
		       
		        while (eventType != XmlPullParser.END_DOCUMENT) { 
		        	 if(eventType == XmlPullParser.START_TAG){ 
						qname = xpp.getName();
						bItemTag = true;
		        	 }
		        	 else if(eventType == XmlPullParser.TEXT){ 
						if(bItemTag) {
							// Text is filed under the name of the most recent start tag; text
							// under any other tag name is dropped.
							if ("reg_date".equals(qname)) {
								reg_dateData.add(xpp.getText());
							}
							else if ("sp_name".equals(qname)) {
								sp_nameData.add(xpp.getText());
							}
							else if ("manager_id".equals(qname)) {
								manager_idData.add(xpp.getText());
							}
							else if ("sp_manager".equals(qname)) {
								sp_managerData.add(xpp.getText());
							}
							else if ("sp_address".equals(qname)) {
								sp_addressData.add(xpp.getText());
							}
							else if ("cur_stage".equals(qname)) {
								cur_stageData.add(xpp.getText());
							}
							else if ("stage1_date".equals(qname)) {
								stage1_dateData.add(xpp.getText());
							}
							else if ("stage2_date".equals(qname)) {
								stage2_dateData.add(xpp.getText());
							}
							else if ("stage3_date".equals(qname)) {
								stage3_dateData.add(xpp.getText());
							}
							else if ("stage4_date".equals(qname)) {
								stage4_dateData.add(xpp.getText());
							}
							else if ("stage5_date".equals(qname)) {
								stage5_dateData.add(xpp.getText());
							}
							else if ("stage6_date".equals(qname)) {
								stage6_dateData.add(xpp.getText());
							}
							else if ("stage7_date".equals(qname)) {
								stage7_dateData.add(xpp.getText());
							}
							else if ("stage8_date".equals(qname)) {
								stage8_dateData.add(xpp.getText());
							}
						}
	        		 }
		        	 else if(eventType == XmlPullParser.END_TAG){
					 bItemTag = false;
		        	 }
					eventType = xpp.next();
		        }
		    } catch (Exception e) { 
		          e.printStackTrace(); 
		    }

			// Each key is added only when its list is non-empty, so mSalesOpenStageInfoHandler can
			// detect a missing field by getting null.
			if (reg_dateData.size() != 0) {
				bundle.putStringArrayList("reg_date", reg_dateData);	
			}
			if (sp_nameData.size() != 0) {
				bundle.putStringArrayList("sp_name", sp_nameData);	
			}
			if (manager_idData.size() != 0) {
				bundle.putStringArrayList("manager_id", manager_idData);	
			}
			if (sp_managerData.size() != 0) {
				bundle.putStringArrayList("sp_manager", sp_managerData);	
			}
			if (sp_addressData.size() != 0) {
				bundle.putStringArrayList("sp_address", sp_addressData);	
			}
			if (cur_stageData.size() != 0) {
				bundle.putStringArrayList("cur_stage", cur_stageData);	
			}
			if (stage1_dateData.size() != 0) {
				bundle.putStringArrayList("stage1_date", stage1_dateData);	
			}
			if (stage2_dateData.size() != 0) {
				bundle.putStringArrayList("stage2_date", stage2_dateData);	
			}
			if (stage3_dateData.size() != 0) {
				bundle.putStringArrayList("stage3_date", stage3_dateData);	
			}
			if (stage4_dateData.size() != 0) {
				bundle.putStringArrayList("stage4_date", stage4_dateData);	
			}
			if (stage5_dateData.size() != 0) {
				bundle.putStringArrayList("stage5_date", stage5_dateData);	
			}
			if (stage6_dateData.size() != 0) {
				bundle.putStringArrayList("stage6_date", stage6_dateData);	
			}
			if (stage7_dateData.size() != 0) {
				bundle.putStringArrayList("stage7_date", stage7_dateData);	
			}
			if (stage8_dateData.size() != 0) {
				bundle.putStringArrayList("stage8_date", stage8_dateData);	
			}
			
			return bundle;
		}
		
		// 서버로 보낸 명령의 처리결과(result) XML
		public Bundle DefaultXmlParsing(HttpEntity resEntity) {
			// Reads only the text of a result element and returns null when parsing throws, which
			// mDefaultHandler reports as a send error.
			String qname = "";
			Bundle bundle = new Bundle();

			try { 
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
		        factory.setNamespaceAware(true); 
		        XmlPullParser xpp = factory.newPullParser(); 
		        xpp.setInput(resEntity.getContent(), "euc-kr"); 
		        int eventType = xpp.getEventType(); 
		       
		        while (eventType != XmlPullParser.END_DOCUMENT) { 
		          if(eventType == XmlPullParser.START_TAG) { 
					qname = xpp.getName(); 
		          } else if(eventType == XmlPullParser.TEXT) { 
						if("result".equals(qname)) {
							bundle.putString(qname, xpp.getText());
						}
		          } else if(eventType == XmlPullParser.END_TAG) {
		        	  // Parsing stops at the first end tag, so result must appear before any
		        	  // element closes. For example, root then result holding true stores "true"
		        	  // and stops at the result end tag.
		        	  break;
		          }
		          eventType = xpp.next(); 
		        }       
		    } catch (Exception e) { 
		          e.printStackTrace(); 
		          // A null return, unlike an empty Bundle, makes mDefaultHandler show the
		          // transmission-error toast.
		          return null;
		    }

			return bundle;
		}

}
