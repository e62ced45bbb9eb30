/*
 * Provides an ordered list of usage tokens that is itself a usage token, plus the parser that
 * turns usage text into a tree of such tokens. In the session an array is a chain of nodes. Each
 * node holds one element under that element's class id, or under dataNameId when set, and links to
 * the next node through field joinerNameId. add writes this chain and get follows it. parse reads
 * the text one character at a time, with '&' and '#' prefixes selecting literals, variables,
 * literal ids and functions, and keeps stacks for nested function calls.
 */
package concise.types.usage;

import concise.core.memory.SimpleSem;
import concise.external.values.ExternalDouble;
import concise.external.values.ExternalInteger;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.atoms.CatVarId;
import concise.types.usage.atoms.CatVarName;
import concise.types.usage.atoms.CatVarRec;
import concise.types.usage.atoms.FunArgs;
import concise.types.usage.atoms.Function;
import concise.types.usage.atoms.LitId;
import concise.types.usage.atoms.LitVal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeSet;

public class UsageTokenArray<T extends UsageToken> extends UsageToken implements Iterable<T>{
    
    public static final boolean ISREGISTERED = UsageTokenRegistry.register(UsageTokenArray.class, 56);
    
    private ArrayList<T> tokens = new ArrayList();
    /**
     * Field that links one chain node to the next; the no-argument constructor uses 138.
     */
    private int joinerNameId;
    /**
     * When null, the default, each element is stored under its own registered class id; otherwise
     * every element is stored under this field.
     */
    private Integer dataNameId;
    
    public UsageTokenArray() {
        this(138, null);
    }
    
    public UsageTokenArray(int joinerNameId, Integer dataNameId) {
        this.joinerNameId = joinerNameId;
        this.dataNameId = dataNameId;
    }
    
    public ArrayList<T> getAll() {
        return tokens;
    }
    
    public void set(ArrayList<T> t) {
        tokens = t;
    }
    
    public void add(T t) {
        tokens.add(t);
    }
    
    public void addAll(UsageTokenArray<T> ta) {
        tokens.addAll(ta.tokens);
    }

    /**
     * An array argument is merged element by element into this one; any other token is appended as
     * a single element.
     */
    public void addAll(T t) {
        if(t instanceof UsageTokenArray) {
            addAll((UsageTokenArray)t);
        } else {
            add(t);
        }
    }
    
    public T get(int index) {
        return tokens.get(index);
    }

    public T remove(int index) {
        return tokens.remove(index);
    }
    
    public boolean isEmpty() {
        return tokens.isEmpty();
    }
    
    public int size() {
        return tokens.size();
    }

    @Override
    public Iterator<T> iterator() {
        return tokens.iterator();
    }
    
    @Override
    public String toString() {
        return toString(" ");
    }

    /**
     * The separator goes only between elements, and a null or empty separator joins them directly.
     * Example: [a, b, c] with ", " gives "a, b, c".
     */
    public String toString(String separator) {
        StringBuilder sb = new StringBuilder();
        Iterator<T> it = iterator();
        while(it.hasNext()) {
            sb.append(it.next());        
            if(separator != null && !separator.isEmpty() && it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null without writing anything when connectToExisting reports the array was already
     * linked. Otherwise element i is written at the current node. If more elements follow, the
     * chain moves on to the joiner child. An existing joiner child is reused after its old
     * children are removed and it is typed again, so elements from an earlier write do not remain.
     * After the last element, any leftover joiner link is removed so a previously longer chain
     * loses its tail. Three elements give: first node e0 -> n1 holding e1 -> n2 holding e2. The
     * first node's id is returned.
     */
    @Override
    public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
        
        Integer id = connectToExisting(sess, rootId, fieldId, sess.getNextFreeObjectId());
        
        if(id != null) {
            rootId = id;
            setType(sess, id);
            
            for(int i=0; i<size(); i++) {
                T t = get(i);
                if(dataNameId != null) {
                    t.add(sess, id, dataNameId);
                } else {
                    Integer classId = UsageTokenRegistry.getClassId(t.getClass());
                    // Without dataNameId the field comes from the registry, so an element of an
                    // unregistered class cannot be stored.
                    if(classId == null) {
                        throw new UsageException("Unregistered usage class '"+t.getClass().getName()+"' found");
                    }
                    t.add(sess, id, classId);                    
                }
                if(i<size()-1) {
                    SimpleSem s = sess.getSem(id, joinerNameId);
                    if(s == null) {
                        id = sess.addSem(id, joinerNameId, sess.getNextFreeObjectId()).getEntry();
                        setType(sess, id);
                    } else {
                        id = s.getEntry();
                        for(SimpleSem child : sess.getChildren(id)) {
                            sess.removeSem(child);
                        }
                        setType(sess, id);
                    }
                } else {
                    if(sess.getSem(id, joinerNameId) != null) {
                        sess.removeSem(sess.getSem(id, joinerNameId));
                    }
                }
            }            
            return rootId;
        } 
        return null;
    }
    
    @Override
    public void get(Session sess, int rootId) throws UsageException {
        get(sess, rootId, null);
    }
    
    /**
     * Follows the chain from rootId while each node carries this class's registered type. Every
     * child field that is neither the joiner nor in excludeFields is treated as a registry class
     * id. That class is instantiated, filled recursively and appended. The loop ends at a node
     * with a different type or no type, or where no joiner link exists. Elements are appended to
     * any that are already present, in chain order.
     */
    public void get(Session sess, int rootId, int excludeFields[]) throws UsageException {
        setRootId(rootId);
        TreeSet<Integer> ef = new TreeSet<Integer>();
        if(excludeFields != null) {
            for(int i : excludeFields) {
                ef.add(i);
            }
        }
            
        Integer currentId = rootId;
        int typeId = UsageTokenRegistry.getClassId(getClass());
        while(currentId != null && sess.getTypeId(currentId) != null && sess.getTypeId(currentId) == typeId) {
            for(SimpleSem s : sess.getChildrenExcludingType(currentId)) {
                int fieldId = s.getField();
                if(joinerNameId != fieldId && !ef.contains(fieldId)) {
                    try {
                        T entry = (T) UsageTokenRegistry.getInstance(fieldId);
                        entry.get(sess, s.getEntry());
                        add(entry);
                    } catch(InstantiationException ex) {
                        throw new UsageException("Error creating the array data class:"+ sess.getString(fieldId) +" in "+getClass().getName()+", cause:"+ex.toString());
                    }
                }
            }
            currentId = sess.getEntry(currentId, joinerNameId);
        }
    }
    
    
    /**
     * Returns the top-level array. A null fieldNames accepts any categorical variable name, and
     * every "##name" must be found in lvs. Example: "#x + 1" gives CatVarRec x, LitVal '+' and
     * LitVal 1, with the spaces dropped.
     */
    public static UsageTokenArray parse(String usageString, TargetLabels targetLabels, ArrayList<String> fieldNames, LitVars lvs) throws TypeException {
        TreeSet<String> specWords = new TreeSet(Arrays.asList(UsageConstants.SPECIALWORDS));
        
        boolean inCommand = false, inSpecial = false;
        UsageTokenArray u = new UsageTokenArray();
        // Tokens go into current, which is u at top level or the argument collector of the
        // innermost open function.
        UsageTokenArray current = u;
        
        // At most one of these is non-null at a time, meaning a name is being collected. The first
        // character that is not a letter or digit, or the end of the string, completes the name,
        // and that character is then processed normally.
        String var = null, litvarName = null, word = null, funName = null;
        char varType = ' ';

        // One entry per open function: the Function, whether its "&(" has been seen, and the
        // collector to return to. That collector is saved only for nested functions, so funcArgs
        // holds one entry fewer than func.
        Stack<Function> func = new Stack();
        Stack<Boolean> inFuncArgs = new Stack();
        Stack<FunArgs> funcArgs = new Stack();
                
        for(int i=0; i<usageString.length(); i++) {
            char c = usageString.charAt(i);                     
            
            //check if the function arguments are over yet
            if(!inFuncArgs.isEmpty() && !inFuncArgs.peek() && (!inSpecial || c != UsageConstants.S_BEGINBLOCK)) {
                Function f = func.pop();
                inFuncArgs.pop();
                if(func.size()>0) {
                    current = funcArgs.pop();
                    current.add(f);
                } else {
                    u.add(f);
                    current = u;
                }            
            }
            
            
            //PRODUCE A CATEGORICAL VARIABLE UT TOKEN
            if(var != null) {
                // After "#>" or "#=", the var is still empty, so a leading '&' is accepted and a
                // special word such as "&this" can be read.
                if(Character.isLetter(c) || Character.isDigit(c) || var.isEmpty() && (c == UsageConstants.SPECIAL)) {
                    var += c;
                    if(i<usageString.length()-1) {
                        continue;
                    }
                }
                // A name must be among fieldNames or be a SPECIALWORDS entry. "#=" yields
                // CatVarId, "#>" yields CatVarName and a bare "#name" yields CatVarRec.
                if(fieldNames == null || fieldNames.contains(var) || var.startsWith(UsageConstants.SPECIAL+"") && specWords.contains(var)) {
                } else {
                    throw new TypeException("Unkown categorical variable:"+var+" found in the usage:"+usageString);
                }
                switch(varType) {
                    case UsageConstants.C_VARID: 
                    {
                        current.add(new CatVarId(var));
                        break;
                    }
                    case UsageConstants.C_VARNAME: 
                    {
                        current.add(new CatVarName(var));
                        break;
                    }
                    default: 
                    {
                        current.add(new CatVarRec(var));
                        break;                        
                    }
                }
                var = null;
                if(Character.isLetter(c) || Character.isDigit(c)) {
                    continue;
                }
                    
            //PRODUCE A LITERAL VARIABLE UT TOKEN        
            } else if(litvarName != null) {
                if(Character.isLetter(c) || Character.isDigit(c)) {
                    litvarName += c;
                    if(i<usageString.length()-1) {
                        continue;
                    }
                }
                // The LitVar found in lvs is itself added as the token; an unknown name throws.
                LitVar lv = lvs.get(litvarName);
                if(lv != null) {
                    
                } else {
                    throw new TypeException("Unkown literal variable '"+litvarName+"' found in the usage '"+usageString+"'");
                }
                current.add(lv);
                litvarName = null;
                if(Character.isLetter(c) || Character.isDigit(c)) {
                    continue;
                }
                    
            //PRODUCE A LITERAL VALUE UT TOKEN        
            } else if(word != null) {
                if(Character.isLetter(c) || Character.isDigit(c)) {
                    word += c;
                    if(i<usageString.length()-1) {
                        continue;
                    }
                }
                // Tries int, then double, then plain text. Since words hold only letters and
                // digits, "3.5" becomes 3, '.', 5, while "3e5" becomes the double 300000.0.
                // Double.parseDouble also accepts "NaN" and "Infinity".
                try {
                    current.add(new LitVal(new ExternalInteger(Integer.parseInt(word))));
                } catch(NumberFormatException nfe) {
                    try {
                        current.add(new LitVal(new ExternalDouble(Double.parseDouble(word))));
                    } catch(NumberFormatException nfe2) {
                        current.add(new LitVal(word));
                    }
                }
                word = null;
                if(Character.isLetter(c) || Character.isDigit(c)) {
                    continue;
                }
                
            //PRODUCE A FUNCTION UT TOKEN and build up arguments        
            } else if(funName != null) {
                if(Character.isLetter(c) || Character.isDigit(c)) {
                    funName += c;
                    if(i<usageString.length()-1) {
                        continue;
                    }
                } 
                // The new function starts with its arguments not yet opened. When nested, the
                // enclosing collector is saved so the function can be added to it on close. A
                // fresh FunArgs then collects the first argument.
                func.push(new Function(funName));
                inFuncArgs.push(false);
                if(func.size()>1) {
                    funcArgs.push((FunArgs) current);
                }
                current = new FunArgs();
                funName = null;
                if(Character.isLetter(c) || Character.isDigit(c)) {
                    continue;
                }
            } 
            
                    
            if(inSpecial) {
                // A digit n adds n '&' literals, and "&0" adds none.
                if(Character.isDigit(c)) {
                    int num = Integer.parseInt(c+"");
                    for(int j=0; j<num; j++)
                    current.add(new LitVal(UsageConstants.SPECIAL));
                } else {
                    if(c == UsageConstants.S_BEGINBLOCK) {
                        if(!func.isEmpty())
                            inFuncArgs.set(inFuncArgs.size()-1, true); 
                    } else if(c == UsageConstants.S_SEPARATOR) {
                        //notify the prior function that the argument has been added
                        if(!inFuncArgs.isEmpty() && inFuncArgs.peek()) {
                            // An argument with one token is added as that token, and a longer one
                            // as the whole FunArgs. A new collector then starts the next argument.
                            if(current.size() == 1) {
                                func.peek().add(current.get(0));
                            } else {
                                func.peek().add(current);
                            }
                            current = new FunArgs();
                        } 
                    } else if(c == UsageConstants.S_ENDBLOCK) {
                        // The final argument is added unless it is empty, so "#!f&(&)" gives f no
                        // arguments. The function is then closed and goes to the enclosing
                        // collector or to u.
                        if(!inFuncArgs.isEmpty() && inFuncArgs.peek()) {
                            if(current.size() == 1) {
                                func.peek().add(current.get(0));
                            } else if(!current.isEmpty()) {
                                func.peek().add(current);
                            }
                            Function f = func.pop();
                            inFuncArgs.pop();
                            if(func.size()>0) {
                                current = funcArgs.pop();
                                current.add(f);
                            } else {
                                u.add(f);
                                current = u;
                            }
                        }
                    } else if(c == UsageConstants.S_LITID) {
                        // Expects "&=&(" and takes the text up to "&)" verbatim, including spaces,
                        // '#' and single '&'. The i+=3 puts i on the first content character, the
                        // inner loop stops on the closing '&', and one more step puts i on ')'.
                        // Example: "&=&(a b&)" yields LitId("a b"). An unclosed block throws.
                        if(usageString.charAt(i+1) == UsageConstants.SPECIAL && usageString.charAt(i+2) == UsageConstants.S_BEGINBLOCK){
                            i+=3;
                            word = "";
                            while(i+1 < usageString.length() && !(usageString.charAt(i) == UsageConstants.SPECIAL && usageString.charAt(i+1) == UsageConstants.S_ENDBLOCK)) {
                                word += usageString.charAt(i++);
                            }
                            if(i+1 >= usageString.length()) {
                                throw new TypeException("Invalid literal id block is not closed in the usage:"+usageString);
                            }
                            //step onto the closing bracket, the loop moves past it
                            i+=1;
                            current.add(new LitId(word));
                            word = null;
                        } else {
                            throw new TypeException("Invalid literal id block is missing in the usage:"+usageString);
                        }                        
                    } else if(c == UsageConstants.S_NEWLINE) {
                        // Any other character after '&', including ',' or ')' outside function
                        // arguments, adds nothing.
                        current.add(new LitVal('\n'));
                    } else if(c == UsageConstants.S_BACKSPACE) {
                        current.add(new LitVal('\b'));
                    } else if(c == UsageConstants.S_SPACE) {
                        current.add(new LitVal(' '));
                    }                    
                    //&b   - space that writes to a string->String
                    //&c   - move cursor one char back->Delete previous character
                    //&=&(a&) - literal id                    
                }
                inSpecial = false;
            } else if(inCommand) {
                // A digit n adds n '#' literals; '!', '#', '>' and '=' start a function name, a
                // literal variable or a typed variable.
                if(Character.isDigit(c)) {
                    int num = Integer.parseInt(c+"");
                    for(int j=0; j<num; j++)
                    current.add(new LitVal(UsageConstants.COMMAND));
                    //#>   - the next word defines a unique variable name
                    //#=   - the next word defines a unique variable id
                } else if(c == UsageConstants.C_FUNCTION){
                    funName = "";
                } else if(c == UsageConstants.C_LITVAR){
                    litvarName = "";
                    
                } else if(c == UsageConstants.C_VARNAME || c == UsageConstants.C_VARID){                    
                    var = "";
                    varType = c;
                    
                } else {                    
                    // Any other character begins a CatVarRec name. When it is a letter at the very
                    // end of the string, the loop will not return to it, so the token is completed
                    // here.
                    var = c+"";
                    varType = ' ';
                    if(Character.isLetter(c) && i == usageString.length()-1) {
                        if(fieldNames != null && !fieldNames.contains(var)) {
                            throw new TypeException("Unkown categorical variable:"+var+" found in the usage:"+usageString);
                        }
                        current.add(new CatVarRec(var));
                    }
                    
                }
                inCommand = false;
            } else if(c == UsageConstants.SPECIAL) {
                inSpecial = true;
            } else if(c == UsageConstants.COMMAND) {
                inCommand = true;
            } else if(Character.isLetter(c) || Character.isDigit(c)) {
                // A letter or digit starts a word. At the last position it is emitted at once, as
                // an integer for a digit or as text for a letter.
                word = c+"";
                if(i == usageString.length()-1) {
                    current.add(Character.isDigit(c) ? new LitVal(new ExternalInteger(Integer.parseInt(word))) : new LitVal(word));
                }
            } else if(c != ' ' && c != '\t') {
                current.add(new LitVal(c));
            }
            
            
        }
        
        // Functions still open at the end, such as a final "#!f" or a call whose "&)" never came,
        // are added to the top level in stack order, outermost first. An unfinished last argument
        // is not attached to its function.
        if(!func.isEmpty()) {
            for(Function f : func) {
                u.add(f);
            }
        }
        
        return u;
    }
    
    
    
}
