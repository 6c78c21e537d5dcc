/*
 * Registrar that posts the user properties as a form-encoded body to the URL in the system
 * property "registration.URL" and reads the reply, in Properties format, into outputProperties.
 * Success needs HTTP 200 and a reply property "registration.success" equal to "true"; otherwise
 * the server's "registration.error" text, or a generic message, becomes a RegistrationException.
 * Any IOException along the way is wrapped the same way, so callers handle a single exception
 * type.
 */
package com.evtenia.registration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class HttpRegistrar
 */
public class HttpRegistrar extends AbstractRegistrar {
    
    private static Logger LOGGER = LoggerFactory.getLogger(HttpRegistrar.class);
    private static final int BUFFER_SIZE = 1024;
    
    /**
     * Constructor HttpRegistrar
     */
    public HttpRegistrar() {
        systemProperties.put("registration.requestMethod","POST");        
    }
    
    /**
     * Submits the registration by invoking the associated servlet.
     */
    public void register() throws RegistrationException {
        
        // Get the servlet URL to invoke
        String servletURL = systemProperties.getProperty("registration.URL");
        // A missing, empty or whitespace-only URL is rejected before any connection is opened.
        if (servletURL==null || servletURL.trim().length()==0) {
            throw new RegistrationException(
                "System Property \"registration.URL\" must be supplied. ");
        }
        
        URL url = null;
        HttpURLConnection urlConnection = null;    
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {

            // URL
            url = new URL(servletURL);
            
            //  Open a connection
            urlConnection = (HttpURLConnection)url.openConnection();
            
            // Setup connection properties
            urlConnection.setDoInput(true);
            // With doOutput set, the later call to getOutputStream makes HttpURLConnection send a
            // POST.
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
                
            // Get the output stream and write all user properties
            bos = new BufferedOutputStream(urlConnection.getOutputStream(),BUFFER_SIZE);
            // The body is key=value pairs joined by '&', each part URL-encoded with the platform
            // default encoding, so registration.city=New York is sent as
            // registration.city=New+York.
            StringBuffer data  = new StringBuffer(BUFFER_SIZE);
            Set keySet = userProperties.keySet();
            // The keys come from a hash-based key set, so pairs go out in no particular order.
            String[] keys = new String[keySet.size()];
            keys = (String[])keySet.toArray(keys);
            for (int i=0;i<keys.length;i++) {
                String value = userProperties.getProperty(keys[i]);
                data.append(URLEncoder.encode(keys[i]));
                data.append("=");
                data.append(URLEncoder.encode(value));
                // No '&' follows the last pair, and an empty user property set sends an empty
                // body.
                if (i<(keys.length-1)) {
                    data.append("&");
                }
            }
            
            // Write all user properties into targetURL
            bos.write(data.toString().getBytes());
            bos.flush();
            // Closing the output ends the request body before the response is requested.
            bos.close();        
               
            // Get the input streams (from the URLConnection).            
            bis = new BufferedInputStream(urlConnection.getInputStream(),BUFFER_SIZE);
                        
            // Check response status code
            if (urlConnection.getResponseCode()!=HttpURLConnection.HTTP_OK) {
                // getInputStream already throws IOException for error statuses such as 404 or 500,
                // so those reach the catch below; other codes other than 200, such as 201, arrive
                // here.
                throw new RegistrationException(urlConnection.getResponseMessage());
            }
                                    
            // Extract the output properties from the input stream.
            outputProperties.load(bis);
            bis.close();
               
            // If the registration is not successful, construct an exception               
            String successStr = outputProperties.getProperty("registration.success");            
            // A reply with no success flag counts as a failure.
            if (successStr==null) {
                throw new RegistrationException("Registration failed for an unknown reason. ");
            }
                     
            // Any value other than exactly "true" fails, for example "TRUE" or "yes".
            if (!successStr.equals("true")) {
                String errMsg = outputProperties.getProperty("registration.error");     
                if (errMsg==null) {
                    throw new RegistrationException("Registration failed for an unknown reason. ");
                } else {
                    throw new RegistrationException(errMsg);
                }
            }
            
        } catch (IOException exp) {
            // The wrapped exception keeps only the toString text of the IOException.
            throw new RegistrationException(exp);
        } finally {
            // Close failures are only logged, so they never replace an exception that is already
            // propagating.
            try {
                if (bis!=null) {bis.close();}
                if (bos!=null) {bos.close();}
            } catch (Exception exp) {
                LOGGER.error(exp.getMessage(), exp);
            }
        }
    }
    
    // Test
    public static void main(String args[]) throws Exception {
        // Manual test: loads the class by name, registers a single first name against a fixed
        // servlet URL and prints the returned properties.
        Registrar r = (Registrar) Class
        .forName("com.evtenia.registration.HttpRegistrar").newInstance();
        r.setSystemProperty("registration.URL","http://registration.example/servlet/development.RegistrationServlet");
        r.setUserProperty("registration.firstName","Jordan");
        r.register();
        r.getOutputProperties().list(System.out);
    }
}
