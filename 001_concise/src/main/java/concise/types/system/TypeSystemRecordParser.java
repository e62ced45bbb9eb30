/*
 * Builds a TypeSystem by walking a type sheet record stored in the session's semantic memory.
 * parseTypeSystemRecord may switch the session's authority and language, checks that the root is a
 * TypeSheet, and reads the header, imports, comments, translations, targets, start category, post
 * comments and entries, restoring the session settings in a finally block. Lists in the record are
 * chains of link nodes joined by a "next" field and walked with SemanticIterator. The static
 * targets and lvs are reset per call and filled by parseTargets, addUsage and addParsedLitVar.
 * Targets must be parsed before entries, because each literal variable and usage is checked
 * against the target labels.
 */
package concise.types.system;

import concise.core.ConciseException;
import concise.core.memory.SemanticIterator;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.external.objects.ExternalUniqueString;
import concise.external.values.ExternalInteger;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.entries.TypeEntry;
import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryNameList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;
import concise.types.entries.data.TypeEntryNameData;
import concise.types.usage.LitSubst;
import concise.types.usage.LitVar;
import concise.types.usage.LitVars;
import concise.types.usage.UsageTarget;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.atoms.CatVarId;
import concise.types.usage.atoms.CatVarName;
import concise.types.usage.atoms.CatVarRec;
import concise.types.usage.atoms.ChrRan;
import concise.types.usage.atoms.FunArgs;
import concise.types.usage.atoms.Function;
import concise.types.usage.atoms.LineBreak;
import concise.types.usage.atoms.LitId;
import concise.types.usage.atoms.LitVal;
import concise.types.usage.expressions.Alternative;
import concise.types.usage.expressions.Anytimes;
import concise.types.usage.expressions.ChrRanges;
import concise.types.usage.expressions.Multiple;
import concise.types.usage.expressions.Once;
import concise.types.usage.expressions.Optional;
import concise.types.usage.expressions.RegExpr;
import concise.types.usage.matches.Except;
import concise.types.usage.matches.Expect;
import concise.types.usage.matches.MatchCase;
import concise.types.usage.matches.Maximal;
import concise.types.usage.matches.Taboo;

import java.util.ArrayList;

/**
 * A class capable of parsing a type system record into a type system
 */
public class TypeSystemRecordParser {
    /**
     * Field and type names looked up in the record; each must match the stored name exactly, and
     * link-type names are resolved through getTypeNameId.
     */
    private static final String TYPESHEET = "TypeSheet";
    private static final String HEADER = "Header";
    private static final String TYPESYSTEM = "TypeSystem";
    private static final String LANGUAGE = "language";
    private static final String AUTHORITY = "authority";
    private static final String NEXT = "next";
    private static final String COMMENTS = "comments";
    private static final String COMMENTLINK = "CommentLink";
    private static final String COMMENT = "Comment";
    private static final String COMMENT_SMALL = "comment";
    private static final String TEXT = "text";
    private static final String IMPORTS = "imports";
    private static final String IMPORTLINK = "ImportLink";
    private static final String CATEGORY = "Category";
    private static final String EXTENDS = "extends";
    private static final String NEWNAME = "newName";
    private static final String TRANSLATIONS = "translations";
    private static final String TRANSLATIONLINK = "TranslationLink";
    private static final String IDTRANSLATIONS = "idTranslations";
    private static final String IDTRANSLATIONLINK = "IdTranslationLink";
    private static final String ID = "Id";
    private static final String FOREIGNID = "ForeignId";
    private static final String TARGETS = "Targets";
    private static final String PRECOMMENTS = "preComments";
    private static final String TARGETS_SMALL = "targets";
    private static final String TARGETLINK = "TargetLink";
    private static final String TARGET = "Target";
    private static final String VARS = "vars";
    private static final String VARLINK = "VarLink";
    private static final String NAME = "name";
    private static final String SEQUENCE = "sequence";
    private static final String FIELDLINK = "FieldLink";
    private static final String FIELD = "field";
    private static final String STARTCATEGORY = "StartCategory";
    private static final String START = "start";
    private static final String END = "end";
    private static final String ENTRIES = "entries";
    private static final String ENTRYLINK = "EntryLink";
    private static final String LITDEF = "LitDef";
    private static final String CATDEF = "CatDef";
    private static final String PRODUCTIONS = "productions";
    private static final String PRODUCTION = "production";
    private static final String LITLINK = "LitLink";
    private static final String LITPRODUCTION = "LitProduction";
    private static final String TARGET_SMALL = "target";
    private static final String SUBSTITUTION = "Substitution";
    private static final String INPUT = "input";
    private static final String CHARLINK = "CharLink";
    private static final String CHAR = "Char";
    private static final String OUTPUT = "output";
    private static final String OUTCHARLINK = "OutCharLink";
    private static final String OUTCHAR = "OutChar";
    private static final String ALTERNATIVE = "Alternative";
    private static final String ELEMENTLINK = "ElementLink";
    private static final String ELEMENT_SMALL = "element";
    private static final String ELEMENT = "Element";
    private static final String ALTERNATIVELINK = "AlternativeLink";
    private static final String CATVAR = "CatVar";
    private static final String CATVARREC = "CatVarRec";
    private static final String CATVARID = "CatVarId";
    private static final String CATVARNAME = "CatVarName";
    private static final String LITVAR = "LitVar";
    private static final String LITERAL = "literal";
    private static final String LITVAL = "LitVal";
    private static final String LITID = "LitId";
    private static final String WORD = "Word";
    private static final String SYMBOL = "Symbol";
    private static final String BLANKS = "Blanks";
    private static final String LINEBREAK = "LineBreak";
    private static final String FUNCTION = "Function";
    private static final String ARGS = "args";
    private static final String FUNARGLINK = "FunArgLink";
    private static final String FUNARG = "FunArg";
    private static final String OPTIONAL = "optional";
    private static final String ONCE = "once";
    private static final String ANYTIMES = "anyTimes";
    private static final String MULTIPLE = "multiple";
    private static final String MATCH = "match";
    private static final String MATCHCASE = "MatchCase";
    private static final String PATTERN = "pattern";
    private static final String EXCEPT = "Except";
    private static final String TABOO = "Taboo";
    private static final String EXPECT = "Expect";
    private static final String SPECIFICATIONS = "specifications";
    private static final String SPECLINK = "SpecLink";
    private static final String SPEC = "Spec";
    private static final String EQUATIONS = "equations";
    private static final String EQLINK = "EqLink";
    private static final String NAMES = "names";
    private static final String NAMELINK = "NameLink";
    private static final String POSTCOMMENTS = "postComments";
    private static final String IRREGULAR = "irregular";
    private static final String IRRLINK = "IrrLink";
    private static final String CATLINK = "CatLink";
    private static final String CCLASS = "cClass";
    private static final String CRANGELINK = "CRangeLink";
    private static final String CRANGE = "CRange";
    private static final String POSINT = "PosInt";

    /**
     * Literal variables collected during the current parse. parseElement looks names up here, so a
     * variable referenced before its definition gets a placeholder registered under that name.
     */
    private static LitVars lvs;
    /**
     * Usage targets read by parseTargets; addUsage and addParsedLitVar match labels against these,
     * so they must be filled before any entry is parsed.
     */
    private static ArrayList<UsageTarget> targets;
    /**
     * Authority id used by getTypeNameId to resolve link-type names; parseTypeSystemRecord
     * overwrites it with the authority of the record's root type before any link type is resolved.
     */
    private static int typeSheetsAuth = 12;

    /**
     * Parse the specified type system record into a type system
     *
     * @param sess       the current session containing the specified type system record
     * @param recordRoot the type system record root id
     * @param language   the language to use while parsing, or null to keep the current one
     * @param authority  the authority to use while parsing, or null to keep the current one
     * @return the type system defined in the specified type system record
     * @throws ConciseException if the specified type system record is
     *                          invalid or there are some session level issues
     */
    public static TypeSystem parseTypeSystemRecord(Session sess,
                                                   int recordRoot,
                                                   String language,
                                                   String authority)
            throws ConciseException {
        //temporary working variables
        String typeSystemName = null;
        String typeSystemAuth = null;
        String typeSystemLang = null;
        TypeSystemImports imports = new TypeSystemImports();
        // Static working state is replaced here, so nothing from a previous parse carries into
        // this one.
        targets = new ArrayList<>();
        lvs = new LitVars();
        ArrayList<TypeDef> defs = new ArrayList<>();
        TypeDef startCategory = null;
        ArrayList<String> comments = new ArrayList<>();
        ArrayList<String> targetComments = new ArrayList<>();
        ArrayList<String> postComments = new ArrayList<>();

        // Values to restore in the finally block; while they stay null the finally block leaves
        // the session's settings untouched.
        Integer oldAuthId = null;
        Integer oldLangId = null;

        if(authority!=null) {
            oldAuthId = sess.setCurrentAuth(authority);
        }
        if(language!=null) {
            oldLangId = sess.setCurrentLang(language, 120);
        }
        try {
            // The entry returned for the root is treated as its type, and the record is accepted
            // only when that type is named TypeSheet; any other root falls through to the "invalid
            // type system record" exception.
            Integer rootTypeId = sess.getEntry(recordRoot, 1);
            if(rootTypeId != null && sess.getName(rootTypeId).equals(TYPESHEET)) {
                // From here on, link-type names are resolved under the same authority as the
                // TypeSheet type itself.
                typeSheetsAuth = sess.getDictionary().getAuthId(rootTypeId);

                //process the header
                Integer headerId = getId(sess, recordRoot, HEADER, false);
                // When the header is not found under the current authority, the lookup is retried
                // under the sheet's authority, this time as required. The previous authority is
                // kept only if the caller gave none, so the finally block still restores the
                // session's original authority in both cases.
                if (headerId == null) {
                    int prevAuthId = sess.setCurrentAuthId(typeSheetsAuth);
                    if(oldAuthId==null) {
                        oldAuthId = prevAuthId;
                    }
                    //header has a special authId
                    headerId = getId(sess, recordRoot, HEADER, true);
                }
                // Name, language and authority are requested with the required flag; the name is
                // also passed to every import and type definition built below.
                typeSystemName = sess.getString(headerId, TYPESYSTEM, true);
                typeSystemLang = sess.getString(headerId, LANGUAGE, true);
                typeSystemAuth = sess.getString(headerId, AUTHORITY, true);

                //process imports
                Integer importRootId = getId(sess, headerId, IMPORTS, false);
                // Imports are optional; each import link yields one TypeSystemImport with a
                // required system name and an optional category and new name.
                if (importRootId != null) {
                    SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                            importRootId, sess.getNameId(NEXT),
                            null, getTypeNameId(sess, IMPORTLINK));
                    while (it.hasNext()) {
                        int rootId = it.next();
                        String systemName = sess.getString(rootId, TYPESYSTEM, true);
                        String catName = sess.getString(rootId, CATEGORY, false);
                        String newName = sess.getString(rootId, NEWNAME, false);
                        imports.add(new TypeSystemImport(sess, systemName, catName, newName, typeSystemName));
                    }
                }

                //process comments
                comments = parseComments(sess, headerId, COMMENTS);

                //process translations
                ArrayList<String> consts = new ArrayList<>();
                Integer transRootId = getId(sess, headerId, TRANSLATIONS, false);
                if (transRootId != null) {
                    consts = parseTranslations(sess, transRootId);
                }

                //now to the targets
                Integer targetsRootId = getId(sess, recordRoot, TARGETS, true);
                targetComments = parseComments(sess, targetsRootId, PRECOMMENTS);

                Integer targetRootId = getId(sess, targetsRootId, TARGETS_SMALL, true);
                parseTargets(sess, targetRootId);

                //process the start category
                Integer startCatRootId = getId(sess, recordRoot, STARTCATEGORY, false);
                // Remains null when there is no StartCategory node; then no definition matches
                // below and startCategory stays null.
                String starCategoryName = null;
                if (startCatRootId != null) {
                    starCategoryName = sess.getString(startCatRootId, START, true);
                }

                //process post comments
                postComments = parseComments(sess, recordRoot, POSTCOMMENTS);

                //process the main definitions
                Integer entriesRootId = getId(sess, recordRoot, ENTRIES, true);
                SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                        entriesRootId, sess.getNameId(NEXT),
                        null, getTypeNameId(sess, ENTRYLINK));
                while (it.hasNext()) {
                    int rootId = it.next();
                    Integer litDefId = getId(sess, rootId, LITDEF, false);
                    if (litDefId != null) {
                        //we have a LITDEF
                        parseComments(sess, litDefId, PRECOMMENTS);
                        parseComments(sess, litDefId, POSTCOMMENTS);

                        // Every production of a literal definition becomes one LitVar, which
                        // parseLitVar registers in lvs and in each matching target.
                        Integer productionsRootId = getId(sess, litDefId, PRODUCTIONS, true);
                        SemanticIterator it2 = new SemanticIterator(sess.getSemanticMemory(),
                                productionsRootId, sess.getNameId(NEXT), sess.getNameId(PRODUCTION),
                                getTypeNameId(sess, LITLINK));
                        while (it2.hasNext()) {
                            parseLitVar(sess, it2.next());
                        }
                    } else {
                        Integer catDefId = getId(sess, rootId, CATDEF, false);
                        if (catDefId != null) {
                            //we have a CATDEF
                            TypeDef td = parseTypeDef(sess, catDefId, typeSystemName);
                            defs.add(td);
                            if (td.getName().equals(starCategoryName)) {
                                startCategory = td;
                            }
                        } else {
                            throw new ConciseException("Malformed entry link at root #" + rootId);
                        }
                    }
                }

                //add the session constants
                TypeSheetParser.addSessionConstants(sess, typeSystemName, language, typeSystemName, defs, imports, consts);
                // The result receives the same target and literal-variable collections that were
                // filled during this call.
                TypeSystem res = new TypeSystem(sess, typeSystemName, typeSystemLang,
                        typeSystemAuth, imports, targets, lvs, defs, startCategory,
                        comments, targetComments, postComments);
                return res;
            }
            else {
                throw new ConciseException("invalid type system record");
            }
        }
        finally {
            // Runs on success and on failure, so a rejected record never leaves the session on a
            // switched authority or language.
            if(oldAuthId!=null) {
                sess.setCurrentAuthId(oldAuthId);
            }
            if(oldLangId!=null) {
                sess.setCurrentLangId(oldLangId);
            }
        }
    }

    /**
     * Reads an optional list of comment texts stored under commentsField. Returns null when that
     * field is missing, and a possibly empty list otherwise; each comment element's text is
     * requested as required.
     */
    private static ArrayList<String> parseComments(Session sess,
                                                   int rootId,
                                                   String commentsField)
            throws ConciseException {
        Integer commentsRootId = getId(sess, rootId, commentsField, false);
        if (commentsRootId != null) {
            ArrayList<String> comms = new ArrayList<>();
            SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                    commentsRootId, sess.getNameId(NEXT),
                    sess.getNameId(COMMENT), getTypeNameId(sess, COMMENTLINK));
            while (it.hasNext()) {
                comms.add(sess.getString(it.next(), TEXT, true));
            }
            return comms;
        }
        return null;
    }

    /**
     * Returns the text of a single optional comment, or null when either the comment node or its
     * text is absent.
     */
    private static String parseComment(Session sess, int rootId)
            throws ConciseException {
        Integer commId = getId(sess, rootId, COMMENT_SMALL, false);
        if (commId != null) {
            return sess.getString(commId, TEXT, false);
        }
        return null;
    }

    /**
     * Flattens translation blocks into one list: a "LANG:" marker for each block, followed by that
     * block's "id:foreignId" pairs. For example, a block with language "de" holding the pair x→y
     * produces "LANG:de" then "x:y". Each pair belongs to the nearest preceding marker, so the
     * order of the list carries meaning. Every block must contain idTranslations.
     */
    private static ArrayList<String> parseTranslations(Session sess, int transRootId)
            throws ConciseException {
        ArrayList<String> trans = new ArrayList<>();
        SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                transRootId, sess.getNameId(NEXT),
                null, getTypeNameId(sess, TRANSLATIONLINK));
        while (it.hasNext()) {
            int rootId = it.next();
            parseComments(sess, rootId, PRECOMMENTS);
            String langauge = sess.getString(rootId, LANGUAGE, true);
            trans.add("LANG:" + langauge);
            Integer idTransRootId = getId(sess, rootId, IDTRANSLATIONS, true);
            SemanticIterator it2 = new SemanticIterator(sess.getSemanticMemory(),
                    idTransRootId, sess.getNameId(NEXT),
                    null, getTypeNameId(sess, IDTRANSLATIONLINK));
            while (it2.hasNext()) {
                int rootId2 = it2.next();
                String id = sess.getString(rootId2, ID, true);
                String foreignId = sess.getString(rootId2, FOREIGNID, true);
                trans.add(id+':'+foreignId);
            }
        }
        return trans;
    }

    /**
     * Turns each Target node into a UsageTarget with an optional comment, its sequence of field
     * names and its variable labels. Both sequence and vars are required; the labels are what
     * addUsage and addParsedLitVar match against.
     */
    private static void parseTargets(Session sess, int targetRootId)
            throws ConciseException {
        SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                targetRootId, sess.getNameId(NEXT),
                sess.getNameId(TARGET), getTypeNameId(sess, TARGETLINK));
        while (it.hasNext()) {
            int rootId = it.next();
            UsageTarget ut = new UsageTarget();
            ut.setComment(parseComment(sess, rootId));
            Integer seqRootId = getId(sess, rootId, SEQUENCE, true);
            SemanticIterator it2 = new SemanticIterator(sess.getSemanticMemory(),
                    seqRootId, sess.getNameId(NEXT),
                    sess.getNameId(FIELD), getTypeNameId(sess, FIELDLINK));
            while(it2.hasNext()) {
                ut.addTargetLinkElement(sess.getString(it2.next()));
            }
            Integer varRootId = getId(sess, rootId, VARS, true);
            it2 = new SemanticIterator(sess.getSemanticMemory(),
                    varRootId, sess.getNameId(NEXT),
                    sess.getNameId(NAME), getTypeNameId(sess, VARLINK));
            while(it2.hasNext()) {
                ut.addLabel(sess.getString(it2.next()));
            }
            targets.add(ut);
        }
    }

    /**
     * Builds one category definition: a required category name, an optional single extended
     * definition, a required specifications list, optional productions and optional irregulars.
     */
    private static TypeDef parseTypeDef(Session sess,
                                        int catDefId,
                                        String typeSystemName)
            throws ConciseException {
        ArrayList<String> preComm = parseComments(sess, catDefId, PRECOMMENTS);
        String defName = sess.getString(catDefId, CATEGORY, true);
        String extendedName = sess.getString(catDefId, EXTENDS, false);
        TypeDef td = new TypeDef(defName, typeSystemName);
        if(extendedName!=null) {
            td.addExtendedDef(extendedName);
        }
        //process specs
        Integer specRootId = getId(sess, catDefId, SPECIFICATIONS, true);
        SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                specRootId, sess.getNameId(NEXT),
                sess.getNameId(SPEC), getTypeNameId(sess, SPECLINK));
        while (it.hasNext()) {
            td.add(parseTypeEntry(sess, it.next()));
        }
        // preComm can be null when the definition has no preComments field.
        td.setComments(preComm);
        //process productions
        Integer prodRootId = getId(sess, catDefId, PRODUCTIONS, false);
        if (prodRootId != null) {
            it = new SemanticIterator(sess.getSemanticMemory(),
                    prodRootId, sess.getNameId(NEXT),
                    sess.getNameId(PRODUCTION), getTypeNameId(sess, CATLINK));
            while (it.hasNext()) {
                int id = it.next();
                String target = sess.getString(id, TARGET_SMALL, true);
                Integer usageId = getId(sess, id, PRODUCTION, false);
                if (usageId != null) {
                    Alternative la = parseAlternative(sess, usageId, target);
                    for (UsageToken ut : la) {
                        // Throws TypeException when no target carries this label, which aborts the
                        // whole record.
                        addUsage(ut, target, td);
                    }
                }
            }
        }
        //process irregulars
        Integer irrRootId = getId(sess, catDefId, IRREGULAR, false);
        if (irrRootId != null) {
            it = new SemanticIterator(sess.getSemanticMemory(),
                    irrRootId, sess.getNameId(NEXT),
                    sess.getNameId(PRODUCTION), getTypeNameId(sess, IRRLINK));
            while (it.hasNext()) {
                //irregular productions are skipped
                it.next();
            }
        }
        return td;
    }

    /**
     * Derives the entry class from the spec node's type name, or from the node's own name when it
     * has no type, by cutting at the first "Spec". For example, "NameListSpec" gives "NameList".
     * The registry supplies the instance, and any failure ends in the ConciseException at the
     * bottom.
     */
    private static TypeEntry parseTypeEntry(Session sess, int specId) throws ConciseException {
        Integer specType = sess.getTypeId(specId);
        String type = sess.getName(specType == null ? specId : specType);
        String entryName = type.substring(0, type.indexOf(SPEC));
        Class c = TypeEntryRegistry.findClass(entryName);
        try {
            if (c != null) {
                TypeEntry te = TypeEntryRegistry.getInstance(c);
                // A spec with no children other than its type is returned as freshly created.
                // Otherwise equations take precedence over names, and the instance must be an
                // equation list or a name list respectively, or the cast throws
                // ClassCastException.
                if(!sess.getChildrenExcludingType(specId).isEmpty()) {
                    Integer eqId = getId(sess, specId, EQUATIONS, false);
                    if (eqId != null) {
                        TypeEntryEquationList teel = (TypeEntryEquationList) te;
                        SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                                eqId, sess.getNameId(NEXT), null,
                                getTypeNameId(sess, EQLINK));
                        while (it.hasNext()) {
                            int id = it.next();
                            // Field and category are required; name and comment are optional.
                            teel.add(new TypeEntryEquationData(sess.getString(id, FIELD, true),
                                    sess.getString(id, CATEGORY, true),
                                    sess.getString(id, NAME, false),
                                    sess.getString(id, COMMENT, false)));
                        }
                        // A spec with children but neither equations nor names, an unknown entry
                        // name, or an InstantiationException all fall through to the exception
                        // below.
                        return te;
                    } else {
                        Integer nameId = getId(sess, specId, NAMES, false);
                        if (nameId != null) {
                            TypeEntryNameList tenl = (TypeEntryNameList) te;
                            SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                                    nameId, sess.getNameId(NEXT), null,
                                    getTypeNameId(sess, NAMELINK));
                            while (it.hasNext()) {
                                int id = it.next();
                                // Field is required and name optional; the third value is always
                                // passed as null here.
                                tenl.add(new TypeEntryNameData(sess.getString(id, FIELD, true),
                                        sess.getString(id, NAME, false), null));
                            }
                            return te;
                        }
                    }
                }
                else {
                    return te;
                }
            }
        } catch (InstantiationException ie) { }
        throw new ConciseException("Failed to create the type entry named '"
                + entryName + "' at the node #" + specId);
    }

    /**
     * A literal variable's definition is taken from the first available source: a production, then
     * a Substitution, then a character class. Because cClass is requested as required, a
     * definition with none of the three fails in getId with a "Missing" message.
     */
    private static void parseLitVar(Session sess, int litDefRootId) throws ConciseException {
        String comment = parseComment(sess, litDefRootId);
        String name = sess.getString(litDefRootId, FIELD, true);
        String targetLabel = sess.getString(litDefRootId, TARGET_SMALL, true);
        UsageToken def;
            Integer prodId = getId(sess, litDefRootId, PRODUCTION, false);
            if(prodId!=null) {
                Alternative la = parseAlternative(sess, prodId, targetLabel);
                // A single-branch alternative is unwrapped so the definition is the token itself
                // rather than a one-element Alternative.
                if(la.size()==1) {
                    def = la.get(0);
                }
                else {
                    def = la;
                }
            }
            else {
                Integer substId = getId(sess, litDefRootId, SUBSTITUTION, false);
                if (substId != null) {
                    def = parseSubst(sess, substId);
                }
                else {
                    Integer crangeId = getId(sess, litDefRootId, CCLASS, true);
                    if(crangeId!=null) {
                        def = parseCClass(sess, crangeId);
                    }
                    else {
                        throw new ConciseException("Invalid LitVar definition at the  node #"+litDefRootId);
                    }
                }
            }
        // addParsedLitVar checks every label of the new variable against the targets before adding
        // it to lvs.
        LitVar lv = new LitVar(name, targetLabel, def);
        lv.setComment(comment);
        addParsedLitVar(lv);
    }

    /**
     * Builds an Alternative from a chain of branches, each parsed as an element sequence. Empty
     * branches are dropped and single-token branches are unwrapped. For example, branches [a], [b
     * c] and [] give Alternative(a, [b c]).
     */
    private static Alternative parseAlternative(Session sess, int linkLinkRootId, String targetLabel)  throws ConciseException {
        SemanticIterator elementLinkLinkIt = new SemanticIterator(sess.getSemanticMemory(),
                linkLinkRootId, sess.getNameId(NEXT), sess.getNameId(ALTERNATIVE),
                getTypeNameId(sess, ALTERNATIVELINK));
        Alternative arr = new Alternative();
        while(elementLinkLinkIt.hasNext()) {
            UsageTokenArray uta = parseElementLink(sess, elementLinkLinkIt.next(), targetLabel);
            if(uta != null && !uta.isEmpty()) {
                if(uta.size()==1) {
                    arr.add(uta.get(0));
                }
                else {
                    arr.add(uta);
                }
            }
        }
        return arr;
    }

    /**
     * Parses a chain of elements into a token sequence while merging adjacent literals. A pending
     * LitVal absorbs each following LitVal when both are unitable. A blank flushes the pending
     * literal and is itself dropped, and any other token flushes it before being appended. For
     * example, "ab", "cd", blank, "e" gives ["abcd", "e"] when all three literals are unitable.
     */
    private static UsageTokenArray parseElementLink(Session sess, int linkRootId, String targetLabel)
            throws ConciseException {
        SemanticIterator elementLinkIt = new SemanticIterator(sess.getSemanticMemory(),
                linkRootId, sess.getNameId(NEXT), sess.getNameId(ELEMENT_SMALL), getTypeNameId(sess, ELEMENTLINK));
        LitVal lv = null;
        UsageTokenArray arr = new UsageTokenArray();
        while(elementLinkIt.hasNext()) {
            UsageToken ut = parseElement(sess, elementLinkIt.next(), targetLabel);
            if (ut instanceof LitBlank) {
                if (lv != null) {
                    arr.add(lv);
                    lv = null;
                }
                // Blanks only separate literals and never enter the sequence.
                ut = null;
            } else if (ut instanceof LitVal) {
                if (lv == null) {
                    lv = (LitVal) ut;
                } else {
                    if (lv.isUnitable() && ((LitVal) ut).isUnitable()) {
                        lv = new LitVal(lv.getData().toString() + ((LitVal) ut).getData().toString());
                    } else {
                        arr.add(lv);
                        lv = (LitVal) ut;
                    }
                }
                ut = null;
            } else if (lv != null) {
                arr.add(lv);
                lv = null;
            }
            // A null token, from an element with no usable child, is skipped.
            if (ut != null) {
                arr.add(ut);
            }
        }
        // Flushes the literal still pending at the end of the chain.
        if(lv != null) {
            arr.add(lv);
        }
        return arr;
    }

    /**
     * Builds a token from the first child field of the element other than "match"; the break at
     * the end of the loop means any further children are ignored. The token is then wrapped
     * according to an optional match node, which is handled after the loop.
     */
    private static UsageToken parseElement(Session sess, int elementId, String targetLabel) throws ConciseException {
        UsageToken ut = null;
        for(SimpleSem s : sess.getChildrenExcludingType(elementId)) {
            String fieldName = sess.getName(s.getField());
            if(fieldName.equals(MATCH)) {
                continue;
            }
            int entry = s.getEntry();
            if(fieldName.equals(CATVAR)) {
                String name = sess.getString(entry, NAME, false);
                // A category variable without a name refers to "&this".
                if(name==null) {
                    name = "&this";
                }
                // The type of the CatVar entry selects the variant: recursive, id or name; any
                // other type throws.
                String type = sess.getName(sess.getTypeId(entry));
                if(type.equals(CATVARREC)) {
                    ut = new CatVarRec(name);
                } else if(type.equals(CATVARID)) {
                    ut = new CatVarId(name);
                } else if(type.equals(CATVARNAME)) {
                    ut = new CatVarName(name);
                }
                else {
                    throw new  ConciseException("Invalid cat var type '"+type+"' found at the element node #"+entry);
                }
            } else if(fieldName.equals(LITVAR)) {
                String name = sess.getString(entry, NAME, true);
                // An unknown name gets a placeholder with an empty definition under the current
                // target label. It is registered at once, so later references to the same name
                // resolve to it.
                LitVar lv = lvs.get(name);
                if(lv==null) {
                    lv = new LitVar(name, targetLabel, new UsageTokenArray<>());
                    addParsedLitVar(lv);
                }
                ut = lv;
            } else if(fieldName.equals(BLANKS)) {
                ut = new LitBlank();
            } else if(fieldName.equals(LINEBREAK)) {
                ut = new LineBreak();
            } else if(fieldName.equals(LITERAL)) {
                // The literal text is read from the element's own literal field rather than from
                // the child entry.
                ut = new LitVal(sess.getString(elementId, LITERAL, true));
            } else if(fieldName.equals(LITID)) {
                // The pattern is parsed as an element sequence, and only its first token is used;
                // it must be a LitVal, or the cast throws ClassCastException.
                Integer patternId = getId(sess, entry, PATTERN, true);
                UsageTokenArray<UsageToken> arr = parseElementLink(sess, patternId, targetLabel);
                ut = new LitId(((LitVal) arr.get(0)).getData().toString());
            } else if(fieldName.equals(FUNCTION)) {
                String name = sess.getString(entry, NAME, false);
                // Arguments are optional. Each argument is parsed as an element sequence, with
                // empty arguments dropped and single-token arguments unwrapped, the same way
                // parseAlternative treats branches.
                Integer argId = getId(sess, entry, ARGS, false);
                if(argId!=null) {
                    FunArgs args = new FunArgs();
                    SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                            argId, sess.getNameId(NEXT), sess.getNameId(FUNARG),
                            getTypeNameId(sess, FUNARGLINK));
                    while(it.hasNext()) {
                        UsageTokenArray<UsageToken> arr = parseElementLink(sess, it.next(), targetLabel);
                        if(arr.size()==1) {
                            args.add(arr.get(0));
                        }
                        else if(arr.size()>0) {
                            args.add(arr);
                        }
                    }
                    ut = new Function(name, args);
                }
                else {
                    ut = new Function(name);
                }
            } else {
                // Any remaining field must name a repetition operator, which wraps the alternative
                // found under the child entry; an unknown field throws.
                RegExpr lre;
                if(fieldName.equals(OPTIONAL)) {
                    lre = new Optional();
                } else if (fieldName.equals(ONCE)) {
                    lre = new Once();
                } else if (fieldName.equals(ANYTIMES)) {
                    lre = new Anytimes();
                } else if (fieldName.equals(MULTIPLE)) {
                    lre = new Multiple();
                } else {
                    throw new ConciseException("Invalid field '"+fieldName+"' found at the element node #"+elementId);
                }
                Alternative la = parseAlternative(sess, entry, targetLabel);
                if(la.size()==1) {
                    lre.add(la.get(0));
                }
                else {
                    lre.add(la);
                }
                ut = lre;
            }
            break;
        }
        // An external match entry makes the token maximal. Otherwise the match node's type picks
        // Expect, Taboo or Except, and its pattern is parsed recursively as an element and wrapped
        // in Once when it is not already a RegExpr, so the match case always receives a RegExpr.
        Integer matchId = getId(sess, elementId, MATCH, false);
        if (matchId != null) {
            if (sess.isExternal(matchId)) {
                ut = new Maximal(ut);
            } else {
                String type = sess.getTypeName(matchId);
                UsageToken pattTok = parseElement(sess, getId(sess, matchId, PATTERN, true), targetLabel);
                if(!(pattTok instanceof RegExpr)) {
                    Once lo = new Once();
                    lo.add(pattTok);
                    pattTok = lo;
                }
                RegExpr pattern = (RegExpr) pattTok;
                MatchCase lmc;
                if (type.equals(EXPECT)) {
                    lmc = new Expect(pattern, ut);
                }
                else if (type.equals(TABOO)) {
                    lmc = new Taboo(pattern, ut);
                }
                else if (type.equals(EXCEPT)) {
                    lmc = new Except(pattern, ut);
                }
                else {
                    throw new ConciseException("Invalid match case found at node #"+matchId);
                }
                ut = lmc;
            }
        }
        return ut;
    }

    /**
     * Reads a substitution with a required input and an optional output. Input characters are
     * merged into LitVals with the same unitable rule as parseElementLink, and output characters
     * are concatenated into one unique string.
     */
    private static LitSubst parseSubst(Session sess, int litSubstRootId) throws ConciseException {
        int inputId = getId(sess, litSubstRootId, INPUT, true);
        LitSubst ls = new LitSubst();
        SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                inputId, sess.getNameId(NEXT), sess.getNameId(CHAR), getTypeNameId(sess, CHARLINK));
        LitVal lv = null;
        while (it.hasNext()) {
            LitVal lvnew = new LitVal(sess.getExternalString(it.next()));
            if (lv == null) {
                lv = lvnew;
            } else {
                if (lv.isUnitable() && lvnew.isUnitable()) {
                    lv = new LitVal(lv.getData().toString() + lvnew.getData().toString());
                } else {
                    ls.addInput(lv);
                    lv = lvnew;
                }
            }
        }
        // Flushes the last pending input literal.
        if (lv != null) {
            ls.addInput(lv);
        }
        Integer outputId = getId(sess, litSubstRootId, OUTPUT, false);
        if (outputId != null) {
            it = new SemanticIterator(sess.getSemanticMemory(),
                    outputId, sess.getNameId(NEXT), sess.getNameId(OUTCHAR), getTypeNameId(sess, OUTCHARLINK));
            String s = "";
            while (it.hasNext()) {
                s += sess.getExternalString(it.next());
            }
            ls.setOutput(new ExternalUniqueString(s));
        }
        return ls;
    }

    /**
     * Builds a character class from CRange nodes: start is required and end optional, defaulting
     * to start, so a range with start 5 and no end becomes ChrRan(5, 5). Both bounds must be
     * ExternalInteger values, or the range throws.
     */
    private static ChrRanges parseCClass(Session sess, int cClassRootId) throws ConciseException {
        ChrRanges cr = new ChrRanges();
        SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                cClassRootId, sess.getNameId(NEXT), sess.getNameId(CRANGE), getTypeNameId(sess, CRANGELINK));
        while(it.hasNext()) {
            int id = it.next();
            External start = getExternal(sess, id, START, true);
            External end = getExternal(sess, id, END, false);
            if(end==null) {
                end = start;
            }
            if(start instanceof ExternalInteger && end instanceof ExternalInteger) {
                cr.add(new ChrRan(((ExternalInteger) start).get(), ((ExternalInteger) end).get()));
            }
            else {
                throw new ConciseException("Invalid char range found at node #"+id);
            }
        }
        return cr;
    }

    /**
     * Returns the external value under fieldName, or null when it is absent or non-external and
     * not required. When it is required, the message tells a missing entry apart from a
     * non-external one.
     */
    private static External getExternal(Session sess, int rootId, String fieldName, boolean required)
            throws ConciseException {
        Integer targetId = sess.getEntry(rootId, fieldName);
        if(targetId!=null && sess.isExternal(targetId)) {
            return sess.getExternal(targetId);
        }
        else if (required){
            String typeName = sess.getTypeName(rootId);
            if(targetId==null) {
                throw new ConciseException(
                        "Missing " + typeName + " " + fieldName + " at the node #" + rootId);
            }
            else {
                throw new ConciseException(
                        "Non external entry found in " + typeName + " " + fieldName + " at the node #" + rootId);
            }
        }
        return null;
    }

    /**
     * Returns the entry id under fieldName. A missing entry yields null when optional and a
     * ConciseException naming the node's type when required, so callers with required set can rely
     * on a non-null result.
     */
    private static Integer getId(Session sess, int rootId, String fieldName, boolean required)
            throws ConciseException {
        Integer targetId = sess.getEntry(rootId, fieldName);
        if(targetId!=null) {
            return targetId;
        }
        else if (required){
            String typeName = sess.getTypeName(rootId);
                throw new ConciseException(
                        "Missing " + typeName + " " + fieldName + " at the node #" + rootId);
        }
        return null;
    }

    /**
     * Adds the usage to every target whose labels contain the label, not just the first, and then
     * adds it once to the definition. A label matching no target throws TypeException, and the
     * definition is left unchanged.
     */
    protected static void addUsage(UsageToken u, String label, TypeDef td)
            throws TypeException {
        boolean found = false;
        for (UsageTarget ut : targets) {
            if (ut.getLabels().contains(label)) {
                ut.addUsage(td.getName(), label, u);
                found = true;
            }
        }
        if (found) {
            td.addUsage(label, u);
        } else {
            throw new TypeException("Unknown target label found in the usage:" + u);
        }
    }

    /**
     * Link-type names are resolved in the session's current language but always under the sheet's
     * authority, independent of the session's current authority.
     */
    private static int getTypeNameId(Session sess, String typeName) {
        return sess.getNameId(typeName, sess.getCurrentLangId(), typeSheetsAuth);
    }

    /**
     * For each label of the variable, its data is added to every target holding that label and
     * then to lvs. A label with no target throws, but data for labels processed before it has
     * already been added.
     */
    private static void addParsedLitVar(LitVar lv) throws TypeException {
        boolean found;
        String name = lv.getName();
        for(String label : lv.getLabels()) {
            UsageToken data = lv.get(label);
            found = false;
            for (UsageTarget ut : targets) {
                if (ut.getLabels().contains(label)) {
                    ut.addLitVar(name, label, data);
                    found = true;
                }
            }
            if (!found) {
                throw new TypeException("Unknown target label '" + label + "' found " +
                        "in the literal variable definition of '" + name + "'");
            }
            lvs.addLitVar(name, label, data);
        }
    }
}
