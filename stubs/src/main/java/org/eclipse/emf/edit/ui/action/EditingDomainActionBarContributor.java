/*
 * Local stand-in for the class of the same name in EMF's edit.ui plug-in, which no package
 * registry serves; not the real product. Only what the Indexing Studio calls: the contributor of an
 * editor that has an editing domain; while that editor is active, the workbench's Undo and Redo
 * run its domain's command stack.
 */
package org.eclipse.emf.edit.ui.action;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

public class EditingDomainActionBarContributor extends EditorActionBarContributor {
	protected IEditorPart activeEditor;

	protected final Action undoAction = new Action("Undo") {
		public void run() {
			CommandStack stack = commandStack();
			if (stack != null && stack.canUndo())
				stack.undo();
		}
	};

	protected final Action redoAction = new Action("Redo") {
		public void run() {
			CommandStack stack = commandStack();
			if (stack != null && stack.canRedo())
				stack.redo();
		}
	};

	private CommandStack commandStack() {
		return activeEditor instanceof IEditingDomainProvider
				? ((IEditingDomainProvider) activeEditor).getEditingDomain().getCommandStack() : null;
	}

	@Override
	public void setActiveEditor(IEditorPart part) {
		activeEditor = part;
		getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
		getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
		getActionBars().updateActionBars();
	}
}
