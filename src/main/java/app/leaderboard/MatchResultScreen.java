/*
 * Shows a result popup over the game once a run ends. The popup first sends the run's replay and
 * shows meters, record and map rank; in versus matches it then asks for the match result and shows
 * win, loss or draw, rewards, ELO and versus rank. Call the constructor, then createWidgets, then
 * open; update runs once per frame and moves through these stages. The network side calls
 * setReplayResponse and setFinishResponse to pass in the results, and calls retry or showError
 * when a request fails. Fields set in showRunResults and showFinalResults hold the counter state
 * that update animates, and open resets it for each showing.
 */
package app.leaderboard;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import app.game.GameScreen;

import com.renneno.tap.tap.goose.premium.json.communication.JFinishMatchResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayResponse;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class MatchResultScreen implements Screen
{
   /**
    * Shared game context that every method here uses: skin drawables, fonts, sounds, the stage,
    * input layers, the request sender and the versus match.
    */
   private GameScreen game;
   /**
    * setScrollOffset moves contentGroup only by the change from this value. The confetti in update
    * also adds it to its horizontal center.
    */
   private float lastScrollX = 0.0f; // last value passed to setScrollOffset

   /**
    * Holds the backdrop and contentGroup. open adds it to the stage, and close removes it once its
    * 0.5 s slide-out ends.
    */
   private Group rootGroup;
   private Group contentGroup;    // slides in and out
   private Image backdrop;     // darkens everything behind the popup

   private TextButton leaveButton;
   /**
    * Every result row is placed in this group's local coordinates, which span 905 by 550.
    * layoutPanel clears it and fills it again each time the popup opens.
    */
   private Group panelGroup;     // content area inside the box
   private Image boxImage;
   private Image paperImage;

   private Image chainLeft;
   private Image chainRight;
   private Label titleText;
   /**
    * Wraps titleText so that the banner pulse scales around the text's center.
    */
   private Group bannerGroup;

   private Label meterLabel;
   private Label recordLabel;
   private Label mapRankLabel;
   private Label eloLabel;
   private Label versusLabel;
   private Label meterText;
   /**
    * Each value label sits at 0,0 inside a group sized to the packed label, so a center origin
    * lets the pulse grow from the middle of the text.
    */
   private Group meterRow; // for scale action
   private Label recordText;
   private Group recordRow; // for scale action
   private Label mapRankText;
   private Group mapRankRow; // for scale action
   private Label eloText;
   private Group eloRow; // for scale action
   private Label rankText;
   private Group rankRow; // for scale action

   private Image creditsLine1;
   private Image creditsLine2;
   private Image geeseIcon;
   private Image medalIcon;
   private Label geeseText;
   private Label medalText;
   private Group geeseRow;
   private Group medalRow;

   private Image mapArrow;
   private Label mapDeltaText;
   private Group mapDeltaGroup;

   private Image eloArrow;
   private Label eloDeltaText;
   private Group eloDeltaGroup;

   private Image versusArrow;
   private Label versusDeltaText;
   private Group versusDeltaGroup;

   private Label statusText;

   // "-" placeholders, shown until the real values arrive
   private Label meterValueRow;
   private Label recordValueRow;
   private Label mapRankValueRow;
   private Label eloValueRow;
   private Label versusValueRow;

   private final float easeInSpeed = 0.3f;
   private final float easeOutSpeed = 0.2f;
   /**
    * open sets this and close clears it. While it is false, update and showError do nothing.
    */
   public boolean active;

   private float labelX = 365f; // right edge of the labels
   private float valueX = 460f; // left edge of the row values
   private float deltaX = 650f; // left edge of the change arrows

   /**
    * Kept from the most recent open call that had a non-null request. update sends it again
    * whenever requestSent is cleared.
    */
   private JSubmitReplayRequest request = null;
   private boolean resultPending = false;
   public boolean replayPending = false; // true while submit_replay is out, cleared when it fails
   public boolean finishPending = false; // true while finish_match is out, cleared when it fails

   /**
    * open nulls both responses and the setters fill them. update checks for non-null values to
    * start each display stage.
    */
   private JFinishMatchResponse finishResponse = null;
   private JSubmitReplayResponse replayResponse = null;

   /**
    * Called once by update after the replay response arrives. It fills in and reveals the meter,
    * record and map rank values, staggered at 0, 0.2 and 0.4 s. It then shows either the practice
    * banner or a waiting message.
    */
   public void showRunResults()
   {
      System.out.println("displaying data 1");
      this.game.soundManager.play("typing", true);

      // A new map rank of -1 means no rank. All four counter fields then stay at -1, so the
      // counter in update never changes and the text shows "-".
      if (replayResponse.getMap_rank_new() == -1)
      {
         mapRankShown = -1;
         mapRankDisplay = -1;
         mapRankOld = -1;
         mapRankNew = -1;
      }
      else
      {
         // The counter starts from the old rank, or from the new rank when there was none.
         // Example: old 12, new 7 counts from 12 down to 7 over one second, and the display reads
         // 13 down to 8.
         mapRankDisplay = replayResponse.getMap_rank_old();
      
         if (mapRankDisplay == -1) // no previous rank
            mapRankDisplay = replayResponse.getMap_rank_new();
         
         mapRankShown = mapRankDisplay;
         mapRankOld = mapRankDisplay;
         mapRankNew = replayResponse.getMap_rank_new();   
      }

      // The rows get their labels here rather than in createWidgets. layoutPanel clears panelGroup
      // on each open, so the rows must be added again for each showing.
      meterRow.addActor (meterText);
      panelGroup.addActor (meterRow);
      recordRow.addActor (recordText);
      panelGroup.addActor (recordRow);
      mapRankRow.addActor (mapRankText);
      panelGroup.addActor (mapRankRow);
      
      // The run only counts as a new record when it is strictly greater. With meters_now 120 and
      // record_old 120, both rows read "120 Meters" and no note is added.
      if (replayResponse.getMeters_now() > replayResponse.getMeters_record_old())
      {
         meterText.setText(replayResponse.getMeters_now() + " Meters (new record)");
         recordText.setText(replayResponse.getMeters_now() + " Meters");
      }
      else
      {
         meterText.setText(replayResponse.getMeters_now() + " Meters");
         recordText.setText(replayResponse.getMeters_record_old() + " Meters");
      }
      // pack sizes each label to its text. The row group then takes that size so its center origin
      // matches the text.
      meterText.pack();
      meterText.setPosition (0,0);
      meterRow.setSize (meterText.getWidth(), meterText.getHeight());
      recordText.pack();
      recordText.setPosition (0,0);
      recordRow.setSize (recordText.getWidth(), recordText.getHeight());

      // Ranks arrive zero-based, and adding 1 shows them one-based: rank 0 displays as "1".
      if(mapRankNew == -1)
         {mapRankText.setText("-");}
      else
         {mapRankText.setText(mapRankDisplay+1);}
         
      mapRankText.pack();
      mapRankText.setPosition (0,0);
      mapRankRow.setSize (mapRankText.getWidth(), mapRankText.getHeight());

      // Each value row shares the y of its label and starts at valueX, so it lines up with the
      // placeholder it replaces.
      meterRow.setPosition (valueX, meterLabel.getY());
      recordRow.setPosition (valueX, recordLabel.getY());
      mapRankRow.setPosition (valueX, mapRankLabel.getY());

      meterRow.setOrigin(Align.center);
      // The meter value appears at once, so its placeholder goes now. The other placeholders are
      // removed on the same delay their row fades in.
      meterValueRow.remove();  // hide placeholder
      meterRow.addAction (Actions.sequence (
         Actions.scaleTo (1.1f,1.1f,0.15f), 
         Actions.scaleTo (1,1,0.15f)
         ));

      recordRow.setOrigin(Align.center);
      // alpha(0) applies at once. Two separate delayed sequences then run side by side, one making
      // the row visible and one pulsing it.
      recordRow.addAction (Actions.alpha(0) ); // hide
      recordValueRow.addAction (Actions.sequence (
         Actions.delay (0.2f), 
         Actions.removeActor() 
         ));      
      float delay = 0.2f;
      recordRow.addAction (Actions.sequence (
         Actions.delay(delay),
         Actions.alpha(1)));
      recordRow.addAction (Actions.sequence (
         Actions.delay(delay),
         Actions.scaleTo (1.1f,1.1f,0.15f), 
         Actions.scaleTo (1,1,0.15f) 
         ));  

      mapRankRow.setOrigin(Align.center);
      mapRankRow.addAction (Actions.alpha(0)); // invisible
      mapRankValueRow.addAction (Actions.sequence (
         Actions.delay (0.4f),
         Actions.removeActor() 
         ));
      delay = 0.4f;
      mapRankRow.addAction (Actions.sequence (
         Actions.delay(delay),
         Actions.alpha(1)));
      mapRankRow.addAction (Actions.sequence (
         Actions.delay(delay),
         Actions.scaleTo (1.1f,1.1f,0.15f), 
         Actions.scaleTo (1,1,0.15f) 
         ));

      // arrows 
      int delta = replayResponse.getMap_rank_old() - replayResponse.getMap_rank_new();
      
      // delta is the old rank minus the new rank, so a positive value means the rank number got
      // smaller: old 12, new 7 gives 5 and a green arrow. A negative value is flipped so the text
      // shows only the size of the change, and the arrow color carries the direction.
      if (delta > 0)
      {
         mapArrow.setDrawable (game.skin.getDrawable("ui/arrow_green"));
      }
      else 
      if (delta < 0)
      {
         mapArrow.setDrawable (game.skin.getDrawable("ui/arrow_red"));
         delta = -delta;
      }
      else 
      {
         mapArrow.setDrawable (game.skin.getDrawable("ui/arrow_unchanged"));
      }

      // The arrow is 35 by 35, raised 5 px. The number starts 2 px to its right, at x 37.
      mapArrow.setSize (35,35);
      mapArrow.setPosition (0,5);
      mapDeltaGroup.addActor (mapArrow);
      mapDeltaText.setText(delta);
      // With no change the text is blank and the group is only as big as the arrow, which keeps
      // its center origin on the arrow.
      if (delta == 0) mapDeltaText.setText ("");
      mapDeltaText.pack();
      mapDeltaText.setPosition(35 + 2,0);
      if (delta != 0)
      {
         mapDeltaGroup.addActor (mapDeltaText);
         mapDeltaGroup.setSize (mapDeltaText.getWidth() + 35 + 2 ,40);
      }
      else
      {
         mapDeltaGroup.setSize (mapArrow.getWidth(), mapArrow.getHeight());
      }

      mapDeltaGroup.setPosition (deltaX, mapRankLabel.getY()); // same row as the map rank label
      panelGroup.addActor (mapDeltaGroup);
      mapDeltaGroup.setOrigin(Align.center);
      mapDeltaGroup.addAction (Actions.alpha (0)); // invisible
      // The arrow is added but stays at alpha 0 unless a previous map rank existed.
      if (replayResponse.getMap_rank_old() != -1)
      {
         delay = 0.4f;
         mapDeltaGroup.addAction (Actions.sequence (
            Actions.delay(delay),
            Actions.alpha(1)));
         mapDeltaGroup.addAction (Actions.sequence (
            Actions.delay(delay),
            Actions.scaleTo (1.1f,1.1f,0.15f),
            Actions.scaleTo (1,1,0.15f) 
            ));  
      }
      
      // Practice runs end here with a banner instead of a waiting message. update only sends
      // finish_match when practiceMode is false.
      if (practiceMode)
      {
         statusText.remove();
         titleText.setText("Nice practice!");
         titleText.pack();
         titleText.setColor(Color.BLACK);
         titleText.setPosition(0, 0);
         bannerGroup.addActor (titleText);
         bannerGroup.setSize (titleText.getWidth(), titleText.getHeight());
         // The vertical offsets add up to the banner's top sitting 64 px below the panel's top
         // edge.
         bannerGroup.setPosition(
            panelGroup.getWidth()/2 - bannerGroup.getWidth()/2,
            panelGroup.getHeight() - bannerGroup.getHeight()-10   + 5  - 60   + 3  - 2
            );
         bannerGroup.setOrigin(Align.center);
         // Three grow-and-shrink pulses of 0.4 s each, 1.2 s in total.
         bannerGroup.addAction (Actions.sequence (
            Actions.scaleTo (1.15f,1.15f,0.2f), 
            Actions.scaleTo (1,1,0.2f), 
            Actions.scaleTo (1.15f,1.15f,0.2f), 
            Actions.scaleTo (1,1,0.2f),
            Actions.scaleTo (1.15f,1.15f,0.2f), 
            Actions.scaleTo (1,1,0.2f) ));
         
         game.soundManager.play("quack_cheer_1", true);
         panelGroup.addActor (bannerGroup);
      }
      else
      {
         // For versus runs the status moves to 142 px below the panel's top and waits for
         // finish_match. showFinalResults removes it.
         statusText.setText ("Waiting for opponents\nto finish...");
         statusText.pack();
         panelGroup.addActor (statusText);
         statusText.setPosition(
            panelGroup.getWidth()/2 - statusText.getWidth()/2,
            panelGroup.getHeight() - 120 - 30  + 5  + 3
            );   
      }
   }

   /**
    * Builds every actor once. It must run before open, layoutPanel or close, because they all use
    * these fields. The box is placed at x = -width/2, so the x of contentGroup is the box's
    * horizontal center.
    */
   public void createWidgets()
   {
      rootGroup = new Group();

      contentGroup = new Group();
      // The backdrop starts fully transparent. open fades it in and close fades it out.
      backdrop = new Image (game.skin.getDrawable("mixed/trans_pixel_half"));
      backdrop.setColor(1,1,1,0);   // invisible
      rootGroup.addActor(backdrop);

      titleText = new Label ("", game.noOutBold63FontEntry);    
      bannerGroup = new Group();

      meterLabel = new Label ("Meters:", game.noOutBold43FontEntry);
      recordLabel = new Label ("Your Record:", game.noOutBold43FontEntry);
      mapRankLabel = new Label ("Map Rank:", game.noOutBold43FontEntry);

      eloLabel = new Label ("Your ELO:", game.noOutBold43FontEntry);
      versusLabel = new Label ("Versus Rank:", game.noOutBold43FontEntry);

      meterLabel.setColor(Color.BLACK);
      recordLabel.setColor(Color.BLACK); 
      mapRankLabel.setColor(Color.BLACK); 

      eloLabel.setColor(Color.BLACK); 
      versusLabel.setColor(Color.BLACK); 
      
      meterText = new Label ("", game.mediumNoOutFontEntry);
      meterRow = new Group();  
      recordText = new Label ("", game.mediumNoOutFontEntry);  
      recordRow = new Group(); 
      mapRankText = new Label ("", game.mediumNoOutFontEntry);
      mapRankRow = new Group(); 
      eloText = new Label ("", game.mediumNoOutFontEntry);
      eloRow = new Group(); 
      rankText = new Label ("", game.mediumNoOutFontEntry);
      rankRow = new Group(); 

      meterText.setColor(Color.BLACK);
      recordText.setColor(Color.BLACK);
      mapRankText.setColor(Color.BLACK);
      eloText.setColor(Color.BLACK);
      rankText.setColor(Color.BLACK);

      creditsLine1 = new Image (game.skin.getDrawable("credits/line"));
      creditsLine2 = new Image (game.skin.getDrawable("credits/line"));

      geeseIcon = new Image(game.skin.getDrawable("ui_no_lives/geese1"));
      medalIcon = new Image(game.skin.getDrawable("ui/medal"));
      geeseText = new Label ("", game.mediumNoOutFontEntry);
      geeseText.setColor(Color.BLACK);
      medalText= new Label ("", game.mediumNoOutFontEntry);      
      medalText.setColor(Color.BLACK);
      geeseRow = new Group();
      medalRow = new Group();

      // deltas:
      mapArrow = new Image();
      mapDeltaText = new Label ("", game.mediumNoOutFontEntry);
      mapDeltaText.setColor(Color.BLACK);
      mapDeltaGroup = new Group();
      eloArrow = new Image();
      eloDeltaText = new Label ("", game.mediumNoOutFontEntry);
      eloDeltaText.setColor(Color.BLACK);
      eloDeltaGroup = new Group();
      versusArrow = new Image();
      versusDeltaText = new Label ("", game.mediumNoOutFontEntry);
      versusDeltaText.setColor(Color.BLACK);
      versusDeltaGroup = new Group();

      statusText = new Label ("", game.noOutBold43FontEntry);
      statusText.setColor(Color.BLACK);
      statusText.setAlignment(Align.center);

      meterValueRow = new Label ("-", game.mediumNoOutFontEntry);
      meterValueRow.setColor(Color.BLACK);
      recordValueRow = new Label ("-", game.mediumNoOutFontEntry);
      recordValueRow.setColor(Color.BLACK);
      mapRankValueRow = new Label ("-", game.mediumNoOutFontEntry);
      mapRankValueRow.setColor(Color.BLACK);

      eloValueRow = new Label ("-", game.mediumNoOutFontEntry);
      eloValueRow.setColor(Color.BLACK);
      versusValueRow = new Label ("-", game.mediumNoOutFontEntry);
      versusValueRow.setColor(Color.BLACK);

      chainLeft  = new Image (game.skin.getDrawable("ui_new/chain_large"));
      chainRight = new Image (game.skin.getDrawable("ui_new/chain_large"));
      chainLeft.setSize  (40,438.9189f);
      chainRight.setSize (40,438.9189f);
      contentGroup.addActor (chainLeft);
      contentGroup.addActor (chainRight);
      
      boxImage = new Image(game.skin.getDrawable("ui_new/leaderboard_box_main"));
      boxImage.setSize (1202.76f,946.52997f);

      // The box is centered on contentGroup horizontally and on the world height vertically, then
      // raised 3 px.
      boxImage.setPosition(-boxImage.getWidth()/2, game.worldHeight/2 - boxImage.getHeight()/2 + 5 - 2);
      contentGroup.addActor(boxImage);

      paperImage = new Image(game.skin.getDrawable("ui_new/leaderboard_box_main_paperend"));
      paperImage.setSize (1041.69f,67.86f);
      contentGroup.addActor(paperImage);
      
      // The paper end, chains, panel and button are all placed relative to the box. layoutPanel
      // sets them again for the chosen box size.
      paperImage.setPosition 
            (boxImage.getX() + 86, 
            boxImage.getY() + 93 );

      // The chains start 110 px below the box's top edge, and their 438.9 px height runs above it.
      chainLeft.setPosition 
            (boxImage.getX() + 250, 
            boxImage.getY() + boxImage.getHeight() - 100 -10);
      chainRight.setPosition 
            (boxImage.getX() + boxImage.getWidth() - chainRight.getWidth() - 250, 
            boxImage.getY() + boxImage.getHeight() - 100 -10 );
      
      // The content area starts 157 px right of and 205 px above the box's lower-left corner.
      panelGroup = new Group();
      panelGroup.setPosition (
         boxImage.getX() + 210 - 50 -3, 
         boxImage.getY() + 170 + 35);
      panelGroup.setSize(905, 550); 
      contentGroup.addActor (panelGroup);
      rootGroup.addActor (contentGroup);

      // leave match button
      TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
      // Button style built in code from the game's medium font and two skin drawables, for the up
      // and pressed states.
      buttonStyle.font = game.mediumFont;
      buttonStyle.up = game.skin.getDrawable("ui_new/versus_button2");
      buttonStyle.down = game.skin.getDrawable("ui_new/versus_button2_down");

      leaveButton = new TextButton ("Leave Match", buttonStyle);
      leaveButton.setSize(320,100); 
      leaveButton.getLabelCell().padBottom (5);
      contentGroup.addActor (leaveButton);
      // The button hangs below the box: its top is 49 px above the box's bottom edge.
      leaveButton.setPosition(
         boxImage.getX() + boxImage.getWidth() - leaveButton.getWidth() - 51, 
         boxImage.getY() - leaveButton.getHeight() + 50 - 1
       );
      // Plays the tap sound and goes back to level mode (mode 0) before closing.
      leaveButton.addListener(new ClickListener()
      {
         // enterLevelMode runs before close, so it runs even when close only shows an interstitial
         // and returns early.
         @Override
         public void clicked(InputEvent event, float x, float y)
         {
            game.soundManager.play("tap1", true);
            game.levelFlow.enterLevelMode();
            close();
            super.clicked(event, x, y);
         }
      });      

      // start above the screen, centered in the area right of the side panel
      float x = game.versusMatch.laneEnd + (game.worldWidth - game.versusMatch.laneEnd) / 2.0f;
      // contentGroup starts at the world height, above the visible area. open slides it down to y
      // 0.
      float y = game.worldHeight;
      contentGroup.setPosition(x,y);
   }

   /**
    * Called by open after practiceMode is set. It clears the panel, adds the labels, divider lines
    * and "-" placeholders, and writes "Waiting for server...". It also resizes the box, paper,
    * chains and button for the smaller practice layout or the full versus layout, so a popup
    * reused across modes always gets the right frame.
    */
   public void layoutPanel()
   {
      panelGroup.clearChildren();
      panelGroup.addActor (creditsLine1);
      // The first divider is 750 px wide, centered, at y 317 inside the panel. The meter label is
      // positioned below it.
      creditsLine1.setSize(750,10);
      creditsLine1.setPosition (
         panelGroup.getWidth()/2 - creditsLine1.getWidth()/2, 
         425 - 140 + 32); 

      panelGroup.addActor (meterLabel);
      panelGroup.addActor (recordLabel);
      panelGroup.addActor (mapRankLabel);
      panelGroup.addActor (meterValueRow);
      panelGroup.addActor (recordValueRow);
      panelGroup.addActor (mapRankValueRow);
      // The ELO and versus rows and their divider are only added in versus mode, so practice shows
      // three rows.
      if (!practiceMode)
         panelGroup.addActor (creditsLine2);
      creditsLine2.setSize(750,10);
      if (!practiceMode)
      {
         panelGroup.addActor (eloLabel);
         panelGroup.addActor (versusLabel);
      }
      if (!practiceMode)
      {
         panelGroup.addActor (eloValueRow);
         panelGroup.addActor (versusValueRow);
      }

      // In practice the status sits 117 px below the panel top, and in versus 112 px below.
      // showError uses the same positions.
      statusText.setText ("Waiting for server...");
      statusText.pack();
      panelGroup.addActor (statusText);
      if (practiceMode)
      {
         statusText.setPosition(
            panelGroup.getWidth()/2 - statusText.getWidth()/2,
            panelGroup.getHeight() - 120   + 8  - 5
         );
      }
      else
      {
         statusText.setPosition(
            panelGroup.getWidth()/2 - statusText.getWidth()/2,
            panelGroup.getHeight() - 120 + 8
         );
      }

      // practice mode uses a smaller box without the versus rows
      if (practiceMode)
      {
         // Practice uses a shorter box, so the panel moves to 132 px right of and 75 px above its
         // corner, and the paper, chains and button shift to match.
         boxImage.setSize (1171.92f,776.63995f);
         boxImage.setPosition(-boxImage.getWidth()/2, game.worldHeight/2 - boxImage.getHeight()/2 + 5 - 2);
         panelGroup.setPosition (
            boxImage.getX() + 210 - 50 -3 - 110 + 85, 
            boxImage.getY() + 170 + 35 - 150 + 20);
         paperImage.setSize (1014.98f,55.68f); 
         paperImage.setPosition (
            boxImage.getX() + 83.79487f, 
            boxImage.getY() + 76.30769f);

         chainLeft.setPosition 
            (boxImage.getX() + 250, 
            boxImage.getY() + boxImage.getHeight() - 100 -10 -15);
         chainRight.setPosition 
            (boxImage.getX() + boxImage.getWidth() - chainRight.getWidth() - 250, 
            boxImage.getY() + boxImage.getHeight() - 100 -10 -15);
            leaveButton.setPosition(
            boxImage.getX() + boxImage.getWidth() - leaveButton.getWidth() - 51, 
            boxImage.getY() - leaveButton.getHeight() + 50 - 12
            );

         // Labels are right-aligned at labelX by subtracting their width. Practice spaces them 40
         // px below the divider and 20 px apart.
         meterLabel.setPosition (
            labelX - meterLabel.getWidth(),
            creditsLine1.getY() - meterLabel.getHeight()  - 40);

         recordLabel.setPosition(
            labelX - recordLabel.getWidth(),
            meterLabel.getY() - recordLabel.getHeight()  - 20);

         mapRankLabel.setPosition(
            labelX  - mapRankLabel.getWidth(),
            recordLabel.getY() - mapRankLabel.getHeight() - 20);
      }
      else
      {
         // These are the same full-size values as in createWidgets. They are set again because a
         // previous practice showing may have shrunk the box.
         boxImage.setSize (1202.76f,946.52997f);
         boxImage.setPosition(-boxImage.getWidth()/2, game.worldHeight/2 - boxImage.getHeight()/2 + 5 - 2);
         panelGroup.setPosition (
            boxImage.getX() + 210 - 50 -3, 
            boxImage.getY() + 170 + 35);
         paperImage.setSize (1041.69f,67.86f); 
         paperImage.setPosition 
            (boxImage.getX() + 86, boxImage.getY() + 93);
      
         chainLeft.setPosition 
            (boxImage.getX() + 250, boxImage.getY() + boxImage.getHeight() - 100 -10);
         chainRight.setPosition 
            (boxImage.getX() + boxImage.getWidth() - chainRight.getWidth() - 250, 
            boxImage.getY() + boxImage.getHeight() - 100 -10);
         leaveButton.setPosition(
            boxImage.getX() + boxImage.getWidth() - leaveButton.getWidth() - 51, 
            boxImage.getY() - leaveButton.getHeight() + 50 - 1);
         
         // Versus rows sit 13 px apart, with the second divider 18 px below the map rank label and
         // the ELO and versus labels below it.
         meterLabel.setPosition (labelX - meterLabel.getWidth(),
             creditsLine1.getY() - meterLabel.getHeight()  - 13);
         recordLabel.setPosition(labelX - recordLabel.getWidth(),
             meterLabel.getY() - recordLabel.getHeight()  - 13);
         mapRankLabel.setPosition(labelX  - mapRankLabel.getWidth(),
             recordLabel.getY() - mapRankLabel.getHeight() - 13);
            
         creditsLine2.setPosition  
            (panelGroup.getWidth()/2 - creditsLine2.getWidth()/2, 
            mapRankLabel.getY() - creditsLine2.getHeight() - 18);
     
         eloLabel.setPosition (  
            labelX - eloLabel.getWidth(), 
            creditsLine2.getY() - eloLabel.getHeight()  - 13);
         versusLabel.setPosition  (
            labelX  - versusLabel.getWidth(),
            eloLabel.getY() - versusLabel.getHeight() - 13);
            
         eloValueRow.setPosition (valueX, eloLabel.getY());
         versusValueRow.setPosition (valueX, versusLabel.getY());
      }
      // Set after the branch because both layouts change the label heights these placeholders
      // copy.
      meterValueRow.setPosition (valueX, meterLabel.getY()); // placeholders line up with their labels
      recordValueRow.setPosition (valueX, recordLabel.getY());      
      mapRankValueRow.setPosition (valueX, mapRankLabel.getY());
   }

   public void setReplayResponse (JSubmitReplayResponse res)
   {
      // Only stores the response. The next update call sees it and runs showRunResults.
      replayResponse = res;
   }

   public void setFinishResponse (JFinishMatchResponse res)
   {
      // Geese are zeroed on the response itself before showFinalResults reads them, and a zero
      // count removes the geese reward row.
      finishResponse = res;
      if (!game.gameStatus.isGeeseEnabled()) res.setP_geese(0);
   }

   // map rank counter
   private int mapRankDisplay; // current, for display
   private int mapRankOld;      // start of counter
   private int mapRankNew;      // end of counter
   private int mapRankShown;    // value shown in the previous frame

   /**
    * ELO and versus rank counters follow the map rank scheme: seeded in showFinalResults and moved
    * from old toward new by update.
    */
   private int eloDisplay; // current, for display
   private int eloOld;      // start of counter
   private int eloNew; // end of counter
   private int eloShown; // value shown in the previous frame

   private int versusRankDisplay; // current, for display
   private int versusRankOld; // start of counter
   private int versusRankNew; // end of counter
   private int versusRankShown; // value shown in the previous frame

   /**
    * Set in open from match_mode == -1. A null request keeps the mode from the previous open.
    */
   private boolean practiceMode;

   /**
    * confettiSpawnTimer measures time since the win was shown, which limits the display to 2.5 s.
    * confettiTimer collects time until the next 0.15 s launch.
    */
   private float confettiTimer = 0;
   private float confettiSpawnTimer = 0;

   /**
    * Called once by update after the finish response arrives. It removes the status text, sets up
    * the ELO and versus counters, and shows the result banner, the rewards and the ELO and rank
    * rows. Those rows appear at 0.4 and 0.6 s, the same delays at which update starts their
    * counters.
    */
   private void showFinalResults()
   {
      System.out.println("displaying data 2");

      this.game.soundManager.play("typing", true);

      statusText.remove(); // hide

      // The chained assignment gives display, start and last shown the same old value, so the
      // counter ticks nothing until the value really changes.
      eloDisplay = eloOld = eloShown = finishResponse.getElo_old();
      eloNew = finishResponse.getElo_new();
      versusRankOld = versusRankShown = versusRankDisplay = finishResponse.getVersus_rank_old();
      // An old versus rank of -1 means none, so the counter starts at the new rank and does not
      // count.
      if (versusRankOld == -1) // no previous rank: count from the new one
      {
         versusRankOld = versusRankShown = versusRankDisplay = finishResponse.getVersus_rank_new();
      }

      versusRankNew = finishResponse.getVersus_rank_new();

      panelGroup.addActor (bannerGroup);

      game.soundManager.resume();

      // 0 = won, 1 = lost, 2 = draw
      if (finishResponse.getWld() == 0)
      {
         // Each result sets its own title and sounds. A wld value other than 0, 1 or 2 leaves the
         // title empty.
         titleText.setText("You won!");
         game.soundManager.play("won",true,0.6f);
         game.soundManager.play("quack_cheer_1", true);
      }
      else if (finishResponse.getWld() == 1)
      {
         titleText.setText("You lost!");
         game.soundManager.play("lost",true,0.3f);
         game.soundManager.play("quack_multi_sad_1", true);
      }
      else if (finishResponse.getWld() == 2)
      {
         titleText.setText("Draw!");
         game.soundManager.play("quack_cheer_1", true);
      }

      titleText.pack();  
      titleText.setColor(Color.BLACK);
      titleText.setPosition(0,0);
      bannerGroup.addActor (titleText);
      bannerGroup.setSize (titleText.getWidth(), titleText.getHeight());

      // On a win or draw the banner sits 5 px below the panel top. On a loss it sits 55 px below,
      // since no reward row shows above the stats.
      if (finishResponse.getWld() == 0 || finishResponse.getWld() == 2)
      {
         bannerGroup.setPosition(
            panelGroup.getWidth()/2 - bannerGroup.getWidth()/2,
            panelGroup.getHeight() - bannerGroup.getHeight()-10   + 5);
      }
      else
      {
         bannerGroup.setPosition(
            panelGroup.getWidth()/2 - bannerGroup.getWidth()/2,
            panelGroup.getHeight() - bannerGroup.getHeight()-10   + 5  - 60   + 3  + 7);
      }
      bannerGroup.setOrigin(Align.center);
      bannerGroup.addAction (Actions.sequence (
         Actions.scaleTo (1.15f,1.15f,0.2f), 
         Actions.scaleTo (1,1,0.2f), 
         Actions.scaleTo (1.15f,1.15f,0.2f), 
         Actions.scaleTo (1,1,0.2f),
         Actions.scaleTo (1.15f,1.15f,0.2f), 
         Actions.scaleTo (1,1,0.2f) ));

      // rewards

      if (finishResponse.getWld() == 0 || finishResponse.getWld() == 2)
      {
         // Both outcomes show geese, and only a win adds medals.
         medalIcon.setSize(110,76.372284f);
         geeseIcon.setSize(120,120);

         if (finishResponse.getWld() == 0)
         {
            geeseText.setText("x" + finishResponse.getP_geese());
            geeseText.pack();
            medalText.setText("x" + finishResponse.getP_medals());
            medalText.pack();
         }
         else
         {
            geeseText.setText("x" + finishResponse.getP_geese());
            geeseText.pack();
         }
      
         panelGroup.addActor (geeseRow);
         geeseRow.addActor (geeseIcon);
         geeseRow.addActor (geeseText);
         geeseIcon.setPosition(0,0);
         // The count overlaps the geese icon by 28 px at y 45, and the row width takes off the
         // same 28 px.
         geeseText.setPosition(geeseIcon.getWidth() - 28, 45);
         geeseRow.setSize (geeseIcon.getWidth() + geeseText.getWidth() - 28, geeseIcon.getHeight() );
         if (finishResponse.getWld() == 0)
         {
            // On a win the geese row ends 33 px left of center and the medal row starts 27 px
            // right of it. A draw centers the geese row, shifted 8 px left.
            geeseRow.setPosition(panelGroup.getWidth()/2 - geeseRow.getWidth() - 20  - 13, panelGroup.getHeight() - 220);
         }
         else
         {
            geeseRow.setPosition(panelGroup.getWidth()/2 - geeseRow.getWidth()/2 - 10 + 2, panelGroup.getHeight() - 220);
         }
         geeseRow.setOrigin(Align.center);
         geeseRow.addAction (Actions.alpha (0)); // invisible
         geeseRow.addAction (Actions.sequence (
            Actions.delay (0.2f),
            Actions.alpha (1)));         
         geeseRow.addAction (Actions.sequence (
            Actions.delay (0.2f),
            Actions.scaleTo(1.15f,1.15f,0.15f), 
            Actions.scaleTo(1,1,0.15f)
            )); 

         if (finishResponse.getWld() == 0)
         {
            panelGroup.addActor (medalRow);
            medalRow.addActor (medalIcon);
            medalRow.addActor (medalText);
            medalIcon.setPosition(0,0);
            medalText.setPosition(medalIcon.getWidth() - 3, 13);
            medalRow.setSize (medalIcon.getWidth() + medalText.getWidth() - 3, medalIcon.getHeight() );
            // The medal row sits 188 px below the panel top, 32 px higher than the geese row, to
            // line up with the smaller icon.
            medalRow.setPosition(panelGroup.getWidth()/2 + 40  - 13,
               panelGroup.getHeight() - 220 + 20 + 5 + 4+5-2);
            medalRow.setOrigin(Align.center);
            medalRow.addAction (Actions.alpha (0)); // invisible
            medalRow.addAction (Actions.sequence (Actions.delay (0.2f),
               Actions.alpha (1)));         
            medalRow.addAction (Actions.sequence (
               Actions.delay (0.2f), Actions.scaleTo(1.15f,1.15f, 0.15f), Actions.scaleTo(1,1, 0.15f)));  
         }
      }
      else
      {
         // On a loss neither reward row is added to the panel, which layoutPanel emptied on open.
         geeseRow.addAction (Actions.alpha (0)); // invisible
         medalRow.addAction (Actions.alpha (0));
      }

      if (finishResponse.getP_geese() == 0)
      {
         // Also runs on a draw. The medal row is then re-centered, but it is only on the panel
         // after a win.
         geeseRow.remove();   // no geese to show, center the medals instead
         medalRow.setX (
            panelGroup.getWidth()/2 - medalRow.getWidth()/2 + 5);
      }

      // The rows start at the old values and update counts them toward the new ones.
      panelGroup.addActor (eloRow);
      eloRow.addActor (eloText);
      panelGroup.addActor (rankRow);
      rankRow.addActor (rankText);

      eloText.setText(eloDisplay);
      eloText.pack();
      eloText.setPosition(0,0);
      eloRow.setSize (eloText.getWidth(), eloText.getHeight());
      eloRow.setPosition (valueX, eloLabel.getY());
      rankText.setText(versusRankDisplay+1);
      rankText.pack();
      rankText.setPosition(0,0);
      rankRow.setSize (rankText.getWidth(), rankText.getHeight());
      rankRow.setPosition (valueX, versusLabel.getY());
   
      float delay;

      // An origin of 1 is the value of Align.center, so these rows pulse about their centers like
      // the others.
      eloRow.setOrigin (1);
      eloRow.addAction (Actions.alpha (0)); // invisible      
      delay = 0.4f;
      // Each placeholder is removed on the same delay its real row fades in, so the slot never
      // appears empty.
      eloValueRow.addAction (Actions.sequence (
         Actions.delay(delay),
         Actions.removeActor()
         )); 
      eloRow.addAction (Actions.sequence (
         Actions.delay (delay),
         Actions.alpha (1)));
      eloRow.addAction (Actions.sequence (
         Actions.delay (delay),
         Actions.scaleTo (1.1f,1.1f,0.15f), 
         Actions.scaleTo (1,1,0.15f) 
         ));  
     
      rankRow.setOrigin (1);
      rankRow.addAction (Actions.alpha(0)); // invisible     
      delay = 0.6f;
      versusValueRow.addAction (Actions.sequence (
         Actions.delay (delay),
         Actions.removeActor() 
         )); 
      rankRow.addAction (Actions.sequence (
         Actions.delay (delay),
         Actions.alpha (1))); // visible
      rankRow.addAction (Actions.sequence (
         Actions.delay (delay), 
         Actions.scaleTo (1.1f,1.1f,0.15f), 
         Actions.scaleTo (1,1,0.15f)
         ) );  
      
      // arrows

      int delta = finishResponse.getElo_new() - finishResponse.getElo_old();

      // Here delta is new minus old, the opposite of the rank rows, because a higher ELO is
      // better: 1000 to 1016 gives 16 with a green arrow.
      if (delta > 0)
      {
         eloArrow.setDrawable (game.skin.getDrawable("ui/arrow_green"));
      }
      else 
      if (delta < 0)
      {
         eloArrow.setDrawable (game.skin.getDrawable("ui/arrow_red"));
         delta = -delta;
      }
      else 
      {
         eloArrow.setDrawable (game.skin.getDrawable("ui/arrow_unchanged"));
      }
      eloArrow.setSize (35,35);
      eloArrow.setPosition (0,5);
      eloDeltaGroup.addActor (eloArrow);
      eloDeltaText.setText(delta);
      if (delta == 0) eloDeltaText.setText ("");
      eloDeltaText.pack();
      eloDeltaText.setPosition(35 + 2,0);
      if (delta != 0)
      {
         eloDeltaGroup.addActor (eloDeltaText);
         eloDeltaGroup.setSize (eloDeltaText.getWidth() + 35 + 2,40);
      }
      else
      {
         eloDeltaGroup.setSize (eloArrow.getWidth(), eloArrow.getHeight());
      }

      eloDeltaGroup.setPosition (deltaX, eloLabel.getY()); // same row as the elo label
      panelGroup.addActor (eloDeltaGroup);

      eloDeltaGroup.setOrigin(Align.center);
      eloDeltaGroup.addAction (Actions.alpha(0)); // invisible
      // The ELO arrow always appears at 0.4 s. The versus arrow below only appears when an old
      // rank existed.
      delay = 0.4f;
      eloDeltaGroup.addAction (Actions.sequence (
         Actions.delay(delay),
         Actions.alpha(1)));
      eloDeltaGroup.addAction (Actions.sequence (
         Actions.delay(delay), 
         Actions.scaleTo (1.1f,1.1f,0.15f), 
         Actions.scaleTo (1,1,0.15f)
         ));  

      // Same rank convention as the map row: old minus new, positive when the rank number fell.
      delta = finishResponse.getVersus_rank_old() - finishResponse.getVersus_rank_new();

      if (delta > 0)
      {
         versusArrow.setDrawable (game.skin.getDrawable("ui/arrow_green"));
      }
      else 
      if (delta < 0)
      {
         versusArrow.setDrawable (game.skin.getDrawable("ui/arrow_red"));
         delta = -delta;
      }
      else 
      {
         versusArrow.setDrawable (game.skin.getDrawable("ui/arrow_unchanged"));
      }
      versusArrow.setSize (35,35);
      versusArrow.setPosition (0,5);
      versusDeltaGroup.addActor (versusArrow);
      versusDeltaText.setText(delta);
      if (delta == 0) versusDeltaText.setText ("");
      versusDeltaText.pack();
      versusDeltaText.setPosition(35 + 2,0);
      if (delta != 0)
      {
         versusDeltaGroup.addActor (versusDeltaText);
         versusDeltaGroup.setSize (versusDeltaText.getWidth() + 35 + 2,40);
      }
      else
      {
         versusDeltaGroup.setSize (versusArrow.getWidth(), versusArrow.getHeight());
      }

      versusDeltaGroup.setPosition (deltaX, versusLabel.getY()); // same row as the versus label
      panelGroup.addActor (versusDeltaGroup);

      versusDeltaGroup.setOrigin(Align.center);
      versusDeltaGroup.addAction (Actions.alpha(0)); // invisible
      if (finishResponse.getVersus_rank_old() != -1)
      {
         delay = 0.6f;
         versusDeltaGroup.addAction (Actions.sequence (
            Actions.delay(delay),
            Actions.alpha(1)));
         versusDeltaGroup.addAction (Actions.sequence (
            Actions.delay(delay), 
            Actions.scaleTo (1.1f,1.1f,0.15f), 
            Actions.scaleTo (1,1,0.15f)   ));  
      }    
   }

   public MatchResultScreen (GameScreen game)
   {
      // Only stores the context. createWidgets builds the actors.
      this.game = game;
   }

   public void setScrollOffset (float x)
   {
      // Applies only the change since the last call. With last 0, x 30 moves the group 30 px; a
      // later x of 45 moves it 15 more.
      float delta = x - lastScrollX;
      contentGroup.setX (contentGroup.getX() + delta);
      lastScrollX = x;
   }

   /**
    * In timed mode, once bonusTimer reaches 180 seconds, this call only shows an interstitial ad
    * and resets the timer. The screen stays open and active, and a later close goes through.
    */
   @Override
   public void close()
   {
      if (game.isWebGl()) {
         if (game.bonusTimer.elapsed >= 180f) {
            game.adController.showInterstitial();
            game.bonusTimer.elapsed = 0;
            game.bonusTimer.resetState();
            return;
         }
      }
      // Past the WebGL ad check, the popup closes for real: it stops updating, gives back the
      // input layer open pushed, and leaves the screen stack.
      active = false;

      game.inputLayers.popLayer();
      game.screenStack.removeValue(this, true);

      // Touch is disabled at once so the button cannot fire again while the popup slides away.
      rootGroup.setTouchable(Touchable.disabled);
      game.soundManager.play("popup_up", true);

      game.hudPanel.refresh();

      // Pending slide-in, pulse and fade actions are dropped so they cannot fight the slide-out.
      rootGroup.clearActions();
      contentGroup.clearActions();
      panelGroup.clearActions();
      
      backdrop.clearActions();
      backdrop.addAction (Actions.fadeOut (0.1f)
      );

      if (practiceMode)
      {
         // x is set first so the move only changes y: the popup rises to the world height over 0.5
         // s.
         float endX = game.worldWidth/2 + game.cameraOffsetX;
         contentGroup.setX(endX);
         contentGroup.addAction (Actions.sequence (
            Actions.delay(0),
            Actions.moveTo(
               endX,
               game.worldHeight,                    
               0.5f,
               Interpolation.pow3)
         )   );
      }
      else
      {
         float endX = 
         game.versusMatch.laneEnd 
         + 
         (game.worldWidth-game.versusMatch.laneEnd) / 2 
         + 
         game.cameraOffsetX;

         contentGroup.setX(endX);
         contentGroup.addAction (Actions.sequence (
            Actions.delay(0),
            Actions.moveTo(
               endX,    
               game.worldHeight,                    
               0.5f,
               Interpolation.pow3
         )   ));
      }

      // Removal is delayed 0.5 s, the length of the slide-out, so the popup leaves the stage once
      // it is off screen.
      rootGroup.addAction (Actions.delay (0.5f,
         Actions.removeActor() // clean up
      ));
      game.soundManager.updatePlayback();
   }

   public void open (JSubmitReplayRequest request)
   {
      // Resets all per-showing state, adds the popup to the stage, takes input and slides the
      // content in with a bounce. createWidgets must have run first.
      this.active = true;

      this.resultPending = false;

      if (request != null)
      {
         this.request = request;
         practiceMode = request.getMatch_mode() == -1;
      }

      game.stage.addActor(rootGroup);
      rootGroup.setTouchable(Touchable.enabled);
   
      // While open, only back keys and the stage get input. close pops this layer, one pop for
      // each push.
      game.inputLayers.pushLayer();
      game.inputLayers.setProcessors (game.inputLayers.backKeys, game.inputLayers.stage);
      game.screenStack.add (this);
      game.soundManager.play("popup_down", true);

      confettiTimer = 0;
      confettiSpawnTimer = 0;
   
      // Clearing these flags makes update send the replay again and run each display stage anew
      // for this showing.
      eloDelayTimer = 0;
      meterTimer = 0;
      eloCountTimer = 0;
      rankCountTimer = 0;
      pointTimer = 0;
      meterSfxPlayed = false;
      requestSent = false;
      mapShown = false;
      timerStarted = false;
      resultShown = false;

      typingCueA = false;
      typingCueB = false;
      typingCueC = false;
      typingCueD = false;
      typingCueE = false;

      // Responses from an earlier showing would otherwise make update show stale results on its
      // first frame.
      finishResponse = null;
      replayResponse = null;

      rootGroup.clearActions();
      contentGroup.clearActions();
      panelGroup.clearActions();
      backdrop.clearActions();

      // The content drops from its current y, the world height after createWidgets or close, to 0
      // over 0.5 s with a bounce. x centers it on the world in practice, or on the area right of
      // the lane end in versus.
      if (practiceMode)
      {
         backdrop.setSize(game.worldWidth, game.worldHeight);
         backdrop.setX(0);

         float endX = game.worldWidth/2 + game.cameraOffsetX;
         contentGroup.setX(endX);

         contentGroup.addAction (Actions.sequence (
            Actions.delay (0), 
            Actions.moveTo (
               endX,
               0,
               0.5f,
               Interpolation.bounceOut)
         )  );
      } 
      else
      {
         backdrop.setSize(game.worldWidth, game.worldHeight);
         backdrop.setX(0);

         float endX = game.versusMatch.laneEnd + (game.worldWidth-game.versusMatch.laneEnd) / 2 + game.cameraOffsetX; // center in the area right of the side panel
         contentGroup.setX(endX);

         contentGroup.addAction (Actions.sequence (
            Actions.delay (0), 
            Actions.moveTo(
               endX,
               0,
               0.5f,
               Interpolation.bounceOut)
            )  );
      }
      backdrop.addAction (Actions.fadeIn (0.1f)
      );

      // Must come after practiceMode is set above, because the layout depends on it.
      layoutPanel();

      if (game.isWebGl()) {
         this.game.soundManager.resume();
      }
   }

   private float eloDelayTimer = 0;
   private float meterTimer = 0;
   private float eloCountTimer = 0;
   private float rankCountTimer = 0;
   private float pointTimer = 0.0f;

   private boolean meterSfxPlayed = false;
   public boolean requestSent = false;
   private boolean mapShown = false;
   public boolean timerStarted = false;
   private boolean resultShown = false;

   private boolean typingCueA = false;
   private boolean typingCueB = false;
   private boolean typingCueC = false;
   private boolean typingCueD = false;
   private boolean typingCueE = false;

   // sends the request once, then animates the results as they arrive
   public void update (float delta)
   {
      // Each call moves through the stages in order: send replay, show run results, send
      // finish_match in versus, show final results. It then animates confetti and the counters.
      if (!active) return;
      
      // Sends once per showing. retry clears the flag to send again.
      if (!requestSent)
      {
         requestSent = true;
         replayPending = true;
         game.requestSender.sendReplay (request);
      }
      
      if (!mapShown)
      {
         // Runs showRunResults once, on the first frame the replay response exists.
         if (replayResponse != null)
         {
            mapShown = true;
            showRunResults();
         }
      }
            
      if (mapShown && !practiceMode && !timerStarted)
      {
         // finish_match goes out once the match is over, or when the best replay count is greater
         // than this run's meters: meters_now 120 with a best count of 130 sends it.
         if (game.versusMatch.isMatchOver() || game.versusMatch.getBestReplayCount() > replayResponse.getMeters_now())
         {
            timerStarted = true;
            finishPending = true;
            game.versusMatch.sendFinishMatch();
         }
      }
      
      if (!resultShown
            && finishResponse != null)
      {
         // The geese total from the response replaces the menu's lives count, and the nest panel
         // refreshes its coin display.
         resultShown = true;
         showFinalResults();

         // add geese:
         int newTotal = finishResponse.getA_geese();
         int amount = newTotal - game.stageController.menuView.getLives();
         game.stageController.menuView.setLives (newTotal);
         game.nestPanel.refreshCoinCount();
      }

      // confetti for 2.5 seconds after a win
      if (resultShown
            && finishResponse != null
            && finishResponse.getWld() == 0)
      {
         // The spawn timer keeps running but launches stop after 2.5 s. About one pair of
         // fireworks goes up every 0.15 s, roughly 16 pairs in all, 640 ± 50 px to each side of
         // the popup's center.
         confettiSpawnTimer += delta;
         if (confettiSpawnTimer < 2.5f)
         {
            confettiTimer += delta;
            if (confettiTimer > 0.15f)
            {
               confettiTimer -= 0.15f;

               float endX = game.versusMatch.laneEnd + (game.worldWidth-game.versusMatch.laneEnd) / 2 + lastScrollX; // center in the area right of the side panel
               game.effectManager.obtainFirework().launch(endX - 580 - 60 - MathUtils.random(-50,50), -50, MathUtils.random(80,100), 1.4f, 2.1f);
               game.effectManager.obtainFirework().launch(endX + 580 + 60 + MathUtils.random(-50,50), -50, MathUtils.random(80,100), 1.4f, 2.1f);
            }
         }
      }
    
      if (mapShown)
      {
         // The map counter moves linearly over 1 s. The int cast truncates toward zero, so old 12
         // and new 7 at 0.5 s gives 12 + (int)(-2.5) = 10, shown as 11. The snap at alpha 1 makes
         // it end exactly on the new rank.
         meterTimer += delta;
         float lerpAlpha = meterTimer/1f;
         if (lerpAlpha > 1) lerpAlpha = 1;
         float eased = Interpolation.linear.apply(lerpAlpha);

         mapRankDisplay = mapRankOld + (int)((mapRankNew - mapRankOld) * eased);
         if (lerpAlpha == 1) mapRankDisplay = mapRankNew;
         
         // Ticks only on frames where the value changes. The tick pitch rises from 0.9 to 1.4 as
         // the count runs.
         if (mapRankDisplay != mapRankShown)
         {
            mapRankText.setText (mapRankDisplay+1);
            mapRankText.pack();
            mapRankRow.addAction (Actions.sequence (Actions.scaleTo (1.1f,1.1f, 0.1f), Actions.scaleTo (1,1, 0.1f))); // quick tick
            game.soundManager.play ("rank_counter", false, 0.6f, 0.9f + lerpAlpha*0.5f);
         }
         mapRankShown = mapRankDisplay;

         // The typing cues at 0.2 and 0.4 s match the reveal delays of the record and map rank
         // rows.
         if (meterTimer >= 0.2f && !typingCueA){
            typingCueA = true;
            this.game.soundManager.play("typing", true);
         }
         if (meterTimer >= 0.4f && !typingCueB){
            typingCueB = true;
            this.game.soundManager.play("typing", true);
         }
      }
      
/*
ELO COUNTER
*/

      if (resultShown)
      {
         // Time since the final results appeared. The ELO counter starts after 0.4 s and the rank
         // counter after 0.6 s, matching their reveal delays, and each runs for 1 s.
         eloDelayTimer += delta;

         if (eloDelayTimer > 0.4f)
         {
            eloCountTimer += delta;

            float lerpAlpha = eloCountTimer/1f;
            if (lerpAlpha > 1) lerpAlpha = 1;
            float eased = Interpolation.linear.apply(lerpAlpha);
   
            // Example: 1000 to 1016 after 0.25 s of counting gives 1000 + (int)(16 × 0.25) = 1004.
            eloDisplay = eloOld + (int)((eloNew - eloOld) * eased);
            if (lerpAlpha == 1) eloDisplay = eloNew;
            
            if (eloDisplay != eloShown)
            {
               eloText.setText(eloDisplay);
               eloText.pack();
               eloRow.addAction (Actions.sequence (Actions.scaleTo (1.1f,1.1f, 0.1f), Actions.scaleTo (1,1, 0.1f))); // quick tick
               game.soundManager.play ("rank_counter", false, 0.6f, 0.9f + lerpAlpha*0.5f);
            }
            eloShown = eloDisplay;
         }
         
         if (eloDelayTimer > 0.6f)
         {
            rankCountTimer += delta;
            float lerpAlpha = rankCountTimer/1f;
            if (lerpAlpha > 1) lerpAlpha = 1;
            float eased = Interpolation.linear.apply(lerpAlpha);
   
            versusRankDisplay = versusRankOld + (int)((versusRankNew - versusRankOld) * eased);
            if (lerpAlpha == 1) versusRankDisplay = versusRankNew;
            
            if (versusRankDisplay != versusRankShown)
            {
               rankText.setText(versusRankDisplay+1);
               rankText.pack();
               rankRow.addAction (Actions.sequence (Actions.scaleTo (1.1f,1.1f, 0.1f), Actions.scaleTo (1,1, 0.1f))); // quick tick
               game.soundManager.play ("rank_counter", false, 0.6f, 0.9f + lerpAlpha*0.5f);
            }
            versusRankShown = versusRankDisplay;
         }

         // The three cues at 0.2, 0.4 and 0.6 s line up with the reveals of the rewards, the ELO
         // row and the rank row.
         if (eloDelayTimer >= 0.2f && !typingCueC){
            typingCueC = true;
            this.game.soundManager.play("typing", true);
         }
         if (eloDelayTimer >= 0.4f && !typingCueD){
            typingCueD = true;
            this.game.soundManager.play("typing", true);
         }
         if (eloDelayTimer >= 0.6f && !typingCueE){
            typingCueE = true;
            this.game.soundManager.play("typing", true);
         }
      }
   }
   
   /**
    * Sends the request that got "server_error" again on the next update: the replay while its
    * answer is missing, otherwise the finish.
    */
   public void retry()
   {
      // Clearing either flag is enough, because update checks it on the next frame and sends that
      // request again.
      if (replayResponse == null) requestSent = false;
      else timerStarted = false;
   }

   public void showError()
   {
      // Only writes into an open popup. The text goes where layoutPanel put "Waiting for
      // server...": 117 px below the panel top in practice and 112 px in versus.
      if (!active) return;
      
      if (practiceMode)
      {
         statusText.setText("Something went wrong...");
         statusText.pack();
         panelGroup.addActor (statusText);
         statusText.setPosition(
            panelGroup.getWidth()/2 - statusText.getWidth()/2,
            panelGroup.getHeight() - 120   + 8  - 5
         );
      }
      else
      {
         statusText.setText ("Something went wrong...");
         statusText.pack();
         panelGroup.addActor (statusText);
         statusText.setPosition(
            panelGroup.getWidth()/2 - statusText.getWidth()/2,
            panelGroup.getHeight() - 120   + 8   
         );
      }
   }
   
}
