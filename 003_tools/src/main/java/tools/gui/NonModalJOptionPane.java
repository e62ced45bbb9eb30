package tools.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A non-modal window showing a message component with optional OK and Cancel buttons, which
 * call ok() and cancel(). Closing the window hides it and calls cancel().
 */
public abstract class NonModalJOptionPane extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * @param owner the frame to place the window on, may be null.
	 * @param message the component to show.
	 * @param title the window title.
	 * @param okButton true to show an OK button (also the Enter key).
	 * @param cancelButton true to show a Cancel button.
	 * @param show true to make the window visible at once.
	 * @param resizable true to let the user resize the window.
	 */
	public NonModalJOptionPane(JFrame owner, JComponent message, String title, boolean okButton,
			boolean cancelButton, boolean show, boolean resizable) {
		super(title);
		if (owner != null) {
			setIconImages(owner.getIconImages());
		}
		getContentPane().add(message, BorderLayout.CENTER);
		JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (okButton) {
			JButton b = new JButton("OK");
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			});
			buttonP.add(b);
			getRootPane().setDefaultButton(b);
		}
		if (cancelButton) {
			JButton b = new JButton("Cancel");
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			});
			buttonP.add(b);
		}
		if (okButton || cancelButton) {
			getContentPane().add(buttonP, BorderLayout.SOUTH);
		}
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		setResizable(resizable);
		pack();
		setLocationRelativeTo(owner);
		if (show) {
			setVisible(true);
		}
	}

	/** Called by the OK button. */
	public abstract void ok();

	/** Called by the Cancel button and when the window is closed. */
	public abstract void cancel();
}
