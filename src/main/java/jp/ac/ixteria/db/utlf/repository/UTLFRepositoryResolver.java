/*
 * Plugs a repository client into the caching resolver: on a cache miss, resolve calls retrieve
 * with the standardized id.
 */
package jp.ac.ixteria.db.utlf.repository;

import java.io.IOException;

import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.UTLFResolver;

// Resolves ids to the UTLF documents of the repository
public class UTLFRepositoryResolver extends UTLFResolver {
	private final UTLFRepositoryClient client;

	public UTLFRepositoryResolver(UTLFRepositoryClient client, int cacheCapacity) {
		super(cacheCapacity);
		this.client = client;
	}
	/**
	 * A null from a lenient client passes through and is not cached, so a later resolve asks
	 * again.
	 */
	protected UTLF retrieve(Logistics.Id<?> id) throws UTLFException, IOException {
		return client.get(id);
	}
}
