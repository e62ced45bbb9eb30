/*
 * Base for one-way converters between two external classes: convert checks the argument's class,
 * then passes it to the subclass's internalConvert, which does the actual conversion.
 */
package concise.external;

public abstract class ExternalConverter {

    public String getSimpleName(){
        return this.getClass().getSimpleName().replace("External", "");
    }

    public External convert(External obj) throws ExternalConversionException{
        // Requires an exact class match, so a subclass of the from-class is rejected.
        if (!obj.getClass().equals(this.getFromClass())){
            throw new ExternalConversionException("External converter: "+getSimpleName()+" wrong from argument:"+obj.getClass().getSimpleName()+", needed:"+this.getFromClass().getSimpleName());
        }
        return internalConvert(obj);

    } 

    public abstract Class getFromClass();
    public abstract Class getToClass();
    protected abstract External internalConvert(External obj) throws ExternalConversionException;
}
