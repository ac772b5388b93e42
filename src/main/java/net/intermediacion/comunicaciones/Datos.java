package net.intermediacion.comunicaciones;

/**
 * Una linea de ancho fijo de una respuesta de SEPE.
 */
public class Datos {

  private String linea;

  public Datos(String linea) {
    this.linea = linea;
  }

  /**
   * Campo de la linea sin blancos a los lados; null si esta vacio o la linea no llega.
   */
  public String getCampo(int inicio, int longitud) {
    if (linea == null || inicio >= linea.length()) {
      return null;
    }
    String campo = linea.substring(inicio, Math.min(inicio + longitud, linea.length())).trim();
    return campo.length() == 0 ? null : campo;
  }
}
