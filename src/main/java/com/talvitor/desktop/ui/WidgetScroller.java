/*
 * Displays a scrollable, borderless viewport over a larger virtual panel for a scroll element, and
 * moves that viewport either on demand or from a background thread. Child image and text
 * components go onto the inner panel. The getters and setters read and move the viewport position
 * directly. The background thread keeps its own horizontal offset in scrollX and scrollY, which it
 * pushes to the viewport on every tick. Mouse, key and drop events are turned into named script
 * events on the scroll element. Key and drop details go into the shared TalviTor data first, so
 * handlers can read them.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.model.ScrollElementJS;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class WidgetScroller extends JComponent implements MouseListener, MouseMotionListener, KeyListener, DropTargetListener, AdjustmentListener
{
    private ScrollElementJS scrollElement;
    private WidgetElement widgetElement;
    private JScrollPane scrollPane;
private JPanel viewPanel;
    /**
     * At most one thread is tracked here; both startScrolling overloads stop a live one before
     * creating the next.
     */
    public ScrollThread scrollThread;
    private int scrollDelay;
    /**
     * scrollX and scrollY hold the position the thread advances from, and they persist across
     * restarts. setHScroller and setVScroller move the viewport without touching them, so a
     * restarted thread resumes from its own last offset.
     */
    private int scrollX = 0, scrollY = 0, scrollMode = 0, scrollStep = 0;
    Image bufferImage;


    public WidgetScroller(WidgetElement widget, ScrollElementJS element)
    {
        widgetElement = widget;
        scrollElement = element;

        setBackground(new Color(0, 0, 0, 0));
        setOpaque(true);
        setSize(element.getWidth(), element.getHeight());
        setLocation(element.getX(), element.getY());
        setDoubleBuffered(true);

        viewPanel = new JPanel();
        // The inner panel takes the element's virtual width and height, which can exceed the
        // visible size so there is something to scroll over.
        viewPanel.setPreferredSize(new Dimension(element.getVWidth(), element.getVHeight()));
        viewPanel.setBackground(element.getBGColorObject());
        // With no layout manager, added images and texts keep the bounds they set on themselves.
        viewPanel.setLayout(null);
        viewPanel.setDoubleBuffered(true);

        scrollPane = new JScrollPane();
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setBackground(new Color(0,0,0,0));
        scrollPane.setDoubleBuffered(true);
        scrollPane.setSize(element.getWidth(), element.getHeight());
        scrollPane.getViewport().setBackground(new Color(0,0,0,0));
        scrollPane.getViewport().setDoubleBuffered(true);
        scrollPane.getViewport().add(viewPanel);
        scrollPane.getVerticalScrollBar().addAdjustmentListener(this);
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
        // Both scroll bars are hidden, so the view moves only through setViewPosition calls from
        // the setters and the scroll thread.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        add(scrollPane);

        // Links the model element back to this component so the element can reach its on-screen
        // view.
        scrollElement.setUIComponent(this);

        setVisible(true);

        // Repeats the virtual size through setVSize, which also sets the panel's actual size and
        // not only its preferred size.
        setVSize(element.getVWidth(), element.getVHeight());

        // Listeners go on the scroll pane rather than on this component, because the pane covers
        // the component's whole area.
        scrollPane.addMouseListener(this);
        scrollPane.addMouseMotionListener(this);
        scrollPane.addKeyListener(this);

        // A scrolling direction read from the widget's XML starts now that the component exists.
        if (element.getHDirection() != 0)
            startScrolling(element.getScrollSpeed(), element.getHDirection(), 0);
    }

    public void paintComponent(Graphics g)
    {
        // A hidden element paints nothing, not even the background from the superclass.
        if (!scrollElement.getVisible()) return;
        super.paintComponent(g);
    }


    public void setColor()
    {
        // Re-reads the background colour from the model. The owning widget is then repainted, and
        // that step is skipped when no widget or widget component exists.
        viewPanel.setBackground(scrollElement.getBGColorObject());

        if ((widgetElement != null) && (widgetElement.getUIComponent() != null))
            widgetElement.getUIComponent().repaint();
    }

    public void addWidgetImage(WidgetImage image)
    {
        viewPanel.add(image);
    }

    public void addWidgetText(WidgetText text)
    {
        viewPanel.add(text);
    }

    public void addWidgetTextArea(WidgetTextArea textArea)
    {
        viewPanel.add(textArea);
    }

    public void setVSize(int w, int h)
    {
        // Both sizes are set because a null-layout parent does not turn the preferred size into an
        // actual size.
        viewPanel.setPreferredSize(new Dimension(w, h));
        viewPanel.setSize(new Dimension(w, h));
    }

    public int getHScroller()
    {
        return scrollPane.getViewport().getViewPosition().x;
    }


    public void setHScroller(int x)
    {
        // Keeps the current vertical offset and changes only x; setVScroller does the reverse.
        scrollPane.getViewport().setViewPosition(new Point(x, getVScroller()));
    }


    public int getVScroller()
    {
        return scrollPane.getViewport().getViewPosition().y;
    }


    public void setVScroller(int y)
    {
        scrollPane.getViewport().setViewPosition(new Point(getHScroller(), y));
    }


    public void initializeDrop()
    {
        new DropTarget(this, this);
    }

    public void stopScrolling()
    {
        // A field pointing at a thread that has already finished is left as it is; only a live
        // thread is interrupted, which ends it, and cleared.
        if (scrollThread != null)
            if (scrollThread.isAlive())
            {
                scrollThread.interrupt();
                scrollThread = null;
            }
    }


    public void startScrolling()
    {
        // Reuses the delay, mode and step from the last three-argument call; before any such call,
        // all three are 0.
        startScrolling(scrollDelay, scrollMode, scrollStep);
    }

    public void startScrolling(int delay, int scrollmode, int scrollstep)
    {
        if (scrollThread != null)
            if (scrollThread.isAlive())
            {
                scrollThread.interrupt();
                scrollThread = null;
            }

        // The settings are stored first so that the new thread and any later no-argument restart
        // read them.
        scrollDelay = delay;
        scrollMode = scrollmode;
        scrollStep = scrollstep;

        scrollThread = new ScrollThread(this);

        // Minimum priority keeps the one-pixel-per-tick loop behind the event and paint threads.
        scrollThread.setPriority(Thread.MIN_PRIORITY);
        scrollThread.start();
    }

    class ScrollThread extends Thread
    {
        JComponent component;
        public ScrollThread(JComponent component)
        {
            this.component = component;
        }

        public void run()
        {
            // A single Point is reused, and its coordinates are refreshed from the fields before
            // each viewport update.
            final Point p = new Point(scrollX, scrollY);
            // The viewport is moved on the event thread, so this thread never holds the toolkit's
            // lock while it paints.
            Runnable move = new Runnable() {
                public void run() {
                    scrollPane.getViewport().setViewPosition(p);
                }
            };
            boolean quit = false;
            while (!quit)
            {
                // Modes 1 and -1 stop at the end, modes 2 and -2 wrap around
                switch (scrollMode)
                {
                    // Mode 1 moves left one pixel per tick and ends once scrollX falls below 0,
                    // the start of the virtual width.
                    case 1:
                        scrollX--;
                        if (scrollX < 0)
                            quit = true;
                        break;
                    // Mode 2 wraps to the far end: stepping below 0 sets scrollX to the full
                    // virtual width.
                    case 2:
                        scrollX -= 1;
                        if (scrollX < 0)
                            scrollX = scrollElement.getVWidth();
                        break;
                    // Mode -1 moves right until the offset passes the virtual width minus the
                    // visible width. With a virtual width of 300 and a width of 100, quit is set
                    // when scrollX reaches 201. That position is still applied and slept on before
                    // the loop ends.
                    case -1:
                        scrollX++;
                        if (scrollX > scrollElement.getVWidth() - scrollElement.getWidth())
                            quit = true;
                        break;
                    // Mode -2 wraps to the start: passing the full virtual width resets scrollX to
                    // 0. Any mode other than ±1 and ±2 leaves scrollX unchanged, and the loop
                    // keeps reapplying the same position.
                    case -2:
                        scrollX += 1;
                        if (scrollX > scrollElement.getVWidth())
                            scrollX = 0;
                        break;
                }

                // An interrupt ends the loop; every other exception is swallowed, and the loop
                // simply continues.
                try
                {
                    p.x = scrollX;
                    p.y = scrollY;
                    SwingUtilities.invokeAndWait(move);
                    Thread.sleep(scrollDelay);
                }
                catch (InterruptedException e)
                {
                    // stopScrolling and a restart interrupt the thread, which ends it.
                    quit = true;
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent ae)
    {
        // Any scroll bar value change repaints the whole owning widget, provided it has a
        // component.
        if ((widgetElement != null) && (widgetElement.getUIComponent() != null))
            widgetElement.getUIComponent().repaint();
    }

    public void mousePressed(MouseEvent mouseEvent)
    {
        // The right button (BUTTON3) fires no press event. Its release opens the widget's context
        // menu instead of firing onMouseUp.
        if (mouseEvent.getButton() != MouseEvent.BUTTON3)
            scrollElement.triggerEvent("onMouseDown");
    }

    public void mouseReleased(MouseEvent mouseEvent)
    {
        if (mouseEvent.getButton() != MouseEvent.BUTTON3)
            scrollElement.triggerEvent("onMouseUp");
        else
            widgetElement.getUIComponent().showContextMenu();
    }
    public void mouseEntered(MouseEvent mouseEvent)
    {
        scrollElement.triggerEvent("onMouseEnter");
    }

    public void mouseExited(MouseEvent mouseEvent)
    {
        scrollElement.triggerEvent("onMouseExit");
    }

    public void mouseMoved(MouseEvent mouseEvent)
    {
    }

    public void mouseClicked(MouseEvent mouseEvent)
    {
    }

    public void mouseDragged(MouseEvent mouseEvent)
    {
        // Drags are forwarded to the widget's component, so that component's own drag handling
        // runs while the pointer is over the scroller.
        widgetElement.getUIComponent().mouseDragged(mouseEvent);
    }

    public void keyTyped(KeyEvent keyEvent)
    {
        scrollElement.triggerEvent("onKeyPress");
    }

    public void keyPressed(KeyEvent keyEvent)
    {
        // The key char, key text and modifier text go into shared data before the event fires, so
        // the onKeyDown handler can read them. keyTyped fires onKeyPress without storing anything.
        TalviTor.getTalviTorData().key = keyEvent.getKeyChar();
        TalviTor.getTalviTorData().keyString =  KeyEvent.getKeyText(keyEvent.getKeyCode());
        TalviTor.getTalviTorData().keyModifiers = KeyEvent.getKeyModifiersText(keyEvent.getModifiers());

        scrollElement.triggerEvent("onKeyDown");
    }

    public void keyReleased(KeyEvent keyEvent)
    {
        TalviTor.getTalviTorData().key = keyEvent.getKeyChar();
        TalviTor.getTalviTorData().keyString =  KeyEvent.getKeyText(keyEvent.getKeyCode());
        TalviTor.getTalviTorData().keyModifiers = KeyEvent.getKeyModifiersText(keyEvent.getModifiers());

        scrollElement.triggerEvent("onKeyUp");
    }

    public void dragOver(DropTargetDragEvent dropTargetDragEvent)
    {
    }
    public void dragActionChanged(DropTargetDragEvent dropTargetDragEvent)
    {
    }
    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent)
    {
    }

    public void dragEnter(DropTargetDragEvent dropTargetDragEvent)
    {
        System.out.println("DragEnter");
        scrollElement.triggerEvent("onDragEnter");
    }

    public void dragExit(DropTargetEvent dropTargetEvent)
    {
        System.out.println("DragExit");
        scrollElement.triggerEvent("onDragExit");
    }

    public void drop(DropTargetDropEvent dropTargetDropEvent)
    {
        System.out.println("DragDrop");

        try
        {
            Transferable tr = dropTargetDropEvent.getTransferable();
            // File lists are checked before plain strings, so a drag that offers both is handled
            // as files.
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                dropTargetDropEvent.acceptDrop (DnDConstants.ACTION_COPY_OR_MOVE);
                java.util.List fileList = (java.util.List) tr.getTransferData
                        (DataFlavor.javaFileListFlavor);

                java.util.List fileListFile = new ArrayList();
                java.util.List fileListDirectory = new ArrayList();

                Iterator iterator = fileList.iterator();
                while (iterator.hasNext())
                {
                    File fileObject = (File) iterator.next();
                    // Only non-directory paths are kept. Dropping one folder and two files gives
                    // droppedObjects a length of 2, and dropping only folders gives an empty array
                    // that still fires onDragDrop.
                    if (fileObject.isDirectory())
                        fileListDirectory.add(fileObject.getAbsolutePath());
                    else
                        fileListFile.add(fileObject.getAbsolutePath());
                }

                // The drop is reported complete before the shared data is filled and the script
                // event runs.
                dropTargetDropEvent.getDropTargetContext().dropComplete(true);

                String[] files = new String[fileListFile.size()];
                for (int i=0; i<fileListFile.size(); i++)
                    files[i] = (String) fileListFile.get(i);

                TalviTor.getTalviTorData().droppedObjects = files;
                TalviTor.getTalviTorData().droppedObjectsType = "filenames";

                scrollElement.triggerEvent("onDragDrop");
           }
            else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                dropTargetDropEvent.acceptDrop (DnDConstants.ACTION_COPY_OR_MOVE);
                String url = (String) tr.getTransferData
                        (DataFlavor.stringFlavor);
                // The prefix check is case-insensitive, so "HTTP:" and "Ftp:" both count as URLs.
                // Any other string ends the already accepted drop as failed.
                if ((url.toLowerCase().startsWith("http:")) || (url.toLowerCase().startsWith("https:")) ||
                        (url.toLowerCase().startsWith("ftp:")))
                {
                    String[] files = new String[1];
                    files[0] = url;

                    TalviTor.getTalviTorData().droppedObjects = files;
                    TalviTor.getTalviTorData().droppedObjectsType = "url";

                    dropTargetDropEvent.getDropTargetContext().dropComplete(true);
                    scrollElement.triggerEvent("onDragDrop");
                }
                else
                    dropTargetDropEvent.dropComplete(false);
            }
            else
            {
                System.err.println("Rejected");
                dropTargetDropEvent.rejectDrop();
            }
        }
        catch (IOException io)
        {
            // A failure while reading the transfer data, which comes after the drop was accepted,
            // prints the stack trace and ends the drop as failed, and no script event fires.
            io.printStackTrace();
            dropTargetDropEvent.dropComplete(false);
        }        catch (UnsupportedFlavorException ufe)
        {
            ufe.printStackTrace();
            dropTargetDropEvent.dropComplete(false);
        }
    }
}
