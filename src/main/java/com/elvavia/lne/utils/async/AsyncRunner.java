/*
 * Runs a FinishableRunnable's run on a background thread through AsyncTask's serial executor, then
 * calls its finish on the main thread through the progress callback, so tasks queued by runAsync
 * run one at a time in submission order.
 */
package com.elvavia.lne.utils.async;

import android.os.AsyncTask;

public class AsyncRunner extends AsyncTask<FinishableRunnable, FinishableRunnable, Void>
{
    public static void runAsync( FinishableRunnable finishableRunnable )
    {
        new AsyncRunner().executeOnExecutor( SERIAL_EXECUTOR, finishableRunnable );
    }

    private AsyncRunner()
    {
        super();
    }

    @Override
    protected Void doInBackground( FinishableRunnable... params)
    {
        for (FinishableRunnable runnable : params)
        {
            runnable.run();
            // If run throws, this line is never reached and finish is never called.
            publishProgress( runnable );
        }
        
        return null;
    }

    @Override
    protected void onProgressUpdate(FinishableRunnable... values )
    {
        for (FinishableRunnable runnable : values)
        {
            runnable.finish();
        }
    }
}
