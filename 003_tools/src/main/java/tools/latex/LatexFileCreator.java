package tools.latex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tools.MyUtils;
import tools.console.Console;
import tools.shell.Shell;
import tools.shell.ShellCommand;
import tools.shell.ShellEvent;
import tools.shell.ShellException;
import tools.shell.ShellListener;

/**
 *
 * This class implements the features necessary to create a pdf file (in case
 * pdfout has been specified) or a dvi file (else) from a LatexFile.
 * 
 *
 * 
 */
public class LatexFileCreator {

    /** The class where outputs will go */
    private Console con;
    /** The executable for converting the Latex file */
    private String texcomm;
    /** The extension of the output to generate */
    private String outext;
    /** The path of the executable to open pdf files */
    private String viewer;
    /** True, if Latex has been found, false otherwise */
    private volatile boolean latexFound;
    /** Current instantiated files converter */
    private List activelatexrunners;
    /** List of file to open at the end of conversion */
    private List showresult;

    /**
     *
     * Create an instance with give output params.
     *
     * 
     * @param pdfout true if output should be pdf, false for dvi.
     * @param con the output console.
     */
    public LatexFileCreator(boolean pdfout, Console con) {
        // Same as the three-argument form, with initialization messages printed.
        this(pdfout, con, true);
    }
    
    /**
     *
     * Create an instance with give output params.
     *
     * 
     * @param pdfout true if output should be pdf, false for dvi.
     * @param con the output console.
     * @param initMessages if true prints initialization messages.
     */
    public LatexFileCreator(boolean pdfout, Console con, final boolean initMessages) {
        // These lists are synchronized wrappers because listener callbacks modify them as well as
        // the synchronized methods.
        activelatexrunners = Collections.synchronizedList(new ArrayList());
        showresult = Collections.synchronizedList(new ArrayList());
        // The extension and the executable are chosen together; LatexRunner later picks the
        // executable again from the extension.
        outext = pdfout ? LatexRunner.PDFEXT : LatexRunner.DVIEXT;
        texcomm = pdfout ? LatexRunner.PDFLATEX : LatexRunner.LATEX;
        this.con = con;
        // This stays false until the probe below reports. A generate call made before then writes
        // only the .tex file.
        latexFound = false;
        Shell sh = new Shell();
        sh.addShellListener(new ShellListener() {
            @Override
            public void commandExecuted(ShellEvent se) {
                // The executable ran and exited, so it exists.
                if(initMessages) out("The application "+texcomm+" has been located.");
                latexFound = true;
            }

            @Override
            public void commandExceutionFailed(ShellEvent se) {
                // Failure to launch counts as missing, and latexFound stays false.
                String s = "The application "+texcomm+" is missing, ";
                if(MyUtils.isWin()) {
                    s += "download and install MiKTeX from the MiKTeX homepage at http://miktex.org !";
                } else {
                    s += "download and install latex!";
                }             
                outerr(s);   
            }

            @Override
            public void shellClosed(ShellEvent se) {
            }

            @Override
            public void shellInterrupted(ShellEvent se) {
            }

            @Override
            public void shellTimeout(ShellEvent se) {
                // A timeout also counts as found: the executable started but did not exit within
                // the limit, as latex run without a file waits for input.
                if(initMessages) out("The application "+texcomm+" has been located.");
                latexFound = true;
            }

            
        });
        // A short limit for the probe; reaching it is treated as success above.
        sh.setTimeout(2);
        try {
            sh.exec(new ShellCommand(texcomm));
            sh.start();
        } catch (ShellException ex) {
            // A launch error is only printed, and latexFound stays false.
            out("error:"+ex.getMessage());
        }
    }
    
    /**
     *
     * Set the executable path to open pdf file when they are generated.
     *
     * 
     * @param viewer the executable path to open pdf file.
     */
    public void setViewer(String viewer) {
        this.viewer = viewer;
    }
    
    /**
     *
     * Runs the generation of the file
     * 
     *
     * @param file the {@link LatexFile} instance to convert in pdf or dvi file
     * @param dir the directory where to store the file
     * @param name the name of the file
     * @param showres true if the result file should be opened at the end of conversion, else left unchanged.
     * @throws IOException if anything goes wrong in the creation of the file/s.
     */
    public synchronized void generate(LatexFile file, String dir, String name, boolean showres) throws IOException {
        
        // File.mkdir creates only the last level, so a missing parent directory ends in
        // IOException.
        File f = new File(dir);
        if(!f.exists()) {
            if(!f.mkdir()) {
                throw new IOException("Failed to create the output directory:"+dir);
            }
        }
        
        // The base name ends with a dot, e.g. dir "out" and name "report" give
        // "out<sep>report.tex" and "out<sep>report.pdf".
        String fname = dir+MyUtils.getFileSep()+name+".";
        String texfname = fname+LatexRunner.TEXEXT;
        
        boolean texwrited = false;
        
        // An existing .tex file is removed first; if it cannot be deleted, generation stops with
        // IOException.
        f = new File(texfname);  
        if(f.exists()) {
            if(!f.delete()) {
               throw new IOException("Failed to delete the tex file:"+texfname);
            }
        }
        try {
           MyUtils.writeFile(texfname, file.toString(),false); 
           out("Latex file "+name+"."+LatexRunner.TEXEXT+" created!");
           texwrited = true;
        } catch (IOException e) {
           // Only the cause's message is kept in the new exception.
           throw new IOException("Latex file creation failed:"+e.getMessage());
        }
        
        // Without latex, only the .tex file is produced and nothing runs.
        if(texwrited && latexFound) {
            
            String pdfname = fname+outext;
            
            // An output left from an earlier run is removed, so it cannot be mistaken for this
            // run's result.
            f = new File(pdfname);
            if(f.exists()) {
                if(!f.delete()) {
                   throw new IOException("Failed to delete the pdf file:"+pdfname);
                }
            }           
            
            // latex runs three times so that references and table of contents get resolved
            LatexRunner lr = new LatexRunner();        
            lr.addLatexListener(new LatexListener() {
                @Override
                public void latexFinished(LatexEvent se) {
                    LatexRunner lr = new LatexRunner();        
                    // The next runner is added before the finished one is removed, so the active
                    // list never empties mid-chain and isRunning stays true throughout.
                    activelatexrunners.add(lr);
                    activelatexrunners.remove(se.getSource());
                    lr.addLatexListener(new LatexListener() {
                        @Override
                        public void latexFinished(LatexEvent se) {
                            LatexRunner lr = new LatexRunner();        
                            activelatexrunners.add(lr);
                            activelatexrunners.remove(se.getSource());
                            lr.addLatexListener(new LatexListener() {
                                @Override
                                public void latexFinished(LatexEvent se) {
                                    File outf = new File(se.getOutputFilename());
                                    String fn = MyUtils.getNameExt(outf);
                                    out("Pdf file "+fn+" created!");
                                    activelatexrunners.remove(se.getSource());
                                    // Entries are "name.ext" strings, as added in generate; each
                                    // one opens the viewer at most once.
                                    if(showresult.contains(fn)) {
                                        showresult.remove(fn);
                                        if(outf.canRead()) {                                            
                                            // A missing or non-executable viewer is replaced by a
                                            // platform default, which is stored in the field.
                                            if(viewer == null || !new File(viewer).canExecute()) {
                                                if(MyUtils.isWin()) {
                                                    viewer = "explorer";
                                                } else if(MyUtils.isUnix()) {
                                                    viewer = "acroread";
                                                } else {
                                                    viewer = null;
                                                    outerr("OP System not supported for viewing "+fn);
                                                }
                                            }
                                            if(viewer!=null) {
                                                Shell browsershell = new Shell();           
                                                browsershell.setTimeout(0);         
                                                try {
                                                    browsershell.exec(new ShellCommand(viewer+" "+outf));
                                                    browsershell.start(); 
                                                    out(fn+" opened.");
                                                } catch (ShellException ex) {
                                                    out(fn+" error:"+ex.getMessage());
                                                }    
                                            }
                                        }
                                    }
                                }                    
                                @Override
                                public void latexFailed(LatexEvent se) {
                                    failed(se);
                                }
                            });
                            // The final run, with cleanup of auxiliary files.
                            lr.start(se.getLatexFilename(), se.getOutputFilename(), 25, true); 
                        }   
                        @Override
                        public void latexFailed(LatexEvent se) {      
                            failed(se);
                        }
                    });
                    // The second run keeps auxiliary files for the third.
                    lr.start(se.getLatexFilename(), se.getOutputFilename(), 25, false); 
                }   
                @Override
                public void latexFailed(LatexEvent se) {    
                    failed(se);
                }
            });
            // The runner is registered before start, so a fast finish cannot try to remove it
            // before it has been added.
            activelatexrunners.add(lr);   
            // The entry is added before the chain starts, so the final callback is sure to find
            // it.
            if(showres) showresult.add(name+"."+outext);
            // Every run in the chain uses the same timeout of 25. Any failure calls failed and
            // stops the chain.
            lr.start(texfname, pdfname, 25, false); 
        }       
               
    }   
    
    /**
     *
     * Used to manage fails in the conversion.
     *
     * 
     * @param se the event describing the conversion event..
     */
    private void failed(LatexEvent se) {
        outerr("Failed to create the pdf file "+
                MyUtils.getNameExt(new File(se.getOutputFilename()))+":"+se.getResult());
        // Removing the runner ends the chain, so no later run starts.
        activelatexrunners.remove(se.getSource());
    }
    
    /**
     *
     * Return true if an instance of a file convertion is in progress.
     *
     * @return true if an instance of a file convertion is in progress.
     */
    public synchronized boolean isRunning() {
        return activelatexrunners.size() > 0;
    }
    
    /**
     *
     * Stop all conversions.
     *
     * 
     */
    public synchronized void interruptAllTableCreation() {
        Iterator it = new ArrayList(activelatexrunners).iterator();
        while(it.hasNext()) {
            LatexRunner lr = (LatexRunner)it.next();
            lr.stop();
        }
        // The list is replaced rather than cleared, so isRunning reports false immediately, even
        // before stopped runners report back.
        activelatexrunners = Collections.synchronizedList(new ArrayList());   
    }
   

    /**
     *
     * Prints string, used in the following to print all output messages.
     *
     * 
     * @param s the String to print.
     */
    public final synchronized void out(String s) {
        // With a null console, messages are discarded without any error.
        if(con!=null)con.println(s);
    }

    /**
     *
     * Prints string, used in the following to print all error messages.
     *
     * 
     * @param s the String to print.
     */
    public synchronized void outerr(String s) {
        if(con!=null)con.printerr(s);
    }

    /**
     *
     * Returns if latex executable has been found.
     * 
     *
     * @return if latex executable has been found.
     */
    public boolean isLatexFound() {
        return latexFound;
    }
    
}
