/*
 * Comparator for ListaVeicoliActivity's adapter. compare reports every pair as equal, so a stable
 * sort using it keeps the vehicles in their existing order.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import com.lorsalia.whitelabel.carsharing.model.Veicolo;

import java.util.Comparator;

class VehicleComparator implements Comparator<Veicolo> {
	final ListaVeicoliActivity.VehicleAdapter listener;
	final ListaVeicoliActivity activity;

	VehicleComparator(ListaVeicoliActivity.VehicleAdapter vehicleadapter,
			ListaVeicoliActivity listaveicoliactivity) {
		listener = vehicleadapter;
		activity = listaveicoliactivity;
	}

	public int compare(Veicolo veicolo, Veicolo veicolo1) {
		return 0 ;
	}
}
