/*
 * Drives a two-level expandable list of WorkListData: groupList gives one header per group, and
 * childList holds that group's children at the same index, so the two lists must stay
 * index-aligned. Group rows inflate sv_work_list and set a title and an image. Child rows inflate
 * sv_work_list_detail once and keep their two views in a ViewHolder tag, so reuse skips the
 * lookups. Group and child ids are their positions.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class WorkListExpandableListAdapter extends BaseExpandableListAdapter {

	private ArrayList<WorkListData> groupList = null;
	private ArrayList<ArrayList<WorkListData>> childList = null;
	private LayoutInflater m_inflater = null;
	private Context m_context;

	public WorkListExpandableListAdapter(Context context, ArrayList<WorkListData> groupList, ArrayList<ArrayList<WorkListData>> childList) {
		super();

		m_context = context;
		m_inflater = LayoutInflater.from(context);

		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public WorkListData getGroup(int groupPosition) {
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {

			v = m_inflater.inflate(R.layout.sv_work_list, parent, false);

		}

		TextView tv_workTitle = (TextView) v.findViewById(R.id.work_title);
		ImageView img_workImage = (ImageView) v.findViewById(R.id.work_image);

		tv_workTitle.setText(getGroup(groupPosition).getTitle());
		img_workImage.setImageResource(getGroup(groupPosition).getResourceId());

		return v;
	}

	@Override
	public WorkListData getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childList needs an entry, possibly an empty list, for every group index, or this lookup
		// fails.
		return childList.get(groupPosition).size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null; 
		
		if(convertView == null){
			
			viewHolder = new ViewHolder();
			convertView = m_inflater.inflate(R.layout.sv_work_list_detail, null);
			viewHolder.tv_workTitle = (TextView) convertView.findViewById(R.id.work_detail_title);
			viewHolder.img_workImage = (ImageView) convertView.findViewById(R.id.work_detail_image);
			convertView.setTag(viewHolder);
			
		} else{
			
			// Holds only because every convertView reaching this method was created here with a
			// ViewHolder tag.
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		
		viewHolder.tv_workTitle.setText(getChild(groupPosition, childPosition).getTitle());
		viewHolder.img_workImage.setImageResource(getChild(groupPosition, childPosition).getResourceId());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows be clicked and reach any child click listener.
		return true;
	}
	
	// 홀더 패턴
	class ViewHolder {
		
		public TextView tv_workTitle;
		public ImageView img_workImage;
		
	}

}
