/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (alipaySdk), which no package registry
 * serves. It takes no payment and never reports one: payV2 always answers resultStatus "6001"
 * (cancelled by the user), never the paid status "9000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once with the result map of a payment the user cancelled.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
