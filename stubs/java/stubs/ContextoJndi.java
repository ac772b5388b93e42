/*
 * JNDI context that is also its own initial-context factory. lookup maps a fixed set of names to
 * beans built new on every call, and UserTransaction to the TransaccionUsuario of the current
 * thread; any other name throws NameNotFoundException.
 */
package stubs;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * STAND-IN: sustituye al arbol JNDI del servidor de aplicaciones (lo nombra jndi.properties). Solo
 * busca: cada busqueda de una fachada o de la agenda da un bean nuevo, y la de
 * javax.transaction.UserTransaction, la transaccion del hilo. El resto de operaciones de un
 * contexto no existen aqui.
 */
public class ContextoJndi implements Context, InitialContextFactory {

  /**
   * One transaction per thread that lasts across tests on that thread, which is why the tests read
   * its counters before acting.
   */
  private static final ThreadLocal transacciones = new ThreadLocal() {
    protected Object initialValue() {
      return new TransaccionUsuario();
    }
  };

  /**
   * Ignores the environment and returns this same context.
   */
  public Context getInitialContext(Hashtable entorno) {
    return this;
  }

  /**
   * Transaccion de usuario del hilo actual.
   */
  public static TransaccionUsuario getTransaccion() {
    return (TransaccionUsuario) transacciones.get();
  }

  public Object lookup(String nombre) throws NamingException {
    if ("ejb/FachadaEmpleador".equals(nombre))
      return new FachadaEmpleadorBean();
    if ("ejb/FachadaEmpresario".equals(nombre))
      return new FachadaEmpresarioBean();
    if ("ejb/FachadaOferta".equals(nombre))
      return new FachadaOfertaBean();
    if ("ejb/FachadaPersonaFisica".equals(nombre))
      return new FachadaPersonaFisicaBean();
    if ("ejb/FachadaDemanda".equals(nombre))
      return new FachadaDemandaBean();
    if ("ejb/Agenda".equals(nombre))
      return new AgendaBean();
    if ("javax.transaction.UserTransaction".equals(nombre))
      return getTransaccion();
    throw new NameNotFoundException(nombre);
  }

  public Object lookup(Name nombre) throws NamingException {
    return lookup(nombre.toString());
  }

  private static NamingException noSoportado() {
    return new OperationNotSupportedException("El sustituto del servidor solo busca nombres");
  }

  public void bind(Name n, Object o) throws NamingException { throw noSoportado(); }
  public void bind(String n, Object o) throws NamingException { throw noSoportado(); }
  public void rebind(Name n, Object o) throws NamingException { throw noSoportado(); }
  public void rebind(String n, Object o) throws NamingException { throw noSoportado(); }
  public void unbind(Name n) throws NamingException { throw noSoportado(); }
  public void unbind(String n) throws NamingException { throw noSoportado(); }
  public void rename(Name a, Name b) throws NamingException { throw noSoportado(); }
  public void rename(String a, String b) throws NamingException { throw noSoportado(); }
  public NamingEnumeration list(Name n) throws NamingException { throw noSoportado(); }
  public NamingEnumeration list(String n) throws NamingException { throw noSoportado(); }
  public NamingEnumeration listBindings(Name n) throws NamingException { throw noSoportado(); }
  public NamingEnumeration listBindings(String n) throws NamingException { throw noSoportado(); }
  public void destroySubcontext(Name n) throws NamingException { throw noSoportado(); }
  public void destroySubcontext(String n) throws NamingException { throw noSoportado(); }
  public Context createSubcontext(Name n) throws NamingException { throw noSoportado(); }
  public Context createSubcontext(String n) throws NamingException { throw noSoportado(); }
  public Object lookupLink(Name n) throws NamingException { throw noSoportado(); }
  public Object lookupLink(String n) throws NamingException { throw noSoportado(); }
  public NameParser getNameParser(Name n) throws NamingException { throw noSoportado(); }
  public NameParser getNameParser(String n) throws NamingException { throw noSoportado(); }
  public Name composeName(Name n, Name p) throws NamingException { throw noSoportado(); }
  public String composeName(String n, String p) throws NamingException { throw noSoportado(); }
  public Object addToEnvironment(String p, Object v) throws NamingException { throw noSoportado(); }
  public Object removeFromEnvironment(String p) throws NamingException { throw noSoportado(); }
  public Hashtable getEnvironment() throws NamingException { throw noSoportado(); }
  public String getNameInNamespace() throws NamingException { throw noSoportado(); }

  public void close() {
  }
}
