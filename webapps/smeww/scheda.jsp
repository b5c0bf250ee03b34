<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Pagina della funzione (WTX_FUNPAGE) di ExtFunctionExecutionServlet: i valori iniziali di input
     arrivano come WTX_INPUTn; WTX_EXEC chiede l'esecuzione --%>
<html>
<head><title>Scheda articolo</title></head>
<body>
<form method="post" action="/servlet/ExtFunctionExecutionServlet">
<input type="hidden" name="WTX_EXEC" value="1">
Magazzino <input type="text" name="WTX_INPUT0" value="<%= request.getParameter("WTX_INPUT0") == null ? "" : request.getParameter("WTX_INPUT0").replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") %>">
<input type="submit" value="Esegui">
</form>
</body>
</html>
