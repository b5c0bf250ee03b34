/*
 * Builds JasperReports design pieces for a grid report from the column definitions of a
 * UIGridXmlObject. One builder turns every column into report variables: counts, optional
 * group-condition and formula values, and numeric aggregates, all scoped to an optional group. The
 * other builds the row of column-header static texts, sizing widths, fonts and heights from the
 * available width, the report's dimension tables and per-column setup overrides. The instance
 * fields (grid object, setup element, report, print list, total specs, setup widths) are shared
 * state and must be populated before either builder runs. getColTotOper and
 * getRightOperationFromDelphiOper turn a column's total spec into a suffix that matches the
 * variable names created here.
 */
package Telbetix.smeui.uireportmodule;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import net.sf.jasperreports.engine.JRSortField;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import org.dom4j.Element;

public class TableDriver 
{

	/**
	 * Minimum header width in characters, multiplied by the font's pixel width when applied; the
	 * default -1 leaves the minimum check disabled.
	 */
	public static int MIN_COLUMN_SLICE       	= -1;
	/**
	 * Source of every column definition and of the grid XML document compared against the error
	 * layout; both builders dereference it without a null check.
	 */
	UIGridXmlObject iGridXmlObject=null;
	/**
	 * Setup element whose "Name" attribute is stored in the SET.MAT variable; when it is null, an
	 * empty name is used.
	 */
	Element iSetupElement=null;
	/**
	 * Default column codes for the three-argument header overload; when it is null or empty, the
	 * visible columns filtered by the setup are printed instead.
	 */
	String[] iColumnToPrintArr=null;
	/**
	 * Total specifications scanned by getColTotOper; each one is split by getColumnTotals into an
	 * operation and a target column.
	 */
	String[] iTotCols=null;
	
	/**
	 * Report that supplies the font and cell-height tables, the width-override table, the sort
	 * fields, the base font and the width mode.
	 */
	AbstractReport iReport=null;
	/**
	 * When false, the header builder returns null instead of an element array.
	 */
	boolean iShowHeader=true; 
	/**
	 * Maps a column code to an Integer pixel width from the setup; it is used when no usable
	 * override width exists.
	 */
	Hashtable iMatrixColsSlice=new Hashtable();

	
	/**
	 * Returns one variable array per call, always holding at least SET.MAT. When aGroup is given,
	 * every column variable is prefixed with "groupName_" so per-group sets don't collide with
	 * report-level ones. For example, column A in group G yields G_A_Count.
	 */
	public  JRDesignVariable[] createJasperVariableArrFromLoocupData(JRDesignGroup aGroup){
		JRDesignVariable[] vVarArr=new JRDesignVariable[0];
		UIGridColumn[] vColumns= iGridXmlObject.getColumns();
		ArrayList vVarList=new ArrayList();
		String vSetupName="";
		if (iSetupElement!=null){
			vSetupName=iSetupElement.attributeValue("Name","");
		}
		String vGroupName="";
		if (aGroup!=null){
			vGroupName=aGroup.getName()+"_";
		}
		//genero una variabile per memorizzare il nome del set di materializzazione attivo.
		JRDesignVariable vVar=new JRDesignVariable();
		vVar.setName("SET.MAT");
		vVar.setValueClassName("java.lang.String");
		JRDesignExpression vVarExpr=new JRDesignExpression();
		// The setup name is written into the expression text as a string literal; because the same
		// expression is both the initial and the per-row value, the variable stays constant.
		vVarExpr.setText("new String(\""+vSetupName+"\")");
		vVarExpr.setValueClassName("java.lang.String");
		vVar.setExpression(vVarExpr);
		vVar.setInitialValueExpression(vVarExpr);
		vVarList.add(vVar);
		// For each column: an optional _GCond variable, then _Count, then, for numeric columns
		// only, an optional _Formula followed by the seven aggregate variables.
		for (int i=0;i<vColumns.length;i++){
			String vColCod=vColumns[i].getCod();
			String vColOgg=vColumns[i].getOgg();
			String vColIO=vColumns[i].getIO();
			//per le colonne con IO "G" creo una variabile con il valore del campo
			if ("G".equalsIgnoreCase(vColIO)){
				vVar=new JRDesignVariable();
				// Holds the current row's field value so that group-condition logic can compare
				// against it.
				vVar.setName(vGroupName+vColCod+"_GCond");
				vVar.setValueClassName("java.lang.String");
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName(getValueClassName(vColOgg));
				vVar.setExpression(vVarExpr);
				
				vVar.setResetType((byte)5);
				vVarList.add(vVar);
			}
			
			// Every column gets a _Count variable, numeric or not; it is reset per group only when
			// a group is given.
			vVar =new JRDesignVariable();
			vVar.setName(vGroupName+vColCod+"_Count");
			vVar.setValueClassName("java.lang.Double");
			vVar.setCalculation((byte)1);		
			vVarExpr=new JRDesignExpression();
			vVarExpr.setText("$F{"+vColCod+"}");
			vVarExpr.setValueClassName(getValueClassName(vColOgg));
			vVar.setExpression(vVarExpr);
			if (aGroup!=null){
				vVar.setResetType((byte)4);
				vVar.setResetGroup(aGroup);
			}
			vVarList.add(vVar);
			// Only numeric column types get the Sum/Average/etc. variables, so total lookups on
			// text columns find no matching variable.
			if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())){//aggiungo le variabili SUM,AVG,.....
				if (vColumns[i].getFormula()!=null){//genero una variabile che passa il valore della formula.
					String vFormula=vColumns[i].getFormula();
					// Formula column references written as [CODE] become $F{CODE}.doubleValue(),
					// and the formula is null when one of them is null. Example: "[A]*2" becomes
					// "($F{A}==null || false) ? null : new Double($F{A}.doubleValue()*2)".
					String vNullTest="";
					String vRefCode=null;
					while (!StringUtility.isEmptyString(vRefCode=StringUtility.substringBetween(vFormula,"[","]"))){
						vFormula=StringUtility.replace(vFormula,"["+vRefCode+"]","$F{"+vRefCode+"}.doubleValue()");
						vNullTest=vNullTest+"$F{"+vRefCode+"}==null || ";
					}
					// An empty formula is left empty rather than wrapped in the null guard.
					if (!"".equals(vFormula)){
						vFormula="("+vNullTest+"false) ? null : new Double("+vFormula+")";
					}
					JRDesignExpression vVarValExpr=new JRDesignExpression();
					vVarValExpr.setText(vFormula);
					vVarValExpr.setValueClassName("java.lang.Double");
					vVar =new JRDesignVariable();
					vVar.setName(vGroupName+vColCod+"_Formula");
					vVar.setValueClassName("java.lang.Double");
					vVar.setExpression(vVarValExpr);
					if (!"".equalsIgnoreCase(vGroupName)){
						vVar.setResetType((byte)4);
						vVar.setResetGroup(aGroup);
					}
					vVarList.add(vVar);
					
				}
				// The sum starts from new Double(0), so a group with no rows totals 0 rather than
				// null.
				vVar =new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_Sum");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)2);		
				vVarExpr=new JRDesignExpression();
				JRDesignExpression vNewVarExpr=new JRDesignExpression();
				vNewVarExpr.setText("new Double(0)");
				vNewVarExpr.setValueClassName("java.lang.Double");
				vVar.setInitialValueExpression(vNewVarExpr);
				// vGroupName is non-empty exactly when aGroup is non-null, so this test is
				// equivalent to the aGroup check used for _Count.
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				if (!"".equalsIgnoreCase(vGroupName)){
					vVarExpr.setText("$F{"+vColCod+"}");
				}else{
					vVarExpr.setText("$F{"+vColCod+"}");
				}
				
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				vVarList.add(vVar);
					
				vVar=new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_DistinctCount");
				vVar.setValueClassName("java.lang.Double");
				// Calculation 10 is DISTINCT_COUNT. Within a group it increments per row
				// (increment type 5) and resets per group.
				vVar.setCalculation((byte)10);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
					vVar.setIncrementType((byte)5);
					vVar.setIncrementGroup(aGroup);
				}
				vVarList.add(vVar);
				
				
				// The remaining aggregates follow the same pattern: the field as a Double
				// expression, a group reset when grouped, and a calculation code paired with the
				// name suffix.
				vVar=new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_Average");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)3);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
				
				vVar=new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_Lowest");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)4);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
				vVar=new JRDesignVariable();
				
				vVar.setName(vGroupName+vColCod+"_Highest");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)5);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
				vVar=new JRDesignVariable();
				
				vVar.setName(vGroupName+vColCod+"_StandardDeviation");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)6);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
				vVar=new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_Variance");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)7);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
			}
		}//fine for
		// The list always contains at least SET.MAT, so the returned array is never the empty
		// default.
		if(vVarList.size()>0){
			vVarArr=(JRDesignVariable[])vVarList.toArray(new JRDesignVariable[vVarList.size()]);
		}
		return vVarArr;
	}
	
	private String iGroupState=null;
	

	/**
	 * Starts at 12 and lowers to the smallest per-character space across columns, clamped to at
	 * least 10, so the result lies between 10 and 12. Iterates over aColSlice, so aColumns must be
	 * at least as long. Columns with a text length of zero or less are skipped.
	 */
	public int evaluateFontSize(UIGridColumn[] aColumns,int[] aColSlice,boolean  aDinamicText){
		int vFontSize=12;
		for (int i=0;i<aColSlice.length;i++){
			int vTxtLength=ReportUtility.getCleanedColumnTxtLength(aColumns[i]);
			if (aDinamicText&&aColumns[i].getLength()>0){
				vTxtLength=aColumns[i].getLength();
			}
			if (vTxtLength<=0){
				continue;
			}
			// Both operands are ints, so the division truncates before the float conversion. For
			// example, slice 95 and length 10 give 9, which the clamp below then raises to 10.
			float vSpacePerChar=aColSlice[i]/vTxtLength;
			int vFontSizeCandidate=(int)Math.floor(vSpacePerChar);
			if (vFontSizeCandidate<vFontSize){
				vFontSize=vFontSizeCandidate;
			}
		}
		if (vFontSize<10){
			vFontSize=10;
		}
		return vFontSize;
	}
	/**
	 * Delegates using the instance-level print list iColumnToPrintArr.
	 */
	public JRDesignElement[] createJasperColumnHeaderArrFromLoocupData(int aAvailableWidth,Color aBackGroundColor,int aMaxFontSize) {
		return createJasperColumnHeaderArrFromLoocupData(aAvailableWidth,aBackGroundColor,iColumnToPrintArr,aMaxFontSize);
	}
	
	/**
	 * Returns null when headers are off. Otherwise it returns one static text per column that
	 * still has positive width, laid out left to right, with every element given the tallest
	 * element's height.
	 */
	public JRDesignElement[] createJasperColumnHeaderArrFromLoocupData(int aAvailableWidth,Color aBackGroundColor, String[] aColumnToPrintArr,int aMaxFontSize){
		JRDesignElement[] vCHrRowArr=null;
		if (iShowHeader){
			
			ArrayList vCHrRowList=new ArrayList(); 
			
			
			UIGridColumn[] vColumns=null;
			
			int[] vColSlice=null;
			//le colonne da stampare sono state definite
			if(aColumnToPrintArr!=null&&aColumnToPrintArr.length>0){
				//prendo solo I colonne stampabili e uguali a stringa di definizione colonne del report
			  vColumns= iGridXmlObject.getColumns(aColumnToPrintArr,true);
			  // When the grid document is exactly the error XML, only the error column is printed,
			  // and the code list is swapped so that slice widths are computed for that single
			  // column.
			  if(iGridXmlObject.getXmlDocument().asXML().equalsIgnoreCase(ReportUtility.EXB_ERROR_XML)){
				  UIGridColumn vErrCol=iGridXmlObject.getColumnByCode(ReportUtility.EXB_ERROR_XML_COL_COD);
				  if (vErrCol!=null){
					  vColumns=new UIGridColumn[]{vErrCol};
					  aColumnToPrintArr=new String[]{vColumns[0].getCod()};
					  
				  }
			  }
			  vColSlice=new int[vColumns.length];
			  //calcolo la larghezza delle colonne di stampa report
			 vColSlice =ReportUtility.getColumnSlice(vColSlice, aAvailableWidth,aColumnToPrintArr,iReport,iGridXmlObject);
				
			}else{
			//	le colonne da stampare non sono definite prendo tutte le colonne visibili
				String[] vColsCode=checkColumnVisibilityWithSetup(iGridXmlObject.getVisibleColumnsName());
				 vColumns=checkColumnVisibilityWithSetup(iGridXmlObject.getVisibleColumns());
			    vColSlice=new int[vColumns.length];
				vColSlice=ReportUtility.getColumnSlice(vColSlice, aAvailableWidth,vColsCode,iReport,iGridXmlObject);
			}
			//calcolo la dimensione del font, limitata al massimo
			int vFontSize=evaluateFontSize(vColumns,vColSlice,true);
			// A "CH" entry in the font dimension table wins outright and bypasses the aMaxFontSize
			// cap; the cap applies only to the computed size.
			Integer vDim=iReport.getFontDimTable()!=null? (Integer)iReport.getFontDimTable().get("CH"):null;
			if(vDim!=null){
				vFontSize=vDim.intValue();
			} else if (vFontSize>aMaxFontSize){
				vFontSize=aMaxFontSize;
			}
			Hashtable vCellHeightTable=iReport.getCellHeightDimTable();
			// Cell height is the font size plus 80% of it, floored. For example, font 10 gives 10
			// + 8 = 18, which is raised to the "CH" cell-height entry if that entry is larger.
			int vCellHeight=vFontSize+(int)Math.floor(vFontSize*0.8);
			if (vCellHeightTable!=null){
				Integer vCHInt=(Integer)vCellHeightTable.get("CH");
				if (vCHInt!=null&&vCellHeight<vCHInt.intValue()){
					vCellHeight=vCHInt.intValue();
				}
			}
			
			if(MainApplication.DEBUG) UIReportGenerator.log(false," metodo calcolo larghezza colonne ="+iReport.getColsWidthType());
			boolean vOverrideLunActive=false;
			Hashtable vOverrideLunTable=iReport.getLunRepTable();
			for(int i=0;i<vColSlice.length;i++){
				String vColCod=vColumns[i].getCod();
				String vOverrideLun=(String)vOverrideLunTable.get(vColCod);
				if(vOverrideLun==null||"".equalsIgnoreCase(vOverrideLun)){
					vOverrideLunActive=true;
					break;
				}
			}
			
			//se esiste una setup di colonna prendo da li la lunghezza colonne.
					for (int i=0;i<vColSlice.length;i++){
						// Override widths and the minimum width are expressed in characters, so
						// each is multiplied by this pixel width per character.
						int vFontPix=ReportUtility.getFontDimToPix(vFontSize,iReport.getBaseFont());  
						if(MainApplication.DEBUG) UIReportGenerator.log(false,"colonna "+vColumns[i].getCod()+" "+vColumns[i].getTxt()+" lun="+vColumns[i].getLun()+" Calcolato= "+vColSlice[i]);
						Integer vWidth=null;
						String vColCod=vColumns[i].getCod();
						String vOverrideLun=(String)vOverrideLunTable.get(vColCod);
						// An override of "12" with a pixel width of 7 gives 84; a non-numeric
						// override falls back to the setup width, and if no setup width exists
						// either, the computed slice is kept.
						if(!(vOverrideLun==null||"".equalsIgnoreCase(vOverrideLun))){//controllo la lun della sovrascrittura
							try{
								vWidth=new Integer(vOverrideLun);
								int vNewWidth=vWidth.intValue()*vFontPix;
								vWidth= new Integer(vNewWidth);
							}catch(NumberFormatException e){
								vWidth=(Integer)iMatrixColsSlice.get(vColCod);
							}
						}else{//prendo dal setup la lun
							vWidth=(Integer)iMatrixColsSlice.get(vColCod);
						}
						
						if(vWidth!=null){
							vColSlice[i]=vWidth.intValue();//larghezza override di repsetup.
							UIReportGenerator.log(false,"ColsWidth da setup="+vWidth.intValue());
						}					
						// The minimum width is skipped in fit-page mode, where widths are meant to
						// fill exactly the available page width.
						if (MIN_COLUMN_SLICE>0&&vColSlice[i]<(MIN_COLUMN_SLICE*vFontPix)&&!AbstractReport.COL_WID_TYPE_FITPAGE.equalsIgnoreCase(iReport.getColsWidthType())){
							vColSlice[i]=MIN_COLUMN_SLICE*vFontPix;
						}
					}
					if(iMatrixColsSlice!=null){
					}
			int vXOffset=0;
			int vMaxHeight=0;
			// The name list parallels the sort field list, so an indexOf on a column code gives
			// the position of its sort field.
			ArrayList vSortFieldList=new ArrayList(iReport.getReportDesign().getSortFieldsList());
			ArrayList vSortFieldListName=new ArrayList();
			for(int i=0;i<vSortFieldList.size();i++){
				vSortFieldListName.add(((JRSortField)vSortFieldList.get(i)).getName());
			}	
			// A column that would overflow is clipped to end 1 pixel short of the available width.
			// For example, available 500, offset 450 and slice 80 give a width of 49. The next
			// column then starts at 530, gets a negative width and is skipped.
			for(int i=0;i<vColSlice.length;i++){
				int vWidth=0;
				if (vXOffset+vColSlice[i]<=aAvailableWidth){
					vWidth=vColSlice[i];
				} else {
					vWidth=aAvailableWidth-vXOffset-1;
				}
				
				String vColCod=vColumns[i].getCod();
				
				
				
				String vColTxt=ReportUtility.getCleanedColumnTxt(vColumns[i]);
				String[] vTxtArr=new String[]{vColTxt};
				// A "|" in the caption starts a new line: "Qty|Unit" becomes two lines, and the
				// line count drives the height below.
				if (vColTxt!=null&&vColTxt.indexOf("|")>-1){
					vTxtArr=vColTxt.split("\\|");
					vColTxt="";
					for (int j=0;j<vTxtArr.length;j++){
						vColTxt+=vTxtArr[j] +((j<vTxtArr.length-1)?"\n":"");
					}
				}
				// Sort order 0 appends ASCENDING_ORDER_STRING and any other order appends
				// DESCENDING_ORDER_STRING, marking the sort columns in the header.
				int vIndex=vSortFieldListName.indexOf(vColCod);
				if (vIndex>-1){
					JRSortField vSortField=(JRSortField)vSortFieldList.get(vIndex);
					if (vSortField.getOrder()==0){
						vColTxt+=ASCENDING_ORDER_STRING;
					}else{
						vColTxt+=DESCENDING_ORDER_STRING;
					}
				}
				
				
				if (vWidth>0){
					JRDesignStaticText vHeadText=new JRDesignStaticText();
					vHeadText.getFontName();
					vHeadText.setX(vXOffset);
					// The offset advances by the full slice, not the clipped width, so once a
					// column overflows, all later columns also get non-positive widths and are
					// dropped.
					vXOffset+=vColSlice[i];
					vHeadText.setY(0);				
					vHeadText.setWidth(vWidth);
					// Height is lines × cell height + 4. For example, two lines at 18 give 40.
					vHeadText.setHeight((vTxtArr.length*vCellHeight)+4);//non rispetta l'a wrap quindi vTxtArr needed
					vHeadText.setFontSize(vFontSize);
					// Numeric column types get a different horizontal alignment code from all
					// other columns.
					if (TelbetixUtility.isNumericObject(vColumns[i].getTipoTelbetix())){
					
						vHeadText.setHorizontalAlignment((byte)3);
					}else{
						vHeadText.setHorizontalAlignment((byte)1);
					}
					vHeadText.setVerticalAlignment((byte)1);
					vHeadText.setLeftPadding(2);
					vHeadText.setRightPadding(2);
					vHeadText.setMode((byte)1);
					vHeadText.setBackcolor(aBackGroundColor);
					vHeadText.setBold(true);
					vHeadText.setBorderColor(Color.gray);
					vHeadText.setBorder(Byte.decode("1"));
					//controllo se il nome contiene un " e in quel caso viene tolta
					if (vColTxt.indexOf("\"")>-1){
						vColTxt=vColTxt.replaceAll("\"", "");
					}
					vHeadText.setText(vColTxt);
					vMaxHeight=Math.max(vMaxHeight,vHeadText.getHeight());
					
					vCHrRowList.add(vHeadText);
					
				}
			}
			// Equalizing heights keeps a one-line caption as tall as the tallest multi-line
			// caption in the row.
			vCHrRowArr=(JRDesignElement[])vCHrRowList.toArray(new JRDesignElement[vCHrRowList.size()]);
			//metto al massimo l'altezza in di tutti gli elementi
			for (int i=0;i<vCHrRowArr.length&&vCHrRowArr!=null;i++){
				vCHrRowArr[i].setHeight(vMaxHeight);
			}
			return vCHrRowArr;
		}
		return vCHrRowArr;
	}
	/**
	 * Metodo che recupera il tipo di funzione di totale della colonna, es. MAX(?FT01) 
	 * 
	 */
	public String getColTotOper(String aColCod){
		// Returns the operation of the first total spec whose target is aColCod or "*ALL", so a
		// "*ALL" spec listed earlier overrides a column-specific one listed later. Returns null
		// when there are no specs or none match.
		if(iTotCols!=null&&iTotCols.length>0){
			for(int i=0;i<iTotCols.length;i++){
				String[] vSingleTot= getColumnTotals(iTotCols[i]);
				boolean vFind=(vSingleTot[1]!=null&&(vSingleTot[1].equalsIgnoreCase(aColCod)||
													 vSingleTot[1].equalsIgnoreCase("*ALL")));
				if (vFind){
					return vSingleTot[0];
				}
			}
		}
		return null;
	}
	/**
	 * Metodo che trasforma il nome dell'operazione nel nome variabile di JasperReport
	 */
	public String getRightOperationFromDelphiOper(String aDelphiOper){
		// Case-insensitively maps SUM, MAX, MIN, AVG, COUNT and DCOUNT to the matching
		// variable-name suffix; for example, "MAX" gives "Highest". Any other operation, including
		// a variance request, returns null.
		String vRet=null;
		String[] vVarTypeArr={"Count","DistinctCount","Sum","Average","Lowest","Highest","StandardDeviation"};
		if ("SUM".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[2];
		}else if("MAX".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[5]; 
		}else if("MIN".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[4];
		}else if("AVG".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[3];
		}else if("COUNT".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[0];
		}else if("DCOUNT".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[1];
		}
		return vRet;
	}

}
