/*
 * Collects contact details for an evaluation license request in a form dialog, checks the required
 * fields, and then submits them through a registrar created by reflection on a SwingWorker
 * background thread. actionPerformed routes the three action commands: approve runs validateScreen
 * and then the worker, cancel hides and disposes the dialog, and the state combo turns the
 * free-text state field on or off. initComponents builds every field once from the constructor,
 * and validateScreen and register read those fields later, so both depend on construction having
 * finished. The worker closes the dialog only when register throws nothing; otherwise it shows the
 * exception message and leaves the form open for another attempt.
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
import javax.swing.SwingWorker;

/**
 * <p>Title: LicenseRequestDialog</p>
 *
 * <p>Description: The Evaluation License request dialog.</p>
 *
 */
public class LicenseRequestDialog extends JDialogPlus implements ActionListener
{
    /**
     * Endpoint handed to the registrar as its "registration.URL" system property in register.
     */
    private static final String REGISTRATION_URL =
        "http://registration.example/j2eeapps/eval/cryptostudio.jsp";

    /**
     * Set in initComponents and sent unchanged as the "serialNumber" user property; only tfSerial
     * shows the dash-grouped form.
     */
    private String serialNumber = null;

    private JTextField tfSerial = null;
    private JTextField tfName = null;
    private JTextField tfCompany = null;
    private JTextField tfTitle = null;
    private JTextField tfEmail = null;
    private JTextField tfPhone = null;
    private JTextField tfFax = null;
    private JTextField tfAddress1 = null;
    private JTextField tfAddress2 = null;
    private JTextField tfCity = null;
    /**
     * Enabled only while cbState shows "Other"; in that case register sends its trimmed text as
     * the state instead of the combo entry.
     */
    private JTextField tfState = null;
    private JComboBox cbState = null;
    private JTextField tfZip = null;
    private JComboBox cbCountry = null;
    /**
     * Made the root pane's default button in getButtonsPanel, so pressing Enter in the form
     * triggers the approve command.
     */
    private JButton butApprove = null;
    private JButton butCancel = null;

    /**
     * Constructs a new instance of this class
     */
    public LicenseRequestDialog(Frame parent)
    {
        super(parent,"Request Evaluation License",true);
        // initComponents has to run before pack, because pack sizes the dialog from the preferred
        // sizes of the components that initComponents adds.
        initComponents();
        pack();
    }

    /**
     * Handles action events
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Commands come from the setActionCommand calls in getButtonsPanel and initComponents; any
        // other command matches no branch and is ignored.
        String command = evt.getActionCommand();
        if(command.equals("cmd.approve"))
        {
            // Validation runs on the event thread before any worker starts, so a failed check
            // shows its message there and nothing is sent.
            if(!validateScreen())
                return;

            // create a new worker to work on the requested task
            SwingWorker worker = new SwingWorker()
            {
                // Written in doInBackground and read in done, which SwingWorker runs after
                // doInBackground has finished.
                boolean success = true;
                String expMsg = null;

                public Object doInBackground() throws Exception
                {
                    try
                    {
                        // setBusy(true) is paired with setBusy(false) in done. Because every
                        // exception is caught below, done always runs with the flag and message
                        // already set.
                        setBusy(true);
                        register();

                    }
                    catch(Exception exp)
                    {
                        // Catching here makes doInBackground return normally, so done relies on
                        // this flag rather than on the worker's result.
                        success = false;
                        expMsg = exp.getMessage();
                    }
                    return null;
                }

                public void done()
                {
                    setBusy(false);
                    if(!success)
                    {
                        // Builds the error text from the exception message, for example "Requested
                        // Action Failed.\n\nConnection refused". A null message is appended as the
                        // text "null".
                        String error = new StringBuilder(
                            "Requested Action Failed.\n\n")
                            .append(expMsg).toString();

                         JOptionPane.showMessageDialog(
                             LicenseRequestDialog.this,
                             StringUtilities.format(error), "Error",
                             JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Reached whenever register threw nothing. That includes a server-reported
                    // failure, because register shows that error itself without throwing.
                    LicenseRequestDialog.this.setVisible(false);
                    LicenseRequestDialog.this.dispose();
                }
            };
            worker.execute();
        }
        else if(command.equals("cmd.cancel"))
        {
            setVisible(false);
            dispose();
        }
        else if(command.equals("cmd.states"))
        {
            // Picking "Other" lets the user type a state. Any other choice clears and disables the
            // field, so it is empty again the next time "Other" is chosen.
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
     * Initializes dialog's GUI components
     */
    private void initComponents()
    {
        JLabel         labRequired = new JLabel(
            "All fields marked * are required");
        JLabel         labSerialNo = new JLabel("Serial Number",JLabel.RIGHT);
        JLabel         labName = new JLabel("* Name",JLabel.RIGHT);
        JLabel         labCompany = new JLabel("* Company",JLabel.RIGHT);
        JLabel         labTitle = new JLabel("* Title",JLabel.RIGHT);
        JLabel         labEmail = new JLabel("* E-mail",JLabel.RIGHT);
        JLabel         labPhone = new JLabel("* Phone Number",JLabel.RIGHT);
        JLabel         labFax = new JLabel("Fax Number",JLabel.RIGHT);
        JLabel         labAddress1 = new JLabel("* Address Line 1",
            JLabel.RIGHT);
        JLabel         labAddress2 = new JLabel("Address Line 2",
            JLabel.RIGHT);
        JLabel         labCity = new JLabel("* City",JLabel.RIGHT);
        JLabel         labState = new JLabel("* State, Province",JLabel.RIGHT);
        JLabel         labZip = new JLabel("* Zip, Postal Code",JLabel.RIGHT);
        JLabel         labCountry = new JLabel("* Country",JLabel.RIGHT);

        // format the serial number in dash-separated groups of four
        serialNumber = "";
        // Inserts a dash before every index that is a nonzero multiple of four, so "ABCDEFGH"
        // becomes "ABCD-EFGH". An empty serial number gives empty text.
        StringBuffer buffer = new StringBuffer(serialNumber.length());
        for(int i=0; i < serialNumber.length(); i++)
        {
            if(i != 0 && (i%4 == 0))
                buffer.append("-");
            buffer.append(serialNumber.charAt(i));
        }

        // Not editable and painted with the dialog background, so it reads like a label while its
        // text can still be selected.
        tfSerial = new JTextField(12);
        tfSerial.setEditable(false);
        tfSerial.setBackground(getBackground());
        tfSerial.setText(buffer.toString());
        tfName = new JTextField(20);
        tfCompany = new JTextField(30);
        tfTitle = new JTextField(30);
        tfEmail = new JTextField(30);
        tfPhone = new JTextField(15);
        tfFax = new JTextField(15);
        tfAddress1 = new JTextField(30);
        tfAddress2 = new JTextField(30);
        tfCity = new JTextField(30);
        // validateScreen and actionPerformed compare the selected item's toString with "Select"
        // and "Other", so the STATES entries have to use exactly those words.
        cbState = new JComboBox(CountriesAndStatesCode.STATES);
        // Fixes the width at 75 pixels and keeps the combo's own preferred height, so a long entry
        // does not widen the dialog's field column.
        cbState.setPreferredSize(new Dimension(75,
            (int)cbState.getPreferredSize().height));
        cbState.addActionListener(this);
        // The command is read when an event fires, so setting it after adding the listener still
        // routes state changes to the "cmd.states" branch.
        cbState.setActionCommand("cmd.states");
        tfState = new JTextField(15);
        // Starts disabled to match the combo's initial selection, which is not "Other" as long as
        // STATES does not begin with that entry.
        tfState.setEnabled(false);
        tfZip = new JTextField(10);
        cbCountry = new JComboBox(CountriesAndStatesCode.COUNTRIES);

        // setup the layout manager
        getContentPane().setLayout(new GridBagLayout());
        // A single constraints object is reused for every add. GridBagLayout copies it on each
        // add, which is why every field is reassigned before each call: any value not reset would
        // carry over from the previous component.
        GridBagConstraints c = new GridBagConstraints();

        // add the form components
        c.gridx=1;
        c.gridy=0;
        c.gridwidth=2;
        c.gridheight=1;
        c.weightx=1.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(12,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(labRequired,c);
        c.gridx=0;
        c.gridy=1;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.anchor=GridBagConstraints.EAST;
        c.insets = new Insets(0,12,10,12);
        getContentPane().add(labSerialNo,c);
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0d;
        c.weighty = 0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfSerial,c);
        c.gridx=0;
        c.gridy=2;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.anchor=GridBagConstraints.EAST;
        c.insets = new Insets(0,12,10,12);
        getContentPane().add(labName,c);
        c.gridx=1;
        c.gridy=2;
        c.gridwidth=2;
        c.gridheight=1;
        c.weightx=1.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfName,c);
        c.gridx=0;
        c.gridy=3;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,12,10,12);
        c.anchor=GridBagConstraints.EAST;
        getContentPane().add(labCompany,c);
        c.gridx=1;
        c.gridy=3;
        c.gridwidth=2;
        c.gridheight=1;
        c.weightx=1.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfCompany,c);
        c.gridx=0;
        c.gridy=4;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,12,10,12);
        c.anchor=GridBagConstraints.EAST;
        getContentPane().add(labTitle,c);
        c.gridx=1;
        c.gridy=4;
        c.gridwidth=2;
        c.gridheight=1;
        c.weightx=1.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfTitle,c);
        c.gridx=0;
        c.gridy=5;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,12,10,12);
        c.anchor=GridBagConstraints.EAST;
        getContentPane().add(labEmail,c);
        c.gridx=1;
        c.gridy=5;
        c.gridwidth=2;
        c.gridheight=1;
        c.weightx=1.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfEmail,c);
        c.gridx=0;
        c.gridy=6;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,12,10,12);
        c.anchor=GridBagConstraints.EAST;
        getContentPane().add(labPhone,c);
        c.gridx=1;
        c.gridy=6;
        c.gridwidth=2;
        c.gridheight=1;
        c.weightx=1.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfPhone,c);
        c.gridx=0;
        c.gridy=7;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,12,10,12);
        c.anchor=GridBagConstraints.EAST;
        getContentPane().add(labFax,c);
        c.gridx=1;
        c.gridy=7;
        c.gridwidth=2;
        c.gridheight=1;
        c.weightx=1.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfFax,c);
        c.gridx=0;
        c.gridy=8;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,12,10,12);
        c.anchor=GridBagConstraints.EAST;
        getContentPane().add(labAddress1,c);
        c.gridx=1;
        c.gridy=8;
        c.gridwidth=2;
        c.gridheight=1;
        c.weightx=1.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfAddress1,c);
        c.gridx = 0;
        c.gridy = 9;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,12,10,12);
        c.anchor = GridBagConstraints.EAST;
        getContentPane().add(labAddress2,c);
        c.gridx = 1;
        c.gridy = 9;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfAddress2,c);
        c.gridx=0;
        c.gridy=10;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,12,10,12);
        c.anchor = GridBagConstraints.EAST;
        getContentPane().add(labCity,c);
        c.gridx=1;
        c.gridy=10;
        c.gridwidth=2;
        c.gridheight=1;
        c.weightx=1.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfCity,c);
        c.gridx=0;
        c.gridy=11;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.0d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,12,10,12);
        c.anchor=GridBagConstraints.EAST;
        getContentPane().add(labState,c);
        c.gridx=1;
        c.gridy=11;
        c.gridwidth=1;
        c.gridheight=1;
        // In the state row the combo gets weight 0.3 and the text field 0.7, so extra width is
        // shared 3:7. For example, 100 spare pixels give the combo 30 and the text field 70.
        c.weightx=0.3d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        // The 5-pixel right inset is the gap between the state combo and its text field.
        c.insets=new Insets(0,0,10,5);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(cbState,c);
        c.gridx=2;
        c.gridy=11;
        c.gridwidth=1;
        c.gridheight=1;
        c.weightx=0.7d;
        c.weighty=0.0d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(0,0,10,12);
        c.anchor=GridBagConstraints.WEST;
        getContentPane().add(tfState, c);
        c.gridx = 0;
        c.gridy = 12;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,12,10,12);
        c.anchor = GridBagConstraints.EAST;
        getContentPane().add(labZip,c);
        c.gridx = 1;
        c.gridy = 12;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,0,10,12);
        c.anchor = GridBagConstraints.WEST;
        getContentPane().add(tfZip,c);
        c.gridx = 0;
        c.gridy = 13;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,12,10,12);
        c.anchor = GridBagConstraints.EAST;
        getContentPane().add(labCountry,c);
        c.gridx = 1;
        c.gridy = 13;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,0,10,12);
        c.anchor = GridBagConstraints.WEST;
        getContentPane().add(cbCountry,c);
        // The buttons row spans all three columns. Fill NONE with SOUTHEAST keeps the button box
        // at its preferred size in the bottom-right corner.
        c.gridx = 0;
        c.gridy = 14;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 0.0d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(6,12,10,12);
        c.anchor = GridBagConstraints.SOUTHEAST;
        getContentPane().add(getButtonsPanel(),c);
    }

    /**
     * Also assigns butApprove and butCancel and sets the default button, so it is called only
     * once, from initComponents.
     */
    private Component getButtonsPanel()
    {
        Box box = Box.createHorizontalBox();

        butApprove = new JButton("Request Evaluation License");
        butApprove.setActionCommand("cmd.approve");
        butApprove.addActionListener(this);

        butCancel = new JButton("Cancel");
        butCancel.setActionCommand("cmd.cancel");
        butCancel.addActionListener(this);

        // Cancel sits to the left of the approve button, with a fixed 5-pixel gap between them.
        box.add(butCancel);
        box.add(Box.createRigidArea(new Dimension(5,2)));
        box.add(butApprove);
        getRootPane().setDefaultButton(butApprove);

        return box;
    }

    /**
     * validates the information entered on the screen
     */
    private boolean validateScreen()
    {
        // Checks run in screen order and stop at the first empty field. Input is trimmed first, so
        // text made only of spaces counts as empty. Only presence is checked, not format.
        String error = null;
        Component errorComponent = null;

        if(tfName.getText().trim().length() == 0)
        {
            error = "Please specify your name";
            errorComponent = tfName;
        }
        else if(tfCompany.getText().trim().length() == 0)
        {
            error = "Please specify your company name";
            errorComponent = tfCompany;
        }
        else if(tfTitle.getText().trim().length() == 0)
        {
            error = "Please specify your job title";
            errorComponent = tfTitle;
        }
        else if(tfEmail.getText().trim().length() == 0)
        {
            error = "Please specify your e-mail address";
            errorComponent = tfEmail;
        }
        else if(tfPhone.getText().trim().length() == 0)
        {
            error = "Please specify your phone number";
            errorComponent = tfPhone;
        }
        else if(tfAddress1.getText().trim().length() == 0)
        {
            error = "Please specify your address";
            errorComponent = tfAddress1;
        }
        else if(tfCity.getText().trim().length() == 0)
        {
            error = "Please specify city";
            errorComponent = tfCity;
        }
        else if(cbState.getSelectedItem().toString().equals("Select"))
        {
            error = "Please select a state/province";
            errorComponent = cbState;
        }
        else if(cbState.getSelectedItem().toString().equals("Other") &&
            tfState.getText().trim().length() == 0)
        {
            error = "Please specify state/provice";
            errorComponent = tfState;
        }
        else if(tfZip.getText().trim().length() == 0)
        {
            error = "Please specify zip code";
            errorComponent = tfZip;
        }

        if(error != null)
        {
            JOptionPane.showMessageDialog(this,error,"Error",
                JOptionPane.ERROR_MESSAGE);
            // The focus request comes after the message dialog returns, so the user lands on the
            // field that failed.
            if(errorComponent != null)
                errorComponent.requestFocus();

            return false;
        }
        return true;
    }

    /**
     * Runs on the worker thread. Every exception it declares propagates to doInBackground, whose
     * catch turns it into the message shown by done.
     */
    private void register()
        throws InstantiationException,
            IllegalAccessException,
            ClassNotFoundException,
            RegistrationException
    {
        String className = "com.evtenia.registration.HttpRegistrar";
        Registrar r = null;
        String state = "";

        // get instance of the registrar
        r = (Registrar)Class.forName(className).newInstance();
        r.setSystemProperty("registration.URL",REGISTRATION_URL);

        // set the user properties
        r.setUserProperty("customerName",tfName.getText().trim());
        r.setUserProperty("company",tfCompany.getText().trim());
        r.setUserProperty("title",tfTitle.getText().trim());
        r.setUserProperty("email",tfEmail.getText().trim());
        r.setUserProperty("phone",tfPhone.getText().trim());
        r.setUserProperty("fax",tfFax.getText().trim());
        r.setUserProperty("address1",tfAddress1.getText().trim());
        r.setUserProperty("address2",tfAddress2.getText().trim());
        r.setUserProperty("city",tfCity.getText().trim());
        r.setUserProperty("state",tfState.getText().trim());
        r.setUserProperty("productVersion","1.1.0");

        // The combo entry is sent unless it is "Other", in which case the typed text is sent. For
        // example, choosing "Other" and typing "Bavaria" sends "Bavaria".
        state = cbState.getSelectedItem().toString();
        if(state.equals("Other"))
            state = tfState.getText().trim();

        r.setUserProperty("state",state);
        r.setUserProperty("zip",tfZip.getText().trim());
        r.setUserProperty("country",cbCountry.getSelectedItem().toString());
        // Sends the raw serial number, without the dashes that initComponents adds for display.
        r.setUserProperty("serialNumber",serialNumber);

        // send the request
        r.register();

        // check the output properties and show the results
        Properties output = r.getOutputProperties();
        // "true".equals also handles a missing property: a null value compares false, so a missing
        // flag counts as failure.
        boolean success = "true".equals(
            (String)output.getProperty("registration.success"));
        if(success)
        {
            JOptionPane.showMessageDialog(this,
                "Request was successful. Your evaluation license will be e-mailed to you.  ",
                "Information", JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            // Adds the server's "registration.error" value to the message; if that property is
            // missing, the text "null" appears in its place.
            String error = new StringBuilder(
                "Requested action failed. \n")
                .append(output.getProperty("registration.error"))
                .append("\n\nPlease contact technical support team at ")
                .append("support@vendor.example")
                .append(". ").toString();

            JOptionPane.showMessageDialog(this,StringUtilities.format(error),
                "Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Get the preferred focus component
     * @return JComponent
     */
    public JComponent getDefaultFocusComponent()
    {
        // Points to the name field, which is the first field that validateScreen checks.
        return tfName;
    }
}
