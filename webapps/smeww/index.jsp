<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/smeww" prefix="wtx" %>
<html>
<head><title>Telbetix WebFramework</title></head>
<body>
<wtx:formato>
<a href="[WTX_LNKEXTFUN WTX_TIPO=AR WTX_PARAMETRO=ART WTX_CODICE=$WTX_CODICE WTX_GRUPPO=G1 WTX_CODAZIONE=SCHEDA WTX_FUNPAGE=/scheda.jsp WTX_RESULTPAGE=/risultato.jsp]">Scheda</a>
<a href="/servlet/EseFunctionExecutionServlet?WTX_TIPO=AR&amp;WTX_PARAMETRO=ART&amp;WTX_GRUPPO=G1&amp;WTX_CODAZIONE=SCHEDA&amp;WTX_INPUT0=MG1&amp;WTX_RESULTPAGE=/risultato.jsp">Giacenza in MG1</a>
[WTX_ESEFUN WTX_TIPO=AR WTX_PARAMETRO=ART WTX_CODICE=$WTX_CODICE WTX_TIPOFUNZIONE=G1 WTX_CODICEFUNZIONE=SCHEDA]
</wtx:formato>
</body>
</html>
