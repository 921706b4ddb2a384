/*
 * Opens an address (web page or mail) with the system's own opener: rundll32 on Windows, open on
 * Mac OS and xdg-open elsewhere. A failure to start the opener is thrown to the caller.
 */
package com.talvitor.desktop.support;

public class BrowserLauncher {

	public static void openURL(String url) throws Exception {
		String osName = System.getProperty("os.name");
		String[] command;
		if (osName.startsWith("Windows")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		} else if (osName.startsWith("Mac")) {
			command = new String[] { "open", url };
		} else {
			command = new String[] { "xdg-open", url };
		}
		Runtime.getRuntime().exec(command);
	}
}
