package com.evtenia.gui;

import javax.swing.JFrame;

/**
 * JFrame with all required config stuff.
 */
public class JFramePlus extends JFrame {

	BusyPane busyPane = null;

	public JFramePlus() {
		this("");
		
	}

	public JFramePlus(String title) {
		super(title);

		//-- CreateBusy Pane
		busyPane = new BusyPane();
		setGlassPane(busyPane);
		
	}
	
	public void setBusy(boolean busy) {
		busyPane.setVisible(busy);
	}
}
