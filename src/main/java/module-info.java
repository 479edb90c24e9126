/**
 * Registers the HTTP remote factory as a service and opens the web resources for classpath
 * serving.
 */
module com.sshtools.volman.remote.http {
	requires java.logging;
	requires java.json;
	requires com.sshtools.volman.core;
	requires transitive com.sshtools.uhttpd;
	
	opens web;
	
	provides com.sshtools.volman.core.RemoteProviderFactory with com.sshtools.volman.remote.http.HTTPRemoteProviderFactory;

}
