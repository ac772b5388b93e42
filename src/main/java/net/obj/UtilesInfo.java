package net.obj;

import java.text.Normalizer;
import java.util.Map;

/**
 * Utilidades de los datos de entidades.
 */
public class UtilesInfo {

  /**
   * Clave alfabetica (CAF) de una persona: primer apellido, segundo apellido y, con conNombre, el
   * nombre, separados por "*". Cada parte va en mayusculas, sin acentos, sin las particulas (las
   * claves de particulas, como "DE" o "LA") y solo con letras y blancos simples. Por ejemplo,
   * "de la Fuente", "Pérez", "Ana" da "FUENTE*PEREZ*ANA".
   */
  public static String calculaCAFPfs(String apellido1, String apellido2, String nombre, Map particulas, boolean conNombre) {
    String caf = normalizaParte(apellido1, particulas) + "*" + normalizaParte(apellido2, particulas);
    if (conNombre) {
      caf += "*" + normalizaParte(nombre, particulas);
    }
    return caf;
  }

  private static String normalizaParte(String parte, Map particulas) {
    if (parte == null) {
      return "";
    }
    String texto = Normalizer.normalize(parte.toUpperCase(), Normalizer.Form.NFD).replaceAll("[^A-Z ]", "");
    StringBuffer resultado = new StringBuffer();
    String[] palabras = texto.trim().split(" +");
    for (int i = 0; i < palabras.length; i++) {
      if (particulas == null || !particulas.containsKey(palabras[i])) {
        resultado.append(resultado.length() > 0 ? " " : "").append(palabras[i]);
      }
    }
    return resultado.toString();
  }
}
