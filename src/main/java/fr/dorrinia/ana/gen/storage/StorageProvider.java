/*
 * Keeps a file store of descriptions, medias, owners, patterns and workspaces under one fixed
 * directory, each listed in an XML index that maps a URI to a file path. The five indexes are read
 * with Castor when the object is built; patterns and workspaces are read on demand through those
 * mappings. Descriptions are EMF resources kept in one shared ResourceSet. Loading one makes it
 * active, picks the perspective, publishes an editing domain in SessionData2, opens the studio
 * editor and fires a resource event. Creating one updates the index, writes the file and then
 * loads it.
 */
package fr.dorrinia.ana.gen.storage;

import fr.dorrinia.ana.gen.common.pub.EditorData;
import fr.dorrinia.ana.gen.common.pub.SessionData2;
import fr.dorrinia.ana.gen.storage.pub.IStorage;
import fr.dorrinia.ana.gen.synch.pub.ResourceEvent;
import fr.dorrinia.ana.gen.synch.pub.SynchPluginFactory;
import fr.dorrinia.utils.data.pattern.Pattern;
import fr.dorrinia.utils.data.repository.DescriptionList;
import fr.dorrinia.utils.data.repository.Mapping;
import fr.dorrinia.utils.data.repository.MappingList;
import fr.dorrinia.utils.data.repository.MediaList;
import fr.dorrinia.utils.data.repository.OwnerList;
import fr.dorrinia.utils.data.repository.PatternList;
import fr.dorrinia.utils.data.repository.WorkspaceList;
import fr.dorrinia.utils.data.workspace.Workspace;
import fr.prineno.rcr.tallatec.pub.TallaTecPluginFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import torrevel.Annotation;
import torrevel.Description;
import torrevel.TorrevelFactory;
import torrevel.helper.ModelHelper;
import torrevel.provider.TorrevelItemProviderAdapterFactory;

public class StorageProvider implements IStorage{

	private static final String STORAGE_DIR = "C:/Storage/";
	private static final String DESCRIPTIONS = StorageProvider.STORAGE_DIR + "descriptions.xml";
	private static final String MEDIAS = StorageProvider.STORAGE_DIR + "medias.xml";
	private static final String OWNERS = StorageProvider.STORAGE_DIR + "owners.xml";
	private static final String PATTERNS = StorageProvider.STORAGE_DIR + "patterns.xml";
	private static final String WORKSPACES = StorageProvider.STORAGE_DIR + "workspaces.xml";

	/**
	 * Index contents as read at construction; the getters return these same instances, so changes
	 * made through them are seen here.
	 */
	private DescriptionList descriptionList = null;
    private MediaList mediaList = null;
    private OwnerList ownerList = null;
    private PatternList patternList = null;
    private WorkspaceList workspaceList = null;

	/**
	 * Keyed by description URI; a hit lets loadDescription skip reading the file.
	 */
	private HashMap<String,Description> openDescriptionsBuffer = null;
	/**
	 * URI of the description loaded last; loadDescription does nothing when asked for this same
	 * URI again.
	 */
	private String activeDescriptionURI = null;

	private ResourceSet resourceSet= null;
	/**
	 * Resource last read from file by loadDescription; storeDescription saves this one.
	 */
	private Resource activeResource = null;

	public StorageProvider()
	{
		// The indexes are read before the buffer and resource set exist, since loadAll needs only
		// the index files.
		loadAll();
		this.openDescriptionsBuffer = new HashMap<String, Description>();
		this.resourceSet = new ResourceSetImpl();
	}

	private void loadAll() {
        // Each index is read on its own. A missing or malformed one starts empty, and the error is
        // only printed.
        this.descriptionList = (DescriptionList)loadList(DESCRIPTIONS, new DescriptionList());
        this.mediaList = (MediaList)loadList(MEDIAS, new MediaList());
        this.ownerList = (OwnerList)loadList(OWNERS, new OwnerList());
        this.patternList = (PatternList)loadList(PATTERNS, new PatternList());
        this.workspaceList = (WorkspaceList)loadList(WORKSPACES, new WorkspaceList());
    }

    /**
     * Castor builds an object of the class of the given empty list. On any exception, including a
     * missing file, that same empty instance is returned, so callers never get null.
     */
    private static MappingList loadList(String file, MappingList empty) {
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            return (MappingList)Unmarshaller.unmarshal(empty.getClass(), reader);
        }
        catch(Exception e) {
            e.printStackTrace();
            return empty;
        }
        finally {
            closeQuietly(reader);
        }
    }

	// Public methods

	public DescriptionList getDescriptionList()
	{
		return this.descriptionList;
	}

	public MediaList getMediaList()
	{
		return this.mediaList;
	}

	public OwnerList getOwnerList()
	{
		return this.ownerList;
	}

	public PatternList getPatternList()
	{
		return this.patternList;
	}

	public WorkspaceList getWorkspaceList()
	{
		return this.workspaceList;
	}

	public Pattern getPattern(String uri)
	{
		// lookForURL throws a RuntimeException for an unknown URI; only that case escapes, while
		// read and parse errors are printed and give null.
		String url = this.lookForURL(this.patternList.getMapping(), uri, null);
		Pattern pattern = null;
		FileReader reader = null;

		try {
			reader = new FileReader(url);
			pattern = (Pattern) Pattern.unmarshal(reader);
		} catch (MarshalException e) {
			e.printStackTrace();
		} catch (ValidationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}

		return pattern;
	}

	public Workspace getWorkspace(String uri)
	{
		// Same lookup and error handling as getPattern: unknown URI throws, unreadable or invalid
		// file gives null.
		String url = this.lookForURL(this.workspaceList.getMapping(), uri, null);

		Workspace workspace = null;
		FileReader reader = null;

		try {
			reader = new FileReader(url);
			workspace = (Workspace) Workspace.unmarshal(reader);
		} catch (MarshalException e) {
			e.printStackTrace();
		} catch (ValidationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}

		return workspace;
	}

	/**
	 * Gets description from storage and call fireResourceEvent in SynchPlugin
	 * In this case a start time and stop time are unknown, are characterized by a value of -1
	 * @param mediaDescriptionURI : URI of the media description to load
	 */
	public void loadDescription(String mediaDescriptionURI)
	{
		// -1 for both times marks them as unknown.
		this.loadDescription(mediaDescriptionURI, -1L, -1L);
	}

	/**
	 * Gets description from storage and call fireResourceEvent in SynchPlugin
	 * @param mediaDescriptionURI : URI of the media description to load
	 * @param from : start time
	 * @param to : stop time
	 */
	public void loadDescription(String mediaDescriptionURI, long from, long to)
	{
		// Repeating the active URI is a no-op: no perspective switch, no new editor and no event.
		if(this.activeDescriptionURI == null || !this.activeDescriptionURI.equals(mediaDescriptionURI)) {
			Description mediaDesc = this.openDescriptionsBuffer.get(mediaDescriptionURI);
			URIEditorInput uriEi = null;

			// On a buffer hit no file is read, so uriEi stays null and activeResource is left as
			// it was.
			if(mediaDesc == null) {
	            // The loading flag is set only around the read and cleared in the finally block,
	            // even when the read throws.
	            ModelHelper.setLoadingState(true);
				URI fileUri = null;
				try {
					// If the URI is not in the index this throws before fileUri is set, so nothing
					// is removed from the resource set below.
					String url = this.lookForURL(this.descriptionList.getMapping(), mediaDescriptionURI,  null);
					fileUri = URI.createFileURI(new File(url).getAbsolutePath());

					this.activeResource = this.resourceSet.getResource(fileUri, true);
					// The first root object of the resource is taken as the Description; an empty
					// resource throws here and goes through the removal path.
					mediaDesc = (Description) this.activeResource.getContents().get(0);
					uriEi = new URIEditorInput(fileUri);
				} catch (RuntimeException e) {
					// A failed read stays in the set as a loaded, empty resource: it is dropped so
					// that a retry reads the file again.
					if (fileUri != null)
						this.resourceSet.getResources().remove(this.resourceSet.getResource(fileUri, false));
					throw e;
				} finally {
					ModelHelper.setLoadingState(false);
				}
			}
			// Set only after a successful read, so a failed load leaves the previous description
			// active.
			this.activeDescriptionURI = mediaDescriptionURI;

			// The perspective follows the description's mediaType annotation, for example video
			// opens the video indexing perspective.
			PerspectiveResolver.getInstance().activateAppropriatePerspective(
					SessionData2.getInstance().workbenchWindow.getActivePage(), mediaDesc);

	        // A fresh adapter factory, command stack and editing domain are built on each load, so
	        // undo history is not shared between descriptions.
	        List<AdapterFactory> factories = new ArrayList<AdapterFactory>();
	                factories.add(new TorrevelItemProviderAdapterFactory());
	                factories.add(new ResourceItemProviderAdapterFactory());
	                factories.add(new ReflectiveItemProviderAdapterFactory());
	                ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(factories);

	        BasicCommandStack commandStack = new BasicCommandStack();
	        AdapterFactoryEditingDomain editingDomain = new AdapterFactoryEditingDomain(adapterFactory, commandStack, new HashMap<Resource, Boolean>());

	        EditorData ed = new EditorData();
	        ed.description = mediaDesc;
	        ed.adapterFactory = adapterFactory;
	        ed.editingDomain = editingDomain;
	        // Published before openEditor is called, so it is already in SessionData2 when the
	        // editor part is created.
	        SessionData2.getInstance().activeEditor = ed;

			try {
				IEditorPart editor = SessionData2.getInstance().workbenchWindow.getActivePage().openEditor(uriEi, "fr.dorrinia.ana.gen.studio.editor");
				ed.studioEditor = editor;
			} catch (PartInitException e) {
				e.printStackTrace();
			}

	        // Fired even when openEditor failed; listeners then get an EditorData whose
	        // studioEditor is null.
	        SynchPluginFactory.getSingleton().fireResourceEvent(new ResourceEvent(this, ed));
		}
	}

	/**
	 * Stores the active description and, for a video description, the TallaTec annotations
	 */
	public void storeCurrentDescription()
	{
		// With no active editor the user only gets a warning; the temporary shell is disposed in
		// finally even if the dialog throws.
		if(SessionData2.getInstance().activeEditor == null) {
			Shell warnShell = new Shell();
			try {
				MessageDialog.openWarning(warnShell, "Save error", "No description to save!");
			} finally {
				warnShell.dispose();
			}
			return;
		}

		Description desc = (Description)SessionData2.getInstance().activeEditor.description;
		// The description is saved before any TallaTec annotations.
		this.storeDescription(desc);

		// TallaTec annotations are saved after the description, and only for video descriptions when
		// the TallaTec plugin is present.
		Annotation typeAnn = desc.getAnnotationObject("mediaType");
		if(typeAnn != null && typeAnn.getValue().equals("video") &&
		   TallaTecPluginFactory.getSingleton() != null) {
			System.out.println("--> Saving tallatec annots");
			TallaTecPluginFactory.getSingleton().saveTallaTecAnnotations();
		}
	}

	/**
     * Stores the given description, asking for a name first if it is still untitled
     * @param description the description to store
     */
    private void storeDescription(Description description) {
		// Assumes every stored description has a title annotation; getValue is called without a
		// null check.
		Annotation titleAnn = description.getAnnotationObject("title");
		if(titleAnn.getValue().equals("Untitled Description"))
		{
			Shell shell = new Shell();
			String dialogTitle = "Set Description Name";
			String dialogMessage = "Before saving, it is recommended to set the current description name:";
			String initialValue = "Untitled Description";

			InputDialog dialog = new InputDialog(shell, dialogTitle, dialogMessage, initialValue, null);
			int button = dialog.open();
			// The dialog shell is disposed right after the dialog closes; the entered value stays
			// readable from the dialog.
			shell.dispose();

			// On cancel the title stays Untitled Description and the resource is still saved
			// below.
			if(button == InputDialog.OK)
			{
				String name = dialog.getValue();
				titleAnn.setValue(name);
				// Called for its side effect: with a non-null title it renames the index entry for
				// this URI and rewrites the descriptions index; the returned path is ignored.
				this.lookForURL(descriptionList.getMapping(),
						description.getAnnotation("descriptionUri"), name);
			}
		}

		try {
			// Null means default save options; any failure is printed and not rethrown.
			this.activeResource.save(null); // TODO resourceSet should have the resource of desc
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void storeAllDescriptions()
    {
    	//To do: for each description in buffer, call storeDescription
    }

    public void createNewDescription(String mediaType, String mediaUri)
	{
		Description desc = TorrevelFactory.eINSTANCE.createDescription();

		String descTitle = "Untitled Description";
		String descComment = "New Comment";
		// The URI joins the current index size and the current time in milliseconds with no
		// separator, for example 3 entries at time 42 give med_desc_uri_342.
		String uri = new String("med_desc_uri_" + this.descriptionList.getMappingCount() + new Long(System.currentTimeMillis()).toString());
		// Each description file is named after its URI inside the descriptions subfolder.
		String url = StorageProvider.STORAGE_DIR + "descriptions/" + uri + ".xml";

		//Add new description to descriptionList
		Mapping mapping = new Mapping();
		// Every new mapping gets the literal ID value ID.
		mapping.setID("ID");
		mapping.setDescription(descTitle);
		mapping.setUri(uri);
		mapping.setUrl(url);
		this.descriptionList.addMapping(mapping);

		FileWriter writer = null;
		try {
			// The index is rewritten before the description file exists. A write failure is
			// printed.
			writer = new FileWriter(StorageProvider.DESCRIPTIONS);
			// Writes the whole index, now holding the new mapping, back over the descriptions
			// file.
			this.descriptionList.marshal(writer);
			// Closed here so the index is flushed before the description file is written;
			// closeQuietly then finds it already closed, which has no effect.
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(writer);
		}

		//Add some annotations to the description
    	Annotation uriAnn = TorrevelFactory.eINSTANCE.createAnnotation();
    	uriAnn.setName("descriptionUri");
    	uriAnn.setValue(uri);
    	desc.getAnnotations().add(uriAnn);

    	Annotation titleAnn = TorrevelFactory.eINSTANCE.createAnnotation();
    	titleAnn.setName("title");
    	titleAnn.setValue(descTitle);
    	desc.getAnnotations().add(titleAnn);

    	Annotation commentAnn = TorrevelFactory.eINSTANCE.createAnnotation();
    	commentAnn.setName("comment");
    	commentAnn.setValue(descComment);
    	desc.getAnnotations().add(commentAnn);

		Annotation mediaTypeAnn = TorrevelFactory.eINSTANCE.createAnnotation();
    	mediaTypeAnn.setName("mediaType");
    	mediaTypeAnn.setValue(mediaType);
    	desc.getAnnotations().add(mediaTypeAnn);

    	Annotation mediaUriAnn = TorrevelFactory.eINSTANCE.createAnnotation();
    	mediaUriAnn.setName("mediaUri");
    	mediaUriAnn.setValue(mediaUri);
    	desc.getAnnotations().add(mediaUriAnn);

    	//Save in descriptions dir
    	Resource res = this.resourceSet.createResource(URI.createFileURI(new File(url).getAbsolutePath()));
    	// The description becomes the root of a new resource in the shared set, so it is the first
    	// content loadDescription reads.
    	res.getContents().add(desc);

    	try {
			// A save failure is printed and the description is still loaded below.
			res.save(null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

    	//Load the new description
		this.loadDescription(uri);
	}

    // Private

    private String lookForURL(Mapping[] mappings, String uri, String newTitle)
	{
        // Linear search over the mappings; the first one whose URI matches wins.
        for(int i = 0; i < mappings.length; i++) {
			if(mappings[i].getUri().equals(uri))
			{
				//Update description list file if needed
				if(newTitle != null) {
					FileWriter writer = null;
					try {
						// The mapping is renamed in memory first, so it keeps the new title even
						// if writing the index fails.
						mappings[i].setDescription(newTitle);
						writer = new FileWriter(StorageProvider.DESCRIPTIONS);
						this.descriptionList.marshal(writer);
						writer.close();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						closeQuietly(writer);
					}
				}
				return mappings[i].getUrl();
			}
        }

		System.out.println("[!] StorageProvider.lookForURL() - Fatal error: uri '" + uri + "' not found!");
		// Reached for an empty array, an unknown URI or a null URI; callers in this class let this
		// exception propagate.
		throw new RuntimeException("[!] StorageProvider.lookForURL() - Fatal error: uri '" + uri + "' not found!");
	}

    /**
     * Accepts null for readers or writers that were never opened, and swallows any IOException
     * raised on close.
     */
    private static void closeQuietly(java.io.Closeable c)
    {
        if(c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already reported or nothing to report
            }
        }
    }
}
