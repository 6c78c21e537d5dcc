/*
 * Builds the Help menu, taking its label, mnemonic and item texts from a resource bundle. Its
 * three items are separated from each other. Each item carries an action command and sends its
 * events to the CryptoStudio passed in, which decides what each command does.
 */
package com.evtenia.cryptostudio;

import com.evtenia.gui.GUIUtil;

import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpMenu extends JMenu {

    private static final long serialVersionUID = -989912344104912183L;

    private static Logger LOGGER =
            LoggerFactory.getLogger(HelpMenu.class);

    private CryptoStudio studio = null;

    public HelpMenu(CryptoStudio studio) {

        this.studio = studio;

        setText(HelpMenu.getBundleString("menuHelp.text"));           // NOI18N
        setMnemonic(getBundleString("menuHelp.mnemonic").charAt(0));        // NOI18N
        // The bundle stores the mnemonic index as text; a non-numeric value throws
        // NumberFormatException from the constructor.
        setDisplayedMnemonicIndex(Integer.parseInt(getBundleString("menuHelp.mnemonicIndex")));
        initComponents();
    }

    private void initComponents() {

        JMenuItem miUpdate = new JMenuItem();
        miUpdate.setText(getBundleString("miUpdate.text"));           // NOI18N
        miUpdate.setActionCommand("cmd.update");
        // studio is assigned before initComponents runs because each item registers it here as its
        // action listener.
        miUpdate.addActionListener(this.studio);

        JMenuItem miOnlineHelp = new JMenuItem();
        miOnlineHelp.setText(getBundleString("miOnlineHelp.text"));   // NOI18N
        miOnlineHelp.setActionCommand("cmd.onlineHelp");
        miOnlineHelp.setAccelerator(GUIUtil.getHelpKeyStroke());
        miOnlineHelp.addActionListener(this.studio);

        JMenuItem miAbout = new JMenuItem();
        miAbout.setText(getBundleString("miAbout.text"));             // NOI18N
        miAbout.setActionCommand("cmd.about");
        miAbout.addActionListener(this.studio);

        add(miUpdate);
        addSeparator();
        add(miOnlineHelp);
        addSeparator();
        add(miAbout);

    }

    /**
     * Looks the bundle up on each call; a missing bundle or key throws MissingResourceException.
     */
    public static String getBundleString(String key) {
        return ResourceBundle.
                getBundle("com.evtenia.cryptostudio.HelpMenu").getString(key);
    }

}
