/*
 * Leaf record holding one data string of a given type, which it can print, write with [EXT]
 * markers and add to a session as a single sem. Data starting with [BASE64] is stored as the
 * result of passing the rest, without the marker, to Base64Coder.decodeString.
 */
package concise.develop;

import concise.core.ConciseException;
import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.records.RecordException;
import concise.session.Session;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import tools.math.Base64Coder;

public class SimpleRecord extends Record
{
    private String data;

    public SimpleRecord(String name, String type, String data)
    {
        super(name, type);
        if (data.startsWith("[BASE64]"))
            this.data = Base64Coder.decodeString(data.substring("[BASE64]".length()));
        else
            this.data = data;
    }

    public String getData() throws InstantiationException
    {
        return data;
    }

    @Override
    protected ArrayList<Record> getSubRecords()
    {
        return new ArrayList<Record>();
    }

    /**
     * A record needs a name, which may be empty, and a non-empty type.
     */
    @Override
    public boolean isValid()
    {
        return (name != null)&&(type != null)&&(!type.isEmpty());
    }

    @Override
    protected StringBuffer toString(String spaces)
    {
        StringBuffer b = new StringBuffer();
        if (isValid())
            b.append(spaces).append(name).append("(").append(type).append(")>").append(data).append("\n").append(spaces).append("<");
        else
            b.append("Invalid Record");
        return b;
    }
    @Override
    protected void write(OutputStreamWriter b, String spaces) throws IOException
    {
        if (isValid())
        {
            b.write(spaces);
            b.write(name);
            b.write("(");
            b.write(type);
            b.write(")>");
            // Unlike toString, the written form wraps the data in [EXT] and [/EXT].
            b.write("[EXT]");
            b.write(data);
            b.write("[/EXT]");
            b.write("\n");
            b.write(spaces);
            b.write("<");
        }
        else
            b.write("Invalid Record");
    }

    @Override
    protected Integer add(Session sess, SimpleSem rootSem) throws ConciseException
    {
        Integer rootId = rootSem.getEntry();
        // Type "Name" and types with no registered External class store the data as plain text:
        // under the field name on the root entry, or, for an unnamed record, as handle, handle,
        // data on the root sem's handle. setType then runs after either branch on the new sem's
        // entry.
        if (type.equals("Name") || (ExternalRegistry.findClass(type) == null))
        {
            Sem s;
            if ((name != null)&&(! name.isEmpty()))
                s = sess.addSem(new SemTemplate(rootId, name, data));
            else
                s = sess.addSem(new SemTemplate(rootSem.getHandle(),rootSem.getHandle(),data));
                sess.setType(s.getEntry(), type);

        }
        else
            try {
                // Other types are instantiated from the registry and filled by deserialize; any
                // exception here, including one from addSem, is rethrown as a RecordException
                // naming the data and type.
                External ex = ExternalRegistry.getInstance(type);
                ex.deserialize(data);
               if ((name != null)&&(! name.isEmpty()))
                    sess.addSem(new SemTemplate(rootId, name, ex));
                else
                    sess.addSem(new SemTemplate(rootSem.getHandle(),rootSem.getHandle(),ex));
            } catch (Exception ex) {
                throw new RecordException("Failed to desrialize the external data \""+data+"\" of type "+type+"!");
            }
        // Returns null on every path that does not throw.
        return null;
    }

}
