/*
 * Abstract base for a named, typed record tree, with one subclass for a plain value and one for a
 * list of child records. Trees are built either from session data by createRecord or from the text
 * form name(type)> ... < by parse. They turn back into indented text through toString and write,
 * where each subclass does its own layout. The static add checks that a root sem is given before
 * handing the record to its subclass, which stores it in the session.
 */
package concise.develop;

import concise.core.ConciseException;
import concise.core.memory.SemanticMemory;
import concise.core.memory.SimpleSem;
import concise.records.RecordException;
import concise.session.Session;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.ArrayList;

import tools.MyUtils;

/**A class to store simple data and/or a data tree structure.
 */
public abstract class Record {

    protected final static String EXTERNAL_BEGIN_TAG = "[EXT]";
    protected final static String EXTERNAL_END_TAG = "[/EXT]";
    protected final static String BASE64TAG = "[BASE64]";
    protected String name;
    protected String type;

    public abstract boolean isValid();
    
    public Record(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
    
    public static Record createRecord(int rootId) {
        // Fetches the sems and the name of the given entry from the session and builds the tree
        // rooted at that id.
        return createRecord(Session.getInstance().getRecord(rootId), Session.getInstance().getName(rootId), rootId);
    }

    private static ArrayList<SimpleSem> processed = new ArrayList();

    /**
     * The passed list is changed in place: the root's children and its field-1 sem are removed
     * from it. The entry of that field-1 sem names the type, and "?" is used when there is none.
     * With no children the result is a leaf, whose value is the serialized external object when
     * the session marks the id as external, and the entry's name otherwise. Each child becomes a
     * record named after its field and built recursively from the sems that the reduced memory
     * holds for the child's entry.
     */
    public static Record createRecord(ArrayList<SimpleSem> record, String name, int rootId) {
        Session sess = Session.getInstance();
        SemanticMemory rsm = new SemanticMemory(record);
        ArrayList<SimpleSem> children = rsm.getChildren(rootId, new int[]{1});
        record.removeAll(children);
        SimpleSem typeSem = rsm.getSem(rootId, 1);
        record.remove(typeSem);
        String type = typeSem != null ? sess.getName(typeSem.getEntry()) : "?";
        Record rec;
        if (children.isEmpty()) {
            if (sess.isExternal(rootId)) {
                rec = new SimpleRecord(name, type, sess.getExternal(rootId).serialize());
            } else {
                rec = new SimpleRecord(name, type, sess.getName(rootId));
            }
        } else {
            ArrayList<Record> records = new ArrayList();
            rsm = new SemanticMemory(record);
            for (SimpleSem s : children) {
                if (rsm.contains(s)) {
                    System.exit(0);
                } else {
                    processed.add(s);
                }
                records.add(createRecord(rsm.getRecord(s.getEntry(), false), sess.getName(s.getField()), s.getEntry()));
            }
            rec = new ComplexRecord(name, type, records);
        }
        return rec;
    }

    protected abstract ArrayList<Record> getSubRecords();

    @Override
    public String toString() {
        return toString("").toString();
    }

    protected abstract StringBuffer toString(String spaces);

    public void write(OutputStreamWriter b) throws IOException {
        write(b, "");
    }

    protected abstract void write(OutputStreamWriter b, String spaces) throws IOException;

    /**
     * For example, "a(T)>b(U)>x<<" gives name a and type T, then strips the first '>' and the last
     * '<', leaving the body "b(U)>x<". A '>' inside the name is rejected.
     */
    public static Record parse(String recordSpec) throws ParseException {
        StringBuffer s = new StringBuffer(MyUtils.removeChars(recordSpec, 2, " "));
        int ind = s.indexOf("(");
        if (ind != -1) {
            String name = MyUtils.removeChars(s.substring(0, ind), 2, " \n");
            s.delete(0, ind);
            ind = name.indexOf(">");
            if (ind != -1) {
                throw new ParseException("Invalid record specification found:" + name.substring(0, ind), 0);
            }
            ind = s.indexOf(")");
            if (ind != -1) {
                String type = MyUtils.removeChars(s.substring(1, ind), 2, " ");
                ArrayList<Record> entries = new ArrayList<Record>();
                s.delete(0, ind + 1);
                ind = s.indexOf(">");
                s.delete(0, ind + 1);
                ind = s.lastIndexOf("<");
                if (ind == -1) {
                    throw new ParseException("Failed to parse the record:" + recordSpec, 0);
                }
                s.delete(ind, s.length());
                // parse and create simple and complex records
                StringBuffer b;
                // The body is split into entries by counting brackets: each '>' met before the
                // next '<' adds one and each '<' subtracts one, and an entry ends when the count
                // returns to 0. Thus "b(U)>x<" is a single entry. A '<' that drives the count
                // below 0 is a bracketing error.
                while (s.length() > 0) {
                    int count = 0;
                    b = new StringBuffer();
                    while (true) {
                        int lbrace = s.indexOf(">");
                        int rbrace = s.indexOf("<");
                        if (lbrace == -1 && rbrace == -1) {
                            ind = s.length() - 1;
                        } else if (lbrace != -1 && (rbrace == -1 || lbrace < rbrace)) {
                            ind = lbrace;
                            count++;
                        } else {
                            ind = rbrace;
                            count--;
                        }
                        if (count < 0 || ind == -1 && count > 0) {
                            throw new ParseException("Invalid bracketing found in the record:\n'" + recordSpec + "'\nremain:'" + s + "'\nbracket count:" + count, 0);
                        }
                        b.append(s.substring(0, ind + 1));
                        s.delete(0, ind + 1);
                        if (count == 0) {
                            b = new StringBuffer(MyUtils.removeChars(b.toString(), 2, " \n"));
                            // omit first '>' and last '<' in the case of a complex entry
                            if (b.length() > 1 && b.charAt(0) == '>') {
                                b.delete(0, 1);
                                b.delete(b.length() - 1, b.length());
                            }
                            b = new StringBuffer(MyUtils.removeChars(b.toString(), 2, " "));
                            ind = b.indexOf(">");
                            // An entry with no '>' is a bare value, stored under the enclosing
                            // record's name and type.
                            if (ind == -1) {
                                entries.add(new SimpleRecord(name, type, MyUtils.removeChars(b.toString(), 2, " \n")));
                            } else {
                                // An entry with exactly one '>' is a leaf name(type)>data<:
                                // "b(U)>x<" yields name b, type U and data x. More '>' signs mean
                                // a nested complex record, which is parsed recursively.
                                if (!b.substring(ind + 1).contains(">")) {
                                    ind = b.indexOf("(");
                                    int ind2 = b.indexOf(")");
                                    String n = MyUtils.removeChars(b.substring(0, ind), 2, " \n");
                                    String t = MyUtils.removeChars(b.substring(ind + 1, ind2), 2, " ");
                                    String d = MyUtils.removeChars(b.substring(b.indexOf(">") + 1, b.indexOf("<")), 2, " \n");
                                    entries.add(new SimpleRecord(n, t, d));
                                } else {
                                    String s2 = b.toString();
                                    b = null;
                                    entries.add(Record.parse(s2));
                                }
                            }
                            s = new StringBuffer(MyUtils.removeChars(s.toString(), 2, " \n"));
                            break;
                        }
                    }
                }
                return new ComplexRecord(name, type, entries);
            }
        }
        throw new ParseException("Failed to parse the record:" + recordSpec, 0);
    }
    
    protected abstract Integer add(Session sess, SimpleSem rootSem) throws ConciseException;
    
    public static Integer add(Session sess, Record rec, SimpleSem rootSem) throws ConciseException {
        // A null root sem fails with RecordException before anything is added; otherwise the
        // subclass stores the record and its id is returned.
        if (rootSem == null) throw new concise.records.RecordException("Empty root sem found for the record \"" + rec.name + "\" !");
        return rec.add(sess, rootSem);
    }
}
