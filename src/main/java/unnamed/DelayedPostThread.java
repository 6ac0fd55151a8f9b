/*
 * Sleeps for the set delay on its own thread, then hands the target a fixed RequestKey (1065, 2)
 * through restoreState from the finally block.
 */
package unnamed;

public final class DelayedPostThread extends Thread {

  private Restorable target;
  private long delay;

  public DelayedPostThread(Restorable target) {
    this.target = target;
    // 2 seconds
    this.delay = 2000L;
  }

  public final void run() {
    try {
      Thread.sleep(delay);
    } catch (InterruptedException ex) {
      return;
    } finally {
      RequestKey k = 
        new RequestKey(1065, 2, null, false, false);

      this.target.restoreState(k);
    }
  }
}
