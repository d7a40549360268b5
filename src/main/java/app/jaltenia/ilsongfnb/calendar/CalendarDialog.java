/*
 * Shows a month grid in a dialog and lets the user pick a start date and then an end date, or a
 * single date when built in one-day mode. initialize sets up the month buttons and calls
 * makeCalendardata, which fills two parallel lists: m_daylist holds the cell labels and m_actlist
 * holds per-cell markers ("p" for previous month, "n" for next month, "오늘" for today).
 * makeCalendar then turns those lists into TableRows of Oneday cells with touch listeners. The
 * previous and next buttons change m_iYear and m_iMonth and rebuild the grid. A tap runs
 * onTouched, which formats the date as yyyy.MM.dd and stores it. Once the selection is complete,
 * it calls the stored dismiss listener and closes the dialog, so callers read getStartDate and
 * getEndDate inside that listener.
 */
package app.jaltenia.ilsongfnb.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarDialog extends Dialog implements View.OnClickListener {
 
    private String m_title;
    private String m_content;
    private Context m_context;
    /**
     * True while the next tap in range mode will set the start date; false while it will set the
     * end date.
     */
    private Boolean m_getStartDay = true;
    /**
     * Filled by the overridden setOnDismissListener and invoked only from onTouched.
     */
    private DialogInterface.OnDismissListener m_listener;
    private Button m_leftButton;
    private Button m_rightButton;
    private View.OnClickListener m_leftClickListener = null;
    private View.OnClickListener m_rightClickListener = null ;
    private	Calendar 	m_rightNow;
    private	GregorianCalendar  m_gCal;
    private 	int 	m_iYear = 0;
    /**
     * Zero-based month, as in Calendar.MONTH (0 is January, 11 is December).
     */
    private 	int 	m_iMonth = 0;
    private 	Oneday 	m_basisDay;
    private     int     m_startDayOfweek=0;
    private     int     m_maxDay=0;
    private     int     m_oneday_width=0;
    private     int     m_oneday_height=0;
    /**
     * Index into the current cell array of the selected cell, or -1 when nothing is selected.
     */
    private     int     m_Select=-1;
    private     int         m_selectedStartDayOfWeek;
    private     int         m_selectedEndDayOfWeek;
    private     String      m_startDate;
    private     String      m_endDate;
    private     int         m_dayCnt;   //현재 필 날짜 일련번호
    private     TextView m_contentView;
    /**
     * When true, a single tap sets both the start and end date.
     */
    private     boolean m_oneDay = false;
    ArrayList<String> m_daylist;    //날짜(1,2,3,4,5......)
    ArrayList<String> m_actlist;    //내용("오늘","n","p" 등)

    TextView m_aDateTxt;

    public CalendarDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_context = context;
    }
    public CalendarDialog(Context context, String content) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_context = context;
        m_content = content;
    }
 
    public CalendarDialog(Context context, String title, String content, View.OnClickListener leftClickListener ) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar );
        m_context = context;
        m_title = title;
        m_content = content;
        m_leftClickListener = leftClickListener;
    }
    public CalendarDialog(Context context, String title, String content, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener ) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar );
        m_context = context;
        m_title = title;
        m_content = content;
        m_leftClickListener = leftClickListener;      
        m_rightClickListener = rightClickListener;      
    }
    public CalendarDialog(Context context, String content, boolean oneDay) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_context = context;
        m_content = content;
        m_oneDay = oneDay;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // The screen behind the dialog is dimmed to 0.8, and the window spans the full width with
        // height sized to its content.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager windowManager = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.calendarview);
        setLayout();
        setTitle( m_title );
        setContent( m_content );
        setClickListener( m_leftClickListener, m_rightClickListener );

        m_contentView = (TextView)findViewById(R.id.calenda_title);
        if(!m_oneDay)m_contentView.setText("시작일을 선택하세요");
        else m_contentView.setText("해당일을 선택하세요");
        // This must run after setContentView, because it looks up the month buttons and header
        // text in the inflated layout.
        this.initialize();

        m_basisDay = new Oneday(m_context);
        Calendar now = Calendar.getInstance();   // 기준 달력

        m_basisDay.setYear(now.get(Calendar.YEAR));
        m_basisDay.setMonth(now.get(Calendar.MONTH));
        m_basisDay.setDay(now.get(Calendar.DATE));
    }

    private void setLayout() {
    }

    private void setClickListener( View.OnClickListener leftListener, View.OnClickListener rightListener ) {
        // The right listener is attached only when a left listener is also given.
        if( leftListener!=null && rightListener!=null ) {
            m_leftButton.setOnClickListener(leftListener);
            m_rightButton.setOnClickListener(rightListener);
        }
        else if( leftListener!=null && rightListener==null ) {
            m_leftButton.setOnClickListener(leftListener);
        }
    }

    private void setContent( String content ) {
    }

    protected void initialize(){
        // These two calendars are reused by makeCalendardata, which overwrites their dates. They
        // must exist before its first call.
        m_rightNow = Calendar.getInstance();
        m_gCal 	= new GregorianCalendar();

        m_iYear		= m_rightNow.get(Calendar.YEAR);
        m_iMonth		= m_rightNow.get(Calendar.MONTH);

        Button    preMonthBtn = (Button)findViewById(R.id.btn_calendar_prevmonth);
        preMonthBtn.setOnClickListener(this);
        Button    nextMonthBtn = (Button)findViewById(R.id.btn_calendar_nextmonth);
        nextMonthBtn.setOnClickListener(this);
        preMonthBtn.setText("이전");
        nextMonthBtn.setText("다음");

        m_aDateTxt = (TextView)findViewById(R.id.CalendarMonthTxt);
        makeCalendardata(m_iYear, m_iMonth);
    }

    //달력만들기
    private  void makeCalendardata(int year,int month){

        // The header shows the one-based month.
        printDate(String.valueOf(year), String.valueOf(month + 1));

        // Both calendars are moved to the 1st so that DAY_OF_WEEK gives the weekday of the 1st (1
        // is Sunday, 7 is Saturday).
        m_rightNow.set(year,month, 1);
        m_gCal.set(year,month, 1);
        m_startDayOfweek= m_rightNow.get(Calendar.DAY_OF_WEEK);
        m_maxDay=m_gCal.getActualMaximum(Calendar.DAY_OF_MONTH);

        if (null == m_daylist) {
            m_daylist = new ArrayList<String>();
        }
        m_daylist.clear();

        if (null == m_actlist) {
            m_actlist = new ArrayList<String>();
        }
        m_actlist.clear();

        // The first seven entries are the Sunday-to-Saturday header labels, so date cells start at
        // index 7.
        m_daylist.add("일");
        m_actlist.add("");
        m_daylist.add("월");
        m_actlist.add("");
        m_daylist.add("화");
        m_actlist.add("");
        m_daylist.add("수");
        m_actlist.add("");
        m_daylist.add("목");
        m_actlist.add("");
        m_daylist.add("금");
        m_actlist.add("");
        m_daylist.add("토");
        m_actlist.add("");

        int preMonth_endcount = 0;
        //시작요일이 일요일이면 전달 날짜가 필요없으므로 이프문
        if(m_startDayOfweek != 1){
            // For January, month-1 is -1, which a lenient Calendar reads as December of the year
            // before.
            m_gCal.set(year,month-1, 1);
            // The loop adds start-1 trailing days of the previous month. For a month starting on
            // Wednesday (4) after a 31-day month, endcount is 33 and ct runs 4, 3, 2, giving
            // labels 29, 30 and 31.
            preMonth_endcount=m_gCal.getActualMaximum(Calendar.DAY_OF_MONTH)+2; //전달 끝날짜 + 2

            for (int ct=m_startDayOfweek; ct>1; ct--) {
                m_daylist.add(Integer.toString((preMonth_endcount)-ct));
                m_actlist.add("p");
            }
        }

        for (int ct= 1; ct <=m_maxDay; ct++) {
            m_daylist.add(Integer.toString(ct));
            m_actlist.add("");
        }

        // Cells already filled, f = (start-1)+maxDay, are padded to 35, or to 42 when f exceeds
        // 35. A 31-day month starting on Saturday gives f = 37, so 5 next-month cells are added.
        // With the 7 header cells, the list always ends up with 42 or 49 entries.
        int setsubs = (((m_startDayOfweek - 1) + m_maxDay) > 35 ) ? 42-((m_startDayOfweek - 1) + m_maxDay)
                :35-((m_startDayOfweek - 1) + m_maxDay);
        if (setsubs != 0)

        {
            for (int ct = 1; ct <= setsubs; ct++) {
                m_daylist.add(Integer.toString(ct));
                m_actlist.add("n");
            }
        }
        makeCalendar();
    }


    private void printDate( String date, String month ) {
        // Month "3" is shown as "03"; a two-digit month is left as it is.
        if( month.length() == 1 ){
            m_aDateTxt.setText("" + date + ".0" + month );
        }
        else{
            m_aDateTxt.setText("" + date + "." + month );
        }
    }
    private void makeCalendar(){
        Oneday day[] = new Oneday[m_daylist.size()];
        Calendar mCalendar = Calendar.getInstance();
        TableLayout mtable = (TableLayout) findViewById(R.id.tl_calendar_monthly);
        // Clearing the table removes the previous month's rows before this month's are built.
        mtable.removeAllViews();
        int trowCount=0;
        m_dayCnt=0;
        m_Select=-1;
        TableRow mrow = null;

        // A 49-entry list needs 7 rows of 7 and a 42-entry list needs 6, so the last cell always
        // falls in the last column of the last row.
        if (m_daylist.size() >  42 ) {
            trowCount=7;
        } else {
            trowCount=6;

        }
        m_oneday_width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        m_oneday_height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // Cell height is the longer screen side minus the table top, divided by rows+1, minus 10,
        // then scaled by 0.7. On a 1080x1920 screen with top 0 and 6 rows: 1920/7 = 274, minus 10
        // is 264, times 0.7 is 184.
        m_oneday_height = ((m_oneday_height < m_oneday_width ? m_oneday_width : m_oneday_height) - mtable.getTop()) / (trowCount + 1) - 10;
        m_oneday_height = (int)((float)m_oneday_height *0.7);

        final int	onelastidx = m_daylist.size()-1;
        // On a 1080-pixel-wide screen each cell is 1080/7+1 = 155 pixels wide.
        m_oneday_width = (m_oneday_width / 7) + 1;
        for(int i = 1; i <= trowCount; i++){
            mrow = new TableRow(m_context);

            mrow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            for(int j = 1; j <= 7; j++){
                day[m_dayCnt] = new Oneday(m_context);
                // Columns follow index mod 7, so column 0 (Sunday) is red and column 6 (Saturday)
                // is blue.
                if(m_dayCnt%7==0)
                    day[m_dayCnt].setTextDayColor(Color.RED);
                else if(m_dayCnt%7==6)
                    day[m_dayCnt].setTextDayColor(Color.BLUE);
                else
                    day[m_dayCnt].setTextDayColor(Color.BLACK);
                // The first seven cells are the weekday header: dark background, white text, fixed
                // height, and no touch listener.
                if(m_dayCnt >=0&&m_dayCnt <7){
                    day[m_dayCnt].setBgDayPaint(Color.DKGRAY);
                    day[m_dayCnt].setTextDayTopPadding(8);
                    day[m_dayCnt].setTextDayColor(Color.WHITE);
                    day[m_dayCnt].setTextDaySize(18+2);
                    day[m_dayCnt].setLayoutParams(new TableRow.LayoutParams(m_oneday_width, 30+5));
                    day[m_dayCnt].isToday = false;
                }else{
                    day[m_dayCnt].isToday = false;
                    // This gives 1 for Sunday through 7 for Saturday, matching
                    // Calendar.DAY_OF_WEEK.
                    day[m_dayCnt].setDayOfWeek(m_dayCnt%7+1);
                    day[m_dayCnt].setDay(Integer.valueOf(m_daylist.get(m_dayCnt)));
                    day[m_dayCnt].setTextActcntSize(12+2);
                    day[m_dayCnt].setTextActcntColor(Color.BLACK);
                    day[m_dayCnt].setTextActcntTopPadding(18);
                    day[m_dayCnt].setBgSelectedDayPaint(Color.rgb(0, 162, 232));
                    day[m_dayCnt].setBgTodayPaint(Color.LTGRAY);
                    day[m_dayCnt].setBgActcntPaint(Color.rgb(251, 247, 176));
                    day[m_dayCnt].setLayoutParams(new TableRow.LayoutParams(m_oneday_width, m_oneday_height));
                    // A previous-month cell takes the month before, wrapping January to December
                    // of the prior year. Its marker is cleared so that no text appears under the
                    // day.
                    if(m_actlist.get(m_dayCnt).equals("p")){
                        day[m_dayCnt].setTextDaySize(16+2);
                        m_actlist.set(m_dayCnt, "");
                        day[m_dayCnt].setTextDayTopPadding(-4);
                        if(m_iMonth-1 < 0){
                            day[m_dayCnt].setMonth(11);
                            day[m_dayCnt].setYear(m_iYear-1);

                        }else{
                            day[m_dayCnt].setMonth(m_iMonth-1);
                            day[m_dayCnt].setYear(m_iYear);
                        }

                    }else if(m_actlist.get(m_dayCnt).equals("n")){
                        day[m_dayCnt].setTextDaySize(16+2);
                        m_actlist.set(m_dayCnt, "");
                        day[m_dayCnt].setTextDayTopPadding(-4);
                        if(m_iMonth+1 > 11){
                            day[m_dayCnt].setMonth(0);
                            day[m_dayCnt].setYear(m_iYear+1);

                        }else{
                            day[m_dayCnt].setMonth(m_iMonth+1);
                            day[m_dayCnt].setYear(m_iYear);
                        }

                    }
                    else {
                        day[m_dayCnt].setTextDaySize(22+2);
                        day[m_dayCnt].setYear(m_iYear);
                        day[m_dayCnt].setMonth(m_iMonth);

                        // Today's cell is marked "오늘" and becomes the initial selection, so the
                        // first tap elsewhere deselects it.
                        if((day[m_dayCnt].getDay()==mCalendar.get(Calendar.DAY_OF_MONTH))&&
                                (day[m_dayCnt].getMonth()==mCalendar.get(Calendar.MONTH))&&
                                (day[m_dayCnt].getYear()==mCalendar.get(Calendar.YEAR))){
                            day[m_dayCnt].isToday = true;
                            m_actlist.set(m_dayCnt, "오늘");
                            day[m_dayCnt].invalidate();
                            m_Select = m_dayCnt;
                        }

                    }

                    day[m_dayCnt].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning false leaves the long click unconsumed.
                            return false;
                        }
                    });

                    day[m_dayCnt].setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // v.getId() is the cell index set further down, so it indexes the day
                            // array directly.
                            if(day[v.getId()].getTextDay() != ""){
                                if(event.getAction() == MotionEvent.ACTION_UP){

                                    // The previously selected cell, if any, is cleared before the
                                    // new one is marked.
                                    if(m_Select != -1){
                                        day[m_Select].setSelected(false);
                                        day[m_Select].invalidate();
                                    }

                                    day[v.getId()].setSelected(true);
                                    day[v.getId()].invalidate();
                                    m_Select=v.getId();

                                    // In one-day mode, or on the second tap in range mode, this
                                    // closes the dialog.
                                    onTouched(day[m_Select]);

                                }
                            }
                            return false;
                        }
                    });

                }

                day[m_dayCnt].setTextDay(m_daylist.get(m_dayCnt).toString());
                day[m_dayCnt].setTextActCnt(m_actlist.get(m_dayCnt).toString());
                // The id must equal the array index, because the touch listener relies on it.
                day[m_dayCnt].setId(m_dayCnt);

                day[m_dayCnt].invalidate();

                mrow.addView(day[m_dayCnt]);
                // The loop stops after the final list entry.
                if(onelastidx==m_dayCnt){
                    break;
                }
                else m_dayCnt++;

            }
            mtable.addView(mrow,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));

        }
    }
    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.btn_calendar_prevmonth:

                // Stepping back from January moves to December of the previous year.
                if(m_iMonth==0) {
                    m_iYear -= 1;
                    m_iMonth =11;
                }
                else	m_iMonth -= 1;
                makeCalendardata(m_iYear,m_iMonth);

                break;
            case R.id.btn_calendar_nextmonth:
                // Stepping forward from December moves to January of the next year.
                if(m_iMonth==11) {
                    m_iYear += 1;
                    m_iMonth = 0;
                }
                else	m_iMonth += 1;
                makeCalendardata(m_iYear,m_iMonth);
                break;
        }

    }

    protected void onTouched(Oneday oneday) {
        int month = oneday.getMonth();
        month +=1;
        String monthString = Integer.toString(month);
        String dayString = Integer.toString(oneday.getDay());

        if(monthString.length()==1) monthString = "0" + monthString;
        if(dayString.length()==1) dayString = "0" + dayString;

        // Month index 2 with day 5 gives "<year>.03.05".
        String dateString = Integer.toString(oneday.getYear()) +"."+monthString+"."+dayString;

        if(!m_oneDay) {
            // The first tap in range mode only records the start and returns, leaving the dialog
            // open.
            if (m_getStartDay == true) {
                m_getStartDay = false;
                m_startDate = dateString;
                m_contentView.setText("종료일을 선택하세요");
                m_selectedStartDayOfWeek = oneday.getDayOfWeek();
                return;
            }

            m_getStartDay = true;

            m_endDate = dateString;
            m_contentView.setText("시작일을 선택하세요");
            m_selectedEndDayOfWeek = oneday.getDayOfWeek();
        }
        else{
            // Single-day mode writes the same string to both the start and the end.
            m_getStartDay = true;

            m_endDate = dateString;
            m_startDate = dateString;
            m_contentView.setText("날짜를 선택하세요");
            m_selectedStartDayOfWeek = oneday.getDayOfWeek();

        }

        // The listener runs before dismiss, so it can read the dates while the dialog is still
        // showing.
        if (m_listener != null)
            m_listener.onDismiss(this);
        dismiss();
    }

    /**
     * Returns true when the target date falls strictly before start plus delta days. With start on
     * the 10th and delta 7, a target on the 16th gives true and one on the 17th gives false.
     */
    protected boolean isInside(Oneday target, Oneday start, int delta) {
        Calendar cal= Calendar.getInstance();
        cal.set(start.getYear(),start.getMonth(),start.getDay());
        cal.add(Calendar.DATE, delta); //start + delta
        Calendar tal = Calendar.getInstance();
        tal.set(target.getYear(), target.getMonth(), target.getDay());
        if( tal.getTimeInMillis() < cal.getTimeInMillis() ) {
            return true;
        }
        return false;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener is only stored, not passed to Dialog, so it fires from onTouched and not
        // when the dialog closes another way, such as with the back key.
        m_listener = listener;
    }

    /**
     * Returns 0 until a start date has been picked.
     */
    public int getStartDayOfWeek() {
        return m_selectedStartDayOfWeek;
    }

    public int getEndDayOfWeek() {
        return m_selectedEndDayOfWeek;
    }

    public String getStartDate()
    {
        // Returns null until a date has been picked.
        return m_startDate;
    }

    public String getEndDate()
    {
        return m_endDate;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // The back key closes the dialog without calling the stored dismiss listener.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK :
                    dismiss();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
