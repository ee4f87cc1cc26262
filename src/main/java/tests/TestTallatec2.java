/*
 * Exercises B's clone, then reads the file named by args[0] with CogxmlReader, builds a vocabulary
 * from the root's direct support child and a knowledge base from the root, both in "en", and
 * prints every fact, pattern and rule with its set. Any exception is caught and printed as a stack
 * trace.
 */
package tests;

import fr.prineno.rcr.tallatec2.kernel.io.CogxmlReader;
import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;

import java.io.File;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TestTallatec2 {

	public static void main(String[] args) {
			

		try 
		{

			B b = new B();
			b.b *= 2;
			B b2 = (B) b.clone();
			// b.b goes from 2 to 4 before the clone and to 8 after it.
			b.b *= 2;
			b.aClassA.a *= 3;
			b2.aClassA.a *= 5;
			b2.s = "titi";
			System.out.println("b.s="+b.s+" b2.s="+b2.s);
			System.out.println("b.nc==b2.nc ? "+(B.nc==B.nc)+" b.b="+b.b+" b2.b="+b2.b+" b.aClassA.a="+b.aClassA.a+" b2.aClassA.a="+b2.aClassA.a);
		
			// With no arguments args[0] throws, which the catch below prints.
			Document doc = CogxmlReader.read(new File(args[0]));
			Element racine = CogxmlReader.getRootElement(doc);
			
			
			// only a support section directly under the root element counts
			NodeList ln = racine.getElementsByTagName("support");
			Element support = null;
			// If several direct support children exist, the last one wins.
			for (int i = 0; i < ln.getLength(); i++)
			{
				if (((Element) ln.item(i)).getParentNode() == racine)
					support = (Element) ln.item(i);
			}
			if (support != null)
			{
				Vocabulary voc = CogxmlReader.buildVocabulary(support, true, "en");
				KnowledgeBase kb = CogxmlReader.buildKB(racine, voc, "en", true);
				
				Iterator<CGraph> it = kb.iteratorFacts();
				while (it.hasNext())
				{
					CGraph g = it.next();
					System.out.println("graph "+g.getName()+" set= "+g.getSet());
				}
				it = kb.iteratorPatterns();
				while (it.hasNext())
				{
					CGraph g = it.next();
					System.out.println("pattern "+g.getName()+" set= "+g.getSet());
				}
				Iterator<CGraph> itr = kb.IteratorRules();
				while (itr.hasNext())
				{
					// IteratorRules yields CGraph, so each element is cast to Rule.
					Rule g = (Rule) itr.next();
					System.out.println("rule "+g.toString()+" set= "+g.getSet());
				}
			}
			else
			{
				throw new Exception("No support section");
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}
