/*
 * Builds a modal preferences dialog over the editor frame, with a vertical toolbar of section
 * buttons on the left and a CardLayout area on the right holding one card per section. Each card
 * is a tabbed pane with one tab per profile, listing that profile's properties for the section as
 * collapsible PropertyOptionPanels. Clicking a section button shows its card, retitles the header
 * label and, on repaint, highlights that button. OK calls run on the properties of every profile
 * and closes the dialog, while Cancel closes it without running any. When edit_permissions is
 * false, the "permission" section gets neither a toolbar button nor a card.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class PreferencesDialog extends JDialog implements ActionListener
{

  private JPanel jContentPane = null;

  private JPanel jPanelCenter = null;

  private JPanel jPanelSouth = null;

  private JButton jButtonOK = null;

  private JButton jButtonCancel = null;

  private JLabel jLabelOptionTitle = null;

  private CardLayout cardLayout = null ;

  private JPanel cardPanel = null;

  private JPanel jPanel = null;
  
  /**
   * Button whose card is showing; it is null until the first click, so at first no button is
   * highlighted. SectionButton.paint reads it.
   */
  private SectionButton selectedButton = null ;
  protected Color selectedColor = new Color(150,200,250);

  /**
   * Section panels keyed by section label, for example "general".
   */
  protected Hashtable optionsPanels = new Hashtable();

  /**
   * sectionLabels, sectionTitles and sectionButtons are parallel: index i refers to the same
   * section in each, and the label also serves as the card name in jPanel.
   */
  private String [] sectionLabels = { "general", "display", "permission", "cogitant"};

  private String [] sectionTitles = { "General options", "Appearence: fonts and colors", "Permissions" , "Cogitant connectivity options"};
  
  private SectionButton[] sectionButtons = { 
     new SectionButton("general", new ImageIcon(TallaTecEditor.class.getResource("resources/option_general.png")), "General"),
     new SectionButton("display", new ImageIcon(TallaTecEditor.class.getResource("resources/option_appearance.png")), "Appearance"),
     new SectionButton("permission", new ImageIcon(TallaTecEditor.class.getResource("resources/option_permission.png")), "Permissions"),
     new SectionButton("cogitant", new ImageIcon(TallaTecEditor.class.getResource("resources/option_cogitant.png")), "Cogitant")
  };
                                            
  /**
   * Each element is cast to ProfileHandler.Profile, and each profile becomes one tab on every
   * section card.
   */
  protected Vector profiles ;

  protected boolean edit_permissions = true ;
  
  public PreferencesDialog(Vector profiles)
  {
    this(profiles, true);
  }

  public PreferencesDialog(Vector profiles, boolean edit_permissions)
  {
    super(EditorManager.instance().getFrame(), true /*modal*/ );
    this.profiles = profiles ;
    this.edit_permissions = edit_permissions ;
    initialize();
  }

  private void initialize()
  {
    this.setSize(600, 500);
    // Must run before the loop: building the content pane creates jPanel and its CardLayout
    // through getCardPanel, and the loop adds its cards to jPanel.
    this.setContentPane(getJContentPane());
    for (int i = 0 ; i < sectionLabels.length ; i++) {
       if (sectionLabels[i].equals("permission") && ! edit_permissions)
	 continue ;
       
       JPanel sectionpanel = new JPanel();
       optionsPanels.put(sectionLabels[i], sectionpanel);
       // The first card added is the one CardLayout shows at first, which matches the header text
       // sectionTitles[0].
       jPanel.add(sectionpanel, sectionLabels[i]);
       sectionpanel.setLayout(new java.awt.BorderLayout());

       JTabbedPane jTabbedPane = null ;
       final boolean tabbed = true ;
       if (tabbed) {
	 jTabbedPane = new JTabbedPane();
	 sectionpanel.add(jTabbedPane, java.awt.BorderLayout.CENTER);
       }
       
       for (int j = 0 ; j < profiles.size() ; j++) {
	 JPanel panel ;
	 ProfileHandler.Profile profile = (ProfileHandler.Profile)profiles.elementAt(j);
	 if (tabbed) {
	   panel = new JPanel();
	   JScrollPane scrollPane = new JScrollPane(panel);
	   jTabbedPane.addTab(profile.getName(), scrollPane);
	 } else 
	   panel = sectionpanel ;
	 
	 VerticalFlowLayout layout = new VerticalFlowLayout();
	 layout.setAlignment(0);
	 panel.setLayout(layout);
	 // A null result for this profile and section still leaves an empty tab, because the tab was
	 // added above.
	 Vector  props = profile.getProperties(sectionLabels[i]);
	 if (props != null) {
	   
	   for (int k = 0 ; k < props.size() ; k++) {
	     CGOptionProperty prop = (CGOptionProperty)props.elementAt(k) ;
	     // A property starts expanded when it is the only one in its section or when its
	     // expanded() returns true.
	     panel.add(new PropertyOptionPanel(prop, props.size() == 1 || prop.expanded()));
	   }
	 }
       }
    }
    EditorManager.instance().centerDialog(this);
  }

  private JPanel getJContentPane()
  {
    // Built only once; later calls return the same panel.
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new java.awt.BorderLayout());
      jContentPane.add(getJPanelCenter(), java.awt.BorderLayout.CENTER);
      jContentPane.add(getJPanelSouth(), java.awt.BorderLayout.SOUTH);
    }
    return jContentPane;
  }

  /**
   * This method initializes jPanelCenter
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelCenter()
  {
    if (jPanelCenter == null) {
      jPanelCenter = new JPanel();
      jPanelCenter.setLayout(new java.awt.BorderLayout());
      jPanelCenter.add(getJToolBar(), java.awt.BorderLayout.WEST);
      jPanelCenter.add(getCardPanel(), java.awt.BorderLayout.CENTER);
    }
    return jPanelCenter;
  }

  private JPanel getJPanelSouth()
  {
    if (jPanelSouth == null) {
      jPanelSouth = new JPanel();
      jPanelSouth.add(getJButtonOK(), null);
      jPanelSouth.add(getJButtonCancel(), null);
    }
    return jPanelSouth;
  }

  private JButton getJButtonOK()
  {
    if (jButtonOK == null) {
      jButtonOK = new JButton();
      jButtonOK.setText("OK");
      jButtonOK.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent e)
	 {
	   // Every section label is visited regardless of edit_permissions, and run is called in
	   // profile order, then section order, then list order.
	   for (int i = 0 ; i < profiles.size() ; i++) {
	     ProfileHandler.Profile profile = (ProfileHandler.Profile)profiles.elementAt(i);
	     for (int j = 0 ; j < sectionLabels.length ; j++) {
	       Vector props = profile.getProperties(sectionLabels[j]);
	       if (props != null) {
		 for (int k = 0 ; k < props.size() ; k++) {
		   CGOptionProperty prop = (CGOptionProperty)props.elementAt(k);

		   prop.run();
                  }
	       }
	     }
	   }
	   // Reached only after every run call returns; an exception from run leaves the listener
	   // before dispose, and the dialog stays open.
	   dispose() ;
         }
      });
    }
    return jButtonOK;
  }

  private JButton getJButtonCancel()
  {
    if (jButtonCancel == null) {
      jButtonCancel = new JButton();
      jButtonCancel.setText("Cancel");
      jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent e)
	 {
	   // Closes the dialog without calling run on any property.
	   dispose();
         }
      });
    }
    return jButtonCancel;
  }

  /**
   * Toolbar button for one section, with a fixed 75x50 size, the icon above the text, border
   * feedback on hover and press, the section title as tooltip, and a pale blue background while it
   * is the selected section.
   */
  protected class SectionButton extends JButton implements MouseListener
  {
    protected java.awt.Dimension buttonDimention = new Dimension(75, 50);

    /**
     * The hover border is a blue matte, the pressed border a lowered bevel, and the resting border
     * empty; each is 2 pixels on every side, so the button keeps its size across states.
     */
    protected Border m_raised = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.blue);

    protected Border m_lowered = new BevelBorder(BevelBorder.LOWERED);
    
    protected Border m_inactive = new EmptyBorder(2, 2, 2, 2);
    
    protected String descr;
    
    protected boolean selected = false;

    public SectionButton(String section_name, Icon icon, String text)
    {
      // The label passed here is not kept: setText below does nothing and getText returns descr,
      // so the button shows the third argument, for example "Appearance" for the "display"
      // section.
      super(section_name);
      final Font font = new Font("SansSerif", Font.PLAIN, 11);
      setFont(font);
      setBackground(Color.white);
      setForeground(Color.blue);
      setFocusPainted(false);
      descr = text;
      setIcon(icon);
      setVerticalTextPosition(SwingConstants.BOTTOM);
      setHorizontalTextPosition(SwingConstants.CENTER);
      setBorder(m_inactive);
      addMouseListener(this);
      // Clicking the button does not take keyboard focus.
      setRequestFocusEnabled(false);
      // Registering the button makes Swing ask its getToolTipText(MouseEvent) for tooltip text.
      ToolTipManager.sharedInstance().registerComponent(this);
    }

    public void mousePressed(MouseEvent e)
    { 
      setBorder(m_lowered); 
    }

    public void mouseReleased(MouseEvent e)
    { 
      // Returns to the resting border even if the pointer is still over the button; the hover
      // border comes back on the next mouseEntered.
      setBorder(m_inactive); 
    }
    
    public void mouseClicked(MouseEvent e)
    { 
    }

    public void mouseEntered(MouseEvent e)
    { 
      setBorder(m_raised); 
    }
    
    public void mouseExited(MouseEvent e)
    { 
      setBorder(m_inactive); 
    }
    
    @Override
    public String getText() { return descr; }

    @Override
    public void setText(String text) {  }
    
    @Override
    public String getToolTipText(MouseEvent e) 
    {
      if (e != null) {
	Object obj = e.getSource();
	// Matches the event source by identity against the parallel array; a source not found in the
	// array gets no tooltip.
	for (int i = 0 ; i < sectionButtons.length ; i++) {
	  if (obj == sectionButtons[i]) {
	    return sectionTitles[i];
	  }
	}
	return null;
      } else
	return null ;
    }
    
    @Override
    public Dimension getPreferredSize()
    {
      return buttonDimention ;
    }

    @Override
    public Dimension getMaximumSize()
    {
      return buttonDimention;
    }

    @Override
    public Dimension getMinimumSize()
    {
      return buttonDimention;
    }

    @Override
    public void paint(Graphics g)
    {
      // The background is recomputed from selectedButton on every paint, so actionPerformed only
      // has to repaint the toolbar to move the highlight.
      if (this == selectedButton)
	setBackground(selectedColor);
      else 
	setBackground(Color.white);
	
      super.paint(g);
    }
    
  }

  private JToolBar  jToolBar = null ;
  
  private JToolBar getJToolBar()
  {
    if (jToolBar == null) {
      jToolBar = new JToolBar();
      jToolBar.setOrientation(SwingConstants.VERTICAL);
      jToolBar.setFloatable(false);
      for (int i = 0 ; i < sectionButtons.length ; i++) {
	// Uses the same skip rule as initialize, so toolbar buttons and cards stay in step.
	if (sectionLabels[i].equals("permission") && ! edit_permissions)
	  continue ;
	jToolBar.add(sectionButtons[i]);
	// The dialog listens to every section button, and actionPerformed tells the buttons apart by
	// identity.
	sectionButtons[i].addActionListener(this);
      }       
    }
    return jToolBar;
  }
 
  
  private JPanel getCardPanel()
  {
    if (cardPanel == null) {

      jLabelOptionTitle = new JLabel();
      
      jLabelOptionTitle.setOpaque(true);
      jLabelOptionTitle.setBackground(selectedColor);
      jLabelOptionTitle.setForeground(Color.blue);
      final Font titleFont = new Font("SansSerif", Font.BOLD, 16);
      jLabelOptionTitle.setFont(titleFont);
      // Starts with the first section's title, matching the first card shown.
      jLabelOptionTitle.setText(sectionTitles[0]);

      cardPanel = new JPanel();
      cardPanel.setLayout(new java.awt.BorderLayout());
      cardPanel.add(jLabelOptionTitle, java.awt.BorderLayout.NORTH);
      jPanel = new JPanel();
      cardPanel.add(jPanel, java.awt.BorderLayout.CENTER);
      cardLayout = new CardLayout();
      jPanel.setLayout(cardLayout);
    }
    return cardPanel;
  }

  public void actionPerformed(ActionEvent e)
  {
    Object obj = e.getSource();
    for (int i = 0 ; i < sectionButtons.length ; i++) {
       if (obj == sectionButtons[i]) {
         // Card names are the section labels that initialize used when adding the cards.
         cardLayout.show(jPanel, sectionLabels[i]);
	 jLabelOptionTitle.setText(sectionTitles[i]);
	 break;
       }
    }
    // Only section buttons are given this listener, so the cast succeeds.
    selectedButton = (SectionButton)obj ;
    jToolBar.repaint();
  }

}
