// Stand-in for the support library's android.support.v4.app.FragmentManager: a thin wrapper over the
// framework fragment manager.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager mManager;

    public FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    /** Shows the fragment in the given container, in place of what was there. */
    void replace(int containerViewId, Fragment fragment) {
        mManager.beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
        // Runs the transaction at once, unlike the library's asynchronous commit.
        mManager.executePendingTransactions();
    }
}
