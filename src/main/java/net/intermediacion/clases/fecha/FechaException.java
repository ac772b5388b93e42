package net.intermediacion.clases.fecha;

/**
 * Fecha que no cumple el formato dd/MM/yyyy.
 */
public class FechaException extends Exception {

  private static final long serialVersionUID = 1L;

  public FechaException(String mensaje) {
    super(mensaje);
  }
}
