/*
 * Keeps the resultStatus and result entries of the payment SDK's string map; either is null when
 * its key is absent.
 */
package com.bravivel.mall;

import java.util.Map;

/**
 * 支付宝返回结果（payV2、authV2 的 Map）
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
