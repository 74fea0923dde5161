/*
 * Owns the live fireworks and bursts and recycles them through two pools. A caller obtains an
 * object, and its launch or start call adds it to the matching public list. updateAll advances
 * each object and frees it back to its pool once its update returns true, while drawAll renders
 * whatever remains. reset frees everything at once.
 */
package app.fx;

import app.game.GameScreen;

import java.util.Iterator;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class EffectManager {
    private GameScreen game;

    public Array<Firework> fireworks = new Array<>();
    public Array<Burst> bursts = new Array<>();

    private Pool<Firework> fireworkPool = new Pool<Firework>() {
        @Override
        protected Firework newObject() {
            return new Firework(game, EffectManager.this);
        }
    };

    private Pool<Burst> burstPool = new Pool<Burst>() {
        @Override
        protected Burst newObject() {
            return new Burst(game, EffectManager.this);
        }
    };

    public EffectManager(GameScreen game) {
        this.game = game;
    }

    /**
     * Frees each live object back to its pool before emptying both lists.
     */
    public void reset() {
        for (Firework fw : fireworks) {
            fireworkPool.free(fw);
        }
        fireworks.clear();
        for (Burst b : bursts) {
            burstPool.free(b);
        }
        bursts.clear();
    }

    public Burst obtainBurst() {
        return burstPool.obtain();
    }

    public Firework obtainFirework() {
        return fireworkPool.obtain();
    }

    public void drawAll(float levelLeftEnd) {
        for (Firework fw : fireworks) {
            fw.draw(levelLeftEnd);
        }

        // Bursts are drawn after all fireworks.
        for (Burst b : bursts) {
            b.draw(levelLeftEnd);
        }
    }

    public void updateAll(float delta) {
        // Firework
        for (Iterator<Firework> it = fireworks.iterator(); it.hasNext();) {
            Firework fw = it.next();
            if (fw.update(delta)) {
                fireworkPool.free(fw);
                it.remove();
            }
        }

        // Burst
        for (Iterator<Burst> it = bursts.iterator(); it.hasNext();) {
            Burst b = it.next();
            if (b.update(delta)) {
                burstPool.free(b);
                it.remove();
            }
        }
    }
}
