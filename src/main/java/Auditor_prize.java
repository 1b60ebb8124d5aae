/*
 * Finds prize records that are probably duplicates and writes the results as HTML report pages.
 * makePage builds the list of prize EIDs in reversed table order. It then keeps only prizes whose
 * awardee, teacher or organization datum carries a valid EID, and these two collections must exist
 * before any checker runs. createSimilarityAudit runs one SimilarityChecker per similarity mode,
 * in the order Mode1, Mode2, Mode3. Each checker builds a PrizeInfo for every eligible prize and
 * compares prizes pairwise, first within each category and then across all of them. Every pair it
 * lists goes into the shared s_detected_pair, so a later mode never lists a pair an earlier mode
 * already reported.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jp.ac.ixteria.db.common.TextProgress;
import jp.ac.ixteria.db.common.TextUtility;
import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.doc.HTML;
import jp.ac.ixteria.edb.tuple.EdbPrize;
import jp.ac.ixteria.edb.works.WorksManager;
import jp.ac.ixteria.edb.works.WorksPage;

public class Auditor_prize extends Auditor<Works.Prize> {

	Auditor_prize(WorksManager mgr) {
		super(mgr, new Works.Prize(), mgr.getPeriod());
	}

	/**
	 * This cut-off is used three ways: as the early exit inside similarityTo, as the filter for
	 * reporting a pair, and as the value printed in the description.
	 */
	static double Similarity_threshold = 0.75;

	/**
	 * Because of this order, the prize earlier in the list becomes info1 in each pair and supplies
	 * the caption shown for that pair.
	 */
	ArrayList<EdbEID> l_all_eids_ordered;

	static class PrizeInfo extends ComparisonInfo {
		EdbPrize prize;
		MLTextInfo t_awarder = MLTextInfo.NULL;
		MLTextInfo t_awardee = MLTextInfo.NULL;
		MLTextInfo t_name = MLTextInfo.NULL;
		MLTextInfo t_theme = MLTextInfo.NULL;
		EdbDate date;
		int year;
		String caption;

		String caption() {
			return caption;
		}

		/**
		 * Only the first name datum sets caption, Japanese if valid and otherwise English; caption
		 * stays null when the prize has no name datum.
		 */
		PrizeInfo(Auditor_prize auditor, EdbPrize pr, SimilarityMode sm) {
			super(sm);
			prize = pr;
			EDB edb = prize.getEDB();
			for (EdbDatum datum : prize.iterable("@.name")) {
				caption = datum.getUsableJapanese();
				if (!TextUtility.textIsValid(caption)) {
					caption = datum.getUsableEnglish();
				}
				break;
			}
			t_name = createMLTextInfo(edb, prize, "@.name");
			t_awardee = createMLTextInfo(edb, prize, "@.awardee");
			t_awarder = createMLTextInfo(edb, prize, "@.awarder");
			t_theme = createMLTextInfo(edb, prize, "@.theme");
			// When the prize has no date, year keeps its default of 0, and the year window then
			// compares against 0.
			date = prize.getDate();
			if (date != null) {
				year = date.year();
			}
		}

		/**
		 * The description lists these as the factors applied when awarder, awardee, year or month
		 * differ; the name and theme comparisons pass 0 instead.
		 */
		static double diff_awarder_penalty = 0.90;
		static double diff_awardee_penalty = 0.79;
		static double diff_year_penalty = 0.80;
		static double diff_month_penalty = 0.80;

		/**
		 * Returns 0.0 straight away when the years differ by more than the smaller of the two
		 * adjacentYears windows, for example 2018 against 2021 with a window of 2. Otherwise it
		 * multiplies the factors for name, theme, awardee, awarder and date in that order. It
		 * stops as soon as the product falls below the threshold, because callers only test it
		 * against the threshold. With factors 1.0, 1.0, 0.79 and 0.90 the product goes 0.79 and
		 * then 0.711, which returns before the date is checked.
		 */
		double similarityTo(PrizeInfo o) {
			{
				int aYears = Math.min(adjacentYears, o.adjacentYears);
				if (o.year - year > aYears || year - o.year > aYears) {
					return 0.0;
				}
			}
			{
				double similarity = 1.0;
				similarity *= calcSimilarity(t_name, o.t_name, 0);
				if (similarity < Similarity_threshold) {
					return similarity;
				}
				similarity *= calcSimilarity(t_theme, o.t_theme, 0);
				if (similarity < Similarity_threshold) {
					return similarity;
				}
				similarity *= calcSimilarity(t_awardee, o.t_awardee, diff_awardee_penalty);
				if (similarity < Similarity_threshold) {
					return similarity;
				}
				similarity *= calcSimilarity(t_awarder, o.t_awarder, diff_awarder_penalty);
				if (similarity < Similarity_threshold) {
					return similarity;
				}
				similarity *= calcSimilarity(date, o.date, diff_year_penalty, diff_month_penalty);
				return similarity;
			}
		}

		/**
		 * Builds the rule text from the current constants, formatted to two decimals, so the page
		 * follows any change to the penalties or the threshold.
		 */
		static EdbDoc.Container createDescription() {
			EdbDoc.Container info = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
			info.add(EdbDoc.createListItem("【賞】の年 ± " + SimilarityAdjacentYears + "年の他の【賞】との間で検査．"),
					EdbDoc.createListItem("【賞】.[名称]が登録されている場合には，欧文の一致又は和文の一致．"),
					EdbDoc.createListItem("【賞】.[テーマ]が登録されている場合には，欧文の一致又は和文の一致．"),
					EdbDoc.createListItem("（類似率）[名称], [テーマ]が一致している場合，[名称][テーマ]の類似率の積を初期値とする．とする．")
					.add(EdbDoc.createListing(EdbDoc.ListingType.Unordered)
							.add(EdbDoc.createListItem("授与団体の不一致…  × " + TextUtility.textFromReal(2, diff_awarder_penalty)),
									EdbDoc.createListItem("受賞者の不一致…  × " + TextUtility.textFromReal(2, diff_awardee_penalty)),
									EdbDoc.createListItem("受賞年の不一致…  × " + TextUtility.textFromReal(2, diff_year_penalty)),
									EdbDoc.createListItem("受賞月の不一致…  × " + TextUtility.textFromReal(2, diff_month_penalty) + "（双方の月が有効な場合のみ）")),
							new EdbDoc.Text("とし，類似率≧" + TextUtility.textFromReal(2, Similarity_threshold) + "を表示．")));
			return info;
		}
	}

	static abstract class PrizeChecker extends TableChecker {
		Auditor_prize auditor;
		/**
		 * Pair keys this checker must not list again. makePage seeds it with earlier detections
		 * and ignored pairs, and checkForSet adds every pair it prints.
		 */
		Set<String> s_printed = new HashSet<>();

		PrizeChecker(Auditor_prize au, WorksPage page, String filename, String tit) {
			super(page, filename, tit);
			auditor = au;
		}

		@Override
		void dumpList(EdbDoc.Container list, List<DumpItem> l_dumps) {
			dumpList(list, l_dumps, Works.Prize.myTbl.getTable(), EdbPrize.class);
		}

	}

	static class SimilarityChecker extends PrizeChecker {
		/**
		 * Synchronized because checkSimilarity fills it from a parallel stream; it holds only
		 * prizes whose name is valid.
		 */
		Map<EdbEID, PrizeInfo> m_eid2info = Collections.synchronizedMap(new HashMap<>());
		SimilarityMode similarityMode = Auditor.SimilarityMode.Mode1;

		SimilarityChecker(Auditor_prize au, WorksPage page, String filename, String tit, Auditor.SimilarityMode sm) {
			super(au, page, filename, tit);
			similarityMode = sm;
		}

		EdbDoc.Container checkForSet(EdbDoc.Container heading, String blockId, Set<EdbEID> s_target_eids) {
			// The listing starts hidden, and the expander button added to the heading toggles it
			// by this blockId.
			EdbDoc.Container list = EdbDoc.createListing(EdbDoc.ListingType.Definition, HTML.Attr.v_id(blockId), HTML.Style.Display_none);
			ArrayList<PrizeInfo> l_target_info1 = new ArrayList<>();
			LinkedHashMap<EdbEID, PrizeInfo> m_target_info2 = new LinkedHashMap<>();
			// Keeps the newest-first order and drops EIDs outside the target set or without a
			// PrizeInfo.
			for (EdbEID eid : auditor.l_all_eids_ordered) {
				if (!s_target_eids.contains(eid)) {
					continue;
				}
				PrizeInfo info = m_eid2info.get(eid);
				if (info == null) {
					continue;
				}
				l_target_info1.add(info);
				m_target_info2.put(eid, info);
			}
			int num = 0;
			ArrayList<DumpItem> l_dumps = new ArrayList<>();
			TextProgress tprog = new TextProgress(System.err, "SimilarityChecker(" + similarityMode + ")", 1024, 8192, l_target_info1.size());
			tprog.begin();
			for (PrizeInfo info1 : l_target_info1) {
				tprog.incrementAndGet();
				// Removing info1 before comparing means each unordered pair is compared once and
				// no prize is compared with itself. With A, B, C the passes are A against B and C,
				// then B against C, then C against nothing.
				m_target_info2.remove(info1.prize.eid());
				// Written from the parallel filter threads below, hence synchronized; it carries
				// each pair's score into the loop body.
				Map<String, Double> m_pair2similarity = Collections.synchronizedMap(new HashMap<>());
				for (PrizeInfo info2 : m_target_info2.values().stream()//
						.parallel()//
						.filter(in2 -> {
							// A cheap year test that rejects a pair before the full similarityTo
							// call, which repeats the same test.
							int aYears = Math.min(info1.adjacentYears, in2.adjacentYears);
							if (info1.year - in2.year > aYears || in2.year - info1.year > aYears) {
								return false;
							}
							double sim = info1.similarityTo(in2);
							if (sim < Similarity_threshold) {
								return false;
							}
							m_pair2similarity.put(eids2unique(new TreeSet<>(Arrays.asList(info1.prize.eid(), in2.prize.eid()))), sim);
							return true;
						})//
						.<ArrayList<PrizeInfo>>collect(ArrayList::new, ArrayList::add, ArrayList::addAll)//
				) {
					// A TreeSet keeps the two EIDs sorted, so the key is the same whichever prize
					// is info1. This lets the filter above and this loop find each other's entries.
					Set<EdbEID> s_eids = new TreeSet<>(Arrays.asList(info1.prize.eid(), info2.prize.eid()));
					String uniqueString = eids2unique(s_eids);
					// The cross-category pass covers every EID, so pairs already printed in a
					// category block are skipped here, as are pairs from earlier modes and ignored
					// pairs.
					if (s_printed.contains(uniqueString)) {
						continue;
					}
					s_printed.add(uniqueString);
					// Recorded on the auditor so that checkers for later modes, which seed
					// s_printed from this set, do not list the pair again.
					auditor.s_detected_pair.add(uniqueString);
					l_dumps.add(new DumpItem("題名=\"" + info1.caption() + "\"", s_eids, m_pair2similarity.get(uniqueString)));
					++num;
				}
			}
			dumpList(list, l_dumps);
			tprog.end();
			// The heading shows the count; it gets an expander button when there are hits and is
			// greyed out when there are none.
			if (num > 0) {
				heading.addText(" (" + num + "件) ")
						.add(Auditor.createExpanderButton(blockId, "block", false));
			} else {
				heading.addText(" (" + num + "件) ")
						.fgc(WorksPage.GRAY);
			}
			// Adds to the running total across all category blocks and the cross-category block.
			totalNumber += num;
			return new EdbDoc.Container().add(heading, list);
		}

		EdbDoc.Container checkSimilarity() {
			// Skips a prize that has no qualifying EID reference, has no tuple, or has no valid
			// name.
			auditor.l_all_eids_ordered.stream()//
					.parallel()//
					.forEach(eid -> {
						if (!auditor.s_all_referred_prize_eids.contains(eid)) {
							return;
						}
						EdbPrize prize = auditor.edb.getTuple(EdbPrize.class, eid);
						if (prize == null) {
							return;
						}
						PrizeInfo info = new PrizeInfo(auditor, prize, similarityMode);
						if (!info.t_name.isValid()) {
							return;
						}
						m_eid2info.put(eid, info);
					});

			EdbDoc.Container container = new EdbDoc.Container();
			container.add(PrizeInfo.createDescription()
					.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox));

			container.add(PrizeInfo.createDescription(similarityMode)//
					.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox));

			// One block per category using that category's EID set, then block "0", which compares
			// every prize with every other.
			for (int k = 0; k < auditor.myWorks.kinds.length; ++k) {
				container.add(checkForSet(EdbDoc.createHeading(4, "[カテゴリ]=(" + auditor.myWorks.kinds[k].getName() + ")内で類似している情報"),
						"" + auditor.myWorks.kinds[k].eid,
						auditor.myWorks.s_kind[k]));
			}
			container.add(checkForSet(EdbDoc.createHeading(4, "異なる[カテゴリ]間で類似している情報"),
					"0",
					new HashSet<>(auditor.l_all_eids_ordered)));
			return container;
		}

		void makePage() {
			myPage.open("【" + auditor.caption + "】情報：" + title, WorksPage.F_HTML);
			// Seeding must happen before checkSimilarity runs so that pairs found under an earlier
			// mode are not listed again.
			s_printed.addAll(auditor.s_detected_pair);
			s_printed.addAll(auditor.s_ignore_pair);
			EdbDoc.Container container = new EdbDoc.Container();
			container.add(auditor.manager.createHTMLHeader(myPage, "【" + auditor.caption + "】情報：" + title));
			container.add(auditor.createTargetPeriod(auditor.getPeriod()));
			container.add(EdbDoc.createHeading(2, "類似検査結果"),
					checkSimilarity()//
							.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));
			container.add(auditor.manager.createHTMLFooter(myPage));
			myPage.print(container.enclosedBy(EdbDoc.CT.Division, HTML.Attr.v_id("container")));
			myPage.close();
		}
	}

	EdbDoc.Container createSimilarityAudit() {
		EdbDoc.Container container = new EdbDoc.Container(
				EdbDoc.CT.Division,
				HTML.Attr.Class_contents,
				HTML.Style.Border_none);
		container.add(PrizeInfo.createDescription()
				.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox));
		// The modes run in this fixed order, so Mode2 lists only pairs Mode1 did not find, and
		// Mode3 only pairs neither found.
		for (SimilarityMode sm : new SimilarityMode[] { SimilarityMode.Mode1, SimilarityMode.Mode2, SimilarityMode.Mode3 }) {
			SimilarityChecker simch = new SimilarityChecker(this, mainPage, myWorks.getTable().getXN() + "-similarity-" + sm, "情報の類似による重複検査（" + sm + "）", sm);
			simch.makePage();
			container.add(EdbDoc.createHeading(3, simch.createLinkFrom(mainPage)));
			container.add(PrizeInfo.createDescription(sm)
					.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox));
		}
		return container;
	}

	/**
	 * Shared by all SimilarityChecker instances and written from their loops; pairs in
	 * s_ignore_pair are never listed.
	 */
	Set<String> s_detected_pair = Collections.synchronizedSet(new HashSet<>());
	Set<String> s_ignore_pair = Collections.synchronizedSet(new HashSet<>());

	/**
	 * Set in makePage, and only prizes in this set take part in the similarity checks.
	 */
	Set<EdbEID> s_all_referred_prize_eids;

	static EdbDoc.Container createGlobalDescription() {
		EdbDoc.Container info = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
		info.add(EdbDoc.createListItem("【賞】.[組織], [受賞者], [指導教員]に参照登録の無い情報は検査から除外．"));
		return info;
	}

	@Override
	void makePage() {
		evaluate();

		l_all_eids_ordered = new ArrayList<>(myWorks.tbl.l_all);
		// Reversing the copy leaves the table's own list unchanged and makes later entries come
		// first.
		Collections.reverse(l_all_eids_ordered);
		// A prize is kept if any awardee, teacher or organization datum has a valid EID. The
		// three-argument collect builds one HashSet per thread and then merges them.
		s_all_referred_prize_eids = l_all_eids_ordered.stream()//
				.parallel()//
				.filter(e -> {
					EdbPrize prize = edb.getTuple(EdbPrize.class, e);
					if (prize == null) {
						return false;
					}
					for (EdbDatum datum : prize.iterable("@.awardee")) {
						if (datum.eidIsValid()) {
							return true;
						}
					}
					for (EdbDatum datum : prize.iterable("@.teacher")) {
						if (datum.eidIsValid()) {
							return true;
						}
					}
					for (EdbDatum datum : prize.iterable("@.organization")) {
						if (datum.eidIsValid()) {
							return true;
						}
					}
					return false;
				})//
				.collect(HashSet::new, HashSet::add, HashSet::addAll);

		// The page must be open before content is added to pageContainer, and closePage writes it
		// out after the summary.
		openPage();
		pageContainer.add(createGlobalDescription()
				.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox, EdbDoc.TextSize.p80));
		pageContainer.add(EdbDoc.createHeading(2, "情報の類似による重複検査"),
				createSimilarityAudit()
						.enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));
		System.err.print("SummaryPage... ");
		pageContainer.add(EdbDoc.createHeading(2, "登録情報のサマリ"),
				createSummaryWorks(mainPage).enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));
		System.err.println("done.");
		closePage();
	}
}
