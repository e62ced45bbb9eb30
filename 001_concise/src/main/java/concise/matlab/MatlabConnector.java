/*
 * Keeps one lazily created MatlabConsole, plus a JFrame showing it, in static fields and routes
 * every Matlab command through that console. executeMatlabCommand, bootFMATL, initSM and the UI
 * methods all call init first, and after one success they reuse the same console. bootFMATL enters
 * the configured FMATL directory and runs boot unless SM exists; initSM reads VALUE, INVLABEL and
 * SM and prints their sizes. dispose stops the local server but leaves the fields set.
 */
package concise.matlab;

import concise.core.Config;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowListener;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JPanel;

import tools.MyUtils;
import tools.matlab.MatlabConsole;
import tools.matlab.MatlabConsoleEvent;
import tools.matlab.MatlabConsoleListener;
import tools.matlab.MatlabException;
import tools.matlab.MatlabReturnValue;

/**
 * This class implements a bridge between Concise and Matlab
 * 
 */
public class MatlabConnector
{
	private static final String			MATLABCOMMANDHITORY	= "commHist.txt";

	private static final String			HOSTNAME			= "localhost";
	private static final int			port				= 8080;
	private static final int			timeout				= -1;

	private static JFrame				consoleF;
	private static MatlabConsole		console;

	// this a a utility class
	private MatlabConnector()
	{

	}

	// creates the Matlab console on first use
	public static void init() throws MatlabException
	{
		// The guard makes repeat calls cheap; if construction throws, console stays null and the
		// next call tries again.
		if (console == null) {
			try {
				console = new MatlabConsole(HOSTNAME, port, timeout, MyUtils.getWorkingDir() + MyUtils.getFileSep()
						+ MATLABCOMMANDHITORY, "Concise is starting Matlab, please wait...", true);
				console.addMatlabConsoleListener(new MatlabConsoleListener() {

					public void connectionEstablished(MatlabConsoleEvent e)
					{
						// Walks up to the outermost container and brings it forward if it is a
						// JFrame, so the console window surfaces once the connection is
						// established.
						Container c = console.getParent();
						while (c != null && c.getParent() != null) {
							c = c.getParent();
						}
						if (c != null && c instanceof JFrame) {
							((JFrame) c).toFront();
						}

					}

					public void connectionLost(MatlabConsoleEvent e)
					{
					}

				});

			} catch (UnknownHostException ex) {
				throw new MatlabException(ex.getClass().getSimpleName() + ":" + ex.getMessage());
			}

		}
	}

	public static MatlabReturnValue executeMatlabCommand(String comm, int argnum, boolean silent, boolean report)
			throws MatlabException
	{
		init();
		return console.executeMatlabCommand(comm, argnum, silent, report);
	}

	public static void dispose()
	{
		if (console != null) {
			console.stopLocalServer();
		}
	}

	// doubles single quotes so the text can sit inside a Matlab string literal
	private static String matlabQuote(String text)
	{
		return text == null ? null : text.replace("'", "''");
	}

	public static void bootFMATL()
	{
		try {
			init();
			MatlabReturnValue r = console.executeMatlabCommand("exist('" + matlabQuote(Config.getFMATLDir()) + "')", 1, false, true);
			// Matlab's exist returns 7 for a folder, so any other result means the configured
			// directory is absent.
			if (r.getDouble(0) == 7) {
				console.executeMatlabCommand("cd('" + matlabQuote(Config.getFMATLDir()) + "')", 0, false, true);
				r = console.executeMatlabCommand("exist('SM')", 1, false, true);
				// A result of 0 from exist('SM') means no variable SM is defined yet, so boot runs
				// only while SM is missing.
				if (r.getDouble(0) == 0) {
					console.executeMatlabCommand("boot", 0, false, true);
				} else {
					console.out("FMATL is already booted.");
				}
			} else {
				console.outerr("The FMATL directory: '" + Config.getFMATLDir() + "' is missing.");
			}

		} catch (MatlabException ex) {
			if (console != null) {
				console.outerr(ex);
			} else {
				ex.printStackTrace();
			}
		}

	}

	public static void initSM()
	{
		try {
			init();
			MatlabReturnValue r = console.executeMatlabCommand("size(VALUE)", 2, false, true);
			int vs = (int) r.getDouble(1);

			console.out("Value array size:" + vs);
			// Appends ' ;' after every cell of VALUE and drops the final semicolon, so {'a','bc'}
			// yields a ;bc with each token ending in a space.
			console.executeMatlabCommand("s=[];for i=1:length(VALUE); s=[s VALUE{i} ' ;'];end;s=s(1:end-1);", 0, false,
					false);
			r = console.executeMatlabCommand("s", -2, true, false);
			String s = r.getString(0);
			StringTokenizer tok = new StringTokenizer(s, ";");
			String t;
			TreeMap<String, Integer> tab = new TreeMap<String, Integer>();
			int i = 0;
			while (tok.hasMoreTokens()) {
				t = tok.nextToken();
				// The trailing space is cut from each token; tokens of one character or less are
				// skipped but i still advances, so each key keeps its position in VALUE, giving a
				// to 0 and bc to 1.
				if (t.length() > 1) {
					tab.put(t.substring(0, t.length() - 1), i);
				}
				i++;
			}

			r = console.executeMatlabCommand("size(INVLABEL)", 2, false, true);
			int ls = (int) r.getDouble(1);

			console.out("Label table size:" + ls);
			console.executeMatlabCommand("s=[];for i=1:length(INVLABEL); s=[s INVLABEL{i} ' ;'];end;s=s(1:end-1);", 0,
					false, false);
			r = console.executeMatlabCommand("s", -2, true, false);
			s = r.getString(0);
			tok = new StringTokenizer(s, ";");
			tab = new TreeMap<String, Integer>();
			while (tok.hasMoreTokens()) {
				t = tok.nextToken();
				// Tokens alternate between an index and its label, so {'3','x'} maps x to 3; the
				// index token must parse as an integer, and a final index with no label after it
				// is dropped.
				int ind = Integer.parseInt(t.substring(0, t.length() - 1));
				if (tok.hasMoreTokens()) {
					t = tok.nextToken();
					tab.put(t.substring(0, t.length() - 1), ind);
				}
			}

			r = console.executeMatlabCommand("size(SM)", 2, false, true);
			int rows = (int) r.getDouble(0);
			int cols = (int) r.getDouble(1);
			console.out("Semantic Memory size:" + rows + " x " + cols);
			// With three outputs find returns the row indices, column indices and values of the
			// nonzero entries; the length of the first array is reported as the entry count.
			r = console.executeMatlabCommand("find(SM)", 3, true, false);
			double[] handles = r.getDoubleArray(0);
			r.getDoubleArray(1);
			r.getDoubleArray(2);

			console.out("Semantic Memory entries:" + handles.length);

		} catch (MatlabException ex) {
			ex.printStackTrace();
		}
	}

	private static void initUI()
	{
		if (consoleF == null) {
			try {
				init();
			} catch (MatlabException ex) {
				// Without a console there is nothing to place in the frame, so the failure becomes
				// an unchecked exception; otherwise the error is shown in the console and the
				// frame is still built.
				if (console == null) {
					throw new IllegalStateException(ex);
				}
				console.outerr(ex);
			}
			consoleF = new JFrame("Concise Matlab Console");
			consoleF.setAlwaysOnTop(true);
			consoleF.setLayout(new BorderLayout());
			consoleF.add(console, BorderLayout.CENTER);
			consoleF.setSize(640, 480);

		}
	}

	public static JPanel getPanel()
	{
		initUI();
		return console;
	}

	public static void show()
	{
		initUI();
		consoleF.setVisible(true);
	}

	public static void addWindowListener(WindowListener wl)
	{
		initUI();
		consoleF.addWindowListener(wl);
	}

	public static void hide()
	{
		// Unlike show, hide never creates the frame, so before any UI call it does nothing.
		if (consoleF != null) {
			consoleF.setVisible(false);
		}
	}
}
