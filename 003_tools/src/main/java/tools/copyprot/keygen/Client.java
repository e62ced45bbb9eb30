/*
 * Holds one client's record: company name, person, email, serial, id, code, three dates and a
 * check method, written and read field by field through Externalizable. Identity comes from
 * getClientId, which joins company name, person and email into one string. equals and compareTo
 * both use that string, so ClientDatabase's TreeSet sorts clients by it and treats clients with
 * the same id string as one entry. fullEquals is the stricter comparison over almost every stored
 * field.
 */
package tools.copyprot.keygen;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * A struct holding all relevant data of a client.
 */
public class Client implements Externalizable, Comparable<Client> {

	private static final long serialVersionUID = 1L;
	private String companyName, person, email, serial, id, code;
	private Date date, testbegin, testend;
	private int checkMethod;

	public Client() {
	}

	public Client(String companyName, String person, String email, String serial, String id, String code, Date date, Date testbegin, Date testend, int checkMethod) {
		this.companyName = companyName;
		this.person = person;
		this.email = email;
		this.serial = serial;
		this.id = id;
		this.code = code;
		this.date = date;
		this.testbegin = testbegin;
		this.testend = testend;
		this.checkMethod = checkMethod;
	}

	public int getCheckMethod() {
		return checkMethod;
	}

	public String getCode() {
		return code;
	}

	public String getId() {
		return id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public Date getDate() {
		return date;
	}

	public String getPerson() {
		return person;
	}

	public String getEmail() {
		return email;
	}

	public String getSerial() {
		return serial;
	}

	public Date getTestbegin() {
		return testbegin;
	}

	public Date getTestend() {
		return testend;
	}

	public boolean isValid() {
		// A client counts as valid if it has a person, a company other than Company.NONE (name
		// "none"), or an email.
		return (!person.isEmpty() || !companyName.equals(Company.NONE.getCompanyName()) || !email.isEmpty());
	}

	/**
	 * Returns a unique clientId.
	 * @return The clientId or null if there is no info for a clientId.
	 */
	public String getClientId() {
		// Builds the id from company, person and email. For example, company "X", person "Y" and
		// email "Z" give "X > Y (Z)". With the NONE company, an empty person and email "Z", the
		// result is just "Z".
		String id = "";
		if (companyName != null && !companyName.equals(Company.NONE.getCompanyName())) {
			if (person.isEmpty()) {
				id += companyName;
			} else {
				id += companyName + " > " + person;
			}
		} else {
			id += person;
		}
		if (!email.isEmpty()) {
			if (id.isEmpty()) {
				id += email;
			} else {
				id += " (" + email + ")";
			}
		}
		// An empty result becomes null, so callers must check for null rather than for an empty
		// string.
		return (id.isEmpty() ? null : id);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order must match the read order in readExternal exactly, because fields are
		// stored without names.
		out.writeObject(companyName);
		out.writeObject(person);
		out.writeObject(email);
		out.writeObject(serial);
		out.writeObject(id);
		out.writeObject(code);
		out.writeObject(date);
		out.writeObject(testbegin);
		out.writeObject(testend);
		out.writeInt(checkMethod);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		companyName = (String) in.readObject();
		person = (String) in.readObject();
		email = (String) in.readObject();
		serial = (String) in.readObject();
		id = (String) in.readObject();
		code = (String) in.readObject();
		date = (Date) in.readObject();
		testbegin = (Date) in.readObject();
		testend = (Date) in.readObject();
		checkMethod = in.readInt();
		// If bytes remain after checkMethod, one more int is consumed, so input carrying one extra
		// trailing int still reads in step.
		if (in.available() != 0) {
			in.readInt();  // Skip an optional trailing int
		}
	}

	@Override
	public String toString() {
		return "Client{" + "company=" + companyName + ", person=" + person + ", email=" + email + ", serial=" + serial + ", code=" + code + ", date=" + date + ", testbegin=" + testbegin + ", testend=" + testend + ", checkMethod=" + checkMethod + '}';
	}

	public boolean fullEquals(Client c) {
		// Compares every stored field except id, with cmp handling nulls; companyName is compared
		// with equals directly.
		return c != null && c.getCompanyName().equals(getCompanyName()) && cmp(c.getPerson(), getPerson()) && cmp(c.getEmail(), getEmail())
				&& cmp(c.getSerial(), getSerial()) && cmp(c.getCode(), getCode()) && cmp(c.getDate(), getDate()) && cmp(c.getTestbegin(), getTestbegin()) && cmp(c.getTestend(), getTestend())
				&& c.getCheckMethod() == getCheckMethod();
	}

	private boolean cmp(Object o, Object o2) {
		if (o == null && o2 == null) {
			return true;
		} else if (o == null || o2 == null) {
			return false;
		} else {
			return o.equals(o2);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the derived client id, so two records that differ in serial or
		// dates are still equal.
		return (obj != null && obj instanceof Client && getClientId().equals(((Client) obj).getClientId()));
	}

	@Override
	public int hashCode() {
		// Hashes the three fields that getClientId is built from.
		int hash = 5;
		hash = 37 * hash + (this.companyName != null ? this.companyName.hashCode() : 0);
		hash = 37 * hash + (this.person != null ? this.person.hashCode() : 0);
		hash = 37 * hash + (this.email != null ? this.email.hashCode() : 0);
		return hash;
	}

	public int compareTo(Client c) {
		// Orders clients by client id alphabetically; ClientDatabase.add depends on this to detect
		// and replace an existing client.
		return getClientId().compareTo(c.getClientId());
	}
}
