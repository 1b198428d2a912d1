/*
 * Stand-in for Huawei HMS 2.x Api: names an API (such as HuaweiPush.PUSH_API) a client adds.
 */
package com.huawei.hms.api;

public class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
