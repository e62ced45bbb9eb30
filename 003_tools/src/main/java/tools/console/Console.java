/*
 * Output sink with normal and error channels, chainable through the returned console.
 */
package tools.console;

public interface Console {

	public Console append(String s);

	public Console appenderr(String s);

	public Console println(String s);

	public Console printerr(String s);

	public void clear();

}
