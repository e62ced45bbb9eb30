/*
 * Turns a type sheet string into a TypeSystem object, and can also turn a type sheet file into a
 * record file by running two external converters. parseTypeSystem reads the header lines, the
 * constants and the target block, then groups the remaining lines into type definitions. It hands
 * each group to parseTypeDef and parseEntry, and each usage line to parseUsage and addUsage. The
 * static targets and lvs fields are reset at the start of parseTypeSystem, and addUsage and
 * addParsedLitVar register into them. Those two helpers therefore only see the targets of the
 * sheet currently being parsed. Finally addSessionConstants registers name-to-constant strings on
 * the Session for the parsed system.
 */
package concise.types.system;

import concise.core.ConciseException;
import concise.core.Config;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.entries.TypeEntry;
import concise.types.entries.TypeEntryCollection;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.impl.TypeEntryAtomic;
import concise.types.usage.LitVar;
import concise.types.usage.LitVars;
import concise.types.usage.TargetLabels;
import concise.types.usage.Usage;
import concise.types.usage.UsageTarget;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.expressions.Alternative;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.MatchResult;

import tools.MyUtils;
import tools.shell.ShellCommand;
import tools.shell.ShellCommandResult;
import tools.shell.ShellException;

/**
 * Parses type sheets into type systems, which hold the type definitions,
 * usage targets and literal variables as Java objects.
 */
public class TypeSheetParser {

    /**
     * Literal variables of the sheet being parsed; replaced by each parseTypeSystem call and
     * passed into usage and literal variable parsing so later lines can refer to earlier
     * variables.
     */
    private static LitVars          lvs;
    /**
     * Usage targets read from the ":target>" block; addUsage and addParsedLitVar search this list,
     * so it must be filled before any usage or literal variable line is processed.
     */
    private static ArrayList<UsageTarget> targets;

    /**
     * Marker that parseTypeSystem puts between an entry line and a following line that has no
     * qualifier, so that parseEntry can split them apart again and join the pieces with ','.
     */
    private static final String     DEF_ENTRY_DELIM = "&$\\&$";

    /**
     * Group 1 is the text from a '#' up to the last ">>" that is followed by "##name=", group 2 is
     * the variable name of word characters, and group 3 is the definition to the end of the line;
     * e.g. "#t>> ##x=abc" gives "#t", "x", "abc".
     */
    private static final String     LITVARPATTERN = "(#.*)>>\\s*##(\\w*)=(.*)";

    /**
     * Parse a type system from a type sheet. The leading lines, up to an
     * empty or comment line, hold the system specification
     * <code>name(language,author)::imports</code>. They are followed by
     * optional constant lines starting with ':', an optional ":target>"
     * block of usage targets, and the type definitions with their entry,
     * usage and literal variable lines. Lines starting with '!' are comments.
     *
     * @param typeSheetString String
     * @param sess Session
     * @throws ConciseException
     * @return TypeSystem
     */
    public static TypeSystem parseTypeSystem(String typeSheetString,
                                             Session sess) throws
        ConciseException {
        // Language and author stay null unless the spec has a parenthesised part; defaults are
        // applied after the imports are parsed.
        String sysName = null, langName = null, authName = null;
        TypeSystemImports allImps = null;

        int ind, sind;
        // Reset the shared state so that targets and variables of a previously parsed sheet cannot
        // satisfy label lookups in this one.
        targets = new ArrayList <UsageTarget>();
        lvs = new LitVars();

        ArrayList <TypeDef> defs = new ArrayList <TypeDef>();

        TypeDef startCat = null;
        ArrayList <String> comments = new ArrayList<String>();
        ArrayList <String> targetComments = new ArrayList<String>();
        ArrayList <String> postComments = new ArrayList<String>();

        String s = typeSheetString;
        s = MyUtils.removeChars(s, 2, " \n");
        s = removeComments(s, comments);
        String sysSpec = "";
        // Header lines are concatenated without separators until the next line is empty or a
        // comment, so a spec may span several lines.
        do {
            ind = s.indexOf("\n");
            if (ind > -1) {
                // append the line to the system specification
                sysSpec += s.substring(0, ind);
                s = s.substring(ind + 1);
            }
            else {
                // no other line
                break;
            }
        }
        while (s.charAt(0) != '\n' && s.charAt(0) != '!');

        // No header line was found before the input ran out of newlines.
        if (sysSpec.isEmpty()) {
            throw new TypeException(
                "Failed to parse the type definition name from the string:" +
                typeSheetString);
        }
        sysSpec = MyUtils.removeChars(sysSpec, 2, " ");
        ind = sysSpec.indexOf("::");
        // Rejects both a missing "::" and a spec that starts with "::" (empty name part).
        if (ind <= 0) {
            throw new TypeException("Invalid type system specification:" +
                                    sysSpec);
        }
        String namSpec = sysSpec.substring(0, ind);
        String impSpec = sysSpec.substring(ind + 2);

        // Example: "Sys(French,Me)::Base" gives name "Sys", language "French", author "Me" and
        // imports "Base"; "Sys::Base" leaves language and author null.
        ind = namSpec.indexOf("(");
        if (ind == -1) {
            sysName = MyUtils.removeChars(namSpec, 2, "\t ");
        }
        else {
            sysName = MyUtils.removeChars(namSpec.substring(0, ind), 2, "\t ");
            namSpec = namSpec.substring(ind + 1);
            ind = namSpec.indexOf(')');
            if (ind == -1) {
                throw new TypeException(
                    "Invalid type system name specification:" + namSpec);
            }
            namSpec = namSpec.substring(0, ind);
            ind = namSpec.indexOf(",");
            if (ind == -1) {
                // no author
                langName = MyUtils.removeChars(namSpec, 2, "\t ");
            }
            else {
                langName = MyUtils.removeChars(namSpec.substring(0, ind), 2,
                    "\t ");
                authName = MyUtils.removeChars(namSpec.substring(ind + 1), 2,
                    "\t ");
            }
        }
        // Imports are resolved against the session before constants are added, because
        // addSessionConstants needs the imported definitions.
        allImps = TypeSystemImports.parse(MyUtils.removeChars(impSpec, 2,
                                                              "\n \t"),
                                          sess, sysName);

        if (langName == null) {
            langName = "English";
        }
        if (authName == null) {
            authName = sysName;
        }

        s = removeComments(s, comments);
        ArrayList <String> consts = new ArrayList<String>();
        // Precedence makes this read: empty line, or comment line, or (a ':' line that is not the
        // ":target>" line, checked case-insensitively); only the last kind is kept as a constant,
        // without its leading ':'.
        while (s.startsWith("\n") || s.startsWith("!") ||
               s.startsWith(":") && !s.toLowerCase().startsWith(":target>")) {
            sind = s.indexOf("\n");
            if (!(s.startsWith("\n") || s.startsWith("!"))) {
                consts.add(s.substring(1, sind));
            }
            s = MyUtils.removeChars(s.substring(sind + 1), 1, " \t");
        }

        // Each line of the target block up to the next empty or comment line is parsed as one
        // UsageTarget; text from a '!' on that line onward is dropped as a comment.
        if (s.toLowerCase().startsWith(":target>")) {
            s = MyUtils.removeChars(s.substring(":target>".length()), 0,
                                    " \t");
            while (s.charAt(0) != '\n' && s.charAt(0) != '!') {
                s = MyUtils.removeChars(s, 0, " \t");
                ind = s.indexOf("\n");
                int ind2 = s.indexOf("!");
                // A line that starts with '!' after the leading blanks are removed adds no target.
                if (ind2 != 0) {
                    String str = "";
                    if (ind2 > 0 && ind2 < ind) {
                        str = MyUtils.removeChars(s.substring(0, ind2), 1,
                            " \t");
                    }
                    else {
                        str = MyUtils.removeChars(s.substring(0, ind), 1, " \t");
                    }
                    targets.add(UsageTarget.parse(str));
                }
                s = s.substring(ind + 1);
            }
        }
        //Remove empty lines and lines with comments from the string
        s = removeComments(s, targetComments);
        // A line ending in "&&" is joined to the next line before tokenizing, so one logical line
        // may be written over several physical lines.
        s = s.replace("&&\n", "");

        StringTokenizer tok = new StringTokenizer(MyUtils.removeChars(s, 2,
            " \n"), "\n");

        // Holds the definition line that ended the previous group, so the next group starts with
        // it instead of reading a new token.
        String remainder = null;

        while (tok.hasMoreTokens() || remainder != null) {

            String defString = "";
            String usageString = "";

            if (remainder != null) {
                defString = remainder;
                remainder = null;
            }

            // indef is true when the carried line is itself a definition line, so the next
            // definition line met in the inner loop ends this group instead of being appended.
            int cind = defString.indexOf("!");
            String headPart = (cind != -1) ? defString.substring(0, cind) :
                defString;
            boolean indef = !headPart.isEmpty() &&
                !headPart.contains("#") && headPart.contains(":");

            String mainPart;
            String nam, t, to, quant, comment, label;
            // Label-to-name map filled by alternative lines of the current definition and used to
            // rewrite its usage lines; it is rebuilt for every definition.
            TreeMap <String,String> labelMap = new TreeMap<String,String>();
            // Ordered longest label first by SString, so the prefix test below tries "ab" before
            // "a" and a longer label is not shadowed by a shorter prefix.
            TreeSet <SString> labels = new TreeSet<SString>();
            boolean usageLine, defLine, litProdLine, found;
            int len;

            // Collects the lines of one definition: entry lines go into defString, usage lines
            // into usageString, and literal variables are registered at once; the loop ends at the
            // next definition line or when the tokens run out.
            while (true) {
                if (!tok.hasMoreTokens()) {
                    remainder = null;
                    break;
                }
                remainder = MyUtils.removeChars(tok.nextToken(), 2, " \t");
                // Empty and comment lines inside the definitions are kept in the comments list and
                // contribute nothing to the definition.
                if (remainder.isEmpty() || remainder.startsWith("!")) {
                    comments.add(remainder);
                    continue;
                }

                ind = remainder.indexOf("!");
                mainPart = (ind != -1) ? remainder.substring(0, ind) :
                    remainder; //comment: ignored!

                usageLine = !mainPart.isEmpty() &&
                    mainPart.charAt(0) == '#' && mainPart.contains(">");
                // Checked before the usage test because a literal variable line also starts with
                // '#' and contains '>'; the pattern is searched anywhere in the line, not only at
                // its start.
                litProdLine = isLitVarDefString(mainPart);
                defLine = !mainPart.isEmpty() &&
                    !mainPart.contains("#") && mainPart.contains(":");
                if (litProdLine) {
                    addParsedLitVar(parseLitVar(remainder,lvs));

                }
                else if (usageLine) {
                    // replace the labels by the names they stand for
                    if (!labelMap.isEmpty()) {
                        // Example: with label "a" mapped to "Noun", the usage "#t> #a.case"
                        // tokenizes on '#' into "t> " and "a.case" and becomes "#t> #Noun.case";
                        // tokens that start with no label keep their text.
                        to = remainder;
                        StringTokenizer to1 = new StringTokenizer(to, "#");
                        remainder = "#" + to1.nextToken();
                        while (to1.hasMoreTokens()) {
                            t = to1.nextToken();
                            found = false;
                            for (SString l : labels) {
                                label = l.toString();
                                len = label.length();
                                if (t.length() >= len &&
                                    t.substring(0, len).equals(label)) {
                                    nam = labelMap.get(label);
                                    remainder += "#" + nam + t.substring(len);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                remainder += "#" + t;
                            }
                        }
                    }
                    usageString += remainder + "\n";
                    remainder = null;
                    continue;
                }
                else if (!defLine) {
                    /**
                     * The line contains only an alternative or it wasn't recognized as a
                     * definition line.
                     */
                    quant = ""; // holds the quantifier, when present
                    comment = ""; // holds the comment
                    ind = remainder.indexOf("!");
                    if (ind != -1) {
                        comment = remainder.substring(ind);
                        remainder = remainder.substring(0, ind);
                    }

                    remainder = MyUtils.removeChars(remainder, 2, " \t");
                    if (remainder.contains(">")) {
                        // the line begins with a quantifier
                        ind = remainder.indexOf(">");
                        quant = remainder.substring(0, ind + 1);
                        remainder = remainder.substring(ind + 1);
                        defString += "\n"; // a quantified line starts a new entry
                    }
                    else {
                        defString += DEF_ENTRY_DELIM;
                    }

                    // Each "#label:name" piece drops its '#' and label and records label -> name;
                    // with "name=value" only the trimmed part before '=' is recorded, while the
                    // full "name=value" stays in the entry text. Pieces without ':' also lose
                    // their '#'.
                    if (remainder.contains("#")) { // labels inside Alternative
                        to = remainder;
                        StringTokenizer to1 = new StringTokenizer(to, "#");
                        remainder = "";
                        while (to1.hasMoreTokens()) {
                            t = to1.nextToken();
                            ind = t.indexOf(":"); // there is a label: eg #a
                            if (ind != -1) {
                                // store the label in a map
                                label = t.substring(0, ind);
                                labels.add(new SString(label));
                                // the labelled name
                                nam = t.substring(ind + 1);
                                ind = nam.indexOf("="); //verify if the name contains an assignment
                                if (ind != -1) {
                                    // obtain the literal name but without the assignment
                                    labelMap.put(label,
                                                 MyUtils.removeChars(nam.substring(
                                        0, ind), 2, " \t"));
                                }
                                else {
                                    labelMap.put(label, nam);
                                }
                                remainder += nam;
                            }
                            else {
                                remainder += t;
                            }
                        }
                    }
                    defString += quant + remainder + comment;
                    remainder = null;
                    continue;
                }
                else if (defLine) { // def line - a new def is reached
                    // A second definition line ends the current group; it stays in remainder and
                    // starts the next group.
                    if (indef) {
                        break;
                    }
                    defString += remainder;
                    indef = true;
                    remainder = null;
                }
            } //end TypeDef loop
            
            // The part before the first ':' may list several names separated by commas; each name
            // gets its own TypeDef built from the same body and the same usage lines, e.g.
            // "A,B:Base" yields A and B, both extending Base.
            ind = defString.indexOf(":");
            if (ind == -1) {
                throw new ConciseException("Invalid type def string '" +
                                           defString + "' found!");
            }
            StringTokenizer tok3 = new StringTokenizer(defString.substring(0,
                ind), ",");
            defString = defString.substring(ind);
            while (tok3.hasMoreTokens()) {
                TypeDef td = parseTypeDef(MyUtils.removeChars(tok3.
                                        nextToken(), 2, " \t") +
                                        defString, sysName);
                defs.add(td);
                if (usageString != null && !usageString.isEmpty()) {
                    StringTokenizer tok2 = new StringTokenizer(usageString,
                        "\n");
                    while (tok2.hasMoreTokens()) {
                        // Usage tokens are resolved against the entry field names of this
                        // particular definition, so the same usage line is parsed once per name.
                        Usage u = parseUsage(tok2.nextToken(), 
                                             td.getEntryFieldNames(),lvs);
                        for (String target: u.keySet()) {
                            addUsage(td, target, u.get(target));
                        }
                    }
                }
            }
            labelMap = new TreeMap<String,String>();
        }
        // Add the session constants for the current type system
        addSessionConstants(sess, sysName, langName, authName, defs,allImps,consts);

        return new TypeSystem(sess, sysName, langName, authName, allImps, targets,
                              lvs, defs, startCat, comments, targetComments,
                              postComments);
    }
    
    /**
     * Add the following session constants for the current type system: <ul>
     * <li/>the author constant AUTH_authName and the language constant
     * LANG_langName
     * <li/>defName:sysname_defName for each defined, atomic or imported type
     * definition name that has a non-zero Session field sysname_defName
     * <li/>consts: the additional constants given in the type sheet
     * </ul>
     * Nothing is added when the language name is null.
     * */
    public static void addSessionConstants(Session sess, String sysname, String langName,
                                           String authName, ArrayList <TypeDef> defList,
                                           TypeSystemImports allImps,
                                           ArrayList <String> consts
                                           ) throws
        TypeException {

        // With a null language, nothing is registered at all, not even the author constants.
        if (langName == null) {
            return;
        }
        if (authName == null) {
            authName = sysname;
        }
        // Example: author "Me" and language "French" give "AUTH:Me:AUTH_ME",
        // "LANG:French:LANG_FRENCH" and "Me:AUTH_ME:LANG_FRENCH:AUTH_SYSTEM".
        String auth = "AUTH_" + authName.toUpperCase();
        String lang = "LANG_" + langName.toUpperCase();

        ArrayList <String> cdef = new ArrayList<String>();
        cdef.add("AUTH:" + authName + ':' + auth);
        cdef.add("LANG:" + langName + ':' + lang);
        cdef.add(authName + ':' + auth + ':' + lang + ':' + "AUTH_SYSTEM");

        TreeSet <String> allDefNames = new TreeSet<String>();

        for (TypeDef te : defList) {
            allDefNames.add(te.getName());
            // The collection with id 163 is cast to an atomic entry when present; its names are
            // checked alongside the definition names, and a collection whose first entry is of
            // another class makes the cast throw.
            TypeEntryCollection coll = te.getEntry(163);
            if (coll != null) {
                TypeEntryAtomic ta = (TypeEntryAtomic) coll.getFirstEntry();
                for (String atomName : ta.getAllNames()) {
                    allDefNames.add(atomName);
                }
            }
        }

        // The set removes duplicates, so a name that is both defined and imported is looked up
        // once.
        for (TypeDef td : allImps.getAllImportedDefs()) {
            allDefNames.add(td.getName());
        }

        for (String defname : allDefNames) {
            // search the Session field sysname_defname
            String varName = sysname + "_" + defname;
            // A static Integer field of Session named sysname_defname supplies the constant; a
            // missing field, a non-static field, a field of another type, a null value or zero all
            // skip the name.
            try {
                Field f1 = Session.class.getDeclaredField(varName);
                Integer obj_id = (Integer)f1.get(null);
                if (obj_id == null || obj_id == 0) {
                    continue;
                }
                cdef.add(defname + ':' + varName);
            }
            catch (Exception e) {} // no usable field for this name
        }

        if (consts != null) {
            int ind;
            for (String cs : consts) {
                // Constants coming from parseTypeSystem have already lost their leading ':', so
                // this strip only matters for callers that pass the raw line.
                if (cs.startsWith(":")) {
                    cs = cs.substring(":".length());
                }
                ind = cs.indexOf(':');
                if (ind == -1) {
                    throw new TypeException(
                        "Invalid constant definition '" + cs +
                        "' found in the type system'"
                        + sysname + "'!");
                }
                // The part after the first ':' is the object id that picks the rewrite: a "LANG"
                // constant gets ":LANG_<ID>" appended, an id equal to the author becomes
                // "AUTH_<ID>", and any other id becomes "CAT_<ID>"; e.g. "Noun:n" becomes
                // "Noun:CAT_N".
                String objId = MyUtils.removeChars(cs.substring(ind + 1), 2, " \t");

                if (cs.startsWith("LANG")) {
                    cs = cs + ":LANG_" + objId.toUpperCase();
                }
                else if (objId.equals(authName)) {
                    cs = cs.substring(0, ind + 1) + "AUTH_" + objId.toUpperCase();
                }
                else {
                    cs = cs.substring(0, ind + 1) + "CAT_" + objId.toUpperCase();
                }
                cdef.add(cs);
            }
        }
        try {
            // All constants are registered in one call, and a failure is turned into a
            // TypeException carrying the session's message.
            sess.addConstants(cdef.toArray(new String[cdef.size()]));
        }
        catch (ConciseException ex) {
            throw new TypeException("failed to add constants:" + ex.getMessage());
        }
    }

    /**
     * Parse a type definition from its string form
     *@param s String
     *@param sysName String
     *@throws TypeException
     *@return TypeDef
     */
    public static TypeDef parseTypeDef(String s, String sysName) throws
        TypeException {
        // Expects the definition line first and one line per entry after it, as built by
        // parseTypeSystem; a string with no newline is a definition with no entries.
        int ind;
        s = MyUtils.removeChars(s, 2, " \n");
        ind = s.indexOf("\n");
        if (ind == -1) {
            ind = s.length();
        }
        String head = s.substring(0, ind);
        if (ind < s.length()) {
            s = s.substring(ind +1);
        }
        else { 
            // no TypeEntry
            s = "";
        }
        
        String headComment = "";
        // The head comment is everything after the first '!', without the '!'; it is stored only
        // when non-empty.
        ind = head.indexOf("!");
        if (ind != -1) {
            headComment = head.substring(ind+1);
            head = head.substring(0,ind);
            head = MyUtils.removeChars(head, 2, " \t");
        }
        
        ind = head.indexOf(":");
        if (ind == -1) {
            throw new TypeException(sysName +
                                    ": failed to parse the type definition name from the string:" +
                                    s);
        }
        String defName = MyUtils.removeChars(head.substring(0, ind), 2, " ");

        TypeDef td = new TypeDef(defName,sysName);
        head = head.substring(ind + 1);
        // Bases follow the ':' separated by '+', e.g. "Noun:Word+Thing" extends "Word" and then
        // "Thing" in that order; a trailing empty part after the last '+' is not added.
        while ((ind = head.indexOf("+")) != -1) {
            td.addExtendedDef(MyUtils.removeChars(head.substring(0, ind), 2, " "));
            head = head.substring(ind + 1);
        }
        head = MyUtils.removeChars(head, 2, " ");
        if (!head.isEmpty()) {
            td.addExtendedDef(head);
        }

        StringTokenizer tok = new StringTokenizer(s, "\n");
        String entryString;
        String remainder = null;

        // Each entry starts at a line containing '>'; following lines without '>' are appended
        // with ',' until the next line with '>', which is carried over in remainder.
        while (tok.hasMoreTokens() || remainder != null) {

            entryString = "";
            if (remainder != null) {
                entryString = remainder;
                remainder = null;
            }
            else {
                entryString = tok.nextToken();
            }
            // lines without '>' continue the current entry
            while (true) {
                if (tok.hasMoreTokens()) {
                    remainder = tok.nextToken();
                    if (!remainder.contains(">")) {
                        entryString += "," + remainder;
                        continue;
                    }
                }
                else {
                    remainder = null;
                }
                break;
            }
            td.add(parseEntry(entryString, defName, sysName));

        }
        if (!headComment.isEmpty()) {
            td.setHeadComment(headComment);
        }

        return td;
    }

    public static TypeEntry parseEntry(String s, String defName,
                                       String sysName) throws TypeException {
        String comment = "";
        String cleanString = "";
        int ind;
        String str;

        // Splits the string at each marker; the parts are joined with ',' and the text after each
        // part's first '!' is collected as a comment line. Example: parts "Gender>m" and "f!x"
        // give "Gender>m,f" with comment "x\n".
        while (s != null) {
            ind = s.indexOf(DEF_ENTRY_DELIM);
            if (ind != -1) {
                str = s.substring(0, ind);
                s = s.substring(ind + DEF_ENTRY_DELIM.length());
            }
            else {
                str = s;
                s = null;
            }
            if (!cleanString.isEmpty()) {
                cleanString += ","; //merge multiple subentries in the same entry
            }

            ind = str.indexOf("!");
            if (ind != -1) {
                cleanString += str.substring(0, ind);
                comment += str.substring(ind + 1) + "\n";
            }
            else {
                cleanString += str;
            }
        }

        s = cleanString;

        // An entry without comments gets a null comment rather than an empty one.
        if (comment.isEmpty()) {
            comment = null;
        }

        ind = s.indexOf(">");
        // Rejects both a missing '>' and an entry with an empty qualifier before it.
        if (ind <= 0) {
            throw new TypeException(
                "Failed to parse the entry name from the string '" + s +
                "' in the type definition '" +
                defName + "' of the type system '" + sysName + "'");
        }
        String entryName = MyUtils.removeChars(s.substring(0, ind), 2, " ");
        // The qualifier is matched case-insensitively by lowering it before the registry lookup;
        // the text after '>' is parsed by the entry class the registry returns.
        Integer id = TypeEntryRegistry.getClassIdFromCode(
            entryName.toLowerCase());
        if (id == null) {
            throw new TypeException(
                "Unknown entry qualifier '" + entryName +
                "' found in the type definition '"
                + defName + "' of the type system '" + sysName + "'");
        }
        try {
            TypeEntry te = TypeEntryRegistry.getInstance(id.intValue());
            te.parse(MyUtils.removeChars(s.substring(ind + 1), 2, " \n"));
            te.setComment(comment);
            return te;
        }
        catch (InstantiationException ex) {
            throw new TypeException(
                "Invalid entry qualifier '" + entryName +
                "' found in the type definition '"
                + defName + "' of the type system '" + sysName + "'");
        }
    }

    /**
     * The first character (the leading '#') is skipped, and the labels between it and the first
     * '>' all share one parsed UsageTokenArray; a line without '>' is an error.
     */
    public static Usage parseUsage(String s, ArrayList <String> typenames, LitVars lvs) throws
        TypeException {
        int ind = s.indexOf(">");
        if (ind > -1) {
            TargetLabels tls = TargetLabels.parse(s.substring(1, ind));
            String usageString = MyUtils.removeChars(s.substring(ind +
                                                           1), 2, " ");
            UsageTokenArray uta = UsageTokenArray.parse(usageString, tls, typenames,lvs);
            Usage u = new Usage();
            for (String label: tls) {
                u.addDef(label, uta);
            }
            return u;
        }
        else {
            throw new TypeException(
                "The target separator '>' is missing in the usage:" +
                s);
        }
    }

    /**
     * The usage is registered on every target that has the label, and on the definition only once;
     * a label known to no target raises an error.
     */
    protected static void addUsage(TypeDef td, String label, UsageToken data)
        throws TypeException {
        boolean found = false;
        for (UsageTarget ut: targets) {
            if (ut.getLabels().contains(label)) {
                ut.addUsage(td.getName(), label, data);
                found = true;
            }
        }
        if (found) {
            td.addUsage(label,data);
        }
        else {
            throw new TypeException(
                    "Unknown target label '" + label + "' found " + 
                    "in the usage definition of '" + td.getName() + "'");
        }
    }

    /**
     * findInLine searches anywhere in the line, and a line without a match makes match() throw
     * IllegalStateException, which yields null. Group 1 is passed to TargetLabels.parse with its
     * '#' still in place.
     */
    public static LitVar parseLitVar(String s, LitVars lvs) throws TypeException {
        Scanner sc = new Scanner(s);
        sc.findInLine(LITVARPATTERN);
        try {
            int ind;
            MatchResult mr = sc.match();
            if (mr.groupCount() != 3) {
                return null;
            }
            else {
                TargetLabels tl = TargetLabels.parse(mr.group(1));
                String name = mr.group(2);
                String def = mr.group(3);
                // Only the text after the last '!' is cut off as a comment, so earlier '!'
                // characters stay in the definition.
                ind = def.lastIndexOf("!");
                if (ind > -1){
                    def = def.substring(0,ind);
                }
                def = MyUtils.removeChars(def, 2, " \t");
                Alternative la = Alternative.parse(def,tl,lvs);
                UsageToken ut;
                // A single alternative is stored as its only token rather than as a one-element
                // Alternative.
                if (la.size()==1) {
                    ut=la.get(0);
                } else {
                    ut = la;
                }
                LitVar lv = new LitVar(name);
                for (String targetLabel: tl) {
                    lv.addDef(targetLabel, ut);
                }
                return lv;
            }
        }
        catch (IllegalStateException ise) {
            return null;
        }
    }
    /**
     * Uses the same pattern search as parseLitVar, so a line is classified as a literal variable
     * exactly when parseLitVar would find a match in it.
     */
    public static boolean isLitVarDefString(String s) {
        Scanner sc = new Scanner(s);
        sc.findInLine(LITVARPATTERN);
        try {
            MatchResult mr = sc.match();
            if (mr.groupCount() != 3) {
                return false;
            }
            else {
                return true;
            }
        }
        catch (IllegalStateException ise) {
            return false;
        }
    }
    /**
     * Each label is added to every target that carries it and then to the shared variables; at the
     * first label that no target knows it throws, and labels handled before it stay registered.
     */
    private static void addParsedLitVar(LitVar lv) throws TypeException {
        String name = lv.getName();
        for (String label:lv.getLabels()) {
            boolean found = false;
            UsageToken data = lv.get(label);
            for (UsageTarget ut:targets) {
                if (ut.getLabels().contains(label)) {
                    ut.addLitVar(name, label, data);
                    found = true;
                }
            }
            if (found) {
                lvs.addLitVar(name, label, data);
            }
            else {
                throw new TypeException(
                    "Unknown target label '" + label + "' found " + 
                    "in the literal variable definition of '" + name + "'");
            }
        }        
    }
    /**
     * Utility function that removes the leading empty lines and comment
     * lines from type sheets.
     * @param s String
     * @param comments ArrayList<String>
     * @return String
     */
    private static String removeComments(String s, ArrayList <String> comments) {
        // Expects a non-empty string in which every leading empty or comment line ends with '\n';
        // the loop stops at the first character that is neither '\n' nor '!'.
        int ind;
        while (s.charAt(0) == '\n' || s.charAt(0) == '!') {
            ind = s.indexOf("\n");
            comments.add(s.substring(0, ind)); // store the comments
            s = s.substring(ind + 1);
            s = MyUtils.removeChars(s, 0, " \t");
        }
        return s;
    }
    /**
     * Comparable wrapper that orders longer strings first, so the label set is iterated from the
     * longest label down; equal strings compare as 0 and are stored once.
     */
    private static class SString implements Comparable<SString> {
        private String s;
        public SString(String s) {this.s = s;}
        @Override
        public int compareTo(SString o) {
            if (s.equals(o.s)) {
                return 0;
            }
            return o.s.length()<s.length()?-1:1;
        }
        public String toString() { return s; }
    }
    /**
     * Returns false without converting when a readable ".cnr" file next to the sheet is at least
     * as new as the sheet. Otherwise it converts the sheet to "<name>-cnr.xml", converts that to
     * "<name>.cnr", deletes the XML and returns true. Example: "lib/a.cnt" uses "lib/a-cnr.xml"
     * and "lib/a.cnr".
     */
    public static boolean convertTypeSheetToTypeRecord(String typeSheetFileName) throws ConciseException  {
        try {
            int ind = typeSheetFileName.lastIndexOf('.');
            String sheetName = ind==-1 ? typeSheetFileName : typeSheetFileName.substring(0,ind);
            File cntFile = new File(typeSheetFileName);
            String cnrFileName = sheetName + ".cnr";
            File cnrFile = new File(cnrFileName);
            if (cnrFile.canRead()) {
                if (cntFile.lastModified()<=cnrFile.lastModified()) {
                    return false;
                } 
            }
            String xmlFileName = sheetName +"-cnr.xml";
            File xmlFile = new File(xmlFileName);
            String cntToXmlConverter = Config.getCntToXmlConverter();
            if (cntToXmlConverter == null) {
                throw new ConciseException("Failed to convert the type sheet '" + typeSheetFileName + 
                        "' cause: cntToXmlConverter " + 
                        "is missing.");
            }
            ShellCommand comm = new ShellCommand(cntToXmlConverter, new String[]{typeSheetFileName,xmlFileName});
            ShellCommandResult res = comm.execute();
            // Any output on the error stream counts as failure even when the exit code is 0.
            if (res.getExitCode() != 0 || !res.getErrorString().isEmpty()) {
                throw new ConciseException("Failed to convert the type sheet '" + typeSheetFileName + 
                        "' cause:" + res.getErrorString() + "\n" + comm.toString());
            }else {
                String xmlToCnrConverter = Config.getXmlToCnrConverter();
                if (xmlToCnrConverter == null) {
                    throw new ConciseException("Failed to convert the type sheet '" + typeSheetFileName + 
                            "' cause: xmlToCnrConverter " + 
                            "is missing.");
                }
                // The second converter receives the XML and record file names followed by three
                // fixed arguments.
                comm = new ShellCommand(xmlToCnrConverter, new String[]{xmlFileName,cnrFileName,"Library.Junk.imports","TypeSheets","SystemTmp"});
                res = comm.execute();
                if (res.getExitCode() != 0 || !res.getErrorString().isEmpty()) {
                    throw new ConciseException("Failed to convert the type sheet '" + typeSheetFileName + 
                            "' cause:" + res.getErrorString() + "\n" + comm.toString());
                } else {
                    // The intermediate XML file is removed only after both conversions succeed;
                    // after a failure it is left in place.
                    xmlFile.delete();
                    return true;
                }
            }
        }catch (ShellException ex) {
            throw new ConciseException("Failed to convert the type sheet '" + typeSheetFileName + 
                            "' cause:" + ex.getMessage());
        } catch (InterruptedException ex) {
            throw new ConciseException("Failed to convert the type sheet '" + typeSheetFileName + 
                            "' cause:" + ex.getMessage());
        }
    }


}
