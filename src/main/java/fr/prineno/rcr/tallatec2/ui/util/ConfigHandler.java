/*
 * Keeps the list of recently opened files in one shared object, loaded from tallatec.config in the
 * user's home directory when first requested and rewritten in full by save. The list is newest
 * first and capped at MAX_RECENT_FILES by declareRecentFile.
 */
package fr.prineno.rcr.tallatec2.ui.util;

import fr.prineno.rcr.tallatec2.kernel.io.CogxmlReader;
import fr.prineno.rcr.tallatec2.kernel.io.CogxmlWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Singleton holding the recent-file list, kept in tallatec.config in the user's home directory.
 */
public class ConfigHandler {

	public static final int MAX_RECENT_FILES = 10;
	protected ArrayList<File> recentFiles = new ArrayList<File>();

	private static ConfigHandler configHandler = null;

	/**
	 * Creates the handler, and so loads the config file, on the first call; later calls return the
	 * same object.
	 */
	public static ConfigHandler instance() {
		if (configHandler == null)
			configHandler = new ConfigHandler();
		return configHandler;
	}

	protected void load() throws Exception {
		String homeDirectory = System.getProperty("user.home", ".");
		String fsep = System.getProperty("file.separator");
		if (fsep == null)
			fsep = "/";
		File file = new File(homeDirectory + fsep + "tallatec.config");
		Document configDoc = CogxmlReader.read(file);
		Element element = configDoc.getDocumentElement();

		// getElementsByTagName searches all descendants, so recent_file elements nested in
		// recent_files are found; entries without a name attribute are skipped.
		NodeList fileList = element.getElementsByTagName("recent_file");
		int fileListLength = fileList.getLength();
		for (int j = 0; j < fileListLength; j++) {
			Element file_elem = (Element) fileList.item(j);
			Attr attr = file_elem.getAttributeNode("name");
			if (attr != null) {
				String fileName = attr.getValue();
				recentFiles.add(new File(fileName));
			}
		}
	}

	private byte[] layout=null;

	private ConfigHandler() {
		try {
			load();
		} catch (Exception e) {
			// A missing config file is treated as a first run and leaves the list empty; other
			// failures are printed.
			if (e instanceof FileNotFoundException) {
				System.out.println("tallatec.config not found. First use ?");
			} else {
				e.printStackTrace();
			}
		}
	}

	public void save() {
		Document configDoc = CogxmlWriter.createDomDocument();
		Element root = configDoc.createElement("tallatec_config");

		// recent files
		Element fileRoot = configDoc.createElement("recent_files");

		for (File file : recentFiles) {
			Element fileElem = configDoc.createElement("recent_file");
			fileElem.setAttribute("name", file.getAbsolutePath());
			fileRoot.appendChild(fileElem);
		}

		configDoc.appendChild(root);
		root.appendChild(fileRoot);

		String homeDirectory = System.getProperty("user.home", ".");
		String fsep = System.getProperty("file.separator");
		if (fsep == null)
			fsep = "/";
		File file = new File(homeDirectory + fsep + "tallatec.config");
		try {
			CogxmlWriter.writeDocument(configDoc, new FileOutputStream(file.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For an opaque color getRGB gives eight hex digits with alpha first, which substring drops:
	 * red, 0xFFFF0000, becomes #FF0000.
	 */
	protected String getRGBColorString(Color c) {
		return "#" + Integer.toHexString(c.getRGB()).toUpperCase().substring(2);
	}
	
	public byte[] getLayout() {
		return layout;
	}


	public void declareRecentFile(File file) {
		// already in?
		for (int i = 0; i < MAX_RECENT_FILES && i < recentFiles.size(); i++) {
			File recentFile = recentFiles.get(i);
				if (file.equals(recentFile)) {
					recentFiles.remove(i);
					break;
				}
			}

		recentFiles.add(0, file);

		// Example: with ten entries, a new file goes to index 0, the size becomes eleven and the
		// oldest entry at the end is dropped.
		while (recentFiles.size() > MAX_RECENT_FILES) {
			recentFiles.remove(recentFiles.size() - 1);
		}

	}

	public ArrayList<File> getRecentFiles() {
		return recentFiles;
	}

}
