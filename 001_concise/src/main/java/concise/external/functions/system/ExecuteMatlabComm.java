/*
 * Runs a MATLAB command through MatlabConnector and converts its outputs into script values.
 * internalExecute checks the command string and the requested output count, passes both to the
 * connector, then walks the returned objects in order. It maps int, double and String arrays to
 * ExternalInteger, ExternalDouble and ExternalString values. The converted list is wrapped as one
 * nested array, and connector failures come back as ExternalFunException carrying the command
 * text.
 */
package concise.external.functions.system;

import concise.external.External;
import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalDouble;
import concise.external.values.ExternalInteger;
import concise.external.values.ExternalString;
import concise.matlab.MatlabConnector;

import tools.matlab.MatlabException;
import tools.matlab.MatlabReturnValue;

/**
 * The function 'executeMatlabComm' executes a matlab command and returns its outputs.
 */
public class ExecuteMatlabComm extends ExternalFunction{
    /**
     * Because registration happens in a static initializer, scripts can use the function once this
     * class has been initialized.
     */
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new ExecuteMatlabComm());

    public ExecuteMatlabComm() {
        super("executeMatlabComm",
                "Execute a matlab command.",
                "Execute a matlab command. The 'command' string contains the command, while"+
                        " the 'outArgNum' specifies the required number of output arguments. "+
                        "Currently only Integer, Double and String outputs and arrays of the same types are supported.",
                null,
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalString.class,"command"),
                        new ExternalFunArgInfo(ExternalInteger.class,"outArgNum")
                },
                null,
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalArray.class,"outArgs")});
    }

    /**
     * Two arguments are expected: the command string and the number of output arguments.
     * Single-element results are returned as plain values, longer ones as arrays.
     */
    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // At least two arguments are needed; anything after the output count is ignored.
        if (args.size() <=1 || !(args.get(0) instanceof ExternalString) || !(args.get(1) instanceof ExternalInteger))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        String command = ((ExternalString)args.get(0)).get();
        int outArgs = ((ExternalInteger)args.get(1)).get();
        try {
            MatlabReturnValue mrv=MatlabConnector.executeMatlabCommand(command, outArgs, false, true);
            ExternalArray out=new ExternalArray();
            // A null return leaves out empty, so the caller still gets a result holding an empty
            // array.
            if (mrv!=null) {
                // Outputs keep the connector's order; an object of any type other than the three
                // handled array types adds no entry.
                for (Object o : mrv.getObjects()) {
                    if (o instanceof int[]) {
                        int[] d = (int[]) o;
                        // A one-element array becomes a plain value and a longer one a nested
                        // array: {7} gives 7, while {1,2,3} gives an array of three integers. An
                        // empty array adds nothing, which moves later outputs one position
                        // forward.
                        if (d.length == 1) {
                            out.add(new ExternalInteger(d[0]));
                        } else if (d.length > 1) {
                            ExternalArray arr = new ExternalArray();
                            for (int i : d) arr.add(new ExternalInteger(i));
                            out.add(arr);
                        }
                    } else if (o instanceof double[]) {
                        // Doubles follow the same length rule as the integer case above.
                        double[] d = (double[]) o;
                        if (d.length == 1) {
                            out.add(new ExternalDouble(d[0]));
                        } else if (d.length > 1) {
                            ExternalArray arr = new ExternalArray();
                            for (double i : d) arr.add(new ExternalDouble(i));
                            out.add(arr);
                        }
                    } else if (o instanceof String[]) {
                        // Strings use the same rule, so {"a"} yields the string a and {"a","b"}
                        // yields a two-element array.
                        String[] d = (String[]) o;
                        if (d.length == 1) {
                            out.add(new ExternalString(d[0]));
                        } else if (d.length > 1) {
                            ExternalArray arr = new ExternalArray();
                            for (String i : d) arr.add(new ExternalString(i));
                            out.add(arr);
                        }
                    }
                }
            }
            // The outputs are handed back together as the one optional return 'outArgs'.
            return new ExternalFunResult(new Object[0], new ExternalArray((External) out));
        } catch (MatlabException ex) {
            // The command text is put in the message so the failing call can be identified from
            // the error alone.
            throw new ExternalFunException("Execute the matlab command '"+command+"', reason:"+ex.getMessage());
        }
    }

}
