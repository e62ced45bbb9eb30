package tools.matlab;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;

import tools.console.JTextPaneConsole;

/**
 * A console for MATLAB: an output area and a command line (up/down browse the history, which is
 * kept in a file). It talks over TCP to a MATLAB server at host:port and can start that server on
 * this machine first. The start command is the system property {@value #SERVER_PROPERTY} (split at
 * spaces, the port is appended); by default this JVM's java runs matlabserver.MatlabServer with
 * this JVM's class path. The line protocol is described in the stand-in matlabserver.MatlabServer.
 */
public class MatlabConsole extends JPanel {

	private static final long serialVersionUID = 1L;

	/** system property holding the command that starts the local MATLAB server */
	public static final String SERVER_PROPERTY = "tools.matlab.server";

	private final InetAddress host;
	private final int port;
	private final int timeout;
	private final File historyFile;
	private final ArrayList<String> history = new ArrayList<String>();
	private int historyPos;
	private final ArrayList<MatlabConsoleListener> listeners = new ArrayList<MatlabConsoleListener>();
	private final JTextPaneConsole output = new JTextPaneConsole();
	private final JTextField commandLine = new JTextField();
	private Process server;
	private Socket socket;
	private BufferedReader fromServer;
	private PrintWriter toServer;

	/**
	 * Builds the console and connects in the background.
	 *
	 * @param host the host of the MATLAB server
	 * @param port its port
	 * @param timeout milliseconds to wait for an answer or for a starting local server, negative for no limit
	 * @param historyFile the file keeping the typed commands
	 * @param startMessage the first line shown
	 * @param startLocalServer whether to start the MATLAB server on this machine
	 * @throws UnknownHostException if host cannot be resolved
	 */
	public MatlabConsole(String host, int port, int timeout, String historyFile, String startMessage,
			boolean startLocalServer) throws UnknownHostException {
		super(new BorderLayout());
		this.host = InetAddress.getByName(host);
		this.port = port;
		this.timeout = timeout;
		this.historyFile = new File(historyFile);
		add(new JScrollPane(output), BorderLayout.CENTER);
		add(commandLine, BorderLayout.SOUTH);
		try {
			if (this.historyFile.exists()) {
				history.addAll(Files.readAllLines(this.historyFile.toPath(), StandardCharsets.UTF_8));
			}
		} catch (IOException ex) {
			outerr(ex);
		}
		historyPos = history.size();
		commandLine.addActionListener(e -> commandTyped());
		commandLine.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				int d = e.getKeyCode() == KeyEvent.VK_UP ? -1 : e.getKeyCode() == KeyEvent.VK_DOWN ? 1 : 0;
				if (d != 0 && historyPos + d >= 0 && historyPos + d <= history.size()) {
					historyPos += d;
					commandLine.setText(historyPos < history.size() ? history.get(historyPos) : "");
				}
			}
		});
		out(startMessage);
		if (startLocalServer) {
			startLocalServer();
		}
		Thread t = new Thread(() -> {
			try {
				connect();
			} catch (MatlabException ex) {
				outerr(ex);
			}
		}, "MatlabConsole connect");
		t.setDaemon(true);
		t.start();
	}

	private void startLocalServer() {
		ArrayList<String> cmd = new ArrayList<String>();
		String prop = System.getProperty(SERVER_PROPERTY);
		if (prop == null) {
			cmd.addAll(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), "matlabserver.MatlabServer"));
		} else {
			cmd.addAll(Arrays.asList(prop.trim().split("\\s+")));
		}
		cmd.add(String.valueOf(port));
		try {
			server = new ProcessBuilder(cmd).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		} catch (IOException ex) {
			outerr("Failed to start the local MATLAB server " + cmd + ": " + ex.getMessage());
		}
	}

	/**
	 * Connects unless connected; a starting local server is waited for while it runs (within the
	 * timeout, if any).
	 */
	private synchronized void connect() throws MatlabException {
		long end = System.currentTimeMillis() + timeout;
		while (socket == null) {
			try {
				Socket s = new Socket(host, port);
				s.setSoTimeout(10000);
				fromServer = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				toServer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
				if (!"READY".equals(fromServer.readLine())) {
					s.close();
					throw new IOException("no MATLAB server answers");
				}
				s.setSoTimeout(Math.max(timeout, 0));
				socket = s;
			} catch (IOException ex) {
				if (server == null || !server.isAlive() || (timeout >= 0 && System.currentTimeMillis() > end)) {
					throw new MatlabException("No connection to MATLAB at " + host + ":" + port + ": " + ex.getMessage());
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw new MatlabException("Interrupted while connecting to MATLAB");
				}
			}
		}
		out("Connected to MATLAB at " + host.getHostName() + ":" + port);
		fireConnection(true);
	}

	private void disconnect() {
		try {
			socket.close();
		} catch (IOException ex) {
		}
		socket = null;
		fireConnection(false);
	}

	private void fireConnection(boolean established) {
		SwingUtilities.invokeLater(() -> {
			for (MatlabConsoleListener l : new ArrayList<MatlabConsoleListener>(listeners)) {
				if (established) {
					l.connectionEstablished(new MatlabConsoleEvent(this));
				} else {
					l.connectionLost(new MatlabConsoleEvent(this));
				}
			}
		});
	}

	public void addMatlabConsoleListener(MatlabConsoleListener l) {
		listeners.add(l);
	}

	/**
	 * Executes a command in MATLAB, connecting first if needed.
	 *
	 * @param command the command
	 * @param nargout the number of outputs to return; a negative number returns the value of the
	 *            command as one text output
	 * @param silent if true, neither the command nor its printed output is shown
	 * @param report if true, the returned outputs are shown
	 * @return the outputs
	 * @throws MatlabException if there is no connection or MATLAB reports an error
	 */
	public synchronized MatlabReturnValue executeMatlabCommand(String command, int nargout, boolean silent,
			boolean report) throws MatlabException {
		if (socket == null) {
			connect();
		}
		if (!silent) {
			out(">> " + command);
		}
		MatlabReturnValue r = new MatlabReturnValue();
		String err = null;
		try {
			toServer.println("EVAL " + nargout + " " + escape(command));
			for (String l; !"END".equals(l = fromServer.readLine());) {
				if (l == null) {
					throw new IOException("the server has closed the connection");
				}
				String tag = l.substring(0, 3), rest = l.substring(3);
				boolean str = tag.equals("STR");
				String[] t = (str ? rest : rest.trim()).isEmpty() ? new String[0]
						: str ? rest.substring(1).split("\t", -1) : rest.trim().split(" ");
				if (tag.equals("OUT") && !silent) {
					out(unescape(rest.substring(1)));
				} else if (tag.equals("ERR")) {
					err = unescape(rest.substring(1));
				} else if (str) {
					for (int i = 0; i < t.length; i++) {
						t[i] = unescape(t[i]);
					}
					r.add(t);
				} else if (tag.equals("INT")) {
					r.add(Arrays.stream(t).mapToInt(Integer::parseInt).toArray());
				} else if (tag.equals("DBL")) {
					r.add(Arrays.stream(t).mapToDouble(s -> s.endsWith("Inf") ? Double.parseDouble(s + "inity") : Double.parseDouble(s)).toArray());
				}
			}
		} catch (IOException ex) {
			disconnect();
			throw new MatlabException("The connection to MATLAB is lost: " + ex.getMessage());
		}
		if (err != null) {
			throw new MatlabException(err);
		}
		if (report) {
			for (Object o : r.getObjects()) {
				out(o instanceof int[] ? Arrays.toString((int[]) o)
						: o instanceof double[] ? Arrays.toString((double[]) o) : Arrays.toString((String[]) o));
			}
		}
		return r;
	}

	/**
	 * Ends the MATLAB server that this console has started, if any.
	 */
	public synchronized void stopLocalServer() {
		if (server != null) {
			if (socket != null) {
				toServer.println("EXIT");
				disconnect();
			}
			server.destroy();
			server = null;
		}
	}

	private void commandTyped() {
		String c = commandLine.getText().trim();
		commandLine.setText("");
		if (c.isEmpty()) {
			return;
		}
		history.add(c);
		historyPos = history.size();
		try (FileWriter w = new FileWriter(historyFile, StandardCharsets.UTF_8, true)) {
			w.write(c + "\n");
		} catch (IOException ex) {
			outerr(ex);
		}
		new Thread(() -> {
			try {
				executeMatlabCommand(c, 0, false, false);
			} catch (MatlabException ex) {
				outerr(ex);
			}
		}, "MatlabConsole command").start();
	}

	public void out(String s) {
		SwingUtilities.invokeLater(() -> output.println(s));
	}

	public void outerr(String s) {
		SwingUtilities.invokeLater(() -> output.printerr(s));
	}

	public void outerr(Exception ex) {
		outerr(ex.getMessage());
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	/** Reads a text escaped as above (the server escapes no other character). */
	private static String unescape(String s) {
		return StringEscapeUtils.unescapeJava(s);
	}
}
