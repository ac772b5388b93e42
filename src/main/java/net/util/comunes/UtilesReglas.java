package net.util.comunes;

/**
 * Utilidades comunes de las reglas.
 */
public class UtilesReglas {

  /**
   * Interruptor de las comunicaciones con SEPE por Tuxedo: propiedad del sistema eecc.tuxedo,
   * encendido ("true") si no se da.
   */
  public static boolean conexionTuxedo() {
    return Boolean.parseBoolean(System.getProperty("eecc.tuxedo", "true"));
  }
}
