/*
 * Stand-in for the installer that loads query plug-ins: the interface through which it calls a
 * query with its input elements.
 */
package oracle.sysman.oii.oiil;

import java.util.Vector;

public interface OiilQuery
{
  Object performQuery(Vector inputs) throws OiilQueryException;
}
