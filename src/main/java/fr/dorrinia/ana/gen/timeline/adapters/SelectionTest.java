/*
 * Implements a JFace selection provider that only prints a trace line for each call and keeps no
 * listener or selection state. getSelection is the one method with behaviour: it returns a
 * one-element structured selection wrapping a bordered SWT button held in a lazily created shell.
 */
package fr.dorrinia.ana.gen.timeline.adapters;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class SelectionTest implements ISelectionProvider {

	private Button b;

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// The listener is printed and never stored, so no selection-change event can ever reach
		// it.
		System.out.println("-> SelectionTest.addSelectionChangedListener() "+listener);
	}

	@Override
	public ISelection getSelection() {
		System.out.println("-> SelectionTest.getSelection() ");
		// The Shell and Button are built on the first call and reused, so every returned
		// selection wraps the same widget.
		if (b == null || b.isDisposed()) {
			Shell shell = new Shell();
			b = new Button(shell, SWT.BORDER);
		}
		StructuredSelection selection = new StructuredSelection(b);
		return selection;
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		System.out.println("-> SelectionTest.removeSelectionChangedListener() "+listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		System.out.println("-> SelectionTest.setSelection() ");
	}

}
