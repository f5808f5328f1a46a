/*
 * Selects which source CPFUtils.getFactory returns: app assets or the external files directory.
 */
package com.zaldefen.livewall.client.content;

public enum CPF {
    ASSEST, EXTERNAL;
}
