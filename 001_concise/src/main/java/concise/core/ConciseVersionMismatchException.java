/*
 * Checked exception that reports a found and a required version as doubles, both put into the
 * message. For example, found 1.2 with 1.3 required reads "Wrong Concise version 1.2 found,
 * required:1.3!".
 */
package concise.core;

public class ConciseVersionMismatchException extends Exception {

	private double foundVersion;

	private double requiredVersion;

	public ConciseVersionMismatchException(double foundVersion, double requiredVersion) {
		super("Wrong Concise version " + foundVersion + " found, required:" + requiredVersion + "!");
		this.foundVersion = foundVersion;
		this.requiredVersion = requiredVersion;
	}

	public double getFoundVersion() {
		return foundVersion;
	}

	public double getRequiredVersion() {
		return requiredVersion;
	}
}
