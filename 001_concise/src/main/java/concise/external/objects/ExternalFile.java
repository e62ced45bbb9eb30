/*
 * Wraps a file path string as a registered external value that can be compared, copied, written in
 * two serial forms and edited in a single text field. The path is kept exactly as given, and each
 * call to get builds a new File from it. The binary form writes the path as one object. The text
 * form runs the path through Java string escaping, so a backslash is written as two characters,
 * and deserialize turns it back into one.
 */
package concise.external.objects;

import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.UniqueExternal;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.commons.lang.StringEscapeUtils;

public class ExternalFile extends UniqueExternal {

	/**
	 * Registration runs during static initialisation, as soon as the class is loaded; the flag
	 * keeps whatever the registry returned.
	 */
	public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalFile.class, "fil");

	private String pathedFileName;

	public ExternalFile() {
		pathedFileName = "";
	}

	public ExternalFile(String pathedFileName) {
		this.pathedFileName = pathedFileName;
	}

	public ExternalFile(File f) {
		pathedFileName = f.getPath();
	}

	public File get() {
		return new File(pathedFileName);
	}

	@Override
	public Object getObject() {
		return get();
	}

	/**
	 * Matches another ExternalFile, or a File whose getPath string is character-for-character
	 * identical. Paths are not normalised, so "a/../b" and "b" compare unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ExternalFile) {
			return ((ExternalFile) o).pathedFileName.equals(pathedFileName);
		} else if (o instanceof File) {
			return ((File) o).getPath().equals(pathedFileName);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + (this.pathedFileName != null ? this.pathedFileName.hashCode() : 0);
		return hash;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(pathedFileName);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		pathedFileName = (String) in.readObject();
	}

	@Override
	public String toString() {
		return pathedFileName;
	}

	@Override
	protected ExternalUI getEditorP() {
		return new ExternalUI(this) {
			private JTextField tf;

			@Override
			protected JComponent[] init() {
				tf = new JTextField(pathedFileName);
				// Each key release copies the whole field text into the edited choice, so the
				// choice follows the field even in the middle of typing.
				tf.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						((ExternalFile) choice).pathedFileName = tf.getText();
					}
				});
				return new JComponent[] {tf};
			}

			@Override
			protected void setChoiceInternal(External choice) {
				tf.setText(((ExternalFile) choice).pathedFileName);
			}

			// Compares the edited choice's path with the path of the instance the editor was built
			// from. It becomes true as soon as the text diverges from that path.
			@Override
			public boolean hasChanged() {
				return !((ExternalFile) choice).pathedFileName.equals(pathedFileName);
			}

			@Override
			public void setEnabled(boolean enabled) {
				tf.setEnabled(enabled);
			}

			@Override
			public void addMouseListener(MouseListener l) {
				tf.addMouseListener(l);
			}

			@Override
			public void removeMouseListener(MouseListener l) {
				tf.removeMouseListener(l);
			}
		};
	}

	@Override
	public External clone() {
		return new ExternalFile(this.pathedFileName);
	}

	/**
	 * Uses StringEscapeUtils.escapeJava so that control characters and backslashes survive a
	 * one-line text form; deserialize applies the matching unescape.
	 */
	public String serialize() {
		return StringEscapeUtils.escapeJava(pathedFileName);
	}

	public void deserialize(String s) {
		this.pathedFileName = StringEscapeUtils.unescapeJava(s);
	}

	@Override
	public String getValueFormat() {
		return "pathedFileName(java escaped path string)";
	}
}
