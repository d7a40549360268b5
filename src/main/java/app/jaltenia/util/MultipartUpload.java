package app.jaltenia.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form fields and files to one URL as a multipart/form-data POST over HttpURLConnection.
 * The constructor opens the connection; upload writes the body and returns the server's reply.
 * Text fields and part headers are encoded with m_charset, and the reply is decoded with it.
 */
public class MultipartUpload 
{
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	private static final int BUFFER_SIZE = 4096;
	
	private String m_charset;
	private String m_boundary;
	private HttpURLConnection m_conn;
	private ProgressListener m_listener;
	
	/**
	 * Opens the connection to url. A malformed url throws MalformedURLException, which is an
	 * IOException, so AsyncUpload treats it like any other transfer error.
	 */
	public MultipartUpload(String url, String charset) throws IOException 
	{
		m_charset = charset;
		m_boundary = "*****" + Long.toHexString(System.currentTimeMillis()) + "*****";
		
		URL connectUrl = new URL(url);
		m_conn = (HttpURLConnection) connectUrl.openConnection();
		m_conn.setDoInput(true);
		m_conn.setDoOutput(true);
		m_conn.setUseCaches(false);
		m_conn.setConnectTimeout(30 * 1000);
		m_conn.setReadTimeout(60 * 1000);
		m_conn.setRequestMethod("POST");
		m_conn.setRequestProperty("Connection", "Keep-Alive");
		m_conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + m_boundary);
	}
	
	/**
	 * The listener receives the share of the body written so far, from 0 to 100. It is called on
	 * the uploading thread.
	 */
	public void setProgressListener(ProgressListener listener) 
	{
		m_listener = listener;
	}
	
	/**
	 * Writes every entry of params as a text part and every entry of files as a file part, then
	 * reads the reply. A file value is a path String (or a File); the key is the part name, for
	 * example "imgfile". A missing file throws FileNotFoundException before anything is sent.
	 * An HTTP status of 400 or more throws IOException. The reply is returned trimmed; a JSON
	 * object reply is turned into "status:message".
	 */
	public String upload(HashMap<Object,Object> params, HashMap<Object,Object> files) throws IOException, JSONException 
	{
		// Part headers are built first, so the whole body length is known before sending. With
		// a fixed length the connection streams the body instead of buffering it, and the
		// progress follows the bytes really written.
		ByteArrayOutputStream textParts = new ByteArrayOutputStream();
		
		if (params != null)
		{
			for (Map.Entry<Object,Object> entry : params.entrySet()) 
			{
				String value = (entry.getValue() == null) ? "" : String.valueOf(entry.getValue());
				
				writeString(textParts, TWO_HYPHENS + m_boundary + LINE_END);
				writeString(textParts, "Content-Disposition: form-data; name=\"" + String.valueOf(entry.getKey()) + "\"" + LINE_END);
				writeString(textParts, "Content-Type: text/plain; charset=" + m_charset + LINE_END);
				writeString(textParts, LINE_END);
				writeString(textParts, value);
				writeString(textParts, LINE_END);
			}
		}
		
		ArrayList<byte[]> fileHeaders = new ArrayList<byte[]>();
		ArrayList<File> fileList = new ArrayList<File>();
		
		if (files != null)
		{
			for (Map.Entry<Object,Object> entry : files.entrySet()) 
			{
				if (entry.getValue() == null)
					continue;
				
				File file;
				if (entry.getValue() instanceof File)
					file = (File) entry.getValue();
				else
					file = new File(String.valueOf(entry.getValue()));
				
				if (!file.isFile())
					throw new FileNotFoundException(file.getPath());
				
				String contentType = URLConnection.guessContentTypeFromName(file.getName());
				if (contentType == null)
					contentType = "application/octet-stream";
				
				ByteArrayOutputStream header = new ByteArrayOutputStream();
				writeString(header, TWO_HYPHENS + m_boundary + LINE_END);
				writeString(header, "Content-Disposition: form-data; name=\"" + String.valueOf(entry.getKey())
						+ "\"; filename=\"" + file.getName() + "\"" + LINE_END);
				writeString(header, "Content-Type: " + contentType + LINE_END);
				writeString(header, "Content-Transfer-Encoding: binary" + LINE_END);
				writeString(header, LINE_END);
				
				fileHeaders.add(header.toByteArray());
				fileList.add(file);
			}
		}
		
		byte[] lineEnd = LINE_END.getBytes(m_charset);
		byte[] closing = (TWO_HYPHENS + m_boundary + TWO_HYPHENS + LINE_END).getBytes(m_charset);
		byte[] textBytes = textParts.toByteArray();
		
		long total = textBytes.length + closing.length;
		for (int i = 0; i < fileList.size(); i++) 
		{
			total += fileHeaders.get(i).length + fileList.get(i).length() + lineEnd.length;
		}
		
		m_conn.setFixedLengthStreamingMode(total);
		
		try 
		{
			OutputStream out = m_conn.getOutputStream();
			long written = 0;
			int lastPercent = -1;
			
			out.write(textBytes);
			written += textBytes.length;
			lastPercent = publish(written, total, lastPercent);
			
			byte[] buffer = new byte[BUFFER_SIZE];
			for (int i = 0; i < fileList.size(); i++) 
			{
				out.write(fileHeaders.get(i));
				written += fileHeaders.get(i).length;
				
				FileInputStream in = new FileInputStream(fileList.get(i));
				try 
				{
					int bytesRead;
					while ((bytesRead = in.read(buffer)) != -1) 
					{
						out.write(buffer, 0, bytesRead);
						written += bytesRead;
						lastPercent = publish(written, total, lastPercent);
					}
				} 
				finally 
				{
					in.close();
				}
				
				out.write(lineEnd);
				written += lineEnd.length;
			}
			
			out.write(closing);
			written += closing.length;
			out.flush();
			out.close();
			publish(written, total, lastPercent);
			
			int status = m_conn.getResponseCode();
			if (status >= HttpURLConnection.HTTP_BAD_REQUEST)
				throw new IOException("HTTP " + status);
			
			return parseReply(readReply(m_conn.getInputStream()));
		} 
		finally 
		{
			m_conn.disconnect();
		}
	}
	
	private void writeString(ByteArrayOutputStream out, String s) throws IOException 
	{
		out.write(s.getBytes(m_charset));
	}
	
	/**
	 * Reports only when the percentage changes, so the dialog is not flooded with equal values.
	 */
	private int publish(long written, long total, int lastPercent) 
	{
		int percent = (total <= 0) ? 100 : (int) (written * 100 / total);
		
		if ((m_listener != null) && (percent != lastPercent))
			m_listener.onProgressUpdate(percent);
		
		return percent;
	}
	
	private String readReply(InputStream is) throws IOException 
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, m_charset));
		StringBuilder sb = new StringBuilder();
		
		try 
		{
			String line;
			while ((line = reader.readLine()) != null) 
			{
				if (sb.length() > 0)
					sb.append("\n");
				sb.append(line);
			}
		} 
		finally 
		{
			reader.close();
		}
		
		return sb.toString().trim();
	}
	
	/**
	 * A plain reply such as "true:ok" is returned as is. A reply that is a JSON object, for
	 * example {"status":"false","message":"denied"}, becomes "false:denied". A reply starting
	 * with '{' that is not valid JSON throws JSONException.
	 */
	private String parseReply(String reply) throws JSONException 
	{
		if (!reply.startsWith("{"))
			return reply;
		
		JSONObject json = new JSONObject(reply);
		return json.getString("status") + ":" + json.optString("message", "");
	}
}
