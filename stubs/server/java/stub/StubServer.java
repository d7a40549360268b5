/*
 * Stand-in for the app's server, which can't be had: a small HTTP server (com.sun.net.httpserver)
 * on 127.0.0.1:18080, the port that R.string.SERVER_BASE_URL, SERVER_BASE_PAGE_URL and GCM_URL
 * point at. Its data lives in an in-memory H2 database made from the SQL files in
 * stubs/server/resources/stub (core.sql first, then one file per area). Each endpoint turns the
 * form parameters into parameterised SQL and answers EUC-KR XML with the element names that the
 * calling screen's parser reads. Uploaded files are kept and served back under /files/.
 *
 * Endpoints are registered by the area classes named in AREAS (stub.<Area>Endpoints, each with a
 * static register(StubServer)); most are table-driven through query()/update().
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=stub.StubServer -Dexec.classpathScope=test
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    public static final Charset EUC_KR = Charset.forName("EUC-KR");

    /** The areas whose endpoints and SQL files are loaded, in this order (missing ones are skipped). */
    static final String[] AREAS = {"Core", "Headq", "Stats", "Store", "Supplier", "Returns", "Boards",
            "Sales", "Approvals", "Supervisor"};

    /** One endpoint: answers a request with a body (XML unless it says otherwise). */
    public interface Endpoint {
        Object handle(Request r) throws Exception;
    }

    /** A reply that isn't XML (an HTML page or a file). */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** The parameters (form, query or multipart) and uploaded files of one request. */
    public class Request {
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
        public final String path;

        Request(String path) {
            this.path = path;
        }

        /** The parameter's value, or "" when it wasn't sent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** Keeps the uploaded file of that field and returns the URL it is served at, or "" if none. */
        public String saveFile(String field) throws IOException {
            byte[] data = files.get(field);
            if (data == null)
                return "";
            String name = System.nanoTime() + "_" + fileNames.get(field).replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(new File(m_uploadDir, name).toPath(), data);
            return BASE + "files/" + name;
        }

        /** Rows of a query with named parameters (:name, taken from the request). */
        public List<Map<String, String>> rows(String sql) throws SQLException {
            return StubServer.this.rows(sql, params);
        }

        public int exec(String sql) throws SQLException {
            return StubServer.this.exec(sql, params);
        }

        public Connection db() {
            return m_db;
        }
    }

    private static StubServer s_instance;

    private final Map<String, Endpoint> m_endpoints = new HashMap<String, Endpoint>();
    private final List<String> m_sqlFiles = new ArrayList<String>();
    private final File m_uploadDir;
    private Connection m_db;
    private HttpServer m_http;

    /** The one running server of this process, started on first use. */
    public static synchronized StubServer get() {
        if (s_instance == null) {
            try {
                s_instance = new StubServer();
                s_instance.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return s_instance;
    }

    StubServer() throws Exception {
        m_uploadDir = Files.createTempDirectory("stub-uploads").toFile();
        m_db = DriverManager.getConnection("jdbc:h2:mem:stub" + System.nanoTime()
                + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;MODE=MySQL", "sa", "");
        for (String area : AREAS) {
            if (getClass().getResource("/stub/" + area.toLowerCase() + ".sql") != null)
                m_sqlFiles.add("/stub/" + area.toLowerCase() + ".sql");
            try {
                Class.forName("stub." + area + "Endpoints").getMethod("register", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // area not written
            }
        }
        reset();
    }

    /** Makes the data as the SQL files seed it again (tests call it before each test). */
    public synchronized void reset() throws Exception {
        try (Statement st = m_db.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String f : m_sqlFiles)
                st.execute("RUNSCRIPT FROM 'classpath:" + f + "' CHARSET 'UTF-8'");
        }
    }

    void listen() throws IOException {
        m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        m_http.createContext("/", this::serve);
        m_http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        m_http.start();
    }

    // ---- registration ----

    public void add(String name, Endpoint e) {
        m_endpoints.put(name, e);
    }

    /** A read endpoint: each row of the query becomes a <row> of elements named by its column labels. */
    public void query(String name, String sql) {
        add(name, r -> xmlRows(r.rows(sql)));
    }

    /** A write endpoint: runs the statements in order and answers <result>true</result>. */
    public void update(String name, String... sqls) {
        add(name, r -> {
            for (String sql : sqls)
                r.exec(sql);
            return result(true);
        });
    }

    // ---- replies ----

    public static String result(boolean ok) {
        return xml("<result>" + ok + "</result>");
    }

    /** A refused write: <result>false</result> with the reason the screen shows. */
    public static String refuse(String reason) {
        return xml(el("result", false) + el("reason", reason));
    }

    /** The rows from start_count, at most count of them (all when not sent), each with all_count. */
    public static List<Map<String, String>> pageOf(Request r, List<Map<String, String>> rows) {
        int all = rows.size();
        int from = Math.min(Math.max(number(r.param("start_count"), 0), 0), all);
        int n = number(r.param("count"), all);
        List<Map<String, String>> part = rows.subList(from, Math.min(all, from + Math.max(n, 0)));
        for (Map<String, String> row : part)
            row.put("all_count", Integer.toString(all));
        return part;
    }

    public static String page(Request r, List<Map<String, String>> rows) {
        return xmlRows(pageOf(r, rows));
    }

    /** The whole number a parameter gives, or otherwise when it gives none. */
    public static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    public static String xml(String inner) {
        return "<?xml version=\"1.0\" encoding=\"euc-kr\"?><root>" + inner + "</root>";
    }

    /** A plain-text reply in UTF-8 (e.g. an upload's true:ok). */
    public static Raw text(String reply) {
        return new Raw("text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** An XML reply in UTF-8, for the screens that read their reply as UTF-8. */
    public static Raw utf8(String xml) {
        return new Raw("text/xml; charset=utf-8",
                xml.replace("encoding=\"euc-kr\"", "encoding=\"utf-8\"").getBytes(StandardCharsets.UTF_8));
    }

    /** Rows as <row><label>value</label>...</row>; no white space between tags. */
    public static String xmlRows(List<Map<String, String>> rows) {
        return xml(rowElements(rows));
    }

    /** Rows as <row>...</row> elements, to put into a reply with other elements. */
    public static String rowElements(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> row : rows)
            sb.append("<row>").append(elements(row)).append("</row>");
        return sb.toString();
    }

    public static String elements(Map<String, String> row) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> c : row.entrySet())
            sb.append(el(c.getKey(), c.getValue()));
        return sb.toString();
    }

    public static String el(String tag, Object value) {
        return "<" + tag + ">" + esc(value == null ? "" : String.valueOf(value)) + "</" + tag + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- SQL with named parameters ----

    private static final Pattern NAMED = Pattern.compile("(?<![:\\w]):([A-Za-z_][A-Za-z0-9_]*)");

    private PreparedStatement prepare(String sql, Map<String, String> params) throws SQLException {
        List<String> names = new ArrayList<String>();
        Matcher m = NAMED.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(sb, "?");
        }
        m.appendTail(sb);
        PreparedStatement ps = m_db.prepareStatement(sb.toString());
        for (int i = 0; i < names.size(); i++) {
            String v = params.get(names.get(i));
            ps.setString(i + 1, v == null ? "" : v);
        }
        return ps;
    }

    public synchronized List<Map<String, String>> rows(String sql, Map<String, String> params) throws SQLException {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 1; i <= md.getColumnCount(); i++)
                    row.put(md.getColumnLabel(i), rs.getString(i));
                out.add(row);
            }
        }
        return out;
    }

    public synchronized int exec(String sql, Map<String, String> params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "text/xml; charset=euc-kr";
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                File f = new File(m_uploadDir, path.substring(7).replace("/", ""));
                if (!f.isFile()) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                body = Files.readAllBytes(f.toPath());
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                String name = path.replaceFirst("^/(app|gcm)/", "").replaceFirst("^/", "");
                Endpoint e = m_endpoints.get(name);
                if (e == null) {
                    status = 404;
                    body = ("no endpoint " + name).getBytes(StandardCharsets.UTF_8);
                } else {
                    Request r = parse(ex, path);
                    Object reply;
                    synchronized (this) {
                        reply = e.handle(r);
                    }
                    if (reply instanceof Raw) {
                        type = ((Raw) reply).type;
                        body = ((Raw) reply).body;
                    } else {
                        body = String.valueOf(reply).getBytes(EUC_KR);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Request parse(HttpExchange ex, String path) throws IOException {
        Request r = new Request(path);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null)
            form(q, StandardCharsets.UTF_8, r.params);
        byte[] data = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (m.find())
                multipart(data, m.group(1), r);
        } else if (data.length > 0) {
            Charset cs = EUC_KR;
            if (ct != null && ct.toLowerCase().contains("charset=utf-8"))
                cs = StandardCharsets.UTF_8;
            form(new String(data, StandardCharsets.ISO_8859_1), cs, r.params);
        }
        return r;
    }

    private static void form(String s, Charset cs, Map<String, String> out) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, cs.name()), URLDecoder.decode(v, cs.name()));
        }
    }

    private static void multipart(byte[] data, String boundary, Request r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-')
                break;
            start += 2; // CRLF
            int next = indexOf(data, delim, start);
            if (next < 0)
                break;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next)
                break;
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            int bodyStart = headEnd + 4;
            int bodyEnd = next - 2; // CRLF before the delimiter
            byte[] part = java.util.Arrays.copyOfRange(data, bodyStart, Math.max(bodyStart, bodyEnd));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), part);
                    r.fileNames.put(name.group(1), file.group(1));
                } else {
                    r.params.put(name.group(1), text(part));
                }
            }
            pos = next;
        }
    }

    /** A text part: UTF-8 when it is valid UTF-8, else EUC-KR. */
    private static String text(byte[] b) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(b)).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            return new String(b, EUC_KR);
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++)
                if (data[i + j] != pat[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        get();
        System.out.println("stub server listening on " + BASE + " (app endpoints under " + BASE + "app/)");
        Thread.currentThread().join();
    }
}
