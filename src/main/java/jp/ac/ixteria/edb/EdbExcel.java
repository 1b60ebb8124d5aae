package jp.ac.ixteria.edb;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class EdbExcel {
	/**
	 * Reads the rows of every sheet of an .xls file as CSV lines, the cells as they are shown
	 * (quoted where they hold a comma, a quote or a newline). Returns null if the file cannot be
	 * read.
	 */
	public static ArrayList parsetoarray(File file)
	{
		ArrayList<String> v=new ArrayList<String>();
		DataFormatter df=new DataFormatter();
		try (FileInputStream in=new FileInputStream(file); HSSFWorkbook wb=new HSSFWorkbook(in)) {
			for(Sheet sheet : wb) {
				for(Row row : sheet) {
					StringBuffer sb=new StringBuffer();
					for(int i=0; i<row.getLastCellNum(); i++) {
						if(i>0) sb.append(',');
						Cell cell=row.getCell(i);
						String s=(cell==null)? "":df.formatCellValue(cell);
						if(s.indexOf(',')>=0 || s.indexOf('"')>=0 || s.indexOf('\n')>=0)
							s="\""+s.replace("\"","\"\"")+"\"";
						sb.append(s);
					}
					v.add(sb.toString());
				}
			}
		}
		catch(Exception e){
			System.err.println(e);
			return null;
		}
		return v;
	}
}
