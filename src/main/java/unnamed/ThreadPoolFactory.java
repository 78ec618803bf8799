/*
 * The priority is read as each thread starts, so a change applies only to threads started
 * afterwards; the default of 0 is Android's normal priority.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/** Makes threads that run at the given Android thread priority. */
public final class ThreadPoolFactory implements ThreadFactory {
    public int priority;

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(() -> {
            Process.setThreadPriority(priority);
            runnable.run();
        });
    }
}
