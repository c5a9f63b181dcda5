package singleplayer.objects;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;

/** Moving sprite class. */
public final class ActorSprite extends Sprite {
  /** A reference to the Game instance.  */
  private static GameState game;
  /** The goal X coordinate. */
  private static int goalX = 200;
  /** The goal Y coordinate. */
  private static int goalY = 200 + 80;
  /** The movement speed per update. */
  public float speed = 0.3f;
  /** The X-component of the velocity of the sprite. */
  public float velocityX = 0;
  /** The Y-component of the velocity of the sprite. */
  public float velocityY = 0;
  /** The current X coordinate of the move sprite. */
  public float posX = -100;
  /** The current Y coordinate of the move sprite. */
  public float posY = -100;
  public float threshold = 60;
  /** Flag indicating whether the move sprite has been scored
    * as it reaches the goal. */
  private boolean scored = false;
  /** The kind of item the sprite represents. */
  public short kind;
  /** Flag indicating whether the sprite has finished its lifespan. */
  public boolean finished = true;
  /** Counter for the animation frame rate of this sprite; of type
    * <code>int</code>. */
  private int frameTick = 0;
  /** Interval between frames. */
  private int frameInterval = 6;
  /**
   * This class only ever clears this flag, when the sprite reaches the goal.
   */
  public boolean active = false;
  private int tileX;
  private int tileY;
  /**
   * Route code per tile. followRoute acts on codes 5, 16, 17, 19, 23, 25, 29, 31, 33 and 35,
   * depending on difficulty, and on the corner codes 26, 20, 14 and 8 at every difficulty.
   */
  private int[] route;
  private int routeIndex;
  private int tilesPerRow = 6;
  /**
   * Holds the tile the sprite last left, so the direction helpers compare against where it came
   * from.
   */
  private int targetTileX;
  private int targetTileY;
  private boolean fast = false;
  /**
   * Only read in fast mode: 1 stops the sprite at x 30, any other value at x 60.
   */
  public int mode = -1;
  private short timeLimit;

  /** Creates a new instance of <code>ActorSprite</code>.
    *
    * @param image The spritesheet.
    * @param frameWidth The width of each frame.
    * @param frameHeight The height of each frame.
    * @param gameState The instance of GameState passed in.
    * @param kind The kind of sprite to create.
    * @param table1 Routing instructions, indexed by tile.
    * @param fastMode Whether the sprite moves only up to a fixed X position.
    */

   // ----------------- INIT ----------------------------
  public ActorSprite(Image image, int frameWidth, int frameHeight, GameState gameState, short kind,
     int[] table1, boolean fastMode) {
        super (image, frameWidth, frameHeight);
        this.game = gameState;
        this.kind = kind;
        // Starts from the shared initial velocity; a sprite reset at the goal restarts with
        // velocityX = speed instead.
        this.velocityX = GameState.initialVelocity;
        this.route = table1;
        this.fast = fastMode;
        // Frames are 28 px wide, so subtracting half centres the frame on posX/posY; the starting
        // -100 draws it at -114, off screen.
        setPosition((int) (posX - 0.5f * 28),
                    (int) (posY - 0.5f * 28));
  }

    // ---------------  Tile Logic -------------------

    // look up and set current position
    private void updateTile() {
        int prevX = this.tileX;
        int prevY = this.tileY;

        // Float division truncated toward zero: posX 95 gives tile 2, and -100 gives -2.
        this.tileX = (int) (posX / 40.0f);
        this.tileY = (int) (posY / 40.0f);

        // Only a boundary crossing moves the target, so the direction reading stays stable inside
        // a tile. Both checks store the same previous tile, so a diagonal crossing acts like a
        // single one.
        if (prevX != this.tileX) {
            this.targetTileX = prevX;
            this.targetTileY = prevY;
        }
        if (prevY != this.tileY) {
            this.targetTileX = prevX;
            this.targetTileY = prevY;
        }
        // Row-major index with 6 tiles per row: tile (2, 3) gives 2 + 3 * 6 = 20. It must lie
        // inside the route table.
        this.routeIndex = this.tileX + (this.tileY*tilesPerRow);
    }

    /// -------- MAIN MOVEMENT COMMANDS ---------------------------
    // used to set velocities and snap the character to a position
    private void moveLeft() {
        // Each move sets one velocity axis, zeroes the other and snaps the cross-axis coordinate
        // to the tile's button line, so a turn leaves no sideways drift.
        velocityX = (-1) * speed;
        velocityY = 0;
        this.posY = GameState.buttonY[tileY];
    }

    private void moveRight() {
        velocityX = speed;
        velocityY = 0;
        this.posY = GameState.buttonY[tileY];

    }

    private void moveUp() {
        velocityX = 0;
        velocityY = (-1) * speed;
        this.posX = GameState.buttonX[tileX];
    }

    private void moveDown() {
        velocityX = 0;
        velocityY = speed;
        this.posX = GameState.buttonX[tileX];
    }

    // -------- MOVEMENT CHECKS ----------------------------

    // check where the sprite lies relative to the snap point of its tile

    private boolean isPastCenter() {
        // The four tests compare both coordinates with the tile's snap point (buttonX[tileX],
        // buttonY[tileY]). All are inclusive, so a sprite exactly on the point passes all four.
        if ((this.posX >= GameState.buttonX[tileX])
            && (this.posY >= GameState.buttonY[tileY]))
            return true;
        else
            return false;
    }

    private boolean isBeforeCenter() {
        if ((this.posX <= GameState.buttonX[tileX])
           && (this.posY <= GameState.buttonY[tileY]))
            return true;
        else
            return false;
    }

    private boolean isLeftBelowCenter() {
        if ((this.posX <= GameState.buttonX[tileX])
           && (this.posY >= GameState.buttonY[tileY]))
            return true;
        else
            return false;
    }

    private boolean isRightAboveCenter() {
        if ((this.posX >= GameState.buttonX[tileX])
           && (this.posY <= GameState.buttonY[tileY]))
            return true;
        else
            return false;
    }

    // -----------  WHERE IS TARGET RELATIVE TO ME -----------
    private boolean isTargetWest() {
        // Directions run from the current tile to the tile last left. An identical or diagonal
        // target matches none of the four.
        if (this.targetTileX < this.tileX && this.targetTileY == this.tileY)
          return true;
        else
          return false;
    }

    private boolean isTargetEast() {
        if (this.targetTileX > this.tileX && this.targetTileY == this.tileY)
          return true;
        else
          return false;
    }

    private boolean isTargetNorth() {
        if (this.targetTileY < this.tileY && this.targetTileX == this.tileX)
          return true;
        else
          return false;
    }

    private boolean isTargetSouth() {
        if (this.targetTileY > this.tileY && this.targetTileX == this.tileX)
          return true;
        else
          return false;
    }

    /**
     * The numbering 0 west, 1 east, 2 north, 3 south lines up with the move codes read from
     * dailyStats (0 left, 1 right, 2 up, 3 down). -1 makes chooseMove do nothing.
     */
    private int getTargetDirection() {
      if (this.isTargetNorth())
        return 2;
      else if (this.isTargetSouth())
        return 3;
      else if (this.isTargetWest())
        return 0;
      else if (this.isTargetEast())
        return 1;
      else
        return -1;
    }

    // --------- AT POSSIBLE DIRECTION CHANGE ------------

    private void chooseMove(int dir, int distance) {
      // dir is the side the sprite came from; distance picks the dailyStats slot whose value is
      // the wanted move. A move along the current axis applies at once. A turn waits until the
      // position check shows the sprite has reached the snap point on its travel axis, so it turns
      // on the centre line. A value outside 0..3, or dir -1, leaves the velocity unchanged.
      switch (dir) {
        case 0: // WEST
        switch (GameState.dailyStats[distance]) {
          case 0:
            moveLeft();
            break;
          case 1:
            moveRight();
            break;
          case 2:
            // Only the move depends on the check; the break always runs, so a turn that is not yet
            // due waits for a later update.
            if (isRightAboveCenter())
              moveUp();
              break;
          case 3:
            if (isPastCenter())
              moveDown();
              break;
        }
        break;
        case 1: // EAST
        switch (GameState.dailyStats[distance]) {
          case 0:
            moveLeft();
            break;
          case 1:
            moveRight();
            break;
          case 2:
            if (isBeforeCenter())
              moveUp();
              break;
          case 3:
            if (isLeftBelowCenter())
              moveDown();
            break;
        }
        break;
        case 2: // NORTH
        switch (GameState.dailyStats[distance]) {
          case 0:
          if (isLeftBelowCenter())
            moveLeft();
            break;
          case 1:
            if (isPastCenter())
              moveRight();
            break;
          case 2:
            moveUp();
            break;
          case 3:
            moveDown();
            break;
        }
        break;
        case 3: // SOUTH
        switch (GameState.dailyStats[distance]) {
          case 0:
            if (isBeforeCenter())
              moveLeft();
            break;
          case 1:
            if (isRightAboveCenter())
              moveRight();
            break;
          case 2:
            moveUp();
            break;
          case 3:
            moveDown();
            break;
        }
        break;
        default:
          break;
      }
    }

    /**
     * Each difficulty decides which route codes follow a tower and which dailyStats slot each one
     * reads. For example, at difficulty 1 a tile coded 35 follows dailyStats[0]. Codes not listed
     * for the current difficulty change nothing here.
     */
    private void followRoute() {
      // test for the route section we're on...
      switch (GameState.difficulty) {
        case 0:
          int calc0 = getTargetDirection();
          switch (this.route[this.routeIndex]) {
            case 19:
              chooseMove(calc0, 0);
              break;
            case 23:
              chooseMove(calc0, 1);
              break;
          }
          break;
        case 1:
          int calc1 = getTargetDirection();
          switch (this.route[this.routeIndex]) {
            case 5:
              chooseMove(calc1, 5);
              break;
            case 23:
              chooseMove(calc1, 1);
              break;
            case 35:
              chooseMove(calc1, 0);
              break;
          }
          break;
        case 2:
          int calc2 = getTargetDirection();
          switch (this.route[this.routeIndex]) {
            case 33:
              chooseMove(calc2, 3);
              break;
            case 19:
              chooseMove(calc2, 5);
              break;
            case 23:
              chooseMove(calc2, 1);
              break;
            case 35:
              chooseMove(calc2, 0);
              break;
          }
          break;
        case 3:
          int calc3 = getTargetDirection();
          switch (this.route[this.routeIndex]) {
            case 16:
              chooseMove(calc3, 5);
              break;
            case 5:
              chooseMove(calc3, 2);
              break;
            case 29:
              chooseMove(calc3, 4);
              break;
            case 31:
              chooseMove(calc3, 6);
              break;
            case 35:
              chooseMove(calc3, 0);
              break;
          }
          break;
        case 4:
          int calc4 = getTargetDirection();
          switch (this.route[this.routeIndex]) {
            case 16:
              chooseMove(calc4, 3);
              break;
            case 25:
              chooseMove(calc4, 2);
              break;
            case 29:
              chooseMove(calc4, 4);
              break;
            case 35:
              chooseMove(calc4, 0);
              break;
            case 23:
              chooseMove(calc4, 1);
              break;
            case 17:
              chooseMove(calc4, 5);
              break;
            case 31:
              chooseMove(calc4, 6);
              break;
          }
          break;
      }

          // fixed corner tiles
          switch (this.route[this.routeIndex]) {
            case 26:
              if (isTargetNorth()) {
                if (isPastCenter()) {
                  moveRight();
                  return;
                }
              } else if (isTargetEast() && isBeforeCenter()) {
                  moveUp();
                  return;
                }
              break;
            case 20:
              if (isTargetEast()) {
                if (isLeftBelowCenter()) {
                  moveDown();
                  return;
                }
              } else if (isTargetSouth() && isRightAboveCenter()) {
                  moveRight();
                  return;
                }
              break;
            case 14:
              if (isTargetWest()) {
                if (isPastCenter()) {
                  moveDown();
                  return;
                }
              } else if (isTargetSouth() && isBeforeCenter()) {
                  moveLeft();
                  return;
                }
              break;
            case 8:
              if (isTargetNorth() && isLeftBelowCenter()) {
                moveLeft();
              }
              if (isTargetWest() && isRightAboveCenter()) {
                moveUp();
              }
              break;
          }
        }

    // ---------- MAIN LOGIC ----------
    /** Updates the position of this sprite each frame. When the move sprite
      * reaches the goal, it updates the player's score. If it leaves the top
      * of the field, it is removed and the tick counter is decremented. */
    public final void update() {
        // Order matters: the tile and target are refreshed before routing, and routing sets the
        // velocity before it is applied, so a turn takes effect in the same update.
        if (!this.fast) {
          this.updateTile();
          this.followRoute();
          this.posX += (velocityX);
          this.posY += (velocityY);
          // Leaving through the top parks the sprite at -100 without scoring; the goal check below
          // cannot then fire, since -100 is below both limits.
          if (posY < 0) {
            finished = true;
            posX = -100;
            posY = -100;
            GameState.tick = GameState.tick -1;
          }
          // Reaching x 200 or y 280 ends the trip. onGoal sees the position before it is reset,
          // the sprite is restored to rightward velocity for reuse, and scored is cleared again
          // after onGoal sets it.
          if (posX >= goalX || posY >= goalY) {
              onGoal(posX, posY);
              scored = false;
              finished = true;
              active = false;
              posX = -100;
              posY = -100;
              velocityX = speed;
              velocityY = 0;
              GameState.tick = GameState.tick -1;
          }
          // set position of sprite onscreen to updated position
          setPosition((int) (posX - 0.5f * 28),
                      (int) (posY - 0.5f * 28));
          // update frame of sprite as necessary
          if (frameTick % frameInterval == 0) {
              nextFrame();
          }
          frameTick++;
          // The counter runs 0..6, and nextFrame fires at 0 and at 6: twice in every 7 updates, on
          // consecutive updates.
          if (frameTick > frameInterval) {
              frameTick = 0;
          }
        } else {
          // Fast mode still routes, but never scores, never leaves the field and never decrements
          // tick. It walks only while posX is below the limit, then holds on frame 0.
          this.updateTile();
          this.followRoute();

          if (mode == 1) {
            timeLimit = 30;
          } else {
            timeLimit = 60;
          }
          if (posX < timeLimit) {
            this.posX += (velocityX);
            this.posY += (velocityY);

            if (frameTick % frameInterval == 0) {
                nextFrame();
            }

            frameTick++;
            if (frameTick > frameInterval) {
                frameTick = 0;
            }
          } else {
            setFrame(0);
          }
            setPosition((int) (posX - 0.5f * 28),
                        (int) (posY - 0.5f * 28));
        }
    }

  /** Updates the score/game state as the move sprite reaches the goal,
   * if it has not been scored yet.
   * @param posX The float representing the current x position
   * @param posY The float representing the current y position */
    private void onGoal(float posX, float posY) {
        if (!scored) {
            // Branches are tested in order. The first takes kind 3 and penalises kinds 0–2.
            // Otherwise, x below 42, 82 and 122 selects the lanes for kinds 0, 1 and 2. A sprite
            // at x 122–199, or at x ≥ 200 with y < 200, changes no counters but is still marked
            // scored.
            if (posX >= goalX && posY >= 200 && kind == 3) {
                GameState.soundManager.playSound(4);
                // Only the cashBonus increment depends on soundOn; the three lines after it always
                // run. Every wrong drop clears soundOn, so the first correct drop after a miss
                // re-arms the chain without adding to cashBonus.
                if (GameState.soundOn)
                    GameState.cashBonus = GameState.cashBonus + 1;
                    GameState.levelUnlocked[3] = true;
                    GameState.sewerAnimating = true;
                    GameState.soundOn = true;
            } else if (posX >= goalX && posY >= 200 &&
                      (kind == 2 || kind == 0 || kind == 1)) {
                // Every wrong drop adds the current lives value to pollution and zeroes cashBonus.
                GameState.pollution = GameState.pollution + GameState.lives;
                GameState.cashBonus = 0;
                GameState.soundOn = false;
                GameState.soundManager.playSound(2);
            // left side goal
            } else if (posX < 42) {
                // Point scored
                if (kind == 0) {
                    GameState.soundManager.playSound(0);
                    if (GameState.soundOn)
                        GameState.cashBonus = GameState.cashBonus + 1;

                    GameState.levelUnlocked[0] = true;
                    GameState.menuFlags[0] = true;
                    GameState.soundOn = true;

                    // While musicOn is set, each correct drop adds twice the cost to both the
                    // current and the max counter; a glassCost of 5 adds 10 to each.
                    if (GameState.musicOn == false) {
                        GameState.glass += GameState.glassCost;
                        GameState.maxGlass += GameState.glassCost;
                    } else {
                        GameState.glass += (GameState.glassCost * 2);
                        GameState.maxGlass += GameState.glassCost * 2;
                    }
                    // Incremented for every correct drop of kinds 0, 1 and 2, not only this lane.
                    GameState.totalGlass += 1;

                // Wrong index for goal -- pollution!
                } else {
                    GameState.pollution = GameState.pollution + GameState.lives;
                    GameState.cashBonus = 0;
                    GameState.soundOn = false;
                    GameState.soundManager.playSound(2);
                }
            // middle goal
            } else if (posX < 82) {
                // Point scored
                if (kind == 1) {
                    GameState.soundManager.playSound(0);
                    if (GameState.soundOn)
                        GameState.cashBonus = GameState.cashBonus + 1;

                    GameState.levelUnlocked[1] = true;
                    GameState.menuFlags[1] = true;
                    GameState.soundOn = true;

                    if (GameState.musicOn == false) {
                        GameState.paper += GameState.paperCost;
                        GameState.maxPaper += GameState.paperCost;
                    } else {
                        GameState.paper += (GameState.paperCost * 2);
                        GameState.maxPaper += GameState.paperCost * 2;
                    }
                    GameState.totalGlass += 1;
                // Wrong index for goal -- pollution!
                } else {
                    GameState.pollution = GameState.pollution + GameState.lives;
                    GameState.cashBonus = 0;
                    GameState.soundOn = false;
                    GameState.soundManager.playSound(2);
                }
            // right side goal
            } else if (posX < 122) {
                // Point scored
                if (kind == 2) {
                    GameState.soundManager.playSound(0);
                    if (GameState.soundOn)
                        GameState.cashBonus = GameState.cashBonus + 1;
                    GameState.levelUnlocked[2] = true;
                    GameState.menuFlags[2] = true;
                    GameState.soundOn = true;

                    if (GameState.musicOn == false) {
                        GameState.metal += GameState.metalCost;
                        GameState.maxMetal += GameState.metalCost;
                    } else {
                        GameState.metal += (GameState.metalCost * 2);
                        GameState.maxMetal += GameState.metalCost * 2;
                    }
                    GameState.totalGlass += 1;
                // Wrong index for goal -- pollution!
                } else {
                    GameState.pollution = GameState.pollution + GameState.lives;
                    GameState.cashBonus = 0;
                    GameState.soundOn = false;
                    GameState.soundManager.playSound(2);
                }
            }
        }

        // Set even when no branch matched; the caps below run on every call.
        scored = true;
        if (GameState.pollution >= 100)
            GameState.pollution = 100;

        // cap the bonus streak; a full streak doubles the reward
        if (GameState.cashBonus >= 10) {
            GameState.cashBonus = 10;
            GameState.musicOn = true;
        } else {
            // Recomputed on every goal, so a wrong drop, which zeroes cashBonus, stops the
            // doubling at once.
            GameState.musicOn = false;
        }
    }
}
