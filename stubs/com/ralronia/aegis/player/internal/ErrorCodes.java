// Stand-in for the DRM player SDK's error code table (com.ralronia.aegis.player.internal), which
// can't be had: a short description of each code the engines raise, as their comments explain them.
package com.ralronia.aegis.player.internal;

final class ErrorCodes {

    private ErrorCodes() {}

    static String describe(int code) {
        switch (code) {
            case 3100: return "Media metadata could not be read";
            case 4101: return "License URL could not be read";
            case 5120: case 5122: case 5123: return "Media metadata request failed";
            case 5124: return "Media metadata could not be fetched";
            case 5130: case 5132: case 5133: return "Media manifest could not be loaded";
            case 5110: case 5112: case 5113: return "Media could not be loaded";
            case 6130: return "Media could not be parsed";
            case 6120: return "Media could not be rendered";
            case 1251: return "DRM scheme not supported";
            case 6151: return "DRM could not be started";
            case 1253: return "Device not provisioned for DRM";
            case 2010: case 5150: case 5151: case 5152: return "DRM provisioning request failed";
            case 6177: case 6178: case 6179: return "License request failed";
            case 6161: return "DRM resource busy";
            case 6163: return "Media crypto error";
            case 6164: return "Denied by license server";
            case 6187: return "License keys expired";
            case 6155: case 6156: case 6157: return "DRM state error";
            case 1250: return "DRM error";
            case 6190: return "Decryption key not found";
            case 6191: return "Decryption key expired";
            case 6192: return "Decryption resource busy";
            case 6193: return "Insufficient output protection";
            case 6194: return "Decryption session not opened";
            case 6196: return "Decryption error";
            default: return "Unexpected playback error";
        }
    }
}
