package app.leaderboard;

/** A popup or menu screen that GameScreen.screenStack holds; close() is its back/close action. */
public interface Screen {

    /** Removes this screen from game.screenStack and slides it out. */
    void close();
}
