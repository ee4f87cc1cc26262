/*
 * Starts the editor. main parses command-line options into a table, applies the profile and server
 * options, installs the Metal look and feel, and then builds and shows the main frame. The profile
 * is loaded before createFrame reads tool permissions from ProfileHandler, so a profile given on
 * the command line affects the layout. createFrame assembles the menu, toolbar, description label
 * and EditorManager's main component, and it routes window closing through a save prompt before
 * the process exits.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.action.SaveAction;
import fr.prineno.rcr.tallatec.appli.pref.ToolsPermissionsProperty;
import fr.prineno.rcr.tallatec.xml.CogitantClient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/** classe servant a lancer l'application
 */
public class TallatecMain
{

	// constructor
	private TallatecMain ()
	{
	}

	private JFrame createFrame ()
	{
		JFrame frame = new JFrame ("TallaTec");
		  ImageIcon icon = new ImageIcon (TallaTecEditor.class.getResource ("resources/trace.gif"));
		frame.setIconImage (icon.getImage ());

		EditorManager em = EditorManager.instance ();

		Component component = em.createMainUIComponent (frame);

		frame.setJMenuBar (EditorMenuFactory.instance ().createMainMenu ());
		frame.getContentPane ().add (EditorMenuFactory.instance ().createMainToolBar (), BorderLayout.NORTH);
		frame.getContentPane ().add (EditorMenuFactory.instance ().getActionDescriptionLabel(), BorderLayout.SOUTH);
		
		frame.getContentPane ().add (component, BorderLayout.CENTER);
		// The window listener alone decides whether to exit; without this setting the frame would
		// be hidden even when the user cancels the prompt.
		frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);

		frame.addWindowListener (new WindowAdapter ()
		{
			public void windowClosing (WindowEvent evt)
			{
				if (EditorManager.instance ().isDirty ())
				{
					// on regarde si on doit quitter
					int answer = JOptionPane.showConfirmDialog (frame,
							"Current project is not saved.\nSave it before exiting ?",
							"Save current project", JOptionPane.YES_NO_CANCEL_OPTION);
					// YES saves and then exits, NO exits without saving, and Cancel or dismissing
					// the prompt falls to default and returns, so the application stays open.
					switch (answer)
					{
						case JOptionPane.YES_OPTION:
							SaveAction saveAction = new SaveAction (false);
							saveAction.actionPerformed (null);
							break;
						case JOptionPane.NO_OPTION:
							break;
						default:
							return;
					}
				}
				// Editors are closed before the process exits, on every path that reaches here.
				EditorManager.instance ().closeAll ();
				System.exit (0);
			}
		});
		
		ToolsPermissionsProperty toolsPermProp = (ToolsPermissionsProperty) ProfileHandler.instance ().getProperty ("permission", "tools_permissions");
		
		// A missing permission property leaves the panel as it is; the message panel is expanded
		// only when the console is explicitly disallowed.
		if (toolsPermProp != null && ! toolsPermProp.allowConsole ())
		{
			// on agrandi le panneau de messages
			EditorManager.instance ().expandMessagePanel ();
		}
		
		
		return frame;
	}
	
	public Map parseArg (String options)
	{
		Map hashValues = new HashMap ();
		
		
		return hashValues;
	}

	public static void main (String[] args)
	{
		Hashtable options = new Hashtable ();
		
		for (int i = 0; i < args.length; i++)
		{
			// Each argument is split on ',' or ';' and its names lowercased, values kept. "name=value"
			// stores the value and a bare name stores "true". For example, "-Profile=A.xml;-h"
			// gives {-profile=A.xml, -h=true}. A later duplicate overwrites an earlier one.
			StringTokenizer st = new StringTokenizer (args[i], ",;");
			while (st.hasMoreTokens ())
			{
				String token = st.nextToken ().trim ();
				int pos = token.indexOf ('=');
				if (pos < 0)
				{
					options.put (token.toLowerCase (), "true");
					continue;
				}
				// Both sides are trimmed, so "-Profile = A.xml" stores "A.xml" under "-profile".
				options.put (token.substring (0, pos).trim ().toLowerCase (), token.substring (pos + 1).trim ());
			}
		}
		
		// The help text is printed but startup continues, so the application still opens.
		if (options.get ("-help") != null || options.get ("-h") != null)
		{
			System.out.println ("Options:");
			System.out.println ("        -help                  display this page\n"
					+ "        -profile=<value>       include prioritary edition profile\n"
+ "        -cogitant_ip=<value>   cogitant server ip (default is localhost)\n"
+ "        -cogitant_port=<value> cogitant server port (default is 4246)\n");
		}
		
		if (options.get ("-profile") != null)
		{
			String file_name = (String) options.get ("-profile");
			// The profile is looked up as a class resource relative to TallaTecEditor, not as a file
			// path.
			URL url_profile = TallaTecEditor.class.getResource (file_name);
			// A missing resource is only reported, and startup goes on without the profile.
			if (url_profile == null)
			{
				// il faudrait proposer un ultime ressort et voir s'il est sous la forme relative, et pas d'URL
				System.out.println ("file " + file_name + " can't be found. Applicative profile not loaded.");
			}
			else
				try {
					ProfileHandler.instance ().loadApplicativeProfiles (url_profile);
				}
				catch (Exception e) {
					// A load failure is reported with its message and does not stop startup.
					System.out.println ("file " +  file_name + " can't be read: " + e.getMessage ());
			}
				
		}
		if (options.get ("-cogitant_ip") != null)
		{
			// The address is passed through as given, without any check.
			CogitantClient.getInstance ().setIp ((String) options.get ("-cogitant_ip"));
		}
		if (options.get ("-cogitant_port") != null)
		{
			try {
				// A non-numeric port is reported and ignored, so the client's existing port stays.
				int port = Integer.parseInt ((String) options.get ("-cogitant_port"));
				CogitantClient.getInstance ().setPort (port);
			}catch (Exception e){
				System.out.println ("port " + options.get ("-cogitant_port") + " is not a valid number. Cogitant port unchanged.");
			}
		}
		
		try {
			// The look and feel is installed before any component is created; if it fails, main
			// returns without ever building a frame.
			UIManager.setLookAndFeel (new MetalLookAndFeel());
		}
		catch (Throwable t) {
			System.out.println ("Problem occurs when loading Metal Look & Feel");
			return;
		}
		
		TallatecMain appli = new TallatecMain ();
		JFrame frame = appli.createFrame ();
		// The editor pane is refreshed after the frame is assembled and before the frame is sized
		// and shown at 1000x720.
		EditorManager.instance ().getEditorPane ().update ();
		frame.setSize (1000, 720);
		frame.setVisible (true);
	}

}
