package request;

import java.util.List;

// Names a content provider, the package that must own it, the query it is sent, and the certificate sets
// it must be signed with: given in certificates, or (when that is null) read from the array certificatesResId.
public final class ProviderRequest {
    public final String authority;
    public final String packageName;
    public final String query;
    public final List<List<byte[]>> certificates;
    public final int certificatesResId;

    public ProviderRequest(String authority, String packageName, String query,
                           List<List<byte[]>> certificates, int certificatesResId) {
        this.authority = authority;
        this.packageName = packageName;
        this.query = query;
        this.certificates = certificates;
        this.certificatesResId = certificatesResId;
    }
}
