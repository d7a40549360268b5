/*
 * Part of the stub server (see StubServer): what the start needs. Version check, login against
 * the stored users, the agreement page and the push-token registration.
 */
package stub;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class CoreEndpoints {
    public static void register(StubServer s) {
        s.query("Get_App_Version2.php", "SELECT version FROM app_version");

        s.add("Get_User_Login.php", r -> {
            List<Map<String, String>> users = r.rows("SELECT * FROM users WHERE grp = :login_group AND id = :login_id");
            if (users.isEmpty())
                return StubServer.refuse("등록되지 않은 아이디입니다");
            Map<String, String> u = users.get(0);
            if (!u.get("pw").equals(r.param("login_pw")))
                return StubServer.refuse("비밀번호가 틀립니다");
            if ("1".equals(r.param("agree")))
                r.exec("UPDATE users SET agree = '1' WHERE grp = :login_group AND id = :login_id");
            String unread = r.rows("SELECT COUNT(*) AS c FROM alarms WHERE grp = :login_group AND user_id = :login_id AND checked = 0")
                    .get(0).get("c");
            String agree = r.rows("SELECT agree FROM users WHERE grp = :login_group AND id = :login_id").get(0).get("agree");
            return StubServer.xml(StubServer.el("result", true)
                    + StubServer.el("cp_code", u.get("cp_code")) + StubServer.el("my_code", u.get("my_code"))
                    + StubServer.el("my_name", u.get("my_name")) + StubServer.el("my_serial", u.get("my_serial"))
                    + StubServer.el("my_username", u.get("username")) + StubServer.el("my_partcode", u.get("partcode"))
                    + StubServer.el("my_partname", u.get("partname")) + StubServer.el("my_positioncode", u.get("positioncode"))
                    + StubServer.el("my_positionname", u.get("positionname"))
                    + StubServer.el("tp_business_div_code", u.get("tp_business_div_code"))
                    + StubServer.el("noncheck_count", unread) + StubServer.el("agree", agree));
        });

        s.add("Get_Agreement.php", r -> {
            StringBuilder html = new StringBuilder("<html><body>");
            for (Map<String, String> a : r.rows("SELECT title, content FROM agreement"))
                html.append("<h3>").append(StubServer.esc(a.get("title"))).append("</h3><p>")
                        .append(StubServer.esc(a.get("content"))).append("</p>");
            return new StubServer.Raw("text/html; charset=utf-8",
                    html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });

        // the push token of a user: an empty alarmid removes it
        s.add("put_gcm_alarmid_insert.jsp", r -> {
            boolean delete = r.param("alarmid").isEmpty();
            int n = r.exec("UPDATE users SET token = NULLIF(:alarmid, '') WHERE grp = :user_group AND id = :loginid");
            String reply = n == 0 ? "fail" : delete ? "delete-success" : "insert-success";
            return StubServer.text(reply);
        });
    }
}
