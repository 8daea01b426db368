/*
 * Chosen by WfPlaceSearch.GetOrderBy, which falls back to pseudo-random whenever distance order
 * cannot apply.
 */
package cache.findwifi;

/**
 * The order a local find-wifi query sorts by: distance from the search center, or a
 * pseudo-random order that spreads the results.
 */
public enum TPlaceSearchOrderBy
{
	PSO_BY_DISTANCE,
	PSO_PSEUDO_RANDOM
}
