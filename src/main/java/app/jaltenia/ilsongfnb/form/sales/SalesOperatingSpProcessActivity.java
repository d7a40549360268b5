/*
 * Shows the six-stage progress of one item picked by the "sp_code" extra. onCreate reads the
 * company code from the local database, or uses a fallback. It marks each stage dot as past,
 * current or upcoming from "cur_stage_no", wires the six stage rows as click targets and then
 * calls reqGetStageInfoToServer. That request posts cp_code and sp_code to the server, and
 * mResHandler parses the XML reply through SalesOperatingStageInfoXmlParsing. The resulting Bundle
 * goes to mSalesOperatingStageInfoHandler, which closes the progress dialog and fills the six date
 * labels. m_cmd, shared by the request and the response handler, decides whether a reply gets
 * parsed.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SalesOperatingSpProcessActivity extends MyBaseActivity implements View.OnClickListener{

	/**
	 * Command code stored in m_cmd before a request; mResHandler parses and forwards the reply
	 * only when m_cmd equals it.
	 */
	static final int CMD_GET_SALES_OPEN_STAGE_INFO = 2;

	/**
	 * Set by reqGetStageInfoToServer and read by mResHandler, so it has to be assigned before the
	 * request starts.
	 */
	private int m_cmd;
	private int m_group;
	private DBAdapter m_dbAdapter;
	private String m_cpCode;
	private String m_sp_code;
	private String m_cur_stage_no;
	/**
	 * Reused request body; it is cleared on every call so keys from a previous request are not
	 * sent again.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * Kept in a field so the reply handler can call interrupt() on it once the response arrives.
	 */
	private ServerRequest serverRequest_insert = null;

	private LinearLayout m_sales_stage1_btn;
	private LinearLayout m_sales_stage2_btn;
	private LinearLayout m_sales_stage3_btn;
	private LinearLayout m_sales_stage4_btn;
	private LinearLayout m_sales_stage5_btn;
	private LinearLayout m_sales_stage6_btn;

	private TextView m_sales_stage1_date;
	private TextView m_sales_stage2_date;
	private TextView m_sales_stage3_date;
	private TextView m_sales_stage4_date;
	private TextView m_sales_stage5_date;
	private TextView m_sales_stage6_date;

	/**
	 * Filled in stage order in onCreate, so index i-1 holds the dot for stage i.
	 */
	private List<ImageView> m_sales_stage_dot = new ArrayList<ImageView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_sales_operating_sp_stage_info);

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		Intent intent = getIntent();
		// Defaults to group 1 when the launching intent carries no "group" extra.
		m_group = intent.getIntExtra("group", 1);
		m_sp_code = getIntent().getStringExtra("sp_code");
		m_cur_stage_no = getIntent().getStringExtra("cur_stage_no");
		String sp_name = getIntent().getStringExtra("sp_name");

		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
		//현재 DB에 아무 데이터도 없으면 FFFFFF1으로 조회시 확인함.
		if(cursor.getCount() != 0) {
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			cursor.close();
		} else {
			m_cpCode = "FFFFFF1";
			cursor.close();
		}
		// Only cp_code is needed from the database, so the adapter is closed straight after the
		// lookup.
		m_dbAdapter.close();

		TextView btitie = (TextView) findViewById(R.id.sales_open_sp_title);
		btitie.setText(sp_name);

		m_sales_stage1_date = (TextView) findViewById(R.id.sales_stage1_date);
		m_sales_stage2_date = (TextView) findViewById(R.id.sales_stage2_date);
		m_sales_stage3_date = (TextView) findViewById(R.id.sales_stage3_date);
		m_sales_stage4_date = (TextView) findViewById(R.id.sales_stage4_date);
		m_sales_stage5_date = (TextView) findViewById(R.id.sales_stage5_date);
		m_sales_stage6_date = (TextView) findViewById(R.id.sales_stage6_date);
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage1_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage2_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage3_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage4_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage5_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage6_dot));

		// Example: with cur_stage_no "3", stages 1 and 2 get stage_prv, stage 3 gets stage_cur and
		// stages 4 to 6 get stage_next. A value below 1 marks every dot as next, and a value above
		// 6 marks every dot as previous.
		int m_cur_stage_int = Integer.parseInt(m_cur_stage_no); //String -> int
		for(int i = 1; i <= 6; i++) {
			if(m_cur_stage_int > i)
				m_sales_stage_dot.get(i-1).setImageResource(R.drawable.stage_prv); //이전 단계인 경우
			else if(m_cur_stage_int == i)
				m_sales_stage_dot.get(i-1).setImageResource(R.drawable.stage_cur); //현재 단계인 경우
			else
				m_sales_stage_dot.get(i-1).setImageResource(R.drawable.stage_next); //다음 단계인 경우
		}

		//단계별 버튼 인스턴스 할당
		m_sales_stage1_btn = (LinearLayout) findViewById(R.id.sales_stage1_btn);
		m_sales_stage2_btn = (LinearLayout) findViewById(R.id.sales_stage2_btn);
		m_sales_stage3_btn = (LinearLayout) findViewById(R.id.sales_stage3_btn);
		m_sales_stage4_btn = (LinearLayout) findViewById(R.id.sales_stage4_btn);
		m_sales_stage5_btn = (LinearLayout) findViewById(R.id.sales_stage5_btn);
		m_sales_stage6_btn = (LinearLayout) findViewById(R.id.sales_stage6_btn);

		//각각 페이지 이동을 위한 버튼 이벤트 할당
		m_sales_stage1_btn.setOnClickListener(this);
		m_sales_stage2_btn.setOnClickListener(this);
		m_sales_stage3_btn.setOnClickListener(this);
		m_sales_stage4_btn.setOnClickListener(this);
		m_sales_stage5_btn.setOnClickListener(this);
		m_sales_stage6_btn.setOnClickListener(this);

		//스테이지 정보 조회를 위한 함수 호출
		reqGetStageInfoToServer();

	}

	/**
	 * Sends cp_code and sp_code to the stage info endpoint, shows a progress dialog and starts the
	 * wait counter; the dialog is dismissed in mSalesOperatingStageInfoHandler when the parsed
	 * reply arrives.
	 */
	public void reqGetStageInfoToServer() {
		// Set before the early return and before the request starts so mResHandler sees the right
		// command.
		m_cmd = CMD_GET_SALES_OPEN_STAGE_INFO;

		// An empty sp_code sends nothing and shows no dialog.
		if("".equals(m_sp_code))
			return;

		// 스테이지 정보 요청 파라미터 (기존 값 초기화 후 설정)
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Sales_Operating_SP_Info.php",
				m_param, mResHandler, mSalesOperatingStageInfoHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(this, "", "운영지원 정보요청을 전송하는 중...");

		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	/**
	 * Parses the HTTP entity on whichever thread invokes the handler and passes the result to the
	 * UI handler as the "resp" bundle. The returned String is always null, so the reply reaches
	 * the screen only through the message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			String result = null;

			HttpEntity entity = response.getEntity();
			Bundle bundle = new Bundle();

			if (m_cmd == CMD_GET_SALES_OPEN_STAGE_INFO) {
				Message msg = mSalesOperatingStageInfoHandler.obtainMessage();
				bundle.putBundle("resp", SalesOperatingStageInfoXmlParsing(entity));
				msg.setData(bundle);
				mSalesOperatingStageInfoHandler.sendMessage(msg);
			}

			return result;
		}
	};

	/**
	 * Created with the no-argument Handler constructor while the activity is being constructed, so
	 * messages are handled on the main thread, where views and the dialog may be touched.
	 */
	private Handler mSalesOperatingStageInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stops the request object once its reply has been received.
			serverRequest_insert.interrupt();
			Bundle resultBundle = msg.getData().getBundle("resp");

			m_pDialog.dismiss();

			// SalesOperatingStageInfoXmlParsing always returns a Bundle, even after a parse error,
			// so an empty or broken reply usually lands in the missing-keys branch below rather
			// than here.
			if (resultBundle == null) {
				Toast.makeText(SalesOperatingSpProcessActivity.this, "기본정보가 없습니다", Toast.LENGTH_SHORT).show();
			} else {
				// Dates are written only when all six keys are present; a missing key means that
				// tag never produced text, and then no label is changed. Only the first value of
				// each list is shown.
				if (resultBundle.getStringArrayList("stage1_date") != null
						&& resultBundle.getStringArrayList("stage2_date") != null
						&& resultBundle.getStringArrayList("stage3_date") != null
						&& resultBundle.getStringArrayList("stage4_date") != null
						&& resultBundle.getStringArrayList("stage5_date") != null
						&& resultBundle.getStringArrayList("stage6_date") != null) {
					m_sales_stage1_date.setText(resultBundle.getStringArrayList("stage1_date").get(0));
					m_sales_stage2_date.setText(resultBundle.getStringArrayList("stage2_date").get(0));
					m_sales_stage3_date.setText(resultBundle.getStringArrayList("stage3_date").get(0));
					m_sales_stage4_date.setText(resultBundle.getStringArrayList("stage4_date").get(0));
					m_sales_stage5_date.setText(resultBundle.getStringArrayList("stage5_date").get(0));
					m_sales_stage6_date.setText(resultBundle.getStringArrayList("stage6_date").get(0));
				} else {
					Toast.makeText(SalesOperatingSpProcessActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Opens the document screen for the tapped stage. Rows 1 to 5 open ReportListActivity with
	 * "docu_stage" set to "1" to "5", while row 6 switches to ReportSignedCheckActivity and adds
	 * cp_code; every case carries group and sp_code.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, ReportListActivity.class);
		bundle.putInt("group", m_group);
		bundle.putString("sp_code", m_sp_code);

		switch (v.getId()) {
			case R.id.sales_stage1_btn:
				bundle.putString("docu_stage", "1");
				break;
			case R.id.sales_stage2_btn:
				bundle.putString("docu_stage", "2");
				break;
			case R.id.sales_stage3_btn:
				bundle.putString("docu_stage", "3");
				break;
			case R.id.sales_stage4_btn:
				bundle.putString("docu_stage", "4");
				break;
			case R.id.sales_stage5_btn:
				bundle.putString("docu_stage", "5");
				break;
			case R.id.sales_stage6_btn:
				intent = new Intent(this, ReportSignedCheckActivity.class);
				bundle.putString("cp_code", m_cpCode);
				bundle.putString("sp_code", m_sp_code);
				break;
			// Views other than the six stage rows start nothing.
			default:
				return;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	//Stage Info XML Parsing.
	//m_cmd == CMD_GET_SALES_OPEN_STAGE_INFO일때 동작함
	public Bundle SalesOperatingStageInfoXmlParsing(HttpEntity entity) {
		// Reads the XML reply as EUC-KR and collects the text of each known tag into its own list,
		// so a tag repeated in the reply adds more entries. Only non-empty lists are put in the
		// Bundle, so absent tags become absent keys.
		Bundle resultBundle = new Bundle();

		ArrayList<String> arrSpName = new ArrayList<String>();
		ArrayList<String> arrCurStage = new ArrayList<String>();
		ArrayList<String> arrStage1Date = new ArrayList<String>();
		ArrayList<String> arrStage2Date = new ArrayList<String>();
		ArrayList<String> arrStage3Date = new ArrayList<String>();
		ArrayList<String> arrStage4Date = new ArrayList<String>();
		ArrayList<String> arrStage5Date = new ArrayList<String>();
		ArrayList<String> arrStage6Date = new ArrayList<String>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// We will get the XML from an input stream
			InputStream is = entity.getContent();

			xpp.setInput(is, "euc-kr");
			int eventType = xpp.getEventType();

			String tag_name = "";
			// Set on each start tag and cleared on each end tag, so only text inside an element is
			// captured and text after a closing tag is ignored. Example: for
			// <stage1_date>X</stage1_date>, X is added to arrStage1Date.
			boolean readText = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					tag_name = xpp.getName();
					readText = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (readText) {
						if ("sp_name".equals(tag_name)) {
							arrSpName.add(xpp.getText());
						} else if ("cur_stage".equals(tag_name)) {
							arrCurStage.add(xpp.getText());
						} else if ("stage1_date".equals(tag_name)) {
							arrStage1Date.add(xpp.getText());
						} else if ("stage2_date".equals(tag_name)) {
							arrStage2Date.add(xpp.getText());
						} else if ("stage3_date".equals(tag_name)) {
							arrStage3Date.add(xpp.getText());
						} else if ("stage4_date".equals(tag_name)) {
							arrStage4Date.add(xpp.getText());
						} else if ("stage5_date".equals(tag_name)) {
							arrStage5Date.add(xpp.getText());
						} else if ("stage6_date".equals(tag_name)) {
							arrStage6Date.add(xpp.getText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					readText = false;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			// A parse or stream error is printed and parsing stops, but the lists already filled
			// are still returned, so a truncated reply gives a partial Bundle.
			e.printStackTrace();
		}

		if(arrSpName.size() != 0)
			resultBundle.putStringArrayList("sp_name", arrSpName);

		if(arrCurStage.size() != 0)
			resultBundle.putStringArrayList("cur_stage", arrCurStage);

		if(arrStage1Date.size() != 0)
			resultBundle.putStringArrayList("stage1_date", arrStage1Date);

		if(arrStage2Date.size() != 0)
			resultBundle.putStringArrayList("stage2_date", arrStage2Date);

		if(arrStage3Date.size() != 0)
			resultBundle.putStringArrayList("stage3_date", arrStage3Date);

		if(arrStage4Date.size() != 0)
			resultBundle.putStringArrayList("stage4_date", arrStage4Date);

		if(arrStage5Date.size() != 0)
			resultBundle.putStringArrayList("stage5_date", arrStage5Date);

		if(arrStage6Date.size() != 0)
			resultBundle.putStringArrayList("stage6_date", arrStage6Date);

        return resultBundle;
	}
}
