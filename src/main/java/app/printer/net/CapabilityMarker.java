/*
 * Declares an interface with no members, so implementing it adds no behaviour.
 */
package app.printer.net;

public interface CapabilityMarker {

}
