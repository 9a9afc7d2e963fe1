/*
 * A titled Form whose only command is OK. Pressing it calls `onResult(0)`, which restores the
 * screen from before `show` and then notifies any listener set through `setListener`.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form with one OK command, reported through onResult as 0.
 */
public class NetworkDialog extends DialogBase implements CommandListener {
   protected Form form;
   protected Command okCommand;

   public NetworkDialog(Display display, String title) {
      super(display);
      this.okCommand = new Command("确定", Command.OK, 1);
      this.form = new Form(title);
      this.form.setCommandListener(this);
      this.form.addCommand(this.okCommand);
   }

   public void setMessage(String message) {
      // Clears the form first, so a second `setMessage` replaces the text rather than adding to
      // it.
      this.form.deleteAll();
      this.form.append(message);
   }

   public void commandAction(Command command, Displayable displayable) {
      // Any other command added to the form is ignored.
      if (command == this.okCommand) {
         this.onResult(0);
      }

   }

   protected Displayable getDisplayable() {
      return this.form;
   }
}
