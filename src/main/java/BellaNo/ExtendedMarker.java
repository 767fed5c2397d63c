/*
 * Marker subtype that declares no members of its own.
 */
package BellaNo;

public interface ExtendedMarker extends Marker {
}
