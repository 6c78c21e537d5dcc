/*
 * Marks whether a file wrapper refers to a local or a remote file.
 */
package com.evtenia.fe;

public enum FileType {LOCAL, REMOTE}
