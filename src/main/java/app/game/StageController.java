/*
 * Creates one Json serializer and one SaveManager for the given game and exposes both as public
 * fields.
 */
package app.game;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class StageController {

  private GameScreen game;

  public Json config;
  public SaveManager menuView;

  public StageController(GameScreen game) {
    this.game = game;

    this.config = new Json();

    config.setOutputType(JsonWriter.OutputType.json);

    // When reading, JSON keys with no matching Java field are skipped instead of raising an error.
    config.setIgnoreUnknownFields(true);

    this.menuView = new SaveManager(game);
  }

  public void reset() {}

  public void update() {
    game.isWebGl();
  }
}
