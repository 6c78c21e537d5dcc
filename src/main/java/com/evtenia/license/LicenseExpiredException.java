/*
 * Thrown by License.validate when an evaluation license has passed its expiration time.
 */
package com.evtenia.license;

public class LicenseExpiredException extends LicenseException {

    public LicenseExpiredException() {
    }

    public LicenseExpiredException(String reason) {
        super(reason);
    }
}
