/*
 * Network helpers for an Android app built on the Apache HttpClient API: connectivity checks,
 * HTTPS client setup, JSON and form POSTs, ping probes and local address lookup. getClient builds
 * on getHttpsClient, adding timeouts, one credential pair and preemptive Basic authentication. The
 * resulting client, a target host and a context are the arguments the posting methods take. Both
 * getSignInResponse overloads follow one pipeline: check connectivity, form-encode the pairs,
 * execute, read and release the body, parse JSON, then test a boolean status key. They turn each
 * failure into a Result with false and a user-facing message instead of throwing. The ping helpers
 * start external processes and report only whether those exited with status 0.
 */
package com.altelin.ignitorreader.android.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitorreader.ignitorlite.userregistration.Result;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains a set of utility functions to deal with network related
 * operation.
 * 
 */
public class NetworkUtils {

	/**
	 * Log tag used by the getSignInResponse overloads when logging the raw response text.
	 */
	public static String TAG = "JASON_TESTING";
	/**
	 * Milliseconds (40 seconds); getClient applies it as both the connect timeout and the socket
	 * read timeout.
	 */
	public static final int SOCKET_TIMEOUT_INTERVAL = 40000;

	/**
	 * Sends objData.toString() as a UTF-8 JSON body to weburl and returns the response body as
	 * text. Unlike getSignInResponse, network and read errors propagate to the caller, and the
	 * body is returned whatever the HTTP status code is.
	 */
	public static String executePostDataResponse(HttpHost target,
			HttpClient client, HttpContext localcontext, Object objData,
			String weburl, Context context) throws ClientProtocolException,
			IOException {

		String stringData = objData.toString();
		HttpPost postRequest = new HttpPost(weburl);
		/** Set request entity and headers */
		StringEntity stringEntity = new StringEntity(stringData, "UTF-8");
		// The JSON content type is set both on the entity and, just below, as an explicit request
		// header.
		stringEntity.setContentType("application/json");
		postRequest.addHeader("Content-type", "application/json");
		// The device_info header carries the toString of whatever Utils.getDeviceInfo returns for
		// this context.
		postRequest.addHeader("device_info",
				Utils.getDeviceInfo(context).toString());
		postRequest.setEntity(stringEntity);

		HttpResponse postResponse = client.execute(target, postRequest,
				localcontext);

		HttpEntity resEntity = postResponse.getEntity();
		// EntityUtils.toString reads the whole entity; a response with no entity makes it throw
		// IllegalArgumentException, which reaches the caller.
		String resString = EntityUtils.toString(resEntity);
		return resString;
	}

	/**
	 * True when either the Wi-Fi or the mobile network reports CONNECTED. Unlike
	 * hasNetworkConectivity, it does not look at WiMAX.
	 */
	public static boolean isConnectivityEnabled(Context context) {
		try {
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return ((conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState() == android.net.NetworkInfo.State.CONNECTED)
					|| (conManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.getState() == android.net.NetworkInfo.State.CONNECTED));
		} catch (Exception e) {
			// Any exception, including one from a null NetworkInfo, makes the answer false.
			return false;
		}
	}

	/** Takes a list of name value pair objects, posts it to the specified url
	 * and returns the http response. Validates some values in the returned
	 * JSON. After post passed values like success, 1st arg should be the
	 * boolean field in the returned json and the success of the operation is 
	 * determined by it. Precondition : Basic message sending, username and 
	 * password has to be sent
	 * @param target
	 * @param client
	 * @param localcontext
	 * @param postNameValuePairA
	 * @param postNameValuePairB
	 * @param postNameValuePairC
	 * @param weburl : Full URL for posting data
	 * @param context
	 * @param statusBoolKey : Key in the response JSON for success
	 * @return
	 * @throws ClientProtocolException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static Result getSignInResponse(HttpHost target, HttpClient client,
			HttpContext localcontext, BasicNameValuePair postNameValuePairA,
			BasicNameValuePair postNameValuePairB,
			BasicNameValuePair postNameValuePairC, String weburl,
			Context context, String statusBoolKey)
			throws ClientProtocolException, UnsupportedEncodingException,
			IOException {

		// The outer try turns anything the inner handlers miss, such as a failure while building
		// the form entity, into a generic failure Result. In practice this method reports errors
		// through its return value rather than the declared exceptions.
		try {

			String resString = null;
			// With no connected Wi-Fi or mobile network, no request is made and the
			// network-unavailable Result is returned at the end.
			boolean connFlag = isConnectivityEnabled(context);
			Result resultResponse = null;

			if (!connFlag) {
				resultResponse = new Result(false,
						"Network error: network unvailable, "
								+ "please check your connectivity and retry");
			} else {

				// Constructs post request, sends and then awaits a response
				List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
				// Pairs A and B are always sent, in that order. C is appended only when non-null,
				// so a two-field post passes null for C.
				nameValues.add(postNameValuePairA);
				nameValues.add(postNameValuePairB);

				if (postNameValuePairC != null) {
					nameValues.add(postNameValuePairC);
				}

				HttpResponse postResponse = null;
				HttpEntity resEntity = null;
				// Form-encodes the pairs as application/x-www-form-urlencoded. For example, pairs
				// (user, "a b") and (pass, "x&y") become user=a+b&pass=x%26y.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValues);
				HttpPost postRequest = new HttpPost(weburl);
				postRequest.setEntity(entity);

				// SocketTimeoutException, ConnectionClosedException and ClientProtocolException
				// all extend IOException. They must stay above the IOException handler, or the
				// compiler rejects them as unreachable. Timeouts and closed connections share the
				// time-out message.
				try {
					postResponse = client.execute(target, postRequest,
							localcontext);
				} catch (SocketTimeoutException e) {
					resultResponse = new Result(false,
							"Network error: time out, please retry "
									+ e.getMessage());
					return resultResponse;
				} catch (ConnectionClosedException e) {
					resultResponse = new Result(false,
							"Network error: time out, please retry "
									+ e.getMessage());
					return resultResponse;
				} catch (ClientProtocolException e) {

					resultResponse = new Result(false,
							"Communication error: client error, please retry "
									+ e.getMessage());
					return resultResponse;
				} catch (IOException e) {
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				} catch (Exception e) {
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				}

				resEntity = postResponse.getEntity();

				// If http link returns an entity then checks it for status
				try {
					// A missing entity makes toString throw IllegalArgumentException, which the
					// generic handler reports with the (G) suffix. Read failures get the (IO)
					// suffix instead.
					resString = EntityUtils.toString(resEntity);
				} catch (ParseException e) {
					e.printStackTrace();
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				} catch (IOException e) {
					resultResponse = new Result(false,
							"Communication error: please retry (IO) "
									+ e.getMessage());
					return resultResponse;
				} catch (Exception e) {
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				}

				try {
					// The body is already held in resString; consumeContent finishes the entity so
					// its connection can be released back to the manager. An IOException here
					// still fails the call, while other exceptions are only printed and processing
					// continues with the text already read.
					postResponse.getEntity().consumeContent();
				} catch (IOException e) {
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A null body leads to the no-response Result instead of a parse attempt.
				if (resString != null) {
					JSONObject postResJSON;
					try {

						Log.___altelinLog(TAG, "postResString " + resString);
						// A body that is not a JSON object, such as an HTML error page, yields the
						// invalid-response Result.
						postResJSON = new JSONObject(resString);

					} catch (JSONException e1) {
						e1.printStackTrace();
						resultResponse = new Result(
								false,
								"Server error: invalid response, please retry or contact support "
										+ e1.getMessage());
						return resultResponse;

					} catch (Exception e) {
						e.printStackTrace();
						resultResponse = new Result(
								false,
								"Server error: invalid response, please retry or contact support "
										+ e.getMessage());
						return resultResponse;
					}

					// Sucess field check
					try {
						Log.___altelinLog("RESPONSE", "postResString "
								+ resString);
						// StatusBoolKey is used for the boolean key which is
						// used to verify its success
						if (statusBoolKey != null) {
							// Return flag
							if (!postResJSON.getBoolean(statusBoolKey)) {
								// getBoolean accepts a JSON boolean or the strings true and false;
								// a missing key or any other value throws JSONException and lands
								// in the invalid-response handler. With key "success",
								// {"success":false} gives the fixed wrong-credentials message,
								// ignoring any text the server sent.
								resultResponse = new Result(false,
										"Invalid userid/password, enter correct userid/password");
							} else {
								// Success carries the raw response text, not the parsed object.
								// For example, {"success":true,"id":7} comes back whole, so
								// callers re-parse it to get other fields.
								resultResponse = new Result(true, resString);
							}
						}
						// Else nothing is to be used
						else {
							// With a null statusBoolKey, any well-formed JSON object counts as
							// success.
							resultResponse = new Result(true, resString);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						resultResponse = new Result(
								false,
								"Server error: invalid response, please retry or contact support "
										+ e.getMessage());
						return resultResponse;
					}
				} else {
					resultResponse = new Result(false,
							"Network error: no response found, please retry");
				}
			}
			// Reached only on the no-connectivity, no-response and evaluated-status paths; every
			// other outcome returned early above.
			return resultResponse;

		} catch (Exception e) {

			e.printStackTrace();
			Result resultResponse = new Result(false,
					"Communication error: please retry (G)");
			return resultResponse;
		}
	}

	/** Posts the first, second, fourth, fifth and (if present) last name value
	 * pairs to the server; the third pair is not sent. On failure the
	 * "message" field of the response is returned.
	 * 
	 * @param target
	 * @param client
	 * @param localcontext
	 * @param postNameValuePairA
	 * @param postNameValuePairB
	 * @param postNameValuePairC
	 * @param postNameValuePairD
	 * @param postNameValuePairE
	 * @param weburl
	 * @param context
	 * @param statusBoolKey
	 * @param postNameValuePairF
	 * @return
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 */
	public static Result getSignInResponse(HttpHost target, HttpClient client,
			HttpContext localcontext, BasicNameValuePair postNameValuePairA,
			BasicNameValuePair postNameValuePairB,
			BasicNameValuePair postNameValuePairC,
			BasicNameValuePair postNameValuePairD,
			BasicNameValuePair postNameValuePairE, String weburl,
			Context context, String statusBoolKey,
			BasicNameValuePair postNameValuePairF) throws IOException,
			UnsupportedEncodingException, ClientProtocolException {

		// Same pipeline as the three-pair overload, but connectivity comes from DeviceUtils, the
		// field order differs, and the server's own message is returned on failure.
		try {

			String resString = null;
			boolean connFlag = DeviceUtils.isConnectivityEnabled(context);
			Result resultResponse = null;

			if (!connFlag) {
				resultResponse = new Result(false,
						"Network error: network unvailable, "
								+ "please check your connectivity and retry");
			} else {

				// Constructs post request, sends and then awaits a response
				List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
				// A, B, D and E are added unconditionally, then F only when non-null; C is
				// accepted as a parameter but never added.
				nameValues.add(postNameValuePairA);
				nameValues.add(postNameValuePairB);
				nameValues.add(postNameValuePairD);
				nameValues.add(postNameValuePairE);
				Log.e("BOOK PUBLISH INTENT", postNameValuePairF);
				if (postNameValuePairF != null) {
					nameValues.add(postNameValuePairF);
				}

				HttpResponse postResponse = null;
				HttpEntity resEntity = null;
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValues);
				HttpPost postRequest = new HttpPost(weburl);
				postRequest.setEntity(entity);

				try {
					postResponse = client.execute(target, postRequest,
							localcontext);
				} catch (SocketTimeoutException e) {
					resultResponse = new Result(false,
							"Network error: time out, please retry "
									+ e.getMessage());
					return resultResponse;
				} catch (ConnectionClosedException e) {
					resultResponse = new Result(false,
							"Network error: time out, please retry "
									+ e.getMessage());
					return resultResponse;
				} catch (ClientProtocolException e) {

					resultResponse = new Result(false,
							"Communication error: client error, please retry "
									+ e.getMessage());
					return resultResponse;
				} catch (IOException e) {
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				} catch (Exception e) {
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				}

				resEntity = postResponse.getEntity();

				// If http link returns an entity then checks it for status
				try {
					resString = EntityUtils.toString(resEntity);
				} catch (ParseException e) {
					e.printStackTrace();
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				} catch (IOException e) {
					resultResponse = new Result(false,
							"Communication error: please retry (IO) "
									+ e.getMessage());
					return resultResponse;
				} catch (Exception e) {
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				}

				try {
					postResponse.getEntity().consumeContent();
				} catch (IOException e) {
					resultResponse = new Result(false,
							"Communication error: please retry (G) "
									+ e.getMessage());
					return resultResponse;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (resString != null) {
					JSONObject postResJSON;
					try {

						Log.___altelinLog(TAG, "postResString " + resString);
						postResJSON = new JSONObject(resString);

					} catch (JSONException e1) {
						e1.printStackTrace();
						resultResponse = new Result(
								false,
								"Server error: invalid response, please retry or contact support "
										+ e1.getMessage());
						return resultResponse;

					} catch (Exception e) {
						e.printStackTrace();
						resultResponse = new Result(
								false,
								"Server error: invalid response, please retry or contact support "
										+ e.getMessage());
						return resultResponse;
					}

					// Sucess field check
					try {
						Log.___altelinLog("RESPONSE", "postResString "
								+ resString);
						// StatusBoolKey is used for the boolean key which is
						// used to verify its success
						if (statusBoolKey != null) {
							// Return flag
							if (!postResJSON.getBoolean(statusBoolKey)) {
								// A false status returns the response's "message" string, so
								// {"success":false,"message":"Email taken"} yields a failed Result
								// with text Email taken. A missing message field throws
								// JSONException and falls to the invalid-response handler.
								String message = postResJSON
										.getString("message");
								resultResponse = new Result(false, message);
							} else {
								resultResponse = new Result(true, resString);
							}
						}
						// Else nothing is to be used
						else {
							resultResponse = new Result(true, resString);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						resultResponse = new Result(
								false,
								"Server error: invalid response, please retry or contact support "
										+ e.getMessage());
						return resultResponse;
					}
				} else {
					resultResponse = new Result(false,
							"Network error: no response found, please retry");
				}
			}
			return resultResponse;

		} catch (Exception e) {
			e.printStackTrace();
			Result resultResponse = new Result(false,
					"Communication error: please retry (G)");
			return resultResponse;
		}
	}

	/**
	 * Creates a HTTPS client, or null if it could not be set up
	 * 
	 * @param context
	 * @return
	 */
	public static HttpClient getHttpsClient(Context context) {

		DefaultHttpClient client = null;
		try {

			SchemeRegistry registry = new SchemeRegistry();
			HttpParams params = new BasicHttpParams();
			// Loading with a null stream creates an empty keystore of the platform default type.
			// That keystore is what the socket factory below receives.
			KeyStore trusted = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trusted.load(null, null);
			AdditionalKeyStoresSSLSocketFactory sslFactory = new AdditionalKeyStoresSSLSocketFactory(
					trusted);

			// Only https on port 443 is registered, so this client cannot route plain http URLs,
			// since no scheme exists for them.
			registry.register(new Scheme("https", sslFactory, 443));
			// Returns -1 when no proxy is configured. Otherwise the system proxy is used as the
			// route proxy, and the https scheme keeps port 443.
			int defaultPort = Proxy.getDefaultPort();
			if (defaultPort != -1) {

				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
						Proxy.getDefaultHost(), defaultPort));
			}
			// ThreadSafeClientConnManager pools connections so one client can serve several
			// threads. The same params object goes to both manager and client, so the proxy route
			// applies to every request.
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					params, registry);
			client = new DefaultHttpClient(manager, params);
			
		} catch (Exception e) {
			// A setup failure is only printed and leaves client null. getClient dereferences this
			// result, so such a failure surfaces there as a NullPointerException.
			e.printStackTrace();
		}
		return (HttpClient) client;
	}

	/**
	 * Routes commons-logging to SimpleLog with timestamps, and sets wire-level and header logging
	 * to debug. These are process-wide system properties, so they matter only to loggers
	 * configured after this call.
	 */
	public static void enableLogging() {
		System.setProperty("org.apache.commons.logging.Log",
				"org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
				"true");
		System.setProperty(
				"org.apache.commons.logging.simplelog.log.httpclient.wire",
				"debug");
		System.setProperty(
				"org.apache.commons.logging.simplelog.log.org.apache.http.headers",
				"debug");
	}

	/**
	 * Has network conectivity
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasNetworkConectivity(Context context) {
		// Checks Wi-Fi, then mobile, then WiMAX, returning true at the first one reported
		// CONNECTED. Null entries for absent network types are skipped, and any exception is
		// printed and treated as no connectivity.
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo wifi = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
			android.net.NetworkInfo mobile = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null
					&& mobile.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
			android.net.NetworkInfo wimax = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (wimax != null
					&& wimax.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Ping the server to see network connectivity
	 * 
	 * @return
	 */
	public static boolean pingAltelinServer(String portingServer) {
		// Sends one echo request (-c 1) to the host. The host is passed as a single argument with
		// no shell, so spaces or shell characters in it are not interpreted.
		return runPing(new String[] { "ping", "-c", "1", portingServer });
	}

	/**
	 * Runs ping with the given arguments, without a shell, and reports
	 * whether it exited with status 0
	 * 
	 * @param command
	 * @return
	 */
	private static boolean runPing(String[] command) {
		Process process = null;
		try {
			// waitFor blocks until ping exits, with no timeout of its own. Exit status 0 means at
			// least one reply came back.
			process = Runtime.getRuntime().exec(command);
			return process.waitFor() == 0;
		} catch (InterruptedException ex) {
		} catch (Exception e) {
		} finally {
			// This finally block runs even after the return above. exitValue throws
			// IllegalThreadStateException only while the process is still running, as after an
			// interrupted wait, and then the process is destroyed. Swallowed exceptions fall
			// through to false.
			if (process != null) {
				try {
					process.exitValue();
				} catch (IllegalThreadStateException e) {
					process.destroy();
				}
			}
		}
		return false;
	}

	/**
	 * Runs the given command in a shell and reports whether the shell exited
	 * with status 0
	 * 
	 * @param command
	 * @return
	 */
	public static boolean pingServer(String command) {
		// success stays false unless waitFor returns 0, so an exception before that point yields
		// false.
		boolean success = false;
		Process process = null;
		DataOutputStream os = null;
		os = null;

		try {
			// Starts sh and feeds the command through its stdin, so sh parses the string: pipes,
			// quoting and variables are all interpreted. The following exit ends the shell so
			// waitFor can return, and an exit with no argument passes on the status of the command
			// just run.
			process = Runtime.getRuntime().exec("sh");
			os = new DataOutputStream(process.getOutputStream());
			try {
				os.writeBytes(command + "\n");
				os.flush();
				os.writeBytes("exit \n");
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The exit status is checked even if writing the command failed
				success = (process != null && process.waitFor() == 0);
			}
		} catch (InterruptedException ex) {
		} catch (Exception e) {
		} finally {
			// By this point the shell has usually exited, so this second exit write may fail on
			// the closed pipe. That exception is swallowed along with any from close.
			if (os != null) {
				try {
					os.writeBytes("exit \n");
					os.flush();
					os.close();
				} catch (Exception e) {
				}
			}
			// As in runPing, a shell still running at this point is destroyed.
			if (process != null) {
				try {
					process.exitValue();
				} catch (IllegalThreadStateException e) {
					process.destroy();
				}
			}
		}
		return success;
	}

	/**
	 * Ping google dns
	 * 
	 * @return
	 */
	public static boolean pingGoogleDNSServer() {

		// Delegates to pingServer, so this fixed ping command runs through sh with a single echo
		// request.
		return pingServer("ping -c 1 8.8.8.8");
	}

	/**
	 * Get ip address of the device
	 * 
	 * @return
	 */
	public static String getipAddress() {
		// Returns the first non-loopback address met, in the order interfaces and their addresses
		// are enumerated. The result may therefore be IPv4 or IPv6, from any interface. It is null
		// when only loopback addresses exist or enumeration throws SocketException.
		String ipaddress = null;

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumAddress = intf
						.getInetAddresses(); enumAddress.hasMoreElements();) {
					InetAddress inetAddress = enumAddress.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipaddress = inetAddress.getHostAddress().toString();
						return ipaddress;
					}
				}
			}
		} catch (SocketException ex) {
			Log.___altelinLog("Socket exception in GetIP Address of Utilities",
					ex.toString());
		}
		return null;
	}

	/**
	 * Gets a client with ssl authenticator from the provided credentials
	 * 
	 * @param context
	 * @param credentials
	 * @return
	 */
	public static HttpClient getClient(Context context, String credentials) {
		// getHttpsClient builds a DefaultHttpClient, which the casts below rely on. If it returned
		// null, getParams throws NullPointerException here.
		HttpClient httpclient = NetworkUtils.getHttpsClient(context);
		HttpParams httpparams = httpclient.getParams();
		// Permits redirect chains that revisit a URL already seen.
		httpparams.setParameter("http.protocol.allow-circular-redirects", true);
		// Connect and read timeouts both use SOCKET_TIMEOUT_INTERVAL, so a silent server fails the
		// request after 40000 ms.
		HttpConnectionParams.setConnectionTimeout(httpparams,
				NetworkUtils.SOCKET_TIMEOUT_INTERVAL);
		HttpConnectionParams.setSoTimeout(httpparams,
				NetworkUtils.SOCKET_TIMEOUT_INTERVAL);
		
		((DefaultHttpClient) httpclient).getCredentialsProvider()
				.setCredentials(
						AuthScope.ANY,
						new UsernamePasswordCredentials(credentials,
								credentials));

		((DefaultHttpClient) httpclient)
				.addRequestInterceptor(new HttpRequestInterceptor() {
					// Runs before every request; index 0 places it ahead of any other request
					// interceptor.
					@Override
					public void process(final HttpRequest request,
							final HttpContext context) throws HttpException,
							IOException {
						// The target host's auth state for this execution, shared with
						// HttpClient's own challenge handling.
						AuthState authState = (AuthState) context
								.getAttribute(ClientContext.TARGET_AUTH_STATE);

						// If no auth scheme has been established yet, add
						// preemptive basic authorisation

						if (authState.getAuthScheme() == null) { 
							// When no scheme has been chosen yet, Basic is installed up front, so
							// the first request already carries an Authorization header instead of
							// waiting for a 401 challenge.
							AuthScheme authScheme = new BasicScheme();
							CredentialsProvider credsProvider = (CredentialsProvider)context
									.getAttribute(ClientContext.CREDS_PROVIDER);
							// Reads the credentials registered above for AuthScope.ANY, where the
							// one credentials string is both username and password. If none are
							// found, the request is aborted with HttpException.
							Credentials creds = credsProvider
									.getCredentials(AuthScope.ANY);
							if (creds == null)
								throw new HttpException();
							// Scope, scheme and credentials are set together, so later requests in
							// the same context see a scheme and skip this block.
							authState.setAuthScope(AuthScope.ANY);
							authState.setAuthScheme(authScheme);
							authState.setCredentials(creds);

						}
					}
				}, 0);
		return httpclient;
	}
}
