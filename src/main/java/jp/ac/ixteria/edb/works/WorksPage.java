package jp.ac.ixteria.edb.works;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.ac.ixteria.db.common.ChronoUtility;
import jp.ac.ixteria.db.common.IOUtility;
import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbPrint;
import jp.ac.ixteria.edb.EdbTuple;
import jp.ac.ixteria.edb.doc.HTML;

// An HTML page under the top directory: <top>/<dir>/<name>.html, depth levels below the top,
// where the style sheet and the script are (css/, js/).
public class WorksPage {
	public static final int F_HTML = 1, F_WP = 2, F_USS = 4, F_XLSX = 8;
	public static final String GRAY = "#808080";
	public static final String LightGRAY = "#e0e0e0";

	// a set of output formats
	public static class FMT {
		public final int formats;
		public FMT(int... fs) {
			int f = 0;
			for(int x : fs) f |= x;
			formats = f;
		}
	}

	private static File topDir = new File(".");
	private static int ussOutputMask = F_WP|F_USS|F_XLSX;
	private static boolean delayWrite = false;
	private static String styleSheet = null;	// path under the top
	private static String javaScript = null;
	private static final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
		Thread th = new Thread(r, "WorksPage");
		th.setDaemon(true);
		return th;
	});
	private static final List<Future<?>> l_writes = new ArrayList<Future<?>>();
	// the writer thread is a daemon: the pages queued when the program ends are written first
	static { Runtime.getRuntime().addShutdownHook(new Thread(WorksPage::waitWriters, "WorksPage")); }

	public static void initialize(String dir) { topDir = new File(dir); }
	// the formats besides HTML a page may be opened for
	public static void setGlobalUSSOutputMask(int mask) { ussOutputMask = mask; }
	// true: pages are written by a writer thread when closed (see waitWriters)
	public static void setDelayWrite(boolean b) { delayWrite = b; }
	// copies the style sheet to <top>/css/, which the pages then link
	public static void setStyleSheet(File css) {
		try {
			File dst = new File(new File(topDir, "css"), css.getName());
			dst.getParentFile().mkdirs();
			Files.copy(css.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
			styleSheet = "css/"+css.getName();
		} catch(IOException ex) {
			System.err.println("WorksPage: style sheet "+css+": "+ex);
			styleSheet = null;
		}
	}
	// writes the script to <top>/js/works.js, which the pages then load
	public static void makeJavaScript(CharSequence script) {
		javaScript = null;
		if(script==null || script.length()==0) return;
		try {
			File dst = new File(new File(topDir, "js"), "works.js");
			dst.getParentFile().mkdirs();
			Files.writeString(dst.toPath(), script, StandardCharsets.UTF_8);
			javaScript = "js/works.js";
		} catch(IOException ex) {
			System.err.println("WorksPage: script: "+ex);
		}
	}
	// returns when the pages closed so far are written
	public static void waitWriters() {
		List<Future<?>> l;
		synchronized(l_writes){
			l = new ArrayList<Future<?>>(l_writes);
			l_writes.clear();
		}
		for(Future<?> f : l){
			try {
				f.get();
			} catch(InterruptedException ex) {
				Thread.currentThread().interrupt();
				return;
			} catch(ExecutionException ex) {
				System.err.println("WorksPage: "+ex.getCause());
			}
		}
	}

	private final EDB edb;
	private final File dir0;
	private final int depth;
	private final String name;
	private boolean omitHeader = false, omitFooter = false;
	private boolean eoi = false;		// an error on output
	private StringWriter buffer;
	private PrintWriter out;
	private EdbDoc doc;

	// dir: relative to the top directory (or absolute); null: the top directory
	public WorksPage(EDB edb, File dir, int depth, String name) {
		this.edb = edb;
		this.dir0 = dir;
		this.depth = depth;
		this.name = name;
	}
	public WorksPage(EDB edb, String name) { this(edb, null, 0, name); }

	public EDB getEDB() { return edb; }
	public File getDir0() { return dir0; }
	public File getDir() {
		if(dir0==null) return topDir;
		return dir0.isAbsolute() ? dir0 : new File(topDir, dir0.getPath());
	}
	public int getDepth() { return depth; }
	public File getFile() { return new File(getDir(), name+".html"); }
	public void omitHeader(boolean b) { omitHeader = b; }
	public void omitFooter(boolean b) { omitFooter = b; }
	public void clearEOI() { eoi = false; }

	// false when the page cannot be written in that format
	public boolean open(String title, int format) {
		if((format & (F_HTML|ussOutputMask))==0 || (format & F_HTML)==0) return false;
		eoi = false;
		try {
			if(delayWrite){
				buffer = new StringWriter();
				out = new PrintWriter(buffer);
			}else{
				getDir().mkdirs();
				out = IOUtility.openPrintWriter(getFile());
			}
		} catch(IOException ex) {
			System.err.println("WorksPage: "+getFile()+": "+ex);
			eoi = true;
			return false;
		}
		doc = EdbDoc.getInstance(edb, "HTML", out);
		String up = "../".repeat(depth);
		out.print("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\"/>\n<title>");
		doc.print(new EdbDoc.Text(title));
		out.print("</title>\n");
		if(styleSheet!=null) out.print("<link rel=\"stylesheet\" type=\"text/css\" href=\""+up+styleSheet+"\"/>\n");
		if(javaScript!=null) out.print("<script type=\"text/javascript\" src=\""+up+javaScript+"\"></script>\n");
		out.print("</head>\n<body>\n");
		if(!omitHeader) print(new EdbDoc.Container(EdbDoc.CT.Division, HTML.Attr.v_id("header")).add(EdbDoc.createHeading(1, title)));
		return true;
	}
	// HTML as it is
	public void htmlPuts(String html) { out.print(html); }
	public void print(EdbDoc.Content... cs) { doc.print(cs); }
	public void close() {
		if(out==null) return;
		if(!omitFooter) print(new EdbDoc.Container(EdbDoc.CT.Division, HTML.Attr.v_id("footer"))
				.add(HTML.HorizontalRule, new EdbDoc.Text("Created at "+ChronoUtility.toDateTimeText(LocalDateTime.now()))));
		out.print("</body>\n</html>\n");
		out.close();
		if(out.checkError()) eoi = true;
		out = null;
		if(eoi) System.err.println("WorksPage: cannot write "+getFile());
		if(buffer!=null){
			String html = buffer.toString();
			File file = getFile();
			buffer = null;
			synchronized(l_writes){
				l_writes.add(writer.submit(() -> {
					file.getParentFile().mkdirs();
					Files.writeString(file.toPath(), html, StandardCharsets.UTF_8);
					return null;
				}));
			}
		}
	}

	// a link to the page (at anchor when not null), opened in the target window when not null
	public EdbDoc.Content createLinkTo(WorksPage page, String anchor, String target, String text) {
		return createLinkTo(page, anchor, target, new EdbDoc.Text(text));
	}
	public EdbDoc.Content createLinkTo(WorksPage page, String anchor, String target, EdbDoc.Content c) {
		EdbDoc.Container link = new EdbDoc.Container(EdbDoc.CT.Link, target==null ? null : new HTML.Attr("target", target)).add(c);
		String href = getDir().toPath().toAbsolutePath().normalize()
				.relativize(page.getFile().toPath().toAbsolutePath().normalize()).toString().replace(File.separatorChar, '/');
		link.href = href+(anchor==null ? "" : "#"+anchor);
		return link;
	}
	// links that open the tuples in the EDB client, in that view
	public EdbDoc.Content createLinkToEdbClient(Set<EdbEID> eids, int view) {
		EdbDoc.Container links = EdbDoc.createBlock();
		for(EdbEID eid : eids){
			EdbTuple t = edb.getTuple(eid);
			if(t==null) continue;
			if(links.hasContent()) links.add(EdbDoc.Text.Space);
			links.add(new EdbDoc.Text("[EdbClient:"+eid+"]").linkTo(EDB.createEdbClientURL(t)+"?view="+view));
		}
		return links;
	}
	// a link that shows the tuple in a web browser, in that view
	public EdbDoc.Content createLinkToEDBBySelector(EdbEID eid, int view) {
		EdbTuple t = edb.getTuple(eid);
		if(t==null) return new EdbDoc.Text("EID="+eid);
		return new EdbDoc.Text("EID="+eid).linkTo(EDB.createWebBrowserURL(t)+"?view="+view, HTML.Attr.Target_blank);
	}
	// the tuple as EdbPrint's STANDARD style shows it
	public EdbDoc.Content createContent(EdbTuple tuple) {
		return EdbPrint.getInstance(edb, "STANDARD", doc!=null ? doc : EdbDoc.getInstance(edb, "HTML")).createContent(tuple);
	}
}
