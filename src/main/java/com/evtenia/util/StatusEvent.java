/*
 * Pairs an event source with a status string, stored as given, so it may be null.
 */
package com.evtenia.util;

import java.util.EventObject;

public class StatusEvent extends EventObject {
	private String status = null;

	public StatusEvent(Object source, String status) {
		super(source);
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
} // com.evtenia.util.StatusEvent
