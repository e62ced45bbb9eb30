package tools.math;

import java.util.Iterator;

/**
 * Named set with union and cut, printable as "S:={1;2}" or as an ampl table.
 */
public abstract class AbstractSet implements  Iterable{
	
	//the name of this set
	protected String name;
	
	
	public AbstractSet(){
		this("");
	}
	
	public AbstractSet(String name){
		super();
		this.name=name;	
	}
	
	
	
	public String getName(){
		return name;
	}
	
	
	public void setName(String name){
		this.name=name;
	}
	
		
	public abstract Iterator iterator();	
	public abstract boolean contains(Object o);
	public abstract AbstractSet union(AbstractSet set);
	public abstract AbstractSet cut(AbstractSet set);
	
	
	@Override
	public String toString(){
		StringBuilder buf=new StringBuilder();
		// name must not be null; with an empty name only the elements joined by ";" are printed,
		// without braces.
		if (!name.equals("")){
			buf.append(name).append(":={");
		}
		
		//go trough the set
		Iterator it=iterator();
		// Checked first so an empty set leaves no separator to trim.
		if (it.hasNext()){
			//add all elements
			while (it.hasNext()){
				buf.append(it.next()).append(";");
			}
			//delete last ";"
			buf.delete(buf.length()-1, buf.length());
		}
		
		if (!name.equals("")){
			buf.append("}");
		}
		
		return buf.toString();
	}

	public String toAmplString(){
		StringBuilder buf=new StringBuilder();
		//add the ampl extension
		buf.append("ampl.tab 1\n");
		
		if (!name.equals("")){
			buf.append(name).append("\n");
		}
		
		//go trough the set
		Iterator it=iterator();
		if (it.hasNext()){
			//add all elements
			while (it.hasNext()){
				buf.append(it.next()).append("\n");
			}
			//delete last "\n"
			buf.delete(buf.length()-1, buf.length());
		}
		
		return buf.toString();
	}
	
	
}
