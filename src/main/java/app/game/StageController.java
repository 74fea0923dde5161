package app.game;

public class StageController {

  private Game game;

  public Q.v_2 config;
  public Currency menuView;

  public StageController(Game game) {
    this.game = game;

    // config is built and configured before menuView, so both are set once the constructor
    // returns.
    this.config = new Q.v_2();

    config.t(Q.y_2.c_2.json);

    config.s(true);

    this.menuView = new Currency(game);
  }

  public void reset() {}

  public void update() {
    game.isWebGl();
  }
}
