/*
 * Binds a list of worker schedules to rows of the week_schedule_list layout, one row per worker
 * with seven day cells from Sunday to Saturday. getView fills each cell from the worker's per-day
 * string and selection flag, choosing its text and border drawable. It also tags each day's layout
 * with the row position and day index. A tap on a day layout reaches onClick, which passes that
 * position and day to the hosting WorkerScheduleDayMgmtActivity so it can open its edit dialog.
 * The adapter keeps the list it was given, so changes to that list appear on the next redraw.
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

public class WorkerScheduleDayListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context                     m_context;
    private LayoutInflater              m_inflater;
    private ArrayList<WorkerScheduleListData>       m_arrData;

    /**
     * Only a scratch reference: getView creates a fresh holder for every day cell, so each layout
     * keeps its own tag and this field just holds the last one made.
     */
    private ViewHolder                  m_viewHolder1 = null;


    public WorkerScheduleDayListAdapter(Context c, ArrayList<WorkerScheduleListData> arrData)
    {
        m_context  = c;
        m_arrData  = arrData;

        // The context must also be a WorkerScheduleDayMgmtActivity, because onClick casts it to
        // that type.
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
        // Ids are just positions, so they do not follow an item if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View                                v = view;
        // A recycled row is reused as is; every cell's text and background are rewritten below, so
        // nothing from the previous worker remains visible.
        if (v == null) {
            v = m_inflater.inflate(R.layout.week_schedule_list, parent, false);
        }
        // The views are looked up on every call. Array index i matches index i of the data arrays,
        // with 0 for Sunday and 6 for Saturday.
        LinearLayout[]                  lay_dayWeek_extratime = new LinearLayout[7];
        TextView[]                      txt_dayWeek_extratime = new TextView[7];

        TextView                        user_name = null;

        user_name                                = (TextView) v.findViewById(R.id.user_name);
        txt_dayWeek_extratime[0]                 = (TextView) v.findViewById(R.id.sunday_in);
        txt_dayWeek_extratime[1]                 = (TextView) v.findViewById(R.id.monday_in);
        txt_dayWeek_extratime[2]                 = (TextView) v.findViewById(R.id.tuesday_in);
        txt_dayWeek_extratime[3]                 = (TextView) v.findViewById(R.id.wednesday_in);
        txt_dayWeek_extratime[4]                 = (TextView) v.findViewById(R.id.thursday_in);
        txt_dayWeek_extratime[5]                 = (TextView) v.findViewById(R.id.friday_in);
        txt_dayWeek_extratime[6]                 = (TextView) v.findViewById(R.id.saturday_in);

        lay_dayWeek_extratime[0]                 = (LinearLayout) v.findViewById(R.id.linear_sunday_in);
        lay_dayWeek_extratime[1]                 = (LinearLayout) v.findViewById(R.id.linear_monday_in);
        lay_dayWeek_extratime[2]                 = (LinearLayout) v.findViewById(R.id.linear_tuesday_in);
        lay_dayWeek_extratime[3]                 = (LinearLayout) v.findViewById(R.id.linear_wednesday_in);
        lay_dayWeek_extratime[4]                 = (LinearLayout) v.findViewById(R.id.linear_thursday_in);
        lay_dayWeek_extratime[5]                 = (LinearLayout) v.findViewById(R.id.linear_friday_in);
        lay_dayWeek_extratime[6]                 = (LinearLayout) v.findViewById(R.id.linear_saturday_in);

        user_name.setText(m_arrData.get(position).m_username);

        //요일별 시간을 표시
        for(int i=0; i<7; i++)
        {
            // Listener and tag are reset on every bind, so a recycled layout reports the row it
            // now shows, not the one it was first built for.
            lay_dayWeek_extratime[i].setOnClickListener(this);

            m_viewHolder1 = new ViewHolder();
            m_viewHolder1.position   = position;
            m_viewHolder1.time       = m_arrData.get(position).m_dayWeek_extratime[i];
            // The day travels as a string, from "0" for Sunday through "6" for Saturday.
            m_viewHolder1.dayweek   = Integer.toString(i);

            lay_dayWeek_extratime[i].setTag(m_viewHolder1);

            // Comparing a Boolean with true unboxes it, so a null flag throws
            // NullPointerException. Selected days always get the orange border, whatever their
            // text.
            if(m_arrData.get(position).m_select_day[i] == true) {
                    // An empty string shows a blank cell, "x" shows 휴, "0" shows a dot, and any
                    // other value is shown as given. A null value matches none of the equals
                    // checks and reaches the last branch.
                    if ("".equals(m_arrData.get(position).m_dayWeek_extratime[i])) {
                        txt_dayWeek_extratime[i].setText("");
                    }
                    else if("x".equals(m_arrData.get(position).m_dayWeek_extratime[i])) {
                        txt_dayWeek_extratime[i].setText("휴");
                    }
                    else if("0".equals(m_arrData.get(position).m_dayWeek_extratime[i])) {
                        txt_dayWeek_extratime[i].setText("●");
                    }
                    else {
                        txt_dayWeek_extratime[i].setText(m_arrData.get(position).m_dayWeek_extratime[i]);
                    }
                txt_dayWeek_extratime[i].setBackgroundResource(R.drawable.border_line_orange_solid);
            }
            else{
                    // Unselected days use the same text rules. An empty day also clears its
                    // background with resource 0, and every other value gets the green border.
                    if ("".equals(m_arrData.get(position).m_dayWeek_extratime[i])) {
                        txt_dayWeek_extratime[i].setBackgroundResource(0);
                        txt_dayWeek_extratime[i].setText("");
                    }
                    else if("x".equals(m_arrData.get(position).m_dayWeek_extratime[i])) {
                        txt_dayWeek_extratime[i].setText("휴");
                        txt_dayWeek_extratime[i].setBackgroundResource(R.drawable.border_line_green_solid);
                    }
                    else if("0".equals(m_arrData.get(position).m_dayWeek_extratime[i])) {
                        txt_dayWeek_extratime[i].setText("●");
                        txt_dayWeek_extratime[i].setBackgroundResource(R.drawable.border_line_green_solid);
                    }
                    else {
                        txt_dayWeek_extratime[i].setBackgroundResource(R.drawable.border_line_green_solid);
                        txt_dayWeek_extratime[i].setText(m_arrData.get(position).m_dayWeek_extratime[i]);
                    }
            }

        }

        return v;
    }

    @Override
    public void onClick(View view) {
        // The tag was set in getView on each day layout, and the cast relies on that. Only the
        // position and the day string are passed on, so the activity reads the time itself from
        // its own data.
        ViewHolder tag = (ViewHolder) view.getTag();
        int  pos = tag.position;
        String dayweek = tag.dayweek;

        ((WorkerScheduleDayMgmtActivity) m_context).showModifyScheduleDialog(pos,dayweek);


    }



    /**
     * Carries per-cell data from getView to onClick; onClick reads only position and dayweek.
     */
    class ViewHolder {
        public int position;
        public String time;
        public String dayweek;
    }

}
