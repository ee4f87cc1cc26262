/*
 * Builds relation vertices for the graph editor and keeps their ids unique through a counter that
 * is static, so every RelationFactory instance shares it. Each new relation gets "_r" plus the
 * incremented counter in createGObject and drop, and getId advances the same counter. updated and
 * notifyId raise the counter to the highest numeric suffix found in existing ids, and resetId puts
 * it back to zero. Editing a relation in place retypes it by parsing the typed label against the
 * vocabulary, and insertion is offered only once the vocabulary holds at least one relation type.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.util.LabelUtils;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Image;

import javax.swing.ImageIcon;

public class RelationFactory extends DefaultGObjectFactory {

    private static final ImageIcon insertRelationIcon = IconFactory.getImageIcon("relation.png");
	
	/**
	 * Last number handed out, so the next id is num + 1; after notifyId("_r15") the next new
	 * relation is "_r16".
	 */
	private static int num = 0;

    private ITallatecProject projectEnv;

    public RelationFactory(ITallatecProject pm) {
        this.projectEnv = pm;
    }

    /**
     * Advances the shared counter as well as returning it, so each call uses up one relation
     * number.
     */
    public int getId() {
        num++;
        return num;
    }
    
    public static void resetId() {
    	num = 0;
    }
    
    /**
     * Only ids of the form "_r" followed by an integer count. "_r7" with num at 3 sets num to 7,
     * "_r2" leaves it as is, and "_rx" fails to parse, so the swallowed exception also leaves num
     * unchanged.
     */
    public static void notifyId(String id) {
		if (id != null
				&& id.startsWith("_r")
				&& id.length() > 2
				) {
			try {
				int new_num = Integer.parseInt(id.substring(2));
				if (new_num > num) {
					num = new_num;
				}
			} catch (Exception exc) {
				
			}
		}    	
    }

    @Override
    public DisplayedVertex createGObject() {
        num++;
        Relation relation = new Relation("_r" + num);
        // A new relation starts with the root of the relation type hierarchy as its type; when
        // that root is null the type is left unset.
        String type = projectEnv.getVocabulary().getRelationTypeHierarchy().getRoot(false);
        if (type != null)
            relation.setType(type);
        return new RelationVertex(relation);
    }

    /**
     * Applies the same counter catch-up as notifyId to a vertex's id and returns the vertex
     * untouched.
     */
    public DisplayedVertex updated(DisplayedVertex cog) {
        String id = cog.getId();
        if (id != null
                && id.startsWith("_r")
                && id.length() > 2
        ) {
            try {
                int new_num = Integer.parseInt(id.substring(2));
                if (new_num > num) {
                    num = new_num;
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
        if (!(cog instanceof RelationVertex) && !(cog instanceof RelationTypeVertex))
            return false;
        return true;
    }

    @Override
    public DisplayedVertex drop(DisplayedVertex cog) {
        if (cog instanceof RelationVertex) {
            // A dragged relation is cloned and renumbered so the copy never shares the original's
            // id.
            RelationVertex new_relation = (RelationVertex) cog.clone();
            num++;
            new_relation.getRelation().setId("_r" + num);
            return new_relation;
        } else if (cog instanceof RelationTypeVertex) {
            // Dropping a relation type creates a freshly numbered relation and replaces its
            // default root type with the dropped type's id.
            RelationVertex clone = (RelationVertex) createGObject();
            clone.getRelation().setType(((RelationTypeVertex) cog).getId());
            return clone;
        }
        // Reached only for other vertex kinds, which canDrop already rejects.
        return null;
    }

    @Override
    public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
        if (!(cog instanceof RelationVertex))
            return false;
        if (! (newValue instanceof String))
            return false;
        if (((String) newValue).trim().length() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public Object editInPlace(DisplayedVertex cog, Object newValue) {
        if (!(cog instanceof RelationVertex))
            return newValue;
        if (! (newValue instanceof String))
            return newValue;
        if (((String) newValue).trim().length() <= 0) {
            return newValue;
        }
        // Text equal to what the cell already shows skips parsing.
        if (newValue.equals(cog.displayText(projectEnv))) {
            return newValue;
        }
        String label = ((String) newValue).trim();

        String[] types = LabelUtils.parseType(projectEnv, 2,
                new String[]{label},
                projectEnv.getLanguage(),
                Preferences.freeMode()
        );
        // When the label resolves to no type, the current display text is returned so the cell
        // keeps its old label. Otherwise only the first parsed type is applied.
        if (types == null || types.length == 0) {
            return cog.displayText(projectEnv);
        } else {
            ((RelationVertex) cog).getRelation().setType(types[0]);
            return cog.displayText(projectEnv);
        }
    }

    @Override
    public String getInsertString() {
        return "Insert relation";
    }

    @Override
    public boolean acceptInsertAction() {
        if (projectEnv.getVocabulary().getRelationTypeCount() > 0) {
            return true;
        }
        return false;
    }
    
    public boolean canUpdate(DisplayedVertex cgo) {
    	return (cgo instanceof RelationVertex);
    }

    /**
     * Relations are never offered for insertion next to an existing vertex.
     */
    @Override
    public boolean acceptInsertionWith(DisplayedVertex neighbor) {
        return false;
    }


    @Override
    public Image getInsertIcon() {
        return insertRelationIcon.getImage();
    }

}
