package singleplayer.objects;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;

public final class EffectSprite extends Sprite {
    /** A reference to the <code>GameState</code> instance. */
    private static GameState game;

    private int x1 = 50;
    private int y1 = 270;

    private int x2 = -30;
    private int y2 = 270;

    private int x3 = 10;
    private int y3 = 270;

    private int x4 = 170;
    private int y4 = 185;

    private int speed = 3;

    private int xDraw;
    private int yDraw;

    private int startFrame;
    private int finalFrame;

    /** Flag indicating whether the effect is idle. */
    public boolean idle = true;
    /** Interval between frames. */
    private int frameInterval = 4;
    /** Counter for the animation frame rate of this  <code>EffectSprite</code>;
      * of type <code>int</code>. */
    private int frameTick;

    /**
     * Creates a new instance of <code>EffectSprite</code>.
     *
     * @param image The spritesheet.
     * @param frameWidth The width of each frame, int.
     * @param frameHeight The height of each frame, int.
     * @param gameState The instance of GameState passed in.
     */
    public EffectSprite(Image image, int frameWidth, int frameHeight, GameState gameState) {
        super(image, frameWidth, frameHeight);
        this.game = gameState;
        // The effect plays once through the sheet and ends on its last raw frame. A single-frame
        // sheet never animates and takes the reset branch on every call.
        finalFrame = getRawFrameCount() - 1;
        setPosition(-100, -100);
    }

    /**
     * Cycles through the <code>EffectSprite</code> on the screen while its
     * current frame index is less than its final frame. Otherwise it clears
     * the flags for the given type and hides the effect.
     *
     */
    public final void playFrame(short littertype) {
        startFrame = getFrame();
        // If the current frame is less than the final frame, idle is false,
        // draw and move the effect, and increment the frame tick.
        if (startFrame < finalFrame) {
            idle = false;

            // Frames advance on calls 1, 5, 9, … while the effect rises 3 px per call. Starting
            // from y 270, reaching frame 3 takes 9 calls and ends at y 243.
            if (frameTick % frameInterval == 0) {
                nextFrame();
            }
            yDraw -= speed;
            frameTick++;
            setPosition(xDraw, yDraw);

            // Otherwise, idle = true, set the frame to the first frame,
            // and hide the effect.
        } else {
            // Values outside 0..3 clear no flags but still reset the sprite.
            switch (littertype) {
              case 0:
                  GameState.levelUnlocked[0] = false;
                  GameState.levelCompleted[0] = false;
                  break;
              case 1:
                  GameState.levelUnlocked[1] = false;
                  GameState.levelCompleted[1] = false;
                  break;
              case 2:
                  GameState.levelUnlocked[2] = false;
                  GameState.levelCompleted[2] = false;
                  break;
              case 3:
                  GameState.levelUnlocked[3] = false;
                  GameState.levelCompleted[3] = false;
                  break;
              default:
                  break;
            }
            idle = true;
            frameTick = 0;
            // xDraw and yDraw are not restored. Without a moveToPoint call, the next play resumes
            // from where this one stopped.
            setFrame(0);

            setPosition(-100, -100);
            GameState.tutorialDone = false;
        }
    }

    /**
     * Sets the start point of the <code>EffectSprite</code>.
     *
     */
    public final void moveToPointA() {
        xDraw = x1;
        yDraw = y1;
    }

    /**
     * B takes the third coordinate pair and C the second. These only set the draw origin; the
     * sprite moves on the next playFrame, already 3 px higher.
     */
    public final void moveToPointB() {
        xDraw = x3;
        yDraw = y3;
    }

    public final void moveToPointC() {
        xDraw = x2;
        yDraw = y2;
    }

    public final void moveToPointD() {
        xDraw = x4;
        yDraw = y4;
    }

    /**
     * The frame is left as it is, so a later playFrame continues the sequence rather than
     * restarting it.
     */
    public final void vanish() {
        xDraw = -100;
        yDraw = -100;
        idle = true;
        this.setPosition(-100, 100);
    }
}
