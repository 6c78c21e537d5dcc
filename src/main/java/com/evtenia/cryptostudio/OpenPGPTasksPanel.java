/*
 * Provides a file-explorer panel whose selection drives OpenPGP batch jobs (encrypt, decrypt,
 * sign, verify, encrypt-and-sign, decrypt-and-verify), plus creating, deleting, renaming and
 * opening files. A command string from actionPerformed picks a task. Each task reads the selection
 * and shows its option dialog on the event thread. It then runs a SwingWorker that counts the
 * files, opens a ReportWriter, walks each selection recursively through one reused crypto engine
 * and writes one report row per file. The counters and reportWriter are fields shared by the
 * worker and its done() step, so they hold one batch at a time.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPConstants;
import com.evtenia.crypto.pgp.OpenPGPDecryptor;
import com.evtenia.crypto.pgp.OpenPGPDecryptorAndVerifier;
import com.evtenia.crypto.pgp.OpenPGPEncryptor;
import com.evtenia.crypto.pgp.OpenPGPEncryptorAndSigner;
import com.evtenia.crypto.pgp.OpenPGPKeyringPair;
import com.evtenia.crypto.pgp.OpenPGPSigner;
import com.evtenia.crypto.pgp.OpenPGPUtil;
import com.evtenia.crypto.pgp.OpenPGPVerifier;
import com.evtenia.fe.FileWrapper;
import com.evtenia.fe.JFileExplorer;
import com.evtenia.util.FileSystemUtilities;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileSystemView;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements PopupMenuListener only so the panel can be registered on the table popup; its three
 * callbacks are empty.
 */
public class OpenPGPTasksPanel extends JPanel implements PopupMenuListener{
	private static final long serialVersionUID = -3365106345159987135L;
	private static Logger LOGGER=LoggerFactory.getLogger(OpenPGPTasksPanel.class);	
	/**
	 * Shared file system view, used on double-click to decide whether an entry can be entered as a
	 * folder.
	 */
	private static final FileSystemView fsv=FileSystemView.getFileSystemView();
	private CryptoStudio studio=null;
	/**
	 * Built in initComponents; every task reads its selection and refreshes it when done, so it
	 * must exist before any command runs.
	 */
	private JFileExplorer fe=null;
	/**
	 * Created on the first right-click and reused for every later one.
	 */
	private JPopupMenu tablePopup=null;
    /**
     * Report of the batch now running; set at the start of doInBackground and cleared in done()
     * after the report has been shown.
     */
    private ReportWriter reportWriter=null;
	private DefaultCallBackHandler cbh=null;
	/**
	 * The six engines are created once in the constructor and reused by every batch; each task
	 * sets its keys on them before walking the files.
	 */
	private OpenPGPEncryptor encryptor=null;
	private OpenPGPDecryptor decryptor=null;
	private OpenPGPSigner signer=null;
	private OpenPGPVerifier verifier=null;
	private OpenPGPEncryptorAndSigner encryptorAndSigner=null;
	private OpenPGPDecryptorAndVerifier decryptorAndVerifier=null;
	/**
	 * globalFileCount is the total from countChildren and globalErrorCount counts failed files;
	 * all three counters are reset to zero when each worker starts. Example: 5 files of which 1
	 * fails are summarised as 5 files and 1 error.
	 */
	private int globalFileCount=0;
	private int globalProcessedFileCount=0;
	private int globalErrorCount=0;
	
	
	/**
	 * Every engine reports status and progress to studio; the components are built last, after all
	 * engines exist.
	 */
	public OpenPGPTasksPanel(CryptoStudio studio) {
		super();
		this.studio=studio;
		this.cbh=new DefaultCallBackHandler(studio);
		
		this.encryptor=new OpenPGPEncryptor();
		this.encryptor.addStatusListener(studio);
		this.encryptor.addProgressListener(studio);
		
		this.decryptor=new OpenPGPDecryptor();
		this.decryptor.addStatusListener(studio);
		this.decryptor.addProgressListener(studio);
		
		this.signer=new OpenPGPSigner();
		this.signer.addStatusListener(studio);
		this.signer.addProgressListener(studio);
		
		this.verifier=new OpenPGPVerifier();
		this.verifier.addStatusListener(studio);
		this.verifier.addProgressListener(studio);
		
		this.encryptorAndSigner=new OpenPGPEncryptorAndSigner();
		this.encryptorAndSigner.addStatusListener(studio);
		this.encryptorAndSigner.addProgressListener(studio);
		
		this.decryptorAndVerifier=new OpenPGPDecryptorAndVerifier();
		this.decryptorAndVerifier.addStatusListener(studio);
		this.decryptorAndVerifier.addProgressListener(studio);
		
		// Only these three engines get the shared callback handler; the encryptor, signer and
		// encryptor-and-signer are given none here.
		this.decryptor.setCallBackHandler(cbh);
		this.verifier.setCallBackHandler(cbh);
		this.decryptorAndVerifier.setCallBackHandler(cbh);
		
		this.initComponents();
	}
	
	/**
	 * Dispatches a command string to its task by exact match; a string matching none of the ten
	 * commands does nothing.
	 */
	public void actionPerformed(String cmd) {
		if (cmd.equals("cmd.encrypt"))
			this.encrypt();
		else
		if (cmd.equals("cmd.decrypt"))
			this.decrypt();
		else
		if (cmd.equals("cmd.sign"))
			this.sign();
		else
		if (cmd.equals("cmd.encryptAndSign"))
			this.encryptAndSign();					
		else
		if (cmd.equals("cmd.verify"))
			this.verify();
		else
		if (cmd.equals("cmd.decryptAndVerify"))
			this.decryptAndVerify();
		else
		if (cmd.equals("cmd.newDirectory"))
			this.createNewDirectory();
		else
		if (cmd.equals("cmd.deleteFiles"))
			this.deleteFiles();
		else
		if (cmd.equals("cmd.rename"))
			this.rename();
		else
		if (cmd.equals("cmd.open"))
			this.openFile();		
	}
	
	public void setCurrentDirectory(File dir) {
		this.fe.setCurrentDirectory(dir);
	}
	
	public File getCurrentDirectory() {
		return this.fe.getCurrentDirectory();
	}
	
	/**
	 * Wraps the plain files as local FileWrappers before handing them to the explorer.
	 */
	public void setSelectedFiles(File[] files) {
		this.fe.setSelectedFiles(FileSystemUtilities.wrapLocal(files));
	}
	
	public int getFileSelectionCount() {
		return this.fe.getFileSelectionCount();
	}
	
	/**
	 * Read and set from outside this panel; each batch resets it to zero when its worker starts.
	 */
	public int getGlobalProcessedFileCount() {
		return this.globalProcessedFileCount;
	}
	
	public void setGlobalProcessedFileCount(int count) {
		this.globalProcessedFileCount=count;
	}
	
	/**
	 * Builds the explorer as an anonymous subclass that adds the popup, double-click and selection
	 * hooks, and places it as the panel's only child.
	 */
	private void initComponents() {
		this.setLayout(new BorderLayout());
		
		this.fe=new JFileExplorer(this.studio) {
			private static final long serialVersionUID = 8020858732851963915L;

			// The popup is built on the first right-click, registered with this panel, and shown
			// at the click point every time.
			protected void showTablePopup(MouseEvent evt) {
				if (tablePopup==null) {
					tablePopup=new OpenPGPTasksPopupMenu(studio);
					tablePopup.addPopupMenuListener(OpenPGPTasksPanel.this);
				}
				
				tablePopup.show(evt.getComponent(),evt.getX(),evt.getY());
			}
			
			// Folders the file system view can traverse are entered; anything else goes to
			// openFile, which acts on the current selection.
			protected void fileDoubleClicked(FileWrapper f) {
				if (fsv.isTraversable(f.getFile())) {
					fe.setCurrentDirectory(f.getFile());
				}
				else
					openFile();
			}
			
			// Lets the explorer update its selection first, then asks studio to refresh its
			// toolbar for the new selection.
			public void valueChanged(ListSelectionEvent e) {
				super.valueChanged(e);
				studio.updateToolBar();
			}			
		};
		
		this.add(this.fe,BorderLayout.CENTER);
	}
	
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
		
	}
	
	/**
	 * Returns without work when nothing is selected or the dialog yields no keys. Every dialog
	 * value is read before dispose and captured as a final for the worker.
	 */
	private void encrypt() {
		FileWrapper[] selectedFiles=this.fe.getSelectedFiles();
		
		if (selectedFiles==null || selectedFiles.length==0)
			return;
		
		EncryptionDialog dlg=new EncryptionDialog(this.studio,
				this.studio.getCurrentKeyring());

		dlg.setLocationRelativeTo(this.studio);
		
		dlg.setVisible(true);
		
		final OpenPGPKeyringPair[] publicKeys=dlg.getSelectedKeys();
		final boolean armor=dlg.getArmorFlag();
		final boolean delete=dlg.getDeleteFlag();
		final File outputDirectory=dlg.getOutputDirectory();
		final String prefix=dlg.getFileNamePrefix();
		final String suffix=dlg.getFileNameSuffix();
		
		dlg.dispose();
		System.gc();
				
		// A missing or empty key list ends the task before setBusy(true), so studio is never left
		// busy.
		if (publicKeys==null || publicKeys.length==0)
			return;
		
		this.studio.setBusy(true);
		// doInBackground runs on a worker thread; done runs on the event thread after it ends,
		// whether it returned or threw.
		new SwingWorker() {
			public Object doInBackground() throws Exception {
				long start=System.currentTimeMillis();
				
				globalFileCount=0;
				globalProcessedFileCount=0;
				globalErrorCount=0;
				
				// Counting runs before the report opens so the summary has the total; with no
				// filter, every non-folder entry under each selection is counted.
				for (int i=0;i<selectedFiles.length;i++)
					countChildren(selectedFiles[i],null);

				// A failure while opening the report is only logged, and the files are still
				// processed.
				try {
					reportWriter=new ReportWriter();
					reportWriter.open();
					reportWriter.writeTitle("Encryption Results");
					reportWriter.openDataTable();
					reportWriter.writeHeadings(new String[] {"Source","Destination","Source Deleted"});
				}
				catch(Exception exp) {
					LOGGER.error(exp.getMessage(),exp);
				}
				
				// The encryptor is reset and given every chosen key before the first file, so each
				// file in the batch is encrypted to the same recipients.
				try {
					encryptor.reset();
					for (int i=0;i<publicKeys.length;i++)
						encryptor.addEncryptionKey(publicKeys[i]);
				
					for (int i=0;i<selectedFiles.length;i++)				
						encrypt(selectedFiles[i],armor,delete,outputDirectory,prefix,suffix);
				}
				finally {
					// The finally block closes the table and writes the summary even when a walk
					// throws, so the report is finished before done() reads it.
					long end=System.currentTimeMillis();
				
					try {
						reportWriter.closeDataTable();
						reportWriter.writeSummary(globalFileCount,globalErrorCount,start,end);
						reportWriter.close();
					}
					catch(Exception exp) {
						LOGGER.error(exp.getMessage(),exp);
					}
				}
				
				return null;
			}
			
			// Order matters: the report is shown while reportWriter still refers to this batch,
			// only then cleared, and the explorer refreshed last so new outputs and deleted
			// sources appear.
			public void done() {
				studio.resetStatus();
				studio.setBusy(false);
				showReportOrError(this,"Encryption Results");
				reportWriter=null;
				fe.refresh();
			}
		}.execute();
	}
	
	/**
	 * Walks a selection depth-first. A folder gets a mirrored folder under outputDir when one was
	 * chosen, and its children use that as their outputDir. With no output directory each file is
	 * written beside its source. Example: outputDir /out and folder docs holding a.txt give
	 * /out/docs/a.txt with prefix and suffix added.
	 */
	private void encrypt(FileWrapper src,boolean armor,boolean delete,File outputDir,
			String prefix,String suffix) {
		if (src.isDirectory()) {
			File newOutputDir=null;
			
			if (outputDir!=null) {
				newOutputDir=new File(outputDir,src.getName());
				if (!newOutputDir.exists())
					newOutputDir.mkdirs();
			}
			
			FileWrapper[] children=src.listFiles();
			// A directory that cannot be listed is skipped, as in verify.
			if (children==null)
				return;
			for (int i=0;i<children.length;i++) 
				encrypt(children[i],armor,delete,newOutputDir,prefix,suffix);
			
			return;
		}
		
		File destination=null;
		
		// The output name is prefix + name + suffix; with an empty prefix and suffix .pgp,
		// report.txt becomes report.txt.pgp.
		if (outputDir==null)
			destination=new File(src.getFile().getParent(),
					prefix+src.getName()+suffix);
		else
			destination=new File(outputDir,
					prefix+src.getName()+suffix);
		
		boolean success=false;
		String error=null;
		Object[] rowData=new Object[3];
		
		try {
			rowData[0]=src;
			rowData[1]=destination;
			
			encryptor.encrypt(src.getFile(),destination,armor);
			
			success=true;
			
			// Deletion runs only after encrypt returned normally, so a failed encryption leaves
			// the original; the Source Deleted cell records whether File.delete succeeded.
			if (delete) {
				boolean deleted=src.getFile().delete();
				
				rowData[2]=(deleted) ? Boolean.TRUE : Boolean.FALSE;
			}
			else
				rowData[2]=Boolean.FALSE;				
		}
		catch(Exception exp) {
			// A failed file adds one error and still gets a report row, with the exception text as
			// its error.
			success=false;
			rowData[2]=Boolean.FALSE;
			error=exp.toString();
			++globalErrorCount;
		}
		
		try {
			// One row per file, matching the three headings written by encrypt().
			this.reportWriter.writeRecord(new TaskResult(success,rowData,error));
		}
		catch(IOException exp) {
			
		}
	}
		
	/**
	 * Ends at once if the dialog is not approved; otherwise its output folder, file filter and
	 * delete flag drive the batch.
	 */
	private void decrypt() {
		final FileWrapper[] selectedFiles=this.fe.getSelectedFiles();
		
		if (selectedFiles==null || selectedFiles.length==0)
			return;
		
		DecryptionDialog dlg=new DecryptionDialog(this.studio);
		dlg.setLocationRelativeTo(this.studio);
		dlg.setVisible(true);

		if (!dlg.isApproved())
			return;
		
		final File outputDirectory=dlg.getOutputDirectory();
		final FileFilter filter=dlg.getFilter();
		final boolean delete=dlg.getDeleteFlag();
		
		dlg.dispose();
		System.gc();
					
		this.studio.setBusy(true);
		new SwingWorker() {
			public Object doInBackground() throws Exception {
				long start=System.currentTimeMillis();
				
				globalFileCount=0;
				globalProcessedFileCount=0;				
				globalErrorCount=0;
				
				// Counting uses the same filter as the walk, so files inside folders that the
				// filter rejects are left out of the total.
				for (int i=0;i<selectedFiles.length;i++)
					countChildren(selectedFiles[i],filter);
				
				try {
					reportWriter=new ReportWriter();
					reportWriter.open();
					reportWriter.writeTitle("Decryption Results");
					reportWriter.openDataTable();
					reportWriter.writeHeadings(new String[] {"Source","Destination","Source Deleted"});
				}
				catch(Exception exp) {
					LOGGER.error(exp.getMessage(),exp);
				}
				
				try {
					for (int i=0;i<selectedFiles.length;i++) {
						// Selected folders are always walked; a selected file is decrypted only if
						// the filter accepts it, so top-level files obey the same filter as files
						// found inside folders.
						if (selectedFiles[i].isDirectory() || filter.accept(selectedFiles[i].getFile()))
							decrypt(selectedFiles[i],outputDirectory,filter,delete);
					}
				}
				finally {
					long end=System.currentTimeMillis();
				
					try {
						reportWriter.closeDataTable();
						reportWriter.writeSummary(globalFileCount,globalErrorCount,start,end);
						reportWriter.close();
					}
					catch(Exception exp) {
						LOGGER.error(exp.getMessage(),exp);
					}
				}
				
				return null;
			}
			
			public void done() {
				studio.resetStatus();
				studio.setBusy(false);
				showReportOrError(this,"Decryption Results");
				reportWriter=null;
				fe.refresh();
			}				
		}.execute();
		
	}
	
	/**
	 * Mirrors the output folder tree as encrypt does; children come from listFiles(filter), so
	 * only entries passing the filter are visited.
	 */
	private void decrypt(FileWrapper src,File outputDir,FileFilter filter,boolean delete) {
		if (src.isDirectory()) {
			File newOutputDir=null;
			
			if (outputDir!=null) {
				newOutputDir=new File(outputDir,src.getName());
				if (!newOutputDir.exists())
					newOutputDir.mkdirs();
			}
			
			FileWrapper[] children=src.listFiles(filter);
			// A directory that cannot be listed is skipped, as in verify.
			if (children==null)
				return;
			for (int i=0;i<children.length;i++)
				decrypt(children[i],newOutputDir,filter,delete);
			
			return;
		}
		
		boolean success=false;
		String error=null;
		Object[] rowData=new Object[3];
		
		try {
			// The decryptor gets only the folder, not a file name, and returns the source and
			// destination that fill the first two columns; with no output folder it receives null.
			Object[] r=decryptor.decrypt(src.getFile(),outputDir);
			
			success=true;
			
			rowData[0]=r[0];
			rowData[1]=r[1];
			
			if (delete) {
				boolean deleted=src.getFile().delete();
				
				rowData[2]=(deleted) ? Boolean.TRUE : Boolean.FALSE;
			}
			else
				rowData[2]=Boolean.FALSE;
			
		}
		catch(Exception exp) {
			LOGGER.error(exp.getMessage(),exp);
			success=false;
			// On failure the row shows the source with an empty destination.
			rowData[0]=src;
			rowData[2]=Boolean.FALSE;
			error=exp.toString();
			++globalErrorCount;
		}
		
		try {
			this.reportWriter.writeRecord(new TaskResult(success,rowData,error));
		}
		catch(IOException exp) {
			
		}		
	}
	
	/**
	 * Uses the advanced sign dialog, which supplies the key, v3 flag, signer user ID, detached and
	 * armor flags and output naming; a cancelled dialog or missing private key stops before any
	 * work.
	 */
	private void sign() {
		final FileWrapper[] selectedFiles=this.fe.getSelectedFiles();
		
		if (selectedFiles==null || selectedFiles.length==0)
			return;
		
		SignDialog dlg=new SignDialog(this.studio,
				this.studio.getCurrentKeyring(),
				SignDialog.ADVANCED_MODE);

		dlg.setLocationRelativeTo(this.studio);
		dlg.setVisible(true);
		
		if (!dlg.isApproved())
			return;
		
		final PGPPrivateKey signingKey=dlg.getPrivateKey();		
		final boolean v3Signature=dlg.getV3SignatureFlag();
		final String signerUserId=dlg.getSignerUserID();
		final boolean detached=dlg.getDetachedSignatureFlag();
		final boolean armor=dlg.getArmorFlag();
		final File outputDirectory=dlg.getOutputDirectory();
		final String prefix=dlg.getFileNamePrefix();
		final String suffix=dlg.getFileNameSuffix();
		
		dlg.dispose();
		System.gc();
		
		if (signingKey==null)
			return;
		
		this.studio.setBusy(true);
		new SwingWorker() {
			public Object doInBackground() throws Exception {
				long start=System.currentTimeMillis();
				
				globalFileCount=0;
				globalProcessedFileCount=0;				
				globalErrorCount=0;
				
				for (int i=0;i<selectedFiles.length;i++)
					countChildren(selectedFiles[i],null);
				
				try {
					reportWriter=new ReportWriter();
					reportWriter.open();
					reportWriter.writeTitle("Sign Results");
					reportWriter.openDataTable();
					// Sign rows have two columns because signing offers no delete option.
					reportWriter.writeHeadings(new String[] {"Source","Destination"});
				}
				catch(Exception exp) {
					LOGGER.error(exp.getMessage(),exp);
				}
				
				try {
					// The one signing key is set before the walk and used for every file.
					signer.setSigningKey(signingKey);				

					// Selections are unwrapped to plain File here, so the recursive sign walks
					// java.io.File directly.
					for (int i=0;i<selectedFiles.length;i++)				
						sign(selectedFiles[i].getFile(),detached,armor,outputDirectory,prefix,suffix,v3Signature,signerUserId);
				}
				finally {
					long end=System.currentTimeMillis();
				
					try {
						reportWriter.closeDataTable();
						reportWriter.writeSummary(globalFileCount,globalErrorCount,start,end);
						reportWriter.close();
					}
					catch(Exception exp) {
						LOGGER.error(exp.getMessage(),exp);
					}
				}
				
				return null;
			}
			
			public void done() {
				studio.resetStatus();
				studio.setBusy(false);
				showReportOrError(this,"Sign Results");
				reportWriter=null;
				fe.refresh();
			}
		}.execute();
	}
	
	/**
	 * Mirrors the output tree like encrypt and names each output prefix + name + suffix; the
	 * detached, armor, v3 and signer user ID values go to the signer unchanged for every file.
	 */
	private void sign(File src,boolean detached,boolean armor,File outputDir,
			String prefix,String suffix,boolean v3,String signerUserId) {
		if (src.isDirectory()) {
			File newOutputDir=null;
			
			if (outputDir!=null) {
				newOutputDir=new File(outputDir,src.getName());
				if (!newOutputDir.exists())
					newOutputDir.mkdirs();
			}
			
			File[] children=src.listFiles();
			// A directory that cannot be listed is skipped, as in verify.
			if (children==null)
				return;
			for (int i=0;i<children.length;i++)
				sign(children[i],detached,armor,newOutputDir,prefix,suffix,v3,signerUserId);
			
			return;
		}
		
		String fileName=src.getName();
		File destination=null;
		
		if (outputDir==null)
			destination=new File(src.getParent(),
					prefix+fileName+suffix);
		else
			destination=new File(outputDir,
					prefix+fileName+suffix);
		
		Object[] rowData=new Object[2];
		boolean success=false;
		String error=null;
		
		rowData[0]=src;
		rowData[1]=destination;
		
		try {
			this.signer.sign(src,destination,detached,armor,v3,signerUserId);
			success=true;
		}
		catch(Exception exp) {
			success=false;
			error=exp.toString();
			++globalErrorCount;
		}
		
		try {
			this.reportWriter.writeRecord(new TaskResult(success,rowData,error));
		}
		catch(IOException exp) {
			
		}		
	}
	
	/**
	 * Asks for the signing key first in the simple sign dialog, then for recipients in the
	 * encryption dialog; no private key or no chosen public key ends the task before anything
	 * runs.
	 */
	private void encryptAndSign() {
		final FileWrapper[] selectedFiles=this.fe.getSelectedFiles();
		
		if (selectedFiles==null || selectedFiles.length==0)
			return;
				
		SignDialog sd=new SignDialog(this.studio,
				this.studio.getCurrentKeyring(),SignDialog.SIMPLE_MODE);
		sd.setLocationRelativeTo(this.studio);
		sd.setVisible(true);
		
		final PGPPrivateKey secretKey=sd.getPrivateKey();
		final boolean v3=sd.getV3SignatureFlag();
		final String signerUserId=sd.getSignerUserID();
		
		sd.dispose();
		System.gc();
		
		if (secretKey==null)
			return;
		
		EncryptionDialog ed=new EncryptionDialog(this.studio,
				this.studio.getCurrentKeyring());
		ed.setLocationRelativeTo(this.studio);
		ed.setVisible(true);
		
		final OpenPGPKeyringPair[] publicKeys=ed.getSelectedKeys();
		final boolean armor=ed.getArmorFlag();
		final boolean delete=ed.getDeleteFlag();
		final File outputDirectory=ed.getOutputDirectory();
		final String prefix=ed.getFileNamePrefix();
		final String suffix=ed.getFileNameSuffix();
		
		ed.dispose();
		System.gc();
		
		if (publicKeys==null || publicKeys.length==0)
			return;
		
		this.studio.setBusy(true);
		new SwingWorker() {
			public Object doInBackground() throws Exception {
				long start=System.currentTimeMillis();
				
				globalFileCount=0;
				globalProcessedFileCount=0;				
				globalErrorCount=0;
				
				for (int i=0;i<selectedFiles.length;i++)
					countChildren(selectedFiles[i],null);
				
				try {
					reportWriter=new ReportWriter();
					reportWriter.open();
					reportWriter.writeTitle("Encrypt & Sign Results");
					reportWriter.openDataTable();
					reportWriter.writeHeadings(new String[] {"Source","Destination","Source Deleted"});
				}
				catch(Exception exp) {
					LOGGER.error(exp.getMessage(),exp);
				}
				
				try {
					// reset runs before the signing key, signer user ID and recipients are set, so
					// whatever it clears cannot drop this batch's settings.
					encryptorAndSigner.reset();
					encryptorAndSigner.setSigningKey(secretKey);
					encryptorAndSigner.setSignerUserId(signerUserId);
				
					for (int i=0;i<publicKeys.length;i++)
						encryptorAndSigner.addEncryptionKey(publicKeys[i]);
				
					for (int i=0;i<selectedFiles.length;i++)
						encryptAndSign(selectedFiles[i].getFile(),armor,delete,outputDirectory,prefix,suffix,v3);
				}
				finally {
					long end=System.currentTimeMillis();
				
					try {
						reportWriter.closeDataTable();
						reportWriter.writeSummary(globalFileCount,globalErrorCount,start,end);
						reportWriter.close();
					}
					catch(Exception exp) {
						LOGGER.error(exp.getMessage(),exp);
					}
				}
				
				return null;
			}
			
			public void done() {
				studio.resetStatus();
				studio.setBusy(false);
				showReportOrError(this,"Encrypt & Sign Results");
				reportWriter=null;				
				fe.refresh();
			}
		}.execute();
	}
	
	/**
	 * Same walk, output folder mirroring and prefix + name + suffix naming as encrypt, but on
	 * plain File objects.
	 */
	private void encryptAndSign(File src,boolean armor,boolean delete,File outputDir,
			String prefix,String suffix,boolean v3) {
		if (src.isDirectory()) {
			File newOutputDir=null;
			
			if (outputDir!=null) {
				newOutputDir=new File(outputDir,src.getName());
				if (!newOutputDir.exists())
					newOutputDir.mkdirs();
			}
			
			File[] children=src.listFiles();
			// A directory that cannot be listed is skipped, as in verify.
			if (children==null)
				return;
			for (int i=0;i<children.length;i++)
				encryptAndSign(children[i],armor,delete,newOutputDir,prefix,suffix,v3);
			
			return;
		}
		
		File destination=null;
		
		if (outputDir==null)
			destination=new File(src.getParent(),
					prefix+src.getName()+suffix);
		else
			destination=new File(outputDir,
					prefix+src.getName()+suffix);
		
		boolean success=false;
		String error=null;
		Object[] rowData=new Object[3];
		
		rowData[0]=src;
		rowData[1]=destination;
		
		try {
			encryptorAndSigner.encryptAndSign(src,destination,armor,v3);
			success=true;
			
			// As in encrypt, the source is removed only after encryptAndSign returned normally.
			if (delete) {
				boolean deleted=src.delete();
				
				rowData[2]=(deleted) ? Boolean.TRUE : Boolean.FALSE;
			}
			else
				rowData[2]=Boolean.FALSE;				
		}
		catch(Exception exp) {
			success=false;
			++globalErrorCount;
			error=exp.toString();
			rowData[2]=Boolean.FALSE;
			LOGGER.error(exp.getMessage(),exp);
		}
		
		try {
			this.reportWriter.writeRecord(new TaskResult(success,rowData,error));
		}
		catch(IOException exp) {
			
		}		
	}
	
	/**
	 * The dialog's filter is enabled only when at least one selected entry is a folder, since the
	 * filter is applied only while listing folder contents; selected files are verified whatever
	 * their name.
	 */
	public void verify() {	
		final FileWrapper[] selectedFiles=this.fe.getSelectedFiles();
		
		if (selectedFiles==null || selectedFiles.length==0)
			return;

		boolean enableFilter=false;
		
		for (int i=0;i<selectedFiles.length;i++) {
			if (selectedFiles[i].isDirectory()) {
				enableFilter=true;
				break;
			}
		}

		VerifyDialog vd=new VerifyDialog(this.studio);
		vd.setFilterEnabled(enableFilter);
		vd.setLocationRelativeTo(this.studio);
		vd.setVisible(true);
		
		if (!vd.isApproved())
			return;
		
		// inputDir and outputDir may be null; both are passed down and extended by each folder
		// name.
		final File inputDir=vd.getInputDirectory();
		final File outputDir=vd.getOutputDirectory();
		final FileFilter filter=vd.getFilter();
			
		vd.dispose();
		System.gc();
	
		this.studio.setBusy(true);
		new SwingWorker() {
			public Object doInBackground() throws Exception {
				long start=System.currentTimeMillis();
				
				globalFileCount=0;
				globalProcessedFileCount=0;
				globalErrorCount=0;
								
				for (int i=0;i<selectedFiles.length;i++)				
					countChildren(selectedFiles[i],filter);
				
				try {
					reportWriter=new ReportWriter();
					reportWriter.open();
					reportWriter.writeTitle("Verify Results");
					reportWriter.openDataTable();
					// The array the verifier returns is written as the row under these five
					// headings.
					reportWriter.writeHeadings(new String[] {"Source","Destination","Signature File",
							"Signer","Signer Key ID (Alias)"});
				}
				catch(Exception exp) {
					LOGGER.error(exp.getMessage(),exp);
				}
				
				try {
					for (int i=0;i<selectedFiles.length;i++) {
						verify(selectedFiles[i].getFile(),filter,inputDir,outputDir);				
					}
				}
				finally {
					long end=System.currentTimeMillis();
				
					try {
						reportWriter.closeDataTable();
						reportWriter.writeSummary(globalFileCount,globalErrorCount,start,end);
						reportWriter.close();
					}
					catch(Exception exp) {
						LOGGER.error(exp.getMessage(),exp);
					}
				}
				
				return null;
			}

			public void done() {
				studio.resetStatus();
				studio.setBusy(false);
				showReportOrError(this,"Verify Results");
				reportWriter=null;
				fe.refresh();				
			}
		}.execute();
	}
	
	/**
	 * Both inputDir and outputDir are extended by the folder name, so a file in docs/sub is
	 * verified with inputDir/docs/sub and outputDir/docs/sub. File.listFiles applies the filter to
	 * subfolders as well, so a subfolder the filter rejects is not entered.
	 */
	private void verify(File src,FileFilter filter,File inputDir,File outputDir) {
		if (src.isDirectory()) {
			File newInputDir=null;
			
			if (inputDir!=null) 
				newInputDir=new File(inputDir,src.getName());
			
			File newOutputDir=null;
			
			if (outputDir!=null) {
				newOutputDir=new File(outputDir,src.getName());
				
				// mkdir makes only the last level; the level above is the folder made on the
				// previous recursion step, or the chosen output folder itself.
				if (!newOutputDir.exists())
					newOutputDir.mkdir();
			}
			
			File[] children=null;
			
			if (filter==null)
				children=src.listFiles();
			else
				children=src.listFiles(filter);
			
			if (children==null)
				return;
			
			for (int i=0;i<children.length;i++)
				verify(children[i],filter,newInputDir,newOutputDir);
			
			return;
		}
		
		boolean success=false;
		String error=null;
		Object[] rowData=null;		
		
		try {
			// The verifier receives the output folder before the input folder and returns the
			// whole report row.
			rowData=this.verifier.verify(src,outputDir,inputDir);
			success=true;
		}
		catch(Exception exp) {
			// rowData is still null here because the assignment never completed, so a five-cell
			// row is made to match the headings, with only the source filled.
			if (rowData==null)
				rowData=new Object[5];
			
			success=false;
			rowData[0]=src;
			error=exp.toString();
			++globalErrorCount;
			LOGGER.error(exp.getMessage(),exp);
		}				
				
		try {
			this.reportWriter.writeRecord(new TaskResult(success,rowData,error));
		}
		catch(IOException exp) {
			
		}
	}
	
	/**
	 * Public so openFile can start it for an encrypted file. The dialog's filter is enabled only
	 * when a folder is selected, and a cancelled dialog is disposed before returning.
	 */
	public void decryptAndVerify() {
		final FileWrapper[] selectedFiles=this.fe.getSelectedFiles();
		
		if (selectedFiles==null || selectedFiles.length==0)
			return;
		
		boolean enableFilter=false;
		
		for (int i=0;i<selectedFiles.length;i++) {
			if (selectedFiles[i].isDirectory()) {
				enableFilter=true;
				break;
			}				
		}
		
		DecryptionDialog dlg=new DecryptionDialog(this.studio);
		dlg.setFilterEnabled(enableFilter);
		dlg.setLocationRelativeTo(this.studio);
		dlg.setVisible(true);
		
		if (!dlg.isApproved()) { 
			dlg.dispose();
			System.gc();
			return;
		}
		
		final File outputDirectory=dlg.getOutputDirectory();
		final FileFilter filter=dlg.getFilter();
		final boolean delete=dlg.getDeleteFlag();

		dlg.dispose();
		System.gc();
				
		this.studio.setBusy(true);
		new SwingWorker() {
			public Object doInBackground() throws Exception {
				long start=System.currentTimeMillis();
				
				globalFileCount=0;
				globalProcessedFileCount=0;
				globalErrorCount=0;
				
				for (int i=0;i<selectedFiles.length;i++) 
					countChildren(selectedFiles[i],filter);
				
				try {
					reportWriter=new ReportWriter();
					reportWriter.open();
					reportWriter.writeTitle("Decrypt & Verify Results");
					reportWriter.openDataTable();
					// Seven headings; each file's row fills the seven cells in the same order.
					reportWriter.writeHeadings(new String[] {"Source","Destination","Decrypted","Verified",
							"Signer","Signer Key ID (Alias)","Source Deleted"});
				}
				catch(Exception exp) {
					LOGGER.error(exp.getMessage(),exp);
				}
				
				try {
					for (int i=0;i<selectedFiles.length;i++) 
						decryptAndVerify(selectedFiles[i].getFile(),outputDirectory,filter,delete);
				}
				finally {
					long end=System.currentTimeMillis();
				
					try {
						reportWriter.closeDataTable();
						reportWriter.writeSummary(globalFileCount,globalErrorCount,start,end);
						reportWriter.close();
					}
					catch(Exception exp) {
						LOGGER.error(exp.getMessage(),exp);
					}
				}

				return null;
			}
			
			public void done() {
				studio.resetStatus();
				studio.setBusy(false);
				
				showReportOrError(this,"Decrypt & Verify Results");
				reportWriter=null;
				fe.refresh();
			}
		}.execute();
	}
	
	/**
	 * Walks folders as decrypt does, listing children through the filter and mirroring the output
	 * tree; each file gets one seven-cell row.
	 */
	private void decryptAndVerify(File src,File outputDir,FileFilter filter,boolean delete) {
		if (src.isDirectory()) {			
			File newOutputDir=null;
			
			if (outputDir!=null) {
				newOutputDir=new File(outputDir,src.getName());
				if (!newOutputDir.exists())
					newOutputDir.mkdirs();
			}
			
			File[] children=src.listFiles(filter);
			// A directory that cannot be listed is skipped, as in verify.
			if (children==null)
				return;
			for (int i=0;i<children.length;i++)
				decryptAndVerify(children[i],newOutputDir,filter,delete);

			return;
		}
		
		// Attempt to decrypt the file
		String fileName=src.getName();
		int dotIndex=fileName.lastIndexOf('.');
		
		if (dotIndex>=0)
			fileName=fileName.substring(0,dotIndex);
		else
			fileName=fileName+".decrypted";
		
		File destination=null;
		
		if (outputDir==null)
			destination=new File(src.getParent(),fileName);
		else
			destination=new File(outputDir,fileName);
		
		boolean success=false;
		String error=null;
		Object[] rowData=new Object[7];
		
		// Preset so that a failed file reports its source as not deleted.
		rowData[6]=Boolean.FALSE;				
		
		try {
			// The engine gets only the output folder and decides the output name itself; its
			// returned array fills the source, destination, signer and key ID cells.
			Object[] result=this.decryptorAndVerifier.decryptAndVerify(src,outputDir);		
			
			success=true;
			
			rowData[0]=result[0];
			rowData[1]=result[1];
			// Both flags are set true together only when the combined call returned without
			// throwing; a failure sets both false.
			rowData[2]=Boolean.TRUE;
			rowData[3]=Boolean.TRUE;
			// result[2] is the signer's user ID and result[3] its key ID, in the order of the
			// headings.
			rowData[4]=result[2];
			rowData[5]=result[3];
			
			if (delete) {
				// src.delete() is autoboxed to Boolean and runs only after the combined call
				// succeeded.
				rowData[6]=src.delete();
			}
			else
				rowData[6]=Boolean.FALSE;
		}
		catch(Exception exp) {
			LOGGER.error(exp.getMessage(),exp);
			
			success=false;
			error=exp.toString();
			
			rowData[0]=src;
			rowData[2]=Boolean.FALSE;
			rowData[3]=Boolean.FALSE;
			++globalErrorCount;
		}
		
		try {
			this.reportWriter.writeRecord(new TaskResult(success,rowData,error));
		}
		catch(IOException exp) {
			
		}
	}
	
	/**
	 * Adds one to globalFileCount for each non-folder entry reached; folders are only descended
	 * into, and a folder that cannot be listed adds nothing. With a filter, children come from
	 * listFiles(filter). Example: a folder holding 3 files and a subfolder with 2 gives 5.
	 */
	private void countChildren(FileWrapper file,FileFilter filter) {
		if (!file.isDirectory()) 
			globalFileCount++;
		else {
			FileWrapper[] children=null;
			
			if (filter==null)
				children=file.listFiles();
			else
				children=file.listFiles(filter);
			
			if (children==null)
				return;
			
			for (int i=0;i<children.length;i++) 
				countChildren(children[i],filter);
		}
	}
		
	/**
	 * Opens a viewer titled for the task on the report's log file.
	 */
	private void showReport(String title,File file) {
		ReportViewer rv=new ReportViewer(this.studio,title,file);
		rv.setVisible(true);
	}
	
	/**
	 * Shows the report of a batch whose worker ended normally, or else the error that stopped it.
	 */
	private void showReportOrError(SwingWorker<?,?> worker,String title) {
		try {
			// get() returns at once because the worker has finished; an exception from
			// doInBackground arrives wrapped, skips the report and has its message shown instead.
			worker.get();
			showReport(title,reportWriter.getLogFile());
		}
		catch(Exception exp) {
			LOGGER.error(exp.getMessage(),exp);
			JOptionPane.showMessageDialog(this,exp.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Does nothing without a current folder. mkdirs is used, so a name with path separators
	 * creates every missing level under the current folder.
	 */
	private void createNewDirectory() {
		File currentDir=this.fe.getCurrentDirectory();
		
		if (currentDir==null)
			return;
		
		NewDirectoryDialog dlg=new NewDirectoryDialog(this.studio);
		dlg.setLocationRelativeTo(this.studio);
		dlg.setVisible(true);
		
		if (!dlg.isApproved())
			return;
		
		String dirName=dlg.getDirName();
		File dir=new File(currentDir,dirName);
		
		dir.mkdirs();
		
		this.fe.refresh();
	}
	
	/**
	 * Asks for confirmation, then deletes every selected entry on a worker thread; done() shows
	 * any exception, refreshes the explorer and clears the busy state.
	 */
	private void deleteFiles() {
		final FileWrapper[] selectedFiles=this.fe.getSelectedFiles();
		
		if (selectedFiles==null || selectedFiles.length==0)
			return;
		
		int option=JOptionPane.showConfirmDialog(this,
				"Are you sure you want to delete the selected object(s)?",
				"Confirm Delete",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		
		if (option!=JOptionPane.YES_OPTION)
			return;

		this.studio.setBusy(true);
		new SwingWorker() {
			public Object doInBackground() throws Exception {
				for (int i=0;i<selectedFiles.length;i++)
					deleteFile(selectedFiles[i]);
				
				return null;
			}
			
			public void done() {
				try {
					get();
				}
				catch(Exception exp) {
					LOGGER.error(exp.getMessage(),exp);
					JOptionPane.showMessageDialog(OpenPGPTasksPanel.this,exp.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
				fe.refresh();				
				studio.resetStatus();
				studio.setBusy(false);
			}
		}.execute();
	}
	
	/**
	 * Children are deleted before their folder because File.delete does not remove a non-empty
	 * folder; the status line is updated for every entry reached, children included.
	 */
	private void deleteFile(FileWrapper file) {
		studio.setStatus("Deleting "+file);
		
		// A link to a directory is deleted as a file, so the folder it points to is left alone.
		if (file.isDirectory() && !Files.isSymbolicLink(file.getFile().toPath())) {
			FileWrapper[] children=file.listFiles();
			if (children!=null)
				for (int i=0;i<children.length;i++) 
					deleteFile(children[i]);
			
			file.getFile().delete();
			
			return;
		}
		
		file.getFile().delete();
	}
	
	/**
	 * Renames within the same parent folder; if File.renameTo returns false an error is shown and
	 * the explorer is not refreshed.
	 */
	private void rename() {
		FileWrapper selectedFile=this.fe.getSelectedFile();
		
		if (selectedFile==null)
			return;
		
		RenameDialog dlg=new RenameDialog(this.studio,selectedFile.getName());
		dlg.setLocationRelativeTo(this.studio);		
		dlg.setVisible(true);
		
		if (!dlg.isApproved())
			return;
		
		String newName=dlg.getNewName();
		boolean renamed=selectedFile.getFile().renameTo(new File(selectedFile.getFile().getParentFile(),newName));
		
		if (!renamed) {
			JOptionPane.showMessageDialog(this,"Rename Failed","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		this.fe.refresh();			
	}
	
	/**
	 * Folders are entered. Names ending in .pgp, .asc or .sig, compared in lower case, are
	 * inspected: an encrypted file starts decryptAndVerify and a signed one starts verify, both
	 * over the whole selection, while any other detected type does nothing. Other files go to the
	 * platform's default application.
	 */
	public void openFile() {
		FileWrapper selectedFile=this.fe.getSelectedFile();

		if (selectedFile==null)
			return;

		if (selectedFile.isDirectory()) 
			fe.setCurrentDirectory(selectedFile.getFile());
		else {
			String fileName=selectedFile.getName().toLowerCase();
			
			if (fileName.endsWith(".pgp") ||
				fileName.endsWith(".asc") || 
				fileName.endsWith(".sig")) {
				try {
					int fileType=OpenPGPUtil.guessFileType(selectedFile.getFile());
					
					if (fileType==OpenPGPConstants.ENCRYPTED_FILE) 
						this.decryptAndVerify();
					else
					if (fileType==OpenPGPConstants.SIGNED_FILE)
						this.verify();
				}
				catch(Exception exp) {
					JOptionPane.showMessageDialog(this,exp.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
			else {
				try {
					Desktop.getDesktop().open(selectedFile.getFile());
				}
				catch(Throwable t) {
					LOGGER.error(t.getMessage(),t);
					JOptionPane.showMessageDialog(this,t.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Public hook to reload the explorer's listing.
	 */
	public void refresh() {
		this.fe.refresh();
	}

}
