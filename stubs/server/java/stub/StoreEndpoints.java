/*
 * Part of the stub server (see StubServer): what a store does. Its suppliers and trade terms (also
 * the supplier's view of its stores), item divisions and item lists (plain, last order, periodic
 * template, package), sending and changing orders, the order history, periodic orders, item
 * packages and the work schedules of the store's workers.
 *
 * Order states as core.sql keeps them: 0 ordered, 3 confirmed, 5 delivering, 6 delivered, 9 cancelled.
 */
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreEndpoints {
    /** The supplier's item list as the check mark compares it. */
    static final String SNAPSHOT = "SELECT LISTAGG(pd_code || ':' || pd_name || ':' || price || ':' || div_code, ',')"
            + " WITHIN GROUP (ORDER BY pd_code) AS s FROM pd WHERE tp_code = :tp_code";

    static final String LAST_ORDER = "(SELECT o.order_no FROM orders o WHERE o.sp_code = :sp_code AND o.tp_code = :tp_code"
            + " AND o.state <> '9' ORDER BY o.order_date DESC, o.order_no DESC LIMIT 1)";

    static final String DELIVERY = "COALESCE(NULLIF(o.delivery_date, ''), o.order_date)";

    static final String TRADE = "tr.unpaid_amt AS unpaid, tr.limit_amt AS trade_limit,"
            + " COALESCE(tr.trade_buse, '1') AS trade_buse, COALESCE(tr.trade_able, '0') AS trade_able,"
            + " COALESCE(tr.v_banknm, '%?') AS v_banknm, COALESCE(tr.v_account, '%?') AS v_account";

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    public static void register(StubServer s) {
        // ---- suppliers of a store, stores of a supplier, unpaid amounts ----
        s.add("Get_Default_All_TPInfo.php", r -> StubServer.page(r, r.rows("SELECT t.tp_code, t.tp_name, t.business_div AS tp_business_div_code, "
                + TRADE + " FROM trade tr JOIN tp t ON t.tp_code = tr.tp_code WHERE tr.sp_code = :sp_code AND t.cp_code = :cp_code"
                + " ORDER BY t.tp_code")));

        s.add("Get_TP_Default_SPInfo.php", r -> StubServer.page(r, r.rows("SELECT p.sp_code, p.sp_name, " + TRADE + " FROM trade tr"
                + " JOIN sp p ON p.sp_code = tr.sp_code WHERE tr.tp_code = :tp_code AND p.cp_code = :cp_code ORDER BY p.sp_code")));

        s.add("Put_TP_Unpaid.php", r -> {
            int n = 0;
            for (int i = 1; r.params.containsKey("sp_code_" + i); i++) {
                String amount = r.param("unpaid_" + i).replace(",", "");
                if (!amount.matches("\\d{1,9}"))
                    return StubServer.refuse("미수금은 숫자로 입력하세요");
                n += s.exec("UPDATE trade SET unpaid_amt = :a WHERE tp_code = :tp_code AND sp_code = :s",
                        with(r, "a", amount, "s", r.param("sp_code_" + i)));
            }
            return n == 0 ? StubServer.refuse("거래 매장이 없습니다") : StubServer.result(true);
        });

        // ---- item divisions and item lists ----
        s.query("Get_Default_My_PDDiv.php", "SELECT div_name AS pd_divname FROM pd_div WHERE tp_code = :tp_code ORDER BY div_code");

        s.add("Get_Default_My_PDList.php", r -> itemList(r, "", null));
        s.add("Get_Default_My_PDList2.php", r -> listChanged(r) ? itemList(r, "", null) : already());
        String prev = "SELECT pd_code, qnty FROM order_items WHERE order_no = " + LAST_ORDER;
        s.add("Get_Default_My_PDList_Prev.php", r -> itemList(r, "", prev));
        s.add("Get_Default_My_PDList_Prev2.php", r -> listChanged(r) ? itemList(r, "", prev) : already());
        String periodic = "SELECT pd_code, qnty FROM store_periodic_item WHERE idx IN"
                + " (SELECT idx FROM store_periodic WHERE sp_code = :sp_code AND CAST(idx AS VARCHAR) = :list_idx)";
        s.add("Get_Default_My_PDList_Periodic.php", r -> itemList(r, "", periodic));
        s.add("Get_Default_My_PDList_Periodic2.php", r -> listChanged(r) ? itemList(r, "", periodic) : already());
        s.add("Get_Default_My_PackagePDList.php", r -> itemList(r, " AND p.pd_code IN (SELECT i.pd_code FROM store_package_item i"
                + " JOIN store_package k ON k.pkg_no = i.pkg_no WHERE k.sp_code = :sp_code AND k.tp_code = :tp_code)", null));

        // the store has seen the changed item list
        s.add("Put_SP_PD_BCheck.php", r -> {
            String now = r.rows(SNAPSHOT).get(0).get("s");
            s.exec("MERGE INTO store_pd_bcheck KEY (sp_code, tp_code) VALUES (:sp_code, :tp_code, :seen)", with(r, "seen", now));
            return StubServer.result(true);
        });

        // ---- orders ----
        s.query("Get_Prev_Order_List.php", "SELECT pd_code, qnty AS unitcount, price AS unitprice FROM order_items"
                + " WHERE order_no = " + LAST_ORDER + " ORDER BY pd_code");

        s.add("Get_SP_Order_Today.php", r -> {
            Map<String, String> p = with(r, "today", LocalDate.now().toString());
            String n = s.rows("SELECT COUNT(*) AS n FROM orders WHERE sp_code = :sp_code AND tp_code = :tp_code"
                    + " AND order_date = :today AND state <> '9'", p).get(0).get("n");
            if ("0".equals(n))
                return StubServer.result(true);
            return StubServer.xml(StubServer.el("result", true) + StubServer.el("reason", "오늘 이 공급사에 보낸 발주가 " + n + "건 있습니다"));
        });

        // a new order, or with order_code the change of an order not yet accepted
        s.add("Put_SP_Order_List.php", r -> {
            List<String[]> lines = new ArrayList<String[]>();
            String bad = readLines(s, r, lines);
            if (bad != null)
                return StubServer.refuse(bad);
            LocalDate delivery = LocalDate.now().plusDays(1);
            if (!r.param("delivery_date").isEmpty()) {
                try {
                    delivery = LocalDate.parse(r.param("delivery_date").replace('.', '-'));
                } catch (java.time.format.DateTimeParseException e) {
                    return StubServer.refuse("납기일이 잘못되었습니다");
                }
            }
            String orderNo = r.param("order_code");
            if (orderNo.isEmpty()) {
                String prefix = "O" + LocalDate.now().format(YMD);
                int seq = 0;
                for (Map<String, String> o : s.rows("SELECT order_no FROM orders WHERE order_no LIKE :p", with(r, "p", prefix + "%")))
                    if (o.get("order_no").substring(prefix.length()).matches("\\d+"))
                        seq = Math.max(seq, Integer.parseInt(o.get("order_no").substring(prefix.length())));
                orderNo = prefix + String.format("%03d", seq + 1);
                s.exec("INSERT INTO orders (order_no, cp_code, sp_code, tp_code, order_date, delivery_date, state, memo)"
                        + " VALUES (:no, :cp_code, :sp_code, :tp_code, :today, :d, '0', '')",
                        with(r, "no", orderNo, "today", LocalDate.now().toString(), "d", delivery.toString()));
            } else {
                List<Map<String, String>> o = r.rows("SELECT state FROM orders WHERE order_no = :order_code"
                        + " AND sp_code = :sp_code AND tp_code = :tp_code");
                if (o.isEmpty() || !"0".equals(o.get(0).get("state")))
                    return StubServer.refuse("수정할 수 없는 주문입니다");
                r.exec("DELETE FROM order_items WHERE order_no = :order_code");
                s.exec("UPDATE orders SET delivery_date = :d WHERE order_no = :order_code", with(r, "d", delivery.toString()));
            }
            for (String[] line : lines)
                s.exec("INSERT INTO order_items (order_no, pd_code, qnty, price, supply_qnty)"
                        + " SELECT :no, pd_code, :q, price, 0 FROM pd WHERE pd_code = :pd", with(r, "no", orderNo, "pd", line[0], "q", line[1]));
            return StubServer.result(true);
        });

        s.add("Get_SP_Order_List_w_State.php", r -> StubServer.page(r, r.rows("SELECT o.order_no AS order_code, o.sp_code, o.tp_code,"
                + " o.order_date AS order_datetime, " + DELIVERY + " AS delivery_check_datetime, " + DELIVERY + " AS plan_delivery_datetime,"
                + " o.state AS order_state, t.business_div AS tp_business_div_code FROM orders o JOIN tp t ON t.tp_code = o.tp_code"
                + " WHERE o.sp_code = :sp_code AND (:order_state = '' OR o.state = :order_state)"
                + " ORDER BY o.order_date DESC, o.order_no DESC")));

        s.add("Get_SP_Order_List_Detail.php", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> i : r.rows("SELECT i.pd_code, p.pd_name, i.price, p.pd_spec, p.pd_unit, i.qnty,"
                    + " COALESCE(i.supply_qnty, 0) AS supply, CASE WHEN p.tax_yn = 'Y' THEN i.price / 10 ELSE 0 END AS tax,"
                    + " REPLACE(" + DELIVERY + ", '-', '') AS delivery FROM order_items i"
                    + " JOIN orders o ON o.order_no = i.order_no JOIN pd p ON p.pd_code = i.pd_code"
                    + " WHERE i.order_no = :order_code AND o.sp_code = :sp_code ORDER BY i.pd_code")) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("pd_code", i.get("pd_code"));
                row.put("pd_name", i.get("pd_name"));
                row.put("unitprice", i.get("price"));
                spec(row, i.get("pd_spec"), i.get("pd_unit"));
                row.put("unit", unit(i.get("pd_unit")));
                row.put("unitcount", i.get("qnty"));
                row.put("delivery_unitcount", i.get("supply"));
                row.put("unittax", i.get("tax"));
                row.put("dlvr_show_unitcount", i.get("supply"));
                row.put("delivery_cplt_datetime", i.get("delivery"));
                out.add(row);
            }
            return StubServer.xmlRows(out);
        });

        // cancel (9) by the store, or the store's receipt of the goods (5 part, 6 all)
        s.add("Put_SP_Order_State_Change.php", r -> {
            List<Map<String, String>> o = r.rows("SELECT state FROM orders WHERE order_no = :order_code AND sp_code = :sp_code");
            if (o.isEmpty())
                return StubServer.refuse("주문이 없습니다");
            if (!r.param("order_state").matches("[569]"))
                return StubServer.refuse("알 수 없는 주문 상태입니다");
            if ("9".equals(r.param("order_state")) && !"0".equals(o.get(0).get("state")))
                return StubServer.refuse("이미 처리된 주문은 취소할 수 없습니다");
            r.exec("UPDATE orders SET state = :order_state WHERE order_no = :order_code");
            return StubServer.result(true);
        });

        // ---- periodic orders (their screens read these replies as UTF-8) ----
        s.add("Get_Periodic_Order_List.php", r -> StubServer.utf8(StubServer.page(r, r.rows("SELECT p.idx, p.tp_code, t.tp_name, p.order_name"
                + " FROM store_periodic p JOIN tp t ON t.tp_code = p.tp_code WHERE p.sp_code = :sp_code ORDER BY p.idx"))));

        s.add("Put_Periodic_Order_Edit.php", r -> {
            String cmd = r.param("cmd");
            if (!"del".equals(cmd) && r.param("order_name").isEmpty())
                return StubServer.utf8(StubServer.refuse("정기발주 이름을 입력하세요"));
            if ("add".equals(cmd)) {
                if (r.rows("SELECT 1 FROM trade WHERE sp_code = :sp_code AND tp_code = :tp_code").isEmpty())
                    return StubServer.utf8(StubServer.refuse("거래하지 않는 공급사입니다"));
                r.exec("INSERT INTO store_periodic (sp_code, tp_code, order_name) VALUES (:sp_code, :tp_code, :order_name)");
            } else if ("edit".equals(cmd)) {
                r.exec("UPDATE store_periodic SET order_name = :order_name WHERE CAST(idx AS VARCHAR) = :idx AND sp_code = :sp_code");
            } else if ("del".equals(cmd)) {
                r.exec("DELETE FROM store_periodic_item WHERE CAST(idx AS VARCHAR) = :idx"
                        + " AND idx IN (SELECT idx FROM store_periodic WHERE sp_code = :sp_code)");
                r.exec("DELETE FROM store_periodic WHERE CAST(idx AS VARCHAR) = :idx AND sp_code = :sp_code");
            } else {
                return StubServer.utf8(StubServer.refuse("알 수 없는 요청입니다"));
            }
            return StubServer.utf8(StubServer.result(true));
        });

        s.add("Put_SP_Order_Periodic_List.php", r -> {
            if (r.rows("SELECT 1 FROM store_periodic WHERE CAST(idx AS VARCHAR) = :list_idx AND sp_code = :sp_code"
                    + " AND tp_code = :tp_code").isEmpty())
                return StubServer.utf8(StubServer.refuse("정기발주가 없습니다"));
            List<String[]> lines = new ArrayList<String[]>();
            String bad = readLines(s, r, lines);
            if (bad != null)
                return StubServer.utf8(StubServer.refuse(bad));
            r.exec("DELETE FROM store_periodic_item WHERE CAST(idx AS VARCHAR) = :list_idx");
            for (String[] line : lines)
                s.exec("INSERT INTO store_periodic_item VALUES (CAST(:list_idx AS INT), :pd, :q)", with(r, "pd", line[0], "q", line[1]));
            return StubServer.utf8(StubServer.result(true));
        });

        // ---- packages ----
        s.add("Put_Package_Item.php", r -> {
            if (r.param("package_name").isEmpty())
                return StubServer.refuse("패키지 이름을 입력하세요");
            List<String> codes = new ArrayList<String>();
            for (int i = 1; r.params.containsKey("pd_code_" + i); i++) {
                if (s.rows("SELECT 1 FROM pd WHERE pd_code = :pd AND tp_code = :tp_code", with(r, "pd", r.param("pd_code_" + i))).isEmpty())
                    return StubServer.refuse("공급사 품목이 아닙니다");
                codes.add(r.param("pd_code_" + i));
            }
            if (codes.isEmpty())
                return StubServer.refuse("패키지 물품이 없습니다");
            r.exec("INSERT INTO store_package (sp_code, tp_code, package_name) VALUES (:sp_code, :tp_code, :package_name)");
            String no = r.rows("SELECT MAX(pkg_no) AS n FROM store_package WHERE sp_code = :sp_code").get(0).get("n");
            for (String code : codes)
                s.exec("MERGE INTO store_package_item VALUES (CAST(:no AS INT), :pd)", with(r, "no", no, "pd", code));
            return StubServer.result(true);
        });

        // ---- workers and their week ----
        s.query("Get_Sp_Users.php", "SELECT user_id AS id, name FROM store_worker WHERE sp_code = :sp_code ORDER BY user_id");

        s.query("Get_Worker_Week_Schedule.php", "SELECT user_id AS userid, dweek, COALESCE(work_time, 'blk') AS time,"
                + " COALESCE(in_time, 'blk') AS intime, COALESCE(out_time, 'blk') AS outtime FROM store_work_schedule"
                + " WHERE sp_code = :sp_code AND work_date BETWEEN :start_day AND :end_day ORDER BY user_id, work_date");

        // without "type": hour is "0" (working day), "x" (day off) or extra hours;
        // with "type" (0 clock-in, 1 clock-out): hour and min are the time
        s.add("Put_Worker_Day_Schedule.php", r -> {
            if (r.rows("SELECT 1 FROM store_worker WHERE sp_code = :sp_code AND user_id = :user_code").isEmpty())
                return StubServer.refuse("매장 직원이 아닙니다");
            String column;
            String value;
            if (r.params.containsKey("type")) {
                if (!r.param("hour").matches("\\d{1,2}") || !r.param("min").matches("\\d{1,2}"))
                    return StubServer.refuse("시간을 숫자로 입력하세요");
                column = "1".equals(r.param("type")) ? "out_time" : "in_time";
                value = String.format("%02d%02d", Integer.parseInt(r.param("hour")), Integer.parseInt(r.param("min")));
            } else {
                if (!r.param("hour").matches("x|-?\\d{1,2}(\\.\\d)?"))
                    return StubServer.refuse("근무시간을 숫자로 입력하세요");
                column = "work_time";
                value = r.param("hour");
            }
            int n = 0;
            for (int i = 1; r.params.containsKey("date_" + i); i++) {
                Map<String, String> p = with(r, "d", r.param("date_" + i), "w", r.param("week_" + i), "v", value);
                if (!p.get("d").matches("\\d{8}") || !p.get("w").matches("[0-6]"))
                    return StubServer.refuse("날짜가 잘못되었습니다");
                if (s.exec("UPDATE store_work_schedule SET " + column + " = :v, writer = :writer WHERE sp_code = :sp_code"
                        + " AND user_id = :user_code AND work_date = :d", p) == 0)
                    s.exec("INSERT INTO store_work_schedule (sp_code, user_id, work_date, dweek, " + column + ", writer)"
                            + " VALUES (:sp_code, :user_code, :d, CAST(:w AS INT), :v, :writer)", p);
                n++;
            }
            return n == 0 ? StubServer.refuse("선택된 요일이 없습니다") : StubServer.result(true);
        });

        s.add("Put_Del_Worker_Day_Schedule.php", r -> {
            String column = "1".equals(r.param("type")) ? "out_time" : "in_time";
            int n = r.exec("UPDATE store_work_schedule SET " + column + " = NULL WHERE sp_code = :sp_code"
                    + " AND user_id = :user_code AND work_date = :date");
            r.exec("DELETE FROM store_work_schedule WHERE sp_code = :sp_code AND user_id = :user_code AND work_date = :date"
                    + " AND work_time IS NULL AND in_time IS NULL AND out_time IS NULL");
            return n == 0 ? StubServer.refuse("등록된 근태가 없습니다") : StubServer.result(true);
        });
    }

    // ---- helpers ----

    /** The request's parameters with some more (names and values alternating). */
    static Map<String, String> with(StubServer.Request r, String... kv) {
        Map<String, String> p = new HashMap<String, String>(r.params);
        for (int i = 0; i < kv.length; i += 2)
            p.put(kv[i], kv[i + 1]);
        return p;
    }

    static String already() {
        return StubServer.xml("<row>" + StubServer.el("pd_code", "already") + "</row>");
    }

    /** Reads pd_code_N/unitcount_N into lines; a line must be the supplier's item with a quantity above 0. */
    static String readLines(StubServer s, StubServer.Request r, List<String[]> lines) throws Exception {
        for (int i = 1; r.params.containsKey("pd_code_" + i); i++) {
            String code = r.param("pd_code_" + i);
            String qnty = r.param("unitcount_" + i);
            if (s.rows("SELECT 1 FROM pd WHERE pd_code = :pd AND tp_code = :tp_code", with(r, "pd", code)).isEmpty())
                return "공급사 품목이 아닙니다(" + code + ")";
            if (!qnty.matches("\\d+(\\.\\d+)?") || Float.parseFloat(qnty) <= 0)
                return "수량이 잘못되었습니다(" + r.param("pd_name_" + i) + ")";
            lines.add(new String[] {code, qnty});
        }
        return lines.isEmpty() ? "발주 물품이 없습니다" : null;
    }

    /** The supplier's item list differs from what the store last acknowledged. */
    static boolean listChanged(StubServer.Request r) throws Exception {
        String now = r.rows(SNAPSHOT).get(0).get("s");
        List<Map<String, String>> seen = r.rows("SELECT seen FROM store_pd_bcheck WHERE sp_code = :sp_code AND tp_code = :tp_code");
        return seen.isEmpty() || !Objects.equals(now, seen.get(0).get("seen"));
    }

    /**
     * The supplier's items grouped by division, with the tags every item-list screen reads, the
     * quantities of qntySql (pd_code, qnty) as unitcount, and the supplier's days off as week.
     */
    static String itemList(StubServer.Request r, String where, String qntySql) throws Exception {
        Map<String, String> qnty = new HashMap<String, String>();
        if (qntySql != null)
            for (Map<String, String> q : r.rows(qntySql))
                qnty.put(q.get("pd_code"), q.get("qnty"));
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> i : r.rows("SELECT d.div_name, p.pd_code, p.pd_name, p.price, p.pd_spec, p.pd_unit,"
                + " CASE WHEN p.tax_yn = 'Y' THEN p.price / 10 ELSE 0 END AS tax,"
                + " CASE WHEN EXISTS (SELECT 1 FROM store_package_item i JOIN store_package k ON k.pkg_no = i.pkg_no"
                + " WHERE k.sp_code = :sp_code AND k.tp_code = p.tp_code AND i.pd_code = p.pd_code) THEN '1' ELSE '0' END AS pkg"
                + " FROM pd p JOIN pd_div d ON d.div_code = p.div_code WHERE p.tp_code = :tp_code" + where
                + " ORDER BY p.div_code, p.pd_code")) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("pd_divname", i.get("div_name"));
            row.put("pd_code", i.get("pd_code"));
            row.put("pd_name", i.get("pd_name"));
            row.put("unitprice", i.get("price"));
            spec(row, i.get("pd_spec"), i.get("pd_unit"));
            row.put("unit", unit(i.get("pd_unit")));
            row.put("delivery_unit", unit(i.get("pd_unit")));
            row.put("unittax", i.get("tax"));
            row.put("unitcount", qnty.containsKey(i.get("pd_code")) ? qnty.get(i.get("pd_code")) : "0");
            row.put("cur_stock", "0");
            row.put("packageItem", i.get("pkg"));
            row.put("return_unit_price", i.get("price"));
            row.put("return_unit", unit(i.get("pd_unit")));
            sb.append("<row>").append(StubServer.elements(row)).append("</row>");
        }
        for (Map<String, String> w : r.rows("SELECT week FROM store_tp_offday WHERE tp_code = :tp_code ORDER BY week"))
            sb.append(StubServer.el("week", w.get("week")));
        return StubServer.xml(sb.toString());
    }

    static String unit(String unit) {
        return unit == null || unit.isEmpty() ? "개" : unit;
    }

    private static final Pattern SPEC = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(\\S.*)?");

    /** capacity and cap_post from a spec such as "10kg" or "20병"; 1 of the unit when it has no number. */
    static void spec(Map<String, String> row, String spec, String unit) {
        Matcher m = SPEC.matcher(spec == null ? "" : spec.trim());
        boolean ok = m.matches();
        row.put("capacity", ok ? m.group(1) : "1");
        row.put("cap_post", ok && m.group(2) != null ? m.group(2) : unit(unit));
    }
}
