/*
 * Provides a debugging dialog whose three buttons append text reports to a scrolling text area or
 * clear it. One report gives the JVM's current memory totals. The other dumps every widget in the
 * shared table: its window geometry, then the name, bounds, visibility and content of each image,
 * text-field and text-area element. Button presses reach the report methods through
 * actionPerformed by their action-command strings. The widget table is held by reference, so each
 * dump reflects its contents at the moment of the click.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.model.ElementJS;
import com.talvitor.desktop.model.ImgElementJS;
import com.talvitor.desktop.model.TextAreaElementJS;
import com.talvitor.desktop.model.TextFieldElementJS;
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
import javax.swing.ScrollPaneConstants;

public class DebugFrame extends JDialog implements ActionListener {

	/**
	 * Values are cast to WidgetElement when dumped; keys are used only to look the values up.
	 */
	private Hashtable widgets;
	JTextArea textArea;
	JScrollPane scrollPane;
	
	public DebugFrame(Hashtable widgets) {
		this.widgets = widgets;

		setTitle("Gadgetry Debug Console");
		setSize(600, 400);
		setLocation(100, 100);
		
		JButton clearButton = new JButton("Clear");
		clearButton.setActionCommand("clear");
		clearButton.addActionListener(this);
		JButton memoryButton = new JButton("Memory");
		memoryButton.setActionCommand("memory");
		memoryButton.addActionListener(this);
		JButton widgetButton = new JButton("Dump Widgets");
		widgetButton.setActionCommand("widgets");
		widgetButton.addActionListener(this);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(clearButton);
		buttonPanel.add(memoryButton);
		buttonPanel.add(widgetButton);
		
		textArea = new JTextArea();

		scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().add(textArea);
		scrollPane.setAutoscrolls(true);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
	}
	
	public void actionPerformed(ActionEvent event) {
		// Matches the action commands set on the three buttons in the constructor; any other
		// command is ignored.
		if (event.getActionCommand().equals("widgets")) {
			dumpWidgets();
		} else if (event.getActionCommand().equals("memory")) {
			dumpMemory();
		} else if (event.getActionCommand().equals("clear")) {
			clearFrame();
		}
	}

	public void dumpMemory() {
		addText("Memory");
		addText("-----------------------------");
		// Both figures are in bytes: total is the heap the JVM currently holds and free is the
		// unused part of it, so used memory is their difference.
		addText("Total:" + java.lang.Runtime.getRuntime().totalMemory());
		addText("Free:" + java.lang.Runtime.getRuntime().freeMemory());
		// Together with the newline addText appends, this leaves a blank line between reports.
		addText("\n");
	}
	
	public void dumpWidgets() {
		// Hashtable key enumeration follows no insertion order, so widgets may be listed in any
		// order.
		Enumeration enumeration = widgets.keys();
		while (enumeration.hasMoreElements()) {
			WidgetElement widgetElement = (WidgetElement) widgets.get(enumeration.nextElement());
			addText("Widget:" + widgetElement.getWindowJS().getTitle());
			// Printed in the order x, y, height, width, with height before width; the element
			// lines below use the same order.
			addText("    Dimensions:" + widgetElement.getWindowJS().getX() + "," + widgetElement.getWindowJS().getY() + "," +
				widgetElement.getWindowJS().getHeight() + "," + widgetElement.getWindowJS().getWidth());
			// Elements of any other type in uiObjects produce no output.
			for (int i = 0; i < widgetElement.uiObjects.size(); i++) {
				ElementJS elementJS = (ElementJS) widgetElement.uiObjects.get(i);
				if (elementJS instanceof ImgElementJS) {
					ImgElementJS imgElementJS = (ImgElementJS) elementJS;
					addText("  Image:" + imgElementJS.getName());
					addText("    Dimensions:" + imgElementJS.getX() + "," + imgElementJS.getY() + "," +
						imgElementJS.getHeight() + "," + imgElementJS.getWidth());
					addText("    Visible:" + imgElementJS.getVisible());
					addText("    Image:" + imgElementJS.getImage());
				} else if (elementJS instanceof TextFieldElementJS) {
					TextFieldElementJS textFieldElementJS = (TextFieldElementJS) elementJS;
					addText("  Text:" + textFieldElementJS.getName());
					addText("    Dimensions:" + textFieldElementJS.getX() + "," + textFieldElementJS.getY() + "," +
						textFieldElementJS.getHeight() + "," + textFieldElementJS.getWidth());
					addText("    Visible:" + textFieldElementJS.getVisible());
					addText("    Data:" + textFieldElementJS.getData());
				} else if (elementJS instanceof TextAreaElementJS) {
					TextAreaElementJS textAreaElementJS = (TextAreaElementJS) elementJS;
					addText("  TextArea:" + textAreaElementJS.getName());
					addText("    Dimensions:" + textAreaElementJS.getX() + "," + textAreaElementJS.getY() + "," +
						textAreaElementJS.getHeight() + "," + textAreaElementJS.getWidth());
					addText("    Visible:" + textAreaElementJS.getVisible());
					addText("    Data:" + textAreaElementJS.getData());
				}
			}
			addText("\n");
		}
	}

	public void clearFrame() {
		textArea.setText("");
	}
	
	/**
	 * Every report line goes through here, so each one ends with its own newline.
	 */
	public void addText(String text) {
		textArea.append(text);
		textArea.append("\n");

		// Moves the view 100 pixels down on each call, so newly appended lines stay in sight as
		// the text grows.
		Point point = scrollPane.getViewport().getViewPosition();
		point.y = point.y + 100;
		scrollPane.getViewport().setViewPosition(point);
	}
	
}
