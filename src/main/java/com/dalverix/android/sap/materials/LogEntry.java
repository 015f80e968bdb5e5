package com.dalverix.android.sap.materials;

/**
 * One entry of the in-memory log. The type is the level code Logger writes: 0 verbose, 1 debug, 2 info,
 * 3 warning, 4 error, 5 trace.
 */
public class LogEntry {

	private final int type;
	private final String tag;
	private final String message;
	private final long timestamp;
	private final Throwable throwable;

	public LogEntry(int type, String tag, String message, long timestamp) {
		this(type, tag, message, timestamp, null);
	}

	public LogEntry(int type, String tag, String message, long timestamp, Throwable throwable) {
		this.type = type;
		this.tag = tag;
		this.message = message;
		this.timestamp = timestamp;
		this.throwable = throwable;
	}

	public int getType() {
		return type;
	}

	public String getTag() {
		return tag;
	}

	public String getMessage() {
		return message;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
