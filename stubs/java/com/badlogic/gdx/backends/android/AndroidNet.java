/*
 * Passes network calls straight through; openURI starts the intent on the calling thread and
 * learns of failure only from ActivityNotFoundException, where libGDX's backend checks the package
 * manager first and posts to the UI thread.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.net.NetJavaServerSocketImpl;
import com.badlogic.gdx.net.NetJavaSocketImpl;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

/**
 * Part of the Android backend stand-in: HTTP through libGDX's NetJavaImpl, sockets through its
 * java.net sockets, and openURI as an ACTION_VIEW intent.
 */
public class AndroidNet implements Net {
	private final Activity activity;
	private final NetJavaImpl netJavaImpl = new NetJavaImpl();

	AndroidNet(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void sendHttpRequest(HttpRequest httpRequest, HttpResponseListener httpResponseListener) {
		netJavaImpl.sendHttpRequest(httpRequest, httpResponseListener);
	}

	@Override
	public void cancelHttpRequest(HttpRequest httpRequest) {
		netJavaImpl.cancelHttpRequest(httpRequest);
	}

	@Override
	public ServerSocket newServerSocket(Protocol protocol, String hostname, int port, ServerSocketHints hints) {
		return new NetJavaServerSocketImpl(protocol, hostname, port, hints);
	}

	@Override
	public ServerSocket newServerSocket(Protocol protocol, int port, ServerSocketHints hints) {
		return new NetJavaServerSocketImpl(protocol, port, hints);
	}

	@Override
	public Socket newClientSocket(Protocol protocol, String host, int port, SocketHints hints) {
		return new NetJavaSocketImpl(protocol, host, port, hints);
	}

	@Override
	public boolean openURI(String URI) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URI)));
			return true;
		} catch (ActivityNotFoundException ex) {
			return false;
		}
	}
}
