/*
 * Empty marker type for requests passed to a CallBackHandler.
 */
package com.evtenia.crypto.pgp;

public interface CallBack {
  
}
