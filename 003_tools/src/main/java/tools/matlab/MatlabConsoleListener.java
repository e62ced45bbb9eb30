package tools.matlab;

import java.util.EventListener;

/**
 * Listener of the connection between a MatlabConsole and its MATLAB server
 */
public interface MatlabConsoleListener extends EventListener {

	public void connectionEstablished(MatlabConsoleEvent e);

	public void connectionLost(MatlabConsoleEvent e);
}
