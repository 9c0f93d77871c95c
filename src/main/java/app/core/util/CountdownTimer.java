/*
 * Fires a callback once a set number of one-second ticks pass with no further start call.
 * startTimer raises a reset request and, if no worker thread is running, starts one. The worker
 * counts ticks, restarts the count whenever a reset is pending, and then posts onTimeout to the
 * handler made in the constructor. The fields are shared between the calling thread and the
 * worker.
 */
package app.core.util;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class CountdownTimer {

  @NotNull
  public final Function0<Unit> onTimeout;

  @NotNull
  public final Handler handler;

  /**
   * Number of ticks to count before the callback is posted.
   */
  public int timeoutSeconds;

  public int elapsed;

  /**
   * Raised by each startTimer call and consumed by the worker's next tick.
   */
  public boolean resetRequested;

  /**
   * True while a worker thread is alive; it stops a second thread from being started.
   */
  public boolean running;

  // 每秒计数一次；重置请求会把计数归 1，计满 timeoutSeconds 后在 handler 上回调
  public final synchronized void startTimer() {
      resetRequested = true;

      if (!running) {
          final CountdownTimer that = this;

          Thread timerThread = new Thread(new Runnable() {

              private <T extends Throwable> T sneakyThrow(Throwable t) throws T {
                  throw (T) t;
              }

              @Override
              public void run() {
                  try {
                      // With timeoutSeconds 3 and one call, tick 1 consumes the reset and sets
                      // elapsed to 1, and ticks 2 and 3 bring it to 3, so the callback is posted
                      // about 3 seconds after the call; a value of 1 or less still waits for one
                      // tick.
                      do {
                          Thread.sleep(1000);
                          if (!that.running) {
                              break;
                          }

                          if (that.resetRequested) {
                              that.elapsed = 1;
                              that.resetRequested = false;
                          } else {
                              that.elapsed += 1;
                          }
                      } while (that.elapsed < that.timeoutSeconds);

                      if (that.running) {
                          that.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 调用超时回调
                                    that.onTimeout.invoke();
                            }
                        });
                      }
                      // This lock is the one startTimer holds, so a call arriving now is either
                      // seen here as a pending reset or finds running false and starts its own
                      // thread.
                      synchronized (that) {
                          that.running = false;
                          // A call that came after the last tick starts the count again.
                          if (that.resetRequested) that.startTimer();
                      }
                  } catch (InterruptedException e) {
                      // The checked interrupt is rethrown without a throws clause, which ends the
                      // worker thread.
                      sneakyThrow(e);
                  }
              }
          });
          timerThread.start();
          // This is set after start; the worker first reads running only after its one-second
          // sleep.
          running = true;
      }
  }
  public CountdownTimer(int timeoutSeconds, @NotNull Function0<Unit> onTimeout) {
      super();
      this.timeoutSeconds = timeoutSeconds;
      this.onTimeout = onTimeout;
      // Handler() binds to the Looper of the constructing thread, so the timer must be built on a
      // thread that has one, and onTimeout runs on that thread.
      this.handler = new Handler();
  }
}
