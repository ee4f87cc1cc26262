/*
 * Builds the Swing menus, toolbars and popup submenus of the editor window from action objects
 * bound to one project, and refreshes their enabled state. Copy, cut and paste actions are created
 * once by createSharedActions and reused by the Edit menu, the main toolbar and the popup Edition
 * menu, so that method must run before those builders, which read the fields without checking for
 * null. A single MouseHandler is attached to items and buttons so that hovering shows an action's
 * long description in the description label. createMainMenu and createMainToolBar keep their
 * results in fields that updateActionState later walks to call updateState.
 */
package fr.prineno.rcr.tallatec2.ui.project;

import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec2.ui.action.PasteAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.CollapseAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ControlGlobalAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ControlLocalAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.CopyAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.CutAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.EditPropertiesAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ExpandAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ExportImageAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.FactoryInsertAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.GroupAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.PortVisibleAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.RedoAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.RefreshAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.SelectAllAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.SpringLayoutAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.SugiyamaHorizontalAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.SugiyamaVerticalAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.UndoAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ZoomInAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ZoomOutAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ZoomResetAction;
import fr.prineno.rcr.tallatec2.ui.action.project.AboutAction;
import fr.prineno.rcr.tallatec2.ui.action.project.CloseProjectAction;
import fr.prineno.rcr.tallatec2.ui.action.project.ExitAction;
import fr.prineno.rcr.tallatec2.ui.action.project.HomeWebAction;
import fr.prineno.rcr.tallatec2.ui.action.project.ImportRDFAction;
import fr.prineno.rcr.tallatec2.ui.action.project.NewAction;
import fr.prineno.rcr.tallatec2.ui.action.project.OpenProjectAction;
import fr.prineno.rcr.tallatec2.ui.action.project.PreferencesAction;
import fr.prineno.rcr.tallatec2.ui.action.project.SaveProjectAction;
import fr.prineno.rcr.tallatec2.ui.action.project.SearchTypeAction;
import fr.prineno.rcr.tallatec2.ui.dialog.SelectLanguageComboBox;
import fr.prineno.rcr.tallatec2.ui.dialog.ZoomSlider;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.Edition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.factory.IGObjectFactory;
import fr.prineno.rcr.tallatec2.ui.prefs.LanguageProperty;
import fr.prineno.rcr.tallatec2.ui.util.ConfigHandler;
import fr.prineno.rcr.tallatec.appli.SmallButton;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DefaultActionFactory implements ActionFactory {

  /**
   * One handler instance serves every item and button, and it reads descriptionLabel from the
   * enclosing factory.
   */
  private MouseHandler mouseHandler = new MouseHandler();

  /**
   * May be null; MouseHandler checks before writing, so a null label only turns off hover
   * descriptions.
   */
  private JLabel descriptionLabel;

  /**
   * Created at field initialisation without a frame so it exists before any menu is built;
   * notifyFrame supplies the frame later, and the Tools menu holds this same instance.
   */
  protected PreferencesAction preferencesAction = new PreferencesAction(null);


  public static final int MENU_FILE = 1;
  public static final int MENU_EDITION = 2;
  public static final int MENU_VIEW = 3;
  public static final int MENU_HELP = 4;
  public static final int MENU_GRAPH = 5;
  public static final int MENU_TOOLS = 6;

  /**
   * Stay null until createMainMenu and createMainToolBar run; updateActionState checks for null
   * and skips whichever has not been built.
   */
  protected JMenuBar mainMenuBar = null;
  protected JToolBar mainToolBar = null;

  /**
   * Each instance is placed in several components, so state set on one, such as the paste
   * insertion point, is seen from every menu and button that uses it.
   */
  protected CopyAction copyAction;
  protected CutAction cutAction;
  protected PasteAction pasteAction;

  public DefaultActionFactory(JLabel descriptionLabel) {
    this.descriptionLabel = descriptionLabel;
  }

  /****
   * In some case, some actions handle a concrete state
   * For example, if cut action is performed, paste
   * will paste the associated cut concrete.
   * @param pEnv the project the shared actions work on
   * *****/
  public void createSharedActions(ITallatecProject pEnv) {
    // Calling this again replaces the fields, but menus and toolbars already built keep the
    // earlier instances.
    copyAction = new CopyAction(pEnv);
    cutAction = new CutAction(pEnv);
    pasteAction = new PasteAction(pEnv);
  }


  public void notifyFrame(JFrame frame) {
    // Menus built before this call hold the same instance, so they see the frame as well.
    preferencesAction.setFrame(frame);
  }

  /************************ FILE MENU ********************************/
  protected JMenu createMenuFile(final ITallatecProject pEnv) {
    JMenu fileMenu = new JMenu("File");

    fileMenu.setMnemonic('F');
    JMenuItem menuItem;
    menuItem = fileMenu.add(new NewAction(pEnv));
    menuItem = fileMenu.add(new OpenProjectAction(pEnv));

    // File/Recent files menu
    final JMenu recentFileMenu = new JMenu("Open recent project");
    recentFileMenu.setMnemonic('R');
    // The submenu is rebuilt every time it opens, so it lists the recent files from ConfigHandler
    // at that moment; removeAll first stops entries piling up across openings, and an empty list
    // leaves the submenu empty.
    recentFileMenu.addMenuListener(new MenuListener() {

      public void menuSelected(MenuEvent e) {
        recentFileMenu.removeAll();
        ArrayList<File> recentFiles = ConfigHandler.instance().getRecentFiles();
        for(int i = 0; i < recentFiles.size(); i++)
          recentFileMenu.add(new JMenuItem(new OpenProjectAction(pEnv,recentFiles.get(i))));
      }

      public void menuCanceled(MenuEvent e) {
      }

      public void menuDeselected(MenuEvent e) {
      }
    });

    fileMenu.add(recentFileMenu);

    fileMenu.addSeparator();

    menuItem = fileMenu.add(new SaveProjectAction(pEnv, false));
    menuItem = fileMenu.add(new SaveProjectAction(pEnv, true));
    menuItem = fileMenu.add(new CloseProjectAction(pEnv));
    fileMenu.addSeparator();
    menuItem = fileMenu.add(new ExitAction(pEnv));
    return fileMenu;
  }

  /**************************************
   * Edit Menu
   *************************************/

  protected JMenu createMenuEdit(ITallatecProject pEnv) {
    JMenu editMenu = new JMenu("Edit");
    JMenuItem menuItem;

    editMenu.setMnemonic('E');
    menuItem = editMenu.add(new UndoAction(pEnv));
    menuItem = editMenu.add(new RedoAction(pEnv));
    editMenu.addSeparator();

    // The shared instances are added, not new ones, so this menu, the main toolbar and the popup
    // all act on the same cut and paste state.
    editMenu.add(copyAction);
    editMenu.add(cutAction);
    editMenu.add(pasteAction);

    editMenu.addSeparator();
    editMenu.add(new SelectAllAction(pEnv));
    editMenu.addSeparator();

    // Search type sub menu
    JMenu searchTypeMenu = new JMenu("Search type...");
    // Three entries that differ only in the integer passed to SearchTypeAction, 1, 2 and 3.
    menuItem = new JMenuItem(new SearchTypeAction(pEnv, 1));
    searchTypeMenu.add(menuItem);
    menuItem.addMouseListener(mouseHandler);
    menuItem = new JMenuItem(new SearchTypeAction(pEnv, 2));
    searchTypeMenu.add(menuItem);
    menuItem.addMouseListener(mouseHandler);
    menuItem = new JMenuItem(new SearchTypeAction(pEnv, 3));
    searchTypeMenu.add(menuItem);
    menuItem.addMouseListener(mouseHandler);
    editMenu.add(searchTypeMenu);
    return editMenu;
  }

  /************************** VIEW **************************/
  protected JMenu createMenuView(ITallatecProject pEnv) {
    JMenu viewMenu = new JMenu("View");

    viewMenu.setMnemonic('V');
    JMenuItem menuItem;

    // View menu actions, part 1
    pEnv.getViewHandler().addViewMenuActions(viewMenu);

    viewMenu.addSeparator();

    // These zoom actions take only the project, unlike the toolbar versions, which also receive an
    // edition.
    menuItem = viewMenu.add(new ZoomResetAction(pEnv));
    menuItem = viewMenu.add(new ZoomInAction(pEnv));
    menuItem = viewMenu.add(new ZoomOutAction(pEnv));
    menuItem = viewMenu.add(new RefreshAction(pEnv));

    viewMenu.addSeparator();

    menuItem = viewMenu.add(new SugiyamaHorizontalAction(pEnv));
    menuItem = viewMenu.add(new SugiyamaVerticalAction(pEnv));

    return viewMenu;
  }

  /***************************** GRAPH **************************************/
  protected JMenu createMenuGraph(ITallatecProject pEnv) {
    JMenu graphMenu = new JMenu("Graph");

    graphMenu.setMnemonic('G');
    JMenuItem menuItem;

    // insert vertex menu
    JMenu insertVertexMenu = createMenuFactory(pEnv);
    graphMenu.add(insertVertexMenu);

    // change edge priority menu
    menuItem = graphMenu.add(new JMenu("Change edge priority"));
    menuItem.setEnabled(false);

    graphMenu.addSeparator();

    graphMenu.add(new GroupAction(pEnv));
    graphMenu.add(new ExpandAction(pEnv));
    graphMenu.add(new CollapseAction(pEnv));

    graphMenu.addSeparator();

    graphMenu.add(new EditPropertiesAction(pEnv));

    return graphMenu;
  }


  /*************************** TOOLS ***********************/
  protected JMenu createMenuTools(ITallatecProject pEnv) {

    JMenu toolsMenu = new JMenu("Tools");
    toolsMenu.setMnemonic('T');

    toolsMenu.add(new ExportImageAction(pEnv));

    toolsMenu.addSeparator();
    toolsMenu.add(new ImportRDFAction(pEnv));

    toolsMenu.addSeparator();

    toolsMenu.add(new ControlGlobalAction(pEnv));

    toolsMenu.addSeparator();

    // The shared instance that notifyFrame configures.
    toolsMenu.add(preferencesAction);

    return toolsMenu;
  }

  /***************************************
   * HELP MENU
   ***************************************/
  protected JMenu createMenuHelp(ITallatecProject pEnv) {
    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic('H');
    helpMenu.add(new HomeWebAction(pEnv));
    helpMenu.addSeparator();
    helpMenu.add(new AboutAction(pEnv));
    return helpMenu;
  }

  /**************************************************************************************
   * MAIN MENU
   *
   *************************************************************************************/
  public JMenuBar createMainMenu(ITallatecProject pEnv) {

    mainMenuBar = new JMenuBar();

    mainMenuBar.add(createMenuFile(pEnv));
    mainMenuBar.add(createMenuEdit(pEnv));
    mainMenuBar.add(createMenuView(pEnv));
    mainMenuBar.add(createMenuGraph(pEnv));
    mainMenuBar.add(createMenuTools(pEnv));
    mainMenuBar.add(createMenuHelp(pEnv));

    // Runs after all six menus exist and attaches the hover handler to everything nested in them;
    // the top-level menus themselves get no handler here. Submenus filled only when opened, such
    // as the recent files list, are empty at this point, so their later items do not get the
    // handler from this loop.
    for (int i = 0; i < mainMenuBar.getMenuCount(); i++) {
      JMenu menu = mainMenuBar.getMenu(i);
      addMouseListenerToMenu(menu);
    }
    return mainMenuBar;
  }

  public JToolBar createMainToolBar(ITallatecProject pEnv) {
    // Kept in a field so updateActionState can walk its buttons.
    mainToolBar = new JToolBar();

    mainToolBar.add(new SmallButton(new NewAction(pEnv), mouseHandler));
    mainToolBar.add(new SmallButton(new OpenProjectAction(pEnv), mouseHandler));
    mainToolBar.add(new SmallButton(new SaveProjectAction(pEnv, false), mouseHandler));
    mainToolBar.addSeparator();

    mainToolBar.add(new SmallButton(new UndoAction(pEnv), mouseHandler));
    mainToolBar.add(new SmallButton(new RedoAction(pEnv), mouseHandler));
    mainToolBar.addSeparator();

    // The shared instances, the same ones the Edit menu holds.
    mainToolBar.add(new SmallButton(copyAction, mouseHandler));
    mainToolBar.add(new SmallButton(pasteAction, mouseHandler));
    mainToolBar.add(new SmallButton(cutAction, mouseHandler));

    mainToolBar.addSeparator();
    // JToolBar.add(Component) returns the button, which is how the hover handler is attached to
    // this plain JButton.
    mainToolBar.add(new JButton(new ControlGlobalAction(pEnv))).addMouseListener(mouseHandler);

    // Langue options

    Vector<String> langs = new Vector<String>();
    int counter = 0;
    int def_lang = -1;
    Iterator<String> i = LanguageProperty.getLanguageIterator();
    while (i.hasNext()) {
      String lang = i.next();

      langs.add(lang);

      if (lang.equals(pEnv.getLanguage())) {
        def_lang = counter;
      }
      counter++;
    }

    // Sized exactly, so toArray fills this array in place.
    String[] langTab = new String[langs.size()];
    mainToolBar.addSeparator();
    mainToolBar.add(new SelectLanguageComboBox(pEnv,
            langs.toArray(langTab), def_lang));

    // about option
    mainToolBar.addSeparator();
    mainToolBar.add(new SmallButton(new AboutAction(pEnv), mouseHandler));

    return mainToolBar;
  }

  /**
   * One insert button per factory that accepts insertion, in factory index order, followed by the
   * ports, layout and zoom controls; new action objects are created on every call rather than
   * shared.
   */
  public JToolBar createHToolBar(ITallatecProject pEnv, JGraphEdition edition) {
    JToolBar toolbar = new JToolBar();

    for (int i = 0; i < edition.getFactoryCount(); i++) {

      IGObjectFactory factory = edition.getFactoryAt(i);

      if (factory.acceptInsertAction()) {
        Action a = new FactoryInsertAction(pEnv, edition, factory);
        toolbar.add(new SmallButton(a, mouseHandler));
      }

    }

    // ajout du bouton des ports
    PortVisibleAction paction = new PortVisibleAction(pEnv, edition);
    toolbar.add(new SmallButton(paction, mouseHandler));

    toolbar.addSeparator();

    // ajout du bouton de placement
    toolbar.add(new SmallButton(new SugiyamaHorizontalAction(pEnv), mouseHandler));
    toolbar.add(new SmallButton(new SugiyamaVerticalAction(pEnv), mouseHandler));

    // ajout du bouton SpringLayout
    SpringLayoutAction splaction = new SpringLayoutAction(pEnv, edition);
    toolbar.add(new SmallButton(splaction, mouseHandler));

    // ajout du scrollbar
    toolbar.addSeparator();
    ZoomSlider zoomSlider = new ZoomSlider(pEnv, edition);
    toolbar.add(zoomSlider);
    // Added as an Action, so the toolbar creates its button and no hover handler is attached to
    // it.
    toolbar.add(new ZoomResetAction(pEnv, edition));
    return toolbar;
  }

  /**
   * Same layout as createHToolBar without the two Sugiyama buttons, plus a local control button
   * only when withLocalControl is true.
   */
  public JToolBar createCGraphEditionToolBar(ITallatecProject pEnv, CGraphEdition edition, boolean withLocalControl) {
    JToolBar toolbar = new JToolBar();

    for (int i = 0; i < edition.getFactoryCount(); i++) {

      IGObjectFactory factory = edition.getFactoryAt(i);

      if (factory.acceptInsertAction()) {
        Action a = new FactoryInsertAction(pEnv, edition, factory);
        toolbar.add(new SmallButton(a, mouseHandler));
      }

    }

    // ajout du bouton des ports
    PortVisibleAction paction = new PortVisibleAction(pEnv, edition);
    toolbar.add(new SmallButton(paction, mouseHandler));

    toolbar.addSeparator();

    // ajout du bouton SpringLayout
    SpringLayoutAction splaction = new SpringLayoutAction(pEnv, edition);
    toolbar.add(new SmallButton(splaction, mouseHandler));

    // ajout du scrollbar
    toolbar.addSeparator();
    ZoomSlider zoomSlider = new ZoomSlider(pEnv, edition);
    toolbar.add(zoomSlider);
    toolbar.add(new ZoomResetAction(pEnv, edition));

    if (withLocalControl) {
      toolbar.addSeparator();
      toolbar.add(new JButton(new ControlLocalAction(pEnv, edition))).addMouseListener(mouseHandler);
    }


    return toolbar;
  }

  /**
   * Reacts only to events from AbstractButton sources; other components that get this handler
   * leave the label unchanged.
   */
  public class MouseHandler extends MouseAdapter {
    public void mouseExited(MouseEvent evt) {
      // Restores the same default text that mouseEntered uses for actions that are not
      // TallatecAction.
      if (evt.getSource() instanceof AbstractButton) {
        if (descriptionLabel != null)
          descriptionLabel.setText("TallaTec");
      }

    }

    public void mouseEntered(MouseEvent evt) {
      if (evt.getSource() instanceof AbstractButton) {
        if (descriptionLabel != null) {
          AbstractButton button = (AbstractButton) evt.getSource();

          Action action = button.getAction();

          // Buttons whose action is not a TallatecAction show the default text. The same text that
          // mouseExited restores.
          String message = "TallaTec";
          if (action != null && action instanceof TallatecAction) {
            message = ((TallatecAction) action).getLongDescription();
          }
          descriptionLabel.setText(message);
        }
      }
    }
  }

  /**************************************************************************************
   * IMPLEMENTATION OF POPUP INTERACTION WITH COGRAPHS
   *
   *
   **************************************************************************************/

  /** *
   * Creates the menu Edition, which is common to each kind of concretes
   *
   * @param pEnv
   * @param pt
   *            the position of the last click
   * @return JMenu the menu
   */
  public JMenu createMenuEdition(ITallatecProject pEnv, Point pt) {

    // The popup menu uses a smaller 11-point font, set on the menu and on each of the three items.
    Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
    JMenu m_edition = new JMenu("Edition");
    m_edition.setFont(menuFont);
    m_edition.setMnemonic('E');

    // The shared actions are refreshed each time the popup is built, so their enabled state
    // matches the project at that moment.
    cutAction.updateState();
    copyAction.updateState();
    pasteAction.updateState();
    // Since pasteAction is shared, this point stays set afterwards and also applies when paste is
    // triggered from the Edit menu or the toolbar.
    pasteAction.setInsertionPoint(pt);

    m_edition.add(cutAction).setFont(menuFont);
    m_edition.add(copyAction).setFont(menuFont);
    m_edition.add(pasteAction).setFont(menuFont);

    // Attaches the hover handler to the three items just added.
    addMouseListenerToMenu(m_edition);
    return m_edition;
  }


  protected JMenu createMenuFactory(final ITallatecProject pEnv) {

    final JMenu menu = new JMenu("Insert vertex");
    menu.setMnemonic('I');

    menu.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {

        menu.removeAll();
        // The menu bar has no click position, so a fixed point of (30, 30) is passed; rebuilding
        // on each opening makes the list follow whichever edition has focus at that moment.
        JMenuItem items[] = createInsertionMenuItems(pEnv, new Point(30, 30));
        for (int i = 0; i < items.length; i++) {
          menu.add(items[i]);
        }
      }

      public void menuCanceled(MenuEvent e) {
      }

      public void menuDeselected(MenuEvent e) {
      }
    });

    // The menu has no children yet, so this call adds nothing; the handler is added to the items
    // in createInsertionMenuItems instead.
    addMouseListenerToMenu(menu);
    return menu;
  }

  /**
   * Always returns a non-empty array: a single disabled placeholder when the focused edition is
   * null or not a JGraphEdition, or when no factory accepts insertion; otherwise one item per
   * accepting factory in index order, each with the hover handler.
   */
  protected JMenuItem[] createInsertionMenuItems(ITallatecProject pEnv, Point pt) {
    JMenuItem[] items = (JMenuItem[]) null;
    Edition edition = pEnv.getViewHandler().getFocusedEdition();
    if (edition == null || (!(edition instanceof JGraphEdition))) {
      JMenuItem item = new JMenuItem("no graph edited");
      item.setEnabled(false);
      items = new JMenuItem[1];
      items[0] = item;
      return items;
    } else {
      JGraphEdition gedition = (JGraphEdition) edition;
      Vector v = new Vector();
      for (int i = 0; i < gedition.getFactoryCount(); i++) {
        IGObjectFactory factory = gedition.getFactoryAt(i);
        if (factory.acceptInsertAction()) {
          // This constructor takes the factory and the point but no edition, unlike the toolbar
          // buttons, which pass the edition.
          Action a = new FactoryInsertAction(pEnv, factory, pt);
          v.addElement(a);
        }
      }
      if (v.size() == 0) {
        JMenuItem item = new JMenuItem("no insertion available");
        item.setEnabled(false);
        items = new JMenuItem[1];
        items[0] = item;
        return items;
      } else {
        items = new JMenuItem[v.size()];
        for (int i = 0; i < v.size(); i++) {
          JMenuItem item = new JMenuItem((Action) v.elementAt(i));
          items[i] = item;
          item.addMouseListener(mouseHandler);
        }
        return items;
      }
    }
  }

  ////////////////////////////
  // utility methods
  ////////////////////////////

  private void addMouseListenerToMenu(JMenu menu) {
    // Recursive: a JMenu is also a JMenuItem, so a submenu gets the handler itself and is then
    // searched for its own children. Only children present at the time of the call are reached.
    for (int j = 0; j < menu.getMenuComponentCount(); j++) {
      Component c = menu.getMenuComponent(j);
      if (c instanceof JMenuItem)
        ((JMenuItem) c).addMouseListener(mouseHandler);
      if (c instanceof JMenu)
        addMouseListenerToMenu((JMenu) c);
    }
  }

  /**
   * This calls updateState on every item in the menu whose action is a TallatecAction.
   */
  protected void updateStateOfMenu(JMenu menu) {
    // Walks submenus recursively in the same way; items whose action is null or not a
    // TallatecAction are skipped by the instanceof test.
    for (int j = 0; j < menu.getMenuComponentCount(); j++) {
      Component comp = menu.getMenuComponent(j);
      if (comp instanceof JMenuItem) {
        Action a = ((JMenuItem) comp).getAction();
        if (a instanceof TallatecAction) {
          ((TallatecAction) a).updateState();
        }
      }
      if (comp instanceof JMenu) {
        updateStateOfMenu((JMenu) comp);
      }
    }
  }

  /**
   * Covers only the stored main menu bar and main toolbar, looking at the toolbar's direct
   * children; edition toolbars and popup menus are not refreshed here.
   */
  public void updateActionState() {

    if (mainMenuBar != null) {
      for (int i = 0; i < mainMenuBar.getMenuCount(); i++) {
        JMenu menu = mainMenuBar.getMenu(i);
        updateStateOfMenu(menu);
      }
    }

    if (mainToolBar != null) {
      for (int i = 0; i < mainToolBar.getComponentCount(); i++) {
        Component comp = mainToolBar.getComponent(i);
        // Buttons with no action fail the instanceof test and are left as they are.
        if (comp instanceof JButton) {
          Action a = ((JButton) comp).getAction();
          if (a instanceof TallatecAction) {
            ((TallatecAction) a).updateState();
          }
        }

        if (comp instanceof SelectLanguageComboBox) {
          ((SelectLanguageComboBox) comp).updateState();
        }
      }
    }
  }
}
