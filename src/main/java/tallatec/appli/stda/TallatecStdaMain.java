package tallatec.appli.stda;

import fr.prineno.rcr.tallatec2.ui.action.project.ExitAction;
import fr.prineno.rcr.tallatec2.ui.project.DefaultActionFactory;
import fr.prineno.rcr.tallatec2.ui.project.ProjectManager;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts TallaTec 1.1b: the frame with its menus, its toolbar and its docked views, on a project
 * that the New and Open actions fill.
 */
public class TallatecStdaMain {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createFrame().setVisible(true);
            }
        });
    }

    /**
     * Builds the frame of the program, to be run on the event thread; closing the frame asks to
     * save the project, then ends the program.
     */
    public static JFrame createFrame() {
        ViewManager vm = new ViewManager();
        DefaultActionFactory af = new DefaultActionFactory(vm.getDescriptionLabel());
        StdaProjectEnvironment project = new StdaProjectEnvironment(af, vm);
        ProjectManager.instance().setCurrentEnvironment(project);

        JFrame frame = vm.getFrame();
        frame.setJMenuBar(af.createMainMenu(project));
        frame.getContentPane().add(af.createMainToolBar(project), BorderLayout.NORTH);
        frame.getContentPane().add(vm.getMainComponent(), BorderLayout.CENTER);
        af.notifyFrame(frame);

        // With no project loaded yet, the views show how to create or open one.
        project.updateProjectViews();
        project.updateActions();

        final ExitAction exitAction = new ExitAction(project);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exitAction.actionPerformed(null);
            }
        });
        frame.setSize(1100, 800);
        frame.setLocationRelativeTo(null);
        return frame;
    }
}
