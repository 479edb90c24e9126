/*
 * Creates HTTPRemoteProvider instances for service lookup, reporting a fixed weight of 0 to rank
 * against other factories.
 */
package com.sshtools.volman.remote.http;

import com.sshtools.volman.core.RemoteProvider;
import com.sshtools.volman.core.RemoteProviderFactory;

public class HTTPRemoteProviderFactory implements RemoteProviderFactory {

	public int getWeight() {
		return 0;
	}

	@Override
	public RemoteProvider create() {
		return new HTTPRemoteProvider();
	}

}
