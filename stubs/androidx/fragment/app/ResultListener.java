// Stand-in for the fragment library's result listener (not served here): takes the entries stored for a key.
package androidx.fragment.app;

public interface ResultListener {
    void onResult(Object entry);
}
