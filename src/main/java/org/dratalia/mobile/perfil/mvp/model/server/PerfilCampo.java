package org.dratalia.mobile.perfil.mvp.model.server;

/**
 * One profile field. The field names are the wire names: the server sends all of them, and a
 * save sends the changed fields back with their id and new value.
 */
public class PerfilCampo {

	/**
	 * Sent back on save with the new value, so it must stay exactly as the server sent it.
	 */
	private String id;
	private String nombre;
	private String valor;
	/**
	 * One of the {@link PerfilTipoCampo} names, or null for plain text.
	 */
	private String tipo;
	private boolean editable;

	public PerfilCampo() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public String getValor() {
		return valor;
	}

	/**
	 * The only field a save changes; the rest are read back as the server sent them.
	 */
	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getTipo() {
		return tipo;
	}

	public boolean isEditable() {
		return editable;
	}
}
