/*
 * Shows a schedule alarm when it fires. It reads the "content" extra and posts a status-bar
 * notification that opens NotiActivity with that content. It then shows a dialog with the same
 * text. The notification is built in onCreate before SelPopUp runs, and closing the dialog
 * finishes the activity, so the activity lives only as long as the popup.
 */
package app.jaltenia.ilsongfnb.form.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.NotiActivity;
import app.jaltenia.ilsongfnb.R;

public class AlarmReceiveActivity extends Activity{
	private String m_alarmContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Toast.makeText(this, "Alarm Received!", Toast.LENGTH_LONG).show();
		// Null when the launching intent carries no "content" extra; both the notification bundle
		// and the dialog text then get null.
		m_alarmContent = getIntent().getStringExtra("content");
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this,NotiActivity.class);
        Bundle addBundle = new Bundle();
    	addBundle.putString("gcmData",m_alarmContent);
    	addBundle.putInt("gcmType", 2);
    	// Random id from 0 to 999999, so notifications from separate alarms usually get distinct
    	// ids and don't replace one another in the status bar.
    	int notiId = (int)(Math.random() * 1000000);
    	addBundle.putInt("notiId", notiId);
    	intent.putExtras(addBundle);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    	// The request code comes from the APP_ID string resource, which must parse as an int. It
    	// is the same for every alarm, so FLAG_UPDATE_CURRENT makes the shared PendingIntent carry
    	// the extras of the latest alarm.
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(this.getResources().getString(R.string.APP_ID)), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
	    Notification notification = new NotificationCompat.Builder(this)
	    .setContentIntent(pendingIntent)
	    .setSmallIcon(R.drawable.dlg_icon)
	    .setContentTitle(this.getResources().getString(R.string.PUSH_ALARM_MSG1))
	    .setContentText(this.getResources().getString(R.string.PUSH_ALARM_MSG2))
	    .setDefaults( Notification.DEFAULT_ALL)
	    .setAutoCancel(true)
	    .setTicker(this.getResources().getString(R.string.PUSH_ALARM_MSG1))
	    .build();
	    notification.number++;
	    notificationManager.notify(notiId, notification);
	
		SelPopUp();
	}
	
	/**
	 * Builds a dialog from form_alarm_schedule_popup with the received content; its close button
	 * finishes the activity.
	 */
	public void SelPopUp() {
		// Inflate Layout And Apply
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout scheduleOneDlg = (LinearLayout)inflater.inflate(R.layout.form_alarm_schedule_popup,null);
		TextView alarmContent = (TextView)scheduleOneDlg.findViewById(R.id.alarm_schedule_content);
		alarmContent.setText(m_alarmContent);
		builder.setTitle("내 일정 알림");
		builder.setIcon(R.drawable.dlg_icon);
		builder.setView(scheduleOneDlg);
		builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}
}
