/*
 * Builds the direction text for a solution context. getDirection takes the problem id that follows
 * "pid=" in the inherited url and looks up that problem's book. It then fills the $category
 * placeholder of contextText through a Velocity template, using the book's default category or,
 * when that is empty, its text code. Any failure is logged and yields an empty string. solutionUrl
 * is a separate property that is only read and written through its accessors.
 */
package belroria.lwl.context;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaLogger;
import belroria.ProblemID;
import belroria.util.VelocityTemplateFromStringManager;

import java.util.HashMap;
import java.util.Map;

public class LWLContextSolution extends LWLContext {

	/**
	 * Not used by getDirection; only the getter and setter touch it.
	 */
	String solutionUrl;
	
	public LWLContextSolution(String type, String url) {
		super(type,url);
	}
	
	
	@Override
	public String getDirection() {
		
		try {
			String key = "pid=";
			int pidLoc = url.indexOf(key);
			if(pidLoc == -1) {
				throw new BelroRiaException("Invalid solution context: " + url);
			}
			
			// Everything after the key is kept, so "view?pid=abc" gives "abc", and
			// "view?pid=abc&x=1" gives "abc&x=1".
			String spid = url.substring(pidLoc+key.length());
			ProblemID pid = new ProblemID(spid);
			
			String textCode = pid.getBook();
			BookInfoManager bim = BookInfoManager.getInstance();
			BookInfo bookInfo = bim.getBookInfo(textCode);
			String category = bookInfo.getDefaultCategory();
			
			// Example: a book with an empty default category and text code "alg1" fills $category
			// with "alg1".
			if(category == null || category.length() == 0) {
				category = bookInfo.getTextCode();
			}
			
			Map<String,String> map = new HashMap<String,String>();
			map.put("category", category);
			
			return VelocityTemplateFromStringManager.getInstance().processTemplate(contextText, map);
		} catch(Exception e) {
			BelroRiaLogger.logMessage(e, "Error getting direction");
			return "";
		}
	}
	
	/** the url for this particular context
	 * 
	 * @return
	 */
	public String getSolutionUrl() {
		return this.solutionUrl;
	}
	
	public void setSolutionUrl(String solutionUrl) {
		this.solutionUrl = solutionUrl;
	}

	/**
	 * Template for getDirection; $category is the only placeholder it fills.
	 */
	String contextText = "Please view the $category solution before solving the problem.";

	
}
