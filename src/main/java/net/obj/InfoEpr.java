package net.obj;

/**
 * Datos de un empresario.
 */
public class InfoEpr extends InfoDatos {

  private static final long serialVersionUID = 1L;

  protected String getEntidad() {
    return "EPR";
  }
}
