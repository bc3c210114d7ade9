// Stand-in for the fragment library's result listener (not served here): takes the entries stored for a key.
package androidx.fragment.app;

public interface u_2 {
    void onResult(Object entry);
}
