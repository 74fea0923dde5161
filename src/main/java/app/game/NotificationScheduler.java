/*
 * Rebuilds a set of pooled re-engagement messages and passes nine of them to
 * game.notificationSink, each delayed by a whole number of days. Nothing happens while
 * notifications are disabled. Otherwise the previous messages go back to the pool before new ones
 * are built with the current level number.
 */
package app.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;

public class NotificationScheduler {

	private GameScreen game;
	
	/**
	 * Non-static inner class that holds one title and body. setContent returns the instance so a
	 * pooled object can be filled inline.
	 */
	private class Notification
	{
		public String title;
		public String body;
		public Notification setContent(String title, String body)
		{
			this.title = title;
			this.body = body;
			return this;
		};
	}
	
	/**
	 * Reuses Notification objects across calls, because each call frees the previous messages
	 * before it obtains new ones.
	 */
	private Pool<Notification> messagePool = new Pool<Notification>(){
		protected Notification newObject() {
			return new Notification();
		};
	};
	
	private Array<Notification> levelMessages = new Array<Notification>();
	private Array<Notification> encouragements = new Array<Notification>();
	private Array<Notification> longAbsence = new Array<Notification>();
	
	private IntArray schedule = new IntArray();
	
	public NotificationScheduler(GameScreen g)
	{
		this.game = g;
	}
	
	public void scheduleNotifications()
	{	
		if(!game.gameStatus.isNotificationsEnabled())
			return;
		
		// Free all previous ones
		for(Notification x : levelMessages) messagePool.free(x);
		levelMessages.clear();
		
		for(Notification x : encouragements) messagePool.free(x);
		encouragements.clear();
		
		for(Notification x : longAbsence) messagePool.free(x);
		longAbsence.clear();
		
		// Read once so that every level-specific message names the same level.
		int level = game.stageController.menuView.getLvl();
		
		// Messages which encourage to finish the current level
		game.textBuilder.clear();
		// The shared builder is cleared before each built message so that earlier text does not
		// carry over.
		levelMessages.add(messagePool.obtain().setContent(
			"Hey!",
			game.textBuilder.append("You gonna solve level ")
			.append(level)
			.append(" today?")
			.toString()
		));
		
		game.textBuilder.clear();			
		levelMessages.add(messagePool.obtain().setContent(
			"Something wrong?",
			game.textBuilder.append("Is level ")
			.append(level)
			.append(" too hard?")
			.toString()
		));
		
		
		game.textBuilder.clear();			
		levelMessages.add(messagePool.obtain().setContent(
			"Quack quack",
			game.textBuilder.append("Come back and finish level ")
			.append(level)
			.append("!")
			.toString()
		));
		
		encouragements.add(messagePool.obtain().setContent(
				"Hey!",
				"Don't give up!"));		
		
		encouragements.add(messagePool.obtain().setContent(
				"Quack quack",
				"Come back!"));		

		encouragements.add(messagePool.obtain().setContent(
				"Quack quack",
				"I want you back!"));		
		
		game.textBuilder.clear();			
		encouragements.add(messagePool.obtain().setContent(
			"Quack quack",
			game.textBuilder.append("I need your help with level ")
			.append(level)
			.append("!")
			.toString()
		));

		encouragements.add(messagePool.obtain().setContent(
				"Hey!",
				"The goose is waiting!"));		
		
		encouragements.add(messagePool.obtain().setContent(
				"Quack",
				"I miss you!"));		
		
		game.textBuilder.clear();			
		longAbsence.add(messagePool.obtain().setContent(
			"Something wrong?",
			game.textBuilder.append("I haven't seen you for a long time. Come back and finish level ")
			.append(level)
			.append("!")
			.toString()
		));
		
		longAbsence.add(messagePool.obtain().setContent(
			"Hey!",
			"There are many more levels that you have to finish!"
		));
		
		longAbsence.add(messagePool.obtain().setContent(
			"Quack",
			"I miss you!"
		));
		
		// Define the schedule in days
		schedule.clear();
		schedule.addAll(1, 2, 3, 5, 7, 14, 21, 30, 60);
		
		// Pick the day that gets one of the level messages
		int levelNotificationDay = MathUtils.random(1, 3);
		
		// MathUtils.random(1, 3) is inclusive, and days 1, 2 and 3 are all in the schedule, so
		// exactly one of them gets a level message. The other days up to 14 get encouragements,
		// and days 21, 30 and 60 get long-absence messages.
		for(int i=0;i < schedule.size; i++)
		{
			// The day count is passed as the first argument and also sets the delay in
			// milliseconds: for example, 7 days gives 86400000 × 7 = 604,800,000.
			int days = schedule.get(i);
			Notification n;
			
			if(days == levelNotificationDay)
			{
				// Use one of the levelMessages randomly
				n = levelMessages.get(MathUtils.random(0, levelMessages.size-1));
			}
			else if(days < 21)
			{
				// Choose one of the encouragements randomly
				n = encouragements.get(MathUtils.random(0, encouragements.size-1));
			}
			else
			{
				// From day 21 on, use absence messages
				n = longAbsence.get(MathUtils.random(0, longAbsence.size-1));
			}
			
			// Schedule the notification, delayed by the given number of days
			game.notificationSink.schedule(days, n.title, n.body, 86400000L * days);
		}
		
	}
	
}
