/*
 * Stand-in for the support library's alert dialog (shortened name f) and its builder f.a: hands on
 * to android.app.AlertDialog.
 */
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class f extends AlertDialog {

    protected f(Context context) {
        super(context);
    }

    public static class a {

        private final f dialog;

        public a(Context context) {
            dialog = new f(context);
        }

        public a a(View view) {
            dialog.setView(view);
            return this;
        }

        public a a(int titleRes) {
            dialog.setTitle(titleRes);
            return this;
        }

        public a a(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        /** The positive button; any button closes the dialog after its listener. */
        public a a(int textRes, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textRes), listener);
            return this;
        }

        public a b(int textRes, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textRes), listener);
            return this;
        }

        /** A list of the array's items: a click passes its index to the listener and closes. */
        public a c(int arrayRes, final DialogInterface.OnClickListener listener) {
            Context context = dialog.getContext();
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1,
                    context.getResources().getTextArray(arrayRes)));
            list.setOnItemClickListener((parent, view, position, id) -> {
                listener.onClick(dialog, position);
                dialog.dismiss();
            });
            dialog.setView(list);
            return this;
        }

        public f a() {
            return dialog;
        }
    }
}
