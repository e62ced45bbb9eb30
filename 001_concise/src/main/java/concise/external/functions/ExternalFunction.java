package concise.external.functions;

import concise.external.External;
import concise.external.ExternalUI;
import concise.external.UniqueExternal;
import concise.external.objects.ExternalArray;

import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;

import tools.MyUtils;

/**
 * Two functions are equal, hash alike and sort by name alone, so argument lists and comments play
 * no part in identity.
 */
public abstract class ExternalFunction extends UniqueExternal implements Comparable<ExternalFunction> {

    private String funName;
    private ArrayList<ExternalFunArgInfo> internalInputArgs;
    private ArrayList<ExternalFunArgInfo> requiredInputArgs;
    private ArrayList<ExternalFunArgInfo> optionalInputArgs;
    private ArrayList<ExternalFunArgInfo> inOutArgs;
    private ArrayList<ExternalFunArgInfo> internalOutputArgs;
    private ArrayList<ExternalFunArgInfo> outputArgs;
    private String shortComment;
    private String longComment;

    public ExternalFunction() {
        this("", "unknown function", "", null, null, null, null, null, null);
    }

    public ExternalFunction(String name, String shortComment, String longComment) {
        this(name, shortComment, longComment, null, null, null, null, null, null);
    }

    /**
     * Creates an external function object that will not accept input arguments
     * from the language.
     *
     * @param name - The function's name.
     * @param shortComment - A short text explaining the functionality of the
     * function.
     * @param longComment - A longer text explaining the functionality of the
     * function.
     * @param internalInputArgs - An array given the number of inputs that will
     * be sent internally to the internalExecute method.
     * @param internalOutputArgs - An array given the number of outputs that
     * will be sent internally to the internalExecut method.
     */
    public ExternalFunction(String name, String shortComment, String longComment,
            ExternalFunArgInfo[] internalInputArgs,
            ExternalFunArgInfo[] internalOutputArgs) {

        this(name, shortComment, longComment, internalInputArgs, null, null, null, internalOutputArgs, null);
    }

    /**
     * Creates an external function object that will not accept optional
     * arguments from the language, can however declare a range of internal
     * arguments in addition to the required ones. This constructor is a
     * shortcut for calling the general constructor where the optional in -and
     * output variables are set to null.
     *
     * @param name - The function's name.
     * @param shortComment - A short text explaining the functionality of the
     * function.
     * @param longComment - A longer text explaining the functionality of the
     * function.
     * @param internalInputArgs - An array given the number of inputs that will
     * be sent internally to the internalExecute method.
     * @param requiredInputArgs - An array given the number of required inputs
     * that will be sent internally (if there are no optional inputs).
     * @param internalOutputArgs - An array given the number of outputs that
     * will be sent internally to the internalExecut method.
     */
    public ExternalFunction(String name, String shortComment, String longComment,
            ExternalFunArgInfo[] internalInputArgs,
            ExternalFunArgInfo[] requiredInputArgs,
            ExternalFunArgInfo[] internalOutputArgs) {

        this(name, shortComment, longComment, internalInputArgs, null, requiredInputArgs, null,
                internalOutputArgs, null);
    }

    /**
     * Creates an extrenal function object. The externalInputArgs and
     * externalOutputArgs will be sent to and returned from the language. The
     * internalInputArgs and internalOutputArgs will only be used internally.
     *
     * Input arguments are also divided into two groups; required and optional.
     * Optional input arguments do not have to present in the input from the
     * language (but can be). If an argument is required but is not present in
     * the argument list, then an argument recognition error will occur.
     *
     * @param name - The function's name.
     * @param shortComment - A short text explaining the functionality of the
     * function.
     * @param longComment - A longer text explaining the functionality of the
     * function.
     * @param internalInputArgs - An array given the number of inputs that will
     * be sent internally to the internalExecut method.
     * @param inOutArgs - A list of additional required inout arguments (not for
     * input of the function). Useful for modifications of input objects without
     * the need of adding explicit output obects.
     * @param requiredInputArgs - An array of the required external input
     * object/argument types.
     * @param optionalInputArgs - An array of the optional external input
     * object/argument types.
     * @param internalOutputArgs - An array given the number of outputs that
     * will be sent internally to the internalExecut method.
     * @param outputArgs - An array given the number of outputs that
     * will be sent to the language.
     */
    public ExternalFunction(String name, String shortComment, String longComment,
            ExternalFunArgInfo[] internalInputArgs,
            ExternalFunArgInfo[] inOutArgs,
            ExternalFunArgInfo[] requiredInputArgs,
            ExternalFunArgInfo[] optionalInputArgs,
            ExternalFunArgInfo[] internalOutputArgs,
            ExternalFunArgInfo[] outputArgs) {

        // Every null argument array below becomes an empty list, so the rest of the class never
        // null-checks these lists.
        this.funName = name;
        this.shortComment = shortComment;
        // A null long comment falls back to the short one.
        if (longComment == null) {
            this.longComment = shortComment;
        } else {
            this.longComment = longComment;
        }



        // The arrays' elements are copied into new lists, so later changes to the caller's array
        // do not reach this function.
        this.internalInputArgs = new ArrayList<ExternalFunArgInfo>();
        if (internalInputArgs != null) {
            this.internalInputArgs.addAll(Arrays.asList(internalInputArgs));
        }

        this.requiredInputArgs = new ArrayList<ExternalFunArgInfo>();
        if (requiredInputArgs != null) {
            this.requiredInputArgs.addAll(Arrays.asList(requiredInputArgs));
        }

        this.optionalInputArgs = new ArrayList<ExternalFunArgInfo>();
        if (optionalInputArgs != null) {
            this.optionalInputArgs.addAll(Arrays.asList(optionalInputArgs));
        }

        this.internalOutputArgs = new ArrayList<ExternalFunArgInfo>();
        if (internalOutputArgs != null) {
            this.internalOutputArgs.addAll(Arrays.asList(internalOutputArgs));
        }

        this.outputArgs = new ArrayList<ExternalFunArgInfo>();
        if (outputArgs != null) {
            this.outputArgs.addAll(Arrays.asList(outputArgs));
        }

        this.inOutArgs = new ArrayList<ExternalFunArgInfo>();
        if (inOutArgs != null) {
            this.inOutArgs.addAll(Arrays.asList(inOutArgs));
        }
    }

    public String getFunName() {
        return funName;
    }

    public String getShortComment() {
        return shortComment;
    }

    public String getLongComment() {
        return longComment;
    }

    /**
     * The live lists are returned, so changes made by a caller alter the checks done by argcheck
     * and retcheck.
     */
    public ArrayList<ExternalFunArgInfo> getInternalInputArgInfos() {
        return internalInputArgs;
    }

    public ArrayList<ExternalFunArgInfo> getRequiredInputArgInfos() {
        return requiredInputArgs;
    }

    public ArrayList<ExternalFunArgInfo> getOptionalInputArgInfos() {
        return optionalInputArgs;
    }

    public ArrayList<ExternalFunArgInfo> getInternalOutputArgInfos() {
        return internalOutputArgs;
    }

    public ArrayList<ExternalFunArgInfo> getExternalOutputArgInfos() {
        return outputArgs;
    }

    public ArrayList<ExternalFunArgInfo> getExternalInOutArgsInfos() {
        return inOutArgs;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExternalFunction) {
            return ((ExternalFunction) o).funName.equals(this.funName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The result depends on the name only, matching equals; a null name gives 83 * 7 = 581.
        hash = 83 * hash + (this.funName != null ? this.funName.hashCode() : 0);
        return hash;
    }

    /**
     * The write order must match readExternal exactly. Only the name and the six lists are stored;
     * the comments are not, so a read instance keeps the comments its constructor set.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(funName);
        out.writeObject(internalInputArgs);
        out.writeObject(requiredInputArgs);
        out.writeObject(optionalInputArgs);
        out.writeObject(internalOutputArgs);
        out.writeObject(outputArgs);
        out.writeObject(inOutArgs);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.funName = (String) in.readObject();
        this.internalInputArgs = (ArrayList<ExternalFunArgInfo>) in.readObject();
        this.requiredInputArgs = (ArrayList<ExternalFunArgInfo>) in.readObject();
        this.optionalInputArgs = (ArrayList<ExternalFunArgInfo>) in.readObject();
        this.internalOutputArgs = (ArrayList<ExternalFunArgInfo>) in.readObject();
        this.outputArgs = (ArrayList<ExternalFunArgInfo>) in.readObject();
        this.inOutArgs = (ArrayList<ExternalFunArgInfo>) in.readObject();
    }

    /**
     * The toString method gives the full format on the function.
     *
     * @return the full format on the function.
     */
    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * This is the form without internal arguments, e.g. "(fun:[b] = f(!c))".
     */
    public String getFormat() {
        return "(fun:" + toString(true) + ")";
    }

    public String getValueFormat() {
        return "";
    }

    /**
     * The format marks internal arguments with "*", inout with "<>" and required with "!", and
     * leaves optional ones bare. With internal output a, output b, name f, internal input d,
     * required c and optional e, where each letter stands for that argument's own text, it gives
     * "[*a, b] = f(*d, !c, e)". With no arguments at all it gives just "f".
     */
    public String toString(boolean ignoreInternals) {
        StringBuilder s = new StringBuilder();



        boolean intOut = !ignoreInternals && !internalOutputArgs.isEmpty();
        boolean extOut = !outputArgs.isEmpty();
        if (intOut || extOut) {
            s.append("[");
            if (intOut) {
                for (int i = 0; i < internalOutputArgs.size(); i++) {
                    s.append("*").append(internalOutputArgs.get(i)).append(", ");
                }
            }
            if (extOut) {
                for (int i = 0; i < outputArgs.size(); i++) {
                    s.append(outputArgs.get(i)).append(", ");
                }
            }
            // A block is only opened when at least one argument was appended, so a trailing ", "
            // is always there to be replaced.
            s.replace(s.length() - 2, s.length(), "] = ");
        }


        s.append(funName);
        boolean intIn = !ignoreInternals && !internalInputArgs.isEmpty();
        boolean inOut = !inOutArgs.isEmpty();
        boolean reqIn = !requiredInputArgs.isEmpty();
        boolean optIn = !optionalInputArgs.isEmpty();
        if (intIn || inOut || reqIn || optIn) {
            s.append("(");
            if (intIn) {
                for (int i = 0; i < internalInputArgs.size(); i++) {
                    s.append("*").append(internalInputArgs.get(i)).append(", ");
                }
            }
            if (inOut) {
                for (int i = 0; i < inOutArgs.size(); i++) {
                    s.append("<>").append(inOutArgs.get(i)).append(", ");
                }
            }
            if (reqIn) {
                for (int i = 0; i < requiredInputArgs.size(); i++) {
                    s.append("!").append(requiredInputArgs.get(i)).append(", ");
                }
            }
            if (optIn) {
                for (int i = 0; i < optionalInputArgs.size(); i++) {
                    s.append(optionalInputArgs.get(i)).append(", ");
                }
            }
            s.replace(s.length() - 2, s.length(), ")");
        }

        return s.toString();
    }

    protected ExternalUI getEditorP() {
        return new ExternalUI(this) {

            // This editor cannot show or edit a function. Only hasChanged (always false) and
            // setEnabled (no effect) can be called without throwing.
            protected JComponent[] init() {
                throw new UnsupportedOperationException("Editing external functions are not upported yet!");
            }

            protected void setChoiceInternal(External choice) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public boolean hasChanged() {
                return false;
            }

            public void setEnabled(boolean enabled) {
            }

            public void addMouseListener(MouseListener l) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public void removeMouseListener(MouseListener l) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    public String serialize() {
        throw new UnsupportedOperationException("Seralizing external functions are not upported yet!");
    }

    public void deserialize(String s) {
        throw new UnsupportedOperationException("Seralizing external functions are not upported yet!");
    }

    public Object getObject() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public External clone() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The internal arguments are matched by position against internalInputArgs. The external
     * arguments share one position counter across the inout, then required, then optional groups,
     * so their order in args must follow that. Arguments beyond the declared ones are never
     * checked.
     */
    public void argcheck(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        int argnum = internalArgs.length;
        int pos = 0;
        for (ExternalFunArgInfo arginfo : internalInputArgs) {
            // Fewer internal arguments than declared is an error. Positions in messages are
            // 1-based.
            if (pos == argnum) {
                throw new ExternalFunException("The internal argument (" + (pos + 1) + ") of type '" +
                        arginfo.getArgTypeClass().getName() + " is missing " +
                        "in the external function '" + getFunName() + "'!");
            }

            // The declared class must be among the classes MyUtils.getAllClasses reports for the
            // argument.
            if (!MyUtils.getAllClasses(internalArgs[pos]).contains(arginfo.getArgTypeClass())) {
                throw new ExternalFunException("Internal argument type mismatch in the external function '" +
                        getFunName() + "': argument (" + (pos + 1) + ") needs to be of type '" +
                        arginfo.getArgTypeClass().getName() + "' but an object of " +
                        "the type '" + internalArgs[pos].getClass().getName() + "' with value '" +
                        internalArgs[pos].toString() + "'was found!");
            }

            ++pos;
        }

        argnum = args.size();
        // pos is not reset after the inout loop, so required arguments start right after the inout
        // ones. With 1 inout and 2 required, a list of 2 fails as "argument (3)".
        pos = 0;
        for (ExternalFunArgInfo arginfo : inOutArgs) {
            if (pos == argnum) {
                throw new ExternalFunException("The required inout argument (" + (pos + 1) + ") of type '" +
                        arginfo.getArgTypeClass().getName() + " is missing " +
                        "in the external function '" + getFunName() + "'!");
            }
            if (!MyUtils.getAllClasses(args.get(pos)).contains(arginfo.getArgTypeClass())) {
                throw new ExternalFunException("Required inout argument type mismatch " +
                        "in the external function '" + getFunName() + "': argument (" + (pos + 1) + ") needs to be of type '" +
                        arginfo.getArgTypeClass().getName() + "' but an object of " +
                        "the type '" + args.get(pos).getClass().getName() + "' with value '" +
                        args.get(pos).toString() + "' was found!");
            }
            ++pos;
        }

        for (ExternalFunArgInfo arginfo : requiredInputArgs) {
            if (pos == argnum) {
                throw new ExternalFunException("The required argument (" + (pos + 1) + ") of type '" +
                        arginfo.getArgTypeClass().getName() + " is missing " +
                        "in the external function '" + getFunName() + "'!");
            }
            if (!MyUtils.getAllClasses(args.get(pos)).contains(arginfo.getArgTypeClass())) {
                throw new ExternalFunException("Required argument type mismatch " +
                        "in the external function '" + getFunName() + "': argument (" + (pos + 1) + ") needs to be of type '" +
                        arginfo.getArgTypeClass().getName() + "' but an object of " +
                        "the type '" + args.get(pos).getClass().getName() + "' with value '" +
                        args.get(pos).toString() + "' was found!");
            }
            ++pos;
        }

        // Optional arguments may be left off from the end; checking stops at the first missing one
        // without an error.
        for (ExternalFunArgInfo arginfo : optionalInputArgs) {
            if (pos == argnum) {
                break;
            }
            if (!MyUtils.getAllClasses(args.get(pos)).contains(arginfo.getArgTypeClass())) {
                throw new ExternalFunException("Optional argument type mismatch " +
                        "in the external function '" + getFunName() + "': argument (" + (pos + 1) + ") needs to be of type '" +
                        arginfo.getArgTypeClass().getName() + "' but an object of " +
                        "the type '" + args.get(pos).getClass().getName() + "' with value '" +
                        args.get(pos).toString() + "'was found!");
            }
            ++pos;
        }
    }

    /**
     * Results are checked by position like the inputs. A function may return fewer results than
     * declared, since both loops stop at the end of what was returned. Extra results are not
     * checked.
     */
    public void retcheck(ExternalFunResult ret) throws ExternalFunException {
        Object internalRes[] = ret.getInternalResults();
        ExternalArray externalRes = ret.getExternalResults();

        int argnum = internalRes.length;
        int pos = 0;
        for (ExternalFunArgInfo arginfo : internalOutputArgs) {
            if (pos == argnum) {
                break;
            }
            if (!MyUtils.getAllClasses(internalRes[pos]).contains(arginfo.getArgTypeClass())) {
                throw new ExternalFunException("Internal return type mismatch in the external function '" +
                        getFunName() + "': return (" + (pos + 1) + ") needs to be of type '" +
                        arginfo.getArgTypeClass().getName() + "' but an object of " +
                        "the type '" + internalRes[pos].getClass().getName() + "' was found!");
            }
            ++pos;
        }

        argnum = externalRes.size();
        pos = 0;
        for (ExternalFunArgInfo arginfo : outputArgs) {
            if (pos == argnum) {
                break;
            }
            if (!MyUtils.getAllClasses(externalRes.get(pos)).contains(arginfo.getArgTypeClass())) {
                throw new ExternalFunException("Optional return type mismatch " +
                        "in the external function '" + getFunName() + "': return (" + (pos + 1) + ") needs to be of type '" +
                        arginfo.getArgTypeClass().getName() + "' but an object of " +
                        "the type '" + externalRes.get(pos).getClass().getName() + "' was found!");
            }
            ++pos;
        }
    }

    /**
     * This is final so the checks always wrap internalExecute: arguments are checked before it
     * runs and results after it returns. An ExternalFunException from any step leaves the function
     * unfinished.
     */
    public final ExternalFunResult execute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        argcheck(internalArgs, args);
        ExternalFunResult ret = internalExecute(internalArgs, args);
        retcheck(ret);
        return ret;
    }

    /**
     * Subclasses receive the arguments already checked by argcheck and must return results that
     * pass retcheck.
     */
    public abstract ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException;

    /**
     * This orders by name only, consistent with equals.
     */
    public int compareTo(ExternalFunction ef) {
        return funName.compareTo(ef.funName);
    }
}
