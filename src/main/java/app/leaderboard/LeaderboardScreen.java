package app.leaderboard;

import O.q_2;

import app.game.GameScreen;

import com.renneno.tap.tap.goose.premium.json.communication.JGetRankingResponse;

public class LeaderboardScreen implements Screen {
	private GameScreen game;

	public boolean active;

	public q_2 nameField;

	private M.e_2 rootGroup;
	private M.e_2 boardGroup;
	private O.d_2 fadeOverlay;
	private O.d_2 mainBox;
	private O.d_2 paperEnd;
	private M.e_2 headerGroup;
	private O.d_2 sliderTrack;
	private O.d_2 sliderKnob;
	private O.d_2 sliderBox;
	private O.g_2 youLabel;
	private O.g_2 bestLabel;
	private O.d_2 headerTouchArea;
	private M.e_2 nameGroup;
	private M.e_2 submitGroup;
	private O.d_2 nameFieldBg;
	private O.d_2 yesButton;
	private O.d_2 noButton;
	private O.g_2 errorLabel;
	private M.e_2 rankListGroup;
	private O.j_2 rankScrollPane;
	private O.g_2 topEllipsis;
	private O.g_2 bottomEllipsis;
	private O.g_2 loadingLabel;
	private O.g_2 notRankedLabel;
	private O.d_2 tutorialPointer;

	private float topScrollTime;
	private float bottomScrollTime;
	private float idleTime;
	private float lastScrollPos = 0f;

	private final int maxRows = 100;

	private Q.c_2<RankRow> activeRows = new Q.c_2<>();
	private Q.c_2<RankRow> freeRows = new Q.c_2<>();

	private float nameOffsetX = -40f;
	private float nameOffsetY = -5f;

	public LeaderboardScreen(GameScreen game) {
		this.game = game;
	}

	/**
	 * One row of the list. Its labels and dot are created once and reused for every page.
	 * setRanking refills the data fields each time.
	 */
	private class RankRow {
		private int rank;
		private String playerName;
		private int level;
		private boolean isSelf;
		private boolean isListStart;
		private boolean isListEnd;
		private boolean online;

		private O.g_2 rankLabel;
		private O.g_2 nameLabel;
		private O.g_2 levelLabel;
		private O.d_2 onlineDot;

		public RankRow() {
			this.rankLabel = new O.g_2("", game.bodyLabelStyle);
			this.nameLabel = new O.g_2("", game.bodyLabelStyle);
			this.levelLabel = new O.g_2("", game.bodyLabelStyle);
			this.onlineDot = new O.d_2(game.assets.getDrawable("ui/on"));
			this.onlineDot.q0(35, 35);
		}
	}

	/**
	 * Returns every active row to freeRows and resets both scroll timers. The next setRanking call
	 * therefore sees an empty list and builds a fresh one with merge type 0.
	 */
	private void clearRows() {
		rankListGroup.o();
		rankListGroup.q0(0, 0);
		rankScrollPane.q0(0, 0);
		topScrollTime = 0f;
		bottomScrollTime = 0f;
		for (RankRow row : activeRows) {
			row.rankLabel.a0();
			row.nameLabel.a0();
			row.levelLabel.a0();
			row.onlineDot.a0();
			freeRows.a(row);
		}
		activeRows.clear();
		notRankedLabel.a0();
	}

	/**
	 * The knob sits 25 left of the track centre while the player's own rank is shown, and 25 right
	 * otherwise. This must run after the flag changes. With a track of 71.68 and a knob of 65.1,
	 * the offset from the track's x is 35.84 − 32.55 ∓ 25, which gives −21.71 or 28.29.
	 */
	private void centerSlider() {
		if (this.game.saveData.player.isShowingOwnRank()) {
			sliderKnob.l0(
				sliderTrack.K() + sliderTrack.J() / 2f - sliderKnob.J() / 2f - 25f,
				sliderTrack.M() + sliderTrack.z() / 2f - sliderKnob.z() / 2f);
		} else {
			sliderKnob.l0(
				sliderTrack.K() + sliderTrack.J() / 2f - sliderKnob.J() / 2f + 25f,
				sliderTrack.M() + sliderTrack.z() / 2f - sliderKnob.z() / 2f);
		}
	}

	/**
	 * Rebuilds the list from a ranking response. Mode 0 is the top list and mode 1 is the list
	 * around the player. For mode 0, null ranks leave an empty list. For mode 1, a player rank of
	 * -1 shows "You are not ranked!". The ranks, names, levels and online arrays are read at the
	 * same index, so they must all be the same length.
	 */
	public void setRanking(JGetRankingResponse response, int mode) {
		this.game.profiler.begin("buildRanking");
		loadingLabel.a0();

		if (mode == 0 && response.getRanks() == null) {
			clearRows();
			return;
		}

		if (mode == 1 && response.getPlayer_rank() == -1) {
			clearRows();
			boardGroup.y0(notRankedLabel);
			notRankedLabel.l0(1200 - notRankedLabel.J() / 2f + 130f + 50f,
							 600 - notRankedLabel.z() / 2f - 150f + 55f);
			return;
		}

		// 0 = fresh list, 1 = page of higher rank numbers, 2 = page of lower rank numbers
		int mergeType = 0;
		if (activeRows.b > 0) {
			if (response.getRanks()[0] > this.activeRows.h(0).rank) {
				mergeType = 1;
			} else {
				mergeType = 2;
			}
		}

		int prependCount = 0;
		int appendCount = 0;
		boolean insertedTopEllipsis = false;

		// The pool holds maxRows rows in total. When the free rows cannot hold the incoming page,
		// appendCount rows are taken from the far end of the list and reused. For example, with 95
		// active, 5 free and 20 incoming, 15 rows are recycled, so the list never grows past 100.
		if (mergeType > 0) {
			int newCount = this.freeRows.b;
			appendCount = response.getRanks().length - newCount;
			if (appendCount > 0) {
				if (mergeType == 1) {
					for (int i = 0; i < appendCount; i++) {
						RankRow row = activeRows.n(0);
						// Dropping the row that started the list means an ellipsis will now be
						// drawn at that end, which adds 30 to the height. The scroll correction
						// for merge type 1 has to make up for it.
						if (row.isListStart) insertedTopEllipsis = true;
						row.rankLabel.a0();
						row.nameLabel.a0();
						row.levelLabel.a0();
						row.onlineDot.a0();
						freeRows.a(row);
					}
				} else if (mergeType == 2) {
					for (int i = 0; i < appendCount; i++) {
						RankRow row = activeRows.m();
						row.rankLabel.a0();
						row.nameLabel.a0();
						row.levelLabel.a0();
						row.onlineDot.a0();
						freeRows.a(row);
					}
				}
			} else {
				// A negative count means nothing was dropped, and the scroll correction must then
				// subtract nothing.
				appendCount = 0;
			}
		}

		for (int i = 0; i < response.getRanks().length; i++) {
			// A page of lower rank numbers is read backwards, and each row is inserted at index 0,
			// so activeRows stays in ascending rank order. For example, active 40..59 plus
			// incoming 20..39 inserts 39, 38 … 20 and yields 20..59.
			int idx = mergeType == 0 || mergeType == 1 ? i : response.getRanks().length - 1 - i;
			RankRow row = freeRows.m();
			row.rank = response.getRanks()[idx];
			row.playerName = response.getNames()[idx];
			row.level = response.getLvls()[idx];
			row.online = response.getOn()[idx];
			row.isSelf = response.getRanks()[idx] == response.getPlayer_rank();
			row.isListStart = false;
			row.isListEnd = false;

			// The end flags are only set on the first or last item of a page that the response
			// marks as reaching that end of the whole ranking.
			if (response.isListEndReachedTop() && idx == 0)
				row.isListStart = true;
			if (response.isListEndReachedBottom() && idx == response.getRanks().length - 1)
				row.isListEnd = true;

			if (mergeType == 0 || mergeType == 1) {
				activeRows.a(row);
			} else {
				activeRows.j(0, row);
			}
			prependCount++;
		}

		// prependCount now counts the new rows, minus one for each end of the whole list that was
		// reached. Only the merge type 2 scroll correction uses it.
		if (activeRows.g().isListStart) prependCount--;
		if (activeRows.l().isListEnd) prependCount--;

		float totalHeight = 0f;

		topEllipsis.a0();
		bottomEllipsis.a0();

		// Positions build up from the last row to the first. Each open end adds 30 for an
		// ellipsis, and each row adds 63. When the last row ends the list, the start is 7 instead.
		// For example, 20 rows with both ends open give 30 + 20 × 63 + 30 = 1320.
		if (!activeRows.l().isListEnd) {
			rankListGroup.y0(topEllipsis);
			topEllipsis.l0(460 - topEllipsis.J() / 2f, 15 - topEllipsis.z() / 2f);
			totalHeight += 30f;
		} else {
			totalHeight = 7f;
		}

		for (int i = 0; i < activeRows.b; i++) {
			RankRow row = activeRows.h(activeRows.b - 1 - i);
			this.game.stringBuilder.w();
			// Ranks in the response start at 0, so rank 0 is shown as "1".
			row.rankLabel.I0(this.game.stringBuilder.d(row.rank + 1).toString());
			row.rankLabel.A0();
			row.rankLabel.l0(120, totalHeight + 10f);
			row.nameLabel.I0(row.playerName);
			row.nameLabel.A0();
			row.nameLabel.l0(300, totalHeight + 10f);
			this.game.stringBuilder.w();
			row.levelLabel.I0(this.game.stringBuilder.d(row.level).toString());
			row.levelLabel.A0();
			row.levelLabel.l0(750, totalHeight + 10f);
			rankListGroup.y0(row.rankLabel);
			rankListGroup.y0(row.nameLabel);
			rankListGroup.y0(row.levelLabel);

			if (row.isSelf) {
				row.rankLabel.h0(u.b_2.l("A52D15"));
				row.nameLabel.h0(u.b_2.l("A52D15"));
				row.levelLabel.h0(u.b_2.l("A52D15"));
			} else {
				row.rankLabel.h0(u.b_2.i);
				row.nameLabel.h0(u.b_2.i);
				row.levelLabel.h0(u.b_2.i);
			}

			// The player's own row always shows the dot, whether or not it is marked online.
			if (row.online || row.isSelf) {
				rankListGroup.y0(row.onlineDot);
				row.onlineDot.l0(row.nameLabel.K() + row.nameLabel.J() + 10, row.nameLabel.M() + 5);
			}
			totalHeight += 63f;
		}

		if (!activeRows.g().isListStart) {
			rankListGroup.y0(bottomEllipsis);
			bottomEllipsis.l0(460 - bottomEllipsis.J() / 2f,
							  totalHeight + 15 - bottomEllipsis.z() / 2f + 5f);
			totalHeight += 30f;
		}

		rankListGroup.q0(920f, totalHeight);
		rankListGroup.l0(0, 0);

		// This is read before the rebuilt group is handed to the pane, because the corrections
		// below need the offset that belonged to the old content.
		float previousScroll = this.rankScrollPane.g1();
		this.rankScrollPane.p1(rankListGroup);
		this.rankScrollPane.T0();

		// The pane is at most 550 high. Shorter lists shrink it to their own height.
		float maxScroll = Math.min(this.rankListGroup.z(), 550f);
		this.rankScrollPane.q0(this.rankListGroup.J(), maxScroll);
		this.rankScrollPane.l0(900, this.game.screenHeight / 2f - this.rankScrollPane.z() / 2f - 60 + 10f);
		this.rankScrollPane.j(999f);

		// Keep the visible rows in place after rows were added or dropped
		if (mergeType == 0) {
			if (mode == 0) {
				this.rankScrollPane.l1(0, this.rankListGroup.z() - maxScroll, 0, 0);
			} else if (mode == 1) {
				// Centres the player's row. For example, 20 rows starting at rank 40, player rank
				// 49, an open end (offset 1) and maxScroll 550 give (19 − 9) × 63 + 32 + 30 − 275
				// = 417. That value is then clamped to 0..height − maxScroll.
				int offset = !activeRows.l().isListEnd ? 1 : 0;
				float scrollEnd = (activeRows.b - 1 - (response.getPlayer_rank() - activeRows.g().rank)) * 63f
						+ 32f + offset * 30f - maxScroll / 2f;
				if (scrollEnd < 0f) {
					scrollEnd = 0f;
				}
				if (scrollEnd > this.rankListGroup.z() - maxScroll) {
					scrollEnd = this.rankListGroup.z() - maxScroll;
				}
				this.rankScrollPane.l1(0, scrollEnd, 0, 0);
			}
		} else if (mergeType == 1) {
			// Keeps the same rows in view after a page of higher rank numbers arrives. It
			// compensates for the height change, the appendCount rows dropped at the other end,
			// and an ellipsis that may have appeared.
			float scrollEnd = previousScroll + maxScroll;
			scrollEnd = scrollEnd - this.rankListGroup.z();
			scrollEnd -= appendCount * 63f;
			scrollEnd = -(insertedTopEllipsis ? scrollEnd + 30f : scrollEnd);
			this.rankScrollPane.l1(0, scrollEnd, 0, 0);
		} else if (mergeType == 2) {
			// Keeps the same rows in view after rows were inserted at the front. The extra 33 and
			// 63 account for the ellipsis space that is not drawn at a reached end.
			float scrollEnd = this.rankListGroup.z() - (maxScroll + prependCount * 63f);
			scrollEnd -= previousScroll;
			if (activeRows.g().isListStart) {
				scrollEnd -= 33f;
			}
			if (activeRows.l().isListEnd) {
				scrollEnd -= 63f;
			}
			this.rankScrollPane.l1(0, scrollEnd, 0, 0);
		}

		this.rankScrollPane.j(999f);
		this.boardGroup.y0(this.rankScrollPane);
		this.topScrollTime = 0f;
		this.bottomScrollTime = 0f;
		// Starting at 3 means any positive frame delta passes the idle check. The next page then
		// only has to wait for 0.2 s spent resting at an end.
		this.idleTime = 3f;
		this.game.profiler.end("buildRanking");

		paperEnd.a0();
		boardGroup.y0(paperEnd);
		paperEnd.l0(mainBox.K() + 86, mainBox.M() + 93);
		headerGroup.a0();
		boardGroup.y0(headerGroup);
	}

	@Override
	public void showPopup() {
		rootGroup.p();
		boardGroup.p();
		fadeOverlay.p();
		submitGroup.p();
		yesButton.p();
		noButton.p();
		rootGroup.s0(M.i_2.disabled);
		this.game.layers.reset();
		this.game.popupManager.close(this, true);

		fadeOverlay.k(N.a_2.g(0.1f));
		boardGroup.k(N.a_2.o(N.a_2.d(0.0f),
			N.a_2.j(this.game.screenWidth / 2f - 1250.0f + this.game.cameraOffsetX, this.game.screenHeight, 0.5f, J.f_2.m)));
		rootGroup.k(N.a_2.e(0.5f, N.a_2.k()));
		submitGroup.k(N.a_2.j(37f, -60.0f, 0.5f, J.f_2.m));
		yesButton.k(N.a_2.g(0.1f));
		noButton.k(N.a_2.g(0.1f));
		active = false;
		this.game.sounds.play("popup_up", true);
		if (this.game.popupCloseListener != null) {
			this.game.popupCloseListener.onPopupClosed();
		}
	}

	/**
	 * A null or empty name is answered locally with "Bad format." and no request is made. A name
	 * equal to the stored one does nothing.
	 */
	public void submitName() {
		this.game.layers.draw(this.game.layers.layerBack, this.game.layers.layerMid);
		this.game.stage.H0();
		l.i_2.d.i(false);
		this.game.haptics.vibrate(0);
		this.game.sounds.play("tap1", true);
		String newName = nameField.P0();
		if (newName == null || newName.equals("")) {
			showNameResult(this.game.saveData.player.getName(), 2);
		} else if (!newName.equals(this.game.saveData.player.getName())) {
			this.game.rankingService.changeName(newName);
		}
	}

	/**
	 * Type 0 stores and saves the name, switches to the player's own ranking and reloads it. Types
	 * 1 to 3 show their message. Any other type leaves the error label text as it was. On every
	 * failure the field is reset to the stored name.
	 */
	public void showNameResult(String name, int type) {
		yesButton.p();
		noButton.p();
		submitGroup.p();
		yesButton.a0();
		noButton.a0();
		errorLabel.a0();
		yesButton.g0(1f, 1f, 1f, 1f);
		noButton.g0(1f, 1f, 1f, 1f);

		if (type == 0) {
			this.game.saveData.player.setName(name);
			this.game.saveData.player.save(true, false, false);
			nameField.e1(this.game.saveData.player.getName());
			nameGroup.y0(yesButton);
			yesButton.l0(nameFieldBg.K() + nameFieldBg.J() - yesButton.J() - 20.0f,
						 nameFieldBg.M() + 5f + 4f + 1f);
			yesButton.k(N.a_2.p(N.a_2.m(1.2f, 1.2f, 0.1f),
								  N.a_2.d(0.1f),
								  N.a_2.m(1.0f, 1.0f, 0.1f)));
			yesButton.k(N.a_2.o(N.a_2.d(2.0f), N.a_2.g(0.5f)));
			submitGroup.k(N.a_2.j(37f, -60.0f, 0.5f, J.f_2.m));
			this.game.saveData.player.setShowingOwnRank(true);
			centerSlider();
			clearRows();
			// The flag was just set to true, so this is always mode 1.
			int rankMode = this.game.saveData.player.isShowingOwnRank() ? 1 : 0;
			this.game.rankingService.requestRanking(rankMode, 0, 0);
			boardGroup.y0(loadingLabel);
			loadingLabel.l0(1200 - loadingLabel.J() / 2f + 130f + 50f,
							600 - loadingLabel.z() / 2f - 150f + 55f);
			this.game.sounds.play("match_found", true);
		} else {
			nameField.e1(this.game.saveData.player.getName());
			nameGroup.y0(noButton);
			noButton.l0(nameFieldBg.K() + nameFieldBg.J() - noButton.J() - 20.0f,
						 nameFieldBg.M() + 5f + 4f + 2.0f);
			this.game.sounds.play("match_failed", true);

			if (type == 1) {
				errorLabel.I0("Name already used.");
			} else if (type == 2) {
				errorLabel.I0("Bad format.");
			} else if (type == 3) {
				errorLabel.I0("Bad word.");
			}

			errorLabel.h0(u.b_2.F);
			errorLabel.A0();
			errorLabel.l0(70, 120);

			submitGroup.y0(errorLabel);

			noButton.k(N.a_2.p(N.a_2.m(1.2f, 1.2f, 0.1f),
								  N.a_2.d(0.1f),
								  N.a_2.m(1.0f, 1.0f, 0.1f)));
			noButton.k(N.a_2.o(N.a_2.d(2.0f), N.a_2.g(0.5f)));
			submitGroup.k(N.a_2.p(N.a_2.j(37f, -200.0f, 0.5f, J.f_2.R),
									 N.a_2.d(1.5f),
									 N.a_2.j(37f, -60.0f, 0.5f, J.f_2.m)));
		}
	}

	public void buildLayout() {
		rootGroup = new M.e_2();
		rankListGroup = new M.e_2();

		fadeOverlay = new O.d_2(this.game.assets.getDrawable("mixed/trans_pixel_180"));
		fadeOverlay.q0(this.game.screenWidth, this.game.screenHeight);
		rootGroup.y0(fadeOverlay);

		boardGroup = new M.e_2();
		O.d_2 chainLeft = new O.d_2(this.game.assets.getDrawable("ui_new/chain_large"));
		O.d_2 chainRight = new O.d_2(this.game.assets.getDrawable("ui_new/chain_large"));
		chainLeft.q0(40f, 438.9189f);
		chainRight.q0(40f, 438.9189f);
		boardGroup.y0(chainLeft);
		boardGroup.y0(chainRight);
		O.d_2 connector = new O.d_2(this.game.assets.getDrawable("ui_new/leaderboard_connector"));
		connector.q0(260f, 261.19266f);
		boardGroup.y0(connector);
		mainBox = new O.d_2(this.game.assets.getDrawable("ui_new/leaderboard_box_main"));
		mainBox.q0(1202.76f, 946.52997f);
		mainBox.l0(mainBox.J() / 2f + 150f + 30f - 10f,
				  this.game.screenHeight / 2f - mainBox.z() / 2f + 5f - 2f);
		boardGroup.y0(mainBox);
		paperEnd = new O.d_2(this.game.assets.getDrawable("ui_new/leaderboard_box_main_paperend"));
		paperEnd.q0(1041.69f, 67.86f);
		boardGroup.y0(paperEnd);
		paperEnd.l0(mainBox.K() + 86f, mainBox.M() + 93f);
		chainLeft.l0(mainBox.K() + 250f, mainBox.M() + mainBox.z() - 100f - 10f);
		chainRight.l0(mainBox.K() + mainBox.J() - chainRight.J() - 250f, mainBox.M() + mainBox.z() - 100f - 10f);
		connector.l0(mainBox.K() - connector.J() + 80f, mainBox.M() + mainBox.z() - connector.z() - 230f);

		O.d_2 headlineBg = new O.d_2(this.game.assets.getDrawable("ui_new/versus_box_center_headline"));
		headlineBg.q0(430f, 110f);
		headlineBg.l0(mainBox.K() + mainBox.J() / 2f - headlineBg.J() / 2f,
					  mainBox.M() + mainBox.z() - 100f);
		boardGroup.y0(headlineBg);

		O.g_2 headline = new O.g_2("Leaderboard", this.game.titleLabelStyle);
		headline.l0(headlineBg.K() + headlineBg.J() / 2f - headline.J() / 2f,
					headlineBg.M() + headlineBg.z() / 2f - headline.z() / 2f);
		boardGroup.y0(headline);

		O.d_2 closeBg = new O.d_2(this.game.assets.getDrawable("ui_new/versus_box_right_x-bg"));
		closeBg.q0(188.57999f, 183.54f);
		O.d_2 closeX = new O.d_2(this.game.assets.getDrawable("ui_new/versus_box_right_x"));
		closeX.s0(M.i_2.disabled);
		closeBg.m(new P.d_2() {
			@Override
			public boolean i(M.f_2 event, float x, float y, int pointer, int button) {
				closeX.o0(0.9f);
				return super.i(event, x, y, pointer, button);
			}

			@Override
			public void j(M.f_2 event, float x, float y, int pointer) {
				if (super.p()) closeX.o0(0.9f);
				else closeX.o0(1f);
				super.j(event, x, y, pointer);
			}

			@Override
			public void k(M.f_2 event, float x, float y, int pointer, int button) {
				closeX.o0(1f);
				super.k(event, x, y, pointer, button);
			}

			@Override
			public void l(M.f_2 event, float x, float y) {
				LeaderboardScreen.this.game.sounds.play("tap1", true);
				LeaderboardScreen.this.showPopup();
				LeaderboardScreen.this.game.haptics.vibrate(0);
				super.l(event, x, y);
			}
		});

		closeBg.l0(mainBox.K() + mainBox.J() - 220f,
				   mainBox.M() + mainBox.z() - 230f + 20f + 20f);
		closeX.q0(99.75f, 99.75f);
		closeX.j0(1);
		closeX.n0(0f);
		closeX.l0(closeBg.K() + 35 - 3 + 10 + 3, closeBg.M() + 35 - 3 + 10 + 3);
		boardGroup.y0(closeBg);
		boardGroup.y0(closeX);

		nameGroup = new M.e_2();
		submitGroup = new M.e_2();

		O.d_2 nameInputBox = new O.d_2(this.game.assets.getDrawable("ui_new/leaderboard_box_insertname"));
		nameInputBox.q0(479.2f, 254.8f);
		nameInputBox.l0(nameOffsetX + 60, nameOffsetY + 5);

		O.d_2 chainSmallLeft = new O.d_2(this.game.assets.getDrawable("ui_new/chain_medium"));
		O.d_2 chainSmallRight = new O.d_2(this.game.assets.getDrawable("ui_new/chain_medium"));
		chainSmallLeft.q0(19.5f, 130.20001f);
		chainSmallRight.q0(19.5f, 130.20001f);

		O.d_2 vsButton = new O.d_2(this.game.assets.getDrawable("ui_new/versus_button2"));
		vsButton.q0(409.2f, 85.8f);
		vsButton.l0(45, 100);

		chainSmallLeft.l0(vsButton.K() + 10, vsButton.M() + 10f + 2f);
		chainSmallRight.l0(vsButton.K() + vsButton.J() - chainSmallRight.J() - 10,
						   vsButton.M() + 10f + 2f);

		submitGroup.y0(chainSmallLeft);
		submitGroup.y0(chainSmallRight);
		submitGroup.y0(vsButton);

		nameFieldBg = new O.d_2(this.game.assets.getDrawable("ui_new/leaderboard_box_insertname_text"));
		nameFieldBg.q0(381.59998f, 95.85f);
		nameFieldBg.l0(
			nameInputBox.K() + nameInputBox.J() / 2f - nameFieldBg.J() / 2f - nameOffsetX - 15,
			nameInputBox.M() + 20 - nameOffsetY);

		q_2.f_2 style = new q_2.f_2();
		style.a = this.game.assets.getFont("font_medium_no_out");
		style.b = u.b_2.i;
		style.i = this.game.assets.getDrawable("skin/default/selection");
		style.h = this.game.assets.getDrawable("skin/default/cursor");

		nameField = new q_2(this.game.saveData.player.getName(), style);
		nameField.q0(nameFieldBg.J() - 50f + 10f, nameFieldBg.z());
		nameField.l0(nameFieldBg.K() + 50f - 22f - 5f, nameFieldBg.M() - 2f);
		nameField.b1(13);

		nameField.m(new P.d_2() {
			@Override
			public boolean i(M.f_2 event, float x, float y, int pointer, int button) {
				LeaderboardScreen.this.game.layers.draw(LeaderboardScreen.this.game.layers.layerHud,
					LeaderboardScreen.this.game.layers.layerMid);
				LeaderboardScreen.this.game.haptics.vibrate(0);
				LeaderboardScreen.this.game.sounds.play("tap1", true);
				LeaderboardScreen.this.tutorialPointer.a0();
				return super.i(event, x, y, pointer, button);
			}
		});

		nameField.m(new P.c_2() {
			@Override
			public void b(P.c_2.a_2 event, M.b_2 actor) {
				LeaderboardScreen.this.game.sounds.play("typing", true);
			}
		});

		nameGroup.y0(submitGroup);
		nameGroup.y0(nameInputBox);
		nameGroup.y0(nameFieldBg);
		nameGroup.y0(nameField);

		O.g_2 namePrompt = new O.g_2("Set your name:", this.game.headerLabelStyle);
		nameGroup.y0(namePrompt);
		namePrompt.l0(nameInputBox.K() + 25f - nameOffsetX + 10,
					  nameInputBox.M() + 123f - nameOffsetY);

		rootGroup.y0(boardGroup);
		boardGroup.y0(nameGroup);

		v.f_2 thumb = new v.f_2(this.game.assets.getRegion("ui/ScrollButton"), 10, 10, 10, 10);
		thumb.p(0.5f, 0.5f);
		P.i_2 thumbDrawable = new P.i_2(thumb);

		O.j_2.d_2 scrollStyle = new O.j_2.d_2();
		scrollStyle.f = thumbDrawable;

		rankScrollPane = new O.j_2(rankListGroup, scrollStyle);
		rankScrollPane.v1(true, false);

		O.g_2 rankHeader = new O.g_2("Rank", this.game.headerLabelStyle);
		O.g_2 nameHeader = new O.g_2("Name", this.game.headerLabelStyle);
		O.g_2 levelHeader = new O.g_2("Level", this.game.headerLabelStyle);
		rankHeader.l0(1008, 785);
		nameHeader.l0(1193, 785);
		levelHeader.l0(1643, 785);
		boardGroup.y0(rankHeader);
		boardGroup.y0(nameHeader);
		boardGroup.y0(levelHeader);
		rankHeader.s0(M.i_2.disabled);
		nameHeader.s0(M.i_2.disabled);
		levelHeader.s0(M.i_2.disabled);

		// These are the only rows ever created. Pages must fit within maxRows.
		for (int i = 0; i < maxRows; i++) {
			freeRows.a(new RankRow());
		}

		topEllipsis = new O.g_2("...", game.bodyLabelStyle);
		bottomEllipsis = new O.g_2("...", game.bodyLabelStyle);
		topEllipsis.h0(u.b_2.i);
		bottomEllipsis.h0(u.b_2.i);

		sliderBox = new O.d_2(this.game.assets.getDrawable("ui_new/versus_box_left_sliderbox"));
		sliderKnob = new O.d_2(this.game.assets.getDrawable("ui_new/versus_box_left_slider"));
		sliderTrack = new O.d_2(this.game.assets.getDrawable("ui_new/versus_box_left_sliderbox-2"));
		youLabel = new O.g_2("You", this.game.headerLabelStyle);
		bestLabel = new O.g_2("Best", this.game.headerLabelStyle);
		headerTouchArea = new O.d_2(this.game.assets.getDrawable("mixed/trans_pixel_full"));
		headerGroup = new M.e_2();

		headerGroup.y0(sliderBox);
		headerGroup.y0(sliderTrack);
		headerGroup.y0(sliderKnob);
		headerGroup.y0(youLabel);
		headerGroup.y0(bestLabel);
		sliderBox.q0(327.15f, 95.85f);
		sliderBox.l0(0, 0);
		sliderTrack.q0(71.68f, 31f);
		sliderTrack.l0(sliderBox.K() + sliderBox.J() / 2f - sliderTrack.J() / 2f - 5f - 3f - 5 - 2 + 5,
					   sliderBox.M() + sliderBox.z() / 2f - sliderTrack.z() / 2f + 2 - 3);
		sliderKnob.q0(65.1f, 65.1f);
		sliderKnob.l0(sliderTrack.K() + sliderTrack.J() / 2f - sliderKnob.J() / 2f - 25f,
					  sliderTrack.M() + sliderTrack.z() / 2f - sliderKnob.z() / 2f);
		youLabel.l0(sliderTrack.K() - youLabel.J() - 25f - 2f - 3f + 7,
					sliderTrack.M() - 2 - 1 - 2);
		bestLabel.l0(sliderTrack.K() + sliderTrack.J() + 25f + 2f - 3f,
					 sliderTrack.M() - 2 - 2 - 1);
		headerTouchArea.q0(sliderBox.J(), sliderBox.z());
		headerTouchArea.l0(sliderBox.K(), sliderBox.M());
		headerGroup.y0(headerTouchArea);
		boardGroup.y0(headerGroup);
		headerGroup.l0(mainBox.K() + mainBox.J() - 375f + 10f,
					   mainBox.M() + 50f - 10f);

		// Toggles between the ranking around the player and the top ranking, by dragging or tapping
		headerTouchArea.m(new P.d_2() {
			private float prevX;
			private boolean handled = false;

			// The start value means a switch only happens when the finger crosses the threshold
			// during a drag. Pressing while already past the line does nothing. A start of 0 can
			// never be ≥ 110, and Float.MAX_VALUE can never be ≤ 190.
			@Override
			public boolean i(M.f_2 event, float x, float y, int pointer, int button) {
				this.handled = false;
				if (!LeaderboardScreen.this.game.saveData.player.isShowingOwnRank()) {
					prevX = 0f;
				} else {
					prevX = Float.MAX_VALUE;
				}
				return super.i(event, x, y, pointer, button);
			}

			@Override
			public void j(M.f_2 event, float x, float y, int pointer) {
				boolean changed = false;
				// Only moves inside this vertical band count. The gap between 110 and 190 keeps
				// the switch from flipping back and forth around a single line.
				if (y > -10f && y < 105f) {
					if (!LeaderboardScreen.this.game.saveData.player.isShowingOwnRank() && x < 110 && prevX >= 110) {
						LeaderboardScreen.this.game.saveData.player.setShowingOwnRank(true);
						changed = true;
						this.handled = true;
					} else if (LeaderboardScreen.this.game.saveData.player.isShowingOwnRank() && x > 190 && prevX <= 190) {
						LeaderboardScreen.this.game.saveData.player.setShowingOwnRank(false);
						changed = true;
						this.handled = true;
					}
				}
				prevX = x;
				if (changed) {
					centerSlider();
					clearRows();
					int rankMode = LeaderboardScreen.this.game.saveData.player.isShowingOwnRank() ? 1 : 0;
					// 0..19 covers 20 ranks, the same page size that updateScrollTimers requests.
					LeaderboardScreen.this.game.rankingService.requestRanking(rankMode, 0, 19);
					boardGroup.y0(loadingLabel);
					loadingLabel.l0(1200 - loadingLabel.J() / 2f + 130f + 50f,
									600 - loadingLabel.z() / 2f - 150f + 55f);
					LeaderboardScreen.this.game.haptics.vibrate(0);
					if (LeaderboardScreen.this.game.saveData.player.isShowingOwnRank()) {
						LeaderboardScreen.this.game.sounds.play("toggle_on", true);
					} else {
						LeaderboardScreen.this.game.sounds.play("toggle_off", true);
					}
				}
				super.j(event, x, y, pointer);
			}

			@Override
			public void k(M.f_2 event, float x, float y, int pointer, int button) {
				// If a drag already switched the view, the release must not switch it again.
				if (this.handled) {
					this.handled = false;
					super.k(event, x, y, pointer, button);
					return;
				}
				if (!q(headerTouchArea, x, y)) {
					super.k(event, x, y, pointer, button);
					return;
				}
				if (!LeaderboardScreen.this.game.saveData.player.isShowingOwnRank()) {
					LeaderboardScreen.this.game.saveData.player.setShowingOwnRank(true);
				} else if (LeaderboardScreen.this.game.saveData.player.isShowingOwnRank()) {
					LeaderboardScreen.this.game.saveData.player.setShowingOwnRank(false);
				}
				centerSlider();
				clearRows();
				int rankMode = LeaderboardScreen.this.game.saveData.player.isShowingOwnRank() ? 1 : 0;
				LeaderboardScreen.this.game.rankingService.requestRanking(rankMode, 0, 19);
				boardGroup.y0(loadingLabel);
				loadingLabel.l0(1200 - loadingLabel.J() / 2f + 130f + 50f,
								600 - loadingLabel.z() / 2f - 150f + 55f);
				LeaderboardScreen.this.game.haptics.vibrate(0);
				if (LeaderboardScreen.this.game.saveData.player.isShowingOwnRank()) {
					LeaderboardScreen.this.game.sounds.play("toggle_on", true);
				} else {
					LeaderboardScreen.this.game.sounds.play("toggle_off", true);
				}
				this.handled = false;
				super.k(event, x, y, pointer, button);
			}
		});

		yesButton = new O.d_2(this.game.assets.getDrawable("ui/yes"));
		yesButton.q0(68f, 68f);
		yesButton.j0(1);
		yesButton.s0(M.i_2.disabled);
		noButton = new O.d_2(this.game.assets.getDrawable("ui/xx"));
		noButton.q0(68f, 68f);
		noButton.j0(1);
		noButton.s0(M.i_2.disabled);
		errorLabel = new O.g_2("", this.game.headerLabelStyle);

		fadeOverlay.g0(1f, 1f, 1f, 0f);
		boardGroup.l0(this.game.screenWidth / 2f - 1250f, this.game.screenHeight);
		nameGroup.l0(this.game.screenWidth / 2f - 960f - boardGroup.K(), 670f);
		submitGroup.l0(37f, -60.0f);

		loadingLabel = new O.g_2("Loading...", this.game.bodyLabelStyle);
		loadingLabel.h0(u.b_2.i);
		notRankedLabel = new O.g_2("You are not ranked!", this.game.bodyLabelStyle);
		notRankedLabel.h0(u.b_2.i);

		tutorialPointer = new O.d_2(this.game.assets.getDrawable("tutorial/pointer"));
		tutorialPointer.s0(M.i_2.disabled);
		tutorialPointer.q0(100f, 100f);
		tutorialPointer.l0(280f, -92f);
		tutorialPointer.k(N.a_2.l(-1, N.a_2.o(
			N.a_2.h(-20f, 20f, 0.5f),
			N.a_2.h(20f, -20f, 0.5f))));
	}

	/**
	 * Moves the board by the change since the previous call. lastScrollPos starts at 0, so the
	 * first call moves it by the whole x.
	 */
	public void panBoard(float x) {
		float delta = x - lastScrollPos;
		boardGroup.u0(boardGroup.K() + delta);
		lastScrollPos = x;
	}

	public void validateGame() {
		// Intentionally empty.
	}

	/**
	 * Counts time only while the leaderboard is active. A page of 20 ranks next to the current
	 * list is requested once the list has rested at an end for more than 0.2 s and at least 3 s
	 * have passed since the last request. For example, a first rank of 40 requests 20..39.
	 */
	public void updateScrollTimers(float deltaTime) {
		if (!active) return;

		idleTime += deltaTime;

		// Load the next page once the list has rested at one of its ends
		if (activeRows.b > 0 && rankScrollPane.k1()) {
			topScrollTime += deltaTime;
			if (idleTime > 3.0f && topScrollTime > 0.2f) {
				// Nothing is requested past an end of the whole ranking, and the timers keep
				// counting there.
				if (!activeRows.g().isListStart) {
					this.game.rankingService.requestRanking(0, activeRows.g().rank - 20, activeRows.g().rank - 1);
					topScrollTime = 0f;
					idleTime = 0f;
				}
			}
		}

		if (activeRows.b > 0 && rankScrollPane.j1()) {
			bottomScrollTime += deltaTime;
			if (idleTime > 3.0f && bottomScrollTime > 0.2f) {
				if (!activeRows.l().isListEnd) {
					this.game.rankingService.requestRanking(0, activeRows.l().rank + 1, activeRows.l().rank + 20);
					bottomScrollTime = 0f;
					idleTime = 0f;
				}
			}
		}
	}
}
