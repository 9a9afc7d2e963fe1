/**
 * Told the result of a dialog once the screen under it is back.
 */
public interface PuzzleListener {
   /**
    * `result` is the value passed to `onResult`; NetworkDialog's OK passes 0.
    */
   void onDialogResult(DialogBase dialog, int result);
}
