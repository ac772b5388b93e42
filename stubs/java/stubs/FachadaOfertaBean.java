package stubs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.oferta.EJBFachadaOferta;

/**
 * STAND-IN: sustituye al bean de sesion de la fachada de ofertas del servidor de aplicaciones.
 * Busca en la tabla OFE (ofertas) de Almacen.LOCAL; no introduce tablas propias.
 */
public class FachadaOfertaBean extends BeanBase implements EJBFachadaOferta {

  /**
   * Hay alguna oferta local cuyos campos valen lo que dice cada criterio (un criterio nulo no se
   * aplica).
   */
  public boolean existeOfertasCriterios(InterfaceSesionUsuario isu, HashMap criterios) {
    for (Iterator it = Almacen.LOCAL.registros("OFE").iterator(); it.hasNext();) {
      if (cumple((Map) it.next(), criterios)) {
        return true;
      }
    }
    return false;
  }

  private static boolean cumple(Map oferta, Map criterios) {
    if (criterios != null) {
      for (Iterator it = criterios.entrySet().iterator(); it.hasNext();) {
        Map.Entry criterio = (Map.Entry) it.next();
        if (criterio.getValue() != null && !criterio.getValue().equals(oferta.get(criterio.getKey()))) {
          return false;
        }
      }
    }
    return true;
  }
}
