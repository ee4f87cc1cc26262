/*
 * Keeps the user's option profiles and recently opened project files. They are read from
 * tallatec6.ini in the home directory when the single instance is first built, and save() writes
 * them back there. Each profile groups CGOptionProperty objects by section name, and load(Element)
 * turns one profile element into a Profile, building a property class by reflection when the
 * element names one. The constructor then makes sure a profile called "default" exists and holds
 * every display, general and permission property, adding defaults only where they are missing.
 * Profiles read from a URL are kept apart and searched first by getProperty, but save() writes
 * only the ones from the ini file.
 */
package fr.prineno.rcr.tallatec;

import fr.prineno.rcr.tallatec.appli.pref.ConsoleProperty;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.ToolsPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.kernel.io.AnotherTallatecReader;
import fr.prineno.rcr.tallatec.kernel.io.AnotherTallatecWriter;
import fr.prineno.rcr.tallatec.appli.pref.CGOptionProperty;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.appli.pref.RuleGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Singleton holding the user profiles and recent files stored in tallatec6.ini under the home
 * directory, plus applicative profiles loaded from a URL.
 */
public class ProfileHandler   {


	//Recent tallatec project files
	public static final int MAX_RECENT_FILES = 10;
	
	/**
	 * Most recent first. declareRecentFile keeps this list at MAX_RECENT_FILES entries, but load()
	 * adds every recent_file entry from the file without a cap.
	 */
	protected Vector<File> recentFiles = new Vector<File>();

	/**
	 * Profile objects read from tallatec6.ini, plus the default profile the constructor may add;
	 * these are what save() writes.
	 */
	protected Vector profiles = new Vector();

	/**
	 * Filled by loadApplicativeProfiles. getProperty searches these before the user profiles, and
	 * save() never writes them.
	 */
	protected Vector appli_profiles = new Vector();

	/**
	 * Shared by every load(Element) call, for user and applicative profiles alike, so generated
	 * names keep counting: the first two nameless profiles become "Unnamed profile 1" and "Unnamed
	 * profile 2".
	 */
	private int nb_unnamed_profiles = 0;

	private static ProfileHandler profileHandler = null;

	private byte[] layout = null;

	/**
	 * The first call builds the handler, which reads tallatec6.ini.
	 */
	public static ProfileHandler instance() {
		// The constructor, and with it the read of tallatec6.ini, runs only on the first call;
		// later calls return the same object.
		if (profileHandler == null)
			profileHandler = new ProfileHandler();
		return profileHandler;
	}

	//methods
	protected Profile load(Element profile_elem) throws Exception {
		// A missing name attribute gets a generated name from the shared counter.
		Attr attr = profile_elem.getAttributeNode("name");
		String profile_name ;
		if(attr == null) {
			nb_unnamed_profiles++;
			profile_name = "Unnamed profile " + nb_unnamed_profiles;
		}
		else
			profile_name = attr.getValue();
		Profile new_profile = new Profile(profile_name);
		// getElementsByTagName matches property elements at any depth below the profile, not only
		// its direct children.
		NodeList propList = 
			profile_elem.getElementsByTagName("property");
		for(int k = 0; k < propList.getLength(); k++)
		{
			Element prop_elem = (Element) propList.item(k);
			Attr attr_id = prop_elem.getAttributeNode("id");
			// id and section are required. A missing one throws out of this method and out of the
			// caller's loop, so later profiles in the same file are not read either.
			if(attr_id == null)
				throw new Exception("property id missing in profile: " + profile_name);
			String description = "";
			Attr attr_txt = prop_elem.getAttributeNode("txt");
			if(attr_txt != null)
				description = attr_txt.getValue();				
			Attr attr_section = prop_elem.getAttributeNode("section");
			if(attr_section == null) 
				throw new Exception("property section missing in profile: " 
						+ profile_name);
			Attr attr_className = prop_elem.getAttributeNode("className");
			// Items lacking a key or a value are skipped, and a repeated key overwrites the
			// earlier one. Values stay as attribute strings, so a color arrives as text such as
			// "#C0C0FF".
			Hashtable values = new Hashtable();
			NodeList itemList = 
				prop_elem.getElementsByTagName("item");
			for(int q = 0; q < itemList.getLength(); q++)
			{
				Element item_elem = (Element) itemList.item(q);
				Attr attr_key = item_elem.getAttributeNode("key");
				if(attr_key != null)
				{
					Attr attr_value = 
						item_elem.getAttributeNode("value");
					if(attr_value != null) {
						Object o = attr_value.getValue();
						values.put(attr_key.getValue(), o);
					}
				}
			}
			// With a className, the named class is built through its (String id, Hashtable values,
			// String description) constructor. Without one, the other setProperty overload makes a
			// plain CGOptionProperty.
			if(attr_className != null)
			{
				CGOptionProperty prop;
				Class propertyClass = null;
				Constructor constructor = null;
				try {
					propertyClass = Class.forName(attr_className.getValue());
					constructor = propertyClass.getConstructor(
							new Class[] 
							                                      {
							                                          String.class, Hashtable.class, String.class
							                                      });
				}
				catch(Exception e){
					// fall back on the package of older profile files
					String className = attr_className.getValue();
					// Older files name classes under tallatec.model; the same name is retried under
					// tallatec.appli.pref, e.g. "fr.prineno.rcr.tallatec.model.X" becomes
					// "fr.prineno.rcr.tallatec.appli.pref.X". Any
					// other failure is rethrown. save() writes the current class name, so a saved
					// file no longer needs this.
					if(className.contains("tallatec.model."))
						className = className.replace("tallatec.model.", "tallatec.appli.pref.");
					else
						throw e;
					propertyClass = Class.forName(className);
					constructor = propertyClass.getConstructor(
							new Class[] 
							                                      {
							                                          String.class, Hashtable.class, String.class
							                                      });

				}
				// The cast fails with ClassCastException if the named class exists but is not a
				// CGOptionProperty.
				prop = (CGOptionProperty) constructor.newInstance(
						new Object[] 
						                           {
						                          	attr_id.getValue(), values, description
						                          });
				// setProperty appends, so a duplicate id in the same section is kept, and
				// Profile.getProperty returns the first one.
				new_profile.setProperty(attr_section.getValue(), prop);
			}
			else
				new_profile.setProperty(attr_section.getValue(), 
						attr_id.getValue(), values, description);
		}
		return new_profile;
	}

	protected void load() throws Exception {
		// save() builds the path the same way, so both read and write <home>/tallatec6.ini;
		// without user.home the current directory is used.
		String homeDirectory = System.getProperty("user.home", ".");
		String fsep = System.getProperty("file.separator");
		if (fsep == null) fsep = "/";
		File fd = new File(homeDirectory + fsep + "tallatec6.ini");
		// Read errors, including a missing file, propagate to the constructor, which reports them.
		Document configDoc = AnotherTallatecReader.read(fd);
		Element element = configDoc.getDocumentElement();
		NodeList profileList =
			element.getElementsByTagName("profile");
		int profileListLength = profileList.getLength();
		for(int j = 0; j < profileListLength; j++)
		{
			Element profile_elem = (Element) profileList.item(j);
			profiles.addElement(load(profile_elem));
		}
		NodeList fileList =
			element.getElementsByTagName("recent_file");
		int fileListLength = fileList.getLength();
		for(int j = 0; j < fileListLength; j++)
		{
			Element file_elem = (Element) fileList.item(j);
			Attr attr = file_elem.getAttributeNode("name");
			// recent_file elements without a name are ignored. File order is kept, which is most
			// recent first as save() wrote it.
			if (attr != null) {
				String fileName = attr.getValue();
				recentFiles.addElement(new File(fileName));
			}
		}
	}

	/**
	 * Load applicative profiles from a url 
	 * 
	 * @param url the location of the profiles file
	 */
	public void loadApplicativeProfiles(URL url) throws Exception {
		// Each call appends to appli_profiles, so loading the same URL twice lists its profiles
		// twice.
		Document configDoc = AnotherTallatecReader.read(url);	
		Element element = configDoc.getDocumentElement();
		NodeList profileList = 
			element.getElementsByTagName("profile");
		int profileListLength = profileList.getLength();
		for(int j = 0; j < profileListLength; j++)
		{
			Element profile_elem = (Element) profileList.item(j);
			appli_profiles.addElement(load(profile_elem));
		}
	}

	/**
	 * Constructeur
	 */
	private ProfileHandler() {
		// A failed read keeps whatever was loaded before the failure and carries on. The
		// application therefore starts without tallatec6.ini, and a malformed later profile leaves
		// a partial list.
		try {
			load();
		} catch(Exception e) {
			if ( e instanceof FileNotFoundException ) 
				System.out.println("tallatec6.ini not found. First use ?");
			else 
				e.printStackTrace();
		}
		//cherche le profil par defaut
		Profile defprofile = null;
		// The name match is exact and case-sensitive; the first profile named "default" wins.
		for (int i=0; i < profiles.size(); i++) {
			if ( ((Profile)profiles.elementAt(i)).getName().equals("default")) {
				defprofile = (Profile)profiles.elementAt(i);
				break;
			}
		}
		//si trouve pas, cree le profil
		if (defprofile == null) {
			defprofile = new Profile("default");
			profiles.addElement(defprofile);
		}
		//ajoute au profil les proprietes manquantes
		if (defprofile.getProperty("display", "display_concept") == null ) {

			// Each block below adds a default only when its key is missing from that section, so
			// values read from the ini file survive. Colors are stored as hex strings from
			// getRGBColorString, e.g. Color.black gives "#000000".
			Hashtable h_concept_options = new Hashtable() ;
			h_concept_options.put("border_color", this.getRGBColorString(Color.black));
			h_concept_options.put("foreground_color", this.getRGBColorString(Color.black));
			h_concept_options.put("background_color", this.getRGBColorString(Color.decode("#C0C0FF")));
			defprofile.setProperty("display", new VertexAppearanceProperty("display_concept", h_concept_options, "concept appearance")) ;
		}
		if (defprofile.getProperty("display", "display_relation") == null ) {

			Hashtable h_rel_options = new Hashtable() ;
			h_rel_options.put("border_color", this.getRGBColorString(Color.black));
			h_rel_options.put("foreground_color", this.getRGBColorString(Color.black));
			h_rel_options.put("background_color", this.getRGBColorString(Color.decode("#FFFFC0")));
			// Only the relation and relation type appearances set vertex_shape; the other
			// appearances leave it out.
			h_rel_options.put("vertex_shape", "oval");
			defprofile.setProperty("display", new VertexAppearanceProperty("display_relation", h_rel_options, "relation appearance")) ;
		}
		if (defprofile.getProperty("display", "display_nesting") == null ) {

			Hashtable h_ng_options = new Hashtable() ;
			h_ng_options.put("border_color", this.getRGBColorString(Color.black));
			h_ng_options.put("foreground_color", this.getRGBColorString(Color.black));
			h_ng_options.put("background_color", this.getRGBColorString(Color.white));
			defprofile.setProperty("display", new VertexAppearanceProperty("display_nesting", h_ng_options, "nested graph appearance")) ;
		}

		// The type appearances repeat the concept, relation and nesting colors under their own
		// keys.
		if (defprofile.getProperty("display", "display_concept_type") == null ) {

			Hashtable h_concept_type_options = new Hashtable() ;
			h_concept_type_options.put("border_color", this.getRGBColorString(Color.black));
			h_concept_type_options.put("foreground_color", this.getRGBColorString(Color.black));
			h_concept_type_options.put("background_color", this.getRGBColorString(Color.decode("#C0C0FF")));
			defprofile.setProperty("display", new VertexAppearanceProperty("display_concept_type", h_concept_type_options, "concept type appearance")) ;
		}
		if (defprofile.getProperty("display", "display_relation_type") == null ) {

			Hashtable h_rel_type_options = new Hashtable() ;
			h_rel_type_options.put("border_color", this.getRGBColorString(Color.black));
			h_rel_type_options.put("foreground_color", this.getRGBColorString(Color.black));
			h_rel_type_options.put("background_color", this.getRGBColorString(Color.decode("#FFFFC0")));
			h_rel_type_options.put("vertex_shape", "oval");
			defprofile.setProperty("display", new VertexAppearanceProperty("display_relation_type", h_rel_type_options, "relation type appearance")) ;
		}
		if (defprofile.getProperty("display", "display_nesting_type") == null ) {

			Hashtable h_ng_type_options = new Hashtable() ;
			h_ng_type_options.put("border_color", this.getRGBColorString(Color.black));
			h_ng_type_options.put("foreground_color", this.getRGBColorString(Color.black));
			h_ng_type_options.put("background_color", this.getRGBColorString(Color.white));
			defprofile.setProperty("display", new VertexAppearanceProperty("display_nesting_type", h_ng_type_options, "nesting type appearance")) ;
		}


		if (defprofile.getProperty("general", "vocabulary_editors") == null ) {
			// Unlike the display defaults, these general properties are built with null values,
			// and LanguageProperty takes no values argument at all.
			defprofile.setProperty("general", new HierarchyEditorProperty("vocabulary_editors", null, "vocabulary editors")) ;
		}

		if (defprofile.getProperty("general", "fact_graph_editor") == null ) {
			defprofile.setProperty("general", new FactGraphEditorProperty("fact_graph_editor", null, "fact graphs editor")) ;
		}

		if (defprofile.getProperty("general", "language") == null ) {
			defprofile.setProperty("general", new LanguageProperty("language", "current language")) ;
		}

		if (defprofile.getProperty("general", "rule_graph_editor") == null ) {
			defprofile.setProperty("general", new RuleGraphEditorProperty("rule_graph_editor", null, "rule graphs editor")) ;
		}

		if (defprofile.getProperty("general", "console_param") == null ) {
			defprofile.setProperty("general", new ConsoleProperty("console_param", null, "console parameters")) ;
		}


		if(defprofile.getProperty("permission", "editors_permissions") == null ) {
			Hashtable h_perm_options = new Hashtable() ;
			// Permissions are kept as the string "true", the same string form that load(Element)
			// reads back from the file.
			h_perm_options.put("modify_vocabulary", "true");
			h_perm_options.put("modify_facts", "true");
			h_perm_options.put("modify_rules", "true");
			defprofile.setProperty("permission", new EditorPermissionsProperty("editors_permissions", h_perm_options,"editors permissions"));
		}

		if(defprofile.getProperty("permission", "tools_permissions") == null ) {
			defprofile.setProperty("permission", new ToolsPermissionsProperty("tools_permissions", null ,"others"));
		}
	}


	/**
	 * Searches every applicative profile in load order, then the user profiles, including default.
	 * The first profile whose section holds the key, compared ignoring case, wins, so an
	 * applicative profile overrides the user's setting. Returns null when no profile has the key.
	 */
	public CGOptionProperty getProperty(String group_key, String key) {
		//cherche le cgoptionproperty de sezction groupe dans les applicatifs 
		Enumeration e = appli_profiles.elements();
		while(e.hasMoreElements()) {
			Profile profile = (Profile)e.nextElement();
			CGOptionProperty prop = profile.getProperty(group_key, key);
			if( prop != null )
				return prop;
		}
		//cherche dans les generaux
		e = profiles.elements();
		while(e.hasMoreElements()) {
			Profile profile = (Profile)e.nextElement();
			CGOptionProperty prop = profile.getProperty(group_key, key);
			if( prop != null )
				return prop;
		}
		return null;
	}


	/**
	 * An inner, non-static class, so each instance belongs to a ProfileHandler. It maps a section
	 * name to a Vector of CGOptionProperty in insertion order.
	 */
	public class Profile {
		protected String name;
		protected Hashtable options_section = new Hashtable();

		//constructor
		public Profile(String name){
			this.name = name;
		}

		public String getName(){
			return name;
		}

		public void setName(String name){
			this.name = name;
		}

		public boolean sectionExist ( String key_section ) {
			if ( options_section.get(key_section) != null )
				return true;
			return false ;
		}


		/**
		 * Hashtable key order is unspecified, so save() writes sections in no fixed order.
		 */
		protected Enumeration sections() {
			return options_section .keys();
		}

		/**
		 * Wraps the raw values in a plain CGOptionProperty. Neither overload checks for an
		 * existing id before appending.
		 */
		public void setProperty(String key_section, String prop_id, Hashtable values, String edit_string) {
			Vector options = (Vector) options_section.get(key_section);
			if(options == null) {
				options = new Vector();
				options_section.put(key_section, options);
			}
			options.addElement(new CGOptionProperty(prop_id, values, edit_string));
		}

		public void setProperty(String key_section, CGOptionProperty prop) {
			Vector options = (Vector) options_section.get(key_section);
			if(options == null) {
				options = new Vector();
				options_section.put(key_section, options);
			}
			options.addElement(prop);
		}

		public Vector getProperties(String key_section) {
			// Returns the live Vector, or null for an unknown section.
			return (Vector) options_section.get(key_section);
		}

		//find a cgoption in the specified group (key_group)
		public CGOptionProperty getProperty(String key_group, String key) {

			// Section names must match exactly, while property keys ignore case, e.g. "Language"
			// finds "language".
			Vector options = (Vector) options_section.get(key_group);
			if (options != null ) {
				for (int i=0; i< options.size(); i++) {
					CGOptionProperty opt = (CGOptionProperty) options.elementAt(i);
					if (opt.getKey().equalsIgnoreCase(key))  {
						return opt;
					}
				}
				return null;
			}
			return null;
		}
	}


	protected String getRGBColorString(Color c) {
		// getRGB packs alpha into the top byte, so dropping the first two hex digits leaves RRGGBB
		// for an opaque color. E.g. 0xFFC0C0FF becomes "FFC0C0FF" and then "#C0C0FF".
		return "#"+Integer.toHexString(c.getRGB()).toUpperCase().substring(2);
	}

	//Get methods
	public byte[] getLayout() {
		return layout;
	}

	public Vector getProfiles() {
		// Returns the live Vector; changes made through it are what save() writes.
		return profiles;
	}

	/**
	 * get the list of all appli profiles loaded
	 * @return the applicative profiles
	 */
	public Vector getApplicativeProfiles() {
		return appli_profiles;
	}

	public void declareRecentFile(File file) {
		// A listed file moves to the front instead of being duplicated (File.equals compares
		// paths), e.g. [A, B, C] with B gives [B, A, C]. A new file goes in front, and the oldest
		// entries are dropped down to MAX_RECENT_FILES. Only the first MAX_RECENT_FILES entries
		// are searched for a duplicate.
		for (int i=0; i < MAX_RECENT_FILES && i < recentFiles.size(); i++) {
			File recentFile = recentFiles.elementAt(i);
			if (file.equals(recentFile)) {
				recentFiles.remove(i);
				break;
			}
		}
		recentFiles.insertElementAt(file, 0);
		while (recentFiles.size() > MAX_RECENT_FILES)
			recentFiles.removeElementAt(recentFiles.size()-1);
	}
	
	public Vector<File> getRecentFiles() {
		return recentFiles;
	}

	/**
	 * Rebuilds the whole file from profiles and recentFiles and overwrites tallatec6.ini;
	 * applicative profiles are not written. Each property records its runtime class name, so
	 * load(Element) recreates the same subclass. Write errors are printed, not thrown.
	 */
	public void save() {
		//Create xml document
		Document configDoc = AnotherTallatecWriter.createDomDocument();
		Element root = configDoc.createElement("tallatec_profiles");
		for(int i = 0; i < profiles.size(); i++)
		{
			Profile profile = (Profile) profiles.elementAt(i);
			Element elem_profile = 
				AnotherTallatecWriter.addElement(root, "profile");
			elem_profile.setAttribute("name", profile.getName());
			Enumeration e = profile.sections();
			while(e.hasMoreElements()){
				String section_name = (String)e.nextElement();
				Vector props = profile.getProperties(section_name);
				Enumeration e2 = props.elements(); 
				while(e2.hasMoreElements())
				{
					CGOptionProperty prop = (CGOptionProperty) e2.nextElement();
					Element elem_prop = 
						AnotherTallatecWriter.addElement(elem_profile, "property");
					elem_prop.setAttribute("id", prop.getKey());
					elem_prop.setAttribute("section", section_name);
					elem_prop.setAttribute("txt",
							prop.getEditString());
					elem_prop.setAttribute("className", 
							prop.getClass().getName());
					// getValue() must return a Hashtable here. Color values become hex strings and
					// everything else its toString(), matching the strings load(Element) reads
					// back.
					Hashtable values = (Hashtable) prop.getValue();
					Enumeration e3 = values.keys();
					while(e3.hasMoreElements())
					{
						String key = (String) e3.nextElement();
						Object value = values.get(key);
						Element elem_item = 
							AnotherTallatecWriter.addElement(elem_prop, "item");
						elem_item.setAttribute("key", key);
						if(value instanceof Color) {
							Color c = (Color) value;
							elem_item.setAttribute("value", getRGBColorString(c));
						}
						else
							elem_item.setAttribute("value", value.toString());
					}
				}
			}
		}
		// recent_files is nested inside the root after the profiles; load() still finds it because
		// getElementsByTagName searches at any depth.
		Element fileRoot = configDoc.createElement("recent_files");
		for (File file : recentFiles) {
			Element fileElem = configDoc.createElement("recent_file");
			// Absolute paths are written, so the list does not depend on the working directory at
			// the next start.
			fileElem.setAttribute("name", file.getAbsolutePath());
			fileRoot.appendChild(fileElem);
		}
		configDoc.appendChild(root);
		root.appendChild(fileRoot);
		String homeDirectory = System.getProperty("user.home", ".");
		String fsep = System.getProperty("file.separator");
		if(fsep == null) fsep = "/";
		File file = new File(homeDirectory + fsep + "tallatec6.ini");
		try {
			AnotherTallatecWriter.writeDocument(configDoc, new FileOutputStream(file.getPath()));
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

}
