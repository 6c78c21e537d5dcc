package com.evtenia.fe;

import com.evtenia.util.DirectoryFilter;
import com.evtenia.util.FileTreeComparator;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree that displays the contents of a directory and all sub-directories in a
 * tree folder outline.
 * 
 */

public class FileTree extends JTree implements TreeExpansionListener {
  /**
   * The hidden root node of this tree.
   */
  private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("ROOT");
  private static final FileSystemView fsv = FileSystemView.getFileSystemView();
  private static final FileTreeComparator comparator = new FileTreeComparator();
  private static final DirectoryFilter dirFilter = new DirectoryFilter();
  /**
   * Roots are read and sorted once, when the class loads.
   */
  private static File[] systemRoots = null;

  static {
    systemRoots = fsv.getRoots();

    Arrays.sort(systemRoots, comparator);
  }

  /**
   * This constructor initializes the FileTree with the default directory.
   */
  public FileTree() {
    this(fsv.getDefaultDirectory());
  }

  public FileTree(File defaultDir) {
    // Passing true makes leaf status follow getAllowsChildren. Directory nodes with no loaded
    // children therefore still show as expandable.
    super(new DefaultTreeModel(null, true));
    for (int i = 0; i < systemRoots.length; i++) {
      rootNode.add(new DefaultMutableTreeNode(systemRoots[i], true));
    }
    ((DefaultTreeModel) getModel()).setRoot(rootNode);

    configureTree();
  }

  /**
   * This method loads the sub-directories of the node which was just
   * expanded, replacing any children it had before.
   * 
   * @param evt The TreeExpansionEvent object
   */
  public void treeExpanded(TreeExpansionEvent evt) {
    TreePath path = evt.getPath();
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    // Every node below the hidden root holds a File, roots included.
    File dir = (File) node.getUserObject();

    // The directory is listed on the calling thread, with a wait cursor shown meanwhile.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    File[] children = null;

    // The filter keeps only directories, so files never become tree nodes.
    children = FileSystemViewPlus.getFiles(dir, dirFilter);

    if (children == null) {
      // We allocate a size of zero instead of null so that callers
      // won't be returned null.
      children = new File[0];
    }
    // Uses the same comparator as the roots, so siblings order consistently at every level.
    Arrays.sort(children, comparator);

    // Remove all children since they will be replaced
    node.removeAllChildren();

    for (int i = 0; i < children.length; i++) {
      node.add(new DefaultMutableTreeNode(children[i], true));
    }
    ((DefaultTreeModel) getModel()).reload(node);

    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Nothing is done when a node collapses; its children are reloaded on the
   * next expansion.
   * 
   * @param evt The TreeExpansionEvent object
   */
  public void treeCollapsed(TreeExpansionEvent evt) {
  }

  /**
   * This method expands the tree down to the given file or directory and
   * selects its row.
   * 
   * @param file The selected file
   */
  public void setSelectedFile(File file) {

    if (file == null)
      return;
    // Builds the chain from the topmost ancestor down to the file itself, by inserting each parent
    // at the front.
    Vector dirs = new Vector();
    do {
      dirs.insertElementAt(file, 0);
      file = fsv.getParentDirectory(file);
    } while (file != null);

    int row = 0;

    // Perform tree search to get rows to expand
    for (int i = 0; i < dirs.size(); i++) {
      // Each expansion inserts rows, so the next directory's row is searched again after every
      // expandRow.
      row = getIndexOf((File) dirs.get(i));
      if (row >= 0) {
        expandRow(row);
      }
    }

    // Select the row specified
    setSelectionRow(row);
    // Move the scrollbar to view this row
    scrollRowToVisible(row);
  }

  /**
   * This method returns the currently selected file or directory based on which
   * node the user has clicked on.
   * 
   * @return The selected File object
   */
  public File getSelectedFile() {
    TreePath path = getSelectionPath();
    if (path == null)
      return null;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    return (File) node.getUserObject();
  }

  /**
   * This method will re-populate the selected node's children, thus showing
   * you an updated directory structure.
   */
  public void refresh() {
    // Reloads the selected node the same way an expansion does. A selection must exist.
    treeExpanded(new TreeExpansionEvent(this, getSelectionPath()));
  }

  /**
   * This method overrides the JTree's key events so the tree ignores all keys.
   */
  protected void processKeyEvent(KeyEvent evt) {
    // Completely block tree key processing
    evt.consume();
  }

  /**
   * This method configures the JTree so that it will display individual
   * directories for the user to select. A hierarchy of directories will be
   * displayed as an expandable tree with files omitted.
   */
  private void configureTree() {
    // Hide the artificial root node
    setRootVisible(false);
    // With the root hidden and no root handles, the top-level entries show no expand handles.
    setShowsRootHandles(false);
    setLargeModel(false);

    setCellRenderer(new FileTreeCellRenderer());
    setScrollsOnExpand(true);
    // A click count that can never be reached, so mouse clicks on a row never toggle it. Only the
    // handles expand or collapse nodes.
    setToggleClickCount(Integer.MAX_VALUE);

    // Only one path can be selected at a time
    DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
    selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setSelectionModel(selectionModel);
    addTreeExpansionListener(this);
  }

  /**
   * Returns the displayed row of the search result.
   * 
   * @param file The file to search for
   * 
   * @return The row index, or -1 if the file is not displayed
   */
  private int getIndexOf(File file) {
    // Only visible rows are scanned, so files under collapsed nodes are not found.
    int rowCount = getRowCount();
    // Search over the entire row count of the JTree
    for (int i = 0; i < rowCount; i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) getPathForRow(i).getLastPathComponent();
      // Matching uses File.equals, which compares paths.
      if (file.equals(node.getUserObject())) {
        // File found so return row
        return i;
      }
    }
    // The user object can't be found
    return -1;
  }
}
