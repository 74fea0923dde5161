package app.game;

import app.seed.LongRandom;

public class RandomWrapper {

	private LongRandom random;
	private long seed = 465242410727498752l;
	private GameScreen game;

	public RandomWrapper(GameScreen game) {
		this.game = game;
		random = new LongRandom();
	}

	// Reseeds on every call, so the result is always the same.
	public int nextInt() {
		this.random.setSeed(this.seed);
		long l = this.random.nextLong(0, Long.MAX_VALUE);
		// This keeps only the low 32 bits, so the result may be negative.
		int i = (int) l;
		return i;
	}

}
