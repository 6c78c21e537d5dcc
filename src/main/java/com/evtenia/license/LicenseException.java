/*
 * Common checked base for the license errors, so callers can catch them together.
 */
package com.evtenia.license;

public class LicenseException extends Exception {


    public LicenseException() {
    }
    
    public LicenseException(String error) {
        super(error);
    }
    
}
