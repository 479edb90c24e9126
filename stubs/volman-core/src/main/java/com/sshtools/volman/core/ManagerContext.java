// Host stand-in.
package com.sshtools.volman.core;

import java.nio.file.*;
import java.util.*;
import javax.json.Json;

public record ManagerContext(SpaceManager getSpaceManager) {
	public ManagerContext(String folder) { this(new SpaceManager(new StorageProvider(Path.of(folder)), new HashMap<>())); }

	public StorageProvider getStorageProvider() { return getSpaceManager.storageProvider(); }
	public List<StorageProvider> getStorageProviders() { return List.of(getStorageProvider()); }
	public UserProvider getUserProvider() { return new UserProvider(); }

	public static void main(String[] args) throws Exception {
		var provider = ServiceLoader.load(RemoteProviderFactory.class).findFirst().orElseThrow().create();
		provider.init(new ManagerContext(args[1]), Json.createReader(Files.newBufferedReader(Path.of(args[0]))).readObject());
		System.exit(provider.start());
	}
}
