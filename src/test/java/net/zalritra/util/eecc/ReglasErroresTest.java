/*
 * Checks how error codes from the data layer become screen codes. traduce passes a list to the
 * TraductorEAI singleton together with module, process, key and origin. FactoriaErrores picks the
 * rule set for an entity and writes the result into an InfoError. The cases cover per-module
 * rules, skipped codes, unknown codes falling to a generic code, creation processes, and process
 * rules overriding general ones.
 */
package net.zalritra.util.eecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.intermediacion.clases.TraductorEAI;
import net.obj.InfoError;
import net.obj.InfoPfs;

import org.junit.Test;

/**
 * Traduccion de errores (trabajo 25): TraductorEAI y FactoriaErrores eligen las reglas del modulo.
 */
public class ReglasErroresTest {

  /**
   * Gives the translated list, or null when no input code translates.
   */
  private static List traduce(String modulo, String proceso, String clave, String procedencia, String... errores) {
    return TraductorEAI.getInstancia().traduceListaErroresDatosAReglas(Arrays.asList(errores), modulo, proceso, clave, procedencia);
  }

  @Test
  public void cadaModuloTraduceConSusReglas() {
    // The same NO_EXISTE_EPR gives EREPR0025 for EPR from CCAA and EREPR0015 for EPL from SEPE, so
    // both module and origin choose the rule.
    assertEquals(Arrays.asList("EREPR0025"), traduce("EPR", "CONSULTA", "CONSULTA", "PROCEDENCIA_CCAA", "NO_EXISTE_EPR"));
    assertEquals(Arrays.asList("EREPR0015"), traduce("EPL", "CONSULTA", "CONSULTA", "PROCEDENCIA_SEPE", "NO_EXISTE_EPR"));
    assertEquals(Arrays.asList("ERPFS0048"), traduce("PFS", "CONSULTA", "CONSULTA", "", "NO_EXISTE_PFS"));
    assertEquals(Arrays.asList("ERPFS0058"), traduce("PFS", "ACTIVACION", "ACTIVACION", "", "PFS_YA_ACTIVA"));
    assertEquals(Arrays.asList("ERPFS0059"), traduce("PFS", "DESACTIVACION", "DESACTIVACION", "", "PFS_YA_DESACTIVA"));
    assertEquals(Arrays.asList("ERPFS0093"), traduce("DEM", "INSCRIPCION_ABREVIADA", "MODIFICACION", "", "PFS_DUPLICADA"));

    InfoPfs pfs = new InfoPfs();
    pfs.addError("NO_EXISTE_PFS");
    pfs.setProcedencia("PROCEDENCIA_CCAA");
    InfoError infoError = new InfoError();
    // Through FactoriaErrores, NO_EXISTE_PFS with origin CCAA gives ERPFS0062, not the ERPFS0048
    // that traduce gives with an empty origin.
    new FactoriaErrores(pfs, infoError, "PFS", "CONSULTA", "CONSULTA").getReglasErroresEECC().traduceAErroresPantalla();
    assertTrue(infoError.contieneError("ERPFS0062"));
  }

  @Test
  public void codigoSinTraduccionSeSaltaYDesconocidoDaElGenerico() {
    // Known codes with no translation for this key give null. Unknown codes add the module's
    // generic code only once, here for two of them.
    assertNull(traduce("EPR", "CONSULTA", "CONSULTA_EPL_Y_EPR", "PROCEDENCIA_CCAA", "NO_EXISTE_EPR", "EPR_CC_TGSS"));
    assertEquals(Arrays.asList("EREPR0025"), traduce("EPR", "CONSULTA", "CONSULTA_EPL_Y_EPR", "PROCEDENCIA_CCAA", "EPR_CC_TGSS", "OTRO", "OTRO_MAS"));
    // An unknown code in PFS falls to the generic ERPFS0062.
    assertEquals(Arrays.asList("ERPFS0062"), traduce("PFS", "CONSULTA", "CONSULTA", "", "GEN9999"));
    assertNull(traduce("DEM", "MODIFICAR", "MODIFICACION", "", "NO_EXISTE_PFS", "TUXEDO DESACTIVADO"));
  }

  @Test
  public void lasAltasSacanElNoExisteDeLaListaSinTraduccion() {
    // In ALTA, the not-exists code falls to the generic code (EREPR0025, ERPFS0062), while
    // EXISTE_EPR keeps its own EREPR0028.
    assertEquals(Arrays.asList("EREPR0025"), traduce("EPR", "ALTA", "ALTA_MANUAL", "PROCEDENCIA_CCAA", "NO_EXISTE_EPR"));
    assertEquals(Arrays.asList("EREPR0028"), traduce("EPR", "ALTA", "ALTA_MANUAL", "PROCEDENCIA_CCAA", "EXISTE_EPR"));
    assertEquals(Arrays.asList("ERPFS0062"), traduce("PFS", "ALTA", "ALTA", "", "NO_EXISTE_PFS"));
  }

  @Test
  public void lasReglasDelProcesoMandanSobreLasGenerales() {
    // The same code under process EMITIR_CV gives ERCOM0013 with key OTRO but the generic
    // ERPFS0062 with key EMITIR_CV, so the key selects rules as well.
    assertEquals(Arrays.asList("ERCOM0013"), traduce("DEM", "EMITIR_CV", "OTRO", "", "INDICADORES_DIFERENTES_REMOTO"));
    assertEquals(Arrays.asList("ERPFS0062"), traduce("DEM", "EMITIR_CV", "EMITIR_CV", "", "INDICADORES_DIFERENTES_REMOTO"));
    assertEquals(Arrays.asList("ERPFS0070"), traduce("DEM", "MODIFICAR", "MODIFICACION", "", "INDICADORES_DIFERENTES"));
    assertEquals(Arrays.asList("ERPFS0060"), traduce("PFS", "CONSULTA", "CONSULTA", "", "INDICADORES_DIFERENTES"));
  }

  @Test
  public void sinEntidadNoHayNadaQueTraducir() {
    InfoError infoError = new InfoError();
    // A null entity leaves the InfoError empty instead of failing.
    new FactoriaErrores(null, infoError, "PFS", "CONSULTA", "CONSULTA").getReglasErroresEECC().traduceAErroresPantalla();
    assertTrue(infoError.isEmpty());
  }
}
