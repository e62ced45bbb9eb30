package tools.copyprot.keygen;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import tools.copyprot.core.ProtectionException;

/**
 * A class holding information about all companies. It provides a simple means
 * to de- and serialize a company database.
 */
public class CompanyDatabase implements Iterable<Company> {

	private TreeSet<Company> companies = new TreeSet<Company>();

	public CompanyDatabase() {
		// A new database always holds NONE and a sample company. restore discards both.
		companies.add(Company.NONE);
		companies.add(new Company("SampleCo", 1, "sampleco.jpg", "de", "AU"));
	}

	/**
	 * Returns an iterator over all companies ordered by their ids.
	 */
	@Override
	public Iterator<Company> iterator() {
		// The order is by id, as given by Company.compareTo.
		return companies.iterator();
	}

	/**
	 * Adds a company if it is not already in the database.
	 * @throws ProtectionException If a company with the same name or id already exists.
	 */
	public final void addCompany(Company company) throws ProtectionException {
		// The name and id are checked separately to give a specific message. TreeSet.add alone
		// would drop such a company without an error.
		for (Company c : companies) {
			if (c.getCompanyName().equals(company.getCompanyName())) {
				throw new ProtectionException("This company is already added!");
			}
			if (c.getId() == company.getId()) {
				throw new ProtectionException("There is already a company having the given id!");
			}
		}
		companies.add(company);
	}

	/**
	 * Returns a vector with all companies in the database.
	 */
	public Vector<Company> getAllCompanies() {
		return new Vector<Company>(companies);
	}

	/**
	 * Looks for a company by name.
	 */
	public Company getCompany(String companyName) {
		for (Company c : companies) {
			if (c.getCompanyName().equals(companyName)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Looks for a company by id.
	 */
	public Company getCompany(int companyId) {
		for (Company c : companies) {
			if (c.getId() == companyId) {
				return c;
			}
		}
		return null;
	}

	public boolean remove(Company c) {
		return companies.remove(c);
	}

	public boolean contains(Company c) {
		return companies.contains(c);
	}

	public static CompanyDatabase restore(String fname) throws IOException, ClassNotFoundException, ParseException {
		return restore(new FileInputStream(fname));
	}

	/**
	 * Reading the Company list, one serialized company per line.
	 */
	public static CompanyDatabase restore(InputStream in) throws IOException, ClassNotFoundException, ParseException {
		// Uses the platform default charset, as FileWriter in save does, so both sides must run
		// with the same default.
		BufferedReader ois = new BufferedReader(new InputStreamReader(in));
		String s;
		CompanyDatabase cd = new CompanyDatabase();
		// Replaces the seeded set so that only the file's lines remain. A line matching an earlier
		// one by name or id is dropped by TreeSet.add without notice.
		cd.companies = new TreeSet<Company>();
		while ((s = ois.readLine()) != null) {
			// One malformed line aborts the whole restore with a ParseException.
			cd.companies.add(Company.deserialize(s));
		}
		ois.close();
		return cd;
	}

	/**
	 * Writing the Company list, one serialized company per line.
	 */
	public final void save(String fname) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(fname));
		for (Company c : companies) {
			pw.println(c.serialize());
		}
		pw.flush();
		pw.close();
	}
}
