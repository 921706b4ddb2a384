/*
 * Builds a modal form dialog from a script array of form-element objects, with one labelled input
 * row per element, and reports which button closed it. getForm is the entry point: it builds the
 * panel, sizes the dialog from the elements, places it near the widget's window, marks it as the
 * widget's open form and blocks in show() until Save or Cancel hides it. On Save, input values are
 * written back into the same element objects by index, and text entries pass through a script
 * validator; a failing entry keeps the dialog open and shows its validator message. Browse buttons
 * open a file chooser configured from their form element, which takes the chosen path.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.model.FormElementJS;
import com.talvitor.desktop.model.PreferencesJS;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class FormFrame extends JPanel implements ActionListener {

	private WidgetElement widget;
	private NativeArray formElements;
	private Scriptable scope;
	/**
	 * One component per form element, in element order; actionPerformed reads inputs.get(i) with
	 * the element index, so the two lists stay aligned only while every element has one of the
	 * recognised types.
	 */
	private ArrayList inputs;
	/**
	 * Set to "Save" or "Cancel" by the buttons; it stays null if the dialog is closed any other
	 * way.
	 */
	private String result;
	private JLabel messageLabel;
	JDialog dialog;

	public FormFrame(WidgetElement widget, Scriptable scope, NativeArray formElements, String title, String buttonSave, String buttonCancel) {
		this.widget = widget;
		this.formElements = formElements;
		inputs = new ArrayList();

		// Main Panel
		setLayout(new BorderLayout());
		
		// Put the components on the panel
		buildForm();

		// Add the save / cancel buttons
		JPanel buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.SOUTH);
		JButton button = new JButton();
		if (buttonSave == null) {
			button.setText("Save");
		} else {
			button.setText(buttonSave);
		}
		// The action command is fixed whatever the label says, so actionPerformed can match on
		// "Save" and "Cancel" even with custom button text.
		button.setActionCommand("Save");
		button.addActionListener(this);
		buttonPanel.add(button);

		button = new JButton();
		if (buttonCancel == null) {
			button.setText("Cancel"); 
		} else {
			button.setText(buttonCancel);
		}
		button.setActionCommand("Cancel");
		button.addActionListener(this);
		buttonPanel.add(button);
	}

	public static String getForm(WidgetElement widget, Scriptable scope, NativeArray formElements, String title, String buttonSave, String buttonCancel) {
		FormFrame formFrame = new FormFrame(widget, scope, formElements, title, buttonSave, buttonCancel);
		JDialog dialog = new JDialog();
		dialog.getContentPane().add(formFrame);
		formFrame.dialog = dialog;

		// Size the window
		dialog.setSize(350, computeContentHeight(widget, scope, formElements) + 90);
		
		// Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Starts at the horizontal midpoint of the widget window and is then kept on screen; a
		// window at x = 1800 with width 200 gives 1900, and on a 1920-wide screen 1900 + 350
		// overflows, so x becomes 1570.
		int x = widget.getWindowJS().getX() + widget.getWindowJS().getWidth()/2;
		if (x < 0) {
			x = 0;
		}
		if (x + 350 > screenSize.width) {
			x = screenSize.width - 350;
		}
		int y = widget.getWindowJS().getY() + widget.getWindowJS().getHeight()/2;
		if (y < 0) {
			y = 0;
		}
		// The bottom bound is estimated as 40 pixels per preference object plus 120, not from the
		// computed content height.
		if (y + widget.getPreferenceObjects().size()*40 + 120 > screenSize.height) {
			y = screenSize.height - (widget.getPreferenceObjects().size()*40 + 120);
		}
		dialog.setTitle(title);
		dialog.setResizable(false);
		dialog.setLocation(x, y);

		// Because the dialog is modal, showModal blocks until actionPerformed hides it; disposing it
		// and clearing the open-form marker happen only after that.
		dialog.setModal(true);
		widget.getUIComponent().setFormOpen(dialog);
		widget.showModal(dialog);
		dialog.dispose();
		widget.getUIComponent().setFormOpen(null);
		
		return formFrame.result;
	}
	
	private static int computeContentHeight(WidgetElement widget, Scriptable scope, NativeArray formElements) {
		int height = 0;
		
		for (int i = 0; i < formElements.getLength(); i++) {
			// Context.toType converts each script value into the Java element class.
			FormElementJS formElementJS = (FormElementJS) Context.toType(formElements.get(i, scope), FormElementJS.class);
			
			if (formElementJS.getVisible()) {
				String kind = formElementJS.getType();
				// Rows cost 85 pixels for a slider, 18 per line for a list (a 4-line list adds 72)
				// and 25 for any other type; elements that are not visible add nothing.
				if (kind.equals("slider")) {
					height += 85;
				} else if (kind.equals("list")) {
					height += 18 * formElementJS.getLines();
				} else {
					height += 25;
				}
			}
		}
		
		return height;
	}
	
	private void buildForm() {
		// Form Error Message
		messageLabel = new JLabel();
		messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// The error label sits between the form rows in the north and the buttons in the south.
		add(messageLabel, BorderLayout.CENTER);

		JPanel formPanel = new JPanel();
		add(formPanel, BorderLayout.NORTH);

		formPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		formPanel.setLayout(new BorderLayout());
		JPanel layoutPanel = new JPanel();
		layoutPanel.setLayout(new BoxLayout(layoutPanel, BoxLayout.Y_AXIS));
		layoutPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		formPanel.add(layoutPanel, BorderLayout.CENTER);

		for (int i = 0; i < formElements.getLength(); i++) {
			FormElementJS formElementJS = (FormElementJS) Context.toType(formElements.get(i, scope), FormElementJS.class); 

			JPanel elementPanel = new JPanel(new BorderLayout());
			elementPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
			JLabel titleLabel = new JLabel(formElementJS.getTitle());
			elementPanel.add(titleLabel, BorderLayout.WEST);
			titleLabel.setPreferredSize(new Dimension(80, 20));
			// The value in effect is the element's current value, else its default, else an empty
			// string.
			String value = formElementJS.getDefaultValue();
			if (value == null) {
				value = "";
			}
			if (formElementJS.getValue() != null) {
				value = formElementJS.getValue();
			}

			if (formElementJS.getType().equals("checkbox")) {
				JCheckBox checkBox = new JCheckBox();
				checkBox.setToolTipText(formElementJS.getDescription());
				// Only the exact string "true" ticks the box.
				if (value.equals("true")) {
					checkBox.setSelected(true);
				} else {
					checkBox.setSelected(false);
				}
				inputs.add(checkBox);
				elementPanel.add(checkBox, BorderLayout.CENTER);
			} else if (formElementJS.getType().equals("text")) {
				JTextField textField = new JTextField(value);
				textField.setToolTipText(formElementJS.getDescription());
				inputs.add(textField);
				elementPanel.add(textField, BorderLayout.CENTER);
			} else if (formElementJS.getType().equals("list")) {
				JList list = new JList();
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// Any select value other than "multiple" keeps single selection.
				if (formElementJS.getSelect().equals("multiple")) {
					list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				}
				JScrollPane scrollPane = new JScrollPane();
				scrollPane.setBackground(new Color(0, 0 , 0, 0));
				scrollPane.getViewport().add(list);
				scrollPane.setAutoscrolls(true);
				scrollPane.setPreferredSize(new Dimension(100, 18*formElementJS.getLines()));
				ArrayList options = formElementJS.getOptions();

				String[] listData = new String[options.size()];
				int[] selectedIndices = new int[options.size()];
				int selectedCount = 0;
				for (int j = 0; j < options.size(); j++) {
					listData[j] = (String) options.get(j);
					// Check to see if the listData is selected: it is one of the comma-separated values
					if (("," + value + ",").indexOf("," + (String) options.get(j) + ",") > -1) {
						selectedIndices[selectedCount++] = j;
					}
				}
				list.setListData(listData);
				// Only the filled part of the array holds selected indices
				int[] selected = new int[selectedCount];
				System.arraycopy(selectedIndices, 0, selected, 0, selectedCount);
				list.setSelectedIndices(selected);

				scrollPane.setToolTipText(formElementJS.getDescription());
				list.setToolTipText(formElementJS.getDescription());
				inputs.add(list);
				elementPanel.add(scrollPane, BorderLayout.CENTER);
			} else if (formElementJS.getType().equals("popup")) {
				JComboBox comboBox = new JComboBox();
				// If nothing matches, the first option stays selected; if several match, the last
				// one wins.
				int selectedIndex = 0;
				for (int j = 0; j < formElementJS.getOptions().size(); j++) {
					comboBox.addItem(formElementJS.getOptions().get(j));
					if (value.equals(formElementJS.getOptions().get(j))) {
						selectedIndex = j;
					}
				}
				comboBox.setToolTipText(formElementJS.getDescription());
				comboBox.setSelectedIndex(selectedIndex);
				inputs.add(comboBox);
				elementPanel.add(comboBox, BorderLayout.CENTER);
			} else if (formElementJS.getType().equals("slider")) {
				// A missing value is stored back on the element as "0" before it is parsed below.
				if (formElementJS.getValue() == null) {
					formElementJS.setValue("0");
				}
				
				JSlider slider = new JSlider();
				slider.setToolTipText(formElementJS.getDescription());

				slider.setMaximum(formElementJS.getMaxLength());
				slider.setMinimum(formElementJS.getMinLength());
				slider.setValue(Integer.parseInt(formElementJS.getValue()));
				slider.setPaintTicks(true);
				// The major tick spacing is 280 divided by the tick count, for example 70 for 4
				// ticks, so the count must not be zero.
				slider.setMajorTickSpacing(280/formElementJS.getTicks());
				slider.setToolTipText(formElementJS.getDescription());
				ArrayList labels = formElementJS.getTickLabels();
				if (labels.size() > 0) {
					// Labels are spaced evenly over a 0 to 255 scale: three labels give a spacing
					// of 127 at 0, 127 and 254, and a single label sits at 0.
					int spacing = 255/labels.size();
					if (labels.size() > 1) {
						spacing = 255/(labels.size() - 1);
					}

					Hashtable labelTable = new Hashtable();
					for (int j = 0; j < labels.size(); j++) {
						labelTable.put(new Integer(j * spacing), new JLabel((String) labels.get(j), SwingConstants.CENTER));
					}
					slider.setLabelTable(labelTable);
					slider.setPaintLabels(true);
				}

				inputs.add(slider);
				elementPanel.add(slider, BorderLayout.CENTER);
			} else if (formElementJS.getType().equals("selector")) {
				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				JTextField textField = new JTextField(value);
				textField.setToolTipText(formElementJS.getDescription());
				// The button keeps its text field so the browse handler can write the chosen path
				// into it, and its action command carries the element index.
				JButton button = new MyButton(textField, "Browse...");
				button.add("field", textField);
				button.setActionCommand("browse:" + i);
				button.addActionListener(this);

				panel.add(textField, BorderLayout.CENTER);
				panel.add(button, BorderLayout.EAST);
				// Save writes nothing back for selector rows; a chosen path reaches the form element
				// in the browse handler instead.
				inputs.add(textField);
				elementPanel.add(panel, BorderLayout.CENTER);
			}
			layoutPanel.add(elementPanel);
		}
	}
	
	private boolean validate(FormElementJS formElementJS, String value) {
		boolean result = true;
		if (formElementJS.getValidator() != null) {
			try {
				String[] parameters = {value};
				
				// The validator is a script function called with the entry text; a null or false
				// return or any exception marks the entry as invalid.
				Object answer = widget.executeJavaScriptFunction(formElementJS.getValidator(), parameters);
				if (answer == null || Boolean.FALSE.equals(answer)) {
					result = false;
				}
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("Save")) {
			boolean valid = true;
			// Every element is processed even after a failure, so valid rows are written back
			// anyway and the label shows the message of the last failing row.
			for (int i = 0; i < formElements.getLength(); i++) {
				FormElementJS formElementJS = (FormElementJS) Context.toType(formElements.get(i, scope), FormElementJS.class); 
				
				if (formElementJS.getType().equals("checkbox")) {
					JCheckBox checkBox = (JCheckBox) inputs.get(i);
					formElementJS.setValue("" + checkBox.isSelected());
				} else if (formElementJS.getType().equals("text")) {
					JTextField textField = (JTextField) inputs.get(i);
					if (validate(formElementJS, textField.getText())) {
						formElementJS.setValue(textField.getText());
					} else {
						valid = false;
						messageLabel.setText(formElementJS.getValidatorMessage());
					}
				} else if (formElementJS.getType().equals("list")) {
					JList list = (JList) inputs.get(i);
					int[] selectedIndices = list.getSelectedIndices();
					ArrayList options = formElementJS.getOptions();
					String value = "";
					for (int j = 0; j < selectedIndices.length; j++) {
						if (value.length() > 0) {
							value += ",";
						}
						// Rejoins the selected options with commas, matching the format buildForm
						// parses; indices 0 and 2 of [a, b, c] give "a,c".
						value += (String) options.get(selectedIndices[j]);
					}
					formElementJS.setValue(value);
				} else if (formElementJS.getType().equals("popup")) {
					JComboBox comboBox = (JComboBox) inputs.get(i);
					formElementJS.setValue((String) formElementJS.getOptions().get(comboBox.getSelectedIndex()));
				} else if (formElementJS.getType().equals("slider")) {
					JSlider slider = (JSlider) inputs.get(i);
					formElementJS.setValue("" + slider.getValue());
				}
			}
			if (valid) {
				result = "Save";
				// Hiding the dialog ends the blocking show() in getForm, which then returns the
				// result.
				dialog.hide();
			}
		} else if (event.getActionCommand().equals("Cancel")) {
			result = "Cancel";
			dialog.hide();
		} else if (event.getActionCommand().startsWith("browse:")) {
			MyButton button = (MyButton) event.getSource();
			// Strips the seven-character "browse:" prefix to recover the element index.
			int i = Integer.parseInt(event.getActionCommand().substring(7));

			PreferencesJS prefsJS = (FormElementJS) Context.toType(formElements.get(i, scope), FormElementJS.class);
			
			JFileChooser fileChooser = new JFileChooser(prefsJS.getDirectory());
			try {
				// If the stored file path cannot be resolved, the chooser opens with no
				// preselected file.
				fileChooser.setSelectedFile(new File(new File(prefsJS.getFile()).getCanonicalPath()));
			} catch (Exception e) {
				// Snuff
			}

			for (int j = 0; j < prefsJS.getExtensions().size(); j++) {
				fileChooser.addChoosableFileFilter(new MyFilter((String) prefsJS.getExtensions().get(j)));
			}

			if (prefsJS.getKind().equals("files")) {
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			} else if (prefsJS.getKind().equals("folders")) {
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			} else {
				fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			}

			int result = 0;
			// A style of "open" shows an open dialog; any other style shows a save dialog.
			if (prefsJS.getStyle().equals("open")) {
				result = fileChooser.showOpenDialog(this);
			} else {
				result = fileChooser.showSaveDialog(this);
			}

			if (result == JFileChooser.APPROVE_OPTION) {
				prefsJS.setValue(fileChooser.getSelectedFile().getAbsolutePath());
				button.textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		}
	}

	class MyFilter extends FileFilter {
		String extension;

		public MyFilter(String extension) {
			this.extension = extension;
		}

		/* (non-Javadoc)
		 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
		 */
		public boolean accept(File file) {
			// A case-sensitive suffix test on the name; directories are always listed, so the user
			// can move into them and pick one.
			if (file.isDirectory() || file.getName().endsWith(this.extension)) {
				return true;
			}

			return false;
		}

		/* (non-Javadoc)
		 * @see javax.swing.filechooser.FileFilter#getDescription()
		 */
		public String getDescription() {
			// For an extension ".txt" this gives "*.txt".
			return "*" + this.extension;
		}

	}

	public String getResult() {
		return result;
	}

	class MyButton extends JButton {
		JTextField textField;

		public MyButton(JTextField field, String name) {
			super(name);
			textField = field;
		}
	}
	
}
