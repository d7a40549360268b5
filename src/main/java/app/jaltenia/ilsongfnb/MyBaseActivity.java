package app.jaltenia.ilsongfnb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * MyBaseActivity 화면공통화면 
 * 타이틀바 공통화면 참조
 * 에러발생시 대응처리 화면
 *
 */
public class MyBaseActivity extends Activity{
	protected int m_msgCnt =0;									//메시지 수신 타임아웃 Check를 위한 카운터 관리 변수
	protected boolean  m_able_to_send = true;						//쓰레드간 충돌을 막아보기 위한 방편 
	private int m_msgWaitingCnt;									//메시지 대기 회수(1분단위)
	private Context m_myContext;									//Context 변수
	protected ProgressDialog m_pDialog;
	/**
	 * Each message re-posts itself every 60 seconds while m_pDialog is showing. The dialog is
	 * dismissed once m_msgCnt exceeds m_msgWaitingCnt. For example, with a limit of 2 the counts
	 * run 0, 1, 2, and the fourth check, about three minutes after the first, times out.
	 */
	protected Handler m_msgWaitHandler = new Handler() {			//메시지 수신 타임아웃 Check를 위한 핸들러 

		@Override
		public void handleMessage(Message msg) {
			if(m_pDialog!=null){
				if(m_msgCnt > m_msgWaitingCnt){
					if (!((Activity) m_myContext).isFinishing() && m_pDialog != null) {
						m_pDialog.dismiss();	
					}
					m_msgCnt=0;
					Toast.makeText(m_myContext, "오류]통신지연으로 에러가 발생하였습니다.", Toast.LENGTH_SHORT).show(); 
					// Sending is enabled again after a timeout, so the screen can retry.
					m_able_to_send = true;
				}else{
					m_msgCnt++;
					if(m_pDialog.isShowing()){
						m_msgWaitHandler.sendEmptyMessageDelayed(0, 60*1000);
					}else{
						// A closed dialog means the reply arrived, so the counter resets and no
						// further check is posted.
						m_msgCnt=0;							//정상적으로 메시지가 수신되었다면 가능하다.
					}
				}
			}
		}
		
	};
	/** 
     * Called when the activity is first created.  
     * 대기 회수를 읽고, 홈 버튼과 전체화면을 설정한다.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be read before the handler runs, because every check compares against it.
		this.m_msgWaitingCnt = ((HnDistApplication) this.getApplication()).getMsgWaitingCnt();
        // The handler casts this to Activity, so it must stay the activity itself.
        m_myContext = this;
		if(Build.VERSION.SDK_INT >= 14){
			if(getActionBar()!=null){
				getActionBar().setHomeButtonEnabled(true);
			}
		}
    getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
