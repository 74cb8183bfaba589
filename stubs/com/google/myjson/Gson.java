/*
 * Stand-in for Gson under the package com.google.myjson (a repackaged Gson, not served
 * under this name): it hands each call on to the served com.google.gson.Gson.
 */
package com.google.myjson;

public final class Gson
{
  private final com.google.gson.Gson gson;

  Gson(com.google.gson.Gson gson)
  {
    this.gson = gson;
  }

  public String toJson(Object src)
  {
    return gson.toJson(src);
  }

  public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException
  {
    try
    {
      return gson.fromJson(json, classOfT);
    }
    catch (com.google.gson.JsonSyntaxException e)
    {
      throw new JsonSyntaxException(e);
    }
  }

  public <T> T fromJson(java.io.Reader json, Class<T> classOfT) throws JsonSyntaxException
  {
    try
    {
      return gson.fromJson(json, classOfT);
    }
    catch (com.google.gson.JsonSyntaxException e)
    {
      throw new JsonSyntaxException(e);
    }
  }
}
