package concise.types.def;

import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalSelectorUI;
import concise.external.ExternalUI;
import concise.external.objects.ExternalName;
import concise.external.values.ExternalString;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.classes.Pair;

/**
 * A helper class for restriction UIs.
 * Holds the mode selector button and the value, or external
 * selector lists.
 */
class EditorPair 
{

/**
 * The base entry of the field
 */
private String baseEntry;

/**
 * The mode selector button.
 */
private FieldNameButton fnb;

/**
 * The main panel that holds the necessary elements
 */
private JPanel mainP;

/**
 * The component for the editing.
 */
private JComponent entryC;

/**
 * The registered change listeners
 */
private ArrayList<ChangeListener> cls;


/**
 * The externalName that is used if restricted type is used
 */
private ExternalName restrictedDef;

/**
 * The external that is used if the fixed type is used.
 */
private External fixedDef;

/**
 * Creates a new editor pair.
 *
 * @param quantor the quantor for the field
 * @param field the name of the field that this pair represents
 * @param baseEntry the base entry of the field
 */
public EditorPair(String quantor, String field,String baseEntry)
{
	this.baseEntry=baseEntry;
	cls = new ArrayList<ChangeListener>();

	// Create the field name button with the correct qualifier.
	fnb=new FieldNameButton(field,quantor);

	// Rebuilds the editor before notifying, so listeners already see the component for the new
	// mode.
	fnb.addChangeListener(new ChangeListener() {

	public void stateChanged(ChangeEvent e)
	{
		setMainPanel();
		for (ChangeListener cl: cls)
				cl.stateChanged(new ChangeEvent(this));
	}
	});
	// mainP has to exist before setMainPanel, which clears and refills it.
	mainP=new JPanel();
	setMainPanel();

}

/**
 * Gets the associated field name button
 *
 * @return the field name button
 */
public FieldNameButton getFieldNameButton()
{
	return fnb;
}


/**
 * Switches the mode without firing change listeners; only button clicks notify them.
 */
public void setRestriced(ExternalName value)
{
	fnb.setToRestictedMode();
	restrictedDef=value;
	setMainPanel();

}

/**
 * Like setRestriced, this does not notify listeners; the stored value is kept across later
 * rebuilds.
 */
public void setFixed(External value)
{
	fnb.setToFixedMode();
	fixedDef=value;
	setMainPanel();

}

/**
 * Get the main UI panel of this pair
 *
 * @return the main UI panel of this pair
 */
public JPanel getMainP()
{
	return mainP;
}


/**
 * Checks if this field has no additional modes enabled.
 *
 * @return true if there are no modes enabled.
 */
public boolean isNormal()
{
	return fnb.getMode()==FieldNameButton.MODE_NORMAL;
}

/**
 * Checks if this field is set to fixed.
 *
 * @return true if the field is fixed.
 */
public boolean isFixed()
{
	return fnb.getMode()==FieldNameButton.MODE_FIX;
}

/**
 * Checks if the values are restricted by this field.
 *
 * @return true if this field is in restrict mode
 */
public boolean isResticted()
{
	return fnb.getMode()==FieldNameButton.MODE_RESTRICT;
}

/**
 * Gets the restriction pair that is represented by this field.
 */
public Pair<String, External> getPair()
{
// Called only for restricted or fixed pairs: in normal mode entryC is a read-only JTextField, so
// the ExternalUI cast would fail.
if (isFixed())
{
	if (entryC instanceof ExternalSelectorUI)
		return new Pair(fnb.getValidText(),((ExternalSelectorUI)entryC).getChoice());
	return new Pair(fnb.getValidText(),((ExternalUI)entryC).getChoice());
}
// Restrict mode keeps only the chosen name, wrapped again as an ExternalName.
return new Pair(fnb.getValidText(),new ExternalName(((ExternalUI)entryC).getChoice().toString()));

}

private void setMainPanel()
{	
	mainP.removeAll();
	mainP.setLayout(new BorderLayout(0, 0));                              
	// The base entry is looked up in ExternalRegistry only when it is one of these subtype names.
	ArrayList<String> externals=Session.getInstance().getAllSubtypeNames(106);	                                
	// The editor is rebuilt from scratch on every mode change; earlier edits survive only through
	// fixedDef or restrictedDef.
	entryC=null;
	
	if (fnb.getMode() == FieldNameButton.MODE_FIX)
	{
		if (baseEntry.equals("External") || baseEntry.equals("Object"))
		{
			// For External or Object bases the fixed value is picked with a selector, starting
			// from an empty string if none was set.
			External e=(fixedDef !=null?fixedDef:new ExternalString(""));
			entryC = new ExternalSelectorUI(106,e,Session.getInstance().getAllNames());			                 
			((ExternalSelectorUI)entryC).addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e)
				{
					for (ChangeListener cl: cls)
						cl.stateChanged(new ChangeEvent(this));
				}
			});
			
		} else if (externals.contains(baseEntry))
		try {
			
			External e=(fixedDef !=null?fixedDef:ExternalRegistry.getInstance(baseEntry));
			entryC = External.getEditorPanel(e);           
		} catch (InstantiationException ex) {
			entryC=External.getEditorPanel(new ExternalName(baseEntry));
		}
		else {
			External e=(fixedDef !=null?fixedDef:new ExternalName(baseEntry));
			entryC=External.getEditorPanel(e);
		}		

	} else if (fnb.getMode() == FieldNameButton.MODE_RESTRICT)
	{
		// Without a stored restriction the editor starts at the base entry name.
		ExternalName e=(restrictedDef !=null?restrictedDef:new ExternalName(baseEntry));
		entryC=External.getEditorPanel(e);
	} else {
		// Normal mode shows the base entry bold and read-only.
		entryC=new JTextField(baseEntry);
		Font f=entryC.getFont();
		f=new Font(f.getName(),Font.BOLD,f.getSize());
		entryC.setFont(f);
		((JTextField)entryC).setEditable(false);

	}
	mainP.add(entryC,BorderLayout.CENTER);
}

/**
 * Adds a change listener
 *
 * @param l the new change listener
 */
public void addChangeListener(ChangeListener l)
{
	cls.add(l);
}

}
