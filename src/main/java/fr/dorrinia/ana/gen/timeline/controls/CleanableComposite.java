/*
 * Abstract SWT composite adding a clean() hook that each concrete subclass must implement.
 */
package fr.dorrinia.ana.gen.timeline.controls;

import org.eclipse.swt.widgets.Composite;

public abstract class CleanableComposite extends Composite {

	public CleanableComposite(Composite parent, int style) {
		super(parent, style);
	}
	
	public abstract void clean();
}
