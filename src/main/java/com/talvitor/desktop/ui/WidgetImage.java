/*
 * Draws the picture of an image element as a positioned Swing component, with the window's and
 * the element's opacity multiplied into its alpha and the element's rotation about its centre.
 * During a slide the picture is drawn at the element's slide offset in its full slide size, so the
 * shrinking component cuts it off. Each paint re-reads bounds, tooltip and cursor from the element.
 * Mouse, key and drop input become script events on the element; presses, releases and drags also
 * reach the widget's frame so the widget can still be dragged by its picture, and a right-button
 * release opens the widget's context menu. Drops arrive only after initializeDrop.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.model.ImgElementJS;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * One Swing view per image element. The element holds the state; this component reads it back at
 * paint time instead of having changes pushed to it.
 */
public class WidgetImage extends JComponent
{
    /**
     * The element whose bounds, picture, opacity, rotation, tooltip, cursor and script events this
     * component reflects. It is set once, in the constructor.
     */
    private ImgElementJS imageElement;
    /**
     * The owning widget. It supplies the window opacity and the frame that receives forwarded
     * mouse input and opens the context menu.
     */
    private WidgetElement widgetElement;

    public WidgetImage(WidgetElement widget, ImgElementJS image)
    {
        widgetElement = widget;
        imageElement = image;

        imageElement.setUIComponent(this);

        // These are only the starting bounds. paintComponent copies them from the element again on
        // every paint, so a script's later x, y, width or height changes show at the next repaint.
        setSize(image.getWidth(), image.getHeight());
        setLocation(image.getX(), image.getY());
        setDoubleBuffered(true);
        // Key events reach the listeners below only while this component has focus, so it must be
        // focusable.
        setFocusable(true);
        setVisible(true);

        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // A right-button press is ignored entirely: no onMouseDown runs and the frame
                // starts no drag. The context menu opens on the release instead.
                if (e.getButton() != MouseEvent.BUTTON3)
                {
                    imageElement.triggerEvent("onMouseDown");
                    widgetElement.getUIComponent().mousePressed(e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                // A right-button release only opens the context menu and returns, so neither
                // onMouseUp nor the frame's release handler runs for it.
                if (e.getButton() == MouseEvent.BUTTON3)
                {
                    widgetElement.getUIComponent().showContextMenu();
                    return;
                }
                imageElement.triggerEvent("onMouseUp");
                // The frame also gets presses, releases and drags after the script runs, so
                // dragging the picture moves the whole widget.
                widgetElement.getUIComponent().mouseReleased(e);
            }

            public void mouseEntered(MouseEvent e)
            {
                imageElement.triggerEvent("onMouseEnter");
            }

            public void mouseExited(MouseEvent e)
            {
                imageElement.triggerEvent("onMouseExit");
            }

            public void mouseDragged(MouseEvent e)
            {
                // Drags go only to the frame; motion raises no script event.
                widgetElement.getUIComponent().mouseDragged(e);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // The key is stored before the event fires, so the onKeyDown script can read key,
                // keyString and keyModifiers from the shared data.
                storeKey(e);
                imageElement.triggerEvent("onKeyDown");
            }

            public void keyReleased(KeyEvent e)
            {
                storeKey(e);
                imageElement.triggerEvent("onKeyUp");
            }

            public void keyTyped(KeyEvent e)
            {
                // keyTyped does not call storeKey, so an onKeyPress script sees whatever the last
                // keyPressed or keyReleased stored.
                imageElement.triggerEvent("onKeyPress");
            }
        });
    }

    /**
     * The values are written to TalviTor's data object, not to the element, so the latest key
     * event overwrites them. keyString is the key's name from its code, for example "Enter".
     */
    private static void storeKey(KeyEvent e)
    {
        TalviTor.getTalviTorData().key = e.getKeyChar();
        TalviTor.getTalviTorData().keyString = KeyEvent.getKeyText(e.getKeyCode());
        TalviTor.getTalviTorData().keyModifiers = KeyEvent.getKeyModifiersText(e.getModifiers());
    }

    public void initializeDrop()
    {
        // Constructing the DropTarget attaches it to this component, so no reference needs to be
        // kept. Until initializeDrop is called, nothing can be dropped here.
        new DropTarget(this, new DropTargetAdapter()
        {
            public void dragEnter(DropTargetDragEvent e)
            {
                imageElement.triggerEvent("onDragEnter");
            }

            public void dragExit(DropTargetEvent e)
            {
                imageElement.triggerEvent("onDragExit");
            }

            public void drop(DropTargetDropEvent e)
            {
                dropped(e);
            }
        });
    }

    /**
     * A file list gives the dropped files (folders left out) as "filenames"; a string that starts
     * with http:, https: or ftp: gives it as "url"; anything else is refused.
     */
    private void dropped(DropTargetDropEvent event)
    {
        try
        {
            Transferable tr = event.getTransferable();
            List names = new ArrayList();
            String type;
            // A file list is checked first, so a drag that offers both a file list and a string is
            // treated as files.
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                // Folders are skipped after the drop is accepted. A drop made only of folders
                // therefore still succeeds and gives an empty filenames array.
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                Iterator files = ((List) tr.getTransferData(DataFlavor.javaFileListFlavor)).iterator();
                while (files.hasNext())
                {
                    File file = (File) files.next();
                    if (!file.isDirectory())
                        names.add(file.getAbsolutePath());
                }
                type = "filenames";
            }
            else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)
                    && ((String) tr.getTransferData(DataFlavor.stringFlavor)).toLowerCase().matches("(https?|ftp):.*"))
            {
                // The pattern is matched on the lower-cased text, so "HTTP:" qualifies, but the
                // stored value keeps its original case. Text containing a line break does not
                // match, because . stops at line terminators.
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                names.add(tr.getTransferData(DataFlavor.stringFlavor));
                type = "url";
            }
            else
            {
                // A refused drop raises no script event and leaves the previous droppedObjects in
                // place.
                event.rejectDrop();
                return;
            }
            event.getDropTargetContext().dropComplete(true);
            // The results go to shared data rather than the event, and are set before onDragDrop
            // fires so its script can read them.
            TalviTor.getTalviTorData().droppedObjects = (String[]) names.toArray(new String[names.size()]);
            TalviTor.getTalviTorData().droppedObjectsType = type;
            imageElement.triggerEvent("onDragDrop");
        }
        catch (Exception ex)
        {
            // Any failure while reading the data prints the trace and rejects the drop; no
            // onDragDrop fires.
            ex.printStackTrace();
            event.rejectDrop();
        }
    }

    public void paintComponent(Graphics g)
    {
        // Script moves, resizes and slide shrinking all reach the component through this re-sync.
        setSize(imageElement.getWidth(), imageElement.getHeight());
        setLocation(imageElement.getX(), imageElement.getY());

        Image image = imageElement.getImage();
        // A hidden element or one without a picture paints nothing, though its bounds have already
        // been updated above.
        if (!imageElement.getVisible() || image == null) return;

        if (imageElement.getTooltip() != null && imageElement.getTooltip().length() > 0)
            setToolTipText(imageElement.getTooltip());
        if (imageElement.getCursorObject() != null)
            setCursor(imageElement.getCursorObject());

        Graphics2D g2 = (Graphics2D) g.create();
        // Both opacities are percentages. For example, a window at 80 and an element at 50 give
        // 0.8 × 0.5 = 0.4 alpha. AlphaComposite.getInstance accepts only 0 to 1, so each value
        // must stay within 0 to 100.
        float opacity = widgetElement.getWindowJS().getOpacity() / 100f * imageElement.getOpacity() / 100f;
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        // The rotation is in degrees about the element's centre; on a 64×32 element the pivot is
        // (32,16). The transform is applied to the copy g2, so it does not affect later painting
        // through g.
        g2.rotate(Math.toRadians(imageElement.getRotation()), imageElement.getWidth() / 2.0, imageElement.getHeight() / 2.0);
        // The picture is drawn at the slide offset and stretched to width+|XPos| by height+|YPos|.
        // With width 40 and XPos −24, it spans x −24 to 40 (64 wide), and only its right 40 pixels
        // fall inside the component.
        g2.drawImage(image, imageElement.getXPos(), imageElement.getYPos(),
                imageElement.getWidth() + Math.abs(imageElement.getXPos()),
                imageElement.getHeight() + Math.abs(imageElement.getYPos()), this);
        // This releases the copy made by create; g itself is left as Swing gave it.
        g2.dispose();
    }
}
