/*
 * Receives a gateway request's response text or its error message.
 */
package unnamed;

public interface ResponseListener {

  public void onSuccess(String response);

  public boolean handleError(String error);
}
