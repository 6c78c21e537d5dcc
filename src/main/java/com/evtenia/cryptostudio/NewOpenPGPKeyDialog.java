/*
 * Collects a name, e-mail, key type, key size, passphrase and optional expiry date, then generates
 * an OpenPGP keyring pair off the event thread. Create first runs validateScreen, and only when
 * every field passes does generateKeyPair start a SwingWorker. Its background step builds the
 * pair, and its done step clears the busy state and hides the dialog. The result is read through
 * getKeyPair, which stays null after Cancel or a failed generation. getSecondsToExpire turns the
 * yyyy-MM-dd text into seconds from today's local midnight, and both validation and generation use
 * it.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyringPair;
import com.evtenia.crypto.pgp.OpenPGPKeyringPairGenerator;
import com.evtenia.crypto.pgp.PublicKeyAlgorithms;
import com.evtenia.gui.JDialogPlus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class NewOpenPGPKeyDialog  extends JDialogPlus implements ActionListener {

	private static final long serialVersionUID=179707095822234720L;
	/**
	 * Display strings; the selected one is turned into an algorithm code by
	 * PublicKeyAlgorithms.getAlgorithmCode.
	 */
	private static final String[] KEY_TYPES={"Diffie-Hellman/DSS","RSA"};
	/**
	 * All three values are positive, so the key size check in validateScreen fails only if parsing
	 * fails.
	 */
	private static final String[] KEY_SIZES={"1024","2048","4096"};
	/**
	 * One shared static instance; getSecondsToExpire switches it to strict parsing before each
	 * use.
	 */
	private static final SimpleDateFormat ISO_FORMAT=new SimpleDateFormat("yyyy-MM-dd");
	
	private static final ResourceBundle resources = ResourceBundle.getBundle(NewOpenPGPKeyDialog.class.getName());
	private JTextField tfName=null;
	private JTextField tfEmail=null;
	private JComboBox comboKeyType=null;
	private JComboBox comboKeySize=null;
	private JPasswordField tfPassphrase=null;
	private JPasswordField tfConfirmPassphrase=null;
	private JTextField tfExpiresOn=null;
	private JButton butCreate=null;
	private JButton butCancel=null;
	/**
	 * Written by the background task and null until a pair has been generated successfully.
	 */
	private OpenPGPKeyringPair keyPair=null;
	
	public NewOpenPGPKeyDialog(Frame parent) {
		super(parent,resources.getString("dialog.title"),true);
		// Closing through the window frame disposes the dialog without changing keyPair.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initComponents();
		pack();
	}
	
	public OpenPGPKeyringPair getKeyPair() {
		return keyPair;
	}
	
	public void actionPerformed(ActionEvent e) {
		String cmd=e.getActionCommand();
		
		if (cmd.equals("cmd.create")) {
			// When a check fails, validateScreen has already shown the message and the dialog
			// stays open.
			if (this.validateScreen())
				this.generateKeyPair();
		}
		else if (cmd.equals("cmd.cancel")) {
			this.keyPair=null;
			setVisible(false);
		}
	}
	
	private void generateKeyPair() {
		// Stays busy until done() runs, whether generation succeeded or failed.
		this.setBusy(true);
		new SwingWorker<Object,Object>() {
			public Object doInBackground() throws Exception {
				OpenPGPKeyringPairGenerator kg=OpenPGPKeyringPairGenerator.getInstance();
				int type=PublicKeyAlgorithms.getAlgorithmCode((String)comboKeyType.getSelectedItem());
				int size=Integer.parseInt((String)comboKeySize.getSelectedItem());
				String name=tfName.getText().trim();
				String eMail=tfEmail.getText().trim();
				char[] passphrase=tfPassphrase.getPassword();
				long lExpiresOn=0;
				
				// Empty text leaves lExpiresOn at 0. validateScreen rejects unparseable text
				// before this runs, and a ParseException here would also leave 0.
				String temp=tfExpiresOn.getText().trim();
				if (temp.length()>0)
					try {
						lExpiresOn=getSecondsToExpire(temp);
					}
					catch(ParseException e) { ; }
				
				try {
					keyPair=kg.generateKeyringPair(type,size,name,eMail,passphrase,lExpiresOn);
				}
				catch(final Exception ex) {
					// Shows the error on the event thread and waits for the user to close it, so
					// done() hides the dialog only afterwards.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(NewOpenPGPKeyDialog.this,ex.toString());
						}
					});
					// After a failure getKeyPair returns null, the same as after Cancel.
					keyPair=null;
				}
				
				return null;
			}
			
           // Runs on the event thread after doInBackground returns or throws, and hides the dialog
           // in every case.
           public void done() {
        	   setBusy(false);   		
        	   setVisible(false);
           }
		}.execute();
	}
	
	private boolean validateScreen() {
		String msg=null;
		Component c=null;
		// Stays -1 if the selected item does not parse, which the iKeySize<=0 check below then
		// reports.
		int iKeySize=-1;
		String temp=this.tfExpiresOn.getText().trim();
		
		try {
			iKeySize=Integer.parseInt((String)this.comboKeySize.getSelectedItem());
		}
		catch(Exception e) { ; }
		
		// The checks run in this order and only the first failure is reported; c names the
		// component that then gets focus.
		if (this.tfName.getText().trim().length()==0) {
			msg=resources.getString("message.fullName");
			c=this.tfName;
		}
		else if (this.tfEmail.getText().trim().length()==0) {
			msg=resources.getString("message.emailAddress");
			c=this.tfEmail;
		}
		else if (iKeySize<=0) {
			msg=resources.getString("message.keySize");
			c=this.comboKeySize;
		}
		else if (this.tfPassphrase.getPassword().length==0) {
			msg=resources.getString("message.passphrase");
			c=this.tfPassphrase;
		}
		else if (!Arrays.equals(this.tfPassphrase.getPassword(),this.tfConfirmPassphrase.getPassword())) {
			msg=resources.getString("message.confirmPassphrase");
			c=this.tfConfirmPassphrase;
		}
		else if (temp.length()>0)
			try {
				// The date must be tomorrow or later. Tomorrow gives about 86400, an hour less or
				// more across a daylight saving change; today gives 0; a past date is negative.
				if (getSecondsToExpire(temp)<=0)
					msg=resources.getString("message.expiresOn");
			}
			catch(ParseException e) {
				// Strict parsing rejects values such as a month of 13 instead of rolling them
				// over. c stays null for both expiry messages, so focus is not moved.
				msg=resources.getString("message.invalidDate");
			}
		
		if (msg!=null) {
			JOptionPane.showMessageDialog(
					this,
					msg,
					"Error",
					JOptionPane.ERROR_MESSAGE);
			if (c!=null)
				c.requestFocus();
			
			return false;
		}

		return true;
	}
	
	private void initComponents() {
		// The asterisk marks the fields that validateScreen requires to be non-empty.
		JLabel labFullName=new JLabel(resources.getString("labFullName.text")+"*");
		JLabel labEmailAddress=new JLabel(resources.getString("labEmailAddress.text")+"*");
		JLabel labKeyType=new JLabel(resources.getString("labKeyType.text"));
		JLabel labKeySize=new JLabel(resources.getString("labKeySize.text"));
		JLabel labPassphrase=new JLabel(resources.getString("labPassphrase.text")+"*");
		JLabel labConfirmPassphrase=new JLabel(resources.getString("labConfirmPassphrase.text")+"*");
		JLabel labExpiresOn=new JLabel(resources.getString("labExpiresOn.text"));
		
		tfName=new JTextField(20);
		tfEmail=new JTextField(30);
		comboKeyType=new JComboBox(KEY_TYPES);
		comboKeySize=new JComboBox(KEY_SIZES);
		comboKeySize.setSelectedItem("1024");
		this.tfPassphrase=new JPasswordField(10);
		this.tfConfirmPassphrase=new JPasswordField(10);
		this.tfExpiresOn=new JTextField(12);
		
		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		
		// Each row puts a label in column 0 with no weight and its field in column 1 with weightx
		// 1, so only the fields stretch. Rows after the first drop the top inset, so the vertical
		// gaps stay at 12 pixels.
		gbc.anchor=GridBagConstraints.WEST;
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(12,12,12,12);
		getContentPane().add(labFullName,gbc);
		
		gbc.gridx=1;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(12,0,12,12);
		getContentPane().add(tfName,gbc);

		gbc.gridx=0;
		gbc.gridy=1;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,12,12,12);
		getContentPane().add(labEmailAddress,gbc);
		
		gbc.gridx=1;
		gbc.gridy=1;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,12,12);
		getContentPane().add(tfEmail,gbc);
		
		gbc.gridx=0;
		gbc.gridy=2;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,12,12,12);
		getContentPane().add(labKeyType,gbc);
		
		gbc.gridx=1;
		gbc.gridy=2;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,12,12);
		getContentPane().add(comboKeyType,gbc);

		gbc.gridx=0;
		gbc.gridy=3;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,12,12,12);
		getContentPane().add(labKeySize,gbc);

		gbc.gridx=1;
		gbc.gridy=3;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,12,12);
		getContentPane().add(comboKeySize,gbc);
		
		gbc.gridx=0;
		gbc.gridy=4;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,12,12,12);
		getContentPane().add(labPassphrase,gbc);

		gbc.gridx=1;
		gbc.gridy=4;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,12,12);
		getContentPane().add(tfPassphrase,gbc);
		
		gbc.gridx=0;
		gbc.gridy=5;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,12,12,12);
		getContentPane().add(labConfirmPassphrase,gbc);
		
		gbc.gridx=1;
		gbc.gridy=5;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,12,12);
		getContentPane().add(tfConfirmPassphrase,gbc);

		gbc.gridx=0;
		gbc.gridy=6;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,12,12,12);
		getContentPane().add(labExpiresOn,gbc);

		gbc.gridx=1;
		gbc.gridy=6;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,12,12);
		getContentPane().add(tfExpiresOn,gbc);
		
		gbc.gridx=0;
		gbc.gridy=7;
		gbc.gridwidth=2;
		// A gridheight of 0 is REMAINDER; with weighty 1 and SOUTHEAST, Create and Cancel stay at
		// the bottom right.
		gbc.gridheight=0;
		gbc.weightx=0.0;
		gbc.weighty=1.0;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=new Insets(6,12,12,12);
		gbc.anchor=GridBagConstraints.SOUTHEAST;
		getContentPane().add(getButtonsPanel(),gbc);
	}
	
	private Component getButtonsPanel() {
		Box row=Box.createHorizontalBox();
		
		butCreate=new JButton(resources.getString("butCreate.text"));
		butCreate.setActionCommand("cmd.create");
		butCreate.addActionListener(this);
		
		butCancel=new JButton(resources.getString("butCancel.text"));
		butCancel.setActionCommand("cmd.cancel");
		butCancel.addActionListener(this);
		// Enter in any field acts as Create, so it also goes through validateScreen before any key
		// is generated.
		getRootPane().setDefaultButton(butCreate);
		
		row.add(butCreate);
		row.add(Box.createRigidArea(new Dimension(5,0)));
		row.add(butCancel);
		
		getRootPane().setDefaultButton(butCreate);
		return row;
	}
	
	/**
	 * Parses the date as midnight in the default time zone and subtracts today's local midnight,
	 * giving whole days in seconds. For example, a date 7 days ahead yields 7*86400 = 604800
	 * unless a daylight saving change falls in between.
	 */
	private static long getSecondsToExpire(String date) throws ParseException {
		ISO_FORMAT.setLenient(false);
		Date dExpiresOn=ISO_FORMAT.parse(date);
		Calendar calExpiresOn=Calendar.getInstance();
		
		calExpiresOn.setTime(dExpiresOn);
		
		Calendar calToday=Calendar.getInstance();
		
		// Truncating the current time to midnight makes the result the same at any time of day.
		calToday.set(Calendar.HOUR_OF_DAY,0);
		calToday.set(Calendar.MINUTE,0);
		calToday.set(Calendar.SECOND,0);
		calToday.set(Calendar.MILLISECOND,0);
		
		// Both values are midnights, so the division by 1000 leaves no remainder.
		return (calExpiresOn.getTimeInMillis()-calToday.getTimeInMillis())/1000L;
	}
}
