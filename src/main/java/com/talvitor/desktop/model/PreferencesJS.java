/*
 * Describes one widget preference entry, a Rhino object whose script properties (value, title,
 * type and the rest set up in the constructor) are backed by its getters and setters, plus lists
 * of options, tick labels, tabs and extensions. Several fields have non-empty defaults: select is "single", lines
 * is 3, maxLength is 255, ticks is 10 and validatorMessage is "Invalid form data". getValue falls
 * back to the default value until a value is set. Options and tabs can be filled from
 * comma-separated strings.
 */
package com.talvitor.desktop.model;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.mozilla.javascript.ScriptableObject;

public class PreferencesJS extends ScriptableObject
{
    public String getClassName()
    {
        return "Preference";
    }


    /**
     * These raw lists are public, and their getters return them directly, so any caller can change
     * the shared contents.
     */
    public ArrayList options = new ArrayList();
    public ArrayList tickLabels = new ArrayList();
    public ArrayList extentions = new ArrayList();
    public ArrayList tabs = new ArrayList();

    public PreferencesJS()
    {
        this("preferences");
    }

    public PreferencesJS(String name)
    {
        this.name = name;
        String[] properties = { "name", "title", "type", "description", "defaultValue", "value", "options",
            "validator", "validatorMessage", "minLength", "maxLength", "lines", "ticks", "select", "style",
            "kind", "directory", "file", "visible", "notSaved" };
        try
        {
            for(int i = 0; i < properties.length; i++)
                defineProperty(properties[i], PreferencesJS.class, 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void jsConstructor()
    {
    }

    public void addOption(String s)
    {
        options.add(s);
    }

    public ArrayList getOptions()
    {
        return options;
    }

    /**
     * Appends to the options and never clears them, so calling setOptions("a,b") twice leaves four
     * entries. StringTokenizer drops empty tokens, so "a,,b" adds a and b, but surrounding spaces
     * are kept.
     */
    public void setOptions(String list)
    {
        String option;
        // The add sits in the loop's update clause, so it runs after each token is read in the
        // body.
        for(StringTokenizer tokenizer = new StringTokenizer(list, ","); tokenizer.hasMoreTokens(); options.add(option))
        {
            option = (String)tokenizer.nextElement();
        }
    }

    public void addTickLabel(String s)
    {
        tickLabels.add(s);
    }

    public ArrayList getTickLabels()
    {
        return tickLabels;
    }

    public void addTab(String s)
    {
        tabs.add(s);
    }

    public ArrayList getTabsArray()
    {
        return tabs;
    }

    /**
     * Appends to tabs, with the same comma splitting and no clearing as setOptions.
     */
    public void setTabs(String list)
    {
        String tab;
        for(StringTokenizer tokenizer = new StringTokenizer(list, ","); tokenizer.hasMoreTokens(); tabs.add(tab))
        {
            tab = (String)tokenizer.nextElement();
        }
    }

    /**
     * Stores the entry in the extentions list, which getExtensions returns as the live list.
     */
    public void addExtension(String s)
    {
        extentions.add(s);
    }

    public ArrayList getExtensions()
    {
        return extentions;
    }

    protected String name = "";
    public String getName()
    {
        return name;
    }

    public void setName(String s)
    {
        name = s;
    }

    protected String select = "single";
    public String getSelect()
    {
        return select;
    }

    public void setSelect(String s)
    {
        select = s;
    }

    protected String type = "";
    public String getType()
    {
        return type;
    }

    public void setType(String s)
    {
        type = s;
    }

    protected String style = "";
    public String getStyle()
    {
        return style;
    }

    public void setStyle(String s)
    {
        style = s;
    }

    protected String kind = "";
    public String getKind()
    {
        return kind;
    }

    public void setKind(String s)
    {
        kind = s;
    }

    protected String directory = "";
    public String getDirectory()
    {
        return directory;
    }

    public void setDirectory(String s)
    {
        directory = s;
    }

    protected String file = "";
    public String getFile()
    {
        return file;
    }

    public void setFile(String s)
    {
        file = s;
    }

    protected String description = "";
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String s)
    {
        description = s;
    }

    protected int lines = 3;
    public void setLines(int i)
    {
        lines = i;
    }

    public int getLines()
    {
        return lines;
    }

    /**
     * Defaults to null, unlike the string fields above that start as "".
     */
    protected String tabName;
    public String getTabName()
    {
        return tabName;
    }

    public void setTabName(String s)
    {
        tabName = s;
    }

    /**
     * Defaults to null.
     */
    protected String title;
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String s)
    {
        title = s;
    }

    protected String defaultValue = "";
    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String s)
    {
        defaultValue = s;
    }

    /**
     * A null value means no value has been set, and getValue then reports the default.
     */
    protected String value = null;
    public String getValue()
    {
        // A set empty string "" is returned as it is. Only null falls back, so setValue(null)
        // restores the default.
        if(value != null)
            return value;
        else
            return defaultValue;
    }

    public void setValue(String s)
    {
        value = s;
    }

    /**
     * A null validator is the default.
     */
    protected String validator = null;
    public String getValidator()
    {
        return validator;
    }

    public void setValidator(String s)
    {
        validator = s;
    }

    protected String validatorMessage = "Invalid form data";
    public String getValidatorMessage()
    {
        return validatorMessage;
    }

    public void setValidatorMessage(String s)
    {
        validatorMessage = s;
    }

    protected boolean visible = true;
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean getVisible()
    {
        return visible;
    }

    protected boolean notSaved = false;
    public void setNotSaved(boolean notSaved)
    {
        this.notSaved = notSaved;
    }

    public boolean getNotSaved()
    {
        return notSaved;
    }

    protected int minLength = 0;
    public void setMinLength(int i)
    {
        minLength = i;
    }

    public int getMinLength()
    {
        return minLength;
    }

    /**
     * Defaults to 255. No setter here checks it against minLength.
     */
    protected int maxLength = 255;
    public void setMaxLength(int i)
    {
        maxLength = i;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    protected int ticks = 10;
    public void setTicks(int i)
    {
        ticks = i;
    }

    public int getTicks()
    {
        return ticks;
    }
}
