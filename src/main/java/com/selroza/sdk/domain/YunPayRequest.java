/*
 * Immutable pair of a URL and a pay type; only the URL has a getter.
 */
package com.selroza.sdk.domain;

public class YunPayRequest {
    private final String url;
    private final String payType;

    public YunPayRequest(String url, String payType) {
        this.url = url;
        this.payType = payType;
    }


    public String getUrl() {
        return url;
    }
}
