/*
 * Sends every portal call down one path. The public methods shape a body (form-encoded, raw JSON,
 * or a JSON object built from name/value pairs), then request sends it through open and reads the
 * reply. putJsonResponse uses open alone and checks only the status code. Each call opens its own
 * connection with 30-second connect and read timeouts and disconnects it in a finally block.
 */
package com.altelin.android.lib.utils;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls to the portal. Cookies travel through the process-wide CookieManager that
 * IgnitorApplication installs. Each call returns the response body, or null when the server
 * could not be reached (a GET gives an empty body then, as its callers parse it at once).
 */
public class NetworkHelper {
	private static final String TAG = "NetworkHelper";
	/**
	 * Milliseconds, applied to both connecting and reading in open.
	 */
	private static final int TIMEOUT = 30000;

	public static String getJsonResponse(Context context, String url) {
		String response = request("GET", url, null, null);
		// Turns a failed GET into an empty string so callers can parse it without a null check; a
		// real empty body looks the same.
		return response == null ? "" : response;
	}

	/**
	 * Posts the parameters as a form and returns the answer.
	 */
	public static String getJsonResponse(String url, Map<String, String> params, Context context) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Pairs are joined with & only between entries and encoded as key=value, e.g. {a:
				// "x y"} gives a=x+y; a null value is sent as an empty one.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return request("POST", url, "application/x-www-form-urlencoded", form.toString());
	}

	public static String postJsonResponse(Context context, String url, String json) {
		return request("POST", url, "application/json", json);
	}

	/**
	 * True when the server accepted the JSON (a 2xx answer).
	 */
	public static boolean putJsonResponse(Context context, String url, String json) {
		HttpURLConnection connection = null;
		try {
			connection = open("PUT", url, "application/json", json);
			int code = connection.getResponseCode();
			// Only the status code counts here; the body is never read.
			return code >= 200 && code < 300;
		} catch (IOException e) {
			Log.e(TAG, "PUT " + url + " failed: " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static String postSignInJson(String url, BasicNameValuePair userName, BasicNameValuePair password,
			BasicNameValuePair confPassword, BasicNameValuePair phoneNumber, BasicNameValuePair sex,
			BasicNameValuePair versionName, Context context) {
		// Sent as one JSON object keyed by each pair's name, so a null pair simply leaves its key
		// out.
		return postPairs(url, userName, password, confPassword, phoneNumber, sex, versionName);
	}

	public static String postSignUpJson(Context context, String url, BasicNameValuePair name, BasicNameValuePair email,
			BasicNameValuePair password, BasicNameValuePair dob, BasicNameValuePair number, BasicNameValuePair gender) {
		return postPairs(url, name, email, password, dob, number, gender);
	}

	public static String postOtpJson(Context context, String url, BasicNameValuePair name, BasicNameValuePair email,
			BasicNameValuePair password) {
		return postPairs(url, name, email, password);
	}

	public static String postResendOtpJson(Context context, String url, BasicNameValuePair number,
			BasicNameValuePair gender) {
		return postPairs(url, number, gender);
	}

	public static String postSocialSignInJson(Context context, String url, BasicNameValuePair name,
			BasicNameValuePair email, BasicNameValuePair password, BasicNameValuePair gender) {
		return postPairs(url, name, email, password, gender);
	}

	/**
	 * Posts the given pairs as one JSON object; null pairs are left out.
	 */
	private static String postPairs(String url, BasicNameValuePair... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (BasicNameValuePair pair : pairs) {
				if (pair != null) {
					// A repeated name overwrites the earlier value, since JSONObject.put replaces
					// keys.
					json.put(pair.getName(), pair.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return request("POST", url, "application/json", json.toString());
	}

	private static String request(String method, String url, String contentType, String body) {
		HttpURLConnection connection = null;
		try {
			connection = open(method, url, contentType, body);
			int code = connection.getResponseCode();
			// HttpURLConnection throws on getInputStream for codes 400 and up, so their body is
			// read from the error stream instead; e.g. a 401 answer still yields its JSON text.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// A reply with no stream at all is reported as an empty body, not a failure.
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// Decodes the whole body as UTF-8 regardless of any charset the server names.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, method + " " + url + " failed: " + e);
			// Null means the exchange itself failed, as distinct from an empty body.
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String method, String url, String contentType, String body)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestProperty("Accept", "application/json");
		// Output is enabled only when there is a body, so a GET sends headers only; writing the
		// body here sends it before the caller reads the response code.
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
			OutputStream os = connection.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
		}
		return connection;
	}
}
