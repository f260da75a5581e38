// Stand-in for the DRM player SDK's error description (com.ralronia.aegis.media.ErrorDescription),
// which can't be had: the code, message and detail of a player error as its callers read them.
package com.ralronia.aegis.media;

public class ErrorDescription {

    public final int errorCode;
    public final String errorMsg;
    public final int httpStatusCode;
    public final String stackTrace;

    public ErrorDescription(int errorCode, String errorMsg, int httpStatusCode) {
        this(errorCode, errorMsg, httpStatusCode, null);
    }

    public ErrorDescription(int errorCode, String errorMsg, String stackTrace) {
        this(errorCode, errorMsg, -1, stackTrace);
    }

    private ErrorDescription(int errorCode, String errorMsg, int httpStatusCode, String stackTrace) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.httpStatusCode = httpStatusCode;
        this.stackTrace = stackTrace;
    }

    @Override
    public String toString() {
        return "Error " + errorCode + ": " + errorMsg;
    }
}
