/*
 * Runs an embedded HTTP server that exposes the volume manager as a JSON REST API behind HTTP
 * basic authentication, and serves static files from the classpath directory web on the same port.
 * The service objects are captured in init, and start reads the configuration to build the routes,
 * listeners and TLS settings. Each route handler reads its input from the request path or body,
 * calls the space manager, and writes JSON built by spaceJson or volumeGroupJson.
 */
package com.sshtools.volman.remote.http;

import static com.sshtools.uhttpd.UHTTPD.httpBasicAuthentication;

import com.sshtools.uhttpd.UHTTPD;
import com.sshtools.uhttpd.UHTTPD.Transaction;
import com.sshtools.uhttpd.UHTTPD.UsernameAndPassword;
import com.sshtools.volman.core.FileSystemType;
import com.sshtools.volman.core.ManagerContext;
import com.sshtools.volman.core.RemoteProvider;
import com.sshtools.volman.core.Sizes;
import com.sshtools.volman.core.Space;
import com.sshtools.volman.core.SpaceManager;
import com.sshtools.volman.core.StorageProvider;
import com.sshtools.volman.core.UserProvider;
import com.sshtools.volman.core.VolumeGroup;

import java.io.IOException;
import java.nio.file.Paths;
import java.security.Principal;
import java.util.Optional;
import java.util.UUID;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * HTTP headless implementation that utilises the {@link UHTTPD}
 * HTTPD implementation.
 * <p>
 * Provides REST API implementations of volman itself, and also serves static
 * web resources from the resource bundle <i>web</i> in this module utilising
 * the same HTTP server and on the same port.
 * </p>
 */
public class HTTPRemoteProvider implements RemoteProvider {

	/**
	 * These fields are filled only by init, so start and every handler need init to have been
	 * called first.
	 */
	private JsonObject configuration;
	private ManagerContext managerContext;
	private SpaceManager spaceManager;
	private StorageProvider storageProvider;
	private UserProvider userProvider;

	/**
	 * Constructor.
	 */
	public HTTPRemoteProvider() {
	}

	@Override
	public void init(ManagerContext managerContext, JsonObject configuration) {
		this.managerContext = managerContext;
		this.configuration = configuration;
		this.spaceManager = managerContext.getSpaceManager();
		this.storageProvider = managerContext.getStorageProvider();
		this.userProvider = managerContext.getUserProvider();

	}

	@Override
	public int start() throws IOException {

		// Every API route below shares this one authenticator, and the realm defaults to Volman.
		var auth = httpBasicAuthentication(
				creds -> httpAuth((UsernameAndPassword) creds)).
				withRealm(configuration.getString("realm", "Volman")).build();

		// The route patterns are regular expressions. Handlers for /space/... take the space UUID
		// from the last path segment.
		var bldr = UHTTPD.server().
				withBacklog(configuration.getInt("backlog", 50)).
				get("/volume-groups", auth, this::volumeGroups).
				get("/spaces", auth, this::spaces).
				post("/space/increase/.*", auth, this::increase).
				post("/space", auth, this::createSpace).
				get("/space/.*", auth, this::space).
				delete("/space/.*", auth, this::deleteSpace).
				classpathResources("(.*)", "web");

		// With no "http" object, the top-level bind and port are used (default localhost:8080). An
		// "http" object with enabled false turns plain HTTP off. Otherwise the object's own bind
		// and port apply.
		if (!configuration.containsKey("http")) {
			bldr = bldr.withHttpAddress(configuration.getString("bind", "localhost")).
					withHttp(configuration.getInt("port", 8080));
		} else if (configuration.containsKey("http") && !configuration.getJsonObject("http").getBoolean("enabled", true)) {
			bldr = bldr.withoutHttp();
		} else {
			var http = configuration.getJsonObject("http");
			bldr = bldr.withHttpAddress(http.getString("bind", "localhost")).
					withHttp(http.getInt("port", 8080));
		}

		// HTTPS is on only when an "https" object is present and not disabled, and its port
		// defaults to 8443. The keyStore settings are read from the top level, not from inside
		// "https". Its "file" entry has no default, so a keyStore object without it throws.
		if (configuration.containsKey("https") && configuration.getJsonObject("https").getBoolean("enabled", true)) {
			var https = configuration.getJsonObject("https");
			bldr = bldr.withHttpsAddress(https.getString("bind", "localhost")).
					withHttps(https.getInt("port", 8443));
			if (configuration.containsKey("keyStore")) {
				var keyStore = configuration.getJsonObject("keyStore");
				bldr = bldr.withKeyStoreFile(Paths.get(keyStore.getString("file"))).
						withKeyStorePassword(keyStore.getString("storePassword", "changeit").toCharArray()).
						withKeyPassword(keyStore.getString("password", "changeit").toCharArray()).
						withKeyStoreType(keyStore.getString("type", "JKS"));
			}
		}

		// try-with-resources closes the server once run returns, and only then does start return
		// 0.
		try (var httpd = bldr.build()) {
			httpd.run();
		}
		return 0;

	}

	/**
	 * Only size is required: a missing size makes orElseThrow throw NoSuchElementException. Group,
	 * uuid, label and type are optional. Type must exactly match a FileSystemType constant name,
	 * or valueOf throws IllegalArgumentException.
	 */
	void createSpace(Transaction tx) throws IOException {
		var content = tx.request();
		tx.responseType("text/json").
				response(spaceJson(userProvider, managerContext.getSpaceManager().createSpace(
						content.ofNamed("group").map(
								u -> u.asString()),
						content.asNamed("size").ofString().map(u -> Sizes.parseSize(u)).orElseThrow(),
						content.ofNamed("uuid").map(u -> UUID.fromString(u.asString())),
						content.ofNamed("label").map(u -> u.asString()),
						content.ofNamed("type").map(u -> FileSystemType.valueOf(u.asString())))).build());
	}

	/**
	 * A last path segment that is not a UUID makes UUID.fromString throw. No response body is
	 * written.
	 */
	void deleteSpace(Transaction tx) throws IOException {
		spaceManager.deleteSpace(UUID.fromString(tx.path().getFileName().toString()));
	}

	/**
	 * An empty or absent configured username accepts any credentials. Otherwise both username and
	 * password must match the configuration, with the password char array turned into a String for
	 * the comparison.
	 */
	Optional<Principal> httpAuth(UsernameAndPassword creds) {
		var username = configuration.getString("username", "");
		return creds.result(username.equals("") ||
				( ( username.equals(creds.username()) && 
				configuration.getString("password", "").equals(
						new String(creds.password())))));
	}

	/**
	 * A leading plus sign means relative growth: "+X" calls increaseSpace with the parsed X, and a
	 * plain "X" calls increaseSpaceTo, which sets X as the target size.
	 */
	void increase(Transaction tx) throws IOException {
		var amount = tx.request().asFormData("amount").asString();
		var uuid = UUID.fromString(tx.path().getFileName().toString());
		if(amount.startsWith("+")) {
			spaceManager.increaseSpace(uuid, Sizes.parseSize(amount.substring(1)));
		}
		else {
			spaceManager.increaseSpaceTo(uuid, Sizes.parseSize(amount));
		}
	}

	void space(Transaction tx) throws IOException {
		tx.
		responseType("text/json").
		response(spaceJson(userProvider, spaceManager.getSpace(
				UUID.fromString(tx.path().getFileName().toString()))).
				build());
	}

	/**
	 * The uid and gid are looked up by owner and group name through the given user provider. The
	 * space's volume is nested as its own object.
	 */
	JsonObjectBuilder spaceJson(UserProvider userProvider, Space s) throws IOException {
		var vol = s.getVolume();
		return Json.createObjectBuilder().add("label", s.getLabel()).
				add("uuid", s.getUUID().toString()).
				add("free", s.getFree()).
				add("size", s.getSize()).
				add("owner", s.getOwner().getName()).
				add("uid", userProvider.getUID(s.getOwner().getName())).
				add("group", s.getGroup().getName()).
				add("gid", userProvider.getGID(s.getGroup().getName())).
				add("mounted", s.isMounted()).
				add("shared", s.isShared()).
				add("uuid", s.getUUID().toString()).add("volume",
						Json.createObjectBuilder().add("name", vol.getName()).
								add("uuid", vol.getUuid()).add("size", vol.getSize()).
								add("path", vol.getPath().toString()).build());
	}

	JsonObjectBuilder volumeGroupJson(VolumeGroup vg) throws IOException {
		return Json.createObjectBuilder().add("name", vg.getName()).
				add("free", vg.getFree()).
				add("size", vg.getSize()).
				add("path", vg.getPath().toString());
	}

	/**
	 * All storage providers are walked here, not only the single storageProvider field, so groups
	 * from every provider appear in one flat array.
	 */
	void volumeGroups(Transaction req) throws IOException {
		var arr = Json.createArrayBuilder();
		for (var prov : managerContext.getStorageProviders()) {
			for (var vg : prov.getVolumeGroups()) {
				arr.add(volumeGroupJson(vg));
			}
		}
		req.responseType("text/json").response(arr.build());
	}

	/**
	 * Only valid spaces are listed, and only by UUID, so clients fetch details per space. Free and
	 * size come from the storage provider captured in init.
	 */
	void spaces(Transaction req) throws IOException {
		var arr = Json.createArrayBuilder();
		spaceManager.getSpaces().stream().
				filter(s -> s.isValid()).
				forEach(s -> arr.add(s.getUUID().toString()));
		req.responseType("text/json").
				response(Json.createObjectBuilder().
						add("free", storageProvider.getFree()).
						add("size", storageProvider.getSize()).
						add("spaces", arr).build());
	}
}
