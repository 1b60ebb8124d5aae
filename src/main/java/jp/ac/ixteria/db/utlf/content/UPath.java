package jp.ac.ixteria.db.utlf.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A path of keys through nested dictionaries, e.g. new UPath("Target","Years").
 */
public class UPath {
    private final List<String> keys = new ArrayList<String>();

    public UPath(String... kns) {
	keys.addAll(Arrays.asList(kns));
    }
    // the keys of path, then kns
    public UPath(UPath path, String... kns) {
	keys.addAll(path.keys);
	keys.addAll(Arrays.asList(kns));
    }
    public List<String> getKeys() { return keys; }

    @Override
    public String toString() {
	return String.join("/", keys);
    }
}
