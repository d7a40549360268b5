/*
 * Shows one store's operating checklist for a chosen date, loads each item's score from the server
 * and posts the scores and a free-text description back. onCreate reads the intent extras and the
 * user's codes from the local database, normalises the date and starts the first load. Each
 * request runs on a ServerRequest thread whose reply goes to mResHandler, which picks the XML
 * parser and the UI handler from m_cmd as it stands when the reply arrives. A successful or failed
 * save in mDefaultHandler always triggers a fresh load, and choosing a date in the CalendarDialog
 * reloads for that date.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class S3_OperatingChkListDetailActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, View.OnClickListener
{
	/**
	 * Command codes kept in m_cmd so that mResHandler knows which parser and which UI handler a
	 * reply belongs to.
	 */
	final static int CMD_GET_OPR_CHECK_LIST_DETAIL	= 1;
	final static int CMD_SET_OPR_CHECK_LIST_DETAIL	= 2;
	private DBAdapter m_dbAdapter;
	private CalendarDialog	m_calendar;
	private OperatingChkListDetailAdapter m_operatingChkListDetailAdapter;
	private ArrayList<OperatingChkListDetailData> m_operatingChkListDetailData;
	private ListView m_listView;
	private Button m_checkDateBtn;
	private Button m_req_check_btn;
	/**
	 * m_setCheckDate keeps the dotted form that is shown on the button and sent to the server;
	 * m_curCheckDate holds the same date joined without dots, with month and day padded to two
	 * digits.
	 */
	private String m_chk_idx, m_setCheckDate = "", m_curCheckDate = "";
	private int	m_group, m_cmd;
	private String m_cpCode;
	private String m_myCode;
	private String m_myName;
	private String m_myClass;
	private String m_mySerial;
	private String m_sp_code, m_sp_name;

	/**
	 * Holds the running request so the UI handlers can interrupt its thread after the reply is
	 * handled; each new request replaces it.
	 */
	private ServerRequest serverRequest_insert = null;
	/**
	 * Shared by both send methods, which clear it before filling it, so parameters from one
	 * request never leak into the next.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_operating_chklist_detail_view);
		m_dbAdapter = new DBAdapter(this);
		// The database is open only long enough to read the user row and is closed again below.
		m_dbAdapter.open();

		// The group selects which stored user row to read; it defaults to 1 when the extra is
		// absent.
		m_group	= getIntent().getIntExtra("group", 1);
		String sv_checklist_title	= getIntent().getStringExtra("title");
		String sv_curdate			= getIntent().getStringExtra("date");
		m_sp_code					= getIntent().getStringExtra("sp_code");
		m_sp_name					= getIntent().getStringExtra("sp_name");
		m_chk_idx					= getIntent().getStringExtra("no");

		TextView tv = (TextView)findViewById(R.id.check_title);
		tv.setText(sv_checklist_title);
		tv = (TextView)findViewById(R.id.check_sp_name);
		tv.setText(m_sp_name);

		Cursor cursor	 = m_dbAdapter.retrieveUser(m_group);
		if (cursor.getCount() != 0)
		{
			m_cpCode		= cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode		= cursor.getString(cursor.getColumnIndex("my_code"));
			m_myName		= cursor.getString(cursor.getColumnIndex("my_name"));	
			m_myClass		= cursor.getString(cursor.getColumnIndex("classify"));
			m_mySerial		= cursor.getString(cursor.getColumnIndex("my_serial"));
			cursor.close();
		}
		else
		{
			// With no user row these fallback codes are sent instead, and m_myName and m_myClass
			// stay null.
			m_cpCode		= "FFFFFF1";
			m_myCode		= "FFFFFF1";
			m_mySerial		= "FFFFFF1";
			cursor.close();
		}
		m_dbAdapter.close();

		String[] splitedText = null;
		// The date must have at least three dot-separated parts (the dot is escaped because split
		// takes a regex); fewer parts throw an index exception here, e.g. a month of 3 becomes 03
		// below.
		splitedText		= sv_curdate.split("\\.");
		if (splitedText[1].length()	== 1) splitedText[1] = "0"+splitedText[1];
		if (splitedText[2].length()	== 1) splitedText[2] = "0"+splitedText[2];
		m_curCheckDate	= splitedText[0] + splitedText[1] + splitedText[2];
		m_setCheckDate	= sv_curdate;

		m_checkDateBtn = (Button) this.findViewById(R.id.check_date);
		m_checkDateBtn.setOnClickListener(this);
		m_checkDateBtn.setText(m_setCheckDate);

		m_operatingChkListDetailData = new ArrayList<OperatingChkListDetailData>();
		m_operatingChkListDetailAdapter = new OperatingChkListDetailAdapter(this, m_operatingChkListDetailData);

		m_listView = (ListView)this.findViewById(R.id.checklist);
		m_listView.setAdapter(m_operatingChkListDetailAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);

		m_req_check_btn	= (Button) this.findViewById(R.id.check_btn);
		m_req_check_btn.setOnClickListener(this);

		// The first load uses the date passed in by the caller.
		sendReqOprCheckListDetail(m_setCheckDate);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Keeps the keyboard hidden on every resume so the description field does not open it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public void sendReqOprCheckListDetail(String date)
	{
		String	url ;

		// Set before the thread starts so mResHandler routes the reply to
		// mOprCheckListDetailHandler.
		m_cmd	= CMD_GET_OPR_CHECK_LIST_DETAIL;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);
		m_param.put("date",	date);
		m_param.put("chklist_idx", m_chk_idx);

		url	= getResources().getString(R.string.SERVER_BASE_URL) + "SV_Get_SP_Check_List_Detail.php";
		serverRequest_insert = new ServerRequest(url, m_param, mResHandler, mOprCheckListDetailHandler);
		serverRequest_insert.start();

		// The progress dialog is dismissed by whichever UI handler processes the reply; the
		// inherited wait handler is started and its counter reset to zero.
		m_pDialog = ProgressDialog.show(this, "", "점검리스트 상세내역 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	public void setOprCheckListDetailToServer(String date)
	{
		String	url ;
		m_cmd	= CMD_SET_OPR_CHECK_LIST_DETAIL;

		// Items are sent as numbered pairs starting at 1, e.g. three rows give count "3" and
		// checkid1..checkid3 with score1..score3.
		int cnt		= m_operatingChkListDetailData.size();

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);
		m_param.put("date",	date);
		m_param.put("user", m_mySerial);
		m_param.put("chklist_idx", m_chk_idx);
		m_param.put("count", Integer.toString(cnt));

		for	(int i = 0 ; i < cnt ; i++)
		{
			m_param.put("checkid" + Integer.toString(i + 1), m_operatingChkListDetailData.get(i).getCheckId());
			m_param.put("score" + Integer.toString(i + 1), m_operatingChkListDetailData.get(i).getCheckScore());
		}

		// The description is read from the field at send time, not from the last loaded value.
		EditText description	= (EditText)findViewById(R.id.description);
		m_param.put("description",description.getText().toString());

		url	= getResources().getString(R.string.SERVER_BASE_URL) + "SV_Put_SP_Check_List_Detail.php";
		// The save reply goes to mDefaultHandler, which reloads the list afterwards.
		serverRequest_insert = new ServerRequest(url, m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "점검리스트 설정 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	/**
	 * Reloads whenever the screen comes back from being stopped, so it shows the server's current
	 * values.
	 */
	public void onRestart()
	{
		super.onRestart();
        sendReqOprCheckListDetail(m_setCheckDate);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	// ListView Click시 작동하는 부분
	public void onItemClick(AdapterView<?> av, View v, int position, long id)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.check_btn:
			// Saves under the date currently shown on the button.
			setOprCheckListDetailToServer(m_setCheckDate);
			break;
		case R.id.check_date:
			// The chosen date is read in onDismiss when the dialog closes.
			m_calendar = new CalendarDialog(this, "점검일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		CalendarDialog dlg = (CalendarDialog)dialog;

		// When no date was chosen the previous date is kept, but the list is still cleared and
		// reloaded.
		if( dlg.getStartDate() != "" )
		{
			m_setCheckDate	= dlg.getStartDate();
			String[] splitedText = null;
			splitedText		= m_setCheckDate.split("\\.");
			if (splitedText[1].length()	== 1) splitedText[1] = "0"+splitedText[1];
			if (splitedText[2].length()	== 1) splitedText[2] = "0"+splitedText[2];
			m_curCheckDate	= splitedText[0] + splitedText[1] + splitedText[2];
		}

		m_checkDateBtn.setText(m_setCheckDate);
		// The adapter is only notified once the reply is handled in mOprCheckListDetailHandler.
		m_operatingChkListDetailData.clear();
        sendReqOprCheckListDetail(m_setCheckDate);
	}

	private Handler mOprCheckListDetailHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int i;

			// Runs on the UI thread after the request thread posted the parsed reply.
			serverRequest_insert.interrupt();
			Bundle resp	= msg.getData().getBundle("resp");

			// Cleared on every reply, so any failure leaves an empty list.
			m_operatingChkListDetailData.clear();

			if (resp == null)
			{
				Toast.makeText(S3_OperatingChkListDetailActivity.this, "검수내용이 없습니다", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The parser leaves out any list that came back empty, so a reply without items
				// ends up here rather than in the loop.
				if (resp.getStringArrayList("chklist_item") == null || resp.getStringArrayList("chklist_detail_idx") == null ||
					resp.getStringArrayList("score") == null || resp.getStringArrayList("user") == null || resp.getStringArrayList("description") == null)
				{
					Toast.makeText(S3_OperatingChkListDetailActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
				}
				else
				{
					int    sum = 0;
					// The lists are read in parallel by the same index, so chklist_detail_idx and
					// score need at least as many entries as chklist_item; rows are numbered from
					// 1.
					for	(i = 0 ; i < resp.getStringArrayList("chklist_item").size() ; i++)
					{
						m_operatingChkListDetailData.add(new OperatingChkListDetailData(Integer.toString(i + 1),
																						resp.getStringArrayList("chklist_detail_idx").get(i),
																						resp.getStringArrayList("chklist_item").get(i),
																						Integer.parseInt(resp.getStringArrayList("score").get(i))
																						));
						sum	+= Integer.parseInt(resp.getStringArrayList("score").get(i));
					}

					EditText description	= (EditText)findViewById(R.id.description);
					// Only the first description and first user are shown.
					description.setText(resp.getStringArrayList("description").get(0));

					TextView user_name	= (TextView)findViewById(R.id.user);
					user_name.setText(resp.getStringArrayList("user").get(0));

					TextView score_sum = (TextView)findViewById(R.id.score_sum);
					// Each item counts as at most 5 points; e.g. four items scoring 5, 4, 3 and 4
					// give 16/20 and 80%.
					float val    = resp.getStringArrayList("chklist_item").size();
					val = val * 5;

					String  per;
					if (val	== 0)
					{
						per = new DecimalFormat("###,###,###,###.##").format(0);
					}
					else
					{
						// The pattern groups thousands and keeps at most two decimals, e.g. 2 of 3
						// points gives 66.67.
						per = new DecimalFormat("###,###,###,###.##").format(((float)sum / val) * 100);
					}

					String  total	= Integer.toString((int)val);
					String  score_val    = Integer.toString(sum);

					score_sum.setText(score_val + "/" + total+"(환산점수 : " + per + "%)");
				}
			}
			// Notified after every reply, including failures, so the view matches the cleared or
			// refilled list.
			m_operatingChkListDetailAdapter.notifyDataSetChanged();

			//Progressbar 종료
			m_pDialog.dismiss();
		}
	};

	private Handler mDefaultHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			serverRequest_insert.interrupt();
			Bundle resp	= msg.getData().getBundle("resp");

			if (resp != null)
			{
				// Only the exact text "true" counts as accepted.
				if ("true".equals(resp.getString("result")))
				{
					Toast.makeText(S3_OperatingChkListDetailActivity.this, "요청이 전송되었습니다.", Toast.LENGTH_SHORT).show();
					m_req_check_btn.setVisibility(View.VISIBLE);
				}
				else
				{
					Toast.makeText(S3_OperatingChkListDetailActivity.this, "요청이 거절되었습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(S3_OperatingChkListDetailActivity.this, "요청전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}

			//Progressbar 종료
			m_pDialog.dismiss();

            // Reloads regardless of the outcome so the screen shows what the server actually
            // stored.
            sendReqOprCheckListDetail(m_setCheckDate);
		}
	};

	// Thread 전용 Handler
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>()
	{
		// Runs on the request thread, so it only parses and posts messages; all view changes
		// happen in the handlers.
		public String handleResponse( HttpResponse response ) throws ClientProtocolException, IOException
		{
			// Response 처리
			HttpEntity resEntity = response.getEntity();
			Bundle resp	= new Bundle();

			if  (m_cmd	== CMD_GET_OPR_CHECK_LIST_DETAIL)
			{
				Message msg = mOprCheckListDetailHandler.obtainMessage();
				resp.putBundle("resp", OprCheckListDetailXmlParsing(resEntity));
				msg.setData(resp);
				mOprCheckListDetailHandler.sendMessage(msg);
			}
			else
			{
				Message msg = mDefaultHandler.obtainMessage();
				resp.putBundle("resp", DefaultXmlParsing(resEntity));
				msg.setData(resp);
				mDefaultHandler.sendMessage(msg);
			}
			// The result is delivered through the posted message, so the return value is unused.
			return null;
		}
	};

	// SV_Get_SP_Check_List_Detail
	public Bundle OprCheckListDetailXmlParsing(HttpEntity resEntity)
	{
		Bundle output	= new Bundle();

		ArrayList<String>	chklist_item			= new ArrayList<String>();
		ArrayList<String>	chklist_detail_idx		= new ArrayList<String>();
		ArrayList<String>	description				= new ArrayList<String>();
		ArrayList<String>	score					= new ArrayList<String>();
		ArrayList<String>	user					= new ArrayList<String>();

		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parserText = parserCreator.newPullParser();

			// The response body is decoded as EUC-KR.
			parserText.setInput(resEntity.getContent(), "euc-kr");

			int parserEvent = parserText.getEventType();
			String tag = "";
			// Set on each start tag and cleared on each end tag, so whitespace between an end tag
			// and the next start tag is not recorded.
			boolean inText = true;

			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{
				switch(parserEvent)
				{
				case XmlPullParser.START_TAG:
					tag = parserText.getName();
					inText = true;
					break;

				case XmlPullParser.TEXT:
					if (inText)
					{
						// Text is filed under the name of the most recent start tag; other tags
						// are ignored.
						if ("chklist_item".equals(tag))
							chklist_item.add(parserText.getText());
						else if ("chklist_detail_idx".equals(tag))
							chklist_detail_idx.add(parserText.getText());
						else if ("description".equals(tag))
							description.add(parserText.getText());
						else if ("score".equals(tag))
							score.add(parserText.getText());
						else if ("user".equals(tag))
							user.add(parserText.getText());
					}
					break;

				case XmlPullParser.END_TAG:
					inText = false;
					break;
				}

				parserEvent = parserText.next();
			}
		}
		catch (Exception e)
		{
			// On any read or parse error an empty bundle comes back, which the list handler
			// reports as abnormal data because the lists are missing.
			e.printStackTrace();
			return output;
		}

		// Empty lists are left out, which the list handler treats as missing.
		if (chklist_item.size() != 0)
			output.putStringArrayList("chklist_item", chklist_item);
		if (chklist_detail_idx.size() != 0)
			output.putStringArrayList("chklist_detail_idx", chklist_detail_idx);
		if (description.size() != 0)
			output.putStringArrayList("description", description);
		if (score.size() != 0)
			output.putStringArrayList("score", score);
		if (user.size() != 0)
			output.putStringArrayList("user", user);

		return output;
	}

	/**
	 * Reads the text of a result element into the bundle for mDefaultHandler.
	 */
	public Bundle DefaultXmlParsing(HttpEntity resEntity)
	{
		Bundle output   = new Bundle();

		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parserText = parserCreator.newPullParser();

			parserText.setInput(resEntity.getContent(), "euc-kr");

			int parserEvent = parserText.getEventType();
			String tag = "";
 
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{
				switch(parserEvent)
				{
				case XmlPullParser.START_TAG:
					tag = parserText.getName();
					break;

				case XmlPullParser.TEXT:
					if ("result".equals(tag))
						output.putString(tag, parserText.getText());
					break;

				case XmlPullParser.END_TAG:
					// Parsing stops at the first end tag, so result must be the first element that
					// closes.
					return output;
				}

				parserEvent = parserText.next();
			}
		}
		catch (Exception e)
		{
			// Whatever was read before the error is returned; without a "true" result
			// mDefaultHandler shows the rejection message.
			e.printStackTrace();
		}

		return output;
	}
}
