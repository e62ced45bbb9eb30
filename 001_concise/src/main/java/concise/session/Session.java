/*
 * Keeps the single process-wide session, whose data lives in two stores. The first is a
 * SemanticMemory of handle/field/entry triples. The second is an ExternalTable that holds values
 * under negative ids. A Dictionary maps names, per language and authority, to object ids. The
 * static factories (interactiveCreate, newInstance, both init overloads, deserialize) all follow
 * one order: build or load the stores, run initBasicTypes to load constants and type sheets, set a
 * user, then call initRuntimeEnvironment, which does nothing until a user exists. Edits go
 * straight to memory or through the undo stack of SemActions. Type queries read TYPE edges and
 * walk the member lists under QUALIFIER_UNION. saveSession writes the comment, version, externals
 * and memory in the order init(String) reads them back.
 */
package concise.session;

import concise.ConciseApp;
import concise.acts.run.RuntimeEnvironment;
import concise.core.ConciseException;
import concise.core.ConciseVersionMismatchException;
import concise.core.Config;
import concise.core.DeserializationException;
import concise.core.action.ActionList;
import concise.core.action.SemAction;
import concise.core.graph.SemanticGraph;
import concise.core.memory.LangedAuthedName;
import concise.core.memory.LangedName;
import concise.core.memory.Name;
import concise.core.memory.NameSequence;
import concise.core.memory.Sem;
import concise.core.memory.SemSequence;
import concise.core.memory.SemTemplate;
import concise.core.memory.SemanticIterator;
import concise.core.memory.SemanticMemory;
import concise.core.memory.SimpleSem;
import concise.core.memory.SingleName;
import concise.editor.Editor;
import concise.external.External;
import concise.external.ExternalConverter;
import concise.external.ExternalConverters;
import concise.external.ExternalObjectEvent;
import concise.external.ExternalObjectListener;
import concise.external.ExternalRegistry;
import concise.external.ExternalTable;
import concise.external.MutableExternal;
import concise.external.UniqueExternal;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalName;
import concise.external.values.ExternalString;
import concise.records.RecordSheet;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.def.TypeRestriction;
import concise.types.entries.TypeEntryRegistry;
import concise.types.system.TypeSheetParser;
import concise.types.system.TypeSystem;
import concise.users.User;
import concise.users.UserException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

import tools.MyUtils;
import tools.gui.LoginDialog;
import tools.math.MathTools;

/**
 * Public interface to access and manipulate the global memory of CONCISE.
 * The memory is a semantic network of triplets represented by the class
 * {@linkplain concise.core.memory.Sem Sem}, consisting of a <i>handle</i>, a
 * <i>field</i> and an <i>entry</i>. Objects are addressed by ids; names are
 * mapped to ids by a dictionary depending on a language/authority
 * combination, and negative ids denote external values.
 */
public class Session implements ExternalObjectListener {

    /**
     * setType(int, String) treats this name as "leave the type as it is": it adds no edge and
     * throws no exception.
     */
    private final static String UNKNOWNTYPE = "?";

    /**
     * saveSession uses this format to turn a session file's last-modified time into a backup
     * suffix: year, month, day, hour, minute and second joined by underscores.
     */
    private final static java.text.SimpleDateFormat sessionSaveNameDatumFormat = new java.text.SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss");

    /**
     * getInstance returns this field. Each static factory overwrites it, so a second factory call
     * replaces the session that every other caller sees.
     */
    private static Session instance;

    private final static boolean VERSIONTEST = true;

    /**
     * Fixed object ids of system nodes, used directly as handle, field or entry ids. Their names
     * come from the constant files read in initDictionary, and in debug mode initBasicTypes
     * reports any public constant whose name still begins with '#'. They share one id space with
     * the groups below.
     */
    public static final int TYPE = 1,
            ACTIVE_NODES = 197,
            ALTERNATIVE = 2,
            ARGS = 3,
            ARROW_LENGTH = 4,
            ARROW_WIDTH = 5,
            AUTHORITY = 6,
            AUTH_LABEL_COLOR = 8,
            AUTH_LABEL_SHAPE = 10,
            AUTH_LABEL_SHIFT_RATIO = 11,
            BOOLEAN_FALSE = 14,
            BOOLEAN_TRUE = 15,
            CENTER = 60,
            COLLECTION = 61,
            STARTCATEGORY = 239,
            CONCRETEVIEWS = 73,
            COUNT = 74,
            COUPLED_POSITION = 75,
            CURRENTUSER = 76,
            CURRENT_TIME = 77,
            CURRENT_VIEW = 78,
            CURRENT_VIEW_CONTAINER = 79,
            CUSTOM_TYPES = 80,
            CHILD_NUM_LABEL_SHAPE= 308,
            CHILD_NUM_LABEL_COLOR= 309,
            CHILD_NUM_LABEL_SHIFT_RATIO= 310,
            DOUBLE_CLICK_DELAY= 306,
            DATA = 81,
            DATADIR = 82,
            DEACTIVATED_EDGES = 83,
            DECLAREDTYPE = 84,
            DECOUPLED_NODES = 85,
            DEF = 86,
            DICTIONARY_AUTORITIES = 87,
            DICTIONARY_FINDAUTH = 88,
            DICTIONARY_FINDNAME = 89,
            DICTIONARY_FINDOB = 90,
            DICTIONARY_LANGUAGES = 91,
            EAST = 92,
            EDGE_COLOR = 93,
            EDGE_LABEL_ARROWING = 94,
            EDGE_LABEL_COLOR = 95,
            EDGE_LABEL_FONT = 96,
            EDGE_OUTLINE_COLOR = 97,
            EDGE_POSITION_SHIFT_RATIOS = 98,
            EDGE_WIDTH = 99,
            ENTRY = 100,
            EXEC_CONVERT = 101,
            EXEC_GET = 102,
            EXEC_REFGET = 103,
            EXEC_REFSET = 104,
            EXEC_SET = 105,
            EXTERNAL = 106,
            EXTERNAL_NODE_SHAPE = 107,
            FIELD = 109,
            FILESEP = 110,
            FULLSCREEN_MODE = 111,
            CONFIG = 112,
            HANDLE = 113,
            IF = 114,
            INACTIVE_NODE_COLOR = 117,
            INITIALIZED = 118,
            LANGUAGE = 119,
            LANG_ENGLISH = 120,
            LANG_GERMAN = 121,
            LASTUSER = 122,
            AUTO_LOGIN= 300,
            LAST_MATLAB_EXPORT_FILE = 123,
            LAST_PLOT_SAVE_FILE = 124,
            LAST_RECORD_SHEET_FILE = 125,
            LAST_SELECTED_RECORD_TYPE = 126,
            LAST_TYPE_SHEET_IMPORT_FILE = 127,
            LAST_VIEW_EXPORT_FILE = 128,
            LAST_EXPANDED_VIEW_EXPORT_FILE= 305,
            LIST_OF_EQUATIONS = 129,
            LIST_OF_NAMES = 130,
            LITPRODUCTIONS = 131,
            LITVARS = 132,
            MAIN_WINDOW_BOUNDS = 133,
            MAX_CHILD_EDGES = 134,
            MAX_UNFOLD_DEPTH= 311,
            MUTABLE_EXTERNAL = 135,
            NAME = 136,
            NEWACTION = 137,
            NEXT = 138,
            NODE = 139,
            NODE_COLOR = 140,
            NODE_DISTANCE_RANGE = 141,
            NODE_LABEL_COLOR = 142,
            NODE_LABEL_FONT = 143,
            NODE_OUTLINE_COLOR = 144,
            NODE_POSITION_RATIOS = 145,
            NODE_SHAPE = 146,
            NONE = 147,
            NORTH = 148,
            NORTHEAST = 149,
            NORTHWEST = 150,
            OBJECT = 151,
            ONE_NAME = 152,
            OP = 153,
            OPEN_VIEWS = 154,
            OR = 155,
            PARENTS = 156,
            PASSWORD = 157,
            PLOT_MARGIN = 158,
            PLOT_SAVE_EXT = 159,
            PLOT_SAVE_RES = 160,
            QUALIFIER = 314,
            QUALIFIER_ALLOF = 161,
            QUALIFIER_ARRAY = 162,
            QUALIFIER_ATOMIC = 163,
            QUALIFIER_COMPLETE = 164,
            QUALIFIER_INDEX = 165,
            QUALIFIER_ITSELF = 166,
            QUALIFIER_NOTHING = 167,
            QUALIFIER_NOTHINGELSE = 168,
            QUALIFIER_ONEOF = 169,
            QUALIFIER_ONLY = 170,
            QUALIFIER_OPTIONAL = 171,
            QUALIFIER_SOMEOF = 172,
            QUALIFIER_SOMEOFTYPE = 173,
            QUALIFIER_TEMPLATE = 174,
            QUALIFIER_UNION = 175,
            QUALIFIER_FIXED = 176,
            RESTRICTED = 177,
            SELECTED_EDGE_COLOR = 178,
            SELECTED_NODE_COLOR = 179,
            SESSFNAME = 180,
            SHOW_AUTH_LABELS = 181,
            SHOW_CHILD_NUM_LABELS= 307,
            SHOW_SESSION_SELECTOR_ON_START = 182,
            SILENT_FIELDS = 183,
            SILENT_NODES = 184,
            SILENT_NODE_COLOR = 185,
            SILENT_TYPES = 186,
            SOURCE = 187,
            SOUTH = 188,
            SOUTHEAST = 189,
            SOUTHWEST = 190,
            SUPERTYPE = 192,
            SUPERTYPES = 193,
            TARGET = 194,
            TARGETLABEL = 195,
            THIS = 196,
            TYPECOLLECTION = 198,
            TYPERESTRICTION = 199,
            TYPE_LABEL_COLOR = 200,
            TYPE_DEF = 201,
            TYPE_LABEL_FONT = 202,
            TYPE_LABEL_SHAPE = 203,
            TYPE_LABEL_SHIFT_RATIO = 204,
            UNIQUE_EXTERNAL = 205,
            UNKNOWN_OBJECT = 206,
            UNNAMED_EDGE_LABELS = 207,
            UNNAMED_NODE_LABELS = 208,
            UNNAMED_NODE_RADIUS = 209,
            UNNAMED_NODE_SHAPE = 210,
            UNTYPED = 211,
            USERNAME = 212,
            VALUE = 213,
            VALUE_LABEL_FONT = 214,
            VERSION_NUMBER = 215,
            VIEW_CONTAINERS = 216,
            WEST = 217,
            WORKINGDIR = 218,
            GRAPH_DEBUG = 220,
            INPUT = 233,
            OUTPUT = 234,
            RANGE = 237,
            PATTERN = 232,
            RUNTIME_ENVIRONMENT = 290,
            GLOBAL_VARS = 291,
            LOCAL_VARS = 292,
            STATIC_VARS = 293,
            LOCAL_ENVS = 294,
            FUNCTION = 295,
            LABEL = 312,
            COMMENT = 313;

    /**
     * Authority ids, used as the authority in dictionary lookups. They also serve as type-system
     * ids, for example currentTypeSystemId defaults to AUTH_SYSTEM and
     * hasTypeSystem(AUTH_EXTERNALTYPES) is checked at startup.
     */
    public static final int
            AUTH_VIEWINFO = 9,
            AUTH_BASICTYPES = 7,
            AUTH_TYPESHEETS= 238,
            AUTH_TEXTDOCUMENT = 219,
            AUTH_BASICDEFINITIONS = 222,
            AUTH_SYSTEM = 12,
            AUTH_SYSTEMTMP = 13,
            AUTH_EXTERNALTYPES = 108,
            AUTH_ELEMENTARYACTS= 247;

    /**
     * Nodes of the system tree that initBasicTypes builds: Secretary links to Library, Users,
     * Workspace and Identity; Library links to Dictionary, Index and Views; Workspace links to
     * UserData.
     */
    public static final int
            System_Dictionary = 62,
            System_Users = 70,
            System_Identity = 63,
            System_Index = 64,
            System_Library = 65,
            System_Secretary = 66,
            System_UserData = 68,
            System_UserHome = 69,
            System_Views = 71,
            System_Workspace = 72;
    /**
     * Fields under System_Index. The entry behind System_TypeSystems lists the type systems as
     * fields (see getAllTypeSystemIds). The entry behind System_Atomics holds each atomic type as
     * a self-loop edge (see isAtomic).
     */
    public static final int
            System_TypeSystems = 49,
            System_Atomics = 246;

    /**
     * Type ids from the basic type system. BasicTypes_Type and BasicTypes_Union are the only types
     * a type node may itself have for setType to accept it.
     */
    public static final int BasicTypes_Assembly = 16,
            BasicTypes_AssemblyLink = 17,
            BasicTypes_Atomic = 18,
            BasicTypes_Atomics = 19,
            BasicTypes_CatAssembly = 20,
            BasicTypes_Categories = 21,
            BasicTypes_Category = 22,
            BasicTypes_Present = 39,
            BasicTypes_ObjAssembly = 38,
            BasicTypes_SubType = 41,
            BasicTypes_SubTypes = 42,
            BasicTypes_Types = 47,
            BasicTypes_Union = 50,
            BasicTypes_Unions = 51,
            BasicTypes_Type = 46;

    /**
     * TypeSystem_TypeSystem is the type of a type-system root node; hasTypeSystem,
     * setCurrentTypeSystemId and setCurrentTypeSystem all test for it.
     */
    public static final int
            TypeSystem_TypeSystem = 48,
            TypeSystem_Imports = 116,
            TypeSystem_TSImports = 115,
            TypeSystem_CatImports = 241,
            TypeSystem_CatSubsts = 242,
            TypeSystem_CatImport = 243,
            TypeSystem_CatSubst = 244;

    /**
     * View-info types. When ViewInfo is first imported, initBasicTypes gives the system nodes
     * Root, IdType, LibType, DicType, WorkType, ViewsType and UsersType.
     */
    public static final int ViewInfo_Root = 40,
            ViewInfo_DicType = 27,
            ViewInfo_IdType = 31,
            ViewInfo_LibType = 32,
            ViewInfo_TSView = 45,
            ViewInfo_WorkType = 59,
            ViewInfo_ViewsType = 58,
            ViewInfo_User = 67,
            ViewInfo_UsersType= 245,
            ViewInfo_UsageTarget = 55,
            ViewInfo_TargetLabel = 43,
            ViewInfo_TargetLabels = 44,
            ViewInfo_ChrRan = 235,
            ViewInfo_ChrRanges = 236,
            ViewInfo_LitId = 33,
            ViewInfo_LitVal = 34,
            ViewInfo_LineBreak = 240,
            ViewInfo_CatVarId = 23,
            ViewInfo_CatVarName = 24,
            ViewInfo_CatVarRec = 25,
            ViewInfo_LitVar = 35,
            ViewInfo_LitVars = 37,
            ViewInfo_LitSubst = 227,
            ViewInfo_Function = 29,
            ViewInfo_Functions = 30,
            ViewInfo_FunArgs = 28,
            ViewInfo_Usage = 52,
            ViewInfo_Usages = 54,
            ViewInfo_UsageDef = 53,
            ViewInfo_UsageTokenArray = 56,
            ViewInfo_UsageTokenMap = 57,
            ViewInfo_Alternative = 36,
            ViewInfo_Optional = 223,
            ViewInfo_Once = 224,
            ViewInfo_Anytimes = 225,
            ViewInfo_Multiple = 226,
            ViewInfo_Maximal = 228,
            ViewInfo_Expect = 229,
            ViewInfo_Except = 231,
            ViewInfo_Taboo = 230,
            ViewInfo_MenuObjectLink= 301,
            ViewInfo_Menu= 302,
            ViewInfo_MenuItem= 303,
            ViewInfo_MenuSeparator= 304;

    /**
     * Ids of the elementary action types. isExecutableNodeType counts a node type as executable
     * when it is a subtype of ElementaryActs_Act.
     */
    public static final int ElementaryActs_Const = 248,
            ElementaryActs_Var = 249,
            ElementaryActs_GlobalVar = 250,
            ElementaryActs_StaticVar = 251,
            ElementaryActs_PersistentVar = 252,
            ElementaryActs_LocalVar = 253,
            ElementaryActs_ExternalFunction = 254,
            ElementaryActs_InternalFunction = 255,
            ElementaryActs_FunArgLink = 256,
            ElementaryActs_FunArg = 257,
            ElementaryActs_ConstInfo = 258,
            ElementaryActs_VarInfoLink = 259,
            ElementaryActs_VarInfo = 260,
            ElementaryActs_Act = 270,
            ElementaryActs_Do = 271,
            ElementaryActs_Call = 272,
            ElementaryActs_Convert = 273,
            ElementaryActs_Assign = 274,
            ElementaryActs_Get = 275,
            ElementaryActs_Set = 276,
            ElementaryActs_Identical = 277,
            ElementaryActs_Vcopy= 278,
            ElementaryActs_ForAllFields = 279,
            ElementaryActs_Return = 280,
            ElementaryActs_Goto = 281,
            ElementaryActs_Supervise= 282,
            ElementaryActs_Ask= 283,
            ElementaryActs_Resume = 284,
            ElementaryActs_RuntimeEnvironment = 285,
            ElementaryActs_LocalEnvLink = 286,
            ElementaryActs_LocalEnvironment = 287,
            ElementaryActs_VarCollection = 288;

    private final static int VERSION_TEST = 315;

    /**
     * isValidEdgeType rejects exactly the ids listed here, which is only TYPE.
     */
    public static final int[] INVALID_EDGE_TYPES =
            {TYPE};
    public static final int[] EXECUTABLE_TYPES =
            {EXEC_GET, EXEC_REFGET, EXEC_SET, EXEC_REFSET, EXEC_CONVERT};
    /**
     * Runs anticlockwise from NORTH through the eight compass directions, with CENTER last.
     */
    public static final int[] ORIENTATIONS = {NORTH, NORTHWEST, WEST,
        SOUTHWEST, SOUTH, SOUTHEAST, EAST, NORTHEAST, CENTER};

    /**
     * The triple store. init(String) replaces it wholesale when a session file is read.
     */
    private SemanticMemory sm;
    /**
     * Holds external values under negative ids (see isExternal). init() registers this session as
     * its listener, so a value change repaints the editor.
     */
    private ExternalTable ev;
    /**
     * Filled by initDictionary, so addConstants and getSessionConstants only work after
     * initBasicTypes has run.
     */
    private SessionConstants sc;

    /**
     * Current user. It is null until setCurrentUser runs, and getCurrentUser can rebuild it lazily
     * from the CURRENTUSER edge under System_Users.
     */
    private User user;

    private Workspace workspace;

    /**
     * Created only in initBasicTypes. Every name lookup goes through it, so no name method may be
     * called before initBasicTypes.
     */
    private Dictionary dic;

    /**
     * Built lazily by getEditor; valueChanged repaints only once it exists.
     */
    private Editor editor;

    /**
     * Created at most once, by initRuntimeEnvironment, and only when a user is set.
     */
    private RuntimeEnvironment re;

    /**
     * The current language and authority select which dictionary names the unqualified lookups
     * see; both default to English and AUTH_SYSTEM.
     */
    private int currentLangId;
    private int currentAuthId;
    private int currentTypeSystemId;
    /**
     * Stays null while currentTypeSystemId is AUTH_SYSTEM. In that state setType(int, String)
     * reports every type name other than OBJECT's name and UNKNOWNTYPE as not found.
     */
    private TypeSystem currentTypeSystem;
    /**
     * Loaded on the first call to getExternalTypes and reused after that.
     */
    private TypeSystem externalTypes;

    /**
     * Only the *WithUndo paths push actions onto undo. undo() moves the popped action onto redo.
     */
    private Stack<SemAction> undo, redo;

    /**
     * Lazy name lists built from getDetailedString over every handle, field and entry id.
     * clearNameCache resets them, and it runs only when getNameId(String, int, int) or
     * getSystemNameId meets a name the dictionary does not yet hold.
     */
    private TreeSet<String> allNames;
    private ArrayList<String> allHandleNames;
    private ArrayList<String> allNonExternalHandleNames;
    private ArrayList<String> allFieldNames;
    private ArrayList<String> allEntryNames;

    /**
     * Type systems keyed by root id. add(TypeSystem, Integer) evicts an entry before re-adding, so
     * the next getTypeSystem rebuilds it from memory.
     */
    private TreeMap<Integer, TypeSystem> typeSystemCache;

    /**
     * Loops until a login succeeds. Each pass picks a session file, builds a fresh Session, loads
     * the file, checks the version and asks for a secretary name if needed. It then runs
     * initBasicTypes and login. After a failed login the user can reopen the selector or quit.
     * Once the loop ends, the config is saved and the runtime environment is created.
     */
    public static Session interactiveCreate() throws ConciseException {
        while (true) {
            String sessionFileName;
            // The selector dialog appears only outside debug mode and when the config asks for it;
            // otherwise the stored session file name is reused.
            if (!Config.isDebug() && Config.showSessionSelectorOnStart()) {
                SessionUI dialog = new SessionUI(null, "CONCISE Session Selector", null, Config.getSessionFileName());
                dialog.setVisible(true);
                // Choosing exit ends the process here; the return exists only to satisfy the
                // compiler.
                if (dialog.exit()) {
                    MyUtils.beep();
                    MyUtils.bye();
                    System.exit(0);
                    return null;
                } else {
                    sessionFileName = dialog.getSelectedSessionFileName();
                    // Stores the chosen file and the "show on start" flag, so Config.saveProps
                    // after the loop persists them.
                    Config.setSessionFileName(sessionFileName);
                    Config.setShowSessionSelectorOnStart(dialog.showOnStart());
                }
            } else {
                sessionFileName = Config.getSessionFileName();
            }
            try {
                instance = new Session();
                // init returns -1 when there was no readable file to load, so a brand-new session
                // skips the version prompt. For example, a missing file gives -1, and -1 >= 0 is
                // false.
                double readedVersionNumber = instance.init(sessionFileName);
                if (readedVersionNumber >= 0 && readedVersionNumber != getVersionNumber()) {
                    int tryOld
                            = JOptionPane.showOptionDialog(null,
                                    "Your saved semantic memory is from an older version of Concise and might not be compatible with the current version.\n Do you want to try loading it anyway?",
                                    "Version check failed",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.ERROR_MESSAGE,
                                    null, null, null);
                    // Declining moves every saved session file aside and exits with status 1
                    // through exitWithRemoveSavedSessions; it never falls through.
                    if (tryOld != JOptionPane.YES_OPTION) {
                        exitWithRemoveSavedSessions(new ConciseVersionMismatchException(readedVersionNumber, getVersionNumber()));
                    }
                }
                String secretaryName = null;
                // A null secretary name means the loaded memory has no Identity name yet, which is
                // the case for a fresh memory. If the prompt is skipped or cancelled,
                // initBasicTypes uses its built-in default name.
                if (!Config.isDebug() && instance.getSecretaryName() == null) {
                    secretaryName = (String) JOptionPane.showInputDialog(null,
                            "Please enter a name for the secretary:",
                            "A secretary is born.", JOptionPane.QUESTION_MESSAGE,
                            null, null, "Matilde");
                }
                instance.initBasicTypes(secretaryName);
            } catch (Exception ex) {
                // Any failure while loading or initializing also quarantines the session files and
                // ends the process.
                exitWithRemoveSavedSessions(ex);
            }
            // A successful login is the only way out of the loop besides exiting the process.
            if (instance.login()) {
                break;
            }
            boolean sessionSelect
                    = MyUtils.confirm(null, "Login failed", "Do you want to open the session selector?");
            if (sessionSelect) {
                // Forces the selector on the next pass, even if the user had turned it off, so
                // another file can be picked.
                Config.setShowSessionSelectorOnStart(true);
                continue;
            } else {
                MyUtils.beep();
                MyUtils.bye();
                System.exit(0);
            }
        }
        try {
            // Persists the session file name and selector flag chosen in the loop.
            Config.saveProps();
        } catch (IOException ex) {
            throw new ConciseException(ex.getMessage());
        }
        // Runs after login so that user is non-null; initRuntimeEnvironment would otherwise do
        // nothing.
        instance.initRuntimeEnvironment();
        return instance;
    }

    /**
     * Never returns. It prints a fatal banner, copies every .cns and .cnb file from the data
     * directory into a "wrong" subdirectory, deletes the originals and exits with status 1.
     */
    private static void exitWithRemoveSavedSessions(Exception ex) {
        System.out.println("*************");
        System.out.println("*FATAL ERROR.");
        System.out.println("*************");
        if (ex instanceof ConciseVersionMismatchException) {
            System.err.println(ex.getMessage());
            System.err.println("Please restart concise.");
        } else {
            System.err.println("Missing or corrupt saved session found!");
        }
        System.err.println("All session backups moved to the directory data\\wrong\\.");
        System.err.println("Please restart concise.");
        String wrongDir = Config.getDataDir() + MyUtils.getFileSep() + "wrong";
        // Creates the quarantine directory on first use.
        if (!new File(wrongDir).isDirectory()) {
            new File(wrongDir).mkdir();
        }
        try {
            // Originals are deleted only after copyFiles returns. If copying throws, the stack
            // trace is printed, nothing is deleted and the process still exits.
            File[] sourceFiles = MyUtils.copyFiles(Config.getDataDir(), wrongDir, new String[]{"cns", "cnb"}, false, false);
            for (File f : sourceFiles) {
                f.delete();
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
        System.exit(1);
    }

    /**
     * Starts from empty stores. The last argument true to the User constructor marks the user as
     * new. The runtime environment is created after the user is set.
     */
    public static Session newInstance(String secretaryName, String username, String password) throws ConciseException {
        instance = new Session();
        instance.initBasicTypes(secretaryName);
        instance.setCurrentUser(new User(instance, username, password, true));
        instance.initRuntimeEnvironment();
        return instance;
    }

    /**
     * Wraps stores the caller already built. A null secretary name lets initBasicTypes use its
     * default, and newUser is passed straight to the User constructor.
     */
    public static Session init(ExternalTable ev, SemanticMemory sm, String username, String password, boolean newUser) throws ConciseException {
        instance = new Session(ev, sm);
        instance.initBasicTypes(null);
        instance.setCurrentUser(new User(instance, username, password, newUser));
        instance.initRuntimeEnvironment();
        return instance;
    }

    /**
     * Non-interactive load: a version mismatch or any load failure quarantines the files and exits
     * without asking.
     */
    public static Session init(String fileName, String username, String password, boolean newUser) throws UserException, ConciseException {
        try {
            instance = new Session();
            double readedVersionNumber = instance.init(fileName);
            if (readedVersionNumber >= 0 && readedVersionNumber != getVersionNumber()) {
                exitWithRemoveSavedSessions(new ConciseVersionMismatchException(readedVersionNumber, getVersionNumber()));
            }
            instance.initBasicTypes(null);
        } catch (Exception ex) {
            exitWithRemoveSavedSessions(ex);
        }
        instance.setCurrentUser(new User(instance, username, password, newUser));
        instance.initRuntimeEnvironment();
        return instance;
    }

    public static Session getInstance() {
        return instance;
    }

    /**
     * Creates empty stores and default state but no Dictionary; initBasicTypes must run before any
     * name lookup.
     */
    private Session() {
        ev = new ExternalTable();
        sm = new SemanticMemory();
        workspace = new Workspace(this);
        currentLangId = Session.LANG_ENGLISH;
        currentAuthId = Session.AUTH_SYSTEM;
        currentTypeSystemId = Session.AUTH_SYSTEM;
        undo = new Stack<>();
        redo = new Stack<>();
        typeSystemCache = new TreeMap<>();
    }

    /**
     * Reads, in this order, a comment string (discarded), the version double, the external table
     * and the memory; saveSession writes them in the same order. It replaces ev and sm and then
     * calls init(). It returns the version read, or -1 if no file was read.
     */
    private double init(String sessionFileName) throws ConciseException {
        double readedVersionNumber = -1;
        // A null, empty or unreadable file name is not an error: the session keeps the empty
        // stores from the constructor.
        if (sessionFileName != null && !sessionFileName.isEmpty() && new File(sessionFileName).canRead()) {
            ObjectInputStream is = null;
            try {
                is = new ObjectInputStream(new FileInputStream(sessionFileName));
                // The comment is read only to move the stream past it.
                String comment = (String) is.readObject();
                readedVersionNumber = is.readDouble();
                ev = new ExternalTable(is);
                sm = SemanticMemory.create(is);
                is.close();
            } catch (Exception ex) {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ioEx) {
                }
                throw new ConciseException(ex.getMessage());
            }
        }
        // Must run after ev has been replaced, so the listener is registered on the loaded table
        // rather than on the discarded empty one.
        init();
        return readedVersionNumber;
    }

    /**
     * Used by init(ExternalTable, ...) and deserialize. It adopts the given stores and runs init()
     * to register the listener and reset state.
     */
    private Session(ExternalTable ev, SemanticMemory sm) {
        this.ev = ev;
        this.sm = sm;
        init();
    }

    /**
     * Resets the workspace, language, authority, type system, undo/redo history and type-system
     * cache, and registers this session on ev. A reloaded memory therefore starts with empty
     * history.
     */
    private final void init() {
        ev.setExternalObjectListener(this);
        workspace = new Workspace(this);
        currentLangId = Session.LANG_ENGLISH;
        currentAuthId = Session.AUTH_SYSTEM;
        currentTypeSystemId = Session.AUTH_SYSTEM;
        undo = new Stack<>();
        redo = new Stack<>();
        typeSystemCache = new TreeMap<>();
    }

    public SemanticMemory getSemanticMemory() {
        return sm;
    }

    /**
     * Adds the triple directly without recording undo; the cast holds because this path always
     * passes a SimpleSem.
     */
    public SimpleSem addSem(int handle, int field, int entry) {
        return (SimpleSem) addSem(new SimpleSem(handle, field, entry), false);
    }

    public SimpleSem addSem(SimpleSem s) {
        return (SimpleSem) addSem(s, false);
    }

    public Sem addSem(SemTemplate s) {
        return addSem(s, false);
    }

    public Sem addSemWithUndo(SemTemplate s) {
        return addSem(s, true);
    }

    /**
     * Resolves a template to the entry of its edge without creating anything. It handles the four
     * combinations of handle by name or ids and field by name or id. It returns null when a name
     * is unknown or the edge is absent.
     */
    public Integer getEntry(SemTemplate st) {
        if (st.isNameHandle()) {
            Name handleName = st.getHandleName();
            if (st.isNameField()) {
                Sem s = getSem(handleName, st.getFieldName());
                return (s != null) ? s.getEntry() : null;
            } else {
                Sem s = getSem(handleName, st.getFieldId());
                return (s != null) ? s.getEntry() : null;
            }
        } else {
            int[] handleIds = st.getHandleIds();
            if (st.isNameField()) {
                Sem s = getSem(handleIds, st.getFieldName());
                return (s != null) ? s.getEntry() : null;
            } else {
                Sem s = getSem(handleIds, st.getFieldId());
                return (s != null) ? s.getEntry() : null;
            }
        }
    }

    /**
     * Turns each part of the template into ids, creating names and objects as needed, then adds
     * the edge. An empty name allocates a fresh anonymous id. A NameSequence handle, or more than
     * one handle id, yields a SemSequence instead of a SimpleSem. Other names are resolved through
     * Name.add, which returns their ids. The returned Sem is the one added.
     */
    public Sem addSem(SemTemplate st, boolean undo) {
        int[] handleIds = null;
        int handleId = 0;
        if (st.isNameHandle()) {
            Name name = st.getHandleName();
            // An empty handle name means "make a new object": the next free id becomes the handle.
            if (name.isEmpty()) {
                handleId = getNextFreeObjectId();
            } else if (name instanceof NameSequence) {
                handleIds = ((NameSequence) name).add(this);
            } else {
                handleId = name.add(this)[0];
            }
        } else if (st.getHandleIds().length > 1) {
            handleIds = st.getHandleIds();
        } else {
            handleId = st.getHandleIds()[0];
        }
        int fieldId;
        if (st.isNameField()) {
            SingleName name = st.getFieldName();
            if (name.isEmpty()) {
                fieldId = getNextFreeObjectId();
            } else {
                fieldId = name.add(this)[0];
            }
        } else {
            fieldId = st.getFieldId();
        }

        int entryId;
        if (st.isExternalEntry()) {
            External entry = st.getExternalEntry();
            // An ExternalName entry is treated as a dictionary name in the current language and
            // authority, not as a stored value; an empty one allocates a fresh object.
            if (entry instanceof ExternalName) {
                String s = entry.toString();
                if (s.isEmpty()) {
                    entryId = getNextFreeObjectId();
                } else {
                    entryId = getNameId(s, currentLangId, currentAuthId);
                }
            } else {
                // ev.put returns the value's negative id. The value gets a TYPE edge only if it
                // has none yet. That type is the English name of its class under
                // AUTH_EXTERNALTYPES, so a shared value keeps its first type. A type failure is
                // printed and the edge is still added.
                entryId = ev.put(entry);
                if (getEntry(entryId, TYPE) == null) {
                    try {
                        setType(entryId, getNameId(entry.getSimpleName(),
                                Session.LANG_ENGLISH,
                                Session.AUTH_EXTERNALTYPES));
                    } catch (TypeException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (st.isNameEntry()) {
            SingleName name = st.getEntryName();
            if (name.isEmpty()) {
                entryId = getNextFreeObjectId();
            } else {
                entryId = name.add(this)[0];
            }
        } else {
            entryId = st.getEntryId();
        }
        // Chooses a SimpleSem for a single handle id and a SemSequence for a handle path.
        Sem s = handleIds == null
                ? new SimpleSem(handleId, fieldId, entryId)
                : new SemSequence(handleIds, fieldId, entryId);
        addSem(s, undo);
        return s;
    }

    /**
     * With undo, addWithUndo skips an edge already in memory and records an action; without undo
     * the edge goes straight into sm.
     */
    public Sem addSem(Sem s, boolean undo) {
        if (undo) {
            addWithUndo(s);
        } else {
            sm.add(s);
        }
        return s;
    }

    public int addTypedSemNoCheck(int handleId, int fieldId, int typeId) throws TypeException {
        return addTypedSem(handleId, fieldId, typeId, false);
    }

    public int addTypedSem(int handleId, int fieldId, int typeId) throws TypeException {
        return addTypedSem(handleId, fieldId, typeId, true);
    }

    /**
     * Reuses the entry already under handle/field or creates the edge with a freshly allocated
     * entry object, then types that entry and returns its id. For example, with no edge (500, 600,
     * ?) it allocates id e, adds (500, 600, e) and sets e's type. With typeCheck, setType may
     * throw; without it, the TYPE edge is written unchecked.
     */
    private int addTypedSem(int handleId, int fieldId, int typeId, boolean typeCheck) throws TypeException {
        Integer entry = getEntry(handleId, fieldId);
        if (entry == null) {
            entry = addSem(handleId, fieldId, getNextFreeObjectId()).getEntry();
        }
        if (typeCheck) {
            setType(entry, typeId);
        } else {
            setTypeNoCheck(entry, typeId);
        }
        return entry;
    }

    public Integer getEntry(int handle, int field) {
        return sm.getEntry(handle, field);
    }

    public Integer getEntry(int handle, String field) {
        Sem s = getSem(handle, field);
        return (s != null) ? s.getEntry() : null;
    }

    public Integer getEntry(String handle, String field) {
        Sem s = getSem(handle, field);
        return (s != null) ? s.getEntry() : null;
    }

    public SimpleSem getSem(int handle, int field) {
        return sm.getSem(handle, field);
    }

    public Sem getSem(int[] handles, int field) {
        return sm.getSem(handles, field);
    }

    /**
     * The handle string may be a multi-part name (parsed as Name); the field is always a single
     * name.
     */
    public Sem getSem(String handle, String field) {
        return getSem(Name.parse(handle), SingleName.parse(field));
    }

    /**
     * Returns null if any name is not yet in the dictionary, so a lookup never adds names.
     */
    public Sem getSem(Name handle, SingleName field) {
        if (handle.containedIn(this) && field.containedIn(this)) {
            return sm.getSem(handle.getNameIds(this), field.getNameId(this));
        }
        return null;
    }

    public Sem getSem(String handle, int field) {
        return getSem(Name.parse(handle), field);
    }

    public Sem getSem(Name handle, int field) {
        if (handle.containedIn(this)) {
            return sm.getSem(handle.getNameIds(this), field);
        }
        return null;
    }

    public SimpleSem getSem(int handle, String field) {
        return getSem(handle, SingleName.parse(field));
    }

    public SimpleSem getSem(int handle, SingleName field) {
        if (field.containedIn(this)) {
            return sm.getSem(handle, field.getNameId(this));
        }
        return null;
    }

    public Sem getSem(int[] handles, SingleName field) {
        if (field.containedIn(this)) {
            return sm.getSem(handles, field.getNameId(this));
        }
        return null;
    }

    public ArrayList<SimpleSem> getChildren(int handle) {
        return sm.getChildren(handle);
    }

    /**
     * Removes every outgoing edge of handle, including its TYPE edge, directly and without undo.
     */
    public void removeChildren(int handle) {
        for (SimpleSem child : getChildren(handle)) {
            removeSem(child);
        }
    }

    public ArrayList<Integer> getChildFields(int handle) {
        return sm.getChildFields(handle);
    }

    public ArrayList<Integer> getChildEntries(int handle) {
        return sm.getChildEntries(handle);
    }

    /**
     * Same as getChildren but leaves out the TYPE edge.
     */
    public ArrayList<SimpleSem> getChildrenExcludingType(int handle) {
        return sm.getChildren(handle, new int[]{Session.TYPE});
    }

    public ArrayList<SimpleSem> findParents(int entry) {
        return sm.findParents(entry);
    }

    public boolean containsHandle(int handle) {
        return sm.containsHandle(handle);
    }

    public boolean containsField(int field) {
        return sm.containsField(field);
    }

    public boolean containsEntry(int entry) {
        return sm.containsEntry(entry);
    }

    public boolean containsSem(int handle, int field, int entry) {
        return sm.contains(handle, field, entry);
    }

    public boolean containsSem(SimpleSem s) {
        return sm.contains(s);
    }

    /**
     * Every call consumes an id, even if the caller never uses it.
     */
    public int getNextFreeObjectId() {
        return sm.allocateNextFreeObjectId();
    }

    public SimpleSem removeSem(int handle, int field, int entry) {
        return (SimpleSem) removeSem(new SimpleSem(handle, field, entry), false);
    }

    public Sem removeSem(Sem s) {
        return removeSem(s, false);
    }

    public SimpleSem removeSem(SimpleSem s) {
        return (SimpleSem) removeSem(s, false);
    }

    public Sem removeSem(SemTemplate s) {
        return removeSem(s, false);
    }

    public Sem removeSemWithUndo(SemTemplate s) {
        return removeSem(s, true);
    }

    /**
     * Resolves the template to ids without creating names. An unknown handle name leaves handleIds
     * null; an unknown field or entry name leaves its id at 0. The resulting SemSequence is
     * removed only if its isValid check passes, otherwise null is returned.
     */
    public Sem removeSem(SemTemplate st, boolean undo) {
        int[] handleIds = null;
        int fieldId = 0;
        int entryId = 0;
        if (st.isNameHandle()) {
            if (st.getHandleName().containedIn(this)) {
                handleIds = st.getHandleName().getNameIds(this);
            }
        } else {
            handleIds = st.getHandleIds();
        }
        if (st.isNameField()) {
            if (st.getFieldName().containedIn(this)) {
                fieldId = st.getFieldName().getNameId(this);
            }
        } else {
            fieldId = st.getFieldId();
        }
        // Only unique external values can be looked up by value in ev; any other template entry
        // falls through to the name or id branches below.
        if (st.isExternalEntry() && st.getExternalEntry() instanceof UniqueExternal) {
            UniqueExternal eo = (UniqueExternal) st.getExternalEntry();
            if (ev.contains(eo)) {

                entryId = ev.getId(eo);
            }
        } else if (st.isNameEntry()) {
            if (st.getEntryName().containedIn(this)) {
                entryId = st.getEntryName().getNameId(this);
            }
        } else {
            entryId = st.getEntryId();
        }
        return removeSem(new SemSequence(handleIds, fieldId, entryId), undo);
    }

    /**
     * Guards both removal paths with isValid; an invalid Sem returns null and changes nothing.
     */
    private Sem removeSem(Sem s, boolean undo) {
        if (s.isValid()) {
            if (undo) {
                removeWithUndo(s);
            } else {
                sm.remove(s);
            }
            return s;
        }
        return null;
    }

    /**
     * Returns the set of all edges starting from handle <code>handle</code>
     * within the current semantic memory.
     *
     * @param handle handle as ObjectID
     * @return the set of all edges starting from handle <code>handle</code>
     * within the current semantic memory | {@linkplain concise.core.memory.Sem Sem}
     */
    public ArrayList<SimpleSem> getRecord(Integer handle) {
        return sm.getRecord(handle);
    }

    /**
     * Returns the set of all edges starting from handle <code>handle</code>
     * within the current semantic memory with excluding type info if switched.
     *
     * @param handle handle as ObjectID
     * @param noTypes true if types should be excluded
     * @return the set of all edges starting from handle <code>handle</code>
     * within the current semantic memory| {@linkplain concise.core.memory.Sem Sem}
     */
    public ArrayList<SimpleSem> getRecord(Integer handle, boolean noTypes) {
        return sm.getRecord(handle, noTypes);
    }

    /**
     * get all active edges of node
     *
     * @param viewId view ID
     * @param handle handle node ID
     * @param onlyNonSilent only non-silent nodes
     * @param onlyActive only active nodes
     * @param maxChild maximun number of unfolded edges
     * @param maxDepth depth of unfolding
     * @return all active edges of the node handle as list of edges
     * (SimpleSem)
     */
    public ArrayList<SimpleSem> getActiveRecord(Integer viewId, Integer handle, boolean onlyNonSilent, boolean onlyActive, int maxChild, int maxDepth) {
        return sm.getActiveRecord(this, viewId, handle, onlyNonSilent,onlyActive, maxChild, maxDepth);
    }

    public TreeSet<Integer> findMultiTargets(int handle, int[] omitNodes, boolean noTypes, boolean noExternal,boolean noLeaves) {
        return sm.findMultiTargets(handle, omitNodes, noTypes, noExternal, noLeaves);
    }
     
    /**
     * Gets the active edges of the handle node represented as a SemanticGraph
     *
     * @param viewId view ID
     * @param handle node ID
     * @param onlyNonSilent only non-silent nodes
     * @param onlyActive only active nodes
     * @param maxChild maximun number of unfolded edges
     * @param maxDepth depth of unfolding
     * @return the graph representing the active edges of the node
     */
    public SemanticGraph getActiveSemanticGraph(Integer viewId, Integer handle, boolean onlyNonSilent, boolean onlyActive, int maxChild, int maxDepth) {
        // The graph is rooted at handle and holds only the edges that getActiveRecord keeps under
        // the same view, silence, activity and unfolding limits.
        return new SemanticGraph(handle, getActiveRecord(viewId, handle, onlyNonSilent, onlyActive, maxChild, maxDepth));
    }

    public SemanticGraph getSemanticGraph(Integer handle) {
        return new SemanticGraph(handle, getRecord(handle));
    }

    /**
     * Adds a semantic node to the memory and records the change on the undo
     * stack. Returns null if the node is null or already in the memory.
     *
     * @param s input node
     * @return the input node or null if it was not added
     */
    private Sem addWithUndo(Sem s) {
        // The action records the template of s together with whatever sm.add returns. A non-null
        // return is a previous Sem, cast to SimpleSem, kept so that undoing can put it back. A
        // null or already present s is not recorded.
        if (s == null || sm.contains(s)) {
            return null;
        }
        Sem oldsem = sm.add(s);
        if (oldsem != null) {
            undo.push(new SemAction(new SemTemplate(s), (SimpleSem) oldsem));
        } else {
            undo.push(new SemAction(new SemTemplate(s), null));
        }
        return s;
    }

    /**
     * Removes a semantic node from the memory and records the change on the
     * undo stack. Returns null if the node is null or not in the memory.
     *
     * @param s input node
     * @return the removed node or null if nothing was removed
     */
    private Sem removeWithUndo(Sem s) {
        if (s == null || !sm.contains(s)) {
            return null;
        }
        // The false flag marks the action as a removal, so undoing it adds the edge again.
        s = sm.remove(s);
        if (s != null) {
            undo.push(new SemAction(new SemTemplate(s), false));
        }
        return s;
    }

    /**
     * Returns the id of the external name value of the object named
     * <code>name</code> in the current language.
     *
     * @param name input name
     * @return the id of the external name value
     */
    public int getExternalId(String name) {
        // Resolves the name to its object and then to the id of that object's name value in the
        // current language, e.g. the negative id under which the string itself is stored.
        return dic.getNameId(getNameId(name), currentLangId);
    }

    /**
     * A unique external that ev already holds keeps its existing id; every other value goes
     * through ev.put.
     */
    public int getExternalId(External ext) {
        if (ext instanceof UniqueExternal) {
            UniqueExternal eo = (UniqueExternal) ext;
            if (ev.contains(eo)) {
                return ev.getId(eo);
            }
        }
        return ev.put(ext);
    }

    /**
     * Negative ids are already external and are returned as they are; positive ids are mapped to
     * the external id of their name in the current language.
     */
    public int getExternalId(int objectId) {
        if (isExternal(objectId)) {
            return objectId;
        } else {
            return dic.getNameId(objectId, currentLangId);
        }
    }

    /**
     * Undoes the last recorded change in the memory.
     */
    public void undo() {
        // Pops the latest action, reverses it and keeps it for redo; does nothing when the history
        // is empty.
        if (!undo.isEmpty()) {
            SemAction sa = undo.pop();
            sa.undo(this);
            redo.push(sa);
        }
    }

    /**
     * Reafirma la ultima acci&oacute;n deshecha.
     */
    public void redo() {
        // Re-executes the most recently undone action; does nothing when the redo stack is empty.
        if (!redo.isEmpty()) {
            SemAction sa = redo.pop();
            sa.exec(this);
        }
    }

    public boolean canUndo() {
        return !undo.isEmpty();
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    /**
     * Stores the value, links it under handle/field and types it by its class's simple name,
     * resolved in the current language and authority. A TypeException is swallowed, leaving the
     * new value untyped.
     */
    public SimpleSem createExternal(int handleId, int fieldId, External c) {
        int id = ev.put(c);
        SimpleSem s = addSem(handleId, fieldId, id);
        try {
            setType(id, getNameId(c.getSimpleName()));
        } catch (TypeException ex) {
        }
        return s;
    }

    /**
     * Checks if an ID denotes an external value (negative IDs).
     *
     * @param objectId the ObjectID
     * @return true if the given ID is an external value id
     */
    public boolean isExternal(int objectId) {
        // Zero and positive ids are ordinary objects; only negative ids refer to the external
        // table.
        return objectId < 0;
    }

    public String getExternalString(int id) {
        return ev.getValueString(id);
    }

    public External getExternal(int id) {
        return ev.getConstant(id);
    }

    public void changeExternal(int id, MutableExternal val) {
        ev.change(id, val);
    }

    /**
     * Checks if the name <code>objectName</code> in the current type system
     * denotes an atomic type.
     *
     * @param objectName the name to check
     * @return true if the named type is atomic
     */
    public boolean isAtomic(String objectName) {
        // The name is looked up under the current type system's authority; an unknown name gives
        // false.
        Integer typeNameId = getTypeNameId(objectName);
        if (typeNameId != null) {
            return isAtomic(typeNameId);
        }
        return false;
    }

    /**
     * Atomic types are stored as self-loops under the System_Atomics entry a, so type t is atomic
     * exactly when the edge (a, t, t) exists. If the index is missing, nothing is atomic.
     */
    public boolean isAtomic(int objectId) {
        Integer entryId = getEntry(Session.System_Index, Session.System_Atomics);
        if (entryId != null) {
            return containsSem(entryId, objectId, objectId);
        }
        return false;
    }

    /**
     * Checks if the object <code>objectId</code> is typed as a Type.
     *
     * @param objectId the object id
     * @return true, if the type of the object is Type
     */
    public boolean isType(int objectId) {
        // Compares only the direct type, so an object whose type is a subtype of Type does not
        // count.
        Integer objectTypeId = getTypeId(objectId);
        return objectTypeId != null && objectTypeId == Session.BasicTypes_Type;
    }

    public boolean isUnion(int objectId) {
        Integer objectTypeId = getTypeId(objectId);
        return objectTypeId != null && objectTypeId == Session.BasicTypes_Union;
    }

    /**
     * Checks if the object <code>objectId</code> is typed as a Type or a
     * Union.
     *
     * @param objectId the object id
     * @return true, if the object is a category
     */
    public boolean isCategory(int objectId) {
        Integer objectTypeId = getTypeId(objectId);
        return objectTypeId != null
                && (objectTypeId == Session.BasicTypes_Type
                || objectTypeId == Session.BasicTypes_Union);
    }

    /**
     * Checks if <code>typeId</code> is a proper type, i.e. typed as a Type or
     * a Union.
     *
     * @param objectId the object id
     * @param typeId the type id
     * @return true, if typeId is a proper type
     */
    public boolean hasType(int objectId, int typeId) throws TypeException {
        // The result depends only on typeId: it is true when typeId's own TYPE edge points to
        // BasicTypes_Type or BasicTypes_Union.
        Integer typeTypeId = getEntry(typeId, Session.TYPE);
        if (typeTypeId != null) {
            return typeTypeId.equals(Session.BasicTypes_Type)
                    || typeTypeId.equals(Session.BasicTypes_Union);
        }
        return false;
    }

    /**
     * OBJECT means "untyped", so instead of storing it the existing TYPE edge is removed. Any
     * other id is written with no validation.
     */
    public void setTypeNoCheck(int objectId, int typeId) {
        if (typeId != OBJECT) {
            addSem(objectId, TYPE, typeId);
        } else {
            Integer oldTypeId = getEntry(objectId, TYPE);
            if (oldTypeId != null) {
                removeSem(objectId, TYPE, oldTypeId);
            }
        }
    }

    /**
     * Three checks must pass before the TYPE edge is written. The type node must be typed Type or
     * Union, and the object's current type, if any, must be a super-category of the new one, so
     * retyping can only narrow. Example: with union U = {A, B}, an object typed U may become A.
     * Retyping from A to U fails, because A has no union list and isSubCategory(A, U) reduces to A
     * == U.
     */
    public void setType(int objectId, int typeId) throws TypeException {
        if (typeId != OBJECT) {
            Integer typeTypeId = getEntry(typeId, TYPE);
            if (typeTypeId == null) {
                throw new TypeException("Setting the type for '"
                        + getName(objectId)
                        + "' failed, since the choosen type '"
                        + getName(typeId)
                        + "' has no type under the of the current type system '"
                        + getCurrentTypeSystemName() + "'!");
            }
            if (!typeTypeId.equals(Session.BasicTypes_Type)
                    && !typeTypeId.equals(Session.BasicTypes_Union)) {
                throw new TypeException("Setting the type for '"
                        + getName(objectId)
                        + "' failed, since the choosen type '"
                        + getName(typeId)
                        + "' is not a proper type of the current type system '"
                        + getCurrentTypeSystemName() + "'!");
            }
            Integer oldType = getTypeId(objectId);
            // The error message names the old type, which is the category the new type would have
            // to lie under.
            if (oldType != null && !isSubCategory(oldType, typeId)) {
                throw new TypeException("Setting the type for '"
                        + getName(objectId)
                        + "' failed, since the choosen type '"
                        + getName(typeId)
                        + "' is not a subtype of its current type '"
                        + getName(oldType) + "'!");
            }
            addSem(objectId, TYPE, typeId);
        } else {
            removeType(objectId);
        }
    }

    public void removeType(int objectId) {
        Integer oldTypeId = getEntry(objectId, TYPE);
        if (oldTypeId != null) {
            removeSem(objectId, TYPE, oldTypeId);
        }
    }

    /**
     * OBJECT's name clears the type and UNKNOWNTYPE changes nothing. Any other name must have a
     * TypeDef in the current type system. The TypeDef's system name, resolved under AUTH_SYSTEM,
     * gives the authority id under which typeName itself is resolved. The result is then checked
     * by setType(int, int).
     */
    public void setType(int objectId, String typeName) throws TypeException {
        if (typeName.equals(getName(OBJECT))) {
            setTypeNoCheck(objectId, OBJECT);
        } else if (!typeName.equals(UNKNOWNTYPE)) {
            TypeDef td = currentTypeSystem != null ? currentTypeSystem.getTypeDef(typeName) : null;
            if (td == null) {

                throw new TypeException("The type '"
                        + typeName + "' of the node '"
                        + getName(objectId) + "' was not found in the current type system '"
                        + getCurrentTypeSystemName() + "'(" + getCurrentTypeSystemId()
                        + ") and language '" + getCurrentLangName() + "'(" + getCurrentLangId() + ")!");
            } else {
                int tdSystemName
                        = getNameId(td.getSystemName(), getCurrentLangId(), AUTH_SYSTEM);
                setType(objectId, getNameId(typeName, getCurrentLangId(), tdSystemName));
            }
        }
    }

    /**
     * Uses containsName first, so asking about an unknown name neither creates it nor clears the
     * name caches.
     */
    public Integer getTypeNameId(String name) {
        if (dic.containsName(name, currentLangId, currentTypeSystemId)) {
            return getNameId(name, currentLangId, currentTypeSystemId);
        }
        return null;
    }

    /**
     * Checks the name under the current authority, but resolves it through getNameId(String),
     * which follows a name path from its first id.
     */
    public Integer getTypeId(String name) {
        if (dic.containsName(name, currentLangId, currentAuthId)) {
            return getTypeId(getNameId(name));
        }
        return null;
    }

    /**
     * Gets the type id of an object.
     *
     * @param objectId the object id
     * @return the type id
     */
    public Integer getTypeId(int objectId) {
        return getEntry(objectId, TYPE);
    }

    /**
     * Returns the authority that owns typeId's name, but only when that authority is itself a
     * registered type system; otherwise it returns null.
     */
    public Integer getTypeSystemId(int typeId) {
        Integer authId = dic.getAuthId(typeId);
        if (authId != null) {
            if (getAllTypeSystemIds().contains(authId)) {
                return authId;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public boolean isContainedInTypeSystem(int typeId, int typeSystemId) {
        Integer auth = dic.getAuthId(typeId);
        return (auth != null ? auth == typeSystemId : false);
    }

    /**
     * Gets the type name of an object.
     *
     * @param objectId the object id
     * @return the type name
     */
    public String getTypeName(int objectId) {
        Integer typeId = getTypeId(objectId);
        if (typeId != null) {
            return getName(typeId);
        } else {
            return null;
        }
    }

    /**
     * For a type restriction this returns the name of the restricted base type instead of the
     * restriction node; a failure to read the restriction gives null.
     */
    public String getActualTypeName(int objectId) {
        Integer typeId = getTypeId(objectId);
        if (typeId != null) {
            if (isTypeRestriction(typeId)) {
                try {
                    return getTypeRestriction(typeId).getBaseName();
                } catch (TypeException ex) {
                    return null;
                }
            }
            return getName(typeId);
        } else {
            return null;
        }
    }

    /**
     * Checks if <code>subTypeId</code> is a subtype of <code>catId</code>,
     * considering only the united types and not the category itself.
     *
     * @param catId the category id.
     * @param subTypeId the sub type id.
     * @return true if subTypeId is a subtype of catId.
     */
    public boolean isSubType(int catId, int subTypeId) {
        return isSubCategory(catId, subTypeId, true);
    }

    /**
     * Checks if <code>subCatId</code> is a subcategory (or is the same node)
     * of <code>catId</code>.
     *
     * @param catId the catogory id.
     * @param subCatId the sub category id.
     * @return true if subCatId is a subcategory of catId or both are the same
     * node.
     */
    public boolean isSubCategory(int catId, int subCatId) {
        return isSubCategory(catId, subCatId, false);
    }

    /**
     * A union keeps its members as a list under its QUALIFIER_UNION entry, and the search recurses
     * depth-first into them. With onlyTypes false, a node and every member at any depth count.
     * With onlyTypes true, only non-union leaves equal to subCatId count. Example: U = {A, V} and
     * V = {B}. isSubCategory(U, B) fails at A, recurses into V and finds B, so it is true.
     * isSubType(U, V) is false, because V is a union and only its leaf B is checked.
     */
    private boolean isSubCategory(int catId, int subCatId, boolean onlyTypes) {
        Integer entry = getEntry(catId, Session.QUALIFIER_UNION);
        if (entry != null) {
            if (!onlyTypes && catId == subCatId) {
                return true;
            }
            // The iterator built from the union entry with NEXT and DATA yields one node per
            // member.
            SemanticIterator it = new SemanticIterator(sm, entry, Session.NEXT, Session.DATA, null);
            while (it.hasNext()) {
                // The member type is the field of that node's first child, so every member node
                // must have at least one child edge.
                int sid = getChildren(it.next()).get(0).getField();
                if (!onlyTypes && sid == subCatId) {
                    return true;
                }
                boolean found = isSubCategory(sid, subCatId, onlyTypes);
                if (found) {
                    return true;
                }
            }
            return false;
        } else {
            return catId == subCatId;
        }
    }

    /**
     * Collects the non-union leaves reachable from typeId, sorted by id and without duplicates; a
     * non-union returns itself. Example: U = {A, V}, V = {B} gives [A, B], and the union ids U and
     * V are left out.
     */
    public ArrayList<Integer> getAllSubtypes(int typeId) {
        TreeSet<Integer> ts = new TreeSet<>();
        Integer entry = getEntry(typeId, Session.QUALIFIER_UNION);
        if (entry != null) {
            SemanticIterator it = new SemanticIterator(sm, entry, Session.NEXT, Session.DATA, null);
            while (it.hasNext()) {
                Sem s = getChildren(it.next()).get(0);
                ts.addAll(getAllSubtypes(s.getField()));
            }
        } else {
            ts.add(typeId);
        }
        return new ArrayList<>(ts);
    }

    public ArrayList<String> getAllSubtypeNames(int typeId) {
        ArrayList<String> ts = new ArrayList<>();
        for (int subTypeId : getAllSubtypes(typeId)) {
            ts.add(getName(subTypeId));
        }
        return ts;
    }

    /**
     * Lists direct members only, sorted by id; a type without a QUALIFIER_UNION entry gives an
     * empty list.
     */
    public ArrayList<Integer> getUnitedTypes(int typeId) {
        TreeSet<Integer> ts = new TreeSet<>();
        Integer entry = getEntry(typeId, Session.QUALIFIER_UNION);
        if (entry != null) {
            SemanticIterator it = new SemanticIterator(sm, entry, Session.NEXT, Session.DATA, null);
            while (it.hasNext()) {
                Sem s = getChildren(it.next()).get(0);
                ts.add(s.getField());
            }
        }
        return new ArrayList<>(ts);
    }

    /**
     * Builds dotted paths down to leaves. Example: U = {A, V}, V = {B} gives "U.A" and "U.V.B"; a
     * type with no members gives just its own name. Descent happens only for members whose TYPE is
     * BasicTypes_Union.
     */
    public ArrayList<String> getAllFullSubtypeNames(int typeId) {
        ArrayList<String> ts = new ArrayList<>();
        ArrayList<Integer> unitedTypes = getUnitedTypes(typeId);
        if (unitedTypes.isEmpty()) {
            ts.add(getName(typeId));
        } else {
            for (int subTypeId : unitedTypes) {
                if (isUnion(subTypeId)) {
                    for (String stn : getAllFullSubtypeNames(subTypeId)) {
                        ts.add(getName(typeId) + "." + stn);
                    }

                } else {
                ts.add(getName(typeId) + "." + getName(subTypeId));
                }
            }
        }
        return ts;
    }

    /**
     * Gets the ids of the index nodes listed under the index qualifier of
     * <code>typeId</code>.
     */
    public ArrayList<Integer> getTypeIndexedIn(int typeId) {
        // The index nodes sit two levels below the QUALIFIER_INDEX entry; TYPE edges are skipped
        // at both levels.
        ArrayList<Integer> indexNodeIds = new ArrayList<>();
        Integer entry = getEntry(typeId, Session.QUALIFIER_INDEX);
        if (entry != null) {
            for (SimpleSem sem : getChildrenExcludingType(entry)) {
                for (SimpleSem sem2 : getChildrenExcludingType(sem.getEntry())) {
                    indexNodeIds.add(sem2.getEntry());
                }
            }
        }
        return indexNodeIds;
    }

    /**
     * Checks if a name is the name of any category in the memory.
     *
     * @param name the name to check
     * @return true if name is the name of a category
     */
    public boolean isAnExistingCategory(String name) {
        // Rebuilds the full category name list on every call, so the cost grows with the number of
        // categories.
        return getAllCategoryNames().contains(name);
    }

    /**
     * Checks if a code is any category in the memory.
     *
     * @param code the id to check
     * @return true if code is a category
     */
    public boolean isAnExistingCategory(int code) {
        return getAllCategories().contains(code);
    }

    public boolean isTypeRestriction(int code) {
        Integer entry = getEntry(code, TYPE);
        return entry != null && entry == TYPERESTRICTION;
    }

    /**
     * Gets the names of all categories in the memory.
     *
     * @return the names of all categories in the memory
     */
    public ArrayList<String> getAllCategoryNames() {
        ArrayList<String> types = new ArrayList<>();
        for (int typeId : getAllCategories()) {
            types.add(getName(typeId));
        }
        return types;
    }

    /**
     * Gathers the child entries of every index root of Atomic, Type and Union. The TreeSet removes
     * ids listed in more than one index and sorts the result.
     */
    public ArrayList<Integer> getAllCategories() {
        TreeSet<Integer> types = new TreeSet<>();
        /* Adding all atomic types in the memory */
        for (Integer indexRoot : getTypeIndexedIn(BasicTypes_Atomic)) {
            for (Integer entry : getChildEntries(indexRoot)) {
                types.add(entry);
            }
        }
        /* Adding all types in the memory */
        for (Integer indexRoot : getTypeIndexedIn(BasicTypes_Type)) {
            for (Integer entry : getChildEntries(indexRoot)) {
                types.add(entry);
            }
        }
        /* Adding all unions in the memory */
        for (Integer indexRoot : getTypeIndexedIn(BasicTypes_Union)) {
            for (Integer entry : getChildEntries(indexRoot)) {
                types.add(entry);
            }
        }
        return new ArrayList<>(types);
    }

    /**
     * Mapping the content of the children in a view
     *
     * @param handleId
     * @return childs as Properties by field name
     */
    public Properties getChildenData(int handleId) {
        // Keys are field names in the current language. External entries are stored as External
        // objects, all other entries as their names, and when a field occurs more than once the
        // last edge read wins.
        Properties prop = new Properties();
        for (SimpleSem s : getChildren(handleId)) {
            if (s.getEntry() < 0) {
                prop.put(getName(s.getField()), getExternal(s.getEntry()));
            } else {
                prop.put(getName(s.getField()), getName(s.getEntry()));
            }
        }
        return prop;
    }

    /**
     * Only fields the handle already has are written; unknown keys are ignored. Each write is
     * recorded for undo, and String values are taken as names rather than literal strings.
     */
    public void setChildenData(int handleId, Properties prop) {
        for (Object key : prop.keySet()) {
            Sem s = getSem(handleId, (String) key);
            if (s != null) {
                Object o = prop.get(key);
                if (o instanceof External) {
                    addSemWithUndo(new SemTemplate(handleId, s.getField(), (External) o));
                } else {
                    addSemWithUndo(new SemTemplate(handleId, s.getField(), (String) o));
                }
            }
        }
    }

    /**
     * Section markers of the view export format. imprortView splits on each marker preceded by a
     * newline, so exportView must keep this order.
     */
    private static String EXPORT_EXTERNAL_TABLE = "* EXTERNAL TABLE *\n";
    private static String EXPORT_AUTHORITY_CODES = "* AUTHORITY CODES *\n";
    private static String EXPORT_LANGUAGE_CODES = "* LANGUAGE CODES *\n";
    private static String EXPORT_DICTIONARY_ENTRIES = "* DICTIONARY ENTRIES *\n";
    private static String EXPORT_VIEW_ROOTS = "* VIEW ROOTS *\n";
    private static String EXPORT_SEMANTIC_MEMORY = "* SEMANTIC MEMORY *\n";

    public RecordSheet readRecordSheet(String fileName) throws ParseException, IOException {
        return RecordSheet.read(this, fileName);
    }

    /**
     * Builds a sub-memory from the view's active record, with silent nodes left out, all nodes
     * when expand is true and -1 for no depth or child limits. It gathers every object id plus the
     * language and authority objects, and copies the needed values into a fresh external table. It
     * then writes a header followed by the external table, authorities, languages, dictionary
     * entries, the view root and the memory, in that order.
     */
    public String exportView(int viewId, int rootId, boolean expand) throws IOException {
        SemanticMemory rsm = new SemanticMemory(getActiveRecord(viewId, rootId, true, !expand, -1, -1));
        TreeSet<Integer> objectIds = rsm.getAllObjectIds();
        ExternalTable et = new ExternalTable();
        // Each map goes from a language or authority object id to the external id of its name
        // value, which is why the value is looked up with getExternal.
        HashMap<Integer, Integer> langs = dic.getAllLanguages();
        for (int id : langs.keySet()) {
            objectIds.add(id);
            int nameId = langs.get(id);
            et.unsafePut(nameId, getExternal(nameId));
        }
        HashMap<Integer, Integer> auths = dic.getAllAuthorities();
        for (int id : auths.keySet()) {
            objectIds.add(id);
            int authId = auths.get(id);
            et.unsafePut(authId, getExternal(authId));
        }
        ArrayList<DictionaryEntry> dicEntries = new ArrayList<>();
        for (int objectId : objectIds) {
            // Positive ids bring their dictionary entries and name values along; negative ids are
            // copied as values, and id 0 is skipped.
            if (objectId > 0) {
                ArrayList<DictionaryEntry> ent = Session.getInstance().getDictionary().getAll(objectId);
                if (ent != null) {
                    for (DictionaryEntry de : ent) {
                        int nameId = de.getNameId();
                        et.unsafePut(nameId, getExternal(nameId));
                        dicEntries.add(de);
                    }
                }
            } else if (objectId < 0) {
                et.unsafePut(objectId, getExternal(objectId));
            }
        }
        StringBuffer s = new StringBuffer()
                .append("* Concise export file for the view: ")
                .append(getName(rootId))
                .append(" created at ")
                .append(MyUtils.nowFullDate())
                .append(".\n")
                .append(EXPORT_EXTERNAL_TABLE)
                .append(et.serialize())
                .append("\n")
                .append(EXPORT_AUTHORITY_CODES);
        for (int id : auths.keySet()) {
            s.append(id).append("=").append(auths.get(id)).append("\n");
        }
        s.append(EXPORT_LANGUAGE_CODES);
        for (int id : langs.keySet()) {
            s.append(id).append("=").append(langs.get(id)).append("\n");
        }
        s.append(EXPORT_DICTIONARY_ENTRIES);
        for (DictionaryEntry de : dicEntries) {
            s.append(de.serialize()).append("\n");
        }
        s.append(EXPORT_VIEW_ROOTS)
                .append(rootId)
                .append("\n")
                .append(EXPORT_SEMANTIC_MEMORY)
                .append(rsm.serialize());
        return s.toString();
    }

   /**
    * Splits the file into its sections in the fixed order and remaps every id into this session.
    * External values are put again and receive local negative ids, and authorities, languages and
    * dictionary entries are merged through dic. The view roots are linked if a root is given, and
    * then every memory edge is added with converted ids. Nothing is recorded for undo.
    */
   public void imprortView(String fileName, Integer importRootId) throws DeserializationException, InstantiationException, IOException {
        String[] sarr = MyUtils.readFile(fileName);
        String s = "";
        for (String str : sarr) {
            s += str + "\n";
        }
        // Each delimiter includes the newline before the marker, so the section before it ends
        // without a trailing newline. Example: the external table text is everything between the
        // EXTERNAL TABLE marker and "\n* AUTHORITY CODES *\n".
        String delim = "\n" + EXPORT_AUTHORITY_CODES;
        int ind = s.indexOf(delim);
        String etS = s.substring(s.indexOf(EXPORT_EXTERNAL_TABLE) + EXPORT_EXTERNAL_TABLE.length(), ind);
        s = s.substring(ind + delim.length());
        delim = "\n" + EXPORT_LANGUAGE_CODES;
        ind = s.indexOf(delim);
        String auS = s.substring(0, ind);
        s = s.substring(ind + delim.length());
        delim = "\n" + EXPORT_DICTIONARY_ENTRIES;
        ind = s.indexOf(delim);
        String laS = s.substring(0, ind);
        s = s.substring(ind + delim.length());
        delim = "\n" + EXPORT_VIEW_ROOTS;
        ind = s.indexOf(delim);
        String diS = s.substring(0, ind);
        s = s.substring(ind + delim.length());
        delim = "\n" + EXPORT_SEMANTIC_MEMORY;
        ind = s.indexOf(delim);
        String viS = s.substring(0, ind);
        s = s.substring(ind + delim.length());
        String smS = s;

        // The id map exists only during an import; getOrAllocateId, addConvertedId and
        // getConvertedId all need it to be non-null.
        originalAndConvertedIdTable = new HashMap<>();

        ExternalTable ret = ExternalTable.create(etS);
        for (int id : ret.getAllIds()) {
            // Maps each exported negative id to the id ev.put assigns here.
            addConvertedId(id, ev.put(ret.getConstant(id)));
        }

        StringTokenizer tok = new StringTokenizer(auS, "\n");
        while (tok.hasMoreTokens()) {
            StringTokenizer pairTok = new StringTokenizer(tok.nextToken(), "=");
            int objectId = Integer.parseInt(pairTok.nextToken());
            // The second token is the exported external id of the authority's name, so it must
            // appear in the external table section, otherwise a DeserializationException is
            // thrown.
            int externalId = getConvertedId(pairTok.nextToken());
            addConvertedId(objectId, dic.addAuthority(externalId, objectId));
        }
        tok = new StringTokenizer(laS, "\n");
        while (tok.hasMoreTokens()) {
            StringTokenizer pairTok = new StringTokenizer(tok.nextToken(), "=");
            int objectId = Integer.parseInt(pairTok.nextToken());
            int externalId = getConvertedId(pairTok.nextToken());
            addConvertedId(objectId, dic.addLanguage(externalId, objectId));
        }
        tok = new StringTokenizer(diS, "\n");
        while (tok.hasMoreTokens()) {
            DictionaryEntry de = DictionaryEntry.create(tok.nextToken());
            int oldId = de.getObjectId();
            // The entry is rebuilt with local name, language and authority ids but the exported
            // object id; importEntry decides which local object it maps to, and that id is
            // recorded.
            de = new DictionaryEntry(
                    getConvertedId(de.getNameId()), oldId, getConvertedId(de.getLangId()), getConvertedId(de.getAuthId()));
            de = dic.importEntry(de);
            addConvertedId(oldId, de.getObjectId());
        }
        
        // When a root is given, each exported view root is linked under importRootId with a field
        // named from the import file and marked active in that root's view. This runs before the
        // memory section, so the roots already have converted ids.
        if (importRootId != null) {            
            tok = new StringTokenizer(viS, "\n");
            int importViewId = getWorkspace().getViewId(importRootId);
            while (tok.hasMoreTokens()) {
                int cid = getOrAllocateId(tok.nextToken());
                addSem(new SemTemplate(importRootId, MyUtils.getName(new File(fileName)), cid));
                getWorkspace().setActiveNode(importViewId, cid, false);
            }
        }
        
        SemanticMemory rsm = SemanticMemory.create(smS);
        for (SimpleSem sem : rsm.getSems()) {
            // Ids not seen before receive fresh ids, so objects without dictionary entries become
            // new objects, while dictionary-matched ids reuse existing ones. Edges go straight
            // into sm, bypassing undo and the name caches.
            sm.add(getOrAllocateId(sem.getHandle()),
                    getOrAllocateId(sem.getField()),
                    getOrAllocateId(sem.getEntry()));
        }
        // Resets the map so a stale table cannot leak into the next import.
        originalAndConvertedIdTable = null;
    }

    private HashMap<Integer, Integer> originalAndConvertedIdTable;

    private void addConvertedId(int id, int convertedId) {
        originalAndConvertedIdTable.put(id, convertedId);
    }

    private boolean hasConvertedId(int id) {
        return originalAndConvertedIdTable.containsKey(id);
    }

    private int getOrAllocateId(String id) throws DeserializationException {
        return getOrAllocateId(Integer.parseInt(id));
    }

    /**
     * TYPE always maps to itself. A known id returns its mapping, and an unknown id gets a freshly
     * allocated one that is remembered. Example: the first time exported id 900 appears it becomes
     * a new id n, and every later 900 also becomes n.
     */
    private int getOrAllocateId(int id) {
        if (id == Session.TYPE) {
            return Session.TYPE;
        } else if (hasConvertedId(id)) {
            try {
                return getConvertedId(id);
            } catch (DeserializationException e) {
                // A mapping was just confirmed present, so this path falls back to 0 only if the
                // lookup still fails.
                return 0;
            }
        } else {
            int cid = sm.allocateNextFreeObjectId();
            addConvertedId(id, cid);
            return cid;
        }
    }

    private int getConvertedId(String id) throws DeserializationException {
        return getConvertedId(Integer.parseInt(id));
    }

    /**
     * Only ids registered during this import can be converted; anything else aborts the import.
     */
    private int getConvertedId(int id) throws DeserializationException {
        Integer externalId = originalAndConvertedIdTable.get(id);
        if (externalId == null) {
            throw new DeserializationException("Invalid id:" + id + " found!");
        }
        return externalId;
    }

    public boolean containsName(String name) {
        return SingleName.parse(name).containedIn(this);
    }

    public boolean containsName(String name, int langId, int authId) {
        return dic.containsName(name, langId, authId);
    }

    /**
     * A "#" followed by digits addresses a raw object id; a non-numeric suffix falls back to an
     * ordinary name lookup.
     */
    public boolean containsObject(String objectName) {
        if ((objectName.startsWith("#") && objectName.length() > 1)) {
            try {
                int id = Integer.parseInt(objectName.substring(1));
                return sm.containsObject(id);
            } catch (NumberFormatException nfe) {
            }
        }
        return containsName(objectName);
    }

    public String getObjectName() {
        return getName(OBJECT);
    }

    public String getName(int objectId) {
        return dic.getName(objectId, currentLangId);
    }

    public String getName(int objectId, int langId) {
        return dic.getName(objectId, langId);
    }

    public String getSystemName(int objectId) {
        return dic.getName(objectId, Session.LANG_ENGLISH);
    }

    /**
     * Gives the English system name followed by "(English," plus the English name of the object's
     * authority and a closing parenthesis.
     */
    public String getFullEnglishName(int objectId) {
        StringBuilder sb = new StringBuilder(getSystemName(objectId));
        sb.append("(English,");
        sb.append(getEnglishAuthName(findAuth(objectId)));
        sb.append(')');
        return sb.toString();
    }

    /**
     * Gets the ObjectId for the name <code>name</code>; for a name sequence
     * the entries are followed from the first id through the following ones.
     *
     * @param name string
     * @return an ID number representing the object possessing the given name
     */
    public Integer getNameId(String name) {
        // The parsed name yields a list of ids: the first is the starting object and each further
        // id is used as a field to follow. Example: ids [h, f1, f2] give the entry of (h, f1),
        // then that node's entry under f2. It returns null as soon as a step is missing, and a
        // single name returns its own id.
        int[] ids = Name.parse(name).getNameIds(this);
        Integer entry = ids[0];
        for (int i = 1; i < ids.length; i++) {
            entry = getEntry(entry, ids[i]);
            if (entry == null) {
                break;
            }
        }
        return entry;
    }

    /**
     * Gets the ObjectId for the name <code>name</code> on a specific language
     * and authority combination.
     *
     * @param name string
     * @param langId language
     * @param authId authority
     * @return an ID number representing the object possessing the given name
     */
    public int getNameId(String name, int langId, int authId) {
        // The name caches are cleared before resolving a name the dictionary does not yet hold, so
        // the lists from getAllNames are rebuilt the next time they are requested.
        if (!dic.containsName(name, langId, authId)) {
            clearNameCache();
        }
        return dic.getObjectId(name, langId, authId);
    }

    public int getSystemNameId(String name) {
        if (!dic.containsName(name, LANG_ENGLISH, AUTH_SYSTEM)) {
            clearNameCache();
        }
        return dic.getObjectId(name, LANG_ENGLISH, AUTH_SYSTEM);
    }

    
    /**
     * Checks if <code>objectId</code> is a positive id with a name in the
     * dictionary.
     *
     * @param objectId
     * @return true if there is a name associated with <code>objectId</code> in
     * the current language.
     */
    public boolean isNameId(int objectId) {
        // Zero and negative ids are never names; a positive id needs a name in the current
        // language.
        return objectId > 0 && dic.getNameId(objectId, currentLangId) != null;
    }

    /**
     * Positive ids give their name in the current language; zero and negative ids are read as
     * external value strings.
     */
    public String getString(int objectId) {
        if (objectId > 0) {
            return dic.getName(objectId, currentLangId);
        } else {
            return getExternalString(objectId);
        }
    }

    /**
     * A name from a different authority is qualified with language and authority, while a name
     * from the current authority is shown bare. External values appear as "<SimpleName value>",
     * and an unknown external id gives an error text instead of an exception.
     * getAllNonExternalHandleNames relies on the "<" prefix.
     */
    public String getDetailedString(int objectId) {
        if (objectId > 0) {
            String name = dic.getName(objectId, currentLangId);
            Integer authId = findAuth(objectId);
            if (authId != null && authId != currentAuthId) {
                return new LangedAuthedName(name, getCurrentLangName(), getName(authId)).toString();
            } else {
                return name;
            }
        } else {
            External obj = getExternal(objectId);
            if (obj == null) {
                System.err.println("Unknown external ID:" + objectId + " found!");
                return "Unkown Id:" + objectId + "!!!";
            }
            return "<" + obj.getSimpleName() + " " + obj.toString() + ">";
        }
    }

    private void clearNameCache() {
        allNames = null;
        allEntryNames = null;
        allFieldNames = null;
        allNonExternalHandleNames = null;
        allHandleNames = null;
    }

    /**
     * Merges handle, field and entry names into one sorted set, so a name used in more than one
     * role appears once.
     */
    public TreeSet<String> getAllNames() {
        if (allNames == null) {
            allNames = new TreeSet<>(getAllHandleNames());
            allNames.addAll(getAllFieldNames());
            allNames.addAll(getAllEntryNames());
        }
        return allNames;
    }

    public ArrayList<String> getAllHandleNames() {
        if (allHandleNames == null) {
            allHandleNames = new ArrayList<>();
            for (int i : sm.getHandles()) {
                allHandleNames.add(getDetailedString(i));
            }
        }
        return allHandleNames;
    }

    /**
     * Skips external ids and any label starting with "#" or "<", leaving only dictionary names.
     */
    public ArrayList<String> getAllNonExternalHandleNames() {
        if (allNonExternalHandleNames == null) {
            allNonExternalHandleNames = new ArrayList<>();
            for (int i : sm.getHandles()) {
                if (i > 0) {
                    String s = getDetailedString(i);
                    if (!s.startsWith("#") && !s.startsWith("<")) {
                        allNonExternalHandleNames.add(s);
                    }
                }
            }
        }
        return allNonExternalHandleNames;
    }

    public ArrayList<String> getAllFieldNames() {
        if (allFieldNames == null) {
            allFieldNames = new ArrayList<>();
            for (int i : sm.getFields()) {
                allFieldNames.add(getDetailedString(i));
            }
        }
        return allFieldNames;
    }

    public ArrayList<String> getAllEntryNames() {
        if (allEntryNames == null) {
            allEntryNames = new ArrayList<>();
            for (int i : sm.getEntries()) {
                allEntryNames.add(getDetailedString(i));
            }
        }
        return allEntryNames;
    }

    /**
     * The field name is resolved through getNameId(String), so it may be a path; required only
     * decides whether a missing edge throws or returns null.
     */
    public Integer getEntryId(int rootId, String fieldName, boolean required) throws ConciseException {
        Integer entryId = getEntry(rootId, getNameId(fieldName));
        if (required && entryId == null) {
            throw new ConciseException("the field '" + fieldName + "' is missing!");
        }
        return entryId;
    }

    /**
     * A present but non-external entry throws only when required is true, and the message reports
     * the type of rootId rather than of the entry.
     */
    public External getExternal(int rootId, String fieldName, boolean required) throws ConciseException {
        Integer entryId = getEntryId(rootId, fieldName, required);
        if (entryId != null) {
            if (isExternal(entryId)) {
                return getExternal(entryId);
            } else if (required) {
                String typeName = getTypeName(rootId);
                throw new ConciseException("the target of the field '" + fieldName + "' is not valid an external value, found type: '" + typeName + "'!");
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getString(int rootId, String fieldName, boolean required) throws ConciseException {
        External ext = getExternal(rootId, fieldName, required);
        if (ext != null) {
            return ext.toString();
        } else {
            return null;
        }
    }

    /**
     * Reuses the language object if the name value is already registered as a language. Otherwise
     * it stores the name value if needed and registers a new language under suggestedLangId. The
     * language object id is returned.
     */
    public int addLangId(String langName, int suggestedLangId) {
        Integer langNameId = ev.getNameId(langName);
        if (langNameId == null) {
            langNameId = ev.putName(langName);
        }
        Integer langObjectId = dic.getLanguageId(langNameId);
        if (langObjectId == null) {
            langObjectId = suggestedLangId;
            dic.addLanguage(langNameId, langObjectId);
        }
        return langObjectId;
    }

    /**
     * Language names are resolved under AUTH_SYSTEM in the language given by langId.
     */
    public Integer getLangId(String langName, int langId) {
        return getNameId(langName, langId, AUTH_SYSTEM);
    }

    /**
     * Gets the English name of a language.
     *
     * @param langId the ID of the language.
     * @return the English name of the language with id langId.
     */
    public String getEnglishLangName(int langId) {
        return getName(langId, Session.LANG_ENGLISH);
    }

    public int getCurrentLangId() {
        return currentLangId;
    }

    public String getCurrentLangName() {
        return getName(currentLangId);
    }

    /**
     * Changes the current language to <code>langId</code>.
     *
     * @param langId the new current language.
     * @return the old current language.
     */
    public final int setCurrentLangId(int langId) {
        // Re-applies the current type system so that currentTypeSystem is reloaded for the new
        // language. If that fails the error is printed and the language change stays.
        int oldLangId = currentLangId;
        currentLangId = langId;
        try {
            setCurrentTypeSystemId(getCurrentTypeSystemId());
        } catch (ConciseException ce) {
            ce.printStackTrace();
        }
        return oldLangId;
    }

    public final int setCurrentLang(String langName, int langId) {
        return setCurrentLangId(getLangId(langName, langId));
    }

    /**
     * Gets all the language names in the current language
     *
     * @return the names of all languages mapped in the memory
     */
    public TreeSet<String> getAllLangNames() {
        TreeSet<String> langs = new TreeSet<>();
        for (int langId : dic.getLanguageIds()) {
            langs.add(getName(langId));
        }
        return langs;
    }

    /**
     * Works like addLangId, but for authorities. setCurrentUser calls it with the user's name and
     * root id, so a new user's authority id equals its root id.
     */
    public int setAuthId(String authName, int suggestedAuthId) {
        Integer authNameId = ev.getNameId(authName);
        if (authNameId == null) {
            authNameId = ev.putName(authName);
        }
        Integer authObjectId = dic.getAuthorityId(authNameId);
        if (authObjectId == null) {
            authObjectId = suggestedAuthId;
            dic.addAuthority(authNameId, authObjectId);
        }
        return authObjectId;
    }

    /**
     * A name matching the CURRENTUSER node's name in that language, ignoring case, stands for the
     * logged-in user's own authority. Every name is resolved under AUTH_SYSTEM.
     */
    public Integer getAuthId(String authName, int langId) {
        if (authName.toLowerCase().equals(getName(Session.CURRENTUSER, langId).toLowerCase())) {
            authName = getCurrentUser().getUserName();
        }
        return getNameId(authName, langId, AUTH_SYSTEM);
    }

    /**
     * <p>
     * Gets the name of an authority node in the current language.</p>
     *
     * @param authId the id of the authority node.
     * @return the name of the authority.
     */
    public String getAuthName(int authId) {
        return getName(authId);
    }

    /**
     * Gets the English name of the authority node <code>authId</code>.
     *
     * @param authId the ID of the authority node.
     * @return the English name of the authority
     */
    public String getEnglishAuthName(int authId) {
        return getName(authId, Session.LANG_ENGLISH);
    }

    public int getCurrentAuthId() {
        return currentAuthId;
    }

    public String getCurrentAuthName() {
        return getName(currentAuthId);
    }

    /**
     * Changes the current authority to <code>authId</code>.
     *
     * @param authId the new current authority.
     * @return the old current authority.
     */
    public final int setCurrentAuthId(int authId) {
        int oldAuthId = currentAuthId;
        currentAuthId = authId;
        return oldAuthId;
    }

    /**
     * The name is resolved in the current language. If no authority id comes back, an error naming
     * the language is thrown and the current authority stays unchanged.
     */
    public final int setCurrentAuth(String authNameInCurrentLang) throws ConciseException {
        Integer authId = getAuthId(authNameInCurrentLang, getCurrentLangId());
        if (authId != null) {
            return setCurrentAuthId(authId);
        } else {
            throw new ConciseException("The authority '" + authNameInCurrentLang
                    + "' is unknown in the language '" + getCurrentLangName() + "'(" + getCurrentLangId() + ")");
        }
    }

    /**
     * The authority under which the object's name is registered, or null if it has none.
     */
    public Integer findAuth(int objectId) {
        return dic.getAuthId(objectId);
    }

    public String findAuthName(int objectId) {
        Integer authId = findAuth(objectId);
        if (authId != null) {
            return getAuthName(authId);
        } else {
            return null;
        }
    }

    /**
     * Gets all the authority names in the current language.
     *
     * @return the name of all authority codes mapped in the memory
     */
    public TreeSet<String> getAllAuthNames() {
        TreeSet<String> auths = new TreeSet<>();
        for (int authId : dic.getAuthorityIds()) {
            auths.add(getName(authId));
        }
        return auths;
    }

    /**
     * Builds one row per handle and one column per field, plus a first column holding the handle
     * label. Each edge's entry goes into the column of its field, so when a handle has two edges
     * with the same field only the last one shows.
     */
    public JTable toJTable() {
        ArrayList<Integer> handles = sm.getHandles();
        ArrayList<Integer> fields = sm.getFields();
        String[][] rowData = new String[handles.size()][fields.size() + 1];
        for (int i = 0; i < handles.size(); i++) {
            rowData[i][0] = getDetailedString(handles.get(i));
            ArrayList<SimpleSem> sems = sm.getChildren(handles.get(i));
            for (SimpleSem s : sems) {
                rowData[i][fields.indexOf(s.getField()) + 1] = getDetailedString(s.getEntry());
            }
        }
        ArrayList<String> collabels = new ArrayList<>();
        for (int f : fields) {
            collabels.add(getDetailedString(f));
        }
        collabels.add(0, "");
        JTable table = new JTable(rowData, collabels.toArray(new String[collabels.size()])) {
            // The first column stays gray. Cells in the selected row or column take the selection
            // colour, which draws a cross through the selected cell.
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component rend = super.prepareRenderer(renderer, row, column);
                if (column == 0) {
                    rend.setBackground(Color.LIGHT_GRAY);
                } else if (getSelectedRow() == row || getSelectedColumn() == column) {
                    rend.setBackground(getSelectionBackground());
                } else {
                    rend.setBackground(getBackground());
                }
                return rend;
            }
        };
        MyUtils.setAutoResizeColWidth(table, -1, 3);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setColumnSelectionAllowed(true);
        table.setSelectionBackground(new Color(240, 240, 240));
        table.setSelectionForeground(java.awt.Color.BLUE);
        return table;
    }

    public void showTable() {
        javax.swing.JFrame f = new javax.swing.JFrame();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(toJTable()), BorderLayout.CENTER);
        f.add(panel);
        f.setSize(500, 500);
        MyUtils.centerOnScreen(f);
        f.setVisible(true);
    }

    public User getUser() {
        return user;
    }

    public ExternalTable getExternalValues() {
        return ev;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Dictionary getDictionary() {
        return dic;
    }

    /**
     * Cancelling the dialog returns false and saves nothing; OK saves through the global instance
     * with the typed comment.
     */
    public boolean saveWithEnterComment(String title) throws IOException {
        JPanel pan = new JPanel(new FlowLayout());
        pan.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        pan.add(new JLabel("Optional comment:"));
        JTextField commTF = new JTextField(20);
        pan.add(commTF);
        int ok = JOptionPane.showConfirmDialog(ConciseApp.getApplication().getMainFrame(),
                pan, title, javax.swing.JOptionPane.OK_CANCEL_OPTION, -1,
                null);
        if (ok == JOptionPane.OK_OPTION) {
            Session.getInstance().saveSession(commTF.getText());
            return true;
        }
        return false;
    }

    /**
     * Saves the config properties first, then takes the target from the user's SESSFNAME setting.
     * An existing file is renamed to a timestamped .cnb backup, and the comment, version, external
     * table and memory are then written in the order init(String) reads them.
     */
    public void saveSession(String comment) throws IOException {
        Config.saveProps();
        ObjectOutputStream os = null;
        try {
            String fname = (String) user.getConfigData(Session.SESSFNAME);
            File f = new File(fname);
            // A backup name "work_<stamp>.cnb" is saved back to "work.cns" in the same directory:
            // the name is cut at its first underscore.
            if (MyUtils.getExtension(f).equals("cnb")) {
                String name = MyUtils.getName(f);
                name = name.substring(0, name.indexOf("_"));
                fname = MyUtils.getPath(f) + name + ".cns";
                f = new File(fname);
            }
            // The backup suffix comes from the old file's own last-modified time, not the current
            // time.
            if (f.exists()) {
                String backup = MyUtils.getPath(f) + MyUtils.getFileSep() + MyUtils.getName(f)
                        + "_" + sessionSaveNameDatumFormat.format(new Date(f.lastModified())) + ".cnb";
                f.renameTo(new File(backup));
            }
            os = new ObjectOutputStream(new FileOutputStream(fname));
            // A null comment is written as an empty string, so the reader's cast to String always
            // succeeds.
            if (comment == null) {
                comment = "";
            }
            os.writeObject(comment);
            os.writeDouble(getVersionNumber());
            ev.writeExternal(os);
            sm.writeExternal(os);
            os.flush();
            os.close();
        } catch (IOException ex) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeEx) {
                }
            }
            throw ex;
        }
        if (os != null) {
            try {
                os.close();
            } catch (IOException ex) {
                throw ex;
            }
        }
    }

    /**
     * Follows Secretary, then Identity, then NAME, and reads the stored external string. null
     * means no identity yet, which interactiveCreate treats as a fresh memory.
     */
    public String getSecretaryName() {
        Integer entry = getEntry(Session.System_Secretary, Session.System_Identity);
        if (entry != null) {
            Integer nameId = getEntry(entry, Session.NAME);
            if (nameId != null) {
                return getExternal(nameId).toString();
            }
        }
        return null;
    }

    public Dimension getPlotSaveResolution() {
        return (Dimension) user.getConfigData(Session.PLOT_SAVE_RES);
    }

    /**
     * Strips one leading dot, so ".png" and "png" both give "png".
     */
    public String getPlotSaveExtension() {
        String ext = (String) user.getConfigData(Session.PLOT_SAVE_EXT);
        if (ext.length() > 0) {
            return ext.charAt(0) == '.' ? ext.substring(1) : ext;
        } else {
            return ext;
        }
    }

    /**
     * These last-file settings live in the user's config data. The setters wrap names as
     * ExternalString and the getters cast the stored value to String.
     */
    public String getLastRecordSheetFileName() {
        return (String) user.getConfigData(Session.LAST_RECORD_SHEET_FILE);
    }

    public void setLastRecordSheetFileName(String name) {
        user.storeConfigData(Session.LAST_RECORD_SHEET_FILE, new ExternalString(name));
    }

    public String getLastViewExportFileName() {
        return (String) user.getConfigData(Session.LAST_VIEW_EXPORT_FILE);
    }

    public void setLastViewExportFileName(String name) {
        user.storeConfigData(Session.LAST_VIEW_EXPORT_FILE, new ExternalString(name));
    }

    public String getLastExpandedViewExportFileName() {
        return (String) user.getConfigData(Session.LAST_EXPANDED_VIEW_EXPORT_FILE);
    }

    public void setLastExpandedViewExportFileName(String name) {
        user.storeConfigData(Session.LAST_EXPANDED_VIEW_EXPORT_FILE, new ExternalString(name));
    }

    public String getLastTypeSheetImportFileName() {
        return (String) user.getConfigData(Session.LAST_TYPE_SHEET_IMPORT_FILE);
    }

    public void setLastTypeSheetImportFileName(String name) {
        user.storeConfigData(Session.LAST_TYPE_SHEET_IMPORT_FILE, new ExternalString(name));
    }

    public String getPlotSaveFileName() {
        return (String) user.getConfigData(Session.LAST_PLOT_SAVE_FILE);
    }

    public void setLastPlotSaveFileName(String name) {
        user.storeConfigData(Session.LAST_PLOT_SAVE_FILE, new ExternalString(name));
    }

    public String getLastMatlabExportFileName() {
        return (String) user.getConfigData(Session.LAST_MATLAB_EXPORT_FILE);
    }

    public void setLastMatlabExportFileName(String name) {
        user.storeConfigData(Session.LAST_MATLAB_EXPORT_FILE, new ExternalString(name));
    }

    public String getLastSelectedRecordType() {
        return (String) user.getConfigData(Session.LAST_SELECTED_RECORD_TYPE);
    }

    public void setLastSelectedRecordType(String name) {
        user.storeConfigData(Session.LAST_SELECTED_RECORD_TYPE, new ExternalString(name));
    }

    /**
     * Lowercases ImageIO's reader format names, so variants that differ only in case collapse to
     * one entry.
     */
    public TreeSet<String> getAllowedPlotSaveExtensions() {
        TreeSet<String> ts = new TreeSet<>();
        for (String s : ImageIO.getReaderFormatNames()) {
            ts.add(s.toLowerCase());
        }
        return ts;
    }

    /**
     * A user record needs both a USERNAME and a PASSWORD edge; either one missing throws.
     */
    public User getUser(int userId) throws ConciseException {
        Integer entry = getEntry(userId, Session.USERNAME);
        if (entry == null) {
            throw new ConciseException("User data with id:" + userId + " is malformed!");
        }
        String userName = getString(entry);
        entry = getEntry(userId, Session.PASSWORD);
        if (entry == null) {
            throw new ConciseException("Invalid user '" + userName + "', password data missing!");
        }
        // only a hash of the password is stored; the user is rebuilt without asking for it
        return new User(this, userName, null, false);
    }

    /**
     * The Users record has one field per user name id, whose entry is that user's root id; -1
     * means no such user.
     */
    public int findUserId(String userName) {
        Integer userNameId = getNameId(userName, LANG_ENGLISH, AUTH_SYSTEM);
        SimpleSem s = getSem(System_Users, userNameId);
        if (s == null) {
            return -1;
        } else {
            return s.getEntry();
        }
    }

    /**
     * Any non-positive result from findUserId, including its -1, counts as "no user".
     */
    public boolean isUser(String userName) {
        return findUserId(userName) > 0;
    }

    /**
     * Writes straight into sm without undo. For a user it links CURRENTUSER, points the
     * Secretary's UserHome at the user's home, and registers and activates the user's authority.
     * For null it removes both links and falls back to AUTH_SYSTEM.
     */
    public void setCurrentUser(User user) {
        this.user = user;
        if (user != null) {
            sm.add(System_Users, Session.CURRENTUSER, user.getUserId());
            sm.add(System_Secretary, System_UserHome, getEntry(user.getUserId(), System_UserHome));
            int authId = setAuthId(user.getUserName(), user.getRootId());
            setCurrentAuthId(authId);
        } else {
            SimpleSem s = getSem(System_Users, Session.CURRENTUSER);
            if (s != null) {
                removeSem(s);
            }
            s = getSem(System_Secretary, System_UserHome);
            if (s != null) {
                removeSem(s);
            }
            setCurrentAuthId(Session.AUTH_SYSTEM);
        }
    }

    /**
     * Lazily rebuilds the user from the CURRENTUSER edge; a malformed record is ignored and null
     * is returned.
     */
    public User getCurrentUser() {
        if (user == null) {
            Integer entry = getEntry(System_Users, Session.CURRENTUSER);
            if (entry != null) {
                try {
                    user = getUser(entry);
                } catch (ConciseException ex) {
                }
            }
        }
        return user;
    }

    /**
     * The LASTUSER edge exists only when rememberLastLogin was called with remember set.
     */
    public User getLastUser() {
        Integer entry = getEntry(System_Users, Session.LASTUSER);
        if (entry != null) {
            try {
                return getUser(entry);
            } catch (ConciseException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * The file name is taken relative to the sheet import directory.
     */
    public TypeSystem initTypeSystem(String systemNameWithExtension, boolean convert, boolean reimport) {
        return initTypeSystem(new File(
                Config.getSheetImportDir() + MyUtils.getFileSep() + systemNameWithExtension),
                convert, reimport);
    }

    /**
     * When convert is set, a .cnt sheet is first turned into a .cnr record and the .cnr is read.
     * If conversion throws, the error is printed and the .cnt path is kept. An already present
     * system is skipped unless reimport is set. Any failure while reading or adding ends the
     * process with status 0.
     */
    public TypeSystem initTypeSystem(File f, boolean convert, boolean reimport) {
        try {
            if (MyUtils.getExtension(f).equals("cnt") && convert) {
                String fn = f.getName();
                try {
                    if (TypeSheetParser.convertTypeSheetToTypeRecord(f.getAbsolutePath())) {
                        System.out.println("Type sheet '" + fn + "' converted to '"
                                + MyUtils.getName(f) + ".cnr'.");
                    }
                    // Only reached when conversion did not throw, so the .cnr path is used only
                    // after a conversion attempt that raised no error.
                    f = new File(f.getPath().replace(".cnt", ".cnr"));
                } catch (ConciseException ex) {
                    System.err.println(ex.getMessage());
                }
            }
            TypeSystem ts = TypeSystem.readTypeSystem(f, this);
            // Presence is checked by the system's name in the current language under AUTH_SYSTEM.
            if (!reimport && hasTypeSystem(ts.getName())) {
                System.out.println("Type sheet '" + f.getName() + "' is already imported.");
            } else {
                add(ts, null);
                System.out.println("Type sheet '" + f.getName() + "' imported.");
                if (Config.isDebug()) {
                    try {
                        boolean write = ts.export(Config.getSheetExportDir()
                                + MyUtils.getFileSep() + ts.getName() + ".cnt", false);
                        if (write) {
                           System.out.println("Type sheet '" + ts.getName() + "' saved to: " + Config.getSheetExportDir());
                       }
                    } catch (IOException ex) {
                        System.err.println("Failed to save the type sheet:" + ts.getName());
                    }
                }
            }
            return ts;
        } catch (Exception ex) {
            System.err.println("FATAL: Failed to import the type sheet " + f.getName()
                    + ", cause:" + ex.getMessage());
            ex.printStackTrace();
            // Exits right away, so callers never get the null below.
            System.exit(0);
            return null;
        }
    }

    /**
     * Startup order: create the dictionary and read the constants, then build the system tree on
     * first use. Next the BasicTypes and TypeSystem sheets are imported, the external types
     * generated and the function listing refreshed. ViewInfo follows on first use, then
     * TextDocument and any configured sheets, with OBJECT added to each Type index last. Debug
     * mode adds diagnostics at the start and the end.
     */
    private void initBasicTypes(String secretaryName) {
        dic = new Dictionary(this);
        try {
            initDictionary();
        } catch (ConciseException ex) {
            System.err.println("Failed to initalize the dictionary, cause:" + ex.getMessage());
            ex.printStackTrace();
            System.exit(1);
        }
        // A Secretary handle marks an already initialized memory, so the tree is built only once.
        // The secretary name is stored as an external string under Identity's NAME.
        if (!sm.containsHandle(System_Secretary)) {
            sm.add(System_Secretary, System_Library, System_Library);
            sm.add(System_Secretary, System_Users, System_Users);
            sm.add(System_Secretary, System_Workspace, System_Workspace);
            sm.add(System_Secretary, System_Library, System_Library);
            if (secretaryName == null) {
                secretaryName = "Matilde";
            }
            sm.add(System_Secretary, System_Identity, System_Identity);
            int nameId = ev.put(new ExternalString(secretaryName));
            addSem(System_Identity, Session.NAME, nameId);
            sm.add(System_Library, System_Dictionary, System_Dictionary);
            sm.add(System_Library, System_Index, System_Index);
            sm.add(System_Library, System_Views, System_Views);
            sm.add(System_Workspace, System_UserData, System_UserData);
        }
        if (Config.isDebug()) {
            String secName = getSecretaryName();
            System.out.println("********************************************");
            System.out.println("* CONCISE Version " + getVersionNumber());
            System.out.println("********************************************");
            System.out.println("* "+secName+": developer debug information.");
            System.out.println("*         non-developers please ignore it!");
            System.out.println("********************************************");
        }
        // Reimport is on only in debug mode, so normal starts keep the type systems already in the
        // memory.
        initTypeSystem("BasicTypes.cnt", false, Config.isDebug());
        initTypeSystem("TypeSystem.cnt", false, Config.isDebug());
        // The external type system is generated from the registry the first time only, written to
        // both the export and import directories, then added; each failure is printed and startup
        // continues.
        if (!hasTypeSystem(Session.AUTH_EXTERNALTYPES)) {
            TypeSystem ts = ExternalRegistry.createTypeSystem(this);
            try {
                boolean write = ts.export(Config.getSheetExportDir()
                        + MyUtils.getFileSep() + ts.getName() + ".cnt", true);
                if (write) {
                    System.out.println("Type system '" + ts.getName() + "' saved to: " + Config.getSheetExportDir());
                }
                write = ts.export(Config.getSheetImportDir()
                        + MyUtils.getFileSep() + ts.getName() + ".cnt", true);
                if (write) {
                    System.out.println("Type system '" + ts.getName() + "' saved to: " + Config.getSheetImportDir());
                }
            } catch (IOException ex) {
                System.err.println("Failed to save the type system:" + ts.getName());
            }
            try {
                add(ts, null);
            } catch (ConciseException ex) {
                System.err.println("Failed to add the type system:" + ts.getName() + ", cause:" + ex.getMessage());
            }         
        }
        // The new listing is compared with the file body after the file's first three lines, the
        // header written below. The file is rewritten only when the listing does not start with
        // that body, so an unchanged listing does not rewrite the file just to refresh its
        // timestamp. A missing file leaves write true.
        String out = ExternalFunRegistry.getFunListing();        
        String fname = Config.getSheetImportDir()+MyUtils.getFileSep()+"ExternalFunctions.cnp";
        boolean write = true;
        try {
            String[] old = MyUtils.readFile(fname);
            StringBuilder sb = new StringBuilder();
            // Skips the title line, the "Generated by" line and the blank line that the write
            // below produces.
            for (int i=3;i<old.length;i++) {
                sb.append(old[i]);
                if (i<old.length-1) {
                    sb.append("\n");
                }
            }
            write = !out.startsWith(sb.toString());
        } catch (IOException ex) {}
        if (write) {
            try {
                MyUtils.writeFile(fname, "Concise external function definition info file."
                    +"\nGenerated by Concise at "+MyUtils.nowFullDate()+"\n\n"
                        + out, false);
                System.out.println("The external function definition info file '"
                        +fname+"' has been updated.");
            } catch (IOException ex) {
                System.out.println("Failed to update the external function definition info file '"
                        +fname+"' error:"+ex.getMessage());
            }
        }
        // ViewInfo is imported once. Its types are then assigned to the system nodes, which needs
        // the ViewInfo types to exist, and the secretary name is added again as an external
        // string.
        if (!hasTypeSystem(Session.AUTH_VIEWINFO)) {
            initTypeSystem("ViewInfo.cnt", false, Config.isDebug());
            try {
                setType(System_Secretary, ViewInfo_Root);
                setType(System_Identity, ViewInfo_IdType);
                setType(System_Library, ViewInfo_LibType);
                setType(System_Dictionary, ViewInfo_DicType);
                setType(System_Workspace, ViewInfo_WorkType);
                setType(System_Views, ViewInfo_ViewsType);
                setType(System_Users, ViewInfo_UsersType);
                addSem(new SemTemplate(System_Identity, Session.NAME, new ExternalString(getSecretaryName())));
            } catch (TypeException ex) {
                System.err.println("Error initializing Concise:" + ex.getMessage());
            }
        }        
        initTypeSystem("TextDocument.cnt", true, Config.isDebug());
        for (File f : Config.getTypeSheetImports()) {
            initTypeSystem(f, true, Config.isDebug());
        }
        // Adds OBJECT as both field and entry in each Type index, so getAllCategories lists OBJECT
        // as a category.
        for (Integer indexRoot : getTypeIndexedIn(Session.BasicTypes_Type)) {
            addSem(indexRoot, OBJECT, OBJECT);
        }
        if (Config.isDebug()) {
            String secName = getSecretaryName();
            System.out.println("Maximum Id:" + getNextFreeObjectId());
            Iterator<Class> it = ExternalRegistry.getAllRegisteredClasses().iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                Class c = it.next();
                sb.append(c.getSimpleName()).append("(").append(ExternalRegistry.getClassCode(c)).append(")");
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
            System.out.println("Registered externals:" + sb.toString());
            Iterator<ExternalConverter> converterIt = ExternalConverters.getAllRegisteredCoverters().iterator();
            sb = new StringBuilder();
            while (converterIt.hasNext()) {
                ExternalConverter c = converterIt.next();
                sb.append(c.getSimpleName());
                if (converterIt.hasNext()) {
                    sb.append(", ");
                }
            }
            System.out.println("Registered converters:" + sb.toString());
            System.out.println("Registered functions:");
            for (String pack : ExternalFunRegistry.getAllPacakgeNames()) {
                System.out.println("   Package: " + pack);
                for (String fdef : ExternalFunRegistry.getAllFunDefnitions(pack)) {
                    System.out.println("      " + fdef);
                }
            }
            System.out.println("Registered qualifiers:" + TypeEntryRegistry.getAllRegisteredShortClassNames());
            System.out.println("********************************************");
            System.out.println("* "+secName+": end of debug output.");
            System.out.println("********************************************");
            System.out.println();
            System.out.println("********************************************");
            System.out.println("* "+secName+": begin of error output.");
            System.out.println("********************************************");

            // Scans every public static field by reflection and checks those that hold an Integer.
            // Any whose current-language name starts with "#" is reported, TYPE excepted.
            Field[] fields = new Field[0];
            fields = Session.class.getFields();
            sb = new StringBuilder();
            for (Field f : fields) {
                Integer objId = null;
                try {
                    // int fields come back boxed as Integer; the int[] fields fail the cast, the
                    // exception is swallowed and they are skipped.
                    objId = (Integer) f.get(null);
                } catch (Exception ex) {
                }
                if (objId != null) {
                    if (objId != TYPE && getName(objId).startsWith("#")) {
                        sb.append("'").append(f.getName()).append("'").append(", ");
                    }
                }
            }
            if (sb.length() > 0) {
                sb.insert(0, "Unitialized session variables found: ");
                // Removes the trailing ", " left by the last appended name.
                sb.replace(sb.length() - 2, sb.length(), "");
                System.err.println(sb.toString());
            }
        }
    }

    public void add(RecordSheet rs) throws ConciseException {
        RecordSheet.add(this, rs, null, null);
    }

    public void add(RecordSheet rs, Integer handleId, Integer fieldId) throws ConciseException {
        RecordSheet.add(this, rs, handleId, fieldId);
    }

    public Integer add(TypeDef def) throws TypeException {
        return TypeDef.add(this, def);
    }

    public int add(TypeRestriction res) throws TypeException {
        return TypeRestriction.add(this, res);
    }

    public ActionList add(ActionList a, Integer rootObjectId) {
        return a.add(this, rootObjectId);
    }

    /**
     * Evicts the cached copy first, so a later getTypeSystem rebuilds the system from the updated
     * memory.
     */
    public void add(TypeSystem ts, Integer rootId) throws ConciseException {
        typeSystemCache.remove(ts.getRootId());
        TypeSystem.add(this, ts, rootId);
    }

    /**
     * The id must be used as a field somewhere and be typed TypeSystem_TypeSystem.
     */
    public boolean hasTypeSystem(int typeSystemId) {
        return containsField(typeSystemId) && getTypeId(typeSystemId) != null
                && getTypeId(typeSystemId) == Session.TypeSystem_TypeSystem;
    }

    /**
     * Uses containsName first, so an unknown name returns false without being created.
     */
    public boolean hasTypeSystem(String typeSystemName) {
        if (containsName(typeSystemName, currentLangId, AUTH_SYSTEM)) {
            return hasTypeSystem(getNameId(typeSystemName, currentLangId, AUTH_SYSTEM));
        } else {
            return false;
        }
    }

    /**
     * Serves from the cache when possible, otherwise loads the system from memory and caches it by
     * root id; a missing system throws.
     */
    public TypeSystem getTypeSystem(int typeSystemId) throws ConciseException {
        TypeSystem ts = typeSystemCache.get(typeSystemId);
        if (ts == null) {
            ts = TypeSystem.getTypeSystem(this, typeSystemId);
            if (ts == null) {
                throw new TypeException("The type system '" + getName(typeSystemId) + "' does not exist");
            } else {
                typeSystemCache.put(ts.getRootId(), ts);
            }
        }
        return ts;
    }

    public TypeSystem getTypeSystem(LangedName typeSystemName) throws ConciseException {
        // The name is resolved under AUTH_SYSTEM; a null or non-type-system id throws.
        Integer sytemRootId = typeSystemName.getNameId(this, AUTH_SYSTEM);
        if (sytemRootId != null && hasTypeSystem(sytemRootId)) {
            return getTypeSystem(sytemRootId);
        } else {
            throw new TypeException("The type system '" + typeSystemName + "' does not exist");
        }
    }

    public TypeSystem getTypeSystem(String typeSystemName) throws ConciseException {
        return getTypeSystem(LangedName.parse(typeSystemName));
    }

    public int getCurrentTypeSystemId() {
        return currentTypeSystemId;
    }

    public String getCurrentTypeSystemName() {
        return getName(currentTypeSystemId);
    }

    public TypeSystem getCurrentTypeSystem() throws ConciseException {
        return currentTypeSystem;
    }

    public TypeSystem getExternalTypes() throws ConciseException {
        if (externalTypes == null) {
            externalTypes = getTypeSystem(AUTH_EXTERNALTYPES);
        }
        return externalTypes;
    }

    /**
     * AUTH_SYSTEM means "no type system" and clears currentTypeSystem. Any other id must be typed
     * TypeSystem_TypeSystem and is loaded, from the cache if present. The previous id is returned,
     * and an invalid id throws without changing state.
     */
    public final int setCurrentTypeSystemId(int typeSystemId) throws ConciseException {
        Integer type = getTypeId(typeSystemId);
        if (typeSystemId == Session.AUTH_SYSTEM) {
            int oldTypeSystemId = currentTypeSystemId;
            currentTypeSystemId = typeSystemId;
            currentTypeSystem = null;
            return oldTypeSystemId;
        } else if (type != null && type == Session.TypeSystem_TypeSystem) {
            int oldTypeSystemId = currentTypeSystemId;
            currentTypeSystemId = typeSystemId;
            currentTypeSystem = getTypeSystem(currentTypeSystemId);
            return oldTypeSystemId;
        } else {
            throw new TypeException("The given id '" + "#" + typeSystemId + "(" + getName(typeSystemId)
                    + ")' is not a valid type system id!");
        }
    }

    public final int setCurrentTypeSystem(String typeSystemNameInCurrLang) throws ConciseException {
        // Type systems are named like authorities, so the name is resolved with getAuthId in the
        // current language.
        int typeSystemId = getAuthId(typeSystemNameInCurrLang, getCurrentLangId());
        Integer type = getTypeId(typeSystemId);
        if (type != null && type == Session.TypeSystem_TypeSystem) {
            return setCurrentTypeSystemId(typeSystemId);
        } else {
            throw new TypeException("The given name '" + typeSystemNameInCurrLang
                    + "' is not a valid type system name!");
        }
    }

    /**
     * Registered type systems are the non-TYPE fields of the entry under
     * System_Index/System_TypeSystems; the result is empty if that index is missing.
     */
    public TreeSet<Integer> getAllTypeSystemIds() {
        TreeSet<Integer> tss = new TreeSet<>();
        SimpleSem s = getSem(Session.System_Index, Session.System_TypeSystems);
        if (s != null) {
            for (SimpleSem sem : getChildrenExcludingType(s.getEntry())) {
                tss.add(sem.getField());
            }
        }
        return tss;
    }

    public TreeSet<String> getAllTypeSystemNames() {
        TreeSet<String> tss = new TreeSet<>();
        SimpleSem s = getSem(Session.System_Index, Session.System_TypeSystems);
        if (s != null) {
            for (SimpleSem sem : getChildrenExcludingType(s.getEntry())) {
                tss.add(getName(sem.getField()));
            }
        }
        return tss;
    }

    /**
     * Only objects typed Type or Union are read as definitions; anything else throws.
     */
    public TypeDef getTypeDef(int typeDefRootId) throws TypeException {
        if (isCategory(typeDefRootId)) {
            return TypeDef.get(this, typeDefRootId, null);
        } else {
            throw new TypeException("Invalid type definition '"
                    + getName(typeDefRootId) + "' found!");
        }
    }

    public ActionList getAction(int actionNameId) throws TypeException {
        return ActionList.get(this, actionNameId);
    }

    public TypeRestriction getTypeRestriction(String typeRestrictionName) throws TypeException {
        return getTypeRestriction(getNameId(typeRestrictionName));
    }

    public TypeRestriction getTypeRestriction(int typeRestrictionNameId) throws TypeException {
        return TypeRestriction.get(this, typeRestrictionNameId);
    }

    public void removeTypeDef(int typeNameId) throws TypeException {
        TypeDef.remove(this, typeNameId);
    }

    /**
     * Creates the environment only once and only when a user is set; later calls keep the first
     * environment.
     */
    public void initRuntimeEnvironment() throws ConciseException {
        if (user != null) {
            if (re == null) {
                re = new RuntimeEnvironment(this);
            }
        }
    }

    /**
     * Reads Application.version from the bundled properties, adds a fixed offset and rounds to
     * five decimals. An IOException gives null.
     */
    public static Double getVersionNumber() {
        try {
            Properties p = new Properties();
            InputStream fis = ConciseApp.class.getResourceAsStream("resources/ConciseApp.properties");
            p.load(fis);
            fis.close();
            return MathTools.round(Double.parseDouble(p.getProperty("Application.version"))+0.0315,5);
        } catch (IOException ex) {
            return null;
        }
    }

    public boolean isDoubleClick(MouseEvent me) {
        Object o = getUser().getConfigData(Session.DOUBLE_CLICK_DELAY);
        // Uses the user's configured delay and falls back to 2500 when none is set.
        int delay = o != null ? (int)o : 2500;
        return MyUtils.isDoubleClick(me, delay);
    }

    public RuntimeEnvironment getRuntimeEnvironment() {
        return re;
    }

    public Editor getEditor() {
        if (editor == null) {
            editor = new Editor(this);
        }
        return editor;
    }

    /**
     * Failed logins allowed per call to login, and the minimum length of a new user's password.
     */
    private static int MAXLOGINS = 3;
    private static int MINPASSWORDSIZE = 6;

    /**
     * A remembered last user logs in at once in debug mode or when flagged for auto-login;
     * otherwise their name is prefilled. Debug mode creates a fixed developer user. Otherwise up
     * to MAXLOGINS dialogs are shown, and closing the dialog without a button choice ends with
     * false.
     */
    public boolean login() {
        String username = "";
        String password = "";
        User u = getLastUser();
        if (u != null) {
            if (Config.isDebug() || isAutoLogin(u.getUserId())) {
                setCurrentUser(u);
                return true;
            } else {
                username = u.getUserName();
            }
        }
        if (Config.isDebug()) {
            try {
                u = new User(this, "Developer", "developer", true);
                setCurrentUser(u);
                rememberLastLogin(u.getUserId(), true);
                return true;
            } catch (ConciseException ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            int tries = 0;
            LoginDialog dialog = null;
            while (tries < MAXLOGINS) {
                // On the first dialog, "remember" is preset when a valid last user exists; later
                // dialogs carry over the previous remember and auto choices.
                boolean remember = dialog != null ? dialog.rememberLogin() : u != null && u.isValid();
                boolean auto = dialog != null ? dialog.autoLogin() : false;
                dialog = new LoginDialog(null, "CONCISE Login", null, username, password, remember, auto, true);
                dialog.setVisible(true);
                if (dialog.loginPushed()) {
                    username = dialog.getUsername();
                    password = dialog.getPassword();
                    remember = dialog.rememberLogin();
                    auto = dialog.autoLogin();
                    if (!username.isEmpty()) {
                        try {
                            // A ConciseException from the User constructor counts as a failed
                            // attempt, the same as an empty user name.
                            u = new User(this, username, password, false);
                            setCurrentUser(u);
                            rememberLastLogin(u.getUserId(), remember);
                            // The auto-login flag is stored only when the login is remembered;
                            // otherwise the user's existing flag is left as it was.
                            if (remember) {
                                setAutoLogin(u.getUserId(), auto);
                            }
                            return true;
                        } catch (ConciseException ex) {
                        }
                    }
                    // Only failed logins count toward MAXLOGINS; new-user errors do not consume
                    // attempts.
                    tries++;
                    MyUtils.errorDialog(dialog, "Login failed " + tries + "/" + MAXLOGINS,
                            "Invalid username or password!");
                } else if (dialog.newUserPushed()) {
                    username = dialog.getUsername();
                    password = dialog.getPassword();
                    remember = dialog.rememberLogin();
                    auto = dialog.autoLogin();
                    if (username.isEmpty()) {
                        MyUtils.errorDialog(dialog, "Failed to create a new user",
                                "Please enter a valid username!");
                    } else if (isUser(username)) {
                        MyUtils.errorDialog(dialog, "Failed to create a new user",
                                "This username already exists!");
                    } else if (password.isEmpty() || password.length() < MINPASSWORDSIZE) {
                        MyUtils.errorDialog(dialog, "Failed to create a new user",
                                "The password must be at least " + MINPASSWORDSIZE + " characters long!");
                    } else {
                        try {
                            u = new User(this, username, password, true);
                            setCurrentUser(u);
                            rememberLastLogin(u.getUserId(), remember);
                            if (remember) {
                                setAutoLogin(u.getUserId(), auto);
                            }
                            return true;
                        } catch (ConciseException ex) {
                            MyUtils.errorDialog(dialog, "Failed to create a new user",
                                    ex.getMessage());
                        }
                    }
                } else {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Writes straight into sm without undo. Turning remember off removes the LASTUSER link, so the
     * next start shows the login dialog empty.
     */
    public void rememberLastLogin(int userId, boolean remember) {
        if (remember) {
            sm.add(System_Users, Session.LASTUSER, userId);
        } else {
            SimpleSem s = getSem(System_Users, Session.LASTUSER);
            if (s != null) {
                sm.remove(s);
            }
        }
    }

    /**
     * The flag is stored as an edge to BOOLEAN_TRUE or BOOLEAN_FALSE under the user's root.
     */
    public void setAutoLogin(int userId, boolean autoLogin) {
        if (autoLogin) {
            sm.add(userId, Session.AUTO_LOGIN, Session.BOOLEAN_TRUE);
        } else {
            sm.add(userId, Session.AUTO_LOGIN, Session.BOOLEAN_FALSE);
        }
    }

    /**
     * A missing flag or BOOLEAN_FALSE both mean no auto-login.
     */
    public boolean isAutoLogin(int userId) {
        Integer entry = sm.getEntry(userId, Session.AUTO_LOGIN);
        return entry != null && entry == Session.BOOLEAN_TRUE;
    }

    /**
     * Any change to an external value repaints the current view, but only once the editor exists.
     */
    @Override
    public void valueChanged(ExternalObjectEvent e) {
        if (editor != null) {
            editor.getCurrentViewContainer().repaint();
        }
    }

    public void addConstants(String[] constDefs) throws ConciseException {
        sc.append(this, constDefs);
    }

    public SessionConstants getSessionConstants() {
        return sc;
    }

    /**
     * Reads the authority and language file first, then the English and German constant files that
     * name the system ids. It writes an info file for id 1, and a write error there is ignored.
     */
    private void initDictionary() throws ConciseException {
        String fname = Config.getDataDir() + MyUtils.getFileSep();
        sc = SessionConstants.read(this, fname + "SessionAuthLang.cnc");
        sc.append(this, fname + "SessionConstants_EN.cnc");
        sc.append(this, fname + "SessionConstants_DE.cnc");
        try {
            SessionConstants.writeInfo(this, Config.getDataDir() + MyUtils.getFileSep() + "ConstantsInfo.txt", sc, Integer.valueOf(1));
        } catch (IOException ex) {
        }
    }    
    
    /**
     * Returns false only for the ids in INVALID_EDGE_TYPES, which is just TYPE.
     */
    public static boolean isValidEdgeType(int type) {
        for (int t : Session.INVALID_EDGE_TYPES) {
            if (type == t) {
                return false;
            }
        }
        return true;
    }   
    
    /**
     * Uses the global instance and isSubType, so a type counts only when it is reachable as a
     * non-union leaf of ElementaryActs_Act's union list.
     */
    public static boolean isExecutableNodeType(int type) {
        return getInstance().isSubType(ElementaryActs_Act, type);        
    }           

    /**
     * Layout: a "Version:" line, a blank line, the memory text, a blank line, then the external
     * table; deserialize splits on those blank lines.
     */
    public String serialize() {
        return "Version:"+getVersionNumber()+"\n\n"+sm.serialize() + "\n\n" + ev.serialize(true);
    }

    /**
     * Skips the version header and cuts the rest at the next blank line into memory and externals.
     * It then runs initBasicTypes, restores the last user if one is remembered, and creates the
     * runtime environment.
     */
    public static Session deserialize(String s) throws DeserializationException, InstantiationException, ConciseException {
        // The memory text must not contain an empty line, or the split would end the memory
        // section early.
        int ind = s.indexOf("\n\n");
        s = s.substring(ind + "\n\n".length());
        ind = s.indexOf("\n\n");
        SemanticMemory sm = SemanticMemory.create(s.substring(0, ind));
        ExternalTable ev = ExternalTable.create(s.substring(ind + "\n\n".length()), true);
        instance = new Session(ev, sm);
        instance.initBasicTypes(null);
        User u = instance.getLastUser();
        if (u != null) {
            instance.setCurrentUser(u);
        }
        instance.initRuntimeEnvironment();
        return instance;
    }

    /**
     * Replaces the lines between a marker line containing "updated automatically by Concise" and
     * one containing "end of automatically updated" with text, keeping both markers. Example: [a,
     * start, old1, old2, end, b] becomes [a, start, text..., end, b]. If no end marker is found,
     * the file is not rewritten.
     */
    private static void autoInsert(File target, String[] text) {
        if (target.canRead()) {
            try {
                ArrayList<String> al = new ArrayList<>();
                Iterator<String> it = Arrays.asList(MyUtils.readFile(target)).iterator();
                boolean ok = false;
                while (it.hasNext()) {
                    String s = it.next();
                    // On the start marker, the marker and the new text are kept and old lines are
                    // skipped up to the end marker, which the add after this block then keeps.
                    if (s.contains("updated automatically by Concise")) {
                        al.add(s);
                        al.addAll(Arrays.asList(text));
                        while (it.hasNext()) {
                            s = it.next();
                            if (s.contains("end of automatically updated")) {
                                ok = true;
                                break;
                            }
                        }
                    }
                    al.add(s);
                }
                if (ok) {
                    MyUtils.writeFile(target.getPath(), al.toArray(new String[al.size()]), false);
                    System.out.println("Type system '" + target.getPath() + "' function definitions updated.");
                }
            } catch (IOException ex) {
                System.out.println("Failed to update the function definitions for the the type system '" + target.getPath() + "' error:" + ex.getMessage());
            }
        }

    }    
}
