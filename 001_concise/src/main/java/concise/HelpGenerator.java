/*
 * Creates a session, gets the help from Config and converts it to LaTeX; the listener ends the JVM
 * with status 0 on success and 1 on failure, and any exception during setup also exits with 1.
 */
package concise;

import concise.core.Config;
import concise.session.Session;

import tools.latex.LatexEvent;
import tools.latex.LatexListener;

public class HelpGenerator {
    
    public static void main(String[] args){
        try {
            Session sess = Session.newInstance("Matilde","testUser","nopass");
            Config.getHelp(sess,null).toLatex(new LatexListener(){
                public void latexFinished(LatexEvent se){
                    System.exit(0);
                }
                public void latexFailed(LatexEvent se){
                    System.exit(1);
                }
            },false);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }
}
