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

public final class LevelView extends GameCanvas implements Runnable {
   
    private GameState menuer;
    private static Random rand;
    private static boolean stopLoop;
    private static boolean threadStarted;
    private static boolean keysPressed;
    private static boolean objectivesDismissed = false;
    private static boolean spawnedThisStep = false;
    private static boolean bonusCompleted[] = new boolean[2];
    private static boolean bonusSoundPlayed = false;
    private static short spawnWeight = 25;
    private static short recycleWeight = 45;
    private static short metalWeight = 5;
    private short animTick;
    private static short maxwastepieces = 6;
    private static short wasteTypes = 4;
    private static short wastePerType = 4;

    private short goodIndex = 0;
    private short tempWall[] = new short[4];
    private short animDelay = 6;
    private short towerCount;
    private short tempconv[] = new short[2];
    private short spawnQueue[][] = new short[2][2];
    private short bin[] = new short[2];
    private static short tempbins[] = new short[3];
    private static short bins1[] = new short[2];
    private static short pollutionLevel;
    private static short prevPollutionLevel;
    private static int stolen;
    private static int stolen1;
    private static int stolen2;
    private static long time3;
    private static long time;
    private static long dtime;
    private static float pop;
    private static Image counter[] = new Image[2];
    private static Sprite pausebox;
    private static Sprite waste[] = new Sprite[3];    
    private static Sprite counterlives;
    private static Sprite counteredit;
    private static Sprite dust;
    private static Sprite bins[] = new Sprite[3];
    private static Sprite bins2[] = new Sprite[2];
    private static Sprite all;
    private static Sprite storage_level;
    private static Sprite counter1;
    private static Sprite waste2[] = new Sprite[3];
    private static Sprite waste3[][] = new Sprite[3][3];
    private static Sprite speaker1;
    private static Sprite bar;
    private static Sprite waste4;
    private static Sprite waste5;
    private static Sprite waste6;
    private static Sprite tempmetal;
    private static Sprite voca;
    private static Sprite background;
    
    LayerManager lm;   
    LevelLayer gridLayer;
    LevelLayer emblems;
    
    ActorSprite waste7[][] = new ActorSprite[4][4];
   
    ActorSprite waste8[][] = new ActorSprite[4][4];    
   
    Thread thread;
    ClockThread time1;
    private static TowerSprite names[] = new TowerSprite[7];   
    public EffectSprite good[] = new EffectSprite[4];

    public LevelView(GameState menuer)
    {
         super(true);
         setFullScreenMode(true);
         this.menuer = menuer;
         GameState.screenWidth = getWidth();
         GameState.screenHeight = getHeight(); 
         thread = new Thread(this);
         time1 = new ClockThread(menuer);
         rand = new Random();
         for(int i = 0; i < 2; i++)
            for(int j = 0; j < 2; j++)
                spawnQueue[i][j] = -1; 
      }
    
    public final void loadImages()
    {
         try
         {          
            pausebox = new Sprite(Image.createImage("/gameworld/pause.png"));
            
            counterlives = new Sprite(Image.createImage("/gameworld/results.png"));
            
            counteredit = new Sprite(Image.createImage("/gameworld/gui/pollution-meter.png"));                                     
           
            dust = new Sprite(Image.createImage("/gameworld/cities/city-Strip.png"), 240, 40);

            all = new Sprite(Image.createImage("/gameworld/gui/Animated sewers.png"), 40, 40);
           
            bins[0] = new Sprite(Image.createImage("/gameworld/gui/glassbin.png"), 40, 80);
            
            bins[1] = new Sprite(Image.createImage("/gameworld/gui/paperbin.png"), 40, 80);
           
            bins[2] = new Sprite(Image.createImage("/gameworld/gui/metalbin.png"), 40, 80);
            
            bins2[0] = new Sprite(Image.createImage("/gameworld/gui/bonus_meter/BonusMeterCounter.png"), 81, 40);

            bins2[1] = new Sprite(Image.createImage("/gameworld/gui/bonus_meter/BonusMeter-Flash.png"), 81, 40);

            bar = new Sprite(Image.createImage("/gameworld/gui/bonus_meter/Bonus-Meter.png"));

            storage_level = new Sprite(Image.createImage("/gameworld/gui/waste_counter/storage_level.png"));
                                               
            background = new Sprite(Image.createImage("/gameworld/background.png"));
           
            counter1 =  new Sprite(Image.createImage("/gameworld/next-box.png"), 80, 40);

            for(int i  = 0; i < 3; i++)
            {
                waste[i] =  new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9); 
                waste2[i] = new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9);

              for(int w = 0; w < 3; w++)
              {
                 waste3[i][w] = new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9);
              }

            }
           
            speaker1  =  new Sprite(Image.createImage("/gameworld/objectives.png"));
            
            voca =  new Sprite(Image.createImage("/menu/stats/background2.png"));
            
            waste4 =  new Sprite(Image.createImage("/gameworld/obj_word.png"), 141, 29);
            
            waste5  =  new Sprite(Image.createImage("/gameworld/gains-loses.png"), 50, 15);
                     
            waste6 = new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9);
           
            tempmetal = new Sprite(Image.createImage("/menu/practice-mode-items-black.png"), 120, 30);

            for(int i = 0; i < 2; i++)
                counter[i] = Image.createImage("/gameworld/tick.png");

            gridLayer =  new LevelLayer(6, 8,  Image.createImage("/gameworld/gridsV4.png"), 40, 40, menuer);
           
            emblems =  new LevelLayer(6, 1, Image.createImage("/gameworld/skyline.png"), 40, 40, menuer); 
            curLevel();
            levelData();
            levelData1();
            curStats();

            currentlivel();
                        
            emblems.fillCells(pollutionLevel);
            gridLayer.loadLevelLayout();
            int gridCells[]= gridLayer.cellData;

            for(int i = 0; i < wastePerType; i++)  
            {
              waste7[2][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedcans.png"), 40, 40, menuer, (short)2, gridCells, false);
              waste7[0][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedbottle.png"), 40, 40, menuer, (short)0, gridCells, false);
              waste7[1][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedpaper.png"), 40, 40, menuer, (short)1, gridCells, false);
              waste7[3][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedwaste.png"), 40, 40, menuer, (short)3, gridCells, false);
              waste8[2][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedcans.png"), 40, 40, menuer, (short)2, gridCells, true);
              waste8[0][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedbottle.png"), 40, 40, menuer, (short)0, gridCells, true);
              waste8[1][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedpaper.png"), 40, 40, menuer, (short)1, gridCells, true);
              waste8[3][i] = new ActorSprite(Image.createImage("/gameworld/wastes/Animatedwaste.png"), 40, 40, menuer, (short)3, gridCells, true); 

            }

 
            switch(GameState.difficulty)
            {
                case 0:
                    names[0] = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, menuer, 80, 160, (short)0);
                    names[1] = new TowerSprite(Image.createImage("/gameworld/gui/four.png"), 40, 40, menuer, 0, 200, (short)1);
                    towerCount = 2;
                    break;

                case 1:
                    names[0] = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, menuer, 80, 120, (short)0);
                    names[1] = new TowerSprite(Image.createImage("/gameworld/gui/four.png"), 40, 40, menuer, 0, 200, (short)1);
                    names[2]  = new TowerSprite(Image.createImage("/gameworld/gui/eight.png"), 40, 40, menuer, 80, 240, (short)5);
                    towerCount = 3;
                    break;

                case 2:
                    names[0]  = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, menuer, 80, 120, (short)0);
                    names[1]  = new TowerSprite(Image.createImage("/gameworld/gui/four.png"), 40, 40, menuer, 0, 240, (short)1);
                    names[2]  = new TowerSprite(Image.createImage("/gameworld/gui/six.png"), 40, 40, menuer, 160, 160, (short)3);
                    names[3]  = new TowerSprite(Image.createImage("/gameworld/gui/eight.png"), 40, 40, menuer, 80, 200, (short)5);
                    towerCount = 4;
                    break;

                case 3:
                    names[0]  = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, menuer, 80, 80, (short)0);
                    names[1]  = new TowerSprite(Image.createImage("/gameworld/gui/five.png"), 40, 40, menuer, 80, 120, (short)2);
                    names[2]  = new TowerSprite(Image.createImage("/gameworld/gui/seven.png"), 40, 40, menuer, 0, 200, (short)4);
                    names[3]  = new TowerSprite(Image.createImage("/gameworld/gui/eight.png"), 40, 40, menuer, 40, 200, (short)5);
                    names[4]  = new TowerSprite(Image.createImage("/gameworld/gui/nine.png"), 40, 40, menuer, 160, 200, (short)6);
                    towerCount = 5;
                    break;

                case 4:
                    names[0]  = new TowerSprite(Image.createImage("/gameworld/gui/two.png"), 40, 40, menuer, 80, 80, (short)0);
                    names[1]  = new TowerSprite(Image.createImage("/gameworld/gui/four.png"), 40, 40, menuer, 0, 120, (short)1);
                    names[2]  = new TowerSprite(Image.createImage("/gameworld/gui/five.png"), 40, 40, menuer, 80, 160, (short)2);
                    names[3]  = new TowerSprite(Image.createImage("/gameworld/gui/six.png"), 40, 40, menuer, 160, 120, (short)3);
                    names[4]  = new TowerSprite(Image.createImage("/gameworld/gui/seven.png"), 40, 40, menuer, 0, 200, (short)4);
                    names[5]  = new TowerSprite(Image.createImage("/gameworld/gui/eight.png"), 40, 40, menuer, 80, 240, (short)5);
                    names[6]  = new TowerSprite(Image.createImage("/gameworld/gui/nine.png"), 40, 40, menuer, 160, 200, (short)6);
                    towerCount = 7;
                    break;
            }
            good[0] = new EffectSprite(Image.createImage("/gameworld/good/goodgr1.png"), 100, 60, menuer);
            good[1]  = new EffectSprite(Image.createImage("/gameworld/good/goodgr2.png"), 100, 60, menuer);
            good[2]  = new EffectSprite(Image.createImage("/gameworld/good/goodgr3.png"), 100, 60, menuer);
            good[3]  = new EffectSprite(Image.createImage("/gameworld/good/goodgr4.png"), 100, 60, menuer);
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
          stolen2 = GameState.pollution;
           pop = GameState.population;

          if(GameState.timeScale == 5 || GameState.selectedIndex == 1)
          {
              bin = initBin();
              shiftBin();
              bin = initBin();
              shiftBin();
          }
    for(int l = 0; l < wastePerType; l++)
        for(int l2 = 0; l2 < wasteTypes; l2++)
        {
            waste7[l2][l].speed = GameState.speedFactor;
            waste7[l2][l].velocityX = waste7[l2][l].speed;
            waste8[l2][l].speed = GameState.speedFactor;
            waste8[l2][l].velocityX = 0.0F;
            waste8[l2][l].velocityY = GameState.speedFactor;
        }

           //sewer sprite
           all.setPosition(200, 200);
           //bins
          for(int k = 0; k < 3; k++)
                bins[k].setPosition(0+ k * 40, 240);
          bins2[0].setPosition(-100, -100);
          bins2[1].setPosition(-100, -100);
          for(int m = 0; m < 3; m++)
              waste[m].setPosition(218 + m * 6, 45);
          waste6.setPosition(224, 66);
          int digitX = 158;

          for(int j2 = 0; j2 < 3; j2++)
          {
                waste2[j2].setPosition(176 + j2 * 27, 285);
                for(int k2 = 1; k2 < 4; k2++)
                {
                     waste3[j2][k2 - 1].setPosition(digitX + k2 * 6, 304);
                     if(k2 == 3)
                          digitX += 27;
                }
          }
          counter1.setPosition(8, 40);
          counteredit.setPosition(201, 40);
          storage_level.setPosition(159, 280);
          bar.setPosition(160, 240);
          counterlives.setPosition(-400, -400);
          background.setPosition(0, 40);
          pausebox.setPosition(-100, -100);
          waste5.setPosition(-100, -100);

          if(GameState.timeScale != 5)
          {
             if(GameState.selectedIndex ==  2)
             {
                    speaker1.setPosition(0, 0);
                    voca.setPosition(0, 0);
             }
             else
             {
                    speaker1.setPosition(-500, -500);
                    voca.setPosition(-400, -400);
                    waste4.setPosition(-400, -400);
                    tempmetal.setPosition(-400, -400);
                    objectivesDismissed = true;
             }
          }
          else 
          {
               speaker1.setPosition(-500, -500);
               voca.setPosition(-400, -400);
               waste4.setPosition(-400, -400);
               tempmetal.setPosition(-400, -400);
          }

          for(int l1 = 0; l1< 3; l1++) 
                tempbins[l1] = (short)bins[l1].getRawFrameCount();

          for(int i2 = 0; i2 < 2; i2++)
                bins1[i2] = (short)bins2[i2].getRawFrameCount();

          layers();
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

    private void layers()
    {
         lm = new LayerManager();
         lm.append(pausebox);
         lm.append(waste5);
         lm.append(tempmetal);
         lm.append(waste4);
         lm.append(counterlives);
         lm.append(speaker1);
         lm.append(voca);
         for(int i = 0; i < 3; i++)
         {
                lm.append(waste2[i]);
                lm.append(waste[i]);
                for(int j = 0; j < 3; j++)
                     lm.append(waste3[i][j]);
         }
         lm.append(storage_level);
         lm.append(waste6);
         lm.append(counteredit);
         lm.append(bins2[1]);
         lm.append(bins2[0]);
         lm.append(bar);

         for(int j = 0; j < 4; j++)
                lm.append(good[j]);

         for(int k = 0; k < wasteTypes; k++)
                for(int j2 = 0; j2 < wastePerType; j2++)
                {
                    lm.append(waste7[k][j2]);
                    lm.append(waste8[k][j2]);
                }

         for(int l = 0; l < 3; l++)
         {
                lm.append(bins[l]);
                
         }

         for(int i1 = 0; i1 < towerCount; i1++)
                lm.append(names[i1]);


         lm.append(counter1);
         lm.append(all);
         lm.append(dust);
         lm.append(emblems);
         lm.append(gridLayer);
         lm.append(background);
    }

     public final void run()
     {
       Graphics g = getGraphics();
       do
      {
          if(stopLoop)
                break;

          checkInput();
           renderScreen(g);
           dtime = System.currentTimeMillis() - time3;
           time3 = System.currentTimeMillis();

           if(System.currentTimeMillis() - time > 1000L)
           {
                 time = System.currentTimeMillis();
                 stolen = 0;
           }
           else
           {
                 stolen++;
           }

           if(dtime < 33L)
           try
           {
                Thread.sleep(33L - dtime);
           }catch(InterruptedException _ex) { }

           Runtime resource = Runtime.getRuntime();
           long freeMemory = resource.freeMemory();
           long totalMemory = resource.totalMemory();
           long usedMemory = totalMemory - freeMemory;
           if(usedMemory  > totalMemory / 2L)
                System.gc();
      }while(true);
    }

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
    private void checkInput()
    {

        int keyStates = getKeyStates();
           switch(keyStates)
           {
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
              case FIRE_PRESSED:
                 if(!keysPressed)
                 {
                    //hide the objectives screen
                    if(!objectivesDismissed)
                    {                     
                        speaker1.setPosition(-400, -400);
                        voca.setPosition(-400, -400);
                        tempmetal.setPosition(-400, -400);
                        waste4.setPosition(-400, -400);
                        bin = initBin();
                        shiftBin();
                        bin = initBin();
                        shiftBin();
                        objectivesDismissed = true;
                    }
                    if(GameState.gameOver)
                    {
                        if(GameState.selectedIndex == 1)                        
                        {
                            resetLevel();
                            GameState.elapsedTicks = 3;
                            releaseResources();
                            GameState.mainCanvas.loadImages();
                            GameState.display.setCurrent(GameState.mainCanvas);
                        }
                        else
                        {
                             curLevel();
                             levelData1();
                             //case new high score
                             if(GameState.timeScale > GameState.cycleCount)
                             {
                                 GameState.cycleCount =  GameState.timeScale;
                                 GameState.saveRecord(0, "gameLevel", GameState.cycleCount, "");
                             }
                             resetLevel();
                             releaseResources();
                             StatsCanvas.loadImages();
                             GameState.display.setCurrent(GameState.marketCanvas);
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
                  case GAME_C_PRESSED:
                      GameState.seconds = 0;
                      break;
                  default: break;
                }

        for(int k = 0; k < towerCount; k++)
                names[k].handleKey(keyStates);

        for(int l = 0; l < wasteTypes; l++)
            for(int l1 = 0; l1 < wastePerType; l1++)
            {
                if(waste7[l][l1].active)
                {
                        waste7[l][l1].update(); 
                        waste7[l][l1].speed = GameState.speedFactor;
                }
                if(waste8[l][l1].active)
                    waste8[l][l1].update();
            }

        allocateGoal();
        currentlivel();
        updateCounters();
        animate();

        boolean spawned = false;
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
            for(int j1 = 0; j1 < wasteTypes; j1++)
            {
                for(int i2 = 0; i2 < wastePerType; i2++)
                {
                    if(waste7[j1][i2].finished && GameState.tick < maxwastepieces)
                    {                                              
                     if(GameState.totalPaper < GameState.levelTarget-2)
                        bin = initBin();
                     else
                     {
                        bin[0] = -1;
                        bin[1] = -1;
                     }
                     shiftBin();                        

                     spawnWaste(tempconv[0], tempconv[1]);

                     spawned = true;
                     spawnedThisStep = true;
                     break;

                    }
                }

                if(spawned)
                    break;
            }
        }
        if(GameState.totalPaper >= GameState.levelTarget && GameState.tick == 0 && !GameState.tutorialDone)
        {
            voca.setPosition(0, 0);
            counterlives.setPosition(0, 0);
            GameState.gameOver = true;
            stolen1 = GameState.pollution;
            GameState.pollution -= 15;
            if(GameState.pollution < 0)
               GameState.pollution = 0;

            levelchange();

            if(GameState.population > pop)
            {
                   waste5.setFrame(0);
                   waste5.setPosition(130, 190);
            }
            else
            {
                   waste5.setFrame(1);
                   waste5.setPosition(130, 190);
             }

              if(GameState.selectedIndex == 2)
              {
                  sendUpdate();
              }
        }
      }
    }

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
                    con = (HttpConnection) Connector.open("http://scores.example/updatePlayer.php?username="+encodeParam(GameState.playerName)+
                    "&glass="+GameState.glass+"&paper="+GameState.paper+"&metal="+GameState.metal+
                    "&population="+GameState.population+"&pollution="+GameState.pollution);
                    din = con.openDataInputStream();
                    int ch;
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
                 }

             }
         }.start();

    }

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

    private void currentlivel()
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
            emblems.fillCells(pollutionLevel);

    }
    
    private void levelchange()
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
            if(GameState.population < 0.0F)
                GameState.population = 0.0F;
    }

    private void levelData()
    {
        switch(GameState.timeScale)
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

    private void curLevel()
    {
        if(GameState.population >= 1000F && GameState.playerRank >= 3)
        {
            GameState.timeScale = 5;
            return;
        }

        if(GameState.population >= 300F && (GameState.glassRate > 3 || GameState.paperRate > 3 || GameState.metalRate > 3))
        {
            GameState.timeScale = 4;
            return;
        }

        if(GameState.population >= 100F &&  GameState.playerRank >= 2)
        {
            GameState.timeScale = 3;
            return;
        }

        if(GameState.population >= 50F && (GameState.glassRate > 1 || GameState.paperRate > 1 || GameState.metalRate > 1))
        {
            GameState.timeScale = 2;
            return;
        }

        if(GameState.population >= 0F)
        {
            GameState.timeScale = 1;
            return;
        }
        else
        {
            return;
        }
    }

    private void curStats()
    {  
        switch(GameState.timeScale)
        {
             case 1:  
                 if(GameState.population >= 50F)
                    bonusCompleted[0]= true;

                 if(GameState.glassRate > 1 || GameState.paperRate > 1 || GameState.metalRate > 1)
                      bonusCompleted[1]= true; 

                 waste4.setFrame(1);

                 break;

             case 2:
                    if(GameState.population >= 100F)
                    bonusCompleted[0]= true;

                    if(GameState.playerRank >= 2)
                        bonusCompleted[1]= true;

                    waste4.setFrame(0);

                 break;

            case 3:

                    if(GameState.population >= 300F)
                        bonusCompleted[0]= true;

                    if( GameState.glassRate > 3 || GameState.paperRate > 3 || GameState.metalRate > 3)
                        bonusCompleted[1]= true;

                    waste4.setFrame(1);

                 break;

            case 4:
                     if(GameState.population >= 1000F)
                        bonusCompleted[0]= true;

                    if(GameState.playerRank >= 3)
                        bonusCompleted[1]= true;

                    waste4.setFrame(0);

                 break;
        }
        if(GameState.timeScale != 5 && GameState.selectedIndex == 2)
        {
             tempmetal.setFrame(GameState.timeScale);
             tempmetal.setPosition(95, 163);
             waste4.setPosition(55, 190);
         }
   }

    private static void distributePoints(int i, int j, int k, int l)
    {
            spawnWeight = (short)i;
            recycleWeight = (short)j;
            metalWeight = (short)k;
    }

    private void levelData1()
    {
        switch(GameState.timeScale)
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
        dust.setFrame(GameState.timeScale - 1);
        dust.setPosition(0, 0);
    }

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
                    goodIndex = (short) (rand.nextInt() % 4);
                    if(goodIndex < 0)
                        continue;
                        
                   if(good[goodIndex].idle)
                        break;

                    goodIndex = -1;
                }
                tempWall[i] = goodIndex;
                switch(i)
                {
                     case 0:
                             good[tempWall[i]].moveToPointB();
                     break;

                     case 1:
                             good[tempWall[i]].moveToPointC();
                     break;
 
                     case 2:
                             good[tempWall[i]].moveToPointA();
                         break;

                     case 3:
                            good[tempWall[i]].moveToPointD();
                     break;

                }
                GameState.levelCompleted[i] = true;
            }
            good[tempWall[i]].playFrame((short)i);
        }

        if(!anyActive)
             GameState.tutorialDone = false;
    }


    private short creaturesf(short n)
    {
        for(short i1 = 0; i1 < wastePerType; i1++)
            if(waste7[n][i1].finished)
            {
                waste7[n][i1].finished = false;
                return i1;
            }

        return -1;
    }

    private short[] initBin()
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

            if(recyclable >= 0 && recyclable <= spawnWeight)
            {
                Looper = creaturesf((short)0);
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
                Looper = creaturesf((short)1);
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
                Looper = creaturesf((short)2);
                if(Looper != -1)
                {
                    ref[0] = 2;
                    ref[1] = Looper;
                    found = true;
                }
            }
            else
            {
                Looper = creaturesf((short)3);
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

    private void spawnWaste(int i,  int j)
    {
        if((i == -1 ) || (j  == -1))
            return;
        GameState.soundManager.playSound(3);
        waste8[i][j].velocityX = 0.0F;
        waste8[i][j].velocityY = 2.0F;
        waste8[i][j].setPosition(-100, -100);
        waste8[i][j].active = false;
        waste7[i][j].active = true;
        waste7[i][j].posX = waste7[i][j].threshold;
        waste7[i][j].posY = 54F;
        waste7[i][j].velocityX = GameState.speedFactor;
        waste7[i][j].setPosition((int)(waste7[i][j].posX - 14F), (int)waste7[i][j].posY - 14);

        GameState.tick++;
        GameState.totalPaper++;
    }

     private void shiftBin()
    {
        tempconv[0] = spawnQueue[0][0];
        tempconv[1] = spawnQueue[0][1];
        spawnQueue[0][0] = spawnQueue[1][0];
        spawnQueue[0][1] = spawnQueue[1][1];
        spawnQueue[1][0] = bin[0];
        spawnQueue[1][1] = bin[1];

        if(spawnQueue[0][0] >= 0)
            waste8[spawnQueue[0][0]][spawnQueue[0][1]].mode = 0;

        if(spawnQueue[1][0] >= 0)
        {
            waste8[spawnQueue[1][0]][spawnQueue[1][1]].mode = 1;
            waste8[spawnQueue[1][0]][spawnQueue[1][1]].posX = 14F;
            waste8[spawnQueue[1][0]][spawnQueue[1][1]].posY = 8F;
            waste8[spawnQueue[1][0]][spawnQueue[1][1]].setPosition((int)waste8[spawnQueue[1][0]][spawnQueue[1][1]].posX, (int)waste8[spawnQueue[1][0]][spawnQueue[1][1]].posY);
            waste8[spawnQueue[1][0]][spawnQueue[1][1]].active = true;
        }
    }

   private void animate()
   {
      if(animTick % animDelay == 0)
      {
        for(int i = 0; i < 3; i++)
             if(GameState.menuFlags[i])
                 if(bins[i].getFrame() < tempbins[i] - 1)
                  {
                         bins[i].nextFrame();
                  }
                  else
                  {
                         bins[i].setFrame(0);
                         GameState.menuFlags[i] = false;
                  }

                  if(GameState.sfxOn)
                       if(all.getFrame() < all.getRawFrameCount() - 1)
                             all.nextFrame();
                       else
                       {
                             all.setFrame(0);
                             GameState.sfxOn = false;
                       }

                  if(GameState.cashBonus > 0)
                  {
                        bins2[0].setPosition(159, 240);
                        bins2[0].setFrame(GameState.cashBonus - 1);
                  }
                  else
                  {
                        bins2[0].setPosition(-100, -100);
                        bins2[0].setFrame(0);
                    }
                    if(GameState.musicOn)
                    {
                        if(!bonusSoundPlayed)
                        {
                             GameState.soundManager.playSound(5);
                             bonusSoundPlayed = true;
                        }
                      bins2[1].setPosition (159, 240);
                      bins2[1].nextFrame();
                     }
                     else
                     {
                         bins2[1].setPosition (-100, -100);
                         bins2[1].setFrame(0);
                         bonusSoundPlayed = false;
                     }
                 }
                 animTick++;
                 if(animTick > 4)
                     animTick = 0;
             }
             
   private void updateCounters()     
    {
        int rateDigits[] = new int[3];
        rateDigits[0] = GameState.glassRate % 10;
        rateDigits[1] = GameState.paperRate % 10;
        rateDigits[2] = GameState.metalRate % 10;

        for(int i = 0; i < 3; i++)
                waste2[i].setFrame(rateDigits[i]);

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

                        waste3[j][k].setFrame(maxDigits[j][k]);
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
                    waste[l].setFrame(pollutionDigits[l]);

                int level = GameState.playerRank;
                level %= 10;

                waste6.setFrame(level);
     }

 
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
                    switch(GameState.timeScale)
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
                        g.drawImage(counter[0], 46, 240, Graphics.HCENTER | Graphics.VCENTER);

                    if(bonusCompleted[1])
                        g.drawImage(counter[1], 46, 200, Graphics.HCENTER | Graphics.VCENTER);

                }
                 if(GameState.gameOver)
                 {             
                        g.setColor(0, 0, 0);
                        //start pollution
                        g.drawString("" + stolen2 + "%", 45, 60, Graphics.TOP | Graphics.LEFT);
                        
                        // end pollution
                        g.drawString("" + GameState.pollution + "%", 45, 160, Graphics.TOP | Graphics.LEFT);
                        
                        // gained pollution
                        g.drawString("" + (stolen1 - stolen2), 160, 85, Graphics.TOP | Graphics.LEFT);
                        
                        //lost pollution
                        g.drawString("15", 160, 102, Graphics.TOP | Graphics.LEFT);

                        //end pop
                        g.drawString("" + (long)(GameState.population * 1000F), 90, 252, Graphics.TOP | Graphics.LEFT);
                        
                        if(GameState.population > pop)
                            g.drawString("" + (long)((GameState.population - pop) * 1000F), 75, 205, Graphics.TOP | Graphics.LEFT);
                         else
                            g.drawString("" + (long)((pop - GameState.population) * 1000F), 75, 205, Graphics.TOP | Graphics.LEFT);
                 }
                    flushGraphics();
        }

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
            GameState.sfxOn = false;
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
                    waste7[l][l1].posX = -100F;
                    waste7[l][l1].posY = -100F;
                    lm.remove(waste7[l][l1]);
                    lm.remove(waste8[l][l1]);
                     }
            
            for(int i1 = 0; i1 < towerCount; i1++)
                names[i1].reset();

            for(int k1 = 0; k1 < towerCount; k1++)
                lm.remove(names[k1]);
            
            for(int j1 = 0; j1 < 3; j1++)
                lm.remove(bins[j1]);
            lm.remove(pausebox);
            lm.remove(speaker1);
            lm.remove(voca);
            lm.remove(waste4);
            lm.remove(tempmetal);
            lm.remove(waste5);
            lm.remove(bins2[1]);
            lm.remove(bins2[0]);
            
            for(int l1 = 0; l1 < 3; l1++)
            {
                    lm.remove(waste2[l1]);
                    lm.remove(waste[l1]);
                    for(int k2 = 0; k2 < 3; k2++)
                             lm.remove(waste3[l1][k2]);
            }
           
            lm.remove(counter1);
            lm.remove(dust);
            lm.remove(emblems);
            lm.remove(gridLayer);
            lm.remove(counteredit);
            lm.remove(all);
            lm.remove(storage_level);
            lm.remove(waste6);
            lm.remove(bar);
            lm.remove(counterlives);
            lm.remove(background);
            lm.remove(waste5);
            for(int i2 = 0; i2 < 2; i2++)
            {
                    for(int l2 = 0; l2 < 2; l2++)
                        spawnQueue[i2][l2] = -1;

             }
            ClockThread.resetClock();

            if(GameState.selectedIndex != 2)
            {
                GameState.metal = 0;
                GameState.glass = 0;
                GameState.paper = 0;
                GameState.pollution = 50;
                GameState.population = 45F;
            }
    }

    private void releaseResources()
    {
         pausebox = null;
         counterlives = null;
         counteredit = null;
         dust = null;
         emblems = null;
         all = null;
         
         for(int i = 0; i < 3; i++)
              bins[i] = null;
         
         bins2[0] = null;
         bins2[1] = null;
         bar = null;
         storage_level = null;
         waste6 = null;
         background = null;
         counter1 = null;
         
         for(int j = 0; j < 3; j++)
         {
                waste2[j] = null;
                waste[j] = null;
                for(int k = 0; k <3; k++)             
                        waste3[j][k] = null;
             }
        
         speaker1 = null;
         voca = null;
         waste4 = null;
         tempmetal = null;
         waste5 = null;
         
         for(int l = 0; l < 2; l++)
                 counter[l] = null;
         
         gridLayer = null;
         for(int i1 = 0; i1 < wasteTypes; i1++)
                for(int j1 = 0; j1 < wastePerType; j1++)
                {
                      waste7[i1][j1] = null;
                      waste8[i1][j1] = null;
                }
         
         for(int k1 = 0; k1 < towerCount; k1++)
             names[k1] = null;
         
         for(int l1 = 0; l1 < 4; l1++)
             good[l1] = null;

        System.gc();
    }
}
