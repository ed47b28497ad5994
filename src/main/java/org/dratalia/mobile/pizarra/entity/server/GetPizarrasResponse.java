/*
 * Carries the server's list of Pizarra entries with idUsuario and niuUsuario, beside the
 * SigdroidResponse fields. PizarrasViewController.onPizarrasSuccess reads getPizarras and hands
 * that list to PizarraSQLHelper.updatePizarras; the accessors do no checks.
 */
package org.dratalia.mobile.pizarra.entity.server;

import java.util.List;

import org.dratalia.mobile.pizarra.entity.Pizarra;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class GetPizarrasResponse extends SigdroidResponse{

	private String idUsuario;
	private Integer niuUsuario;
	private List<Pizarra> pizarras;
	public String getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}
	public Integer getNiuUsuario() {
		return niuUsuario;
	}
	public void setNiuUsuario(Integer niuUsuario) {
		this.niuUsuario = niuUsuario;
	}
	public List<Pizarra> getPizarras() {
		return pizarras;
	}
	public void setPizarras(List<Pizarra> pizarras) {
		this.pizarras = pizarras;
	}
	
	
}
