/*
 * Shows the production history of one item over a chosen date period, with totals for the whole
 * period above a paged ListView of daily rows fetched from a server. onCreate reads the intent
 * extras and the first local user row, sets the period to today through getRequestPeriod and
 * requests the first page. The period buttons, the refresh icon and the calendar dialog recompute
 * m_startDate/m_endDate and request again from index 0. mResHandler parses the XML reply into a
 * Bundle of parallel string lists and posts it to mProdMgmtHisDataHandler, which fills the summary
 * views and the list rows. That handler and onScroll share m_startIdxForProdList,
 * m_maxNoOfProdList and m_lockListView, so a further page is requested only after the previous
 * reply was handled and only while the server reports more rows.
 */
package app.jaltenia.ilsongfnb.form.prod;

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

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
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

/**
 * Implements the scroll, click, item-click and dialog-dismiss listener interfaces itself, so the
 * buttons, the list and the calendar dialog all deliver their events to methods of this activity.
 */
public class ProdMgmtHisActivity extends MyBaseActivity implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

  
    static final int CMD_GET_ORDERLIMIT_LIST         = 1;
    static final int CMD_SET_ORDERLIMIT              = 2;

    LayoutInflater                m_inflater;

	
	private HnDistApplication     m_thisApp;

	//데이터베이스
    private DBAdapter             m_dbAdapter;                // 데이터베이스 관련 오브젝트
    
    /**
     * Company code taken from the local user table in onCreate; it is sent as cp_code with every
     * request and forwarded to the detail screen.
     */
    private String                m_cpCode;
    private String                m_myCode;
    
	/**
	 * Received as the "div" intent extra; it is sent unchanged as the div request parameter and
	 * passed on to the detail screen.
	 */
	private String                m_div;                    // 생산관리 분류구분
	private String                m_itemName;               //아이템명
	private String                m_itemCode;               //아이템코드	
	/**
	 * Rows shown by the adapter. The list is replaced when a page with start index 0 is handled
	 * and appended to for later pages. It is also cleared as soon as a calendar range is accepted.
	 */
	private ArrayList<ProdMgmtHisData>  m_prodMgmtHisData;
    private ProdMgmtHisDataAdapter      m_prodMgmtHisDataAdapter;
	private ListView              m_listView;
	
    private Button        m_prod_cur_month_btn;
    private Button        m_prod_today_btn;
    /**
     * Label showing the current period, either a single YYYY.MM.DD date or "start ~ end".
     */
    private TextView      m_period;             
    
    private CalendarDialog  m_calendar;
	
    private ServerRequest serverRequest_insert = null;

	/**
	 * Start and end of the queried period as YYYY.MM.DD strings; sendReqProdHisDataToServer
	 * refuses to send while either one is empty.
	 */
	private String m_startDate = "";
	private String m_endDate = "";
	private String m_prvStartDate = "";
	private String m_prvEndDate = "";
	
	/**
	 * Page size, read from the application object in onCreate and used as the count of every
	 * request.
	 */
	private int m_amountAtOnce;                 //한번에 불러올 게시글 갯수
	
    /**
     * Last period button pressed, passed to getRequestPeriod: 1 steps back a month, 2 is the
     * current or next month, 3 steps back a day, 4 is today or the next day.
     */
    private int m_btnType;
    private int m_curYear;
    private int m_curMonth;
    private int m_curDay;
    private int m_reqYear;
    private int m_reqMonth;
    private int m_reqDay;
    private int m_sYear;
    private int m_sMonth;
    private int m_sDay;
    private int m_eYear;
    private int m_eMonth;
    private int m_eDay;

    /**
     * Set while a request is outstanding and cleared by the response handler; onScroll requests no
     * further page while it is true.
     */
    private boolean   m_lockListView;
    
    private boolean               m_sortUp_1 = false;     // 리스트 정렬방법1의 오름차순 내림차순 조정
	private boolean               m_sortUp_2 = false;     // 리스트 정렬방법2의 오름차순 내림차순 조정
	private String                m_sort1  = "1";         // 리스트 정렬방법1
	private String                m_sort2  = "asc";       // 리스트 정렬방법2(asc:오름차순, desc:내림차순)
	
	
	// 생산관리 내역 read 변수
	private int                   m_maxNoOfProdList   = 0;  // DB의 총 생산이력 건수
	/**
	 * The response handler advances this by the number of rows received, so it is also the offset
	 * for the next page.
	 */
	private int                   m_startIdxForProdList  = 0;  // 다음번에 DB로부터 읽을 생산이력의 시작번호
	
    /**
     * One map reused by every request; it is cleared and refilled each time a request is sent.
     */
    private HashMap<Object, Object>     m_param = new HashMap<Object, Object> ();   //파라미터
    

    //======================================================================================================================================
	//==============================================ONCREATE================================================================================
	//======================================================================================================================================

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_prod_mgmt_his);


        m_thisApp = (HnDistApplication) getApplication();
        // Number of rows asked for per request, both for the first page and for each page loaded
        // while scrolling.
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();


		//데이터 베이스 오브젝트 설정
		m_dbAdapter = new DBAdapter(this);
        // The database is opened only long enough to read the user row and is closed again below.
        m_dbAdapter.open();


        //parameter 전달받음
        m_div = getIntent().getStringExtra("div");
        m_itemName = getIntent().getStringExtra("item");
        m_itemCode = getIntent().getStringExtra("itemCode");
        
        TextView item = (TextView) findViewById(R.id.prod_mgmt_his_item_name);
        item.setText(m_itemName + " 생산이력");

        //사용자 계정 테이블에서 사용자 ID 추출 (안드로이드가 실행되고 있는 디바이스의 사용자 ID)
        Cursor cursor = m_dbAdapter.retrieveUser(1);

        // When the user table is empty, both codes fall back to a fixed literal, so a request can
        // still be built.
        if (cursor.getCount() != 0) {
            m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));            // 업체코드
            m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
        } else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
        }
        cursor.close();


        //데이터 베이스 오브젝트 클로즈
        m_dbAdapter.close();


        // 조회일자선택 버튼
        Button btn = (Button) findViewById(R.id.sales_headq_period_btn);
        // The period button opens the calendar dialog instead of stepping the period; see onClick.
        btn.setOnClickListener(this);

        Button pre_month_btn = (Button) findViewById(R.id.sales_headq_pre_month_btn);
        pre_month_btn.setOnClickListener(this);
        // The previous-month and previous-day captions are set here; the current-month and today
        // captions are rewritten by getRequestPeriod.
        pre_month_btn.setText("<전월");

        // 당월 버튼
        m_prod_cur_month_btn = (Button) findViewById(R.id.sales_headq_cur_month_btn);
        m_prod_cur_month_btn.setOnClickListener(this);

        Button yesterday_btn = (Button) findViewById(R.id.sales_headq_yesterday_btn);
        yesterday_btn.setOnClickListener(this);
        yesterday_btn.setText("<전일");

        // 당일 버튼
        m_prod_today_btn = (Button) findViewById(R.id.sales_headq_today_btn);
        m_prod_today_btn.setOnClickListener(this);
        
        ImageView refreshBtn = (ImageView) findViewById(R.id.sales_headq_refresh);
        refreshBtn.setOnClickListener(this);

        // The period label and the two caption buttons must be looked up before getRequestPeriod
        // runs, because that method writes to them.
        m_period = (TextView) findViewById(R.id.sales_headq_period);  
        
        Calendar cal = Calendar.getInstance();
        
        this.m_curYear = this.m_reqYear = this.m_eYear = this.m_sYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12. All four date sets start
        // equal to today.
        this.m_curMonth = this.m_reqMonth = this.m_eMonth = this.m_sMonth = cal.get(Calendar.MONTH) + 1;
        this.m_curDay = this.m_reqDay = this.m_eDay = this.m_sDay = cal.get(Calendar.DAY_OF_MONTH);
        // Type 4 with the working date equal to today takes no step forward, so the first period
        // is today alone, with start and end on the same date.
        this.m_btnType = 4;
        
        getRequestPeriod(this.m_btnType);

        // 생산이력 엘리먼트를 저장할 array
        m_prodMgmtHisData = new ArrayList<ProdMgmtHisData>();

        // array adapter 설정
        m_prodMgmtHisDataAdapter = new ProdMgmtHisDataAdapter(this, m_prodMgmtHisData);

        // listview 설정
        m_listView = (ListView) findViewById(R.id.prod_his_day_list);
        m_listView.setAdapter(m_prodMgmtHisDataAdapter);
        m_listView.setOnItemClickListener(this);
        m_listView.setOnScrollListener(this);
        m_listView.setDivider(null);
        
        m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 서버로 요청을 보낸다
        sendReqProdHisDataToServer(0, m_amountAtOnce);
        
	}
	
	//======================================================================================================================================
	//==============================================NEXT/PREVIOUS_MONTH_PERIOD==============================================================
	//======================================================================================================================================
	
	public void getRequestPeriod(int type){
		
		// The leap-year flag is computed from m_reqYear as it is on entry, before any branch
		// changes the year. A year divisible by 400 counts as leap, while one divisible by 100 but
		// not by 400 does not.
		int dateYoonYearFlag = 0;		//2월달 28일/29일 위한 플래그 
		
		if((this.m_reqYear % 4 == 0 && this.m_reqYear % 100 != 0) || (this.m_reqYear % 400 == 0))
           {
			dateYoonYearFlag 	= 1;	// 윤년
           }

		String day = "";
		String month = "";
		
		
		//조회기간 버튼(당월,당일,전월,전일)이 눌렸을때 시작일자, 종료일자 계산
		//당일
		if(type == 4){
			// The today branch starts from the current end date.
			this.m_reqYear = this.m_eYear;
			this.m_reqMonth = this.m_eMonth;
			this.m_reqDay = this.m_eDay;
			
			//현재날짜가 아니면 다음날 검색하도록
			if(this.m_curYear != this.m_reqYear || this.m_curMonth != this.m_reqMonth || this.m_curDay != this.m_reqDay)
			{	
				//1, 3, 5, 7, 8, 10, 12월
				if(this.m_reqMonth == 1||this.m_reqMonth == 3||this.m_reqMonth == 5||this.m_reqMonth == 7||this.m_reqMonth == 8||this.m_reqMonth == 10||this.m_reqMonth == 12)
				{
					// Months with 31 days roll over after day 31. Day 31 of month 12 becomes day 1
					// of month 1 in the next year.
					if(this.m_reqDay == 31)
					{
						this.m_reqDay = 1;
						if(this.m_reqMonth == 12)
						{
							this.m_reqYear++;
							this.m_reqMonth = 1;
						} else
						{
							this.m_reqMonth++;
						}
					} else
					{
						this.m_reqDay++;
					}

					//2월
				}else if(this.m_reqMonth 	== 2)
				{
					// February rolls over after day 29 in a leap year and after day 28 otherwise,
					// moving to day 1 of month 3.
					if(dateYoonYearFlag 	== 1)
					{
						if(this.m_reqDay 	== 29){
							this.m_reqDay = 1;
							this.m_reqMonth++;
						}
						else{
							this.m_reqDay++;
						}
					}
					else if(dateYoonYearFlag == 0)
					{
						if(this.m_reqDay 	== 28){
							this.m_reqDay = 1;
							this.m_reqMonth++;
						}
						else{
							this.m_reqDay++;
						}
					}
				}else
				{
					//4, 6, 9, 11월
					if(this.m_reqDay == 30){
						this.m_reqDay = 1;
						this.m_reqMonth++;
					}
					else{
						this.m_reqDay++;
					}
				}
			}
			
			day = Integer.toString(this.m_reqDay);
			month = Integer.toString(this.m_reqMonth);
			
			// A one-day period, so start and end get the same year, month and day.
			this.m_sYear = this.m_eYear = this.m_reqYear;
			this.m_sMonth = this.m_eMonth = this.m_reqMonth;
			this.m_sDay = this.m_eDay = this.m_reqDay;
			
			// Month and day are zero-padded so that, for example, month 3 and day 7 give "03" and
			// "07" in the YYYY.MM.DD string.
			if(month.length() == 1)
				month = "0" + month;
			
			if(day.length() == 1)
				day = "0" + day;
			
			this.m_startDate = Integer.toString(this.m_reqYear)+"."+month+"."+day;
			this.m_endDate = Integer.toString(this.m_reqYear)+"."+month+"."+day;
			
			m_period.setText(this.m_startDate);
			
		}
		//어제
		else if(type == 3)
		{
			// The yesterday branch starts from the current start date, so repeated presses keep
			// walking backwards.
			this.m_reqYear = this.m_sYear;
			this.m_reqMonth = this.m_sMonth;
			this.m_reqDay = this.m_sDay;
			
			// The branches are chosen by the month being left, since day 1 steps back to the last
			// day of the month before it. Month 1 goes to day 31 of month 12 in the previous year.
			if(this.m_reqMonth    		== 1){	//12월
				if(this.m_reqDay 		== 1){
					this.m_reqYear--;
					this.m_reqMonth = 12;
					this.m_reqDay = 31;
				}
				else{
					this.m_reqDay--;
				}
			}else if(this.m_reqMonth 	== 3)		// 2월(28/29일)
			{
				// Stepping back from day 1 of month 3 lands on day 29 of month 2 in a leap year
				// and on day 28 otherwise.
				if(this.m_reqDay 		== 1)
				{
					if(dateYoonYearFlag == 1){
						this.m_reqDay = 29;
					}else{
						this.m_reqDay = 28;
					}
					this.m_reqMonth--;
				}else{
					this.m_reqDay--;
				}

			}
			else if(this.m_reqMonth 	== 5 || this.m_reqMonth == 7 || this.m_reqMonth == 10 || this.m_reqMonth == 12){	// 4, 6, 9, 11월
				// Months 5, 7, 10 and 12 are preceded by 30-day months, so day 1 steps back to day
				// 30.
				if(this.m_reqDay	 	== 1)
				{
					this.m_reqDay = 30;
					this.m_reqMonth--;
				}
				else{
					this.m_reqDay--;
				}
			}
			else			//1, 3, 5, 7, 8, 10월	
			{
				// All other months are preceded by 31-day months.
				if(this.m_reqDay 	== 1){
					this.m_reqDay = 31;
					this.m_reqMonth--;
				}
				else{
					this.m_reqDay--;
				}
			}
			
			this.m_sYear = this.m_eYear = this.m_reqYear;
			this.m_sMonth = this.m_eMonth = this.m_reqMonth;
			this.m_sDay = this.m_eDay = this.m_reqDay;
			
			month = Integer.toString(this.m_eMonth);
			day = Integer.toString(this.m_eDay);
			
			
			if(month.length() == 1)
				month = "0" + month;
			if(day.length() == 1)
				day = "0" + day;
			
			this.m_startDate = Integer.toString(this.m_reqYear)+"."+month+"."+day;
			this.m_endDate = Integer.toString(this.m_reqYear)+"."+month+"."+day;
			
			m_period.setText(this.m_startDate);
			
		}
		// 당월
		else if(type == 2)
		{
			//현재날짜가 아니면 다음달 검색하도록
			if(this.m_curYear != this.m_reqYear || this.m_curMonth != this.m_reqMonth){
				// 12월
				if(this.m_reqMonth == 12)
				{
					// From month 12 it moves to month 1 of the next year, which ends on day 31.
					this.m_reqYear++;
					this.m_reqMonth = 1;
					this.m_reqDay = 31;
				}
				else if(this.m_reqMonth == 1)	// 2월(28/29일)
				{
					// From month 1 it moves to month 2, which ends on day 29 or 28 by the leap
					// flag.
					if(dateYoonYearFlag == 1){
						this.m_reqDay = 29;
					}else{
						this.m_reqDay = 28;
					}
					this.m_reqMonth++;
				}
				else if(this.m_reqMonth == 3 || this.m_reqMonth == 5 || this.m_reqMonth == 8 || this.m_reqMonth == 10)	// 4, 6, 9, 11월
				{
					// From months 3, 5, 8 and 10 it moves into a 30-day month.
					this.m_reqDay = 30;
					this.m_reqMonth++;
				}
				else{
					this.m_reqDay = 31;
					this.m_reqMonth++;
				}
			}
                       
            // In the current month the end day is cut to today, so the current month is shown from
            // day 1 up to today and not up to its last day.
            if(this.m_reqYear == this.m_curYear && this.m_reqMonth == this.m_curMonth){
            	this.m_reqDay = this.m_curDay;                            
            }

			month = Integer.toString(this.m_reqMonth);
			day = Integer.toString(this.m_reqDay);

            this.m_sYear = this.m_eYear = this.m_reqYear;
            this.m_sMonth = this.m_eMonth = this.m_reqMonth;
            // Month periods always start on day 1; the end day is the last day of the month, or
            // today for the current month.
            this.m_sDay = 1;
			this.m_eDay = this.m_reqDay;
			
            if(month.length() 	== 1)
                month 		= "0" + month;
            if(day.length() 	== 1)
                day 		= "0" + day;
			
            this.m_startDate 	= Integer.toString(this.m_reqYear)+"."+month+"."+"01";
            this.m_endDate 		= Integer.toString(this.m_reqYear)+"."+month+"."+day;
			
            m_period.setText(this.m_startDate + " ~ " + this.m_endDate);
			
		}	
		// 전월 
		else if(type == 1)
		{
			//12월			
			if(this.m_reqMonth == 1)
	    	{
				// From month 1 the previous-month step goes to month 12 of the previous year,
				// covering days 1 to 31.
				this.m_reqYear--; 
				this.m_reqMonth = 12; 
				this.m_reqDay = 31;
	    	}
	
			else if(this.m_reqMonth == 3)	// 2월(28/29일)
			{
				// Stepping back into month 2 ends the range on day 29 or 28.
				if(dateYoonYearFlag == 1){
					this.m_reqDay = 29;
				}else{
					this.m_reqDay = 28;
				}
				this.m_reqMonth--;
			}
			else if(this.m_reqMonth == 5 || this.m_reqMonth == 7 || this.m_reqMonth == 10 || this.m_reqMonth == 12)	// 4, 6, 9, 11월
			{
				// Months 5, 7, 10 and 12 step back into 30-day months.
				this.m_reqDay = 30;
				this.m_reqMonth--;
			}
			else{
				this.m_reqDay = 31;
				this.m_reqMonth= this.m_reqMonth - 1;
			}
			
			this.m_sYear = this.m_eYear = this.m_reqYear;
			this.m_sMonth = this.m_eMonth = this.m_reqMonth;
			this.m_sDay = 1;
			this.m_eDay = this.m_reqDay;
			
			month = Integer.toString(this.m_eMonth);
			day = Integer.toString(this.m_eDay);
				
			if(month.length() == 1)
				month = "0" + month;
			if(day.length() == 1)
				day = "0" + day;
			
			this.m_startDate = Integer.toString(this.m_reqYear)+"."+month+"."+"01";
		    this.m_endDate = Integer.toString(this.m_reqYear)+"."+month+"."+day;
			
			m_period.setText(this.m_startDate + " ~ " + this.m_endDate);
			
		}
		
			
		
		// 당월 , 당일 버튼 text 'UP' 세팅
        if(this.m_curYear == this.m_reqYear && this.m_curMonth == this.m_reqMonth && this.m_curDay == this.m_reqDay)
        {
        	m_prod_cur_month_btn.setText("당월");
        	m_prod_today_btn.setText("당일");
        	
        }
        else
        {
            // 당월 버튼 텍스트 UP
            if(this.m_curYear != this.m_reqYear)
            {
            	m_prod_cur_month_btn.setText("익월" + ">");
            	m_prod_today_btn.setText("익일" + ">");
            }
        	else if(this.m_curMonth != this.m_reqMonth)
        	{
            	m_prod_cur_month_btn.setText("익월" + ">");
            	m_prod_today_btn.setText("익일" + ">");
        	}
            else if(this.m_curDay != this.m_reqDay)
            {
            	m_prod_cur_month_btn.setText("당월" + ">");
            	m_prod_today_btn.setText("익일" + ">");
            	
            }

        }
        
		
	}
	
	

	//======================================================================================================================================
	//==============================================SEND_REQUEST_PROD_HIS_DATA_TO_SERVER====================================================
	//======================================================================================================================================

    public void sendReqProdHisDataToServer(int start_index, int bulkNum)
    {
        // With no start or end date only a toast is shown. No request starts and the lock and
        // start index stay as they were.
        if("".equals(this.m_startDate) || "".equals(this.m_endDate)){
            Toast.makeText(this, "조회 시작일과 종료일을 선택해야 합니다",Toast.LENGTH_LONG).show();
            return ;
        }

        // Stored before sending so that the handler can tell a first page (0), which replaces the
        // rows, from a later one, which is appended.
        m_startIdxForProdList 	= start_index;

        //파라미터 패키징
        m_param.clear();
        m_param.put("cp_code", m_cpCode);        // 업체코드
        m_param.put("div", m_div);
        m_param.put("item_code", m_itemCode);        // 아이템코드
        m_param.put("start_date", m_startDate);        // 조회 시작일
        m_param.put("end_date", m_endDate);
        // count is the page size and start_count the row offset; together they select one slice of
        // the server's list.
        m_param.put("count", Integer.toString(bulkNum));        // max.number of items
        m_param.put("start_count", Integer.toString(start_index));        // starting index for select query


        //서버로 자료 전송
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Prod_Mgmt_HisData.php", m_param, mResHandler, mProdMgmtHisDataHandler);
        serverRequest_insert.start();
        // The dialog is kept in the inherited m_pDialog so the response handler can dismiss it.
        m_pDialog = ProgressDialog.show(this, "", "생산정보 리스트요청을 전송하는 중...");

        // 서버에서 응답이 있는지 체크
        m_msgWaitHandler.sendEmptyMessage(0);        // start to countdown from a predefined value. if timeout happens, error message poped up
        // m_msgCnt is the inherited counter for the wait handler started on the line above, and it
        // is reset for this request.
        m_msgCnt = 0;

        // Locking here keeps onScroll from sending a second page request while this one is
        // pending.
        m_lockListView = true;
    }








//======================================================================================================================================
//===========================================CreateOption========================================================================
//======================================================================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

//======================================================================================================================================
//===========================================Option Selected========================================================================
//======================================================================================================================================	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle  bundle = new Bundle();

		// Handle item selection
		switch (item.getItemId()) {
		// The home item opens HeadqActivity with group 1 in its extras.
		case android.R.id.home:
            intent = new Intent (this, HeadqActivity.class);
			bundle.putInt("group", 1);
			intent.putExtras(bundle);
			startActivity(intent);
            return true;
        default:
            // Returning false leaves any other menu item to default handling.
            return false;
		}
	}	

//======================================================================================================================================
//===========================================OnClickListener============================================================================
//======================================================================================================================================
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		switch(viewId)
		{
		// Each period button resets the start index, records its type and recomputes the period
		// before the shared request at the end of the method.
		case R.id.sales_headq_cur_month_btn:
			this.m_startIdxForProdList = 0;
			this.m_btnType = 2;
			getRequestPeriod(m_btnType);
			break;

		// The period button only opens the calendar and returns early, so nothing is sent now;
		// onDismiss sends the request once a range is chosen.
		case R.id.sales_headq_period_btn:
			this.m_calendar = new CalendarDialog(this, "시작일을 선택하세요");

			this.m_calendar.setOnDismissListener(this);
			this.m_calendar.show();
			return;

		case R.id.sales_headq_pre_month_btn:
			this.m_startIdxForProdList = 0;
			this.m_btnType = 1;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_headq_refresh:
			// Refresh keeps the current period and only restarts from the first page.
			this.m_startIdxForProdList = 0;
			break;
		case R.id.sales_headq_today_btn:
			this.m_startIdxForProdList = 0;
			this.m_btnType = 4;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_headq_yesterday_btn:
			this.m_startIdxForProdList = 0;
			this.m_btnType = 3;
			getRequestPeriod(m_btnType);
			break;
		}

        // Every case that breaks out of the switch ends here and requests page 0, which makes the
        // handler replace the rows shown so far.
        sendReqProdHisDataToServer(0, m_amountAtOnce);
	}
	
//======================================================================================================================================
//===========================================ITEMCLICK LISTENER=========================================================================
//======================================================================================================================================
	@Override
	public void onItemClick(AdapterView<?> av, View v, int idx, long id) {

        Intent intent ;
		Bundle  bundle = new Bundle();
		// The tapped row's object, from which only the date is forwarded.
		ProdMgmtHisData 	data  	= (ProdMgmtHisData) av.getItemAtPosition(idx);
		
		// 조회시작일, 조회종료일이 있으면 상세내역 View 로 분기
        if(m_startDate != "" && m_endDate != "")
        {
            // Opens ProdMgmtDetailActivity for the tapped date, passing the company code, div,
            // item name and item code this screen was opened with.
            intent = new Intent (this, ProdMgmtDetailActivity.class);

            bundle.putString("cpCode", m_cpCode);
            
            bundle.putString("div", m_div);
            
            bundle.putString("date", data.getDate());
            
            bundle.putString("item", m_itemName);
            
            bundle.putString("itemCode", m_itemCode);
            
            
            intent.putExtras(bundle);
            
            startActivity(intent);

        }
		
	}	


//======================================================================================================================================
//==============================================ONSTATECHANGED==========================================================================
//======================================================================================================================================
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	//======================================================================================================================================
	//==============================================ONSCROLL================================================================================
	//======================================================================================================================================
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //특정 아이템이 displayed 였을때 새로운 아이템들을 로드
        if((m_maxNoOfProdList > m_prodMgmtHisData.size()) && ((firstVisibleItem >= totalItemCount - visibleItemCount) && (totalItemCount != 0)) && !m_lockListView)
        {
            Log.d("testTag", "Loading next items");
            // Continues from the offset the handler advanced after the previous page.
            sendReqProdHisDataToServer(m_startIdxForProdList, m_amountAtOnce);

        }


	}
	

//======================================================================================================================================
//==============================================ONDISMISS===============================================================================
//======================================================================================================================================


	@Override
	public void onDismiss(DialogInterface dialog) {
        // Only the calendar dialog registers this activity as its dismiss listener, so the cast is
        // to CalendarDialog.
        CalendarDialog calendar = (CalendarDialog)dialog;


        if(calendar.getStartDate() != "")
        {
            // The chosen start date is copied first, and the end date only when the calendar also
            // reports one; the range is applied and sent only in that case.
            this.m_startDate = calendar.getStartDate();

            if(calendar.getEndDate() != "")
            {
                this.m_endDate = calendar.getEndDate();

                if(calendar.getStartDate() != null && calendar.getEndDate() != null)
                {
                    m_period.setText(this.m_startDate + " ~ " + this.m_endDate);
                    // The old rows are cleared at once, before the reply arrives.
                    m_prodMgmtHisData.clear();
                    // Both dates are expected as year.month.day text; they are split on the dot
                    // and parsed into the start and end fields.
                    String[] startSplit = this.m_startDate.split("\\.");
                    this.m_sYear = Integer.parseInt(startSplit[0]);
                    this.m_sMonth = Integer.parseInt(startSplit[1]);
                    this.m_sDay = Integer.parseInt(startSplit[2]);

                    String[] endSplit = this.m_endDate.split("\\.");
                    this.m_eYear = Integer.parseInt(endSplit[0]);
                    this.m_eMonth = Integer.parseInt(endSplit[1]);
                    this.m_eDay = Integer.parseInt(endSplit[2]);
                    // The working date moves to the chosen end, so the day and month buttons step
                    // from the picked range afterwards.
                    this.m_reqYear = this.m_eYear;
                    this.m_reqMonth = this.m_eMonth;
                    this.m_reqDay = this.m_eDay;
                    // A chosen range always restarts from the first page.
                    sendReqProdHisDataToServer(0, m_amountAtOnce);
                    
                }
            }
        }

	}
	
	
	//======================================================================================================================================
	//==============================================PRODUCT_MANAGEMENT_HISTORY LISTENER=====================================================
	//======================================================================================================================================
	// 서버로 부터 받은 결과를 핸들러로 전달
    private ResponseHandler<String> mResHandler = new ResponseHandler<String> () {

        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
        {
            HttpEntity entity 			= response.getEntity();

            Bundle bundle 				= new Bundle();

            // msg object: to store a msg to be sent to the main(UI) thread.
            Message msg = mProdMgmtHisDataHandler.obtainMessage();

            // A null result is stored as is, and the handler reads it back as the parse-failure
            // case.
            bundle.putBundle("resp", ProdMgmtHisDataXmlParsing(entity));
        	
            msg.setData(bundle);

            mProdMgmtHisDataHandler.sendMessage(msg);

            return null;
        }
    };


    // 핸들러에서 전달 받은 내용중 실제 데이터를 추출하고 UI에 반영한다
    private Handler mProdMgmtHisDataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int i, nItems;

            // show result
            Bundle b;
            // The request thread is interrupted and the progress dialog dismissed first, whatever
            // the outcome.
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            b = msg.getData().getBundle("resp");

            // A null bundle means the parser threw. Only a first-page failure clears the list and
            // unlocks it; after a failed later page, m_lockListView stays true and onScroll sends
            // nothing more.
            if ( b == null) {

                Toast.makeText(ProdMgmtHisActivity.this, "생산이력 조회 오류입니다",Toast.LENGTH_SHORT).show();

                // 첫번째페이지 읽기인 경우는 리스트를 비우고 m_lockListView 를 false 로 설정
                if(m_startIdxForProdList == 0)
                {
                    m_prodMgmtHisData.clear();
                    m_lockListView = false;
                }

            }
            else
            {
                // All twelve lists must be present. The parser leaves out every list that stayed
                // empty, so a reply with no rows, or with any of these elements missing, goes to
                // the "no history" branch.
                if((b.getStringArrayList("period_target_qnty") != null) && 
                   (b.getStringArrayList("period_real_qnty") != null) && 
                   (b.getStringArrayList("period_diff_ratio")!= null) && 
                   (b.getStringArrayList("period_writer") != null) && 
                   (b.getStringArrayList("period_memo") != null) && 
                   (b.getStringArrayList("date") != null) && 
                   (b.getStringArrayList("target_qnty") != null) && 
                   (b.getStringArrayList("real_qnty") != null) && 
                   (b.getStringArrayList("diff_ratio") != null) && 
                   (b.getStringArrayList("writer") != null) && 
                   (b.getStringArrayList("memo") != null) && 
                   (b.getStringArrayList("count") != null)){
                    
                    // Groups digits in threes with no fraction, so 1234567 shows as "1,234,567"
                    // and a ratio of 12.6 shows as "13".
                    DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                    
                    // Only the first entry of each period list is used; together they form the
                    // summary for the whole period.
                    String period_target_qnty = formatter.format(Long.parseLong(b.getStringArrayList("period_target_qnty").get(0)));
                    
                    TextView prod_his_target_qnty = (TextView) findViewById(R.id.prod_his_target_qnty);
                    prod_his_target_qnty.setText(period_target_qnty);
                    
                    TextView prod_his_real_qnty = (TextView) findViewById(R.id.prod_his_real_qnty);
                    prod_his_real_qnty.setText(formatter.format(Long.parseLong(b.getStringArrayList("period_real_qnty").get(0))));
                    
                    TextView prod_his_diff_ratio = (TextView) findViewById(R.id.prod_his_diff_ratio);
                    // Target minus actual. With a target of 1000, an actual of 850 and a
                    // period_diff_ratio of 15, the label shows "150(15%)".
                    long diffRatio = (Long.parseLong(b.getStringArrayList("period_target_qnty").get(0)) - Long.parseLong(b.getStringArrayList("period_real_qnty").get(0)));
                    prod_his_diff_ratio.setText(formatter.format(diffRatio) + "(" + formatter.format(Float.parseFloat(b.getStringArrayList("period_diff_ratio").get(0))) + "%)");

                    TextView prod_his_writer = (TextView) findViewById(R.id.prod_his_writer);
                    prod_his_writer.setText(b.getStringArrayList("period_writer").get(0));

                    TextView prod_his_memo = (TextView) findViewById(R.id.prod_his_memo);
                    prod_his_memo.setText(b.getStringArrayList("period_memo").get(0));


                    // The server's total row count, taken from all_count, decides in onScroll
                    // whether more pages remain.
                    m_maxNoOfProdList 			= Integer.parseInt(b.getStringArrayList("count").get(0));
					                    
                    // A first page replaces the rows, while later pages are appended.
                    if(m_startIdxForProdList == 0){
                        m_prodMgmtHisData.clear();
                    }

                    nItems = b.getStringArrayList("date").size();

                    // Advanced by the rows in this reply; starting at 0 with 20 rows, the next
                    // request starts at 20.
                    m_startIdxForProdList = m_startIdxForProdList + nItems;
                    
                    for ( i = 0; i < nItems; i++) {

                        //해당날짜 불러오기
                        String date    			= b.getStringArrayList("date").get(i);
                    	
                        // Dates are expected as eight-digit YYYYMMDD text, and a shorter value
                        // makes substring throw. For example, 20 characters of date text split
                        // into year, month and day parts joined by dots.
                        String mDate      			= date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8);		//YYYY.MM.DD
                    	
                    	//생산계획 - 실적
                        long diffQnty = (Long.parseLong(b.getStringArrayList("target_qnty").get(i)) - Long.parseLong(b.getStringArrayList("real_qnty").get(i)));
                        

                        String prod_diff_ratio = formatter.format(diffQnty) + "(" + formatter.format(Float.parseFloat(b.getStringArrayList("diff_ratio").get(i)))  + "%)";
                        	
                        // Target and actual quantities are stored unformatted; only the difference
                        // text is formatted here.
                        m_prodMgmtHisData.add(new ProdMgmtHisData(
                                mDate,                                         				//기준일자
                                b.getStringArrayList("target_qnty").get(i),        	//생산계획
                                b.getStringArrayList("real_qnty").get(i),                    				//실적
                                prod_diff_ratio,       //생산계획차이
                                b.getStringArrayList("writer").get(i),              			//작성자
                                b.getStringArrayList("memo").get(i)));                       			//메모
                        

                        

                    }

                    // Unlocked only after the rows are added, so a scroll event cannot request the
                    // same offset twice.
                    m_lockListView = false;
                    m_prodMgmtHisDataAdapter.notifyDataSetChanged();
                }
                else {
                    /*
                     * 	목록이 없는 상태
                     */
                    Toast.makeText(ProdMgmtHisActivity.this, "생산이력이 없습니다",Toast.LENGTH_SHORT).show();

                    // 첫번째페이지 읽기인 경우는 리스트를 비우고 m_lockListView 를 false 로 설정
                    if(m_startIdxForProdList == 0)
                    {
                        // An empty first page clears the list and unlocks it; after an empty later
                        // page paging stays locked.
                        m_prodMgmtHisData.clear();
                        m_lockListView = false;

                    }
                }

            }

        }
    };


    //======================================================================================================================================
	//==============================================PARSE XML================================================================================
	//======================================================================================================================================

    public Bundle ProdMgmtHisDataXmlParsing(HttpEntity entity) {
        XmlPullParser xpp;
        String tag;
        boolean bset = false;
        int event_type;

    	ArrayList<String> periodTargetQntyArray     	= new ArrayList<String>();      //기간 생산계획
        ArrayList<String> periodRealQntyArray		= new ArrayList<String>();      //기간 실적
        ArrayList<String> periodDiffRatioArray    		= new ArrayList<String>();      //기간 차이비율
        ArrayList<String> periodWriterArray                   = new ArrayList<String>();      //기간 작성자
        ArrayList<String> periodMemoArray                   = new ArrayList<String>();      //기간 메모
        
        ArrayList<String> dateArray                     = new ArrayList<String>();      //기준일자
        ArrayList<String> targetQntyArray               = new ArrayList<String>();      //생산계획
        ArrayList<String> realQntyArray                 = new ArrayList<String>();      //실적
        ArrayList<String> diffRatioArray                = new ArrayList<String>();      //차이비율
        ArrayList<String> writerArray               = new ArrayList<String>();      //작성자
        ArrayList<String> memoArray                 = new ArrayList<String>();      //메모
        
        ArrayList<String> countArray                 = new ArrayList<String>();      //총 건수


        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness is on, so getName gives the local element name that the
            // comparisons below use.
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();

            // 읽기 시작
            xpp.setInput(entity.getContent(), "euc-kr");

            event_type = xpp.getEventType();
            tag = "";
            bset = true;

            while (event_type != XmlPullParser.END_DOCUMENT) {
                if (event_type == XmlPullParser.START_TAG) {
                    bset = true;
                    tag = xpp.getName();
                    // Writer and memo entries are added empty at their start tag and overwritten
                    // by any text. An empty element still adds an entry, which keeps these lists
                    // the same length as the date list.
                    if ("period_writer".equals(tag)) periodWriterArray.add("");
                    else if ("period_memo".equals(tag)) periodMemoArray.add("");
                    else if ("writer".equals(tag)) writerArray.add("");
                    else if ("memo".equals(tag)) memoArray.add("");

                } else if (event_type == XmlPullParser.END_TAG) {
                    // After an end tag the following text is ignored until the next start tag.
                    bset = false;
                } else if (event_type == XmlPullParser.TEXT) {
                    if (bset == true) {
                        if ("period_target_qnty".equals(tag)) {
                        	periodTargetQntyArray.add(xpp.getText());
                        } else if ("period_real_qnty".equals(tag)) {
                        	periodRealQntyArray.add(xpp.getText());
                        } else if ("period_diff_ratio".equals(tag)) {
                        	periodDiffRatioArray.add(xpp.getText());
                        } else if ("period_writer".equals(tag)) {
                        	// Replaces the empty entry added at the start tag, so no second entry
                        	// is added for the same element.
                        	periodWriterArray.set(periodWriterArray.size() - 1, xpp.getText());
                        } else if ("period_memo".equals(tag)) {
                        	periodMemoArray.set(periodMemoArray.size() - 1, xpp.getText());
                        } else if ("date".equals(tag)) {
                        	dateArray.add(xpp.getText());
                        } else if ("target_qnty".equals(tag)) {
                            targetQntyArray.add(xpp.getText());
                        } else if ("real_qnty".equals(tag)) {
                            realQntyArray.add(xpp.getText());
                        } else if ("diff_ratio".equals(tag)) {
                            diffRatioArray.add(xpp.getText());
                        } else if ("writer".equals(tag)) {
                            writerArray.set(writerArray.size() - 1, xpp.getText());
                        } else if ("memo".equals(tag)) {
                            memoArray.set(memoArray.size() - 1, xpp.getText());
                        } 
                        else if ("all_count".equals(tag)) {
                            countArray.add(xpp.getText());
                        }
                    }
                }

                event_type = xpp.next();
            }
        } catch (Exception e) {
            // Parse errors are logged and no result is returned.
            e.printStackTrace();
            return null;
        }

        Bundle bundle = new Bundle();

        // Only lists with at least one entry are put in the Bundle, and the handler treats a
        // missing key as no data.
        if(periodTargetQntyArray.size() != 0)    bundle.putStringArrayList("period_target_qnty", periodTargetQntyArray);
        if(periodRealQntyArray.size() != 0)   bundle.putStringArrayList("period_real_qnty", periodRealQntyArray);
        if(periodDiffRatioArray.size() != 0)  bundle.putStringArrayList("period_diff_ratio", periodDiffRatioArray);
        if(periodWriterArray.size() != 0)  bundle.putStringArrayList("period_writer", periodWriterArray);
        if(periodMemoArray.size() != 0)  bundle.putStringArrayList("period_memo", periodMemoArray);
        
        if(dateArray.size() != 0)           bundle.putStringArrayList("date", dateArray);
        if(targetQntyArray.size() != 0)             bundle.putStringArrayList("target_qnty", targetQntyArray);
        if(realQntyArray.size() != 0)          bundle.putStringArrayList("real_qnty", realQntyArray);
        if(diffRatioArray.size() != 0)             bundle.putStringArrayList("diff_ratio", diffRatioArray);
        if(writerArray.size() != 0)         bundle.putStringArrayList("writer", writerArray);
        if(memoArray.size() != 0)        bundle.putStringArrayList("memo", memoArray);
        if(countArray.size() != 0)        bundle.putStringArrayList("count", countArray);

        return bundle;

    }

}
