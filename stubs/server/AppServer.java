// Stand-in for the app's own server (the portal the app reaches through its server setting:
// logins, profile, books and their files, sync uploads, messages, test results, ...). A small
// working replacement on the JDK's HTTP server, bound to 127.0.0.1, answering from what it is sent
// and from what it keeps in the data folder (one JSON file per collection, files under files/).
// Licence and chip checks always refuse.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {

	/** Password of the keystore made for --https (the client's trust store is the same file). */
	public static final String KEYSTORE_PASSWORD = "changeit";
	private static final Gson GSON = new Gson();
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The session cookie each sign-in sets; later calls without a token are known by it. */
	static final String SESSION_COOKIE = "_altelin_session";

	private final File dir;
	private HttpServer http;
	private boolean https;

	public AppServer(File dataDir) {
		dir = dataDir;
		dir.mkdirs();
	}

	// ------------------------------------------------------------------ storage

	public synchronized JsonArray col(String name) {
		File f = new File(dir, name + ".json");
		if (!f.exists())
			return new JsonArray();
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		} catch (Exception e) {
			throw new IllegalStateException("unreadable " + f, e);
		}
	}

	public synchronized void save(String name, JsonArray a) {
		try {
			File tmp = new File(dir, name + ".json.tmp");
			Files.write(tmp.toPath(), GSON.toJson(a).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), new File(dir, name + ".json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores a record in a collection, giving it an id and a time when it has none. */
	public synchronized JsonObject put(String name, JsonObject o) {
		JsonArray a = col(name);
		if (!o.has("id"))
			o.addProperty("id", nextId(a));
		if (!o.has("created_ms"))
			o.addProperty("created_ms", System.currentTimeMillis());
		a.add(o);
		save(name, a);
		return o;
	}

	private static int nextId(JsonArray a) {
		int max = 0;
		for (JsonElement e : a)
			max = Math.max(max, (int) n(e.getAsJsonObject(), "id"));
		return max + 1;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull())
			return null;
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long n(JsonObject o, String k) {
		try {
			return Long.parseLong(s(o, k).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static JsonObject find(JsonArray a, String key, String value) {
		if (value == null || value.isEmpty())
			return null;
		for (JsonElement e : a)
			if (value.equalsIgnoreCase(s(e.getAsJsonObject(), key)))
				return e.getAsJsonObject();
		return null;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static String sha(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String altelinId(long id) {
		return String.format(Locale.US, "ES-%05d", id);
	}

	// ------------------------------------------------------------------ admin (also the CLI)

	/**
	 * Adds a user from key/value pairs: school_uid, password, name, email, phone_number, grade,
	 * board, rollno, institution_id, center_id, academic_class_id, section_id; group=institution,
	 * center, class or section (with code= for a classroom) makes an organisation record instead.
	 */
	public synchronized JsonObject addUser(Map<String, String> fields) {
		JsonArray users = col("users");
		JsonObject u = new JsonObject();
		for (Map.Entry<String, String> f : fields.entrySet())
			if (f.getKey().equals("password"))
				u.addProperty("password_sha256", sha(f.getValue()));
			else
				u.addProperty(f.getKey(), f.getValue());
		int id = nextId(users);
		u.addProperty("id", id);
		u.addProperty("altelin_id", altelinId(id));
		u.addProperty("created_ms", System.currentTimeMillis());
		users.add(u);
		save("users", users);
		return u;
	}

	/** Copies a file into files/&lt;md5&gt;/&lt;name&gt; and returns its hash, name, size and url. */
	public synchronized JsonObject addFile(File source) throws Exception {
		byte[] data = Files.readAllBytes(source.toPath());
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			md5.append(String.format("%02x", b));
		File target = new File(dir, "files/" + md5 + "/" + source.getName());
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), data);
		return obj("file_hash", md5.toString(), "file_name", source.getName(), "file_size", data.length,
				"file_url", "/files/" + md5 + "/" + source.getName());
	}

	/** Adds a book (id, name, file, optional key) with its file. */
	public synchronized JsonObject addBook(String bookId, String name, File file, String key) throws Exception {
		JsonObject f = addFile(file);
		JsonObject book = obj("bookId", bookId, "bookName", name, "bookHash", s(f, "file_hash"), "bookSize", n(f, "file_size"),
				"bookUrl", s(f, "file_url"), "bookKey", key, "updatedAt", String.valueOf(System.currentTimeMillis()));
		JsonArray books = col("books");
		JsonObject old = find(books, "bookId", bookId);
		if (old != null)
			books.remove(old);
		books.add(book);
		save("books", books);
		return book;
	}

	/** Gives a user (id or altelin id) access to a book for a number of days from now (dates in seconds, as the app reads them). */
	public synchronized JsonObject assignBook(String user, String bookId, int days) {
		JsonObject u = userById(col("users"), user);
		if (u == null || find(col("books"), "bookId", bookId) == null)
			throw new IllegalArgumentException("no such user or book");
		long now = System.currentTimeMillis();
		return put("grants", obj("user_id", n(u, "id"), "bookId", bookId, "bookStartDate", now / 1000,
				"bookEndDate", now / 1000 + days * 86400L, "assignedVia", "admin", "bookPurchaseTime", String.valueOf(now)));
	}

	static JsonObject userById(JsonArray users, String idOrAltelinId) {
		if (idOrAltelinId == null)
			return null;
		String id = idOrAltelinId.contains("-") ? idOrAltelinId.substring(idOrAltelinId.lastIndexOf('-') + 1) : idOrAltelinId;
		try {
			return find(users, "id", String.valueOf(Long.parseLong(id.trim())));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ HTTP

	/** Starts on 127.0.0.1 (port 0 picks a free one) and returns the port. */
	public int start(int port, boolean useHttps) throws Exception {
		https = useHttps;
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		if (useHttps) {
			HttpsServer s = HttpsServer.create(address, 0);
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			http = s;
		} else {
			http = HttpServer.create(address, 0);
		}
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
	}

	/** The keystore --https serves with (made with the JDK's keytool on first use, for 127.0.0.1). */
	public File keystore() {
		return new File(dir, "server.p12");
	}

	private SSLContext sslContext() throws Exception {
		File ks = keystore();
		if (!ks.exists()) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
					"-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD).inheritIO().start();
			if (p.waitFor() != 0)
				throw new IllegalStateException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** One request: query, form, JSON or multipart fields flattened into params ("user[x]"). */
	static class Req {
		String method, path, token, base, session, newSession;
		Map<String, String> params = new HashMap<>();
		JsonElement json;
		byte[] fileData;
		String fileName;
		String[] groups;

		String p(String... keys) {
			for (String k : keys)
				if (params.get(k) != null && !params.get(k).isEmpty())
					return params.get(k);
			return null;
		}
	}

	private void handle(HttpExchange x) {
		try {
			Req r = read(x);
			if (r.path.startsWith("/files/") || r.path.startsWith("/photos/")) {
				serveFile(x, r.path);
				return;
			}
			Object reply;
			synchronized (this) {
				reply = route(r);
			}
			byte[] body = reply == null ? new byte[0]
					: (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
			if (r.newSession != null)
				x.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + r.newSession + "; Path=/; HttpOnly");
			x.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
			x.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				x.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	private Req read(HttpExchange x) throws Exception {
		Req r = new Req();
		r.method = x.getRequestMethod();
		r.path = x.getRequestURI().getPath();
		r.base = (https ? "https://" : "http://") + x.getRequestHeaders().getFirst("Host");
		form(r.params, x.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = x.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (type.contains("multipart/form-data")) {
			multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (text.startsWith("{") || text.startsWith("[")) {
			try {
				r.json = JsonParser.parseString(text);
				if (r.json.isJsonObject())
					flatten(r.params, "", r.json.getAsJsonObject());
			} catch (Exception e) {
				form(r.params, text);
			}
		} else {
			form(r.params, text);
		}
		String auth = x.getRequestHeaders().getFirst("Authorization");
		if (auth != null)
			auth = auth.replaceFirst("(?i)^(Bearer|Token)\\s+(token=)?", "").replace("\"", "").trim();
		r.token = auth != null && !auth.isEmpty() ? auth : r.p("token", "authentication_token", "auth_token", "user_token");
		for (String cookies : x.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()))
			for (String c : cookies.split(";"))
				if (c.trim().startsWith(SESSION_COOKIE + "="))
					r.session = c.trim().substring(SESSION_COOKIE.length() + 1);
		return r;
	}

	private static void form(Map<String, String> params, String text) throws Exception {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void flatten(Map<String, String> params, String prefix, JsonObject o) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			String key = prefix.isEmpty() ? e.getKey() : prefix + "[" + e.getKey() + "]";
			if (e.getValue().isJsonObject())
				flatten(params, key, e.getValue().getAsJsonObject());
			else if (e.getValue().isJsonPrimitive())
				params.put(key, e.getValue().getAsString());
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = part.substring(0, split), data = part.substring(split + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				r.fileName = new File(file.group(1)).getName();
				r.fileData = data.getBytes(StandardCharsets.ISO_8859_1);
			} else if (name.find()) {
				r.params.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private void serveFile(HttpExchange x, String path) throws Exception {
		File f = new File(dir, path.substring(1)).getCanonicalFile();
		if (!f.getPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile() || path.contains("..")) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		long from = 0, length = f.length();
		String range = x.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-"))
			from = Math.min(length, Long.parseLong(range.substring(6, range.length() - 1)));
		if (from > 0)
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		x.getResponseHeaders().set("Content-Type", "application/octet-stream");
		x.sendResponseHeaders(from > 0 ? 206 : 200, length - from == 0 ? -1 : length - from);
		try (InputStream in = new FileInputStream(f); OutputStream out = x.getResponseBody()) {
			in.skip(from);
			in.transferTo(out);
		}
		x.close();
	}

	private static boolean m(Req r, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(r.path);
		if (!matcher.matches())
			return false;
		r.groups = new String[matcher.groupCount() + 1];
		for (int i = 0; i <= matcher.groupCount(); i++)
			r.groups[i] = matcher.group(i);
		return true;
	}

	// ------------------------------------------------------------------ endpoints

	private Object route(Req r) throws Exception {
		JsonArray users = col("users");
		JsonObject me = r.token == null ? find(users, "session", r.session) : find(users, "token", r.token);
		long now = System.currentTimeMillis();

		// sign-in: school id, phone + password, phone + OTP, social account, user id/email
		if (m(r, "/school_uid_login\\.json"))
			return checkPassword(find(users, "school_uid", r.p("user[school_uid]")), r.p("user[password]"))
					? signIn(r, users, find(users, "school_uid", r.p("user[school_uid]")), "school_uid")
					: refused("Invalid School ID or password");
		if (m(r, "/phone_login\\.json"))
			return checkPassword(find(users, "phone_number", r.p("user[phone_number]")), r.p("user[password]"))
					? signIn(r, users, find(users, "phone_number", r.p("user[phone_number]")), "phone_number")
					: refused("Invalid mobile number or password");
		if (m(r, "/phone_otp_login\\.json")) {
			String phone = r.p("user[phone_number]");
			if (!takeOtp(phone, r.p("user[otp]")))
				return refused("Invalid OTP");
			JsonObject u = find(users, "phone_number", phone);
			if (u == null) {
				u = addUser(Map.of("phone_number", phone));
				users = col("users");
				u = find(users, "id", s(u, "id"));
			}
			return signIn(r, users, u, "phone_number");
		}
		if (m(r, "/(app_user_device_registration|users/session)\\.json")) {
			String login = r.p("user[edutorid]", "user[email]", "user[login]");
			JsonObject u = userById(users, login);
			for (String key : new String[] { "altelin_id", "email", "school_uid", "rollno", "phone_number" })
				u = u != null ? u : find(users, key, login);
			if (!checkPassword(u, r.p("user[password]")))
				return refused("Invalid user id or password");
			if ("false".equals(s(u, "confirmed")))
				return refused("Please confirm your email first");
			return signIn(r, users, u, "email");
		}
		if (m(r, "/social_login\\.json")) {
			String via = r.p("via"), uid = r.p("user_id"), email = r.p("email");
			String social = uid == null ? null : via + ":" + uid;
			JsonObject u = social == null ? null : find(users, "social", social);
			u = u != null ? u : find(users, "email", email);
			if (u == null && social == null && email == null)
				return refused("Social account not recognised");
			if (u == null) {
				Map<String, String> f = new LinkedHashMap<>();
				set(f, "name", r.p("name"));
				set(f, "email", email);
				set(f, "phone_number", r.p("mobile"));
				set(f, "social", social);
				u = addUser(f);
				users = col("users");
				u = find(users, "id", s(u, "id"));
			}
			return signIn(r, users, u, via == null ? "social" : via);
		}
		if (m(r, "/users/user_login\\.json")) {
			boolean ok = checkPassword(userById(users, r.p("edutorid")), r.p("password"));
			return obj("status", ok, "message", ok ? "Valid login" : "Invalid login credentials");
		}

		// OTPs and sign-up
		if (m(r, "/verify_mobile_registration(\\.json)?|/resend_otp(\\.json)?")) {
			String phone = r.p("phone_number");
			if (phone == null)
				return obj("is_registered", false, "otp_sent", false, "status", false, "message", "Phone number missing");
			newOtp(phone);
			return obj("is_registered", find(users, "phone_number", phone) != null, "otp_sent", true, "status", true,
					"message", "OTP sent to " + phone);
		}
		if (m(r, "/verify_otp\\.json")) {
			JsonObject o = find(col("otps"), "to", r.p("phone_number"));
			return obj("status", o != null && s(o, "otp").equals(r.p("otp")));
		}
		if (m(r, "/phone_number_registration\\.json")) {
			String phone = r.p("user[phone_number]");
			if (phone == null || find(users, "phone_number", phone) != null)
				return obj("status", false, "message", "Mobile number already registered");
			Map<String, String> f = new LinkedHashMap<>();
			for (String k : new String[] { "phone_number", "password", "name", "grade", "board" })
				set(f, k, r.p("user[" + k + "]"));
			addUser(f);
			return obj("status", true, "message", "Registered successfully");
		}
		if (m(r, "/users\\.json")) {
			String email = r.p("user[email]");
			if (email == null || find(users, "email", email) != null)
				return obj("success", false, "message", obj("email", new String[] { email == null ? "can't be blank" : "has already been taken" }));
			Map<String, String> f = new LinkedHashMap<>();
			set(f, "name", r.p("profile[firstname]"));
			set(f, "email", email);
			set(f, "password", r.p("user[password]"));
			set(f, "school_uid", r.p("user[school_uid]"));
			set(f, "extras", r.p("user[extras]"));
			set(f, "confirmed", "false");
			addUser(f);
			newOtp(email);
			return obj("success", true, "message", "A confirmation code was sent to " + email);
		}
		if (m(r, "/signup/otp_email_confirmation\\.json")) {
			String email = r.p("user[email]");
			if (!takeOtp(email, r.p("user[otp]")))
				return obj("success", false, "message", "Invalid OTP");
			find(users, "email", email).addProperty("confirmed", "true");
			save("users", users);
			return obj("success", true, "message", "Email confirmed");
		}
		if (m(r, "/users/confirmation\\.json")) {
			JsonObject u = find(users, "email", r.p("user[email]"));
			if (u == null || !"false".equals(s(u, "confirmed")))
				return obj("status", "false", "message", obj("email", new String[] { u == null ? "not found" : "was already confirmed" }));
			newOtp(s(u, "email"));
			return obj("status", "true");
		}

		// user details, status, profile, passwords
		if (m(r, "/user_detail\\.json")) {
			JsonObject u = userById(users, r.p("altelin_id"));
			if (u == null || (r.token != null && me != u))
				return new JsonObject();
			return obj("user", userJson(users, u));
		}
		if (m(r, "/get_user_status\\.json")) {
			JsonObject u = userById(users, r.p("edutorid"));
			return obj("server_time_in_seconds", now / 1000, "isenrolled", u != null && !"false".equals(s(u, "enrolled")),
					"print", u == null ? null : "true".equals(s(u, "print")));
		}
		if (m(r, "/get_server_time\\.json"))
			return obj("time", now);
		if (m(r, "/api/v2/user/set_user_details\\.json")) {
			if (me == null)
				return obj("status", false, "message", "Not signed in");
			set(me, "name", r.p("user[name]"));
			set(me, "grade", r.p("user[grade]"));
			save("users", users);
			return obj("status", true, "message", "Details saved");
		}
		if (m(r, "/(users/)?user_change_password\\.json")) {
			JsonObject u = r.p("edutorid") != null ? userById(users, r.p("edutorid"))
					: me != null ? me : find(users, "phone_number", r.p("phone_number"));
			if (!checkPassword(u, r.p("old_password")) || r.p("changed_password") == null)
				return obj("status", false, "message", "Old password is incorrect");
			u.addProperty("password_sha256", sha(r.p("changed_password")));
			u.addProperty("token", newToken());
			save("users", users);
			return obj("status", true, "message", "Password changed, please sign in again");
		}
		if (m(r, "/profile_update\\.json|/profile_photo_update\\.json")) {
			JsonObject u = me != null ? me : find(users, "phone_number", r.p("phone_number"));
			if (u == null)
				return obj("status", false, "message", "Unknown user");
			for (String k : new String[] { "grade", "gender", "firstname", "alternateemail", "phone" })
				set(u, k.equals("firstname") ? "name" : k, r.p("profile[" + k + "]", "profile[" + k));
			if (r.fileData != null) {
				File photo = new File(dir, "photos/" + s(u, "id") + "_" + r.fileName);
				photo.getParentFile().mkdirs();
				Files.write(photo.toPath(), r.fileData);
				u.addProperty("photo", r.base + "/photos/" + photo.getName());
			}
			u.addProperty("updated_ms", now);
			save("users", users);
			JsonObject profile = userJson(users, u).getAsJsonObject("profile");
			return obj("status", true, "message", "Profile updated", "profile", profile, "grade", s(u, "grade"));
		}
		if (m(r, "/users/(\\d+)\\.json") && r.method.equals("PUT")) {
			JsonObject u = find(users, "id", r.groups[1]);
			if (u == null)
				return null;
			for (String k : new String[] { "email", "rollno", "date_of_birth", "extras", "school_uid" })
				set(u, k, r.p(k));
			for (String k : new String[] { "surname", "gender", "address", "phone", "alternateemail", "parent_email", "parent_mobile" })
				set(u, k, r.p("profile_attributes[" + k + "]"));
			set(u, "name", r.p("profile_attributes[firstname]"));
			if (r.p("plain_password") != null)
				u.addProperty("password_sha256", sha(r.p("plain_password")));
			u.addProperty("updated_ms", now);
			save("users", users);
			return obj("status", true);
		}
		if (m(r, "/users/([^/]+)/create_user\\.json")) {
			JsonObject device = find(col("devices"), "device_id", r.groups[1]);
			if (device == null)
				return obj("message", "Failed to create user. Device " + r.groups[1] + " is not registered");
			Map<String, String> f = new LinkedHashMap<>();
			for (String k : new String[] { "institution_id", "center_id", "device_id" })
				set(f, k, s(device, k));
			JsonObject u = addUser(f);
			JsonObject reply = obj("message", "User created", "user_edutorid", s(u, "altelin_id"));
			orgs(reply, col("users"), u);
			return reply;
		}
		if (m(r, "/api/v2/user/add_to_classroom_by_code")) {
			JsonObject room = find(users, "code", r.p("class_code"));
			if (me == null || room == null)
				return obj("status", false, "message", me == null ? "Not signed in" : "Invalid class code");
			me.addProperty("class".equals(s(room, "group")) ? "academic_class_id" : "section_id", s(room, "id"));
			save("users", users);
			return obj("status", true, "message", "Added to classroom " + s(room, "name"));
		}

		// books, files, access, QR codes, assets
		if (m(r, "/ibooks/user_ibooks/(\\d+)\\.json")) {
			JsonArray list = new JsonArray();
			for (JsonObject g : grants(r.groups[1]))
				list.add(obj("book_id", s(g, "bookId"), "status", 1));
			return list;
		}
		if (m(r, "/ibooks/ibook_info/([^/]+)/(\\d+)\\.json")) {
			for (JsonObject g : grants(r.groups[2]))
				if (s(g, "bookId").equals(r.groups[1]))
					return bookEntry(g);
			return null;
		}
		if (m(r, "/api/v2/user/(last_content_purchased|accessible_content|get_qr_code_assets)") && me == null)
			return obj("status", false, "message", "Not signed in");
		if (m(r, "/api/v2/user/last_content_purchased")) {
			long last = 0;
			for (JsonObject g : grants(s(me, "id")))
				last = Math.max(last, n(g, "created_ms"));
			return obj("last_content_purchased", last);
		}
		if (m(r, "/api/v2/user/accessible_content")) {
			JsonArray list = new JsonArray();
			for (JsonObject g : grants(s(me, "id")))
				list.add(bookEntry(g));
			return list;
		}
		if (m(r, "/api/v2/user/get_qr_code_assets")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : col("qr_assigned"))
				if (s(me, "id").equals(s(e.getAsJsonObject(), "user_id"))) {
					JsonObject q = find(col("qr_codes"), "qr_code", s(e.getAsJsonObject(), "qr_code"));
					if (q != null)
						list.add(obj("user_id", s(me, "altelin_id"), "book_id", s(q, "book_id"), "qr_code", s(q, "qr_code"),
								"target_guid", s(q, "target_guid"), "asset_type", s(q, "asset_type")));
				}
			return list;
		}
		if (m(r, "/api/v2/user/qr_code_asset_assign")) {
			JsonObject q = find(col("qr_codes"), "qr_code", r.p("qr_code"));
			if (me == null || q == null)
				return obj("status", false, "message", me == null ? "Not signed in" : "This QR code is not recognised");
			put("qr_assigned", obj("user_id", s(me, "id"), "qr_code", s(q, "qr_code")));
			return obj("status", true, "message", "Asset assigned", "asset_type", s(q, "asset_type"), "qr_code", s(q, "qr_code"),
					"asset_guid", s(q, "target_guid"), "book_ids", s(q, "book_id") == null ? new String[0] : s(q, "book_id").split(","));
		}
		if (m(r, "/api/v2/user/download_info_child_assets/(.+)\\.json")) {
			JsonObject a = find(col("assets"), "guid", r.groups[1]);
			return a == null ? null : obj("assets", a.get("assets"), "book", a.get("book"));
		}
		if (m(r, "/api/v2/user/get_(store|ignitor_web)_url")) {
			JsonObject setting = find(col("settings"), "key", r.groups[1] + "_url");
			return obj("url", setting != null ? s(setting, "value") : r.base);
		}
		if (m(r, "/cards_data"))
			return col("cards");
		if (m(r, "/assign_license\\.json"))
			return obj("status", "403", "message", "This licence key is not valid");
		if (m(r, "/powerchip_validate\\.json|/ignitor_chip_register\\.json"))
			return obj("chip_accepted", false, "error", "This card is not registered");
		if (m(r, "/get_cdn_config/(\\d+)\\.json")) {
			String[] hostPort = r.base.substring(r.base.indexOf("://") + 3).split(":");
			JsonArray list = new JsonArray();
			list.add(obj("protocol", https ? "https" : "http", "ipaddress", hostPort[0], "port", hostPort.length > 1 ? hostPort[1] : "80",
					"availablityUrl", "cdn_status", "statusUrl", "cdn_status"));
			return list;
		}
		if (m(r, "/cdn_status"))
			return "active";
		if (m(r, "/altelin_build_update\\.json")) {
			JsonArray updates = new JsonArray();
			for (JsonElement installed : elements(r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject().get("apps") : null)) {
				JsonObject i = installed.getAsJsonObject();
				for (JsonElement e : col("apps")) {
					JsonObject app = e.getAsJsonObject();
					if (s(app, "pkgName").equals(s(i, "pkgName")) && n(app, "versionCode") > n(i, "versionCode"))
						updates.add(obj("file_hash", s(app, "file_hash"), "file_name", s(app, "file_name"), "file_size", n(app, "file_size"),
								"file_url", s(app, "file_url")));
				}
			}
			return obj("apps", updates);
		}

		// uploads the app sends in batches: the reply lists the ids the server kept
		if (m(r, "/usages\\.json|/users/user_usage\\.json"))
			return keep(r, r.path.contains("user_usage") ? "detail_usages" : "usages", r.json, "_id");
		if (m(r, "/users/user_activity\\.json"))
			return keep(r, "events", r.json, "event_id");
		if (m(r, "/user_tab_sessions\\.json"))
			return keep(r, "sessions", r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject().get("sessions") : null, "id");
		if (m(r, "/acknowledgements\\.json"))
			return keep(r, "acknowledgements", r.json, "message_id");
		if (m(r, "/test_results\\.json")) {
			JsonArray results = col("test_results"), kept = new JsonArray();
			for (JsonElement e : elements(r.json)) {
				JsonObject t = e.getAsJsonObject();
				String key = s(t, "uid") + "$$" + n(t, "submission_time");
				for (JsonElement old : results.deepCopy())
					if (String.valueOf(s(t, "user_id")).equals(s(old.getAsJsonObject(), "user_id"))
							&& key.equals(s(old.getAsJsonObject(), "uid") + "$$" + n(old.getAsJsonObject(), "submission_time")))
						results.remove(old);
				t.addProperty("received_ms", now);
				results.add(t);
				kept.add(key);
			}
			save("test_results", results);
			return kept;
		}
		if (m(r, "/get_test_results/(\\d+)\\.json")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : col("test_results"))
				if (r.groups[1].equals(s(e.getAsJsonObject(), "user_id")))
					list.add(e);
			return list;
		}
		if (m(r, "/get_user_group_rank\\.json")) {
			JsonObject u = userById(users, r.p("user_id"));
			Map<String, Double> best = new HashMap<>();
			for (JsonElement e : col("test_results")) {
				JsonObject t = e.getAsJsonObject();
				if (String.valueOf(r.p("publish_id")).equals(s(t, "publish_id")))
					best.merge(s(t, "user_id"), t.has("percentage") ? t.get("percentage").getAsDouble() : 0, Math::max);
			}
			Double mine = u == null ? null : best.get(s(u, "id"));
			int rank = mine == null ? 0 : 1 + (int) best.values().stream().filter(v -> v > mine).count();
			int published = 0;
			for (JsonElement e : users) {
				JsonObject o = e.getAsJsonObject();
				if (s(o, "group") == null && (u == null || n(u, "section_id") == 0 || n(u, "section_id") == n(o, "section_id")))
					published++;
			}
			return obj("published", published, "taken", best.size(), "rank", rank);
		}

		// messages, tips, quotes, device settings
		if (m(r, "/users/get_user_messages/(\\d+)/(\\d+)\\.json")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : col("messages")) {
				JsonObject msg = e.getAsJsonObject();
				if ((r.groups[1].equals(s(msg, "recipient_id")) || "all".equals(s(msg, "recipient_id")))
						&& n(msg, "created_ms") > Long.parseLong(r.groups[2]))
					list.add(obj("message_id", s(msg, "message_id") != null ? s(msg, "message_id") : s(msg, "id"), "recipient_id", r.groups[1],
							"sender_id", s(msg, "sender_id"), "group_id", s(msg, "group_id"), "subject", s(msg, "subject"),
							"body", s(msg, "body"), "message_type", s(msg, "message_type") != null ? s(msg, "message_type") : "Inbox",
							"severity", n(msg, "severity"), "label", s(msg, "label"), "created_at", n(msg, "created_ms") / 1000,
							"updated_at", n(msg, "created_ms") / 1000, "assets", msg.get("assets"), "attachments", msg.get("attachments")));
			}
			return list;
		}
		if (m(r, "/users/set_messages_status\\.json")) {
			keep(r, "message_status", r.json, "id");
			return "success";
		}
		if (m(r, "/get_tip\\.json")) {
			JsonArray list = new JsonArray(), acks = col("tip_acks");
			for (JsonElement e : col("tips"))
				if (find(acks, "key", r.token + ":" + s(e.getAsJsonObject(), "id")) == null)
					list.add(obj("m_id", s(e.getAsJsonObject(), "id"), "message", s(e.getAsJsonObject(), "message")));
			return list;
		}
		if (m(r, "/ack_tip\\.json")) {
			for (JsonElement id : elements(r.json))
				put("tip_acks", obj("key", r.token + ":" + id.getAsString()));
			return obj("status", true);
		}
		if (m(r, "/get_quote\\.json")) {
			JsonArray quotes = col("quotes");
			return quotes.size() == 0 ? "" : quotes.get((int) (now / 86400000L % quotes.size()));
		}
		if (m(r, "/post_user_config\\.json|/user_build_info\\.json")) {
			keep(r, r.path.contains("config") ? "device_configs" : "build_info", r.json, "device_id");
			return obj("status", true);
		}
		if (m(r, "/get_firewall_list\\.json")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : col("firewall"))
				list.add(s(e.getAsJsonObject(), "ip"));
			return list;
		}
		if (m(r, "/get_workspace_apps\\.json")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : col("workspace_apps"))
				list.add(obj("pkgName", s(e.getAsJsonObject(), "pkgName"), "screen", n(e.getAsJsonObject(), "screen")));
			return list;
		}
		// the portal's own page, which the drawer's Portal and Dashboard entries open with the sign-in token
		if (r.path.equals("/"))
			return "Portal\n" + (me == null ? "Not signed in" : "Signed in as " + s(me, "name") + " (" + s(me, "altelin_id") + ")");
		return null;
	}

	private static void set(JsonObject o, String key, String value) {
		if (value != null)
			o.addProperty(key, value);
	}

	private static void set(Map<String, String> f, String key, String value) {
		if (value != null && !value.isEmpty())
			f.put(key, value);
	}

	static boolean checkPassword(JsonObject u, String password) {
		return u != null && password != null && sha(password).equals(s(u, "password_sha256"));
	}

	static JsonObject refused(String message) {
		return obj("sign_in", false, "status", false, "message", message);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private void newOtp(String to) {
		JsonArray otps = col("otps");
		JsonObject old = find(otps, "to", to);
		if (old != null)
			otps.remove(old);
		String otp = String.format("%04d", RANDOM.nextInt(10000));
		otps.add(obj("to", to, "otp", otp, "created_ms", System.currentTimeMillis()));
		save("otps", otps);
		System.out.println("OTP for " + to + ": " + otp);
	}

	private boolean takeOtp(String to, String otp) {
		JsonArray otps = col("otps");
		JsonObject o = find(otps, "to", to);
		if (o == null || otp == null || !otp.equals(s(o, "otp")))
			return false;
		otps.remove(o);
		save("otps", otps);
		return true;
	}

	private JsonObject signIn(Req r, JsonArray users, JsonObject u, String mode) {
		if (s(u, "token") == null)
			u.addProperty("token", newToken());
		set(u, "device_id", r.p("device[android_id]", "device[mac_id]", "user[deviceid]"));
		u.addProperty("login_mode", mode);
		r.newSession = newToken();
		u.addProperty("session", r.newSession);
		u.addProperty("last_sign_in_ms", System.currentTimeMillis());
		save("users", users);
		JsonObject reply = obj("sign_in", true, "status", true, "message", "Signed in successfully", "is_primary", true,
				"is_enrolled", !"false".equals(s(u, "enrolled")), "is_setup_complete", s(u, "grade") != null,
				"device_id", s(u, "device_id") == null ? "" : s(u, "device_id"), "authentication_token", s(u, "token"),
				"user", userJson(users, u));
		orgs(reply, users, u);
		return reply;
	}

	/** The user as the app reads it: UserEntry/AltelinUser fields and a profile for both profile classes. */
	static JsonObject userJson(JsonArray users, JsonObject u) {
		long id = n(u, "id");
		JsonObject profile = obj("user_id", id, "first_name", s(u, "name"), "firstname", s(u, "name"), "surname", s(u, "surname"),
				"gender", s(u, "gender"), "address", s(u, "address"), "phone", s(u, "phone") != null ? s(u, "phone") : s(u, "phone_number"),
				"alternateemail", s(u, "alternateemail"), "parent_email", s(u, "parent_email"), "parent_mobile", s(u, "parent_mobile"),
				"board", s(u, "board"), "grade", s(u, "grade"), "photo", s(u, "photo"), "device_screen_name", s(u, "name"),
				"updated_at", n(u, "updated_ms"));
		return obj("id", id, "altelin_id", s(u, "altelin_id"), "edutorid", s(u, "altelin_id"), "email", s(u, "email") == null ? "" : s(u, "email"),
				"phone_number", s(u, "phone_number"), "school_uid", s(u, "school_uid"), "rollno", s(u, "rollno") == null ? "" : s(u, "rollno"),
				"date_of_birth", s(u, "date_of_birth"), "extras", s(u, "extras"), "institution_id", n(u, "institution_id"),
				"institute_id", n(u, "institution_id"), "institute_name", s(find(users, "id", s(u, "institution_id")), "name"),
				"center_id", n(u, "center_id"), "center_name", s(find(users, "id", s(u, "center_id")), "name"),
				"academic_class_id", n(u, "academic_class_id"), "academic_class_name", s(find(users, "id", s(u, "academic_class_id")), "name"),
				"section_id", n(u, "section_id"), "section_name", s(find(users, "id", s(u, "section_id")), "name"),
				"user_type", s(u, "group") == null ? "student" : s(u, "group"), "is_activated", true,
				"created_at", String.valueOf(n(u, "created_ms")), "updated_at", String.valueOf(n(u, "updated_ms")),
				"login_mode", obj("mode", s(u, "login_mode")), "profile", profile);
	}

	/** Institution, center, classes and sections of the user's center, as the sign-in replies carry them. */
	static void orgs(JsonObject reply, JsonArray users, JsonObject u) {
		JsonObject institution = find(users, "id", s(u, "institution_id")), center = find(users, "id", s(u, "center_id"));
		if (institution == null || center == null)
			return;
		reply.add("institution", userJson(users, institution));
		reply.add("center", userJson(users, center));
		JsonArray classes = new JsonArray(), sections = new JsonArray();
		for (JsonElement e : users) {
			JsonObject o = e.getAsJsonObject();
			if (s(center, "id").equals(s(o, "center_id")) && "class".equals(s(o, "group")))
				classes.add(obj("class", userJson(users, o)));
			if (s(center, "id").equals(s(o, "center_id")) && "section".equals(s(o, "group")))
				sections.add(obj("section", userJson(users, o)));
		}
		reply.add("class_arry", classes);
		reply.add("sections_arry", sections);
	}

	private java.util.List<JsonObject> grants(String userId) {
		java.util.List<JsonObject> list = new java.util.ArrayList<>();
		for (JsonElement e : col("grants"))
			if (String.valueOf(userId).equals(s(e.getAsJsonObject(), "user_id")))
				list.add(e.getAsJsonObject());
		return list;
	}

	/** A book as BookEntry reads it, with the dates of the user's access. */
	private JsonObject bookEntry(JsonObject grant) {
		JsonObject book = find(col("books"), "bookId", s(grant, "bookId")).deepCopy();
		for (String k : new String[] { "bookStartDate", "bookEndDate", "assignedVia", "bookPurchaseTime" })
			book.add(k, grant.get(k));
		book.addProperty("onStore", false);
		return book;
	}

	/** Elements of an array, also when the app sent the array as a string (a list's toString). */
	private static JsonArray elements(JsonElement e) {
		if (e != null && e.isJsonPrimitive()) {
			try {
				e = JsonParser.parseString(e.getAsString());
			} catch (Exception ex) {
				return new JsonArray();
			}
		}
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** Stores each uploaded record (or the one object sent) and returns the ids it carried. */
	private JsonArray keep(Req r, String name, JsonElement data, String idKey) {
		JsonArray a = col(name), ids = new JsonArray(), items = elements(data);
		if (data != null && data.isJsonObject())
			items.add(data);
		for (JsonElement e : items) {
			JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : obj(idKey, e.getAsString());
			o.addProperty("received_ms", System.currentTimeMillis());
			set(o, "from_token", r.token);
			a.add(o);
			if (o.has(idKey))
				ids.add(o.get(idKey));
		}
		save(name, a);
		return ids;
	}

	// ------------------------------------------------------------------ command line

	/**
	 * java server.AppServer --data DIR [--port 8080] [--https]            serve
	 * java server.AppServer --data DIR add-user key=value ...             e.g. school_uid=S1 password=pw name=Asha
	 * java server.AppServer --data DIR add-book id=B1 name=B1.zip file=PATH [key=K]
	 * java server.AppServer --data DIR assign-book user=ES-00001 book=B1 [days=365]
	 * java server.AppServer --data DIR add-file PATH
	 * java server.AppServer --data DIR put COLLECTION '{json}'           messages, tips, quotes, qr_codes, assets, apps, ...
	 * java server.AppServer --data DIR list COLLECTION
	 */
	public static void main(String[] args) throws Exception {
		String data = null;
		int port = 8080;
		boolean useHttps = false;
		java.util.List<String> rest = new java.util.ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--data"))
				data = args[++i];
			else if (args[i].equals("--port"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--https"))
				useHttps = true;
			else
				rest.add(args[i]);
		}
		if (data == null) {
			System.err.println("usage: server.AppServer --data DIR [--port N] [--https] [add-user|add-book|assign-book|add-file|put|list ...]");
			System.exit(2);
		}
		AppServer server = new AppServer(new File(data));
		if (rest.isEmpty()) {
			int p = server.start(port, useHttps);
			System.out.println("AppServer on " + (useHttps ? "https" : "http") + "://127.0.0.1:" + p + " data " + data
					+ (useHttps ? " keystore " + server.keystore() + " (password " + KEYSTORE_PASSWORD + ")" : ""));
			return;
		}
		Map<String, String> kv = new LinkedHashMap<>();
		for (String a : rest.subList(1, rest.size()))
			if (a.contains("="))
				kv.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
		Object out;
		switch (rest.get(0)) {
		case "add-user":
			out = server.addUser(kv);
			break;
		case "add-book":
			out = server.addBook(kv.get("id"), kv.get("name"), new File(kv.get("file")), kv.get("key"));
			break;
		case "assign-book":
			out = server.assignBook(kv.get("user"), kv.get("book"), Integer.parseInt(kv.getOrDefault("days", "365")));
			break;
		case "add-file":
			out = server.addFile(new File(rest.get(1)));
			break;
		case "put":
			out = server.put(rest.get(1), JsonParser.parseString(rest.get(2)).getAsJsonObject());
			break;
		case "list":
			out = server.col(rest.get(1));
			break;
		default:
			throw new IllegalArgumentException("unknown command " + rest.get(0));
		}
		System.out.println(GSON.toJson((Object) out));
	}
}
