/*
 * Builds and runs the main application window, a frame with two tabs (key manager and tasks) laid
 * out in one grid column: the toolbar for the current tab in row 0, the tabs in row 1, a
 * keyring-location panel in row 2 and a status bar in row 3. The constructor creates the data
 * directories and loads preferences, then lays out the frame while a splash window is showing, and
 * finally deletes leftover report files. Menu and toolbar commands arrive through actionPerformed.
 * Global commands are handled here, and any other command is passed to whichever tab is selected.
 * Switching tabs rebuilds the menu bar, swaps the toolbar and saves the selected tab, and exit
 * saves the window size and state before disposing the frame.
 */
package com.evtenia.cryptostudio;

import com.install4j.api.launcher.ApplicationLauncher;
import com.evtenia.crypto.pgp.OpenPGPConstants;
import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
import com.evtenia.crypto.pgp.OpenPGPUtil;
import com.evtenia.gui.JFramePlus;
import com.evtenia.util.BrowserUtil;
import com.evtenia.util.ProgressEvent;
import com.evtenia.util.ProgressListener;
import com.evtenia.util.StatusEvent;
import com.evtenia.util.StatusListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileSystemView;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The frame is its own listener for menu and toolbar commands, tab changes, and status and
 * progress events, so child components only need a reference to this frame to drive the status bar
 * or trigger commands.
 */
public class CryptoStudio extends JFramePlus implements ActionListener, ChangeListener, StatusListener, ProgressListener 
{
	private static final long serialVersionUID = 6473247403405878281L;
	/**
	 * Page opened by the online-help command.
	 */
	private static final String ONLINE_HELP_URL="http://www.studio-vendor.example/products/openpgp-studio/documentation";
	/**
	 * Page opened when any link in the keyring panel's HTML text is clicked, whatever that link's
	 * own target is.
	 */
	private static final String WEBSITE="http://www.studio-vendor.example/products/openpgp-studio/automation";
	
	private static Logger LOGGER=LoggerFactory.getLogger(CryptoStudio.class);
	
	public static FileSystemView fileSystemView=FileSystemView.getFileSystemView();
	
	/**
	 * Registers the BouncyCastle JCA provider once, when the class loads, so it is available
	 * before any window or keyring code runs.
	 */
	static 
	{
		Security.addProvider(new BouncyCastleProvider());
	}
	
	private JTabbedPane  tabs=null;
	private OpenPGPKeyManagerPanel  keyManagerPanel=null;
	private OpenPGPTasksPanel  tasksPanel=null;
	private OpenPGPMenuBar menuBar=null;
	private OpenPGPKeyManagerToolBar keyManagerToolBar=null;
	private OpenPGPTasksToolBar tasksToolBar=null; 
	/**
	 * Holds the toolbar currently in the content pane; setToolBar removes it before adding a
	 * replacement, so only one toolbar occupies grid row 0.
	 */
	private JToolBar toolBar=null;
	private StatusBar statusBar=null;
	/**
	 * Read-only fields in the keyring panel; updateKeyringLocation writes the absolute paths of
	 * the current keyring files into them.
	 */
	private JTextField txtPublicKeyRing=null,txtSecretKeyRing=null;

	
	/**
	 * When true, exit disposes the frame without calling System.exit, which leaves the JVM running
	 * for its host.
	 */
	private boolean isApplet=false;
	/**
	 * Shared between components that open file choosers; stays null until something sets it.
	 */
	private File lastVisitedDirectory=null;
	
	public CryptoStudio() 
	{
		this( false );
	}
	
	public CryptoStudio( boolean applet )
	{
		super(ProductInformation.PRODUCT_NAME);
		
		isApplet = applet;
		
		LOGGER.info( "Starting " + ProductInformation.PRODUCT_NAME + " version " + ProductInformation.VERSION + "." );

		// Each directory is created before preferences are loaded and before removeTempReportFiles
		// lists the reports directory; the result of mkdirs is not checked.
		if( !GAPConstants.DATA_HOME_DIR.exists() )
		{
			GAPConstants.DATA_HOME_DIR.mkdirs();
		}
		
		if( !GAPConstants.CONFIG_DIR.exists() )
		{
			GAPConstants.CONFIG_DIR.mkdirs();
		}
		
		if( !GAPConstants.KEYS_DIR.exists() )
		{
			GAPConstants.KEYS_DIR.mkdirs();
		}
		
		if( !GAPConstants.LOGS_DIR.exists() )
		{
			GAPConstants.LOGS_DIR.mkdirs();
		}
		
		if( !GAPConstants.REPORTS_DIR.exists() )
		{
			GAPConstants.REPORTS_DIR.mkdirs();
		}
		
    	
		// Preferences must be loaded before initComponents, which reads the default keyrings, the
		// last visited tab and the saved window size from them.
		GAPPreferences.getInstance().loadSystemProperties();
		
		List<Image> logos = new ArrayList<Image>();
		
		logos.add(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/evtenia/cryptostudio/logo/logo_16x16.png")));
		logos.add(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/evtenia/cryptostudio/logo/logo_32x32.png")));
		logos.add(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/evtenia/cryptostudio/logo/logo_48x48.png")));
		logos.add(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/evtenia/cryptostudio/logo/logo_64x64.png")));
		
		setIconImages(logos);
		
		SplashWindow splash=new SplashWindow(this);
		splash.setVisible(true);
		splash.repaint();
		
		// Closing the window does nothing by itself; windowClosing routes it through exit so that
		// preferences are saved first.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() 
		{
			
			@Override
			public void windowClosing(WindowEvent evt)
			{
				exit();
			}
			
			@Override
			public void windowOpened(WindowEvent evt)
			{
				// Runs once the frame is first shown, so each toolbar's enabled state matches the
				// loaded data.
				updateToolBar();
			}
		});
		
		// Order matters: initComponents sets the preferred size, pack sizes the frame to it, and
		// setPreferredLocation centers the frame using that same size.
		initComponents();
		pack();
		setPreferredLocation();
		
		
		splash.setVisible(false);
		splash.dispose();
		
		removeTempReportFiles();
		
		System.gc();
	}
	
	/**
	 * Called from window closing, the exit command and the updater's shutdown request. A failure
	 * while saving is logged so that shutdown still goes ahead.
	 */
	public void exit()
	{
		try
		{
			GAPPreferences.getInstance().setWindowWidth( this.getSize().width );
			GAPPreferences.getInstance().setWindowHeight( this.getSize().height );
			GAPPreferences.getInstance().setExtendedState( this.getExtendedState() );
			GAPPreferences.getInstance().savePreferences();
		}
		catch( Exception exp )
		{
			LOGGER.error( "Unable to save " + ProductInformation.PRODUCT_NAME + " preferences.", exp );
		}
    	
		LOGGER.info( "Shutting down " + ProductInformation.PRODUCT_NAME + "." );
		setVisible( false );
		dispose();

		if( !isApplet )
    	{
    		System.exit( 0 );
    	}	
	}
	
	/**
	 * Compares command strings against the global commands first. Any unrecognized command goes to
	 * the key manager panel when tab 0 is selected, or to the tasks panel when tab 1 is selected,
	 * and is dropped for any other index.
	 */
	public void actionPerformed(ActionEvent evt) 
	{
		String cmd = evt.getActionCommand();
		
		if( cmd.equals( "cmd.exit" ) )
		{
			exit();
		}
		else if( cmd.equals( "cmd.preferences" ) )
		{
			showPreferencesDialog();
		}
		else if( cmd.equals( "cmd.onlineHelp" ) )
		{
			openURL( ONLINE_HELP_URL );
		}
		else if( cmd.equals( "cmd.register" ) )
		{
			CryptoStudioLicenseValidator.registerPermanentLicense( this );
		}
		else if( cmd.equals( "cmd.about" ) )
		{
			showAboutDialog();
		}
		else if( cmd.equals( "cmd.update" ) )
		{
			checkForUpdates();
		}
		else if( cmd.equals( "cmd.refresh" ) )
		{
			refreshFileView();
		}
		else
		{
			int selectedTab = tabs.getSelectedIndex();
			
			if( selectedTab == 0 )
			{
				keyManagerPanel.actionPerformed( cmd );
			}
			else if( selectedTab == 1 )
			{
				tasksPanel.actionPerformed( cmd );
			}
		}
	}
	
	/**
	 * Forwards status text from listened-to components to the status bar.
	 */
	public void statusChanged(StatusEvent evt) 
	{
		statusBar.setStatus( evt.getStatus() );
	}
	
	public void progressChanged(ProgressEvent evt)
	{
		statusBar.setProgress( evt.getProgress() );
	}

	/**
	 * The keyring panel is built first, so the text fields that updateKeyringLocation writes to
	 * exist before the key manager panel is constructed with a reference to this frame.
	 */
	private void initComponents()
	{
		getContentPane().setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		Component keyringLocationPanel = getCurrentKeyringPanel();

		tabs = new JTabbedPane();
		
		keyManagerPanel = new OpenPGPKeyManagerPanel( 	this, GAPPreferences.getInstance().getDefaultPublicKeyring(), 
														GAPPreferences.getInstance().getDefaultSecretKeyring() );
		tasksPanel = new OpenPGPTasksPanel( this );
		statusBar = new StatusBar();

		tabs.addTab( getBundleString( "tabKeyManager.text" ), keyManagerPanel );
		tabs.addTab( getBundleString( "tabPGPTasks.text" ), tasksPanel );
		// The saved tab is selected before the change listener is added, so this selection does
		// not trigger tabsChanged; tabsChanged is called explicitly once the layout is complete.
		// JTabbedPane rejects any index other than -1 or a valid tab.
		tabs.setSelectedIndex( GAPPreferences.getInstance().getLastVisitedTab() );
		
		menuBar = new OpenPGPMenuBar( this );
		keyManagerToolBar = new OpenPGPKeyManagerToolBar( this );
		tasksToolBar = new OpenPGPTasksToolBar( this );
		
		setJMenuBar( menuBar );
		setToolBar( keyManagerToolBar );

		// Row 0 is left free for the toolbar that setToolBar inserts.
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		// The tabs are the only row with vertical weight, so they take all extra height when the
		// window is resized.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets( 0, 0, 0, 0 );
		getContentPane().add( tabs, c );
		
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 0, 0, 3, 0 );
		getContentPane().add( keyringLocationPanel, c );
		
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 0, 0, 0, 0 );
		getContentPane().add( statusBar, c );
		
		tabs.addChangeListener( this );
		tabsChanged();

		// A stored width or height of zero means no size has been saved yet; the packed preferred
		// size is used instead.
		if( GAPPreferences.getInstance().getWindowWidth() == 0 )
			GAPPreferences.getInstance().setWindowWidth( getPreferredSize().width );
		
		if( GAPPreferences.getInstance().getWindowHeight() == 0 )
			GAPPreferences.getInstance().setWindowHeight( getPreferredSize().height );
		
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        Dimension newDesiredSize = new Dimension( GAPPreferences.getInstance().getWindowWidth(), GAPPreferences.getInstance().getWindowHeight() );
        
        // Example: on a 1920x1080 screen, a saved 1600x900 fits and is used as is. A saved
        // 2000x900 is too wide, so the else branch gives 1632x918, which is 85% of the screen on
        // each axis.
        if( screenSize.width >= newDesiredSize.width && screenSize.height >= newDesiredSize.height )
        {
        	setPreferredSize( newDesiredSize );
        }
        else
        {
        	// Saved size does not fit the screen; fall back to 85% of it
        	Double newWidth = screenSize.width * 0.85;
        	Double newHeight = screenSize.height * 0.85;
        	setPreferredSize( new Dimension( newWidth.intValue(), newHeight.intValue() ) );
        }
	}
	
	/**
	 * Labels sit in column 0 with no horizontal weight and the fields in column 1 with weight 1,
	 * so the fields absorb any extra width. The borderless, non-editable, transparent fields read
	 * like labels, but their paths can still be selected and copied.
	 */
	private Component getCurrentKeyringPanel()
	{
		JPanel panel = new JPanel();
		
		panel.setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		JLabel labPubring = new JLabel( getBundleString( "pubKeyRing.text" ) );
		JLabel labSecring = new JLabel( getBundleString( "secKeyRing.text" ) );
		
		txtPublicKeyRing = new JTextField( 30 );
		txtSecretKeyRing = new JTextField( 30 );
		
		txtPublicKeyRing.setBorder( BorderFactory.createEmptyBorder() );
		txtSecretKeyRing.setBorder( BorderFactory.createEmptyBorder() );
		txtPublicKeyRing.setEditable( false );
		txtSecretKeyRing.setEditable( false );
		txtPublicKeyRing.setOpaque( false );
		txtSecretKeyRing.setOpaque( false );
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 3, 3, 3, 12 );
		panel.add( labPubring, c );

		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 3, 0, 3, 3 );
		panel.add( txtPublicKeyRing, c );
		
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 0, 3, 3, 12 );
		panel.add( labSecring, c );

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 0, 0, 3, 3 );
		panel.add( txtSecretKeyRing, c );

		JEditorPane epWebLink = new JEditorPane();
		
		epWebLink.setBorder( BorderFactory.createEmptyBorder() );
		epWebLink.setEditable( false );
		epWebLink.setOpaque( false );
		epWebLink.setEditorKit( JEditorPane.createEditorKitForContentType( "text/html" ) );
		epWebLink.setText( getBundleString( "html.text" ) );
		epWebLink.addHyperlinkListener( new HyperlinkListener() 
		{
            public void hyperlinkUpdate( final HyperlinkEvent e ) 
            {
                // Only a click (ACTIVATED) opens the page; hover events (ENTERED and EXITED) are
                // ignored.
                if( e.getEventType().equals( HyperlinkEvent.EventType.ACTIVATED ) ) 
                {
                	openURL( WEBSITE );
                }
            }
        });
		
		// The link pane spans both columns beneath the two keyring rows.
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 5, 3, 2, 0 );
		panel.add( epWebLink, c );
		
		return panel;
	}
	
	/**
	 * Centers the frame on its preferred size. Example: a 1632x918 frame on a 1920x1080 screen is
	 * placed at (144, 81).
	 */
	private void setPreferredLocation()
	{
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        
        Dimension preferredSize=getPreferredSize();
        setLocation((screenSize.width-preferredSize.width)/2, (screenSize.height-preferredSize.height)/2);
	} 
	
	public void stateChanged(ChangeEvent e) 
	{
		tabsChanged();
	}
	
	/**
	 * Runs once during setup and on every tab change. A new menu bar is installed each time, and
	 * the toolbar for the selected tab is swapped in and refreshed. For an index other than 0 or
	 * 1, the current toolbar stays but the index is still saved. An IOException during the save is
	 * only logged.
	 */
	private void tabsChanged()
	{
		menuBar = new OpenPGPMenuBar( this );
		setJMenuBar( menuBar );
		
		int selectedTab=getTabSelected();
		
		if( selectedTab == 0 )
		{
			if( keyManagerToolBar == null )
			{
				keyManagerToolBar = new OpenPGPKeyManagerToolBar( this );
			} 
			
			setToolBar( keyManagerToolBar );
			
		}
		else if( selectedTab == 1 )
		{
			if( tasksToolBar == null )
			{
				tasksToolBar = new OpenPGPTasksToolBar( this );
			}

			setToolBar( tasksToolBar );
			
		}
		
		updateToolBar();
		
		GAPPreferences.getInstance().setLastVisitedTab( selectedTab );
		
		try
		{
			GAPPreferences.getInstance().savePreferences();
		}
		catch( IOException exp )
		{
			LOGGER.error( "Exception trying to save " + ProductInformation.PRODUCT_NAME + " preferences.", exp );
		}
		
	}
	
	/**
	 * Adding a component to a container that is already displayed does not lay it out again, so
	 * validate and repaint are needed for the new toolbar to appear.
	 */
	private void setToolBar( JToolBar toolbar )
	{
		if( toolBar != null )
			getContentPane().remove( toolBar );
		
		toolBar = toolbar;
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 0, 0, 0, 0 );
		getContentPane().add( toolBar, c );
		getContentPane().validate();
		getContentPane().repaint();
	}
	
	public OpenPGPKeyringCollection getCurrentKeyring()
	{
		return keyManagerPanel.getKeyring();
	}
	
	public void setStatus( String status )
	{
		statusBar.setStatus( status );
	}
	
	public void setMaximumProgress( int value )
	{
		statusBar.setMaximumProgress( value );
	}
	
	public void setProgress( int progress )
	{
		statusBar.setProgress( progress );
	}
	
	public void resetStatus()
	{
		statusBar.reset();
	}
	
	/**
	 * Expects a non-null keyring with both files set, and shows their absolute paths in the
	 * location panel.
	 */
	public void updateKeyringLocation( OpenPGPKeyringCollection keyring )
	{
		txtPublicKeyRing.setText( keyring.getPkrFile().getAbsolutePath() );
		txtSecretKeyRing.setText( keyring.getSkrFile().getAbsolutePath() );		
	}

	/**
	 * Only the first argument is used, and only when it is an existing regular file whose
	 * lowercased name ends in .pgp, .asc or .sig; for example, "Data.ASC" matches. The file is
	 * selected in the tasks panel. An encrypted file is then decrypted and verified, a signed file
	 * is verified, and any other type stays selected only. Any exception is shown to the user in
	 * an error dialog.
	 */
	public void setArguments( String[] args )
	{
		if( args == null || args.length == 0 )
			return;
		
		File input = new File( args[0] );
		
		if( !input.exists() || !input.isFile() )
			return;
		
		String fileName = input.getName().toLowerCase();
		
		if( fileName.endsWith( ".pgp" ) || fileName.endsWith( ".asc" ) || fileName.endsWith( ".sig" ) )
		{
			tasksPanel.setCurrentDirectory( FileSystemView.getFileSystemView().getParentDirectory(input) );
			tasksPanel.setSelectedFiles( new File[]{input} );
			
			try
			{
				int fileType = OpenPGPUtil.guessFileType( input );
				
				if( fileType == OpenPGPConstants.ENCRYPTED_FILE )
				{
					tasksPanel.decryptAndVerify();
				}
				else if( fileType == OpenPGPConstants.SIGNED_FILE )
				{
					tasksPanel.verify();
				}
			}
			catch( Exception exp )
			{
				JOptionPane.showMessageDialog( this, exp.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
			}
		}
	}
	
	public File getLastVisitedDirectory()
	{
		return lastVisitedDirectory;
	}

	public void setLastVisitedDirectory( File lastVisitedDirectory )
	{
		this.lastVisitedDirectory = lastVisitedDirectory;
	}
	
	public OpenPGPKeyManagerPanel getKeyManagerPanel()
	{
		return keyManagerPanel;
	}
	
	public OpenPGPTasksPanel getFileExplorer()
	{
		return tasksPanel;
	}
	
	/**
	 * Returns -1 when no tab is selected.
	 */
	public int getTabSelected()
	{
		return tabs.getSelectedIndex();
	}
	
	/**
	 * Called when the window opens and after every tab switch, so the visible toolbar's state
	 * matches the selected panel.
	 */
	public void  updateToolBar() 
	{
		int selectedTab = tabs.getSelectedIndex();
		
		if( selectedTab == 0 )
		{
			keyManagerToolBar.updateState();
		}
		else if( selectedTab == 1 )
		{
			tasksToolBar.updateState();
		}
	}
	
	/**
	 * Reloads the file view of the tasks panel when the tasks tab is selected.
	 */
	public void refreshFileView()
	{
		int selectedTab = getTabSelected();
		
		if( selectedTab == 0 )
		{
		
		}
		else if( selectedTab == 1 )
		{
			tasksPanel.refresh();
		}
	}
	
	public void showAboutDialog()
	{
		AboutDialog dlgAbout = new AboutDialog( this );
		dlgAbout.setLocationRelativeTo( this );
		dlgAbout.setVisible( true );
	}
	
	/**
	 * Starts the updater inside this process through the install4j ApplicationLauncher. If the
	 * updater asks for a shutdown to install an update, prepareShutdown calls exit, which saves
	 * preferences and quits. Launch failures are only logged at debug level.
	 */
	public void checkForUpdates()
	{
		try
		{
			ApplicationLauncher.launchApplicationInProcess("379", null, new ApplicationLauncher.Callback()
			{
			    public void exited(int exitValue)
			    {
			    	LOGGER.debug( "exited: " + exitValue );

			    }
			    public void prepareShutdown()
			    {
			    	LOGGER.debug( "preparing to shutdown for updates" );
			    	exit();
			    }
			}, ApplicationLauncher.WindowMode.FRAME, null);
		}
		catch( Exception exp )
		{
			LOGGER.debug(  exp.toString(), exp );
		}
	}
	
	public void openURL( String url )
	{
		BrowserUtil.openURL( url );
	}
	
	public void showPreferencesDialog()
	{
		// The dialog is disposed once setVisible returns, to release its native window resources.
		PreferencesDialog dlg = new PreferencesDialog( this );
		dlg.setLocationRelativeTo( this );
		dlg.setVisible( true );
		dlg.dispose();
		
		System.gc();
	}
	
	// Deletes leftover "report_" files from the reports directory
	public void removeTempReportFiles()
	{
		File reportsDirectory=GAPConstants.REPORTS_DIR;
		int deleteCount = 0;

		// File.list returns null when the directory is missing or cannot be read. In that case, or
		// when the directory is empty, nothing is purged and nothing is logged.
		String[] list=reportsDirectory.list();
		
		if( list != null && list.length > 0 )
		{
			LOGGER.info( "Preparing to purge old reports." );
			
	        for( int i=0; i < list.length; i++)
	        {
	        	File report = new File( reportsDirectory, list[i] );
	        		
		    	// Only non-directory entries whose names start with "report_" are deleted. Files
		    	// that fail to delete are logged at debug level and are not counted. For example,
		    	// with three matches and one failure, the final log line reports 2.
		    	if( report.getName().startsWith( "report_" ) )
		    	{
		    		if( !report.isDirectory() )
				    {
		    			if( report.delete() )
		    				deleteCount++;
		    			else
		    				LOGGER.debug( "Failed to delete file: " + report.getName() );
		    		}
		    	}
	        }
	        
	        
	        LOGGER.info( "Purging of old reports finished successfully. " + deleteCount + " reports have been purged." );
		}
	}
	
	/**
	 * Looks up the bundle by base name for the default locale on each call. A missing key throws
	 * MissingResourceException.
	 */
	public static String getBundleString( String key )
	{
		return ResourceBundle.getBundle("com.evtenia.cryptostudio.CryptoStudio").getString( key );
	}


}
