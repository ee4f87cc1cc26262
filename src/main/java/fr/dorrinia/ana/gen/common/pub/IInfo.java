package fr.dorrinia.ana.gen.common.pub;

/**
 * The information line where plug-ins show messages and errors to the user.
 */
public interface IInfo {
	public void clear();
	public void displayMessage(String message);
	public void displayError(String error);
}
