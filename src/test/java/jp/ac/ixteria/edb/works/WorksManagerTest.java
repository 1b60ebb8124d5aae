/*
 * Checks WorksManager's year arithmetic in civil and fiscal modes. setTerm fixes the first and
 * last year, y2year and y2period map an index from 0 to a year and its period, and names and the
 * years header follow the mode. isOmitted is overridden to omit nothing, and no EDB is passed.
 */
package jp.ac.ixteria.edb.works;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEIDHolder;

class WorksManagerTest {
	static String header(WorksManager m) {
		// Prints the header cells into an HTML document and returns its text.
		EdbDoc doc = EdbDoc.getInstance(null,"HTML");
		doc.print(m.createYearsHeader());
		return doc.getString();
	}

	@Test
	void civilAndFiscalYears() {
		WorksManager m = new WorksManager(null) { public boolean isOmitted(EdbEIDHolder eh) { return false; } };
		m.setTerm(2019,2022,false);
		assertEquals(4,m.getYears());
		// Index 3 counted from 2019 is 2022.
		assertEquals(2022,m.y2year(3));
		assertEquals("2019-01-01 - 2019-12-31",m.y2period(0).toString());
		assertEquals("2019-01-01 - 2022-12-31",m.getPeriod().toString());
		assertEquals("2019 2019年 年",m.year2name(2019)+" "+m.year2name_ja(2019)+" "+m.year_mode_string());
		assertEquals("<th>2019</th>\n<th>2020</th>\n<th>2021</th>\n<th>2022</th>\n",header(m));

		// Fiscal mode moves each period to April through March, so 2020-03-15 falls in index 0,
		// FY2019, and not in index 1.
		m.setTerm(2019,2022,true);
		assertEquals(4,m.getYears());
		assertEquals("2019-04-01 - 2020-03-31",m.y2period(0).toString());
		assertEquals("2019-04-01 - 2023-03-31",m.getPeriod().toString());
		assertTrue(m.y2period(0).isInner(new EdbDate(2020,3,15)));
		assertFalse(m.y2period(1).isInner(new EdbDate(2020,3,15)));
		assertEquals("FY2019 2019年度 年度",m.year2name(2019)+" "+m.year2name_ja(2019)+" "+m.year_mode_string());
		assertTrue(header(m).startsWith("<th>FY2019</th>\n<th>FY2020</th>"));
	}
}
