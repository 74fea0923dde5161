package app.game;

public class Wallet {

	private GameScreen game;

	public Wallet(GameScreen g)
	{
		this.game = g;
	}


	public void addCoins(int amount)
	{
		// Return if not enabled
		if(!game.gameStatus.isEconomyEnabled())
			return;

		// Coins are kept in the save's lives counter. Negative amounts are allowed and the balance
		// is clamped at zero.
		game.stageController.menuView.setLives(game.stageController.menuView.getLives() + amount);

		if(game.stageController.menuView.getLives() < 0) game.stageController.menuView.setLives(0);
	}

	public int getCoins()
	{
		return game.stageController.menuView.getLives();
	}

	public boolean hasAny()
	{
		// If coins are disabled, assume player has them
		if(!game.gameStatus.isEconomyEnabled())
			return true;

		return game.stageController.menuView.getLives() > 0;
	}

	public boolean trySpend(int coins)
	{
		// If coins are disabled, assume player has them
		if(!game.gameStatus.isEconomyEnabled())
			return true;

		// Spending the whole balance is allowed and leaves zero.
		if(game.stageController.menuView.getLives() >= coins){
			game.stageController.menuView.setLives(game.stageController.menuView.getLives() - coins);
			game.hudPanel.onCoinsSpent();
			return true;
		}

		return false;
	}

}
