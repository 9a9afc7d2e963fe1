/*
 * A Canvas that clears to white and draws `game.vendor` in black, its top edge at mid-height and
 * centred horizontally. `frame` is stored but `paint` does not read it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * White start screen with the vendor name.
 */
public class SplashCanvas extends Canvas {
   int frame;
   private PuzzleData game;

   public SplashCanvas(PuzzleData game, int frame) {
      this.game = game;
      this.frame = frame;
   }

   protected void paint(Graphics graphics) {
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(0, 0, 0);
      graphics.drawString(this.game.vendor, this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
   }
}
