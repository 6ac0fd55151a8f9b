/*
 * Tracks requests in flight and their progress display. start and finish count nested requests in
 * depth, and keep the canvas busy flag set while depth is above zero. stop clears the count and
 * the flag at once. advance moves to the next caption, clamped at the last, and shows it only
 * while the app is shown. restart shows the first caption unconditionally.
 */
package unnamed;

/**
 * Helper class for managing the state transitions initiated by
 * request-sent/response-received.
 */
public final class RequestGuard {
  public BankingClient owner;

  private int frame = 0;

  /**
   * Four captions, so percent runs 25, 50, 75 and 100 as frame moves from 0 to 3.
   */
  private String[] frames = { Messages.get(111), Messages.get(112),
      Messages.get(112), Messages.get(112), };
  
  private AppImage image;

  public int depth = 0;

  public RequestGuard(ClientMidlet client) {
    try {
      image = AppState.getApp().loadImage("progress.png");
    } catch (Exception ex) {
      // runs on without the progress image
    }
  }

  public final void reset() {
    this.frame = 0;
  }

  public final void advance() {
    frame++;

    if (frame >= frames.length) {
      // Further advance calls keep showing the last caption at 100 percent.
      frame = frames.length - 1;
    }

    if (AppState.isShown()) {
      ProgressDisplay.show(frames[frame], getPercent(), image);
    }
  }
  
  public final void restart() {
    this.frame = 0;
    ProgressDisplay.show(frames[frame], getPercent(), image);
  }
  
  private int getPercent() {
    int percent;
    
    // A single caption shows a fixed 5 percent instead of 100.
    if (frames.length == 1)
      percent = 5;
    else
      percent = 100 * (frame + 1) / frames.length;
    
    return percent;
  }

  public final void stop() {
    this.depth = 0;

    AppState.getCanvas().busy = false;
  }

  public final void start() {
    this.depth ++;
    
    if (this.depth != 0) {
      AppState.getCanvas().busy = true;
    }
  }
  
  public final void finish() {
    // A finish call without a matching start leaves depth at 0 instead of going negative.
    if (this.depth > 0) {
      this.depth --;
    }
    
    if (this.depth == 0) {
      AppState.getCanvas().busy = false;
    }
  }
}
