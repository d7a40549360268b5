/*
 * Checks that the headquarters alarm history lists notices newest first and that, once the list
 * has been seen, the next login hides the unread count; row comes from HeadqOrdersTest.
 */
package app.jaltenia.ilsongfnb;

import static app.jaltenia.ilsongfnb.HeadqOrdersTest.row;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import org.junit.Test;

public class HeadqNoticeTest extends AppTest {

    @Test
    public void theAlarmHistoryListsNewestFirstAndClearsTheUnreadCount() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        // Two unread notices are shown as the badge text before the list is opened.
        assertEquals("2", text(home, R.id.headq_alarm_count));
        home.findViewById(R.id.hq_alarm_history).performClick();
        NoticeListActivity notices = next(home, NoticeListActivity.class);
        ListView list = notices.findViewById(R.id.notice_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("단가 변경 요청", text(row(list, 0), R.id.notice_list_item_title));
        assertEquals("2026-12-10 09:00", text(row(list, 1), R.id.notice_list_date));
        assertEquals("강남점 발주가 들어왔습니다", text(row(list, 1), R.id.notice_list_content));

        // the server has them read: the next login counts none
        home = login(1, "headq", HeadqActivity.class);
        // With none left unread, the badge is hidden with GONE rather than showing 0.
        assertEquals(View.GONE, home.findViewById(R.id.headq_alarm_count).getVisibility());
    }
}
