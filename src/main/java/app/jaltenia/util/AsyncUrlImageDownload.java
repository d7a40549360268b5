package app.jaltenia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.jaltenia.ilsongfnb.svreport.SecuUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads and decodes the image at params[0]. It then saves it as a JPEG through SecuUtil, using
 * folder params[1] and file name params[2], and calls the callback given to the constructor.
 */
public class AsyncUrlImageDownload extends AsyncTask<Object, Integer, Bitmap> implements ProgressListener
{
	public Callbacks m_callback;
	private Context m_context;

	private ProgressDialog progressDialog;
	private String m_url;
	private Bitmap m_bitmap;
	private String m_folder;
	private String m_filename;
	
    public AsyncUrlImageDownload( Context ctx, Callbacks c )
    {	
        this.m_context = ctx;
        this.m_callback = c;
    }
    
    protected void onPreExecute() 
    {
    	super.onPreExecute();
    }
 
    /**
     * Expects three Strings: URL, folder and file name. A missing or non-String entry throws
     * before the download starts.
     */
    protected Bitmap doInBackground(Object... params) 
    {    
    	m_url = (String)params[0];
    	m_folder = (String)params[1];
    	m_filename = (String)params[2];
    	HttpURLConnection conn = null;
    	InputStream is = null;
    	
    	try 
    	{
    		URL url = new URL(m_url);
    		conn = (HttpURLConnection) url.openConnection();           
    		conn.setDoInput(true);
    		conn.connect();

    		is = conn.getInputStream();
    		m_bitmap = BitmapFactory.decodeStream(is);
    	} 
    	catch (MalformedURLException e){
    		e.printStackTrace();
    	} 
    	catch (IOException e){
    		e.printStackTrace();
    	}
    	finally
    	{
    		if (is != null)
    		{
    			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
    		}
    		if (conn != null)
    		{
    			conn.disconnect();
    		}
    	}
    	
		// Null if the URL is malformed, the connection fails or decoding fails. A null result
		// is not passed to saveBitmaptoJpeg.
		return m_bitmap;
    }
	
    @Override
    protected void onProgressUpdate(Integer... values)
    {
    	super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Bitmap result) 
    {
    	super.onPostExecute(result);
    	
    	SecuUtil u = new SecuUtil(m_context);
    	
    	if (result != null)
    	{
    		u.saveBitmaptoJpeg(result, m_folder, m_filename);
    		if (m_callback != null)
    			m_callback.callback();
    	}
    }

	@Override
	public void onProgressUpdate(int progress) 
	{
		publishProgress(progress,  0);
	}
}
