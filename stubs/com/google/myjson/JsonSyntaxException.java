/*
 * Stand-in for Gson's JsonSyntaxException under the package com.google.myjson:
 * wraps the served Gson's exception.
 */
package com.google.myjson;

public class JsonSyntaxException extends RuntimeException
{
  public JsonSyntaxException(Throwable cause)
  {
    super(cause);
  }
}
