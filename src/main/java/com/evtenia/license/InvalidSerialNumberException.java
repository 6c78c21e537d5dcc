/*
 * Signals a serial-number failure; declared by the validate methods that take a serial number.
 */
package com.evtenia.license;

public class InvalidSerialNumberException extends LicenseException {

    public InvalidSerialNumberException() {
    }

    public InvalidSerialNumberException(String error) {
        super(error);
    }
}
