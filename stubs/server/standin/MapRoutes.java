// Stand-in for the outside map services and pages: Baidu place suggestions and street-view lookup,
// AMap input tips, the pages under webViewUrl, the map page at webViewMapUrl, and the panorama
// service that assets/web/panorama/google.html asks.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static standin.StandInServer.fail;
import static standin.StandInServer.json;
import static standin.StandInServer.ok;

/**
 * 地点在 data 的 places 中（百度建议项的形状，坐标为 BD-09），百度全景在 panoramas 中（墨卡托 x、y），
 * 全球街景在 globalPanoramas 中（WGS-84 经纬度）。
 */
public class MapRoutes {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static final String[][] PAGES = {
            {"contact_us.html", "联系我们", "请在“意见反馈”中留言，我们会尽快回复。"},
            {"privacy.html", "隐私政策", "本应用只在您同意后使用定位等信息，用于地图与街景功能。"},
            {"problem.html", "常见问题", "问：为什么看不到街景？答：该位置没有街景时会提示暂无街景。"},
            {"user_agreement.html", "用户协议", "使用本应用即表示您同意本协议；会员服务需付费开通。"}};
    private final StandInServer server;

    MapRoutes(StandInServer server) {
        this.server = server;
        server.route("/baidu/place/v2/suggestion", this::baiduSuggestion);
        server.route("/amap/v3/assistant/inputtips", this::amapTips);
        server.route("/sv/", this::streetView);
        server.route("/panorama/", this::panorama);
        server.route("/web/", this::page);
        server.route("/map3d/index.html", call -> html("3D地图", "<div id=\"map3d\"></div><script src=\"map3d.js\"></script>"));
        server.route("/map3d/map3d.js", call -> new StandInServer.Reply(200, "application/javascript;charset=UTF-8",
                Files.readAllBytes(Paths.get("src/main/assets/map3d/map3d.js"))));
    }

    /**
     * 百度地点输入提示：status 0，result 为名称或地址含 query 的地点
     */
    private StandInServer.Reply baiduSuggestion(StandInServer.Call call) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("message", "ok");
        // Only query is read. The ak and region arguments are ignored, while Baidu's suggestion
        // service requires both and limits matches to the region; here every stored place whose
        // name or address contains the text matches.
        reply.add("result", matching(call.query.get("query")));
        return json(reply);
    }

    /**
     * 高德输入提示：status "1"，tips 的 location 为 GCJ-02 的 "lng,lat"
     */
    private StandInServer.Reply amapTips(StandInServer.Call call) {
        JsonArray tips = new JsonArray();
        // The key argument is ignored, unlike AMap's input-tips service, which rejects requests
        // without a valid key.
        for (JsonElement e : matching(call.query.get("keywords"))) {
            JsonObject place = e.getAsJsonObject();
            JsonObject tip = new JsonObject();
            tip.add("id", place.get("uid"));
            tip.add("name", place.get("name"));
            tip.addProperty("district", place.get("city").getAsString() + place.get("district").getAsString());
            tip.add("address", place.get("address"));
            // 没有坐标的地点（如行政区）location 为空串
            tip.addProperty("location", place.has("location") ? gcj02(place.getAsJsonObject("location")) : "");
            tips.add(tip);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.addProperty("info", "OK");
        reply.addProperty("count", String.valueOf(tips.size()));
        reply.add("tips", tips);
        return json(reply);
    }

    /**
     * BD-09 的 {lat, lng} 转为 GCJ-02 的 "lng,lat"
     */
    private static String gcj02(JsonObject location) {
        double x = location.get("lng").getAsDouble() - 0.0065;
        double y = location.get("lat").getAsDouble() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return String.format("%.6f,%.6f", z * Math.cos(theta), z * Math.sin(theta));
    }

    private JsonArray matching(String query) {
        JsonArray result = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (query != null && !query.isEmpty() && (place.get("name").getAsString().contains(query)
                    || place.get("address").getAsString().contains(query))) {
                result.add(place);
            }
        }
        return result;
    }

    /**
     * 百度街景查询 ?qt=qsdata&x=&y=：500 米内最近全景的 ID，放在 content 第一项；没有时 content 为空
     */
    private StandInServer.Reply streetView(StandInServer.Call call) {
        JsonObject nearest = nearest("panoramas", "x", "y",
                Double.parseDouble(call.query.get("x")), Double.parseDouble(call.query.get("y")), 500);
        JsonArray content = new JsonArray();
        if (nearest != null) {
            JsonObject item = new JsonObject();
            item.add("ID", nearest.get("id"));
            item.add("name", nearest.get("name"));
            content.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("content", content);
        return json(reply);
    }

    /**
     * 全球街景 ?longitude=&latitude=：约 1 公里内最近的全景；没有时 404
     */
    private StandInServer.Reply panorama(StandInServer.Call call) {
        JsonObject nearest = nearest("globalPanoramas", "lng", "lat",
                Double.parseDouble(call.query.get("longitude")), Double.parseDouble(call.query.get("latitude")), 0.01);
        return nearest != null ? ok(nearest) : new StandInServer.Reply(404, StandInServer.JSON, fail(404, "该位置暂无街景").bytes);
    }

    private JsonObject nearest(String list, String xKey, String yKey, double x, double y, double within) {
        JsonObject nearest = null;
        double best = within;
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            double d = Math.hypot(item.get(xKey).getAsDouble() - x, item.get(yKey).getAsDouble() - y);
            if (d <= best) {
                best = d;
                nearest = item;
            }
        }
        return nearest;
    }

    private StandInServer.Reply page(StandInServer.Call call) {
        for (String[] page : PAGES) {
            if (call.path.equals("/web/" + page[0])) {
                return html(page[1], "<p>" + page[2] + "</p>");
            }
        }
        return new StandInServer.Reply(404, "text/html;charset=UTF-8", html("404", "<p>页面不存在</p>").bytes);
    }

    private static StandInServer.Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        return new StandInServer.Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
