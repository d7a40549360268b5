/*
 * Supplies an ExpandableListView with string groups and ItemListData children, where childList
 * holds one child list for each group index. Group and child rows are both inflated from
 * return_item_list_view: a group row shows its name plus an image tinted green when expanded and
 * white when collapsed, and a child row shows the item name on yellow when its select flag is set
 * and on white otherwise. The lists are held by reference, so the caller's changes appear after
 * notifyDataSetChanged.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.ItemListData;

import java.util.ArrayList;

public class ReturnItemExpandableListAdapter extends BaseExpandableListAdapter{
    private ArrayList<String> groupList = null;
    private ArrayList<ArrayList<ItemListData>> childList = null;
    private LayoutInflater inflater = null;
    /**
     * Shared field overwritten on every getGroupView or getChildView call; it holds the holder of
     * the row just bound.
     */
    private ViewHolder viewHolder = null;
    /**
     * childList needs an entry at every group index, or getChildrenCount and getChild throw for
     * that group.
     */
    public ReturnItemExpandableListAdapter(Context c, ArrayList<String> groupList, ArrayList<ArrayList<ItemListData>> childList){
        super();
        inflater = LayoutInflater.from(c);
        this.groupList = groupList;
        this.childList = childList;
    }
    @Override
    public String getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }
    @Override
    public int getGroupCount() {
        return groupList.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which hasStableIds reports as not stable.
        return groupPosition;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
        // The holder is made on the first inflate and stored as the view's tag, so recycled views
        // get their lookups back without findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.return_item_list_view, parent, false);
            viewHolder.tv_groupName = (TextView) convertView.findViewById(R.id.tv_group);
            viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isExpanded)// 그룹이 펼쳐져 있으면 녹색으로 표시
            viewHolder.iv_image.setBackgroundColor(Color.GREEN);
        else
            viewHolder.iv_image.setBackgroundColor(Color.WHITE);

        viewHolder.tv_groupName.setText(getGroup(groupPosition));
        return convertView;
    }
    @Override
    public ItemListData getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within a group, so the same ids repeat across groups.
        return childPosition;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, unlike group rows, so the layout root's XML layout params
            // are not applied.
            convertView = inflater.inflate(R.layout.return_item_list_view, null);
            viewHolder.tv_childName = (TextView) convertView.findViewById(R.id.tv_child);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_childName.setText(getChild(groupPosition, childPosition).getItemName());

        // The colour reflects getSelect at bind time, so changing the flag needs
        // notifyDataSetChanged before it shows.
        if (!getChild(groupPosition, childPosition).getSelect()) {
            viewHolder.tv_childName.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.tv_childName.setBackgroundColor(Color.YELLOW);
        }
        return convertView;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's click listeners.
        return true;
    }
    class ViewHolder {
        public TextView tv_groupName;
        public TextView tv_childName;
        public ImageView iv_image;
    }
}
