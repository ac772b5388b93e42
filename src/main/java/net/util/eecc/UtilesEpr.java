package net.util.eecc;

import net.obj.InfoEpr;

/**
 * Utilidades de empresario.
 */
public class UtilesEpr {

  /**
   * Cierto si la consulta no trajo empresario o sus errores contienen el codigo dado.
   */
  public static boolean isNoExisteCodeRetorno(InfoEpr info, String codigo) {
    return info == null || info.getErrores().contains(codigo);
  }
}
