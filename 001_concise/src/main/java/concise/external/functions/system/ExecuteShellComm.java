/*
 * Builds a ShellCommand from a command string plus optional argument, environment and
 * working-directory strings, then runs it with a console taken from the current session's editor.
 * internalExecute fills each optional part only when enough arguments are present and leaves the
 * rest null, so a later position can only be given together with the earlier ones. Construction
 * failures become ExternalFunException, and the call returns no values.
 */
package concise.external.functions.system;

import concise.editor.Editor;
import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalString;
import concise.session.Session;

import java.io.File;
import java.util.StringTokenizer;

import tools.MyUtils;
import tools.console.Console;
import tools.console.DefaultConsole;
import tools.shell.ShellCommand;
import tools.shell.ShellException;

public class ExecuteShellComm extends ExternalFunction{
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new ExecuteShellComm());

    public ExecuteShellComm() {
        super("executeShellComm",
                "Execute a shell command.",
                "Execute a shell command. The 'command' string can contain command arguments"+
                " or they can additionally be specified in 'commArg'. 'commArgs' is "+
                "either empty or a list of ';' separated command arguments. "+
                "Optional environment variables can be given in 'envVars' as a ';' separated list "+
                "of pairs <varName>=<value>. The full path of the working directory can be optionally "+
                "given in 'workDir'",
                null,
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalString.class,"command")},
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalString.class,"commArgs"),
                        new ExternalFunArgInfo(ExternalString.class,"envVars"),
                        new ExternalFunArgInfo(ExternalString.class,"workDir")
                },
                null,
                null);
    }

    /**
     * The command is run with its output sent to the editor console, or a default console without editor.
     */
    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Only the first argument's type is checked; arguments two to four are cast to
        // ExternalString directly, so they must be strings when present.
        if (args.size() <=0 || !(args.get(0) instanceof ExternalString))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        String command = ((ExternalString)args.get(0)).get();
        String[] commArgs = null;
        String[] envVars = null;
        File workDir = null;
        if(args.size()>1){
            // StringTokenizer drops empty tokens, so "-l;;-a" gives two arguments, and an empty
            // string gives a zero-length array rather than null.
            StringTokenizer tok=new StringTokenizer(((ExternalString)args.get(1)).get(),";");
            commArgs=new String[tok.countTokens()];
            int pos=0;
            while(tok.hasMoreTokens())
                commArgs[pos++]=tok.nextToken();
        }
        if(args.size()>2){
            // Each token is one name=value pair, e.g. "A=1;B=2" gives {"A=1","B=2"}; the pairs are
            // not split or checked here.
            StringTokenizer tok=new StringTokenizer(((ExternalString)args.get(2)).get(),";");
            envVars=new String[tok.countTokens()];
            int pos=0;
            while(tok.hasMoreTokens())
                envVars[pos++]=tok.nextToken();
        }
        if(args.size()>3){
            // The path is wrapped as given; this code does not check that the directory exists
            // before construction.
            workDir=new File(((ExternalString)args.get(3)).get());
        }
        ShellCommand sc=null;
        try {
            sc = new ShellCommand(command,
                    commArgs,
                    envVars,
                    workDir);
        } catch (ShellException ex) {
            throw new ExternalFunException("Cannot create the shell command '"+command+
                    "', reason:"+ex.getMessage());
        }
        // If the session has no editor, a fresh DefaultConsole is made for this one call.
        Editor e=Session.getInstance().getEditor();
        Console c;
        if(e!=null)
            c=e.getConsole();
        else
            c=new DefaultConsole();
        // Nothing from the command's run is passed back; the result below is empty.
        MyUtils.exec(sc, c);
        return new ExternalFunResult(new Object[0],new ExternalArray());
    }

}
