package app.jaltenia.ilsongfnb.svreport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's JavaScript alert() and confirm() as native dialogs. The dialogs take their
 * context from the WebView, so one instance needs nothing else.
 */
public class S4_New_MyWebChromeClient extends WebChromeClient {

    // alert() 나오기
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The dialog cannot be cancelled, so OK always confirms the result and the page never
        // waits forever.
        new AlertDialog.Builder(view.getContext())
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).create().show();

        return true;
    }

    // confirm() 나오기
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Yes confirms and No cancels; exactly one of the two always runs.
        new AlertDialog.Builder(view.getContext())
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).setCancelable(false).create().show();

        return true;
    }
}
