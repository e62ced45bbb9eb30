/*
 * Builds a Swing form for defining a restriction on a base type: a name editor plus one EditorPair
 * row for each data entry of the base type, laid out as a column of mode buttons beside a column
 * of editors. When an existing restriction is passed in, its name is shown read-only and each row
 * is preset to that restriction's restricted or fixed value. Change events from any row are passed
 * on to the panel's own listeners, and getTypeRestriction reads the rows back into a new
 * TypeRestriction.
 */
package concise.types.def;

import concise.external.External;
import concise.external.ExternalUI;
import concise.external.objects.ExternalName;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.data.TypeEntryData;
import concise.types.entries.data.TypeEntryEquationData;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.classes.Pair;

class RestrictionUIPanel extends JPanel
{

private ArrayList<EditorPair> editorPairs;

private JPanel mainP;

private JComponent nameUI;

private ArrayList<ChangeListener> cls;

private String baseTypeName;

private TypeRestriction oldRest;


public RestrictionUIPanel(Session sess, TypeRestrictionUI parent, TypeRestriction oldRest) throws TypeException
{
	// oldRest has to be set before init runs, because init reads it to preset the rows and to
	// choose a read-only name field.
	this.oldRest=oldRest;

	init(parent,Session.getInstance().getTypeDef(sess.getNameId(oldRest.getBaseName())));
}

/**
 * oldRest stays null here, so init builds a blank form with an editable name editor.
 */
public RestrictionUIPanel(TypeRestrictionUI parent, TypeDef baseType)
{
	init(parent,baseType);

}


public void init(TypeRestrictionUI parent, TypeDef baseType)
{                    
	cls = new ArrayList<ChangeListener>();         

	baseTypeName=Session.getInstance().getDetailedString(baseType.getRootId());

	mainP=new JPanel();    
	GroupLayout layout = new GroupLayout(mainP);
	mainP.setLayout(layout);
	layout.setAutoCreateGaps(true);
	layout.setAutoCreateContainerGaps(false);

	GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
	GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();


	editorPairs = new ArrayList<EditorPair>();
	Object o=null;

	for (TypeEntryData d :baseType.getAllData())
	{
		String field=d.getName();
		String entry=null;

		// Only equation entries supply a value for the row; for any other entry the EditorPair
		// receives null as its base entry.
		if (d instanceof TypeEntryEquationData)
		{
			entry = ((TypeEntryEquationData)d).getValue();

		}
		String qualifier=baseType.findQualifierIdForField(field);			


		EditorPair ep = new EditorPair(qualifier,field,entry);
		// A field can hold both a restriction and a fixed value. setFixed runs second, so the
		// button ends in fixed mode while the restricted value stays stored in the pair.
		if (oldRest!=null)
		{
		String res=oldRest.getRestrictionOf(field);
		if (res != null)
		ep.setRestriced(new ExternalName(res));               
		External fixedValue=oldRest.getFixedValueOf(field);
		if (fixedValue!=null)                             
			ep.setFixed(fixedValue);
		}
		ep.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e)
			{
				for (ChangeListener cl: cls)
					cl.stateChanged(new ChangeEvent(this));
			}
		});
		editorPairs.add(ep);
	}
	JLabel nameL=new JLabel("Name:");

	if (oldRest!=null)
	{
	nameUI=new JTextField(oldRest.getName());
	Font f=nameUI.getFont();
	f=new Font(f.getName(),Font.BOLD,f.getSize());
	nameUI.setFont(f);
	((JTextField)nameUI).setEditable(false);
	} else {
		nameUI=ExternalName.getEditorPanel(new ExternalName(""));
	}

        // The two parallel groups form the horizontal columns. The vertical loop below puts each
        // button and its editor into one baseline row, so row i of one column lines up with row i
        // of the other.
        GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup();
	labelGroup.addComponent(nameL);
	GroupLayout.ParallelGroup uiGroup = layout.createParallelGroup();
	uiGroup.addComponent(nameUI);

	for (EditorPair ep: editorPairs)
	{
		labelGroup.addComponent(ep.getFieldNameButton());
		uiGroup.addComponent(ep.getMainP());
	}

	hGroup.addGroup(labelGroup);
	hGroup.addGroup(uiGroup);

	layout.setHorizontalGroup(hGroup);

	vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(nameL).addComponent(nameUI));

	for (int i=0; i<editorPairs.size();i++)
	{
		GroupLayout.ParallelGroup rowGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		rowGroup.addComponent(editorPairs.get(i).getFieldNameButton());
		rowGroup.addComponent(editorPairs.get(i).getMainP());
		vGroup.addGroup(rowGroup);
	}

	layout.setVerticalGroup(vGroup);	

	setLayout(new BorderLayout(0, 0));
	add(mainP,BorderLayout.CENTER);
	validate();
}

/**
 * Gets the new type restriction based on the current UI choice.
 *
 */
public TypeRestriction getTypeRestriction()
{
	String name="";
	// A new restriction takes its name from the ExternalName editor's choice, and an existing one
	// takes it from the read-only text field.
	if (nameUI instanceof ExternalUI)
	{
		name=((ExternalUI)nameUI).getChoice().toString();
	} else {
		name=((JTextField)nameUI).getText();
	}
	if (name!=null)
	{
	ArrayList<Pair<String,External>> restricted=new ArrayList<Pair<String,External>>();
	ArrayList<Pair<String,External>> fixed=new ArrayList<Pair<String,External>>();
	// Rows in normal mode add nothing. Restricted rows wrap the editor's value in an ExternalName
	// through getPair, and fixed rows keep the chosen External.
	for (EditorPair ep:editorPairs)
	{
		if (ep.isResticted()) restricted.add(ep.getPair());
		else if (ep.isFixed()) fixed.add(ep.getPair());

	}		
	// If no row is restricted or fixed, null is returned, just as for a null name. For example,
	// three fields that are all in normal mode yield null.
	if (restricted.isEmpty() && fixed.isEmpty())
	{
		return null;
	} else {
		TypeRestriction r=new TypeRestriction(name,baseTypeName);
		for (Pair<String,External> p : restricted) r.addRestricted(p);
		r.addFixed(fixed.toArray(new Pair[fixed.size()]));
		return r;
	}
	}

	return null;
}

public void addChangeListener(ChangeListener l)
{
	cls.add(l);
}
}
