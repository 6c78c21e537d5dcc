/*
 * A modal dialog asks for a new file name, pre-filled with the current one, and records whether
 * the user confirmed it. The caller constructs and shows it, then after it hides reads isApproved
 * and getNewName. Both buttons only hide the dialog and never dispose it. All user-facing text
 * except the error title comes from the RenameDialog resource bundle through getBundleString.
 */
package com.evtenia.cryptostudio;

import com.evtenia.gui.JDialogPlus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RenameDialog extends JDialogPlus implements ActionListener
	{
	private static final long serialVersionUID = 4711203424859717508L;
	private JTextField txtName=null;
    private JButton 	btnRename=null,
    					btnCancel=null;	
	/**
	 * Becomes true only when Rename passes validation; every action resets it first.
	 */
	private boolean approved=false;
	private String fileName=null;
	
	public RenameDialog(CryptoStudio studio,String fileName)
		{
		super(studio,getBundleString("dialog.title"),true);
		this.fileName=fileName;
		initComponents();
		pack();
		}
	
	public boolean isApproved()
		{
		return approved;
		}
	
	/**
	 * Trimmed here as well as in validation, so an approved result is never empty.
	 */
	public String getNewName() 
		{
		return txtName.getText().trim();
		}
	
	public void actionPerformed(ActionEvent evt) 
		{
		String cmd=evt.getActionCommand();
		// Resetting before dispatch means a failed validation leaves the dialog unapproved.
		this.approved=false;
		if(cmd.equals("cmd.rename"))
			{			
			if(!validateScreen())
				return;				
			this.approved=true;
			setVisible(false);
			}
		else if(cmd.equals("cmd.cancel"))
			{
			this.approved=false;
			setVisible(false);
			}
		}

	private void initComponents()
		{
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		c.anchor=GridBagConstraints.WEST;
		
		JLabel	labDir=new JLabel(getBundleString("labName.text"));
		txtName=new JTextField(20);
		txtName.setText(this.fileName);
		txtName.setSelectionStart(0);
		// Pre-selects the base name. For report.tar.gz the first dot is at index 6, so "report" is
		// selected. With no dot (-1) or a leading dot (0), the whole name is selected.
		int dotPos=this.fileName.indexOf(".");
		if(dotPos>0)
			txtName.setSelectionEnd(dotPos);
		else
			txtName.setSelectionEnd(this.fileName.length());
		
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(12,12,12,12);
		getContentPane().add(labDir,c);
		
		
		c.gridx=1;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(12,0,12,12);
		getContentPane().add(txtName,c);
		
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=2;
		// gridheight 0 equals GridBagConstraints.REMAINDER, making the buttons the last row.
		// Weighty 1.0 gives this row any extra height, and SOUTHEAST pins the buttons to its lower
		// right.
		c.gridheight=0;
		c.weightx=0.0;
		c.weighty=1.0;
		c.fill=GridBagConstraints.NONE;
		c.insets=new Insets(6,12,12,12);		
		c.anchor=GridBagConstraints.SOUTHEAST;
		getContentPane().add(getButtonsPanel(),c);
		}
		
	private Component getButtonsPanel()
		{			
		Box box=Box.createHorizontalBox();
		btnRename=new JButton(getBundleString("butRename.text"));
		btnRename.setActionCommand("cmd.rename");
		btnRename.addActionListener(this);
		btnCancel=new JButton(getBundleString("butCancel.text"));
		btnCancel.setActionCommand("cmd.cancel");
		btnCancel.addActionListener(this);
		getRootPane().setDefaultButton(btnRename);
		box.add(btnRename);
		box.add(Box.createRigidArea(new Dimension(5,0)));
		box.add(btnCancel);		
		getRootPane().setDefaultButton(btnRename);
		return box;
		}
		
	private boolean validateScreen()
		{
		String error=null;
		Component errorComponent=null;
		
		if(txtName.getText().trim().length()==0)
			{
			error=getBundleString("message.tfName");
			errorComponent=txtName;
			}
		
		if(error!=null)
			{
			JOptionPane.showMessageDialog(this,error,"Error",JOptionPane.ERROR_MESSAGE);
			if(errorComponent!=null)
				errorComponent.requestFocus();
			return false;
			}
		return true;
		}	
	
	public static String getBundleString(String key)
		{
        // Looks the bundle up on every call using the default locale; a missing key throws
        // MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.cryptostudio.RenameDialog").getString(key);
		}
	}
