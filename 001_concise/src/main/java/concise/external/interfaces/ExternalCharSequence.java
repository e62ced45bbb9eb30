package concise.external.interfaces;

/**
 * Interface for all ExternalCharSequence classes.
 */
public interface ExternalCharSequence {}
