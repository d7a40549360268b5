/*
 * Binds a two-level list of reports: each group row shows a question's id, date, writer and title,
 * and each child row either shows one message (writer, date, text and an optional image in a
 * WebView) or only a reply button. getChildView tags each clickable button with what onClick
 * needs: the reply button carries the group position, and the image button carries the row's
 * ViewHolder, whose img holds the full image path. onClick then either asks the hosting
 * ReportListActivity to open its dialog for that question or starts ReturnImgWebExpandActivity
 * with the path under "imgUrl". childList must hold one inner list per entry of groupList.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnImgWebExpandActivity;

import java.util.ArrayList;

public class ReportExpandableListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	/**
	 * Used for inflating, the window service and starting activities; onClick casts it to
	 * ReportListActivity, so the adapter must be built with that activity as its context.
	 */
	private Context m_context = null;
	private ArrayList<ReportListData> groupList = null;
	/**
	 * childList.get(g) holds the children of groupList.get(g); getChildrenCount and getChild index
	 * it by group position, so a group without an inner list throws.
	 */
	private ArrayList<ArrayList<ReportContentListData>> childList = null;
	private LayoutInflater m_inflater = null;
	/**
	 * Holds the child row bound most recently and is reassigned on every getChildView call; a
	 * button that needs a holder gets its own in its tag rather than reading this field later.
	 */
	private ViewHolder viewHolder = null;
		
	public ReportExpandableListAdapter(Context c, ArrayList<ReportListData> glist, ArrayList<ArrayList<ReportContentListData>> clist) {
		m_context = c;
		m_inflater = LayoutInflater.from(c);
		groupList = glist;
		childList = clist;
	}

	@Override
	public ReportContentListData getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,	boolean isLastChild, View convertView, ViewGroup parent) {

		// A new child row inflates form_report_detail and caches its three text views in a
		// ViewHolder kept as the view's tag; a recycled row reuses that tagged holder instead of
		// looking the views up again.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = m_inflater.inflate(R.layout.form_report_detail, null);
			viewHolder.tv_writer = (TextView) convertView.findViewById(R.id.report_detail_writer);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.report_detail_date);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.report_detail_content);
			viewHolder.img = "";
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		LinearLayout  layout = (LinearLayout) convertView.findViewById(R.id.report_detail_main);
		LinearLayout  img_layout = (LinearLayout) convertView.findViewById(R.id.report_detail_img_linear);
		LinearLayout reply_view = (LinearLayout) convertView.findViewById(R.id.report_detail_reply);
		
		// A child whose reply-button flag is false is a message: its block is shown and the reply
		// block is made INVISIBLE, which hides it but keeps its space.
		if(getChild(groupPosition, childPosition).getReportReplyBtn() == false) {	// 문의,답글 내용 보여줌
			viewHolder.tv_writer.setText(getChild(groupPosition, childPosition).getReportWriter() );
			viewHolder.tv_date.setText(getChild(groupPosition, childPosition).getReportDay());
			viewHolder.tv_content.setText(getChild(groupPosition, childPosition).getReportContent());
			layout.setVisibility(View.VISIBLE);
			reply_view.setVisibility(View.INVISIBLE);

			String img_path = "";
			
			// The image part is what follows "content_imgpath=". Example:
			// "…?content_imgpath=a.jpg" splits into two pieces, giving "a.jpg", so the image is
			// shown; a path without the marker, or ending right after it (split drops the trailing
			// empty piece), gives one piece and the image area is hidden.
			if(getChild(groupPosition, childPosition).getReportContentImgPath().split("content_imgpath=").length == 1) {
				img_path = "";
			}
			else {
				img_path = getChild(groupPosition, childPosition).getReportContentImgPath().split("content_imgpath=")[1];
			}
			if( "".equals(img_path) ) {
				img_layout.setVisibility(View.GONE);
				// Clearing img matters because the holder is reused: a recycled row would
				// otherwise keep the previous message's image path.
				viewHolder.img = "";
			}
			else {
				img_layout.setVisibility(View.VISIBLE);
				
				WebView webview = (WebView) convertView.findViewById(R.id.report_detail_img);
				Button img_expand  = (Button) convertView.findViewById(R.id.report_detail_imgExpand);

				img_expand.setOnClickListener(this);
				// The tag is the holder itself, so onClick reads img of the row that was actually
				// clicked.
				img_expand.setTag(viewHolder);
				
				viewHolder.img = getChild(groupPosition, childPosition).getReportContentImgPath();

				// The WebView loads the whole stored path; the part after the marker only decided
				// whether an image exists.
				loadImageWebView(getChild(groupPosition, childPosition).getReportContentImgPath(), webview);
			}
		}
		else {	// 답변하기 버튼만
			// A flagged child is only a reply button; its tag is the group position as an Integer,
			// which onClick unboxes to find the question.
			layout.setVisibility(View.INVISIBLE);
			reply_view.setVisibility(View.VISIBLE);
			Button btn =  (Button) convertView.findViewById(R.id.report_detail_reply_btn);
			btn.setOnClickListener(this);
			btn.setTag(groupPosition);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public ReportListData getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {

		if(convertView == null) {
			convertView = m_inflater.inflate(R.layout.form_reportlist, parent, false);
		}

		TextView report_date = (TextView) convertView.findViewById(R.id.report_date);
		TextView report_title = (TextView) convertView.findViewById(R.id.report_title);
		TextView report_writer = (TextView) convertView.findViewById(R.id.report_writer);
		
		// The date line joins the question id, "] " and the day, so id "12" and day "d" show as
		// "12] d".
		report_date.setText(getGroup(groupPosition).getQuestionId()+"] "+getGroup(groupPosition).getReportDay());
		report_writer.setText(getGroup(groupPosition).getReportWriter());
		report_title.setText(getGroup(groupPosition).getReportTitle());
		report_title.setShadowLayer(1.5f, 1, 1, Color.WHITE);
		
		// 좁은 화면에서는 더 짧은 제목부터 글자 크기를 줄임
		int standardLength = 29;
		// Titles longer than the threshold get 14 sp text, others 16 sp; the threshold is 29
		// characters, dropping to 20 when the display is under 600 pixels wide. Example: a
		// 25-character title is 16 sp on a 720-pixel display and 14 sp on a 480-pixel one.
		WindowManager wm = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		
		if(screenWidth < 600 ) {
			standardLength = 20;
		}
		
		if(getGroup(groupPosition).getReportTitle().length() > standardLength) {
			report_title.setTextSize(14);
		}
		else {
			report_title.setTextSize(16);
		}
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.report_layer);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Per-row cache stored as the child view's tag; img holds the full image path of the bound
	 * message, or "" when it has none.
	 */
	class ViewHolder {
		public TextView tv_writer;
		public TextView tv_date;
		public TextView tv_content;
		public String img;
	}

	@Override
	public void onClick(View v) {
				
		if(v.getId() == R.id.report_detail_reply_btn) {	// 문의원글에 대한 답글달기
			// The tag was set to the group position in getChildView; that position and its group's
			// question id are passed to the activity's dialog.
			int gpPosition = (Integer)v.getTag();	// tag에 저장한 grouposition 값을 꺼냄
			((ReportListActivity)m_context).showAlertDialog(2, 1, gpPosition, getGroup(gpPosition).getQuestionId(), "", "");			
		}
		else if(v.getId() == R.id.report_detail_imgExpand) {	// 이미지 확대보기
			
			// The tag is the clicked row's ViewHolder, so img is the path bound to that row even
			// after the list has recycled other rows.
			ReportExpandableListAdapter.ViewHolder viewholder = (ReportExpandableListAdapter.ViewHolder)v.getTag();
						
			Bundle b = new Bundle();
			Intent i = new Intent(m_context, ReturnImgWebExpandActivity.class);
			b.putString("imgUrl", viewholder.img);
			i.putExtras(b);
			m_context.startActivity(i);
		}
		
	}
	
	// web image 로딩
	public void loadImageWebView(String img_path, WebView wv) {
		// Configures the WebView on every bind before loading: no cache so the image is fetched
		// from the network each time, zoom controls on, and a wide viewport in overview mode so
		// the page starts zoomed out to fit its width.
		WebSettings settings = wv.getSettings();
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setHorizontalScrollBarEnabled(false);//가로 스크롤 숨김
		wv.setVerticalScrollBarEnabled(false);//세로 스크롤 숨김
		
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		wv.loadUrl(img_path);
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		// 새창이 오픈되려고할 때 실행된다. 
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}
		
			// alert() 나오기 
			@Override
			public boolean onJsAlert(WebView view, String url, String msg, final JsResult result) {
				new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(msg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {

						result.confirm();
					}
				}).setCancelable(false).create().show();		
				return true;
			}
			
			// confirm() 나오기 
			@Override
			public boolean onJsConfirm(WebView view, String url, String msg, final JsResult result) {
				new AlertDialog.Builder(view.getContext())
				.setTitle("알림").setMessage(msg)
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
				})
				.setCancelable(false).create().show();		
				return true;
			}
		}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
		}
	}

}
