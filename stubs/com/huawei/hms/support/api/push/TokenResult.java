/*
 * Stand-in for Huawei HMS 2.x TokenResult: the push token the HuaweiPush stand-in made.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {

    private final String token;

    TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
