/*
 * Value object for a path of name ids from a handle through a sequence of fields to an entry, for
 * example handle a, fields b and c, entry d. String arguments become ids through the
 * ExternalTable's putName, and the table's getName turns ids back into text for toString. equals
 * and hashCode use only the ids, never the table.
 */
package concise.develop;

import concise.external.ExternalTable;

import java.util.Arrays;

public class SemSequence
{
    private ExternalTable cc;
    private int handle;
    private int entry;
    private int[] fields;

    /**
     * The last vararg is the entry and the earlier ones are the fields; a call with no trailing
     * values throws ArrayIndexOutOfBoundsException.
     */
    public SemSequence(ExternalTable cc, int handle, int ... fieldsAndEntry)
    {
        this.cc = cc;
        this.handle = handle;
        entry = fieldsAndEntry[fieldsAndEntry.length-1];
        fields = Arrays.copyOf(fieldsAndEntry, fieldsAndEntry.length-1);
    }

    /**
     * Int field arrays are stored as given, not copied, so later changes by the caller show
     * through; setFields and getFields share the array the same way.
     */
    public SemSequence(ExternalTable cc, int handle, int entry, int ... fields)
    {
        this.cc = cc;
        this.handle = handle;
        this.fields = fields;
        this.entry = entry;
    }

    public SemSequence(ExternalTable cc, String handle, int entry, int ... fields)
    {
        this.cc = cc;
        this.handle = cc.putName(handle);
        this.fields = fields;
        this.entry = entry;
    }

    /**
     * Field names are put into the table in order, so fields[i] is the id of the i-th name.
     */
    public SemSequence(ExternalTable cc, int handle, int entry, String ... fields)
    {
        this.cc = cc;
        this.handle = handle;
        this.fields = new int[fields.length];
        for (int i = 0; i < fields.length; i++)
            this.fields[i] = cc.putName(fields[i]);
        this.entry = entry;
    }

    public SemSequence(ExternalTable cc, int handle, String entry, int ... fields)
    {
        this.cc = cc;
        this.handle = handle;
        this.fields = fields;
        this.entry = cc.putName(entry);
    }

    public SemSequence(ExternalTable cc, String handle, int entry, String... fields)
    {
        this.cc = cc;
        this.handle = cc.putName(handle);
        this.fields = new int[fields.length];
        for (int i = 0; i < fields.length; i++)
            this.fields[i] = cc.putName(fields[i]);
        this.entry = entry;
    }

    public SemSequence(ExternalTable cc, String handle, String entry, int... fields)
    {
        this.cc = cc;
        this.handle = cc.putName(handle);
        this.fields = fields;
        this.entry = cc.putName(entry);
    }

    public SemSequence(ExternalTable cc, int handle, String entry, String... fields)
    {
        this.cc = cc;
        this.handle = handle;
        this.fields = new int[fields.length];
        for (int i = 0; i < fields.length; i++)
            this.fields[i] = cc.putName(fields[i]);
        this.entry = cc.putName(entry);
    }

    public SemSequence(ExternalTable cc, String handle, String entry, String... fields)
    {
        this.cc = cc;
        this.handle = cc.putName(handle);
        this.fields = new int[fields.length];
        for (int i = 0; i < fields.length; i++)
            this.fields[i] = cc.putName(fields[i]);
        this.entry = cc.putName(entry);
    }

    @Override
    public String toString()
    {
        // Renders as handle.field1.field2=entry, for example a.b.c=d; with no fields it is a=d.
        String s = getHandleString();
        for (int i = 0; i < fields.length; i++)
            s = s + "." + getFieldString(i);
        return s + "=" + getEntryString();
    }

    public int getHandle()
    {
        return handle;
    }

    public String getHandleString()
    {
        return cc.getName(handle);
    }

    public int[] getFields()
    {
        return fields;
    }

    public int getFieldNum()
    {
        return fields.length;
    }

    public int getField(int fieldnum)
    {
        return fields[fieldnum];
    }

    public String getFieldString(int fieldnum)
    {
        return cc.getName(fields[fieldnum]);
    }

    public int getEntry()
    {
        return entry;
    }

    public String getEntryString()
    {
        return cc.getName(entry);
    }

    public void setHandle(int handle)
    {
        this.handle = handle;
    }

    public void setFields(int[] fields)
    {
        this.fields = fields;
    }

    public void setEntry(int entry)
    {
        this.entry = entry;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof SemSequence)
        {
            SemSequence s = (SemSequence)o;
            // Equal when handle, entry and every field id match in order; the table itself is not
            // compared.
            boolean eq = (s.handle == handle)&&(s.entry == entry)&&(s.getFieldNum() == getFieldNum());
            for (int i = 0; (eq)&&(i < getFieldNum()); i++)
                eq = s.getField(i) == getField(i);
            return eq;
        }
        else
            return false;
    }

    @Override
    public int hashCode()
    {
        // Combines the same ids that equals compares, so equal sequences get equal hashes.
        int hash = 5;
        hash = 37 * hash + this.handle;
        hash = 37 * hash + this.entry;
        hash = 37 * hash + Arrays.hashCode(this.fields);
        return hash;
    }

}
