/*
 * Shows a versus ranking popup built from scene2d actors, with a You/Best slider choosing whether
 * the list centres on the player or starts from the best ranks. buildUi creates every actor once
 * and fills a pool of maxRows RankRow objects, so it must run before show, clearRows or
 * setRankingData. show slides the panel in, empties the list and requests the first page. Each
 * response is passed to setRankingData, which rebuilds the list, appends a page below it or
 * inserts one above it, then lays the rows out and corrects the scroll position. autoScroll, fed
 * the frame delta, asks for 20 more ranks whenever the scroll pane rests at an edge. close slides
 * the panel out. Rows move between rows and rowPool, and clearRows returns all of them to the
 * pool.
 */
package app.leaderboard;

import app.game.GameScreen;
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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusRankingResponse;

public class VersusRankingPanel implements Screen {

	/**
	 * One ranking entry plus the labels that display it, created once and reused through rowPool
	 * so that paging creates no new actors.
	 */
	private class RankRow
	{
		/**
		 * Compared with the response's player rank to set isPlayer, and used by autoScroll to work
		 * out which ranks the next page holds.
		 */
		private int rank; // Zero-based rank
		private String name;
		private int elo;
		private int medals;
		private float winrate1v1;
		private float winrate1v2;
		private float winrate1v3;
		private boolean isPlayer; // Row of the player himself
		/**
		 * isFirst and isLast mark the very ends of the whole ranking, as reported by the response;
		 * they decide whether a "..." label and a further page request are still needed at that
		 * end.
		 */
		private boolean isFirst;
		private boolean isLast;
		
		private Label rankLabel;
		private Label nameLabel;
		private Label eloLabel;
		private Label medalIcon;
		private Label winrate1v1Label;
		private Label winrate1v2Label;
		private Label winrate1v3Label;
		private Image onIcon;
		
		public RankRow()
		{
			rankLabel = new Label("", app.mediumNoOutFontEntry);
			nameLabel = new Label("", app.mediumNoOutFontEntry);
			eloLabel = new Label("", app.mediumNoOutFontEntry);
			medalIcon = new Label("", app.mediumNoOutFontEntry);
			winrate1v1Label = new Label("", app.mediumNoOutFontEntry);
			winrate1v2Label = new Label("", app.mediumNoOutFontEntry);
			winrate1v3Label = new Label("", app.mediumNoOutFontEntry);
			onIcon = new Image(app.skin.getDrawable("ui/on"));
			onIcon.setSize(35, 35);
		}
	}
	
	/**
	 * Last clamped offset applied by scrollHorizontally, kept so that each call moves contentGroup
	 * only by the difference.
	 */
	private float scrollOffset = 0;
	
	/**
	 * The edge timers grow while the pane sits at the top or bottom edge. scrollTimer counts the
	 * time since the last page request. setRankingData sets scrollTimer to 3, so once data arrives
	 * the next edge request needs only 0.2 s of resting at an edge.
	 */
	private float topScrollTimer;
	private float bottomScrollTimer;
	private float scrollTimer;	
	
	private Group rootGroup;
	private Group contentGroup;
	private Image background;
	
	private ScrollPane scrollPane;
	private Group listContent;
	
	/**
	 * Each rank in a response takes one row from rowPool, and rows and rowPool together always
	 * hold the maxRows rows created in buildUi.
	 */
	private int maxRows = 100; // If there is a higher need, then resize this number accordingly
	/**
	 * Kept in ascending rank order, provided each response lists its ranks in ascending order.
	 * rows.first() is the top of the list and rows.peek() the bottom.
	 */
	private Array<RankRow> rows = new Array<RankRow>();
	private Array<RankRow> rowPool = new Array<RankRow>();
	
	private Group sliderGroup;
	private Image sliderTouchArea;
	private Image sliderHandleBox;
	private Image sliderKnob;
	private Image sliderBox;
	private Label youLabel;
	private Label bestLabel;
	private Label loadingLabel;
	private Image paperEnd;
	private Label notRankedLabel;
	
	public boolean popupVisible;
	
	private GameScreen app;
	private Label loadingLabelTop;
	private Label loadingLabelBottom;
	
	public VersusRankingPanel(GameScreen app)
	{
		this.app = app;
	}
	/**
	 * clearChildren also removes the "..." labels. The scroll pane is zeroed so that an empty list
	 * takes no space, and every row goes back to the pool. scrollTimer is left as it is.
	 */
	private void clearRows()
	{
		listContent.clearChildren();
		
		listContent.setSize(0,0);
		scrollPane.setSize(0,0);
			
		topScrollTimer = 0;
		bottomScrollTimer = 0;
		for (RankRow row : rows)
		{
			row.rankLabel.remove();
			row.nameLabel.remove();
			row.eloLabel.remove();
			row.medalIcon.remove();
			row.winrate1v1Label.remove();
			row.winrate1v2Label.remove();
			row.winrate1v3Label.remove();
			row.onIcon.remove();
			rowPool.add(row);
		}
		rows.clear();
		
		notRankedLabel.remove();
	}
	/**
	 * "You" puts the knob 25 px left of the handle centre and "Best" puts it 25 px right; the
	 * "You" case repeats the knob's initial placement in buildUi.
	 */
	private void positionSliderKnob()
	{
		if (app.stageController.menuView.isVersusRankingYou())
			sliderKnob.setPosition(sliderHandleBox.getX()+sliderHandleBox.getWidth()/2 - sliderKnob.getWidth()/2 - 25, sliderHandleBox.getY()+sliderHandleBox.getHeight()/2 - sliderKnob.getHeight()/2);
		else
			sliderKnob.setPosition(sliderHandleBox.getX()+sliderHandleBox.getWidth()/2 - sliderKnob.getWidth()/2 + 25, sliderHandleBox.getY()+sliderHandleBox.getHeight()/2 - sliderKnob.getHeight()/2);
	}
	/**
	 * The response's ranks, names, elos, medals and winrate arrays are read at the same index, so
	 * they are treated as parallel arrays of one length.
	 */
	public void setRankingData(JGetVersusRankingResponse response, int mode) // 0 = Top, 1 = Player
	{
		app.counterTable.begin("buildRanking versus rank");

		// Data has arrived, so the "Loading..." text placed by show or by the slider goes away.
		loadingLabel.remove();
		
		// If no ranks
		if (mode == 0 && response.getRanks() == null)
		{
			clearRows();
			return;
		}
		
		// Player not ranked
		if (mode == 1 && response.getPlayer_rank() == -1)
		{
			clearRows();
			contentGroup.addActor(notRankedLabel);
			// Placed at the same spot as loadingLabel, which it replaces.
			notRankedLabel.setPosition(1895-notRankedLabel.getWidth()/2, 470-notRankedLabel.getHeight()/2);
			return;
		}
		
		// mode2 0 = Rebuild, 1 = Append after the last row, 2 = Insert before the first row
		int mode2 = 0;
		// The new page is compared with the current first row. Example: rows hold ranks 0..19 and
		// the response starts at 20, so 20 > 0 gives append; a response starting at 0 while rows
		// start at 20 gives insert.
		if (rows.size > 0)
		{
			if (response.getRanks()[0] > rows.get(0).rank)
				mode2 = 1;
			else
				mode2 = 2;
		}
		
		// Recycle rows if the pool runs short
		int numRemove = 0;
		boolean containsFirst = false;
		if (mode2 > 0)
		{
			// numRemove is how many rows the pool lacks for this response. Example: rows hold 90
			// and the pool 10, so a 20-rank response gives numRemove 10. That many rows are
			// recycled from the end away from the new page.
			numRemove = response.getRanks().length - rowPool.size;
			
			// Recycle old rows
			if (numRemove > 0)
			{
				// Appending: recycle rows from the start
				if (mode2 == 1)
				{
					for (int i = 0; i < numRemove; i++)
					{
						RankRow row = rows.removeIndex(0);
						// Dropping the row flagged isFirst means a "..." label will appear above
						// the list again, and the scroll shift for appending adds 30 for it.
						if (row.isFirst)
							containsFirst = true;
						row.rankLabel.remove();
						row.nameLabel.remove();
						row.eloLabel.remove();
						row.medalIcon.remove();
						row.winrate1v1Label.remove();
						row.winrate1v2Label.remove();
						row.winrate1v3Label.remove();
						rowPool.add(row);
					}		
				}
				// Inserting: recycle rows from the end
				else if (mode2 == 2)
				{
					for (int i = 0; i < numRemove; i++)
					{
						RankRow row = rows.pop();
						row.rankLabel.remove();
						row.nameLabel.remove();
						row.eloLabel.remove();
						row.medalIcon.remove();
						row.winrate1v1Label.remove();
						row.winrate1v2Label.remove();
						row.winrate1v3Label.remove();
						rowPool.add(row);
					}
				}
			}
			else
				numRemove = 0;
		}
		
		int added = 0;
		for (int j = 0; j < response.getRanks().length; j++)
		{
			int i = j;
			// When inserting, the response is walked from its last index, and each row goes to
			// index 0. Example: ranks 0..19 are inserted as 19, 18, …, 0 and end up in ascending
			// order ahead of the old rows.
			if (mode2 != 0 && mode2 != 1)
				i = response.getRanks().length-1-j;
			
			RankRow row = rowPool.pop();
			row.rank = response.getRanks()[i];
			row.name = response.getNames()[i];
			row.elo = response.getElos()[i];
			row.medals = response.getMedals()[i];
			row.winrate1v1 = response.getWinrates_1v1()[i];
			row.winrate1v2 = response.getWinrates_1v2()[i];
			row.winrate1v3 = response.getWinrates_1v3()[i];
			row.isPlayer = response.getRanks()[i] == response.getPlayer_rank();
			row.isFirst = false;
			row.isLast = false;
			// Only the response's own first and last entries can carry the end flags, and only
			// when the response says that end of the ranking has been reached.
			if (response.isListEndReachedTop() && i == 0)
				row.isFirst = true;
			if (response.isListEndReachedBottom() && i == response.getRanks().length-1)
				row.isLast = true;
			
			if (mode2 == 0 || mode2 == 1)
				rows.add(row);
			else
				rows.insert(0, row);
			
			added++;
		}		
		
		// added is lowered by one for each flagged end of the whole list; it is used only by the
		// insert scroll shift below.
		if (rows.first().isFirst)
			added--;
		if (rows.peek().isLast)
			added--;
		
		// Layout runs bottom-up, because scene2d's y grows upward: y starts at 0 for the lowest
		// row and ends as the content height.
		float y = 0;
				
		// Add loading box at the end
		loadingLabelTop.remove();
		loadingLabelBottom.remove();
		// When more ranks exist below, a "..." label fills the lowest 30 px; otherwise only a 10
		// px margin is left.
		if (!rows.peek().isLast)
		{
			listContent.addActor(loadingLabelTop);
			loadingLabelTop.setPosition(355*2-loadingLabelTop.getWidth()/2, 15-loadingLabelTop.getHeight()/2);
			y += 30;
		}
		else
			y += 10;
		
		// Walks rows from last to first, so the highest rank number gets the smallest y. Each row
		// is 65 px tall, with columns at x 10, 160, 480, 680, 880, 1080 and 1280.
		for(int i = 0; i < rows.size; i++) 
		{
			RankRow row = rows.get(rows.size-1-i);
			
			// Rank
			app.textBuilder.clear();
			row.rankLabel.setText( app.textBuilder.append(row.rank+1).toString());
			row.rankLabel.pack();
			row.rankLabel.setPosition(10,y+10);
			
			// Name, shortened until it fits
			String name = row.name;
			boolean smallerName = false;
			while (true)
			{
				row.nameLabel.setText(name);
				row.nameLabel.pack();
				if (row.nameLabel.getWidth() >= 280)
				{
					smallerName = true;
					app.textBuilder.clear();
					app.textBuilder.append(name);
					name = app.textBuilder.substring(0, name.length()-1);
										
					if (name.length() < 5)
						break;
				}
				else
				{
					if (smallerName)
					{
						app.textBuilder.clear();
						app.textBuilder.append(name).append("...");
						row.nameLabel.setText(app.textBuilder.toString());
						row.nameLabel.pack();
					}
					break;
				}
			}
			
			row.nameLabel.setPosition(160,y+10);
			
			// Elo
			app.textBuilder.clear();
			row.eloLabel.setText( app.textBuilder.append(row.elo).toString());
			row.eloLabel.pack();
			row.eloLabel.setPosition(480,y+10);
			
			// Medal Count
			row.medalIcon.setText(row.medals);
			row.medalIcon.pack();
			row.medalIcon.setPosition(680,y+10);
			
			// Winrate 1v1
			if (row.winrate1v1 != -1)
			{
				app.textBuilder.clear();
				row.winrate1v1Label.setText(app.textBuilder.append((int)(row.winrate1v1 * 100)).append("%").toString());
			}
			else
				row.winrate1v1Label.setText("-");
			row.winrate1v1Label.pack();
			row.winrate1v1Label.setPosition(880,y+10);
			
			// Winrate 1v2
			if (row.winrate1v2 != -1)
			{
				app.textBuilder.clear();
				row.winrate1v2Label.setText(app.textBuilder.append((int)(row.winrate1v2 * 100)).append("%").toString());
			}
			else
				row.winrate1v2Label.setText("-");
			row.winrate1v2Label.pack();
			row.winrate1v2Label.setPosition(1080,y+10);
			
			// Winrate 1v3
			if (row.winrate1v3 != -1)
			{
				app.textBuilder.clear();
				row.winrate1v3Label.setText(app.textBuilder.append((int)(row.winrate1v3 *100)).append("%").toString());
			}
			else
				row.winrate1v3Label.setText("-");
			row.winrate1v3Label.pack();
			row.winrate1v3Label.setPosition(1280,y+10);
			
			listContent.addActor(row.rankLabel);
			listContent.addActor(row.nameLabel);
			listContent.addActor(row.eloLabel);
			listContent.addActor(row.medalIcon);
			listContent.addActor(row.winrate1v1Label);
			listContent.addActor(row.winrate1v2Label);
			listContent.addActor(row.winrate1v3Label);
			
			// Both branches set a colour, because a pooled row may still carry the player colour
			// from an earlier use.
			if (row.isPlayer)
			{
				Color color = Color.valueOf("A52D15");
				row.rankLabel.setColor(color);
				row.nameLabel.setColor(color);
				row.eloLabel.setColor(color);
				row.medalIcon.setColor(color);
				row.winrate1v1Label.setColor(color);
				row.winrate1v2Label.setColor(color);
				row.winrate1v3Label.setColor(color);
			}
			else
			{
				Color color = Color.BLACK;
				row.rankLabel.setColor(color);
				row.nameLabel.setColor(color);
				row.eloLabel.setColor(color);
				row.medalIcon.setColor(color);
				row.winrate1v1Label.setColor(color);
				row.winrate1v2Label.setColor(color);
				row.winrate1v3Label.setColor(color);
			}
			
			y += 65;
		}	
		
		// When ranks exist above the first row, a "..." label goes above the highest row.
		if (!rows.first().isFirst)
		{
			listContent.addActor(loadingLabelBottom);
			loadingLabelBottom.setPosition(355*2-loadingLabelBottom.getWidth()/2, y+15-loadingLabelBottom.getHeight()/2+5);
			y += 30;
		}
		
		// Width 355*4 = 1420, matching the pane width set below.
		listContent.setSize(355*4, y);
		
		listContent.setPosition(0, 0);
		
		// Read before setActor and validate so that the old position is still available for the
		// shifts below.
		float scroll1 = scrollPane.getScrollY();
		
		scrollPane.setActor(listContent);	
		scrollPane.validate();
		
		float addedHeightReference = 562;
		// The visible height is capped at 562 px, so short lists shrink the pane. The pane is
		// centred on y 461; for example, a height of 562 gives y 180.
		float addedHeight = Math.min(listContent.getHeight(), addedHeightReference);
		
		scrollPane.setSize(listContent.getWidth(), addedHeight);
		scrollPane.setPosition(1170, 511-(addedHeight/2)-50);
		
		// A large delta makes the pane finish any pending scroll movement at once, so the scrollTo
		// calls below start from a settled state.
		scrollPane.act(999);
			
		if (mode2 == 0)
		{
			// Reset to top
			if (mode == 0)
			{
				// scrollTo takes bottom-up content coordinates, so showing the area from H - 562
				// up to H puts the top of the list in view.
				scrollPane.scrollTo(0, listContent.getHeight() - addedHeight, 0, 0);
			}
			else
			if (mode == 1)
			{
				int moreAdded = 0;
				if (!rows.peek().isLast)
					moreAdded++;
				
				float yy = 0;
				// Counts the player's row from the bottom, adds half a row, then adds 30 if the
				// bottom "..." is present. Example: rows 40..59 with the player at 50 give
				// (19-10)*65+32 = 617, plus 30 = 647, minus 281 = 366, then clamped to 0..H-562.
				yy = (rows.size-1-(response.getPlayer_rank()-rows.first().rank))*65+32 + moreAdded*30;
				
				yy = yy - (addedHeight/2);
				
				if (yy < 0)
					yy = 0;
				if (yy > listContent.getHeight() - addedHeight)
					yy = listContent.getHeight() - addedHeight;
				
				scrollPane.scrollTo(0, yy, 0, 0);
			}
		}
		else 
		if (mode2 == 1)
		{
			// Turns the old scroll amount into a bottom-up target, allowing for the 65 px of each
			// row recycled from the top. Example: scroll1 500, height 562, H 1400 and no recycling
			// give v = 500+562-1400 = -338, so the target is 338.
			float v = scroll1 + addedHeight - listContent.getHeight() - numRemove*65;
			if (containsFirst)
				v += 30;
			v = -v;
			
			scrollPane.scrollTo(0, v, 0, 0);
		}
		else
		if (mode2 == 2)
		{
			// Keep the position
			float v = 0;
			// Shifts by the height of the rows inserted above, so the rows on screen stay put.
			// Example: H 2700, 20 added, scroll1 0 gives 2700-(562+1300) = 838.
			v = listContent.getHeight() - (addedHeight + added*65) - scroll1;
			if (rows.first().isFirst)
				v -= 35;
			if (rows.peek().isLast)
				v -= 65;
			
			scrollPane.scrollTo(0, v, 0, 0);
		}
		
		// Second large step so that the new scroll target is applied before the next frame.
		scrollPane.act(999);
		
		contentGroup.addActor(scrollPane);
		
		// paperEnd and the slider are re-added after the scroll pane because later children draw
		// on top.
		paperEnd.remove();
		contentGroup.addActor(paperEnd);
		
		sliderGroup.remove();
		contentGroup.addActor(sliderGroup);

		topScrollTimer = 0;
		bottomScrollTimer = 0;
		// scrollTimer is set to 3, so a page request can follow as soon as the pane has rested 0.2
		// s at an edge.
		scrollTimer = 3;
		
		app.counterTable.end("buildRanking versus rank");
	}
	/**
	 * Creates the whole panel once; the pooled rows, loading labels and scroll pane it builds are
	 * used by every other method.
	 */
	public void buildUi() {
		rootGroup = new Group();
		listContent = new Group();
		
		background = new Image(app.skin.getDrawable("mixed/trans_pixel_180"));
		background.setSize(app.worldWidth, app.worldHeight);
		rootGroup.addActor(background);

		contentGroup = new Group();
		
		rootGroup.addActor(contentGroup);
		
		Actor leftChain = new Image(app.skin.getDrawable("ui_new/chain_large"));
		Actor rightChain = new Image(app.skin.getDrawable("ui_new/chain_large"));
		float chainHeight = 438.9189f;
		leftChain.setSize(40, chainHeight);
		rightChain.setSize(40, chainHeight);
		contentGroup.addActor(leftChain);
		contentGroup.addActor(rightChain);
		
		Actor ghostBox = new Image (app.skin.getDrawable("ui_new/settings_box"));
		ghostBox.setSize(1800, 1004.91077f);
		// Every other piece of the frame is placed relative to this box.
		ghostBox.setPosition(50+ghostBox.getWidth()/2+25+5, app.worldHeight-ghostBox.getHeight()-50 + 20-20-10);
		contentGroup.addActor(ghostBox);		
		
		// Paper Box End
		paperEnd = new Image(app.skin.getDrawable("ui_new/settings_box_paperend"));
		paperEnd.setSize(1616, 77.6966f);
		contentGroup.addActor(paperEnd);
		
		float paperX = 95;
		float paperY = 105;
		
		paperEnd.setPosition(ghostBox.getX() + paperX + 2, ghostBox.getY() + paperY);
		
		// Add chains
		leftChain.setPosition(ghostBox.getX() + 250, ghostBox.getY() + ghostBox.getHeight() - 100 - 10);
		rightChain.setPosition(ghostBox.getX() + ghostBox.getWidth() - rightChain.getWidth() - 250, ghostBox.getY() + ghostBox.getHeight() - 100 - 10);
		
		//Add Box Center Headline
		Actor box = new Image(app.skin.getDrawable("ui_new/versus_box_center_headline"));
		
		float sideBoxWidth = 500;
		float sideBoxHeight = 110;
		box.setSize(sideBoxWidth, sideBoxHeight);
		
		contentGroup.addActor(box);
		box.setPosition(ghostBox.getX() + ghostBox.getWidth()/2 - box.getWidth()/2, ghostBox.getY() + ghostBox.getHeight() - 100 - 10);
		
		Actor mailTitle = new Label("Versus Ranking", app.noOutBold60FontEntry);
		mailTitle.setPosition(box.getX() + box.getWidth()/2 - mailTitle.getWidth()/2, box.getY() + box.getHeight()/2 - mailTitle.getHeight()/2);
		contentGroup.addActor(mailTitle);
		
		Image newXHolder = new Image(app.skin.getDrawable("ui_new/versus_box_right_x-bg"));
		newXHolder.setSize(188.57999f, 183.54f);
		
		Image newX = new Image(app.skin.getDrawable("ui_new/versus_box_right_x"));
		newX.setTouchable(Touchable.disabled);
		
		
		float defaultScale = 1f;
			
		// The X shrinks to 0.9 while pressed and returns to normal when the pointer leaves or
		// lifts; a completed click closes the panel.
		newXHolder.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				newX.setScale(0.9f);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchDragged (InputEvent event, float x, float y, int pointer)
			{
				// isPressed is false while the pointer is dragged outside the button, so the X
				// shows its normal size there.
				if (super.isPressed())
				{
					newX.setScale(0.9f);
				}
				else
					newX.setScale(defaultScale);
				
				super.touchDragged(event, x, y, pointer);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{	
				// Make sure the scale is normal.
				newX.setScale(defaultScale);

				super.touchUp(event, x, y, pointer, button);
			}
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				app.soundManager.play("tap1", true);
				// close() slides this panel out.
				close();
				app.vibrator.vibrate(0);
				super.clicked(event, x, y);
			}
		});
		
		newXHolder.setPosition(ghostBox.getX()+ghostBox.getWidth()-220, ghostBox.getY() + ghostBox.getHeight() - 230 + 20);
		newX.setSize(99.75f, 99.75f);
		newX.setOrigin(Align.center);
		newX.setRotation(0f);
		newX.setPosition(newXHolder.getX()+35-3+10+3, newXHolder.getY()+35-3+10+3);

		
		contentGroup.addActor(newXHolder);
		contentGroup.addActor(newX);
		
		// Fills the row pool; every row used later comes from here.
		for (int i = 0; i < maxRows; i++)
		{
			rowPool.add(new RankRow());
		}
		loadingLabelTop = new Label("...", app.mediumNoOutFontEntry);
		loadingLabelBottom = new Label("...", app.mediumNoOutFontEntry);
		
		Color color = Color.BLACK;
		loadingLabelTop.setColor(color);
		loadingLabelBottom.setColor(color);
		
		sliderBox = new Image(app.skin.getDrawable("ui_new/versus_box_left_sliderbox"));
		sliderKnob = new Image(app.skin.getDrawable("ui_new/versus_box_left_slider"));
		sliderHandleBox = new Image(app.skin.getDrawable("ui_new/versus_box_left_sliderbox-2"));
		youLabel = new Label("You", app.mediumFontEntry);
		bestLabel = new Label("Best", app.mediumFontEntry);
		
		sliderTouchArea = new Image(app.skin.getDrawable("mixed/trans_pixel_full"));
		
		sliderGroup = new Group();
		sliderGroup.addActor(sliderBox);
		sliderGroup.addActor(sliderHandleBox);
		sliderGroup.addActor(sliderKnob);
		sliderGroup.addActor(youLabel);
		sliderGroup.addActor(bestLabel);
		
		sliderBox.setSize(327.15f, 95.85f);
		sliderBox.setPosition(0,0);
		
		sliderHandleBox.setSize(71.68f, 31f);
		sliderHandleBox.setPosition(sliderBox.getX() + sliderBox.getWidth()/2-sliderHandleBox.getWidth()/2-5-3-5-2+5, sliderBox.getY() + sliderBox.getHeight()/2 - sliderHandleBox.getHeight()/2+2-3);
		
		sliderKnob.setSize(65.1f, 65.1f);
		sliderKnob.setPosition(sliderHandleBox.getX()+sliderHandleBox.getWidth()/2 - sliderKnob.getWidth()/2 - 25, sliderHandleBox.getY()+sliderHandleBox.getHeight()/2 - sliderKnob.getHeight()/2);
		
		youLabel.setPosition(sliderHandleBox.getX() - youLabel.getWidth()-25-2-3+7, sliderHandleBox.getY() - 2-1-2);
		bestLabel.setPosition(sliderHandleBox.getX() + sliderHandleBox.getWidth()+25+2-3, sliderHandleBox.getY() - 2-2-1);
		
		sliderTouchArea.setSize(sliderBox.getWidth(), sliderBox.getHeight());
		sliderTouchArea.setPosition(sliderBox.getX(), sliderBox.getY());
		sliderGroup.addActor(sliderTouchArea);
		
		contentGroup.addActor(sliderGroup);
		
		sliderGroup.setPosition(ghostBox.getX()+ghostBox.getWidth()-375, ghostBox.getY()+50);
		
		// The slider toggles either by a tap or by dragging across a threshold. Both paths reset
		// the list and request the first page for the new mode.
		sliderTouchArea.addListener(new ClickListener(){
			boolean toggled = false;
			private float lastX;
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				// The initial lastX blocks a toggle on the first drag event: a drag only toggles
				// after the pointer has been seen on the far side of the threshold.
				toggled = false;
				if (!app.stageController.menuView.isVersusRankingYou())
					lastX = 0;
				else
					lastX = Float.MAX_VALUE;
				
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer)
			{
				boolean valuesChanged = false;
				// Only drags within about the touch area's height count; x must cross 110 going
				// left to select "You", or 190 going right to select "Best".
				if (y > -10 && y < 105)
				{
					if (!app.stageController.menuView.isVersusRankingYou())
					{
						if (x < 110 && lastX >= 110)
						{
							app.stageController.menuView.setVersusRankingYou(true);
							toggled = true;
							valuesChanged = true;
						}
					}
					else
					{
						if (x > 190 && lastX <= 190)
						{
							app.stageController.menuView.setVersusRankingYou(false);
							toggled = true;
							valuesChanged = true;
						}
					}
				}
				lastX = x;
				
				if (valuesChanged)
				{
					positionSliderKnob();
					clearRows();
					int a = app.stageController.menuView.isVersusRankingYou() ? 1 : 0;
					// The first argument is 1 for "You" and 0 for "Best"; 0 and 19 ask for the
					// first page, matching the page of 20 used by autoScroll.
					app.requestSender.requestVersusRanking(a, 0, 19, 0);
					contentGroup.addActor(loadingLabel);
					loadingLabel.setPosition(1895-loadingLabel.getWidth()/2, 470-loadingLabel.getHeight()/2);
					app.vibrator.vibrate(0);
					
					if (app.stageController.menuView.isVersusRankingYou())
						app.soundManager.play("toggle_on", true);
					else
						app.soundManager.play("toggle_off", true);
				}
				
				super.touchDragged(event, x, y, pointer);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				// A drag that already toggled must not toggle again on release.
				if(toggled)
				{
					toggled = false;
					
					super.touchUp(event, x, y, pointer, button);
					return;
				}
				// A release outside the touch area is not treated as a tap.
				if (!super.isOver(sliderTouchArea, x, y))
				{
					super.touchUp(event, x, y, pointer, button);
					return;
				}
				
				if (!app.stageController.menuView.isVersusRankingYou())
					app.stageController.menuView.setVersusRankingYou(true);
				else if (app.stageController.menuView.isVersusRankingYou())
					app.stageController.menuView.setVersusRankingYou(false);
				
				
				positionSliderKnob();
				clearRows();
				int a = app.stageController.menuView.isVersusRankingYou() ? 1 : 0;
				app.requestSender.requestVersusRanking(a, 0, 19, 0);
				contentGroup.addActor(loadingLabel);
				loadingLabel.setPosition(1895-loadingLabel.getWidth()/2, 470-loadingLabel.getHeight()/2);
				app.vibrator.vibrate(0);
				
				if (app.stageController.menuView.isVersusRankingYou())
					app.soundManager.play("toggle_on", true);
				else
					app.soundManager.play("toggle_off", true);

				
				toggled = false;
				super.touchUp(event, x, y, pointer, button);
			}
		});
		
		// A nine-patch from the skin, scaled to half size, becomes the vertical scroll knob;
		// horizontal scrolling is turned off.
		NinePatch np = new NinePatch(app.skin.getRegion("ui/ScrollButton"), 10, 10, 10, 10);
		np.scale(0.5f, 0.5f);
		
		NinePatchDrawable knob = new NinePatchDrawable(np);
		
		ScrollPaneStyle trans = new ScrollPaneStyle();
		trans.vScrollKnob = knob;
		scrollPane = new ScrollPane(listContent, trans);
		scrollPane.setScrollingDisabled(true, false);
		
		
		Label title1 = new Label("Rank", app.mediumFontEntry);
		Label title2 = new Label("Name", app.mediumFontEntry);
		Label title3 = new Label("ELO", app.mediumFontEntry);
		Image title4 = new Image(app.skin.getDrawable("ui/medal"));
		title4.setSize(80f, 55.54348f);
		Label title5 = new Label("1v1 Win", app.mediumFontEntry);
		Label title6 = new Label("1v2 Win", app.mediumFontEntry);
		Label title7 = new Label("1v3 Win", app.mediumFontEntry);
		
		// Each header sits 5 px left of its column, since the pane starts at x 1170: for example,
		// Name at 1325 against 1170+160 = 1330. Rank is the exception, 10 px left.
		title1.setPosition(1170, 770);
		title2.setPosition(1325, title1.getY());
		title3.setPosition(1645, title1.getY());
		title4.setPosition(1845, title1.getY()-5);
		title5.setPosition(2045, title1.getY());
		title6.setPosition(2245, title1.getY());
		title7.setPosition(2445, title1.getY());

		
		contentGroup.addActor(title1);
		contentGroup.addActor(title2);
		contentGroup.addActor(title3);
		contentGroup.addActor(title4);
		contentGroup.addActor(title5);
		contentGroup.addActor(title6);
		contentGroup.addActor(title7);
		
		Touchable touchable =Touchable.disabled;
		
		title1.setTouchable(touchable);
		title2.setTouchable(touchable);
		title3.setTouchable(touchable);
		title4.setTouchable(touchable);
		title5.setTouchable(touchable);
		title6.setTouchable(touchable);
		title7.setTouchable(touchable);
		background.setColor(1f, 1f, 1f, 0f);
		// The panel starts above the visible area, at the same spot close() moves it back to.
		contentGroup.setPosition(app.worldWidth/2-1875-4, app.worldHeight+100);

		// These labels are created last, and they are only used after buildUi has returned.
		loadingLabel = new Label("Loading...", app.mediumNoOutFontEntry);
		loadingLabel.setColor(color);
		
		notRankedLabel = new Label("You are not ranked!", app.mediumNoOutFontEntry);
		notRankedLabel.setColor(color);
	}
	@Override
	public void close() {
		// Slides the panel out: input is disabled, contentGroup moves above
		// the screen and popupVisible is cleared.
		rootGroup.clearActions();
		contentGroup.clearActions();
		background.clearActions();
		rootGroup.setTouchable(Touchable.disabled);
		// Undoes the input layer and screen-stack entry that show added. rootGroup is removed
		// after 0.5 s, when the slide ends.
		app.inputLayers.popLayer();
		app.screenStack.removeValue(this, true);
		background.addAction(Actions.fadeOut(0.1f));
		contentGroup.addAction(Actions.sequence(Actions.delay(0), Actions.moveTo(app.worldWidth/2-1875-4+app.cameraOffsetX, app.worldHeight+100, 0.5f,Interpolation.pow3)));
		rootGroup.addAction(Actions.delay(0.5f, Actions.removeActor()));
		
		popupVisible = false;
		app.soundManager.play("popup_up", true);
	}
	
	public void scrollHorizontally(float amountX)
	{
		// amountX is clamped to ±(worldWidth/2 - 960), and only the change since the last call is
		// applied. Example: worldWidth 2400 and a request of 300 give 240; with a previous offset
		// of 100 the group moves by 140.
		if (amountX + 960 > app.worldWidth/2)
			amountX = app.worldWidth/2 - 960;
		else if (app.worldWidth/2 - 960 + amountX < 0)
			amountX = 960 - app.worldWidth/2;
		
		float adjusted = amountX - scrollOffset;
		
		contentGroup.setX(contentGroup.getX() + adjusted);	
		
		scrollOffset = amountX;
	}
	
	public void show()
	{
		// During a level transition the panel is not opened at all.
		if (app.levelTransition.isActive())
			return;
		// Clearing rootGroup's actions cancels a pending removal from a close that is still
		// running, so reopening right after closing keeps the panel on stage.
		rootGroup.clearActions();
		contentGroup.clearActions();
		background.clearActions();
		app.stage.addActor(rootGroup);
		rootGroup.setTouchable(Touchable.enabled);
		// The scroll pane stays off screen until setRankingData adds it back with fresh rows.
		if (scrollPane != null)
			scrollPane.remove();
		
		positionSliderKnob();
		clearRows();
		int a = app.stageController.menuView.isVersusRankingYou() ? 1 : 0;
		app.requestSender.requestVersusRanking(a, 0, 19, 0);
		contentGroup.addActor(loadingLabel);
		loadingLabel.setPosition(1895-loadingLabel.getWidth()/2, 470-loadingLabel.getHeight()/2);
		
		app.inputLayers.pushLayer();
		app.inputLayers.setProcessors(app.inputLayers.backKeys, app.inputLayers.stage);
		app.screenStack.add(this);
		background.addAction(Actions.fadeIn(0.1f));
		contentGroup.addAction(Actions.sequence(Actions.delay(0), Actions.moveTo(app.worldWidth/2-1875-4+app.cameraOffsetX, 22, 0.5f,Interpolation.bounceOut)));
		
		popupVisible = true;

		app.soundManager.play("popup_down", true);
	}

	/**
	 * Requests the 20 ranks above the first row at the top edge, and the 20 below the last row at
	 * the bottom edge. Example: a first row of rank 40 asks for 20..39. The ends flagged isFirst
	 * or isLast never trigger a request.
	 */
	public void autoScroll(float delta)
	{
		if (!popupVisible)
			return;
		
		scrollTimer += delta;	

		if (rows.size > 0 && scrollPane.isTopEdge())
		{
			topScrollTimer += delta;
			if (scrollTimer > 3 && topScrollTimer > 0.2f && !rows.first().isFirst)
			{
				app.requestSender.requestVersusRanking(0, rows.first().rank-20, rows.first().rank-1, 0);
				topScrollTimer = 0;
				scrollTimer = 0;
			}
		}
		if (rows.size > 0 && scrollPane.isBottomEdge())
		{
			bottomScrollTimer += delta;	
			if (scrollTimer > 3 && bottomScrollTimer > 0.2f && !rows.peek().isLast)
			{
				app.requestSender.requestVersusRanking(0, rows.peek().rank+1, rows.peek().rank+20, 0);
				bottomScrollTimer = 0;
				scrollTimer = 0;
			}
		}
	}
}
