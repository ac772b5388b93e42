package net.obj;

import net.interfaces.InterfaceTV;

/**
 * Datos de una persona fisica.
 */
public class InfoPfs extends InfoDatos {

  private static final long serialVersionUID = 1L;

  private transient InterfaceTV interfaceTV = null;

  protected String getEntidad() {
    return "PFS";
  }

  /**
   * Sesion (tabla de valores) con la que se trata la persona.
   */
  public void setInterfaceTV(InterfaceTV interfaceTV) {
    this.interfaceTV = interfaceTV;
  }

  /**
   * Marca CONFIDENCIALIDAD que pone el bean local en la persona que devuelve.
   */
  public boolean getConfidencialidad() {
    return "S".equals(get("CONFIDENCIALIDAD"));
  }
}
