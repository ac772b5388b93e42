/*
 * Reads the entity records from the classpath resource entidades.txt into one static map shared by
 * all instances. The first constructor call fills that map, so an instance must exist before any
 * lookup. Records are InfoEntidad objects keyed by id and kept in file order. Lookups by id are
 * direct, while lookups by code or classification scan every record.
 */
package local.datos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.obj.InfoEntidad;

/**
 * Entidades gestoras, leidas del fichero local/datos/entidades.txt del classpath. Cada linea:
 * id;codigo;clasificacion;suspendida (S/N);id de la entidad que recibe sus mensajes.
 */
public class Entidades {

  private static Map entidades = null;

  public Entidades() {
    // Locking on the class makes concurrent first constructions load the file only once.
    synchronized (Entidades.class) {
      if (entidades == null) {
        entidades = carga();
      }
    }
  }

  private static Map carga() {
    Map mapa = new LinkedHashMap();
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(Entidades.class.getResourceAsStream("entidades.txt"), "UTF-8"));
      try {
        for (String linea = br.readLine(); linea != null; linea = br.readLine()) {
          // A line counts as a comment only when its first character is '#'.
          if (linea.trim().length() == 0 || linea.startsWith("#")) {
            continue;
          }
          // The added space keeps an empty last field: "7;A;C;N;" splits into four parts, but
          // "7;A;C;N; " gives five, the last trimmed to "". Each line needs at least four ';'.
          String[] campos = (linea + " ").split(";");
          InfoEntidad info = new InfoEntidad();
          info.put("CAM_ETG_ID", campos[0].trim());
          info.put("CAM_ETG_COD", campos[1].trim());
          info.put("CAM_ETG_CLA", campos[2].trim());
          info.put("CAM_ETG_IND_SUS", campos[3].trim());
          HashMap suspension = new HashMap();
          suspension.put("CAM_SEG_ETG_REC_MEN_ID", campos[4].trim());
          info.put("DATOS_SUSPENSION", suspension);
          // A repeated id replaces the earlier record but keeps the earlier position in the map.
          mapa.put(campos[0].trim(), info);
        }
      } finally {
        br.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("No se pueden leer las entidades gestoras", e);
    }
    return mapa;
  }

  public InfoEntidad getInfoEntidad(String etgId) {
    return (InfoEntidad) entidades.get(etgId);
  }

  /**
   * Cierto salvo que la entidad conste como suspendida.
   */
  public boolean noSuspendidaEG(String etgId) {
    InfoEntidad info = getInfoEntidad(etgId);
    // Unknown ids, and any value other than exactly "S", count as not suspended.
    return info == null || !"S".equals(info.get("CAM_ETG_IND_SUS"));
  }

  public String obtenerCodigoEntidadGestora(String etgId) {
    InfoEntidad info = getInfoEntidad(etgId);
    return info == null ? null : (String) info.get("CAM_ETG_COD");
  }

  public String obtenerIdEntidadGestora(String codigoEntidad) {
    for (Object info : entidades.values()) {
      // The first match in file order wins, and codigoEntidad must not be null.
      if (codigoEntidad.equals(((InfoEntidad) info).get("CAM_ETG_COD"))) {
        return (String) ((InfoEntidad) info).get("CAM_ETG_ID");
      }
    }
    return null;
  }

  /**
   * Entidades de la clasificacion, codigo -> id, en el orden del fichero.
   */
  public Map getEntidadesPorClasificacion(String clasificacion) {
    Map mapa = new LinkedHashMap();
    for (Object info : entidades.values()) {
      if (clasificacion.equals(((InfoEntidad) info).get("CAM_ETG_CLA"))) {
        mapa.put(((InfoEntidad) info).get("CAM_ETG_COD"), ((InfoEntidad) info).get("CAM_ETG_ID"));
      }
    }
    return mapa;
  }
}
