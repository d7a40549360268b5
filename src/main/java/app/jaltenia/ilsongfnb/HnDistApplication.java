/*
 * Holds app-wide state for the life of the process: the user group, login id, version name,
 * authority value, page size, badge counts and several maps of item lists keyed by string.
 * Activities reach it by casting getApplication(), as HeadqStockLogActivity does to read the page
 * size. onCreate sets the defaults before any activity runs. The map getters return the maps
 * themselves, so a change made through one is seen by every caller.
 */
package app.jaltenia.ilsongfnb;

import android.app.Application;

import app.jaltenia.ilsongfnb.unique.ItemListData;

import java.util.ArrayList;
import java.util.HashMap;

public class HnDistApplication extends Application {
    
	private int m_group;
	private int m_amountAtOnce;
	private int m_unCheckQnACnt;
	private int m_unCheckReportCnt;
	/**
	 * Sized by MAX_NUM_LOGIN_BTN, which is static and so is already 8 when this field is set.
	 * Valid badge indexes are therefore 0 to 7, and any other index makes the getter and setter
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private int [] m_badgeCnt = new int[MAX_NUM_LOGIN_BTN];
	private String m_loginId;
	private String m_versionName;
	private boolean	m_listChange;
	private int m_max_num_login_button;
	private int m_msgWaitingCnt;
	private static int MAX_NUM_LOGIN_BTN = 8;
	/**
	 * Authority value used until setAuth is called.
	 */
	private String m_auth = "0";

	private HashMap<String,String[]> m_tpItemClassifyStrHashMap = new HashMap<String,String[]>();
	private HashMap<String,Integer[]> m_tpItemClassifyIdxHashMap = new HashMap<String,Integer[]>();
	private HashMap<String,ArrayList<ItemListData>> m_tpItemHashMap = new HashMap<String,ArrayList<ItemListData>>();
	private HashMap<String,ArrayList<ItemListData>> m_tpItemPrevHashMap = new HashMap<String,ArrayList<ItemListData>>();
	private HashMap<String,ArrayList<ItemListData>> m_tpItemStatHashMap = new HashMap<String,ArrayList<ItemListData>>();
	private HashMap<String,ArrayList<ItemListData>> m_tpItemPeriMap = new HashMap<String,ArrayList<ItemListData>>();
	private HashMap<String,ArrayList<ItemListData>> m_tpPrevOrderHashMap = new HashMap<String,ArrayList<ItemListData>>();

	@Override
	public void onCreate() {
        super.onCreate();

        m_group = 1;	// 앱 초기구동시 사용자 그룹은 본사가 기본이다(본사:1, 가맹점:0)

        // Page size for list requests. No setter exists for it, so it stays 30.
        m_amountAtOnce = 30;
        m_msgWaitingCnt = 3;
        m_max_num_login_button = MAX_NUM_LOGIN_BTN;
        
        for (int cnt=0; cnt<MAX_NUM_LOGIN_BTN; ++cnt)
        	m_badgeCnt[cnt] = 0;

        m_loginId = "";
        m_versionName = "";

    }

    @Override
    public void onTerminate() {
            super.onTerminate();
    }
    
    /**
     * Reads false until setListChange is called, because boolean fields start as false.
     */
    public boolean getListChange() { return m_listChange; }
    public void setListChange(boolean s) { m_listChange = s; }

    public String getVersionName() { return m_versionName; }
    public void setVersionName(String s) { m_versionName = s; }
    
    /**
     * Gets and sets the user group, where 1 is head office and 0 is store, as noted in onCreate.
     */
    public int getGlobalInt() { return m_group; }
    public void setGlobalInt(int s) { m_group = s; }

    public int getGlobalAmountAtOnce() { return m_amountAtOnce; }
    
    public int getGlobalUnCheckQnACnt() { return m_unCheckQnACnt; }
    public int getGlobalUnCheckReportCnt() { return m_unCheckReportCnt; }
    
    public int getGlobalUnCheckAlarmCnt(int idx) { return m_badgeCnt[idx]; }
    
    public int getMaxNumOfLoginBtn() { return m_max_num_login_button; }
    public int getMsgWaitingCnt() { return m_msgWaitingCnt; }
    public String getAuth() { return m_auth; }

    public HashMap<String,String[]> getTpItemClassifyStrMap() {return m_tpItemClassifyStrHashMap; }
    public HashMap<String,Integer[]> getTpItemClassifyIdxMap() {return m_tpItemClassifyIdxHashMap; }
    public HashMap<String,ArrayList<ItemListData>> getTpItemMap() {return m_tpItemHashMap; }
    public HashMap<String,ArrayList<ItemListData>> getTpItemPrevMap() {return m_tpItemPrevHashMap; }
    public HashMap<String,ArrayList<ItemListData>> getTpItemStatMap() {return m_tpItemStatHashMap; }
    public HashMap<String,ArrayList<ItemListData>> getTpItemPeriMap() {return m_tpItemPeriMap; }

    public HashMap<String,ArrayList<ItemListData>> getTpPrevOrderMap() {return m_tpPrevOrderHashMap; }

    public void setGlobalUnCheckQnACnt(int s) { m_unCheckQnACnt = s; }
    public void setGlobalUnCheckReportCnt(int s) { m_unCheckReportCnt = s; }
    /**
     * idx must be in the range 0 to 7, the same as for the getter.
     */
    public void setGlobalUnCheckAlarmCnt(int idx, int s) { m_badgeCnt[idx] = s; }
    
    public String getLoginId() { return m_loginId; }
    public void setLoginId(String s) { m_loginId = s; }
    
    public void setAuth(String s) { m_auth = s; }

}
