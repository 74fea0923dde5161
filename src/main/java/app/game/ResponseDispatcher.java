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

import app.ui.Notice;
import graphics.Color;
import random.MathUtil;
import util.Array2;
import util.IntList;

/**
 * Queues responses as five parallel lists, where index i in each describes one response. They are
 * handled in a batch by dispatchPending().
 */
public class ResponseDispatcher 
{
	/**
	 * Guards all five lists. dispatchPending() holds it for the whole pass, so handlers run under
	 * the lock.
	 */
	private final Object lock = new Object();
	private Array2<String> pendingTypes = new Array2<String>();
	private Array2<String> pendingData = new Array2<String>();
	private IntList pendingRetries = new IntList();
	private IntList pendingMatchIds = new IntList();
	private Array2<RequestSender.PoolEntry> pendingCallbacks = new Array2<RequestSender.PoolEntry>();

	private Game game;
	
	public ResponseDispatcher( Game game )
	{
		this.game = game;
	}
	
	
	/**
	 * Unlike the other handlers, this one shows a notice both on a failure marker and on JSON that
	 * does not parse.
	 */
	private void handleSaveState( String data, int retries )
	{
		// Null, empty, "failed", "server_error" and "cancelled" all mean no usable response.
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			Notice.show( "Failed...", game.noticeFont, game.viewport.worldWidth(), game.width / 2f, 50f, Color.RED );
			return;
		}
		
		JSaveState state = null;
		try
		{
			state = game.data.json.parse( JSaveState.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		
		if ( state != null )
		{
			game.data.profile.loadState( state );		
		}
		else
		{
			Notice.show( "Failed...", game.noticeFont, game.viewport.worldWidth(), game.width / 2f, 50f, Color.RED );
		}
	}

	
	private void handleChangeName( String data, int retries )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JChangeNameResponse result = null;
		try
		{
			result = game.data.json.parse( JChangeNameResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}

		if ( result != null )
		{
			try
			{
				// Exceptions from the screen are swallowed so the dispatch loop still reaches the
				// remaining responses and the clears.
				game.leaderboardScreen.showNameResult( result.getName(), result.getResult() );
			}
			catch ( Exception ex )
			{
				
			}
		}		
	}
	
	
	private void handleGetRanking( String data, int retries )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JGetRankingResponse result = null;
		try
		{
			result = game.data.json.parse( JGetRankingResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}

		if ( result != null )
		{
			try
			{
				game.leaderboardScreen.setRanking( result, retries );
				game.rankHud.setRank( result.getPlayer_rank(), false );
				game.rankHud.rankUpdated = true;
			}
			catch ( Exception ex )
			{
				
			}
		}		
	}

	
	private void handleUploadSave( String data, int retries )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		// "deleted" is checked before parsing, because it is not JSON.
		if ( data.equals( "deleted" ))
		{
			game.banned = true;
			game.deletedScreen.show();
			return;
		}
		
		JSaveStateResponse result = null;
		try
		{
			result = game.data.json.parse( JSaveStateResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		
		if ( result == null ) return;
		
		// The recovery code is stored before the "-" check, so it is kept even when the account is
		// banned.
		game.data.profile.setRecoveryCode( result.getRecovery_code() );
		
		if ( result.getRecovery_code().equals( "-" ))
		{
			game.banned = true;
			game.bannedScreen.show();
			return;
		}
		
		game.clock.sync( result.getCurrent_server_time() );
		game.data.profile.setName( result.getName() );
			
		if ( game.leaderboardScreen.active )
		{
			// The field is overwritten only when it already holds text.
			if ( !game.leaderboardScreen.nameField.isEmpty() )
			{
				game.leaderboardScreen.nameField.setText( result.getName() );
			}
		}
		
		// The second argument is true only for a response with retries == 1.
		game.rankHud.setRank( result.getPlayer_rank(), retries == 1 );

		// Lives only ever increase from the server. For example, local 10 and server 260 give diff
		// 250, which is logged as a first purchase when no purchases exist.
		if ( result.getLives_p() > game.data.profile.getLives() )
		{
			int diff = result.getLives_p() - game.data.profile.getLives();
			game.data.profile.setLives( result.getLives_p() );
			game.livesCounter.addLives( diff );
			game.rankHud.refresh();
			if ( game.data.profile.getPurchaseCount() == 0 && diff == 250 )
			{
				game.analytics.logEvent( "buy_lives_250" );
			}
			if ( game.geeseShop.shown ) game.geeseShop.show(); 
		}

		// Logs only the change from no no-ads to no-ads. The flag below then takes the server
		// value either way, including false.
		if ( !game.data.profile.hasNoAds() && result.isHas_no_ads() )
		{
			game.analytics.logEvent( "buy_no_ads" );
			if ( game.mainMenu.visible ) game.mainMenu.updateAdPopup();
			Notice.show( "Ads deactivated!", game.noticeFont, game.viewport.worldWidth(), game.width / 2f, 50f, Color.GREEN );
		}
		
		game.data.profile.setHasNoAds( result.isHas_no_ads() );
		game.purchaseSync.apply( result );
		if ( game.geeseShop.shown ) game.geeseShop.updateLivesButton();

		// versionOutdated can be set only by the first response carrying a version above 12. Later
		// responses leave it alone.
		if ( result.getVersion() > 12 )
		{
			if ( !game.versionChecked )
			{
				game.versionOutdated = true;
			}
		}
		game.versionChecked = true;
	}
	
	
	private void handleGetVersus( String data, int retries )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JGetVersusResponse result = null;
		try
		{
			result = game.data.json.parse( JGetVersusResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{
			game.versusLobby.showVersus( result, retries );
		}
	}
	
	
	private void handleSubmitReplay( String data, int retries )
	{
		// "server_error" is absent here. It falls through to the retry below instead of clearing
		// replayPending.
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "cancelled" ))
		{
			game.matchEnd.replayPending = false;
			return;
		}
		
		boolean force = data.equals( "server_error" ) || MathUtil.chance( 0f );
		if ( force )
		{
			game.matchEnd.retry();
			return;
		}
		
		JSubmitReplayResponse result = null;
		try
		{
			result = game.data.json.parse( JSubmitReplayResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{
			game.matchEnd.showReplayResult( result );
		}
		else game.matchEnd.replayPending = false;
	}
	
	
	private void handleFindMatch( String data, int retries )
	{
		// Set before any check, so it becomes true even for a failed response.
		game.matchState.waitingForMatch = true;
		
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JFindMatchResponse result = null;
		try
		{
			result = game.data.json.parse( JFindMatchResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{	
			// The match starts only when replays are present and the transition is in LOADING.
			// Otherwise the response is dropped.
			if ( result.getVersus_replays() != null && MathUtil.chance( 1f ))
			{
				if ( game.levelTransition.phase == LevelTransition.Phase.LOADING )
				{
					game.matchState.startMatch( result );
					return;
				}
			}
		}	
	}

	
	private void handleFinishMatch( String data, int retries )
	{
		// As in handleSubmitReplay, "server_error" triggers a retry instead of clearing
		// finishPending.
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "cancelled" ))
		{
			game.matchEnd.finishPending = false;
			return;
		}
		
		boolean force = data.equals( "server_error" ) || MathUtil.chance( 0f );
		if ( force )
		{
			game.matchEnd.retry();
			return;
		}
		
		JFinishMatchResponse result = null;
		try
		{
			result = game.data.json.parse( JFinishMatchResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{
			game.matchEnd.showFinish( result );
		}
		else game.matchEnd.finishPending = false;
	}
	
	
	private void handleMapRanking( String data, int retries )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JGetMapRankingResponse result = null;
		try
		{
			result = game.data.json.parse( JGetMapRankingResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{
			try
			{
				game.versusLobby.showMapRanking( result, retries );
			}
			catch ( Exception ex )
			{
				
			}
		}		
	}
	
	
	private void handleVersusRanking( String data, int retries )
	{
		if ( data == null || data.equals( "" ) || data.equals( "failed" ) || data.equals( "server_error" ) || data.equals( "cancelled" ))
		{
			return;
		}
		
		JGetVersusRankingResponse result = null;
		try
		{
			result = game.data.json.parse( JGetVersusRankingResponse.class, data );	
		}
		catch ( Exception ex )
		{
			
		}
		if ( result != null )
		{
			try
			{
				game.versusRanking.showRanking( result, retries );
			}
			catch ( Exception ex )
			{
				
			}
		}		
	}
	
	
	public void dispatchPending()
	{
		synchronized ( lock )
		{
			for ( int i = 0; i < pendingTypes.size; i++ )
			{
				var type = pendingTypes.get( i );
				var data = pendingData.get( i );
				int retries = pendingRetries.get( i );
				int modeId = pendingMatchIds.get( i );

				switch ( type )
				{
					case "change_name" -> handleChangeName( data, retries );
					case "find_match" -> handleFindMatch( data, retries );
					case "recover_save" -> handleSaveState( data, retries );
					// Ranking responses queued under a mode id other than the current one are
					// dropped.
					case "get_ranking" -> { if ( modeId == game.modeIds.rankingMode ) handleGetRanking( data, retries ); }
					case "get_versus_ranking" -> { if ( modeId == game.modeIds.versusRankingMode ) handleVersusRanking( data, retries ); }
					case "get_versus_map_ranking" -> { if ( modeId == game.modeIds.mapRankingMode ) handleMapRanking( data, retries ); }
					case "get_versus" -> handleGetVersus( data, retries );
					case "submit_replay" -> handleSubmitReplay( data, retries );
					case "finish_match" -> handleFinishMatch( data, retries );
					case "upload_save" -> handleUploadSave( data, retries );
					default -> {}
				}

				// Entries may be null. A present entry goes back to its pool after its handler has
				// run.
				RequestSender.PoolEntry entry = pendingCallbacks.get( i );
				if ( entry != null )
				{
					entry.release();
				}
			}
			// Clearing after the loop hands each queued response to its handler exactly once per
			// call.
			pendingTypes.clear();
			pendingData.clear();
			pendingRetries.clear();
			pendingMatchIds.clear();
			pendingCallbacks.clear();
		}
	}
}
