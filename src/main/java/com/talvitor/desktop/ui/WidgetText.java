/*
 * Draws a single line of text from a text-field element as a positioned, rotatable Swing
 * component. It also forwards mouse, key and drop input to that element as script events. On every
 * paint it re-reads the element's visible flag, tooltip, cursor, colours, alignment, rotation and
 * scroll offset, so changes to the model show up on the next repaint. Mouse presses, releases and
 * drags are also passed on to the owning widget's component. Drops work only after initializeDrop
 * has registered the component as a drop target.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.model.ElementJS;
import com.talvitor.desktop.model.TextFieldElementJS;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

public class WidgetText extends JComponent implements MouseListener, MouseMotionListener, KeyListener, DropTargetListener
{
    private TextFieldElementJS textElement;
    private WidgetElement widgetElement;
    private Image bufferImage;

    public WidgetText(WidgetElement widget, TextFieldElementJS textfield)
    {
        widgetElement = widget;
        textElement = textfield;

        // Registers this component with the element before sizing, so the element can reach its
        // view from the start.
        textElement.setUIComponent(this);

        // A width or height of 0 counts as unset and is replaced by the measured size of the
        // element's text.
        if (textfield.getWidth() == 0)
            textfield.setWidth(textfield.calculateTextWidth());

        if (textfield.getHeight() == 0)
            textfield.setHeight(textfield.calculateTextHeight());

        setSize(textfield.getWidth(), textfield.getHeight());
        setLocation(textfield.getX(), textfield.getY());
        setDoubleBuffered(true);
        setFocusable(true);
        setVisible(true);
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
    }

    /**
     * Drops are never delivered until this is called; the constructor does not create a
     * DropTarget.
     */
    public void initializeDrop()
    {
        new DropTarget (this, this);
    }

    /**
     * Calls paint directly instead of the default update, which would clear the background first.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void paintComponent(Graphics g)
    {
        if (!textElement.getVisible()) return;

        Graphics2D g2 = (Graphics2D) g;
        
        // An empty or null tooltip leaves any earlier tooltip text in place.
        if ((textElement.getTooltip() != null) && (textElement.getTooltip().length() > 0))
        {
            setToolTipText(textElement.getTooltip());
        }

        if (textElement.getCursorObject() != null)
        {
            setCursor(textElement.getCursorObject());
        }

        setBackground(textElement.getBGColorObject());

        // Alignment moves the component around the element's x so that x is the text's anchor.
        // With x 100 and a text width of 40, centre places the left edge at 80 and right alignment
        // places it at 60. Any other alignment value uses x unchanged.
        if (textElement.getAlignment().equals(ElementJS.ALIGN_CENTER))
        {
            setLocation(textElement.getX()-(textElement.calculateTextWidth() / 2), textElement.getY());
        }
        else if (textElement.getAlignment().equals(ElementJS.ALIGN_RIGHT))
        {
            setLocation(textElement.getX()-textElement.calculateTextWidth(), textElement.getY());
        }
        else
        {
            setLocation(textElement.getX(), textElement.getY());
        }

        g2.setColor(textElement.getColorObject());
        g2.setFont(textElement.getFontObject());
        FontMetrics fontMetrics = textElement.getFontMetrics();

        // Rotation in degrees is applied about the component's centre, computed from the element's
        // width and height.
        g2.rotate(Math.toRadians(textElement.getRotation()), textElement.getWidth()/2.0, textElement.getHeight()/2.0);
        // The baseline sits at the height minus the font descent, so descenders stay inside the
        // bottom edge. The horizontal start comes from the element's scroll position.
        g2.drawString(textElement.getData(), textElement.getScrollPosition(), textElement.getHeight()-fontMetrics.getDescent());
    }

    public void mousePressed(MouseEvent mouseEvent)
    {
        // The right button fires no script events and is not forwarded. Its release only opens the
        // widget's context menu.
        if (mouseEvent.getButton() != MouseEvent.BUTTON3)
        {
            textElement.triggerEvent("onMouseDown");
            // The press is also sent to the widget's component after the script event, so the
            // widget keeps receiving clicks made on its text.
            widgetElement.getUIComponent().mousePressed(mouseEvent);
        }
    }

    public void mouseReleased(MouseEvent mouseEvent)
    {
        if (mouseEvent.getButton() != MouseEvent.BUTTON3)
        {
            textElement.triggerEvent("onMouseUp");
            widgetElement.getUIComponent().mouseReleased(mouseEvent);
        }
        else
        {
            widgetElement.getUIComponent().showContextMenu();
        }
    }

    public void mouseEntered(MouseEvent mouseEvent)
    {
        // Focus is taken on hover only when the widget defines at least one key action, because
        // key events reach only the focused component.
        if ((widgetElement.getAction("onKeyDown") != null) ||
                (widgetElement.getAction("onKeyUp") != null) ||
                (widgetElement.getAction("onKeyPress") != null))
        {
            grabFocus();
        }
        
        textElement.triggerEvent("onMouseEnter");
    }

    public void mouseExited(MouseEvent mouseEvent)
    {
        textElement.triggerEvent("onMouseExit");
    }

    public void mouseMoved(MouseEvent mouseEvent)
    {
    }

    public void mouseClicked(MouseEvent mouseEvent)
    {
    }

    public void mouseDragged(MouseEvent mouseEvent)
    {
        widgetElement.getUIComponent().mouseDragged(mouseEvent);
    }

    public void keyTyped(KeyEvent keyEvent)
    {
        textElement.triggerEvent("onKeyPress");
    }

    public void keyPressed(KeyEvent keyEvent)
    {
        // The key char, key text and modifier text go into shared data before onKeyDown fires, so
        // the handler can read them. keyReleased does the same for onKeyUp.
        TalviTor.getTalviTorData().key = keyEvent.getKeyChar();
        TalviTor.getTalviTorData().keyString =  KeyEvent.getKeyText(keyEvent.getKeyCode());
        TalviTor.getTalviTorData().keyModifiers = KeyEvent.getKeyModifiersText(keyEvent.getModifiers());

        textElement.triggerEvent("onKeyDown");
    }

    public void keyReleased(KeyEvent keyEvent)
    {
        TalviTor.getTalviTorData().key = keyEvent.getKeyChar();
        TalviTor.getTalviTorData().keyString =  KeyEvent.getKeyText(keyEvent.getKeyCode());
        TalviTor.getTalviTorData().keyModifiers = KeyEvent.getKeyModifiersText(keyEvent.getModifiers());

        textElement.triggerEvent("onKeyUp");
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
        textElement.triggerEvent("onDragEnter");
    }

    public void dragExit(DropTargetEvent dropTargetEvent)
    {
        textElement.triggerEvent("onDragExit");
    }

    public void drop(DropTargetDropEvent dropTargetDropEvent)
    {
        try
        {
            Transferable tr = dropTargetDropEvent.getTransferable();
            // File lists take priority over strings. Only non-directory absolute paths reach
            // droppedObjects, so a drop of only folders yields an empty array and still fires
            // onDragDrop.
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
                    if (fileObject.isDirectory())
                        fileListDirectory.add(fileObject.getAbsolutePath());
                    else
                        fileListFile.add(fileObject.getAbsolutePath());
                }

                // The drop is marked complete before the shared data is written and the script
                // event runs.
                dropTargetDropEvent.getDropTargetContext().dropComplete(true);

                String[] files = new String[fileListFile.size()];
                for (int i=0; i<fileListFile.size(); i++)
                    files[i] = (String) fileListFile.get(i);

                TalviTor.getTalviTorData().droppedObjects = files;
                TalviTor.getTalviTorData().droppedObjectsType = "filenames";

                textElement.triggerEvent("onDragDrop");
           }
            else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                dropTargetDropEvent.acceptDrop (DnDConstants.ACTION_COPY_OR_MOVE);
                String url = (String) tr.getTransferData
                        (DataFlavor.stringFlavor);
                // Only strings starting with http:, https: or ftp:, matched case-insensitively,
                // are passed on as a one-element "url" list. Other strings end the accepted drop
                // as failed.
                if ((url.toLowerCase().startsWith("http:")) || (url.toLowerCase().startsWith("https:")) ||
                        (url.toLowerCase().startsWith("ftp:")))
                {
                    String[] files = new String[1];
                    files[0] = url;

                    TalviTor.getTalviTorData().droppedObjects = files;
                    TalviTor.getTalviTorData().droppedObjectsType = "url";

                    dropTargetDropEvent.getDropTargetContext().dropComplete(true);
                    textElement.triggerEvent("onDragDrop");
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
            // prints the stack trace and ends the drop as failed without firing any script event.
            io.printStackTrace();
            dropTargetDropEvent.dropComplete(false);
        }        catch (UnsupportedFlavorException ufe)
        {
            ufe.printStackTrace();
            dropTargetDropEvent.dropComplete(false);
        }
    }
}
