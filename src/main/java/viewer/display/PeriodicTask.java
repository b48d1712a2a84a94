/*
 * Base class for work that runs repeatedly on a shared java.util.Timer while the task is active.
 * setActive(true) schedules a Ticker tagged with a fresh epoch. Any later change of epoch, whether
 * from setActive or from destroy, makes that Ticker cancel itself on its next run. For example,
 * activating at epoch 1000 and deactivating at 1500 gives the Ticker holding 1000 a mismatch, so
 * it cancels.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PeriodicTask implements Destroyable
{
  protected PeriodicTask(final long delay,
                         final long period,
                         final Timer timer)
  {
    this.delay = delay;
    this.period = period;
    this.timer = timer;
  }

  @Override
  public void destroy()
  {
    epoch = System.currentTimeMillis();
  }

  protected abstract void tick();

  protected void onStart()
  {
  }

  protected void onStop()
  {
  }

  protected final void setActive(final boolean active)
  {
    if(active != this.active)
    {
      epoch = System.currentTimeMillis();
      if(active)
      {
        timer.scheduleAtFixedRate(new Ticker(epoch), delay, period);
        onStart();
      }
      else
      {
        onStop();
      }
      this.active = active;
      // purge removes cancelled tasks from the timer's queue.
      timer.purge();
    }
  }

  private class Ticker extends TimerTask
  {
    private Ticker(final long epoch)
    {
      this.epoch = epoch;
    }

    @Override
    public void run()
    {
      if(PeriodicTask.this.epoch != epoch)
      {
        cancel();
        return;
      }
      tick();
    }

    private final long epoch;
  }

  private final Timer timer;
  private final long delay;
  private final long period;

  /**
   * volatile so that Ticker runs on the timer thread see the latest epoch.
   */
  private volatile long epoch;
  private volatile boolean active;
}
