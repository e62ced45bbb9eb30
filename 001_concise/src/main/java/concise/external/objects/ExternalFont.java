/*
 * Describes a font by family name, style bits and point size. From these it produces a
 * java.awt.Font, a preview image, binary and comma-separated text forms, and a Swing editor. get
 * builds a fresh Font from the three fields, and toString, serialize and toImage all go through
 * it. The editor's combo box, two toggle buttons and numeric field each write straight into the
 * choice being edited, while setChoiceInternal pushes a choice's values back into the controls.
 * Text deserialization reads the name and size first, then decides the style from how many tokens
 * remain.
 */
package concise.external.objects;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.ExternalVisualObject;
import concise.external.UniqueExternal;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import tools.MyUtils;

public class ExternalFont extends UniqueExternal implements ExternalVisualObject {

	/**
	 * Registration runs during static initialisation, as soon as the class is loaded.
	 */
	public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalFont.class, "fon");

	private String name;
	private int style;
	private int size;

	/**
	 * Family names are read once from the local graphics environment when the class initialises,
	 * and they fill the editor's combo box.
	 */
	public static final String[] FONTNAMES = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

	/**
	 * Defaults to plain 11-point Serif.
	 */
	public ExternalFont() {
		name = "Serif";
		style = Font.PLAIN;
		size = 11;
	}

	public ExternalFont(String name, int style, int size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}

	public ExternalFont(Font f) {
		name = f.getName();
		style = f.getStyle();
		size = f.getSize();
	}

	@Override
	public Object getObject() {
		return get();
	}

	public Font get() {
		return new Font(name, style, size);
	}

	/**
	 * Equality needs the same name, style and size, whether the other object is an ExternalFont or
	 * a Font.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ExternalFont) {
			return ((ExternalFont) o).name.equals(name) && ((ExternalFont) o).style == style && ((ExternalFont) o).size == size;
		} else if (o instanceof Font) {
			return ((Font) o).getName().equals(name) && ((Font) o).getStyle() == style && ((Font) o).getSize() == size;
		}
		return false;
	}

	/**
	 * Example: with name hash h, style 1 and size 12, the result is 67*(67*(67*7+h)+1)+12.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 67 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 67 * hash + this.style;
		hash = 67 * hash + this.size;
		return hash;
	}

	@Override
	public String toString() {
		Font f = get();
		return f.getName() + (f.isItalic() ? ", italic" : "") + (f.isBold() ? ", bold" : "") + ", size=" + f.getSize();
	}

	/**
	 * The 100x100 scratch image exists only to obtain FontMetrics and the pixel bounds of the
	 * sample text. Its graphics are disposed before the real image is built.
	 */
	public Image toImage(int imageHeight) {
		Image im = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) im.getGraphics();
		Font f = get();
		String demoString = "Font";
		FontMetrics fm = g.getFontMetrics(f);
		Rectangle2D b = fm.getStringBounds(demoString, g);
		// Width is the sample text width plus 4 pixels, which leaves a 2-pixel margin on each
		// side. Height is capped by the caller's imageHeight, so a value below the font height
		// clips the glyphs.
		final int w = (int) b.getWidth() + 4;
		final int h = Math.min(imageHeight, fm.getHeight());
		g.dispose();

		im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		g = (Graphics2D) im.getGraphics();
		g.setFont(f);
		//draw box
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, w, h);
		// White top and left edges against black bottom and right edges give the box a raised
		// look.
		g.setColor(Color.WHITE);
		g.drawLine(0, 0, w, 0);
		g.drawLine(0, 0, 0, h);
		g.setColor(Color.BLACK);
		g.drawLine(w - 1, 1, w - 1, h - 1);
		g.drawLine(0, h - 1, w - 1, h - 1);
		int xm = w / 2;
		int ym = h / 2;
		g.setColor(Color.BLACK);
		// The baseline sits above the descent and leading, so descenders stay inside the box when
		// h equals the font height.
		g.drawString(demoString, 2, h - fm.getDescent() - fm.getLeading());
		g.dispose();
		return im;
	}

	/**
	 * The field order here must match readExternal: name, then style, then size.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(name);
		out.writeInt(style);
		out.writeInt(size);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		name = (String) in.readObject();
		style = in.readInt();
		size = in.readInt();
	}

	@Override
	protected ExternalUI getEditorP() {
		return new ExternalUI(this) {
			private JComboBox nameCB;
			private JToggleButton boldTB;
			private JToggleButton italicTB;
			private JTextField sizeTF;

			@Override
			protected JComponent[] init() {
				Font f = ExternalFont.this.get();
				nameCB = new JComboBox(FONTNAMES);
				Font ff = nameCB.getFont();
				nameCB.setFont(new Font(ff.getName(), Font.BOLD, ff.getSize()));
				nameCB.setSelectedItem(name);
				nameCB.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						((ExternalFont) choice).name = (String) nameCB.getSelectedItem();
					}
				});
				// One listener serves both toggles and rebuilds the style from their combined
				// state; both selected gives BOLD+ITALIC, which is 3.
				ActionListener tal = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (boldTB.isSelected() && italicTB.isSelected()) {
							((ExternalFont) choice).style = Font.BOLD + Font.ITALIC;
						} else if (boldTB.isSelected()) {
							((ExternalFont) choice).style = Font.BOLD;
						} else if (italicTB.isSelected()) {
							((ExternalFont) choice).style = Font.ITALIC;
						} else {
							((ExternalFont) choice).style = Font.PLAIN;
						}
					}
				};
				boldTB = new JToggleButton("Bold");
				boldTB.setSelected(f.isBold());
				boldTB.setMargin(new Insets(0, 0, 0, 0));
				boldTB.addActionListener(tal);
				ff = boldTB.getFont();
				boldTB.setFont(new Font(ff.getName(), Font.BOLD, ff.getSize()));

				italicTB = new JToggleButton("Italic");
				italicTB.setSelected(f.isItalic());
				italicTB.addActionListener(tal);
				italicTB.setMargin(new Insets(0, 0, 0, 0));
				ff = italicTB.getFont();
				italicTB.setFont(new Font(ff.getName(), Font.BOLD, ff.getSize()));

				sizeTF = new JTextField("" + size);
				ff = sizeTF.getFont();
				sizeTF.setFont(new Font(ff.getName(), Font.BOLD, ff.getSize()));

				// Keystrokes that are neither control keys nor integer input are consumed in both
				// keyPressed and keyTyped, so they never reach the field.
				sizeTF.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						check(e);
					}

					@Override
					public void keyTyped(KeyEvent e) {
						check(e);
					}

					private void check(KeyEvent e) {
						if (!MyUtils.isControlInput(e)) {
							if (!MyUtils.isIntegerInput(e)) {
								e.consume();
							}
						}
					}

					@Override
					public void keyReleased(KeyEvent e) {
						// After each key release, an empty field sets size to 0. Otherwise the
						// text is parsed by MyUtils.parseInt, which is also given the current
						// size.
						String text = sizeTF.getText();
						if (text.isEmpty()) {
							((ExternalFont) choice).size = 0;
						} else {
							((ExternalFont) choice).size = MyUtils.parseInt(text, ((ExternalFont) choice).size);
						}
					}
				});
				return new JComponent[] {nameCB, italicTB, boldTB, sizeTF};
			}

			@Override
			protected void setChoiceInternal(External choice) {
				ExternalFont ef = (ExternalFont) choice;
				nameCB.setSelectedItem(ef.name);
				// Only the exact values BOLD+ITALIC, BOLD and ITALIC select toggles; any other
				// style clears both.
				if (ef.style == Font.BOLD + Font.ITALIC) {
					boldTB.setSelected(true);
					italicTB.setSelected(true);
				} else if (ef.style == Font.BOLD) {
					boldTB.setSelected(true);
					italicTB.setSelected(false);
				} else if (ef.style == Font.ITALIC) {
					boldTB.setSelected(false);
					italicTB.setSelected(true);
				} else {
					boldTB.setSelected(false);
					italicTB.setSelected(false);
				}
				sizeTF.setText("" + ef.size);
			}

			@Override
			public boolean hasChanged() {
				// True when the choice's name, style or size differs from this instance.
				return !((ExternalFont) choice).name.equals(name) || ((ExternalFont) choice).style != style || ((ExternalFont) choice).size != size;
			}

			@Override
			public void setEnabled(boolean enabled) {
				nameCB.setEnabled(enabled);
				boldTB.setEnabled(enabled);
				italicTB.setEnabled(enabled);
				sizeTF.setEnabled(enabled);
			}

			@Override
			public void addMouseListener(MouseListener l) {
				nameCB.addMouseListener(l);
				boldTB.addMouseListener(l);
				italicTB.addMouseListener(l);
				sizeTF.addMouseListener(l);
			}

			@Override
			public void removeMouseListener(MouseListener l) {
				nameCB.removeMouseListener(l);
				boldTB.removeMouseListener(l);
				italicTB.removeMouseListener(l);
				sizeTF.removeMouseListener(l);
			}
		};
	}

	@Override
	public External clone() {
		return new ExternalFont(name, style, size);
	}

	/**
	 * Writes the name and size, then optional italic and bold markers in that order, for example
	 * "Serif,12,italic,bold".
	 */
	public String serialize() {
		Font f = get();
		return f.getName() + "," + f.getSize() + (f.isItalic() ? ",italic" : "") + (f.isBold() ? ",bold" : "");
	}

	public void deserialize(String s) throws DeserializationException {
		try {
			StringTokenizer tok = new StringTokenizer(s, ",");
			name = tok.nextToken();
			size = Integer.parseInt(tok.nextToken());
			// countTokens counts only what remains after the name and size. Two leftovers mean
			// bold plus italic, whatever their text. One leftover gives italic if it reads
			// "italic" and bold otherwise, and none gives plain. Tracing "Serif,12,bold": the name
			// is Serif, the size is 12, one token is left and it is not "italic", so the style is
			// BOLD.
			if (tok.countTokens() == 2) {
				style = Font.BOLD + Font.ITALIC;
			} else if (tok.countTokens() == 1) {
				style = tok.nextToken().equals("italic") ? Font.ITALIC : Font.BOLD;
			} else {
				style = Font.PLAIN;
			}
		} catch (Exception e) {
			throw new DeserializationException(this, s);
		}
	}

	@Override
	public String getValueFormat() {
		return "name(string),size(integer >0),\"italic\"(optional),\"bold\"(optional)";
	}

	/**
	 * Queries the font families again on every call, quotes each name, joins them with commas and
	 * hands the list to MyUtils.wrapText.
	 */
	@Override
	public String getValueFormatInfo() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] familyNames = ge.getAvailableFontFamilyNames();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < familyNames.length; i++) {
			sb.append("'").append(familyNames[i]).append("'");
			if (i < familyNames.length - 1) {
				sb.append(",");
			}
		}
		return "! Possible font names are :\n" + MyUtils.wrapText(sb.toString(), 80, ",", "!  ");
	}
}
