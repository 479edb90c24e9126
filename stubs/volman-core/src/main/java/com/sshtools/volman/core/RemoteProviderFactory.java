// Host stand-in.
package com.sshtools.volman.core;

public interface RemoteProviderFactory { RemoteProvider create(); }
