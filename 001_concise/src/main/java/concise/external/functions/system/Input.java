/*
 * Asks the user for a line of text in a modal input dialog and returns it as a string. The
 * question is required, while prefilled text and a window title may follow in that order. The
 * dialog result is turned into a single ExternalString return value.
 */
package concise.external.functions.system;

import concise.external.External;
import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalString;

import javax.swing.JOptionPane;

public class Input extends ExternalFunction{
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new Input());

    public Input() {
        super("input",
                "Display a small input window with an optional title, the given question,"+
                        " an input field containing"+
                        "the given optional text, and an ok and a cancel button."+
                        "The input text or an empty text for cancel is "+
                        " returned",
                "",
                null,
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(External.class, "question")},
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(External.class, "text"),
                                         new ExternalFunArgInfo(External.class, "title")},
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalString.class,"text")});
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Only the question is mandatory; a title in third position cannot be given without a text
        // argument before it.
        if (args.size()<=0 || !(args.get(0) instanceof External))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        String question=args.get(0).toString();
        String text="";
        // If the second argument is missing, the field starts empty.
        if(args.size()>1 && args.get(1) instanceof External)
            text=args.get(1).toString();
        String title="";
        if(args.size()>2 && args.get(2) instanceof External)
            title=args.get(2).toString();
        // Passing null selection values makes the dialog show a free text field prefilled with
        // text instead of a choice list.
        Object o=JOptionPane.showInputDialog(null,
                question,
                title,
                JOptionPane.QUESTION_MESSAGE,
                null,null,text);
        // Cancel or closing the window returns null, which maps to an empty string, so a cancel
        // cannot be told apart from an empty entry.
        if(o!=null)
            text=o.toString();
        else
            text="";
        return new ExternalFunResult(new Object[0],new ExternalArray(new ExternalString(text)));
    }

}
