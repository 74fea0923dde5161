package app.input;

import app.game.GameScreen;

import core.Gdx;
import core.RenderContext;
import core.TextureRegions;

import util.Array2;
import util.Pool;

public class DrawLayers {
	public RenderContext layerBack;
	public RenderContext layerMid;
	public RenderContext layerFront;
	public RenderContext layerHud;
	public RenderContext layerOverlay;
	public RenderContext layerDebug;
	public RenderContext layerFx;
	public RenderContext layerTop;
	
	public RenderContext layerMenu;
	public RenderContext layerExtra;
	
	private TextureRegions batch;
	
	private Array2<Array2<RenderContext>> stack = new Array2<>();
	private Pool<Array2<RenderContext>> listPool = new Pool<Array2<RenderContext>>(){
		@Override
		protected Array2<RenderContext> newObject() {
			return new Array2<>();
		}
	};
	
	private GameScreen game;
	
	public DrawLayers(GameScreen gam) {
		this.game = gam;
		batch = new TextureRegions();
	}
	
	public void dispose() {
		batch.clear();
		for(Array2<RenderContext> l : stack)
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
		
		Array2<RenderContext> array = stack.pop();
		batch.clear();
		for(int i = 0; i < array.size; i++)
			batch.add(array.get(i));
		listPool.free(array);
	}
	
	/**
	 * Replaces the active set with exactly the given contexts.
	 */
	public void draw(RenderContext... arr) {
		batch.clear();
		for(int i = 0; i < arr.length; i++)
			batch.add(arr[i]);
	}
	
	/**
	 * Saves a copy of the current set so popLayer can restore it; the lists come from a pool.
	 */
	public void pushLayer() {
		Array2<RenderContext> arr = listPool.obtain();
		arr.clear();
		arr.addAll(batch.toArray());
		stack.add(arr);
	}
}
