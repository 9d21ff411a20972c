package de.renmevio.neueapps;

/**
 * Outer holder for manifest constants; it declares no members itself.
 */
public final class Manifest {

}
