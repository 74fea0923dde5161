package app.game;

/**
 * A popup waiting to be shown when the goose lands on a nest; delay defers it (GooseMovement sets 0.5 s).
 */
public class PendingPopup {

	public boolean pending = false;

	public float delay = 0;

	public boolean isPending()
	{
		return pending;
	}
}
