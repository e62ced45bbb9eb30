/*
 * Maps a sequence of literal values to one external output value, printed as input&"output", and
 * stores both under a session node. add writes the input array under 233 and the output under 234
 * only when those entries are missing. get reads them back from the same fields and sets the root
 * id.
 */
package concise.types.usage;

import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.external.objects.ExternalUniqueString;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.atoms.LitVal;

public class LitSubst extends UsageToken {
    /**
     * Registering in a static field ties the class to type id 227 when the class is initialised,
     * so UsageTokenRegistry.getInstance can create it from a stored type id, as LitVar.get does.
     */
    public static final boolean ISREGISTERED = UsageTokenRegistry.register(LitSubst.class, 227);
    
    private UsageTokenArray<LitVal> input;
    private External output;

    public LitSubst() {
        this.input = new UsageTokenArray<>();
        // Starts with an empty input array and an ExternalUniqueString output, so neither field is
        // null after this constructor.
        this.output = new ExternalUniqueString();
    }

    public LitSubst(String input,String output) {
        this();
        this.input.add(new LitVal(input));
        this.output = new ExternalUniqueString(output);
    }    
    
    public LitSubst(UsageTokenArray<LitVal> input, External output) {
        this();
        this.input = input;
        this.output = output;
    }

    public void addInput(LitVal t) {
        input.add(t);
    }
    
    public UsageTokenArray<LitVal> getInput() {
        return input;
    }

    public String getInputString() {
        return input.toString();
    }

    public void setOutput(External output) {
        this.output = output;
    }

    public External getOutput() {
        return output;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(input.toString()).append('&').append('\"').append(output.toString()).append('\"').toString();
    }

    @Override
    public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
        // connectToExisting is given the next free object id as a candidate; a null result means
        // nothing is written and null is returned.
        Integer id = connectToExisting(sess, rootId, fieldId,sess.getNextFreeObjectId());
        if (id != null) {
            SimpleSem s = sess.getSem(id, 233);
            // Checking each field first lets add run again on the same node without writing the
            // input or output twice.
            if (s == null) {
                input.add(sess, id, 233);
            }
            s = sess.getSem(id, 234);
            if (s == null) {
                sess.addSem(new SemTemplate(id, 234, output));
            }
        }
        return id;
    }

    /**
     * Reads the input array and the output value stored under the root.
     */
    @Override
    public void get(Session sess, int rootId) throws UsageException {
        SimpleSem s = sess.getSem(rootId, 233);
        if (s != null) {
            input.get(sess, s.getEntry());
        }
        s = sess.getSem(rootId, 234);
        if (s != null) {
            output = sess.getExternal(s.getEntry());
        }
        setRootId(rootId);
    }

}
