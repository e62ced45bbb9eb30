package concise.types;

import concise.records.RecordUnit;

/**
 * A special exception for type checking that adds
 * knowledge about the failed field/record.
 */
public class TypeCheckException extends TypeException
{

/**
 * The record that failed
 */
private RecordUnit record;

/**
 * The name of the field that failed
 */
private String field;

/**
 * Creates a new exception
 *
 * @param record the failed record
 * @param field the name of the field that failed
 */
public TypeCheckException(RecordUnit record, String field)
{
	// record.getEntryString() is evaluated while building the message, so a null record raises
	// NullPointerException before this exception exists.
	super("Failed to type check the field:"+field+" of the record "+record.getEntryString());
	this.record=record;
	this.field=field;
}

/**
 * Creates a new exception for a record whose type could not be found
 *
 * @param record the failed record
 */
public TypeCheckException(RecordUnit record)
{
	super("Failed to find the type '"+record.getTypeName()+"' of the record '"+record.getEntryString()+"'");
	this.record=record;
	// Only this constructor leaves field null, so a null getField() means the record's type was
	// not found.
	this.field=null;
}

/**
 * Gets the name of the failed field.
 *
 * @return the name of the failed field
 */
public String getField()
{
	return field;
}

/**
 * Gets the failed record
 *
 * @return the failed record
 */
public RecordUnit getRecord()
{
	return record;
}
}
