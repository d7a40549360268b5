package app.jaltenia.ilsongfnb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.svreport.SecuUtil;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.LoginActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends MyBaseActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener,
        View.OnLongClickListener {
    private static final int MY_PERMISSIONS_REQUEST = 0x65;

    private Cursor m_Cursor;

    // Database access
    private DBAdapter m_dbAdapter = new DBAdapter(this);

    private final static String TAG = MainActivity.class.getSimpleName();

    private ServerRequest serverRequest_insert = null;
    private HashMap <Object,Object> m_param = new HashMap <Object,Object>();

    private static int LOGIN_FOR_ALARM_CNT = 1;
    private static int GET_SW_VERSION = 2;

    private static int MAX_NUM_ENTITY = 8;      // max entity number

    // 지사명
    private String m_group;
    // 동적 버튼 생성용 레이아웃
    private LinearLayout m_dynamicLayout;
    // 동적 버튼배열
    private ArrayList<Button> m_BtnList;

    // 지사명
    private ArrayList<String> m_groupList;
    // 로그인 아이디
    private ArrayList<String> m_userIdList;
    // 비번
    private ArrayList<String> m_pwdList;
    // 매장명
    private ArrayList<String> m_entityNameList;

    // 버튼 관련 아이디
    private static int BUTTON_ID = 0;
    private int m_buttonId;
    private int m_cmd;

    private int m_alarmCnt;
    private String m_loginReason;

    private String m_myPhoneNumber;

    private int m_version;

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseInstanceId.getInstance().getToken();

        if(FirebaseInstanceId.getInstance().getToken()!=null) {
            Log.d(TAG,"token received");

            SecuUtil secuUtil = null;
            secuUtil = new SecuUtil(MainActivity.this, MainActivity.this);
            secuUtil.sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
        }

        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getResources().getString(R.string.PACKAGE_NAME), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        m_version = info.versionCode;
        ((HnDistApplication)this.getApplication()).setVersionName(info.versionName);

        // get my phone number
        m_myPhoneNumber = getMyPhoneNumber();

        m_cmd = GET_SW_VERSION;
        m_param.clear();
        serverRequest_insert = new ServerRequest(
                getResources().getString(R.string.SERVER_BASE_URL)+"Get_App_Version2.php",
                m_param, mResHandler, mGetVersionHandler);
        serverRequest_insert.start();

        // 전체 레이아웃 지정
        setContentView(R.layout.start_activity);
        // 등록분 버튼 클릭용 클릭 리스너 설정
        ((Button)findViewById(R.id.reg_entity)).setOnClickListener(this);
        // 동적 버튼 생성용 레이아웃 지정
        m_dynamicLayout = (LinearLayout)findViewById(R.id.linear_start);
        // 동적 버튼 생성용 레이아웃을 클리어함
        m_dynamicLayout.removeAllViews();

        // 지사명
        m_groupList = new ArrayList<String>();
        // 로그인 아이디
        m_userIdList = new ArrayList<String>();
        // 비번
        m_pwdList = new ArrayList<String>();
        // 매장명
        m_entityNameList = new ArrayList<String>();
        // 동적 버튼배열 리스트
        m_BtnList = new ArrayList<Button>();
        // db 연결
        m_dbAdapter.open();
        // 모든 엔티티 값들 가져옴
        m_Cursor = m_dbAdapter.retrieveAllEntity();
        // 각 엔티티 값들로 버튼 생성.
        for (int i=0; i<m_Cursor.getCount(); i++) {
            // 그룹명 저장
            m_groupList.add(m_Cursor.getString(
                    m_Cursor.getColumnIndex("classify")));
            // 아이디 저장
            m_userIdList.add(m_Cursor.getString(
                    m_Cursor.getColumnIndex("userId")));
            // 비번 저장
            m_pwdList.add(m_Cursor.getString(
                    m_Cursor.getColumnIndex("pwd")));
            // 매장 이름 저장
            m_entityNameList.add(m_Cursor.getString(
                    m_Cursor.getColumnIndex("entity_name")));
            // 버튼 생성
            Button btn = new Button(this);
            btn.setId(BUTTON_ID+i);
            btn.setOnClickListener(this);
            btn.setOnLongClickListener(this);
            btn.setText(m_Cursor.getString(
                    m_Cursor.getColumnIndex("entity_name")));
            m_BtnList.add(new Button(this));
            m_dynamicLayout.addView(btn, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            m_Cursor.moveToNext();
        }
        // db 연결 끝내기
        m_dbAdapter.close();

        // 등록된 계정이 1개이면 자동적으로 로그인 화면으로 이동
        if (getIntent().getStringExtra("new") == null)
            if (m_groupList.size() == 1) {
                Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
                Bundle bundle = new Bundle();
                // 로그인 아이디
                bundle.putString("id", m_userIdList.get(0));
                // 비번
                bundle.putString("pwd", m_pwdList.get(0));
                if ("1".equals(m_groupList.get(0)))
                    bundle.putInt("group", 1);    // 본사
                else if ("2".equals(m_groupList.get(0)))
                    bundle.putInt("group", 2);    // 매장
                else if ("3".equals(m_groupList.get(0)))
                    bundle.putInt("group", 3);    // 공급자
                else if ("5".equals(m_groupList.get(0)))
                    bundle.putInt("group", 5);    // 배송자
                else
                    return;
                // 버튼 아이디
                bundle.putInt("buttonId",0);
                // 버튼 이름
                bundle.putString("buttonName", m_entityNameList.get(0));
                intentLogin.putExtras(bundle);
                startActivity(intentLogin);
            }
        if (!hasPermissions(this, permissions)) {
            requestNecessaryPermissions(this, permissions, MY_PERMISSIONS_REQUEST);
        }
    }
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0x67;

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    public static void requestNecessaryPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
    private void showPermissionErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
        builder.setTitle("사용권한");
        builder.setIcon(R.drawable.dlg_icon);
        builder.setMessage("앱을 실행하기 위한 권한이 설정되어 있지 않습니다.");
        builder.setPositiveButton("확인",
                new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                });
        builder.show();
    }

    public String getMyPhoneNumber(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                }
                return "";
            } else {
                TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String phoneNumber = mgr.getLine1Number();
                if (phoneNumber == null) {
                    return null;
                } else {
                    if (phoneNumber.length() < 8) {
                        return phoneNumber;
                    } else {
                        return "010" + phoneNumber.substring(phoneNumber.length()-8);
                    }
                }
            }
        } else {
            TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = mgr.getLine1Number();
            if (phoneNumber == null) {
                return null;
            } else {
                if (phoneNumber.length() < 8) {
                    return phoneNumber;
                } else {
                    return "010" + phoneNumber.substring(phoneNumber.length() - 8);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionErrorDialog();
                }
                break;
        }
    }

    public void onRestart()
    {
        super.onRestart();

        // if there's only one entity, then move to previous activity(cause no entity here)
        if (m_groupList.size() == 1) {
            finish();
        }
    }

    public void onStop()
    {
        super.onStop();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onClick(View view) {
        // 등록버튼 클릭시
        if (view.getId() == R.id.reg_entity) {
            if (m_groupList.size() >= MAX_NUM_ENTITY) {
                Toast.makeText(MainActivity.this, "최대 8개 이상의 매장을 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            // 레이아웃 설정
            LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // 스피너 생성용 변수
            List<String> classifyStrList = new ArrayList<String>();

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            final LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.reg_entity_dialog, null);
            Spinner spinner = (Spinner) linear.findViewById(R.id.login_classify);

            classifyStrList.add("그룹을 선택하세요");
            classifyStrList.add("본사");
            classifyStrList.add("매장");
            classifyStrList.add("공급자");
            classifyStrList.add("배송자");
            // Application of the Array to the Spinner
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    MainActivity.this, R.layout.spinner_layout ,classifyStrList);
            // The drop down vieww
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            spinner.setAdapter(spinnerArrayAdapter);
            // 클릭 리스너 설정
            spinner.setOnItemSelectedListener(this);

            final TextView et_name = (TextView)linear.findViewById(R.id.entity_name);
            final TextView et_userId = (TextView)linear.findViewById(R.id.entity_userid);
            final TextView et_password = (TextView)linear.findViewById(R.id.entity_password);
            et_name.setText("");
            et_userId.setText("");
            et_password.setText("");

            // 다이얼로그 메시지
            builder.setTitle("로그인 버튼 등록");
            builder.setIcon(R.drawable.dlg_icon);
            builder.setView(linear);
            builder.setMessage("등록된 로그인 버튼을 삭제하고자할 때는 해당 버튼을 길게 눌러주세요");
            builder.setPositiveButton("등록",
                    new android.content.DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // 지사 선택 안되었을때
                            if ("".equals(m_group)) {
                                Toast.makeText(MainActivity.this, "등록할 그룹을 선택하세요", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String name = ((TextView)linear.findViewById(R.id.entity_name)).getText().toString();
                            String userId = "";
                            String password = "";
                            // 로그인 버튼 이름 입력 안되었을때
                            if ("".equals(name)) {
                                Toast.makeText(MainActivity.this, "등록할 로그인 버튼 이름을 입력하세요", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            userId = ((TextView)linear.findViewById(R.id.entity_userid)).getText().toString();
                            // 사용자 아이디 입력 안되었을때
                            if ("".equals(userId)) {
                                Toast.makeText(MainActivity.this, "등록할 사용자 아이디를 입력하세요", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            password = ((TextView)linear.findViewById(R.id.entity_password)).getText().toString();
                            // 사용자 비번 입력 안되었을때
                            if ("".equals(password)) {
                                Toast.makeText(MainActivity.this, "등록할 사용자 비밀번호를 입력하세요", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // db 오픈
                            m_dbAdapter.open();
                            m_dbAdapter.insertNewEntity(userId, password, m_group, name);
                            // db 닫기
                            m_dbAdapter.close();
                            // 마무리
                            finish();
                            Intent intentMain = new Intent(MainActivity.this, MainActivity.class);
                            startActivity(intentMain);
                        }
                    });
            builder.setNegativeButton("취소", null);
            builder.show();
        }
        else {
            Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
            Bundle bundle = new Bundle();
            // 로그인 아이디
            bundle.putString("id", m_userIdList.get(view.getId()));
            // 비번
            bundle.putString("pwd", m_pwdList.get(view.getId()));
            if ("1".equals(m_groupList.get(view.getId())))
                bundle.putInt("group", 1);    // 본사
            else if ("2".equals(m_groupList.get(view.getId())))
                bundle.putInt("group", 2);    // 매장
            else if ("3".equals(m_groupList.get(view.getId())))
                bundle.putInt("group", 3);    // 공급자
            else if ("5".equals(m_groupList.get(view.getId())))
                bundle.putInt("group", 5);    // 배송자
            else
                return;
            // 버튼 아이디
            bundle.putInt("buttonId",view.getId());
            // 버튼 이름
            bundle.putString("buttonName", m_entityNameList.get(view.getId()));
            intentLogin.putExtras(bundle);
            startActivity(intentLogin);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            super.onKeyDown(keyCode, msg);
        }
        if(msg.getAction()==KeyEvent.ACTION_DOWN)  {
            if(keyCode==KeyEvent.KEYCODE_BACK) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("종료 확인");
                builder.setIcon(R.drawable.dlg_icon);
                builder.setMessage("종료하시겠습니까?");
                builder.setPositiveButton("확인",
                        new android.content.DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                moveTaskToBack(true);
                                android.os.Process.killProcess(android.os.Process.myPid());

                            }
                        });
                builder.setNegativeButton("취소", null);
                builder.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // 그룹미선택시
        if (pos == 0) {
            m_group = "";
        }
        // 본사일때
        else if (pos == 1) {
            m_group = "1";
        }
        // 매장일때
        else if (pos == 2) {
            m_group = "2";
        }
        // 공급자일때
        else if (pos == 3) {
            m_group = "3";
        }
        // 배송자일때
        else {
            m_group = "5";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public boolean onLongClick(final View tabView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 다이얼로그 메시지
        builder.setTitle("로그인탭 삭제 확인");
        builder.setIcon(R.drawable.dlg_icon);
        builder.setMessage("삭제하시겠습니까?");
        builder.setPositiveButton("확인",
                new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // db 오픈
                        m_dbAdapter.open();
                        m_dbAdapter.deleteEntity(m_entityNameList.get(tabView.getId()));
                        // db 닫고 종료
                        m_dbAdapter.close();
                        // 마무리
                        finish();
                        Intent intentMain = new Intent(MainActivity.this, MainActivity.class);
                        startActivity(intentMain);
                    }
                });
        builder.setNegativeButton("취소", null);
        builder.show();
        return true;
    }

    private ResponseHandler <String> mResHandler = new ResponseHandler <String> () {
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException
        {
            HttpEntity entity = response.getEntity();
            Message msg;
            Bundle bundle = new Bundle();

            if (m_cmd == LOGIN_FOR_ALARM_CNT) {
                msg = mLoginForAlarmHandler.obtainMessage();
                bundle.putString("resp", loginXmlParsing(entity));
                msg.setData(bundle);
                mLoginForAlarmHandler.sendMessage(msg);
            } else {
                msg = mGetVersionHandler.obtainMessage();
                bundle.putBundle("resp", GetVersionXmlParsing(entity));
                msg.setData(bundle);
                mGetVersionHandler.sendMessage(msg);
            }
            return(null);
        }
    };

    // 버전 조회 결과를 처리하는 핸들러
    private Handler mGetVersionHandler = new Handler() {
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();

            Bundle bundle = msg.getData();
            bundle = bundle.getBundle("resp");

            if (bundle == null) {
                Toast.makeText(MainActivity.this, "버젼정보 조회 오류입니다", Toast.LENGTH_SHORT).show();
            } else {
                if (bundle.getStringArrayList("version") == null) {
                Toast.makeText(MainActivity.this, "버젼정보가 없습니다", Toast.LENGTH_SHORT).show();
                } else {
                    // compare to the server version
                    String net_version = bundle.getStringArrayList("version").get(0);
                    if (m_version < Integer.parseInt(net_version)) {
                        // 현재 버전이 서버에 있는 최신 버전보다 낮으면 다운로드로 이동함
                        Toast.makeText(MainActivity.this, "버젼이 업데이트되어 최신버젼 다운로드로 이동합니다.", Toast.LENGTH_LONG).show();
                        Intent downIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="+
                                        getResources().getString(R.string.PACKAGE_NAME)));
                        MainActivity.this.startActivity(downIntent);
                    }
                }
            }
            // 알람수 갖고오기
            if (m_groupList.size() > 1) {
                m_buttonId = 0;
                LoginForAlarmCount(m_buttonId,
                        m_groupList.get(m_buttonId),
                        m_userIdList.get(m_buttonId),
                        m_pwdList.get(m_buttonId));
            }
        }
    };

    // 로그인 결과를 처리하는 핸들러
    private Handler mLoginForAlarmHandler = new Handler() {
        public void handleMessage(Message msg) {
            HnDistApplication myapp = (HnDistApplication)MainActivity.this.getApplication();
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            String result = "";
            result = msg.getData().getString("resp");
            if ("ok".equals(result)) {
                myapp.setGlobalUnCheckAlarmCnt(m_buttonId, m_alarmCnt);
            }
            m_buttonId++;

            if (m_userIdList.size() > m_buttonId) {
                LoginForAlarmCount(m_buttonId,
                        m_groupList.get(m_buttonId),
                        m_userIdList.get(m_buttonId),
                        m_pwdList.get(m_buttonId));
            } else {
                int buttonCnt = myapp.getMaxNumOfLoginBtn();
                int maxCnt = 0;
                for (int i=0; i<buttonCnt; i++) {
                    if (maxCnt < myapp.getGlobalUnCheckAlarmCnt(i)) {
                        maxCnt = myapp.getGlobalUnCheckAlarmCnt(i);
                    }
                }
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", maxCnt);
                intent.putExtra("badge_count_package_name", getResources().getString(R.string.PACKAGE_NAME));
                intent.putExtra("badge_count_class_name", getResources().getString(R.string.CLASS_FOR_BADGE));
                sendBroadcast(intent);
            }
        }
    };

    // 로그인해서 읽지 않은 알람 갖고오기
    public void LoginForAlarmCount(int buttonId, String group, String id, String pwd) {
        m_cmd = LOGIN_FOR_ALARM_CNT;
        m_param.clear();
        m_param.put("login_group", group);
        m_param.put("login_id", id);
        m_param.put("login_pw", pwd);
        m_param.put("login_telnum", m_myPhoneNumber);

        // 읽지 않은 알람카운트를 같이 갖고옮
        m_param.put("read_telnum", m_myPhoneNumber);
        serverRequest_insert = new ServerRequest(
                getResources().getString(R.string.SERVER_BASE_URL)+"Get_User_Login.php",
                m_param, mResHandler, mLoginForAlarmHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(this, "", "데이터를 읽어오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    // xml 파싱해서 서버에 있는 앱 버전 목록 가져오기
    public Bundle GetVersionXmlParsing(HttpEntity entity) {
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        String tag_root = "";
        boolean matchPrevious = false;
        Bundle bundle = new Bundle();
        ArrayList<String> versionList = new ArrayList<String>();

        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            parser = factory.newPullParser();
            parser.setInput(entity.getContent(), "euc-kr");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag_root = parser.getName();
                    matchPrevious = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (matchPrevious) {
                        if ("version".equals(tag_root)) {
                            versionList.add(parser.getText());
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    matchPrevious = false;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versionList.size() != 0) {
            bundle.putStringArrayList("version", versionList);
        }
        return bundle;
    }

    // xml 파싱해서 로그인이 성공했는지 실패했는지 확인(로그인을 통해 읽지 않은 알람 갯수 갖오기용)
    public String loginXmlParsing(HttpEntity entity) {
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        String tag_root = "";
        String tagValue = "";
        boolean matchPrevious = false;

        String loginResult = "";

        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            parser = factory.newPullParser();
            parser.setInput(entity.getContent(), "euc-kr");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag_root = parser.getName();
                    matchPrevious = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (matchPrevious) {
                        if ("result".equals(tag_root)) {
                            tagValue = parser.getText();
                            loginResult = tagValue;
                        } else if ("noncheck_count".equals(tag_root)) {
                            tagValue = parser.getText();
                            m_alarmCnt = Integer.parseInt(tagValue);
                        } else if ("reason".equals(tag_root)) {
                            tagValue = parser.getText();
                            m_loginReason = tagValue;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    matchPrevious = false;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("true".equals(loginResult))
            return "ok";
        else {
            return "nok";
        }
    }
}
