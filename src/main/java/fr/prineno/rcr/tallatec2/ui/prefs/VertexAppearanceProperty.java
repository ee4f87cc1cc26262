/*
 * An abstract preference page for how graph vertices look. It holds border, background and
 * foreground colors, a shape name and a gradient flag, and builds an editor with three color
 * buttons, a gradient checkbox, a shape combo and a preview graph. Each color button opens a modal
 * chooser and, on OK, writes the new color back into its matching field. Building the editor and
 * clicking the preview both call refreshPreview, which clears the preview, calls valid() and
 * inserts the vertex from buildDV.
 */
package fr.prineno.rcr.tallatec2.ui.prefs;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.project.ProjectManager;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/** Properties for vertex appearance */
public abstract class VertexAppearanceProperty extends TallatecPref {

  protected String key;

  /**
   * These colors start null. getEditor passes each one to its button as the starting color.
   */
  protected Color borderColor = null;
  protected Color backgroundColor = null;
  protected Color foregroundColor = null;
  /**
   * The combo only offers "rectangle" and "ellipse". Any other value leaves the combo's own
   * default selection in place.
   */
  protected String shape = "rectangle";
  protected boolean gradient = false;

  /**
   * This is null until getEditor runs, so refreshPreview must not be called before then.
   */
  protected JGraphEdition preview_edition = null;

  protected JCheckBox checkBoxGradient;
  protected JComboBox comboShape;
  protected ButtonColor buttonBackground;
  protected ButtonColor buttonForeground;
  protected ButtonColor buttonBorder;
  protected DisplayedVertex dv;
  protected String title;

  public VertexAppearanceProperty(
    String title
  ) {
    this.title = title;		
  }

/**
 * This supplies the vertex inserted into the preview on each refresh. It is built after valid()
 * has run.
 */
abstract protected DisplayedVertex buildDV() ;

  public String getTitle() {
    return title;
  }

  /**
   * Subclasses implement the no-argument actionPerformed. It is called only after the chooser's
   * OK, once bcolor already holds the new color.
   */
  protected abstract class ButtonColor extends JButton {
    public abstract void actionPerformed();

    protected Color bcolor;

    public ButtonColor(String title, Color color) {
      super(title);
      bcolor = color;
      // The swatch is 100 by 20 pixels. A dark gray frame surrounds a 98 by 18 fill of bcolor at
      // (x+1, y+1), and the caller's color is restored afterwards.
      Icon colorIcon = new Icon(){
          public int getIconHeight() {
            return 20;
          }

          public int getIconWidth() {
            return 100;
          }

          public void paintIcon(Component c, Graphics g, int x, int y) {
            Color oldColor = g.getColor();

            g.setColor(new Color(70, 70, 70));
            g.fillRect(x,y,getIconWidth(),getIconHeight());
            g.setColor(bcolor);
            g.fillRect(x + 1,y + 1,getIconWidth() - 2,getIconHeight() - 2);
            g.setColor(oldColor);

          }
        };

      setIcon(colorIcon);
      setBackground(bcolor);

      // The chooser and its dialog are created once per button and reused on every click.
      final JColorChooser colorChooser = new JColorChooser();

      final ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bcolor = colorChooser.getColor();
          setBackground(bcolor);
          ButtonColor.this.actionPerformed();
        };
      };

      // The dialog is modal. Its cancel listener is null, so Cancel leaves bcolor unchanged.
      final JDialog dialog = JColorChooser.createDialog(
        this,
        "Change color",
        true,
        colorChooser,
        okListener,
        null);

      // The chooser is reset to the stored color before each showing, so the dialog opens on the
      // last confirmed color.
      addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setBackground(bcolor);
            colorChooser.setColor(bcolor);
            dialog.setLocationRelativeTo(ButtonColor.this);
            dialog.setVisible(true);
          }
        });

    }

    public Color getChosenColor() {
      return bcolor;
    }
  }

  public JComponent getEditor() {
    JPanel panel = new JPanel();
    Font font = new Font("SansSerif",Font.PLAIN,11);

    Font big_font = new Font("SansSerif",Font.BOLD,11);

    JPanel panel2 = new JPanel();
    panel2.setLayout(new VerticalFlowLayout());

   
    // Each callback copies its button's color into the matching field. The field holding the
    // button is already assigned by the time any click can happen.
    buttonBackground = new ButtonColor("background",backgroundColor){
        public void actionPerformed() {
          backgroundColor = buttonBackground.getChosenColor();
        };
      };

    panel2.add(buttonBackground);

    buttonForeground = new ButtonColor("foreground",foregroundColor){
        public void actionPerformed() {
          foregroundColor = buttonForeground.getChosenColor();
        };
      };

    panel2.add(buttonForeground);

    buttonBorder = new ButtonColor("border",borderColor){
        public void actionPerformed() {
          borderColor = buttonBorder.getChosenColor();
        };
      };

    panel2.add(buttonBorder);

    // The checkbox and the combo are only initialized from gradient and shape. This class never
    // copies their values back.
    checkBoxGradient = new JCheckBox("gradient",gradient);
    checkBoxGradient.setFont(font);


    panel2.add(checkBoxGradient);

    JPanel panel3 = new JPanel();

    panel3.add(new JLabel("Vertex shape:"));
    comboShape = new JComboBox(new String[] {"rectangle","ellipse"});
    comboShape.setSelectedItem(shape);
    comboShape.setFont(font);
    panel3.add(comboShape);

    panel2.add(panel3);
    panel.add(panel2);

    JPanel previewPanel;

    JScrollPane jScrollPane1 = new JScrollPane();
    TitledBorder ttb = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),"Click here to preview");

    previewPanel = new JPanel(new BorderLayout());

    // The preview runs on a fresh CGraph. Its edit, init and save do nothing and it returns no
    // popup menu, so the preview cannot be edited or saved.
    preview_edition = new JGraphEdition(ProjectManager.instance().getCurrentEnvironment(),
                                        null,
                                        new CGraph("g","g",null),false){
        public void edit() {

        }

        protected void init() {}

        public void save() {}

        public String getTitle() {
          return "preview";
        }

        public String getName() {
          return "preview";
        }

        public JPopupMenu createPopupMenu(DisplayedVertex cog, NestedGraphVertex ng,DisplayedEdge edge, Point pt) {
         return null;
        }
    };

    preview_edition.setSelectable(false);

    TallatecJGraph jgraph = (TallatecJGraph) preview_edition.getComponent();

    jgraph.addMouseListener(new MouseAdapter() {
          // Any click rebuilds the preview from the current field values.
          public void mouseClicked(MouseEvent e) {
            refreshPreview();
          }

          public void mouseReleased(MouseEvent e) {
          }

        });

    jgraph.setPreferredSize(new Dimension(200,100));
    jScrollPane1.getViewport().add(jgraph, null);

    JLabel label = new JLabel("preview: click below to refresh");

    label.setFont(font);
    previewPanel.add(label, BorderLayout.NORTH);

    previewPanel.add(jScrollPane1, BorderLayout.CENTER);
    panel.add(previewPanel);

    // This must stay after preview_edition is created, or the first refresh would dereference
    // null.
    refreshPreview();

    return panel;
  }

  /**
   * The old vertex is cleared first, so each refresh shows exactly one vertex.
   */
  protected void refreshPreview() {
    preview_edition.clear();

    valid();
    preview_edition.insertVertex(buildDV());

  }

}
