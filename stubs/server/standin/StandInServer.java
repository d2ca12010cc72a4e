// Stand-in for every server the app calls: the app's own backend (config, members, recharge,
// packages, lists, feedback), Baidu's place suggestions and street-view lookup, AMap's input tips,
// and the pages the web views load. It answers from its data file and from what it was sent.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 核心：按路径分派请求，接口以 BaseReponse 的形状 {code,msg,data,rows,total} 回答。
 * 数据文件里的字符串 "{server}" 在回答时换成被调用的地址（如 http://localhost:18730/），
 * 所以配置里的地址都指回本服务。
 */
public class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json;charset=UTF-8";

    /**
     * 一个请求
     */
    public static class Call {
        public final String method;
        public final String path;
        public final String base;
        public final Map<String, String> query = new HashMap<>();
        public final String body;
        final HttpExchange exchange;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /**
     * 一个回答：状态码、类型和内容
     */
    public static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        public Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public interface Route {
        Reply answer(Call call) throws Exception;
    }

    private final HttpServer http;
    private final File dataFile;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    /**
     * 数据文件的内容，也存放收到的状态（members、tokens、smsCodes、feedback、orders）；reset() 时重新读入
     */
    public JsonObject data;
    public final AccountRoutes account;

    public StandInServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        route("/app/config/init", call -> ok(data.get("config")));
        account = new AccountRoutes(this);
        new ContentRoutes(this);
        new MapRoutes(this);
        http.start();
    }

    /**
     * 路径以 "/" 结尾时也接下它下面一层的路径（如 "/web/" 接 "/web/privacy.html"）
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * 回到数据文件的状态，并取消未用的 failNext
     */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        failing.clear();
    }

    /**
     * 只给测试用：这个路径的下一个请求得到失败的回答 {code:500}
     */
    public synchronized void failNext(String path) {
        failing.add(path);
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        Route route = routes.get(call.path);
        if (route == null) {
            route = routes.get(call.path.substring(0, call.path.lastIndexOf('/') + 1));
        }
        Reply reply;
        try {
            reply = failing.remove(call.path) ? fail(500, "服务器错误")
                    : route == null ? new Reply(404, JSON, fail(404, "无此接口").bytes) : route.answer(call);
        } catch (Exception e) {
            reply = fail(500, String.valueOf(e));
        }
        byte[] bytes = reply.bytes;
        if (reply.type.contains("charset")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{server}", call.base).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Reply json(Object body) {
        return new Reply(200, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(Object data) {
        JsonObject reply = answer(200, "操作成功");
        reply.add("data", GSON.toJsonTree(data));
        return json(reply);
    }

    /**
     * 按 currentPage（从 1 起）和 pageSize 取一页（不分页时全部），放在 rows 中，total 为总条数
     */
    public static Reply page(Iterable<JsonElement> items, Call call) {
        int page = Integer.parseInt(call.query.getOrDefault("currentPage", "1"));
        int size = Integer.parseInt(call.query.getOrDefault("pageSize", String.valueOf(Integer.MAX_VALUE)));
        JsonArray rows = new JsonArray();
        int total = 0;
        for (JsonElement item : items) {
            if (total >= (page - 1) * size && total < page * size) {
                rows.add(item);
            }
            total++;
        }
        JsonObject reply = answer(200, "查询成功");
        reply.add("rows", rows);
        reply.addProperty("total", total);
        return json(reply);
    }

    public static Reply fail(int code, String msg) {
        return json(answer(code, msg));
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /**
     * items 中 key 字段等于 value 的第一项
     */
    public static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        for (int n; (n = in.read(buff)) > 0; ) {
            out.write(buff, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * 启动：StandInServer [端口] [数据文件]，默认 18730 与 stubs/server/standin-data.json
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18730;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/standin-data.json");
        new StandInServer(port, data);
        System.out.println("stand-in server on http://localhost:" + port + "/");
    }
}
