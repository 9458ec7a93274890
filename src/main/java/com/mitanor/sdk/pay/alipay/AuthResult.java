/*
 * Parses an auth result map. The constructor reads resultStatus, then splits result on "&" and
 * keeps the value after "result_code=". For example, "a=1&result_code=\"{abc}\"" with
 * removeBrackets gives abc. If the pair appears twice, the last one wins.
 */
package com.mitanor.sdk.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 授权结果：resultStatus，以及 result 中 "key=value&..." 形式的 result_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves both fields null, and an empty result leaves resultCode null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                if (removeBrackets) {
                    // Removes every quote and brace anywhere in the value, not just at the ends.
                    resultCode = resultCode.replace("\"", "").replace("{", "").replace("}", "");
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
