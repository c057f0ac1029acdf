<%@ page contentType="text/html; charset=UTF-8" import="belroria.inmh.INeedMoreHelpItem" %>
<html><body>
<ul>
<% for (INeedMoreHelpItem item : (INeedMoreHelpItem[]) request.getAttribute("items")) {
       String file = item.getFile().startsWith("/") ? item.getFile() : "/belroria_help/" + item.getFile(); %>
  <li><a href="<%= file %>"><%= item.getTitle() %></a></li>
<% } %>
</ul>
</body></html>
