/*
 * Pairs two result views that are handed over together: a raw Object array and an ExternalArray.
 * The constructor stores both references as given, and the getters return them unchanged.
 */
package concise.external.functions;

import concise.external.objects.ExternalArray;

public class ExternalFunResult {

    private Object[] internalResults;
    private ExternalArray externalResults;

    public ExternalFunResult(Object[] internalResults, ExternalArray externalResults) {
        this.internalResults = internalResults;
        this.externalResults = externalResults;
    }

    public ExternalArray getExternalResults() {
        return externalResults;
    }

    public Object[] getInternalResults() {
        return internalResults;
    }
}
