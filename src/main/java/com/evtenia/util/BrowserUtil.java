package com.evtenia.util;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens web pages with the desktop's browser command.
 */
public class BrowserUtil
{
	private static Logger LOGGER = LoggerFactory.getLogger(BrowserUtil.class);

	/**
	 * A failure to start the browser is logged, not thrown.
	 */
	public static void openURL(String url)
	{
		String os = System.getProperty("os.name");
		String[] command;
		if (os.startsWith("Windows"))
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		else if (os.startsWith("Mac"))
			command = new String[] { "open", url };
		else
			command = new String[] { "xdg-open", url };
		try
		{
			new ProcessBuilder(command).start();
		}
		catch (IOException exp)
		{
			LOGGER.error("Unable to open " + url, exp);
		}
	}
}
