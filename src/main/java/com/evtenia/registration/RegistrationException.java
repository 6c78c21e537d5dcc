/*
 * Checked exception that HttpRegistrar throws for a missing URL, a bad HTTP status, a failed
 * server reply or an I/O error.
 */
package com.evtenia.registration;

/**
 * Class RegistrationException
 */
public class RegistrationException extends Exception {    
    
    /**
     * Constructor RegistrationException
     */
    public RegistrationException() {
        super();
    }

    /**
     * Constructor RegistrationException
     */
    public RegistrationException(String error) {
        super(error);
    }
    
    /**
     * Constructor RegistrationException
     */
    public RegistrationException(Exception exp) {
        // Only the cause's toString text is kept, not the cause itself or its stack trace.
        this(exp.toString());
    }
}
