/*
 * Builds one timeline row: a composite with a 150 px left margin and a 15 px height hint, holding
 * an inner filling composite with a 12 px right margin. That inner composite holds a single
 * TSControl for the given structure and collection. The TSControl receives its parent CollControl
 * and the parent's current child count as its index, and clean forwards to it.
 */
package fr.dorrinia.ana.gen.timeline.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import torrevel.Collection;
import torrevel.TemporalStructure;

public class TSContainer extends CleanableComposite {

	Composite composite = null;
	TSControl line = null;

	public TSContainer(CollControl parent, int style, TemporalStructure tempStr, Collection collection) {
		super(parent, style);
		initialize();
		// The row's own layout is set first. The index passed to the line is the parent's
		// childrenCtrls size at this moment.
		createSegmentsLine(tempStr, collection, parent);
	}

	private void initialize() {
		GridLayout gl = new GridLayout();
		gl.marginLeft = 150;
		gl.horizontalSpacing = 2;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0; 
		gl.marginHeight = 0;
		this.setLayout(gl);

		GridData gd = new GridData();
		gd.heightHint = 15;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		this.setLayoutData(gd);
	}

	@Override
	public void clean() {
		line.clean();
	}

	void createSegmentsLine(TemporalStructure tempStr, Collection collection, CollControl parentColl) {
		/** Create composite **/
		composite = new Composite(this, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginRight = 12;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0; 
		gl.marginHeight = 0;
		composite.setLayout(gl);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);

		line = new TSControl(composite, SWT.NONE, tempStr, collection, false, false);
		line.setParentInfo(parentColl, parentColl.childrenCtrls.size());
	}
}
