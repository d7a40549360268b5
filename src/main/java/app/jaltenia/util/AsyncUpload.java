/*
 * Uploads the parameter and file maps to m_url as a multipart request on a background thread,
 * while a horizontal progress dialog shows percent progress. MultipartUpload reports progress
 * through the ProgressListener method at the end, which forwards each value to the UI thread. When
 * the task finishes, the response string is read as "status:detail". Success runs the callback, or
 * else closes the calling screen.
 */
package app.jaltenia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.form.sales.DrawSignPadActivity;
import app.jaltenia.ilsongfnb.unique.ReturnActivity;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class AsyncUpload extends AsyncTask<Object, Integer, String> implements ProgressListener
{
	private String m_url;
	public Callbacks m_callback;
	private Context m_context;

	private HashMap<Object,Object> m_param;
	private HashMap<Object,Object> m_files;
	private ProgressDialog progressDialog;
	
    public AsyncUpload(Context ctx, HashMap<Object,Object> s, HashMap<Object,Object> f, String url, Callbacks callback)
    {	
        this.m_context = ctx;
        this.m_param = s;
        this.m_files = f;
        this.m_url = url;
        this.m_callback = callback;
    }
    
    protected void onPreExecute() 
    {
    	super.onPreExecute();
    	
		// The dialog is created on the UI thread before doInBackground starts. Because it is not
		// cancelable, it stays up until onPostExecute dismisses it.
		progressDialog 
		= new ProgressDialog(m_context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("업로드...");
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);		
        progressDialog.show();
    }
 
    protected String doInBackground(Object... params) 
    {    
    	String result = null;
		try 
		{
			MultipartUpload upload 
			= new MultipartUpload(m_url, "UTF-8");
			
			// Registering this task sends upload progress into onProgressUpdate(int) below.
			upload.setProgressListener(this);
			try 
			{
				result = upload.upload(m_param, m_files);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		catch (IOException e) 
		{	
			e.printStackTrace();
		}
		
		// This is null when either exception was caught, and onPostExecute then shows "전송 오류".
		return result;
    }
	
    @Override
    protected void onProgressUpdate(Integer... values)
    {
    	super.onProgressUpdate(values);
    	
    	if((progressDialog != null) && (progressDialog.isShowing()))
    	{
	    	if (values[1] == 1) 
	    	{
	    		progressDialog.setProgress(values[0]);
	    	}
	    	else 
	    	{
	    		progressDialog.setProgress(values[0]);
	    	}
    	}
    }

    @Override
    protected void onPostExecute(String result) 
    {
    	super.onPostExecute(result);
  	
        if (progressDialog.isShowing()) 
        	progressDialog.dismiss();
    	
    	if (result != null)
    	{
    		// For example, "true:ok" gives ["true","ok"] and counts as success, while "false:busy"
    		// shows "업로드 실패(busy)". String.split drops trailing empty strings, so both "true" and
    		// "true:" give one element and show "응답 오류".
    		String[] arr = result.split(":");
    		
    		if(arr.length < 2)
    			Toast.makeText(m_context, "응답 오류", Toast.LENGTH_SHORT).show();
    		else if("true".equals(arr[0]))
	    	{
    			Toast.makeText(m_context, "업로드 성공", Toast.LENGTH_SHORT).show();
	    		if(m_callback != null)
	    		{
	    			m_callback.callback();
	    		}
	    		else
	    		{
	    			// This compares the runtime class's simple name, so a subclass of either
	    			// activity does not match and stays open.
	    			String esTmp = m_context.getClass().getSimpleName().trim();
	    			
	    			if (esTmp.equals("ReturnActivity"))
	    			{
	    				ReturnActivity ru = (ReturnActivity)m_context;
	    				ru.finish();
	    			}
	    			else if (esTmp.equals("DrawSignPadActivity"))
	    			{
	    				DrawSignPadActivity ru = (DrawSignPadActivity)m_context;
	    				ru.finish();
	    			}
	    		}
	    	}
	    	else
	        {
	        	Toast.makeText(m_context, "업로드 실패(" + arr[1] + ")", Toast.LENGTH_SHORT).show();
	        }
    	} 
    	else 
    	{
    		Toast.makeText(m_context, "전송 오류", Toast.LENGTH_SHORT).show();
    	}
    }

	@Override
	public void onProgressUpdate(int progress) 
	{
		// This runs on the worker thread. publishProgress hands the value to the UI-thread handler
		// as values[0], with 0 in values[1].
		publishProgress(progress,  0);
	}
}
