package tools.copyprot.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;

import tools.MyUtils;
import tools.system.MacAddressProvider;

public class Protection {

	// daytime server, settable by the system property tools.copyprot.timeserver (e.g. "local http://localhost:1313")
	private static String TIME_SERVER = System.getProperty("tools.copyprot.timeserver",
			"NIST, Chicago, Illinois (nist1-chi.ustiming.org) http://208.66.175.36:13");

	/**
	 * Time check types, selected by the last character of the unlock key.
	 */
	public static final char CHECK_INTERNET_TIME = '1';
	public static final char CHECK_LOCAL_TIME = '2';
	public static final char CHECK_MIXED_TIME = '3';

	private final static long serialVersionUID = 1L;
	public final static int MINSERIALLENGTH = 7;

	private static char timeCheckType;
	private static String id;
	private static GregorianCalendar cal;

	private static boolean timeDiscrepancyDetected;

	private ProtectedApplication app;
	private String serial;
	private String unlockKey;
	private boolean timedProtection;

	public Protection(ProtectedApplication app) {
		this.app = app;
		serial = "";
		unlockKey = "";
		timedProtection = false;
	}

	public void init() throws ProtectionException {
		init(true);
	}

	public void init(boolean restore) throws ProtectionException {

		if (restore) {
			// restore protection, or save a fresh one if none exists
			try {
				restore();
			} catch (FileNotFoundException e) {
				try {
					save();
				} catch (IOException ex) {
					ex.printStackTrace();
					System.exit(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(0);
			}
		}

		/* show protection dialog if key is not valid
		 */
		boolean valid = isRunningValid();

		if (!valid) {
			ProtectionUI protUI = new ProtectionUI(this);
			protUI.setVisible(true);

			try {
				// validate again once the dialog returns, so the
				// application never runs with a non valid key
				valid = isRunningValid();
			} catch (ProtectionException ex) {
			}

			if (valid) {
				protUI.setVisible(false);
				protUI.dispose();
				// new protection validated, save it
				try {
					save();
					saveMacInfo();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				System.exit(0);
			}
		}

		app.initApplication(getSpecialId());
	}

	public String getSerial() {
		return serial;
	}

	public boolean isTimedProtection() {
		return timedProtection;
	}

	public String getSerialCode() {
		if (isValidSerial(serial)) {
			try {
				return Integer.toString(magicDigest(app.getApplicationCode(), serial, false));
			} catch (Exception ex) {
				return "";
			}
		} else {
			return "";
		}
	}

	public final void setUnlockKey(String key) {
		unlockKey = key.trim();

		if (!unlockKey.isEmpty()) {
			// the last character of the key selects the time check type
			timeCheckType = unlockKey.charAt(unlockKey.length() - 1);
			cal = null;
		}
		try {
			// save protection
			save();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void save() throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(
				new FileOutputStream(app.getProtectionSaveFileName())));
		writeExternal(oos);
		oos.flush();
		oos.close();
	}

	public final void saveReport() throws IOException {

		File f = MyUtils.chooseFile(
				null,
				app.getReportFileName(),
				new String[]{"rep"},
				"Report files (.rep)",
				false,
				false,
				"Save a report",
				"Save a report",
				false
		);

		if (f != null) {

			int ok = 0;
			if (f.exists()) {
				ok = JOptionPane.showConfirmDialog(null,
						"Are you sure you want to overwrite the report file '" + f.getName() + "' ?",
						"Save a report", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			}

			if (ok == JOptionPane.YES_OPTION) {
				String repDir = MyUtils.getPath(new File(app.getMacInfoFileName()));
				MyUtils.compressFiles(repDir, new String[] {"inf"}, f.getPath());
				app.setReportFileName(f.getPath());
			}
		}
	}

	public final void restore() throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(
				new FileInputStream(app.getProtectionSaveFileName())));
		readExternal(ois);
		ois.close();
	}

	public final boolean isRunningValid() throws ProtectionException {

		if (unlockKey.isEmpty()) {
			return false;
		}

		int magic = magicDigest(app.getApplicationCode(), serial, false);
		String code = calcKey(magic);

		if (code.equals(unlockKey)) {
			// unlimited license detected
			// return true, no Atomic time checks
			return true;
		}

		// deal with license codes valid for some time
		if (unlockKey.length() < 15) {
			return false;
		}

		magic = magicDigest(app.getApplicationCode(), serial, true);
		code = calcKey(magic);

		if (unlockKey.length() % 15 != 1) {

			return false;
		}

		for (int i = 0; i < unlockKey.length() - 1; i = i + 15) {
			// 1 is for check type char
			String k = (unlockKey.substring(i, i + 15)).replaceFirst("0*", "").trim();

			if (code.equals(k)) {
				timedProtection = true;
				return true;
			}
		}

		if (timeDiscrepancyDetected) {
			// detect attempts for time frame extension exploitation
			serial = generateSerial();
			unlockKey = "";

			try {
				// save protection
				save();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			JOptionPane.showMessageDialog(null,
					"Calendar shift detected, new serial generated, please request another unlock code.",
					"Copy protection error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		return false; // no match
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getSpecialId() {
		if (serial.length() > MINSERIALLENGTH) {
			try {
				return Integer.parseInt(serial.substring(MINSERIALLENGTH));
			} catch (NumberFormatException nfe) {
			}
		}
		return 0;
	}

	public static String generateSerial() {
		String serial = "";
		// generate a serial code
		for (int i = 0; i < MINSERIALLENGTH; i++) {
			// append a random digit
			serial += (int) (Math.random() * 10);
		}
		return serial;
	}

	public static boolean isValidSerial(String serial) {
		try {
			Integer.parseInt(serial);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return serial.length() >= MINSERIALLENGTH;
	}

	public static String calcKey(String digest) {
		return calcKey(digest, null, null);
	}

	public static String calcKey(int digest) {
		return calcKey(Integer.toString(digest), null, null);
	}

	public static String calcKey(String digest, int[] weeks, int[] years) {
		if (weeks == null || weeks.length == 0) {
			return Integer.toString(cKey(digest.getBytes())); // unlimited valid code
		}

		String a = "ZasdiF0945" + digest;
		String key = "";
		for (int i = 0; i < weeks.length; i++) {

			// add week to hash string
			String a_time = a + years[i] + weeks[i];
			// compute hash
			byte[] aaa_digest = null;

			try {
				aaa_digest = computeHash(a_time);
			} catch (Exception e) {
				System.out.println(e.getLocalizedMessage());
				System.exit(1);
			}

			int bkey = cKey(aaa_digest);
			int bkey_digest = cKey(Integer.toString(bkey).getBytes());
			key += String.format(Locale.getDefault(), "%015d", new Integer(bkey_digest));
		}
		return key;  // week limited valid codes
	}

	/**
	 * Computes the magic number from the application code, the machine id
	 * and the serial. When timed, the current year and week are mixed in.
	 *
	 * @param prefix - application code
	 * @param serial - configuration's serial
	 * @param timed - whether the result depends on the current week
	 */
	protected int magicDigest(String prefix, String serial, boolean timed)
			throws ProtectionException {
		String a = "";
		if (timed) {
			// a is seeded from the current year and week of year
			int weekOfYear = getCalendar().get(Calendar.WEEK_OF_YEAR);
			int year = getCalendar().get(Calendar.YEAR);
			String time = Integer.toString(year) + Integer.toString(weekOfYear);
			// time dependent magic digest
			a = "ZasdiF0945" + Integer.toString(magicDigest(prefix, serial, false)) + time;
		} else {
			// time independent seed string
			a = prefix + getId() + serial;
		}

		// compute hash
		byte[] digest = computeHash(a);
		return cKey(digest);
	}

	public final void showInfo() {
		System.out.println("MACs: " + getMacs());
		System.out.println("Id: " + getId());
		System.out.println("serial: " + serial);
		System.out.println("serial code: " + getSerialCode());
		System.out.println("current unlock code: " + unlockKey);

		String code = calcKey(getSerialCode()); // get a good test unlimited key
		System.out.println("calculated unlimited unlock key: " + code);

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		int thisWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		code = calcKey(getSerialCode(), new int[]{thisWeek}, new int[]{thisYear});
		System.out.println("calculated this week unlock key: " + code);

		code = calcKey(getSerialCode(), new int[]{thisWeek + 1}, new int[]{thisYear});
		System.out.println("calculated next week unlock key: " + code);

		code = calcKey(getSerialCode(), new int[]{thisWeek, thisWeek + 1}, new int[]{thisYear, thisYear});
		System.out.println("calculated this and next week unlock key: " + code);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z"); //2001.07.04 at 12:08:56 PDT"
		System.out.println("system date: " + sdf.format(GregorianCalendar.getInstance().getTime()));

		if (!isTimedProtection()) {
			System.out.println("unlimited key, no time check reqiured");
		} else {
			if (timeCheckType == CHECK_LOCAL_TIME) {
				System.out.println("checking local date");
			} else {
				try {
					System.out.println("internet date: " + sdf.format(MyUtils.getAtomicTime(TIME_SERVER).getTime()) + ", " + TIME_SERVER);
				} catch (IOException ex) {
					System.out.println("atomic date: " + ex.getMessage());
				}
				if (timeCheckType == CHECK_MIXED_TIME) {
					System.out.println("checking mixed date");
				} else {
					// any other check type uses the internet date
					System.out.println("checking internet date");
				}
			}
		}

		try {
			System.out.println("application validated: " + (isRunningValid()));
		} catch (ProtectionException ex) {
			System.out.println("application validation error: " + ex.getMessage());
		}
		System.out.println("week discrepancy detected: " + timeDiscrepancyDetected);
	}

	/**
	 * Writes serial and unlockKey.
	 *
	 * @param out
	 *
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(serial);
		out.writeObject(unlockKey);
	}

	/**
	 * Reads serial and unlockKey.
	 *
	 * @param in
	 *
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		serial = (String) in.readObject();
		setUnlockKey((String) in.readObject());
	}

	/**
	 *
	 * @return local date or internet (atomic) date
	 */
	private static GregorianCalendar getCalendar() throws ProtectionException {
		if (cal == null) {
			// no cached calendar yet
			timeDiscrepancyDetected = false;

			if (timeCheckType == CHECK_LOCAL_TIME) {
				cal = (GregorianCalendar) GregorianCalendar.getInstance();
			} else {
				try {
					cal = MyUtils.getAtomicTime(TIME_SERVER);
					if (timeCheckType == CHECK_MIXED_TIME) {
						// get the local date
						Calendar sysCal = GregorianCalendar.getInstance();
						// a different week on the local clock means the calendar was shifted
						timeDiscrepancyDetected = cal.get(Calendar.WEEK_OF_YEAR) != sysCal.get(Calendar.WEEK_OF_YEAR);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					if (timeCheckType == CHECK_MIXED_TIME) {
						// fall back to the local date
						cal = (GregorianCalendar) GregorianCalendar.getInstance();
					} else {
						throw new ProtectionException("Could not connect to the time server, the unlock key only works with an active internet connection.");
					}
				}
			}
		}
		return cal;
	}

	public String getId() {
		if (id == null) {
			// id is '0' followed by the hex form of the MAC addresses,
			// a valid id has 13 characters
			id = '0' + MyUtils.transHex(getMacs());
			if (id.length() != 13) {

				JOptionPane.showMessageDialog(null,
						"Application id generation failed, please use the following dialog to save a report and send it to us.",
						"Protection error", JOptionPane.ERROR_MESSAGE);
				try {
					String macInfoFile = app.getMacInfoFileName();
					if (macInfoFile != null && (!macInfoFile.isEmpty())) {
						String s = MacAddressProvider.getFullInfoString();
						s += getSerial() + ":" + id + ":" + getSerialCode();
						MyUtils.writeFile(macInfoFile, s);
					}
					saveReport();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, ex.getMessage(), "Report saving failed", JOptionPane.ERROR_MESSAGE);
				}
				System.exit(0);
			}
		}
		return id;
	}

	//get concatenated list of card mac addresses
	public static String getMacs() {
		StringBuilder sb = new StringBuilder();
		try {
			TreeSet<String> macs = MacAddressProvider.getMacAddresses(MacAddressProvider.ETHERNET_LAN_CARDS);
			for (String mac : macs) {
				sb.append(mac);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}

	private static byte[] computeHash(String a) throws ProtectionException {
		try {
			byte[] theTextToDigestAsBytes = a.getBytes("8859_1");
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(theTextToDigestAsBytes);
			return md.digest();
		} catch (Exception ex) {
			throw new ProtectionException(ex);
		}
	}

	/**
	 * Folds an array of bytes into a checksum number by summing
	 * weighted squares of every three consecutive bytes.
	 *
	 */
	private static int cKey(byte[] digest) {

		int s = 0;

		for (int i = 0; i < digest.length - 2; i++) {
			int t = digest[i] * digest[i] + 51 * digest[i + 1] * digest[i + 1] + 19 * digest[i + 2] * digest[i + 2];
			s += t < 0 ? -t : t;  // no unsigned data type in Java, use abs()
		}
		return s;
	}

	private void saveMacInfo() throws IOException, ParseException {
		String macInfoFile = app.getMacInfoFileName();
		if (macInfoFile != null && (!macInfoFile.isEmpty())) {
			String s = MacAddressProvider.getFullInfoString();
			s += getSerial() + ":" + getId() + ":" + getSerialCode();
			MyUtils.writeFile(macInfoFile, s);
		}
	}
}
