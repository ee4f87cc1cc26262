package fr.dorrinia.ana.gen.studio;

import fr.dorrinia.ana.gen.common.pub.SessionData2;
import fr.prineno.rcr.tallatec.plugin.IResourceItem;
import fr.prineno.rcr.tallatec.plugin.ResourceItemFactory;
import fr.prineno.rcr.tallatec.plugin.ResourceItemType;

import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

import torrevel.Annotable;
import torrevel.Description;
import torrevel.Entity;
import torrevel.Segment;
import torrevel.StillRegion;

/**
 * Makes the resource items of the objects that the description editor selects (segments, still
 * regions, descriptions) for the TallaTec view. An item's id is the entity's id, or the
 * description's uri, so that an annotation is found again in a later session.
 */
public class TorrevelItemFactory extends ResourceItemFactory {

	Hashtable<String, Annotable> objects = new Hashtable<String, Annotable>();

	/**
	 * The object of that id in the description being edited, or null.
	 */
	public IResourceItem loadResource(ResourceItemType type, String id) {
		if (SessionData2.getInstance().activeEditor == null) {
			return null;
		}
		Description description = (Description) SessionData2.getInstance().activeEditor.description;
		if (id.equals(idOf(description))) {
			return type.newResource(description);
		}
		Iterator<EObject> contents = description.eAllContents();
		while (contents.hasNext()) {
			EObject o = contents.next();
			if (o instanceof Entity && id.equals(idOf(o))) {
				return type.newResource(o);
			}
		}
		return null;
	}

	public IResourceItem newResource(ResourceItemType type, Object o) {
		final ResourceItemType proxy = type;
		final String id = idOf(o);
		if (id == null) {
			return null;
		}
		final Annotable annotable = (Annotable) o;
		// the title the timeline or the editor gave it, else its kind and place
		String title = annotable.getAnnotationObject("title") == null ? null : annotable.getAnnotation("title");
		if (title == null && o instanceof Segment) {
			title = "Segment " + ((Segment) o).getBeginTime() + " - " + ((Segment) o).getEndTime();
		} else if (title == null && o instanceof StillRegion) {
			StillRegion r = (StillRegion) o;
			title = "Region " + r.getX() + "," + r.getY() + " " + r.getWidth() + "x" + r.getHeigh();
		} else if (title == null) {
			title = id;
		}
		final String name = title;
		IResourceItem item = new IResourceItem() {
			public String getName() {
				return name;
			}

			public String getId() {
				return id;
			}

			public ResourceItemType getType() {
				return proxy;
			}

			public boolean isResourceFor(Object obj) {
				return id.equals(idOf(obj));
			}
		};
		objects.put(id, annotable);
		return item;
	}

	/**
	 * segmentPattern: begin and end time; regionPattern: x, y, width and height; descriptionPattern:
	 * the medium's uri.
	 */
	public String[] completePattern(IResourceItem item, String patternName) {
		Annotable o = objects.get(item.getId());
		if (o instanceof Segment && patternName.equals("segmentPattern")) {
			Segment s = (Segment) o;
			return new String[] { s.getBeginTime(), s.getEndTime() };
		}
		if (o instanceof StillRegion && patternName.equals("regionPattern")) {
			StillRegion r = (StillRegion) o;
			return new String[] { "" + r.getX(), "" + r.getY(), "" + r.getWidth(), "" + r.getHeigh() };
		}
		if (o instanceof Description && patternName.equals("descriptionPattern")) {
			return new String[] { o.getAnnotation("mediaUri") };
		}
		return null;
	}

	/** the entity's id, the description's uri, null for any other object */
	static String idOf(Object o) {
		if (o instanceof Entity) {
			return ((Entity) o).getId();
		}
		if (o instanceof Description) {
			return ((Description) o).getAnnotation("descriptionUri");
		}
		return null;
	}
}
