package result;

import provider.MediaEntry;

// The outcome of AppUtils.resolveContentUris: code 0 with the entries found, 1 when the signature does not match.
public final class QueryResult {
    public final int code;
    public final MediaEntry[] entries;

    public QueryResult(int code, MediaEntry[] entries) {
        this.code = code;
        this.entries = entries;
    }
}
