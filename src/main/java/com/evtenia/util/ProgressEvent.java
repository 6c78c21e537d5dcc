/*
 * Pairs an event source with an integer progress value, stored as given with no range check.
 */
package com.evtenia.util;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
	private int progress = 0;

	public ProgressEvent(Object source, int progress) {
		super(source);
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}
} // com.evtenia.util.ProgressEvent
