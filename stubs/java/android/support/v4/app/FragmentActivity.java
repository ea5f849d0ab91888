// Stand-in for the support library's android.support.v4.app.FragmentActivity: an Activity whose
// getSupportFragmentManager() wraps the framework fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on every call; the library returns the same manager each time.
        return new FragmentManager(getFragmentManager());
    }
}
