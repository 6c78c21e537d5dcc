/*
 * Serializable license record that ties a Product and Licensee to a type and a validity window
 * kept in milliseconds. The constructors stamp creationDate with the current time and derive
 * expirationDate from a day count, and getValidDays and setValidDays convert between the two.
 * validate(Product) checks the product first and then expiry, and only EVALUATION licenses can
 * expire. Key/value attributes travel with the license in a HashMap. LicenseValidator reads this
 * class out of a signed object.
 */
package com.evtenia.license;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class License
 */
public class License implements Serializable {

    /**
     * Fixed so that serialized licenses still deserialize after compatible changes to the class.
     */
    static final long serialVersionUID = -1634346346539771322L;
    public final static int EVALUATION = 1;
    public final static int PERMANENT = 2;
    private static int DEFAULT_LICENSE_TYPE = EVALUATION;
    private static final int DEFAULT_EVALUATION_PERIOD = 30;
    /**
     * 1000*60*60*24 = 86,400,000 ms, which fits in int before it is widened to long.
     */
    private static final long MILLIS_IN_DAY = 1 * 1000 * 60 * 60 * 24;
    private Product product = null;
    private Licensee licensee = null;
    private int licenseType = 0;
    private long creationDate = 0;
    private long expirationDate = 0;
    private String registrationID = null;
    private Map attributes = null;

    /**
     * Creates a license with the default type and evaluation period
     */
    public License(Product product, Licensee licensee) {
        this(product, licensee, DEFAULT_LICENSE_TYPE, DEFAULT_EVALUATION_PERIOD);
    }

    public License(Product product, Licensee licensee, int licenseType, int evalPeriod) {
        this.attributes = new HashMap();
        this.creationDate = System.currentTimeMillis();
        setProduct(product);
        setLicensee(licensee);
        setLicenseType(licenseType);
        setValidDays(evalPeriod);
    }

    /**
     * Returns number of licence days
     */
    public int getValidDays() {
        // Integer division truncates, so a window of 30.5 days returns 30.
        return (int) ((expirationDate - creationDate) / MILLIS_IN_DAY);
    }

    /**
     * Set number of licence days
     */
    public void setValidDays(int days) {
        // days is widened to long because MILLIS_IN_DAY is long, so 30 days adds 2,592,000,000 ms
        // without int overflow; the window always counts from creationDate, not from the time of
        // the call.
        this.expirationDate = (creationDate + (days * MILLIS_IN_DAY));
    }

    /**
     * Returns Licensee
     */
    public Licensee getLicensee() {
        return licensee;
    }

    /**
     * Sets Licensee
     *
     * @param   licensee Licensee
     */
    public void setLicensee(Licensee licensee) {
        this.licensee = licensee;
    }

    /**
     * Returns LicenseType
     */
    public int getLicenseType() {
        return licenseType;
    }

    /**
     * Sets LicenseType
     *
     * @param   type int
     */
    public void setLicenseType(int type) {
        licenseType = type;
    }

    /**
     * Returns Product
     */
    public Product getProduct() {
        return product;
    }

    /**
     * Sets Product
     *
     * @param   p Product
     */
    public void setProduct(Product p) {
        product = p;
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public long getCreationDate() {
        return creationDate;
    }

    /**
     * PERMANENT or any other type value never expires; an evaluation license counts as expired
     * from exactly expirationDate onward because the test uses >=.
     */
    public boolean isExpired() {
        if (licenseType == EVALUATION) {
            long now = System.currentTimeMillis();
            if (now >= expirationDate) {
                return true;
            }
        }
        return false;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public void setRegistrationID(String regID) {
        registrationID = regID;
    }

    /**
     * The product check runs first, so a license for the wrong product that has also expired
     * reports InvalidProductException.
     */
    public void validate(Product p) throws InvalidProductException, LicenseExpiredException {

        // Confirm this license belongs to specified product
        if (!this.product.isSame(p)) {
            throw new InvalidProductException("This license does not belong to the product "
                    + p);
        }

        // Check if the license has expired
        if (isExpired()) {
            throw new LicenseExpiredException("License is expired");
        }
    }
    
	public void validate(Product p, String serialNumber) throws
			InvalidProductException, LicenseExpiredException, InvalidSerialNumberException {
	}
}
