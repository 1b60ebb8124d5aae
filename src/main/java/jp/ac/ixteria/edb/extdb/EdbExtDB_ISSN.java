package jp.ac.ixteria.edb.extdb;

import java.io.IOException;

import jp.ac.ixteria.db.logistics.ISSN;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.UTLFResolver;
import jp.ac.ixteria.edb.EDB;

/**
 * ISSN records: a UTLF per ISSN, resolved through the EDB session's resolver. Its content lists
 * the journal's Scopus sources under Scopus.
 */
public class EdbExtDB_ISSN {
	final EDB edb;
	public EdbExtDB_ISSN(EDB edb) { this.edb = edb; }

	/** The record of the ISSN; null (with a message) when there is none or no resolver. */
	public UTLF getUTLF(String issn) {
		UTLFResolver r = edb.getUTLFResolver();
		if ( r == null ) {
			System.err.println("EdbExtDB_ISSN: no UTLF resolver for "+issn);
			return null;
		}
		try {
			return r.resolve(new ISSN(issn));
		} catch ( UTLFException | IOException ex ) {
			System.err.println("EdbExtDB_ISSN: "+issn+": "+ex);
			return null;
		}
	}
}
