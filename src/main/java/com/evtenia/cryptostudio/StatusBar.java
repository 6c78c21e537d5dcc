/*
 * Shows a status line with a progress bar to its right. The label takes the spare width and the
 * bar keeps its preferred width.
 */
package com.evtenia.cryptostudio;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

public class StatusBar extends JPanel {
	private JLabel labStatus = null;
	private JProgressBar progressBar = null;
	
	public StatusBar() {
		this.initComponents();
	}
	
	public void setStatus(String status) {
		this.labStatus.setText(status);
	}
	
	public void setProgress(int progress) {
		this.progressBar.setValue(progress);
	}
	
	public void setMaximumProgress(int value) {
		this.progressBar.setMaximum(value);
	}
	
	/**
	 * The minimum and maximum start at 0 and 100, so progress values read as percentages until
	 * they are changed. reset does not restore them.
	 */
	public void setMimimumProgress(int value) {
		this.progressBar.setMinimum(value);
	}
	
	public void reset() {
		this.labStatus.setText("Ready");
		this.progressBar.setValue(0);
	}
	
	private void initComponents() {
		this.setLayout(new BorderLayout(5,0));
		this.labStatus = new JLabel("Ready");
		this.labStatus.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// Setting a value outside the bounds has it clamped by the bar's range model. The painted
		// string shows the percentage complete.
		this.progressBar = new JProgressBar(0,100);
		this.progressBar.setStringPainted(true);
		this.progressBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		this.add(this.labStatus,BorderLayout.CENTER);
		this.add(this.progressBar,BorderLayout.EAST);
	}
}
