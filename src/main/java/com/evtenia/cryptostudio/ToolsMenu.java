/*
 * Builds the Tools menu, taking its text, mnemonic key and underlined index from a resource
 * bundle.
 */
package com.evtenia.cryptostudio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenu;

public class ToolsMenu extends JMenu implements ActionListener
{
	/**
	 * The bundle loads when the class is initialized, so a missing bundle fails before any menu is
	 * constructed.
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle("com.evtenia.cryptostudio.ToolsMenu");
	private CryptoStudio studio = null;
	
	//constructor
	public ToolsMenu(CryptoStudio studio)
	{
		this.studio = studio;
		setText(resources.getString("menuTools.text"));
		// The mnemonic is the first character of its string, so that string must not be empty. The
		// index string must parse as an integer.
		setMnemonic(resources.getString("menuTools.mnemonic").charAt(0));
		setDisplayedMnemonicIndex(Integer.parseInt(resources.getString("menuTools.mnemonicIndex")));
		initComponents();
	}
	
	//handle action events
	public void actionPerformed (ActionEvent e)
	{
	}
	
	//initialize components
	private void initComponents() {
	}	
}
