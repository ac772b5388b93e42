package net.intermediacion.personaFisica;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Obtiene la fachada de persona fisica del servidor de aplicaciones (JNDI).
 */
public class FactoriaPersonaFisica {

  public static final String NOMBRE_JNDI = "ejb/FachadaPersonaFisica";

  public static EJBFachadaPersonaFisica getFachadaPfs() throws NamingException {
    return (EJBFachadaPersonaFisica) new InitialContext().lookup(NOMBRE_JNDI);
  }
}
