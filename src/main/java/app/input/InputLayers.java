/*
 * Controls which input processors receive events, through one multiplexer installed as the
 * platform's processor. setProcessors replaces the active set. pushLayer saves a copy of the
 * current set on a stack and popLayer restores the latest copy, so a push must come before a
 * temporary setProcessors for a pop to undo it. The saved copies are pooled arrays.
 */
package app.input;

import app.game.GameScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class InputLayers {
	public InputProcessor backKeys;
	public InputProcessor stage;
	public InputProcessor gameInput;
	public InputProcessor menuInput;
	public InputProcessor layerOverlay;
	public InputProcessor layerDebug;
	public InputProcessor layerFx;
	public InputProcessor layerTop;
	
	public InputProcessor layerMenu;
	public InputProcessor layerExtra;
	
	private InputMultiplexer multiplexer;
	
	private Array<Array<InputProcessor>> stack = new Array<>();
	private Pool<Array<InputProcessor>> listPool = new Pool<Array<InputProcessor>>(){
		@Override
		protected Array<InputProcessor> newObject() {
			return new Array<>();
		}
	};
	
	private GameScreen game;
	
	public InputLayers(GameScreen game) {
		this.game = game;
		multiplexer = new InputMultiplexer();
	}
	
	/**
	 * Frees every saved copy, leaving the stack empty.
	 */
	public void dispose() {
		multiplexer.clear();
		for(Array<InputProcessor> l : stack)
			listPool.free(l);
		stack.clear();
	}

	public void install() {
		// The multiplexer object itself becomes the input processor, so later draw and popLayer changes
		// to it apply without calling this again.
		Gdx.input.setInputProcessor(multiplexer);
	}
	
	public void popLayer() {
		// Popping with nothing saved leaves the active set unchanged.
		if(stack.size == 0) {
			return;
		}
		
		Array<InputProcessor> array = stack.pop();
		multiplexer.clear();
		for(int i = 0; i < array.size; i++)
			multiplexer.addProcessor(array.get(i));
		listPool.free(array);
	}
	
	public void setProcessors(InputProcessor... arr) {
		multiplexer.clear();
		for(int i = 0; i < arr.length; i++)
			multiplexer.addProcessor(arr[i]);
	}
	
	public void pushLayer() {
		Array<InputProcessor> arr = listPool.obtain();
		// A pooled array may still hold processors from earlier use, so it is emptied before the
		// copy.
		arr.clear();
		arr.addAll(multiplexer.getProcessors());
		stack.add(arr);
	}
}
