<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Pagina di risultato (WTX_RESULTPAGE) delle servlet di esecuzione: i campi di output della riga
     della funzione arrivano come WTX_OUTPUTn --%>
<html>
<head><title>Risultato</title></head>
<body>
<table>
<% for (int i = 0; request.getParameter("WTX_OUTPUT" + i) != null; i++) { %>
<tr><td>WTX_OUTPUT<%= i %></td><td><%= request.getParameter("WTX_OUTPUT" + i).replace("&", "&amp;").replace("<", "&lt;") %></td></tr>
<% } %>
</table>
</body>
</html>
