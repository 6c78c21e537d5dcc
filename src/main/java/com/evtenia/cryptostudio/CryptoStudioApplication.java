/*
 * Starts the desktop application: main sets up logging, tries the system look and feel, builds and
 * shows the main window, and then passes on the command-line arguments so that a file given at
 * launch is opened.
 */
package com.evtenia.cryptostudio;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptoStudioApplication 
{
	
	private static Logger LOGGER=LoggerFactory.getLogger(CryptoStudioApplication.class);
	private CryptoStudio studio=null;
	
	public CryptoStudioApplication( String[] args )
	{
		Log4jInitializer.init();
		
		try
		{ 
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch( Exception exp )
		{
			LOGGER.error( exp.getMessage(), exp );
		}
				
		studio = new CryptoStudio();
		// The saved extended state is applied before the frame becomes visible, so a window saved
		// as maximized opens maximized.
		studio.setExtendedState( GAPPreferences.getInstance().getExtendedState() );
		studio.setVisible( true );
		
		if( args != null )
			studio.setArguments( args );
	}
	
	public static void main( String[] args )
	{
		new CryptoStudioApplication( args );
	}
	
	/**
	 * These delegates give a host a way to reach the window's about, preferences and exit actions.
	 */
	public void showAboutDialog()
	{
		studio.showAboutDialog();
	}
	
	public void showPreferencesDialog()
	{
		studio.showPreferencesDialog();
	}
	
	public void quit()
	{
		studio.exit();
	}
	
}
