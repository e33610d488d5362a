/*
 * Stand-in for the support library's fragment manager (unnamed in the app's code, which gets it
 * from f()): hands on to android.app.FragmentManager.
 */
package android.support.v4.a;

public class FragmentManager {

    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** The fragment with this id. */
    public h a(int id) {
        return (h) manager.findFragmentById(id);
    }
}
