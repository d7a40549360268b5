/*
 * Part of the stub server (see StubServer): the sales, card sales and profit statistics of the
 * headquarters and store screens. Each figure is summed from the stored POS receipts, their menu
 * lines, the card approvals and the store costs (stats.sql) over the period (start_date and
 * end_date, "yyyy.MM.dd") and the store (sp_code) that the request names. Lists are paged with
 * start_count and count and carry the number of all rows as all_count.
 */
package stub;

import java.util.List;
import java.util.Map;

public class StatsEndpoints {
    /** A "yyyy.MM.dd" request parameter as an SQL date. */
    private static String day(String param) {
        return "CAST(REPLACE(:" + param + ", '.', '-') AS DATE)";
    }

    private static final String PERIOD = " BETWEEN " + day("start_date") + " AND " + day("end_date");
    private static final String PREV_PERIOD = " BETWEEN " + day("prev_start_date") + " AND " + day("prev_end_date");
    private static final String PAGE = " LIMIT CAST(:count AS INT) OFFSET CAST(:start_count AS INT)";

    /** The day of the week of a date column, as the lists show it (월 .. 일). */
    private static String week(String col) {
        return "SUBSTRING('월화수목금토일', ISO_DAY_OF_WEEK(" + col + "), 1)";
    }

    /** Net sales per table: the net over the bills that were sales, in whole won. */
    private static final String TABLE_AMOUNT =
            "CASE WHEN COALESCE(SUM(b.tables), 0) = 0 THEN 0 ELSE CAST(FLOOR(SUM(b.net_amt) * 1.0 / SUM(b.tables)) AS BIGINT) END";

    /** Card figures summed over the stats_card rows c of a group. */
    private static final String CARD_SUMS =
            "SUM(CASE WHEN c.kind = '승인' THEN 1 ELSE 0 END) AS pluscardcount, "
            + "SUM(CASE WHEN c.kind = '승인' THEN c.amt ELSE 0 END) AS pluscardamt, "
            + "SUM(CASE WHEN c.kind = '취소' THEN 1 ELSE 0 END) AS mincardcount, "
            + "SUM(CASE WHEN c.kind = '취소' THEN c.amt ELSE 0 END) AS mincardamt, "
            + "SUM(CASE WHEN c.kind = '승인' THEN 1 ELSE -1 END) AS suncardcount, "
            + "SUM(CASE WHEN c.kind = '승인' THEN c.amt ELSE -c.amt END) AS suncardamt, "
            + "SUM(CASE WHEN c.in_yn = 'Y' THEN 1 ELSE 0 END) AS incardcount, "
            + "SUM(CASE WHEN c.in_yn = 'Y' THEN c.amt ELSE 0 END) AS incardamt, "
            + "SUM(c.cmms) AS incardcmms, "
            + "SUM(CASE WHEN c.kind = '승인' THEN c.amt ELSE -c.amt END) "
            + "- SUM(CASE WHEN c.in_yn = 'Y' THEN c.amt ELSE 0 END) AS notincardamt";

    public static void register(StubServer s) {
        // 본사 매출현황: one row per store with sales in the period, against the previous period
        s.add("Get_CP_Sales_0.php", r -> {
            String stores = "SELECT sp.sp_code, sp.sp_name, SUM(b.tables) AS gunsu, " + TABLE_AMOUNT + " AS tableamount, "
                    + "SUM(b.net_amt) AS sunamount, (SELECT COALESCE(SUM(p.net_amt), 0) FROM stats_bill p "
                    + "WHERE p.sp_code = sp.sp_code AND p.sale_date" + PREV_PERIOD + ") AS prev_sunamount "
                    + "FROM sp JOIN stats_bill b ON b.sp_code = sp.sp_code "
                    + "WHERE sp.cp_code = :cp_code AND b.sale_date" + PERIOD + " GROUP BY sp.sp_code, sp.sp_name";
            String order = "1".equals(r.param("order_case")) ? "sp_name" : "2".equals(r.param("order_case")) ? "sunamount" : "sp_code";
            paging(r);
            List<Map<String, String>> rows = r.rows("SELECT * FROM (" + stores + ") t ORDER BY " + order + direction(r) + PAGE);
            Map<String, String> all = r.rows("SELECT COUNT(*) AS all_count, COALESCE(SUM(sunamount), 0) AS all_sunamount, "
                    + "COALESCE(SUM(gunsu), 0) AS all_gunsu, CASE WHEN COALESCE(SUM(gunsu), 0) = 0 THEN 0 "
                    + "ELSE CAST(FLOOR(SUM(sunamount) * 1.0 / SUM(gunsu)) AS BIGINT) END AS all_tableamount "
                    + "FROM (" + stores + ") t").get(0);
            return withTotals(rows, all);
        });

        // a store's sales over the period: gross, cancelled, discount, tables and net
        s.query("Get_CP_Sales_1.php", "SELECT COALESCE(SUM(b.sale_amt), 0) AS all_amount, "
                + "COALESCE(SUM(b.cancel_amt), 0) AS all_cancelamount, COALESCE(SUM(b.halin_amt), 0) AS all_halinamount, "
                + "COALESCE(SUM(b.tables), 0) AS gunsu, " + TABLE_AMOUNT + " AS tableamount, "
                + "COALESCE(SUM(b.net_amt), 0) AS sunamount "
                + "FROM stats_bill b JOIN sp ON sp.sp_code = b.sp_code "
                + "WHERE sp.cp_code = :cp_code AND b.sp_code = :sp_code AND b.sale_date" + PERIOD);

        // a store's sales per day of the period, each against the same day of the previous period
        s.add("Get_CP_Sales_2.php", r -> {
            String days = "SELECT sp.sp_code, sp.sp_name, b.sale_date, FORMATDATETIME(b.sale_date, 'yyyy.MM.dd') AS ilja, "
                    + week("b.sale_date") + " AS week, SUM(b.tables) AS gunsu, " + TABLE_AMOUNT + " AS tableamount, "
                    + "SUM(b.net_amt) AS sunamount, (SELECT COALESCE(SUM(p.net_amt), 0) FROM stats_bill p "
                    + "WHERE p.sp_code = sp.sp_code AND p.sale_date = DATEADD(DAY, "
                    + "DATEDIFF(DAY, " + day("start_date") + ", " + day("prev_start_date") + "), b.sale_date)) AS prev_sunamount "
                    + "FROM stats_bill b JOIN sp ON sp.sp_code = b.sp_code "
                    + "WHERE sp.cp_code = :cp_code AND b.sp_code = :sp_code AND b.sale_date" + PERIOD
                    + " GROUP BY sp.sp_code, sp.sp_name, b.sale_date";
            paging(r);
            List<Map<String, String>> rows = r.rows("SELECT sp_code, sp_name, ilja, week, gunsu, tableamount, sunamount, "
                    + "prev_sunamount FROM (" + days + ") t ORDER BY sale_date" + direction(r) + PAGE);
            return withTotals(rows, r.rows("SELECT COUNT(*) AS all_count FROM (" + days + ") t").get(0));
        });

        // the receipts of a store on the day
        s.add("Get_CP_Sales_3.php", r -> {
            String bills = " FROM stats_bill b JOIN sp ON sp.sp_code = b.sp_code "
                    + "WHERE sp.cp_code = :cp_code AND b.sp_code = :sp_code AND b.sale_date" + PERIOD;
            paging(r);
            List<Map<String, String>> rows = r.rows("SELECT b.posno, b.slipno, b.pangbn, b.net_amt AS sunamount" + bills
                    + " ORDER BY b.sale_date, b.saletime, b.posno, b.slipno" + PAGE);
            return withTotals(rows, r.rows("SELECT COUNT(*) AS all_count" + bills).get(0));
        });

        // one receipt: its sums and how it was paid (a return pays back, so its payments are negative)
        s.query("Get_CP_Sales_4.php", "SELECT b.posno AS posname, b.tablename, "
                + "FORMATDATETIME(b.sale_date, 'yyyy.MM.dd') || ' ' || b.saletime AS saledatetime, b.gross AS salesum, "
                + "b.halin_amt AS all_halinamount, b.net_amt - CAST(ROUND(b.net_amt / 1.1) AS BIGINT) AS tax, "
                + "b.net_amt AS sunamount, b.pay_sign * b.card_amt AS cardamt, b.pay_sign * b.cash_amt AS cashamt, "
                + "b.net_amt - b.pay_sign * (b.card_amt + b.cash_amt) AS elseamt "
                + "FROM (SELECT stats_bill.*, CASE WHEN pangbn = '반품' THEN -1 ELSE 1 END AS pay_sign FROM stats_bill) b "
                + "JOIN sp ON sp.sp_code = b.sp_code WHERE sp.cp_code = :cp_code AND b.sp_code = :sp_code "
                + "AND b.sale_date" + PERIOD + " AND b.posno = :posno AND b.slipno = :slipno");

        // the menu lines of one receipt
        s.add("Get_CP_Sales_4_detail.php", r -> {
            String lines = " FROM stats_slip_item i JOIN sp ON sp.sp_code = i.sp_code WHERE sp.cp_code = :cp_code "
                    + "AND i.sp_code = :sp_code AND i.sale_date" + PERIOD + " AND i.posno = :posno AND i.slipno = :slipno";
            paging(r);
            List<Map<String, String>> rows = r.rows("SELECT i.itmname, i.price, i.qty, i.serviceamt, "
                    + "i.price * i.qty - i.serviceamt AS saleamt" + lines + " ORDER BY i.seq" + PAGE);
            return withTotals(rows, r.rows("SELECT COUNT(*) AS all_count" + lines).get(0));
        });

        // card sales per store over the period: every store with card sales, or the one sp_code names
        s.add("Get_CP_Cardinout_0.php", r -> {
            String stores = "SELECT sp.sp_code, sp.sp_name, " + CARD_SUMS + " FROM sp JOIN stats_card c ON c.sp_code = sp.sp_code "
                    + "WHERE sp.cp_code = :cp_code AND (:sp_code = '' OR sp.sp_code = :sp_code) AND c.sale_date" + PERIOD
                    + " GROUP BY sp.sp_code, sp.sp_name";
            paging(r);
            List<Map<String, String>> rows = r.rows("SELECT * FROM (" + stores + ") t ORDER BY sp_code" + PAGE);
            return withTotals(rows, r.rows("SELECT COUNT(*) AS all_count FROM (" + stores + ") t").get(0));
        });

        // a store's card sales per day of the period
        s.add("Get_CP_Cardinout_1.php", r -> {
            String days = "SELECT c.sale_date, FORMATDATETIME(c.sale_date, 'yyyy.MM.dd') AS ilja, " + week("c.sale_date")
                    + " AS week, " + CARD_SUMS + " FROM stats_card c JOIN sp ON sp.sp_code = c.sp_code "
                    + "WHERE sp.cp_code = :cp_code AND c.sp_code = :sp_code AND c.sale_date" + PERIOD + " GROUP BY c.sale_date";
            paging(r);
            List<Map<String, String>> rows = r.rows("SELECT * FROM (" + days + ") t ORDER BY sale_date" + PAGE);
            rows.forEach(row -> row.remove("sale_date"));
            return withTotals(rows, r.rows("SELECT COUNT(*) AS all_count FROM (" + days + ") t").get(0));
        });

        // a store's card sales of one day (start_date) per card company
        s.add("Get_CP_Cardinout_2.php", r -> {
            String banks = "SELECT c.bankname, " + CARD_SUMS + " FROM stats_card c JOIN sp ON sp.sp_code = c.sp_code "
                    + "WHERE sp.cp_code = :cp_code AND c.sp_code = :sp_code AND c.sale_date = " + day("start_date")
                    + " GROUP BY c.bankname";
            paging(r);
            List<Map<String, String>> rows = r.rows("SELECT * FROM (" + banks + ") t ORDER BY bankname" + PAGE);
            return withTotals(rows, r.rows("SELECT COUNT(*) AS all_count FROM (" + banks + ") t").get(0));
        });

        // 수익현황: per store, net sales less deliveries (매입) and running costs, against the previous period
        s.add("Get_CP_Profit_0.php", r -> {
            String stores = "SELECT * FROM (SELECT sp.sp_code, sp.sp_name, "
                    + sum("stats_bill", "net_amt", "sale_date", "", PERIOD) + " AS sunamount, "
                    + sum("stats_cost", "amount", "cost_date", " AND x.kind = '배송'", PERIOD) + " AS delivery_total, "
                    + sum("stats_cost", "amount", "cost_date", " AND x.kind <> '배송'", PERIOD) + " AS cost, "
                    + sum("stats_bill", "net_amt", "sale_date", "", PREV_PERIOD) + " AS prev_sunamount, "
                    + sum("stats_cost", "amount", "cost_date", " AND x.kind = '배송'", PREV_PERIOD) + " AS prev_delivery_total, "
                    + sum("stats_cost", "amount", "cost_date", " AND x.kind <> '배송'", PREV_PERIOD) + " AS prev_cost "
                    + "FROM sp WHERE sp.cp_code = :cp_code) t WHERE sunamount <> 0 OR delivery_total <> 0 OR cost <> 0";
            String order = "2".equals(r.param("order_case")) ? "sunamount - delivery_total - cost"
                    : "3".equals(r.param("order_case")) ? "sp_code" : "sp_name";
            paging(r);
            List<Map<String, String>> rows = r.rows("SELECT * FROM (" + stores + ") s ORDER BY " + order + direction(r) + PAGE);
            Map<String, String> all = r.rows("SELECT COUNT(*) AS all_count, COALESCE(SUM(sunamount), 0) AS all_sunamount, "
                    + "COALESCE(SUM(delivery_total), 0) AS all_delivery_total, COALESCE(SUM(cost), 0) AS all_cost "
                    + "FROM (" + stores + ") s").get(0);
            return withTotals(rows, all);
        });
    }

    /** A store's sum of one column of a table over a period (the store is sp.sp_code). */
    private static String sum(String table, String col, String dateCol, String cond, String period) {
        return "(SELECT COALESCE(SUM(x." + col + "), 0) FROM " + table + " x WHERE x.sp_code = sp.sp_code"
                + cond + " AND x." + dateCol + period + ")";
    }

    /** The whole list when the screen asks for no page (an overview). */
    private static void paging(StubServer.Request r) {
        if (r.param("start_count").isEmpty())
            r.params.put("start_count", "0");
        if (r.param("count").isEmpty())
            r.params.put("count", "100000");
    }

    private static String direction(StubServer.Request r) {
        return "desc".equals(r.param("order_type")) ? " DESC" : " ASC";
    }

    private static String withTotals(List<Map<String, String>> rows, Map<String, String> totals) {
        return StubServer.xml(StubServer.rowElements(rows) + StubServer.elements(totals));
    }
}
