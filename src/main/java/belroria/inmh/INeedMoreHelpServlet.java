/*
 * Servlet that takes a GUID from the "index" parameter, looks up its help items through
 * INeedMoreHelpManager, and forwards to inmh_index.jsp with the items in the "items" request
 * attribute. GET is handled the same way as POST.
 */
package belroria.inmh;

import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.logger.SbLogger;

@SuppressWarnings("serial")
public class INeedMoreHelpServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doPost(request,response);
    }
    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        
        // The parameter is checked before a connection is opened, so a missing index costs no
        // database work.
        String index = request.getParameter("index");
        if(index == null)
            throw new ServletException("'index' must be specified");
        Connection conn = null;
        try {
            conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
            // "testing" is only the log tag passed through to the manager's log messages.
            INeedMoreHelpItem[] items = INeedMoreHelpManager.getInstance().
                getHelpItems(conn,"testing",index);
            
            response.getWriter().write("This is from INMH Servlet");
            
            request.setAttribute("items", items);
            RequestDispatcher disp = request.getRequestDispatcher("inmh_index.jsp");
            disp.forward(request, response);
            
        } catch(Exception e) {
            // Lookup and forward failures are logged and fail the request.
            SbLogger.postMessage(e);
            throw new ServletException(e);
        } finally {
            // Runs after the forward returns or fails, so the connection stays open while the JSP
            // renders.
            SqlUtilities.releaseResources(null, null, conn);
        }
    }
    
   

}
