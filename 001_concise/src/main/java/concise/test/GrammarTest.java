/*
 * Bootstraps the TypeSheets type system through three stages. In each stage a type system is
 * turned into a Grammar, that grammar parses TypeSheets.cnt from the sheet import directory, the
 * single parse tree becomes a record added to the semantic memory, and TypeSystemRecordParser
 * reads that record back into a new type system. Stage 1 starts from the loaded TypeSheets; stages
 * 2 and 3 start from the type system parsed in the stage before, registered under a new name.
 * Success requires the parsed type system's string form to be the same in all three stages; any
 * parse error or mismatch ends the run with a message on standard error.
 */
package concise.test;

import concise.DynGenPar.Match;
import concise.DynGenPar.ParseState;
import concise.DynGenPar.Parser;
import concise.DynGenPar.TextByteTokenSource;
import concise.core.Config;
import concise.parser.Grammar;
import concise.records.RecordRoot;
import concise.session.Session;
import concise.types.system.TypeSystem;
import concise.types.system.TypeSystemRecordParser;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import tools.MyUtils;

public class GrammarTest {
    
    public static void main(String[] args) {
        Session sess = null;
        int rootId = 0;
        // With verbose false, the type systems and grammars are never printed; only the progress
        // messages on standard error appear.
        boolean verbose = false;
        try {
            sess = Session.newInstance("Matilde","testUser","nopass");
            sess.initTypeSystem("TypeSheets.cnt", true, true);
            TypeSystem ts = sess.getTypeSystem("TypeSheets");
            System.err.println("type system loaded");
            if(verbose) System.out.println(ts);
            Grammar grammar = new Grammar(sess, ts, "text.read");
            System.err.println("grammar successfully generated");
            if(verbose) System.out.println(grammar.toString());
            // All three parsers read this same token source; it is rewound to offset 0 before each
            // later stage, so the file is parsed again from its start.
            TextByteTokenSource tokenSource = new TextByteTokenSource(Config.getSheetImportDir()+MyUtils.getFileSep()+"TypeSheets.cnt");
            Parser parser = new Parser(tokenSource);
            ParseState parseState = new ParseState();
            parser.loadCfg(grammar);
            List<Match> matches = parser.parse(parseState);
            // A parse is accepted only with no error position (errorPos below 0) and exactly one
            // match: an error position means an unexpected token, no matches means the input ended
            // early, and more than one means the grammar is ambiguous.
            if (parseState.errorPos() >= 0) {
                System.err.print("parse error at position ");
                System.err.print(parseState.errorPos());
                System.err.print(": unexpected ");
                System.err.println(parseState.errorToken());
            } else if (matches.isEmpty()) {
                System.err.println("parse error at end of input: incomplete input");
            } else if (matches.size() > 1) {
                System.err.println("error: ambiguous parse (multiple matches)");
            } else {
                System.err.println("parsing successful");
                // The single match's tree becomes a record named ParserResult; addToSM returns the
                // id of its root, and the type system record is parsed from that id.
                RecordRoot record = grammar.parseTreeToRecord(matches.get(0).tree(), "ParserResult");
                System.err.println("record converted successfully");
                rootId = record.addToSM();
                System.err.println("record successfully added to the SM");
                TypeSystem parsedTS = TypeSystemRecordParser.parseTypeSystemRecord(sess, rootId, null, null);
                System.err.println("type system record successfully parsed");
                // This string form is the value compared across stages; the parsed type system is
                // then renamed TypeSheets2 and added to the session before it is fetched by that
                // name for stage 2.
                String result1 = parsedTS.toString();
                parsedTS.rename(sess, "TypeSheets2");
                sess.add(parsedTS,null);
                ts = sess.getTypeSystem("TypeSheets2");
                System.err.println("stage 2: type system loaded");
                if(verbose) System.out.println(ts);
                System.err.println("stage 2: grammar successfully generated");
                grammar = new Grammar(sess, ts, "text.read");
                if(verbose) System.out.println(grammar.toString());
                tokenSource.rewindTo(0);
                // Each stage gets a new Parser and ParseState; only the token source is shared.
                parser = new Parser(tokenSource);
                parseState = new ParseState();
                parser.loadCfg(grammar);
                matches = parser.parse(parseState);
                if (parseState.errorPos() >= 0) {
                    System.err.print("stage 2: parse error at position ");
                    System.err.print(parseState.errorPos());
                    System.err.print(": unexpected ");
                    System.err.println(parseState.errorToken());
                } else if (matches.isEmpty()) {
                    System.err.println("stage 2: parse error at end of input: incomplete input");
                } else if (matches.size() > 1) {
                    System.err.println("stage 2: error: ambiguous parse (multiple matches)");
                } else {
                    System.err.println("stage 2: parsing successful");
                    record = grammar.parseTreeToRecord(matches.get(0).tree(), "ParserResult2");
                    System.err.println("stage 2: record converted successfully");
                    rootId = record.addToSM();
                    System.err.println("stage 2: record successfully added to the SM");
                    parsedTS = TypeSystemRecordParser.parseTypeSystemRecord(sess, rootId, null ,null);
                    System.err.println("stage 2: type system record successfully parsed");
                    String result2 = parsedTS.toString();
                    // Stage 2 must reproduce result1 exactly, and only then is stage 3 run and its
                    // result compared with result2, so success is reported only when all three
                    // results agree.
                    if(!result2.equals(result1))
                        System.err.println("error: bootstrap comparison failure in stage 2");
                    else {
                        parsedTS.rename(sess, "TypeSheets3");
                        sess.add(parsedTS,null);                        
                        ts = sess.getTypeSystem("TypeSheets3");
                        System.err.println("stage 3: type system loaded");
                        if(verbose) System.out.println(ts);
                        grammar = new Grammar(sess, ts, "text.read");
                        System.err.println("stage 3: grammar successfully generated");
                        if(verbose) System.out.println(grammar.toString());
                        tokenSource.rewindTo(0);
                        parser = new Parser(tokenSource);
                        parseState = new ParseState();
                        parser.loadCfg(grammar);
                        matches = parser.parse(parseState);
                        if (parseState.errorPos() >= 0) {
                            System.err.print("stage 3: parse error at position ");
                            System.err.print(parseState.errorPos());
                            System.err.print(": unexpected ");
                            System.err.println(parseState.errorToken());
                        } else if (matches.isEmpty()) {
                            System.err.println("stage 3: parse error at end of input: incomplete input");
                        } else if (matches.size() > 1) {
                            System.err.println("stage 3: error: ambiguous parse (multiple matches)");
                        } else {
                            System.err.println("stage 3: parsing successful");
                            record = grammar.parseTreeToRecord(matches.get(0).tree(), "ParserResult3");
                            System.err.println("stage 3: record converted successfully");
                            rootId = record.addToSM();
                            System.err.println("stage 3: record successfully added to the SM");
                            parsedTS = TypeSystemRecordParser.parseTypeSystemRecord(sess, rootId, null ,null);
                            System.err.println("stage 3: type system record successfully parsed");
                            if(verbose) System.out.println(parsedTS);
                            String result3 = parsedTS.toString();
                            if(result3.equals(result2))
                                System.err.println("bootstrap comparison successful");
                            else
                                System.err.println("error: bootstrap comparison failure in stage 3");
                        }                       
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(TextViewTest.class.getName()).log(Level.SEVERE, null, ex);
        }
        // exit(0) is reached after success, after reported errors and after logged exceptions
        // alike, so the exit status does not show whether the bootstrap passed.
        System.exit(0);
    }//EOF Main
}
