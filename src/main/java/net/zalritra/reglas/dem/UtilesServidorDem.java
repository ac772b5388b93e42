package net.zalritra.reglas.dem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.T3Util;

/**
 * Utilidades de servidor de las reglas de demanda.
 */
public class UtilesServidorDem {

  /**
   * Escribe en la carpeta del usuario (area "usuarios") el fichero PfsConError_&lt;fecha y hora&gt;.txt
   * con una linea por persona (documento y nombre) y devuelve el mapa de fin de proceso:
   * MISS_FINALITZACIO ("MISS_FINALITZACIO_KO") y FITXER_ADJUNT (ruta del fichero).
   */
  public static HashMap crearAdjuntoMensajePersonaFisica(InterfaceSesionUsuario isu, List pfsConError) {
    StringBuffer texto = new StringBuffer();
    for (int i = 0; i < pfsConError.size(); i++) {
      Map pfs = (Map) pfsConError.get(i);
      texto.append(pfs.get("CAM_PFS_TIP_DOC") + "-" + pfs.get("CAM_PFS_NUM_DOC") + "-" + pfs.get("CAM_PFS_LET_DOC") + " "
        + pfs.get("CAM_PFS_NOM") + " " + pfs.get("CAM_PFS_APE_1") + " " + pfs.get("CAM_PFS_APE_2") + "\n");
    }
    String fichero = isu.getPath() + "/PfsConError_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";
    T3Util.escribeFichero("usuarios", fichero, texto.toString());

    HashMap hmFi = new HashMap();
    hmFi.put("MISS_FINALITZACIO", "MISS_FINALITZACIO_KO");
    hmFi.put("FITXER_ADJUNT", fichero);
    return hmFi;
  }
}
