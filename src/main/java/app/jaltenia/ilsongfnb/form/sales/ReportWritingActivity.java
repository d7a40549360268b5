/*
 * Lets a user write a report, choose receivers from company groups, optionally attach a camera
 * photo, and post it all to the server. On creation it reads the local user row, then chains two
 * requests: the group-classify reply, deduplicated in mGroupClassifyHandler, starts the member
 * request, whose reply fills m_groupMemberData for SelPopUp to sort under each group code. Every
 * request shares m_param, serverRequest_insert and m_cmd, and m_cmd is set before each start so
 * mResHandler can pick the parser and the Handler for the reply. Sending runs doFileUpload on a
 * worker thread: with a photo it posts a multipart form itself, and otherwise it falls back to
 * sendReportToServer, whose reply mDefaultHandler reports before closing the screen.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.CameraActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements the click and expandable-list listener interfaces itself, so onCreate and SelPopUp
 * register this activity as the listener.
 */
public class ReportWritingActivity extends MyBaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener{
	
	
	/**
	 * Values for m_cmd; mResHandler checks only the two group values and treats any other value,
	 * including CMD_SEND_REPORT, as a report reply.
	 */
	static final int CMD_SEND_REPORT         = 1;
	static final int CMD_GET_GROUP_CLASSIFY  = 2;
	static final int CMD_GET_GROUP_ELMT_CLASSIFY = 3;
	
	
	static final int WAIT_CAM_RESPOND = 10;
	static final int NOT_WAIT_CAM_RESPOND = 20;
	
	static final int DIALOG_1 = 1;
	static final int DIALOG_2 = 2;
	
	/**
	 * Request code passed to startActivityForResult in onClick and matched in onActivityResult.
	 */
	static final int REQ_CAMERA_ACTIVITY = 333;
	
	static final int INVALID_VALUE = 9999;
	
	/**
	 * Set by each send method before its request starts and read by mResHandler to route the
	 * reply; it holds one value, so it describes only the most recently started request.
	 */
	private int m_cmd;
	
	/**
	 * The latest request; each send method replaces it, and each reply Handler calls interrupt()
	 * on it.
	 */
	private ServerRequest serverRequest_insert = null;
	/**
	 * One map shared by all three send methods, cleared and refilled before each request is built
	 * from it.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	private TextView m_report_receiver;
	private EditText m_report_title;
	private EditText m_report_content;
	
	/**
	 * Group number from the intent, 1 when absent; it selects the local user row and is posted as
	 * both send_group and receive_group.
	 */
	private int    m_group;
	private String m_cpCode;
	private String m_myCode;
	private String m_myName;
	private String m_mySerial;
	private String m_myUserName;
	private String m_sp_code;
	private String m_updategbn;
	
	private DialogInterface m_itemDialog = null;
	private LayoutInflater m_inflater;
	
	/**
	 * Rebuilt by SelPopUp at each opening: group names and, at the same index, that group's
	 * members; onChildClick indexes both with the list's positions.
	 */
	private ArrayList<String> m_groupList = new ArrayList<String>();
	private ArrayList<ArrayList<GroupMemberListData>> m_memberList = new ArrayList<ArrayList<GroupMemberListData>>();
	
	/**
	 * Distinct group names and their "cp"+div2+div3 codes at matching indexes, filled by
	 * mGroupClassifyHandler.
	 */
	private ArrayList<String> m_groupClassifyName = new ArrayList<String>();
	private ArrayList<String> m_groupClassifyCode = new ArrayList<String>();
	
	/**
	 * Every member from the member reply, filled by mGroupElmtHandler and matched to groups by
	 * SelPopUp.
	 */
	private ArrayList<GroupMemberListData> m_groupMemberData = new ArrayList<GroupMemberListData>();
	
	/**
	 * Receiver codes and names as parallel ";"-joined lists kept by onChildClick; an empty string
	 * means no receiver, and the code list is posted as receive_id.
	 */
	private String m_receiver_user_code = "";
	private String m_receiver_user_name = "";
	
	private String m_docu_stage;
	private String m_docu_type;
	
	private ImageView m_camera;
	/**
	 * Full path of the photo returned by CameraActivity; null means no attachment, and
	 * doFileUpload branches on it.
	 */
	private String m_fileFullPath;
	
	/* 도움말 레이아웃 표시 관련*/
	private boolean m_helpLayout = false;

	/**
	 * Open only during onCreate, to read the user row.
	 */
	private DBAdapter m_dbAdapter;
	
	private String m_qid;
	private String m_aid;
	
	/**
	 * Reads the intent and the stored user row, wires the views, then starts the group-classify
	 * request that begins the chain feeding the receiver picker.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.form_report_basic_form);
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		m_group	 = getIntent().getIntExtra("group", 1);
		m_updategbn = getIntent().getStringExtra("updategbn");
		m_sp_code = getIntent().getStringExtra("sp_code");
		m_docu_stage = getIntent().getStringExtra("docu_stage");
		// The document type is fixed here and posted unchanged by both send paths.
		m_docu_type = "1";
		m_qid = getIntent().getStringExtra("qid");
		// qid and aid default to empty strings so both send paths post a value for q_idx and
		// a_idx.
		if(m_qid == null){
			m_qid = "";
		}
		m_aid = getIntent().getStringExtra("aid");
		if(m_aid == null){
			m_aid = "";
		}
		// m_group picks which stored user row supplies the sender fields.
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
		if (cursor.getCount() != 0) {
			m_cpCode  = cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode  = cursor.getString(cursor.getColumnIndex("my_code"));
			m_myName  = cursor.getString(cursor.getColumnIndex("my_name"));
			m_mySerial= cursor.getString(cursor.getColumnIndex("my_serial"));
			m_myUserName= cursor.getString(cursor.getColumnIndex("my_username"));
			cursor.close();
		}
		else {
			// With no stored user, fixed fallback values fill the sender fields so the requests
			// still carry them.
			m_cpCode  = "FFFFFF1";
			m_myCode  = "FFFFFF1";
			m_myName  = "";
			m_mySerial= "FFFFFF1";
			m_myUserName= "FFFFFF1";
		}
		
		m_dbAdapter.close();
		cursor.close();
        m_dbAdapter.close();
        
        
        
		m_report_receiver = (TextView)findViewById(R.id.report_receiver);
		((TextView)findViewById(R.id.report_receiver_btn)).setOnClickListener(this);
		
		m_report_title = (EditText)findViewById(R.id.report_title);
	
		m_report_content = (EditText)findViewById(R.id.report_content);
		
		((Button)findViewById(R.id.report_send)).setOnClickListener(this);
		
		
		m_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// 첨부이미지 부착
		m_camera = (ImageView)findViewById(R.id.report_attachedImg);
		m_camera.setOnClickListener(this);
		
		// SelPopUp does nothing until this reply has filled the group names, and groups show no
		// members until the member reply has arrived.
		sendGroupClassifyToServer();
		
	}
        
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Posts the report without an image. With m_cmd at CMD_SEND_REPORT the reply goes through
	 * DefaultXmlParsing to mDefaultHandler, which dismisses the dialog shown here and finishes the
	 * activity. The field names match the parts doFileUpload writes for the image endpoint.
	 */
	public void sendReportToServer() {
		m_cmd = CMD_SEND_REPORT;
		
		m_param.clear();
		m_param.put("cp_code",            m_cpCode);
		m_param.put("sp_code",            m_sp_code);
		m_param.put("send_id",            m_mySerial);
		m_param.put("send_group",         Integer.toString(m_group));
		m_param.put("send_group_code",    m_cpCode);
		// The ";"-joined receiver list from onChildClick, such as "A;C"; empty if none was picked.
		m_param.put("receive_id",         m_receiver_user_code);
		m_param.put("receive_group",      Integer.toString(m_group));
		m_param.put("recieve_group_code", m_cpCode);
		m_param.put("alarm_type",         "text");
		m_param.put("alarm_url",          m_myUserName + "으로부터 업무 메시지가 왔습니다");
		m_param.put("updategbn",		  m_updategbn);
		m_param.put("title",			  m_report_title.getText().toString());
		m_param.put("content_text",		  m_report_content.getText().toString());
		m_param.put("docu_stage",         m_docu_stage);
		m_param.put("docu_type",          m_docu_type);
		m_param.put("q_idx",              m_qid);
		m_param.put("a_idx",              m_aid);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Document_SP_Mgmt_Write.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		
		// mDefaultHandler dismisses this dialog when the reply arrives.
		m_pDialog = ProgressDialog.show(ReportWritingActivity.this, "", "리포트를 전송하는 중...");
		
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	
	/**
	 * First request of the chain; its reply reaches mGroupClassifyHandler, which starts
	 * sendGroupMemberClassifyToServer only when the data is complete.
	 */
	public void sendGroupClassifyToServer() {
		m_cmd = CMD_GET_GROUP_CLASSIFY;
		
		m_param.clear();
		m_param.put("cp_code",         m_cpCode);
		m_param.put("part_div1_code",  "cp");
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Party_Group_Classify.php", m_param, mResHandler, mGroupClassifyHandler);
		serverRequest_insert.start();
	}
	
	
	/**
	 * Second request; called only from mGroupClassifyHandler after the group codes are stored, so
	 * SelPopUp can match members against them.
	 */
	public void sendGroupMemberClassifyToServer() {
		m_cmd = CMD_GET_GROUP_ELMT_CLASSIFY;
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Party_Group_Member_Classify.php", m_param, mResHandler, mGroupElmtHandler);
		serverRequest_insert.start();
	}

	/**
	 * Multipart framing: each part opens with "--*****" and CRLF, and the body ends with
	 * "--*****--"; the boundary must equal the one named in the Content-Type header.
	 */
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";

	/**
	 * Without an image, this defers to sendReportToServer, and mDefaultHandler later finishes the
	 * activity. With an image, the multipart body is built by hand, and the request and response
	 * are read on the calling thread, a worker thread (see onClick); dialogs, toasts and finish()
	 * go to the main thread.
	 */
	public void doFileUpload(){
		// Declared outside the try so finally can close the file and disconnect on every exit
		// path.
		FileInputStream mFileInputStream = null;
		HttpURLConnection conn = null;
		try {
			// 첨부 이미지가 없으면 일반 보고서로 전송
			if(m_fileFullPath==null){
				// sendReportToServer reads the text fields and shows a dialog, so it is posted to
				// the main thread; this thread returns at once and finally has nothing to close.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendReportToServer();
					}
				});
				return;
			}

			// Opening the file before connecting means a missing file throws first, and the catch
			// reports failure.
			mFileInputStream = new FileInputStream(m_fileFullPath);

			URL connectUrl = new URL(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Document_SP_Mgmt_Write_withImage.php");
			Log.d("Test", "mFileInputStream  is " + mFileInputStream);
			//open connection
			conn = (HttpURLConnection)connectUrl.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			//write data
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+this.boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			// Each text part is a boundary line, a Content-Disposition header, a blank line, the
			// value and CRLF. writeBytes keeps only the low byte of each char, so alarm_url, title
			// and content_text go through getBytes() with the default charset instead.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"send_id\"" + lineEnd + lineEnd + m_mySerial);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"send_group\"" + lineEnd + lineEnd + Integer.toString(m_group));
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"send_group_code\"" + lineEnd + lineEnd + m_cpCode);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"receive_id\"" + lineEnd + lineEnd + m_receiver_user_code);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"receive_group\"" + lineEnd + lineEnd + Integer.toString(m_group));
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"recieve_group_code\"" + lineEnd + lineEnd + m_cpCode);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"alarm_type\"" + lineEnd + lineEnd + "text");
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"alarm_url\"" + lineEnd + lineEnd);
			dos.write((m_myUserName + "으로부터 업무 메시지가 왔습니다").getBytes());
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"updategbn\"" + lineEnd + lineEnd + m_updategbn);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"cp_code\"" + lineEnd + lineEnd + m_cpCode);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"sp_code\"" + lineEnd + lineEnd + m_sp_code);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"title\"" + lineEnd + lineEnd);
			dos.write(m_report_title.getText().toString().getBytes());
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"content_text\"" + lineEnd + lineEnd);
			dos.write(m_report_content.getText().toString().getBytes());
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"docu_stage\"" + lineEnd + lineEnd + m_docu_stage);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"docu_type\"" + lineEnd + lineEnd + m_docu_type);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"q_idx\"" + lineEnd + lineEnd + m_qid);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"a_idx\"" + lineEnd + lineEnd + m_aid);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// The file part carries the full local path as its filename, and the blank line after
			// it precedes the raw bytes.
			dos.writeBytes("Content-Disposition: form-data; name=\"imgfile\";filename=\""+ m_fileFullPath +"\"" + lineEnd);

			dos.writeBytes(lineEnd);

			if(m_fileFullPath != null){

				// available() serves as the file size here; above 3,000,000 bytes the upload
				// stops.
				int bytesAvailable = mFileInputStream.available();

				// This return skips the reply and finish(), and m_fileFullPath is kept, so sending
				// again meets the same limit until a new photo replaces it.
				if (bytesAvailable>3000000) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ReportWritingActivity.this, "사진이 너무 큽니다. 해상도를 낮추고 새로 촬영하세요",
									Toast.LENGTH_LONG).show();
						}
					});
					mFileInputStream.close();
					dos.flush(); // finish upload...
					dos.close();

					return;
				}

				// Copies in chunks of at most 1024 bytes, sizing each read from available(). A
				// 2,500-byte file goes as 1024, 1024 and 452 bytes; then available() is 0, the
				// read asks for 0 bytes, returns 0, and the loop ends.
				int maxBufferSize = 1024;
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);

				byte[] buffer = new byte[bufferSize];
				int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
				Log.d("Test", "image byte is " + bytesRead);

				// Read file
				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bytesAvailable = mFileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
				}

				// CRLF closes the file part, and the boundary with trailing "--" ends the whole
				// body.
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				Log.e("Test", "File is written");
				mFileInputStream.close();
				dos.flush(); // finish upload...

			}

			// The dialog appears only after the body is written, while the reply is awaited; it is
			// dismissed below or in the catch.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_pDialog = ProgressDialog.show(ReportWritingActivity.this, "", "데이터를 전송하는 중...");

					m_msgWaitHandler.sendEmptyMessage(0);
					m_msgCnt = 0;
				}
			});

			// getInputStream waits for the server's reply, which is read as UTF-8 with its lines
			// rejoined by newlines.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
				     StringBuffer buffer2 = new StringBuffer();
				     String line = "";
				     while ((line = in.readLine()) != null){
				       buffer2.append(line);
				       buffer2.append("\n");
				     }
				     in.close();
			
			String buffer = buffer2.toString();
			
			// The reply is scanned from offset 50 for "<result>", and the 4 characters after the
			// 8-character tag are compared, so "<result>true" yields "true". If a tag is absent,
			// indexOf returns -1 and substring throws; the catch tells the user, and the screen
			// stays open.
			int loc_result_start = buffer.indexOf("<result>", 50);
			int loc_result_end = loc_result_start + 8 +4;

			if("true".equals(buffer.substring(loc_result_start + 8, loc_result_end))){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ReportWritingActivity.this, "서버에 성공적으로 전송하였습니다",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			else{
				// On failure the text between "<reason>" and "</reason>" is shown, so
				// "<reason>nouser</reason>" gives "nouser".
				loc_result_start = buffer.indexOf("<reason>", 50);
				loc_result_end = buffer.indexOf("</reason>", 50);
				
				final String reason = buffer.substring(loc_result_start + 8, loc_result_end);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ReportWritingActivity.this, "서버에 전송을 실패하였습니다("+reason+")",
								Toast.LENGTH_LONG).show();
					}
				});

				
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_pDialog.dismiss();
				}
			});
			
			// Cleared once a reply has been handled, success or not; finish() follows after the
			// try.
			m_fileFullPath = null;

			//close the streams //
			
			dos.close();
		} catch (Exception e) {
			// Any failure lands here, including a missing tag in the reply; the dialog is
			// dismissed only if shown, since it is created late in the upload.
			Log.d("Test", "exception " + e.getMessage());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_pDialog != null && m_pDialog.isShowing()) {
						m_pDialog.dismiss();
					}
					Toast.makeText(ReportWritingActivity.this, "서버에 전송을 실패하였습니다", Toast.LENGTH_LONG).show();
				}
			});
			return;
		} finally {
			// Runs on every exit, including the size-limit return that already closed the stream;
			// a second close has no effect.
			if (mFileInputStream != null) {
				try {
					mFileInputStream.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// This call sits outside the try, so a completed image upload ends the screen. The
		// no-image branch, the size-limit branch and a caught exception return before it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReportWritingActivity.this.finish();
			}
		});


	}

	/**
	 * The receiver button opens the picker, the send button starts the upload, and the image opens
	 * the camera.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.report_receiver_btn) {
			SelPopUp();

		} else if (v.getId() == R.id.report_send) {

			// The upload waits on the network, so it runs off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					doFileUpload();
				}
			}).start();

		} else if(v.getId() == R.id.report_attachedImg){
			// onActivityResult reads the photo path from this activity's "path" extra.
			Intent intent = new Intent(this,
					CameraActivity.class);
			startActivityForResult(intent, REQ_CAMERA_ACTIVITY);
		}
	}

	/**
	 * Only a RESULT_OK camera result changes state; a cancelled capture keeps any earlier path.
	 */
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		switch( requestCode )
		{
		case REQ_CAMERA_ACTIVITY:
			if( resultCode == RESULT_OK )
			{
				m_fileFullPath = data.getStringExtra("path");

				// The reduced decode only fills the preview; doFileUpload streams the full file
				// from m_fileFullPath.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8; //얼마나 줄일것인지. 2^3 = 8 = 1/8 

				//경로를 통해 비트맵으로 전환
				Bitmap bm = BitmapFactory.decodeFile(m_fileFullPath, options);

				m_camera.setImageBitmap(bm);

			}
			break;
		}
	}
	

	/**
	 * Tapping a member toggles it in the ";"-joined receiver lists. Removal rebuilds the list
	 * without every entry equal to that member, so removing B from "A;B;C" gives "A;C". The name
	 * at the removed code's position is dropped, so names stay in step with codes. The dialog is closed after each
	 * tap.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// The selected flag lives on the GroupMemberListData object, so it survives reopening the
		// popup, which reuses the same objects.
		if (!m_memberList.get(groupPosition).get(childPosition).getSelected()) {
			m_memberList.get(groupPosition).get(childPosition).setSelected(true);
			// With an empty list the first code is stored without a leading ";".
			if ("".equals(m_receiver_user_code)) {
				m_receiver_user_code = m_memberList.get(groupPosition).get(childPosition).getCpUserCode();
				m_receiver_user_name = m_memberList.get(groupPosition).get(childPosition).getCpName();
			} else {
				m_receiver_user_code += ";" + m_memberList.get(groupPosition).get(childPosition).getCpUserCode();
				m_receiver_user_name += ";" + m_memberList.get(groupPosition).get(childPosition).getCpName();
			}
		} else {
			m_memberList.get(groupPosition).get(childPosition).setSelected(false);
			
			// Removing the last receiver, such as A from "A", leaves "", so the next selection
			// takes the empty-list branch again.
			String[] tmp = m_receiver_user_code.split(";");
			
			String left = "";
			// Index of the last matching code, used to drop the name at the same position.
			int removedIdx = -1;
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i].equals(m_memberList.get(groupPosition).get(childPosition).getCpUserCode())) {
					removedIdx = i;
				}
				if (!tmp[i].equals(m_memberList.get(groupPosition).get(childPosition).getCpUserCode())) {
					if ("".equals(left)) {
						left = tmp[i];
					} else {
						left += ";" + tmp[i];
					}
				}
			}
			
			m_receiver_user_code = left;
			
			tmp = m_receiver_user_name.split(";");
			
			left = "";
			for (int i = 0; i < tmp.length; i++) {
				if (i != removedIdx) {
					if ("".equals(left)) {
						left = tmp[i];
					} else {
						left += ";" + tmp[i];
					}
				}
			}
			
			m_receiver_user_name = left;
			
		}
		// Shows the selected names joined with ";".
		m_report_receiver.setText(m_receiver_user_name);
		m_itemDialog.dismiss();
		
		// Returns false, reporting the click as not handled here.
		return false;
	}

	/**
	 * Returning false lets the list expand or collapse the tapped group as it does by default.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}

	/**
	 * Builds the receiver picker from the two server replies: one group per stored name, each
	 * holding the members whose cp_part equals that group's code. Returns early while no group
	 * names are stored.
	 */
	@SuppressWarnings("deprecation")
	public void SelPopUp() {
		if (m_groupClassifyName == null) {
			return;
		}
		
		if (m_groupClassifyName.size() == 0) {
			return;
		}
		
		m_groupList.clear();
		m_memberList.clear();
		
		for (int groupIdx = 0; groupIdx < m_groupClassifyName.size(); groupIdx++) {
			m_groupList.add(m_groupClassifyName.get(groupIdx));
			ArrayList<GroupMemberListData> sub = new ArrayList<GroupMemberListData>(); 
			// A member appears only under a group whose code, such as "cp0102", equals its
			// cp_part; members that match no code are left out.
			for (int elmtIdx = 0; elmtIdx < m_groupMemberData.size(); elmtIdx++) {
				
				if (m_groupClassifyCode.get(groupIdx).equals(m_groupMemberData.get(elmtIdx).getCpPart())) {
					// References, not copies, are added, so flags set in the popup stay on the
					// objects in m_groupMemberData.
					sub.add(m_groupMemberData.get(elmtIdx));
				}
			}
			m_memberList.add(sub);
		}

		GroupMemberExpandableListAdapter m_adapter = new GroupMemberExpandableListAdapter(this, m_groupList, m_memberList);
		
		LinearLayout layout = (LinearLayout)m_inflater.inflate(R.layout.form_report_group_member_list_dialog, null);
		
		ExpandableListView m_groupElmtList = (ExpandableListView) layout.findViewById(R.id.form_group_elmt_list);

		m_groupElmtList.setAdapter(m_adapter);
		m_groupElmtList.setOnGroupClickListener(this);
		m_groupElmtList.setOnChildClickListener(this);
		m_groupElmtList.setOnGroupCollapseListener(this);
		m_groupElmtList.setOnGroupExpandListener(this);
		
		AlertDialog.Builder memberSel = new AlertDialog.Builder(this);
		  memberSel.setTitle("보고 대상 선택");
		  memberSel.setIcon(R.drawable.dlg_icon);

		  memberSel.setView(layout);
		  memberSel.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
		    
			   dialog.dismiss();
		   }
		  });

		  // Kept so onChildClick can dismiss the dialog after each tap.
		  m_itemDialog = memberSel.show();



	}

	/**
	 * Collects the text of each part_div2_code, part_div3_code and part_div3_name element into
	 * three lists that are later matched by index, so each record needs all three with text. The
	 * parser reads euc-kr. A list goes into the Bundle only if non-empty, so a missing key tells
	 * mGroupClassifyHandler the data is unusable; a parse error keeps whatever was collected.
	 */
	public Bundle groupClassifyXmlParsing(HttpEntity resEntity) {
		Bundle b = new Bundle();

		String nodeName = "";
		boolean tagType = true;          // true : open tag, false : close tag

		ArrayList<String> div2Code_node = new ArrayList<String>();
		ArrayList<String> div3Code_node = new ArrayList<String>();
		ArrayList<String> div3Name_node = new ArrayList<String>();

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(resEntity.getContent(), "euc-kr");
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					nodeName = parser.getName();
					tagType = true;
				} else if (eventType == XmlPullParser.TEXT) {
					// Text is taken only while no end tag has followed the last start tag, so
					// whitespace after a closing tag is not recorded under the previous element's
					// name.
					if(tagType) {
						if ("part_div2_code".equals(nodeName)) {
							div2Code_node.add(parser.getText());
						} else if ("part_div3_code".equals(nodeName)) {
							div3Code_node.add(parser.getText());
						} else if ("part_div3_name".equals(nodeName)) {
							div3Name_node.add(parser.getText());
						} 
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					tagType = false;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (div2Code_node.size() != 0) {
			b.putStringArrayList("div2", div2Code_node);
		}
		
		if (div3Code_node.size() != 0) {
			b.putStringArrayList("div3", div3Code_node);
		}
		
		if (div3Name_node.size() != 0) {
			b.putStringArrayList("div3Name", div3Name_node);
		}

		return b;
	}


	
	/**
	 * Same scheme as groupClassifyXmlParsing for cp_part, cp_name and cp_usercode, whose lists
	 * mGroupElmtHandler combines by index into members.
	 */
	public Bundle GroupElmtsXmlParsing(HttpEntity resEntity) {
		Bundle b = new Bundle();

		String nodeName = "";
		boolean tagType = true;          // true : open tag, false : close tag

		ArrayList<String> part_node = new ArrayList<String>();
		ArrayList<String> name_node = new ArrayList<String>();
		ArrayList<String> usercode_node = new ArrayList<String>();

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(resEntity.getContent(), "euc-kr");
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					nodeName = parser.getName();
					tagType = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if(tagType) {
						if ("cp_part".equals(nodeName)) {
							part_node.add(parser.getText());
						} else if ("cp_name".equals(nodeName)) {
							name_node.add(parser.getText());
						} else if ("cp_usercode".equals(nodeName)) {
							usercode_node.add(parser.getText());
						} 
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					tagType = false;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (part_node.size() != 0) {
			b.putStringArrayList("cp_part", part_node);
		}
		
		if (name_node.size() != 0) {
			b.putStringArrayList("cp_name", name_node);
		}
		
		if (usercode_node.size() != 0) {
			b.putStringArrayList("cp_usercode", usercode_node);
		}

		return b;
	}

	
	
	/**
	 * Reads only "result" and stops at the first end tag, so "<r><result>true</result>...</r>"
	 * yields "true", while a reply whose first closed element is another tag yields a Bundle
	 * without it, which mDefaultHandler reports as rejected. A parse error returns null, which it
	 * reports as an error.
	 */
	public Bundle DefaultXmlParsing(HttpEntity resEntity) {
		
		Bundle b = new Bundle();

		String nodeName = "";

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(resEntity.getContent(), "euc-kr");
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					nodeName = parser.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					if ("result".equals(nodeName)) {
						b.putString(nodeName, parser.getText());
					} 
				} else if (eventType == XmlPullParser.END_TAG) {
					// 첫 번째 닫는 태그에서 파싱 종료
					return b;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return b;
	}
	
	
	
	/**
	 * Parses the reply on whatever thread calls it and hands the Bundle, under "resp", to the
	 * Handler chosen by m_cmd. The Handlers are created with the activity on the main thread, so
	 * their handleMessage runs there and may touch views.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity resEntity  = response.getEntity();

			Bundle b = new Bundle();
			
			if (m_cmd == CMD_GET_GROUP_CLASSIFY) {
				Message msg = mGroupClassifyHandler.obtainMessage();
				b.putBundle("resp", groupClassifyXmlParsing(resEntity));
				msg.setData(b);
				mGroupClassifyHandler.sendMessage(msg);
			} else if (m_cmd == CMD_GET_GROUP_ELMT_CLASSIFY) {
				Message msg = mGroupElmtHandler.obtainMessage();
				b.putBundle("resp", GroupElmtsXmlParsing(resEntity));
				msg.setData(b);
				mGroupElmtHandler.sendMessage(msg);
			} else {
				Message msg = mDefaultHandler.obtainMessage();
				b.putBundle("resp", DefaultXmlParsing(resEntity));
				msg.setData(b);
				mDefaultHandler.sendMessage(msg);
			}
			
			return null;
		}

	};




	/**
	 * Stores one entry per distinct code "cp"+div2+div3, keeping the first name seen, then starts
	 * the member request. On null or incomplete data it only shows a toast, and the member request
	 * is not made.
	 */
	private Handler mGroupClassifyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each reply Handler calls interrupt() on the request whose reply it received before
			// reading the data.
			serverRequest_insert.interrupt();
			
			Bundle resp = msg.getData().getBundle("resp");
			
			if (resp == null) {
				Toast.makeText(ReportWritingActivity.this, "공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();	
			} else {
				if ((resp.getStringArrayList("div2") == null) || (resp.getStringArrayList("div3") == null) || (resp.getStringArrayList("div3Name") == null)) {
					Toast.makeText(ReportWritingActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
				} else {
					// 그룹 리스트 데이터 구성
					m_groupClassifyName.clear();
					m_groupClassifyCode.clear();
					// The div3 list drives the loop, so the other two lists must be at least as
					// long; div2 "01" and div3 "02" give code "cp0102", and a later row with the
					// same code is skipped.
					for (int i = 0; i < resp.getStringArrayList("div3").size(); i++) {
						// 겹치는 것이 있는지 찾아보자
						
						// 그룹코드 + 그룹순번
						String code = "cp" + resp.getStringArrayList("div2").get(i) + resp.getStringArrayList("div3").get(i);

						// The lists were just cleared, so for i == 0 adding directly matches what
						// the search below would do.
						if (i == 0) {
							m_groupClassifyName.add(resp.getStringArrayList("div3Name").get(i));
							m_groupClassifyCode.add(code);
						} else {
							// 겹치는 것이 없는 그룹을 삽입한다.
							int j;
							for (j = 0; j < m_groupClassifyCode.size(); j++) {
								if (m_groupClassifyCode.get(j).equals(code)) {
									break;
								}
							}

							// j reaches the size only when no stored code matched.
							if (j == m_groupClassifyCode.size()) {
								m_groupClassifyName.add(resp.getStringArrayList("div3Name").get(i));
								m_groupClassifyCode.add(code);
							}
						}
					}
					
					sendGroupMemberClassifyToServer();
				}
			}
		}
	};


	/**
	 * Clears the member list first, so a failed or empty reply leaves no members, then builds one
	 * unselected GroupMemberListData per cp_part entry, taking the name and user code at the same
	 * index.
	 */
	private Handler mGroupElmtHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			
			Bundle resp = msg.getData().getBundle("resp");
			
			m_groupMemberData.clear();
			
			if (resp == null) {
				Toast.makeText(ReportWritingActivity.this, " 구성원 항목이 없습니다", Toast.LENGTH_SHORT).show();	
			} else {
				if ((resp.getStringArrayList("cp_part") == null) || (resp.getStringArrayList("cp_usercode") == null) || (resp.getStringArrayList("cp_name") == null)) {
					Toast.makeText(ReportWritingActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
				} else {
					// 그룹 리스트 데이터 구성
					ArrayList<String> x = new ArrayList<String>();
					String partTmp = "";
					
					for (int i = 0; i < resp.getStringArrayList("cp_part").size(); i++) {
						// 그룹코드 + 그룹순번
						String elmt_part = resp.getStringArrayList("cp_part").get(i);
						
						if (!partTmp.equals(elmt_part)) {
							x.add(elmt_part);
							partTmp = elmt_part;
						}
						
						m_groupMemberData.add(new GroupMemberListData(resp.getStringArrayList("cp_part").get(i), resp.getStringArrayList("cp_name").get(i)
								, resp.getStringArrayList("cp_usercode").get(i), false));
						
					}
				}
			}
		}
	};
	
	
	
	/**
	 * Handles the reply to sendReportToServer: "true" in result means sent, any other or missing
	 * value means rejected, and a null Bundle means a parse error. Each case dismisses the dialog
	 * and finishes the screen.
	 */
	private Handler mDefaultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			Bundle b = msg.getData().getBundle("resp");
			
			if(b != null){
				if("true".equals(b.getString("result"))){
					Toast.makeText(ReportWritingActivity.this, "보고서 작성이 전송되었습니다.", Toast.LENGTH_SHORT).show();	
				} else {
					Toast.makeText(ReportWritingActivity.this, "보고서 작성이 거절되었습니다.", Toast.LENGTH_SHORT).show();	
				}
			} else {
				Toast.makeText(ReportWritingActivity.this, "보고서 작성 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();				
			}
			
			m_pDialog.dismiss();
			
			ReportWritingActivity.this.finish();			
		}
	};


}
