/*
 * Shows an editable JTextArea inside a JScrollPane on a transparent JComponent, with position,
 * size, text and style taken from a TextAreaElementJS model. Mouse, key, scroll and drag-and-drop
 * input are turned into named model events through triggerEvent. The constructor registers this
 * component on the model with setUIComponent, so the model can call updateText, updateSize,
 * setScrollers or updateTextArea when its data changes. Key and drop handlers store the key or the
 * dropped items in the shared TalviTor data object before firing, so event handlers can read them.
 * After a change it repaints the enclosing widget's UI component, not just itself.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.model.TextAreaElementJS;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.Color;
import java.awt.Graphics;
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
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class WidgetTextArea extends JComponent implements MouseListener, MouseMotionListener, KeyListener, DropTargetListener, AdjustmentListener {

    /**
     * Enclosing widget: its UI component is repainted after changes, receives drags and opens the
     * context menu, and its defined key actions decide whether hovering takes focus.
     */
    private WidgetElement widgetElement = null;
    /**
     * Model that supplies bounds, text, colours, font, cursor, tooltip, visibility and scrollbar
     * flags, and that receives every fired event.
     */
    private TextAreaElementJS textAreaElement = null;
    private JTextArea textArea = null;
    private JScrollPane scrollPane = null;
    private Image image = null;

    public WidgetTextArea(WidgetElement widgetElement,TextAreaElementJS textAreaElement) {
        this.widgetElement = widgetElement;
        this.textAreaElement = textAreaElement;
        this.setBackground(new Color(0,0,0,0));
        this.setOpaque(true);
        // The outer bounds come straight from the model; the scroll pane and text area get the
        // same width and height below, so they fill it.
        this.setSize(this.textAreaElement.getWidth(), this.textAreaElement.getHeight());
        this.setLocation(this.textAreaElement.getX(),this.textAreaElement.getY());
        this.setDoubleBuffered(true);
        this.setFocusable(true);

        this.textArea = new JTextArea();
        this.textArea.setSize(this.textAreaElement.getWidth(), this.textAreaElement.getHeight());
        this.scrollPane = new JScrollPane();
        this.scrollPane.setBackground(new Color(0,0,0,0));
        this.scrollPane.setSize(this.textAreaElement.getWidth(), this.textAreaElement.getHeight());
        this.scrollPane.getViewport().add(this.textArea);
        this.scrollPane.getViewport().setBackground(new Color(0,0,0,0));
        this.scrollPane.setAutoscrolls(true);
        // Scrolling either bar calls adjustmentValueChanged, which repaints the enclosing widget.
        this.scrollPane.getVerticalScrollBar().addAdjustmentListener(this);
        this.scrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
        // JComponent has no layout manager by default, so the scroll pane keeps the size set here
        // and sits at 0,0; updateSize must resize it by hand.
        this.add(this.scrollPane);
        // Needs scrollPane to exist already, because it sets the bar policies from the model's
        // flags.
        setScrollers();

        this.textArea.setDoubleBuffered(true);
        // Applies the model's style before first display; paint applies it again on every redraw.
        updateTextArea();
        updateText();

        // Listeners go on the inner text area because it covers this component and receives the
        // real mouse and key events.
        this.textArea.addMouseListener(this);
        this.textArea.addMouseMotionListener(this);
        this.textArea.addKeyListener(this);
        // Registered once the text area exists, because an onDragDrop makes that a drop target.
        this.textAreaElement.setUIComponent(this);
        this.setVisible(true);
    }

    /**
     * A true flag gives AS_NEEDED, so a bar appears only when the content overflows; false gives
     * NEVER, so that bar is never shown.
     */
    public void setScrollers() {
        if(this.textAreaElement.getHScrollbar()){
            this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        } else {
            this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }
        if(this.textAreaElement.getVScrollbar()){
            this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        } else {
            this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
    }

    /**
     * Replaces the whole text with the model's data, then repaints the widget only if both the
     * widget and its UI component are set.
     */
    public void updateText() {
        // Text that the user typed is already there; setting it again would move the caret.
        if (!textArea.getText().equals(this.textAreaElement.getData())) textArea.setText(this.textAreaElement.getData());
        if(widgetElement !=null && widgetElement.getUIComponent()!=null){
            widgetElement.getUIComponent().repaint();
        }
    }

    /**
     * Only the scroll pane and text area are resized; this component's own bounds and its location
     * are left unchanged.
     */
    public void updateSize() {
        scrollPane.setSize(textAreaElement.getWidth(), textAreaElement.getHeight());
        textArea.setSize(textAreaElement.getWidth(), textAreaElement.getHeight());
        if(widgetElement !=null && widgetElement.getUIComponent()!=null){
            widgetElement.getUIComponent().repaint();
        }
    }

    /**
     * A null cursor or an empty tooltip is skipped, not applied, so whatever cursor or tooltip was
     * set earlier stays in place.
     */
    public void updateTextArea() {
        textArea.setForeground(textAreaElement.getColorObject());
        textArea.setBackground(textAreaElement.getBGColorObject());
        textArea.setFont(textAreaElement.getFontObject());
        textArea.setEditable(textAreaElement.getEditable());
        if(this.textAreaElement.getCursorObject() != null) {
            textArea.setCursor(this.textAreaElement.getCursorObject());
        }
        if(this.textAreaElement.getTooltip()!=null && this.textAreaElement.getTooltip().length() > 0){
            setToolTipText(this.textAreaElement.getTooltip());
        }
    }

    public void initializeDrop(){
        // On the inner text area, which covers this component and has a drop target of its own.
        new DropTarget(this.textArea, this);
    }

    /**
     * Style is reapplied on each paint; when the model is invisible or its opacity is 0 or less,
     * nothing is drawn, yet the component and its text area stay in the hierarchy.
     */
    public void paint(Graphics g){
        updateTextArea();
        if(textAreaElement.getVisible() && textAreaElement.getOpacity()>0){
            super.paint(g);
        }
    }

    // AdjustmentListener Methods
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if(widgetElement!=null && widgetElement.getUIComponent()!=null){
            widgetElement.getUIComponent().repaint();
        }
    }

    // MouseListener Methods
    public void mousePressed(MouseEvent e) {
        // Right-button presses (BUTTON3) do not fire onMouseDown; on release they open the
        // widget's context menu instead of firing onMouseUp.
        if(e.getButton()!=MouseEvent.BUTTON3){
            textAreaElement.triggerEvent("onMouseDown");
        }
    }
    public void mouseReleased(MouseEvent e) {
        if(e.getButton()!=MouseEvent.BUTTON3){
            textAreaElement.triggerEvent("onMouseUp");
        } else {
            // Unlike the repaint calls, this relies on widgetElement and its UI component being
            // set.
            widgetElement.getUIComponent().showContextMenu();
        }
    }
    public void mouseEntered(MouseEvent e) {
        // Request focus to send keyboard events to this control
        if(widgetElement.getAction("onKeyDown") !=null
                || widgetElement.getAction("onKeyUp") !=null
                || widgetElement.getAction("onKeyPress") !=null){
            // Focus is taken only when the widget defines some key action, so hovering never moves
            // focus for widgets without one.
            textArea.grabFocus();
        }
        textAreaElement.triggerEvent("onMouseEnter");
    }
    public void mouseExited(MouseEvent e) {
        textAreaElement.triggerEvent("onMouseExit");
    }
    /**
     * Clicks are already reported as press and release, and moves need no event.
     */
    public void mouseMoved(MouseEvent e){}
    public void mouseClicked(MouseEvent e){}

    // MouseMotionListener
    public void mouseDragged(MouseEvent e) {
        // The event is passed on unconverted, so its coordinates are relative to the text area,
        // not the widget.
        widgetElement.getUIComponent().mouseDragged(e);
    }

    // KeyListener Methods
    public void keyTyped(KeyEvent e) {
        // Leaves the shared key data as it is; AWT sends keyPressed before keyTyped, so handlers
        // see the values stored by that press.
        textAreaElement.triggerEvent("onKeyPress");
    }

    public void keyPressed(KeyEvent e) {
        // Stored before firing so onKeyDown can read them; for example Shift+A gives key 'A',
        // keyString "A" and modifiers "Shift" in an English locale. Non-character keys give
        // CHAR_UNDEFINED.
        TalviTor.getTalviTorData().key = e.getKeyChar();
        TalviTor.getTalviTorData().keyString = KeyEvent.getKeyText(e.getKeyCode());
        TalviTor.getTalviTorData().keyModifiers = KeyEvent.getKeyModifiersText(e.getModifiers());
        textAreaElement.triggerEvent("onKeyDown");
    }

    public void keyReleased(KeyEvent e) {
        TalviTor.getTalviTorData().key = e.getKeyChar();
        TalviTor.getTalviTorData().keyString = KeyEvent.getKeyText(e.getKeyCode());
        TalviTor.getTalviTorData().keyModifiers = KeyEvent.getKeyModifiersText(e.getModifiers());
        // What the user typed is the element's data from now on.
        textAreaElement.setData(textArea.getText());
        textAreaElement.triggerEvent("onKeyUp");
        // Repaints after release, when a typed character has already reached the text.
        if(widgetElement !=null && widgetElement.getUIComponent()!=null){
            widgetElement.getUIComponent().repaint();
        }
    }

    // DropTargetListener Methods
    public void dragOver(final DropTargetDragEvent dtde){}
    public void dragActionChanged(DropTargetDragEvent dtde) {}
    public void dropActionChanged(DropTargetDragEvent dtde) {}
    /**
     * Fires the model event only; no accept or reject happens here, and dragOver does nothing.
     */
    public void dragEnter(final DropTargetDragEvent dtde) {
        System.out.println("DragEnter");
        textAreaElement.triggerEvent("onDragEnter");
    }
    public void dragExit(DropTargetEvent dte) {
        System.out.println("DragExit");
        textAreaElement.triggerEvent("onDragExit");
    }

    public void drop(DropTargetDropEvent dtde) {
        System.out.println("DragDrop");
        try {
            Transferable transferable = dtde.getTransferable();
            // A file list is checked before plain text, so a drop offering both is handled as
            // files.
            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

                ArrayList files = new ArrayList();
                ArrayList folders = new ArrayList();

                List<File> list = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);

                // Directories are sorted out here; only regular-file paths reach droppedObjects.
                // For example, dropping one file and one folder publishes a single path with type
                // "filenames".
                for (File f : list) {
                    if(f.isDirectory()){
                        folders.add(f.getAbsolutePath());
                    } else {
                        files.add(f.getAbsolutePath());
                    }
                }
                // The drop is completed before onDragDrop fires, so the drag source is released
                // before the event handler runs.
                dtde.getDropTargetContext().dropComplete(true);
                String[] params = new String[files.size()];
                for(int i=0; i < files.size(); i++){
                    params[i]=(String)files.get(i);
                }
                TalviTor.getTalviTorData().droppedObjects = params;
                TalviTor.getTalviTorData().droppedObjectsType = "filenames";
                textAreaElement.triggerEvent("onDragDrop");
            } else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                String url = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                // The prefix check runs on a lower-cased copy, so text starting "HTTPS:" passes
                // while the stored url keeps its case; text without an http:, https: or ftp:
                // prefix ends the accepted drop as failed.
                if(url.toLowerCase().startsWith("http:")|| url.toLowerCase().startsWith("https:") || url.toLowerCase().startsWith("ftp:")){
                    String[] param = {url};
                    TalviTor.getTalviTorData().droppedObjects = param;
                    TalviTor.getTalviTorData().droppedObjectsType = "url";
                    dtde.getDropTargetContext().dropComplete(true);
                    textAreaElement.triggerEvent("onDragDrop");
                } else {
                    dtde.dropComplete(false);
                }
            } else {
                System.err.println("Rejected");
                dtde.rejectDrop();
            }
        } catch (IOException e) {
            e.printStackTrace();
            dtde.dropComplete(false);
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
            dtde.dropComplete(false);
        }
    }
}
