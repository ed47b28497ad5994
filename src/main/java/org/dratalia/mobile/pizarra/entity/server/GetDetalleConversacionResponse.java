/*
 * Carries a server reply about a single Conversacion rather than a list, along with idUsuario,
 * niuUsuario and rolUsuario and the fields of SigdroidResponse. Each accessor reads or writes its
 * field directly without validation, so unset values stay null; the class holds no logic of its
 * own.
 */
package org.dratalia.mobile.pizarra.entity.server;

import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class GetDetalleConversacionResponse extends SigdroidResponse {
	
	private String idUsuario;
	private Integer niuUsuario;
	private String rolUsuario;
	private Conversacion conversacion;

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
	public String getRolUsuario() {
		return rolUsuario;
	}
	public void setRolUsuario(String rolUsuario) {
		this.rolUsuario = rolUsuario;
	}
	public Conversacion getConversacion() {
		return conversacion;
	}
	public void setConversacion(Conversacion conversacion) {
		this.conversacion = conversacion;
	}

	
}
