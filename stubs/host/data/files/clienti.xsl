<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the customers grid (clienti.xml) into a tree of Oggetto nodes, one a customer. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:template match="/UiTelbetix">
		<UiTelbetix Testo="Clienti (XSL)">
			<xsl:for-each select="Righe/Riga">
				<Oggetto Tipo="CN" Parametro="CLI" Codice="{substring-before(@Fld, '|')}" Testo="{substring-before(substring-after(@Fld, '|'), '|')}"/>
			</xsl:for-each>
		</UiTelbetix>
	</xsl:template>
</xsl:stylesheet>
