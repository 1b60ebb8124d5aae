package jp.ac.ixteria.db.utlf;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.ac.ixteria.db.logistics.Logistics;

// Resolves an identifier to its UTLF document; keeps the documents found, up to the cache capacity
// (the least recently used go first).
public abstract class UTLFResolver {
	private int capacity;
	private final LinkedHashMap<Logistics.Id<?>, UTLF> cache = new LinkedHashMap<Logistics.Id<?>, UTLF>(16, 0.75f, true);

	protected UTLFResolver(int capacity) {
		this.capacity = capacity;
	}
	public void setCacheCapacity(int n) {
		synchronized(cache) {
			capacity = n;
			trim();
		}
	}
	private void trim() {
		Iterator<Logistics.Id<?>> it = cache.keySet().iterator();
		while(cache.size() > capacity && it.hasNext()) { it.next(); it.remove(); }
	}
	// The document of the id (in its normal form); null when there is none
	public UTLF resolve(Logistics.Id<?> id) throws UTLFException, IOException {
		Logistics.Id<?> key = id.standardize();
		synchronized(cache) {
			UTLF u = cache.get(key);
			if(u != null) { return u; }
		}
		UTLF u = retrieve(key);
		if(u != null) {
			synchronized(cache) {
				cache.put(key, u);
				trim();
			}
		}
		return u;
	}
	// Fetches the document of a standardized id; null when there is none
	protected abstract UTLF retrieve(Logistics.Id<?> id) throws UTLFException, IOException;
}
