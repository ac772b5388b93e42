package net.intermediacion.oferta;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Obtiene la fachada de oferta del servidor de aplicaciones (JNDI).
 */
public class FactoriaOferta {

  public static final String NOMBRE_JNDI = "ejb/FachadaOferta";

  public static EJBFachadaOferta getFachadaOferta() throws NamingException {
    return (EJBFachadaOferta) new InitialContext().lookup(NOMBRE_JNDI);
  }
}
