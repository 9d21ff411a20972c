package de.renmevio.neueapps;

/**
 * Holder for manifest constants; permission names are in the nested class permission.
 */
public final class Manifest {

	public static final class permission {
		/**
		 * Package-scoped C2D_MESSAGE permission name used when GCM delivers messages here.
		 */
		public static final String C2D_MESSAGE="de.renmevio.neueapps.permission.C2D_MESSAGE";
	}
}
