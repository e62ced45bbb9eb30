/*
 * Checked exception that either carries a plain message or wraps another exception. When it wraps
 * one, it takes that exception's message and reports that exception's stack trace instead of its
 * own.
 */
package concise.core;

public class ConciseException extends Exception {

	private Exception ex;

	public ConciseException(String message) {
		super(message);
	}

	/**
	 * Reading ex.getMessage() first means a null ex throws NullPointerException here.
	 */
	public ConciseException(Exception ex) {
		super(ex.getMessage());
		this.ex = ex;
	}

	@Override
	public StackTraceElement[] getStackTrace() {
		if (ex == null)
			return super.getStackTrace();
		else
			return ex.getStackTrace();
	}

	@Override
	public void printStackTrace() {
		if (ex == null)
			super.printStackTrace();
		else
			ex.printStackTrace();
	}
}
