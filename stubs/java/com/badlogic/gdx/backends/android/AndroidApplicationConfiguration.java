package com.badlogic.gdx.backends.android;

/**
 * Stand-in of libGDX's Android backend configuration (the real backend can't run under Robolectric):
 * the settings a launcher sets. This stand-in renders nothing and reads no sensors, so it keeps
 * them only for the launcher's code; {@link #useImmersiveMode} and {@link #useWakelock} are applied.
 */
public class AndroidApplicationConfiguration {
	public int r = 8, g = 8, b = 8, a = 0;
	public int depth = 16, stencil = 0;
	public int numSamples = 0;
	public boolean useAccelerometer = true;
	public boolean useGyroscope = false;
	public boolean useCompass = true;
	public boolean useRotationVectorSensor = false;
	public int touchSleepTime = 0;
	public boolean useWakelock = false;
	public boolean hideStatusBar = true;
	public boolean disableAudio = false;
	public int maxSimultaneousSounds = 16;
	public boolean useImmersiveMode = false;
	public boolean renderUnderCutout = false;
	public boolean useGL30 = false;
}
