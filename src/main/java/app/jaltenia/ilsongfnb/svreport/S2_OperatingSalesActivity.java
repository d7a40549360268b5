/*
 * Menu screen that reads the user's company code and serial from the local database for the given
 * group, then opens one of five statistics screens. Each target is started with only the "group"
 * extra.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.jaltenia.ilsongfnb.HeadqProfitStatActivity;
import app.jaltenia.ilsongfnb.HeadqSalesStatActivity;
import app.jaltenia.ilsongfnb.HeadqSalesStatCardActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.ProviderSupplyHistoryActivity;

@SuppressWarnings("deprecation")
public class S2_OperatingSalesActivity extends MyBaseActivity implements View.OnClickListener 
{
	private DBAdapter m_dbAdapter;
	
	private int m_group;
	private String m_cpCode;
	private String m_mySerial;

    private String m_sp_code;
    private String m_sp_name;
	
	public void onCreate(Bundle savedInstanceState)    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_sales_main);
		
		// The group selects which stored user row is read and is forwarded to every screen opened
		// from here.
		m_group = getIntent().getIntExtra("group", 1);
		
		// 디비 호출-count
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		Cursor cur = m_dbAdapter.retrieveUser(m_group);

		m_sp_code = getIntent().getStringExtra("sp_code");
		m_sp_name = getIntent().getStringExtra("sp_name");

		
		// 커서로 값 복사해 두고 커서 닫기
		if(cur.getCount() != 0)
		{
			// Values are copied out before the cursor is closed; when no row exists, placeholder
			// codes are stored instead.
			m_cpCode = cur.getString(cur.getColumnIndex("cp_code"));
			m_mySerial = cur.getString(cur.getColumnIndex("my_serial"));
			cur.close();
		}
		else
		{
			m_cpCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			cur.close();
		}
		
		// 디비 닫기
		m_dbAdapter.close();

		LinearLayout rankState = (LinearLayout)findViewById(R.id.s3_rank_state);
		LinearLayout salesState = (LinearLayout)findViewById(R.id.s3_sales_state);
		LinearLayout card_salesState = (LinearLayout) findViewById(R.id.s3_card_sales_state);
		LinearLayout profitState = (LinearLayout)findViewById(R.id.s3_profit_state);
		LinearLayout orderList = (LinearLayout)findViewById(R.id.s3_orderlist);
		
		// 리스너 달기
		rankState.setOnClickListener(this);
		salesState.setOnClickListener(this);
		card_salesState.setOnClickListener(this);
		profitState.setOnClickListener(this);
		orderList.setOnClickListener(this);
	}
	
	// 리스타트했을때
	@Override
	public void onRestart() {
		super.onRestart();
	}

	// 종료되었을때
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    
	/**
	 * Maps each of the five menu layouts to its target activity; every branch puts the same
	 * "group" extra into a fresh Bundle.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// Created before the switch and shared by all branches; a click on any other view starts
		// nothing.
		Bundle extras = new Bundle();
		switch (v.getId()) {
		case R.id.s3_rank_state:
			intent = new Intent(S2_OperatingSalesActivity.this, S3_SpRankingStatActivity.class);
			extras.putInt("group", m_group);
			intent.putExtras(extras);
			startActivity(intent);
			break;
			
		case R.id.s3_sales_state:
			intent = new Intent(S2_OperatingSalesActivity.this, HeadqSalesStatActivity.class);
			extras.putInt("group", m_group);
			intent.putExtras(extras);
			startActivity(intent);
			break;
			
		case R.id.s3_orderlist:
			intent = new Intent(S2_OperatingSalesActivity.this, ProviderSupplyHistoryActivity.class);
			extras.putInt("group", m_group);
			intent.putExtras(extras);
			startActivity(intent);
			
			break;
		case R.id.s3_profit_state:
			intent = new Intent(S2_OperatingSalesActivity.this, HeadqProfitStatActivity.class);
			extras.putInt("group", m_group);
			intent.putExtras(extras);
			startActivity(intent);
			
			break;
		case R.id.s3_card_sales_state:
			intent = new Intent(S2_OperatingSalesActivity.this, HeadqSalesStatCardActivity.class);
			extras.putInt("group", m_group);
			intent.putExtras(extras);
			startActivity(intent);
			
			break;
		}
	}
}
