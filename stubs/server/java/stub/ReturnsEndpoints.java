/*
 * Part of the stub server (see StubServer): returns. A store files a return request for an item a
 * supplier delivered, with a photo (Put_Return_Write, multipart, answered in plain text like
 * "true:ok"); the lists show the requests by group (Get_Return_List: a store sees its own, a
 * supplier and its deliverer the supplier's, headquarters all of its stores'); the detail shows one
 * (Get_Return_List_detail) and its state is changed by the rules of ReturnHistoryDetailActivity
 * (Put_Return_State_Change). Stored in the returns table (returns.sql).
 */
package stub;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReturnsEndpoints {
    /** The states a return may be moved to from each state: cancel, refuse, approve; cancel, final refuse, confirm. */
    private static final Map<String, List<String>> NEXT = Map.of(
            "1", Arrays.asList("2", "3", "4"),
            "4", Arrays.asList("2", "5", "6"));

    private static final String FILTER = " WHERE r.cp_code = :cp_code AND (:sp_code = '' OR r.sp_code = :sp_code)"
            + " AND (:tp_code = '' OR r.tp_code = :tp_code) AND (:bp_code = '' OR r.tp_code = :bp_code)";

    public static void register(StubServer s) {
        // the requests of a store (sp_code), a supplier (tp_code), a deliverer's supplier (bp_code)
        // or every store of the headquarters, newest first, paged; names under the code tags
        s.add("Get_Return_List.php", r -> {
            String count = r.rows("SELECT COUNT(*) AS c FROM returns r" + FILTER).get(0).get("c");
            StringBuilder sb = new StringBuilder();
            for (Map<String, String> row : r.rows("SELECT r.return_code, sp.sp_name AS sp_code, tp.tp_name AS tp_code, "
                    + "r.sp_req_datetime AS datetime, r.return_state FROM returns r "
                    + "JOIN sp ON sp.sp_code = r.sp_code JOIN tp ON tp.tp_code = r.tp_code" + FILTER
                    + " ORDER BY r.sp_req_datetime DESC, r.return_code DESC"
                    + " LIMIT CAST(:count AS INT) OFFSET CAST(:start_count AS INT)"))
                sb.append("<row>").append(StubServer.elements(row)).append(StubServer.el("all_count", count)).append("</row>");
            return StubServer.xml(sb.toString());
        });

        s.query("Get_Return_List_detail.php", "SELECT sp.sp_name AS sp_code, tp.tp_name AS tp_code, pd.pd_name AS pd_code, "
                + "CAST(r.unitcount AS DOUBLE) AS unitcount, r.unit, r.unit_price, "
                + "CAST(ROUND(r.unit_price * r.unitcount) AS BIGINT) AS return_price, r.delivery_cplt_datetime, "
                + "r.return_imgpath, r.return_memo, r.sp_req_datetime, r.return_state FROM returns r "
                + "JOIN sp ON sp.sp_code = r.sp_code JOIN tp ON tp.tp_code = r.tp_code JOIN pd ON pd.pd_code = r.pd_code "
                + "WHERE r.cp_code = :cp_code AND r.return_code = :return_code");

        // the items a store may return to a supplier: those the supplier has delivered to it, by division
        s.query("Get_Return_PDList.php", "SELECT d.div_name AS pd_divname, p.pd_code, p.pd_name, "
                + "p.price AS return_unit_price, p.pd_unit AS return_unit, "
                + "CASE WHEN p.tax_yn = 'Y' THEN p.price / 10 ELSE 0 END AS unittax "
                + "FROM pd p JOIN pd_div d ON d.div_code = p.div_code WHERE p.tp_code = :tp_code AND EXISTS ("
                + "SELECT 1 FROM orders o JOIN order_items i ON i.order_no = o.order_no WHERE o.cp_code = :cp_code "
                + "AND o.sp_code = :sp_code AND o.tp_code = p.tp_code AND i.pd_code = p.pd_code AND i.supply_qnty > 0) "
                + "ORDER BY d.div_code, p.pd_code");

        s.add("Put_Return_Write.php", r -> {
            String refused = checkWrite(r);
            if (refused != null)
                return StubServer.text("false:" + refused);
            r.params.put("imgpath", r.saveFile("imgfile"));
            r.params.put("return_code", String.format("RT%04d", Integer.parseInt(r.rows(
                    "SELECT COALESCE(MAX(CAST(SUBSTRING(return_code, 3) AS INT)), 0) + 1 AS n FROM returns").get(0).get("n"))));
            r.exec("INSERT INTO returns (return_code, cp_code, sp_code, tp_code, pd_code, unit, unit_price, unitcount, "
                    + "delivery_cplt_datetime, sp_req_datetime, return_state, return_memo, return_imgpath) "
                    + "SELECT :return_code, :cp_code, :sp_code, :tp_code, :pd_code, COALESCE(NULLIF(:unit, ''), pd_unit), "
                    + "CAST(:unit_price AS INT), CAST(:unitcount AS DECIMAL(12,2)), :delivery_cplt_datetime, "
                    + "FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm'), '1', "
                    + "COALESCE(NULLIF(:return_memo, ''), '메모 없음'), :imgpath FROM pd WHERE pd_code = :pd_code");
            return StubServer.text("true:ok");
        });

        s.add("Put_Return_State_Change.php", r -> {
            List<Map<String, String>> rows = r.rows("SELECT return_state FROM returns WHERE cp_code = :cp_code AND return_code = :return_code");
            if (rows.isEmpty())
                return StubServer.refuse("반품내역이 없습니다");
            List<String> allowed = NEXT.get(rows.get(0).get("return_state"));
            if (allowed == null || !allowed.contains(r.param("return_state")))
                return StubServer.refuse("지금 상태에서는 처리할 수 없습니다");
            r.exec("UPDATE returns SET return_state = :return_state, result_memo = :return_memo "
                    + "WHERE cp_code = :cp_code AND return_code = :return_code");
            return StubServer.result(true);
        });
    }

    /** Why a return request can't be stored, or null when it can. */
    private static String checkWrite(StubServer.Request r) throws Exception {
        if (r.rows("SELECT 1 FROM sp WHERE sp_code = :sp_code AND cp_code = :cp_code").isEmpty())
            return "등록되지 않은 매장입니다";
        if (r.rows("SELECT 1 FROM pd WHERE pd_code = :pd_code AND tp_code = :tp_code").isEmpty())
            return "공급자의 품목이 아닙니다";
        if (r.param("delivery_cplt_datetime").isEmpty())
            return "공급일이 없습니다";
        try {
            if (new BigDecimal(r.param("unitcount")).signum() <= 0)
                return "반품수량을 입력하세요";
            Integer.parseInt(r.param("unit_price"));
        } catch (NumberFormatException e) {
            return "숫자가 아닙니다";
        }
        if (!r.files.containsKey("imgfile"))
            return "사진이 없습니다";
        return null;
    }
}
