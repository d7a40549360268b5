/*
 * Sends the current Firebase registration token to a server, but only when the local database
 * holds a user row for the application's current user index and that row's alarm value is not "0".
 * setParam reads the user's id and class code from the same row, maps the class code to a group
 * number and puts both, with the token, into the request map. A ServerRequest thread posts the
 * map, mResHandler turns the reply body into one of three result strings on that thread, and
 * mHandler receives it on the thread that built the service. serverRequest_insert must already be
 * set when mHandler runs, because the handler interrupts it first.
 */
package app.jaltenia.ilsongfnb;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.jaltenia.ilsongfnb.unique.DBAdapter;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * FCM 인스턴스 관련 클래스
 * 메세지 수신과는 다르게 관리된다.(일명 REGISTRATION TOKEN)이란 것
 *
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    /**
     * Holds the request started by the latest sendRegistrationToServer call; each call replaces
     * it, and mHandler interrupts whichever one is stored.
     */
    private ServerRequest serverRequest_insert = null;

    /*
        FirebaseIDService가 등록 토큰을 생성할때 호출
     */
    @Override
    public void onTokenRefresh() {
        // Called by Firebase whenever the token is created or replaced, so the server is sent each
        // new value.
        String token = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "token = " + token);
        sendRegistrationToServer(token);
    }

    /*
        - 서버에 토큰을 전송한다.
     */
    public void sendRegistrationToServer(String regid){
        Log.d("testTag", "등록ID : " + regid);     //regid
        // The application-wide index picks which stored user row is read, both here and in
        // setParam, so both reads see the same user.
        int globalInt = ((HnDistApplication) this.getApplication()).getGlobalInt();
        DBAdapter db = new DBAdapter(MyFirebaseInstanceIDService.this);
        db.open();
        Cursor c = db.retrieveUserFieldValue(globalInt, "alarm");
        // With no user row, the cursor and database are closed and nothing goes over the network.
        if (c.getCount() == 0) {
            c.close();      //사용자 정보가 없으면 등록하지 않는다.
            db.close();
            return;
        }
        // Only the exact string "0" stops registration; any other alarm value, including null,
        // falls through to the send branch.
        if ("0".equals(c.getString(c.getColumnIndex("alarm")))) {
            //알람 설정값이 0이면 서버에 등록하지 않는다.
            c.close();
            db.close();
            return;
        }else{
            c.close();
            db.close();

            HashMap<Object, Object> nameValuePairs = new HashMap<Object, Object>();
            setParam(nameValuePairs,regid);
            // The endpoint is the GCM_URL string resource with the JSP name appended; mResHandler
            // reads the reply and mHandler receives the result.
            this.serverRequest_insert = new ServerRequest(getResources().getString(R.string.GCM_URL)+"put_gcm_alarmid_insert.jsp", nameValuePairs, mResHandler, mHandler);
            this.serverRequest_insert.start();
        }
    }
    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs the
     * service.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();

            Bundle bundle = msg.getData();
            // The value is always one of "insert-success", "delete-success" or "fail", as set by
            // mResHandler.
            String result = bundle.getString("result");
            if(result.equals("insert-success")){
            }else if(result.equals("delete-success")){
            }
        }
    };

    /**
     * Runs on the request thread: the body is read, trimmed and compared exactly, so "
     * insert-success\n" maps to "insert-success" while "Insert-success" maps to "fail". It returns
     * null because the result travels by message instead.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){
        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();

            String temp = EntityUtils.toString(entity);
            temp = temp.trim();

            if(temp.equals("insert-success"))
                bundle.putString("result", "insert-success");
            else if(temp.equals("delete-success"))
                bundle.putString("result", "delete-success");
            else
                bundle.putString("result", "fail");
            msg.setData(bundle);
            mHandler.sendMessage(msg);

            return null;
        }
    };

    /**
     * Fills the map only when the user row exists; otherwise it closes the cursor and database and
     * leaves the map as it was.
     */
    public void setParam(HashMap<Object, Object> nameValuePairs, String alarmId){
        String class_id ="";
        String user_id ="";

        DBAdapter db = new DBAdapter(this);
        db.open();
        Cursor c = db.retrieveUser(((HnDistApplication) this.getApplication()).getGlobalInt());
        if(c.getCount()!=0){
            user_id = c.getString(c.getColumnIndex("userId"));
            class_id = c.getString(c.getColumnIndex("classify"));
            // A classify value that is not a decimal integer makes parseInt throw
            // NumberFormatException.
            int i_class_id = Integer.parseInt(class_id);
            c.close();
            db.close();
            // Maps class codes to server groups: 1 stays 1, 9 becomes 2, 2 to 8 become 3, and
            // anything else (0, negatives, 10 and up) becomes 5; for example classify "4" sends
            // user_group "3".
            if(1 == i_class_id){
                i_class_id=1;
            }else if(9 == i_class_id){
                i_class_id=2;
            }else if(2 <= i_class_id && i_class_id <=8){
                i_class_id=3;
            }else{
                i_class_id=5;
            }

            nameValuePairs.put("user_group", String.valueOf(i_class_id));
            nameValuePairs.put("loginid", user_id);
            nameValuePairs.put("alarmid", alarmId);
        }else{
            c.close();
            db.close();
            return;
        }
    }


}
