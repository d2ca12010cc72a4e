// Stand-in for the app's member backend: SMS codes, SMS and WeChat login (a token per login),
// member info by the Authorization header, logout, account deletion and the one-key-login check.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * 会员状态存放在 data 的 members（会员）、tokens（token → memberId）和 smsCodes（手机号 → 验证码）中。
 * 配置的 enabled 为 true 时，请求头 secret 须为 time + appKey 的 MD5（与 SignUtils 相同）。
 */
public class AccountRoutes {
    private final StandInServer server;
    private final Random random = new Random();

    AccountRoutes(StandInServer server) {
        this.server = server;
        server.route("/api/member/sms/code", signed(this::sendSmsCode));
        server.route("/api/member/login", signed(this::loginBySms));
        server.route("/api/member/login/wx", signed(this::loginByWx));
        server.route("/api/member/info", signed(this::info));
        server.route("/api/member/logout", signed(this::logout));
        server.route("/api/member/", signed(this::delete));
        server.route("/api/member/onekey/verify", signed(this::verifyOneKey));
    }

    /**
     * 登录：按 key（phonenumber 或 openid）找到会员，没有就建一个非会员，发给它一个新 token
     */
    public String logIn(String key, String value) {
        JsonObject member = find(key, value);
        if (member == null) {
            long id = 1;
            for (JsonElement m : members()) {
                id = Math.max(id, m.getAsJsonObject().get("memberId").getAsLong() + 1);
            }
            member = new JsonObject();
            member.addProperty("memberId", id);
            member.addProperty(key, value);
            member.addProperty("nickName", key.equals("phonenumber") ? "用户" + value.substring(value.length() - 4) : "微信用户");
            member.addProperty("isMember", "N");
            members().add(member);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens().add(token, member.get("memberId"));
        return token;
    }

    /**
     * token 对应的会员，没有时为 null
     */
    public JsonObject member(String token) {
        JsonElement id = token == null ? null : tokens().get(token);
        return id == null ? null : find("memberId", id.getAsString());
    }

    private StandInServer.Reply sendSmsCode(StandInServer.Call call) {
        String phone = call.query.get("phonenumber");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(500, "手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        server.data.getAsJsonObject("smsCodes").addProperty(phone, code);
        // No text message is sent. The code goes only to standard output, so a tester logging in
        // by SMS reads it from the server's console.
        System.out.println("[stand-in] 短信验证码 " + phone + "：" + code);
        return ok(null);
    }

    private StandInServer.Reply loginBySms(StandInServer.Call call) {
        JsonObject body = call.json();
        String phone = body.get("phonenumber").getAsString();
        JsonElement code = server.data.getAsJsonObject("smsCodes").get(phone);
        if (code == null || !code.getAsString().equals(body.get("code").getAsString())) {
            return fail(500, "验证码错误");
        }
        server.data.getAsJsonObject("smsCodes").remove(phone);
        return ok(logIn("phonenumber", phone));
    }

    /**
     * 没有微信服务器可换取用户，授权码本身当作该微信用户的 openid
     */
    private StandInServer.Reply loginByWx(StandInServer.Call call) {
        JsonElement code = call.json().get("code");
        if (code == null || code.getAsString().isEmpty()) {
            return fail(500, "微信授权失败");
        }
        return ok(logIn("openid", code.getAsString()));
    }

    private StandInServer.Reply info(StandInServer.Call call) {
        JsonObject member = member(call.header("Authorization"));
        return member == null ? fail(401, "登录已失效，请重新登录") : ok(member);
    }

    private StandInServer.Reply logout(StandInServer.Call call) {
        String token = call.header("Authorization");
        if (member(token) == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        tokens().remove(token);
        return ok(null);
    }

    /**
     * DELETE /api/member/{memberId}：只能注销自己的账号，它的 token 一并作废
     */
    private StandInServer.Reply delete(StandInServer.Call call) {
        JsonObject member = member(call.header("Authorization"));
        String id = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (!call.method.equals("DELETE") || member == null || !member.get("memberId").getAsString().equals(id)) {
            return fail(401, "无权注销该账号");
        }
        members().remove(member);
        Iterator<Map.Entry<String, JsonElement>> it = tokens().entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().getAsString().equals(id)) {
                it.remove();
            }
        }
        return ok(true);
    }

    /**
     * 一键登录 token 按 data 的 oneKeyTokens（token → 手机号）校验
     */
    private StandInServer.Reply verifyOneKey(StandInServer.Call call) {
        JsonElement phone = server.data.getAsJsonObject("oneKeyTokens").get(String.valueOf(call.query.get("token")));
        if (phone == null) {
            return fail(500, "一键登录校验失败");
        }
        JsonObject result = new JsonObject();
        result.add("phone", phone);
        return ok(result);
    }

    private StandInServer.Route signed(StandInServer.Route route) {
        return call -> {
            JsonObject config = server.data.getAsJsonObject("config");
            if (config.get("enabled").getAsBoolean()
                    && !md5(call.header("time") + config.get("appKey").getAsString()).equals(call.header("secret"))) {
                return fail(2000, "非法请求");
            }
            return route.answer(call);
        };
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private JsonObject find(String key, String value) {
        return StandInServer.find(members(), key, value);
    }

    private JsonArray members() {
        return server.data.getAsJsonArray("members");
    }

    private JsonObject tokens() {
        return server.data.getAsJsonObject("tokens");
    }
}
