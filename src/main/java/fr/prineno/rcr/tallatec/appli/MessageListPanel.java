/*
 * Lists messages typed ERROR, WARNING or INFO, each tied either to a graph or to a vocabulary
 * hierarchy number. The addMessage overloads wrap their input in ErrorMessage entries and append
 * them to listModel, which jList displays. Selecting an entry asks EditorManager to select the
 * matching editor and highlights the entry's concerned objects in hcolor. A right click opens a
 * popup that opens the editor and highlights the objects, and it also offers the entry's own
 * action. ErrorMessageRenderer picks each row's icon and text color from the message type, and
 * losing focus removes the highlight.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A MessageListPanel handles an error message list.
 */
public class MessageListPanel extends JPanel {
	/**
	 * Color used for highlighting in both the selection handler and the popup's "Show it on graph"
	 * action.
	 */
	protected Color hcolor;

	protected Font menuFont = new Font("SansSerif", Font.PLAIN, 11);

	/**
	 * Type codes read by the renderer; any other value gets no icon and the list's foreground
	 * color.
	 */
	public static final int ERROR = 0;

	public static final int WARNING = 1;

	public static final int INFO = 2;

	Vector messages = new Vector();

	/**
	 * listModel is the only store of displayed messages: every addMessage appends to it and
	 * clearMessages empties it.
	 */
	protected DefaultListModel listModel = new DefaultListModel();

	protected JList jList = new JList(listModel);

	/**
	 * constructs a MessageListPanel with all highlighted objects in red.
	 */
	public MessageListPanel() {
		this(Color.red);
	}

	/**
	 * constructs a MessageListPanel that highlight concerned object in the
	 * given color.
	 */
	public MessageListPanel(Color highlight_color) {
		hcolor = highlight_color;

		this.setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane();
		this.add(scrollPane, BorderLayout.CENTER);

		scrollPane.setViewportView(jList);

		// When the panel loses focus, the highlight in the current editor, if any, is cleared.
		this.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				TallaTecEditor editor = EditorManager.instance().getCurrentEditor();
				if (editor != null) {
					editor.unHighlight();
				}
			}
		});

		jList.setCellRenderer(new ErrorMessageRenderer());

		// Single selection guarantees that getSelectedValue() returns the one entry that the
		// handlers act on.
		jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jList.addListSelectionListener(new ListSelectionListener() {
			/**
			 * 
			 * called when the selected item change -> show the corresponding
			 * element.
			 */
			public void valueChanged(ListSelectionEvent e) {
				ErrorMessage errmsg = (ErrorMessage) jList.getSelectedValue();
				if (errmsg == null) {
					return;
				}
				boolean edited = false;
				// A hierarchy entry has num_hierarchy >= 0, while a graph entry keeps the default
				// -1; for example, ErrorMessage(2, ...) leads to selectHierarchyEditor(2).
				if (errmsg.num_hierarchy >= 0) {
					edited = EditorManager.instance().selectHierarchyEditor(errmsg.num_hierarchy);
				} else {
					edited = EditorManager.instance().selectGraphEditor(errmsg.graph);
				}

				// Objects are highlighted only when the editor could be selected and the entry has
				// a list of objects.
				if (edited && errmsg.concerned_objs != null) {
					EditorManager.instance().getCurrentEditor().highlight(errmsg.concerned_objs, hcolor);
				}
			}
		});

		jList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (jList.getSelectedIndex() < 0) {
					return;
				}
				if (!SwingUtilities.isRightMouseButton(e)) {
					if (e.isPopupTrigger()) {
					}
				}
			}

			/**
			 * Called when the user called the popup menu in the list.
			 */
			public void mouseReleased(MouseEvent e) {
				if (jList.getSelectedIndex() < 0) {
					return;
				}
				// The popup opens on a single click with the right button, or on whatever the
				// platform treats as a popup trigger.
				if (e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
					JPopupMenu menu = new JPopupMenu();

					menu.add(new AbstractAction("Show it on graph", null) {
						public void actionPerformed(ActionEvent evt) {
							ErrorMessage errmsg = (ErrorMessage) jList.getSelectedValue();
							TallaTecEditor editor = null;
							if (errmsg.num_hierarchy >= 0) {
								// Unlike the selection handler, this goes through
								// editHierarchy/editGraph and highlights in the editor returned,
								// skipping the highlight when none comes back.
								editor = EditorManager.instance().editHierarchy(errmsg.num_hierarchy, true, null);
							} else {
								editor = EditorManager.instance().editGraph(errmsg.graph, true);
							}
							if (editor != null) {
								editor.highlight(errmsg.concerned_objs, hcolor);
							}
						}
					}).setFont(menuFont);

					menu.addSeparator();
					// The selection is read again to add the entry's own action after the
					// separator, and only when that action is not null.
					ErrorMessage errmsg = (ErrorMessage) jList.getSelectedValue();
					Action action = errmsg.getAction();
					if (action != null) {
						menu.add(action).setFont(menuFont);
					}

					menu.show(jList, e.getX(), e.getY());
				}
			}

		});
	}

	/**
	 * 
	 * adds an error message.
	 */
	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Action action) {
		listModel.addElement(new ErrorMessage(graph, concerned_objs, message_type, message, action));
	}

	/**
	 * 
	 * adds the messages of a property.
	 */
	public void addMessage(CGObject graph, Vector concerned_objs,
			CGObjectProperty property, Action action) {
		// One list entry is added for each message the property holds; a property with no messages
		// adds nothing.
		for (int i = 0; i < property.getMessageCount(); i++) {
			CGObjectProperty.CGObjectPropertyMessage m = property.getMessage(i);
			// if no list of objects is given, the concerned objects of the
			// message are used.
			Vector objs = concerned_objs;
			if (objs == null) {
				objs = m.concerned_objs;
			}
			// For a graph with id "g1" the text becomes "graph g1: " followed by the message; with
			// a null graph it becomes "graph " followed by the message.
			String graphLabel = "";
			if (graph != null) {
				graphLabel = graph.getId() + ": ";
			}
			listModel.addElement(new ErrorMessage(graph, objs, m.err_type, "graph " + graphLabel + m.str, action));
		}
	}

	/**
	 * 
	 * adds the messages of a property concerned by a hierarchy.
	 */
	public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Action action) {
		for (int i = 0; i < property.getMessageCount(); i++) {
			CGObjectProperty.CGObjectPropertyMessage m = property.getMessage(i);
			// if no list of objects is given, the concerned objects of the
			// message are used.
			Vector objs = concerned_objs;
			if (objs == null) {
				objs = m.concerned_objs;
			}

			// Hierarchy messages are prefixed with "vocabulary: ", and the hierarchy number is
			// kept so that selection routes to the hierarchy editor.
			listModel.addElement(new ErrorMessage(num_hierarchy, objs, m.err_type, "vocabulary: " + m.str, action));
		}

	}

	/**
	 * 
	 * adds an error message concerned by a hierarchy.
	 */
	public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Action action) {
		// Unlike the property overloads, this adds the message text as given, with no prefix.
		listModel.addElement(new ErrorMessage(num_hierarchy, concerned_objs, message_type, message, action));

	}

	/**
	 * 
	 * clears the error message list.
	 */
	public void clearMessages() {
		listModel.removeAllElements();
	}

	// this class handles one error message
	public final class ErrorMessage {
		/**
		 * -1 marks an entry as graph-related; only the hierarchy constructor sets a value of 0 or
		 * more.
		 */
		private int num_hierarchy = -1;

		private Vector concerned_objs = null;

		private CGObject graph = null;

		private String message = null;

		private int message_type = ERROR;

		private Action action = null;

		/**
		 * constructs a new error message.
		 */
		public ErrorMessage(CGObject graph, Vector concerned_objs, int message_type, String msg, Action action) {
			message = msg;
			this.message_type = message_type;
			this.concerned_objs = concerned_objs;
			this.graph = graph;
			this.action = action;
		}

		/**
		 * constructs a new error message concerned by a hierarchy.
		 */
		public ErrorMessage(int num_hierarchy, Vector concerned_objs, int message_type, String msg, Action action) {
			message = msg;
			this.message_type = message_type;
			this.concerned_objs = concerned_objs;
			this.num_hierarchy = num_hierarchy;
			this.action = action;
		}

		/**
		 * returns the error type.
		 */
		public int getMessageType() {
			return message_type;
		}

		/**
		 * returns the string describing the error.
		 */
		public String getMessage() {
			return message;
		}

		public Action getAction() {
			return action;
		}
	}

	// this class handles error message cell rendering.
	protected class ErrorMessageRenderer extends JLabel implements ListCellRenderer {
		/**
		 * Stores the state from the last renderer call so that paint() can choose the background
		 * color.
		 */
		protected boolean selected;

		/**
		 * Icons are loaded relative to TallaTecEditor's class, once per renderer instance.
		 */
		final ImageIcon error_icon = new ImageIcon(TallaTecEditor.class.getResource("resources/error.gif"));

		final ImageIcon warning_icon = new ImageIcon(TallaTecEditor.class.getResource("resources/warn.gif"));

		final ImageIcon info_icon = new ImageIcon(TallaTecEditor.class.getResource("resources/info.gif"));

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			ErrorMessage error_message = (ErrorMessage) value;
			setText(error_message.getMessage());
			// Every type uses the same font, so only the icon differs in this switch.
			switch (error_message.getMessageType()) {
			case ERROR:
				setIcon(error_icon);
				setFont(new Font("Dialog", Font.PLAIN, 12));
				break;
			case WARNING:
				setIcon(warning_icon);
				setFont(new Font("Dialog", Font.PLAIN, 12));
				break;
			case INFO:
				setIcon(info_icon);
				setFont(new Font("Dialog", Font.PLAIN, 12));
				break;
			default:
				setIcon(null);
				setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			// Selected rows draw white text on the dark gray background that paint() fills.
			if (isSelected) {
				setForeground(Color.white);
			} else {
				switch (error_message.getMessageType()) {
				case ERROR:
					setForeground(Color.red);
					break;
				case WARNING:
					setForeground(Color.orange);
					break;
				case INFO:
					setForeground(Color.black);
					break;
				default:
					setForeground(list.getForeground());
				}
			}
			selected = isSelected;
			return this;
		}

		public void paint(Graphics g) {
			Icon currentIcon = getIcon();

			Color bColor;
			if (selected) {
				bColor = Color.darkGray;
			} else {
				bColor = Color.white;
			}
			g.setColor(bColor);

			// When an icon is shown, the fill starts after the icon and the gap, so only the text
			// area is colored; a 16-pixel icon with a 4-pixel gap starts the fill at x = 20.
			if (currentIcon != null && getText() != null) {
				int offset = (currentIcon.getIconWidth() + getIconTextGap());

				g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			} else {
				g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
			// The label's normal painting draws the icon and the text over the fill.
			super.paint(g);
		}
	}

	/**
	 * The count comes from listModel, so it reflects every message added since the last
	 * clearMessages().
	 */
	public int getMessageCount() {
		return listModel.getSize();
	}
}
