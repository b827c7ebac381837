package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesRepairableException (no registry serves Play
 * services here): Play services are there but need an update or to be enabled.
 */
public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Only a message here; Play services' version also carries a status code and a repair Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
