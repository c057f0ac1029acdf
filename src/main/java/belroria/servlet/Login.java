/*
 * Login servlet for subscribers. service finds an account id, either from hmid or, for hmreg=nt,
 * by creating or reusing a trial account through createOrReuseTrialId. Under a lock shared by all
 * requests it then finds and validates the subscriber, checks location when required and writes
 * the account cookies. It finishes by redirecting to a local page, or by answering REFRESH when an
 * action was given. An action of "check" first compares the cookie's login info with freshly built
 * info and answers OK if they match. A return-to-referrer exception sends the browser back to the
 * Referer header, and any other failure forwards to the failure page.
 */
package belroria.servlet;

import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaLogger;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.crypto.Base64;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberLoginInfo;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceFactory;
import belroria.util.geolocation.GeoLocationChecker;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic auto-login for subscribers
 */

public class Login extends HttpServlet {

    /**
     * Read once at class load; the legacy map's targets are built from it.
     */
    static String libraryDir = BelroRiaProperties.getInstance().getStaticLibraryDir();
    private static final Logger logger = LoggerFactory.getLogger(Login.class);

    /**
     * 604800 seconds; the max age given to every cookie set here.
     */
    static int SEC_IN_ONE_WEEK =  60 * 60 * 24 * 7;
    /**
     * Pairs of an old subject page and its library page: a requested content path that equals the
     * first entry is replaced by the second, and printEncartaInfo lists the first entries as
     * links.
     */
    static String __legacyMap[][] = {
		  { "/home2/subjects/courses1to3.html",
			  libraryDir+"/middlemathseries-library.html"},            	
		  { "/home2/subjects/prealgebra.html",            	
			  libraryDir+"/pre-algebra-library.html"},            	
		  { "/home2/subjects/algebra.html",               
			  libraryDir+"/algebra1-library.html"},               	
		  { "/home2/subjects/algebra2.html",              
			  libraryDir+"/algebra2-library.html"},               	
		  { "/home2/subjects/geometry.html",              
			  libraryDir+"/geometry-library.html"},               	
		  { "/home2/subjects/trigonometry.html",          
			  libraryDir+"/trigonometry-library.html"},           	
		  { "/home2/subjects/precalculus.html",           
			  libraryDir+"/precalculus-library.html"},            	
		  { "/home2/subjects/calculus.html",              
			  libraryDir+"/calculus-library.html"},               	
		  { "/home2/subjects/college_algebra.html",       
			  libraryDir+"/collegealgebra-library.html"},         	            	
    };  
    /**
     * One object shared by all requests, so subscriber lookup and cookie writing run one request
     * at a time.
     */
    static String loginLock = "";
    
    public Login() {
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

    	try {
    		if(logger.isDebugEnabled()) {
    			logger.debug("in service()");
    		}
    	    // These three headers keep browsers and proxies from reusing an OK or REFRESH answer
    	    // or a redirect.
    	    response.setHeader("Cache-Control", "no-cache");
    	    response.setDateHeader("Expires", 0);
    	    response.setHeader("Pragma", "No-cache");

    	    // see if client is checking login state
    	    //
    	    String refreshAction = request.getParameter("action");
    	    // An empty action counts as none, so the final choice between REFRESH and redirect
    	    // depends only on a real value.
    	    if(refreshAction != null && refreshAction.length()==0) {
    	    	refreshAction = null;
    	    }
    	    boolean currentInfoIsStale=true;
    	    // Only "check" looks at the cookie; any other non-empty action skips it, goes through
    	    // the full login and ends with REFRESH.
    	    if(refreshAction != null && refreshAction.equals("check")) {
    	    	currentInfoIsStale = checkLoginInfoNeedsRefreshing(request);
    	    	if(!currentInfoIsStale) {
    	    		response.getWriter().write("OK");
    	    		response.getWriter().flush();
    	    		return;
    	    	}
    	    }

        	// The parameter's presence alone, whatever its value, returns the link listing and
        	// skips login.
        	if(request.getParameter("encartainfo") != null) {
        		response.setContentType("text/html");
        		printEncartaInfo(response.getWriter());
        		return;
        	}
        	
            BelroRiaProperties.getInstance();

            String id = request.getParameter("hmid");

            Boolean isNetTrekker247 = false;
            Boolean isNetTrekker555 = false;
            
            // Without hmid, both hmreg and key are required, or the request goes to the failure
            // page.
            if(id == null) {

            	String hmreg = request.getParameter("hmreg");
            	if(hmreg == null) {
            	    throw new Exception("'hmid' must be specified");            		
            	}
            	String key = request.getParameter("key");
            	if(key == null) {
            		throw new Exception("hmreg must have an associated key");
            	}
            	String timeZoneCode = request.getParameter("location");
            	String type = request.getParameter("type");  // type=247 or 555
            	id = createOrReuseTrialId(hmreg,key,timeZoneCode,type);
            	// A non-null trial id sets the 247 flag; a null one sets the 555 flag, which lets
            	// the request continue with no subscriber lookup and no cookies.
            	isNetTrekker247 = (id != null);
            	isNetTrekker555=!isNetTrekker247;
            }
            
            // A null id gets past this only when the trial lookup returned null.
            if (id == null && !isNetTrekker555) {
                throw new Exception("id must be set");
            }

            synchronized (loginLock) {

            	if(logger.isDebugEnabled()) {
            		logger.debug("in synchronized block");
            	}
                // reset cookies
                if (id != null) {                    
                    // Lookup order: school id first, then email with pwd when pwd is given,
                    // otherwise the plain id only when a byid parameter is present.
                    BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriberSchoolByIdPassword(id);
                    if(sub == null) {
                    	String pwd = request.getParameter("pwd");
                    	if(pwd != null) {
                        	sub = BelroRiaSubscriberManager.findSubscriberByEmailPassword(id, pwd);
                    	}
                    	else {
                    		if(request.getParameter("byid") != null) {
                    			sub = BelroRiaSubscriberManager.findSubscriber(id);
                    		}                    		            	
                    	}
                    	if(sub == null) {
                    		throw new Exception("Subscriber account was not found");
                    	}
                    }
                    
                    if(!sub.isValid()) {
                        throw new Exception("Subscriber is not currently valid");
                    }
                    
                    boolean geoLocOK = true;
                    // Only accounts flagged "Y" have the caller's remote address checked.
                    if(sub.getCheckGeoLocation().equals("Y")) {
                    	String ipAddr = request.getRemoteAddr();
                    	geoLocOK = GeoLocationChecker.isIPAddressOKForAccount(ipAddr,sub);
                    }

                    if(!geoLocOK) {
                        throw new Exception("geo location check failed");
                    }
                    
                    setSubscriberCookies(request,response,sub);
                }
            }

            String pageTo = request.getParameter("content");
            
            // only pages of this site: an outside address gets the default page
            if (pageTo == null || !pageTo.startsWith("/") || pageTo.startsWith("//") || pageTo.startsWith("/\\")) {
            	// The default page depends on whether the request produced a 247 trial id.
            	if(!isNetTrekker247) {
                    pageTo = "/index.html";            		
            	}
            	else {
                    pageTo = "/nettrekker-index.html";            		            		
            	}
            }
            else {
            	// map legacy pages to new library pages
        		for(int i=0;i<__legacyMap.length;i++) {
        			// Matching is exact and the first matching pair wins; unmatched local paths
        			// are used as given.
        			if(pageTo.equals(__legacyMap[i][0])) {
        				pageTo=__legacyMap[i][1];
        				break;
        			}
        		}
            }
            
            // Reached by a stale "check" or any other action: the client gets REFRESH text instead
            // of a redirect.
            if(refreshAction != null) {
            	response.getWriter().write("REFRESH");
            	response.getWriter().flush();
            }
            else {
            	BelroRiaLogger.logMessage("login","info","Content: " + pageTo);
            	response.sendRedirect(pageTo);
            }
        } catch (BelroRiaExceptionReturnToReferrer hmerf) {
        	// Thrown by createOrReuseTrialId for an empty key; a missing Referer falls back to the
        	// home page.
        	String referrer = request.getHeader("Referer");
        	if(referrer == null) {
        		referrer = "/index.html";
        	}
        	response.sendRedirect(referrer);
        } catch (Throwable loginError) {
    		// Catches Errors as well as exceptions; the cause is stored as the JSP exception
    		// attribute so the failure page can read it.
    		BelroRiaLogger.logMessage("login","error", "Error logging in");
            request.setAttribute("javax.servlet.jsp.jspException", loginError);
            request.getRequestDispatcher("/login_fail.html").forward(request, response);
        } 
    }

    

    /**
     * An existing cookie of that name is expired and its reference dropped, so each call builds a
     * new cookie with path "/" and adds it to the response.
     */
    private void createOrReuseCookie(Cookie[] cookies, HttpServletResponse response,String name, String value) {
        Cookie c = BelroRiaUtilities.getCookieObject(cookies, name);
        if (c != null) {
            c.setMaxAge(0);
            c = null;
        }

        if (c != null) {
            c.setValue(value);
        }
        else {
            c = new Cookie(name,value);
            c.setPath("/");
            response.addCookie(c);
        }

        c.setMaxAge(SEC_IN_ONE_WEEK);
    }
    
    /** Set the subscriber specific cookies (only for a valid subscriber):
     * 
     *  <li> belroria_registration (email/id)
     *  <li> hm_account (base64 encoded, url escaped JSON login info)
     *  
     *  
     * @param request
     * @param response
     * @param sub
     * @throws Exception
     */
	public static void setSubscriberCookies(HttpServletRequest request,
			HttpServletResponse response, BelroRiaSubscriber sub) throws Exception {
		// An invalid subscriber gets no cookies, no log entry and no exception.
		if(sub.isValid()) {
			// cookie is now value/url escaped JSON object
			BelroRiaSubscriberLoginInfo loginInfo = BelroRiaSubscriberLoginInfo.createFrom(sub);
			String accountCookieJson = loginInfo.toJson();
			// JSON text is encoded with the platform charset, then Base64, then URL-encoded so
			// characters like "=" survive in the cookie value as "%3D".
			String code64 = Base64.encodeBytes(accountCookieJson.getBytes());
			String codeEscaped = URLEncoder.encode(code64,"UTF-8");
			
	        Cookie cookieAccount = new Cookie("hm_account",codeEscaped);
	        cookieAccount.setPath("/");
	        cookieAccount.setMaxAge(SEC_IN_ONE_WEEK);
	        response.addCookie(cookieAccount);          		
			
	        // The second cookie holds the raw subscriber id.
	        Cookie cookieRegId = new Cookie("belroria_registration",sub.getId());
	        cookieRegId.setPath("/");
	        cookieRegId.setMaxAge(SEC_IN_ONE_WEEK);
	        response.addCookie(cookieRegId);        		


			BelroRiaLogger.logMessage("login","info","Auto login: " + loginInfo);		
		}
	}
    
    
    /**
     * Handles only hmreg "nt", in any case; every other value returns null. It returns the trial
     * id when that account is reused or created, and null when an existing account has a real time
     * zone code and the type is not 247, or when an unknown account is requested without type 247.
     */
    private String createOrReuseTrialId(String hmreg, String key,String timeZoneCode,String type) throws Exception {
    	
    	if(hmreg != null && hmreg.equalsIgnoreCase("nt")) {
    		
    		HmDemoOwner owner = new HmDemoOwner("Nettreker","nt");    		
    		PurchasePlan ntPlan = new PurchasePlan("TYPE_NETTREKKER");

    		if(key == null || key.length()==0) {
    			throw new BelroRiaExceptionReturnToReferrer("Nettrekker key is null, security exception");
    		}
    		// The id is the owner's key prefix, an underscore and the key, so key "123" ends in
    		// "_123".
    		String demoId = owner.getKey_prefix() + "_" + key;
    		
    		try {
    			BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(demoId);
    			
    			String curTzc = sub.getTimeZoneCode();
    			if(curTzc != null && curTzc.length()==0) {
    				curTzc = null;
    			}
    			
    			// An existing account is reused when its time zone code is missing or "YY", or
    			// when the type is 247.
    			if(curTzc == null || "YY".equals(curTzc) || (type != null && type.equals("247"))) {
    				// Only a real code other than "YY" with type 247 resets the account to the
    				// 60-day plan, re-adds both services and clears the code, so later calls reuse
    				// it whatever the type.
    				if(curTzc != null && !"YY".equals(curTzc)) {
    					// get 60 day version
    		    		ntPlan = new PurchasePlan("TYPE_NETTREKKER_60");
    		    		sub.resetAccount();
		    			sub.addService(BelroRiaSubscriberServiceFactory.create("solution"),ntPlan);
	     	            sub.addService(BelroRiaSubscriberServiceFactory.create("video_school"),ntPlan);
	    				sub.setTimeZoneCode(null);
	    				sub.saveChanges();
	    				String msg = "nettrekker account converted to 247 with type=" + type + " " + " (PO on the way)";
	    				sub.addComment(msg);
	   			}
    			}
    			else {
    				demoId=null;
    			}
    		}
    		catch(BelroRiaExceptionUserUnknown hmue) {
    			// An unknown account is created only for type 247: with the first plan's
    			// description and expiration, then both services under the 60-day plan, with its
    			// time zone code cleared.
    			if(type != null && type.equals("247")) {
	    			BelroRiaSubscriber sub = BelroRiaSubscriberManager.createBasicAccount(demoId,"netTrekker School: " + key, "ST","admin@mathsite.example",ntPlan.getDescription(),ntPlan.getExpiration());
		    		ntPlan = new PurchasePlan("TYPE_NETTREKKER_60");
		    		sub.addComment("nettrekker 247 account create by requested type=247 PO on the way");
		    		sub.setTimeZoneCode(null);
		    		sub.saveChanges();
		    		
		            BelroRiaSubscriberService solService = BelroRiaSubscriberServiceFactory.create("solution");
		            sub.addService(solService,ntPlan);
		            
		            BelroRiaSubscriberService vidService = BelroRiaSubscriberServiceFactory.create("video_school");
		            sub.addService(vidService,ntPlan);
    			}
    			else {
    				demoId=null;
    			}
    		}
    		
    		return demoId;
    	}
    
    	return null;
    }

    /**
     * Writes one link per id and legacy page, 3 times 9 = 27 links, with a blank line after each
     * id's group.
     */
    private void printEncartaInfo(PrintWriter pw) throws Exception {
    	String encartaIds[] = { "encartaOnline", "encartaAcademic", "encartaCd" };
    	pw.append("<html><body>\n");

    	
    	for(int x=0;x<encartaIds.length;x++) {
        	for(int i=0;i<__legacyMap.length;i++) {
        		String sout = "/login?hmid=" + encartaIds[x] + "&content=" + __legacyMap[i][0];
        		pw.write("<a href='" + sout + "'>" + sout + "</a><br/>");
        	}
    		pw.write("<br/>");
    	}

    	pw.append("</body></html>\n");
    }


	/**
	 * Returns false only when the request carries login info in a cookie and it equals info
	 * rebuilt from that access code's current account; with no cookie it returns true, so service
	 * does a full login.
	 */
	private boolean checkLoginInfoNeedsRefreshing(HttpServletRequest request) throws Exception {
		try {
    	    	    	    boolean isStale=true;
    	    	    	    BelroRiaSubscriberLoginInfo subCur = BelroRiaSubscriberLoginInfo.getLoginInfoFromCookie(request);
    	    	    	    if(subCur != null) {
    	    		    	    BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(subCur.getAccessCode());
    	    	
    	    		    	    BelroRiaSubscriberLoginInfo subNew = BelroRiaSubscriberLoginInfo.createFrom(sub);
    	    		    	    if(subCur.equals(subNew))
    	    			  isStale=false;
    	        	    	    System.out.println("old: " + subCur + ", new: " + subNew);
    	    	    	    }
    	    	    	    BelroRiaLogger.logMessage("login",(subCur != null ? subCur.getAccessCode() : "not logged in") + " stale check: ",""+isStale);
    	    	    	    return isStale;
		}
		catch(Exception e) {
			// The trace is printed and the exception rethrown, so service's catch-all forwards the
			// request to the failure page.
			e.printStackTrace();
			throw e;
		}
	}
}
