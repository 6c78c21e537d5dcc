/*
 * Swing dialog base class that installs a BusyPane as its glass pane and binds the Escape key, so
 * that pressing it anywhere in the focused window calls escape(), which by default hides the
 * dialog. Every constructor passes its arguments to the matching JDialog constructor and then runs
 * initialize(), so busyPane is set before setBusy can be called. Subclasses change what Escape
 * does by overriding escape().
 */
package com.evtenia.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * JDialog with all required config stuff.
 */
public class JDialogPlus extends JDialog {

    private BusyPane busyPane = null;

    public JDialogPlus() {
        super();
        initialize();
    }

    public JDialogPlus(Frame owner) {
        super(owner);
        initialize();
    }

    public JDialogPlus(Frame owner, boolean modal) {
        super(owner, modal);
        initialize();
    }

    public JDialogPlus(Frame owner, String title) {
        super(owner, title);
        initialize();
    }

    public JDialogPlus(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    public JDialogPlus(Dialog owner) {
        super(owner);
        initialize();
    }

    public JDialogPlus(Dialog owner, boolean modal) {
        super(owner, modal);
        initialize();
    }

    public JDialogPlus(Dialog owner, String title) {
        super(owner, title);
        initialize();
    }

    public JDialogPlus(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    /**
     * WHEN_IN_FOCUSED_WINDOW makes the binding fire whichever child holds focus; the input map
     * ties the key to the name "cmd.escape" and the action map ties that name to the action, so
     * both puts are needed.
     */
    private void initialize() {
        //-- busyPane
        busyPane = new BusyPane();
        setGlassPane(busyPane);

        //-- Key binding
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cmd.escape");
        ActionMap actionMap = getRootPane().getActionMap();
        actionMap.put("cmd.escape", new EscapeAction());
    }

    /**
     * Shows or hides the BusyPane installed as this dialog's glass pane.
     */
    public void setBusy(boolean busy) {
        busyPane.setVisible(busy);
    }

    private class EscapeAction extends AbstractAction {
        public void actionPerformed(ActionEvent evt) {
            escape();
        }
    }

    /**
     * Hides rather than disposes, so the same dialog can be shown again.
     */
    protected void escape() {
        setVisible(false);
    }
}
