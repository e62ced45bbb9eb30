/*
 * Holds a mutable pair of integer ids, a source and a target.
 */
package concise.acts.parser;

class CopyPair{
	public int source;
	public int target;
	
	public CopyPair(int source, int target){
		this.source = source;
		this.target = target;
	}
}
