/*
 * Bundles the Pizarra, Conversacion, Agrupacion and Comentario that a notification refers to, any
 * of which may be left null. It implements Serializable so it can travel as one value, and Java
 * serialization of it needs the four entity types to be serializable too.
 * PizarrasViewController.onMessage reads its pizarra and agrupacion to decide whether to reload.
 */
package org.dratalia.mobile.pizarra.pizarras;

import java.io.Serializable;

import org.dratalia.mobile.pizarra.entity.Agrupacion;
import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.entity.Pizarra;

public class PizarraNotificationDetail implements Serializable{
	
	private Pizarra pizarra;
	private Conversacion conversacion;
	private Agrupacion agrupacion;
	private Comentario comentario;

	public Agrupacion getAgrupacion() {
		return agrupacion;
	}

	public void setAgrupacion(Agrupacion agrupacion) {
		this.agrupacion = agrupacion;
	}

	public Pizarra getPizarra() {
		return pizarra;
	}

	public void setPizarra(Pizarra pizarra) {
		this.pizarra = pizarra;
	}

	public Conversacion getConversacion() {
		return conversacion;
	}

	public void setConversacion(Conversacion conversacion) {
		this.conversacion = conversacion;
	}

	public void setComentario(Comentario comentario) {
		this.comentario = comentario;
	}

	public Comentario getComentario() {
		return comentario;
	}
}
