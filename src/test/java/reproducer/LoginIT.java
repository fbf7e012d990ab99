/*
 * Integration tests that drive the running web application over HTTP. They check that an
 * unauthenticated request is redirected to the login page, that form login with a scraped CSRF
 * token succeeds or fails, and that the protected welcome page shows the bean's caller message.
 * Requests within a test share one session through the cookie manager, and one test also reads the
 * server log from disk.
 */
package reproducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class LoginIT {

	private static final String BASE = "http://localhost:8080/SpringSecurityTest";

	private final CookieManager cookies = new CookieManager();
	/**
	 * The cookie manager carries JSESSIONID between get and login calls; without it each request
	 * would start a new session and the CSRF token would not match.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();

	private HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Returns the current JSESSIONID value, or null when the server has not set one yet.
	 */
	private String sessionId() {
		return cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals("JSESSIONID"))
				.map(HttpCookie::getValue).findFirst().orElse(null);
	}

	private String login(String username, String password) throws Exception {
		// Fetches the login page first so the session holds a CSRF token, then extracts the hidden
		// _csrf input value from the HTML.
		Matcher csrf = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(get("/login").body());
		assertTrue(csrf.find());
		String form = "username=" + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&password="
				+ URLEncoder.encode(password, StandardCharsets.UTF_8) + "&_csrf=" + csrf.group(1);
		HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(BASE + "/login"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
		// A 302 is expected for both success and failure; callers tell them apart by the returned
		// Location, for example one ending in /login?error.
		assertEquals(302, response.statusCode());
		return response.headers().firstValue("Location").orElse("");
	}

	@Test
	public void welcomeWithoutLoginRedirectsToLogin() throws Exception {
		HttpResponse<String> response = get("/welcome");
		assertEquals(302, response.statusCode());
		assertEquals(BASE + "/login", response.headers().firstValue("Location").orElse(""));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		assertTrue(login("quickstartUser", "wrong").endsWith("/login?error"));
	}

	@Test
	public void containerUserLogsIntoSpringAndContainer() throws Exception {
		get("/welcome");
		String before = sessionId();
		assertTrue(login("quickstartUser", "quickstartPwd1!").endsWith("/SpringSecurityTest/welcome"));
		// A successful login must issue a new session id, so the pre-login session is not reused.
		assertNotEquals(before, sessionId());
		assertTrue(Files.readAllLines(Paths.get("target/wildfly-26.1.3.Final/standalone/log/server.log")).stream()
				.anyMatch(l -> l.contains("CustomSessionFixationProtectionStrategy") && l.endsWith("Principal: quickstartUser")));
	}

	@Test
	public void userUnknownToContainerStillReachesWelcome() throws Exception {
		assertTrue(login("otherUser", "quickstartPwd1!").endsWith("/SpringSecurityTest/welcome"));
		assertEquals(200, get("/welcome").statusCode());
	}

	@Test
	public void welcomePageShowsTheBeanAnswer() throws Exception {
		login("quickstartUser", "quickstartPwd1!");
		HttpResponse<String> response = get("/welcome");
		assertEquals(200, response.statusCode());
		String body = response.body();
		assertTrue(body.contains("Spring Security") && body.contains("This is protected page!"));
		assertTrue(body.contains("IntermediateEJB called by: "));
		assertFalse(body.contains("Exception"));
	}
}
