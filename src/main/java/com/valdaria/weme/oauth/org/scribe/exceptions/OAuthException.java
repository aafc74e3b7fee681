/*
 * Unchecked exception carrying a message and, from the two-argument constructor, the exception
 * that caused it.
 */
package com.valdaria.weme.oauth.org.scribe.exceptions;

public class OAuthException extends RuntimeException 
{

  private static final long serialVersionUID = 1L;

  public OAuthException(String message, Exception e) {
    super(message, e);
  }

  public OAuthException(String reason) {
	super(reason, null);
  }

}
