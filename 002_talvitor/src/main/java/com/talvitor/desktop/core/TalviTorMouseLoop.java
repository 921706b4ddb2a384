/*
 * Polls the pointer position every 100 ms on the desktop's shared timer, but only when the desktop
 * has an indicator. When the position changes, it sends a named event to each widget in the shared
 * table. For each widget it looks up the action bound to that event and runs either the inline
 * script or the script file. An exception from one widget is printed and does not stop the rest.
 */
package com.talvitor.desktop.core;

import com.talvitor.desktop.model.ActionElement;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

public class TalviTorMouseLoop {
	TalviTor talviTor;
	/**
	 * Keys must be String ids and values WidgetElement, because triggerEvent casts both outside
	 * its try block.
	 */
	Hashtable widgets; // All our widgets
	/**
	 * Last polled position; it starts at 0,0, so the first tick fires a move unless the pointer is
	 * at the origin.
	 */
	public int mouseX;
	public int mouseY;

	public TalviTorMouseLoop(TalviTor desktop, Hashtable widgets) {
		// Polls the system mouse position and fires onSystemMouseMove on the
		// widgets whenever it changes
		this.widgets = widgets;
		this.talviTor = desktop;

		// Create you looper here
		if (desktop.indicator != null) {
			// Without an indicator no task is scheduled, and only direct triggerEvent calls
			// dispatch.
			final int POLL_INTERVAL_MS = 100;
			MyTimerTask timerTask = new MyTimerTask();

			// We schedule to the timer every POLL_INTERVAL_MS milliseconds
			desktop.getTimer().schedule(timerTask,
					POLL_INTERVAL_MS,
					POLL_INTERVAL_MS);
		}
	}

	/**
	 * Reused on every tick and filled in place by getMousePos.
	 */
	Point mousePos = new Point();
	boolean eventInProgress = false;

	class MyTimerTask extends TimerTask {
		public void run() {
			// Event loop
			talviTor.indicator.getMousePos(mousePos);
			// A pointer that has not moved fires nothing.
			if (mousePos.x != mouseX || mousePos.y != mouseY) {
				mouseX = mousePos.x;
				mouseY = mousePos.y;
				triggerEvent("onSystemMouseMove");
			}
		}
	}

	public void triggerEvent(String eventName) {
		// Runs the action bound to the given event on every widget that has one
		if (!eventInProgress) {
			eventInProgress = true;

			for (Enumeration e = widgets.keys(); e.hasMoreElements();) {
				String id = (String) e.nextElement();
				WidgetElement widget = (WidgetElement) widgets.get(id);
				ActionElement actionElement = widget.getAction(eventName);
				if (actionElement != null) {
					try {
						String scriptStr = actionElement.getScript();
						if (eventName.equals("onSystemMouseMove")) {
							// For mouse moves, a widget in an unnamed window falls back to its
							// script file, even when it also has an inline script.
							if (widget.elementWindow.getName() == null) {
								// Windows without a name don't run an inline
								// onSystemMouseMove script
								scriptStr = null;
							}
						}
						if (scriptStr != null) {
							widget.executeScript(widget,
									actionElement.getScript(),
									actionElement.getType());
						} else if (actionElement.getFile() != null) {
							widget.executeScriptFile(widget, actionElement.getFile());
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			eventInProgress = false;
		}
	}
}
