/*
 * Shows a message in a form with two commands and reports the choice to DialogBase through
 * onResult, as RESULT_YES (0) or RESULT_NO (1). getDisplayable exposes the form to the base class.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class YesNoDialog extends DialogBase implements CommandListener {
   public static final int RESULT_YES = 0;
   public static final int RESULT_NO = 1;
   protected Form form;
   protected Command noCommand;
   protected Command yesCommand;

   public YesNoDialog(Display display, String message) {
      this(display, message, null, null, null);
   }

   /**
    * Null labels fall back to built-in defaults and a null message to empty text; the title goes
    * to Form unchanged, even when null.
    */
   public YesNoDialog(Display display, String message, String title, String yesLabel, String noLabel) {
      super(display);
      if (yesLabel == null) {
         yesLabel = "是";
      }

      if (noLabel == null) {
         noLabel = "否";
      }

      if (message == null) {
         message = "";
      }

      this.yesCommand = new Command(yesLabel, Command.OK, 1);
      this.noCommand = new Command(noLabel, Command.CANCEL, 1);
      this.form = new Form(title);
      this.form.setCommandListener(this);
      this.form.addCommand(this.yesCommand);
      this.form.addCommand(this.noCommand);
      this.form.append(message);
   }

   /**
    * Commands are matched by identity against the two created here; any other command is ignored.
    */
   public void commandAction(Command command, Displayable displayable) {
      if (command == this.yesCommand) {
         this.onResult(RESULT_YES);
      } else if (command == this.noCommand) {
         this.onResult(RESULT_NO);
      }

   }

   protected Displayable getDisplayable() {
      return this.form;
   }
}
