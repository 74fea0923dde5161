package app.game;

public class Wallet {

	private Game game;

	public Wallet(Game g)
	{
		this.game = g;
	}


	public void addCoins(int amount)
	{
		// Return if not enabled
		if(!game.config.isEconomyEnabled())
			return;

		// Coins are kept in the save's lives counter. Negative amounts are allowed and the balance
		// is clamped at zero.
		game.profile.save.setLives(game.profile.save.getLives() + amount);

		if(game.profile.save.getLives() < 0) game.profile.save.setLives(0);
	}

	public int getCoins()
	{
		return game.profile.save.getLives();
	}

	public boolean hasCoins()
	{
		// If coins are disabled, assume player has them
		if(!game.config.isEconomyEnabled())
			return true;

		return game.profile.save.getLives() > 0;
	}

	public boolean trySpend(int coins)
	{
		// If coins are disabled, assume player has them
		if(!game.config.isEconomyEnabled())
			return true;

		// Spending the whole balance is allowed and leaves zero.
		if(game.profile.save.getLives() >= coins){
			game.profile.save.setLives(game.profile.save.getLives() - coins);
			game.hud.onCoinsSpent();
			return true;
		}

		return false;
	}

}
