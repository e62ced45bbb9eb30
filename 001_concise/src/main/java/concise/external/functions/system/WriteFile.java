/*
 * Writes a script value's string form to a file given as an ExternalFile, overwriting by default
 * or appending when asked. internalExecute checks the value and the file, reads the optional
 * append flag, then hands the path and text to MyUtils.writeFile. I/O failures are reported as
 * ExternalFunException.
 */
package concise.external.functions.system;

import concise.external.External;
import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.objects.ExternalFile;
import concise.external.values.ExternalBoolean;

import java.io.IOException;

import tools.MyUtils;

public class WriteFile extends ExternalFunction{
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new WriteFile());

    public WriteFile() {
        super("writeFile",
            "Write the string representation of the given external data to a file.",
                "",
                null,
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(External.class,"out"),
                        new ExternalFunArgInfo(ExternalFile.class,"file")},
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalBoolean.class,"append")},
                null,
                null);
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // A value and a file are both required; the value can be any External.
        if (args.size() <2 || !(args.get(0) instanceof External) || !(args.get(1) instanceof ExternalFile))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        String fname=((ExternalFile)args.get(1)).get().getPath();
        boolean append=false;
        // The flag is read only when exactly three arguments are given and the third is a boolean;
        // otherwise the file is overwritten.
        if(args.size()==3 && args.get(2) instanceof ExternalBoolean)
            append=((ExternalBoolean)args.get(2)).get();
        try{
            MyUtils.writeFile(fname, args.get(0).toString(),append);
        } catch (IOException ex) {
            // The path is put in the message so the failing target shows in the reported error.
            throw new ExternalFunException("Cannot write the file '"+fname+
                "', reason:"+ex.getMessage());
        }
        return new ExternalFunResult(new Object[0],new ExternalArray());
    }

}
