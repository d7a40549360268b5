/*
 * Shows each worker's weekly clock-in and clock-out times as one row of the week_schedule_list
 * layout, with an in cell and an out cell for each day from Sunday to Saturday. getView sets each
 * cell's text and border from the worker's per-day in and out strings and the day's selection
 * flag. It tags both layouts of a day with the same position and day index. A tap on either layout
 * reaches onClick, which hands the position and day to the hosting
 * WorkerScheduleDayMgmtActivity_addTime to open its edit dialog. The adapter keeps the list it was
 * given, so later edits to it show on the next redraw.
 */
package app.jaltenia.ilsongfnb.unique;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class WorkerScheduleDayListAdapter_addTime extends BaseAdapter implements View.OnClickListener {

    private Context                                 m_context;
    private LayoutInflater                          m_inflater;
    private ArrayList<WorkerScheduleListData_addTime>       m_arrData;

    /**
     * Scratch reference only: a new holder is made for every day, and this field ends up holding
     * the last one.
     */
    private ViewHolder                              m_viewHolder1 = null;


    public WorkerScheduleDayListAdapter_addTime(Context c, ArrayList<WorkerScheduleListData_addTime> arrData)
    {
        m_context  = c;
        m_arrData  = arrData;

        // The context must also be a WorkerScheduleDayMgmtActivity_addTime, because onClick casts
        // it to that type.
        m_inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount()
    {
        return m_arrData.size();
    }

    @Override
    public Object getItem(int i)
    {
        return  m_arrData.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Ids are positions, so they do not follow an item if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View                                v = view;
        // A recycled row is reused as is; all fourteen time cells are rewritten below, so no
        // earlier worker's times remain visible.
        if (v == null) {
            v = m_inflater.inflate(R.layout.week_schedule_list, parent, false);
        }
        // Two cells per day. Array index i matches index i of the data arrays, with 0 for Sunday
        // and 6 for Saturday.
        LinearLayout[]                      lay_dayWeek_intime = new LinearLayout[7];
        LinearLayout[]                      lay_dayWeek_outtime = new LinearLayout[7];

        TextView[]                          txt_dayWeek_intime = new TextView[7];
        TextView[]                          txt_dayWeek_outtime = new TextView[7];

        TextView                            user_name = null;

        user_name                                = (TextView) v.findViewById(R.id.user_name);

        txt_dayWeek_intime[0]                 = (TextView) v.findViewById(R.id.sunday_in);
        txt_dayWeek_intime[1]                 = (TextView) v.findViewById(R.id.monday_in);
        txt_dayWeek_intime[2]                 = (TextView) v.findViewById(R.id.tuesday_in);
        txt_dayWeek_intime[3]                 = (TextView) v.findViewById(R.id.wednesday_in);
        txt_dayWeek_intime[4]                 = (TextView) v.findViewById(R.id.thursday_in);
        txt_dayWeek_intime[5]                 = (TextView) v.findViewById(R.id.friday_in);
        txt_dayWeek_intime[6]                 = (TextView) v.findViewById(R.id.saturday_in);
        
        // The layout must contain the _out views as well; findViewById returns null for a missing
        // id, and the loop then fails on it.
        txt_dayWeek_outtime[0] = (TextView) v.findViewById(R.id.sunday_out);
        txt_dayWeek_outtime[1] = (TextView) v.findViewById(R.id.monday_out);
        txt_dayWeek_outtime[2] = (TextView) v.findViewById(R.id.tuesday_out);
        txt_dayWeek_outtime[3] = (TextView) v.findViewById(R.id.wednesday_out);
        txt_dayWeek_outtime[4] = (TextView) v.findViewById(R.id.thursday_out);
        txt_dayWeek_outtime[5] = (TextView) v.findViewById(R.id.friday_out);
        txt_dayWeek_outtime[6] = (TextView) v.findViewById(R.id.saturday_out);
        
        lay_dayWeek_intime[0]                 = (LinearLayout) v.findViewById(R.id.linear_sunday_in);
        lay_dayWeek_intime[1]                 = (LinearLayout) v.findViewById(R.id.linear_monday_in);
        lay_dayWeek_intime[2]                 = (LinearLayout) v.findViewById(R.id.linear_tuesday_in);
        lay_dayWeek_intime[3]                 = (LinearLayout) v.findViewById(R.id.linear_wednesday_in);
        lay_dayWeek_intime[4]                 = (LinearLayout) v.findViewById(R.id.linear_thursday_in);
        lay_dayWeek_intime[5]                 = (LinearLayout) v.findViewById(R.id.linear_friday_in);
        lay_dayWeek_intime[6]                 = (LinearLayout) v.findViewById(R.id.linear_saturday_in);
        
        lay_dayWeek_outtime[0]                 = (LinearLayout) v.findViewById(R.id.linear_sunday_out);
        lay_dayWeek_outtime[1]                 = (LinearLayout) v.findViewById(R.id.linear_monday_out);
        lay_dayWeek_outtime[2]                 = (LinearLayout) v.findViewById(R.id.linear_tuesday_out);
        lay_dayWeek_outtime[3]                 = (LinearLayout) v.findViewById(R.id.linear_wednesday_out);
        lay_dayWeek_outtime[4]                 = (LinearLayout) v.findViewById(R.id.linear_thursday_out);
        lay_dayWeek_outtime[5]                 = (LinearLayout) v.findViewById(R.id.linear_friday_out);
        lay_dayWeek_outtime[6]                 = (LinearLayout) v.findViewById(R.id.linear_saturday_out);

        user_name.setText(m_arrData.get(position).m_username);
        //요일별 출근/퇴근 시간을 표시
        for(int i=0; i<7; i++)
        {
            // Both layouts of a day share this listener, so the in cell and the out cell lead to
            // the same handler.
            lay_dayWeek_intime[i].setOnClickListener(this);
            lay_dayWeek_outtime[i].setOnClickListener(this);

            // One holder per day, set on both the in and the out layout, so tapping either one
            // opens the same day. The day is stored as "0" for Sunday through "6" for Saturday.
            m_viewHolder1 = new ViewHolder();
            m_viewHolder1.position   = position;

            m_viewHolder1.in_time       = m_arrData.get(position).m_dayWeek_intime[i];
            m_viewHolder1.out_time       = m_arrData.get(position).m_dayWeek_outtime[i];
            m_viewHolder1.dayweek   = Integer.toString(i);

            lay_dayWeek_intime[i].setTag(m_viewHolder1);
            lay_dayWeek_outtime[i].setTag(m_viewHolder1);

            // Comparing a Boolean with true unboxes it, so a null flag throws
            // NullPointerException. On selected days both cells always get the orange border.
            if(m_arrData.get(position).m_select_day[i] == true) {
                // Unlike the extra-time adapter, there are no markers here: "x" and "0" are shown
                // literally, and only the empty string becomes a blank cell.
                if ("".equals(m_arrData.get(position).m_dayWeek_intime[i])) {
                    txt_dayWeek_intime[i].setText("");
                }else {
                    txt_dayWeek_intime[i].setText(m_arrData.get(position).m_dayWeek_intime[i]);
                }

                txt_dayWeek_intime[i].setBackgroundResource(R.drawable.border_line_orange_solid);

                //out_time boader 세팅
                if ("".equals(m_arrData.get(position).m_dayWeek_outtime[i])) {
                    txt_dayWeek_outtime[i].setText("");
                }else {
                    txt_dayWeek_outtime[i].setText(m_arrData.get(position).m_dayWeek_outtime[i]);
                }

                txt_dayWeek_outtime[i].setBackgroundResource(R.drawable.border_line_orange_solid);
            }
            else{
                // On unselected days the in cell and the out cell are judged separately. An empty
                // time clears its background with resource 0, and any other value gets the green
                // border, so a day with only an in time shows a bordered in cell next to a plain
                // out cell.
                if ("".equals(m_arrData.get(position).m_dayWeek_intime[i])) {
                    txt_dayWeek_intime[i].setBackgroundResource(0);
                    txt_dayWeek_intime[i].setText("");
                }
                else {
                    txt_dayWeek_intime[i].setBackgroundResource(R.drawable.border_line_green_solid);
                    txt_dayWeek_intime[i].setText(m_arrData.get(position).m_dayWeek_intime[i]);
                }

                // Same rule for the out cell, independent of the in cell's result above.
                if ("".equals(m_arrData.get(position).m_dayWeek_outtime[i])) {
                    txt_dayWeek_outtime[i].setBackgroundResource(0);
                    txt_dayWeek_outtime[i].setText("");
                }
                else {
                    txt_dayWeek_outtime[i].setBackgroundResource(R.drawable.border_line_green_solid);
                    txt_dayWeek_outtime[i].setText(m_arrData.get(position).m_dayWeek_outtime[i]);
                }
            }

        }

        return v;
    }

    @Override
    public void onClick(View view) {
        // The tag comes from getView and is the same for a day's in and out layouts, so onClick
        // cannot tell which of the two was tapped.
        ViewHolder tag = (ViewHolder) view.getTag();
        int  pos = tag.position;
        String dayweek = tag.dayweek;

        ((WorkerScheduleDayMgmtActivity_addTime) m_context).showModifyScheduleDialog(pos,dayweek);


    }

    /**
     * Carries per-day data from getView to onClick. in_time and out_time are filled, but onClick
     * reads only position and dayweek.
     */
    class ViewHolder {
        public int position;
        public String in_time;
        public String out_time;
        public String dayweek;
    }

}
