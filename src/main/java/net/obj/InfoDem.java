package net.obj;

/**
 * Datos de una demanda de empleo.
 */
public class InfoDem extends InfoDatos {

  private static final long serialVersionUID = 1L;

  protected String getEntidad() {
    return "DEM";
  }
}
