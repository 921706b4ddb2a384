/*
 * Imitates a transparent window. It hides itself, uses Robot to capture the screen area beneath
 * it, and shows that capture as the icon of a background label. A 50 ms timer task calls
 * handleDoTrans, which recaptures only when transPending is set. forceDoTrans sets it, and so does
 * paint when it detects a move or resize. initComponents must run before the first capture,
 * because maketrans sets the icon on the label it creates.
 */
package com.talvitor.desktop.core;

import com.talvitor.desktop.model.WidgetElement;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class TransparentFrame extends JWindow {

	private WidgetElement widget;
	private Robot robot;

	private JLabel label;
	private JDialog formOpen = null;

	private boolean transPending = false; // Set when the background needs to be recaptured

	private boolean repaintEnabled = true;
	private RefreshTimerTask refreshTask;

	private BufferedImage capture;
	
	public TransparentFrame(WidgetElement widget) {
		super(new JFrame());
		this.widget = widget;
		this.refreshTask = new RefreshTimerTask();
		int speed = 50;
		// The task runs on the parent's timer thread, not the Swing event thread.
		widget.getParent().getTimer().schedule(refreshTask, speed, speed);
	}

	public JDialog getFormOpen() {
		return formOpen;
	}

	public void setFormOpen(JDialog formOpen) {
		this.formOpen = formOpen;
	}

	public void forceDoTrans() {
		transPending = true;
	}

	public synchronized void handleDoTrans() {
		// While a dialog is open, it is raised on each tick and any pending recapture is dropped.
		// On Windows the dialog is released after one raise.
		if (formOpen != null) {
			formOpen.toFront();
			transPending = false;
			if (widget.getParent().getOSName().startsWith("Windows")) {
				formOpen = null;
			}
		}

		if (transPending) {
			maketrans();
		}
		transPending = false;
	}

	class RefreshTimerTask extends TimerTask {
		public void run() {
			handleDoTrans();
		}
	}

	public void initComponents() {
		// NB We need a label to hold the components background
		label = new JLabel();
		label.setSize(this.getSize().width, this.getSize().height);
		label.setLocation(0, 0);
		label.setDoubleBuffered(true);
		this.getContentPane().add(label);
	}

	public void maketrans() {
		if (this.getWidth() > 0 && this.getHeight() > 0) {
			maketrans(new Rectangle(this.getX(), this.getY(), this.getWidth(),
					this.getHeight()));
		}
	}

	/**
	 * Prevents a nested capture while the window is hidden and shown again.
	 */
	boolean transInProgress = false;

	public void maketrans(Rectangle bounds) {
		// We set it to invisible to 'uncover' the background
		if (this.isVisible() && !transInProgress) {
			transInProgress = true;
			// Hiding first keeps the window itself out of the screenshot.
			this.setVisible(false);
			if (robot == null) {
				try {
					robot = new java.awt.Robot();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Give the window time to disappear before capturing the screen
			robot.delay(130);

			// NB We only capture the bounds of the window
			capture = robot.createScreenCapture(bounds);
			label.setIcon(new ImageIcon(capture));

			this.setVisible(true);

			transInProgress = false;
		}
	}

	public void enableRepaint(boolean status) {
		this.repaintEnabled = status;
	}

	public void paint(Graphics g) {
		if (repaintEnabled) {
			Rectangle clip = g.getClipBounds();
			// A clip strictly inside all four edges means only content changed. For a 200x100
			// window, a clip of (10,10,50,20) keeps the current background.
			if (clip.x > 0 && clip.y > 0
					&& clip.x + clip.width < this.getWidth()
					&& clip.y + clip.height < this.getHeight()) {
				// An internal update
				transPending = false;
				try {
					super.paint(g);
				} catch (Exception ex) {
				}
			} else {
				// A clip at the origin that is smaller than the window suggests a resize.
				if (clip.x == 0 && clip.y == 0
						&& (clip.width < this.getWidth() || clip.height < this
								.getHeight())) {
					// The form has probably been resized
					transPending = true;
				}
				// A clip of (0,0,200,100) on a 200x100 window fails every test here, so a full
				// repaint alone does not request a recapture.
				if (clip.x != 0 || clip.y != 0 || clip.x + clip.width < this.getWidth() || clip.y + clip.height < this.getHeight()) {
					// We've probably been moved
					transPending = true;
				}
				super.paint(g); // It could be an external - so ensure this is
								// drawn
			}
		}
	}
}
