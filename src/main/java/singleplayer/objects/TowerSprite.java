/*
 * Runs a switchable tower on the field and keeps its shown frame equal to the GameState.dailyStats
 * entry at its own type, which ActorSprite's chooseMove reads to steer actors at route points
 * whose second argument is that type. The constructor marks the type in the shared onField table
 * and picks a starting setting from difficulty and type. handleKey then steps the tower through a
 * short per-type, per-difficulty cycle of settings once per key press. reset takes every tower
 * type off the field and moves this one off screen.
 */
package singleplayer.objects;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;

public final class TowerSprite extends Sprite {
  /** A reference to the instance of <code>GameState</code>. */
  private static GameState game;
  /** The X position of the tower object; of type <code>int</code>. */
  private int tileX;
  /** The Y position of the tower object; of type <code>int</code>. */
  private int tileY;
  /** The kind of tower this module is. */
  private short type;
  /** Set after a key press until the key is released. */
  private boolean shotFired = false;
  /**
   * Shared by all towers: the constructor sets the flag for its own type, any reset clears every
   * flag, and handleKey ignores presses for a type whose flag is false.
   */
  private static boolean[] onField = new boolean[7];
  /**
   * Per-instance position in the press cycle; only the entry at type is used, and after each press
   * it wraps back to 0 once it reaches the cycle length, so it stays in 0..n-1.
   */
  private short[] shotCount = new short[7];

  /**
   * currentTowerType must be 0 to 6 or the onField write throws; currentTileX and currentTileY are
   * passed straight to setPosition as pixel coordinates. Each new tower overwrites the static game
   * reference.
   */
  public TowerSprite(final Image image, int frameWidth, int frameHeight,
                     GameState gameState, int currentTileX, int currentTileY, short currentTowerType) {
    super(image, frameWidth, frameHeight);

    this.tileX = currentTileX;
    this.tileY = currentTileY;
    this.type = currentTowerType;

    this.onField[this.type] = true;

    game = gameState;

    // Must run after type is set, since the setting depends on it; the image needs at least four
    // frames, because Sprite.setFrame(3) throws IndexOutOfBoundsException otherwise.
    updateFrameForType();

    this.setPosition(this.tileX, this.tileY);
  }

  /**
   * Writes the same number to the frame and to dailyStats at the tower's type. For example, at
   * difficulty 3, type 6 gets 1, types 5 and 0 get 0, and every other type gets 3. A difficulty
   * outside 0 to 4 changes neither the frame nor dailyStats.
   */
  private void updateFrameForType() {
    switch (GameState.difficulty) {
      case 0:
        setFrame(3);
        // chooseMove reads this value as a direction: 0 left, 1 right, 2 up, 3 down, with turns
        // taken only on the correct side of the tile's centre.
        GameState.dailyStats[type] = 3;
        break;
      case 1:
        switch (this.type) {
          case 0:
            setFrame(0);
            GameState.dailyStats[0] = 0;
            break;
          default:
            setFrame(3);
            GameState.dailyStats[type] = 3;
            break;
        }
        break;
      case 2:
        switch (this.type) {
          case 1:
            setFrame(3);
            GameState.dailyStats[1] = 3;
            break;
          default:
            setFrame(0);
            GameState.dailyStats[type] = 0;
            break;
        }
        break;
      case 3:
          switch (this.type) {
            case 6:
              setFrame(1);
              GameState.dailyStats[6] = 1;
              break;

            case 5:
              setFrame(0);
              GameState.dailyStats[5] = 0;
              break;
            case 0:
              setFrame(0);
              GameState.dailyStats[0] = 0;
              break;
            default:
              setFrame(3);
              GameState.dailyStats[type] = 3;
              break;
          }
        break;
      case 4:
          switch (this.type) {
            case 6:
              setFrame(1);
              GameState.dailyStats[6] = 1;
            break;
            case 5:
              setFrame(0);
              GameState.dailyStats[5] = 0;
            break;
            case 2:
              setFrame(0);
              GameState.dailyStats[2] = 0;
            break;
            case 0:
              setFrame(0);
              GameState.dailyStats[0] = 0;
              break;
            default:
              setFrame(3);
              GameState.dailyStats[type] = 3;
            break;
          }
        break;
      default:
      break;
    }
  }

  /**
   * keyStates is compared by equality, and each type answers to exactly one key. If several keys
   * are held, the combined bitmask matches no case, so nothing happens: no step and no re-arm. A
   * value of 0, meaning no key is held, re-arms the tower.
   */
  public final void handleKey(int keyStates) {
    switch (this.type) {
      case 0:
        switch (keyStates) {
          case GameCanvas.UP_PRESSED:
            // shotFired allows one step per press; a held key repeats nothing until a call with 0
            // clears the flag.
            if (this.onField[0] == true && !shotFired) {
            GameState.soundManager.playSound(1);
              switch (GameState.difficulty) {
                // Difficulty 0 has a three-step cycle: from count 0, presses give 1, then 0, then
                // 3, and the count wraps to 0. The constructor starts every tower at 3 on this
                // difficulty, so the first press moves to 1.
                case 0:
                if (shotCount[type] % 3 == 0) {
                  setFrame(1);
                  GameState.dailyStats[0] = 1;
                } else if (shotCount[type] % 3 == 1) {
                    setFrame(0);
                    GameState.dailyStats[0] = 0;
                } else {
                    setFrame(3);
                    GameState.dailyStats[0] = 3;
                }
                shotCount[type]++;
                  if (shotCount[type] >= 3) {
                    shotCount[type] = 0;
                  }
                  break;
                default:
                // Every other difficulty alternates between 1 and 0, starting with 1.
                if (shotCount[type] % 2 == 0) {
                    setFrame(1);
                    GameState.dailyStats[0] = 1;
                  } else {
                    setFrame(0);
                    GameState.dailyStats[0] = 0;
                  }
                shotCount[type]++;
                  if (shotCount[type] >= 2) {
                    shotCount[type] = 0;
                  }
                break;
              }
              shotFired = true;
            }
            break;
          case 0:
            shotFired = false;
            break;
        }
        break;
      case 1:
        switch (keyStates) {
          case GameCanvas.LEFT_PRESSED:
            if (this.onField[1] == true && !shotFired) {
            GameState.soundManager.playSound(1);
            if (shotCount[type] % 2 == 0) {
              setFrame(1);
              GameState.dailyStats[1] = 1;
            } else {
              setFrame(3);
              GameState.dailyStats[1] = 3;
            }
                shotCount[type]++;
                if (shotCount[type] >= 2) {
                  shotCount[type] = 0;
                }
              shotFired = true;
            }
            break;
          case 0:
            shotFired = false;
            break;
        }
        break;
      case 2:
        switch (keyStates) {
          case GameCanvas.FIRE_PRESSED:
            if (this.onField[2] == true && !shotFired) {
            GameState.soundManager.playSound(1);

            // Only difficulties 3 and 4 change the setting. On the others, the sound still plays
            // and the count still advances, but the frame and dailyStats stay as they are.
            switch (GameState.difficulty) {
              case 3:
                if (shotCount[type] % 2 == 0) {
                  setFrame(0);
                  GameState.dailyStats[2] = 0;
                } else {
                  setFrame(3);
                  GameState.dailyStats[2] = 3;
                }
                break;
              case 4:
              if (shotCount[type] % 2 == 0) {
                setFrame(1);
                GameState.dailyStats[2] = 1;
              } else {
                setFrame(0);
                GameState.dailyStats[2] = 0;
              }
                break;
              default:
                break;
            }
            shotCount[type]++;
                if (shotCount[type] >= 2) {
                  shotCount[type] = 0;
                }
              shotFired = true;
            }
            break;
          case 0:
            shotFired = false;
            break;
        }
        break;
      case 3:
        switch (keyStates) {
          case GameCanvas.RIGHT_PRESSED:
            if (this.onField[3] == true && !shotFired) {
            GameState.soundManager.playSound(1);
            // Difficulty 2 starts the alternation with 3, while every other difficulty starts with
            // 0.
            switch (GameState.difficulty) {
              case 2:
                if (shotCount[type] % 2 == 0) {
                  setFrame(3);
                  GameState.dailyStats[3] = 3;
                } else {
                  setFrame(0);
                  GameState.dailyStats[3] = 0;
                }
              break;
              default:
                if (shotCount[type] % 2 == 0) {
                  setFrame(0);
                  GameState.dailyStats[3] = 0;
                } else {
                  setFrame(3);
                  GameState.dailyStats[3] = 3;
                }
              break;
            }
            shotCount[type]++;
                if (shotCount[type] >= 2) {
                  shotCount[type] = 0;
                }
              shotFired = true;
            }
            break;
          case 0:
            shotFired = false;
            break;
        }
        break;
      case 4:
        switch (keyStates) {
          case GameCanvas.GAME_A_PRESSED:
            if (this.onField[4] == true && !shotFired) {
            GameState.soundManager.playSound(1);
            if (shotCount[type] % 2 == 0) {
              setFrame(1);
              GameState.dailyStats[4] = 1;
            } else {
              setFrame(3);
              GameState.dailyStats[4] = 3;
            }
                shotCount[type]++;
                if (shotCount[type] >= 2) {
                  shotCount[type] = 0;
                }
              shotFired = true;
            }
            break;
          case 0:
            shotFired = false;
            break;
        }
        break;
      case 5:
        switch (keyStates) {
          case GameCanvas.DOWN_PRESSED:
            if (this.onField[5] == true && !shotFired) {
            GameState.soundManager.playSound(1);
            switch (GameState.difficulty) {
              case 1:
                if (shotCount[type] % 2 == 0) {
                  setFrame(0);
                  GameState.dailyStats[5] = 0;
                } else {
                  setFrame(3);
                  GameState.dailyStats[5] = 3;
                }
                shotCount[type]++;
                if (shotCount[type] >= 2) {
                  shotCount[type] = 0;
                }
                break;
              case 2:
                // Difficulty 2 uses a three-step cycle of 3, 1, 0. For example, count 1 gives 1
                // and the count becomes 2, and the next press gives 0 and wraps the count to 0.
                switch (shotCount[type] % 3) {
                  case 0:
                    setFrame(3);
                    GameState.dailyStats[5] = 3;
                    break;
                  case 1:
                    setFrame(1);
                    GameState.dailyStats[5] = 1;
                    break;
                  default:
                    setFrame(0);
                    GameState.dailyStats[5] = 0;
                    break;
                }
                shotCount[type]++;
                if (shotCount[type] >= 3) {
                  shotCount[type] = 0;
                }
                break;
              default:
                // Difficulties other than 1 and 2 alternate 3 and 0; difficulty 1 has the same
                // pair in the opposite order.
                if (shotCount[type] % 2 == 0) {
                  setFrame(3);
                  GameState.dailyStats[5] = 3;
                } else {
                  setFrame(0);
                  GameState.dailyStats[5] = 0;
                }
                shotCount[type]++;
                if (shotCount[type] >= 2) {
                  shotCount[type] = 0;
                }
                break;
            }
              shotFired = true;
            }
            break;
          case 0:
            shotFired = false;
            break;
        }
        break;
      case 6:
        switch (keyStates) {
          case GameCanvas.GAME_B_PRESSED:
            if (this.onField[6] == true && !shotFired) {

            GameState.soundManager.playSound(1);
            // Type 6 alternates 0 and 1, starting with 0, at every difficulty.
            if (shotCount[type] % 2 == 0) {
              setFrame(0);
              GameState.dailyStats[6] = 0;
            } else {
              setFrame(1);
              GameState.dailyStats[6] = 1;
            }
                shotCount[type]++;
                if (shotCount[type] >= 2) {
                  shotCount[type] = 0;
                }
              shotFired = true;
            }
            break;
          case 0:
            shotFired = false;
            break;
        }
        break;
    }
  }

  /**
   * Clears the press latch, the onField flag of every type for all towers, and this tower's
   * counters, then moves it off screen. The frame and dailyStats keep their last values. After
   * this, handleKey does nothing for a type until a new tower of that type is constructed.
   */
  public final void reset() {
    shotFired = false;
    for (int i = 0; i < onField.length; i++) {
        onField[i] = false;
        shotCount[i] = 0;
    }
    tileX = -100;
    tileY = -100;
    this.setPosition(tileX, tileY);
}

}
