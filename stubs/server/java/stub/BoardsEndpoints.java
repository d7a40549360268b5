/*
 * Part of the stub server (see StubServer): the boards. The 1:1 Q&A (QnAListActivity), in which
 * stores ask and headquarters answers, and the open community (CommunityListActivity,
 * CommunityWritingActivity) with its posts, replies and uploaded photos; also the headquarters
 * parts and members that the writing screens offer as receivers.
 */
package stub;

import java.util.List;
import java.util.Map;

public class BoardsEndpoints {
    /** What a content without a photo gives as content_imgpath: nothing after the marker. */
    static final String NO_IMAGE = StubServer.BASE + "files/?content_imgpath=";

    /** The questions a member sees: headquarters (group 1) all of its company's, others their own. */
    static final String MY_QNA = "cp_code = :cp_code AND (:my_group = '1'"
            + " OR send_group = :my_group AND send_group_code = :my_group_code)";

    static final String NOW = "FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm')";

    static final String PAGE = " LIMIT CAST(:count AS INT) OFFSET CAST(:start_count AS INT)";

    public static void register(StubServer s) {
        // ---- Q&A ----

        s.add("Get_QNAList.php", r -> {
            String all = r.rows("SELECT COUNT(*) AS c FROM boards_qna WHERE " + MY_QNA).get(0).get("c");
            List<Map<String, String>> rows = r.rows("SELECT q_idx, send_id, qna_text AS qna_title, qna_datetime"
                    + " FROM boards_qna WHERE " + MY_QNA + " ORDER BY q_idx DESC" + PAGE);
            for (Map<String, String> row : rows)
                row.put("all_count", all);
            return StubServer.xmlRows(rows);
        });

        // the question itself (a_idx 0) and then its answers
        s.add("Get_QNAList_Detail.php", r -> {
            List<Map<String, String>> rows = r.rows("SELECT * FROM ("
                    + "SELECT q_idx, 0 AS a_idx, send_id, qna_text, qna_datetime FROM boards_qna"
                    + " WHERE q_idx = :q_idx AND " + MY_QNA
                    + " UNION ALL SELECT a.q_idx, a.a_idx, a.send_id, a.qna_text, a.qna_datetime"
                    + " FROM boards_qna_answer a JOIN boards_qna q ON q.q_idx = a.q_idx"
                    + " WHERE a.q_idx = :q_idx AND q.cp_code = :cp_code) t ORDER BY a_idx" + PAGE);
            if (!rows.isEmpty() && !"0".equals(rows.get(0).get("a_idx")))
                rows.clear(); // answers of a question this member may not see
            for (Map<String, String> row : rows)
                row.put("all_count", Integer.toString(rows.size()));
            return StubServer.xmlRows(rows);
        });

        // updategbn 1: a new question (no q_idx) or an answer to q_idx; 2: the writer edits a_idx
        // (0: the question)
        s.add("Put_QNA_Write.php", r -> {
            if (r.param("qna_text").trim().isEmpty())
                return StubServer.refuse("내용이 없습니다");
            if ("1".equals(r.param("updategbn")) && r.param("q_idx").isEmpty()) {
                r.exec("INSERT INTO boards_qna (cp_code, send_group, send_group_code, send_id, qna_text, qna_datetime)"
                        + " VALUES (:cp_code, :send_group, :send_group_code, :send_id, :qna_text, " + NOW + ")");
                return StubServer.result(true);
            }
            if (!r.param("q_idx").matches("\\d+") || r.rows("SELECT q_idx FROM boards_qna"
                    + " WHERE q_idx = :q_idx AND cp_code = :cp_code").isEmpty())
                return StubServer.refuse("없는 질의입니다");
            if ("1".equals(r.param("updategbn"))) {
                r.exec("INSERT INTO boards_qna_answer (q_idx, send_group, send_group_code, send_id, qna_text, qna_datetime)"
                        + " VALUES (:q_idx, :send_group, :send_group_code, :send_id, :qna_text, " + NOW + ")");
                return StubServer.result(true);
            }
            int n = 0;
            if ("0".equals(r.param("a_idx")))
                n = r.exec("UPDATE boards_qna SET qna_text = :qna_text WHERE q_idx = :q_idx AND send_id = :send_id");
            else if (r.param("a_idx").matches("\\d+"))
                n = r.exec("UPDATE boards_qna_answer SET qna_text = :qna_text"
                        + " WHERE a_idx = :a_idx AND q_idx = :q_idx AND send_id = :send_id");
            return n == 0 ? StubServer.refuse("본인이 쓴 글만 수정할 수 있습니다") : StubServer.result(true);
        });

        // ---- community ----

        s.add("Get_Community_List.php", r -> {
            String all = r.rows("SELECT COUNT(*) AS c FROM boards_post WHERE cp_code = :cp_code").get(0).get("c");
            List<Map<String, String>> rows = r.rows("SELECT p.q_idx, p.title,"
                    + " COALESCE(NULLIF(u.username, ''), p.send_id) AS send_id, p.write_datetime"
                    + " FROM boards_post p LEFT JOIN users u ON u.my_serial = p.send_id"
                    + " WHERE p.cp_code = :cp_code ORDER BY p.q_idx DESC" + PAGE);
            for (Map<String, String> row : rows)
                row.put("all_count", all);
            return StubServer.xmlRows(rows);
        });

        s.add("Get_CommunityList_Detail.php", r -> {
            List<Map<String, String>> rows = r.rows("SELECT c.q_idx, c.a_idx, p.title,"
                    + " COALESCE(NULLIF(u.username, ''), c.send_id) AS send_id, c.send_id AS send_user_serial,"
                    + " c.write_datetime, COALESCE(NULLIF(c.content_text, ''), ' ') AS content_text,"
                    + " COALESCE(c.img_url, '" + NO_IMAGE + "') AS content_imgpath"
                    + " FROM boards_post_content c JOIN boards_post p ON p.q_idx = c.q_idx"
                    + " LEFT JOIN users u ON u.my_serial = c.send_id"
                    + " WHERE c.q_idx = :q_idx AND p.cp_code = :cp_code ORDER BY c.a_idx" + PAGE);
            for (Map<String, String> row : rows)
                row.put("all_count", Integer.toString(rows.size()));
            return StubServer.xmlRows(rows);
        });

        s.add("Put_Community_Write.php", r -> {
            String reason = writeCommunity(r, "");
            return reason == null ? StubServer.result(true) : StubServer.refuse(reason);
        });

        // multipart with the photo in imgfile; the screen looks for <result> only after the 50th
        // character of the reply, so the post's number comes first
        s.add("Put_Community_Write_withImage.php", r -> {
            String url = r.saveFile("imgfile");
            if (!url.isEmpty())
                url = url + "?content_imgpath=" + url.substring(url.lastIndexOf('/') + 1);
            String reason = writeCommunity(r, url);
            if (reason != null)
                return StubServer.xml(StubServer.el("q_idx", "0") + StubServer.el("result", false)
                        + StubServer.el("reason", reason));
            String q = r.param("q_idx").isEmpty()
                    ? r.rows("SELECT MAX(q_idx) AS q FROM boards_post").get(0).get("q") : r.param("q_idx");
            return StubServer.xml(StubServer.el("q_idx", q) + StubServer.el("result", true));
        });

        // ---- receivers: the parts of headquarters and their members ----

        s.query("Get_Party_Group_Classify.php", "SELECT DISTINCT grp AS part_div2_code, partcode AS part_div3_code,"
                + " COALESCE(NULLIF(partname, ''), partcode) AS part_div3_name FROM users"
                + " WHERE cp_code = :cp_code AND grp = 1 AND :part_div1_code = 'cp' AND partcode <> ''"
                + " ORDER BY part_div3_code");

        s.query("Get_Party_Group_Member_Classify.php", "SELECT CONCAT('cp', grp, partcode) AS cp_part,"
                + " COALESCE(NULLIF(username, ''), id) AS cp_name, COALESCE(NULLIF(my_serial, ''), id) AS cp_usercode"
                + " FROM users WHERE cp_code = :cp_code AND grp = 1 AND partcode <> '' ORDER BY partcode, cp_name");
    }

    /**
     * Stores a community write: updategbn 1 is a new post (no q_idx; needs a title) or a reply to
     * q_idx, 2 the writer's edit of content a_idx. Returns why it was refused, or null.
     */
    static String writeCommunity(StubServer.Request r, String imgUrl) throws Exception {
        r.params.put("img_url", imgUrl);
        String add = "INSERT INTO boards_post_content (q_idx, send_group, send_id, content_text, img_url, write_datetime)"
                + " SELECT %s, :send_group, :send_id, :content_text, NULLIF(:img_url, ''), " + NOW;
        if ("1".equals(r.param("updategbn")) && r.param("q_idx").isEmpty()) {
            if (r.param("title").trim().isEmpty())
                return "제목이 없습니다";
            r.exec("INSERT INTO boards_post (cp_code, title, send_group, send_group_code, send_id, receive_id, write_datetime)"
                    + " VALUES (:cp_code, :title, :send_group, :send_group_code, :send_id, :receive_id, " + NOW + ")");
            r.exec(String.format(add, "MAX(q_idx)") + " FROM boards_post");
            return null;
        }
        if (r.param("content_text").trim().isEmpty() && imgUrl.isEmpty())
            return "내용이 없습니다";
        if (!r.param("q_idx").matches("\\d+")
                || r.rows("SELECT q_idx FROM boards_post WHERE q_idx = :q_idx AND cp_code = :cp_code").isEmpty())
            return "없는 게시글입니다";
        if ("1".equals(r.param("updategbn"))) {
            r.exec(String.format(add, "CAST(:q_idx AS INT)"));
            return null;
        }
        int n = !r.param("a_idx").matches("\\d+") ? 0 : r.exec("UPDATE boards_post_content"
                + " SET content_text = :content_text WHERE a_idx = :a_idx AND q_idx = :q_idx AND send_id = :send_id");
        return n == 0 ? "본인이 쓴 글만 수정할 수 있습니다" : null;
    }
}
