/*
 * Stand-in for the support library's dialog fragment (shortened name g): hands on to
 * android.app.DialogFragment, which h extends; shown, it shows the dialog that c(Bundle) builds.
 */
package android.support.v4.a;

import android.app.Dialog;
import android.os.Bundle;

public class g extends h {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void a(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }

    public void b(boolean cancelable) {
        setCancelable(cancelable);
    }
}
