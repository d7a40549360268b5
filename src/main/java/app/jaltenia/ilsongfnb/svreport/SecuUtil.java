/*
 * Groups helpers used across screens: sending an SMS with sent and delivered receivers, saving,
 * scaling and downloading bitmaps, converting between dp and px, sizing a ListView to its rows,
 * date arithmetic, and formatting phone numbers and dates. It also keeps search-list state that
 * textWatcherInput filters into MenuAdapter instances. A registration path reads the current user
 * from the local database, fills request parameters through setParam, and starts a ServerRequest;
 * mResHandler turns the reply into a message for mHandler. The registration methods read the
 * application through m_activity, so they need the two-argument constructor, because the
 * Context-only constructor leaves m_activity null.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.SoundSearcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public class SecuUtil {

	/**
	 * Read only by sendRegistrationToServer and setParam; every other method works through
	 * m_context.
	 */
	private Activity m_activity;
	private Context m_context;

	/**
	 * Assigned when a registration request starts; mHandler interrupts it once the reply message
	 * arrives.
	 */
	private ServerRequest serverRequest_insert = null;
	/**
	 * Search state used by textWatcherInput: m_searchList is the full list, m_newSearchList is
	 * rebuilt for each non-empty query, and m_lv_searchlist must be set before any text change
	 * reaches the watcher.
	 */
	ListView m_lv_searchlist;
	ArrayList<String> m_searchList = new ArrayList<String>();
	ArrayList<String> m_newSearchList = new ArrayList<String>();
	MenuAdapter mAdapter;

	// 기본 생성자
	public SecuUtil(Activity activity, Context context) {

		m_activity = activity;
		m_context = context;

	}

	public SecuUtil(Context context) {

		m_context = context;

	}



	// SMS 발송
	public void sendSMS(String smsBody, String number) {

		if (number == "") return;
		// Numbers shorter than ten characters return at once, so no message is sent and no
		// receiver is registered.
		if (number.length() < 10) return;

		PendingIntent sentIntent    = null, deliveredIntent = null;
		String SENT         = "SMS_SENT";
		String DELIVERED    = "SMS_DELIVERED";
		// Both PendingIntents use request code 0 with their own action, so each broadcast reaches
		// only the receiver registered for its IntentFilter below.
		sentIntent          = PendingIntent.getBroadcast(m_context, 0, new Intent(SENT), 0);
		deliveredIntent     = PendingIntent.getBroadcast(m_context, 0, new Intent(DELIVERED), 0);

		// For when the SMS has been sent
		m_context.registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each receiver unregisters itself on its first broadcast, so every call registers
				// a fresh pair that lives only until its own message reports.
				m_context.unregisterReceiver(this);
				switch (getResultCode()) {

					case Activity.RESULT_OK:

						break;

					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

						break;

					case SmsManager.RESULT_ERROR_NO_SERVICE:

						break;

					case SmsManager.RESULT_ERROR_NULL_PDU:

						break;

					case SmsManager.RESULT_ERROR_RADIO_OFF:

						break;
				}
			}
		}, new IntentFilter(SENT));

		// For when the SMS has been delivered
		m_context.registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				m_context.unregisterReceiver(this);
				switch (getResultCode()) {
					case Activity.RESULT_OK:

						break;

					case Activity.RESULT_CANCELED:

						break;
				}
			}
		}, new IntentFilter(DELIVERED));

		SmsManager smgr = SmsManager.getDefault();
		// A null service-centre address uses the default; the two intents fire the receivers
		// registered above.
		smgr.sendTextMessage(number, null, smsBody, sentIntent, deliveredIntent);

	}


	// 비트맵 이미지 파일로 저장
	public String SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {

		// Stays null when external storage is not mounted or the write fails, so callers must
		// check for null.
		String path = null;

		// 파일 이름에 현재 일시 붙임..
		Calendar c = Calendar.getInstance();
		String year = Integer.toString(c.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, hence the +1. Month and day are padded to two digits so
		// they match the names this method writes, e.g. month 3 becomes "03".
		String month = Integer.toString(c.get(Calendar.MONTH) + 1);
		String day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));

		if(month.length() == 1) month = "0" + month;
		if(day.length() == 1) day = "0" + day;
		

		OutputStream fOut = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The folder comes from the CAMERA_PATH string resource and is created when absent;
			// only an existing folder is swept for old files.
			String cameraPath = m_context.getResources().getString(R.string.CAMERA_PATH);
			File mFolder;
			mFolder = new File(cameraPath);
			if (!mFolder.exists()) {
				mFolder.mkdirs();
			} else {
				File[] lstFiles = mFolder.listFiles();

				int intlstFiles = lstFiles.length;

				// 오늘 날짜가 아닌 파일은 삭제
				for (int i = 0; i < intlstFiles; i++) {
					if (lstFiles[i].isFile()) {
						String strFileName = lstFiles[i].getName();

						// Names are split on dots, and a file whose first three parts are not
						// today's year, month and day is deleted, so only today's files are kept.
						String[] arrstrName = strFileName.split("\\.");

						if (!(arrstrName[0].equals(year) && arrstrName[1].equals(month) && arrstrName[2].equals(day))) {
							lstFiles[i].delete();
						}

					}
				}

			}

			String fullPath = null;

			String strTemp = null;

			strTemp = strFilePath;

			// The name is strFilePath followed by year.month.day.hour.minute.second. The time
			// parts are not padded, so 9:05:07 is written as "9.5.7". Two saves in the same second
			// build the same name, and the stream then overwrites the first file.
			strTemp += year;
			strTemp += ".";
			strTemp += month;
			strTemp += ".";
			strTemp += day;
			strTemp += ".";
			strTemp += Integer.toString(c.get(Calendar.HOUR_OF_DAY));
			strTemp += ".";
			strTemp += Integer.toString(c.get(Calendar.MINUTE));
			strTemp += ".";
			strTemp += Integer.toString(c.get(Calendar.SECOND));

			// cameraPath is joined to the name without a separator, so the resource value must end
			// with one.
			fullPath = cameraPath + strTemp + ".jpg";
			// The path is set before writing and cleared again if the write fails.
			path = fullPath;

			File file = new File(fullPath);
			try {
				file.createNewFile();
				fOut = new FileOutputStream(file);
				// Written at JPEG quality 100; a false result from compress also clears the
				// returned path.
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) path = null;

			} catch (Exception e) {
				path = null;
				e.printStackTrace();
			} finally {
				try {
					// Runs on success and on failure, so the stream is closed either way.
					if (fOut != null) fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return path;

	}
	// 비트맵 리사이즈
	public Bitmap BitmapResize(Bitmap inputBitmap, int targetWidth) {
		
		// Only shrinks: a bitmap no wider than targetWidth comes back as a same-size scaled copy.
		float ifWidth = 0;
		float ifHeigth = 0;
		
		ifWidth = inputBitmap.getWidth();
		ifHeigth = inputBitmap.getHeight();
		
		// 현재 이미지가 타겟보다 크다면...
		if (ifWidth > targetWidth) {
			
			// 여기서 리사이징 하기 위해 이미지 비율을 구합니다.
			float mWidth = (float) targetWidth;
			float mPercent = 0;
			

			// 현재 타겟으로 삼는 길이에서 퍼센티지를 구합니다.
			mPercent = (mWidth / ifWidth) * 100;
			mPercent = mPercent / 100;
			
			ifWidth *= mPercent;
			ifHeigth *= mPercent;

		}

		// The int casts truncate, so 1000x333 resized to 500 becomes 500x166.
		return Bitmap.createScaledBitmap(inputBitmap, (int) ifWidth,
				(int) ifHeigth, true);
		
	}
	
	// 비트맵 리사이즈
	public Bitmap BitmapScaledResize(Bitmap inputBitmap, float nolScale) {


		float ifWidth = inputBitmap.getWidth();
		float ifHeigth = inputBitmap.getHeight();
		
		// 주어진 배율로 나눕니다.
		ifWidth = ifWidth / nolScale;
		ifHeigth = ifHeigth / nolScale;

		return Bitmap.createScaledBitmap(inputBitmap, (int) ifWidth,
				(int) ifHeigth, true);

	}
	
	// URL 이미지 뿌려주기
	public Bitmap GetImageFromURL(String strURL) {

		// Any failure, whether a malformed URL, a network error or a stream error, is logged under
		// "conn_testTag" and yields null. decodeStream can also return null for data it cannot
		// decode.
		Bitmap bmImg = null;

		try {

			URL imgUrl = new URL(strURL);
			InputStream imgStream;
			imgStream = imgUrl.openStream();
			// The inner finally closes the stream even when decoding throws.
			try {
				bmImg = BitmapFactory.decodeStream(imgStream);
			} finally {
				imgStream.close();
			}

		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			Log.d("conn_testTag", sw.toString());
		}

		return bmImg;

	}

	// 이미지 사이즈 줄이려고
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Expects outWidth and outHeight already filled, usually by a bounds-only decode. It
		// returns 1 when the image already fits.
		int inSampleSize = 1;
		
		int height = options.outHeight;
		int width = options.outWidth;
		
		if (height > reqHeight || width > reqWidth) {
		
			int halfHeight = height / 2;
			int halfWidth = width / 2;

		// Calculate the largest inSampleSize value that is a power of 2 and keeps both
		// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	// Bitmap을 jpeg 파일로 변환하는 함수

	public void saveBitmaptoJpeg(Bitmap bitmap, String folder, String name) {

		// The target is the external storage root, then "/folder/", then name + ".jpg". Missing
		// folders are created and an existing file is overwritten. Errors are only logged, and the
		// caller gets no result.
		String ex_storage = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String fileName = name + ".jpg";

		String folder_name = "/" + folder + "/";
		String file_name = fileName;

		String string_path = ex_storage + folder_name;

		FileOutputStream out = null;

		try {

			File file_path;
			file_path = new File(string_path);

			if (!file_path.isDirectory()) {
				file_path.mkdirs();
			}

			out = new FileOutputStream(string_path + file_name);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

		} catch (FileNotFoundException exception) {
			Log.e("FileNotFoundException", exception.getMessage());
		} catch (IOException exception) {
			Log.e("IOException", exception.getMessage());
		}

	}

	// Dp 값 getter
	public int dpToPx(Context context, int dp) {

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// The multiplier is the horizontal physical dpi over DENSITY_DEFAULT (160), e.g. xdpi 320
		// gives 2.0, so 10 dp becomes 20 px.
		float multiplier = metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
		int px = Math.round(dp * multiplier);

		return px;

	}

	// Px 값 getter
	public int pxToDp(Context context, int px) {

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		float multiplier = metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
		// Applies the same multiplier in reverse, rounding both ways, so a dp to px to dp round
		// trip can be off by one.
		int dp = Math.round(px / multiplier);

		return dp;

	}

	// List 높이 자동 재정의
	public void setListViewHeightBasedOnItems(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();

		// Without an adapter the view is left unchanged.
		if (listAdapter != null) {

			int numberOfItems = listAdapter.getCount();

			// 아이템 마다의 높이를 구해서 더한다.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {

				// Each row is built fresh with no recycled view and measured with no size limit,
				// so the sum is the rows' natural heights.
				View item = listAdapter.getView(itemPos, null, listView);

				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();

			}

			// 총 구분선 높이를 구한다.
			int totalDividersHeight = listView.getDividerHeight()
					* (numberOfItems - 1);

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();

		}

	}

	// 날짜 일수 차이 검산 "YYYYMMDD"
	public long diffOfDate(String nowDate, String loopDate) {

		// Both strings are parsed as yyyyMMdd. The result is loopDate minus nowDate in whole days
		// of 86,400,000 ms, truncated toward zero, so dates three days apart give 3, or -3 when
		// reversed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date nowD = null;
		Date loopD = null;
		try {
			nowD = sdf.parse(nowDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		try {
			loopD = sdf.parse(loopDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		long dateDiff = (loopD.getTime() - nowD.getTime())
				/ (1000 * 60 * 60 * 24);

		return dateDiff;

	}

	// 날짜 오프셋 구하기 "YYYYMMDD"
	public String getOffsetDate(String strDate, int Offset) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		Calendar calOriginDate = Calendar.getInstance();
		Date originDate;
		try {
			originDate = sdf.parse(strDate);
		} catch (ParseException e1) {
			originDate = null;
			e1.printStackTrace();
		}
		calOriginDate.setTime(originDate);
		// Calendar.add rolls over month and year ends, and a negative Offset moves backward; the
		// result is formatted back as yyyyMMdd.
		calOriginDate.add(Calendar.DAY_OF_MONTH, Offset);

		return sdf.format(calOriginDate.getTime());

	}

	// 전화번호 형식 정의
	public String formatPhoneNumber(String telNo) {

		// Expects digits only. Lengths other than 8 to 12 are returned unchanged; e.g. "12345678"
		// becomes "1234-5678".
		String formatTelNo = telNo;

		if (telNo.length() == 8) {
			formatTelNo = telNo.substring(0, 4) + "-" + telNo.substring(4);
		} else if (telNo.length() == 9) {
			formatTelNo = telNo.substring(0, 2) + "-" + telNo.substring(2, 5)
					+ "-" + telNo.substring(5);
		} else if (telNo.length() == 10) {
			// Ten digits split as 2-4-4 when starting "02", e.g. "0212345678" to "02-1234-5678",
			// and otherwise as 3-3-4, e.g. "0311234567" to "031-123-4567".
			if ("02".equals(telNo.substring(0, 2))) {
				formatTelNo = telNo.substring(0, 2) + "-"
						+ telNo.substring(2, 6) + "-" + telNo.substring(6);
			} else {
				formatTelNo = telNo.substring(0, 3) + "-"
						+ telNo.substring(3, 6) + "-" + telNo.substring(6);
			}
		} else if (telNo.length() == 11) {
			formatTelNo = telNo.substring(0, 3) + "-" + telNo.substring(3, 7)
					+ "-" + telNo.substring(7);
		} else if (telNo.length() == 12) {
			formatTelNo = telNo.substring(0, 4) + "-" + telNo.substring(4, 8)
					+ "-" + telNo.substring(8);
		}

		return formatTelNo;

	}

	// 날짜 형식 정의 "yyyy-MM-dd"
	public String formatDateDash(String strDate) {

		String date = "";

		// Input shorter than 6 characters gives an empty string. Six characters give an empty day
		// part, and anything past index 6 all goes into the day, so "yyyyMMdd" becomes
		// "yyyy-MM-dd".
		if (strDate.length() >= 6) {
			date = strDate.substring(0, 4) + "-" + strDate.substring(4, 6)
					+ "-" + strDate.substring(6);
		}

		return date;

	}

	// 날짜 형식 정의 "yyyy.MM.dd"
	public String formatDateDot(String strDate) {

		String date = "";

		// Same slicing as formatDateDash, with dots as separators.
		if (strDate.length() >= 6) {
			date = strDate.substring(0, 4) + "." + strDate.substring(4, 6)
					+ "." + strDate.substring(6);
		}

		return date;

	}

	// 날짜 형식 정의 "yyyy.\nMM.dd"
	public String formatDateDotSplitYear(String strDate) {

		String date = "";

		// Same slicing, with a line break after the year so it shows on two lines.
		if (strDate.length() >= 6) {
			date = strDate.substring(0, 4) + ".\n" + strDate.substring(4, 6)
					+ "." + strDate.substring(6);
		}

		return date;

	}

	// 날짜 형식 정의 "yyyy년mm월dd일"
	public String formatDateKor(String strDate) {

		String date = "";

		// Same slicing, with the Korean year, month and day markers after each part.
		if (strDate.length() >= 6) {
			date = strDate.substring(0, 4) + "년" + strDate.substring(4, 6)
					+ "월" + strDate.substring(6) + "일";
		}

		return date;

	}

	// 날짜 및 시간 형식 정의 "yyyy.MM.dd HH:mm:ss"
	public String formatDateTimeDot(String strDate) {

		String date = "";

		// Needs at least 12 characters ("yyyyMMddHHmm"). Everything from index 12 becomes the
		// seconds, so a 12-character input ends with an empty seconds part after the colon.
		if (strDate.length() >= 12) {
			date += strDate.substring(0, 4) + ".";
			date += strDate.substring(4, 6) + ".";
			date += strDate.substring(6, 8) + " ";
			date += strDate.substring(8, 10) + ":";
			date += strDate.substring(10, 12) + ":";
			date += strDate.substring(12);
		}

		return date;

	}

	// 날짜 및 시간 형식 정의 "yyyy-MM-dd HH:mm:ss"
	public String formatDateTimeDash(String strDate) {

		String date = "";

		// Same layout as formatDateTimeDot with dashes in the date part.
		if (strDate.length() >= 12) {
			date += strDate.substring(0, 4) + "-";
			date += strDate.substring(4, 6) + "-";
			date += strDate.substring(6, 8) + " ";
			date += strDate.substring(8, 10) + ":";
			date += strDate.substring(10, 12) + ":";
			date += strDate.substring(12);
		}

		return date;

	}

	// 웹에 이미지 올리기 ( 비율 맞춰줌)
	public void loadImageWebView(String strImgUrl, WebView webView) {

		WebSettings ws = webView.getSettings();
		// Initial scale 1 with a wide viewport and overview mode makes the page fit the view's
		// width. Zoom is allowed by gesture while the on-screen zoom buttons stay hidden.
		webView.setInitialScale(1);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setDefaultTextEncodingName("UTF-8");
		// 해당 URL을 웹뷰에 로드함.
		webView.loadUrl(strImgUrl);
		webView.setWebViewClient(new S4_New_MyWebViewClient());
		webView.setWebChromeClient(new S4_New_MyWebChromeClient());
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setDisplayZoomControls(false);
		
	}


	/**
	 * Inflates search_list rows through the outer m_context and writes the item string into
	 * search_name, reusing convertView when one is passed in.
	 */
	public class MenuAdapter extends ArrayAdapter<String> {

		private ArrayList<String> items;
		String fInfo;

		public MenuAdapter(Context context, int textViewResourceId,
						   ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {

				LayoutInflater vi = (LayoutInflater) m_context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.search_list, null);

			}

			fInfo = items.get(position);

			TextView searchName = (TextView) v
					.findViewById(R.id.search_name);
			searchName.setText(fInfo.toString());

			return v;

		}

	}

	/**
	 * Empty text restores the full m_searchList. Otherwise each name accepted by
	 * SoundSearcher.matchString(name, query) is copied into m_newSearchList, and a new adapter is
	 * set on every keystroke.
	 */
	TextWatcher textWatcherInput = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			if (s.length() == 0) {

				mAdapter = new MenuAdapter(m_context,
						R.layout.search_list, m_searchList);
				m_lv_searchlist.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

			} else {

				m_newSearchList.clear();

				for (int i = 0; i < m_searchList.size(); i++) {

					String name = m_searchList.get(i).toString();

					if (SoundSearcher.matchString(name, s.toString())) {
						m_newSearchList.add(name);
					}

				}

				mAdapter = new MenuAdapter(m_context,
						R.layout.search_list, m_newSearchList);
				m_lv_searchlist.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so
	 * handleMessage runs there; it stops the request thread before reading the "result" string.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			serverRequest_insert.interrupt();

			String result = msg.getData().getString("result");

			if (result.equals("insert-success")) {// success

			} else if (result.equals("delete-success")) {// success

			} else { // error

			}

		}

	};

	/**
	 * Trims the response body and maps exactly "insert-success" or "delete-success" to themselves
	 * and any other text to "fail". It then posts the result to mHandler. It returns null, so the
	 * body itself reaches no caller.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			HttpEntity entity = response.getEntity();

			Message msg = mHandler.obtainMessage();
			Bundle bun = new Bundle();

			String rtnMsg = EntityUtils.toString(entity);
			rtnMsg = rtnMsg.trim(); // 공백제거

			if (rtnMsg.equals("insert-success")) {

				bun.putString("result", "insert-success");

			} else if (rtnMsg.equals("delete-success")) {

				bun.putString("result", "delete-success");

			} else {

				bun.putString("result", "fail");

			}

			msg.setData(bun);
			mHandler.sendMessage(msg);

			return null;
		}
	};
	
	public void showMessageDialog(String title, String strMessage) {
		
		// Back and outside touches cannot dismiss it; the single button has an empty listener and
		// only closes the dialog. Showing it needs a Context that can host a window, such as an
		// Activity.
		AlertDialog.Builder alert = new AlertDialog.Builder(m_context).setCancelable(false);
		alert.setTitle(title);
		alert.setIcon(R.drawable.dlg_icon);
		alert.setMessage(strMessage);
		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		alert.show();
		
	}
	
	
	// GCM
	public void sendRegistrationToServer(String token) {
		
		Log.d("testTag", "등록ID 수신");
		
		// The application's global int is the user key used for both database lookups.
		HnDistApplication globalVariable = (HnDistApplication) m_activity.getApplication();
		int globalInt = globalVariable.getGlobalInt();
		
		DBAdapter dbAdapter = new DBAdapter(m_context);
		dbAdapter.open();
		Cursor cValue = dbAdapter.retrieveUserFieldValue(globalInt, "alarm");
		
		// A request is sent only when a row exists and its "alarm" value is not "0". Every branch
		// closes the cursor and the database, and the sending branch does so before the network
		// work starts.
		if (cValue.getCount() != 0) {

			if (!"0".equals(cValue.getString(cValue.getColumnIndex("alarm")))) {
			
				cValue.close();
				dbAdapter.close();
				
				HashMap<Object, Object> rmap = new HashMap<Object, Object>();
				
				// 아디에 따른 파라미터 설정
				setParam(rmap, token);
				
				// The endpoint is the GCM_URL string resource followed by
				// "put_gcm_alarmid_insert.jsp". mResHandler and mHandler are passed in to carry
				// the reply back.
				serverRequest_insert = new ServerRequest(m_context.getResources().getString(R.string.GCM_URL) + "put_gcm_alarmid_insert.jsp", rmap, mResHandler, mHandler);

				serverRequest_insert.start();	
			
			} else {

				cValue.close();
				dbAdapter.close();

			}
		} else {
			
			cValue.close();
			dbAdapter.close();
			
		}

	}
	
	public void setParam(HashMap<Object, Object> rmap, String token) {
		
		HnDistApplication globalVariable = (HnDistApplication) m_activity.getApplication();
		int globalInt = globalVariable.getGlobalInt();
		
		// Opens its own DBAdapter, separate from the one in sendRegistrationToServer. When no user
		// row is found, rmap is left as the caller passed it.
		DBAdapter dbAdapter = new DBAdapter(m_context);
		dbAdapter.open();
		Cursor cUser = dbAdapter.retrieveUser(globalInt);
		if (cUser.getCount() != 0) {

			// 각종 설정 값
			String userId = cUser.getString(cUser
					.getColumnIndex("userId"));
			// classify must hold an integer string; any other text makes parseInt throw
			// NumberFormatException.
			int classify = Integer
					.parseInt(cUser.getString(cUser
							.getColumnIndex("classify")));

			cUser.close();
			dbAdapter.close();
			
			// 파라미터 설정
			if (1 == classify) {

				rmap.put("user_group", "1");

			} else if (9 == classify) {

				rmap.put("user_group", "2");

			} else if (2 <= classify && classify <= 8) {

				rmap.put("user_group", "3");

			} else {
				
				rmap.put("user_group", "5");
				
			}
			
			rmap.put("loginid", userId);
			rmap.put("alarmid", token);
		
		} else {
		
			cUser.close();
			dbAdapter.close();
		}
		
	}

}
