package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server stand-in, started in-process on a free port, called the way the app calls it. The
 * end-to-end login through LoginOptionsActivity is a later step (once that screen compiles).
 */
public class AppServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppServer server;
	private String base;

	@Before
	public void start() throws Exception {
		server = new AppServer(tmp.newFolder("data"));
		base = "http://127.0.0.1:" + server.start(0, false);
		Map<String, String> user = new LinkedHashMap<>();
		user.put("school_uid", "S100");
		user.put("password", "secret");
		user.put("name", "Asha");
		server.addUser(user);
	}

	@After
	public void stop() {
		server.stop();
	}

	private String post(String path, String contentType, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private JsonObject schoolIdLogin(String uid, String password) throws Exception {
		return JsonParser.parseString(post("/school_uid_login.json", "application/x-www-form-urlencoded",
				"user%5Bschool_uid%5D=" + uid + "&user%5Bpassword%5D=" + password + "&device%5Bandroid_id%5D=dev1")).getAsJsonObject();
	}

	@Test
	public void schoolIdLoginGivesUserAndTokenOrRefuses() throws Exception {
		JsonObject ok = schoolIdLogin("S100", "secret");
		assertTrue(ok.get("sign_in").getAsBoolean());
		assertEquals("ES-00001", ok.getAsJsonObject("user").get("altelin_id").getAsString());
		assertEquals("Asha", ok.getAsJsonObject("user").getAsJsonObject("profile").get("first_name").getAsString());
		assertEquals(server.col("users").get(0).getAsJsonObject().get("token").getAsString(), ok.get("authentication_token").getAsString());

		JsonObject wrong = schoolIdLogin("S100", "nope");
		assertFalse(wrong.get("sign_in").getAsBoolean());
		assertFalse(wrong.toString().contains("true"));
		assertEquals("Invalid School ID or password", wrong.get("message").getAsString());
		assertFalse(schoolIdLogin("S999", "secret").get("sign_in").getAsBoolean());
	}

	@Test
	public void jsonPasswordCheckAndPasswordChange() throws Exception {
		String login = "{\"edutorid\":\"ES-00001\",\"password\":\"secret\"}";
		assertTrue(post("/users/user_login.json", "application/json", login).contains("\"status\":true"));
		String change = "{\"edutorid\":\"ES-00001\",\"old_password\":\"secret\",\"changed_password\":\"new\"}";
		assertTrue(post("/users/user_change_password.json", "application/json", change).contains("\"status\":true"));
		assertTrue(post("/users/user_login.json", "application/json", login).contains("\"status\":false"));
		assertTrue(schoolIdLogin("S100", "new").get("sign_in").getAsBoolean());
	}

	@Test
	public void testResultsAreKeptOnceAndReadBackWithRank() throws Exception {
		String results = "[{\"user_id\":1,\"uid\":\"T1\",\"submission_time\":500,\"percentage\":40.0,\"publish_id\":\"P1\"}]";
		JsonArray kept = JsonParser.parseString(post("/test_results.json", "application/json", results)).getAsJsonArray();
		assertEquals("T1$$500", kept.get(0).getAsString());
		post("/test_results.json", "application/json", results);
		post("/test_results.json", "application/json",
				"[{\"user_id\":2,\"uid\":\"T1\",\"submission_time\":600,\"percentage\":90.0,\"publish_id\":\"P1\"}]");

		JsonArray mine = JsonParser.parseString(post("/get_test_results/1.json", "application/json", "{}")).getAsJsonArray();
		assertEquals(1, mine.size());
		JsonObject rank = JsonParser.parseString(post("/get_user_group_rank.json", "application/json",
				"{\"publish_id\":\"P1\",\"user_id\":\"ES-00001\"}")).getAsJsonObject();
		assertEquals(2, rank.get("taken").getAsInt());
		assertEquals(2, rank.get("rank").getAsInt());
	}

	@Test
	public void uploadsReturnTheIdsKeptAlsoWhenSentAsText() throws Exception {
		assertEquals("[7,8]", post("/usages.json", "application/json", "[{\"_id\":7,\"uri\":\"a\"}, {\"_id\":8,\"uri\":\"b\"}]"));
		// TimeService puts its list into the JSON object, which writes it as a string
		assertEquals("[\"3\"]", post("/user_tab_sessions.json", "application/json",
				"{\"sessions\":\"[{\\\"id\\\":\\\"3\\\",\\\"type\\\":\\\"start\\\"}]\",\"device_id\":\"d\"}"));
		assertEquals(3, server.col("usages").size() + server.col("sessions").size());
	}
}
