/*
 * Shows one property as a collapsible block: a header row holding a plus/minus toggle button and
 * the property's edit string, with the property's createRendererComponent result below it, visible
 * only while expanded. The toggle's action flips the expanded flag, swaps the action's icon and
 * shows or hides that component.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.SmallButton;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PropertyOptionPanel extends JPanel
{

  /**
   * Body component, assigned in the constructor before the toggle can fire, so the action never
   * finds it null.
   */
  private Component c = null;

  protected static final ImageIcon plusIcon = 
    new ImageIcon(TallaTecEditor.class.getResource("resources/plus.gif"));
    
  protected static final ImageIcon minusIcon = 
    new ImageIcon(TallaTecEditor.class.getResource("resources/minus.gif"));
    
  protected boolean expanded ;

  protected CGObjectProperty prop = null ;

  public PropertyOptionPanel(CGObjectProperty prop)
  {
    this(prop, false);
  }
  
  public PropertyOptionPanel(CGObjectProperty prop, boolean startExpanded)
  {
    expanded = startExpanded ;
    setLayout(new BorderLayout());
    JPanel title = new JPanel();
    
    AbstractAction expandAction = new javax.swing.AbstractAction() {
       public void actionPerformed(ActionEvent e) 
       { 
         changeExpansion(); 
	 // Minus while expanded and plus while collapsed, following the same rule as the initial icon
	 // below.
	 this.putValue(Action.SMALL_ICON, isExpanded() ? minusIcon : plusIcon);
	 c.setVisible(expanded);			     
       }
      };
      
    expandAction.putValue(Action.SMALL_ICON, startExpanded ? minusIcon : plusIcon);     
    SmallButton smB = new SmallButton(expandAction, null);
    title.add(smB);
    
    final FlowLayout layout = new java.awt.FlowLayout() ;
    layout.setAlignment(java.awt.FlowLayout.LEFT);
    JLabel section_label = new JLabel(prop.getEditString());
    title.setLayout(layout);
    title.add(section_label);
    add(title, BorderLayout.NORTH);
    
    c = prop.createRendererComponent();
    // Starts hidden unless startExpanded is true; after that the toggle only changes its
    // visibility and never adds or removes it.
    c.setVisible(startExpanded);
    add(c, BorderLayout.CENTER);
  }
   
  protected void changeExpansion()
  {
    expanded = ! expanded ;
  }
  
  public boolean isExpanded()
  {
    return expanded ;
  }
}
