package jp.ac.ixteria.db.utlf;

import org.dalbelia.JRDFFactory;
import org.dalbelia.SortedMemoryJRDFFactoryImpl;
import org.dalbelia.graph.Graph;

public class UTLFFactory
{
  /**
   * This one sorted in-memory JRDF factory supplies every graph that getNewGraph returns.
   */
  private static final JRDFFactory
    jrdfFactory = SortedMemoryJRDFFactoryImpl.getFactory();

  public static final String CONTENT_DTD
    = "http://cms.db.example/UTLF/content.dtd";

  static Graph getNewGraph()
  {
    return jrdfFactory.getNewGraph();
  }
}
