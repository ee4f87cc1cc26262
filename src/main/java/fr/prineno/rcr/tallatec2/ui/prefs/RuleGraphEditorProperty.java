/*
 * Rule editor preference with a fixed title and an editor that shows only a label.
 */
package fr.prineno.rcr.tallatec2.ui.prefs;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Rule editor preferences */
public class RuleGraphEditorProperty extends TallatecPref {

   protected String key;
   

   public RuleGraphEditorProperty(String name, Hashtable values, String edit_string) {
   }
   public String getTitle() {
      return "Rule editor preferences";
   }


   /**
    * Validation goes through verify, which subclasses may override; here it always passes.
    */
   public boolean valid() {
      return verify();
   }

   protected boolean verify() {
      return true;
   }

   public JComponent getEditor() {
      JPanel panel = new JPanel();

      panel.add(new JLabel("coming soon"));

      return panel;
   }

}
