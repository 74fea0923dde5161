package app.events;

/** The platform's sound effects player: loads sounds by name and plays them as streams, each command in order. */
public interface SoundPlayer {
    void dispose();
    void resume(int streamId);
    void retryFailedPlays();
    void load(String soundName, String assetPath);
    void setVolume(int streamId, float volume);
    void start();
    void stopAll();
    void pause(int streamId);
    /**
     * Plays the named sound and returns its stream id.
     */
    int  play(String soundName, float volume, float pitch, float pan, boolean loop, boolean retryOnFailure, int priority);
    void pauseAll();
    void resumeAll();
}
