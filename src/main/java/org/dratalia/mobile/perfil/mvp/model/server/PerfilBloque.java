package org.dratalia.mobile.perfil.mvp.model.server;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of the profile as the server sends it: a titled group of fields, shown in ascending
 * order of weight.
 */
public class PerfilBloque {

	private String nombre;
	/**
	 * Only a sort key: blocks show in ascending weight, so weight 1 comes before weight 5.
	 */
	private int peso;
	/**
	 * Never null: a block the server sends without fields keeps this empty list.
	 */
	private List<PerfilCampo> campos = new ArrayList<>();

	public PerfilBloque() {

	}

	public String getNombre() {
		return nombre;
	}

	public int getPeso() {
		return peso;
	}

	public List<PerfilCampo> getCampos() {
		return campos;
	}
}
