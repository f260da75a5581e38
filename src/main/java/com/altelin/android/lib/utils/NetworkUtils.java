/*
 * Groups the app's HTTP helpers: building clients with proxy, timeouts and a bundled trust store,
 * posting and fetching JSON, sign-in, sign-up and one-time-code calls, and connectivity checks.
 * Many request methods first check connectivity, then form a target URL by appending a path to an
 * HttpHost's URI, and hand the actual transfer to NetworkHelper. Failures are mostly caught and
 * turned into null, an empty string, false or a failed Result rather than thrown. Server host,
 * port and scheme are read from DeviceUtils on each call. Reachability can also be probed by
 * running a single ping through a shell process.
 */
package com.altelin.android.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altelin.android.constants.Constants;
import com.altelin.ignitorlite.userregistration.Result;
import com.altelin.ignitorreader.android.lib.utils.AdditionalKeyStoresSSLSocketFactory;
import com.altelin.lib.HttpClientFactory;
import com.altelin.library.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
	
	public static String TAG = "JASON_TESTING";

	/**
	 * Scheme name under which the trust-store socket factory is registered, and the scheme of the
	 * HttpHost built in getUserJson.
	 */
	private static final String PROTOCOL = "https";
	
	/**
	 * Milliseconds, so 40 seconds; getClient uses it for both the connect timeout and the socket
	 * read timeout.
	 */
	public static final int SOCKET_TIMEOUT_INTERVAL = 40000;
	
	/**
	 * Builds a new client on each call: a proxy route is added only when DeviceUtils reports a
	 * proxy IP, and circular redirects are allowed. The trust store is loaded from the bundled raw
	 * resource and wrapped in AdditionalKeyStoresSSLSocketFactory for https on 443, with plain
	 * sockets for http on 80. Registering a scheme replaces any existing one of the same name in
	 * the client's registry. If anything in the outer try throws, the error is printed and the
	 * client is returned with whatever schemes the factory gave it.
	 */
	public static HttpClient getClient(Context context) {

		HttpClient client = HttpClientFactory.createDefaultHttpClientWithCookieStore();
		String ip = DeviceUtils.getNetworkProxyIP(context);
		if (ip != null) {
			int port = DeviceUtils.getNetworkProxyPort(context);
			HttpHost proxy = new HttpHost(ip, port);
			client.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		HttpParams params = client.getParams();
		params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		HttpConnectionParams.setConnectionTimeout(params, NetworkUtils.SOCKET_TIMEOUT_INTERVAL);
		HttpConnectionParams.setSoTimeout(params, NetworkUtils.SOCKET_TIMEOUT_INTERVAL);
		
		try {
			// trust store bundled as a raw resource
			KeyStore trustStore = KeyStore.getInstance("BKS");
			InputStream is = null;
			try {
				is = context.getResources().openRawResource(
						R.raw.altelin);
				// A failed load is only printed; execution goes on to build the socket factory
				// with this store.
				trustStore.load(is, "KEYSTORE_PASSWORD".toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			SSLSocketFactory sf = new AdditionalKeyStoresSSLSocketFactory(trustStore);
			Scheme httpsScheme = new Scheme(PROTOCOL, sf, 443);
			Scheme httpScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
			SchemeRegistry schemeRegistry = client
					.getConnectionManager().getSchemeRegistry();
			schemeRegistry.register(httpsScheme);
			schemeRegistry.register(httpScheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return client;
	}
	/**
	 * Posts the JSON to the fixed community base URL plus the given path. Returns null when the
	 * post yields no reply, and also when the reply is not a JSON object, because JSONException is
	 * caught below and retObject stays null.
	 */
	public static JSONObject  postJsonResponse(JSONObject json, Context context, String path, String id, String password){

		JSONObject retObject = null;
		try {
			String result = sendPostJsonRequest(json, context, "http://community.example/"+path, id, password);
			if(result == null){
				return null;
			}
			try{
				JSONObject object = new JSONObject(result);
				Log.d("Test",object.toString());
				retObject = object;
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retObject;
	}
	
	private static final String USER_DETAIL_JSON = "/user_detail.json";

	/**
	 * Same as the six-argument form with enableTimeOut false.
	 */
	public static String executePostDataResponse(HttpHost url, HttpContext localContext, Object data, String serverContext, Context context){
		return executePostDataResponse(url, localContext, data, serverContext, context, false);
	}
	
	/**
	 * Sends {"altelin_id": altelinId} to the server's user-detail path over https, using the IP
	 * and port from DeviceUtils. A null reply or one that doesn't parse makes the JSONObject
	 * constructor throw; that is caught, so the method returns null.
	 */
	public static JSONObject getUserJson(String altelinId,Context context){

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("altelin_id", altelinId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String result;
		HttpContext localContext = new BasicHttpContext();
		result=executePostDataResponse(new HttpHost(DeviceUtils.getServerIp(context),DeviceUtils.getServerPort(context),PROTOCOL), localContext, jsonObject, USER_DETAIL_JSON,context);

		JSONObject object = null;
		try {
			object = new JSONObject(result);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return object;
	}
	private static HttpHost getHostForAltelinPortal(Context context){

		String ip = DeviceUtils.getServerIp(context.getApplicationContext());
		int port = DeviceUtils.getServerPort(context.getApplicationContext());
		String protocol = "http";
		if(DeviceUtils.isHttps(context.getApplicationContext())){
			protocol = "https";
		}
		return new HttpHost(ip, port, protocol);
	}
	/**
	 * Uses the forum's address but the portal's port setting, and always https.
	 */
	private static HttpHost getHostForForumPortal(Context context){

		String ip = DeviceUtils.getServerAddressForForum();
		int port = DeviceUtils.getServerPort(context.getApplicationContext());
		String protocol = "https";
		return new HttpHost(ip, port, protocol);
	}

	/**
	 * Returns null without any request when there is no connected network. A null url falls back
	 * to the portal host, and the body is data.toString(), so a JSONObject is sent as its JSON
	 * text.
	 */
	public static String executePostDataResponse(HttpHost url, HttpContext localContext, Object data, String serverContext, Context context, boolean enableTimeOut){

		if (!hasNetworkConectivity(context))
			return null;
		if(url==null){
			url = getHostForAltelinPortal(context);
		}
		return NetworkHelper.postJsonResponse(context, url.toURI()+serverContext, data.toString());
	}

	/**
	 * An exception from the connectivity check is only printed, and the put is still attempted.
	 * Returns false when disconnected or when the put throws, including a null url, whose toURI
	 * call throws inside the try.
	 */
	public static Boolean executePutData(HttpHost url, HttpContext localContext, Object data, String serverContext, Context context){

		try {
			if (!DeviceUtils.isConnectivityEnabled(context))
				return false;
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {
			return NetworkHelper.putJsonResponse(context, url.toURI()+serverContext, data.toString());
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends the non-null sign-in fields through NetworkHelper.postSignInJson to url's URI plus
	 * file. A non-null reply becomes a successful Result carrying the raw reply text. A null
	 * reply, or any exception such as a null url, becomes a failed Result with the generic
	 * communication-error message.
	 */
	public static Result getSignInResponse(HttpHost url, HttpContext localContext, BasicNameValuePair userName, BasicNameValuePair password, BasicNameValuePair confPassword, BasicNameValuePair emailId, BasicNameValuePair phoneNumber, BasicNameValuePair sex,  String file, Context context, String key, BasicNameValuePair versionName) throws IOException, UnsupportedEncodingException, ClientProtocolException{

		Result result = null;
		try {
			if (!DeviceUtils.isConnectivityEnabled(context)){
				return new Result(false,"Network unavailable");
			}
			JSONObject closeJsonObj = new JSONObject();
			if(userName != null){
				closeJsonObj.put(userName.getName(), userName.getValue());
			}
			if(password != null){
				closeJsonObj.put(password.getName(), password.getValue());
			}
			if(confPassword != null){
				closeJsonObj.put(confPassword.getName(), confPassword.getValue());
			}
			if(sex != null){
				closeJsonObj.put(sex.getName(), sex.getValue());
			}
			if(phoneNumber != null){
				closeJsonObj.put(phoneNumber.getName(), phoneNumber.getValue());
			}
			if(versionName != null){
				closeJsonObj.put(versionName.getName(), versionName.getValue());
			}
			String response = NetworkHelper.postSignInJson(url.toURI()+file, userName, password, confPassword, phoneNumber, sex, versionName, context);
			if(response != null){
				result = new Result(true,response);
			}else{
				result = new Result(false,"Communication error - G");
			}
		}catch(Exception e){
			e.printStackTrace();
			result = new Result(false,"Communication error - G");
		}
		return result;
	}

	/**
	 * Form-encoded sign-in against host url with file as the request path. The client argument is
	 * replaced by a fresh one from getClient, so its proxy, timeouts and schemes apply. Each kind
	 * of transport failure maps to its own failed Result message. When key is given, the reply
	 * must hold a boolean true under that key, or the Result says "Invalid user"; when key is
	 * null, any reply that parses as a JSON object counts as success.
	 */
	public static Result getSignInResponse(HttpHost url,HttpClient client, HttpContext localContext, BasicNameValuePair userName, BasicNameValuePair password, BasicNameValuePair confPassword, String file, Context context, String key) throws IOException, UnsupportedEncodingException, ClientProtocolException{

		HttpResponse response = null;
		HttpEntity entity = null;
		String postResString = null;
		try {
			if (!DeviceUtils.isConnectivityEnabled(context)){
				return new Result(false,"Network unavailable");
			}
			client = getClient(context);

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(userName);
			nameValuePairs.add(password);
			// A null pair makes building the form entity throw; the outer catch then returns the
			// generic communication-error Result.
			nameValuePairs.add(confPassword);

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);

			HttpPost post = new HttpPost(file);
			post.setEntity(formEntity);

			try{
				response = client.execute(url, post, localContext);
			} catch (SocketTimeoutException e) {
				return new Result(false,"Socket time out "+e.getMessage());
			}catch (ConnectionClosedException e) {
				return new Result(false,"Connection closed "+e.getMessage());
			}catch (ClientProtocolException e) {
				return new Result(false,"Client protocol Exception "+e.getMessage());
			}catch (IOException e) {
				return new Result(false,"Communication error - G "+e.getMessage());
			}catch(Exception e){
				return new Result(false,"Communication error - G "+e.getMessage());
			}

			// A reply without an entity makes EntityUtils.toString throw, which the generic catch
			// below maps to a communication-error Result.
			entity = response.getEntity();			

			try {
				postResString = EntityUtils.toString(entity);
			} catch (ParseException e) {
				e.printStackTrace();
				return new Result(false,"Communication error - G "+e.getMessage());
			} catch (IOException e) {
				return new Result(false,"Communication error - IO "+e.getMessage());
			} catch(Exception e){
				return new Result(false,"Communication error - G "+e.getMessage());
			}

			try {
				// Consumes any content left in the entity after it has been read, so the
				// underlying connection can be released.
				response.getEntity().consumeContent();
			} catch (IOException e) {
				return new Result(false,"Communication error - G "+e.getMessage());
			}catch(Exception e){
				e.printStackTrace();
			}			

			if(postResString == null)
				return new Result(false, "Server not responding");

			JSONObject jObject = null;
			try {
				Log.e(TAG,"postResString "+postResString);
				jObject = new JSONObject(postResString);	
			} catch (JSONException e1) {
				e1.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			try {

				if(jObject == null)
					return new Result(false, "Server not responding");
				try {
					Log.e("RESPONSE","postResString "+postResString);			
					if(key != null){
						// A missing or non-boolean key throws JSONException, which becomes "Server
						// invalid response".
						boolean res = jObject.getBoolean(key);
						if(!res){
							return new Result(false, "Invalid user");
						}
						return new Result(true,postResString);
					}
					return new Result(true,postResString);
				} catch (JSONException e) {
					e.printStackTrace();
					return new Result(false,"Server invalid response "+e.getMessage());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return new Result(false,"Communication error - G");
	}

	public static JSONObject getJsonResponseTime(JSONObject json,Context context, String filter){

		JSONObject retObject = null;
		String path = "https://"+DeviceUtils.getServerIp(context)+":"+DeviceUtils.getServerPort(context)+"/"+filter;
		
		try {
			String result = sendPostJsonRequest(json, context, path, DeviceUtils.getAltelinID(context, TAG), DeviceUtils.getUserPassword(context, TAG));
			Log.d(TAG,path);
			if(result == null){
				return null;
			}
			try{
				JSONObject object = new JSONObject(result);
				Log.d("Test",object.toString());
				retObject = object;
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retObject;
	}
	/**
	 * GETs the portal host's URI plus table. Returns "" if the helper throws; otherwise it returns
	 * whatever string the helper gives back.
	 */
	public static String  getJsonResponse(Context context,String table){

		String json = "";
		try {
	
			json =  NetworkHelper.getJsonResponse(context, getHostForAltelinPortal(context).toURI()+table);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	public static JSONObject  getJsonResponse(JSONObject json,Context context,String table){

		String filter = "https://"+DeviceUtils.getServerAddressForForum()+":"+DeviceUtils.getServerPort(context)+"/"+table;
		
		JSONObject userObject = null;
		try {
			String jsonString = NetworkHelper.getJsonResponse(context, filter);
			userObject = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return userObject;
	}

	/**
	 * Returns the raw HttpResponse from a GET on path, or null on an encoding or IO error. The
	 * caller then owns the response and must read or consume its entity to release the connection.
	 */
	public static HttpResponse  sendGetJsonRequest(JSONObject json,Context context, String path, String id, String password){

		HttpClient client;
		client = getClient(true, id, password, context);	      
		Log.d(TAG,path);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), SOCKET_TIMEOUT_INTERVAL);
		HttpGet get = new HttpGet(path);
		getHostForForumPortal(context);
		try {
			StringEntity stringEntity = new StringEntity(json.toString());
			stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			return client.execute(get);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Forwards only the context, path and the JSON's text to NetworkHelper.postJsonResponse and
	 * returns its reply unchanged.
	 */
	public static String sendPostJsonRequest(JSONObject json,Context context, String path, String id, String password){

		return NetworkHelper.postJsonResponse(context, path, json.toString());	
	}
	/**
	 * Sets the commons-logging system properties so that it selects SimpleLog with timestamps, and
	 * turns on debug output for the wire and header loggers.
	 */
	public static void enableLogging(){

		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
		System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
		System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "debug");
	}
	/**
	 * Returns the same as getClient(context); the flag, id and password are not passed on.
	 */
	public static HttpClient getClient(boolean sslAuthentication, String id, String password, Context context) {
		return getClient(context);
	}
	/**
	 * Starts from getClient and then registers the trust-store factory again, this time for both
	 * https on 443 and http on 80. This replaces the plain http scheme getClient registered, so
	 * http connections from this client also go through that factory.
	 */
	public static HttpClient getHttpsClient(Context context) {

		HttpClient client = getClient(context);
		try {
			KeyStore trustStore = KeyStore.getInstance("BKS");
			InputStream is = null;
			try {
				is = context.getResources().openRawResource(
						R.raw.altelin);
				trustStore.load(is, "KEYSTORE_PASSWORD".toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			SSLSocketFactory sf = new AdditionalKeyStoresSSLSocketFactory(trustStore);
			Scheme httpsScheme = new Scheme(PROTOCOL, sf, 443);
			Scheme httpScheme = new Scheme("http", sf, 80);
			SchemeRegistry schemeRegistry = client
					.getConnectionManager().getSchemeRegistry();
			schemeRegistry.register(httpsScheme);
			schemeRegistry.register(httpScheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return client;
	}

	/**
	 * True only when an active network exists and reports itself connected. A missing active
	 * network or any exception, such as the service lookup failing, gives false.
	 */
	public static boolean hasNetworkConectivity(Context context) {

		try {
			ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = conMgr.getActiveNetworkInfo();
			if (activeInfo != null) {
				return activeInfo.isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Builds "ping -c 1 <url>", one echo request, and runs it through the shell; true means that
	 * ping exited with status 0.
	 */
	public static boolean pingAltelinServer(String url){

		String command = "ping -c 1 "+url;
		return pingServer(command);
	}

	/**
	 * The argument is a whole command line, not a bare address: it is written to a new sh process,
	 * followed by "exit". With no status given, exit returns the last command's status. waitFor
	 * blocks until the shell ends, with no timeout of its own. Any exception leaves the result
	 * false.
	 */
	public static boolean pingServer(String ipAddress){

		boolean success = false;
		Process process = null;
		DataOutputStream os =null;
		try {
			process = Runtime.getRuntime().exec("/system/bin/sh");
			os =  new DataOutputStream(process.getOutputStream());
			try {
				os.writeBytes(ipAddress+"\n");
				os.flush();
				os.writeBytes("exit \n");
				os.flush();
			} catch(Exception e){
				e.printStackTrace();
			}
			// the shell's exit code tells whether the command succeeded
			if(process.waitFor() == 0){
				success = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Writes exit again in case the first write failed, then closes stdin; errors here are
			// ignored because the result is already settled.
			if(os!=null){
				try {
					os.writeBytes("exit \n");
					os.flush();
					os.close();
				} catch (Exception e) {
				}
			}
			if(process!=null){
				try{
					// exitValue throws IllegalThreadStateException while the process is still
					// running; only in that case is it destroyed.
					process.exitValue();
				} catch (IllegalThreadStateException itse) {
					process.destroy();
				}
			}
		}
		return success;
	}

	public static boolean pingGoogleDNSServer(Context context){
		// A "ping_server" device setting names the address to ping instead of the default one.
		String address = DeviceUtils.getValue(context, "ping_server");
		// The literal string "null" is treated like an unset value, so both fall back to the fixed
		// default address.
		if(address == null || "null".equalsIgnoreCase(address))
			address = "8.8.8.8";
		String command = "ping -c 1 " + address;
		return pingServer(command);
	}
	
	/**
	 * Walks the interfaces and their addresses in enumeration order and returns the first
	 * non-loopback one, which may be IPv4 or IPv6. Returns null when none exists or the interface
	 * list can't be read.
	 */
	public static String getipAddress(){
		
	try {
        for (Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces(); en.hasMoreElements();) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                    .hasMoreElements();) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                    return inetAddress.getHostAddress().toString() ;
                }
            }
        }
	} catch (SocketException ex) {
	}
	return null;
	}
	
	/**
	 * Passes the sign-up fields to NetworkHelper.postSignUpJson and returns its reply; any
	 * exception gives null.
	 */
	public static String getSignUpJsonResponse(Context context, String url, BasicNameValuePair name, BasicNameValuePair email,
			BasicNameValuePair password, BasicNameValuePair dob, BasicNameValuePair number, BasicNameValuePair gender)  {

		String json = null;		
		try {
			json = NetworkHelper.postSignUpJson(context, url, name, email, password, dob, number, gender);
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Posts name, email and password through NetworkHelper.postOtpJson and returns the raw reply,
	 * or null if the call throws.
	 */
	public static String getOtpResponse(Context context, String url, BasicNameValuePair name, BasicNameValuePair email,
			BasicNameValuePair password)  {

		String json = null;
		try {
			json = NetworkHelper.postOtpJson(context, url, name, email, password);
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Overload for resending the code: posts number and gender through
	 * NetworkHelper.postResendOtpJson; an exception gives null.
	 */
	public static String getOtpResponse(Context context, String url,BasicNameValuePair number, BasicNameValuePair gender)  {

		String json = null;
		try {
			json = NetworkHelper.postResendOtpJson(context, url, number, gender);
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Checks connectivity, then posts to the URL given by Constants.store.getSocialSignInUrl(). A
	 * non-null reply is a successful Result carrying the raw text; a null reply or any exception
	 * is a failed generic Result.
	 */
	public static Result getSocialSignInJsonResponse(Context context, BasicNameValuePair name, BasicNameValuePair email,
			BasicNameValuePair password, BasicNameValuePair gender) {

		String response = null;
		Result result = null;
		try {
			if (!DeviceUtils.isConnectivityEnabled(context)) {
				return new Result(false, "Network unavailable");
			}
			String url = Constants.store.getSocialSignInUrl();
			response = NetworkHelper.postSocialSignInJson(context, url, name, email, password, gender);

			if (response != null) {
				result = new Result(true, response);
			} else {
				result = new Result(false, "Communication error - G");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new Result(false, "Communication error - G");
		}
		return result;
	}
	
	/**
	 * Form-posts the pairs with a client from getNewHttpClient, not getClient, so no proxy,
	 * timeouts or bundled trust store apply. A reply without an entity makes EntityUtils.toString
	 * throw, which ends in the generic failed Result.
	 */
	private static Result getResponseFromHttps(Context context, String url, List<BasicNameValuePair> nameValuePairs) {

		String response = null;
		Result result = null;
		try {
			if (!DeviceUtils.isConnectivityEnabled(context)) {
				return new Result(false, "Network unavailable");
			}
		
			HttpClient httpClient = getNewHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			response = EntityUtils.toString(httpEntity);
			if (response != null) {
				result = new Result(true, response);
			} else {
				result = new Result(false, "Communication error - G");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new Result(false, "Communication error - G");
		}
		return result;
	}

	/**
	 * Client with HTTP/1.1, UTF-8 content charset and a thread-safe connection manager. https uses
	 * the default SSL socket factory, so certificates are checked against the platform trust
	 * store. If setup throws, a default DefaultHttpClient is returned instead.
	 */
	private static HttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}
}
