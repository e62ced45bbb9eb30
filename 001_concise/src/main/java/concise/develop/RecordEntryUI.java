/*
 * Swing panel for editing one record entry: a name editor, a type chooser and, for a chosen record
 * type, one row per field, each row a toggle button paired with an editor. Choosing a type in the
 * combo triggers refreshMainPanel, which first calls resfreshType to settle typeName and def and
 * then rebuilds the layout. Field editors can be nested RecordEntryUI panels, whose change events
 * bubble up through the registered listeners. getAction walks the same rows to turn the edited
 * content into an ActionList of SemTemplates, and countPlaceholders mirrors its numbering so a
 * caller knows how many placeholder ids a nested panel used.
 */
package concise.develop;

import concise.core.ConciseException;
import concise.core.action.ActionList;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalSelectorUI;
import concise.external.ExternalUI;
import concise.external.interfaces.ExternalCharSequence;
import concise.external.objects.ExternalName;
import concise.external.values.ExternalString;
import concise.session.Session;
import concise.types.def.TypeDef;
import concise.types.def.TypeRestriction;
import concise.types.entries.TypeEntry;
import concise.types.entries.TypeEntryCollection;
import concise.types.entries.data.TypeEntryData;
import concise.types.entries.data.TypeEntryEquationData;
import concise.types.system.TypeSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.MyUtils;
import tools.gui.ComboMenu;

class RecordEntryUI extends JPanel
{
    private Session sess;
    /**
     * Id of the entry being edited; null means a new entry, so the name and field values start
     * empty.
     */
    private Integer oldRootId;
    /**
     * When set, its name limits the combo to the type names that getTypeDefPathedNames returns for
     * it.
     */
    private Integer requiredTypeId;
    /**
     * Definition of the selected type; null while the plain name choice (the session's object
     * name) is selected.
     */
    private TypeDef def;
    private TypeRestriction rest;
    /**
     * Parallel to fieldBs: the editor at index i belongs to button i, and the buttons' action
     * commands are these indices, so both lists must grow and shrink together.
     */
    private ArrayList<JComponent> values;
    private ArrayList<FieldNameButton> fieldBs;
    private JPanel mainP;
    private ComboMenu typeSelCB;
    private ExternalUI nameUI;
    /**
     * Notified when the type selection or any nested field panel changes.
     */
    private ArrayList<ChangeListener> cls;

    private String typeName;
    /**
     * Type system the combo was last filled from; resfreshType compares root ids with the
     * session's current one to decide whether the list must be rebuilt.
     */
    private TypeSystem typeSystem;

    public RecordEntryUI(Session sess, Integer oldRootId, Integer requiredTypeId) throws ConciseException
    {
        this.sess      = sess;
        this.oldRootId   = oldRootId;
        this.requiredTypeId   = requiredTypeId;
        typeSelCB = new ComboMenu(300);
        Font font = (new JMenu()).getFont();
        font = new Font(font.getName(), Font.BOLD | Font.ITALIC, font.getSize());
        typeSelCB.setMenuFont(font);
        typeSelCB.setItemColor(Color.BLUE);
        // Created before refreshMainPanel runs, because the field editors built there capture this
        // list in their forwarding listeners.
        cls = new ArrayList<ChangeListener>();
        mainP = new JPanel();
        typeSelCB.setMaximumSize(new Dimension(80, 18));
        // A new type selection rebuilds the panel and then tells the listeners; a ConciseException
        // is only printed.
        typeSelCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try {
                    refreshMainPanel();
                    for (ChangeListener cl : cls)
                        cl.stateChanged(new ChangeEvent(this));
                } catch (ConciseException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Builds the initial content and creates nameUI, which setEnabled and getNameField rely
        // on.
        refreshMainPanel();
        this.setLayout(new BorderLayout(0, 0));
        this.add(mainP, BorderLayout.CENTER);
        validate();
    }

    /**
     * Works out typeName and def. When the session's type system is unchanged it just reads the
     * combo; otherwise it refills the combo and picks a default, which is the session's object
     * name, or the old entry's own type when that type exists in the current system. A type name
     * with no definition falls back to the object name.
     */
    public final void resfreshType() throws ConciseException
    {
        if ((typeSystem != null) && (sess.getCurrentTypeSystem().getRootId() == typeSystem.getRootId()))
            typeName = typeSelCB.getSelectedItem();
        else
        {
            typeSystem = sess.getCurrentTypeSystem();
            TreeSet<String> allTypesNames = new TreeSet<String>();
            String requiredTypeName = (requiredTypeId != null)?sess.getName(requiredTypeId):null;
            if (requiredTypeName != null)
                allTypesNames.addAll(typeSystem.getTypeDefPathedNames(requiredTypeName));
            else
                allTypesNames.addAll(typeSystem.getAllTypeDefPathedNames());

            // The object name is always offered and is the default, standing for an entry that is
            // only a name.
            typeName = sess.getObjectName();
            allTypesNames.add(typeName);

            if (oldRootId != null)
            {
              String rootTypeName = null;
              Integer rootTypeId = sess.getTypeId(oldRootId);
              if (rootTypeId != null)
              {
                  rootTypeName = sess.getName(rootTypeId);
                  // A type unknown to the current system is ignored, leaving the object name as
                  // the default.
                  if (! typeSystem.hasTypeDef(rootTypeName))
                      rootTypeName = null;
              }
              typeSelCB.set(allTypesNames);
              // Without a required type the old type is taken as is; with one, the old type is
              // used only when it equals the required type, and then an already resolved def, or
              // its restriction, supplies the name, else the required name itself.
              if (rootTypeName != null)
              {
                  if ((requiredTypeName == null) && (rootTypeName!= null))
                      typeName = rootTypeName;
                  else
                  if (requiredTypeName.equals(rootTypeName))
                  {
                      if (def != null)
                          typeName = (rest == null)?def.getName():rest.getName();
                      else
                          typeName = requiredTypeName;
                  }
              }
            }
            else
                typeSelCB.set(allTypesNames);
            typeSelCB.setSelectedItem(typeName);
        }
        // Any real type name is resolved to a TypeDef; a name that no longer resolves is replaced
        // by the object name in both typeName and the combo.
        if ((typeName != null) && (! typeName.equals(sess.getObjectName())))
        {
            def = typeSystem.getTypeDef(typeName);
            if (def == null)
            {
                typeName = sess.getObjectName();
                typeSelCB.setSelectedItem(typeName);
            }
        }
        else
            def = null;
    }

    /**
     * Passes the state to the combo, every field editor, the name editor and every field button.
     * Editors are cast by kind, so values may hold only ExternalUI, ExternalSelectorUI or
     * RecordEntryUI, and nameUI must already exist.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        typeSelCB.setEnabled(enabled);
        if (values != null)
        for(JComponent c : values)
        {
            if (c instanceof ExternalUI)
                ((ExternalUI)c).setEnabled(enabled);
            else
            if (c instanceof ExternalSelectorUI)
                ((ExternalSelectorUI)c).setEnabled(enabled);
            else
                ((RecordEntryUI)c).setEnabled(enabled);
        }
        nameUI.setEnabled(enabled);
        if (fieldBs != null)
        for(FieldNameButton b : fieldBs)
             b.setEnabled(enabled);
    }

    /**
     * Rebuilds mainP in one of three shapes: a name editor and combo when no record type is
     * chosen; an External name editor when the type falls under the type named by id 106;
     * otherwise a name row plus one button-and-editor row per equation field of def.
     */
    private void refreshMainPanel() throws ConciseException
    {
        resfreshType();
        String oldName;
        if (oldRootId != null)
            oldName = sess.getName(oldRootId);
        else
            oldName = "";
        // Keeps the text the user typed when the type is switched, instead of reverting to the
        // stored name.
        if ((nameUI != null) && (nameUI.getChoice() instanceof ExternalCharSequence))
            oldName = getNameField().toString();
        mainP.removeAll();
        // Cleared so that layouts without fields leave setEnabled, getAction and countPlaceholders
        // with nothing to iterate.
        fieldBs = null;
        values = null;
        GroupLayout layout = new GroupLayout(mainP);
        mainP.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(false);

        ExternalName name = new ExternalName(oldName);
        nameUI = ExternalName.getEditorPanel(name, sess.getAllNames());

        if ((typeName != null) && (! typeSelCB.getSelectedItem().equals(sess.getObjectName())))
        {
            // Types under the type named by id 106 are edited as a single External through the
            // name editor; the old entry's External is reused, else a fresh registry instance of
            // typeName is made.
            if (sess.getExternalTypes().isSuperTypeOf(sess.getName(106), typeName))
            {
                try {
                    External oldEntry = null;
                    if (oldRootId != null)
                        oldEntry = sess.getExternal(oldRootId);
                    if (oldEntry == null)
                        oldEntry = ExternalRegistry.getInstance(typeName);
                    nameUI = ExternalName.getEditorPanel((ExternalName)oldEntry, sess.getAllNames());
                    MyUtils.addComps(layout, new JComponent[][]{{nameUI, typeSelCB}});
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                }
            }
            else
            {
                TreeSet<String> externals = sess.getExternalTypes().getAllTypeDefNames();
                fieldBs = new ArrayList<FieldNameButton>();
                values = new ArrayList<JComponent>();
                // Walks each entry collection, each entry and each entry datum; only equation data
                // become field rows, and the collection's qualifier is shown on the field button.
                for (Iterator<TypeEntryCollection> coli = def.getEntries().iterator(); coli.hasNext();)
                {
                    TypeEntryCollection coll = coli.next();
                    String qualifier = coll.getQualifierName();
                    for (Iterator<TypeEntry> ei = coll.getEntries().iterator(); ei.hasNext();)
                    {
                        TypeEntry entry = ei.next();
                        for (Iterator<TypeEntryData> edi = entry.iterator(); edi.hasNext();)
                        {
                            TypeEntryData ed = edi.next();
                            if (ed instanceof TypeEntryEquationData)
                            {
                                TypeEntryEquationData data = (TypeEntryEquationData)ed;
                                String field = data.getName();

                                // Previous value of this field, found through the sem on the old
                                // root for the field name.
                                Integer oldEntryId = null;
                                if (oldRootId != null)
                                {
                                    SimpleSem old = sess.getSem(oldRootId,field);
                                    if (old != null)
                                        oldEntryId = old.getEntry();
                                }
                                External fixed = null;
                                String entryTypeName;
                                // The field's type comes from the restriction, either as a
                                // restricted type name or as the simple name of a fixed value, and
                                // otherwise from the equation's value.
                                if (rest != null)
                                    if (rest.getRestrictionOf(field) != null)
                                        entryTypeName = rest.getRestrictionOf(field);
                                    else
                                    if (rest.getFixedValueOf(field) != null)
                                    {
                                        fixed = rest.getFixedValueOf(field);
                                        entryTypeName = fixed.getSimpleName();
                                    }
                                    else
                                        entryTypeName = data.getValue();
                                else
                                    entryTypeName = data.getValue();

                                TypeDef entryTypeDef = typeSystem.getTypeDef(entryTypeName);

                                // Fields whose type is unknown to the current type system get no
                                // row.
                                if (entryTypeDef == null)
                                {
                                    continue;
                                }
                                // Both ids are looked up in the session's current language;
                                // entryTypeId is also passed to a nested panel as its required
                                // type.
                                int systemId = sess.getAuthId(entryTypeDef.getSystemName(), sess.getCurrentLangId());
                                int entryTypeId = sess.getNameId(entryTypeName, sess.getCurrentLangId(), systemId);

                                External oldValue = null;
                                // An old value is loaded only for non-fixed fields whose type is
                                // not a subtype of id 106; it is taken as an External when stored
                                // as one, else wrapped as an ExternalName of the entry's name.
                                if ((fixed == null) && (oldEntryId != null))
                                {
                                    sess.getActualTypeName(oldEntryId);
                                    if (! sess.isSubType(106, entryTypeId))
                                    {
                                        if (sess.isExternal(oldEntryId))
                                            oldValue = sess.getExternal(oldEntryId);
                                        else
                                            oldValue = new ExternalName(sess.getName(oldEntryId));
                                    }
                                }

                                FieldNameButton lab = new FieldNameButton(field, qualifier);
                                // A selected button disables its editor, and getAction skips
                                // selected rows, so selecting a button leaves that field out.
                                lab.addActionListener(new ActionListener()
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        int ind = Integer.parseInt(e.getActionCommand());
                                        boolean enable = ! ((FieldNameButton)e.getSource()).isSelected();
                                        JComponent c = values.get(ind);
                                        if (c instanceof ExternalUI)
                                            ((ExternalUI)c).setEnabled(enable);
                                        else
                                        if (c instanceof ExternalSelectorUI)
                                            ((ExternalSelectorUI)c).setEnabled(enable);
                                        else
                                            ((RecordEntryUI)c).setEnabled(enable);
                                    }
                                });
                                // Set before the add, so it equals this button's index in fieldBs
                                // and the index its editor gets in values.
                                lab.setActionCommand("" + fieldBs.size());
                                fieldBs.add(lab);

                                Object o = null;
                                // One editor is added per kept button: a read-only fixed value, a
                                // registered external type, the generic External selector, a
                                // nested record panel or a plain name. When instantiation or
                                // construction fails the button is removed again, keeping both
                                // lists aligned.
                                if (fixed != null)
                                {
                                    o = fixed;
                                    ExternalUI eui = External.getEditorPanel((External)o);
                                    eui.setEnabled(false);
                                    values.add(eui);
                                }
                                else
                                if (externals.contains(entryTypeName))
                                    try {
                                        o = (oldValue != null)?oldValue:ExternalRegistry.getInstance(entryTypeName);
                                        values.add(External.getEditorPanel((External)o));
                                    } catch (InstantiationException ex) { fieldBs.remove(lab); }
                                else
                                if (entryTypeName.equals("External"))
                                {
                                    o = (oldValue != null)?oldValue:new ExternalString("");
                                    // The selector forwards its changes to this panel's listeners,
                                    // as the nested panel below does.
                                    ExternalSelectorUI sui = new ExternalSelectorUI(106,(External)o,null);
                                    sui.addChangeListener(new ChangeListener()
                                    {
                                        public void stateChanged(ChangeEvent e)
                                        {
                                            for (ChangeListener cl : cls)
                                                    cl.stateChanged(new ChangeEvent(this));
                                        }
                                    });
                                    values.add(sui);
                                }
                                else
                                if (typeSystem.hasTypeDef(entryTypeName))
                                    try {
                                        // The nested panel edits the old field entry and is
                                        // limited to the field's type.
                                        RecordEntryUI pan = new RecordEntryUI(sess, oldEntryId, entryTypeId);
                                        pan.addChangeListener(new ChangeListener()
                                        {
                                            public void stateChanged(ChangeEvent e)
                                            {
                                                for (ChangeListener cl : cls)
                                                        cl.stateChanged(new ChangeEvent(this));
                                            }
                                        });
                                        values.add(pan);
                                    } catch (ConciseException ex) { fieldBs.remove(lab); ex.printStackTrace(); }
                                else
                                {
                                    o = (oldValue != null)?oldValue:new ExternalName("");
                                    values.add(External.getEditorPanel((External)o));
                                }

                                // Empty name values get all of the session's names as suggestions.
                                if ((o instanceof ExternalName) && (o.toString().isEmpty()))
                                    ((ExternalName)o).setSuggestions(sess.getAllNames());
                            }
                        }
                    }
                }

                JPanel nameAndTypeP = new JPanel();
                GroupLayout layout2 = new GroupLayout(nameAndTypeP);
                nameAndTypeP.setLayout(layout2);
                layout2.setAutoCreateGaps(true);
                layout2.setAutoCreateContainerGaps(false);

                MyUtils.addComps(layout2, new JComponent[][]{{nameUI, typeSelCB}});

                JPanel dataP = new JPanel();
                GroupLayout layout3 = new GroupLayout(dataP);
                layout3.setAutoCreateGaps(true);
                layout3.setAutoCreateContainerGaps(false);
                dataP.setLayout(layout3);

                // Two-column rows pair each button with its editor; the data layout is skipped
                // when no field row was built.
                JComponent[][] cmp = new JComponent[fieldBs.size()][2];
                for (int i = 0; i < fieldBs.size(); i++)
                    cmp[i] = new JComponent[]{fieldBs.get(i), values.get(i)};
                if (cmp.length > 0)
                    MyUtils.addComps(layout3, cmp);

                MyUtils.addComps(layout, new JComponent[][]{{nameAndTypeP}, {dataP}});
            }
        }
        else
        {
            // Plain name mode: the entry is edited only as a name, prefilled with the old root's
            // name.
            ExternalName oldEntry = new ExternalName("");
            if (oldRootId != null)
                oldEntry = new ExternalName(sess.getName(oldRootId));
            nameUI = ExternalName.getEditorPanel(oldEntry, sess.getAllNames());
            MyUtils.addComps(layout, new JComponent[][]{{nameUI, typeSelCB}});
        }
    }

    /**
     * True when the combo shows the session's object name, that is when the entry is a bare name
     * without a record type.
     */
    public boolean isNameField()
    {
        return typeSelCB.getSelectedItem().equals(sess.getObjectName());
    }

    public External getNameField()
    {
        return nameUI.getChoice();
    }

    /**
     * Turns the panel into sem templates. An empty name becomes the placeholder "%" plus id; a
     * real type adds a sem with field 1 naming the type; each included field adds entry, field and
     * value, recursing into nested panels. Nothing is produced unless the name editor holds an
     * ExternalName.
     */
    public ActionList getAction(int id)
    {
        ActionList al = new ActionList();
        External nameFieldValue = getNameField();
        if (nameFieldValue instanceof ExternalName)
        {
            String entryName = nameFieldValue.toString();
            int oid = id;
            if ((entryName == null) || (entryName.isEmpty()))
            {
                // oid takes the current id and id moves to the next free one. Example: id 5 gives
                // the entry name "%5" and leaves 6 for nested placeholders.
                oid = id++;
                entryName = "%" + oid;
            }
            if ((typeName != null) && (! typeName.equals(sess.getObjectName())))
                al.add(new SemTemplate(entryName, 1, typeName));
            if (fieldBs != null)
            for (int i = 0; i < fieldBs.size(); i++)
            {
                FieldNameButton b = fieldBs.get(i);
                if (! b.isSelected())
                {
                    String field = b.getValidText();
                    JComponent comp = values.get(i);
                    if (comp instanceof ExternalUI)
                        al.add(new SemTemplate(entryName, field, ((ExternalUI)comp).getChoice()));
                    else
                    if (comp instanceof ExternalSelectorUI)
                        al.add(new SemTemplate(entryName, field, ((ExternalSelectorUI)comp).getChoice()));
                    else
                    {
                        // id is a local copy, so after each recursive call it is advanced by hand
                        // by the nested panel's placeholder count.
                        RecordEntryUI aP = (RecordEntryUI)comp;
                        External name = aP.getNameField();
                        int oid2 = id;
                        // A nested panel with an empty name is linked through placeholder oid2 and
                        // recurses with the same oid2, so its own "%" name denotes that entry.
                        // Example: id 6 and no further placeholders inside give "%6", then id = 6
                        // + max(1, 1) = 7.
                        if (name.toString().isEmpty())
                        {
                            oid2 = id++;
                            al.add(new SemTemplate(entryName, field, "%" + oid2));
                            al.add(aP.getAction(oid2));
                            id = oid2 + Math.max(1, aP.countPlaceholders());
                        }
                        else
                        if (aP.isNameField())
                            al.add(new SemTemplate(entryName, field, name.toString()));
                        else
                        {
                            // A named nested record is linked by its name External and still adds
                            // its field sems, which may use placeholders from oid2 on; a bare-name
                            // nested panel, handled just above, is linked by its text only.
                            al.add(new SemTemplate(entryName, field, name));
                            al.add(aP.getAction(oid2));
                            id = oid2 + aP.countPlaceholders();
                        }
                    }
                }
            }
        }
        return al;
    }

    /**
     * Counts the placeholder ids getAction consumes, by the same rules: one for an empty own name,
     * plus, per included nested panel, at least one when its name is empty, its own count when it
     * is a named record, and none when it is a bare name. Returns 0 when the name editor does not
     * hold an ExternalName, just as getAction then adds nothing.
     */
    private int countPlaceholders()
    {
        int n = 0;
        External nameFieldValue = getNameField();
        if (nameFieldValue instanceof ExternalName)
        {
            String entryName = nameFieldValue.toString();
            if ((entryName == null) || (entryName.isEmpty()))
                n++;
            if (fieldBs != null)
            for (int i = 0; i < fieldBs.size(); i++)
            {
                if ((! fieldBs.get(i).isSelected()) && (values.get(i) instanceof RecordEntryUI))
                {
                    RecordEntryUI aP = (RecordEntryUI)values.get(i);
                    if (aP.getNameField().toString().isEmpty())
                        n += Math.max(1, aP.countPlaceholders());
                    else
                    if (! aP.isNameField())
                        n += aP.countPlaceholders();
                }
            }
        }
        return n;
    }

    /**
     * Events reaching these listeners carry an anonymous listener object as source, not this
     * panel.
     */
    public void addChangeListener(ChangeListener l)
    {
        cls.add(l);
    }
}
