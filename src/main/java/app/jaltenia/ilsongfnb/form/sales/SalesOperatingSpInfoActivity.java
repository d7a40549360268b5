/*
 * Shows and edits the stage-progress record of one store: six stage dates and a current stage,
 * with the store name read-only. onCreate reads the company code from the local database and
 * starts a chain of server requests. mResHandler picks an XML parser by the shared m_cmd value and
 * posts the parsed Bundle to one of three Handlers. The stage-type reply fills the stage titles
 * and the spinner list, then triggers the stage-info request, whose reply fills the fields; the
 * confirmed save sends the edited values, and its reply closes the screen. Only one request may be
 * in flight, since every reply is routed by whatever m_cmd holds when it arrives.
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
import android.widget.LinearLayout;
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
 * Acts as click listener for the save button and the six date fields, as dismiss listener for the
 * calendar dialog, and as item listener for the stage spinner.
 */
public class SalesOperatingSpInfoActivity extends MyBaseActivity implements View.OnClickListener,DialogInterface.OnDismissListener,AdapterView.OnItemSelectedListener{	
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>(); // post parameters
	/**
	 * Request in progress; each req* method replaces it, and whichever Handler receives its reply
	 * interrupts it.
	 */
	private ServerRequest serverRequest_insert = null;
	private EditText m_sales_sp_name;
	private TextView m_sales_stage1_date;
	private TextView m_sales_stage2_date;
	private TextView m_sales_stage3_date;
	private TextView m_sales_stage4_date;
	private TextView m_sales_stage5_date;
	private TextView m_sales_stage6_date;
	/**
	 * Date field that the open calendar dialog will write into; onClick sets it and onDismiss
	 * reads it.
	 */
	private TextView m_selDateView;
	private Spinner m_cur_stage;
	private DBAdapter m_dbAdapter;
	/**
	 * Local user group passed in the intent, defaulting to 1, used to look up the company code.
	 */
	private int m_group;
	/**
	 * Company code sent with every request; it comes from the stored user row or from the fixed
	 * fallback.
	 */
	private String m_cpCode;
	/**
	 * Store code from the intent; an empty value skips the stage-info request, so the form stays
	 * blank.
	 */
	private String m_sp_code;
	/**
	 * Which request is pending; mResHandler reads it when the reply arrives, so each req* method
	 * sets it before starting its request.
	 */
	private int m_cmd = 0;
	/**
	 * Stage names from the server in server order; list position N is stage N+1, both in the
	 * spinner and in cur_stage.
	 */
	private List<String> m_stageTypeList = new ArrayList<String>();
	private CalendarDialog m_calendar;
	
	// request codes kept in m_cmd to pick the response parser
	static final int CMD_GET_SALES_OPEN_STAGE_TYPE = 1;
	static final int CMD_GET_SALES_OPEN_STAGE_INFO = 2;
	static final int CMD_SET_SALES_OPEN_STAGE_INFO = 3;
	static final int CMD_DEL_SALES_OPEN_STAGE_INFO = 4;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_sales_store_basic_info);
		
		
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		m_group = getIntent().getIntExtra("group", 1);	
		m_sp_code = getIntent().getStringExtra("sp_code");	
		
		
		// The cursor is closed in both branches before the adapter itself is closed.
		Cursor cusrUser = m_dbAdapter.retrieveUser(m_group);

		if(cusrUser.getCount() != 0) {
			m_cpCode = cusrUser.getString(cusrUser.getColumnIndex("cp_code"));
			cusrUser.close();
		} else {
			// No stored user for this group, so a fixed fallback code is used instead.
			m_cpCode = "FFFFFF1";
			cusrUser.close();
		}
		
		m_dbAdapter.close();		

		TextView sales_title = (TextView)findViewById(R.id.sales_title);
		sales_title.setText("\uc6b4\uc601\uac00\ub9f9\uc810 \uae30\ucd08\uc815\ubcf4");
		
		m_sales_sp_name = (EditText)findViewById(R.id.sales_sp_name);
		m_sales_stage1_date = (TextView)findViewById(R.id.sales_stage1_date);
		m_sales_stage2_date = (TextView)findViewById(R.id.sales_stage2_date);
		m_sales_stage3_date = (TextView)findViewById(R.id.sales_stage3_date);
		m_sales_stage4_date = (TextView)findViewById(R.id.sales_stage4_date);
		m_sales_stage5_date = (TextView)findViewById(R.id.sales_stage5_date);
		m_sales_stage6_date = (TextView)findViewById(R.id.sales_stage6_date);
		m_sales_stage1_date.setOnClickListener(this);
		m_sales_stage2_date.setOnClickListener(this);
		m_sales_stage3_date.setOnClickListener(this);
		m_sales_stage4_date.setOnClickListener(this);
		m_sales_stage5_date.setOnClickListener(this);
		m_sales_stage6_date.setOnClickListener(this);
		
		// The store name is display-only: it is filled from the server reply and sent back
		// unchanged on save.
		m_sales_sp_name.setClickable(false);
		m_sales_sp_name.setEnabled(false);
		m_sales_sp_name.setFocusable(false);
		m_sales_sp_name.setFocusableInTouchMode(false);
		
		// The layout holds more rows than this screen needs; the unused ones are set to GONE so
		// they take no space.
		LinearLayout sales_reg_date_linear = (LinearLayout)findViewById(R.id.sales_reg_date_linear);
		sales_reg_date_linear.setVisibility(Button.GONE);		

		LinearLayout sales_sp_address_linear = (LinearLayout)findViewById(R.id.sales_sp_address_linear);
		sales_sp_address_linear.setVisibility(Button.GONE);  
		
		LinearLayout sales_sp_manager_linear = (LinearLayout)findViewById(R.id.sales_sp_manager_linear);
		sales_sp_manager_linear.setVisibility(Button.GONE);  		
		
		LinearLayout sales_manager_id_linear = (LinearLayout)findViewById(R.id.sales_manager_id_linear);
		sales_manager_id_linear.setVisibility(Button.GONE);  
		
		
		// Stages 7 and 8 use INVISIBLE rather than GONE, so they keep their place in the layout
		// while hidden; no click listener is attached to them.
		TextView sales_stage7_title = (TextView)findViewById(R.id.sales_stage7_title);
		sales_stage7_title.setVisibility(TextView.INVISIBLE);   // VISIBLE, INVISIBLE, GONE
	
		TextView sales_stage8_title = (TextView)findViewById(R.id.sales_stage8_title);
		sales_stage8_title.setVisibility(TextView.INVISIBLE);  
		
		TextView sales_stage7_date = (TextView)findViewById(R.id.sales_stage7_date);
		sales_stage7_date.setVisibility(TextView.INVISIBLE);  
		
		TextView sales_stage8_date = (TextView)findViewById(R.id.sales_stage8_date);
		sales_stage8_date.setVisibility(TextView.INVISIBLE);  
		
		m_cur_stage = (Spinner) findViewById(R.id.sales_cur_stage);
		
		// Delete is not offered here; only the modify button gets a listener.
		Button sale_del_sp_Btn = (Button) findViewById(R.id.sale_del_sp_Btn);
	    sale_del_sp_Btn.setVisibility(Button.GONE);  	
	    
	    Button sale_modify_sp_Btn = (Button) findViewById(R.id.sale_modify_sp_Btn);	
	    sale_modify_sp_Btn.setOnClickListener(this);
		
		// Starts the request chain; the company code must already be set, because this request
		// sends it.
		reqGetSalseOperatingStageType();
		
	}
	
	

	/**
	 * Runs when a reply arrives and routes it by m_cmd. The stage-type and stage-info codes each
	 * go to their own parser and Handler; any other code goes to DefaultXmlParsing and
	 * mDefaultHandler. The parsed Bundle is wrapped under "resp", so each Handler reads it from
	 * the Message data.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();
			Bundle resp = new Bundle();
			
			// For example, after reqGetSalseOperatingStageType m_cmd is 1, so the reply is parsed
			// as a stage-type list.
			if(m_cmd == CMD_GET_SALES_OPEN_STAGE_TYPE) {
				Message msgbox = mSalesOperatingStageTypeHandler.obtainMessage();
				resp.putBundle("resp", SalesOpenStageTypeXmlParsing(resEntity));
				msgbox.setData(resp);
				mSalesOperatingStageTypeHandler.sendMessage(msgbox);
			} else if(m_cmd == CMD_GET_SALES_OPEN_STAGE_INFO) {
				Message msgbox = mSalesOperatingStageInfoHandler.obtainMessage();
				resp.putBundle("resp", SalesOpenStageInfoXmlParsing(resEntity));
				msgbox.setData(resp);
				mSalesOperatingStageInfoHandler.sendMessage(msgbox);
			} else {
				Message msgbox = mDefaultHandler.obtainMessage();
				resp.putBundle("resp", DefaultXmlParsing(resEntity));
				msgbox.setData(resp);
				mDefaultHandler.sendMessage(msgbox);
			}	
			// The return value carries nothing; results travel only through the Handler messages.
			return null;
		}
	};
	
	
	/**
	 * Receives the stage-type list, stores it for the spinner and writes the first six names into
	 * the stage titles, then asks for the store's stage info.
	 */
	private Handler mSalesOperatingStageTypeHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");
			
			// The progress dialog opened by the request is closed before any outcome is shown.
			m_pDialog.dismiss();
			if(bundle == null) {
				Toast.makeText(SalesOperatingSpInfoActivity.this, "\uc6b4\uc601\uc9c4\ud589\ub2e8\uacc4 \ubd84\ub958\uac00 \uc5c6\uc2b5\ub2c8\ub2e4", Toast.LENGTH_SHORT).show();	
				
			} else {
				
				// SalesOpenStageTypeXmlParsing leaves this key out when no stage_type_div text was
				// found, so an empty reply lands here.
				if(bundle.getStringArrayList("stage_type_div") == null) {
					Toast.makeText(SalesOperatingSpInfoActivity.this, "\ud604\uc7ac \uc6b4\uc601\uc9c4\ud589\ub2e8\uacc4 \ubd84\ub958\uac00 \uc5c6\uc2b5\ub2c8\ub2e4", Toast.LENGTH_SHORT).show();					
					
				} else { 
	
					// Entries are appended to m_stageTypeList, which is filled once per screen.
					for(int i = 0; i < bundle.getStringArrayList("stage_type_div").size(); i++) {
						m_stageTypeList.add(bundle.getStringArrayList("stage_type_div").get(i));
					}
					

					TextView sales_stage1_title = (TextView)findViewById(R.id.sales_stage1_title);
					TextView sales_stage2_title = (TextView)findViewById(R.id.sales_stage2_title);
					TextView sales_stage3_title = (TextView)findViewById(R.id.sales_stage3_title);
					TextView sales_stage4_title = (TextView)findViewById(R.id.sales_stage4_title);
					TextView sales_stage5_title = (TextView)findViewById(R.id.sales_stage5_title);
					TextView sales_stage6_title = (TextView)findViewById(R.id.sales_stage6_title);
					
					// The list must hold at least six names, one per title row; any extra names
					// still go into the spinner list.
					sales_stage1_title.setText(bundle.getStringArrayList("stage_type_div").get(0));
					sales_stage2_title.setText(bundle.getStringArrayList("stage_type_div").get(1));
					sales_stage3_title.setText(bundle.getStringArrayList("stage_type_div").get(2));
					sales_stage4_title.setText(bundle.getStringArrayList("stage_type_div").get(3));
					sales_stage5_title.setText(bundle.getStringArrayList("stage_type_div").get(4));
					sales_stage6_title.setText(bundle.getStringArrayList("stage_type_div").get(5));	
					
					// Chained here so the spinner adapter is built only after m_stageTypeList is
					// filled.
					reqGetStageInfoToServer();
					
					
				}							
			}	
				
		}
	};	
	
	
	/**
	 * Receives one store's stage info and copies the first value of each field into the form.
	 */
	private Handler mSalesOperatingStageInfoHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");
			
			m_pDialog.dismiss();
			if(bundle == null) {
				Toast.makeText(SalesOperatingSpInfoActivity.this, "\uae30\ubcf8\uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4", Toast.LENGTH_SHORT).show();	
				
			} else {	

				// Every field must be present, and one missing key rejects the whole reply. A
				// stage date sent as an empty element produces no text event, so its key is absent
				// and the reply is rejected.
				if(bundle.getStringArrayList("sp_name") == null ||
				   bundle.getStringArrayList("stage1_date") == null ||
				   bundle.getStringArrayList("stage2_date") == null ||
				   bundle.getStringArrayList("stage3_date") == null ||
				   bundle.getStringArrayList("stage4_date") == null ||
				   bundle.getStringArrayList("stage5_date") == null ||
				   bundle.getStringArrayList("stage6_date") == null ||
				   bundle.getStringArrayList("cur_stage") == null) {
					
					Toast.makeText(SalesOperatingSpInfoActivity.this, "\ube44\uc815\uc0c1 \ub370\uc774\ud130 \uc218\uc2e0", Toast.LENGTH_SHORT).show();		
					
				} else { 
	
					// Only the first value of each list is used; repeated tags in the reply are
					// ignored beyond the first.
					m_sales_sp_name.setText(bundle.getStringArrayList("sp_name").get(0));
					m_sales_stage1_date.setText(bundle.getStringArrayList("stage1_date").get(0));
					m_sales_stage2_date.setText(bundle.getStringArrayList("stage2_date").get(0));
					m_sales_stage3_date.setText(bundle.getStringArrayList("stage3_date").get(0));
					m_sales_stage4_date.setText(bundle.getStringArrayList("stage4_date").get(0));
					m_sales_stage5_date.setText(bundle.getStringArrayList("stage5_date").get(0));
					m_sales_stage6_date.setText(bundle.getStringArrayList("stage6_date").get(0));
					

					String _cur_stage = bundle.getStringArrayList("cur_stage").get(0);
					
					int _select = 1;

					// a blank stage from the server means the first stage
					if(" ".equals(_cur_stage))
						_cur_stage = "1";
					
					// cur_stage must be a 1-based number: for "3" the spinner selects position 2,
					// the third stage name. A non-numeric value throws NumberFormatException here.
					_select = Integer.parseInt(_cur_stage);

					// Relies on the adapter set in reqGetStageInfoToServer; the index must fall
					// within m_stageTypeList.
					m_cur_stage.setSelection(_select - 1);
				}							
			}	
				
		}
	}; 	
	
	
	/**
	 * Handles the save reply. A result of "true" gives one toast, any other value or a missing
	 * result gives another, and a null Bundle from a parse failure gives a third.
	 */
	private Handler mDefaultHandler = new Handler() {

		public void handleMessage(Message msg) {	
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");		
			
			if(bundle != null) {
				if("true".equals(bundle.getString("result"))){				
					Toast.makeText(SalesOperatingSpInfoActivity.this, "\uba85\ub839\uc774 \uc804\uc1a1\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();				
				}else{
					Toast.makeText(SalesOperatingSpInfoActivity.this, "\uba85\ub839\uc774 \uac70\uc808\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();	
				}
			} else 
				Toast.makeText(SalesOperatingSpInfoActivity.this, "\uba85\ub839\uc804\uc1a1 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
			
			// The screen closes after every save reply, whatever the outcome.
			m_pDialog.dismiss();
			finish();
		}
	};
	
	/**
	 * First request of the chain; it sends only the company code and routes its reply to
	 * mSalesOperatingStageTypeHandler.
	 */
	public void reqGetSalseOperatingStageType() {
		m_cmd = CMD_GET_SALES_OPEN_STAGE_TYPE;
		
		// m_param is shared by all requests, so it is cleared to drop keys left by the previous
		// one.
		m_param.clear();
		
		m_param.put("cp_code", m_cpCode);
			
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Sales_Operating_Type.php", m_param, 
				mResHandler, mSalesOperatingStageTypeHandler);
		serverRequest_insert.start();
		// The dialog is kept in m_pDialog so the reply Handler can dismiss it.
		m_pDialog = ProgressDialog.show(SalesOperatingSpInfoActivity.this, "",
				"\uc6b4\uc601\uc9c0\uc6d0 \ub2e8\uacc4\uc694\uccad\uc744 \uc804\uc1a1\ud558\ub294 \uc911...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}	
	
	/**
	 * Binds the spinner to m_stageTypeList, then asks for the stage info of m_sp_code.
	 */
	public void reqGetStageInfoToServer() {
		
		ArrayAdapter<String> _adapter = new ArrayAdapter<String>(SalesOperatingSpInfoActivity.this, R.layout.spinner_layout,
				 m_stageTypeList);
		// The adapter is built over m_stageTypeList itself, so the spinner shows the names added
		// in mSalesOperatingStageTypeHandler.
		_adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		m_cur_stage.setAdapter(_adapter);
		m_cur_stage.setOnItemSelectedListener(this);
		
		// Set before the empty check, so m_cmd already holds the info code even when no request is
		// sent.
		m_cmd = CMD_GET_SALES_OPEN_STAGE_INFO;
		
		// With no store code there is no record to fetch: the form stays empty and no progress
		// dialog is shown.
		if("".equals(m_sp_code)) {
			return;
		}
		
		m_param.clear();
		
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);
			
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Sales_Operating_SP_Info.php", m_param, 
				mResHandler, mSalesOperatingStageInfoHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(SalesOperatingSpInfoActivity.this, "",
				"\uc6b4\uc601\uc9c0\uc6d0 \uc815\ubcf4\uc694\uccad\uc744 \uc804\uc1a1\ud558\ub294 \uc911...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}	
	
	/**
	 * Sends every form field to the server; the reply goes to mDefaultHandler because m_cmd is
	 * CMD_SET_SALES_OPEN_STAGE_INFO.
	 */
	public void reqSetStageInfoToServer() {
		
		m_cmd = CMD_SET_SALES_OPEN_STAGE_INFO;
		
		m_param.clear();
		
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);
		m_param.put("sp_name", m_sales_sp_name.getText().toString());
		m_param.put("stage1_date", m_sales_stage1_date.getText().toString());
		m_param.put("stage2_date", m_sales_stage2_date.getText().toString());
		m_param.put("stage3_date", m_sales_stage3_date.getText().toString());
		m_param.put("stage4_date", m_sales_stage4_date.getText().toString());
		m_param.put("stage5_date", m_sales_stage5_date.getText().toString());
		m_param.put("stage6_date", m_sales_stage6_date.getText().toString());
		// Spinner positions are 0-based but stages are 1-based, so position 0 is sent as "1".
		m_param.put("cur_stage", Integer.toString(m_cur_stage.getSelectedItemPosition() + 1));

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Sales_Add_Operating_SP.php", m_param, 
				mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(SalesOperatingSpInfoActivity.this, "",
				"\uc6b4\uc601\uc9c0\uc6d0 \ub2e8\uacc4 \uc124\uc815\uc744 \uc804\uc1a1\ud558\ub294 \uc911...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}	
	
	/**
	 * Selection changes are not acted on; the chosen position is read only when saving.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	

	/**
	 * One builder is made on each click but shown only for the modify button; the date cases open
	 * a calendar instead.
	 */
	@Override
	public void onClick(View view) {		
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);		
		
		switch(view.getId()) {
		
			case R.id.sale_modify_sp_Btn:
				
				alertDlg.setTitle("\uc6b4\uc601\uc9c0\uc6d0\uac00\ub9f9\uc810 \ub4f1\ub85d(\uc218\uc815) \uc694\uccad \ud655\uc778");
				alertDlg.setIcon(R.drawable.dlg_icon);
				alertDlg.setMessage("\uc6b4\uc601\uc9c0\uc6d0\uac00\ub9f9\uc810(\uc218\uc815)\uc744 \uc120\ud0dd\ud558\uba74, \uc11c\ubc84\ub85c \uc804\uc1a1\ub429\ub2c8\ub2e4.");
				// The request goes out only after the user confirms; the negative button just
				// closes the dialog.
				alertDlg.setPositiveButton("\ub4f1\ub85d(\uc218\uc815)",
				        new DialogInterface.OnClickListener() {
				            @Override
							public void onClick(DialogInterface dialog, int which) {		            	
				            	
				            	// The activity closes once the result arrives through
				            	// mDefaultHandler.
				            	reqSetStageInfoToServer();
				            	
				            	
				            	}
							});
				
				alertDlg.setNegativeButton("\ucde8\uc18c", null);
				alertDlg.show();		
				
				break;
				
			case R.id.sales_stage1_date:
				m_calendar = new CalendarDialog(this, "\uc9c4\ud589\ub2e8\uacc4 \uc2dc\uc791\uc77c\uc744 \uc120\ud0dd\ud558\uc138\uc694", true);
				m_calendar.setOnDismissListener(this);
				m_calendar.show();	
				// show() does not block, so the target view is recorded here before the user can
				// dismiss the calendar.
				m_selDateView = m_sales_stage1_date;
				break;
				
			case R.id.sales_stage2_date:
				m_calendar = new CalendarDialog(this, "\uc9c4\ud589\ub2e8\uacc4 \uc2dc\uc791\uc77c\uc744 \uc120\ud0dd\ud558\uc138\uc694", true);
				m_calendar.setOnDismissListener(this);
				m_calendar.show();	
				m_selDateView = m_sales_stage2_date;
				break;
				
			case R.id.sales_stage3_date:
				m_calendar = new CalendarDialog(this, "\uc9c4\ud589\ub2e8\uacc4 \uc2dc\uc791\uc77c\uc744 \uc120\ud0dd\ud558\uc138\uc694", true);
				m_calendar.setOnDismissListener(this);
				m_calendar.show();	
				m_selDateView = m_sales_stage3_date;
				break;
				
			case R.id.sales_stage4_date:
				m_calendar = new CalendarDialog(this, "\uc9c4\ud589\ub2e8\uacc4 \uc2dc\uc791\uc77c\uc744 \uc120\ud0dd\ud558\uc138\uc694", true);
				m_calendar.setOnDismissListener(this);
				m_calendar.show();	
				m_selDateView = m_sales_stage4_date;
				break;

			case R.id.sales_stage5_date:
				m_calendar = new CalendarDialog(this, "\uc9c4\ud589\ub2e8\uacc4 \uc2dc\uc791\uc77c\uc744 \uc120\ud0dd\ud558\uc138\uc694", true);
				m_calendar.setOnDismissListener(this);
				m_calendar.show();	
				m_selDateView = m_sales_stage5_date;
				break;

			case R.id.sales_stage6_date:
				m_calendar = new CalendarDialog(this, "\uc9c4\ud589\ub2e8\uacc4 \uc2dc\uc791\uc77c\uc744 \uc120\ud0dd\ud558\uc138\uc694", true);
				m_calendar.setOnDismissListener(this);
				m_calendar.show();	
				m_selDateView = m_sales_stage6_date;
				break;
		
		}
		
	}	
	

	/**
	 * Writes the date chosen in the calendar into the field recorded by onClick; the cast holds
	 * because this listener is set only on CalendarDialog instances.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) { // Callback
		String strStartDate = ((CalendarDialog)dialog).getStartDate();
		m_selDateView.setText(strStartDate);
		
		
	}	  
	
	
				    
	/**
	 * Collects the text of every stage_type_div element in document order; for example, two
	 * elements holding A and B give the list [A, B].
	 */
	public Bundle SalesOpenStageTypeXmlParsing(HttpEntity src) {
		XmlPullParserFactory parserCreator;
		XmlPullParser parser;
		Bundle retBundle = new Bundle();
		
		// Set by a start tag and cleared by an end tag, so only text directly inside an element is
		// taken and whitespace between elements is skipped.
		boolean bSet = false;   
		
		ArrayList<String> stage_type_list = new ArrayList<String>();

		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			parser = parserCreator.newPullParser();

			// The reply body is decoded as EUC-KR.
			parser.setInput(src.getContent(), "euc-kr");
			int parserEvent = parser.getEventType();
			String tag = "";

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

					case XmlPullParser.START_TAG:
						tag = parser.getName();
						bSet = true;
						
						break;
	
					case XmlPullParser.TEXT:			
						if(bSet) {
							if("stage_type_div".equals(tag))	
								stage_type_list.add(parser.getText());	

						}
						break;
	
					case XmlPullParser.END_TAG:
						bSet = false;
						break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			// A parse error is only printed; the loop stops and the names read so far are still
			// returned.
			e.printStackTrace();
		}							 
			
		
		// The key is added only when something was found; the returned Bundle is never null, even
		// after an error.
		if(stage_type_list.size() != 0)	
			retBundle.putStringArrayList("stage_type_div", stage_type_list);
		
		return retBundle;
	} 
	
	/**
	 * Runs the same scan as SalesOpenStageTypeXmlParsing, with one list per known tag; text of any
	 * other tag is skipped.
	 */
	public Bundle SalesOpenStageInfoXmlParsing(HttpEntity src) {
		XmlPullParserFactory parserCreator;
		XmlPullParser parser;
		Bundle retBundle = new Bundle();
		
		boolean bSet = false;   
		
		ArrayList<String> sp_name_list = new ArrayList<String>();
		ArrayList<String> cur_stage_list = new ArrayList<String>();
		ArrayList<String> stage1_date_list = new ArrayList<String>();
		ArrayList<String> stage2_date_list = new ArrayList<String>();
		ArrayList<String> stage3_date_list = new ArrayList<String>();
		ArrayList<String> stage4_date_list = new ArrayList<String>();
		ArrayList<String> stage5_date_list = new ArrayList<String>();
		ArrayList<String> stage6_date_list = new ArrayList<String>();
		
		
 

		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			parser = parserCreator.newPullParser();

			parser.setInput(src.getContent(), "euc-kr");
			int parserEvent = parser.getEventType();
			String tag = "";

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

					case XmlPullParser.START_TAG:
						tag = parser.getName();
						bSet = true;
						
						break;
	
					case XmlPullParser.TEXT:			
						if(bSet) {
							if("sp_name".equals(tag))	
								sp_name_list.add(parser.getText());	
							else if("cur_stage".equals(tag)) {
								cur_stage_list.add(parser.getText());	

							} else if("stage1_date".equals(tag)) {
								stage1_date_list.add(parser.getText());	

							} else if("stage2_date".equals(tag)) {
								stage2_date_list.add(parser.getText());

							} else if("stage3_date".equals(tag)) {
								stage3_date_list.add(parser.getText());

							} else if("stage4_date".equals(tag)) {
								stage4_date_list.add(parser.getText());

							} else if("stage5_date".equals(tag)) {
								String strStageDate =  parser.getText();
								stage5_date_list.add(strStageDate);		

							}else if("stage6_date".equals(tag)) {
								stage6_date_list.add(parser.getText());	

							}
						}
						break;
	
					case XmlPullParser.END_TAG:
						bSet = false;
						break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}							 
			
		// Each key is added only if its list is non-empty; the missing-key check in
		// mSalesOperatingStageInfoHandler tests exactly this.
		if(sp_name_list.size() != 0)
			retBundle.putStringArrayList("sp_name", sp_name_list); 
		if(cur_stage_list.size() != 0)
			retBundle.putStringArrayList("cur_stage", cur_stage_list); 
		if(stage1_date_list.size() != 0)
			retBundle.putStringArrayList("stage1_date", stage1_date_list); 
		if(stage2_date_list.size() != 0)
			retBundle.putStringArrayList("stage2_date", stage2_date_list); 
		if(stage3_date_list.size() != 0)
			retBundle.putStringArrayList("stage3_date", stage3_date_list); 
		if(stage4_date_list.size() != 0)
			retBundle.putStringArrayList("stage4_date", stage4_date_list); 
		if(stage5_date_list.size() != 0)
			retBundle.putStringArrayList("stage5_date", stage5_date_list); 
		if(stage6_date_list.size() != 0)
			retBundle.putStringArrayList("stage6_date", stage6_date_list); 
		
		return retBundle;
	}  
	
    /**
     * Reads the text of a result element and stops at the first end tag; for example,
     * <r><result>true</result></r> returns a Bundle with result "true".
     */
    public Bundle DefaultXmlParsing(HttpEntity src) { //  XML-Parsing
		
		
		XmlPullParserFactory parserCreator;
		XmlPullParser parser;
		Bundle retBundle = new Bundle();

		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			parser = parserCreator.newPullParser();

			parser.setInput(src.getContent(), "euc-kr");
			int parserEvent = parser.getEventType();
			String tag = "";

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

					case XmlPullParser.START_TAG:
						tag = parser.getName();
	                     
						break;
	
					case XmlPullParser.TEXT:
						// Text is taken only while the last opened tag is result; no bSet flag is
						// needed, because parsing ends at the first end tag.
						if("result".equals(tag)) {
							retBundle.putString(tag, parser.getText());
						}
						break;
	
					case XmlPullParser.END_TAG:
						// stop at the first closing tag
						return retBundle;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other parsers, an error here yields null, which mDefaultHandler reports
			// with its own toast.
			return null;
		}							 
 
		// Reached only if the document ends without any end tag.
		return retBundle;
	}	
	
	
	
	
}
