/*
 * Renders a session subtree as styled, read-only text for a usage target chosen in a combo box,
 * and lets a click select the smallest node whose text encloses the selection. Each time the
 * target changes, createText clears the document and runs a usage walker over the subtree. The
 * walker appends tokens, function output and spacing, and records the character range each node
 * produced. Those ranges are nested into a TextNode tree under rangeRoot, which the mouse handler
 * searches to highlight a node and remember its id. The popup menu is rebuilt on each opening,
 * offering a new view for that remembered node or closing this view.
 */
package concise.editor.textview;

import concise.core.ConciseException;
import concise.editor.EditorView;
import concise.editor.EditorViewEvent;
import concise.editor.EditorViewListener;
import concise.external.External;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.text.TextConstants;
import concise.external.objects.ExternalArray;
import concise.external.objects.ExternalName;
import concise.external.values.ExternalInteger;
import concise.parser.Unlexer;
import concise.session.Session;
import concise.types.system.TypeSystem;
import concise.types.usage.LitVar;
import concise.types.usage.UsageException;
import concise.types.usage.UsageTarget;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.UsageWalkerAdapter;
import concise.types.usage.atoms.CatVarId;
import concise.types.usage.atoms.CatVarName;
import concise.types.usage.atoms.Function;
import concise.types.usage.atoms.LitId;
import concise.types.usage.atoms.LitVal;
import concise.types.usage.expressions.Alternative;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import tools.gui.PopupPanel;
import tools.gui.PopupPanelEvent;
import tools.gui.PopupPanelListener;

/**
 * Shows the information of a subtree in clear text form.
 */
public class TextView extends EditorView implements PopupPanelListener
{
    /**
     * initAttribs assigns every style field below and returns NORMALTEXT; because this is the
     * first static initializer and the later declarations have no initializers, those assignments
     * are not overwritten afterwards.
     */
    private static SimpleAttributeSet NORMALTEXT = initAttribs();
    private static SimpleAttributeSet FUNCTIONNAME;
    private static SimpleAttributeSet FUNCTIONARGS;
    private static SimpleAttributeSet ERRORTEXT;
    private static SimpleAttributeSet NORMALBACKGROUND;
    private static SimpleAttributeSet HIGLIGHTED;

    /**
     * Style used for ordinary appended text; text functions run in processFunction may replace it,
     * which restyles every token appended after that point.
     */
    private SimpleAttributeSet currentAttrib = new SimpleAttributeSet(NORMALTEXT);
    private StyledDocument sd;
    private PopupPanel mainPP;
    private JPanel centerP;
    private JComboBox targetsCB;
    private JTextPane mainTP;
    /**
     * targets and the combo box entries share the same order, so a combo index is used directly as
     * an index into this list.
     */
    private ArrayList<UsageTarget> targets;
    private UsageTarget target;
    private TypeSystem ts;

    private final static String MENU_EDIT = "Edit";
    private final static String OPTION_NEW_VIEW = "New View";
    private final static String MENU_APPERANCE = "Apperance";
    private final static String OPTION_CLOSE_VIEW = "Close View";

    /**
     * Tree of the character ranges produced by each node, rebuilt by createText; its own range
     * spans almost every int so every recorded range fits under it.
     */
    private TextNode rangeRoot;
    /**
     * Id of the node last picked by mouse; stays null until a pick succeeds and gates the New View
     * menu entry.
     */
    private Integer selectedNodeId;


    /**
     * Bounds of the currently highlighted span; equal values mean nothing is highlighted.
     */
    private int selectionStart = 0;
    private int selectionEnd = 0;
    /**
     * Moves the highlight to [start, end): the old span gets its background reset to white and the
     * new span gets the highlight colour, with merging (replace=false) so font styles are kept.
     */
    private void selectText(int start, int end)
    {
        // Accepts bounds in either order, e.g. (9, 4) becomes (4, 9).
        if(start > end)
        {
            int tmp = start;
            start = end;
            end = tmp;
        }

        //unmark the old selection
        if(this.selectionStart != this.selectionEnd)
            this.sd.setCharacterAttributes(this.selectionStart, this.selectionEnd - this.selectionStart, NORMALBACKGROUND, false);


        this.selectionStart = start;
        this.selectionEnd = end;

        //mark the new selection
        if(this.selectionStart != this.selectionEnd)
            this.sd.setCharacterAttributes(this.selectionStart, this.selectionEnd-this.selectionStart, HIGLIGHTED, false);
    }

    /**
    * @param viewId this is the id of the node that holds the structure for the view
    * @param rootId this is the id of the subtree, for which the view is to be built
    */
    public TextView(Session sess, final Integer viewId, final Integer rootId) throws ConciseException
    {
        super(sess, viewId, rootId);

        // A view can only be built for a typed root, because the type system and its usage targets
        // are reached through that type.
        final Integer typeId = sess.getTypeId(rootId);
        if(typeId == null)
        {
            throw new ConciseException("The root of a text view must have a valid type!");
        }

        centerP = new JPanel(new BorderLayout());

        // The combo box for the target selection
        targetsCB = new JComboBox();
        centerP.add(targetsCB, BorderLayout.NORTH);

        // The text pane
        this.mainTP = new JTextPane();
        this.mainTP.setEditorKit(new StyledEditorKit());
        this.sd = this.mainTP.getStyledDocument();
        // Mouse picks select whole nodes rather than arbitrary text: on release the selection is
        // widened to the innermost recorded node range enclosing it.
        this.mainTP.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e)
            {
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // Only left-button releases pick a node; other buttons leave the selection as it
                // is.
                if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK)
                {
                    int start = TextView.this.mainTP.getSelectionStart();
                    int end = TextView.this.mainTP.getSelectionEnd();
                    if((start >= 0) && (end >= 0) && (end > start))
                    {
                        // Returns rangeRoot when no recorded node encloses the selection, in which
                        // case nothing changes.
                        TextNode tn = findIncludingParent(start, end, TextView.this.rangeRoot);
                        if(tn != TextView.this.rangeRoot)
                        {
                            TextView.this.selectedNodeId = tn.getRootId();
                            selectText(tn.getStart(), tn.getEnd());
                        }
                    }
                }
            }
        });
        // The popup panel wraps the text pane and reports menu events back to this view.
        this.mainPP = new PopupPanel("", new String[0], this.mainTP);
        this.mainPP.addPopupPanelListener(this);

        JPanel p = new JPanel(new BorderLayout(10, 10));
        final JScrollPane js = new JScrollPane(this.mainTP);
        p.add(js, BorderLayout.CENTER);
        this.centerP.add(p, BorderLayout.CENTER);


        // The type system comes from the type of rootId; its root id also serves as the authority
        // id while text is built.
        int tsId = sess.getTypeSystemId(sess.getTypeId(rootId));
        this.ts = sess.getTypeSystem(tsId);

        targets = ts.getAllTargets();
        // Without targets the combo box shows one disabled empty entry and createText just leaves
        // the pane empty.
        if ((targets == null) || (targets.isEmpty()))
        {
            targetsCB.setModel(new DefaultComboBoxModel(new String[]
                        {
                            ""
                        }));
            targetsCB.setEnabled(false);
            target = null;
            createText();
        }

        else
        {
            ArrayList<String> targetStrings = new ArrayList<String>();
            for (UsageTarget ut : targets)
            {
                targetStrings.add(ut.getTargetString());
            }
            targetsCB.setModel(new DefaultComboBoxModel(targetStrings.toArray()));
            targetsCB.setEnabled(true);
            // The second entry is preselected where there is one, so the initial text is built
            // for the second target of the list; a single target is preselected itself.
            targetsCB.setSelectedIndex(Math.min(1, targets.size() - 1));
            target = targets.get(targetsCB.getSelectedIndex());
            createText();
        }

        // The listener is attached only after the initial selection, so setting the preselected
        // index does not build the text a second time.
        targetsCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Any selection change rebuilds the whole text for the newly chosen target;
                    // failures are only printed.
                    target = targets.get(targetsCB.getSelectedIndex());
                    createText();
                }
                catch (ConciseException ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    
    /**
     * Rebuilds the document and the range tree from scratch for the current target; with no target
     * the pane is just emptied.
     */
    private void createText() throws ConciseException
    {
        clearText();
        if (target != null)
        {
            // The session's current authority is switched to the type system's root for the walk
            // and restored in the finally block, whatever the outcome.
            int authId = sess.setCurrentAuthId(ts.getRootId());
            try
            {

                // Starts from Integer.MIN_VALUE+1, not MIN_VALUE, presumably to keep the range
                // comparison arithmetic from overflowing; all real ranges are nested under this
                // root.
                this.rangeRoot = new TextNode(0, new Range(Integer.MIN_VALUE+1, Integer.MAX_VALUE));
                new UsageWalkerAdapter(sess, rootId, ts, target)
                {

                    // Begin offsets are kept on a stack per node id, so a node visited again while
                    // still open gets its own begin; ranges per id are kept separately so
                    // backspace can adjust them.
                    private TreeMap<Integer, Stack<Integer>> nodeId_beginTable = new TreeMap<Integer, Stack<Integer>>();
                    private TreeMap<Integer, TreeSet<Range>> nodeId_rangeTable = new TreeMap<Integer, TreeSet<Range>>();
                    // Class of the last emitted token, used by the Unlexer to decide whether to
                    // insert a space and whether to capitalize the next token.
                    private int lastTokenClass = Unlexer.NOTHING;

                    // Records the document length at the moment a node's walk starts, which
                    // becomes the begin of its range.
                    @Override
                    protected void started(int rootId)
                    {
                        int pos = TextView.this.sd.getLength();
                        Stack<Integer> st = nodeId_beginTable.get(rootId);
                        if(st == null)
                        {
                            st = new Stack<Integer>();
                            nodeId_beginTable.put(rootId, st);
                        }
                        st.push(pos);
                    }

                    // moves recorded positions one character back after the document got shorter
                    private void backspace()
                    {
                        // Example: length was 10, an append left it at 9, so oldpos is 10; every
                        // stacked begin of 10 becomes 9 and every recorded end of 10 becomes 9.
                        // Only a shrink of exactly one character is corrected this way.
                        int oldpos = TextView.this.sd.getLength() + 1;
                        for(Stack<Integer> st: nodeId_beginTable.values())
                        {
                            int ind = st.indexOf(oldpos);
                            while (ind != -1)
                            {
                                st.remove(ind);
                                st.add(ind, oldpos -1);
                                ind = st.indexOf(oldpos);
                            }
                        }

                        // These Range objects are the same instances stored in the TextNode tree,
                        // so changing an end here also updates the tree.
                        for(TreeSet<Range> ends: nodeId_rangeTable.values())
                        {
                            for(Range r: ends)
                            {
                                if(r.end == oldpos)
                                    r.end = oldpos-1;
                            }
                        }
                    }

                    // Called after a node's content is walked; children finish before their
                    // parents, so inner ranges reach the tree first and are regrouped when the
                    // enclosing range arrives.
                    @Override
                    protected void finished(int rootId)
                    {
                        int begin = nodeId_beginTable.get(rootId).pop();
                        // A node that appended nothing gets no range, so it can never be picked by
                        // mouse.
                        if(begin == TextView.this.sd.getLength())
                            return;

                        TreeSet<Range> ends = nodeId_rangeTable.get(rootId);
                        if(ends == null)
                        {
                            ends = new TreeSet<Range>();
                            nodeId_rangeTable.put(rootId, ends);
                        }
                        Range range = new Range(begin, TextView.this.sd.getLength());
                        ends.add(range);
                        TextView.this.rangeRoot.addChild(rootId, range);
                    }

                    // Appends a literal value with Unlexer spacing and capitalization; unlike the
                    // other processors it checks afterwards whether the document became shorter.
                    @Override
                    protected int process(LitVal l)
                    {
                        int pos = TextView.this.sd.getLength();
                        External data = l.getData();
                        int tokenClass = Unlexer.classifyToken(data);
                        if (Unlexer.needSpaceBetween(lastTokenClass, tokenClass))
                            TextConstants.appendText(TextView.this.sd, " ", currentAttrib);
                        TextConstants.appendExternal(TextView.this.sd, data, currentAttrib, Unlexer.needCapitalAfter(lastTokenClass));
                        lastTokenClass = tokenClass;
                        // The append may remove text instead of adding it, e.g. when a token
                        // merges with what precedes it; recorded positions past the new end are
                        // then pulled back.
                        if(TextView.this.sd.getLength() < pos)
                            backspace();
                        return 0;
                    }

                    @Override
                    protected int process(LitId l)
                    {
                        int tokenClass = Unlexer.WORD;
                        if (Unlexer.needSpaceBetween(lastTokenClass, tokenClass))
                            TextConstants.appendText(TextView.this.sd, " ", currentAttrib);
                        // Identifiers are rendered as "#" followed by the session's name id for
                        // the literal's text and count as a word for spacing.
                        TextConstants.appendText(TextView.this.sd, "#" + TextView.this.sess.getNameId(l.toString()), currentAttrib);
                        lastTokenClass = tokenClass;
                        return 0;
                    }

                    @Override
                    protected int process(CatVarName cv, External data)
                    {
                        // Category variables bound to a value are rendered like literal values,
                        // but without the shrink correction.
                        int tokenClass = Unlexer.classifyToken(data);
                        if (Unlexer.needSpaceBetween(lastTokenClass, tokenClass))
                            TextConstants.appendText(TextView.this.sd, " ", currentAttrib);
                        TextConstants.appendExternal(TextView.this.sd, data, currentAttrib, Unlexer.needCapitalAfter(lastTokenClass));
                        lastTokenClass = tokenClass;
                        return 0;
                    }

                    @Override
                    protected int process(CatVarId cv, int targetId)
                    {
                        int tokenClass = Unlexer.WORD;
                        if (Unlexer.needSpaceBetween(lastTokenClass, tokenClass))
                            TextConstants.appendText(TextView.this.sd, " ", currentAttrib);
                        // Category variables bound to a node id are shown as "#id".
                        TextConstants.appendText(TextView.this.sd, "#" + targetId, currentAttrib);
                        lastTokenClass = tokenClass;
                        return 0;
                    }

                    @Override
                    protected int process(LitVar lv)
                    {
                        // Only the first token of the variable's alternative is rendered.
                        Alternative la = lv.getAllTokens();
                        UsageToken tok = la.get(0);
                        if (tok instanceof UsageTokenArray)
                        {
                            // Inside an array only literal values and identifiers are rendered;
                            // other token kinds are skipped.
                            for (UsageToken tok2 : (UsageTokenArray<UsageToken>) tok)
                            {
                                if (tok2 instanceof LitVal)
                                {
                                    process((LitVal) tok2);
                                } else if (tok2 instanceof LitId)
                                {
                                    process((LitId) tok2);
                                }
                            }
                        } else if (tok instanceof LitVal)
                        {
                            process((LitVal) tok);
                        } else if (tok instanceof LitId)
                        {
                            process((LitId) tok);
                        } else if (tok instanceof LitVar)
                        {
                            // Nested literal variables are resolved recursively until a value,
                            // identifier or array is reached.
                            process((LitVar) tok);
                        }
                        return 0;
                    }

                    @Override
                    protected int process(Function f, ExternalArray args) throws UsageException
                    {
                        try
                        {
                            // Function errors are rethrown as usage errors so the walk stops and
                            // the dialog in createText reports them.
                            processFunction(f, args);
                        } catch (ExternalFunException ex)
                        {
                            throw new UsageException(ex.getMessage());
                        }
                        return 0;
                    }
                }.walk();

                // The caret is moved to the start so the pane scrolls to the start of the new
                // text.
                this.mainTP.setCaretPosition(0);
            }
             catch (UsageException ex)
            {
                // Usage errors are reported as a problem in the type sheet named after the type
                // system, and the stack trace is printed.
                JOptionPane.showMessageDialog(centerP,
                        "The usage information in the type sheet '" + ts.getName() + ".cnt' seems to "
                        + "be wrong:\n" + ex.getMessage(), "Error creating the text view", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            } catch (ConciseException ex) {
                JOptionPane.showMessageDialog(centerP,
                        ex.getMessage(), "Error creating the text view", JOptionPane.ERROR_MESSAGE);
                
            } finally {
                // Runs on success and on every caught error, so the previous authority is always
                // restored.
                sess.setCurrentAuthId(authId);
            }
        } else
        {
            this.mainTP.setText("");
        }
        // Re-lays out the panel after the document content has been replaced.
        centerP.validate();
        StringBuilder sb = new StringBuilder();

        System.out.println(sb);
      

    }

    @Override
    public javax.swing.JComponent getMainComponent()
    {
        // The main component holds both the target combo box and the scrolled text pane.
        return centerP;
    }

    @Override
    public void dispose()
    {
        // There are no external resources to release here
    }

    /**
     * Builds fresh menus on each call, so they reflect the current pick: Edit is always present
     * but only gains New View once a node has been picked.
     */
    public final ArrayList<JComponent> getToolOptions()
    {
        ArrayList<JComponent> opts = new ArrayList<JComponent>();

        //Edit menu
        {
            JMenu editM = new JMenu(MENU_EDIT);
            opts.add(editM);
            if(this.selectedNodeId != null)
            {
                editM.add(new JMenuItem(OPTION_NEW_VIEW));
            }
        }

        //Apperance menu
        {
            JMenu appearM = new JMenu(MENU_APPERANCE);
            opts.add(appearM);
            // Close View sits under the appearance menu, not under Edit.
            appearM.add(new JMenuItem(OPTION_CLOSE_VIEW));
        }

        return opts;
    }

    /**
     * Both options notify every listener registered on the view; they only request the action and
     * do not perform it.
     */
    public void popupOptionSelected(PopupPanelEvent e)
    {
        String opt = e.getSelectedOption();
        if(opt.equals(OPTION_CLOSE_VIEW))
        {
            // Closing refers to this view's own subtree root.
            EditorViewEvent eve = new EditorViewEvent(this, rootId);
            for(EditorViewListener evl: evls)
            {
                evl.requestCloseView(eve);
            }
        }
        else if(opt.equals(OPTION_NEW_VIEW))
        {
            // The new view is requested for the node picked by mouse, not for this view's root.
            EditorViewEvent eve = new EditorViewEvent(this, this.selectedNodeId);
            for(EditorViewListener evl: evls)
            {
                evl.requestCreateNewView(eve);
            }
        }
    }

    public void popupMenuWillBecomeVisible(PopupPanelEvent e)
    {
        // The menu is replaced just before it shows, so a pick made since the last opening is
        // included.
        mainPP.setPopupMenu("", this.getToolOptions());
    }

    public void popupMenuWillBecomeInvisible(PopupPanelEvent e)
    {
    }

    public void popupMenuCanceled(PopupPanelEvent e)
    {
    }

    /**
     * Functions registered under "text" run against the current style and document and may replace
     * either; any other function is printed literally as name[arg,...] in function styles.
     */
    private void processFunction(Function f, ExternalArray args) throws ExternalFunException
    {
        String fname = f.getName();
        if (ExternalFunRegistry.containsFunction("text", fname))
        {
            // The function receives the context as {currentAttrib, sd} in that order together with
            // the walker's arguments.
            ExternalFunResult efr = ExternalFunRegistry.getFunction("text", fname).execute(new Object[]
                    {
                        currentAttrib, sd
                    }, args);
            // Results are matched by type: an attribute set becomes the new current style and a
            // styled document becomes the new target document.
            for (Object o : efr.getInternalResults())
            {
                if (o instanceof SimpleAttributeSet)
                {
                    currentAttrib = (SimpleAttributeSet) o;
                } else if (o instanceof StyledDocument)
                {
                    sd = (StyledDocument) o;
                }
            }
        } else
        {
            TextConstants.appendText(sd, f.getName(), FUNCTIONNAME);
            if (args.size() > 0)
            {
                TextConstants.appendText(sd, "[", currentAttrib);
                for (int i = 0; i < args.size(); i++)
                {
                    External arg = args.get(i);
                    if (arg instanceof ExternalInteger)
                    {
                        // Integer arguments are ids: ids of zero or below name external values,
                        // and positive name ids are shown as their name with the id replaced by
                        // the matching external id.
                        int id = ((ExternalInteger) arg).get();
                        External ex = null;
                        if (id <= 0)
                        {
                            ex = sess.getExternal(id);
                        } else if (sess.isNameId(id))
                        {
                            ex = new ExternalName(sess.getName(id));
                            id = sess.getExternalId(id);
                        }
                        if (ex != null)
                        {
                            TextConstants.appendText(sd, id + "(" + ex.toString() + ")", FUNCTIONARGS);
                        } else
                        {
                            // An id that resolves to nothing is printed in red without a value.
                            TextConstants.appendText(sd, id + "", ERRORTEXT);
                        }
                    } else
                    {
                        TextConstants.appendText(sd, arg.toString(), FUNCTIONARGS);
                    }

                    // Commas go only between arguments, e.g. three arguments give a,b,c.
                    if (i < args.size() - 1)
                    {
                        TextConstants.appendText(sd, ",", currentAttrib);
                    }
                }
                TextConstants.appendText(sd, "]", currentAttrib);
            }
        }
    }

    /**
     * Empties the document; a BadLocationException is ignored.
     */
    private void clearText()
    {
        try
        {
            sd.remove(0, sd.getLength());
        } catch (BadLocationException ex)
        {
        }
    }

    /**
     * Builds all style constants; black 14pt text is the base, function names and arguments use
     * 12pt, and errors are red italic 14pt.
     */
    private static SimpleAttributeSet initAttribs()
    {
        NORMALTEXT = new SimpleAttributeSet();
        StyleConstants.setForeground(NORMALTEXT, Color.BLACK);
        StyleConstants.setFontSize(NORMALTEXT, 14);

        FUNCTIONNAME = new SimpleAttributeSet();
        StyleConstants.setForeground(FUNCTIONNAME, Color.BLUE);
        StyleConstants.setFontSize(FUNCTIONNAME, 12);

        FUNCTIONARGS = new SimpleAttributeSet();
        StyleConstants.setForeground(FUNCTIONARGS, Color.DARK_GRAY);
        StyleConstants.setFontSize(FUNCTIONARGS, 12);
        StyleConstants.setItalic(FUNCTIONARGS, true);

        ERRORTEXT = new SimpleAttributeSet();
        StyleConstants.setForeground(ERRORTEXT, Color.RED);
        StyleConstants.setFontSize(ERRORTEXT, 14);
        StyleConstants.setItalic(ERRORTEXT, true);

        NORMALBACKGROUND = new SimpleAttributeSet();
        StyleConstants.setBackground(NORMALBACKGROUND, Color.WHITE);

        // The highlight only sets a background, so it can be laid over any text style and reset by
        // NORMALBACKGROUND.
        HIGLIGHTED = new SimpleAttributeSet();
        StyleConstants.setBackground(HIGLIGHTED, new Color(180, 180, 255));

        return NORMALTEXT;
    }


     /**
      * Node of the range tree: the range one walked node produced, with children being the
      * recorded ranges strictly inside it.
      */
     class TextNode implements Comparable<TextNode>
    {
        private int rootId;
        private Range range;
        /**
         * Ordered by range start only, so this set keeps at most one child per start offset.
         */
        private TreeSet<TextNode> children;
        public TextNode(int rootId, Range range)
        {
            this.rootId = rootId;
            this.range = range;
            children = new TreeSet<TextNode>();
        }
        public int getStart()
        {
            return this.range.start;
        }
        public int getEnd()
        {
            return this.range.end;
        }
        public int getRootId()
        {
            return this.rootId;
        }

        /**
         * Inserts a range at its deepest fitting place: it descends into the first child that
         * strictly contains it, otherwise it becomes a direct child and adopts the children it
         * contains. An exact duplicate of a child's id and range is ignored.
         */
        public void addChild(int rootId, Range range)
        {
            // find a fitting parent
            boolean found = false;
            // Example: with child [3,7], adding [4,6] descends into [3,7]; adding [0,10] finds no
            // containing child and falls through.
            for(TextNode tn: children)
            {
                if(tn.equals(rootId, range))
                {
                    return;
                }
                if(tn.range.contains(range))
                {
                    tn.addChild(rootId, range);
                    found = true;
                    break;
                }
            }
            if(!found)
            {
                //test if we fit above any of the children
                TextNode newNode = new TextNode(rootId, range);
                TreeSet<TextNode> newChildren = new TreeSet<TextNode>();
                for(TextNode tn: children)
                {
                    if(tn.equals(rootId, range))
                    {
                        return;
                    }
                    // Continuing the example, [0,10] contains [3,7], so [3,7] moves under the new
                    // node, while unrelated siblings such as [12,15] stay here.
                    if(newNode.range.contains(tn.range))
                    {
                        newNode.children.add(tn);
                    }
                    else
                    {
                        newChildren.add(tn);
                    }
                }
                // A range equal to an existing child's but for another id compares as equal to it
                // and is not added, so the first one recorded keeps the place.
                newChildren.add(newNode);
                children = newChildren;
            }
        }

        @Override
        public String toString()
        {
            return "#" + this.rootId + ":" + this.range + ", cn:" + children.size();
        }
        /**
         * Order is by start offset only, matching the order of the text.
         */
        public int compareTo(TextNode o)
        {
            return this.range.compareTo(o.range);
        }
        /**
         * Nodes match only when both the node id and both range bounds are the same.
         */
        public boolean equals(int rootId, Range range)
        {
            return (this.rootId == rootId)
                   && this.range.equals(range);
        }
        public boolean equals(TextNode tn)
        {
            return (this.rootId == tn.rootId)
                   && this.range.equals(tn.range);
        }
        @Override
        public boolean equals(Object o)
        {
            if(o instanceof TextNode)
                return this.equals((TextNode)o);
            else
                return false;
        }
    }

    /**
     * Appends an indented dump of the subtree, one line per node as "#id:[start,end]", one extra
     * space per level.
     */
    private static StringBuilder toString(TextNode tn, StringBuilder sb, String spacing)
    {
        sb.append(spacing).append("#").append(tn.rootId).append(":").append(tn.range).append("\n");
        for(TextNode c:tn.children)
        {
            toString(c, sb, spacing + " ");
        }
        return sb;
    }

    /**
     * Prints the same indented dump directly to standard output.
     */
    private static void toString(TextNode tn, String spacing)
    {
        
        System.out.println(spacing + "#" + tn.rootId + ":" + tn.range);
        for(TextNode c:tn.children)
        {
            toString(c, spacing + " ");
        }
    }

    /**
     * Half-open character span [start, end) in the document; end is mutable because backspace
     * adjusts it after the document shrinks.
     */
    private class Range implements Comparable<Range>
    {
        private int start;
        private int end;

        public Range(int start, int end)
        {
            this.start = start;
            this.end = end;
        }

        /**
         * Containment must be strict on at least one side: [0,10] contains [0,5] and [2,10] but
         * not another [0,10].
         */
        private boolean contains(Range r)
        {
            return (start <= r.start) && (end > r.end) ||
                   (start < r.start) && (end >= r.end);
        }

        private boolean contains(int start, int end)
        {
            return (this.start <= start) && (this.end > end) ||
                   (this.start < start) && (this.end >= end);
        }

        /**
         * Compares start offsets only; ranges with the same start compare equal regardless of
         * their ends.
         */
        public int compareTo(Range o)
        {
            return this.start-o.start;
        }

        public boolean equals(Range r)
        {
            return (start == r.start) && (end == r.end);
        }

        @Override
        public boolean equals(Object o)
        {
            if(o instanceof Range)
                return equals((Range)o);
            else
                return false;
        }

        @Override
        public String toString()
        {
            return "[" + start + "," + end + "]";
        }
    }
    /**
     * Descends through the first child at each level whose range strictly encloses the selection
     * and returns the deepest one reached. Selecting exactly a node's range therefore returns its
     * parent: with node [3,7], selecting 3..7 yields the parent, while 4..6 yields [3,7].
     */
    private static TextNode findIncludingParent(int start, int end, TextNode startNode)
    {
        for(TextNode tn: startNode.children)
        {
            if(tn.range.contains(start, end))
            {
                return findIncludingParent(start, end, tn);
            }
            
        }
        return startNode;
    }
}
