/*
 * Holds the outcome of a server call as a success flag, a user-facing message and a description.
 * Nested classes hold fixed message strings for network and server errors.
 */
package com.altelin.ignitorlite.userregistration;

public class Result
{
	public boolean isSuccess = false;
	/**
	 * The no-argument constructor keeps these defaults: failure, with a could-not-contact message.
	 */
	public String message = "Couldn't contact server";
	public String desc;

	public Result() {}

	/**
	 * This form always sets the generic network-error message, whatever the success flag is.
	 */
	public Result(boolean isSuccess, String desc)
	{
		this.isSuccess = isSuccess;
		this.desc = desc;
		this.message = "Network error: could not contact server";
	}

	public Result(boolean isSuccess, String message, String desc)
	{
		this.isSuccess = isSuccess;
		this.message = message;
		this.desc = desc;
	}

	public class NetworkError
	{
		public final static String NO_NETWORK = "Network error: network unavailable, please check your connectivity and retry";
	}

	public class ServerError
	{
		public final static String SOCKET_TIMEOUT = "Network error: time out, please retry";
		public final static String PROTOCOL_EXCEPTION = "Communication error: client error, please retry";
		public final static String IO_EXCEPTION = "Communication error: please retry (IO)";
		public final static String INVALID_RESPONSE = "Server error: invalid response, please retry or contact support";
		public final static String NO_RESPONSE = "Network error: no response found, please retry";
		/**
		 * A closed connection uses the same text as a socket timeout.
		 */
		public final static String CONNECTION_CLOSED = "Network error: time out, please retry";
		public final static String COMMUNICATION_EXCEPTION = "Communication error: please retry (G)";
		public final static String INVALID_USER = "Invalid userid/password, enter correct userid/password";
	}
}
