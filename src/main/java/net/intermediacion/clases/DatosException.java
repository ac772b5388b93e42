package net.intermediacion.clases;

/**
 * Rechazo de la capa de datos: el mensaje es el codigo del rechazo (INDICADORES_DIFERENTES,
 * EREPR0044, ...) y camp el campo al que se refiere, si lo hay.
 */
public class DatosException extends Exception {

  private static final long serialVersionUID = 1L;

  private String camp;

  public DatosException(String mensaje) {
    this(mensaje, null);
  }

  public DatosException(String mensaje, String camp) {
    super(mensaje);
    this.camp = camp;
  }

  public String getMensaje() {
    return getMessage();
  }

  public String getCamp() {
    return camp;
  }
}
