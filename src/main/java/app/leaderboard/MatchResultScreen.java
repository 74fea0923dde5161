package app.leaderboard;

import M.e_2;
import M.i_2;
import N.a_2;
import O.d_2;
import O.g_2;
import O.p_2;
import app.game.GameScreen;

import com.renneno.tap.tap.goose.premium.json.communication.JFinishMatchResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayResponse;

/**
 * Popup shown after a run. It first shows the run's own results (meters, record, map rank) from
 * the replay response. Outside practice it then shows the outcome, ELO and versus rank from the
 * finish response. Ranks are zero-based, -1 means no rank, and they are shown plus one.
 */
public class MatchResultScreen implements Screen
{
   private GameScreen game;
   private float lastScrollX = 0.0f; // last value passed to setScrollOffset

   private e_2 rootGroup;
   private e_2 contentGroup;    // slides in and out
   private d_2 backdrop;     // darkens everything behind the popup

   private p_2 leaveButton;
   private e_2 panelGroup;     // content area inside the box
   private d_2 boxImage;
   private d_2 paperImage;

   private d_2 chainLeft;
   private d_2 chainRight;
   private g_2 titleText;
   private e_2 bannerGroup;

   private g_2 meterLabel;
   private g_2 recordLabel;
   private g_2 mapRankLabel;
   private g_2 eloLabel;
   private g_2 versusLabel;
   private g_2 meterText;
   private e_2 meterRow; // for scale action
   private g_2 recordText;
   private e_2 recordRow; // for scale action
   private g_2 mapRankText;
   private e_2 mapRankRow; // for scale action
   private g_2 eloText;
   private e_2 eloRow; // for scale action
   private g_2 rankText;
   private e_2 rankRow; // for scale action

   private d_2 creditsLine1;
   private d_2 creditsLine2;
   private d_2 geeseIcon;
   private d_2 medalIcon;
   private g_2 geeseText;
   private g_2 medalText;
   private e_2 geeseRow;
   private e_2 medalRow;

   private d_2 mapArrow;
   private g_2 mapDeltaText;
   private e_2 mapDeltaGroup;

   private d_2 eloArrow;
   private g_2 eloDeltaText;
   private e_2 eloDeltaGroup;

   private d_2 versusArrow;
   private g_2 versusDeltaText;
   private e_2 versusDeltaGroup;

   private g_2 statusText;

   // "-" placeholders, shown until the real values arrive
   private g_2 meterValueRow;
   private g_2 recordValueRow;
   private g_2 mapRankValueRow;
   private g_2 eloValueRow;
   private g_2 versusValueRow;

   private final float easeInSpeed = 0.3f;
   private final float easeOutSpeed = 0.2f;
   public boolean active;

   private float labelX = 365f; // right edge of the labels
   private float valueX = 460f; // left edge of the row values
   private float deltaX = 650f; // left edge of the change arrows

   private JSubmitReplayRequest request = null;
   private boolean resultPending = false;

   private JFinishMatchResponse finishResponse = null;
   private JSubmitReplayResponse replayResponse = null;

   /**
    * Needs a non-null replayResponse. update calls this once, on the first frame after the
    * response arrives.
    */
   public void showRunResults()
   {
      System.out.println("displaying data 1");
      this.game.sounds.play("typing", true);

      // With no new map rank, all four counter fields are -1, so the counter in update never moves
      // and the row shows "-".
      if (replayResponse.getMap_rank_new() == -1)
      {
         mapRankShown = -1;
         mapRankDisplay = -1;
         mapRankOld = -1;
         mapRankNew = -1;
      }
      else
      {
         mapRankDisplay = replayResponse.getMap_rank_old();
      
         if (mapRankDisplay == -1) // no previous rank
            mapRankDisplay = replayResponse.getMap_rank_new();
         
         // Old and shown start equal to the display value, so update does not tick before counting
         // begins. With no previous rank, old equals new and the counter stays still.
         mapRankShown = mapRankDisplay;
         mapRankOld = mapRankDisplay;
         mapRankNew = replayResponse.getMap_rank_new();   
      }

      meterRow.y0 (meterText);
      panelGroup.y0 (meterRow);
      recordRow.y0 (recordText);
      panelGroup.y0 (recordRow);
      mapRankRow.y0 (mapRankText);
      panelGroup.y0 (mapRankRow);
      
      // Beating the old record makes the current distance the record as well.
      if (replayResponse.getMeters_now() > replayResponse.getMeters_record_old())
      {
         meterText.I0(replayResponse.getMeters_now() + " Meters (new record)");
         recordText.I0(replayResponse.getMeters_now() + " Meters");
      }
      else
      {
         meterText.I0(replayResponse.getMeters_now() + " Meters");
         recordText.I0(replayResponse.getMeters_record_old() + " Meters");
      }
      meterText.A0();
      meterText.l0 (0,0);
      meterRow.q0 (meterText.J(), meterText.z());
      recordText.A0();
      recordText.l0 (0,0);
      recordRow.q0 (recordText.J(), recordText.z());

      if(mapRankNew == -1)
         {mapRankText.I0("-");}
      else
         {mapRankText.J0(mapRankDisplay+1);}
         
      mapRankText.A0();
      mapRankText.l0 (0,0);
      mapRankRow.q0 (mapRankText.J(), mapRankText.z());

      // Each value row takes its label's y, so values sit on their label's line at valueX.
      meterRow.l0 (valueX, meterLabel.M());
      recordRow.l0 (valueX, recordLabel.M());
      mapRankRow.l0 (valueX, mapRankLabel.M());

      meterRow.j0(1);
      meterValueRow.a0();  // hide placeholder
      meterRow.k (a_2.o (
         a_2.m (1.1f,1.1f,0.15f), 
         a_2.m (1,1,0.15f)
         ));

      // Rows appear 0.2 apart: meters at once, record at 0.2, map rank at 0.4. The typing cues in
      // update fire at the same 0.2 and 0.4 marks.
      recordRow.j0(1);
      recordRow.k (a_2.b(0) ); // hide
      recordValueRow.k (a_2.o (
         a_2.d (0.2f), 
         a_2.k() 
         ));      
      float delay = 0.2f;
      recordRow.k (a_2.o (
         a_2.d(delay),
         a_2.b(1)));
      recordRow.k (a_2.p (
         a_2.d(delay),
         a_2.m (1.1f,1.1f,0.15f), 
         a_2.m (1,1,0.15f) 
         ));  

      mapRankRow.j0(1);
      mapRankRow.k (a_2.b(0)); // invisible
      mapRankValueRow.k (a_2.o (
         a_2.d (0.4f),
         a_2.k() 
         ));
      delay = 0.4f;
      mapRankRow.k (a_2.o (
         a_2.d(delay),
         a_2.b(1)));
      mapRankRow.k (a_2.p (
         a_2.d(delay),
         a_2.m (1.1f,1.1f,0.15f), 
         a_2.m (1,1,0.15f) 
         ));

      // arrows 
      int delta = replayResponse.getMap_rank_old() - replayResponse.getMap_rank_new();
      
      // Lower rank numbers are better, so old minus new is positive on improvement. Old 7 and new
      // 4 give 3 with a green arrow. A negative delta is flipped so the text holds only the size.
      if (delta > 0)
      {
         mapArrow.C0 (game.skin.I("ui/arrow_green"));
      }
      else 
      if (delta < 0)
      {
         mapArrow.C0 (game.skin.I("ui/arrow_red"));
         delta = -delta;
      }
      else 
      {
         mapArrow.C0 (game.skin.I("ui/arrow_unchanged"));
      }

      mapArrow.q0 (35,35);
      mapArrow.l0 (0,5);
      mapDeltaGroup.y0 (mapArrow);
      mapDeltaText.J0(delta);
      // A zero change shows the unchanged arrow alone. The text is blanked and not added, and the
      // group takes the arrow's size.
      if (delta == 0) mapDeltaText.I0 ("");
      mapDeltaText.A0();
      mapDeltaText.l0(35 + 2,0);
      if (delta != 0)
      {
         mapDeltaGroup.y0 (mapDeltaText);
         mapDeltaGroup.q0 (mapDeltaText.J() + 35 + 2 ,40);
      }
      else
      {
         mapDeltaGroup.q0 (mapArrow.J(), mapArrow.z());
      }

      mapDeltaGroup.l0 (deltaX, mapRankLabel.M()); // same row as the map rank label
      panelGroup.y0 (mapDeltaGroup);
      mapDeltaGroup.j0(1);
      mapDeltaGroup.k (a_2.b (0)); // invisible
      // Without a previous map rank there is nothing to compare, so the change stays hidden.
      if (replayResponse.getMap_rank_old() != -1)
      {
         delay = 0.4f;
         mapDeltaGroup.k (a_2.o (
            a_2.d(delay),
            a_2.b(1)));
         mapDeltaGroup.k (a_2.p (
            a_2.d(delay),
            a_2.m (1.1f,1.1f,0.15f),
            a_2.m (1,1,0.15f) 
            ));  
      }
      
      // Practice gets no finish response, so its banner is shown here instead of the waiting
      // message.
      if (practiceMode)
      {
         statusText.a0();
         titleText.I0("Nice practice!");
         titleText.A0();
         titleText.h0(u.b_2.i);
         titleText.l0(0, 0);
         bannerGroup.y0 (titleText);
         bannerGroup.q0 (titleText.J(), titleText.z());
         bannerGroup.l0(
            panelGroup.J()/2 - bannerGroup.J()/2,
            panelGroup.z() - bannerGroup.z()-10   + 5  - 60   + 3  - 2
            );
         bannerGroup.j0(1);
         bannerGroup.k (a_2.q (
            a_2.m (1.15f,1.15f,0.2f), 
            a_2.m (1,1,0.2f), 
            a_2.m (1.15f,1.15f,0.2f), 
            a_2.m (1,1,0.2f),
            a_2.m (1.15f,1.15f,0.2f), 
            a_2.m (1,1,0.2f) ));
         
         game.sounds.play("quack_cheer_1", true);
         panelGroup.y0 (bannerGroup);
      }
      else
      {
         statusText.I0 ("Waiting for opponents\nto finish...");
         statusText.A0();
         panelGroup.y0 (statusText);
         statusText.l0(
            panelGroup.J()/2 - statusText.J()/2,
            panelGroup.z() - 120 - 30  + 5  + 3
            );   
      }
   }

   /**
    * Builds every widget once. layoutPanel and the show methods only reposition and refill them.
    * contentGroup starts at viewHeight, and open moves it to 0.
    */
   public void createWidgets()
   {
      rootGroup = new e_2();

      contentGroup = new e_2();
      backdrop = new d_2 (game.skin.I("mixed/trans_pixel_half"));
      backdrop.g0(1,1,1,0);   // invisible
      rootGroup.y0(backdrop);

      titleText = new g_2 ("", game.titleFontEntry);    
      bannerGroup = new e_2();

      meterLabel = new g_2 ("Meters:", game.noOutBold43FontEntry);
      recordLabel = new g_2 ("Your Record:", game.noOutBold43FontEntry);
      mapRankLabel = new g_2 ("Map Rank:", game.noOutBold43FontEntry);

      eloLabel = new g_2 ("Your ELO:", game.noOutBold43FontEntry);
      versusLabel = new g_2 ("Versus Rank:", game.noOutBold43FontEntry);

      meterLabel.h0(u.b_2.i);
      recordLabel.h0(u.b_2.i); 
      mapRankLabel.h0(u.b_2.i); 

      eloLabel.h0(u.b_2.i); 
      versusLabel.h0(u.b_2.i); 
      
      meterText = new g_2 ("", game.mediumNoOutFontEntry);
      meterRow = new e_2();  
      recordText = new g_2 ("", game.mediumNoOutFontEntry);  
      recordRow = new e_2(); 
      mapRankText = new g_2 ("", game.mediumNoOutFontEntry);
      mapRankRow = new e_2(); 
      eloText = new g_2 ("", game.mediumNoOutFontEntry);
      eloRow = new e_2(); 
      rankText = new g_2 ("", game.mediumNoOutFontEntry);
      rankRow = new e_2(); 

      meterText.h0(u.b_2.i);
      recordText.h0(u.b_2.i);
      mapRankText.h0(u.b_2.i);
      eloText.h0(u.b_2.i);
      rankText.h0(u.b_2.i);

      creditsLine1 = new d_2 (game.skin.I("credits/line"));
      creditsLine2 = new d_2 (game.skin.I("credits/line"));

      geeseIcon = new d_2(game.skin.I("ui_no_lives/geese1"));
      medalIcon = new d_2(game.skin.I("ui/medal"));
      geeseText = new g_2 ("", game.mediumNoOutFontEntry);
      geeseText.h0(u.b_2.i);
      medalText= new g_2 ("", game.mediumNoOutFontEntry);      
      medalText.h0(u.b_2.i);
      geeseRow = new e_2();
      medalRow = new e_2();

      // deltas:
      mapArrow = new d_2();
      mapDeltaText = new g_2 ("", game.mediumNoOutFontEntry);
      mapDeltaText.h0(u.b_2.i);
      mapDeltaGroup = new e_2();
      eloArrow = new d_2();
      eloDeltaText = new g_2 ("", game.mediumNoOutFontEntry);
      eloDeltaText.h0(u.b_2.i);
      eloDeltaGroup = new e_2();
      versusArrow = new d_2();
      versusDeltaText = new g_2 ("", game.mediumNoOutFontEntry);
      versusDeltaText.h0(u.b_2.i);
      versusDeltaGroup = new e_2();

      statusText = new g_2 ("", game.noOutBold43FontEntry);
      statusText.h0(u.b_2.i);
      statusText.F0(1);

      meterValueRow = new g_2 ("-", game.mediumNoOutFontEntry);
      meterValueRow.h0(u.b_2.i);
      recordValueRow = new g_2 ("-", game.mediumNoOutFontEntry);
      recordValueRow.h0(u.b_2.i);
      mapRankValueRow = new g_2 ("-", game.mediumNoOutFontEntry);
      mapRankValueRow.h0(u.b_2.i);

      eloValueRow = new g_2 ("-", game.mediumNoOutFontEntry);
      eloValueRow.h0(u.b_2.i);
      versusValueRow = new g_2 ("-", game.mediumNoOutFontEntry);
      versusValueRow.h0(u.b_2.i);

      chainLeft  = new d_2 (game.skin.I("ui_new/chain_large"));
      chainRight = new d_2 (game.skin.I("ui_new/chain_large"));
      chainLeft.q0  (40,438.9189f);
      chainRight.q0 (40,438.9189f);
      contentGroup.y0 (chainLeft);
      contentGroup.y0 (chainRight);
      
      boxImage = new d_2(game.skin.I("ui_new/leaderboard_box_main"));
      boxImage.q0 (1202.76f,946.52997f);

      // Centers the box on contentGroup's x: with width 1202.76 its x is -601.38.
      boxImage.l0(-boxImage.J()/2, game.viewHeight/2 - boxImage.z()/2 + 5 - 2);
      contentGroup.y0(boxImage);

      paperImage = new d_2(game.skin.I("ui_new/leaderboard_box_main_paperend"));
      paperImage.q0 (1041.69f,67.86f);
      contentGroup.y0(paperImage);
      
      paperImage.l0 
            (boxImage.K() + 86, 
            boxImage.M() + 93 );

      chainLeft.l0 
            (boxImage.K() + 250, 
            boxImage.M() + boxImage.z() - 100 -10);
      chainRight.l0 
            (boxImage.K() + boxImage.J() - chainRight.J() - 250, 
            boxImage.M() + boxImage.z() - 100 -10 );
      
      panelGroup = new e_2();
      panelGroup.l0 (
         boxImage.K() + 210 - 50 -3, 
         boxImage.M() + 170 + 35);
      panelGroup.q0(905, 550); 
      contentGroup.y0 (panelGroup);
      rootGroup.y0 (contentGroup);

      // leave match button
      p_2.a_2 buttonStyle = new p_2.a_2();
      buttonStyle.p = game.mediumFont;
      buttonStyle.a = game.skin.I("ui_new/versus_button2");
      buttonStyle.b = game.skin.I("ui_new/versus_button2_down");

      leaveButton = new p_2 ("Leave Match", buttonStyle);
      leaveButton.q0(320,100); 
      leaveButton.x1().e (5);
      contentGroup.y0 (leaveButton);
      leaveButton.l0(
         boxImage.K() + boxImage.J() - leaveButton.J() - 51, 
         boxImage.M() - leaveButton.z() + 50 - 1
       );
      // Plays the tap sound and selects navigation entry 0 before closing.
      leaveButton.m(new P.d_2()
      {
         @Override
         public void l(M.f_2 event, float x, float y)
         {
            game.sounds.play("tap1", true);
            game.navigation.select(0);
            close();
            super.l(event, x, y);
         }
      });      

      // start above the screen, centered in the area right of the side panel
      float x = game.runner.panelWidth + (game.viewWidth - game.runner.panelWidth) / 2.0f;
      float y = game.viewHeight;
      contentGroup.l0(x,y);
   }

   /**
    * Clears panelGroup and re-adds widgets for the current mode, so practiceMode must be set
    * first; open calls this after setting it. Labels are right-aligned on labelX by subtracting
    * their width.
    */
   public void layoutPanel()
   {
      panelGroup.o();
      panelGroup.y0 (creditsLine1);
      creditsLine1.q0(750,10);
      creditsLine1.l0 (
         panelGroup.J()/2 - creditsLine1.J()/2, 
         425 - 140 + 32); 

      panelGroup.y0 (meterLabel);
      panelGroup.y0 (recordLabel);
      panelGroup.y0 (mapRankLabel);
      panelGroup.y0 (meterValueRow);
      panelGroup.y0 (recordValueRow);
      panelGroup.y0 (mapRankValueRow);
      // creditsLine2 is sized in both modes but only added outside practice.
      if (!practiceMode)
         panelGroup.y0 (creditsLine2);
      creditsLine2.q0(750,10);
      if (!practiceMode)
      {
         panelGroup.y0 (eloLabel);
         panelGroup.y0 (versusLabel);
      }
      if (!practiceMode)
      {
         panelGroup.y0 (eloValueRow);
         panelGroup.y0 (versusValueRow);
      }

      // Shown until the replay response arrives; showRunResults then hides or replaces it.
      statusText.I0 ("Waiting for server...");
      statusText.A0();
      panelGroup.y0 (statusText);
      if (practiceMode)
      {
         statusText.l0(
            panelGroup.J()/2 - statusText.J()/2,
            panelGroup.z() - 120   + 8  - 5
         );
      }
      else
      {
         statusText.l0(
            panelGroup.J()/2 - statusText.J()/2,
            panelGroup.z() - 120 + 8
         );
      }

      // practice mode uses a smaller box without the versus rows
      if (practiceMode)
      {
         boxImage.q0 (1171.92f,776.63995f);
         boxImage.l0(-boxImage.J()/2, game.viewHeight/2 - boxImage.z()/2 + 5 - 2);
         panelGroup.l0 (
            boxImage.K() + 210 - 50 -3 - 110 + 85, 
            boxImage.M() + 170 + 35 - 150 + 20);
         paperImage.q0 (1014.98f,55.68f); 
         paperImage.l0 (
            boxImage.K() + 83.79487f, 
            boxImage.M() + 76.30769f);

         chainLeft.l0 
            (boxImage.K() + 250, 
            boxImage.M() + boxImage.z() - 100 -10 -15);
         chainRight.l0 
            (boxImage.K() + boxImage.J() - chainRight.J() - 250, 
            boxImage.M() + boxImage.z() - 100 -10 -15);
            leaveButton.l0(
            boxImage.K() + boxImage.J() - leaveButton.J() - 51, 
            boxImage.M() - leaveButton.z() + 50 - 12
            );

         // Labels stack downward from creditsLine1. Each y is the previous y minus its own height
         // minus a gap: 40 then 20 in practice, 13 otherwise.
         meterLabel.l0 (
            labelX - meterLabel.J(),
            creditsLine1.M() - meterLabel.z()  - 40);

         recordLabel.l0(
            labelX - recordLabel.J(),
            meterLabel.M() - recordLabel.z()  - 20);

         mapRankLabel.l0(
            labelX  - mapRankLabel.J(),
            recordLabel.M() - mapRankLabel.z() - 20);
      }
      else
      {
         boxImage.q0 (1202.76f,946.52997f);
         boxImage.l0(-boxImage.J()/2, game.viewHeight/2 - boxImage.z()/2 + 5 - 2);
         panelGroup.l0 (
            boxImage.K() + 210 - 50 -3, 
            boxImage.M() + 170 + 35);
         paperImage.q0 (1041.69f,67.86f); 
         paperImage.l0 
            (boxImage.K() + 86, boxImage.M() + 93);
      
         chainLeft.l0 
            (boxImage.K() + 250, boxImage.M() + boxImage.z() - 100 -10);
         chainRight.l0 
            (boxImage.K() + boxImage.J() - chainRight.J() - 250, 
            boxImage.M() + boxImage.z() - 100 -10);
         leaveButton.l0(
            boxImage.K() + boxImage.J() - leaveButton.J() - 51, 
            boxImage.M() - leaveButton.z() + 50 - 1);
         
         meterLabel.l0 (labelX - meterLabel.J(),
             creditsLine1.M() - meterLabel.z()  - 13);
         recordLabel.l0(labelX - recordLabel.J(),
             meterLabel.M() - recordLabel.z()  - 13);
         mapRankLabel.l0(labelX  - mapRankLabel.J(),
             recordLabel.M() - mapRankLabel.z() - 13);
            
         creditsLine2.l0  
            (panelGroup.J()/2 - creditsLine2.J()/2, 
            mapRankLabel.M() - creditsLine2.z() - 18);
     
         eloLabel.l0 (  
            labelX - eloLabel.J(), 
            creditsLine2.M() - eloLabel.z()  - 13);
         versusLabel.l0  (
            labelX  - versusLabel.J(),
            eloLabel.M() - versusLabel.z() - 13);
            
         eloValueRow.l0 (valueX, eloLabel.M());
         versusValueRow.l0 (valueX, versusLabel.M());
      }
      meterValueRow.l0 (valueX, meterLabel.M()); // placeholders line up with their labels
      recordValueRow.l0 (valueX, recordLabel.M());      
      mapRankValueRow.l0 (valueX, mapRankLabel.M());
   }

   /**
    * update picks this up on the next frame. It must be called after open, which clears both
    * responses.
    */
   public void setReplayResponse (JSubmitReplayResponse res)
   {
      replayResponse = res;
   }

   /**
    * Changes the given response itself. Accounts that cannot earn geese get a reward of 0, which
    * later hides the geese row. The absolute total read in update is left as sent.
    */
   public void setFinishResponse (JFinishMatchResponse res)
   {
      finishResponse = res;
      if (!game.account.canEarnGeese()) res.setP_geese(0);
   }

   // map rank counter
   private int mapRankDisplay; // current, for display
   private int mapRankOld;      // start of counter
   private int mapRankNew;      // end of counter
   private int mapRankShown;    // value shown in the previous frame

   private int eloDisplay; // current, for display
   private int eloOld;      // start of counter
   private int eloNew; // end of counter
   private int eloShown; // value shown in the previous frame

   private int versusRankDisplay; // current, for display
   private int versusRankOld; // start of counter
   private int versusRankNew; // end of counter
   private int versusRankShown; // value shown in the previous frame

   private boolean practiceMode;

   private float confettiTimer = 0;
   private float confettiSpawnTimer = 0;

   /**
    * Needs a non-null finishResponse; update calls this once. The ELO and versus counters start at
    * their old values so update can count toward the new ones.
    */
   private void showFinalResults()
   {
      System.out.println("displaying data 2");

      this.game.sounds.play("typing", true);

      statusText.a0(); // hide

      eloDisplay = eloOld = eloShown = finishResponse.getElo_old();
      eloNew = finishResponse.getElo_new();
      versusRankOld = versusRankShown = versusRankDisplay = finishResponse.getVersus_rank_old();
      if (versusRankOld == -1) // no previous rank: count from the new one
      {
         versusRankOld = versusRankShown = versusRankDisplay = finishResponse.getVersus_rank_new();
      }

      versusRankNew = finishResponse.getVersus_rank_new();

      panelGroup.y0 (bannerGroup);

      game.sounds.resumeMusic();

      // 0 = won, 1 = lost, 2 = draw
      if (finishResponse.getWld() == 0)
      {
         titleText.I0("You won!");
         game.sounds.playWithVolume("won",true,0.6f);
         game.sounds.play("quack_cheer_1", true);
      }
      else if (finishResponse.getWld() == 1)
      {
         titleText.I0("You lost!");
         game.sounds.playWithVolume("lost",true,0.3f);
         game.sounds.play("quack_multi_sad_1", true);
      }
      else if (finishResponse.getWld() == 2)
      {
         titleText.I0("Draw!");
         game.sounds.play("quack_cheer_1", true);
      }

      titleText.A0();  
      titleText.h0(u.b_2.i);
      titleText.l0(0,0);
      bannerGroup.y0 (titleText);
      bannerGroup.q0 (titleText.J(), titleText.z());

      // A loss shows no reward rows and puts the banner 50 lower (-60 + 3 + 7).
      if (finishResponse.getWld() == 0 || finishResponse.getWld() == 2)
      {
         bannerGroup.l0(
            panelGroup.J()/2 - bannerGroup.J()/2,
            panelGroup.z() - bannerGroup.z()-10   + 5);
      }
      else
      {
         bannerGroup.l0(
            panelGroup.J()/2 - bannerGroup.J()/2,
            panelGroup.z() - bannerGroup.z()-10   + 5  - 60   + 3  + 7);
      }
      bannerGroup.j0(1);
      bannerGroup.k (a_2.q (
         a_2.m (1.15f,1.15f,0.2f), 
         a_2.m (1,1,0.2f), 
         a_2.m (1.15f,1.15f,0.2f), 
         a_2.m (1,1,0.2f),
         a_2.m (1.15f,1.15f,0.2f), 
         a_2.m (1,1,0.2f) ));

      // rewards

      if (finishResponse.getWld() == 0 || finishResponse.getWld() == 2)
      {
         // Rewards show only on a win or a draw, and medals only on a win.
         medalIcon.q0(110,76.372284f);
         geeseIcon.q0(120,120);

         if (finishResponse.getWld() == 0)
         {
            geeseText.I0("x" + finishResponse.getP_geese());
            geeseText.A0();
            medalText.I0("x" + finishResponse.getP_medals());
            medalText.A0();
         }
         else
         {
            geeseText.I0("x" + finishResponse.getP_geese());
            geeseText.A0();
         }
      
         panelGroup.y0 (geeseRow);
         geeseRow.y0 (geeseIcon);
         geeseRow.y0 (geeseText);
         geeseIcon.l0(0,0);
         geeseText.l0(geeseIcon.J() - 28, 45);
         // The text overlaps the icon by 28, so the row width is icon plus text minus 28.
         geeseRow.q0 (geeseIcon.J() + geeseText.J() - 28, geeseIcon.z() );
         // On a win the geese row sits left of center and the medal row right of it. On a draw the
         // geese row is centered alone.
         if (finishResponse.getWld() == 0)
         {
            geeseRow.l0(panelGroup.J()/2 - geeseRow.J() - 20  - 13, panelGroup.z() - 220);
         }
         else
         {
            geeseRow.l0(panelGroup.J()/2 - geeseRow.J()/2 - 10 + 2, panelGroup.z() - 220);
         }
         geeseRow.j0(1);
         geeseRow.k (a_2.b (0)); // invisible
         geeseRow.k (a_2.o (
            a_2.d (0.2f),
            a_2.b (1)));         
         geeseRow.k (a_2.p (
            a_2.d (0.2f),
            a_2.m(1.15f,1.15f,0.15f), 
            a_2.m(1,1,0.15f)
            )); 

         if (finishResponse.getWld() == 0)
         {
            panelGroup.y0 (medalRow);
            medalRow.y0 (medalIcon);
            medalRow.y0 (medalText);
            medalIcon.l0(0,0);
            medalText.l0(medalIcon.J() - 3, 13);
            medalRow.q0 (medalIcon.J() + medalText.J() - 3, medalIcon.z() );
            medalRow.l0(panelGroup.J()/2 + 40  - 13,
               panelGroup.z() - 220 + 20 + 5 + 4+5-2);
            medalRow.j0(1);
            medalRow.k (a_2.b (0)); // invisible
            medalRow.k (a_2.o (a_2.d (0.2f),
               a_2.b (1)));         
            medalRow.k (a_2.p (
               a_2.d (0.2f), a_2.m(1.15f,1.15f, 0.15f), a_2.m(1,1, 0.15f)));  
         }
      }
      else
      {
         geeseRow.k (a_2.b (0)); // invisible
         medalRow.k (a_2.b (0));
      }

      // Zero geese also results when setFinishResponse cleared them. On a draw the medal row was
      // never added, so only the geese row disappears.
      if (finishResponse.getP_geese() == 0)
      {
         geeseRow.a0();   // no geese to show, center the medals instead
         medalRow.u0 (
            panelGroup.J()/2 - medalRow.J()/2 + 5);
      }

      panelGroup.y0 (eloRow);
      eloRow.y0 (eloText);
      panelGroup.y0 (rankRow);
      rankRow.y0 (rankText);

      // Shows the old values first; update counts from there.
      eloText.J0(eloDisplay);
      eloText.A0();
      eloText.l0(0,0);
      eloRow.q0 (eloText.J(), eloText.z());
      eloRow.l0 (valueX, eloLabel.M());
      rankText.J0(versusRankDisplay+1);
      rankText.A0();
      rankText.l0(0,0);
      rankRow.q0 (rankText.J(), rankText.z());
      rankRow.l0 (valueX, versusLabel.M());
   
      float delay;

      eloRow.j0 (1);
      eloRow.k (a_2.b (0)); // invisible      
      // ELO appears at 0.4 and versus rank at 0.6. update starts each counter at the same marks.
      delay = 0.4f;
      eloValueRow.k (a_2.o (
         a_2.d(delay),
         a_2.k()
         )); 
      eloRow.k (a_2.o (
         a_2.d (delay),
         a_2.b (1)));
      eloRow.k (a_2.p (
         a_2.d (delay),
         a_2.m (1.1f,1.1f,0.15f), 
         a_2.m (1,1,0.15f) 
         ));  
     
      rankRow.j0 (1);
      rankRow.k (a_2.b(0)); // invisible     
      delay = 0.6f;
      versusValueRow.k (a_2.o (
         a_2.d (delay),
         a_2.k() 
         )); 
      rankRow.k (a_2.o (
         a_2.d (delay),
         a_2.b (1))); // visible
      rankRow.k (a_2.p (
         a_2.d (delay), 
         a_2.m (1.1f,1.1f,0.15f), 
         a_2.m (1,1,0.15f)
         ) );  
      
      // arrows

      int delta = finishResponse.getElo_new() - finishResponse.getElo_old();

      // A higher ELO is better, so the delta is new minus old. 1200 to 1185 gives -15, shown as a
      // red arrow and 15.
      if (delta > 0)
      {
         eloArrow.C0 (game.skin.I("ui/arrow_green"));
      }
      else 
      if (delta < 0)
      {
         eloArrow.C0 (game.skin.I("ui/arrow_red"));
         delta = -delta;
      }
      else 
      {
         eloArrow.C0 (game.skin.I("ui/arrow_unchanged"));
      }
      eloArrow.q0 (35,35);
      eloArrow.l0 (0,5);
      eloDeltaGroup.y0 (eloArrow);
      eloDeltaText.J0(delta);
      if (delta == 0) eloDeltaText.I0 ("");
      eloDeltaText.A0();
      eloDeltaText.l0(35 + 2,0);
      if (delta != 0)
      {
         eloDeltaGroup.y0 (eloDeltaText);
         eloDeltaGroup.q0 (eloDeltaText.J() + 35 + 2,40);
      }
      else
      {
         eloDeltaGroup.q0 (eloArrow.J(), eloArrow.z());
      }

      eloDeltaGroup.l0 (deltaX, eloLabel.M()); // same row as the elo label
      panelGroup.y0 (eloDeltaGroup);

      eloDeltaGroup.j0(1);
      eloDeltaGroup.k (a_2.b(0)); // invisible
      delay = 0.4f;
      eloDeltaGroup.k (a_2.o (
         a_2.d(delay),
         a_2.b(1)));
      eloDeltaGroup.k (a_2.p (
         a_2.d(delay), 
         a_2.m (1.1f,1.1f,0.15f), 
         a_2.m (1,1,0.15f)
         ));  

      // As with the map rank, a lower number is better, so the delta is old minus new.
      delta = finishResponse.getVersus_rank_old() - finishResponse.getVersus_rank_new();

      if (delta > 0)
      {
         versusArrow.C0 (game.skin.I("ui/arrow_green"));
      }
      else 
      if (delta < 0)
      {
         versusArrow.C0 (game.skin.I("ui/arrow_red"));
         delta = -delta;
      }
      else 
      {
         versusArrow.C0 (game.skin.I("ui/arrow_unchanged"));
      }
      versusArrow.q0 (35,35);
      versusArrow.l0 (0,5);
      versusDeltaGroup.y0 (versusArrow);
      versusDeltaText.J0(delta);
      if (delta == 0) versusDeltaText.I0 ("");
      versusDeltaText.A0();
      versusDeltaText.l0(35 + 2,0);
      if (delta != 0)
      {
         versusDeltaGroup.y0 (versusDeltaText);
         versusDeltaGroup.q0 (versusDeltaText.J() + 35 + 2,40);
      }
      else
      {
         versusDeltaGroup.q0 (versusArrow.J(), versusArrow.z());
      }

      versusDeltaGroup.l0 (deltaX, versusLabel.M()); // same row as the versus label
      panelGroup.y0 (versusDeltaGroup);

      versusDeltaGroup.j0(1);
      versusDeltaGroup.k (a_2.b(0)); // invisible
      // Without a previous versus rank the change stays hidden.
      if (finishResponse.getVersus_rank_old() != -1)
      {
         delay = 0.6f;
         versusDeltaGroup.k (a_2.o (
            a_2.d(delay),
            a_2.b(1)));
         versusDeltaGroup.k (a_2.p (
            a_2.d(delay), 
            a_2.m (1.1f,1.1f,0.15f), 
            a_2.m (1,1,0.15f)   ));  
      }    
   }

   public MatchResultScreen (GameScreen game)
   {
      this.game = game;
   }

   /**
    * Applies only the change since the last call, so the group's own x is shifted rather than
    * replaced. Calls with 10 and then 25 move it by 10 and then 15.
    */
   public void setScrollOffset (float x)
   {
      float delta = x - lastScrollX;
      contentGroup.u0 (contentGroup.K() + delta);
      lastScrollX = x;
   }

   /**
    * In timed mode, once bonusTimer reaches 180 seconds, this call only sends platform request 4
    * and resets the timer. The screen stays open and active, and a later close goes through.
    */
   @Override
   public void close()
   {
      if (game.isTimedMode()) {
         if (game.bonusTimer.elapsed >= 180f) {
            game.platform.request(4);
            game.bonusTimer.elapsed = 0;
            game.bonusTimer.resetState();
            return;
         }
      }
      active = false;

      game.drawLayers.end();
      game.screens.remove(this, true);

      rootGroup.s0(i_2.disabled);
      game.sounds.play("popup_up", true);

      game.hud.refresh();

      rootGroup.p();
      contentGroup.p();
      panelGroup.p();
      
      backdrop.p();
      backdrop.k (a_2.g (0.1f)
      );

      // Leaves at the same x it arrived at, moving back up to viewHeight.
      if (practiceMode)
      {
         float endX = game.viewWidth/2 + game.cameraOffsetX;
         contentGroup.u0(endX);
         contentGroup.k (a_2.o (
            a_2.d(0),
            a_2.j(
               endX,
               game.viewHeight,                    
               0.5f,
               J.f_2.m)
         )   );
      }
      else
      {
         float endX = 
         game.runner.panelWidth 
         + 
         (game.viewWidth-game.runner.panelWidth) / 2 
         + 
         game.cameraOffsetX;

         contentGroup.u0(endX);
         contentGroup.k (a_2.o (
            a_2.d(0),
            a_2.j(
               endX,    
               game.viewHeight,                    
               0.5f,
               J.f_2.m
         )   ));
      }

      // The 0.5 equals the slide-out length used above.
      rootGroup.k (a_2.e (0.5f,
         a_2.k() // clean up
      ));
      game.sounds.popupClosed();
   }

   /**
    * A null request keeps the previous request and mode. All per-show timers and flags reset so a
    * reopened screen replays its animations from the start. Both responses are cleared, so their
    * setters must run after this.
    */
   public void open (JSubmitReplayRequest request)
   {
      this.active = true;

      this.resultPending = false;

      if (request != null)
      {
         this.request = request;
         // Match mode -1 marks practice.
         practiceMode = request.getMatch_mode() == -1;
      }

      game.stage.h0(rootGroup);
      rootGroup.s0(i_2.enabled);
   
      game.drawLayers.begin();
      game.drawLayers.draw (game.drawLayers.layerBack, game.drawLayers.layerMid);
      game.screens.add (this);
      game.sounds.play("popup_down", true);

      confettiTimer = 0;
      confettiSpawnTimer = 0;
   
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

      finishResponse = null;
      replayResponse = null;

      rootGroup.p();
      contentGroup.p();
      panelGroup.p();
      backdrop.p();

      // Practice centers in the whole view; otherwise the popup centers in the area right of the
      // side panel. Both add cameraOffsetX.
      if (practiceMode)
      {
         backdrop.q0(game.viewWidth, game.viewHeight);
         backdrop.u0(0);

         float endX = game.viewWidth/2 + game.cameraOffsetX;
         contentGroup.u0(endX);

         contentGroup.k (a_2.o (
            a_2.d (0), 
            a_2.j (
               endX,
               0,
               0.5f,
               J.f_2.R)
         )  );
      } 
      else
      {
         backdrop.q0(game.viewWidth, game.viewHeight);
         backdrop.u0(0);

         float endX = game.runner.panelWidth + (game.viewWidth-game.runner.panelWidth) / 2 + game.cameraOffsetX; // center in the area right of the side panel
         contentGroup.u0(endX);

         contentGroup.k (a_2.o (
            a_2.d (0), 
            a_2.j(
               endX,
               0,
               0.5f,
               J.f_2.R)
            )  );
      }
      backdrop.k (a_2.f (0.1f)
      );

      // Runs after practiceMode is set, because the layout depends on it.
      layoutPanel();

      if (game.isTimedMode()) {
         this.game.sounds.resumeMusic();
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
      if (!active) return;
      
      if (!requestSent)
      {
         // Set before sending, so the request goes out once per open.
         requestSent = true;
         game.client.submitReplay (request);
      }
      
      if (!mapShown)
      {
         if (replayResponse != null)
         {
            mapShown = true;
            showRunResults();
         }
      }
            
      // mapShown is only set true together with a non-null replayResponse. Outside practice, the
      // runner timer starts once the runner finishes or passes the reported meters.
      if (mapShown && !practiceMode && !timerStarted)
      {
         if (game.runner.isFinished() || game.runner.getMeters() > replayResponse.getMeters_now())
         {
            timerStarted = true;
            game.runner.startTimer();
         }
      }
      
      if (!resultShown
            && finishResponse != null)
      {
         resultShown = true;
         showFinalResults();

         // add geese:
         int newTotal = finishResponse.getA_geese();
         // The server sends the new total and the counter gets the difference. With 100 saved and
         // 120 sent, it adds 20.
         int amount = newTotal - game.saves.current.getGeese();
         game.saves.current.setGeese (newTotal);
         game.geeseCounter.add (amount);
      }

      // confetti for 2.5 seconds after a win
      if (resultShown
            && finishResponse != null
            && finishResponse.getWld() == 0)
      {
         // confettiSpawnTimer is total time since the result. Bursts come every 0.15 for 2.5
         // seconds, about 16 bursts of two pieces. Subtracting 0.15 instead of zeroing keeps the
         // remainder, so a long frame loses no time.
         confettiSpawnTimer += delta;
         if (confettiSpawnTimer < 2.5f)
         {
            confettiTimer += delta;
            if (confettiTimer > 0.15f)
            {
               confettiTimer -= 0.15f;

               // Uses lastScrollX so spawns follow the scroll. The ±(580 + 60) offset puts them
               // beside the box, jittered by ±50.
               float endX = game.runner.panelWidth + (game.viewWidth-game.runner.panelWidth) / 2 + lastScrollX; // center in the area right of the side panel
               game.effects.confetti().spawn(endX - 580 - 60 - J.h_2.k(-50,50), -50, J.h_2.k(80,100), 1.4f, 2.1f);
               game.effects.confetti().spawn(endX + 580 + 60 + J.h_2.k(-50,50), -50, J.h_2.k(80,100), 1.4f, 2.1f);
            }
         }
      }
    
      if (mapShown)
      {
         meterTimer += delta;
         // Each count spans one second.
         float lerpAlpha = meterTimer/1f;
         if (lerpAlpha > 1) lerpAlpha = 1;
         float eased = J.f_2.a.a(lerpAlpha);

         // The int cast truncates toward zero. Old 10, new 3 and eased 0.5 give 10 + (int)(-3.5) =
         // 7. The snap at 1 guarantees the exact end value.
         mapRankDisplay = mapRankOld + (int)((mapRankNew - mapRankOld) * eased);
         if (lerpAlpha == 1) mapRankDisplay = mapRankNew;
         
         // Ticks and plays a sound only when the shown number changes. Pitch rises from 0.9 to 1.4
         // over the count.
         if (mapRankDisplay != mapRankShown)
         {
            mapRankText.J0 (mapRankDisplay+1);
            mapRankText.A0();
            mapRankRow.k (a_2.o (a_2.m (1.1f,1.1f, 0.1f), a_2.m (1,1, 0.1f))); // quick tick
            game.sounds.playWithPitch ("rank_counter", false, 0.6f, 0.9f + lerpAlpha*0.5f);
         }
         mapRankShown = mapRankDisplay;

         if (meterTimer >= 0.2f && !typingCueA){
            typingCueA = true;
            this.game.sounds.play("typing", true);
         }
         if (meterTimer >= 0.4f && !typingCueB){
            typingCueB = true;
            this.game.sounds.play("typing", true);
         }
      }
      
/*
ELO COUNTER
*/

      if (resultShown)
      {
         eloDelayTimer += delta;

         // Matches the 0.4 reveal delay of the ELO row; the versus counter below matches its 0.6.
         if (eloDelayTimer > 0.4f)
         {
            eloCountTimer += delta;

            float lerpAlpha = eloCountTimer/1f;
            if (lerpAlpha > 1) lerpAlpha = 1;
            float eased = J.f_2.a.a(lerpAlpha);
   
            eloDisplay = eloOld + (int)((eloNew - eloOld) * eased);
            if (lerpAlpha == 1) eloDisplay = eloNew;
            
            if (eloDisplay != eloShown)
            {
               eloText.J0(eloDisplay);
               eloText.A0();
               eloRow.k (a_2.o (a_2.m (1.1f,1.1f, 0.1f), a_2.m (1,1, 0.1f))); // quick tick
               game.sounds.playWithPitch ("rank_counter", false, 0.6f, 0.9f + lerpAlpha*0.5f);
            }
            eloShown = eloDisplay;
         }
         
         if (eloDelayTimer > 0.6f)
         {
            rankCountTimer += delta;
            float lerpAlpha = rankCountTimer/1f;
            if (lerpAlpha > 1) lerpAlpha = 1;
            float eased = J.f_2.a.a(lerpAlpha);
   
            versusRankDisplay = versusRankOld + (int)((versusRankNew - versusRankOld) * eased);
            if (lerpAlpha == 1) versusRankDisplay = versusRankNew;
            
            if (versusRankDisplay != versusRankShown)
            {
               rankText.J0(versusRankDisplay+1);
               rankText.A0();
               rankRow.k (a_2.o (a_2.m (1.1f,1.1f, 0.1f), a_2.m (1,1, 0.1f))); // quick tick
               game.sounds.playWithPitch ("rank_counter", false, 0.6f, 0.9f + lerpAlpha*0.5f);
            }
            versusRankShown = versusRankDisplay;
         }

         if (eloDelayTimer >= 0.2f && !typingCueC){
            typingCueC = true;
            this.game.sounds.play("typing", true);
         }
         if (eloDelayTimer >= 0.4f && !typingCueD){
            typingCueD = true;
            this.game.sounds.play("typing", true);
         }
         if (eloDelayTimer >= 0.6f && !typingCueE){
            typingCueE = true;
            this.game.sounds.play("typing", true);
         }
      }
   }
   
   /**
    * Ignored once closed. Puts the message where the waiting text sits for the current mode.
    */
   public void showError()
   {
      if (!active) return;
      
      if (practiceMode)
      {
         statusText.I0("Something went wrong...");
         statusText.A0();
         panelGroup.y0 (statusText);
         statusText.l0(
            panelGroup.J()/2 - statusText.J()/2,
            panelGroup.z() - 120   + 8  - 5
         );
      }
      else
      {
         statusText.I0 ("Something went wrong...");
         statusText.A0();
         panelGroup.y0 (statusText);
         statusText.l0(
            panelGroup.J()/2 - statusText.J()/2,
            panelGroup.z() - 120   + 8   
         );
      }
   }
   
}
