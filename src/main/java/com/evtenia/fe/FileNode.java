package com.evtenia.fe;

import com.evtenia.util.DirectoryFilter;
import com.evtenia.util.FileTreeComparator;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.TreeNode;

/**
 * This class can be a node in a tree of files. The difference between this and
 * a File object is that directories will use lazy initialization so that the
 * entire tree will not be loaded into memory. This will also only load nodes
 * which meet the filter specified.
 * 
 */

public class FileNode implements TreeNode {
	private static final FileSystemView fsv = FileSystemView.getFileSystemView();
	private static final DirectoryFilter dirFilter = new DirectoryFilter();
	private static final FileTreeComparator comparator = new FileTreeComparator();
	private FileNode parent = null;
	private File file = null;
	private FileNode[] children = null;
	/**
	 * Stays false until loadChildren fills children. Calling reload clears it so the next access
	 * lists the directory again.
	 */
	private boolean loaded = false;
	private ArrayEnumeration childEnumeration = null;

	public FileNode(File file, FileNode parent) {
		this.file = file;
		this.parent = parent;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Only marks the node stale. The old children stay in use until the next call that loads.
	 */
	public void reload() {
		loaded = false;
	}

	public int getChildCount() {
		loadChildren();
		return children.length;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * Every node, files included, reports itself as non-leaf, so it shows an expand handle before
	 * it is opened.
	 */
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Returns an enumeration of the children.
	 * 
	 * @return An Enumeration object
	 */

	public Enumeration children() {
		loadChildren();
		return childEnumeration;
	}

	/**
	 * Return the parent node.
	 * 
	 * @return a <code>TreeNode</code> value
	 */

	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Returns the child at the specified index. The array is populated during
	 * the call to loadChildren.
	 * 
	 * @param childIndex The child's index
	 * 
	 * @return A TreeNode reference to the child
	 */
	public TreeNode getChildAt(int childIndex) {
		loadChildren();
		return children[childIndex];
	}

	/**
	 * Implementing method for the TreeNode interface. It simply returns the
	 * location of the node in the children array.
	 * 
	 * @param node The node to find.
	 * 
	 * @return An integer value
	 */

	public int getIndex(TreeNode node) {
		loadChildren();
		// The binary search relies on children being sorted with this same comparator, which
		// loadChildren does. A node not found gives a negative result.
		return Arrays.binarySearch(children, node, comparator);
	}

	/**
	 * This converts the file object to a string which will just be the name of
	 * the file without the path information.
	 * 
	 * @return This object as a string value
	 */

	public String toString() {
		return fsv.getSystemDisplayName(file);
	}

	/**
	 * This method populates the children array only if it hasn't been loaded
	 * already.
	 */
	private void loadChildren() {
		if (loaded == true)
			return;
		File[] children = null;

		// A null file stands for the top of the tree, whose children are the file system roots.
		if (file != null) {
			children = FileSystemViewPlus.getFiles(file, dirFilter);
		} else {
			children = fsv.getRoots();
		}

		if (children == null) {
			// We allocate a size of zero instead of null so that callers
			// won't be returned null.
			children = new File[0];
		}

		// Sorting before the nodes are built keeps the binary search in getIndex valid.
		Arrays.sort(children, comparator);
		this.children = new FileNode[children.length];

		for (int i = 0; i < children.length; i++) {
			this.children[i] = new FileNode(children[i], this);
		}
		// All of the children are created so this node is "loaded" (even if
		// it's a file).
		loaded = true;
		// The same enumeration object is reused across reloads.
		if (childEnumeration == null)
			childEnumeration = new ArrayEnumeration(this.children);
		else
			childEnumeration.setData(this.children);
	}
}
