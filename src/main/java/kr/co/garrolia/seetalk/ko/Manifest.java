/*
 * Holds the package-scoped C2D_MESSAGE permission name as a single string constant.
 */
package kr.co.garrolia.seetalk.ko;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "kr.co.garrolia.seetalk.ko.permission.C2D_MESSAGE";
	}
}
