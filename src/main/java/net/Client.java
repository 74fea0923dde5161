package net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;

/**
 * The game server's HTTP client: posts one request's JSON to {@code <serverUrl>/<type>} through
 * Gdx.net and hands the answer's body, or a failure marker, to the listener. The listener runs on
 * the network thread, so it must only queue the answer (ResponseDispatcher dispatches it on the
 * game's thread).
 */
public class Client
{
	/** No answer: no server, no connection, a timeout or a status other than 2xx and 5xx. */
	public static final String FAILED = "failed";
	/** The server answered with a 5xx status. */
	public static final String SERVER_ERROR = "server_error";
	/** The request was cancelled before it was answered. */
	public static final String CANCELLED = "cancelled";

	public interface Listener
	{
		/** Gets the answer's body, or FAILED, SERVER_ERROR or CANCELLED. */
		void onResult( String data );
	}


	public void post( String serverUrl, String type, String json, int timeoutMs, final Listener listener )
	{
		if ( serverUrl == null || Gdx.net == null )
		{
			listener.onResult( FAILED );
			return;
		}

		Net.HttpRequest request = new HttpRequestBuilder().newRequest()
				.method( Net.HttpMethods.POST )
				.url( serverUrl + "/" + type )
				.timeout( timeoutMs )
				.header( "Content-Type", "application/json; charset=utf-8" )
				.content( json )
				.build();

		Gdx.net.sendHttpRequest( request, new Net.HttpResponseListener()
		{
			@Override
			public void handleHttpResponse( Net.HttpResponse response )
			{
				int status = response.getStatus().getStatusCode();
				if ( status >= 200 && status < 300 )
				{
					listener.onResult( response.getResultAsString() );
				}
				else if ( status >= HttpStatus.SC_INTERNAL_SERVER_ERROR )
				{
					listener.onResult( SERVER_ERROR );
				}
				else
				{
					listener.onResult( FAILED );
				}
			}

			@Override
			public void failed( Throwable t )
			{
				listener.onResult( FAILED );
			}

			@Override
			public void cancelled()
			{
				listener.onResult( CANCELLED );
			}
		} );
	}
}
