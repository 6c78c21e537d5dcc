/*
 * Reads JVM system properties once, at class initialization, into public constants for the
 * operating system, the Java runtime, gap.home and the line separator. It also offers simple OS
 * checks on the cached name.
 */
package com.evtenia.util;

public class SystemInfo 
{
	/**
	 * A property that is not set leaves its constant null.
	 */
	public static final String OS_NAME=getOSName();
	public static final String OS_VERSION=getOSVersion();
	public static final String OS_ARCH=getOSArch();
	public static final String JAVA_VERSION=getJavaVersion();
	public static final String JAVA_VENDOR=getJavaVendor();
	public static final String JAVA_HOME=getJavaHome();
	/**
	 * gap.home is not a standard JVM property, so it stays null unless it is supplied, for example
	 * with -D on the command line.
	 */
	public static final String GAP_HOME=getGAPHome();
	public static final String NEW_LINE=getNewLine();

	private static final String getOSName()
	{
		return System.getProperty("os.name");
	}
	
	private static final String getOSVersion()
	{
		return System.getProperty("os.version");
	}

	private static final String getOSArch()
	{
		return System.getProperty("os.arch");
	}
	
	private static final String getJavaVersion()
	{
		return System.getProperty("java.version");
	}

	private static final String getJavaVendor()
	{
		return System.getProperty("java.vendor");
	}

	private static final String getJavaHome()
	{
		return System.getProperty("java.home");
	}

	private static final String getGAPHome()
	{
		return System.getProperty("gap.home");
	}

	private static final String getNewLine()
	{
		return System.getProperty("line.separator");
	}
	
	/**
	 * Matches any OS name that contains "windows" in any letter case.
	 */
	public static boolean isWindows()
	{
		return OS_NAME.toLowerCase().contains("windows");
	}
	
	/**
	 * Matches any OS name that contains "linux" in any letter case.
	 */
	public static boolean isLinux()
	{
		return OS_NAME.toLowerCase().contains("linux");
	}
}
