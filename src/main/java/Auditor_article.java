/*
 * Finds likely duplicate article records and writes one HTML audit page per check, linked from a
 * main page. makePage first reverses the table's EID list to fix report order. It then keeps only
 * articles with a valid author, teacher or organization reference, and reads note text for pairs
 * to skip. Next it runs five external-identifier checkers, one page each, and then three
 * similarity checkers, one per SimilarityMode, before the summary. The checkers share the
 * auditor's s_detected_pair and s_ignore_pair sets. The identifier checks must run first: each
 * similarity page seeds its skip set from the pairs already detected, so a pair is reported at
 * most once across all of them.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.ixteria.db.common.TextProgress;
import jp.ac.ixteria.db.common.TextUtility;
import jp.ac.ixteria.db.logistics.CiNii;
import jp.ac.ixteria.db.logistics.DOI;
import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.logistics.PubMed;
import jp.ac.ixteria.db.logistics.researchmap.Location;
import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbEIDHolder;
import jp.ac.ixteria.edb.doc.HTML;
import jp.ac.ixteria.edb.tuple.EdbArticle;
import jp.ac.ixteria.edb.works.WorksManager;
import jp.ac.ixteria.edb.works.WorksPage;

/**
 * Auditor over article records; the constructor takes its reporting period from the manager.
 */
public class Auditor_article extends Auditor<Works.Article> {
    Auditor_article(WorksManager mgr) {
        super(mgr, new Works.Article(), mgr.getPeriod());
    }
    
    /**
     * Returns an empty set when the article cannot be loaded or has no valid PMID, otherwise a
     * single standardized PMID. Returning a set lets this method serve as an ExtIdRetriever next
     * to retrievers that can yield several IDs.
     */
    public Set<PubMed.PMID> retrievePMIDs(EdbEIDHolder eh) {
        Set<PubMed.PMID> set=new HashSet<>();
        EdbArticle ea=edb.getArticle(eh);
        if(ea!=null) {
            PubMed.PMID id=ea.getPMID();
            if(Logistics.isValid(id)) set.add((PubMed.PMID)id.standardize());
            }
        return set;
    }
    /**
     * Same shape as retrievePMIDs, for the article's single DOI; the result holds at most one
     * element.
     */
    public Set<DOI> retrieveDOIs(EdbEIDHolder eh) {
        Set<DOI> set=new HashSet<>();
        EdbArticle ea=edb.getArticle(eh);
        if(ea!=null) {
            DOI id=ea.getDOI();
            if(Logistics.isValid(id)) set.add((DOI)id.standardize());
            }
        return set;
    }
    /**
     * Same shape as retrievePMIDs, for the article's single CiNii CRID.
     */
    public Set<CiNii.CRID> retrieveCRIDs(EdbEIDHolder eh) {
        Set<CiNii.CRID> set=new HashSet<>();
        EdbArticle ea=edb.getArticle(eh);
        if(ea!=null) {
            CiNii.CRID id=ea.getCRID();
            if(Logistics.isValid(id)) set.add((CiNii.CRID)id.standardize());
            }
        return set;
    }
    /**
     * Unlike the other retrievers, an article may carry several researchmap locations, so every
     * valid one is standardized and kept.
     */
    public Set<Logistics.Id<Location>> retrieveResearchmapLocations(EdbEIDHolder eh) {
        Set<Logistics.Id<Location>> set=new HashSet<>();
        EdbArticle ea=edb.getArticle(eh);
        if(ea!=null) {
            for(Logistics.Id<Location> id : ea.getResearchmapLocations()) {
                if(Logistics.isValid(id)) set.add(id.standardize());
                }
            }
        return set;
    }
    
    /**
     * Base for the article report pages; it keeps a back reference to the auditor so checkers can
     * read its shared EID lists and pair sets.
     */
    static abstract class ArticleChecker extends TableChecker {
        Auditor_article auditor;
        ArticleChecker(Auditor_article au,WorksPage page,String filename,String tit) {
            super(page,filename,tit);
            auditor=au;
            }
        /**
         * Binds the generic dump to the article table and EdbArticle, so subclasses only pass the
         * listing and items.
         */
        void dumpList(EdbDoc.Container list,List<DumpItem> l_dumps) {
            dumpList(list,l_dumps,Works.Article.myTbl.getTable(),EdbArticle.class);
            }
        }
    
    /**
     * Maps an article EID to its external IDs of one kind; both instance method references of the
     * auditor and Works::retrieveScopusIds fit this shape.
     */
    @FunctionalInterface
    static interface ExtIdRetriever<I extends Logistics.Id> { Set<I> retrieveExtIds(EdbEIDHolder eh); }
    
    /**
     * One checker per identifier kind, each writing its own page; idname is the label placed
     * before the ID value in each reported item.
     */
    static class ExtIdChecker<I extends Logistics.Id> extends ArticleChecker {
        ExtIdRetriever<I> extIdRetriever;
        String idname;
        ExtIdChecker(Auditor_article au,WorksPage page,String filename,String tit,String idn,ExtIdRetriever<I> retr) {
            super(au,page,filename,tit);
            extIdRetriever=retr;
            idname=idn;
            }
        
        /**
         * Unique strings of EID groups already listed on this page. It persists across all
         * sections of the page and is seeded with the ignored pairs in makePage.
         */
        Set<String> s_printed=new HashSet<>();
        /**
         * Works in two passes. The first builds an ID-to-EIDs index over the target articles that
         * have references; when an ID turns up again, every earlier holder and the new article are
         * flagged as duplicated. The second pass walks the global order and emits each shared ID's
         * group once. Example: A and B share DOI x and C has DOI y, giving the index {x:{A,B},
         * y:{C}} and flagged set {A,B}, so one item "DOI=…" with {A,B} is listed.
         */
        EdbDoc.Container checkExtIdForSet(EdbDoc.Container heading,String blockId,Set<EdbEID> s_target_eids) {
            Map<I,Set<EdbEID>> m_id2eids=new HashMap<>();
            Set<EdbEID> s_eids_duplicated=new HashSet<>();
            // Copies before retainAll so the caller's set, such as a per-kind set, is not shrunk.
            s_target_eids=new HashSet<>(s_target_eids);
            s_target_eids.retainAll(auditor.s_all_referred_article_eids);
            for(EdbEID eid : s_target_eids) {
                Set<I> s_ids=extIdRetriever.retrieveExtIds(eid);
                if(s_ids==null||s_ids.isEmpty()) continue;
                for(I id : s_ids) {
                    Set<EdbEID> s_eids=m_id2eids.get(id);
                    if(s_eids!=null) {
                        s_eids_duplicated.addAll(s_eids);
                        s_eids_duplicated.add(eid);
                        s_eids.add(eid);
                        }
                    else {
                        // TreeSet keeps the group's EIDs sorted, so the same group yields the same
                        // iteration order however its members were found.
                        s_eids=new TreeSet<>();
                        s_eids.add(eid);
                        m_id2eids.put(id, s_eids);
                        }
                    }
                }
            List<DumpItem> l_dumps=new ArrayList<>();
            EdbDoc.Container list;
            list=EdbDoc.createListing(EdbDoc.ListingType.Definition
                ,HTML.Attr.v_id(blockId)
                ,HTML.Style.Display_none
                );
            int num=0;
            // The second pass follows l_all_eids_ordered only so that the report order matches the
            // global order; membership was settled in the first pass.
            for(EdbEID eid : auditor.l_all_eids_ordered) {
                if(!s_target_eids.contains(eid)) continue;
                if(!s_eids_duplicated.contains(eid)) continue;
                Set<I> s_ids=extIdRetriever.retrieveExtIds(eid);
                if(s_ids==null||s_ids.isEmpty()) continue;
                for(I id : s_ids) {
                    Set<EdbEID> s_eids=m_id2eids.get(id);
                    // A flagged article may also carry another ID that no other article shares;
                    // such single-holder IDs are skipped here.
                    if(s_eids==null||s_eids.size()<2) continue;
                    String uniqueString=eids2unique(s_eids);
                    // Skips a group already listed in an earlier section of this page or named as
                    // an ignored pair.
                    if(s_printed.contains(uniqueString)) continue;
                    s_printed.add(uniqueString);
                        // Groups are recorded in the auditor's detected pairs for the similarity
                        // checkers. A group of more than two is split into every pair: {A,B,C}
                        // adds A-B, A-C and B-C, and the TreeSet makes both orders of a pair
                        // produce one string.
                        if(s_eids.size()==2) {
                            auditor.s_detected_pair.add(uniqueString);
                            }
                        else {
                            for(EdbEID e1 : s_eids)
                            for(EdbEID e2 : s_eids) {
                                if(e1.equals(e2)) continue;
                                auditor.s_detected_pair.add(eids2unique(new TreeSet<>(Arrays.asList(e1,e2))));
                                }
                            }
                        // Identifier matches are reported with similarity 1.0; the label is the ID
                        // name, "=", and the ID's local form.
                        l_dumps.add(new DumpItem(idname+"="+id.getLocalId(1),s_eids,1.0));
                        ++num;
                    }
                }
            dumpList(list,l_dumps);
            // The expander button is added only when there are entries to unfold; an empty section
            // gets a gray count instead.
            if(num>0) {
                heading.addText(" ("+num+"件) ").add(Auditor.createExpanderButton(blockId, "block", false));
                }
            else {
                heading.addText(" ("+num+"件) ").fgc(WorksPage.GRAY);
                }
            // totalNumber accumulates across every section this checker produces.
            totalNumber+=num;
            return new EdbDoc.Container().add(heading,list);
            }
                
        static EdbDoc.Container createDescription() {
            EdbDoc.Container info=EdbDoc.createListing(EdbDoc.ListingType.Unordered);
            info.add(EdbDoc.createListItem(
                "外部識別子のいずれかが一致すれば，類似率=1.00として表示．"
                ));
            return info;
            }
        /**
         * Produces one section per kind, then a cross-kind section over all ordered EIDs with
         * block id "0". Because s_printed persists, a group already listed inside its kind is not
         * repeated in the cross-kind section.
         */
        EdbDoc.Container checkExtId() {
            EdbDoc.Container container=new EdbDoc.Container();
            container.add(createDescription().enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_infoBox));
            for(int k=0;k<auditor.myWorks.kinds.length;++k) {
                container.add(checkExtIdForSet(
                    EdbDoc.createHeading(4, "[種別]=("+auditor.myWorks.kinds[k].getName()+")内で重複している情報")
                  ,""+auditor.myWorks.kinds[k].eid,auditor.myWorks.s_kind[k]
                  ));
                }
            container.add(checkExtIdForSet(
                EdbDoc.createHeading(4, "異なる[種別]間で重複している情報")
              ,""+0,new HashSet<>(auditor.l_all_eids_ordered)
              ));
            return container;
            }
        /**
         * Ignored pairs go into s_printed before any check runs, so those pairs never appear on
         * the page.
         */
        void makePage() {
            s_printed.addAll(auditor.s_ignore_pair);
            myPage.open("【"+auditor.caption+"】情報：" + title,WorksPage.F_HTML);
            EdbDoc.Container container=new EdbDoc.Container();
            container.add(auditor.manager.createHTMLHeader(myPage,"【"+auditor.caption+"】情報：" + title));
            container.add(auditor.createTargetPeriod(auditor.getPeriod()));
            container.add(EdbDoc.createHeading(2,"重複検査結果"),checkExtId().enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_contents));
            container.add(auditor.manager.createHTMLFooter(myPage));
            myPage.print(container.enclosedBy(EdbDoc.CT.Division,HTML.Attr.v_id("container")));
            myPage.close();
            }
        }
    /**
     * The five checkers run one after another, and each adds to the auditor's s_detected_pair.
     * This must finish before createSimilarityAudit reads that set. Only a link heading per
     * checker goes onto the main page; the details go to each checker's own file.
     */
    EdbDoc.Container createExtIdAudit() {
        EdbDoc.Container container=new EdbDoc.Container(EdbDoc.CT.Division,HTML.Attr.Class_contents,HTML.Style.Border_none);
        container.add(ExtIdChecker.createDescription().enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_infoBox));
        ArrayList<ExtIdChecker<?>> l_extIdCheckers=new ArrayList<>();
        l_extIdCheckers.add(new ExtIdChecker<>(this,mainPage,myWorks.getTable().getXN()+"-@.scopus"
            ,"Scopus ID (eid) の重複検査","eid",Works::retrieveScopusIds));
        l_extIdCheckers.add(new ExtIdChecker<>(this,mainPage,myWorks.getTable().getXN()+"-@.pmid"
            ,"PubMed (PMID) の重複検査","PMID",this::retrievePMIDs));
        l_extIdCheckers.add(new ExtIdChecker<>(this,mainPage,myWorks.getTable().getXN()+"-@.doi"
            ,"Digital Object Identifier (DOI) の重複検査","DOI",this::retrieveDOIs));
        l_extIdCheckers.add(new ExtIdChecker<>(this,mainPage,myWorks.getTable().getXN()+"-@.crid"
            ,"CiNii Research ID (CRID) の重複検査","CRID",this::retrieveCRIDs));
        l_extIdCheckers.add(new ExtIdChecker<>(this,mainPage,myWorks.getTable().getXN()+"-@.researchmap"
            ,"Researchmap Location の重複検査","Location",this::retrieveResearchmapLocations));
        TextProgress tprog=new TextProgress(System.err,"ExtIdChecker",1,4,l_extIdCheckers.size());
        tprog.begin();
        for(ExtIdChecker<?> extIdChecker : l_extIdCheckers) {
            tprog.incrementAndGet();
            extIdChecker.makePage();
            container.add(EdbDoc.createHeading(3, extIdChecker.createLinkFrom(mainPage)));
            }
        tprog.end();
        return container;
        }
    
    /**
     * Pairs scoring below this are not reported; similarityTo also uses it to stop multiplying
     * early.
     */
    static double Similarity_threshold=0.75;
    
    /**
     * Snapshot of the fields used in comparison, built once per article for each similarity mode,
     * so pairwise comparison does not reload the article.
     */
    static class ArticleInfo extends ComparisonInfo {
        EdbArticle article;
        EdbEID kind;
        EdbEID magazine=EdbEID.NULL;
        MLTextInfo t_title=MLTextInfo.NULL;
        MLTextInfo t_subtitle=MLTextInfo.NULL;
        MLTextInfo t_magazine=MLTextInfo.NULL;
        TextInfo t_volume=TextInfo.NULL;
        TextInfo t_number=TextInfo.NULL;
        TextInfo t_page=TextInfo.NULL;
        MLTextInfo t_city=MLTextInfo.NULL;
        EdbDate date;
        int year;
        String caption;
        @Override String caption() { return caption; }
        boolean has_scopusIds;
        boolean has_PMIDs;
        boolean has_DOIs;
        boolean has_CRIDs;
        boolean has_researchmapLocations;
        ArticleInfo(Auditor_article auditor,EdbArticle art,SimilarityMode sm) {
            super(sm);
            article=art;
            EDB edb=article.getEDB();
            kind=article.getKind();
            // adjacentYears, which is inherited, is the allowed year gap; the case labels are kind
            // EIDs.
            switch(kind.get()) {
                // these kinds are only compared within the same year
                case 10446 :
                case 10447 :
                case 20015 :
                case 60746 :
                    adjacentYears=0;
                    break;
                default :
                    adjacentYears=SimilarityAdjacentYears;
                }
            // Only the first magazine reference is used; its EID allows a shortcut when both
            // articles cite the same registered magazine.
            for(EdbDatum datum : article.iterable("@.magazine")) { magazine=datum.eid(); break; }
            t_magazine=createMLTextInfo(edb,article,"@.magazine");
            // The caption comes from the first title only, in Japanese, falling back to English
            // when the Japanese text is not valid.
            for(EdbDatum datum : article.iterable("@.title")) {
                caption=datum.getUsableJapanese();
                if(!TextUtility.textIsValid(caption))
                    caption=datum.getUsableEnglish();
                break;
                }
            t_title=createMLTextInfo(edb,article,"@.title");
            t_subtitle=createMLTextInfo(edb,article,"@.subtitle");
            t_volume=createTextInfo(edb,article,"@.volume");
            t_number=createTextInfo(edb,article,"@.number");
            t_page=createTextInfo(edb,article,"@.page");
            t_city=createMLTextInfo(edb,article,"@.city");
            year=article.getCivilYear();
            date=article.getDate();
            // Only the presence of each identifier kind is stored. similarityTo drops pairs where
            // both sides have the same kind, because the identifier check already compares those.
            has_scopusIds=!Works.retrieveScopusIds(article).isEmpty();
            has_PMIDs=!auditor.retrievePMIDs(article).isEmpty();
            has_DOIs=!auditor.retrieveDOIs(article).isEmpty();
            has_CRIDs=!auditor.retrieveCRIDs(article).isEmpty();
            has_researchmapLocations=!auditor.retrieveResearchmapLocations(article).isEmpty();
            }
        
        /**
         * Factors handed to calcSimilarity for mismatching fields. createDescription prints them
         * as well, so the page text follows any change made here.
         */
        static double diff_year_penalty=0.80;
        static double diff_month_penalty=0.80;
        static double diff_magazine_penalty=0.90;
        static double diff_volume_penalty=0.90;
        static double diff_number_penalty=0.90;
        static double diff_page_penalty=0.90;
        static double diff_city_penalty=0.90;
        
        /**
         * Scores a pair as a product of per-field factors. It returns as soon as the running
         * product drops below the threshold, and callers only compare the result against that
         * threshold. Example: if titles and subtitles give 1.0, the date gives the year penalty
         * 0.80, and the magazine gives 0.90, the product 0.72 is returned before volume is looked
         * at.
         */
        double similarityTo(ArticleInfo o) {
            // The narrower window of the two wins, so an article of a same-year kind forces
            // same-year comparison even against a default-window article.
            int aYears=Math.min(adjacentYears,o.adjacentYears);
            if(o.year-year>aYears || year-o.year>aYears)
                return 0.0;                                      // 年のずれが許容範囲を超えた場合には，0とする
            if(has_scopusIds&&o.has_scopusIds) return 0.0;       // 共にScopus IDを持っている場合には，除外
            if(has_PMIDs&&o.has_PMIDs) return 0.0;               // 共にPubMed IDを持っている場合には，除外
            if(has_DOIs&&o.has_DOIs) return 0.0;                 // 共にDOIを持っている場合には，除外
            if(has_CRIDs&&o.has_CRIDs) return 0.0;               // 共にCiNii Research IDを持っている場合には，除外
            if(has_researchmapLocations&&o.has_researchmapLocations) return 0.0;
                                                                 // 共にResearchmap Locationを持っている場合には，除外
            double similarity=1.0;
            
            // The title and subtitle pass 0.0 as their mismatch factor, unlike the other fields.
            similarity*=calcSimilarity(t_title,o.t_title,0.0);
            if(similarity<Similarity_threshold) return similarity;
            
            similarity*=calcSimilarity(t_subtitle,o.t_subtitle,0.0);
            if(similarity<Similarity_threshold) return similarity;
            
            similarity*=calcSimilarity(date,o.date,diff_year_penalty,diff_month_penalty);
            if(similarity<Similarity_threshold) return similarity;
            
            // the same registered magazine needs no text comparison
            if(!magazine.isValid()||!magazine.equals(o.magazine)) similarity*=calcSimilarity(t_magazine,o.t_magazine,diff_magazine_penalty);
            if(similarity<Similarity_threshold) return similarity;
            
            similarity*=calcSimilarity(t_volume,o.t_volume,diff_volume_penalty);
            if(similarity<Similarity_threshold) return similarity;
            
            similarity*=calcSimilarity(t_number,o.t_number,diff_number_penalty);
            if(similarity<Similarity_threshold) return similarity;
            
            similarity*=calcSimilarity(t_page,o.t_page,diff_page_penalty);
            if(similarity<Similarity_threshold) return similarity;
            
            // City is the last factor, so no early exit follows it.
            similarity*=calcSimilarity(t_city,o.t_city,diff_city_penalty);
             
            return similarity;
            }
        /**
         * Builds the rule list shown on the pages from the same static penalties and threshold
         * that similarityTo uses.
         */
        static EdbDoc.Container createDescription() {
            EdbDoc.Container info=EdbDoc.createListing(EdbDoc.ListingType.Unordered);
            info.add(EdbDoc.createListItem(
                "上記（外部識別子の重複検査）で検出されたものを除く．"
                ));
            info.add(EdbDoc.createListItem(
               "【著作】の発表年 ± "+SimilarityAdjacentYears+"年の他の【著作】との間で検査．"
                +"（但し，国際会議，国内講演発表，作品等，その他・研究会に関して\t"
                +"は同一年で検査）"
                ));
            info.add(EdbDoc.createListItem(
               "双方に同種の外部識別子が登録されている場合は省く．"
               ));
            info.add(EdbDoc.createListItem(
               "【著作】.[題名]が登録されている場合には，欧文の一致又は和文の一致．"
               ));
            info.add(EdbDoc.createListItem(
               "【著作】.[副題]が登録されている場合には，欧文の一致又は和文の一致．．"
               ));
            info.add(EdbDoc.createListItem(
               "（類似率）[題名]，[副題]が一致している場合，[題名], [副題]の類似率の積を初期値とする．"
               )
               .add(EdbDoc.createListing(EdbDoc.ListingType.Unordered)
                .add(
                     EdbDoc.createListItem("発表年の不一致…  × "+TextUtility.textFromReal(2, diff_year_penalty))
                    ,EdbDoc.createListItem("発表月の不一致…  × "+TextUtility.textFromReal(2, diff_month_penalty)+"（双方の月が有効な場合のみ）")
                    ,EdbDoc.createListItem("雑誌の不一致…  × "+TextUtility.textFromReal(2, diff_magazine_penalty)+"（双方に登録されている場合のみ）")
                    ,EdbDoc.createListItem("巻の不一致…  × "+TextUtility.textFromReal(2, diff_volume_penalty)+"（双方に登録されている場合のみ）")
                    ,EdbDoc.createListItem("号の不一致…  × "+TextUtility.textFromReal(2, diff_number_penalty)+"（双方に登録されている場合のみ）")
                    ,EdbDoc.createListItem("頁の不一致…  × "+TextUtility.textFromReal(2, diff_page_penalty)+"（双方に登録されている場合のみ）")
                    ,EdbDoc.createListItem("都市の不一致…  × "+TextUtility.textFromReal(2, diff_city_penalty)+"（双方に登録されている場合のみ）")
                    )
                )               
               .add(new EdbDoc.Text("とし，類似率≧"+TextUtility.textFromReal(2, Similarity_threshold)+"を表示．"))
               );
            return info;
            }
        }
    /**
     * One checker per SimilarityMode, each writing its own page.
     */
    static class SimilarityChecker extends ArticleChecker {
        
        /**
         * Synchronized because checkSimilarity fills it from a parallel stream.
         */
        Map<EdbEID,ArticleInfo> m_eid2info=Collections.synchronizedMap(new HashMap<>());
        SimilarityMode similarityMode=SimilarityMode.Mode1;
        SimilarityChecker(Auditor_article au,WorksPage page,String filename,String tit,SimilarityMode sm) {
            super(au,page,filename,tit);
            similarityMode=sm;
            }
               
        /**
         * Seeded in makePage with every detected and ignored pair. It is touched only in the
         * sequential loop of checkForSet, so a plain HashSet is enough.
         */
        Set<String> s_printed=new HashSet<>();
        /**
         * Compares each unordered pair once. Before comparing, each info1 removes itself from the
         * ordered map, so it is matched only against articles after it. For the order A,B,C, A is
         * compared with B and C, B with C, and C with none.
         */
        EdbDoc.Container checkForSet(EdbDoc.Container heading,String blockId,Set<EdbEID> s_target_eids,boolean sameKind) {
            EdbDoc.Container list;
            list=EdbDoc.createListing(EdbDoc.ListingType.Definition
                ,HTML.Attr.v_id(blockId)
                ,HTML.Style.Display_none
                );
            ArrayList<ArticleInfo> l_target_info1=new ArrayList<>();
                LinkedHashMap<EdbEID,ArticleInfo> m_target_info2=new LinkedHashMap<>();
                    for(EdbEID eid : auditor.l_all_eids_ordered) {
                        if(!s_target_eids.contains(eid)) continue;
                        ArticleInfo info=m_eid2info.get(eid);
                        if(info==null) continue;
                        l_target_info1.add(info);
                        m_target_info2.put(eid,info);
                        }
                    int num=0;
                    List<DumpItem> l_dumps=new ArrayList<>();
                    TextProgress tprog=new TextProgress(System.err,"SimilarityChecker("+similarityMode+")",1<<12,1<<14,l_target_info1.size());
                    tprog.begin();
                    for(ArticleInfo info1 : l_target_info1) {
                        tprog.incrementAndGet();
                        m_target_info2.remove(info1.article.eid());
                        Map<String,Double> m_pair2similarity=Collections.synchronizedMap(new HashMap<>());
                        // The filter runs in parallel. The year test repeats the cheap first check
                        // of similarityTo to avoid building strings. In the cross-kind section,
                        // same-kind pairs are skipped, since their own section covered them, but
                        // only when the kind is valid. Scores go into a synchronized map because
                        // several threads write it.
                        for(ArticleInfo info2 : m_target_info2.values().stream().parallel().filter(in2->{
                            int aYears=Math.min(info1.adjacentYears, in2.adjacentYears);
                            if(info1.year-in2.year>aYears || in2.year-info1.year>aYears) return false;
                            if(!sameKind&&info1.kind.isValid()&&info1.kind.equals(in2.kind)) return false;
                            double similarity=info1.similarityTo(in2);
                            if(similarity<Similarity_threshold) return false;
                            m_pair2similarity.put(eids2unique(new TreeSet<>(Arrays.asList(info1.article.eid(),in2.article.eid()))), similarity);
                            return true;
                            }).<ArrayList<ArticleInfo>>collect(ArrayList::new,ArrayList::add,ArrayList::addAll)) {
                            // Reporting and updates to the shared sets happen here, on the
                            // collected list, outside the parallel stream.
                            Set<EdbEID> s_eids=new TreeSet<>(Arrays.asList(info1.article.eid(),info2.article.eid()));
                            String uniqueString=eids2unique(s_eids);
                            if(s_printed.contains(uniqueString)) continue;
                            s_printed.add(uniqueString);
                            auditor.s_detected_pair.add(uniqueString);
                            // The pair is labelled with info1's caption, and its score is looked
                            // up by the same unique string that the filter stored.
                            l_dumps.add(new DumpItem("題名=\""+info1.caption()+"\"",s_eids,m_pair2similarity.get(uniqueString)));
                            ++num;
                            }
                        }
                    dumpList(list,l_dumps);
                    tprog.end();
            if(num>0) {
                heading.addText(" ("+num+"件) ").add(Auditor.createExpanderButton(blockId, "block", false));
                }
            else {
                heading.addText(" ("+num+"件) ").fgc(WorksPage.GRAY);
                }
            totalNumber+=num;
            return new EdbDoc.Container().add(heading,list);
            }
        /**
         * Builds the infos in parallel, only for referenced articles that load and have a valid
         * title; articles without a title never enter any comparison.
         */
        EdbDoc.Container checkSimilarity() {
            auditor.l_all_eids_ordered.stream().parallel().forEach(eid->{
                if(!auditor.s_all_referred_article_eids.contains(eid)) return;
                EdbArticle article=auditor.edb.getArticle(eid);
                if(article==null) return;
                ArticleInfo info=new ArticleInfo(auditor,article,similarityMode);
                if(!info.t_title.isValid()) return;
                m_eid2info.put(eid,info);
                });
            
            EdbDoc.Container container=new EdbDoc.Container();
            container.add(ArticleInfo.createDescription().enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_infoBox));
            container.add(ArticleInfo.createDescription(similarityMode).enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_infoBox));
            // Per-kind sections allow same-kind pairs; the final cross-kind section passes false
            // so only pairs of different kinds appear there.
            for(int k=0;k<auditor.myWorks.kinds.length;++k) {
                container.add(checkForSet(
                    EdbDoc.createHeading(4, "[種別]=("+auditor.myWorks.kinds[k].getName()+")内で類似している情報")
                  ,""+auditor.myWorks.kinds[k].eid,auditor.myWorks.s_kind[k],true
                  ));
                }
            container.add(checkForSet(
                EdbDoc.createHeading(4, "異なる[種別]間で類似している情報")
              ,""+0,new HashSet<>(auditor.l_all_eids_ordered),false
              ));
                            
            return container;
                }
            
        /**
         * s_detected_pair also grows as each mode reports pairs, so a pair found in Mode1 is
         * skipped in Mode2 and Mode3, as well as any pair found by an identifier checker.
         */
        void makePage() {
            myPage.open("【"+auditor.caption+"】情報：" + title,WorksPage.F_HTML);
            s_printed.addAll(auditor.s_detected_pair);
            s_printed.addAll(auditor.s_ignore_pair);
            EdbDoc.Container container=new EdbDoc.Container();
            container.add(auditor.manager.createHTMLHeader(myPage,"【"+auditor.caption+"】情報：" + title));
            container.add(auditor.createTargetPeriod(auditor.getPeriod()));
            container.add(EdbDoc.createHeading(2,"類似検査結果"),checkSimilarity().enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_contents));
            container.add(auditor.manager.createHTMLFooter(myPage));
            myPage.print(container.enclosedBy(EdbDoc.CT.Division,HTML.Attr.v_id("container")));
            myPage.close();
            }
        }
    /**
     * Runs the three modes in a fixed order; this order decides which mode's page reports a pair
     * first.
     */
    EdbDoc.Container createSimilarityAudit() {
        EdbDoc.Container container=new EdbDoc.Container(EdbDoc.CT.Division,HTML.Attr.Class_contents,HTML.Style.Border_none);
        container.add(ArticleInfo.createDescription().enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_infoBox));
        for(SimilarityMode sm : new SimilarityMode[]{SimilarityMode.Mode1,SimilarityMode.Mode2,SimilarityMode.Mode3}) {
            SimilarityChecker similarityChecker=new SimilarityChecker(this,mainPage,myWorks.getTable().getXN()+"-similarity-"+sm
                ,"情報の類似による重複検査（"+sm+"）",sm);
            similarityChecker.makePage();
            container.add(EdbDoc.createHeading(3, similarityChecker.createLinkFrom(mainPage)));
            container.add(ArticleInfo.createDescription(sm).enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_infoBox));
            }
        return container;
        }
    
    /**
     * The table's EID list reversed; it fixes the order of every report.
     */
    ArrayList<EdbEID> l_all_eids_ordered;
    
    /**
     * Synchronized because s_ignore_pair is filled from a parallel stream; s_detected_pair shares
     * the same wrapper.
     */
    Set<String> s_detected_pair=Collections.synchronizedSet(new HashSet<>());
    Set<String> s_ignore_pair=Collections.synchronizedSet(new HashSet<>());
    /**
     * Built once in makePage and only read afterwards, including from parallel streams.
     */
    Set<EdbEID> s_all_referred_article_eids;

    /**
     * The greedy leading ".*" means that when the marker appears more than once, only the text
     * after the last one is captured. As with any Java pattern without DOTALL, a line break in the
     * note prevents a match.
     */
    static Pattern p_existOtherInfo=Pattern.compile(".*別データ[有あ]り(.*)");
    /**
     * The lazy prefix finds the next "EID=" with its digits, and group 2 keeps the rest for the
     * following loop turn. Example: the remainder " EID=123, EID=456" yields 123 and then ",
     * EID=456", which yields 456.
     */
    static Pattern p_existOtherInfo_eid=Pattern.compile(".*?EID=(\\d+)(.*)");
    
    static EdbDoc.Container createGlobalDescription() {
        EdbDoc.Container info=EdbDoc.createListing(EdbDoc.ListingType.Unordered);
        info.add(EdbDoc.createListItem(
            "【著作】.[組織], [著者], [指導教員]に参照登録の無い情報は検査から除外．"
            ));
        info.add(EdbDoc.createListItem(
            "【著作】.[備考]に「…別データ有り…EID=XXXXXX」又は「…別データあり…EID=XXXXXX」が記されている場合には，検査のペアから削除．"
            ));
        info.add(EdbDoc.createListItem(
            "【著作】.[備考]に「…別バージョンの…」については，1つの情報に集約する方向で修正を要するため，検査対象として残す．\n"
            +"（Scopusから取り込んだデータの内，[題名]が\"Correction to: \", \"Erratum to: \", \"Retraction: \"等で始まるものは，元の著作等に対する修正であるため，１つの情報に集約されるべきである．）"
            ));
        return info;
        }
    
    /**
     * The order of steps matters. The EID order and reference filter must exist before any checker
     * runs, and ignored pairs must be gathered before the identifier pages seed their skip sets.
     */
    void makePage() {
        evaluate();
        
        l_all_eids_ordered=new ArrayList<>(myWorks.tbl.l_all);
        Collections.reverse(l_all_eids_ordered);
        
        // An article is kept if any author, teacher or organization datum carries a valid EID;
        // articles that fail to load are dropped.
        s_all_referred_article_eids=l_all_eids_ordered.stream().parallel().filter(e->{
            EdbArticle article=edb.getArticle(e);
            if(article==null) return false;
            for(EdbDatum datum : article.authors())
                if(datum.eidIsValid()) return true;
            for(EdbDatum datum : article.iterable("@.teacher"))
                if(datum.eidIsValid()) return true;
            for(EdbDatum datum : article.iterable("@.organization"))
                if(datum.eidIsValid()) return true;
            return false;
            }).collect(HashSet::new,HashSet::add,HashSet::addAll);
        
        s_all_referred_article_eids.stream().parallel().forEach(e->{
            EdbArticle article=edb.getArticle(e);
            if(article==null) return;
            // Only the Japanese text of each note is scanned for the marker.
            for(EdbDatum datum : article.iterable("@.note")) {
                String txt=datum.getUsableJapanese();
                if(!TextUtility.textIsValid(txt)) continue;
                Matcher m=p_existOtherInfo.matcher(txt);
                if(!m.matches()) continue;
                txt=m.group(1);
                while(TextUtility.textIsValid(txt)) {
                    m=p_existOtherInfo_eid.matcher(txt);
                    if(!m.matches()) break;
                    String eidtxt=m.group(1);
                    // Non-integer captures are skipped, and the loop still moves on to the
                    // remaining text.
                    if(TextUtility.textIsValid(eidtxt)&&TextUtility.textIsInteger(eidtxt)) {
                        EdbEID eqeid=new EdbEID(TextUtility.textToInteger(eidtxt));
                        if(eqeid.isValid()) {
                            // The note's own article and the named EID form a sorted pair, so a
                            // mention in either article's note gives the same string.
                            Set<EdbEID> s_eids=new TreeSet<>(Arrays.asList(e,eqeid));
                            String uniqueString=eids2unique(s_eids);
                            
                            s_ignore_pair.add(uniqueString);
                            }
                        }
                    txt=m.group(2);
                    }
                }
            });
        
        // The main page is opened only after all shared sets are ready; each audit section then
        // writes its own pages and adds links here.
        openPage();
        pageContainer.add(createGlobalDescription().enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_infoBox,EdbDoc.TextSize.p80));
        pageContainer.add(EdbDoc.createHeading(2,"外部識別子の重複検査"),createExtIdAudit().enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_contents));
        pageContainer.add(EdbDoc.createHeading(2,"情報の類似による重複検査"),createSimilarityAudit().enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_contents));
        System.err.print("SummaryPage... ");
        pageContainer.add(EdbDoc.createHeading(2,"登録情報のサマリ"),createSummaryWorks(mainPage).enclosedBy(EdbDoc.CT.Division, HTML.Attr.Class_contents));
        System.err.println("done.");
        closePage();
        }
    }
