/*
 * Displays a borderless window sized to a bundled splash image and centered on the screen. The
 * image is painted at the window's origin.
 */
package com.evtenia.cryptostudio;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashWindow extends JWindow {
	private static final long serialVersionUID = -1013869902578125704L;
	private static Logger LOGGER = LoggerFactory.getLogger(SplashWindow.class);
    private Image image = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/evtenia/cryptostudio/splash/splash_panel_452x277.png"));
    /**
     * ImageIcon waits for the image to finish loading, so the icon's width and height are known
     * before the constructor sets the window size.
     */
    private ImageIcon imageIcon = new ImageIcon(image);

    public SplashWindow(Frame parent) {
        try {
            setSize(imageIcon.getIconWidth(),imageIcon.getIconHeight());
            setLocationRelativeTo(null);
        }
        catch(Exception exp) {
        	// Sizing failures are logged only at debug level, and the window keeps its default
        	// size.
        	LOGGER.debug(exp.getMessage(),exp);
        }
    }
    
    public void paint(Graphics g){
        // Passing this as the image observer repaints the window as more pixel data arrives.
        g.drawImage(image,0,0, this);
    }
}
