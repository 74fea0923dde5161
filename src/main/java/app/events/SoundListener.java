/*
 * Callbacks fired when the music or the sound setting is toggled.
 */
package app.events;

public interface SoundListener { void onMusicToggle(); void onSoundToggle(); }
