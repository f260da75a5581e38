/*
 * Carries an operation's outcome as a success flag, a user-facing message and a desc detail; the
 * nested classes hold fixed message texts.
 */
package com.altelin.ignitorreader.ignitorlite.userregistration;

public class Result {
    public boolean isSuccess = false;
    public String message;
    public String desc;

    /**
     * Defaults to failure, with isSuccess false, a generic message and a null desc.
     */
    public Result() {
        this.message = "Couldn't contact server";
    }

    /**
     * The second argument goes into desc, and message is set to the fixed network text whatever
     * isSuccess is.
     */
    public Result(boolean isSuccess, String serverside_errmessage) {
        this.isSuccess = isSuccess;
        desc = serverside_errmessage;
        this.message = "Network error: could not contact server";
    }

    public Result(boolean isSuccess, String msg, String desc) {
        this.isSuccess = isSuccess;
        this.message = msg;
        this.desc = desc;
    }

    public class NetworkError {
        public static final String NO_NETWORK = "Network error: network unvailable, please check your connectivity and retry";
    }

    /**
     * CONNECTION_CLOSED and SOCKET_TIMEOUT hold the same text, so the message alone cannot tell
     * them apart.
     */
    public class ServerError {
        public static final String INVALID_USER = "Invalid userid/password, enter correct userid/password";
        public static final String COMMUNICATION_EXCEPTION = "Communication error: please retry (G)";
        public static final String IO_EXCEPTION = "Communication error: please retry (IO)";
        public static final String PROTOCOL_EXCEPTION = "Communication error: client error, please retry";
        public static final String NO_RESPONSE = "Network error: no response found, please retry";
        public static final String CONNECTION_CLOSED = "Network error: time out, please retry";
        public static final String INVALID_RESPONSE = "Server error: invalid response, please retry or contact support";
        public static final String SOCKET_TIMEOUT = "Network error: time out, please retry";
    }
}
