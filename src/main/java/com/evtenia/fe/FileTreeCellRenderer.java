package com.evtenia.fe;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * This class is used to display the files as a tree of standard file folders
 *
 */

public class FileTreeCellRenderer extends JLabel implements TreeCellRenderer {
  private static final FileSystemView fsv = FileSystemView.getFileSystemView();
  /**
   * Colours are read once, when the class loads, so a later look-and-feel change does not reach
   * them.
   */
  private static final Color treeBg1 = UIManager.getDefaults().getColor("Tree.background");
  private static final Color treeBg2 = UIManager.getColor("Tree.selectionBackground");
  private static final Color treeFg1 = UIManager.getColor("Tree.foreground");
  private static final Color treeFg2 = UIManager.getColor("Tree.selectionForeground");

  /**
   * This is the only constructor available for this class. It performs the
   * necessary UI initialization to support this component's use.
   */
  public FileTreeCellRenderer() {
    super();
    // Opaque so the background colour is painted. A JLabel is transparent by default.
    setOpaque(true);
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }

  /**
   * This method gets the cell renderer component to use as a JLabel for this
   * tree node. It also sets the proper color based on selection.
   * 
   * @param tree The JTree
   * @param value The value to assign to the cell at <code>[row, column]</code>
   * @param selected True if cell is selected
   * @param expanded True if cell is expanded
   * @param leaf True if cell is a leaf node
   * @param row The row of the cell to render
   * @param hasFocus True if cell has focus
   * 
   * @return The cell renderer component
   */
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
          boolean hasFocus) {
    // Nodes must be DefaultMutableTreeNode objects holding a File. The String user object of the
    // artificial root would fail this cast, so the root must stay hidden.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    File file = (File) node.getUserObject();
    String text = fsv.getSystemDisplayName(file);

    setText(text);
    setIcon(fsv.getSystemIcon(file));

    // Colors depend on the selection state
    setBackground(selected ? treeBg2 : treeBg1);
    setForeground(selected ? treeFg2 : treeFg1);
    setFont(tree.getFont());

    // One label is reused for every cell, so each call sets every property it shows.
    return this;
  }
}
