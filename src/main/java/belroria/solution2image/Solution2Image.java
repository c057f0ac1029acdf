/*
 * Makes a GIF of one solution. It renders the solution with the image templates and its statement,
 * then rewrites image references to absolute URLs under the server name. It hands the resulting
 * HTML to Html2Image and keeps the web path that comes back.
 */
package belroria.solution2image;

import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.solution.Solution;
import belroria.solution.SolutionPostProcess;

import org.apache.log4j.Logger;

public class Solution2Image {

	String imagePath;
    Logger __logger = Logger.getLogger(Solution2Image.class);
	
	public Solution2Image(String pid) throws Exception {

        __logger.info("Creating image for solution: " + pid);
        Solution sol = SolutionManager.getSolution(pid);
        SolutionPostProcess postProcessor = new SolutionPostProcess();

        String imageBaseUrl = "http://" + BelroRiaProperties.getInstance().getProperty("ServerName","solutions.example");

        // The host URL and the solution's images URI are joined with no separator added between
        // them.
        String imageDir = imageBaseUrl + sol.getSolutionImagesURI();
        String solutionHtml = Solution.getProcessedHTML(pid,"template_image",
                "/web/tutor/solution_image.html", sol.getStatement(),false);

        solutionHtml = postProcessor.processHTML_SolutionImagesAbsolute(solutionHtml,imageDir,null);
		this.imagePath  = new Html2Image(solutionHtml).getImagePath();        
        __logger.info("image created: " + this.imagePath);
	}
	
	public String getImagePath() {
		return imagePath;
	}
}
