/*
 * Describes a sem before it is resolved. The handle, field and entry are each given either as a
 * numeric id or as a name, and the entry may instead be an External object or a RecordUnit. The
 * setters keep each slot in one form at a time, turning text such as "#42" into the id 42. Callers
 * test a slot with the is... methods, read it with the matching getter, and call getSem only after
 * isSem reports every part as an id.
 */
package concise.core.memory;

import concise.external.External;
import concise.records.RecordUnit;

public final class SemTemplate {

    /**
     * Null whenever the handle is held as a name; one element for a plain handle, more for a path.
     */
    private int[] handleIds;
    /**
     * Zero means the field is held by name or not set, which isIdField and isSem both depend on.
     */
    private int fieldId = 0;
    /**
     * Zero likewise means the entry is held in another form or not set.
     */
    private int entryId = 0;
    private Name handleN;
    private SingleName fieldN;
    private SingleName entryN;
    private External entryO;
    private RecordUnit entryR;

    /**
     * Takes the ids of an existing sem, using the handle array returned by getHandles as it is.
     */
    public SemTemplate(Sem s) {
        handleIds = s.getHandles();
        fieldId = s.getField();
        entryId = s.getEntry();
    }

    public SemTemplate(int handle, int field, int entry) {
        handleIds = new int[]{handle};
        fieldId = field;
        entryId = entry;
    }

    /**
     * String parts go through the setters, so "#7" becomes an id while any other text is parsed as
     * a name.
     */
    public SemTemplate(String handle, int field, int entry) {
        setHandle(handle);
        fieldId = field;
        entryId = entry;
    }

    public SemTemplate(String handle, String field, int entry) {
        setHandle(handle);
        setField(field);
        entryId = entry;
    }

    public SemTemplate(String handle, String field, String entry) {
        setHandle(handle);
        setField(field);
        setEntry(entry);
    }

    public SemTemplate(int handle, SingleName field, int entry) {
        handleIds = new int[]{handle};
        setField(field);
        entryId = entry;
    }

    public SemTemplate(Name handle, SingleName field, SingleName entry) {
        setHandle(handle);
        setField(field);
        setEntry(entry);
    }

    public SemTemplate(int handle, String field, String entry) {
        handleIds = new int[]{handle};
        setField(field);
        setEntry(entry);
    }

    public SemTemplate(int handle, String field, int entry) {
        handleIds = new int[]{handle};
        setField(field);
        entryId = entry;
    }

    public SemTemplate(int handle, int field, String entry) {
        handleIds = new int[]{handle};
        fieldId = field;
        setEntry(entry);
    }

    public SemTemplate(String handle, int field, String entry) {
        setHandle(handle);
        fieldId = field;
        setEntry(entry);
    }

    public SemTemplate(int handle, int field, External entry) {
        handleIds = new int[]{handle};
        fieldId = field;
        entryO = entry;
    }

    public SemTemplate(String handle, int field, External entry) {
        setHandle(handle);
        fieldId = field;
        entryO = entry;
    }

    public SemTemplate(int handle, String field, External entry) {
        handleIds = new int[]{handle};
        setField(field);
        entryO = entry;
    }

    public SemTemplate(String handle, String field, External entry) {
        setHandle(handle);
        setField(field);
        entryO = entry;
    }

    public SemTemplate(int handle, int field, RecordUnit entry) {
        handleIds = new int[]{handle};
        fieldId = field;
        entryR = entry;
    }

    public SemTemplate(String handle, int field, RecordUnit entry) {
        setHandle(handle);
        fieldId = field;
        entryR = entry;
    }

    public SemTemplate(int handle, String field, RecordUnit entry) {
        handleIds = new int[]{handle};
        setField(field);
        entryR = entry;
    }

    public SemTemplate(String handle, String field, RecordUnit entry) {
        setHandle(handle);
        setField(field);
        entryR = entry;
    }

    /**
     * Example: "#42" sets the id 42, while "#abc" fails to parse, is caught, and falls through to
     * be parsed as a name. Either way the other form of the handle is cleared.
     */
    public void setHandle(String s) {
        if (s.startsWith("#")) {
            try {
                setHandle(Integer.parseInt(s.substring(1)));
                return;
            } catch (NumberFormatException nfe) {
            }
        }
        // Text with a dot becomes a NameSequence through Name.parse, which is how a multi-step
        // handle is given by name.
        handleN = Name.parse(s);
        this.handleIds = null;
    }

    public void setHandle(Name n) {
        // Checks the name's text, so a Name wrapping "#42" is stored as the id 42 rather than as a
        // name.
        if (n.getName().startsWith("#")) {
            try {
                setHandle(Integer.parseInt(n.getName().substring(1)));
                return;
            } catch (NumberFormatException nfe) {
            }
        }
        handleN = n;
        this.handleIds = null;
    }

    public void setHandle(int id) {
        handleN = null;
        this.handleIds = new int[]{id};
    }

    public void setField(String s) {
        if (s.startsWith("#")) {
            try {
                setField(Integer.parseInt(s.substring(1)));
                return;
            } catch (NumberFormatException nfe) {
            }
        }
        // Unlike the handle, the field is parsed with SingleName.parse, not Name.parse.
        fieldN = SingleName.parse(s);
        fieldId = 0;
    }

    public void setField(SingleName n) {
        if (n.getName().startsWith("#")) {
            try {
                setField(Integer.parseInt(n.getName().substring(1)));
                return;
            } catch (NumberFormatException nfe) {
            }
        }
        fieldN = n;
        fieldId = 0;
    }

    public void setField(int id) {
        fieldN = null;
        fieldId = id;
    }

    /**
     * Each entry setter clears the other entry forms, so at most one of name, External, RecordUnit
     * and non-zero id is set afterwards.
     */
    public void setEntry(String s) {
        if (s.startsWith("#")) {
            try {
                setEntry(Integer.parseInt(s.substring(1)));
                return;
            } catch (NumberFormatException nfe) {
            }
        }
        entryN = SingleName.parse(s);
        entryO = null;
        entryR = null;
        entryId = 0;
    }

    public void setEntry(SingleName n) {
        if (n.getName().startsWith("#")) {
            try {
                setEntry(Integer.parseInt(n.getName().substring(1)));
                return;
            } catch (NumberFormatException nfe) {
            }
        }
        entryN = n;
        entryO = null;
        entryR = null;
        entryId = 0;
    }

    public void setEntry(int id) {
        entryN = null;
        entryO = null;
        entryR = null;
        entryId = id;
    }

    /**
     * entryId is reset to zero, so isSem and isIdEntry report false while a record is held.
     */
    public void setEntry(RecordUnit record) {
        entryN = null;
        entryO = null;
        entryR = record;
        entryId = 0;
    }

    @Override
    public String toString() {
        // Prints names where they are set and ids otherwise; handle ids [3,4], field 5 and entry 9
        // give 3.4.5=9.
        String s = "";
        if (handleN != null) {
            s += handleN + ".";
        } else {
            for (int id : handleIds) {
                s += id + ".";
            }
        }
        if (fieldN != null) {
            s += fieldN;
        } else {
            s += fieldId;
        }
        s += "=";
        if (entryO != null) {
            s += entryO.toString();
        } else if (entryN != null) {
            s += entryN;
        } else {
            s += entryId;
        }
        return s;
    }

    public boolean isSem() {
        // True only when the handle is held as ids and both field and entry are non-zero ids; an
        // External or RecordUnit entry leaves entryId at zero, so it fails.
        return handleIds != null && fieldId != 0 && entryId != 0;
    }

    public Sem getSem() {
        // Call only after isSem: with a name handle, handleIds is null and reading its length
        // throws NullPointerException. One handle gives a SimpleSem, and more give a SemSequence.
        if (handleIds.length == 1) {
            return new SimpleSem(handleIds[0], fieldId, entryId);
        } else {
            return new SemSequence(handleIds, fieldId, entryId);
        }
    }

    public boolean isNameHandle() {
        return handleN != null;
    }

    public Name getHandleName() {
        return handleN;
    }

    public boolean isIdHandle() {
        return handleIds != null;
    }

    public int[] getHandleIds() {
        return handleIds;
    }

    public boolean isNameField() {
        return fieldN != null;
    }

    public SingleName getFieldName() {
        return fieldN;
    }

    public boolean isIdField() {
        return fieldId != 0;
    }

    public int getFieldId() {
        return fieldId;
    }

    public boolean isNameEntry() {
        return entryN != null;
    }

    public SingleName getEntryName() {
        return entryN;
    }

    public boolean isIdEntry() {
        return entryId != 0;
    }

    public int getEntryId() {
        return entryId;
    }

    public boolean isExternalEntry() {
        return entryO != null;
    }

    public External getExternalEntry() {
        return entryO;
    }

    public boolean isRecordEntry() {
        return entryR != null;
    }

    public RecordUnit getRecordEntry() {
        return entryR;
    }
}
