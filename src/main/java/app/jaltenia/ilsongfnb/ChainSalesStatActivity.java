/*
 * Shows one chain's sales for a chosen period: six totals at the top and a paged, day-by-day list
 * below. Buttons step the period by month or by day, a calendar picks a free range, a graph button
 * opens a chart, and tapping a row opens its day's detail. Every period change goes through
 * getRequestPeriod or onDismiss, which set the date strings and the numeric s, e and req fields,
 * and then through sendReqSalesOverviewToServer. The overview reply's handler then requests the
 * first list page, and scrolling near the end requests later pages. The single m_cmd field tells
 * the shared response handler which parser and which Handler get each reply.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.Context;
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
import java.io.InputStream;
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
 * All user input arrives through the four interfaces listed here: button clicks, list row clicks,
 * list scrolling and the calendar dialog's dismissal.
 */
public class ChainSalesStatActivity extends MyBaseActivity
        implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener,
        DialogInterface.OnDismissListener {
    /**
     * These are the values of m_cmd. The overview request is always sent first and the list
     * request follows from its handler, so m_cmd is 1 and then 2 for each load.
     */
    static final int REQ_SALES_LIST = 2;
    static final int REQ_SALES_OVERVIEW = 1;

    private DBAdapter m_dbAdapter;
    /**
     * Holds the most recent request object, and each reply handler calls interrupt on it when the
     * reply arrives.
     */
    private ServerRequest serverRequest_insert = null;
    private HnDistApplication m_thisApp;
    /**
     * Read from the "group" extra, which defaults to 1. It chooses which stored user row is read
     * when no chainCode extra arrives. The home action goes to HeadqActivity when it is 1 and to
     * ChainActivity otherwise.
     */
    private int m_group;
    /**
     * These values are sent as cp_code and sp_code in both requests. They come from the intent
     * when it carries a chainCode, otherwise from the local database.
     */
    private String m_cpCode = null;
    private String m_myCode = null;
    private String m_myName = null;
    private ListView m_listView;
    /**
     * This is the list the adapter shows. A reply for start index 0 replaces its rows, later pages
     * append to it, and picking a calendar range clears it at once.
     */
    private ArrayList<SalesListData> m_salesListData;
    private SalesListAdapter m_salesListAdapter;
    LayoutInflater m_inflater;
    private CalendarDialog m_calendar;
    private TextView m_period;

    // 1: previous month, 2: current month, 3: previous day, 4: today
    private int m_btnType;
    /**
     * Period sent to the server as dotted year.month.day text with zero-padded month and day, so
     * month 3 day 7 is written 03 and 07. Equal start and end strings mean a single-day period.
     */
    private String m_startDate = "";
    private String m_endDate = "";
    /**
     * Comparison period filled by getRequestPreviousPeriod just before each list request and sent
     * as prev_start_date and prev_end_date.
     */
    private String m_prvStartDate = "";
    private String m_prvEndDate = "";
    private int m_curYear; // current year
    private int m_curMonth; // current month ( 1 ~ 12 )
    private int m_curDay; // current date ( 1 ~ MaxMonth )
    private int m_reqYear; // 모드에 따른 중간 변수
    private int m_reqMonth;
    private int m_reqDay;
    private int m_sYear; // request start year
    private int m_sMonth; // request start month ( 1 ~ 12 )
    private int m_sDay;
    private int m_eYear; // request end year
    private int m_eMonth; // request end month ( 1 ~ 12 )
    private int m_eDay;

    /**
     * Each send method sets this and mResHandler reads it when the reply comes in. It must still
     * hold the kind of the request whose reply is being parsed.
     */
    private int m_cmd;
    private Button m_sales_chain_cur_month_btn;
    private Button m_sales_chain_today_btn;
    /**
     * True while a list request is pending. onScroll sends no further page request until a list
     * reply clears it.
     */
    private boolean m_lockListView;
    /**
     * Total number of rows for the period, taken from the all_count value of each list reply.
     * onScroll keeps paging while fewer rows than this are loaded.
     */
    private int m_maxNoOfSalesList = 0;
    /**
     * Offset sent as start_count. sendReqSalesStatListToServer sets it, each list reply advances
     * it by its row count, and the period buttons and refresh reset it to 0.
     */
    private int m_startIdxForSalesList = 0;
    /**
     * Page size read from the application object; every list request asks for this many rows.
     */
    private int m_amountAtOnce;

    private TextView m_totalSales;
    private TextView m_cancelSales;
    private TextView m_discountSales;
    private TextView m_noOfables;
    private TextView m_pricePerTable;
    private TextView m_pureSales;

    /**
     * A single parameter map reused by both requests. It is cleared first each time, so list-only
     * keys never leak into an overview request.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_stat_chain);

        m_thisApp = (HnDistApplication) getApplication();
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

        m_group = getIntent().getIntExtra("group", 1);

        m_myCode = getIntent().getStringExtra("chainCode");
        // The day extra only sets the starting button type: 4 is single-day mode and 2 is month
        // mode. That matters later because the graph button refuses any type above 2.
        boolean daily = getIntent().getBooleanExtra("day", false);
        if (daily) {
            m_btnType = 4;
        } else {
            m_btnType = 2;
        }

        Button graphBtn = (Button) findViewById(R.id.sales_chain_graph_btn);
        graphBtn.setOnClickListener(this);

        Button period = (Button) findViewById(R.id.sales_chain_period_btn);
        period.setOnClickListener(this);

        Button pre_month_btn = (Button) findViewById(R.id.sales_chain_pre_month_btn);
        pre_month_btn.setOnClickListener(this);
        pre_month_btn.setText("<전월");

        m_sales_chain_cur_month_btn = (Button) findViewById(R.id.sales_chain_cur_month_btn);
        m_sales_chain_cur_month_btn.setOnClickListener(this);

        Button yesterdayBtn = (Button) findViewById(R.id.sales_chain_yesterday_btn);
        yesterdayBtn.setOnClickListener(this);
        yesterdayBtn.setText("<전일");

        m_sales_chain_today_btn = (Button) findViewById(R.id.sales_chain_today_btn);
        m_sales_chain_today_btn.setOnClickListener(this);

        m_period = (TextView) findViewById(R.id.sales_chain_period);

        Calendar cal = Calendar.getInstance();
        m_curYear = cal.get(Calendar.YEAR);
        m_curMonth = cal.get(Calendar.MONTH) + 1;
        m_curDay = cal.get(Calendar.DATE);

        String sDate = "";
        String eDate = "";

        // With no chainCode extra, the codes and name come from the stored user row for m_group.
        // The period is forced to today whatever the day extra said.
        if (m_myCode == null) {
            m_dbAdapter = new DBAdapter(this);
            m_dbAdapter.open();
            Cursor c = m_dbAdapter.retrieveUser(m_group);
            if (c.getCount() != 0) {
                m_cpCode = c.getString(c.getColumnIndex("cp_code"));
                m_myCode = c.getString(c.getColumnIndex("my_code"));
                m_myName = c.getString(c.getColumnIndex("my_name"));
                // The cursor is closed on both branches before the adapter itself is closed.
                c.close();
            } else {
                m_cpCode = "FFFFFF1";
                m_myCode = "FFFFFF1";
                c.close();
            }

            m_dbAdapter.close();

            // Setting every date set to today makes getRequestPeriod(4) see req equal to today. It
            // then formats today instead of stepping to the next day.
            m_reqYear = m_eYear = m_sYear = m_curYear;
            m_reqMonth = m_eMonth = m_sMonth = m_curMonth;
            m_reqDay = m_eDay = m_sDay = m_curDay;
            m_btnType = 4;
            getRequestPeriod(m_btnType);
        } else {
            // With a chainCode extra, the caller also supplies cpCode, the chain name and the
            // sdate/edate range.
            m_cpCode = getIntent().getStringExtra("cpCode");
            String tmpDate = getIntent().getStringExtra("sdate");
            sDate = tmpDate;
            tmpDate = getIntent().getStringExtra("edate");
            eDate = tmpDate;
            m_myName = getIntent().getStringExtra("chainName");

            // Both extras are expected as dotted year.month.day strings; the check here only
            // catches empty strings.
            if (!"".equals(sDate) && !"".equals(eDate)) {
                // The numbers go into the s fields and the padded text into m_startDate. For
                // example, a start with month 3 and day 7 gives m_sMonth 3, m_sDay 7 and text
                // ending in .03.07.
                String[] separated = sDate.split("\\.");
                m_reqYear = m_sYear = Integer.parseInt(separated[0]);
                m_reqMonth = m_sMonth = Integer.parseInt(separated[1]);
                m_reqDay = m_sDay = Integer.parseInt(separated[2]);

                if (separated[1].length() == 1) {
                    separated[1] = "0" + separated[1];
                }
                if (separated[2].length() == 1) {
                    separated[2] = "0" + separated[2];
                }
                m_startDate = separated[0] + "." + separated[1] + "." + separated[2];

                // The end date is parsed last, so the req fields end up holding the end date. The
                // button labels below and a later next-day step work from it.
                separated = eDate.split("\\.");
                m_reqYear = m_eYear = Integer.parseInt(separated[0]);
                m_reqMonth = m_eMonth = Integer.parseInt(separated[1]);
                m_reqDay = m_eDay = Integer.parseInt(separated[2]);

                if (separated[1].length() == 1) {
                    separated[1] = "0" + separated[1];
                }
                if (separated[2].length() == 1) {
                    separated[2] = "0" + separated[2];
                }
                m_endDate = separated[0] + "." + separated[1] + "." + separated[2];
            } else {
                // Empty extras fall back to today, the same as the database branch.
                m_reqYear = m_eYear = m_sYear = m_curYear;
                m_reqMonth = m_eMonth = m_sMonth = m_curMonth;
                m_reqDay = m_eDay = m_sDay = m_curDay;
                getRequestPeriod(4);
            }

            // A one-day range shows a single date; a longer range shows start ~ end.
            if (m_startDate.equals(m_endDate)) {
                m_period.setText(m_startDate);
            } else {
                m_period.setText(m_startDate + " ~ " + m_endDate);
            }

            // Labels the month and day buttons by comparing req, here the end date, with today.
            // When req is today both read as current. When the year or month differs both read as
            // next. When only the day differs the month button stays current and the day button
            // reads next.
            if (m_curYear == m_reqYear && m_curMonth == m_reqMonth && m_curDay == m_reqDay) {
                m_sales_chain_cur_month_btn.setText("당월");
                m_sales_chain_today_btn.setText("당일");
            } else if (m_curYear != m_reqYear) {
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

        TextView name = (TextView) findViewById(R.id.sales_chain_name);
        name.setText(m_myName + " 일별 매출현황");

        ImageView refresh = (ImageView) findViewById(R.id.sales_chain_refresh);
        refresh.setOnClickListener(this);

        m_totalSales = (TextView) findViewById(R.id.sales_chain_col12);
        m_cancelSales = (TextView) findViewById(R.id.sales_chain_col22);
        m_discountSales = (TextView) findViewById(R.id.sales_chain_col32);
        m_noOfables = (TextView) findViewById(R.id.sales_chain_col42);
        m_pricePerTable = (TextView) findViewById(R.id.sales_chain_col52);
        m_pureSales = (TextView) findViewById(R.id.sales_chain_col62);

        // The adapter wraps m_salesListData itself, so the handlers edit that list and then call
        // notifyDataSetChanged.
        m_salesListData = new ArrayList<SalesListData>();
        m_salesListAdapter = new SalesListAdapter(this, m_salesListData);
        m_listView = (ListView) findViewById(R.id.sales_chain_daylist);
        m_listView.setAdapter(m_salesListAdapter);
        m_listView.setOnItemClickListener(this);
        m_listView.setOnScrollListener(this);
        m_listView.setDivider(null);

        m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The first load always starts with the overview request, and the list request follows
        // from its handler.
        sendReqSalesOverviewToServer();
    }

    /**
     * Steps the period for button type 1 to 4. It writes the req, s and e fields, m_startDate,
     * m_endDate and the period label, then relabels the month and day buttons. Month lengths are
     * coded per month, and only February uses the leap-year flag.
     */
    public void getRequestPeriod(int button) {

        boolean isLeapYear = false;
            /* check if year is a leap year */
        if (m_reqYear % 4 == 0 && m_reqYear % 100 != 0 || m_reqYear % 400 == 0) {
            isLeapYear = true;
        }

        // Type 4 starts from the end date. If that is today the period stays today; otherwise it
        // moves one day forward. For example, month 4 day 30 becomes month 5 day 1, and month 12
        // day 31 becomes month 1 day 1 of the next year.
        if (button == 4) { // today / next day
            m_reqYear = m_eYear;
            m_reqMonth = m_eMonth;
            m_reqDay = m_eDay;
            String strMonth = null ;
            String strDate = null ;
            if (m_curYear == m_reqYear && m_curMonth == m_reqMonth && m_curDay == m_reqDay) {
                // finish
                strMonth = Integer.toString(m_reqMonth);
                strDate = Integer.toString(m_reqDay);
            } else if (m_reqMonth == 1 || m_reqMonth == 3 || m_reqMonth == 5 || m_reqMonth == 7
                    || m_reqMonth == 8 || m_reqMonth == 10 || m_reqMonth == 12) {
                if (m_reqDay == 31) {
                    if (m_reqMonth == 12) {
                        m_reqYear++;
                        m_reqMonth = 1;
                    } else {
                        m_reqMonth++;
                    }
                    m_reqDay = 1;
                } else {
                    m_reqDay++;
                }
                strMonth = Integer.toString(m_reqMonth);
                strDate = Integer.toString(m_reqDay);
            } else if (m_reqMonth == 2) {
                if (isLeapYear == true) {
                    if (m_reqDay == 29) {
                        m_reqMonth++;
                        m_reqDay = 1;
                    } else {
                        m_reqDay++;
                    }
                } else {
                    if (m_reqDay == 28) {
                        m_reqMonth++;
                        m_reqDay = 1;
                    } else {
                        m_reqDay++;
                    }
                }
                strMonth = Integer.toString(m_reqMonth);
                strDate = Integer.toString(m_reqDay);
            } else {
                // 30 일까지
                if (m_reqDay == 30) {
                    m_reqMonth++;
                    m_reqDay = 1;
                } else {
                    m_reqDay++;
                }
                strMonth = Integer.toString(m_reqMonth);
                strDate = Integer.toString(m_reqDay);
            }
            // A single-day result, so the start and end fields all become the new day.
            m_sYear = m_eYear = m_reqYear;
            m_sMonth = m_eMonth = m_reqMonth;
            m_sDay = m_eDay = m_reqDay;
            if (strMonth.length() == 1) {
                strMonth = "0" + strMonth;
            }
            if (strDate.length() == 1) {
                strDate = "0" + strDate;
            }
            m_startDate = m_endDate = Integer.toString(m_reqYear) + "." + strMonth + "." + strDate;
            m_period.setText(m_startDate);
        } else if (button == 3) { // previous day
            m_reqYear = m_sYear;
            m_reqMonth = m_sMonth;
            m_reqDay = m_sDay;

            if (m_reqMonth == 1) {
                if (m_reqDay == 1) {
                    m_reqYear--;
                    m_reqMonth = 12;
                    m_reqDay = 31;
                } else {
                    m_reqDay--;
                }
            } else if (m_reqMonth == 3) {
                if (m_reqDay == 1) {
                    if (isLeapYear == true) {
                        m_reqDay = 29;
                    } else {
                        m_reqDay = 28;
                    }
                    m_reqMonth--;
                } else {
                    m_reqDay--;
                }
            } else if (m_reqMonth == 5 || m_reqMonth == 7 || m_reqMonth == 10 || m_reqMonth == 12) {
                if (m_reqDay == 1) {
                    m_reqDay = 30;
                    m_reqMonth--;
                } else {
                    m_reqDay--;
                }
            } else {
                if (m_reqDay == 1) {
                    m_reqDay = 31;
                    m_reqMonth--;
                } else {
                    m_reqDay--;
                }
            }


            m_sYear = m_eYear = m_reqYear;
            m_sMonth = m_eMonth = m_reqMonth;
            m_sDay = m_eDay = m_reqDay;
            String strMonth = Integer.toString(m_reqMonth);
            String strDate = Integer.toString(m_reqDay);
            if (strMonth.length() == 1) {
                strMonth = "0" + strMonth;
            }
            if (strDate.length() == 1) {
                strDate = "0" + strDate;
            }
            m_startDate = m_endDate = Integer.toString(m_reqYear) + "." + strMonth + "." + strDate;
            m_period.setText(m_startDate);
        } else if (button == 2) { // current / next month
            String strMonth = null ;
            String strDate = null ;
            if (m_curYear == m_reqYear && m_curMonth == m_reqMonth) {
                // finish
                strMonth = Integer.toString(m_reqMonth);
                strDate = Integer.toString(m_curDay);
                m_reqDay = m_curDay;
            } else {
                // Each branch sets m_reqDay to the last day of the month it moves to. Month 1 goes
                // to month 2 with 28 or 29 days, and month 12 goes to month 1 of the next year
                // with 31 days.
                if (m_reqMonth == 12) {
                    m_reqYear++;
                    m_reqMonth = 1;
                    m_reqDay = 31;
                } else if (m_reqMonth == 1) {
                    if (isLeapYear == true) {
                        m_reqDay = 29;
                    } else {
                        m_reqDay = 28;
                    }
                    m_reqMonth++;
                } else if (m_reqMonth == 3 || m_reqMonth == 5 || m_reqMonth == 8 || m_reqMonth == 10) {
                    m_reqDay = 30;
                    m_reqMonth++;
                } else {
                    m_reqDay = 31;
                    m_reqMonth++;
                }
                if (m_reqYear == m_curYear && m_reqMonth == m_curMonth) {
                    m_reqDay = m_curDay;
                }
                strMonth = Integer.toString(m_reqMonth);
                strDate = Integer.toString(m_reqDay);
            }
            m_sYear = m_eYear = m_reqYear;
            m_sMonth = m_eMonth = m_reqMonth;
            // Month periods always start on day 1 and end on m_reqDay.
            m_sDay = 1;
            m_eDay = m_reqDay;
            if (strMonth.length() == 1) {
                strMonth = "0" + strMonth;
            }
            if (strDate.length() == 1) {
                strDate = "0" + strDate;
            }
            m_startDate = Integer.toString(m_reqYear) + "." + strMonth + ".01";
            m_endDate = Integer.toString(m_reqYear) + "." + strMonth + "." + strDate;
            m_period.setText(m_startDate + " ~ " + m_endDate);
        } else if (button == 1) { // previous month
            if (m_reqMonth == 1) {
                m_reqYear--;
                m_reqMonth = 12;
                m_reqDay = 31;
            } else if (m_reqMonth == 3) {
                if (isLeapYear == true) {
                    m_reqDay = 29;
                } else {
                    m_reqDay = 28;
                }
                m_reqMonth--;
            } else if (m_reqMonth == 5 || m_reqMonth == 7 || m_reqMonth == 10 || m_reqMonth == 12) {
                m_reqDay = 30;
                m_reqMonth--;
            } else {
                m_reqDay = 31;
                m_reqMonth--;
            }
            m_sYear = m_eYear = m_reqYear;
            m_sMonth = m_eMonth = m_reqMonth;
            m_sDay = 1;
            m_eDay = m_reqDay;

            String strMonth = Integer.toString(m_reqMonth);
            String strDate = Integer.toString(m_reqDay);
            if (strMonth.length() == 1) {
                strMonth = "0" + strMonth;
            }
            if (strDate.length() == 1) {
                strDate = "0" + strDate;
            }
            m_startDate = Integer.toString(m_reqYear) + "." + strMonth + ".01";
            m_endDate = Integer.toString(m_reqYear) + "." + strMonth + "." + strDate;
            m_period.setText(m_startDate + " ~ " + m_endDate);
        }

        // The buttons are relabelled from the new req date by the same rule used in onCreate.
        if (m_curYear == m_reqYear && m_curMonth == m_reqMonth && m_curDay == m_reqDay) {
            m_sales_chain_cur_month_btn.setText("당월");
            m_sales_chain_today_btn.setText("당일");
        } else if (m_curYear != m_reqYear) {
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
     * Fills m_prvStartDate and m_prvEndDate, the comparison period sent with the list request. A
     * single day maps to the day before. A longer range maps to the same day numbers one month
     * earlier, with the end day capped at that month's last day. For example, 05.01 ~ 05.15 maps
     * to 04.01 ~ 04.15.
     */
    public void getRequestPreviousPeriod() {

        // These local constants reuse the button numbers 3 and 1, but here they only choose
        // between the two branches below.
        int DAY = 3;
        int PERIOD = 1;
        int mode = DAY;

        boolean isLeapYear = false;
            /* check if year is a leap year */
        if (m_reqYear % 4 == 0 && m_reqYear % 100 != 0 || m_reqYear % 400 == 0) {
            isLeapYear = true;
        }

        // A period counts as a single day only when the start and end year, month and day all
        // match.
        if (m_sYear == m_eYear &&
                m_sMonth == m_eMonth &&
                m_sDay == m_eDay) {
            mode = DAY;
        } else {
            mode = PERIOD;
        }

        if (mode == DAY) {
            int tmpYear;
            int tmpMonth;
            int tmpDay;
            String strMonth = null ;
            String strDate = null ;
            tmpYear = m_sYear;
            tmpMonth = m_sMonth;
            tmpDay = m_sDay;

            // The one-day-back rules of button type 3 are applied to copies, so the s fields stay
            // unchanged.
            if (tmpMonth == 1) {
                if (tmpDay == 1) {
                    tmpYear--;
                    tmpMonth = 12;
                    tmpDay = 31;
                } else {
                    tmpDay--;
                }
            } else if (tmpMonth == 3) {
                if (tmpDay == 1) {
                    if (isLeapYear == true) {
                        tmpDay = 29;
                    } else {
                        tmpDay = 28;
                    }
                    tmpMonth--;
                } else {
                    tmpDay--;
                }
            } else if (tmpMonth == 5 || tmpMonth == 7 || tmpMonth == 10 || tmpMonth == 12) {
                if (tmpDay == 1) {
                    tmpDay = 30;
                    tmpMonth--;
                } else {
                    tmpDay--;
                }
            } else {
                if (tmpDay == 1) {
                    tmpDay = 31;
                    tmpMonth--;
                } else {
                    tmpDay--;
                }
            }

            strMonth = Integer.toString(tmpMonth);
            strDate = Integer.toString(tmpDay);
            if (strMonth.length() == 1) {
                strMonth = "0" + strMonth;
            }
            if (strDate.length() == 1) {
                strDate = "0" + strDate;
            }
            m_prvStartDate = m_prvEndDate = Integer.toString(tmpYear) + "." + strMonth + "." + strDate;
        } else if (mode == PERIOD) {
            // m_prvStartDate
            int tmpYear;
            int tmpMonth;
            int tmpDay;
            String strMonth = null ;
            String strDate = null ;
            tmpYear = m_sYear;
            tmpMonth = m_sMonth;
            tmpDay = m_sDay;

            // The start moves back one month and keeps its day number; month 1 becomes month 12 of
            // the previous year.
            if (tmpMonth == 1) {
                tmpYear--;
                tmpMonth = 12;
            } else {
                tmpMonth--;
            }

            strMonth = Integer.toString(tmpMonth);
            strDate = Integer.toString(tmpDay);
            if (strMonth.length() == 1) {
                strMonth = "0" + strMonth;
            }
            if (strDate.length() == 1) {
                strDate = "0" + strDate;
            }
            m_prvStartDate = Integer.toString(tmpYear) + "." + strMonth + "." + strDate;

            // m_prvEndDate
            tmpYear = m_eYear;
            tmpMonth = m_eMonth;
            tmpDay = m_eDay;

            if (tmpMonth == 1) {
                tmpYear--;
                tmpMonth = 12;
            } else {
                tmpMonth--;
            }
            // Calendar months are 0-based, hence tmpMonth - 1, and day 1 keeps set from rolling
            // over. getActualMaximum gives that month's length, so an end of month 3 day 31 in a
            // non-leap year maps to month 2 day 28.
            Calendar prvCal = Calendar.getInstance();
            prvCal.set(tmpYear, tmpMonth - 1, 1);
            tmpDay = Math.min(tmpDay, prvCal.getActualMaximum(Calendar.DAY_OF_MONTH));

            strMonth = Integer.toString(tmpMonth);
            strDate = Integer.toString(tmpDay);
            if (strMonth.length() == 1) {
                strMonth = "0" + strMonth;
            }
            if (strDate.length() == 1) {
                strDate = "0" + strDate;
            }
            m_prvEndDate = Integer.toString(tmpYear) + "." + strMonth + "." + strDate;
        }
    }


    /**
     * Requests the six totals for m_startDate to m_endDate from Get_CP_Sales_1.php. mResHandler
     * parses the reply and passes it to mSalesOverviewHandler, which then asks for the first list
     * page.
     */
    public void sendReqSalesOverviewToServer() {
        // m_cmd is set before the request starts because mResHandler reads it when the reply
        // arrives.
        m_cmd = REQ_SALES_OVERVIEW;

        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_myCode);
        m_param.put("start_date", m_startDate);
        m_param.put("end_date", m_endDate);

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) +
                "Get_CP_Sales_1.php", m_param, mResHandler, mSalesOverviewHandler);
        serverRequest_insert.start();
        // The progress dialog stays up until the matching reply handler dismisses it.
        m_pDialog = ProgressDialog.show(this, "", "매출정보 요청을 전송하는 중...");

        // Start to count the time for server response.
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Requests one page of daily rows, amount rows from startIdx in ascending order, with the
     * comparison period attached. The reply goes to mSalesStatListHandler.
     */
    public void sendReqSalesStatListToServer(int startIdx, int amount) {
        m_cmd = REQ_SALES_LIST;

        // An empty start or end date only raises a toast; the request is still sent.
        if ("".equals(m_startDate) || "".equals(m_endDate) ) {
            Toast.makeText(this, "조회 시작일과 종료일을 선택해야 합니다", Toast.LENGTH_LONG).show();
        }

        m_startIdxForSalesList = startIdx;

        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_myCode);
        m_param.put("start_date", m_startDate);
        m_param.put("end_date", m_endDate);
        m_param.put("start_count", Integer.toString(m_startIdxForSalesList));
        m_param.put("count", Integer.toString(amount));
        m_param.put("order_type", "asc");

        // The comparison period is worked out again for every page from the current s and e
        // fields.
        getRequestPreviousPeriod();
        m_param.put("prev_start_date", m_prvStartDate);
        m_param.put("prev_end_date", m_prvEndDate);

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) +
                "Get_CP_Sales_2.php", m_param, mResHandler, mSalesStatListHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(this, "", "매출 현황 리스트요청을 전송하는 중...");

        // Start to count the time for server response.
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;

        // Locks paging until this request's reply handler runs.
        m_lockListView = true;
    }

    /**
     * Response handler given to every ServerRequest. It parses the entity with the parser that
     * matches m_cmd and posts the result under "resp" to the matching Handler, so views are only
     * touched in handleMessage. It returns null because the result travels by message instead.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();

            Bundle bundle = new Bundle();

            if (m_cmd == REQ_SALES_OVERVIEW) {
                Message message = mSalesOverviewHandler.obtainMessage();
                bundle.putBundle("resp", SalesOverviewXmlParsing(entity));
                message.setData(bundle);
                mSalesOverviewHandler.sendMessage(message);
            } else {
                Message message = mSalesStatListHandler.obtainMessage();
                bundle.putBundle("resp", SalesStatListXmlParsing(entity));
                message.setData(bundle);
                mSalesStatListHandler.sendMessage(message);
            }
            return null;
        }
    };


    /**
     * Fills the six total fields from the parsed reply. If any of the six lists is missing it
     * shows a toast and leaves earlier values on screen. In every case it dismisses the dialog and
     * then requests the first list page.
     */
    private Handler mSalesOverviewHandler = new Handler() {

        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();

            Bundle b = msg.getData().getBundle("resp");

            if (b == null) {
                Toast.makeText(ChainSalesStatActivity.this, "매출현황 조회 오류입니다", Toast.LENGTH_SHORT).show();
            } else if (b.getStringArrayList("total") == null || b.getStringArrayList("cancel")
                    == null || b.getStringArrayList("discount") == null || b.getStringArrayList("noTables")
                    == null || b.getStringArrayList("tablePrice") == null || b.getStringArrayList("pureTotal")
                    == null) {
                Toast.makeText(ChainSalesStatActivity.this, "매출현황 정보가 없습니다.", Toast.LENGTH_SHORT).show();
            } else {
                String result;
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");

                // Only the first value of each list is shown, formatted with grouping commas, so
                // 1234567 becomes 1,234,567. Each value must parse as a long.
                result = formatter.format(Long.parseLong(b.getStringArrayList("total").get(0)));
                m_totalSales.setText(result);
                result = formatter.format(Long.parseLong(b.getStringArrayList("cancel").get(0)));
                m_cancelSales.setText(result);
                result = formatter.format(Long.parseLong(b.getStringArrayList("discount").get(0)));
                m_discountSales.setText(result);
                result = formatter.format(Long.parseLong(b.getStringArrayList("noTables").get(0)));
                m_noOfables.setText(result);
                result = formatter.format(Long.parseLong(b.getStringArrayList("tablePrice").get(0)));
                m_pricePerTable.setText(result);
                result = formatter.format(Long.parseLong(b.getStringArrayList("pureTotal").get(0)));
                m_pureSales.setText(result);
            }

            m_pDialog.dismiss();

            // Chains the list request: page 0 of m_amountAtOnce rows for the same period.
            sendReqSalesStatListToServer(0, m_amountAtOnce);
        }
    };

    /**
     * Merges one list page into m_salesListData. A reply for start index 0 replaces the list and
     * later pages append to it. The last row is flagged once the list holds every row the server
     * counted.
     */
    private Handler mSalesStatListHandler = new Handler() {

        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle b = msg.getData().getBundle("resp");
            int i;
            String str;

            if (b == null) {
                Toast.makeText(ChainSalesStatActivity.this, "매출현황 조회 오류입니다",
                        Toast.LENGTH_SHORT).show();
                // On a failed parse, a first-page request empties the list and unlocks paging.
                if (m_startIdxForSalesList == 0) {
                    m_salesListData.clear();
                    m_salesListAdapter.notifyDataSetChanged();
                    m_lockListView = false;
                }

            } else {
                // All nine lists must be present. A reply missing any field is treated as having
                // no data.
                if (b.getStringArrayList("sp_code") == null || b.getStringArrayList("sp_name")
                        == null || b.getStringArrayList("date") == null || b.getStringArrayList("noTable")
                        == null || b.getStringArrayList("tablePrice") == null || b.getStringArrayList("pureTotal")
                        == null || b.getStringArrayList("week") == null || b.getStringArrayList("prev_total_sales")
                        == null || b.getStringArrayList("count") == null) {
                    Toast.makeText(ChainSalesStatActivity.this, "매출정보가 없습니다",
                            Toast.LENGTH_SHORT).show();
                    if (m_startIdxForSalesList == 0) {
                        m_salesListData.clear();
                        m_lockListView = false;
                    }
                } else {

                    // all_count is the total number of rows for the period, not the size of this
                    // page.
                    m_maxNoOfSalesList = Integer.parseInt(b.getStringArrayList("count").get(0));

                    if (m_startIdxForSalesList == 0) {
                        m_salesListData.clear();
                    }

                    int itemNum = b.getStringArrayList("sp_code").size();
                    // Advancing the offset here makes the next onScroll request start after the
                    // rows just added. With 20 rows per page, the second request sends start_count
                    // 20.
                    m_startIdxForSalesList += itemNum;

                    for (i = 0; i < itemNum; i++) {
                        // The row number comes from the loop index, so it starts again at 1 on
                        // every page.
                        str = Integer.toString(i + 1);

                        // Every list is read at the same index, so this depends on the server
                        // sending each field once per row.
                        m_salesListData.add(new SalesListData(str, b.getStringArrayList("date").get(i),
                                b.getStringArrayList("sp_name").get(i), b.getStringArrayList("sp_code").get(i),
                                b.getStringArrayList("noTable").get(i), b.getStringArrayList("tablePrice").get(i),
                                b.getStringArrayList("pureTotal").get(i), b.getStringArrayList("week").get(i),
                        false, true, b.getStringArrayList("prev_total_sales").get(i)) );
                    }

                    // When the list holds exactly all_count rows, the row at index all_count - 1
                    // is marked as last. For example, 45 rows counted and 45 loaded flags index
                    // 44.
                    if (m_salesListData.size() != 0) {
                        if (m_salesListData.size() == m_maxNoOfSalesList) {
                            SalesListData item = m_salesListData.get(m_maxNoOfSalesList-1) ;
                            item.setLastElmt(true);
                        }
                    }

                    m_lockListView = false;
                }
                // Notifying here keeps the view in step with m_salesListData after a first-page
                // clear or a new page.
                m_salesListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Pull-parses the EUC-KR XML reply and collects the text of six tags into lists. A text event
     * is taken only between a start tag and the next end tag. Empty lists are left out of the
     * bundle, and the handler treats that as missing data. A parse error is logged, and whatever
     * was collected before it is still returned.
     */
    public Bundle SalesOverviewXmlParsing(HttpEntity entity) {
        Bundle b = new Bundle();
        /* message body를 구하기 위한 부분 */
        InputStream is = null;
        String name;
        int parserEvent;
        ArrayList<String> totalStr = new ArrayList();
        ArrayList<String> cancelStr = new ArrayList();
        ArrayList<String> discountStr = new ArrayList();
        ArrayList<String> noTablesStr = new ArrayList();
        ArrayList<String> tablePriceStr = new ArrayList();
        ArrayList<String> pureTotalStr = new ArrayList();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            /* xml parsing 하기 위한 부분 */
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            is = entity.getContent();
            // The charset is given explicitly as EUC-KR when the stream is handed to the parser.
            xpp.setInput(is, "euc-kr");
            parserEvent = xpp.getEventType();

            name = "";
            boolean isitem = true;

            // Check for the end of the document
            while (parserEvent != XmlPullParser.END_DOCUMENT) {

                // name keeps the latest start tag so the following text event can be filed under
                // it.
                if (parserEvent == XmlPullParser.START_TAG) {
                    name = xpp.getName();
                    isitem = true;
                } else if (parserEvent == XmlPullParser.TEXT) {
                    if (isitem == true) {

                        if ("all_amount".equals(name)) {
                            totalStr.add(xpp.getText());
                        } else if ("all_cancelamount".equals(name)) {
                            cancelStr.add(xpp.getText());
                        } else if ("all_halinamount".equals(name)) {
                            discountStr.add(xpp.getText());
                        } else if ("gunsu".equals(name)) {
                            noTablesStr.add(xpp.getText());
                        } else if ("tableamount".equals(name)) {
                            tablePriceStr.add(xpp.getText());
                        } else if ("sunamount".equals(name)) {
                            pureTotalStr.add(xpp.getText());
                        }
                    }
                } else if (parserEvent == XmlPullParser.END_TAG) {
                    // Clearing the flag at an end tag stops text after a closing tag, such as
                    // indentation, from being added under the last tag name.
                    isitem = false;
                }

                parserEvent = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only non-empty lists are stored, so a missing key means the tag never appeared in the
        // reply.
        if (totalStr.size() != 0) {
            b.putStringArrayList("total", totalStr);
        }

        if (cancelStr.size() != 0) {
            b.putStringArrayList("cancel", cancelStr);
        }

        if (discountStr.size() != 0) {
            b.putStringArrayList("discount", discountStr);
        }

        if (noTablesStr.size() != 0) {
            b.putStringArrayList("noTables", noTablesStr);
        }

        if (tablePriceStr.size() != 0) {
            b.putStringArrayList("tablePrice", tablePriceStr);
        }

        if (pureTotalStr.size() != 0) {
            b.putStringArrayList("pureTotal", pureTotalStr);
        }

        return b;
    }

    /**
     * Same scheme as the overview parser. Each repeated tag adds one entry, so the lists line up
     * by row order in the response. A parse error returns null instead of partial lists.
     */
    public Bundle SalesStatListXmlParsing(HttpEntity entity) {
        Bundle b = new Bundle();
        /* message body를 구하기 위한 부분 */
        InputStream is = null;
        String name;
        int parserEvent;
        ArrayList<String> spCodeStr = new ArrayList<String>();
        ArrayList<String> spNameStr = new ArrayList<String>();
        ArrayList<String> dateStr = new ArrayList<String>();
        ArrayList<String> noTableStr = new ArrayList<String>();
        ArrayList<String> tablePriceStr = new ArrayList<String>();
        ArrayList<String> pureTotalStr = new ArrayList<String>();
        ArrayList<String> countStr = new ArrayList<String>();
        ArrayList<String> weekStr = new ArrayList<String>();
        ArrayList<String> prevTotalSalesStr = new ArrayList<String>();
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            /* xml parsing 하기 위한 부분 */
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            is = entity.getContent();
            xpp.setInput(is, "euc-kr");
            parserEvent = xpp.getEventType();

            name = "";
            boolean isitem = true;

            // Check for the end of the document
            while (parserEvent != XmlPullParser.END_DOCUMENT) {

                if (parserEvent == XmlPullParser.START_TAG) {
                    name = xpp.getName();
                    isitem = true;
                } else if (parserEvent == XmlPullParser.TEXT) {
                    if (isitem == true) {
                        // Tag names map to different bundle keys: ilja goes to date, gunsu to
                        // noTable, all_count to count and prev_sunamount to prev_total_sales. The
                        // list handler reads those keys.
                        if ("sp_code".equals(name)) {
                            spCodeStr.add(xpp.getText());
                        } else if ("sp_name".equals(name)) {
                            spNameStr.add(xpp.getText());
                        } else if ("ilja".equals(name)) {
                            dateStr.add(xpp.getText());
                        } else if ("gunsu".equals(name)) {
                            noTableStr.add(xpp.getText());
                        } else if ("tableamount".equals(name)) {
                            tablePriceStr.add(xpp.getText());
                        } else if ("sunamount".equals(name)) {
                            pureTotalStr.add(xpp.getText());
                        } else if ("all_count".equals(name)) {
                            countStr.add(xpp.getText());
                        } else if ("week".equals(name)) {
                            weekStr.add(xpp.getText());
                        } else if ("prev_sunamount".equals(name)) {
                            prevTotalSalesStr.add(xpp.getText());
                        }
                    }
                } else if (parserEvent == XmlPullParser.END_TAG) {
                    isitem = false;
                }

                parserEvent = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (spCodeStr.size() != 0) {
            b.putStringArrayList("sp_code", spCodeStr);
        }

        if (spNameStr.size() != 0) {
            b.putStringArrayList("sp_name", spNameStr);
        }

        if (dateStr.size() != 0) {
            b.putStringArrayList("date", dateStr);
        }

        if (noTableStr.size() != 0) {
            b.putStringArrayList("noTable", noTableStr);
        }

        if (tablePriceStr.size() != 0) {
            b.putStringArrayList("tablePrice", tablePriceStr);
        }

        if (pureTotalStr.size() != 0) {
            b.putStringArrayList("pureTotal", pureTotalStr);
        }

        // count normally holds the one total, which the handler reads at index 0.
        if (countStr.size() != 0) {
            b.putStringArrayList("count", countStr);
        }

        if (weekStr.size() != 0) {
            b.putStringArrayList("week", weekStr);
        }

        if (prevTotalSalesStr.size() != 0) {
            b.putStringArrayList("prev_total_sales", prevTotalSalesStr);
        }

        return b;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Only the home action is handled. It opens the headquarters screen for group 1 and the chain
     * screen otherwise, passing group along. Other items return false so default handling applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle b = new Bundle() ;

        switch (item.getItemId()) {
            case android.R.id.home :
                if ( m_group == 1 ) {
                    intent = new Intent(this, HeadqActivity.class);
                } else {
                    intent = new Intent(this, ChainActivity.class);
                }
                b.putInt("group", m_group);
                intent.putExtras(b);

                startActivity(intent);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The calendar hands back its range through onDismiss, so this case returns without
            // sending a request.
            case R.id.sales_chain_period_btn:
                m_calendar = new CalendarDialog(this, "시작일을 선택하세요");
                m_calendar.setOnDismissListener(this);
                m_calendar.show();
                return;
            case R.id.sales_chain_pre_month_btn:
                // Each period button resets the offset so the next list reply replaces the list.
                // It then works out the new period before the overview request below.
                m_startIdxForSalesList = 0;
                m_btnType = 1;
                getRequestPeriod(m_btnType);
                break;
            case R.id.sales_chain_cur_month_btn:
                m_startIdxForSalesList = 0;
                m_btnType = 2;
                getRequestPeriod(m_btnType);
                break;
            case R.id.sales_chain_yesterday_btn:
                m_startIdxForSalesList = 0;
                m_btnType = 3;
                getRequestPeriod(m_btnType);
                break;
            case R.id.sales_chain_today_btn:
                m_startIdxForSalesList = 0;
                m_btnType = 4;
                getRequestPeriod(m_btnType);
                break;
            // Refresh keeps the current period and reloads from the first row.
            case R.id.sales_chain_refresh:
                m_startIdxForSalesList = 0;
                break;
            case R.id.sales_chain_graph_btn:
                // Types 3 and 4 are single-day modes, so only the month modes 1 and 2 open the
                // graph, which receives the loaded rows and the type.
                if (m_btnType > 2) {
                    Toast.makeText(this, "일일 데이터는 그래프가 지원되지 않습니다", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle b = new Bundle();
                    Intent intent = new Intent(this, LineGraphActivity.class);
                    b.putSerializable("items", m_salesListData);
                    b.putInt("day", m_btnType);
                    b.putBoolean("card", false);
                    b.putBoolean("headq", false);
                    intent.putExtras(b);
                    startActivity(intent);
                }
                return;
            default:
                break;
        }
        // Every case that breaks, including unknown ids, reaches this line and reloads the
        // overview and then the list.
        sendReqSalesOverviewToServer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle b = new Bundle();

        // Opens the daily detail for the tapped row's date, passing the same company code, chain
        // code, name and group.
        SalesListData itemData = (SalesListData) parent.getItemAtPosition(position);

        Toast.makeText(this, "일간 상세매출 내역을 선택했습니다", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this, ChainSalesDailyDetailActivity.class);
        b.putString("date", itemData.getDate());
        b.putString("cpCode", m_cpCode);
        b.putString("chainName", m_myName);
        b.putString("chainCode", m_myCode);
        b.putInt("group", m_group);
        intent.putExtras(b);

        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The listView scroll state has been changed, do nothing
    }

    @Override

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requests the next page when the last item is visible, the server counted more rows than
        // are loaded, and no list request is pending. For example, 10 items visible out of 20 with
        // the first visible at 10 meets 10 >= 20 - 10.
        if (m_maxNoOfSalesList > m_salesListData.size()
                && (firstVisibleItem >= totalItemCount - visibleItemCount) && totalItemCount != 0) {
            if (m_lockListView == false) {
                Log.d("testTag", "Loading next items");
                sendReqSalesStatListToServer(m_startIdxForSalesList, m_amountAtOnce);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Applies the calendar's range only when both dates are non-empty. If only a start is
        // given, m_startDate is stored and nothing else changes.
        CalendarDialog calDia = (CalendarDialog) dialog;

        if (calDia.getStartDate() == null ||
                calDia.getEndDate() == null ||
                "".equals(calDia.getStartDate())) {
            // Do nothing
        } else {
            m_startDate = calDia.getStartDate();
            if ("".equals(calDia.getEndDate())) {
                // Do nothing
            } else {
                m_endDate = calDia.getEndDate();

                m_period.setText(m_startDate + " ~ " + m_endDate);

                // The offset needs no reset here because the overview handler always asks for page
                // 0.
                m_salesListData.clear();
                m_salesListAdapter.notifyDataSetChanged();

                // The dialog's dates are dotted year.month.day strings. They are parsed into the s
                // and e fields so the step buttons and the comparison period work from the new
                // range.
                String[] separated = m_startDate.split("\\.");
                m_sYear = Integer.parseInt(separated[0]);
                m_sMonth = Integer.parseInt(separated[1]);
                m_sDay = Integer.parseInt(separated[2]);

                separated = m_endDate.split("\\.");
                m_eYear = Integer.parseInt(separated[0]);
                m_eMonth = Integer.parseInt(separated[1]);
                m_eDay = Integer.parseInt(separated[2]);
                // req takes the end date, as in onCreate, so month and day steps continue from the
                // end of the range.
                m_reqYear = m_eYear;
                m_reqMonth = m_eMonth;
                m_reqDay = m_eDay;
                // A one-day range switches to day mode 4 and a longer one to month mode 2, which
                // decides whether the graph button opens.
                m_btnType = m_startDate.equals(m_endDate) ? 4 : 2;

                sendReqSalesOverviewToServer();
            }
        }
    }
}
