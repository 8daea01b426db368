/*
 * Read and set through WfPreferencesItf, and read as an installation default through
 * WfInstallParamsItf.
 */
package conf;

/**
 * The user's connection filter: none, or the filter the server sets. Stored as "none" and
 * "server" (WfConfEnumStr).
 */
public enum TConnFilterUser
{
  CFU_NONE,
  CFU_SERVER,
}
