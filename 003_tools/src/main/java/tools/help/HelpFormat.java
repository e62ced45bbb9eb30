package tools.help;

/**
 * The text format at a place of a help text. The flags are 1 when set and 0 when not.
 */
public class HelpFormat {

	private String foreground;
	private int fontSize, italic, bold, tt, subscript, superscript, underline;

	/** The default format: no colour, no size, no flag. */
	public HelpFormat() {
	}

	/**
	 * A copy of f changed by one markup tag: "tt", "b", "i", "u", "sub", "sup", "size=N" or
	 * "color=NAME" (a LaTeX colour name).
	 *
	 * @throws IllegalArgumentException for an unknown tag.
	 */
	public HelpFormat(HelpFormat f, String tag) {
		foreground = f.foreground;
		fontSize = f.fontSize;
		italic = f.italic;
		bold = f.bold;
		tt = f.tt;
		subscript = f.subscript;
		superscript = f.superscript;
		underline = f.underline;
		if (tag.equals("tt")) tt = 1;
		else if (tag.equals("b")) bold = 1;
		else if (tag.equals("i")) italic = 1;
		else if (tag.equals("u")) underline = 1;
		else if (tag.equals("sub")) subscript = 1;
		else if (tag.equals("sup")) superscript = 1;
		else if (tag.startsWith("size=")) fontSize = Integer.parseInt(tag.substring(5).trim());
		else if (tag.startsWith("color=")) foreground = tag.substring(6).trim();
		else throw new IllegalArgumentException("Unknown format <*" + tag + "*>");
	}

	/** The colour name, null for the default. */
	public String getForeground() {
		return foreground;
	}

	/** The font size in points, 0 for the default. */
	public int getFontSize() {
		return fontSize;
	}

	public int getItalic() {
		return italic;
	}

	public int getBold() {
		return bold;
	}

	public int getTT() {
		return tt;
	}

	public int getSubscript() {
		return subscript;
	}

	public int getSuperscript() {
		return superscript;
	}

	public int getUnderline() {
		return underline;
	}

	/** True if this is the default format. */
	public boolean isDefault() {
		return foreground == null && fontSize + italic + bold + tt + subscript + superscript + underline == 0;
	}
}
