/*
 * Underlined text that works as a link. Touching it applies the bold list style as press feedback.
 * When the touch ends or is cancelled, it restores the normal style; only a touch that ends passes
 * the view's tag text to SetupDatabase.sendThanks.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ThankTextView extends TextView {

    public ThankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPaintFlags(this.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        setTextAppearance(getContext(), R.style.label_listitembold);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // do nothing
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        setTextAppearance(getContext(), R.style.label_listitem);
                        // A tag must be set on the view, because its toString value is what gets
                        // sent.
                        if (event.getAction() == MotionEvent.ACTION_UP)
                            SetupDatabase.sendThanks(getContext(), getTag().toString());
                        break;
                    }
                }
                // Every event is consumed, so ordinary click listeners attached to this view never
                // fire.
                return true;
            }
        });
    }

}
