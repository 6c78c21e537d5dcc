/*
 * Holds fixed product, release and vendor contact details as public string constants that other
 * code reads directly; nothing here is computed or loaded at run time.
 */
package com.evtenia.cryptostudio;

/**
 * Static class containing information about the installed product.
 */
public class ProductInformation {

	public static final String PRODUCT_CODE = "gap";
	public static final String PRODUCT_NAME = "GoAnywhere OpenPGP Studio";
	public static final String VERSION = "1.1.0";
	public static final String BUILD = "20171006";
	public static final String VENDOR_NAME = "Example Vendor";
	public static final String VENDOR_WEBSITE = "http://www.vendor.example";
	public static final String VENDOR_EMAIL = "support@vendor.example";
	public static final String PHONE = "555-0100 or 555-0199";
	public static final String COPYRIGHT = "2005-2017";

}
