/*
 * Keeps one process-wide map from integer ids to elementary act instances, filled through register
 * and read through static lookups. Loading the impl package is triggered during class
 * initialization.
 */
package concise.acts;

import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.TreeSet;

import tools.MyUtils;

public class ElementaryActRegistry {
	private final static ElementaryActRegistry INSTANCE=new ElementaryActRegistry(); 
	/**
	 * Must be declared after INSTANCE: static fields initialize in order, so the map already
	 * exists when the impl package is loaded.
	 */
	private final static boolean ALLCLASSESREGISTERED =INSTANCE.registerAllClasses();
	private HashMap<Integer,ElementaryAct> idActMap;
	
	private ElementaryActRegistry(){
		idActMap=new HashMap<Integer,ElementaryAct>();
	}
	
	public static boolean register(int id, ElementaryAct ef){
		INSTANCE.idActMap.put(id, ef);
		return true;
	}
	public static TreeSet<Integer> getAllIds(){return new TreeSet<Integer>(INSTANCE.idActMap.keySet());}
	public static ElementaryAct getElementaryAct(int id){return INSTANCE.idActMap.get(id);}
	public static boolean containsElementaryAct(int id){return INSTANCE.idActMap.containsKey(id);}
	/**
	 * Ids are visited in ascending order, so an act bound to several ids is kept once under its
	 * smallest id and the result is sorted by that id; e.g. act A at 3 and 7 and act B at 5 give
	 * A(3), B(5).
	 */
	public static TreeSet<ElementaryAct> getAllElementaryActs(){
		final IdentityHashMap<ElementaryAct,Integer> actIds=new IdentityHashMap<ElementaryAct,Integer>();
		for(Integer id:getAllIds()){
			ElementaryAct act=INSTANCE.idActMap.get(id);
			if(!actIds.containsKey(act)) actIds.put(act, id);
		}
		TreeSet<ElementaryAct> acts=new TreeSet<ElementaryAct>(new Comparator<ElementaryAct>(){
			public int compare(ElementaryAct a, ElementaryAct b){return actIds.get(a).compareTo(actIds.get(b));}
		});
		acts.addAll(actIds.keySet());
		return acts;
	}

	/**
	 * registers all the classes that are inside the impl package of this class
	 * @return true if everything is ok
	 */
	private boolean registerAllClasses(){
		try {
			MyUtils.getClassesForPackage(ElementaryActRegistry.class.getPackage().getName()+".impl");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
