/*
 * Everything is parsed once in the constructor; the getters only return the stored strings, and
 * any part absent from the input stays null.
 */
package com.renveza.shherp.alipay;

import java.util.Map;

/**
 * The map returned by the Alipay SDK's authV2. result_code and auth_code are read from the
 * "&"-joined key=value pairs of "result"; removeQuotes strips the quotes around each value.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeQuotes) {
        // With a null map all three fields stay null; with no "result" entry only resultStatus is
        // set.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // Each pair is split at its first '=', so a value may itself contain '='; a pair with
            // no '=' is skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // With removeQuotes, auth_code="x" yields x; a lone quote character is too short and
            // is kept.
            if (removeQuotes && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, eq);
            // Other keys are ignored, and a key that appears twice keeps its last value.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
