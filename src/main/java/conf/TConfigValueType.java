/*
 * The three value types: 32-bit and 64-bit integers, and strings.
 */
package conf;

/**
 * Type of a configuration value. Every value keeps the type it was created with.
 */
public enum TConfigValueType
{
  CVT_INT32,
  CVT_INT64,
  CVT_STRING,
}
