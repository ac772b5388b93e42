package net.obj;

/**
 * Datos de un empleador (cuenta de cotizacion).
 */
public class InfoEpl extends InfoDatos {

  private static final long serialVersionUID = 1L;

  protected String getEntidad() {
    return "EPL";
  }
}
