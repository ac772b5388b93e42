package stubs;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

import net.intermediacion.comunicaciones.SicasWatchDog;
import net.obj.InfoDatos;

/**
 * STAND-IN: lo comun de los beans que el sustituto del servidor de aplicaciones entrega por JNDI.
 * Solo remove (liberar el bean) e isIdentical tienen sentido aqui; home, handle y clave primaria
 * no existen para estos beans de sesion.
 */
public abstract class BeanBase implements EJBObject {

  /**
   * Respuesta de una lectura local: el registro con PROCEDENCIA_CCAA y EXISTE_LOCAL "S"; sin
   * registro, solo el codigo "no existe" de la entidad y procedencia "".
   */
  protected static InfoDatos respuestaLocal(InfoDatos respuesta, Map registro, String codigoNoExiste) {
    if (registro == null) {
      respuesta.addError(codigoNoExiste);
      respuesta.setProcedencia("");
    } else {
      respuesta.putAll(registro);
      respuesta.getErrores().clear();
      respuesta.setProcedencia("PROCEDENCIA_CCAA");
      respuesta.put("EXISTE_LOCAL", "S");
    }
    return respuesta;
  }

  /**
   * Respuesta de una lectura de SEPE, con PROCEDENCIA_SEPE: con el enlace Tuxedo caido
   * (SicasWatchDog), solo ERROR GENERAL REMOTO; si no, el registro sin las marcas locales
   * (EXISTE_LOCAL, CONFIDENCIALIDAD) o, sin registro, el codigo "no existe" de la entidad.
   */
  protected static InfoDatos respuestaSepe(InfoDatos respuesta, Map registro, String codigoNoExiste) {
    if (enlaceCaido()) {
      respuesta.addError("ERROR GENERAL REMOTO");
    } else if (registro == null) {
      respuesta.addError(codigoNoExiste);
    } else {
      respuesta.putAll(registro);
      respuesta.getErrores().clear();
      respuesta.remove("EXISTE_LOCAL");
      respuesta.remove("CONFIDENCIALIDAD");
    }
    respuesta.setProcedencia("PROCEDENCIA_SEPE");
    return respuesta;
  }

  protected static boolean enlaceCaido() {
    return !SicasWatchDog.getTuxedo();
  }

  /**
   * Los beans del sustituto no guardan estado propio: liberarlos no tiene nada que deshacer.
   */
  public void remove() {
  }

  public boolean isIdentical(EJBObject otro) {
    return otro == this;
  }

  public EJBHome getEJBHome() throws RemoteException {
    throw new RemoteException("Bean de sesion sin home en el sustituto");
  }

  public Handle getHandle() throws RemoteException {
    throw new RemoteException("Bean de sesion sin handle en el sustituto");
  }

  public Object getPrimaryKey() throws RemoteException {
    throw new RemoteException("Un bean de sesion no tiene clave primaria");
  }
}
