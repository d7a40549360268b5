package app.jaltenia.ilsongfnb.form.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnImgWebExpandActivity;
import app.jaltenia.ilsongfnb.form.sales.ReportContentListData;
import app.jaltenia.ilsongfnb.form.sales.ReportListData;

import java.util.ArrayList;

/**
 * Binds one community post per group, and its contents and replies as children. The last child
 * of an expanded post is the placeholder whose getReportReplyBtn() is true; it shows only the
 * reply button, which opens CommunityListActivity's writing dialog for that post.
 */
public class CommunityExpandableListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	private CommunityListActivity m_activity = null;
	private ArrayList<ReportListData> groupList = null;
	private ArrayList<ArrayList<ReportContentListData>> childList = null;
	private LayoutInflater m_inflater = null;
	private ViewHolder viewHolder = null;
	
	/**
	 * The lists are kept as given, not copied. clist needs one inner list per group, in the same
	 * order, because children are looked up by groupPosition.
	 */
	public CommunityExpandableListAdapter(CommunityListActivity activity, ArrayList<ReportListData> glist, ArrayList<ArrayList<ReportContentListData>> clist) {
		m_activity = activity;
		m_inflater = LayoutInflater.from(activity);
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
		
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.report_detail_main);
		LinearLayout img_layout = (LinearLayout) convertView.findViewById(R.id.report_detail_img_linear);
		LinearLayout reply_view = (LinearLayout) convertView.findViewById(R.id.report_detail_reply);
		WebView webview = (WebView) convertView.findViewById(R.id.report_detail_img);
		Button img_expand = (Button) convertView.findViewById(R.id.report_detail_imgExpand);
		Button reply_btn = (Button) convertView.findViewById(R.id.report_detail_reply_btn);
		
		ReportContentListData child = getChild(groupPosition, childPosition);
		
		// Both branches set every block's visibility, since a recycled row may carry the other
		// row type's state.
		if(!Boolean.TRUE.equals(child.getReportReplyBtn())) {	// 게시글, 의견 내용 보여줌
			viewHolder.tv_writer.setText(child.getReportWriter());
			viewHolder.tv_date.setText(child.getReportDay());
			viewHolder.tv_content.setText(child.getReportContent());
			viewHolder.tv_writer.setVisibility(View.VISIBLE);
			viewHolder.tv_date.setVisibility(View.VISIBLE);
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			reply_view.setVisibility(View.GONE);
			reply_btn.setVisibility(View.GONE);
			
			String img_path = getImagePath(child.getReportContentImgPath());
			
			if( "".equals(img_path) ) {
				img_layout.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				img_expand.setVisibility(View.GONE);
				// The holder outlives this row's data, so a previous row's URL must not stay here.
				viewHolder.img = "";
			}
			else {
				img_layout.setVisibility(View.VISIBLE);
				webview.setVisibility(View.VISIBLE);
				img_expand.setVisibility(View.VISIBLE);
				img_expand.setText("크게 보기");
				img_expand.setOnClickListener(this);
				// The button carries the holder so onClick can read the URL stored below.
				img_expand.setTag(viewHolder);
				
				viewHolder.img = child.getReportContentImgPath();
				
				loadImageWebView(child.getReportContentImgPath(), webview);
			}
		}
		else {	// 의견 달기 버튼만
			viewHolder.tv_writer.setVisibility(View.GONE);
			viewHolder.tv_date.setVisibility(View.GONE);
			viewHolder.tv_content.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			img_layout.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);
			img_expand.setVisibility(View.GONE);
			viewHolder.img = "";
			
			reply_view.setVisibility(View.VISIBLE);
			reply_btn.setVisibility(View.VISIBLE);
			reply_btn.setText("의견 달기");
			reply_btn.setOnClickListener(this);
			// onClick casts this tag back to Integer to find the post.
			reply_btn.setTag(groupPosition);
		}
		
		return convertView;
	}
	
	/**
	 * Returns the image part of content_imgpath, or "" when the child has no image. A path of the
	 * form "....php?content_imgpath=a.jpg" has an image only if something follows the marker; any
	 * other non-empty path is taken as the image URL itself.
	 */
	private String getImagePath(String path) {
		if( path == null || "".equals(path.trim()) ) {
			return "";
		}
		
		int idx = path.indexOf("content_imgpath=");
		if( idx < 0 ) {
			return path.trim();
		}
		return path.substring(idx + "content_imgpath=".length()).trim();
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
		
		ReportListData group = getGroup(groupPosition);
		String title = (group.getReportTitle() == null) ? "" : group.getReportTitle();
		
		// Shows as "7] " followed by the day for post 7.
		report_date.setText(group.getQuestionId() + "] " + group.getReportDay());
		report_writer.setText(group.getReportWriter());
		report_title.setText(title);
		report_title.setShadowLayer(1.5f, 1, 1, Color.WHITE);
		
		// 좁은 화면에서는 더 짧은 제목부터 글자 크기를 줄임
		int standardLength = 29;
		WindowManager wm = (WindowManager)m_activity.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		
		if(screenWidth < 600 ) {
			standardLength = 20;
		}
		
		if(title.length() > standardLength) {
			report_title.setTextSize(14);
		}
		else {
			report_title.setTextSize(16);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, so they identify an item only while the lists keep
		// their order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable so CommunityListActivity.onChildClick can open the edit
		// dialog for the user's own replies.
		return true;
	}
	
	class ViewHolder {
		public TextView tv_writer;
		public TextView tv_date;
		public TextView tv_content;
		public String img;
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.report_detail_reply_btn) {	// 게시글에 대한 의견 달기
			int gpPosition = (Integer)v.getTag();	// tag에 저장한 grouposition 값을 꺼냄
			// Writing type 2 (의견 달기) with update type 1; the answer ID is empty for a new reply.
			m_activity.showAlertDialog(2, 1, gpPosition, getGroup(gpPosition).getQuestionId(), "", "");
		}
		else if(v.getId() == R.id.report_detail_imgExpand) {	// 이미지 확대보기
			ViewHolder viewholder = (ViewHolder)v.getTag();
			
			Bundle b = new Bundle();
			Intent i = new Intent(m_activity, ReturnImgWebExpandActivity.class);
			b.putString("imgUrl", viewholder.img);
			i.putExtras(b);
			m_activity.startActivity(i);
		}
	}
	
	// web image 로딩
	public void loadImageWebView(String img_path, WebView wv) {
		// Fits the image to the view width with zoom available. With caching off, every bind
		// fetches the image again.
		WebSettings settings = wv.getSettings();
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setHorizontalScrollBarEnabled(false);//가로 스크롤 숨김
		wv.setVerticalScrollBarEnabled(false);//세로 스크롤 숨김
		
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Links open inside this WebView instead of leaving the app.
		wv.setWebViewClient(new WebViewClient());
		
		wv.loadUrl(img_path);
	}
}
