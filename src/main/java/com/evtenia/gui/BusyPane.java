package com.evtenia.gui;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Glass pane shown while a window is busy: it shows the wait cursor and takes the mouse and
 * keyboard input away from the window's components.
 */
public class BusyPane extends JComponent {
	private static final long serialVersionUID = 2376049313567735913L;

	public BusyPane() {
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		MouseAdapter blocker = new MouseAdapter() {};
		addMouseListener(blocker);
		addMouseMotionListener(blocker);
		addMouseWheelListener(blocker);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				evt.consume();
			}

			public void keyTyped(KeyEvent evt) {
				evt.consume();
			}
		});
		setFocusTraversalKeysEnabled(false);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			requestFocusInWindow();
	}
}
