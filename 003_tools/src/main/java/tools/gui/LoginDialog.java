package tools.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal login dialog: user name, password, "remember login" and "login automatically", with the
 * buttons Login, New user (optional) and Cancel. setVisible(true) blocks until a button is
 * pushed or the dialog is closed; then the getters give what was entered. Closing the dialog
 * or Cancel leave both loginPushed() and newUserPushed() false.
 */
public class LoginDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextField userTF;
	private final JPasswordField passPF;
	private final JCheckBox rememberCB, autoCB;
	private boolean loginPushed, newUserPushed;

	/**
	 * @param owner the owner frame, may be null.
	 * @param title the dialog title.
	 * @param icon an icon shown on the left, may be null.
	 * @param user the user name to start with, may be null.
	 * @param password the password to start with, may be null.
	 * @param remember the start state of "remember login".
	 * @param autoLogin the start state of "login automatically".
	 * @param newUser true to offer the New user button.
	 */
	public LoginDialog(Frame owner, String title, Icon icon, String user, String password,
			boolean remember, boolean autoLogin, boolean newUser) {
		super(owner, title, true);
		userTF = new JTextField(user, 20);
		passPF = new JPasswordField(password, 20);
		rememberCB = new JCheckBox("Remember login", remember);
		autoCB = new JCheckBox("Login automatically", autoLogin);
		// automatic login needs a remembered login
		autoCB.setEnabled(remember);
		rememberCB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				autoCB.setEnabled(rememberCB.isSelected());
			}
		});

		JPanel fieldP = new JPanel(new GridLayout(0, 2, 5, 5));
		fieldP.add(new JLabel("User name:"));
		fieldP.add(userTF);
		fieldP.add(new JLabel("Password:"));
		fieldP.add(passPF);
		fieldP.add(rememberCB);
		fieldP.add(autoCB);
		fieldP.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton loginB = button("Login", buttonP, 1);
		if (newUser) {
			button("New user", buttonP, 2);
		}
		button("Cancel", buttonP, 0);
		getRootPane().setDefaultButton(loginB);

		if (icon != null) {
			getContentPane().add(new JLabel(icon), BorderLayout.WEST);
		}
		getContentPane().add(fieldP, BorderLayout.CENTER);
		getContentPane().add(buttonP, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Adds a button that sets the pushed flag of kind (1 login, 2 new user, 0 none) and closes. */
	private JButton button(String text, JPanel p, final int kind) {
		JButton b = new JButton(text);
		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loginPushed = kind == 1;
				newUserPushed = kind == 2;
				dispose();
			}
		});
		p.add(b);
		return b;
	}

	public boolean loginPushed() {
		return loginPushed;
	}

	public boolean newUserPushed() {
		return newUserPushed;
	}

	public String getUsername() {
		return userTF.getText().trim();
	}

	public String getPassword() {
		return new String(passPF.getPassword());
	}

	public boolean rememberLogin() {
		return rememberCB.isSelected();
	}

	/** True only when the login is also remembered. */
	public boolean autoLogin() {
		return rememberCB.isSelected() && autoCB.isSelected();
	}
}
