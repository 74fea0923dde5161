package app.game;

import com.renneno.tap.tap.goose.premium.json.communication.JFinishMatchRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayRequest;

import util.Pool;

/** Only {@link #selectServer} has an effect; the request methods do nothing. **/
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
	
	private Game game;
	
	public RequestSender( Game game )
	{
		this.game = game;
		client = new net.Client();
	}
	
	
	public void selectServer()
	{
		// Only WebGL gets a server address; every other platform leaves it null.
		if ( game.isWebGl() )
		{
			serverUrl = "https://backend.example/webglgame";
		}
		else
		{
			serverUrl = null;
		}
	}
	
	
	public void requestLogin( String name )
	{
	}
	
	
	public void requestVersusRanking( int map, int start, int mode, long replayID )
	{
	}
	
	
	public void requestMapRanking( int map, int start, int limit, int mode )
	{
	}
	
	
	public void requestVersus( int timeRun, int timeWindow, int map )
	{
	}

	public void requestMatch()
	{
	}


	public void sendReplay( JSubmitReplayRequest request )
	{
	}


	public void sendFinishMatch( JFinishMatchRequest request )
	{
	}


	public void requestChangeName( String name )
	{
	}
	
	
	public void saveState( boolean forced )
	{
	}
}
