package com.evtenia.gui;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Utility class for the available GUI objects.
 */
public class GUIUtil {

	/**
	 * The keyboard accelerator mask. On Mac, this is 
	 * the Command key. 
	 * On Windows/Unix, this is the Control key.
	 * @see Toolkit#getMenuShortcutKeyMask() 	 
	 */
	public final static int ACCELERATOR_MASK = 
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	/**
	 * Returns true if the platform is Mac OS X
	 */
	public static boolean isMac() {
		String version = 
			System.getProperty("os.name");
		if (version.indexOf("Mac OS X") >= 0)
			return true;
		return false;
	}

	/**
	 * Returns the keystroke to invoke help
	 * On Mac, this is Shift+Command+/
	 * On Windows/Unix, this is F1 
	 */
	public static KeyStroke getHelpKeyStroke() {
		if (isMac()) {
			return KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, 
				ACCELERATOR_MASK + InputEvent.SHIFT_MASK);
		}
		return KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
	}

	/**
	 * Returns the delete key code
	 * On Mac, this is BACK_SPACE
	 * On Windows/Unix, this is DELETE
	 */
	public static int getDeleteKey() {
		if (isMac()) {
			return KeyEvent.VK_BACK_SPACE;
		}
		return KeyEvent.VK_DELETE;
	}

}// GUIUtil
