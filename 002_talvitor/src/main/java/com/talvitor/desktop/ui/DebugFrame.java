/*
 * Shows a Swing debug dialog that writes plain-text reports into a scrolling text area. Each
 * toolbar button's action command is routed through actionPerformed to a report method, and every
 * report line goes through addText. The widget table passed to the constructor is read only when a
 * dump runs, so the dump shows the table's contents at that moment. The constructor does not make
 * the dialog visible; the caller has to show it.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.model.ElementImage;
import com.talvitor.desktop.model.ElementTextArea;
import com.talvitor.desktop.model.ElementTextField;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DebugFrame extends JDialog implements ActionListener {

	/**
	 * Holds the caller's table itself, not a copy, and every value in it is cast to WidgetElement
	 * when dumped.
	 */
	private Hashtable widgets;
    JTextArea textArea;
    JScrollPane scrollPane;


	public DebugFrame(Hashtable _widgets) {
		widgets = _widgets;
        this.setTitle("TalviTor Debug Console");
        this.setSize(600, 400);
        this.setLocation(100,100);
        
        JButton clearButton = new JButton("Clear");
        // These action command strings must match the ones compared in actionPerformed, or the
        // button does nothing.
        clearButton.setActionCommand("clear");
        clearButton.addActionListener(this);
		        
        JButton memoryButton = new JButton("Memory");
        memoryButton.setActionCommand("memory");
        memoryButton.addActionListener(this);
           
        JButton widgetButton = new JButton("Dump Widgets");
        widgetButton.setActionCommand("widgets");
        widgetButton.addActionListener(this);
           
        JPanel panel = new JPanel();
        panel.add(clearButton);
        panel.add(memoryButton);
        panel.add(widgetButton);

        textArea = new JTextArea();
        scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The text area becomes the viewport's view, which is what addText moves to keep new lines
        // on screen.
        scrollPane.getViewport().add(textArea);
        scrollPane.setAutoscrolls(true);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(panel, BorderLayout.NORTH);
        this.getContentPane().add(scrollPane, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent evt) {
		// Commands that match none of the three strings are ignored.
		if(evt.getActionCommand().equals("widgets")){
			dumpWidgets();
		}else if(evt.getActionCommand().equals("memory")){
			dumpMemory();
		}else if(evt.getActionCommand().equals("clear")){
			clearFrame();
		}
		
	}
	
	public void dumpMemory(){
		addText("Memory");
		addText("-----------------------------");
		addText("Total:" + Runtime.getRuntime().totalMemory());
		addText("Free:" + Runtime.getRuntime().freeMemory());
		// addText adds its own newline, so this writes two newlines and leaves a blank line
		// between reports.
		addText("\n");
	}

	public void dumpWidgets(){
		// Hashtable enumeration order comes from hashing, not insertion, so widgets can be listed
		// in any order.
		Enumeration e = widgets.keys();
		while(e.hasMoreElements()) {
			WidgetElement widgetElement = (WidgetElement)widgets.get(e.nextElement()); 
			
			addText("Widget:" + widgetElement.getWindowJS().getTitle());
			
			// Dimensions are printed as x, y, height, width, with height before width, and the
			// element lines below use the same order.
			addText("    Dimensions:" + widgetElement.getWindowJS().getX() + 
					"," + widgetElement.getWindowJS().getY() + "," +
					widgetElement.getWindowJS().getHeight() + "," +
					widgetElement.getWindowJS().getWidth());
			
			// Elements of any type other than the three checked here produce no output.
			for(int i=0; i < widgetElement.uiObjects.size();i++){
				Object obj = widgetElement.uiObjects.get(i);
				if(obj instanceof ElementImage){
					ElementImage img = (ElementImage)obj;
					addText("  Image:" + img.getName());
					addText("    Dimensions:" + img.getX() + 
							"," + img.getY() + "," +
							img.getHeight() + "," +
							img.getWidth());
					addText("    Visible:" + img.getVisible());
					addText("    Image:" + img.getImage());
				}else if(obj instanceof ElementTextField){
					ElementTextField  text = (ElementTextField )obj;
					addText("  Text:" + text.getName());
					addText("    Dimensions:" + text.getX() + 
							"," + text.getY() + "," +
							text.getHeight() + "," +
							text.getWidth());
					addText("    Visible:" + text.getVisible());
					addText("    Data:" + text.getData());
				}else if(obj instanceof ElementTextArea){
					ElementTextArea  textAreaElement = (ElementTextArea )obj;
					addText("  TextArea:" + textAreaElement.getName());
					addText("    Dimensions:" + textAreaElement.getX() + 
							"," + textAreaElement.getY() + "," +
							textAreaElement.getHeight() + "," +
					textAreaElement.getWidth());
					addText("    Visible:" + textAreaElement.getVisible());
					addText("    Data:" + textAreaElement.getData());
				}
			}
			addText("\n");
		}	
	}
	
	public void clearFrame(){
        textArea.setText("");		
	}
	
	public void addText(String str){
        textArea.append(str);
        textArea.append("\n");
        // Move the view down so newly appended text comes into sight
        Point pt = scrollPane.getViewport().getViewPosition();
        // The view moves a fixed 100 pixels for each call, whatever the line height; for example,
        // a view at y=0 moves to y=100 after one appended line.
        pt.y+=100;
        scrollPane.getViewport().setViewPosition(pt);
    }
	

}
