/*
 * Builds an implicit List with two entries and an exit command, and handles its commands. Exit
 * calls `exitApp`. The list's select command starts the game for entry 0 and opens the rules
 * dialog for any other entry.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Start menu shown when there is no saved game.
 */
public class MainMidlet implements CommandListener {
   /**
    * A static handle that the tests compare against the shown menu; this class never assigns it.
    */
   static MainMidlet instance;
   List menu;
   private InequalityNumple midlet;
   private Command exitCommand;

   public MainMidlet(InequalityNumple midlet) {
      this.midlet = midlet;
      this.menu = new List("不等式数独", List.IMPLICIT);
      this.menu.append("开始游戏", null);
      this.menu.append("游戏提示", null);
      this.exitCommand = new Command("退出", Command.EXIT, 1);
      this.menu.addCommand(this.exitCommand);
      this.menu.setCommandListener(this);
   }

   /**
    * Commands are matched by reference, so only this exit command and the List's own select
    * command do anything.
    */
   public void commandAction(Command command, Displayable displayable) {
      if (command == this.exitCommand) {
         this.midlet.exitApp();
      } else if (command == List.SELECT_COMMAND) {
         if (this.menu.getSelectedIndex() == 0) {
            this.midlet.startGame();
         } else {
            this.midlet.showRulesDialog();
         }
      }

   }
}
