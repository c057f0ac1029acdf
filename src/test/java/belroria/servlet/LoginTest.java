/*
 * Tests the Login servlet with mocked requests against four SUBSCRIBER rows: a school account, a
 * home account with email and password, an expired account and one that needs a listed address.
 * login() acts like a browser: it sends the cookies gathered so far in jar, records this
 * response's cookies, adds them to jar and returns the redirect target. The tests cover redirects
 * and cookies on success, refused logins, the check action, the encartainfo link list and partner
 * accounts created on first use.
 */
package belroria.servlet;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import belroria.TestDb;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class LoginTest {

    /**
     * JUnit makes a new instance for each test, so this mock counts forwards to the failure page
     * across all the requests of one test.
     */
    RequestDispatcher fail = mock(RequestDispatcher.class);
    HttpServletResponse resp;
    StringWriter out;
    /** the cookies that the last response set, and all that the browser holds */
    Map<String, Cookie> cookies, jar = new HashMap<String, Cookie>();

    @Before
    public void setUp() throws Exception {
        TestDb.exec("delete from SUBSCRIBER", "delete from SUBSCRIBER_SERVICE", "delete from SUBSCRIBER_IP",
                "insert into SUBSCRIBER(id,type,email,password,expiration,check_geo_location) values"
                        + "('school1','ST',null,null,date_add(now(), interval 1 year),'N'),"
                        + "('home1','PS','h1@home.example','pw1',date_add(now(), interval 1 year),'N'),"
                        + "('expired1','ST',null,null,date_sub(now(), interval 1 day),'N'),"
                        + "('geo1','ST',null,null,date_add(now(), interval 1 year),'Y')",
                "insert into SUBSCRIBER_IP values ('geo1','10.9.9.9')");
    }

    /** runs the servlet on the query and returns where it redirected, or null */
    String login(String query, String... headers) throws Exception {
        HttpServletRequest req = mock(HttpServletRequest.class);
        // Each name=value pair becomes a stubbed parameter, and a bare name gets an empty string.
        // Names that are not stubbed return null from the mock.
        for (String kv : query.split("&")) {
            String[] p = kv.split("=", 2);
            when(req.getParameter(p[0])).thenReturn(p.length > 1 ? p[1] : "");
        }
        when(req.getCookies()).thenReturn(jar.values().toArray(new Cookie[0]));
        when(req.getRemoteAddr()).thenReturn("127.0.0.1");
        when(req.getRequestDispatcher("/login_fail.html")).thenReturn(fail);
        // Only one header can be stubbed, given as name then value.
        if (headers.length > 0)
            when(req.getHeader(headers[0])).thenReturn(headers[1]);
        resp = mock(HttpServletResponse.class);
        out = new StringWriter();
        when(resp.getWriter()).thenReturn(new PrintWriter(out));

        new Login().service(req, resp);

        cookies = new HashMap<String, Cookie>();
        ArgumentCaptor<Cookie> c = ArgumentCaptor.forClass(Cookie.class);
        // atLeast(0) captures every cookie without requiring any. A later cookie with the same
        // name overwrites the earlier one in the map.
        verify(resp, atLeast(0)).addCookie(c.capture());
        for (Cookie k : c.getAllValues())
            cookies.put(k.getName(), k);
        jar.putAll(cookies);
        ArgumentCaptor<String> to = ArgumentCaptor.forClass(String.class);
        // atMost(1) also fails the test if the servlet redirected twice. With no redirect the
        // captor is empty and null is returned.
        verify(resp, atMost(1)).sendRedirect(to.capture());
        return to.getAllValues().isEmpty() ? null : to.getValue();
    }

    @Test
    public void autoLoginSetsCookiesAndMapsLegacyPages() throws Exception {
        // A legacy subject page must map to a library page. A content address on another host
        // falls back to /index.html. home1 gets in by id here only with byid=1.
        assertEquals("/static/library/algebra1-library.html", login("hmid=school1&content=/home2/subjects/algebra.html"));
        assertEquals("school1", cookies.get("belroria_registration").getValue());
        assertNotNull(cookies.get("hm_account"));
        assertEquals("/index.html", login("hmid=h1@home.example&pwd=pw1"));
        assertEquals("home1", cookies.get("belroria_registration").getValue());
        assertEquals("/lessons/x.html", login("hmid=home1&byid=1&content=/lessons/x.html"));
        assertEquals("/index.html", login("hmid=school1&content=http://outside.example/x"));
        verify(fail, never()).forward(any(), any());
    }

    @Test
    public void unknownExpiredOrGeoRefusedAccountsFail() throws Exception {
        // The cases are: expired1 is past its expiration, home1 is sent without byid=1, nobody
        // does not exist, the password is wrong, and geo1's address is not listed. None of them
        // may set a cookie.
        for (String q : new String[] { "hmid=expired1", "hmid=home1", "hmid=nobody&byid=1", "hmid=h1@home.example&pwd=bad", "hmid=geo1" }) {
            assertNull(q, login(q));
            assertTrue(q, cookies.isEmpty());
        }
        // Five refused logins must give exactly five forwards to the failure page.
        verify(fail, times(5)).forward(any(), any());
        TestDb.exec("insert into SUBSCRIBER_IP values ('geo1','127.0.0.1')");
        assertEquals("/index.html", login("hmid=geo1"));
    }

    @Test
    public void checkSaysOkUntilTheAccountChanges() throws Exception {
        // The first login stores hm_account in jar, and the check requests then send it back.
        login("hmid=school1");
        login("action=check&hmid=school1");
        assertEquals("OK", out.toString());
        // Adding a service changes the account. The check must then answer REFRESH, send no
        // redirect and set a new hm_account cookie. The next check sends that new cookie and gets
        // OK again.
        TestDb.exec("insert into SUBSCRIBER_SERVICE values ('school1','solution',now())");
        Cookie old = jar.get("hm_account");
        assertNull(login("action=check&hmid=school1"));
        assertEquals("REFRESH", out.toString());
        assertNotEquals(old.getValue(), cookies.get("hm_account").getValue());
        login("action=check&hmid=school1");
        assertEquals("OK", out.toString());
    }

    @Test
    public void encartaInfoListsLinks() throws Exception {
        login("encartainfo=1");
        // split gives one more piece than there are matches, hence the minus one; 28 pieces means
        // 27 links.
        assertEquals(27, out.toString().split("<a href=").length - 1);
        assertTrue(out.toString().contains("<a href='/login?hmid=encartaCd&content=/home2/subjects/calculus.html'>"));
    }

    static String decode(Cookie c) throws Exception {
        // hm_account holds URL-encoded Base64 text, which is decoded here so the services field
        // can be searched.
        return new String(java.util.Base64.getDecoder().decode(java.net.URLDecoder.decode(c.getValue(), "UTF-8")));
    }

    @Test
    public void partnerTrialAccountIsCreatedThenReused() throws Exception {
        // type=247 creates the account nt_K1 from the key with two services. The second login with
        // the same key and no type must reuse that account.
        assertEquals("/nettrekker-index.html", login("hmreg=nt&key=K1&type=247"));
        assertEquals("nt_K1", cookies.get("belroria_registration").getValue());
        assertTrue(decode(cookies.get("hm_account")).contains("\"services\":\"solution,video_school\""));
        assertEquals("/nettrekker-index.html", login("hmreg=nt&key=K1"));
        assertEquals("nt_K1", cookies.get("belroria_registration").getValue());
        // without type=247 no account is made
        assertEquals("/index.html", login("hmreg=nt&key=K2"));
        assertTrue(cookies.isEmpty());
        // an account with a time zone is only converted by type=247, which gives it both services again
        TestDb.exec("update SUBSCRIBER set time_zone_code = 'EST' where id = 'nt_K1'",
                "delete from SUBSCRIBER_SERVICE where service = 'video_school'");
        assertEquals("/index.html", login("hmreg=nt&key=K1"));
        assertEquals("/nettrekker-index.html", login("hmreg=nt&key=K1&type=247"));
        assertTrue(decode(cookies.get("hm_account")).contains("\"services\":\"solution,video_school\""));
        // With an empty key, the login is expected to redirect back to the address in the Referer
        // header.
        assertEquals("http://partner.example/p", login("hmreg=nt&key=", "Referer", "http://partner.example/p"));
    }
}
