/*
 * Draws a tutorial hint: a bird sprite and a curved arrow of seven segments on a circle of radius
 * 200, where segments are enlarged and brightened as their phase moves past their offset. update
 * sets full visibility while cameraMode is 0, otherwise fades it at 2 per second, and advances the
 * phases only while visible. initArrows must run before update or drawArrows, since it loads the
 * sprites and sizes the arrays.
 */
package app.game;

import app.ui.MathUtils;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class TutorialHint
{
	private GameScreen game;
	
	private TextureAtlas.AtlasRegion arrowSprite;
	private TextureAtlas.AtlasRegion arrowLineSprite;
	private TextureAtlas.AtlasRegion birdSprite;
	
	private int segmentCount;
	private float[] offsets;
	private float[] phases;
	
	private float spacing;
	
	/** visibility value **/
	private float alpha;
	
	public TutorialHint( GameScreen game )
	{
		this.game = game;
	}

	
	public void initArrows()
	{
		arrowSprite = ( TextureAtlas.AtlasRegion ) game.skin.getRegion( "tutorial/arrow2" );
		arrowLineSprite = ( TextureAtlas.AtlasRegion ) game.skin.getRegion( "tutorial/arrow2line" );
		birdSprite = ( TextureAtlas.AtlasRegion ) game.skin.getRegion( "bird/bird_7" );
		
		spacing = 0.3f;
		segmentCount = 7;
		
		offsets = new float[ segmentCount ];
		phases = new float[ segmentCount ];
		
		for ( int i = 0; i < segmentCount; i++ )
		{
			// Offsets spread evenly over spacing: with seven segments they are 0, 0.05, 0.1 and so
			// on up to 0.3.
			offsets[ i ] = i * ( spacing / ( segmentCount - 1 ) );
			phases[ i ] = 0f;
		}
	}
	
	
	public void drawArrows()
	{
		if ( alpha == 0f ) return;
		
		float offsetX = 0f;
		// Once the followed goose (the replay goose in REPLAY state) passes half the world width,
		// the hint shifts by the camera's x.
		if ( game.gameState == GameScreen.GameState.REPLAY ? game.replayGoose.renderX > game.worldWidth / 2f : game.playerGoose.renderX > game.worldWidth / 2f )
		{
			offsetX = game.worldCamera.position.x;
		}
		
		// The circle's center lies 200 units from the base point at 200 degrees; the bird sits on
		// that circle at 90 degrees.
		float centerX = offsetX - 30f + MathUtils.cosDeg( 110 + 90f ) * 200f;
		float centerY = 486.36362f + MathUtils.sinDeg( 110 + 90f ) * 200f;
		
		float birdX = centerX + MathUtils.cosDeg( 90f ) * 200f;
		float birdY = centerY + MathUtils.sinDeg( 90f ) * 200f;
		
		game.batch.setColor( 1f, 1f, 1f, 0.7f * alpha );
		game.ghoulRenderer.drawRect( birdSprite, birdX - 50f - 10f, birdY - 50f, 100f, 100f, null );
				
		for ( int i = 0; i < segmentCount; i++ )
		{
			// Segments step 10 degrees apart below the bird: with seven segments, i = 0 sits at 80
			// degrees and the last at 20 degrees.
			float offset = 70f / segmentCount * ( i + 1 );
			
			float angleDeg = 90f - offset;
			float x = centerX + MathUtils.cosDeg( angleDeg ) * 200f;
			float y = centerY + MathUtils.sinDeg( angleDeg ) * 200f;
			float angleToCenter = MathUtils.angleBetween( centerX, centerY, x, y );
			
			float t = ( phases[ i ] % spacing );
			float distance = MathUtils.wrapDistance( t, offsets[ i ], spacing );
			
			float scale = 1f;
			float alpha = 0.4f;
			
			float threshold = 0.075f;
			
			// Inside the threshold a segment grows up to 1.5 times and its alpha reaches 0.7;
			// distance 0.0375 gives ratio 0.5, scale 1.25, alpha 0.5.
			if ( distance < threshold )
			{
				float ratio = 1f - ( distance / threshold );
				scale += ratio * 0.5f;
				alpha = 0.3f + ratio * 0.4f;
			}
			
			game.batch.setColor( 1f, 1f, 1f, alpha * this.alpha );

			// The last segment uses the arrowhead sprite, turned a further 180 degrees.
			if ( i == ( segmentCount - 1 ))
			{
				float w = 26f * scale;
				float h = 15.3f * scale;
				game.ghoulRenderer.drawScaled( arrowSprite, x - w / 2f, y - h / 2f, w, h, 0.5f, 0.5f, angleToCenter + 90 + 180f, null );
			}
			else
			{
				float w = 20f * scale;
				float h = 9f * scale;
				game.ghoulRenderer.drawScaled( arrowLineSprite, x - w / 2f, y - h / 2f, w, h, 0.5f, 0.5f, angleToCenter + 90f, null );
			}
		}
		
		// Resets the batch tint so later drawing is not faded.
		game.batch.setColor( 1f, 1f, 1f, 1f );
	}


	public void update( float delta )
	{
		if ( game.cameraMode == 0 )
		{
			alpha = 1f;
		}
		else
		{
			alpha -= 2f * delta;
			alpha = ( alpha < 0f ? 0f : alpha );
		}
		
		// Phases stay frozen while the hint is invisible.
		if ( alpha == 0f ) return;
		
		for ( int i = 0; i < segmentCount; i++ )
		{
			phases[ i ] += delta;
		}
	}
}
