/*
 * Starts the TallaTec editor: main splits the command-line arguments into an option table, applies
 * the profile and Cogitant server options, installs the Metal look and feel, then builds and shows
 * the main window. createFrame assembles the window around the main component of the EditorManager
 * singleton, with menu, tool bar and action-description label from EditorMenuFactory, and routes
 * window closing through an unsaved-project check. The editor state lives in those singletons, so
 * the options are applied before createFrame runs and the look and feel is set before any Swing
 * component is built.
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

public class TallatecMain {

	/**
	 * Instances are only created by main.
	 */
	private TallatecMain() {	};
   
	private JFrame createFrame() {
	
		final JFrame frame = new JFrame("TallaTec");

		ImageIcon icon = new ImageIcon(TallaTecEditor.class.getResource("resources/trace.gif"));
		frame.setIconImage(icon.getImage());

		EditorManager em = EditorManager.instance();

		Component component = 
			em.createMainUIComponent(frame);
    
		//Set up the initial menu stuff.
		frame.setJMenuBar(EditorMenuFactory.instance()
                          .createMainMenu());
    
		// Layout of the content pane's BorderLayout: tool bar NORTH, action description label
		// SOUTH, main editor component CENTER.
		frame.getContentPane()
			.add(EditorMenuFactory.instance().createMainToolBar(),
				 BorderLayout.NORTH);

		frame.getContentPane()
			.add(EditorMenuFactory.instance().getActionDescriptionLabel(),
				 BorderLayout.SOUTH);
				 
		frame.getContentPane()
			.add(component, BorderLayout.CENTER);
			
		// Closing is left to the listener below, so the window stays open when the user cancels
		// the save prompt.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    
		frame.addWindowListener(new WindowAdapter() {
                   public void windowClosing(WindowEvent evt) {
                   	if (EditorManager.instance().isDirty()) {
                   		int ret = JOptionPane.showConfirmDialog(frame,
                   			"Current project is not saved.\nSave it before exiting ?",
                   			"Save current project",
                   			JOptionPane.YES_NO_CANCEL_OPTION);
                   		// YES saves through a SaveAction then exits, NO exits without saving;
                   		// CANCEL or dismissing the dialog returns early, so closeAll and
                   		// System.exit are not reached.
                   		switch (ret) {
                   			case JOptionPane.YES_OPTION:
	                   			SaveAction saveAction = 
									new SaveAction(false);
	                   			saveAction.actionPerformed(null);
	                   			break;
                   			case JOptionPane.NO_OPTION:
                   				break;
                   			default:
                   				return;
                   		}
                   	}
                   	// Reached when the project is not dirty or after YES or NO; closeAll runs
                   	// before the JVM ends.
                   	EditorManager.instance().closeAll();
                   	System.exit(0);
                   }
        });

			ToolsPermissionsProperty 
			toolsPermProp  =(ToolsPermissionsProperty)
				ProfileHandler.instance().getProperty(
					"permission",
					"tools_permissions"
			);
			// Only a present permissions property that forbids the console expands the message
			// panel; with no such property the panel is left as built.
			if ((toolsPermProp !=null)&&(toolsPermProp.allowConsole()==false))
			{
				EditorManager.instance().expandMessagePanel();
			}
		
		return frame;
	}
     
	/**
	 * Returns a new empty map for any input; the options string is not read.
	 */
	public Map parseArg(String options) {
		Map hashValues= new HashMap();
		return hashValues;
	}
               
   /** TallaTec main entry point */
	public static void main(String[] args) {
		
		Hashtable options= new Hashtable();
		// Each argument may hold several options separated by ',' or ';', e.g.
		// "-h,-cogitant_port=4300" gives the keys -h and -cogitant_port.
		for (int i=0; i< args.length; i++) {
			StringTokenizer st = new StringTokenizer(args[i],",;");
			while (st.hasMoreTokens()) {

				// The whole token is lowercased, value included, so -Profile=Std.xml is stored as
				// key -profile with value std.xml; a later duplicate key overwrites the earlier
				// value.
				String token = st.nextToken().toLowerCase().trim();
					int pos = token.indexOf('=');
					if (pos < 0) {
						// An option without '=' is a flag stored as "true".
						options.put(token,"true");
						continue;
					}
					else {
						options.put(
							token.substring(0,pos).trim(),
							token.substring(pos+1).trim());
					}
			}

		}		
			
		// Printing the help text does not stop startup; the other options are still applied and
		// the window opens.
		if (options.get("-help") != null
			|| options.get("-h") != null) {
			System.out.println("Options:");
			System.out.println(
				  "        -help                  display this page\n"
				+ "        -profile=<value>       include prioritary edition profile\n"
				+ "        -cogitant_ip=<value>   cogitant server ip (default is localhost)\n"
				+ "        -cogitant_port=<value> cogitant server port (default is 4246)\n");
		}

		if (options.get("-profile") != null) {
			String fileName=(String) options.get("-profile");
			// The name is resolved as a class resource, relative to TallaTecEditor's package unless
			// it starts with '/'.
			URL url_profile = TallaTecEditor.class.getResource(fileName);
			// A missing resource or a load failure is only reported; startup goes on without the
			// applicative profile.
			if (url_profile== null) {
				System.out.println("file "+fileName+" can't be found. Applicative profile not loaded.");
			} 
			else { 
				try {
					ProfileHandler.instance().loadApplicativeProfiles(url_profile);
				} catch (Exception e) {
					System.out.println("file "+fileName+" can't be read: "+e.getMessage());
				}
			}
		}

		if (options.get("-cogitant_ip") != null) {
			String ip= (String) options.get("-cogitant_ip");
			CogitantClient.getInstance().setIp(ip);
		}
		
		if (options.get("-cogitant_port") != null) {
			try {
				// A port that is not a number is reported and ignored, and the client keeps its
				// current port.
				int port = Integer.parseInt((String) options.get("-cogitant_port"));
				CogitantClient.getInstance().setPort(port);
			} catch (Exception e) {
				System.out.println("port " + options.get("-cogitant_port") + " is not a valid number. Cogitant port unchanged.");
			};
		}
		
		// The look and feel is installed before createFrame builds any component; if it fails,
		// main returns and no window is shown.
		try {
			UIManager.setLookAndFeel( new MetalLookAndFeel());
		} catch (Throwable lnfe){
			System.out.println("Problem occurs when loading Metal Look & Feel");
			return;
		}
		
		TallatecMain appli= new TallatecMain();
		JFrame frame= appli.createFrame();
		
		// The editor pane is refreshed once the frame is built, then the window is sized and made
		// visible.
		EditorManager.instance().getEditorPane().update();
		frame.setSize(1000, 720);
	    frame.setVisible(true);
	}
		
}
