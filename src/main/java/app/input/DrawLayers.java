package app.input;

import app.game.GameScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class DrawLayers {
	public InputProcessor layerBack;
	public InputProcessor layerMid;
	public InputProcessor layerFront;
	public InputProcessor layerHud;
	public InputProcessor layerOverlay;
	public InputProcessor layerDebug;
	public InputProcessor layerFx;
	public InputProcessor layerTop;
	
	public InputProcessor layerMenu;
	public InputProcessor layerExtra;
	
	private InputMultiplexer batch;
	
	private Array<Array<InputProcessor>> stack = new Array<>();
	private Pool<Array<InputProcessor>> listPool = new Pool<Array<InputProcessor>>(){
		@Override
		protected Array<InputProcessor> newObject() {
			return new Array<>();
		}
	};
	
	private GameScreen game;
	
	public DrawLayers(GameScreen gam) {
		this.game = gam;
		batch = new InputMultiplexer();
	}
	
	public void dispose() {
		batch.clear();
		for(Array<InputProcessor> l : stack)
			listPool.free(l);
		stack.clear();
	}

	public void flushBatch() {
		// The batch object itself becomes the input processor, so later draw and popLayer changes
		// to it apply without calling this again.
		Gdx.input.setInputProcessor(batch);
	}
	
	public void popLayer() {
		// Popping an empty stack leaves the current set unchanged.
		if(stack.size == 0) {
			return;
		}
		
		Array<InputProcessor> array = stack.pop();
		batch.clear();
		for(int i = 0; i < array.size; i++)
			batch.addProcessor(array.get(i));
		listPool.free(array);
	}
	
	/**
	 * Replaces the active set with exactly the given contexts.
	 */
	public void draw(InputProcessor... arr) {
		batch.clear();
		for(int i = 0; i < arr.length; i++)
			batch.addProcessor(arr[i]);
	}
	
	/**
	 * Saves a copy of the current set so popLayer can restore it; the lists come from a pool.
	 */
	public void pushLayer() {
		Array<InputProcessor> arr = listPool.obtain();
		arr.clear();
		arr.addAll(batch.getProcessors());
		stack.add(arr);
	}
}
