/*
 * Callback interface for receiving StatusEvent notifications.
 */
package com.evtenia.util;

import java.util.EventListener;

public interface StatusListener extends EventListener
{    
    void statusChanged(StatusEvent event);
}
