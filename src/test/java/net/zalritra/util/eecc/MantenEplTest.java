/*
 * Tests for MantenEpl, the account (EPL) maintenance, run against two in-memory stores: LOCAL for
 * the regional database and SEPE for the remote one. Each test seeds rows through the PruebaEECC
 * helpers, calls one or more MantenEpl methods with a fresh InfoProceso, then checks the stored
 * rows, the returned InfoEpl and the error codes gathered in the process map. Every account uses
 * the key prefix "0111-08-" and belongs to employer B1, so empresa() decides whether that employer
 * exists, is active or is also in SEPE. Some tests switch the Tuxedo link through the eecc.tuxedo
 * property and SicasWatchDog.setTuxedo.
 */
package net.zalritra.util.eecc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static stubs.Almacen.LOCAL;
import static stubs.Almacen.SEPE;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.intermediacion.clases.DatosException;
import net.intermediacion.comunicaciones.SicasWatchDog;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.InfoProceso;

import org.junit.Test;

/**
 * Mantenimiento de empleadores (trabajo 10) e importacion FEINA (trabajo 11).
 */
public class MantenEplTest extends PruebaEECC {

  /**
   * Formatted once at class load in the same dd/MM/yyyy form the stored dates use, so assertions
   * can compare the dates stamped on the day of the run with plain string equality.
   */
  private static final String HOY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

  /**
   * JUnit 4 builds a new test instance for each test method, so each test gets its own MantenEpl.
   */
  private final MantenEpl m = new MantenEpl();

  /**
   * Every account is built on the same two key parts and employer "B1", so the account always
   * points at the employer that empresa() saves.
   */
  private static InfoEpl c(String num) {
    return epl("0111", "08", num, "B1");
  }

  /**
   * Rebuilds the store key from the same parts c() uses, so local("1") reads account "0111-08-1";
   * it gives null once the row is deleted.
   */
  private static Map local(String num) {
    return LOCAL.lee("EPL", "0111-08-" + num);
  }

  /**
   * Employer code "7" is the value the FEINA tests later expect copied into an account's
   * CAM_EPR_COD; a non-null baja marks the employer as deactivated.
   */
  private static void empresa(String baja, boolean enSepe) {
    InfoEpr e = epr("B1", "ACME");
    e.put("CAM_EPR_COD", "7");
    e.put("CAM_EPR_FEC_DES", baja);
    guardaEpr(LOCAL, e);
    if (enSepe) {
      guardaEpr(SEPE, e);
    }
  }

  /**
   * Returns the saved record so the caller can pass it straight on to MantenEpl, for example after
   * setting its procedencia.
   */
  private static InfoEpl guarda(stubs.Almacen a, String num, String campo, String valor) {
    InfoEpl e = c(num);
    e.put(campo, valor);
    guardaEpl(a, e);
    return e;
  }

  /** Alta, baja, activacion, modificacion y borrado de una cuenta; activaciones desde SEPE; alta repetida. */
  @Test
  public void mantenimientoEpl() throws Exception {
    // An account can only be created under an existing active employer, so B1 is saved in LOCAL
    // alone first.
    empresa(null, false);
    InfoProceso p = proceso("EPL", "ALTA", "ALTA");
    InfoEpl e = m.completaValoresPorDefecto(sesion, c("1"));
    // The assertion below expects CAM_EPL_ACT_ECO "47", the first two digits of this CNAE "4711",
    // together with the defaults "01", "S" and "N" and today as both the start and last-change
    // dates.
    e.put("CAM_EPL_CNA", "4711");
    e = m.altaEpl(p, sesion, e, null);
    Map r = local("1");
    assertEquals(asList("01", "S", "N", "47", HOY, HOY), asList(r.get("CAM_EPL_IDI_COM"), r.get("CAM_EPL_IND_PRO"),
      r.get("CAM_EPL_IND_PRV"), r.get("CAM_EPL_ACT_ECO"), r.get("CAM_EPL_FEC_INC_SEP"), r.get("CAM_EPL_FEC_ULT_MOD")));
    e = m.desactivaEpl(p, sesion, e);
    assertEquals(HOY, local("1").get("CAM_EPL_FEC_DES"));
    e = m.activaEpl(p, sesion, e);
    assertNull(local("1").get("CAM_EPL_FEC_DES"));
    e.put("CAM_EPL_NOM", "N2");
    e = m.modificaEpl(p, sesion, e);
    assertEquals("N2", local("1").get("CAM_EPL_NOM"));
    e = m.borraEpl(p, sesion, e);
    // After the delete, the LOCAL row is gone and the returned record is flagged EXISTE_LOCAL "N".
    assertEquals(asList(null, "N"), asList(local("1"), e.get("EXISTE_LOCAL")));
    assertTrue(p.getMapaMsgErrores().isEmpty());

    // An account that exists only in SEPE, marked as coming from there; activating it for an offer
    // copies it into LOCAL with its SEPE name and turns its procedencia to CCAA.
    InfoEpl s = guarda(SEPE, "2", "CAM_EPL_NOM", "S2");
    s.setProcedencia("PROCEDENCIA_SEPE");
    s = m.activaEplAltaOfe(p, sesion, s);
    guarda(SEPE, "3", "CAM_EPL_NOM", "S3");
    // Only the key is passed, so the name "S3" that the assertion expects in LOCAL has to come
    // from the SEPE row.
    InfoEpl a = m.actualizaEplConRemotoAltaOfe(p, sesion, c("3"));
    assertEquals(asList("S2", "S3", "PROCEDENCIA_CCAA", "PROCEDENCIA_CCAA"),
      asList(local("2").get("CAM_EPL_NOM"), local("3").get("CAM_EPL_NOM"), s.getProcedencia(), a.getProcedencia()));
    assertTrue(p.getMapaMsgErrores().isEmpty());
    // Account 2 is already in LOCAL at this point, so a second alta puts EXISTE_EPL on the record
    // and EREPR0025 in the process map.
    assertEquals(asList("EXISTE_EPL"), m.altaEpl(p, sesion, c("2"), null).getErrores());
    assertEquals(asList("EREPR0025"), codigos(p.getMapaMsgErrores()));
  }

  /** Sin Tuxedo: IREPL0004 y IREPL0007 quedan en la cuenta; modificar una de SEPE da IREPL0005 en el mapa y, con el enlace caido, su error. */
  @Test
  public void sinTuxedoAvisosDeCuenta() throws Exception {
    System.setProperty("eecc.tuxedo", "false");
    empresa(null, false);
    // A deactivated local account, so activating it below has a date to clear.
    guarda(LOCAL, "1", "CAM_EPL_FEC_DES", "01/01/2020");
    InfoProceso p = proceso("EPL", "ALTA", "ALTA");
    InfoEpl e = c("1");
    e.setProcedencia("PROCEDENCIA_CCAA");
    e = m.activaEpl(p, sesion, e);
    // With the property off, the notice stays on the record and not in the map, and the activation
    // itself still happens.
    assertEquals(asList("IREPL0004"), e.getErrores());
    assertNull(local("1").get("CAM_EPL_FEC_DES"));
    e = m.borraEpl(p, sesion, e);
    assertEquals(asList("IREPL0007"), e.getErrores());
    assertNull(local("1"));
    assertTrue(p.getMapaMsgErrores().isEmpty());
    guardaEpl(SEPE, c("2"));
    InfoEpl s = c("2");
    s.put("CAM_EPL_NOM", "X");
    s.setProcedencia("PROCEDENCIA_SEPE");
    m.modificaEpl(p, sesion, s);
    assertEquals(asList("IREPL0005"), codigos(p.getMapaMsgErrores()));
    // The SEPE row keeps no name, so the change made with procedencia SEPE never reached the
    // remote store.
    assertNull(SEPE.lee("EPL", "0111-08-2").get("CAM_EPL_NOM"));
    System.setProperty("eecc.tuxedo", "true");
    // The property is back on, but the link is reported down, so the same modification now adds
    // EREPR0025 after IREPL0005.
    SicasWatchDog.setTuxedo(false);
    m.modificaEpl(p, sesion, s);
    assertEquals(asList("IREPL0005", "EREPR0025"), codigos(p.getMapaMsgErrores()));
  }

  /** tratarExcepciones: INDICADORES_DIFERENTES da EREPL0020; otro rechazo de datos o un fallo cualquiera, EREPL0011. */
  @Test
  public void excepcionesDeCuenta() throws Exception {
    InfoProceso p = proceso("EPL", "ALTA", "ALTA");
    m.tratarExcepciones(p, new DatosException("INDICADORES_DIFERENTES"));
    // A null first key part makes the alta fail with EREPL0011.
    m.altaEpl(p, sesion, epl(null, "08", "1", "B1"), null);
    m.activaEpl(p, sesion, c("1"));
    assertEquals(asList("EREPL0020", "EREPL0011", "EREPL0011"), codigos(p.getMapaMsgErrores()));
    // Each of the three codes has one data entry in the same order: an empty map for the first two
    // and null for the last.
    assertEquals(asList(new HashMap(), new HashMap(), null), p.getDatos());
  }

  /** FEINA: cuenta desconocida de un empresario activo; se activa en local su ultima cuenta de SEPE. */
  @Test
  public void altaEplFeinaActiva() {
    // Employer active in both stores, as the FEINA path reads it from SEPE.
    empresa(null, true);
    guarda(SEPE, "9", "CAM_EPL_FEC_INC_SEP", "01/01/2020");
    // Account 1 is unknown, so the call answers with SEPE account 9 of the same employer,
    // activated locally with employer code "7"; no row is created for account 1.
    InfoEpl e = m.altaEplFeinaActiva(sesion, c("1"));
    assertEquals(asList("9", "PROCEDENCIA_CCAA"), asList(e.get("CAM_EPL_NUM_SEC"), e.getProcedencia()));
    assertTrue(e.getErrores().isEmpty());
    assertEquals("7", local("9").get("CAM_EPR_COD"));
    assertNull(local("1"));
  }

  /** FEINA: consulta fallida, empresario inexistente o de baja, cuenta ya activa, cuenta solo en SEPE y alta provisional. */
  @Test
  public void altaEplFeinaActivaRamas() {
    SicasWatchDog.setTuxedo(false);
    InfoEpl in = c("1");
    // With the link down, the same input object comes back carrying two EREPR0025 errors.
    assertSame(in, m.altaEplFeinaActiva(sesion, in));
    assertEquals(asList("EREPR0025", "EREPR0025"), in.getErrores());
    SicasWatchDog.setTuxedo(true);
    // The account exists locally but the employer does not, which gives NO_EXISTE_EPR.
    guardaEpl(LOCAL, c("1"));
    assertEquals(asList("NO_EXISTE_EPR"), m.altaEplFeinaActiva(sesion, c("1")).getErrores());
    empresa("01/01/2020", false);
    assertEquals(asList("EXISTE_EPR_DESACTIVADO"), m.altaEplFeinaActiva(sesion, c("1")).getErrores());
    empresa(null, false);
    // Account already local and employer active: it comes back as CCAA without the employer code
    // being added.
    InfoEpl e = m.altaEplFeinaActiva(sesion, c("1"));
    assertEquals(asList("PROCEDENCIA_CCAA", null), asList(e.getProcedencia(), e.get("CAM_EPR_COD")));

    // An account only in SEPE is copied into LOCAL with its SEPE name and employer code "7".
    guarda(SEPE, "2", "CAM_EPL_NOM", "S2");
    e = m.altaEplFeinaActiva(sesion, c("2"));
    assertEquals(asList("PROCEDENCIA_CCAA", "7", "S2"), asList(e.getProcedencia(), local("2").get("CAM_EPR_COD"), local("2").get("CAM_EPL_NOM")));
    // A SEPE row carrying EMPL_COD_RET is returned as it is, still with procedencia SEPE, and is
    // not copied into LOCAL.
    guarda(SEPE, "3", "EMPL_COD_RET", "3");
    e = m.altaEplFeinaActiva(sesion, c("3"));
    assertEquals(asList("PROCEDENCIA_SEPE", "3", null), asList(e.getProcedencia(), e.get("EMPL_COD_RET"), local("3")));

    // An account found in neither store gives a provisional record, saved under the zero key read
    // below, with defaults plus the employer's code and name.
    InfoEpl f = c("4");
    f.put("CAM_EPL_NOM", "FEINA");
    e = m.altaEplFeinaActiva(sesion, f);
    assertTrue(e.getErrores().isEmpty());
    Map r = LOCAL.lee("EPL", "0000-00-0000000");
    assertEquals(asList("FEINA", "S", "N", "90", "S", "7", "ACME"), asList(r.get("CAM_EPL_NOM"), r.get("CAM_EPL_IND_PRO"),
      r.get("CAM_EPL_CEN_ESP_EMP"), r.get("CAM_EPL_IDI_COM"), r.get("CAM_EPL_IND_PRV"), r.get("CAM_EPR_COD"), r.get("CAM_EPR_RAZ_SOC")));
  }
}
