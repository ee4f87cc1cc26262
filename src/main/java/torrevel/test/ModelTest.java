/*
 * Loads the generated package singleton and prints everything it contains, then builds a dynamic
 * package with one class that has a string attribute and extends the static Collection class,
 * prints that package's contents, and finally prints the annotations of the static Entity
 * classifier.
 */
package torrevel.test;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

import torrevel.TorrevelPackage;

public class ModelTest {

    public static void main(String[] args) {
        // init the model package
    	TorrevelPackage thePackage = TorrevelPackage.eINSTANCE;

        // access to packages
        TreeIterator it = thePackage.eAllContents();
        
        System.out.println("My 'static' Package all contents: ");
        while (it.hasNext()) {
            System.out.println(it.next().toString());
        }

        // creating a new package
        EcoreFactory aFac = EcoreFactory.eINSTANCE;
        EClass meshCollCls = aFac.createEClass();
        meshCollCls.setName("MeshCollection");
        EAttribute copyright = aFac.createEAttribute();
        copyright.setName("copyright");
        // EString from the Ecore package gives the attribute java.lang.String values.
        copyright.setEType(EcorePackage.eINSTANCE.getEString());
        meshCollCls.getEStructuralFeatures().add(copyright);

        EPackage myPackage = aFac.createEPackage();
        myPackage.setName("torrevel.mesh");
        myPackage.setNsURI("http://models.example/torrevel/mesh");
        myPackage.setNsPrefix("mesh");
        
        myPackage.getEClassifiers().add(meshCollCls);
        // The supertype is a reference, not containment, so the later walk of myPackage does not
        // reach Collection or its features.
        meshCollCls.getESuperTypes().add(thePackage.getCollection());

        System.out.println("\nMy 'Mesh' Package all contents: ");
        // A new iterator is needed because the first loop used up the old one.
        it = myPackage.eAllContents();
        while (it.hasNext()) {
            System.out.println(it.next().toString());
        }
        
        // test of annotation support
        EClassifier classifier = thePackage.getEClassifier("Entity");
        // getEClassifier returns null when no classifier has this name, and this call would then
        // throw.
        EList annots = classifier.getEAnnotations();
        System.out.println("\nAnnotations of 'Entity' static class: \n" + annots);
    }
}
