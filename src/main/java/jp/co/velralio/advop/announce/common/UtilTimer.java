package jp.co.velralio.advop.announce.common;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer that runs runnable once, timeout ms after start(), unless stop() comes first.
 */
public class UtilTimer {
    private long timeout;
    private Timer timer;
    private TimerTask task;
    private Runnable runnable;
    private boolean running = false;
    private String TAG;
    private Object lock = new Object();

    public UtilTimer(Runnable runnable, long timeout, String className) {
        this.timeout = timeout;
        this.runnable = runnable;
        this.TAG = Tag.PREFIX + className + ":";
    }

    public void start() {
        synchronized(lock) {
            Log.d(TAG, "start");
            running = true;
            // Restarting cancels the pending run, so the full timeout counts again.
            if (timer != null) {
                timer.cancel();
            }
            // Daemon thread, so a pending run does not keep the process alive.
            timer = new Timer(true);
            task = new UtilTimerTask();
            timer.schedule(task, timeout);
        }
    }
    public void stop() {
        synchronized(lock) {
            Log.d(TAG, "stop");
            running = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }
    private class UtilTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.d(TAG, "run UtilTimerTask");
            synchronized(lock) {
                // Checked under the lock, so a racing stop() skips the run and a racing start()
                // leaves it to the new task. The runnable also holds the lock, so it must not wait
                // on a thread calling start, stop or isRunning.
                if(running && task == this) {
                    runnable.run();
                    running = false;
                }
            }
        }
        
    }
}
