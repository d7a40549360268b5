/*
 * Exercises the sales, card-sales and profit statistics screens, both for headquarters across
 * stores and for one store. The seed data is dated relative to today. Most tests log in, open a
 * statistics screen, and read the period label, totals and list rows. Some switch period with
 * buttons or the calendar dialog, follow a row to a detail screen or receipt, or start the line
 * graph. day and firstOfMonth build expected dates and decide whether yesterday falls in the
 * current or the previous month, which changes monthly totals and day counts. cell, clickRow and
 * the calendar tap helper drive the views.
 */
package app.jaltenia.ilsongfnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.calendar.Oneday;
import app.jaltenia.ilsongfnb.graph.LineGraphActivity;
import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sales, card sales and profit statistics, the period picker and the graph. The seed data
 * (stats.sql) has sales today, yesterday and one month ago, so the figures below hold on any day:
 * today 강남점 80,000 (2 tables; 90,000 sold, 8,000 returned, 2,000 discount), 홍대점 22,000,
 * 부산점 70,000; yesterday 강남점 40,000, 홍대점 6,000; a month ago 강남점 70,000, 부산점 24,000.
 */
public class StatsTest extends AppTest {

    /**
     * Returns today plus offset days in the screens' yyyy.MM.dd form, e.g. -1 for yesterday.
     * Calendar.add rolls across month and year ends.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
    }

    /**
     * On the first day of a month, yesterday belongs to the previous month.
     */
    private static boolean firstOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Builds the row fresh from the adapter, so it reflects the adapter's data even when the list
     * has not been laid out.
     */
    private static String cell(ListView list, int row, int id) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Passes the built row view together with the position and id.
     */
    private void clickRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
    }

    @Test
    public void headqSalesByStoreWithPeriodButtonsRefreshPagingGraphAndStore() throws Exception {
        // pages of two rows, so that the three stores take a second page
        java.lang.reflect.Field page = HnDistApplication.class.getDeclaredField("m_amountAtOnce");
        // Sets the application's private page size to 2 by reflection, before login, so the
        // statistics screen fetches its rows two at a time.
        page.setAccessible(true);
        page.setInt(app, 2);
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        click(home, R.id.hq_sales_stat);
        HeadqSalesStatActivity a = next(home, HeadqSalesStatActivity.class);
        assertEquals(day(0), text(a, R.id.sales_headq_period));
        // Today's net sales are 80,000 + 22,000 + 70,000 = 172,000 over 4 tables, which gives
        // 172,000 / 4 = 43,000 per table.
        assertEquals("172,000", text(a, R.id.sales_headq_total_sum));
        assertEquals("4", text(a, R.id.sales_headq_total_notable));
        assertEquals("43,000", text(a, R.id.sales_headq_total_tableprice));
        ListView list = a.findViewById(R.id.sales_headq_daylist);
        // the first page's last row is on screen, so the list scrolls on to the second page
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("강남점", cell(list, 0, R.id.sales_chain_daylist_date));
        assertEquals("80,000", cell(list, 0, R.id.sales_chain_daylist_total));
        // 80,000 against yesterday's 40,000 is a rise of 100%.
        assertEquals("(100%)", cell(list, 0, R.id.sales_chain_daylist_total_ratio)); // yesterday 40,000
        assertEquals("부산점", cell(list, 2, R.id.sales_chain_daylist_date));

        click(a, R.id.sales_headq_graph_btn);
        LineGraphActivity graph = next(a, LineGraphActivity.class);
        assertEquals("매장별 순매출 (일간)", text(graph, R.id.line_graph_title));

        // Selecting a row toasts and opens that store's own statistics for the same day.
        clickRow(list, 0);
        assertEquals("강남점 상세매출 내역을 선택했습니다", lastToast());
        ChainSalesStatActivity store = next(a, ChainSalesStatActivity.class);
        assertEquals("강남점 일별 매출현황", text(store, R.id.sales_chain_name));
        assertEquals("80,000", text(store, R.id.sales_chain_col62));

        // Yesterday comes to 40,000 + 6,000 = 46,000 from two stores. The today button turns into
        // a next-day button.
        click(a, R.id.sales_headq_yesterday_btn);
        assertEquals(day(-1), text(a, R.id.sales_headq_period));
        assertEquals("46,000", text(a, R.id.sales_headq_total_sum));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("익일>", text(a, R.id.sales_headq_today_btn));
        // From yesterday, the next-day button goes back to today and its caption returns to 당일.
        click(a, R.id.sales_headq_today_btn);
        assertEquals(day(0), text(a, R.id.sales_headq_period));
        assertEquals("당일", text(a, R.id.sales_headq_today_btn));

        click(a, R.id.sales_headq_pre_month_btn);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        String month = new SimpleDateFormat("yyyy.MM.").format(c.getTime());
        // The period runs from day 1 to the previous month's last day as getActualMaximum gives
        // it, e.g. 30 for a month of 30 days.
        assertEquals(month + "01 ~ " + month + c.getActualMaximum(Calendar.DAY_OF_MONTH), text(a, R.id.sales_headq_period));
        // A month ago comes to 70,000 + 24,000 = 94,000. On the first of a month, yesterday's
        // 46,000 also falls in last month.
        long total = 94000 + (firstOfMonth() ? 46000 : 0);
        assertEquals(String.format("%,d", total), text(a, R.id.sales_headq_total_sum));

        // a late receipt of last month shows after a refresh
        server.exec("INSERT INTO stats_slip VALUES ('SP002', DATEADD(MONTH, -1, CURRENT_DATE), '01', '0009', 'T1', "
                + "'12:00', '매출', NULL, 0, 10000)", Collections.emptyMap());
        // A matching item line is added for the same store, date and receipt as the slip above.
        server.exec("INSERT INTO stats_slip_item VALUES ('SP002', DATEADD(MONTH, -1, CURRENT_DATE), '01', '0009', 1, "
                + "'떡볶이', 5000, 2, 0)", Collections.emptyMap());
        // The refresh queries the server again for the period shown, so the total grows by the
        // inserted 10,000.
        click(a, R.id.sales_headq_refresh);
        assertEquals(String.format("%,d", total + 10000), text(a, R.id.sales_headq_total_sum));
    }

    @Test
    public void storeSalesOfTheDayToReceiptAndItsMenuLines() {
        ChainActivity home = login(2, "store1", ChainActivity.class);
        click(home, R.id.chain_sales_stat);
        ChainSalesStatActivity a = next(home, ChainSalesStatActivity.class);
        assertEquals(day(0), text(a, R.id.sales_chain_period));
        // 90,000 sold, less 8,000 returned and 2,000 discount, gives the 80,000 net; over 2 tables
        // that is 40,000 each.
        assertEquals("90,000", text(a, R.id.sales_chain_col12));
        assertEquals("8,000", text(a, R.id.sales_chain_col22));
        assertEquals("2,000", text(a, R.id.sales_chain_col32));
        assertEquals("2", text(a, R.id.sales_chain_col42));
        assertEquals("40,000", text(a, R.id.sales_chain_col52));
        assertEquals("80,000", text(a, R.id.sales_chain_col62));
        ListView days = a.findViewById(R.id.sales_chain_daylist);
        // All of today's sales fall on one day, so the day list has one row.
        assertEquals(1, days.getAdapter().getCount());
        assertEquals(day(0), cell(days, 0, R.id.sales_chain_daylist_date));

        clickRow(days, 0);
        ChainSalesDailyDetailActivity detail = next(a, ChainSalesDailyDetailActivity.class);
        assertEquals("매출상세내역 " + day(0), text(detail, R.id.sales_chain_period));
        assertEquals("80,000", text(detail, R.id.sales_chain_detail6));
        ListView bills = detail.findViewById(R.id.sales_chain_tablelist);
        // Three receipts for the day; the third is the return, shown as negative.
        assertEquals(3, bills.getAdapter().getCount());
        assertEquals("반품", cell(bills, 2, R.id.sales_table_list_type));
        assertEquals("-8,000", cell(bills, 2, R.id.sales_table_list_total));
        assertEquals("0002", cell(bills, 1, R.id.sales_table_list_receipt));

        clickRow(bills, 1);
        ChainSalesDailyTableActivity bill = next(detail, ChainSalesDailyTableActivity.class);
        assertEquals("영수 번호 : 0002", text(bill, R.id.table_receipt_no));
        assertEquals("POS번호 : 01,", text(bill, R.id.table_pos_no));
        assertEquals("테이블번호 : T2", text(bill, R.id.table_table_no));
        // The 52,000 sum less the 2,000 discount is the 50,000 total, paid 30,000 by card and
        // 20,000 in cash. The 4545 VAT equals 50,000 / 11 with the fraction dropped.
        assertEquals("52000", text(bill, R.id.table_sum));
        assertEquals("2000", text(bill, R.id.table_discount));
        assertEquals("4545", text(bill, R.id.table_vat));
        assertEquals("50000", text(bill, R.id.table_total));
        assertEquals("30000", text(bill, R.id.table_pay_card));
        assertEquals("20000", text(bill, R.id.table_pay_cash));
        ListView lines = bill.findViewById(R.id.table_sales_list);
        assertEquals(2, lines.getAdapter().getCount());
        // The item cell holds the name and unit price on two lines joined by CRLF, and the line
        // total is 40,000.
        assertEquals("목살구이\r\n14000", cell(lines, 0, R.id.table_detail_item));
        assertEquals("40000", cell(lines, 0, R.id.table_detail_total));
    }

    @Test
    public void storeSalesOfADayWithoutSalesAreZeros() {
        ChainActivity home = login(2, "store1", ChainActivity.class);
        click(home, R.id.chain_sales_stat);
        ChainSalesStatActivity a = next(home, ChainSalesStatActivity.class);
        // Two presses step back two days, to a day with no seeded sales, so every column reads 0.
        click(a, R.id.sales_chain_yesterday_btn);
        click(a, R.id.sales_chain_yesterday_btn);
        assertEquals(day(-2), text(a, R.id.sales_chain_period));
        for (int id : new int[] {R.id.sales_chain_col12, R.id.sales_chain_col22, R.id.sales_chain_col32,
                R.id.sales_chain_col42, R.id.sales_chain_col52, R.id.sales_chain_col62})
            assertEquals("0", text(a, id));
    }

    @Test
    public void aSalesRowWithAnEmptyTotalShowsZero() {
        ArrayList<SalesListData> rows = new ArrayList<SalesListData>();
        // This row has empty strings in two of its fields. The adapter still renders the total as
        // 0.
        rows.add(new SalesListData("1", "2026.12.01", "강남점", "SP001", "0", "0", "", "", false, false, "5000"));
        View row = new SalesListAdapter(app, rows).getView(0, null, new ListView(app));
        assertEquals("0", text(row, R.id.sales_chain_daylist_total));
    }

    @Test
    public void storeSalesGraphRefusesDailyData() {
        ChainActivity home = login(2, "store1", ChainActivity.class);
        click(home, R.id.chain_sales_stat);
        ChainSalesStatActivity a = next(home, ChainSalesStatActivity.class);
        click(a, R.id.sales_chain_graph_btn);
        // A daily period is refused for the graph, and no activity is started.
        assertEquals("일일 데이터는 그래프가 지원되지 않습니다", lastToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The store screen as the headquarters list opens it, for store 강남점 over a period. */
    private ChainSalesStatActivity storeSales(String from, String to) {
        // The extras match what the headquarters list sends when it opens a store: company and
        // store codes, name, period ends, group 1, and day false for a period.
        Intent intent = new Intent(app, ChainSalesStatActivity.class);
        intent.putExtra("cpCode", "CP001");
        intent.putExtra("chainCode", "SP001");
        intent.putExtra("chainName", "강남점");
        intent.putExtra("sdate", from);
        intent.putExtra("edate", to);
        intent.putExtra("group", 1);
        intent.putExtra("day", false);
        return start(ChainSalesStatActivity.class, intent);
    }

    @Test
    public void storeSalesNextMonthOfLastYearRunsToItsLastDay() {
        // Day 1 of this month a year ago. before is the month preceding it, and the screen starts
        // on that month.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.YEAR, -1);
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar before = (Calendar) month.clone();
        before.add(Calendar.MONTH, -1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.");
        ChainSalesStatActivity a = storeSales(f.format(before.getTime()) + "01",
                f.format(before.getTime()) + before.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The current-month button moves on from the period shown to the following month, running
        // to its last day.
        click(a, R.id.sales_chain_cur_month_btn);
        assertEquals(f.format(month.getTime()) + "01 ~ " + f.format(month.getTime())
                + month.getActualMaximum(Calendar.DAY_OF_MONTH), text(a, R.id.sales_chain_period));
    }

    @Test
    public void storeCardSalesOfTheDayByCardCompany() {
        ChainActivity home = login(2, "store1", ChainActivity.class);
        click(home, R.id.chain_card_btn);
        ChainSalesStatCardActivity a = next(home, ChainSalesStatCardActivity.class);
        assertEquals("강남점 일별 카드매출현황", text(a, R.id.sales_card_chain_name));
        // Card sales of 68,000 less 8,000 give the 60,000 shown in both net columns.
        assertEquals("68,000", text(a, R.id.sales_card_chain_col12));
        assertEquals("8,000", text(a, R.id.sales_card_chain_col22));
        assertEquals("60,000", text(a, R.id.sales_card_chain_col52));
        assertEquals("60,000", text(a, R.id.sales_card_chain_col62));
        ListView days = a.findViewById(R.id.sales_card_chain_daylist);
        assertEquals(1, days.getAdapter().getCount());

        clickRow(days, 0);
        ChainSalesDailyDetailCardActivity detail = next(a, ChainSalesDailyDetailCardActivity.class);
        assertEquals("매출상세내역 " + day(0), text(detail, R.id.sales_card_chain_period));
        assertEquals("60,000", text(detail, R.id.sales_card_chain_col62));
        ListView banks = detail.findViewById(R.id.sales_card_chain_cardlist);
        assertEquals(2, banks.getAdapter().getCount());
        assertEquals("KB국민카드", cell(banks, 0, R.id.sales_card_chain_daylist_date));
        assertEquals("신한카드", cell(banks, 1, R.id.sales_card_chain_daylist_date));
        assertEquals("30,000", cell(banks, 1, R.id.sales_card_chain_daylist_total)); // 38,000 less 8,000 cancelled
    }

    @Test
    public void storeCardSalesOfTheMonthAsAGraph() {
        ChainActivity home = login(2, "store1", ChainActivity.class);
        click(home, R.id.chain_card_btn);
        ChainSalesStatCardActivity a = next(home, ChainSalesStatCardActivity.class);
        click(a, R.id.sales_card_chain_cur_month_btn);
        // This month runs from the first to today; day(0).substring(0, 8) keeps the yyyy.MM.
        // prefix.
        assertEquals(day(0).substring(0, 8) + "01 ~ " + day(0), text(a, R.id.sales_card_chain_period));
        // The seeded card sales fall today and yesterday, and on the first of the month only today
        // falls in this month.
        int days = firstOfMonth() ? 1 : 2;
        assertEquals(days, ((ListView) a.findViewById(R.id.sales_card_chain_daylist)).getAdapter().getCount());

        click(a, R.id.sales_card_chain_graph_btn);
        Intent sent = shadowOf(a).peekNextStartedActivity();
        // The graph intent carries one item per listed day.
        assertEquals(days, ((ArrayList<?>) sent.getSerializableExtra("items")).size());
        LineGraphActivity graph = next(a, LineGraphActivity.class);
        assertEquals("일자별 순카드매출 (월간)", text(graph, R.id.line_graph_title));
        // The graph activity adds exactly one child view to its container.
        assertEquals(1, ((LinearLayout) graph.findViewById(R.id.line_graph_container)).getChildCount());
    }

    @Test
    public void headqCardSalesByStoreToTheStore() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        click(home, R.id.hq_card_btn);
        HeadqSalesStatCardActivity a = next(home, HeadqSalesStatCardActivity.class);
        ListView list = a.findViewById(R.id.sales_card_headq_daylist);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("홍대점", cell(list, 1, R.id.sales_card_chain_daylist_date));
        // The headquarters card list uses the store layout's ids; row 1 is the second store.
        assertEquals("22,000", cell(list, 1, R.id.sales_card_chain_daylist_total));

        click(a, R.id.sales_card_headq_graph_btn);
        LineGraphActivity graph = next(a, LineGraphActivity.class);
        assertEquals("매장별 순카드매출 (일간)", text(graph, R.id.line_graph_title));

        clickRow(list, 0);
        ChainSalesStatCardActivity store = next(a, ChainSalesStatCardActivity.class);
        // Opening a store keeps the headquarters period, which is today.
        assertEquals(day(0), text(store, R.id.sales_card_chain_period));
        assertEquals("60,000", text(store, R.id.sales_card_chain_col62));
    }

    @Test
    public void headqProfitByStoreInThousands() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        click(home, R.id.hq_profit_btn);
        HeadqProfitStatActivity a = next(home, HeadqProfitStatActivity.class);
        // Figures are in thousands: 172,000 of sales shows as 172, and 172 - 40 - 35 = 97.
        assertEquals("172", text(a, R.id.profit_headq_total_sell));
        assertEquals("40", text(a, R.id.profit_headq_total_buy));
        assertEquals("35", text(a, R.id.profit_headq_total_cost));
        assertEquals("97", text(a, R.id.profit_headq_total_profit));
        ListView list = a.findViewById(R.id.profit_headq_daylist);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("강남점", cell(list, 0, R.id.profit_chain_daylist_date));

        // sorted by profit, highest first: 부산점 55, 강남점 30, 홍대점 12
        click(a, R.id.profit_headq_title_col5);
        assertEquals("부산점", cell(list, 0, R.id.profit_chain_daylist_date));
        // 부산점's 55 outranks 강남점's 30 and 홍대점's 12.
        assertEquals("55", cell(list, 0, R.id.profit_chain_daylist_profit));

        click(a, R.id.profit_headq_yesterday_btn);
        // Yesterday: 46 - 25 = 21.
        assertEquals("46", text(a, R.id.profit_headq_total_sell));
        assertEquals("25", text(a, R.id.profit_headq_total_buy));
        assertEquals("21", text(a, R.id.profit_headq_total_profit));
    }

    /** Taps a sort header, then lays the list out before the reply comes, as the phone may. */
    private void sortBy(Activity a, int id, ListView list) throws Exception {
        a.findViewById(id).performClick();
        // layoutChildren is protected, so it is invoked by reflection. The list is laid out
        // between the click and settle, before the sorted reply arrives.
        java.lang.reflect.Method layout = ListView.class.getDeclaredMethod("layoutChildren");
        layout.setAccessible(true);
        layout.invoke(list);
        settle();
    }

    @Test
    public void sortHeadersResortTheLists() throws Exception {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        click(home, R.id.hq_sales_stat);
        HeadqSalesStatActivity sales = next(home, HeadqSalesStatActivity.class);
        ListView list = sales.findViewById(R.id.sales_headq_daylist);
        // Sorting by the first column puts 홍대점 first.
        sortBy(sales, R.id.sales_headq_title_col1, list);
        assertEquals("홍대점", cell(list, 0, R.id.sales_chain_daylist_date));
        sortBy(sales, R.id.sales_headq_title_col4, list);
        // By net sales, 강남점's 80,000 is the highest, so it comes first.
        assertEquals("강남점", cell(list, 0, R.id.sales_chain_daylist_date));
        // A second tap on the same header flips the order. 홍대점, with the lowest net of 22,000,
        // comes first and the caption gains ▼.
        sortBy(sales, R.id.sales_headq_title_col4, list);
        assertEquals("순매출 ▼", text(sales, R.id.sales_headq_title_col4));
        assertEquals("홍대점", cell(list, 0, R.id.sales_chain_daylist_date));

        click(home, R.id.hq_profit_btn);
        HeadqProfitStatActivity profit = next(home, HeadqProfitStatActivity.class);
        list = profit.findViewById(R.id.profit_headq_daylist);
        sortBy(profit, R.id.profit_headq_title_col1, list);
        assertEquals("홍대점", cell(list, 0, R.id.profit_chain_daylist_date));
        sortBy(profit, R.id.profit_headq_title_col5, list);
        assertEquals("부산점", cell(list, 0, R.id.profit_chain_daylist_date));
    }

    /** The head office's sales statistics, with the period calendar opened on it. */
    private HeadqSalesStatActivity headqSalesWithItsCalendar() {
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        click(home, R.id.hq_sales_stat);
        HeadqSalesStatActivity a = next(home, HeadqSalesStatActivity.class);
        // The period button opens the calendar dialog, which is left showing for the caller.
        click(a, R.id.sales_headq_period_btn);
        return a;
    }

    @Test
    public void periodPickedInTheCalendar() {
        HeadqSalesStatActivity a = headqSalesWithItsCalendar();
        CalendarDialog calendar = (CalendarDialog) ShadowDialog.getLatestDialog();
        TextView title = calendar.findViewById(R.id.calenda_title);
        assertEquals("시작일을 선택하세요", title.getText().toString());
        Calendar now = Calendar.getInstance();
        // The first tap sets the start and retitles the dialog for the end; the second tap sets
        // the end and closes it.
        tap(calendar, now.get(Calendar.MONTH), 1);
        assertEquals("종료일을 선택하세요", title.getText().toString());
        tap(calendar, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        settle();
        assertFalse(calendar.isShowing());
        assertEquals(day(0).substring(0, 8) + "01 ~ " + day(0), text(a, R.id.sales_headq_period));
        // From the first to today: today's 172,000, plus yesterday's 46,000 unless today is the
        // first.
        long total = 172000 + (firstOfMonth() ? 0 : 46000);
        assertEquals(String.format("%,d", total), text(a, R.id.sales_headq_total_sum));
    }

    @Test
    public void periodPickedFromAMonthOfSixWeeksToOneOfFive() {
        HeadqSalesStatActivity a = headqSalesWithItsCalendar();
        CalendarDialog calendar = (CalendarDialog) ShadowDialog.getLatestDialog();
        TableLayout table = calendar.findViewById(R.id.tl_calendar_monthly);
        // the header row and six weeks
        while (table.getChildCount() != 7)
            calendar.findViewById(R.id.btn_calendar_prevmonth).performClick();
        // With seven rows the header is row 0, so row 6 is the sixth week; its first cell is taken
        // as the start.
        Oneday first = (Oneday) ((TableRow) table.getChildAt(6)).getChildAt(0);
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // a later month of five weeks
        do
            calendar.findViewById(R.id.btn_calendar_nextmonth).performClick();
        while (table.getChildCount() != 6);
        // Row 1 is the first week of the five-week month, and its last cell is taken as the end.
        Oneday last = (Oneday) ((TableRow) table.getChildAt(1)).getChildAt(6);
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
        assertFalse(calendar.isShowing());
        // The expected text is built from the cells' own year, month and day, since a corner cell
        // can belong to a neighbouring month; getMonth is zero-based.
        assertEquals(String.format("%d.%02d.%02d ~ %d.%02d.%02d", first.getYear(), first.getMonth() + 1,
                first.getDay(), last.getYear(), last.getMonth() + 1, last.getDay()), text(a, R.id.sales_headq_period));
    }

    @Test
    public void profitOfAMonthOf31DaysAfterAShorterMonth() throws Exception {
        // the latest such month two or more months ago, which the seed data leaves empty
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        // back counts the previous-month presses needed from the current month: one for the step
        // above and one per loop round.
        int back = 1;
        Calendar before;
        do {
            // Steps back until the month has 31 days and the month before it has fewer, e.g. a
            // March after a February of 28 or 29 days.
            month.add(Calendar.MONTH, -1);
            back++;
            before = (Calendar) month.clone();
            before.add(Calendar.MONTH, -1);
        } while (month.getActualMaximum(Calendar.DAY_OF_MONTH) != 31
                || before.getActualMaximum(Calendar.DAY_OF_MONTH) == 31);
        // The cost is dated mid-month so it falls inside the picked period.
        month.set(Calendar.DAY_OF_MONTH, 15);
        server.exec("INSERT INTO stats_cost VALUES ('SP001', DATE '" + new SimpleDateFormat("yyyy-MM-dd").format(month.getTime())
                + "', '인건비', 12000)", Collections.emptyMap());
        HeadqActivity home = login(1, "headq", HeadqActivity.class);
        click(home, R.id.hq_profit_btn);
        HeadqProfitStatActivity a = next(home, HeadqProfitStatActivity.class);
        click(a, R.id.profit_headq_period_btn);
        CalendarDialog calendar = (CalendarDialog) ShadowDialog.getLatestDialog();
        // The calendar opens on this month, so back presses reach the chosen month.
        for (int i = 0; i < back; i++)
            calendar.findViewById(R.id.btn_calendar_prevmonth).performClick();
        tap(calendar, month.get(Calendar.MONTH), 1);
        tap(calendar, month.get(Calendar.MONTH), 31);
        settle();
        ListView list = a.findViewById(R.id.profit_headq_daylist);
        // Only the store with the inserted cost appears, and 12,000 shows as 12.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("강남점", cell(list, 0, R.id.profit_chain_daylist_date));
        assertEquals("12", text(a, R.id.profit_headq_total_cost));
    }

    /** Taps the calendar's cell of that day of the month shown. */
    private static void tap(CalendarDialog calendar, int month, int dayOfMonth) {
        TableLayout table = calendar.findViewById(R.id.tl_calendar_monthly);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (TableRow) table.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                Oneday cell = (Oneday) row.getChildAt(i);
                // Cells with ids below 7 are skipped, as are cells of other months that the grid
                // also shows.
                if (cell.getId() >= 7 && cell.getMonth() == month && cell.getDay() == dayOfMonth) {
                    cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                    return;
                }
            }
        }
        // Reached only when no cell matched; the test fails with the day in the message.
        assertTrue("no cell for day " + dayOfMonth, false);
    }
}
