/*
 * Drives the weekly worker schedule screens. A store opens its week from the home menu.
 * Headquarters opens the same screen and first picks a store through the action view in its menu.
 * The addTime screen sets clock-in and clock-out times. Each action taps a worker's day cell, then
 * a register or delete button, and is checked in the cell text and in store_work_schedule; the
 * last tests press those buttons with no cell chosen.
 */
package app.jaltenia.ilsongfnb;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.WorkerScheduleDayMgmtActivity;
import app.jaltenia.ilsongfnb.unique.WorkerScheduleDayMgmtActivity_addTime;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/**
 * The week of a store's workers, from the store's home or headquarters' (which picks the store):
 * working days, days off and extra hours, and clock-in and clock-out times.
 */
public class StoreWorkScheduleTest extends StoreTest {

    /**
     * Returns the date of a given day in the current Sunday-started week, as yyyyMMdd. For
     * example, if today is a Wednesday, previousOrSame gives the Sunday three days back, and day 1
     * is the Monday after it.
     */
    private static String dayOfThisWeek(int day) {
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).plusDays(day)
                .format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * Builds a fresh row view from the adapter, so the view reflects the adapter's data after a
     * change rather than what is on screen.
     */
    private static View cell(ListView list, int row, int id) {
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) cell(list, row, id)).getText().toString();
    }

    private WorkerScheduleDayMgmtActivity openWeek() {
        ChainActivity home = storeHome();
        home.onCreateOptionsMenu(new RoboMenu(home));
        shadowOf(home).clickMenuItem(R.id.workschedule);
        return next(home, WorkerScheduleDayMgmtActivity.class);
    }

    @Test
    public void aWorkingDayAndExtraHoursAreSet() {
        WorkerScheduleDayMgmtActivity week = openWeek();
        ListView list = week.findViewById(R.id.schedule_list);
        assertEquals("박주방 최홀", text(list, 0, R.id.user_name) + " " + text(list, 1, R.id.user_name));

        tap(cell(list, 0, R.id.linear_monday_in));
        tap(week.findViewById(R.id.reg_time));
        assertEquals("요청이 전송되었습니다.", lastToast());
        assertEquals("●", text(list, 0, R.id.monday_in));

        // Extra hours apply to the cell still chosen, so 2 replaces the mark in Monday's cell. The
        // row is stored with dweek 1, for Monday, and work_time 2.
        tap(week.findViewById(R.id.extra_time));
        answer(R.id.edit_digit, "2", BUTTON_POSITIVE);
        assertEquals("2", text(list, 0, R.id.monday_in));
        Map<String, String> day = rows("SELECT * FROM store_work_schedule WHERE user_id = 'W001'").get(0);
        assertEquals(dayOfThisWeek(1) + " 1 2", day.get("work_date") + " " + day.get("dweek") + " " + day.get("work_time"));
    }

    @Test
    public void headquartersPicksAStoreAndGivesADayOff() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        home.onCreateOptionsMenu(new RoboMenu(home));
        shadowOf(home).clickMenuItem(R.id.workschedule);
        WorkerScheduleDayMgmtActivity week = next(home, WorkerScheduleDayMgmtActivity.class);
        // A MenuBuilder is used so that the show_sp item's action view exists and its menu1 view
        // can be tapped.
        MenuBuilder menu = new MenuBuilder(week);
        week.onCreateOptionsMenu(menu);
        tap(menu.findItem(R.id.show_sp).getActionView().findViewById(R.id.menu1));
        // Entry 2 of the store dialog is the store whose only worker, W003 under SP002, is listed
        // next.
        assertEquals("홍대점", lastDialog().getListView().getAdapter().getItem(2));
        choose(2);
        ListView list = week.findViewById(R.id.schedule_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("정알바", text(list, 0, R.id.user_name));

        tap(cell(list, 0, R.id.linear_wednesday_in));
        tap(week.findViewById(R.id.del_time));
        assertEquals("휴", text(list, 0, R.id.wednesday_in));
        // Deleting a working day stores a day off as work_time x, and the cell shows the day-off
        // mark.
        assertEquals("SP002 W003 x", rows("SELECT sp_code || ' ' || user_id || ' ' || work_time AS d FROM store_work_schedule")
                .get(0).get("d"));
    }

    @Test
    public void nothingIsSetWithoutAChosenDay() {
        WorkerScheduleDayMgmtActivity week = openWeek();
        tap(week.findViewById(R.id.reg_time));
        assertEquals("선택된 일정이 없습니다. 등록할 직원과 요일을 지정하세요", shadowOf(lastDialog()).getMessage().toString());
        assertEquals(0, rows("SELECT 1 FROM store_work_schedule").size());
    }

    @Test
    public void aCheckedDayIsNotSetWithoutAChosenWorker() {
        WorkerScheduleDayMgmtActivity week = openWeek();
        // The title bar and then the Monday heading are tapped, which checks a day without
        // choosing any worker's row.
        tap(week.findViewById(R.id.title_bar));
        tap(week.findViewById(R.id.monday));
        tap(week.findViewById(R.id.reg_time));
        assertEquals("선택된 일정이 없습니다. 등록할 직원과 요일을 지정하세요", shadowOf(lastDialog()).getMessage().toString());
        assertEquals(0, rows("SELECT 1 FROM store_work_schedule").size());
    }

    @Test
    public void deletingATimeNeedsAChosenCell() {
        storeHome();
        // Starts the clock-time screen directly with group 2, after logging in as the store.
        WorkerScheduleDayMgmtActivity_addTime week = start(WorkerScheduleDayMgmtActivity_addTime.class,
                new Intent(app, WorkerScheduleDayMgmtActivity_addTime.class).putExtra("group", 2));
        tap(week.findViewById(R.id.del_time));
        assertEquals("선택된 일정이 없습니다", shadowOf(lastDialog()).getMessage().toString());
    }

    @Test
    public void clockInAndOutTimesAreSetAndDeleted() {
        storeHome();
        WorkerScheduleDayMgmtActivity_addTime week = start(WorkerScheduleDayMgmtActivity_addTime.class,
                new Intent(app, WorkerScheduleDayMgmtActivity_addTime.class).putExtra("group", 2));
        ListView list = week.findViewById(R.id.schedule_list);
        tap(cell(list, 1, R.id.linear_tuesday_in));
        tap(week.findViewById(R.id.reg_time));
        // Worker row 1 (W002) gets Tuesday. Registering before any hour is set gives 09:00 in the
        // clock-in cell.
        assertEquals("09:00", text(list, 1, R.id.tuesday_in));

        tap(week.findViewById(R.id.timeset_btn));
        tap(week.findViewById(R.id.set_hour));
        answer(R.id.edit_digit, "18", BUTTON_POSITIVE);
        tap(week.findViewById(R.id.reg_time_out));
        assertEquals("18:00", text(list, 1, R.id.tuesday_out));

        tap(week.findViewById(R.id.del_time));
        // The delete dialog's negative button clears only the clock-out time. in_time stays 0900,
        // and out_time comes back as null, which string concatenation prints as null.
        press(BUTTON_NEGATIVE);
        assertEquals("", text(list, 1, R.id.tuesday_out));
        Map<String, String> day = rows("SELECT * FROM store_work_schedule WHERE user_id = 'W002'").get(0);
        assertEquals(dayOfThisWeek(2) + " 0900 null", day.get("work_date") + " " + day.get("in_time") + " " + day.get("out_time"));
    }
}
