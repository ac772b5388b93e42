package net.obj;

import java.util.HashMap;

/**
 * Datos de una entidad gestora; los de su suspension van bajo DATOS_SUSPENSION.
 */
public class InfoEntidad extends HashMap {

  private static final long serialVersionUID = 1L;

  public HashMap getDatosSuspensionEntidadesGestora() {
    return (HashMap) get("DATOS_SUSPENSION");
  }
}
