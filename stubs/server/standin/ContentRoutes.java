// Stand-in for the app's content backend: recharge plans, Alipay and WeChat orders for a plan,
// the newest app package and its file, scenic spots, VR scenes, lives, and feedback.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;

/**
 * 下的订单存入 data 的 orders（状态 unpaid：本服务不收款，也不因下单改动会员），反馈存入 feedback。
 */
public class ContentRoutes {
    private final StandInServer server;

    ContentRoutes(StandInServer server) {
        this.server = server;
        server.route("/api/recharge/settings", call -> page(list("plans"), call));
        server.route("/api/pay/alipay/order", call -> order(call, "alipay"));
        server.route("/api/pay/wx/order", call -> order(call, "wx"));
        server.route("/api/app/package/latest", this::latestPackage);
        server.route("/files/", this::packageFile);
        server.route("/api/scenic/spot/list", this::spots);
        server.route("/api/vr/scene/list", call -> page(list("vrScenes"), call));
        server.route("/api/live/list", call -> page(list("lives"), call));
        server.route("/api/objection/add", this::addFeedback);
    }

    /**
     * 已登录会员为充值项 settingId 下单，amount 须等于它的实付金额
     */
    private StandInServer.Reply order(StandInServer.Call call, String payType) throws Exception {
        JsonObject member = server.account.member(call.header("Authorization"));
        if (member == null) {
            return fail(401, "请先登录");
        }
        JsonObject plan = StandInServer.find(list("plans"), "settingId", call.query.get("settingId"));
        if (plan == null || new BigDecimal(call.query.get("amount")).compareTo(plan.get("actualPrice").getAsBigDecimal()) != 0) {
            return fail(500, "充值项或金额错误");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", "SI" + (list("orders").size() + 1));
        order.addProperty("payType", payType);
        order.add("memberId", member.get("memberId"));
        order.add("settingId", plan.get("settingId"));
        order.add("amount", plan.get("actualPrice"));
        order.addProperty("status", "unpaid");
        list("orders").add(order);
        String orderNo = order.get("orderNo").getAsString();
        if (payType.equals("alipay")) {
            // Unlike an Alipay app-pay order string, this one has no app_id, method, biz_content
            // or sign fields, only the trade number, the amount and the plan's app name as
            // subject.
            return ok("out_trade_no=" + orderNo + "&total_amount=" + plan.get("actualPrice").getAsString()
                    + "&subject=" + plan.get("nameApp").getAsString());
        }
        JsonObject req = new JsonObject();
        req.add("appId", server.data.getAsJsonObject("config").get("wxAppid"));
        req.add("partnerId", server.data.get("wxPartnerId"));
        req.addProperty("prepayId", "wx" + orderNo);
        req.addProperty("packageValue", "Sign=WXPay");
        req.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        req.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is the uppercased MD5 of this object's JSON text. WeChat's app-pay sign is
        // instead an MD5 over the parameters sorted as key=value pairs with the merchant key
        // appended, so this value does not match what WeChat checks.
        req.addProperty("sign", AccountRoutes.md5(req.toString()).toUpperCase());
        return ok(req.toString());
    }

    /**
     * 已发布且比 versionNum 新的安装包中最新的一个；调用方已是最新时 data 为空
     */
    private StandInServer.Reply latestPackage(StandInServer.Call call) {
        long version = Long.parseLong(call.query.get("versionNum"));
        JsonObject newest = null;
        for (JsonElement p : list("packages")) {
            long num = p.getAsJsonObject().get("versionNum").getAsLong();
            if (p.getAsJsonObject().get("isPublished").getAsString().equals("Y") && num > version
                    && (newest == null || num > newest.get("versionNum").getAsLong())) {
                newest = p.getAsJsonObject();
            }
        }
        return ok(newest);
    }

    /**
     * 安装包文件：未签名的 size 个字节
     */
    private StandInServer.Reply packageFile(StandInServer.Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        JsonObject p = StandInServer.find(list("packages"), "file", name);
        if (p == null) {
            return fail(404, "文件不存在");
        }
        // The body is a run of zero bytes of the listed size rather than an Android package, so
        // the length matches but the file cannot be installed.
        return new StandInServer.Reply(200, "application/vnd.android.package-archive", new byte[p.get("size").getAsInt()]);
    }

    /**
     * mapType "1" 为全球景区（isGlobal Y），其余为国内
     */
    private StandInServer.Reply spots(StandInServer.Call call) {
        String global = "1".equals(call.query.get("mapType")) ? "Y" : "N";
        JsonArray spots = new JsonArray();
        for (JsonElement s : list("spots")) {
            if (s.getAsJsonObject().get("isGlobal").getAsString().equals(global)) {
                spots.add(s);
            }
        }
        return page(spots, call);
    }

    private StandInServer.Reply addFeedback(StandInServer.Call call) {
        JsonObject member = server.account.member(call.header("Authorization"));
        if (member == null) {
            return fail(401, "请先登录");
        }
        JsonObject objection = call.json();
        JsonElement content = objection.get("objectionContent");
        if (content == null || content.isJsonNull() || content.getAsString().trim().isEmpty()) {
            return fail(500, "意见内容不能为空");
        }
        objection.addProperty("objectionId", list("feedback").size() + 1);
        objection.add("memberId", member.get("memberId"));
        objection.addProperty("isRely", "N");
        objection.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list("feedback").add(objection);
        return ok(null);
    }

    private JsonArray list(String name) {
        return server.data.getAsJsonArray(name);
    }
}
