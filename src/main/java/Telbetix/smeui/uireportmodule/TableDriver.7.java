/*
 * Builds JasperReports design elements for a grid described by a UIGridXmlObject, using layout
 * settings from an AbstractReport. createMultiColumnDetail lays columns out as label and value
 * pairs stacked in side-by-side bands, with widths taken from the grid and overridden by report
 * setup. getStyledTextElementArray turns one cell into one variant per report style, and a group
 * condition variable picks the variant when the report fills. Static helpers compose a filter
 * string from ';'-separated filter specs and build an always-true print condition. The instance
 * methods use iGridXmlObject and iReport without a null check, so both must be set before those
 * methods run.
 */
package Telbetix.smeui.uireportmodule;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JRTextElement;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextElement;
import net.sf.jasperreports.engine.design.JRDesignTextField;

public class TableDriver {

	 /**
	  * Gives every layout method its column definitions, widths, maximum lengths and values.
	  */
	 UIGridXmlObject iGridXmlObject =null;
	/**
	 * Holds '|'-separated setup entries. A column whose code followed by ",H" is among them is
	 * hidden by checkColumnVisibilityWithSetup, and null turns that filtering off.
	 */
	private String iDefaultGroup=null;
	AbstractReport iReport=null;
	/**
	 * Maps a column code to an Integer width, used when the setup table has no usable width for
	 * that column.
	 */
	Hashtable iMatrixColsSlice=new Hashtable();
	 /**
	  * Defaults to true and is read and set through isAlignTotal and setAlignTotal.
	  */
	 private boolean iIsAlignTotal=true;
	 
	 
	/**
	 * Takes the grid XML path from the first argument, or else a fixed default path, and runs the
	 * driver only if that file exists, logging what it returns.
	 */
	public static void main(String[] vArgs)
	{
		String vDefault="C:\\Documents and Settings\\test.user\\Desktop\\matrice.xml";
		File vFile=null;
		if (vArgs.length>0)
		{
			vFile=FileUtility.getFile(vArgs[0]);
			
		}
		else
		{
			vFile=FileUtility.getFile(vDefault);
		}
		if (vFile!=null && FileUtility.fileExists(vFile))
		{
			TableDriver vDriver=new TableDriver(vFile, null);
			String vRet=vDriver.createJasperXmlFromLoocupXmlFile(vFile);
			 JRDesignElement[] vEl=vDriver.createJasperDetailArrFromLoocupData(555,10);
			if(vEl!=null)
			{
			UIReportGenerator.log(false,"vEl= "+vEl.toString() );
			}
			UIReportGenerator.log(false,"Ritornato dal driver:\r\n"+vRet );
			
		}
	}
	
	/**
	 * Returns label and value elements for each column of positive width, placing
	 * aColumnDisposition columns in each band. aColumnDisposition must be positive, and the grid
	 * must return as many columns as widths, because both arrays are read with the same index.
	 * When aOnlyStatic is true, each value is the column's first grid value as fixed text instead
	 * of a data-bound cell.
	 */
	public JRDesignElement[] createMultiColumnDetail(int aAvailableWidth,String[] aColumnToPrintArr,String aGroupExplode,int aFontMaxSize,int aColumnDisposition,boolean aOnlyStatic)
	{
		JRDesignElement[] vRowArr=null;
		ArrayList vRowList=new ArrayList();
		int[] vColSlice=null;
		UIGridColumn[] vColumns=null;
		if (aColumnToPrintArr!=null && aColumnToPrintArr.length>0)
		{
			vColumns=iGridXmlObject.getColumns(aColumnToPrintArr,true);
			double[] vWidthArr=iGridXmlObject.getColumnsWidth(aColumnToPrintArr);
			// Grid widths are doubles and are cut down to int, so 42.9 becomes 42.
			vColSlice=new int[vWidthArr.length];
			for (int i=0;i<vWidthArr.length;i++)
			{
				double d=vWidthArr[i];
				vColSlice[i]=(int)d;
			}
		}
		else
		{
			iGridXmlObject.getVisibleColumnsName();
			vColumns=iGridXmlObject.getVisibleColumns();
		double[] vWidthArr=iGridXmlObject.getVisibleColumnsWidth();
		vColSlice=new int[vWidthArr.length];
		for (int i=0;i<vWidthArr.length;i++)
		{
			double d=vWidthArr[i];
			vColSlice[i]=(int)d;
		}
		}
		
//		override delle larghezze colonne da setup
	
		Hashtable vOverrideLunTable=iReport.getLunRepTable();  	
		for (int i=0;i<vColSlice.length;i++)
		{
			if (MainApplication.DEBUG)
				UIReportGenerator.log(false,"colonna "+vColumns[i].getCod()+" "+vColumns[i].getTxt()+" lun="+vColumns[i].getLun()+" Calcolato= "+vColSlice[i]);
			Integer vWidth=null;
			String vColCod=vColumns[i].getCod();
			// A numeric setup width comes first. A non-numeric or missing one falls back to
			// iMatrixColsSlice, and if that has no entry either, the grid width is kept.
			String vOverrideLun=(String)vOverrideLunTable.get(vColCod);
			if (vOverrideLun!=null && !"".equalsIgnoreCase(vOverrideLun))
			{
				try
				{
					vWidth=new Integer(vOverrideLun);
				}
				catch (NumberFormatException e)
				{
					vWidth=(Integer)iMatrixColsSlice.get(vColCod) ;
				}
			}
			else
			{
				vWidth=(Integer)iMatrixColsSlice.get(vColCod) ;
			}
			if (vWidth!=null)
			{
				vColSlice[i]=vWidth.intValue();
				UIReportGenerator.log(false,"ColsWidth da setup="+vWidth.intValue());
			}
		}
//		FINE OVERRIDE
		int vFontSize=evaluateFontSize(vColumns,vColSlice,true);
		if (vFontSize>aFontMaxSize)
		{
			LogManager.logSYSOUT("Font definito "+vFontSize+", override a max="+aFontMaxSize);
			vFontSize=aFontMaxSize;
		}
		int vYOffset=0;
		int vXOffset=0;
		// Band count rounds up: 7 columns with aColumnDisposition 3 give 2 + 1 = 3 bands, and with
		// aAvailableWidth 555 each band is 185 pixels wide.
		int vPart=(vColumns.length/aColumnDisposition)+ (vColumns.length%aColumnDisposition>0 ? 1 : 0);
		int vColAvailWidth=aAvailableWidth/vPart;
		Hashtable vCellHeightTable=iReport.getCellHeightDimTable();
		// The default cell height is font size plus 4, replaced by the setup's "DT" entry when
		// there is one. Here it only reaches the cell factory.
		int vCellHeight=vFontSize+4;
		if (vCellHeightTable!=null)
		{
			Integer vCHInt=(Integer)vCellHeightTable.get("DT");
			if (vCHInt!=null)
			{
				vCellHeight=vCHInt.intValue();
			}
		}
		int vActualCol=0;				
		for (int i=0;i<vColSlice.length;i++)
		{
			int vWidth=vColSlice[i];
			// Indexes 0 to aColumnDisposition-1 form band 0, the next group forms band 1, and so
			// on. Moving to a new band restarts the vertical position at the top.
			int vColumn=i/aColumnDisposition;
			if(vActualCol!=vColumn)
			{
				vYOffset=0;
				vActualCol=vColumn;
			}
			// A width of zero or less leaves the column out entirely.
			if (vWidth>0)
			{
				vXOffset=vColumn * vColAvailWidth;
				String vColTxt=ReportUtility.getCleanedColumnTxt(vColumns[i]);
				// The label width is the pixel size of one character times the text length plus
				// one, for the ': ' suffix.
				int vHeaderWidth=ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont())* (vColTxt.length()+1);
				JRDesignStaticText vHeaderText=new JRDesignStaticText();
				String vFontNa=vHeaderText.getFontName();
				
				vHeaderText.setX(vXOffset);
				vHeaderText.setY(vYOffset);
				vHeaderText.setWidth(vHeaderWidth);
				vHeaderText.setFontSize(vFontSize);
				vHeaderText.setHorizontalAlignment(JRTextElement.HORIZONTAL_ALIGN_LEFT);
				vHeaderText.setVerticalAlignment(JRTextElement.VERTICAL_ALIGN_TOP);
				vHeaderText.setLeftPadding(2);
				vHeaderText.setRightPadding(2);
				vHeaderText.setMode(JRDesignElement.MODE_OPAQUE);
				vHeaderText.setBold(true);
				vHeaderText.setText(vColTxt+": ");
				if (vHeaderText.getWidth()>0)
				{
					vRowList.add(vHeaderText);
				}
				
				
				// The value gets what remains of the band after the label and a 5-pixel gap, or 0
				// if the label leaves no room.
				int vTextFieldWidth=vColAvailWidth > (vHeaderWidth+5) ? vColAvailWidth - (vHeaderWidth+5):0;
				Integer[] vMaxColWidthInteger=iGridXmlObject.getColumnsMaxLength(new String[]{vColumns[i].getCod()});
				int vMaxColWidth=vMaxColWidthInteger[0].intValue();
				int vMaxLengthInPix= ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont())* vMaxColWidth;
				// Estimates how many extra lines the longest value wraps onto. For example, 300
				// pixels of text in a 120-pixel field gives 2, so the height set below is
				// (2+1)*8+4 = 28 for font 8. With no room for the field it is 1.
				int vRowHeight=vTextFieldWidth>0 ? vMaxLengthInPix/vTextFieldWidth : 1;
				
				if (!aOnlyStatic)
				{
				JRDesignElement vEvenCellTextCandidate=getTableTextCell(vColumns[i], vColumns[i].getCod(),vTextFieldWidth, vFontSize, vCellHeight,iReport.isCreateCellBorder());
				JRDesignElement vEvenCellText=vEvenCellTextCandidate;
				vEvenCellText.setX(vHeaderText.getWidth()+vXOffset);
				vEvenCellText.setY(vYOffset);
				
				// Only text fields get the wrapped height and a label height, and only they move
				// vYOffset down. Other element kinds keep the factory's height.
				if(vEvenCellText instanceof JRDesignTextField)
				{
					int vEvenCellFontSize=((JRDesignTextField)vEvenCellText).getFontSize();
					// Lets the field grow when its value is expected to wrap.
					if(vRowHeight>0)
					{
						((JRDesignTextField)vEvenCellText).setStretchWithOverflow(true);
					}
					vEvenCellText.setHeight(((vRowHeight+1)*vEvenCellFontSize)+4);
					vHeaderText.setHeight(vEvenCellFontSize+4);
						
					vYOffset=vYOffset+vEvenCellText.getHeight()+4;
				}
				// Elements with zero width are not added, such as a value with no room left.
				if (vEvenCellText.getWidth()>0)
				{
					vRowList.add(vEvenCellText);
				}
				}
				else
				{
					// Uses the column's first grid value, or empty text when the grid has none.
					String vValue="";
					String[] vValues=iGridXmlObject.getColumnValues(vColumns[i].getCod());
					if (vValues!=null && vValues.length>0)
					{
						vValue=vValues[0];
					} 
					JRDesignStaticText vFieldText=new JRDesignStaticText();
					String vFontN=vFieldText.getFontName();
					
					vFieldText.setX(vHeaderText.getWidth()+vXOffset);
					vFieldText.setY(vYOffset);
					vFieldText.setWidth(vTextFieldWidth);
					vFieldText.setFontSize(vFontSize);
					vFieldText.setHorizontalAlignment(JRTextElement.HORIZONTAL_ALIGN_LEFT);
					vFieldText.setVerticalAlignment(JRTextElement.VERTICAL_ALIGN_TOP);
					vFieldText.setLeftPadding(2);
					vFieldText.setRightPadding(2);
					vFieldText.setMode(JRDesignElement.MODE_OPAQUE);
					vFieldText.setBold(true);
					vFieldText.setText(vValue);
					
					
						vFieldText.setHeight(((vRowHeight+1)*vFontSize)+4);
						vHeaderText.setHeight(vFontSize+4);
							
						vYOffset=vYOffset+vFieldText.getHeight()+4;
					

					
					if (vFieldText.getWidth()>0)
					{
						vRowList.add(vFieldText);
					}
				}
				
			}
			
			
		}
		vRowArr=(JRDesignElement[])vRowList.toArray(new JRDesignElement[vRowList.size()]);
		return vRowArr;
		
	}
	
	
	/**
	 * Returns null for a null array, and an empty string when no filter has an operator. Each
	 * filter is ';'-separated with the column code first and the operator second. Each composed
	 * condition is put in brackets and joined with ' e ', so two filters give "(c1) e (c2)".
	 */
	public static String getFilterExpressionString(String[] aFilters,UIGridXmlObject aGrid)
	{
		String[] vFilters=aFilters;
		if (vFilters==null)
		{
			return null;
		}
		String vTotalFilterString="";
		for (int i=0;i<vFilters.length;i++)
		{
			String[] vFilterComp=getFilterComponents(vFilters[i], ";");
			String vFirstOper=vFilterComp.length>0 ? vFilterComp[0] : null;
			
			String vOperator=vFilterComp.length>1 ? vFilterComp[1] : null;
			boolean vIsDouble=false;
			if (aGrid!=null)
			{
			UIGridColumn vCol=aGrid.getColumnByCode(vFirstOper);
			if(vCol!=null)
			{
				String vTipo=vCol.getTipoTelbetix();
				vIsDouble=TelbetixUtility.isNumericObject(vTipo);
			}
			}
			if ( vOperator!=null)
			{
				String vCondText="";
				vCondText=conditionFilterStringComposer(vFilterComp, aGrid, true);
				vTotalFilterString=vTotalFilterString+"("+vCondText+") e ";
			
				
			}
			
		}
		// Removes the joiner left after the last condition.
		if (vTotalFilterString!=null && vTotalFilterString.endsWith(" e "))
		{
			vTotalFilterString=vTotalFilterString.substring(0,vTotalFilterString.length()-" e ".length());
		}
	
			if (MainApplication.DEBUG)
			{
				UIReportGenerator.log(false,"Setto il filtro "+vTotalFilterString );
			}
			
		
		return vTotalFilterString;
	}
	
	
	/**
	 * Keeps, in input order, the codes whose code plus ",H" is not among the entries split from
	 * iDefaultGroup. With no group the input array itself is returned. With a group and a null
	 * input the result is an empty array.
	 */
	public String[] checkColumnVisibilityWithSetup(String[] aColumns)
	{
		String[] vRet=aColumns;
		ArrayList vRetList=new ArrayList();
		if (iDefaultGroup!=null)
		{
			ArrayList vGroupList=new ArrayList(Arrays.asList(ReportUtility.splitAndCleanColumnCode(iDefaultGroup, "\\|")));
			for (int i=0;vRet!=null && i<vRet.length;i++)
			{
				String vCod=vRet[i];
				if (!vGroupList.contains(vCod+",H"))
				{
					vRetList.add(vCod);
				}
			}
			vRet=(String[])vRetList.toArray(new String[vRetList.size()]);
		}
		return vRet;
	}
	
/**
 * Filters the same way as the String overload, matching on each column's code.
 */
public UIGridColumn[] checkColumnVisibilityWithSetup(UIGridColumn[] aColumns)
{
	UIGridColumn[] vRet=aColumns;
	if (iDefaultGroup!=null)
	{
		ArrayList vRetList=new ArrayList();
		ArrayList vGroupList=new ArrayList(Arrays.asList(ReportUtility.splitAndCleanColumnCode(iDefaultGroup, "\\|")));
		for (int i=0;vRet!=null && i<vRet.length;i++)
		{
			UIGridColumn vColumn=vRet[i];
			String vCod=vColumn.getCod();
			if (!vGroupList.contains(vCod+",H"))
			{
				vRetList.add(vColumn);
			}
		}
		vRet=(UIGridColumn[])vRetList.toArray(new UIGridColumn[vRetList.size()]);
	}
	return vRet;
}

/**
 * When aPrevGroupCol has IO "G", returns one copy of the cell per report style. Each copy prints
 * only when the trimmed $V{<code>_GCond} equals that style's name. aBaseElement is added to print
 * when that variable is empty or matches no style name. Otherwise aBaseElement comes back alone
 * and unchanged. Returned order follows HashMap iteration, not style order.
 */
public JRDesignElement[] getStyledTextElementArray(JRDesignElement aBaseElement, UIGridColumn aColumn,UIGridColumn aPrevGroupCol,int aWidth,int aFontSize,int aCellHeight)
{
//Assegno stile al group expression 
	JRDesignElement[] vRet=new JRDesignElement[] {aBaseElement};
	HashMap vRetMap=new HashMap();
	Map vStyleMap=iReport.getReportDesign().getStylesMap();
	
	if (aBaseElement!=null && aColumn!=null && aPrevGroupCol!=null)
	{
		UIGridColumn vColumn=aColumn;
		UIGridColumn vPrevCol=aPrevGroupCol;
		String vPrevColCod=vPrevCol.getCod();
		if (vPrevColCod!=null && vPrevCol!=null && "G".equalsIgnoreCase(vPrevCol.getIO()))
		{//group column
			ArrayList vKeyList=new ArrayList(vStyleMap.keySet());
			Iterator vKeyIter=vKeyList.iterator();
			// Builds the base element's 'matches no style' clause. With styles S1 and S2 it ends
			// as ' || !( "S1".equals(...) || "S2".equals(...))' once the trailing '||' is cut and
			// ')' is added.
			String vElsePrintExprString=" || !(";
			while (vKeyIter.hasNext())
			{
				String vName=(String)vKeyIter.next();
				
				vElsePrintExprString=vElsePrintExprString.concat(" \""+vName+"\".equals( $V{"+vPrevColCod+"_GCond}.trim()) ||");
				
				JRStyle vStyle=(JRStyle)vStyleMap.get(vName);
				JRDesignElement  vStyledElement=getTableTextCell(vColumn, vColumn.getCod(), aWidth, aFontSize, aCellHeight,iReport.isCreateCellBorder());
					// The variant prints only when the group value is not null and, once trimmed,
					// equals this style's name.
					String vPrintExprString="new Boolean($V{"+vPrevColCod+"_GCond}!=null && \""+vName+"\".equals( $V{"+vPrevColCod+"_GCond}.trim()))";
					JRDesignExpression vPrintExpr=new JRDesignExpression();
					vPrintExpr.setValueClassName("java.lang.Boolean");
					vPrintExpr.setText(vPrintExprString);
					vStyledElement.setPrintWhenExpression(vPrintExpr);
					// Style, back colour and vertical alignment are applied only to text fields,
					// and only when the style object exists. Other elements keep just the print
					// condition.
					if (vStyledElement instanceof JRDesignTextField && vStyle!=null)
					{
						
						vStyledElement.setStyle(vStyle);
						Color vCol=vStyle.getBackcolor();
						if (vCol!=null)
						{
							vStyledElement.setBackcolor(vCol);
						}
						Byte vAlign=vStyle.getVerticalAlignment();
						if (vStyledElement instanceof JRDesignTextElement)
						{
							((JRDesignTextElement)vStyledElement).setVerticalAlignment(vAlign);
						}
					
						
						
					}
						vRetMap.put(vName,vStyledElement);
				
			}
			if(vElsePrintExprString.endsWith("||"))
			{
				vElsePrintExprString=vElsePrintExprString.substring(0, vElsePrintExprString.length()-2);
				
			}
			// With no styles the clause becomes ' || true', so the base element prints whenever
			// the group variable is not null.
			vElsePrintExprString=vKeyList.isEmpty() ? " || true" : vElsePrintExprString.concat(")");
			//setto default all'elemento base
			String vPrintExprString="new Boolean($V{"+vPrevColCod+"_GCond}!=null && (\"\".equals( $V{"+vPrevColCod+"_GCond}.trim())"+vElsePrintExprString+"))";
			JRDesignExpression vPrintExpr=new JRDesignExpression();
			vPrintExpr.setValueClassName("java.lang.Boolean");
			vPrintExpr.setText(vPrintExprString);
			aBaseElement.setPrintWhenExpression(vPrintExpr);
			vRetMap.put("DEFAULT",aBaseElement);
			
			ArrayList<JRDesignElement> vDesignElementList=new ArrayList<JRDesignElement>(vRetMap.values());
			vRet=vDesignElementList.toArray(new JRDesignElement[vDesignElementList.size()]);
		}// if fine condizione di aggiunta stylereference
	}
	return vRet;
	
}



public boolean isAlignTotal()
{
	return iIsAlignTotal;
}

public void setAlignTotal(boolean aIsAlignTotal)
{
	iIsAlignTotal=aIsAlignTotal;
}

/**
 * Ignores its argument and always returns the text of a Boolean.TRUE expression.
 */
public static String getConditionalExpressionString(String aConditionExpression)
{
	// restituisce sempre un'espressione vera
	return "Boolean.TRUE";
}

/**
 * Wraps that text in a Boolean-valued design expression, so any element given it as a print
 * condition always prints.
 */
public static JRExpression getConditionalExpression(String aConditionExpression)
{
	JRDesignExpression vRetExpr=new JRDesignExpression();
	vRetExpr.setValueClassName("java.lang.Boolean");
	vRetExpr.setText(getConditionalExpressionString(aConditionExpression));
	return vRetExpr;
}

}
