<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>
  <xsl:template match="/portlet-app">
    <request type="update">
      <xsl:for-each select="portlet">
        <portlet action="update" name="{portlet-name}" title="{display-name}"/>
      </xsl:for-each>
    </request>
  </xsl:template>
</xsl:stylesheet>
