package jp.ac.ixteria.edb;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EdbDateTest {
	@Test
	void periodsWithUnknownParts()
	{
		EdbDate2 fy2021 = new EdbDate2(new EdbDate(2021,4,1),new EdbDate(2022,3,31));
		assertTrue(fy2021.isInner(new EdbDate(2022,3,15)));
		assertTrue(fy2021.isInner(new EdbDate(2022,3,0)));		// a March of unknown day
		assertFalse(fy2021.isInner(new EdbDate(2021,0,0)));		// an unknown month counts as January
		assertFalse(fy2021.isInner(new EdbDate(2022,4,1)));
		assertFalse(fy2021.isInner(null));
		// a last date without a month reaches the year's end
		EdbDate2 y2022 = new EdbDate2(new EdbDate(2022,0,0),new EdbDate(2022,0,0));
		assertTrue(y2022.isInner(new EdbDate(2022,12,31)));
		assertTrue(fy2021.isOverlap(y2022));
		EdbDate2 common = fy2021.intersection(y2022);
		assertTrue(common.isInner(new EdbDate(2022,1,1)) && common.isInner(new EdbDate(2022,3,31)));
		assertFalse(common.isInner(new EdbDate(2021,12,31)) || common.isInner(new EdbDate(2022,4,1)));
		EdbDate2 y2023 = new EdbDate2(new EdbDate(2023,1,1),null);	// open end
		assertFalse(fy2021.isOverlap(y2023));
		assertNull(fy2021.intersection(y2023));
		assertTrue(y2023.isInner(new EdbDate(2099,1,1)));
	}
}
