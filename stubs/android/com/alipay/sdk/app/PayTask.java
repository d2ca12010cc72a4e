// Stand-in for Alipay's com.alipay.sdk.app.PayTask (payment SDK, not served by any registry).
// It is billing, so no payment ever happens here: payV2 answers "6001" (user cancelled) unless a
// test's own call to setNextResultStatus chose the answer of the next payV2, used once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {
    private static final String STATUS_CANCELLED = "6001";
    private static final AtomicReference<String> nextResultStatus = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /**
     * 只给测试用：设定下一次 payV2 返回的 resultStatus，用一次即失效。
     */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus.set(resultStatus);
    }

    /**
     * Runs on the caller's worker thread, as the real SDK requires. The answer carries
     * resultStatus, result (the order string on "9000", otherwise empty) and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = nextResultStatus.getAndSet(null);
        if (status == null) {
            status = STATUS_CANCELLED;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", memoOf(status));
        return result;
    }

    private static String memoOf(String status) {
        switch (status) {
            case "9000":
                return "支付成功";
            case "8000":
                return "正在处理中";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            default:
                return "支付失败";
        }
    }
}
