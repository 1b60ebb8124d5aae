/*
 * Builds the audit pages for one set of works over a target period. evaluate() takes the caption
 * from the works table name, then requests and classifies the works; atomic flags make each of
 * those steps run once until resetWorks() clears them. openPage() must run before closePage(),
 * because closePage() writes the pageContainer and mainPage that openPage() creates, and
 * openPage() reads the caption that evaluate() sets. Static helpers render side-by-side dumps of
 * groups of tuples, showing only the columns whose content differs. The nested classes score text
 * and date similarity, so that records can be judged to be duplicates.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ac.ixteria.db.common.IOUtility;
import jp.ac.ixteria.db.common.MLText;
import jp.ac.ixteria.db.common.TextUtility;
import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbColumn;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDate2;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbPrint;
import jp.ac.ixteria.edb.EdbTC;
import jp.ac.ixteria.edb.EdbTable;
import jp.ac.ixteria.edb.EdbTuple;
import jp.ac.ixteria.edb.doc.HTML;
import jp.ac.ixteria.edb.doc.PLAIN;
import jp.ac.ixteria.edb.works.WorksManager;
import jp.ac.ixteria.edb.works.WorksPage;

// 監査の基底.
public abstract class Auditor<W extends Works> {
	EDB edb;

	/**
	 * caption is reassigned from the table's ML name on every evaluate() call; page titles and the
	 * detail page use it.
	 */
	String caption, longCaption;
	public CharSequence getCaption() { return caption; }
	public CharSequence getLongCaption() { return longCaption; }

	WorksPage mainPage;
	public WorksPage getMainPage() { return mainPage; }

	WorksManager manager;
	
	/**
	 * The period this auditor targets; it is passed to the works request and printed as the target
	 * period on each page.
	 */
	private EdbDate2 myPeriod;
	public EdbDate2 getPeriod() { return myPeriod; }
	
	// ページの評価に関する処理:
	AtomicBoolean pageIsEvaluated = new AtomicBoolean();
	/**
	 * requested and classified hold requestWorks() and classifyWorks() to a single run until
	 * resetWorks() clears them; resetWorks() does not clear pageIsEvaluated.
	 */
	AtomicBoolean requested = new AtomicBoolean();
	AtomicBoolean classified = new AtomicBoolean();
	W myWorks;
	EdbDoc.Container pageContainer;
	
	// コンストラクタ.
	Auditor(WorksManager mgr, W w, EdbDate2 peri) {
		manager = mgr;
		edb = mgr.getEDB();
		myWorks = w;
		myPeriod = peri;
		
		// 各ページごとのフラグ・リセット:
		resetWorks();
	}
	
	// ワークスの集計関連.
	void resetWorks() {
		requested.set(false);
		classified.set(false);
	}
	/**
	 * The request is made while holding the monitor of requested, so a concurrent caller blocks
	 * until the first request returns, then sees true from getAndSet and returns without
	 * requesting again.
	 */
	public void requestWorks() {
		synchronized (requested) {
			if (requested.getAndSet(true)) return;
			myWorks.request(this, getPeriod(), null);
		}
	}
	public void retrieveWorks() {
	}
	/**
	 * requestWorks() is called first, so classification never runs on works that have not been
	 * requested; the classified flag makes repeat calls return at once.
	 */
	public void classifyWorks() {
		requestWorks();
		synchronized (classified) {
			if (classified.getAndSet(true)) return;
			myWorks.classify(this);
		}
	}
	
	// サマリーワークスのWebページとリンクの生成.
	private EdbDoc.Container createSummaryWorksSub(WorksPage page, W works) {
		EdbDoc.Container container = new EdbDoc.Container();
		// detailページ:
		WorksPage wpage = new WorksPage(edb, page.getDir0(), page.getDepth(), works.tbl.getTable().getXN());
		wpage.omitHeader(true); wpage.omitFooter(true);
		if (wpage.open(caption+" (詳細)",WorksPage.F_HTML)) {
			wpage.htmlPuts("\t<div id=\"container\">\n");
			wpage.print(manager.createHTMLHeader(wpage, caption+" (詳細)"));
			wpage.htmlPuts("\t\t<div class=\"contents\">\n");
			wpage.print(new EdbDoc.Text("対象期間: "));
			wpage.print(manager.createPeriodContent(manager.getPeriod(), getPeriod()));
			wpage.print(HTML.HorizontalRule);
			works.printDetail(wpage,this);
			wpage.htmlPuts("\t\t</div>\n");
			wpage.print(manager.createHTMLFooter(wpage));
			wpage.htmlPuts("\t</div>\n");
			wpage.close();
		};
		// summary表:
		container.add(works.createSummary(page,wpage,this));
		return container;
	}
	// 年度ラベル付きの表.
	EdbDoc.Container createSummaryWorks(WorksPage page) {
		// The head row holds the manager's year-mode label, the year headers and a "合計" total
		// column; the body rows come from the works summary.
		EdbDoc.Container table = EdbDoc.createTable(HTML.Attr.Width_p100, EdbDoc.TextSize.p80);
		EdbDoc.Container row = EdbDoc.createTableRow();
		row.add(EdbDoc.createCell(1,2,manager.year_mode_string(),EdbDoc.CellType.Header));
		row.add(manager.createYearsHeader(),EdbDoc.createCell("合計"));
		table.add(row.enclosedBy(EdbDoc.CT.TableHead,EdbDoc.TextSize.p80));
		table.add(createSummaryWorksSub(page, myWorks));
		return table;
	}
	
	// 対象期間の表示を生成.
	EdbDoc.Container createTargetPeriod(EdbDate2 period) {
		return new EdbDoc.Container(EdbDoc.CT.Division,HTML.Attr.Class_contents)
				.add(new EdbDoc.Text("対象期間: "),manager.createPeriodContent(manager.getPeriod(),period));
	}
	
	// 評価.
	void evaluate() {
		// The caption is set before the pageIsEvaluated check, so even a repeated call updates it
		// and logs it, and then returns early.
		caption = myWorks.getTable().getMLName().get();
System.err.println("Auditor: "+caption);

		// 要求/集計:
		if (pageIsEvaluated.getAndSet(true)) return;
		requestWorks();
		
		// 分類:
		classifyWorks();
	}

	// 監査ページの作成 (各表の監査が作る).
	abstract void makePage();

	// 開く・閉じるの一連の動作.
	void openPage() {
		// The index page goes in a directory named after the table's XN at depth 1; the page's own
		// header and footer are suppressed because the manager's header and footer are added into
		// pageContainer.
		mainPage = new
			WorksPage(edb, new File(myWorks.getTable().getXN()),
					1 /*depth*/,
					"index");
		mainPage.omitHeader(true); mainPage.omitFooter(true);
		mainPage.open("【"+caption+"】情報 (検査)", WorksPage.F_HTML);
		// Content gathers in pageContainer and reaches mainPage only in closePage(), wrapped in a
		// division with id "container".
		pageContainer = new EdbDoc.Container();
		pageContainer.add(manager.createHTMLHeader(mainPage, "【"+caption+"】情報 (検査)"));
		pageContainer.add(createTargetPeriod(getPeriod()));
	}
	/**
	 * Requires openPage() to have run first; otherwise pageContainer and mainPage are null.
	 */
	void closePage() {
		pageContainer.add(manager.createHTMLFooter(mainPage));
		mainPage.print(pageContainer.enclosedBy(EdbDoc.CT.Division,HTML.Attr.v_id("container")));
		mainPage.close();
		
	}

	// 表示/非表示切替ボタンの生成.
	public static EdbDoc.Content createExpanderButton(String id, String dp, boolean on) {
		// The onclick handler passes id and dp to a page-side blockonoff function; the label reads
		// "非表示" when on is true and "表示" otherwise.
		return new HTML.Tag("input",
				HTML.Attr.v_onclick("blockonoff(this, '"+id+"', '"+dp+"');"),
				HTML.Attr.v_type("button"), HTML.Attr.v_value(on ? "非表示" : "表示"), EdbDoc.TextSize.p80);
	}

	// テーブルの内容をダンプ.
	static EdbDoc.Container createDumpTuples(EdbTable t_table, Class<? extends EdbTuple> clas, Set<EdbEID> s_eids, double sim) {
		EDB edb = t_table.getEDB();
		List<EdbTuple> l_tuples = new ArrayList<>();
		for (EdbEID e : s_eids) {
			// EIDs whose tuple cannot be loaded are dropped; if none load, the method returns null
			// instead of an empty table.
			EdbTuple tuple = edb.getTuple(clas, e);
			if (tuple != null) l_tuples.add(tuple);
		}
		if (l_tuples.isEmpty()) return null;
		// The label column takes 5% and the tuples share the remaining 95% by integer division,
		// e.g. three tuples get 31% each.
		int p_width = 95 / l_tuples.size();
		EdbDoc.Container table = EdbDoc.createTable(HTML.Attr.Width_p100);
		try (PrintWriter wr = IOUtility.openPrintWriter(null)) {
			EdbPrint ep = EdbPrint.getInstance(edb, "STANDARD", EdbDoc.getInstance(edb, "HTML", wr));
			//head:
			EdbDoc.Container row = EdbDoc.createTableRow();
			EdbDoc.Container simcell = EdbDoc.createCell("類似率="+TextUtility.textFromReal(2,sim), HTML.Style.v_width("5%"));
			// Rows with similarity of 0.90 or more get a pink header cell, 0.80 up to 0.90 a
			// yellow one, and lower values keep the default colour.
			if (sim >= 0.90) { simcell = simcell.bgc("#ffe0e0"); }
			else if (sim >= 0.80) {simcell = simcell.bgc("#ffffc0"); }
			row.add(simcell);
			for (EdbTuple tuple : l_tuples) {
				row.add(EdbDoc.createCell("EID="+tuple.eid(),HTML.Style.v_width(p_width+"%")));
			}
			table.add(row.enclosedBy(EdbDoc.CT.TableHead));
			//body:
			EdbDoc.Container body = EdbDoc.createTableBody();
			//body-1: owners:
			row = EdbDoc.createTableRow();
			row.add(EdbDoc.createCell("所有者", EdbDoc.CellType.Header));
			for (EdbTuple tuple : l_tuples) {
				row.add(EdbDoc.createCell(ep.createContent(tuple.owner()),EdbDoc.TextAlign.MiddleCenter));
			}
			body.add(row);
			//body-2: all infos:
			row = EdbDoc.createTableRow();
			row.add(EdbDoc.createCell("Info.", EdbDoc.CellType.Header));
			for (EdbTuple tuple : l_tuples) {
				row.add(EdbDoc.createCell(ep.createContent(tuple))
						.add(EdbDoc.createBlock(EdbDoc.TextSize.p90)
							.add(new EdbDoc.Text(" ["),
									new EdbDoc.Text("EdbClient").linkTo(EDB.createEdbClientURL(tuple)),
									new EdbDoc.Text(" | "),
									new EdbDoc.Text("EDB").linkTo(EDB.createWebBrowserURL(tuple),HTML.Attr.Target_blank),
									new EdbDoc.Text("]"))
						));
			}
			body.add(row);
			//body-3: each columns:
			for (EdbColumn ci : t_table) {
				if (ci.isObsoleted()) continue;
				row = EdbDoc.createTableRow();
				row.add(EdbDoc.createCell(ci.getMLName().get(), EdbDoc.CellType.Header));
				// s_xmls collects each tuple's XML for this column, with "" when the tuple lacks
				// the column. A missing value therefore counts as different from a present one,
				// and identical columns are left out.
				Set<String> s_xmls = new HashSet<>();
				for (EdbTuple tuple : l_tuples) {
					EdbTC tc = tuple.seek(ci);
					if (tc != null) {
						String xml = tc.makeXML().toString();
						s_xmls.add(xml);
						row.add(EdbDoc.createCell(ep.createContent(tuple, ci.getXN()))
								.bgc(TextUtility.textIsValid(xml) ? null : WorksPage.LightGRAY));
					} else {
						s_xmls.add("");
						row.add(EdbDoc.createCell().bgc(WorksPage.LightGRAY));
					}
				}
				// 内容に差異のある列のみ出力:
				if (s_xmls.size() > 1) body.add(row);
			}
			table.add(body);
		} catch (IOException ex) {
			ex.printStackTrace(System.err);
		}
		return table;
	}

	// 対象EIDからユニークなキーの生成.
	static String eids2unique(Set<EdbEID> set) {
		// Joins the EIDs with ":" in the set's iteration order, e.g. 12 and 34 give "12:34", so
		// the key depends on that order.
		StringBuilder sb = new StringBuilder();
		for (EdbEID e : set) {
			if (TextUtility.textIsValid(sb)) sb.append(":"); 
			sb.append(""+e);
		}
		return sb.toString();
	}
	
	// dump tuples内部用構造
	static class DumpItem {
		String caption;
		Set<EdbEID> s_eids;
		double similarity;
		DumpItem(String cap, Set<EdbEID> s, double sim) {
			caption = cap;
			s_eids = s;
			similarity = sim;
		}
		EdbDoc.Container dumpToDefinitionList(WorksPage myPage, EdbTable table, Class<? extends EdbTuple> clas) {
			EdbDoc.Container list = new EdbDoc.Container();
			StringBuilder sb = new StringBuilder();
			// EIDs are comma-joined for the label, e.g. "12,34"; createDumpTuples may return null,
			// in which case the description holds nothing from it.
			for (EdbEID e : s_eids) {
				sb.append(TextUtility.textIsValid(sb) ? "," : "").append(""+e);
			}
			list.add(EdbDoc.createDefinitionTerm(caption)
					.add(EdbDoc.Text.Space,
							myPage.createLinkToEdbClient(s_eids, 2),
							EdbDoc.createBlock(" (EID: "+sb+" )", EdbDoc.TextSize.p80)));
			list.add(EdbDoc.createDefinitionDescription()
					.add(Auditor.createDumpTuples(table, clas, s_eids, similarity)));
			return list;
		}
	}
	// テーブルをリンク.
	static abstract class TableChecker {
		WorksPage myPage;
		String title;
		int totalNumber;
		/**
		 * Each checker writes its own page, named filename, in the directory of the given page;
		 * totalNumber appears in the link label made by createLinkFrom().
		 */
		TableChecker(WorksPage page, String filename, String tit) {
			totalNumber = 0;
			title = tit;
			myPage = new WorksPage(page.getEDB(), page.getDir(), page.getDepth(), filename);
			myPage.omitHeader(true); myPage.omitFooter(true);
		}
		void dumpList(EdbDoc.Container list, List<DumpItem> l_dumps, EdbTable table, Class<? extends EdbTuple> clas) {
			// The dumps are built in parallel, so dumpToDefinitionList must tolerate concurrent
			// calls; collect on this ordered stream keeps the results in l_dumps order.
			ArrayList<EdbDoc.Container> mlist = l_dumps.stream().parallel()
					.map(di -> di.dumpToDefinitionList(myPage,table,clas))
					.collect(ArrayList::new, ArrayList::add, ArrayList::addAll); 
			for (EdbDoc.Container con : mlist) list.add(con);
		}
		// 対象のリスト (各表の検査が出力する)
		abstract void dumpList(EdbDoc.Container list, List<DumpItem> l_dumps);
		// 検査ページの作成 (各検査が作る)
		abstract void makePage();
		EdbDoc.Content createLinkFrom(WorksPage page) {
			return page.createLinkTo(myPage, null, "_blank", title+" ("+totalNumber+"件)");
		}
	}
	/**
	 * Default adjacentYears for every new ComparisonInfo.
	 */
	static int SimilarityAdjacentYears = 1;
	// textの類似率判定用のオブジェクト
	static class TextInfo {
		/**
		 * Length and hash are cached, so isSimilarTo can reject on the hash before comparing text;
		 * an empty text is never similar, even to another empty one.
		 */
		String text = "";
		int len;
		int hash;
		TextInfo(String t) {
			text = t;
			len = text.length();
			hash = text.hashCode();
		}
		boolean isValid() { return (len > 0); }
		boolean isSimilarTo(TextInfo o) {
			return (len > 0) && (hash == o.hash) && text.equals(o.text);
		}
		static final int DifferenceDigitCharPenalty = 10;//数字の差分に対するペナルティ
		// 一致文字数を再帰的に数える (ずれを diffLimit まで許容).
		private static int count_sameChars(int[] text1, int idx1, int[] text2, int idx2, int diffLimit) {
			if (diffLimit < 0) return 0;
			// 残り長の差が許容範囲外なら打ち切り:
			int diffLen = (text1.length - idx1) - (text2.length - idx2);
			// A remaining-length gap larger than the leftover allowance cannot be aligned, so the
			// branch scores 0.
			if (diffLen != 0 && !((-diffLimit <= diffLen) && (diffLen <= diffLimit))) {
				return 0;
			}
			// main:
			int sameChars = 0;
			int len = Math.min(text1.length - idx1, text2.length - idx2);
			for (int i = 0; i < len; ++i) {
				//一致チェック:
				int cp1 = text1[idx1], cp2 = text2[idx2];
				if (cp1 != cp2) {
					// 数字同士の不一致はペナルティを科して続行.
					if (TextUtility.textIsDigit(cp1) && TextUtility.textIsDigit(cp2)) {
						sameChars -= TextInfo.DifferenceDigitCharPenalty;
						diffLimit -= 2;
					} else
						break;
				} else
					sameChars += 2;
				++idx1; ++idx2;
			}
			// 再帰判定:
			int same = 0, sa;
			if (idx1 < text1.length - 1 && idx2 < text2.length - 1 && diffLimit >= 2) {
				sa = count_sameChars(text1, idx1 + 1, text2, idx2 + 1, diffLimit - 2);
				same = sa;
			}
			if (idx1 < text1.length - 1 && idx2 < text2.length && diffLimit >= 1) {
				int cp2 = text2[idx2];
				int until = idx1 + diffLimit + 1;
				if (until > text1.length) until = text1.length;
				for (int idx = idx1 + 1; idx < until; ++idx) {
					if (text1[idx] == cp2) {
						sa = count_sameChars(text1, idx, text2, idx2, diffLimit - (idx - idx1));
						if (sa > same) same = sa;
						break;
					}
				}
			}
			if (idx1 < text1.length && idx2 < text2.length - 1 && diffLimit >= 1) {
				int cp1 = text1[idx1];
				int until = idx2 + diffLimit + 1;
				if (until > text2.length) until = text2.length;
				for (int idx = idx2 + 1; idx < until; ++idx) {
					if (cp1 == text2[idx]) {
						sa = count_sameChars(text1, idx1, text2, idx, diffLimit - (idx - idx2));
						if (sa > same) same = sa;
						break;
					}
				}
			}
			sameChars += same;
			return sameChars;
		}
		double similarityTo(TextInfo o, double diffRatio) {
			if (len == 0 || o.len == 0) return 0.0;
			int[] mine = text.codePoints().toArray();
			int[] other = o.text.codePoints().toArray();
			// A perfect match scores 2 per code point, so dividing by the summed length gives at
			// most 1.0, and digit penalties can make it negative. With ratio 0.05, skips are
			// allowed only when the combined length reaches 20. With limit 1, "ABXC" against "ABC"
			// gives 6/7, about 0.86.
			int maxDiff = (int)((mine.length + other.length) * diffRatio);
			int sameChars = count_sameChars(mine, 0, other, 0, maxDiff);
			return ((double)sameChars) / (mine.length + other.length);
		}
		/**
		 * Shared empty instance, used when a tuple has no value; it reports invalid and scores
		 * 0.0.
		 */
		static TextInfo NULL = new TextInfo("");
	}
	// MLTextの類似率判定用のオブジェクト
	static class MLTextInfo {
		/**
		 * Texts are compared language by language: exact similarity needs a match in either
		 * English or Japanese, and the score is the higher of the two, so a language that is empty
		 * on one side adds nothing.
		 */
		TextInfo en = TextInfo.NULL, ja = TextInfo.NULL;
		MLTextInfo(TextInfo e, TextInfo j) {
			en = e; ja = j;
		}
		boolean isValid() { return (en.isValid() || ja.isValid()); }
		boolean isSimilarTo(MLTextInfo o) {
			return en.isSimilarTo(o.en) || ja.isSimilarTo(o.ja);
		}
		double similarityTo(MLTextInfo o, double diffRatio) {
			return Math.max(en.similarityTo(o.en, diffRatio), ja.similarityTo(o.ja, diffRatio));
		}
		static MLTextInfo NULL = new MLTextInfo(TextInfo.NULL, TextInfo.NULL);
	}
	// 類似判定モード (Mode3 = Mode2 + 一致率計算)
	static enum SimilarityMode { Mode1, Mode2, Mode3 };
	// [Auditor/ComparisonInfo]: 類似判定のパラメータ・情報
	static abstract class ComparisonInfo {
		/**
		 * How many adjacent years to compare, taken from SimilarityAdjacentYears when the object
		 * is created.
		 */
		int adjacentYears = SimilarityAdjacentYears;
		SimilarityMode similarityMode;
		ComparisonInfo(SimilarityMode sm) { similarityMode = sm; }
		// 比較対象の見出し.
		abstract String caption();
		// テキストを整形して比較用の文字列を生成.
static final double DiffRatioLimit = 0.05;
		/**
		 * Converts the text to plain DML text, then applies the variant mapping in Mode2 and
		 * Mode3. ASCII letters and digits are kept, other ASCII becomes a space and non-ASCII
		 * passes through. Mode2 and Mode3 collapse the result with textToOneWord; Mode1 joins it
		 * into one line and uppercases it.
		 */
		String textForComparison(EDB edb, CharSequence src, SimilarityMode sm) {
			//テキストクリーン:
			src = EdbDoc.textToDMLText(edb, PLAIN.class, src);
			//異体字変換:
			switch (sm) {
			case Mode2: case Mode3:
				src = TextVariant.textToVariant(src);
				break;
			}
			//記号・空白の除去:
			StringBuilder dst = new StringBuilder();
			for (int cp : src.codePoints().toArray()) {
				if (TextUtility.textIsAscii(cp)) {
					if (TextUtility.textIsAlNum(cp))
						dst.appendCodePoint(cp);
					else
						dst.appendCodePoint(' ');
				} else
					dst.appendCodePoint(cp);
			}
			switch (sm) {
			case Mode2: case Mode3:
				return TextUtility.textToOneWord(dst).toString();
			}
			return TextUtility.textToOneLine(dst).toString().toUpperCase();
		}
		//★新型テーブル: 日本語と英語セット.
		MLTextInfo createMLTextInfo(EDB edb, EdbTuple tuple, String cxn) {
			// Only the first datum of column cxn is used; a tuple with no datum there gets the
			// shared NULL, which is invalid.
			for (EdbDatum datum : tuple.iterable(cxn)) {
				MLText mlt = datum.getMLName();
				return new MLTextInfo(new TextInfo(textForComparison(edb, mlt.get(MLText.EN), similarityMode)),
										new TextInfo(textForComparison(edb, mlt.get(MLText.JA), similarityMode)));
			}
			return MLTextInfo.NULL;
		}
		//★モノリンガルテーブル: 英語のみ.
		TextInfo createTextInfo(EDB edb, EdbTuple tuple, String cxn) {
			// As with the ML version, only the first datum counts, here through its usable English
			// text.
			for (EdbDatum datum : tuple.iterable(cxn))
				return new TextInfo(textForComparison(edb, datum.getUsableEnglish(), similarityMode));
			return TextInfo.NULL;
		}
		// 類似判定(MLText)
		double calcSimilarity(MLTextInfo ti1, MLTextInfo ti2, double penalty) {
			// If either side is empty the result is 1.0, so a missing text never lowers the score.
			// Mode3 keeps scores above 0.95 and returns penalty otherwise; the other modes return
			// 1.0 only on an exact match.
			if (ti1.isValid() && ti2.isValid()) {
				switch (similarityMode) {
				case Mode3:
					double sim = ti1.similarityTo(ti2, DiffRatioLimit);
					return (sim > 0.95) ? sim : penalty;
				default:
					return (ti1.isSimilarTo(ti2)) ? 1.0 : penalty;
				}
			} else
				return 1.0;
		}
		// 類似判定(English)
		double calcSimilarity(TextInfo ti1, TextInfo ti2, double penalty) {
			if (ti1.isValid() && ti2.isValid()) {
				switch (similarityMode) {
				case Mode3:
					double sim = ti1.similarityTo(ti2, DiffRatioLimit);
					return (sim > 0.95) ? sim : penalty;
				default:
					return (ti1.isSimilarTo(ti2)) ? 1.0 : penalty;
				}
			} else
				return 1.0;
		}
		// 類似判定(Date)
		double calcSimilarity(EdbDate date1, EdbDate date2, double year_penalty, double month_penalty) {
			// Different positive years give year_penalty. The same year with both months in 1–12
			// but different gives month_penalty. Unusable dates, non-positive years or months out
			// of range give 1.0.
			if (date1.isUsable() && date2.isUsable()) {
				int year1 = date1.year(), year2 = date2.year();
				if (year1 > 0 && year2 > 0) {
					if (year1 != year2) {
						return year_penalty;
					} else {
						int m1 = date1.month(), m2 = date2.month();
						if (0 < m1 && m1 <= 12 && 0 < m2 && m2 <= 12) {
							if (m1 != m2) return month_penalty;
						}
					}
				}
				return 1.0;
			} else
				return 1.0;
		}
		// similarity-condition-type-text:
		static EdbDoc.Container createDescription(SimilarityMode sm) {
			// The Mode3 wording repeats the 0.95 threshold used in calcSimilarity, so both places
			// must change together.
			EdbDoc.Container info = EdbDoc.createListing(EdbDoc.ListingType.Definition);
			info.add(EdbDoc.createDefinitionTerm(""+sm+"：テキストの比較について"));
			switch (sm) {
			case Mode1:
				info.add(EdbDoc.createDefinitionDescription("大文字，小文字の区別無し．"),
						 EdbDoc.createDefinitionDescription("記号文字を無視．"),
						 EdbDoc.createDefinitionDescription("文字の完全一致．（一致率＝1.00）"));
				break;
			case Mode2:
				info.add(EdbDoc.createDefinitionDescription("ユニコード異体字に変換．"),
						 EdbDoc.createDefinitionDescription("記号，空白を無視．"),
						 EdbDoc.createDefinitionDescription("文字の完全一致．（一致率＝1.00）"));
				break;
			case Mode3: default:
				info.add(EdbDoc.createDefinitionDescription("ユニコード異体字に変換．"),
						EdbDoc.createDefinitionDescription("記号，空白を無視．"),
						EdbDoc.createDefinitionDescription("文字の一致率を計算．（一致率≧"+TextUtility.textFromReal(2,0.95)+"を一致とみなす）"));
				break;
			}
			return info;
		}
		
	}
}
