package app.jaltenia.ilsongfnb;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 서버 요청 쓰레드
 * 파라미터를 폼으로 url에 POST하고, 응답을 ResponseHandler에 넘긴다.
 * ResponseHandler가 결과를 Handler로 보내며, Handler는 응답을 받으면 interrupt()를 호출한다.
 */
public class ServerRequest extends Thread {
	private static final String TAG = ServerRequest.class.getSimpleName();
	// 서버가 쓰는 문자셋
	private static final String CHARSET = "euc-kr";

	private String m_url;
	private HashMap<Object, Object> m_params;
	private ResponseHandler<String> m_resHandler;
	private Handler m_handler;

	public ServerRequest(String url, HashMap<Object, Object> params,
			ResponseHandler<String> resHandler, Handler handler) {
		m_url = url;
		m_params = params;
		m_resHandler = resHandler;
		m_handler = handler;
	}

	@Override
	public void run() {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// 파라미터는 쓰레드가 시작될 때 읽는다. 화면은 생성 뒤 start() 전에도 값을 넣는다.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<Object, Object> e : m_params.entrySet()) {
				pairs.add(new BasicNameValuePair(String.valueOf(e.getKey()),
						e.getValue() == null ? "" : String.valueOf(e.getValue())));
			}
			HttpPost post = new HttpPost(m_url);
			post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			client.execute(post, m_resHandler);
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + m_url, e);
			// 응답이 없어도 화면이 대기를 끝내도록 빈 메시지를 보낸다.
			if (m_handler != null)
				m_handler.sendEmptyMessage(0);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
