/*
 * Stand-in for Gson's builder under the package com.google.myjson: hands on to the
 * served com.google.gson.GsonBuilder.
 */
package com.google.myjson;

public final class GsonBuilder
{
  private final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

  public GsonBuilder serializeNulls()
  {
    builder.serializeNulls();
    return this;
  }

  public Gson create()
  {
    return new Gson(builder.create());
  }
}
