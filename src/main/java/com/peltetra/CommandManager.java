package com.peltetra;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Stroke history of the drawing: commands still in the picture, and the ones undone that redo
 * can bring back.
 */
public class CommandManager {
	/**
	 * Both lists are guarded by this object's lock. Every method that touches them directly is
	 * synchronized.
	 */
	private final List<ICanvasCommand> currentStack = new ArrayList<ICanvasCommand>();
	private final List<ICanvasCommand> redoStack = new ArrayList<ICanvasCommand>();

	/**
	 * A new command starts a new branch of the history, so nothing undone before it can come back.
	 */
	public synchronized void addCommand(ICanvasCommand command) {
		redoStack.clear();
		currentStack.add(command);
	}

	public synchronized void undo() {
		if (!currentStack.isEmpty()) {
			ICanvasCommand command = currentStack.remove(currentStack.size() - 1);
			// The command is undone before it moves onto the redo stack.
			command.undo();
			redoStack.add(command);
		}
	}

	public synchronized void redo() {
		if (!redoStack.isEmpty()) {
			// Nothing is called on the command. It is in the picture again the next time
			// executeAll draws.
			currentStack.add(redoStack.remove(redoStack.size() - 1));
		}
	}

	/**
	 * Draws every command still in the history, oldest first.
	 */
	public synchronized void executeAll(Canvas canvas) {
		for (ICanvasCommand command : currentStack) {
			command.draw(canvas);
		}
	}

	/**
	 * This is not synchronized itself, because executeAll takes the lock.
	 */
	public void play(Canvas canvas) {
		executeAll(canvas);
	}

	/**
	 * Only the live commands are emptied; the redo stack stays as it is.
	 */
	public synchronized void clearUndo() {
		currentStack.clear();
	}

	public synchronized void clearRedo() {
		redoStack.clear();
	}

	public synchronized boolean hasMoreUndo() {
		return !currentStack.isEmpty();
	}

	public synchronized boolean hasMoreRedo() {
		return !redoStack.isEmpty();
	}
}
