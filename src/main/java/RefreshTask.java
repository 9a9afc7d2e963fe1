/*
 * A TimerTask whose every run calls `requestReload` on the canvas given at construction, so the
 * timer that schedules it sets the pace.
 */
import java.util.TimerTask;

/**
 * The one-second clock: each run is a reload event on the canvas.
 */
public class RefreshTask extends TimerTask {
   private InequalityPuzzleCanvas canvas;

   public RefreshTask(InequalityPuzzleCanvas canvas) {
      this.canvas = canvas;
   }

   public void run() {
      this.canvas.requestReload();
   }
}
