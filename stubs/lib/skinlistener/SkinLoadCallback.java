// Stands in for the skin library's load listener (not served by the registries). Called members only.
package skinlistener;

public interface SkinLoadCallback {

    void onStart();

    void onSuccess();

    void onFailed(String errMsg);
}
