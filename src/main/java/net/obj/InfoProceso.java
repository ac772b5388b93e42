/*
 * Per-call context for a rules process. It holds a fixed module, process, action and key, the user
 * session, three separate message maps for errors, warnings and informational notes, and an
 * ordered list of data maps. Callees report through the map getters and append their results with
 * addDatos.
 */
package net.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfaceTV;

/**
 * Contexto de un proceso de reglas.
 */
public class InfoProceso implements InterfaceInfoProceso {

  private String modulo;
  private String proceso;
  private String accion;
  private String clave;
  private InterfaceSesionUsuario sesion;
  private InfoError mapaMsgErrores = new InfoError();
  private InfoError mapaMsgAdvertencias = new InfoError();
  private InfoError mapaMsgInformativos = new InfoError();
  private List datos = new ArrayList();

  public InfoProceso(String modulo, String proceso, String accion, String clave, InterfaceSesionUsuario isu) {
    this.modulo = modulo;
    this.proceso = proceso;
    this.accion = accion;
    this.clave = clave;
    this.sesion = isu;
    // Each map gets the session so that contieneErrorDescripcion can look texts up in the
    // session's ERRORES table; without it, that check returns false.
    mapaMsgErrores.setInterfaceTV(isu);
    mapaMsgAdvertencias.setInterfaceTV(isu);
    mapaMsgInformativos.setInterfaceTV(isu);
  }

  public String getModulo() {
    return modulo;
  }

  public String getProceso() {
    return proceso;
  }

  public String getAccion() {
    return accion;
  }

  public String getClave() {
    return clave;
  }

  public InterfaceTV getInterfaceTV() {
    return sesion;
  }

  public InfoError getMapaMsgErrores() {
    return mapaMsgErrores;
  }

  public InfoError getMapaMsgAdvertencias() {
    return mapaMsgAdvertencias;
  }

  public InfoError getMapaMsgInformativos() {
    return mapaMsgInformativos;
  }

  public void addDatos(Map datos) {
    this.datos.add(datos);
  }

  public List getDatos() {
    // This is the live list, so changes made by callers show up here.
    return datos;
  }

  public Object getDatos(int indice) {
    return datos.get(indice);
  }
}
