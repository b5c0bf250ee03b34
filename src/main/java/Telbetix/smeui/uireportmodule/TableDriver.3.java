/*
 * Builds JasperReports design objects for a table report driven by grid column metadata.
 * getGroupByArr turns the ordered group-by column codes into JRDesignGroup objects, each with an
 * indented, shaded header and a footer or spacer band. getTableTextCell builds one detail cell
 * (image, styled text or plain text) for a column. Both read the shared fields: iGridXmlObject for
 * column metadata, iGroupBy for grouping order and iReport for fonts, colours, footer mode and
 * design. Cells that hide repeated values link to whatever groups iReport returns, so those groups
 * should exist before cells are built.
 */
package Telbetix.smeui.uireportmodule;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.awt.Color;
import java.util.ArrayList;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;

public class TableDriver {
	

	/**
	 * Column metadata looked up by code; getGroupByArr dereferences it without a null check, so it
	 * must be set before groups are built.
	 */
	UIGridXmlObject iGridXmlObject = null;
	/**
	 * Ordered group-by column codes; the array index is the nesting level, which drives header
	 * indentation and shading. A null or empty array makes getGroupByArr return an empty array.
	 */
	String[] iGroupBy = null;
	/**
	 * Owning report, read without a null check by getGroupByArr and by every branch of
	 * getTableTextCell.
	 */
	AbstractReport iReport = null;
	/**
	 * Pixels by which each deeper group level shifts right and narrows its header and footer text.
	 */
	int iGroupingIndentation = 10;

	/**
	 * When true, group header text is prefixed with the column description and ": ".
	 */
	private boolean iShowGroupTitles = true;

	
	public String[] getGroupBy(){
		return iGroupBy;
	}
	
	/**
	 * Builds one group per usable column code, in order, and returns only the groups actually
	 * created. Codes that are blank or unknown to the grid produce no group.
	 */
	public JRDesignGroup[] getGroupByArr(int aAvailableWidth){
		
		// Font size comes from the "GR" entry of the report's font table; a missing table or entry
		// keeps the default of 12.
		Integer vDim = (iReport.getFontDimTable()!=null)?(Integer)iReport.getFontDimTable().get("GR"):null;
		int vFontSize = 12;
		if(vDim!=null){
			vFontSize = vDim;
		}
		// Fixed to true, so the footer section below runs for every group built.
		boolean vFooterAlso  = true;
		
		
		ArrayList<JRDesignGroup> vRetArr= new ArrayList<JRDesignGroup>();
		// Indentation accumulated so far, subtracted when the header width is recomputed from the
		// last summary element.
		int vOffsetforHeaderTExt = 0;
		String[] vGroupColNameArr = getGroupBy();
		if(vGroupColNameArr!=null && vGroupColNameArr.length>0){
			// Level i gets x = aAvailableWidth - vWidth. For example, with 500 available and
			// indentation 10, level 0 is at x 0 with width 500, level 1 at x 10 with width 490,
			// and level 2 at x 20 with width 480.
			int vWidth = aAvailableWidth;
			for (int i = 0; i < vGroupColNameArr.length; i++) {
				String vColName = vGroupColNameArr[i];
				// A blank code creates no group but still uses up one indentation step, because
				// the decrement at the end of the loop body still runs.
				if(vColName!=null && !vColName.trim().equalsIgnoreCase("")){
					JRDesignGroup vDG = new JRDesignGroup();
					vDG.setName(vColName);
					JRDesignExpression vGroupByExpr = new JRDesignExpression();
					UIGridColumn vGridColumn = iGridXmlObject.getColumnByCode(vColName);
					// An unknown column jumps straight to the next index, skipping the indentation
					// decrement, so the next group keeps this level's x and width.
					if(vGridColumn==null){
						continue;
					}
					String vColOgg = vGridColumn.getOgg();

					vGroupByExpr.setValueClassName(getValueClassName(vColOgg));
					// The group breaks whenever the value of this field changes between rows.
					vGroupByExpr.setText("$F{" + vColName + "}");
					vDG.setExpression(vGroupByExpr);
					JRDesignBand vFooterBand = new JRDesignBand();
					JRDesignBand vHeader= new JRDesignBand();
					// Header height is the font size plus 4, so the default size of 12 gives a
					// 16-pixel band.
					vHeader.setHeight(vFontSize + 4);
					JRDesignTextField vHeaderText = new JRDesignTextField();
					JRDesignExpression vHeaderTextExpr = new JRDesignExpression();
					vHeaderText.setMode((byte) 1);
					Color vBaseColor = ReportUtility.VERYLIGHT_GRAY;
					// Each level darkens every channel by 15 per level, so level 2 subtracts 30. A
					// channel that would go negative is reset to the base colour's value rather
					// than clamped at 0.
					int vNewRed = vBaseColor.getRed() - (i*15);
					int vNewGreen = vBaseColor.getGreen() - (i*15);
					int vNewBlue = vBaseColor.getBlue() - (i*15);
					vNewRed = (vNewRed < 0)?ReportUtility.VERYLIGHT_GRAY.getRed():vNewRed;
					vNewBlue = (vNewBlue < 0)?ReportUtility.VERYLIGHT_GRAY.getBlue():vNewBlue;
					vNewGreen = (vNewGreen < 0)?ReportUtility.VERYLIGHT_GRAY.getGreen():vNewGreen;
					Color vLevelColor = new Color(vNewRed,vNewGreen,vNewBlue);
					vHeaderText.setBackcolor(vLevelColor);
					vHeaderText.setForecolor(Color.decode("#000000"));
					vHeaderText.setHorizontalAlignment((byte) 1);
					vHeaderText.setVerticalAlignment((byte) 1);
					vHeaderText.setLeftPadding(2);

					vHeaderText.setX(aAvailableWidth-vWidth);
					vHeaderText.setY(0);
					vHeaderText.setWidth(vWidth);
					vHeaderText.setHeight(vFontSize + 4);
					vHeaderText.setFontSize(vFontSize );
					vHeaderText.setBold(true);

					UIGridColumn vColumn = iGridXmlObject.getColumnByCode(vColName);
					String vColDec = ReportUtility.getCleanedColumnTxt(vColumn);
					if(vColDec!=null){
						vColDec = StringUtility.replace(vColDec, "|"," ");
					}
					// The prefix is Java source text placed inside the report expression, with the
					// description embedded as a string literal; pipes in the description were
					// replaced by spaces above.
					String vGroupByDescrPrefix = (iShowGroupTitles)?"String.valueOf(\"" + vColDec + "\")+String.valueOf(\": \")+ ":"";

					// A null field value prints as an empty string after the optional prefix.
					String vTextExpr = vGroupByDescrPrefix + "($F{" + vColName + "}==null?\"\":$F{" + vColName + "}.toString())";
					
					String vPattern = ReportUtility.getPattern(vColumn,NumberUtils.getWindowsDecimalSeparator(),NumberUtils.getWindowsThousandSeparator());
					
					// Date columns replace the plain text form with SimpleDateFormat and the
					// column's pattern, which is built from the Windows decimal and thousand
					// separators.
					if(vColumn.isDateColumn()){
						vTextExpr = vGroupByDescrPrefix + "new SimpleDateFormat(\""+vPattern+"\").format($F{"+ vColName + "})";
					}

					vHeaderTextExpr.setText(vTextExpr);
					vHeaderTextExpr.setValueClassName("java.lang.String");

					vHeaderText.setExpression(vHeaderTextExpr);

					
					vHeaderText.setPdfEmbedded(true);
					vHeaderText.setPdfFontName(ReportUtility.PDF_FONT_NAME);
					vHeaderText.setItalic(true);
					vHeaderText.setBold(true);
					vHeader.addElement(vHeaderText);
					if(vFooterAlso){
						JRDesignExpression vFooterTextExpr = null;
						JRDesignTextField vFooterText= null;

						// The footer starts at height 0 and grows only if the totals label is
						// added below.
						JRDesignBand vFooter = new JRDesignBand();
						vFooter.setHeight(0);
						JRDesignElement[] vGroupFooterEl = createJasperSummaryFooterArrFromLoocupData(aAvailableWidth, vLevelColor, vColName,iReport.getMaxFontSize());
						int vElementHeight  = 0;
						int vMaxHeight = vFooter.getHeight();
						// The tallest summary element sets the label height only when the report
						// shows footers; otherwise vMaxHeight stays 0.
						if(iReport.isFooterAlso(this)){
							for(int j=0;vGroupFooterEl!=null && j<vGroupFooterEl.length;j++){
								JRDesignElement element = vGroupFooterEl[j];
								if(element!=null){
									vMaxHeight = Math.max(vMaxHeight,element.getHeight());
								}
							}
						}

						//check if there is something to show in totals row
						boolean vIsEmptyTotals = true;
						// The scan stops at the first non-null element, so the totals row counts
						// as empty only when every slot is null.
						for(int j=0;vGroupFooterEl!=null && j<vGroupFooterEl.length && vIsEmptyTotals;j++){
							vIsEmptyTotals = vGroupFooterEl[j] == null;
						}


						// The totals label spans from this level's indentation to the right edge
						// and matches the tallest summary element in height.
						if(iReport.isFooterAlso(this) && !vIsEmptyTotals){
							vFooterText= new JRDesignTextField();
							vFooterTextExpr = new JRDesignExpression();

							vFooterText.setMode((byte) 1);
							vFooterText.setBackcolor(vLevelColor);
							vFooterText.setForecolor(Color.decode("#000000"));
							vFooterText.setHorizontalAlignment((byte) 1);
							vFooterText.setVerticalAlignment((byte) 1);
							vFooterText.setLeftPadding(2);

							vFooterText.setX(aAvailableWidth-vWidth);
							vFooterText.setY(0);
							vFooterText.setWidth(vWidth);
							vFooterText.setHeight(vMaxHeight);
							vFooter.setHeight( (vFooter.getHeight() < vFooterText.getHeight())? vFooterText.getHeight(): vFooter.getHeight() );

							vFooterText.setFontSize(vFontSize );
							vFooterText.setBold(true);
							// The localized totals label falls back to "TOTALI" when the message
							// is missing or blank.
							String vTotString = LangManager.getMessage("LAB.0349");
							if(vTotString==null || "".equalsIgnoreCase(vTotString.trim())){
								vTotString = "TOTALI";
							}
							String vFooterTextString = "String.valueOf(\"" + vTotString + " - \") + String.valueOf(\"" + vColDec + "\")+String.valueOf(\": \")+ $F{"+ vColName + "}.toString()";
							// Date columns drop the totals prefix and use the fixed pattern
							// dd/MM/yyyy instead of the column pattern.
							if(vColumn.isDateColumn()){
								vFooterTextString = "String.valueOf(\"" + vColDec + "\")+String.valueOf(\": \")+ new SimpleDateFormat(\"dd/MM/yyyy\").format($F{"+ vColName + "})";
							}

							vFooterTextExpr.setValueClassName("java.lang.String");
							vFooterTextExpr.setText(vFooterTextString);
							vFooterText.setExpression(vFooterTextExpr);

							vFooterText.setItalic(true);
							vFooterText.setBold(true);

							vFooter.addElement(vFooterText);
						}
						// Summary text fields are tied to this group through setEvaluationGroup.
						// With footers off, each element is resized to the header height and
						// placed in the header band beside the group title.
						for(int j=0;vGroupFooterEl!=null && j<vGroupFooterEl.length;j++){
							JRDesignElement element = vGroupFooterEl[j];
							if(element!=null){
								if(element instanceof JRDesignTextField){
									((JRDesignTextField)element).setEvaluationTime((byte) 5);
									((JRDesignTextField)element).setHyperlinkType((byte) 1);
									((JRDesignTextField)element).setHyperlinkTarget((byte) 1);
									((JRDesignTextField)element).setEvaluationGroup(vDG);
								}
								vElementHeight = element.getHeight()+1;

								if(iReport.isFooterAlso(this)){
									vFooter.addElement(element);
								}
								else{
									element.setHeight(vHeader.getHeight());
									vHeader.addElement(element);
								}
							}
						}
						
						// The header text ends one pixel past the last summary element, minus the
						// indentation. For example, a last element at x 300 with width 80 gives
						// 381; at level 1 the offset is 10, so the width is 371. A null last
						// element keeps vWidth, while a null or empty array gives the full
						// available width.
						if(vGroupFooterEl!=null && vGroupFooterEl.length>0){
							JRDesignElement vLastElement = vGroupFooterEl[vGroupFooterEl.length-1];
							if(vLastElement!=null){
								int vRealHeaderWidth = vLastElement.getX() + vLastElement.getWidth() + 1;
								vHeaderText.setWidth(vRealHeaderWidth-vOffsetforHeaderTExt);
							}
						}
						else{
							vHeaderText.setWidth(aAvailableWidth);
						}
						// With footers off, the group footer is a band holding one zero-height
						// static text containing a single space.
						if(iReport.isFooterAlso(this)){
							vFooterBand = vFooter;
						}
						else{
							JRDesignStaticText vSpace = new JRDesignStaticText();
							vSpace.setText(" ");
							vSpace.setHeight(0);
							JRDesignBand vSpaceBand = new JRDesignBand();
							vSpaceBand.addElement(vSpace);
							vFooterBand = vSpaceBand;
						}
					}
					vDG.setGroupHeader(vHeader);
					if(i==(vGroupColNameArr.length-1)){
						vFooterBand.setHeight(vFooterBand.getHeight());
					}
					vDG.setGroupFooter(vFooterBand);
					vRetArr.add(vDG);
				}
				// Width never drops below 0 however deep the nesting goes.
				vWidth = (vWidth-iGroupingIndentation>0)?vWidth-iGroupingIndentation:0;
				vOffsetforHeaderTExt += iGroupingIndentation;
			}
		}

		return vRetArr.toArray(new JRDesignGroup[vRetArr.size()]);
	}	
	
	/**
	 * Picks one of three element kinds from the column's object code and the international mode.
	 * It then applies the common width, stretch type, blank-when-null setting and the grid
	 * alignment override at the end.
	 */
	public JRDesignElement getTableTextCell(UIGridColumn aColumn,String aColCod,int aWidth,int aFontSize,int aCellHeight,boolean aCreateBorder){

		
		JRDesignElement vCellElement = null;
		JRDesignElement vCellField = null;
		JRDesignExpression vCellTextExpr = null;
		boolean vIsImage = false;
		String vRepeatValue = aColumn.getDpy();
		String vCodOgg = aColumn.getOgg();
		String vColAlign = aColumn.getAlignment();
		// A display value of "R" marks a column whose repeated values are suppressed.
		boolean vIsNotRepeatedValues = "R".equalsIgnoreCase(vRepeatValue);
		
		byte vColumnHorizontalAlignment = 0;
		// A result of 0 means no override; any other value replaces the branch's own alignment at
		// the end of the method.
		vColumnHorizontalAlignment = ReportUtility.gridAlignmentToReportAlignment(vColAlign,(byte) 0);
		
		
		// Object codes starting with J4BRC, J4IMG or J4BAR, trimmed and case-insensitive, render
		// the field value as an image.
		if(vCodOgg!=null && (vCodOgg.trim().toUpperCase().startsWith("J4BRC")||vCodOgg.trim().toUpperCase().startsWith("J4IMG")||vCodOgg.trim().toUpperCase().startsWith("J4BAR"))){
					vIsImage = true;
		}


		if(vIsImage){


			JasperDesign vDesign = iReport.getReportDesign();
			JRDesignImage vCellImage = new JRDesignImage(vDesign);

			// J4BAR images use scale mode 2; all other image codes use scale mode 3.
			if(vCodOgg.trim().toUpperCase().startsWith("J4BAR")){
				vCellImage.setScaleImage((byte) 2);
			}
			else{
				vCellImage.setScaleImage((byte) 3);
			}

			vCellImage.setOnErrorType((byte) 2);
			vCellImage.setStretchType((byte) 2);
			vCellImage.setHeight(aCellHeight);
			
			vCellTextExpr = new JRDesignExpression();
			vCellTextExpr.setText("$F{"+aColCod+"}");
			vCellTextExpr.setValueClassName(getValueClassName(aColumn));
			vCellImage.setExpression(vCellTextExpr);
			vCellImage.setLeftPadding(2);
			vCellImage.setRightPadding(2);
			vCellImage.setMode((byte) 1);
			vCellImage.setVerticalAlignment((byte) 1);
			vCellImage.setHorizontalAlignment((byte) 2);
			
			int vColLun = 25;
			if(aColumn!=null){
				vColLun = aColumn.getLength();
			}
			Color vBgColor = Color.getColor("#00FFFF");
			if(!iReport.isNoColor()){
				vBgColor = ReportUtility.COLOR_OBJ_GENERIC;
			}
			vCellImage.setBackcolor(vBgColor);
			vCellImage.setExpression(vCellTextExpr);
			vCellImage.setWidth(aWidth);
			vCellImage.setHeight(aCellHeight);
			if(aCreateBorder){
				vCellImage.setBorderColor(ReportUtility.VERYLIGHT_GRAY);
				vCellImage.setBorder(java.lang.Byte.decode("1"));
			}
			vCellElement = vCellImage;
			
		}
		else if(ReportUtility.INTERNATIONAL_MODE && "".equalsIgnoreCase(aColumn.getOgg())){
			JRDesignTextField vCellText = new JRDesignTextField();
			vCellText.setStyledText(true);
			JRStyle vStyle = (JRStyle)ReportUtility.CONFIGURED_STYLE_MAP.get("International");
			if(vStyle!=null){
				vCellText.setStyle(vStyle);
				vCellText.setFontName(vStyle.getFontName());
				vCellText.setPdfEncoding(vStyle.getPdfEncoding());				
				vCellText.setPdfEmbedded(true);
				vCellText.setPdfFontName(ReportUtility.PDF_FONT_NAME);
			}
			vCellText.setFontSize(aFontSize);
			vCellText.setHeight(aCellHeight);
			vCellTextExpr = new JRDesignExpression();
			vCellTextExpr.setText("$F{"+aColCod+"}");
			vCellTextExpr.setValueClassName(getValueClassName(aColumn));
			vCellText.setLeftPadding(2);
			vCellText.setRightPadding(2);
			vCellText.setMode((byte) 1);
			vCellText.setVerticalAlignment((byte) 1);
			int vColLun = 25;
			if(aColumn!=null){
				vColLun = aColumn.getLength();
			}
			// The needed width is the column length times the per-character pixel width. The cell
			// stretches when the length is at least 256, or when the text is wider than the cell,
			// the cell fits at least 3 characters and the column is not numeric. For example,
			// length 40 at 6 px is 240, more than a cell of 100, and 100/6 = 16, so the cell
			// stretches.
			int vFontWidth  = ReportUtility.getFontDimToPix(aFontSize,iReport.getBaseFont());
			int vColWidth = vColLun*vFontWidth;
			if(vColLun>=256 || (vColWidth > aWidth && (aWidth/vFontWidth)>=3 && ! TelbetixUtility.isNumericObject(aColumn.getOgg()))){
				vCellText.setStretchWithOverflow(true);
			}
			vCellText.setExpression(vCellTextExpr);
			vCellElement = vCellText;
		}
		else{
			JRDesignTextField vCellText = new JRDesignTextField();
			vCellText.setFontSize(aFontSize);
			vCellText.setHeight(aCellHeight);
			vCellTextExpr = new JRDesignExpression();
			vCellTextExpr.setText("$F{"+aColCod+"}");
			vCellTextExpr.setValueClassName(getValueClassName(aColumn));
			vCellText.setLeftPadding(1);
			vCellText.setRightPadding(1);
			vCellText.setMode((byte) 1);
			vCellText.setVerticalAlignment((byte) 1);
			vCellText.setPdfEmbedded(true);
			int vColLun = 25;
			if(aColumn!=null){
				vColLun = aColumn.getLength();
			}
			int vFontWidth  = ReportUtility.getFontDimToPix(aFontSize,iReport.getBaseFont());
			int vColWidth = vColLun*vFontWidth;
			if(vColLun>=256 || (vColWidth > aWidth && (aWidth/vFontWidth)>=3 && ! TelbetixUtility.isNumericObject(aColumn.getOgg()))){
				vCellText.setStretchWithOverflow(true);
			}
			// Non-numeric, non-interval columns split into instant, date, V2SI/NO and the rest;
			// numeric or interval columns go to the number branch below.
			if(!TelbetixUtility.isNumericObject(aColumn.getOgg()) && !aColumn.isIntervalColumn()){

				// Each setPrintWhenGroupChanges call sets the element's single group, so the last
				// group in the report's array is the one kept.
				if(aColumn.isInstantColumn()){
					vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
					if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
						JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
						for(int vI=0;vI<vGroupByArr.length;vI++){
							vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
						}
					}
					if(!iReport.isNoColor()){
						Color vBgCol = ReportUtility.COLOR_OBJ_GENERIC;
						vCellText.setBackcolor(vBgCol);
					}
					vCellText.setBlankWhenNull(true);
					String vPattern = ReportUtility.getPattern(aColumn,NumberUtils.getWindowsDecimalSeparator(),NumberUtils.getWindowsThousandSeparator());
					if(vPattern!=null){
						vCellText.setPattern(vPattern);
					}
				}
				else if(aColumn.isDateColumn()){
					vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
					if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
						JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
						for(int vI=0;vI<vGroupByArr.length;vI++){
							vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
						}
					}	
					if(!iReport.isNoColor()){
						Color vBgCol = ReportUtility.COLOR_OBJ_GENERIC;
						vCellText.setBackcolor(vBgCol);
					}

					vCellText.setBlankWhenNull(true);
					String vPattern = ReportUtility.getPattern(aColumn,NumberUtils.getWindowsDecimalSeparator(),NumberUtils.getWindowsThousandSeparator());
					if(vPattern!=null){
						vCellText.setPattern(vPattern);
					}
				}
				else if("V2SI/NO".equalsIgnoreCase(aColumn.getOgg())){
					vCellText.setHorizontalAlignment((byte) 2);
				}
				else{
					// A non-empty object code with colour enabled gets the generic colour;
					// otherwise a different background lookup is used.
					if(!"".equalsIgnoreCase(aColumn.getOgg()) && !iReport.isNoColor()){
						vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
						if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
							JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
							for(int vI=0;vI<vGroupByArr.length;vI++){
								vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
							}
						}	
						
						Color vBgCol = ReportUtility.COLOR_OBJ_GENERIC;
						vCellText.setBackcolor(vBgCol);
					}
					else{
						vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
						if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
							JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
							for(int vI=0;vI<vGroupByArr.length;vI++){
								vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
							}
						}	
						vCellText.setBackcolor(Color.getColor("#00FFFF"));
					}
				}
			}
			else{//is a number -> report number column
				// Number cells are right-aligned with padding 3.
				vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
				if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
					JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
					for(int vI=0;vI<vGroupByArr.length;vI++){
						vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
					}
				}	
				
				if(!iReport.isNoColor()){
					vCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR);
				}
				vCellText.setHorizontalAlignment((byte) 3);
				vCellText.setRightPadding(3);
				// The expression turns null or zero into null, which blank-when-null prints as
				// empty. For example, a value of 0.0 shows a blank cell.
				vCellTextExpr.setText("($F{"+aColCod+"}==null || $F{"+aColCod+"}.doubleValue()==0)?null:$F{"+aColCod+"}");
				vCellText.setBlankWhenNull(true);
				String vPattern = ReportUtility.getPattern(aColumn,NumberUtils.getWindowsDecimalSeparator(),NumberUtils.getWindowsThousandSeparator());
				if(vPattern!=null){
					vCellText.setPattern(vPattern);
				}
			}			
			vCellText.setExpression(vCellTextExpr);
			if(aCreateBorder){
				vCellText.setBorderColor(ReportUtility.VERYLIGHT_GRAY);
				vCellText.setBorder(java.lang.Byte.decode("1"));
			}

			vCellElement = vCellText;
		}
		// These steps run for all three kinds. Any text field is forced blank-when-null, and the
		// grid alignment overrides the branch alignment when it is nonzero.
		vCellElement.setWidth(aWidth);
		vCellElement.setStretchType((byte) 1);
		
		if(vCellElement instanceof JRDesignTextField){
			((JRDesignTextField)vCellElement).setBlankWhenNull(java.lang.Boolean.TRUE);
			if(vColumnHorizontalAlignment!=0){
				((JRDesignTextField)vCellElement).setHorizontalAlignment(vColumnHorizontalAlignment);
			}
		}
		return vCellElement;
	}

	
	/**
	 * Delegates to the three-argument overload with "Si" as its second argument.
	 */
	public JRDesignElement[] createJasperDetailArrFromLoocupData(int aAvailableWidth,int aFontMaxSize){
		
		return createJasperDetailArrFromLoocupData(aAvailableWidth,"Si",aFontMaxSize);
	}
	
}
