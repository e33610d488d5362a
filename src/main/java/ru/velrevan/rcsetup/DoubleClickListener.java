package ru.velrevan.rcsetup;

import android.view.View;

public class DoubleClickListener implements View.OnClickListener
{
    /**
     * 300 ms expressed in nanoseconds.
     */
    private final long intervalNanos = 300000000;
    long lastClickTime = 0;

    public DoubleClickListener()
    {

    }

    public void onDoubleClick(View view)
    {

    }

    @Override
    public void onClick(View v)
    {
        long now = System.nanoTime();
        // nanoTime is monotonic, so clock changes don't affect the gap; onDoubleClick runs only when
        // this click comes within 300 ms of the previous one.
        if (now - lastClickTime < intervalNanos) {
            // second click within the interval
            onDoubleClick(v);
        }
        lastClickTime = now;

    }
}
