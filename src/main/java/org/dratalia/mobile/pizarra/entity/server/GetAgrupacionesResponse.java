package org.dratalia.mobile.pizarra.entity.server;

import java.util.List;

import org.dratalia.mobile.pizarra.entity.Agrupacion;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

/**
 * Holds one server reply listing Agrupacion entries together with idUsuario and niuUsuario, on top
 * of whatever SigdroidResponse carries. Every accessor reads or writes its field directly with no
 * checks, so any field, including the list, may be null.
 */
public class GetAgrupacionesResponse extends SigdroidResponse {

	private String idUsuario;
	private Integer niuUsuario;
	private List<Agrupacion> agrupaciones;
	public List<Agrupacion> getAgrupaciones() {
		return agrupaciones;
	}
	public void setAgrupaciones(List<Agrupacion> agrupaciones) {
		this.agrupaciones = agrupaciones;
	}
	public Integer getNiuUsuario() {
		return niuUsuario;
	}
	public void setNiuUsuario(Integer niuUsuario) {
		this.niuUsuario = niuUsuario;
	}
	public String getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}
	
	
}
