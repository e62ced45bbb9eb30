/*
 * Static front for one shared Registry of external classes, built and filled when the class loads,
 * which maps each class to a numeric id, a short name and a code. On top of those lookups it
 * builds text for users: a usage banner for each external, a sorted listing of mutable and unique
 * externals, and a TypeSystem that gives each registered external its own type plus union types
 * that group them. Both the listing and the type building create a fresh instance of every
 * registered class to query its formats.
 */
package concise.external;

import concise.ConciseApp;
import concise.session.Session;
import concise.types.def.TypeDef;
import concise.types.entries.impl.TypeEntryNothingElse;
import concise.types.entries.impl.TypeEntryUnion;
import concise.types.system.TypeSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

import tools.MyUtils;
import tools.classes.Registry;

public class ExternalRegistry  {

    private static final Registry instance;
    private static boolean ALLCLASSESREGISTERED;

    static {
        // The two package names and the "External" string go to Registry; registerAllClasses runs
        // at once and its result is kept in ALLCLASSESREGISTERED.
        instance = new Registry(new String[]{"concise.external.values","concise.external.objects"},new String[]{"External"});
        ALLCLASSESREGISTERED = instance.registerAllClasses();
    }

    private static Registry getInstance(){
        return instance;
    }

    public static boolean register(Class c,String code){
        return getInstance().register(c,code);
    }

    public static Integer getClassId(Class c){
        return getInstance().getClassId(c);
    }

    public static Integer getClassIdFromCode(String code){
        return getInstance().getClassIdFromCode(code);
    }

    public static Integer getClassId(String shortName){
        return getInstance().getClassId(shortName);
    }

    public static Class findClass(int objectId){
        return getInstance().findClass(objectId);
    }

    public static String getShortName(Class c) {
        return getInstance().getShortName(c);
    }

    public static Class findClass(String shortName){
        return getInstance().findClass(shortName);
    }

    public static ArrayList<Class> getAllRegisteredClasses(){
        return getInstance().getAllRegisteredClasses();
    }

    public static TreeSet<String> getAllRegisteredShortClassNames(){
        return getInstance().getAllRegisteredShortClassNames();
    }

    public static String getClassCode(External obj){
        return getInstance().getClassCode(obj);
    }

    public static String getClassCode(Class c){
        return getInstance().getClassCode(c);
    }

    public static External getInstance(String shortName) throws InstantiationException{
        return (External)getInstance().getInstance(shortName);
    }

    public static External getInstance(int classId) throws InstantiationException{
        return (External)getInstance().getInstance(classId);
    }

    /**
     * For the short name "Name" the dash line has 4+2 = 6 dashes, which gives the banner
     * "!------!", "! Name !", "!------!". The record-sheet format follows, wrapped in
     * [EXT]...[/EXT], then the code-sheet format after the class code and a colon.
     */
    public static String getUsageInfo(External e){
        String name = ExternalRegistry.getShortName(e.getClass());
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < name.length()+2; i++) {
            line.append("-");
        }
        String valueFormat = e.getValueFormat();
        StringBuilder sb = new StringBuilder();
        sb.append("!").append(line).append("!").append("\n")
          .append("! ").append(name).append(" !").append("\n")
          .append("!").append(line).append("!").append("\n")
          .append("! Record sheet input format: ").append(External.EXTERNAL_BEGIN_TAG).append(valueFormat).append(External.EXTERNAL_END_TAG).append("\n")
          .append("! Code sheet input format:   ").append(ExternalRegistry.getClassCode(e.getClass())).append(": ").append(valueFormat);
        String valueFormatInfo = e.getValueFormatInfo();
        // The base class returns an empty info string, so nothing extra is appended unless a
        // subclass overrides it.
        if (valueFormatInfo.length()>0){
            sb.append("\n").append(valueFormatInfo);
        }
        return sb.toString();
    }

    /**
     * Makes two passes over all registered classes, one per section. The TreeSet sorts the lines
     * alphabetically and drops identical ones, and a class that is neither MutableExternal nor
     * UniqueExternal appears in no section.
     */
    public static String getFunListing(){
        StringBuilder sb = new StringBuilder();
        sb.append("************************************* MUTABLE EXTERNALS ****************************\n");
        TreeSet<String> sorted = new TreeSet();
        for (Class c : ExternalRegistry.getAllRegisteredClasses()){
            try {
                // A class that has no id or fails to instantiate throws inside the try, is printed
                // and is skipped.
                External e = ExternalRegistry.getInstance(ExternalRegistry.getClassId(c).intValue());
                if (e instanceof MutableExternal){
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("  ").append(e.getSimpleName()).append(" <").append(ExternalRegistry.getClassCode(e.getClass())).append(";").append(e.getValueFormat()).append(">").append("\n");
                    sorted.add(sb2.toString());
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        for (String s: sorted){
            sb.append(s);
        }
        sb.append("************************************* UNIQUE EXTERNALS ****************************\n");
        sorted = new TreeSet();
        for (Class c : ExternalRegistry.getAllRegisteredClasses()){
            try {
                External e = ExternalRegistry.getInstance(ExternalRegistry.getClassId(c).intValue());
                if (e instanceof UniqueExternal){
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("  ").append(e.getSimpleName()).append(" <").append(ExternalRegistry.getClassCode(e.getClass())).append(";").append(e.getValueFormat()).append(">").append("\n");
                    sorted.add(sb2.toString());
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        for (String s: sorted){
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Each registered class becomes a type named by its short name, holding TypeEntryNothingElse
     * and its usage banner; then three union types are added under the ids 205, 135 and 106 taken
     * from the session.
     */
    public static TypeSystem createTypeSystem(Session sess){
        String systemName = "ExternalTypes";
        int systemId = sess.getAuthId(systemName, 120);
        TypeSystem ts = new TypeSystem(sess, systemId,null);
        String[] head;
        try {
            // The header resource is resolved relative to ConciseApp's package; if reading fails,
            // the type system gets no header comments.
            head = MyUtils.readFile(ConciseApp.class.getResourceAsStream("resources/ExternalTypesHead.txt"),null);
        } catch (IOException ex) {
            head = new String[0];
            ex.printStackTrace();
        }
        ts.setComments(head);
        TreeSet<String> unique = new TreeSet();
        TreeSet<String> mutable = new TreeSet(); 
        for (Class c : ExternalRegistry.getAllRegisteredClasses()){
            String extn = ExternalRegistry.getShortName(c);
            try {
                // Instantiation comes first, so a class that cannot be created gets no type and is
                // in neither union.
                External ext = ExternalRegistry.getInstance(extn);
                TypeDef d = new TypeDef(extn,systemName);
                d.add(new TypeEntryNothingElse());
                d.addComment(ExternalRegistry.getUsageInfo(ext));
                ts.addTypeDef(d);
                if (ext instanceof UniqueExternal){
                    unique.add(extn);
                    continue;
                } else { 
                    mutable.add(extn);
                    continue;
                }
            } catch (InstantiationException ex) {
                ex.printStackTrace();
                continue;
            }
            
        }
        TypeDef d = new TypeDef(sess,205,systemName);
        d.add(new TypeEntryUnion(unique));
        d.addComment("!----------------!\n! UniqueExternal !\n!----------------!");
        ts.addTypeDef(d);
        d = new TypeDef(sess,135,systemName);
        d.add(new TypeEntryUnion(mutable));
        d.addComment("!-----------------!\n! MutableExternal !\n!-----------------!");
        ts.addTypeDef(d);
        d = new TypeDef(sess,106,systemName);
        // The top-level union lists the two union types above by their session names, not the
        // individual externals.
        d.add(new TypeEntryUnion(new String[]{sess.getName(205),sess.getName(135)}));
        d.addComment("!----------!\n! External !\n!----------!");
        ts.addTypeDef(d);
        return ts;
    }

   
}
