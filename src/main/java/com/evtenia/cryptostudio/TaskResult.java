package com.evtenia.cryptostudio;

/**
 * One row of a task report: whether the file was processed, the values of the report's columns
 * and the error, if any.
 */
public class TaskResult {
	private boolean success = false;
	private Object[] data = null;
	private String error = null;

	public TaskResult(boolean success, Object[] data, String error) {
		this.success = success;
		this.data = data;
		this.error = error;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object[] getData() {
		return data;
	}

	public String getError() {
		return error;
	}
}
