/*
 * Thrown by License.validate when a license belongs to a different product.
 */
package com.evtenia.license;

public class InvalidProductException extends LicenseException {
    

    public InvalidProductException() {
    }
    
    public InvalidProductException(String error) {
        super(error);
    }
    
}
