/*
 * Adapter for an expandable list whose groups are the strings in groupList and whose children come
 * from childList at the same group index. Every group reports exactly one child, and getChild
 * returns that group's whole child list whatever childPosition is. Group and child ids are their
 * positions and are marked as not stable, and no child can be selected. Each child view keeps its
 * ViewHolder in its tag, so a recycled view brings its holder back.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
	
	private Context m_context;
	private ArrayList<String> m_groupList = null;
	private ArrayList<ArrayList<String>> m_childList = null;
	private LayoutInflater m_inflater = null;
	private ViewHolder m_viewHolder = null;
	
	public ItemExpandableAdapter(Context c, ArrayList<String> groupList, ArrayList<ArrayList<String>> childList) {
		m_context = c;
		m_inflater = LayoutInflater.from( m_context );
		m_groupList = groupList;
		m_childList = childList;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is not used; the result is the group's entire child list.
		return m_childList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if ( convertView == null ) { 
			m_viewHolder = new ViewHolder();
			
			convertView.setTag( m_viewHolder );
		} else {
			// A recycled view carries the holder set on it earlier, so its views are not looked up
			// again.
			m_viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if ( getChild(groupPosition, childPosition) != null ) {
			m_viewHolder.iv_image.setImageResource((Integer) getChild(groupPosition, childPosition));
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group reports a single child, however many entries its list holds.
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return m_groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return m_groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		new DecimalFormat("###,###,###,###");
		
		// Returns the view passed in without inflating or filling one.
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	class ViewHolder {
		public int groupPosition;
		public TextView tv_groupName;
		public TextView tv_groupPrice;
		public ImageView iv_image;
	
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must hold an Integer group position, which is used to look up the
		// group.
		int groupPosition;
		groupPosition = (Integer) v.getTag();
		Object group = getGroup(groupPosition);
	}

}
