/*
 * Stand-in for MATLAB: the local MATLAB server that tools.matlab.MatlabConsole starts and talks to.
 * MATLAB is not available, so every command is handed to GNU Octave (octave-cli, Debian package
 * "octave"), which really evaluates it.
 */
package matlabserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Serves one client at a time on 127.0.0.1:&lt;port&gt; (first argument, default 8080); all clients
 * share one Octave workspace. Line protocol: the server greets with "READY"; the client sends
 * "EVAL &lt;nargout&gt; &lt;command&gt;" or "EXIT" (stops the server). The answer to EVAL is any number of
 * "OUT &lt;text&gt;" (printed output), one "INT &lt;v&gt;...", "DBL &lt;v&gt;..." or "STR&lt;TAB&gt;&lt;s&gt;..." line per
 * output, at most one "ERR &lt;message&gt;", then "END". A negative nargout asks for the value of the
 * command as one text output. Texts are escaped: backslash, tab, newline, CR as \\ \t \n \r.
 * The Octave program is the system property matlabserver.octave (default octave-cli).
 */
public class MatlabServer {

	private static final char MARK = '\u0001';

	/** Octave code escaping the text in __t for the protocol */
	private static final String ESC = "strrep(strrep(strrep(strrep(__t,'\\','\\\\'),char(9),'\\t'),char(10),'\\n'),char(13),'\\r')";

	private Process octave;
	private Writer octIn;
	private BufferedReader octOut;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		MatlabServer srv = new MatlabServer();
		try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			System.out.println("MATLAB stand-in (Octave) listening on " + ss.getLocalSocketAddress());
			try {
				srv.startOctave();
			} catch (IOException ex) {
				System.err.println("MATLAB stand-in: Octave is not available: " + ex.getMessage());
			}
			while (true) {
				try (Socket s = ss.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
					out.println("READY");
					for (String l; (l = in.readLine()) != null;) {
						if (l.equals("EXIT")) {
							if (srv.octave != null) {
								srv.octave.destroy();
							}
							return;
						}
						String[] p = l.split(" ", 3);
						srv.eval(Integer.parseInt(p[1]), p.length > 2 ? unescape(p[2]) : "", out);
						out.println("END");
					}
				} catch (IOException | RuntimeException ex) {
					System.err.println("MATLAB stand-in: " + ex);
				}
			}
		}
	}

	private void startOctave() throws IOException {
		String[] cmd = (System.getProperty("matlabserver.octave", "octave-cli") + " -q").split("\\s+");
		octave = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		octIn = new OutputStreamWriter(octave.getOutputStream(), StandardCharsets.UTF_8);
		octOut = new BufferedReader(new InputStreamReader(octave.getInputStream(), StandardCharsets.UTF_8));
		// no octave-workspace file when EXIT ends Octave by a signal
		octIn.write("more off; warning('off', 'Octave:num-to-str'); crash_dumps_octave_core(false);\n");
	}

	/**
	 * Evaluates the command in Octave inside try/catch (an uncaught error would end octave-cli)
	 * and passes its printed output and the outputs asked for to the client.
	 */
	private void eval(int nargout, String comm, PrintWriter out) {
		String q = "['" + comm.replace("'", "''").replace("\r", "").replace("\n", "' char(10) '") + "']";
		String c = "try\n";
		if (nargout == 0) {
			c += "eval(" + q + ");\n__r = {};\n";
		} else {
			c += "__r = cell(1," + Math.max(nargout, 1) + "); [__r{:}] = eval(" + q + ");\n";
		}
		if (nargout < 0) {
			c += "if ~ischar(__r{1}) __r{1} = strtrim(disp(__r{1})); end\n";
		}
		c += "for __i = 1:numel(__r)\n __v = __r{__i};\n"
				+ " if isinteger(__v) || islogical(__v) puts([char(1) 'INT' sprintf(' %d', __v(:)) char(10)]);\n"
				+ " elseif isnumeric(__v) puts([char(1) 'DBL' sprintf(' %.17g', full(double(real(__v(:))))) char(10)]);\n"
				+ " else\n  if ischar(__v) __v = [num2cell(__v, 2); {''}(isempty(__v))]; elseif ~iscellstr(__v) __v = {disp(__v)}; end\n"
				+ "  __s = 'STR'; for __j = 1:numel(__v) __t = __v{__j}; __s = [__s char(9) " + ESC + "]; end\n"
				+ "  puts([char(1) __s char(10)]);\n end\nend\n"
				+ "catch __e\n __t = __e.message; puts([char(1) 'ERR ' " + ESC + " char(10)]);\nend\n"
				+ "clear __r __v __i __j __s __t __e; puts([char(1) 'END' char(10)]); fflush(stdout);\n";
		try {
			if (octave == null || !octave.isAlive()) {
				startOctave();
			}
			octIn.write(c);
			octIn.flush();
			for (String l; (l = octOut.readLine()) != null;) {
				int i = l.indexOf(MARK);
				if (i != 0) {
					out.println("OUT " + escape(i < 0 ? l : l.substring(0, i)));
				}
				if (i >= 0) {
					if (l.substring(i + 1).equals("END")) {
						return;
					}
					out.println(l.substring(i + 1));
				}
			}
			out.println("ERR Octave has ended");
		} catch (IOException ex) {
			out.println("ERR " + escape("Octave is not available: " + ex.getMessage()));
		}
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			b.append(c);
		}
		return b.toString();
	}
}
