/*
 * Shows a saved HTML report in a dialog with a read-only editor pane sized from the first
 * application window, and lets the user save or close it. The constructor stores the report file,
 * then initComponents loads that file into the pane and builds the Save and Close buttons, whose
 * action commands both lead to actionPerformed. Activated links are loaded into the same pane.
 * Saving first tries to move the report file to the chosen name and only writes the pane's current
 * HTML when that move fails. Button labels and the save dialog title come from a resource bundle
 * named after this class.
 */
package com.evtenia.cryptostudio;

import com.evtenia.gui.JDialogPlus;
import com.evtenia.util.ExtensionBasedFileFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportViewer extends JDialogPlus implements HyperlinkListener,ActionListener {
	
	private static final long serialVersionUID = -5225415923177591695L;
	
	private static Logger LOGGER = LoggerFactory.getLogger(ReportViewer.class);
	
	private JEditorPane htmlPane = null;
	private JButton btnSave = null,btnClose = null;
	/**
	 * The report loaded when the dialog opens; a successful save renames this file on disk.
	 */
	private File file = null;
	
	/**
	 * @param parent
	 * @param title
	 * @param file
	 */
	public ReportViewer(CryptoStudio parent,String title,File file) {
		super(parent,title,false);
		// The title-bar close does nothing by itself; the listener below clicks the Close button
		// instead, so both ways of closing run the same hide-and-dispose branch in
		// actionPerformed. btnClose is created by initComponents, which runs in this constructor
		// before the dialog can be shown.
		this.setDefaultCloseOperation(JDialogPlus.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter(){

			public void windowClosing(WindowEvent evt) {
				btnClose.doClick();
			}//Of windowClosing			
		});
		this.file = file;
		// Components must exist before pack so the preferred viewport size set in initComponents
		// decides the dialog size; the dialog is then centred on the parent.
		initComponents();
		pack();
		setLocationRelativeTo(parent);
	}//Of constructor
	
	/** Notification of a change relative to a hyperlink. */
    public void hyperlinkUpdate(HyperlinkEvent evt) {
    	// Only ACTIVATED events, which are clicks, are handled; hover enter and exit events are
    	// ignored. A page that fails to load is only logged.
    	if(evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
    		URL url = evt.getURL();
    		try {
				htmlPane.setPage(url);
			} catch (IOException e) {
				LOGGER.error(e.getMessage(),e);
			}    		
    	}//Of if   	
    }//Of hyperlinkUpdate
    
    public void actionPerformed(ActionEvent evt) {
    	String cmd = evt.getActionCommand();
    	// The commands are the strings set on the buttons in getButtonsPanel; any other command is
    	// ignored.
    	if(cmd.equals("cmd.save")){
    		saveReport();
    	}
    	else if(cmd.equals("cmd.close")){
    		setVisible(false);
    		dispose();System.gc();
    	}
    }//Of actionPerformed
    
    /**
     * Asks for a target file and stores the report there, either by renaming the report file or by
     * writing the pane's document. Cancelling the chooser or getting no selected file returns with
     * nothing changed.
     */
    private void saveReport(){
    	JFileChooser chooser = new JFileChooser();
		ExtensionBasedFileFilter filter = new ExtensionBasedFileFilter("htm, html");
		filter.setDescription("HTML Files (*.htm, *.html)");
		chooser.setFileFilter(filter);
		chooser.addChoosableFileFilter(filter);
		chooser.setDialogTitle(getBundleString("title.saveReport"));
		int approved = chooser.showSaveDialog(this);
		if(approved != JFileChooser.APPROVE_OPTION)
			return;
		File selectedFile = chooser.getSelectedFile();
		if(selectedFile == null)		
			return;
		//Check if the user has given an extension.
		String fileName = selectedFile.getName();
		// endsWith is case-sensitive: "summary" becomes "summary.html", and "summary.HTM" becomes
		// "summary.HTM.html".
		if(!fileName.endsWith(".htm") && !fileName.endsWith(".html"))
			fileName += ".html";///By default we save the file as html!
		selectedFile = new File(selectedFile.getParent(),fileName);
		// A successful rename moves the report file to the chosen path, so nothing more is
		// written. When renameTo returns false, the HTML now in the pane is written there instead,
		// and this may be a page reached through a link rather than the report.
		boolean renamed = file.renameTo(selectedFile);
		if(renamed)
			return;
		
		FileWriter out = null;
		try{
			out = new FileWriter(selectedFile);
			htmlPane.write(out);
		}//Of try
		catch(IOException e){
			// A write failure is shown to the user; the finally block still closes the writer.
			JOptionPane.showMessageDialog(this,e.toString(),"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}//Of catch
		finally{
			if(out != null){
				try{
					out.close();
				}
				catch(IOException e){
					LOGGER.error(e.getMessage(),e);
				}//Of catch
			}//Of if
			out = null;
		}//Of finally
    }//Of saveReport
    
    private void initComponents(){
    	getContentPane().setLayout(new GridBagLayout());
    	
    	GridBagConstraints c = new GridBagConstraints();
    	c.anchor = GridBagConstraints.WEST;
    	
    	htmlPane = new JEditorPane();
    	htmlPane.setContentType("text/html");
    	htmlPane.addHyperlinkListener(this);
    	htmlPane.setEditable(false);
    	JScrollPane scroller = new JScrollPane(htmlPane);
    	// The viewport gets 90% of the width and 72% of the height of the first window from
    	// getWindows(). For example, a 1000x800 window gives a 900x576 viewport, and intValue
    	// truncates any fraction.
    	Dimension windowSize = CryptoStudio.getWindows()[0].getBounds().getSize();
    	Double viewPortwidth = windowSize.width*0.9;
    	Double viewPortheight = windowSize.height*0.72;
    	scroller.getViewport().setPreferredSize(new Dimension(viewPortwidth.intValue(),viewPortheight.intValue()));
    	
    	URL url = null;
    	try {
    		String urlString = file.toString();
    		// The URL is the file path prefixed with "file:"; any failure to build it or load the
    		// page is logged and the dialog opens with an empty pane.
    		url = new URL("file:"+urlString);
    		if(url != null)
    			htmlPane.setPage(url);
    	} 
    	catch (Exception exp) {
    		LOGGER.error(exp.getMessage(),exp);
    	}    	
    	
    	// Row 0: the scroller fills its cell and takes all extra space in both directions.
    	c.gridx = 0;c.gridy = 0;
    	c.gridwidth = 1;c.gridheight = 1;
    	c.weightx = 1;c.weighty = 1;
    	c.fill =  GridBagConstraints.BOTH;
    	c.insets = new Insets(12, 12, 12, 12);
    	getContentPane().add(scroller,c); 
    	
    	// Row 1: weighty 0 keeps the buttons at their natural height, anchored to the bottom-right
    	// corner.
    	c.gridx = 0;c.gridy = 1;
    	c.gridwidth = 1;c.gridheight = 1;
    	c.weightx = 1;c.weighty = 0;
    	c.fill =  GridBagConstraints.NONE;
    	c.insets = new Insets(6, 12, 12, 12);
    	c.anchor = GridBagConstraints.SOUTHEAST;
    	getContentPane().add(getButtonsPanel(),c);	    	
    }//Of initComponents
    
    private Component getButtonsPanel(){
    	Box box = Box.createHorizontalBox();
    	
    	btnSave = new JButton(getBundleString("butSave.text"));
    	btnSave.setActionCommand("cmd.save");
    	btnSave.addActionListener(this);
    	
    	btnClose = new JButton(getBundleString("butClose.text"));
    	btnClose.setActionCommand("cmd.close");
    	btnClose.addActionListener(this);
    	
    	box.add(btnSave);
    	box.add(Box.createRigidArea(new Dimension(5,1)));
    	box.add(btnClose);
    	
    	return box;    	
    }//Of getButtonsPanel
    
    /**
     * The bundle is looked up on each call by the fully qualified class name; a missing key throws
     * MissingResourceException.
     */
    public static String getBundleString(String key){
    	return ResourceBundle.getBundle(ReportViewer.class.getName()).getString(key);
    }//Of getBundleString
}//Of class ReportViewer
