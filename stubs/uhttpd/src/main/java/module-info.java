module com.sshtools.uhttpd { requires jdk.httpserver; exports com.sshtools.uhttpd; }
