package com.badlogic.gdx.backends.android;

/**
 * Stand-in of libGDX's Android backend configuration (the real backend can't run under Robolectric).
 * The launcher sets none of its settings and the stand-in renders nothing, so it holds none.
 */
public class AndroidApplicationConfiguration {
}
