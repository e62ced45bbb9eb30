/*
 * Parses an input text with a grammar compiled to a PgfParser and prints the result. main runs the
 * parse with a fresh ParseState and then reads that state. An error position of 0 or more is
 * reported on stderr with the unexpected token. An empty match list is reported as incomplete
 * input, followed by the predicted next categories and tokens. Each match is otherwise printed
 * three times: as a parse tree, as the PMCFG syntax tree derived from it, and as that syntax tree
 * with coercions filtered out. The printers recurse over Node and Alternative and indent one space
 * per depth level.
 */
package concise.test;

import concise.DynGenPar.Alternative;
import concise.DynGenPar.Match;
import concise.DynGenPar.Node;
import concise.DynGenPar.ParseState;
import concise.DynGenPar.PgfParser;
import concise.DynGenPar.PmcfgComponentInfo;
import concise.DynGenPar.Util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PgfTestJava {
    // Default grammar and input used when no arguments are given.
    private static String[] ARGS = {"../../users/example-user/app-grammar/Math.pgf", "../../users/example-user/app-grammar/example1.txt"};

    /**
     * Prints on stderr one "expected:" line per predicted category. A category that is not a token
     * is expanded into a map whose keys are printed as categories and whose value sets are printed
     * as tokens, so a single nonterminal can produce many lines.
     */
    private static void printPredictions(final Set<Integer> predictions, final PgfParser pgfParser) {
        for (int prediction : predictions) {
            System.err.print("expected: ");
            System.err.println(pgfParser.catName(prediction));
            if (!pgfParser.isToken(prediction)) {
                final HashMap<Integer, Set<Integer>> expandedPrediction = pgfParser.expandNonterminalPrediction(prediction);
                for (int cat : expandedPrediction.keySet()) {
                    System.err.print("expected category: ");
                    System.err.println(pgfParser.catName(cat));
                    for (int token : expandedPrediction.get(cat)) {
                        System.err.print("expected token: ");
                        System.err.println(pgfParser.catName(token));
                    }
                }
            }
        }
    }

    /**
     * Prints " (functionName)" only when the label is a PmcfgComponentInfo whose rule label is
     * non-null; that rule label is cast to Integer as a function id. Any other label prints
     * nothing.
     */
    private static void printLabel(final Object l, PrintStream stream, final PgfParser pgfParser) {
        if (l instanceof PmcfgComponentInfo) {
            final PmcfgComponentInfo componentInfo = (PmcfgComponentInfo)l;
            final Object function = componentInfo.pmcfgRule().label();
            if (function != null) {
                stream.print(" (");
                stream.print(pgfParser.functionName((Integer)function));
                stream.print(')');
            }
        }
    }

    /**
     * Writes one line per node, indented by level, and recurses into children; the output depends
     * on whether the category is a token and on how many alternatives a nonterminal has.
     */
    private static void printSubtree(Node n, int level, PrintStream stream, final PgfParser pgfParser) {
        final int cat = n.cat();
        for (int i = 0; i < level; i++)
            stream.print(' ');
        if (pgfParser.isToken(cat)) {
            stream.print(pgfParser.catName(cat));
            final Object data = n.data();
            if (data != null) {
                final boolean isString = data instanceof String;
                stream.print('(');
                if (isString)
                    stream.print('"');
                // Backslashes are escaped before quotes. Otherwise the backslash added for a quote
                // would be doubled again: with this order, data a"b\ prints as a\"b\\.
                stream.print(data.toString().replace("\\", "\\\\").replace("\"", "\\\""));
                if (isString)
                    stream.print('"');
                stream.print(')');
            }
            stream.println();
        } else {
            final List<Alternative> children = n.children();
            // One alternative means an unambiguous node, so its children go one level deeper. Zero
            // alternatives print only ERROR, with no category name. Two or more list each
            // alternative under an ALTERNATIVE header, with its children two levels deeper.
            switch (children.size()) {
                case 1:
                    stream.print(pgfParser.catName(cat));
                    printLabel(children.get(0).label(), stream, pgfParser);
                    stream.println();
                    for (final Node child : children.get(0).toList())
                        printSubtree(child, level + 1, stream, pgfParser);
                    break;
                case 0:
                    for (int i = 0; i <= level; i++)
                        stream.print(' ');
                    stream.println("ERROR");
                    break;
                default:
                    stream.println(pgfParser.catName(cat));
                    for (final Alternative a : children) {
                        for (int i = 0; i <= level; i++)
                            stream.print(' ');
                        stream.print("ALTERNATIVE");
                        printLabel(a.label(), stream, pgfParser);
                        stream.println();
                        for (final Node child : a.toList())
                            printSubtree(child, level + 2, stream, pgfParser);
                    }
                    break;
            }
        }
    }

    /**
     * Prints the raw parse tree to stdout, starting at depth 0.
     */
    private static void printParseTree(final Node n, final PgfParser pgfParser) {
        printSubtree(n, 0, System.out, pgfParser);
    }

    /**
     * Same layout as printSubtree, but for syntax trees. Category 0 prints ERROR. A node's label
     * is printed directly as a function name in place of the category when it is non-null. A node
     * with no alternatives prints its category in brackets. An ambiguous node prints ALTERNATIVES.
     */
    private static void printSyntaxSubtree(Node n, int level, PrintStream stream, final PgfParser pgfParser) {
        final int cat = n.cat();
        for (int i = 0; i < level; i++)
            stream.print(' ');
        if (cat == 0) {
            stream.println("ERROR");
        } else if (pgfParser.isToken(cat)) {
            stream.print(pgfParser.catName(cat));
            final Object data = n.data();
            if (data != null) {
                final boolean isString = data instanceof String;
                stream.print('(');
                if (isString)
                    stream.print('"');
                stream.print(data.toString().replace("\\", "\\\\").replace("\"", "\\\""));
                if (isString)
                    stream.print('"');
                stream.print(')');
            }
            stream.println();
        } else {
            final List<Alternative> children = n.children();
            switch (children.size()) {
                case 1:
                    final Object label = children.get(0).label();
                    // In a syntax tree the label is the function id itself, not a
                    // PmcfgComponentInfo, so it is cast straight to Integer.
                    stream.println(label != null ? pgfParser.functionName((Integer)label) : pgfParser.catName(cat));
                    for (final Node child : children.get(0).toList())
                        printSyntaxSubtree(child, level + 1, stream, pgfParser);
                    break;
                case 0:
                    stream.print('[');
                    stream.print(pgfParser.catName(cat));
                    stream.println(']');
                    break;
                default:
                    stream.println("ALTERNATIVES");
                    for (final Alternative a : children) {
                        for (int i = 0; i <= level; i++)
                            stream.print(' ');
                        final Object subtreeLabel = a.label();
                        stream.println(subtreeLabel != null ? pgfParser.functionName((Integer)subtreeLabel) : pgfParser.catName(cat));
                        for (final Node child : a.toList())
                            printSyntaxSubtree(child, level + 2, stream, pgfParser);
                    }
                    break;
            }
        }
    }

    private static void printSyntaxTree(final Node n, final PgfParser pgfParser) {
        printSyntaxSubtree(n, 0, System.out, pgfParser);
    }

    /**
     * args[0] is the grammar. The input file is set only when args[1] exists, so a single argument
     * leaves setInputFile uncalled.
     */
    public static void main(String[] args) {
        if (args.length < 1)
            args = ARGS;
        boolean accepted = false;
        final PgfParser pgfParser = new PgfParser(args[0]);
        if (args.length > 1)
            pgfParser.setInputFile(args[1]);
        // The same state object is read after parse for errorPos and errorToken and handed to
        // computePredictions, so it must be the one passed to parse.
        ParseState state = new ParseState();
        final List<Match> matches = pgfParser.parse(state);
        if (state.errorPos() >= 0) {
            System.err.print("parse error at position ");
            System.err.print(state.errorPos());
            System.err.print(": unexpected ");
            System.err.print(pgfParser.catName(state.errorToken()));
        } else if (matches.isEmpty()) {
            System.err.println("parse error at end of input: incomplete input");
            printPredictions(pgfParser.computePredictions(state), pgfParser);
        } else {
            for (final Match m : matches) {
                accepted = true;
                final Node tree = m.tree();
                printParseTree(tree, pgfParser);
                Node syntaxTree = Util.parseTreeToPmcfgSyntaxTree(tree);
                printSyntaxTree(syntaxTree, pgfParser);
                // The filtered tree is reassigned and printed as the third view of the same match.
                syntaxTree = pgfParser.filterCoercionsFromSyntaxTree(syntaxTree);
                printSyntaxTree(syntaxTree, pgfParser);
            }
        }
        // Exit status is 0 only if at least one match was printed; an error or incomplete input
        // gives 1.
        System.exit(accepted ? 0 : 1);
    }
}
