/*
 * Manages relation types in the project vocabulary, each shown as a RelationTypeVertex that
 * carries only an id of "_rt" plus a counter shared by all instances. Creating or dropping
 * registers a new type in the vocabulary under the project language, labelled "relationType<n>" or
 * "Copy<n>_of_<source label>", and updated moves the counter past ids already present. editInPlace
 * renames a type but refuses a label that another type already uses in the same language. A
 * leading two-letter code with a colon, as in "fr: lien", writes the label into that language
 * instead. A successful rename in the project language refreshes the relation type editor and all
 * graphs.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.RelationTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.prefs.LanguageProperty;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class RelationTypeFactory extends DefaultGObjectFactory {

    private static final ImageIcon insertRelationTypeIcon = IconFactory.getImageIcon("relation_type.png");
	
	/**
	 * Last relation type number handed out, so "_rt" + (compteur + 1) is the next id.
	 */
	private static int compteur = 0;

	protected ITallatecProject projectEnv;
    

    public RelationTypeFactory(ITallatecProject pm) {
        this.projectEnv = pm;
    }

	@Override
	public DisplayedVertex createGObject() {
        compteur++;
        String new_ct_id = "_rt" + compteur;
		// The vocabulary entry is made before the vertex, which holds only the id and gets its
		// text from the project at display time.
		projectEnv.getVocabulary().addRelationType(new_ct_id,
                "relationType"+compteur,
                "",
                projectEnv.getLanguage()
		);
        return new RelationTypeVertex(new_ct_id);
	}

    /**
     * "_rt12" with compteur at 4 sets it to 12, so the next type is "_rt13". Ids without an
     * integer after "_rt" are ignored.
     */
    public DisplayedVertex updated(DisplayedVertex cog) {
        String id = cog.getId();
        if (id != null
                && id.startsWith("_rt")
                && id.length() > 3
        ) {
            try {
                int new_num = Integer.parseInt(id.substring(3));
                if (new_num > compteur) {
                    compteur = new_num;
                }
            } catch (Exception exc) {

            }
        }
        return cog;
    }

    @Override
    public boolean acceptDropAction() {
        return true;
    }


    @Override
    public boolean canDrop(DisplayedVertex cog) {
        return (cog instanceof RelationTypeVertex);
    }

    @Override
    public DisplayedVertex drop(DisplayedVertex cog) {
        if (cog instanceof RelationTypeVertex) {
            compteur++;
            String new_rt_id = "_rt" + compteur;
            RelationTypeVertex new_ct = new RelationTypeVertex(
                    new_rt_id
            );
            // A dropped type is copied into a new type with an empty description. With compteur
            // reaching 5 and a source shown as "uses", the copy is labelled "Copy5_of_uses".
            projectEnv.getVocabulary().addRelationType(new_rt_id,
                    "Copy" + compteur + "_of_" + cog.displayText(projectEnv),
                    "",
                    projectEnv.getLanguage()
            );
            return new_ct;
        }
        return null;
    }

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		if ( ! (cog instanceof RelationTypeVertex) )
			return false;
        if (! (newValue instanceof String))
            return false;
        if (((String) newValue).trim().length() <= 0) {
            return false;
        }
		return true;
	}

    @Override
    public String getInsertString() {
        return "Insert relation type";
    }

    @Override
    public boolean acceptInsertAction() {
        return true;
    }
    
    public boolean canUpdate(DisplayedVertex cgo) {
    	return (cgo instanceof RelationTypeVertex);
    }


    @Override
    public Object editInPlace(DisplayedVertex cog,
                              Object newValue
    ) {
        if ( ! (cog instanceof RelationTypeVertex) )
            return newValue;
        if (! (newValue instanceof String))
            return newValue;
        if (((String) newValue).trim().length() <= 0) {
            return newValue;
        }
        String label = ((String) newValue).trim();
        // This check uses the whole trimmed text, any language prefix included, in the project
        // language.
        String found_ct_id = projectEnv.getVocabulary()
                .getRelationTypeId(label, projectEnv.getLanguage());
        // A label already owned by this same type changes nothing. One owned by another type shows
        // an error first. In both cases the vocabulary is left as is and the label is returned.
        if (found_ct_id != null) {
            if ( ! found_ct_id.equals(cog.getId())) {
                JOptionPane.showMessageDialog(projectEnv.getFrame(),
                        "Type "+label
                        +" already exists. Homonymous relation types are not allowed.\nUse existing type or define new label.",
                        "Edition abort",
                        JOptionPane.ERROR_MESSAGE
                );
            }
            return label;
        }
        // Read before any prefix is stripped, so it can be returned to restore the display after a
        // refused edit or an edit in another language.
        String oldLabel = projectEnv.getVocabulary().getRelationTypeLabel(cog.getId(), projectEnv.getLanguage());
        // A colon in the third position marks a language prefix: "FR: lien" gives lang2 "fr" and
        // label "lien".
        if (label.indexOf(':') == 2) {
            String lang2 = label.substring(0, 2).toLowerCase();
            if (LanguageProperty.getLanguageName(lang2) == null) {
                JOptionPane.showMessageDialog(projectEnv.getFrame(),
                        "Language "+lang2+" not recognized",
                        "Unknown language",
                        JOptionPane.ERROR_MESSAGE
                );
                return oldLabel;
            }
            label = label.substring(3).trim();
            String found_lang_id = projectEnv.getVocabulary().getRelationTypeId(label, lang2);
            if (found_lang_id != null && ! found_lang_id.equals(cog.getId())) {
                JOptionPane.showMessageDialog(projectEnv.getFrame(),
                        "Type "+label
                        +" already exists. Homonymous relation types are not allowed.\nUse existing type or define new label.",
                        "Edition abort",
                        JOptionPane.ERROR_MESSAGE
                );
                return oldLabel;
            }
            // For another language, the label is stored there with that language's existing
            // description. The old project-language label is returned because the displayed text
            // does not change. A prefix equal to the project language falls through to the normal
            // rename with the stripped label.
            if (! projectEnv.getLanguage().equalsIgnoreCase(lang2)) {
                String descr
                = projectEnv.getVocabulary().getRelationTypeDescription(
                        cog.getId(),
                        lang2
                );
                projectEnv.getVocabulary().addRelationType(cog.getId(),
                        label,
                        descr,
                        lang2
                );
                return oldLabel;
            }
        }
        // Renames the type in the project language, passing null as the description.
        projectEnv.getVocabulary().addRelationType(cog.getId(),
                label,
                null,
                projectEnv.getLanguage()
        );
        RelationTypeEdition ed = projectEnv.getRelationTypeEdition();
        if (ed != null) {
            ed.refresh(cog);
        }
        projectEnv.refreshGraphs();
        return label;
    }

    @Override
    public Image getInsertIcon() {
        return insertRelationTypeIcon.getImage();
    }
}
