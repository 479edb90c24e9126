module com.sshtools.volman.core { requires java.json; exports com.sshtools.volman.core; uses com.sshtools.volman.core.RemoteProviderFactory; }
