package tools.test;

import java.io.File;

import javax.swing.JOptionPane;

import tools.MyUtils;
import tools.copyprot.core.ProtectedApplication;
import tools.copyprot.core.Protection;
import tools.copyprot.core.ProtectionException;

/**
 * A test application for copy protection. The protection is initialized on start; if the serial check fails, an error message is shown and the user may clear the
 * protection data before the application exits.
 * 
 * @see Protection
 */
public class CopyProtTest implements ProtectedApplication {

	private static final String SAVEFILE = "ProtTest.sav";
	private static String reportFile = "ProtTest.rep";
	/**
	 * Static, yet assigned by every constructor call; initApplication and the other instance
	 * methods all read this one shared reference.
	 */
	private static Protection prot;

	public CopyProtTest() {
		prot = new Protection(this);
		try {
			prot.init();
		} catch (ProtectionException ex) {
			// On a failed serial check the user still gets the choice to clear the save file, then
			// the JVM ends with status 0.
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Serial check failed", JOptionPane.ERROR_MESSAGE);
			deleteProtUI();
			System.exit(0);
		}
	}

	/**
	 * Initializes the protected application when running valid.
	 * 
	 * @see ProtectedApplication#initApplication(int)
	 */
	public final void initApplication(int specialId) {
		// Show protection info
		prot.showInfo();
		System.out.println("Protected application is running valid...");
		if (prot.isTimedProtection()) {
			System.err.println("This is a time restricted version.");
		}
		deleteProtUI();
	}

	/**
	 * User interface for the delete protection function.
	 */
	public void deleteProtUI() {
		// The save file is removed only after confirmation; the boolean result of delete is
		// ignored.
		if (MyUtils.confirm(null, "Protection Test", "Clear the protection data?")) {
			(new File(getProtectionSaveFileName())).delete();
		}
	}

	/**
	 * Finds the application code.
	 * 
	 * @see ProtectedApplication#getApplicationCode()
	 */
	public String getApplicationCode() {
		return "CopyProtTest2011";
	}

	/**
	 * The protection save file name.
	 * 
	 * @see ProtectedApplication#getProtectionSaveFileName()
	 */
	public final String getProtectionSaveFileName() {
		// Built from the working directory, the platform file separator and the fixed name
		// "ProtTest.sav".
		return MyUtils.getWorkingDir() + MyUtils.getFileSep() + SAVEFILE;
	}

	/**
	 * The protection mac info file name.
	 * 
	 * @see ProtectedApplication#getMacInfoFileName()
	 */
	public String getMacInfoFileName() {
		// Always null: no mac info file name is supplied.
		return null;
	}

	public static void main(String[] args) {
		new CopyProtTest();
	}

	/**
	 * The report file.
	 * 
	 * @see ProtectedApplication#getReportFileName()
	 */
	public String getReportFileName() {
		return reportFile;
	}

	public void setReportFileName(String reportFileName) {
		// Writes a static field, so the change applies to every instance.
		reportFile = reportFileName;
	}
}
