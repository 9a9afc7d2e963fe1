/*
 * Builds a form with the given title, adding an OK-type command, a CANCEL-type command and the
 * message text, each only when its string is non-null and non-empty. Whichever command is chosen,
 * commandAction calls startGame on the MIDlet passed in.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

class QuitDialog implements CommandListener {
    protected Form form;
    protected Command noCommand;
    protected Command yesCommand;
    public static final int CHOICE_FIRST = 0;
    public static final int CHOICE_SECOND = 1;
    public MIDlet midlet;

    public QuitDialog(MIDlet midlet, String message, String title, String yesLabel, String noLabel) {
        this.midlet = midlet;
        this.form = new Form(title);
        this.form.setCommandListener(this);
        if (!(yesLabel == null || yesLabel.equals(""))) {
            this.yesCommand = new Command(yesLabel, Command.OK, 1);
            this.form.addCommand(this.yesCommand);
        }
        if (noLabel != null && !noLabel.equals("")) {
            this.noCommand = new Command(noLabel, Command.CANCEL, 1);
            this.form.addCommand(this.noCommand);
        }
        if (message != null && !message.equals("")) {
            this.form.append(message);
        }
    }

    /**
     * The chosen command is not examined. The cast throws ClassCastException if the MIDlet is not
     * an InequalityNumple.
     */
    public void commandAction(Command command, Displayable displayable) {
        ((InequalityNumple) this.midlet).startGame();
    }
}
