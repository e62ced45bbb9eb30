package tools.list;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.border.BevelBorder;

/**
 * A single list backed by a Vector that the add and remove methods edit in place.
 */
public class StringList extends ListPanel{

	private static final long serialVersionUID = -7784361157762841085L;
	
	
	//the main list
	private JList list;
	
	//the data of the list
	private Vector ldata;
	
	
	public StringList(){
		// No fixed width and no buttons.
		this(new Vector(),-1,null,null);
	}
	
	
	public StringList(Vector ldata){
		this(ldata,-1,null,null);
	}
	
	
	public StringList(Vector ldata,int width,String chooseBText,String cancelBTex){
		super(chooseBText,cancelBTex);
		// Without a choose button the superclass does not set lp, so it is set here.
		this.lp=this;
		
		//set the data
		this.ldata=ldata;
		
		//the main list
		list=new JList();
		if (width>0) list.setFixedCellWidth(width);
		list.setForeground(Color.blue);
		list.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		
		//listener to detect selected values
		list.addMouseListener(new MouseAdapter() {
			private int sind=-1;
		    public void mouseClicked(MouseEvent event) {
		        int ind=list.getSelectedIndex();
		        // With dbclick on, an item is chosen only when the same index is clicked twice in
		        // a row; sind then resets.
		        if (el!=null && (!dbclick || (ind==sind && ind!=-1))){
		        	el.itemChoosen(new ListEvent(lp,getSelectedValue(),getSelectedIndex()));
		        	sind=-1;
		        }else{
		        	sind=ind;
		        }
		    }
		});

		//add list to panel
		addList(list);
		
		//set list data
		setListData(ldata);
	}
	
	
	
	
	
	//set list data
	public void setListData(Vector ldata){
		// The given vector becomes the one addListData and removeListData edit.
		this.ldata=ldata;
		list.setListData(ldata);
		refresh();
	}
	
	
	
	//add one list data
	public void addListData(Object o,int ind){
		// Any index outside 0..size-1 appends, so -1 adds at the end.
		if (0<=ind && ind<ldata.size()) ldata.add(ind,o); else ldata.add(o);
		list.setListData(ldata);
		refresh();
	}
	
	
	//add list data to end
	public void addListData(Object o){
		addListData(o,-1);
	}
	
	
	//remove one list data
	public void removeListData(int ind){
		// An index out of range throws ArrayIndexOutOfBoundsException.
		ldata.remove(ind);
		list.setListData(ldata);
		refresh();
	}
	
	//set the selected index
	public void setSelectedIndex(int ind){
		list.setSelectedIndex(ind);
		list.validate();
	}
	
	
	//set the selected value
	public void setSelectedValue(String s){
		list.setSelectedValue(s,true);
		list.validate();
	}
	

	//refresh the listdata
	@Override
	public void refresh(){
		list.validate();
	}
	
	
	//return the selected index
	@Override
	public int getSelectedIndex(){
		return list.getSelectedIndex();
	}
	
	
	//return the selected indeces
	@Override
	public int[] getSelectedIndices(){
		return list.getSelectedIndices();
	}

	//set the selected indeces
	public void setSelectedIndices(int[] ind){
		list.setSelectedIndices(ind);
	}

	
	//return the selected value
	@Override
	public String getSelectedValue(){
		return (String)list.getSelectedValue();
	}
	
	
	//return the selected values
	@Override
	public String[] getSelectedValues(){
		Object[] values=list.getSelectedValues();
		// Throws ArrayStoreException if a selected element is not a String.
		return Arrays.copyOf(values,values.length,String[].class);
	}
	
	
	
	@Override
	public void addListListener(ListListener el){
		this.el=el;
	}
}
