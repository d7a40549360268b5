/*
 * Takes a photo through a camera preview, saves it as a JPEG under a fixed directory and returns
 * the saved path to the calling activity. A tap on the camera button sets mInProgress and starts
 * autofocus. The autofocus callback then takes the picture, and jpegCallback decodes the bytes
 * into m_bitmap and calls doSaveFile. It restarts the preview and finishes with RESULT_OK and a
 * "path" extra, or RESULT_CANCELED when saving cleared m_fileFullPath. doFileUpload posts the file
 * at m_fileFullPath as multipart form data, so it depends on a successful doSaveFile first.
 */
package app.jaltenia.ilsongfnb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class CameraActivity extends Activity{
	Camera camera;
	Preview preview;
	ImageView buttonClick;
	private static final String TAG = "CameraActivity";
	String m_fileFullPath;
	File m_saveFile;
	/**
	 * Must end with a slash, because the file name is appended to it directly when m_fileFullPath
	 * is built.
	 */
	String m_dirPath = "/mnt/sdcard/quaraFen/picture/";
	/**
	 * Set on tap and cleared in jpegCallback, so further taps are ignored while a
	 * focus-and-capture cycle is pending.
	 */
	private boolean mInProgress;
	byte[] data;
	DataOutputStream dos;
	Bitmap m_bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera);
		
		// Disk and network access are allowed on this thread because doSaveFile and doFileUpload
		// do their I/O on the thread that runs the callbacks.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitDiskReads().permitDiskWrites().permitNetwork().build(); 
		StrictMode.setThreadPolicy(policy);

		// The button handler and callbacks reach the camera through preview.camera, not through
		// the camera field.
		preview = new Preview(this);
		((FrameLayout) findViewById(R.id.preview)).addView(preview);

		buttonClick = (ImageView) findViewById(R.id.camera);
		
		buttonClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mInProgress)
					return;
				mInProgress = true;
				preview.camera.autoFocus(mAutoFocus);
			}
		});
		
		Log.d(TAG, "onCreate'd");
	}

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			Log.d(TAG, "onShutter'd");

			if((preview.camera != null) && (!mInProgress)){
				mInProgress = true;
			}
		}
	};

	/** Handles data for raw picture */
	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d(TAG, "onPictureTaken - raw");
		}
	};

	/** Handles data for jpeg picture */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// With null data no file is saved and no result is set; only the in-progress flag is
			// cleared so the user can tap again.
			if(data != null) {
				CameraActivity.this.data=data;
				m_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
				doSaveFile();
				// The preview is restarted after the capture and before finish().
				preview.camera.startPreview();
				mInProgress = false;
				
				Bundle	extras = new Bundle();
				Intent	intent = new Intent();

				extras.putString("path", m_fileFullPath);
				intent.putExtras(extras);
				// doSaveFile nulls m_fileFullPath on any failure, which turns this into
				// RESULT_CANCELED with a null "path" extra.
				setResult(m_fileFullPath != null ? RESULT_OK : RESULT_CANCELED, intent);
				finish();
			}
			
			mInProgress = false;
			Log.d(TAG, "onPictureTaken - jpeg");
		}
	};

	/**
	 * The picture is taken whether or not focus succeeded; the success flag only enables or
	 * disables the button.
	 */
	Camera.AutoFocusCallback mAutoFocus = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			buttonClick.setEnabled(success);
			//모든 것이 다 되었을때 사진을 찍기 위한 부분임
			preview.camera.takePicture(shutterCallback, rawCallback,
					jpegCallback);
		}
	};

	/**
	 * Builds a name from the current time with dots between the parts. Only month and day are
	 * zero-padded: Calendar.MONTH 2 becomes "3" and then "03", while hour 9 and minute 5 stay "9"
	 * and "5". It then writes m_bitmap to m_dirPath plus that name plus ".jpg".
	 */
	public void doSaveFile()
	{
		Calendar today=Calendar.getInstance();
		String year = Integer.toString(today.get(Calendar.YEAR));
		String month = Integer.toString(today.get(Calendar.MONTH)+1);
		String date  = Integer.toString(today.get(Calendar.DAY_OF_MONTH));
		String hour = Integer.toString(today.get(Calendar.HOUR_OF_DAY));
		String min  = Integer.toString(today.get(Calendar.MINUTE));
		String sec  = Integer.toString(today.get(Calendar.SECOND));
		
		if(1==month.length())
			month = "0"+month;
		if(1==date.length())
			date = "0"+date;
		
		String fileName=year;
		fileName = fileName+"."+month;
		fileName = fileName+"."+date;
		fileName = fileName+"."+hour;
		fileName = fileName+"."+min;
		fileName = fileName+"."+sec;
		
		m_fileFullPath = m_dirPath + fileName + ".jpg";
		
		OutputStream fOutputStream = null;
		
		// Pruning runs only while external storage is mounted. A file survives only when the first
		// three dot-separated parts of its name equal today's year, month and day, so every photo
		// from earlier days is deleted.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			//기본폴더를 만든다.
			File file = new File(m_dirPath);
			//기본폴더가 없으면 생성.
			if(!file.exists())
			{
				file.mkdirs();
			}
			else
			{
				//기본폴더가 있으면 그 안의 파일을 읽어서 삭제하고 생성.
				File[] file_list=file.listFiles();
				for(File tempFile : file_list)
				{
					if(tempFile.isFile())
					{
						String[] temp_fileName = tempFile.getName().split("\\.");
						// This works because saved names use the same padding built above, for
						// example "03" on both sides of the comparison.
						if(year.equals(temp_fileName[0]) && month.equals(temp_fileName[1]) && date.equals(temp_fileName[2]))
							continue;
						tempFile.delete();
					}
				}
			}
		}
		
		// File creation is attempted whatever the storage state was; an exception from creating,
		// opening or compressing is handled by the catch below.
		m_saveFile = new File(m_fileFullPath);
		
		// On failure the partial file is removed and m_fileFullPath is cleared, so no path is returned.
		try {
            m_saveFile.createNewFile();
			fOutputStream = new FileOutputStream(m_saveFile);
			
            // JPEG quality 70 re-encodes the decoded bitmap instead of writing the camera's
            // original bytes.
            m_bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOutputStream);
            
        } catch (Exception ee) { 
            ee.printStackTrace();
            m_saveFile.delete();
            m_fileFullPath = null;
        } finally {
        	// The stream is closed here on both the success and the failure path.
        	try {
        		if (fOutputStream != null)
        			fOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * These three strings frame the multipart body: a part opens with "--*****\r\n" and the body
	 * closes with "--*****--\r\n".
	 */
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";
	
	/**
	 * Sends the saved file as the form field "imgfile", with its full local path as the filename.
	 * The server response is logged, and a toast reports success or failure.
	 */
	public void doFileUpload(){
		FileInputStream mFileInputStream = null;
		HttpURLConnection mHttpURLConnection = null;
		DataOutputStream dos = null;
		InputStream is = null;
		
		 try {
			 
			 // Streams and connection are declared above so the finally block can release them.

			 mFileInputStream = new FileInputStream(m_fileFullPath);
			 URL connectUrl = new URL("http://203.0.113.10/pin/source/tmp/db_handle.php");
			 Log.d("Test", "mFileInputStream  is " + mFileInputStream);
			 mHttpURLConnection = (HttpURLConnection) connectUrl.openConnection();
			 mHttpURLConnection.setDoInput(true);
			 mHttpURLConnection.setDoOutput(true);
			 mHttpURLConnection.setUseCaches(false);
			 mHttpURLConnection.setRequestMethod("POST");
			 mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			 mHttpURLConnection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
			 dos = new DataOutputStream(mHttpURLConnection.getOutputStream());
			 
			 dos.writeBytes(twoHyphens + boundary + lineEnd);

			 dos.writeBytes("Content-Disposition: form-data; name=\"imgfile\";filename=\"" + m_fileFullPath + "\"" + lineEnd);
             dos.writeBytes(lineEnd);
            
	         // available() serves as the file size here; more than 1,000,000 bytes aborts the
	         // upload with a toast before any image bytes are sent.
	         int available = mFileInputStream.available();
	         if (available > 1000000){
	        	 Toast.makeText(this, "사진이 너무 큽니다. 해상도를 낮추고 새로 촬영하세요", Toast.LENGTH_LONG).show();
	        	 mFileInputStream.close();
	             dos.flush();
	             dos.close();
	        	 return;
	         }
	         // Copies in chunks of at most 1024 bytes. For 2500 bytes the reads are 1024, 1024 and
	         // 452; then available() is 0, bufferSize becomes 0, read returns 0 and the loop ends.
	         int maxBufferSize = 1024;
	         int bufferSize = Math.min(available, maxBufferSize);
	         byte[] buffer = new byte[bufferSize];
          
	         int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);        
	         Log.d("Test", "image byte is " + bytesRead);
		        
	         // read image
	         while (bytesRead > 0){
			     dos.write(buffer, 0, bufferSize);               
			     available = mFileInputStream.available();
			     bufferSize = Math.min(available, maxBufferSize);
			     bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
			 }
	         dos.writeBytes(lineEnd);
	         dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	         
	         Log.e("Test" , "File is written");
	         mFileInputStream.close();
	         dos.flush(); 

	         is = mHttpURLConnection.getInputStream();
	         StringBuffer b =new StringBuffer();
	            
	         for (int ch = is.read(); ch != -1; ch= is.read()) {
	        	b.append((char)ch);               
	         }
	            
	         Log.e("Test", "result = " + b.toString());
	         Toast.makeText(this, "서버에 파일을 성공적으로 전송", Toast.LENGTH_LONG).show();
	            
	         dos.close();
         } catch (Exception e) {
          // Every failure ends here with a debug log and a toast.
          Log.d("Test", "exception " + e.getMessage());
          Toast.makeText(this, "서버에 파일 전송 실패", Toast.LENGTH_LONG).show();
         } finally {
          // These run after a normal end, an early return or an exception; null entries are
          // skipped by closeQuietly.
          closeQuietly(mFileInputStream);
          closeQuietly(dos);
          closeQuietly(is);
          if (mHttpURLConnection != null)
           mHttpURLConnection.disconnect();
         }
	}

	/**
	 * Ignores null, and logs an IOException from close instead of propagating it.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			Log.d("Test", "close " + e.getMessage());
		}
	}
}
