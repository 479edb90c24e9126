// Host stand-in.
package com.sshtools.volman.core;

import java.io.IOException;
import java.nio.file.*;
import java.util.List;

public record StorageProvider(Path folder) {
	public List<VolumeGroup> getVolumeGroups() throws IOException { return List.of(new VolumeGroup(folder.getFileName() + "", getFree(), getSize(), folder)); }
	public long getFree() throws IOException { return Files.getFileStore(folder).getUsableSpace(); }
	public long getSize() throws IOException { return Files.getFileStore(folder).getTotalSpace(); }
}
