/*
 * Sound element that creates its AppletAudioClip on first use from data. The data is either a URL,
 * when "://" appears after index 0, or a repository entry keyed by the widget's name. play and
 * loop both load first, then stop the clip and restart it, so each call begins the sound again.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.core.TalviTorRepository;

import java.net.URL;

import sun.applet.AppletAudioClip;

/**
 * The sound component of a widget
 * 
 */

public class ElementSound extends Element {
	
	public ElementSound() {
		
	}
	
	public ElementSound(WidgetElement widget) {
		super(widget);
	}
		
	private String data = null;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		// Data can be set only once; later calls are ignored while a value is held.
		if (this.data == null)
			this.data = data;
	}
	
	private String name = "Sound";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * The object for the sound
	 */
	
	private AppletAudioClip player;
	
	/**
	 * Plays the sound object once, loading it first if needed.
	 */

	public void play() {
		
			load();
			// A sound that could not be loaded has no player and plays nothing.
			if (player == null) return;
			
			// Stopping first makes each play restart the clip rather than overlap it.
			player.stop();
			player.play();
		
	}
	
	public void stop() {
		if (player != null)
			player.stop();
	}
	
	/**
	 * Plays the sound as a loop, loading it first if needed.
	 */

	public void loop() {

			load();
			if (player == null) return;

			player.stop();
			player.loop();
	
	}
	
	private void load() {

		// The clip is created only once, and later calls reuse it.
		if (player == null) {
			
			try{
				if (data.indexOf("://") > 0) {
					player = new AppletAudioClip(new URL(data));
				}
				else {
					byte[] soundData = TalviTorRepository.getInstance().getObject(widget.getName(),data);
					player = new AppletAudioClip(soundData);
				}

			} catch (Exception e) {
				// A failure is printed to stderr and logged to the widget's debug frame, and
				// player stays null.
				e.printStackTrace();
				widget.getParent().getDebugFrame().addText("SYSTEM:Error:Invalid sounds file:" + widget.getName() + ":" + data);
			}
		}
	}
}
