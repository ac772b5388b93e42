package net.intermediacion.empresario;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Obtiene la fachada de empresario del servidor de aplicaciones (JNDI).
 */
public class FactoriaEmpresario {

  public static final String NOMBRE_JNDI = "ejb/FachadaEmpresario";

  public static EJBFachadaEmpresario getFachadaEmpresario() throws NamingException {
    return (EJBFachadaEmpresario) new InitialContext().lookup(NOMBRE_JNDI);
  }
}
