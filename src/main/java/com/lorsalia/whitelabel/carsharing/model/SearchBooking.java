/*
 * Carries two lists of Solution, listaSoluzioni and listaAlternative, both null until set. Each
 * getter returns the stored list itself, so a caller's changes show up here.
 */
package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;
import java.util.List;

public class SearchBooking implements Serializable {

	private List<Solution> listaAlternative;
	
	private List<Solution> listaSoluzioni;

	public List<Solution> getListaAlternative() {
		return listaAlternative;
	}

	public List<Solution> getListaSoluzioni() {
		return listaSoluzioni;
	}

	public void setListaAlternative(final List<Solution> listaAlternative) {
		this.listaAlternative = listaAlternative;
	}
	
	public void setListaSoluzioni(final List<Solution> listaSoluzioni) {
		this.listaSoluzioni = listaSoluzioni;
	}

}
