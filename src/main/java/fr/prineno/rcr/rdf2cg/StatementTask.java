/*
 * Abstract link in a chain of statement handlers: subclasses implement process and may call
 * continueProcess to pass the statement on, and the chain ends where no successor is set.
 */
package fr.prineno.rcr.rdf2cg;

import com.hp.hpl.jena.rdf.model.Statement;

public abstract class StatementTask {
	protected StatementTask successor;
	
	public StatementTask() {
		this.successor = null;
	}
	
	public StatementTask(StatementTask successor) {
		this.successor = successor;
	}
	
	public void setSuccessor(StatementTask successor) {
		this.successor = successor;
	}
	
	public void continueProcess(Statement stmt) throws Exception {
		if (successor != null) {
			successor.process(stmt);
		}
	}
	
	protected abstract void process(Statement stmt) throws Exception; 

}
