package app.game;

import com.renneno.tap.tap.goose.premium.json.communication.JChangeNameRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JFindMatchRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JFinishMatchRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JGetMapRankingRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JGetRankingRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusRankingRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JRecoverSaveRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JSaveStateUpload;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayRequest;

import com.badlogic.gdx.utils.Pool;

/**
 * Sends each request as JSON to the game server (net.Client over Gdx.net) and queues every answer,
 * or its failure marker, into ResponseDispatcher under the answer's type.
 **/
public class RequestSender 
{
	private String serverUrl;
	private int timeoutMs = 3000;
	private float retryDelay = 0f;
	
	
	/**
	 * Inner class, so release() returns the entry to the pool of the sender that created it.
	 */
	public class PoolEntry
	{
		public void release()
		{
			itemPool.free( this );
		}
	}
	
	
	/**
	 * ResponseDispatcher releases these entries after dispatching their responses.
	 */
	private Pool<PoolEntry> itemPool = new Pool<PoolEntry>()
	{
		@Override
		protected PoolEntry newObject() 
		{
			return new PoolEntry();
		}
	};

	private net.Client client;

	public int pendingRequests = 0;
	public int completedRequests = 0;
	public int failedRequests = 0;

	/**
	 * Ids of the latest ranking request of each kind. An answer queued under an older id is
	 * dropped by ResponseDispatcher.
	 */
	public int rankingRequestId = 0;
	public int versusRankingRequestId = 0;
	public int mapRankingRequestId = 0;

	/**
	 * Salt of the replay hash (JVersusReplay.hashLong); the stand-in server doesn't check the hash.
	 */
	public static final int REPLAY_SALT = 12;
	
	private GameScreen game;
	
	public RequestSender( GameScreen game )
	{
		this.game = game;
		client = new net.Client();
	}
	
	
	public void selectServer()
	{
		// WebGL has its own address; every other platform takes the system property goose.server,
		// which defaults to a server on this machine.
		if ( game.isWebGl() )
		{
			serverUrl = "https://backend.example/webglgame";
		}
		else
		{
			serverUrl = System.getProperty( "goose.server", "http://127.0.0.1:8080" );
		}
	}


	/**
	 * Posts the request as JSON to serverUrl/type. The answer is queued into ResponseDispatcher
	 * with mode (handed to its handler) and id (checked against the ranking ids above).
	 */
	private void send( final String type, Object request, Class<?> requestClass, final int mode, final int id )
	{
		final PoolEntry entry = itemPool.obtain();
		pendingRequests++;
		String json = game.stageController.config.toJson( request, requestClass );
		client.post( serverUrl, type, json, timeoutMs, new net.Client.Listener()
		{
			@Override
			public void onResult( String data )
			{
				pendingRequests--;
				if ( net.Client.FAILED.equals( data ) || net.Client.SERVER_ERROR.equals( data ) || net.Client.CANCELLED.equals( data ) )
					failedRequests++;
				else
					completedRequests++;
				game.responseDispatcher.enqueue( type, data, mode, id, entry );
			}
		} );
	}
	
	
	/**
	 * Asks the server for the save that belongs to the given recovery code (recover_save).
	 */
	public void requestLogin( String name )
	{
		JRecoverSaveRequest request = new JRecoverSaveRequest();
		request.setPk( game.stageController.menuView.getPk() );
		request.setRecovery_code( name );
		request.setVersion( 12 );
		send( "recover_save", request, JRecoverSaveRequest.class, 0, 0 );
	}


	public void requestRanking( int type, int start, int end )
	{
		JGetRankingRequest request = new JGetRankingRequest();
		request.setPk( game.stageController.menuView.getPk() );
		request.setType( type );
		request.setRank_start( start );
		request.setRank_end( end );
		request.setVersion( 12 );
		send( "get_ranking", request, JGetRankingRequest.class, type, ++rankingRequestId );
	}
	
	
	public void requestVersusRanking( int type, int start, int end, long sort )
	{
		JGetVersusRankingRequest request = new JGetVersusRankingRequest();
		request.setPk( game.stageController.menuView.getPk() );
		request.setType( type );
		request.setRank_start( start );
		request.setRank_end( end );
		request.setSort( (int) sort );
		request.setVersion( 12 );
		send( "get_versus_ranking", request, JGetVersusRankingRequest.class, type, ++versusRankingRequestId );
	}
	
	
	public void requestMapRanking( int mode, int start, int limit, long seed )
	{
		JGetMapRankingRequest request = new JGetMapRankingRequest();
		request.setPk( game.stageController.menuView.getPk() );
		request.setMap_ranking_type( mode );
		request.setMap_seed( seed );
		request.setRank_start( start );
		request.setRank_end( limit );
		request.setVersion( 12 );
		send( "get_versus_map_ranking", request, JGetMapRankingRequest.class, mode, ++mapRankingRequestId );
	}
	
	
	public void requestVersus( int type, int start, int end )
	{
		JGetVersusRequest request = new JGetVersusRequest();
		request.setPk( game.stageController.menuView.getPk() );
		request.setMap_ranking_type( type );
		request.setMap_selected_last( game.versusScreen.selectedSeed );
		request.setRank_start( start );
		request.setRank_end( end );
		request.setVersion( 12 );
		send( "get_versus", request, JGetVersusRequest.class, type, 0 );
	}

	/**
	 * Starts a versus match: the restart transition runs (practice is its fast mode, which builds
	 * the match locally); a real match then asks for opponents with requestMatch() once the
	 * transition is loading.
	 */
	public void requestMatch( boolean practice )
	{
		game.levelTransition.beginRestartTransition( practice );
	}

	/**
	 * Asks for opponents on the selected map in the selected mode (find_match). The answer is used
	 * only while the transition is loading.
	 */
	public void requestMatch()
	{
		JFindMatchRequest request = new JFindMatchRequest();
		request.setPk( game.stageController.menuView.getPk() );
		request.setMatch_mode( game.versusScreen.selectedMode );
		request.setSeed( game.versusMatch.mapData.getSeed() );
		request.setVersion( 12 );
		send( "find_match", request, JFindMatchRequest.class, 0, 0 );
	}


	public int replaySalt()
	{
		return REPLAY_SALT;
	}


	public void sendReplay( JSubmitReplayRequest request )
	{
		send( "submit_replay", request, JSubmitReplayRequest.class, 0, 0 );
	}


	public void sendFinishMatch( JFinishMatchRequest request )
	{
		send( "finish_match", request, JFinishMatchRequest.class, 0, 0 );
	}


	public void requestChangeName( String name )
	{
		JChangeNameRequest request = new JChangeNameRequest();
		request.setPk( game.stageController.menuView.getPk() );
		request.setName( name );
		request.setVersion( 12 );
		send( "change_name", request, JChangeNameRequest.class, 0, 0 );
	}
	
	
	/**
	 * Uploads the save, events included (upload_save).
	 */
	public void saveState( boolean forced )
	{
		JSaveStateUpload upload = new JSaveStateUpload();
		upload.setSave( game.stageController.menuView.getSaveState() );
		upload.setVersion( 12 );
		send( "upload_save", upload, JSaveStateUpload.class, forced ? 1 : 0, 0 );
	}
}
