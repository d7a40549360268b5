/*
 * Shows the operating-support stores for the user group named by the launching Intent, as fetched
 * from the server by the cp_code stored for that group. onCreate reads the local user row, binds
 * the list view and calls sendReqSalesOperatingListToServer, which runs again on every onRestart.
 * mResHandler parses the XML reply with OperatingListXmlParsing into a Bundle of four parallel
 * string lists and posts it to mOperatingListHandler. That handler rebuilds the list and dismisses
 * the progress dialog. A tap opens the store's stage screen and a long press opens its basic-info
 * screen.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SalesOperatingListActivity extends MyBaseActivity
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Filled from the local user row in onCreate; of these, only m_cpCode is sent in the request
	 * below.
	 */
	private String m_myCode, m_myName, m_myClass, m_cpCode;
	private DBAdapter m_dbAdapter;
	
	/**
	 * Taken from the "group" extra, 1 when absent; it picks the local user row and is forwarded to
	 * both detail screens.
	 */
	private int m_group;

	/**
	 * Thread of the latest request; each response handler interrupts it once a reply has arrived.
	 */
	private ServerRequest serverRequest_insert = null;
	/**
	 * Reused for every request and cleared first, so no key from an earlier request is sent again.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	static final int CMD_GET_SALES_OPEN_STAGE = 1;
	/**
	 * Set before each request; mResHandler only parses and posts a reply while this equals
	 * CMD_GET_SALES_OPEN_STAGE.
	 */
	private int m_cmd;
	
	private ArrayList<SalesStageListData> m_salesStageListData;
	private SalesStageListAdapter m_salesStageListAdapter;
	private ListView m_listView;
	
	/**
	 * Set by a long press so that the tap which follows an unconsumed long press does not also
	 * open the stage screen; reset in onRestart when the user comes back.
	 */
	private boolean m_afterLongClick = false;
	
	private boolean m_helpLayout = false;

	
	static final int REQ_REPORT_LIST = 5;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_sales_stage_list);
		
		//db init
		m_dbAdapter = new DBAdapter(this);
		// The database is opened only to read the user row and is closed again before the views
		// are set up.
		m_dbAdapter.open();
		
		Intent intent = getIntent();
		m_group = intent.getIntExtra("group", 1);

		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
		// With no row for the group, fixed values are used and m_myClass stays null.
		if(cursor.getCount() != 0)
		{
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
			m_myName = cursor.getString(cursor.getColumnIndex("my_name"));
			m_myClass = cursor.getString(cursor.getColumnIndex("classify"));
			
			cursor.close();
		}
		else
		{
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_myName = "FFFFFF1";
			cursor.close();
		}
		m_dbAdapter.close();
		
    	TextView txtTitle = (TextView)findViewById(R.id.sales_store_list_title);
	    txtTitle.setText("운영지원 가맹점");
     
    	LinearLayout addLayout = (LinearLayout)findViewById(R.id.sales_add_store_linear);
    	// The shared layout's add-store row is hidden, since this screen only lists stores.
    	addLayout.setVisibility(View.GONE);
    	
	     // listview set
	    m_salesStageListData = new ArrayList<SalesStageListData>();
	    m_salesStageListAdapter = new SalesStageListAdapter(this, m_salesStageListData);
	    m_listView = (ListView)this.findViewById(R.id.sales_store_list);
	    // The adapter holds m_salesStageListData itself, so the handler refills that same list and
	    // then calls notifyDataSetChanged.
	    m_listView.setAdapter(m_salesStageListAdapter);
	    m_listView.setOnItemClickListener(this);
	    m_listView.setOnItemLongClickListener(this);
	    m_listView.setDivider(null);

		sendReqSalesOperatingListToServer();

	}
    
    @Override
    public void onRestart()
    {
    	super.onRestart();
    	// onRestart runs when the activity returns from a stopped state, such as coming back from
    	// a detail screen, so the stages shown are refreshed.
    	sendReqSalesOperatingListToServer();
    	
		m_afterLongClick = false;
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }

	//operating - supportList post
	public void sendReqSalesOperatingListToServer()
	{
		m_cmd = CMD_GET_SALES_OPEN_STAGE;
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Sales_Operating_SP_List.php",m_param,mResHandler,mOperatingListHandler);
		serverRequest_insert.start();
		
		// The dialog stays up until mOperatingListHandler dismisses it.
		m_pDialog = ProgressDialog.show(SalesOperatingListActivity.this, "", "운영지원 가맹점 가져오는 중...");
    	m_msgWaitHandler.sendEmptyMessage(0);
    	m_msgCnt = 0;
	}
	    
	private ResponseHandler<String> mResHandler =
    new ResponseHandler<String>()
    {
      @Override
      public String handleResponse(HttpResponse response) 
    	        throws ClientProtocolException, IOException 
      {
    	Bundle resBundle;
      	HttpEntity resEntity = response.getEntity();
      	
      	Bundle bundle = new Bundle();
      	// Only the parsed Bundle is passed on; the list and views are changed in
      	// mOperatingListHandler, which runs on the main thread where this activity created it. The
      	// returned string is null and carries nothing.
      	if(m_cmd == CMD_GET_SALES_OPEN_STAGE)
      	{
      		Message msg = mOperatingListHandler.obtainMessage();
			resBundle = OperatingListXmlParsing(resEntity);
			bundle.putBundle("resp", resBundle);
			msg.setData(bundle);
			mOperatingListHandler.sendMessage(msg);
      	}
		return null;
      }
    };
    
    private Handler mOperatingListHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
    		serverRequest_insert.interrupt();
      			
      		Bundle resp = msg.getData().getBundle("resp");
      		
      		m_salesStageListData.clear();
      		
      		int i = 0;
      		// A null Bundle means OperatingListXmlParsing caught an exception.
      		if(resp == null)
      		{
      			Toast.makeText(SalesOperatingListActivity.this, "요청전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
      		}
      		else
      		{
      			// A key is missing when its list stayed empty during parsing, so a reply with no
      			// stores ends up here and leaves the list empty.
      			if(resp.getStringArrayList("sp_name") == null 
      					|| resp.getStringArrayList("sp_code") == null 
      						|| resp.getStringArrayList("cur_stage") == null 
      							|| resp.getStringArrayList("cur_stage_no") == null)
      			{
      				Toast.makeText(SalesOperatingListActivity.this, "운영 가맹점이 없습니다", Toast.LENGTH_SHORT).show();
      			}
      			else
      			{
          			// All four lists are indexed by the sp_code count. An empty tag adds an empty
          			// string, so the lists stay in step.
          			for(i = 0; i < resp.getStringArrayList("sp_code").size(); i++)
          			{
          				// The first value is a 1-based row number, so index 0 is shown as "1".
          				m_salesStageListData.add( new SalesStageListData(
          						Integer.toString(i + 1),
          						resp.getStringArrayList("sp_name").get(i), 
          						resp.getStringArrayList("sp_code").get(i),
          						resp.getStringArrayList("cur_stage").get(i),
          						resp.getStringArrayList("cur_stage_no").get(i)) )  ;
          			}
      			}
      		}
  	
      		m_salesStageListAdapter.notifyDataSetChanged();
      		// Reached on every outcome, so the dialog never stays up once a reply has been
      		// handled.
      		m_pDialog.dismiss();

        }
    };

	
	/**
	 * Handles a reply that carries a single result value; only the exact text "true" counts as
	 * accepted, and a null Bundle counts as a send error.
	 */
	private Handler mDefaultHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
      			serverRequest_insert.interrupt();
      			
      			Bundle resp = msg.getData().getBundle("resp");

      			if(resp != null) 
      			{
        			String result = resp.getString("result");

      				if("true".equals(result))
      					Toast.makeText(SalesOperatingListActivity.this, "요청이 전송되었습니다.", Toast.LENGTH_SHORT).show();
      				else
      					Toast.makeText(SalesOperatingListActivity.this, "요청이 거절되었습니다.", Toast.LENGTH_SHORT).show();
      			}
      			else
      			{
      				Toast.makeText(SalesOperatingListActivity.this, "요청전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
      			}
      			
      			m_pDialog.dismiss();

        }
    };

    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
		Bundle bundle = new Bundle();
		SalesStageListData salesStageData = (SalesStageListData) l.getItemAtPosition(position);
		
		// The tap that follows a long press is dropped here; the flag stays set until onRestart.
		if(m_afterLongClick)
		{
			return;
		}
		
		Toast.makeText(this, "운영지원 가맹점의 진행상태를 선택했습니다", Toast.LENGTH_SHORT).show();

		Intent intent = new Intent(this, SalesOperatingSpProcessActivity.class);
		// The stage screen gets the store code, stage number, name and group; the info screen
		// below gets only the code and group.
		bundle.putString("sp_code", salesStageData.getSpCode());
		bundle.putString("cur_stage_no", salesStageData.getStageNo());
		bundle.putString("sp_name", salesStageData.getStoreName());
		bundle.putInt("group", m_group);

		intent.putExtras(bundle);
		startActivity(intent);
    }
    
    // List Item Long Click Listener
	public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id)
	{
		Bundle bundle = new Bundle();
		SalesStageListData salesStageData = (SalesStageListData) l.getItemAtPosition(position);
		m_afterLongClick = true;
		
		Toast.makeText(this, "운영지원 가맹점의 기초 정보를 선택했습니다", Toast.LENGTH_SHORT).show();
		
		// 가맹점 기본 정보
		Intent intent = new Intent(this, SalesOperatingSpInfoActivity.class);
		bundle.putString("sp_code", salesStageData.getSpCode());
		bundle.putInt("group", m_group);
		intent.putExtras(bundle);
		startActivity(intent);

		
		// Returning false leaves the event unconsumed, which is why onItemClick checks
		// m_afterLongClick.
		return false;
	}
	
	/**
	 * Walks the reply's pull-parser events and collects the text of each sp_name, sp_code,
	 * cur_stage and cur_stage_no element into its own list, in document order. It returns null on
	 * any parse or stream error; otherwise a Bundle holding only the lists that are not empty.
	 */
	public Bundle OperatingListXmlParsing(HttpEntity entity)
	{
    	ArrayList<String> sp_code_list = new ArrayList<String>();
    	ArrayList<String> sp_name_list = new ArrayList<String>();
    	ArrayList<String> cur_stage_list = new ArrayList<String>();
    	ArrayList<String> cur_stage_no_list = new ArrayList<String>();

    	Bundle resultBundle = new Bundle();
    	
    	try 
    	{    			
    	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    	    factory.setNamespaceAware(true);
    	    XmlPullParser xpp = factory.newPullParser();

    	    // The reply stream is decoded as EUC-KR.
    	    xpp.setInput(entity.getContent(), "euc-kr");

    	    int eventType = xpp.getEventType();
			String curTagName = "";
			// text is only taken between a start tag and its end tag
			boolean inTag = true;
			// Records whether the current element has given any text, so that its end tag knows
			// whether an empty entry is still owed.
			boolean gotText = false;
    	    while (eventType != XmlPullParser.END_DOCUMENT) 
    	    {
    	        if(eventType == XmlPullParser.START_TAG) 
    	        {
    	        	curTagName = xpp.getName();
    	        	inTag = true;
    	        	gotText = false;
    	        }
    	        else if(eventType == XmlPullParser.TEXT) 
    	        {
    	        	// An empty element gives no TEXT event, so its empty string is added at its end tag.
    	        	if(inTag)
    	        	{
    	        		gotText = true;
	    	        	if("sp_name".equals(curTagName))
	    	        	{
	    	        		sp_name_list.add(xpp.getText());
	    	        	}
	    	        	else if("sp_code".equals(curTagName))
	    	        	{
	    	        		sp_code_list.add(xpp.getText());
	    	        	}
	    	        	else if("cur_stage".equals(curTagName))
	    	        	{
	    	        		cur_stage_list.add(xpp.getText());
	    	        	}
	    	        	else if("cur_stage_no".equals(curTagName))
	    	        	{
	    	        		cur_stage_no_list.add(xpp.getText());
	    	        	}
    	        	}
    	        }
    	        else if(eventType == XmlPullParser.END_TAG)
    	        {
    	        	// For <sp_code>A1</sp_code><sp_name></sp_name>, the first end tag sees gotText
    	        	// true and adds nothing, while the second sees false and adds "" to
    	        	// sp_name_list, so both lists hold one entry each.
    	        	if(inTag && !gotText)
    	        	{
	    	        	if("sp_name".equals(curTagName))
	    	        		sp_name_list.add("");
	    	        	else if("sp_code".equals(curTagName))
	    	        		sp_code_list.add("");
	    	        	else if("cur_stage".equals(curTagName))
	    	        		cur_stage_list.add("");
	    	        	else if("cur_stage_no".equals(curTagName))
	    	        		cur_stage_no_list.add("");
    	        	}
    	        	// Whitespace between an end tag and the next start tag therefore lands outside
    	        	// any element and is skipped.
    	        	inTag = false;
    	        }
    	        
    	        eventType = xpp.next();
    	    }
    	} 
    	catch (Exception e) 
    	{
    	    e.printStackTrace();
    	    return null;
    	}
    	
    	// Empty lists are left out, so the handler sees null for that key and shows the no-stores
    	// message.
    	if(sp_name_list.size() != 0)
    		resultBundle.putStringArrayList("sp_name", sp_name_list);
    	if(sp_code_list.size() != 0)
    		resultBundle.putStringArrayList("sp_code", sp_code_list);
    	if(cur_stage_list.size() != 0)
    		resultBundle.putStringArrayList("cur_stage", cur_stage_list);
    	if(cur_stage_no_list.size() != 0)
    		resultBundle.putStringArrayList("cur_stage_no", cur_stage_no_list);
    	
    	return resultBundle;
	}
	
	/**
	 * Reads the text of a "result" element into a Bundle under the key "result". The loop stops at
	 * the first end tag, so only a result that comes before any element closes is read. It returns
	 * null on any parse or stream error.
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity)
	{
    	Bundle resultBundle = new Bundle();
    	
    	try 
    	{    			
    	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    	    factory.setNamespaceAware(true);
    	    XmlPullParser xpp = factory.newPullParser();

    	    xpp.setInput(entity.getContent(), "euc-kr");

    	    int eventType = xpp.getEventType();
			String curTagName = "";
    	    while (eventType != XmlPullParser.END_DOCUMENT) 
    	    {
    	        if(eventType == XmlPullParser.START_TAG) 
    	        {
    	        	curTagName = xpp.getName();
    	        }
    	        else if(eventType == XmlPullParser.TEXT) 
    	        {
    	        	if("result".equals(curTagName))
    	        	{
    	        		resultBundle.putString(curTagName, xpp.getText());
    	        	}
    	        }
    	        else if(eventType == XmlPullParser.END_TAG)
    	        {
    	        	// For <r><result>true</result></r>, "true" is stored and the loop ends at
    	        	// </result>, so later elements are never read.
    	        	break;
    	        }
    	        
    	        eventType = xpp.next();
    	    }
    	} 
    	catch (Exception e) 
    	{
    	    e.printStackTrace();
    	    return null;
    	}
    	
    	return resultBundle;
	}

}
