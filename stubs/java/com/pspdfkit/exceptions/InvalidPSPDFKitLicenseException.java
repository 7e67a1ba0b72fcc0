package com.pspdfkit.exceptions;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): thrown when the licence does not allow an
 * operation. An Error, as its callers catch it.
 */
public class InvalidPSPDFKitLicenseException extends Error {

    public InvalidPSPDFKitLicenseException(String message) {
        super(message);
    }
}
