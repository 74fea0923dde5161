/*
 * Builds and drives a scene2d leaderboard popup whose actors are all created once by buildLayout,
 * including a pool of 100 reusable rank rows. buildLayout must run before open, close, setRanking
 * or the name methods touch those fields. open slides the board in, clears the list and requests
 * ranks 0 to 19 for the current You/Best mode. setRanking turns each response into rows, either
 * building a fresh list or merging a page onto one end while evicting rows from the other end,
 * then restores the scroll position. updateScrollTimers, called every frame, requests the
 * neighbouring 20 ranks once the list rests at an edge; submitName and showNameResult handle
 * renaming, and close undoes open's input layer, screen stack entry and animation.
 */
package app.leaderboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

import app.game.GameScreen;

import com.renneno.tap.tap.goose.premium.json.communication.JGetRankingResponse;

public class LeaderboardScreen implements Screen {
	/**
	 * Shared game object supplying fonts, skin, stage, input layers, sounds, the request sender
	 * and the menu view that holds the saved name and the You/Best flag.
	 */
	private GameScreen game;

	/**
	 * True from open until close; updateScrollTimers does nothing while it is false, so no pages
	 * are requested for a hidden board.
	 */
	public boolean active;

	/**
	 * Its text is reset to the saved name on every open and after every name result, so a rejected
	 * or abandoned edit never persists in the field.
	 */
	public TextField nameField;

	private Group rootGroup;
	private Group boardGroup;
	/**
	 * Full-screen dimming image; alpha starts at 0 and is faded in by open and out by close.
	 */
	private Image fadeOverlay;
	private Image mainBox;
	private Image paperEnd;
	private Group headerGroup;
	private Image sliderTrack;
	/**
	 * Placed 25 units left of the track's centre for You and 25 right for Best, by centerSlider
	 * and by the initial layout.
	 */
	private Image sliderKnob;
	private Image sliderBox;
	private Label youLabel;
	private Label bestLabel;
	private Image headerTouchArea;
	private Group nameGroup;
	private Group submitGroup;
	private Image nameFieldBg;
	private Image yesButton;
	private Image noButton;
	private Label errorLabel;
	/**
	 * Content of rankScrollPane; rows are stacked upward from y 0, so the row with the largest
	 * rank number sits lowest.
	 */
	private Group rankListGroup;
	private ScrollPane rankScrollPane;
	/**
	 * Despite the names, topEllipsis is placed at the bottom of the list when larger rank numbers
	 * follow, and bottomEllipsis at the top when smaller ones exist.
	 */
	private Label topEllipsis;
	private Label bottomEllipsis;
	/**
	 * Added after each ranking request and removed as soon as setRanking handles the response.
	 */
	private Label loadingLabel;
	private Label notRankedLabel;
	private Image tutorialPointer;

	/**
	 * Seconds the pane has spent at its top or bottom edge; reset only by clearRows, setRanking
	 * and each page request, not by leaving the edge.
	 */
	private float topScrollTime;
	private float bottomScrollTime;
	/**
	 * Time since the last page request; a page is requested only above 3 s, and setRanking sets it
	 * to 3 so a response allows the next page at once.
	 */
	private float idleTime;
	/**
	 * Last x handed to panBoard, used to turn absolute positions into per-call deltas.
	 */
	private float lastScrollPos = 0f;

	/**
	 * Size of the row pool, and therefore the most rows the list can hold at once.
	 */
	private final int maxRows = 100;

	/**
	 * Shown rows in ascending rank order; each pooled row is in exactly one of activeRows or
	 * freeRows, since every path moves rows between the two.
	 */
	private Array<RankRow> activeRows = new Array<>();
	private Array<RankRow> freeRows = new Array<>();

	/**
	 * Offsets for the name box: nameInputBox adds them while nameFieldBg and namePrompt subtract
	 * them, so only the outer box moves when they change.
	 */
	private float nameOffsetX = -40f;
	private float nameOffsetY = -5f;

	public LeaderboardScreen(GameScreen game) {
		this.game = game;
	}

	/**
	 * Pooled list row whose actors are built once and reused; only text, colour, position and
	 * parent change between uses.
	 */
	private class RankRow {
		/**
		 * Zero-based rank from the response; shown as rank + 1, so rank 0 reads "1".
		 */
		private int rank;
		private String playerName;
		private int level;
		/**
		 * True when the rank equals the response's player rank; such a row is tinted and always
		 * gets the online dot.
		 */
		private boolean isSelf;
		/**
		 * Marks the first or last entry of a page whose response reports the top or bottom of the
		 * whole ranking; they suppress an ellipsis and stop paging in that direction.
		 */
		private boolean isListStart;
		private boolean isListEnd;
		private boolean online;

		private Label rankLabel;
		private Label nameLabel;
		private Label levelLabel;
		private Image onlineDot;

		public RankRow() {
			this.rankLabel = new Label("", game.mediumNoOutFontEntry);
			this.nameLabel = new Label("", game.mediumNoOutFontEntry);
			this.levelLabel = new Label("", game.mediumNoOutFontEntry);
			this.onlineDot = new Image(game.skin.getDrawable("ui/on"));
			this.onlineDot.setSize(35, 35);
		}
	}

	/**
	 * Returns every shown row to the pool and empties the list so the next setRanking sees no
	 * active rows and builds a fresh list (mergeType 0).
	 */
	private void clearRows() {
		// Removing all children also drops both ellipsis labels from the list.
		rankListGroup.clearChildren();
		rankListGroup.setSize(0, 0);
		// Zero size hides the pane until setRanking sizes it again.
		rankScrollPane.setSize(0, 0);
		topScrollTime = 0f;
		bottomScrollTime = 0f;
		for (RankRow row : activeRows) {
			row.rankLabel.remove();
			row.nameLabel.remove();
			row.levelLabel.remove();
			row.onlineDot.remove();
			freeRows.add(row);
		}
		activeRows.clear();
		notRankedLabel.remove();
	}

	/**
	 * Positions the knob from the menu view's flag, on the left for You and the right for Best,
	 * vertically centred on the track.
	 */
	private void centerSlider() {
		if (this.game.stageController.menuView.isLeaderboardYou()) {
			sliderKnob.setPosition(
				sliderTrack.getX() + sliderTrack.getWidth() / 2f - sliderKnob.getWidth() / 2f - 25f,
				sliderTrack.getY() + sliderTrack.getHeight() / 2f - sliderKnob.getHeight() / 2f);
		} else {
			sliderKnob.setPosition(
				sliderTrack.getX() + sliderTrack.getWidth() / 2f - sliderKnob.getWidth() / 2f + 25f,
				sliderTrack.getY() + sliderTrack.getHeight() / 2f - sliderKnob.getHeight() / 2f);
		}
	}

	/**
	 * Mode 0 covers the top ranking and every page fetched while scrolling; mode 1 is the list
	 * around the player. The names, lvls and on arrays are read at the same indices as ranks.
	 */
	public void setRanking(JGetRankingResponse response, int mode) {
		this.game.counterTable.begin("buildRanking");
		// Any response ends the loading state, including the early returns below.
		loadingLabel.remove();

		// A top-ranking response without ranks leaves an empty list.
		if (mode == 0 && response.getRanks() == null) {
			clearRows();
			return;
		}

		// A player rank of -1 means the player has no rank, so a message replaces the rows.
		if (mode == 1 && response.getPlayer_rank() == -1) {
			clearRows();
			boardGroup.addActor(notRankedLabel);
			notRankedLabel.setPosition(1200 - notRankedLabel.getWidth() / 2f + 130f + 50f,
							 600 - notRankedLabel.getHeight() / 2f - 150f + 55f);
			return;
		}

		// 0 = fresh list, 1 = page of higher rank numbers, 2 = page of lower rank numbers
		int mergeType = 0;
		// With rows already shown, a page whose first rank is larger than the first shown rank
		// goes on the end; otherwise it goes in front.
		if (activeRows.size > 0) {
			if (response.getRanks()[0] > this.activeRows.get(0).rank) {
				mergeType = 1;
			} else {
				mergeType = 2;
			}
		}

		int prependCount = 0;
		int appendCount = 0;
		boolean insertedTopEllipsis = false;

		if (mergeType > 0) {
			// Rows to evict so the pool can supply the whole page: 90 shown, 10 free and a 20-rank
			// page gives 10; 80 shown and 20 free gives 0.
			int newCount = this.freeRows.size;
			appendCount = response.getRanks().length - newCount;
			if (appendCount > 0) {
				if (mergeType == 1) {
					for (int i = 0; i < appendCount; i++) {
						// Appending drops rows from the front, the smallest ranks; dropping the
						// list-start row is recorded because it changes the list height at the
						// top.
						RankRow row = activeRows.removeIndex(0);
						if (row.isListStart) insertedTopEllipsis = true;
						row.rankLabel.remove();
						row.nameLabel.remove();
						row.levelLabel.remove();
						row.onlineDot.remove();
						freeRows.add(row);
					}
				} else if (mergeType == 2) {
					for (int i = 0; i < appendCount; i++) {
						// Prepending drops rows from the end, the largest ranks.
						RankRow row = activeRows.pop();
						row.rankLabel.remove();
						row.nameLabel.remove();
						row.levelLabel.remove();
						row.onlineDot.remove();
						freeRows.add(row);
					}
				}
			} else {
				// A negative count means spare rows were free; it is clamped to 0 so the mergeType
				// 1 scroll correction adds no shift.
				appendCount = 0;
			}
		}

		for (int i = 0; i < response.getRanks().length; i++) {
			// Prepending walks the page backwards and inserts each row at index 0, so order stays
			// ascending: for ranks 20 to 39, 39 goes in first and 20 ends at index 0.
			int idx = mergeType == 0 || mergeType == 1 ? i : response.getRanks().length - 1 - i;
			// Cannot run dry, because the eviction above freed enough rows for this page.
			RankRow row = freeRows.pop();
			row.rank = response.getRanks()[idx];
			row.playerName = response.getNames()[idx];
			row.level = response.getLvls()[idx];
			row.online = response.getOn()[idx];
			row.isSelf = response.getRanks()[idx] == response.getPlayer_rank();
			// Both flags are cleared first because a reused row keeps its old values.
			row.isListStart = false;
			row.isListEnd = false;

			if (response.isListEndReachedTop() && idx == 0)
				row.isListStart = true;
			if (response.isListEndReachedBottom() && idx == response.getRanks().length - 1)
				row.isListEnd = true;

			if (mergeType == 0 || mergeType == 1) {
				activeRows.add(row);
			} else {
				activeRows.insert(0, row);
			}
			// Counts every inserted row in all merge types, though only the mergeType 2 scroll
			// correction reads it.
			prependCount++;
		}

		// One less for each end of the whole ranking now in the list.
		if (activeRows.first().isListStart) prependCount--;
		if (activeRows.peek().isListEnd) prependCount--;

		float totalHeight = 0f;

		topEllipsis.remove();
		bottomEllipsis.remove();

		// Layout runs upward from y 0; 30 units are reserved at the bottom for the ellipsis when
		// larger ranks exist, otherwise a 7-unit margin.
		if (!activeRows.peek().isListEnd) {
			rankListGroup.addActor(topEllipsis);
			topEllipsis.setPosition(460 - topEllipsis.getWidth() / 2f, 15 - topEllipsis.getHeight() / 2f);
			totalHeight += 30f;
		} else {
			totalHeight = 7f;
		}

		// Walks from the largest rank to the smallest so the smallest ends highest; each row adds
		// 63, so 20 rows with both ellipses give 30 + 1260 + 30 = 1320.
		for (int i = 0; i < activeRows.size; i++) {
			RankRow row = activeRows.get(activeRows.size - 1 - i);
			// The shared builder is cleared before each number so the text does not accumulate
			// across rows.
			this.game.textBuilder.clear();
			row.rankLabel.setText(this.game.textBuilder.append(row.rank + 1).toString());
			row.rankLabel.pack();
			row.rankLabel.setPosition(120, totalHeight + 10f);
			row.nameLabel.setText(row.playerName);
			row.nameLabel.pack();
			row.nameLabel.setPosition(300, totalHeight + 10f);
			this.game.textBuilder.clear();
			row.levelLabel.setText(this.game.textBuilder.append(row.level).toString());
			row.levelLabel.pack();
			row.levelLabel.setPosition(750, totalHeight + 10f);
			rankListGroup.addActor(row.rankLabel);
			rankListGroup.addActor(row.nameLabel);
			rankListGroup.addActor(row.levelLabel);

			// Colours are set on both paths because pooled labels keep the colour of their
			// previous use.
			if (row.isSelf) {
				row.rankLabel.setColor(Color.valueOf("A52D15"));
				row.nameLabel.setColor(Color.valueOf("A52D15"));
				row.levelLabel.setColor(Color.valueOf("A52D15"));
			} else {
				row.rankLabel.setColor(Color.BLACK);
				row.nameLabel.setColor(Color.BLACK);
				row.levelLabel.setColor(Color.BLACK);
			}

			// The dot goes 10 units after the name's right edge, nudged up 5 to line up with the
			// text.
			if (row.online || row.isSelf) {
				rankListGroup.addActor(row.onlineDot);
				row.onlineDot.setPosition(row.nameLabel.getX() + row.nameLabel.getWidth() + 10, row.nameLabel.getY() + 5);
			}
			totalHeight += 63f;
		}

		// The ellipsis marking smaller ranks sits above the topmost row.
		if (!activeRows.first().isListStart) {
			rankListGroup.addActor(bottomEllipsis);
			bottomEllipsis.setPosition(460 - bottomEllipsis.getWidth() / 2f,
							  totalHeight + 15 - bottomEllipsis.getHeight() / 2f + 5f);
			totalHeight += 30f;
		}

		rankListGroup.setSize(920f, totalHeight);
		rankListGroup.setPosition(0, 0);

		// Read before the content is swapped, while it still refers to the old list height.
		float previousScroll = this.rankScrollPane.getScrollY();
		this.rankScrollPane.setActor(rankListGroup);
		this.rankScrollPane.validate();

		// Viewport height: the content height capped at 550, so short lists shrink the pane to
		// fit.
		float maxScroll = Math.min(this.rankListGroup.getHeight(), 550f);
		this.rankScrollPane.setSize(this.rankListGroup.getWidth(), maxScroll);
		this.rankScrollPane.setPosition(900, this.game.worldHeight / 2f - this.rankScrollPane.getHeight() / 2f - 60 + 10f);
		// A huge delta lets act finish the pane's layout and scroll smoothing in one call instead
		// of animating over frames.
		this.rankScrollPane.act(999f);

		// Keep the visible rows in place after rows were added or dropped
		if (mergeType == 0) {
			// A fresh top-ranking list is scrolled to its top, where the smallest ranks are.
			if (mode == 0) {
				this.rankScrollPane.scrollTo(0, this.rankListGroup.getHeight() - maxScroll, 0, 0);
			} else if (mode == 1) {
				// Centres the player's row: with 20 rows, first rank 90, player 100 and a bottom
				// ellipsis, 9 rows lie below it, so 567 + 32 + 30 - 275 = 354.
				int offset = !activeRows.peek().isListEnd ? 1 : 0;
				float scrollEnd = (activeRows.size - 1 - (response.getPlayer_rank() - activeRows.first().rank)) * 63f
						+ 32f + offset * 30f - maxScroll / 2f;
				// Clamped to the scrollable range, for example 0 to 770 for a 1320-tall list in a
				// 550 view.
				if (scrollEnd < 0f) {
					scrollEnd = 0f;
				}
				if (scrollEnd > this.rankListGroup.getHeight() - maxScroll) {
					scrollEnd = this.rankListGroup.getHeight() - maxScroll;
				}
				this.rankScrollPane.scrollTo(0, scrollEnd, 0, 0);
			}
		} else if (mergeType == 1) {
			// Converts the old top-based scroll offset into a bottom-based y in the new content,
			// shifted 63 per evicted row and 30 more when the start row was evicted, then scrolls
			// there.
			float scrollEnd = previousScroll + maxScroll;
			scrollEnd = scrollEnd - this.rankListGroup.getHeight();
			scrollEnd -= appendCount * 63f;
			scrollEnd = -(insertedTopEllipsis ? scrollEnd + 30f : scrollEnd);
			this.rankScrollPane.scrollTo(0, scrollEnd, 0, 0);
		} else if (mergeType == 2) {
			// Keeps the previously visible rows in view after new rows were put above them, with
			// extra offsets when either end of the ranking is shown.
			float scrollEnd = this.rankListGroup.getHeight() - (maxScroll + prependCount * 63f);
			scrollEnd -= previousScroll;
			if (activeRows.first().isListStart) {
				scrollEnd -= 33f;
			}
			if (activeRows.peek().isListEnd) {
				scrollEnd -= 63f;
			}
			this.rankScrollPane.scrollTo(0, scrollEnd, 0, 0);
		}

		// Settles the new scroll target at once so the list does not visibly jump.
		this.rankScrollPane.act(999f);
		this.boardGroup.addActor(this.rankScrollPane);
		this.topScrollTime = 0f;
		this.bottomScrollTime = 0f;
		// Exactly 3 lets the next page load as soon as an edge has been held for 0.2 s.
		this.idleTime = 3f;
		this.game.counterTable.end("buildRanking");

		// paperEnd and the header group are re-added after the pane so they draw above it; scene2d
		// draws children in the order they were added.
		paperEnd.remove();
		boardGroup.addActor(paperEnd);
		paperEnd.setPosition(mainBox.getX() + 86, mainBox.getY() + 93);
		headerGroup.remove();
		boardGroup.addActor(headerGroup);
	}

	/**
	 * Pending actions are cleared first so an unfinished open animation cannot override the
	 * slide-out. Touch is disabled at once, while the root stays on stage for 0.5 s, the length of
	 * the slide, before removing itself.
	 */
	@Override
	public void close() {
		rootGroup.clearActions();
		boardGroup.clearActions();
		fadeOverlay.clearActions();
		submitGroup.clearActions();
		yesButton.clearActions();
		noButton.clearActions();
		rootGroup.setTouchable(Touchable.disabled);
		// Pairs with pushLayer in open.
		this.game.inputLayers.popLayer();
		this.game.screenStack.removeValue(this, true);

		fadeOverlay.addAction(Actions.fadeOut(0.1f));
		// Slides back to y worldHeight, the off-screen spot open starts from.
		boardGroup.addAction(Actions.sequence(Actions.delay(0.0f),
			Actions.moveTo(this.game.worldWidth / 2f - 1250.0f + this.game.cameraOffsetX, this.game.worldHeight, 0.5f, Interpolation.pow3)));
		rootGroup.addAction(Actions.delay(0.5f, Actions.removeActor()));
		// Returns the submit panel to its rest position in case an error bounce was still running.
		submitGroup.addAction(Actions.moveTo(37f, -60.0f, 0.5f, Interpolation.pow3));
		yesButton.addAction(Actions.fadeOut(0.1f));
		noButton.addAction(Actions.fadeOut(0.1f));
		active = false;
		this.game.soundManager.play("popup_up", true);
		if (this.game.screenListener != null) {
			this.game.screenListener.onHide();
		}
	}

	/**
	 * Ends editing by restoring the processors open sets (nameField's touchDown swaps in
	 * menuInput), dropping focus and hiding the keyboard. An empty name is rejected locally as
	 * type 2 without a request; a name equal to the saved one sends nothing.
	 */
	public void submitName() {
		this.game.inputLayers.setProcessors(this.game.inputLayers.backKeys, this.game.inputLayers.stage);
		this.game.stage.unfocusAll();
		Gdx.input.setOnscreenKeyboardVisible(false);
		this.game.vibrator.vibrate(0);
		this.game.soundManager.play("tap1", true);
		String newName = nameField.getText();
		if (newName == null || newName.equals("")) {
			showNameResult(this.game.stageController.menuView.getName(), 2);
		} else if (!newName.equals(this.game.stageController.menuView.getName())) {
			this.game.requestSender.requestChangeName(newName);
		}
	}

	/**
	 * Type 0 accepts the name; 1, 2 and 3 show their error text, and any other nonzero type shows
	 * the X without changing the error label's text. Earlier result animations are cancelled and
	 * alpha reset first, since a finished fade leaves the buttons invisible.
	 */
	public void showNameResult(String name, int type) {
		yesButton.clearActions();
		noButton.clearActions();
		submitGroup.clearActions();
		yesButton.remove();
		noButton.remove();
		errorLabel.remove();
		yesButton.setColor(1f, 1f, 1f, 1f);
		noButton.setColor(1f, 1f, 1f, 1f);

		if (type == 0) {
			// Stores the accepted name in the menu view and saves it at once.
			this.game.stageController.menuView.setName(name);
			this.game.stageController.menuView.writeSave(true, false, false);
			nameField.setText(this.game.stageController.menuView.getName());
			nameGroup.addActor(yesButton);
			yesButton.setPosition(nameFieldBg.getX() + nameFieldBg.getWidth() - yesButton.getWidth() - 20.0f,
						 nameFieldBg.getY() + 5f + 4f + 1f);
			yesButton.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f),
								  Actions.delay(0.1f),
								  Actions.scaleTo(1.0f, 1.0f, 0.1f)));
			yesButton.addAction(Actions.sequence(Actions.delay(2.0f), Actions.fadeOut(0.5f)));
			submitGroup.addAction(Actions.moveTo(37f, -60.0f, 0.5f, Interpolation.pow3));
			// An accepted name switches to You mode and reloads the ranking around the player, the
			// same request open sends.
			this.game.stageController.menuView.setLeaderboardYou(true);
			centerSlider();
			clearRows();
			int rankMode = this.game.stageController.menuView.isLeaderboardYou() ? 1 : 0;
			this.game.requestSender.requestRanking(rankMode, 0, 19);
			boardGroup.addActor(loadingLabel);
			loadingLabel.setPosition(1200 - loadingLabel.getWidth() / 2f + 130f + 50f,
							600 - loadingLabel.getHeight() / 2f - 150f + 55f);
			this.game.soundManager.play("match_found", true);
		} else {
			// A rejection puts the saved name back into the field.
			nameField.setText(this.game.stageController.menuView.getName());
			nameGroup.addActor(noButton);
			noButton.setPosition(nameFieldBg.getX() + nameFieldBg.getWidth() - noButton.getWidth() - 20.0f,
						 nameFieldBg.getY() + 5f + 4f + 2.0f);
			this.game.soundManager.play("match_failed", true);

			if (type == 1) {
				errorLabel.setText("Name already used.");
			} else if (type == 2) {
				errorLabel.setText("Bad format.");
			} else if (type == 3) {
				errorLabel.setText("Bad word.");
			}

			errorLabel.setColor(Color.SCARLET);
			errorLabel.pack();
			// The label lives inside submitGroup, so it moves with the bounce below.
			errorLabel.setPosition(70, 120);

			submitGroup.addActor(errorLabel);

			noButton.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f),
								  Actions.delay(0.1f),
								  Actions.scaleTo(1.0f, 1.0f, 0.1f)));
			noButton.addAction(Actions.sequence(Actions.delay(2.0f), Actions.fadeOut(0.5f)));
			// Drops to -200, holds 1.5 s and rises back: 0.5 + 1.5 + 0.5 = 2.5 s, ending with the
			// X's 2 s delay and 0.5 s fade.
			submitGroup.addAction(Actions.sequence(Actions.moveTo(37f, -200.0f, 0.5f, Interpolation.bounceOut),
									 Actions.delay(1.5f),
									 Actions.moveTo(37f, -60.0f, 0.5f, Interpolation.pow3)));
		}
	}

	/**
	 * Run once before any other use: creates every actor and the row pool and parks the board
	 * above the screen at y worldHeight.
	 */
	public void buildLayout() {
		rootGroup = new Group();
		rankListGroup = new Group();

		fadeOverlay = new Image(this.game.skin.getDrawable("mixed/trans_pixel_180"));
		fadeOverlay.setSize(this.game.worldWidth, this.game.worldHeight);
		rootGroup.addActor(fadeOverlay);

		boardGroup = new Group();
		Image chainLeft = new Image(this.game.skin.getDrawable("ui_new/chain_large"));
		Image chainRight = new Image(this.game.skin.getDrawable("ui_new/chain_large"));
		chainLeft.setSize(40f, 438.9189f);
		chainRight.setSize(40f, 438.9189f);
		boardGroup.addActor(chainLeft);
		boardGroup.addActor(chainRight);
		Image connector = new Image(this.game.skin.getDrawable("ui_new/leaderboard_connector"));
		connector.setSize(260f, 261.19266f);
		boardGroup.addActor(connector);
		mainBox = new Image(this.game.skin.getDrawable("ui_new/leaderboard_box_main"));
		mainBox.setSize(1202.76f, 946.52997f);
		// Main box position depends on its own width; chains, connector, headline and close button
		// are all placed relative to it.
		mainBox.setPosition(mainBox.getWidth() / 2f + 150f + 30f - 10f,
				  this.game.worldHeight / 2f - mainBox.getHeight() / 2f + 5f - 2f);
		boardGroup.addActor(mainBox);
		paperEnd = new Image(this.game.skin.getDrawable("ui_new/leaderboard_box_main_paperend"));
		paperEnd.setSize(1041.69f, 67.86f);
		boardGroup.addActor(paperEnd);
		paperEnd.setPosition(mainBox.getX() + 86f, mainBox.getY() + 93f);
		chainLeft.setPosition(mainBox.getX() + 250f, mainBox.getY() + mainBox.getHeight() - 100f - 10f);
		chainRight.setPosition(mainBox.getX() + mainBox.getWidth() - chainRight.getWidth() - 250f, mainBox.getY() + mainBox.getHeight() - 100f - 10f);
		connector.setPosition(mainBox.getX() - connector.getWidth() + 80f, mainBox.getY() + mainBox.getHeight() - connector.getHeight() - 230f);

		Image headlineBg = new Image(this.game.skin.getDrawable("ui_new/versus_box_center_headline"));
		headlineBg.setSize(430f, 110f);
		headlineBg.setPosition(mainBox.getX() + mainBox.getWidth() / 2f - headlineBg.getWidth() / 2f,
					  mainBox.getY() + mainBox.getHeight() - 100f);
		boardGroup.addActor(headlineBg);

		Label headline = new Label("Leaderboard", this.game.noOutBold60FontEntry);
		headline.setPosition(headlineBg.getX() + headlineBg.getWidth() / 2f - headline.getWidth() / 2f,
					headlineBg.getY() + headlineBg.getHeight() / 2f - headline.getHeight() / 2f);
		boardGroup.addActor(headline);

		Image closeBg = new Image(this.game.skin.getDrawable("ui_new/versus_box_right_x-bg"));
		closeBg.setSize(188.57999f, 183.54f);
		Image closeX = new Image(this.game.skin.getDrawable("ui_new/versus_box_right_x"));
		// The X draws above its background, so ignoring touches lets them reach closeBg's listener
		// beneath it.
		closeX.setTouchable(Touchable.disabled);
		closeBg.addListener(new ClickListener() {
			// Shrinks the X to 0.9 while pressed as press feedback.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				closeX.setScale(0.9f);
				return super.touchDown(event, x, y, pointer, button);
			}

			// While dragging, the X stays shrunk only while the pointer is over the button.
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (super.isOver()) closeX.setScale(0.9f);
				else closeX.setScale(1f);
				super.touchDragged(event, x, y, pointer);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				closeX.setScale(1f);
				super.touchUp(event, x, y, pointer, button);
			}

			// Plays the tap sound and closes the board.
			@Override
			public void clicked(InputEvent event, float x, float y) {
				LeaderboardScreen.this.game.soundManager.play("tap1", true);
				LeaderboardScreen.this.close();
				LeaderboardScreen.this.game.vibrator.vibrate(0);
				super.clicked(event, x, y);
			}
		});

		closeBg.setPosition(mainBox.getX() + mainBox.getWidth() - 220f,
				   mainBox.getY() + mainBox.getHeight() - 230f + 20f + 20f);
		closeX.setSize(99.75f, 99.75f);
		// Centred origin makes the 0.9 scale shrink the X in place.
		closeX.setOrigin(Align.center);
		closeX.setRotation(0f);
		closeX.setPosition(closeBg.getX() + 35 - 3 + 10 + 3, closeBg.getY() + 35 - 3 + 10 + 3);
		boardGroup.addActor(closeBg);
		boardGroup.addActor(closeX);

		nameGroup = new Group();
		submitGroup = new Group();

		Image nameInputBox = new Image(this.game.skin.getDrawable("ui_new/leaderboard_box_insertname"));
		nameInputBox.setSize(479.2f, 254.8f);
		nameInputBox.setPosition(nameOffsetX + 60, nameOffsetY + 5);

		Image chainSmallLeft = new Image(this.game.skin.getDrawable("ui_new/chain_medium"));
		Image chainSmallRight = new Image(this.game.skin.getDrawable("ui_new/chain_medium"));
		chainSmallLeft.setSize(19.5f, 130.20001f);
		chainSmallRight.setSize(19.5f, 130.20001f);

		Image vsButton = new Image(this.game.skin.getDrawable("ui_new/versus_button2"));
		vsButton.setSize(409.2f, 85.8f);
		vsButton.setPosition(45, 100);

		chainSmallLeft.setPosition(vsButton.getX() + 10, vsButton.getY() + 10f + 2f);
		chainSmallRight.setPosition(vsButton.getX() + vsButton.getWidth() - chainSmallRight.getWidth() - 10,
						   vsButton.getY() + 10f + 2f);

		submitGroup.addActor(chainSmallLeft);
		submitGroup.addActor(chainSmallRight);
		submitGroup.addActor(vsButton);

		nameFieldBg = new Image(this.game.skin.getDrawable("ui_new/leaderboard_box_insertname_text"));
		nameFieldBg.setSize(381.59998f, 95.85f);
		nameFieldBg.setPosition(
			nameInputBox.getX() + nameInputBox.getWidth() / 2f - nameFieldBg.getWidth() / 2f - nameOffsetX - 15,
			nameInputBox.getY() + 20 - nameOffsetY);

		TextField.TextFieldStyle style = new TextField.TextFieldStyle();
		style.font = this.game.skin.getFont("font_medium_no_out");
		style.fontColor = Color.BLACK;
		style.selection = this.game.skin.getDrawable("skin/default/selection");
		style.cursor = this.game.skin.getDrawable("skin/default/cursor");

		nameField = new TextField(this.game.stageController.menuView.getName(), style);
		nameField.setSize(nameFieldBg.getWidth() - 50f + 10f, nameFieldBg.getHeight());
		nameField.setPosition(nameFieldBg.getX() + 50f - 22f - 5f, nameFieldBg.getY() - 2f);
		// Caps typed names at 13 characters.
		nameField.setMaxLength(13);

		nameField.addListener(new ClickListener() {
			// While editing, input goes to menuInput and the stage; submitName restores backKeys.
			// The first touch also removes the tutorial pointer.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				LeaderboardScreen.this.game.inputLayers.setProcessors(LeaderboardScreen.this.game.inputLayers.menuInput,
					LeaderboardScreen.this.game.inputLayers.stage);
				LeaderboardScreen.this.game.vibrator.vibrate(0);
				LeaderboardScreen.this.game.soundManager.play("tap1", true);
				LeaderboardScreen.this.tutorialPointer.remove();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// Plays a typing sound on every text change.
		nameField.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				LeaderboardScreen.this.game.soundManager.play("typing", true);
			}
		});

		nameGroup.addActor(submitGroup);
		nameGroup.addActor(nameInputBox);
		nameGroup.addActor(nameFieldBg);
		nameGroup.addActor(nameField);

		Label namePrompt = new Label("Set your name:", this.game.mediumFontEntry);
		nameGroup.addActor(namePrompt);
		namePrompt.setPosition(nameInputBox.getX() + 25f - nameOffsetX + 10,
					  nameInputBox.getY() + 123f - nameOffsetY);

		rootGroup.addActor(boardGroup);
		boardGroup.addActor(nameGroup);

		// 10-unit borders keep the knob's corners intact when stretched; the patch is drawn at
		// half scale.
		NinePatch thumb = new NinePatch(this.game.skin.getRegion("ui/ScrollButton"), 10, 10, 10, 10);
		thumb.scale(0.5f, 0.5f);
		NinePatchDrawable thumbDrawable = new NinePatchDrawable(thumb);

		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
		scrollStyle.vScrollKnob = thumbDrawable;

		rankScrollPane = new ScrollPane(rankListGroup, scrollStyle);
		// Vertical scrolling only.
		rankScrollPane.setScrollingDisabled(true, false);

		Label rankHeader = new Label("Rank", this.game.mediumFontEntry);
		Label nameHeader = new Label("Name", this.game.mediumFontEntry);
		Label levelHeader = new Label("Level", this.game.mediumFontEntry);
		rankHeader.setPosition(1008, 785);
		nameHeader.setPosition(1193, 785);
		levelHeader.setPosition(1643, 785);
		boardGroup.addActor(rankHeader);
		boardGroup.addActor(nameHeader);
		boardGroup.addActor(levelHeader);
		rankHeader.setTouchable(Touchable.disabled);
		nameHeader.setTouchable(Touchable.disabled);
		levelHeader.setTouchable(Touchable.disabled);

		// Fills the pool once; rows are never created afterwards.
		for (int i = 0; i < maxRows; i++) {
			freeRows.add(new RankRow());
		}

		topEllipsis = new Label("...", game.mediumNoOutFontEntry);
		bottomEllipsis = new Label("...", game.mediumNoOutFontEntry);
		topEllipsis.setColor(Color.BLACK);
		bottomEllipsis.setColor(Color.BLACK);

		sliderBox = new Image(this.game.skin.getDrawable("ui_new/versus_box_left_sliderbox"));
		sliderKnob = new Image(this.game.skin.getDrawable("ui_new/versus_box_left_slider"));
		sliderTrack = new Image(this.game.skin.getDrawable("ui_new/versus_box_left_sliderbox-2"));
		youLabel = new Label("You", this.game.mediumFontEntry);
		bestLabel = new Label("Best", this.game.mediumFontEntry);
		headerTouchArea = new Image(this.game.skin.getDrawable("mixed/trans_pixel_full"));
		headerGroup = new Group();

		headerGroup.addActor(sliderBox);
		headerGroup.addActor(sliderTrack);
		headerGroup.addActor(sliderKnob);
		headerGroup.addActor(youLabel);
		headerGroup.addActor(bestLabel);
		sliderBox.setSize(327.15f, 95.85f);
		sliderBox.setPosition(0, 0);
		sliderTrack.setSize(71.68f, 31f);
		sliderTrack.setPosition(sliderBox.getX() + sliderBox.getWidth() / 2f - sliderTrack.getWidth() / 2f - 5f - 3f - 5 - 2 + 5,
					   sliderBox.getY() + sliderBox.getHeight() / 2f - sliderTrack.getHeight() / 2f + 2 - 3);
		sliderKnob.setSize(65.1f, 65.1f);
		sliderKnob.setPosition(sliderTrack.getX() + sliderTrack.getWidth() / 2f - sliderKnob.getWidth() / 2f - 25f,
					  sliderTrack.getY() + sliderTrack.getHeight() / 2f - sliderKnob.getHeight() / 2f);
		youLabel.setPosition(sliderTrack.getX() - youLabel.getWidth() - 25f - 2f - 3f + 7,
					sliderTrack.getY() - 2 - 1 - 2);
		bestLabel.setPosition(sliderTrack.getX() + sliderTrack.getWidth() + 25f + 2f - 3f,
					 sliderTrack.getY() - 2 - 2 - 1);
		// Transparent area as large as the slider box, added last so it receives touches over the
		// whole slider.
		headerTouchArea.setSize(sliderBox.getWidth(), sliderBox.getHeight());
		headerTouchArea.setPosition(sliderBox.getX(), sliderBox.getY());
		headerGroup.addActor(headerTouchArea);
		boardGroup.addActor(headerGroup);
		headerGroup.setPosition(mainBox.getX() + mainBox.getWidth() - 375f + 10f,
					   mainBox.getY() + 50f - 10f);

		// Toggles between the ranking around the player and the top ranking, by dragging or tapping
		headerTouchArea.addListener(new ClickListener() {
			// x of the previous drag event, seeded in touchDown.
			private float prevX;
			// Set when a drag already toggled the mode, so the release does not toggle it back.
			private boolean handled = false;

			// Seeding prevents the first drag event from counting as a crossing: in Best mode 0 is
			// under the 110 threshold and in You mode MAX_VALUE is over 190, so a toggle needs a
			// real drag across 110 leftward or 190 rightward.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				this.handled = false;
				if (!LeaderboardScreen.this.game.stageController.menuView.isLeaderboardYou()) {
					prevX = 0f;
				} else {
					prevX = Float.MAX_VALUE;
				}
				return super.touchDown(event, x, y, pointer, button);
			}

			// The y band reaches slightly past the box height of 95.85 so a drag may wander a
			// little without losing the toggle.
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				boolean changed = false;
				if (y > -10f && y < 105f) {
					if (!LeaderboardScreen.this.game.stageController.menuView.isLeaderboardYou() && x < 110 && prevX >= 110) {
						LeaderboardScreen.this.game.stageController.menuView.setLeaderboardYou(true);
						changed = true;
						this.handled = true;
					} else if (LeaderboardScreen.this.game.stageController.menuView.isLeaderboardYou() && x > 190 && prevX <= 190) {
						LeaderboardScreen.this.game.stageController.menuView.setLeaderboardYou(false);
						changed = true;
						this.handled = true;
					}
				}
				// Updated on every event, so each threshold crossing is detected once.
				prevX = x;
				if (changed) {
					// A toggle clears the list and requests ranks 0 to 19 in the new mode, as open
					// does.
					centerSlider();
					clearRows();
					int rankMode = LeaderboardScreen.this.game.stageController.menuView.isLeaderboardYou() ? 1 : 0;
					LeaderboardScreen.this.game.requestSender.requestRanking(rankMode, 0, 19);
					boardGroup.addActor(loadingLabel);
					loadingLabel.setPosition(1200 - loadingLabel.getWidth() / 2f + 130f + 50f,
									600 - loadingLabel.getHeight() / 2f - 150f + 55f);
					LeaderboardScreen.this.game.vibrator.vibrate(0);
					if (LeaderboardScreen.this.game.stageController.menuView.isLeaderboardYou()) {
						LeaderboardScreen.this.game.soundManager.play("toggle_on", true);
					} else {
						LeaderboardScreen.this.game.soundManager.play("toggle_off", true);
					}
				}
				super.touchDragged(event, x, y, pointer);
			}

			// A release after a drag toggle or outside the area changes nothing; otherwise the tap
			// flips the mode and reloads the list.
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (this.handled) {
					this.handled = false;
					super.touchUp(event, x, y, pointer, button);
					return;
				}
				if (!isOver(headerTouchArea, x, y)) {
					super.touchUp(event, x, y, pointer, button);
					return;
				}
				if (!LeaderboardScreen.this.game.stageController.menuView.isLeaderboardYou()) {
					LeaderboardScreen.this.game.stageController.menuView.setLeaderboardYou(true);
				} else if (LeaderboardScreen.this.game.stageController.menuView.isLeaderboardYou()) {
					LeaderboardScreen.this.game.stageController.menuView.setLeaderboardYou(false);
				}
				centerSlider();
				clearRows();
				int rankMode = LeaderboardScreen.this.game.stageController.menuView.isLeaderboardYou() ? 1 : 0;
				LeaderboardScreen.this.game.requestSender.requestRanking(rankMode, 0, 19);
				boardGroup.addActor(loadingLabel);
				loadingLabel.setPosition(1200 - loadingLabel.getWidth() / 2f + 130f + 50f,
								600 - loadingLabel.getHeight() / 2f - 150f + 55f);
				LeaderboardScreen.this.game.vibrator.vibrate(0);
				if (LeaderboardScreen.this.game.stageController.menuView.isLeaderboardYou()) {
					LeaderboardScreen.this.game.soundManager.play("toggle_on", true);
				} else {
					LeaderboardScreen.this.game.soundManager.play("toggle_off", true);
				}
				this.handled = false;
				super.touchUp(event, x, y, pointer, button);
			}
		});

		// Yes and no images are result indicators only, never touch targets.
		yesButton = new Image(this.game.skin.getDrawable("ui/yes"));
		yesButton.setSize(68f, 68f);
		yesButton.setOrigin(Align.center);
		yesButton.setTouchable(Touchable.disabled);
		noButton = new Image(this.game.skin.getDrawable("ui/xx"));
		noButton.setSize(68f, 68f);
		noButton.setOrigin(Align.center);
		noButton.setTouchable(Touchable.disabled);
		errorLabel = new Label("", this.game.mediumFontEntry);

		// Transparent until open fades it in.
		fadeOverlay.setColor(1f, 1f, 1f, 0f);
		boardGroup.setPosition(this.game.worldWidth / 2f - 1250f, this.game.worldHeight);
		// nameGroup is inside boardGroup, so the board's x is subtracted to place it at worldWidth
		// / 2 - 960 on screen.
		nameGroup.setPosition(this.game.worldWidth / 2f - 960f - boardGroup.getX(), 670f);
		// Rest position, which close and showNameResult return to.
		submitGroup.setPosition(37f, -60.0f);

		loadingLabel = new Label("Loading...", this.game.mediumNoOutFontEntry);
		loadingLabel.setColor(Color.BLACK);
		notRankedLabel = new Label("You are not ranked!", this.game.mediumNoOutFontEntry);
		notRankedLabel.setColor(Color.BLACK);

		tutorialPointer = new Image(this.game.skin.getDrawable("tutorial/pointer"));
		tutorialPointer.setTouchable(Touchable.disabled);
		tutorialPointer.setSize(100f, 100f);
		tutorialPointer.setPosition(280f, -92f);
		// Bobs 20 units up-left and back every second; a count of -1 repeats forever.
		tutorialPointer.addAction(Actions.repeat(-1, Actions.sequence(
			Actions.moveBy(-20f, 20f, 0.5f),
			Actions.moveBy(20f, -20f, 0.5f))));
	}

	/**
	 * Moves the board by the change in x since the previous call; lastScrollPos starts at 0, so
	 * calls with 10 then 25 shift by 10 then 15.
	 */
	public void panBoard(float x) {
		float delta = x - lastScrollPos;
		boardGroup.setX(boardGroup.getX() + delta);
		lastScrollPos = x;
	}

	public void validateGame() {
		// Intentionally empty.
	}

	/**
	 * Opens the board (the nest's "World Rank" sign): the counterpart of close(). Rows are cleared
	 * and the first 20 ranks of the selected mode requested each time it opens.
	 */
	public void open() {
		// Opening is ignored while a level transition runs.
		if (this.game.levelTransition.isActive()) return;
		rootGroup.clearActions();
		boardGroup.clearActions();
		fadeOverlay.clearActions();
		submitGroup.clearActions();
		this.game.stage.addActor(rootGroup);
		rootGroup.setTouchable(Touchable.enabled);
		// Pairs with popLayer in close; while open, input goes to back keys and the stage.
		this.game.inputLayers.pushLayer();
		this.game.inputLayers.setProcessors(this.game.inputLayers.backKeys, this.game.inputLayers.stage);
		this.game.screenStack.add(this);

		nameField.setText(this.game.stageController.menuView.getName());
		centerSlider();
		clearRows();
		int rankMode = this.game.stageController.menuView.isLeaderboardYou() ? 1 : 0;
		this.game.requestSender.requestRanking(rankMode, 0, 19);
		boardGroup.addActor(loadingLabel);
		loadingLabel.setPosition(1200 - loadingLabel.getWidth() / 2f + 130f + 50f,
						600 - loadingLabel.getHeight() / 2f - 150f + 55f);

		// Slides from where the board sits, worldHeight after buildLayout or close, down to y 0
		// with a bounce over 0.5 s.
		fadeOverlay.addAction(Actions.fadeIn(0.1f));
		boardGroup.addAction(Actions.sequence(Actions.delay(0.0f),
			Actions.moveTo(this.game.worldWidth / 2f - 1250.0f + this.game.cameraOffsetX, 0f, 0.5f, Interpolation.bounceOut)));
		active = true;
		this.game.soundManager.play("popup_down", true);
	}

	/**
	 * Called every frame with the frame time. After the list has sat at one edge for more than 0.2
	 * s, and more than 3 s have passed since the last page request, the 20 neighbouring ranks are
	 * requested in mode 0.
	 */
	public void updateScrollTimers(float deltaTime) {
		if (!active) return;

		idleTime += deltaTime;

		// Load the next page once the list has rested at one of its ends
		if (activeRows.size > 0 && rankScrollPane.isTopEdge()) {
			topScrollTime += deltaTime;
			// With first rank 40 the request covers 20 to 39, which setRanking prepends.
			if (idleTime > 3.0f && topScrollTime > 0.2f) {
				if (!activeRows.first().isListStart) {
					this.game.requestSender.requestRanking(0, activeRows.first().rank - 20, activeRows.first().rank - 1);
					topScrollTime = 0f;
					// Resets the throttle so a retry waits 3 s unless a response sets it back to
					// 3.
					idleTime = 0f;
				}
			}
		}

		if (activeRows.size > 0 && rankScrollPane.isBottomEdge()) {
			bottomScrollTime += deltaTime;
			if (idleTime > 3.0f && bottomScrollTime > 0.2f) {
				if (!activeRows.peek().isListEnd) {
					// With last rank 59 the request covers 60 to 79, which setRanking appends.
					this.game.requestSender.requestRanking(0, activeRows.peek().rank + 1, activeRows.peek().rank + 20);
					bottomScrollTime = 0f;
					idleTime = 0f;
				}
			}
		}
	}
}
