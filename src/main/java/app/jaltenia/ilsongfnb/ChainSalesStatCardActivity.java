/*
 * Shows one chain store's card sales for a date range: five totals at the top and a paged list of
 * daily rows below. Each full reload calls sendReqSalesCardOverviewToServer; when that reply
 * reaches mSalesCardOverviewHandler, the handler asks for the first page of the daily list. After
 * that, onScroll asks for further pages while the server reports more rows than are loaded.
 * mResHandler picks the XML parser from m_cmd, so m_cmd has to be set before each request starts.
 * The period buttons, the calendar dialog and the screen's extras all feed the shared date fields
 * that getRequestPeriod steps from and that each request sends.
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
import app.jaltenia.ilsongfnb.graph.LineGraphActivity;
import app.jaltenia.ilsongfnb.unique.ChainActivity;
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

/**
 * Activity that is also its own listener for the buttons, list scrolling, row clicks and the
 * calendar dialog's dismissal, so all user input arrives in the methods below.
 */
public class ChainSalesStatCardActivity extends MyBaseActivity implements
	AbsListView.OnScrollListener, Button.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

	private ListView 						m_listView;
	private SalesCardListAdapter 			m_salesListAdapter;
	/**
	 * Backing list shared with the adapter. The handlers clear it or append to it and then call
	 * notifyDataSetChanged, and the graph button passes it to the graph screen.
	 */
	private ArrayList<SalesCardListData>  	m_salesListData;
	
	/**
	 * Most recently started request. Each response handler interrupts it once its reply arrives,
	 * and each send method replaces it.
	 */
	private ServerRequest 					serverRequest_insert = null;
	private TextView m_totalCardSales;
	private TextView m_cancelCardSales;
	private TextView m_count;
	private TextView m_notPaid;
	private TextView m_pureCardSales;
	private TextView m_period;
	private CalendarDialog m_calendar;

	LayoutInflater m_inflater;
	
	/**
	 * Holds REQ_SALES_OVERVIEW or REQ_SALES_LIST. The send methods set it and mResHandler reads it
	 * to choose the parser and the target handler.
	 */
	private int m_cmd;

	/**
	 * Today's date, taken once in onCreate, with a 1-based month. Later comparisons use this date,
	 * not the clock, so it stays fixed while the screen is open.
	 */
	private int m_curYear;
	private int m_curMonth;
	private int m_curDay;

	/**
	 * Working date that getRequestPeriod steps from and writes back; after a step it holds the end
	 * of the shown range.
	 */
	private int m_reqYear;
	private int m_reqMonth;
	private int m_reqDay;

	/**
	 * End of the shown range as numbers; the next-day mode steps forward from here.
	 */
	private int m_eYear;
	private int m_eMonth;
	private int m_eDay;

	/**
	 * Start of the shown range as numbers. The previous-day mode steps back from here, and the
	 * month modes set the start day to 1.
	 */
	private int m_sYear;
	private int m_sMonth;
	private int m_sDay;

	/**
	 * Range sent to the server as start_date and end_date, in yyyy.MM.dd form when built in this
	 * class (e.g. 2024.03.05). Both stay empty until a range is set.
	 */
	private String m_startDate = "";
	private String m_endDate = "";

	/**
	 * Group number from the extras, default 1. It selects the user row in the local database and,
	 * on Home, decides between HeadqActivity (1) and ChainActivity.
	 */
	private int m_group;
	/**
	 * Last period mode (1 to 4, see getRequestPeriod); the graph button opens the graph only for 1
	 * or 2.
	 */
	private int m_btnType;
	/**
	 * Page size for the daily list, taken from the application object.
	 */
	private int m_amountAtOnce;
	
	
	/**
	 * Total number of daily rows the server reports for the range; paging stops once the loaded
	 * list reaches it.
	 */
	private int m_maxNoOfSalesList = 0;
	/**
	 * Offset of the next page to ask for. Each list request resets it to its start_count, and the
	 * rows received advance it.
	 */
	private int m_startIdxForSalesList = 0;
	/**
	 * True while a list request is outstanding, so onScroll does not send a second one.
	 */
	private boolean m_lockListView;
	
	/**
	 * Request parameters; each send method clears and refills this same map.
	 */
	private HashMap<Object, Object>			m_param = new HashMap<Object, Object>();
	/**
	 * Company code, store code and store name, taken from the extras or from the local user row.
	 */
	private String m_cpCode = null;
	private String m_myCode = null;
	private String m_myName = null;
	private HnDistApplication m_thisApp;
	private DBAdapter m_dbAdapter;
	private Button m_sales_chain_cur_month_btn;
	private Button m_sales_chain_today_btn;


	/**
	 * Reads the store and range from the extras. When no chainCode is passed, it reads them from
	 * the local user row and uses today as the range. It then wires the views and starts the first
	 * load. The date fields must be set before the request at the end, because that request sends
	 * m_startDate and m_endDate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_stat_card_chain);
		
		m_thisApp = (HnDistApplication) getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

		Intent intent = getIntent();
		m_group = intent.getIntExtra("group", 1);
		m_myCode = intent.getStringExtra("chainCode");
		
		// The day flag only sets the initial mode; both branches below can overwrite it with 4
		// through getRequestPeriod.
		if(intent.getBooleanExtra("day",false)) {
			m_btnType = 4; //day
		} else {
			m_btnType = 2; //month
		}

		Button graphBtn = (Button) findViewById(R.id.sales_card_chain_graph_btn);
		graphBtn.setOnClickListener(this);

		Button m_sales_chain_btn = (Button) findViewById(R.id.sales_card_chain_period_btn);
		m_sales_chain_btn.setOnClickListener(this);

		Button m_sales_chain_pre_month_btn = (Button) findViewById(R.id.sales_card_chain_pre_month_btn);
		m_sales_chain_pre_month_btn.setOnClickListener(this);
		m_sales_chain_pre_month_btn.setText("<전월");

		m_sales_chain_cur_month_btn = (Button) findViewById(R.id.sales_card_chain_cur_month_btn);
		m_sales_chain_cur_month_btn.setOnClickListener(this);
		
		Button m_sales_chain_yesterday_btn = (Button) findViewById(R.id.sales_card_chain_yesterday_btn);
		m_sales_chain_yesterday_btn.setOnClickListener(this);
		m_sales_chain_yesterday_btn.setText("<전일");

		m_sales_chain_today_btn = (Button) findViewById(R.id.sales_card_chain_today_btn);
		m_sales_chain_today_btn.setOnClickListener(this);
		m_period = (TextView) findViewById(R.id.sales_card_chain_period);
		

		Calendar c = Calendar.getInstance();
		
		m_curYear = c.get(Calendar.YEAR);
		
		// Calendar months are 0-based, so one is added to match the 1-12 months used throughout.
		m_curMonth = c.get(Calendar.MONTH) + 1;
		m_curDay = c.get(Calendar.DATE);
		
		if(m_myCode == null) { //2-depth(cp->sp->store)에서 넘어온 경우
			// Without a store code in the extras, identity comes from the local user row for this
			// group, and the range is today.
			m_dbAdapter = new DBAdapter(this);
			m_dbAdapter.open();
			
			Cursor user = m_dbAdapter.retrieveUser(m_group);
            if(user.getCount() != 0) {
                m_cpCode = user.getString(user.getColumnIndex("cp_code"));//본사코드
                m_myCode = user.getString(user.getColumnIndex("my_code"));//가맹점코드
                m_myName = user.getString(user.getColumnIndex("my_name"));//가맹점명
            	user.close();
            } else {
                // No stored user: both codes get the same fixed value and the name is left unset.
                m_cpCode = "FFFFFF1";
                m_myCode = "FFFFFF1";
                user.close();
            }
            m_dbAdapter.close();
            
            // Setting all three dates to today makes getRequestPeriod(4) take its today branch, so
            // the range becomes today without stepping.
            m_reqYear = m_eYear = m_sYear = m_curYear;
            m_reqMonth = m_eMonth = m_sMonth = m_curMonth;
            m_reqDay = m_eDay = m_sDay = m_curDay;
            m_btnType = 4; //day
            getRequestPeriod(m_btnType);
		}
        else { //chain 리스트에서 넘어온 경우
			m_cpCode = intent.getStringExtra("cpCode");
			String sDate = intent.getStringExtra("sdate");
			String eDate = intent.getStringExtra("edate");
			m_myName = intent.getStringExtra("chainName");
			// A missing date falls back to today the same way as above; getRequestPeriod(4) also
			// writes the date strings and the label.
			if("".equals(sDate) || "".equals(eDate)) {
				m_reqYear = m_eYear = m_sYear = m_curYear;
				m_reqMonth = m_eMonth = m_sMonth = m_curMonth;
				m_reqDay = m_eDay = m_sDay = m_curDay;
				getRequestPeriod(4);	
			} else {
				String tmpDate[];
				// Dates arrive as year.month.day joined by dots, and split needs the escaped dot
				// because its argument is a regex. Example: 2024.3.5 gives 2024, 3 and 5 and is
				// rebuilt below as 2024.03.05.
				tmpDate = sDate.split("\\.");
				m_sYear = Integer.parseInt(tmpDate[0]);
				m_sMonth = Integer.parseInt(tmpDate[1]);
				m_sDay = Integer.parseInt(tmpDate[2]);
				
				if(tmpDate[1].length() == 1) {
					tmpDate[1] = "0" + tmpDate[1]; //6 -> 06
				}
				if(tmpDate[2].length() == 1) {
					tmpDate[2] = "0" + tmpDate[2]; //6 -> 06
				}
				m_startDate = tmpDate[0] + "." + tmpDate[1] + "." + tmpDate[2];

				tmpDate = eDate.split("\\.");
                // The end date also seeds the working date, so the next period button steps from
                // it.
                m_reqYear = m_eYear = Integer.parseInt(tmpDate[0]);
                m_reqMonth = m_eMonth = Integer.parseInt(tmpDate[1]);
                m_reqDay = m_eDay = Integer.parseInt(tmpDate[2]);
				
				if(tmpDate[1].length() == 1) {
					tmpDate[1] = "0" + tmpDate[1]; //6 -> 06
				}
				if(tmpDate[2].length() == 1) {
					tmpDate[2] = "0" + tmpDate[2]; //6 -> 06
				}
				m_endDate = tmpDate[0] + "." + tmpDate[1] + "." + tmpDate[2];
			}
			// A single day shows one date; a longer range shows both ends.
			if(m_startDate.equals(m_endDate)) {
				m_period.setText(m_startDate);//chain 화면에서 넘어온 경우
			} else {
				m_period.setText(m_startDate + " ~ " + m_endDate);//chain 화면에서 넘어온 경우
			}
			// Sets the forward buttons' labels by comparing the requested end date with today;
			// getRequestPeriod ends with the same check.
			if(m_curYear == m_reqYear &&
					m_curMonth == m_reqMonth &&
					m_curDay == m_reqDay) {
				m_sales_chain_cur_month_btn.setText("당월");
				m_sales_chain_today_btn.setText("당일");
			} else if(m_curYear != m_reqYear) {
				m_sales_chain_cur_month_btn.setText("익월>");
				m_sales_chain_today_btn.setText("익일>");
			} else if (m_curMonth != m_reqMonth) {
				m_sales_chain_cur_month_btn.setText("익월>");
				m_sales_chain_today_btn.setText("익일>");
			} else if (m_curDay != m_reqDay) {
				m_sales_chain_cur_month_btn.setText("당월>");
				m_sales_chain_today_btn.setText("익일>");
			}
		}

		TextView chainName = (TextView) findViewById(R.id.sales_card_chain_name);
		
		
		chainName.setText(m_myName + " 일별 카드매출현황");

		// The refresh image has no case of its own in onClick, so it falls to the default branch
		// and reloads the same range.
		ImageView iv = (ImageView) findViewById(R.id.sales_card_chain_refresh);
		iv.setOnClickListener(this);

		m_totalCardSales = (TextView) findViewById(R.id.sales_card_chain_col12);
		m_cancelCardSales = (TextView) findViewById(R.id.sales_card_chain_col22);
		m_count = (TextView) findViewById(R.id.sales_card_chain_col42);
		m_notPaid = (TextView) findViewById(R.id.sales_card_chain_col52);
		m_pureCardSales = (TextView) findViewById(R.id.sales_card_chain_col62);
		
		m_salesListData = new ArrayList<SalesCardListData>();
		// The adapter holds this same list object, so changes to m_salesListData appear after
		// notifyDataSetChanged.
		m_salesListAdapter = new SalesCardListAdapter(this, m_salesListData);
		m_listView = (ListView) findViewById(R.id.sales_card_chain_daylist);
		m_listView.setAdapter(m_salesListAdapter);
		m_listView.setOnItemClickListener(this);
		// Scroll events drive paging through onScroll.
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null);

		m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// First load: the overview reply then triggers the first page of the daily list.
		sendReqSalesCardOverviewToServer();
	}

	/**
	 * Moves the requested range by one step and updates m_startDate, m_endDate, the period label
	 * and the two forward button labels. Modes: 4 is the next day (or today), 3 is the previous
	 * day, 2 is the next month (or the current month), and 1 is the previous month. The mode is
	 * kept in the field of the same name, which the graph button reads.
	 */
	public void getRequestPeriod(int m_btnType) {
		this.m_btnType = m_btnType;
		// Leap year is judged from the year each mode steps from: the end date for the next day,
		// the start date for the previous day, otherwise m_reqYear as it stands on entry.
		// For example, 2024 and 2000 are leap years, but 1900 is not.
		int leapBaseYear = (m_btnType == 4) ? m_eYear : ((m_btnType == 3) ? m_sYear : m_reqYear);
		// Set to 1 when leapBaseYear is a leap year; only February lengths use it.
		int leapYear = 0;
		if(((leapBaseYear % 4 == 0) && (leapBaseYear % 100 != 0)) ||
			(leapBaseYear % 400 == 0)) {
			leapYear = 1;
		}
		
		// Next day steps forward from the end date, unless the end date is already today, in which
		// case it keeps today. Example: 2023.02.28 (not today, and 2023 is not a leap year)
		// becomes 2023.03.01.
		if(m_btnType == 4) { //day
			m_reqYear = m_eYear;
			m_reqMonth = m_eMonth;
			m_reqDay = m_eDay;
			
			String rMonth = null;
			String rDay = null;

			
			// When the end date equals today it is not stepped, so pressing the button again on
			// today keeps today.
			if(m_curYear == m_reqYear && m_curMonth == m_reqMonth && m_curDay == m_reqDay) {
				//current mm/dd
				rMonth = Integer.toString(m_reqMonth);
				rDay = Integer.toString(m_reqDay);
				
			} else { // not current mm/dd
				// Month lengths: 31-day months roll over after day 31, February after 28 or 29,
				// and the rest after 30.
				if(m_reqMonth == 1 ||
				   m_reqMonth == 3 ||
				   m_reqMonth == 5 ||
				   m_reqMonth == 7 ||
				   m_reqMonth == 8 ||
				   m_reqMonth == 10 ||
				   m_reqMonth == 12) {
					//31 days that month
					if(m_reqDay == 31) {
						// December 31 rolls into January 1 of the next year.
						if(m_reqMonth == 12) {
							++m_reqYear;
							m_reqMonth = 1;
						} else {
							++m_reqMonth;
						}
						m_reqDay = 1;
					} else {
						++m_reqDay;
					}
				} else {
					if(m_reqMonth == 2) { //feb
						// February ends on the 29th when the end date's year is a leap year,
						// otherwise on the 28th.
						if(leapYear == 1) {
							if(m_reqDay == 29) {
								++m_reqMonth;
								m_reqDay = 1;
							} else {
								++m_reqDay;	
							}
						} else {
							if(m_reqDay == 28) {
								++m_reqMonth;
								m_reqDay = 1;
							} else {
								++m_reqDay;	
							}
						}
					} else { //30 days that month
						// April, June, September and November end on the 30th.
						if(m_reqDay == 30) {
							++m_reqMonth;
							m_reqDay = 1;
						} else {
							++m_reqDay;	
						}
					}
				}
				rMonth = Integer.toString(m_reqMonth);
				rDay = Integer.toString(m_reqDay);
			}
		
			// Day modes make the start, end and working date the same single day.
			m_sYear = m_eYear = m_reqYear;
			m_sMonth = m_eMonth = m_reqMonth;
			m_sDay = m_eDay = m_reqDay;
			
			// Zero-pads month and day to two digits so the date reads yyyy.MM.dd.
			if(rMonth.length() == 1) {
				rMonth = "0" + rMonth; //8 -> 08
			}
			if(rDay.length() == 1) {
				rDay = "0" + rDay; //8 -> 08
			}

			m_startDate = m_endDate = Integer.toString(m_reqYear) + "." + rMonth + "." + rDay;
			m_period.setText(m_startDate);
		} else if(m_btnType == 3) {  //previous day
			// Previous day steps back from the start date, and the length of the earlier month
			// sets the day after a rollover. Example: 2024.03.01 gives 2024.02.29 because 2024 is
			// a leap year; 2024.01.01 gives 2023.12.31.
			m_reqYear = m_sYear;
			m_reqMonth = m_sMonth;
			m_reqDay = m_sDay;
			if(m_reqMonth == 1) { //jan
				if(m_reqDay == 1) { // jan 1 -> dec 31
					--m_reqYear;
					m_reqMonth = 12;
					m_reqDay = 31;
				} else { // not jan 1 -> same year same month
					--m_reqDay;
				}
			} else if(m_reqMonth == 3) { //mar
				if(m_reqDay == 1) { //march 1 -> leap year ? feb 29 : feb 28
					// The last day of February depends on leapYear, which is computed from the
					// start year in this mode.
					if(leapYear == 1) {
						m_reqDay = 29;
					} else {
						m_reqDay = 28;
					}
					--m_reqMonth;
				} else { // same month, previous day
					--m_reqDay;
				}
			} else if(m_reqMonth == 5 ||
					  m_reqMonth == 7 ||
					  m_reqMonth == 10 ||
					  m_reqMonth == 12) { //previous month has 30 days

				if(m_reqDay == 1) { // 1st of 5/7/10/12 month -> 30th of 4/6/9/11 month
					m_reqDay = 30;
					--m_reqMonth;
				} else { // not 1st of 5/7/10/12 month, previous day
					--m_reqDay;
				}
			} else { //feb, apr, jun, aug, sep, nov -> previous month has 31 days
				if(m_reqDay == 1) { //1st of 2/4/6/8/9/11 month -> 31st of previous month
					m_reqDay = 31;
					--m_reqMonth;
				} else { //not 1st of 2/4/6/8/9/11 month, previous day
					--m_reqDay;
				}
			}
			m_sYear = m_eYear = m_reqYear;
			m_sMonth = m_eMonth = m_reqMonth;
			m_sDay = m_eDay = m_reqDay;
			String rMonth = Integer.toString(m_reqMonth);
			String rDay = Integer.toString(m_reqDay);

			if(rMonth.length() == 1) {
				rMonth = "0" + rMonth; //8 -> 08
			}
			if(rDay.length() == 1) {
				rDay = "0" + rDay; //8 -> 08
			}

			m_startDate = m_endDate = Integer.toString(m_reqYear) + "." + rMonth + "." + rDay;
			m_period.setText(m_startDate);
		} else if(m_btnType == 2) { //month
			// Next month: from a month other than the current one, it moves to the following month
			// and sets the end to that month's last day. From the current month it shows the 1st
			// through today. Example: from 2024.01 (not current) it gives 2024.02.01 ~ 2024.02.29
			// because 2024 is a leap year.
			String rMonth = null;
			String rDay = null;

			// Already in the current month: the range becomes the 1st through today and the month
			// does not change.
			if((m_curYear == m_reqYear) && (m_curMonth == m_reqMonth)) {
				//current mm
				rMonth = Integer.toString(m_reqMonth);
				rDay = Integer.toString(m_curDay);
				m_reqDay = m_curDay;
			} else { // not current mm
				// December rolls into January of the next year, which has 31 days.
				if(m_reqMonth == 12) { // december
					++m_reqYear;
					m_reqMonth = 1;
					m_reqDay = 31;
				} else if(m_reqMonth == 1) { //jan
					// January steps into February. The leap flag comes from m_reqYear on entry,
					// which is the same year as the February reached.
					if(leapYear == 1) {
						m_reqDay = 29; //leap
					} else {
						m_reqDay = 28; //not leap
					}
					++m_reqMonth;
				} else if(m_reqMonth == 3 || //mar -> 30 days next month
						  m_reqMonth == 5 || //may -> 30 days next month
						  m_reqMonth == 8 || //aug -> 30 days next month
						  m_reqMonth == 10) { //oct -> 30 days next month
					m_reqDay = 30; //30 days per month
					++m_reqMonth;
				} else { //not dec, jan, mar, may, aug, oct = 31 days next month
					m_reqDay = 31; //31 days per month
					++m_reqMonth;
				}
				// When the month stepped into is the current month, the end is cut to
				// today, so the range never runs past today in that month.
				if(m_reqYear == m_curYear && m_reqMonth == m_curMonth) {
					m_reqDay = m_curDay;
				}
				rMonth = Integer.toString(m_reqMonth);
				rDay = Integer.toString(m_reqDay);
			}
			// Month modes give start and end the same year and month. The start day is 1 and the
			// end day is either the month's last day or today.
			m_sYear = m_eYear = m_reqYear;
			m_sMonth = m_eMonth = m_reqMonth;
			
			m_sDay = 1;
			m_eDay = m_reqDay;
			if(rMonth.length() == 1) {
				rMonth = "0" + rMonth; //8 -> 08
			}
			if(rDay.length() == 1) {
				rDay = "0" + rDay; //8 -> 08
			}
			
			// The start date string is built with 01 written directly rather than from m_sDay.
			m_startDate = Integer.toString(m_reqYear) + "." +rMonth + ".01";
			m_endDate = Integer.toString(m_reqYear) + "." +rMonth + "." + rDay;


			m_period.setText(m_startDate + " ~ " + m_endDate);
		} else if(m_btnType == 1) { //previous month
			// Previous month steps back from m_reqMonth and sets the end to that month's last day.
			// Example: from 2024.05 it gives 2024.04.01 ~ 2024.04.30, and from 2024.01 it gives
			// 2023.12.01 ~ 2023.12.31.
			if(m_reqMonth == 1) { //jan
				--m_reqYear;
				m_reqMonth = 12;
				m_reqDay = 31;
			} else { //not jan
				// March steps back to February, whose length uses the leap flag of m_reqYear.
				if(m_reqMonth == 3) {
					if(leapYear == 1) {
						m_reqDay = 29; //leap
					} else {
						m_reqDay = 28; //not leap
					}
					--m_reqMonth;
				} else if(m_reqMonth == 5 ||
						  m_reqMonth == 7 ||
						  m_reqMonth == 10 ||
						  m_reqMonth == 12) {
					m_reqDay = 30;//30 days per month
					--m_reqMonth;
				} else { //not jan, mar, may, jul, oct, dec -> minus one
					m_reqDay = 31;
					--m_reqMonth;
				}
			}
			
			m_sYear = m_eYear = m_reqYear;
			m_sMonth = m_eMonth = m_reqMonth;
			m_sDay = 1;
			m_eDay = m_reqDay;

			String rMonth = Integer.toString(m_reqMonth);
			String rDay = Integer.toString(m_reqDay);

			if(rMonth.length() == 1) {
				rMonth = "0" + rMonth; //8 -> 08
			}
			if(rDay.length() == 1) {
				rDay = "0" + rDay; //8 -> 08
			}

			m_startDate = Integer.toString(m_reqYear) + "." + rMonth + ".01";
			m_endDate = Integer.toString(m_reqYear) + "." + rMonth + "." + rDay;


			m_period.setText(m_startDate + " ~ " + m_endDate);
		}

        // Labels the forward buttons from the new working date. One pair is used when it is today,
        // a forward pair when the year or month differs, and a mixed pair when only the day
        // differs.
        if(m_curYear == m_reqYear &&
                m_curMonth == m_reqMonth &&
                m_curDay == m_reqDay) {
            m_sales_chain_cur_month_btn.setText("당월");
            m_sales_chain_today_btn.setText("당일");
        } else if(m_curYear != m_reqYear) {
            m_sales_chain_cur_month_btn.setText("익월>");
            m_sales_chain_today_btn.setText("익일>");
        } else if (m_curMonth != m_reqMonth) {
            m_sales_chain_cur_month_btn.setText("익월>");
            m_sales_chain_today_btn.setText("익일>");
        } else if (m_curDay != m_reqDay) {
            m_sales_chain_cur_month_btn.setText("당월>");
            m_sales_chain_today_btn.setText("익일>");
        }
	}

	/**
	 * Values for m_cmd. Any value other than REQ_SALES_OVERVIEW sends the reply to the list parser
	 * and the list handler.
	 */
	final static int REQ_SALES_OVERVIEW = 1;
	final static int REQ_SALES_LIST = 2;
	
	/**
	 * Receives the HTTP reply, parses its body with the parser chosen by m_cmd, and hands the
	 * resulting Bundle to the matching Handler under the key resp. Parsing happens here before the
	 * message is sent, so each Handler only reads finished lists. It returns null because the
	 * result travels by message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			HttpEntity r_entity = response.getEntity();
			Bundle 		bundle = new Bundle();
			
			if(m_cmd == REQ_SALES_OVERVIEW) {
				Message msg = mSalesCardOverviewHandler.obtainMessage();
				bundle.putBundle("resp", SalesCardOverviewXmlParsing(r_entity));
				msg.setData(bundle);
				mSalesCardOverviewHandler.sendMessage(msg);
			} else {
				Message msg = mSalesStatCardListHandler.obtainMessage();
				bundle.putBundle("resp", SalesStatCardListXmlParsing(r_entity));
				msg.setData(bundle);
				mSalesStatCardListHandler.sendMessage(msg);
			}
			return null;
		}
	};
	
	/**
	 * Fills the five totals from the first element of each overview list and dismisses the
	 * progress dialog. It then requests the first page of the daily list whether or not the
	 * overview succeeded.
	 */
	private Handler  mSalesCardOverviewHandler = new Handler() {
		
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			
			// The reply for this request has arrived, so the request object is interrupted before
			// the result is handled.
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");
			ArrayList<String> pluscardcount;
			ArrayList<String> pluscardamt;
			ArrayList<String> mincardcount;
			ArrayList<String> mincardamt;
			ArrayList<String> suncardcount;
			ArrayList<String> suncardamt;
			ArrayList<String> incardcount;
			ArrayList<String> incardamt;
			ArrayList<String> incardcmms;
			ArrayList<String> notincardamt;
			ArrayList<String> all_count;
			
			if(bundle == null) {
				Toast.makeText(ChainSalesStatCardActivity.this, "카드매출현황 조회 오류입니다", Toast.LENGTH_SHORT).show();
			} else {
				pluscardcount = bundle.getStringArrayList("pluscardcount");
				pluscardamt = bundle.getStringArrayList("pluscardamt");
				mincardcount = bundle.getStringArrayList("mincardcount");
				mincardamt = bundle.getStringArrayList("mincardamt");
				suncardcount = bundle.getStringArrayList("suncardcount");
				suncardamt = bundle.getStringArrayList("suncardamt");
				incardcount = bundle.getStringArrayList("incardcount");
				incardamt = bundle.getStringArrayList("incardamt");
				incardcmms = bundle.getStringArrayList("incardcmms");
				notincardamt = bundle.getStringArrayList("notincardamt");
				all_count = bundle.getStringArrayList("count");
				
				// A null list means its tag was missing or empty in the reply, because the parser
				// stores only non-empty lists.
				if(	pluscardcount == null ||
					pluscardamt == null ||
					mincardcount == null ||
					mincardamt == null ||
					suncardcount == null ||
					suncardamt == null ||
					incardcount == null ||
					incardamt == null ||
					incardcmms == null ||
					notincardamt == null ||
					all_count == null){
					Toast.makeText(ChainSalesStatCardActivity.this, "카드매출현황 정보가 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					// Groups digits in threes, so 1234567 is shown as 1,234,567.
					DecimalFormat df = new DecimalFormat("###,###,###,###"); 

					// Only the first value of each list is used for the totals.
					String tCardSales = df.format(Long.parseLong(pluscardamt.get(0)));
					m_totalCardSales.setText(tCardSales);

					String cCardSales = df.format(Long.parseLong(mincardamt.get(0)));
					m_cancelCardSales.setText(cCardSales);

					String cnt = df.format(Long.parseLong(suncardcount.get(0)));
					m_count.setText(cnt);

					String nPaid = df.format(Long.parseLong(notincardamt.get(0)));
					m_notPaid.setText(nPaid);

					String pCardSales = df.format(Long.parseLong(suncardamt.get(0)));
					m_pureCardSales.setText(pCardSales);

					
					m_totalCardSales = (TextView) findViewById(R.id.sales_card_chain_col12);
					m_cancelCardSales = (TextView) findViewById(R.id.sales_card_chain_col22);
					m_count = (TextView) findViewById(R.id.sales_card_chain_col42);
					m_notPaid = (TextView) findViewById(R.id.sales_card_chain_col52);
					m_pureCardSales = (TextView) findViewById(R.id.sales_card_chain_col62);
					
				}
			}
			m_pDialog.dismiss();
			
			// The list restarts from offset 0 here, so a new range replaces the old rows.
			sendReqSalesStatCardListToServer(0, m_amountAtOnce);
		}
	};

	/**
	 * On the first page (offset 0) it replaces the list; on later pages it appends one page of
	 * daily rows. It then flags the final row once every reported row is loaded and refreshes the
	 * adapter.
	 */
	private Handler  mSalesStatCardListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");
			ArrayList<String> pluscardcount;
			ArrayList<String> pluscardamt;
			ArrayList<String> mincardcount;
			ArrayList<String> mincardamt;
			ArrayList<String> suncardcount;
			ArrayList<String> suncardamt;
			ArrayList<String> incardcount;
			ArrayList<String> incardamt;
			ArrayList<String> incardcmms;
			ArrayList<String> notincardamt;
			ArrayList<String> all_count;
			ArrayList<String> week;
			ArrayList<String> date;
			

			// A null bundle comes from SalesStatCardListXmlParsing failing. On the first page the
			// old rows are cleared and paging is unlocked.
			if(bundle == null) {
				Toast.makeText(ChainSalesStatCardActivity.this, "매출현황 조회 오류입니다", Toast.LENGTH_SHORT).show();
				if (m_startIdxForSalesList == 0) {
					m_salesListData.clear();
					m_lockListView = false;  
				}
			} else {
				pluscardcount = bundle.getStringArrayList("pluscardcount");
				pluscardamt = bundle.getStringArrayList("pluscardamt");
				mincardcount = bundle.getStringArrayList("mincardcount");
				mincardamt = bundle.getStringArrayList("mincardamt");
				suncardcount = bundle.getStringArrayList("suncardcount");
				suncardamt = bundle.getStringArrayList("suncardamt");
				incardcount = bundle.getStringArrayList("incardcount");
				incardamt = bundle.getStringArrayList("incardamt");
				incardcmms = bundle.getStringArrayList("incardcmms");
				notincardamt = bundle.getStringArrayList("notincardamt");
				all_count = bundle.getStringArrayList("count");
				week = bundle.getStringArrayList("week");
				date = bundle.getStringArrayList("date");
				
				if( pluscardcount == null      ||
					pluscardamt == null        ||
					mincardcount == null       ||
					mincardamt == null         ||
					suncardcount == null       ||
					suncardamt == null         ||
					incardcount == null        ||
					incardamt == null          ||
					incardcmms == null         ||
					notincardamt == null       ||
					all_count == null          ||
					week == null			   ||
					date == null) {
					Toast.makeText(ChainSalesStatCardActivity.this, "매출정보가 없습니다", Toast.LENGTH_SHORT).show();
					if(m_startIdxForSalesList == 0){
						m_salesListData.clear();
						m_lockListView = false;
					}
				} else {
					
					// all_count carries the total number of rows for the whole range, not this
					// page's size, and onScroll compares against it.
					m_maxNoOfSalesList = Integer.parseInt(all_count.get(0));
					// Offset 0 means a fresh range, so rows from an earlier range are dropped
					// before new ones are added.
					if(0 == m_startIdxForSalesList){
						m_salesListData.clear();
					}
					SalesCardListData item;
					int dataSize = date.size();
					// Advances the offset by the rows actually received; for example, a 20-row
					// page moves it from 0 to 20, so the next page asks from 20.
					m_startIdxForSalesList += dataSize;
					// Each list is read in step with date, so every list must hold at least as
					// many entries as date.
					for(int i=0; i<dataSize; ++i) {
						// Row numbers continue from what is already loaded: with 20 rows loaded,
						// the next page is numbered 21, 22 and on.
						item = new SalesCardListData(Integer.toString(m_salesListData.size()+1),
													 date.get(i),
													 m_myName,
													 m_myCode,
													 pluscardcount.get(i),
													 pluscardamt.get(i),
													 mincardcount.get(i),
													 mincardamt.get(i), 
													 suncardcount.get(i),
													 suncardamt.get(i),
													 incardcount.get(i),
													 incardamt.get(i),
													 incardcmms.get(i),
													 notincardamt.get(i),
													 week.get(i),
													 false, 
													 true);
						m_salesListData.add(item);
					}
					// Unlocks paging so a later scroll to the bottom can fetch the next page.
					m_lockListView = false;
				}
				//mark the last item once the whole list is loaded
				if(m_salesListData.size() != 0 && m_salesListData.size() == m_maxNoOfSalesList) {
					// With a total of 31 and pages of 20 then 11, the size reaches 31 after the
					// second page, and index 30 (the 31st row) is flagged as last.
					m_salesListData.get(m_maxNoOfSalesList-1).setLastElmt(true);
				}
			}
			m_salesListAdapter.notifyDataSetChanged();
			m_pDialog.dismiss();
		}
	};

	/**
	 * Starts a full reload for the current range. It sets m_cmd first so mResHandler picks the
	 * overview parser, then sends the company code, store code and both dates. The progress dialog
	 * it shows is dismissed by the overview handler.
	 */
	public void sendReqSalesCardOverviewToServer() {
		
		m_cmd = REQ_SALES_OVERVIEW;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("start_date", m_startDate);
		m_param.put("end_date", m_endDate);

		// The reply reaches mSalesCardOverviewHandler through mResHandler.
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Cardinout_0.php", m_param, mResHandler, mSalesCardOverviewHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "카드매출정보 요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt =0;
	}

	/**
	 * Requests count daily rows from offset start_count. The offset is stored first because the
	 * list handler uses it to tell the first page (0) from later ones.
	 */
	public void sendReqSalesStatCardListToServer(int start_count, int count) {
		m_cmd = REQ_SALES_LIST;
		if("".equals(m_startDate) || "".equals(m_endDate)){
			Toast.makeText(ChainSalesStatCardActivity.this, "조회 시작일과 종료일을 선택해야 합니다", Toast.LENGTH_LONG).show();
		}
		m_startIdxForSalesList = start_count;
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code",  m_myCode);
		m_param.put("start_date", m_startDate);
		m_param.put("end_date", m_endDate);
		m_param.put("start_count", Integer.toString(start_count));
		m_param.put("count", Integer.toString(count));
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Cardinout_1.php", m_param, mResHandler, mSalesStatCardListHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "일자별 카드매출 리스트요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt =0;
		// Stays locked until the list handler answers, which keeps onScroll from sending duplicate
		// requests.
		m_lockListView = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Home returns to the start screen for the user's group, passing the group along:
	 * HeadqActivity for group 1, ChainActivity otherwise. Other items are left unhandled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		Bundle bundle = new Bundle();
		
		switch (item.getItemId()) {
		case android.R.id.home:
			if(m_group == 1) {
                intent = new Intent(ChainSalesStatCardActivity.this, HeadqActivity.class);
			} else {
				intent = new Intent(ChainSalesStatCardActivity.this, ChainActivity.class);
			}
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		}

		return false;
	}

	/**
	 * Each period button first moves the range with getRequestPeriod and then reloads; the
	 * overview reply in turn reloads the daily list.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.sales_card_chain_cur_month_btn:
			// Mode 2: next month, or the current month up to today.
			getRequestPeriod(2);
			sendReqSalesCardOverviewToServer();
			break;
		case R.id.sales_card_chain_pre_month_btn:
			getRequestPeriod(1);
			sendReqSalesCardOverviewToServer();
			break;
		case R.id.sales_card_chain_period_btn:
			// The calendar dialog reports its choice through onDismiss.
			m_calendar = new CalendarDialog(this, "시작일을 선택하세요");
			m_calendar.setOnDismissListener(this); 
			m_calendar.show();
			break;
		case R.id.sales_card_chain_yesterday_btn:
			getRequestPeriod(3);
			sendReqSalesCardOverviewToServer();
			break;
		case R.id.sales_card_chain_today_btn:
			getRequestPeriod(4);
			sendReqSalesCardOverviewToServer();
			break;
		case R.id.sales_card_chain_graph_btn:
			// Values above 2 mean day mode, where no graph is offered.
			if(m_btnType > 2) {
				Toast toast = Toast.makeText(this, "일일 데이터는 그래프가 지원되지 않습니다", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// The graph screen gets the rows loaded so far and the current mode.
				Bundle bundle = new Bundle();
				Intent intent = new Intent(this, LineGraphActivity.class);
				bundle.putSerializable("items", m_salesListData);
				bundle.putInt("day", m_btnType);
				bundle.putBoolean("card", true);
				bundle.putBoolean("headq", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			// Anything else, such as the refresh image, reloads the current range.
			sendReqSalesCardOverviewToServer();
			break;
		}
	}
	/**
	 * Opens the card detail screen for the tapped row's date, passing the store identity and
	 * group.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent;
		Bundle bundle = new Bundle();
		
		SalesCardListData sales = (SalesCardListData) arg0.getItemAtPosition(arg2);
		Toast.makeText(this, "일간 카드상세매출 내역을 선택했습니다", Toast.LENGTH_SHORT).show();

		intent = new Intent(ChainSalesStatCardActivity.this, ChainSalesDailyDetailCardActivity.class);
		bundle.putString("date", sales.getDate());
		bundle.putString("cpCode", m_cpCode);
		bundle.putString("chainName", m_myName);
		bundle.putString("chainCode", m_myCode);
		bundle.putInt("group", m_group);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Fetches the next page when the server has more rows than are loaded and the last row is on
	 * screen. Example: with 20 loaded rows and 8 visible, the request fires once firstVisibleItem
	 * reaches 12.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(m_maxNoOfSalesList > m_salesListData.size()){
			if(firstVisibleItem >= totalItemCount - visibleItemCount){
				// An empty list reports zero items and would otherwise pass the bottom check.
				if(totalItemCount == 0) return;
				// Skips while a request is outstanding.
				if(m_lockListView == false){ 
					Log.d("testTag", "Loading next items");
					sendReqSalesStatCardListToServer(m_startIdxForSalesList, m_amountAtOnce);
				}   
			}     
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) { }

	/**
	 * Applies the calendar's choice only when both dates are present and non-empty; otherwise the
	 * range stays as it was. Both dates must be year.month.day joined by dots, because they are
	 * split and parsed into the s and e fields.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		CalendarDialog cd = (CalendarDialog) dialog;
		if(cd.getStartDate() != null && cd.getEndDate() != null) {
			if(!"".equals(cd.getStartDate())) {
				m_startDate = cd.getStartDate();
				
				if(!"".equals(cd.getEndDate())) {
					m_endDate = cd.getEndDate();
					m_period.setText(m_startDate + " ~ " + m_endDate);
					// Old rows are cleared at once so they do not appear under the new range
					// label.
					m_salesListData.clear();					
					m_salesListAdapter.notifyDataSetChanged();
					String tmpDate[];
					tmpDate = m_startDate.split("\\.");
					m_sYear = Integer.parseInt(tmpDate[0]);
					m_sMonth = Integer.parseInt(tmpDate[1]);
					m_sDay = Integer.parseInt(tmpDate[2]);
					
					tmpDate = m_endDate.split("\\.");
					// The end date also becomes the working date, so the period buttons step on
					// from the chosen range.
					m_reqYear = m_eYear = Integer.parseInt(tmpDate[0]);
					m_reqMonth = m_eMonth = Integer.parseInt(tmpDate[1]);
					m_reqDay = m_eDay = Integer.parseInt(tmpDate[2]);
					// A single day uses mode 4 and a longer range uses mode 2, which enables the
					// graph button.
					m_btnType = m_startDate.equals(m_endDate) ? 4 : 2;
					sendReqSalesCardOverviewToServer();
				}
			}

		}
	}
	
	/**
	 * Parses the overview XML into one list per tag and returns the lists in a Bundle. A parse
	 * error is printed, and whatever was read before it is still returned.
	 */
	public Bundle SalesCardOverviewXmlParsing(HttpEntity r_entity) {
	    Bundle                      bundle = new Bundle();
		ArrayList<String>			pluscardcount = new ArrayList<String>();
		ArrayList<String>			pluscardamt = new ArrayList<String>();
		ArrayList<String>			mincardcount = new ArrayList<String>();
		ArrayList<String>			mincardamt = new ArrayList<String>();
		ArrayList<String>			suncardcount = new ArrayList<String>();
		ArrayList<String>			suncardamt = new ArrayList<String>();
		ArrayList<String>			incardcount = new ArrayList<String>();
		ArrayList<String>			incardamt = new ArrayList<String>();
		ArrayList<String>			incardcmms = new ArrayList<String>();
		ArrayList<String>			notincardamt = new ArrayList<String>();
		ArrayList<String>			count = new ArrayList<String>();
		
        try {
            // true while inside a tag (between start and end tag)
            boolean inTag = true;
            String name = "";
            
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // The reply body is read as EUC-KR.
            xpp.setInput(r_entity.getContent(),"euc-kr");
            int eventType= xpp.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG){// 시작 태그를 만나면..
                    //태그 이름 얻기
                    name = xpp.getName();
                    // The current tag name is kept so the text that follows can be filed under it.
                    inTag = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    // Text is taken only between a start tag and its end tag, so whitespace
                    // between elements is ignored after an end tag. Example:
                    // <pluscardamt>1500</pluscardamt> adds 1500 to pluscardamt, while an empty
                    // element gives no text event and adds nothing.
                    if(inTag){
                        if("pluscardcount".equals(name)){
                            pluscardcount.add(xpp.getText());
                        } else if("pluscardamt".equals(name)) {
                            pluscardamt.add(xpp.getText());
                        } else if("mincardcount".equals(name)) {
                            mincardcount.add(xpp.getText());
                            
                        } else if("mincardamt".equals(name)){
                            mincardamt.add(xpp.getText());
                            
                        } else if("suncardcount".equals(name)){
                            suncardcount.add(xpp.getText());
                            
                        } else if("suncardamt".equals(name)){
                            suncardamt.add(xpp.getText());
                            
                        } else if("incardcount".equals(name)){
                            incardcount.add(xpp.getText());
                            
                        } else if("incardamt".equals(name)){
                            incardamt.add(xpp.getText());
                            
                        } else if("incardcmms".equals(name)){
                            incardcmms.add(xpp.getText());
                            
                        } else if("notincardamt".equals(name)){
                            notincardamt.add(xpp.getText());
                            
                        } else if("all_count".equals(name)){
                            // The server's all_count tag is stored under the key count, which the
                            // handlers read.
                            count.add(xpp.getText());
                        }
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    inTag = false;
                }
                eventType = xpp.next();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Only non-empty lists are stored, so a missing or empty tag shows up in the handler as a
        // null list.
        if(pluscardcount.size() != 0) {
			bundle.putStringArrayList("pluscardcount", pluscardcount);
		}
        if(pluscardamt.size() != 0) {
			bundle.putStringArrayList("pluscardamt", pluscardamt);
		}
        if(mincardcount.size() != 0) {
			bundle.putStringArrayList("mincardcount", mincardcount);
		}
        if(mincardamt.size() != 0) {
			bundle.putStringArrayList("mincardamt", mincardamt);
		}
        if(suncardcount.size() != 0) {
			bundle.putStringArrayList("suncardcount", suncardcount);
		}
        if(suncardamt.size() != 0) {
			bundle.putStringArrayList("suncardamt", suncardamt);
		}
        if(incardcount.size() != 0) {
			bundle.putStringArrayList("incardcount", incardcount);
		}
        if(incardamt.size() != 0) {
			bundle.putStringArrayList("incardamt", incardamt);
		}
        if(incardcmms.size() != 0) {
			bundle.putStringArrayList("incardcmms", incardcmms);
		}
        if(notincardamt.size() != 0) {
			bundle.putStringArrayList("notincardamt", notincardamt);
		}
        if(count.size() != 0) {
			bundle.putStringArrayList("count", count);
		}
        return bundle;
	}
	
	/**
	 * Parses one page of the daily list in the same way, taking the date from the ilja tag and the
	 * weekday from week. Unlike the overview parser, it returns null on any parse error, and the
	 * list handler reports that.
	 */
	public Bundle SalesStatCardListXmlParsing(HttpEntity r_entity) {

	    Bundle 						bundle = new Bundle();
		ArrayList<String>			pluscardcount = new ArrayList<String>();
		ArrayList<String>			pluscardamt = new ArrayList<String>();
		ArrayList<String>			mincardcount = new ArrayList<String>();
		ArrayList<String>			mincardamt = new ArrayList<String>();
		ArrayList<String>			suncardcount = new ArrayList<String>();
		ArrayList<String>			suncardamt = new ArrayList<String>();
		ArrayList<String>			incardcount = new ArrayList<String>();
		ArrayList<String>			incardamt = new ArrayList<String>();
		ArrayList<String>			incardcmms = new ArrayList<String>();
		ArrayList<String>			notincardamt = new ArrayList<String>();
		ArrayList<String>			all_count = new ArrayList<String>();
		ArrayList<String>			date = new ArrayList<String>();
		ArrayList<String>			week = new ArrayList<String>();
		
        try {
            // true while inside a tag (between start and end tag)
            boolean inTag = true;
            String name = "";
            
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(r_entity.getContent(),"euc-kr");
            int eventType= xpp.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT){
                if(eventType == XmlPullParser.START_TAG){// 시작 태그를 만나면..
                    //태그 이름 얻기
                    name = xpp.getName();
                    inTag = true;
                } else if (eventType == XmlPullParser.TEXT){
                    if(inTag){
                        if("ilja".equals(name)){
                        	// Dates come from ilja elements; each other value belongs to the date
                        	// at the same position in its own list.
                        	date.add(xpp.getText());
                        } else if("pluscardcount".equals(name)){
                            pluscardcount.add(xpp.getText());
                        } else if("pluscardamt".equals(name)) {
                            pluscardamt.add(xpp.getText());
                            
                        } else if("mincardcount".equals(name)) {
                            mincardcount.add(xpp.getText());
                            
                        } else if("mincardamt".equals(name)){
                            mincardamt.add(xpp.getText());
                            
                        } else if("suncardcount".equals(name)){
                            suncardcount.add(xpp.getText());
                            
                        } else if("suncardamt".equals(name)){
                            suncardamt.add(xpp.getText());
                            
                        } else if("incardcount".equals(name)){
                            incardcount.add(xpp.getText());
                            
                        } else if("incardamt".equals(name)){
                            incardamt.add(xpp.getText());
                            
                        } else if("incardcmms".equals(name)){
                            incardcmms.add(xpp.getText());
                            
                        } else if("notincardamt".equals(name)){
                            notincardamt.add(xpp.getText());
                            
                        } else if("all_count".equals(name)){
                            all_count.add(xpp.getText());
                        } else if("week".equals(name)){
                            week.add(xpp.getText());
                        }
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    inTag = false;
                }
                eventType = xpp.next();
            }
            
        }catch (Exception e) {
            e.printStackTrace();
            // Returning null discards anything read before the error.
            return null;
        }
        if(pluscardcount.size() != 0) {
			bundle.putStringArrayList("pluscardcount", pluscardcount);
		}
        if(pluscardamt.size() != 0) {
			bundle.putStringArrayList("pluscardamt", pluscardamt);
		}
        if(mincardcount.size() != 0) {
        	
			bundle.putStringArrayList("mincardcount", mincardcount);
		}
        if(mincardamt.size() != 0) {
			bundle.putStringArrayList("mincardamt", mincardamt);
		}
        if(suncardcount.size() != 0) {
			bundle.putStringArrayList("suncardcount", suncardcount);
		}
        if(suncardamt.size() != 0) {
			bundle.putStringArrayList("suncardamt", suncardamt);
		}
        if(incardcount.size() != 0) {
			bundle.putStringArrayList("incardcount", incardcount);
		}
        if(incardamt.size() != 0) {
			bundle.putStringArrayList("incardamt", incardamt);
		}
        if(incardcmms.size() != 0) {
			bundle.putStringArrayList("incardcmms", incardcmms);
		}
        if(notincardamt.size() != 0) {
			bundle.putStringArrayList("notincardamt", notincardamt);
		}
        if(all_count.size() != 0) {
			// Stored under count to match the key the list handler reads.
			bundle.putStringArrayList("count", all_count);
		}
        if(date.size() != 0) {
        	bundle.putStringArrayList("date", date);
        }
        if(week.size() != 0) {
        	bundle.putStringArrayList("week", week);
        }
        return bundle;
	}
	
}
