/*
 * Part of the stub server (see StubServer): electronic approvals (the documents waiting in a
 * user's approval line, their sign steps and the sign page), expense slips that go into approval,
 * and the user's schedule alarms. Data: approvals.sql.
 */
package stub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalsEndpoints {
    /** An expense slip's state, from its approval document (alias d; none yet: 작성중). */
    static final String COST_STATE = "CASE WHEN d.idx IS NULL THEN '작성중' WHEN d.sign_state > 4 THEN '결재완료'"
            + " WHEN d.latest_state = '2' THEN '반려' ELSE '결재중' END";
    static final String COST_DOC = "LEFT JOIN appr_doc d ON d.cp_code = c.cp_code AND d.table_name = 'cost_slip'"
            + " AND d.table_idx = c.slip_no";

    public static void register(StubServer s) {
        // ---- approvals ----

        // documents in whose approval line the user stands, with the step now waiting
        s.add("Get_Approval_List.php", r -> StubServer.page(r, r.rows("SELECT d.idx, d.table_page, d.table_name, d.table_idx,"
                + " d.table_idx_fieldname, d.sign_req_datetime, d.pp_name, d.sign_state,"
                + " COALESCE((SELECT s.userid FROM appr_step s WHERE s.doc_idx = d.idx AND s.step = d.sign_state), '-') AS sign_userid,"
                + " COALESCE((SELECT MIN(u.username) FROM appr_step s JOIN users u ON u.my_serial = s.userid"
                + "   WHERE s.doc_idx = d.idx AND s.step = 1), '-') AS step1_username,"
                + " d.latest_state FROM appr_doc d WHERE d.cp_code = :cp_code"
                + " AND EXISTS (SELECT 1 FROM appr_step s WHERE s.doc_idx = d.idx AND s.userid = :user)"
                + " ORDER BY d.sign_req_datetime DESC, d.idx DESC")));

        // the steps of one document; a single space stands for a value not there yet
        s.query("Get_Approval_Entire_Status.php", "SELECT COALESCE(s.sign, ' ') AS sign_step, s.userid AS sign_step_userid,"
                + " COALESCE((SELECT MIN(u.username) FROM users u WHERE u.my_serial = s.userid), ' ') AS sign_step_username,"
                + " COALESCE(s.sign_datetime, ' ') AS sign_step_datetime"
                + " FROM appr_step s JOIN appr_doc d ON d.idx = s.doc_idx"
                + " WHERE d.cp_code = :cp_code AND CAST(s.doc_idx AS VARCHAR) = :idx ORDER BY s.step");

        // the headquarters staff one may name as approvers
        s.query("Get_Approval_UserList.php", "SELECT my_serial AS cp_usercode, username AS name FROM users"
                + " WHERE grp = 1 AND cp_code = :cp_code AND my_serial <> :my_serial ORDER BY my_serial");

        // the sign of the step now waiting, given by that step's user: 1 approves (the next step
        // waits, or the document is done), 2 rejects
        s.add("pages/pp_sign_proc.php", r -> {
            if (!"13579".equals(r.param("smart")))
                return StubServer.result(false);
            List<Map<String, String>> docs = r.rows("SELECT idx, sign_state, latest_state FROM appr_doc"
                    + " WHERE cp_code = :cp_code AND table_name = :table AND table_idx = :idx");
            if (docs.isEmpty())
                return StubServer.result(false);
            Map<String, String> doc = docs.get(0);
            int step = Integer.parseInt(doc.get("sign_state"));
            if (step > 4 || "2".equals(doc.get("latest_state")))
                return StubServer.result(false);
            Map<String, String> p = new HashMap<String, String>();
            p.put("doc", doc.get("idx"));
            p.put("step", Integer.toString(step));
            p.put("sign", r.param("sign_" + step));
            p.put("send_id", r.param("send_id"));
            if (!p.get("sign").matches("[12]")
                    || s.rows("SELECT 1 FROM appr_step WHERE doc_idx = :doc AND step = :step AND userid = :send_id", p).isEmpty())
                return StubServer.result(false);
            s.exec("UPDATE appr_step SET sign = :sign, sign_datetime = FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm')"
                    + " WHERE doc_idx = :doc AND step = :step", p);
            s.exec("UPDATE appr_doc SET latest_state = :sign, sign_state = CASE WHEN :sign = '2' THEN sign_state"
                    + " ELSE COALESCE((SELECT MIN(step) FROM appr_step WHERE doc_idx = :doc AND step > :step), 5) END"
                    + " WHERE idx = :doc", p);
            return StubServer.result(true);
        });

        // ---- expense slips ----

        s.query("Get_Cost_Type.php", "SELECT name AS cost_type_div FROM cost_type WHERE cp_code = :cp_code ORDER BY sort");
        s.query("Get_Pay_Type.php", "SELECT name AS pay_type_div FROM pay_type WHERE cp_code = :cp_code ORDER BY sort");

        // the user's slips (all of the headquarters' when no user is sent)
        s.add("Get_Cost_Approval_List.php", r -> StubServer.page(r, r.rows("SELECT c.slip_no, c.req_date AS date, " + COST_STATE
                + " AS state, c.writer AS sign_step1_userid FROM cost_slip c " + COST_DOC
                + " WHERE c.cp_code = :cp_code AND (:user = '' OR c.writer = :user)"
                + " ORDER BY c.req_date DESC, c.slip_no DESC")));

        s.query("Get_Cost_Approval_List_Detail.php", "SELECT c.slip_no, c.req_date AS date, i.incurred_date,"
                + " i.cost_type, i.amount, COALESCE(NULLIF(i.description, ''), '-') AS description,"
                + " COALESCE(NULLIF(i.vender, ''), '-') AS vender, i.pay_type, " + COST_STATE + " AS state"
                + " FROM cost_slip c JOIN cost_item i ON i.slip_no = c.slip_no " + COST_DOC
                + " WHERE c.cp_code = :cp_code AND c.slip_no = :slip_no ORDER BY i.item_id");

        // writes a slip's rows: a new slip (empty slip_no) or the user's own slip still being written
        s.add("Put_Cost_Approval_List.php", r -> {
            int count = StubServer.number(r.param("count"), 0);
            if (count < 1)
                return StubServer.result(false);
            for (int i = 1; i <= count; i++) {
                if (!r.param("amount" + i).matches("\\d{1,12}") || r.param("incurred_date" + i).isEmpty()
                        || r.param("cost_type" + i).isEmpty() || r.param("pay_type" + i).isEmpty())
                    return StubServer.result(false);
            }
            Map<String, String> p = new HashMap<String, String>(r.params);
            if (r.param("slip_no").isEmpty()) {
                String day = s.rows("SELECT FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') AS d", p).get(0).get("d");
                p.put("day", day);
                String n = s.rows("SELECT COUNT(*) + 1 AS n FROM cost_slip WHERE slip_no LIKE CONCAT('CS', :day, '-%')", p)
                        .get(0).get("n");
                p.put("slip_no", "CS" + day + "-" + String.format("%03d", Integer.parseInt(n)));
                s.exec("INSERT INTO cost_slip VALUES (:slip_no, :cp_code, :user, FORMATDATETIME(CURRENT_DATE, 'yyyy.MM.dd'))", p);
            } else if (r.rows("SELECT 1 FROM cost_slip c " + COST_DOC + " WHERE c.slip_no = :slip_no AND c.cp_code = :cp_code"
                    + " AND c.writer = :user AND d.idx IS NULL").isEmpty()) {
                return StubServer.result(false);
            } else {
                s.exec("DELETE FROM cost_item WHERE slip_no = :slip_no", p);
            }
            for (int i = 1; i <= count; i++) {
                s.exec("INSERT INTO cost_item (slip_no, incurred_date, cost_type, amount, description, vender, pay_type)"
                        + " VALUES (:slip_no, :incurred_date" + i + ", :cost_type" + i + ", :amount" + i + ", :description" + i
                        + ", :vender" + i + ", :pay_type" + i + ")", p);
            }
            return StubServer.result(true);
        });

        // puts the writer's slip into approval: a document whose line is the writer (signed) and
        // the headquarters' approvers of slips
        s.add("Put_Cost_Approval_Request.php", r -> {
            if (r.rows("SELECT 1 FROM cost_slip c " + COST_DOC + " WHERE c.slip_no = :slip_no AND c.cp_code = :cp_code"
                    + " AND c.writer = :user AND d.idx IS NULL"
                    + " AND EXISTS (SELECT 1 FROM cost_item i WHERE i.slip_no = c.slip_no)").isEmpty()
                    || r.rows("SELECT 1 FROM appr_line WHERE cp_code = :cp_code AND table_name = 'cost_slip'").isEmpty())
                return StubServer.result(false);
            r.exec("INSERT INTO appr_doc (cp_code, table_page, table_name, table_idx, table_idx_fieldname,"
                    + " sign_req_datetime, pp_name, sign_state, latest_state)"
                    + " VALUES (:cp_code, 'pages/cost_slip_view.php', 'cost_slip', :slip_no, 'slip_no',"
                    + " FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm'), CONCAT('지출결의 ', :slip_no),"
                    + " (SELECT MIN(step) FROM appr_line WHERE cp_code = :cp_code AND table_name = 'cost_slip'), '1')");
            String doc = r.rows("SELECT MAX(idx) AS idx FROM appr_doc").get(0).get("idx");
            Map<String, String> p = new HashMap<String, String>(r.params);
            p.put("doc", doc);
            s.exec("INSERT INTO appr_step VALUES (:doc, 1, :user, '1', FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm'))", p);
            s.exec("INSERT INTO appr_step SELECT :doc, step, userid, NULL, NULL FROM appr_line"
                    + " WHERE cp_code = :cp_code AND table_name = 'cost_slip'", p);
            return StubServer.result(true);
        });

        // ---- schedule alarms ----

        s.add("Get_My_Schedule_List.php", r -> StubServer.page(r, r.rows("SELECT alarm_list_code,"
                + " FORMATDATETIME(alarm_at, 'yyyy-MM-dd HH:mm:ss') AS datetime, content, request_code"
                + " FROM my_schedule WHERE cp_code = :cp_code AND my_serial = :my_serial ORDER BY alarm_at DESC")));

        // cmd regist: a new schedule (empty alarm_list_code) or a change of one; cmd delete
        s.add("Put_My_Schedule.php", r -> {
            if ("delete".equals(r.param("cmd")))
                return StubServer.result(r.exec("DELETE FROM my_schedule WHERE CAST(alarm_list_code AS VARCHAR) = :alarm_list_code"
                        + " AND cp_code = :cp_code AND my_serial = :my_serial") > 0);
            if (!"regist".equals(r.param("cmd")) || !r.param("datetime").matches("\\d{14}")
                    || r.param("content").trim().isEmpty() || !r.param("request_code").matches("\\d{1,19}"))
                return StubServer.result(false);
            if (r.param("alarm_list_code").isEmpty()) {
                r.exec("INSERT INTO my_schedule (cp_code, my_serial, alarm_at, content, request_code) VALUES (:cp_code,"
                        + " :my_serial, PARSEDATETIME(:datetime, 'yyyyMMddHHmmss'), :content, CAST(:request_code AS BIGINT))");
                return StubServer.result(true);
            }
            return StubServer.result(r.exec("UPDATE my_schedule SET alarm_at = PARSEDATETIME(:datetime, 'yyyyMMddHHmmss'),"
                    + " content = :content, request_code = CAST(:request_code AS BIGINT)"
                    + " WHERE CAST(alarm_list_code AS VARCHAR) = :alarm_list_code AND cp_code = :cp_code"
                    + " AND my_serial = :my_serial") > 0);
        });
    }
}
