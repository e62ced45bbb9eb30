/*
 * start builds a nested header tree, wraps it in a LatexTable, writes the resulting LaTeX file,
 * and hands the tex and pdf names to a LatexRunner. The runner reports back through latexFinished
 * or latexFailed. On success a Shell is started, and its explorer command is given the pdf's path.
 * The latexrunner, browsershell and pdffname fields carry state from start into these callbacks.
 * Each callback acts only when the event source is the matching field, so events from other
 * runners or shells are ignored.
 */
package tools.test;

import java.io.File;
import java.io.IOException;

import tools.MyUtils;
import tools.latex.LatexEvent;
import tools.latex.LatexFile;
import tools.latex.LatexListener;
import tools.latex.LatexRunner;
import tools.latex.LatexTable;
import tools.latex.LatexTableHead;
import tools.latex.LatexTableHeadEntry;
import tools.latex.LatexTableWrongIndexException;
import tools.shell.Shell;
import tools.shell.ShellCommand;
import tools.shell.ShellEvent;
import tools.shell.ShellException;
import tools.shell.ShellListener;

/**
 * An application for creating a LaTeX table and pdf file. The tex and pdf files are written to the folder src/tools/test below the working directory.
 */
public class LatexTest implements LatexListener, ShellListener {

	/**
	 * Ends with the file separator, so relative parts can be appended directly.
	 */
	private static final String WORKINGDIR = System.getProperty("user.dir")+MyUtils.getFileSep();

	private LatexRunner latexrunner;
	
	private Shell browsershell;
	
	private String pdffname;

	public static void main(String[] args) {
		LatexTest lt = new LatexTest();
		lt.start();
	}

	public void start() {
		// Header entries ***********************************************************************************************
		LatexTableHeadEntry e1 = new LatexTableHeadEntry("DONLP2? on {\\tt Lib3 }", "c", "|");
		LatexTableHeadEntry e2 = new LatexTableHeadEntry("status", "c", "|");
		// e2 to e6 become children of e1, so e1 spans five subcolumns.
		e1.addSubElement(e2);
		LatexTableHeadEntry e3 = new LatexTableHeadEntry("all", "r", "|");
		e1.addSubElement(e3);
		LatexTableHeadEntry e4 = new LatexTableHeadEntry("wrong", "r", "|");
		e1.addSubElement(e4);
		LatexTableHeadEntry e5 = new LatexTableHeadEntry("easy location", "c", "|");
		e1.addSubElement(e5);
		LatexTableHeadEntry e6 = new LatexTableHeadEntry("hard location", "c", "|");
		e1.addSubElement(e6);
		LatexTableHeadEntry e7 = new LatexTableHeadEntry("+G", "r", "");
		// The same e7, e8 and e9 objects are added under both e5 and e6, so both location headers
		// get the same three subcolumns.
		e5.addSubElement(e7);
		e6.addSubElement(e7);
		LatexTableHeadEntry e8 = new LatexTableHeadEntry("-G", "r", "");
		e5.addSubElement(e8);
		e6.addSubElement(e8);
		LatexTableHeadEntry e9 = new LatexTableHeadEntry("I", "r", "|");
		e5.addSubElement(e9);
		e6.addSubElement(e9);
		// Build table **************************************************************************************************
		LatexTableHead head = new LatexTableHead();
		head.addSubElement(e1);
		LatexTable tab = new LatexTable(head);
		try {
			// A bad index throws LatexTableWrongIndexException; the trace is printed and the file
			// is still built.
			tab.setEntry(2, 3, "0.112 &aa");
			tab.setEntry(0,1,"$0.1^2$");
		} catch (LatexTableWrongIndexException e10) {
			e10.printStackTrace();
		}
		// A separator line is inserted after row 0.
		tab.addLineSeparatorAfter(0);
		// Build file ***************************************************************************************************
		String texfname = WORKINGDIR+"src//tools//test//LatexTest.tex";
		LatexFile file = new LatexFile();
		file.add(tab);
		System.out.println("* Tex file contents:");
		System.out.println(file);
		try {
			// If writing fails, only the trace is printed and the runner is still started with
			// this file name.
			MyUtils.writeFile(texfname, file.toString(), false);
			System.out.println("Tex file "+texfname+" created.");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Build pdf file ***********************************************************************************************
		pdffname = WORKINGDIR+"src//tools//test//LatexTest.pdf";
		latexrunner = new LatexRunner();
		// Registering before start ensures the runner's callbacks reach this object.
		latexrunner.addLatexListener(this);
		latexrunner.start(texfname, pdffname, 25, true);
	}

	/**
	 * @see tools.latex.LatexListener#latexFinished(LatexEvent)
	 */
	public void latexFinished(LatexEvent le) {
		// Events are checked against this runner so that events from any other source are skipped.
		if (le.getSource() == latexrunner) {
		  System.out.println("* Pdf file "+le.getOutputFilename()+" created from "+le.getLatexFilename()+".");
		  System.out.println("  Status: "+le.getResult());
		  
	    // Execute explorer with the file manager ***************************************************************************
			browsershell = new Shell();
		  browsershell.addShellListener(this);
		  // The Shell must be started before exec is called on it.
		  browsershell.setTimeout(0);
		  browsershell.start();
		  try {
				// MyUtils.getPath of the pdf file gives the location explorer opens;
				// ShellException is only printed.
				browsershell.exec(new ShellCommand("explorer "+MyUtils.getPath(new File(pdffname))));
			} catch (ShellException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @see tools.latex.LatexListener#latexFailed(LatexEvent)
	 */
	public void latexFailed(LatexEvent le) {
		if (le.getSource() == latexrunner) {
		  System.out.println("* Pdf file "+le.getOutputFilename()+" creation failed!");
		  System.out.println("  Status: "+le.getResult());
		}
	}

	/**
	 * @see tools.shell.ShellListener#commandExecuted(ShellEvent)
	 */
	public void commandExecuted(ShellEvent se) {
		// Only the browser shell is reported; the empty shellClosed and shellTimeout handlers
		// ignore those events entirely.
		if (se.getSource() == browsershell) {
		  System.out.println("The folder has been opened!\n");
		}
	}

	/**
	 * @see tools.shell.ShellListener#shellClosed(ShellEvent)
	 */
	public void shellClosed(ShellEvent se) {
	}

	/**
	 * @see tools.shell.ShellListener#commandExceutionFailed(ShellEvent)
	 */
	public void commandExceutionFailed(ShellEvent se) {
		// The message points at the browser setting as the thing to check.
		if (se.getSource() == browsershell) {
		  System.out.println("Could not open the folder, check the browser setting in the configuration!\n");
		}
	}

	/**
	 * @see tools.shell.ShellListener#shellInterrupted(ShellEvent)
	 */
	public void shellInterrupted(ShellEvent se) {
		if (se.getSource() == browsershell) {
		  System.out.println("Open the folder command interrupted!\n");
		}
	}

	/**
	 * @see tools.shell.ShellListener#shellTimeout(ShellEvent)
	 */
	public void shellTimeout(ShellEvent se) {
	}
}
