package com.bratenor.infra.offload;

/**
 * Who the user is for the offload server: the CNC and the SHA-256 hashes of the device and SIM
 * identifiers. WfUserIdentify implements it.
 */
public interface IUserIdentify {
    long getCnc();

    String getMdn();

    String getMdnDigits();

    String getImei();

    String getSimSerialNumber();

    String getSimSerialNumberNoPadding();
}
