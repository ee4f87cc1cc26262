package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.SuffixFileFilter;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.util.FigEncoder;
import fr.prineno.rcr.tallatec.util.GraphVizEncoder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Class action export the current edited graph into an image or graph file format.
 */
public class ExportImageAction
    extends EditorAction
{
  /** Icon that represents Export Image Action. */
  protected static final ImageIcon saveIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/camera.gif"));
  /** Export image action command string key. */
  private static final String ACTION_COMMAND_KEY_EXPORT_IMAGE = "export-image-command";
  /** Export image action name. */
  private static final String NAME_EXPORT_IMAGE = "Export image";
  /** Short description of Export Image Action. */
  private static final String SHORT_DESCRIPTION_EXPORT_IMAGE = "Export current edited graph image";
  /** Long description of Export Image Action. */
  private static final String LONG_DESCRIPTION_EXPORT_IMAGE = "Save graph image: embedded postscript (EPS)";
  /** Export Image Action Mnemonic key to display menu item. */
  private static final int MNEMONIC_KEY_EXPORT_IMAGE = KeyEvent.VK_X;
  /** File chooser associated with this action. */
  protected static JFileChooser fileChooser;

  /**
   * Constructor.
   */
  public ExportImageAction()
  {
    super();

    putValue(Action.NAME,NAME_EXPORT_IMAGE);
    putValue(Action.SMALL_ICON,saveIcon);
    putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_EXPORT_IMAGE);
    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_EXPORT_IMAGE);
    putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_EXPORT_IMAGE));
    putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_EXPORT_IMAGE);
  }


  /**
   * Enabled if current editor exists.
   */
  public void updateState()
  {
    setEnabled( getEditor() != null );
  }

  /**
   * Export the current graph to a file chosen by the user.
   * @param e event that contains extra informations.
   */
  public void actionPerformed(ActionEvent e)
  {
    TallaTecEditor ed = getEditor();
    if( ed  == null )
      return;

    // A new chooser is built for each export, so the chosen filter does not carry over between
    // exports.
    ExportImageFileChooser cfc = new ExportImageFileChooser("c:\\cg\\workspace\\");

    if( cfc.showSaveDialog(EditorManager.instance().getFrame()) != JFileChooser.APPROVE_OPTION )
      return;

    // A null file ends the export with nothing written.
    File file = cfc.getSelectedFile();

    // return if user cancelled operation.
    if( file == null )
      return;

    // automatically append one of the file extension
    // if this one is not in supported ones.
    // first, get the filenameFilter extension.
    if( !(
        file.getName().toLowerCase().endsWith(".jpg") ||
        file.getName().toLowerCase().endsWith(".jpeg") ||
        file.getName().toLowerCase().endsWith(".fig") ||
        file.getName().toLowerCase().endsWith(".dot") ||
        file.getName().toLowerCase().endsWith(".png") )
      )
      {
        // A name without a known extension gets the selected filter's default extension appended.
        // For example, "graph" with a filter whose default is png becomes "graph.png".
        SuffixFileFilter ff = (SuffixFileFilter)cfc.getFileFilter();
        file = new File(file.getPath() + "." + ff.getDefaultExtension());
      }

    // get the filename present into the file termed in command line or chooser dialog.
    String filename = file.getPath();

    try
      {
        // export to a jpeg File.
        if( filename.toLowerCase().endsWith(".jpg") ||
            filename.toLowerCase().endsWith(".jpeg"))
          {
            String str = "jpeg";
            // Both image formats go through ImageIO and write the editor's rendered image.
            ImageIO.write(ed.getImage(),str,new File(filename));
          }
        // export to a png File.
        else if( filename.toLowerCase().endsWith(".png") )
          {
            String str = "png";
            ImageIO.write(ed.getImage(),str,new File(filename));
          }
        else if( filename.toLowerCase().endsWith(".fig") )
          {
            // The FIG and GraphViz exporters catch and report their own IOExceptions, so the
            // error dialog below never sees those failures.
            exportFIG(filename);
          }
        else if(filename.toLowerCase().endsWith(".dot"))
          {
            exportGraphViz(filename);
          }
        else
          {
            int index = filename.lastIndexOf(".");
            // impossible to recognize the extension,
            // then signal an error.
            if( index  < 0 )
              {
                JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
                                              "file extension '"+filename.lastIndexOf(".")+"' is not recognized\ntry eps, jpg or png",
                                              "File format error",
                                              JOptionPane.ERROR_MESSAGE);
              }
          }
      }
    catch (IOException ex)
      {
        // Only IOExceptions from the ImageIO branches reach this dialog.
        JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
                                      "Error: " + ex.getClass() +
                                      "\nDetails:" + ex.getMessage(),
                                      "Error occurs during file export.",
                                      JOptionPane.ERROR_MESSAGE);
      }

  }

  /**
   * Class protected JFileChooser, used to redefine an existing save dialog.
   */
  protected class ExportImageFileChooser
      extends JFileChooser
  {
    public ExportImageFileChooser(String currentDirectoryPath)
    {
      super(currentDirectoryPath);

      String[] epsExtensions = { "eps" };
      String[] figExtensions = { "fig" };
      String[] dotExtensions = { "dot" };
      String[] pngExtensions = { "png" };
      String[] jpegExtensions = { "jpg", "jpeg" };

      // The filters are added in this order: png, fig, dot, then jpg/jpeg.
      addChoosableFileFilter(new SuffixFileFilter(pngExtensions,"Portable Network Graphics (*.png)"));
      addChoosableFileFilter(new SuffixFileFilter(figExtensions,"Fig 3.2 file format (*.fig)"));
      addChoosableFileFilter(new SuffixFileFilter(dotExtensions,"GraphViz file (*.dot)"));
      addChoosableFileFilter(new SuffixFileFilter(jpegExtensions,"JPEG image file (*.jpg)"));
      // Without "All Files" the current filter is always a SuffixFileFilter (png first), which a
      // name typed without extension takes its extension from.
      setAcceptAllFileFilterUsed(false);

      Font f = new Font("SansSerif",Font.BOLD,11);
      // Setting the font on the chooser alone would not reach its nested components, hence the
      // recursion.
      recursivelySetFonts(this,f);
    }

    /**
     * Asks for confirmation before replacing an existing file.
     */
    public void approveSelection()
    {
      File file = getSelectedFile();
      // This repeats the extension completion done in actionPerformed, so that the overwrite check
      // tests the name that will actually be written. The completed file is not stored back in the
      // chooser, which is why actionPerformed completes it again.
      if( !(
            file.getName().toLowerCase().endsWith(".jpg") ||
            file.getName().toLowerCase().endsWith(".jpeg") ||
            file.getName().toLowerCase().endsWith(".fig") ||
            file.getName().toLowerCase().endsWith(".dot") ||
            file.getName().toLowerCase().endsWith(".png") )
          )
        {
          SuffixFileFilter ff = (SuffixFileFilter)this.getFileFilter();
          file = new File(file.getPath() + "." + ff.getDefaultExtension());

        }
      if (file.exists())
        {
          int overwrite =
            JOptionPane.showConfirmDialog(this,
                                          "File " + file.getPath() + " already exists.\n\n"
                                          + "Replace it?",
                                          "Save As",
                                          JOptionPane.OK_CANCEL_OPTION);
          // Returning without calling super.approveSelection keeps the chooser open so another
          // name can be picked.
          if (overwrite != JOptionPane.OK_OPTION)
            {
              return;
            }
        }
      super.approveSelection();
    }


    public void recursivelySetFonts(Component comp, Font font)
    {
      comp.setFont(font);
      // Recursion stops at components that are not containers; these still received the font
      // above.
      if(!(comp instanceof Container))
        {
          return;
        }
      Container cont = (Container)comp;

      int ub = cont.getComponentCount();
      for(int j = 0;j< ub;j++)
        {
          recursivelySetFonts(cont.getComponent(j), font);
        }
    }
  } // End of FileChooser.

  /**
   * Export the current graph to a Fig file.
   */
  protected void exportFIG(String filename)
  {
    // The current editor's component must be a TallatecJGraph. The caller has already returned when
    // there is no editor.
    TallatecJGraph graph = (TallatecJGraph)getEditor().getComponent();

    try
      {
        FileOutputStream fos = new FileOutputStream(filename);

        FigEncoder encoder = new FigEncoder();
        encoder.encode(graph,new PrintStream(fos));

        fos.close();
      }
    catch(IOException ex)
      {
        ex.printStackTrace();
        JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
                                      "Error: " + ex.getClass() +
                                      "\nDetails:" + ex.getMessage(),
                                      "Error occurs during file export.",
                                      JOptionPane.ERROR_MESSAGE);
      }
  }

  /**
   * Export the current graph to a GraphViz file; hierarchy editors use layout 0, other editors layout 1.
   */
    protected void exportGraphViz(String filename){

	TallatecJGraph graph = (TallatecJGraph)getEditor().getComponent();
	    
	// Layout 1 is the default. Layout 0 is used only when the current editor is, by identity, one
	// of the three hierarchy editors.
	int layout = 1;

	if( (getEditor() == EditorManager.instance().getConceptTypeEditor())
	    || (getEditor() == EditorManager.instance().getRelationTypeEditor())
	    || (getEditor() == EditorManager.instance().getNestingTypeEditor()))
 {
    layout = 0;
}

	try
	    {
		FileOutputStream fos = new FileOutputStream(filename);

		GraphVizEncoder encoder = new GraphVizEncoder(layout);
		encoder.encode(graph,new PrintStream(fos));

		fos.close();
	    }
	catch(IOException ex)
	    {
		ex.printStackTrace();
		JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
					      "Error: " + ex.getClass() +
					      "\nDetails:" + ex.getMessage(),
					      "Error occurs during file export.",
					      JOptionPane.ERROR_MESSAGE);
	    }
    }

}// EOC
