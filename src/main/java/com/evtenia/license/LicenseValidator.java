/*
 * Checks signed license files against a public key, which is either passed in directly or taken
 * from a certificate in a JKS keystore, paired with a Signature engine for the named algorithm.
 * validateLicense(File...) deserializes a SignedObject while admitting only that class and byte
 * arrays. It then hands the object to validateLicense(SignedObject...), which verifies the
 * signature before unwrapping the License and calling its validate(Product, String). The one
 * Signature instance is shared by every call on a validator.
 */
package com.evtenia.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignedObject;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * Class LicenseValidator
 */
public class LicenseValidator {
    
    /**
     * Reused for every verification; SignedObject.verify initializes it with the key on each call.
     */
    private java.security.Signature signature = null;
    private PublicKey verificationKey = null;    
    
    /**
     * Creates instance
     */
    public LicenseValidator(
        File keyStoreFile,
        char[] keyStorePassword,
        String keyAlias,
        String signatureAlgorithm)
    throws
        KeyStoreException,
        NoSuchAlgorithmException,
        CertificateException,
        IOException {
            // An unknown algorithm name throws NoSuchAlgorithmException here, before the keystore
            // is opened.
            signature=java.security.Signature.getInstance(signatureAlgorithm);
            verificationKey = getPublicKey(
                keyStoreFile,
                keyStorePassword,
                keyAlias);
    }
    
    public LicenseValidator(
        PublicKey verificationKey,
        String signatureAlgorithm)
    throws
        NoSuchAlgorithmException {
            signature=java.security.Signature.getInstance(signatureAlgorithm);
            this.verificationKey = verificationKey;
    }
 
    /**
     * Validates a signed License in specified file.
     * @return   License
     */
    public License validateLicense(File licenseFile, Product p, String serialNumber)
    throws
        InvalidKeyException,
        SignatureException,
        LicenseExpiredException,
        InvalidProductException,
        InvalidSerialNumberException,
        IOException,
        ClassNotFoundException {

        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(
                new FileInputStream(licenseFile)) {
                // resolveClass is consulted for each class descriptor in the stream, so anything
                // other than SignedObject and byte[] (JVM name "[B", which SignedObject uses to
                // hold its content) is rejected before it is instantiated. The License itself is
                // deserialized later by getObject, from the signed bytes.
                protected Class resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!SignedObject.class.getName().equals(name)
                            && !"[B".equals(name)) {
                        throw new InvalidClassException(name,
                            "Unexpected class in license file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // A file whose first object is not a SignedObject fails either in the filter or at
            // this cast.
            SignedObject so = (SignedObject)in.readObject();
            return validateLicense(so, p, serialNumber);
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream beneath it, on success
            // or on exception.
            if (in!=null) {in.close();}
        }
    }
    
    /**
     * Validates the specified signed License.
     * @return   License
     */
    public License validateLicense(SignedObject signedLicense, Product p, 
    		String serialNumber)
    throws
        InvalidKeyException,
        SignatureException,
        IOException,
        ClassNotFoundException,
        InvalidProductException,
        LicenseExpiredException,
        InvalidSerialNumberException {

        // Verifying before getObject means the License bytes are deserialized only once they match
        // the key; a false result becomes a SignatureException.
        if (!signedLicense.verify(verificationKey,signature)) {
            throw new SignatureException("Signature verification failed");
        }
        
        // Throws ClassCastException if the signed content is not a License.
        License licenseKey = (License)signedLicense.getObject();
        licenseKey.validate(p, serialNumber);
        return licenseKey;
    }
    
    /**
     * Obtains public key from the keystore
     */
    private PublicKey getPublicKey(
        File keyStoreFile,
        char[] keyStorePassword,
        String keyAlias)
    throws
        KeyStoreException,
        NoSuchAlgorithmException,
        CertificateException,
        IOException {

        InputStream in = null;
        PublicKey verificationKey = null;
        try {
            // The keystore type is fixed to JKS; load throws IOException when the password is
            // wrong.
            KeyStore keyStore = KeyStore.getInstance("JKS");
            in = new FileInputStream(keyStoreFile);
            keyStore.load(in, keyStorePassword);
            Certificate cert = keyStore.getCertificate(keyAlias);
            // getCertificate returns null for an unknown alias, which is turned into a
            // KeyStoreException that names the alias.
            if (cert==null) {
                throw new KeyStoreException("Specified key not found: "+keyAlias); 
            }
            verificationKey = cert.getPublicKey();
            byte[] bytes = verificationKey.getEncoded();    
            for (int i = 0; i < bytes.length; i++)
            System.out.print(bytes[i] + ", ");        
            return verificationKey;            
        } finally {
            if (in!=null) {in.close();}
        }
    }

}
