// Stand-in for the support library's android.support.v4.app.Fragment (not served by any registry):
// the framework fragment already has onAttach(Context), getContext() and the options menu.
package android.support.v4.app;

/**
 * Unlike the library's Fragment, this one extends the framework fragment.
 */
public class Fragment extends android.app.Fragment {
}
