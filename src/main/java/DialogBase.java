/*
 * Base for screens shown over another. `show` records whatever is current and puts the subclass's
 * displayable in its place. `onResult` puts the recorded screen back before the listener runs, so
 * the listener already sees the old screen current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shown over the current screen; onResult puts that screen back, then tells the listener.
 */
public abstract class DialogBase {
   protected Display display;
   protected Displayable previous;
   protected PuzzleListener listener;

   public DialogBase(Display display) {
      this.display = display;
   }

   public void setListener(PuzzleListener listener) {
      this.listener = listener;
   }

   public void show() {
      // This is read again on every show, so a dialog that is shown again later returns to
      // whatever was current at that time.
      this.previous = this.display.getCurrent();
      this.display.setCurrent(this.getDisplayable());
   }

   protected void onResult(int result) {
      this.display.setCurrent(this.previous);
      if (this.listener != null) {
         this.listener.onDialogResult(this, result);
      }

   }

   protected abstract Displayable getDisplayable();
}
