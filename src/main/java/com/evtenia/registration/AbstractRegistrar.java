/*
 * Base Registrar that keeps three Properties sets: user data to be sent, system settings that
 * steer the transport, and output returned by the server, leaving register() to subclasses. The
 * getters return the live Properties objects, so changes made by callers affect what register
 * uses. The load methods merge into the existing entries and always close the given stream, even
 * when loading fails, while the store methods leave their stream open.
 */
package com.evtenia.registration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Class AbstractRegistrar
 */
public abstract class AbstractRegistrar implements Registrar {
    
    protected Properties userProperties = null;
    protected Properties systemProperties = null;
    protected Properties outputProperties = null;
    
    /**
     * Constructor AbstractRegistrar
     */
    public AbstractRegistrar() {
        // Created in the constructor so subclass constructors, such as HttpRegistrar's, can add
        // defaults straight away.
        userProperties = new Properties();
        systemProperties = new Properties();
        outputProperties = new Properties();
    }
    
    public void setUserProperty(String key,String value) {
        userProperties.setProperty(key,value);
    }
    
    public String getUserProperty(String key) {
        return userProperties.getProperty(key);
    }
    
    public void setSystemProperty(String key,String value) {
        systemProperties.setProperty(key,value);
    }
    
    public String getSystemProperty(String key) {
        return systemProperties.getProperty(key);
    }
    
    public String getOutputProperty(String key) {
        return outputProperties.getProperty(key);
    }
    
    public Properties getUserProperties() {
        return userProperties;
    }
    
    public Properties getSystemProperties() {
        return systemProperties;
    }
    
    public Properties getOutputProperties() {
        return outputProperties;
    }
    
    /**
     * Properties.load adds to or overwrites existing keys and never clears the set; the finally
     * block closes the stream even when parsing throws.
     */
    public void loadUserProperties(InputStream is) throws IOException {
        try {
            userProperties.load(is);
        } finally {
            is.close();
        }
    }
    
    public void loadSystemProperties(InputStream is) throws IOException {
        try {
            systemProperties.load(is);
        } finally {
            is.close();
        }
    }
    
    public void storeUserProperties(OutputStream os,String comments) 
        throws IOException {
        userProperties.store(os,comments);
    }
    
    public void storeSystemProperties(OutputStream os,String comments) 
        throws IOException {
        systemProperties.store(os,comments);
    }
    
    public void storeOutputProperties(OutputStream os,String comments) 
        throws IOException {
        outputProperties.store(os,comments);
    }
    
    public abstract void register() throws RegistrationException;
    
  
}
