/*
 * Part of the stub server (see StubServer): the supplier's screens and headquarters' price approval.
 * Orders received and their acceptance and delivery (orders, order_items), price change requests
 * and their approval (price_confirm, pd.price), and deliveries made without an order (free supply,
 * liquor), which become orders on their way to the store, as an accepted order does when delivered.
 * Order states are the screens' (core.sql); supplier.sql maps the stored price request states to
 * the codes the price screens use.
 */
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplierEndpoints {
    /** An item's capacity and its unit, read from its spec ("10kg" is 10 and kg, "20병" is 20 and 병). */
    static final String CAPACITY = "CAST(COALESCE(NULLIF(REGEXP_REPLACE(p.pd_spec, '[^0-9.]', ''), ''), '1') AS DECIMAL(12,2))";
    static final String CAP_POST = "COALESCE(NULLIF(REGEXP_REPLACE(p.pd_spec, '[0-9. ]', ''), ''), p.pd_unit)";

    static String tax(String price) {
        return "CASE p.tax_yn WHEN 'Y' THEN " + price + " / 10 ELSE 0 END";
    }

    public static void register(StubServer s) {
        // orders received by a supplier, newest first, paged by start_count and count
        s.add("Get_TP_Order_List_w_State.php", r -> StubServer.page(r, r.rows(
                "SELECT o.order_no AS order_code, o.sp_code, o.tp_code, o.order_date AS order_datetime,"
                        + " COALESCE(o.check_date, '-') AS delivery_check_datetime,"
                        + " COALESCE(o.delivery_date, o.order_date) AS plan_delivery_datetime,"
                        + " o.state AS order_state, t.business_div AS tp_business_div_code"
                        + " FROM orders o JOIN tp t ON t.tp_code = o.tp_code WHERE o.cp_code = :cp_code"
                        + " AND o.tp_code = :tp_code AND (:order_state = '' OR o.state = :order_state)"
                        + " ORDER BY o.order_date DESC, o.order_no DESC")));

        // an order's items; what was supplied only once the order is on its way (before, the supply
        // shown is what was ordered, in the units the supplier enters: a bottle item's in its capacity)
        s.add("Get_TP_Order_List_Detail.php", r -> {
            List<Map<String, String>> rows = r.rows("SELECT i.pd_code, p.pd_name, i.price AS unitprice,"
                    + CAPACITY + " AS capacity, " + CAP_POST + " AS cap_post, p.pd_unit AS unit, i.qnty AS unitcount,"
                    + " COALESCE(i.supply_qnty, 0) AS delivery_unitcount, " + tax("i.price") + " AS unittax,"
                    + " COALESCE(CASE WHEN o.state IN ('0', '3') THEN i.qnty ELSE i.supply_qnty END, 0)"
                    + " * CASE WHEN LEFT(i.pd_code, 1) = '1' THEN " + CAPACITY + " ELSE 1 END AS dlvr_show_unitcount, o.state"
                    + " FROM orders o JOIN order_items i ON i.order_no = o.order_no JOIN pd p ON p.pd_code = i.pd_code"
                    + " WHERE o.order_no = :order_code AND o.tp_code = :tp_code AND o.cp_code = :cp_code ORDER BY i.pd_code");
            for (Map<String, String> row : rows) {
                if ("0".equals(row.get("state")) || "3".equals(row.get("state")))
                    row.remove("delivery_unitcount");
                row.remove("state");
            }
            return StubServer.xmlRows(rows);
        });

        // the supplier accepts (3) an order that the store has sent
        s.add("Put_TP_Order_State_Change.php", r -> {
            Map<String, String> p = new HashMap<String, String>(r.params);
            p.put("today", LocalDate.now().toString());
            int n = s.exec("UPDATE orders SET state = '3', check_date = :today WHERE order_no = :order_code"
                    + " AND tp_code = :tp_code AND cp_code = :cp_code AND state = '0' AND :order_state = '3'", p);
            return StubServer.result(n > 0);
        });

        // the supplier delivers an accepted order: what was supplied of each item, and the order is on its way
        s.add("Put_TP_Order_delivery_PDList.php", r -> {
            if (r.rows("SELECT 1 FROM orders WHERE order_no = :order_code AND tp_code = :tp_code AND cp_code = :cp_code"
                    + " AND state = '3'").isEmpty())
                return StubServer.result(false);
            List<Map<String, String>> items = items(r, "unitcount_");
            if (items == null)
                return StubServer.result(false);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).put("order_code", r.param("order_code"));
                items.get(i).put("capacity", r.param("capacity_" + (i + 1)));
                if (amount(r.param("capacity_" + (i + 1))) <= 0)
                    return StubServer.result(false);
            }
            for (Map<String, String> p : items)
                s.exec("UPDATE order_items SET supply_qnty = CAST(:qnty AS DECIMAL(12,3)) / CAST(:capacity AS DECIMAL(12,3))"
                        + " WHERE order_no = :order_code AND pd_code = :pd_code", p);
            r.exec("UPDATE orders SET state = '5' WHERE order_no = :order_code");
            return StubServer.result(true);
        });

        // a supply without an order, and a liquor delivery: orders on their way to the store
        s.add("Put_TP_Freeorder_PDList.php", r -> StubServer.result(deliver(s, r,
                r.param("order_datetime").replace('.', '-'), r.param("delivery_cplt_datetime").replace('.', '-'), "무발주 납품")));
        s.add("Put_TP_Alcohol_Delivery.php", r -> {
            String today = LocalDate.now().toString();
            return StubServer.result(deliver(s, r, today, today, "주류 납품"));
        });

        s.query("Get_TP_Default_My_PDList.php", "SELECT p.pd_code, p.pd_name, p.price AS unitprice,"
                + " CAST(" + CAPACITY + " AS INT) AS capacity, " + CAP_POST + " AS cap_post, p.pd_unit AS unit, "
                + tax("p.price") + " AS unittax"
                + " FROM pd p JOIN tp t ON t.tp_code = p.tp_code WHERE p.tp_code = :tp_code AND t.cp_code = :cp_code"
                + " ORDER BY p.pd_code");

        // the supplier's items with their last price change request (none: the price as it stands, 승인)
        s.query("get_tp_confirm_list_detail.php", "SELECT p.pd_code, p.pd_name, p.price AS unitprice,"
                + " COALESCE(c.new_price, p.price) AS after_unitprice, " + CAPACITY + " AS capacity, "
                + CAP_POST + " AS cap_post, p.pd_unit AS unit, COALESCE(m.permit, '2') AS permit,"
                + tax("p.price") + " AS unittax, " + tax("COALESCE(c.new_price, p.price)") + " AS after_unittax"
                + " FROM pd p JOIN tp t ON t.tp_code = p.tp_code"
                + " LEFT JOIN price_confirm c ON c.confirm_no = (SELECT MAX(x.confirm_no) FROM price_confirm x"
                + " WHERE x.pd_code = p.pd_code AND x.tp_code = p.tp_code)"
                + " LEFT JOIN supplier_permit_state m ON m.state = c.state"
                + " WHERE p.tp_code = :tp_code AND t.cp_code = :cp_code ORDER BY p.pd_code");

        // req 1: request new prices (replacing a pending request of the same item); req 0: withdraw one
        s.add("Put_TP_Confirm_List.php", r -> {
            if ("0".equals(r.param("req")))
                return StubServer.result(r.exec("DELETE FROM price_confirm WHERE cp_code = :cp_code AND tp_code = :tp_code"
                        + " AND pd_code = :pd_code_1 AND state = '0'") > 0);
            if (!"1".equals(r.param("req")))
                return StubServer.result(false);
            List<Map<String, String>> items = items(r, "after_unitprice_");
            if (items == null)
                return StubServer.result(false);
            for (Map<String, String> p : items) {
                p.put("cp_code", r.param("cp_code"));
                p.put("today", LocalDate.now().toString());
                s.exec("DELETE FROM price_confirm WHERE cp_code = :cp_code AND tp_code = :tp_code AND pd_code = :pd_code"
                        + " AND state = '0'", p);
                s.exec("INSERT INTO price_confirm (cp_code, tp_code, pd_code, old_price, new_price, req_date, state)"
                        + " SELECT :cp_code, tp_code, pd_code, price, CAST(:qnty AS INT), :today, '0' FROM pd"
                        + " WHERE pd_code = :pd_code", p);
            }
            return StubServer.result(true);
        });

        // headquarters: the suppliers with pending price requests, the latest first
        s.add("Get_CP_Confirm_List.php", r -> StubServer.page(r, r.rows("SELECT tp_code, MAX(req_date) AS req_datetime"
                + " FROM price_confirm WHERE cp_code = :cp_code AND state = '0' GROUP BY tp_code"
                + " ORDER BY req_datetime DESC, tp_code")));

        s.query("Get_CP_Confirm_List_Detail.php", "SELECT c.pd_code, p.pd_name, c.old_price AS unitprice,"
                + CAPACITY + " AS capacity, " + CAP_POST + " AS cap_post, p.pd_unit AS unit, m.permit,"
                + " c.new_price AS after_unitprice, " + tax("c.old_price") + " AS unittax, "
                + tax("c.new_price") + " AS after_unittax"
                + " FROM price_confirm c JOIN pd p ON p.pd_code = c.pd_code JOIN supplier_permit_state m ON m.state = c.state"
                + " WHERE c.cp_code = :cp_code AND c.tp_code = :tp_code AND c.state = '0' ORDER BY c.pd_code");

        // headquarters approves (2: the items take the new prices) or refuses (1) a supplier's pending requests
        s.add("Put_CP_Confirm_State_Change.php", r -> {
            if (!"1".equals(r.param("req_state")) && !"2".equals(r.param("req_state")))
                return StubServer.result(false);
            if ("2".equals(r.param("req_state")))
                r.exec("UPDATE pd SET price = (SELECT c.new_price FROM price_confirm c WHERE c.pd_code = pd.pd_code"
                        + " AND c.cp_code = :cp_code AND c.tp_code = :tp_code AND c.state = '0')"
                        + " WHERE pd_code IN (SELECT pd_code FROM price_confirm WHERE cp_code = :cp_code"
                        + " AND tp_code = :tp_code AND state = '0')");
            int n = r.exec("UPDATE price_confirm SET state = (SELECT state FROM supplier_permit_state WHERE permit = :req_state)"
                    + " WHERE cp_code = :cp_code AND tp_code = :tp_code AND state = '0'");
            return StubServer.result(n > 0);
        });
    }

    /** The amount a param gives, or -1 when it is not a number. */
    static double amount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The items sent as count, pd_code_N and a positive amount (its prefix + N), each as the params
     * pd_code, qnty and tp_code; null unless there is at least one and each is an item of that supplier.
     */
    static List<Map<String, String>> items(StubServer.Request r, String amount) throws Exception {
        int count = r.param("count").isEmpty() ? 0 : Integer.parseInt(r.param("count"));
        if (count < 1)
            return null;
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (int i = 1; i <= count; i++) {
            Map<String, String> p = new HashMap<String, String>();
            p.put("pd_code", r.param("pd_code_" + i));
            p.put("qnty", r.param(amount + i));
            p.put("tp_code", r.param("tp_code"));
            if (amount(p.get("qnty")) <= 0 || r.rows("SELECT 1 FROM pd WHERE pd_code = :pd_code_" + i + " AND tp_code = :tp_code").isEmpty())
                return null;
            out.add(p);
        }
        return out;
    }

    /** Stores a delivery without an order as an order of the store that is on its way (state 5). */
    static boolean deliver(StubServer s, StubServer.Request r, String orderDate, String deliveryDate, String memo)
            throws Exception {
        if (r.rows("SELECT 1 FROM sp WHERE sp_code = :sp_code AND cp_code = :cp_code").isEmpty())
            return false;
        List<Map<String, String>> items = items(r, "unitcount_");
        if (items == null)
            return false;
        String prefix = "O" + orderDate.replace("-", "");
        String no;
        for (int seq = 1; ; seq++) {
            no = prefix + String.format("%03d", seq);
            if (s.rows("SELECT 1 FROM orders WHERE order_no = :no", Map.of("no", no)).isEmpty())
                break;
        }
        Map<String, String> o = new HashMap<String, String>(r.params);
        o.put("no", no);
        o.put("order_date", orderDate);
        o.put("delivery_date", deliveryDate);
        o.put("memo", memo);
        s.exec("INSERT INTO orders (order_no, cp_code, sp_code, tp_code, order_date, delivery_date, state, memo, check_date)"
                + " VALUES (:no, :cp_code, :sp_code, :tp_code, :order_date, :delivery_date, '5', :memo, :order_date)", o);
        for (Map<String, String> p : items) {
            p.put("no", no);
            s.exec("INSERT INTO order_items (order_no, pd_code, qnty, price, supply_qnty)"
                    + " SELECT :no, pd_code, CAST(:qnty AS DECIMAL(12,2)), price, CAST(:qnty AS DECIMAL(12,2)) FROM pd"
                    + " WHERE pd_code = :pd_code", p);
        }
        return true;
    }
}
