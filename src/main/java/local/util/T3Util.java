package local.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Ficheros de la aplicacion, por areas. La carpeta base de cada area ("modulos", "usuarios") es la
 * propiedad del sistema eecc.area.&lt;area&gt;, o &lt;java.io.tmpdir&gt;/eecc/&lt;area&gt; si no se da.
 * Los ficheros se leen y escriben en UTF-8.
 */
public class T3Util {

  static Logger logger = Logger.getLogger(T3Util.class.getName());

  private static File getFichero(String directorio, String fichero) {
    String base = System.getProperty("eecc.area." + directorio,
      new File(System.getProperty("java.io.tmpdir"), "eecc/" + directorio).getPath());
    return new File(base, fichero);
  }

  /**
   * Lector del fichero, o null si no existe.
   */
  public static BufferedReader leeFichero(String directorio, String fichero) throws IOException {
    InputStream is = getInputStream(directorio, fichero);
    return is == null ? null : new BufferedReader(new InputStreamReader(is, "UTF-8"));
  }

  /**
   * Escribe (o reemplaza) el fichero y devuelve los bytes escritos, o -1 si no se pudo.
   */
  public static int escribeFichero(String directorio, String fichero, String contenido) {
    File f = getFichero(directorio, fichero);
    try {
      f.getParentFile().mkdirs();
      byte[] bytes = contenido.getBytes("UTF-8");
      OutputStream os = new FileOutputStream(f);
      try {
        os.write(bytes);
      } finally {
        os.close();
      }
      return bytes.length;
    } catch (IOException e) {
      logger.error("escribeFichero() " + f, e);
      return -1;
    }
  }

  /**
   * Flujo del fichero, o null si no existe.
   */
  public static InputStream getInputStream(String directorio, String fichero) throws IOException {
    File f = getFichero(directorio, fichero);
    return f.isFile() ? new FileInputStream(f) : null;
  }

  /**
   * Lee el flujo entero y lo cierra; null si falla la lectura.
   */
  public static byte[] getTotalBytesFichero(InputStream is) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      try {
        for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
          bytes.write(buffer, 0, n);
        }
      } finally {
        is.close();
      }
      return bytes.toByteArray();
    } catch (IOException e) {
      logger.error("getTotalBytesFichero()", e);
      return null;
    }
  }
}
