// Host stand-in.
package com.sshtools.volman.core;

public class Sizes {
	public static long parseSize(String size) {
		var upper = size.toUpperCase();
		return Long.parseLong(upper.replaceAll("[KMGT]$", "")) << 10 * ("KMGT".indexOf(upper.charAt(upper.length() - 1)) + 1);
	}
}
