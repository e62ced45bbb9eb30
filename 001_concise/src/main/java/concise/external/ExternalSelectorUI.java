/*
 * Swing panel for choosing and editing an external value: a combo box lists the allowed type
 * names, and the panel beside it holds the editor for the current choice. Picking a type in the
 * combo replaces the editor with a new default instance, notifies change listeners and marks the
 * panel changed. getChoice and hasChanged read through to the current editor.
 */
package concise.external;

import concise.external.objects.ExternalName;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.MyUtils;

public class ExternalSelectorUI extends JPanel {
   
   
    private JComboBox entryClassSelectorCB;
    private JPanel entryP;
    private ExternalUI entryCP;
    private String[] registeredClassNames;
    private boolean changed;
    private ArrayList<String> nameSuggestions;

    private ArrayList<ChangeListener> cls = new ArrayList();

    public ExternalSelectorUI(int classId,External oldentry,Collection<String> nameSuggestions){

        changed = false;
        // An ArrayList argument is kept without copying, so it stays shared with the caller.
        if (nameSuggestions instanceof ArrayList){
            this.nameSuggestions = (ArrayList<String>)nameSuggestions;
        } else if (nameSuggestions == null) {
            this.nameSuggestions = new ArrayList();
        } else {
            this.nameSuggestions = new ArrayList(nameSuggestions);
        }
        entryP = new JPanel(new BorderLayout());
        ArrayList<String> cl = Session.getInstance().getAllSubtypeNames(classId);
        // For every id other than 106 the type's own name is put first, so the base type itself
        // can be chosen.
        if (classId != 106){
            cl.add(0, Session.getInstance().getName(classId));   
        }
        // The "RefName" entry is offered only when suggestions are given; with null it is removed,
        // otherwise it is put first.
        if (nameSuggestions == null){
            cl.remove("RefName");
        } else {
            cl.add(0,"RefName");
        }
        registeredClassNames = cl.toArray(new String[cl.size()]);
        entryClassSelectorCB = new JComboBox(new DefaultComboBoxModel(registeredClassNames));
        setSelection(oldentry);
        // setSelection sets changed to true, so it is reset here and the initial value does not
        // count as a user change.
        changed = false;
        entryClassSelectorCB.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                String shortName = (String)entryClassSelectorCB.getSelectedItem();
                // Names the registry knows get a fresh default instance; any other name, such as
                // RefName, gets an empty ExternalName.
                if (ExternalRegistry.getClassId(shortName) != null){
                    try {
                        setSelection(ExternalRegistry.getInstance(shortName));
                    } catch (InstantiationException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // entries unknown to the registry are references by name
                    setSelection(new ExternalName(""));
                }
                
                // Lays out the panel again after its editor was swapped.
                validate();
            }
        });
        entryClassSelectorCB.setPreferredSize(new Dimension(80,22));
        entryClassSelectorCB.setSize(new Dimension(80,22));
        entryClassSelectorCB.setMinimumSize(new Dimension(80,22));
        entryClassSelectorCB.setMaximumSize(new Dimension(80,22));
        GroupLayout gr = new GroupLayout(this);
        this.setLayout(gr);
        gr.setAutoCreateGaps(true);
        gr.setAutoCreateContainerGaps(false);
        MyUtils.addComps(gr, new JComponent[][]{{entryP,entryClassSelectorCB}});
    }

    /**
     * entryCP is never null after construction, because the constructor always calls setSelection.
     */
    public External getChoice(){
        return entryCP.getChoice();
    }

    @Override
    public void setEnabled(boolean enabled){
        entryCP.setEnabled(enabled);
        entryClassSelectorCB.setEnabled(enabled);
    }

    public boolean hasChanged(){
        return changed || entryCP.hasChanged();
    }

    private void setSelection(External oldEntry){
        changed = true;
        entryP.removeAll();
        entryP.setLayout(new BorderLayout(0, 0));
        if (oldEntry instanceof ExternalName){
            entryCP = ExternalName.getEditorPanel((ExternalName)oldEntry,nameSuggestions);
        } else {
            entryCP = External.getEditorPanel(oldEntry);
        }
        entryP.add(entryCP, BorderLayout.CENTER);
        
        // Strips every "External" from the class name to select the matching combo entry.
        String cname = oldEntry.getClass().getSimpleName().replace("External","");
        entryClassSelectorCB.setSelectedItem(cname);
        // Listeners are notified on every selection, including programmatic ones; none are
        // registered yet during construction.
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : cls){
            l.stateChanged(e);
        }
        
    }

    public void addChangeListener(ChangeListener l){
        cls.add(l);
    }
}
