// Stand-in for UHTTPD.
package com.sshtools.uhttpd;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.function.Function;

public class UHTTPD implements Closeable {
	public interface Handler { void handle(Transaction tx) throws Exception; }

	public record UsernameAndPassword(String username, char[] password) {
		public Optional<Principal> result(boolean ok) { return ok ? Optional.of(() -> username) : Optional.empty(); }
	}

	public record Authentication(Function<Object, Optional<Principal>> auth, String realm) {
		public Authentication withRealm(String realm) { return new Authentication(auth, realm); }

		public Handler build() {
			return tx -> {
				var header = tx.x.getRequestHeaders().getFirst("Authorization");
				var up = (header == null ? ":" : new String(Base64.getDecoder().decode(header.substring(6)), UTF_8)).split(":", 2);
				if (auth.apply(new UsernameAndPassword(up[0], up[1].toCharArray())).isEmpty()) {
					tx.x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
					tx.code = 401;
				}
			};
		}
	}

	public static Authentication httpBasicAuthentication(Function<Object, Optional<Principal>> auth) { return new Authentication(auth, ""); }

	public static UHTTPD server() { return new UHTTPD(); }

	record Route(String method, String regex, Handler[] handlers) {}

	final List<Route> routes = new ArrayList<>();
	final List<HttpServer> servers = new ArrayList<>();
	HttpsServer https;
	int backlog;
	String address;

	public UHTTPD withBacklog(int backlog) { this.backlog = backlog; return this; }
	public UHTTPD withHttpAddress(String address) { this.address = address; return this; }
	public UHTTPD withHttp(int port) throws IOException { return add(HttpServer.create(), port); }
	public UHTTPD withoutHttp() { return this; }
	public UHTTPD withHttpsAddress(String address) { return withHttpAddress(address); }
	public UHTTPD withHttps(int port) throws IOException { return add(https = HttpsServer.create(), port); }
	public UHTTPD withKeyStoreFile(Path file) { return sslProperty("keyStore", file.toString()); }
	public UHTTPD withKeyStorePassword(char[] password) { return sslProperty("keyStorePassword", new String(password)); }
	public UHTTPD withKeyPassword(char[] password) { return this; }
	public UHTTPD withKeyStoreType(String type) { return sslProperty("keyStoreType", type); }
	public UHTTPD get(String regex, Handler... handlers) { return route("GET", regex, handlers); }
	public UHTTPD post(String regex, Handler... handlers) { return route("POST", regex, handlers); }
	public UHTTPD delete(String regex, Handler... handlers) { return route("DELETE", regex, handlers); }

	UHTTPD sslProperty(String name, String value) { System.setProperty("javax.net.ssl." + name, value); return this; }
	UHTTPD route(String method, String regex, Handler[] handlers) { routes.add(new Route(method, regex, handlers)); return this; }

	UHTTPD add(HttpServer server, int port) throws IOException {
		server.bind(new InetSocketAddress(address, port), backlog);
		server.createContext("/", this::handle);
		servers.add(server);
		return this;
	}

	public UHTTPD classpathResources(String regex, String base) {
		return get(regex, tx -> {
			var name = base + tx.path().toString().replaceFirst(regex, "$1");
			try (var in = getClass().getClassLoader().getResourceAsStream(name)) {
				if (in == null)
					tx.code = 404;
				else
					tx.responseType(URLConnection.guessContentTypeFromName(name)).response(in.readAllBytes());
			}
		});
	}

	public UHTTPD build() throws IOException {
		if (https != null)
			try {
				https.setHttpsConfigurator(new HttpsConfigurator(javax.net.ssl.SSLContext.getDefault()));
			} catch (Exception e) {
				throw new IOException(e);
			}
		return this;
	}

	public void run() {
		servers.forEach(HttpServer::start);
		for (;;)
			java.util.concurrent.locks.LockSupport.park();
	}

	public void close() { servers.forEach(s -> s.stop(0)); }

	void handle(HttpExchange x) throws IOException {
		var tx = new Transaction(x);
		for (var r : routes) {
			if (r.method.equals(x.getRequestMethod()) && x.getRequestURI().getPath().matches(r.regex)) {
				tx.code = 200;
				try {
					for (var h : r.handlers)
						if (tx.code == 200)
							h.handle(tx);
				} catch (Exception e) {
					tx.code = 500;
					tx.response(e.toString());
				}
				break;
			}
		}
		x.sendResponseHeaders(tx.code, tx.body.length == 0 ? -1 : tx.body.length);
		x.getResponseBody().write(tx.body);
		x.close();
	}

	public static class Transaction {
		final HttpExchange x;
		int code = 404;
		byte[] body = {};

		Transaction(HttpExchange x) { this.x = x; }

		public Path path() { return Paths.get(x.getRequestURI().getPath()); }

		public Content request() throws IOException {
			var form = new Content();
			for (var pair : new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				var kv = pair.split("=", 2);
				if (kv.length == 2)
					form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
			}
			return form;
		}

		public Transaction responseType(String type) {
			if (type != null)
				x.getResponseHeaders().set("Content-Type", type);
			return this;
		}

		public void response(Object response) { body = response instanceof byte[] b ? b : response.toString().getBytes(UTF_8); }
	}

	public static class Content extends HashMap<String, String> {
		public Optional<Named> ofNamed(String name) { return Optional.ofNullable(get(name)).map(Named::new); }
		public Named asNamed(String name) { return new Named(get(name)); }
		public Named asFormData(String name) { return asNamed(name); }
	}

	public record Named(String asString) {
		public Optional<String> ofString() { return Optional.ofNullable(asString); }
	}
}
