package jp.ac.ixteria.db.media;

import java.io.IOException;
import java.net.URL;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.content.UDict;

/**
 * Media storage. A grid is a named group of media servers; the server list names them under
 * Grids (name to base URL).
 */
public class Media {
	public static final String SERVERS = "http://config.example/config/servers.utlf";
	private static URL defaultGrid;
	/** Makes the grid of that name in the server list the default. */
	public static void setupDefaultGrid(String name) throws IOException,UTLFException {
		for ( UDict grids : new UTLF(new URL(SERVERS)).getContentDict().getObjectList(UDict.class,"Grids") ) {
			String url = grids.getText(name,null);
			if ( url != null ) {
				defaultGrid = new URL(url);
				System.err.println("Media: grid "+name+" = "+url);
				return;
			}
		}
		throw new IOException("Media: no grid "+name+" in "+SERVERS);
	}
}
