/*
 * Builds a collapsible panel for one preference: a title row holding a toggle button and the
 * preference's title, with the preference's rendered component below it. The toggle action flips
 * the expanded flag, swaps the button icon and shows or hides that component, so icon and
 * visibility both follow the flag.
 */
package fr.prineno.rcr.tallatec2.ui.prefs;

import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec.appli.SmallButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Generic graphic component to display and edit Tallatec
 * preferences.
 */

public class PropertyOptionPanel extends JPanel  {

	/** component to be hidden */
	private Component c = null;
	
  protected static final ImageIcon plusIcon = IconFactory.getImageIcon("plus.gif");
	protected static final ImageIcon minusIcon = IconFactory.getImageIcon("minus.gif");
	public PropertyOptionPanel(TallatecPref prop) {
		// Starts collapsed, with the plus icon shown and the component hidden.
		this(prop,false);
	}

	protected boolean expanded;
	
	protected TallatecPref prop = null;
	public PropertyOptionPanel(TallatecPref prop, boolean exp) {

		expanded = exp;
		
		setLayout(new BorderLayout());
	
		JPanel title = new JPanel();

		AbstractAction expandAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

			    changeExpansion();
			    // The flag is flipped first, so isExpanded already gives the new state: minus when
			    // open, plus when closed.
			    putValue(Action.SMALL_ICON,
				     isExpanded() ? 
				     minusIcon : plusIcon);
			    // The field c is only assigned later in the constructor, but that happens before
			    // the button can be clicked.
			    c.setVisible(expanded);
			     
			}
		    };

		expandAction.putValue(Action.SMALL_ICON,expanded ? minusIcon : plusIcon);

		SmallButton smB = new SmallButton(expandAction,null);
		title.add(smB);

		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		
		JLabel section_label  = new JLabel(prop.getTitle());
		
		title.setLayout(layout);
		title.add(section_label);

		add(title, BorderLayout.NORTH);

	
		c = prop.createRendererComponent();
		
		c.setVisible(expanded);

		add(c, BorderLayout.CENTER);
		

	}
	
	protected void changeExpansion() {
		expanded = !expanded;
	}
	
	
	public boolean isExpanded() {
		return expanded;
	}
	
	
	

}
