// Stand-in for the DRM player SDK's error details (com.ralronia.aegis.player.internal), which
// can't be had: what failed, its HTTP status (-1 when none), the URL and the response or stack
// trace. The HLS engine reads that text as response, the DASH engine as stackTrace.
package com.ralronia.aegis.player.internal;

final class ErrorInfo {

    final String name;
    final int statusCode;
    final String url;
    final String response;
    final String stackTrace;

    ErrorInfo(String name, int statusCode, String url, String response) {
        this.name = name;
        this.statusCode = statusCode;
        this.url = url;
        this.response = response;
        this.stackTrace = response;
    }

    @Override
    public String toString() {
        return "name=" + name + ", statusCode=" + statusCode + ", url=" + url + ", response=" + response;
    }
}
