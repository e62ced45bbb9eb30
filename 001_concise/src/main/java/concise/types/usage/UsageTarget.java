/*
 * Describes a usage target: a dot-separated path of names, the labels on its last element, and the
 * literal variables and usages defined for it. parse builds a target from text such as
 * "a.b=label". add writes the path into the session as a chain of typed sems and stores labels,
 * literal variables and usages under the final node, whose id becomes rootId. getUsageTargets
 * reads targets back from a root, and findTargets follows type-45 nodes down until each path ends.
 */
package concise.types.usage;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;

import tools.MyUtils;

public class UsageTarget {
    
    public static final String TOKEN = ":target>";
    public static final boolean ISREGISTERED = UsageTokenRegistry.register(UsageTarget.class, 55);
        
    /**
     * Path elements in order; getTargetString joins them with '.', so [a, b, c] gives "a.b.c" and
     * an empty path gives "".
     */
    private ArrayList<String> sequence = new ArrayList();
    private TargetLabels labels;
    private Usages usages = new Usages();
    private LitVars litVars = new LitVars();
    private String comment;
    
    /**
     * Session id of the node at the end of the path, set by add or while reading targets back.
     * Literal variables and usages are stored under it.
     */
    private int rootId;    
    

    public UsageTarget() {
        this(null);
    }

    public UsageTarget(String label) {
        labels = new TargetLabels();
        if(label != null) {
            labels.add(label);
        }
    }

    public TargetLabels getLabels() {
        return labels;
    }

    public void addLabel(String label) {
        labels.add(label);
    }

    public void addTargetLinkElement(String target) {
        sequence.add(target);
    }
    
    public String getTargetString() {
        String s = "";
        for(int i=0; i<sequence.size(); i++) {
            s += sequence.get(i);
            if(i<sequence.size()-1) {
                s += ".";
            }
        }
        return s;
    }

    public LitVars getLitVars() {
        return litVars;
    }
    
    public void addLitVar(String name, String targetLabel, UsageToken data) {
        litVars.addLitVar(name, targetLabel, data);
    }

    public LitVar getLitVar(String litVarName){
        return litVars.get(litVarName);
    }
    
    public Usages getUsages() {
        return usages;
    }
    
    
    public void addUsage(String typeDefName, String targetLabel, UsageToken data) {
        usages.addUsage(typeDefName, targetLabel, data);
    }
    
    public Usage getUsage(String typeDefName) {
        return usages.get(typeDefName);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    
    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }
      
    
    /**
     * Links each path element under the previous node with addTypedSem, typing inner elements 45
     * and the last 55, the id this class registers under. For "a.b" this gives root -a(45)-> n1
     * -b(55)-> n2. Labels go under n2, and literal variables and usages go under it through fields
     * 37 and 54, only when non-empty. With an empty path everything hangs off rootId itself.
     */
    public void add(Session sess, int rootId) throws TypeException{
        int targetId = rootId;
        for(int i=0; i<sequence.size(); i++) {
            int type = (i<sequence.size()-1) ? 45 : 55;
            targetId = sess.addTypedSem(targetId, sess.getNameId(sequence.get(i)), type);
        }
        labels.add(sess, targetId);
        setRootId(targetId);
        if(!litVars.isEmpty())
            litVars.add(sess, getRootId(), Integer.valueOf(37));
        if(!usages.isEmpty())
            usages.add(sess, getRootId(), 54);
    }
    
    
    /**
     * Starts one single-element target for each child that getChildrenExcludingType returns for
     * rootId, then lets findTargets extend the paths to their ends. Each finished target then
     * loads literal variables from field 37 and usages from field 54 of its end node, where those
     * exist.
     */
    public static ArrayList<UsageTarget> getUsageTargets(Session sess, int rootId) throws UsageException {
        ArrayList<UsageTarget> uts = new ArrayList();
        for(SimpleSem s : sess.getChildrenExcludingType(rootId)) {
            UsageTarget ut = new UsageTarget();
            ut.addTargetLinkElement(sess.getName(s.getField()));
            ut.setRootId(s.getEntry());
            uts.add(ut);
        }
        
        uts = findTargets(sess, uts);
        
        TreeMap<Integer, UsageTarget> targets = new TreeMap();
        TreeMap<Integer, ArrayList<String>> labelMap = new TreeMap();
        for(UsageTarget ut : uts) {
            TargetLabels l = ut.getLabels();
            Integer litsId = sess.getEntry(ut.getRootId(), 37);
            if(litsId != null)
                ut.getLitVars().get(sess, litsId.intValue());
            
            Integer usagesId = sess.getEntry(ut.getRootId(), 54);
            if(usagesId != null)
                ut.getUsages().get(sess, usagesId.intValue());
        }        
        
        return uts;
    }

    
    
    /**
     * A node typed 45 is an inner path node and must have at least one child, because the first
     * child is removed unchecked. That first child extends the current target. Every further child
     * gets a copy of the path so far, so a node with children b and c yields separate targets a.b
     * and a.c. Any other node ends its path and loads its labels. Recursion continues until a pass
     * finds no inner nodes, and finished targets come before deeper ones in the result.
     */
    public static ArrayList<UsageTarget> findTargets(Session sess, ArrayList<UsageTarget> uts) throws UsageException {
        ArrayList<UsageTarget> next = new ArrayList();
        ArrayList<UsageTarget> ret = new ArrayList();
                
        for(UsageTarget ut : uts) {
            int rootId = ut.getRootId();
            if(sess.getTypeId(rootId).intValue() == 45) {
                ArrayList<SimpleSem> children = sess.getChildrenExcludingType(rootId);
                SimpleSem sem = children.remove(0);
                for(SimpleSem s: children) {
                    UsageTarget utNew = new UsageTarget();
                    utNew.sequence = new ArrayList(ut.sequence);
                    utNew.addTargetLinkElement(sess.getName(s.getField()));
                    utNew.setRootId(s.getEntry());
                    next.add(utNew);
                }
                ut.addTargetLinkElement(sess.getName(sem.getField()));
                ut.setRootId(sem.getEntry());
                next.add(ut);
            } else {
                ut.labels = TargetLabels.get(sess, rootId);
                ret.add(ut);
            }
        }
        
        if(!next.isEmpty()) {
            ret.addAll(findTargets(sess, next));
        }
        
        return ret;
    }
        
    
    /**
     * Produces "path=labels", followed by " ! comment" only when a non-empty comment is set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getTargetString()).append("=").append(labels);
        if(comment != null && !comment.isEmpty()) {
            sb.append(" ! ").append(comment);
        }
        return sb.toString();
    }
    
    public String toFullString() {
        return toString() + "\n" + super.toString() + getLitVars();
    }

    
    
    
    /**
     * Splits at the first '='. Text after it is split on spaces into labels, each cleaned by
     * MyUtils.removeChars. Text before it is split on '.' into the path, and StringTokenizer drops
     * empty pieces, so "a..b" gives [a, b]. Example: "doc.title=head" gives path doc.title with
     * label head. A string without '=' throws TypeException.
     */
    public static UsageTarget parse(String targetString) throws TypeException {
        int ind = targetString.indexOf("=");
        if(ind < 0)
            throw new TypeException("Failed to parse the target definition from the string:"+targetString);
        
        UsageTarget ut = new UsageTarget();
        StringTokenizer tok = new StringTokenizer(targetString.substring(ind+1), " ");
        while(tok.hasMoreTokens()) {
            String label = MyUtils.removeChars(tok.nextToken(), 2, " \t#");
            ut.addLabel(label);
        }
        
        tok = new StringTokenizer(targetString.substring(0, ind), ".");
        while(tok.hasMoreTokens()){
            ut.addTargetLinkElement(tok.nextToken());
        }
        
        return ut;
    } 
       
        

}
