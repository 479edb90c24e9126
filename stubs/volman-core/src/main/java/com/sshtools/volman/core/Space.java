// Host stand-in.
package com.sshtools.volman.core;

import java.io.IOException;
import java.nio.file.*;
import java.nio.file.attribute.*;
import java.util.UUID;

public record Space(String getLabel, UUID getUUID, long getSize, VolumeGroup volumeGroup) {
	public record Volume(String getName, String getUuid, long getSize, Path getPath) {}

	public long getFree() { return getSize; }
	public boolean isMounted() { return false; }
	public boolean isShared() { return false; }
	public boolean isValid() { return true; }
	public UserPrincipal getOwner() throws IOException { return Files.getOwner(volumeGroup.getPath()); }
	public GroupPrincipal getGroup() throws IOException { return (GroupPrincipal) Files.getAttribute(volumeGroup.getPath(), "posix:group"); }
	public Volume getVolume() { return new Volume(volumeGroup.getName(), getUUID + "", getSize, volumeGroup.getPath()); }
}
