/*
 * Swing panel that shows a directory tree beside a sortable table of the selected directory's
 * entries, split by a draggable divider. Selecting a tree node, or opening a directory row with a
 * double-click or Enter, runs loadTable, which wraps each child in a LocalFileWrapper, fills the
 * table model and saves that directory as the last one visited. The constructor must call
 * initComponents before selecting the start directory, because the listeners that turn tree
 * selection into a table load are registered there. Keys on the table drive type-ahead search,
 * opening, refresh and deletion, and deletion runs on a SwingWorker while the studio is marked
 * busy. Divider moves are written back to the shared preferences.
 */
package com.evtenia.fe;

import com.evtenia.cryptostudio.CryptoStudio;
import com.evtenia.cryptostudio.GAPPreferences;
import com.evtenia.gui.JTablePlus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The file explorer panel.
 * 
 */
public class JFileExplorer extends JComponent implements TreeSelectionListener, MouseListener, ListSelectionListener, AncestorListener
{
	private static final long serialVersionUID = -5417271001504004997L;
	private static Logger LOGGER = LoggerFactory.getLogger(JFileExplorer.class);
	
	/**
	 * Used only by deletion, to set the busy flag and show per-file status text.
	 */
	private CryptoStudio studio = null;
	/**
	 * Default ordering applied in loadTable before the rows reach the model; the row sorter gets
	 * its own per-column comparators in initComponents.
	 */
	private static final FileComparator comparator = new FileComparator();
	private FileTree tree = null;
	private FileListTableModel tableModel = null;
	private JTablePlus table = null;
	private JScrollPane tableScroller = null;

	public JFileExplorer(CryptoStudio studio)
	{
		this(studio,CryptoStudio.fileSystemView.getDefaultDirectory());
	}
	
	public JFileExplorer(CryptoStudio studio, File defaultDir)
	{
		this.studio = studio;
		// A saved directory is used only if it still exists; otherwise the given default is stored
		// and saved, so the next launch starts there too.
		File lastDirectory = GAPPreferences.getInstance().getLastVisitedDirectory();
		if (lastDirectory == null || lastDirectory.exists() == false)
		{
			GAPPreferences.getInstance().setLastVisitedDirectory(defaultDir);
			
			try
			{
				GAPPreferences.getInstance().savePreferences();					
			}
			catch (IOException e)
			{
				LOGGER.error("Exception trying to save GoAnywhere OpenPGP Studio preferences.",e);
			}
		}
		else
			defaultDir = lastDirectory;
		
		initComponents(defaultDir);
		// The tree selection listener added in initComponents turns this call into valueChanged,
		// which loads the table for the start directory.
		tree.setSelectedFile(defaultDir);
	}	
	
	/**
	 * Sets the file listing to display, all of it selected.
	 * @param data List of FileWrappers to display.
	 */
	public void setSelectedFiles(List<FileWrapper> data)
	{
		// Replaces every row of the model and then selects all of them, so getSelectedFiles
		// afterwards returns the whole list.
		tableModel.setData(data);
		table.selectAll();
		
		if (table.getRowCount() >= 0)
			table.scrollRectToVisible(table.getCellRect(0,0,true));
	}
	
	/**
	 * Gets the number of file(s) selected.
	 * @return Number of file(s) selected.
	 */
	public int getFileSelectionCount()
	{
		return table.getSelectedRowCount();
	}
	
	/**
	 * Gets the selected file.
	 * @return Selected file or null is nothing selected.
	 */
	public FileWrapper getSelectedFile()
	{
		int selectedRow = table.getSelectedRow();
		if (selectedRow < 0)
			return null;
		
		// Selection indices are view rows, so they are mapped through the sort order; after
		// sorting by size, view row 0 may be model row 5.
		return tableModel.getFileWrapperAt( table.convertRowIndexToModel(selectedRow) );
	}
		
	/**
	 * Gets the list of files selected.
	 * @return selected file(s).
	 */
	public FileWrapper[] getSelectedFiles()
	{
		// Each view row is converted to a model row as in getSelectedFile; with nothing selected
		// the array has length 0.
		int[] rows = table.getSelectedRows();
		if (rows == null)
			return new FileWrapper[0];
		
		FileWrapper[] selectedFiles = new FileWrapper[rows.length];
		for (int i = 0; i < rows.length; i++)
			selectedFiles[i] = tableModel.getFileWrapperAt(table.convertRowIndexToModel(rows[i]));
		
		return selectedFiles;
	}
	
	/**
	 * Sets the current directory and tree node.
	 * @param dir The new directory.
	 */
	public void setCurrentDirectory(File dir)
	{
		if (dir != null)
			tree.setSelectedFile(dir);
	}
	
	/**
	 * Gets the current directory selection.
	 * @return the current directory selected.
	 */
	public File getCurrentDirectory()
	{
		return tree.getSelectedFile();
	}
	
	/**
	 * Refreshes the entire directory structure and file listing in the content table.
	 */
	public void refresh()
	{
		// The tree is rebuilt first, then the table is reloaded for whatever directory the tree
		// has selected afterwards.
		tree.refresh();
		loadTable(getCurrentDirectory());
	}

	@Override
	public void valueChanged(TreeSelectionEvent evt)
	{
		File selectedFile = tree.getSelectedFile();
		// A deselection leaves the current table contents in place.
		if (selectedFile == null)
			return;

		loadTable(selectedFile);
	}	

	@Override
	public void mouseClicked(MouseEvent evt)
	{
		// Any left click on the tree goes to treeNodeClicked; on the table only clicks counted as
		// two or more open the entry.
		if ((evt.getSource() == tree) && SwingUtilities.isLeftMouseButton(evt))
			treeNodeClicked(evt);
		else if ((evt.getSource() == table) && (evt.getClickCount() >= 2) && SwingUtilities.isLeftMouseButton(evt))
			doubleClickAction();
	}

	@Override
	public void mouseEntered(MouseEvent evt)
	{
		// Do nothing
	}

	@Override
	public void mouseExited(MouseEvent evt)
	{
		// Do nothing
	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		// Both press and release test isPopupTrigger because platforms differ on which of them
		// raises the popup; a trigger on the scroller clears the selection first, so the popup
		// sees no files.
		if ((evt.getSource() == table) && evt.isPopupTrigger())
			showTablePopup(evt);
		else if ((evt.getSource() == tableScroller) && evt.isPopupTrigger())
		{
			table.clearSelection();
			showTablePopup(evt);
		}
	}

	@Override
	public void mouseReleased(MouseEvent evt)
	{
		if ((evt.getSource() == table) && evt.isPopupTrigger())
			showTablePopup(evt);
		else if ((evt.getSource() == tableScroller) && evt.isPopupTrigger())
		{
			table.clearSelection();
			showTablePopup(evt);
		}
	}
	
	/**
	 * Displays the popup menu appropriate for the type of selection.
	 * @param evt MouseEvent that happened.
	 */
	protected void showTablePopup(MouseEvent evt)
	{
		// to be implemented in subclass
	}
	
	/**
	 * Expands a tree node.
	 * @param evt MouseEvent that happened.
	 */
	private void treeNodeClicked(MouseEvent evt)
	{
		// The path is null when the click misses every row.
		TreePath path = tree.getPathForLocation(evt.getX(),evt.getY());
		if (path == null)
			return;
		
		// A click on a collapsed node only expands it; a click on an expanded node rebuilds the
		// tree and reloads the table from the node's File user object, acting as a manual refresh.
		if (tree.isExpanded(path) == false)
			tree.expandPath(path);
		else
		{
			tree.refresh();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			loadTable((File)node.getUserObject());
		}
	}	
	
	/**
	 * Handles a double-click or Enter key press on the selected file.
	 */
	protected void doubleClickAction()
	{
		// getSelectedRow gives the first selected row, so with several rows selected only that one
		// is opened.
		FileWrapper selectedFile = getSelectedFile();
		if (selectedFile == null)
			return;

		fileDoubleClicked(selectedFile);
	}
	
	protected void fileDoubleClicked(FileWrapper file)
	{
		// Directories, and entries the file system view can traverse, are opened by selecting them
		// in the tree, which fires valueChanged and loads the table; plain files are ignored here.
		if (CryptoStudio.fileSystemView.isTraversable(file.getFile()) || file.isDirectory())
		{
			tree.setSelectedFile(file.getFile());
		}
	}
	
	/**
	 * Loads the table with the listing of the directory.
	 * <br/>
	 * <br/>A list of FileWrappers is loaded into the table.
	 * @param dir Directory to load.
	 */
	private void loadTable(File dir)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// A null listing becomes an empty array, so the table is cleared instead of showing the
		// previous directory.
		File[] children = FileSystemViewPlus.getFiles(dir);
		if (children == null)
			children = new File[0];
		
		List<FileWrapper> fwList = new ArrayList<FileWrapper>(0);
		if (children != null)
		{
			for (File file : children)
				fwList.add(new LocalFileWrapper(file));
		}
		Collections.sort(fwList,comparator);
		
		tableModel.setData(fwList);
		
		// Every load records and saves the directory, so a later constructor starts here; a failed
		// save is only logged.
		GAPPreferences.getInstance().setLastVisitedDirectory(dir);
		
		try
		{
			GAPPreferences.getInstance().savePreferences();					
		}
		catch (IOException e)
		{
			LOGGER.error("Exception trying to save GoAnywhere OpenPGP Studio preferences.",e);
		}
		
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Lays out the components for the file explorer.
	 * @param defaultDir Initial directory when loaded.
	 */
	private void initComponents(File defaultDir)
	{
		setLayout(new BorderLayout());

		tree = new FileTree(defaultDir);
		JScrollPane treeScroller = new JScrollPane(tree);
		treeScroller.getViewport().setBackground(tree.getBackground());
		treeScroller.getViewport().setPreferredSize(new Dimension(200, 400));
		treeScroller.getViewport().setMinimumSize(new Dimension(200, 200));

		// Falls back to the look and feel's table font when the component has none yet.
		Font font = getFont();
		if (font == null)
			font = (Font)UIManager.get("Table.font");

		FontMetrics metrics = getFontMetrics(font);		
		
		// Row height is leading plus max ascent plus max descent plus 4 pixels, e.g. 2 + 14 + 4 +
		// 4 = 24.
		tree.setRowHeight(metrics.getLeading() + metrics.getMaxAscent() + metrics.getMaxDescent() + 4);

		tableModel = new FileListTableModel();
		table = new JTablePlus(tableModel);
		// This creates a TableRowSorter, which is why the cast below succeeds.
		table.setAutoCreateRowSorter(true);
		table.setFillsViewportHeight(true);
		table.setShowGrid(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Columns 0 to 3 are treated as name, date, type and size, matching both these renderers
		// and the comparators set below.
		table.getColumnModel().getColumn(0).setCellRenderer(new FileNameRenderer());
		table.getColumnModel().getColumn(1).setCellRenderer(new FileDateRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(new FileTypeRenderer());
		table.getColumnModel().getColumn(3).setCellRenderer(new FileSizeRenderer());
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		table.getColumnModel().getColumn(2).setPreferredWidth(100);
		table.getColumnModel().getColumn(3).setPreferredWidth(100);
		table.setIntercellSpacing(new Dimension(0,0));
		
	    // Set sort order: 0 is column index.
	    @SuppressWarnings("rawtypes")
		TableRowSorter trs = (TableRowSorter)table.getRowSorter();
	    trs.setComparator(0, new FileComparator(FileComparator.CompareBy.NAME));
	    trs.setComparator(1, new FileComparator(FileComparator.CompareBy.DATE));
	    trs.setComparator(2, new FileComparator(FileComparator.CompareBy.TYPE));
	    trs.setComparator(3, new FileComparator(FileComparator.CompareBy.SIZE));
	    // Sorts by name ascending when the panel first appears.
	    trs.toggleSortOrder(0); 	    

		tableScroller = new JScrollPane(table);
		tableScroller.getViewport().setBackground(table.getBackground());
		tableScroller.getViewport().setPreferredSize(new Dimension(600, 400));
		// Moving the divider moves the scroller, which fires ancestorMoved, where the new divider
		// position is saved.
		tableScroller.addAncestorListener(this);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroller, tableScroller);
		// Restores the divider position stored by ancestorMoved.
		splitPane.setDividerLocation(GAPPreferences.getInstance().getTaskDividerLocation());
		add(splitPane,BorderLayout.CENTER);
		
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(this);
		table.addMouseListener(this);
		table.addKeyListener(new TableKeyListener(table,tableModel));
		table.getSelectionModel().addListSelectionListener(this);
		tableScroller.addMouseListener(this);		
	}
	
	/**
	 * Handles table keys: Enter opens the selected entry, Backspace resets the search, Delete
	 * removes the selection after confirmation, F5 refreshes, and other keys extend a type-ahead
	 * name prefix.
	 */
	public class TableKeyListener extends KeyAdapter
	{
		private JTable fileTable = null;
		private FileListTableModel fileTableModel = null;
		/**
		 * Upper-case prefix typed so far; Enter and Backspace reset it to empty.
		 */
		private String nameSearch = "";
		
		public TableKeyListener(JTable fileTable, FileListTableModel fileTableModel)
		{
			this.fileTable = fileTable;
			this.fileTableModel = fileTableModel;
		}
		
		public void keyPressed(KeyEvent evt)
		{
			if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			{
				JFileExplorer.this.doubleClickAction();
				evt.consume();
				
				nameSearch = "";
			}
			else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE)
			{
				evt.consume();
				nameSearch = "";
			}
			else if (evt.getKeyCode() == KeyEvent.VK_DELETE)
			{
				JFileExplorer.this.deleteFiles();
				evt.consume();
			}
			else if (evt.getKeyCode() == KeyEvent.VK_F5)
			{
				// Unlike the other handled keys, F5 is not consumed.
				JFileExplorer.this.refresh();
			}
			else if ((evt.getKeyCode() != KeyEvent.VK_SHIFT) &&
				(evt.getKeyCode() != KeyEvent.VK_ALT) &&
				(evt.getKeyCode() != KeyEvent.VK_CAPS_LOCK) &&
				(evt.getKeyCode() != KeyEvent.VK_PAGE_DOWN) &&
				(evt.getKeyCode() != KeyEvent.VK_PAGE_UP) &&
				(evt.getKeyCode() != KeyEvent.VK_END) &&
				(evt.getKeyCode() != KeyEvent.VK_TAB) &&
				(evt.getKeyCode() != KeyEvent.VK_UP) &&
				(evt.getKeyCode() != KeyEvent.VK_DOWN) &&
				(evt.getKeyCode() != KeyEvent.VK_LEFT) &&
				(evt.getKeyCode() != KeyEvent.VK_RIGHT) && 
				(evt.getKeyCode() != KeyEvent.VK_CONTROL) &&
				(fileTableModel.getRowCount() > 0))
			{
				// Navigation and modifier keys are left out so they don't extend the prefix, and
				// an empty table skips the search.
				selectFile(evt);
			}
		}

		private void selectFile(KeyEvent evt)
		{
			// The key and every compared name are upper-cased, so the search ignores case.
			String newKey = Character.toString(evt.getKeyChar()).toUpperCase();
			boolean newSearch = false;

			int selectedRow = fileTable.getSelectedRow();
			// Example with rows Alpha, Apple, Beta and Alpha selected: typing A makes the prefix
			// "A", which Alpha still matches, so nothing moves; typing A again makes "AA", which
			// matches nothing, so the prefix restarts as "A" and the next match below Alpha,
			// Apple, is selected.
			if (selectedRow >= 0)
			{
				nameSearch += newKey;

				// Column 0 holds the wrapper itself, read by view row.
				LocalFileWrapper value = (LocalFileWrapper)fileTable.getValueAt(selectedRow,0);
				if (value.getName().toUpperCase().startsWith(nameSearch) == false)
				{					
					boolean matchFound = selectNewFile(false);
					if (matchFound == false)
						newSearch = true;
				}
			}
			else
				newSearch = true;

			if (newSearch)
			{
				nameSearch = newKey;
				selectNewFile(true);
			}
		}

		/**
		 * With incrementOnly false, selects the first row in view order that matches the prefix;
		 * with true, the first match below the current selection. It returns whether a row was
		 * selected.
		 */
		private boolean selectNewFile(boolean incrementOnly)
		{
			boolean rowFound = false;
			boolean rowSelected = false;
			for (int i = 0; i < fileTable.getRowCount(); i++)
			{
				LocalFileWrapper value = (LocalFileWrapper)fileTable.getValueAt(i,0);
				if (value.getName().toUpperCase().startsWith(nameSearch))
				{
					rowFound = true;
					if (incrementOnly == false)
					{
						// The selection is left untouched when the match is already the selected
						// row.
						if (fileTable.getSelectedRow() != i)
							fileTable.setRowSelectionInterval(i,i);
						rowSelected = true;
						break;
					}
					else if (fileTable.getSelectedRow() < i)
					{
						fileTable.setRowSelectionInterval(i,i);
						rowSelected = true;
						break;
					}
				}
			}
			// Matches existed only at or above the current row, so the search wraps around and
			// selects the first one.
			if (rowFound && (rowSelected == false))
				selectNewFile(false);
			
			return rowSelected;
		}
	}
	
	/**
	 * Attempts to delete all of the selected files.
	 */
	private void deleteFiles()
	{
		// Asks for confirmation, then deletes the selection on a SwingWorker so the dialog thread
		// stays responsive.
		final FileWrapper[] selectedFiles = getSelectedFiles();
		if ((selectedFiles == null) || (selectedFiles.length == 0))
			return;
		
		int option = JOptionPane.showConfirmDialog(this,"Are you sure you want to delete the selected object(s)?","Confirm Delete",
			JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
		if (option != JOptionPane.YES_OPTION)
			return;

		// Cleared in done whatever the outcome, since the catch there takes any error from get.
		studio.setBusy(true);
		
		SwingWorker<?,?> worker = new SwingWorker<Object,Object>()
		{
			// Runs off the event dispatch thread, deleting the selected entries in order and
			// setting status text for each.
			public Object doInBackground() throws Exception
			{
				for (int i = 0; i < selectedFiles.length; i++)
					deleteFile(selectedFiles[i]);

				return null;
			}

			// Runs on the event dispatch thread; get rethrows any failure from doInBackground,
			// which is logged and shown. The listing is refreshed either way, so partial deletions
			// appear.
			public void done()
			{
				try
				{
					get();
				}
				catch (Exception e)
				{
					LOGGER.error(e.getMessage(),e);
					JOptionPane.showMessageDialog(JFileExplorer.this,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
				refresh();
				studio.resetStatus();
				studio.setBusy(false);
			}
		};
		worker.execute();
	}

	/**
	 * Deletes a single file.
	 * @param file The file to delete.
	 */
	private void deleteFile(FileWrapper file)
	{
		// Status text is set for every entry, children included.
		studio.setStatus("Deleting " + file);
		// A link to a directory is deleted as a file, so the folder it points to is left alone.
		if (file.isDirectory() && !Files.isSymbolicLink(file.getFile().toPath()))
		{
			// Children are deleted before their directory because File.delete does not remove a
			// non-empty directory. A directory that cannot be listed keeps its children.
			File[] children = file.getFile().listFiles();
			if (children != null)
				for (int i = 0; i < children.length; i++)
					deleteFile(children[i]);
			file.getFile().delete();
		}
		else
			file.getFile().delete();
	}	
	
	/**
	 * Deletes a single file.
	 * @param file The local file to delete.
	 */
	private void deleteFile(File file)
	{
		// Overload that the recursion continues into, since listFiles returns plain Files; it
		// applies the same link and child-first rules.
		studio.setStatus("Deleting " + file);
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
		{
			File[] children = file.listFiles();
			if (children != null)
				for (int i = 0; i < children.length; i++)
					deleteFile(children[i]);
			file.delete();
		}
		else
			file.delete();
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Do nothing
	}
	
	@Override
	public void ancestorAdded(AncestorEvent event)
	{
		// Do nothing
	}

	@Override
	public void ancestorRemoved(AncestorEvent event)
	{
		// Do nothing
	}

	@Override
	public void ancestorMoved(AncestorEvent event)
	{
		// The scroller's parent is the split pane, so its divider position is saved and written to
		// disk on every ancestor move.
		Component comp = event.getComponent().getParent();
		if ((comp != null) && (comp instanceof JSplitPane))
		{
			JSplitPane splitPane = (JSplitPane)comp;
			GAPPreferences.getInstance().setTaskDividerLocation(splitPane.getDividerLocation());

			try
			{
				GAPPreferences.getInstance().savePreferences();					
			}
			catch (IOException e)
			{
				LOGGER.error("Exception trying to save GoAnywhere OpenPGP Studio preferences.",e);
			}
		}			
	}
}
