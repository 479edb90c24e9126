// Host stand-in.
package com.sshtools.volman.core;

import java.nio.file.Path;

public record VolumeGroup(String getName, long getFree, long getSize, Path getPath) {}
