/*
 * Checks each datum of a tuple against the field names in a CollectTeacher context. When a
 * matching datum points to a person whose title at the context's date counts as a teacher, that
 * person is added to the context's teacher map. It always returns true.
 */
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbTuple;
import jp.ac.ixteria.edb.tuple.EdbPerson;

class CollectTeacherCallback extends EdbTuple.TCDCallbackListener<Works.CollectTeacher> {
	final Works works;
	CollectTeacherCallback(Works works,Works.CollectTeacher collectTeacher) {
		super(collectTeacher);
		this.works = works;
	}
	public boolean callback(EdbDatum datum) {
		if ( !datum.eidIsValid() ) return true;
		Works.CollectTeacher ct = getContext();
		boolean match = false;
		for ( String xn : ct.xns ) {
			if ( datum.equalsXN(xn) ) match = true;
		}
		if ( !match ) return true;
		EdbPerson person = Works.edb.getPerson(datum);
		if ( person == null ) return true;
		EdbEID t = person.getTitle(ct.present);
		if ( !Works.edb.titleIsTeacher(t) ) return true;
		// Keyed by person EID, so a person reached through several matching fields is stored once
		// and the first EdbPerson seen is kept.
		if ( !ct.m_teachers.containsKey(person.eid()) ) ct.m_teachers.put(person.eid(),person);
		return true;
	}
}
