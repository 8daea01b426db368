/*
 * Reduces an operator name to a compact token through one static method.
 */
package com.bratenor.infra;

/**
 * Operator names as the installation tag carries them.
 */
public class SidManager
{
    /**
     * The first word of the operator name, letters and digits only: "T-Mobile USA" gives
     * "TMobile", "AT&T" gives "ATT". Null or blank gives "".
     */
    public static String getOperatorNameEssence(String operatorName)
    {
        if (operatorName == null || operatorName.trim().isEmpty())
        {
            return "";
        }
        // Trimming first keeps split from yielding an empty first word for leading spaces; a first
        // word made only of symbols, like "&", gives "".
        String firstWord = operatorName.trim().split("\\s+")[0];
        return firstWord.replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
