// Host stand-in.
package com.sshtools.volman.core;

public enum FileSystemType { EXT4, XFS }
