/*
 * A modal dialog collects a user's contact details, checks the required ones, and submits them to
 * a registration server. Pressing Register runs validateScreen on the event thread, then a
 * SwingWorker calls register in the background. register loads a Registrar implementation by class
 * name, copies each field into user properties, and reads the outcome from the registrar's output
 * properties. The worker's done step clears the busy state, then either shows the exception
 * message with support contacts and leaves the dialog open, or hides and disposes the dialog.
 * Picking "Other" in the state combo box enables a free-text state field.
 */
package com.evtenia.cryptostudio;

import com.evtenia.gui.JDialogPlus;
import com.evtenia.registration.Registrar;
import com.evtenia.registration.RegistrationException;
import com.evtenia.util.CountriesAndStatesCode;
import com.evtenia.util.StringUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/**
 * Acts as its own listener for both buttons and the state combo box, and tells them apart only by
 * their action command strings.
 */
public class RegistrationDialog extends JDialogPlus implements ActionListener
	{
	// The registration server; the system property com.evtenia.registrationURL points it elsewhere.
	private static final String REGISTRATION_URL=System.getProperty("com.evtenia.registrationURL","http://register.example/j2eeapps/register/cryptostudio.jsp");
	/**
	 * Sent as the serialNumber user property; initComponents sets it to an empty string before
	 * formatting it for display.
	 */
	private String serialNumber=null;
	/**
	 * register treats a null tfLicenseKey as an empty license key; no other code here reads these
	 * fields except through getText.
	 */
	private JTextField tfSerial=null,
					   tfName=null,
					   tfCompany=null,
					   tfTitle=null,
					   tfEmail=null,
					   tfPhone=null,
					   tfFax=null,
					   tfAddress1=null,
					   tfAddress2=null,
					   tfCity=null,
					   tfState=null,
					   tfZip=null,
					   tfLicenseKey=null;
	/**
	 * Selected items are compared by their string form against "Select" and "Other" in
	 * validateScreen, register and the cmd.states handler.
	 */
	private JComboBox	cbState=null,
						cbCountry=null;
    private JButton butApprove=null,
    				butCancel=null;
			    				
	/**
	 * initComponents must run before pack so the layout has components to size.
	 */
	public RegistrationDialog(Frame parent)
		{
		super(parent,"Register Your Free Copy",true);
		initComponents();
		pack();
		}
		
	public void actionPerformed(ActionEvent evt)
		{
		String command=evt.getActionCommand();
		if(command.equals("cmd.approve"))
			{			
			// Validation runs before any background work, so an incomplete form shows its error
			// and nothing is sent.
			if(!validateScreen())
				return;
			// Registration goes over the network, so it runs off the event dispatch thread;
			// success and expMsg carry the outcome from doInBackground to done.
			new SwingWorker<Object,Object>()
				{
				boolean success=true;
				String expMsg=null;
				public Object doInBackground() throws Exception
					{					
					try
						{
						// done always resets the busy state, whether or not register threw.
						RegistrationDialog.this.setBusy(true);
						register();
						}
					catch(Exception exp)
						{
						// Any exception, including a RegistrationException or a failure to load
						// the registrar class, is caught here rather than propagated, so done can
						// report it.
						success=false;
						expMsg=exp.getMessage();
						}
					return null;
					}				
				public void done()
					{
					// done runs on the event dispatch thread after doInBackground returns, so the
					// dialog can be updated safely here.
					RegistrationDialog.this.setBusy(false);
					// On an exception the dialog stays open with its entries intact, so the user
					// can retry or cancel.
					if(!success)
						{
						String error=new StringBuilder("Requested Action Failed.\n\n")
								.append(expMsg)
								.append("\n\nPlease contact technical support team at ")
								.append(ProductInformation.VENDOR_EMAIL)
								.append(" or ")
								.append(ProductInformation.PHONE)
								.append(".")
								.toString();
						JOptionPane.showMessageDialog(RegistrationDialog.this,StringUtilities.format(error),"Error",JOptionPane.ERROR_MESSAGE);
						return;
						}
					// Reached after any register call that returned normally, including a
					// server-reported failure that register has already shown to the user.
					setVisible(false);
					dispose();
					}
				}.execute();
			}
		else if(command.equals("cmd.cancel"))
			{
			setVisible(false);
			dispose();
			}
		else if(command.equals("cmd.states"))
			{
			// Only "Other" enables the free-text field; any other choice clears and disables it,
			// so the field never shows a value that register would ignore.
			if(cbState.getSelectedItem().toString().equals("Other"))
				tfState.setEnabled(true);
			else
				{
				tfState.setText(""); 
				tfState.setEnabled(false);
				}
			}
		}
		
	/**
	 * Builds a three-column GridBagLayout: right-aligned labels in column 0 and inputs spanning
	 * columns 1 and 2. The exception is row 11, where the state combo and state text field split
	 * the space with weights 0.3 and 0.7. The buttons sit in a final row spanning all three
	 * columns.
	 */
	private void initComponents()
		{
		JLabel	labRequired=new JLabel("All fileds marked * are required"),
				labSerialNo=new JLabel("Serial Number",SwingConstants.RIGHT),
				labName=new JLabel("* Name",SwingConstants.RIGHT),
				labCompany=new JLabel("* Company",SwingConstants.RIGHT),
				labTitle=new JLabel("* Title",SwingConstants.RIGHT),
				labEmail=new JLabel("* E-mail",SwingConstants.RIGHT),
				labPhone=new JLabel("* Phone Number",SwingConstants.RIGHT),
				labFax=new JLabel("Fax Number",SwingConstants.RIGHT),
				labAddress1=new JLabel("* Address Line 1",SwingConstants.RIGHT),
				labAddress2=new JLabel("Address Line 2",SwingConstants.RIGHT),
				labCity=new JLabel("* City",SwingConstants.RIGHT),
				labState=new JLabel("* State, Province",SwingConstants.RIGHT),
				labZip=new JLabel("* Zip, Postal Code",SwingConstants.RIGHT),
				labCountry=new JLabel("* Country",SwingConstants.RIGHT);
		
		serialNumber="";
		// group the serial number in blocks of four, separated by dashes
		StringBuffer buffer=new StringBuffer(serialNumber.length());
		for(int i=0;i<serialNumber.length();i++)
			{			
			// A dash goes before each index that is a nonzero multiple of four: for ABCDEFGHIJKL,
			// i=4 and i=8 insert dashes, giving ABCD-EFGH-IJKL. With the empty serial above, the
			// loop body never runs and the field stays blank.
			if(i!=0&&(i%4)==0)
				buffer.append("-");
			buffer.append(serialNumber.charAt(i));
			}		
		// Read-only and painted with the dialog background, so the serial looks like a label but
		// its text can still be selected.
		tfSerial=new JTextField(12);
		tfSerial.setEditable(false);
		tfSerial.setBackground(getBackground());
		tfSerial.setText(buffer.toString());
		tfName=new JTextField(20);
		tfCompany=new JTextField(30);
		tfTitle=new JTextField(30);
		tfEmail=new JTextField(30);
		tfPhone=new JTextField(15);
		tfFax=new JTextField(15);
		tfAddress1=new JTextField(30);
		tfAddress2=new JTextField(30);
		tfCity=new JTextField(30);
		cbState=new JComboBox(CountriesAndStatesCode.STATES);
		// Fixes the combo's preferred width at 75 pixels while keeping its natural height, so long
		// entries do not widen the state row.
		cbState.setPreferredSize(new Dimension(75,cbState.getPreferredSize().height));
		cbState.addActionListener(this);
		cbState.setActionCommand("cmd.states");
		tfState=new JTextField(15);
		// Starts disabled to match the initial combo selection; the cmd.states handler enables it
		// only for "Other".
		tfState.setEnabled(false);
		tfZip=new JTextField(10);
		cbCountry=new JComboBox(CountriesAndStatesCode.COUNTRIES);
		
		getContentPane().setLayout(new GridBagLayout());
		// One constraints object is reused for every cell, so each block resets every field it
		// relies on. A field left unset would carry over from the previous component.
		GridBagConstraints c=new GridBagConstraints();
		c.gridx=1;
		c.gridy=0;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		// The 12-pixel top inset separates the first row from the dialog's edge; later rows use
		// only a 10-pixel bottom gap.
		c.insets=new Insets(12,0,10,12);
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(labRequired,c);	
		
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.EAST;
		c.insets=new Insets(0,12,10,12);
		getContentPane().add(labSerialNo,c);
		c.gridx=1;
		c.gridy=1;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfSerial,c);
		
		c.gridx=0;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.EAST;
		c.insets=new Insets(0,12,10,12);
		getContentPane().add(labName,c);
		c.gridx=1;
		c.gridy=2;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfName,c);
		
		c.gridx=0;
		c.gridy=3;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labCompany,c);
		c.gridx=1;
		c.gridy=3;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfCompany,c);
		
		c.gridx=0;
		c.gridy=4;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labTitle,c);
		c.gridx=1;
		c.gridy=4;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfTitle,c);
		
		c.gridx=0;
		c.gridy=5;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labEmail,c);
		c.gridx=1;
		c.gridy=5;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfEmail,c);
		
		c.gridx=0;
		c.gridy=6;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labPhone,c);
		c.gridx=1;
		c.gridy=6;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfPhone,c);
		
		c.gridx=0;
		c.gridy=7;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labFax,c);
		c.gridx=1;
		c.gridy=7;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfFax,c);
		
		c.gridx=0;
		c.gridy=8;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labAddress1,c);
		c.gridx=1;
		c.gridy=8;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfAddress1,c);
		
		c.gridx=0;
		c.gridy=9;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labAddress2,c);
		c.gridx=1;
		c.gridy=9;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfAddress2,c);
		
		c.gridx=0;
		c.gridy=10;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labCity,c);
		c.gridx=1;
		c.gridy=10;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfCity,c);
		
		c.gridx=0;
		c.gridy=11;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labState,c);
		c.gridx=1;
		c.gridy=11;
		c.gridwidth=1;
		c.gridheight=1;
		// Columns 1 and 2 share the row's spare width 30/70 here, while the other rows span both
		// columns with a single weight of 1.0.
		c.weightx=0.3;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,5);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(cbState,c);
		
		c.gridx=2;
		c.gridy=11;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.7;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfState,c);
		
		c.gridx=0;
		c.gridy=12;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labZip,c);
		c.gridx=1;
		c.gridy=12;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(tfZip,c);
		
		c.gridx=0;
		c.gridy=13;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,12,10,12);
		c.anchor=GridBagConstraints.EAST;
		getContentPane().add(labCountry,c);
		c.gridx=1;
		c.gridy=13;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,0,10,12);		
		c.anchor=GridBagConstraints.WEST;
		getContentPane().add(cbCountry,c);
		
		c.gridx=0;
		// Row 14 holds no component and GridBagLayout gives empty rows no height, so the buttons
		// sit directly below the country row.
		c.gridy=15;
		c.gridwidth=3;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0;
		c.fill=GridBagConstraints.NONE;
		c.insets=new Insets(6,12,10,12);		
		// With fill NONE the buttons keep their natural size, and SOUTHEAST pushes them to the
		// lower right of the three-column cell.
		c.anchor=GridBagConstraints.SOUTHEAST;
		getContentPane().add(getButtonsPanel(),c);
		}
	
	/**
	 * Cancel is placed left of Register with a 5-pixel gap; making Register the root pane's
	 * default button lets Enter submit the form.
	 */
	private Component getButtonsPanel()
		{			
		Box box=Box.createHorizontalBox();
		butApprove=new JButton("Register");
		butApprove.setActionCommand("cmd.approve");
		butApprove.addActionListener(this);
		butCancel=new JButton("Cancel");
		butCancel.setActionCommand("cmd.cancel");
		butCancel.addActionListener(this);
		box.add(butCancel);
		box.add(Box.createRigidArea(new Dimension(5,2)));
		box.add(butApprove);
		getRootPane().setDefaultButton(butApprove);
		return box;
		}
		
	private boolean validateScreen()
		{
		String error=null;
		Component errorComponent=null;
		
		if(tfName.getText().trim().length()==0)
			{
			error="Please specify your name";
			errorComponent=tfName;
			}
		else if(tfCompany.getText().trim().length()==0)
			{
			error="Please specify your company name"; 
			errorComponent=tfCompany;
			}
		else if(tfTitle.getText().trim().length()==0)
			{
			error="Please specify your job title"; 
			errorComponent=tfTitle;
			}
		else if(tfEmail.getText().trim().length()==0)
			{
			error="Please specify your e-mail address";
			errorComponent=tfEmail;
			}
		else if(tfPhone.getText().trim().length()==0)
			{
			error="Please specify your phone number";
			errorComponent=tfPhone;
			}
		else if(tfAddress1.getText().trim().length()==0)
			{
			error="Please specify your address";
			errorComponent=tfAddress1;
			}
		else if(tfCity.getText().trim().length()==0)
			{
			error="Please specify city";
			errorComponent=tfCity;
			}
		else if(cbState.getSelectedItem().toString().equals("Select"))
			{
			error="Please select a state/province";
			errorComponent=cbState;
			}
		else if(cbState.getSelectedItem().toString().equals("Other")&&
				tfState.getText().trim().length()==0)
			{
			error="Please specify state/province";
			errorComponent=tfState;
			}
		else if(tfZip.getText().trim().length()==0)
			{
			error="Please specify zip code";
			errorComponent=tfZip;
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
		
	/**
	 * The Registrar is created reflectively from a fixed class name, so a missing or
	 * non-instantiable class surfaces as one of the declared exceptions in the worker. Every text
	 * value is trimmed before it is sent.
	 */
	private void register() throws InstantiationException,
								   IllegalAccessException,
								   ClassNotFoundException,
								   RegistrationException
		{		
		String className="com.evtenia.registration.HttpRegistrar";
		Registrar r=null;
		String state="";
		r=(Registrar)Class.forName(className).newInstance(); 
		r.setSystemProperty("registration.URL",REGISTRATION_URL);
		r.setUserProperty("serialNumber",serialNumber);
		r.setUserProperty("customerName",tfName.getText().trim());
		r.setUserProperty("company",tfCompany.getText().trim());
		r.setUserProperty("title",tfTitle.getText().trim());
		r.setUserProperty("email",tfEmail.getText().trim());
		r.setUserProperty("phone",tfPhone.getText().trim());
		r.setUserProperty("fax",tfFax.getText().trim());
		r.setUserProperty("address1",tfAddress1.getText().trim());
		r.setUserProperty("address2",tfAddress2.getText().trim());
		r.setUserProperty("city",tfCity.getText().trim());
		// For example, choosing "Other" and typing " Bavaria " sends "Bavaria"; any other choice
		// sends the combo's string as is.
		state=cbState.getSelectedItem().toString();
		if(state.equals("Other"))
			state=tfState.getText().trim();		
		r.setUserProperty("state",state);
		r.setUserProperty("zip",tfZip.getText().trim());
		r.setUserProperty("country",cbCountry.getSelectedItem().toString());
		// There is no license-key field to read while tfLicenseKey is null, so an empty string is
		// sent in that case.
		r.setUserProperty("licenseKey",tfLicenseKey==null?"":tfLicenseKey.getText().trim());
		r.setUserProperty("productVersion",ProductInformation.VERSION);
		r.register();
		
		Properties output=r.getOutputProperties();
		// Only the exact string "true" counts as success; a missing property or any other value
		// takes the failure branch.
		boolean success="true".equals(output.getProperty("registration.success"));
		// Both outcomes are reported here and the method returns normally either way, so the
		// worker's done step closes the dialog in both cases.
		if(success)
			JOptionPane.showMessageDialog(this,"Request was successful. Your license will be e-mailed to you.  ","Information",JOptionPane.INFORMATION_MESSAGE);
		else
			{
			String error=new StringBuilder("Requested action failed. \n")
								.append(output.getProperty("registration.error"))
								.append("\n\nPlease contact technical support team at ")
								.append(ProductInformation.VENDOR_EMAIL)
								.append(" or ")
								.append(ProductInformation.PHONE)
								.append(".")
								.toString();
			JOptionPane.showMessageDialog(this,StringUtilities.format(error),"Error",JOptionPane.ERROR_MESSAGE);
			}		
		}
	
	/**
	 * Returns the name field, the first field validateScreen checks.
	 */
	public JComponent getDefaultFocusComponent()
		{
		return tfName;
		}
	}
