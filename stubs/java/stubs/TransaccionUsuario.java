/*
 * Tracks the status of one non-nested JTA transaction and counts commits and rollbacks for callers
 * to read.
 */
package stubs;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * STAND-IN: sustituye a la UserTransaction del servidor de aplicaciones. Lleva el estado JTA de una
 * transaccion (sin anidar) y cuenta las confirmadas y deshechas.
 */
public class TransaccionUsuario implements UserTransaction {

  private int estado = Status.STATUS_NO_TRANSACTION;

  private int confirmadas = 0;

  private int deshechas = 0;

  public synchronized void begin() throws NotSupportedException, SystemException {
    if (estado != Status.STATUS_NO_TRANSACTION) {
      throw new NotSupportedException("Ya hay una transaccion en curso");
    }
    estado = Status.STATUS_ACTIVE;
  }

  public synchronized void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException,
    IllegalStateException, SystemException {
    if (estado == Status.STATUS_NO_TRANSACTION) {
      throw new IllegalStateException("No hay transaccion");
    }
    if (estado == Status.STATUS_MARKED_ROLLBACK) {
      rollback();
      throw new RollbackException("Transaccion marcada para deshacer");
    }
    estado = Status.STATUS_NO_TRANSACTION;
    confirmadas++;
  }

  public synchronized void rollback() throws IllegalStateException, SecurityException, SystemException {
    if (estado == Status.STATUS_NO_TRANSACTION) {
      throw new IllegalStateException("No hay transaccion");
    }
    estado = Status.STATUS_NO_TRANSACTION;
    deshechas++;
  }

  public synchronized void setRollbackOnly() throws IllegalStateException, SystemException {
    if (estado == Status.STATUS_NO_TRANSACTION) {
      throw new IllegalStateException("No hay transaccion");
    }
    estado = Status.STATUS_MARKED_ROLLBACK;
  }

  public synchronized int getStatus() {
    return estado;
  }

  /**
   * The timeout is checked for sign but never kept, unlike JTA, where it applies to later
   * transactions.
   */
  public void setTransactionTimeout(int segundos) throws SystemException {
    if (segundos < 0) {
      throw new SystemException("Tiempo negativo");
    }
  }

  public synchronized int getConfirmadas() {
    return confirmadas;
  }

  public synchronized int getDeshechas() {
    return deshechas;
  }
}
