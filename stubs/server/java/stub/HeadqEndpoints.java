/*
 * Part of the stub server (see StubServer): the headquarters screens. The stores and suppliers of
 * a headquarters, its orders (to approve, and as supply history of stores and suppliers), trade
 * limits, stock with its log, partner companies, and the alarm history of any user.
 *
 * Order states are stored as the screens read them (core.sql): 0 ordered (awaiting approval),
 * 3 confirmed, 5 delivering, 6 delivered, 9 cancelled. Headquarters' approval sends 2 (approve)
 * or 1 (refuse), stored as 3 or 9.
 */
package stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadqEndpoints {
    static final String STATE = "o.state";

    static final String ORDERS = "SELECT o.order_no AS order_code, o.sp_code, o.tp_code, o.order_date AS order_datetime,"
            + " COALESCE(NULLIF(o.check_date, ''), '-') AS delivery_check_datetime,"
            + " COALESCE(NULLIF(o.delivery_date, ''), '-') AS plan_delivery_datetime, " + STATE + " AS order_state,"
            + " COALESCE(tp.business_div, '1') AS tp_business_div_code"
            + " FROM orders o LEFT JOIN tp ON tp.tp_code = o.tp_code WHERE o.cp_code = :cp_code AND ";

    static final String TAX = "CASE WHEN p.tax_yn = 'Y' THEN i.price / 10 ELSE 0 END";

    /** The lines of one order, with the tags of the three detail parsers (approval, supply, returns). */
    static final String ORDER_ITEMS = "SELECT i.pd_code, p.pd_name, i.price AS unitprice,"
            + " COALESCE(NULLIF(REGEXP_REPLACE(p.pd_spec, '[^0-9.]', ''), ''), '1') AS capacity,"
            + " COALESCE(NULLIF(REGEXP_REPLACE(p.pd_spec, '[0-9.]', ''), ''), p.pd_unit) AS cap_post,"
            + " p.pd_unit AS unit, i.qnty AS unitcount, COALESCE(i.supply_qnty, 0) AS delivery_unitcount,"
            + " p.pd_unit AS delivery_unit, " + STATE + " AS order_state, " + TAX + " AS unittax,"
            + " COALESCE(i.supply_qnty, 0) AS dlvr_show_unitcount,"
            + " COALESCE(i.supply_qnty, 0) * i.price AS delivery_subtotalprice,"
            + " COALESCE(i.supply_qnty, 0) * " + TAX + " AS delivery_subtotaltax"
            + " FROM order_items i JOIN orders o ON o.order_no = i.order_no JOIN pd p ON p.pd_code = i.pd_code"
            + " WHERE o.order_no = :order_code AND o.cp_code = :cp_code AND ";

    /** Items of the headquarters' suppliers with the last stock entry and the limits of one owner (OWNER). */
    static final String STOCK = "SELECT p.pd_code, p.pd_name, COALESCE(l.write_date, '-') AS write_date,"
            + " COALESCE(l.input_count, 0) AS input_count, COALESCE(l.output_count, 0) AS output_count,"
            + " COALESCE(l.after_count, 0) AS after_count, COALESCE(s.min_qnty, 0) AS \"min\","
            + " COALESCE(s.max_qnty, 0) AS \"max\""
            + " FROM pd p JOIN tp ON tp.tp_code = p.tp_code"
            + " LEFT JOIN headq_stock s ON s.cp_code = :cp_code AND s.sp_code = OWNER AND s.pd_code = p.pd_code"
            + " LEFT JOIN headq_stock_log l ON l.log_id = (SELECT MAX(x.log_id) FROM headq_stock_log x"
            + " WHERE x.cp_code = :cp_code AND x.sp_code = OWNER AND x.pd_code = p.pd_code)"
            + " WHERE tp.cp_code = :cp_code ORDER BY p.pd_code";

    static final String STOCK_LOG = "SELECT write_date, input_count, output_count, after_count,"
            + " COALESCE(NULLIF(memo, ''), '%?') AS memo FROM headq_stock_log"
            + " WHERE cp_code = :cp_code AND sp_code = OWNER AND pd_code = :pd_code"
            + " AND LEFT(write_date, 10) BETWEEN :start_date AND :end_date ORDER BY log_id DESC";

    public static void register(StubServer s) {
        s.query("Get_CP_Default_SPInfo.php", "SELECT sp_code, sp_name FROM sp WHERE cp_code = :cp_code ORDER BY sp_code");
        s.query("Get_CP_Default_TPInfo.php", "SELECT tp_code, tp_name FROM tp WHERE cp_code = :cp_code ORDER BY tp_code");

        // orders: all of the headquarters, or those of one state (0: awaiting approval)
        s.add("Get_CP_Order_List.php", r -> page(r, r.rows(ORDERS + since(r)
                + "(:order_state = '' OR " + STATE + " = :order_state) ORDER BY o.order_date DESC, o.order_no DESC")));
        s.add("Get_SP_Delivery_List.php", r -> page(r, r.rows(ORDERS + since(r)
                + "o.sp_code = :sp_code AND " + STATE + " IN ('5', '6') ORDER BY o.order_date DESC, o.order_no DESC")));
        s.add("Get_TP_Delivery_List.php", r -> page(r, r.rows(ORDERS + since(r)
                + "o.tp_code = :tp_code AND " + STATE + " IN ('5', '6') ORDER BY o.order_date DESC, o.order_no DESC")));
        s.add("Get_CP_Order_List_Detail.php", r -> rows(r.rows(ORDER_ITEMS + "1 = 1 ORDER BY i.pd_code")));
        s.add("Get_SP_Delivery_List_Detail.php", r -> rows(r.rows(ORDER_ITEMS + "o.sp_code = :sp_code ORDER BY i.pd_code")));
        s.add("Get_TP_Delivery_List_Detail.php", r -> rows(r.rows(ORDER_ITEMS + "o.tp_code = :tp_code ORDER BY i.pd_code")));

        // approval (2) or refusal (1, stored as cancelled) of an order that awaits it
        s.add("Put_CP_Order_State_Change.php", r -> {
            String to = r.param("order_state");
            if (!to.equals("1") && !to.equals("2"))
                return StubServer.refuse("알 수 없는 주문 상태입니다");
            int n = r.exec("UPDATE orders SET state = CASE WHEN :order_state = '2' THEN '3' ELSE '9' END"
                    + " WHERE order_no = :order_code AND cp_code = :cp_code AND state = '0'");
            return n == 0 ? StubServer.refuse("승인 대기 중인 주문이 아닙니다") : StubServer.result(true);
        });

        s.add("Get_CP_TradeLimit_List.php", r -> {
            String col = "1".equals(r.param("order_case")) ? "sp.sp_name" : "tp.tp_name";
            String dir = "desc".equals(r.param("order_type")) ? " DESC" : " ASC";
            return page(r, r.rows("SELECT t.tp_code, tp.tp_name, t.sp_code, sp.sp_name, t.unpaid_amt AS unpaid,"
                    + " t.limit_amt AS trade_limit, COALESCE(t.trade_buse, '1') AS trade_buse,"
                    + " COALESCE(t.trade_able, '0') AS trade_able"
                    + " FROM trade t JOIN sp ON sp.sp_code = t.sp_code JOIN tp ON tp.tp_code = t.tp_code"
                    + " WHERE sp.cp_code = :cp_code ORDER BY " + col + dir + ", t.sp_code, t.tp_code"));
        });

        // rows _1 .. _count: the new limit and whether trading over it is temporarily allowed
        s.add("Put_CP_TradeLimit.php", r -> {
            int count = StubServer.number(r.param("count"), 0);
            if (count <= 0)
                return StubServer.refuse("변경할 거래처가 없습니다");
            for (int i = 1; i <= count; i++) {
                if (!r.param("tradelimit_" + i).matches("\\d{1,9}"))
                    return StubServer.refuse("한도 금액은 숫자로 입력해야 합니다");
            }
            for (int i = 1; i <= count; i++) {
                Map<String, String> p = new HashMap<String, String>();
                p.put("cp_code", r.param("cp_code"));
                p.put("tp_code", r.param("tp_code_" + i));
                p.put("sp_code", r.param("sp_code_" + i));
                p.put("limit", r.param("tradelimit_" + i));
                p.put("able", r.param("tradeable_" + i));
                int n = s.exec("UPDATE trade SET limit_amt = CAST(:limit AS INT),"
                        + " trade_able = CASE WHEN :able IN ('0', '1') THEN :able ELSE trade_able END"
                        + " WHERE sp_code = :sp_code AND tp_code = :tp_code"
                        + " AND sp_code IN (SELECT sp_code FROM sp WHERE cp_code = :cp_code)", p);
                if (n == 0)
                    return StubServer.refuse("거래 관계가 없는 매장과 공급자입니다");
            }
            return StubServer.result(true);
        });

        // stock of headquarters (sp_code '') and of a store
        s.add("Get_CP_Stock_List.php", r -> page(r, r.rows(STOCK.replace("OWNER", "''"))));
        s.add("Get_SP_Stock_List.php", r -> page(r, r.rows(STOCK.replace("OWNER", ":sp_code"))));
        s.add("Get_CP_Stock_List_Detail.php", r -> page(r, r.rows(STOCK_LOG.replace("OWNER", "''"))));
        s.add("Get_SP_Stock_List_Detail.php", r -> page(r, r.rows(STOCK_LOG.replace("OWNER", ":sp_code"))));
        s.add("Put_CP_Stock.php", r -> stockEntry(s, r, ""));
        s.add("Put_SP_Stock.php", r -> stockEntry(s, r, r.param("sp_code")));
        s.add("Put_CP_Stock_Limit.php", r -> stockLimit(s, r, ""));
        s.add("Put_SP_Stock_Limit.php", r -> stockLimit(s, r, r.param("sp_code")));

        s.add("Get_CP_Aid_List.php", r -> page(r, r.rows("SELECT COALESCE(NULLIF(aid_name, ''), '%?') AS aid_name,"
                + " COALESCE(NULLIF(hdle_name, ''), '%?') AS hdle_name, COALESCE(NULLIF(telnum, ''), '%?') AS telnum,"
                + " COALESCE(NULLIF(hpnum, ''), '%?') AS hpnum, COALESCE(NULLIF(faxnum, ''), '%?') AS faxnum,"
                + " COALESCE(NULLIF(email, ''), '%?') AS email, COALESCE(NULLIF(addr, ''), '%?') AS addr,"
                + " COALESCE(NULLIF(memo, ''), '%?') AS memo FROM headq_aid WHERE cp_code = :cp_code ORDER BY aid_no")));

        // the alarms of a user, newest first; reading them marks them read
        s.add("Get_Alarm_List.php", r -> {
            List<Map<String, String>> rows = r.rows("SELECT alarm_date, title AS alarm_title, content AS alarm_content"
                    + " FROM alarms WHERE grp = :login_group AND user_id = :login_id ORDER BY alarm_date DESC, alarm_id DESC");
            r.exec("UPDATE alarms SET checked = 1 WHERE grp = :login_group AND user_id = :login_id AND checked = 0");
            return StubServer.xmlRows(rows);
        });
    }

    /** Orders of the history period the screen sends (minusdate: days back from today), or all without one. */
    static String since(StubServer.Request r) {
        int days = StubServer.number(r.param("minusdate"), -1);
        if (days < 0)
            return "";
        r.params.put("since", LocalDate.now().minusDays(days).toString());
        return "o.order_date >= :since AND ";
    }

    /** A stock entry (in and/or out) of an item: the stock after it is logged with the memo. */
    static Object stockEntry(StubServer s, StubServer.Request r, String owner) throws Exception {
        BigDecimal in = qnty(r.param("input_count"));
        BigDecimal out = qnty(r.param("output_count"));
        if (in == null || out == null)
            return StubServer.refuse("수량은 0 이상의 숫자로 입력해야 합니다");
        if (in.signum() == 0 && out.signum() == 0)
            return StubServer.refuse("입고 또는 출고 수량을 입력해야 합니다");
        Map<String, String> p = stockParams(r, owner);
        if (s.rows("SELECT p.pd_code FROM pd p JOIN tp ON tp.tp_code = p.tp_code"
                + " WHERE p.pd_code = :pd_code AND tp.cp_code = :cp_code", p).isEmpty())
            return StubServer.refuse("등록되지 않은 품목입니다");
        List<Map<String, String>> last = s.rows("SELECT after_count FROM headq_stock_log WHERE cp_code = :cp_code"
                + " AND sp_code = :owner AND pd_code = :pd_code ORDER BY log_id DESC LIMIT 1", p);
        BigDecimal after = (last.isEmpty() ? BigDecimal.ZERO : new BigDecimal(last.get(0).get("after_count")))
                .add(in).subtract(out);
        if (after.signum() < 0)
            return StubServer.refuse("재고가 부족합니다");
        p.put("in", in.toPlainString());
        p.put("out", out.toPlainString());
        p.put("after", after.toPlainString());
        p.put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm")));
        s.exec("INSERT INTO headq_stock_log (cp_code, sp_code, pd_code, write_date, input_count, output_count,"
                + " after_count, memo) VALUES (:cp_code, :owner, :pd_code, :date, :in, :out, :after, :memo)", p);
        return StubServer.result(true);
    }

    /** New minimum and maximum stock of an item; an empty one keeps its value. */
    static Object stockLimit(StubServer s, StubServer.Request r, String owner) throws Exception {
        Map<String, String> p = stockParams(r, owner);
        List<Map<String, String>> old = s.rows("SELECT min_qnty, max_qnty FROM headq_stock WHERE cp_code = :cp_code"
                + " AND sp_code = :owner AND pd_code = :pd_code", p);
        BigDecimal min = r.param("min").isEmpty() ? (old.isEmpty() ? BigDecimal.ZERO : new BigDecimal(old.get(0).get("min_qnty")))
                : qnty(r.param("min"));
        BigDecimal max = r.param("max").isEmpty() ? (old.isEmpty() ? BigDecimal.ZERO : new BigDecimal(old.get(0).get("max_qnty")))
                : qnty(r.param("max"));
        if (min == null || max == null)
            return StubServer.refuse("수량은 0 이상의 숫자로 입력해야 합니다");
        if (max.signum() > 0 && min.compareTo(max) > 0)
            return StubServer.refuse("최소 재고가 최대 재고보다 많습니다");
        p.put("min", min.toPlainString());
        p.put("max", max.toPlainString());
        s.exec("MERGE INTO headq_stock (cp_code, sp_code, pd_code, min_qnty, max_qnty) KEY (cp_code, sp_code, pd_code)"
                + " VALUES (:cp_code, :owner, :pd_code, :min, :max)", p);
        return StubServer.result(true);
    }

    static Map<String, String> stockParams(StubServer.Request r, String owner) {
        Map<String, String> p = new HashMap<String, String>(r.params);
        p.put("owner", owner);
        return p;
    }

    /** A quantity typed by the user: "" is 0, anything but a number of 0 or more is null. */
    static BigDecimal qnty(String v) {
        if (v.trim().isEmpty())
            return BigDecimal.ZERO;
        try {
            BigDecimal d = new BigDecimal(v.trim());
            return d.signum() < 0 ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Rows with numbers written as the parsers take them: 5.00 as 5, 2.50 as 2.5. */
    static String rows(List<Map<String, String>> rows) {
        for (Map<String, String> row : rows)
            for (Map.Entry<String, String> c : row.entrySet())
                if (c.getValue() != null && c.getValue().matches("-?\\d+\\.\\d+"))
                    c.setValue(new BigDecimal(c.getValue()).stripTrailingZeros().toPlainString());
        return StubServer.xmlRows(rows);
    }

    /** A page of the rows (see StubServer.pageOf), numbers written as the parsers take them. */
    static String page(StubServer.Request r, List<Map<String, String>> rows) {
        return rows(StubServer.pageOf(r, rows));
    }
}
