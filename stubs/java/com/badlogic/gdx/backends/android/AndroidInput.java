/*
 * Events pass from the Android callbacks to the frame only through the locked queue; processEvents
 * is the only writer of the polling state.
 */
package com.badlogic.gdx.backends.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.AbstractInput;
import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;

/**
 * Part of the Android backend stand-in: the content view's touch events and the activity's key
 * events are queued as they come and handed to the input processor at the start of the next frame
 * (as libGDX's backend does). Keeps the touch and key state that the polling methods report; there
 * are no sensors, no on-screen keyboard and no vibration here.
 */
public class AndroidInput extends AbstractInput {
	static final int MAX_POINTERS = 20;

	private static final int KEY_DOWN = 0, KEY_UP = 1, KEY_TYPED = 2;
	private static final int TOUCH_DOWN = 3, TOUCH_UP = 4, TOUCH_DRAGGED = 5, TOUCH_CANCELLED = 6;

	/** One queued event. */
	private static class Event {
		int kind, x, y, pointer, keycode;
		char character;
		long time;
	}

	private final AndroidGraphics graphics;
	private final ArrayList<Event> queue = new ArrayList<>();
	private final ArrayList<Event> processing = new ArrayList<>();
	private InputProcessor processor;

	private final boolean[] touched = new boolean[MAX_POINTERS];
	private final int[] touchX = new int[MAX_POINTERS], touchY = new int[MAX_POINTERS];
	private final int[] deltaX = new int[MAX_POINTERS], deltaY = new int[MAX_POINTERS];
	private boolean justTouched;
	private long currentEventTime;

	AndroidInput(AndroidGraphics graphics) {
		this.graphics = graphics;
	}

	private void post(int kind, int x, int y, int pointer, int keycode, char character, long time) {
		Event event = new Event();
		event.kind = kind;
		event.x = x;
		event.y = y;
		event.pointer = pointer;
		event.keycode = keycode;
		event.character = character;
		event.time = time * 1000000L;
		synchronized (queue) {
			queue.add(event);
		}
		graphics.requestRendering();
	}

	/** A touch event of the content view. */
	void onTouch(MotionEvent event) {
		int action = event.getActionMasked();
		long time = event.getEventTime();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				int index = event.getActionIndex();
				int pointer = event.getPointerId(index);
				if (pointer >= MAX_POINTERS) break;
				boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
				post(down ? TOUCH_DOWN : TOUCH_UP, (int) event.getX(index), (int) event.getY(index), pointer, 0, (char) 0, time);
				break;
			}
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) {
					int pointer = event.getPointerId(i);
					if (pointer < MAX_POINTERS) post(TOUCH_DRAGGED, (int) event.getX(i), (int) event.getY(i), pointer, 0, (char) 0, time);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				for (int i = 0; i < event.getPointerCount(); i++) {
					int pointer = event.getPointerId(i);
					if (pointer < MAX_POINTERS) post(TOUCH_CANCELLED, (int) event.getX(i), (int) event.getY(i), pointer, 0, (char) 0, time);
				}
				break;
			default:
				break;
		}
	}

	/** A key event of the activity; returns true when the key is caught (the system must not act on it). */
	boolean onKey(KeyEvent event) {
		int keycode = event.getKeyCode();
		long time = event.getEventTime();
		// Only down and up actions are read, so an ACTION_MULTIPLE event is dropped here; libGDX's
		// backend posts each of that event's characters as typed.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			post(KEY_DOWN, 0, 0, 0, keycode, (char) 0, time);
			char character = keycode == KeyEvent.KEYCODE_DEL ? '\b' : (char) unicodeChar(event);
			if (character != 0) post(KEY_TYPED, 0, 0, 0, 0, character, time);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			post(KEY_UP, 0, 0, 0, keycode, (char) 0, time);
		}
		return isCatchKey(keycode);
	}

	private static int unicodeChar(KeyEvent event) {
		try {
			return event.getUnicodeChar();
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	/** Hands the queued events to the input processor; run by the frame before render. */
	void processEvents() {
		synchronized (queue) {
			processing.addAll(queue);
			queue.clear();
		}
		justTouched = false;
		if (keyJustPressed) {
			keyJustPressed = false;
			java.util.Arrays.fill(justPressedKeys, false);
		}
		for (int i = 0; i < MAX_POINTERS; i++) {
			deltaX[i] = 0;
			deltaY[i] = 0;
		}
		for (Event e : processing) {
			currentEventTime = e.time;
			switch (e.kind) {
				case KEY_DOWN:
					if (e.keycode >= 0 && e.keycode < pressedKeys.length && !pressedKeys[e.keycode]) {
						pressedKeyCount++;
						pressedKeys[e.keycode] = true;
						keyJustPressed = true;
						justPressedKeys[e.keycode] = true;
					}
					if (processor != null) processor.keyDown(e.keycode);
					break;
				case KEY_UP:
					if (e.keycode >= 0 && e.keycode < pressedKeys.length && pressedKeys[e.keycode]) {
						pressedKeyCount--;
						pressedKeys[e.keycode] = false;
					}
					if (processor != null) processor.keyUp(e.keycode);
					break;
				case KEY_TYPED:
					if (processor != null) processor.keyTyped(e.character);
					break;
				default:
					deltaX[e.pointer] = touched[e.pointer] ? e.x - touchX[e.pointer] : 0;
					deltaY[e.pointer] = touched[e.pointer] ? e.y - touchY[e.pointer] : 0;
					touchX[e.pointer] = e.x;
					touchY[e.pointer] = e.y;
					if (e.kind == TOUCH_DOWN) {
						touched[e.pointer] = true;
						justTouched = true;
						if (processor != null) processor.touchDown(e.x, e.y, e.pointer, 0);
					} else if (e.kind == TOUCH_DRAGGED) {
						if (processor != null) processor.touchDragged(e.x, e.y, e.pointer);
					} else {
						touched[e.pointer] = false;
						if (processor == null) break;
						if (e.kind == TOUCH_UP) processor.touchUp(e.x, e.y, e.pointer, 0);
						else processor.touchCancelled(e.x, e.y, e.pointer, 0);
					}
					break;
			}
		}
		processing.clear();
	}

	@Override
	public float getAccelerometerX() {
		return 0;
	}

	@Override
	public float getAccelerometerY() {
		return 0;
	}

	@Override
	public float getAccelerometerZ() {
		return 0;
	}

	@Override
	public float getGyroscopeX() {
		return 0;
	}

	@Override
	public float getGyroscopeY() {
		return 0;
	}

	@Override
	public float getGyroscopeZ() {
		return 0;
	}

	@Override
	public int getMaxPointers() {
		return MAX_POINTERS;
	}

	@Override
	public int getX() {
		return touchX[0];
	}

	@Override
	public int getX(int pointer) {
		return touchX[pointer];
	}

	@Override
	public int getDeltaX() {
		return deltaX[0];
	}

	@Override
	public int getDeltaX(int pointer) {
		return deltaX[pointer];
	}

	@Override
	public int getY() {
		return touchY[0];
	}

	@Override
	public int getY(int pointer) {
		return touchY[pointer];
	}

	@Override
	public int getDeltaY() {
		return deltaY[0];
	}

	@Override
	public int getDeltaY(int pointer) {
		return deltaY[pointer];
	}

	@Override
	public boolean isTouched() {
		for (boolean t : touched) if (t) return true;
		return false;
	}

	@Override
	public boolean justTouched() {
		return justTouched;
	}

	@Override
	public boolean isTouched(int pointer) {
		return pointer >= 0 && pointer < MAX_POINTERS && touched[pointer];
	}

	@Override
	public float getPressure() {
		return getPressure(0);
	}

	@Override
	public float getPressure(int pointer) {
		// This gives a fixed 1 for a held pointer and 0 otherwise, while libGDX's backend reports
		// the pressure measured in the MotionEvent.
		return isTouched(pointer) ? 1 : 0;
	}

	@Override
	public boolean isButtonPressed(int button) {
		// Any touch counts as the left button and no other button is ever pressed; libGDX's
		// backend records the button of each pointer, so a mouse's other buttons can show up.
		return button == Buttons.LEFT && isTouched();
	}

	@Override
	public boolean isButtonJustPressed(int button) {
		return button == Buttons.LEFT && justTouched;
	}

	@Override
	public void getTextInput(TextInputListener listener, String title, String text, String hint) {
		// This cancels at once without showing anything, while libGDX's backend opens an input
		// dialog and calls input or canceled when it closes.
		listener.canceled();
	}

	@Override
	public void getTextInput(TextInputListener listener, String title, String text, String hint, OnscreenKeyboardType type) {
		listener.canceled();
	}

	@Override
	public void setOnscreenKeyboardVisible(boolean visible) {
	}

	@Override
	public void setOnscreenKeyboardVisible(boolean visible, OnscreenKeyboardType type) {
	}

	@Override
	public void vibrate(int milliseconds) {
	}

	@Override
	public void vibrate(int milliseconds, boolean fallback) {
	}

	@Override
	public void vibrate(int milliseconds, int amplitude, boolean fallback) {
	}

	@Override
	public void vibrate(VibrationType vibrationType) {
	}

	@Override
	public float getAzimuth() {
		return 0;
	}

	@Override
	public float getPitch() {
		return 0;
	}

	@Override
	public float getRoll() {
		return 0;
	}

	@Override
	public void getRotationMatrix(float[] matrix) {
	}

	@Override
	public long getCurrentEventTime() {
		return currentEventTime;
	}

	@Override
	public void setInputProcessor(InputProcessor processor) {
		this.processor = processor;
	}

	@Override
	public InputProcessor getInputProcessor() {
		return processor;
	}

	@Override
	public boolean isPeripheralAvailable(Peripheral peripheral) {
		return peripheral == Peripheral.MultitouchScreen;
	}

	/**
	 * Both answers are fixed (rotation 0, Landscape), while libGDX's backend reads the display's
	 * rotation and works out the natural orientation from it.
	 */
	@Override
	public int getRotation() {
		return 0;
	}

	@Override
	public Orientation getNativeOrientation() {
		return Orientation.Landscape;
	}

	@Override
	public void setCursorCatched(boolean catched) {
	}

	@Override
	public boolean isCursorCatched() {
		return false;
	}

	@Override
	public void setCursorPosition(int x, int y) {
	}
}
