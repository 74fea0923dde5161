package app.level;

import app.game.GameScreen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;

/**
 * The in-level HUD: "Level N" and the geese left (the match lives in versus) at the top left of
 * the safe area, hidden while a transition moves the levels.
 */
public class HudPanel {
    /**
     * Set when the shown values changed; the next update(float) rebuilds the texts.
     */
    public boolean needsRedraw;
    /**
     * Left edge of the HUD, past the safe-area inset (world units from the view's left edge).
     */
    public float originX;

    private GameScreen game;
    private TextureAtlas.AtlasRegion geeseIcon;
    private String levelText = "";
    private String livesText = "";
    private boolean visible;

    public HudPanel(GameScreen game) {
        this.game = game;
    }

    public void load() {
        geeseIcon = (TextureAtlas.AtlasRegion) game.skin.getRegion("ui_no_lives/geese1");
        visible = true;
        needsRedraw = true;
    }

    /**
     * The level changed (a new current level slot).
     */
    public void update() {
        needsRedraw = true;
    }

    public void update(float delta) {
        originX = game.clipRect.x;
        if (needsRedraw) {
            needsRedraw = false;
            if (game.mode == GameScreen.GameMode.VERSUS) {
                levelText = "";
                livesText = "x" + game.versusMatch.livesStart;
            } else {
                levelText = "Level " + game.activeLevel.levelIndex;
                livesText = "x" + game.stageController.menuView.getLives();
            }
        }
    }

    /**
     * Draws on the running batch, in the coordinates of the given view rectangle.
     */
    public void draw(Rectangle view) {
        // The font is read here: load() runs before the game's fonts are set.
        BitmapFont font = game.mediumFont;
        if (!visible || font == null) {
            return;
        }
        float left = view.x + originX + 20f;
        float top = view.y + view.height - 20f;
        font.draw(game.batch, levelText, left, top);
        game.ghoulRenderer.drawRect(geeseIcon, left, top - 120f, 50f, 50f, null);
        font.draw(game.batch, livesText, left + 55f, top - 80f);
    }

    public void refresh() {
        needsRedraw = true;
    }

    public void onCoinsSpent() {
        needsRedraw = true;
    }

    public void onTransitionBegin() {
        visible = false;
    }

    public void onRestartBegin() {
        visible = false;
    }

    public void onLoadingDone() {
        visible = true;
        needsRedraw = true;
    }

    public void onMoveInDone() {
        visible = true;
        needsRedraw = true;
    }
}
