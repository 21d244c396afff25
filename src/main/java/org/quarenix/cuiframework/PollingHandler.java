/*
 * Posts a delayed message to itself every intervalMs and, each time one arrives, asks a weakly
 * held Repeatable whether to go on. Polling stops once shouldRepeat returns false or the target
 * has been collected. Nothing is posted until start is called, and each call to start begins its
 * own chain.
 */
package org.quarenix.cuiframework;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class PollingHandler extends Handler
{
    private WeakReference target;
    private int intervalMs;

    public PollingHandler(Repeatable target, int delayMs)
    {
        this.target=new WeakReference(target);
        intervalMs=delayMs;
    }

    private void scheduleNext()
    {
        boolean b=sendEmptyMessageDelayed(1, intervalMs);
        assert(b);
    }

    public void start()
    {
        scheduleNext();
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what==1)
        {
            Repeatable listener=(Repeatable)target.get();
            boolean repeating=listener!=null && listener.shouldRepeat();
            if (repeating)
                scheduleNext();
        }
        super.handleMessage(msg);
    }
}
