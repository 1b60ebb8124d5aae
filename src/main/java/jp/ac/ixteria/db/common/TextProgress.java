/*
 * Progress is counted and printed through out: begin resets the count and prints the label and
 * total, incrementAndGet may be called from several threads, and end prints the final count.
 */
package jp.ac.ixteria.db.common;

import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

// A progress meter on a console: a dot every dotStep counts, the count every lineStep counts.
public class TextProgress {
	private final PrintStream out;
	private final String label;
	private final int dotStep, lineStep, total;
	private final AtomicInteger count = new AtomicInteger();

	public TextProgress(PrintStream out, String label, int dotStep, int lineStep, int total) {
		this.out = out;
		this.label = label;
		this.dotStep = Math.max(1, dotStep);
		this.lineStep = Math.max(1, lineStep);
		this.total = total;
	}
	public void begin() {
		count.set(0);
		out.print(label+" ("+total+") ");
		out.flush();
	}
	public int incrementAndGet() {
		int n = count.incrementAndGet();
		synchronized(out){
			// The line check comes first, so with dotStep 10 and lineStep 50, count 50 prints "
			// 50/total" and the label again instead of a dot.
			if(n%lineStep==0) out.print(" "+n+"/"+total+"\n"+label+" ");
			else if(n%dotStep==0) out.print(".");
			out.flush();
		}
		return n;
	}
	public void end() {
		out.println(" "+count.get()+"/"+total+" done");
	}
}
