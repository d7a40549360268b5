/*
 * Downloads an image from a URL on a background thread and decodes it into a Bitmap. The target
 * ImageView is then resized to twice the bitmap's width and height, and the image is shown in it.
 * When the magnify flag is set, a landscape image is first rotated 90 degrees. The URL and the
 * view arrive as execute arguments and are kept in fields until onPostExecute.
 */
package app.jaltenia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncUrlImageView extends AsyncTask<Object, Integer, Bitmap> implements ProgressListener
{
	public Callbacks m_callback;
	private Context m_context;

	private ProgressDialog progressDialog;
	private String m_url;
	private Bitmap m_bitmap;
	private ImageView m_imageView;
	private boolean m_magnify;
    
    public AsyncUrlImageView( Context ctx, Callbacks c )
    {	
        this.m_context = ctx;
        this.m_callback = c;
        this.m_magnify = false;
    }
    
    /**
     * magnify only turns on the rotation of images wider than tall. The other constructor leaves
     * it off.
     */
    public AsyncUrlImageView( Context ctx, Callbacks c, boolean magnify)
    {	
        this.m_context = ctx;
        this.m_callback = c;
        this.m_magnify = magnify;
    }
    
    protected void onPreExecute() 
    {
    	super.onPreExecute();
    }
 
    protected Bitmap doInBackground(Object... params) 
    {    
    	// execute must be given the URL string first and the ImageView second, or these casts
    	// throw ClassCastException.
    	m_url = (String)params[0];
    	m_imageView = (ImageView)params[1];
    	HttpURLConnection conn = null;
    	InputStream is = null;

    	try 
    	{
    		URL url = new URL(m_url);
    		conn = (HttpURLConnection) url.openConnection();
    		conn.setDoInput(true);
    		conn.connect();

    		is = conn.getInputStream();
    		// decodeStream returns null for data it cannot decode, so onPostExecute then leaves
    		// the view unchanged.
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
    		// The stream is closed and the connection dropped in finally, which releases them on
    		// success and on failure alike.
    		if (is != null)
    		{
    			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
    		}
    		if (conn != null)
    			conn.disconnect();
    	}
    	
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
    	
    	// download or decode failed
    	if (result == null)
    		return;
    	
    	int width = result.getWidth();
    	int height = result.getHeight();
		ViewGroup.LayoutParams layoutParams = m_imageView.getLayoutParams();

        // For example, a 120x80 bitmap makes the view 240x160.
        layoutParams.width = width * 2;
        layoutParams.height = height * 2;
    	
        Bitmap src_image = result;
        
        m_imageView.setLayoutParams(layoutParams);
        
       	if(m_magnify)
       	{
       	// The layout size was set from the unrotated size. A rotated 120x80 image becomes 80x120
       	// but is still shown in a 240x160 view.
       	if(width > height)
       	{
       		// 이미지 방향 변경
            float rotateAngle = 90;
            Matrix matrix = new Matrix();
    					
    		matrix.postRotate(rotateAngle);
    					
    		src_image = Bitmap.createBitmap(src_image, 0, 0, width, height, matrix, true);
       	}
       	}
    		    	
    	m_imageView.setImageBitmap(src_image);
    }
	@Override
	public void onProgressUpdate(int progress) 
	{
		// This forwards progress to the UI thread with 0 as a second value.
		publishProgress(progress,  0);
	}
}
