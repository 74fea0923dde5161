package app.game;

/**
 * The revive offer after a level death: a rewarded ad lets the goose go on instead of losing a goose.
 */
public class ReviveOffer {

	private GameScreen game;

	/** True once the offer has been opened. */
	public boolean visible = false;

	/** Level deaths that came without an offer. */
	public int deaths = 0;

	public ReviveOffer(GameScreen g)
	{
		this.game = g;
	}

	/**
	 * A revive can only be offered while a rewarded ad is ready to be shown.
	 */
	public boolean canOffer()
	{
		return game.adController.isAdReady("rewarded");
	}

	public void recordDeath()
	{
		deaths ++;
	}

	/**
	 * Opens the offer: the rewarded ad is shown.
	 */
	public void open()
	{
		visible = true;
		game.adController.showRewarded();
	}
}
