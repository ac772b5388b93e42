package net.intermediacion.empleador;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Obtiene la fachada de empleador del servidor de aplicaciones (JNDI).
 */
public class FactoriaEmpleador {

  public static final String NOMBRE_JNDI = "ejb/FachadaEmpleador";

  public static EJBFachadaEmpleador getFachadaEmpleador() throws NamingException {
    return (EJBFachadaEmpleador) new InitialContext().lookup(NOMBRE_JNDI);
  }
}
