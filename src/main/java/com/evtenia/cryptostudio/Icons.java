/*
 * Loads the application's images once, when the class is first used, into public static fields
 * that other classes read directly. Each action has a default icon and a Sm variant loaded from
 * the matching _16x16 file. getIcon resolves names inside the icons folder next to this class and
 * returns null for a missing file, so any field can be null.
 */
package com.evtenia.cryptostudio;

import java.net.URL;

import javax.swing.ImageIcon;

public class Icons {

    /**
     * The fields are public and non-final, so any class can replace an icon after loading.
     */
    public static ImageIcon documentIcon = null;
    public static ImageIcon decryptAndVerifyIcon = null;
    public static ImageIcon decryptAndVerifyIconSm = null;
    public static ImageIcon deleteKeyIcon = null;
    public static ImageIcon deleteKeyIconSm = null;
    public static ImageIcon encryptIcon = null;
    public static ImageIcon encryptIconSm = null;
    public static ImageIcon encryptAndSignIcon = null;
    public static ImageIcon encryptAndSignIconSm = null;
    public static ImageIcon exportKeyPairIcon = null;
    public static ImageIcon exportKeyPairIconSm = null;
    public static ImageIcon exportPublicKeyIcon = null;
    public static ImageIcon exportPublicKeyIconSm = null;
    public static ImageIcon newKeyIcon = null;
    public static ImageIcon newKeyIconSm = null;
    public static ImageIcon importPublicKeyIcon = null;
    public static ImageIcon importPublicKeyIconSm = null;
    public static ImageIcon signIcon = null;
    public static ImageIcon signIconSm = null;
    public static ImageIcon verifyIcon = null;
    public static ImageIcon verifyIconSm = null;
    public static ImageIcon refreshIcon = null;
    public static ImageIcon refreshIconSm = null;

    static {
        // Runs during class initialization, which happens before the first read of any of these
        // fields.
        initIcons();
    }

    private static void initIcons() {
        documentIcon = getIcon("document.png");
        decryptAndVerifyIcon = getIcon("task_decrypt_verify.png");
        decryptAndVerifyIconSm = getIcon("task_decrypt_verify_16x16.png");
        deleteKeyIcon = getIcon("key_delete.png");
        deleteKeyIconSm = getIcon("key_delete_16x16.png");
        encryptIcon = getIcon("task_encrypt.png");
        encryptIconSm = getIcon("task_encrypt_16x16.png");
        encryptAndSignIcon = getIcon("task_encrypt_sign.png");
        encryptAndSignIconSm = getIcon("task_encrypt_sign_16x16.png");
        exportKeyPairIcon = getIcon("key_export_pair.png");
        exportKeyPairIconSm = getIcon("key_export_pair_16x16.png");
        exportPublicKeyIcon = getIcon("key_export.png");
        exportPublicKeyIconSm = getIcon("key_export_16x16.png");
        newKeyIcon = getIcon("key_add.png");
        newKeyIconSm = getIcon("key_add_16x16.png");
        importPublicKeyIcon = getIcon("key_import.png");
        importPublicKeyIconSm = getIcon("key_import_16x16.png");
        signIcon = getIcon("task_sign.png");
        signIconSm = getIcon("task_sign_16x16.png");
        verifyIcon = getIcon("task_verify.png");
        verifyIconSm = getIcon("task_verify_16x16.png");
        refreshIcon = getIcon("task_refresh.png");
        refreshIconSm = getIcon("task_refresh_16x16.png");
    }

    /**
     * Class.getResource with a relative name resolves under this class's package, so "icons/x.png"
     * is looked up as com/evtenia/cryptostudio/icons/x.png on the classpath. A missing resource
     * prints to standard error and returns null instead of throwing.
     */
    public static ImageIcon getIcon(String file) {
        URL url = Icons.class.getResource("icons/" + file);
        if (url == null) {
            System.err.println("getIcon error getClass()="+Icons.class.toString());
            return null;
        }
        // An ImageIcon built from a URL waits for the image to load before returning.
        return new ImageIcon(url);
    }

}
