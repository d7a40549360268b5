/*
 * Records a shop visit from a photo and a memo. The take_picture button starts CameraActivity.
 * onActivityResult stores the returned path in m_fileFullPath, decodes a downsampled bitmap, turns
 * wide images upright and shows the result in a zoomable view. The visit_record button works only
 * when a path is set; it opens a memo dialog whose confirm button calls doFileUpload. doFileUpload
 * posts a multipart request with the company, shop and user codes, the time the screen opened, the
 * memo and the image, then reads the XML reply. m_fileFullPath is the shared state: the camera
 * result sets it, a received reply clears it, and the dialog closes the screen only once it is
 * null. DefaultXmlParsing and the two handlers turn a reply's result element into a toast.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.quarafen.photoview.PhotoViewAttacher;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class S3_OperatingSpVisitRecordActivity extends MyBaseActivity implements
		View.OnClickListener {

	private DBAdapter m_dbAdapter;
	private int m_group;
	private String m_sp_code; // 가맹점 코드
	private String m_cpCode;
	private String m_mySerial;
	private LayoutInflater m_inflater;

	static final int WAIT_CAM_RESPOND = 10;
	static final int NOT_WAIT_CAM_RESPOND = 20;

	/**
	 * Request code matched in onActivityResult to recognise the camera's result.
	 */
	static final int REQ_CAMERA_ACTIVITY = 333;

	/**
	 * Fixed in onCreate as 14 digits, so every upload from this screen sends the time the screen
	 * opened, not the time of sending.
	 */
	private String m_curDateTime;

	private boolean m_helpLayout = false;

	private ImageView m_camera;

	PhotoViewAttacher m_Attacher;

	private ServerRequest serverRequest_insert = null;

	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	/**
	 * Multipart pieces; the boundary written between parts must match the one declared in the
	 * Content-Type header exactly.
	 */
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";

	/**
	 * Null until the camera returns a path, and reset to null after the server has replied.
	 */
	private String m_fileFullPath; // 촬영이미지 전체 경로

	static final int DIALOG_1 = 1;
	static final int DIALOG_2 = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_sp_visit_record);

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		// 인텐트로부터 그룹번호 및 가맹점 코드 받아오기
		Intent intent = getIntent();
		m_group = intent.getIntExtra("group", 1);
		m_sp_code = intent.getStringExtra("sp_code");

		// The cursor is closed on both branches; a missing user row leads to placeholder codes.
		Cursor user = m_dbAdapter.retrieveUser(m_group);
		if (user.getCount() != 0) {
			m_cpCode = user
					.getString(user.getColumnIndex("cp_code"));
			m_mySerial = user.getString(user
					.getColumnIndex("my_serial"));
		} else {
			m_cpCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
		}
		user.close();

		m_dbAdapter.close();

		m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		m_camera = (ImageView) findViewById(R.id.visit_img);
		
		ImageView btnTakePicture = (ImageView) findViewById(R.id.take_picture);
		btnTakePicture.setOnClickListener(this);
		// Wraps m_camera for zooming and must be updated after each image change.
		m_Attacher = new PhotoViewAttacher(m_camera);
		

		Button btnVisitReport = (Button) findViewById(R.id.visit_record);
		btnVisitReport.setOnClickListener(this);

		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat CurYearFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		m_curDateTime = CurYearFormat.format(date);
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
	 * Expects m_fileFullPath to point at the photo; onClick checks it before the memo dialog. Runs
	 * on the calling thread and waits for the server reply. Exceptions are logged and a failure
	 * message is shown.
	 */
	public void doFileUpload(String visitMemo) {
		FileInputStream mFileInputStream = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		try {

			// The file is opened before any connection, so a missing file goes straight to the
			// catch with a failure toast.
			mFileInputStream = new FileInputStream(m_fileFullPath);
			URL connectUrl = new URL(getResources().getString(R.string.SERVER_BASE_URL)+"SV_Put_Visit_Record.php");
			Log.d("Test", "mFileInputStream  is " + mFileInputStream);

			// HttpURLConnection 생성
			conn = (HttpURLConnection) connectUrl
					.openConnection();
			
			// Input / Output Stream 허용
			conn.setDoInput(true);
			conn.setDoOutput(true);

			// 캐시 사용 안함
			conn.setUseCaches(false);
			// POST 방식으로 설정
			conn.setRequestMethod("POST");
			// keep-alive로 설정
			conn.setRequestProperty("Connection", "Keep-Alive");
			// content-type을 multipart/form-data;boundary=*****로 설정
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
					+ boundary);

			// 파일을 보낼 전송 스트림 생성
			dos = new DataOutputStream(conn.getOutputStream());

			// Each text field is written as a boundary line, a header line, a blank line, the
			// value, then CRLF.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"cp_code\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(m_cpCode);
			dos.writeBytes(lineEnd);

			// sp_code 데이터 보내기
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"sp_code\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(m_sp_code);
			dos.writeBytes(lineEnd);

			// user 데이터 보내기
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"user\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(m_mySerial);
			dos.writeBytes(lineEnd);
			
			// 현재 날짜와 시간 데이터 보내기
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"datetime\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(m_curDateTime);
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"visit_memo\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// writeBytes keeps only the low byte of each char, which suits the plain codes above;
			// the memo is written with getBytes() in the platform default charset instead.
			dos.write(visitMemo.getBytes());
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"imgfile\";filename=\"" + m_fileFullPath + "\"" + lineEnd);
			dos.writeBytes(lineEnd);

			// 이미지 데이터 보내기
			int bytesAvailable = mFileInputStream.available();

			// Files over 3,000,000 bytes are refused. m_fileFullPath keeps its value, so the
			// dialog does not close the screen and a new photo can be taken.
			if (bytesAvailable > 3000000) {
				Toast.makeText(this,
						"사진이 너무 큽니다. 해상도를 낮추고 새로 촬영하세요",
						Toast.LENGTH_LONG).show();
				mFileInputStream.close();
				dos.flush();
				dos.close();

				return;
			}

			// Copies in chunks of up to 1024 bytes: a 2500-byte file is sent as 1024, 1024 and 452
			// bytes, after which available() is 0 and the read of 0 bytes ends the loop.
			int maxBufferSize = 1024;

			int bufferSize = Math.min(bytesAvailable, maxBufferSize);

			byte[] buffer = new byte[bufferSize];
			// 파일 데이터를 버퍼에 저장
			int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
			Log.d("Test", "image byte is " + bytesRead);
			// 서버로 파일 전송
			while (bytesRead > 0) {

				dos.write(buffer, 0, bufferSize);
				bytesAvailable = mFileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = mFileInputStream.read(buffer, 0, bufferSize);

			}
			// Ends the file part with CRLF, then writes the closing boundary with its trailing two
			// hyphens.
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// close streams

			Log.e("Test", "File is written");

			mFileInputStream.close();
			dos.flush(); // finish upload...
			// Shown after the body is flushed and before the reply is read; it is dismissed below
			// or in the catch.
			m_pDialog = ProgressDialog.show(this, "", "데이터를 전송하는 중...");
			m_msgWaitHandler.sendEmptyMessage(0);
			m_msgCnt = 0;

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));

			String tmp = null;
			StringBuffer response = new StringBuffer();
			while ((tmp = br.readLine()) != null) {
				response.append(tmp);
				response.append("\n");
			}
			br.close();

			String res_string = response.toString();
			int begin_index, end_index;
			// The search starts at offset 50, and 8 is the length of "<result>", so begin_index
			// points at the value: a tag at offset 60 gives 68, where "true" is tested.
			begin_index = res_string.indexOf("<result>", 50) + 8;
			end_index = begin_index + 4;

			if (res_string.startsWith("true", begin_index)) {
				Toast.makeText(this, "서버에 성공적으로 전송하였습니다", Toast.LENGTH_LONG)
						.show();
			} else {
				// The reason is shown only when both tags were found in order (begin_index of at
				// least 8 means "<reason>" was present); otherwise the parentheses are empty.
				begin_index = res_string.indexOf("<reason>", 50) + 8;
				end_index = res_string.indexOf("</reason>", 50);
				Toast.makeText(
						this,
						"서버에 전송을 실패하였습니다("
								+ (begin_index >= 8 && end_index >= begin_index ? res_string.substring(begin_index, end_index) : "")
								+ ")", Toast.LENGTH_LONG).show();

			}

			m_pDialog.dismiss();
			// 사진 전송 변수 초기화
			m_fileFullPath = null;
			dos.close();
			

		} catch (Exception e) {
			Log.d("Test", "exception " + e.getMessage());
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			Toast.makeText(this, "서버에 전송을 실패하였습니다", Toast.LENGTH_LONG).show();
		} finally {
			// Runs on every path, including the early return for an oversized file, to release the
			// streams and the connection.
			try {
				if (mFileInputStream != null) {
					mFileInputStream.close();
				}
			} catch (IOException e) {
				Log.d("Test", "exception " + e.getMessage());
			}
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				Log.d("Test", "exception " + e.getMessage());
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 버튼 클릭 이벤트 함수 콜백..
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.visit_record) {
			// An upload needs a photo path, so without one the memo dialog is never shown.
			if (m_fileFullPath == null) {
				Toast.makeText(this, "첨부 이미지가 없습니다. 사진 촬영을 먼저 하세요",
						Toast.LENGTH_SHORT).show();
				return;
			}
			showAlertDialog(DIALOG_2);
		} else if (v.getId() == R.id.take_picture) {
			Intent intent = new Intent(this, CameraActivity.class);
			startActivityForResult(intent, REQ_CAMERA_ACTIVITY);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Intent i;

		switch (requestCode) {
		case REQ_CAMERA_ACTIVITY:
			// A cancelled camera keeps the previous path and image.
			if (resultCode != RESULT_OK) {
				return;
			}
			i = data;
			// The path is stored before decoding, so it is uploaded even if the bitmap below fails
			// to decode.
			m_fileFullPath = i.getStringExtra("path");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 이미지 크기를 축소시킨다. (2의 배수로 지정해야 정상동작)(4인 경우 1/4크기로 줄인다)
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(m_fileFullPath, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample size while half the longer side is still at least 1920: for
			// 4000x3000, 2000 ≥ 1920 gives 2, then 1000 stops, so about 2000x1500 is decoded.
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 1920) {
				options.inSampleSize *= 2;
			}
			// 이미지 옵션을 적용하며 비트맵으로 만들기
			Bitmap bmapImage = BitmapFactory.decodeFile(m_fileFullPath, options);
			if (bmapImage == null) {
				return;
			}

			// 가로로 긴 사진은 폭을 1920 이하로 줄이고 90도 회전한다.
			if (bmapImage.getHeight() < bmapImage.getWidth()) {

				int w = bmapImage.getWidth();
				int h = bmapImage.getHeight();
				// For 2000x1500, h becomes 1500*1920/2000 = 1440 and w becomes 1920, and the 90°
				// rotation yields 1440x1920.
				if (w > 1920) {
					h = (h * 1920) / w;
					w = 1920;
				}

				// 원하는 이미지로 변환한다.
				Matrix m = new Matrix();
				m.postRotate(90);
				// Scaled first and then rotated into a new bitmap; the decoded original is
				// recycled and replaced.
				Bitmap r = Bitmap.createScaledBitmap(bmapImage, w, h, true);
				Bitmap bmapResizeImage = Bitmap.createBitmap(r, 0, 0, w, h, m,
						true);

				bmapImage.recycle();
				bmapImage = bmapResizeImage;
			}

			// 이미지를 변환된 이미지로 셋팅
			m_camera.setImageBitmap(bmapImage);
			// 이미지 변경 후 확대/축소 뷰 갱신
			m_Attacher.update();
			break;
		}
	}

	// 다이얼로그를 호출하는 함수

	private void showAlertDialog(final int dialog_num) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

		final EditText inputEditText;
		int resId = R.drawable.dlg_icon;

		// Only DIALOG_2 builds and shows a dialog; any other value shows nothing.
		switch (dialog_num) {

		case DIALOG_2:
			final LinearLayout alert_linear = (LinearLayout) m_inflater.inflate(
					R.layout.qna_new_question, null);

			inputEditText = (EditText) alert_linear.findViewById(R.id.qna_new);
			inputEditText.setText("");
			// inputEditText 에 포커스를 주지 않아도 키패드가 올라오도록 함
			InputMethodManager i = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Forces the keyboard up for the memo; the confirm handler hides it again.
			i.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			dlgBuilder.setTitle("메모하기");
			dlgBuilder.setIcon(resId);
			dlgBuilder.setView(alert_linear);

			dlgBuilder.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager imm;

							EditText cmt = (EditText) alert_linear
									.findViewById(R.id.qna_new);
							imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(cmt.getWindowToken(), 0);
							
							// An empty memo is replaced with a fixed default text before sending.
							if("".equals(cmt.getText().toString())){
								cmt.setText("메모 없음");
							}

							doFileUpload(cmt.getText().toString());

							// The screen closes once the server has replied; otherwise it stays
							// open so the photo can be retaken or sent again.
							if (m_fileFullPath == null) {
								finish();
							}
						}
					});

			dlgBuilder.show();

			break;

		}
	}

	/**
	 * Keeps the text found under the most recent start tag named "result" and stops at the first
	 * end tag, so the result must come before any closing tag. A parse error keeps what was read,
	 * and the bundle is never null.
	 */
	public Bundle DefaultXmlParsing(HttpEntity resEntity) {
		String tag = "";
		String result = "";
		Bundle bundle = new Bundle();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(resEntity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					if ("result".equals(tag)) {
						result = xpp.getText();
						bundle.putString("result", result);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Nests the parsed bundle under "resp", the key mDefaultHandler reads.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		// 응답을 받으면 핸들러를 호출하면서 파싱한 결과를 핸들러에 넘겨 줍니다.
		public String handleResponse(HttpResponse r)
				throws ClientProtocolException, IOException {
			HttpEntity resEntity = r.getEntity();
			Bundle bundle = new Bundle();
			Message msg = mDefaultHandler.obtainMessage();
			bundle.putBundle("resp", DefaultXmlParsing(resEntity));

			msg.setData(bundle);
			mDefaultHandler.sendMessage(msg);

			return null;
		}
	};

	// 서버 응답 처리 핸들러
	private Handler mDefaultHandler = new Handler() {

		@Override
		// 응답이 있으면 파싱한 결과가 bundle에 저장되서 전송 된다. 각 항목별로 bundle에 put 해준 것을 getString
		// 으로 얻어 내면 된다.
		public void handleMessage(Message msg) {
			// Shows a toast on whether result equals "true", then dismisses the progress dialog.
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");
			if (bundle != null) {
				if ("true".equals(bundle.getString("result"))) {
					Toast.makeText(S3_OperatingSpVisitRecordActivity.this, "방문정보가 전송되었습니다.",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(S3_OperatingSpVisitRecordActivity.this,
							"방문정보 수진 거절되었습니다.", Toast.LENGTH_SHORT).show();
				}
			} else { // 응답이 없는 에러 상황 처리
				Toast.makeText(S3_OperatingSpVisitRecordActivity.this,
						"방문정보 전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}

			m_pDialog.dismiss();

		}
	};
}
