/*
 * Shows a sequence of images in an undecorated dialog centred on the screen. Each image is drawn
 * over a screenshot of the area behind it, so its transparent pixels show the desktop. Each mouse
 * press moves to the next image. After the last image, the dialog either disposes itself and
 * clears the widget's open-form marker, or, in trial mode, opens a purchase page in the browser
 * and ends the process. With a widget, the images come from the repository under the widget's
 * name; without one, the trial flag picks one of two fixed files.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.core.TalviTorRepository;
import com.talvitor.desktop.model.AboutElement;
import com.talvitor.desktop.model.WidgetElement;
import com.talvitor.desktop.support.BrowserLauncher;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

public class AboutFrame extends JDialog implements MouseListener {

	private WidgetElement widget;

	private AboutElement aboutElement;
	private Image image;
	private BufferedImage screenCapture;
	/**
	 * Entry names inside the widget's repository data, indexed by imageIndex; the constructor
	 * reads them from the element even when no widget is given.
	 */
	private ArrayList images;
	private int imageIndex;
	private boolean trialMode;

	public AboutFrame(WidgetElement widget, AboutElement element, boolean trialMode) {
		super(new java.awt.Frame());
		this.widget = widget;
		this.trialMode = trialMode;

		images = element.getImages();
		imageIndex = 0;

		setUndecorated(true);
		showImage();
		addMouseListener(this);

		// Marks this dialog as the widget's open form; mousePressed clears the mark after the last
		// image outside trial mode.
		if (widget != null && widget.getUIComponent() != null) {
			widget.getUIComponent().setFormOpen(this);
		}
	}

	private void showImage() {
		// Hide the window since it is going to change shape
		setVisible(false);

		// Get the objects data
		ImageIcon imageIcon;
		if (widget != null) {
			byte[] data = TalviTorRepository.getInstance().getObject(widget.getName(), (String) images.get(imageIndex));
			imageIcon = new ImageIcon(data);
			data = null;
		} else if (!trialMode) {
			imageIcon = new ImageIcon("./images/about.png");
		} else {
			imageIcon = new ImageIcon("./images/aboutTimeout.png");
		}
		image = imageIcon.getImage();

		// Resize the window in the center of the screen
		Dimension dd = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the image on the screen, for example a 400x300 image on a 1920x1080 screen lands
		// at x = 960 - 200 = 760 and y = 540 - 150 = 390.
		int x = dd.width/2 - imageIcon.getIconWidth()/2;
		int y = dd.height/2 - imageIcon.getIconHeight()/2;
		setLocation(x, y);
		setSize(imageIcon.getIconWidth(), imageIcon.getIconHeight());
		// The capture must run while the dialog is still hidden, so the screenshot holds what lies
		// behind it rather than the dialog itself.
		captureScreen(new Rectangle(x, y, imageIcon.getIconWidth(), imageIcon.getIconHeight()));

		setVisible(true);
	}
	
	private void captureScreen(Rectangle coords) {
		try {
			Robot robot = new Robot();
			screenCapture = robot.createScreenCapture(coords);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Draws the saved background first and the image on top, so the image's transparent areas
	 * blend with the captured desktop.
	 */
	public void paint(Graphics g) {
		if (isVisible()) {
			try {
				Graphics2D graphics = (Graphics2D) g;
				graphics.drawImage(screenCapture, 0, 0, this);
				graphics.drawImage(image, 0, 0, this);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		} else {
			super.repaint();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent event) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent event) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent event) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent event) {
		// Advancing past the last entry takes the closing path below instead of showing another
		// image.
		imageIndex++;
		if (imageIndex < images.size()) {
			showImage();
		} else {
			if (!trialMode) {
				dispose();
				// The hidden owner made for this dialog goes with it.
				getOwner().dispose();
				if (widget != null && widget.getUIComponent() != null) {
					widget.getUIComponent().setFormOpen(null);
				}
				// Clean up
				screenCapture = null;
				image = null;
				images = null;
				aboutElement = null;
				widget = null;
				// All references held by the dialog are dropped before requesting a collection.
				System.gc();
			} else {
					// Take the user to the web page to purchase the product
					try {
						BrowserLauncher.openURL("http://www.vendor.example/informationPurchase.html");
					} catch (Exception exp) {
						// Snuff
					}
					// Close the application
					System.exit(-1);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent event) {
	}

}
