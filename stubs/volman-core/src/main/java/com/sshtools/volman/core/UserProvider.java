// Host stand-in.
package com.sshtools.volman.core;

import java.io.IOException;
import java.nio.file.*;

public class UserProvider {
	public int getUID(String user) throws IOException { return id("/etc/passwd", user); }
	public int getGID(String group) throws IOException { return id("/etc/group", group); }

	static int id(String file, String name) throws IOException {
		return Integer.parseInt(Files.readAllLines(Path.of(file)).stream().filter(l -> l.startsWith(name + ":")).findFirst().orElseThrow().split(":")[2]);
	}
}
