package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
import com.evtenia.crypto.pgp.OpenPGPKeyringPair;
import com.evtenia.gui.JTablePlus;
import com.evtenia.util.ExtensionBasedFileFilter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Swing based panel for key ring management.<br>
 * The key management panel shows the content of a key ring and make it possible to
 * create a new key ring, open an existing key ring and manage the
 * OpenPGP keys within it (Create, Delete, amend, import/export).
 * 
 */
public class OpenPGPKeyManagerPanel extends JPanel implements MouseListener,
		ListSelectionListener
{
	private static final long serialVersionUID = -4151525185858188366L;
	private static Logger LOGGER = LoggerFactory
			.getLogger(OpenPGPKeyManagerPanel.class);
	private CryptoStudio studio = null;
	private OpenPGPKeyringCollection keyring = null;
	private JTablePlus table = null;
	private JScrollPane scroller = null;
	private OpenPGPKeyListTableModel model = null;
	private JPopupMenu keysPopuMenu = null;

	/**
	 * Create a new instance of the panel
	 * 
	 * @param studio
	 *            the parent frame
	 * @param pubringFile
	 *            the file containing the public key ring
	 * @param secringFile
	 *            the file containing the secret key ring collection
	 */
	public OpenPGPKeyManagerPanel(CryptoStudio studio, File pubringFile,
			File secringFile)
	{
		super();
		this.studio = studio;
		//initialize the panel layout
		initComponents();
		//set the key ring to the panel
		setKeyring(pubringFile, secringFile);
		//add a component listener to guarantee the panel resize correctly
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent evt)
			{
				// Recomputes the stretch of column 1 whenever the panel is resized.
				adjustColumnWidths();
			}
		});
		// This is a trick that cause the panel to relayout correctly
	    // during the first time window set visible.
		studio.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent evt)
			{
				// The first layout happens when the window opens, so the widths are adjusted again
				// at that point.
				adjustColumnWidths();
			}
		});
	}
	
	/**
	 * Get the key entry currently selected in the table.
	 *  
	 * @return a key entry represented in the selected row, null
	 * if no row is selected
	 */
	public OpenPGPKeyEntry getSelectedEntry()
	{
		//get the selected row (in the table)
		int selectedIndex = table.getSelectedRow();
		//if a row is selected convert it to the row of the underlying model
		if(selectedIndex>=0)
			return model.getEntry(table.convertRowIndexToModel(selectedIndex));
		// getSelectedRow gives the lowest selected row, so with a multi-selection only that entry
		// is returned.
		return null;
	}
	
	/**
	 * Get the selected key entries.
	 * 
	 * @return a list of key entries corresponding to the selected rows,
	 * will return an empty list if no selection was found
	 */
	public List<OpenPGPKeyEntry> getSelectedEntries()
	{
		//get the selected rows (in the table)
		int[] rows = table.getSelectedRows();
		//if no row is selected return as empty list
		if(rows==null)
			return new ArrayList<OpenPGPKeyEntry>(0);
		//allocate a list as large as the selection
		List<OpenPGPKeyEntry> list = new ArrayList<OpenPGPKeyEntry>(rows.length);
		//fill in the list getting the selected data from the underlying table model
		//with appropriate row conversion
		for(int i=0;i<rows.length;i++)
			list.add(model.getEntry(table.convertRowIndexToModel(rows[i])));		
		return list;
	}
	
	/**
	 * Manage action commands sent within the panel.
	 * 
	 * @param cmd the action command
	 */
	public void actionPerformed(final String cmd)
	{
		// Unknown commands are ignored.
		if (cmd.equals("cmd.newKeyring"))
			newKeyring();
		else if (cmd.equals("cmd.openKeyring"))
			openKeyring();
		else if (cmd.equals("cmd.newKey"))
			newKey();
		else if (cmd.equals("cmd.deleteKeys"))
			deleteKeys();
		else if (cmd.equals("cmd.exportPublicKeys"))
			exportPublicKeys();
		else if (cmd.equals("cmd.exportKeyPairs"))
			exportKeyPairs();
		else if (cmd.equals("cmd.importKeys"))
			importKeys();
		else if (cmd.equals("cmd.changePassphrase"))
			changePassphrase();
		else if (cmd.equals("cmd.keyProperties"))
			keyProperties();
	}

	/**
	 * A mouse button is pressed.
	 * <p>If the mouse is over the list display the popup menu.</p> 
	 */
	public void mousePressed(MouseEvent evt)
	{
		//if the mouse is over the list
		if (evt.getSource() == table)
		{
			// Platforms differ on whether the popup trigger comes with press or release, so both
			// handlers check isPopupTrigger.
			if (evt.isPopupTrigger())
				showPopup(evt);
		} else if (evt.getSource() == scroller)
			if (evt.isPopupTrigger())
			{
				// A popup over the empty area below the rows clears the selection first, so its
				// actions see no selected keys.
				table.clearSelection();
				showPopup(evt);
			}
	}

	public void mouseReleased(MouseEvent evt)
	{
		if (evt.getSource() == table)
		{
			if (evt.isPopupTrigger())
				showPopup(evt);
		} else if (evt.getSource() == scroller)
			if (evt.isPopupTrigger())
			{
				table.clearSelection();
				showPopup(evt);
			}
	}

	public void mouseClicked(MouseEvent evt)
	{
		// Opens properties only for a double-click on an actual row. The dialog uses the current
		// selection, not row i.
		if (SwingUtilities.isLeftMouseButton(evt)&&evt.getClickCount()==2)
		{
			int i = table.rowAtPoint(evt.getPoint());
			if (i >= 0)
				keyProperties();
		}
	}

	public void mouseEntered(MouseEvent evt)
	{
	}

	public void mouseExited(MouseEvent evt)
	{
	}
	
	/**
	 * Show the popup menu at the specified mouse position.
	 * 
	 * @param evt
	 */
	private void showPopup(MouseEvent evt)
	{
		if (keysPopuMenu == null)
			keysPopuMenu = new OpenPGPKeyManagerPopupMenu(studio);
		keysPopuMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}
	
	private void adjustColumnWidths()
	{
		// Only ever widens column 1 by the leftover space so the table fills the viewport; e.g.
		// viewport 800, table 680 and column 1 at 125 makes column 1 245. A viewport narrower than
		// the table changes nothing.
		int tableWidth=table.getWidth();
		int viewwidth=scroller.getViewport().getWidth();
		if(tableWidth<viewwidth)
		{
			TableColumn col=table.getColumnModel().getColumn(1);
			int w=col.getWidth()+(viewwidth-tableWidth);
			col.setPreferredWidth(w);
			col.setWidth(w);
		}
	}
	
	/**
	 * Set the OpenPGP key ring collection for the panel
	 * 
	 * @param pubringFile the file of the public key ring
	 * @param secringFile the file of the private key ring
	 */
	public void setKeyring(File pubringFile,File secringFile)
	{
		try
		{
			// A load failure is only logged. The panel keeps whatever keyring it had before.
			setKeyring(new OpenPGPKeyringCollection(pubringFile,secringFile));
		}
		catch(IOException e)
		{
			LOGGER.error(e.getMessage(),e);
		}
		catch(PGPException e)
		{
			LOGGER.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Associate the specified key ring collection to the panel.
	 * 
	 * @param keyring the key ring collection
	 */
	public void setKeyring(OpenPGPKeyringCollection keyring)
	{
		//get all entries sorted
		List<OpenPGPKeyEntry> data=new ArrayList<OpenPGPKeyEntry>();
		try
		{
			data=keyring.getAllEntries(false);
			// Entries are put in their natural order before the table sees them.
			Collections.sort(data);
			model.setData(data);
			// The field and the studio location change only after the model has accepted the new
			// data. On failure the previously shown keyring stays in place.
			this.keyring=keyring;
			studio.updateKeyringLocation(keyring);
		}
		catch (Exception exp)
		{
			LOGGER.error(exp.getMessage(), exp);
			JOptionPane.showMessageDialog(this, exp.toString(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Get the keyring collection associated to the panel.
	 * 
	 * @return the collection or null
	 */
	public OpenPGPKeyringCollection getKeyring()
	{
		return keyring;
	}

	/**
	 * Create a new key ring.<br>
	 * Show the key ring dialog in creation mode.
	 */
	private void newKeyring()
	{
		//show the key ring open/creation dialog
		OpenPGPKeyringDialog dlg=new OpenPGPKeyringDialog(studio,OpenPGPKeyringDialog.SAVE_MODE);
		dlg.setLocationRelativeTo(studio);
		dlg.setVisible(true);
	}
	
	/**
	 * Open a key ring collection.<br>
	 * Obtain from the user the open the file or files referring to a key ring.
	 */
	private void openKeyring()
	{
		//show the key ring open/creation dialog
		final OpenPGPKeyringDialog dlg=new OpenPGPKeyringDialog(studio,OpenPGPKeyringDialog.OPEN_MODE);
		dlg.setLocationRelativeTo(studio);
		dlg.setVisible(true);
		//obtain the selected key ring collection from the dialog
		final OpenPGPKeyringCollection keyring=dlg.getSelectedKeyring();
		if(keyring==null)
			return;
		// done() always resets the busy state, because it runs after doInBackground however that
		// ends.
		studio.setBusy(true);
		//put the key ring processing in background
		SwingWorker<Object,Object> task=new SwingWorker<Object,Object>()
		{
			@Override
			protected Object doInBackground() throws Exception
			{
				try
				{
					// publish() hands the collection to process() on the event thread, where
					// setKeyring updates the table model.
					this.publish(keyring);
				}
				catch(Exception exp)
				{
					JOptionPane.showMessageDialog(studio,exp.toString(),"Error",JOptionPane.ERROR_MESSAGE);	
				}
				return null;
			}
			
			public void done()
			{
				//guarantee no busy indicator cause the task is completed
				studio.setBusy(false);
			}
			
			public void process(List<Object> keyrings)
			{
				// Published values may be merged into one call, so only the first element is used.
				if(keyrings!=null&&keyrings.size()>0)
					setKeyring((OpenPGPKeyringCollection)keyrings.get(0));
			}
		};
		task.execute();
	}
	
	/**
	 * Create a new key pair for current key ring.
	 */
	private void newKey()
	{
		//show the new key pair dialog
		final NewOpenPGPKeyDialog dlg=new NewOpenPGPKeyDialog(studio);
		dlg.setLocationRelativeTo(studio);
		dlg.setVisible(true);
		//get the generated key pair, if null the process was canceled
		//by the user
		final OpenPGPKeyringPair keyPair=dlg.getKeyPair();
		if(keyPair==null)
			return;
		studio.setBusy(true);
		//add the key pair to the key ring in background
		SwingWorker<Object,Object> task=new SwingWorker<Object,Object>()
		{
			@SuppressWarnings("unchecked")
			public Object doInBackground() throws Exception
			{
				try
				{
					keyring.addKeyringPair(keyPair);
					this.publish(keyring);
				}
				catch(Exception exp)
				{
					JOptionPane.showMessageDialog(studio,exp.toString(),"Error",JOptionPane.ERROR_MESSAGE);	
				}
				return null;
			}
			
			public void done()
			{
				//guarantee no busy indicator cause the task is completed
				studio.setBusy(false);
				dlg.dispose();
				System.gc();
			}

			@SuppressWarnings("unchecked")
			public void process(List<Object> keyrings)
			{
				// The argument is ignored. The panel's own keyring field is the collection just
				// modified, and it is reloaded into the table.
				setKeyring(keyring);
			}
		};
		task.execute();
	}
	
	/**
	 * Delete previously selected keys.
	 * <p>The user confirmation is obtained through a message window
	 * before the keys are deleted.</p>
	 */
	private void deleteKeys()
	{
		//get the selected entries
		final List<OpenPGPKeyEntry> rows=getSelectedEntries();
		// An empty selection makes this a no-op, with no confirmation shown.
		if(rows.size()==0)
			return;
		//obtain confirmation  from user
		int i=JOptionPane.showConfirmDialog(this,getBundleString("message.deleteKeys"),
				getBundleString("title.deleteKeys"),JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		// Only an explicit Yes deletes. Closing the dialog counts as No.
		if(i!=JOptionPane.YES_OPTION)
			return;
		studio.setBusy(true);
		//all is ok the deletion will manage in background
		SwingWorker<Object,Object> task=new SwingWorker<Object,Object>()
		{
			@SuppressWarnings("unchecked")
			public Object doInBackground()  throws Exception
			{
				// Key IDs are collected from the entries captured when the command ran, not from
				// the current selection.
				long[] aliases=new long[rows.size()];
				for(int i=0;i<rows.size();i++)
					aliases[i]=rows.get(i).getKeyID();
				try
				{
					keyring.delete(aliases);
					this.publish(keyring);
				}
				catch(Exception exp)
				{
					JOptionPane.showMessageDialog(studio,exp.toString(),"Error",JOptionPane.ERROR_MESSAGE);	
				}
				return null;
			}
			
			public void done()
			{
				//guarantee no busy indicator cause the background task is completed
				studio.setBusy(false);
			}
			
			@SuppressWarnings("unchecked")
			public void process(List<Object> keyrings)
			{
				setKeyring(keyring);
			}
		};
		task.execute();
	}
	
	/**
	 * Export the public key(s) to a file.
	 * 
	 * <p>This method export the public component of a key pairs in ASCII armored
	 * format.</p>
	 * <p>The public key corresponding to the user selection will be found and 
	 * output to the file selected by the user, if the file name has no
	 * extension <code>.asc</code> is appended</p>
	 */
	private void exportPublicKeys()
	{
		//get the selected entries
		final List<OpenPGPKeyEntry> rows=getSelectedEntries();
		// With nothing selected, no file chooser is shown.
		if(rows.size()==0)
			return;
		JFileChooser chooser=new JFileChooser();
		//set the file filter that limits the selectable chooser file to 
		//only file with the asc extension
		ExtensionBasedFileFilter filter=new ExtensionBasedFileFilter(".asc");
		filter.setDescription("ASCII Key Files (.asc)");
		chooser.setFileFilter(filter);
		chooser.addChoosableFileFilter(filter);
		
		//set the title of the chooser the dialog
		chooser.setDialogTitle(getBundleString("title.exportPublicKey"));
		
		//set the properties for the chooser save dialog
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		
		// Default name for a multi-key export. A single key uses its user ID cut at the first '<'
		// and trimmed, so "Name <mail>" gives "Name.asc".
		String file="Exported Public Keys.asc";
		if(rows.size()==1)
		{
			file=rows.get(0).getUserID();
			if(file.indexOf('<')!=-1)
				file=file.substring(0,file.indexOf('<'));
			file=file.trim()+".asc";
		}
		chooser.setSelectedFile(new File(file));
		
		//the initial chooser location get by the studio main frame
		File dir=studio.getLastVisitedDirectory();
		if(dir!=null)
			chooser.setCurrentDirectory(dir);
				
		//show the dialog
		int i=chooser.showSaveDialog(this);
		if(i!=JFileChooser.APPROVE_OPTION)
			return;
		
		//update the last visited directory in studio
		studio.setLastVisitedDirectory(chooser.getCurrentDirectory());	
		
		File f=chooser.getSelectedFile();
		String name=f.getName();
		//check if the user specify the file extension, otherwise append
		//the default asc extension
		i=name.indexOf('.');
		if(i<0)
			name+=".asc";
		// Rebuilt from parent and name so that the appended extension is part of the path written.
		final File exportFile=new File(f.getParent(),name);
		studio.setBusy(true);
		//put the processing of the exporting in background
		SwingWorker<Object,Object> task=new SwingWorker<Object,Object>()
		{
			public Object doInBackground() throws Exception
			{
				FileOutputStream out=null;
				ArmoredOutputStream aout=null;
				try
				{
					out=new FileOutputStream(exportFile);
					List<PGPPublicKeyRing> pkrList=new ArrayList<PGPPublicKeyRing>(rows.size());
					for(int i=0;i<rows.size();i++)
					{
						long keyID=rows.get(i).getKeyID();
						OpenPGPKeyringPair kp=keyring.getKeyPair(keyID);
						PGPPublicKeyRing pkr=kp.getPkr();
						// Pairs without a public ring are skipped. If none has one, an empty
						// collection is written.
						if(pkr!=null)
							pkrList.add(pkr);
					}
					PGPPublicKeyRingCollection pkrCollection=new PGPPublicKeyRingCollection(pkrList);
					aout=new ArmoredOutputStream(out);
					pkrCollection.encode(aout);
				} 
				catch(Exception exp)
				{
					JOptionPane.showMessageDialog(studio,exp.toString(),"Error",JOptionPane.ERROR_MESSAGE);	
				}
				finally
				{
					// The armored stream is closed before the raw stream so its trailer is written
					// before the file is closed.
					if(aout!=null)
						try
						{
							aout.close();
						}
						catch(Throwable exp)
						{
							LOGGER.error(exp.getMessage(),exp);
						}
					if(out!=null)
						try
						{
							out.close();
						}
						catch(Throwable exp)
						{
							LOGGER.error(exp.getMessage(),exp);
						}
				}
				return null;
			}
			
			public void done()
			{
				studio.setBusy(false);
			}
		};
		task.execute();
	}
	
	/**
	 * Export an entire key pairs (public and private) to a file for backup purpose.
	 * 
	 * <p>This method export both the public and the secret component of a
	 * key pairs in ASCII armored format.</p>
	 * <p>The both key pairs corresponding to the user selection will be found 
	 * and output to the file selected by the user, if the file name has no
	 * extension <code>.asc</code> is appended, in any case the file is ASCII
	 * encoded.</p>
	 */
	private void exportKeyPairs()
	{
		//get the selected entries
		final List<OpenPGPKeyEntry> rows=getSelectedEntries();
		if(rows.size()==0)
			return;
		JFileChooser chooser=new JFileChooser();
		//set the file filter that limits the selectable chooser file to 
		//only file with the asc extension
		ExtensionBasedFileFilter filter=new ExtensionBasedFileFilter(".asc");
		filter.setDescription("ASCII Key Files (.asc)");
		chooser.setFileFilter(filter);
		chooser.addChoosableFileFilter(filter);
		
		//set the title of the chooser the dialog
		chooser.setDialogTitle(getBundleString("title.exportKeyPair"));
		
		//set the properties for the chooser save dialog
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		
		String file="Exported Keys.asc";
		if(rows.size()==1)
		{
			file=rows.get(0).getUserID();
			if(file.indexOf('<')!=-1)
				file=file.substring(0,file.indexOf('<'));
			file=file.trim()+".asc";
		}
		chooser.setSelectedFile(new File(file));
		
		//the initial chooser location get by the studio main frame
		File dir=studio.getLastVisitedDirectory();
		if(dir!=null)
			chooser.setCurrentDirectory(dir);
				
		//show the dialog
		int i=chooser.showSaveDialog(this);
		if(i!=JFileChooser.APPROVE_OPTION)
			return;
		
		//update the last visited directory in studio
		studio.setLastVisitedDirectory(chooser.getCurrentDirectory());	
		
		File f=chooser.getSelectedFile();
		String name=f.getName();
		//check if the user specify the file extension, otherwise append
		//the default asc extension
		i=name.indexOf('.');
		if(i<0)
			name+=".asc";
		final File exportFile=new File(f.getParent(),name);
		studio.setBusy(true);
		//put the processing of the exporting in background
		SwingWorker<Object,Object> task=new SwingWorker<Object,Object>()
		{
			public Object doInBackground() throws Exception
			{
				FileOutputStream out=null;
				ArmoredOutputStream aout=null;
				try
				{
					out=new FileOutputStream(exportFile);
					// Both collections go through this one armored stream, so the file holds a
					// single armored block with the secret rings first and the public rings after
					// them.
					aout=new ArmoredOutputStream(out);
					
					//first put the secret keys in the ascii armored file
					List<PGPSecretKeyRing> skrList=new ArrayList<PGPSecretKeyRing>(rows.size());
					for(int i=0;i<rows.size();i++)
					{
						long keyID=rows.get(i).getKeyID();
						OpenPGPKeyringPair kp=keyring.getKeyPair(keyID);
						PGPSecretKeyRing skr=kp.getSkr();
						if(skr!=null)
							skrList.add(skr);
					}
					PGPSecretKeyRingCollection skrCollection=new PGPSecretKeyRingCollection(skrList);
					skrCollection.encode(aout);
					
					//second put the public ring in the ascii armored file
					List<PGPPublicKeyRing> pkrList=new ArrayList<PGPPublicKeyRing>(rows.size());
					for(int i=0;i<rows.size();i++)
					{
						long keyID=rows.get(i).getKeyID();
						OpenPGPKeyringPair kp=keyring.getKeyPair(keyID);
						PGPPublicKeyRing pkr=kp.getPkr();
						if(pkr!=null)
							pkrList.add(pkr);
					}
					PGPPublicKeyRingCollection pkrCollection=new PGPPublicKeyRingCollection(pkrList);
					pkrCollection.encode(aout);
				} 
				catch(Exception exp)
				{
					JOptionPane.showMessageDialog(OpenPGPKeyManagerPanel.this,exp.toString(),"Error",JOptionPane.ERROR_MESSAGE);	
				}
				finally
				{
					// Armored stream first, raw file second, so the armor trailer reaches the
					// file.
					if(aout!=null)
						try
						{
							aout.close();
						}
						catch(Throwable exp)
						{
							LOGGER.error(exp.getMessage(),exp);
						}
					if(out!=null)
						try
						{
							out.close();
						}
						catch(Throwable exp)
						{
							LOGGER.error(exp.getMessage(),exp);
						}
				}
				return null;
			}
			
			public void done()
			{
				studio.setBusy(false);
			}
		};
		task.execute();
	}
	
	/**
	 * Import key(s) from the specified file.
	 * 
	 * <p>This method will import one or more keys from a key file.
	 * See {@link OpenPGPKeyManagerPanel#exportPublicKeys()}<br>
	 * The file to import can contain public or private keys but all key will
	 * be incorporated in the current key ring.</p>
	 */
	private void importKeys()
	{
		JFileChooser chooser=new JFileChooser();
		//set the file filter that limits the selectable chooser file to 
		//only file with the asc extension
		ExtensionBasedFileFilter filter=new ExtensionBasedFileFilter(".asc");
		filter.setDescription("ASCII Key Files (.asc)");
		chooser.setFileFilter(filter);
		chooser.addChoosableFileFilter(filter);
		
		//set the title of the chooser the dialog
		chooser.setDialogTitle(getBundleString("title.importPublicKeys"));
		
		//set the properties for the chooser open dialog
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		
		//the initial chooser location get by the studio main frame
		File dir=studio.getLastVisitedDirectory();
		if(dir!=null)
			chooser.setCurrentDirectory(dir);
					
		//show the dialog
		int i=chooser.showOpenDialog(this);
		if(i!=JFileChooser.APPROVE_OPTION)
			return;
		
		//update the last visited directory in studio
		studio.setLastVisitedDirectory(chooser.getCurrentDirectory());	
		
		final File selectedFile=chooser.getSelectedFile();
		
		studio.setBusy(true);
		//put the processing of the importing in background
		SwingWorker<Object,Object> task=new SwingWorker<Object,Object>()
		{
			public Object doInBackground()  throws Exception
			{
				FileInputStream fin=null;
				try
				{
					fin=new FileInputStream(selectedFile);
					
					// getDecoderStream accepts both armored and binary input, so either kind of
					// key file can be imported.
					PGPObjectFactory factory=new PGPObjectFactory(PGPUtil.getDecoderStream(fin));
					Object obj=null;
					// Reads objects until the stream is exhausted. Objects that are neither public
					// nor secret key rings are ignored.
					while((obj=factory.nextObject())!=null)
					{
						if(obj instanceof PGPPublicKeyRing)
						{
							PGPPublicKeyRing pkr=(PGPPublicKeyRing)obj;
							// Each imported ring becomes its own pair, with the missing half null.
							keyring.addKeyringPair(new OpenPGPKeyringPair(pkr,null));
						}
						else if(obj instanceof PGPSecretKeyRing)
						{
							PGPSecretKeyRing skr=(PGPSecretKeyRing)obj;
							keyring.addKeyringPair(new OpenPGPKeyringPair(null,skr));
						}
					}
					fin.close();
					// The table is refreshed only after every ring in the file has been added.
					this.publish(keyring);
				}
				catch(Exception exp)
				{
					LOGGER.error(exp.getMessage(),exp);
					JOptionPane.showMessageDialog(studio,exp.toString(),"Error",JOptionPane.ERROR_MESSAGE);	
				}
				finally
				{
					if(fin!=null)
						fin.close();
				}
				return null;
			}
			
			public void done()
			{
				studio.setBusy(false);
			}
			
			@SuppressWarnings("unchecked")
			public void process(List<Object> keyrings)
			{
				setKeyring(keyring);
			}
		};
		task.execute();
	}
	
	/**
	 * Show the key properties.<br>
	 * Key properties are represented by information about key reside in the
	 * key rings (public and private).
	 */
	private void keyProperties()
	{
		//get the selected entries
		final List<OpenPGPKeyEntry> rows=getSelectedEntries();
		if(rows.size()==0)
			return;
		final long[] keyID=new long[rows.size()];
		for(int i=0;i<rows.size();i++)
			keyID[i]=rows.get(i).getKeyID();
		studio.setBusy(true);
		//extract the key from the ring in the background
		SwingWorker<Object,Object> task=new SwingWorker<Object,Object>()
		{	
			// Anonymous classes have no constructor, so the result array is sized in the instance
			// initializer below, one slot per requested key ID.
			final OpenPGPKeyringPair[] kp;
			{
				kp=new OpenPGPKeyringPair[keyID.length];
			}
			
			public Object doInBackground() throws Exception
			{
				for(int i=0;i<keyID.length;i++)
				{
					try
					{
						// A failed lookup leaves its slot null, and done() skips null slots, so
						// the other keys still get their dialogs.
						kp[i]=keyring.getKeyPair(keyID[i]);
					} 
					catch(Exception exp)
					{
						JOptionPane.showMessageDialog(OpenPGPKeyManagerPanel.this,exp.toString(),"Error",JOptionPane.ERROR_MESSAGE);
					}
				}
				return null;
			}
			
			// Runs on the event thread once all lookups are finished, so the dialogs open one
			// after another there.
			public void done()
			{
				studio.setBusy(false);
				if(kp!=null)
					for(int i=0;i<kp.length;i++)
						//show the properties dialog for the extracted pair
						if(kp[i]!=null)
						{
							OpenPGPKeyPropertiesDialog dlg=new OpenPGPKeyPropertiesDialog(studio,kp[i]);
							dlg.setLocationRelativeTo(studio);
							dlg.setVisible(true);
						}
			}
		};
		task.execute();
	}
	
	/**
	 * Change the passphrase for the selected key.
	 * <p>The user must provide the old passphrase and the new passphrase.
	 * If the change fails an error message is shown and the user is
	 * asked again for the passphrases.</p>
	 */
	private void changePassphrase()
	{
		// A new dialog is built on every call, including retries after a failure.
		ChangePassphraseDialog dlg=new ChangePassphraseDialog(studio);
		dlg.setLocationRelativeTo(studio);
		dlg.setVisible(true);
		if(dlg.isApproved())
		{
			final char[] oldPassphrase=dlg.getOldPassphrase();
			final char[] newPassphrase=dlg.getNewPassphrase();
			dlg.dispose();
			System.gc();
			//get the selected entry
			OpenPGPKeyEntry row=getSelectedEntry();
			if(row!=null)
			{
				// The key ID is captured here, so the worker uses the key selected now even if the
				// selection changes while it runs.
				final long keyID=row.getKeyID();
				SwingWorker<Object, Object> task = new SwingWorker<Object, Object>()
						{
					// Written by doInBackground and read in done(). Non-null means the change
					// failed.
					String error=null;
					
					public Object doInBackground() throws Exception
					{
						//do the work in background
						try
						{
							keyring.changePassword(keyID, oldPassphrase, newPassphrase);
							this.publish(keyring);
							// The cache entry for this key is cleared only after changePassword
							// returns without throwing. On failure the cached key is kept.
							PrivateKeyCache.getInstance().clear(keyID);
						}
						catch(Throwable t)
						{
							error=t.getMessage();
						}
						return null;
					}

					public void done()
					{
						//if an exception is throws show an error dialog
						if(error!=null)
						{
							JOptionPane.showMessageDialog(OpenPGPKeyManagerPanel.this, error, "Error", JOptionPane.ERROR_MESSAGE);
							//and retry the passphrases input
							changePassphrase();
						}
					}

					@Override
					public void process(List<Object> keyrings)
					{
						setKeyring(keyring);
					}
				};
				task.execute();
			}
		}
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		model = new OpenPGPKeyListTableModel();
		table = new JTablePlus(model);
		// setAutoCreateRowSorter installs a TableRowSorter, which the cast in the sorter setup
		// below relies on.
		table.setAutoCreateRowSorter(true);
		table.setFillsViewportHeight(true);
		// Preferred widths below total 800 against a 680 viewport, so when columns are resized the
		// following columns give way.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.getColumnModel().getColumn(0)
				.setCellRenderer(new KeyUserCellRenderer());
		table.getColumnModel().getColumn(1)
				.setCellRenderer(new KeyIDCellRenderer());
		table.getColumnModel().getColumn(2)
				.setCellRenderer(new KeyDescriptionCellRenderer());
		table.getColumnModel().getColumn(3)
				.setCellRenderer(new KeyTypeCellRenderer());
		table.getColumnModel().getColumn(4)
				.setCellRenderer(new KeySizeCellRenderer());
		table.getColumnModel().getColumn(5)
				.setCellRenderer(new CreatedOnCellRenderer());
		table.getColumnModel().getColumn(6)
				.setCellRenderer(new ExpiresOnCellRenderer());
		scroller = new JScrollPane(table);
		table.getColumnModel().getColumn(0).setPreferredWidth(175);
		table.getColumnModel().getColumn(1).setPreferredWidth(125);
		table.getColumnModel().getColumn(2).setPreferredWidth(75);
		table.getColumnModel().getColumn(3).setPreferredWidth(100);
		table.getColumnModel().getColumn(4).setPreferredWidth(75);
		table.getColumnModel().getColumn(5).setPreferredWidth(125);
		table.getColumnModel().getColumn(6).setPreferredWidth(125);
		scroller.getViewport().setPreferredSize(new Dimension(680, 120));
		// The viewport's background matches the table, so the area below the last row looks like
		// part of the table.
		scroller.getViewport().setBackground(table.getBackground());
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		// The table and the scroller share these mouse handlers, which tell them apart by event
		// source.
		table.addMouseListener(this);
		table.getSelectionModel().addListSelectionListener(this);

		// Clicks on the empty viewport area reach the scroller, not the table.
		scroller.addMouseListener(this);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		c.fill = GridBagConstraints.BOTH;
		add(scroller, c);
		
		//set the comparators used to sort each column
		@SuppressWarnings("rawtypes")
		TableRowSorter trs=(TableRowSorter)table.getRowSorter();
		// Each column sorts by the matching entry field, in the same order as the renderers above.
		trs.setComparator(0, new KeyComparator(KeyComparator.CompareBy.USER));
		trs.setComparator(1, new KeyComparator(KeyComparator.CompareBy.ID));
		trs.setComparator(2, new KeyComparator(KeyComparator.CompareBy.DESCRIPTION));
		trs.setComparator(3, new KeyComparator(KeyComparator.CompareBy.TYPE));
		trs.setComparator(4, new KeyComparator(KeyComparator.CompareBy.SIZE));
		trs.setComparator(5, new KeyComparator(KeyComparator.CompareBy.CREATED_ON));
		trs.setComparator(6, new KeyComparator(KeyComparator.CompareBy.EXPIRES_ON));
		
		// The initial sort is ascending on column 0.
		trs.toggleSortOrder(0);
	}
	
	/**
	 * Return the number of selected keys in the panel.
	 * 
	 * @return the number of rows.
	 */
	public int getKeySelectionCount()
	{
		return table.getSelectedRowCount();
	}

	/**
	 * Manage the list value change event.
	 * <p>This method just ask the toolbar to update its enabled
	 * status.</p>
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		studio.updateToolBar();
	}
	
	/**
	 * Get a string from the current locale bundle.
	 * 
	 * @param key a known key into <code>OpenPGPKeyManagerPanel_xx_XX.properties</code>
	 * @see java.util.ResourceBundle
	 * @return the {@link String} associated to the key in the bundle
	 */
	public static String getBundleString(String key) 
	{
		// ResourceBundle caches loaded bundles, so looking the bundle up on each call does not
		// reload the file.
		return ResourceBundle.getBundle(
				"com.evtenia.cryptostudio.OpenPGPKeyManagerPanel").getString(key);
	}
}
