/*
 * Pending task that holds either an EditText or a ReadyCallback through a weak reference and picks
 * its action from the mode the constructor sets. execute() handles both cases: mode 0 passes the
 * EditText to TextProcessor.process with 1, and mode 1 calls onReady. run() acts only in mode 1.
 */
package unnamed;

import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Task that holds its target only weakly, so the target can be collected
 * while the task is still pending.
 */
public final class WeakTaskRunnable extends PendingTask
{
    public final int mode;
    public final WeakReference<?> ownerRef;

    /**
     * Stores an EditText reference.
     */
    public WeakTaskRunnable(final EditText view)
    {
        super();
        this.mode = 0;
        this.ownerRef = new WeakReference<EditText>(view);
    }

    /**
     * Stores a ReadyCallback reference.
     */
    public WeakTaskRunnable(final ReadyCallback task)
    {
        super();
        this.mode = 1;
        this.ownerRef = new WeakReference<ReadyCallback>(task);
    }

    @Override
    public final void execute()
    {
        switch (mode)
        {
            case 0:
            {
                final EditText view = (EditText) ownerRef.get();
                TextProcessor.process(view, 1);
                break;
            }
            default:
            {
                final ReadyCallback task = (ReadyCallback) ownerRef.get();
                // A collected callback gives null, and in that case the task does nothing.
                if (task != null)
                {
                    task.onReady();
                }
                break;
            }
        }
    }

    @Override
    public void run()
    {
        // In mode 0, run() does nothing; the EditText work happens only through execute().
        switch (mode)
        {
            case 1:
            {
                final ReadyCallback task = (ReadyCallback) ownerRef.get();
                if (task != null)
                {
                    task.onReady();
                }
                break;
            }
            default:
                break;
        }
    }
}
