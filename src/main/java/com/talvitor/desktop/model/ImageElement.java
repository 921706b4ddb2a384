/*
 * Image element built on VisualElement that loads its picture relative to the widget's base
 * directory and can animate it. fade, moveTo and the slide methods check their arguments, log each
 * out-of-range value to the widget parent's debug frame, and substitute a fallback. Each then
 * starts a minimum-priority thread that changes one property step by step, sleeping the given
 * delay between steps. The slide methods share the outer running and shown flags with
 * SlideShowThread: callers poll running every 100 ms before starting, and the thread sets shown
 * when it finishes. xPos and yPos are the offsets that a slide moves while the size changes.
 */
package com.talvitor.desktop.model;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * <p>ImageElement represents a simple image belonging to a Widget.</p>
 */
public class ImageElement extends VisualElement {
    /**
     * Path relative to the widget's base directory; it is empty rather than null until set.
     */
    private String source;
    private ImageIcon imageIcon;
    private Image image;

    private String alignment;

    // reserved for slideshow special effect
    private int horizontalDirection = 0;
    private int verticalDirection = 0;
    private int slideSpeed;
    /**
     * Set to true by SlideShowThread.configure and back to false when the slide loop ends;
     * slideShow and slideHide wait while it is true.
     */
    private volatile boolean running = false;
    /**
     * Set to true when a shrink completes and to false when a grow completes; slideShow grows the
     * image only when it is true, and slideHide shrinks it only when it is false.
     */
    private volatile boolean shown = false;
    private int xPos = 0;
    private int yPos = 0;

    public ImageElement(WidgetElement widget) {
        super(widget);
        this.source= "";
    }

    public String getSource() {
        return this.source;
    }

    /**
     * Builds a new ImageIcon from the base directory and source joined by plain concatenation, so
     * a base of "/w/" and source "a.png" loads "/w/a.png". The base directory therefore needs its
     * own trailing separator.
     */
    public void setSource(String src) {
        this.source = src;

        //if there was an image from before get rid of it.
        this.imageIcon = null;
        this.image = null;

        this.imageIcon = new ImageIcon(widget.getBaseDirectory() + this.source);
        this.image = imageIcon.getImage();

        // if width still 0 this will update the width to the image width
        if (this.width == 0) {
            this.width = this.imageIcon.getIconWidth();
        }

        // if height still 0 this will update the height to the image height
        if (this.height == 0) {
            this.height = this.imageIcon.getIconHeight();
        }

        // The component may not exist yet; in that case the size is applied only when the
        // component is created.
        if (this.myComponent != null) {
            this.myComponent.setSize(this.width, this.height);
        }
        this.setPropertyChange();
    }

    public ImageIcon getImageIcon() {
        return this.imageIcon;
    }

    public Image getImage() {
        return this.image;
    }

    /**
     * Uses a default delay of 20 ms per step, so fading from 100 to 0 takes 101 steps, about two
     * seconds plus the cost of each setOpacity call.
     */
    public void fade(int startOpacity, int endOpacity) {
        this.fade(startOpacity, endOpacity, 20);
    }

    /**
     * Out-of-range values are replaced rather than rejected: the start becomes 100, the end 0 and
     * the speed 50, and each replacement is logged. speed is the sleep per step in milliseconds,
     * so a larger value gives a slower fade.
     */
    public void fade(int startOpacity, int endOpacity, int speed) {

    	if( (startOpacity > 100) || (startOpacity < 0) ) {
        	startOpacity = 100;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:Fade startOpacity out of range for image:"+this.name);
        }

    	if( (endOpacity > 100) || (endOpacity < 0) ) {
        	endOpacity = 0;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:Fade endOpacity out of range for image:"+this.name);
        }

    	if( (speed > 100) || (speed < 0) ) {
        	speed = 50;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:Fade speed out of range for image:"+this.name);
        }

        // Runs on its own thread so the caller returns at once; several fades on one image can run
        // at the same time.
        FadeThread ft = new FadeThread(startOpacity, endOpacity, speed);
        ft.setPriority(Thread.MIN_PRIORITY);
        ft.start();
    }

    class FadeThread extends Thread {

        private final ImageElement owner = ImageElement.this;
        private int startOpacity;
        private int endOpacity;
        private int delay;

        public FadeThread(int startOpacity, int endOpacity, int delay) {
            this.startOpacity = startOpacity;
            this.endOpacity = endOpacity;
            this.delay = delay;
        }

        /**
         * Steps opacity by 1 per pass and includes both ends; when start and end are equal, the
         * else branch sets that opacity once. Interrupts are swallowed, so the fade always runs to
         * the end.
         */
        public void run() {
            if(startOpacity < endOpacity) {

                for(int j=startOpacity; j<=endOpacity; j++) {
                owner.setOpacity(j);
                try {
                    this.sleep(delay);
                } catch(Exception e) {}
                }

            } else {
                for(int j=startOpacity; j>=endOpacity; j--) {
                owner.setOpacity(j);
                try {
                    this.sleep(delay);
                } catch(Exception e) {}
                }
            }
        }
    }

    /**
     * A target outside 0..window width or 0..window height falls back to 0 on that axis; speed
     * becomes the per-step delay, as in fade.
     */
    public void moveTo(int posX, int posY, int speed) {

    	if( (posX > widget.getWindowElement().getWidth()) || (posX < 0) ) {
        	posX = 0;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:moveTo X out of range for image:"+this.name);
        }

    	if( (posY > widget.getWindowElement().getHeight()) || (posY < 0) ) {
        	posY = 0;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:moveTo Y out of range for image:"+this.name);
        }

    	if( (speed > 100) || (speed < 0) ) {
        	speed = 50;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:moveTo speed out of range for image:"+this.name);
        }

    	MoveThread mt = new MoveThread(posX, posY, speed);
        mt.setPriority(Thread.MIN_PRIORITY);
        mt.start();
    }

    class MoveThread extends Thread {

        private final ImageElement owner = ImageElement.this;
        private int targetX;
        private int targetY;
        private int delay;

        public MoveThread(int posX, int posY, int delay) {
            this.targetX = posX;
            this.targetY = posY;
            this.delay = delay;
        }

        /**
         * Each pass moves x and y one pixel toward their targets, each axis only while it still
         * differs; the loop repeats until both coordinates reach their targets.
         */
        public void run() {
            //while loop combined for diagonal moves
            while( (targetX != owner.x) || (targetY != owner.y) ) {

        	if( targetX < owner.x ) {
            	owner.setX(owner.x-1);
            } else if( targetX > owner.x ) {
            	owner.setX(owner.x+1);
            }

        	if( targetY < owner.y ) {
            	owner.setY(owner.y-1);
            } else if( targetY > owner.y ) {
            	owner.setY(owner.y+1);
            }

        	try {
                    this.sleep(delay);
                } catch(Exception e) {}

            }
        }
    }

    /**
     * Offsets applied by the slide animation; grow resets both to 0 when it finishes.
     */
    public int getXPos() {
        return this.xPos;
    }

    public int getYPos() {
        return this.yPos;
    }

    /**
     * Reverses the directions stored by the last slideHide, so the image grows back the way it
     * shrank. For example, after slideHide("left", ...) horizontalDirection is -1 and becomes 1.
     * It then blocks the calling thread while another slide runs, and grows the image only if
     * shown is true, using the speed saved by slideHide.
     */
    public synchronized void slideShow() {
        this.horizontalDirection= -this.horizontalDirection;
        this.verticalDirection= -this.verticalDirection;

        while(running) {
            try {
                Thread.sleep(100);
            } catch(Exception e) {}
        }

        if(shown) {
            SlideShowThread ssht = new SlideShowThread();
            ssht.configure(true, this.horizontalDirection, this.verticalDirection, 0, this.slideSpeed);
            ssht.setPriority(Thread.MIN_PRIORITY);
            ssht.start();
        }
    }

    /**
     * whichWay is matched by substring, so "upleft" sets both axes. "left" is checked before
     * "right", and "up" before "down". An axis with no matching word keeps its previous direction.
     * conceal is the size, in pixels, that the image shrinks to.
     */
    public synchronized void slideHide(String whichWay, int conceal, int speed) {

        // Saved so that a later slideShow call can reuse it as its step delay.
        slideSpeed = speed;

    	if( conceal < 0 ) {
        	conceal = 0;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:slide conceal out of range for image:"+this.name);
        }

        if(whichWay.indexOf("left") >= 0) {
            this.horizontalDirection = -1;
        } else if(whichWay.indexOf("right") >= 0) {
            this.horizontalDirection = 1;
        }

        if(whichWay.indexOf("up") >= 0) {
            this.verticalDirection = -1;
        } else if(whichWay.indexOf("down") >= 0) {
            this.verticalDirection = 1;
        }

        if( (speed > 100) || (speed < 0) ) {
        	speed = 50;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:slide speed out of range for image:"+this.name);
        }

        while(running) {
            try {
                Thread.sleep(100);
            } catch(Exception e) {}
        }

        // The shrink starts only when shown is false; once a shrink completes, shown is true and
        // further slideHide calls start nothing until a grow resets it.
        if(!shown) {
            SlideShowThread ssht = new SlideShowThread();
            ssht.configure(false, this.horizontalDirection, this.verticalDirection, conceal, speed);
            ssht.setPriority(Thread.MIN_PRIORITY);
            ssht.start();
        }
    }

    class SlideShowThread extends Thread {
        private final ImageElement owner = ImageElement.this;
        private boolean showing;
        private int horizontalDirection;
        private int verticalDirection;
        private int delay;
        private int targetSize;

        public SlideShowThread() {
        }

        /**
         * Sets running on the caller's thread before start(), so another slide call that polls
         * running waits even if this thread has not begun.
         */
        public void configure(boolean showing, int horizontalDirection, int verticalDirection, int targetSize, int delay) {
            running = true;
            this.showing = showing;
            this.horizontalDirection = horizontalDirection;
            this.verticalDirection = verticalDirection;
            this.delay = delay;
            this.targetSize = targetSize;
        }

        public void run() {
            if(showing) {
                this.grow();
            } else {
                this.shrink();
            }
        }

        /**
         * On each pass, grows every moving axis still below the icon's natural size by one pixel
         * and shifts the matching offset by the direction sign; an axis without a direction keeps
         * its size, and no icon means nothing to grow. It repaints after each step, and at the end
         * clears running and shown and resets both offsets to 0.
         */
        public void grow() {
            while( owner.imageIcon != null && ((horizontalDirection != 0 && owner.width < owner.imageIcon.getIconWidth()) || (verticalDirection != 0 && owner.height < owner.imageIcon.getIconHeight())) ) {

                if(owner.width < owner.imageIcon.getIconWidth()) {
                    if(horizontalDirection == -1) {
                       owner.xPos--;
                    } else if(horizontalDirection == 1) {
                       owner.xPos++;
                    }

                    if(horizontalDirection != 0) {
                       owner.width++;
                    }
              	}

                if(owner.height < owner.imageIcon.getIconHeight()) {
                    if(verticalDirection == -1) {
                        owner.yPos--;
                    } else if(verticalDirection == 1) {
                        owner.yPos++;
                    }

                    if(verticalDirection != 0) {
                        owner.height++;
                    }

		}

				owner.repaintWidget();

                try {
                    this.sleep(delay);
                } catch(Exception e) {}

            }

            running = false;
            shown = false;
            owner.xPos = 0;
            owner.yPos = 0;
        }

        /**
         * On each pass, shrinks width and height by one pixel toward targetSize and shifts the
         * offsets by the direction signs; the loop repeats while some axis has a direction and
         * every moving axis is still above targetSize.
         */
        public void shrink() {
            while( (horizontalDirection != 0 || verticalDirection != 0) && (horizontalDirection == 0 || owner.width > targetSize) && (verticalDirection == 0 || owner.height > targetSize) ) {

                if(owner.width != targetSize) {
                    if(horizontalDirection == -1) {
                       owner.xPos--;
                    } else if(horizontalDirection == 1) {
                       owner.xPos++;
                    }

                    if(horizontalDirection != 0) {
                       owner.width--;
                    }
                }

                if(owner.height != targetSize) {
                    if(verticalDirection == -1) {
                        owner.yPos--;
                    } else if(verticalDirection == 1) {
                        owner.yPos++;
                    }

                    if(verticalDirection != 0) {
                        owner.height--;
                    }
                }

                        owner.repaintWidget();

                try {
                    this.sleep(delay);
                } catch(Exception e) {}

            }
            // Setting shown to true here is what allows slideShow to grow the image back later.
            running = false;
            shown = true;
        }
    }

}
