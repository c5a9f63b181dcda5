/*
 * Runs one level of a falling-waste recycling game on a full-screen game canvas. loadImages builds
 * every sprite and picks the level, tower layout and pace from GameState; startLevel positions the
 * sprites and starts the loop thread, whose run calls checkInput and renderScreen about thirty
 * times a second. checkInput drives pausing, piece updates, timed spawning through a two-slot
 * preview queue, goal effects, counters and the end-of-level results. Most state is static or
 * lives in GameState, shared with the clock, sprite and menu classes. When the results are
 * dismissed, resetLevel must run before releaseResources, which drops the sprites so that
 * loadImages has to run again.
 */
package singleplayer.canvas.menu;

import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.ClockThread;
import singleplayer.GameState;
import singleplayer.canvas.StatsCanvas;
import singleplayer.loader.LevelLayer;
import singleplayer.objects.ActorSprite;
import singleplayer.objects.EffectSprite;
import singleplayer.objects.TowerSprite;

/**
 * Game canvas that also serves as the body of its own render thread; one instance handles one
 * level, but its static fields outlive the instance and carry over into the next.
 */
public final class LevelView extends GameCanvas implements Runnable {
   
    private GameState gameState;
    private static Random rand;
    /**
     * Loop exit flag read by run at the top of each frame; startLevel clears it.
     */
    private static boolean stopLoop;
    /**
     * Static, so the render thread is started only once, even if startLevel is called again.
     */
    private static boolean threadStarted;
    /**
     * Edge latch for FIRE and GAME_D: it is set when one of them acts and cleared only when
     * getKeyStates reports no keys held, so holding a key acts once.
     */
    private static boolean keysPressed;
    /**
     * While false, the objectives screen is up; pausing, piece updates and spawning all wait for
     * it to become true.
     */
    private static boolean objectivesDismissed = false;
    /**
     * Ensures at most one spawn per spawn second; it is cleared again once GameState.seconds is no
     * longer a multiple of pollutionStep.
     */
    private static boolean spawnedThisStep = false;
    /**
     * Whether each of the two requirements for the next level is already met; renderScreen draws a
     * tick beside each true entry on the objectives screen.
     */
    private static boolean bonusCompleted[] = new boolean[2];
    private static boolean bonusSoundPlayed = false;
    /**
     * Cumulative thresholds for pickPiece over a roll of 0 to 99: type 0 up to spawnWeight, type 1
     * up to spawnWeight + recycleWeight, type 2 up to that plus metalWeight, and type 3 for the
     * rest. setLevelPace overwrites them through distributePoints.
     */
    private static short spawnWeight = 25;
    private static short recycleWeight = 45;
    private static short metalWeight = 5;
    private short animTick;
    /**
     * Spawning happens only while GameState.tick is below this value, which caps how many spawned
     * pieces can be counted at once.
     */
    private static short maxwastepieces = 6;
    /**
     * Sizes of the pieces and nextPieces grids: four waste types, each with four reusable sprites.
     */
    private static short wasteTypes = 4;
    private static short wastePerType = 4;

    /**
     * Index into good drawn by allocateGoal; -1 means it has not yet drawn an idle sprite.
     */
    private short goodIndex = 0;
    /**
     * For each goal slot, the index of the good sprite assigned to it, so that later frames keep
     * playing the same sprite.
     */
    private short goalEffect[] = new short[4];
    /**
     * animate advances its frames only when animTick is a multiple of this value.
     */
    private short animDelay = 6;
    private short towerCount;
    /**
     * The {type, index} pair that leaves the queue on each queuePiece call and is passed on to
     * spawnWaste.
     */
    private short spawnNext[] = new short[2];
    /**
     * Two-slot preview queue of {type, index} pairs: slot 0 spawns next and slot 1 after it. -1
     * marks an empty slot; the constructor, resetLevel and the near-target logic in checkInput set
     * it.
     */
    private short spawnQueue[][] = new short[2][2];
    /**
     * The last {type, index} returned by pickPiece, waiting to be pushed into the queue's back
     * slot.
     */
    private short picked[] = new short[2];
    /**
     * Raw frame counts of the bin sprites, read in startLevel so that animate knows when a bin
     * cycle ends.
     */
    private static short binFrames[] = new short[3];
    private static short bonusMeterFrames[] = new short[2];
    /**
     * Pollution band from 1 to 5 computed by updatePollutionLevel; prevPollutionLevel holds the
     * band from the previous call so the skyline is refilled only on a change.
     */
    private static short pollutionLevel;
    private static short prevPollutionLevel;
    private static int framesThisSecond;
    /**
     * Pollution as captured at the moment the level ends, before the 15-point reduction; the
     * results screen shows it minus pollutionAtStart as the gain.
     */
    private static int pollutionAtEnd;
    private static int pollutionAtStart;
    /**
     * Timestamps in milliseconds used by run to time each frame and each one-second window.
     */
    private static long lastFrameTime;
    private static long secondStart;
    private static long frameTime;
    /**
     * Population when the level began; the end-of-level gain or loss is measured against it.
     */
    private static float populationAtStart;
    private static Image ticks[] = new Image[2];
    private static Sprite pausebox;
    private static Sprite pollutionCounter[] = new Sprite[3];    
    private static Sprite results;
    private static Sprite pollutionMeter;
    private static Sprite city;
    private static Sprite bins[] = new Sprite[3];
    private static Sprite bonusMeters[] = new Sprite[2];
    private static Sprite sewer;
    private static Sprite storage_level;
    private static Sprite nextBox;
    private static Sprite rateCounters[] = new Sprite[3];
    private static Sprite gainCounters[][] = new Sprite[3][3];
    private static Sprite objectives;
    private static Sprite bar;
    private static Sprite objectiveWords;
    private static Sprite gainLoss;
    private static Sprite controlCounter;
    private static Sprite levelLabel;
    private static Sprite screenBackground;
    private static Sprite background;
    
    LayerManager lm;   
    LevelLayer gridLayer;
    LevelLayer skyline;
    
    /**
     * Live falling pieces, indexed [type][index]; the four types are created in loadImages as 0
     * bottle, 1 paper, 2 can and 3 waste images.
     */
    ActorSprite pieces[][] = new ActorSprite[4][4];
   
    /**
     * Preview copies of the same pieces, shown in the next box while queued; the same
     * [type][index] pair selects a piece in both grids.
     */
    ActorSprite nextPieces[][] = new ActorSprite[4][4];    
   
    Thread thread;
    ClockThread clock;
    /**
     * Up to seven towers; only the first towerCount entries are built for the current layout, so
     * every loop over towers stops at towerCount.
     */
    private static TowerSprite towers[] = new TowerSprite[7];   
    public EffectSprite good[] = new EffectSprite[4];

    /**
     * Passing true to the GameCanvas constructor suppresses key events for game-action keys, so
     * movement is read by polling getKeyStates in checkInput. The screen size is published to
     * GameState for renderScreen, and the thread is only created here; startLevel starts it.
     */
    public LevelView(GameState gameState)
    {
         super(true);
         setFullScreenMode(true);
         this.gameState = gameState;
         GameState.screenWidth = getWidth();
         GameState.screenHeight = getHeight(); 
         thread = new Thread(this);
         clock = new ClockThread(gameState);
         rand = new Random();
         // Marks both queue slots empty, so the first two queuePiece calls shift out -1 pairs and
         // spawn nothing.
         for(int i = 0; i < 2; i++)
            for(int j = 0; j < 2; j++)
                spawnQueue[i][j] = -1; 
      }
    
    /**
     * Loads every image and builds the sprites, layers, pieces, towers and effects. Level setup
     * runs in a fixed order: chooseLevel sets the level, chooseLayout maps it to a difficulty that
     * picks the tower set below, setLevelPace sets the spawn timing and weights, and
     * checkObjectives sets the objective ticks. Any exception stops loading at the point where it
     * happens and is only printed, so sprites after that point stay null.
     */
    public final void loadImages()
    {
         try
         {          
            pausebox = new Sprite(Image.createImage("/gameworld/pause.png"));
            
            results = new Sprite(Image.createImage("/gameworld/results.png"));
            
            pollutionMeter = new Sprite(Image.createImage("/gameworld/gui/pollution-meter.png"));                                     
           
            city = new Sprite(Image.createImage("/gameworld/cities/city-Strip.png"), 240, 40);

            sewer = new Sprite(Image.createImage("/gameworld/gui/Animated sewers.png"), 40, 40);
           
            bins[0] = new Sprite(Image.createImage("/gameworld/gui/glassbin.png"), 40, 80);
            
            bins[1] = new Sprite(Image.createImage("/gameworld/gui/paperbin.png"), 40, 80);
           
            bins[2] = new Sprite(Image.createImage("/gameworld/gui/metalbin.png"), 40, 80);
            
            bonusMeters[0] = new Sprite(Image.createImage("/gameworld/gui/bonus_meter/BonusMeterCounter.png"), 81, 40);

            bonusMeters[1] = new Sprite(Image.createImage("/gameworld/gui/bonus_meter/BonusMeter-Flash.png"), 81, 40);

            bar = new Sprite(Image.createImage("/gameworld/gui/bonus_meter/Bonus-Meter.png"));

            storage_level = new Sprite(Image.createImage("/gameworld/gui/waste_counter/storage_level.png"));
                                               
            background = new Sprite(Image.createImage("/gameworld/background.png"));
           
            nextBox =  new Sprite(Image.createImage("/gameworld/next-box.png"), 80, 40);

            // Each digit counter gets its own sprite over the same digit strip, 5 by 9 pixels per
            // frame, so each can show a different frame.
            for(int i  = 0; i < 3; i++)
            {
                pollutionCounter[i] =  new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9); 
                rateCounters[i] = new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9);

              for(int w = 0; w < 3; w++)
              {
                 gainCounters[i][w] = new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9);
              }

            }
           
            objectives  =  new Sprite(Image.createImage("/gameworld/objectives.png"));
            
            screenBackground =  new Sprite(Image.createImage("/menu/stats/background2.png"));
            
            objectiveWords =  new Sprite(Image.createImage("/gameworld/obj_word.png"), 141, 29);
            
            gainLoss  =  new Sprite(Image.createImage("/gameworld/gains-loses.png"), 50, 15);
                     
            controlCounter = new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9);
           
            levelLabel = new Sprite(Image.createImage("/menu/practice-mode-items-black.png"), 120, 30);

            for(int i = 0; i < 2; i++)
                ticks[i] = Image.createImage("/gameworld/tick.png");

            gridLayer =  new LevelLayer(6, 8,  Image.createImage("/gameworld/gridsV4.png"), 40, 40, gameState);
           
            skyline =  new LevelLayer(6, 1, Image.createImage("/gameworld/skyline.png"), 40, 40, gameState); 
            // chooseLevel must come before chooseLayout and setLevelPace, because both switch on
            // GameState.level.
            chooseLevel();
            chooseLayout();
            setLevelPace();
            checkObjectives();

            // updatePollutionLevel refills the skyline only when the band changes, so the first
            // fill is made explicitly on the next line.
            updatePollutionLevel();
                        
            skyline.fillCells(pollutionLevel);
            gridLayer.loadLevelLayout();
            // All pieces share the grid cell data loaded here, so the layout must be loaded before
            // the pieces are built.
            int gridCells[]= gridLayer.cellData;

            for(int i = 0; i < wastePerType; i++)  
            {
              pieces[2][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedcans.png"), 40, 40, gameState, (short)2, gridCells, false);
              pieces[0][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedbottle.png"), 40, 40, gameState, (short)0, gridCells, false);
              pieces[1][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedpaper.png"), 40, 40, gameState, (short)1, gridCells, false);
              pieces[3][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedwaste.png"), 40, 40, gameState, (short)3, gridCells, false);
              // The same images built with the last argument true serve as the next-box previews.
              nextPieces[2][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedcans.png"), 40, 40, gameState, (short)2, gridCells, true);
              nextPieces[0][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedbottle.png"), 40, 40, gameState, (short)0, gridCells, true);
              nextPieces[1][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedpaper.png"), 40, 40, gameState, (short)1, gridCells, true);
              nextPieces[3][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedwaste.png"), 40, 40, gameState, (short)3, gridCells, true); 

            }

 
            // The difficulty set by chooseLayout picks how many towers are built and where: 2 for
            // level 1, rising to 7 for level 5. The last argument is the tower's own id and is not
            // its array index.
            switch(GameState.difficulty)
            {
                case 0:
                    towers[0] = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, gameState, 80, 160, (short)0);
                    towers[1] = new TowerSprite(Image.createImage("/gameworld/gui/four.png"), 40, 40, gameState, 0, 200, (short)1);
                    towerCount = 2;
                    break;

                case 1:
                    towers[0] = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, gameState, 80, 120, (short)0);
                    towers[1] = new TowerSprite(Image.createImage("/gameworld/gui/four.png"), 40, 40, gameState, 0, 200, (short)1);
                    towers[2]  = new TowerSprite(Image.createImage("/gameworld/gui/eight.png"), 40, 40, gameState, 80, 240, (short)5);
                    towerCount = 3;
                    break;

                case 2:
                    towers[0]  = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, gameState, 80, 120, (short)0);
                    towers[1]  = new TowerSprite(Image.createImage("/gameworld/gui/four.png"), 40, 40, gameState, 0, 240, (short)1);
                    towers[2]  = new TowerSprite(Image.createImage("/gameworld/gui/six.png"), 40, 40, gameState, 160, 160, (short)3);
                    towers[3]  = new TowerSprite(Image.createImage("/gameworld/gui/eight.png"), 40, 40, gameState, 80, 200, (short)5);
                    towerCount = 4;
                    break;

                case 3:
                    towers[0]  = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, gameState, 80, 80, (short)0);
                    towers[1]  = new TowerSprite(Image.createImage("/gameworld/gui/five.png"), 40, 40, gameState, 80, 120, (short)2);
                    towers[2]  = new TowerSprite(Image.createImage("/gameworld/gui/seven.png"), 40, 40, gameState, 0, 200, (short)4);
                    towers[3]  = new TowerSprite(Image.createImage("/gameworld/gui/eight.png"), 40, 40, gameState, 40, 200, (short)5);
                    towers[4]  = new TowerSprite(Image.createImage("/gameworld/gui/nine.png"), 40, 40, gameState, 160, 200, (short)6);
                    towerCount = 5;
                    break;

                case 4:
                    towers[0]  = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, gameState, 80, 80, (short)0);
                    towers[1]  = new TowerSprite(Image.createImage("/gameworld/gui/four.png"), 40, 40, gameState, 0, 120, (short)1);
                    towers[2]  = new TowerSprite(Image.createImage("/gameworld/gui/five.png"), 40, 40, gameState, 80, 160, (short)2);
                    towers[3]  = new TowerSprite(Image.createImage("/gameworld/gui/six.png"), 40, 40, gameState, 160, 120, (short)3);
                    towers[4]  = new TowerSprite(Image.createImage("/gameworld/gui/seven.png"), 40, 40, gameState, 0, 200, (short)4);
                    towers[5]  = new TowerSprite(Image.createImage("/gameworld/gui/eight.png"), 40, 40, gameState, 80, 240, (short)5);
                    towers[6]  = new TowerSprite(Image.createImage("/gameworld/gui/nine.png"), 40, 40, gameState, 160, 200, (short)6);
                    towerCount = 7;
                    break;
            }
            good[0] = new EffectSprite(Image.createImage("/gameworld/good/goodgr1.png"), 100, 60, gameState);
            good[1]  = new EffectSprite(Image.createImage("/gameworld/good/goodgr2.png"), 100, 60, gameState);
            good[2]  = new EffectSprite(Image.createImage("/gameworld/good/goodgr3.png"), 100, 60, gameState);
            good[3]  = new EffectSprite(Image.createImage("/gameworld/good/goodgr4.png"), 100, 60, gameState);
         }
         catch(Exception ex)
         {
            System.out.println(ex);
            System.out.println("failed loading gamecanvas images");
         }
    }
    
    //setting up the level and sprites 
    public final  void startLevel()
    {
          pollutionAtStart = GameState.pollution;
           populationAtStart = GameState.population;

          // Level 5 and mode 1 skip the objectives screen, so the queue is primed here with two
          // pickPiece and queuePiece calls. In mode 2 below level 5, the same priming happens when
          // FIRE dismisses the objectives screen.
          if(GameState.level == 5 || GameState.gameMode == 1)
          {
              picked = pickPiece();
              queuePiece();
              picked = pickPiece();
              queuePiece();
          }
    for(int l = 0; l < wastePerType; l++)
        for(int l2 = 0; l2 < wasteTypes; l2++)
        {
            // Live pieces move sideways at the level speed, while previews fall straight down at
            // that speed.
            pieces[l2][l].speed = GameState.speedFactor;
            pieces[l2][l].velocityX = pieces[l2][l].speed;
            nextPieces[l2][l].speed = GameState.speedFactor;
            nextPieces[l2][l].velocityX = 0.0F;
            nextPieces[l2][l].velocityY = GameState.speedFactor;
        }

           //sewer sprite
           sewer.setPosition(200, 200);
           //bins
          for(int k = 0; k < 3; k++)
                bins[k].setPosition(0+ k * 40, 240);
          bonusMeters[0].setPosition(-100, -100);
          bonusMeters[1].setPosition(-100, -100);
          for(int m = 0; m < 3; m++)
              pollutionCounter[m].setPosition(218 + m * 6, 45);
          controlCounter.setPosition(224, 66);
          // Gain counters sit in three groups of three digits, each group 27 pixels to the right
          // of the one before: group j starts at 164 + 27j, and its digits are 6 pixels apart.
          int digitX = 158;

          for(int j2 = 0; j2 < 3; j2++)
          {
                rateCounters[j2].setPosition(176 + j2 * 27, 285);
                for(int k2 = 1; k2 < 4; k2++)
                {
                     gainCounters[j2][k2 - 1].setPosition(digitX + k2 * 6, 304);
                     if(k2 == 3)
                          digitX += 27;
                }
          }
          nextBox.setPosition(8, 40);
          pollutionMeter.setPosition(201, 40);
          storage_level.setPosition(159, 280);
          bar.setPosition(160, 240);
          results.setPosition(-400, -400);
          background.setPosition(0, 40);
          pausebox.setPosition(-100, -100);
          gainLoss.setPosition(-100, -100);

          // Only mode 2 below level 5 shows the objectives screen; in every other case it is
          // hidden and, except at level 5, the dismissed flag is set. setLevelPace already sets
          // that flag for level 5.
          if(GameState.level != 5)
          {
             if(GameState.gameMode ==  2)
             {
                    objectives.setPosition(0, 0);
                    screenBackground.setPosition(0, 0);
             }
             else
             {
                    objectives.setPosition(-500, -500);
                    screenBackground.setPosition(-400, -400);
                    objectiveWords.setPosition(-400, -400);
                    levelLabel.setPosition(-400, -400);
                    objectivesDismissed = true;
             }
          }
          else 
          {
               objectives.setPosition(-500, -500);
               screenBackground.setPosition(-400, -400);
               objectiveWords.setPosition(-400, -400);
               levelLabel.setPosition(-400, -400);
          }

          // These counts must be read after loadImages has built the sprites; animate uses them to
          // detect the last frame.
          for(int l1 = 0; l1< 3; l1++) 
                binFrames[l1] = (short)bins[l1].getRawFrameCount();

          for(int i2 = 0; i2 < 2; i2++)
                bonusMeterFrames[i2] = (short)bonusMeters[i2].getRawFrameCount();

          layers();
          // The clock is reset before the first start and again right after it; startLevel then
          // sets seconds to 1.
          ClockThread.resetClock();
            if(!threadStarted)
            {
                 thread.start();
                 ClockThread.resetClock();
                 threadStarted = true;
            }           
            GameState.hasSave = true;
            GameState.clockPaused = false;
            GameState.gameOver = false;
            stopLoop = false;
            GameState.seconds = 1;
    }

    /**
     * Builds a new LayerManager for the level. In a LayerManager the first layer appended is drawn
     * on top, so the order runs from the pause box and overlay screens, through counters, meters,
     * effects, pieces, bins and towers, down to the city, skyline, grid and background at the
     * bottom.
     */
    private void layers()
    {
         lm = new LayerManager();
         lm.append(pausebox);
         lm.append(gainLoss);
         lm.append(levelLabel);
         lm.append(objectiveWords);
         lm.append(results);
         lm.append(objectives);
         lm.append(screenBackground);
         for(int i = 0; i < 3; i++)
         {
                lm.append(rateCounters[i]);
                lm.append(pollutionCounter[i]);
                for(int j = 0; j < 3; j++)
                     lm.append(gainCounters[i][j]);
         }
         lm.append(storage_level);
         lm.append(controlCounter);
         lm.append(pollutionMeter);
         lm.append(bonusMeters[1]);
         lm.append(bonusMeters[0]);
         lm.append(bar);

         for(int j = 0; j < 4; j++)
                lm.append(good[j]);

         for(int k = 0; k < wasteTypes; k++)
                for(int j2 = 0; j2 < wastePerType; j2++)
                {
                    lm.append(pieces[k][j2]);
                    lm.append(nextPieces[k][j2]);
                }

         for(int l = 0; l < 3; l++)
         {
                lm.append(bins[l]);
                
         }

         for(int i1 = 0; i1 < towerCount; i1++)
                lm.append(towers[i1]);


         lm.append(nextBox);
         lm.append(sewer);
         lm.append(city);
         lm.append(skyline);
         lm.append(gridLayer);
         lm.append(background);
    }

     /**
      * Frame loop: input and game logic, then drawing, then a sleep that pads each frame to about
      * 33 ms. For example, a frame that took 20 ms sleeps 13 ms. It runs until stopLoop is true at
      * the top of a pass.
      */
     public final void run()
     {
       Graphics g = getGraphics();
       do
      {
          if(stopLoop)
                break;

          checkInput();
           renderScreen(g);
           // frameTime is the time since the previous pass's timestamp, so it includes the
           // previous sleep and the memory check.
           frameTime = System.currentTimeMillis() - lastFrameTime;
           lastFrameTime = System.currentTimeMillis();

           // framesThisSecond counts passes in the current window and is set back to 0 once more
           // than 1000 ms have passed since secondStart.
           if(System.currentTimeMillis() - secondStart > 1000L)
           {
                 secondStart = System.currentTimeMillis();
                 framesThisSecond = 0;
           }
           else
           {
                 framesThisSecond++;
           }

           if(frameTime < 33L)
           try
           {
                Thread.sleep(33L - frameTime);
           }catch(InterruptedException _ex) { }

           Runtime resource = Runtime.getRuntime();
           long freeMemory = resource.freeMemory();
           long totalMemory = resource.totalMemory();
           long usedMemory = totalMemory - freeMemory;
           // Requests garbage collection whenever more than half of the heap currently taken from
           // the system is in use.
           if(usedMemory  > totalMemory / 2L)
                System.gc();
      }while(true);
    }

    /**
     * Key event callback for keys that are not suppressed game actions. Codes -7 and -6 pause the
     * clock, but only during play once the objectives are dismissed; -11 resumes it in any state.
     */
    public final void keyPressed(int i)
    {
           switch(i)
           {
             case -7:
		      if(!GameState.gameOver && objectivesDismissed)
		             GameState.clockPaused = true;
              break;

             case -6:
		      if(!GameState.gameOver && objectivesDismissed)
	             GameState.clockPaused = true;
             break;

             case -11:
                     GameState.clockPaused = false;

             default: break;
           }
    }
    /**
     * Per-frame input and game update. The key switch compares the whole key-state bitmask, so a
     * combination of keys matches no case and only the keysPressed latch logic for the 0 state
     * applies. When play is active, it updates towers and pieces, then goals, pollution, counters
     * and animations, then spawns on schedule and finally checks for the end of the level.
     */
    private void checkInput()
    {

        int keyStates = getKeyStates();
           switch(keyStates)
           {
             // GAME_D toggles the pause once per press.
             case GAME_D_PRESSED:
              //toggle pause
               if(!keysPressed && !GameState.gameOver && objectivesDismissed)
               {
                    if (!GameState.clockPaused)
                         GameState.clockPaused = true;
                    else
                         GameState.clockPaused = false;
                    keysPressed = true;
               }
              break;

              case 0:
                     keysPressed = false;
              break;
              // FIRE either dismisses the objectives screen, which primes the two-slot queue, or,
              // on the results screen, leaves the level.
              case FIRE_PRESSED:
                 if(!keysPressed)
                 {
                    //hide the objectives screen
                    if(!objectivesDismissed)
                    {                     
                        objectives.setPosition(-400, -400);
                        screenBackground.setPosition(-400, -400);
                        levelLabel.setPosition(-400, -400);
                        objectiveWords.setPosition(-400, -400);
                        picked = pickPiece();
                        queuePiece();
                        picked = pickPiece();
                        queuePiece();
                        objectivesDismissed = true;
                    }
                    // After a level ends: mode 1 returns to the main menu canvas, and any other
                    // mode works out the next level from the new population and rates, raises and
                    // saves the unlocked level if it is higher, and shows the stats canvas.
                    // resetLevel runs before releaseResources because it still uses the layer
                    // manager and sprites that releaseResources nulls.
                    if(GameState.gameOver)
                    {
                        if(GameState.gameMode == 1)                        
                        {
                            resetLevel();
                            GameState.menuScreen = 3;
                            releaseResources();
                            GameState.mainCanvas.loadImages();
                            GameState.display.setCurrent(GameState.mainCanvas);
                        }
                        else
                        {
                             chooseLevel();
                             setLevelPace();
                             //case new high score
                             if(GameState.level > GameState.unlockedLevels)
                             {
                                 GameState.unlockedLevels =  GameState.level;
                                 GameState.saveRecord(0, "gameLevel", GameState.unlockedLevels, "");
                             }
                             resetLevel();
                             releaseResources();
                             StatsCanvas.loadImages();
                             GameState.display.setCurrent(GameState.statsCanvas);
                        }
                    }
                    keysPressed = true;
               
                }
                break;
               default:
                break;
           }   

          //show the pause box while paused
        if(GameState.clockPaused)
            pausebox.setPosition(30, 130);

        //update input and key
        if(!GameState.clockPaused && !GameState.gameOver && objectivesDismissed)
        {
                pausebox.setPosition(-100, -100);
                switch (keyStates)
                {
                  // GAME_C sets the shared seconds counter to 0.
                  case GAME_C_PRESSED:
                      GameState.seconds = 0;
                      break;
                  default: break;
                }

        for(int k = 0; k < towerCount; k++)
                towers[k].handleKey(keyStates);

        for(int l = 0; l < wasteTypes; l++)
            for(int l1 = 0; l1 < wastePerType; l1++)
            {
                if(pieces[l][l1].active)
                {
                        pieces[l][l1].update(); 
                        // The speed is reapplied each frame so that a change to
                        // GameState.speedFactor reaches pieces already in flight.
                        pieces[l][l1].speed = GameState.speedFactor;
                }
                if(nextPieces[l][l1].active)
                    nextPieces[l][l1].update();
            }

        allocateGoal();
        updatePollutionLevel();
        updateCounters();
        animate();

        boolean spawned = false;
        // A spawn is due only when seconds is a multiple of pollutionStep, nothing has spawned in
        // this second, the game is on, and fewer than levelTarget pieces have spawned. Otherwise,
        // off the multiple the once-per-step flag is cleared, and on the multiple near the target
        // queued slots are blanked. For example, with a target of 15, reaching 14 spawned clears
        // the back slot and reaching 13 clears the front slot.
        if(spawnedThisStep || GameState.seconds % GameState.pollutionStep != 0 || GameState.gameOver || GameState.totalPaper >= GameState.levelTarget)
        {
            if(GameState.seconds % GameState.pollutionStep != 0)
                spawnedThisStep = false;

            else
            if(GameState.totalPaper > GameState.levelTarget - 2)
                if(GameState.totalPaper == GameState.levelTarget - 1)
                    spawnQueue[1][0] = -1;
                else
                if(GameState.totalPaper == GameState.levelTarget - 2)
                    spawnQueue[0][0] = -1;
        }
        else
        {
            // A spawn needs at least one finished piece of any type and tick below maxwastepieces.
            // The first match triggers a single pick, queue and spawn, and both loops then stop.
            for(int j1 = 0; j1 < wasteTypes; j1++)
            {
                for(int i2 = 0; i2 < wastePerType; i2++)
                {
                    if(pieces[j1][i2].finished && GameState.tick < maxwastepieces)
                    {                                              
                     // From levelTarget - 2 spawned pieces onward, nothing new is picked; -1 is
                     // pushed instead, so the queue drains without being refilled.
                     if(GameState.totalPaper < GameState.levelTarget-2)
                        picked = pickPiece();
                     else
                     {
                        picked[0] = -1;
                        picked[1] = -1;
                     }
                     queuePiece();                        

                     // Spawns the pair that queuePiece has just shifted out of the front slot,
                     // which is not the piece that was just picked.
                     spawnWaste(spawnNext[0], spawnNext[1]);

                     spawned = true;
                     spawnedThisStep = true;
                     break;

                    }
                }

                if(spawned)
                    break;
            }
        }
        // The level ends once the target count has spawned, tick is 0, and allocateGoal has found
        // no unlocked goal, which leaves tutorialDone false. Pollution drops by a fixed 15, with a
        // floor of 0, before the population change is applied, so the new population reflects the
        // reduced pollution.
        if(GameState.totalPaper >= GameState.levelTarget && GameState.tick == 0 && !GameState.tutorialDone)
        {
            screenBackground.setPosition(0, 0);
            results.setPosition(0, 0);
            GameState.gameOver = true;
            pollutionAtEnd = GameState.pollution;
            GameState.pollution -= 15;
            if(GameState.pollution < 0)
               GameState.pollution = 0;

            changePopulation();

            // Frame 0 of gainLoss marks a population gain, and frame 1 marks no gain or a loss.
            if(GameState.population > populationAtStart)
            {
                   gainLoss.setFrame(0);
                   gainLoss.setPosition(130, 190);
            }
            else
            {
                   gainLoss.setFrame(1);
                   gainLoss.setPosition(130, 190);
             }

              if(GameState.gameMode == 2)
              {
                  sendUpdate();
              }
        }
      }
    }

    /**
     * Starts a background thread that sends the player's name, resource totals, population and
     * pollution as an HTTP GET and prints the reply. The anonymous Runnable has its own start
     * method, which wraps itself in a new Thread so the network call stays off the render thread.
     */
    private void sendUpdate()
    {

        new Runnable()
        {
            public final void start() 
            {
                Thread t = new Thread(this);
                t.start();
            }

            public final  void run()
            {
                System.out.println("Run update thread????");
                StringBuffer sb = new StringBuffer();
                HttpConnection con = null;
                DataInputStream din = null;
                try 
                {
                    // Only the player name is percent-encoded, by encodeParam; the other values
                    // are numbers appended as text.
                    con = (HttpConnection) Connector.open("http://scores.example/updatePlayer.php?username="+encodeParam(GameState.playerName)+
                    "&glass="+GameState.glass+"&paper="+GameState.paper+"&metal="+GameState.metal+
                    "&population="+GameState.population+"&pollution="+GameState.pollution);
                    din = con.openDataInputStream();
                    int ch;
                    // Reads the reply one byte at a time, treating each byte as a character, until
                    // end of stream.
                    while ((ch = din.read()) != -1) 
                    {
                        sb.append((char) ch);
                    }
                    System.out.println("************* + "+sb.toString().trim());
                    din.close();
                    con.close();
                } 
                catch (Exception e) 
                 {
                  System.err.print(e);
                  // On any failure, GameState.close is given whatever was opened so far; either
                  // stream or connection may still be null.
                  GameState.close(din, con);
                 }

             }
         }.start();

    }

    /**
     * Percent-encodes a value for a URL query. The text is converted to UTF-8 bytes, falling back
     * to the platform default encoding, and each byte other than ASCII letters, digits and the
     * marks - _ . ~ becomes % plus two uppercase hex digits. For example, "a b" gives "a%20b" and
     * "é" gives "%C3%A9". A null string is turned into the text "null" by String.valueOf.
     */
    public static String encodeParam(String value)
    {
        String text = String.valueOf(value);
        byte[] bytes;
        try
        {
            bytes = text.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            bytes = text.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer out = new StringBuffer();
        for(int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xff turns the signed byte into 0 to 255, so c >> 4 and c & 0x0f index
            // the hex table correctly for bytes above 127.
            int c = bytes[i] & 0xff;
            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~')
            {
                out.append((char) c);
            }
            else
            {
                out.append('%');
                out.append(hex.charAt(c >> 4));
                out.append(hex.charAt(c & 0x0f));
            }
        }
        return out.toString();
    }

    /**
     * Maps pollution into bands of 20: up to 20 is band 1, 21 to 40 band 2, 41 to 60 band 3, 61 to
     * 80 band 4 and above 80 band 5. For example, 57 gives band 3. The skyline is refilled only
     * when the band differs from the previous call.
     */
    private void updatePollutionLevel()
    {
        prevPollutionLevel = pollutionLevel;
        if(GameState.pollution <= 20)
            pollutionLevel = 1;
        else
        if(GameState.pollution <= 40)
            pollutionLevel = 2;
        else
        if(GameState.pollution <= 60)
            pollutionLevel = 3;
        else
        if(GameState.pollution <= 80)
            pollutionLevel = 4;
        else
            pollutionLevel = 5;

        if(prevPollutionLevel != pollutionLevel)
            skyline.fillCells(pollutionLevel);

    }
    
    /**
     * Applies the end-of-level population change from the band that pollution falls in: +15% at 0
     * to 10, down through +5% at 41 to 45, then -5% at 55 to 60 down to -20% at 91 to 100. Values
     * from 46 to 54 match no branch, so the population is left as it is. For example, pollution 35
     * and population 50 give 50 + 3.75 = 53.75.
     */
    private void changePopulation()
    {
            if(GameState.pollution == 0 || (GameState.pollution >= 0 && GameState.pollution <= 10))
                GameState.population += GameState.population * 0.15D;
            else
            if(GameState.pollution >= 11 && GameState.pollution <= 20)
                GameState.population += GameState.population * 0.125D;
            else
            if(GameState.pollution >= 21 && GameState.pollution <= 30)
                GameState.population += GameState.population * 0.1D;
            else
            if(GameState.pollution >= 31 && GameState.pollution <= 40)
                GameState.population += GameState.population * 0.075D;
            else
            if(GameState.pollution >= 41 && GameState.pollution <= 45)
                GameState.population += GameState.population * 0.05D;
            else
            if(GameState.pollution >= 55 && GameState.pollution <= 60)
                GameState.population -= GameState.population * 0.05D;
            else
            if(GameState.pollution >= 61 && GameState.pollution <= 70)
                GameState.population -= GameState.population * 0.075D;
            else
            if(GameState.pollution >= 71 && GameState.pollution <= 80)
                GameState.population -= GameState.population * 0.125D;
            else
            if(GameState.pollution >= 81 && GameState.pollution <= 90)
                GameState.population -= GameState.population * 0.15D;
            else
            if(GameState.pollution >= 91 && GameState.pollution <= 100)
                GameState.population -= GameState.population * 0.2D;
            // Population cannot fall below 0.
            if(GameState.population < 0.0F)
                GameState.population = 0.0F;
    }

    /**
     * Maps level 1 to 5 to tower layout difficulty 0 to 4; any other level leaves the difficulty
     * unchanged.
     */
    private void chooseLayout()
    {
        switch(GameState.level)
        {
            case 1:
                GameState.difficulty = 0;
            break;

            case 2:
                GameState.difficulty = 1;
            break;

            case 3:
                GameState.difficulty = 2;
            break;

            case 4:
                GameState.difficulty = 3;
            break;

            case 5:
                GameState.difficulty = 4;
            break;
        }
    }

    /**
     * Picks the level from the current stats, testing from the highest level down so that the
     * first match wins. For example, population 320 with glassRate 4 gives level 4, and population
     * 320 with all rates at or below 3 but rank 2 gives level 3. Population is kept in thousands,
     * so 1000 means one million. A negative population leaves the level as it was.
     */
    private void chooseLevel()
    {
        if(GameState.population >= 1000F && GameState.playerRank >= 3)
        {
            GameState.level = 5;
            return;
        }

        if(GameState.population >= 300F && (GameState.glassRate > 3 || GameState.paperRate > 3 || GameState.metalRate > 3))
        {
            GameState.level = 4;
            return;
        }

        if(GameState.population >= 100F &&  GameState.playerRank >= 2)
        {
            GameState.level = 3;
            return;
        }

        if(GameState.population >= 50F && (GameState.glassRate > 1 || GameState.paperRate > 1 || GameState.metalRate > 1))
        {
            GameState.level = 2;
            return;
        }

        if(GameState.population >= 0F)
        {
            GameState.level = 1;
            return;
        }
        else
        {
            return;
        }
    }

    /**
     * Marks which of the next level's two requirements are already met. Each case tests the same
     * conditions that chooseLevel uses to reach the next level up; level 1, for instance, checks
     * population 50 and any rate above 1, which are level 2's tests. The objectiveWords frame
     * alternates between a rate wording for levels 1 and 3 and a rank wording for levels 2 and 4.
     */
    private void checkObjectives()
    {  
        switch(GameState.level)
        {
             case 1:  
                 if(GameState.population >= 50F)
                    bonusCompleted[0]= true;

                 if(GameState.glassRate > 1 || GameState.paperRate > 1 || GameState.metalRate > 1)
                      bonusCompleted[1]= true; 

                 objectiveWords.setFrame(1);

                 break;

             case 2:
                    if(GameState.population >= 100F)
                    bonusCompleted[0]= true;

                    if(GameState.playerRank >= 2)
                        bonusCompleted[1]= true;

                    objectiveWords.setFrame(0);

                 break;

            case 3:

                    if(GameState.population >= 300F)
                        bonusCompleted[0]= true;

                    if( GameState.glassRate > 3 || GameState.paperRate > 3 || GameState.metalRate > 3)
                        bonusCompleted[1]= true;

                    objectiveWords.setFrame(1);

                 break;

            case 4:
                     if(GameState.population >= 1000F)
                        bonusCompleted[0]= true;

                    if(GameState.playerRank >= 3)
                        bonusCompleted[1]= true;

                    objectiveWords.setFrame(0);

                 break;
        }
        // The level label and objective wording are placed on screen only when the objectives
        // screen will be shown, which is mode 2 below level 5.
        if(GameState.level != 5 && GameState.gameMode == 2)
        {
             levelLabel.setFrame(GameState.level);
             levelLabel.setPosition(95, 163);
             objectiveWords.setPosition(55, 190);
         }
   }

    /**
     * Stores the three spawn thresholds used by pickPiece; the fourth argument is not used, since
     * type 3 takes whatever is left of the 0 to 99 roll.
     */
    private static void distributePoints(int i, int j, int k, int l)
    {
            spawnWeight = (short)i;
            recycleWeight = (short)j;
            metalWeight = (short)k;
    }

    /**
     * Sets the level's spawn interval, piece speed, spawn weights and target piece count, with
     * faster settings for a higher population. pollutionStep is the number of seconds between
     * spawn chances, so at level 2 a population of 80 gives a spawn every 5 seconds at speed 2.0.
     * Levels 1 to 4 also reset objectivesDismissed so the objectives screen can show, and level 5
     * sets it, because that level has none.
     */
    private void setLevelPace()
    {
        switch(GameState.level)
        {
            case 1:
                    if(GameState.population > 47F)
                        GameState.pollutionStep = 7;
                    else
                        GameState.pollutionStep = 9;

                    if(GameState.population > 47F)
                         GameState.speedFactor = 1.4F;
                    else
                         GameState.speedFactor = 1.2F;

                    distributePoints(25, 25, 25, 25);
                    GameState.levelTarget = 15;
                    objectivesDismissed = false;
            break;



           case 2:
                    if(GameState.population > 90F)
                        GameState.pollutionStep = 3;
                    else
                    if(GameState.population > 77F)
                        GameState.pollutionStep = 5;
                    else
                        GameState.pollutionStep = 7;
                    if (GameState.population > 93F)
                        GameState.speedFactor = 2.4F;
                    else
                     if (GameState.population > 72F)
                        GameState.speedFactor = 2.0F;
                    else
                     if (GameState.population > 59F)
                        GameState.speedFactor = 1.8F;
                    else
                        GameState.speedFactor = 1.4F;
                    // Level 2 weights: a roll of 0 to 35 picks type 0, 36 to 60 type 1, 61 to 75
                    // type 2, and 76 to 99 type 3.
                    distributePoints(35, 25, 15, 25);
                    GameState.levelTarget = 20;
                    objectivesDismissed = false;
            break;


           case 3:
                     if(GameState.population > 275F)
                         GameState.pollutionStep = 3;
                    else
                        if(GameState.population > 250F)
                            GameState.pollutionStep = 4;
                         else
                    if(GameState.population > 150F)
                             GameState.pollutionStep = 5;
                    else
                             GameState.pollutionStep = 7;
                    if (GameState.population > 275F)
                            GameState.speedFactor = 2.8F;
                    else
                        if (GameState.population > 200F)
                                GameState.speedFactor = 2.6F;
                            else
                    if (GameState.population > 130F)
                                GameState.speedFactor = 2.2F;
                    else
                                GameState.speedFactor = 1.8F;
                    distributePoints(35, 15, 25, 25);
                    GameState.levelTarget = 25;
                    objectivesDismissed = false;

            break;


            case 4:
                   if(GameState.population > 850F)
                       GameState.pollutionStep = 2;
                   else
                        if(GameState.population > 650F)
                            GameState.pollutionStep = 3;
                        else
                            if(GameState.population > 550F)
                                GameState.pollutionStep = 4;
                            else
                                GameState.pollutionStep = 5;

                        if (GameState.population > 950)
                         GameState.speedFactor = 3.0F;
                        else
                          if (GameState.population > 750F)
                                GameState.speedFactor = 2.8F;
                            else
                                if (GameState.population > 450F)
                                    GameState.speedFactor = 2.4F;
                            else
                                    GameState.speedFactor = 1.8F;

                    distributePoints(15, 25, 35, 25);
                    GameState.levelTarget = 30;
                   objectivesDismissed = false;

            break;


            case 5:
                    objectivesDismissed = true;
                    if(GameState.population > 1750F)
                        GameState.pollutionStep = 2;
                    else
                    if(GameState.population > 1400F)
                        GameState.pollutionStep = 3;
                        else
                        GameState.pollutionStep = 4;

                    if(GameState.population > 2000)
                            GameState.speedFactor = 4.0F;
                        else
                        if(GameState.population > 1500)
                        GameState.speedFactor = 3.6F;
                        else
                        if(GameState.population > 1250)
                        GameState.speedFactor = 2.8F;
                    else
                        GameState.speedFactor = 1.8F;

                    distributePoints(20, 20, 40, 20);
                    GameState.levelTarget = 35;

              break;
        }
        // The city strip has one frame per level, starting at frame 0 for level 1.
        city.setFrame(GameState.level - 1);
        city.setPosition(0, 0);
    }

    /**
     * Runs the goal effects. For each unlocked goal slot, on the first frame it is seen, it draws
     * random indexes until it finds an idle good sprite, sends that sprite to the slot's fixed
     * point, and marks the slot completed so this happens only once. After that, every frame plays
     * frame i on the sprite assigned to the slot. tutorialDone ends up true if any slot is
     * unlocked and false if none is, which the end-of-level check in checkInput depends on.
     */
    private void allocateGoal()
    {
        boolean anyActive = false;
        for(int i = 0; i < 4; i++)
        {
            if(!GameState.levelUnlocked[i])
                continue;

            anyActive = true;
            GameState.tutorialDone = true;
            //pick a random idle sprite for this goal
            if(!GameState.levelCompleted[i])
            {

                goodIndex = -1;
                while(goodIndex < 0) 
                {
                    // The remainder can be negative, from -3 to 3, so negative draws are retried
                    // and only 0 to 3 index good. The loop repeats until it lands on an idle
                    // sprite.
                    goodIndex = (short) (rand.nextInt() % 4);
                    if(goodIndex < 0)
                        continue;
                        
                   if(good[goodIndex].idle)
                        break;

                    goodIndex = -1;
                }
                goalEffect[i] = goodIndex;
                switch(i)
                {
                     case 0:
                             good[goalEffect[i]].moveToPointB();
                     break;

                     case 1:
                             good[goalEffect[i]].moveToPointC();
                     break;
 
                     case 2:
                             good[goalEffect[i]].moveToPointA();
                         break;

                     case 3:
                            good[goalEffect[i]].moveToPointD();
                     break;

                }
                GameState.levelCompleted[i] = true;
            }
            good[goalEffect[i]].playFrame((short)i);
        }

        if(!anyActive)
             GameState.tutorialDone = false;
    }


    /**
     * Claims the first finished piece of type n by clearing its finished flag, so it cannot be
     * picked twice, and returns its index, or -1 if none of that type is finished.
     */
    private short takeFinishedPiece(short n)
    {
        for(short i1 = 0; i1 < wastePerType; i1++)
            if(pieces[n][i1].finished)
            {
                pieces[n][i1].finished = false;
                return i1;
            }

        return -1;
    }

    /**
     * Rolls 0 to 99, retrying negatives, maps the roll to a type through the cumulative weights,
     * and claims a finished piece of that type. If that type has no finished piece, it rolls
     * again, but only while tick is below maxwastepieces. Once that limit is reached, the loop
     * ends even without a find, and ref keeps its initial {0, 0}.
     */
    private short[] pickPiece()
    {
        boolean found = false;

        short recyclable = -1;

        short[] ref = new short[2];
        ref[0] = 0;
        ref[1] = 0;

        short Looper;

        while(recyclable < 0)
        {
            recyclable = (short)(rand.nextInt()%100);
            if(recyclable < 0)
                continue;

            // With level 1's weights of 25, 25 and 25, type 0 covers rolls 0 to 25, type 1 26 to
            // 50, type 2 51 to 75, and type 3 76 to 99.
            if(recyclable >= 0 && recyclable <= spawnWeight)
            {
                Looper = takeFinishedPiece((short)0);
                if(Looper != -1)
                {
                    ref[0] = 0;
                    ref[1] = Looper;
                    found = true;
                }
            }
            else
            if(recyclable > spawnWeight && recyclable <= spawnWeight + recycleWeight)
            {
                Looper = takeFinishedPiece((short)1);
                if(Looper != -1)
                {
                    ref[0] = 1;
                    ref[1] = Looper;
                    found = true;
                }
            }
            else
            if(recyclable > spawnWeight + recycleWeight && recyclable <= spawnWeight + recycleWeight + metalWeight)
            {
                Looper = takeFinishedPiece((short)2);
                if(Looper != -1)
                {
                    ref[0] = 2;
                    ref[1] = Looper;
                    found = true;
                }
            }
            else
            {
                Looper = takeFinishedPiece((short)3);
                if(Looper != -1)
                {
                    ref[0] = 3;
                    ref[1] = Looper;
                    found = true;
                }
            }

            if(!found && GameState.tick < maxwastepieces)
                recyclable = -1;
        }

        return ref;
    }

    /**
     * Turns a queued piece into a live one. The preview copy is hidden and made inactive, and the
     * live copy starts at its threshold x and y 54 at the level speed. Sprite position is offset
     * by 14 pixels from posX and posY. A -1 in either coordinate means an empty queue slot, and
     * then nothing happens.
     */
    private void spawnWaste(int i,  int j)
    {
        if((i == -1 ) || (j  == -1))
            return;
        GameState.soundManager.playSound(3);
        nextPieces[i][j].velocityX = 0.0F;
        nextPieces[i][j].velocityY = 2.0F;
        nextPieces[i][j].setPosition(-100, -100);
        nextPieces[i][j].active = false;
        pieces[i][j].active = true;
        pieces[i][j].posX = pieces[i][j].threshold;
        pieces[i][j].posY = 54F;
        pieces[i][j].velocityX = GameState.speedFactor;
        pieces[i][j].setPosition((int)(pieces[i][j].posX - 14F), (int)pieces[i][j].posY - 14);

        // tick counts spawned pieces, limiting further spawning through maxwastepieces, and
        // totalPaper counts the spawns toward levelTarget.
        GameState.tick++;
        GameState.totalPaper++;
    }

     /**
      * Advances the two-slot queue: the front pair goes to spawnNext, the back pair moves to the
      * front, and picked takes the back. Starting empty and pushing A, then B, then C gives
      * spawnNext -1, then -1, then A, with the queue holding B at the front and C at the back. The
      * front preview gets mode 0, and the back preview gets mode 1, is placed at (14, 8) in the
      * next box and is activated.
      */
     private void queuePiece()
    {
        spawnNext[0] = spawnQueue[0][0];
        spawnNext[1] = spawnQueue[0][1];
        spawnQueue[0][0] = spawnQueue[1][0];
        spawnQueue[0][1] = spawnQueue[1][1];
        spawnQueue[1][0] = picked[0];
        spawnQueue[1][1] = picked[1];

        if(spawnQueue[0][0] >= 0)
            nextPieces[spawnQueue[0][0]][spawnQueue[0][1]].mode = 0;

        if(spawnQueue[1][0] >= 0)
        {
            nextPieces[spawnQueue[1][0]][spawnQueue[1][1]].mode = 1;
            nextPieces[spawnQueue[1][0]][spawnQueue[1][1]].posX = 14F;
            nextPieces[spawnQueue[1][0]][spawnQueue[1][1]].posY = 8F;
            nextPieces[spawnQueue[1][0]][spawnQueue[1][1]].setPosition((int)nextPieces[spawnQueue[1][0]][spawnQueue[1][1]].posX, (int)nextPieces[spawnQueue[1][0]][spawnQueue[1][1]].posY);
            nextPieces[spawnQueue[1][0]][spawnQueue[1][1]].active = true;
        }
    }

   /**
    * Steps the bin, sewer and bonus meter animations. animTick cycles from 0 to 4, so the block
    * runs only when it is 0, which is once every five frames. Each bin flagged in
    * GameState.menuFlags plays through its frames once, then returns to frame 0 and clears its
    * flag, and the sewer does the same with sewerAnimating. cashBonus N shows counter frame N - 1.
    * The flash meter runs while musicOn is set, playing sound 5 once per run.
    */
   private void animate()
   {
      if(animTick % animDelay == 0)
      {
        for(int i = 0; i < 3; i++)
             if(GameState.menuFlags[i])
                 if(bins[i].getFrame() < binFrames[i] - 1)
                  {
                         bins[i].nextFrame();
                  }
                  else
                  {
                         bins[i].setFrame(0);
                         GameState.menuFlags[i] = false;
                  }

                  if(GameState.sewerAnimating)
                       if(sewer.getFrame() < sewer.getRawFrameCount() - 1)
                             sewer.nextFrame();
                       else
                       {
                             sewer.setFrame(0);
                             GameState.sewerAnimating = false;
                       }

                  if(GameState.cashBonus > 0)
                  {
                        bonusMeters[0].setPosition(159, 240);
                        bonusMeters[0].setFrame(GameState.cashBonus - 1);
                  }
                  else
                  {
                        bonusMeters[0].setPosition(-100, -100);
                        bonusMeters[0].setFrame(0);
                    }
                    if(GameState.musicOn)
                    {
                        if(!bonusSoundPlayed)
                        {
                             GameState.soundManager.playSound(5);
                             bonusSoundPlayed = true;
                        }
                      bonusMeters[1].setPosition (159, 240);
                      bonusMeters[1].nextFrame();
                     }
                     else
                     {
                         bonusMeters[1].setPosition (-100, -100);
                         bonusMeters[1].setFrame(0);
                         bonusSoundPlayed = false;
                     }
                 }
                 animTick++;
                 if(animTick > 4)
                     animTick = 0;
             }
             
   /**
    * Writes the numbers into the digit sprites, whose frame k shows digit k. Each rate shows only
    * its last digit. Each max value is split into hundreds, tens and units, so 123 gives 1, 2, 3
    * and 45 gives 0, 4, 5. Pollution is split the same way, so 57 gives 0, 5, 7 and 100 gives 1,
    * 0, 0. Rank shows its last digit.
    */
   private void updateCounters()     
    {
        int rateDigits[] = new int[3];
        rateDigits[0] = GameState.glassRate % 10;
        rateDigits[1] = GameState.paperRate % 10;
        rateDigits[2] = GameState.metalRate % 10;

        for(int i = 0; i < 3; i++)
                rateCounters[i].setFrame(rateDigits[i]);

        int maxDigits[][] = new int[3][3];
        int maxValues[] = new int[3];

        maxValues[0] = GameState.maxGlass;
        maxValues[1] = GameState.maxPaper;
        maxValues[2] = GameState.maxMetal;

        for(int j = 0; j < 3; j++)
        {
                for(int k = 0; k < 3; k++)
                {
                        switch(k)
                        {
                            case 0: maxDigits[j][k] = maxValues[j] / 100; 
                            break;

                            case 1:
                                if(maxValues[j] < 100)
                                maxDigits[j][k] = maxValues[j] / 10;
                                else
                                maxDigits[j][k] = (maxValues[j] / 10) % 10;
                            break;

                            case 2:
                                maxDigits[j][k] = maxValues[j] % 10;
                            break;
                        }

                        gainCounters[j][k].setFrame(maxDigits[j][k]);
                }
        }


                int pollutionDigits[] = new int[3];
                pollutionDigits[0] = GameState.pollution / 100;
                if(GameState.pollution < 100)
                    pollutionDigits[1] = GameState.pollution / 10;
                else
                    pollutionDigits[1] = 0;
                pollutionDigits[2] = GameState.pollution % 10;

                for(int l = 0; l < 3; l++)
                    pollutionCounter[l].setFrame(pollutionDigits[l]);

                int level = GameState.playerRank;
                level %= 10;

                controlCounter.setFrame(level);
     }

 
      /**
       * Clears the screen to white, paints every layer, then draws text on top. The objectives
       * screen shows the population and the next level's two requirements, and the results screen
       * shows the pollution and population figures. Population is kept in thousands and multiplied
       * by 1000 for display. flushGraphics at the end copies the off-screen buffer to the display.
       */
      private void renderScreen( Graphics g)
      {
                 g.setColor(0xffffff);
                 g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                 g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

                 lm.paint(g, 0, 0);

                 if(!objectivesDismissed)
                 {
                    g.setColor(0, 0, 0);
                    g.drawString("" + (long)(GameState.population * 1000F), 145, 110, Graphics.TOP | Graphics.LEFT);
                    // Each case prints the next level's requirements from chooseLevel: the rate or
                    // rank value, at y 200, and the population in full units, at y 240. The ticks
                    // beside them come from bonusCompleted.
                    switch(GameState.level)
                    {
                        case 1:
                                     g.drawString("2", 173, 200, Graphics.TOP | Graphics.LEFT);
                                     g.drawString("50000", 90, 240, Graphics.TOP | Graphics.LEFT);
                             break;


                       case 2:
                                g.drawString("2", 173, 200, Graphics.TOP | Graphics.LEFT);
                                g.drawString("100000", 90, 240, Graphics.TOP | Graphics.LEFT);
                             break;

                       case 3:
                                 g.drawString("4", 173, 200, Graphics.TOP | Graphics.LEFT);
                                 g.drawString("300000", 90, 240, Graphics.TOP | Graphics.LEFT);
                             break;

                       case 4:
                                g.drawString("3", 173, 200, Graphics.TOP | Graphics.LEFT);
                                g.drawString("1000000", 90, 240, Graphics.TOP | Graphics.LEFT);
                             break;
                    }

                    if(bonusCompleted[0])
                        g.drawImage(ticks[0], 46, 240, Graphics.HCENTER | Graphics.VCENTER);

                    if(bonusCompleted[1])
                        g.drawImage(ticks[1], 46, 200, Graphics.HCENTER | Graphics.VCENTER);

                }
                 if(GameState.gameOver)
                 {             
                        g.setColor(0, 0, 0);
                        //start pollution
                        g.drawString("" + pollutionAtStart + "%", 45, 60, Graphics.TOP | Graphics.LEFT);
                        
                        // end pollution
                        g.drawString("" + GameState.pollution + "%", 45, 160, Graphics.TOP | Graphics.LEFT);
                        
                        // gained pollution
                        g.drawString("" + (pollutionAtEnd - pollutionAtStart), 160, 85, Graphics.TOP | Graphics.LEFT);
                        
                        //lost pollution
                        g.drawString("15", 160, 102, Graphics.TOP | Graphics.LEFT);

                        //end pop
                        g.drawString("" + (long)(GameState.population * 1000F), 90, 252, Graphics.TOP | Graphics.LEFT);
                        
                        // The population change is printed as a positive amount either way;
                        // gainLoss shows whether it was a gain or a loss.
                        if(GameState.population > populationAtStart)
                            g.drawString("" + (long)((GameState.population - populationAtStart) * 1000F), 75, 205, Graphics.TOP | Graphics.LEFT);
                         else
                            g.drawString("" + (long)((populationAtStart - GameState.population) * 1000F), 75, 205, Graphics.TOP | Graphics.LEFT);
                 }
                    flushGraphics();
        }

        /**
         * Clears per-level state in GameState and in the static fields, hides the goal effects,
         * and removes every layer from this level's LayerManager so the sprites can be released.
         * It also empties the spawn queue and resets the clock. Outside mode 2, it also resets
         * resources, pollution to 50 and population to 45.
         */
        private void resetLevel()
        {
            keysPressed = false;
            spawnedThisStep = false;
            GameState.totalPaper = 0;
            GameState.tick = 0;
            GameState.gameStarted = false;
            GameState.seconds = 0;
            GameState.cashBonus = 0;
            GameState.soundOn = false; 
            GameState.totalGlass = 0;
            GameState.musicOn = false;
            GameState.sewerAnimating = false;
            GameState.maxGlass = 0;
            GameState.maxMetal = 0;
            GameState.maxPaper = 0;
            objectivesDismissed = false;
            bonusCompleted[0] = false;
            bonusCompleted[1] = false;
            for(int k = 0; k < 3; k++)
                    GameState.menuFlags[k] = false;
            
            for(int i = 0; i < 4; i++)
                    GameState.levelUnlocked[i] = false;
           
            for(int j = 0; j < 4; j++)
            {
                    good[j].vanish();
                    lm.remove(good[j]);
            }
            
            for(int l = 0; l < wasteTypes; l++)
                    for(int l1 = 0; l1 < wastePerType; l1++)
                    {
                    pieces[l][l1].posX = -100F;
                    pieces[l][l1].posY = -100F;
                    lm.remove(pieces[l][l1]);
                    lm.remove(nextPieces[l][l1]);
                     }
            
            // Only the towerCount towers built for this layout are reset and removed.
            for(int i1 = 0; i1 < towerCount; i1++)
                towers[i1].reset();

            for(int k1 = 0; k1 < towerCount; k1++)
                lm.remove(towers[k1]);
            
            for(int j1 = 0; j1 < 3; j1++)
                lm.remove(bins[j1]);
            lm.remove(pausebox);
            lm.remove(objectives);
            lm.remove(screenBackground);
            lm.remove(objectiveWords);
            lm.remove(levelLabel);
            lm.remove(gainLoss);
            lm.remove(bonusMeters[1]);
            lm.remove(bonusMeters[0]);
            
            for(int l1 = 0; l1 < 3; l1++)
            {
                    lm.remove(rateCounters[l1]);
                    lm.remove(pollutionCounter[l1]);
                    for(int k2 = 0; k2 < 3; k2++)
                             lm.remove(gainCounters[l1][k2]);
            }
           
            lm.remove(nextBox);
            lm.remove(city);
            lm.remove(skyline);
            lm.remove(gridLayer);
            lm.remove(pollutionMeter);
            lm.remove(sewer);
            lm.remove(storage_level);
            lm.remove(controlCounter);
            lm.remove(bar);
            lm.remove(results);
            lm.remove(background);
            lm.remove(gainLoss);
            for(int i2 = 0; i2 < 2; i2++)
            {
                    for(int l2 = 0; l2 < 2; l2++)
                        spawnQueue[i2][l2] = -1;

             }
            ClockThread.resetClock();

            if(GameState.gameMode != 2)
            {
                GameState.metal = 0;
                GameState.glass = 0;
                GameState.paper = 0;
                GameState.pollution = 50;
                GameState.population = 45F;
            }
    }

    /**
     * Drops the references to the sprites and layers so that System.gc can reclaim them. The
     * static references are cleared as well, so loadImages must run again before this class draws
     * another level.
     */
    private void releaseResources()
    {
         pausebox = null;
         results = null;
         pollutionMeter = null;
         city = null;
         skyline = null;
         sewer = null;
         
         for(int i = 0; i < 3; i++)
              bins[i] = null;
         
         bonusMeters[0] = null;
         bonusMeters[1] = null;
         bar = null;
         storage_level = null;
         controlCounter = null;
         background = null;
         nextBox = null;
         
         for(int j = 0; j < 3; j++)
         {
                rateCounters[j] = null;
                pollutionCounter[j] = null;
                for(int k = 0; k <3; k++)             
                        gainCounters[j][k] = null;
             }
        
         objectives = null;
         screenBackground = null;
         objectiveWords = null;
         levelLabel = null;
         gainLoss = null;
         
         for(int l = 0; l < 2; l++)
                 ticks[l] = null;
         
         gridLayer = null;
         for(int i1 = 0; i1 < wasteTypes; i1++)
                for(int j1 = 0; j1 < wastePerType; j1++)
                {
                      pieces[i1][j1] = null;
                      nextPieces[i1][j1] = null;
                }
         
         // Tower slots beyond towerCount are not touched here.
         for(int k1 = 0; k1 < towerCount; k1++)
             towers[k1] = null;
         
         for(int l1 = 0; l1 < 4; l1++)
             good[l1] = null;

        System.gc();
    }
}
