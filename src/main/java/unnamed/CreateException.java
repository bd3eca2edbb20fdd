/*
 * Checked exception with a default message, declared by the TileWorkerPool constructor and
 * getInstance.
 */
package unnamed;

public final class CreateException extends Exception {

  public CreateException()
  {
    this("Not Create Exception");
  }
  
  public CreateException(String message)
  {
    super(message);
  }
  
}
