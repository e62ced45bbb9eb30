/*
 * Holds a named, typed record whose value is a list of child records, and renders, writes or
 * stores that tree recursively. The text form is name(type)> followed by the children, each
 * indented two spaces deeper than its parent, and then a closing '<'. Both toString and write
 * print "Invalid Record" instead when isValid fails. When the name is non-empty, add creates one
 * typed sem for this record under the root sem and passes that sem on as the parent of every
 * child.
 */
package concise.develop;

import concise.core.ConciseException;
import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeCheckException;
import concise.types.system.TypeSystem;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/** Represents data entries which themselves contain one or more data entries.
 */
public class ComplexRecord extends Record {

    private ArrayList<Record> entries;

    public ComplexRecord(String name, String type, ArrayList<Record> entries) {
        super(name, type);
        this.entries = entries;
    }

    @Override
    protected ArrayList<Record> getSubRecords() {
        return entries;
    }

    /**
     * The name may be empty but not null. The type must be non-empty, and at least one child is
     * required.
     */
    public boolean isValid() {
        return name != null && type != null && !type.isEmpty() && !entries.isEmpty();
    }
    
    @Override
    protected StringBuffer toString(String spaces) {
        StringBuffer b = new StringBuffer();
        if (isValid()) {
            b.append(spaces).append(name).append("(").append(type).append(")>\n");
            String spaces2 = spaces + "  ";
            for (int i = 0; i < entries.size(); i++) {
                b.append(entries.get(i).toString(spaces2));
                if (i < entries.size() - 1) {
                    b.append("\n");
                }
            }
            // When the last line has no '(' but has a '<', it is the closing line of a nested
            // complex child, and it is merged with this record's own closing. For example, a last
            // child ending in "\n  <" under a parent with spaces "" becomes "< <", with no extra
            // line.
            int ind = b.lastIndexOf("\n");
            if (ind != -1) {
                String s = b.substring(ind + 1);
                int ind2 = s.indexOf('<');
                if (s.indexOf("(") == -1 && ind2 != -1) {
                    return b.delete(ind + 1, b.length()).append(spaces).append("< ").append(s.substring(ind2));
                }
            }
            // Otherwise the closing '<' goes on its own line at this record's indentation.
            return b.append("\n").append(spaces).append("<");
        }
        return b.append("Invalid Record");
    }

    @Override
    protected void write(OutputStreamWriter b, String spaces) throws IOException {
        // Produces the same layout as toString, except that the closing '<' always goes on its own
        // line and nested closings are never merged.
        if (isValid()) {
            b.write(spaces);
            b.write(name);
            b.write("(");
            b.write(type);
            b.write(")>\n");
            String spaces2 = spaces + "  ";
            for (int i = 0; i < entries.size(); i++) {
                Record r = entries.get(i);
                r.write(b, spaces2);
                if (i < entries.size() - 1) {
                    b.write("\n");
                }
            }
            b.write("\n");
            b.write(spaces);
            b.write("<");
        } else {
            b.write("Invalid Record");
        }
    }

    public void typeCheck(TypeSystem typeSystem, String requiredType) throws TypeCheckException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected Integer add(Session sess, SimpleSem rootSem) throws ConciseException {
        Integer rootId = rootSem.getEntry();
        // Only a named record gets its own sem: it is added under the root entry, with the name id
        // as field and the type's name id as type. A new SimpleSem (old root, name, new id) then
        // becomes the parent for the children. An unnamed record places its children directly
        // under the given root sem.
        if (name != null && !name.isEmpty()) {
            int nameId = sess.getNameId(name);
            int oldRootId = rootId;
            rootId = sess.addTypedSem(rootId, nameId, sess.getNameId(type));
            rootSem = new SimpleSem(oldRootId, nameId, rootId);
        }
        for (Record rec : entries) {
            rec.add(sess, rootSem);
        }
        // Returns the new entry id, or the root sem's entry when no sem was created.
        return rootId;

    }
}
