/*
 * Plays named sounds through Android's SoundPool while callers only queue work. Each public call
 * fills a pooled SoundCommand, or a plain Runnable for load and start, and hands it to
 * submitCommand. The worker thread later runs the command, reads or updates soundIds and
 * streamIds, and returns the command to commandPool. play hands back its own id at once, and
 * streamIds maps that id to the real SoundPool stream once the play succeeds. commandPool and
 * pendingCommands are used from both the calling thread and the worker, so after construction both
 * are touched only under lock.
 */
package app.android;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.SoundPool;

import app.events.SoundPlayer;
import app.game.GameScreen;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every SoundPool call runs as a task on one single-thread executor, in submission order. start
 * creates the executor and the pool, and dispose releases the pool and shuts the executor
 * down.
 */
public class AndroidSoundPlayer implements SoundPlayer {
    /**
     * Maps a sound name to the SoundPool sound id returned by load; it is read and written only on
     * the worker thread.
     */
    private ObjectIntMap<String> soundIds;
    /**
     * Maps the id returned by play to the SoundPool stream id; an entry is added only when a play
     * succeeds, and stopAll clears every entry.
     */
    private IntIntMap streamIds;
    private ExecutorService executor;
    private volatile Activity activity;
    private volatile GameScreen game;
    /**
     * Recycled commands: the caller's thread obtains them and the worker frees them, so both sides
     * go through lock.
     */
    private Pool<SoundCommand> commandPool;
    /**
     * Null until the start task has run on the worker; holds failed plays that asked to be
     * retried.
     */
    private Array<SoundCommand> pendingCommands;

    private final Object lock = new Object();
    private volatile boolean busy;
    /**
     * Ids for one-shot plays cycle 1, 2, …, 99, 0, 1, …, so an old id is reused after 100 plays.
     */
    private int streamCounter = 0;
    /**
     * Looping plays get 1001, 1002, and so on, which keeps them apart from the 0..99 one-shot
     * range.
     */
    private int loopStreamId = 1000;

    /**
     * Upper bound on simultaneous streams, passed to SoundPool.Builder in start.
     */
    private final int maxStreams = 10;
    private SoundPool soundPool;

    /**
     * Only the command pool is built here; the executor, SoundPool and maps come from start, so
     * every call before start is dropped by submitCommand.
     */
    public AndroidSoundPlayer(GameScreen game, Activity activity) {
        busy = false;
        this.commandPool = new Pool<SoundCommand>() {
            @Override
            protected SoundCommand newObject() {
                return new SoundCommand();
            }
        };
        this.game = game;
        this.activity = activity;
    }

    /**
     * Runs on the worker; if the asset cannot be opened, the exception is printed and the name
     * stays unmapped, so later plays of that name are skipped.
     */
    @Override
    public void load(String soundName, String assetPath) {
        submitCommand(new Runnable() {
            @Override
            public void run() {
                try {
                    // SoundPool loads asynchronously, so the id is stored at once, but a play
                    // issued before decoding finishes can return 0 and take the failure path.
                    int id = soundPool.load(activity.getAssets().openFd(assetPath), 1);
                    soundIds.put(soundName, id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    @Override
    public void start() {
        // The executor must exist before the setup task is submitted, because submitCommand drops
        // work while executor is null; on the single thread every later command then finds the
        // pool and maps built.
        this.executor = Executors.newSingleThreadExecutor();
        submitCommand(new Runnable() {
            @Override
            public void run() {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setMaxStreams(maxStreams)
                        .build();
                streamIds = new IntIntMap();
                soundIds = new ObjectIntMap<>();
                // Assigned under lock because retryFailedPlays iterates this list under the same lock on
                // another thread.
                synchronized (lock) {
                    pendingCommands = new Array<>();
                }
            }
        });

    }

    @Override
    public void stopAll() {
        SoundCommand command = obtainCommand();
        command.action = "stopAll";
        submitCommand(command);
    }

    /**
     * Returns the caller-side id before the sound plays; pause, resume and setVolume can use that
     * id only once the play command has run and succeeded. The counters are updated without the
     * lock.
     */
    @Override
    public int play(String soundName, float volume, float pitch, float pan, boolean loop, boolean retryOnFailure, int priority) {
        int streamId;

        if (loop) {
            loopStreamId++;
            streamId = loopStreamId;
        } else {
            streamCounter++;
            // Example: the 99th one-shot play after start returns 99, the 100th resets the counter
            // and returns 0, and the 101st returns 1.
            if (streamCounter == 100)
                streamCounter = 0;
            streamId = streamCounter;
        }

        SoundCommand command = obtainCommand();
        command.action = "play";
        command.soundName = soundName;
        command.volume = volume;
        command.priority = priority;
        command.rate = pitch;
        command.pan = pan;
        command.loop = loop;
        command.retryOnFailure = retryOnFailure;
        command.streamId = streamId;
        submitCommand(command);
        return streamId;
    }

    /**
     * The check reads a local copy of executor; before start, or after dispose has shut it down,
     * the task is silently dropped.
     */
    private void submitCommand(Runnable r) {
        ExecutorService executorCopy = executor;
        if (executorCopy == null) {
            return;
        } else if (executorCopy.isShutdown()) {
            return;
        } else if (executor.isTerminated()) {
            return;
        }
        executor.submit(r);
        busy = true;
    }

    /**
     * No effect if the id was never mapped, because its play failed or has not run yet, or because
     * stopAll has cleared it.
     */
    @Override
    public void resume(int streamId) {
        SoundCommand command = obtainCommand();
        command.action = "resume";
        command.streamId = streamId;
        submitCommand(command);
    }

    @Override
    public void pause(int streamId) {
        SoundCommand command = obtainCommand();
        command.action = "pause";
        command.streamId = streamId;
        submitCommand(command);
    }

    @Override
    public void setVolume(int streamId, float volume) {
        SoundCommand command = obtainCommand();
        command.action = "setVolume";
        command.streamId = streamId;
        command.volume = volume;
        submitCommand(command);
    }

    /**
     * Holds lock for the whole loop, so a worker-side failed play that wants to re-queue itself
     * waits until this returns; a command that fails again is added back for the next call.
     */
    @Override
    public void retryFailedPlays() {
        // resubmits the plays that failed and asked to be retried
        synchronized (lock) {
            Iterator<SoundCommand> iterator = pendingCommands.iterator();
            while (iterator.hasNext()) {
                SoundCommand command = iterator.next();
                iterator.remove();
                submitCommand(command);
            }
        }
    }

    /**
     * The dispose command is queued before shutdown, so it still runs after every earlier command;
     * shutdown lets queued tasks finish, while later submissions are refused by submitCommand.
     */
    @Override
    public void dispose() {
        try {
            SoundCommand command = obtainCommand();
            command.action = "dispose";
            submitCommand(command);

            // queue the release of the sound pool, then stop accepting commands
            if (this.executor != null) {
                this.executor.shutdown();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void pauseAll() {
        SoundCommand command = obtainCommand();
        command.action = "pauseAll";
        submitCommand(command);
    }

    @Override
    public void resumeAll() {
        SoundCommand command = obtainCommand();
        command.action = "resumeAll";
        submitCommand(command);
    }

    /**
     * Pool access is locked because this runs on the caller's thread while recycleCommand runs on
     * the worker.
     */
    private SoundCommand obtainCommand() {
        synchronized (lock) {
            return commandPool.obtain();
        }
    }

    private void recycleCommand(SoundCommand command) {
        synchronized (lock) {
            commandPool.free(command);
        }
    }

    /**
     * Fields are not cleared when a command is recycled; each action reads only the fields its
     * submitting method sets.
     */
    public class SoundCommand implements Runnable {
        String soundName;
        String action;
        int streamId;
        float volume;
        float rate;
        float pan;
        int priority;
        boolean loop;
        boolean retryOnFailure;

        /**
         * Dispatches on action; every path except a play kept for retry ends by returning the
         * command to the pool.
         */
        @Override
        public void run() {
            long start = 0;
            long end = 0;
            boolean previouslyBusy = busy;
            switch (action) {
                case "setPan": {

                    int soundId = streamIds.get(streamId, -1);
                    if (soundId != -1) {
                        float left = volume;
                        float right = volume;
                        // Pan dims the opposite channel: pan -0.5 with volume 0.8 gives left 0.8
                        // and right 0.4.
                        if (pan < 0) right *= 1 - Math.abs(pan);
                        else if (pan > 0) left *= 1 - Math.abs(pan);

                        soundPool.setVolume(streamId, left, right);
                    }
                    break;
                }

                case "setPitch": {

                    int soundId = streamIds.get(streamId, -1);
                    if (soundId != -1) {
                        soundPool.setRate(streamId, rate);
                    }
                    break;
                }

                case "resume": {
                    int soundId = streamIds.get(streamId, -1);
                    if (soundId != -1) {
                        soundPool.resume(soundId);
                    }
                    break;
                }

                case "stopAll": {
                    start = System.currentTimeMillis();
                    // Stops every recorded stream and then clears the map, so pause, resume or
                    // setVolume on an old id does nothing.
                    IntIntMap.Values cursor = streamIds.values();
                    while (cursor.hasNext) {
                        soundPool.stop(cursor.next());
                    }
                    streamIds.clear();
                    end = System.currentTimeMillis();
                    break;
                }
                case "pauseAll": {
                    // autoPause pauses every active stream, and autoResume resumes only the
                    // streams it paused.
                    soundPool.autoPause();
                    break;
                }

                case "resumeAll": {
                    soundPool.autoResume();
                    break;
                }

                case "dispose": {
                    // After release the pool cannot be used again until start builds a new one.
                    soundPool.release();
                    break;
                }


                case "pause": {
                    int soundId = streamIds.get(streamId, -1);
                    if (soundId != -1) {
                        soundPool.pause(soundId);
                    }
                    break;
                }
                case "setVolume": {
                    int soundId = streamIds.get(streamId, -1);
                    if (soundId != -1) {
                        // Applies the same level to both channels, replacing the left/right
                        // balance that play derived from pan.
                        soundPool.setVolume(soundId, volume, volume);
                    }
                    break;
                }
                case "stop": {
                    int soundId = streamIds.get(streamId, -1);
                    if (soundId != -1) {
                        soundPool.stop(soundId);
                    }
                    break;
                }

                case "play": {
                    // A name never loaded through load gives -1. That play is skipped
                    // and is not retried.
                    int soundId = soundIds.get(soundName, -1);
                    if (soundId != -1) {
                        float left = volume;
                        float right = volume;
                        // Example: volume 1 with pan 0.25 gives left 0.75 and right 1, so the
                        // sound leans right.
                        if (pan < 0) right *= 1 - Math.abs(pan);
                        else if (pan > 0) left *= 1 - Math.abs(pan);
                        int soundId2;
                        if (loop) {
                            // A loop count of -1 repeats until stopped; 0 plays once.
                            soundId2 = soundPool.play(soundId, left, right, priority, -1, rate);
                        } else {
                            // Only the one-shot play is bracketed by a matching begin and end with
                            // the same key; looping plays are not.
                            game.counterTable.begin("GhoulSoundAndroid sound pool play");
                            soundId2 = soundPool.play(soundId, left, right, priority, 0, rate);
                            game.counterTable.end("GhoulSoundAndroid sound pool play");
                        }
                        // SoundPool.play returns 0 on failure; only a nonzero stream id is
                        // recorded under the caller's id.
                        if (soundId2 != 0)
                            streamIds.put(streamId, soundId2);
                        else {
                            // A failed play without retry is simply recycled, and its caller-side
                            // id stays unmapped.
                            if (this.retryOnFailure) {
                                // kept for a later retry, so it is not recycled
                                synchronized (lock) {
                                    pendingCommands.add(this);
                                }
                                // Returning here skips recycleCommand, because the command is
                                // still referenced by pendingCommands.
                                return;
                            }
                        }
                    }

                    break;
                }
                default: {
                    break;
                }
            }
            // After this the object can be handed out again by obtainCommand, so no reference to
            // it may outlive run.
            recycleCommand(this);
        }
    }
}
