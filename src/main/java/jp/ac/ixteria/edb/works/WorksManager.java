package jp.ac.ixteria.edb.works;

import java.io.File;
import java.time.LocalDateTime;
import java.util.function.Consumer;

import jp.ac.ixteria.db.common.ChronoUtility;
import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDate2;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEIDHolder;
import jp.ac.ixteria.edb.doc.HTML;

/**
 * The term of the pages, in civil years (January to December) or fiscal years (April to March),
 * and what all pages share: header, footer, workers.
 */
public abstract class WorksManager {
	protected EDB edb;
	// the reference date of a year: (year + delta) / month / day
	public int Reference_YearDelta = 1;
	public int Reference_Month = 3;
	public int Reference_Day = 31;
	private int yearFrom;
	private int years;
	private boolean fiscal;

	public WorksManager(EDB edb) { this.edb = edb; }

	public EDB getEDB() { return edb; }

	/**
	 * The years from .. to, both included.
	 */
	public void setTerm(int from,int to,boolean fiscal) {
		this.yearFrom = from;
		this.years = Math.max(0,to-from+1);
		this.fiscal = fiscal;
	}
	int getYears() { return years; }

	public int y2year(int y) { return yearFrom+y; }
	public EdbDate2 y2period(int y) { return yearPeriod(y2year(y),y2year(y)); }
	public EdbDate2 getPeriod() { return yearPeriod(yearFrom,yearFrom+years-1); }
	private EdbDate2 yearPeriod(int first,int last) {
		return fiscal ? new EdbDate2(new EdbDate(first,4,1),new EdbDate(last+1,3,31))
					  : new EdbDate2(new EdbDate(first,1,1),new EdbDate(last,12,31));
	}
	public String year2name(int year) { return fiscal ? "FY"+year : ""+year; }
	public String year2name_ja(int year) { return year+year_mode_string(); }
	public String year_mode_string() { return fiscal ? "年度" : "年"; }

	/**
	 * A header cell per year of the term.
	 */
	public EdbDoc.Content createYearsHeader() {
		EdbDoc.Container cells = new EdbDoc.Container();
		for ( int y = 0; y < years; ++y ) cells.add(EdbDoc.createCell(year2name(y2year(y)),EdbDoc.CellType.Header));
		return cells;
	}
	/**
	 * The period; when it is not the whole term, the term follows in brackets.
	 */
	public EdbDoc.Content createPeriodContent(EdbDate2 term,EdbDate2 period) {
		String s = period.getFrom()+" ～ "+period.getTo();
		if ( !s.equals(term.getFrom()+" ～ "+term.getTo()) ) s += " (全期間: "+term.getFrom()+" ～ "+term.getTo()+")";
		return new EdbDoc.Text(s);
	}
	public EdbDoc.Content createHTMLHeader(WorksPage page,String title) {
		return new EdbDoc.Container(EdbDoc.CT.Division,HTML.Attr.v_id("header")).add(EdbDoc.createHeading(1,title));
	}
	public EdbDoc.Content createHTMLFooter(WorksPage page) {
		return new EdbDoc.Container(EdbDoc.CT.Division,HTML.Attr.v_id("footer"))
			.add(new EdbDoc.Text("--- Created at "+ChronoUtility.toDateTimeText(edb!=null ? edb.getNow() : LocalDateTime.now())+" ---"));
	}
	/**
	 * Whether an entity is left out of the pages (the application says).
	 */
	public abstract boolean isOmitted(EdbEIDHolder eh);

	public void setTopDir(File dir) { WorksPage.initialize(dir.getPath()); }

	/**
	 * The manager's tasks run on EDB's workers.
	 */
	public <T> void startWorker(Consumer<T> task,T arg) { edb.startWorker(task,arg); }
	public void waitForWorkers() { edb.waitForWorkers(); }
}
