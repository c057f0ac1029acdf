package belroria.solution.writer;

import belroria.BelroRiaException;
import belroria.solution.SolutionParts;

/**
 * Writes the HTML of a solution.
 */
public interface SolutionHTMLCreator {

    public SolutionParts getSolutionHTML(TutorProperties tutorProps, String guid) throws BelroRiaException;
}
