/*
 * Decides whether a signed input file carries an embedded signature or a detached one by parsing
 * its first OpenPGP packets, then hands the file to the matching verifier. It repacks that
 * verifier's result into one five-slot array. The callback handler and the status and progress
 * listeners are forwarded to both verifiers, so whichever path is chosen reports to the same
 * observers. The sniffing stream is closed before delegation, and the verifier receives the File
 * rather than the stream.
 */
package com.evtenia.crypto.pgp;

import com.evtenia.util.ProgressListener;
import com.evtenia.util.StatusListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class OpenPGPVerifier extends OpenPGPProcess implements OpenPGPConstants {
    private OpenPGPEmbeddedSignatureVerifier embeddedSignatureVerifier = null;
    private OpenPGPDetachedSignatureVerifier detachedSignatureVerifier = null;
    private CallBackHandler cbh = null;

    public OpenPGPVerifier() {
        embeddedSignatureVerifier = new OpenPGPEmbeddedSignatureVerifier();
        detachedSignatureVerifier = new OpenPGPDetachedSignatureVerifier();
    }

    /**
     * Both verifiers get the handler because the one to use is known only when verify inspects the
     * file.
     */
    public void setCallBackHandler(CallBackHandler cbh) {
        this.cbh = cbh;
        embeddedSignatureVerifier.setCallBackHandler(cbh);
        detachedSignatureVerifier.setCallBackHandler(cbh);
    }

    @Override
    public void addStatusListener(StatusListener l) {
        // The same listener goes to both verifiers, so it sees events from either path; removal
        // must pass that same instance.
        embeddedSignatureVerifier.addStatusListener(l);
        detachedSignatureVerifier.addStatusListener(l);
    }

    @Override
    public void removeStatusListener(StatusListener l) {
        embeddedSignatureVerifier.removeStatusListener(l);
        detachedSignatureVerifier.removeStatusListener(l);
    }

    @Override
    public void addProgressListener(ProgressListener l) {
        embeddedSignatureVerifier.addProgressListener(l);
        detachedSignatureVerifier.addProgressListener(l);
    }

    @Override
    public void removeProgressListener(ProgressListener l) {
        embeddedSignatureVerifier.removeProgressListener(l);
        detachedSignatureVerifier.removeProgressListener(l);
    }

    /**
     * outputDir is passed only on the embedded path and inputDir only on the detached path.
     * Exceptions from either verifier propagate unchanged.
     */
    public Object[] verify(File input, File outputDir, File inputDir)
            throws NoSuchProviderException, SignatureException, IOException,
            PGPException {
        boolean embedded = false;
        InputStream in = null;
        Object[] result = new Object[5];

        try {
            // Determine whether the signature is embedded or not
            // by reading the file's first packets
            in = new FileInputStream(input);
            in = PGPUtil.getDecoderStream(in);

            // The wrapper gives the factory a buffer of DEFAULT_BUFFER_SIZE unless the decoder
            // already returned a buffered stream.
            if (!(in instanceof BufferedInputStream)) {
                in = new BufferedInputStream(in, DEFAULT_BUFFER_SIZE);
            }

            Object obj = null;

            PGPObjectFactory factory = new PGPObjectFactory(in);

            obj = factory.nextObject();

            // Only one leading marker packet is skipped.
            if (obj instanceof PGPMarker) {
                obj = factory.nextObject();
            }

            // Only one level of compression is unwrapped. A new factory reads the packets from the
            // decompressed stream.
            if (obj instanceof PGPCompressedData) {
                PGPCompressedData compressedData = (PGPCompressedData) obj;

                factory = new PGPObjectFactory(compressedData.getDataStream());

                obj = factory.nextObject();
            }

            // Any other first object, including null for an empty stream, leaves embedded false
            // and takes the detached path.
            if (obj instanceof PGPOnePassSignatureList) {
                // This is an embedded signature file
                embedded = true;
            } else if (obj instanceof PGPSignatureList) {
                // This is an embedded signature file if
                // data follows the signature list.
                // An IOException while reading the next object
                // is treated as a detached signature.
                try {
                    // For example, a signature list followed by literal data gives a non-null
                    // object and means embedded. A signature list at end of stream gives null and
                    // means detached.
                    obj = factory.nextObject();

                    if (obj != null) {
                        embedded = true;
                    } else {
                        embedded = false;
                    }
                } catch (IOException exp) {
                    embedded = false;
                }
            }
        } finally {
            // The stream is closed even when parsing throws. An IOException from close propagates.
            if (in != null) {
                in.close();
            }
        }

        // Slot 1 is filled only on the embedded path and slot 2 only on the detached path; the
        // other gets "N/A". Slots 0, 3 and 4 come from the verifier's r[0], r[3] (the signer's
        // user ID) and r[2] (its key ID) on both paths.
        if (embedded) {
            Object[] r = embeddedSignatureVerifier.verify(input, outputDir);

            result[0] = r[0];
            result[1] = r[1];
            result[2] = "N/A";
            result[3] = r[3];
            result[4] = r[2];
        } else {
            Object[] r = detachedSignatureVerifier.verify(input, inputDir);

            result[0] = r[0];
            result[1] = "N/A";
            result[2] = r[1];
            result[3] = r[3];
            result[4] = r[2];
        }

        return result;
    }
}
