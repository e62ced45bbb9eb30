/*
 * Error that User throws for duplicate or unknown names, wrong passwords and hashing failures.
 */
package concise.users;

import concise.core.ConciseException;

public class UserException extends ConciseException {

  public UserException(String message){
    super(message);
  }
}
