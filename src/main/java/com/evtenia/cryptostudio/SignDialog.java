/*
 * Shows a dialog where the user picks a secret key from the keyring, enters its passphrase and, in
 * advanced mode, sets detached or armored output, an output directory and a file name prefix and
 * suffix. The constructor builds the widgets, fills the key table from the keyring's secret
 * entries and selects the first row. Every button, checkbox and radio button reports to
 * actionPerformed through its action command. Sign runs validateScreen, which unlocks the chosen
 * key and stores it, its key pair and its first user ID before approved is set and the dialog is
 * hidden. Callers then read the results through the getters, and the three key getters return null
 * unless approved is true.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
import com.evtenia.crypto.pgp.OpenPGPKeyringPair;
import com.evtenia.gui.JDialogPlus;
import com.evtenia.gui.JTablePlus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only ADVANCED_MODE builds the options panel, so in any other mode the option checkboxes, radio
 * buttons and text fields stay null. The key table, the passphrase field and the version-3
 * checkbox exist in every mode.
 */
public class SignDialog extends JDialogPlus implements ActionListener {
	private static final long serialVersionUID = 140038488303913147L;
	private static Logger LOGGER = LoggerFactory.getLogger(SignDialog.class);
	/**
	 * Values for the mode argument of the three-argument constructor. The option getters throw for
	 * SIMPLE_MODE, and only ADVANCED_MODE adds the options panel and its checks.
	 */
	public static final int SIMPLE_MODE = 1;
	public static final int ADVANCED_MODE = 2;
	private CryptoStudio studio = null;
	private OpenPGPKeyringCollection keyring = null;
	private int mode = 0;
	/**
	 * The private key, the key pair and the signer ID are written by validateScreen on each
	 * successful unlock. The getters hide them until approved is true, so values left over from a
	 * failed attempt are never returned.
	 */
	private PGPPrivateKey privateKey = null;
	private OpenPGPKeyringPair signingKey = null;
	private String signerUserId = null;
	private JTable tblKeys = null;
	private OpenPGPKeyListTableModel keysTableModel = null;
	private JPasswordField txtPassphrase = null;
	private JCheckBox chkArmor = null;
	private JCheckBox chkDetachedSignature = null;
	private JButton btnSign = null;
	private JButton btnCancel = null;
	private JRadioButton rdbDefaultOutputDir = null;
	private JRadioButton rdbCustomOutputDir = null;
	private JButton butBrowse = null;
	private JTextField txtOutputDirectory = null;
	private JTextField txtPrefix = null;
	private JTextField txtSuffix = null;
	private JCheckBox chkUseV3Signature = null;
	/**
	 * True only after Sign passes validateScreen. Cancel and failed validation both set it to
	 * false.
	 */
	private boolean approved = false;

	public SignDialog(CryptoStudio parent,OpenPGPKeyringCollection keyring) {
		// The two-argument form always opens the full dialog with the options panel.
		this(parent,keyring,ADVANCED_MODE);
	}
	
	public SignDialog(CryptoStudio parent,OpenPGPKeyringCollection keyring,int mode) {
		// The title comes from the static getBundleString because no instance method can be called
		// inside the super(...) arguments.
		super(parent,SignDialog.getBundleString("dialog.title"),true);
    	this.studio = parent;
    	this.keyring = keyring;
    	this.mode = mode;
        // initComponents has to come first, because loadKeyring fills keysTableModel and tblKeys,
        // which it creates. pack runs last so the dialog is sized to the finished content.
        initComponents();
        loadKeyring();
        pack();
	}
		
	public boolean isApproved() {
		return this.approved;
	}
	
    public String getSignerUserID() {
        if(!approved)
            return null;
        return signerUserId;
    }	
	
    public OpenPGPKeyringPair getSigningKey() {
        if(!approved)
            return null;
        return signingKey;
    }
    
    public PGPPrivateKey getPrivateKey()  {
    	if(!approved)
    		return null;
    	return this.privateKey;
    }
    
    /**
     * @return Flag indicating whether to sign in detached mode
     */
    public boolean getDetachedSignatureFlag() {
    	// This guard turns what would otherwise be a NullPointerException on the unbuilt checkbox
    	// into an IllegalStateException. The other option getters below use the same guard.
    	if(this.mode==SIMPLE_MODE)
    		throw new IllegalStateException();
    	return this.chkDetachedSignature.isSelected();
    }
    
    /**
     * @return Flag indicating whether to sign in armored mode
     */
    public boolean getArmorFlag() {
    	if(this.mode==SIMPLE_MODE)
    		throw new IllegalStateException();
    	return this.chkArmor.isSelected();
    }
    
    /**
     * @return The directory where the signed files are to be written,
     * or null when the default output directory is selected
     */
    public File getOutputDirectory() {
    	if(this.mode==SIMPLE_MODE)
    		throw new IllegalStateException();
    	if(this.rdbDefaultOutputDir.isSelected())
    		return null;
    	// The trimmed text is not checked here. validateScreen checked at Sign time that it named
    	// an existing directory.
    	return new File(this.txtOutputDirectory.getText().trim());    	
    }
    
    /**
     * @return The prefix for the output file names
     */
    public String getFileNamePrefix() {
    	if(this.mode==SIMPLE_MODE)
    		throw new IllegalStateException();
    	return this.txtPrefix.getText().trim();
    }
    
    /**
     * @return The suffix for the output file names
     */
    public String getFileNameSuffix() {
    	if(this.mode==SIMPLE_MODE)
    		throw new IllegalStateException();
    	return this.txtSuffix.getText().trim();
    }
    
    /**
     * This getter has no mode guard because the version-3 checkbox is created in every mode. It is
     * unchecked by default.
     */
    public boolean getV3SignatureFlag() {
    	return this.chkUseV3Signature.isSelected();
    }
    
	//handle action events
    public void actionPerformed (ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		// Commands are compared with equals, so getActionCommand must not return null. Each widget
		// wired to this listener sets its command before it is added.
		if(cmd.equals("cmd.cancel"))
		{
			this.approved = false;
			setVisible(false);
		}
		else if(cmd.equals("cmd.sign"))
		{
			// On failure validateScreen has already shown a message, and returning early keeps the
			// dialog open so the user can correct the input.
			if(!validateScreen()) {
				this.approved = false;
				return;
			}			
			this.approved = true;
			setVisible(false);
		}
		else if(cmd.equals("cmd.defaultOutputDirectory"))
		{
			// The default radio is now selected and the custom one is not, so this disables the
			// directory field and the Browse button.
			this.txtOutputDirectory.setEnabled(this.rdbCustomOutputDir.isSelected());
			this.butBrowse.setEnabled(this.rdbCustomOutputDir.isSelected());
		}
		else if(cmd.equals("cmd.armor") || cmd.equals("cmd.detachedSignature"))
		{
			// Armor wins over detached. For example, armor on gives ".asc", armor off with
			// detached on gives ".sig", and both off gives ".pgp". Toggling either box overwrites
			// any suffix the user has typed.
			if(this.chkArmor.isSelected())
				this.txtSuffix.setText(".asc");
			else if(this.chkDetachedSignature.isSelected())
				this.txtSuffix.setText(".sig");
			else
				this.txtSuffix.setText(".pgp");
		}		
		else if(cmd.equals("cmd.browse"))
		{
			browse();
		}
		else if(cmd.equals("cmd.customOutputDirectory"))
		{
			this.txtOutputDirectory.setEnabled(this.rdbCustomOutputDir.isSelected());
			this.butBrowse.setEnabled(this.rdbCustomOutputDir.isSelected());
	    	// Choosing a custom directory while the field is empty opens the chooser straight
	    	// away. If the chooser is cancelled the field stays empty, and Sign later reports it.
	    	if(this.txtOutputDirectory.getText().trim().length()==0)
	    		browse();
		}		
	}
    
    //initialize components
    private void initComponents() {
    	getContentPane().setLayout(new GridBagLayout());

    	GridBagConstraints c = new GridBagConstraints();
    	c.anchor = GridBagConstraints.WEST;    	
    	JLabel labSigningKey = new JLabel(getBundleString("labSigningKey.text"));
    	JLabel labPassphrase = new JLabel(getBundleString("labPassphrase.text"));
        keysTableModel = new OpenPGPKeyListTableModel();
        tblKeys = new JTablePlus(keysTableModel);
        tblKeys.setShowGrid(false);
        tblKeys.setIntercellSpacing(new Dimension(0,0));
        // Single selection ensures validateScreen's getSelectedRow names the one key to unlock.
        tblKeys.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblKeys.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        JScrollPane tableScroller = new JScrollPane(tblKeys);
        // Renderers are set by column index 0 to 6, so the model must have at least seven columns.
        tblKeys.getColumnModel().getColumn(0).setCellRenderer(new KeyUserCellRenderer());
        tblKeys.getColumnModel().getColumn(1).setCellRenderer(new KeyIDCellRenderer());
        tblKeys.getColumnModel().getColumn(2).setCellRenderer(new KeyDescriptionCellRenderer());
        tblKeys.getColumnModel().getColumn(3).setCellRenderer(new KeyTypeCellRenderer());
        tblKeys.getColumnModel().getColumn(4).setCellRenderer(new KeySizeCellRenderer());
        tblKeys.getColumnModel().getColumn(5).setCellRenderer(new CreatedOnCellRenderer());
        tblKeys.getColumnModel().getColumn(6).setCellRenderer(new ExpiresOnCellRenderer());
        tblKeys.getColumnModel().getColumn(0).setPreferredWidth(150);
        tblKeys.getColumnModel().getColumn(1).setPreferredWidth(200);
        tblKeys.getColumnModel().getColumn(5).setPreferredWidth(90);
        tblKeys.getColumnModel().getColumn(6).setPreferredWidth(90);
        // The viewport is given a preferred size so pack leaves room for about a hundred and
        // twenty pixels of rows. Its background matches the table so the empty area below the rows
        // does not show a different color.
        tableScroller.getViewport().setPreferredSize(new Dimension(680,120));
        tableScroller.getViewport().setBackground(tblKeys.getBackground());        
    	this.txtPassphrase = new JPasswordField(10);
    	this.chkUseV3Signature = new JCheckBox(getBundleString("cbUseV3Signature.text"),false);
    	 c.gridx = 0;
         c.gridy = 0;
         c.gridwidth = 2;
         c.gridheight = 1;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(12,12,12,12);
         getContentPane().add(labSigningKey,c);
 
         c.gridx = 0;
         c.gridy = 1;
         c.gridwidth = 2;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 1.0;
         c.fill = GridBagConstraints.BOTH;
         c.insets = new Insets(0,12,12,12);
         getContentPane().add(tableScroller,c);    	 
    	 
         c.gridx = 0;
         c.gridy = 2;
         c.gridwidth = 1;
         c.gridheight = 1;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,12,12,12);
         getContentPane().add(labPassphrase,c); 
    	 
         c.gridx = 1;
         c.gridy = 2;
         c.gridwidth = 1;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,0,12,12);
         getContentPane().add(this.txtPassphrase,c);    	 
         
         c.gridx = 0;
         c.gridy = 3;
         c.gridwidth = 2;
         c.gridheight = 1;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.insets = new Insets(0,12,12,12);
         getContentPane().add(this.chkUseV3Signature,c);    	          
         
         if(this.mode==ADVANCED_MODE)
         {
	         c.gridx = 0;
	         // The pre-increment moves the options panel from row 3 to row 4. The buttons then go
	         // to row 5, or to row 4 when this block is skipped.
	         c.gridy = ++c.gridy;
	         c.gridwidth = 2;
	         c.gridheight = 1;
	         c.weightx = 1.0;
	         c.weighty = 0.0;
	         c.fill = GridBagConstraints.HORIZONTAL;
	         c.insets = new Insets(0,12,12,12);
	         getContentPane().add(getOptionsPanel(),c);         	    		 
         }
         
         c.gridx = 0;
         c.gridy = ++c.gridy;
         c.gridwidth = 2;
         c.gridheight = 1;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.insets = new Insets(6,12,12,12);
         // The anchor is changed only for the buttons panel, which is the last component added
         // with these constraints.
         c.anchor = GridBagConstraints.SOUTHEAST;         
         getContentPane().add(getButtonsPanel(),c);         
    }
    
    private Component getOptionsPanel() {
    	JPanel panel = new JPanel();
    	panel.setLayout(new GridBagLayout());
    	panel.setBorder(BorderFactory.createTitledBorder(getBundleString("labAdvancedOptions.text")));
    	GridBagConstraints c = new GridBagConstraints();
    	c.anchor = GridBagConstraints.WEST;    	
    	JLabel labOutputDirectory = new JLabel(getBundleString("labOutputDir.text"));
    	JLabel labOutputFileNames = new JLabel(getBundleString("labOutputFileNames.text"));
    	JLabel labPrefix = new JLabel(getBundleString("labPrefix.text"));
    	JLabel labSuffix = new JLabel(getBundleString("labSuffix.text"));
    	// The default directory radio starts selected, matching the disabled directory field and
    	// Browse button set below.
    	this.rdbDefaultOutputDir = new JRadioButton(getBundleString("radioDefaultOutputDir.text"),true);
    	this.rdbDefaultOutputDir.setActionCommand("cmd.defaultOutputDirectory");
    	this.rdbDefaultOutputDir.addActionListener(this);    	
       	this.rdbCustomOutputDir = new JRadioButton(getBundleString("radioCustomOutputDir.text"),false);
       	this.rdbCustomOutputDir.setActionCommand("cmd.customOutputDirectory");
       	this.rdbCustomOutputDir.addActionListener(this);
    	this.txtOutputDirectory = new JTextField(30);
    	this.butBrowse = new JButton(getBundleString("butBrowse.text"));
    	this.butBrowse.setActionCommand("cmd.browse");
    	this.butBrowse.addActionListener(this);     	
    	this.txtPrefix = new JTextField(10);
    	// The initial ".sig" matches the starting checkboxes, detached on and armor off, under the
    	// suffix rule in actionPerformed.
    	this.txtSuffix = new JTextField(".sig");
      	this.chkDetachedSignature = new JCheckBox(getBundleString("cbDetachedSignature.text"),true);
      	this.chkDetachedSignature.setActionCommand("cmd.detachedSignature");
      	this.chkDetachedSignature.addActionListener(this);
      	this.chkArmor = new JCheckBox(getBundleString("cbArmor.text"));
      	this.chkArmor.setActionCommand("cmd.armor");
      	this.chkArmor.addActionListener(this);      	    	
    	// The group makes the two directory radio buttons mutually exclusive, so
    	// getOutputDirectory can decide from the default radio alone.
    	ButtonGroup bg = new ButtonGroup();
    	bg.add(this.rdbDefaultOutputDir);
    	bg.add(this.rdbCustomOutputDir);
    	this.txtOutputDirectory.setEnabled(false);
    	this.butBrowse.setEnabled(false);
    	 c.gridx = 0;
         c.gridy = 0;
         c.gridwidth = 3;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(6,6,6,6);
         panel.add(this.chkDetachedSignature,c);         
    	 
    	 c.gridx = 0;
         c.gridy = 1;
         c.gridwidth = 3;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,6,6,6);
         panel.add(this.chkArmor,c);   	       	 

    	 c.gridx = 0;
         c.gridy = 2;
         c.gridwidth = 3;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,6,3,6);
         panel.add(labOutputDirectory,c);    	 

    	 c.gridx = 0;
         c.gridy = 3;
         c.gridwidth = 3;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,36,3,6);
         panel.add(this.rdbDefaultOutputDir,c);   

    	 c.gridx = 0;
         c.gridy = 4;
         c.gridwidth = 1;
         c.gridheight = 1;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.insets = new Insets(0,36,6,6);
         panel.add(this.rdbCustomOutputDir,c); 

    	 c.gridx = 1;
         c.gridy = 4;
         c.gridwidth = 1;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,0,6,6);
         panel.add(this.txtOutputDirectory,c); 

    	 c.gridx = 2;
         c.gridy = 4;
         c.gridwidth = 1;
         c.gridheight = 1;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.insets = new Insets(0,0,6,6);
         panel.add(this.butBrowse,c);         

    	 c.gridx = 0;
         c.gridy = 5;
         c.gridwidth = 3;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,6,3,6);
         panel.add(labOutputFileNames,c);  

    	 c.gridx = 0;
         c.gridy = 6;
         c.gridwidth = 1;
         c.gridheight = 1;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,36,3,6);
         panel.add(labPrefix,c);

    	 c.gridx = 1;
         c.gridy = 6;
         c.gridwidth = 2;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,0,3,6);
         panel.add(this.txtPrefix,c);         

    	 c.gridx = 0;
         c.gridy = 7;
         c.gridwidth = 1;
         c.gridheight = 1;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,36,6,6);
         panel.add(labSuffix,c);

    	 c.gridx = 1;
         c.gridy = 7;
         c.gridwidth = 2;
         c.gridheight = 1;
         c.weightx = 1.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(0,0,6,6);
         panel.add(this.txtSuffix,c);      
    	return panel;
    }
    
    /**
     * Create and return the panel that
     * contain buttons.
     */
    private Component getButtonsPanel() {
    	Box box = Box.createHorizontalBox();
    	this.btnSign = new JButton(getBundleString("butApprove.text"));
    	this.btnSign.setActionCommand("cmd.sign");
    	this.btnSign.addActionListener(this);
    	this.btnCancel = new JButton(getBundleString("butCancel.text"));
    	this.btnCancel.setActionCommand("cmd.cancel");
    	this.btnCancel.addActionListener(this);
    	box.add(this.btnSign);
    	box.add(Box.createRigidArea(new Dimension(5,1)));
    	box.add(this.btnCancel);
    	// Making Sign the root pane's default button lets Enter trigger the same validation as
    	// clicking it.
    	this.getRootPane().setDefaultButton(this.btnSign);
    	return box;
    }    
    
    //load keyring
    private void loadKeyring()
    {
        List<OpenPGPKeyEntry> data = new ArrayList<OpenPGPKeyEntry>();
        try
        {
            // The entries are sorted by their natural order before they are handed to the model,
            // so the table lists keys in that order.
            data = this.keyring.getSecretEntries(true);
            Collections.sort(data);
            this.keysTableModel.setData(data);
            this.keysTableModel.fireTableDataChanged();
            // The first key is preselected when any exist. With an empty keyring nothing is
            // selected, and Sign reports that a signing key is missing.
            if(this.tblKeys.getRowCount() > 0)
            	this.tblKeys.addRowSelectionInterval(0,0);
        }
        catch(Exception exp)
        {
            // A load failure is shown to the user but does not stop the dialog from opening, so
            // the table may be empty.
            JOptionPane.showMessageDialog(this,exp.toString(),"Error",JOptionPane.ERROR_MESSAGE);
        }
    }    
    
    //validate all field before exposing them.
    private boolean validateScreen()
    {
        String error = null;
        Component errorComponent = null;
        // The checks run in order and stop at the first error. A key must be selected, then the
        // passphrase must be non-empty, then the advanced options must pass, and only then is the
        // key unlocked.
        int selectedRow = this.tblKeys.getSelectedRow();
        if(selectedRow < 0)
        {
            error = getBundleString("message.signingKey");
            errorComponent = this.tblKeys;
        }
        else if(this.txtPassphrase.getPassword().length==0)
        {
            error = getBundleString("message.passphrase");
            errorComponent = this.txtPassphrase;
        }
        //check data in advanced mode
        if(error==null && this.mode==ADVANCED_MODE)
        {
            // A custom directory must be non-empty and name an existing directory. Either failure
            // puts focus on the directory field.
            if(this.rdbCustomOutputDir.isSelected())
            {
            	String dirName = this.txtOutputDirectory.getText().trim();
            	if(dirName.length() > 0)
            	{
            		File dir = new File(dirName);
            		if(!(dir.exists() && dir.isDirectory()))
            			error = getBundleString("message.invalidOutputDir");
            	}
            	else
            		error = getBundleString("message.outputDir");
                // This focus target is set even when the directory passes. Focus is only requested
                // if an error message is set.
                errorComponent = this.txtOutputDirectory;
            }
            else if(this.txtPrefix.getText().trim().length()==0 && this.txtSuffix.getText().trim().length()==0) {
            	error = getBundleString("message.fileNames");
                errorComponent = this.txtPrefix;
            }
        }
        //check for keypair
        if(error==null)
        {
            // The key ID for the selected row is looked up in the keyring, and the passphrase is
            // then used to extract the signing key.
            long keyID = this.keysTableModel.getKeyID(selectedRow);
            try
            {
                OpenPGPKeyringPair kp = this.keyring.getKeyPair(keyID);
                char[] passphrase = this.txtPassphrase.getPassword();
                this.privateKey = kp.getSigningKey(passphrase);
               	this.signingKey = kp;
               	// The signer ID is the first user ID on the secret key. If there is none, next()
               	// throws and the catch below reports a generic error.
               	this.signerUserId = (String)kp.getSkr().getSecretKey().getUserIDs().next();
            }
            catch(Exception exp)
            {
            	// Any exception from fetching the pair, unlocking the key or reading the user ID
            	// is logged with its stack trace. The user sees only the generic message.
            	LOGGER.error(exp.getMessage(),exp);
                error = getBundleString("error.issue");
            }
        }
        if(error!=null)
        {
            JOptionPane.showMessageDialog(this,error,"Error",JOptionPane.ERROR_MESSAGE);
            // The focus target is null only for the generic key error raised in the block above.
            if(errorComponent!=null)
                errorComponent.requestFocus();
            return false;
        }
        return true;
    }
    
    /**
     * Display file chooser for selecting the output directory.
     */
    private void browse() {
  		JFileChooser chooser = new JFileChooser();
  		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  		chooser.setDialogTitle(SignDialog.getBundleString("title.selectOutputDir"));
  		File lastVisitedDirectory = studio.getLastVisitedDirectory();
  		if(lastVisitedDirectory != null)
  			chooser.setCurrentDirectory(lastVisitedDirectory);
  		int option = chooser.showDialog(this,SignDialog.getBundleString("butSelect.text"));
  		if(option != JFileChooser.APPROVE_OPTION)
  			return;
  		// The chooser's current directory, not the selected one, is saved to the studio, so the
  		// next chooser anywhere opens in the same place.
  		studio.setLastVisitedDirectory(chooser.getCurrentDirectory());
  		File dir = chooser.getSelectedFile();
  		String path = "";
  		try
  		{
  			// The canonical path resolves links and relative parts. If resolving it fails with an
  			// IOException, the absolute path is used instead.
  			path = dir.getCanonicalPath();
  		}
  		catch(IOException exp)
  		{
  			path = dir.getAbsolutePath();
  		}
  		this.txtOutputDirectory.setText(path);
    }
    
    //get resource string
	public static String getBundleString(String key)
	{
		// The bundle is looked up on every call rather than cached. A missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.cryptostudio.SignDialog").getString(key);
	}	
}
