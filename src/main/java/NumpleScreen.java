/*
 * Runs one 7x7 inequality digit puzzle: cells take digits 1 to 7, and sign grids mark '<' or '>'
 * between columns and 'A' or 'V' between rows. The puzzle lives in gameContext, with givens in
 * digits and expected answers in hints; loadPuzzle copies it into this screen's grids, or
 * loadSavedGame restores both from the record that saveGame writes. handleBoardKey edits the
 * cursor, values and cell states and picks a boardRepaint mode, and paintGameBoard then redraws
 * everything, the moved cursor or the edited cell. onClockTick advances the shown play time, and
 * isPuzzleSolved checks entries against hints.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class NumpleScreen extends InequalityPuzzleCanvas {

   /**
    * Top-left of the board background image. Cells start at (38, 63) with a 25-pixel pitch and
    * 19-pixel boxes, so the cell at row r, column c is drawn at x = 38 + 25c, y = 63 + 25r; row 2,
    * column 4 lands at (138, 113).
    */
   private static final int BOX_X = 33;
   private static final int BOX_Y = 58;
   /**
    * Indexed [row][col]; 0 means no digit. Null until loadPuzzle or loadSavedGame fills it.
    */
   private int[][] valueGrid = null;
   // Cell states: 0 = given, 1 = empty, 2 = entered digit, 3 = small red note
   private int[][] cellStates = new int[7][7];

   /**
    * Current cursor; both coordinates run 0..6 and wrap at the edges in handleBoardKey.
    */
   int cursorCol = 0;
   int cursorRow = 0;
   /**
    * Cursor position before the last move, kept so animateMove can repaint the row or column it
    * left.
    */
   int prevCol = 0;
   int prevRow = 0;
   int spareCountA = 0;
   int spareCountB = 0;
   int spareCountC = 0;
   int spareCountD = 0;
   /**
    * Last digit key 1..7 pressed; handleBoardKey applies it to the cursor cell.
    */
   int pendingDigit = 0;
   /**
    * Digit whose cells drawHighlights marks; 0 turns marking off. A digit key sets it, a cursor
    * move sets it to the value under the cursor, and emptying a cell sets it to 0.
    */
   int selectedValue = 0;
   private Image logoImage;
   private Image answerBoxImage;
   private Image timeBgImage;
   private Image levelImage;
   private Image answerDigitsImage;
   private Image blackDigitsImage;
   private Image blueDigitsImage;
   private Image redMarkImage;
   private Image backgroundImage;
   private Image boxBgImage;
   private Image leftSignImage;
   private Image rightSignImage;
   private Image upSignImage;
   private Image downSignImage;
   private Image currentDigitImage;
   private Image boxImage;
   /**
    * Set when a cell is emptied, so drawSelection skips drawHighlights for the now-zero selection.
    */
   private boolean clearPending = false;
   private boolean animationReady = true;
   /**
    * When true, drawDigits paints a plain box under each entered digit before re-applying any row
    * or column frame. drawBoard keeps it false during its own pass, because its boxes are fresh,
    * then leaves it true for partial repaints.
    */
   private boolean drawOutlines = false;
   /**
    * Movement latch: a direction key clears it and animateMove sets it again, so further direction
    * keys are ignored until the move has been painted.
    */
   private boolean moveAllowed = true;
   // Sign codes: '<' (60) / '>' (62) between columns, 'A' (65) / 'V' (86) between rows
   private int[][] horizontalSignGrid = null;
   /**
    * Both sign grids are indexed [col][row], unlike valueGrid. Horizontal sign [c][r] is drawn
    * just right of cell (r, c) at x = 57 + 25c, and vertical sign [c][r] just below it at y = 82 +
    * 25r.
    */
   private int[][] verticalSignGrid = null;

   public NumpleScreen(InequalityNumple game, PuzzleData data) {
      super(game, data);
      this.resetScreenState();
   }

   public void resetScreenState() {
      this.screenState = 0;
      this.highlightFlag = 0;
   }

   /**
    * Called from onClockTick. The digits are encoded before the increment, so each tick paints the
    * previous count: for playTime 59 it paints 59 and leaves 60. Nothing changes while isRendering
    * is set, and the count stops at 3600.
    */
   protected void advancePlayTime() {
      short[][] timeDigits = this.gameContext.encodeTime(this.playTime, (byte) 2);
      if (!this.isRendering) {
         if (this.playTime < 3600) {
            ++this.playTime;
         }

         // Blank the time area first so the old digits leave no trace.
         this.backGraphics.setColor(255, 255, 255);
         this.backGraphics.fillRect(169, 24, 37, 16);
         Image timeImage = this.gameContext.loadImage("nmple_time.png");

         for (int i = 0; i < timeDigits.length; ++i) {
            this.drawSprite(timeImage, 170 + i * 7, 25, timeDigits[i][0], timeDigits[i][1], 7, 14);
         }

         this.repaintBufferedFrame();
      }

   }

   /**
    * Full redraw in layers: background and header, the 49 plain boxes, the signs, the cursor's row
    * and column, the cursor box, the digits, then the cells matching selectedValue. Each layer
    * overdraws the ones before it.
    */
   private void drawBoard(Graphics graphics) {
      // Full redraw. On screen 5 the puzzle is loaded only if no grid exists yet, so a game
      // restored by loadSavedGame is kept.
      if (this.pendingScreen != 1) {
         if (this.pendingScreen == 5) {
            if (this.valueGrid == null) {
               this.loadPuzzle();
            }
         } else if (this.pendingScreen == 4) {

         }
      }

      this.fillBackgroundRect(graphics, 0, 0, 240, 240);
      // onClockTick advances the timer only while this is set.
      this.pendingRefresh = true;
      graphics.drawImage(this.backgroundImage, 0, 0, 20);
      graphics.drawImage(this.logoImage, 30, 6, 20);
      this.drawSprite(this.levelImage, 105, 6, this.gameContext.rowOffset(this.gameContext.level), 0, 18, 18);
      graphics.drawImage(this.answerBoxImage, 30, 26, 20);
      // Entry i of the encoded stage number is drawn at x = 120 - 9i, so the first entry is the
      // rightmost.
      short[][] answerDigits = this.gameContext.encodeNumber(this.gameContext.stage, (byte) 1);

      for (int i = 0; i < answerDigits.length; ++i) {
         this.drawSprite(this.answerDigitsImage, 120 - i * 9, 32, answerDigits[i][0], answerDigits[i][1], 9, 14);
      }

      graphics.drawImage(this.timeBgImage, 155, 7, 20);
      graphics.drawImage(this.boxBgImage, BOX_X, BOX_Y, 20);

      for (int i = 0; i < 7; ++i) {
         for (int i1 = 0; i1 < 7; ++i1) {
            this.drawSprite(this.boxImage, 38 + i * 25, 63 + i1 * 25, 0, 0, 19, 19);
         }
      }

      for (int i = 0; i < 7; ++i) {
         for (int i1 = 0; i1 < 7; ++i1) {
            if (this.horizontalSignGrid[i][i1] == 60) {
               graphics.drawImage(this.leftSignImage, 57 + i * 25, 63 + i1 * 25 + 4, 20);
            } else if (this.horizontalSignGrid[i][i1] == 62) {
               graphics.drawImage(this.rightSignImage, 57 + i * 25, 63 + i1 * 25 + 4, 20);
            }
         }
      }

      for (int i = 0; i < 7; ++i) {
         for (int i1 = 0; i1 < 7; ++i1) {
            if (this.verticalSignGrid[i][i1] == 65) {
               graphics.drawImage(this.upSignImage, 38 + i * 25 + 4, 82 + i1 * 25, 20);
            } else if (this.verticalSignGrid[i][i1] == 86) {
               graphics.drawImage(this.downSignImage, 38 + i * 25 + 4, 82 + i1 * 25, 20);
            }
         }
      }

      // Highlight the cursor's whole row and column with the box frame at source x 38. The cursor
      // box gets the frame at 19 afterwards, so it wins at the crossing.
      for (int i = 0; i < 7; ++i) {
         this.drawSprite(this.boxImage, 38 + i * 25, 63 + this.cursorRow * 25, 38, 0, 19, 19);
         this.drawSprite(this.boxImage, 38 + this.cursorCol * 25, 63 + i * 25, 38, 0, 19, 19);
      }

      this.drawSprite(this.boxImage, 38 + this.cursorCol * 25, 63 + this.cursorRow * 25, 19, 0, 19, 19);
      // Boxes are fresh here, so drawDigits must not paint plain boxes over the row and column
      // highlight; true is restored for later partial repaints.
      this.drawOutlines = false;
      this.drawDigits(graphics);
      this.drawOutlines = true;
      this.drawHighlights(graphics);
      // From here on handleBoardKey accepts keys.
      this.started = true;
      this.readyForLoad = true;
      // The left label goes with the key that opens state 5 in handleBoardKey, and the right one
      // with the softKeyRight branch.
      this.setSoftKey(this.softKeyLeft, "\u83dc\u5355");
      this.setSoftKey(this.softKeyRight, "\u4fdd\u5b58");
   }

   /**
    * Marks every nonzero cell equal to selectedValue. Its box gets the cursor frame, the
    * row/column frame or the plain frame depending on where it lies relative to the cursor, and
    * then its digit is redrawn with currentDigitImage. Example: with selectedValue 3 and the
    * cursor at row 2, column 4, a 3 at row 2, column 1 shares the cursor row and gets the frame at
    * 38. Here i is the column and i1 the row.
    */
   private void drawHighlights(Graphics graphics) {
      for (int i = 0; i < 7; ++i) {
         for (int i1 = 0; i1 < 7; ++i1) {
            int value = this.valueGrid[i1][i];
            if (value == this.selectedValue && value != 0) {
               if (this.cursorCol == i && this.cursorRow == i1) {
                  this.drawSprite(this.boxImage, 38 + i * 25, 63 + i1 * 25, 19, 0, 19, 19);
               } else if (this.cursorCol != i && this.cursorRow != i1) {
                  this.drawSprite(this.boxImage, 38 + i * 25, 63 + i1 * 25, 0, 0, 19, 19);
               } else {
                  this.drawSprite(this.boxImage, 38 + i * 25, 63 + i1 * 25, 38, 0, 19, 19);
               }

               // A note under the cursor keeps its small red form rather than a full digit.
               if (this.cursorCol == i && this.cursorRow == i1 && this.cellStates[i1][i] == 3) {
                  this.drawSprite(this.redMarkImage, 38 + i * 25 + 7, 63 + i1 * 25 + 6, (value - 1) * 4, 0, 4, 7);
               } else {
                  this.drawSprite(this.currentDigitImage, 38 + i * 25 + 5, 63 + i1 * 25 + 2, value * 9, 0, 9, 14);
               }
            }
         }
      }

   }

   /**
    * Paints each cell by its state: givens in black, entered digits in blue, and notes as a 4x7
    * red mark inset in the box. Empty cells (state 1) draw nothing, so the box beneath shows
    * through. Digit sprites are 9 pixels wide at source x value * 9, and marks are 4 wide at
    * (value - 1) * 4, so a note of 1 uses source x 0.
    */
   private void drawDigits(Graphics graphics) {
      for (int i = 0; i < 7; ++i) {
         for (int i1 = 0; i1 < 7; ++i1) {
            if (this.cellStates[i1][i] == 0) {
               int value = this.valueGrid[i1][i];
               this.drawSprite(this.blackDigitsImage, 38 + i * 25 + 5, 63 + i1 * 25 + 2, value * 9, 0, 9, 14);
            } else if (this.cellStates[i1][i] == 2) {
               int value = this.valueGrid[i1][i];
               if (this.drawOutlines) {
                  this.drawSprite(this.boxImage, 38 + i * 25, 63 + i1 * 25, 0, 0, 19, 19);
               }

               // Re-apply the row/column frame to entered cells that line up with the cursor,
               // since the plain outline above would have erased it.
               if (this.cursorCol == i || this.cursorRow == i1) {
                  this.drawSprite(this.boxImage, 38 + i * 25, 63 + i1 * 25, 38, 0, 19, 19);
               }

               this.drawSprite(this.blueDigitsImage, 38 + i * 25 + 5, 63 + i1 * 25 + 2, value * 9, 0, 9, 14);
            } else if (this.cellStates[i1][i] == 3) {
               int value = this.valueGrid[i1][i];
               // The box under a note is always repainted first, so a full digit drawn there
               // earlier does not show around the small mark.
               if (this.cursorCol != i && this.cursorRow != i1) {
                  this.drawSprite(this.boxImage, 38 + i * 25, 63 + i1 * 25, 0, 0, 19, 19);
               } else {
                  this.drawSprite(this.boxImage, 38 + i * 25, 63 + i1 * 25, 38, 0, 19, 19);
               }

               this.drawSprite(this.redMarkImage, 38 + i * 25 + 7, 63 + i1 * 25 + 6, (value - 1) * 4, 0, 4, 7);
            }
         }
      }

   }

   /**
    * Cursor-move repaint. It acts only after a direction key has cleared moveAllowed. It sets
    * selectedValue to the value under the new cursor, so moving onto a 5 highlights every 5, and
    * moving onto an empty cell clears the marking. A move within one column repaints the old and
    * new rows; any other move repaints the old and new columns.
    */
   private void animateMove(Graphics graphics) {
      if (this.animationReady && !this.moveAllowed) {
         this.animationReady = false;
         this.selectedValue = this.valueGrid[this.cursorRow][this.cursorCol];
         if (this.cursorCol == this.prevCol) {
            for (int i = 0; i < 7; ++i) {
               this.drawSprite(this.boxImage, 38 + i * 25, 63 + this.prevRow * 25, 0, 0, 19, 19);
               this.drawSprite(this.boxImage, 38 + i * 25, 63 + this.cursorRow * 25, 38, 0, 19, 19);
            }

         } else {
            for (int i = 0; i < 7; ++i) {
               this.drawSprite(this.boxImage, 38 + this.prevCol * 25, 63 + i * 25, 0, 0, 19, 19);
               this.drawSprite(this.boxImage, 38 + this.cursorCol * 25, 63 + i * 25, 38, 0, 19, 19);
            }
         }

         // The old cursor cell still lies in the highlighted row or column, so it gets the
         // row/column frame rather than staying plain from the loop above.
         this.drawSprite(this.boxImage, 38 + this.prevCol * 25, 63 + this.prevRow * 25, 38, 0, 19, 19);
         this.drawSprite(this.boxImage, 38 + this.cursorCol * 25, 63 + this.cursorRow * 25, 19, 0, 19, 19);
         // Digits go on top of the new boxes. drawOutlines is already true after the first full
         // draw, so entered digits get their boxes refreshed too.
         this.drawDigits(graphics);
         if (this.selectedValue != 0) {
            this.drawHighlights(graphics);
         }

         this.animationReady = true;
         this.moveAllowed = true;
      }

   }

   /**
    * Digit-entry repaint: redraws all digits, then the cursor box and its own content on top.
    * drawDigits draws nothing for empty cells, so the fresh cursor box is what wipes a digit that
    * has just been cleared.
    */
   private void drawSelection(Graphics graphics) {
      this.drawDigits(graphics);
      int value = this.valueGrid[this.cursorRow][this.cursorCol];
      this.drawSprite(this.boxImage, 38 + this.cursorCol * 25, 63 + this.cursorRow * 25, 19, 0, 19, 19);
      if (this.cellStates[this.cursorRow][this.cursorCol] == 2) {
         this.drawSprite(this.blueDigitsImage, 38 + this.cursorCol * 25 + 5, 63 + this.cursorRow * 25 + 2, value * 9, 0, 9, 14);
      } else if (this.cellStates[this.cursorRow][this.cursorCol] == 3) {
         this.drawSprite(this.redMarkImage, 38 + this.cursorCol * 25 + 7, 63 + this.cursorRow * 25 + 6, (value - 1) * 4, 0, 4, 7);
      }

      // After a clear, selectedValue is 0 and highlights are skipped; otherwise cells matching the
      // new digit are marked. animateMove does anything here only if a cursor move is still
      // unpainted.
      if (this.clearPending) {
         this.clearPending = false;
         this.animateMove(graphics);
      } else {
         this.animateMove(graphics);
         this.drawHighlights(graphics);
      }

   }

   /**
    * boardRepaint chooses between a full redraw, the cursor-move repaint and the digit-entry
    * repaint.
    */
   protected void paintGameBoard(Graphics graphics) {
      if (this.boardRepaint == this.fullRepaint) {
         this.drawBoard(graphics);
      } else if (this.boardRepaint == this.cursorRepaint) {
         this.animateMove(graphics);
      } else if (this.boardRepaint == this.digitRepaint) {
         this.drawSelection(graphics);
      }

   }

   /**
    * Clearing started makes board keys wait until drawBoard has painted with these images.
    */
   protected void loadBoardImages() {
      this.started = false;
      this.boxImage = this.gameContext.loadImage("nmple_box.png");
      this.levelImage = this.gameContext.loadImage("nmple_LEVEL12345.png");
      this.timeBgImage = this.gameContext.loadImage("nmple_time_bg.png");
      this.logoImage = this.gameContext.loadImage("nmple_levellogo.png");
      this.answerBoxImage = this.gameContext.loadImage("nmple_seikaibox.png");
      this.answerDigitsImage = this.gameContext.loadImage("nmple_seikai.png");
      this.blackDigitsImage = this.gameContext.loadImage("nmple_textbox_blk-all.png");
      this.blueDigitsImage = this.gameContext.loadImage("nmple_textbox_blue-all.png");
      this.redMarkImage = this.gameContext.loadImage("nmple_sred-all.png");
      this.currentDigitImage = this.gameContext.loadImage("CurrentDigital.png");
      this.backgroundImage = this.gameContext.loadImage("h-nmple_bg.png");
      this.boxBgImage = this.gameContext.loadImage("h-nmple_boxbg.png");
      this.leftSignImage = this.gameContext.loadImage("sign_left.png");
      this.rightSignImage = this.gameContext.loadImage("sign_right.png");
      this.upSignImage = this.gameContext.loadImage("sign_up.png");
      this.downSignImage = this.gameContext.loadImage("sign_down.png");
   }

   /**
    * loadBoardImages has to run again before the next board paint, which draws these images.
    */
   protected void releaseBoardImages() {
      this.boxImage = null;
      this.logoImage = null;
      this.answerBoxImage = null;
      this.timeBgImage = null;
      this.levelImage = null;
      this.answerDigitsImage = null;
      this.blackDigitsImage = null;
      this.blueDigitsImage = null;
      this.redMarkImage = null;
      this.boxBgImage = null;
      this.leftSignImage = null;
      this.rightSignImage = null;
      this.upSignImage = null;
      this.downSignImage = null;
   }

   protected void initBoardState() {
      this.started = false;
   }

   /**
    * Writes the save record. The field order must match loadSavedGame exactly: level byte,
    * difficulty, stage; then per row 7 values, 7 states, 7 digits, 7 hints and 7 verticalSigns
    * chars; then all 49 horizontalSigns chars; then cursor, previous cursor, playTime and
    * selectedValue. Size: 9 + 7*126 + 98 + 24 = 1013 bytes.
    */
   public void saveGame() {
      ByteArrayOutputStream stream = null;
      DataOutputStream stream1 = null;
      RecordStore store = null;

      try {
         stream = new ByteArrayOutputStream();
         stream1 = new DataOutputStream(stream);
         // level is a single byte; loadSavedGame reads it with readByte and treats 0 or less as no
         // saved game.
         stream1.writeByte(this.gameContext.level);
         stream1.writeInt(this.gameContext.difficulty);
         stream1.writeInt(this.gameContext.stage);

         int i;
         int i1;
         for (i = 0; i < 7; ++i) {
            for (i1 = 0; i1 < 7; ++i1) {
               stream1.writeInt(this.valueGrid[i][i1]);
            }

            for (i1 = 0; i1 < 7; ++i1) {
               stream1.writeInt(this.cellStates[i][i1]);
            }

            for (i1 = 0; i1 < 7; ++i1) {
               stream1.writeInt(this.gameContext.digits[i][i1]);
            }

            for (i1 = 0; i1 < 7; ++i1) {
               stream1.writeInt(this.gameContext.hints[i][i1]);
            }

            for (i1 = 0; i1 < 7; ++i1) {
               stream1.writeChar(this.gameContext.verticalSigns[i][i1]);
            }
         }

         for (i = 0; i < 7; ++i) {
            for (i1 = 0; i1 < 7; ++i1) {
               stream1.writeChar(this.gameContext.horizontalSigns[i][i1]);
            }
         }

         stream1.writeInt(this.cursorCol);
         stream1.writeInt(this.cursorRow);
         stream1.writeInt(this.prevCol);
         stream1.writeInt(this.prevRow);
         stream1.writeInt(this.playTime);
         stream1.writeInt(this.selectedValue);
         byte[] bs = stream.toByteArray();
         // Opens the store, creating it if missing. In a fresh store the first added record gets
         // ID 1, which is the ID that later saves overwrite and that getRecord reads back.
         store = RecordStore.openRecordStore("scratchpad3", true);
         stream1.close();
         stream.close();
         if (store.getNumRecords() < 1) {
            store.addRecord(bs, 0, bs.length);
         } else {
            store.setRecord(1, bs, 0, bs.length);
         }

         // Set only after a successful write. Any exception skips it, closes whatever was opened,
         // and is otherwise dropped.
         this.hasSavedData = true;
         store.closeRecordStore();
      } catch (Exception ex) {
         try {
            if (stream1 != null) {
               stream1.close();
            }

            if (stream != null) {
               stream.close();
            }

            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception closeEx) {
         }
      }

      System.gc();
   }

   /**
    * Restores a game written by saveGame, reading the fields in the same order, and returns true
    * only when the whole record was read. The local grids and the context's digits and hints are
    * replaced before the read, so after a false return valueGrid is a zeroed array rather than
    * null, and drawBoard's screen-5 path will not load the puzzle on its own.
    * gameContext.verticalSigns and horizontalSigns are filled in place and must already exist.
    */
   protected boolean loadSavedGame() {
      RecordStore store = null;
      ByteArrayInputStream stream = null;
      DataInputStream stream1 = null;
      this.valueGrid = new int[7][7];
      this.cellStates = new int[7][7];
      this.horizontalSignGrid = new int[7][7];
      this.verticalSignGrid = new int[7][7];
      this.gameContext.digits = new int[7][7];
      this.gameContext.hints = new int[7][7];

      try {
         // With createIfNecessary false, opening throws when no store exists; the catch turns that
         // into a false return.
         store = RecordStore.openRecordStore("scratchpad3", false);
         if (store.getNumRecords() <= 0) {
            store.closeRecordStore();
            return false;
         } else {
            byte[] record = store.getRecord(1);
            stream = new ByteArrayInputStream(record);
            stream1 = new DataInputStream(stream);
            this.gameContext.level = stream1.readByte();
            if (this.gameContext.level <= 0) {
               stream1.close();
               store.closeRecordStore();
               return false;
            } else {
               this.gameContext.difficulty = stream1.readInt();
               this.gameContext.stage = stream1.readInt();

               int i;
               int i1;
               for (i = 0; i < 7; ++i) {
                  for (i1 = 0; i1 < 7; ++i1) {
                     this.valueGrid[i][i1] = stream1.readInt();
                  }

                  for (i1 = 0; i1 < 7; ++i1) {
                     this.cellStates[i][i1] = stream1.readInt();
                  }

                  for (i1 = 0; i1 < 7; ++i1) {
                     this.gameContext.digits[i][i1] = stream1.readInt();
                  }

                  for (i1 = 0; i1 < 7; ++i1) {
                     this.gameContext.hints[i][i1] = stream1.readInt();
                  }

                  for (i1 = 0; i1 < 7; ++i1) {
                     this.gameContext.verticalSigns[i][i1] = stream1.readChar();
                     // Each sign is kept both in the context, for the next save, and in the local
                     // grid used for drawing.
                     this.verticalSignGrid[i][i1] = this.gameContext.verticalSigns[i][i1];
                  }
               }

               for (i = 0; i < 7; ++i) {
                  for (i1 = 0; i1 < 7; ++i1) {
                     this.gameContext.horizontalSigns[i][i1] = stream1.readChar();
                     this.horizontalSignGrid[i][i1] = this.gameContext.horizontalSigns[i][i1];
                  }
               }

               this.cursorCol = stream1.readInt();
               this.cursorRow = stream1.readInt();
               this.prevCol = stream1.readInt();
               this.prevRow = stream1.readInt();
               this.playTime = stream1.readInt();
               this.selectedValue = stream1.readInt();
               stream1.close();
               stream.close();
               store.closeRecordStore();
               return true;
            }
         }
      } catch (Exception ex) {
         try {
            if (stream1 != null) {
               stream1.close();
            }

            if (stream != null) {
               stream.close();
            }

            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception closeEx) {
         }

         return false;
      }
   }

   /**
    * Starts the current puzzle fresh from gameContext: nonzero givens become state 0 and stay
    * fixed, and zeros become empty state 1. The cursor moves to the top-left cell, the timer goes
    * to 0, and selectedValue becomes the given there, or 0 when that cell is empty.
    */
   protected void loadPuzzle() {
      this.valueGrid = new int[7][7];
      this.horizontalSignGrid = new int[7][7];
      this.verticalSignGrid = new int[7][7];
      this.cellStates = new int[7][7];

      int i;
      int i1;
      for (i = 0; i < 7; ++i) {
         for (i1 = 0; i1 < 7; ++i1) {
            this.valueGrid[i][i1] = this.gameContext.digits[i][i1];
            if (this.valueGrid[i][i1] != 0) {
               this.cellStates[i][i1] = 0;
            } else {
               this.cellStates[i][i1] = 1;
            }
         }
      }

      for (i = 0; i < 7; ++i) {
         for (i1 = 0; i1 < 7; ++i1) {
            this.horizontalSignGrid[i][i1] = this.gameContext.horizontalSigns[i][i1];
         }
      }

      for (i = 0; i < 7; ++i) {
         for (i1 = 0; i1 < 7; ++i1) {
            this.verticalSignGrid[i][i1] = this.gameContext.verticalSigns[i][i1];
         }
      }

      this.cursorCol = 0;
      this.cursorRow = 0;
      this.prevCol = 0;
      this.prevRow = 0;
      this.selectedValue = this.gameContext.digits[0][0];
      this.playTime = 0;
   }

   /**
    * Returns false at the first empty or note cell, or at the first value that differs from hints;
    * givens are compared too. The result is true only when every cell is a given or an entered
    * digit equal to its hints entry.
    */
   protected boolean isPuzzleSolved() {
      for (int i = 0; i < 7; ++i) {
         for (int i1 = 0; i1 < 7; ++i1) {
            if (this.cellStates[i][i1] == 1 || this.cellStates[i][i1] == 3) {
               return false;
            }

            if (this.valueGrid[i][i1] != this.gameContext.hints[i][i1]) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Acts only on key releases and only once started is set. Digit keys edit the cursor cell, FIRE
    * or either soft key changes screenState, and direction keys move the cursor.
    */
   public void handleBoardKey(int eventType, int keyCode) {
      if (this.started) {
         // '8' and '9' are ignored because digits run 1..7.
         if (eventType == eventRelease && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            switch (keyCode) {
               case KEY_NUM1:
                  this.pendingDigit = 1;
                  this.selectedValue = 1;
                  break;
               case KEY_NUM2:
                  this.pendingDigit = 2;
                  this.selectedValue = 2;
                  break;
               case KEY_NUM3:
                  this.pendingDigit = 3;
                  this.selectedValue = 3;
                  break;
               case KEY_NUM4:
                  this.pendingDigit = 4;
                  this.selectedValue = 4;
                  break;
               case KEY_NUM5:
                  this.pendingDigit = 5;
                  this.selectedValue = 5;
                  break;
               case KEY_NUM6:
                  this.pendingDigit = 6;
                  this.selectedValue = 6;
                  break;
               case KEY_NUM7:
                  this.pendingDigit = 7;
                  this.selectedValue = 7;
                  break;
               case KEY_NUM8:
               case KEY_NUM9:
                  return;
               default:
                  // key '0' clears an editable cell
                  if (this.cellStates[this.cursorRow][this.cursorCol] != 0) {
                     this.valueGrid[this.cursorRow][this.cursorCol] = 0;
                     this.cellStates[this.cursorRow][this.cursorCol] = 1;
                     this.selectedValue = 0;
                     this.clearPending = true;
                     this.boardRepaint = this.digitRepaint;
                     this.repaintFrame();
                     return;
                  }
            }

            // A different digit resets the cell to state 1, so the cycle restarts at an entered
            // digit; pressing the same digit again keeps the state and steps it on. Example on an
            // empty cell: 4 enters a blue 4 (state 2), 4 again turns it into a red note (3), and a
            // third 4 empties it (1). Pressing 5 on a note of 4 enters a blue 5.
            int current = this.valueGrid[this.cursorRow][this.cursorCol];
            if (this.cellStates[this.cursorRow][this.cursorCol] != 0) {
               if (this.pendingDigit != current) {
                  this.cellStates[this.cursorRow][this.cursorCol] = 1;
               }

               this.valueGrid[this.cursorRow][this.cursorCol] = this.pendingDigit;
               this.boardRepaint = this.digitRepaint;
            }

            // repeated presses cycle: empty -> digit -> note -> empty
            switch (this.cellStates[this.cursorRow][this.cursorCol]) {
               case 0:
                  this.cellStates[this.cursorRow][this.cursorCol] = 0;
                  break;
               case 1:
                  this.cellStates[this.cursorRow][this.cursorCol] = 2;
                  this.repaintFrame();
                  break;
               case 2:
                  this.cellStates[this.cursorRow][this.cursorCol] = 3;
                  this.repaintFrame();
                  break;
               // Emptying sets clearPending so that drawSelection skips highlights; boardRepaint
               // was already set to the digit repaint above.
               case 3:
                  this.valueGrid[this.cursorRow][this.cursorCol] = 0;
                  this.cellStates[this.cursorRow][this.cursorCol] = 1;
                  this.selectedValue = 0;
                  this.clearPending = true;
                  this.repaintFrame();
               default:

            }
         } else if (eventType == eventRelease && (this.isGameAction(keyCode, FIRE) || keyCode == softKeyLeft)) {
            // State 5 is not among the states onClockTick skips, so the play time keeps advancing
            // there.
            this.loadMenuImages();
            this.screenState = 5;
            this.subCursor = 0;
            this.menuChoice = 1;
            this.lastTimeStamp = this.currentTimeStamp();
            this.repaintFrame();
         } else if (eventType == eventRelease && keyCode == softKeyRight) {
            // Switches to state 6 only when checkTimeChanged returns false; otherwise the key is
            // ignored.
            if (!this.checkTimeChanged()) {
               this.screenState = 6;
               this.menuChoice = 2;
               this.repaintFrame();
            }
         } else if (eventType == eventRelease && this.isGameAction(keyCode, DOWN)) {
            // Each direction saves the old cursor, moves one step with wrap-around (row 6 down
            // goes to row 0, column 0 left goes to column 6) and asks for the cursor-move repaint.
            // While an earlier move is still unpainted, the key is ignored.
            if (this.moveAllowed) {
               this.moveAllowed = false;
               this.boardRepaint = this.cursorRepaint;
               this.prevRow = this.cursorRow;
               this.prevCol = this.cursorCol;
               if (this.cursorRow != 6) {
                  ++this.cursorRow;
               } else {
                  this.cursorRow = 0;
               }

               this.repaintFrame();
            }
         } else if (eventType == eventRelease && this.isGameAction(keyCode, UP)) {
            if (this.moveAllowed) {
               this.moveAllowed = false;
               this.boardRepaint = this.cursorRepaint;
               this.prevRow = this.cursorRow;
               this.prevCol = this.cursorCol;
               if (this.cursorRow != 0) {
                  --this.cursorRow;
               } else {
                  this.cursorRow = 6;
               }

               this.repaintFrame();
            }
         } else if (eventType == eventRelease && this.isGameAction(keyCode, LEFT)) {
            if (this.moveAllowed) {
               this.moveAllowed = false;
               this.boardRepaint = this.cursorRepaint;
               this.prevRow = this.cursorRow;
               this.prevCol = this.cursorCol;
               if (this.cursorCol != 0) {
                  --this.cursorCol;
               } else {
                  this.cursorCol = 6;
               }

               this.repaintFrame();
            }
         } else if (eventType == eventRelease && this.isGameAction(keyCode, RIGHT) && this.moveAllowed) {
            this.moveAllowed = false;
            this.boardRepaint = this.cursorRepaint;
            this.prevRow = this.cursorRow;
            this.prevCol = this.cursorCol;
            if (this.cursorCol != 6) {
               ++this.cursorCol;
            } else {
               this.cursorCol = 0;
            }

            this.repaintFrame();
         }
      }

   }

   /**
    * Paints the board without cursor highlighting: givens in black and, for one row picked at
    * random on each call, the expected answer from hints in blue in every cell that is not a
    * given. Entered digits and notes are not drawn, and the play time is shown as it stands,
    * without advancing.
    */
   protected void paintHintScreen(Graphics graphics) {
      graphics.drawImage(this.backgroundImage, 0, 0, 20);
      graphics.drawImage(this.logoImage, 30, 6, 20);
      this.drawSprite(this.levelImage, 105, 6, this.gameContext.rowOffset(this.gameContext.level), 0, 18, 18);
      graphics.drawImage(this.answerBoxImage, 30, 26, 20);
      short[][] answerDigits = this.gameContext.encodeNumber(this.gameContext.stage, (byte) 1);

      int i;
      for (i = 0; i < answerDigits.length; ++i) {
         this.drawSprite(this.answerDigitsImage, 120 - i * 9, 32, answerDigits[i][0], answerDigits[i][1], 9, 14);
      }

      graphics.drawImage(this.timeBgImage, 155, 7, 20);
      Image timeImage = this.gameContext.loadImage("nmple_time.png");
      short[][] timeDigits = this.gameContext.encodeTime(this.playTime, (byte) 2);

      for (i = 0; i < timeDigits.length; ++i) {
         this.drawSprite(timeImage, 170 + i * 7, 25, timeDigits[i][0], timeDigits[i][1], 7, 14);
      }

      graphics.drawImage(this.boxBgImage, BOX_X, BOX_Y, 20);

      for (i = 0; i < 7; ++i) {
         for (int i1 = 0; i1 < 7; ++i1) {
            if (this.horizontalSignGrid[i][i1] == 60) {
               graphics.drawImage(this.leftSignImage, 57 + i * 25, 63 + i1 * 25 + 4, 20);
            } else if (this.horizontalSignGrid[i][i1] == 62) {
               graphics.drawImage(this.rightSignImage, 57 + i * 25, 63 + i1 * 25 + 4, 20);
            }
         }
      }

      for (i = 0; i < 7; ++i) {
         for (int i1 = 0; i1 < 7; ++i1) {
            if (this.verticalSignGrid[i][i1] == 65) {
               graphics.drawImage(this.upSignImage, 38 + i * 25 + 4, 82 + i1 * 25, 20);
            } else if (this.verticalSignGrid[i][i1] == 86) {
               graphics.drawImage(this.downSignImage, 38 + i * 25 + 4, 82 + i1 * 25, 20);
            }
         }
      }

      for (i = 0; i < 7; ++i) {
         for (int i1 = 0; i1 < 7; ++i1) {
            this.drawSprite(this.boxImage, 38 + i * 25, 63 + i1 * 25, 0, 0, 19, 19);
         }
      }

      // A new Random on every paint means the hinted row can change whenever this screen repaints.
      int highlightRow = Math.abs((new Random()).nextInt()) % 7;

      for (int col = 0; col < 7; ++col) {
         for (int row = 0; row < 7; ++row) {
            if (this.cellStates[row][col] == 0) {
               int value = this.valueGrid[row][col];
               this.drawSprite(this.blackDigitsImage, 38 + col * 25 + 5, 63 + row * 25 + 2, value * 9, 0, 9, 14);
            } else if (row == highlightRow) {
               int value = this.gameContext.hints[row][col];
               this.drawSprite(this.blueDigitsImage, 38 + col * 25 + 5, 63 + row * 25 + 2, value * 9, 0, 9, 14);
            }
         }
      }

   }

   /**
    * Advances the counter only in play states and only after a full board draw has set
    * pendingRefresh. In state 2 it cycles headerScroll through 0..levelCount inclusive.
    */
   protected void onClockTick() {
      // Of states 0..14, only 4 to 9 pass this test, which includes states 5 and 6 set by
      // handleBoardKey.
      if (this.screenState != 14 && this.screenState != 0 && this.screenState != 1 && this.screenState != 2 && this.screenState != 3 && this.screenState != 12 && this.screenState != 10 && this.screenState != 11 && this.screenState != 13 && this.pendingRefresh) {
         this.advancePlayTime();
      } else if (this.screenState == 2) {
         ++this.headerScroll;
         // With levelCount 5, the scroll runs 0 through 5 and then returns to 0.
         if (this.headerScroll > this.gameContext.levelCount) {
            this.headerScroll = 0;
         }

         this.paintHeaderText();
      }

   }
}
