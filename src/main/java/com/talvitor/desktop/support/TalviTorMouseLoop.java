/*
 * Polls the native cursor position every 250 ms on a low-priority thread, which the constructor
 * starts, and stores it in mouseX and mouseY. When either coordinate changes, it fires
 * "onSystemMouseMove" on each widget in the shared table that defines that action.
 */
package com.talvitor.desktop.support;

import com.talvitor.desktop.model.WidgetElement;
import com.talvitor.nativecode.TalviTorNative;

import java.util.Enumeration;
import java.util.Hashtable;

public class TalviTorMouseLoop {
	/**
	 * The thread starts before the constructor returns, so the widgets table must already be
	 * usable.
	 */
	public TalviTorMouseLoop(Hashtable widgets) {
		this.widgets = widgets;
		mouseThread = new MouseThread(this);
		mouseThread.setPriority(Thread.MIN_PRIORITY);
		mouseThread.start();
	}

	Hashtable widgets;
	public int mouseX, mouseY;

	/**
	 * Widgets without an action for the event are skipped.
	 */
	public synchronized void triggerEvent(String eventName) {
		Enumeration enumeration = widgets.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			WidgetElement widget = (WidgetElement) widgets.get(key);
			if (widget.getAction(eventName) != null) {
				widget.triggerEvent(eventName);
			}
		}
	}

	MouseThread mouseThread;

	class MouseThread extends Thread {
		TalviTorMouseLoop loop;

		public MouseThread(TalviTorMouseLoop loop) {
			this.loop = loop;
		}

		TalviTorNative nativeMouse = null;

		public void run() {
			int x, y;
			boolean changed;

			nativeMouse = new TalviTorNative();

			for (;;) {
				if (nativeMouse == null)
					nativeMouse = new TalviTorNative();

				if (nativeMouse != null) {
					try {
						x = nativeMouse.getMouseX();
						y = nativeMouse.getMouseY();
						// The first poll compares against the initial 0,0, so it fires unless the
						// cursor sits at the origin.
						changed = (x != mouseX || y != mouseY);
						mouseX = x;
						mouseY = y;

						if (changed)
							loop.triggerEvent("onSystemMouseMove");
					} catch (Exception e) {
						// A failed poll is logged and the loop keeps running.
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(250);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
