/*
 * Keeps an energy value, stored as the menu view's autobalance value, clamped to 0..maxEnergy.
 * regenerate adds 1 once the player goose passes x 1000, drain subtracts a fixed share, and
 * getGaugeLength scales the value to a 0 to 15 gauge.
 */
package app.game;

public class EnergyController
{
	private final float maxEnergy;
	private final float drainAmount;
	
	private GameScreen game;
	
	public EnergyController( GameScreen game )
	{
		maxEnergy = 20;
		// 15 percent of 20, so each drain removes 3.
		drainAmount = 0.15f * maxEnergy;
		
		this.game = game;
	}
	
	
	public void regenerate()
	{
		if ( game.playerGoose.posX > 1000f )
		{
			float energy = game.stageController.menuView.getAutobalanceValue();
			energy += 1f;
			if ( energy < 0 ) energy = 0;
			if ( energy > maxEnergy ) energy = maxEnergy;
			game.stageController.menuView.setAutobalanceValue( energy );
		}
	}
	
	
	public float getGaugeLength()
	{
		float energy = game.stageController.menuView.getAutobalanceValue();
		if ( energy < 0 ) energy = 0;
		if ( energy > maxEnergy ) energy = maxEnergy;
		return ( 15f * ( energy / maxEnergy ));
	}
	
	
	public void drain()
	{
		float energy = game.stageController.menuView.getAutobalanceValue();
		energy -= drainAmount;
		if ( energy < 0 ) energy = 0;
		if ( energy > maxEnergy ) energy = maxEnergy;
		game.stageController.menuView.setAutobalanceValue( energy );
	}
}
