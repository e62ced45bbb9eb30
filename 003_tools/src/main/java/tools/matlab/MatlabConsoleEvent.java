package tools.matlab;

import java.util.EventObject;

/**
 * Event of a MatlabConsole, whose source is the console
 */
public class MatlabConsoleEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MatlabConsoleEvent(MatlabConsole source) {
		super(source);
	}
}
