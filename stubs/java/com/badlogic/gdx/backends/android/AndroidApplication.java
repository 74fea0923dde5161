/*
 * Drives the listener from Handler posts on the main looper, so create, resize, posted runnables,
 * input and render all run on the UI thread, whereas libGDX's Android backend runs them on the
 * GLSurfaceView's own render thread.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.SharedLibraryLoader;

/**
 * A stand-in of libGDX's Android backend (the real one needs a GL surface and Android native
 * libraries, which Robolectric doesn't have); it is not libGDX's class. An Activity that is the
 * libGDX Application: {@link #initialize} sets Gdx.app, graphics, input, files, net, audio and gl,
 * loads libGDX's desktop natives (Pixmap and buffers), and runs the listener on the main looper:
 * create and resize at the first frame, then render every {@value #FRAME_MS} ms (a Handler posting
 * itself), resize when the content view's size changes, pause, resume and dispose with the activity.
 * Graphics is the content view's size with a no-op GL20 renderer; input is the content view's
 * touches and the activity's keys; internal files are the app's assets, local files its files dir;
 * preferences are SharedPreferences; net is libGDX's NetJavaImpl, openURI an ACTION_VIEW intent;
 * audio plays nothing.
 */
public class AndroidApplication extends Activity implements Application {
	/** Time between two frames, in ms of the main looper's clock. */
	public static final int FRAME_MS = 16;

	protected AndroidGraphics graphics;
	protected AndroidInput input;
	protected AndroidFiles files;
	protected AndroidNet net;
	protected Audio audio;
	protected ApplicationListener listener;
	protected Handler handler;
	protected View view;
	protected final Array<Runnable> runnables = new Array<>();
	protected final Array<Runnable> executedRunnables = new Array<>();
	protected final Array<LifecycleListener> lifecycleListeners = new Array<>();
	protected int logLevel = LOG_INFO;
	protected ApplicationLogger applicationLogger = new AndroidApplicationLogger();
	private Clipboard clipboard;

	private boolean created;
	private boolean paused;
	private boolean looping;
	private boolean destroyed;
	private int lastWidth = -1, lastHeight = -1;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!looping) return;
			runFrame();
			if (looping) handler.postDelayed(this, FRAME_MS);
		}
	};

	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		new SharedLibraryLoader().load("gdx");
		this.listener = listener;
		handler = new Handler(Looper.getMainLooper());
		view = new View(this);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		graphics = new AndroidGraphics(view);
		input = new AndroidInput(graphics);
		files = new AndroidFiles(this);
		net = new AndroidNet(this);
		audio = NoOp.of(Audio.class);
		view.setOnTouchListener((v, event) -> {
			input.onTouch(event);
			return true;
		});
		setContentView(view);
		view.requestFocus();
		setGdx();
		startLoop();
	}

	private void setGdx() {
		Gdx.app = this;
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.files = files;
		Gdx.net = net;
		Gdx.audio = audio;
		Gdx.gl = graphics.gl20;
		Gdx.gl20 = graphics.gl20;
		// GL ES 3 is never offered: gl30, gl31 and gl32 are set to null on every call, where
		// libGDX fills Gdx.gl30 once its configuration asks for GL ES 3 and the device supports
		// it.
		Gdx.gl30 = null;
		Gdx.gl31 = null;
		Gdx.gl32 = null;
	}

	private void startLoop() {
		if (looping || handler == null || destroyed) return;
		looping = true;
		graphics.resetDeltaTime();
		handler.post(frame);
	}

	private void stopLoop() {
		looping = false;
		if (handler != null) handler.removeCallbacks(frame);
	}

	/** One frame: create (first time), resize on a size change, queued runnables, input, render. */
	private void runFrame() {
		setGdx();
		int width = graphics.getWidth();
		int height = graphics.getHeight();
		if (!created) {
			listener.create();
			listener.resize(width, height);
			lastWidth = width;
			lastHeight = height;
			created = true;
		} else if (width != lastWidth || height != lastHeight) {
			lastWidth = width;
			lastHeight = height;
			listener.resize(width, height);
		}
		graphics.update();
		synchronized (runnables) {
			executedRunnables.clear();
			executedRunnables.addAll(runnables);
			runnables.clear();
		}
		// Runnables posted from other threads run here on the main looper between frames, not on a
		// GL thread before render as in libGDX.
		for (Runnable runnable : executedRunnables) runnable.run();
		input.processEvents();
		// render runs only when graphics reports a render request or a posted runnable ran in this
		// frame; libGDX's backend, rendering continuously by default, calls render on every frame
		// it draws.
		if (graphics.takeRenderRequest() || executedRunnables.size > 0) listener.render();
	}

	@Override
	protected void onPause() {
		stopLoop();
		if (created && !paused) {
			paused = true;
			synchronized (lifecycleListeners) {
				for (LifecycleListener l : lifecycleListeners) l.pause();
			}
			listener.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listener == null) return;
		setGdx();
		if (created && paused) {
			paused = false;
			synchronized (lifecycleListeners) {
				for (LifecycleListener l : lifecycleListeners) l.resume();
			}
			listener.resume();
		}
		startLoop();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		stopLoop();
		if (created) {
			synchronized (lifecycleListeners) {
				for (LifecycleListener l : lifecycleListeners) l.dispose();
			}
			listener.dispose();
			created = false;
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (input != null && input.onKey(event)) return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public ApplicationListener getApplicationListener() {
		return listener;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public Input getInput() {
		return input;
	}

	@Override
	public Files getFiles() {
		return files;
	}

	@Override
	public Net getNet() {
		return net;
	}

	@Override
	public void log(String tag, String message) {
		if (logLevel >= LOG_INFO) applicationLogger.log(tag, message);
	}

	@Override
	public void log(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_INFO) applicationLogger.log(tag, message, exception);
	}

	@Override
	public void error(String tag, String message) {
		if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message);
	}

	@Override
	public void error(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message, exception);
	}

	@Override
	public void debug(String tag, String message) {
		if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message);
	}

	@Override
	public void debug(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message, exception);
	}

	@Override
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	@Override
	public void setApplicationLogger(ApplicationLogger applicationLogger) {
		this.applicationLogger = applicationLogger;
	}

	@Override
	public ApplicationLogger getApplicationLogger() {
		return applicationLogger;
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public int getVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public long getJavaHeap() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	@Override
	public long getNativeHeap() {
		return Debug.getNativeHeapAllocatedSize();
	}

	@Override
	public Preferences getPreferences(String name) {
		return new AndroidPreferences(getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	@Override
	public Clipboard getClipboard() {
		if (clipboard == null) {
			final ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard = new Clipboard() {
				@Override
				public boolean hasContents() {
					return manager.hasPrimaryClip();
				}

				@Override
				public String getContents() {
					ClipData clip = manager.getPrimaryClip();
					if (clip == null || clip.getItemCount() == 0) return null;
					CharSequence text = clip.getItemAt(0).getText();
					return text == null ? null : text.toString();
				}

				@Override
				public void setContents(String contents) {
					manager.setPrimaryClip(ClipData.newPlainText("", contents));
				}
			};
		}
		return clipboard;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		synchronized (runnables) {
			runnables.add(runnable);
		}
		if (graphics != null) graphics.requestRendering();
	}

	@Override
	public void exit() {
		if (handler != null) handler.post(this::finish);
		else finish();
	}

	@Override
	public void addLifecycleListener(LifecycleListener listener) {
		synchronized (lifecycleListeners) {
			lifecycleListeners.add(listener);
		}
	}

	@Override
	public void removeLifecycleListener(LifecycleListener listener) {
		synchronized (lifecycleListeners) {
			lifecycleListeners.removeValue(listener, true);
		}
	}

	/** Logs through android.util.Log. */
	static class AndroidApplicationLogger implements ApplicationLogger {
		@Override
		public void log(String tag, String message) {
			Log.i(tag, message);
		}

		@Override
		public void log(String tag, String message, Throwable exception) {
			Log.i(tag, message, exception);
		}

		@Override
		public void error(String tag, String message) {
			Log.e(tag, message);
		}

		@Override
		public void error(String tag, String message, Throwable exception) {
			Log.e(tag, message, exception);
		}

		@Override
		public void debug(String tag, String message) {
			Log.d(tag, message);
		}

		@Override
		public void debug(String tag, String message, Throwable exception) {
			Log.d(tag, message, exception);
		}
	}
}
