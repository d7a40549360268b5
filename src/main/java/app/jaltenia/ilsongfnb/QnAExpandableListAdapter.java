/*
 * Feeds an ExpandableListView with QnA questions as groups and their detail entries as children,
 * where groupList index i pairs with childList index i. Group rows show the id, day, writer and a
 * title sized to the screen width; child rows show either a message or a reply button. A reply
 * button tap reaches onClick, which reads the group position stored in the button's tag and asks
 * the hosting QnAListActivity to open a dialog for that question.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class QnAExpandableListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	private Context m_context = null;

	private ArrayList<QnAListData> groupList = null;
	private ArrayList<ArrayList<QnAContentListData>> childList = null;

	private LayoutInflater m_inflater = null;
	/**
	 * Shared across getChildView calls and overwritten on each one; it only ever points at the
	 * holder of the view being bound.
	 */
	private ViewHolder viewHolder = null;

	public QnAExpandableListAdapter(Context c, ArrayList<QnAListData> groupList, ArrayList<ArrayList<QnAContentListData>> childList) {
		super();
		this.m_context = c;
		this.m_inflater = LayoutInflater.from(c);
		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public QnAContentListData getChild(int groupPosition, int childPosition) {
		return this.childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their own group, so they repeat across groups, and
		// hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final int gPosition=groupPosition;

		// A new child view gets a holder with its three text views cached in its tag; a recycled
		// view returns that holder, saving the lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = m_inflater.inflate(R.layout.qna_detail, null);
			viewHolder.tv_writer = (TextView) convertView.findViewById(R.id.qna_detail_writer);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.qna_detail_date);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.qna_detail_content);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		LinearLayout layerLayout = (LinearLayout) convertView.findViewById(R.id.qna_detail_main);
		LinearLayout replyLayout = (LinearLayout) convertView.findViewById(R.id.qna_detail_reply);
		
		// Message entries show the main layer and hide the reply layer, and reply entries do the
		// reverse; INVISIBLE keeps each hidden layer's space in the layout.
		if(!getChild(groupPosition, childPosition).getQnaReplyBtn())
		{
			viewHolder.tv_writer.setText(getChild(groupPosition, childPosition).getQnaWriter());
			viewHolder.tv_date.setText(getChild(groupPosition, childPosition).getQnaDay());
			viewHolder.tv_content.setText(getChild(groupPosition, childPosition).getQnaContent());
			
			layerLayout.setVisibility(View.VISIBLE);
			replyLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			layerLayout.setVisibility(View.INVISIBLE);
			replyLayout.setVisibility(View.VISIBLE);
					
			Button qnaReply_btn;
			qnaReply_btn = (Button) convertView.findViewById(R.id.qna_detail_reply_btn);
			// The adapter itself is the listener, so one onClick serves every reply button, told
			// apart only by tag.
			qnaReply_btn.setOnClickListener(this);
			// the group position is read back in onClick
			qnaReply_btn.setTag(gPosition);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childList must hold a list for every group index, or this lookup throws.
		return this.childList.get(groupPosition).size();
	}

	@Override
	public QnAListData getGroup(int groupPosition) {
		return this.groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView tv_date, tv_title, tv_view;

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.qnalist, parent, false);
		}

		tv_date = (TextView) convertView.findViewById(R.id.qna_date);
		tv_title = (TextView) convertView.findViewById(R.id.qna_title);
		tv_view = (TextView) convertView.findViewById(R.id.qna_writer);

		// Shows the question id and day as "id] day", e.g. id 7 and day D give "7] D".
		tv_date.setText(getGroup(groupPosition).getQuestionId() + 
						"] " + getGroup(groupPosition).getQnADay());
		tv_view.setText(getGroup(groupPosition).getQnAWriter());
		tv_title.setText(getGroup(groupPosition).getQnATitle());
		tv_title.setShadowLayer(1.5f, 1, 1, android.graphics.Color.WHITE);
		
		// shrink long titles; narrow screens allow fewer characters
		WindowManager m_windowManager;
        m_windowManager = (WindowManager) this.m_context.getSystemService( Context.WINDOW_SERVICE);
		// Display width in pixels sets the title length limit: under 600 allows 20 characters,
		// otherwise 29. E.g. on a 480-wide screen a 25-character title drops to 14sp, while on a
		// 720-wide screen it stays at 16sp.
		int tempInt = m_windowManager.getDefaultDisplay().getWidth();
		if (tempInt < 600) tempInt = 20; 
		else tempInt = 29; 
		if(getGroup(groupPosition).getQnATitle().length() > tempInt)
			tv_title.setTextSize(14);
		else
			tv_title.setTextSize(16);
		
		
		LinearLayout layerLayout = (LinearLayout) convertView.findViewById(R.id.qna_layer);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the child text views so rebinding a recycled row skips findViewById.
	 */
	class ViewHolder {
		public TextView tv_content, tv_writer, tv_date;
	}

	@Override
	public void onClick(View v) {
		// The tag must be the Integer group position set in getChildView, and the context must be
		// a QnAListActivity, or the cast throws.
		int position = (Integer) v.getTag();
		((QnAListActivity)m_context).showAlertDialog(2, 1, position, getGroup(position).getQuestionId(), "", "");		
	}

}
