/*
 * Command-line tool that converts one or more RDF files into a knowledge base and writes it in
 * cogxml. main parses the options with commons-cli, then either loads an existing knowledge base
 * or creates an empty one. For each input file it reads a Jena model and passes every statement to
 * a converter chosen by the mode option. It then calls terminate, can split the named fact graph
 * into its components, and writes the knowledge base out. One KnowledgeBase is shared by all input
 * files, so later files add to what earlier files produced.
 */
package fr.prineno.rcr.rdf2cg;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.FileManager;

import fr.prineno.rcr.tallatec2.kernel.io.CogxmlReader;
import fr.prineno.rcr.tallatec2.kernel.io.CogxmlWriter;
import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RDF2CG {
	  
	public void load(Model model, ClassicRDF2CG conv) {
	}

	public static void main(String[] args) {
	    
		// create the command line parser
	    CommandLineParser parser = new PosixParser();
	    	    
	    // Collects every switch; when a required option (-i or -o) is missing, parse throws
	    // ParseException, which the catch at the end handles by printing usage.
	    Options options = new Options();
	    
	    // OptionBuilder keeps its settings in static state: each group of calls configures the
	    // next option, and create() builds it and resets the builder, so the calls must stay
	    // grouped ahead of their create.
	    OptionBuilder.withArgName("file");
	    OptionBuilder.hasArgs(1);
	    OptionBuilder.withLongOpt("cogxmlFile");
	    OptionBuilder.withDescription("the base cogxml file where new knowledge is imported. " +
	    								"Otherwise a new knowledge base is created.");
	    options.addOption(OptionBuilder.create('c'));
	    
	    OptionBuilder.withArgName("code");
	    OptionBuilder.hasArgs(1);
	    OptionBuilder.withLongOpt("lang");
	    OptionBuilder.withDescription("set default language of input files. Code ISO 639-x");
	    options.addOption(OptionBuilder.create('l'));
	    
	    OptionBuilder.withArgName("conversion mode");
	    OptionBuilder.hasArgs(1);
	    OptionBuilder.withLongOpt("mode");
	    OptionBuilder.withDescription("set conversion mode \"d\" or \"jf\" Default is \"d\".");
	    options.addOption(OptionBuilder.create('m'));
	    	    
	    OptionBuilder.withArgName("rdfs file");
	    OptionBuilder.hasArgs();
	    OptionBuilder.isRequired();
	    // With the comma separator, "-i a.rdf,b.rdf" gives two values, kept in the order given.
	    OptionBuilder.withValueSeparator(',');
	    OptionBuilder.withLongOpt("inputFile");
	    OptionBuilder.withDescription( "a file or a list of files to parse, note that list order is respected" );
	    options.addOption(OptionBuilder.create('i'));	    
	    
	    OptionBuilder.withArgName("cogxml file");
	    OptionBuilder.hasArgs();
	    OptionBuilder.isRequired();
	    OptionBuilder.withValueSeparator(',');
	    OptionBuilder.withLongOpt("outputFile");
	    OptionBuilder.withDescription( "the cogxml file where resulting knowledge base is written." );
	    options.addOption(OptionBuilder.create('o'));
	    	    
	    OptionBuilder.withArgName("graph_name");
	    OptionBuilder.hasArgs(1);
	    OptionBuilder.withLongOpt("graphName");
	    OptionBuilder.withDescription( "this parameter is used to name the graph in resulting knowledge base, " +
	    		"if the graph is splitted into several graphs, it is used as prefix to name them." +
	    		" Default value is \"_g\"" );
	    options.addOption(OptionBuilder.create('g'));
	    
	    
	    // No hasArg call here, so -s is a plain flag that takes no value.
	    OptionBuilder.withLongOpt("split");
	    OptionBuilder.withDescription( "each connected component of the graph is " +
	    		"saved in separate graphs");
	    options.addOption(OptionBuilder.create('s'));
	    
	    options.addOption( "rdfLang", true, "force rdf format. Otherwise format depends on file termination. Predefined values are \"RDF/XML\", \"N-TRIPLE\", \"TURTLE\" (or \"TTL\") and \"N3\"." );
	    // Format used when rdfLang is not given and no file suffix is recognised below.
	    String rdfLang = "RDF/XML";
	    
	    String prefixGraphName = "_g";
        String[] inputFiles = (String [])null;
		String cogxmlFile = null;
		String outFile =  null;
		String default_lang = "en";
		String mode_conversion = "d";
		
		KnowledgeBase kb =  null;
				
	    try {
            CommandLine line = parser.parse( options, args );
            
            if (line.hasOption( 'l' )) {
            	default_lang = line.getOptionValue('l');
            }
            
            if (line.hasOption( 'm' )) {
            	mode_conversion = line.getOptionValue('m');
            }
                                             
            // inputFile is required, so after a successful parse inputFiles is never null.
            if (line.hasOption( "inputFile" )) {
               inputFiles = line.getOptionValues( "inputFile" );                      
            }	              
            
            if( line.hasOption( 'o' ) ) {                 
              outFile = line.getOptionValue('o');
              // The suffix is added only when the name has no dot: "out" becomes "out.cogxml",
              // while "out.xml" is kept as given.
              if (outFile.indexOf('.') < 0 && !outFile.toLowerCase().endsWith(".cogxml")) {
            	  outFile += ".cogxml";
              }
            }                        
            
            if( line.hasOption( 'g' ) ) {                 
            	prefixGraphName = line.getOptionValue('g');
            }
            boolean split = line.hasOption('s');
            
            if( line.hasOption( 'c' ) ) {
            	String kbFileName = line.getOptionValue('c');
            	 // load an existing KB
                Document cogxmlDoc = CogxmlReader.read(new File(kbFileName));
                 
                 // build the vocabulary of the KB
                 Element root = CogxmlReader.getRootElement(cogxmlDoc);
                 // getElementsByTagName searches at every depth, so the loop keeps only support
                 // elements that are direct children of root; if there are several, the last one
                 // wins.
                 NodeList list = root.getElementsByTagName("support");
                 Element support = null;
                 for (int i = 0; i < list.getLength(); i++) {
					if (((Element)list.item(i)).getParentNode() == root) {
						support = (Element)list.item(i);
					}
				}
                 
                 if (support != null) {
	                 // The vocabulary is read with the fixed code "en", while the knowledge base
	                 // is built with default_lang.
	                 Vocabulary voc = CogxmlReader.buildVocabulary(support, true, "en");
	                 kb = CogxmlReader.buildKB(root, voc, default_lang, true);
                 } else {
                	 throw new Exception("No support section in cogxml file " + kbFileName);
                 }
            } else {
               // Without -c, conversion starts from an empty vocabulary and an empty knowledge
               // base.
               kb = new KnowledgeBase(new Vocabulary("my vocabulary", false));
            }
            
            if (!line.hasOption("rdfLang")) {
                // One format is chosen for all files: each name ending in .nt or .n3 overrides the
                // earlier choice, so with "a.nt,b.n3" every file is read as N3, and any other
                // ending leaves RDF/XML.
                for (String ifile : inputFiles) {
        	        if (ifile.toLowerCase().endsWith(".nt")) {
        	        	rdfLang = "N-TRIPLE";
        	        } else if (ifile.toLowerCase().endsWith(".n3")) {
        	        	rdfLang = "N3";
        	        }
                }
            } else {
            	rdfLang = line.getOptionValue("rdfLang");
            }
            
            // parse rdf files
            for (String ifile : inputFiles) {
            	System.out.println(new StringBuilder("reading ").append(ifile).append(" with ").append(rdfLang).toString());
            	// Each file gets a fresh Model but the same kb, so converted knowledge builds up
            	// across files.
            	Model model = ModelFactory.createDefaultModel();
            	
            	InputStream in = FileManager.get().open(ifile);
    	        
                try {
                    model.read(in, "", rdfLang);
                } finally {
                    // The stream is closed in finally even when read throws; the null check skips
                    // closing when open returned nothing.
                    if (in != null) {
                        in.close();
                    }
                }
    	        Environment env = new Environment(kb, default_lang, prefixGraphName, model); 
                
                // Mode "jf", in any letter case, picks JF_RDF2CG; any other value, including the
                // default "d", picks ClassicRDF2CG, and both get this file's Environment.
                IConverter conv = 
                	mode_conversion.equalsIgnoreCase("jf")
                	? new JF_RDF2CG(env)
                	: new ClassicRDF2CG(env);                	    	
    		            
	            StmtIterator sit = model.listStatements();
	            
	            while(sit.hasNext()) {
	            	Statement stmt = sit.next();
	            	// A failing statement is reported and skipped, so one bad triple does not stop
	            	// the rest of the file.
	            	try {
	            	  conv.process(stmt);
	            	} catch (Exception e) {
	            		System.out.println(new StringBuilder("Error with statement: ").append(stmt).append("\n").append(e.getMessage()).toString());
	            		e.printStackTrace();
	            	}
	            			            			            	
	            }
	            
	            // Runs once per file, after every statement of that file has gone through process.
	            conv.terminate();
	            
	            // After the optional split, the whole knowledge base is written to outFile at the
	            // end of every input file, so the file is rewritten each time and the last write
	            // holds the results of all files.
	            if (split) {
	                // Only the fact graph named by the prefix is split; if it is absent or yields
	                // a single component, the knowledge base is left unchanged.
	                CGraph mainGraph = kb.getFactGraph(prefixGraphName);
	                if (mainGraph != null) {
	                	CGraph[] splitted = mainGraph.split(prefixGraphName);
	                	if (splitted.length > 1) {
	                		// The original graph is removed before its components are added, so
	                		// its content does not appear twice.
	                		kb.delete(mainGraph);
	                		for (CGraph newGraph : splitted) {
	    	                	kb.addGraph(newGraph);
	    	                }
	                		
	                	}
	                }
                } 
                // write the KB into a file
	              CogxmlWriter.write(new File(outFile), kb, default_lang);
	            model.listObjects();
            }

       }
       catch( ParseException exp ) {
            // Parse errors, including a missing required option, print the message and usage for
            // all defined options.
            System.out.println( "Unexpected exception:" + exp.getMessage() );            
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp( "RDF2CG", options );
       } catch(Exception e) {
    	   // Any other failure, such as a cogxml file without a support section, ends the run
    	   // after printing its trace, and remaining input files are not read.
    	   System.out.println("error " + e);
    	   e.printStackTrace();
       }
	}

}
