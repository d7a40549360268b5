package app.jaltenia.ilsongfnb;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * ReturnImgWebExpandActivity 이미지 확대보기 화면
 * extra "imgUrl" 의 이미지를 전체화면 WebView 에 띄운다.
 * 처음에는 화면 폭에 맞춰 보여 주고, 확대/축소 버튼과 두 손가락으로 확대할 수 있다.
 * 반품 이미지, 보고서 이미지, 서명 이미지, 방문 이미지 확대보기가 모두 이 화면을 쓴다.
 */
public class ReturnImgWebExpandActivity extends MyBaseActivity {

	private WebView m_webView;		// 이미지를 보여줄 웹뷰
	private String m_imgUrl;		// 확대해서 볼 이미지 주소

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_img_web_expand);

		m_imgUrl = getIntent().getStringExtra("imgUrl");

		// The callers may send null when the button is pressed before the image address arrives
		// from the server. Then there is nothing to show.
		if (m_imgUrl == null || m_imgUrl.trim().length() == 0) {
			Toast.makeText(this, "이미지 정보가 없습니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		m_webView = (WebView) findViewById(R.id.returnImgExpand_web);
		loadImageWebView(m_imgUrl, m_webView);
	}

	@Override
	public void onDestroy() {
		if (m_webView != null) {
			m_webView.stopLoading();
			m_webView.destroy();
			m_webView = null;
		}
		super.onDestroy();
	}

	// web image 로딩
	private void loadImageWebView(String img_path, WebView wv) {
		// Wide viewport with overview mode fits the image to the screen width first; the built-in
		// zoom then lets it be enlarged.
		WebSettings settings = wv.getSettings();
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(true);

		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);		// 확대/축소 버튼 및 핀치 줌
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// 이미지 주소가 넘어가도(redirect) 외부 브라우저가 아닌 이 웹뷰에서 연다.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(img_path);
	}
}
