/*
 * Fakes a transparent window by hiding the dialog, capturing the screen area it covered with a
 * Robot, and showing that capture as the icon of a full-size label. A repeating 50 ms timer task
 * calls handleDoTrans. That call raises any open form and otherwise recaptures when transPending
 * is set. paint and forceDoTrans set the flag. initComponents must run before the first capture,
 * because maketrans puts the image on the label it creates.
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

/**
 * Handles creating a transparent image on top of the desktop.
 */
public class TransparentFrame extends JDialog {
    private WidgetElement widget;

    private Robot robot;
    private JLabel label;
    private JDialog formOpen = null;
    private boolean transPending = false;
    private boolean repaintEnabled = true;
    private RefreshTimerTask refreshTask;
    private BufferedImage capture;

    /**
     * Initializes the frame.
     */
    public TransparentFrame(WidgetElement widget) {
        // The dialog is owned by a new JFrame that is never shown.
        super(new JFrame());
        // A window with a see-through background has no decorations.
        setUndecorated(true);

        this.widget = widget;

        refreshTask = new RefreshTimerTask();

        int timerResolution = 50; // in milliseconds

        // Runs handleDoTrans on the widget parent's shared timer, first after 50 ms and then every
        // 50 ms.
        widget.getParent().getTimer().schedule(refreshTask, timerResolution, timerResolution);
    }

    /**
     * A closed frame's refresh task is cancelled with it.
     */
    public void dispose() {
        refreshTask.cancel();
        super.dispose();
    }

    public JDialog getFormOpen() {
        return formOpen;
    }

    public void setFormOpen(JDialog open) {
        formOpen = open;
    }

    public void forceDoTrans() {
        transPending = true;
    }

    public synchronized void handleDoTrans() {
        // An open form takes priority: it is raised and any pending recapture is dropped for this
        // tick. On Windows the reference is then cleared, so the form is raised once. Elsewhere it
        // is raised on every tick.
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

        // Clearing after the capture means each request yields at most one recapture.
        transPending = false;
    }

    class RefreshTimerTask extends TimerTask {
        private final TransparentFrame frame;
    
        RefreshTimerTask() {
            frame = TransparentFrame.this;
        }

        public void run() {
            frame.handleDoTrans();
        }
    }

    /**
     * Creates the label that shows the captured background.
     */
    public void initComponents() {
        label = new JLabel();

        label.setSize(getSize().width, getSize().height);
        label.setLocation(0, 0);

        label.setDoubleBuffered(true);
        getContentPane().add(label);
    }

    public void maketrans() {
        // A frame with no area is skipped, since Robot.createScreenCapture rejects a zero width or
        // height.
        if (getWidth() > 0 && getHeight() > 0) {
            maketrans(new Rectangle(getX(), getY(), getWidth(), getHeight()));
        }
    }

    boolean transInProgress = false;

    public void maketrans(Rectangle rect) {
        // Only a visible frame is captured, and the flag stops a second capture from starting
        // while one is under way.
        if (isVisible() && !transInProgress) {
            transInProgress = true;

            // Hiding first keeps the frame itself out of the screenshot. The delay below gives the
            // desktop time to redraw behind it.
            setVisible(false);

            if (robot == null) {
                try {
                    robot = new Robot();
                    robot.setAutoDelay(10);
                    robot.setAutoWaitForIdle(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            robot.delay(robot.getAutoDelay());

            // Capture the screen behind the hidden frame.
            capture = robot.createScreenCapture(rect);

            label.setIcon(new ImageIcon(capture));
            setVisible(true);

            transInProgress = false;
        }
    }

    public void enableRepaint(boolean enable) {
        repaintEnabled = enable;
    }

    public void paint(Graphics g) {
        // enableRepaint(false) suppresses all painting, the child label included.
        if (repaintEnabled) {
            Rectangle rc = g.getClipBounds();

            // A clip strictly inside the frame only repaints content and cancels a pending
            // recapture. Any other clip requests one unless it covers the whole frame. For a
            // 200x100 frame, clip (10,10,20,20) clears the flag, clip (0,0,50,100) sets it, and
            // clip (0,0,200,100) leaves it unchanged.
            if (rc.x > 0 && rc.y > 0 && rc.x + rc.width < getWidth() && rc.y + rc.height < getHeight()) {
                transPending = false;
                super.paint(g);
            } else {
                if (rc.x == 0 && rc.y == 0 && (rc.width < getWidth() || rc.height < getHeight())) {
                    transPending = true;
                }

                if (rc.x != 0 || rc.y != 0 || rc.x + rc.width < getWidth() || rc.y + rc.height < getHeight()) {
                    transPending = true;
                }

                super.paint(g);
            }
        }
    }
}
