package com.evtenia.registration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Interface Registrar
 */
public interface Registrar {
    
    public static final String KEY_REGISTRATION_ID = "registration.ID";
    public static final String KEY_PRODUCT_NAME = "registration.productName";
    public static final String KEY_PRODUCT_VERSION = "registration.productVersion";
    public static final String KEY_OS_NAME = "registration.osName";
    public static final String KEY_OS_VERSION = "registration.osVersion";
    public static final String KEY_FIRST_NAME = "registration.firstName";
    public static final String KEY_MIDDLE_INITIAL = "registration.middleInitial";
    public static final String KEY_LAST_NAME = "registration.lastName";
    public static final String KEY_TITLE = "registration.title";
    public static final String KEY_COMPANY_NAME = "registration.companyName";
    public static final String KEY_ADDRESS_LINE_1 = "registration.addressLine1";
    public static final String KEY_ADDRESS_LINE_2 = "registration.addressLine2";
    public static final String KEY_CITY = "registration.city";
    public static final String KEY_STATE = "registration.state";
    public static final String KEY_ZIP_CODE = "registration.zipCode";
    public static final String KEY_COUNTRY = "registration.country";
    public static final String KEY_PHONE = "registration.phoneNumber";    
    public static final String KEY_FAX = "registration.faxNumber";
    public static final String KEY_EMAIL = "registration.emailAddress";

    
    /**
     * Sets user data.
     */
    public void setUserProperty(String key,String value);
    
    /**
     * Gets user data.
     */
    public String getUserProperty(String key);
    
    
    
    /**
     * Sets system property
     */
    public void setSystemProperty(String key,String value);
    
    /**
     * Gets system property
     */
    public String getSystemProperty(String key);
 
    /**
     * Gets registration data returned by the remote server
     */
    public String getOutputProperty(String key);
           
    public Properties getUserProperties();
    
    public Properties getSystemProperties();
    
    public Properties getOutputProperties();
      
    /**
     * Load the user properties from the specified stream
     * The stream is closed at the end of this method.
     */ 
    public void loadUserProperties(InputStream is) throws IOException;
    
    /**
     * Load the system properties from the specified stream
     * The stream is closed at the end of this method.
     */ 
    public void loadSystemProperties(InputStream is) throws IOException;
    
    /**
     * Write the user properties to the specified stream
     */ 
    public void storeUserProperties(OutputStream os,String comments) 
        throws IOException;
    
    /**
     * Write the system properties to the specified 
     * stream
     */
    public void storeSystemProperties(OutputStream os,String comments) 
        throws IOException;
        
    /**
     * Write the result properties to the specified stream
     */
    public void storeOutputProperties(OutputStream os,String comments) 
        throws IOException;
    
    /**
     * Submit the registration to the server
     * Gets output properties from the server.
     */
    public void register() throws RegistrationException;
    
    
    
}
