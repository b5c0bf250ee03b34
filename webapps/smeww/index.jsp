<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/smeww" prefix="wtx" %>
<html>
<head><title>Telbetix WebFramework</title></head>
<body>
<wtx:formato>
<a href="[WTX_LNKEXTFUN WTX_TIPO=AR WTX_PARAMETRO=ART WTX_CODICE=$WTX_CODICE WTX_GRUPPO=G1 WTX_CODAZIONE=SCHEDA WTX_FUNPAGE=/scheda.jsp WTX_RESULTPAGE=/risultato.jsp]">Scheda</a>
</wtx:formato>
</body>
</html>
