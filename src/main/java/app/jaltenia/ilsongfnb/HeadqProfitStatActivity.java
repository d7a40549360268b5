/*
 * Shows per-store sales, delivery, cost and profit figures for a selected date range, with totals
 * above a list that is loaded from a server page by page. The range is set either by the step
 * buttons, which call getRequestPeriod, or by a CalendarDialog, read back in onDismiss. Both
 * routes end in sendReqSalesStatListToServer, which first derives a comparison period with
 * getRequestPreviousPeriod and then posts the parameters through ServerRequest. The XML reply goes
 * to mResHandler, which parses it with SalesListXmlParsing and forwards a Bundle to
 * mSalesListHandler. That handler fills the totals, appends rows and clears m_lockListView, which
 * onScroll checks before asking for the next page at offset m_startIdxForSalesList.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HeadqProfitStatActivity extends MyBaseActivity implements AbsListView.OnScrollListener, View.OnClickListener,
                                                                         AdapterView.OnItemClickListener, DialogInterface.OnDismissListener
{
    static final int CMD_GET_ORDERLIMIT_LIST = 1;
    static final int CMD_SET_ORDERLIMIT = 2;
    
    private HnDistApplication m_thisApp;
    private DBAdapter m_dbAdapter;
    /**
     * Group number from the launching Intent, default 1; it selects the local user row and is
     * handed back when returning home.
     */
    private int m_group;
    private ProfitListAdapter m_profitListAdapter;
    private ArrayList<ProfitListData> m_profitListData;
    private ListView m_listView;
    LayoutInflater m_inflater;
    /**
     * Company code sent as cp_code with every request; it falls back to a fixed value when no user
     * row exists for the group.
     */
    private String m_cpCode;
    private String m_myCode;
    private Button m_profit_chain_cur_month_btn;
    private Button m_profit_chain_today_btn;
    private CalendarDialog m_calendar;
    private TextView m_period;
    private TextView m_chain;
    private TextView m_sales;
    private TextView m_profit_total_sell;
    private TextView m_profit_total_buy;
    private TextView m_profit_total_cost;
    private TextView m_profit_total_profit;
    /**
     * Start of the selected range (year, 1-based month, day); a day step sets start and end to the
     * same date, and a month step sets the start day to 1.
     */
    private int m_sYear;
    private int m_sMonth;
    private int m_sDay;
    /**
     * End of the selected range; getRequestPreviousPeriod treats a start equal to this end as a
     * single-day range.
     */
    private int m_eYear;
    private int m_eMonth;
    private int m_eDay;
    /**
     * Working date the step buttons move from; onDismiss sets its year and month to the picked end
     * date but leaves the day unchanged.
     */
    private int m_reqYear;
    private int m_reqMonth;
    private int m_reqDay;
    /**
     * Today's date, read once in onCreate; it limits a forward month step to today and picks the
     * forward button labels.
     */
    private int m_curYear;
    private int m_curMonth;
    private int m_curDay;
    /**
     * Last step used: 1 previous month, 2 current or next month, 3 previous day, 4 today or next
     * day.
     */
    private int m_btnType;
    
    private ServerRequest serverRequest_insert = null;
    /**
     * Range sent to the server as yyyy.MM.dd strings; while either is empty, no request is sent.
     */
    private String m_startDate = "";
    private String m_endDate = "";		
    /**
     * Comparison range, refilled by getRequestPreviousPeriod just before each request.
     */
    private String m_prvStartDate = "";
    private String m_prvEndDate = "";	
    /**
     * Per-header sort toggles; each header flips only its own flag, while m_sort2 holds the
     * direction set by whichever header was clicked last.
     */
    private boolean m_sortUp_1 = false;
    private boolean m_sortUp_2 = false;
    /**
     * order_case value: 1 after a click on the store-name header, 2 after a click on the profit
     * header.
     */
    private String m_sort1 = "1";
    private String m_sort2 = "asc";
    /**
     * Total row count the server reports through all_count; onScroll asks for more only while
     * fewer rows than this are held.
     */
    private int m_maxNoOfSalesList = 0;	  
    /**
     * Offset of the next page; it is 0 for a fresh query and grows by the number of rows each
     * reply adds.
     */
    private int m_startIdxForSalesList = 0;
    /**
     * Page size, read from the application object and sent as count.
     */
    private int m_amountAtOnce;
    /**
     * Running row number given to each item; it restarts whenever a request starts at offset 0.
     */
    private int m_idx = 0;
    /**
     * Request parameters; the same map is cleared and refilled on every send.
     */
    private HashMap<Object,Object> m_param = new HashMap<Object,Object>();
    /**
     * Set when a request is sent and cleared when the handler applies a reply, so scroll callbacks
     * cannot start overlapping page loads.
     */
    private boolean m_lockListView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profit_stat_headq);
        
		
        // The page size is read before anything else, because the first request at the end of this
        // method needs it.
        m_thisApp = (HnDistApplication)getApplication();
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();
        
        m_dbAdapter = new DBAdapter(this); 
        // The database is opened only to read the user codes and is closed again straight after.
        m_dbAdapter.open();
        m_group = getIntent().getIntExtra("group", 1);
        // Looks up the stored user for this group; its cp_code keys every server query made by
        // this screen.
        Cursor c = m_dbAdapter.retrieveUser(m_group);
        if( c.getCount() != 0 )
        {
            m_cpCode = c.getString(c.getColumnIndex("cp_code"));
            m_myCode = c.getString(c.getColumnIndex("my_code"));
            c.close();
        }
        else
        {
            m_cpCode = "FFFFFF1"; // temp
            m_myCode = "FFFFFF1"; // temp
            c.close();
        }	  
        m_dbAdapter.close();
        
        Button period_btn = (Button)findViewById(R.id.profit_headq_period_btn);
        period_btn.setOnClickListener(this);
        
        Button chain_prev_month_btn = (Button)findViewById(R.id.profit_headq_pre_month_btn);
        chain_prev_month_btn.setOnClickListener(this);
        // The backward step buttons keep fixed labels, while getRequestPeriod relabels the two
        // forward buttons after each step.
        chain_prev_month_btn.setText("<전월");
        
        m_profit_chain_cur_month_btn = (Button)findViewById(R.id.profit_headq_cur_month_btn);
        m_profit_chain_cur_month_btn.setOnClickListener(this);
        
        Button chain_prev_day_btn = (Button)findViewById(R.id.profit_headq_yesterday_btn);
        chain_prev_day_btn.setOnClickListener(this);
        chain_prev_day_btn.setText("<전일");
        
        m_profit_chain_today_btn = (Button)findViewById(R.id.profit_headq_today_btn);
        m_profit_chain_today_btn.setOnClickListener(this);
        
        m_chain = (TextView)findViewById(R.id.profit_headq_title_col1);
        m_sales = (TextView)findViewById(R.id.profit_headq_title_col5);
        // The two column headers also act as sort toggles, handled in onClick.
        m_chain.setOnClickListener(this);
        m_sales.setOnClickListener(this);
               
        m_profit_total_sell = (TextView)findViewById(R.id.profit_headq_total_sell);
        m_profit_total_buy = (TextView)findViewById(R.id.profit_headq_total_buy);
        m_profit_total_cost = (TextView)findViewById(R.id.profit_headq_total_cost);
        m_profit_total_profit = (TextView)findViewById(R.id.profit_headq_total_profit);
        
        ImageView refresh = (ImageView)findViewById(R.id.profit_headq_refresh);
        refresh.setOnClickListener(this);
        
        m_period = (TextView)findViewById(R.id.profit_headq_period);
        
        Calendar cal = Calendar.getInstance();
        // Every date field starts at today, so the type 4 step below takes its today branch and
        // sets a single-day range such as 2024.05.07.
        m_curYear = m_reqYear = m_eYear = m_sYear = cal.get(Calendar.YEAR);
        m_curMonth = m_reqMonth = m_eMonth = m_sMonth = cal.get(Calendar.MONTH) + 1;
        m_curDay = m_reqDay = m_eDay = m_sDay = cal.get(Calendar.DATE);
        m_btnType = 4;
        getRequestPeriod(m_btnType);                
        
        // The list and its adapter must exist before the first request, because the reply handler
        // clears and appends to this list.
        m_profitListData = new ArrayList<ProfitListData>();
        
        m_profitListAdapter = new ProfitListAdapter(this, m_profitListData);
        m_listView = (ListView)findViewById(R.id.profit_headq_daylist); 
        m_listView.setAdapter(m_profitListAdapter);
        m_listView.setOnItemClickListener(this);
        m_listView.setOnScrollListener(this);
        m_listView.setDivider(null);  // remove divider line
        
        m_inflater = (LayoutInflater)  getSystemService(LAYOUT_INFLATER_SERVICE);        
        
        // First page of the initial query, for today's date.
        sendReqSalesStatListToServer(0, m_amountAtOnce);
    } 
    
    /**
     * Moves the range one step according to btnType, stores it in the start and end fields and
     * date strings, shows it, and relabels the forward buttons. Day steps (3 and 4) give a single
     * day. Month steps (1 and 2) give the 1st to the month's last day, or to today within the
     * current month. Example: with today 2024.05.07, a type 1 step gives 2024.04.01 ~ 2024.04.30,
     * and a type 2 step from there gives 2024.05.01 ~ 2024.05.07.
     */
    public void getRequestPeriod(int btnType)
    {
    	boolean isLeapYear = false;
    	
    	// The leap-year flag is taken from m_reqYear. The day branches recompute it once they
    	// have loaded the year.
    	if( m_reqYear % 4 == 0 && (m_reqYear % 100 != 0) || (m_reqYear % 400 == 0) ) 
    	{
    		isLeapYear = true;
    	}
    	else
    	{
    		isLeapYear = false;
    	}
        
        // Works from the end date: an end date equal to today is kept, otherwise it advances one
        // day with month and year rollover, e.g. 2023.12.31 becomes 2024.01.01 and 2024.02.28
        // becomes 2024.02.29.
        if( btnType == 4 ) // current or next day
        {
        	m_reqYear = m_eYear;
        	m_reqMonth = m_eMonth;
        	m_reqDay = m_eDay;
        	isLeapYear = (m_reqYear % 4 == 0 && m_reqYear % 100 != 0) || (m_reqYear % 400 == 0);
        	String month;
        	String day;
        	
        	if( (m_curYear == m_reqYear && m_curMonth == m_reqMonth) && (m_curDay == m_reqDay) )
        	{
        		month = Integer.toString(m_reqMonth);
        		day =  Integer.toString(m_reqDay);
        	}
        	else
        	{
	        	// 31-day months roll over after day 31, and December also moves to the next year.
	        	if( m_reqMonth == 1 || m_reqMonth == 3 || m_reqMonth == 5 || 
	        		m_reqMonth == 7 || m_reqMonth == 8 || m_reqMonth == 10 || 
	        		m_reqMonth == 12 )
	        	{
	        		if( m_reqDay == 31 )
	        		{
	        			if( m_reqMonth == 12 )
	        			{
	        				m_reqYear++;
	        				m_reqMonth = 1;
	        			}
	        			else
	        			{
	        				m_reqMonth++;
	        			}
	        			m_reqDay = 1;
	        		}
	        		else
	        		{
	        			m_reqDay++;
	        		}
	        	}
	        	else if(m_reqMonth == 2 )
	        	{
	        		if(isLeapYear == true)
	        		{
	        			if( m_reqDay == 29 )
		        		{
		        			m_reqMonth++;
		        			m_reqDay = 1;
		        		}
		        		else
		        		{
		        			m_reqDay++;
		        		}
	        		}
	        		else
	        		{
	        			if( m_reqDay == 28 )
		        		{
		        			m_reqMonth++;
		        			m_reqDay = 1;
		        		}
		        		else
		        		{
		        			m_reqDay++;
		        		}
	        		}
	        	}
	        	else 
	        	{
	        		// The remaining months (April, June, September, November) roll over after day
	        		// 30.
	        		if( m_reqDay == 30 )
	        		{
	        			m_reqMonth++;
	        			m_reqDay = 1;
	        		}
	        		else
	        		{
	        			m_reqDay++;
	        		}
	        	}
	        	month = Integer.toString(m_reqMonth);
	        	day =  Integer.toString(m_reqDay);
        	}
        	// A day step leaves start and end equal, which makes getRequestPreviousPeriod compare
        	// with the single day before.
        	m_eYear = m_sYear = m_reqYear;
        	m_eMonth = m_sMonth = m_reqMonth;
        	m_eDay = m_sDay = m_reqDay;
	        // Zero-padding gives the yyyy.MM.dd form, e.g. month 5 becomes 05.
	        if(month.length() == 1)
        	{
        		month = "0" + month;
        	}
	        if(day.length() == 1)
        	{
        		day = "0" + day;
        	}
	        m_startDate = m_endDate = Integer.toString(m_reqYear) + "." + month + "." + day;
	    	m_period.setText(m_startDate);
        }
        else if( btnType == 3 )  // previous day
        {
        	// Steps back one day from the start date, and the month being left decides the day it
        	// wraps to, e.g. 2024.03.01 becomes 2024.02.29 and 2024.01.01 becomes 2023.12.31.
        	m_reqYear = m_sYear;
        	m_reqMonth = m_sMonth;
        	m_reqDay = m_sDay;
        	isLeapYear = (m_reqYear % 4 == 0 && m_reqYear % 100 != 0) || (m_reqYear % 400 == 0);
        	if( m_reqMonth == 1 )
        	{
        		if(m_reqDay == 1)
        		{
        			m_reqYear--;
        			m_reqMonth = 12;
        			m_reqDay = 31;
        		}
        		else
        		{
        			m_reqDay--;
        		}
        	}
        	else if(m_reqMonth == 3 )
        	{
        		if( m_reqDay == 1 )
        		{
        			if( isLeapYear == true)
        			{
        				m_reqDay = 29;
        			}
        			else
        			{
        				m_reqDay = 28;
        			}
        			m_reqMonth--;
        		}
        		else
        		{
        			m_reqDay--;
        		}
        	}
        	else if(m_reqMonth == 5 || m_reqMonth == 7 || m_reqMonth == 10 || m_reqMonth == 12)
        	{
        		// These months follow a 30-day month, so their day 1 wraps to day 30 of the month
        		// before.
        		if( m_reqDay == 1 )
        		{
        			m_reqDay = 30;
        			m_reqMonth--;
        		}
        		else
        		{
        			m_reqDay--;
        		}
        	}
        	else
        	{
        		// The other months (2, 4, 6, 8, 9, 11) follow a 31-day month, so their day 1 wraps
        		// to day 31.
        		if( m_reqDay == 1 )
        		{
        			m_reqDay = 31;
        			m_reqMonth--;
        		}
        		else
        		{
        			m_reqDay--;
        		}
        	}
        	
        	m_eYear = m_sYear = m_reqYear;
        	m_eMonth = m_sMonth = m_reqMonth;
        	m_eDay = m_sDay = m_reqDay;
        	
        	String month = Integer.toString(m_reqMonth);
        	String day =  Integer.toString(m_reqDay);
        	if(month.length() == 1)
        	{
        		month = "0" + month;
        	}
        	if(day.length() == 1)
        	{
        		day = "0" + day;
        	}
        	m_startDate = m_endDate = Integer.toString(m_reqYear) + "." + month + "." + day;
        	m_period.setText(m_startDate);
        }
        else if( btnType == 2 )  // current or next month
        {
        	String month;
        	String day;
        	// Within the current month the range stays at the 1st to today, so pressing this step
        	// there does not move it.
        	if( m_curYear == m_reqYear &&  m_curMonth == m_reqMonth)
        	{
        		m_reqDay = m_curDay;
        		month = Integer.toString(m_reqMonth);
        		day = Integer.toString(m_reqDay);
        	}
        	else
        	{
        		// Otherwise the step enters the next month and ends on its last day, e.g. from
        		// January 2024 it ends on 2024.02.29, since the leap flag was computed from the
        		// unchanged m_reqYear.
        		if(m_reqMonth == 12)
        		{
        			m_reqYear++;
        			m_reqMonth = 1;
        			m_reqDay = 31;
        		}
        		else if(m_reqMonth == 1 )
        		{
        			if( isLeapYear == true )
        			{
        				m_reqDay = 29;
        			}
        			else
        			{
        				m_reqDay = 28;
        			}
        			m_reqMonth++;
        		}
        		else if(m_reqMonth == 3 || m_reqMonth == 5 || m_reqMonth == 8 || m_reqMonth == 10 )
        		{
        			m_reqDay = 30;
        			m_reqMonth++;
        		}
        		else 
        		{
        			m_reqDay = 31;
        			m_reqMonth++;
        		}
	        	// Landing on the current month cuts the range at today instead of the month's last
	        	// day.
	        	if( m_reqYear == m_curYear && m_reqMonth == m_curMonth )
	        	{
	        		m_reqDay = m_curDay;
	        	}
	        	
	        	month = Integer.toString(m_reqMonth);
	        	day =  Integer.toString(m_reqDay);
        	}
        	m_eYear = m_sYear = m_reqYear;
        	m_eMonth = m_sMonth = m_reqMonth;
        	// Month ranges start on day 1 and end on the day worked out above.
        	m_sDay = 1;
        	m_eDay = m_reqDay; 	
        	if(month.length() == 1)
        	{
        		month = "0" + month;
        	}
        	if(day.length() == 1)
        	{
        		day = "0" + day;
        	}
        	m_startDate = Integer.toString(m_reqYear) + "." + month + "." + "01";
        	m_endDate = Integer.toString(m_reqYear) + "." + month + "." + day;
        	m_period.setText(m_startDate + " ~ " + m_endDate);
        }
        else if( btnType == 1 )  // previous month
        {
        	// Steps back one month from the working date and covers that whole month, e.g. from
        	// 2024.03 it gives 2024.02.01 ~ 2024.02.29, and from January it gives December of the
        	// previous year, 1st to 31st.
        	if(m_reqMonth == 1)
    		{
    			m_reqYear--;
    			m_reqMonth = 12;
    			m_reqDay = 31;
    		}
    		else if(m_reqMonth == 3 )
    		{
    			if( isLeapYear == true )
    			{
    				m_reqDay = 29;
    			}
    			else
    			{
    				m_reqDay = 28;
    			}
    			m_reqMonth--;
    		}
    		else if(m_reqMonth == 5 || m_reqMonth == 7 || m_reqMonth == 10 || m_reqMonth == 12)
    		{
    			m_reqDay = 30;
    			m_reqMonth--;
    		}
    		else 
    		{
    			m_reqDay = 31;
    			m_reqMonth--;
    		}
    	
        	m_eYear = m_sYear = m_reqYear;
        	m_eMonth = m_sMonth = m_reqMonth;
        	m_sDay = 1;
        	m_eDay = m_reqDay;
        	
        	String month = Integer.toString(m_reqMonth);
        	String day = Integer.toString(m_reqDay);
        	if(month.length() == 1)
        	{
        		month = "0" + month;
        	}
        	if(day.length() == 1)
        	{
        		day = "0" + day;
        	}
        	m_startDate = Integer.toString(m_reqYear) + "." + month + "." + "01";
        	m_endDate = Integer.toString(m_reqYear) + "." + month + "." + day;
        	m_period.setText(m_startDate + " ~ " + m_endDate);
        }
        
        // Forward labels: at today they read as this month and today; in another year or month
        // both read as next month and next day with an arrow; earlier in the current month the
        // month button reads this month with an arrow.
        if( m_curYear == m_reqYear &&  m_curMonth == m_reqMonth && m_curDay == m_reqDay)
        {
        	m_profit_chain_cur_month_btn.setText("당월");
        	m_profit_chain_today_btn.setText("당일");
        }
        else if( m_curYear != m_reqYear )
    	{
    		m_profit_chain_cur_month_btn.setText("익월>");
    		m_profit_chain_today_btn.setText("익일>");
    	}
        else if( m_curMonth != m_reqMonth )
        {
        	m_profit_chain_cur_month_btn.setText("익월>");
        	m_profit_chain_today_btn.setText("익일>");
        }
        else if( m_curDay != m_reqDay )
        {
        	m_profit_chain_cur_month_btn.setText("당월>");
        	m_profit_chain_today_btn.setText("익일>");
        }
    }
    
    /**
     * Builds the comparison period sent as prev_start_date and prev_end_date. A single-day range
     * compares with the day before. Any other range keeps the same day numbers one month earlier,
     * with the end day capped at that month's last day,
     * e.g. 2024.05.01 ~ 2024.05.15 compares with 2024.04.01 ~ 2024.04.15. The leap-year flag here
     * also comes from m_reqYear, not from m_sYear.
     */
    public void getRequestPreviousPeriod()
    {
        boolean isLeapYear = false;
        
        if( m_reqYear % 4 == 0 && (m_reqYear % 100 != 0) || (m_reqYear % 400 == 0) ) 
    	{
            isLeapYear = true;
    	}
    	else
    	{
            isLeapYear = false;
    	}
        
        int type;
        // A range whose start equals its end counts as a single day (type 3), anything else as a
        // month-style range (type 1).
        if(m_sYear == m_eYear && m_sMonth == m_eMonth && m_sDay == m_eDay)
        {
            type = 3;
        }
        else
        {
            type = 1;
        }
        if(type == 3)
        {
            // Works on copies so the selected range itself stays unchanged.
            int tempYear = m_sYear;
            int tempMonth = m_sMonth;
            int tempDay = m_sDay;
            
            // Uses the same one-day-back rules as the previous-day step, e.g. 2024.05.01 compares
            // with 2024.04.30.
            if( tempMonth == 1 )
            {
                if(tempDay == 1)
                {
                    tempYear--;
                    tempMonth = 12;
                    tempDay = 31;
                }
                else
                {
                    tempDay--;
                }
            }
            else if(tempMonth == 3 )
            {
                if( tempDay == 1 )
                {
                    if( isLeapYear == true)
                    {
                        tempDay= 29;
                    }
                    else
                    {
                        tempDay = 28;
                    }
                    tempMonth--;
                }
                else
                {
                    tempDay--;
                }
            }
            else if(tempMonth == 5 || tempMonth == 7 || tempMonth == 10 || tempMonth == 12)
            {
                if( tempDay == 1 )
                {
                    tempDay = 30;
                    tempMonth--;
                }
                else
                {
                    tempDay--;
                }
            }
            else
            {
                if( tempDay == 1 )
                {
                    tempDay = 31;
                    tempMonth--;
                }
                else
                {
                    tempDay--;
                }
            }
            
            String month = Integer.toString(tempMonth);
            String day =  Integer.toString(tempDay);
            if(month.length() == 1)
            {
                month = "0" + month;
            }
            if(day.length() == 1)
            {
                day = "0" + day;
            }
            m_prvStartDate = m_prvEndDate = Integer.toString(tempYear) + "." + month + "." + day;
        }
        else if(type == 1)
        {
            // The start keeps its day number and only its month goes back, with January wrapping
            // to December of the previous year.
            int tempSYear = m_sYear;
            int tempSMonth = m_sMonth;
            int tempSDay = m_sDay;
            
            if(tempSMonth == 1)
            {
                tempSYear--;
                tempSMonth = 12;	  
            }
            else
            {
                tempSMonth--;  
            }
            
            String sMonth = Integer.toString(tempSMonth);
            String sDay = Integer.toString(tempSDay);
            if(sMonth.length() == 1)
            {
                sMonth = "0" + sMonth;
            }
            if(sDay.length() == 1)
            {
                sDay = "0" + sDay;
            }
            m_prvStartDate = Integer.toString(tempSYear) + "." + sMonth + "." + sDay;
            
            int tempEYear = m_eYear;
            int tempEMonth = m_eMonth;
            int tempEDay = m_eDay;
            
            if(tempEMonth == 1)
            {
                tempEYear--;
                tempEMonth = 12;
            }
            else
            {
                tempEMonth--;
            }
            // Calendar months are zero-based, hence the minus 1, and clearing first leaves only
            // the set year, month and day; e.g. an end of 2023.03.31 compares with 2023.02.28.
            Calendar prevCal = Calendar.getInstance();
            prevCal.clear();
            prevCal.set(tempEYear, tempEMonth - 1, 1);
            tempEDay = Math.min(tempEDay, prevCal.getActualMaximum(Calendar.DAY_OF_MONTH));
            
            String eMonth = Integer.toString(tempEMonth);
            String eDay = Integer.toString(tempEDay);
            if(eMonth.length() == 1)
            {
                eMonth = "0" + eMonth;
            }
            if(eDay.length() == 1)
            {
                eDay = "0" + eDay;
            }
            m_prvEndDate = Integer.toString(tempEYear) + "." + eMonth + "." + eDay;
        }
    }
    
    /**
     * Requests one page of rows starting at startIdx for the current range and sort order; offset
     * 0 means a fresh query whose reply replaces the list.
     */
    public void sendReqSalesStatListToServer(int startIdx, int amountAtOnce)
    {
        // No request is sent until both ends of the range are set.
        if("".equals(m_startDate) || "".equals(m_endDate))
        {
            Toast.makeText(this, "조회 시작일과 종료일을 선택해야 합니다", Toast.LENGTH_LONG).show();			
            return;
        }
        // Row numbering restarts only for a fresh query, and later pages continue from the last
        // number.
        if(startIdx == 0)
        {
            m_idx = 0;
        }
        // Stored so the reply handler knows whether to replace or append, and where the next page
        // begins.
        m_startIdxForSalesList = startIdx;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("start_date", m_startDate);
        m_param.put("end_date", m_endDate);
        m_param.put("count", Integer.toString(amountAtOnce));
        m_param.put("start_count", Integer.toString(startIdx));
        m_param.put("order_case", m_sort1);
        m_param.put("order_type", m_sort2);
        // Must run here, after any range change, because the comparison dates come from the
        // current start and end fields.
        getRequestPreviousPeriod();
        m_param.put("prev_start_date", m_prvStartDate);
        m_param.put("prev_end_date", m_prvEndDate);

        // The reply reaches mResHandler, which passes the parsed result on to mSalesListHandler.
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Profit_0.php", m_param, mResHandler, mSalesListHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(this, "", "매출정보 리스트요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
        // Stays locked until mSalesListHandler applies this reply.
        m_lockListView = true;
    }
    
    // http 요청에 대한 응답을 처리하기 위한 핸들러를 생성함
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>()
    {
        // 전송 요청 후 응답이 있을 경우, 이 메서드가 자동으로 호출
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
        {
            // 파라미터인 response로 응답이 넘어옴. 응답에서 엔터티(Entity) 부분을 추출
            HttpEntity entity = response.getEntity();
            // Parses the body right here and posts the result under key resp, which is null when
            // parsing failed; the string handed back to the HTTP client is always null.
            String retStr = null;
            Bundle b = new Bundle();
            Message msg = mSalesListHandler.obtainMessage();
               
            b.putBundle("resp", SalesListXmlParsing(entity));
            msg.setData(b);	  
            mSalesListHandler.sendMessage(msg);
            return retStr;
        }
    };
    
    /**
     * Built with no arguments, so it is bound to the looper of the thread that creates the
     * activity and may update views. It stops the request thread, closes the progress dialog and
     * applies the reply.
     */
    private Handler mSalesListHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();
            Boolean lastElmt = false;
            
            Bundle b = msg.getData().getBundle("resp");
            
            // A null result means the XML could not be parsed.
            if(b == null)  
            {
                Toast.makeText(HeadqProfitStatActivity.this, "수익현황 리스트조회 오류입니다", Toast.LENGTH_SHORT).show();
                // Only a failed first page clears the list and releases the scroll lock; after a
                // failed later page the rows already loaded stay.
                if(m_startIdxForSalesList == 0)
                {
                    m_profitListData.clear();
                    m_profitListAdapter.notifyDataSetChanged();
                    m_lockListView = false;
                }
            }
            else if(b.getStringArrayList("sp_code") == null || b.getStringArrayList("sp_name") == null || 
                    b.getStringArrayList("cost") == null || b.getStringArrayList("delivery_total") == null ||
                    b.getStringArrayList("sunamount") == null || b.getStringArrayList("all_cost") == null || 
                    b.getStringArrayList("all_delivery_total") == null || b.getStringArrayList("all_sunamount") == null ||
                    b.getStringArrayList("prev_cost") == null || b.getStringArrayList("prev_delivery_total") == null || 
                    b.getStringArrayList("prev_sunamount") == null || b.getStringArrayList("count") == null)
            {
                // Any missing list means the reply had no such values, since the parser leaves out
                // empty lists.
                Toast.makeText(HeadqProfitStatActivity.this, "수익정보가 없습니다", Toast.LENGTH_SHORT).show();
                if(m_startIdxForSalesList == 0)
                {
                    m_profitListData.clear();
                    m_profitListAdapter.notifyDataSetChanged();
                    m_lockListView = false;
                }
            }
            else
            {
                // Totals are shown in thousands, e.g. an all_sunamount of 12345678 becomes 12345
                // and is shown as 12,345.
                DecimalFormat df = new DecimalFormat("###,###,###,###");
                long val_1 = Long.parseLong(b.getStringArrayList("all_sunamount").get(0));  
                val_1 = val_1 / 1000;
                String str = df.format(val_1);
                m_profit_total_sell.setText(str);
                val_1 = Long.parseLong(b.getStringArrayList("all_delivery_total").get(0));
                val_1 = val_1 / 1000;
                str = df.format(val_1);
                m_profit_total_buy.setText(str);
                val_1 = Long.parseLong(b.getStringArrayList("all_cost").get(0));
                val_1 = val_1 / 1000;
                str = df.format(val_1);
                m_profit_total_cost.setText(str);
                // Profit is all_sunamount minus all_delivery_total minus all_cost on the full
                // amounts and is divided afterwards, e.g. 12,345,678 - 8,000,000 - 1,000,000 =
                // 3,345,678 shows 3,345; long division truncates toward zero, so -1,500 shows -1.
                val_1 = Long.parseLong(b.getStringArrayList("all_sunamount").get(0)) - Long.parseLong(b.getStringArrayList("all_delivery_total").get(0)) -
                           Long.parseLong(b.getStringArrayList("all_cost").get(0));
                val_1 = val_1 / 1000;
                str = df.format(val_1);
                m_profit_total_profit.setText(str);
                
                // Total row count; the parser stores the all_count element under the key count.
                m_maxNoOfSalesList = Integer.parseInt(b.getStringArrayList("count").get(0));
                
                // A fresh query replaces the list, and later pages append to it.
                if(m_startIdxForSalesList == 0)
                {
                    m_profitListData.clear();
                }
                
                // The page's row count is taken from sp_code, and the other per-row lists are read
                // at the same indexes.
                int noOfLists = b.getStringArrayList("sp_code").size();
                
                // The next page starts after the rows just received, e.g. offset 20 plus 10 rows
                // gives 30.
                m_startIdxForSalesList += noOfLists;

                // relay all item list
                for(int i = 0; i < noOfLists; i++)
                {
                    m_idx++;
                    // Each row gets the running number and the range end date, and both flag
                    // arguments start as false.
                    m_profitListData.add(new ProfitListData(Integer.toString(m_idx), m_endDate, b.getStringArrayList("sp_name").get(i),
                            b.getStringArrayList("sp_code").get(i), b.getStringArrayList("sunamount").get(i),
                            b.getStringArrayList("delivery_total").get(i), b.getStringArrayList("cost").get(i),
                            b.getStringArrayList("prev_sunamount").get(i), b.getStringArrayList("prev_delivery_total").get(i),
                            b.getStringArrayList("prev_cost").get(i), "", 
                            lastElmt, lastElmt));
                }
                m_lockListView = false;
                // Once every reported row is loaded, the final row is marked, e.g. with 25 rows in
                // pages of 10 the third reply marks index 24.
                if(!(m_profitListData.size() == 0) && m_profitListData.size() == m_maxNoOfSalesList)
                {
                    m_profitListData.get(m_maxNoOfSalesList - 1).setLastElmt(true);
                }
                m_profitListAdapter.notifyDataSetChanged();
            }
        }
    };    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	getMenuInflater().inflate(R.menu.activity_main, menu);
    	
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        Bundle b;
        
        switch (item.getItemId()) 
        {
            //뒤로가기 타이틀바 went selected
            case android.R.id.home: 
                // The home button returns to HeadqActivity with the same group, so that screen
                // opens for the same user.
                Intent intent = new Intent(this, HeadqActivity.class);   //앱의 홈으로 가게 되는 인텐트 생성
                b = new Bundle();
                b.putInt("group", m_group);
                intent.putExtras(b);
                startActivity(intent);
                return true;
        }
        
        // Other items are left to the default menu handling.
        return false;
    }
    
    @Override
    public void onClick(View v)
    {
    	// Every case that changes the range or the sort, and any unmatched view, falls through to
    	// one fresh first-page request at the end; the period and graph cases return without one.
    	switch( v.getId())
    	{
    		case R.id.profit_headq_period_btn:
    			// The range from the calendar is applied only after it closes, in onDismiss.
    			m_calendar = new CalendarDialog(this, "시작일을 선택하세요");
    			m_calendar.setOnDismissListener(this);
    			m_calendar.show();
    			return; 
    		case R.id.profit_headq_graph_btn:
    			return;
    		case R.id.profit_headq_pre_month_btn:
    			// Step buttons reset the offset and move the range before the reload.
    			m_startIdxForSalesList = 0;
	    		m_btnType = 1;
	    		getRequestPeriod(m_btnType);
    			break;
    		case R.id.profit_headq_cur_month_btn:
    			m_startIdxForSalesList = 0;
	    		m_btnType = 2;
	    		getRequestPeriod(m_btnType);
    			break;
    		case R.id.profit_headq_yesterday_btn:
    			m_startIdxForSalesList = 0;
    			m_btnType = 3;
    			getRequestPeriod(m_btnType);
    			break;
    		case R.id.profit_headq_today_btn:
    			m_startIdxForSalesList = 0;
    			m_btnType = 4;
	    		getRequestPeriod(m_btnType);
    			break;
    		case R.id.profit_headq_refresh:
    			// Refresh reloads the same range and sort order from the first page.
    			m_startIdxForSalesList = 0;
    			break;
   			case R.id.profit_headq_title_col1:
                // The first click sorts by store name descending and shows the up arrow, and the
                // next click switches to ascending with the down arrow.
                m_sort1 = "1";
                if(m_sortUp_1 == false)
                {
                    m_chain.setText("매장명 ▲");
                    m_sort2 ="desc";
                    m_sortUp_1 = true;		
                }
                else
                {
                    m_chain.setText("매장명 ▼");
                    m_sort2 ="asc";
                    m_sortUp_1 = false;
                }
                // Rows are cleared at once so the old order is not on screen while the reply is
                // pending.
                m_profitListData.clear();
                m_profitListAdapter.notifyDataSetChanged();
    			break;
    		case R.id.profit_headq_title_col5:
                // Same toggle for the profit column, kept in its own flag, so each header's next
                // click depends only on its own last state.
                m_sort1 = "2";
                if(m_sortUp_2 == false)
                {
                    m_sales.setText("수익 ▲");
                    m_sort2 ="desc";
                    m_sortUp_2 = true;		
                }
                else
                {
                    m_sales.setText("수익 ▼");
                    m_sort2 ="asc";
                    m_sortUp_2 = false;
                }
                m_profitListData.clear();
                m_profitListAdapter.notifyDataSetChanged();
    			break;
    		default:
    			break;
    	}
        // Page size stays the same, and offset 0 makes the reply replace the list.
        sendReqSalesStatListToServer(0, m_amountAtOnce);
    }  
    
    public void onScrollStateChanged(AbsListView view, int scrollState) 
    {

    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
    {
        // Loads the next page when more rows exist than are held, the last rows are on screen and
        // the list is not empty, e.g. with 10 rows and 6 visible, a first visible item of 4
        // triggers it.
        if(m_maxNoOfSalesList > m_profitListData.size() && (firstVisibleItem >= totalItemCount - visibleItemCount) && totalItemCount != 0)
        {
            // The lock stops repeated scroll callbacks from sending the same page again before its
            // reply arrives.
            if(!m_lockListView)
            {
                Log.d("testTag", "Loading next items");
                sendReqSalesStatListToServer(m_startIdxForSalesList, m_amountAtOnce);
            }
        } 
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) 
    {
        // Applies the range picked in the calendar: both dates must be non-null and non-empty,
        // then the fields are parsed and a fresh query starts. An empty end date returns after the
        // start string has already been stored, without sending a request.
        CalendarDialog calendarDialog = (CalendarDialog)dialog;
        
        if( calendarDialog.getStartDate() != null && calendarDialog.getEndDate() != null )
        {
            if("".equals(calendarDialog.getStartDate()))
            {
                return;
            }
            m_startDate = calendarDialog.getStartDate();
            if("".equals(calendarDialog.getEndDate()))
            {
                return;
            }
            m_endDate = calendarDialog.getEndDate();
            m_period.setText(m_startDate + " ~ " + m_endDate);
            m_profitListData.clear();
            m_profitListAdapter.notifyDataSetChanged();
            // Dates are split on a literal dot, escaped because split takes a regex, so each must
            // hold year, month and day as three numeric parts.
            String[] parseString = m_startDate.split("\\.");
            m_sYear = Integer.parseInt(parseString[0]);
            m_sMonth = Integer.parseInt(parseString[1]);
            m_sDay = Integer.parseInt(parseString[2]);
            parseString = m_endDate.split("\\.");
            m_eYear = Integer.parseInt(parseString[0]);
            m_eMonth = Integer.parseInt(parseString[1]);
            m_eDay = Integer.parseInt(parseString[2]);
            // Later step buttons continue from the picked end month, while the working day keeps
            // its old value.
            m_reqYear = m_eYear;
            m_reqMonth = m_eMonth;
            sendReqSalesStatListToServer(0, m_amountAtOnce);
        }
    }   
    
    /**
     * Collects the text of each known element into a list named after it and returns only
     * non-empty lists, so an absent key means no values. Any parse error is printed, and null
     * is returned instead of the lists read up to that point.
     */
    public Bundle SalesListXmlParsing(HttpEntity entity)
    {
        ArrayList<String> strSpCode = new ArrayList<String>();
        ArrayList<String> strSpName = new ArrayList<String>();
        ArrayList<String> strCost = new ArrayList<String>();
        ArrayList<String> strDeliveryTotal = new ArrayList<String>();
        ArrayList<String> strSunAmount = new ArrayList<String>();
        ArrayList<String> strCount = new ArrayList<String>();
        ArrayList<String> strAllCost = new ArrayList<String>();
        ArrayList<String> strAllDeliveryTotal = new ArrayList<String>();
        ArrayList<String> strAllSunAmount = new ArrayList<String>();
        ArrayList<String> strPrevCost = new ArrayList<String>();
        ArrayList<String> strPrevDeliveryTotal = new ArrayList<String>();
        ArrayList<String> strPrevSunAmount = new ArrayList<String>();
        
        Bundle returnBundle = new Bundle();
        
        XmlPullParserFactory factory = null;
        String temp = "";
        boolean isItemTag = false;
        
        try
        {
            // response 발생 XML 처리를 위한 준비작업
            factory = XmlPullParserFactory.newInstance();
            // With namespace awareness, getName returns the local name, so the element names below
            // are matched without prefixes.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            
            // inputStream으로부터 xml 입력받기
            parser.setInput(entity.getContent(), "euc-kr");
            // The body is read as EUC-KR text.
            int eventType = parser.getEventType();
            
            isItemTag = true;
            
            // xml data를 읽기 위한 작업
            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.START_TAG)
                {
                    // Remembers the latest element name, and text is attributed to it until an end
                    // tag clears the flag.
                    temp = parser.getName();
                    isItemTag = true;
                }
                else if(eventType == XmlPullParser.TEXT)
                {
                    // Text after an end tag, such as indentation before the next start tag, is
                    // skipped because the flag is false then; text under an unmatched element is
                    // ignored.
                    if(isItemTag == true)
                    {                       
                        if("sp_code".equals(temp))
                        {
                            strSpCode.add(parser.getText());
                        }
                        else if("sp_name".equals(temp))
                        {
                            strSpName.add(parser.getText());
                        }
                        else if("cost".equals(temp))
                        {
                            strCost.add(parser.getText());
                        }
                        else if("delivery_total".equals(temp))
                        {
                            strDeliveryTotal.add(parser.getText());
                        }
                        else if("sunamount".equals(temp))
                        {
                            strSunAmount.add(parser.getText());
                        }
                        else if("all_count".equals(temp))
                        {
                            // The all_count element is collected into the list returned under
                            // count.
                            strCount.add(parser.getText());
                        }
                        else if("all_cost".equals(temp))
                        {
                            strAllCost.add(parser.getText());
                        }
                        else if("all_delivery_total".equals(temp))
                        {
                            strAllDeliveryTotal.add(parser.getText());
                        }
                        else if("all_sunamount".equals(temp))
                        {
                            strAllSunAmount.add(parser.getText());
                        }
                        else if("prev_cost".equals(temp))
                        {
                            strPrevCost.add(parser.getText());
                        }
                        else if("prev_delivery_total".equals(temp))
                        {
                            strPrevDeliveryTotal.add(parser.getText());
                        }
                        else if("prev_sunamount".equals(temp))
                        {
                            strPrevSunAmount.add(parser.getText());
                        }
                    }
                }
                else if(eventType == XmlPullParser.END_TAG)
                {
                    // Cleared so whitespace after a closing tag is not added to the element just
                    // closed.
                    isItemTag = false;
                }
                eventType = parser.next();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        // Empty lists are left out, which is how the handler tells that a field was absent.
        if(strSpCode.size() != 0)
        {
            returnBundle.putStringArrayList("sp_code", strSpCode);
        }
        if(strSpName.size() != 0)
        {
            returnBundle.putStringArrayList("sp_name", strSpName);
        }
        if(strCost.size() != 0)
        {
            returnBundle.putStringArrayList("cost", strCost);
        }
        if(strDeliveryTotal.size() != 0)
        {
            returnBundle.putStringArrayList("delivery_total", strDeliveryTotal);
        }
        if(strSunAmount.size() != 0)
        {
            returnBundle.putStringArrayList("sunamount", strSunAmount);
        }
        if(strCount.size() != 0)
        {
            returnBundle.putStringArrayList("count", strCount);
        }
        if(strAllCost.size() != 0)
        {
            returnBundle.putStringArrayList("all_cost", strAllCost);
        }
        if(strAllDeliveryTotal.size() != 0)
        {
            returnBundle.putStringArrayList("all_delivery_total", strAllDeliveryTotal);
        }
        if(strAllSunAmount.size() != 0)
        {
            returnBundle.putStringArrayList("all_sunamount", strAllSunAmount);
        }
        if(strPrevCost.size() != 0)
        {
            returnBundle.putStringArrayList("prev_cost", strPrevCost);
        }
        if(strPrevDeliveryTotal.size() != 0)
        {
            returnBundle.putStringArrayList("prev_delivery_total", strPrevDeliveryTotal);
        }
        if(strPrevSunAmount.size() != 0)
        {
            returnBundle.putStringArrayList("prev_sunamount", strPrevSunAmount);
        }
        
        return returnBundle;
    }
}
