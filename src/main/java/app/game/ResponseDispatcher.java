/*
 * Turns server answers into game state. enqueue appends each answer to five parallel lists under
 * one lock. dispatchPending walks them in arrival order, routes each by its type string to one
 * handler, releases the request's pool entry and clears the lists. Most handlers ignore failure
 * markers and empty bodies and parse the JSON with the stage controller's config; a parse error
 * leaves the result null and the answer is dropped. Ranking answers are handled only when their id
 * matches the latest one held in RequestSender.
 */
package app.game;

import com.renneno.tap.tap.goose.premium.json.JSaveState;
import com.renneno.tap.tap.goose.premium.json.communication.JChangeNameResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JFindMatchResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JFinishMatchResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetMapRankingResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetRankingResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusRankingResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JSaveStateResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayResponse;

import app.events.Checkable;
import app.ui.Notice;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

public class ResponseDispatcher 
{
	/**
	 * Guards all five pending lists; they grow and clear together, so index i refers to the same
	 * answer in every list.
	 */
	private final Object lock = new Object();
	private Array<String> pendingTypes = new Array<String>();
	private Array<String> pendingData = new Array<String>();
	private IntArray pendingModes = new IntArray();
	private IntArray pendingRequestIds = new IntArray();
	/**
	 * Pool entries handed over by RequestSender, released once their answer is handled; a null
	 * entry is skipped.
	 */
	private Array<RequestSender.PoolEntry> pendingCallbacks = new Array<RequestSender.PoolEntry>();

	private GameScreen game;
	
	public ResponseDispatcher( GameScreen game )
	{
		this.game = game;
	}
	
	
	/**
	 * Answer to recover_save: a failure marker, an empty body or JSON that does not parse as
	 * JSaveState shows a red "Failed..." notice; otherwise the downloaded state replaces the local
	 * one.
	 */
	private void handleSaveState( String data, int mode )
	{
		// The null check comes first so the equals calls never run on null.
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			Notice.show( "Failed...", game.mediumFontEntry, game.stage.getRoot(), game.worldWidth / 2f, 50f, Color.RED );
			return;
		}
		
		JSaveState state = null;
		// Parse errors are swallowed; state stays null and reaches the notice branch below.
		try
		{
			state = game.stageController.config.fromJson( JSaveState.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		
		if ( state != null )
		{
			game.stageController.menuView.replaceState( state );		
		}
		else
		{
			Notice.show( "Failed...", game.mediumFontEntry, game.stage.getRoot(), game.worldWidth / 2f, 50f, Color.RED );
		}
	}

	
	/**
	 * Answer to change_name: failures are silent; a parsed answer hands the returned name and
	 * result to the leaderboard screen, and any exception from that screen is swallowed.
	 */
	private void handleChangeName( String data, int mode )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JChangeNameResponse result = null;
		try
		{
			result = game.stageController.config.fromJson( JChangeNameResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}

		if ( result != null )
		{
			try
			{
				game.leaderboardScreen.showNameResult( result.getName(), result.getResult() );
			}
			catch ( Exception ex )
			{
				
			}
		}		
	}
	
	
	/**
	 * Runs only for the newest get_ranking request. mode is the requested ranking type, passed to
	 * the leaderboard; the player's rank goes to the nest panel with false as its second argument,
	 * and the rank is marked dirty.
	 */
	private void handleGetRanking( String data, int mode )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JGetRankingResponse result = null;
		try
		{
			result = game.stageController.config.fromJson( JGetRankingResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}

		if ( result != null )
		{
			try
			{
				game.leaderboardScreen.setRanking( result, mode );
				game.nestPanel.setRank( result.getPlayer_rank(), false );
				game.nestPanel.rankDirty = true;
			}
			catch ( Exception ex )
			{
				
			}
		}		
	}

	
	/**
	 * Answer to upload_save. A literal "deleted" body marks the game as banned and shows the
	 * deleted popup before any JSON parsing.
	 */
	private void handleUploadSave( String data, int mode )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		if ( data.equals( "deleted" ))
		{
			game.banned = true;
			game.accountDeletedPopup.show();
			return;
		}
		
		JSaveStateResponse result = null;
		try
		{
			result = game.stageController.config.fromJson( JSaveStateResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		
		if ( result == null ) return;
		
		// The recovery code is stored before the "-" check, so the banned branch below keeps it
		// too.
		game.stageController.menuView.setRecoveryCode( result.getRecovery_code() );
		
		if ( result.getRecovery_code().equals( "-" ))
		{
			game.banned = true;
			game.accountRecoveredPopup.show();
			return;
		}
		
		game.engagementTracker.recordTime( result.getCurrent_server_time() );
		game.stageController.menuView.setName( result.getName() );
			
		// The name field takes the server's name only while the leaderboard is active and the
		// field already holds text.
		if ( game.leaderboardScreen.active )
		{
			if ( !game.leaderboardScreen.nameField.getText().isEmpty() )
			{
				game.leaderboardScreen.nameField.setText( result.getName() );
			}
		}
		
		// The second argument is true only for the answer to a forced upload (mode 1).
		game.nestPanel.setRank( result.getPlayer_rank(), mode == 1 );

		// Lives can only grow from this answer; a lower server count leaves the local count alone.
		// Example: local 10, server 260 gives diff 250, which logs buy_lives_250 when getIaprev()
		// is 0.
		if ( result.getLives_p() > game.stageController.menuView.getLives() )
		{
			int diff = result.getLives_p() - game.stageController.menuView.getLives();
			game.stageController.menuView.setLives( result.getLives_p() );
			game.nestPanel.refreshCoinCount();
			game.nestPanel.refreshWorldRank();
			if ( game.stageController.menuView.getIaprev() == 0 && diff == 250 )
			{
				game.analytics.logEvent( "buy_lives_250" );
			}
			if ( game.geeseShopPopup.shown ) game.geeseShopPopup.close(); 
		}

		// The event and notice fire only when no-ads goes from false to true; the flag is then
		// copied unconditionally, so it can also be switched back off.
		if ( !game.stageController.menuView.isHasNoAds() && result.isHas_no_ads() )
		{
			game.analytics.logEvent( "buy_no_ads" );
			if ( game.mainMenuScreen.visible ) game.mainMenuScreen.updateAdPopup();
			Notice.show( "Ads deactivated!", game.mediumFontEntry, game.stage.getRoot(), game.worldWidth / 2f, 50f, Color.GREEN );
		}
		
		game.stageController.menuView.setHasNoAds( result.isHas_no_ads() );
		game.purchaseHandler.processReceipts( result );
		if ( game.geeseShopPopup.shown ) game.geeseShopPopup.updateLivesButton();

		// versionOutdated is set only when the first answer to reach this point reports a version
		// above 12; versionChecked is set after every such answer, so later answers never change
		// it.
		if ( result.getVersion() > 12 )
		{
			if ( !game.versionChecked )
			{
				game.versionOutdated = true;
			}
		}
		game.versionChecked = true;
	}
	
	
	/**
	 * Answer to get_versus; mode is the requested map ranking type, passed on to the versus
	 * screen.
	 */
	private void handleGetVersus( String data, int mode )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JGetVersusResponse result = null;
		try
		{
			result = game.stageController.config.fromJson( JGetVersusResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{
			game.versusScreen.showVersusData( result, mode );
		}
	}
	
	
	/**
	 * Null, empty, failed or cancelled answers end the pending replay without a retry.
	 */
	private void handleSubmitReplay( String data, int mode )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "cancelled" ))
		{
			game.matchResultScreen.replayPending = false;
			return;
		}
		
		// randomBoolean(0f) is false, so only a server_error body makes the result screen retry.
		boolean force = data.equals( "server_error" ) || MathUtils.randomBoolean( 0f );
		if ( force )
		{
			game.matchResultScreen.retry();
			return;
		}
		
		JSubmitReplayResponse result = null;
		try
		{
			result = game.stageController.config.fromJson( JSubmitReplayResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		// An answer that does not parse also clears replayPending, the same as a failure.
		if ( result != null )
		{
			game.matchResultScreen.setReplayResponse( result );
		}
		else game.matchResultScreen.replayPending = false;
	}
	
	
	/**
	 * Marks the versus match finished first, so every answer, failed or not, ends the wait.
	 * randomBoolean(1f) is always true, so the match starts only when the answer carries replays
	 * and the transition is still LOADING; otherwise the answer is dropped.
	 */
	private void handleFindMatch( String data, int mode )
	{
		game.versusMatch.finished = true;
		
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JFindMatchResponse result = null;
		try
		{
			result = game.stageController.config.fromJson( JFindMatchResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{	
			if ( result.getVersus_replays() != null && MathUtils.randomBoolean( 1f ))
			{
				if ( game.levelTransition.phase == LevelTransition.Phase.LOADING )
				{
					game.versusMatch.startMatch( result );
					return;
				}
			}
		}	
	}

	
	/**
	 * Mirrors handleSubmitReplay with finishPending: failures end the pending finish, and
	 * server_error asks the result screen to retry.
	 */
	private void handleFinishMatch( String data, int mode )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "cancelled" ))
		{
			game.matchResultScreen.finishPending = false;
			return;
		}
		
		boolean force = data.equals( "server_error" ) || MathUtils.randomBoolean( 0f );
		if ( force )
		{
			game.matchResultScreen.retry();
			return;
		}
		
		JFinishMatchResponse result = null;
		try
		{
			result = game.stageController.config.fromJson( JFinishMatchResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{
			game.matchResultScreen.setFinishResponse( result );
		}
		else game.matchResultScreen.finishPending = false;
	}
	
	
	/**
	 * Runs only for the newest map ranking request; mode is the map ranking type, and exceptions
	 * from buildRanking are swallowed.
	 */
	private void handleMapRanking( String data, int mode )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JGetMapRankingResponse result = null;
		try
		{
			result = game.stageController.config.fromJson( JGetMapRankingResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{
			try
			{
				game.versusScreen.buildRanking( result, mode );
			}
			catch ( Exception ex )
			{
				
			}
		}		
	}
	
	
	/**
	 * Runs only for the newest versus ranking request; mode is the ranking type, and exceptions
	 * from the ranking panel are swallowed.
	 */
	private void handleVersusRanking( String data, int mode )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JGetVersusRankingResponse result = null;
		try
		{
			result = game.stageController.config.fromJson( JGetVersusRankingResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{
			try
			{
				game.versusRankingPanel.setRankingData( result, mode );
			}
			catch ( Exception ex )
			{
				
			}
		}		
	}
	
	
	/**
	 * Called from the network thread with one answer (or its failure marker). It is queued under
	 * the lock, and dispatchPending runs its handler on the game's thread through the game's
	 * pending runnables; the lock is released before that, so the two locks are never nested here.
	 */
	public void enqueue( String type, String data, int mode, int requestId, RequestSender.PoolEntry entry )
	{
		synchronized ( lock )
		{
			pendingTypes.add( type );
			pendingData.add( data );
			pendingModes.add( mode );
			pendingRequestIds.add( requestId );
			pendingCallbacks.add( entry );
		}
		game.addPendingRunnable( new Checkable()
		{
			@Override
			public boolean run()
			{
				dispatchPending();
				return true;
			}
		} );
	}
	
	
	/**
	 * Handles the whole batch while holding the lock, so an enqueue from the network thread waits
	 * until the batch is done. One runnable is queued per answer, but the first drains every
	 * queued answer, so later ones may find the lists empty.
	 */
	public void dispatchPending()
	{
		synchronized ( lock )
		{
			for ( int i = 0; i < pendingTypes.size; i++ )
			{
				var type = pendingTypes.get( i );
				var data = pendingData.get( i );
				int mode = pendingModes.get( i );
				int requestId = pendingRequestIds.get( i );

				switch ( type )
				{
					case "change_name" -> handleChangeName( data, mode );
					case "find_match" -> handleFindMatch( data, mode );
					case "recover_save" -> handleSaveState( data, mode );
					// An answer whose id is no longer the latest issued for its kind is skipped,
					// but its pool entry is still released below.
					case "get_ranking" -> { if ( requestId == game.requestSender.rankingRequestId ) handleGetRanking( data, mode ); }
					case "get_versus_ranking" -> { if ( requestId == game.requestSender.versusRankingRequestId ) handleVersusRanking( data, mode ); }
					case "get_versus_map_ranking" -> { if ( requestId == game.requestSender.mapRankingRequestId ) handleMapRanking( data, mode ); }
					case "get_versus" -> handleGetVersus( data, mode );
					case "submit_replay" -> handleSubmitReplay( data, mode );
					case "finish_match" -> handleFinishMatch( data, mode );
					case "upload_save" -> handleUploadSave( data, mode );
					// Unknown types are ignored and still release their entry.
					default -> {}
				}

				RequestSender.PoolEntry entry = pendingCallbacks.get( i );
				if ( entry != null )
				{
					entry.release();
				}
			}
			// Clearing after the loop and still under the lock keeps the five lists the same
			// length.
			pendingTypes.clear();
			pendingData.clear();
			pendingModes.clear();
			pendingRequestIds.clear();
			pendingCallbacks.clear();
		}
	}
}
