/*
 * Turns a stored solution, looked up by its id, into HTML and optional data text by merging
 * Velocity templates with one shared context. The constructor sets the engine to load templates
 * from a configured directory or from the classpath. It also seeds the context with head and foot
 * fragments taken from the solution step template. getSolutionHTML fetches the solution and calls
 * processSolution and, when a data template is named, processSolutionData; each of these refills
 * the context through getContext before merging. After close() the engine is null, so any later
 * render that must load a template fails.
 */
package belroria.solution.writer;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.help.HelpGroup;
import belroria.help.HelpManager;
import belroria.solution.Solution;
import belroria.solution.SolutionParts;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders solution HTML by merging Velocity templates. The last tutor template and the last data
 * template are cached by name. One VelocityContext instance is reused for every render, so keys
 * written for one solution remain in it for the next call until they are overwritten; the
 * statement figure is cleared for a solution without a stored statement.
 */
public class SolutionHTMLCreatorIimplVelocity implements SolutionHTMLCreator {
	
	/**
	 * Set to null by close().
	 */
	VelocityEngine _velEngine;
	/**
	 * Holds the four fragments put by the constructor, plus the keys that getContext puts for each
	 * solution.
	 */
	VelocityContext _velContext;
	/**
	 * The cached main template, replaced whenever the tutor name differs from its name.
	 */
	Template _tutorVelocityTemplate;
	/**
	 * The cached data template, kept apart from the main one so that both can stay loaded at once.
	 */
	Template _localTutorVelocityTemplate;
	String  _solutionTemplate;
    /**
     * Prefix for every template name: empty for the file loader, which resolves names against the
     * load dir, and a package path for the classpath loader.
     */
    String _templatePath;
	
	Logger _logger = LoggerFactory.getLogger(SolutionHTMLCreatorIimplVelocity.class);
	
	Solution _TEST_SOLUTION; 
	
	
	/**
	 * Sets up the velocity engine and loads the tutor template, if given.
	 * 
	 * @param solutionStepTemplate
	 * @param tutorTemplate
	 * @throws BelroRiaException
	 */
	public SolutionHTMLCreatorIimplVelocity(String solutionStepTemplate,String tutorTemplate) throws BelroRiaException {
		try {
			_solutionTemplate = solutionStepTemplate;
			_velEngine = new VelocityEngine();
			// Makes the #foreach counter start at 0 rather than Velocity's default of 1.
			_velEngine.setProperty("directive.foreach.counter.initial.value", 0);
			String velocityLoadDir = BelroRiaProperties.getInstance().getVelocityTemplateDir();
			if (velocityLoadDir != null && velocityLoadDir.length() > 0) {
				File loadDir = new File(velocityLoadDir);
				// Fails at construction on a missing directory, instead of at the first template
				// lookup.
				if (!loadDir.exists()) {
					throw new BelroRiaException("'velocity.load.dir' property points to non existent directory '" + velocityLoadDir + "'");
				}
				_logger.info("Using '" + velocityLoadDir + "' for velocity templates");
				_velEngine.setProperty("file.resource.loader.class","org.apache.velocity.runtime.resource.loader.FileResourceLoader");
				_velEngine.setProperty("file.resource.loader.path",velocityLoadDir);
                _templatePath="";
			} else {
				_logger.info("Using Java classpath for velocity templates");
				_velEngine.setProperty("file.resource.loader.class","org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
                _templatePath = "belroria/resources/velocity/";
			}
			// All setProperty calls must come before init for the engine to use them.
			_velEngine.init();
			
			// With a null tutor template the cache stays empty, and processSolution loads a
			// template on first use.
			if(tutorTemplate!=null){
				_tutorVelocityTemplate =_velEngine.getTemplate(_templatePath+tutorTemplate);
			}	
			_velContext = new VelocityContext();
			// These four fragments depend only on the solution step template, so they are put once
			// and every render shares them.
			_velContext.put("solutionEscapeHTML",			Solution.getSolutionHeadEscapedHTML(_solutionTemplate));
			_velContext.put("solutionFootEscapedHTML_withMoreSteps",		Solution.getSolutionFootEscapedHTML_withMoreSteps(_solutionTemplate) );
			_velContext.put("solutionFootEscapedHTML_lastStep", 			Solution.getSolutionFootEscapedHTML_lastStep(_solutionTemplate));
			_velContext.put("endOfSolutionEscapedHTML",			Solution.getEndOfSolutionEscapedHTML(_solutionTemplate) );
		} catch (Exception e) {
			// Every failure is wrapped here, including the BelroRiaException thrown by the
			// directory check.
			throw new BelroRiaException(e, "Could not initialize velocity template reader");
		}
		
	}
	
	public void close() {
		try {
			_velEngine = null;
		} catch (Exception e) {
			_logger.info(e.getMessage(), e);
		}		
	}

	
	@Override
	public SolutionParts getSolutionHTML(TutorProperties tutorProps, String guid) throws BelroRiaException {
		try {
			SolutionParts parts = new SolutionParts();
			Solution solution = SolutionManager.getSolution(guid,tutorProps.getTemplate(), false);
			parts.setMainHtml(processSolution(tutorProps, solution));
            
            // The data part is made only when a data template name is set; otherwise the parts
            // carry no data.
            if(tutorProps.getTutorData()!=null)
            {
                String data = processSolutionData(tutorProps, solution);
                parts.setData(data);
            }
			return parts;
		} catch(BelroRiaException hme) {
			throw hme;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Could not get solution HTML");
		}		
	}
	
	public String processSolution(TutorProperties props, Solution solution) throws Exception {
		// Only one template is cached, so it reloads when none is cached or the names differ; for
		// example, rendering with tutor A, then B, then A again loads A twice.
		if (_tutorVelocityTemplate == null || !_tutorVelocityTemplate.getName().equals(props.getTutor())) {
			_logger.info("LOADING TEMPLATE: " + _templatePath + props.getTutor());
			_tutorVelocityTemplate = _velEngine.getTemplate(_templatePath + props.getTutor());
		}
						
		// The returned context is the shared one, not a copy.
		VelocityContext context = getContext(props, solution);
		StringWriter writer = new StringWriter();
		_tutorVelocityTemplate.merge(context,writer);
		return writer.toString();
	}

    public String processSolutionData(TutorProperties props, Solution solution) throws Exception {
        
        String templateName = props.getTutorData();
        if (_localTutorVelocityTemplate == null || !_localTutorVelocityTemplate.getName().equals(templateName)) {
            _logger.info("LOADING DATA TEMPLATE: " + _templatePath + templateName);
            _localTutorVelocityTemplate = _velEngine.getTemplate(_templatePath + templateName);
        }

        // Refills the same context that processSolution just filled for this solution, so both
        // merges see the same keys.
        VelocityContext context = getContext(props, solution);
        StringWriter writer = new StringWriter();
        _localTutorVelocityTemplate.merge(context, writer);
        return writer.toString();
    }
	
	private VelocityContext getContext(TutorProperties tutorProps, Solution solution) throws Exception {
		 // No new context is made; each put below overwrites the shared context, and keys not put
		 // here keep the values from earlier renders.
		 VelocityContext context = _velContext;
		 
		 String definition = solution.getLabel();
		 
		 context.put("solution", solution);
		
		 String probStatement = solution.getStatement();
		 // The solution's own statement takes precedence; without one, the statement comes from
		 // the tutor properties.
		 if (probStatement != null) {
			 context.put("problemStatement", probStatement);
			 context.put("problemStatementFigure", solution.getStatementFigure());
		 } else {
			 context.put("problemStatement", tutorProps.getProblemStatement());
			 context.remove("problemStatementFigure");
		 }
		 context.put("problemIndex", solution.getGUID());
				
		// siu stays null unless the HTTP base option is on.
		String siu = null;				
		if(tutorProps.isUseHttpBase()) {				
			String server = BelroRiaProperties.getInstance().getBelroRiaHomeURI(); 
			// The images URI is resolved with the home URI as its base, so an images URI that
			// starts with / replaces the whole path of the base.
			URL url = new URL(new URL(server),solution.getSolutionImagesURI());
			siu = url.toString();
		}
		context.put("sourceImageURI",siu); 
		context.put("problemDef", definition);
		context.put("title", "Math Tutor: " + definition);
        context.put("indexPage", "");

        HelpGroup helpGroup = HelpManager.getTutorIndexHelp().getGroupOrDefault(solution.getGUID());
        context.put("helpHtml",helpGroup.getHtml());
        context.put("tutorSideFrame",tutorProps.getTutorSideFrame());

        // figure out index page we came from
        BookInfo bi = BookInfoManager.getInstance().getBookInfo(solution.getID().getBook());
        context.put("bookInfo",bi);
        context.put("category", bi.getDefaultCategory());
        // Pads the page number to five digits; for example, page 7 gives "000007", and the last
        // five characters are "00007".
        String page = "00000" + solution.getID().getPage();
        page = page.substring(page.length() - 5);
        // For example, text code "ABC" on page 42 gives the indexes dir + "/abc/page_00042.html".
        String link = BelroRiaProperties.getInstance().getStaticBookIndexesDir() + "/" +
                      bi.getTextCode().toLowerCase() + "/page_" + page + ".html";
        context.put("indexUrl",link);


		return context;
	}	
    
	/**
	 * Renders every solution of one book listed in the database and prints the id of any solution
	 * whose parts come back null; any error prints a stack trace.
	 */
	public static void main(String[] args) {
		try {
			SolutionHTMLCreatorIimplVelocity creator = 
				new SolutionHTMLCreatorIimplVelocity("template_tutor4","/web/tutor/solution_fragment.html");
			TutorProperties tProps = new TutorProperties();
			Connection conn = null;
			Statement st = null;
			try {
				conn = HMConnectionPool.getConnection();
				st = conn.createStatement();
				ResultSet rs = st.
				executeQuery("select PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE = 'BROWN97'");
				while(rs.next()) {
					String pid = rs.getString("problemindex");
					SolutionParts parts = creator.getSolutionHTML(tProps, pid);
					if(parts==null) {
						System.out.println("NULL HTML!: " + pid);
					}
				}			
			} finally {
				// Runs in finally, so the statement and connection are released even when a render
				// throws.
				SqlUtilities.releaseResources(null, st, conn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
