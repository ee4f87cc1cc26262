package fr.prineno.rcr.tallatec2.ui.project;

import java.awt.Frame;
import java.util.ArrayList;

/**
 * 
 * Keeps track of the open project environments and of the current one.
 * 
 * Notably, the current project - maintained by this class - is the project for which actions are performed (through the
 * <code>Action</code> class).
 * 
 *
 */
public class ProjectManager {

    /**
     * Created lazily on the first call to instance() and shared afterwards.
     */
    private static ProjectManager _instance = null;

    private ArrayList<ITallatecProject> projects = new ArrayList<>();

    /**
     * -1 means that no project is current. Both getters then return null.
     */
    private int currentEnv = -1;

    private ProjectManager() {
    }

    public static ProjectManager instance() {
        if (_instance == null) {
            _instance = new ProjectManager();
        }
        return _instance;
    }

    public Frame getFrame() {
        if (currentEnv < 0) {
            return null;
        }
        return getCurrentEnvironment().getFrame();
    }

    public ITallatecProject getCurrentEnvironment() {
        if (currentEnv < 0) {
            return null;
        }
        return projects.get(currentEnv);
    }

    /**
     * Registering and selecting are one step: an unknown project is appended and becomes current.
     * Lookup uses equals. The shown code never removes projects.
     */
    public void setCurrentEnvironment(ITallatecProject currentEnvironment) {
        currentEnv = projects.indexOf(currentEnvironment);
        if (currentEnv < 0) {
            projects.add(currentEnvironment);
            currentEnv = projects.size() - 1;
        }

    }

}
