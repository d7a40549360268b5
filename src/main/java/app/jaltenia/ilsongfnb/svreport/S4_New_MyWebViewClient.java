/*
 * Loads every link inside the same WebView rather than handing it to another app.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class S4_New_MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
