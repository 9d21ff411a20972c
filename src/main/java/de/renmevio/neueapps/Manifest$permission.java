package de.renmevio.neueapps;

public final class Manifest$permission {
	    /**
	     * Package-scoped C2D_MESSAGE permission name used when GCM delivers messages here.
	     */
	    public static final String C2D_MESSAGE="de.renmevio.neueapps.permission.C2D_MESSAGE";
}
