/*
 * Shows a modal dialog that lists a widget's visible preferences, one row each, with a Swing
 * control picked by the preference's type string. buildForm fills the shared controls list, and
 * actionPerformed reads it back in the same order, skipping hidden preferences. Save copies
 * the control values into the PreferencesJS objects, checks text values with a JavaScript
 * validator, fires onPreferencesChanged and closes only if every value passed. Cancel and closing
 * the window clear the widget's open-form reference and dispose the dialog. Browse buttons carry
 * their preference index in their action command so one listener can serve every selector row.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.model.PreferencesJS;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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

import org.mozilla.javascript.ScriptableObject;

@SuppressWarnings("serial")
public class PreferenceFrame extends JDialog implements ActionListener, WindowListener 
{
	/**
	 * Supplies the preference names, the PreferencesJS objects, window geometry and the event
	 * hooks; it is set to null once the dialog is cancelled or closed.
	 */
	private WidgetElement widget;
	/**
	 * Holds one input control per rendered row, in build order; a selector row stores its text
	 * field, not its browse button.
	 */
	private ArrayList controls;
	/**
	 * Starts empty and shows a validator message when Save rejects a text value; it sits in CENTER
	 * between the form (NORTH) and the buttons (SOUTH).
	 */
	private JLabel messageLabel;

	//**********************************************************************
	public PreferenceFrame(WidgetElement widget) 
	{
		super(widget.getParent());
		this.widget=widget;
		
		this.controls=new ArrayList();
			
		getContentPane().setLayout(new BorderLayout());

		buildForm();
		
		JPanel buttonPanel=new JPanel();
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Each button's caption is also its action command, which actionPerformed matches against
		// "Save" and "Cancel".
		JButton saveButton=new JButton("Save");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);
		
		JButton cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		//call onMayChangePreferences event:
		widget.triggerEvent("onMayChangePreferences");

		this.setTitle(widget.getWindowJS().getTitle());
		// Width is fixed at 350; height is the row estimate plus 90, so two text rows and a slider
		// give 25+25+85=135 and a height of 225.
		this.setSize(350, computeContentHeight()+90);
			
		//compute location for the frame:
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		// Left edge starts at the widget's horizontal centre and is clamped to the screen: x=900,
		// width 200 on a 1024-wide screen gives 1000, clamped to 674.
		int xPos=(widget.getWindowJS().getX()+widget.getWindowJS().getWidth()/2);
		if(xPos<0) xPos=0;
		if(xPos+350>screenSize.width) xPos=screenSize.width-350;
		
		int yPos=widget.getWindowJS().getY()+widget.getWindowJS().getHeight()/2;
		if(yPos<0) yPos=0;
		// This vertical clamp estimates height from all preference names, hidden ones included,
		// not from computeContentHeight.
		if(yPos+widget.getPreferenceObjects().size()*40+120>screenSize.height) yPos=screenSize.height-(widget.getPreferenceObjects().size()*40+120);
		
		// Registers this dialog as the widget's open form; every exit path resets it to null.
		widget.getUIComponent().setFormOpen(this);
		
		addWindowListener(this);
		setLocation(xPos, yPos);
		// Modality is set before the dialog is shown, because showing a modal dialog blocks
		// until the dialog is disposed, so the constructor returns only after it closes.
		setModal(true);
		widget.showModal(this);
	}

	//**********************************************************************
	private int computeContentHeight()
	{
		// Sums estimated pixel heights of visible rows using the same type strings as buildForm:
		// slider 85, list 18 per line, any other type 25.
		int h=0;
		PreferencesJS allPrefs=widget.getPreferences();
		for(int i=0;i<widget.getPreferenceObjects().size();i++)
		{
			// Each name is looked up as a property of the preferences scriptable object and cast
			// to PreferencesJS.
			PreferencesJS prefObj=(PreferencesJS)ScriptableObject.getProperty(allPrefs, 
					(String)widget.getPreferenceObjects().get(i));
			
			if(prefObj.getVisible()==false) continue;

			String type=prefObj.getType();
			if(type.equals("slider"))
			{
				h+=85;
			}
			else if(type.equals("list"))
			{
				h+=18*prefObj.getLines();
			}
			else
			{
				h+=25;
			}
		}
		return h;
	}
	//**********************************************************************
	private void buildForm()
	{
		messageLabel=new JLabel();
		messageLabel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
		getContentPane().add(messageLabel, BorderLayout.CENTER);
		
		JPanel mainPanel=new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
		
		PreferencesJS allPrefs=widget.getPreferences();
		for(int i=0;i<widget.getPreferenceObjects().size();i++)
		{
			PreferencesJS prefObj=(PreferencesJS)ScriptableObject.getProperty(allPrefs, 
					(String)widget.getPreferenceObjects().get(i));
			
			if(prefObj.getVisible()==false) continue;
			
			JPanel rowPanel=new JPanel(new BorderLayout());
			rowPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
			
			JLabel lbl=new JLabel(prefObj.getTitle());
			rowPanel.add(lbl, BorderLayout.WEST);
			lbl.setPreferredSize(new Dimension(100,20));
			
			String value=prefObj.getValue();
			// A missing stored value falls back to the default; the branches below call methods on
			// value.
			if(value==null) value=prefObj.getDefaultValue();
			
			// A popup keeps the first option selected when the value matches none of them.
			int selectedIndex=0;
			String type=prefObj.getType();
			if(type.equals("checkbox"))
			{
				JCheckBox chkBox=new JCheckBox();
				// Only the exact string "true" checks the box; "TRUE" or "1" leave it clear.
				if(value.equals("true"))
				{
					chkBox.setSelected(true);
				}
				else
				{
					chkBox.setSelected(false);
				}
				controls.add(chkBox);
				rowPanel.add(chkBox, BorderLayout.CENTER);
			}
			else if(type.equals("text"))
			{
				JTextField txtField=new JTextField(value);
				txtField.setToolTipText(prefObj.getDescription());
				controls.add(txtField);
				rowPanel.add(txtField, BorderLayout.CENTER);
			}
			else if(type.equals("popup"))
			{
				JComboBox popup=new JComboBox();
				ArrayList options=prefObj.getOptions();
				for(int k=0;k<options.size();k++)
				{
					popup.addItem(options.get(k));
					// If several options equal the value, the last one wins.
					if(value.equals(options.get(k)))
					{
						selectedIndex=k;
					}
				}
				popup.setToolTipText(prefObj.getDescription());
				popup.setSelectedIndex(selectedIndex);
				controls.add(popup);
				rowPanel.add(popup, BorderLayout.CENTER);
			}
			else if(type.equals("list"))
			{
				JList pList=new JList();
				pList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// Any select value other than "multiple" keeps single selection.
				if(prefObj.getSelect().equals("multiple"))
				{
					pList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				}
				JScrollPane sp=new JScrollPane();
				sp.setBackground(new Color(0,0,0,0));
				sp.getViewport().add(pList);			
				sp.setAutoscrolls(true);
				sp.setPreferredSize(new Dimension(100, 18*prefObj.getLines()));
				
				//fill list:
				ArrayList options=prefObj.getOptions();

				//fill selection:
				String[] listVals=new String[options.size()];
				// An option counts as selected if it is one of the comma-separated values: "a,b"
				// with options a, b, c selects 0 and 1. Only the filled part of the array is used.
				int[] selIndices=new int[options.size()];
				int selCounter=0;
				for(int k=0;k<options.size();k++)
				{
					listVals[k]=(String)options.get(k);
					
					String curOpt=(String)options.get(k);
					if((","+value+",").indexOf(","+curOpt+",")>-1)
					{
						selIndices[selCounter++]=k;
					}
				}
				
				pList.setListData(listVals);
				// Clearing first keeps only the indices computed here selected.
				pList.clearSelection();
				pList.setSelectedIndices(java.util.Arrays.copyOf(selIndices, selCounter));
				
				pList.setToolTipText(prefObj.getDescription());
				controls.add(pList);
				rowPanel.add(sp, BorderLayout.CENTER);
			}
			else if(type.equals("slider"))
			{
				// An empty value becomes "0"; a non-numeric value makes parseInt throw
				// NumberFormatException.
				if(value==null || value.length()==0) 
				{
					value="0";
				}
				
				JSlider slider=new JSlider();
				slider.setMaximum(prefObj.getMaxLength());
				slider.setMinimum(prefObj.getMinLength());
				
				// Spacing is 280 divided by the tick count, so 4 ticks give 70; a tick count of 0
				// throws ArithmeticException.
				slider.setMajorTickSpacing(280/prefObj.getTicks());

				slider.setValue(Integer.parseInt(value));
				
				slider.setToolTipText(prefObj.getDescription());
				slider.setPaintTicks(true);

				ArrayList sliderTicks=prefObj.getTickLabels();
				
				if(sliderTicks.size()>0)
				{
					// Labels sit at multiples of tickLoc: three labels give 255/2=127, at 0, 127
					// and 254, and a single label sits at 0.
					int tickLoc=255/sliderTicks.size();
					//divider for equal spacing (cut off first and last value)
					if(sliderTicks.size()>1) tickLoc=255/(sliderTicks.size()-1);
					
					Hashtable labelTable = new Hashtable();
					for(int k=0;k<sliderTicks.size();k++)
					{
						labelTable.put( new Integer(k*tickLoc),
								new JLabel((String)sliderTicks.get(k), SwingConstants.CENTER) );
					}
					slider.setLabelTable(labelTable);
					slider.setPaintLabels(true);
				}
				
				controls.add(slider);
				rowPanel.add(slider, BorderLayout.CENTER);
			}
			else if(type.equals("selector"))
			{
				JPanel customPanel=new JPanel();
				customPanel.setLayout(new BorderLayout());
				
				// Unlike the other rows this uses getValue directly, with no fallback to the
				// default value.
				JTextField txtField=new JTextField(prefObj.getValue());
				txtField.setToolTipText(prefObj.getDescription());
				
				MyButton browseButton=new MyButton(txtField, "Browse...");
				browseButton.add("field", txtField);
				//save index with button:
				browseButton.setActionCommand("browse:"+i);
				browseButton.addActionListener(this);				
				customPanel.add(txtField, BorderLayout.CENTER);
				customPanel.add(browseButton, BorderLayout.EAST);
				controls.add(txtField);
				rowPanel.add(customPanel, BorderLayout.CENTER);
			}
			
			mainPanel.add(rowPanel);
		}

		getContentPane().add(mainPanel, BorderLayout.NORTH);
	}
	//**********************************************************************
	private boolean validateValue(PreferencesJS item, String value)
	{
		boolean retValue=true;
		// With no validator any value is accepted. Otherwise the validator is called with the
		// value as its only argument, and a null or false result or an exception counts as
		// failure.
		if(item.getValidator()==null) return true;
		
		try
		{
			String[] args=new String[1];
			args[0]=value;
			
			Object jsResult;	
			jsResult=widget.executeJavaScriptFunction(item.getValidator(), args);
	
			if(jsResult==null || Boolean.FALSE.equals(jsResult))
			{
				retValue=false;
			}
		}
		catch(Exception ex)
		{
			retValue=false;
		}
		return retValue;
	}
	//**********************************************************************
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getActionCommand().equals("Save"))
		{
			PreferencesJS allPrefs=widget.getPreferences();
			boolean saveOK=true;
			int c=0;
			for(int i=0;i<widget.getPreferenceObjects().size();i++)
			{
				PreferencesJS prefObj=(PreferencesJS)ScriptableObject.getProperty(allPrefs, 
						(String)widget.getPreferenceObjects().get(i));
								
				if(prefObj.getVisible()==false) continue;
				String type=prefObj.getType();
				
				if(type.equals("checkbox"))
				{
					JCheckBox chkBox=(JCheckBox)controls.get(c++);
					// Stored as the string "true" or "false".
					prefObj.setValue(chkBox.isSelected()+"");
				}
				else if(type.equals("text"))
				{
					JTextField txtField=(JTextField)controls.get(c++);
					boolean valid=validateValue(prefObj, txtField.getText());
					if(valid)
					{
						prefObj.setValue(txtField.getText());
					}
					else
					{
						// Saving carries on through the other rows, and a later failure overwrites
						// this message, so only the last one is shown.
						messageLabel.setText(prefObj.getValidatorMessage());
						saveOK=false;
					}
				}
				else if(type.equals("list"))
				{
					JList pList=(JList)controls.get(c++);
					int[] selIndices=pList.getSelectedIndices();
					ArrayList options=prefObj.getOptions();
					
					// Selected options are joined with commas in index order: indices 0 and 2 of
					// a, b, c give "a,c", and no selection stores "".
					String prefValue="";
					for(int k=0;k<selIndices.length;k++)
					{
						if(prefValue.length()>0)
						{
						  prefValue=prefValue+",";
						}
						prefValue=prefValue+(String)options.get(selIndices[k]);
					}
					prefObj.setValue(prefValue);
				}
				else if(type.equals("popup"))
				{
					JComboBox popup=(JComboBox)controls.get(c++);
					// Stores the option text at the selected index, not the index itself.
					prefObj.setValue((String)prefObj.getOptions().get(popup.getSelectedIndex()));
				}
				else if(type.equals("slider"))
				{
					JSlider slider=(JSlider)controls.get(c++);
					prefObj.setValue(slider.getValue()+"");
				}
				else if(type.equals("selector"))
				{
					prefObj.setValue(((JTextField)controls.get(c++)).getText());
				}
			}
			widget.triggerEvent("onPreferencesChanged");
				
			// When a text value failed, the dialog stays open so it can be corrected; values that
			// passed are already stored.
			if(saveOK)
			{
				widget.getUIComponent().setFormOpen(null);
				dispose();
			}
		}
		else if(e.getActionCommand().equals("Cancel"))
		{
			// Cancel writes nothing back here, but a path picked through Browse was already stored
			// when it was chosen.
			widget.getUIComponent().setFormOpen(null);
			dispose();
			//free instances
			messageLabel=null;
			controls=null;
			widget=null;
			System.gc();
		}
		else if(e.getActionCommand().startsWith("browse:"))
		{
			MyButton source=(MyButton)e.getSource();			
			// Skips the 7-character "browse:" prefix to get the preference index.
			int selectorIndex=Integer.parseInt(e.getActionCommand().substring(7));
			PreferencesJS prefObj=(PreferencesJS)ScriptableObject.getProperty(widget.getPreferences(), 
						(String)widget.getPreferenceObjects().get(selectorIndex));
			
			// Starts in the preference's directory, then tries to preselect its file; any failure
			// while resolving that path is ignored.
			JFileChooser chooser=new JFileChooser(prefObj.getDirectory());
			try
			{
				chooser.setSelectedFile(new File(new File(prefObj.getFile()).getCanonicalPath()));
			}
			catch(Exception ex){}
			
			for(int i=0;i<prefObj.getExtensions().size();i++)
			{
				// Adds one filter per configured extension.
				chooser.addChoosableFileFilter(new MyFilter((String)prefObj.getExtensions().get(i)));
			}
			
			// Kind "files" or "folders" limits the choice; any other kind allows both.
			if(prefObj.getKind().equals("files"))
			{
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			}
			else if(prefObj.getKind().equals("folders"))
			{
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}
			else
			{
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			}

			int retval=0;
			// Style "open" shows an open dialog; any other style shows a save dialog.
			if(prefObj.getStyle().equals("open"))
			{
				retval=chooser.showOpenDialog(this);
			}
			else
			{
				retval=chooser.showSaveDialog(this);
			}

			if(retval == JFileChooser.APPROVE_OPTION)
			{
				//return absolute path
				prefObj.setValue(chooser.getSelectedFile().getAbsolutePath());						
				// The absolute path is stored in the preference at once and also shown in the
				// row's field.
				source.field.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		}
	}
	//**********************************************************************
	class MyButton extends JButton
	{
		/**
		 * The selector text field that the browse handler updates with the chosen path.
		 */
		JTextField field;
		public MyButton(JTextField field, String caption)
		{
			super(caption);
			this.field=field;
		}
	}
	//**********************************************************************
	class MyFilter extends FileFilter 
	{
		String extension;
		
		public MyFilter(String extension)
		{
			this.extension=extension;
		}
		public boolean accept(File f)
		{
			// A case-sensitive suffix match on the file name, using the extension string exactly
			// as given; directories are always listed, so the user can move into them.
			return f.isDirectory() || f.getName().endsWith(extension);
		}
		public String getDescription()
		{
			// For example an extension of ".txt" is shown as "*.txt".
			return "*"+extension;
		}
	}
	//**********************************************************************
	public void windowActivated(WindowEvent e)
	{}
	public void windowClosed(WindowEvent e)
	{}
	/**
	 * Closing from the window frame does the same as Cancel: clears the open-form reference,
	 * disposes and drops references.
	 */
	public void windowClosing(WindowEvent e) 
	{
		widget.getUIComponent().setFormOpen(null);
		dispose();
		//free instances
		messageLabel=null;
		controls=null;
		widget=null;
		System.gc();
	}
	public void windowDeactivated(WindowEvent e)
	{}
	public void windowDeiconified(WindowEvent e)
	{}
	public void windowIconified(WindowEvent e)
	{}
	public void windowOpened(WindowEvent e)
	{}
}
