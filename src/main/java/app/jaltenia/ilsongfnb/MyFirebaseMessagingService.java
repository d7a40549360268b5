/*
 * Turns each incoming Firebase data message into a system notification that opens NotiActivity.
 * onMessageReceived reads the content and type fields, stores the decoded content and the web or
 * text type in instance fields, and then calls sendNotification, which reads those fields, so the
 * two steps must run in that order. The content is URL-decoded as EUC-KR and, if it contains "@#",
 * split into a title suffix and the body handed to NotiActivity as extras.
 */
package app.jaltenia.ilsongfnb;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * FCM[firebase Cloud Messaging]
 * Firebase를 이용한 푸시 메시지 수신 클래스
 *
 *  -  이 서비스에 수신되는 메세지는 onMessageReceived 에 의해 처리한다.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * These values travel to NotiActivity as the "gcmType" extra and must match the constants
     * declared there.
     */
    private static final int MSG_WEB = 1;
    private static final int MSG_TEXT =2;
    private String m_gcmData = null;
    private int m_msgType = MSG_WEB;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived");
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("content");

        String type = data.get("type");
        // Only the exact type "web" selects the web form; a missing or any other type is shown as
        // text.
        if("web".equals(type)){
            m_msgType = MSG_WEB;
        }else{
            m_msgType = MSG_TEXT;
        }
        // A missing content field becomes an empty string, so the decode and split steps never see
        // null.
        m_gcmData = body != null ? body : "";

        try {
            // Turns %XX escapes into EUC-KR characters and '+' into spaces, so "a+b" becomes "a
            // b"; if the charset is unsupported the undecoded text is kept.
            m_gcmData = URLDecoder.decode(m_gcmData,"euc-kr");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendNotification();

    }

    private void sendNotification(){
        String notice_title = getResources().getString(R.string.PUSH_ALARM_MSG1);
        String notice_content = getResources().getString(R.string.PUSH_ALARM_MSG2);
        String package_title = getResources().getString(R.string.MAIN_TITLE);

        Intent triggeredIntent = new Intent(this,NotiActivity.class);		//처리시 웹과 텍스트를 나누어서 처리해야한다.

        // Content "Notice@#hello" gives the title MAIN_TITLE + " Notice" and the body "hello";
        // with three pieces, such as "a@#b@#c", only "b" is kept as the body, and without "@#" the
        // whole content stays with the default title.
        String[] notiString = m_gcmData.split("@#");
        if(notiString.length > 1){
            notice_title  = package_title +" " + notiString[0];
            m_gcmData = notiString[1];
        }

        Bundle bun = new Bundle();
        bun.putString("gcmData", m_gcmData);
        bun.putInt("gcmType", m_msgType);
        // A random value from 0 to 999999 serves as both the notification id and the PendingIntent
        // request code, so each notification keeps its own extras; two messages that draw the same
        // number replace each other.
        int notId = (int)(Math.random() * 1000000);
        bun.putInt("notiId", notId);
        triggeredIntent.putExtras(bun);
        // Required because the activity is started from a service context rather than from an
        // activity.
        triggeredIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new extras
        // instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notId, triggeredIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(notice_title)
                        .setContentText(notice_content)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        notificationBuilder.mNotification.number += 1;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification is posted only to an existing channel; creating a channel
        // with an id that already exists is allowed, so this runs for every message.
        if( Build.VERSION.SDK_INT >= 26) {
            String channelTitle = getString(R.string.default_notification_channel_name);//알림 채널의 제목 지정
            NotificationChannel channel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // The same id is later passed back by NotiActivity to cancel this notification.
        notificationManager.notify(notId, notificationBuilder.build());
    }
}
