/*
 * Finds patent and utility-model records that look like duplicates of each other, then adds a
 * summary of the registered records. makePage prepares two shared fields: a reversed record order
 * and the set of records that have at least one valid inventor, applicant or organization
 * reference. Then, for each of three similarity modes, a SimilarityChecker builds a PatentInfo for
 * every eligible record. It compares pairs within each kind and then across all records, and
 * writes its own page. Pair keys go into the auditor-wide s_detected_pair, so a pair reported by
 * one mode is not reported again by a later one.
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
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.doc.HTML;
import jp.ac.ixteria.edb.tuple.EdbPatent;
import jp.ac.ixteria.edb.works.WorksManager;
import jp.ac.ixteria.edb.works.WorksPage;

// 特許・実用新案

public class Auditor_patent extends Auditor<Works.Patent> {
    Auditor_patent(WorksManager mgr) {
        super(mgr, new Works.Patent(), mgr.getPeriod());
    }

    /**
     * Serves two purposes: similarityTo stops early once the running product falls below it, and
     * checkForSet reports only pairs at or above it.
     */
    static double Similarity_threshold = 0.75;

    /**
     * Filled in makePage as the reversed table list; checkForSet walks it to decide which record
     * of a pair is info1 and supplies the caption.
     */
    ArrayList<EdbEID> l_all_eids_ordered;

    // for similarity check
    static class PatentInfo extends ComparisonInfo {
        @Override String caption() { return caption; }
        EdbPatent patent;
        /**
         * Compared only when both sides are valid, so a missing value never causes the penalty.
         */
        EdbEID kind2 = EdbEID.NULL;

        MLTextInfo t_name = MLTextInfo.NULL;
        TextInfo t_apply = TextInfo.NULL;
        TextInfo t_disclosure = TextInfo.NULL;
        TextInfo t_acquired = TextInfo.NULL;

        /**
         * Each year field stays 0 when its date is null, and 0 switches off that field's
         * year-window test in similarityTo.
         */
        EdbDate applyDate;
        int applyYear;
        EdbDate disclosureDate;
        int disclosureYear;
        EdbDate acquiredDate;
        int acquiredYear;

        // for caption
        String caption;

        PatentInfo(Auditor_patent auditor, EdbPatent pa, SimilarityMode sm) {
            super(sm);

            this.patent = pa;

            EDB edb = patent.getEDB();

            this.kind2 = patent.getKind2();

            // caption from the first name entry only
            for(var dat : patent.iterable("@.name")) {
                // Falls back to the English text when the Japanese text is not valid; the break
                // stops after the first entry.
                caption = dat.getUsableJapanese();
                if(!TextUtility.textIsValid(caption))
                    caption = dat.getUsableEnglish();
                break;
            }
            
            t_name = createMLTextInfo(edb, patent, "@.name");
            t_apply = createTextInfo(edb, patent, "@.apply");
            t_disclosure = createTextInfo(edb, patent, "@.disclosure");
            // The acquired text comes from the number field, while acquiredDate below comes from
            // getDate.
            t_acquired = createTextInfo(edb, patent, "@.number");
            
            this.applyDate = patent.getApplyDate();
            if(applyDate != null)
                this.applyYear = applyDate.year();

            this.disclosureDate = patent.getDisclosureDate();
            if(disclosureDate != null)
                this.disclosureYear = disclosureDate.year();

            this.acquiredDate = patent.getDate();
            if(acquiredDate != null)
                this.acquiredYear = acquiredDate.year();
        }

        static double diff_kind2_penalty = 0.9;
        static double diff_year_penalty = 0.9;
        static double diff_month_penalty = 0.9;

        /**
         * Returns 0.0 at once if any pair of known years lies outside the window. Otherwise it
         * multiplies one factor per field and returns as soon as the product drops below
         * Similarity_threshold, so a low result can be a partial product. For example, name 0.9
         * times apply 0.8 gives 0.72, which is returned without looking at the later fields.
         */
        double similarityTo(PatentInfo o) {
            // Uses the narrower window of the two records. With windows 2 and 3 the window is 2,
            // so apply years 2015 and 2018 differ by 3 and the method returns 0.0.
            final int aYears = Math.min(adjacentYears, o.adjacentYears);

            // The test applies only when both years are positive, meaning both dates exist.
            if(applyYear>0 && o.applyYear>0 && (o.applyYear - applyYear > aYears || applyYear - o.applyYear > aYears))
                return 0.0;
            if(disclosureYear>0 && o.disclosureYear>0 && (o.disclosureYear - disclosureYear> aYears || disclosureYear - o.disclosureYear > aYears))
                return 0.0;
            if(acquiredYear>0 && o.acquiredYear>0 && (o.acquiredYear - acquiredYear > aYears || acquiredYear - o.acquiredYear > aYears))
                return 0.0;

            double similarity = 1.0;
            
            similarity *= calcSimilarity(t_name, o.t_name, 0.0);
            if(similarity < Similarity_threshold)
                return similarity;

            similarity *= calcSimilarity(t_apply, o.t_apply, 0.0);
            if(similarity < Similarity_threshold)
                return similarity;

            similarity *= calcSimilarity(t_disclosure, o.t_disclosure, 0.0);
            if(similarity < Similarity_threshold)
                return similarity;

            similarity *= calcSimilarity(t_acquired, o.t_acquired, 0.0);
            if(similarity < Similarity_threshold)
                return similarity;
            
            // Only when both entries' kind2 are valid, unequal values cost diff_kind2_penalty.
            if(kind2.isValid() && o.kind2.isValid()) 
                if(!kind2.equals(o.kind2))
                    similarity *= diff_kind2_penalty;
            if(similarity < Similarity_threshold)
                return similarity;

            // Dates are compared last, after the text factors and the kind2 penalty have already
            // passed the threshold.
            similarity *= calcSimilarity(applyDate, o.applyDate, diff_year_penalty, diff_month_penalty);
            if(similarity < Similarity_threshold)
                return similarity;

            similarity *= calcSimilarity(disclosureDate, o.disclosureDate, diff_year_penalty, diff_month_penalty);
            if(similarity < Similarity_threshold)
                return similarity;

            similarity *= calcSimilarity(acquiredDate, o.acquiredDate, diff_year_penalty, diff_month_penalty);
            return similarity;
        }

        /**
         * Builds the Japanese explanation from the current static values, so changing the
         * threshold, a penalty or SimilarityAdjacentYears also changes the displayed text.
         */
        static EdbDoc.Container createDescription() {
            var info = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
            info.add(EdbDoc.createListItem("【特許・実用新案】の年 ± " + SimilarityAdjacentYears + "年の他の【特許・実用新案】との間で検査．"));
            info.add(EdbDoc.createListItem("【特許・実用新案】.[名称]が登録されている場合には，欧文の一致又は和文の一致．"));
            info.add(EdbDoc.createListItem("（類似率）[名称][出願][開示][番号]が一致している場合，それらのの類似率の積を初期値とする．")
                .add(EdbDoc.createListing(EdbDoc.ListingType.Unordered)
                     .add(EdbDoc.createListItem("出願年，開示年，取得年の不一致…  × " + TextUtility.textFromReal(2, diff_year_penalty)))
                     .add(EdbDoc.createListItem("出願月，開示月，取得月の不一致…  × " + TextUtility.textFromReal(2, diff_month_penalty) + "（双方の月が有効な場合のみ）"))
                     .add(EdbDoc.createListItem("[出願国]の不一致…  × " + TextUtility.textFromReal(2, diff_kind2_penalty) + "（双方の[出願国]が有効な場合のみ）"))
                     )
                .addText("とし，類似率≧" + TextUtility.textFromReal(2,Similarity_threshold) + "を表示．"));
            return info;
        }
    }

    static abstract class PatentChecker extends TableChecker {
        /**
         * The owning auditor, which supplies the shared record order, the eligible-record set and
         * the pair sets used across checkers.
         */
        Auditor_patent auditor;

        /**
         * Pair keys this checker will not report again. It is shared by every checkForSet call of
         * one checker and seeded in makePage.
         */
        Set<String> s_printed = new HashSet<>();

        PatentChecker(Auditor_patent au, WorksPage page, String filename, String tit) {
            super(page, filename, tit);
            this.auditor = au;
        }

        @Override void dumpList(EdbDoc.Container list, List<DumpItem> l_dumps) {
            // Always dumps against the patent table and tuple class.
            super.dumpList(list, l_dumps, Works.Patent.myTbl.getTable(), EdbPatent.class);
        }
    }

    // SimilarityChecker
    static class SimilarityChecker extends PatentChecker {
        // Similarity チェック実行項目
        // patent eid -> info
        Map<EdbEID,PatentInfo> m_eid2info = Collections.synchronizedMap(new HashMap<>());
        /**
         * Passed to each PatentInfo and shown in the progress label; it decides which mode this
         * checker's page covers.
         */
        SimilarityMode similarityMode = SimilarityMode.Mode1;
        
        SimilarityChecker(Auditor_patent au, WorksPage page, String filename, String tit, SimilarityMode sm) {
            super(au, page, filename, tit);
            this.similarityMode = sm;
        }

        /**
         * Keeps the target records in l_all_eids_ordered order, skipping those without a
         * PatentInfo. Each info1 is removed from the map before its comparison pass, so every
         * unordered pair is compared once. With records A, B and C: A is compared with B and C, B
         * with C, and C with nothing.
         */
        EdbDoc.Container checkForSet(EdbDoc.Container heading, String blockId, Set<EdbEID> s_target_eids) {
            var list = EdbDoc.createListing(EdbDoc.ListingType.Definition, HTML.Attr.v_id(blockId), HTML.Style.Display_none);

            // 対象Eidリスト
            ArrayList<PatentInfo> l_target_info1 = new ArrayList<>();
            // A LinkedHashMap keeps the walk order and lets each info1 be removed cheaply.
            var m_target_info2 = new LinkedHashMap<EdbEID,PatentInfo>();
            for(EdbEID eid : auditor.l_all_eids_ordered) {
                if(!s_target_eids.contains(eid))
                    continue;
                var info = m_eid2info.get(eid);
                if(info == null)
                    continue;
                l_target_info1.add(info);
                m_target_info2.put(eid, info);
            }

            int num = 0;
            ArrayList<DumpItem> l_dumps = new ArrayList<>();
            var tprog = new TextProgress(System.err, "SimilarityChecker(" + similarityMode + ")", 1024, 8192, l_target_info1.size());
            tprog.begin();
            // The progress counter advances once per info1.
            for(var info1 : l_target_info1) {
                tprog.incrementAndGet();
                // compare only against the entries after info1
                m_target_info2.remove(info1.patent.eid());

                // Created fresh for each info1 and synchronized because the parallel filter writes
                // to it. The key comes from a sorted TreeSet, so a pair gets the same key
                // whichever record comes first.
                final var m_pair2similarity = Collections.synchronizedMap(new HashMap<String, Double>());
                // The filter both tests each candidate and records the similarity value the dump
                // needs later.
                var l_possibility = m_target_info2.values().parallelStream().filter(in2 -> {
                        double sim = info1.similarityTo(in2);
                        if(sim < Similarity_threshold)
                            return false;

                        m_pair2similarity.put(eids2unique(new TreeSet<>(Arrays.asList(info1.patent.eid(), in2.patent.eid()))), sim);
                        
                        return true;
                    })
                    .<ArrayList<PatentInfo>>collect(ArrayList::new, ArrayList::add, ArrayList::addAll);

                for(var inf2 : l_possibility) {
                    Set<EdbEID> s_eids = new TreeSet<>(Arrays.asList(info1.patent.eid(), inf2.patent.eid()));
                    var uniqueString = eids2unique(s_eids);
                    // Skips pairs already reported in an earlier kind block, by an earlier mode,
                    // or listed in s_ignore_pair.
                    if(s_printed.contains(uniqueString))
                        continue;

                    s_printed.add(uniqueString);
                    // Publishing the key auditor-wide lets checkers for later modes seed their
                    // s_printed with it.
                    auditor.s_detected_pair.add(uniqueString);
                    l_dumps.add(new DumpItem("題名=\"" + info1.caption() + "\"", s_eids, m_pair2similarity.get(uniqueString)));

                    ++num;
                }
            }

            dumpList(list, l_dumps);

            tprog.end();

            // A nonzero count gets an expander for the hidden list, whose id is blockId; a zero
            // count is shown in gray.
            if(num > 0)
                heading.addText(" (" + num + "件) ").add(createExpanderButton(blockId, "block", false));
            else
                heading.addText(" (" + num + "件) ").fgc(WorksPage.GRAY);
            totalNumber += num;

            return new EdbDoc.Container().add(heading, list);
        }
        
        /**
         * First builds a PatentInfo in parallel for each record that is eligible, exists in the
         * EDB and has a valid name. Records that fail any of these never take part in a
         * comparison.
         */
        EdbDoc.Container checkSimilarity() {
            // 事前調査
            auditor.l_all_eids_ordered.parallelStream().forEach(eid -> {
                // 登録情報のみ
                if(!auditor.s_all_referred_patent_eids.contains(eid))
                    return;

                var patent = auditor.edb.getTuple(EdbPatent.class, eid);
                if(patent == null)
                    return;
                
                PatentInfo info = new PatentInfo(auditor, patent, similarityMode);
                if(!info.t_name.isValid())
                    return;

                m_eid2info.put(eid, info);
            });

            // 結果出力
            var container = new EdbDoc.Container();
            container.add(PatentInfo.createDescription().enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox));
            container.add(PatentInfo.createDescription(similarityMode).enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox));

            for(int k=0; k<auditor.myWorks.kinds.length; ++k) {
                container.add(checkForSet(
                                  EdbDoc.createHeading(4, "[種別]=(" + auditor.myWorks.kinds[k].getName()
                                                       + ")内で類似している情報")
                                  , "" + auditor.myWorks.kinds[k].eid, auditor.myWorks.s_kind[k]));
            }
            // Runs over all records with block id "0". Pairs within one kind were already compared
            // and added to s_printed in the blocks above, so this block lists only pairs not
            // reported there.
            container.add(checkForSet(EdbDoc.createHeading(4, "異なる[種別]間で類似している情報"), "0", new HashSet<>(auditor.l_all_eids_ordered)));
            
            return container;
        }

        @Override void makePage() {
            myPage.open("【" + auditor.caption + "】情報：" + title, WorksPage.F_HTML);
            
            // Seeding must happen before checkSimilarity so that pairs from earlier modes and
            // ignored pairs are filtered out.
            s_printed.addAll(auditor.s_detected_pair);
            s_printed.addAll(auditor.s_ignore_pair);

            var container = new EdbDoc.Container();
            container.add(auditor.manager.createHTMLHeader(myPage, "【" + auditor.caption + "】情報：" + title));
            container.add(auditor.createTargetPeriod(auditor.getPeriod()));
            container.add(EdbDoc.createHeading(2, "類似検査結果"),
                          checkSimilarity().enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));
            container.add(auditor.manager.createHTMLFooter(myPage));
            
            myPage.print(container.enclosedBy(EdbDoc.CT.Division, HTML.Attr.v_id("container")));
            myPage.close();
        }
    }

    /**
     * Runs the three modes in a fixed order, and each makePage call writes its page before the
     * next mode starts. Because of the shared s_detected_pair, Mode2 shows only pairs Mode1
     * missed, and Mode3 only pairs both missed.
     */
    EdbDoc.Container createSimilarityAudit() {
        var container = new EdbDoc.Container(EdbDoc.CT.Division, HTML.Attr.Class_contents, HTML.Style.Border_none);
        container.add(PatentInfo.createDescription().enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox));
        
        for(var sm : new SimilarityMode[] {
                SimilarityMode.Mode1,
                    SimilarityMode.Mode2,
                    SimilarityMode.Mode3}) {
            var similarityChecker = new SimilarityChecker(this, mainPage,
                                                          myWorks.getTable().getXN() + "-similarity-" + sm,
                                                          "情報の類似による重複検査（" + sm + "）", sm);
            similarityChecker.makePage();

            container.add(EdbDoc.createHeading(3, similarityChecker.createLinkFrom(mainPage)));
            container.add(PatentInfo.createDescription(sm).enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox));
        }
    
        return container;
    }
    
    /**
     * Synchronized because it is read and filled by all checkers; s_ignore_pair holds pair keys
     * that are never reported.
     */
    Set<String> s_detected_pair = Collections.synchronizedSet(new HashSet<>());
    Set<String> s_ignore_pair = Collections.synchronizedSet(new HashSet<>());
    /**
     * Assigned in makePage and read in checkSimilarity; it must be set before any checker runs.
     */
    Set<EdbEID> s_all_referred_patent_eids;

    static EdbDoc.Container createGlobalDescription() {
        var info = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
        info.add(EdbDoc.createListItem("【特許・実用新案】.[組織], [発明者], [出願人]に参照登録の無い情報は検査から除外．"));
        return info;
    }

    /**
     * evaluate runs first. The two fields below must be filled before createSimilarityAudit, which
     * reads both.
     */
    @Override void makePage() {
        evaluate();
        
        l_all_eids_ordered = new ArrayList<EdbEID>(myWorks.tbl.l_all);
        // The reversed order sets the comparison order and which record of a pair supplies the
        // caption.
        Collections.reverse(l_all_eids_ordered);

        // Keeps a record if any inventor, applicant or organization entry has a valid eid; a
        // record with none of these, or with no tuple, is left out of the similarity checks.
        s_all_referred_patent_eids = l_all_eids_ordered.parallelStream().filter(e -> {
                var patent = edb.getTuple(EdbPatent.class, e);
                if(patent == null)
                    return false;

                for(var dat : patent.iterable("@.inventor"))
                    if(dat.eidIsValid())
                        return true;

                for(var dat : patent.iterable("@.applicant"))
                    if(dat.eidIsValid())
                        return true;
                
                for(var dat : patent.iterable("@.organization"))
                    if(dat.eidIsValid())
                        return true;

                return false;
            }).collect(HashSet::new, HashSet::add, HashSet::addAll);
        
        
        openPage();
        pageContainer.add(createGlobalDescription().enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_infoBox, EdbDoc.TextSize.p80));
        
        pageContainer.add(
            EdbDoc.createHeading(2, "情報の類似による重複検査"),
            createSimilarityAudit().enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));

        // The progress messages go to stderr, around the summary step that can take a while.
        System.err.print("SummaryPage... ");
        pageContainer.add(
            EdbDoc.createHeading(2, "登録情報のサマリ"),
            createSummaryWorks(mainPage).enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents)
            );
        System.err.println("done.");

        closePage();
    }
}
