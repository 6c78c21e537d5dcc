/*
 * Answers callbacks one at a time or in a batch.
 */
package com.evtenia.crypto.pgp;

public interface CallBackHandler {

  void handle(CallBack callback);

  void handle(CallBack[] callback);  
}
