/*
 * Declares an empty public class with no members.
 */
package concise.develop;

public class SemanticMemory_old
{
}
