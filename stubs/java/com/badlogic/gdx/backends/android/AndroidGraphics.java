/*
 * Serves libGDX Graphics queries from the view and its display metrics alone; unlike libGDX's
 * Android backend, nothing here is read from a GL context.
 */
package com.badlogic.gdx.backends.android;

import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.badlogic.gdx.AbstractGraphics;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Cursor.SystemCursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.GL31;
import com.badlogic.gdx.graphics.GL32;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.GLVersion;

/**
 * Part of the Android backend stand-in: the content view's size (the display's while it is not laid
 * out), the safe insets of its display cutout, frame time and frame rate, and the no-op GL20
 * renderer of {@link NoOp#gl20()}. There is no GL 3.
 */
public class AndroidGraphics extends AbstractGraphics {
	private final View view;
	private final DisplayMetrics metrics;
	final GL20 gl20 = NoOp.gl20();
	/**
	 * This version is fixed, while libGDX's backend builds it from the driver's GL_VERSION,
	 * GL_VENDOR and GL_RENDERER strings.
	 */
	private final GLVersion glVersion =
			new GLVersion(Application.ApplicationType.Android, "OpenGL ES 2.0 stand-in", "stand-in", "no-op");

	private long lastFrameTime = -1;
	private float deltaTime;
	private long frameId;
	private long frameStart = SystemClock.uptimeMillis();
	private int frames;
	private int fps;
	private volatile boolean continuous = true;
	private volatile boolean renderRequested = true;

	AndroidGraphics(View view) {
		this.view = view;
		this.metrics = view.getResources().getDisplayMetrics();
	}

	/** Counts one frame; called by the frame before render. */
	void update() {
		long time = SystemClock.uptimeMillis();
		// The clock counts milliseconds, so delta time moves in whole milliseconds; libGDX's
		// backend measures it with System.nanoTime.
		deltaTime = lastFrameTime < 0 ? 0 : (time - lastFrameTime) / 1000f;
		lastFrameTime = time;
		frameId++;
		frames++;
		if (time - frameStart >= 1000) {
			fps = frames;
			frames = 0;
			frameStart = time;
		}
	}

	/** After a pause the first frame's delta time is 0. */
	void resetDeltaTime() {
		lastFrameTime = -1;
	}

	/** Whether the next frame renders: always when continuous, else once per request. */
	boolean takeRenderRequest() {
		boolean render = continuous || renderRequested;
		renderRequested = false;
		return render;
	}

	@Override
	public boolean isGL30Available() {
		return false;
	}

	@Override
	public boolean isGL31Available() {
		return false;
	}

	@Override
	public boolean isGL32Available() {
		return false;
	}

	@Override
	public GL20 getGL20() {
		return gl20;
	}

	@Override
	public GL30 getGL30() {
		return null;
	}

	@Override
	public GL31 getGL31() {
		return null;
	}

	@Override
	public GL32 getGL32() {
		return null;
	}

	/**
	 * The argument is ignored, while libGDX's backend stores the given GL20 and uses it from then
	 * on.
	 */
	@Override
	public void setGL20(GL20 gl20) {
	}

	@Override
	public void setGL30(GL30 gl30) {
	}

	@Override
	public void setGL31(GL31 gl31) {
	}

	@Override
	public void setGL32(GL32 gl32) {
	}

	@Override
	public int getWidth() {
		return view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
	}

	@Override
	public int getHeight() {
		return view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
	}

	@Override
	public int getBackBufferWidth() {
		return getWidth();
	}

	@Override
	public int getBackBufferHeight() {
		return getHeight();
	}

	private DisplayCutout cutout() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null;
		WindowInsets insets = view.getRootWindowInsets();
		return insets == null ? null : insets.getDisplayCutout();
	}

	@Override
	public int getSafeInsetLeft() {
		DisplayCutout cutout = cutout();
		return cutout == null ? 0 : cutout.getSafeInsetLeft();
	}

	@Override
	public int getSafeInsetTop() {
		DisplayCutout cutout = cutout();
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}

	@Override
	public int getSafeInsetBottom() {
		DisplayCutout cutout = cutout();
		return cutout == null ? 0 : cutout.getSafeInsetBottom();
	}

	@Override
	public int getSafeInsetRight() {
		DisplayCutout cutout = cutout();
		return cutout == null ? 0 : cutout.getSafeInsetRight();
	}

	@Override
	public long getFrameId() {
		return frameId;
	}

	@Override
	public float getDeltaTime() {
		return deltaTime;
	}

	@Override
	public int getFramesPerSecond() {
		return fps;
	}

	@Override
	public GraphicsType getType() {
		return GraphicsType.AndroidGL;
	}

	@Override
	public GLVersion getGLVersion() {
		return glVersion;
	}

	@Override
	public float getPpiX() {
		return metrics.xdpi;
	}

	@Override
	public float getPpiY() {
		return metrics.ydpi;
	}

	@Override
	public float getPpcX() {
		return metrics.xdpi / 2.54f;
	}

	@Override
	public float getPpcY() {
		return metrics.ydpi / 2.54f;
	}

	@Override
	public float getDensity() {
		return metrics.density;
	}

	@Override
	public boolean supportsDisplayModeChange() {
		return false;
	}

	@Override
	public Monitor getPrimaryMonitor() {
		return new Monitor(0, 0, "Primary Monitor") {};
	}

	@Override
	public Monitor getMonitor() {
		return getPrimaryMonitor();
	}

	@Override
	public Monitor[] getMonitors() {
		return new Monitor[] {getPrimaryMonitor()};
	}

	@Override
	public DisplayMode[] getDisplayModes() {
		return new DisplayMode[] {getDisplayMode()};
	}

	@Override
	public DisplayMode[] getDisplayModes(Monitor monitor) {
		return getDisplayModes();
	}

	@Override
	public DisplayMode getDisplayMode() {
		return new DisplayMode(metrics.widthPixels, metrics.heightPixels, 60, 32) {};
	}

	@Override
	public DisplayMode getDisplayMode(Monitor monitor) {
		return getDisplayMode();
	}

	@Override
	public boolean setFullscreenMode(DisplayMode displayMode) {
		return false;
	}

	@Override
	public boolean setWindowedMode(int width, int height) {
		return false;
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void setUndecorated(boolean undecorated) {
	}

	@Override
	public void setResizable(boolean resizable) {
	}

	@Override
	public void setVSync(boolean vsync) {
	}

	@Override
	public void setForegroundFPS(int fps) {
	}

	@Override
	public BufferFormat getBufferFormat() {
		// These values are fixed, while libGDX's backend reports the EGL config it actually chose.
		return new BufferFormat(8, 8, 8, 0, 16, 0, 0, false);
	}

	@Override
	public boolean supportsExtension(String extension) {
		// This is always false, while libGDX's backend looks the name up in the driver's GL
		// extensions string.
		return false;
	}

	@Override
	public void setContinuousRendering(boolean isContinuous) {
		continuous = isContinuous;
		renderRequested = true;
	}

	@Override
	public boolean isContinuousRendering() {
		return continuous;
	}

	@Override
	public void requestRendering() {
		renderRequested = true;
	}

	@Override
	public boolean isFullscreen() {
		return true;
	}

	@Override
	public Cursor newCursor(Pixmap pixmap, int xHotspot, int yHotspot) {
		return null;
	}

	@Override
	public void setCursor(Cursor cursor) {
	}

	@Override
	public void setSystemCursor(SystemCursor systemCursor) {
	}
}
