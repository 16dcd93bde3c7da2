/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.zalleno.android.fishgarden;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "jp.zalleno.android.fishgarden.permission.C2D_MESSAGE";
	};

}
