<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Pagina di controllo (CONTROLLO_PATH del sito) a cui i tag (AbstractTag) inoltrano la pagina
     richiesta finche' la lingua (WTX_LANG) non e' scelta: ogni lingua torna alla pagina con WTX_LANG --%>
<%
String vPagina = (String) request.getAttribute("javax.servlet.forward.request_uri");
String vQuery = (String) request.getAttribute("javax.servlet.forward.query_string");
vPagina = ((vPagina == null ? "/" : vPagina) + "?" + (vQuery == null ? "" : vQuery + "&") + "WTX_LANG=").replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
%>
<html>
<head><title>Lingua</title></head>
<body>
Lingua: <a href="<%= vPagina %>it">Italiano</a> <a href="<%= vPagina %>en">English</a>
</body>
</html>
