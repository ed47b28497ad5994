/*
 * Server response carrying the full profile as named blocks in a map keyed by string, on top of
 * whatever SigdroidResponse holds.
 */
package org.dratalia.mobile.perfil.mvp.model.server;

import java.util.Map;

import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class PerfilCompletoResponse extends SigdroidResponse {

	private Map<String, PerfilBloque> bloques;

	public PerfilCompletoResponse(){

	}

	public PerfilCompletoResponse(Map<String, PerfilBloque> bloques) {
		this.bloques = bloques;
	}

	public Map<String, PerfilBloque> getBloques() {
		return bloques;
	}

	public void setBloques(Map<String, PerfilBloque> bloques) {
		this.bloques = bloques;
	}

	/**
	 * Puts into the current map, so the map must first come from the second constructor or from
	 * setBloques, because the no-argument constructor leaves it null; a repeated key replaces the
	 * earlier block.
	 */
	public void addBloque(String clave, PerfilBloque valor){
		bloques.put(clave, valor);
	}
}
