<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/smeww" prefix="wtx" %>
<%-- La funzione FU G1 SCHEDA di un articolo: il tag WTX_ESEFUN ne mostra i campi di input e i
     collegamenti portano alle due servlet di esecuzione (risultato in risultato.jsp); la form del tag
     torna a questa pagina (segnalibro PAGINA_QUESTIONARIO) con il messaggio di un controllo fallito --%>
<html>
<head><title>Scheda articolo</title></head>
<body>
<wtx:formato>
[WTX_ESEFUN WTX_TIPO=AR WTX_PARAMETRO=ART WTX_CODICE=$WTX_CODICE WTX_TIPOFUNZIONE=G1 WTX_CODICEFUNZIONE=SCHEDA WTX_PAGINARISULTATO=/risultato.jsp WTX_PAGINAERRORE=PAGINA_QUESTIONARIO]
<a href="[WTX_LNKEXTFUN WTX_TIPO=AR WTX_PARAMETRO=ART WTX_CODICE=$WTX_CODICE WTX_GRUPPO=G1 WTX_CODAZIONE=SCHEDA WTX_FUNPAGE=/scheda.jsp WTX_RESULTPAGE=/risultato.jsp]">Scheda</a>
<a href="/servlet/EseFunctionExecutionServlet?WTX_TIPO=AR&amp;WTX_PARAMETRO=ART&amp;WTX_GRUPPO=G1&amp;WTX_CODAZIONE=SCHEDA&amp;WTX_INPUT0=MG1&amp;WTX_RESULTPAGE=/risultato.jsp">Giacenza</a>
</wtx:formato>
</body>
</html>
