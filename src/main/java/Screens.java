/*
 * A static holder: `mainCanvas.startScreen` is the shared slot the tests poll to find the launched
 * game.
 */
import javax.microedition.lcdui.Displayable;

/**
 * startScreen is the game canvas, the screen a refused answer returns to.
 */
public class Screens {
   static Screens mainCanvas = new Screens();
   Displayable startScreen;
}
