package concise.develop;

/**
 * An empty public class with no members.
 */
public class Misc {}
