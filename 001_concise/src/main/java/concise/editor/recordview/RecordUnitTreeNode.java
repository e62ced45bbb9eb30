package concise.editor.recordview;

import concise.core.ConciseException;
import concise.core.Config;
import concise.core.memory.AuthedName;
import concise.core.memory.SingleName;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.objects.ExternalName;
import concise.records.RecordRoot;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.def.TypeDef;
import concise.types.entries.TypeEntry;
import concise.types.system.TypeSystem;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import tools.MyUtils;
import tools.gui.AutoSuggestJComboBox;
import tools.gui.AutoSuggestJTextField;
import tools.gui.ComboMenu;
import tools.profiler.Profiler;

/**
 * A combo display and editing component for a record unit.
 * 
 */
public class RecordUnitTreeNode extends DefaultMutableTreeNode  {
	/**The power menu. */
	private static final NodeOptionMenu pm=new NodeOptionMenu();
	/**A listener for opening the power menu contextual component. */
	private static PopupMenuListener pml;
	/**An insets of 0 by 0.*/
	private static final Insets actionButtonI=new Insets(0, 0, 0, 0);
	/** The session .*/
	private Session sess;
	/**The record panel the node belongs to. */
	private RecordViewPanel rep;
	/**The record unit.*/
	private RecordUnit ru;
	/** A boolean encoding whether the forms are editable or read only.*/
	private boolean editable;
	/**The type system (can be different from the recordroot, as the user can modify it.*/
	private TypeSystem typeSystem;
	/**The main panel containing all the displays: action button, qualifier, field, entry panel, type and system selections.*/
	protected JPanel mainP;
	/** A panel that display contains the main entry.*/
	protected JPanel dataP;
	/**A panel used to display a button matching the current node condition.*/
	protected JPanel actionP;
	/** A layout used to manage the action buttons.*/
	private CardLayout actionCL;
	/** A panel that allow navigation and modification of the main entry. It can be displayed in either read-only mode or editable one.*/
	private ExternalUI dataEUI;
	/**A selection for the type.*/
	private ComboMenu typeSelCM;
	/**A selection for the type system (defaulting to the system of the record).*/
	private ComboMenu systemSelCM;
	
	/** A JLabel used to show the qualifier type of the record unit.*/ 
	private JLabel qualifierL;
	/**A display of the required type. */
	private JLabel requiredTypeL;
	/**The last clicked qualifier label. */
	private JLabel lastClickedQualifierL;
	/** A button displaying a red or yellow exclamation mark if the record unit is missing required or optional children.*/
	private JButton errorB;
	/** A button jumping to the linked data in the tree.*/
	private JButton jumpB;
	/**The field component on the line (a combox or a label).*/
	private JComponent fieldC;
	/**The type definition corresponding to typeName.*/
	private TypeDef def;
	/** A boolean telling whether all non optional children are to be added.*/
	private boolean addAllRequiredNewFields;
	/** A list of listeners to warn that the children are being modified in order to make sure nodes that are to keep their positions get reloaded.*/
	private HashSet<RecordUnitTreeNodeListener> rrtnls;
	/** A pointer to the other point in the tree it is linked to. */
	private RecordUnitTreeNode linkedData;
	/**A boolean telling whether the type selection has been initialized.*/
	private boolean typeSelectionInitialized;
	/**An optional list of possible fields when edition is allowed.*/
	private ArrayList <String> possibleFields;
	/** A reference to this node for use in inner classes.*/
	private RecordUnitTreeNode thisRUTN;       

	/**
	 * A constructor building the node. It takes as parameters the session controlling the application, the record panel it belongs to, the record unit it corresponds to and a flag telling whether the node is editable or only displays.
	 * @param s is the session controlling the application.
	 * @param r tells which record panel this record belongs to.
	 * @param data is the recordunit this component displays and manages.
	 * @param editable tells whether the record unit is editable or in read-only mode.
	 * @param ts is the potential default type system for data that lie under it.
	 */
	public RecordUnitTreeNode(Session s, RecordViewPanel r, RecordUnit data, boolean editable, TypeSystem ts){
		super();
		Profiler.start("RecordUnitTreeNode.construct");
		thisRUTN=this;
		sess=s;
		rep=r;
		ru=data;
		this.editable=editable;
		typeSystem=ts;
		// A type system named by the unit overrides the one inherited from the parent.
		if(ru.getTypeSystemName()!=null)
			try {
				//The recordroot contains a type system.
				typeSystem=sess.getTypeSystem(ru.getTypeSystemName());
			} catch (ConciseException ex) { //The type system could not be retrieved.
				ex.printStackTrace();
				typeSystem=ts;
			}
		// Falls back to the panel's default type system.
		if(typeSystem==null)
			//The rule type system is used as default.
			typeSystem =rep.getDefaultTypeSystem();
		addAllRequiredNewFields=true;
		mainP=new JPanel(new FlowLayout());
		actionCL=new CardLayout();
		actionP=new JPanel(actionCL);
		mainP.add(actionP);
		errorB=new JButton();
		errorB.setMargin(actionButtonI);
		errorB.setBorderPainted(false);
		errorB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				//A list of records that can follow the current list.
				ArrayList<String[]> rowData=new ArrayList<String[]>();
				//Adding headers.
				rowData.add(new String[]{"Qualifier","Field","Required Type"});
				//Adding optional and necessary children to the list.
				for(RecordUnit child:ru.getMissing())
					rowData.add(new String[]{sess.getName(child.getQualifierId()), child.getFieldName(), child.getRequiredTypeName()});
				for(RecordUnit child:ru.getOptional())
					rowData.add(new String[]{sess.getName(child.getQualifierId()), child.getFieldName(), child.getRequiredTypeName()});
				JTable tab=new RecordUnitSelectionTable(rowData.toArray(new String[rowData.size()][3]), new String[]{"Qualifier","Field","Required Type"}, ru.getMissing().size(), ru.getOptional().size());
				//Adapting column width for a tidy display.
				MyUtils.setAutoResizeColWidth(tab, -1, 3);
				int res = JOptionPane.showConfirmDialog(mainP, tab, "Please choose a record entry",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
				// Row 0 of the table is the header row, so it can never be chosen; the selected
				// row minus one indexes the missing units first and then the optional ones. With 2
				// missing and 3 optional, row 3 gives index 2, which is optional unit 0.
				if(res==JOptionPane.OK_OPTION && tab.getSelectedRow()>0){
					int ind=tab.getSelectedRow()-1;
					int mn=ru.getMissing().size();
					RecordUnit selection;
					if(ind<mn)
						selection=ru.getMissing().get(ind);
					else
						selection=ru.getOptional().get(ind-mn);
					// The unit is added to the model first. Its type is then set to the required
					// type so that createMissingChildren can look up its definition and fill its
					// required children. Only then is the display rebuilt.
					ru.add(selection);
					selection.setTypeName(selection.getRequiredTypeName());
					createMissingChildren(selection);
					setChildren(true);
				}
			}});
		actionP.add(errorB, "error");
		ImageIcon ii=Config.getJumpImageIcon();
		jumpB=new JButton(ii);
		jumpB.setPreferredSize(new Dimension(ii.getIconWidth(),ii.getIconHeight()));
		jumpB.setMargin(actionButtonI);
		jumpB.setBorderPainted(false);
		jumpB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(linkedData!=null){
					TreePath tp=new TreePath(((DefaultTreeModel) rep.getTree().getModel()).getPathToRoot(linkedData));
					rep.scrollPathToVisible(tp);
				}
			}
		});
		actionP.add(jumpB, "jump");
		JLabel okL=new JLabel(Config.getOkImageIcon());
		jumpB.setPreferredSize(new Dimension(ii.getIconWidth(),ii.getIconHeight()));
		jumpB.setMargin(actionButtonI);
		actionP.add(okL, "ok");
		//We build a simple label for the qualifier, stressing its bold type.
		qualifierL=new JLabel();
		Font f=qualifierL.getFont();
		qualifierL.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		qualifierL.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				// The cast relies on checkAll having given the label a BevelBorder, which the
				// constructor's setChildren call does before any click.
				BevelBorder b=(BevelBorder) qualifierL.getBorder();
				// A click while the menu is visible only hides it.
				if(pm.isVisible())
					pm.setVisible(false);
				else{
					qualifierL.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, b.getHighlightOuterColor(), b.getHighlightInnerColor(), b.getShadowOuterColor(), b.getShadowInnerColor()));
					// pml is shared by all nodes. It removes itself when the menu hides, so only
					// one listener is attached at a time.
					pml=new PopupMenuListener(){
						public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
						public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
							BevelBorder b=(BevelBorder) qualifierL.getBorder();
							qualifierL.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, b.getHighlightOuterColor(), b.getHighlightInnerColor(), b.getShadowOuterColor(), b.getShadowInnerColor()));
							pm.removePopupMenuListener(pml);
						}
						public void popupMenuCanceled(PopupMenuEvent e) { }
					};
					pm.addPopupMenuListener(pml);
					pm.show((Component)e.getSource(), qualifierL.getX(), qualifierL.getY(), thisRUTN);
				}
			}
		});
		mainP.add(qualifierL);
		// The root gets no field component.
		if(fieldC==null && !(ru instanceof RecordRoot)){
			String edge=ru.getFieldName();
			Integer qualId=ru.getQualifierId();
			// A null qualifier or id 173 gets an editable combo of handle names. Id 169 gets a
			// combo only when possibleFields is non-empty; every other qualifier gets a fixed
			// label.
			if(qualId!=null && qualId!=173){
				if(qualId==169 && possibleFields!=null && !possibleFields.isEmpty()){
					fieldC=new AutoSuggestJComboBox(possibleFields);
					((AutoSuggestJComboBox)fieldC).setText(edge);
				}
				else
					fieldC=new JLabel(edge);
			}
			else{
				fieldC=new AutoSuggestJComboBox(sess.getAllNonExternalHandleNames());
				((AutoSuggestJComboBox)fieldC).setText(edge);
				// Copies the field text into the unit on each key release.
				fieldC.addKeyListener(new KeyAdapter(){
					@Override
					public void keyReleased(KeyEvent e) {
						ru.setFieldName(((AutoSuggestJComboBox)fieldC).getText());
					}});
			}
			mainP.add(fieldC);
		}
		//The panel displaying the main entry (empty by default).
		dataP=new JPanel();
		mainP.add(dataP);
		typeSelectionInitialized=false;
		typeSelCM=new ComboMenu(300);
		typeSelCM.setSelectedItem(ru.getTypeName());
		typeSelCM.setMargin(new Insets(0,0,0,0));
		Font font=new JMenu().getFont();
		// Style 3 is Font.BOLD | Font.ITALIC.
		font=new Font(font.getName(),3,font.getSize());
		typeSelCM.setMenuFont(font);
		typeSelCM.setItemColor(Color.BLUE);
		typeSelCM.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Acting only on a real change avoids rebuilding the subtree when the same type is
				// reselected. Empty children are removed before missing ones are created, so
				// fields from the old type do not linger.
				if(!ru.getTypeName().equals(typeSelCM.getSelectedItem())){
					ru.setTypeName(typeSelCM.getSelectedItem());
					removeEmptyChildren();
					createMissingChildren(ru);
					setChildren(true);
					expand();
				}
			}});
		mainP.add(typeSelCM);
		requiredTypeL = new JLabel(ru.getRequiredTypeName());
		mainP.add(requiredTypeL);
		systemSelCM=new ComboMenu(300);
		systemSelCM.set(rep.getTypeSystemNames());
		systemSelCM.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String newSystemName=systemSelCM.getSelectedItem();
				// Resetting the flag makes checkType rebuild the type list for the new system;
				// validate runs either way.
				if(!newSystemName.equals(typeSystem.getName()))
					try {
						typeSystem=sess.getTypeSystem(newSystemName);
						ru.setTypeSystemId(sess.getNameId(newSystemName, sess.getCurrentLangId(), 12));
						typeSelectionInitialized=false;
						checkTypes();
					} catch (ConciseException ex) {
						ex.printStackTrace();
					}
				validate();
			}});
		mainP.add(systemSelCM);
		// getUserObject is overridden to return mainP as well, so the tree always renders this
		// panel.
		setUserObject(mainP);
		Profiler.stop("RecordUnitTreeNode.construct");
		//Constructing the children nodes.
		setChildren(false);
	}

	/**
	 * A method that return the rutn underlying recordunit.
	 * @return the recordunit underlying this node.
	 */
	public RecordUnit getRu() {
		return ru;
	}
	
	/**
	 * A method checking whether the model it corresponds to is currently folded or not.
	 * @return true iff it is folded.
	 */
	public boolean isFolded(){
		RecordUnitTreeNode rutn;
		// A leaf never has expanded descendants, so a leaf's folded state is read from its parent.
		// getExpandedDescendants returns null when the path is not expanded.
		if(isLeaf() && getParent() instanceof RecordUnitTreeNode)
			rutn=(RecordUnitTreeNode)getParent();
		else
			rutn=this;
		TreePath tp=new TreePath(((DefaultTreeModel) rep.getTree().getModel()).getPathToRoot(rutn));
		return (rep.getTree().getExpandedDescendants(tp)==null);
	}
	
	/**
	 * A method collapsing the current node (and its children).
	 */
	public void fold() {
		TreePath tp=new TreePath(((DefaultTreeModel) rep.getTree().getModel()).getPathToRoot(this));
		rep.getTree().collapsePath(tp);
	}
	
	/**
	 * A method expanding in order to allow the current node to me modified.
	 */
	public void expand() {
		RecordUnitTreeNode rutn;
		//It might happen that a node is a field node (the simpler field to edit).
		if(isLeaf() && getParent() instanceof RecordUnitTreeNode)
			rutn=(RecordUnitTreeNode)getParent();
		else
			rutn=this;
		TreePath tp=new TreePath(((DefaultTreeModel) rep.getTree().getModel()).getPathToRoot(rutn));
		rep.getTree().expandPath(tp);
	}
	
	/**
	 * A method focusing on the current node.
	 */
	public void focus() {
		TreePath tp=new TreePath(((DefaultTreeModel) rep.getTree().getModel()).getPathToRoot(this));
		rep.getTree().setSelectionPath(tp);
		rep.getTree().makeVisible(tp);
	}

	/**
	 * A method expanding the whole subtree by expanding at each leaf.
	 */
	public void expandAll() {
		Stack<RecordUnitTreeNode> toProcess=new Stack<RecordUnitTreeNode>();
		toProcess.push(this);
		while(!toProcess.isEmpty()) {
			RecordUnitTreeNode rutn=toProcess.pop();
			// Expanding at each leaf expands its parent path, which makes every node of the
			// subtree visible.
			if(rutn.isLeaf())
				rutn.expand();
			for(int i=0; i<rutn.getChildCount(); i++)
				toProcess.push((RecordUnitTreeNode) rutn.getChildAt(i));
		}
	}
 
	/**
	 * A method returning the main panel as the user object.
	 */
	@Override
	public Object getUserObject() {
		return mainP;
	}
	
	/**
	 * Accessor to the main panel of the RecordUnitTreeNode.
	 * @return the main panel.
	 */
	public JPanel getMainPanel() {
		return mainP;
	}

	/**
	 * Method expanding and focusing on the first folded node that has missing children or is wrong.
	 */
	public void expandNextError() {
		Stack<RecordUnitTreeNode> toProcess=new Stack<RecordUnitTreeNode>();
		toProcess.push(this);
		while(!toProcess.isEmpty()) {
			//Fetching the next element remaining in the tree.
			RecordUnitTreeNode rutn=toProcess.pop();
			//If something is wrong, expanding and focusing.
			if((!rutn.ru.getMissing().isEmpty() || rutn.ru.isWrong()) && rutn.isFolded()){
				rutn.expand();
				rutn.focus();
				break;
			}
			//Pushing the children to the stack.
			for(int i=0; i<rutn.getChildCount(); i++)
				toProcess.push((RecordUnitTreeNode) rutn.getChildAt(i));
		}
	}
	
	/**
	 * Method used to validate the the target data.
	 */
	public void validate() {
		//In case we push the button while still editing, we accept the change and then validate.
		rep.getTree().stopEditing();
		TreePath tp=new TreePath(((DefaultTreeModel) rep.getTree().getModel()).getPathToRoot(this));
		//We expand the node to be sure to get the children displayed.
		rep.getTree().expandPath(tp);
	}
	
	/**
	 * Method refreshing the displayed field name.
	 */
	public void refreshNames() {
		Integer edgeId=ru.getFieldId();
		SingleName currentName=getFieldName();
		String field;
		// When the field id belongs to another authority, the authority is added to the displayed
		// name.
		if(edgeId!=null && sess.isNameId(edgeId) && currentName.getName().equals(sess.getName(edgeId))){
			//If the id belongs to another authority, the authority is added to the name.
			int authId=sess.findAuth(edgeId);
			if(authId!=sess.getCurrentAuthId())
				field=new AuthedName(sess.getName(edgeId), sess.getName(authId)).toString();
			else
				field=sess.getName(ru.getFieldId());
		}
		else
			//We don't have an id (or the name does not correspond to the id).
			field=ru.getFieldName();
		setFieldName(field);
	}
	
	/**
	 * Method returning the entry name of the record unit.
	 * @return the entry name.
	 */
	public SingleName getEntryName() {
		return SingleName.parse(ru.getEntryString());
	}
	
	/**
	 * Accessor to the name of the recordUnit field.
	 * @return the field name.
	 */
	public SingleName getFieldName() {
		// Returns the parse of an empty string when there is no field component, as for the root.
		String fieldName="";
		if(fieldC instanceof JLabel)
			fieldName=((JLabel)fieldC).getText();
		else
			if(fieldC instanceof AutoSuggestJComboBox)
				fieldName=((AutoSuggestJComboBox)fieldC).getText();
			else
				if(fieldC instanceof JComboBox)
					fieldName=(String)((JComboBox)fieldC).getSelectedItem();
		return SingleName.parse(fieldName);
	}
	
	/**
	 * Mutator
	 * @param fieldName of the RecordUnit according to it is displayed the field.
	 */
	public void setFieldName(String fieldName) {
		if(fieldC instanceof JLabel)
			((JLabel)fieldC).setText(fieldName);
		else
			if(fieldC instanceof AutoSuggestJComboBox)
				((AutoSuggestJComboBox)fieldC).setText(fieldName);
			else
				if(fieldC instanceof JComboBox)
					((JComboBox)fieldC).setSelectedItem(fieldName);
	}
	
	/**
	 * Method used to set children of a node (removing old ones if need be).
	 * @param validateTree A flag telling whether the tree needs to be re-validated (or will it be done later).
	 */
	public final void setChildren(boolean validateTree){
		Profiler.start("RecordUnitTreeNode.setChildren");
		//We check the current component in order to adapt it to its current content.
		checkAll();
		//Removing old children if need be.
		Profiler.start("RecordUnitTreeNode.setChildren.removeOldChildren");
		// Always removes index 0 until none remain. removeChild clears the selection first so the
		// tree never keeps a path to a removed node.
		while(getChildCount()>0)
			removeChild((RecordUnitTreeNode)getChildAt(0));
		Profiler.stop("RecordUnitTreeNode.setChildren.removeOldChildren");
		Profiler.start("RecordUnitTreeNode.setChildren.setNewChildren");
		//Initally the children are those from the representation.
		ArrayList<RecordUnit> c=new ArrayList<RecordUnit>(ru.getCorrect());
		c.addAll(ru.getWrong());
		c.addAll(ru.getUnknown());
		//The list of Editor panel corresponding to those children is built.
		for(RecordUnit child:c){
			// Each child constructor calls setChildren(false) itself, so this rebuilds the whole
			// subtree below this node.
			RecordUnitTreeNode rutn=new RecordUnitTreeNode(sess, rep, child,editable, typeSystem);
			addChild(rutn);
		}
		Profiler.stop("RecordUnitTreeNode.setChildren.setNewChildren");
		//We then validate the target data: we can have changed two components on the same line quite radically.
		Profiler.start("RecordUnitTreeNode.setChildren.validate");
		// Listeners are notified only when validateTree is true; the constructor's initial call
		// does not notify them.
		if(validateTree){
			validate();
			//We notify the listeners that the model has changed.
			if(rrtnls!=null){
				RecordUnitTreeNodeEvent rrtne=new RecordUnitTreeNodeEvent(this);
				for(RecordUnitTreeNodeListener rrtnl:rrtnls)
					rrtnl.modelChanged(rrtne);
			}
		}
		Profiler.stop("RecordUnitTreeNode.setChildren.validate");
		Profiler.stop("RecordUnitTreeNode.setChildren");
	}
	
	/**
	 * Method updating the action buttons of this node and its children recursively.
	 */
	public final void checkActions(){
		//We check the current node's action panel.
		checkAction();
		//Recursively handling the other nodes.
		for(int i=0;i<getChildCount();i++)
			((RecordUnitTreeNode)getChildAt(i)).checkActions();
	}
	
	/**
	 * Method used to find out the potential action button that should be displayed.
	 * There can be three actions:
	 * <UL><LI> go to another component;
	 * <LI> force completion to meet requirement and avoid an "error" type icon to be shown;
	 * <LI> a "ok" type icon to be shown to confirm the presence of decent data.</UL>
	 */
	private void checkAction(){
		//We first check if the data of this node is a name pointing to a record root.
		if(!ru.hasChildren() && ru.getEntryData() instanceof ExternalName && !((ExternalName)ru.getEntryData()).get().isEmpty()){
			String name = ((ExternalName)ru.getEntryData()).get();
			//We check whether this name points to a record root of the document.
			linkedData=rep.getRecordRoot(name);
		}
		else
			linkedData=null;
		//If we point at a symbolic data, we show a jump button.
		if(linkedData!=null)
			actionCL.show(actionP, "jump");
		else
			//Otherwise, if there are missing nodes that are necessary to have a correct fill, a red (or yellow) '!' sign is show with the hope to have a correct form if pressed.
			if(!ru.getMissing().isEmpty()){
				ImageIcon ii=Config.getErrorImageIcon();
				errorB.setIcon(ii);
				errorB.setPreferredSize(new Dimension(ii.getIconWidth(),ii.getIconHeight()));
				actionCL.show(actionP, "error");
			}
			else
				if(!ru.getOptional().isEmpty()){
					ImageIcon ii=Config.getWarningImageIcon();
					errorB.setIcon(ii);
					errorB.setPreferredSize(new Dimension(ii.getIconWidth(),ii.getIconHeight()));
					actionCL.show(actionP, "error");
				}
				else
					//Otherwise, a green tick is show to show everything is fine.
					actionCL.show(actionP, "ok");	
	}
	
	/**
	 * Method checking the type of this node and of its direct children.
	 */
	public final void checkTypes(){
		//We check the current node's type
		checkType();
		//Handling the direct children.
		for(int i=0;i<getChildCount();i++)
			((RecordUnitTreeNode)getChildAt(i)).checkType();
	}
	
	/**
	 * Method updating the type and system selections of this node.
	 */
	private void checkType(){
		//By default, we assume that the type of current name is correct.
		typeSelCM.setForeground(Color.BLACK);
		if(!ru.isTypeSetter()){
			typeSelCM.setEnabled(editable);
			try {
				//If it has yet to be initialized
				if(!typeSelectionInitialized){
					TreeSet<String> pathedTypeNames=new TreeSet<String>();
					// A required type other than the object name limits the choices to its pathed
					// names. The object name is always added, and the TreeSet sorts and removes
					// duplicates.
					if(ru.getRequiredTypeName()!=null && !ru.getRequiredTypeName().equals(sess.getObjectName()))
						//Typenames are strict and cannot be changed: adding only them.
						pathedTypeNames.addAll(typeSystem.getTypeDefPathedNames(ru.getRequiredTypeName()));
					else
						//We allow modifications: adding all the pathede type names of the system.
						pathedTypeNames.addAll(typeSystem.getAllTypeDefPathedNames());
					//In any case, we add the object type default.
					pathedTypeNames.add(sess.getObjectName());
					typeSelCM.set(pathedTypeNames);
					//Saving this re-initialization so that it is not done each time checkType is called.
					typeSelectionInitialized=true;
				}
			} catch (ConciseException ex) {
				ex.printStackTrace();
			}
		}
		else
			//Type pointers cannot be modified.
			typeSelCM.setEnabled(false);
		String typeName=ru.getTypeName(); 
		//We check the type of the record.
		if(typeName!=null){
			if(!typeName.equals(sess.getObjectName())){
				//We make sure the current type is correct and that a definition for it exists.
				def=typeSystem.getTypeDef(ru.getTypeName());
				if(def==null)
					//The type is not correct. We change the type field color to red.
					typeSelCM.setForeground(Color.RED);
			}
		}
		else
			//The type name should never be null.
			ru.setTypeName(sess.getObjectName());
		typeSelCM.setText(ru.getTypeName());
		systemSelCM.setSelectedItem(typeSystem.getName());
		//If the type is not predefined (the required type is empty), we make it editable.
		systemSelCM.setEnabled(ru.getRequiredTypeName()==null);
	}

	/**
	 * Method checking the record unit and updating all the displays of this node accordingly.
	 */
	protected void checkAll() {
		Profiler.start("RecordUnitTreeNode.checkAll");
		//First, we make sure we have the correct type of RecordUnit (the optional type and rule).
		//The type can change when a modification occurs.
		TreeNode tn=getParent();
		// checkAll climbs to the topmost node before doing anything else, and only that node runs
		// RecordUnit.check. As a result, every ancestor's display is refreshed too, and the cost
		// grows with the depth of the node.
		if(tn!=null && tn instanceof RecordUnitTreeNode)
			((RecordUnitTreeNode)tn).checkAll();
		else
			RecordUnit.check(sess, ru, typeSystem);
		//Then we check the action button.
		Profiler.start("RecordUnitTreeNode.checkall.action");
		checkAction();
		Profiler.stop("RecordUnitTreeNode.checkall.action");
		//We first check the field (when allowed).
		if(fieldC instanceof AutoSuggestJComboBox)
			ru.setFieldName(((AutoSuggestJComboBox)fieldC).getText());
		String text;
		Color color;
		String toolTip="";
		// Qualifier colours: unknown gives a red '?', correct is green, wrong is red with the
		// error string as tooltip, missing is red, anything else is blue, and the root is black.
		if(!(ru instanceof RecordRoot)){
			//The root is the only element that does not have a qualifier.
			if(ru.isUnknown()){
				text="?";
				color=Color.RED;
			}
			else{
				Integer qualifierId=ru.getQualifierId();
				text=sess.getName(qualifierId);
				if(ru.isCorrect())
					color=Color.GREEN;
				else if(ru.isWrong()){
					color=Color.RED;
					toolTip=ru.getErrorString();
				}
				else if(ru.isMissing())
					color=Color.RED;
				else
					color=Color.BLUE;
			}
		}
		else{
			text="root";
			color=Color.BLACK;
		}
		//Displaying the qualifier.
		qualifierL.setText(" "+text+" ");
		qualifierL.setForeground(color);
		qualifierL.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.WHITE,color,Color.BLACK,color));
		if(toolTip!=null && !toolTip.isEmpty())
			qualifierL.setToolTipText(toolTip);
		//We then check the type name (a set-up must be given, especially wrt the color of the type).
		Profiler.start("RecordUnitTreeNode.checkall.type");
		checkType();
		Profiler.stop("RecordUnitTreeNode.checkall.type");
		//We check the panel corresponding to the RecordUnitTreeNode. A new one need to be inserted if the value changes anywhere between external and syntaxic.
		Profiler.start("RecordUnitTreeNode.checkall.data");
		External data = ru.getEntryData();
		// A type setter with no entry data gets no entry panel.
		if(!ru.isTypeSetter() || data!=null){
		if(data==null){
			// An entry known only by id is shown as '#' followed by the id.
			if(ru.getEntryId()!=null)
				//This recordunit refers to an object by its id.
				data=new ExternalName("#"+ru.getEntryId());
			else
				//By default, we start a ExternalName.
				data=new ExternalName();
			ru.setEntryData(data);
		}
		boolean newDataPanel=false;
		boolean externalType=(def!=null && def.getSystemName().equals(sess.getName(108)));
		// && binds tighter than ||. The data is replaced when an external type's simple name
		// differs from the type name, or when a non-external type holds anything other than an
		// ExternalName.
		if(externalType && !data.getSimpleName().equals(ru.getTypeName()) || !externalType && (!(data instanceof ExternalName))){
			//The type changes or the type of external changes from ExternalName to another type.
			if(externalType)
				//The type is mapped to an external.
				try {
					// If instantiation fails, data keeps its previous value, but it is still
					// stored and the panel is still rebuilt.
					data=ExternalRegistry.getInstance(def.getName());
				} catch (InstantiationException ex) {
					ex.printStackTrace();
				}
			else
				//ExternalName is the default external object.
				data=new ExternalName();
			ru.setEntryData(data);
			//Forcing type reinitialization.
			newDataPanel=true;
		}
		else{
			//If external is of the same type we can modify some parts if the user has not already modified it.
			if(ru.getEntryId()!=null && data instanceof ExternalName && dataEUI!=null && !dataEUI.hasChanged()){
				//This happens only for ExternalName.
				Integer authId = sess.findAuth(ru.getEntryId());
				if(authId!=null && authId!=sess.getCurrentAuthId()){
					//The entry belongs to another authority: its name is shown with the language and the authority.
					data=new ExternalName(sess.getName(ru.getEntryId())+"("+sess.getCurrentLangName()+","+sess.getAuthName(authId)+")");
					dataEUI.setChoice(data);
				}
			}
		}
		// The entry panel is rebuilt only the first time or when the kind of data changes.
		// Otherwise the existing panel and the user's edits in it are kept.
		if(newDataPanel || dataEUI==null){
			Profiler.start("RecordUnitTreeNode.checkall.newDataEUI");
			if(data instanceof ExternalName){
				Profiler.start("RecordUnitTreeNode.checkall.newDataEUI.getAllNames");
				Profiler.stop("RecordUnitTreeNode.checkall.newDataEUI.getAllNames");
				Profiler.start("RecordUnitTreeNode.checkall.newDataEUI.name");
				dataEUI=ExternalName.getEditorPanel((ExternalName)data, rep.getAllNames());
				Profiler.stop("RecordUnitTreeNode.checkall.newDataEUI.name");
				// This assumes the first component of the name editor panel is an
				// AutoSuggestJTextField. It reports focus to the editor so other actions can
				// target that field.
				final AutoSuggestJTextField tf=(AutoSuggestJTextField)dataEUI.getComponents()[0];
				tf.addFocusListener(new FocusAdapter(){
					@Override
					public void focusGained(FocusEvent e) {
						sess.getEditor().setFocusedTextField(tf);
					}
					
				});
			}
			else
				dataEUI=External.getEditorPanel(data);
			dataP.removeAll();
			dataP.add(dataEUI);
			Profiler.stop("RecordUnitTreeNode.checkall.newDataEUI");
		}
		}
		if(dataEUI!=null){
			// The panel's current choice is written back into the unit, so after a check the
			// panel, not the earlier entry data, decides the stored value.
			ru.setEntryData(dataEUI.getChoice());
			//Ensuring a minimal width for the entry panel.
			Dimension d=dataEUI.getPreferredSize();
			// Enforces a minimum width of 200: a preferred 150x20 becomes 200x20, while wider
			// panels are kept.
			if(d.width<200){
				dataEUI.setPreferredSize(new Dimension(200, d.height));
			}
			// Atomic definitions are read-only even in an editable node.
			if(def==null || !def.isAtomic())
				dataEUI.setEnabled(editable);
			else
				dataEUI.setEnabled(false);
		}
		Profiler.stop("RecordUnitTreeNode.checkall.data");
		//Updating the required type field.
		requiredTypeL.setText(ru.getRequiredTypeName());
		//We then validate the target data: we can have changed two components on the same line quite radically.
		Profiler.start("RecordUnitTreeNode.checkall.validate");
		validate();
		Profiler.stop("RecordUnitTreeNode.checkall.validate");
		Profiler.stop("RecordUnitTreeNode.checkAll");
	}
 
	/**
	 * Method adding an empty child to the current node.
	 * @return The child created.
	 */
	public RecordUnitTreeNode addEmptyChild() {
		// A new child has an empty field name, an empty ExternalName and the object type.
		RecordUnit newChild = new RecordUnit(sess, "", new ExternalName(), sess.getObjectName());
		return addChild(newChild);
	}
	
	/**
	 * Method adding a child to the current node.
	 * @return The child created.
	 */
	public RecordUnitTreeNode addChild(RecordUnit child) {
		// The unit is added to the model before its node is built, so the node reflects it.
		ru.add(child);
		RecordUnitTreeNode rutn=new RecordUnitTreeNode(sess, rep, child, editable, typeSystem);
		addChild(rutn);
		return rutn;
	}
	
	/**
	 * Method adding a child  to the current node.
	 */
	private void addChild(RecordUnitTreeNode rrtn) {
		((DefaultTreeModel) rep.getTree().getModel()).insertNodeInto(rrtn, this, getChildCount());
		// Listeners already on this node are passed on to the new subtree.
		if(rrtnls!=null)
			for(RecordUnitTreeNodeListener rrtnl: rrtnls)
				rrtn.addRecordUnitTreeNodeListener(rrtnl);
	}
	
	/**
	 * Method creating new children to the current node, if need be in order to fill a correct form.
	 */
	public void createMissingChildren(){
		createMissingChildren(ru);
	}
	
	/** 
	 * Method creating new children to the current node, if need be in order to fill a correct form.
	 */
	private void createMissingChildren(RecordUnit ru) {
		// When the flag is false nothing is added; the constructor sets it to true.
		if(addAllRequiredNewFields){
			RecordUnit.check(sess, ru, typeSystem);
			//A map used to track is a non-unique syntactic type entry is already full.
			HashMap<TypeEntry, Integer> entry_NumMap=new HashMap<TypeEntry, Integer>();
			// The unit's type must have a definition here, as its entries are read without a null
			// check.
			TypeDef td=typeSystem.getTypeDef(ru.getTypeName());
			//We add missing to avoid error label.
			for(RecordUnit missing:ru.getMissing()){
				int quantifierId = missing.getQualifierId();
				for(TypeEntry te: td.getEntry(quantifierId).getEntries()){
					//Syntactic type entry are either unique or not and in this second case, they can have a maximal number of field qualifiers.
					Integer eNum=entry_NumMap.get(te);
					if(eNum==null){
						eNum=0;
						entry_NumMap.put(te, eNum);
					}
					// Counts how many missing units each type entry has received in this call. An
					// entry whose maximum is 2 accepts the first two missing units that map to it
					// and skips the rest.
					if(te.getMaximalFieldNum()>eNum){
						String reqType=missing.getRequiredTypeName();
						if(reqType!=null && !reqType.equals(sess.getObjectName())){
							// The child's definition is kept apart from the node's own def field.
							TypeDef reqDef=typeSystem.getTypeDef(reqType);
							if(reqDef!=null && reqDef.getSystemName().equals(sess.getName(108)) && reqDef.isType()){
								missing.setTypeName(reqType);
							}
						}
						//The maximal number of this entry is not reached.
						ru.add(missing);
						entry_NumMap.put(te, ++eNum);
					}
				}
			}
		}
	}
	
	/**
	 * Method removing empty child to the current node.
	 */
	public void removeEmptyChildren(){
		ArrayList<RecordUnit> c=new ArrayList<RecordUnit>();
		// Keeps non-empty children in their original order.
		for(RecordUnit child:ru.getChildren()){
			if(!child.isEmpty())
				c.add(child);
		}
		ru.setChildren(c);
	}

	/**
	 * Method checking whether the current recordUnit is a recordRoot data. 
	 * @return true iff this recordUnit is a recordRoot data.
	 */
	public boolean hasRootData() {
		return ru instanceof RecordRoot;
	}
	
	/**
	 * Method checking whether the current node can be joined to a child.
	 * @return true iff the node can be joined.
	 */
	public boolean isJoinable(){
		// Joinable means not a type setter, with exactly one child that is a type setter.
		return !ru.isTypeSetter() && ru.getChildNumber()==1 && ru.getChildren().get(0).isTypeSetter();
	}

	/**
	 * Method checking joining the current node to a child.
	 */
	public void join(){
		if(isJoinable()){
			RecordUnit current=ru;
			// Walks down a chain of single-child type setters, advancing current to what remove(0)
			// returns. The direct child is always taken; below it, the walk stops at the first
			// child that is not a type setter or does not have exactly one child.
			while(current.getChildNumber()==1){
				RecordUnit child=current.getChildren().get(0);
				if(current==ru || child.isTypeSetter() && child.getChildNumber()==1)
					//We continue removing all the parenthood link of the current recordunit.
					current=current.remove(0);
				else
					break;
			}
			//Only the direct child is part of the display tree. We remove the corresponding display child.
			removeChild((RecordUnitTreeNode)getChildAt(0));
			//We set type-related and entry data from the joined child even if they point to the same object.
			ru.setTypeName(current.getTypeName());
			ru.setEntryData(current.getEntryData());
			//We transfer the children on the stack to their final landing place.
			for(RecordUnit child:current.getChildren()){
				ru.add(child);
				RecordUnitTreeNode rutn=new RecordUnitTreeNode(sess, rep, child,editable,typeSystem);
				addChild(rutn);
			}
			// setChildren discards every display child and rebuilds from the unit's correct, wrong
			// and unknown lists, so the nodes added just above are replaced.
			setChildren(true);
		}
	}
	
	/**
	 * Method joining the current node if necessary and its children recursively.
	 */
	public void joinAll() {
		Stack<RecordUnitTreeNode> toProcess=new Stack<RecordUnitTreeNode>();
		toProcess.push(this);
		while(!toProcess.isEmpty()) {
			RecordUnitTreeNode rutn=toProcess.pop();
			// A joined node's rebuilt children are pushed afterwards, so they are checked too.
			if(rutn.isJoinable())
				rutn.join();
			for(int i=0; i<rutn.getChildCount(); i++)
				toProcess.push((RecordUnitTreeNode) rutn.getChildAt(i));
		}
	}
	
	/**
	 * Method removing the current node from its parent (or the root from the panel).
	 */
	public void delete() {
		// Nodes without a RecordUnitTreeNode parent are deleted through the panel.
		if(getParent() instanceof RecordUnitTreeNode){
			RecordUnitTreeNode p = (RecordUnitTreeNode)getParent();
			p.ru.remove(ru);
			p.removeChild(this);
			p.setChildren(true);
		}
		else
			rep.deleteRoot(this);
	}
	
	/**
	 * Method removing a child of the current node.
	 * @param rrtn is the child to remove from the current node.
	 */
	private void removeChild(RecordUnitTreeNode rrtn) {
		rep.getTree().setSelectionPath(null);
		((DefaultTreeModel) rep.getTree().getModel()).removeNodeFromParent(rrtn);
	}
	 
	/**
	 * Method adding a listener to warn the current rutn (and all its recursive children) that the underlying model is changing.
	 * @param rrtnl being the new listener to warn.
	 */
	public void addRecordUnitTreeNodeListener(RecordUnitTreeNodeListener rrtnl) {
		// The set is created lazily; being a HashSet, it ignores a listener added twice. The
		// listener also goes to existing children, and later children get it through addChild.
		if(rrtnls==null)
			rrtnls=new HashSet<RecordUnitTreeNodeListener>();
		rrtnls.add(rrtnl);
		for(int i=0;i<getChildCount();i++)
			((RecordUnitTreeNode)getChildAt(i)).addRecordUnitTreeNodeListener(rrtnl);
	}
	
	/**
	 * Method removing a listener from the current rutn.
	 * @param rrtnl being the listener to remove.
	 */
	public void removeRecordRootTreeNodeListener(RecordUnitTreeNodeListener rrtnl) {
		// Removes the listener from this node only, not from its children.
		if(rrtnls!=null)
			rrtnls.remove(rrtnl);
	}

	/** Accessor the the type system of this node.
	 * @return the type system used by this node.
	 */
	public TypeSystem getTypeSystem(){
		return typeSystem;
	}
}
