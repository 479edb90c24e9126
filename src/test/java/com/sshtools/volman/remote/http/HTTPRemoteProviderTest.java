/*
 * Runs the HTTP remote provider once on a free port with user u, password p and a ManagerContext
 * on target, then sends raw HTTP/1.0 requests and checks the reply text. All tests share that one
 * server and the spaces it holds.
 */
package com.sshtools.volman.remote.http;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.volman.core.ManagerContext;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import javax.json.Json;
import org.junit.jupiter.api.*;

class HTTPRemoteProviderTest {
	static int port;

	@BeforeAll static void start() throws Exception {
		// Port 0 picks a free port, and the socket is closed so the provider can bind it.
		try (var s = new ServerSocket(0)) { port = s.getLocalPort(); }
		var p = new HTTPRemoteProviderFactory().create();
		p.init(new ManagerContext("target"), Json.createObjectBuilder().add("port", port).add("username", "u").add("password", "p").build());
		ForkJoinPool.commonPool().submit(p::start);
		// Waits up to about 5 s, 99 tries 50 ms apart, until a request gets through.
		for (int i = 0; i < 99; i++) try { check("", "u:p GET /"); break; } catch (Exception e) { Thread.sleep(50); }
	}

	static void check(String expected, String request) throws Exception {
		// The appended " &" makes r[3], the body, equal "&" when no body is given.
		var r = (request + " &").split(" ");
		var s = new Socket("localhost", port);
		s.getOutputStream().write((r[1] + " " + r[2] + " HTTP/1.0\r\nAuthorization: Basic " + Base64.getEncoder().encodeToString(r[0].getBytes()) + "\r\nContent-Length: " + r[3].length() + "\r\n\r\n" + r[3]).getBytes());
		assertTrue(new String(s.getInputStream().readAllBytes()).contains(expected), request);
	}

	@Test void spaceLifecycle() throws Exception {
		var u = UUID.randomUUID();
		check(" 500 ", "u:p POST /space");
		check("data", "u:p POST /space size=10M&label=data&uuid=" + u);
		// The amount 1G sets the size to 1073741824, then %2B decodes to + so +1M adds 1048576,
		// giving 1074790400.
		check("", "u:p POST /space/increase/" + u + " amount=1G");
		check("", "u:p POST /space/increase/" + u + " amount=%2B1M");
		check("1074790400", "u:p GET /space/" + u);
		check("" + u, "u:p GET /spaces");
		check("", "u:p DELETE /space/" + u);
		check(" 500 ", "u:p GET /space/" + u);
	}

	@Test void volumeGroups() throws Exception { check("\"target\"", "u:p GET /volume-groups"); }

	@Test void staticPages() throws Exception {
		check("/spaces", "u:p GET /index.html");
		check(" 404 ", "u:p GET /missing.html");
	}

	@Test void authentication() throws Exception { check(" 401 ", "u:x GET /spaces"); }
}
