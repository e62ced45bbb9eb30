/*
 * Supplies an application code, the protection, machine-info and report file names, and a startup
 * hook taking an id.
 */
package tools.copyprot.core;

public interface ProtectedApplication {

	public String getApplicationCode();

	public String getProtectionSaveFileName();

	public String getMacInfoFileName();

	public String getReportFileName();

	public void setReportFileName(String fileName);

	public void initApplication(int specialId);
}
