// Stand-in for the image loader's request options, under the shortened name the adapters call.
package x0;

public class e_2 {
    int placeholder;

    public e_2 a(int placeholderResId) {
        placeholder = placeholderResId;
        return this;
    }

    /** An option of the real loader that this stand-in has no use for. */
    public e_2 c() {
        return this;
    }

    public int placeholder() {
        return placeholder;
    }
}
