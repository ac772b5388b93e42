package net.intermediacion.demanda;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Obtiene la fachada de demanda del servidor de aplicaciones (JNDI).
 */
public class FactoriaDemanda {

  public static final String NOMBRE_JNDI = "ejb/FachadaDemanda";

  public static EJBFachadaDemanda getFachadaDemanda() throws NamingException {
    return (EJBFachadaDemanda) new InitialContext().lookup(NOMBRE_JNDI);
  }
}
