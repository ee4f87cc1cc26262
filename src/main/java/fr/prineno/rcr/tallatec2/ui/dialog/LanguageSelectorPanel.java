/*
 * Panel that lists the languages supplied by LanguageProperty in a combo box, preselects the
 * project's language, and forwards every selection change to the project through
 * updateLanguageDisplay. Both sub-panels are built by the constructor through getJPanel1, so
 * refresh, getCurrentLanguage and setCurrentLanguage can be called at any time afterwards. refresh
 * shows the combo when the project has a vocabulary. The inner renderer draws each entry as a flag
 * icon, the language name and its code.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.ui.prefs.LanguageProperty;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

//---------------------------------------------------------------------------------
/**
 * Language selector panel
 * 
 */
public class LanguageSelectorPanel 
	extends JPanel 
{

	public final static int HIGHLIGHTED = 0;
	public final static int FILTERED = 1;
	
	protected int state = LanguageSelectorPanel.HIGHLIGHTED;
	
	private static final long serialVersionUID = 1L;
	private JPanel jPanel1 = null;
	private JPanel jPanelCombo = null;
	private JPanel jPanelButton = null;
	private JLabel jLabel = null;
	private JComboBox jComboBox = null;
	private JButton button = null;
	
    /** edited project */
    protected ITallatecProject pEnv;
	
	public LanguageSelectorPanel(ITallatecProject pEnv)
	{
		super();
		this.pEnv = pEnv;
 		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() 
	{
		setSize(300, 200);
		setLayout(new BorderLayout());
		add(getJPanel1(), BorderLayout.CENTER);
	}

	private JPanel getPanelButton()
	{		
		if (jPanelButton==null)
		{
			button = new JButton();
			button.setAction(new AbstractAction("Set multilingual mode")
			{
				public void actionPerformed(ActionEvent event) {}
			});
			button.setFont(new Font("SansSerif", Font.PLAIN, 10));

			jPanelButton = new JPanel();
			jPanelButton.add(button);
		}
		return jPanelButton;
	}
	
	private JPanel getPanelCombo() 
	{		
		if (jPanelCombo == null)
		{
			// If no listed language matches the current one, the index stays -1 and
			// setSelectedIndex(-1) leaves the combo with no selection. For example, with the
			// languages "fr" and "en" and a current language of "en", the index becomes 1.
			int default_lang = -1;
	        LanguageProperty langProp = new LanguageProperty(pEnv.getLanguage());
	        
	        Vector<String> langs = new Vector<String>();
	        int counter = 0;
	        
	        Iterator<String> i = LanguageProperty.getLanguageIterator();
	        while (i.hasNext()) 
	        {
	            String lang = (String)i.next();
	            langs.add(lang);
	            if ((langProp!=null)&&(lang.equals(langProp.getCurrentLanguage())))
	            {
	                default_lang = counter;
	            }
	            counter++;
	        }
	        
	        // The index is set before the item listener is attached, so the initial selection does
	        // not call updateLanguageDisplay.
	        jComboBox = new JComboBox<>(langs);
	        jComboBox.setSelectedIndex(default_lang);
	        jComboBox.setFont(new Font("SansSerif", Font.PLAIN, 10));
	        // A combo box sends one item event for the deselected entry and one for the newly
	        // selected entry, so updateLanguageDisplay is called with both, the new language last.
	        jComboBox.addItemListener(new ItemListener(){

                public void itemStateChanged(ItemEvent e)
                {
                    pEnv.updateLanguageDisplay((String)e.getItem());
                }
	            
	        });
	        jComboBox.setRenderer(new ComboBoxRenderer());
        	VerticalFlowLayout vLayout = new VerticalFlowLayout();
        	vLayout.setVgap(1);
        	
			jPanelCombo = new JPanel(vLayout);
			jLabel = new JLabel();
			jLabel.setText("Language:");		
			jLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
			jLabel.setHorizontalAlignment(JLabel.LEFT);
			jPanelCombo.add(jLabel);
			jPanelCombo.add(jComboBox);
		}
		return jPanelCombo;
	}

	private JPanel getJPanel1() 
	{		
		if (jPanel1 == null)
		{
	    	VerticalFlowLayout vLayout = new VerticalFlowLayout();
	    	vLayout.setVgap(1);

	    	jPanel1 = new JPanel(vLayout);
			jPanel1.add(getPanelCombo());
			jPanel1.add(getPanelButton());
	    	
		}
		return jPanel1;
	}
	
	/**
	 * When the project has no vocabulary the method returns without changing either panel's
	 * visibility.
	 */
	public void refresh()
	{
		Vocabulary voc = pEnv.getVocabulary();
		if (voc==null)
		{
			return;
		}

		jPanelCombo.setVisible(voc!=null);
		jPanelButton.setVisible(voc==null);
	}
	
    /**
     * Returns null when nothing is selected, which is the case when the project's language was not
     * in the list.
     */
    public String getCurrentLanguage()
    {
    	return (String)jComboBox.getSelectedItem();
    }
    
    /**
     * Selecting through here notifies the item listener just as a user selection would; for this
     * non-editable combo, a value that is not in the list leaves the selection unchanged.
     */
    public void setCurrentLanguage(String lang)
    {
    	jComboBox.setSelectedItem(lang);
    }
	
	/**
	 * Language panel renderer
	 */
	class ComboBoxRenderer 
		extends JLabel
		implements ListCellRenderer 
	{
		
	    /**
	     * The fallback icon is loaded once per renderer and used for any language that
	     * LanguageProperty has no flag for.
	     */
	    ImageIcon no_flag_icon = new ImageIcon(IconFactory.getResource("no_flag.gif"));
	    
		
		public ComboBoxRenderer() 
		{
	        setOpaque(true);
	        setHorizontalAlignment(LEFT);
	        setVerticalAlignment(CENTER);
		}

	    /**
	     * One label instance is reconfigured and returned for every cell, taking its colours from
	     * the list's selection state. For a value "fr", its text is the name returned by
	     * getLanguageName("fr") followed by " (fr)".
	     */
	    public Component getListCellRendererComponent(JList list, Object value, int index,boolean isSelected, boolean cellHasFocus) 
	    {
	        if (isSelected) 
	        {
	            setBackground(list.getSelectionBackground());
	            setForeground(list.getSelectionForeground());
	        } 
	        else 
	        {
	            setBackground(list.getBackground());
	            setForeground(list.getForeground());
	        }
	        String lang = (String)value;
	        ImageIcon icon = LanguageProperty.getFlagIcon(lang);
	        setIcon(icon==null?no_flag_icon:icon);
	        setText(LanguageProperty.getLanguageName(lang)+" ("+lang+")");
	        return this;
	    }
	}

}
