package net.intermediacion.comunicaciones.bloques;

import java.util.HashMap;

import net.intermediacion.comunicaciones.Datos;

/**
 * Bloque de campos de ancho fijo de una linea de respuesta de SEPE. Cada subclase escribe su
 * formato (nombres y longitudes de los campos) y lo lee a partir de una posicion de la linea.
 */
public class Bloque {

  /**
   * Tipo de fichero de los bloques de las consultas de empleador y empresario.
   */
  public static final String EPL_EPR_FICHERO = "EPL_EPR_FICHERO";

  private HashMap campos = new HashMap();

  protected Bloque(Datos datos, int inicio, String[] nombres, int[] longitudes) {
    for (int i = 0; i < nombres.length; i++) {
      campos.put(nombres[i], datos.getCampo(inicio, longitudes[i]));
      inicio += longitudes[i];
    }
  }

  protected static int longitud(int[] longitudes) {
    int total = 0;
    for (int i = 0; i < longitudes.length; i++) {
      total += longitudes[i];
    }
    return total;
  }

  protected static void compruebaTipo(String tipo) {
    if (!EPL_EPR_FICHERO.equals(tipo)) {
      throw new IllegalArgumentException("Tipo de bloque desconocido: " + tipo);
    }
  }

  /**
   * Campos del bloque, nombre -> valor (null si esta en blanco).
   */
  public HashMap getCampos() {
    return campos;
  }
}
