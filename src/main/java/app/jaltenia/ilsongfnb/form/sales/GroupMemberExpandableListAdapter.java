/*
 * Feeds an expandable list in which each group row shows a name from groupList and each child row
 * shows the name of one GroupMemberListData from childList at the same group index. The two lists
 * are indexed in parallel, so childList needs one inner list per group entry or the child lookups
 * throw. Rows are recycled through a ViewHolder kept as the row view's tag, and the viewHolder
 * field only holds the holder of the row being bound. Expanded groups get a green marker image,
 * and selected children get a yellow background.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class GroupMemberExpandableListAdapter extends BaseExpandableListAdapter {
	//그룹, 자식 정보를 담기위해 ArrayList -> HashMap을 사용하여도 된다 ( 접근법만 다를 뿐 )
	private ArrayList<String> groupList = null;
	/**
	 * One inner list per group, in the same order as groupList; getChildrenCount and getChild
	 * index into it by groupPosition.
	 */
	private ArrayList<ArrayList<GroupMemberListData>> childList = null;
	private LayoutInflater inflater = null;
	private ViewHolder viewHolder = null;
	
	//생성자
	public GroupMemberExpandableListAdapter(Context c, ArrayList<String> groupList, ArrayList<ArrayList<GroupMemberListData>> childList) {
		super();
		this.inflater = LayoutInflater.from(c); //전개자
		this.groupList = groupList;
		this.childList = childList;
	}

	//그룹을 반환한다.
	@Override
	public String getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}
	
	//그룹 사이즈를 반환한다.
	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	//그룹 ID를 반환한다.
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	//그룹뷰 각각의 ROW
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled group row already carries its ViewHolder in its tag, so findViewById runs
		// only when a new row is inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.form_report_group_member_list_view, parent, false);
			viewHolder.tv_groupName = (TextView)convertView.findViewById(R.id.tv_group);
			viewHolder.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The colour is set on every bind because a recycled row may still show the expansion
		// colour of the group it showed before.
		if(isExpanded){ //펼쳐져 있을 때
			viewHolder.iv_image.setBackgroundColor(Color.GREEN);
		}else{
			viewHolder.iv_image.setBackgroundColor(Color.WHITE);
		}
		//텍스트뷰에 그룹의 이름을 넣어준다.
		viewHolder.tv_groupName.setText(getGroup(groupPosition));
	    
	    return convertView;
	}

	//차일드를 반환한다.
	@Override
	public GroupMemberListData getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	//차일드 사이즈를 반환한다.
	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	//차일드 ID를 반환한다
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.return_item_list_view, null);
			viewHolder.tv_childName = (TextView)convertView.findViewById(R.id.tv_child);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//텍스트뷰에 각 그룹이 가진 차일드들의 이름을 넣어준다.
		viewHolder.tv_childName.setText(getChild(groupPosition,childPosition).getCpName());
	    // Both branches set a colour, so a recycled row never keeps the yellow of a selected child
	    // it showed before.
	    if(getChild(groupPosition,childPosition).getSelected() == false) {
	    	viewHolder.tv_childName.setBackgroundColor(Color.WHITE);
	    }else {
	    	viewHolder.tv_childName.setBackgroundColor(Color.YELLOW);
	    }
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
	 * Holds the looked-up views of one inflated row; group rows fill tv_groupName and iv_image,
	 * and child rows fill only tv_childName.
	 */
	class ViewHolder
	{
		//그룹 이름 텍스트뷰
		public TextView tv_groupName;
		//차일드 이름 텍스트 뷰
		public TextView tv_childName;
		//그룹의 펼침 여부를 색으로 표시하는 이미지 뷰
		public ImageView iv_image;
	}

}
