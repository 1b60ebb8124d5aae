package jp.ac.ixteria.edb;

// Anything that stands for one EDB entity.
public interface EdbEIDHolder {
	EdbEID eid();
}
