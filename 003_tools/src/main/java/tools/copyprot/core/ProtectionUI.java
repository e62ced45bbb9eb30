package tools.copyprot.core;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that shows the serial and the serial code (to be sent in to obtain an unlock key)
 * and collects the unlock key. It validates nothing itself: Protection.init checks the key again
 * once the dialog is closed and ends the program when it is not valid.
 */
public class ProtectionUI extends JDialog {

	private static final long serialVersionUID = 1L;

	public ProtectionUI(final Protection prot) {
		super((java.awt.Frame) null, "Copy protection", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (!Protection.isValidSerial(prot.getSerial())) {
			// a fresh protection has no serial yet: create one and keep it
			prot.setSerial(Protection.generateSerial());
			try {
				prot.save();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		JTextField serialTF = new JTextField(prot.getSerial());
		JTextField codeTF = new JTextField(prot.getSerialCode());
		serialTF.setEditable(false);
		codeTF.setEditable(false);
		final JTextField keyTF = new JTextField(20);

		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("Serial:"));
		fields.add(serialTF);
		fields.add(new JLabel("Serial code (send it to obtain a key):"));
		fields.add(codeTF);
		fields.add(new JLabel("Unlock key:"));
		fields.add(keyTF);

		JButton unlockB = new JButton("Unlock");
		unlockB.addActionListener(e -> {
			// only hands the key over; Protection.init decides whether it is valid
			prot.setUnlockKey(keyTF.getText());
			dispose();
		});
		JButton reportB = new JButton("Save report");
		reportB.addActionListener(e -> {
			try {
				prot.saveReport();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "" + ex.getMessage(), "Report saving failed", JOptionPane.ERROR_MESSAGE);
			}
		});
		JButton cancelB = new JButton("Cancel");
		cancelB.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(unlockB);
		buttons.add(reportB);
		buttons.add(cancelB);

		add(new JLabel("  This copy is not unlocked for this computer."), BorderLayout.NORTH);
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(unlockB);
		pack();
		setLocationRelativeTo(null);
	}
}
