/*
 * Base class for functions that style or write text. Each constructor adds two internal arguments,
 * an attribute set and a document, both as inputs and as outputs. internalExecute casts them in
 * that order and hands them to the subclass's execute. The TextReturn it gets back becomes the
 * function's result.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

public abstract class TextFun extends ExternalFunction {
    /**
     * For functions that take no script arguments. The three argument lists are passed as null.
     */
    public TextFun(String name, String shortComment, String longComment) {
        this(name, shortComment, longComment, null, null, null);
    }

    public TextFun(String name, String shortComment, String longComment, ExternalFunArgInfo[] inOutArgs,
                   ExternalFunArgInfo[] requiredInputArgs, ExternalFunArgInfo[] optionalInputArgs) {
        super(name, shortComment, longComment, new ExternalFunArgInfo[]{
                new ExternalFunArgInfo(SimpleAttributeSet.class, "attributes"),
                new ExternalFunArgInfo(StyledDocument.class, "document")
        }, inOutArgs, requiredInputArgs, optionalInputArgs, new ExternalFunArgInfo[]{
                new ExternalFunArgInfo(SimpleAttributeSet.class, "attributes"),
                new ExternalFunArgInfo(StyledDocument.class, "document")
        }, null);
    }

    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // internalArgs must hold the attribute set at index 0 and the document at index 1,
        // matching the order declared in the constructor; otherwise the casts throw
        // ClassCastException.
        TextReturn tr = execute((SimpleAttributeSet) internalArgs[0], (StyledDocument) internalArgs[1], args);
        // Only the non-null values in the TextReturn are passed on. An empty ExternalArray fills
        // the second part of the result.
        return new ExternalFunResult(tr.getReturns(), new ExternalArray());
    }

    public abstract TextReturn execute(SimpleAttributeSet as, StyledDocument sd, ExternalArray args)
            throws ExternalFunException;
}
