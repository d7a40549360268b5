/*
 * Part of the stub server (see StubServer): the supervisor's screens (svreport). The stores a
 * supervisor looks after, the check lists with the scores given to a store on a day (and the days
 * and store ranks computed from them), and the store visits with their uploaded photo.
 */
package stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

public class SupervisorEndpoints {
    /** Highest score of one check item: the maximum of a list is its item count times this. */
    static final int ITEM_MAX = 5;

    /** Most of the supervisor's screens send the day as yyyy.MM.dd (or yyyy.M.d from the calendar). */
    private static final DateTimeFormatter DOTTED = DateTimeFormatter.ofPattern("yyyy.M.d");

    private static final String MAX_OF_ALL_LISTS = "(SELECT COUNT(*) * " + ITEM_MAX + " FROM sv_chklist_item i"
            + " JOIN sv_chklist l ON l.chklist_idx = i.chklist_idx WHERE l.cp_code = :cp_code)";

    public static void register(StubServer s) {
        // the stores the supervisor supports, for the store choice of the menus
        s.query("SV_Get_My_Sales_Operating_SP_List.php", "SELECT sp.sp_code, sp.sp_name FROM sv_sp m"
                + " JOIN sp ON sp.sp_code = m.sp_code WHERE m.user_serial = :user AND sp.cp_code = :cp_code"
                + " ORDER BY sp.sp_code");

        // the stores the supervisor manages, a page at a time, with the total count
        s.query("SV_Get_My_Manage_SPInfo.php", "SELECT sp.sp_code, sp.sp_name, sp.addr AS sp_addr,"
                + " sp.owner_name AS sp_ceo_name, sp.phone AS sp_telnum,"
                + " (SELECT COUNT(*) FROM sv_sp m2 JOIN sp sp2 ON sp2.sp_code = m2.sp_code"
                + "  WHERE m2.user_serial = :user AND sp2.cp_code = :cp_code) AS all_count"
                + " FROM sv_sp m JOIN sp ON sp.sp_code = m.sp_code WHERE m.user_serial = :user AND sp.cp_code = :cp_code"
                + " ORDER BY sp.sp_code LIMIT CAST(:count AS INT) OFFSET CAST(:start_count AS INT)");

        // the check lists with the store's total score of that day
        s.add("SV_Get_SP_Check_List.php", r -> !day(r) ? StubServer.xml("") : StubServer.xmlRows(r.rows(
                "SELECT l.chklist_idx AS idx, l.title AS chklist_title,"
                        + " COALESCE((SELECT SUM(c.score) FROM sv_check_score c WHERE c.sp_code = :sp_code"
                        + "  AND c.chk_date = :day AND c.chklist_idx = l.chklist_idx), 0) AS score,"
                        + " (SELECT COUNT(*) * " + ITEM_MAX + " FROM sv_chklist_item i WHERE i.chklist_idx = l.chklist_idx) AS max_score"
                        + " FROM sv_chklist l WHERE l.cp_code = :cp_code ORDER BY l.chklist_idx")));

        // the items of one list with the scores given that day, who checked it and the remarks
        // (an unchecked list: scores 0, '미점검', and a blank remark so that the element has text)
        s.add("SV_Get_SP_Check_List_Detail.php", r -> !day(r) ? StubServer.xml("") : StubServer.xmlRows(r.rows(
                "SELECT i.item_idx AS chklist_detail_idx, i.item_name AS chklist_item, COALESCE(c.score, 0) AS score,"
                        + " COALESCE((SELECT MAX(u.username) FROM sv_check k JOIN users u ON u.my_serial = k.user_serial"
                        + "  WHERE k.sp_code = :sp_code AND k.chk_date = :day AND k.chklist_idx = i.chklist_idx), '미점검') AS \"user\","
                        + " COALESCE((SELECT NULLIF(k.description, '') FROM sv_check k"
                        + "  WHERE k.sp_code = :sp_code AND k.chk_date = :day AND k.chklist_idx = i.chklist_idx), ' ') AS description"
                        + " FROM sv_chklist_item i JOIN sv_chklist l ON l.chklist_idx = i.chklist_idx"
                        + " LEFT JOIN sv_check_score c ON c.item_idx = i.item_idx AND c.sp_code = :sp_code AND c.chk_date = :day"
                        + " WHERE l.cp_code = :cp_code AND CAST(i.chklist_idx AS VARCHAR) = :chklist_idx ORDER BY i.item_idx")));

        // stores the scores of one list (checkid1..count with score1..count) and the remarks
        s.add("SV_Put_SP_Check_List_Detail.php", r -> {
            String refused = refuseCheck(r);
            if (refused != null)
                return StubServer.refuse(refused);
            r.exec("MERGE INTO sv_check (sp_code, chk_date, chklist_idx, user_serial, description) KEY (sp_code, chk_date, chklist_idx)"
                    + " VALUES (:sp_code, :day, CAST(:chklist_idx AS INT), :user, TRIM(:description))");
            int count = Integer.parseInt(r.param("count"));
            for (int i = 1; i <= count; i++) {
                r.params.put("checkid", r.param("checkid" + i));
                r.params.put("score", r.param("score" + i));
                r.exec("MERGE INTO sv_check_score (sp_code, chk_date, chklist_idx, item_idx, score) KEY (sp_code, chk_date, item_idx)"
                        + " VALUES (:sp_code, :day, CAST(:chklist_idx AS INT), CAST(:checkid AS INT), CAST(:score AS INT))");
            }
            return StubServer.result(true);
        });

        // the days a store was checked, newest first, with the day's total out of all lists
        s.query("SV_Get_SP_Check_Day_List.php", "SELECT FORMATDATETIME(k.chk_date, 'yyyy.MM.dd') AS \"date\","
                + " COALESCE((SELECT SUM(c.score) FROM sv_check_score c WHERE c.sp_code = k.sp_code AND c.chk_date = k.chk_date), 0) AS score,"
                + " " + MAX_OF_ALL_LISTS + " AS max_score"
                + " FROM sv_check k JOIN sp ON sp.sp_code = k.sp_code WHERE k.sp_code = :sp_code AND sp.cp_code = :cp_code"
                + " GROUP BY k.sp_code, k.chk_date ORDER BY k.chk_date DESC");

        // the stores ranked by their last check on or before the day, best first
        s.add("SV_Get_SP_Check_Rank_List.php", r -> !day(r) ? StubServer.xml("") : StubServer.xmlRows(r.rows(
                "SELECT sp.sp_code, sp.sp_name, FORMATDATETIME(t.d, 'yyyy.MM.dd') AS \"date\","
                        + " COALESCE((SELECT SUM(c.score) FROM sv_check_score c WHERE c.sp_code = sp.sp_code AND c.chk_date = t.d), 0) AS score,"
                        + " " + MAX_OF_ALL_LISTS + " AS max_score"
                        + " FROM sp JOIN (SELECT sp_code, MAX(chk_date) AS d FROM sv_check WHERE chk_date <= :day GROUP BY sp_code) t"
                        + " ON t.sp_code = sp.sp_code WHERE sp.cp_code = :cp_code ORDER BY score DESC, sp.sp_name")));

        // the supervisor's visits, newest first, a page at a time, with the total count
        s.query("SV_Get_Visit_Sp_List.php", "SELECT v.idx, FORMATDATETIME(v.visit_time, 'yyyy.MM.dd HH:mm') AS \"date\","
                + " v.sp_code, sp.sp_name,"
                + " (SELECT COUNT(*) FROM sv_visit v2 WHERE v2.cp_code = :cp_code AND v2.user_serial = :user) AS all_count"
                + " FROM sv_visit v JOIN sp ON sp.sp_code = v.sp_code WHERE v.cp_code = :cp_code AND v.user_serial = :user"
                + " ORDER BY v.visit_time DESC, v.idx DESC LIMIT CAST(:count AS INT) OFFSET CAST(:start_count AS INT)");

        s.query("SV_Get_Visit_List_Detail.php", "SELECT imgpath, memo AS visit_memo FROM sv_visit"
                + " WHERE cp_code = :cp_code AND CAST(idx AS VARCHAR) = :idx");

        // a visit (multipart: cp_code, sp_code, user, datetime yyyyMMddHHmmss, visit_memo, imgfile).
        // The screen looks for <result> from the 50th character on, so the reply starts with the
        // store code and the photo's URL.
        s.add("SV_Put_Visit_Record.php", r -> {
            String reason = null;
            if (!r.files.containsKey("imgfile") || r.files.get("imgfile").length == 0)
                reason = "사진이 없습니다";
            else if (r.rows("SELECT sp_code FROM sp WHERE sp_code = :sp_code AND cp_code = :cp_code").isEmpty())
                reason = "등록되지 않은 매장입니다";
            else {
                try {
                    r.params.put("visit_time", LocalDateTime.parse(r.param("datetime"),
                            DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toString());
                } catch (DateTimeParseException e) {
                    reason = "방문일시가 잘못되었습니다";
                }
            }
            if (reason != null)
                return StubServer.xml(StubServer.el("sp_code", r.param("sp_code")) + StubServer.el("result", false)
                        + StubServer.el("reason", reason));
            r.params.put("imgpath", r.saveFile("imgfile"));
            r.exec("INSERT INTO sv_visit (cp_code, sp_code, user_serial, visit_time, memo, imgpath)"
                    + " VALUES (:cp_code, :sp_code, :user, CAST(:visit_time AS TIMESTAMP), :visit_memo, :imgpath)");
            return StubServer.xml(StubServer.el("sp_code", r.param("sp_code")) + StubServer.el("imgpath", r.param("imgpath"))
                    + StubServer.el("result", true));
        });
    }

    /** Puts the request's dotted date as an ISO day under "day"; false if it isn't a date. */
    static boolean day(StubServer.Request r) {
        try {
            r.params.put("day", LocalDate.parse(r.param("date"), DOTTED).toString());
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** Why a check list answer can't be stored, or null when it can. */
    static String refuseCheck(StubServer.Request r) throws Exception {
        if (!day(r))
            return "점검일이 잘못되었습니다";
        if (r.rows("SELECT sp_code FROM sp WHERE sp_code = :sp_code AND cp_code = :cp_code").isEmpty())
            return "등록되지 않은 매장입니다";
        List<Map<String, String>> items = r.rows("SELECT CAST(i.item_idx AS VARCHAR) AS item_idx FROM sv_chklist_item i"
                + " JOIN sv_chklist l ON l.chklist_idx = i.chklist_idx"
                + " WHERE l.cp_code = :cp_code AND CAST(i.chklist_idx AS VARCHAR) = :chklist_idx");
        int count;
        try {
            count = Integer.parseInt(r.param("count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (items.isEmpty() || count < 1)
            return "점검 항목이 없습니다";
        for (int i = 1; i <= count; i++) {
            String id = r.param("checkid" + i);
            if (items.stream().noneMatch(it -> id.equals(it.get("item_idx"))))
                return "점검 항목이 아닙니다";
            int score;
            try {
                score = Integer.parseInt(r.param("score" + i));
            } catch (NumberFormatException e) {
                score = -1;
            }
            if (score < 0 || score > ITEM_MAX)
                return "점수는 0점에서 " + ITEM_MAX + "점 사이입니다";
        }
        return null;
    }
}
