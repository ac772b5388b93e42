/*
 * Shared setup for the eecc tests. Before each test it empties both Almacen stores, turns Tuxedo
 * and its link on, points the modulos and usuarios file areas at a new temporary folder, and opens
 * a session. After each test it drops any JNDI factory override left by sinServidor. The remaining
 * helpers build EPR, EPL and PFS maps and store them under the keys that Almacen computes, so
 * tests can read them back by the same keys.
 */
package net.zalritra.util.eecc;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

import net.intermediacion.comunicaciones.SicasWatchDog;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.InfoError;
import net.obj.InfoPfs;
import net.obj.InfoProceso;

import org.junit.After;
import org.junit.Before;

import stubs.Almacen;
import stubs.SesionUsuario;

/**
 * Base de las pruebas: almacenes vacios, Tuxedo encendido y con enlace, areas de ficheros en una
 * carpeta temporal y una sesion.
 */
public abstract class PruebaEECC {

  protected SesionUsuario sesion;

  protected File areas;

  @Before
  public void preparaEntorno() throws Exception {
    Almacen.vaciaTodo();
    System.setProperty("eecc.tuxedo", "true");
    SicasWatchDog.setTuxedo(true);
    // Creating and then deleting a temporary file keeps only a unique name; the folder itself is
    // not created here.
    areas = File.createTempFile("eecc", "");
    areas.delete();
    System.setProperty("eecc.area.modulos", new File(areas, "modulos").getPath());
    System.setProperty("eecc.area.usuarios", new File(areas, "usuarios").getPath());
    sesion = new SesionUsuario("01", "usr");
  }

  @After
  public void restauraServidor() {
    // Clearing the factory stops a test that called sinServidor from leaving JNDI failing for the
    // next test. The properties set in preparaEntorno are simply overwritten by the next setup.
    System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
  }

  /** Sin servidor de aplicaciones: toda busqueda JNDI, y con ella cada factoria de fachadas, falla. */
  protected static void sinServidor() {
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "stubs.NoExiste");
  }

  protected InfoProceso proceso(String modulo, String proceso, String clave) {
    return new InfoProceso(modulo, proceso, null, clave, sesion);
  }

  /** Codigos del mapa de mensajes (lista vacia si no hay). */
  protected static List codigos(InfoError mapa) {
    // Returns the CAM_ERR list itself when present, so changes to that list reach the map; a
    // missing list gives a new empty list.
    return mapa.get("CAM_ERR") == null ? new java.util.ArrayList() : (List) mapa.get("CAM_ERR");
  }

  protected static InfoEpr epr(String ide, String razonSocial) {
    InfoEpr epr = new InfoEpr();
    epr.put("CAM_EPR_IDE", ide);
    epr.put("CAM_EPR_RAZ_SOC", razonSocial);
    return epr;
  }

  protected static InfoEpl epl(String reg, String pro, String num, String ide) {
    InfoEpl epl = new InfoEpl();
    epl.put("CAM_EPL_REG_COT", reg);
    epl.put("CAM_EPL_PRO_COT", pro);
    epl.put("CAM_EPL_NUM_SEC", num);
    epl.put("CAM_EPR_IDE", ide);
    return epl;
  }

  protected static InfoPfs pfs(String tipo, String num, String letra, String cod) {
    InfoPfs pfs = new InfoPfs();
    pfs.put("CAM_PFS_TIP_DOC", tipo);
    pfs.put("CAM_PFS_NUM_DOC", num);
    pfs.put("CAM_PFS_LET_DOC", letra);
    pfs.put("CAM_PFS_COD", cod);
    return pfs;
  }

  protected static void guardaEpr(Almacen almacen, Map epr) {
    almacen.guarda("EPR", (String) epr.get("CAM_EPR_IDE"), epr);
  }

  protected static void guardaEpl(Almacen almacen, Map epl) {
    // The key is register-province-number joined by hyphens, as built by Almacen.claveEpl.
    almacen.guarda("EPL", Almacen.claveEpl(epl.get("CAM_EPL_REG_COT"), epl.get("CAM_EPL_PRO_COT"), epl.get("CAM_EPL_NUM_SEC")), epl);
  }

  protected static void guardaPfs(Almacen almacen, Map pfs) {
    // The key is type-number-letter, e.g. DNI-1-X, which is the key the PFS tests read back.
    almacen.guarda("PFS", Almacen.clavePfs(pfs.get("CAM_PFS_TIP_DOC"), pfs.get("CAM_PFS_NUM_DOC"), pfs.get("CAM_PFS_LET_DOC")), pfs);
  }
}
