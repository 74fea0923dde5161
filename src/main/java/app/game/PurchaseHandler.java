package app.game;

import com.renneno.tap.tap.goose.premium.json.JEvent;
import com.renneno.tap.tap.goose.premium.json.JIapTransaction;
import com.renneno.tap.tap.goose.premium.json.communication.JSaveStateResponse;

import java.util.Iterator;

public class PurchaseHandler {
	private GameScreen game;

	public PurchaseHandler(GameScreen game) {
		this.game = game;
	}

	// The game's event sink: each event is kept in the save's events, which upload_save sends.
	public void onEvent(JEvent event, boolean consume) {
		game.stageController.menuView.getEvents().add(event);
	}

	public void processReceipts(JSaveStateResponse client) {
		if (client.getReceipts_new() == null)
			return;

		for (JEvent jEvent : client.getReceipts_new()) {
			// Only events already stored locally are applied. A receipt with an unknown uuid is
			// ignored.
			for (Iterator<JEvent> iter = game.stageController.menuView.getEvents().iterator(); iter.hasNext();) {
				JEvent list_event = (JEvent) iter.next();

				// as soon as we find the same uuid, we apply the event to our
				// state and remove it from the list afterwards
				if (list_event.getUuid().equals(jEvent.getUuid())) {
					// we know this event!

					try {
						// Both sides must be "iap" events. The stored payload describes the
						// transaction, and the receipt payload holds the amount.
						if (list_event.getType() != null && jEvent.getType() != null && list_event.getType().equals("iap") && jEvent.getType().equals("iap")) {

							JIapTransaction list_transaction = game.stageController.config
									.fromJson(JIapTransaction.class, list_event.getPayload());

							if (list_transaction != null && jEvent.getPayload() != null) {
								double real = Float.parseFloat(jEvent.getPayload());
								game.stageController.menuView.setIaprev(game.stageController.menuView.getIaprev() + real);
								game.geeseShopPopup.updateLivesButton();
								game.rewardPopup.grant(list_transaction);
							}
						}
					} catch(Exception e) {
					}

					// The matched event is removed even if parsing or granting threw. Breaking
					// right after the removal keeps the iterator valid.
					iter.remove();
					break;
				}
			}
		}// receipts-loop

	}
}
