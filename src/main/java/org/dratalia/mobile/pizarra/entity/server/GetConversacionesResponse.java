/*
 * Carries a server reply with a list of Conversacion entries plus idUsuario and niuUsuario, beside
 * the fields inherited from SigdroidResponse. Getters and setters pass values straight through
 * without copying or null checks, so a caller gets back the same list object that was set.
 */
package org.dratalia.mobile.pizarra.entity.server;

import java.util.List;

import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class GetConversacionesResponse extends SigdroidResponse {
	private String idUsuario;
	private Integer niuUsuario;
	private List<Conversacion> conversaciones;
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
	public List<Conversacion> getConversaciones() {
		return conversaciones;
	}
	public void setConversaciones(List<Conversacion> conversaciones) {
		this.conversaciones = conversaciones;
	}
	
	
}
