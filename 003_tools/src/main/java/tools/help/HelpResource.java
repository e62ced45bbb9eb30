package tools.help;

import java.io.IOException;

/**
 * Gives the lines of a help text (see {@link Help} for the markup).
 */
public interface HelpResource {

	public String[] getHelpText() throws IOException;
}
