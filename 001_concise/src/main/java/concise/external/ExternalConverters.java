/*
 * Static table of converters, keyed by the registry ids of their source and target external
 * classes and stored as a two-level map from source id to target id. register fills the table,
 * getConverter looks one up, and convert finds one and runs it. The converter package is loaded
 * once during class initialization.
 */
package concise.external;

import java.util.ArrayList;
import java.util.HashMap;

import tools.MyUtils;

public final class ExternalConverters {

    // from, to, converter
    private static HashMap<Integer,HashMap<Integer,ExternalConverter>> converterTable;

    static {
        converterTable = new HashMap();
    }

    /**
     * Declared after the static block, so the table exists before the converter package is loaded;
     * the flag is false if that loading threw.
     */
    public static boolean ALLEXTERNALCONVERTERSREGISTERED = registerAllConverters();

    public static boolean register(ExternalConverter conv){
        Class fromClass = conv.getFromClass();
        Class toClass = conv.getToClass();
        Integer fromId = ExternalRegistry.getClassId(fromClass);
        Integer toId = ExternalRegistry.getClassId(toClass);
        // Converters whose classes the external registry does not know are refused.
        if (fromId == null || toId == null){
            return false;
        }
        HashMap<Integer,ExternalConverter> row = converterTable.get(fromId);
        if (row == null){
            row = new HashMap();
        }
        if (!row.containsKey(toId)){
            row.put(toId,conv);
            converterTable.put(fromId,row);
            return true;
        } else {
            System.err.print("Warning: multiple registration of the external converter '"+conv.getSimpleName()+"' found!");
            return true;
        }
       

    }

    public static ExternalConverter getConverter(Class from,Class to) throws ExternalConversionException{
        Integer fromId = ExternalRegistry.getClassId(from);
        Integer toId = ExternalRegistry.getClassId(to);
        if (fromId != null && toId != null){
            HashMap<Integer,ExternalConverter> row = converterTable.get(fromId);
            if (row != null){
                // Returns null when the source has a row but no entry for the target; only unknown
                // ids or a missing row throw.
                return row.get(toId);
            }   
        }
        throw new ExternalConversionException("No converter from "+from.getSimpleName()+" to "+to.getSimpleName()+" registered!");
        
    }

    public static External convert(External o,Class to) throws ExternalConversionException{
        ExternalConverter conv = getConverter(o.getClass(),to);
        if (conv == null){
            throw new ExternalConversionException("No 'External"+o.getSimpleName()+"To"+to.getSimpleName().replace("External","")+"' converter exists!");
        }
        return conv.convert(o);
    }

    private static boolean registerAllConverters(){
        try {
            MyUtils.getClassesForPackage("concise.external.convert");
            return true;
        } catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The order follows HashMap iteration and is unspecified.
     */
    public static ArrayList<ExternalConverter> getAllRegisteredCoverters(){
        ArrayList<ExternalConverter> convs = new ArrayList();
        for (HashMap<Integer, ExternalConverter> cs : converterTable.values()) {
            convs.addAll(cs.values());
        }
        return convs;
    }

    private ExternalConverters(){}
}
