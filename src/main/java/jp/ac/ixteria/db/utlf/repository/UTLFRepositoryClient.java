package jp.ac.ixteria.db.utlf.repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

// Client of the UTLF repository, a server that gives the UTLF of an id at
// BASE/NAMESPACE/LOCALID.utlf (the local id in its normal form).
public class UTLFRepositoryClient {
	private final URL base;
	private final boolean lenient;
	private final boolean verbose;

	// lenient: an id the repository lacks gives null and a message; verbose: each fetch is logged
	public UTLFRepositoryClient(URL base, boolean lenient, boolean verbose) {
		this.base = base;
		this.lenient = lenient;
		this.verbose = verbose;
	}
	public URL createURL(Logistics.Id<?> id) throws IOException {
		return new URL(base, id.getNamespace() + "/" + URLEncoder.encode(id.getLocalId(1), StandardCharsets.UTF_8) + ".utlf");
	}
	public UTLF get(Logistics.Id<?> id) throws UTLFException, IOException {
		URL url = createURL(id);
		if(verbose) { System.err.println("UTLFRepositoryClient: " + url); }
		try {
			return new UTLF(url);
		} catch(FileNotFoundException ex) {
			if(!lenient) { throw ex; }
			System.err.println("UTLFRepositoryClient: " + id + " is not in the repository (" + url + ")");
			return null;
		}
	}
}
