package org.dratalia.mobile.pizarra.entity.server;

import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

/**
 * Response payload for one comment asked by id (used while a notification is handled).
 */
public class RespuestaMensajeId extends SigdroidResponse {

	/**
	 * Null unless the response carries the comment that was asked for.
	 */
	private Comentario comentario;

	public Comentario getComentario() {
		return comentario;
	}

	public void setComentario(Comentario comentario) {
		this.comentario = comentario;
	}
}
