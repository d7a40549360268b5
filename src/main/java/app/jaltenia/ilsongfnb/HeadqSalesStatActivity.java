/*
 * Shows a paged list of per-store sales (table count, table amount, net sales and previous-period
 * sales) for a date range, with grand totals above it. Period buttons and a calendar dialog set
 * the shared date fields, and getRequestPeriod turns a button type into start and end strings.
 * sendReqSalesStatListToServer then adds a matching previous period from getRequestPreviousPeriod
 * and starts a ServerRequest. The reply is parsed by SalesListXmlParsing inside mResHandler and
 * handed as a Bundle to mSalesListHandler, which fills the totals and rows and releases the
 * m_lockListView flag. Scrolling near the end asks for the next page, and tapping a row opens that
 * store's detail screen for the same range.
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
 * Serves as listener for list scrolling and row taps, for the buttons and header cells registered
 * in onCreate, and for the calendar dialog's dismissal, so each of those events lands in a method
 * of this class.
 */
public class HeadqSalesStatActivity extends MyBaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener {
	private ListView m_listView;
	LayoutInflater m_inflater;
	private SalesListAdapter m_salesListAdapter;
	private ArrayList<SalesListData> m_salesListData;
	private DBAdapter m_dbAdapter;
	private int m_curYear, m_curMonth, m_curDay; // 오늘 날짜
	private int m_reqYear, m_reqMonth, m_reqDay; // 조회 기준일
	private int m_sYear, m_sMonth, m_sDay; // 선택기간 시작
	private int m_eYear, m_eMonth, m_eDay; // 선택기간 끝
	/**
	 * Which period is shown: 1 is the previous month, 2 is a month up to an end day, 3 is the
	 * previous day and 4 is a single day that steps forward. onItemClick treats 3 and 4 as daily,
	 * and the graph screen receives the value as "day".
	 */
	private int m_btnType;
	private String m_cpCode;
	private String m_myCode;
	private int m_group;
	/**
	 * Period sent to the server as "yyyy.MM.dd" strings; an empty value blocks any request in
	 * sendReqSalesStatListToServer.
	 */
	private String m_startDate = "", m_endDate = "";
	/**
	 * Comparison period that getRequestPeriod does not touch; getRequestPreviousPeriod rebuilds it
	 * just before each request.
	 */
	private String m_prvStartDate = "", m_prvEndDate = "";
	private TextView m_period;
	private Button m_sales_chain_cur_month_btn, m_sales_chain_today_btn;
	private TextView m_chain, m_sales;
	/**
	 * Toggle state of the two sortable headers; each tap flips its own flag and the sort
	 * direction.
	 */
	private boolean m_sortUp_1 = false, m_sortUp_2 = false;
	/**
	 * Sort column and direction sent as order_case and order_type. "3" with "asc" is the starting
	 * order, the store-name header selects "1" and the net-sales header selects "2".
	 */
	private String m_sort1 = "3", m_sort2 = "asc";
	private TextView m_sales_total_noTable, m_sales_total_tablePrice,
			m_sales_total_sum;
	/**
	 * Request parameters, cleared and refilled on each request so no value from an earlier request
	 * carries over.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * True while a request is pending, so onScroll does not start a second page request before the
	 * reply arrives.
	 */
	private boolean m_lockListView;
	/**
	 * Total row count reported by the server; onScroll loads more only while the list holds fewer
	 * rows.
	 */
	private int m_maxNoOfSalesList;
	/**
	 * Running row number given to each row; it resets only when a request starts at offset 0, so
	 * later pages continue the numbering.
	 */
	private int m_idx;
	/**
	 * Offset of the next page; the list handler advances it by the number of rows received.
	 */
	private int m_startIdxForSalesList;
	/**
	 * Page size, read from the application object.
	 */
	private int m_amountAtOnce;
	static final int CMD_GET_ORDERLIMIT_LIST = 1;
	static final int CMD_SET_ORDERLIMIT = 2;
	private HnDistApplication m_thisApp;
	/**
	 * Thread of the latest request; the list handler interrupts it once the reply has been
	 * handled.
	 */
	private ServerRequest serverRequest_insert = null;
	private CalendarDialog m_calendar;

	/**
	 * Reads the user's codes, wires the views, sets a one-day period for today and requests the
	 * first page.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_stat_headq);
		m_thisApp = (HnDistApplication) this.getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		// The group extra (default 1) selects the stored user row that supplies the company code
		// sent as cp_code.
		m_group = getIntent().getIntExtra("group", 1);
		Cursor mUserCursor = m_dbAdapter.retrieveUser(m_group);
		// With no user row, both codes fall back to a fixed literal, so the request still goes out
		// with that code.
		if (mUserCursor.getCount() != 0) {
			m_cpCode = mUserCursor.getString(mUserCursor
					.getColumnIndex("cp_code"));
			m_myCode = mUserCursor.getString(mUserCursor
					.getColumnIndex("my_code"));
			mUserCursor.close();
		} else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			mUserCursor.close();
		}
		// The database is closed right after the read, since only the two codes are needed.
		m_dbAdapter.close();

		// 버튼 초기화
		Button m_sales_graph_btn = (Button) findViewById(R.id.sales_headq_graph_btn);
		m_sales_graph_btn.setOnClickListener(this);
		Button m_sales_select_btn = (Button) findViewById(R.id.sales_headq_period_btn);
		m_sales_select_btn.setOnClickListener(this);
		Button m_sales_pre_month_btn = (Button) findViewById(R.id.sales_headq_pre_month_btn);
		m_sales_pre_month_btn.setOnClickListener(this);
		m_sales_pre_month_btn.setText("<전월");
		m_sales_chain_cur_month_btn = (Button) findViewById(R.id.sales_headq_cur_month_btn);
		m_sales_chain_cur_month_btn.setOnClickListener(this);
		Button m_sales_yesterday_btn = (Button) findViewById(R.id.sales_headq_yesterday_btn);
		m_sales_yesterday_btn.setOnClickListener(this);
		m_sales_yesterday_btn.setText("<전일");
		m_sales_chain_today_btn = (Button) findViewById(R.id.sales_headq_today_btn);
		m_sales_chain_today_btn.setOnClickListener(this);

		// 리스트 헤더 초기화
		m_chain = (TextView) this.findViewById(R.id.sales_headq_title_col1);
		m_sales = (TextView) this.findViewById(R.id.sales_headq_title_col4);
		m_chain.setOnClickListener(this);
		m_sales.setOnClickListener(this);

		// 총계초기화
		m_sales_total_noTable = (TextView) findViewById(R.id.sales_headq_total_notable);
		m_sales_total_tablePrice = (TextView) findViewById(R.id.sales_headq_total_tableprice);
		m_sales_total_sum = (TextView) findViewById(R.id.sales_headq_total_sum);
		
		ImageView m_sales_refresh_btn = (ImageView) findViewById(R.id.sales_headq_refresh);
		m_sales_refresh_btn.setOnClickListener(this);

		m_period = (TextView) this.findViewById(R.id.sales_headq_period);

		// All four date groups start at today, so the first getRequestPeriod(4) keeps today
		// instead of stepping forward.
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		m_curYear = year;
		m_reqYear = year;
		m_eYear = year;
		m_sYear = year;
		int month = today.get(Calendar.MONTH) + 1;
		m_curMonth = month;
		m_reqMonth = month;
		m_eMonth = month;
		m_sMonth = month;
		int day = today.get(Calendar.DAY_OF_MONTH);
		m_curDay = day;
		m_reqDay = day;
		m_eDay = day;
		m_sDay = day;

		// Type 4 with today's date gives a one-day period whose start and end are both today.
		m_btnType = 4;
		getRequestPeriod(m_btnType);

		m_salesListData = new ArrayList<SalesListData>();
		m_salesListAdapter = new SalesListAdapter(this, m_salesListData);
		m_listView = (ListView) this.findViewById(R.id.sales_headq_daylist);
		m_listView.setAdapter(m_salesListAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null);
		m_inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// The first page loads at once for the default period.
		sendReqSalesStatListToServer(0, m_amountAtOnce);

	}

	/**
	 * Steps the m_req* anchor by button type. Type 4 moves one day forward unless the anchor is
	 * already today, 3 moves one day back, 2 moves one month forward or stays in the current
	 * month, and 1 moves back one month. Each branch writes the anchor, the numeric start and end
	 * groups and the two strings, then relabels the forward buttons.
	 */
	public void getRequestPeriod(int type) {
		// Leap test on the anchor year (divisible by 4 but not by 100, or by 400). It matters only
		// around February; for example, the year 2000 is leap and 1900 is not.
		boolean isLeap = false;
		if ((m_reqYear % 4 == 0 && m_reqYear % 100 != 0)
				|| m_reqYear % 400 == 0)
			isLeap = true;

		if (type == 4) {
			// Starts from the end of the shown period, so after a month view the next day follows
			// that month's end day.
			m_reqYear = m_eYear;
			m_reqMonth = m_eMonth;
			m_reqDay = m_eDay;
			String month = null;
			String day = null;
			// When the end is already today the day is kept, so repeated taps never move past
			// today.
			if ((m_curYear == m_reqYear && m_curMonth == m_reqMonth && m_curDay == m_reqDay)) {
				month = Integer.toString(m_reqMonth);
				day = Integer.toString(m_reqDay);
			} else {
			  // Months with 31 days: day 31 rolls to day 1 of the next month, and December 31 also
			  // rolls into January of the next year.
			  if (m_reqMonth == 1 || m_reqMonth == 3 || m_reqMonth == 5 ||
			      m_reqMonth == 7 || m_reqMonth == 8 || m_reqMonth == 10 || m_reqMonth == 12) {
			    if(m_reqDay == 31) {
			      if(m_reqMonth == 12) {
			          m_reqYear = m_reqYear + 1;
			          m_reqMonth = 1;
			      } else {
			        m_reqMonth = m_reqMonth + 1;
			      }
			      m_reqDay = 1;
			    } else {
			      m_reqDay = m_reqDay + 1;
			    }
			  } else if(m_reqMonth == 2) {
				// February ends on day 29 in a leap year and on day 28 otherwise; for example, day
				// 28 in a non-leap year gives month 3 day 1.
				if(isLeap == true) {
				  if(m_reqDay == 29) {
				    m_reqMonth = m_reqMonth + 1;
				    m_reqDay = 1;
				  } else {
					m_reqDay = m_reqDay + 1;  
				  }
				} else {
				  if(m_reqDay == 28) {
				    m_reqMonth = m_reqMonth + 1;
				    m_reqDay = 1;
				  } else {
					m_reqDay = m_reqDay + 1;  
				  }
				}
			  } else {
				// The remaining months have 30 days, so day 30 rolls to day 1 of the next month.
				if(m_reqDay == 30) {
				  m_reqMonth = m_reqMonth + 1;
				  m_reqDay = 1;
				} else {
				  m_reqDay = m_reqDay + 1;
				}
			  }
			  month = Integer.toString(m_reqMonth);
			  day = Integer.toString(m_reqDay);
			}
			// A day view has equal start and end, so the numeric groups and both strings get the
			// same date.
			m_sYear = m_eYear = m_reqYear;
			m_sMonth = m_eMonth = m_reqMonth;
			m_sDay = m_eDay = m_reqDay;
			// Single-digit parts get a leading zero; for example, month 5 and day 7 give
			// "yyyy.05.07".
			if (month.length() == 1)
				month = "0" + month;
			if (day.length() == 1)
				day = "0" + day;
			m_startDate = m_endDate = Integer.toString(m_reqYear) + "."
					+ month + "." + day;
			m_period.setText(m_startDate);
		} else if (type == 3) {
			// Steps back from the start of the shown period, so after a month view the previous
			// day is the day before its first day.
			m_reqYear = m_sYear;
			m_reqMonth = m_sMonth;
			m_reqDay = m_sDay;

			// January 1 rolls back to December 31 of the previous year.
			if (m_reqMonth == 1) {
			  if(m_reqDay == 1) {
			    m_reqYear = m_reqYear - 1;
			    m_reqMonth = 12;
			    m_reqDay = 31;
			  } else {
			    m_reqDay = m_reqDay - 1;
			  }
			} else if (m_reqMonth == 3) {
			  // March 1 goes back to February 29 or February 28, depending on the leap test.
			  if(m_reqDay == 1) {
				if(isLeap == true) {
				  m_reqDay = 29;
				} else {
				  m_reqDay = 28;
				}
				m_reqMonth = m_reqMonth - 1;
			  } else {
				m_reqDay = m_reqDay - 1;  
			  }
			} else if (m_reqMonth == 5 || m_reqMonth == 7 || m_reqMonth == 10 || m_reqMonth == 12) {
			  // Months 5, 7, 10 and 12 follow 30-day months, so day 1 goes back to day 30 of the
			  // month before.
			  if(m_reqDay == 1){
				  m_reqDay = 30;
				  m_reqMonth = m_reqMonth - 1;
			  } else {
				  m_reqDay = m_reqDay - 1;
			  }
			} else {
			  // The rest follow 31-day months; for example, month 8 day 1 goes back to month 7 day
			  // 31.
			  if(m_reqDay == 1) {
				  m_reqDay = 31;
				  m_reqMonth = m_reqMonth - 1;
			  } else {
				  m_reqDay = m_reqDay - 1;
			  }
			}
			m_sYear = m_eYear = m_reqYear;
			m_sMonth = m_eMonth = m_reqMonth;
			m_sDay = m_eDay = m_reqDay;
			String month = Integer.toString(m_reqMonth);
			String day = Integer.toString(m_reqDay);
			if (month.length() == 1)
				month = "0" + month;
			if (day.length() == 1)
				day = "0" + day;
			m_startDate = m_endDate = Integer.toString(m_reqYear) + "."
					+ month + "." + day;
			m_period.setText(m_startDate);
		} else if (type == 2) {
			String month = null;
			String day = null;
			// If the anchor is in the current month, the view stays there and ends on today's day
			// instead of advancing.
			if ((m_curYear == m_reqYear && m_curMonth == m_reqMonth)) {
				month = Integer.toString(m_reqMonth);
				m_reqDay = m_curDay;
				day = Integer.toString(m_reqDay);
			} else {
			  // Otherwise the view advances one month and ends on that month's last day. December
			  // goes to January 31 of the next year and January to February 29 or 28. Months 3, 5,
			  // 8 and 10 lead to a 30-day month, and the rest lead to a 31-day month.
			  if(m_reqMonth == 12) {
				  m_reqMonth = 1;
				  m_reqYear = m_reqYear + 1;
				  m_reqDay = 31;
			  } else if ( m_reqMonth == 1) {
			    if(isLeap == true) {
			    	m_reqDay = 29;
			    } else {
			    	m_reqDay = 28;
			    }
			    m_reqMonth = m_reqMonth + 1;
			  } else if(m_reqMonth == 3 || m_reqMonth == 5 || m_reqMonth == 8 || m_reqMonth == 10) {
				  m_reqDay = 30;
				  m_reqMonth = m_reqMonth + 1;
			  } else {
				  m_reqDay = 31;
				  m_reqMonth = m_reqMonth + 1;
			  }
			  // If the advance reaches the current month, the end is cut back to today. For
			  // example, when today falls in month 5, a view of month 4 becomes yyyy.05.01 through
			  // today.
			  if(m_reqYear == m_curYear && m_reqMonth == m_curMonth) {
				  m_reqDay = m_curDay;
			  }
			  month = Integer.toString(m_reqMonth);
			  day = Integer.toString(m_reqDay);
			}
			m_sYear = m_eYear = m_reqYear;
			m_sMonth = m_eMonth = m_reqMonth;
			// Month views always start on day 1; only the end day varies.
			m_sDay = 1;
			m_eDay = m_reqDay;
			if (month.length() == 1)
				month = "0" + month;
			if (day.length() == 1)
				day = "0" + day;
			m_startDate = Integer.toString(m_reqYear) + "." + month + ".01";
			m_endDate = Integer.toString(m_reqYear) + "." + month + "." + day;
			m_period.setText(m_startDate + " ~ " + m_endDate);

		} else if (type == 1) {
			// Moves to the month before the anchor's month and ends on its last day. For example,
			// from month 3 in a leap year the view becomes yyyy.02.01 ~ yyyy.02.29, and from month
			// 1 it becomes December of the previous year.
			if (m_reqMonth == 1) {
			  m_reqYear = m_reqYear - 1;
			  m_reqMonth = 12;
			  m_reqDay = 31;
			} else if(m_reqMonth == 3) {
			  if(isLeap == true) {
			    m_reqDay = 29;
			  } else {
			    m_reqDay = 28;
			  }
			  m_reqMonth = m_reqMonth - 1;
			} else if (m_reqMonth == 5 || m_reqMonth == 7 || m_reqMonth == 10 || m_reqMonth == 12) {
			  m_reqDay = 30;
			  m_reqMonth = m_reqMonth - 1;
			} else {
			  m_reqDay = 31;
			  m_reqMonth = m_reqMonth - 1;
			}
			m_sYear = m_eYear = m_reqYear;
			m_sMonth = m_eMonth = m_reqMonth;
			m_sDay = 1;
			m_eDay = m_reqDay;
			String month = Integer.toString(m_reqMonth);
			String day = Integer.toString(m_reqDay);
			if (month.length() == 1)
				month = "0" + month;
			if (day.length() == 1)
				day = "0" + day;
			m_startDate = Integer.toString(m_reqYear) + "." + month + ".01";
			m_endDate = Integer.toString(m_reqYear) + "." + month + "." + day;
			m_period.setText(m_startDate + " ~ " + m_endDate);
		}

		// 다음 조회버튼 표시 변경
		if ((m_curYear == m_reqYear && m_curMonth == m_reqMonth && m_curDay == m_reqDay)) {
	        // The forward buttons are relabeled by comparing the anchor with today. An anchor
	        // equal to today shows the plain current-period labels. A different year or month
	        // marks both buttons as steps forward. An earlier day in the current month labels the
	        // month button as the current month and the day button as a step forward.
	        m_sales_chain_cur_month_btn.setText("당월");
	        m_sales_chain_today_btn.setText("당일");
		} else if(m_curYear != m_reqYear) {
		    m_sales_chain_cur_month_btn.setText("익월>");
		    m_sales_chain_today_btn.setText("익일>");
		} else {
		    if(m_curMonth != m_reqMonth) {
		        m_sales_chain_cur_month_btn.setText("익월>");
		        m_sales_chain_today_btn.setText("익일>");
		    } else if(m_curDay != m_reqDay){
		        m_sales_chain_cur_month_btn.setText("당월>");
		        m_sales_chain_today_btn.setText("익일>");
		    }
		}
	}

	/**
	 * Builds the comparison period sent with each request from the numeric start and end groups. A
	 * single day compares with the day before, and any longer range compares with the same day
	 * numbers one month earlier.
	 */
	public void getRequestPreviousPeriod() {
		boolean isLeap = false;
		if ((m_reqYear % 4 == 0 && m_reqYear % 100 != 0)
				|| m_reqYear % 400 == 0)
			isLeap = true;

		// Equal start and end mean a day view. Every other range, including a custom range from
		// the calendar, takes the month rule.
		int type = 0;
		if (m_sYear == m_eYear && m_sMonth == m_eMonth && m_sDay == m_eDay)
			type = 3;
		else
			type = 1;

		// 월간, 선택기간
		if (type == 1) {
		    // Day numbers stay unchanged and only month and year shift. For example, 05.01 ~ 05.15
		    // gives 04.01 ~ 04.15, and month 1 wraps to month 12 of the previous year. The end
		    // day is capped at that month's last day, so 05.01 ~ 05.31 gives 04.01 ~ 04.30.
		    int year = m_sYear;
		    int month = m_sMonth;
		    int day = m_sDay;
		    String sMonth = null;

		    if(month == 1) {
		        month = 12;
		        year = year - 1;
		    } else {
		        month = month - 1;
		    }
		    sMonth = Integer.toString(month);
		    String sDay = Integer.toString(day);
		    if(sMonth.length() == 1) sMonth = "0" + sMonth;
		    if(sDay.length() == 1) sDay = "0" + sDay;
		    m_prvStartDate = Integer.toString(year) + "." + sMonth + "." + sDay;
		    
		    year = m_eYear;
		    month = m_eMonth;
		    day = m_eDay;
		    String eMonth = null;
		    
		    if(month == 1) {
		        month = 12;
		        year = year - 1;
		    } else {
		        month = month -1;
		    }
		    // Calendar months are zero-based, so month - 1 is passed. clear() drops the current
		    // time first, and getActualMaximum then gives that month's length, such as 29 for
		    // February in a leap year.
		    Calendar prevCal = Calendar.getInstance();
		    prevCal.clear();
		    prevCal.set(year, month - 1, 1);
		    day = Math.min(day, prevCal.getActualMaximum(Calendar.DAY_OF_MONTH));
		    eMonth = Integer.toString(month);
		    String eDay = Integer.toString(day);
		    if(eMonth.length() == 1) eMonth = "0" + eMonth;
		    if(eDay.length() == 1) eDay = "0" + eDay;
		    m_prvEndDate = Integer.toString(year) + "." + eMonth + "." + eDay;
	    // 일간
		} else if (type == 3) {
		    // Uses the same previous-day rules as type 3 of getRequestPeriod. For example, month 5
		    // day 1 gives month 4 day 30, and month 1 day 1 gives December 31 of the previous
		    // year.
		    int year = m_sYear;
		    int month = m_sMonth;
		    int day = m_sDay;
		    String sMonth = null;
		    String sDay = null;
		    
		    if(month == 1) {
		        if(day == 1) {
		            year = year - 1;
	                month = 12;
	                day = 31;
		        } else {
		            day = day - 1;
		        }
		    } else if(month == 3) {
		        if(day == 1) {
		            if(isLeap == true) {
		                day = 29;
		            } else {
		                day = 28;
		            }
		            month = month - 1;
		        } else {
		            day = day - 1;
		        }
		    } else if(month == 5 || month == 7 || month == 10 || month == 12) {
		        if(day == 1) {
		            day = 30;
		            month = month - 1;
		        } else {
		            day = day - 1;
		        }
		    } else {
		        if(day == 1) {
		        	day = 31;
		        	month = month - 1;
		        } else {
	        		day = day - 1;
		        }
		    }
		    sMonth = Integer.toString(month);
		    sDay = Integer.toString(day);
		    if(sMonth.length() == 1) sMonth = "0" + sMonth;
		    if(sDay.length() == 1) sDay = "0" + sDay;
		    // A day comparison has equal start and end.
		    m_prvStartDate = m_prvEndDate = Integer.toString(year) + "." + sMonth + "." + sDay;
		}
	}

	/**
	 * Sends one page request for the current period and sort order; startIdx is the row offset and
	 * amount is the page size.
	 */
	public void sendReqSalesStatListToServer(int startIdx, int amount) {
		// Without both dates the user gets a toast and nothing is sent, so the lock and the
		// progress dialog are left as they were.
		if ("".equals(m_startDate) || "".equals(m_endDate)) {
			Toast toast = Toast.makeText(this, "조회 시작일과 종료일을 선택해야 합니다",
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// Offset 0 means a new list, so the handler numbers the rows from 1 again.
		if (startIdx == 0)
			m_idx = 0;
		m_startIdxForSalesList = startIdx;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("start_date", m_startDate);
		m_param.put("end_date", m_endDate);
		m_param.put("count", Integer.toString(amount));
		m_param.put("start_count", Integer.toString(startIdx));
		m_param.put("order_case", m_sort1);
		m_param.put("order_type", m_sort2);
		
		// 이전기간
		getRequestPreviousPeriod();
		// The comparison period comes from the numeric date groups, so those groups must already
		// match m_startDate and m_endDate when a request is sent.
		m_param.put("prev_start_date", m_prvStartDate);
		m_param.put("prev_end_date", m_prvEndDate);
		
		// mResHandler parses the body and posts the result to mSalesListHandler, which is also
		// handed to the request.
		serverRequest_insert = new ServerRequest(
				getResources().getString(R.string.SERVER_BASE_URL)
						+ "Get_CP_Sales_0.php", m_param, mResHandler,
				mSalesListHandler);
		serverRequest_insert.start();

		// The progress dialog stays up until mSalesListHandler dismisses it.
		m_pDialog = ProgressDialog.show(HeadqSalesStatActivity.this, "",
				"매출정보 리스트요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		// Locking here keeps onScroll from requesting the same page again while this one is
		// pending.
		m_lockListView = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * The home item opens HeadqActivity and passes the group back. Any other item returns false
	 * and is left unhandled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle = new Bundle();
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, HeadqActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Parses the response body and forwards the resulting Bundle under "resp" to
	 * mSalesListHandler. A null Bundle from a failed parse reaches the handler as the error case,
	 * and the return value is null because the result travels by message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			Bundle bundle = new Bundle();
			Message msg = mSalesListHandler.obtainMessage();
			bundle.putBundle("resp", SalesListXmlParsing(entity));
			msg.setData(bundle);
			mSalesListHandler.sendMessage(msg);
			return null;
		}
	};

	/**
	 * Handles each reply. It stops the request thread and closes the progress dialog, then shows
	 * an error or no-data toast, or fills the totals and appends the rows.
	 */
	private Handler mSalesListHandler = new Handler() {
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();
			Bundle bundle = msg.getData().getBundle("resp");
			Boolean flag = false;
			// A failed parse on the first page empties the list and unlocks it; on a later page
			// the rows already shown are kept.
			if (bundle == null) {
				Toast toast = Toast.makeText(HeadqSalesStatActivity.this,
						"매출현황 리스트조회 오류입니다", Toast.LENGTH_SHORT);
				toast.show();
				if (m_startIdxForSalesList == 0) {
					m_salesListData.clear();
					m_salesListAdapter.notifyDataSetChanged();
					m_lockListView = false;
				}
			} else {
				// All ten lists must be present. Since the parser leaves out empty lists, a reply
				// missing any field falls to the no-data branch.
				if (bundle.getStringArrayList("sp_code") != null
						&& bundle.getStringArrayList("sp_name") != null
						&& bundle.getStringArrayList("no_table") != null
						&& bundle.getStringArrayList("table_price") != null
						&& bundle.getStringArrayList("total_sales") != null
						&& bundle.getStringArrayList("prev_total_sales") != null
						&& bundle.getStringArrayList("total_table") != null
						&& bundle.getStringArrayList("total_price") != null
						&& bundle.getStringArrayList("total_sum") != null
						&& bundle.getStringArrayList("count") != null) {
				    
					// The pattern groups digits by thousands; for example, 1234567 shows as
					// 1,234,567.
					DecimalFormat df1 = new DecimalFormat("###,###,###,###");
					String data = df1.format(Long.parseLong(bundle.getStringArrayList("total_table").get(0)));
					m_sales_total_noTable.setText(data);
					data = df1.format(Long.parseLong(bundle.getStringArrayList("total_price").get(0)));
					m_sales_total_tablePrice.setText(data);
					data = df1.format(Long.parseLong(bundle.getStringArrayList("total_sum").get(0)));
					m_sales_total_sum.setText(data);
					// The server's total row count; onScroll compares it with the list size to
					// decide whether more pages exist.
					m_maxNoOfSalesList = Integer.parseInt(bundle
							.getStringArrayList("count").get(0));
					if (m_startIdxForSalesList == 0)
						m_salesListData.clear();

					// The number of sp_code values sets how many rows are added, and the other
					// per-row lists are read at the same index. The offset then moves past those
					// rows; for example, offset 0 plus 20 rows gives 20 for the next request.
					int itemSize = bundle.getStringArrayList("sp_code").size();
					m_startIdxForSalesList += itemSize;
					for (int i = 0; i < itemSize; i++) {
						// m_idx continues across pages, so a second page of 20 rows is numbered 21
						// to 40.
						m_idx++;
						m_salesListData.add(new SalesListData(Integer
								.toString(m_idx), m_endDate, bundle
								.getStringArrayList("sp_name").get(i), bundle
								.getStringArrayList("sp_code").get(i), bundle
								.getStringArrayList("no_table").get(i), bundle
								.getStringArrayList("table_price").get(i),
								bundle.getStringArrayList("total_sales").get(i),
								"", flag, flag, bundle.getStringArrayList("prev_total_sales").get(i)));
					}
					m_lockListView = false;
					// Once the list holds every row the server reported, the last row is flagged;
					// for example, with a count of 45 the row at index 44.
					if (m_salesListData.size() != 0
							&& m_salesListData.size() == m_maxNoOfSalesList) {
						m_salesListData.get(m_maxNoOfSalesList - 1)
								.setLastElmt(true);
					}
					m_salesListAdapter.notifyDataSetChanged();

				} else {
					Toast toast = Toast.makeText(HeadqSalesStatActivity.this,
							"매출정보가 없습니다", Toast.LENGTH_SHORT);
					toast.show();
					// The same first-page reset as the error case, so an empty reply clears any
					// earlier rows.
					if (m_startIdxForSalesList == 0) {
						m_salesListData.clear();
						m_salesListAdapter.notifyDataSetChanged();
						m_lockListView = false;
					}
				}
			}
		}
	};

	/**
	 * Period buttons set the type, recompute the period and fall through to the reload at the end.
	 * The graph and calendar cases return early, and the calendar's reload happens in onDismiss.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sales_headq_graph_btn:
			// The graph screen receives the rows loaded so far and the current button type.
			Bundle bundle = new Bundle();
			Intent intent = new Intent(HeadqSalesStatActivity.this,
					LineGraphActivity.class);
			bundle.putSerializable("items", m_salesListData);
			bundle.putInt("day", m_btnType);
			bundle.putBoolean("card", false);
			bundle.putBoolean("headq", true);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		case R.id.sales_headq_pre_month_btn:
			m_startIdxForSalesList = 0;
			m_btnType = 1;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_headq_cur_month_btn:
			m_startIdxForSalesList = 0;
			m_btnType = 2;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_headq_today_btn:
			m_startIdxForSalesList = 0;
			m_btnType = 4;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_headq_yesterday_btn:
			m_startIdxForSalesList = 0;
			m_btnType = 3;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_headq_period_btn:
			m_calendar = new CalendarDialog(this, "시작일을 선택하세요");
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			return;
		case R.id.sales_headq_title_col1:
			// The store-name header sorts by order case "1". The first tap gives descending order
			// and the next gives ascending, and each tap empties the list before the reload.
			m_sort1 = "1";
			if (!m_sortUp_1) {
				m_chain.setText("매장명 ▲");
				m_sort2 = "desc";
				m_sortUp_1 = true;
			} else {
				m_chain.setText("매장명 ▼");
				m_sort2 = "asc";
				m_sortUp_1 = false;
			}
			m_salesListData.clear();
			m_salesListAdapter.notifyDataSetChanged();
			break;
		case R.id.sales_headq_title_col4:
			// The net-sales header works the same way with "2". Its flag is separate from the
			// store-name flag, so each header keeps its own last direction.
			m_sort1 = "2";
			if (!m_sortUp_2) {
				m_sales.setText("순매출 ▲");
				m_sort2 = "desc";
				m_sortUp_2 = true;
			} else {
				m_sales.setText("순매출 ▼");
				m_sort2 = "asc";
				m_sortUp_2 = false;
			}
			m_salesListData.clear();
			m_salesListAdapter.notifyDataSetChanged();
			break;
		// Refresh reloads the current period from the first page.
		case R.id.sales_headq_refresh:
			m_startIdxForSalesList = 0;
		}

		// Every case that breaks, and any unlisted id, reaches this reload from offset 0.
		sendReqSalesStatListToServer(0, m_amountAtOnce);
	}

	/**
	 * Opens ChainSalesStatActivity for the tapped store with the current company code, period and
	 * group. Button types 3 and 4 mark the period as daily.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Bundle bundle = new Bundle();
		SalesListData item = (SalesListData) parent
				.getItemAtPosition(position);
		if (m_startDate == "" || m_endDate == "")
			return;
		else {
			Toast toast = Toast.makeText(this, item.getChain()
					+ " 상세매출 내역을 선택했습니다", Toast.LENGTH_SHORT);
			toast.show();
			Intent intent = new Intent(this, ChainSalesStatActivity.class);
			bundle.putString("cpCode", m_cpCode);
			bundle.putString("sdate", m_startDate);
			bundle.putString("edate", m_endDate);
			bundle.putString("chainCode", item.getChainCode());
			bundle.putString("chainName", item.getChain());
			bundle.putInt("group", m_group);
			if (m_btnType > 2)
				bundle.putBoolean("day", true);
			else
				bundle.putBoolean("day", false);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Asks for the next page when the server has more rows, the last rows are visible and no
	 * request is pending. For example, with 20 items and 8 visible it fires once the first visible
	 * item reaches 12. The zero check keeps an empty list from firing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (m_maxNoOfSalesList > m_salesListData.size()) {
			if (firstVisibleItem >= totalItemCount - visibleItemCount
					&& totalItemCount != 0)
				if (!m_lockListView) {
					Log.d("testTag", "Loading next items");
					sendReqSalesStatListToServer(m_startIdxForSalesList,
							m_amountAtOnce);
				}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Doesn't have to be implemented
	}

	/**
	 * Reads the range picked in CalendarDialog. A null date, or an empty start or end, leaves the
	 * period and the list unchanged.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		CalendarDialog calendar = (CalendarDialog) dialog;
		if (calendar.getStartDate() == null || calendar.getEndDate() == null
				|| "".equals(calendar.getStartDate())) {
		} else {
			if (!"".equals(calendar.getEndDate())) {
				m_startDate = calendar.getStartDate();
				m_endDate = calendar.getEndDate();
				m_period.setText(m_startDate + " ~ " + m_endDate);
				m_salesListData.clear();
				m_salesListAdapter.notifyDataSetChanged();
				
		        // The strings are split on dots, escaped because split takes a regular expression,
		        // to refill the numeric groups. The period buttons and getRequestPreviousPeriod
		        // then work from the chosen range.
		        String [] date = m_startDate.split("\\.");
		        m_sYear = Integer.parseInt(date[0]);
		        m_sMonth = Integer.parseInt(date[1]);
		        m_sDay = Integer.parseInt(date[2]);
		        date = m_endDate.split("\\.");
		        m_eYear = Integer.parseInt(date[0]);
	 	        m_eMonth = Integer.parseInt(date[1]);
	 	        m_eDay = Integer.parseInt(date[2]);
	 	        // Anchoring on the end date makes the next-day and month buttons step from the end
	 	        // of the range.
	 	        m_reqYear = m_eYear;
	 	        m_reqMonth = m_eMonth;
	 	        m_reqDay = m_eDay;
	 	        // A one-day range acts as a day view (type 4), and any longer range as a
	 	        // month-style range (type 2). This choice sets the "day" flag for row taps and for
	 	        // the graph.
	 	        m_btnType = m_startDate.equals(m_endDate) ? 4 : 2;
	 	        
				sendReqSalesStatListToServer(0, m_amountAtOnce);

			}
		}
	}

	/**
	 * Reads the reply body as EUC-KR XML with a pull parser and collects the text of each known
	 * element into one list per field. Each list is stored in the Bundle under the key
	 * mSalesListHandler expects; the XML names differ from those keys, so for example gunsu fills
	 * no_table.
	 */
	public Bundle SalesListXmlParsing(HttpEntity entity) {
		Bundle bundle = new Bundle();
		final String TAG_SP_CODE = "sp_code";
		final String TAG_SP_NAME = "sp_name";
		final String TAG_NO_TABLE = "gunsu";
		final String TAG_TABLE_PRICE = "tableamount";
		final String TAG_TOTAL_SALES = "sunamount";
		final String TAG_COUNT = "all_count";
		final String TAG_TOTAL_SUM = "all_sunamount";
		final String TAG_TOTAL_TABLE = "all_gunsu";
		final String TAG_TOTAL_PRICE = "all_tableamount";
		final String TAG_PREV_TOTAL_SALES = "prev_sunamount";
		String tag = "";
		// inText is set at each start tag and cleared at each end tag, so whitespace between a
		// closing tag and the next opening tag is not added to the element just closed.
		boolean inText = true;
		ArrayList<String> sp_code = new ArrayList<String>();
		ArrayList<String> sp_name = new ArrayList<String>();
		ArrayList<String> no_table = new ArrayList<String>();
		ArrayList<String> table_price = new ArrayList<String>();
		ArrayList<String> total_sales = new ArrayList<String>();
		ArrayList<String> count = new ArrayList<String>();
		ArrayList<String> total_sum = new ArrayList<String>();
		ArrayList<String> total_table = new ArrayList<String>();
		ArrayList<String> total_price = new ArrayList<String>();
		ArrayList<String> prev_total_sales = new ArrayList<String>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(entity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			// Each TEXT event adds its text to the list of the most recent start tag; text under
			// unknown tags is ignored.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
					inText = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (inText) {
						if (TAG_SP_CODE.equals(tag)) {
							sp_code.add(xpp.getText());
						} else if (TAG_SP_NAME.equals(tag)) {
							sp_name.add(xpp.getText());
						} else if (TAG_NO_TABLE.equals(tag)) {
							no_table.add(xpp.getText());
						} else if (TAG_TABLE_PRICE.equals(tag)) {
							table_price.add(xpp.getText());
						} else if (TAG_TOTAL_SALES.equals(tag)) {
							total_sales.add(xpp.getText());
						} else if (TAG_COUNT.equals(tag)) {
							count.add(xpp.getText());
						} else if (TAG_TOTAL_SUM.equals(tag)) {
							total_sum.add(xpp.getText());
						} else if (TAG_TOTAL_TABLE.equals(tag)) {
							total_table.add(xpp.getText());
						} else if (TAG_TOTAL_PRICE.equals(tag)) {
							total_price.add(xpp.getText());
						} else if (TAG_PREV_TOTAL_SALES.equals(tag)) {
							prev_total_sales.add(xpp.getText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					inText = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// Any parse or I/O error yields null, which the handler reports as a query error.
			e.printStackTrace();
			return null;
		}
		// Only non-empty lists go into the bundle. The handler's null checks therefore treat a
		// reply with no rows as no data.
		if (sp_code.size() != 0)
			bundle.putStringArrayList("sp_code", sp_code);
		if (sp_name.size() != 0)
			bundle.putStringArrayList("sp_name", sp_name);
		if (no_table.size() != 0)
			bundle.putStringArrayList("no_table", no_table);
		if (table_price.size() != 0)
			bundle.putStringArrayList("table_price", table_price);
		if (total_sales.size() != 0)
			bundle.putStringArrayList("total_sales", total_sales);
		if (count.size() != 0)
			bundle.putStringArrayList("count", count);
		if (total_sum.size() != 0)
			bundle.putStringArrayList("total_sum", total_sum);
		if (total_table.size() != 0)
			bundle.putStringArrayList("total_table", total_table);
		if (total_price.size() != 0)
			bundle.putStringArrayList("total_price", total_price);
		if (prev_total_sales.size() != 0)
			bundle.putStringArrayList("prev_total_sales", prev_total_sales);
		return bundle;
	}
}
