/*
 * "Check for updates...": lists each installed name (TalviTor and every loaded widget) with its
 * installed version beside the latest version from an update list, and marks the ones that have a
 * newer version. The update list is a properties file, name=version, read from the address in the
 * system property talvitor.updateURL (by default the vendor's site). When the list can't be read,
 * the dialog says so and shows the installed versions alone.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.core.TalviTor;

import java.awt.BorderLayout;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class UpdateFrame extends JDialog {

	public UpdateFrame(TalviTor parent, Properties versions) {
		super(parent, "Check for updates");
		String updateURL = System.getProperty("talvitor.updateURL", "http://www.widgetvendor.example/updates.properties");

		Properties latest = new Properties();
		JLabel status = new JLabel("Update list: " + updateURL);
		try {
			InputStream in = new URL(updateURL).openStream();
			latest.load(in);
			in.close();
		} catch (Exception ex) {
			status.setText("Could not read the update list from " + updateURL);
		}

		DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Installed", "Latest", "" }, 0);
		for (Enumeration names = versions.keys(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			String installed = versions.getProperty(name);
			String newest = latest.getProperty(name, "");
			model.addRow(new Object[] { name, installed, newest, isNewer(newest, installed) ? "newer version" : "" });
		}

		getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setSize(450, 250);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.2; a missing
	 * part counts as 0 and an empty version is never newer.
	 */
	static boolean isNewer(String version, String than) {
		StringTokenizer a = new StringTokenizer(version, ".");
		StringTokenizer b = new StringTokenizer(than, ".");
		while (a.hasMoreTokens() || b.hasMoreTokens()) {
			int x = a.hasMoreTokens() ? Integer.parseInt(a.nextToken().trim()) : 0;
			int y = b.hasMoreTokens() ? Integer.parseInt(b.nextToken().trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
