package tools.shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

import tools.MyUtils;

/**
 * Class for wrapping a shell command
 *
 */
public class ShellCommand {

    /**
     * Path-list separator of the platform, passed to the MyUtils helpers that parse and merge
     * environment values.
     */
    private static final String ENVDELIM = MyUtils.isUnix() ? ":" : ";";
    /**
     * Element 0 is the program and the rest are its arguments, so getArg(0) returns the program
     * itself.
     */
    private ArrayList cmdarray = new ArrayList();
    private TreeMap env = new TreeMap();
    private File wdir;
    private volatile Process proc;

    /**
     * Simple constructor taking only command line
     *
     * @param command the whole command plus args as a string
     * @throws ShellException if some exception raises in parsing the command
     */
    public ShellCommand(String command) throws ShellException {
        String[] args;
        try {
            // Any exception from parsing is reported as a missing quote character.
            args = MyUtils.argumentParser(command, " ", "\"", "\"");
        } catch (Exception ex) {
            throw new ShellException("Missing \" char!");
        }
        cmdarray.addAll(Arrays.asList(args));
    }

    /**
     * Main constructor, taking command and args
     *
     * @param comm the shell command
     * @param args the args array
     */
    public ShellCommand(String comm, String[] args) {
        cmdarray.add(comm);
        addArgs(args);
    }

    /**
     * Main constructor taking command, args and env
     *
     * @param comm the shell command
     * @param args the args array
     * @param env the env array
     * @throws ShellException if some exception raises in parsing env
     */
    public ShellCommand(String comm, String[] args, String[] env) throws ShellException {
        this(comm, args);
        addEnvironment(env);
    }

    /**
     * Main constructor taking command, args, env and working dir
     *
     * @param comm the shell command
     * @param args the args array
     * @param env the env array
     * @param wdir the working dir
     * @throws ShellException if some exception raises in parsing env
     */
    public ShellCommand(String comm, String[] args, String[] env, File wdir) throws ShellException {
        this(comm, args, env);
        this.wdir = wdir;
    }

    /**
     * Constructor taking the already built parts
     *
     * @param cmdarray the cmdline part
     * @param env the environment part
     * @param wdir the working dir part
     */
    public ShellCommand(ArrayList cmdarray, TreeMap env, File wdir) {
        // The list and map are kept by reference, so setArg writes into the caller's list.
        this.cmdarray = cmdarray;
        this.wdir = wdir;
        this.env = env;
    }

    /**
     * Return the command part of the ShellCommand
     *
     * @return the command part of the ShellCommand
     */
    public String getCommand() {
        // Throws IndexOutOfBoundsException when the command line is empty.
        return (String) cmdarray.get(0);
    }

    /**
     * Return the arg part of the ShellCommand
     *
     * @param pos the position of the argument
     * @return the arg part of the ShellCommand
     */
    public String getArg(int pos) {
        return (String) cmdarray.get(pos);
    }

    /**
     * Find the first position in the command line that matches a pattern
     *
     * @param pattern the pattern expression
     * @return the position in the command line that matches the pattern
     */
    public int find(String pattern) {
        for (int i = 0; i < cmdarray.size(); i++) {
            if (MyUtils.stringCompare(pattern, (String) cmdarray.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return if the command line contains the string s
     *
     * @param s the string to be seached
     * @return if the command line contains the string s
     */
    public boolean contains(String s) {
        return find("*" + s + "*") != -1;
    }

    /**
     * Set a new argument at position pos in the command line
     *
     * @param pos the position of the argument
     * @param arg the arg to set
     */
    public void setArg(int pos, String arg) {
        cmdarray.set(pos, arg);
    }

    /**
     * Add new arguments to the command line
     *
     * @param args the arguments array
     */
    public final void addArgs(String[] args) {
        // args must not be null; an empty array adds nothing.
        cmdarray.addAll(Arrays.asList(args));
    }

    /**
     * Add new arguments to the environment part
     *
     * @param env the environment array
     * @throws ShellException if the environment string is not well formed
     */
    public final void addEnvironment(String[] env) throws ShellException {
        // A null env is ignored; otherwise the parsed pairs are merged into the current map.
        if (env != null) {
            TreeMap m;
            try {
                m = MyUtils.toMap(env, "=", ENVDELIM);
            } catch (ParseException ex) {
                throw new ShellException(ex);
            }
            this.env = (TreeMap) MyUtils.addMap(this.env, m, ENVDELIM);
        }
    }

    /**
     * Set the working Dir for the command
     *
     * @param wdir the working Dir for the command
     */
    public void setWorkingDir(File wdir) {
        this.wdir = wdir;
    }

    /**
     * Replace a token with a value in the command line and working dir
     * MUST be in unix path format (i.e. slashes only)
     *
     * @param toReplace the token to be replaced
     * @param value the new value
     * @return a new ShellCommand with the replaced values
     */
    public ShellCommand replace(String toReplace, String value) {
        if (value.isEmpty() && MyUtils.isUnix()) //an empty value becomes the current directory on unix
        {
            value = ".";
        }
        // Null elements stay null and the rest get every occurrence replaced. On Unix,
        // replace("$D", "") turns "$D/a" into "./a"; elsewhere it becomes "/a".
        ArrayList args2 = new ArrayList();
        for (int i = 0; i < cmdarray.size(); i++) {
            String s = (String) cmdarray.get(i);
            if (s != null) {
                s = s.replace(toReplace, value);
            }
            args2.add(s);
        }
        // The environment is copied with keys and values turned into strings, but it is not
        // searched for toReplace.
        TreeMap env2 = new TreeMap();
        Iterator it = env.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            env2.put("" + key, "" + env.get(key));
        }
        File wdir2 = (wdir == null) ? null : new File(wdir.getPath().replace(toReplace, value));
        // Returns a new command; this one is left unchanged.
        return new ShellCommand(args2, env2, wdir2);
    }

    /**
     * Start the external program represented by the ShellCommand object without
     * waiting for its end
     *
     * @return the handler to the started process
     * @throws java.io.IOException if the command is malformed or the process
     * cannot be started
     */
    public Process startProcess() throws IOException, IllegalArgumentException {
        // A null program is rejected here; an empty command line throws IndexOutOfBoundsException
        // instead.
        if (cmdarray.get(0) == null) {
            throw new IOException("Malformed shell command!");
        }
        ProcessBuilder pb = new ProcessBuilder(cmdarray);
        // ProcessBuilder starts from a copy of this process's environment, so env is merged on top
        // of the inherited variables.
        if ((env != null) && (!env.isEmpty())) {
            MyUtils.addMap(pb.environment(), env, ENVDELIM);
        }
        if (wdir != null) {
            pb.directory(wdir);
        }
        return pb.start();
    }

    /**
     * Drops null and empty arguments but always keeps element 0, so startProcess can still reject
     * a null program. Example: ["ls", "", null, "-l"] becomes ["ls", "-l"]. Positions used with
     * getArg and setArg shift afterwards.
     */
    private void trim() {
        ArrayList cmdarray2 = new ArrayList();
        cmdarray2.add((String) cmdarray.get(0));
        for (int i = 1; i < cmdarray.size(); i++) {
            String s = (String) cmdarray.get(i);
            if ((s != null) && (!s.isEmpty())) {
                cmdarray2.add(s);
            }
        }
        cmdarray = cmdarray2;
    }

    /**
     * Start the external program represented by the ShellCommand object and
     * returns a ShellCommandResult object containing program output and
     * exit value
     *
     * @return a ShellCommandResult containing program output
     * @throws ShellException if the process cannot be started
     * @throws java.lang.InterruptedException if the thread has been interrupted
     * or the execution has been stopped
     */
    public synchronized ShellCommandResult execute() throws ShellException, InterruptedException {
        // trim() rewrites this command, so argument positions may change after execute().
        trim();
        try {
            proc = startProcess();
        } catch (Exception ex) {
            throw new ShellException(ex);
        }
        if (proc != null) {
            InputStream in = proc.getInputStream();
            InputStream err = proc.getErrorStream();
            // Both streams are drained on their own threads while waitFor blocks, so the child
            // cannot stall on a full output pipe.
            StreamGobbler bufin = new StreamGobbler(in);
            StreamGobbler buferr = new StreamGobbler(err);
            bufin.start();
            buferr.start();
            int exitVal = proc.waitFor(); //Returns the exit val
            // proc is null here only if stopExecution() ran during waitFor. That call ends the
            // process and makes this result be discarded as an InterruptedException.
            if (proc != null) {
                return new ShellCommandResult(bufin.getOutput(), buferr.getOutput(), exitVal);
            } else {
                throw new InterruptedException();
            }
        } else {
            throw new InterruptedException();
        }
    }

    /**
     * Stop the external program associate to the command without waiting for
     * complection
     *
     */
    public void stopExecution() {
        Process p = proc;
        proc = null;
        if (p != null) {
            p.destroy();
        }
    }

    /**
     * Collects a stream line by line, ending each line with "\n". A read error keeps what was
     * gathered so far.
     */
    static class StreamGobbler extends Thread {

        private InputStream is;
        private StringBuffer outb;

        StreamGobbler(InputStream is) {
            this.is = is;
            outb = new StringBuffer();
        }

        @Override
        public void run() {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = br.readLine()) != null) {
                    outb.append(line).append("\n");
                }
            } catch (IOException ioe) {
            }
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        /**
         * Polls every 10 ms until the reader thread ends, so the output is complete. wait() needs
         * the monitor, hence synchronized. An interrupt is printed and waiting continues.
         */
        public synchronized String getOutput() {
            //must wait for thread to exit
            while (this.isAlive()) {
                try {
                    wait(10L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            return outb.toString();
        }
    }

    /**
     * Return a string representation of the shell command
     *
     * @return the string representation of the shell command
     */
    @Override
    public String toString() {
        // trim() changes this command, so printing it can shift argument positions.
        trim();
        // Element 0 is the program, so it is not counted as an argument. Example: "ls -l /tmp"
        // prints Command (2 args): <ls -l /tmp>.
        String s = "Command (" + (cmdarray.size() - 1) + " args): <";
        for (int i = 0; i < cmdarray.size(); i++) {
            s += cmdarray.get(i) + " ";
        }
        // Removes the trailing space after the last element.
        s = s.substring(0, s.length() - 1);
        s += ">";
        if ((env != null) && (env.size() > 0)) {
            s += "Environment variables (" + env.size() + "): <";
            Iterator it = env.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                s += key + "=" + env.get(key) + ENVDELIM + " ";
            }
            // Each entry ends with ENVDELIM and a space, and cutting two chars removes the last
            // pair. Example on Unix: "A=1: B=2: " becomes "A=1: B=2".
            s = s.substring(0, s.length() - 2);
            s += ">";
        }
        if (wdir != null) {
            s += ", Working directory=" + wdir.getPath();
        }
        return s;
    }
}
