// Host stand-in.
package com.sshtools.volman.core;

import java.io.IOException;
import java.util.*;

public record SpaceManager(StorageProvider storageProvider, Map<UUID, Space> spaces) {
	public Space createSpace(Optional<String> group, long size, Optional<UUID> uuid, Optional<String> label, Optional<FileSystemType> type) throws IOException {
		var volumeGroup = storageProvider.getVolumeGroups().stream().filter(g -> g.getName().equals(group.orElse(g.getName()))).findFirst().orElseThrow();
		var id = uuid.orElseGet(UUID::randomUUID);
		spaces.put(id, new Space(label.orElse(id + ""), id, size, volumeGroup));
		return getSpace(id);
	}

	public void deleteSpace(UUID uuid) { spaces.remove(getSpace(uuid).getUUID()); }
	public void increaseSpace(UUID uuid, long by) { increaseSpaceTo(uuid, getSpace(uuid).getSize() + by); }
	public void increaseSpaceTo(UUID uuid, long size) { var s = getSpace(uuid); spaces.put(uuid, new Space(s.getLabel(), uuid, size, s.volumeGroup())); }
	public Space getSpace(UUID uuid) { return Optional.ofNullable(spaces.get(uuid)).orElseThrow(); }
	public Collection<Space> getSpaces() { return spaces.values(); }
}
