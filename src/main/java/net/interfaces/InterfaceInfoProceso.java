package net.interfaces;

import java.util.List;
import java.util.Map;

import net.obj.InfoError;

/**
 * Contexto de un proceso de reglas: modulo, proceso, accion y clave, los mapas de mensajes y los
 * datos que el proceso devuelve a la pantalla.
 */
public interface InterfaceInfoProceso {

  String getModulo();

  String getProceso();

  String getAccion();

  String getClave();

  InterfaceTV getInterfaceTV();

  InfoError getMapaMsgErrores();

  InfoError getMapaMsgAdvertencias();

  InfoError getMapaMsgInformativos();

  void addDatos(Map datos);

  List getDatos();

  Object getDatos(int indice);
}
