/*
 * Callback interface for receiving ProgressEvent notifications.
 */
package com.evtenia.util;

import java.util.EventListener;

public interface ProgressListener extends EventListener
{	
    void progressChanged(ProgressEvent event);
}
