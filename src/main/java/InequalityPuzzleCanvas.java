/*
 * Runs a game for a 7x7 number puzzle with inequality marks as a state machine on an MIDP canvas,
 * with screenState picking the screen: the intro and network wait, start screen, title menu, level
 * list, board, in-game menu, and several confirm and result panels. Key presses and releases,
 * soft-key commands and reload events from requestReload all go through handleEvent, which
 * dispatches on screenState. paint dispatches on the same value, draws into an off-screen back
 * buffer, then copies that buffer to the display. Handlers change screenState, swap the image set
 * for the next screen, and then call repaintFrame to redraw the whole screen or
 * repaintBufferedFrame to show what they drew straight into the buffer. Puzzle loading runs on a
 * new thread through run, while the handlers of waiting screens count seconds in
 * gameContext.waitCount and report a timeout once it passes 30. Subclasses supply the board
 * screen, its images, saving and loading, and the clock tick.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class InequalityPuzzleCanvas extends Canvas
    implements CommandListener, PuzzleListener, Runnable {

  public static final boolean debugLayout = false;
  public static final boolean debugPaint = false;
  public static final boolean debugInput = false;
  public static final boolean traceEnabled = true;

  public static final int MODE_ONE = 1;

  /**
   * Cleared when a puzzle is restarted and sent with the answer in submitAnswer.
   */
  protected int playTime;
  /**
   * Set to fullRepaint (0) every time this class moves to the board screen; cursorRepaint and
   * digitRepaint hold the two other values, 1 and 2.
   */
  protected int boardRepaint;
  protected int fullRepaint;
  protected int cursorRepaint;
  protected int digitRepaint;

  /**
   * Screen numbers as paint and handleEvent use them: 0 intro/wait, 1 start, 2 title menu, 3 level
   * list, 4 board, 5 game menu, 6 save confirm, 7 restart confirm, 8 back-to-title confirm, 9 save
   * done, 10 correct, 11 correct with submit, 12 wrong, 13 submit results, 14 hint, 15 hint
   * confirm.
   */
  protected byte screenState;
  /**
   * Set before each move to screen 4: 1 for a newly loaded or restarted puzzle, 4 when coming back
   * from the menu or a save, 5 after loading a save or leaving the hint screen.
   */
  protected byte pendingScreen;
  /**
   * Chooses where the save panels go next: 1 leads back to the game menu and 2 back to the board.
   */
  protected byte menuChoice;
  /**
   * Set when the hint screen is left, so that a "no" on the back-to-title panel returns to the
   * board instead of the game menu.
   */
  protected boolean resumeFlag;
  /**
   * Picks the start button sprite row: 0 draws the normal row and 1 the pressed row.
   */
  protected byte startButtonIndex;

  /**
   * Title menu row from 0 to 2: 0 opens the level list, 1 loads the saved game, 2 shows help.
   */
  protected short menuIndex;
  /**
   * Set to 1 by a press so the next paint draws the pressed highlight, and paintTitleMenu puts it
   * back to 0 after that one frame.
   */
  protected byte menuPhase;

  protected short headerScroll;
  /**
   * Number of levels, taken from gameContext.levels by computeLayout.
   */
  protected short totalItems;
  protected short pageSize;

  protected short listHeight;
  protected short thumbHeight;
  /**
   * Pixels the scrollbar thumb moves for each step of scrollOffset.
   */
  protected short scrollUnit;
  /**
   * The fields from here to scrollOffset are 1-based, except scrollOffset; selectedIndex always
   * equals pageStartIndex + rowInPage - 1.
   */
  protected short pageStartIndex;
  protected short rowInPage;
  protected short selectedIndex;
  /**
   * Rows scrolled past the first page; it starts at 0 and rises with pageStartIndex.
   */
  protected short scrollOffset;

  /**
   * When 1, paintLevelList draws the selected row on a blue bar once to show a press, then clears
   * it.
   */
  protected byte highlightFlag;
  /**
   * Same one-frame pressed flag for the game menu highlight.
   */
  protected byte highlightDirty;
  /**
   * Game menu row from 0 to 4, reset to 0 when leaving the board for the title.
   */
  protected byte subCursor;
  /**
   * Selected button of a yes/no pair: 0 is the left (yes) button and 1 the right (no) button;
   * paintGameMenu resets it to 0, so each panel opened from the menu starts on yes.
   */
  protected byte toggleState;

  protected PuzzleData gameContext;
  protected boolean pendingRefresh;
  /**
   * Last "H:M:S" stamp from currentTimeStamp or checkTimeChanged; handlers ignore a second confirm
   * while the stamp has not moved on.
   */
  protected String lastTimeStamp;
  /**
   * True only while repaintFrame or repaintBufferedFrame is waiting for the paint; paintHeaderText
   * and paintLoadProgress draw nothing while it is set.
   */
  protected boolean isRendering;
  protected Timer timer;
  protected RefreshTask clockTask;

  final int canvasWidth;
  final int canvasHeight;
  /**
   * Every screen is drawn here first and then copied to the display as a whole.
   */
  Image backBuffer;
  protected Graphics backGraphics;

  protected final int holdX;
  protected final int holdY;
  /**
   * When true, paint only copies the existing buffer and skips drawing the screen again.
   */
  protected boolean showBuffer;
  protected boolean started;

  InequalityNumple midlet;
  protected String lastMessage;
  /**
   * Cleared at the start of fetchPuzzle and set again on each exit path, so a second confirm
   * cannot start a parallel load.
   */
  boolean readyForLoad;

  Image menuBoxImage;
  Image menuBtn1Image;
  Image menuBtn3Image;
  Image menuBtn2Image;

  /**
   * Event kinds passed to handleEvent. The two negative soft-key codes below are compared with raw
   * key codes, and commandAction sends them as release events, so command buttons and keys take
   * the same path.
   */
  static byte eventPress = 0;
  static byte eventRelease = 1;
  static byte eventReload = 2;
  static byte softKeyLeft = -39;
  static byte softKeyRight = -40;

  boolean showIntro;
  boolean blinkOn;

  Image startBgImage;
  Image startButtonImage;
  Image rankingImage;

  Image pushmanImage;
  Image menuItem1Image;
  Image menuItem2Image;
  Image menuItem3Image;
  Image titleTopImage;

  /**
   * Read from the record store in the constructor; when false, title menu navigation skips row 1.
   */
  protected boolean hasSavedData;
  protected boolean menuDrawn;
  protected boolean ready;
  Image listBgImage;
  Image timeLabelImage;
  Image levelLabelImage;
  protected boolean skipRefresh;
  boolean softKeysPending;

  /**
   * Same corner as the literal 42, 57 used to place the panel images of the dialog screens.
   */
  static final int panelX = 42;
  static final int panelY = 57;

  Image yesNoImage;
  Image yesNoReturnImage1;
  Image yesNoReturnImage2;

  Image spareImage1;
  Image spareImage2;
  Image spareImage3;
  Image cachedImage;
  Image thumbImage;
  Image gridImage;
  Image pieceImage;

  Command leftCommand = null;
  Command rightCommand = null;

  /**
   * onDialogResult tells these dialogs apart by identity, so each must be the instance that was
   * shown.
   */
  protected YesNoDialog confirmDialog;
  protected NetworkDialog networkDialog;
  protected YesNoDialog quitDialog;
  protected NetworkDialog alertDialog;
  protected NetworkDialog pendingDialog;

  public InequalityPuzzleCanvas(InequalityNumple numple, PuzzleData gameContext) {
    this.canvasWidth = getWidth();
    this.canvasHeight = getHeight();
    // The buffer matches the canvas size, which is also the clip that drawSprite restores.
    this.backBuffer = Image.createImage(canvasWidth, canvasHeight);
    this.backGraphics = backBuffer.getGraphics();
    this.playTime = 0;
    this.holdX = 0;
    this.holdY = 0;
    this.showBuffer = false;
    this.lastMessage = "";
    this.readyForLoad = true;
    this.boardRepaint = 0;
    this.fullRepaint = 0;
    this.cursorRepaint = 1;
    this.digitRepaint = 2;
    this.screenState = 0;
    // pendingScreen starts at 1 to match a newly loaded puzzle.
    this.pendingScreen = 1;
    this.showIntro = true;
    this.blinkOn = false;
    this.startButtonIndex = 0;
    this.menuIndex = 0;
    this.menuPhase = 0;
    this.headerScroll = 0;
    this.hasSavedData = false;
    this.menuDrawn = false;
    this.ready = true;
    this.highlightFlag = 0;
    this.highlightDirty = 0;
    this.skipRefresh = false;
    this.softKeysPending = true;
    this.subCursor = 0;
    this.toggleState = 0;
    this.pendingRefresh = false;
    this.isRendering = false;
    this.leftCommand = null;
    this.rightCommand = null;
    this.gameContext = gameContext;
    DataInputStream input = null;
    RecordStore store = null;
    try {
      // Opens the store and creates it if it does not exist; only the first byte of record 1 is
      // read, as savedProgress, and a value above zero means a saved game exists.
      store = RecordStore.openRecordStore("scratchpad3", true);
      if (store.getNumRecords() > 0) {
        byte[] record = store.getRecord(1);
        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
        input = new DataInputStream(bytes);
        gameContext.savedProgress = input.readByte();
      }
      else {
        // An empty store means no save yet.
        gameContext.savedProgress = 0;
      }
      if (gameContext.savedProgress <= 0)
        this.hasSavedData = false;
      else {
        this.hasSavedData = true;
      }
      if (input != null)
        input.close();
    }
    catch (IOException e) {
      if (input != null)
        try {
          input.close(); } catch (IOException closeError) {
        }
      this.hasSavedData = false;
    } catch (Exception e) {
    } finally {
      // The store is closed on every path, and errors from closing are ignored.
      if (store != null)
        try {
          store.closeRecordStore(); } catch (Exception closeError) {
        }
    }
    this.midlet = numple;
    // Start screen images are loaded now because screen 1 follows the intro without any other
    // loading step.
    loadStartImages();
    // An empty label removes the left command; the right key starts as exit.
    setSoftKey(softKeyLeft, "");
    setSoftKey(softKeyRight, "退出");
  }

  protected void computeLayout()
  {
    // Shows six rows at a time on an 84-pixel track. With more levels than rows, i is the number
    // of scroll steps. For 20 levels i is 14, scrollUnit is 84/15 = 5, and thumbHeight is 5 +
    // 84%15 = 14, so the thumb ends at the track bottom at offset 14.
    this.totalItems = ((short)this.gameContext.levels.length);
    this.pageSize = 6;
    this.listHeight = 84;
    int i = this.totalItems - this.pageSize;
    if (i > 0) {
      this.scrollUnit = ((short)(this.listHeight / (i + 1)));
      this.thumbHeight = ((short)(this.scrollUnit + this.listHeight % (i + 1)));
    }
    else if (i == 0) {
      this.scrollUnit = 0;
      this.thumbHeight = 0;
    }
    else if (i < 0) {
      this.scrollUnit = 0;
      this.thumbHeight = 0;
      // With fewer levels than six, pageSize shrinks to totalItems so that paintLevelList reads no
      // row past the end of levels.
      this.pageSize = this.totalItems;
    }
    // Every entry into the list starts at the top, with level 1 selected.
    this.scrollOffset = 0;
    this.pageStartIndex = 1;
    this.rowInPage = 1;
    this.selectedIndex = 1;
  }

  public void paint(Graphics graphics)
  {
    // Used by repaintBufferedFrame and drawSplashText to show drawing already done in the buffer.
    if (this.showBuffer) {
      graphics.drawImage(this.backBuffer, 0, 0, 20);
    }
    else {
      // Draws the whole current screen into the buffer before it is copied to the display; states
      // outside 0 to 15 only copy the buffer.
      switch (this.screenState) {
      case 0:
        paintIntro(this.backGraphics);
        break;
      case 1:
        paintStartScreen(this.backGraphics);
        break;
      case 2:
        paintTitleMenu(this.backGraphics);
        break;
      case 3:
        paintLevelList(this.backGraphics);
        break;
      case 4:
        paintGameBoard(this.backGraphics);
        break;
      case 5:
        paintGameMenu(this.backGraphics);
        break;
      case 6:
        paintSaveConfirm(this.backGraphics);
        break;
      case 7:
        paintRestartConfirm(this.backGraphics);
        break;
      case 8:
        paintTitleBackConfirm(this.backGraphics);
        break;
      case 9:
        paintSaveOk(this.backGraphics);
        break;
      case 10:
        paintCorrectText(this.backGraphics);
        break;
      case 11:
        paintCorrectAnswer(this.backGraphics);
        break;
      case 12:
        paintWrongAnswer(this.backGraphics);
        break;
      case 13:
        paintDataEntry(this.backGraphics);
        break;
      case 14:
        paintHintScreen(this.backGraphics);
        break;
      case 15:
        paintHintConfirm(this.backGraphics);
      }

      // Anchor 20 is TOP|LEFT, so the buffer covers the canvas from its corner.
      graphics.drawImage(this.backBuffer, 0, 0, 20);
    }

    // Runs a garbage collection after every frame.
    System.gc();
  }

  /**
   * Images are loaded when a screen set is entered and set to null when it is left, followed by a
   * collection, so that mostly one screen's images stay in memory.
   */
  protected void loadMenuImages() {
    this.menuBoxImage = this.gameContext.loadImage("gamemenu_menubox.png");
    this.menuBtn1Image = this.gameContext.loadImage("gamemenu_btn-1.png");
    this.menuBtn3Image = this.gameContext.loadImage("gamemenu_btn-3.png");
    this.menuBtn2Image = this.gameContext.loadImage("gamemenu_btn-2.png");
  }

  protected void releaseMenuImages() {
    this.menuBoxImage = null;
    this.menuBtn1Image = null;
    this.menuBtn3Image = null;
    this.menuBtn2Image = null;
    System.gc();
  }

  protected void paintHintConfirm(Graphics graphics)
  {
    // Loads the panel image on each paint instead of keeping it in a field.
    Image image = this.gameContext.loadImage("gamemenu_saikai-kakunin.png");
    graphics.drawImage(image, 42, 57, 20);
    // Style 0 draws the selected button in its normal look; the press handler redraws it with
    // style 1.
    paintYesNoPair(65, 140, (byte)0);
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "");
  }

  /**
   * Abstract hook for subclasses; nothing in this class calls it.
   */
  protected abstract void advancePlayTime();

  protected abstract void paintHintScreen(Graphics graphics);

  /**
   * handleEvent calls this on every reload event before the event reaches the current screen
   * handler.
   */
  protected abstract void onClockTick();

  public void handleEvent(int event, int keyCode)
  {
    // Reload events also go on to the screen handler, with keyCode 0, so waiting screens can count
    // seconds and blink.
    if (event == eventReload) {
      onClockTick();
    }
    switch (this.screenState) {
    case 0:
      handleNetworkWait(event, keyCode);
      break;
    case 1:
      handleStartKey(event, keyCode);
      break;
    case 2:
      handleTitleMenuKey(event, keyCode);
      break;
    case 3:
      handleLevelListKey(event, keyCode);
      break;
    case 4:
      handleBoardKey(event, keyCode);
      break;
    case 5:
      handleGameMenuKey(event, keyCode);
      break;
    case 6:
      handleSaveConfirmKey(event, keyCode);
      break;
    case 7:
      handleRestartConfirmKey(event, keyCode);
      break;
    case 8:
      handleTitleBackConfirmKey(event, keyCode);
      break;
    case 9:
      handleSaveOkKey(event, keyCode);
      break;
    case 10:
      handleCorrectConfirmKey(event, keyCode);
      break;
    case 11:
      handleAnswerCheck(event, keyCode);
      break;
    case 12:
      handleWrongAnswerKey(event, keyCode);
      break;
    case 13:
      handleDataEntryKey(event, keyCode);
      break;
    case 14:
      handleHintScreenKey(event, keyCode);
      break;
    case 15:
      handleHintConfirmKey(event, keyCode);
    }
  }

  protected void keyPressed(int keyCode)
  {
    handleEvent(eventPress, keyCode);
  }

  protected void keyReleased(int keyCode) {
    handleEvent(eventRelease, keyCode);
  }

  /**
   * Repeated keys are ignored, so holding a direction moves only once.
   */
  protected void keyRepeated(int keyCode) {
  }

  public void commandAction(Command command, Displayable displayable) {
    // Soft-key commands arrive as release events only, so any handler that checks a press for a
    // soft key never sees one from a command.
    if ((this.leftCommand != null) && (command == this.leftCommand))
      handleEvent(eventRelease, softKeyLeft);
    else if ((this.rightCommand != null) && (command == this.rightCommand))
      handleEvent(eventRelease, softKeyRight);
  }

  protected void paintHeaderText()
  {
    // Skipped during a repaint so the header is not drawn into the buffer while paint is copying
    // it.
    if (this.isRendering) {
      return;
    }
    // Monospace small font in blue for the scrolling header text.
    this.backGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    this.backGraphics.setColor(0, 0, 255);
    drawSprite(this.titleTopImage, 0, 55, 240, 21, 0, 0, 55, 20);
    // Anchor 36 is BOTTOM|LEFT. Each headerScroll moves the text 20 px left, e.g. 3 gives x 180.
    // The titleTopImage strip is redrawn first so earlier text is cleared.
    this.backGraphics.drawString(this.gameContext.headerText, 240 - 20 * this.headerScroll, 75, 36);
    repaintBufferedFrame();
  }

  protected void handleHintConfirmKey(int event, int keyCode) {
    // A press only redraws the buttons in their pressed style; the action happens on release.
    if (event == eventPress) {
      if (isGameAction(keyCode, FIRE)) {
        paintYesNoPair(65, 140, (byte)1);
        repaintBufferedFrame();
      }
    }
    else if (event == eventRelease) {
      // Confirming yes clears firstTime, so a later correct solve leads to screen 10 instead of
      // 11, and then opens the hint screen.
      if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) && (this.toggleState == 0))
      {
        setSoftKey(softKeyLeft, "");
        setSoftKey(softKeyRight, "返回");
        this.gameContext.firstTime = false;
        this.screenState = 14;
        this.subCursor = 0;
        repaintFrame();
      } else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) && (this.toggleState == 1))
      {
        this.screenState = 5;
        setGameMenuSoftKeys();
        repaintFrame();
      }
      else if ((isGameAction(keyCode, RIGHT)) || (isGameAction(keyCode, LEFT)))
      {
        if (this.toggleState == 0) this.toggleState = 1; else
          this.toggleState = 0;
        paintYesNoPair(65, 140, (byte)0);
        repaintBufferedFrame();
      }
    }
  }

  protected void handleHintScreenKey(int event, int keyCode) {
    // Only the right soft key is handled; it goes to the back-to-title panel with resumeFlag set.
    if ((event == eventRelease) && (keyCode == softKeyRight)) {
      this.resumeFlag = true;
      this.screenState = 8;
      repaintFrame();
    }
  }

  protected void paintIntro(Graphics graphics) {
    // The first paint draws the connection image; later paints only blink two 2x1 marks, white or
    // black depending on blinkOn.
    if (this.showIntro) {
      this.showIntro = false;
      Image image = this.gameContext.loadImage("tusin.png");
      graphics.drawImage(image, 80, 100, 20);
    }
    else {
      if (this.blinkOn) graphics.setColor(255, 255, 255); else
        graphics.setColor(0, 0, 0);
      graphics.fillRect(140, 110, 2, 1);
      graphics.fillRect(147, 110, 2, 1);
    }
  }

  protected void handleNetworkWait(int event, int keyCode) {
    // While waiting, each event adds one to waitCount and blocks the calling thread for a second,
    // so waitCount counts roughly in seconds.
    if (this.gameContext.waiting) {
      this.gameContext.waitCount += 1;
      try {
        Thread.sleep(1000L); } catch (InterruptedException e) {
      }
    }
    // After more than 30 counts a timeout dialog is shown and the counter is reset; onDialogResult
    // exits the app when this dialog returns 0.
    if (this.gameContext.waitCount > 30) {
      this.networkDialog = new NetworkDialog(this.midlet.display, "通信超时");
      this.networkDialog.setMessage("\n\n\n无法连接服务器\n请稍后重试！\n\n\n");
      this.networkDialog.setListener(this);
      this.networkDialog.show();
      this.gameContext.waiting = false;
      this.gameContext.waitCount = 0;
    }
    // On each reload tick the marks blink until gameContext.connected is true, and then screen 1
    // is shown.
    if (event == eventReload) {
      if (!this.gameContext.connected) {
        this.blinkOn = (!this.blinkOn);
      } else {
        this.screenState = 1;
        this.gameContext.waiting = false;
        this.gameContext.waitCount = 0;
      }
      repaintFrame();
    }
    // Checked for any event kind, so pressing or releasing the right soft key exits; reload events
    // carry keyCode 0 and never match.
    if (keyCode == softKeyRight)
      this.midlet.exitApp();
  }

  protected void loadStartImages()
  {
    this.startBgImage = this.gameContext.loadImage("start_bg.png");
    this.startButtonImage = this.gameContext.loadImage("all_start_btn.png");
    this.rankingImage = this.gameContext.loadImage("start_ranking.png");
  }

  protected void releaseStartImages()
  {
    this.startBgImage = null;
    this.startButtonImage = null;
    this.rankingImage = null;
    System.gc();
  }

  protected void paintStartScreen(Graphics graphics)
  {
    // Soft keys are set again on every paint of this screen.
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "信息");
    // Clears the area below the top 50 pixels to white before the background is drawn.
    fillBackgroundRect(graphics, 0, 50, 240, 240);
    graphics.drawImage(this.startBgImage, 0, 0, 20);
    // Each pair gives the source x and y of one digit in rankingImage; digit i is drawn at 120 -
    // 17i, so the first pair is the rightmost digit and three digits fill x 86 to 137.
    short[][] digits = this.gameContext.encodeNumber(this.gameContext.ranking, (byte)0);
    for (int i = 0; i < digits.length; i++) {
      drawSprite(this.rankingImage, digits[i][0], digits[i][1], 17, 24, 0, 120 - i * 17, 90, 20);
    }
    // The two button looks are stacked 38 pixels apart in one image.
    if (this.startButtonIndex == 0)
      drawSprite(this.startButtonImage, 0, 0, 120, 38, 0, 55, 160, 20);
    else
      drawSprite(this.startButtonImage, 0, 38, 120, 38, 0, 55, 160, 20);
  }

  protected void handleStartKey(int event, int keyCode)
  {
    // A press only shows the button as pushed; the screen changes on release.
    if ((event == eventPress) && ((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft))) {
      this.startButtonIndex = 1;
      repaintFrame();
    }
    if ((event == eventRelease) && ((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)))
    {
      // The stamp taken here lets the title menu ignore a confirm that comes within the same
      // second.
      Date date = new Date();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      StringBuffer buffer = new StringBuffer();
      buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
      buffer.append(':');
      buffer.append(calendar.get(Calendar.MINUTE));
      buffer.append(':');
      buffer.append(calendar.get(Calendar.SECOND));
      this.lastTimeStamp = buffer.toString();
      // Start images are dropped before the title images load, so the two sets are not held
      // together.
      releaseStartImages();
      loadTopImages();
      resetTitleFlags();
      this.screenState = 2;
      repaintFrame();
    } else if ((event == eventRelease) && (keyCode == softKeyRight))
    {
      // Any exception while building or showing the account dialog is ignored, and no dialog
      // appears.
      try {
        String info = "用户帐号:" + this.midlet.game.account + "\n" + "登陆密码:" + this.midlet.game.password.substring(0, 2) + "******" + "\n" + "注册类型：" + "充值";

        YesNoDialog dialog = new YesNoDialog(this.midlet.display, info, "个人注册信息", null, "返回");

        dialog.setListener(this.gameContext.dialogListener);
        dialog.show();
      } catch (Exception e) {
      }
    } }

  protected void loadTopImages() { this.titleTopImage = this.gameContext.loadImage("innumple_top.png");
    this.pushmanImage = this.gameContext.loadImage("menutop_pushman.png");
    this.menuItem1Image = this.gameContext.loadImage("menutop-1.png");
    this.menuItem2Image = this.gameContext.loadImage("menutop-2.png");
    this.menuItem3Image = this.gameContext.loadImage("menutop-3.png");
  }

  protected void releaseTopImages()
  {
    this.titleTopImage = null;
    this.pushmanImage = null;
    this.menuItem1Image = null;
    this.menuItem2Image = null;
    this.menuItem3Image = null;
    System.gc();
  }

  /**
   * Makes the next title paint redraw the full top image and set its soft keys, and sets the
   * drawing color back to black.
   */
  protected void resetTitleFlags()
  {
    this.menuDrawn = false;
    this.backGraphics.setColor(0);
  }

  protected abstract void releaseBoardImages();

  protected void paintTitleMenu(Graphics graphics)
  {
    // The full top image and soft keys are drawn only on the first paint after resetTitleFlags.
    if (!this.menuDrawn) {
      graphics.drawImage(this.titleTopImage, 0, 0, 20);
      setSoftKey(softKeyLeft, "确定");
      setSoftKey(softKeyRight, "退出");
      this.menuDrawn = true;
    }
    // The area from y 75 down is redrawn on every paint, which clears the old highlight before the
    // three rows are drawn again.
    drawSprite(this.titleTopImage, 0, 75, 240, 165, 0, 0, 75, 20);


    // Rows are 32-pixel sprite rows placed 40 pixels apart from y 100; the selected row and the
    // pointer image at x 25 are drawn over them.
    if (this.menuPhase == 0) {
      for (int i = 0; i < 3; i++) {
        drawSprite(this.menuItem1Image, 0, i * 32, 145, 32, 0, 50, 100 + i * 40, 20);
      }


      drawSprite(this.menuItem2Image, 0, this.menuIndex * 32, 145, 32, 0, 50, 100 + this.menuIndex * 40, 20);
      drawSprite(this.pushmanImage, 0, 0, 16, 22, 0, 25, 100 + this.menuIndex * 40, 20);

    }
    else if (this.menuPhase == 1) {
      for (int i = 0; i < 3; i++) {
        drawSprite(this.menuItem1Image, 0, i * 32, 145, 32, 0, 50, 100 + i * 40, 20);
      }


      drawSprite(this.menuItem3Image, 0, this.menuIndex * 32, 145, 32, 0, 50, 100 + this.menuIndex * 40, 20);
      drawSprite(this.pushmanImage, 48, 0, 16, 22, 0, 25, 100 + this.menuIndex * 40, 20);
      this.menuPhase = 0;
    }
  }

  /**
   * getGameAction throws IllegalArgumentException for a code that is not a valid key, such as the
   * soft-key codes; that case counts as no match.
   */
  protected boolean isGameAction(int keyCode, int action) {
    try {
      return getGameAction(keyCode) == action;
    } catch (Exception e) {
    }
    return false;
  }

  protected void handleTitleMenuKey(int event, int keyCode)
  {
    // A press shows the pressed highlight; the action runs on release.
    if ((event == eventPress) && ((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)))
    {
      this.menuPhase = 1;
      repaintFrame();
    } else if (event == eventRelease) {
      String stamp = currentTimeStamp();

      if ((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) {
        if (this.menuIndex == 0) {
          // Ignore a second confirm within the same second
          if (!stamp.equals(this.lastTimeStamp)) {
            // The ready flag blocks this branch from running again while it is already running.
            if (this.ready) {
              this.ready = false;

              // Without a level list an error is shown and the menu stays; otherwise the list
              // layout is computed and the images are swapped before the first list paint.
              if (!this.gameContext.hasLevelList) {
                this.gameContext.showError(3);
                this.menuDrawn = false;
                repaintFrame();
              }
              else {
                this.screenState = 3;
                computeLayout();
                releaseTopImages();
                loadLevelListImages();
                resetFlowFlags();
                repaintFrame();
              }

              this.ready = true;
              this.lastTimeStamp = currentTimeStamp();
            }
          }
        } else if (this.menuIndex == 1) {
          // Only a successful load leaves the title; the game menu is chosen as the pending screen
          // on the board.
          if (loadSavedGame()) {
            this.gameContext.firstTime = false;
            this.pendingScreen = 5;
            this.screenState = 4;
            this.subCursor = 0;
            this.boardRepaint = this.fullRepaint;
            releaseTopImages();
            loadBoardImages();
            loadMenuImages();
            loadYesNoImages();
            initBoardState();
            repaintFrame();
          }
        } else if (this.menuIndex == 2) {


          try
          {
            String helpText = "不等式数独游戏帮助\n\n" + "1.游戏规则\n" + "在7x7的表格中，把1~7填入表格中。游戏目标是每一行、列都必须含数字1~7各一个且满足表格中的大小关系。\n" + "2.游戏使用\n" + "1）方向键：移动；1~7：输入数字；0：清除。\n" + "2）输入数字时，表格中相同的数字会变红提示，两次输入同样的数字可为预设值。\n" + "3）输入错误不需要清除，直接输入正确的数字即可。\n" + "4）游戏提供保存、重新开始、提交答案网络排名、答案提示等功能。\n" + " ☆ 详情请参考www.game-help.example\n";



            YesNoDialog dialog = new YesNoDialog(this.midlet.display, helpText, "帮助", null, "返回");

            dialog.setListener(this.gameContext.dialogListener);
            dialog.show();
          } catch (Exception e) {
          }
          // The menu is redrawn after the help dialog is shown.
          this.menuDrawn = false;
          repaintFrame();
        } }
      else if (keyCode == softKeyRight) {
        // The exit confirm reports back through onDialogResult with this canvas as listener.
        this.confirmDialog = new YesNoDialog(this.midlet.display, "\n\n\n您确认退出游戏吗?");
        this.confirmDialog.setListener(this);
        this.confirmDialog.show();
      }
      else if (isGameAction(keyCode, DOWN))
      {
        // Without a saved game the cursor moves by two and skips row 1, so 0 goes to 2 and 2 wraps
        // to 0; with a save it moves one row.
        if (this.menuIndex < 2) {
          if (this.hasSavedData)
            this.menuIndex = ((short)(this.menuIndex + 1));
          else
            this.menuIndex = ((short)(this.menuIndex + 2));
          repaintFrame();
        }
        else
        {
          this.menuIndex = 0;
          repaintFrame();
        }
      } else if (isGameAction(keyCode, UP)) {
        // Up wraps from 0 to 2, and like Down it skips row 1 when nothing is saved.
        if (this.menuIndex == 0) {
          this.menuIndex = 2;
          repaintFrame();
        }
        else {
          if (this.hasSavedData)
            this.menuIndex = ((short)(this.menuIndex - 1));
          else {
            this.menuIndex = ((short)(this.menuIndex - 2));
          }
          repaintFrame();
        }
      }
    }
  }

  protected abstract void saveGame();

  /**
   * Returns whether a saved game was restored; the title menu opens the board only on true.
   */
  protected abstract boolean loadSavedGame();

  protected void loadLevelListImages() {
    this.listBgImage = this.gameContext.loadImage("pzllist_bg.png");
    this.levelLabelImage = this.gameContext.loadImage("pzllist_level12345.png");
    this.timeLabelImage = this.gameContext.loadImage("pzllist_time.png");
  }

  protected void releaseLevelListImages()
  {
    this.listBgImage = null;
    this.levelLabelImage = null;
    this.timeLabelImage = null;
    System.gc();
  }

  /**
   * softKeysPending makes the next list paint set the list soft keys once.
   */
  protected void resetFlowFlags()
  {
    this.skipRefresh = false;
    this.softKeysPending = true;
  }

  /**
   * Called after a successful fetch and on restart to set up the board for the current puzzle.
   */
  protected abstract void loadPuzzle();

  /**
   * Runs on the thread started from the level list and does nothing unless readyForLoad, ready and
   * gameContext.networkReady are all true.
   */
  public void fetchPuzzle()
  {
    String stamp = currentTimeStamp();
    if ((this.readyForLoad) && (this.ready) && (this.gameContext.networkReady)) {
      this.readyForLoad = false;
      this.lastTimeStamp = stamp;
      String status;
      try {
        // Blocking network request for the selected 1-based level.
        status = this.gameContext.loadPuzzle(this.selectedIndex);
      } catch (Exception e) {
        this.readyForLoad = true;
        // If the timeout path in handleLevelListKey already showed an error, errorShown stops a
        // second one; it is then cleared for the next try.
        if (!this.gameContext.errorShown) {
          this.gameContext.showError(1);
        }
        this.gameContext.errorShown = false;
        this.gameContext.waiting = false;
        this.gameContext.waitCount = 0;
        return;
      }
      // Back on the level list while the request was pending: its answer is dropped.
      if (this.screenState != 3) {
        this.readyForLoad = true;
        return;
      }

      // On OK the list images are swapped for the board set before the puzzle is set up and screen
      // 4 is shown.
      if ((status != null) && (status.equals("OK"))) {
        releaseLevelListImages();
        loadBoardImages();
        loadMenuImages();
        loadYesNoImages();
        initBoardState();
        loadPuzzle();
        // Column 1 "1" marks a level not yet opened, drawn with a red star in the list; the first
        // open sets it to "0" and marks the play as first time.
        if (this.gameContext.levels[(this.selectedIndex - 1)][1].equals("1")) {
          this.gameContext.levels[(this.selectedIndex - 1)][1] = "0";
          this.gameContext.firstTime = true;
        }
        else {
          this.gameContext.firstTime = false;
        }
        this.pendingScreen = 1;
        this.screenState = 4;
        this.boardRepaint = this.fullRepaint;
        this.gameContext.errorShown = false;
        this.gameContext.waiting = false;
        this.gameContext.waitCount = 0;
        repaintFrame();
        this.readyForLoad = true;
      } else if ((status != null) && (status.equals("NOTFOUND"))) {
        this.readyForLoad = true;
        this.gameContext.showError(4);
        this.gameContext.errorShown = false;
        this.gameContext.waiting = false;
        this.gameContext.waitCount = 0;
      } else {
        this.readyForLoad = true;
        if (!this.gameContext.errorShown) {
          this.gameContext.showError(1);
        }
        this.gameContext.errorShown = false;
        this.gameContext.waiting = false;
        this.gameContext.waitCount = 0;
      }
    }
  }

  /**
   * Lets the level list hand fetchPuzzle to a new Thread.
   */
  public void run()
  {
    fetchPuzzle();
  }

  public void paintLoadProgress()
  {
    if (!this.isRendering) {
      // The bar is cleared to grey at the first second of waiting only.
      if (this.gameContext.waitCount == 1) {
        this.backGraphics.setColor(200, 200, 200);
        this.backGraphics.fillRect(45, 227, 150, 5);
      }
      // Draws min(loadStep, 30) blue segments 5 pixels apart; with loadStep 3 they start at x 45,
      // 50 and 55.
      if (this.gameContext.waitCount < 30) {
        for (int i = 0; (i < 30) && (i < this.midlet.game.loadStep); i++) {
          this.backGraphics.setColor(0, 0, 255);
          this.backGraphics.fillRect(45 + i * 5, 227, 4, 5);
        }

        repaintBufferedFrame();
      }
    }

    // Counted even when nothing is drawn, so the bar catches up on the next call.
    this.midlet.game.loadStep += 1;
  }

  protected void handleLevelListKey(int event, int keyCode) {
    // Each event while waiting counts one second, draws progress and blocks for a second, as on
    // the intro screen.
    if (this.gameContext.waiting) {
      this.gameContext.waitCount += 1;
      paintLoadProgress();
      try {
        Thread.sleep(1000L); } catch (InterruptedException e) {
      }
    }
    if (this.gameContext.waitCount > 30) {
      // errorShown is set before the error is shown, so the fetch thread's failure path does not
      // show it again.
      this.gameContext.errorShown = true;
      this.gameContext.showError(1);
      this.gameContext.waiting = false;
      this.gameContext.waitCount = 0;
    }
    // FIRE shows the pressed highlight on press, the left soft key on release, because commands
    // arrive only as release events.
    if (((event == eventPress) && (isGameAction(keyCode, FIRE))) || ((event == eventRelease) && (keyCode == softKeyLeft)))
    {
      this.highlightFlag = 1;
      repaintFrame();
    }
    if (event == eventRelease) {
      // Back to the title clears the waiting state; a request still running finds screenState no
      // longer 3 and drops its result.
      if (keyCode == softKeyRight) {
        releaseLevelListImages();
        loadTopImages();
        resetTitleFlags();
        this.screenState = 2;
        this.gameContext.errorShown = false;
        this.gameContext.waiting = false;
        this.gameContext.waitCount = 0;
        repaintFrame();
      } else if ((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) {
        // loadStep restarts at 0 so the progress bar begins empty.
        this.midlet.game.loadStep = 0;
        new Thread(this).start();
      }
      else if (isGameAction(keyCode, DOWN)) {
        // On the last visible row, Down scrolls the page by one, unless the last level is already
        // selected. With 10 levels, row 6 with level 6 selected gives level 7, pageStartIndex 2
        // and scrollOffset 1.
        if (this.rowInPage == this.pageSize) {
          if (this.selectedIndex < this.totalItems) {
            this.selectedIndex = ((short)(this.selectedIndex + 1));
            this.pageStartIndex = ((short)(this.pageStartIndex + 1));
            this.scrollOffset = ((short)(this.scrollOffset + 1));
          }
        } else {
          this.rowInPage = ((short)(this.rowInPage + 1));
          this.selectedIndex = ((short)(this.selectedIndex + 1));
        }
        repaintFrame();
      }
      else if (isGameAction(keyCode, UP)) {
        // Up mirrors Down: on row 1 it scrolls back while the selection is above 1, and it never
        // wraps.
        if (this.rowInPage == 1) {
          if (this.selectedIndex > 1) {
            this.selectedIndex = ((short)(this.selectedIndex - 1));
            this.pageStartIndex = ((short)(this.pageStartIndex - 1));
            this.scrollOffset = ((short)(this.scrollOffset - 1));
          }
        } else {
          this.rowInPage = ((short)(this.rowInPage - 1));
          this.selectedIndex = ((short)(this.selectedIndex - 1));
        }
        repaintFrame();
      }
    }
  }

  protected void handleSaveConfirmKey(int event, int keyCode)
  {
    // The save panel buttons sit at y 130; the other panels use 140 or 160.
    if (event == eventPress) {
      if (isGameAction(keyCode, FIRE)) {
        paintYesNoPair(65, 130, (byte)1);
        repaintBufferedFrame();
      }
    }
    else if (event == eventRelease) {
      // Yes calls saveGame and shows screen 9. No follows menuChoice: 1 returns to the
      // game menu, 2 to the board.
      if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) && (this.toggleState == 0)) {
        saveGame();
        this.screenState = 9;
        repaintFrame();
      } else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) && (this.toggleState == 1)) {
        if (this.menuChoice == 1) {
          this.screenState = 5;
          setGameMenuSoftKeys();
          repaintFrame();
        } else if (this.menuChoice == 2) {
          this.pendingScreen = 4;
          this.screenState = 4;
          this.boardRepaint = this.fullRepaint;
          repaintFrame();
        }
      }
      else if ((isGameAction(keyCode, RIGHT)) || (isGameAction(keyCode, LEFT)))
      {
        if (this.toggleState == 0) this.toggleState = 1; else
          this.toggleState = 0;
        paintYesNoPair(65, 130, (byte)0);
        repaintBufferedFrame();
      }
    }
  }

  /**
   * Screen 9 has one return button; any confirm goes back to the board with a full redraw.
   */
  protected void handleSaveOkKey(int event, int keyCode) {
    if ((event == eventPress) && (isGameAction(keyCode, FIRE))) {
      paintYesNoSelection(90, 140, (byte)1);
      repaintBufferedFrame();
    } else if ((event == eventRelease) &&
      ((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft))) {
      // When menuChoice is 1, the game menu reopens at its first row.
      if (this.menuChoice == 1) this.subCursor = 0;
      this.pendingScreen = 4;
      this.screenState = 4;
      this.boardRepaint = this.fullRepaint;
      repaintFrame();
    }
  }

  protected void handleRestartConfirmKey(int event, int keyCode)
  {
    if (event == eventPress) {
      if (isGameAction(keyCode, FIRE)) {
        paintYesNoPair(65, 140, (byte)1);
        repaintBufferedFrame();
      }
    }
    else if (event == eventRelease) {
      // Yes restarts the current puzzle through loadPuzzle, clears playTime and the first-time
      // flag, and shows the board as newly loaded.
      if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) && (this.toggleState == 0))
      {
        this.gameContext.firstTime = false;
        loadPuzzle();
        this.playTime = 0;
        this.pendingScreen = 1;
        this.screenState = 4;
        this.boardRepaint = this.fullRepaint;
        repaintFrame();
      } else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) && (this.toggleState == 1))
      {
        this.screenState = 5;
        setGameMenuSoftKeys();
        repaintFrame();
      } else if (keyCode == softKeyRight) {
        this.screenState = 5;
        setGameMenuSoftKeys();
        repaintFrame();
      } else if ((isGameAction(keyCode, RIGHT)) || (isGameAction(keyCode, LEFT)))
      {
        if (this.toggleState == 0) this.toggleState = 1; else
          this.toggleState = 0;
        paintYesNoPair(65, 140, (byte)0);
        repaintBufferedFrame();
      }
    }
  }

  protected void setListSoftKeys()
  {
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "返回");
  }

  protected void paintLevelList(Graphics graphics)
  {
    // The whole list is drawn again on every paint, starting from the background image.
    graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    String[][] levels = this.gameContext.levels;
    fillBackgroundRect(graphics, 0, 50, 240, 240);


    graphics.drawImage(this.listBgImage, 0, 0, 20);
    // Grey track at x 207 from y 52 with height 84, then the red thumb over it.
    graphics.setColor(125, 125, 125);
    graphics.fillRect(207, 52, 10, 84);
    graphics.setColor(255, 0, 0);
    // Each step of scrollOffset moves the thumb scrollUnit pixels, and the thumb is
    // thumbHeight tall, so at the last offset it ends at the bottom of the track. With 10
    // levels the unit is 16 and the thumb 20, and the last offset 4 places it at 117..137, which
    // is 53 + 84.
    graphics.fillRect(207, 53 + this.scrollUnit * this.scrollOffset, 10, this.thumbHeight);


    int i = 67;
    // Rows use anchor 36 (BOTTOM|LEFT) with baselines at 67 + 14j, so row j fills y 53 + 14j to 67
    // + 14j, which is the band the highlight bar fills below.
    for (int j = 0; j < this.pageSize; j++) {
      graphics.setColor(0, 0, 0);
      int number = this.pageStartIndex + j;
      StringBuffer buffer = new StringBuffer();
      String title = levels[(this.pageStartIndex - 1 + j)][5];
      // Numbers under 10 get a leading space so the titles line up.
      if (number < 10) buffer.append(" ");
      buffer.append(number);
      buffer.append(" ");
      buffer.append(title);
      String label = buffer.toString();
      // Column 1 holds the state; 1 draws a red star and others draw no mark.
      byte state = Byte.parseByte(levels[(this.pageStartIndex - 1 + j)][1]);
      String mark = "";
      if (state == 1) {
        graphics.setColor(255, 0, 0);
        mark = "★";
      } else if (state == 2) {
        mark = "";
      }
      graphics.drawString(mark, 185, i + 14 * j, 36);
      graphics.drawString(label, 25, i + 14 * j, 36);
      // Soft keys are set once after each resetFlowFlags, not on every paint.
      if (this.softKeysPending) {
        setListSoftKeys();
        this.softKeysPending = false;
      }
    }

    // The selected row is drawn again over its band, on black normally or on blue for the single
    // pressed frame, in yellow text.
    if (highlightFlag == 0) {
      StringBuffer buffer = new StringBuffer();
      String title = levels[(this.selectedIndex - 1)][5];
      if (this.selectedIndex < 10) buffer.append(" ");
      buffer.append(this.selectedIndex);
      buffer.append(" ");
      buffer.append(title);
      String label = buffer.toString();
      graphics.setColor(0, 0, 0);
      graphics.fillRect(25, 53 + 14 * (this.rowInPage - 1), 182, 14);
      graphics.setColor(255, 255, 0);
      byte state = Byte.parseByte(levels[(this.selectedIndex - 1)][1]);
      String mark = "";
      if (state == 1)
        mark = "★";
      else if (state == 2) {
        mark = "";
      }
      graphics.drawString(mark, 185, i + 14 * (this.rowInPage - 1), 36);
      graphics.drawString(label, 25, i + 14 * (this.rowInPage - 1), 36);
    }
    else {
      StringBuffer buffer = new StringBuffer();
      String title = levels[(this.selectedIndex - 1)][5];
      if (this.selectedIndex < 10) buffer.append(" ");
      buffer.append(this.selectedIndex);
      buffer.append(" ");
      buffer.append(title);
      String label = buffer.toString();
      graphics.setColor(0, 0, 255);
      graphics.fillRect(25, 53 + 14 * (this.rowInPage - 1), 182, 14);
      graphics.setColor(255, 255, 0);
      byte state = Byte.parseByte(levels[(this.selectedIndex - 1)][1]);
      String mark = "";
      if (state == 1)
        mark = "★";
      else if (state == 2) {
        mark = "";
      }
      graphics.drawString(mark, 185, i + 14 * (this.rowInPage - 1), 36);
      graphics.drawString(label, 25, i + 14 * (this.rowInPage - 1), 36);
      // Cleared here so the next paint shows the normal highlight again.
      this.highlightFlag = 0;
    }
    // Columns 4 and 2 of the selected level hold its time and level, drawn as digit sprites below
    // the list.
    int bestTime = Integer.parseInt(levels[(this.selectedIndex - 1)][4]);
    byte level = Byte.parseByte(levels[(this.selectedIndex - 1)][2]);
    short[][] timeDigits = this.gameContext.encodeTime(bestTime, (byte)0);
    graphics.setColor(255, 255, 255);

    for (int j = 0; j < timeDigits.length; j++) {
      // Time digits are 11 pixels wide and placed left to right from x 170.
      drawSprite(this.timeLabelImage, timeDigits[j][0], timeDigits[j][1], 11, 20, 0, 170 + j * 11, 160, 20);
    }

    short[] levelSprite = this.gameContext.encodeLevel(level, (byte)0);
    drawSprite(this.levelLabelImage, levelSprite[0], levelSprite[1], 15, 20, 0, 70, 160, 20);

    graphics.setColor(0, 0, 255);
    // Column 6 holds the description. Up to 16 characters give one line; longer text is cut after
    // 16 characters, with the rest on a second line, so a 20-character text gives 16 and 4. Any
    // count above 1 takes the default branch, so at most two lines are drawn.
    String description = levels[(this.selectedIndex - 1)][6];
    int lineCount = description.length() / 17 + 1;
    Vector lines = new Vector();
    switch (lineCount) {
    case 1:
      lines.addElement(description);
      break;
    default:
      lines.addElement(description.substring(0, 16));
      lines.addElement(description.substring(16));
    }

    for (int line = 0; line < lines.size(); line++) {
      graphics.drawString((String)lines.elementAt(line), 22, 205 + line * 15, 36);
    }
  }

  protected void setGameMenuSoftKeys()
  {
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "返回");
  }

  protected void paintGameMenu(Graphics graphics) {
    // Resetting here makes every yes/no panel reached from this menu start on the left button.
    this.toggleState = 0;
    graphics.drawImage(this.menuBoxImage, 42, 57, 20);
    // Five 25-pixel rows from y 99; the selected row is drawn over them, pressed once when
    // highlightDirty is 1.
    for (int i = 0; i < 5; i++) {
      drawSprite(this.menuBtn1Image, 0, i * 25, 138, 25, 0, 53, 99 + i * 25, 20);
    }

    if (this.highlightDirty == 1) {
      drawSprite(this.menuBtn3Image, 0, this.subCursor * 25, 138, 25, 0, 53, 99 + this.subCursor * 25, 20);
      this.highlightDirty = 0;
    } else {
      drawSprite(this.menuBtn2Image, 0, this.subCursor * 25, 138, 25, 0, 53, 99 + this.subCursor * 25, 20);
    }
    setGameMenuSoftKeys();
  }

  protected void handleGameMenuKey(int event, int keyCode)
  {
    // A FIRE press only draws the pressed row; the choice is made on release.
    if (event == eventPress) {
      if (isGameAction(keyCode, FIRE)) {
        this.highlightDirty = 1;
        repaintFrame();
      }
    }
    else if (event == eventRelease) {
      if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) &&
        (this.subCursor == 0)) {
        // Row 0 checks the board: solved on a first play marks the level as state "2" and shows
        // the submit panel (11), solved otherwise shows screen 10, and unsolved shows screen 12.
        if (isPuzzleSolved()) {
          if (this.gameContext.firstTime) {
            this.gameContext.levels[(this.selectedIndex - 1)][1] = "2";
            this.screenState = 11;
          } else {
            this.screenState = 10;
          }
        } else {
          this.screenState = 12;
        }
        repaintFrame();
      } else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) &&
        (this.subCursor == 1)) {
        // Rows 1 to 4 open the save, restart, back-to-title and hint panels.
        this.screenState = 6;
        repaintFrame();
      } else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) &&
        (this.subCursor == 2)) {
        this.screenState = 7;
        repaintFrame();
      } else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) &&
        (this.subCursor == 3)) {
        this.screenState = 8;
        repaintFrame();
      } else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) &&
        (this.subCursor == 4)) {
        this.screenState = 15;
        repaintFrame();
      } else if (keyCode == softKeyRight) {
        // Back to the board is allowed at most once per clock second, which drops a repeat of the
        // same release.
        String stamp = currentTimeStamp();
        if (!stamp.equals(this.lastTimeStamp)) {
          this.screenState = 4;
          this.pendingScreen = 4;
          this.boardRepaint = this.fullRepaint;
          this.lastTimeStamp = stamp;
          repaintFrame();
        }

      } else if ((event == eventRelease) &&
        (isGameAction(keyCode, DOWN))) {
        // Down and Up wrap around the five rows.
        if (this.subCursor < 4) {
          this.subCursor = ((byte)(this.subCursor + 1));
          repaintFrame();
        }
        else {
          this.subCursor = 0;
          repaintFrame();
        }
      } else if ((event == eventRelease) &&
        (isGameAction(keyCode, UP))) {
        if (this.subCursor == 0) {
          this.subCursor = 4;
          repaintFrame();
        } else {
          this.subCursor = ((byte)(this.subCursor - 1));
          repaintFrame();
        }
      }
    }
  }

  protected void paintCorrectAnswer(Graphics graphics)
  {
    // Screen 11, reached only after solving a first-time level, asks whether to submit the answer.
    Image image = this.gameContext.loadImage("seikaisosin_text_seikai.png");
    graphics.drawImage(image, 42, 57, 20);
    paintYesNoPair(67, 160, (byte)0);
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "");
  }

  protected void handleAnswerCheck(int event, int keyCode) {
    // Counts waiting seconds like the other waiting screens, with the same one-time error after
    // 30.
    if (this.gameContext.waiting) {
      this.gameContext.waitCount += 1;
      try {
        Thread.sleep(1000L); } catch (InterruptedException e) {
      }
    }
    if (this.gameContext.waitCount > 30) {
      this.gameContext.errorShown = true;
      this.gameContext.showError(1);
      this.gameContext.waiting = false;
      this.gameContext.waitCount = 0;
    }
    if ((event == eventPress) && (isGameAction(keyCode, FIRE))) {
      paintYesNoPair(67, 160, (byte)1);
      repaintBufferedFrame();
    }
    // The toggle is handled before the release branch below, which then ends in a full repaint.
    if ((event == eventRelease) && ((isGameAction(keyCode, RIGHT)) || (isGameAction(keyCode, LEFT))))
    {
      if (this.toggleState == 0) this.toggleState = 1; else
        this.toggleState = 0;
      paintYesNoPair(67, 160, (byte)0);
      repaintBufferedFrame();
    }
    if (event == eventRelease) {
      if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) &&
        (this.toggleState == 0)) {
        // submitAnswer blocks this handler's thread for the network call; on failure the panel
        // stays on screen.
        if (!submitAnswer()) {
          return;
        }
        try {
          // Keeps the "sending" text on screen for three seconds before the results screen.
          Thread.sleep(3000L);
        }
        catch (InterruptedException e) {
        }
        this.screenState = 13;
        this.gameContext.errorShown = false;
        this.gameContext.waiting = false;
        this.gameContext.waitCount = 0;
        repaintFrame();
      }
      else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) &&
        (this.toggleState == 1)) {
        // No returns to the title, dropping the board, menu and yes/no images.
        releaseBoardImages();
        releaseMenuImages();
        releaseYesNoImages();
        loadTopImages();
        resetTitleFlags();
        this.screenState = 2;
        this.subCursor = 0;
        this.gameContext.errorShown = false;
        this.gameContext.waiting = false;
        this.gameContext.waitCount = 0;
      }
      repaintFrame();
    }
  }

  protected void paintDataEntry(Graphics graphics)
  {
    // Each image is loaded on every paint and not kept afterwards.
    Image background = this.gameContext.loadImage("gamemenu_bg.png");
    graphics.drawImage(background, 42, 57, 20);
    Image ruleImage = this.gameContext.loadImage("dataentry_text_hr.png");


    Image dataTextImage = this.gameContext.loadImage("dataentry_text_data.png");
    graphics.drawImage(dataTextImage, 51, 67, 20);

    Image getDigitsImage = this.gameContext.loadImage("dataentry_g-get.png");
    // Values returned by submitAnswer are drawn right-aligned digit by digit: the value from
    // response element 1 ends at x 100, gold at 150 and rank at 149, each digit stepping left by
    // its width.
    short[][] getDigits = this.gameContext.encodeNumber(this.gameContext.getValue, (byte)3);

    for (int i = 0; i < getDigits.length; i++) {
      drawSprite(getDigitsImage, getDigits[i][0], getDigits[i][1], 15, 26, 0, 100 - i * 15, 90, 20);
    }

    Image getTextImage = this.gameContext.loadImage("dataentry_text_gget.png");
    graphics.drawImage(getTextImage, 123, 90, 20);
    // The same rule image is drawn twice, at y 119 and at y 158.
    graphics.drawImage(ruleImage, 50, 119, 20);

    Image goldTextImage = this.gameContext.loadImage("dataentry_text_gold.png");
    graphics.drawImage(goldTextImage, 50, 121, 20);

    Image goldDigitsImage = this.gameContext.loadImage("dataentry_gold.png");
    short[][] goldDigits = this.gameContext.encodeNumber(this.gameContext.goldValue, (byte)4);

    for (int j = 0; j < goldDigits.length; j++) {
      drawSprite(goldDigitsImage, goldDigits[j][0], goldDigits[j][1], 11, 19, 0, 150 - j * 11, 136, 20);
    }

    Image unitTextImage = this.gameContext.loadImage("dataentry_text_g.png");
    graphics.drawImage(unitTextImage, 170, 140, 20);
    graphics.drawImage(ruleImage, 50, 158, 20);
    Image rankingTextImage = this.gameContext.loadImage("dataentry_text_ranking.png");
    graphics.drawImage(rankingTextImage, 50, 161, 20);

    Image rankDigitsImage = this.gameContext.loadImage("dataentry_ranking.png");
    short[][] rankDigits = this.gameContext.encodeNumber(this.gameContext.rankValue, (byte)5);

    for (int k = 0; k < rankDigits.length; k++) {
      drawSprite(rankDigitsImage, rankDigits[k][0], rankDigits[k][1], 12, 18, 0, 149 - k * 12, 178, 20);
    }

    Image rankTextImage = this.gameContext.loadImage("dataentry_text_rank.png");
    graphics.drawImage(rankTextImage, 168, 178, 20);
    paintYesNoSelection(85, 200, (byte)0);
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "");
  }

  /**
   * Draws the single return button from source y 50, the third 25-pixel row of the button images;
   * style 0 is normal, 1 pressed, and any other style draws nothing.
   */
  protected void paintYesNoSelection(int x, int y, byte style) {
    switch (style) {
    case 0:
      drawSprite(this.yesNoReturnImage1, 0, 50, 60, 25, 0, x, y, 20);
      break;
    case 1:
      drawSprite(this.yesNoReturnImage2, 0, 50, 60, 25, 0, x, y, 20);
    }
  }

  protected void handleDataEntryKey(int event, int keyCode)
  {
    if ((event == eventPress) && (isGameAction(keyCode, FIRE))) {
      paintYesNoSelection(85, 200, (byte)1);
      repaintBufferedFrame();
    }
    // Any confirm goes back to the title menu and frees the game image sets.
    if ((event == eventRelease) && ((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)))
    {
      releaseBoardImages();
      releaseMenuImages();
      releaseYesNoImages();
      loadTopImages();
      resetTitleFlags();
      this.screenState = 2;
      this.subCursor = 0;
      repaintFrame();
    }
  }

  protected void paintCorrectText(Graphics graphics)
  {
    Image image = this.gameContext.loadImage("seikai_text.png");
    graphics.drawImage(image, 42, 57, 20);
    paintYesNoSelection(90, 170, (byte)0);
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "");
  }

  protected void handleCorrectConfirmKey(int event, int keyCode) {
    if ((event == eventPress) && (isGameAction(keyCode, FIRE))) {
      paintYesNoSelection(90, 170, (byte)1);
      repaintBufferedFrame();
    }
    // Same exit to the title as the results screen.
    if ((event == eventRelease) && ((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)))
    {
      releaseBoardImages();
      releaseMenuImages();
      releaseYesNoImages();
      loadTopImages();
      resetTitleFlags();
      this.screenState = 2;
      this.subCursor = 0;
      repaintFrame();
    }
  }

  protected void paintWrongAnswer(Graphics graphics)
  {
    Image image = this.gameContext.loadImage("huseikai_text.png");
    graphics.drawImage(image, 42, 57, 20);
    paintYesNoSelection(90, 170, (byte)0);
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "");
  }

  protected void handleWrongAnswerKey(int event, int keyCode) {
    if ((event == eventPress) && (isGameAction(keyCode, FIRE))) {
      paintYesNoSelection(90, 170, (byte)1);
      repaintBufferedFrame();
    }
    // A wrong answer goes back to the game menu at its first row so the player can keep solving.
    if ((event == eventRelease) && ((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)))
    {
      this.screenState = 5;
      setGameMenuSoftKeys();
      this.subCursor = 0;
      repaintFrame();
    }
  }

  protected void paintSaveConfirm(Graphics graphics) {
    Image image = this.gameContext.loadImage("save_text.png");
    graphics.drawImage(image, 42, 57, 20);
    paintYesNoPair(65, 130, (byte)0);
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "");
  }

  /**
   * yesNoImage holds the two buttons in its first two rows; the two return images hold the normal
   * and pressed looks, and their third row is the single return button.
   */
  protected void loadYesNoImages() {
    this.yesNoImage = this.gameContext.loadImage("yes_no-1.png");
    this.yesNoReturnImage1 = this.gameContext.loadImage("yes_no_return-1.png");
    this.yesNoReturnImage2 = this.gameContext.loadImage("yes_no_return-2.png");
  }

  protected void releaseYesNoImages()
  {
    this.yesNoImage = null;
    this.yesNoReturnImage1 = null;
    this.yesNoReturnImage2 = null;
    System.gc();
  }

  protected void paintYesNoPair(int x, int y, byte style)
  {
    // Both buttons are drawn plain, 60 pixels apart, and the selected one is then drawn again from
    // the normal or pressed image. With x 65 and toggleState 1 it uses source y 25 at x 125.
    for (int i = 0; i < 2; i++) {
      drawSprite(this.yesNoImage, 0, i * 25, 60, 25, 0, x + i * 60, y, 20);
    }
    switch (style) {
    case 0:
      drawSprite(this.yesNoReturnImage1, 0, this.toggleState * 25, 60, 25, 0, x + this.toggleState * 60, y, 20);

      break;
    case 1:
      drawSprite(this.yesNoReturnImage2, 0, this.toggleState * 25, 60, 25, 0, x + this.toggleState * 60, y, 20);
    }
  }

  protected void paintSaveOk(Graphics graphics)
  {
    // No soft keys are set here, so the ones already present stay.
    Image image = this.gameContext.loadImage("saveok_text.png");
    graphics.drawImage(image, 42, 57, 20);
    paintYesNoSelection(90, 140, (byte)0);
  }

  protected void paintRestartConfirm(Graphics graphics) {
    Image image = this.gameContext.loadImage("restart-ok_text.png");
    graphics.drawImage(image, 42, 57, 20);
    paintYesNoPair(65, 140, (byte)0);
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "");
  }

  protected void paintTitleBackConfirm(Graphics graphics)
  {
    Image image = this.gameContext.loadImage("titleback_text.png");
    graphics.drawImage(image, 42, 57, 20);
    paintYesNoPair(65, 140, (byte)0);
    setSoftKey(softKeyLeft, "确定");
    setSoftKey(softKeyRight, "");
  }

  protected void handleTitleBackConfirmKey(int event, int keyCode) {
    if ((event == eventPress) && (isGameAction(keyCode, FIRE))) {
      paintYesNoPair(65, 140, (byte)1);
      repaintBufferedFrame();
    }
    if (event == eventRelease) {
      if ((isGameAction(keyCode, RIGHT)) || (isGameAction(keyCode, LEFT))) {
        if (this.toggleState == 0) this.toggleState = 1; else
          this.toggleState = 0;
        paintYesNoPair(65, 140, (byte)0);
        repaintBufferedFrame();
      } else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) && (this.toggleState == 0))
      {
        // Yes returns to the title and drops the board, menu and yes/no images.
        this.pendingRefresh = false;
        releaseBoardImages();
        releaseMenuImages();
        releaseYesNoImages();
        loadTopImages();
        resetTitleFlags();
        this.screenState = 2;
        repaintFrame();
      } else if (((isGameAction(keyCode, FIRE)) || (keyCode == softKeyLeft)) && (this.toggleState == 1))
      {
        // When the hint screen led here, no goes back to the board and clears resumeFlag;
        // otherwise it goes to the game menu.
        if (this.resumeFlag) {
          this.pendingScreen = 5;
          this.screenState = 4;
          this.boardRepaint = this.fullRepaint;
          this.resumeFlag = false;
        } else {
          this.screenState = 5;
          setGameMenuSoftKeys();
        }
        repaintFrame();
      }
    }
  }

  /**
   * The board screen (4) is drawn and handled entirely by the subclass.
   */
  protected abstract void handleBoardKey(int event, int keyCode);

  protected abstract void paintGameBoard(Graphics graphics);

  protected abstract void loadBoardImages();

  protected abstract void initBoardState();

  /**
   * The game menu uses the result to choose between the correct and wrong panels.
   */
  protected abstract boolean isPuzzleSolved();

  protected boolean submitAnswer() {
    // The sending text is drawn into the buffer and shown before the blocking call, because that
    // call holds the thread.
    Image image = this.gameContext.loadImage("sosinchu-ok_text.png");
    this.backGraphics.drawImage(image, 42, 57, 20);
    repaintBufferedFrame();
    Vector response;
    try {
      response = this.gameContext.sendAnswer(this.selectedIndex, this.playTime);
    } catch (Exception e) {
      if (!this.gameContext.errorShown) {
        this.gameContext.showError(1);
      }
      this.gameContext.errorShown = false;
      this.gameContext.waiting = false;
      this.gameContext.waitCount = 0;
      return false;
    }
    // Element 0 is the status; on OK, elements 1 to 3 are parsed as the values that paintDataEntry
    // draws.
    String status = (String)response.elementAt(0);
    if (status.equals("OK")) {
      this.gameContext.getValue = Integer.parseInt((String)response.elementAt(1));
      this.gameContext.goldValue = Integer.parseInt((String)response.elementAt(2));
      this.gameContext.rankValue = Integer.parseInt((String)response.elementAt(3));
      return true;
    }
    // An auth failure has its own error, 5; any other status falls through to error 1.
    if (status.equals("AUTH_NG")) {
      this.gameContext.showError(5);
      this.gameContext.errorShown = false;
      this.gameContext.waiting = false;
      this.gameContext.waitCount = 0;
      return false;
    }

    if (!this.gameContext.errorShown) {
      this.gameContext.showError(1);
    }
    this.gameContext.errorShown = false;
    this.gameContext.waiting = false;
    this.gameContext.waitCount = 0;
    return false;
  }

  /**
   * Returns true while the clock is still in the same second as lastTimeStamp; otherwise it stores
   * the new stamp and returns false.
   */
  protected boolean checkTimeChanged()
  {
    Date date = new Date();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    StringBuffer buffer = new StringBuffer();
    buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
    buffer.append(':');
    buffer.append(calendar.get(Calendar.MINUTE));
    buffer.append(':');
    buffer.append(calendar.get(Calendar.SECOND));
    String stamp = buffer.toString();
    if (stamp.equals(this.lastTimeStamp)) return true;
    this.lastTimeStamp = stamp;
    return false;
  }

  // Hour, minute and second joined into one string
  protected String currentTimeStamp() {
    // The colons keep the fields apart, so two different times of day never give the same string;
    // the same second on another day does.
    Date date = new Date();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    StringBuffer buffer = new StringBuffer();
    // No zero padding, so 9:05:07 becomes "9:5:7".
    buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
    buffer.append(':');
    buffer.append(calendar.get(Calendar.MINUTE));
    buffer.append(':');
    buffer.append(calendar.get(Calendar.SECOND));
    return buffer.toString();
  }

  /**
   * Schedules a RefreshTask with no delay and then every 1000 ms.
   */
  public void startClock()
  {
    this.clockTask = new RefreshTask(this);
    this.timer = new Timer();
    this.timer.schedule(this.clockTask, 0L, 1000L);
  }

  /**
   * Cancels the timer and drops both references, so startClock can build new ones.
   */
  public void stopClock() {
    if (this.timer != null) this.timer.cancel();
    this.clockTask = null;
    this.timer = null;
  }

  public void requestReload() {
    // keyCode 0 matches no soft key, so only reload-aware code reacts.
    handleEvent(eventReload, 0);
  }

  protected void setSoftKey(int softKey, String label) {
    // Each soft key holds at most one command. The left key uses an OK command with priority 0,
    // the right key an EXIT command with priority 1. A null or empty label leaves that key without
    // a command.
    if (softKey == softKeyLeft) {
      if (this.leftCommand != null) {
        removeCommand(this.leftCommand);
        this.leftCommand = null;
      }
      if ((label != null) && (!label.equals(""))) {
        // The previous command is removed first, so each key holds at most one.
        this.leftCommand = new Command(label, Command.OK, 0);
        addCommand(this.leftCommand);
      }
    } else if (softKey == softKeyRight) {
      if (this.rightCommand != null) {
        removeCommand(this.rightCommand);
        this.rightCommand = null;
      }
      if ((label != null) && (!label.equals(""))) {
        this.rightCommand = new Command(label, Command.EXIT, 1);
        addCommand(this.rightCommand);
      }
    }
    // The listener is set on every call, so commands added here always reach commandAction.
    setCommandListener(this);
  }

  protected void fillBackgroundRect(Graphics graphics, int x, int y, int width, int height) {
    int previousColor = graphics.getColor();
    // 16777215 is 0xFFFFFF, white; the previous color is restored afterwards so callers keep their
    // drawing color.
    graphics.setColor(16777215);
    graphics.fillRect(x, y, width, height);
    graphics.setColor(previousColor);
  }

  public void onDialogResult(DialogBase dialog, int result)
  {
    // The exit confirm quits on yes; otherwise the title menu is drawn again.
    if (dialog == this.confirmDialog) {
      // Yes exits; any other answer redraws the title menu.
      if (result == YesNoDialog.RESULT_YES) {
        this.midlet.exitApp();
      } else {
        this.menuDrawn = false;
        repaintFrame();
      }
    } else if (dialog == this.networkDialog) {
      // The network timeout dialog exits when it returns 0.
      if (result == 0) {
        this.midlet.exitApp();
      }
    } else if (dialog == this.quitDialog) {
    } else if (dialog == this.gameContext.exitDialog) {
      // The game context's exit dialog ends the app whatever the answer.
      this.midlet.exitApp();
    } else if (dialog == this.gameContext.resultDialog) {
      // The result dialog switches the display to Screens.mainCanvas.startScreen.
      this.midlet.display.setCurrent(Screens.mainCanvas.startScreen);
    }
    else if (dialog == this.alertDialog) {
    } else if (dialog == this.pendingDialog) {
    }
    // Whichever dialog answered, the soft keys go back to a blank left key and an exit key on the
    // right.
    setSoftKey(softKeyLeft, "");
    setSoftKey(softKeyRight, "退出");
  }

  protected void repaintFrame()
  {
    // serviceRepaints waits until paint has run, so isRendering covers the whole paint, and
    // showBuffer false makes paint redraw the screen from screenState.
    this.isRendering = true;
    this.showBuffer = false;
    repaint();
    serviceRepaints();
    this.showBuffer = false;
    this.isRendering = false;
  }

  protected void repaintBufferedFrame()
  {
    this.isRendering = true;
    // Shows what a handler drew straight into backGraphics, such as a pressed button, without
    // redrawing the rest of the screen.
    this.showBuffer = true;
    repaint();
    serviceRepaints();
    this.showBuffer = false;
    this.isRendering = false;
  }

  protected void drawSprite(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
  {
    // Anchor 20 (TOP|LEFT) needs no shift. A RIGHT bit moves x left by the width and HCENTER by
    // half of it; the vertical bits move y up by the height.
    if (anchor != 20) {
      if ((anchor & 0x8) != 0) {
        x -= width;
      }
      else if ((anchor & 0x1) != 0) {
        x -= width / 2;
      }
      if ((anchor & 32) != 0) {
        y -= height;
      }
      else if ((anchor & 0x2) != 0) {
        y -= height;
      }
    }
    // The clip keeps only the destination rectangle, and the image is offset by the source corner,
    // so just the source region appears. With srcY 38 and y 160 the image starts at y 122 and rows
    // 38 to 75 show.
    this.backGraphics.setClip(x, y, width, height);
    this.backGraphics.drawImage(image, x - srcX, y - srcY, 20);

    // Restores the full-canvas clip for the drawing that follows.
    this.backGraphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
  }

  /**
   * Shorter form that takes the destination before the source rectangle, always with TOP|LEFT
   * placement.
   */
  protected void drawSprite(Image image, int x, int y, int srcX, int srcY, int width, int height) {
    drawSprite(image, srcX, srcY, width, height, 0, x, y, 20);
  }

  public void drawSplashText() {
    // Draws the splash text at 5, 25 in large bold blue through a fresh Graphics for the buffer.
    Graphics graphics = this.backBuffer.getGraphics();
    graphics.setColor(0, 0, 255);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

    graphics.drawString(this.gameContext.splashText, 5, 25, 20);

    // Asks only for an asynchronous repaint; showBuffer stays true until the next repaintFrame or
    // repaintBufferedFrame clears it.
    this.showBuffer = true;
    repaint();
  }
}
