// Host stand-in.
package com.sshtools.volman.core;

public interface RemoteProvider {
	void init(ManagerContext managerContext, javax.json.JsonObject configuration);
	int start() throws java.io.IOException;
}
