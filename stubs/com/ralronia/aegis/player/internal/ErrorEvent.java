// Stand-in for the DRM player SDK's error event (com.ralronia.aegis.player.internal), which can't be
// had: an error code, its description and its details, as the engines post them to their handler.
package com.ralronia.aegis.player.internal;

final class ErrorEvent {

    final int code;
    final String message;
    final ErrorInfo info;

    ErrorEvent(int code, String message, ErrorInfo info) {
        this.code = code;
        this.message = message;
        this.info = info;
    }
}
