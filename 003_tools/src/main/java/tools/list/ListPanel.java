package tools.list;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Base for list panels: a scrollable centre for the lists, optional choose and cancel buttons at
 * the bottom, and a single ListListener.
 */
public abstract class ListPanel extends JPanel{


	private static final long serialVersionUID = -7784361157762841085L;

	//scroll increment
	private static final int SCROLLSPEED=10;
	
	
	
	
	//this class itself (for inner classes)
	protected ListPanel lp;

	
	//a listener
	protected ListListener el;
	
	
	//the main panel to store all lists
	private JPanel mainP;
	
	
	//to enable double clicked events
	protected boolean dbclick;
	
	
	
	public ListPanel(String chooseBText,String cancelBTex){
		super();
		mainP=new JPanel(new FlowLayout());
				
		
		JScrollPane centerSP=new JScrollPane(mainP);
		
		// Raises the unit increment so each scroll step moves further.
		centerSP.getVerticalScrollBar().setUnitIncrement(SCROLLSPEED);
		
		//layout
		setLayout(new BorderLayout());
		
		//center
		add(centerSP,"Center");

		
		//the south panel with buttons
		JPanel buttonP=new JPanel();
		
		// A null label leaves this button out; an empty label gets the default text.
		if (chooseBText!=null){	//did not just allow the cancel butten
			if (chooseBText.equals("")) chooseBText="Choose";
			
			//finish button
			JButton finB=new JButton(chooseBText);
			// lp is set only here, so subclasses built without a choose button must set it
			// themselves.
			this.lp=this;
			finB.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent event){
					if (el!=null) el.itemChoosen(new ListEvent(lp,getSelectedValue(),getSelectedIndex()));
				}
			});
			
			buttonP.add(finB);
		}
		
		if (cancelBTex!=null){  //did not just allow the finish button
			if (cancelBTex.equals("")) cancelBTex="Cancel";
			
			final JButton canB=new JButton(cancelBTex);
			canB.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent event){
					// Cancel reports a null value and index -1.
					if (el!=null) el.itemChoosen(new ListEvent(lp,null,-1));
				}
			});
			
			buttonP.add(canB);
		}
		
		// The south panel is added only if at least one button exists.
		if (chooseBText!=null || cancelBTex!=null) add(buttonP,"South");
		
		//double clicked is allowed
		dbclick=true;
	}
	
	
	
	//toggle double clicked
	public void setDoubleClick(boolean dbclick){
		this.dbclick=dbclick;
	}
	
	
	//add a list
	protected void addList(JComponent c){
		mainP.add(c);
		// refresh runs while the subclass constructor is still running, so subclass fields
		// assigned after addList are not yet set.
		refresh();
	}
	
	
	protected abstract void refresh();
	
		
	//return the selected value
	public abstract String getSelectedValue();
	
	
	//return the selected values of all
	public abstract String[] getSelectedValues();

	
	//return the selected index
	public abstract int getSelectedIndex();
	
	
	//return the selected indices of all
	public abstract int[] getSelectedIndices();

		
	//add a one listener
	public void addListListener(ListListener el){
		// Only one listener is kept; a later call replaces the earlier one.
		this.el=el;
	}
}
