/*
 * Part of the stub server (see StubServer): the sales team's forms. Stores to open and their eight
 * opening stages, the six operating-support stages of the stores, the reports on a store's stage
 * with comments and photos, the owner's signature on the operating report, and production
 * management. Blank text comes back as a single space, the server's mark for "nothing yet", since
 * the screens pair their lists by index and an empty element would put them out of step.
 */
package stub;

import java.util.List;
import java.util.Map;

public class SalesEndpoints {
    private static final String NOW = "FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm')";
    /** Stages 1 to 6 of both stage screens: a date, or " " for none. */
    private static final String STAGE_DATES = ", COALESCE(stage1_date, ' ') AS stage1_date, COALESCE(stage2_date, ' ') AS stage2_date"
            + ", COALESCE(stage3_date, ' ') AS stage3_date, COALESCE(stage4_date, ' ') AS stage4_date"
            + ", COALESCE(stage5_date, ' ') AS stage5_date, COALESCE(stage6_date, ' ') AS stage6_date";
    /** The store's reports of the stage asked (all its stages when none is). */
    private static final String STAGE_REPORTS = " FROM sales_report WHERE cp_code = :cp_code AND sp_code = :sp_code"
            + " AND (:docu_stage = '' OR docu_stage = :docu_stage)";

    /** The name of the user whose serial the column holds, or the serial itself. */
    private static String userName(String column) {
        return "COALESCE((SELECT MIN(u.username) FROM users u WHERE u.my_serial = " + column + "), " + column + ")";
    }

    public static void register(StubServer s) {
        // ---- stores to open ----
        s.query("Get_Sales_Open_Scheduled_SP_List.php",
                "SELECT o.sp_name, o.sp_code, t.stage_name AS cur_stage, o.cur_stage AS cur_stage_no FROM sales_open_sp o"
                        + " JOIN sales_stage_type t ON t.kind = 'open' AND t.stage_no = o.cur_stage"
                        + " WHERE o.cp_code = :cp_code AND o.formal_sp = '0' ORDER BY o.sp_code");
        s.query("Get_Sales_Open_Stage_Type.php",
                "SELECT stage_name AS stage_type_div FROM sales_stage_type WHERE kind = 'open' ORDER BY stage_no");
        s.query("Get_Sales_Open_Scheduled_SP_Info.php",
                "SELECT COALESCE(reg_date, ' ') AS reg_date, sp_name, COALESCE(manager_id, ' ') AS manager_id"
                        + ", COALESCE(sp_manager, ' ') AS sp_manager, COALESCE(sp_address, ' ') AS sp_address"
                        + ", cur_stage" + STAGE_DATES
                        + ", COALESCE(stage7_date, ' ') AS stage7_date, COALESCE(stage8_date, ' ') AS stage8_date"
                        + " FROM sales_open_sp WHERE cp_code = :cp_code AND sp_code = :sp_code");

        // adds a store to open (empty sp_code) or changes one; a store needs a name
        s.add("Put_Sales_Add_Open_Scheduled_SP.php", r -> {
            if (r.param("sp_name").trim().isEmpty())
                return StubServer.refuse("상호를 입력하세요");
            if (!stage(r.param("cur_stage"), 8))
                return StubServer.refuse("진행단계가 올바르지 않습니다");
            String set = "reg_date = NULLIF(TRIM(:reg_date), ''), sp_name = TRIM(:sp_name)"
                    + ", sp_address = NULLIF(TRIM(:sp_address), ''), sp_manager = NULLIF(TRIM(:sp_manager), '')"
                    + ", manager_id = NULLIF(TRIM(:manager_id), ''), formal_sp = :formal_sp, cur_stage = CAST(:cur_stage AS INT)";
            for (int i = 1; i <= 8; i++)
                set += ", stage" + i + "_date = NULLIF(TRIM(:stage" + i + "_date), '')";
            if (r.param("sp_code").isEmpty()) {
                String last = r.rows("SELECT COALESCE(MAX(CAST(SUBSTRING(sp_code, 3) AS INT)), 0) AS n FROM sales_open_sp")
                        .get(0).get("n");
                r.params.put("sp_code", String.format("SO%03d", Integer.parseInt(last) + 1));
                r.exec("INSERT INTO sales_open_sp (sp_code, cp_code) VALUES (:sp_code, :cp_code)");
            }
            int n = r.exec("UPDATE sales_open_sp SET " + set + " WHERE sp_code = :sp_code AND cp_code = :cp_code");
            return n == 0 ? StubServer.refuse("등록되지 않은 가맹점입니다") : StubServer.result(true);
        });
        s.add("Put_Sales_Del_Open_Scheduled_SP.php", r -> {
            int n = r.exec("DELETE FROM sales_open_sp WHERE cp_code = :cp_code AND sp_code = :sp_code");
            return n == 0 ? StubServer.refuse("등록되지 않은 가맹점입니다") : StubServer.result(true);
        });

        // ---- operating stores: every store of sp, at stage 1 until its stages are set ----
        s.query("Get_Sales_Operating_SP_List.php",
                "SELECT sp.sp_name, sp.sp_code, t.stage_name AS cur_stage, t.stage_no AS cur_stage_no FROM sp"
                        + " LEFT JOIN sales_operating_sp o ON o.sp_code = sp.sp_code"
                        + " JOIN sales_stage_type t ON t.kind = 'operating' AND t.stage_no = COALESCE(o.cur_stage, 1)"
                        + " WHERE sp.cp_code = :cp_code ORDER BY sp.sp_code");
        s.query("Get_Sales_Operating_Type.php",
                "SELECT stage_name AS stage_type_div FROM sales_stage_type WHERE kind = 'operating' ORDER BY stage_no");
        s.query("Get_Sales_Operating_SP_Info.php",
                "SELECT sp.sp_name, COALESCE(o.cur_stage, 1) AS cur_stage" + STAGE_DATES
                        + " FROM sp LEFT JOIN sales_operating_sp o ON o.sp_code = sp.sp_code"
                        + " WHERE sp.cp_code = :cp_code AND sp.sp_code = :sp_code");
        s.add("Put_Sales_Add_Operating_SP.php", r -> {
            if (r.rows("SELECT sp_code FROM sp WHERE cp_code = :cp_code AND sp_code = :sp_code").isEmpty())
                return StubServer.refuse("등록되지 않은 가맹점입니다");
            if (!stage(r.param("cur_stage"), 6))
                return StubServer.refuse("진행단계가 올바르지 않습니다");
            String dates = "";
            for (int i = 1; i <= 6; i++)
                dates += ", NULLIF(TRIM(:stage" + i + "_date), '')";
            r.exec("MERGE INTO sales_operating_sp KEY (sp_code) VALUES (:sp_code, CAST(:cur_stage AS INT)" + dates + ")");
            return StubServer.result(true);
        });

        // ---- reports on a store's stage ----
        s.add("Get_Sales_Open_Scheduled_Report_List.php", r -> {
            List<Map<String, String>> rows = r.rows("SELECT q_idx, title, write_datetime, " + userName("sales_report.send_id") + " AS send_id"
                    + STAGE_REPORTS + " ORDER BY q_idx DESC LIMIT CAST(:count AS INT) OFFSET CAST(:start_count AS INT)");
            String all = r.rows("SELECT COUNT(*) AS c" + STAGE_REPORTS).get(0).get("c");
            return StubServer.xml(StubServer.rowElements(rows) + StubServer.el("all_count", all));
        });
        s.add("Get_Sailes_ReportList_Detail.php", r -> {
            List<Map<String, String>> rows = r.rows("SELECT e.q_idx, e.a_idx, COALESCE(NULLIF(e.content_text, ''), ' ') AS content_text"
                    + ", e.write_datetime, " + userName("e.send_id") + " AS send_id"
                    + ", e.send_id AS send_user_serial, e.img_url"
                    + " FROM sales_report_entry e JOIN sales_report q ON q.q_idx = e.q_idx"
                    + " WHERE q.cp_code = :cp_code AND q.sp_code = :sp_code AND CAST(e.q_idx AS VARCHAR) = :q_idx"
                    + " ORDER BY e.a_idx LIMIT CAST(:count AS INT) OFFSET CAST(:start_count AS INT)");
            // the photo is served from /files/; the screen shows it when the path names a file
            // after "content_imgpath="
            for (Map<String, String> row : rows) {
                String url = row.remove("img_url");
                String file = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
                row.put("content_imgpath", (url == null ? StubServer.BASE + "files/" : url) + "?content_imgpath=" + file);
            }
            return StubServer.xml(StubServer.rowElements(rows) + StubServer.el("all_count", rows.size()));
        });
        // a new report, a comment on one (q_idx) or a change to one's own comment (updategbn 2);
        // the first element closed must be <result>, which the writing screen reads alone
        s.add("Put_Document_SP_Mgmt_Write.php", r -> {
            String[] out = write(r, null);
            return StubServer.xml(StubServer.el("result", out[0] == null) + StubServer.el("reason", out[0] == null ? "ok" : out[0])
                    + StubServer.el("q_idx", out[1]));
        });
        // the same with a photo (file part imgfile); the screen reads this reply as UTF-8 and looks
        // for <result> past the first 50 characters, so q_idx comes first
        s.add("Put_Document_SP_Mgmt_Write_withImage.php", r -> {
            String url = r.saveFile("imgfile");
            String[] out = url.isEmpty() ? new String[] {"사진이 없습니다", "0"} : write(r, url);
            return StubServer.utf8(StubServer.xml(StubServer.el("q_idx", out[1])
                    + StubServer.el("result", out[0] == null) + StubServer.el("reason", out[0] == null ? "ok" : out[0])));
        });

        // ---- the owner's signature on the operating report ----
        s.add("Get_Sales_Report_Sign_Check.php", r -> {
            List<Map<String, String>> sign = r.rows("SELECT sign_url FROM sales_report_sign WHERE cp_code = :cp_code AND sp_code = :sp_code");
            String report = StubServer.BASE + "app/Get_Sales_Report_Page.php?cp_code=" + r.param("cp_code")
                    + "&sp_code=" + r.param("sp_code") + "&docu_stage=" + r.param("docu_stage");
            return StubServer.xml(StubServer.el("report_url", report)
                    + StubServer.el("sign_url", sign.isEmpty() ? "xx" : sign.get(0).get("sign_url")));
        });
        // the page the signature screen shows: the store's reports of the stage asked (all its
        // stages when none is), each with its title, writer, date and text, then its comments
        s.add("Get_Sales_Report_Page.php", r -> {
            StringBuilder page = new StringBuilder();
            for (Map<String, String> q : r.rows("SELECT q_idx, title, write_datetime, " + userName("send_id") + " AS writer"
                    + STAGE_REPORTS + " ORDER BY q_idx")) {
                page.append("제목: ").append(q.get("title")).append("\n작성자: ").append(q.get("writer"))
                        .append("\n작성일: ").append(q.get("write_datetime")).append("\n");
                r.params.put("q_idx", q.get("q_idx"));
                List<Map<String, String>> entries = r.rows("SELECT COALESCE(content_text, '') AS content_text, write_datetime, "
                        + userName("send_id") + " AS writer FROM sales_report_entry WHERE q_idx = CAST(:q_idx AS INT) ORDER BY a_idx");
                for (int i = 0; i < entries.size(); i++) {
                    Map<String, String> e = entries.get(i);
                    page.append(i == 0 ? "\n" : "\n[" + e.get("writer") + " " + e.get("write_datetime") + "] ").append(e.get("content_text")).append("\n");
                }
                page.append("\n");
            }
            return StubServer.text(page.length() == 0 ? "보고서가 없습니다" : page.toString());
        });
        s.add("Put_Sales_Report_Sign.php", r -> {
            String reply;
            if (r.rows("SELECT sp_code FROM sp WHERE cp_code = :cp_code AND sp_code = :sp_code").isEmpty()) {
                reply = "false:등록되지 않은 가맹점입니다";
            } else {
                String url = r.saveFile("imgfile");
                if (url.isEmpty()) {
                    reply = "false:서명 이미지가 없습니다";
                } else {
                    r.params.put("sign_url", url);
                    r.exec("MERGE INTO sales_report_sign KEY (cp_code, sp_code) VALUES (:cp_code, :sp_code, :sign_url, " + NOW + ")");
                    reply = "true:ok";
                }
            }
            return StubServer.text(reply);
        });

        // ---- production management ----
        s.add("Get_Prod_Mgmt_List.php", r -> {
            List<Map<String, String>> rows = r.rows("SELECT recipe_type AS \"div\", item_name AS item, item_code FROM sales_prod_item"
                    + " WHERE cp_code = :cp_code ORDER BY item_code LIMIT CAST(:count AS INT) OFFSET CAST(:start_count AS INT)");
            String all = r.rows("SELECT COUNT(*) AS c FROM sales_prod_item WHERE cp_code = :cp_code").get(0).get("c");
            return StubServer.xml(StubServer.rowElements(rows) + StubServer.el("all_count", all));
        });
        // the plan and result of one day (0 when none is written yet) and the source items
        s.add("Get_Prod_Mgmt_Detail.php", r -> {
            List<Map<String, String>> head = r.rows("SELECT COALESCE(p.target_qnty, 0) AS target_qnty, COALESCE(p.real_qnty, 0) AS real_qnty"
                    + ", COALESCE(NULLIF(p.memo, ''), ' ') AS memo"
                    + ", COALESCE((SELECT MIN(u.username) FROM users u WHERE u.my_serial = p.writer), p.writer, ' ') AS writer"
                    + " FROM sales_prod_item i LEFT JOIN sales_prod_record p ON p.item_code = i.item_code AND p.prod_date = :date"
                    + " WHERE i.cp_code = :cp_code AND i.item_code = :item_code");
            List<Map<String, String>> src = r.rows("SELECT src_item_name, src_unit, base_qnty AS src_base_qnty FROM sales_prod_src"
                    + " WHERE item_code = :item_code ORDER BY src_no");
            return StubServer.xml(StubServer.rowElements(head) + StubServer.rowElements(src));
        });
        // quantities are whole numbers (the history adds them up as such)
        s.add("Put_Prod_Mgmt_Detail.php", r -> {
            if (!r.param("target_qnty").matches("\\d{1,9}") || !r.param("produce_qnty").matches("\\d{1,9}"))
                return StubServer.refuse("수량은 숫자로 입력하세요");
            if (!r.param("date").matches("\\d{4}\\.\\d{2}\\.\\d{2}"))
                return StubServer.refuse("날짜가 올바르지 않습니다");
            if (r.rows("SELECT item_code FROM sales_prod_item WHERE cp_code = :cp_code AND item_code = :recipe_code").isEmpty())
                return StubServer.refuse("등록되지 않은 생산품입니다");
            r.exec("MERGE INTO sales_prod_record KEY (item_code, prod_date) VALUES (:recipe_code, :date, CAST(:target_qnty AS INT)"
                    + ", CAST(:produce_qnty AS INT), NULLIF(TRIM(:memo), ''), :cpusercode)");
            return StubServer.result(true);
        });
        // the totals of the period (writer and memo of its last day), then its days
        s.add("Get_Prod_Mgmt_HisData.php", r -> {
            String where = " FROM sales_prod_record p JOIN sales_prod_item i ON i.item_code = p.item_code"
                    + " WHERE i.cp_code = :cp_code AND p.item_code = :item_code AND p.prod_date BETWEEN :start_date AND :end_date";
            String ratio = "CAST(CASE WHEN %1$s = 0 THEN 0 ELSE ROUND((%1$s - %2$s) * 100.0 / %1$s, 1) END AS VARCHAR)";
            String writer = "COALESCE((SELECT MIN(u.username) FROM users u WHERE u.my_serial = p.writer), p.writer, ' ')";
            List<Map<String, String>> days = r.rows("SELECT REPLACE(p.prod_date, '.', '') AS \"date\", p.target_qnty, p.real_qnty, "
                    + String.format(ratio, "p.target_qnty", "p.real_qnty") + " AS diff_ratio, " + writer + " AS writer"
                    + ", COALESCE(NULLIF(p.memo, ''), ' ') AS memo" + where
                    + " ORDER BY p.prod_date LIMIT CAST(:count AS INT) OFFSET CAST(:start_count AS INT)");
            if (days.isEmpty())
                return StubServer.xml("");
            Map<String, String> sum = r.rows("SELECT SUM(p.target_qnty) AS t, SUM(p.real_qnty) AS q, COUNT(*) AS c" + where).get(0);
            Map<String, String> last = r.rows("SELECT " + writer + " AS writer, COALESCE(NULLIF(p.memo, ''), ' ') AS memo" + where
                    + " ORDER BY p.prod_date DESC LIMIT 1").get(0);
            r.params.put("sum_t", sum.get("t"));
            r.params.put("sum_q", sum.get("q"));
            String periodRatio = r.rows("SELECT " + String.format(ratio, "CAST(:sum_t AS INT)", "CAST(:sum_q AS INT)") + " AS v").get(0).get("v");
            return StubServer.xml("<row>" + StubServer.el("period_target_qnty", sum.get("t"))
                    + StubServer.el("period_real_qnty", sum.get("q")) + StubServer.el("period_diff_ratio", periodRatio)
                    + StubServer.el("period_writer", last.get("writer")) + StubServer.el("period_memo", last.get("memo")) + "</row>"
                    + StubServer.rowElements(days) + StubServer.el("all_count", sum.get("c")));
        });
    }

    /**
     * Writes a report entry: a new report with its text (no q_idx), a comment on a report, or with
     * updategbn 2 a change to the writer's own comment. Returns {reason or null, q_idx}.
     */
    private static String[] write(StubServer.Request r, String imgUrl) throws Exception {
        r.params.put("img_url", imgUrl);
        boolean change = "2".equals(r.param("updategbn"));
        if (r.param("q_idx").isEmpty()) {
            if (change)
                return new String[] {"수정할 보고서가 없습니다", "0"};
            if (r.param("title").trim().isEmpty())
                return new String[] {"제목을 입력하세요", "0"};
            if (r.rows("SELECT sp_code FROM sp WHERE cp_code = :cp_code AND sp_code = :sp_code"
                    + " UNION SELECT sp_code FROM sales_open_sp WHERE cp_code = :cp_code AND sp_code = :sp_code").isEmpty())
                return new String[] {"등록되지 않은 가맹점입니다", "0"};
            r.exec("INSERT INTO sales_report (cp_code, sp_code, docu_type, docu_stage, title, send_id, receive_id, write_datetime)"
                    + " VALUES (:cp_code, :sp_code, :docu_type, :docu_stage, TRIM(:title), :send_id, :receive_id, " + NOW + ")");
            r.params.put("q_idx", r.rows("SELECT MAX(q_idx) AS q FROM sales_report").get(0).get("q"));
        } else {
            if (r.param("content_text").trim().isEmpty())
                return new String[] {"내용을 입력하세요", r.param("q_idx")};
            if (r.rows("SELECT q_idx FROM sales_report WHERE CAST(q_idx AS VARCHAR) = :q_idx AND cp_code = :cp_code"
                    + " AND sp_code = :sp_code").isEmpty())
                return new String[] {"보고서가 없습니다", r.param("q_idx")};
            if (change) {
                int n = r.exec("UPDATE sales_report_entry SET content_text = :content_text WHERE CAST(a_idx AS VARCHAR) = :a_idx"
                        + " AND CAST(q_idx AS VARCHAR) = :q_idx AND send_id = :send_id");
                return new String[] {n == 0 ? "본인이 쓴 의견만 수정할 수 있습니다" : null, r.param("q_idx")};
            }
        }
        r.exec("INSERT INTO sales_report_entry (q_idx, content_text, img_url, send_id, write_datetime)"
                + " VALUES (CAST(:q_idx AS INT), :content_text, NULLIF(:img_url, ''), :send_id, " + NOW + ")");
        return new String[] {null, r.param("q_idx")};
    }

    private static boolean stage(String v, int max) {
        return v.matches("\\d") && Integer.parseInt(v) >= 1 && Integer.parseInt(v) <= max;
    }
}
