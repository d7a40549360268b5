/*
 * Robolectric tests of the schedule list reached from the supervisor's own-info screen, run
 * against the stub server that AppTest resets before each test. newSchedule drives the add flow:
 * the list's register button, then AlarmSetActivity with a content and a 09:30 time. The first
 * test follows a stored schedule through its my_schedule row, the list's row count, the alarm the
 * shadow AlarmManager holds, and the fired alarm's popup and notification. The second test checks
 * that an empty content is refused and that the seeded rows stay as they were.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import app.jaltenia.ilsongfnb.form.alarm.AlarmListManagerActivity;
import app.jaltenia.ilsongfnb.form.alarm.AlarmReceiveActivity;
import app.jaltenia.ilsongfnb.form.alarm.AlarmSetActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Schedule alarms: sv's schedules, from the supervisor screen's "내관리 정보" section. */
public class AlarmListManagerActivityTest extends AppTest {
    private static final String CONTENT = "부산점 오픈 준비 회의";

    /**
     * Starts the AlarmSetActivity that the list's tap launched, through next(), which fails if
     * another screen was started. It fills the content, sets the picker to 9:30 and taps the set
     * screen's own button, which uses the same id as the list's. The final settle lets the server
     * request and its toast finish before the caller asserts.
     */
    private AlarmSetActivity newSchedule(ActivityController<AlarmListManagerActivity> list, String content) {
        list.get().findViewById(R.id.alarm_list_regist).performClick();
        AlarmSetActivity set = next(list.get(), AlarmSetActivity.class);
        ((TextView) set.findViewById(R.id.alarm_content)).setText(content);
        TimePicker time = set.findViewById(R.id.alarm_timer);
        time.setHour(9);
        time.setMinute(30);
        set.findViewById(R.id.alarm_list_regist).performClick();
        settle();
        return set;
    }

    private String contents() throws Exception {
        // Joins every content in my_schedule, ordered by alarm_list_code and separated by '|', so
        // one string shows which rows exist and in what order: the two seeded rows come back as
        // "A|B".
        return rows("SELECT GROUP_CONCAT(content ORDER BY alarm_list_code SEPARATOR '|') AS c FROM my_schedule").get(0).get("c");
    }

    @Test
    public void aScheduleIsStoredAndItsAlarmOpensTheNotice() throws Exception {
        ActivityController<AlarmListManagerActivity> list =
                CostApprovalHistoryActivityTest.openMyInfo(this, AlarmListManagerActivity.class, 2);
        ListView lv = list.get().findViewById(R.id.alarm_list);
        // The seed gives this supervisor two schedules, so the list starts with 2 rows.
        assertEquals(2, lv.getAdapter().getCount());

        AlarmSetActivity set = newSchedule(list, CONTENT);
        assertEquals("명령이 전송되었습니다.", lastToast());
        assertTrue(set.isFinishing());
        // The picker sets only the hour and minute, so the stored alarm_at is expected on the
        // current day at 09:30:00.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today + " 09:30:00", rows("SELECT FORMATDATETIME(alarm_at, 'yyyy-MM-dd HH:mm:ss') AS t"
                + " FROM my_schedule WHERE content = '" + CONTENT + "'").get(0).get("t"));
        // The count only rises from 2 to 3 if the list reads the server again after the set screen
        // closes.
        CostApprovalHistoryActivityTest.back(this, list);
        assertEquals(3, lv.getAdapter().getCount());

        // the alarm set on the phone, at that time
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peek leaves the alarm scheduled, so the same object can then be handed to fireAlarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Checked to the minute only: the same day and 09:30 as the stored row.
        assertEquals(today + " 09:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(at.getTime()));

        // it fires: the popup shows the schedule, and its notification opens NotiActivity
        alarms.fireAlarm(alarm);
        // Firing the alarm starts an activity; that intent is then given to AlarmReceiveActivity
        // the way the system would deliver it.
        Intent fired = shadowOf(app).getNextStartedActivity();
        start(AlarmReceiveActivity.class, fired);
        assertEquals(CONTENT, ((TextView) lastDialog().findViewById(R.id.alarm_schedule_content)).getText().toString());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The intent saved inside the notification's PendingIntent is the one a tap on the
        // notification would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotiActivity.class.getName(), open.getComponent().getClassName());
        start(NotiActivity.class, open);
        assertEquals(CONTENT, ((TextView) lastDialog().findViewById(R.id.noti_text)).getText().toString());
    }

    @Test
    public void aScheduleWithoutContentIsRefused() throws Exception {
        ActivityController<AlarmListManagerActivity> list =
                CostApprovalHistoryActivityTest.openMyInfo(this, AlarmListManagerActivity.class, 2);
        newSchedule(list, "");
        assertEquals("명령이 거절되었습니다.", lastToast());
        // Both seeded rows remain, in their order, so the refused schedule inserted nothing.
        assertEquals("강남점 정기 점검|홍대점 매출 회의", contents());
    }
}
