package tools.latex;

import java.io.File;

import tools.MyUtils;
import tools.shell.Shell;
import tools.shell.ShellCommand;
import tools.shell.ShellEvent;
import tools.shell.ShellException;
import tools.shell.ShellListener;

/**
 *
 * This class implements the features necessary to convert a Latex file in one of
 * the processed formats (dvi or pdf).
 * 
 *
 * 
 */
public class LatexRunner implements ShellListener {
    
    /** Latex .tex extension */
    public static final String TEXEXT = "tex";
    /** Latex .dvi extension */
    public static final String DVIEXT = "dvi";
    /** Latex .pdf extension */
    public static final String PDFEXT = "pdf";
    /** Latex executable name.*/
    public static final String LATEX = "latex";
    /** Pdf Latex executable name.*/
    public static final String PDFLATEX = "pdflatex";

    /** The absolute path of the latex file to convert */
    private String texFileName;
    /** The absolute path of the target output */
    private String outputFileName;
    /** The directory of the result of the conversion */
    private String outDir;
    /** The name of the latex file to convert */
    private String texName;
    /** The name of the result of the conversion */
    private String outName;
    /** The extension of the result of the conversion */
    private String outExt;
    /** The listener for the results of the conversion */
    private LatexListener ll;
    /** The shell for calling LaTex for the conversion */
    private Shell sh;
    /** true if the temporary files associated with the conversion should be deleted */
    private boolean cleanup;
    
    /**
     *
     * Add a listener for the results of the conversion
     * 
     *
     * @param ll the listener.
     */
    public void addLatexListener(LatexListener ll) {
        // Only one listener is kept; adding another replaces it.
        this.ll = ll;
    }
    
    /**
     *
     * Runs Latex for the given file.
     * 
     *
     * @param texFileName the absolute pathed LaTex file name
     * @param outputFileName the absolute pathed file name output
     * @param timeout the timeout of the latex conversion
     * @param cleanup true if the temporary files should be deleted afterwards
     * @return The ShellCommand bringing the command to runs latex.
     */
    public ShellCommand start(String texFileName, String outputFileName, long timeout, boolean cleanup) {
        
        this.texFileName = texFileName;
        this.outputFileName = outputFileName;
        this.cleanup = cleanup;
        
        File f = new File(texFileName);
        texName = MyUtils.getName(f);
        File texFileDir = new File(MyUtils.getPath(f));
        f = new File(outputFileName);
        outDir = MyUtils.getPath(f);   
        outName = MyUtils.getName(f);
        outExt = MyUtils.getExtension(f);               
        String d;
        // The trailing separator is dropped only for the -output-directory argument. outDir keeps
        // it, because file paths below are built by appending names to it directly.
        if(outDir.charAt(outDir.length()-1) == MyUtils.getFileSep()) {
            d = outDir.substring(0, outDir.length()-1);
        } else {
            d=outDir;
        }
        // On Windows the directory is quoted so that spaces do not split the argument.
        if(MyUtils.isWin())      
           d = "\""+d+"\"";        
        
        sh = new Shell();
        sh.addShellListener(this);
        sh.setTimeout(timeout);
        ShellCommand sc = null;
        
        try {
          // The executable follows the output extension. Any other extension logs an error,
          // returns null, and no listener is ever called.
          if(outExt.equals(DVIEXT)){
            sc = new ShellCommand(LATEX,
                new String[]{"-output-directory="+d,texName+"."+TEXEXT},null,texFileDir);
          } else if(outExt.equals(PDFEXT)){
            sc = new ShellCommand(PDFLATEX,
                    new String[]{"-output-directory="+d,texName+"."+TEXEXT},null,texFileDir);
          } else {
              System.err.println("LatexRunner::run:invalid extension "+outExt+" found!");
          }
        } catch (ShellException ex) {
            // After this exception sc stays null, so nothing runs and the method returns null.
            ex.printStackTrace();
        }
        
        if(sc!=null) {
            sh.exec(sc);
            sh.start();
        }
        
        return sc;
    }
    
    /**
     *
     * Stops latex execution
     * 
     *
     */
    public void stop() {
        if(sh!=null)sh.stop();
    }
    
    /**
     *
     * Notifies latex succesfull execution and it results
     * 
     *
     * @param se the event for the succesfull execution
     */
    @Override
    public void commandExecuted(ShellEvent se) {      
        // Latex names its output after the .tex file, so a different requested name needs a
        // rename. For example, report.tex with target summary.pdf renames outDir/report.pdf.
        if(!texName.equals(outName)) {
            File target = new File(outputFileName);
            target.delete();
            if(!new File(outDir+texName+"."+outExt).renameTo(target)) {
                cleanup();
                if(ll!=null) ll.latexFailed(new LatexEvent(this, texFileName, outputFileName, "Output rename failed:"+se.getResult()));
                return;
            }
        }
        // Cleanup happens before notifying, so the next run in a chain starts after deletion.
        cleanup();
        if(ll!=null) ll.latexFinished(new LatexEvent(this, texFileName, outputFileName, se.getResult()));  
    }

    /**
     *
     * Notifies latex fail execution and it error description
     * 
     *
     * @param se the event for the fail execution
     */
    @Override
    public void commandExceutionFailed(ShellEvent se) { 
        cleanup();
        if(ll!=null) ll.latexFailed(new LatexEvent(this, texFileName, outputFileName, se.getResult()));
    }

    @Override
    public void shellClosed(ShellEvent se) {
    }

    @Override
    public void shellInterrupted(ShellEvent se) {
        cleanup();
        // Interruption and timeout both reach the listener as failures, marked by a message
        // prefix.
        if(ll!=null) ll.latexFailed(new LatexEvent(this, texFileName, outputFileName, "Execution interrupted:"+se.getResult()));
    }

    @Override
    public void shellTimeout(ShellEvent se) {     
        cleanup();
        if(ll!=null) ll.latexFailed(new LatexEvent(this, texFileName, outputFileName, "Execution timed out:"+se.getResult()));
    }
    
    /**
     *
     * Delete the temporary files associated with a latex conversion
     * 
     *
     */
    private void cleanup() {        
        // Auxiliary files sit in the output directory and are named after the .tex file. Files
        // that are missing are simply skipped.
        String s = outDir+texName;
        File f;
        if(cleanup) {     
            f = new File(s+".aux");
            f.delete();
            f = new File(s+".log");
            f.delete();
            f = new File(s+".bbl");
            f.delete();
            f = new File(s+".blg");
            f.delete();
            f = new File(s+".toc");
            f.delete();
            f = new File(s+".out");
            f.delete();
        }
    }
    
}
