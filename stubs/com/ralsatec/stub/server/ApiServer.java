/*
 * Stand-in for the SDK's API server (the game's server, not part of the SDK): an in-process HTTP
 * server on 127.0.0.1 that keeps accounts, passwords, binds, verify codes and orders in memory and
 * answers the endpoints of ServerRegistry.ApiEndpoint from each request's own values.
 */
package com.ralsatec.stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /**
     * Answers one endpoint; registered with {@link #handle(String, Handler)}.
     */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /**
     * One received request: its path (doubled slashes folded) and the values of its query string
     * and form body.
     */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final Headers headers;

        public Request(String path, Map<String, String> params, Headers headers) {
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        /**
         * The value from the query string or form body, else from a request header, else null.
         */
        public String param(String name) {
            String value = params.get(name);
            return value != null ? value : headers.getFirst(name);
        }
    }

    /**
     * An HTTP status and a body; ok/fail write the JSON envelope the domain classes read (code and
     * msg at the top, the data fields beside them).
     */
    public static class Reply {
        public final int status;
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Reply ok(JSONObject data) throws Exception {
            JSONObject json = data != null ? new JSONObject(data.toString()) : new JSONObject();
            json.put("code", 0);
            json.put("msg", "success");
            return new Reply(200, json.toString());
        }

        public static Reply ok() throws Exception {
            return ok(null);
        }

        /**
         * HTTP 200 with a server-level error code and message.
         */
        public static Reply fail(int code, String msg) throws Exception {
            return new Reply(200, new JSONObject().put("code", code).put("msg", msg).toString());
        }
    }

    /**
     * A user account. userType 0 is a guest account tied to a device.
     */
    public static class Account {
        public String uid;
        public String suid;
        public String token;
        public String password;
        public String deviceId;
        public String email;
        /**
         * The mail address bound through the mail endpoints (not an email login), or null.
         */
        public String mail;
        /**
         * When the account's deletion was requested (ms), 0 when it is not being deleted.
         */
        public long logoutCreateTime;
        public int userType;
        /**
         * Bound third-party channels: channel type to the account id on that channel.
         */
        public final Map<String, String> binds = new ConcurrentHashMap<String, String>();

        /**
         * The UserInfo2 fields of this account.
         */
        public JSONObject toUserInfo() throws Exception {
            JSONObject user = new JSONObject()
                    .put("suid", suid)
                    .put("uid", uid)
                    .put("accessToken", token)
                    .put("userType", userType)
                    .put("status", 0)
                    .put("pwdStatus", password != null ? 1 : 0)
                    .put("bind", binds.isEmpty() ? 0 : 1)
                    .put("mailBind", mail != null ? 1 : 0);
            if (logoutCreateTime > 0) {
                user.put("logout", new JSONObject().put("status", 1).put("logoutCreateTime", logoutCreateTime));
            }
            return user;
        }
    }

    public final List<Account> accounts = new CopyOnWriteArrayList<Account>();
    /**
     * Verify codes sent, by the address or key they were sent to.
     */
    public final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
    /**
     * Orders placed, by order number.
     */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    /**
     * The "control" switches INIT answers with (LoginConfig keys); change them before a test's
     * init to show other login channels.
     */
    public final JSONObject loginControl = new JSONObject();
    /**
     * The "helpInfo" INIT answers with; the agreement urls are filled in by start().
     */
    public final JSONObject helpInfo = new JSONObject();
    /**
     * Every request received, in order.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();

    public final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    public final Random random = new Random();
    private int nextSuid = 100001;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    public ApiServer() {
        try {
            loginControl.put("qk_login", 1).put("email_login", 1).put("uname_login", 1)
                    .put("google_login", 1).put("googlePlay_login", 1).put("show_help_dialog", 1)
                    .put("show_agr", 1).put("show_mail_bind_center", 1).put("unbind_flag", 1);
            helpInfo.put("tel", "+1 555 0100").put("email", "help@example.com")
                    .put("facebook", "https://facebook.example.com/game");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CoreEndpoints.register(this);
        // The other endpoint groups:
        BrowserEndpoints.register(this);
        LoginEndpoints.register(this);
        BindEndpoints.register(this);
        ThirdEndpoints.register(this);
        PayEndpoints.register(this);
    }

    /**
     * Registers the handler of the endpoint whose path ends with pathSuffix (e.g.
     * "v1/login/qklgn.lg"); a leading slash is ignored.
     */
    public void handle(String pathSuffix, Handler handler) {
        handlers.put(normalize(pathSuffix), handler);
    }

    /**
     * Starts on a free loopback port and returns the base url, ending with "/".
     */
    public synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            helpInfo.put("userAgrUrl", baseUrl + "agr/user.html")
                    .put("privacyAgrUrl", baseUrl + "agr/privacy.html")
                    .put("ruleAgrUrl", baseUrl + "agr/rule.html")
                    .put("logoutUrl", baseUrl + "user/logout.html");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // ---- accounts ----

    public synchronized Account createAccount(int userType) {
        Account account = new Account();
        account.suid = String.valueOf(nextSuid++);
        account.uid = "u" + account.suid;
        account.userType = userType;
        account.token = newToken();
        accounts.add(account);
        return account;
    }

    /**
     * The guest account of the device, created on first use.
     */
    public synchronized Account guestAccount(String deviceId) {
        for (Account a : accounts) {
            if (a.userType == 0 && deviceId.equals(a.deviceId)) {
                return a;
            }
        }
        Account account = createAccount(0);
        account.deviceId = deviceId;
        return account;
    }

    public Account accountByToken(String token) {
        for (Account a : accounts) {
            if (token != null && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    public Account accountBySuid(String suid) {
        for (Account a : accounts) {
            if (suid != null && suid.equals(a.suid)) {
                return a;
            }
        }
        return null;
    }

    public Account accountByEmail(String email) {
        for (Account a : accounts) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The account holding this channel bind, or null.
     */
    public Account accountByBind(String channel, String openId) {
        for (Account a : accounts) {
            if (openId != null && openId.equals(a.binds.get(channel))) {
                return a;
            }
        }
        return null;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Makes a six-digit code, keeps it under key and returns it.
     */
    public String newVerifyCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(key, code);
        return code;
    }

    public String getVerifyCode(String key) {
        return verifyCodes.get(key);
    }

    /**
     * The requests received for the endpoint with this path suffix.
     */
    public List<Request> requestsTo(String pathSuffix) {
        String suffix = normalize(pathSuffix);
        List<Request> list = new ArrayList<Request>();
        for (Request r : requests) {
            if (r.path.endsWith(suffix)) {
                list.add(r);
            }
        }
        return list;
    }

    // ---- HTTP ----

    /**
     * Folds doubled slashes and drops the leading one: "//v1/email/login" is "v1/email/login".
     */
    public static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        return p.startsWith("/") ? p.substring(1) : p;
    }

    /**
     * Decodes "a=1&b=x%20y" into a map (into the given one).
     */
    public static Map<String, String> parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return into;
        }
        try {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return into;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery(),
                    new LinkedHashMap<String, String>());
            String body = readBody(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!body.isEmpty() && (type == null || type.contains("x-www-form-urlencoded"))) {
                parseQuery(body, params);
            }
            // the raw target, as URI.getRawPath would take "v1" of "//v1/email/..." for a host
            String target = exchange.getRequestURI().toString();
            int q = target.indexOf('?');
            Request request = new Request(normalize(q < 0 ? target : target.substring(0, q)), params,
                    exchange.getRequestHeaders());
            requests.add(request);
            Handler handler = find(request.path);
            reply = handler != null ? handler.handle(request)
                    : new Reply(404, "{\"code\":404,\"msg\":\"no such endpoint\"}");
        } catch (Exception e) {
            reply = new Reply(500, "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        } catch (IOException ignore) {
            // the client went away (e.g. after its read timeout)
        }
        exchange.close();
    }

    /**
     * The handler with the longest path suffix matching the path.
     */
    private Handler find(String path) {
        String best = null;
        for (String suffix : handlers.keySet()) {
            if ((path.equals(suffix) || path.endsWith("/" + suffix))
                    && (best == null || suffix.length() > best.length())) {
                best = suffix;
            }
        }
        return best != null ? handlers.get(best) : null;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
