/*
 * Serves as both a company record (name, numeric id, logo file name, language and country codes)
 * and a Swing form for entering those values. The constructor stores the values and then builds
 * the form, prefilled from them; inputUI shows the form in a dialog and copies the edited text
 * back into the fields. serialize writes one line of semicolon-separated key=value pairs, which
 * deserialize reads back by position. Two companies are equal, and compare as 0, when either their
 * names or their ids match; otherwise they sort by id.
 */
package tools.copyprot.keygen;

import java.awt.Component;
import java.text.ParseException;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;

import tools.copyprot.core.ProtectionException;

/**
 * A serializable class bundling information about a company. Further this class
 * provides methods for serialization and comparison. Furthermore a UI method is
 * provided to input a new company.
 */
public class Company extends JPanel implements Comparable<Company> {

	/**
	 * This is added for convenience. There may always be used this constant
	 *  object for clients who work without a company.
	 */
	public static Company NONE = new Company("none", 0, "", "", "");
	private static final long serialVersionUID = 1L;
	private String name;
	private String logoName;
	private String languageCode, countryCode;
	/**
	 * Valid companies need an id of at least 1; NONE and the blank company use 0.
	 */
	private int id;
	// Variables declaration - do not modify
	private JTextField ccodeTF;
	private JTextField idTF;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JTextField lcodeTF;
	private JTextField logoTF;
	private JTextField nameTF;

	// End of variables declaration

	public Company() {
		// A blank company has an empty name and id 0, so isValid reports false until inputUI fills
		// it in.
		this("", 0, "", "", "");
	}

	public Company(String name, int id, String logoName, String languageCode, String countryCode) {
		this.name = name;
		this.id = id;
		this.logoName = logoName;
		this.languageCode = languageCode;
		this.countryCode = countryCode;
		// Must run after the fields are assigned, because initComponents copies them into the text
		// fields.
		initComponents();
	}

	public int getId() {
		return id;
	}

	public String getCompanyName() {
		return name;
	}

	public String getLogoName() {
		return logoName;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	@Override
	public Locale getLocale() {
		// Returns a locale only when both codes are non-empty; for example, "de" and "AU" give
		// Locale("de", "AU"), and otherwise the result is null.
		if (!countryCode.isEmpty() && !languageCode.isEmpty()) {
			return new Locale(languageCode, countryCode);
		} else {
			return null;
		}
	}

	@Override
	public boolean isValid() {
		// Requires a non-empty name and a positive id.
		return name != null && !name.isEmpty() && id > 0;
	}

	@Override
	public String toString() {
		return name + " (#" + id + ")";
	}

	public String serialize() {
		// Produces, for example, "id=1;name=SampleCo;logo=sampleco.jpg;lcode=de;ccode=AU";
		// deserialize expects the fields in this same order.
		return "id=" + id + ";name=" + name + ";logo=" + logoName + ";lcode=" + languageCode + ";ccode=" + countryCode;
	}

	public static Company deserialize(String s) throws ParseException {
		// Tokens are taken by position and the key before '=' is not checked, so the order id,
		// name, logo, lcode, ccode matters. StringTokenizer skips empty tokens, and a ';' inside a
		// value would shift every later field.
		StringTokenizer tok = new StringTokenizer(s, ";");
		Integer id = null;
		String name = null;
		String logo = "";
		String languageCode = "";
		String countryCode = "";
		if (tok.hasMoreTokens()) {
			id = getIntegerData(tok.nextToken());
		}
		if (tok.hasMoreTokens()) {
			name = getStringData(tok.nextToken(), true);
		}
		if (tok.hasMoreTokens()) {
			logo = getStringData(tok.nextToken(), false);
		}
		if (tok.hasMoreTokens()) {
			languageCode = getStringData(tok.nextToken(), false);
		}
		if (tok.hasMoreTokens()) {
			countryCode = getStringData(tok.nextToken(), false);
		}
		// A missing or non-numeric id, or a missing name, fails with offset 0; missing trailing
		// fields keep their "" defaults.
		if (name == null || id == null) {
			throw new ParseException("The company string '"+s+"' is invalid.", 0);
		} else {
			return new Company(name, id, logo, languageCode, countryCode);
		}
	}

	private static String getStringData(String s, boolean nonEmpty) {
		// Returns everything after the first '=', so "name=a=b" gives "a=b"; a token with no '='
		// gives null.
		int ind = s.indexOf("=");
		if (ind == -1 || nonEmpty && ind >= s.length()) {
			return null;
		} else {
			return s.substring(ind + 1);
		}
	}

	private static Integer getIntegerData(String s) {
		// "id=12" gives 12, while "id=x" or a token with no '=' gives null, which deserialize then
		// rejects.
		s = getStringData(s, true);
		if (s != null) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException nfe) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// A match on either name or id is enough, so two companies with the same id but different
		// names are equal.
		return (obj instanceof Company && (((Company) obj).name.equals(name) || ((Company) obj).id == id));
	}

	public int compareTo(Company c) {
		// Returns 0 whenever the names or the ids match, so a TreeSet of companies keeps only the
		// first of such a pair. Otherwise the result is the id difference: ids 3 and 1 give 2.
		if (c.name.equals(this.name) || c.id == this.id) {
			return 0;
		} else {
			return this.id - c.id;
		}
	}

	public boolean inputUI(JFrame parent) throws ProtectionException {
		// The dialog shows this panel itself as its message, so it displays the values already
		// held.
		int res = JOptionPane.showConfirmDialog(parent, this, "Enter the data for a new company", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (res == JOptionPane.CANCEL_OPTION) {
			return false;
		} else {
			name = nameTF.getText();
			// Fields are assigned as they are checked, so an exception leaves name, and possibly
			// id, already changed while the logo and codes keep their old values.
			if (name.isEmpty()) {
				throw new ProtectionException("The name must be non empty!");
			}
			try {
				id = Integer.parseInt(idTF.getText());
			} catch (NumberFormatException nfe) {
				throw new ProtectionException("Please enter an integer id greater than zero!");
			}
			if (id < 1) {
				throw new ProtectionException("The id must be greater than zero!");
			}
			// The logo and the codes are taken as typed, without checks.
			logoName = logoTF.getText();
			languageCode = lcodeTF.getText();
			countryCode = ccodeTF.getText();
			return true;
		}
	}

	private void initComponents() {

		jLabel1 = new JLabel();
		nameTF = new JTextField();
		idTF = new JTextField();
		jLabel2 = new JLabel();
		lcodeTF = new JTextField();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		ccodeTF = new JTextField();
		jLabel5 = new JLabel();
		logoTF = new JTextField();

		setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

		jLabel1.setText("Name:");
		jLabel1.setName("jLabel1"); // NOI18N

		nameTF.setText(name);
		nameTF.setName("nameTF"); // NOI18N

		// An id of 0 or less shows as an empty field, so NONE and a blank company start with no
		// id.
		idTF.setText("" + (id > 0 ? id : ""));
		idTF.setName("idTF"); // NOI18N

		jLabel2.setText("Id:");
		jLabel2.setName("jLabel2"); // NOI18N

		lcodeTF.setText(languageCode);
		lcodeTF.setName("lcodeTF"); // NOI18N

		jLabel3.setText("Language Code:");
		jLabel3.setName("jLabel3"); // NOI18N

		jLabel4.setText("Country Code:");
		jLabel4.setName("jLabel4"); // NOI18N

		ccodeTF.setText(countryCode);
		ccodeTF.setName("ccodeTF"); // NOI18N

		jLabel5.setText("Logo File:");
		jLabel5.setName("jLabel5"); // NOI18N

		logoTF.setText(logoName);
		logoTF.setName("logoTF"); // NOI18N

		// Labels form the left column and text fields the right one; only the text fields stretch
		// with the panel, and each row is aligned on its text baseline.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
				.addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
				.addGroup(layout.createSequentialGroup()
				.addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
				.addGap(12, 12, 12)))
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
				.addComponent(logoTF, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
				.addComponent(lcodeTF, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
				.addComponent(idTF, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
				.addComponent(nameTF, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
				.addComponent(ccodeTF, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE))
				.addContainerGap()));
		// Gives the first four labels equal widths; jLabel5 is left out and uses its own width of
		// 71 plus a gap of 12.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jLabel1, jLabel2, jLabel3, jLabel4});
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(nameTF, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel1))
				.addGap(7, 7, 7)
				.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(idTF, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(lcodeTF, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel3))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(jLabel4)
				.addComponent(ccodeTF, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(jLabel5)
				.addComponent(logoTF, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}
}
